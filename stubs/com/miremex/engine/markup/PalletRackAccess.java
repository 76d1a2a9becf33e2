// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;

/** Storage access to pallet rack cells (implemented by the library's rack blocks). */
public interface PalletRackAccess<T> {

	void put(int row, int position, int level, boolean entry, Agent agent);

	void reserve(int row, int position, int level, boolean entry);

	PalletRackLocation getFreeCell(boolean atStorage);

	PalletRackLocation getCellOf(Agent agent);

	T remove(Agent agent);

	Position getPositionInAisle(int row, int position, boolean exit, Position out);

	Position getPositionAtCellEntry(int row, int position, int level, boolean entry, Position out);

	PalletRackApproachDirection getApproachDirection(Agent agent, int origin);
}
