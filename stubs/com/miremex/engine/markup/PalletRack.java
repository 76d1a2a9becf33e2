// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;

/**
 * A pallet rack laid out along the x axis from (x, y, z): position p spans
 * [x + p*cellWidth, x + (p+1)*cellWidth], level l is at height z + l*levelHeight, and across y the
 * bands are (see PalletRackType) aisle|row0, row0|aisle|row1 or aisle|row0|aisle, each row depth
 * deep and each aisle aisleWidth wide. Its cells hold rows x positions x levels x deepPositions
 * agents; the storage itself is kept by the library's rack descriptor.
 */
public class PalletRack extends AbstractMarkup {
	private final Network network;
	private final PalletRackType type;
	private final int positions, levels, deepPositions;
	private final double x, y, z, cellWidth, depth, levelHeight, aisleWidth;

	public PalletRack(Agent owner, String name, Network network, PalletRackType type, int positions, int levels,
			int deepPositions, double x, double y, double z, double cellWidth, double depth, double levelHeight,
			double aisleWidth) {
		super(owner, name);
		this.network = network;
		this.type = type;
		this.positions = positions;
		this.levels = levels;
		this.deepPositions = deepPositions;
		this.x = x;
		this.y = y;
		this.z = z;
		this.cellWidth = cellWidth;
		this.depth = depth;
		this.levelHeight = levelHeight;
		this.aisleWidth = aisleWidth;
	}

	public PalletRackType getType() {
		return type;
	}

	public Network getNetwork() {
		return network;
	}

	public int numberOfRows() {
		return type.numberOfRows();
	}

	public int numberOfPositions() {
		return positions;
	}

	public int numberOfLevels() {
		return levels;
	}

	public int numberOfDeepPositions() {
		return deepPositions;
	}

	public int capacity() {
		return numberOfRows() * positions * levels * deepPositions;
	}

	public double getCellWidth() {
		return cellWidth;
	}

	/** Depth of row 0. */
	public double getDepth() {
		return depth;
	}

	/** Depth of row 1 (the stand-in's rows are equally deep). */
	public double getDepthRight() {
		return depth;
	}

	public double getLevelHeight() {
		return levelHeight;
	}

	/** y of the face of the row that is approached from the front (or, with two aisles, the rear) aisle. */
	private double faceY(int row, boolean front) {
		switch (type) {
		case TWO_ROWS_ONE_AISLE:
			return row == 0 ? y + depth : y + depth + aisleWidth;
		case ONE_ROW_TWO_AISLES:
			return front ? y + aisleWidth : y + aisleWidth + depth;
		default:
			return y + aisleWidth;
		}
	}

	/** +1 or -1: the y direction that goes from the face into the row's depth. */
	private int inwards(int row, boolean front) {
		if (type == PalletRackType.TWO_ROWS_ONE_AISLE) {
			return row == 0 ? -1 : 1;
		}
		return type == PalletRackType.ONE_ROW_TWO_AISLES && !front ? -1 : 1;
	}

	private static Position fill(Position out, double px, double py, double pz) {
		if (out == null) {
			out = new Position();
		}
		out.setLocation(px, py, pz);
		return out;
	}

	/** The point inCellOffset along and inCellDepth into cell (row, position, level), from its front face. */
	public Position getPositionAtCell(int row, int position, int level, int deepPosition, double inCellOffset,
			double inCellDepth, boolean forPresentation, Position out) {
		return fill(out, x + position * cellWidth + inCellOffset, faceY(row, true) + inwards(row, true) * inCellDepth,
				z + level * levelHeight);
	}

	/** The middle of the aisle in front of the row's position, on the rack's base level; with two aisles the rear one when exit. */
	public Position getPositionInAisle(int row, int position, boolean exit, Position out) {
		double aisleY;
		switch (type) {
		case TWO_ROWS_ONE_AISLE:
			aisleY = y + depth + aisleWidth / 2;
			break;
		case ONE_ROW_TWO_AISLES:
			aisleY = exit ? y + aisleWidth + depth + aisleWidth / 2 : y + aisleWidth / 2;
			break;
		default:
			aisleY = y + aisleWidth / 2;
		}
		return fill(out, x + (position + 0.5) * cellWidth, aisleY, z);
	}

	/** The middle of the cell's face towards the aisle; with two aisles the rear face unless entry. */
	public Position getPositionAtCellEntry(int row, int position, int level, boolean entry, Position out) {
		boolean front = entry || type.numberOfAisles() == 1;
		return fill(out, x + (position + 0.5) * cellWidth, faceY(row, front), z + level * levelHeight);
	}

	/** Colours a cell by occupancy; drawing only. */
	public void updateColorMap(int row, int position, int level, int deepPosition, boolean occupied) {
	}

	/** Links the rack to the library descriptor that stores its agents; the stand-in rack reads nothing through the link. */
	public void setConnectedSystem_xjal(PalletRackAccess<?> system) {
	}
}
