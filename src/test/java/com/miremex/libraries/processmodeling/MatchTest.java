/*
 * Checks the Match block, which pairs entities from its two inputs when their key fields are equal
 * and sends both partners out through out1 and out2 when the later one arrives. The match() helper
 * wires two Enter blocks and two RecordingSinks around a Match whose priority on input 1 comes
 * from p. Its timeouts are 5 on input 1 and 2 on input 2, and only
 * eachInputTimesOutAfterItsOwnTimeout turns them on. Its callbacks log matches and timeouts with
 * the model time. Each test schedules arrivals, runs the model, and compares the log, the sinks
 * and the entities still queued.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.libraries.processmodeling.TestModel.Entity;
import com.miremex.libraries.processmodeling.TestModel.RecordingSink;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MatchTest {

	private final TestModel m = new TestModel();
	private final Enter<Entity> enter1 = m.enter();
	private final Enter<Entity> enter2 = m.enter();
	private final RecordingSink sink1 = m.sink();
	private final RecordingSink sink2 = m.sink();
	private final List<String> log = new ArrayList<>();

	private Match<Entity, Entity> match() {
		Match<Entity, Entity> match = new Match<Entity, Entity>(m.engine, m.root, null) {
			@Override
			public boolean matchCondition(Entity a, Entity b) {
				return a.key == b.key;
			}

			@Override
			public double priority1(Entity a) {
				return a.p;
			}

			@Override
			public void onMatch(Entity a, Entity b) {
				log.add(a.id + "-" + b.id + "@" + time());
			}

			@Override
			public double timeout1(Entity a) {
				return 5;
			}

			@Override
			public double timeout2(Entity b) {
				return 2;
			}

			@Override
			public void onExitTimeout1(Entity a) {
				log.add("timeout1 " + a.id + "@" + time());
			}

			@Override
			public void onExitTimeout2(Entity b) {
				log.add("timeout2 " + b.id + "@" + time());
			}
		};
		enter1.out.connect(match.in1);
		enter2.out.connect(match.in2);
		match.out1.connect(sink1.in);
		match.out2.connect(sink2.in);
		return match;
	}

	/**
	 * Builds an entity with the given id, matching key and priority.
	 */
	private static Entity entity(int id, int key, double p) {
		Entity e = new Entity(id);
		e.key = key;
		e.p = p;
		return e;
	}

	/**
	 * Schedules e to enter through the given input at time t.
	 */
	private void at(double t, Enter<Entity> enter, Entity e) {
		m.at(t, () -> enter.take(e));
	}

	@Test
	void pairsLeaveWhenTheSecondOfEachPairArrives() {
		Match<Entity, Entity> match = match();
		m.start();
		Entity a2 = entity(2, 2, 0);
		at(0, enter1, entity(1, 1, 0));
		at(0, enter1, a2);
		at(0, enter1, entity(3, 3, 0));
		at(1, enter2, entity(13, 3, 0));
		at(2, enter2, entity(11, 1, 0));
		m.run(10);

		assertEquals(List.of("3-13@1.0", "1-11@2.0"), log);
		assertEquals(List.of(3, 1), sink1.ids);
		assertEquals(List.of(1.0, 2.0), sink1.times);
		assertEquals(List.of(13, 11), sink2.ids);
		assertEquals(List.of(1.0, 2.0), sink2.times);
		assertEquals(1, match.size1());
		assertSame(a2, match.get1(0));
		assertEquals(0, match.size2());

		// A removed entity is no longer there to be matched: the new key-2 arrival waits.
		assertSame(a2, match.remove1(a2));
		Entity b = entity(12, 2, 0);
		at(11, enter2, b);
		m.run(20);
		assertEquals(0, match.size1());
		assertSame(b, match.get2(0));
		// sink2 still holds only 13 and 11, because b found no partner.
		assertEquals(2, sink2.ids.size());
	}

	@Test
	void eachInputTimesOutAfterItsOwnTimeout() {
		Match<Entity, Entity> match = match();
		match.enableTimeout1 = true;
		match.enableTimeout2 = true;
		RecordingSink timedOut1 = m.sink();
		RecordingSink timedOut2 = m.sink();
		match.outTimeout1.connect(timedOut1.in);
		match.outTimeout2.connect(timedOut2.in);
		m.start();
		at(0, enter1, entity(1, 1, 0));
		at(0, enter1, entity(2, 2, 0));
		at(1, enter2, entity(19, 9, 0));
		at(4, enter2, entity(12, 2, 0));
		m.run(10);

		assertEquals(List.of("timeout2 19@3.0", "2-12@4.0", "timeout1 1@5.0"), log);
		assertEquals(List.of(19), timedOut2.ids);
		assertEquals(List.of(3.0), timedOut2.times);
		assertEquals(List.of(1), timedOut1.ids);
		assertEquals(List.of(5.0), timedOut1.times);
		assertEquals(List.of(2), sink1.ids);
		assertEquals(0, match.size1() + match.size2());
	}

	@Test
	void queueOrderAndCapacityDecideWhichEntityIsMatched() {
		Match<Entity, Entity> match = match();
		match.queuing1 = Match.QUEUING_PRIORITY;
		// Three key-1 arrivals at 1 fill capacity1 before 4, even though 4's key 2 would match the
		// waiting 12.
		match.capacity1 = 3;
		m.start();
		at(0, enter2, entity(12, 2, 0));
		at(1, enter1, entity(1, 1, 0));
		at(1, enter1, entity(2, 1, 5));
		at(1, enter1, entity(3, 1, 1));
		at(1, enter1, entity(4, 2, 9));
		at(3, enter2, entity(11, 1, 0));
		m.run(10);

		// 4 waits before the full queue1 until 11 takes the highest-priority key 1; it then enters
		// ahead of 3 and 1 and pairs with 12.
		assertEquals(List.of("2-11@3.0", "4-12@3.0"), log);
		// The entities left in queue 1 are ordered by priority: 3 (p 1) before 1 (p 0).
		assertEquals(List.of(3, 1), List.of(match.get1(0).id, match.get1(1).id));
		assertEquals(0, match.size2());
	}
}
