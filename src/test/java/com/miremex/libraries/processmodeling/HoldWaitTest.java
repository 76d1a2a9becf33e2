/*
 * Exercises the Hold and Wait blocks on a small TestModel and checks which entities leave, in what
 * order and at what simulated times. Each test wires the shared Enter block into the block under
 * test, schedules arrivals and control calls with m.at, runs the model to a time limit, and then
 * compares the RecordingSink's recorded ids and times. JUnit builds a fresh instance for each
 * test, so every test gets its own model and its own four entities. The Wait callbacks append to
 * the shared log, which lets tests check the order of enter, timeout, preemption and removal
 * events.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class HoldWaitTest {
	private final TestModel m = new TestModel();
	private final Enter<TestModel.Entity> enter = m.enter();
	private final TestModel.RecordingSink sink = m.sink();
	/**
	 * The assertions expect index i to hold the entity with id i + 1, whose toString gives names
	 * such as e1.
	 */
	private final List<TestModel.Entity> e = TestModel.entities(4);
	private final List<String> log = new ArrayList<>();

	/**
	 * Schedules entity i to enter at times[i]. The local x is needed because the lambda cannot
	 * capture the changing loop variable i.
	 */
	private void enterAt(double... times) {
		for (int i = 0; i < times.length; i++) {
			TestModel.Entity x = e.get(i);
			m.at(times[i], () -> enter.take(x));
		}
	}

	/**
	 * The condition holds only for key 1. conditionalHoldsWhileConditionHolds uses this to tell
	 * held entities from passing ones.
	 */
	private Hold<TestModel.Entity> hold(Hold.Mode mode) {
		Hold<TestModel.Entity> h = new Hold<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public boolean condition(TestModel.Entity a) {
				return a.key == 1;
			}
		};
		h.mode = mode;
		enter.out.connect(h.in);
		h.out.connect(sink.in);
		return h;
	}

	/**
	 * Fixed timeout of 5 and priority from p. Only the input is wired here, so each test connects
	 * the outputs it needs.
	 */
	private Wait<TestModel.Entity> waitBlock() {
		Wait<TestModel.Entity> w = new Wait<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public double timeout(TestModel.Entity a) {
				return 5;
			}

			@Override
			public double priority(TestModel.Entity a) {
				return a.p;
			}

			@Override
			public void onEnter(TestModel.Entity a) {
				log.add("enter " + a + " @" + time());
			}

			@Override
			public void onExitTimeout(TestModel.Entity a) {
				log.add("timeout " + a + " @" + time());
			}

			@Override
			public void onExitPreempted(TestModel.Entity a) {
				log.add("preempted " + a + " @" + time());
			}

			@Override
			public void onRemove(TestModel.Entity a) {
				log.add("remove " + a + " @" + time());
			}
		};
		enter.out.connect(w.in);
		return w;
	}

	@Test
	void blockedHoldReleasesOnUnblock() {
		// All three time-0 arrivals pile up behind the initially blocked hold and pass together
		// when unblock runs at 10.
		Hold<TestModel.Entity> h = hold(Hold.MANUAL);
		h.initiallyBlocked = true;
		m.start();
		enterAt(0, 0, 0);
		m.at(10, h::unblock);
		m.run(100);
		assertEquals(List.of(1, 2, 3), sink.ids);
		assertEquals(List.of(10.0, 10.0, 10.0), sink.times);
	}

	@Test
	void waitReleasesInFreeOrder() {
		Wait<TestModel.Entity> w = waitBlock();
		w.out.connect(sink.in);
		m.start();
		enterAt(0, 0, 0);
		m.at(1, () -> w.free(e.get(2)));
		m.at(2, () -> w.free(e.get(0)));
		m.at(3, () -> w.free(e.get(1)));
		m.run(100);
		assertEquals(List.of(3, 1, 2), sink.ids);
		assertEquals(List.of(1.0, 2.0, 3.0), sink.times);
	}

	@Test
	void manualBlockingStopsTheFlow() {
		Hold<TestModel.Entity> h = hold(Hold.MANUAL);
		m.start();
		enterAt(0, 2, 6);
		// Expected trace: e1 passes at 0 before toggleBlock at 1 blocks the hold and returns true.
		// e2 arrives at 2 and waits until setBlocked(false) at 3. block at 5 holds back e3, which
		// arrives at 6. The toggle at 8 returns false and lets e3 out.
		boolean[] seen = new boolean[3];
		m.at(1, () -> seen[0] = h.toggleBlock());
		m.at(3, () -> { seen[1] = h.isBlocked(); h.setBlocked(false); });
		m.at(5, h::block);
		m.at(8, () -> seen[2] = h.toggleBlock());
		m.run(100);
		assertArrayEquals(new boolean[] {true, true, false}, seen);
		assertEquals(List.of(1, 2, 3), sink.ids);
		assertEquals(List.of(0.0, 3.0, 8.0), sink.times);
	}

	@Test
	void blockAfterNEntities() {
		// With a limit of 2, e1 and e2 pass at 0 and the hold then blocks itself. After unblock at
		// 5, only e3 has passed, so the hold is open at 5.5. e4 at 6 makes two passes since the
		// unblock, so the hold is blocked again by 7.
		Hold<TestModel.Entity> h = hold(Hold.BLOCK_AFTER_N_ENTITIES);
		h.nEntitiesForSelfBlock = 2;
		m.start();
		enterAt(0, 0, 0, 6);
		boolean[] seen = new boolean[3];
		m.at(1, () -> seen[0] = h.isBlocked());
		m.at(5, h::unblock);
		m.at(5.5, () -> seen[1] = h.isBlocked());
		m.at(7, () -> seen[2] = h.isBlocked());
		m.run(100);
		assertArrayEquals(new boolean[] {true, false, true}, seen);
		assertEquals(List.of(1, 2, 3, 4), sink.ids);
		assertEquals(List.of(0.0, 0.0, 5.0, 6.0), sink.times);
	}

	@Test
	void blockAfterZeroEntitiesBlocksAgainAfterUnblock() {
		// Nothing passes at time 0, so a limit of 0 leaves the hold blocked from the start. The
		// unblock at 1 lets exactly one entity through before it blocks again, and e2 and e3 stay.
		Hold<TestModel.Entity> h = hold(Hold.BLOCK_AFTER_N_ENTITIES);
		h.nEntitiesForSelfBlock = 0;
		m.start();
		enterAt(0, 0, 0);
		m.at(1, h::unblock);
		m.run(100);
		assertTrue(h.isBlocked());
		assertEquals(List.of(1), sink.ids);
		assertEquals(List.of(1.0), sink.times);
	}

	@Test
	void conditionalHoldsWhileConditionHolds() {
		// e1 has key 1 and is held, while e2 passes at once. The recalculation at 2 changes
		// nothing because e1's key is still 1. Only after the key is set to 0 does the
		// recalculation at 4 release e1.
		Hold<TestModel.Entity> h = hold(Hold.CONDITIONAL);
		e.get(0).key = 1;
		m.start();
		enterAt(0, 0);
		m.at(2, h::recalculateConditions);
		m.at(4, () -> { e.get(0).key = 0; h.recalculateConditions(); });
		m.run(100);
		assertEquals(List.of(2, 1), sink.ids);
		assertEquals(List.of(0.0, 4.0), sink.times);
	}

	@Test
	void holdCheckedMistakes() {
		// n is never connected. Its negative limit is what makes start fail. The manual calls on
		// the CONDITIONAL hold throw and leave it unblocked.
		Hold<TestModel.Entity> c = hold(Hold.CONDITIONAL);
		Hold<TestModel.Entity> n = new Hold<>(m.engine, m.root, null);
		n.mode = Hold.BLOCK_AFTER_N_ENTITIES;
		n.nEntitiesForSelfBlock = -1;
		RuntimeException x = assertThrows(RuntimeException.class, m::start);
		assertTrue(x.getMessage().contains(Messages.formatMessage(Messages.parameterInvalid, "nEntitiesForSelfBlock", -1)), x.getMessage());
		x = assertThrows(RuntimeException.class, () -> c.setBlocked(true));
		assertTrue(x.getMessage().contains("Hold block doesn't support manual blocking when in Conditional mode"), x.getMessage());
		assertThrows(RuntimeException.class, c::toggleBlock);
		assertFalse(c.isBlocked());
	}

	@Test
	void waitCapacityFreeAllRemove() {
		// Expected trace: with capacity 2, e1 and e2 enter at 0 and e3 waits. At 1, freeing the
		// absent e4 returns false. Freeing e1 at 3 makes room for e3. remove at 4 returns e2,
		// sends it to no output and leaves only e3 inside. At 5 the first freeAll releases e3 and
		// returns true, and the second finds nothing and returns false.
		Wait<TestModel.Entity> w = waitBlock();
		w.out.connect(sink.in);
		w.capacity = 2;
		m.start();
		enterAt(0, 0, 0);
		Object[] seen = new Object[7];
		m.at(1, () -> { seen[0] = w.size(); seen[1] = w.get(1); seen[2] = w.free(e.get(3)); });
		m.at(3, () -> w.free(e.get(0)));
		m.at(4, () -> { seen[3] = w.remove(e.get(1)); seen[4] = w.size(); });
		m.at(5, () -> { seen[5] = w.freeAll(); seen[6] = w.freeAll(); });
		m.run(100);
		assertArrayEquals(new Object[] {2, e.get(1), false, e.get(1), 1, true, false}, seen);
		assertEquals(List.of(1, 3), sink.ids);
		assertEquals(List.of(3.0, 5.0), sink.times);
		assertEquals(List.of("enter e1 @0.0", "enter e2 @0.0", "enter e3 @3.0", "remove e2 @4.0"), log);
	}

	@Test
	void waitTimeout() {
		Wait<TestModel.Entity> w = waitBlock();
		w.enableTimeout = true;
		Hold<TestModel.Entity> gate = new Hold<>(m.engine, m.root, null);
		gate.initiallyBlocked = true;
		w.out.connect(gate.in);
		gate.out.connect(sink.in);
		TestModel.RecordingSink sinkT = m.sink();
		w.outTimeout.connect(sinkT.in);
		m.start();
		enterAt(0, 1, 3);
		m.at(2, () -> w.free(e.get(1)));
		m.at(7, () -> w.free(e.get(2)));
		m.at(7.5, gate::unblock);
		m.run(100);
		assertEquals(List.of(1, 2), sinkT.ids);
		assertEquals(List.of(5.0, 6.0), sinkT.times);
		assertEquals(List.of(3), sink.ids);
		assertEquals(List.of(7.5), sink.times);
		assertTrue(log.containsAll(List.of("timeout e1 @5.0", "timeout e2 @6.0")), log.toString());
	}

	@Test
	void waitPreemptsLowerPriority() {
		enter.pushProtocol = true;
		Wait<TestModel.Entity> w = waitBlock();
		w.out.connect(sink.in);
		w.capacity = 1;
		w.enablePreemption = true;
		w.queuing = Wait.QUEUING_PRIORITY;
		TestModel.RecordingSink sinkP = m.sink();
		w.outPreempted.connect(sinkP.in);
		e.get(0).p = 1;
		e.get(1).p = 2;
		m.start();
		enterAt(0, 1, 2);
		m.at(3, () -> w.free(e.get(1)));
		m.run(100);
		assertEquals(List.of(1, 3), sinkP.ids);
		assertEquals(List.of(1.0, 2.0), sinkP.times);
		assertEquals(List.of(2), sink.ids);
		assertEquals(List.of(3.0), sink.times);
		assertEquals(List.of("enter e1 @0.0", "preempted e1 @1.0", "enter e2 @1.0", "enter e3 @2.0", "preempted e3 @2.0"), log);
	}

	@Test
	void waitCapacityMustBePositive() {
		Wait<TestModel.Entity> w = waitBlock();
		w.capacity = 0;
		RuntimeException x = assertThrows(RuntimeException.class, m::start);
		assertTrue(x.getMessage().contains(Messages.formatMessage(Messages.capacityMustBePositive)), x.getMessage());
	}

	@ParameterizedTest
	@EnumSource(names = {"QUEUING_PRIORITY", "QUEUING_LIFO"})
	void preemptingArrivalTakesTheFreedPlace(Queue.QueuingMode queuing) {
		Enter<TestModel.Entity> push = m.enter();
		push.pushProtocol = true;
		Wait<TestModel.Entity> w = waitBlock();
		push.out.connect(w.in);
		w.out.connect(sink.in);
		w.capacity = 1;
		w.enablePreemption = true;
		w.queuing = queuing;
		TestModel.RecordingSink sinkP = m.sink();
		w.outPreempted.connect(sinkP.in);
		e.get(2).p = 5;
		m.start();
		m.at(0, () -> push.take(e.get(0)));
		m.at(1, () -> enter.take(e.get(1)));
		m.at(2, () -> push.take(e.get(2)));
		m.run(2.5);
		assertEquals(List.of(1), sinkP.ids);
		assertEquals(List.of(2.0), sinkP.times);
		assertEquals(List.of("enter e1 @0.0", "preempted e1 @2.0", "enter e3 @2.0"), log);
		assertEquals(e.get(2), w.get(0));
		// e2, waiting at the pull input, still enters once e3 is freed
		m.at(3, () -> w.free(e.get(2)));
		m.run(10);
		assertEquals(List.of(3), sink.ids);
		assertEquals("enter e2 @3.0", log.get(3));
	}

}
