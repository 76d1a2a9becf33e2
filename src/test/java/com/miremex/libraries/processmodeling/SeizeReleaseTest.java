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

	private Delay<TestModel.Entity> delay(double seconds) {
		Delay<TestModel.Entity> d = new Delay<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public double delayTime(TestModel.Entity agent) {
				return seconds;
			}
		};
		d.maximumCapacity = true;
		return d;
	}

	private Delay<TestModel.Entity> chain(Seize<TestModel.Entity> seize, Release<TestModel.Entity> release, double seconds) {
		Delay<TestModel.Entity> d = delay(seconds);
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
		Delay<TestModel.Entity> d1 = delay(10), d2 = delay(5), d3 = delay(5);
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
		m.run(100);
		System.out.println("modes " + sink.ids + sink.times + log);
		for (Agent u : a.getUnits()) System.out.println(((ResourceUnitExtension) u.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS)).timeInState(ResourceUsageState.USAGE_BUSY));
		for (Agent u : b.getUnits()) System.out.println(((ResourceUnitExtension) u.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS)).timeInState(ResourceUsageState.USAGE_BUSY));
	}

	@Test
	void x7choice() {
		ResourcePool<Agent> pool = pool(3);
		pool.setName("p");
		Seize<TestModel.Entity> s = new LoggingSeize() {
			@Override
			public ResourcePool resourcePool(TestModel.Entity a) {
				return pool;
			}
			@Override
			public boolean resourceChoiceCondition(TestModel.Entity a, Agent u, ResourcePool p) {
				return a.id == 4 || p.getUnits().indexOf(u) != 0;
			}
			@Override
			public ResourceSelectionMode resourceSelectionMode(TestModel.Entity a, ResourcePool p) {
				return RESOURCE_SELECTION_BASED_ON_RATING_VALUE;
			}
			@Override
			public double resourceRating(Agent u, TestModel.Entity a) {
				return pool.getUnits().indexOf(u);
			}
		};
		s.seizeFromOnePool = true;
		s.customizeResourceChoice = true;
		chain(s, new LoggingRelease(), 10);
		m.start();
		enterAt(0, 1, 2, 3, 4);
		m.run(100);
		System.out.println("choice " + sink.ids + sink.times + log + pool.utilization());
	}

	@Test
	void x8qpre() {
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
				return a.key == 0 ? PP_NO_PREEMPTION : PP_WAIT_FOR_ORIGINAL_RESOURCE;
			}
			@Override public void onEnter(TestModel.Entity a) { log.add("enter " + a + " @" + time()); }
			@Override public void onExit(TestModel.Entity a) { log.add("exit " + a + " @" + time()); }
			@Override public void onExitPreempted(TestModel.Entity a) { log.add("pre " + a + " @" + time()); }
			@Override public void onTaskSuspended(TestModel.Entity a, Agent u) { log.add("suspend " + a + " in " + a.currentBlock().getClass().getName() + " @" + time()); }
		};
		s.seizeFromOnePool = true;
		s.capacity = 1;
		s.enablePreemption = true;
		enter.pushProtocol = true;
		TestModel.RecordingSink late = m.sink();
		s.outPreempted.connect(late.in);
		chain(s, new LoggingRelease(), 10);
		e.get(1).key = 1;
		e.get(2).p = 5;
		m.start();
		enterAt(0, 1);
		enterAt(1, 2);
		enterAt(2, 3);
		m.at(3, () -> log.add("held " + e.get(0).ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).resourceUnits()));
		m.at(15, () -> log.add("at15 " + e.get(1).currentBlock().getClass().getName() + " seize " + s.size() + " " + s.queue.size()));
		try { m.run(100); } catch (RuntimeException x) { System.out.println("QPRE " + m.engine.time() + log); throw x; }
		System.out.println("qpre " + sink.ids + sink.times + late.ids + late.times + log);
	}

	@Test
	void x9errs() {
		Seize<TestModel.Entity> s = new LoggingSeize();
		s.seizeFromOnePool = true;
		chain(s, new LoggingRelease(), 10);
		m.start();
		enterAt(0, 1);
		RuntimeException x = assertThrows(RuntimeException.class, () -> m.run(100));
		System.out.println("err1 " + x);
	}

	@Test
	void x9errs2() {
		ResourcePool<Agent> pool = pool(1);
		Seize<TestModel.Entity> s = new LoggingSeize() {
			@Override
			public ResourcePool resourcePool(TestModel.Entity a) {
				return pool;
			}
			@Override
			public void onSeizeUnit(TestModel.Entity a, Agent u) {
				remove(a);
			}
		};
		s.seizeFromOnePool = true;
		chain(s, new LoggingRelease(), 10);
		m.start();
		enterAt(0, 1);
		RuntimeException x = assertThrows(RuntimeException.class, () -> m.run(100));
		System.out.println("err2 " + x);
	}

	@Test
	void xAwrap() {
		ResourcePool<Agent> pool = pool(1);
		pool.setName("p");
		Release<TestModel.Entity> r = new LoggingRelease();
		chain(onePool(pool, 1, Seize.SEIZE_WHOLE_SET), r, 10);
		Delay<Agent> w = new Delay<Agent>(m.engine, m.root, null) {
			@Override
			public double delayTime(Agent agent) {
				return 3;
			}
		};
		ResourceTaskEnd<Agent> end = new ResourceTaskEnd<>(m.engine, m.root, null);
		r.wrapUp.connect(w.in);
		w.out.connect(end.in);
		m.start();
		enterAt(0, 1, 2);
		m.at(11, () -> log.add("u11 " + pool.getUnits().get(0).ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).isBusy()));
		m.run(30);
		ResourceUnitExtension x = pool.getUnits().get(0).ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		System.out.println("wrap " + sink.ids + sink.times + log + x.timeInState(ResourceUsageState.USAGE_BUSY) + " " + x.isIdle() + " " + x.currentTask());
	}
}
