package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.markup.PalletRack;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Settings of the process modeling library, one instance per model (root agent). Every block
 * reaches it through DEBlock.getSettings(), which calls getSettings_xjal. The instance is kept in
 * the root agent's custom objects under ProcessModelingUtilities.DataKey.PM_SETTINGS: a
 * PMLSettings registers itself there when it is created, and when none is registered the first
 * lookup creates a default one, owned by the root agent.
 * <p>
 * It also owns the two Release blocks through which Seize releases canceled units, it is the
 * listener that blocks tell about entries and removals, and it keeps the rack descriptor of each
 * pallet rack (the storage a RackSystem works on).
 */
public class PMLSettings extends Agent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Whether blocks collect statistics. Blocks with their own forceStatisticsCollection switch
	 * collect them when either is set. Default false: statistics are collected only by blocks
	 * that force them.
	 */
	public boolean enableStatsByDefault;

	/**
	 * Number of animation positions laid out for a block of unlimited capacity while it holds
	 * fewer agents than that (at least 1). Default ProcessModelingUtilities.DEFAULT_LIMIT (100).
	 */
	public int animationLocationInitialCapacity;

	/**
	 * Step along -X, in space units, between the places of units attached to an agent (greater
	 * than 0). Default 10.
	 */
	public double offsetForAttachedUnits;

	/**
	 * Hands out the home positions of resource units on nodes (ResourceUnitExtension.setHomeLocation).
	 */
	PositionAllocator positionAllocator = new PositionAllocator();

	/**
	 * Release for canceled units that stay where they are: its movingGoHome returns false.
	 */
	@MireMexInternalAPI
	public Release<Agent> releaseForCanceledUnitsStayingWhereTheyAre;

	/**
	 * Release for canceled units that return to their home location (Release's default
	 * movingGoHome).
	 */
	@MireMexInternalAPI
	public Release<Agent> releaseForCanceledUnitsReturningHome;

	/**
	 * The descriptor of each pallet rack: registered by the descriptors when they are created, or
	 * created here on demand.
	 */
	private final Map<PalletRack, RackDescriptor_xjal<?>> rackDescriptors = new LinkedHashMap<>();

	public PMLSettings() {
	}

	public PMLSettings(Engine engine, Agent owner, AgentList<? extends PMLSettings> population) {
		super(engine, owner, population);
		instantiateReleases();
	}

	/**
	 * Returns the settings of the model the agent (a block or a resource pool) belongs to; never
	 * null. When the root agent has none yet, a default instance owned by the root agent is
	 * created, registered and started.
	 */
	static PMLSettings getSettings_xjal(Agent agent) {
		Agent root = agent.getRootAgent();
		ExtRootModelAgent extRoot = root.ext(ExtRootModelAgent.class);
		PMLSettings settings = (PMLSettings) extRoot.getCustomObject(ProcessModelingUtilities.DataKey.PM_SETTINGS);
		if (settings == null) {
			settings = new PMLSettings(agent.getEngine(), root, null);
			// Registered before its blocks are created, so their own lookups find this instance.
			extRoot.setCustomObject(ProcessModelingUtilities.DataKey.PM_SETTINGS, settings);
			settings.createAsEmbedded();
			settings.startAsEmbedded();
		}
		return settings;
	}

	@MireMexInternalCodegenAPI
	public boolean _enableStatsByDefault_DefaultValue_xjal() {
		return false;
	}

	@MireMexInternalCodegenAPI
	public int _animationLocationInitialCapacity_DefaultValue_xjal() {
		return ProcessModelingUtilities.DEFAULT_LIMIT;
	}

	@MireMexInternalCodegenAPI
	public double _offsetForAttachedUnits_DefaultValue_xjal() {
		return 10;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		enableStatsByDefault = _enableStatsByDefault_DefaultValue_xjal();
		animationLocationInitialCapacity = _animationLocationInitialCapacity_DefaultValue_xjal();
		offsetForAttachedUnits = _offsetForAttachedUnits_DefaultValue_xjal();
	}

	/**
	 * Told by a block that it removed the agent on request (remove, removeAll): the block's
	 * onRemove callback runs.
	 */
	@SuppressWarnings("unchecked")
	void agentRemoved(Agent agent, DEBlock block) {
		if (block instanceof EntityContainer)
			((EntityContainer<Agent>) block).onRemove(agent);
	}

	/**
	 * Told when an entity is entered into a block with ExtEntityImpl.enterFlowchartBlock, before
	 * its block changes. An entity that is in no block is entering a flowchart, so its flowchart
	 * entry time starts now.
	 */
	void onEntityEnter(ExtEntityImpl entity) {
		if (entity.currentBlock() == null)
			entity.flowchartEntryTime = time();
	}

	/**
	 * Told after an entity has left a block through the given port. Nothing to do here.
	 */
	void onEntityExit(OutPort port, ExtEntityImpl entity) {
	}

	/**
	 * Registers a created rack descriptor as the one of its pallet rack.
	 */
	void register(RackDescriptor_xjal<?> descriptor) {
		rackDescriptors.put(descriptor.palletRack, descriptor);
	}

	/**
	 * Returns the descriptor of the pallet rack. When none is registered, one owned by these
	 * settings is created and started (it registers itself).
	 */
	RackDescriptor_xjal<?> getPalletRackDescriptor_xjal(PalletRack rack) {
		RackDescriptor_xjal<?> descriptor = rackDescriptors.get(rack);
		if (descriptor == null) {
			descriptor = new RackDescriptor_xjal<Agent>(getEngine(), this, null);
			descriptor.palletRack = rack;
			descriptor.createAsEmbedded();
			descriptor.startAsEmbedded();
		}
		return descriptor;
	}

	/** The rack descriptors that these settings created. */
	private List<RackDescriptor_xjal<?>> ownRackDescriptors() {
		List<RackDescriptor_xjal<?>> list = new LinkedList<>();
		for (RackDescriptor_xjal<?> descriptor : rackDescriptors.values())
			if (descriptor.getOwner() == this)
				list.add(descriptor);
		return list;
	}

	protected Release<Agent> instantiate_releaseForCanceledUnitsStayingWhereTheyAre_xjal() {
		return new Release<Agent>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			@Override
			public boolean movingGoHome(Agent entity, Agent u) {
				return false;
			}
		};
	}

	protected Release<Agent> instantiate_releaseForCanceledUnitsReturningHome_xjal() {
		return new Release<Agent>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}
		};
	}

	@MireMexInternalCodegenAPI
	private void instantiateReleases() {
		releaseForCanceledUnitsStayingWhereTheyAre = instantiate_releaseForCanceledUnitsStayingWhereTheyAre_xjal();
		releaseForCanceledUnitsReturningHome = instantiate_releaseForCanceledUnitsReturningHome_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateReleases();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		// Registers before the releases are created, so lookups made while they are created find
		// this instance.
		getRootAgent().ext(ExtRootModelAgent.class).setCustomObject(ProcessModelingUtilities.DataKey.PM_SETTINGS, this);
		releaseForCanceledUnitsStayingWhereTheyAre.setSpeed(10, MPS);
		releaseForCanceledUnitsStayingWhereTheyAre.createAsEmbedded();
		releaseForCanceledUnitsReturningHome.setSpeed(10, MPS);
		releaseForCanceledUnitsReturningHome.createAsEmbedded();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		releaseForCanceledUnitsStayingWhereTheyAre.startAsEmbedded();
		releaseForCanceledUnitsReturningHome.startAsEmbedded();
	}

	@Override
	public String getNameOf(Agent agent) {
		if (agent == releaseForCanceledUnitsStayingWhereTheyAre)
			return "releaseForCanceledUnitsStayingWhereTheyAre";
		if (agent == releaseForCanceledUnitsReturningHome)
			return "releaseForCanceledUnitsReturningHome";
		return super.getNameOf(agent);
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> list = super.getEmbeddedObjects();
		if (list == null)
			list = new LinkedList<Object>();
		list.add(releaseForCanceledUnitsStayingWhereTheyAre);
		list.add(releaseForCanceledUnitsReturningHome);
		list.addAll(ownRackDescriptors());
		return list;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		releaseForCanceledUnitsStayingWhereTheyAre.onDestroy();
		releaseForCanceledUnitsReturningHome.onDestroy();
		for (RackDescriptor_xjal<?> descriptor : ownRackDescriptors())
			descriptor.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		releaseForCanceledUnitsStayingWhereTheyAre.doFinish();
		releaseForCanceledUnitsReturningHome.doFinish();
		for (RackDescriptor_xjal<?> descriptor : ownRackDescriptors())
			descriptor.doFinish();
	}
}
