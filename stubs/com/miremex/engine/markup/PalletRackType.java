// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

/** Layout of a pallet rack: number of rows (rack sides) and aisles. */
public enum PalletRackType {
	/** Aisle, then one row. */
	ONE_ROW_ONE_AISLE(1, 1),
	/** Row 0, the aisle, row 1. */
	TWO_ROWS_ONE_AISLE(2, 1),
	/** Left aisle, one row, right aisle. */
	ONE_ROW_TWO_AISLES(1, 2);

	private final int rows, aisles;

	PalletRackType(int rows, int aisles) {
		this.rows = rows;
		this.aisles = aisles;
	}

	public int numberOfRows() {
		return rows;
	}

	public int numberOfAisles() {
		return aisles;
	}
}
