/*
 * Combines several pallet racks into one storage that is addressed by a single global row index.
 * onStartup fetches one per-rack descriptor from the settings and builds the row lookup tables.
 * Each cell operation then turns the global row into a rack index and a local row, delegates to
 * that rack's descriptor, calls an empty overridable hook and, for put and remove, records
 * utilization. No cell method can work before onStartup, because the descriptors and row maps are
 * only created there. The second half of the class builds the icon shapes that show the occupied
 * count, the capacity and the mean utilization.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Position;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;
import com.miremex.engine.markup.PalletRackApproachDirection;
import com.miremex.engine.markup.PalletRackLocation;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type stored in the cells; every getter casts the descriptor's result to T without
 * checking it.
 */
public class RackSystem<T extends Agent> extends DEBlock implements PalletRackAccess<T> {
	/**
	 * The order of this array fixes the global row numbering: the rows of rack 0 come first, then
	 * the rows of rack 1, and so on.
	 */
	public PalletRack[] palletRacks;
	/**
	 * When true, utilization statistics are collected even if isStatisticsCollected() returns
	 * false.
	 */
	public boolean forceStatisticsCollection;
	public DrawMode drawMode;
	@MireMexInternalCodegenAPI
	private static String[] parameterNameCache;
	
	/**
	 * Gives the offset along a cell and the depth inside a cell at which an agent is placed for
	 * each draw mode; all modes except DRAW_INDICATION_ONLY use the default centred formulas.
	 */
	public static enum DrawMode {
		DRAW_DEFAULT,
		DRAW_CENTER,
		DRAW_TOPLEFT,
		/**
		 * Puts agents at the start edge of the cell and of each deep slot instead of at their
		 * centres.
		 */
		DRAW_INDICATION_ONLY {
			@Override
			public double getInCellOffset(PalletRack rack) {
				return 0;
			}
			
			@Override
			public double getInCellDepth(PalletRack rack, int side, int deepPosition) {
				// With depth 3 and 3 deep positions, deepPosition 1 gives 3*1/3 = 1.0, the near
				// edge of the second slot; side 1 uses the right-hand depth instead.
				return (side == 1 ? rack.getDepthRight() : rack.getDepth()) * deepPosition / rack.numberOfDeepPositions();
			}
		};
		
		public double getInCellOffset(PalletRack rack) {
			// This is half the cell width, which centres the agent along the cell.
			return rack.getCellWidth() / 2.0;
		}
		
		public double getInCellDepth(PalletRack rack, int side, int deepPosition) {
			// With depth 3 and 3 deep positions, deepPosition 1 gives 3*1.5/3 = 1.5, the middle of
			// the second slot.
			return (side == 1 ? rack.getDepthRight() : rack.getDepth()) * (deepPosition + 0.5) / rack.numberOfDeepPositions();
		}
	}

	// direct pallet rack descriptors in order that they are specified in the model
	public RackDescriptor_xjal[] descriptors;
	
	// index of each row converted to a PalletRack index in palletRacks array
	public int[] rowToRackIndex;
	
	// index of each row converted to a row in corresponding pallet rack
	public int[] rowToRackRow;
	
	// conversion from rack indices to first row of corresponding rack
	public int[] rackIndexToRow;
	
	/**
	 * These aliases let model code write RackSystem.DRAW_CENTER without naming the enum.
	 */
	public static final DrawMode DRAW_DEFAULT = DrawMode.DRAW_DEFAULT;
	public static final DrawMode DRAW_CENTER = DrawMode.DRAW_CENTER;
	public static final DrawMode DRAW_TOPLEFT = DrawMode.DRAW_TOPLEFT;
	public static final DrawMode DRAW_INDICATION_ONLY = DrawMode.DRAW_INDICATION_ONLY;

	/**
	 * Receives size/capacity with the current time after every put or remove, and once at startup;
	 * it is replaced when forceStatisticsCollection changes.
	 */
	public StatisticsContinuous statsUtilization = new StatisticsContinuous();
	
	@MireMexInternalCodegenAPI
	public PalletRack[] _palletRacks_DefaultValue_xjal()  {
		return new PalletRack[0];
	}
	
	/**
	 * The field is assigned before the change handler runs, and the handler reports an error
	 * through error(), so a runtime change to the racks is refused. Passing the same array
	 * reference does nothing.
	 */
	public void set_palletRacks(PalletRack[] value) {
		if (value == palletRacks) {
			return;
		}
		PalletRack[] oldValue = palletRacks;
		palletRacks = value;
		this.onChange_palletRacks_xjal(oldValue);
		onChange();
	}

	/**
	 * The current value is passed as the "old" value, so the same error handler runs.
	 */
	protected void onChange_palletRacks() {
		onChange_palletRacks_xjal(palletRacks);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_palletRacks_xjal(PalletRack[] oldValue) {
		error(Messages.formatMessage(Messages.parameterCannotChangeDynamically,"palletRacks"));
	}

	@MireMexInternalCodegenAPI
	public boolean _forceStatisticsCollection_DefaultValue_xjal()  {
		return false;
	}
	
	/**
	 * Assigning the same value returns early, so the statistics are not reset.
	 */
	public void set_forceStatisticsCollection(boolean value) {
		if (value == forceStatisticsCollection) {
			return;
		}
		boolean oldValue = forceStatisticsCollection;
		forceStatisticsCollection = value;
		this.onChange_forceStatisticsCollection_xjal(oldValue);
		onChange();
	}

	protected void onChange_forceStatisticsCollection() {
		onChange_forceStatisticsCollection_xjal(forceStatisticsCollection);
	}
	
	/**
	 * Any change drops the collected utilization values by replacing the statistics object.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_forceStatisticsCollection_xjal(boolean oldValue) {
		statsUtilization = new StatisticsContinuous();
	}

	@MireMexInternalCodegenAPI
	public DrawMode _drawMode_DefaultValue_xjal()  {
		return DRAW_INDICATION_ONLY;
	}
	
	/**
	 * Changing the draw mode only notifies through onChange(); its own handler does nothing.
	 */
	public void set_drawMode(DrawMode value) {
		if (value == drawMode) {
			return;
		}
		DrawMode oldValue = drawMode;
		drawMode = value;
		this.onChange_drawMode_xjal(oldValue);
		onChange();
	}

	protected void onChange_drawMode() {
		onChange_drawMode_xjal(drawMode);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_drawMode_xjal(DrawMode oldValue) {
	}

	/**
	 * Empty hook, called after the agent has been placed; row is the global row. Override it to
	 * react to puts.
	 */
	public void onPut(T agent, int row, int position, int level) {
		
	}
	
	/**
	 * Empty hook, called after removal with the global row, from both removeFromCell and remove.
	 */
	public void onRemove(T agent, int row, int position, int level) {
		
	}
	
	/**
	 * Empty hook, called after a cell has been reserved.
	 */
	public void onReserve(int row, int position, int level) {
		
	}
	
	/**
	 * Empty hook, called after a reservation has been released.
	 */
	public void onRelease(int row, int position, int level) {
		
	}
	
	@Override
	public void setParametersToDefaultValues (){
		super.setParametersToDefaultValues();
		palletRacks = _palletRacks_DefaultValue_xjal();
		forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
		drawMode = _drawMode_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean setDefault){
		switch (name) {
			case "palletRacks" :
				if (setDefault) {
					set_palletRacks((PalletRack[])value);
				}
				else {
					this.palletRacks = (PalletRack[])value;
				}
				return true;
			case "forceStatisticsCollection" :
				if (setDefault) {
					set_forceStatisticsCollection((boolean)value);
				}
				else {
					this.forceStatisticsCollection = (boolean)value;
				}
				return true;
			case "drawMode" :
				if (setDefault) {
					set_drawMode((DrawMode)value);
				}
				else {
					this.drawMode = (DrawMode)value;
				}
				return true;
		}
		return super.setParameter(name, value, setDefault);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends Object> T getParameter(String name) {
		switch (name) {
			case "palletRacks" :
				 return (T)palletRacks;
			case "forceStatisticsCollection" :
				 return (T)(Boolean) forceStatisticsCollection;
			case "drawMode" :
				 return (T)drawMode;
		}
		return super.getParameter(name);
	}
	
	@Override
	public String[] getParameterNames() {
		String[] cache = parameterNameCache;
		if (cache == null) {
			List<String> result = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			result.add("palletRacks");
			result.add("forceStatisticsCollection");
			result.add("drawMode");
			cache = result.toArray(new String[result.size()]);
			parameterNameCache = cache;
		}
		return cache;
	}
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementsCache = createElementDescriptors(RackSystem.class);
	
	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementsCache;
	}

	/**
	 * The global row is split into rack and local row through the two maps built in onStartup; the
	 * hook and the statistics update run only after the descriptor has returned the agent.
	 */
	public T removeFromCell(int row, int position, int level, boolean pull) {
		T removed = (T) descriptors[rowToRackIndex[row]].removeFromCell(rowToRackRow[row], position, level, pull);
		onRemove(removed, row, position, level);
		updateStatistics();
		return removed;
	}

	/**
	 * Delegates the lookup without any hook or statistics update; deepPosition selects the slot
	 * inside the cell.
	 */
	public T get(int row, int position, int level, int deepPosition) {
		return (T) descriptors[rowToRackIndex[row]].get(rowToRackRow[row], position, level, deepPosition);
	}

	/**
	 * The agent is stored first; the hook and the utilization sample come afterwards, so they see
	 * the new size.
	 */
	public void put(int row, int position, int level, boolean pull, Agent agent) {
		descriptors[rowToRackIndex[row]].put(rowToRackRow[row], position, level, pull, agent);
		onPut((T) agent, row, position, level);
		updateStatistics();
	}

	/**
	 * Sums the reserved cells over all racks; it is used by hasSpace and the icon text.
	 */
	public int reserved() {
		int result = 0;
		for (RackDescriptor_xjal descriptor : descriptors) {
			result += descriptor.reserved();
		}
		return result;
	}

	public int nReserved(int row, int position, int level) {
		return descriptors[rowToRackIndex[row]].nReserved(rowToRackRow[row], position, level);
	}

	/**
	 * The counter named row is really the rack index. The local row in the returned location is
	 * turned into a global one. Example: with rackIndexToRow [0,2], an agent in rack 1 at local
	 * row 0 is reported at row 2.
	 */
	public PalletRackLocation getCellOf(Agent element) {
		int row = 0;
		for (RackDescriptor_xjal descr : descriptors) {
			PalletRackLocation cell = descr.getCellOf(element);
			if (cell != null) {
				cell.row += rackIndexToRow[row];
				return cell;
			}
			row++;
		}
		return null;
	}
	
	@Override
	public void reserve(int row, int position, int level, boolean pull) {
		descriptors[rowToRackIndex[row]].reserve(rowToRackRow[row], position, level, pull);
		onReserve(row, position, level);
	}
	
	@Deprecated
	public T randomEntity() {
		return randomAgent();	
	}

	/**
	 * Releasing a reservation leaves size() unchanged, so only the hook runs.
	 */
	public void release(int row, int position, int level, boolean pull) {
		descriptors[rowToRackIndex[row]].release(rowToRackRow[row], position, level, pull);
		onRelease(row, position, level);
	}
	
	@Override
	public String toString() {
		String result = getFullName() + ": RackSystem\n";
		result += Messages.getMessage(Messages.consistsOfLabel) + palletRacks.length + Messages.getMessage(Messages.storagesSuffix);
		result += Messages.getMessage(Messages.capacityLabel) + capacity() + "\n";
		if (isStatsEnabled()) {
			result += Messages.getMessage(Messages.utilizationLabel) + format(statsUtilization.mean()) + "\n";
		}
		result += Messages.getMessage(Messages.reservedCellsLabel) + reserved() + "\n";
		result += Messages.getMessage(Messages.containsLabel) + size() + Messages.getMessage(Messages.agentsSuffix);
		return result;
	}

	/**
	 * With farthest true, positions are scanned from 0 upward; otherwise from the largest position
	 * count down. The first free cell found by findFreeLocation is returned, or null when every
	 * cell is taken.
	 */
	public PalletRackLocation getFreeCell(boolean farthest) {
		int maxPositions = getMaxPositions();
		if (farthest) {
			for (int position = 0; position < maxPositions; position++) {
				PalletRackLocation freeLocation = findFreeLocation(position);
				if (freeLocation != null) {
					return freeLocation;
				}
			}
		} else {
			for (int position = maxPositions - 1; position >= 0; position--) {
				PalletRackLocation freeLocation = findFreeLocation(position);
				if (freeLocation != null) {
					return freeLocation;
				}
			}
		}
		return null;
	}

	/**
	 * The cell is looked up before removal so that onRemove can get the global row (the rack's
	 * first row plus the local row). Returns null when no rack holds the agent.
	 */
	public T remove(Agent agent) {
		int row = 0;
		for (RackDescriptor_xjal descriptor : descriptors) {
			PalletRackLocation cell = descriptor.getCellOf(agent);
			if (cell != null) {
				descriptor.remove(agent);
				onRemove((T) agent, rackIndexToRow[row] + cell.row, cell.position, cell.level);
				updateStatistics();
				return (T) agent;
			}
			row++;
		}
		return null;
	}

	public void resetStats() {
		if (isStatsEnabled()) {
			statsUtilization.reset();
		}
	}

	/**
	 * Asks each rack in order and stops at the first rack that holds the agent.
	 */
	public boolean contains(Agent agent) {
		for (RackDescriptor_xjal descriptor : descriptors) {
			if (descriptor.contains(agent)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sums the capacities of the racks and returns 0 when palletRacks is null; it reads the racks
	 * directly, so it also works before onStartup.
	 */
	public int capacity() {
		int result = 0;
		if (palletRacks != null) {
			for (PalletRack rack : palletRacks) {
				result += rack.capacity();
			}
		}
		return result;
	}

	/**
	 * Reserved cells count as occupied. Example: capacity 10, size 7, reserved 3 gives 10 < 10,
	 * which is false.
	 */
	public boolean hasSpace() {
		if (size() + reserved() < capacity()) {
			return true;
		}
		return false;
	}

	/**
	 * The local row is used for the descriptor's geometry; the result object is passed through for
	 * the descriptor to fill and return.
	 */
	public Position getPositionAtCell(int row, int position, int level, int deepPosition,
			double x, double y, boolean forPresentation, Position result) {
		return descriptors[rowToRackIndex[row]].getPositionAtCell(rowToRackRow[row], position,
				level, deepPosition, x, y, forPresentation, result);
	}

	/**
	 * Counts the agents stored in all racks.
	 */
	public int size() {
		int result = 0;
		for (RackDescriptor_xjal descriptor : descriptors) {
			result += descriptor.size();
		}
		return result;
	}

	@Override
	void updateStatistics() {
		if (isStatsEnabled()) {
			double cap = capacity();
			double value = cap == 0.0 ? 0 : size() / cap;
			statsUtilization.add(value, time());
		}
	}

	/**
	 * Walks the racks in order and subtracts each rack's size until the index falls inside one.
	 * Example: sizes [2,3] and index 3 give index 1 in the second rack. Returns null when the
	 * index is at or past size().
	 */
	public T getByIndex(int index) {
		if (index >= size()) {
			return null;
		}
		for (RackDescriptor_xjal descriptor : descriptors) {
			if (descriptor.size() > index) {
				return (T) descriptor.getByIndex(index);
			} else {
				index -= descriptor.size();
			}
		}
		return null;
	}

	/**
	 * Free means free as the rack's descriptor decides; reservations are handled inside it.
	 */
	public boolean isFree(int row, int position, int level) {
		return descriptors[rowToRackIndex[row]].isFree(rowToRackRow[row], position, level);
	}

	/**
	 * Returns false when the row is past the total row count, or when the local row, position or
	 * level is past the counts of that rack.
	 */
	public boolean cellExists(int row, int position, int level) {
		if (row >= rowToRackIndex.length) {
			return false;
		}
		PalletRack rack = palletRacks[rowToRackIndex[row]];
		if (rowToRackRow[row] >= rack.numberOfRows() || position >= rack.numberOfPositions() || level >= rack.numberOfLevels()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the largest position count of any rack; getFreeCell uses it as its scan range, and
	 * racks with fewer positions are skipped by findFreeLocation.
	 */
	public int getMaxPositions() {
		int result = 0;
		for (PalletRack rack : palletRacks) {
			result = Math.max(result, rack.numberOfPositions());
		}
		return result;
	}

	/**
	 * forStorage is passed to the descriptor unchanged; the row is translated first.
	 */
	public Position getPositionInAisle(int row, int position, boolean forStorage, Position result) {
		return descriptors[rowToRackIndex[row]].getPositionInAisle(rowToRackRow[row], position, forStorage, result);
	}

	/**
	 * Looks up the PalletRack itself, not its descriptor, for a global row.
	 */
	public PalletRack getPalletRack(int row) {
		return palletRacks[rowToRackIndex[row]];
	}

	/**
	 * Tries each rack in array order, then each local row, then each level, at this one position.
	 * Racks with fewer positions are skipped. The first free cell is returned with its row
	 * converted to a global row.
	 */
	private PalletRackLocation findFreeLocation(int position) {
		for (int i = 0; i < palletRacks.length; i++) {
			RackDescriptor_xjal descriptor = descriptors[i];
			if (position < descriptor.positions) {
				for (int row = 0; row < descriptor.rows; row++) {
					for (int level = 0; level < descriptor.levels; level++) {
						if (descriptor.isFree(row, position, level)) {
							return new PalletRackLocation(rackIndexToRow[i] + row, position, level);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Convenience overload that takes the coordinates from a location object already in global
	 * rows.
	 */
	public T removeFromCell(PalletRackLocation location, boolean deepAtEnd) {
		return removeFromCell(location.row, location.position, location.level, deepAtEnd);
	}

	/**
	 * Counts the free slots in one cell as the rack's descriptor reports them.
	 */
	public int nFree(int row, int position, int level) {
		return descriptors[rowToRackIndex[row]].nFree(rowToRackRow[row], position, level);
	}

	/**
	 * deepAtEnd is passed to the descriptor, which decides which end of the cell is the entry.
	 */
	public Position getPositionAtCellEntry(int row, int position, int level, boolean deepAtEnd, Position result) {
		return descriptors[rowToRackIndex[row]].getPositionAtCellEntry(rowToRackRow[row], position, level, deepAtEnd, result);
	}

	@Override
	public PalletRackApproachDirection getApproachDirection(Agent agent, int prevRow) {
		if (prevRow >= 0) {
			return descriptors[rowToRackIndex[prevRow]].getApproachDirection(agent, rowToRackRow[prevRow]);
		} else {
			int row = 0;
			for (RackDescriptor_xjal descriptor : descriptors) {
				PalletRackApproachDirection dir = descriptor.getApproachDirection(agent, -1);
				if (dir != null) {
					return dir;
				} else {
					row++;
				}
			}
		}
		return null;
	}

	/**
	 * Counts the rows across all racks; it is valid only after onStartup has built the map.
	 */
	public int nRows() {
		return rowToRackIndex.length;
	}

	/**
	 * The counts are per rack, so rows of different racks can report different values.
	 */
	public int nPositions(int row) {
		return descriptors[rowToRackIndex[row]].positions;
	}

	public int nLevels(int row) {
		return descriptors[rowToRackIndex[row]].levels;
	}

	public int nDeepPositions(int row) {
		return descriptors[rowToRackIndex[row]].deepPositions;
	}

	/**
	 * Picks an index through uniform_discr with upper argument size()-1 and resolves it with
	 * getByIndex. Returns null when the system is empty.
	 */
	public T randomAgent() {
		if (size() == 0) {
			return null;
		}
		return getByIndex(uniform_discr(size() - 1));
	}

	/**
	 * Both put and remove depend on this, as do the icon texts and resetStats.
	 */
	boolean isStatsEnabled() {
		if (forceStatisticsCollection || isStatisticsCollected()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the current model time; nothing in the shown code calls it.
	 */
	private double getCurrentTime() {
		return time();
	}
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	
	// #####################################
	// #            presentation           #
	// #####################################
	
	

	/* -- Fonts -- */

	@MireMexInternalCodegenAPI protected static final Font _textSlash_Font = new Font("SansSerif", Font.PLAIN, 8);
	/**
	 * The utilization text shares the font of the size/capacity text.
	 */
	@MireMexInternalCodegenAPI protected static final Font _iconInfoSizeCapacity_Font = new Font("SansSerif", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI protected static final Font _iconInfoUtilization_Font = _iconInfoSizeCapacity_Font;

	/* -- Fillings -- */

	protected static final Color _iconBackground_Fill_Color = new Color(0xFF7AA1D9, true);
	protected static final Color _iconBarUtilizationInstant_Fill_Color = new Color(0xFF7AA1D9, true);
	protected static final Color _iconColorUtilization_Fill_Color = new Color(0xFF7AA1D9, true);

	/* -- Animation shapes IDs -- */
	@MireMexInternalCodegenAPI protected static final int _textSlash = 0x00000001;
	@MireMexInternalCodegenAPI protected static final int _iconClickSensor = 0x00000002;
	@MireMexInternalCodegenAPI protected static final int _iconInfoSizeCapacity = 0x00000003;
	@MireMexInternalCodegenAPI protected static final int _iconInfoUtilization = 0x00000004;
	@MireMexInternalCodegenAPI protected static final int _iconInfo = 0x00000005;
	@MireMexInternalCodegenAPI protected static final int _iconBackground = 0x00000006;
	@MireMexInternalCodegenAPI protected static final int _iconBarUtilizationInstant = 0x00000007;
	@MireMexInternalCodegenAPI protected static final int _iconInfoButton = 0x00000008;
	@MireMexInternalCodegenAPI protected static final int _iconInfoButtonLine = 0x00000009;
	@MireMexInternalCodegenAPI protected static final int _line2 = 0x0000000A;
	@MireMexInternalCodegenAPI protected static final int _line3 = 0x0000000B;
	@MireMexInternalCodegenAPI protected static final int _rectangle1 = 0x0000000C;
	@MireMexInternalCodegenAPI protected static final int _rectangle3 = 0x0000000D;
	@MireMexInternalCodegenAPI protected static final int _line4 = 0x0000000E;
	@MireMexInternalCodegenAPI protected static final int _line7 = 0x0000000F;
	@MireMexInternalCodegenAPI protected static final int _iconMnemonic = 0x00000010;
	@MireMexInternalCodegenAPI protected static final int _iconColorUtilization = 0x00000011;
	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 0x00000012;


	/* -- Shapes -- */

	protected ShapeText textSlash;
	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoSizeCapacity;
	protected ShapeText iconInfoUtilization;
	protected ShapeGroup iconInfo;
	protected ShapePolyLine iconBackground;
	protected ShapeRectangle iconBarUtilizationInstant;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;
	protected ShapeLine line2;
	protected ShapeLine line3;
	protected ShapeRectangle rectangle1;
	protected ShapeRectangle rectangle3;
	protected ShapeLine line4;
	protected ShapeLine line7;
	protected ShapeGroup iconMnemonic;
	protected ShapePolyLine iconColorUtilization;

	/* -- Points -- */


	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		// Vertex offsets relative to the shape's anchor. The DX and DY arrays of each polyline
		// must have as many entries as the point count given in createShapes: 6 here, 5 for the
		// background, 3 for the info button and 4 for the utilization colour.
		return new double[] {0, 0, 29, 38, 38, 8};
	}


	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[] {0, 10, 10, 1, -8, -8};
	}


	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[] {0, 0, 0, 0, 0, 0};
	}


	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDX_xjal() {
		return new double[] {0, 0, 40, 40, 9};
	}


	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDY_xjal() {
		return new double[] {0, 11, 11, -9, -9};
	}


	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDZ_xjal() {
		return new double[] {0, 0, 0, 0, 0};
	}


	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[] {0, -10, 6.123233995736766E-16};
	}


	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[] {0, 10, 10};
	}


	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[] {0, 0, 0};
	}


	@MireMexInternalCodegenAPI
	protected static final double[] _iconColorUtilization_pointsDX_xjal() {
		return new double[] {0, 9, 9, 0};
	}


	@MireMexInternalCodegenAPI
	protected static final double[] _iconColorUtilization_pointsDY_xjal() {
		return new double[] {0, 0, -20, -11};
	}


	@MireMexInternalCodegenAPI
	protected static final double[] _iconColorUtilization_pointsDZ_xjal() {
		return new double[] {0, 0, 0, 0};
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		// No level elements are added; the empty array keeps the call that doCreate makes valid.
		level.addAll(new LevelElement[] {
		});
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int id, int count, double x, double y) {
		switch (id) {
			case _iconClickSensor:
				// iconClickSensor - ShapePolyLine
				// the click is consumed by the sensor shape
				return true;
			case _iconInfoButton:
				// iconInfoButton - ShapePolyLine
				{if(!isCountersVisible()){setCountersVisible(true);}
				else setCountersVisible(false);}
				break;
			case _iconBackground:
				// iconBackground - ShapePolyLine
				// the click is consumed by the background shape
				return true;
			case _iconInfo:
				// iconInfo - ShapeGroup
				setCountersVisible(false);
				break;
			default:
				return super.onShapeClick(id, count, x, y);
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private void colorTextBlack(ShapeText shape) {
		// textSlash - ShapeText
		shape.setColor(ColorConstants.black);
	}

	@MireMexInternalCodegenAPI
	private void updateSizeCapacityText(ShapeText shape) {
		// iconInfoSizeCapacity - ShapeText
		shape.setX(20);
		shape.setY(9);
		shape.setText(
				(
				 (reserved() > 0 ? format(size()) + " [" + format(reserved()) + "]" : format(size()))
				).toString()
				 + 
				("/").toString()
				 + 
				(format(capacity())).toString());
	}

	@MireMexInternalCodegenAPI
	private void updateUtilizationText(ShapeText shape) {
		// iconInfoUtilization - ShapeText
		boolean visible = isStatsEnabled();
		shape.setVisible(visible);
		if (visible) {
			shape.setX(2);
			shape.setY(-13);
			shape.setText(
					String.valueOf((int)(statsUtilization.mean() * 100))
					 + 
					("%").toString());
		}
	}

	@MireMexInternalCodegenAPI
	private void updateCountersVisibility(ShapeGroup shape) {
		// iconInfo - ShapeGroup
		shape.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateUtilizationBar(ShapeRectangle shape) {
		// iconBarUtilizationInstant - ShapeRectangle
		shape.setWidth(ColorPalette.rampedValue(size(), capacity(), false, 20));
		shape.setFillColor(ColorPalette.DEEP_BLUE);
	}

	@MireMexInternalCodegenAPI
	private void updateInfoButtonFill(ShapePolyLine shape) {
		// iconInfoButton - ShapePolyLine
		shape.setFillColor(ColorPalette.ROYAL_BLUE);
	}

	@MireMexInternalCodegenAPI
	private void colorLineWhite(ShapeLine shape) {
		// iconInfoButtonLine - ShapeLine
		shape.setColor(ColorConstants.white);
	}

	@MireMexInternalCodegenAPI
	private void updateUtilizationColor(ShapePolyLine shape) {
		// iconColorUtilization - ShapePolyLine
		boolean visible = isStatsEnabled();
		shape.setVisible(visible);
		if (visible) {
			shape.setFillColor(ColorPalette.utilizationColor(statsUtilization.mean()));
		}
	}

	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	private void createShapes() {
		textSlash = new ShapeText(SHAPE_DRAW_2D, true, 65, 34, 0, 0, null, "/", _textSlash_Font, ALIGNMENT_CENTER) {
			@Override
			public void updateDynamicProperties() {
				colorTextBlack(this);
				super.updateDynamicProperties();
			}
		};
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 51, 49, 0, null, null, 6, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconClickSensor, 0, x, y);
			}
		};
		iconInfoSizeCapacity = new ShapeText(SHAPE_DRAW_2D, true, 20, -2, 0, 0, ColorConstants.blue, "0", _iconInfoSizeCapacity_Font, ALIGNMENT_CENTER) {
			@Override
			public void updateDynamicProperties() {
				updateSizeCapacityText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoUtilization = new ShapeText(SHAPE_DRAW_2D, true, 31, -3, 0, 0, ColorConstants.blue, "25%", _iconInfoUtilization_Font, ALIGNMENT_RIGHT) {
			@Override
			public void updateDynamicProperties() {
				updateUtilizationText(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 50, 49, 0, null, _iconBackground_Fill_Color, 5, _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconBackground, 0, x, y);
			}
		};
		iconBarUtilizationInstant = new ShapeRectangle(SHAPE_DRAW_2D, true, 59, 60, 0, 4.71238898038469, null, _iconBarUtilizationInstant_Fill_Color, 8.000000000000007, 31.0, 10, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateUtilizationBar(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 90, 50, 0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateInfoButtonFill(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			@Override
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconInfoButton, 0, x, y);
			}
		};
		iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 90, 50, 0, null, -10, 10, 0, 1, 10, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				colorLineWhite(this);
				super.updateDynamicProperties();
			}
		};
		line2 = new ShapeLine(SHAPE_DRAW_2D, true, -2, 2, 0, ColorConstants.white, 10, 0, 0, 2, 10, LINE_STYLE_SOLID);
		line3 = new ShapeLine(SHAPE_DRAW_2D, true, 8, -9, 0, ColorConstants.white, 0, 14, 0, 2, 10, LINE_STYLE_SOLID);
		rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D, true, -1, -5, 0, 0, null, ColorConstants.white, 6, 4, 10, 1, LINE_STYLE_SOLID);
		rectangle3 = new ShapeRectangle(SHAPE_DRAW_2D, true, -13, -5, 0, 0, null, ColorConstants.white, 6, 4, 10, 1, LINE_STYLE_SOLID);
		line4 = new ShapeLine(SHAPE_DRAW_2D, true, -4, -9, 0, ColorConstants.white, 0, 14, 0, 2, 10, LINE_STYLE_SOLID);
		line7 = new ShapeLine(SHAPE_DRAW_2D, true, -14, 2, 0, ColorConstants.white, 10, 0, 0, 2, 10, LINE_STYLE_SOLID);
		iconColorUtilization = new ShapePolyLine(SHAPE_DRAW_2D, true, 50, 60, 0, null, _iconColorUtilization_Fill_Color, 4, _iconColorUtilization_pointsDX_xjal(), _iconColorUtilization_pointsDY_xjal(), _iconColorUtilization_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateUtilizationColor(this);
				super.updateDynamicProperties();
			}
		};
	}

	@MireMexInternalCodegenAPI
	private void createIconGroups() {
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50, 50, 0, 0, new Object[] {iconInfoSizeCapacity, iconInfoUtilization}) {
			@Override
			public void updateDynamicProperties() {
				updateCountersVisibility(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			@Override
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconInfo, 0, x, y);
			}
		};
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 74, 51, 0, 0, new Object[] {line2, line3, rectangle1, rectangle3, line4, line7});
	}

	@MireMexInternalCodegenAPI
	private void afterCreate() {
	}

	/**
	 * The level is created before the shapes; doCreate later initializes the level and wraps it in
	 * the presentation group.
	 */
	private void createLevels() {
		level = new Level(this, new String("level"), SHAPE_DRAW_2D3D, 0, true, true);
		levels = new Level[] {
				level
		};
		createShapes();
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	/**
	 * Builds the level and the shapes straight away, so that doCreate can group them.
	 */
	public RackSystem(Engine engine, Agent owner, AgentList<? extends RackSystem> collection) {
		super(engine, owner, collection);
		initializePresentation();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		refreshPresentation();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initializePresentation();
	}

	@MireMexInternalCodegenAPI
	private void initializePresentation() {
		createLevels();
		refreshPresentation();
	}

	@MireMexInternalCodegenAPI
	private void refreshPresentation() {
	}

	protected Level level;
	private Level[] levels;
	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;
	
	public RackSystem() {

	}
	
	/**
	 * Marks the parameters as set and assigns the fields directly, so no change handler runs; the
	 * values are checked only in onStartup.
	 */
	public RackSystem(PalletRack[] palletRacks, boolean forceStatisticsCollection, DrawMode drawMode){
		markParametersAreSet();
		this.palletRacks = palletRacks;
		this.forceStatisticsCollection = forceStatisticsCollection;
		this.drawMode = drawMode;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		initializePlainVariables();
		createIconGroups();
		addLevelElements();
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, 
			new Object[] {level});
		icon = new ShapeModelElementsGroup(
			this, 
			(ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.processmodeling.RackSystem.icon", "modelElementDescriptors"), 
			new Object[] {
				textSlash,
				iconClickSensor,
				iconInfo,
				iconBackground,
				iconBarUtilizationInstant,
				iconInfoButton,
				iconInfoButtonLine,
				iconMnemonic,
				iconColorUtilization,
			});
			icon.setIconOffsets(50, 30);
		setupInitialConditions_xjal(RackSystem.class);
		afterCreate();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupExt_xjal(AgentExtension extension) {
		// Sets the speed to 1/60 MPS only when the extension implements both interfaces and the
		// extension already attached does not implement ExtWithSpaceType.
		if (extension instanceof ExtAgentWithSpatialMetrics
			&& extension instanceof ExtWithSpaceType
			&& !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
			((ExtAgentWithSpatialMetrics) extension).setSpeed(1 / 60.0, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		if (palletRacks == null || palletRacks.length == 0) {
			error(Messages.formatMessage(Messages.parameterNotSpecified,"palletRacks"));
		}
		descriptors = new RackDescriptor_xjal[palletRacks.length];
		rackIndexToRow = new int[palletRacks.length];
		int nextRow = 0;
		for (int i = 0; i < palletRacks.length; i++) {
			PalletRack rack = palletRacks[i];
			RackDescriptor_xjal descriptor = getSettings().getPalletRackDescriptor_xjal(rack);
			descriptors[i] = descriptor;
			descriptor.setRackSystem(this);
			rackIndexToRow[i] = nextRow;
			nextRow += rack.numberOfRows();
		}
		rowToRackIndex = new int[nextRow];
		rowToRackRow = new int[nextRow];
		int row = 0;
		int column = 0;
		for (PalletRack rack : palletRacks) {
			for (int subRow = 0; subRow < rack.numberOfRows(); subRow++) {
				rowToRackIndex[row] = column;
				rowToRackRow[row] = subRow;
				row++;
			}
			column++;
		}
		updateStatistics();
	}

	@MireMexInternalCodegenAPI @Override
	public void setupPlainVariables_xjal() {
		initializePlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initializePlainVariables() {
	}

	@Override
	public AgentList<? extends RackSystem> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends RackSystem> agentsInRange(double range) {
		return super.agentsInRange(range);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		statsUtilization.destroyUpdater_xjal();
		logToDB(statsUtilization, "statsUtilization");
		super.onDestroy();
	}

}
