/*
 * Tests the MoveTo block moving entities from the origin, checking arrival times, final positions
 * and the enter, exit and remove callbacks. Line builds a model in which every entity heads for a
 * point node at (30, 40). It moves either at speed 10 or within the trip time of 8, so the 50 m
 * distance takes 5 s by speed. The remaining tests build their own models to cover coordinate and
 * agent destinations. They also cover the errors raised for a bad trip time or a missing node.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.PointNode;

class MoveToTest {

	/**
	 * Trip time in seconds used by the trip-time mode.
	 */
	private static final double TRIP = 8;

	/** enter -> move -> sink; move goes to a node at (30, 40), at 10 m/s or (tripTime) within 8 s. */
	private static class Line {
		final TestModel m = new TestModel();
		final Enter<TestModel.Entity> enter = m.enter();
		final PointNode node = new PointNode(m.root, "node", 30, 40, 0);
		final List<String> log = new ArrayList<>();
		final MoveTo<TestModel.Entity> move;
		final TestModel.RecordingSink sink = m.sink();
		List<TestModel.Entity> es;

		/**
		 * Both speed and trip time are overridden, and movementType picks which one applies,
		 * depending on byTripTime.
		 */
		Line(boolean byTripTime) {
			move = new MoveTo<TestModel.Entity>(m.engine, m.root, null) {
				@Override
				public INode destinationNode(TestModel.Entity e) {
					return node;
				}

				@Override
				public MovementType movementType(TestModel.Entity e) {
					return byTripTime ? MOVE_TRIP_TIME : MOVE_SPEED;
				}

				@Override
				public double tripTime(TestModel.Entity e) {
					return TRIP;
				}

				@Override
				public boolean setSpeed(TestModel.Entity e) {
					return true;
				}

				@Override
				public double speed(TestModel.Entity e) {
					return 10;
				}

				@Override
				public void onEnter(TestModel.Entity e) {
					log.add("enter " + e.id + "@" + time());
				}

				@Override
				public void onExit(TestModel.Entity e) {
					log.add("exit " + e.id + "@" + time());
				}

				@Override
				public void onRemove(TestModel.Entity e) {
					log.add("remove " + e.id + "@" + time());
				}
			};
			enter.out.connect(move.in);
			move.out.connect(sink.in);
		}

		/**
		 * Starts the model and sends all n entities in at time 0, in id order.
		 */
		void start(int n) {
			m.start();
			es = TestModel.entities(n);
			m.at(0, () -> es.forEach(enter::take));
		}
	}

	@Test
	void entityArrivesAtTheNodeAfterDistanceOverSpeed() {
		Line l = new Line(false);
		l.start(1);
		l.m.run(100);
		TestModel.Entity e = l.es.get(0);
		assertEquals(List.of(5.0), l.sink.times);
		assertEquals(List.of("enter 1@0.0", "exit 1@5.0"), l.log);
		assertEquals(30.0, e.getX(), 1e-9);
		assertEquals(40.0, e.getY(), 1e-9);
		assertSame(l.node, e.getNetworkNode());
	}

	@Test
	void tripTimeMoveKeepsItsRemainingTimeOverASuspension() {
		Line l = new Line(true);
		l.start(2);
		l.m.at(2, () -> l.move.suspend(l.es.get(0)));
		l.m.at(5, () -> l.move.resume(l.es.get(0)));
		l.m.run(3);
		assertEquals(2, l.move.size());
		assertEquals(7.5, l.es.get(0).getX(), 1e-9);
		assertEquals(10.0, l.es.get(0).getY(), 1e-9);
		assertFalse(l.es.get(0).isMoving());
		l.m.run(100);
		assertEquals(List.of(2, 1), l.sink.ids);
		assertEquals(List.of(8.0, 11.0), l.sink.times);
	}

	@Test
	void speedMoveResumesTowardItsTargetAndARemovedEntityStopsWhereItIs() {
		Line l = new Line(false);
		l.start(3);
		l.m.at(1, () -> l.move.remove(l.es.get(1)));
		l.m.at(2, () -> l.move.suspend(l.es.get(0)));
		l.m.at(4, () -> l.move.resume(l.es.get(0)));
		l.m.run(3);
		assertEquals(2, l.move.size());
		TestModel.Entity removed = l.es.get(1);
		assertFalse(removed.isMoving());
		assertEquals(6.0, removed.getX(), 1e-9);
		assertEquals(8.0, removed.getY(), 1e-9);
		l.m.run(100);
		assertEquals(List.of("enter 1@0.0", "enter 2@0.0", "enter 3@0.0", "remove 2@1.0", "exit 3@5.0", "exit 1@7.0"), l.log);
		assertEquals(List.of(3, 1), l.sink.ids);
		assertEquals(List.of(5.0, 7.0), l.sink.times);
		assertEquals(0, l.move.size());
	}

	@Test
	void destinationsGivenAsCoordinatesOrAnAgent() {
		TestModel m = new TestModel();
		Enter<TestModel.Entity> enter = m.enter();
		Agent target = new Agent(m.engine, m.root, null);
		target.jumpTo(0, 20, 0);
		MoveTo<TestModel.Entity> toXYZ = new MoveTo<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public double destinationX(TestModel.Entity e) {
				return 3;
			}

			@Override
			public double destinationY(TestModel.Entity e) {
				return 4;
			}
		};
		toXYZ.destinationType = MoveTo.DEST_XYZ;
		MoveTo<TestModel.Entity> toAgent = new MoveTo<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public Agent destinationAgent(TestModel.Entity e) {
				return target;
			}
		};
		toAgent.destinationType = MoveTo.DEST_AGENT;
		TestModel.RecordingSink sink = m.sink();
		enter.out.connect(toXYZ.in);
		toXYZ.out.connect(toAgent.in);
		toAgent.out.connect(sink.in);
		m.start();
		TestModel.Entity e = TestModel.entities(1).get(0);
		m.at(0, () -> enter.take(e));
		m.run(100);
		// at the entity's default 10 m/s: 5 m to (3, 4), then on to the agent at (0, 20)
		double second = Math.hypot(3, 16) / 10;
		assertEquals(1, sink.times.size());
		assertEquals(0.5 + second, sink.times.get(0), 1e-9);
		assertEquals(0.0, e.getX(), 1e-9);
		assertEquals(20.0, e.getY(), 1e-9);
	}

	@Test
	void invalidTripTimeAndMissingNodeAreReported() {
		assertRunFails(true, -1, "Trip time should be a non-negative, finite number: -1.0");
		assertRunFails(true, Double.POSITIVE_INFINITY, "Trip time should be a non-negative, finite number: Infinity");
		assertRunFails(false, 1, String.format(Messages.getMessage(Messages.parameterNotSpecified), "destinationNode"));
	}

	/**
	 * The errors surface during run rather than at start, because MoveTo evaluates its parameters
	 * only when the entity arrives at time 0.
	 */
	private static void assertRunFails(boolean withNode, double trip, String text) {
		TestModel m = new TestModel();
		Enter<TestModel.Entity> enter = m.enter();
		PointNode node = new PointNode(m.root, "node", 30, 40, 0);
		MoveTo<TestModel.Entity> move = new MoveTo<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public INode destinationNode(TestModel.Entity e) {
				return withNode ? node : null;
			}

			@Override
			public MovementType movementType(TestModel.Entity e) {
				return MOVE_TRIP_TIME;
			}

			@Override
			public double tripTime(TestModel.Entity e) {
				return trip;
			}
		};
		enter.out.connect(move.in);
		m.start();
		TestModel.Entity e = TestModel.entities(1).get(0);
		m.at(0, () -> enter.take(e));
		RuntimeException ex = assertThrows(RuntimeException.class, () -> m.run(100));
		assertTrue(ex.getMessage().contains(text), ex.getMessage());
	}
}
