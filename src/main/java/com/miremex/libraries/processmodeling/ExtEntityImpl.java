/*
 * Per-agent entity extension for process flowcharts. It gives each agent an id from a counter kept
 * on the root agent, a palette colour, a size in meters and animation offsets, and it tracks the
 * resource units the agent has seized, the agents it contains and the block it currently occupies.
 * Moving between blocks goes through setFlowchartBlock, which records the previous activity state
 * through setFlowchartActivityType before replacing the block, then fires exit and enter
 * callbacks. While the entity is passed between ports it keeps a stack of out-ports plus a
 * destination in-port: setOutPort pushes, cancelInFlight unwinds and completeTransmission clears.
 * A location snapshot lets a position be captured and restored once per capture.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentExtensionFactory;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtAgentWithSpatialMetricsDelegate;
import com.miremex.engine.ExtDefaultAnimationProvider;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({ "rawtypes", "unchecked" })
class ExtEntityImpl extends ExtAgentWithSpatialMetricsDelegate<ExtAgentWithSpatialMetrics> implements ExtEntity
{
	// One factory instance is registered under both ExtEntity and ExtEntityImpl, so a lookup by
	// either class creates an ExtEntityImpl for the agent.
	static void registerFactory()
	{
		AgentExtensionFactory<ExtEntityImpl> factory = new AgentExtensionFactory<ExtEntityImpl>() {

			public ExtEntityImpl createEntity(Agent agent)
			{
				return new ExtEntityImpl(agent);
			}

			@Override
			public AgentExtension create(Agent agent)
			{
				return createEntity(agent);
			}
		};

		AgentExtensionFactory.register(ExtEntity.class, factory);
		AgentExtensionFactory.register(ExtEntityImpl.class, factory);
	}

	// Computed once for the class; supportsInterface answers by plain set membership.
	private static final Set<Class<?>> SUPPORTED_INTERFACES = getSupportedInterfaces_xjal(ExtEntityImpl.class);

	private static final long serialVersionUID = 1L;
	// Shared zero-length array, so a new entity allocates no path storage until setOutPort grows
	// it through ensurePathCapacity.
	private static final OutPort[] EMPTY_PORTS = new OutPort[0];

	@MireMexInternalAPI
	public boolean supportsInterface(Class<?> classToCheck)
	{
		return SUPPORTED_INTERFACES.contains(classToCheck);
	}

	public Class<ExtAgentWithSpatialMetrics> extClass()
	{
		return ExtAgentWithSpatialMetrics.class;
	}

	// Ids come from a counter stored as a custom object on the root agent and created at 0 on
	// first use; the pre-increment gives the first entity id 1 and the second id 2.
	// flowchartActivityTime starts at the current time, so an activity change at that same time
	// writes no log entry.
	public ExtEntityImpl(Agent agent)
	{
		super(agent);
		color = colorFor(agent);
		// set id
		ExtRootModelAgent extRoot = agent.getRootAgent().ext(ExtRootModelAgent.class);
		EntityIdCounter counter = (EntityIdCounter)extRoot.getCustomObject(ProcessModelingUtilities.DataKey.ENTITY_ID_COUNTER);
		if (counter == null)
		{
			counter = new EntityIdCounter(0);
			extRoot.setCustomObject(ProcessModelingUtilities.DataKey.ENTITY_ID_COUNTER, counter);
		}
		id = ++counter.value;
		flowchartActivityTime = getAgent().time();
		
	}

	static final int FLAG_NONE = 0;
	static final int FLAG_BIT_0 = 1;
	static final int FLAG_BIT_1 = 2;
	static final int FLAG_BIT_2 = 4;
	static final int FLAG_BIT_3 = 8;

	// Bit set tested by hasFlag; hasFlag needs every bit of its argument, so with flags = 1,
	// hasFlag(FLAG_BIT_0 | FLAG_BIT_1) is false and hasFlag(FLAG_NONE) is true.
	int flags;
	
	boolean hasFlag(int flag) { if ((flags & flag) == flag) return true; return false; }
	void setFlag(int flag) { flags |= flag; }
	void clearFlag(int flag) { flags &= ~flag; }
	
	public double getFlowchartEntryTime() {
		return flowchartEntryTime;
	}
	
	// The list is created on first use and units are appended, so it stays in seize order; the
	// agent's onSeizeResource callback follows the insert.
	void addResourceUnit(Agent unit) {
		if (resourceUnits == null) resourceUnits = new LinkedList<>();
		resourceUnits.addLast(unit);
		getAgent().onSeizeResource(unit);
	}

	// onReleaseResource fires only when the unit was actually in the list; a null list or an
	// absent unit returns false with no callback.
	boolean removeResourceUnit(Agent unit) {
		if (resourceUnits == null)
			return false;
		if (resourceUnits.remove(unit)) {
			getAgent().onReleaseResource(unit);
			return true;
		}
		return false;
	}
	
	// Units that themselves hold units are released depth-first before being detached and having
	// their current task finished. The list is cleared after the loop rather than shrunk inside
	// it, which keeps the iteration valid.
	void releaseAllResourceUnits() {
		if (resourceUnits == null || resourceUnits.isEmpty())
			return;
		
		for (Agent unit : resourceUnits) {
			ExtEntityImpl unitExt = unit.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
			unitExt.releaseAllResourceUnits();

			ResourceUnitExtension unitExt2 = unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
			ResourceUnitTask task = unitExt2.currentTask();
			unitExt2.setAttached(null);
			task.finish();
			getAgent().onReleaseResource(unit);
		}
		resourceUnits.clear();
	}

	@Override
	public List<Agent> resourceUnits() {
		// Returns a read-only view, so units added or removed later show through it.
		return resourceUnits == null ? Collections.emptyList() : Collections.unmodifiableList(resourceUnits);
	}

	boolean hasResourceUnits()
	{
		if (resourceUnits == null || resourceUnits.isEmpty())
		{
			return false;
		}
		return true;
	}

	@Override
	public List<Agent> resourceUnitsOfSeize(Agent seize) {
		if (resourceUnits == null)
			return Collections.emptyList();
		
		List<Agent> result = new ArrayList<>();
		for (Agent unit : resourceUnits)
			if (unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).isSeizedBy(seize))
				result.add(unit);
		return Collections.unmodifiableList(result);
	}

	@Override
	public List<Agent> resourceUnitsOfPool(Agent pool) {
		if (resourceUnits == null)
			return Collections.emptyList();
		
		List<Agent> result = new ArrayList<>();
		for (Agent unit : resourceUnits)
			if (unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).resourcePool() == pool)
				result.add(unit);
		return Collections.unmodifiableList(result);
	}

	@Override
	public Agent resourceUnitOfPool(Agent pool) {
		if (resourceUnits != null)
			for (Agent unit : resourceUnits)
				if (unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).resourcePool() == pool)
					return unit;

		return null;
	}
	
	// Same pool search but skips excl, which finds a second unit of the same pool when one is
	// being set aside.
	Agent findUnitFor(ResourcePool pool, Agent excl) {
		if (resourceUnits == null) return null;
		
		for (Agent unit : resourceUnits)
			if (unit != excl && 
				unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).resourcePool() == pool)
				return unit;
		
		return null;
	}

	// Created on first add; duplicates are kept, and removeAgentFromContents drops only the first
	// matching entry.
	LinkedList<Agent> contents = null;

	public void addAgentToContents(Agent agent)
	{
		if (contents == null)
		{
			contents = new LinkedList<>();
		}
		contents.add(agent);
	}

	public boolean removeAgentFromContents(Agent agent)
	{
		if (contents != null)
		{
			if (contents.remove(agent))
			{
				return true;
			}
		}

		return false;
	}

    // Dimensions are stored in meters; the unit-taking getters convert from METER into the
    // requested unit.
    public final double getLength()
    {
    	return length;
    }

    public final double getLength(LengthUnits to)
    {
    	return AgentConstants.METER.convertTo(getLength(), to);
    }

    // The negated test !(length > 0) rejects NaN as well as zero and negative values. Length is
    // also refused while the current block is a Conveyor.
    public void setLength(double length)
    {
    	if (!(length > 0))
    	{
    		error("Length should be a positive number: %f", length);
    	}
        if (currentBlock() instanceof Conveyor)
        {
            error("Cannot change entity (%s) length while moving in a conveyor (%s)", this, currentBlock().getFullName());
        }
        this.length = length;
    }

    // Converts into meters and then goes through the validating setter, so the same checks apply.
    public final void setLength(double length, LengthUnits from)
    {
        setLength(from.convertTo(length, AgentConstants.METER));
    }

    public final double getWidth()
    {
        return width;
    }

    public final double getWidth(LengthUnits to)
    {
        return AgentConstants.METER.convertTo(getWidth(), to);
    }

    public void setWidth(double width)
    {
    	if (!(width > 0))
    	{
    		error("Width should be a positive number: %f", width);
    	}
        this.width = width;
    }

    public final void setWidth(double width, LengthUnits from)
    {
        setWidth(from.convertTo(width, AgentConstants.METER));
    }

    public final double getHeight()
    {
        return height;
    }

    public final double getHeight(LengthUnits to)
    {
        return AgentConstants.METER.convertTo(getHeight(), to);
    }

    public void setHeight(double height)
    {
    	if (!(height > 0))
    	{
    		error("Height should be a positive number: %f", height);
    	}
        this.height = height;
    }

    public final void setHeight(double height, LengthUnits from)
    {
        setHeight(from.convertTo(height, AgentConstants.METER));
    }
    
    private void checkSpace()
    {
    	if (getSpace() == null)
    	{
        	error("Agent should live in some space");
    	}
    }

	// An entity that never held contents gets an empty list.
	public List<Agent> contents()
	{
		return contents != null ? Collections.unmodifiableList(contents) : Collections.emptyList();
	}
	
	// NaN stands for "no entry time recorded".
	double flowchartEntryTime = Double.NaN;
	
	@Deprecated
	boolean flagged = false;
	
	// Null until the first addResourceUnit; every reader here treats null like an empty list.
	LinkedList<Agent> resourceUnits;

	private Visibility visibility = Visibility.DEFAULT;
	
	public enum Visibility
	{
		DEFAULT, SHOW, HIDE;
	}
	
	// Next slot number handed out by updateUnitSlot; decremented when a specific slot is passed
	// on.
	private int slotCounter = 0;
	
	// ============ PATH and PORTS ==== //
	// pending resource requests
	LinkedList<ResourceRequest> requests = new LinkedList<ResourceRequest>();
	// Open service objects referencing this entity
	Set<ResourceEntityServiceTask> serviceTasks = new LinkedHashSet<>();

	// outPorts[0..outPortCount) is the stack of out-ports the entity has passed through during a
	// transmission, oldest first; inPort is the destination in-port.
	OutPort[] outPorts = EMPTY_PORTS;
	int outPortCount = 0;
	InPort inPort = null;

	// Unwinds the path from its newest end back to source. Each popped out-port's in-port is told
	// the entity left (flagged when it is the destination), and the out-port is told it
	// transmitted (flagged when it is source). Example: path [A, B, C] with source B pops C, then
	// B, leaves [A] and sets inPort to A's in-port. If source is not on the path, everything is
	// popped and inPort stays null. With no destination, only a single unconnected out-port
	// returns quietly.
	final void cancelInFlight(OutPort source)
	{
		if (inPort == null)
		{
			if (outPortCount != 1)
				throw error("Internal error: cancelling entity with some path but unknown destination: %s", this);
			if (!getOutPort().isConnected())
				return;
			throw error("Internal error: cancelling entity with unknown destination: %s", this);
		}

		Agent agent = getAgent();
		if (outPortCount == 0)
		{
			inPort.markError();
			throw error("Internal error: Entity '%s' has no source. Occurred at block '%s'.", agent, 
					inPort.getAgent().getFullName());
		}

		InPort target = inPort;
		inPort = null;
		while (outPortCount > 0)
		{
			OutPort other = outPorts[outPortCount - 1];
			InPort other2 = other.getInPort();
			other2.onEntityLeft(agent, other2 == target);
			other.onTransmitted(agent, other == source);
			// Clearing the slot stops the array from holding on to released ports.
			outPorts[--outPortCount] = null; // cleanup
			if (other == source)
			{
				if (outPortCount > 0)
				{
					inPort = outPorts[outPortCount - 1].getInPort();
				}
				break;
			}
		}
	}

	private String blockName()
	{
		return currentBlock != null
			? currentBlock.getFullName()
			: "<null>";
	}

	// Empties the path but keeps the array capacity for the next transmission.
	final void completeTransmission()
	{
		for (int i = 0; i < outPortCount; ++i)
			outPorts[i] = null;
		outPortCount = 0;
		inPort = null;
	}

	final void setOutPort(OutPort port)
	{
		ensurePathCapacity(outPortCount + 1);
		outPorts[outPortCount++] = port;
	}

	// Grows to exactly the requested size, with no spare room: a third port on a length-2 array
	// reallocates to length 3.
	final void ensurePathCapacity(int size)
	{
		if (outPorts.length >= size)
			return;
		OutPort[] newpath = new OutPort[size];
		if (outPortCount > 0)
		{
			System.arraycopy(outPorts, 0, newpath, 0, outPortCount);
		}
		outPorts = newpath;
	}

	private final static int COLOR_COUNT = 100;

	// 100 spectrum colours, each darkened by 0.9, built once when the class loads.
	static final Color[] PALETTE = new Color[COLOR_COUNT];

	static
	{
		for (int i = 0; i < PALETTE.length; ++i)
		{
			PALETTE[i] = UtilitiesColor.darker(UtilitiesColor.spectrumColor(i, COLOR_COUNT), 0.9);
		}
	}

	private Color color;

	ShapeTopLevelPresentationGroup defaultAnimation = null;

	private double length = 1;
	private double width = 1;
	private double height = 1;
	private int id;
	private double offsetX;
	private double offsetY;
	private double offsetZ;
	private double offsetRotation;
	private double offsetVerticalRotation;
	private FlowchartBlock currentBlock = null;
	private FlowchartActivityType flowchartActivityType = FlowchartActivityType.NONE;
	private double flowchartActivityTime;
	// NaN while the entity is outside any block, which also makes timeInBlock NaN.
	double blockEnterTime = Double.NaN;
    
	double timeoutTime;
	double priority;
	double releaseTime;
	double delayTime;
	Object preemptingAgent;
	double pathSpeed;
	double enterIndex;
	
	

	// The activity type is switched before currentBlock changes, so any log of the previous state
	// names the old block; leaving to null keeps the current activity type. Exit callbacks run for
	// the old block, then enter callbacks receive both blocks. An entry is logged when the entity
	// leaves the flowchart (null) or the new block logs. Re-setting the same block does nothing.
	void setFlowchartBlock(FlowchartBlock block)
	{
		if (block == currentBlock)
		{
			return;
		}

		FlowchartBlock oldBlock = currentBlock;

		setFlowchartActivityType(block != null
				? block.defaultAgentActivityType()
				: flowchartActivityType, block);

		currentBlock = block;

		blockEnterTime = block != null
			? getAgent().time()
			: java.lang.Double.NaN;

		if (oldBlock != null)
		{
			getAgent().onExitFlowchartBlock(oldBlock);
		}
		if (block != null)
		{
			getAgent().onEnterFlowchartBlock(oldBlock, block);
		}

		if (block == null || block.isLoggingToDB(LoggingType.LOGGING))
		{
			UtilitiesDatabase.logIfNeeded(getAgent(),
					LoggingType.LOGGING_FLOWCHART_ENTRIES,
					() -> LogEntryFactory.flowchartEntry(getAgent(), block));
		}
	}

	// The DEBlock hook sees the block as passed in, before it is mapped to its representative;
	// entering a different representative while already in a block reports a conflict.
	void enterFlowchartBlock(FlowchartBlock block)
	{
		if (block instanceof DEBlock)
		{
			((DEBlock) block).getSettings().onEntityEnter(this);
		}

		block = block.getFlowchartBlockRepresentative(getAgent());
		if (currentBlock != null && currentBlock != block)
		{
			error(Messages.formatMessage(Messages.agentFlowchartConflict, this, block.getFullName(), currentBlock.getFullName()));
		}
		setFlowchartBlock(block);
	}
	
	// Only a change of type or representative block counts. The previous state is logged only if
	// time has advanced since the last change, a block was current and the old type was not NONE.
	// Example: a change at t=5 and another at t=5 log nothing; a change at t=7 logs the state
	// begun at t=5. The stored time updates even without a log.
	public void setFlowchartActivityType(FlowchartActivityType type, FlowchartBlock block)
	{
		if (block != null)
		{
			block = block.getFlowchartBlockRepresentative(getAgent());
		}

		if (type == flowchartActivityType && block == currentBlock)
		{
			return;
		}

		double time = getAgent().time();

		boolean writeToDatabase = time != flowchartActivityTime;

		if (writeToDatabase && currentBlock != null &&
			flowchartActivityType != FlowchartActivityType.NONE &&
			(currentBlock == null || currentBlock.isLoggingToDB(LoggingType.LOGGING)))
		{
			UtilitiesDatabase.logIfNeeded(getAgent(),
					LoggingType.LOGGING_FLOWCHART_PROCESS_STATES,
					() -> LogEntryFactory.flowchartProcessStateChangedLogEntry(getAgent(), currentBlock, flowchartActivityType, getAgent().getEngine().timeToDateInMillis(flowchartActivityTime)));
		}


		flowchartActivityType = type;
		flowchartActivityTime = time;
	}

	// Origin of the path (first out-port), or null when the path is empty.
	final OutPort getOutPort()
	{
		return (outPortCount > 0)
				? outPorts[0]
				: null;
	}

	// Most recently pushed out-port, or null.
	final OutPort lastPort()
	{
		return (outPortCount > 0)
				? outPorts[outPortCount - 1]
				: null;
	}

	// The list must hold two entries per out-port, with the destination in-port first and
	// out-ports at every second slot counted back from the end. Example: outPortCount 2 with
	// [inPort, outPorts[1], x, outPorts[0]] passes; x is not checked. An empty list fails even
	// when the path is empty.
	final boolean isReadyForTransmission(List<DEPort> ports)
	{
		if (ports.size() != outPortCount*2 || ports.isEmpty())
		{
			return false;
		}

		if (ports.get(0) != inPort)
		{
			return false;
		}

		for (int i = 0, j = ports.size()-1; i < outPortCount; ++i, j -= 2)
		{
			if (outPorts[i] != ports.get(j))
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public String toString()
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < outPortCount; ++i)
		{
			out.append(ProcessModelingUtilities.portName(outPorts[i])).append("->");
		}

		// Produces e.g. "(Agent#7[block]:p1->p2->in)", or "Unit" when the agent has a
		// resource-unit extension.
		return String.format("(%s#%d[%s]:%s%s)", getAgent().tryExt(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS) != null
				? "Unit"
				: "Agent", getId(), blockName(), out.toString(), ProcessModelingUtilities.portName(inPort));
	}


	// Units owned by a pool and entities still holding units are reported as errors; the report
	// names the count and the first unit's pool. Contents are destroyed recursively first, then
	// the block is cleared so exit callbacks and the null entry log run before the agent deletes
	// itself.
	@Override
	public void destroyEntity() {

		ResourceUnitExtension unitExt = getAgent().tryExt(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		if (unitExt != null && unitExt.resourcePool() != null) {
			error("Resource units can't be discarded in such way. " +
							"Please use ResourceTaskEnd block instead.%nOccurred for unit: %s, from pool: %s.",
					getAgent(), Utilities.getFullName(unitExt.resourcePool())); 
		}

		if (resourceUnits != null)
		{
			int resourceCount = resourceUnits.size();
			if (resourceCount > 0)
			{
				Agent unitAgent = resourceUnits.get(0);
				unitExt = unitAgent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
				ResourcePool pool = unitExt.resourcePool();
				error(Messages.getMessage(Messages.disposedAgentUnreleased), resourceCount, 
						Utilities.getFullName(pool));
			}
		}
		
		if (this.contents != null) {
			for (Agent a : contents) {
				ExtEntityImpl ext = a.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
				ext.destroyEntity();
			}
		}
		this.setFlowchartBlock((FlowchartBlock) null);
		getAgent().deleteSelf();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}


	public int getId()
	{
		return id;
	}
	
	public FlowchartBlock currentBlock()
	{
		return currentBlock;
	}
	
	public double getBlockEnterTime() {
		return blockEnterTime;
	}
	
	public double timeInBlock() {
		return getAgent().time() - blockEnterTime;
	}

    // The three-argument form leaves the z offset and vertical rotation unchanged.
    public void setOffset(double x, double y, double rotation)
    {
        this.offsetX = x;
        this.offsetY = y;
        this.offsetRotation = rotation;
    }

    public void setOffset(double x, double y, double z, double rotation, double verticalRotation)
    {
        this.offsetX = x;
        this.offsetY = y;
        this.offsetZ = z;
        this.offsetRotation = rotation;
        this.offsetVerticalRotation = verticalRotation;
    }

    public void resetOffsets()
    {
        this.offsetX = 0.0;
        this.offsetY = 0.0;
        this.offsetZ = 0.0;
        this.offsetRotation = 0.0;
        this.offsetVerticalRotation = 0.0;
    }

    public double getOffsetX()
    {
        return offsetX;
    }

    public double getOffsetY()
    {
        return offsetY;
    }

    public double getOffsetZ()
    {
        return offsetZ;
    }

    public double getOffsetRotation()
    {
        return offsetRotation;
    }

    public double getOffsetVerticalRotation()
    {
        return offsetVerticalRotation;
    }

	@Override
    public void updatePosition()
    {
    	// The existing comment's case applies while updateSnapshot is reading the position into
    	// the snapshot.
    	if (snapshot != null && snapshot.state == LocationSnapshot.State.IN_PROGRESS)
    	{
    		// position is being captured into the snapshot
    		return;
    	}
        // A block implementing EntityLocationUpdater gets the first chance to place the entity;
        // the default placement runs when it declines or the block is not an updater.
        boolean blockUpdated = false;
        if (currentBlock instanceof EntityLocationUpdater)
        {
            blockUpdated = ((EntityLocationUpdater) currentBlock).updateCoordinates(getAgent(), false);
        }
        if (!blockUpdated)
        {
            super.updatePosition();
        }
    }

    @Override
    public double getAnimationX()
    {
        return super.getAnimationX() + offsetX;
    }

    @Override
    public double getAnimationY()
    {
        return super.getAnimationY() + offsetY;
    }

    @Override
    public double getAnimationZ()
    {
        return super.getAnimationZ() + offsetZ;
    }

    // Offsets are added to the position object returned by the superclass call, so that object
    // itself is modified.
    @Override
    public Position getAnimationPosition(Position position)
    {
        Position result = super.getAnimationPosition(position);
        result.x += offsetX;
        result.y += offsetY;
        result.z += offsetZ;
        result.rotation += offsetRotation;
        result.verticalRotation += offsetVerticalRotation;
        return result;
    }

    void setVisibility(Visibility visibility)
    {
    	this.visibility = visibility;    	
    }
    
    @Override
    public boolean isAnimationVisible_xjal()
    {
        // DEFAULT defers to the inherited visibility rule; SHOW and HIDE override it.
        switch (visibility)
        {
            case SHOW:
                return true;
            case HIDE:
                return false;
            default:
                return super.isAnimationVisible_xjal();
        }
    }
    
    // A negative wanted hands out the next slot, post-incrementing: two such calls return 0 then
    // 1, leaving the counter at 2. A non-negative wanted is passed to the service subtasks of the
    // other units, then the counter drops by one and -1 is returned.
    int updateUnitSlot(Agent sender, int wanted)
    {
    	if (wanted < 0)
    	{
    		return slotCounter++;
    	}
    	// pass the given slot number to the service subtasks of the other units
    	if (resourceUnits != null)    	
    	{
        	for (Agent unit : resourceUnits)
        	{
        		if (unit != sender)
        		{
        			ResourceUnitTask task = unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).currentTask();
        			if (task instanceof ResourceUnitEntityServiceSubtask)
        			{
        				ResourceUnitEntityServiceSubtask serviceSubtask = (ResourceUnitEntityServiceSubtask) task;
        				
        				serviceSubtask.checkSlot(wanted);
        			}
        		}
        	}
    	}
    	this.slotCounter--;
    	return -1;
    }
	
	// ===== coloring ===
	@Override
	public Color getColor() { return this.color; }
	
	public void setColor(Color color) { this.color = color; }
	
	// The colour depends only on the agent's identity hash, so it is stable per agent, but with
	// 100 colours different agents can share one. Example: hash -7 gives index 93.
	private static Color colorFor(Agent agent) {
		return PALETTE[colorIndex(agent)];
	}
	
	private static int colorIndex(Agent agent) {
		// The identity hash may be negative, so a floor modulus keeps the index in range.
		int idx = System.identityHashCode(agent);
		return Math.floorMod(idx, COLOR_COUNT);
	}
	
	int colorIndex() {
		return colorIndex(getAgent());
	}
	
    // Created on first request through the agent's ExtDefaultAnimationProvider and cached
    // afterwards.
    @MireMexInternalAPI
    public ShapeTopLevelPresentationGroup getDefaultAnimation()
    {
        if (defaultAnimation == null)
        {
            defaultAnimation = getAgent().ext(ExtDefaultAnimationProvider.class).createDefaultAnimation(); 
        }
        return defaultAnimation;
    }

    @MireMexInternalAPI
    public ShapeTopLevelPresentationGroup createDefaultAnimation()
    {
        // The default group holds a single DowntimeShape for the agent.
        return new ShapeTopLevelPresentationGroup(getAgent(), true, 0, 0, 0, 0, new Object[] {
                new DowntimeShape(getAgent())
        });
    }

    @MireMexInternalAPI
    public boolean onClick()
    {
        return false;
    }
    
    
    public void setFlagged() {
    	flagged = true;
	}
	
    public boolean isFlagged() {
    	return flagged;
	}    

    LocationSnapshot snapshot;
    // Passing true captures space, network, level, network node and position while the state is
    // IN_PROGRESS, then marks it VALID. Passing false marks an existing snapshot NONE without
    // erasing its data.
    void updateSnapshot(boolean valid)
    {	
    	if (valid)
    	{
        	if (snapshot == null)
        	{
        		snapshot = new LocationSnapshot();		
        	}
        	snapshot.state = LocationSnapshot.State.IN_PROGRESS;
        	snapshot.space = getSpace();
        	snapshot.network = getNetwork();
        	snapshot.level = getLevel();
        	snapshot.networkNode = getNetworkNode();
        	getAgent().getPosition(snapshot);
        }
    	
    	if (snapshot != null)
    	{
        	snapshot.state = valid 
        			? LocationSnapshot.State.VALID
        			: LocationSnapshot.State.NONE;
    	}
    }

    // A VALID snapshot restores only once, because its state is reset to NONE first. A network
    // node wins and also carries the position; otherwise the network, level or space is restored
    // in that order, and the position is set only if a space results.
    void restoreSnapshot()
    {
    	if (snapshot == null || snapshot.state != LocationSnapshot.State.VALID)
    		return;

    	snapshot.state = LocationSnapshot.State.NONE;
    	// restore location
		if (snapshot.networkNode != null)
		{
			setNetworkNode(snapshot.networkNode, snapshot);
			return;
		}
		
		if (snapshot.network != null)
		{
			setNetwork(snapshot.network);
		}
		else if (snapshot.level != null)
		{
			setLevel(snapshot.level);
		}
		else
		{
			getAgent().setSpace(snapshot.space);
		}

    	// set position
		if (getSpace() != null)
		{
			getAgent().setPosition(snapshot);
		}
    }

	// Null is ignored.
	void removeServiceTask(ResourceEntityServiceTask task)
	{
		if (task != null)
		{
			serviceTasks.remove(task);
		}
	}    

	// port on which this agent is pending as 'ready'
	private OutPort readyPort = null;

	// An entity may be pending as 'ready' on one port at a time; marking again reports an error
	// even for the same port.
	void markNotified(OutPort sender)
	{
		if (readyPort != null)
		{
			sender.getAgent().error("Internal error: agent %s is already pending as 'ready' on some other port: %s",
					getAgent(), ProcessModelingUtilities.portName(readyPort));
		}
		readyPort = sender;
	}

	// Clearing expects the port that marked it; a mismatch is reported, and the mark is cleared
	// either way.
	void clearNotified(OutPort port)
	{
		if (readyPort != port)
		{
			port.getAgent().error("Internal error: agent %s expected as pending 'ready' notification but its source changed: %s",
					getAgent(), ProcessModelingUtilities.portName(readyPort));
		}
		readyPort = null;
	}

	boolean isNotified(OutPort p)
	{
		return readyPort == p;
	}
}
