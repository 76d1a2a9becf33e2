// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

/** A cell of a pallet rack: row, position along the rack and level. */
public class PalletRackLocation {
	public int row;
	public int position;
	public int level;

	public PalletRackLocation(int row, int position, int level) {
		this.row = row;
		this.position = position;
		this.level = level;
	}

	public PalletRackLocation(PalletRackLocation other) {
		this(other.row, other.position, other.level);
	}
}
