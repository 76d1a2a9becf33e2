/*
 * Exercises the Delay block between an Enter and a recording sink, using fixed delay times and
 * scheduled arrivals. The tests check sink ids and times, logged callbacks, and values read at
 * chosen moments. They cover capacity limits, manual release, extending and reducing delays,
 * suspending all or one entity, removal, utilization statistics and error messages.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DelayTest {
	private final TestModel m = new TestModel();
	private final Enter<TestModel.Entity> enter = m.enter();
	private final TestModel.RecordingSink sink = m.sink();
	private final List<TestModel.Entity> e = TestModel.entities(3);

	private final List<String> log = new ArrayList<>();

	/**
	 * Must be called before m.start, because it wires enter to the new Delay and the Delay to the
	 * sink; the logged size shows an agent is still counted in onAtExit and gone by onExit.
	 */
	private Delay<TestModel.Entity> delay(double seconds) {
		Delay<TestModel.Entity> d = new Delay<TestModel.Entity>(m.engine, m.root, null) {
			@Override
			public double delayTime(TestModel.Entity agent) {
				return seconds;
			}

			@Override
			public void onEnter(TestModel.Entity a, double duration) {
				log.add("enter " + a + " " + duration + " @" + time());
			}

			@Override
			public void onAtExit(TestModel.Entity a) {
				log.add("atExit " + a + " size " + size() + " @" + time());
			}

			@Override
			public void onExit(TestModel.Entity a) {
				log.add("exit " + a + " size " + size() + " @" + time());
			}

			@Override
			public void onRemove(TestModel.Entity a) {
				log.add("remove " + a + " @" + time());
			}
		};
		enter.out.connect(d.in);
		d.out.connect(sink.in);
		return d;
	}

	private void enterAt(double... times) {
		for (int i = 0; i < times.length; i++) {
			TestModel.Entity x = e.get(i);
			m.at(times[i], () -> enter.take(x));
		}
	}

	/**
	 * Capacity 2 admits e1 and e2 at 0 and 1, and they leave at 5 and 6; e3 waits for the place
	 * freed at 5 and leaves at 10.
	 */
	@Test
	void capacityTwoFiveSeconds() {
		Delay<TestModel.Entity> d = delay(5);
		d.capacity = 2;
		m.start();
		enterAt(0, 1, 2);
		m.run(100);
		assertEquals(List.of(1, 2, 3), sink.ids);
		assertEquals(List.of(5.0, 6.0, 10.0), sink.times);
	}

	/**
	 * A manual delay reports -1 as its delay time and holds each entity until stopDelay; with a
	 * single place, e2 only enters when e1 is released at 7.
	 */
	@Test
	void manualStaysUntilStopDelay() {
		Delay<TestModel.Entity> d = delay(5);
		d.type = Delay.MANUAL;
		m.start();
		enterAt(0, 0);
		double[] seen = new double[2];
		m.at(3, () -> { seen[0] = d.getDelayTime(e.get(0)); seen[1] = d.size(); });
		m.at(7, () -> d.stopDelay(e.get(0)));
		m.at(9, d::stopDelayForAll);
		m.run(100);
		assertArrayEquals(new double[] {-1, 1}, seen);
		assertEquals(List.of(1, 2), sink.ids);
		assertEquals(List.of(7.0, 9.0), sink.times);
		assertEquals(List.of("enter e1 -1.0 @0.0", "atExit e1 size 1 @7.0", "exit e1 size 0 @7.0",
				"enter e2 -1.0 @7.0", "atExit e2 size 1 @9.0", "exit e2 size 0 @9.0"), log);
	}

	/**
	 * At 2, e1's delay becomes 5 + 3 = 8, with 2 s elapsed and 6 s left. At 3 a null agent reduces
	 * every delay by 1, which leaves e2, now due at 5, with 2 s to go. At 4 e3 has 2 s left, so
	 * its 5 s reduction makes it leave at once.
	 */
	@Test
	void extendAndReduceDelay() {
		Delay<TestModel.Entity> d = delay(5);
		d.maximumCapacity = true;
		m.start();
		enterAt(0, 1, 2);
		double[] seen = new double[4];
		m.at(2, () -> {
			d.extendDelay(e.get(0), 3);
			seen[0] = d.getRemainingTime(e.get(0));
			seen[1] = d.getElapsedTime(e.get(0));
			seen[2] = d.getDelayTime(e.get(0));
		});
		m.at(3, () -> { d.reduceDelay(null, 1); seen[3] = d.getRemainingTime(e.get(1)); });
		m.at(4, () -> d.reduceDelay(e.get(2), 5));
		m.run(100);
		assertArrayEquals(new double[] {6, 2, 8, 2}, seen);
		assertEquals(List.of(3, 2, 1), sink.ids);
		assertEquals(List.of(4.0, 5.0, 7.0), sink.times);
	}

	/**
	 * Suspending at 1 freezes e1 with 4 s left and keeps e2 in Enter. After the resume at 4, the 2
	 * s suspension from 6 pushes e1 from 8 to 10 and e2 from 9 to 11.
	 */
	@Test
	void suspendShiftsReleaseTimes() {
		Delay<TestModel.Entity> d = delay(5);
		d.maximumCapacity = true;
		m.start();
		enterAt(0, 2);
		double[] seen = new double[4];
		m.at(1, d::suspend);
		m.at(3, () -> { seen[0] = d.getRemainingTime(e.get(0)); seen[1] = d.size(); });
		m.at(4, d::resume);
		m.at(6, () -> d.suspend(2));
		m.at(7, () -> { seen[2] = d.getRemainingTime(e.get(0)); seen[3] = d.isSuspended() ? 1 : 0; });
		m.run(100);
		assertArrayEquals(new double[] {4, 1, 2, 1}, seen);
		assertEquals(List.of(1, 2), sink.ids);
		assertEquals(List.of(10.0, 11.0), sink.times);
	}

	/**
	 * Only e1 is suspended at 2, with 3 s left; extending all delays by 1 gives it 4 s, so it
	 * leaves at 14 after the resume at 10, while e2 leaves at 5 + 1 = 6.
	 */
	@Test
	void suspendOneEntity() {
		Delay<TestModel.Entity> d = delay(5);
		d.maximumCapacity = true;
		m.start();
		enterAt(0, 0);
		double[] seen = new double[4];
		m.at(2, () -> d.suspend(e.get(0)));
		m.at(3, () -> {
			d.extendDelay(null, 1);
			seen[0] = d.getRemainingTime(e.get(0));
			seen[1] = d.sizeSuspended();
			seen[2] = d.size();
			seen[3] = d.isSuspended(e.get(0)) ? 1 : 0;
		});
		m.at(10, () -> d.resume(e.get(0)));
		m.run(100);
		assertArrayEquals(new double[] {4, 1, 2, 1}, seen);
		assertEquals(List.of(2, 1), sink.ids);
		assertEquals(List.of(6.0, 14.0), sink.times);
	}

	/**
	 * Removing an entity that is not inside returns null; the freed place lets e2 enter at 1 and
	 * leave at 6.
	 */
	@Test
	void removeFreesTheSlot() {
		Delay<TestModel.Entity> d = delay(5);
		m.start();
		enterAt(0, 0);
		Object[] seen = new Object[3];
		m.at(1, () -> { seen[0] = d.remove(e.get(0)); seen[1] = d.remove(e.get(2)); seen[2] = d.size(); });
		m.run(100);
		assertArrayEquals(new Object[] {e.get(0), null, 0}, seen);
		assertEquals(List.of(2), sink.ids);
		assertEquals(List.of(6.0), sink.times);
		assertTrue(log.contains("remove e1 @1.0"), log.toString());
		assertTrue(log.contains("enter e2 5.0 @1.0"), log.toString());
	}

	/**
	 * The mean of 5/6 matches 10 busy place-seconds over 2 places across the 6 s up to the last
	 * exit.
	 */
	@Test
	void utilizationStatistics() {
		Delay<TestModel.Entity> d = delay(5);
		d.capacity = 2;
		d.forceStatisticsCollection = true;
		m.start();
		enterAt(0, 1);
		m.run(100);
		assertEquals(5.0 / 6, d.statsUtilization.mean(), 1e-9);
		assertEquals(1.0, d.statsUtilization.max());
		assertEquals(0.0, d.statsUtilization.min());
	}

	@Test
	void checkedMistakes() {
		Delay<TestModel.Entity> d = delay(5);
		d.type = Delay.MANUAL;
		m.start();
		RuntimeException x = assertThrows(RuntimeException.class, () -> d.stopDelay(null));
		assertTrue(x.getMessage().contains(Messages.formatMessage(Messages.parameterNotSpecified, "agent ")), x.getMessage());
		x = assertThrows(RuntimeException.class, () -> d.extendDelay(e.get(0), 1));
		assertTrue(x.getMessage().contains("This operation requires TIMEOUT type of Delay"), x.getMessage());
	}
}
