/*
 * Exercises the Conveyor block in small TestModel flowcharts, scheduling arrivals and actions with
 * m.at and advancing with m.run. Most tests use Line, a 10 m belt at 1 m/s with 3 m entities
 * feeding a Hold gate. They then compare distances from the exit, sink ids and times, and the
 * order of logged callbacks. The cases cover accumulation, removal, stop, suspend and resume,
 * speed changes, a path-defined length and parameter checks.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.markup.Path;

class ConveyorTest {

	/** enter -> conveyor -> gate (a Hold) -> sink; the conveyor logs its callbacks as "name id@time". */
	private static class Line {
		final TestModel m = new TestModel();
		final Enter<TestModel.Entity> enter = m.enter();
		final List<String> log = new ArrayList<>();
		/**
		 * Every callback logs its name, the entity id and the model time, so tests can compare the
		 * exact order of events.
		 */
		final Conveyor<TestModel.Entity> conveyor = new Conveyor<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public double entityLength(TestModel.Entity e) {
				return 3;
			}

			@Override
			public void onEnter(TestModel.Entity e) {
				log.add("enter " + e.id + "@" + time());
			}

			@Override
			public void onFullEnter(TestModel.Entity e) {
				log.add("fullEnter " + e.id + "@" + time());
			}

			@Override
			public void onAtExit(TestModel.Entity e) {
				log.add("atExit " + e.id + "@" + time());
			}

			@Override
			public void onExit(TestModel.Entity e) {
				log.add("exit " + e.id + "@" + time());
			}

			@Override
			public void onFullExit(TestModel.Entity e) {
				log.add("fullExit " + e.id + "@" + time());
			}

			@Override
			public void onRemove(TestModel.Entity e) {
				log.add("remove " + e.id + "@" + time());
			}
		};
		final Hold<TestModel.Entity> gate = new Hold<>(m.engine, m.root, null);
		final TestModel.RecordingSink sink = m.sink();
		List<TestModel.Entity> es;

		Line(boolean blocked) {
			conveyor.length = 10;
			conveyor.speed = 1;
			gate.initiallyBlocked = blocked;
			enter.out.connect(conveyor.in);
			conveyor.out.connect(gate.in);
			gate.out.connect(sink.in);
		}

		/**
		 * Starts the model before scheduling arrival i for entity i, whose id is i + 1 as the sink
		 * assertions show; tests set conveyor fields before calling this.
		 */
		void start(double... arrivals) {
			m.start();
			es = TestModel.entities(arrivals.length);
			for (int i = 0; i < arrivals.length; i++) {
				TestModel.Entity e = es.get(i);
				m.at(arrivals[i], () -> enter.take(e));
			}
		}

		List<Double> distances() {
			List<Double> d = new ArrayList<>();
			for (int i = 0; i < conveyor.size(); i++)
				d.add(conveyor.distanceFromExit(i));
			return d;
		}
	}

	/**
	 * Arrivals at 0, 1 and 2 each need 10 m / 1 m/s = 10 s, so they leave at 10, 11 and 12.
	 */
	@Test
	void entitiesReachTheSinkAfterLengthOverSpeed() {
		TestModel m = new TestModel();
		Enter<TestModel.Entity> enter = m.enter();
		Conveyor<TestModel.Entity> conveyor = new Conveyor<>(m.engine, m.root, null);
		conveyor.length = 10;
		conveyor.speed = 1;
		TestModel.RecordingSink sink = m.sink();
		enter.out.connect(conveyor.in);
		conveyor.out.connect(sink.in);
		m.start();
		List<TestModel.Entity> es = TestModel.entities(3);
		for (int i = 0; i < 3; i++) {
			TestModel.Entity e = es.get(i);
			m.at(i, () -> enter.take(e));
		}
		m.run(100);
		assertEquals(List.of(1, 2, 3), sink.ids);
		assertEquals(List.of(10.0, 11.0, 12.0), sink.times);
		assertEquals(0, conveyor.size());
	}

	@Test
	void accumulatingBeltQueuesBehindABlockedExitUpToItsCapacity() {
		Line l = new Line(true);
		l.conveyor.changeLengthOfEntity = true;
		// Five entities arrive at once and each takes 3 s to get fully on, so entity 2 enters at
		// 3, entity 3 at 6 and entity 4 at 9, while entity 5 waits at the occupied entrance.
		l.start(0, 0, 0, 0, 0);
		l.m.run(20);
		// 3 m entities on a 10 m belt: three fully on, the fourth sticks 2 m out and holds the entrance
		assertEquals(List.of(0.0, 3.0, 6.0, 9.0), l.distances());
		assertEquals(0.0, l.conveyor.spaceAhead(0));
		assertEquals(0.0, l.conveyor.spaceAhead(3));
		assertFalse(l.conveyor.canEnter());
		assertEquals(List.of("enter 1@0.0", "fullEnter 1@3.0", "enter 2@3.0", "fullEnter 2@6.0", "enter 3@6.0",
				"fullEnter 3@9.0", "enter 4@9.0", "atExit 1@10.0"), l.log);
		l.log.clear();
		// After the gate opens at 30, each exit lets the belt advance 3 m, so departures follow
		// every 3 s; entity 4's last 2 m come on at 32, which frees the entrance for entity 5.
		l.m.at(30, l.gate::unblock);
		l.m.run(100);
		assertEquals(List.of(1, 2, 3, 4, 5), l.sink.ids);
		assertEquals(List.of(30.0, 33.0, 36.0, 39.0, 42.0), l.sink.times);
		assertEquals(List.of("exit 1@30.0", "fullExit 1@30.0", "fullEnter 4@32.0", "enter 5@32.0"),
				l.log.subList(0, 4));
	}

	/**
	 * Removing entity 4 at 15 frees the entrance for entity 5. Removing entity 2 at 20 lets
	 * entities 3 and 5 close up from 6 and 9 to 3 and 6, and entity 5, with 2 m still outside, is
	 * fully on at 22.
	 */
	@Test
	void removeFreesTheEntranceAndLetsTheNodesBehindCloseUp() {
		Line l = new Line(true);
		l.conveyor.changeLengthOfEntity = true;
		l.start(0, 0, 0, 0, 0);
		l.m.at(15, () -> l.conveyor.remove(l.es.get(3)));
		l.m.at(20, () -> l.conveyor.remove(l.es.get(1)));
		l.m.run(25);
		assertEquals(3, l.conveyor.size());
		assertEquals(List.of(1, 3, 5), List.of(l.conveyor.get(0).id, l.conveyor.get(1).id, l.conveyor.get(2).id));
		assertEquals(List.of(0.0, 3.0, 6.0), l.distances());
		assertTrue(l.log.containsAll(List.of("remove 4@15.0", "enter 5@15.0", "remove 2@20.0", "fullEnter 5@22.0")));
		l.m.at(30, l.gate::unblock);
		l.m.run(100);
		assertEquals(List.of(1, 3, 5), l.sink.ids);
		assertEquals(List.of(30.0, 33.0, 36.0), l.sink.times);
	}

	/**
	 * Without accumulation the whole belt halts once entity 1 is at the exit at 10, which freezes
	 * entity 2 at 5 m; after the gate opens at 30, entity 2 still needs 5 s and leaves at 35.
	 */
	@Test
	void nonAccumulatingBeltStopsWholeWhileItsExitIsBlocked() {
		Line l = new Line(true);
		l.conveyor.accumulating = false;
		l.start(0, 5);
		l.m.run(20);
		assertEquals(List.of(0.0, 5.0), l.distances());
		assertEquals(4.0, l.conveyor.spaceAhead(1));
		assertFalse(l.conveyor.isMoving());
		l.m.at(30, l.gate::unblock);
		l.m.run(100);
		assertEquals(List.of(30.0, 35.0), l.sink.times);
	}

	/**
	 * The belt stands still from 3 to 5 for the stop and from 7 to 9 for the suspended entity. At
	 * 4, entity 1 has moved 3 m and entity 2 has moved 2 m, and both exits come 4 s later than 10
	 * and 11. A resume without a stop throws.
	 */
	@Test
	void stopAndSuspendHaltTheBeltUntilResumed() {
		Line l = new Line(false);
		l.start(0, 1);
		l.m.at(3, l.conveyor::stop);
		l.m.at(5, l.conveyor::resume);
		l.m.at(7, () -> l.conveyor.suspend(l.es.get(1)));
		l.m.at(9, () -> l.conveyor.resume(l.es.get(1)));
		l.m.run(4);
		assertFalse(l.conveyor.isMoving());
		assertEquals(List.of(7.0, 8.0), l.distances());
		l.m.run(8);
		assertFalse(l.conveyor.isMoving());
		l.m.run(100);
		assertEquals(List.of(1, 2), l.sink.ids);
		assertEquals(List.of(14.0, 15.0), l.sink.times);
		RuntimeException ex = assertThrows(RuntimeException.class, l.conveyor::resume);
		assertTrue(ex.getMessage().contains("it hasn't been stopped before"), ex.getMessage());
	}

	/**
	 * Removing the suspended entity at 4 restarts the belt after a 2 s halt, so entity 1 leaves at
	 * 12 instead of 10.
	 */
	@Test
	void removingTheSuspendedAgentStartsTheBeltAgain() {
		Line l = new Line(false);
		l.start(0, 1);
		l.m.at(2, () -> l.conveyor.suspend(l.es.get(1)));
		l.m.at(4, () -> l.conveyor.remove(l.es.get(1)));
		l.m.run(100);
		assertEquals(List.of(1), l.sink.ids);
		assertEquals(List.of(12.0), l.sink.times);
	}

	/**
	 * The entity covers 2 m before the stop at 2; the 8 m left at 2 m/s take 4 s from the resume
	 * at 6, which gives 10.
	 */
	@Test
	void newSpeedOfAStoppedAccumulatingBeltWaitsForResume() {
		Line l = new Line(false);
		l.start(0);
		l.m.at(2, l.conveyor::stop);
		l.m.at(3, () -> l.conveyor.set_speed(2));
		l.m.at(6, l.conveyor::resume);
		l.m.run(100);
		assertEquals(List.of(10.0), l.sink.times);
	}

	/**
	 * After the switch at 20, entity 2 moves on from 5 m and comes to rest at 1 m behind entity 1
	 * at the blocked exit.
	 */
	@Test
	void switchingOnAccumulationMovesTheBeltBehindABlockedExit() {
		Line l = new Line(true);
		l.conveyor.accumulating = false;
		l.start(0, 5);
		l.m.at(20, () -> l.conveyor.set_accumulating(true));
		l.m.run(30);
		assertEquals(List.of(0.0, 1.0), l.distances());
	}

	/**
	 * The path runs 10 m along x and then 5 m along y, so the belt is 15 m long. With speed 0 the
	 * entity waits at the entrance until set_speed(1) at 5, and it reaches the exit 15 s later at
	 * 20, on the path's last point (10, 5).
	 */
	@Test
	void lengthOfThePathAndAStoppedBeltThatIsStartedBySettingSpeed() {
		TestModel m = new TestModel();
		Enter<TestModel.Entity> enter = m.enter();
		Path path = new Path(m.root, "path", 0, 0, 0, new double[] { 0, 10, 10 }, new double[] { 0, 0, 5 }, null);
		double[] exitXY = new double[2];
		Conveyor<TestModel.Entity> conveyor = new Conveyor<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public void onAtExit(TestModel.Entity e) {
				exitXY[0] = e.getX();
				exitXY[1] = e.getY();
			}
		};
		conveyor.lengthDefinedByPath = true;
		conveyor.entityLocation = path;
		conveyor.speed = 0;
		TestModel.RecordingSink sink = m.sink();
		enter.out.connect(conveyor.in);
		conveyor.out.connect(sink.in);
		m.start();
		TestModel.Entity e = TestModel.entities(1).get(0);
		m.at(0, () -> enter.take(e));
		m.run(5);
		assertEquals(1, conveyor.size());
		assertEquals(15.0, conveyor.distanceFromExit(0));
		m.at(5, () -> conveyor.set_speed(1));
		m.run(100);
		assertEquals(List.of(20.0), sink.times);
		assertArrayEquals(new double[] { 10, 5 }, exitXY);
	}

	@Test
	void invalidParametersAreReported() {
		String invalid = Messages.getMessage(Messages.parameterInvalid);
		assertStartFails(c -> c.speed = -1, String.format(invalid, "speed", -1.0));
		assertStartFails(c -> c.length = -1, String.format(invalid, "conveyorLength", -1.0));
		assertStartFails(c -> c.lengthDefinedByPath = true,
				String.format(Messages.getMessage(Messages.parameterNotSpecified), "entityLocation"));
		Line l = new Line(false);
		l.start();
		RuntimeException ex = assertThrows(RuntimeException.class, () -> l.conveyor.set_speed(-2));
		assertTrue(ex.getMessage().contains(String.format(invalid, "speed", -2.0)), ex.getMessage());
	}

	/**
	 * Builds a fresh model with an unconnected conveyor, applies setup, and expects m.start to
	 * throw a message containing text.
	 */
	private static void assertStartFails(java.util.function.Consumer<Conveyor<TestModel.Entity>> setup, String text) {
		TestModel m = new TestModel();
		Conveyor<TestModel.Entity> conveyor = new Conveyor<>(m.engine, m.root, null);
		setup.accept(conveyor);
		RuntimeException ex = assertThrows(RuntimeException.class, m::start);
		assertTrue(ex.getMessage().contains(text), ex.getMessage());
	}
}
