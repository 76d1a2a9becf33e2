package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import com.miremex.libraries.processmodeling.Queue.QueuingMode;
import com.miremex.libraries.processmodeling.TestModel.Entity;

class QueueTest {
	private final TestModel m = new TestModel();
	private final Enter<Entity> enter = m.enter();
	private final TestModel.RecordingSink sink = m.sink();
	/**
	 * Index i holds the entity with id i + 1, and enterAt relies on this mapping.
	 */
	private final List<Entity> e = TestModel.entities(5);

	/** A queue whose priority and timeout are the entity's p, whose comparison orders by key, and which logs its callbacks. */
	private class Q extends Queue<Entity> {
		final List<String> log = new ArrayList<>();

		Q() {
			super(m.engine, m.root, null);
		}

		@Override
		public double priority(Entity a) {
			return a.p;
		}

		@Override
		public boolean comparison(Entity a, Entity b) {
			return a.key < b.key;
		}

		@Override
		public double timeout(Entity a) {
			return a.p;
		}

		private void log(String what, Entity a) {
			log.add(what + a.id + "@" + time());
		}

		@Override
		public void onEnter(Entity a) {
			log("enter", a);
		}

		@Override
		public void onAtExit(Entity a) {
			log("atExit", a);
		}

		@Override
		public void onExit(Entity a) {
			log("exit", a);
		}

		@Override
		public void onExitTimeout(Entity a) {
			log("timeout", a);
		}

		@Override
		public void onExitPreempted(Entity a) {
			log("preempted", a);
		}

		@Override
		public void onRemove(Entity a) {
			log("remove", a);
		}
	}

	/** Enter -> q -> Hold(MANUAL, initially blocked) -> sink; returns the hold. */
	private Hold<Entity> heldBehind(Queue<Entity> q) {
		Hold<Entity> h = new Hold<>(m.engine, m.root, null);
		h.initiallyBlocked = true;
		enter.out.connect(q.in);
		q.out.connect(h.in);
		h.out.connect(sink.in);
		return h;
	}

	/**
	 * Takes 1-based entity ids and schedules them all at time t, in the order given.
	 */
	private void enterAt(double t, int... ids) {
		for (int id : ids) {
			Entity x = e.get(id - 1);
			m.at(t, () -> enter.take(x));
		}
	}

	/**
	 * Sets p on the first p.length entities. A null key array leaves their keys unchanged.
	 */
	private void set(double[] p, int[] key) {
		for (int i = 0; i < p.length; i++) {
			e.get(i).p = p[i];
			if (key != null)
				e.get(i).key = key[i];
		}
	}

	/**
	 * Lists the ids in queue order, from get(0) onward.
	 */
	private List<Integer> contents(Queue<Entity> q) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < q.size(); i++)
			ids.add(q.get(i).id);
		return ids;
	}

	@Test
	void acceptanceQueueFeedsDelayInOrder() {
		Queue<Entity> q = new Queue<>(m.engine, m.root, null);
		q.capacity = 2;
		Delay<Entity> d = new Delay<Entity>(m.engine, m.root, null) {
			@Override
			public double delayTime(Entity agent) {
				return 5;
			}
		};
		enter.out.connect(q.in);
		q.out.connect(d.in);
		d.out.connect(sink.in);
		m.start();
		enterAt(0, 1, 2, 3);
		m.run(0);
		assertEquals(1, d.size());
		assertSame(e.get(0), d.iterator().next());
		assertEquals(List.of(2, 3), contents(q));
		m.run(100);
		assertEquals(List.of(1, 2, 3), sink.ids);
		assertEquals(List.of(5.0, 10.0, 15.0), sink.times);
	}

	@ParameterizedTest
	@EnumSource(QueuingMode.class)
	void orderAndFullInput(QueuingMode mode) {
		Q q = new Q();
		q.capacity = 3;
		q.queuing = mode;
		Hold<Entity> h = heldBehind(q);
		set(new double[] { 1, 3, 2, 3 }, new int[] { 3, 1, 4, 2 });
		m.start();
		enterAt(0, 1, 2, 3, 4);
		m.at(5, h::unblock);
		m.run(1);
		List<Integer> held, out;
		switch (mode) {
		case QUEUING_FIFO: held = List.of(1, 2, 3); out = List.of(1, 2, 3, 4); break;
		case QUEUING_LIFO: held = List.of(3, 2, 1); out = List.of(3, 4, 2, 1); break;
		case QUEUING_PRIORITY: held = List.of(2, 3, 1); out = List.of(2, 4, 3, 1); break;
		// Covers the comparison mode: ascending keys 1, 3, 4 give held order 2, 1, 3.
		default: held = List.of(2, 1, 3); out = List.of(2, 4, 1, 3); break;
		}
		assertEquals(held, contents(q));
		assertFalse(q.canEnter());
		assertEquals(1, enter.buffer.size());
		m.run(100);
		assertEquals(out, sink.ids);
		assertEquals(List.of(5.0, 5.0, 5.0, 5.0), sink.times);
		assertEquals(0, q.size());
	}

	@Test
	void timeoutLeavesThroughOutTimeout() {
		Q q = new Q();
		q.enableTimeout = true;
		TestModel.RecordingSink sinkT = m.sink();
		q.outTimeout.connect(sinkT.in);
		Hold<Entity> h = heldBehind(q);
		set(new double[] { 10, 4, 20 }, null);
		m.start();
		enterAt(0, 1, 3);
		enterAt(3, 2);
		m.at(15, h::unblock);
		m.run(100);
		assertEquals(List.of(2, 1), sinkT.ids);
		assertEquals(List.of(7.0, 10.0), sinkT.times);
		assertEquals(List.of(3), sink.ids);
		assertEquals(List.of(15.0), sink.times);
		assertEquals(List.of("timeout2@7.0", "timeout1@10.0"), q.log.stream().filter(s -> s.startsWith("timeout")).toList());
		assertEquals(2, q.outTimeout.count());
		assertEquals(0, q.size());
	}

	/** Enter(push) -> Queue(cap 2, preemption) -> blocked Hold; outPreempted -> sinkP. */
	private void preemption(QueuingMode mode, double[] p, List<Integer> preempted, List<Double> times, List<Integer> held) {
		Q q = new Q();
		q.capacity = 2;
		q.queuing = mode;
		q.enablePreemption = true;
		enter.pushProtocol = true;
		TestModel.RecordingSink sinkP = m.sink();
		q.outPreempted.connect(sinkP.in);
		Hold<Entity> h = heldBehind(q);
		set(p, null);
		m.start();
		for (int i = 1; i <= p.length; i++)
			enterAt(i - 1, i);
		m.at(10, h::unblock);
		m.run(9);
		assertEquals(preempted, sinkP.ids);
		assertEquals(times, sinkP.times);
		assertEquals(held, contents(q));
		List<String> expectedLog = new ArrayList<>();
		for (int i = 0; i < preempted.size(); i++)
			expectedLog.add("preempted" + preempted.get(i) + "@" + times.get(i));
		assertEquals(expectedLog, q.log.stream().filter(s -> s.startsWith("preempted")).toList());
		m.run(100);
		assertEquals(held, sink.ids);
		assertEquals(0, q.size());
	}

	@Test
	void preemptionByPriorityEvictsTailOrBouncesArrival() {
		// e3 (p 5) evicts the tail e1 (p 1); e4 (p 0) is lower than the tail and is bounced.
		preemption(QueuingMode.QUEUING_PRIORITY, new double[] { 1, 2, 5, 0 }, List.of(1, 4), List.of(2.0, 3.0), List.of(3, 2));
	}

	@Test
	void preemptionLifoEvictsTail() {
		preemption(QueuingMode.QUEUING_LIFO, new double[] { 0, 0, 0, 0 }, List.of(1, 2), List.of(2.0, 3.0), List.of(4, 3));
	}

	@Test
	void preemptingArrivalStillLetsALaterArrivalIn() {
		// e3 (pushed, p 5) evicts e1 and takes its place; e2, waiting at the pull input, enters once e3 leaves.
		Q q = new Q();
		// A single place, so any preemption frees the only slot. heldBehind also connects the
		// pulling enter, so two Enter blocks feed q.in.
		q.capacity = 1;
		q.queuing = QueuingMode.QUEUING_PRIORITY;
		q.enablePreemption = true;
		TestModel.RecordingSink sinkP = m.sink();
		q.outPreempted.connect(sinkP.in);
		Hold<Entity> h = heldBehind(q);
		Enter<Entity> push = m.enter();
		push.pushProtocol = true;
		push.out.connect(q.in);
		e.get(2).p = 5;
		m.start();
		m.at(0, () -> push.take(e.get(0)));
		enterAt(1, 2);
		m.at(2, () -> push.take(e.get(2)));
		m.at(5, h::unblock);
		m.run(100);
		assertEquals(List.of(1), sinkP.ids);
		assertEquals(List.of(3, 2), sink.ids);
		// An empty Enter buffer shows that e2 was taken in after e3 left.
		assertEquals(0, enter.buffer.size());
	}

	@Test
	void removedSuspendedAgentLetsTheNextLeave() {
		Q q = new Q();
		Hold<Entity> h = heldBehind(q);
		m.start();
		enterAt(0, 1, 2);
		m.at(1, () -> q.suspend(e.get(0)));
		m.at(2, () -> q.remove(e.get(0)));
		m.at(3, h::unblock);
		m.run(100);
		assertEquals(List.of(2), sink.ids);
		assertEquals(List.of(3.0), sink.times);
	}

	@Test
	void resumedAgentInFrontLeavesFirst() {
		Q q = new Q();
		Hold<Entity> h = heldBehind(q);
		m.start();
		enterAt(0, 1, 2, 3);
		m.at(1, () -> q.suspend(e.get(0)));
		m.at(2, () -> q.resume(e.get(0)));
		m.at(3, h::unblock);
		m.run(100);
		assertEquals(List.of(1, 2, 3), sink.ids);
		assertEquals(List.of(3.0, 3.0, 3.0), sink.times);
	}

	@Test
	void removeAndRemoveFirstFreeRoom() {
		Q q = new Q();
		q.capacity = 2;
		Hold<Entity> h = heldBehind(q);
		m.start();
		enterAt(0, 1, 2, 3);
		List<Entity> removed = new ArrayList<>();
		m.at(1, () -> removed.add(q.remove(e.get(1))));
		m.at(2, () -> removed.add(q.removeFirst()));
		m.at(2, () -> removed.add(q.remove(e.get(1))));
		m.at(5, h::unblock);
		m.run(4);
		assertEquals(Arrays.asList(e.get(1), e.get(0), null), removed);
		assertEquals(List.of(3), contents(q));
		assertEquals(0, enter.buffer.size());
		assertEquals(List.of("remove2@1.0", "remove1@2.0"), q.log.stream().filter(s -> s.startsWith("remove")).toList());
		m.run(100);
		assertEquals(List.of(3), sink.ids);
	}

	@Test
	void callbacksAndMeanSize() {
		Q q = new Q();
		q.forceStatisticsCollection = true;
		Hold<Entity> h = heldBehind(q);
		m.start();
		enterAt(0, 1);
		enterAt(4, 2);
		m.at(10, h::unblock);
		m.run(100);
		assertEquals(List.of("enter1@0.0", "atExit1@0.0", "enter2@4.0", "exit1@10.0", "atExit2@10.0", "exit2@10.0"), q.log);
		assertEquals(1.6, q.statsSize.mean(), 1e-9);
	}

	@Test
	void capacityMustBePositive() {
		Queue<Entity> q = new Queue<>(m.engine, m.root, null);
		q.capacity = 0;
		enter.out.connect(q.in);
		q.out.connect(sink.in);
		RuntimeException ex = assertThrows(RuntimeException.class, m::start);
		assertTrue(ex.getMessage().contains("capacity parameter must be greater than 0"), ex.getMessage());
	}

	@Test
	void runtimeChangesChecked() {
		Queue<Entity> q = new Queue<>(m.engine, m.root, null);
		enter.out.connect(q.in);
		q.out.connect(sink.in);
		m.start();
		RuntimeException ex = assertThrows(RuntimeException.class, () -> q.set_queuing(Queue.QUEUING_LIFO));
		assertTrue(ex.getMessage().contains("The parameter queuing cannot be changed dynamically"), ex.getMessage());
		ex = assertThrows(RuntimeException.class, () -> q.set_capacity(-1));
		assertTrue(ex.getMessage().contains("capacity parameter must be greater than 0"), ex.getMessage());
	}
}
