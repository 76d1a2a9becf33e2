/*
 * Checks that a RestrictedAreaStart and its RestrictedAreaEnd keep at most capacity entities
 * between them. It also checks that an end with no start is reported, and so is an entity leaving
 * without having entered.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.libraries.processmodeling.TestModel.Entity;
import com.miremex.libraries.processmodeling.TestModel.RecordingSink;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RestrictedAreaTest {

	private static RestrictedAreaEnd<Entity> end(TestModel m, RestrictedAreaStart<Entity> start) {
		return new RestrictedAreaEnd<Entity>(m.engine, m.root, null) {
			@Override
			public RestrictedAreaStart restrictedAreaStart() {
				return start;
			}
		};
	}

	@Test
	void atMostCapacityEntitiesAreInsideTheArea() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.enter();
		RestrictedAreaStart<Entity> start = new RestrictedAreaStart<>(m.engine, m.root, null);
		// Two may be inside at once; the delay between start and end lets everyone in, so only the
		// area holds entities back.
		start.capacity = 2;
		List<String> delayed = new ArrayList<>();
		Delay<Entity> delay = new Delay<Entity>(m.engine, m.root, null) {
			@Override
			public double delayTime(Entity e) {
				return 10;
			}

			@Override
			public void onEnter(Entity e, double duration) {
				delayed.add(e.id + "@" + time());
			}
		};
		delay.maximumCapacity = true;
		RestrictedAreaEnd<Entity> end = end(m, start);
		RecordingSink sink = m.sink();
		enter.out.connect(start.in);
		start.out.connect(delay.in);
		delay.out.connect(end.in);
		end.out.connect(sink.in);
		m.start();
		for (Entity e : TestModel.entities(4))
			m.at(0, () -> enter.take(e));
		List<Object> mid = new ArrayList<>();
		// At 5 the first two are inside, the start is blocked, and the other two wait in enter's
		// buffer.
		m.at(5, () -> mid.addAll(List.of(start.entitiesInside(), start.isBlocked(), enter.buffer.size())));
		m.run(30);

		assertEquals(List.of(2, true, 2), mid);
		assertEquals(List.of("1@0.0", "2@0.0", "3@10.0", "4@10.0"), delayed);
		assertEquals(List.of(1, 2, 3, 4), sink.ids);
		// Entities leave in pairs: the first pair from 0 to 10, the second from 10 to 20, once the
		// first has passed end.
		assertEquals(List.of(10.0, 10.0, 20.0, 20.0), sink.times);
		assertEquals(0, start.entitiesInside());
		assertFalse(start.isBlocked());
	}

	@Test
	void endWithoutItsStartIsReported() {
		TestModel m = new TestModel();
		RestrictedAreaEnd<Entity> end = new RestrictedAreaEnd<>(m.engine, m.root, null);
		end.out.connect(m.sink().in);
		// The missing start is found when the model starts, before any entity moves.
		RuntimeException ex = assertThrows(RuntimeException.class, m::start);
		assertTrue(ex.getMessage().contains(Messages.getMessage(Messages.restrictedAreaStartNotSpecified)), ex.getMessage());
	}

	@Test
	void moreEntitiesLeavingThanEnteredIsReported() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.enter();
		RestrictedAreaStart<Entity> start = new RestrictedAreaStart<>(m.engine, m.root, null);
		// The start is wired only to a sink; the entity reaches end without passing start, so end
		// sees an exit with no matching entry.
		start.out.connect(m.sink().in);
		RestrictedAreaEnd<Entity> end = end(m, start);
		enter.out.connect(end.in);
		end.out.connect(m.sink().in);
		m.start();
		m.at(0, () -> enter.take(new Entity(1)));
		// The error comes while the entity moves at time 0, inside m.run.
		RuntimeException ex = assertThrows(RuntimeException.class, () -> m.run(1));
		assertTrue(ex.getMessage().contains(Messages.getMessage(Messages.restrictedAreaGenerating)), ex.getMessage());
	}
}
