/*
 * Tests for the routing blocks: two-way SelectOutput, five-way SelectOutput5, and a SelectOutputIn
 * that sends each entity to one of several SelectOutputOut blocks. Each test builds a small
 * flowchart on a TestModel: Enter blocks feed the block under test, and its exits lead to
 * RecordingSinks. It connects the ports, starts the model, schedules entities, runs to a stop
 * time, and then checks the ids each sink received. The last two tests check the errors for an
 * exit number out of range and for a SelectOutputOut with no SelectOutputIn.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.libraries.processmodeling.TestModel.Entity;
import com.miremex.libraries.processmodeling.TestModel.RecordingSink;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SelectOutputTest {

	/**
	 * Schedules entities with ids 1..n to enter at model time 0, in id order; the id lists
	 * asserted below expect them to arrive in that order.
	 */
	private static void takeAll(TestModel m, Enter<Entity> enter, int n) {
		for (Entity e : TestModel.entities(n))
			m.at(0, () -> enter.take(e));
	}

	/**
	 * Sinks are made in order, so index i matches exit i+1 when wired by connect5.
	 */
	private static RecordingSink[] sinks(TestModel m, int n) {
		RecordingSink[] s = new RecordingSink[n];
		for (int i = 0; i < n; i++)
			s[i] = m.sink();
		return s;
	}

	@Test
	void selectOutputRoutesByConditionAndByProbability() {
		TestModel m = new TestModel();
		List<String> exits = new ArrayList<>();
		Enter<Entity> enter = m.enter();
		SelectOutput<Entity> byCondition = new SelectOutput<Entity>(m.engine, m.root, null) {
			@Override
			public boolean condition(Entity e) {
				return e.id % 2 == 0;
			}

			@Override
			public void onExitTrue(Entity e) {
				exits.add("T" + e.id);
			}

			@Override
			public void onExitFalse(Entity e) {
				exits.add("F" + e.id);
			}
		};
		// Routes by condition() rather than a random draw, which makes the split deterministic:
		// even ids go to outT.
		byCondition.conditionIsProbabilistic = false;
		// Left at its default mode; the asserts expect it to route by probability(). Weights of
		// exactly 1 or 0 make the draw certain, so ids 1 and 3 go to outT and 5, 7, 9 go to outF.
		SelectOutput<Entity> byProbability = new SelectOutput<Entity>(m.engine, m.root, null) {
			@Override
			public double probability(Entity e) {
				return e.id <= 3 ? 1 : 0;
			}
		};
		RecordingSink[] s = sinks(m, 3);
		enter.out.connect(byCondition.in);
		byCondition.outT.connect(s[0].in);
		byCondition.outF.connect(byProbability.in);
		byProbability.outT.connect(s[1].in);
		byProbability.outF.connect(s[2].in);
		m.start();
		takeAll(m, enter, 10);
		m.run(1);

		assertEquals(List.of(2, 4, 6, 8, 10), s[0].ids);
		// All arrivals are at time 0, so each entity passes through both selects without delay.
		assertEquals(List.of(0.0, 0.0, 0.0, 0.0, 0.0), s[0].times);
		// Hooks fire in arrival order, so true and false exits interleave by id.
		assertEquals(List.of("F1", "T2", "F3", "T4", "F5", "T6", "F7", "T8", "F9", "T10"), exits);
		assertEquals(10, byCondition.count());
		assertEquals(5, byCondition.countT());
		assertEquals(5, byCondition.countF());
		assertEquals(List.of(1, 3), s[1].ids);
		assertEquals(List.of(5, 7, 9), s[2].ids);
		assertEquals(2, byProbability.countT());
		assertEquals(3, byProbability.countF());
	}

	@Test
	void selectOutput5RoutesByExitNumberConditionsAndWeights() {
		TestModel m = new TestModel();
		List<String> exits = new ArrayList<>();
		Enter<Entity> enter = m.enter();
		SelectOutput5<Entity> byNumber = new SelectOutput5<Entity>(m.engine, m.root, null) {
			@Override
			public int exitNumber(Entity e) {
				// Maps id to exit: 5 and 10 give 1, 1 and 6 give 2, 4 and 9 give 5. Only the hooks
				// for exits 1 and 5 are overridden, so only those exits are logged.
				return e.id % 5 + 1;
			}

			@Override
			public void onExit1(Entity e) {
				exits.add("1:" + e.id);
			}

			@Override
			public void onExit5(Entity e) {
				exits.add("5:" + e.id);
			}
		};
		byNumber.type = SelectOutput5.TYPE_EXIT_NUMBER;
		RecordingSink[] s = sinks(m, 5);
		enter.out.connect(byNumber.in);
		connect5(byNumber, s);

		SelectOutput5<Entity> byCondition = new SelectOutput5<Entity>(m.engine, m.root, null) {
			@Override
			public boolean condition1(Entity e) {
				return e.id > 100;
			}

			@Override
			public boolean condition2(Entity e) {
				return e.id % 2 == 0;
			}

			@Override
			public boolean condition3(Entity e) {
				return e.id % 3 == 0;
			}

			@Override
			public boolean condition4(Entity e) {
				return false;
			}
		};
		// Conditions are tried in order 1 to 4, and the first true one wins; id 6 goes to out2,
		// not out3. Ids matching none (1, 5, 7) go to out5.
		byCondition.type = SelectOutput5.TYPE_CONDITIONS;
		// Weights 0.25 + 0.25 sum to 0.5: the draw is over that sum, so out1, out3, out5 stay empty.
		SelectOutput5<Entity> byWeight = new SelectOutput5<Entity>(m.engine, m.root, null) {
			@Override
			public double probability1(Entity e) {
				return 0;
			}

			@Override
			public double probability2(Entity e) {
				return 0.25;
			}

			@Override
			public double probability3(Entity e) {
				return 0;
			}

			@Override
			public double probability4(Entity e) {
				return 0.25;
			}

			@Override
			public double probability5(Entity e) {
				return 0;
			}
		};
		RecordingSink[] c = sinks(m, 5);
		RecordingSink[] w = sinks(m, 5);
		Enter<Entity> enter2 = m.enter();
		Enter<Entity> enter3 = m.enter();
		enter2.out.connect(byCondition.in);
		enter3.out.connect(byWeight.in);
		connect5(byCondition, c);
		connect5(byWeight, w);
		m.start();
		takeAll(m, enter, 10);
		takeAll(m, enter2, 10);
		// Ids 0..39 enter at time 1; run(2) lets them all pass. The type of byWeight is left at
		// its default, and the asserts expect routing by the probabilities.
		for (int i = 0; i < 40; i++) {
			Entity e = new Entity(i);
			m.at(1, () -> enter3.take(e));
		}
		m.run(2);

		assertEquals(List.of(5, 10), s[0].ids);
		assertEquals(List.of(1, 6), s[1].ids);
		assertEquals(List.of(2, 7), s[2].ids);
		assertEquals(List.of(3, 8), s[3].ids);
		assertEquals(List.of(4, 9), s[4].ids);
		assertEquals(List.of("5:4", "1:5", "5:9", "1:10"), exits);

		assertEquals(0, c[0].ids.size());
		assertEquals(List.of(2, 4, 6, 8, 10), c[1].ids);
		assertEquals(List.of(3, 9), c[2].ids);
		assertEquals(0, c[3].ids.size());
		assertEquals(List.of(1, 5, 7), c[4].ids);

		assertEquals(0, w[0].ids.size() + w[2].ids.size() + w[4].ids.size());
		assertEquals(40, w[1].ids.size() + w[3].ids.size());
	}

	@Test
	void selectOutputInSendsToItsOutsByChoiceOrWeights() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.enter();
		Enter<Entity> enter2 = m.enter();
		List<SelectOutputOut<Entity>> chosen = new ArrayList<>();
		SelectOutputIn<Entity> byChoice = new SelectOutputIn<Entity>(m.engine, m.root, null) {
			@Override
			public SelectOutputOut choice(Entity e) {
				return chosen.get(e.id % 3);
			}
		};
		byChoice.conditionIsProbabilistic = false;
		SelectOutputIn<Entity> byWeight = new SelectOutputIn<>(m.engine, m.root, null);
		byWeight.conditionIsProbabilistic = true;
		RecordingSink[] c = sinks(m, 3);
		RecordingSink[] w = sinks(m, 3);
		List<Integer> exited = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			SelectOutputOut<Entity> out = new SelectOutputOut<Entity>(m.engine, m.root, null) {
				@Override
				public void onExit(Entity e) {
					exited.add(e.id);
				}
			};
			// Binds this out to its SelectOutputIn; the last test shows that start fails without
			// this link.
			out.selectOutputIn = byChoice;
			out.out.connect(c[i].in);
			chosen.add(out);
			// Only the third out has a nonzero weight, so every entity of byWeight goes to w[2].
			final double weight = i == 2 ? 1 : 0;
			SelectOutputOut<Entity> wOut = new SelectOutputOut<Entity>(m.engine, m.root, null) {
				@Override
				public double probability(Entity e) {
					return weight;
				}
			};
			wOut.selectOutputIn = byWeight;
			wOut.out.connect(w[i].in);
		}
		enter.out.connect(byChoice.in);
		enter2.out.connect(byWeight.in);
		m.start();
		takeAll(m, enter, 6);
		takeAll(m, enter2, 6);
		m.run(1);

		assertEquals(List.of(3, 6), c[0].ids);
		assertEquals(List.of(1, 4), c[1].ids);
		assertEquals(List.of(2, 5), c[2].ids);
		assertEquals(List.of(1, 2, 3, 4, 5, 6), exited);
		assertEquals(6, byChoice.count());
		assertEquals(2, chosen.get(1).count());
		assertEquals(0, w[0].ids.size() + w[1].ids.size());
		assertEquals(List.of(1, 2, 3, 4, 5, 6), w[2].ids);
	}

	@Test
	void exitNumberOutsideOneToFiveIsParameterInvalid() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.enter();
		SelectOutput5<Entity> select = new SelectOutput5<Entity>(m.engine, m.root, null) {
			@Override
			public int exitNumber(Entity e) {
				return 6;
			}
		};
		select.type = SelectOutput5.TYPE_EXIT_NUMBER;
		enter.out.connect(select.in);
		connect5(select, sinks(m, 5));
		m.start();
		takeAll(m, enter, 1);
		// The error is raised during run, when the entity enters at time 0 and gets exit number 6,
		// not at start.
		RuntimeException ex = assertThrows(RuntimeException.class, () -> m.run(1));
		assertTrue(ex.getMessage().contains(Messages.formatMessage(Messages.parameterInvalid, "exitNumber", 6)), ex.getMessage());
	}

	@Test
	void selectOutputOutWithoutItsInFailsAtStart() {
		TestModel m = new TestModel();
		SelectOutputOut<Entity> out = new SelectOutputOut<>(m.engine, m.root, null);
		out.out.connect(m.sink().in);
		RuntimeException ex = assertThrows(RuntimeException.class, m::start);
		// Start checks that every SelectOutputOut names its SelectOutputIn before any event runs.
		assertTrue(ex.getMessage().contains(Messages.formatMessage(Messages.parameterNotSpecified, "selectOutputIn")), ex.getMessage());
	}

	/**
	 * Wires out1..out5 to k[0]..k[4].
	 */
	private static void connect5(SelectOutput5<Entity> s, RecordingSink[] k) {
		s.out1.connect(k[0].in);
		s.out2.connect(k[1].in);
		s.out3.connect(k[2].in);
		s.out4.connect(k[3].in);
		s.out5.connect(k[4].in);
	}
}
