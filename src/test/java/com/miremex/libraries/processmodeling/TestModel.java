package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Test fixture: the host's part of a model, as the example plays it. An engine, a top-level
 * agent that owns the blocks, actions at given model times, and sinks that record what reached them.
 */
class TestModel {
	final Engine engine = new Engine();
	final Agent root = new Agent(engine, null, null);

	/** An entity with a number, a key and a priority. */
	static class Entity extends Agent {
		final int id;
		int key;
		double p;

		Entity(int id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return "e" + id;
		}
	}

	/** A sink that records the ids and arrival times of the entities that reach it. */
	static class RecordingSink extends Sink<Entity> {
		final List<Integer> ids = new ArrayList<>();
		final List<Double> times = new ArrayList<>();

		RecordingSink(TestModel model) {
			super(model.engine, model.root, null);
		}

		@Override
		public void onEnter(Entity agent) {
			ids.add(agent.id);
			times.add(time());
		}
	}

	RecordingSink sink() {
		return new RecordingSink(this);
	}

	Enter<Entity> enter() {
		return new Enter<>(engine, root, null);
	}

	static List<Entity> entities(int n) {
		List<Entity> list = new ArrayList<>();
		for (int i = 1; i <= n; i++)
			list.add(new Entity(i));
		return list;
	}

	void start() {
		engine.start(root);
	}

	/** Runs action at model time t (absolute). */
	void at(double t, Runnable action) {
		new DynamicEvent(root, t, true) {
			@Override
			public void execute() {
				action.run();
			}
		};
	}

	void run(double stopTime) {
		engine.runFast(stopTime);
	}
}
