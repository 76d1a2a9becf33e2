/*
 * Exercises how blocks pass entities through connected ports. The tests cover ordering and port
 * counts, pulling versus pushing out of Enter, suspended entities in an OutputBuffer, and Exit
 * taking an entity out without destroying it. They also cover the errors raised for badly
 * connected ports. ext reads an entity's flowchart extension so tests can check its current block
 * and timing.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Utilities;
import com.miremex.libraries.processmodeling.TestModel.Entity;
import com.miremex.libraries.processmodeling.TestModel.RecordingSink;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FlowchartWiringTest {

	private static ExtEntityImpl ext(Agent a) {
		return a.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
	}

	private static Delay<Entity> delay(TestModel m, double duration) {
		return new Delay<Entity>(m.engine, m.root, null) {
			@Override
			public double delayTime(Entity agent) {
				return duration;
			}
		};
	}

	/**
	 * Runs to stopTime, expects the model to throw, and returns the message.
	 */
	private static String errorOf(TestModel m, double stopTime) {
		return assertThrows(RuntimeException.class, () -> m.run(stopTime)).getMessage();
	}

	@Test
	void enterPlainTransferSinkPassesThreeEntitiesInOrder() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.enter();
		PlainTransfer<Entity> transfer = new PlainTransfer<>(m.engine, m.root, null);
		RecordingSink sink = m.sink();
		enter.out.connect(transfer.in);
		transfer.out.connect(sink.in);
		m.start();
		List<Entity> es = TestModel.entities(3);
		m.at(0, () -> es.forEach(enter::take));
		m.run(10);

		// All three pass at time 0; each of the four ports counts 3, and the sink destroys every
		// entity and clears its current block.
		assertEquals(List.of(1, 2, 3), sink.ids);
		assertEquals(List.of(0.0, 0.0, 0.0), sink.times);
		assertEquals(List.of(3L, 3L, 3L, 3L), List.of(enter.out.count(), transfer.in.count(), transfer.out.count(), sink.in.count()));
		for (Entity e : es) {
			assertTrue(e.isDestroyed());
			assertNull(ext(e).currentBlock());
		}
	}

	@Test
	void unconnectedOptionalInPortGivesNoEntityToAPull() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.enter();
		PlainTransfer<Entity> transfer = new PlainTransfer<>(m.engine, m.root, null);
		Delay<Entity> delay = delay(m, 5);
		RecordingSink sink = m.sink();
		// The transfer's out port also feeds delay.in, but its own in port is unconnected, so only
		// Enter supplies entities; the Delay takes them one at a time, which releases them at 5,
		// 10 and 15.
		enter.out.connect(delay.in);
		transfer.out.connect(delay.in);
		delay.out.connect(sink.in);
		assertFalse(transfer.isPortInConnected());
		m.start();
		List<Entity> es = TestModel.entities(3);
		m.at(0, () -> es.forEach(enter::take));
		m.run(20);

		assertEquals(List.of(1, 2, 3), sink.ids);
		assertEquals(List.of(5.0, 10.0, 15.0), sink.times);
	}

	@Test
	void pullEntryWaitsInEnterWhilePushEntryMustLeaveAtOnce() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.enter();
		Delay<Entity> delay = delay(m, 5);
		RecordingSink sink = m.sink();
		enter.out.connect(delay.in);
		delay.out.connect(sink.in);
		m.start();
		List<Entity> es = TestModel.entities(2);
		m.at(0, () -> es.forEach(enter::take));
		m.run(2);

		// By default Enter holds the second entity until the Delay frees at 5; its time in block
		// then restarts and reaches 2 s by 7.
		assertSame(delay, ext(es.get(0)).currentBlock());
		assertSame(enter, ext(es.get(1)).currentBlock());
		assertEquals(2.0, ext(es.get(1)).timeInBlock());
		assertEquals(1L, enter.out.count());
		m.run(7);
		assertSame(delay, ext(es.get(1)).currentBlock());
		assertEquals(5.0, ext(es.get(1)).getBlockEnterTime());
		assertEquals(2.0, ext(es.get(1)).timeInBlock());
		m.run(20);
		assertEquals(List.of(1, 2), sink.ids);
		assertEquals(List.of(5.0, 10.0), sink.times);
		assertEquals(List.of(2L, 2L, 2L), List.of(enter.out.count(), delay.out.count(), sink.in.count()));

		// With pushProtocol the second entity cannot wait in Enter; the error surfaces at 5 and
		// names the times 0 and 5.
		TestModel p = new TestModel();
		Enter<Entity> pushing = p.enter();
		pushing.pushProtocol = true;
		Delay<Entity> full = delay(p, 5);
		pushing.out.connect(full.in);
		full.out.connect(p.sink().in);
		p.start();
		p.at(0, () -> TestModel.entities(2).forEach(pushing::take));
		p.run(2);
		String error = errorOf(p, 20);
		assertTrue(error.contains(Messages.formatMessage(Messages.agentNotLeavePort, pushing.out.getFullName(),
				Utilities.format(0.0), Utilities.format(p.root.timeToDate(0)), Utilities.format(5.0))), error);
		assertEquals(5.0, p.engine.time());
	}

	@Test
	void outputBufferHoldsSuspendedEntitiesUntilResumed() {
		TestModel m = new TestModel();
		OutputBuffer<Entity> buffer = new OutputBuffer<>(m.engine, m.root, null);
		Delay<Entity> delay = delay(m, 5);
		RecordingSink sink = m.sink();
		buffer.out.connect(delay.in);
		delay.out.connect(sink.in);
		m.start();
		List<Entity> es = TestModel.entities(4);
		m.at(0, () -> {
			buffer.takeAll(es.subList(0, 3), true);
			buffer.take(es.get(3));
		});
		m.at(1, () -> {
			buffer.resume(es.get(2));
			buffer.resume(es.get(0));
		});
		m.run(30);

		// e4 is not suspended and goes first, from 0 to 5. e3 and e1 follow in the order they were
		// resumed at 1. e2 stays suspended in the buffer and is not among the 3 that left.
		assertEquals(List.of(4, 3, 1), sink.ids);
		assertEquals(List.of(5.0, 10.0, 15.0), sink.times);
		assertEquals(1, buffer.size());
		assertTrue(buffer.isSuspended(es.get(1)));
		assertEquals(3, buffer.count());
	}

	@Test
	void exitTakesEntityOutWithoutDestroyingIt() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.enter();
		Delay<Entity> delay = delay(m, 2);
		List<FlowchartBlockAt> exited = new ArrayList<>();
		Exit<Entity> exit = new Exit<Entity>(m.engine, m.root, null) {
			@Override
			public void onExit(Entity agent) {
				exited.add(new FlowchartBlockAt(FlowchartWiringTest.ext(agent).currentBlock(), time()));
			}
		};
		Enter<Entity> again = m.enter();
		RecordingSink sink = m.sink();
		enter.out.connect(delay.in);
		delay.out.connect(exit.in);
		again.out.connect(sink.in);
		m.start();
		Entity e = new Entity(1);
		m.at(0, () -> enter.take(e));
		m.run(1);

		// At 1 the entity is still in the Delay, so taking it into another Enter is a conflict.
		String conflict = assertThrows(RuntimeException.class, () -> again.take(e)).getMessage();
		assertTrue(conflict.contains(Messages.formatMessage(Messages.agentFlowchartConflict, ext(e), again.getFullName(), delay.getFullName())), conflict);
		m.run(2.5);
		assertEquals(List.of(new FlowchartBlockAt(exit, 2.0)), exited);
		assertFalse(e.isDestroyed());
		assertNull(ext(e).currentBlock());
		assertEquals(0.0, ext(e).getFlowchartEntryTime());
		assertEquals(1L, exit.in.count());

		// After Exit the entity can enter again, and its flowchart entry time becomes 3.
		m.at(3, () -> again.take(e));
		m.run(10);
		assertEquals(List.of(1), sink.ids);
		assertEquals(List.of(3.0), sink.times);
		assertEquals(3.0, ext(e).getFlowchartEntryTime());
	}

	/**
	 * Pairs a block with a time so the recorded exits can be compared by equality.
	 */
	private record FlowchartBlockAt(Object block, double time) {
	}

	@Test
	void outPortConnectedToTwoInPortsIsReported() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.enter();
		RecordingSink first = m.sink();
		RecordingSink second = m.sink();
		enter.out.connect(first.in);
		enter.out.connect(second.in);
		m.start();
		m.at(0, () -> enter.take(new Entity(1)));

		// One out port connected to two in ports fails at run time, and neither sink receives the
		// entity.
		String error = errorOf(m, 1);
		assertTrue(error.contains(Messages.formatMessage(Messages.outPortMultipleIn, enter.out.getFullName(), first.in.getFullName(), second.in.getFullName())), error);
		assertTrue(first.ids.isEmpty() && second.ids.isEmpty());
	}

	@Test
	void entityTakenIntoBlockWithUnconnectedOutPortIsReported() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.enter();
		m.start();
		m.at(0, () -> enter.take(new Entity(1)));

		String error = errorOf(m, 1);
		assertTrue(error.contains(Messages.formatMessage(Messages.agentCantLeaveNoConnections, enter.out.getFullName())), error);

		TestModel o = new TestModel();
		OutputBuffer<Entity> optional = new OutputBuffer<>(o.engine, o.root, null);
		// With allowDisconnectedOutPort the buffer keeps the entity instead of failing, and none
		// counts as having left.
		optional.allowDisconnectedOutPort = true;
		o.start();
		o.at(0, () -> optional.take(new Entity(1)));
		o.run(1);
		assertEquals(1, optional.size());
		assertEquals(0, optional.count());
	}
}
