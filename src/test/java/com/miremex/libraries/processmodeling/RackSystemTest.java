/*
 * Drives a RackSystem over one or two PalletRacks and checks cell counts, where each put lands,
 * reservations, deep-lane shifting, coordinates and the errors for misuse. Each test builds racks
 * and hands them to a RackSystem whose callbacks append to a shared log. It then calls m.start()
 * and works the system directly or through scheduled model events. Cells are written as row,
 * position and level joined into one string, so the log and cell() results compare with plain
 * lists.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.engine.Position;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackLocation;
import com.miremex.engine.markup.PalletRackType;
import com.miremex.libraries.processmodeling.TestModel.Entity;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class RackSystemTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own model, network,
	 * five entities and log.
	 */
	private final TestModel m = new TestModel();
	private final Network net = new Network(m.root, "net");
	private final List<Entity> e = TestModel.entities(5);
	private final List<String> log = new ArrayList<>();

	/** A rack at x; cells 2 m wide, rows 1.5 m deep, levels 3 m high, aisles 4 m wide. */
	private PalletRack rack(String name, PalletRackType type, int positions, int levels, int deep, double x) {
		return new PalletRack(m.root, name, net, type, positions, levels, deep, x, 0, 0, 2, 1.5, 3, 4);
	}

	private RackSystem<Entity> system(PalletRack... racks) {
		// Every callback joins the indices by string concatenation, so a cell reads as three
		// digits only while each index stays below 10.
		RackSystem<Entity> rs = new RackSystem<Entity>(m.engine, m.root, null) {
			@Override
			public void onPut(Entity a, int row, int position, int level) {
				log.add("put " + a + " " + row + position + level);
			}

			@Override
			public void onRemove(Entity a, int row, int position, int level) {
				log.add("remove " + a + " " + row + position + level);
			}

			@Override
			public void onReserve(int row, int position, int level) {
				log.add("reserve " + row + position + level);
			}

			@Override
			public void onRelease(int row, int position, int level) {
				log.add("release " + row + position + level);
			}
		};
		// The racks must be set before m.start(); with none given, start fails, as the last test
		// checks.
		rs.palletRacks = racks;
		return rs;
	}

	private static String cell(PalletRackLocation c) {
		// A null cell stays null, so a missing result can be compared with null.
		return c == null ? null : "" + c.row + c.position + c.level;
	}

	/**
	 * Passes when action throws any RuntimeException whose message contains expected; that message
	 * is also the failure text.
	 */
	private static void assertError(String expected, Executable action) {
		RuntimeException x = assertThrows(RuntimeException.class, action::run);
		assertTrue(x.getMessage().contains(expected), x.getMessage());
	}

	interface Executable {
		void run();
	}

	@Test
	void acceptancePutFiveReserveTwoInTwelveCells() {
		// Two rows of 3 positions by 2 levels, one pallet deep: 2 × 3 × 2 × 1 = 12 cells.
		RackSystem<Entity> rs = system(rack("rack", PalletRackType.TWO_ROWS_ONE_AISLE, 3, 2, 1, 0));
		m.start();
		assertEquals(12, rs.capacity());
		for (Entity x : e) {
			PalletRackLocation c = rs.getFreeCell(true);
			rs.put(c.row, c.position, c.level, true, x);
		}
		for (int i = 0; i < 2; i++) {
			PalletRackLocation c = rs.getFreeCell(true);
			rs.reserve(c.row, c.position, c.level, true);
		}
		// Sums free places over every cell: 12 cells − 5 put − 2 reserved = 5.
		int free = 0;
		for (int r = 0; r < rs.nRows(); r++)
			for (int p = 0; p < rs.nPositions(r); p++)
				for (int l = 0; l < rs.nLevels(r); l++)
					free += rs.nFree(r, p, l);
		assertEquals(5, free);
		assertEquals(5, rs.size());
		assertEquals(2, rs.reserved());
		assertTrue(rs.hasSpace());
		List<String> cells = new ArrayList<>();
		for (Entity x : e) {
			PalletRackLocation c = rs.getCellOf(x);
			cells.add(cell(c));
			assertTrue(rs.contains(x));
			assertSame(x, rs.get(c.row, c.position, c.level, 0));
		}
		// The expected order fills both levels of position 0 in row 0, then in row 1, before
		// moving to position 1; the two reservations take the next two cells, 011 and 110.
		assertEquals(List.of("000", "001", "100", "101", "010"), cells);
		assertEquals(List.of("put e1 000", "put e2 001", "put e3 100", "put e4 101", "put e5 010", "reserve 011",
				"reserve 110"), log);
		assertEquals(1, rs.nReserved(0, 1, 1));
		assertFalse(rs.isFree(1, 1, 0));
		// With false the search returns 020 rather than 111, the next cell in the order seen
		// above.
		assertEquals("020", cell(rs.getFreeCell(false)));
	}

	@Test
	void twoRacksShareOneGlobalRowNumbering() {
		// Rack a gives one row of 2 cells and rack b two rows of 3 × 2 cells, so b's rows are
		// numbered 1 and 2: 3 rows and 2 + 12 = 14 cells.
		RackSystem<Entity> rs = system(rack("a", PalletRackType.ONE_ROW_ONE_AISLE, 2, 1, 1, 0),
				rack("b", PalletRackType.TWO_ROWS_ONE_AISLE, 3, 2, 1, 100));
		m.start();
		assertEquals(3, rs.nRows());
		assertEquals(14, rs.capacity());
		Entity x = e.get(0);
		// The put runs as a model event at time 1, not straight from the test.
		m.at(1, () -> rs.put(2, 2, 1, true, x));
		m.run(1);
		assertEquals("221", cell(rs.getCellOf(x)));
		assertSame(x, rs.get(2, 2, 1, 0));
		// Row 1 at the same position and level is a different cell and stays empty.
		assertNull(rs.get(1, 2, 1, 0));
		assertEquals("120", cell(rs.getFreeCell(false)));
		assertEquals("000", cell(rs.getFreeCell(true)));
		// Expected point: x = 100 + 2 × 2 + 0.5 = 104.5; y = 1.5 row + 4 aisle + 0.25 = 5.75 for
		// rack b's second row; z = level 1 × 3 = 3.0.
		Position p = rs.getPositionAtCell(2, 2, 1, 0, 0.5, 0.25, true, null);
		assertEquals(List.of(104.5, 5.75, 3.0), List.of(p.x, p.y, p.z));
		// The aisle point is mid-cell and mid-aisle: x = 104 + 2 / 2 = 105, y = 1.5 + 4 / 2 = 3.5,
		// on the floor.
		p = rs.getPositionInAisle(2, 2, false, new Position());
		assertEquals(List.of(105.0, 3.5, 0.0), List.of(p.x, p.y, p.z));
		assertSame(x, rs.remove(x));
		// A second remove of the same agent returns null instead of throwing.
		assertNull(rs.remove(x));
		assertEquals(List.of("put e1 221", "remove e1 221"), log);
		assertEquals(0, rs.size());
	}

	@Test
	void deepCellsShiftAgentsAndConsumeReservations() {
		// One cell four pallets deep, open to an aisle on each side.
		RackSystem<Entity> rs = system(rack("deep", PalletRackType.ONE_ROW_TWO_AISLES, 1, 1, 4, 0));
		m.start();
		Entity a = e.get(0), x = e.get(1), b = e.get(2), c = e.get(3);
		rs.put(0, 0, 0, true, a);
		rs.reserve(0, 0, 0, true);
		rs.reserve(0, 0, 0, true);
		assertEquals(2, rs.nReserved(0, 0, 0));
		// Four places minus one pallet and two reservations leave one free.
		assertEquals(1, rs.nFree(0, 0, 0));
		rs.put(0, 0, 0, false, x); // rear entry lands in front of the reservations, using one up
		assertEquals(1, rs.reserved());
		assertSame(x, rs.get(0, 0, 0, 1));
		assertNull(rs.get(0, 0, 0, 2));
		rs.put(0, 0, 0, true, b); // front entry pushes a and x one place deeper
		// Each put here uses up a reservation, and the log shows no onRelease for it.
		assertEquals(0, rs.reserved());
		assertSame(b, rs.get(0, 0, 0, 0));
		assertSame(x, rs.get(0, 0, 0, -2));
		// With b, a and x in the lane, one of the four places is still free.
		assertTrue(rs.isFree(0, 0, 0));
		rs.put(0, 0, 0, true, c);
		assertFalse(rs.isFree(0, 0, 0));
		assertFalse(rs.hasSpace());
		assertError(Messages.formatMessage(Messages.cannotPutOccupied, 0, 0, 0), () -> rs.put(0, 0, 0, true, e.get(4)));
		assertError(Messages.formatMessage(Messages.cannotReserveCell, 0, 0, 0, "occupied"), () -> rs.reserve(0, 0, 0, true));
		// After c goes in from the front the lane holds c, b, a, x; a sits between other pallets,
		// so remove(a) throws, while x and the two end pallets can be taken.
		assertError("Couldn't retrieve agent e1 from rack deep", () -> rs.remove(a));
		assertSame(x, rs.remove(x));
		assertSame(c, rs.removeFromCell(0, 0, 0, true));
		assertSame(a, rs.removeFromCell(0, 0, 0, false));
		assertSame(b, rs.get(0, 0, 0, 0));
		// Only b is left, so three of the four places are free.
		assertEquals(3, rs.nFree(0, 0, 0));
		assertEquals(List.of("put e1 000", "reserve 000", "reserve 000", "put e2 000", "put e3 000", "put e4 000",
				"remove e2 000", "remove e4 000", "remove e1 000"), log);
	}

	@Test
	void removeFromCellAndCellMistakes() {
		RackSystem<Entity> rs = system(rack("rack", PalletRackType.TWO_ROWS_ONE_AISLE, 3, 2, 1, 0));
		m.start();
		Entity a = e.get(0), b = e.get(1);
		rs.put(1, 2, 1, true, a);
		assertError(Messages.formatMessage(Messages.cannotPutOccupied, 1, 2, 1), () -> rs.put(1, 2, 1, true, b));
		assertError(Messages.formatMessage(Messages.cannotReserveCell, 1, 2, 1, "occupied"), () -> rs.reserve(1, 2, 1, true));
		assertSame(a, rs.removeFromCell(1, 2, 1, true));
		assertEquals(0, rs.size());
		assertFalse(rs.contains(a));
		assertNull(rs.getCellOf(a));
		assertNull(rs.get(1, 2, 1, 0));
		assertTrue(rs.isFree(1, 2, 1));
		assertError(Messages.formatMessage(Messages.cannotRemoveCell, 1, 2, 1, "empty"), () -> rs.removeFromCell(1, 2, 1, true));
		rs.reserve(0, 0, 0, true);
		// The reason text follows the cell state: "empty" alone, or "empty and reserved".
		assertError(Messages.formatMessage(Messages.cannotRemoveCell, 0, 0, 0, "empty and reserved"),
				() -> rs.removeFromCell(0, 0, 0, true));
		rs.release(0, 0, 0, true);
		assertEquals(0, rs.reserved());
		assertError(Messages.formatMessage(Messages.cannotReleaseCell, 0, 0, 0, "not reserved"), () -> rs.release(0, 0, 0, true));
		rs.reserve(0, 1, 0, true);
		// Putting into a reserved cell consumes the reservation, and again no release is logged.
		rs.put(0, 1, 0, true, b);
		assertEquals(0, rs.reserved());
		assertEquals(List.of("put e1 121", "remove e1 121", "reserve 000", "release 000", "reserve 010", "put e2 010"), log);
	}

	@Test
	void systemWithoutPalletRacksIsReported() {
		// With no arguments, palletRacks is an empty array, which start reports as an unspecified
		// parameter.
		system();
		assertError(Messages.formatMessage(Messages.parameterNotSpecified, "palletRacks"), m::start);
	}
}
