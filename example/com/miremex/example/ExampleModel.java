package com.miremex.example;

import com.miremex.engine.Agent;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Queue;
import com.miremex.libraries.processmodeling.Sink;

/**
 * The host's part: builds an engine and a model of real blocks, Enter -> Queue -> Delay -> Sink,
 * lets five entities in at t = 0, 1, 2, 3, 4 (seconds), runs to t = 100 and prints what came out.
 * The Delay holds at most two entities at once for 5 s each; the others wait in the Queue.
 */
public class ExampleModel {

	public static void main(String[] args) {
		Engine engine = new Engine();
		Agent model = new Agent(engine, null, null);
		model.setName("model");

		Enter<Agent> enter = new Enter<>(engine, model, null);
		enter.setName("enter");
		Queue<Agent> queue = new Queue<Agent>(engine, model, null) {
			@Override
			public void onEnter(Agent agent) {
				System.out.printf("t=%5.1f  entity %d waits in queue (%d waiting)%n", time(), id(agent), size());
			}
		};
		queue.setName("queue");
		Delay<Agent> delay = new Delay<Agent>(engine, model, null) {
			@Override
			public double delayTime(Agent agent) {
				return 5;
			}

			@Override
			public void onEnter(Agent agent, double duration) {
				System.out.printf("t=%5.1f  entity %d delayed for %.1f s%n", time(), id(agent), duration);
			}
		};
		delay.setName("delay");
		delay.capacity = 2;
		Sink<Agent> sink = new Sink<Agent>(engine, model, null) {
			@Override
			public void onEnter(Agent agent) {
				System.out.printf("t=%5.1f  entity %d reached the sink%n", time(), id(agent));
			}
		};
		sink.setName("sink");

		enter.out.connect(queue.in);
		queue.out.connect(delay.in);
		delay.out.connect(sink.in);

		engine.start(model);
		for (int i = 0; i < 5; i++) {
			Entity entity = new Entity(i + 1);
			new DynamicEvent(model, i, true) {
				@Override
				public void execute() {
					System.out.printf("t=%5.1f  entity %d enters%n", engine.time(), entity.id);
					enter.take(entity);
				}
			};
		}
		engine.runFast(100);

		System.out.printf("entered %d, passed the queue %d, delayed %d, reached the sink %d; in the model at t=%.1f: %d%n",
				enter.out.count(), queue.out.count(), delay.out.count(), sink.in.count(), engine.time(),
				queue.size() + delay.size());
	}

	/** An entity of the example: an agent with a number. */
	static class Entity extends Agent {
		final int id;

		Entity(int id) {
			this.id = id;
		}
	}

	private static int id(Agent agent) {
		return ((Entity) agent).id;
	}
}
