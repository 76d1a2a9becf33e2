/*
 * Exercises downtimes of resource pool units: when a maintenance task starts and ends, how a Seize
 * waits for it or is interrupted by it, and how it counts in statistics. Cyclic is a configurable
 * downtime whose 10 s delay tasks log their start and finish times. Line wires enter, a seize of
 * one unit, a delay, a release and a sink, and it starts the model at once, so tests only schedule
 * entities and run. Further tests use schedule triggers, several downtimes on one pool and invalid
 * times.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Schedule;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;

class DowntimeTest {

	/** A cyclic downtime: a delay task of 10 s, the first after first s, then every period s of total or of working time. */
	private static class Cyclic implements DowntimeDescriptor<Agent> {
		final List<String> log = new ArrayList<>();
		final boolean working;
		final double first, period;
		boolean preempt;
		/**
		 * Busy unless a test changes it, which is why maintenance time adds to the working time
		 * that triggers the next occurrence.
		 */
		ResourceUsageState usage = ResourceUsageState.USAGE_BUSY;

		Cyclic(boolean working, double first, double period) {
			this.working = working;
			this.first = first;
			this.period = period;
		}

		public String getName() { return "maintenance"; }
		public double priority(Agent u) { return 10; }
		public boolean mayPreempt(Agent u) { return preempt; }
		public ResourcePreemptionPolicy preemptionPolicy(Agent u) { return ResourcePreemptionPolicy.PP_NO_PREEMPTION; }
		public ResourceTaskType taskType_xjal() { return ResourceTaskType.TASK_MAINTENANCE; }
		public TriggerType triggerType() { return TriggerType.TRIGGER_CYCLIC; }
		/**
		 * The working flag routes first and period to either the total-time getters or the
		 * working-time getters, and the other pair returns 0.
		 */
		public double totalTimeToFirstOccurrence(Agent u, TimeUnits t) { return working ? 0 : first; }
		public double totalTimeToOccurrence(Agent u, TimeUnits t) { return working ? 0 : period; }
		public double workingTimeToFirstOccurrence(Agent u, TimeUnits t) { return working ? first : 0; }
		public double workingTimeToOccurrence(Agent u, TimeUnits t) { return working ? period : 0; }
		public boolean timeStartsAfterTaskEnd() { return false; }
		public TaskType taskType() { return TaskType.TASK_DELAY; }
		public double taskDuration(Agent u, TimeUnits t) { return 10; }
		public ResourceTaskStart<?> taskStartBlock(Agent u) { return null; }
		public ResourceUsageState usageState(Agent u) { return usage; }
		public void onStart(Agent u, ResourceUnitTask task) { log.add("start@" + u.time()); }
		public void onFinish(Agent u, ResourceUnitTask task) { log.add("finish@" + u.time()); }
	}

	/** enter -> seize (1 unit of a one-unit pool; a preemptable task waits for its unit, the entity suspended) -> delay (hold s) -> release -> sink. */
	private static class Line {
		final TestModel m = new TestModel();
		final ResourcePool<Agent> pool = new ResourcePool<>(m.engine, m.root, null);
		final Enter<TestModel.Entity> enter = m.enter();
		final List<String> seized = new ArrayList<>();
		final TestModel.RecordingSink sink = m.sink();

		Line(DowntimeDescriptor<?> downtime, double hold) {
			this(downtime, hold, false);
		}

		/**
		 * The downtime list is set and the model started here, so tests schedule arrivals
		 * afterwards; preemptable makes the seized task wait for its own unit and suspends the
		 * entity while a downtime holds that unit.
		 */
		Line(DowntimeDescriptor<?> downtime, double hold, boolean preemptable) {
			pool.setName("pool");
			pool.downtimeList = new DowntimeDescriptor[] { downtime };
			Seize<TestModel.Entity> seize = new Seize<TestModel.Entity>(m.engine, m.root, null) {
				@Override
				public ResourcePool resourcePool(TestModel.Entity e) { return pool; }

				@Override
				public int resourceQuantity(TestModel.Entity e) { return 1; }

				@Override
				public void onSeizeUnit(TestModel.Entity e, Agent unit) { seized.add(e.id + "@" + time()); }

				@Override
				public TaskPreemptionPolicy taskPreemptionPolicy(TestModel.Entity e) {
					return preemptable ? TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE : TaskPreemptionPolicy.PP_NO_PREEMPTION;
				}

				@Override
				public void onTaskSuspended(TestModel.Entity e, Agent unit) { seized.add("suspended@" + time()); }

				@Override
				public void onTaskResumed(TestModel.Entity e, Agent unit) { seized.add("resumed@" + time()); }
			};
			seize.seizeFromOnePool = true;
			seize.suspendResumeEntities = preemptable;
			Delay<TestModel.Entity> delay = new Delay<TestModel.Entity>(m.engine, m.root, null) {
				@Override
				public double delayTime(TestModel.Entity e) { return hold; }
			};
			delay.maximumCapacity = true;
			Release<TestModel.Entity> release = new Release<>(m.engine, m.root, null);
			enter.out.connect(seize.in);
			seize.out.connect(delay.in);
			delay.out.connect(release.in);
			release.out.connect(sink.in);
			m.start();
		}

		/**
		 * Reads the extension of the pool's first unit, which the tests query for its current task
		 * type and its time totals.
		 */
		ResourceUnitExtension unit() {
			return pool.getUnits().get(0).ext(ResourceUnitExtension.class);
		}
	}

	@Test
	void cyclicDowntimeTakesTheUnitOutAndASeizeWaitsForIt() {
		// Maintenance holds the unit from 60 to 70 and from 120 to 130. The entity arriving at 65
		// gets the unit at 70 and leaves 20 s later, at 90. The samples show the unit's task type
		// at each moment.
		Cyclic d = new Cyclic(false, 60, 60);
		Line l = new Line(d, 20);
		List<String> state = new ArrayList<>();
		for (double t : new double[] { 59, 61, 69, 71, 119, 121, 129 })
			l.m.at(t, () -> state.add(String.valueOf(l.unit().currentTaskType())));
		TestModel.Entity e = new TestModel.Entity(1);
		l.m.at(65, () -> l.enter.take(e));
		l.m.run(130);
		assertEquals(List.of("start@60.0", "finish@70.0", "start@120.0", "finish@130.0"), d.log);
		assertEquals(List.of("null", "TASK_MAINTENANCE", "TASK_MAINTENANCE", "TASK_ENTITY", "null",
				"TASK_MAINTENANCE", "TASK_MAINTENANCE"), state);
		assertEquals(List.of("1@70.0"), l.seized);
		assertEquals(List.of(90.0), l.sink.times);
		assertEquals(20, l.unit().totalMaintenanceTime(), 1e-9);
	}

	@Test
	void workingTimeTriggerCountsOnlyBusyTime() {
		Cyclic d = new Cyclic(true, 15, 15);
		Line l = new Line(d, 10);
		List<TestModel.Entity> es = TestModel.entities(4);
		l.m.at(0, () -> l.enter.take(es.get(0)));
		l.m.at(30, () -> l.enter.take(es.get(1)));
		// Of the two entities arriving at 60, e3 gets the unit at once and e4 waits until e3
		// releases it at 70.
		l.m.at(60, () -> { l.enter.take(es.get(2)); l.enter.take(es.get(3)); });
		l.m.run(100);
		// busy 0-10 and 30-40: 15 s of work at 35, the task waits for the release at 40; the maintenance
		// counts as busy (30 s at 50), so the next 15 s are reached at 75 and wait for e4's release at 80
		assertEquals(List.of("start@40.0", "finish@50.0", "start@80.0", "finish@90.0"), d.log);
		assertEquals(List.of("1@0.0", "2@30.0", "3@60.0", "4@70.0"), l.seized);
		assertEquals(List.of(10.0, 40.0, 70.0, 80.0), l.sink.times);
	}

	/** A downtime on while the schedule is: on from on to off (in [0, 100)), every 100 s. */
	private static Cyclic scheduled(double on, double off) {
		// With on below off the schedule is true inside [on, off); with on above off the two
		// values swap, so the on time lies past the off time in each 100 s period.
		Schedule<Boolean> schedule = new Schedule<>(new double[] { Math.min(on, off), Math.max(on, off) }, List.of(on < off, on > off), false, 100);
		return new Cyclic(false, 0, 0) {
			@Override
			public TriggerType triggerType() { return TriggerType.TRIGGER_SCHEDULE; }

			@Override
			public Schedule<Boolean> schedule(Agent u) { return schedule; }
		};
	}

	@Test
	void scheduledDowntimeStartedLateStillEndsWhenTheScheduleTurnsOff() {
		// The downtime due at 10 waits for the entity's release at 15 and ends with the schedule
		// at 20, after 5 s rather than its 10 s.
		Cyclic d = scheduled(10, 20);
		Line l = new Line(d, 15);
		l.m.at(0, () -> l.enter.take(new TestModel.Entity(1)));
		l.m.run(50);
		assertEquals(List.of("start@15.0", "finish@20.0"), d.log);
	}

	@Test
	void scheduleAlreadyOnAtTheStartTriggersAtItsNextOnTime() {
		// The schedule runs from 90 to 10, so it is already on at 0, yet the downtime first starts
		// at 90.
		Cyclic d = scheduled(90, 10);
		Line l = new Line(d, 15);
		l.m.run(100);
		assertEquals(List.of("start@90.0"), d.log);
	}

	@Test
	void downtimesOfEqualPriorityWaitingForTheUnitStartInTheOrderTheyCame() {
		TestModel m = new TestModel();
		ResourcePool<Agent> pool = new ResourcePool<>(m.engine, m.root, null);
		pool.capacity = 1;
		// Downtimes of equal priority due at 1, 2 and 3 queue for the single unit, so a runs from
		// 1 to 11, b from 11 to 21 and c from 21 to 31, in the order they became due.
		Cyclic a = new Cyclic(false, 1, 1000), b = new Cyclic(false, 2, 1000), c = new Cyclic(false, 3, 1000);
		pool.downtimeList = new DowntimeDescriptor[] { a, b, c };
		m.start();
		m.run(40);
		assertEquals(List.of("start@11.0", "finish@21.0"), b.log);
		assertEquals(List.of("start@21.0", "finish@31.0"), c.log);
	}

	@Test
	void invalidTimesToOccurrenceAreReportedByTheHandler() {
		// A negative first time fails during start inside the Line constructor. A negative period
		// only fails at 20, when the first occurrence happens, and the message carries the pool's
		// full name in front.
		RuntimeException first = assertThrows(RuntimeException.class, () -> new Line(new Cyclic(false, -1, 60), 10));
		assertTrue(first.getMessage().contains("Invalid time for task: -1.0"), first.getMessage());
		Line l = new Line(new Cyclic(false, 20, -3), 10);
		RuntimeException next = assertThrows(RuntimeException.class, () -> l.m.run(100));
		assertTrue(next.getMessage().startsWith(l.pool.getFullName() + ": " + l.pool.getFullName() + "."), next.getMessage());
		assertTrue(next.getMessage().endsWith(": Invalid total time to occurrence: -3.0"), next.getMessage());
		assertEquals(20, l.m.engine.time(), 1e-9);
	}

	@Test
	void preemptingDowntimeSuspendsTheServiceAndIsNotCountedInUtilization() {
		// A preempting downtime at 20 suspends the entity's 30 s service, which resumes at 30 and
		// ends at 40; without preemption, the second model's downtime waits for the release at 30
		// and runs from 30 to 40.
		Cyclic d = new Cyclic(false, 20, 1000);
		d.preempt = true;
		d.usage = ResourceUsageState.USAGE_NOT_COUNTED;
		Line l = new Line(d, 30, true);
		l.m.at(0, () -> l.enter.take(new TestModel.Entity(1)));
		l.m.run(50);
		assertEquals(List.of("start@20.0", "finish@30.0"), d.log);
		assertEquals(List.of("1@0.0", "suspended@20.0", "resumed@30.0"), l.seized);
		assertEquals(List.of(40.0), l.sink.times);
		// busy 0-20 and 30-40, idle 40-50; the downtime is in neither
		assertEquals(0.75, l.pool.utilization(), 1e-9);
		assertEquals(10, l.unit().totalDowntime(), 1e-9);

		Cyclic late = new Cyclic(false, 20, 1000);
		Line w = new Line(late, 30, true);
		w.m.at(0, () -> w.enter.take(new TestModel.Entity(1)));
		w.m.run(50);
		assertEquals(List.of("start@30.0", "finish@40.0"), late.log);
		assertEquals(List.of(30.0), w.sink.times);
	}
}
