/*
 * Runs entities through Seize, Delay and Release blocks over small resource pools and compares the
 * events, sink times and unit statistics with hand-worked traces. The events are seize, release,
 * suspend, resume and terminate. S and R log each callback with the entity, the unit as pool name
 * plus index, and the model time. S takes its priority and preemption policy from fields on each
 * entity. Most tests use chain to build enter, seize, delay, release and sink, then start the
 * model, schedule entries with enterAt and run to a fixed time.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

class SeizeReleaseTest {
	/**
	 * JUnit makes a new instance per test, so each test has its own model, entities and log.
	 */
	private final TestModel m = new TestModel();
	private final Enter<TestModel.Entity> enter = m.enter();
	private final TestModel.RecordingSink sink = m.sink();
	private final List<TestModel.Entity> e = TestModel.entities(5);
	private final List<String> log = new ArrayList<>();

	private ResourcePool<Agent> pool(String name, int capacity) {
		ResourcePool<Agent> p = new ResourcePool<>(m.engine, m.root, null);
		p.setName(name);
		p.capacity = capacity;
		return p;
	}

	/**
	 * The extension of the pool's i-th unit, through which tests read busy, reserved, utilization
	 * and time in state.
	 */
	private static ResourceUnitExtension ru(ResourcePool<Agent> pool, int i) {
		return pool.getUnits().get(i).ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
	}

	private static String unit(Agent u) {
		ResourcePool<?> p = u.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).resourcePool();
		// Writes a unit as its pool's name plus its index in that pool, e.g. p0.
		return p.getName() + p.getUnits().indexOf(u);
	}

	/** Seize whose priority is the entity's p and whose task preemption policy is policies[key]. */
	private class S extends Seize<TestModel.Entity> {
		/**
		 * Indexed by the entity's key: 0 no preemption, 1 wait for the original unit, 2 terminate
		 * serving, 3 seize any unit.
		 */
		final TaskPreemptionPolicy[] policies = { PP_NO_PREEMPTION, PP_WAIT_FOR_ORIGINAL_RESOURCE, PP_TERMINATE_SERVING, PP_SEIZE_ANY_RESOURCE };
		ResourcePool<Agent> pool;
		ResourcePool[][] sets;
		ToIntFunction<TestModel.Entity> quantity = a -> 1;

		S(ResourcePool<Agent> pool) {
			super(m.engine, m.root, null);
			this.pool = pool;
			// With a pool the seize uses resourcePool and quantity; with null it uses sets.
			seizeFromOnePool = pool != null;
		}

		@Override
		public ResourcePool resourcePool(TestModel.Entity a) {
			return pool;
		}

		@Override
		public int resourceQuantity(TestModel.Entity a) {
			return quantity.applyAsInt(a);
		}

		@Override
		public ResourcePool[][] resourceSets(TestModel.Entity a) {
			return sets;
		}

		@Override
		public double priority(TestModel.Entity a) {
			return a.p;
		}

		@Override
		public TaskPreemptionPolicy taskPreemptionPolicy(TestModel.Entity a) {
			return policies[a.key];
		}

		@Override
		public void onSeizeUnit(TestModel.Entity a, Agent u) {
			log.add("seize " + a + " " + unit(u) + " @" + time());
		}

		@Override
		public void onTaskSuspended(TestModel.Entity a, Agent u) {
			log.add("suspend " + a + " @" + time());
		}

		@Override
		public void onTaskResumed(TestModel.Entity a, Agent u) {
			log.add("resume " + a + " " + unit(u) + " @" + time());
		}

		@Override
		public void onTaskTerminated(TestModel.Entity a, Agent u) {
			log.add("terminate " + a + " in " + a.currentBlock() + " @" + time());
		}
	}

	private class R extends Release<TestModel.Entity> {
		R() {
			super(m.engine, m.root, null);
		}

		@Override
		public void onReleaseUnit(TestModel.Entity a, Agent u) {
			log.add("release " + a + " " + unit(u) + " @" + time());
		}
	}

	private <A extends Agent> Delay<A> delay(ToDoubleFunction<A> seconds) {
		Delay<A> d = new Delay<A>(m.engine, m.root, null) {
			@Override
			public double delayTime(A agent) {
				return seconds.applyAsDouble(agent);
			}
		};
		// Set so the delay holds every entity at once; the traces rely on no wait there.
		d.maximumCapacity = true;
		return d;
	}

	/** Enter -> seize -> Delay -> release -> sink. */
	private Delay<TestModel.Entity> chain(Seize<TestModel.Entity> seize, Release<TestModel.Entity> release, ToDoubleFunction<TestModel.Entity> seconds) {
		Delay<TestModel.Entity> d = delay(seconds);
		enter.out.connect(seize.in);
		seize.out.connect(d.in);
		d.out.connect(release.in);
		release.out.connect(sink.in);
		return d;
	}

	private void enterAt(double t, int... ids) {
		for (int id : ids) {
			// ids are 1-based; each pass captures its own x for the scheduled lambda.
			TestModel.Entity x = e.get(id - 1);
			m.at(t, () -> enter.take(x));
		}
	}

	@Test
	void twoUnitsServeFourEntitiesTwoAtATime() {
		ResourcePool<Agent> p = pool("p", 2);
		S s = new S(p);
		chain(s, new R(), a -> 10);
		m.start();
		enterAt(0, 1, 2, 3, 4);
		// At 5, e3 and e4 wait in the seize while both units serve e1 and e2.
		m.at(5, () -> log.add("waiting " + s.size() + " busy " + ru(p, 0).isBusy() + ru(p, 1).isBusy()));
		m.run(20);
		assertEquals(List.of(1, 2, 3, 4), sink.ids);
		assertEquals(List.of(10.0, 10.0, 20.0, 20.0), sink.times);
		assertEquals(List.of("seize e1 p0 @0.0", "seize e2 p1 @0.0", "waiting 2 busy truetrue", "release e1 p0 @10.0", "release e2 p1 @10.0",
				"seize e3 p0 @10.0", "seize e4 p1 @10.0", "release e3 p0 @20.0", "release e4 p1 @20.0"), log);
		// Each unit is busy for the whole 20 s run, hence utilization 1.0.
		assertEquals(1.0, ru(p, 0).getUtilization());
		assertEquals(1.0, ru(p, 1).getUtilization());
		assertTrue(ru(p, 0).isIdle());
	}

	private ResourcePool<Agent> twoUnitsEachFromThree(SeizePolicy policy) {
		ResourcePool<Agent> p = pool("p", 3);
		S s = new S(p);
		// Each entity needs two of the three units, so only one full set fits at a time, and under
		// either policy the finish times are 10, 20 and 30.
		s.quantity = a -> 2;
		s.seizePolicy = policy;
		chain(s, new R(), a -> 10);
		m.start();
		enterAt(0, 1, 2, 3);
		// A snapshot of p2 at 5, the point where the two policies differ.
		m.at(5, () -> log.add("p2 reserved " + ru(p, 2).isReserved() + " busy " + ru(p, 2).isBusy()));
		m.run(30);
		assertEquals(List.of(10.0, 20.0, 30.0), sink.times);
		return p;
	}

	@Test
	void oneByOneSeizesEachUnitAsItFrees() {
		ResourcePool<Agent> p = twoUnitsEachFromThree(Seize.SEIZE_UNITS_ONE_BY_ONE);
		// One by one, e2 holds p2 from 0 while it waits and completes its set with p0 at 10; e3
		// takes p1 then and p2 at 20.
		assertEquals(List.of("seize e1 p0 @0.0", "seize e1 p1 @0.0", "seize e2 p2 @0.0", "p2 reserved true busy true",
				"release e1 p0 @10.0", "release e1 p1 @10.0", "seize e2 p0 @10.0", "seize e3 p1 @10.0",
				"release e2 p2 @20.0", "release e2 p0 @20.0", "seize e3 p2 @20.0", "release e3 p1 @30.0", "release e3 p2 @30.0"), log);
		// p2 serves e2 from 0 to 20 and e3 from 20 to 30, so it is busy the whole run.
		assertEquals(1.0, ru(p, 2).getUtilization());
	}

	@Test
	void wholeSetKeepsUnitsReservedUntilTheSetIsComplete() {
		ResourcePool<Agent> p = twoUnitsEachFromThree(Seize.SEIZE_WHOLE_SET);
		// As a whole set, p2 is only reserved for e2 until e1 frees two units at 10, and e3 waits
		// until 20 to get both of its units.
		assertEquals(List.of("seize e1 p0 @0.0", "seize e1 p1 @0.0", "p2 reserved true busy false",
				"release e1 p0 @10.0", "release e1 p1 @10.0", "seize e2 p2 @10.0", "seize e2 p0 @10.0",
				"release e2 p2 @20.0", "release e2 p0 @20.0", "seize e3 p1 @20.0", "seize e3 p2 @20.0", "release e3 p1 @30.0", "release e3 p2 @30.0"), log);
		// p2 is busy from 10 to 30 and idle from 0 to 10.
		assertEquals(20.0, ru(p, 2).timeInState(ResourceUsageState.USAGE_BUSY));
		assertEquals(10.0, ru(p, 2).timeInState(ResourceUsageState.USAGE_IDLE));
	}

	@Test
	void resourceSetsTakeTheFirstAlternativeThatIsFree() {
		ResourcePool<Agent> a = pool("a", 2), b = pool("b", 1);
		S s = new S(null);
		// Either both units of a, or the one unit of b.
		s.sets = new ResourcePool[][] { { a, a }, { b } };
		// e2's service is 5 s; the others take 10 s.
		chain(s, new R(), x -> x.id == 2 ? 5 : 10);
		m.start();
		enterAt(0, 1, 2, 3, 4);
		m.run(100);
		// e1 takes both units of a and e2 falls back to b; e3 gets b when e2 leaves at 5 and ends
		// at 15, and e4 gets a at 10 and ends at 20.
		assertEquals(List.of(2, 1, 3, 4), sink.ids);
		assertEquals(List.of(5.0, 10.0, 15.0, 20.0), sink.times);
		assertEquals(List.of("seize e1 a0 @0.0", "seize e1 a1 @0.0", "seize e2 b0 @0.0", "release e2 b0 @5.0", "seize e3 b0 @5.0",
				"release e1 a0 @10.0", "release e1 a1 @10.0", "seize e4 a0 @10.0", "seize e4 a1 @10.0", "release e3 b0 @15.0",
				"release e4 a0 @20.0", "release e4 a1 @20.0"), log);
	}

	@Test
	void priorityOrdersRequestsAndPreemptsAsThePolicySays() {
		S s = new S(pool("p", 1));
		// A terminated entity is removed from the flowchart, so e4 ends in no block.
		s.terminatedTaskProcessing = Seize.TERMINATED_REMOVE_FROM_FLOWCHART;
		chain(s, new R(), x -> 10);
		double[] p = { 0, 0, 5, 9, 20 };
		int[] key = { 1, 0, 0, 2, 0 }; // e1 waits for its unit, e4 is terminated, the others may not be preempted
		for (int i = 0; i < 5; i++) {
			e.get(i).p = p[i];
			e.get(i).key = key[i];
		}
		m.start();
		enterAt(0, 1);
		enterAt(1, 2, 3);
		enterAt(3, 4);
		enterAt(15, 5);
		m.run(100);
		// e3 (priority 5) suspends e1 at 1; e4 (9) takes the unit at 11 and e5 (20) terminates it
		// at 15. e1 resumes at 25 with 9 s left of its 10, ending at 34, ahead of e2, which has
		// the same priority 0.
		assertEquals(List.of(3, 5, 1, 2), sink.ids);
		assertEquals(List.of(11.0, 25.0, 34.0, 44.0), sink.times);
		assertEquals(List.of("seize e1 p0 @0.0", "suspend e1 @1.0", "seize e3 p0 @1.0", "release e3 p0 @11.0", "seize e4 p0 @11.0",
				"terminate e4 in null @15.0", "seize e5 p0 @15.0", "release e5 p0 @25.0", "resume e1 p0 @25.0",
				"release e1 p0 @34.0", "seize e2 p0 @34.0", "release e2 p0 @44.0"), log);
		assertNull(e.get(3).currentBlock());
	}

	@Test
	void unitPreemptedWhileItsEntityLeavesTheSeizeWaitsForIt() {
		S s = new S(pool("p", 1));
		// A seize capacity of 1 lets each entity in only after the one before has moved on to the
		// delay; priorities 0, 5 and 10 make each newcomer suspend the holder.
		s.capacity = 1;
		chain(s, new R(), x -> 10);
		for (int i = 0; i < 3; i++) {
			e.get(i).p = 5 * i;
			e.get(i).key = 1;
		}
		m.start();
		enterAt(0, 1, 2, 3);
		m.run(100);
		// The suspended entities finish in reverse order, each resuming when the one above it
		// releases: 10, 20, 30.
		assertEquals(List.of(3, 2, 1), sink.ids);
		assertEquals(List.of(10.0, 20.0, 30.0), sink.times);
		assertEquals(List.of("seize e1 p0 @0.0", "suspend e1 @0.0", "seize e2 p0 @0.0", "suspend e2 @0.0", "seize e3 p0 @0.0", "release e3 p0 @10.0",
				"resume e2 p0 @10.0", "release e2 p0 @20.0", "resume e1 p0 @20.0", "release e1 p0 @30.0"), log);
	}

	@Test
	void preemptedTaskWithSeizeAnyResourceGoesOnWithAnotherUnit() {
		ResourcePool<Agent> p = pool("p", 2);
		S s = new S(p);
		// Only e4, entered later, needs both units.
		s.quantity = a -> a.id == 4 ? 2 : 1;
		chain(s, new R(), x -> 10);
		// e1 may go on with any unit; e3 outranks the others with priority 5.
		e.get(0).key = 3;
		e.get(2).p = 5;
		m.start();
		enterAt(0, 1);
		enterAt(2, 2);
		enterAt(4, 3);
		m.run(19);
		assertEquals(List.of(2, 3, 1), sink.ids);
		// e3 suspends e1 at 4, after 4 s of service; e1 resumes on p1 when e2 frees it at 12 and
		// ends after its remaining 6 s, at 18.
		assertEquals(List.of(12.0, 14.0, 18.0), sink.times);
		assertEquals(List.of("seize e1 p0 @0.0", "seize e2 p1 @2.0", "suspend e1 @4.0", "seize e3 p0 @4.0", "release e2 p1 @12.0",
				"resume e1 p1 @12.0", "release e3 p0 @14.0", "release e1 p1 @18.0"), log);
		// both units are free again: e4 takes the two of them at once
		enterAt(20, 4);
		m.run(100);
		assertEquals(List.of(2, 3, 1, 4), sink.ids);
		assertEquals(30.0, sink.times.get(3));
		// p1 is not reserved once e4 has used both units.
		assertFalse(ru(p, 1).isReserved());
	}

	@Test
	void timeoutLeavesWithoutUnitsAndFreesTheReservation() {
		ResourcePool<Agent> p = pool("p", 3);
		S s = new S(p) {
			@Override
			public double timeout(TestModel.Entity a) {
				return 5;
			}
		};
		// e1 and e2 each need two of the three units; e3 needs only one.
		s.quantity = a -> a.id == 3 ? 1 : 2;
		// With enableTimeout, an entity still waiting after timeout() = 5 s leaves through
		// outTimeout.
		s.enableTimeout = true;
		TestModel.RecordingSink late = m.sink();
		s.outTimeout.connect(late.in);
		chain(s, new R(), x -> 10);
		m.start();
		enterAt(0, 1, 2);
		enterAt(6, 3);
		m.run(100);
		// e2 cannot get two units while e1 holds two, so it times out at 5; the third unit is then
		// free for e3 at 6, which ends at 16.
		assertEquals(List.of(2), late.ids);
		assertEquals(List.of(5.0), late.times);
		assertEquals(List.of(1, 3), sink.ids);
		assertEquals(List.of(10.0, 16.0), sink.times);
		assertTrue(log.contains("seize e3 p2 @6.0"), log.toString());
		// e2 leaves holding no units.
		assertEquals(0, e.get(1).ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).resourceUnits().size());
	}

	@Test
	void fullQueuePreemptsALowerPriorityWaitingEntity() {
		S s = new S(pool("p", 1));
		s.capacity = 1;
		// With preemption on and the one-place queue full, a higher-priority arrival pushes the
		// waiting entity out through outPreempted.
		s.enablePreemption = true;
		enter.pushProtocol = true;
		TestModel.RecordingSink out = m.sink();
		s.outPreempted.connect(out.in);
		chain(s, new R(), x -> 10);
		e.get(1).key = 1;
		e.get(2).p = 5;
		m.start();
		enterAt(0, 1);
		enterAt(1, 2);
		enterAt(2, 3);
		m.run(100);
		assertEquals(List.of(2), out.ids);
		assertEquals(List.of(2.0), out.times);
		// e1 keeps its unit throughout; e3 seizes it when e1 releases at 10.
		assertEquals(List.of(1, 3), sink.ids);
		assertEquals(List.of(10.0, 20.0), sink.times);
		assertEquals(List.of("seize e1 p0 @0.0", "release e1 p0 @10.0", "seize e3 p0 @10.0", "release e3 p0 @20.0"), log);
	}

	@Test
	void choiceConditionAndRatingPickTheUnits() {
		ResourcePool<Agent> p = pool("p", 3);
		S s = new S(p) {
			@Override
			public boolean resourceChoiceCondition(TestModel.Entity a, Agent u, ResourcePool pool) {
				// Unit 0 may serve only e4.
				return a.id == 4 || pool.getUnits().indexOf(u) != 0;
			}

			@Override
			public ResourceSelectionMode resourceSelectionMode(TestModel.Entity a, ResourcePool pool) {
				return RESOURCE_SELECTION_BASED_ON_RATING_VALUE;
			}

			@Override
			public double resourceRating(Agent u, TestModel.Entity a) {
				// The rating is the unit's index; the trace shows the highest rating is taken
				// first.
				return p.getUnits().indexOf(u);
			}
		};
		s.customizeResourceChoice = true;
		chain(s, new R(), x -> 10);
		m.start();
		enterAt(0, 1, 2, 3, 4);
		m.run(20);
		// e1 takes p2 and e2 takes p1; e3 is barred from p0 and waits while e4 takes it; e3 gets
		// p2 at 10.
		assertEquals(List.of(1, 2, 4, 3), sink.ids);
		assertEquals(List.of(10.0, 10.0, 10.0, 20.0), sink.times);
		assertEquals(List.of("seize e1 p2 @0.0", "seize e2 p1 @0.0", "seize e4 p0 @0.0", "release e1 p2 @10.0", "release e2 p1 @10.0",
				"release e4 p0 @10.0", "seize e3 p2 @10.0", "release e3 p2 @20.0"), log);
		// p0 is busy 10 of the 20 s.
		assertEquals(0.5, ru(p, 0).getUtilization());
	}

	@Test
	void releaseByQuantitySeizeAndPool() {
		ResourcePool<Agent> a = pool("a", 2), b = pool("b", 1);
		S s1 = new S(a), s2 = new S(b);
		s1.quantity = x -> 2;
		R r1 = new R() {
			@Override
			public ResourcePool resourcePool(TestModel.Entity x) {
				return a;
			}
		};
		// r1 releases from a, the pool it returns; the log shows one unit, a0, freed at 10.
		r1.releaseMode = Release.SPECIFIED_QUANTITY;
		R r2 = new R();
		// r2 releases everything seized through s2, here b0 at 15.
		r2.releaseMode = Release.ALL_FROM_SEIZES;
		r2.seizeBlocks = new Seize[] { s2 };
		R r3 = new R() {
			@Override
			public ResourcePool[] resources(TestModel.Entity x) {
				return new ResourcePool[] { a };
			}
		};
		// r3 releases what is left from a, here a1 at 20.
		r3.releaseMode = Release.ALL_FROM_POOLS;
		Delay<TestModel.Entity> d1 = delay(x -> 10), d2 = delay(x -> 5), d3 = delay(x -> 5);
		enter.out.connect(s1.in);
		s1.out.connect(s2.in);
		s2.out.connect(d1.in);
		d1.out.connect(r1.in);
		r1.out.connect(d2.in);
		d2.out.connect(r2.in);
		r2.out.connect(d3.in);
		d3.out.connect(r3.in);
		r3.out.connect(sink.in);
		m.start();
		enterAt(0, 1);
		List<List<Agent>> held = new ArrayList<>();
		// Snapshots of the entity's held units at 5, 12 and 17, one between each release step.
		for (double t : new double[] { 5, 12, 17 })
			m.at(t, () -> held.add(new ArrayList<>(e.get(0).ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).resourceUnits())));
		m.run(20);
		assertEquals(List.of(20.0), sink.times);
		assertEquals(List.of("seize e1 a0 @0.0", "seize e1 a1 @0.0", "seize e1 b0 @0.0", "release e1 a0 @10.0", "release e1 b0 @15.0",
				"release e1 a1 @20.0"), log);
		Agent a0 = a.getUnits().get(0), a1 = a.getUnits().get(1), b0 = b.getUnits().get(0);
		assertEquals(List.of(List.of(a0, a1, b0), List.of(a1, b0), List.of(a1)), held);
		// a0 was busy from 0 to 10, and b0 from 0 to 15.
		assertEquals(10.0, ru(a, 0).timeInState(ResourceUsageState.USAGE_BUSY));
		assertEquals(15.0, ru(b, 0).timeInState(ResourceUsageState.USAGE_BUSY));
		assertEquals(1.0, ru(a, 1).getUtilization());
	}

	@Test
	void wrapUpKeepsTheUnitBusyUntilResourceTaskEnd() {
		ResourcePool<Agent> p = pool("p", 1);
		R r = new R();
		chain(new S(p), r, x -> 10);
		// The release's wrapUp port sends the freed unit through 3 s of wrap-up, and
		// ResourceTaskEnd ends its task.
		Delay<Agent> wrap = delay(x -> 3);
		ResourceTaskEnd<Agent> end = new ResourceTaskEnd<>(m.engine, m.root, null);
		r.wrapUp.connect(wrap.in);
		wrap.out.connect(end.in);
		m.start();
		enterAt(0, 1, 2);
		m.at(12, () -> log.add("busy " + ru(p, 0).isBusy()));
		m.run(30);
		assertEquals(List.of(10.0, 23.0), sink.times);
		// At 12 the unit is still in wrap-up, so e2 waits until 13 and leaves at 23.
		assertEquals(List.of("seize e1 p0 @0.0", "release e1 p0 @10.0", "busy true", "seize e2 p0 @13.0", "release e2 p0 @23.0"), log);
		// Busy time counts wrap-up: 10 + 3 + 10 + 3 = 26 s.
		assertEquals(26.0, ru(p, 0).timeInState(ResourceUsageState.USAGE_BUSY));
		assertTrue(ru(p, 0).isIdle());
	}

	@Test
	void emptySeizeBlocksAreAcceptedInAModeThatDoesNotUseThem() {
		R r = new R();
		chain(new S(pool("p", 1)), r, x -> 10);
		m.start();
		enterAt(0, 1);
		// Set mid-run with releaseMode left unchanged; the test expects no error and a normal
		// finish at 10.
		m.at(5, () -> r.set_seizeBlocks(new Seize[0]));
		m.run(20);
		assertEquals(List.of(10.0), sink.times);
	}

	@Test
	void seizeWithoutPoolIsParameterNotSpecified() {
		chain(new S(null) {
			{
				// Turns seizeFromOnePool back on after the constructor cleared it for the null
				// pool, so the seize asks for a pool it lacks.
				seizeFromOnePool = true;
			}
		}, new R(), x -> 10);
		m.start();
		enterAt(0, 1);
		// The error shows up when the entity reaches the seize, not at start.
		RuntimeException x = assertThrows(RuntimeException.class, () -> m.run(100));
		assertTrue(x.getMessage().contains(Messages.formatMessage(Messages.parameterNotSpecified, "resourcePool")), x.getMessage());
	}

	@Test
	void anEntityRemovedWhileWaitingSeizesWhenItEntersAgain() {
		S s = new S(pool("p", 1));
		chain(s, new R(), x -> 10);
		m.start();
		enterAt(0, 1, 2);
		// e2 leaves the seize's queue at 5 and enters again at 6, still behind e1.
		m.at(5, () -> s.remove(e.get(1)));
		enterAt(6, 2);
		m.run(100);
		assertEquals(List.of(1, 2), sink.ids);
		assertEquals(List.of(10.0, 20.0), sink.times);
	}

	@Test
	void removeFromOnSeizeUnitIsRefused() {
		chain(new S(pool("p", 1)) {
			@Override
			public void onSeizeUnit(TestModel.Entity a, Agent u) {
				// Removing the entity from inside onSeizeUnit must throw removeNotAllowed.
				remove(a);
			}
		}, new R(), x -> 10);
		m.start();
		enterAt(0, 1);
		RuntimeException x = assertThrows(RuntimeException.class, () -> m.run(100));
		assertTrue(x.getMessage().contains(Messages.formatMessage(Messages.removeNotAllowed)), x.getMessage());
	}
}
