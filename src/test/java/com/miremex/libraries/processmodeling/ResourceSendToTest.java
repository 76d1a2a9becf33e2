/*
 * Checks ResourceSendTo, which moves units an entity has seized to a destination node, alongside
 * Seize sending moving units to the entity and Release sending them home. The Line fixture wires
 * enter, seize, an optional sendTo, release and a sink. It starts the model and logs the unit's
 * position and task type at fixed times, so each test compares one trace. Further tests cover a
 * null pool slot, an entity suspended in sendTo and later resumed, and the three errors sendTo
 * reports.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.PointNode;

class ResourceSendToTest {

	/**
	 * enter -> seize (1 unit, sent to the entity if send) -> [sendTo: the units of sendPools to a node at (30, 0)]
	 * -> release (goesHome) -> sink. The unit's home is at (0, 0) if home; the entity waits at (30, 40), in a network.
	 */
	private static class Line {
		final TestModel m = new TestModel();
		final Network net = new Network(m.root, "net");
		final PointNode dest = new PointNode(m.root, "dest", 30, 0, 0);
		final ResourcePool<Agent> pool = new ResourcePool<>(m.engine, m.root, null);
		final ResourcePool<Agent> other = new ResourcePool<>(m.engine, m.root, null);
		final Enter<TestModel.Entity> enter = m.enter();
		final List<String> log = new ArrayList<>();
		final TestModel.RecordingSink sink = m.sink();
		/**
		 * Read each time sendTo asks for its pools, so a test may swap it after the constructor
		 * and before run.
		 */
		ResourcePool[] sendPools;

		Line(ResourceType type, boolean send, boolean withSendTo, boolean goesHome, boolean home) {
			pool.type = type;
			// other is a moving pool the entity never seizes; it drives the error raised when
			// sendTo names a pool with no seized unit.
			other.type = ResourceType.RESOURCE_MOVING;
			sendPools = new ResourcePool[] { pool };
			Seize<TestModel.Entity> seize = new Seize<TestModel.Entity>(m.engine, m.root, null) {
				@Override
				public ResourcePool resourcePool(TestModel.Entity e) { return pool; }

				@Override
				public int resourceQuantity(TestModel.Entity e) { return 1; }

				@Override
				public boolean sendResources(TestModel.Entity e, Agent unit) { return send; }

				@Override
				public void onExit(TestModel.Entity e) { log.add("seized@" + time() + " " + at(unit())); }
			};
			// With seizeFromOnePool set, the seize uses resourcePool and resourceQuantity: one
			// unit of pool.
			seize.seizeFromOnePool = true;
			Release<TestModel.Entity> release = new Release<TestModel.Entity>(m.engine, m.root, null) {
				@Override
				public boolean movingGoHome(TestModel.Entity e, Agent unit) { return goesHome; }
			};
			enter.out.connect(seize.in);
			if (withSendTo) {
				ResourceSendTo<TestModel.Entity> sendTo = new ResourceSendTo<TestModel.Entity>(m.engine, m.root, null) {
					@Override
					public ResourcePool[] resources(TestModel.Entity e) { return sendPools; }

					@Override
					public INode destinationNode(TestModel.Entity e, Agent unit) { return dest; }

					@Override
					public void onExit(TestModel.Entity e) { log.add("sent@" + time() + " " + at(unit())); }
				};
				seize.out.connect(sendTo.in);
				sendTo.out.connect(release.in);
			} else {
				seize.out.connect(release.in);
			}
			release.out.connect(sink.in);
			// Home is set after start, on the pool's first unit; without it the unit stays where
			// it met the entity, as the homeless case shows.
			m.start();
			if (home)
				ext().setHomeLocation(new PointNode(m.root, "home", 0, 0, 0));
		}

		Agent unit() {
			return pool.getUnits().get(0);
		}

		ResourceUnitExtension ext() {
			return unit().ext(ResourceUnitExtension.class);
		}

		static String at(Agent a) {
			return "(" + a.getX() + ", " + a.getY() + ")";
		}

		void run(boolean inNetwork, double stop) {
			TestModel.Entity e = new TestModel.Entity(1);
			if (inNetwork)
				e.setNetwork(net);
			// The entity is placed at (30, 40) before it enters, so a unit sent from home at (0,
			// 0) has 50 m to cover.
			m.at(0, () -> {
				e.jumpTo(30, 40, 0);
				enter.take(e);
			});
			// Each snapshot lambda captures its own t, since the enhanced for declares a fresh
			// variable on each pass.
			for (double t : new double[] { 4, 8, 11, 13 })
				m.at(t, () -> log.add(t + ": " + at(unit()) + " " + ext().currentTaskType()));
			m.run(stop);
		}
	}

	@Test
	void sendToMovesTheSeizedUnitAndLetsTheEntityGoOnArrivalThenTheUnitGoesHome() {
		Line l = new Line(ResourceType.RESOURCE_MOVING, true, true, true, true);
		l.run(true, 20);
		// home (0, 0) -> entity (30, 40): 50 m at 10 m/s; -> node (30, 0): 40 m; -> home: 30 m
		assertEquals(List.of("4.0: (24.0, 32.0) TASK_ENTITY", "seized@5.0 (30.0, 40.0)", "8.0: (30.0, 10.0) TASK_ENTITY",
				"sent@9.0 (30.0, 0.0)", "11.0: (10.0, 0.0) TASK_WRAP_UP", "13.0: (0.0, 0.0) null"), l.log);
		// The sink time 9 is 5 s to reach the entity plus 4 s for 40 m to the node; at 11 the unit
		// has gone 20 of its 30 m home, and by 12 it is there with no task.
		assertEquals(List.of(9.0), l.sink.times);
		// The home leg ended at 12, well before the run stops at 20.
		assertFalse(l.unit().isMoving());
	}

	@Test
	void onlyAMovingUnitIsSentAndOnlyToAHomeItHas() {
		// A static unit is seized where it stands at time 0 and never moves, and its task type
		// reads null at every snapshot.
		Line fixed = new Line(ResourceType.RESOURCE_STATIC, true, false, true, true);
		fixed.run(true, 20);
		assertEquals(List.of("seized@0.0 (0.0, 0.0)", "4.0: (0.0, 0.0) null", "8.0: (0.0, 0.0) null",
				"11.0: (0.0, 0.0) null", "13.0: (0.0, 0.0) null"), fixed.log);

		// With movingGoHome false the unit stays where it met the entity.
		Line stay = new Line(ResourceType.RESOURCE_MOVING, true, false, false, true);
		stay.run(true, 20);
		assertEquals(List.of("4.0: (24.0, 32.0) TASK_ENTITY", "seized@5.0 (30.0, 40.0)", "8.0: (30.0, 40.0) null",
				"11.0: (30.0, 40.0) null", "13.0: (30.0, 40.0) null"), stay.log);

		// With no home location the unit also stays at (30, 40), and the entity leaves at 5, right
		// after the seize.
		Line homeless = new Line(ResourceType.RESOURCE_MOVING, true, false, true, false);
		homeless.run(true, 20);
		assertEquals("13.0: (30.0, 40.0) null", homeless.log.get(4));
		assertEquals(List.of(5.0), homeless.sink.times);
	}

	@Test
	void aNullSlotCountsAsAlreadySatisfied() {
		Line l = new Line(ResourceType.RESOURCE_MOVING, false, true, true, true);
		// The null slot is skipped, so only pool's unit is sent.
		l.sendPools = new ResourcePool[] { l.pool, null };
		l.run(true, 20);
		// the unit stays home at (0, 0) when seized and is sent 30 m to the node
		assertEquals(List.of(3.0), l.sink.times);
		Line none = new Line(ResourceType.RESOURCE_MOVING, false, true, true, true);
		// With only a null slot nothing is sent, and the entity goes straight through at time 0.
		none.sendPools = new ResourcePool[] { null };
		none.run(true, 20);
		assertEquals(List.of(0.0), none.sink.times);
	}

	@Test
	void resumedEntityHoldingAUnitOfAPoolNotSentGoesOn() {
		TestModel m = new TestModel();
		Network net = new Network(m.root, "net");
		PointNode dest = new PointNode(m.root, "dest", 30, 0, 0);
		ResourcePool<Agent> a = new ResourcePool<>(m.engine, m.root, null), b = new ResourcePool<>(m.engine, m.root, null);
		// Only a is made moving, so it is the pool sendTo sends for e1.
		a.type = ResourceType.RESOURCE_MOVING;
		Enter<TestModel.Entity> enter = m.enter();
		TestModel.RecordingSink sink = m.sink();
		// e1 seizes a and b, e2 (higher priority) preempts b: e1 is suspended in sendTo and resumed when b is back
		Seize<TestModel.Entity> seize = new Seize<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public ResourcePool[][] resourceSets(TestModel.Entity e) { return new ResourcePool[][] { e.id == 1 ? new ResourcePool[] { a, b } : new ResourcePool[] { b } }; }

			@Override
			public double priority(TestModel.Entity e) { return e.id; }

			@Override
			public TaskPreemptionPolicy taskPreemptionPolicy(TestModel.Entity e) { return TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE; }
		};
		ResourceSendTo<TestModel.Entity> sendTo = new ResourceSendTo<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public ResourcePool[] resources(TestModel.Entity e) { return e.id == 1 ? new ResourcePool[] { a } : null; }

			@Override
			public INode destinationNode(TestModel.Entity e, Agent unit) { return dest; }
		};
		enter.out.connect(seize.in);
		seize.out.connect(sendTo.in);
		sendTo.out.connect(new Release<TestModel.Entity>(m.engine, m.root, null) {
			{
				out.connect(sink.in);
			}
		}.in);
		m.start();
		List<TestModel.Entity> es = TestModel.entities(2);
		for (TestModel.Entity e : es)
			e.setNetwork(net);
		m.at(0, () -> enter.take(es.get(0)));
		m.at(1, () -> enter.take(es.get(1)));
		m.run(20);
		// e2 arrives at 1, takes b from e1 and reaches the sink at once; e1, resumed once b is
		// back, leaves at 3.
		assertEquals(List.of(2, 1), sink.ids);
		assertEquals(List.of(1.0, 3.0), sink.times);
	}

	@Test
	void sendToReportsAnEntityOutOfNetworkAStaticPoolAndAUnitNotSeized() {
		assertSendFails(ResourceType.RESOURCE_MOVING, false, null, Messages.agentNotRegisteredSend);
		assertSendFails(ResourceType.RESOURCE_STATIC, true, null, Messages.staticCannotSend);
		assertSendFails(ResourceType.RESOURCE_MOVING, true, true, Messages.sendNoResource);
	}

	/**
	 * Builds a line without Seize sending the unit; otherPool only matters as null or not, and any
	 * non-null value makes sendTo name other.
	 */
	private static void assertSendFails(ResourceType type, boolean inNetwork, Boolean otherPool, String key) {
		Line l = new Line(type, false, true, true, true);
		if (otherPool != null)
			l.sendPools = new ResourcePool[] { l.other };
		RuntimeException ex = assertThrows(RuntimeException.class, () -> l.run(inNetwork, 20));
		// The error text must end with the message stored under key.
		assertTrue(ex.getMessage().endsWith(Messages.getMessage(key)), ex.getMessage());
	}
}
