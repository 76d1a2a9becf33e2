package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

class SeizeReleaseTest {
	private final TestModel m = new TestModel();
	private final Enter<TestModel.Entity> enter = m.enter();
	private final TestModel.RecordingSink sink = m.sink();
	private final List<TestModel.Entity> e = TestModel.entities(4);
	private final List<String> log = new ArrayList<>();

	private ResourcePool<Agent> pool(int capacity) {
		ResourcePool<Agent> p = new ResourcePool<>(m.engine, m.root, null);
		p.capacity = capacity;
		return p;
	}

	private String unit(Agent u) {
		ResourcePool<?> p = ((ResourceUnitExtension) u.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS)).resourcePool();
		return p.getName() + p.getUnits().indexOf(u);
	}

	private class LoggingSeize extends Seize<TestModel.Entity> {
		LoggingSeize() {
			super(m.engine, m.root, null);
		}

		@Override
		public void onSeizeUnit(TestModel.Entity a, Agent u) {
			log.add("seize " + a + " " + unit(u) + " @" + time());
		}
	}

	private class LoggingRelease extends Release<TestModel.Entity> {
		LoggingRelease() {
			super(m.engine, m.root, null);
		}

		@Override
		public void onReleaseUnit(TestModel.Entity a, Agent u) {
			log.add("release " + a + " " + unit(u) + " @" + time());
		}
	}

	private Delay<TestModel.Entity> chain(Seize<TestModel.Entity> seize, Release<TestModel.Entity> release, double seconds) {
		Delay<TestModel.Entity> d = new Delay<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public double delayTime(TestModel.Entity agent) {
				return seconds;
			}
		};
		d.maximumCapacity = true;
		enter.out.connect(seize.in);
		seize.out.connect(d.in);
		d.out.connect(release.in);
		release.out.connect(sink.in);
		return d;
	}

	private void enterAt(double t, int... ids) {
		for (int id : ids) {
			TestModel.Entity x = e.get(id - 1);
			m.at(t, () -> enter.take(x));
		}
	}

	@Test
	void twoUnitsServeFourEntitiesTwoAtATime() {
		ResourcePool<Agent> pool = pool(2);
		pool.setName("p");
		Seize<TestModel.Entity> seize = new LoggingSeize() {
			@Override
			public ResourcePool resourcePool(TestModel.Entity a) {
				return pool;
			}
		};
		seize.seizeFromOnePool = true;
		chain(seize, new LoggingRelease(), 10);
		m.start();
		enterAt(0, 1, 2, 3, 4);
		m.run(20);
		assertEquals(List.of(1, 2, 3, 4), sink.ids);
		assertEquals(List.of(10.0, 10.0, 20.0, 20.0), sink.times);
		for (Agent u : pool.getUnits())
			assertEquals(1.0, ((IResourceUnit) u.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS)).getUtilization(), 1e-9);
		System.out.println(log);
	}

	private Seize<TestModel.Entity> onePool(ResourcePool<Agent> pool, int quantity, SeizePolicy policy) {
		Seize<TestModel.Entity> s = new LoggingSeize() {
			@Override
			public ResourcePool resourcePool(TestModel.Entity a) {
				return pool;
			}

			@Override
			public int resourceQuantity(TestModel.Entity a) {
				return quantity;
			}
		};
		s.seizeFromOnePool = true;
		s.seizePolicy = policy;
		return s;
	}

	@Test
	void x1oneByOne() {
		ResourcePool<Agent> pool = pool(3);
		pool.setName("p");
		chain(onePool(pool, 2, Seize.SEIZE_UNITS_ONE_BY_ONE), new LoggingRelease(), 10);
		m.start();
		enterAt(0, 1, 2, 3);
		m.run(100);
		System.out.println("1b1 " + sink.ids + sink.times + log);
	}

	@Test
	void x1whole() {
		ResourcePool<Agent> pool = pool(3);
		pool.setName("p");
		chain(onePool(pool, 2, Seize.SEIZE_WHOLE_SET), new LoggingRelease(), 10);
		m.start();
		enterAt(0, 1, 2, 3);
		m.run(100);
		System.out.println("whole " + sink.ids + sink.times + log);
	}

	@Test
	void x2sets() {
		ResourcePool<Agent> a = pool(2), b = pool(1);
		a.setName("a"); b.setName("b");
		Seize<TestModel.Entity> s = new LoggingSeize() {
			@Override
			public ResourcePool[][] resourceSets(TestModel.Entity x) {
				return new ResourcePool[][] { { a, a }, { b } };
			}
		};
		chain(s, new LoggingRelease(), 10);
		m.start();
		enterAt(0, 1, 2, 3, 4);
		m.run(100);
		System.out.println("sets " + sink.ids + sink.times + log);
	}

	@Test
	void x3prio() {
		ResourcePool<Agent> pool = pool(1);
		pool.setName("p");
		Seize<TestModel.Entity> s = new LoggingSeize() {
			@Override
			public ResourcePool resourcePool(TestModel.Entity a) {
				return pool;
			}
			@Override
			public double priority(TestModel.Entity a) {
				return a.p;
			}
			@Override
			public TaskPreemptionPolicy taskPreemptionPolicy(TestModel.Entity a) {
				return a.key == 0 ? PP_NO_PREEMPTION : a.key == 1 ? PP_WAIT_FOR_ORIGINAL_RESOURCE : PP_TERMINATE_SERVING;
			}
			@Override
			public void onTaskSuspended(TestModel.Entity a, Agent u) { log.add("suspend " + a + " @" + time()); }
			@Override
			public void onTaskResumed(TestModel.Entity a, Agent u) { log.add("resume " + a + " @" + time()); }
			@Override
			public void onTaskTerminated(TestModel.Entity a, Agent u) { log.add("term " + a + " @" + time()); }
		};
		s.seizeFromOnePool = true;
		s.terminatedTaskProcessing = Seize.TERMINATED_REMOVE_FROM_FLOWCHART;
		chain(s, new LoggingRelease(), 10);
		e.get(0).key = 1;
		e.get(2).p = 5;
		e.get(3).p = 9;
		e.get(3).key = 0;
		m.start();
		enterAt(0, 1);
		enterAt(1, 2, 3);
		enterAt(3, 4);
		m.run(100);
		System.out.println("prio " + sink.ids + sink.times + log);
	}

	@Test
	void x4term() {
		ResourcePool<Agent> pool = pool(1);
		pool.setName("p");
		Seize<TestModel.Entity> s = new LoggingSeize() {
			@Override
			public ResourcePool resourcePool(TestModel.Entity a) {
				return pool;
			}
			@Override
			public double priority(TestModel.Entity a) {
				return a.p;
			}
			@Override
			public TaskPreemptionPolicy taskPreemptionPolicy(TestModel.Entity a) {
				return a.key == 0 ? PP_NO_PREEMPTION : a.key == 1 ? PP_WAIT_FOR_ORIGINAL_RESOURCE : PP_TERMINATE_SERVING;
			}
			@Override
			public void onTaskTerminated(TestModel.Entity a, Agent u) { log.add("term " + a + " " + a.currentBlock() + " @" + time()); }
		};
		s.seizeFromOnePool = true;
		s.terminatedTaskProcessing = Seize.TERMINATED_REMOVE_FROM_FLOWCHART;
		Delay<TestModel.Entity> d = chain(s, new LoggingRelease(), 10);
		e.get(0).key = 2;
		e.get(1).p = 5;
		m.start();
		enterAt(0, 1);
		enterAt(1, 2);
		m.run(100);
		System.out.println("term " + sink.ids + sink.times + log + d.size() + " " + e.get(0).currentBlock());
	}

	@Test
	void x5timeout() {
		ResourcePool<Agent> pool = pool(3);
		pool.setName("p");
		Seize<TestModel.Entity> s = new LoggingSeize() {
			@Override
			public ResourcePool resourcePool(TestModel.Entity a) {
				return pool;
			}
			@Override
			public int resourceQuantity(TestModel.Entity a) {
				return a.id == 3 ? 1 : 2;
			}
			@Override
			public double timeout(TestModel.Entity a) {
				return 5;
			}
		};
		s.seizeFromOnePool = true;
		s.enableTimeout = true;
		TestModel.RecordingSink late = m.sink();
		s.outTimeout.connect(late.in);
		chain(s, new LoggingRelease(), 10);
		m.start();
		enterAt(0, 1, 2);
		enterAt(6, 3);
		m.run(100);
		System.out.println("timeout " + sink.ids + sink.times + late.ids + late.times + log);
	}

	@Test
	void x6modes() {
		ResourcePool<Agent> a = pool(2), b = pool(1);
		a.setName("a"); b.setName("b");
		Seize<TestModel.Entity> s1 = onePool(a, 2, Seize.SEIZE_WHOLE_SET);
		Seize<TestModel.Entity> s2 = onePool(b, 1, Seize.SEIZE_WHOLE_SET);
		Release<TestModel.Entity> r1 = new LoggingRelease() {
			@Override
			public ResourcePool resourcePool(TestModel.Entity x) {
				return a;
			}
		};
		r1.releaseMode = Release.SPECIFIED_QUANTITY;
		Release<TestModel.Entity> r2 = new LoggingRelease();
		r2.releaseMode = Release.ALL_FROM_SEIZES;
		r2.seizeBlocks = new Seize[] { s2 };
		Release<TestModel.Entity> r3 = new LoggingRelease() {
			@Override
			public ResourcePool[] resources(TestModel.Entity x) {
				return new ResourcePool[] { a };
			}
		};
		r3.releaseMode = Release.ALL_FROM_POOLS;
		Delay<TestModel.Entity> d1 = chain(s1, r1, 10);
		s1.out.disconnect(d1.in);
		s1.out.connect(s2.in);
		s2.out.connect(d1.in);
		Delay<TestModel.Entity> d2 = new Delay<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public double delayTime(TestModel.Entity agent) {
				return 5;
			}
		};
		Delay<TestModel.Entity> d3 = new Delay<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public double delayTime(TestModel.Entity agent) {
				return 5;
			}
		};
		r1.out.disconnect(sink.in);
		r1.out.connect(d2.in); d2.out.connect(r2.in); r2.out.connect(d3.in); d3.out.connect(r3.in); r3.out.connect(sink.in);
		m.start();
		enterAt(0, 1);
		m.run(100);
		System.out.println("modes " + sink.ids + sink.times + log);
		for (Agent u : a.getUnits()) System.out.println(((ResourceUnitExtension) u.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS)).timeInState(ResourceUsageState.USAGE_BUSY));
		for (Agent u : b.getUnits()) System.out.println(((ResourceUnitExtension) u.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS)).timeInState(ResourceUsageState.USAGE_BUSY));
	}
}
