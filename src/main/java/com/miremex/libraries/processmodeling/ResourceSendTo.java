/*
 * Moves the resource units an arriving agent has seized to a chosen destination, and holds the
 * agent until the requested units are under way. The agent enters the embedded wait Delay through
 * the in port. On entry, onWaitEntered creates an info entry, and allocateResources picks one
 * seized unit per requested pool and pushes it into enter. Units then flow enter → move → exit,
 * and move asks the resolve* methods where to go according to destinationType. onMoveEntered
 * records each unit under its agent. Every unit passing exit triggers checkResourcesReady, which
 * calls stopDelay on the agent once the recorded units cover the request.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Sends the resource units seized by the agent to the chosen destination: a node, an attractor,
 * the agent's location, a seized resource unit or the units' home locations.
 * The agent waits in the embedded delay until the requested units have been sent.
 */
@SuppressWarnings("all")
public class ResourceSendTo<T extends Agent> extends DEBlockResCompatible {
	
	/**
	 * Pairs each user-facing destination choice with the MoveTo destination mode that the embedded
	 * move block is switched to. DEST_ENTITY and DEST_RESOURCE both use the agent mode, and
	 * DEST_RESOURCE_HOME uses explicit home coordinates of each unit.
	 */
	public enum DestinationType {
		DEST_NODE(MoveTo.DEST_NODE, false),
		DEST_ATTRACTOR(MoveTo.DEST_ATTRACTOR, true),
		DEST_ENTITY(MoveTo.DEST_AGENT, true),
		DEST_RESOURCE(MoveTo.DEST_AGENT, false),
		DEST_RESOURCE_HOME(MoveTo.DEST_NODE_XYZ, false);
	
		private final MoveTo.DestinationType moveType;
		private final boolean entityBased;
		
		private DestinationType(MoveTo.DestinationType moveType, boolean entityBased) {
			this.moveType = moveType;
			this.entityBased = entityBased;
		}
	}
	
	/**
	 * Read by configureMoveBlock in doCreate, so it must be set before creation, either by a
	 * constructor or by setParametersToDefaultValues.
	 */
	public ResourceSendTo.DestinationType destinationType;
	
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	
	public static final ResourceSendTo.DestinationType DEST_NODE = DestinationType.DEST_NODE;
	public static final ResourceSendTo.DestinationType DEST_ENTITY = DestinationType.DEST_ENTITY;
	public static final ResourceSendTo.DestinationType DEST_RESOURCE = DestinationType.DEST_RESOURCE;
	public static final ResourceSendTo.DestinationType DEST_RESOURCE_HOME = DestinationType.DEST_RESOURCE_HOME;
	public static final ResourceSendTo.DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;
	
	/**
	 * Maps each agent currently held in wait to the units that have entered move on its behalf.
	 * The entry is created on wait entry and removed on wait exit or removal, so lookups for an
	 * agent outside wait find nothing.
	 */
	public LinkedHashMap<Agent, AgentInfo> info = new LinkedHashMap<Agent, AgentInfo>();

	/**
	 * Per-agent record kept in info; its list is filled only by onMoveEntered and trimmed by
	 * resume.
	 */
	private class AgentInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public LinkedList<Agent> agents;
	}
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ResourceSendTo.class);
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	@MireMexInternalAPI
	public Delay<T> wait;
	@MireMexInternalAPI
	public Enter<Agent> enter;
	@MireMexInternalAPI
	public Exit<Agent> exit;
	@MireMexInternalAPI
	public MoveTo<Agent> move;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = _iconInfoIn_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoSize_Font = _iconInfoIn_Font;
	protected static final Color _iconBackground_Fill_Color = new Color(-8740391, true);
	protected static final Color _iconBarActive_Fill_Color = new Color(-8740391, true);
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 1;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn = 2;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 3;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoSize = 4;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 5;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 6;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 7;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconBarActive = 9;
	@MireMexInternalCodegenAPI
	protected static final int _line = 10;
	@MireMexInternalCodegenAPI
	protected static final int _polyline4 = 11;
	@MireMexInternalCodegenAPI
	protected static final int _oval1 = 12;
	@MireMexInternalCodegenAPI
	protected static final int _curve2 = 13;
	@MireMexInternalCodegenAPI
	protected static final int _rectangle6 = 14;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 15;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 16;
	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoIn;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoSize;
	protected ShapeGroup iconInfo;
	protected ShapeRectangle iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;
	protected ShapeRectangle iconBarActive;
	protected ShapeLine line;
	protected ShapePolyLine polyline4;
	protected ShapeOval oval1;
	protected ShapeCurve curve2;
	protected ShapeRectangle rectangle6;
	protected ShapeGroup iconMnemonic;
	protected Level level;
	private Level[] levels;
	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;
	/**
	 * in and out are mapped onto wait's ports in doCreate, so only the served agents use them;
	 * resource units travel only through enter, move and exit.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	public FlowchartMappedPort out = new FlowchartMappedPort(this);
	
	/**
	 * Returns one slot per unit to send. A null or empty array releases the agent at once. A null
	 * element counts as already satisfied. The number of non-null elements is the target count in
	 * checkResourcesReady, and releaseResources counts pools from the array.
	 */
	public ResourcePool[] resources(T agent) {
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public DestinationType _destinationType_DefaultValue_xjal() {
		return ResourceSendTo.DEST_NODE;
	}
	/**
	 * Ignores a repeated value. Otherwise it stores the new type, re-syncs the embedded move
	 * block, and then fires the generic change notification.
	 */
	public void set_destinationType(DestinationType v) {
		if ( v == destinationType ) return;
		DestinationType old = destinationType;
		destinationType = v;
		onChange_destinationType_xjal(old);
		onChange(); // generic notification
	}
	/**
	 * Re-applies the current type to move, passing it as the old value as well.
	 */
	protected void onChange_destinationType() {
		onChange_destinationType_xjal( destinationType );
	}
	@MireMexInternalCodegenAPI
	protected void onChange_destinationType_xjal(DestinationType oldValue) {
		// keep the embedded MoveTo block in sync with the destination type
		move.set_destinationType(destinationType.moveType);
		move.set_useOffsets(destinationType.moveType == MoveTo.DEST_AGENT);
	}
	
	/**
	 * Consulted only when destinationType is DEST_NODE. It receives the agent that seized the unit
	 * and the unit itself.
	 */
	public INode destinationNode(T entity, Agent resourceEntity) {
		return null;
	}
	
	/**
	 * Consulted by resolveDestinationAttractor for each unit, with the unit's agent and the unit.
	 */
	public Attractor destinationAttractor(T entity, Agent resourceEntity) {
		return null;
	}
	
	/**
	 * Used by findAvailableResource in DEST_RESOURCE mode to pick the pool whose seized unit
	 * becomes the target.
	 */
	public ResourcePool destinationResource(T entity, Agent resourceEntity) {
		return null;
	}
	
	/**
	 * Hook invoked before the agent is registered and its units are allocated.
	 */
	public void onEnter(T entity) {
	}
	
	/**
	 * Hook invoked after the agent's info entry has already been removed.
	 */
	public void onExit(T entity) {
	}
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		destinationType = _destinationType_DefaultValue_xjal();
	}
	@Override
	public boolean setParameter(String name, Object value, boolean fireParameterChangedEvents) {
		switch (name) {
			case "destinationType":
				if(fireParameterChangedEvents)
					set_destinationType((ResourceSendTo.DestinationType) value);
				else
					destinationType = (ResourceSendTo.DestinationType) value;
				return true;
			}
		return super.setParameter(name, value, fireParameterChangedEvents);
	}
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String param) {
		switch (param) {
			case "destinationType":
				return (T) destinationType;
			}
		return super.getParameter(param);
	}
	@Override
	public String[] getParameterNames() {
		// Builds the list once, from the superclass names plus destinationType, and stores it in
		// the static cache. Later calls return the same array.
		String[] _parameterNames = parameterNames;
		if(_parameterNames == null) {
			List<String> list = new ArrayList(Arrays.asList(super.getParameterNames()));
			list.add("destinationType");
			_parameterNames = list.toArray(new String[list.size()]);
			parameterNames = _parameterNames;
		}
		return _parameterNames;
	}
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}
	
	@Override
	public String getNameOf(Agent _element) {
		if(_element == wait)
			return "wait";
		if(_element == enter)
			return "enter";
		if(_element == exit)
			return "exit";
		if(_element == move)
			return "move";
		return super.getNameOf(_element);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf( Agent element ) {
		return super.getAnimationSettingsOf(element);
	}
	
	@Override
	public String getNameOf( AgentList<?> element ) {
		return super.getNameOf(element);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf( AgentList<?> element ) {
		return super.getAnimationSettingsOf(element);
	}
	
	protected Delay<T> instantiate_wait_xjal() {
		// Wait block subclass that turns off database logging and forwards entry and exit to this
		// block's handlers.
		return new Delay<T>(getEngine(), this, null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
			
						@Override
						public void onEnter(T agent, double remainingDelay) {
										ResourceSendTo.this.onWaitEntered(this, agent, remainingDelay);
							}
			
						@Override
						public void onExit(T agent) {
										ResourceSendTo.this.onWaitExited(this, agent);
							}
		};
	}
	
	private void configureWaitBlock(Delay<T> block, TableInput tableInput) {
		// MANUAL type keeps the agent inside until stopDelay is called. Maximum capacity means
		// wait never refuses an arriving agent.
		block.type = Delay.MANUAL;
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = true;
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setWaitSpeed(Delay<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}
	
	protected Enter<Agent> instantiate_enter_xjal() {
		// Entry point for resource units; allocateResources and releaseResources push units in
		// with take.
		return new Enter<Agent>(getEngine(), this, null){
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative() {
				return this;
			}
			
			@Override
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
				return this;
			}
		};
	}
	
	private void configureEnterBlock(Enter<Agent> block, TableInput tableInput) {
		block.locationType = block._locationType_DefaultValue_xjal();
		block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
		block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setEnterSpeed(Enter<Agent> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}
	
	protected Exit<Agent> instantiate_exit_xjal() {
		// Each unit leaving through exit triggers a readiness check for the agent that seized it.
		return new Exit<Agent>(getEngine(), this, null){
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative() {
				return this;
			}
			
			@Override
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
				return this;
			}
			
						@Override
						public void onExit(Agent agent) {
										ResourceSendTo.this.onExitBlockPassed(this, agent);
							}
		};
	}
	
	private void configureExitBlock(Exit<Agent> block, TableInput tableInput) {
	}
	
	@MireMexInternalCodegenAPI
	private void setExitSpeed(Exit<Agent> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}
	
	protected MoveTo<Agent> instantiate_move_xjal() {
		// Move block subclass whose destination, coordinate, offset and rotation queries are all
		// answered by this block's resolve* methods.
		return new MoveTo<Agent>(getEngine(), this, null){
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative() {
				return this;
			}
			
			@Override
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
				return this;
			}
			
						@Override
						public INode destinationNode( Agent agent ) {
										return ResourceSendTo.this.resolveDestinationNode(this, agent);
							}
						@Override
						public Attractor destinationAttractor( Agent agent ) {
										return ResourceSendTo.this.resolveDestinationAttractor(this, agent);
							}
						@Override
						public Agent destinationAgent( Agent agent ) {
										return ResourceSendTo.this.resolveDestinationAgent(this, agent);
							}
						@Override
						public double destinationX( Agent origin ) {
										return ResourceSendTo.this.resolveDestinationX(this, origin);
							}
						@Override
						public double destinationY( Agent origin ) {
										return ResourceSendTo.this.resolveDestinationY(this, origin);
							}
						@Override
						public double destinationZ( Agent origin ) {
										return ResourceSendTo.this.resolveDestinationZ(this, origin);
							}
						@Override
						public double offsetX( Agent agent ) {
										return ResourceSendTo.this.resolveOffsetX(this, agent);
							}
						@Override
						public double destinationRotation( Agent agent ) {
										return ResourceSendTo.this.resolveDestinationRotation(this, agent);
							}
						@Override
						public double destinationVerticalRotation( Agent agent ) {
										return ResourceSendTo.this.resolveDestinationVerticalRotation(this, agent);
							}
						@Override
						public void onEnter( Agent agent ) {
										ResourceSendTo.this.onMoveEntered(this, agent);
							}
		};
	}
	
	private void configureMoveBlock(MoveTo<Agent> block, TableInput tableInput) {
		block.mode = block._mode_DefaultValue_xjal();
		// The initial mode comes from destinationType.moveType, matching what
		// onChange_destinationType_xjal applies later. destinationUseRotation lets units take
		// their home rotation.
		block.destinationType = destinationType.moveType;
		block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
		block.useOffsets = (destinationType.moveType == MoveTo.DEST_AGENT);
		block.straightMovement = block._straightMovement_DefaultValue_xjal();
		block.destinationUseRotation = true;
		block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setMoveSpeed(MoveTo<Agent> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}
	
	/**
	 * Registration must come before allocation. Units taken into enter can reach move, where
	 * onMoveEntered looks up the agent's info entry; without a prior registerEntry that lookup
	 * finds nothing.
	 */
	private void onWaitEntered(Delay<T> block, T agent, double remainingDelay){
		onEnter(agent);
		
		registerEntry(agent);
		allocateResources(agent);
	}
	
	/**
	 * The entry is removed first, so onExit sees an agent that is no longer tracked.
	 */
	private void onWaitExited(Delay<T> block, T agent){
		unregisterEntry(agent);
		
		onExit(agent);
	}
	
	private void onExitBlockPassed(Exit<Agent> block, Agent resourceUnitEntity){
		checkResourcesReady(resourceUnitEntity);
	}
	
	private INode resolveDestinationNode(MoveTo<Agent> block, Agent resourceUnitEntity){
		// Only DEST_NODE asks the user callback. Every other type answers with the home location
		// from the unit's resource-unit extension.
		if ( destinationType == DEST_NODE )
			return destinationNode( ProcessModelingUtilities.getResourceUnitAgent(resourceUnitEntity), resourceUnitEntity );
		else  {
			ResourceUnitExtension xunit = resourceUnitEntity.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
			return xunit.getHomeLocation();
		}
	}
	
	private Attractor resolveDestinationAttractor(MoveTo<Agent> block, Agent resourceUnitEntity){
		// The user callback receives the agent that seized the unit, not the unit itself, as its
		// first argument.
		return destinationAttractor( ProcessModelingUtilities.getResourceUnitAgent(resourceUnitEntity), resourceUnitEntity );
	}
	
	private Agent resolveDestinationAgent(MoveTo<Agent> block, Agent resourceUnitEntity){
		// DEST_ENTITY sends the unit to the agent that seized it. Otherwise the target is another
		// seized unit found through findAvailableResource, which may be null.
		if ( destinationType == DEST_ENTITY )
			return ProcessModelingUtilities.getResourceUnitAgent(resourceUnitEntity);
		else 
			return findAvailableResource( resourceUnitEntity );
	}
	
	/**
	 * Home coordinates are read from the unit's extension; they serve the DEST_NODE_XYZ mode used
	 * by DEST_RESOURCE_HOME.
	 */
	private double resolveDestinationX(MoveTo<Agent> block, Agent resourceUnitEntity){
		ResourceUnitExtension xunit = resourceUnitEntity.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		return xunit.getHomeX();
	}
	
	private double resolveDestinationY(MoveTo<Agent> block, Agent resourceUnitEntity){
		ResourceUnitExtension xunit = resourceUnitEntity.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		return xunit.getHomeY();
	}
	
	private double resolveDestinationZ(MoveTo<Agent> block, Agent resourceUnitEntity){
		ResourceUnitExtension xunit = resourceUnitEntity.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		return xunit.getHomeZ();
	}
	
	/**
	 * No horizontal offset is applied to any unit.
	 */
	private double resolveOffsetX(MoveTo<Agent> block, Agent resourceUnitEntity){
		return 0;
	}
	
	/**
	 * Faces the unit the way its home location specifies.
	 */
	private double resolveDestinationRotation(MoveTo<Agent> block, Agent resourceUnitEntity){
		ResourceUnitExtension xunit = resourceUnitEntity.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		return xunit.getHomeRotation();
	}
	
	private double resolveDestinationVerticalRotation(MoveTo<Agent> block, Agent resourceUnitEntity){
		return 0;
	}
	
	/**
	 * Appends the unit to the list of the agent that seized it. This relies on registerEntry
	 * having run for that agent.
	 */
	private void onMoveEntered(MoveTo<Agent> block, Agent resourceUnitEntity){
		Agent agent = ProcessModelingUtilities.getResourceUnitAgent(resourceUnitEntity);
		info.get(agent).agents.add( resourceUnitEntity );
	}
	
	@Override
	public String toString() {
		// Multi-line description built from localized labels: the full name, the destination
		// wording and both port states.
		String s = getFullName() + ": ResourceSendTo\n";
		s += Messages.getMessage(Messages.destinationLabel) + describeDestinationType() + "\n";
		s += Messages.getMessage(Messages.inLabel) + in + "\n";
		s += Messages.getMessage(Messages.outLabel) + out;
		return s;
	}
	
	String describeDestinationType() {
		// Each enum constant maps to one localized phrase; the default branch reports the value as
		// an invalid parameter.
		switch (destinationType) {
				case DEST_NODE:
					return Messages.getMessage(Messages.aNode);
				case DEST_ATTRACTOR:
					return Messages.getMessage(Messages.anAttractor);
				case DEST_ENTITY:
					return Messages.getMessage(Messages.theAgentLocation);
				case DEST_RESOURCE:
					return Messages.getMessage(Messages.aSeizedResourceUnit);
				case DEST_RESOURCE_HOME:
					return Messages.getMessage(Messages.aHomeOfSeizedUnit);
				default:
					throw error(Messages.formatMessage(Messages.parameterInvalid, "destinationType", destinationType));
			}
	}
	
	/**
	 * Counts agents held in wait, not units in transit.
	 */
	public int size() {
		return wait.size();
	}
	
	void allocateResources( T agent ){
		// The agent must belong to a network before its units can be sent; a missing network is
		// reported as an error.
		ExtEntityImpl  x = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		if ( x.getNetwork() == null )
			error(Messages.getMessage(Messages.agentNotRegisteredSend));
	
		ResourcePool[] resources = resources(agent);
		// With nothing requested, or only null slots, the manual delay ends immediately and no
		// unit moves.
		if ( resources==null || Arrays.stream(resources).allMatch(r -> r == null) ) {
			wait.stopDelay(agent);
			return;
		}
	
		// units[i] receives the unit chosen for resources[i], and n counts filled slots. For
		// example, with resources {A, null, A} and seized units u1(A), u2(B), u3(A): the null slot
		// takes this (n=1), u1 fills slot 0 (n=2), u2 matches nothing, and u3 fills slot 2 (n=3),
		// which ends the scan.
		Agent[] units = new Agent[ resources.length ];
		int n = 0;
		for( int iRes = 0; iRes < resources.length; iRes++ ) {
			if ( resources[iRes] == null ) {
				// Marking the null slot with this fills it so no unit is matched to it, and
				// reserveAgents later skips it.
				units[iRes] = this;	// "null" resources are reserved with 'this'
				++n;
			} else
			if ( resources[iRes].type == ResourceType.RESOURCE_STATIC )  	
				error(Messages.getMessage(Messages.staticCannotSend));
		}
	
		// collect units seized by the agent that are requested by 'resources'
		for( Agent u : x.resourceUnits ) {
			// Each seized unit fills at most one still-empty slot whose pool equals the unit's own
			// pool.
			ResourceUnitExtension xUnit = u.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
			for( int iRes = 0; iRes < resources.length; iRes++ ) {
				if ( units[iRes] != null )
					continue;
				if ( xUnit.resourcePool() != resources[iRes] )
					continue;
				units[iRes] = u;
				// Any existing attachment is cleared so the unit moves independently of what it
				// was attached to.
				if ( xUnit.getAttached() != null )
					xUnit.setAttached(null);
				++n;
				break;  // each unit fills one slot
			}
			if ( n == resources.length )
				break;  // all resources are found
		}
	
		// Fewer matching seized units than requested slots is reported as a model error.
		if ( n < resources.length )
			errorInModel(Messages.getMessage(Messages.sendNoResource));
	
		// Pushes the chosen units into enter only after every slot has been filled.
		reserveAgents( units, agent );
	}
	
	@Override
	@MireMexInternalAPI
	public InPort getInPort( Port<?,?> p ) {
		if ( p == out )
			p = wait.out;
		return wait.getInPort( p );
	}
	
	private Agent findAvailableResource(Agent resourceUnitEntity){
		// A target exists only while the unit serves an entity through a
		// ResourceUnitEntityServiceSubtask. That entity's pool, chosen by destinationResource, is
		// searched with findUnit for a unit relative to this one; any other task yields null.
		ResourceUnitExtension xx = resourceUnitEntity.ext( ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS );
		ResourceUnitTask task = xx.currentTask();
		if ( !(task instanceof ResourceUnitEntityServiceSubtask) )
			return null;
		Agent agent = ((ResourceUnitEntityServiceSubtask)task).getEntity();
		ResourcePool pool = destinationResource( (T)agent, resourceUnitEntity);
		ExtEntityImpl ae = agent.ext( ProcessModelingUtilities.ENTITY_EXT_CLASS );
		return ae.findUnitFor(pool, resourceUnitEntity);
	}
	
	private double computeUnitOffset( Agent ru ) {
		Agent agent = ProcessModelingUtilities.getResourceUnitAgent(ru); 
		// The reference point is the agent itself in DEST_ENTITY mode, otherwise the found
		// resource unit.
		Agent resource = destinationType == DEST_ENTITY ? agent : findAvailableResource(ru);
		Position destination = resource.getPosition();

		double offsetForAttachedUnits = getSettings().offsetForAttachedUnits;
		double offset = 0;
		Collection<Agent> units = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).resourceUnits;
		// Candidates are rejected within half a step of the agent or any of its units. For
		// example, with a step of 2 the squared threshold is 1; candidates lie at x−2, x−4 and so
		// on, and one 0.5 away from a unit (0.25 < 1) is skipped.
		double overlappingThresholdSq = sqr(offsetForAttachedUnits / 2);
		Position another = null;
		for ( ; ; ) {
			// offset and destination.x advance together, so the returned value is the total shift,
			// e.g. −4 after two steps.
			offset -= offsetForAttachedUnits;
			destination.x -= offsetForAttachedUnits;
			if ( destination.distanceSq2D( agent.getPosition(another) ) < overlappingThresholdSq )
				continue; // too close to the agent
			// With no unit collection, the first candidate clear of the agent is accepted.
			if ( units == null )
				break;
			boolean ok = true;
			for ( Agent u : units )
				if ( destination.distanceSq2D( u.getPosition(another) ) < overlappingThresholdSq ) {
				ok = false;  // too close to some unit
				break;
			}
			if ( ok )
				break;
		}

		return offset;
	}
	
	void checkResourcesReady( Agent resourceUnitEntity ) {
		Agent agent = ProcessModelingUtilities.getResourceUnitAgent(resourceUnitEntity);
		// Returns early until the recorded units reach the number of non-null requested slots. For
		// example, with two slots the first unit to pass exit finds only one recorded unit.
		if ( info.get(agent).agents.size() < Arrays.stream(resources((T)agent)).filter(r -> r != null).count() )
			return; // not all resources arrived
	
		// check if all units already passed move
		for (Agent unit : info.get(agent).agents)
			if (unit.currentBlock() == move)
				return; // not all units passed move

		// Ends the manual delay, letting the agent leave wait through out.
		wait.stopDelay(agent);
	}
	
	private void reserveAgents(Agent units[], T agent) {
		// Skips the this placeholders written for null slots and takes every real unit into enter.
		for ( Agent u : units )
			if ( u != this )
				enter.take(u);
	}
	
	boolean removeMovingEntities( Agent agent ) {
		// Pulls the agent's seized units out of move; the result is always true.
		ExtEntityImpl entityExt = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		for ( Agent ru : entityExt.resourceUnits )
			if ( ru.currentBlock() == move )
				move.remove(ru);
		return true;
	}
	
	@Override
	public T remove( Agent agent ) {
		return remove( agent, null );
	}
	
	@Override
	public T suspend(Agent entity) {
		// Units of the agent still in move are removed from it before wait suspends the agent.
		for (Agent agent : info.get(entity).agents)
			if (agent.currentBlock() == move)
				move.remove(agent);
		return wait.suspend(entity);
	}
	
	@Override
	public T resume(Agent entity) {
		// Drops recorded units the agent no longer holds, sends units again through
		// releaseResources, and then resumes the agent in wait.
		info.get(entity).agents.removeIf(resourceUnit ->
				!entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).resourceUnits.contains(resourceUnit));
		releaseResources(entity);
		return wait.resume(entity);
	}
	
	@Override
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		return FlowchartActivityType.WAIT;
	}
	
	@MireMexInternalAPI
	public T remove( Agent agent, FlowchartBlock caller ) {
		unregisterEntry(agent);
		return removeMovingEntities( agent ) ? wait.remove( agent, caller ) : null;
	}
	
	void registerEntry( T agent ) {
		AgentInfo agentInfo = new AgentInfo();
		agentInfo.agents = new LinkedList<Agent>();
		info.put(agent, agentInfo);
	}
	
	void releaseResources( Agent agent ) {

		// Counts requested slots per pool. For example, resources {A, A} gives A=2.
		Map<ResourcePool, Counter> counters = new HashMap<>();
		for ( ResourcePool pool : resources((T)agent) ) {
			counters.putIfAbsent(pool, new Counter(0));
			counters.get(pool).count++;
		}
	
		// Each unit sent decrements its pool's remaining count and is taken into enter.
		BiConsumer<ResourcePool,Agent> sendUnit = ((ResourcePool unitPool, Agent ru) -> {
			counters.get(unitPool).count--;
			enter.take(ru);
		});
	
		// Recorded units are sent first. For example, recorded u1(A) leaves A=1.
		for( Agent a : info.get(agent).agents ) { 
			sendUnit.accept( a.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).resourcePool(), a );
		}
	
		// Other seized units top up pools that still have a positive count. For example,
		// unrecorded u3(A) is sent and A drops to 0.
		for( Agent a : agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).resourceUnits ) {
			ResourcePool pool = a.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).resourcePool();
			if ( counters.containsKey(pool) && counters.get(pool).count > 0 && !info.get(agent).agents.contains(a) )
				sendUnit.accept( pool, a );
		}
	
	}
	
	void unregisterEntry( Agent agent ) {
		// Drops the agent's record. Units already recorded stay wherever they are.
		info.remove(agent);
	}
	
	private double currentTime() {
		return time();
	}
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent element) {
		return super.isEmbeddedAgentPresentationVisible(element);
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal () {
		return new double[]{ 0, 0, 38, 38, 29 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal () {
		return new double[]{ 0, 28, 28, 9, 0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal () {
		return new double[]{ 0, 0, 0, 0, 0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal () {
		return new double[]{ 0, 10, 10 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal () {
		return new double[]{ 0, 10, 0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal () {
		return new double[]{ 0, 0, 0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDX_xjal () {
		return new double[]{ 0, 4, 0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDY_xjal () {
		return new double[]{ 0, 4, 8 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDZ_xjal () {
		return new double[]{ 0, 0, 0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _curve2_pointsDX_xjal () {
		return new double[]{ 0, 0, -2.375, -2.25, -2.125, -0.75, 3.375, 7.5, 6.5, 6.5, 5.5, 2 + ( 1 / 3.) };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _curve2_pointsDY_xjal () {
		return new double[]{ 0, 0, 0.625, 2, 3.375, 6, 4.125, 2.25, 9.25, 9.25, 7.916666666666668, 0 + ( 1 / 3.) };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _curve2_pointsDZ_xjal () {
		return new double[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}
	@MireMexInternalCodegenAPI
	private void initLevels() {
		// Adds all created shapes to the single level.
		level.addAll();
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick( int i, int j, double x, double y ) {
		// The click sensor only consumes the click. Clicking the counters group hides it, and the
		// info button toggles counter visibility.
		switch( i ) {
			case _iconClickSensor:
				ShapePolyLine _iconClickSensor = this.iconClickSensor;
				return true;
			case _iconInfo:
				ShapeGroup _iconInfo = this.iconInfo;
				setCountersVisible(false);
				return false;
			case _iconInfoButton:
				ShapePolyLine _iconInfoButton = this.iconInfoButton;
				if (!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
				return false;
			default:
			return super.onShapeClick(i, j, x, y);
		}
	}
	@MireMexInternalCodegenAPI
	private void updateInCountText( ShapeText shape ) {
		// Places the input count text and shows how many agents the in port has counted.
		shape.setX(-1);
		shape.setY(0);
		shape.setText(in.count());
	}
	@MireMexInternalCodegenAPI
	private void updateOutCountText( ShapeText shape ) {
		// Places the output count text and shows the out port's count.
		shape.setX(41);
		shape.setY(0);
		shape.setText(out.count());
	}
	@MireMexInternalCodegenAPI
	private void updateSizeText( ShapeText shape ) {
		// Shows size(), the number of agents waiting in wait.
		shape.setX(20);
		shape.setY(-27);
		shape.setText(size());
	}
	@MireMexInternalCodegenAPI
	private void updateCountersVisibility( ShapeGroup shape ) {
		// Counter group visibility follows isCountersVisible, which onShapeClick toggles.
		shape.setVisible(isCountersVisible());
	}
	@MireMexInternalCodegenAPI
	private void updateInputFill( ShapeRectangle shape ) {
		// The background fill is chosen by whether any agent has entered through in.
		shape.setFillColor(ColorPalette.selectLightColor(in.count() > 0));
	}
	@MireMexInternalCodegenAPI
	private void updateInfoButtonFill( ShapePolyLine shape ) {
		shape.setFillColor(ColorPalette.ROYAL_BLUE);
	}
	@MireMexInternalCodegenAPI
	private void updateInfoButtonLine( ShapeLine shape ) {
		shape.setColor(ColorConstants.white);
	}
	@MireMexInternalCodegenAPI
	private void updateUtilizationBar( ShapeRectangle shape ) {
		// The bar width comes from ColorPalette.cyclicPhase, given whether any agent is waiting
		// and a limit of 40.
		shape.setWidth(ColorPalette.cyclicPhase(this, size() > 0, 40));
		shape.setFillColor(ColorPalette.DEEP_BLUE);
	}
	public Level[] getLevels() {
		return levels;
	}
	
	@MireMexInternalCodegenAPI
	private void createShapes() {
		iconClickSensor = new ShapePolyLine( SHAPE_DRAW_2D,
				true, 51, 36, 0,
				null,
				null,
				( 3 + 2 ),
				_iconClickSensor_pointsDX_xjal(),
				_iconClickSensor_pointsDY_xjal(),
				_iconClickSensor_pointsDZ_xjal(),
				true,
				10,
				1,
				LINE_STYLE_SOLID
			) {
				@MireMexInternalCodegenAPI
				public boolean onClick( double x, double y ) {
					return onShapeClick(_iconClickSensor, 0, x, y);
				}
			}
			;
		iconInfoIn = new ShapeText( SHAPE_DRAW_2D,
				true,
				 8, 1, 0,
				 0,
				ColorConstants.blue,
				"0",
				_iconInfoIn_Font,
				ShapeText.ALIGNMENT_RIGHT
			) {
				@Override
				public void updateDynamicProperties() {
					updateInCountText(this);
					super.updateDynamicProperties();
				}
			}
			;
		iconInfoOut = new ShapeText( SHAPE_DRAW_2D,
				true,
				 32, 1, 0,
				 0,
				ColorConstants.blue,
				"0",
				_iconInfoOut_Font,
				ShapeText.ALIGNMENT_LEFT
			) {
				@Override
				public void updateDynamicProperties() {
					updateOutCountText(this);
					super.updateDynamicProperties();
				}
			}
			;
		iconInfoSize = new ShapeText( SHAPE_DRAW_2D,
				true,
				 25, -15, 0,
				 0,
				ColorConstants.blue,
				"0",
				_iconInfoSize_Font,
				ShapeText.ALIGNMENT_CENTER
			) {
				@Override
				public void updateDynamicProperties() {
					updateSizeText(this);
					super.updateDynamicProperties();
				}
			}
			;
		iconBackground = new ShapeRectangle( SHAPE_DRAW_2D,
				true, 50, 35, 0,
				0,
				null,
				_iconBackground_Fill_Color,
				40, 30,
				10, 1,
				LINE_STYLE_SOLID
			) {
				@Override
				public void updateDynamicProperties() {
					updateInputFill(this);
					super.updateDynamicProperties();
				}
			}
			;
		iconInfoButton = new ShapePolyLine( SHAPE_DRAW_2D,
				true, 80, 35, 0,
				null,
				null,
				3,
				_iconInfoButton_pointsDX_xjal(),
				_iconInfoButton_pointsDY_xjal(),
				_iconInfoButton_pointsDZ_xjal(),
				true,
				10,
				1,
				LINE_STYLE_SOLID
			) {
				@Override
				public void updateDynamicProperties() {
					updateInfoButtonFill(this);
					super.updateDynamicProperties();
				}
				@MireMexInternalCodegenAPI
				public boolean onClick( double x, double y ) {
					return onShapeClick(_iconInfoButton, 0, x, y);
				}
			}
			;
		iconInfoButtonLine = new ShapeLine( SHAPE_DRAW_2D,
				true, 80, 35, 0,
				null,
				10, 10,
				0,
				1,
				10,
				LINE_STYLE_SOLID
			) {
				@Override
				public void updateDynamicProperties() {
					updateInfoButtonLine(this);
					super.updateDynamicProperties();
				}
			}
			;
		iconBarActive = new ShapeRectangle( SHAPE_DRAW_2D,
				true, 50, 35, 0,
				0,
				null,
				_iconBarActive_Fill_Color,
				10, 30,
				10, 1,
				LINE_STYLE_SOLID
			) {
				@Override
				public void updateDynamicProperties() {
					updateUtilizationBar(this);
					super.updateDynamicProperties();
				}
			}
			;
		line = new ShapeLine( SHAPE_DRAW_2D,
				true, -1, 1, 0,
				ColorConstants.white,
				8,
				0,
				0,
				2,
				10,
				LINE_STYLE_SOLID
			);
		polyline4 = new ShapePolyLine( SHAPE_DRAW_2D,
				true, 7, -3, 0,
				ColorConstants.white,
				null,
				3,
				_polyline4_pointsDX_xjal(),
				_polyline4_pointsDY_xjal(),
				_polyline4_pointsDZ_xjal(),
				false,
				10,
				2,
				LINE_STYLE_SOLID
			);
		oval1 = new ShapeOval( SHAPE_DRAW_2D,
				true, -8.125, -7.75, 0,
				0,
				null,
				ColorConstants.white,
				2, 2,
				10, 1,
				LINE_STYLE_SOLID
			);
		curve2 = new ShapeCurve( true,
			-11, -8,
			ColorConstants.white,
			null,
			12,
			true,
			_curve2_pointsDX_xjal(),
			_curve2_pointsDY_xjal(),
			false,
			2,
			LINE_STYLE_SOLID
		);
		rectangle6 = new ShapeRectangle( SHAPE_DRAW_2D,
				true, -9.625, -3.25, 0,
				0,
				null,
				ColorConstants.white,
				3, 9,
				10, 1,
				LINE_STYLE_SOLID
			);
	}
	@MireMexInternalCodegenAPI
	private void createIconGroups() {
		// Groups the counter texts with a visibility updater, and groups the mnemonic drawing
		// shapes.
		iconInfo = new ShapeGroup(this,  SHAPE_DRAW_2D,
			true,
			50, 50,
			0,
			0,
			new Object[]{ iconInfoIn, iconInfoOut, iconInfoSize }
		) {
			@Override
			public void updateDynamicProperties() {
				updateCountersVisibility(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick( double x, double y ) {
				return onShapeClick(_iconInfo, 0, x, y);
			}
		}
;
		iconMnemonic = new ShapeGroup(this,  SHAPE_DRAW_2D, true, 71, 57, 0, 0, new Object[]{ line, polyline4, oval1, curve2, rectangle6 } );
			}

	@MireMexInternalCodegenAPI
	private void afterCreate() {}

	private void createLevel() {
		// The level and levels array must exist before shapes are built, since initLevels and
		// doCreate use them.
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
		levels = new Level[]{ level }; 
		createShapes();
	}
	
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf( Port<?,?> port ) {
		if ( port == in ) return "in";
		if ( port == out ) return "out";
		return super.getNameOf(port);
	}
	
	public ResourceSendTo(Engine engine, Agent owner, AgentList<? extends ResourceSendTo> population) {
		// Builds the embedded blocks and shapes at once, so the fields are non-null before
		// doCreate configures them.
		super(engine, owner, population);
		initializeBlocks();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		onStructureReady();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initializeBlocks();
	}
	@MireMexInternalCodegenAPI
	private void initializeBlocks() {
		wait = instantiate_wait_xjal();
		enter = instantiate_enter_xjal();
		exit = instantiate_exit_xjal();
		move = instantiate_move_xjal();
		createLevel();
		onStructureReady();
	}
	
	@MireMexInternalCodegenAPI
	private void onStructureReady() {}
	
		public ResourceSendTo() {

	}
	/**
	 * Records the supplied destination type and marks parameters as already set.
	 */
	public ResourceSendTo(DestinationType destinationType) {
		markParametersAreSet();
		this.destinationType = destinationType;
	
	}
	
	@MireMexInternalCodegenAPI
	private void onPreCreate() {
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		onPreCreate();
		setupPlainDefaults();
		createIconGroups();
		initLevels();
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup( this, true, 0, 0, 0, 0, new Object[]{ level } );
		onPreCreate();
		icon = new ShapeModelElementsGroup( this, (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.processmodeling.ResourceSendTo.icon", "modelElementDescriptors"),  new Object[]{ iconClickSensor, iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine, iconBarActive, iconMnemonic } );
			icon.setIconOffsets( 50, 30 );
		
		configureWaitBlock(wait, null);
		setWaitSpeed(wait, null);
		wait.createAsEmbedded();
		configureEnterBlock(enter, null);
		setEnterSpeed(enter, null);
		enter.createAsEmbedded();
		configureExitBlock(exit, null);
		setExitSpeed(exit, null);
		exit.createAsEmbedded();
		configureMoveBlock(move, null);
		setMoveSpeed(move, null);
		move.createAsEmbedded();
		in.map(wait.in);
		out.map(wait.out);
		move.in.connect(enter.out);
		exit.in.connect(move.out);
		setupInitialConditions_xjal( ResourceSendTo.class );
		afterCreate();
	}
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension xx) {
		if (xx instanceof ExtAgentWithSpatialMetrics && xx instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType))
			((ExtAgentWithSpatialMetrics) xx).setSpeed(10.0/600, MPS);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		wait.startAsEmbedded();
		enter.startAsEmbedded();
		exit.startAsEmbedded();
		move.startAsEmbedded();
		
	}
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainDefaults();
	}
	@MireMexInternalCodegenAPI
	private void setupPlainDefaults() {
	}
	
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		if (embeddedObjects == null)
			embeddedObjects = new LinkedList<Object>();
		embeddedObjects.add(wait);
		embeddedObjects.add(enter);
		embeddedObjects.add(exit);
		embeddedObjects.add(move);
		return embeddedObjects;
	}
	@Override
	public AgentList<? extends ResourceSendTo> getPopulation() {
		return super.getPopulation();
	}
	@Override
	public List<? extends ResourceSendTo> agentsInRange(double range) {
		return super.agentsInRange(range);
	}
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		in.onDestroy();
		out.onDestroy();
		wait.onDestroy();
		enter.onDestroy();
		exit.onDestroy();
		move.onDestroy();
		super.onDestroy();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		wait.doFinish();
		enter.doFinish();
		exit.doFinish();
		move.doFinish();
	}
	
}
