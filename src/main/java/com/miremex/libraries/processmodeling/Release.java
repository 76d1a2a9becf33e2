/*
 * Releases resource units held by an agent passing through a flowchart block, then routes each
 * freed unit through an optional wrap-up flow. An agent arriving at the in port enters an embedded
 * PlainTransfer. Its onEnter hook runs onEnter, releaseUnitsOf and onExit in that order before the
 * agent leaves through out. releaseUnitsOf picks units from the agent's attached-unit list
 * according to releaseMode. releaseUnit then detaches each one, may queue a ResourceUnitWrapUpTask
 * on it, finishes its current task and fires the release callbacks. When a wrap-up task starts,
 * enterWrapUp feeds the unit into an embedded chain of Enter, SelectOutput, MoveTo and
 * ResourceTaskEnd blocks, which can send it home and then out of the wrapUp port or to its task
 * end.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Block that releases resource units previously seized by the agent. Released units
 * may get a wrap up task (e.g. returning to their home location) before they become free.
 * 
 * @see Seize
 * 
 * @see ReleaseMode
 * 
 * @see ResourceUsageState
 */
@SuppressWarnings("unchecked")
public class Release<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {
	/** The wrap up task gets the highest priority and may preempt other tasks */
	public static final WrapUpPolicy WRAP_UP_ALWAYS = WrapUpPolicy.WRAP_UP_ALWAYS;
	/** 
	 * The wrap up task gets the lowest priority, doesn't preempt other tasks
	 * and is terminated when preempted
	 */
	public static final WrapUpPolicy WRAP_UP_IF_NO_TASKS = WrapUpPolicy.WRAP_UP_IF_NO_TASKS;
	/**
	 * Priority and preemption of the wrap up task are defined by the block's functions
	 * 
	 * @see #wrapUpTaskPriority(Agent, Agent)
	 * @see #wrapUpTaskMayPreemptOtherTasks(Agent, Agent)
	 * @see #wrapUpTaskPreemptionPolicy(Agent, Agent)
	 */
	public static final WrapUpPolicy WRAP_UP_PRIORITY_BASED = WrapUpPolicy.WRAP_UP_PRIORITY_BASED;
	
	/**
	 * Release all seized resource units that are eligible for releasing all
	 */
	public static final ReleaseMode ALL = ReleaseMode.ALL;
	/**
	 * Release all seized resource units which belong to the pools given by {@link #resources(Agent)}
	 */
	public static final ReleaseMode ALL_FROM_POOLS = ReleaseMode.ALL_FROM_POOLS;
	/**
	 * Release only resource units which were seized by the given Seize blocks 
	 */
	public static final ReleaseMode ALL_FROM_SEIZES = ReleaseMode.ALL_FROM_SEIZES;
	/**
	 * Release one unit of each pool given by {@link #resources(Agent)}. 
	 */
	public static final ReleaseMode SPECIFIED_RESOURCES = ReleaseMode.SPECIFIED_RESOURCES;
	/**
	 * Release the given quantity of units from the specified pool. If quantity value is less than zero then all units of 
	 * the specified pool will be released.
	 */
	public static final ReleaseMode SPECIFIED_QUANTITY = ReleaseMode.SPECIFIED_QUANTITY;
	
	
	
	/**
	 * Only these two preemption constants are offered here. releaseUnit uses PP_NO_PREEMPTION for
	 * WRAP_UP_ALWAYS and PP_TERMINATE for WRAP_UP_IF_NO_TASKS, and PP_NO_PREEMPTION is also what
	 * wrapUpTaskPreemptionPolicy returns by default.
	 */
	public static final ResourcePreemptionPolicy PP_NO_PREEMPTION     = ResourcePreemptionPolicy.PP_NO_PREEMPTION;
	public static final ResourcePreemptionPolicy PP_TERMINATE          = ResourcePreemptionPolicy.PP_TERMINATE;
	/**
	 * The unit is counted as busy during the wrap up task
	 */
	public static final ResourceUsageState USAGE_BUSY                  = ResourceUsageState.USAGE_BUSY;
	/**
	 * The unit is counted as idle during the wrap up task
	 */
	public static final ResourceUsageState USAGE_IDLE                  = ResourceUsageState.USAGE_IDLE;
	/**
	 * The wrap up task is not counted in the unit's usage statistics
	 */
	public static final ResourceUsageState USAGE_NOT_COUNTED           = ResourceUsageState.USAGE_NOT_COUNTED;
	
	/**
	 * The block defines no statecharts of its own.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	
	/**
	 * Defines the resource units to release
	 */
	public ReleaseMode releaseMode;
	/**
	 * Defines from which pool the units will be released.
	 * Used only in {@link #SPECIFIED_QUANTITY} mode.
	 */
	public ResourcePool resourcePool(T agent) {
		// The default returns no pool. In SPECIFIED_QUANTITY mode releaseUnitsOf reports a
		// parameterNotSpecified error when this stays null, so that mode needs an override.
		return null;
	}
	/**
	 * Defines the number of resource units to release from a given resource pool.
	 * Used only in {@link #SPECIFIED_QUANTITY} mode.
	 * If quantity value is less than zero then all units of the specified pool will be released.
	 */
	public int quantity(T agent) {
		// The default releases one unit. releaseUnitsOf turns a negative result into
		// Integer.MAX_VALUE, which releases every matching unit, and releases nothing at all for
		// zero.
		return 1;
	}
	/**
	 * Defines the pools whose units will be released.
	 * Used in {@link #ALL_FROM_POOLS} and {@link #SPECIFIED_RESOURCES} modes.
	 */
	public ResourcePool[] resources(T agent) {
		// With this default empty array, ALL_FROM_POOLS releases nothing and SPECIFIED_RESOURCES
		// skips its search, because both break out when the array is null or empty.
		return new ResourcePool[0];
	}
	/**
	 * <p>Defines which seize blocks will be used for filtering in release phase. 
	 * Used only in {@link #ALL_FROM_SEIZES} mode.
	 * A resource unit will be released only if it was seized in a given seize block.
	 */
	public Seize[] seizeBlocks;
	
	/**
	 * Cached answer of isUnitOutConnected. Null means not yet computed. initPlainVariables sets it
	 * back to null, so the port check is redone after creation.
	 */
	private Boolean outConnected;
	
	/**
	 * External input. doCreate maps it onto plainTransfer.in, so arriving agents actually enter
	 * the embedded PlainTransfer. Its port state is not animated.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort<Object, Object>(this) {
		@MireMexInternalLibraryAPI
		public boolean isPortStateAnimated() {
			return false;
		}
	};
	/**
	 * External output. doCreate maps it onto plainTransfer.out, so agents leave only after
	 * releaseOnEnter has finished with them.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort<Object, Object>(this) {
		@MireMexInternalLibraryAPI
		public boolean isPortStateAnimated() {
			return false;
		}
	};
	/**
	 * Exit for units whose wrap-up takes unitOut's true branch. doCreate maps it onto
	 * unitOut.outT, and the icon shows its count.
	 */
	public FlowchartMappedPort wrapUp = new FlowchartMappedPort(this);
	
	/**
	 * Function that takes the unit being released and returns <code>true</code> if 
	 * a moving unit should return to its home location.
	 * By default units always go home if possible.
	 * 
	 * @param entity the agent releasing the unit
	 * @param u      unit being released  
	 * @return true if moving resource unit should be moved to home location before processing next task.
	 */
	public boolean movingGoHome(T entity, Agent u) {
		// Called by both releaseUnit and goHomeCondition. A trip home needs this to be true, the
		// unit to be a moving resource and its home location to be non-null.
		return true;
	}
	
	/**
	 * This method defines wrap up task priority policy for freed moving resource unit.
	 * Used as a specification for creation of scheduled task in the unit's work queue.
	 * 
	 * @param entity the agent releasing the unit
	 * @param u      unit being released  
	 */
	public WrapUpPolicy wrapUpTaskPolicyType(T entity, Agent u) {
		// Read by releaseUnit. WRAP_UP_ALWAYS becomes priority positive infinity with preemption
		// of others allowed, so by default the wrap-up outranks every other task in the unit's
		// queue.
		return WRAP_UP_ALWAYS;
	}
	
	/**
	 * This method defines wrap up task priority for freed moving resource unit.
	 * Used as a specification for creation of scheduled task in the unit's work queue.
	 * 
	 * @param entity the agent releasing the unit
	 * @param u      unit being released  
	 */
	public double wrapUpTaskPriority(T entity, Agent u) {
		// Read only when wrapUpTaskPolicyType returns WRAP_UP_PRIORITY_BASED. The other two
		// policies use fixed infinite priorities.
		return 0;
	}
	
	/**
	 * This method defines whether a wrap up task for freed moving resource unit may preempt other tasks in the unit's work queue.
	 * Used as a specification for creation of scheduled task in the unit's work queue.
	 * 
	 * @param entity the agent releasing the unit
	 * @param u      unit being released  
	 */
	public boolean wrapUpTaskMayPreemptOtherTasks(T entity, Agent u) {
		// Read only in the WRAP_UP_PRIORITY_BASED case of releaseUnit.
		return true;
	}
	
	/**
	 * This method defines wrap up task preemption policy for freed moving resource unit.
	 * Used as a specification for creation of scheduled task in the unit's work queue.
	 * 
	 * @param entity the agent releasing the unit
	 * @param u      unit being released  
	 */
	public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T entity, Agent u) {
		// Read only in the WRAP_UP_PRIORITY_BASED case of releaseUnit. The fixed policies pick
		// their own preemption policy.
		return PP_NO_PREEMPTION;
	}
	
	/**
	 * This method defines whether unit performing wrap up task for freed moving resource unit is counted as busy
	 * in statistics.
	 * Used as a specification of scheduled task in the unit's work queue.
	 * 
	 * @param entity the agent releasing the unit
	 * @param u      unit being released  
	 */
	public ResourceUsageState wrapUpUsageState(T entity, Agent u) {
		// Passed to every wrap-up task that releaseUnit creates, whatever the policy type.
		return USAGE_BUSY;
	}
	
	/**
	 * Function called when an agent arrives to Release block, before resources to release 
	 * are determined.
	 * 
	 * @param agent Entity that takes the block
	 */
	public void onEnter(T agent) {
		
	}	
	
	/**
	 * This function is called every time a resource unit is released.
	 * 
	 * @param unit     a released resource unit
	 * @param entity the agent releasing the unit
	 */
	public void onReleaseUnit(T entity, Agent unit) {
		
	}
	
	/**
	 * Function called when an agent leaves the Release block, after its units 
	 * are released.
	 * 
	 * @param agent Entity that has just released resource units
	 */
	public void onExit(T agent) {
		
	}
	
	/**
	 * <p>
	 * Code that is executed when unit's wrap up task is terminated.
	 *  
	 * @param entity the agent that released the unit
	 * @param unit      unit which wrap up task is terminated  
	 */
	public void onWrapUpTerminated(Agent unit, T entity) {
		
	}
		
	@Override
	public void setParametersToDefaultValues() {
		// Superclass defaults are applied first, then this block's two parameters: ALL mode and a
		// new empty seizeBlocks array.
		super.setParametersToDefaultValues();
		releaseMode = _releaseMode_DefaultValue_xjal();
		seizeBlocks = _seizeBlocks_DefaultValue_xjal();
	}

	/**
	 * Sets the value of the parameter with the given name.
	 * @param name	name of the parameter you want to set. 
	 * @param value	the value of the parameter to set.
	 * @param notify If true, notify value changing.
	 * @return true if parameter found
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean notify) {
		// With notify true the set_ method runs, which skips an identical reference and otherwise
		// fires the onChange hooks. With notify false the field is written directly and no hook
		// runs. Unknown names go to the superclass, which decides the return value.
		switch (name) {
			case "releaseMode":
				if (notify) {
					this.set_releaseMode((com.miremex.libraries.processmodeling.Release.ReleaseMode)value);
				} else {
					this.releaseMode = (com.miremex.libraries.processmodeling.Release.ReleaseMode)value;
				}
				return true;
			case "seizeBlocks":
				if (notify) {
					this.set_seizeBlocks((com.miremex.libraries.processmodeling.Seize[])value);
				} else {
					this.seizeBlocks = (com.miremex.libraries.processmodeling.Seize[])value;
				}
				return true;
			default:
				return super.setParameter(name, value, notify);
		}
	}

	/**
	 * Returns the value of the parameter with the given name.
	 * @param name	name of the parameter whose value you want to obtain. 
	 * @return		obtained value
	 */
	@Override
	public <T> T getParameter(String name) {
		// The casts to T are unchecked, so asking for the wrong type fails with ClassCastException
		// at the caller's assignment, not inside this method.
		switch (name) {
			case "releaseMode":
				return (T)(this.releaseMode);
			case "seizeBlocks":
				return (T)(this.seizeBlocks);
			default:
				return (T)super.getParameter(name);
		}
	}

	/**
	 * Shared by all Release instances and filled lazily on the first call. Every caller then gets
	 * the same array, so a change made by one caller is seen by all.
	 */
	@MireMexInternalCodegenAPI
	private static String[] paramNames;
	/**
	 * Returns the names of the parameters of this block.
	 */
	@Override
	public String[] getParameterNames() {
		if (paramNames == null) {
			// Superclass names come first, followed by releaseMode and seizeBlocks.
			List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			names.add("releaseMode");
			names.add("seizeBlocks");
			paramNames = names.toArray(new String[names.size()]);
		}
		return paramNames;
	}
	
	/**
	 * Built once from Release.class when the class loads, and returned to every instance.
	 */
	@MireMexInternalCodegenAPI
	static private Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(Release.class);
	/**
	 * For internal use
	 */
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}
	
	/**
	 * Returns user-given name of the specified embedded agent.
	 * 
	 * @param embeddedAgent
	 */
	@Override
	public String getNameOf(Agent embeddedAgent) {
		// Embedded blocks are matched by reference, so only the instances currently held in these
		// fields resolve to a name. Anything else goes to the superclass.
		if (embeddedAgent == this.plainTransfer) {
			return "plainTransfer";
		}
		if (embeddedAgent == this.unitWrapUpEnter) {
			return "unitWrapUpEnter";
		}
		if (embeddedAgent == this.moveToHome) {
			return "moveToHome";
		}
		if (embeddedAgent == this.goHome) {
			return "goHome";
		}
		if (embeddedAgent == this.resourceEnd) {
			return "resourceEnd";
		}
		if (embeddedAgent == this.unitOut) {
			return "unitOut";
		}
		return super.getNameOf(embeddedAgent);
	}

	/**
	 * Returns the presentation animation settings object of the specified agent.
	 *
	 * @param embeddedAgent
	 */
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent embeddedAgent) {
		return super.getAnimationSettingsOf(embeddedAgent);
	}

	/**
	 * Returns user-given name of the specified embedded agents population.
	 *
	 * @param embeddedAgentList
	 */
	@Override
	public String getNameOf(AgentList<?> embeddedAgentList) {
		return super.getNameOf(embeddedAgentList);
	}

	/**
	 * Returns the presentation animation settings object of the specified embedded agents population.
	 *
	 * @param embeddedAgentList
	 */
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> embeddedAgentList) {
		return super.getAnimationSettingsOf(embeddedAgentList);
	}

	public void set_releaseMode(ReleaseMode releaseMode) {
		// Reference comparison: setting the same enum constant again returns without calling
		// onChange_releaseMode_xjal or onChange.
		if (releaseMode == this.releaseMode) {
			return;
		}
		// The previous value is captured before the field is overwritten, then passed to the
		// change hook.
		ReleaseMode oldValue = this.releaseMode;
		this.releaseMode = releaseMode;
		onChange_releaseMode_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_releaseMode() {
		// Fires the change hook without going through the setter, passing the current value as the
		// hook's argument.
		onChange_releaseMode_xjal(releaseMode);
	}
	
	/**
	 * The hook is empty, so a releaseMode change triggers no extra validation.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_releaseMode_xjal(ReleaseMode mode) {
		
	}
	
	public void set_seizeBlocks(Seize[] seizeBlocks) {
		// Reference check only. A different array with equal contents still fires the hooks, while
		// an array edited in place and passed back does nothing.
		if (seizeBlocks == this.seizeBlocks) {
			return;
		}
		Seize[] oldValue = this.seizeBlocks;
		this.seizeBlocks = seizeBlocks;
		onChange_seizeBlocks_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_seizeBlocks() {
		onChange_seizeBlocks_xjal(seizeBlocks);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_seizeBlocks_xjal(Seize[] oldSeizeBlocks) {
		// In ALL_FROM_SEIZES mode, a hooked change that leaves seizeBlocks null or empty raises
		// parameterNotSpecified. releaseUnitsOf repeats the check in ALL_FROM_SEIZES mode.
		if (releaseMode == ALL_FROM_SEIZES && (seizeBlocks == null || seizeBlocks.length == 0)) {
			error(Messages.formatMessage(Messages.parameterNotSpecified, "seizeBlocks"));
		}
	}

	
	
	/**
	 * Inner block behind the in and out ports. Units are released while the agent sits inside it.
	 */
	@MireMexInternalAPI
	public PlainTransfer<T> plainTransfer;
	
	protected PlainTransfer<T> instantiate_plainTransfer_xjal() {
		// Database logging is off for this inner block. Its onEnter hands each agent to
		// releaseOnEnter.
		return new PlainTransfer<T>(getEngine(), this, null) {
			
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType logType) {
				return false;
			}
			
			@Override
			public void onEnter(T agent) {
				releaseOnEnter(this, agent);
			}
		}; 
	}
	/**
	 * Nothing to configure. doCreate still calls it in the same configure, speed, createAsEmbedded
	 * order it uses for every embedded block.
	 */
	private void configurePlainTransfer(PlainTransfer<T> plainTransfer, TableInput tableInput) {
		
	}
	
	@MireMexInternalCodegenAPI
	private void initPlainTransferSpeed(PlainTransfer<T> plainTransfer, TableInput tableInput) {
		// Every embedded block gets the same fixed speed, set in its init...Speed method, in
		// meters per second.
		plainTransfer.setSpeed(10.0, MPS);
	}
	
	/**
	 * Entry of the wrap-up flow. enterWrapUp pushes units in with take, and its out port feeds
	 * goHome.
	 */
	@MireMexInternalAPI
	public Enter<Agent> unitWrapUpEnter;
	
	protected Enter<Agent> instantiate_unitWrapUpEnter_xjal() {
		return new Enter<Agent>(getEngine(), this, null) {
			// Each embedded block reports itself as its own flowchart representative, with or
			// without an agent argument.
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative()
			{return this;}
			
			@Override
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(Agent agent)
			{return this;}
		}; 
	}
	
	private void configureUnitWrapUpEnter(Enter<Agent> unitWrapUpEnter, TableInput tableInput) {
		// Every setting is taken from the inner block's own default-value function.
		unitWrapUpEnter.locationType = unitWrapUpEnter._locationType_DefaultValue_xjal();
		unitWrapUpEnter.locationXYZInNetwork = unitWrapUpEnter._locationXYZInNetwork_DefaultValue_xjal();
		unitWrapUpEnter.addToCustomPopulation = unitWrapUpEnter._addToCustomPopulation_DefaultValue_xjal();
		unitWrapUpEnter.pushProtocol = unitWrapUpEnter._pushProtocol_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void initUnitWrapUpEnterSpeed(Enter<Agent> unitWrapUpEnter, TableInput tableInput) {
		unitWrapUpEnter.setSpeed(10.0, MPS);
	}
	
	/**
	 * Moves a unit home. Each destination function delegates to Release, which reads the unit's
	 * ResourceUnitExtension.
	 */
	@MireMexInternalAPI
	public MoveTo<Agent> moveToHome;
	
	protected MoveTo<Agent> instantiate_moveToHome_xjal() {
		return new MoveTo<Agent>(getEngine(), this, null) {
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative()
			{return this;}
			
			@Override
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(Agent agent)
			{return this;}
			
			@Override
			public INode destinationNode(Agent entity) {
				return Release.this.destinationNodeFor(this, entity);
			}
			
			@Override
			public double destinationX(Agent entity) {
				return Release.this.destinationXFor(this, entity);
			}
			
			@Override
			public double destinationY(Agent entity) {
				return Release.this.destinationYFor(this, entity);
			}
			
			@Override
			public double destinationZ(Agent entity) {
				return Release.this.destinationZFor(this, entity);
			}
			
			@Override
			public double destinationRotation(Agent entity) {
				return Release.this.destinationRotationFor(this, entity);
			}
			
			@Override
			public double destinationVerticalRotation(Agent entity) {
				return Release.this.destinationVerticalRotationFor(this, entity);
			}
		}; 
	}
	
	private void configureMoveToHome(MoveTo<Agent> moveToHome, TableInput tableInput) {
		moveToHome.mode = moveToHome._mode_DefaultValue_xjal();
		// The destination is a node or an XYZ point, and destination rotation is enabled, so the
		// unit takes its home rotation. Everything else keeps MoveTo defaults.
		moveToHome.destinationType = MoveTo.DEST_NODE_XYZ;
		moveToHome.destinationInNetwork = moveToHome._destinationInNetwork_DefaultValue_xjal();
		moveToHome.useOffsets = moveToHome._useOffsets_DefaultValue_xjal();
		moveToHome.straightMovement = moveToHome._straightMovement_DefaultValue_xjal();
		moveToHome.destinationUseRotation = true;
		moveToHome.restoreSpeedOnArrival = moveToHome._restoreSpeedOnArrival_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void initMoveToHomeSpeed(MoveTo<Agent> moveToHome, TableInput tableInput) {
		moveToHome.setSpeed(10.0, MPS);
	}
	
	/**
	 * True branch leads to moveToHome, false branch skips straight to unitOut.
	 */
	@MireMexInternalAPI
	public SelectOutput<Agent> goHome;
	
	protected SelectOutput<Agent> instantiate_goHome_xjal() {
		return new SelectOutput<Agent>(getEngine(), this, null) {
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative()
			{return this;}
			
			@Override
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(Agent agent)
			{return this;}
			
			@Override
			public boolean condition(Agent unit) {
				return Release.this.goHomeCondition(this, unit);
			}
		}; 
	}
	
	private void configureGoHome(SelectOutput<Agent> goHome, TableInput tableInput) {
		// The condition is a plain true/false choice, not a probability.
		goHome.conditionIsProbabilistic = false;
	}
	
	@MireMexInternalCodegenAPI
	private void initGoHomeSpeed(SelectOutput<Agent> goHome, TableInput tableInput) {
		goHome.setSpeed(10.0, MPS);
	}
	
	/**
	 * End point for units whose wrap-up does not leave through the wrapUp port.
	 */
	@MireMexInternalAPI
	public ResourceTaskEnd<Agent> resourceEnd;
	
	protected ResourceTaskEnd<Agent> instantiate_resourceEnd_xjal() {
		return new ResourceTaskEnd<Agent>(getEngine(), this, null) {
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative()
			{return this;}
			
			@Override
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(Agent agent)
			{return this;}
		}; 
	}
	
	private void configureResourceEnd(ResourceTaskEnd<Agent> resourceEnd, TableInput tableInput) {
		
	}
	
	@MireMexInternalCodegenAPI
	private void initResourceEndSpeed(ResourceTaskEnd<Agent> resourceEnd, TableInput tableInput) {
		resourceEnd.setSpeed(10.0, MPS);
	}
	
	/**
	 * True branch is mapped to the wrapUp port and false branch goes to resourceEnd. The condition
	 * is simply whether that port is connected.
	 */
	@MireMexInternalAPI
	public SelectOutput<Agent> unitOut;
	
	protected SelectOutput<Agent> instantiate_unitOut_xjal() {
		return new SelectOutput<Agent>(getEngine(), this, null) {
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative()
			{return this;}
			
			@Override
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(Agent agent)
			{return this;}
			
			@Override
			public boolean condition(Agent unit) {
				return Release.this.unitOutCondition(this, unit);
			}
		}; 
	}
	
	private void configureUnitOut(SelectOutput<Agent> unitOut, TableInput tableInput) {
		unitOut.conditionIsProbabilistic = false;
	}
	
	@MireMexInternalCodegenAPI
	private void initUnitOutSpeed(SelectOutput<Agent> unitOut, TableInput tableInput) {
		unitOut.setSpeed(10.0, MPS);
	}
	
	private void releaseOnEnter(PlainTransfer<T> plainTransfer, T agent) {
		// Runs inside PlainTransfer's onEnter, so the user's onEnter sees the agent before any
		// unit is freed and onExit sees it after all of them are.
		this.onEnter(agent);
		releaseUnitsOf(agent);
		this.onExit(agent);
	}
	
	private INode destinationNodeFor(MoveTo<Agent> moveTo, Agent unit) {
		// Units reach moveToHome only when goHomeCondition held. With wrapUp connected, that
		// includes a non-null home. Without it, releaseUnit queues wrap-ups only for units that
		// have one.
		return unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).getHomeLocation();
	}
	
	private double destinationXFor(MoveTo<Agent> moveTo, Agent unit) {
		return unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).getHomeX();
	}
	
	private double destinationYFor(MoveTo<Agent> moveTo, Agent unit) {
		return unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).getHomeY();
	}
	
	private double destinationZFor(MoveTo<Agent> moveTo, Agent unit) {
		return unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).getHomeZ();
	}
	
	private double destinationRotationFor(MoveTo<Agent> moveTo, Agent unit) {
		return unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).getHomeRotation();
	}
	
	private double destinationVerticalRotationFor(MoveTo<Agent> moveTo, Agent unit) {
		// Vertical rotation is always 0, whatever the unit's home.
		return 0;
	}
	
	private boolean goHomeCondition(SelectOutput<Agent> goHome, Agent unit) {
		// With wrapUp connected, any released unit enters the wrap-up, so it goes home only if
		// moving, movingGoHome agrees and a home exists. Without the connection, releaseUnit
		// already required exactly those conditions, so the answer is always true.
		return isUnitOutConnected() ? 
				(ProcessModelingUtilities.getResourceType2(unit) == ResourcePool.RESOURCE_MOVING && movingGoHome(ProcessModelingUtilities.getResourceUnitAgent(unit), unit) && 
						unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).getHomeLocation() != null)
				: true;
	}
	
	private boolean unitOutCondition(SelectOutput<Agent> unitOut, Agent unit) {
		// Units leave through wrapUp exactly when that port is connected; otherwise they go to
		// resourceEnd.
		return isUnitOutConnected();
	}
	
	
	@MireMexInternalAPI
	public void releaseUnitsOf(T entity) {
		// The agent's extension keeps resourceUnits, the units it currently holds. A null list
		// means nothing to release, so the method returns and no callback fires.
		ExtEntityImpl entityExt = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		// Chosen units move from resourceUnits to this list. They are removed through the
		// iterator, which avoids ConcurrentModificationException, and releaseUnit runs only after
		// the switch, on this separate list.
		ArrayList<Agent> attached = new ArrayList<>();
		LinkedList<Agent> units = entityExt.resourceUnits;
		if (units == null) {
			return;
		}
		Iterator<Agent> it = units.iterator();
		ResourcePool pool;
		// Integer.MAX_VALUE means no limit. Only SPECIFIED_QUANTITY lowers it.
		int quantity = Integer.MAX_VALUE;
		switch (releaseMode) {
		case ALL:
			
			while (it.hasNext()) {
				Agent unit = it.next();
				// Units not eligible for a default release-all stay attached to the agent.
				if (unit.ext(ExtResourceUnit.class).isEligibleForDefaultReleaseAll()) {
					attached.add(unit);
					it.remove();
				}
			}
			break;
		case ALL_FROM_SEIZES:
			// Checked again here because a direct field write, such as setParameter without notify
			// or the parameter constructor, skips the setter's hook.
			if (seizeBlocks == null || seizeBlocks.length == 0) {
				error(Messages.formatMessage(Messages.parameterNotSpecified, "seizeBlocks"));
			}
			
			while (it.hasNext()) {
				Agent unit = it.next();
				// A unit matches when the Seize block that seized it is in seizeBlocks.
				if (UtilitiesArray.arrayContains(seizeBlocks, ProcessModelingUtilities.getAgentSeize(unit))) {
					attached.add(unit);
					it.remove();
				}
			}
			
			break;
		case ALL_FROM_POOLS:
			ResourcePool[] pools = resources(entity);
			// A null or empty pool array releases nothing, without an error.
			if (pools == null || pools.length == 0) {
				break;
			}
			while (it.hasNext()) {
				Agent unit = it.next();
				if (UtilitiesArray.arrayContains(pools, unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).resourcePool())) {
					attached.add(unit);
					it.remove();
				} 
			}
			break;
		case SPECIFIED_RESOURCES:
			pools = resources(entity);
			if (pools == null || pools.length <= 0) {
				break;
			}
			// one slot per non-null pool, filled with a matching unit
			attached.ensureCapacity(pools.length);
			// Duplicate pools count separately: pools {A, A} makes two slots, so two units of A
			// are needed. Null entries get no slot.
			for (int i = 0; i < pools.length; i++) {
				if (pools[i] != null) {
					attached.add((Agent)null); 
				}
			}

			// Example: pools [A, null, B] gives 2 slots, and the units come in the order u1 of B,
			// u2 of A, u3 of B. u1 passes A (j becomes 1), skips null and fills slot 1 at B. u2
			// fills slot 0 at A, released reaches 2, and the loop ends with u3 still attached.
			int released = 0;
			outer:while (it.hasNext()) {
				Agent unit = it.next();
				ResourceUnitExtension resource = unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
				// j indexes slots and advances only past non-null pools that did not take this
				// unit, so slot j always belongs to the j-th non-null pool. A unit fills at most
				// one slot, and the outer loop stops once every slot is full.
				for (int i = 0, j = 0; i < pools.length; i++) {
					if (pools[i] == null) {
						continue;
					}
					if (attached.get(j) == null && resource.resourcePool() == pools[i]) {
						attached.set(j, unit);
						it.remove();
						released++;
						if (released == attached.size()) {
							break outer;
						}
						break;
					}
					j++;
				}
			}
			
			// An empty slot means the agent held no unit of that pool, which errorInModel reports.
			if (released < attached.size()) {
				errorInModel(Messages.getMessage(Messages.releaseResourcesMissing));
			}
			
			break;
		case SPECIFIED_QUANTITY:
			// Example: quantity 2 with attached units from pools [A, B, A, A] releases the first
			// and third units. Quantity -1 releases all three A units, and 0 releases none.
			quantity = quantity(entity);
			if (quantity < 0) {
				quantity = Integer.MAX_VALUE;
			} else if (quantity == 0) {
				break;
			}
			pool = resourcePool(entity);
			// Units are matched to this pool by reference, so a null pool is reported as a missing
			// parameter.
			if (pool == null) {
				error(Messages.formatMessage(Messages.parameterNotSpecified, "resourcePool"));
			}
			// Units are taken in list order until quantity reaches zero. A pool with fewer
			// attached units than asked is released fully, with no error.
			while (it.hasNext() && quantity != 0) {
				Agent unit = it.next();
				if (unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).resourcePool() == pool) {
					attached.add(unit);
					it.remove();
					quantity--;
				}
			}
			break;
		default:
			// Any mode not covered by the cases above is reported as invalid.
			error(Messages.formatMessage(Messages.invalidReleaseMode, releaseMode));
		}
		
		// Units are released in collection order. For SPECIFIED_RESOURCES that is the order of the
		// pools array, not of the attached list.
		for (Agent unit : attached) {
			releaseUnit(entity, unit);
		}

	}
	
	@Override
	public String toString() {
		// The text gives the full name, then the in and out ports on separate lines under
		// localized labels.
		String res = getFullName() + ": Release\n";
		res += Messages.getMessage(Messages.inLabel) + in + "\n";
		res += Messages.getMessage(Messages.outLabel) + out;
		return res;
	}
	
	void releaseUnit(T entity, Agent unit) {
		// Frees one unit held by entity. The current task is read before setAttached(null)
		// detaches the unit, because that same task is finished further down.
		ResourceUnitExtension unitExt = unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		ResourceUnitTask currentTask = unitExt.currentTask();
		unitExt.setAttached(null);
		ExtEntityImpl entityExt;
		ResourceUnitEntityServiceSubtask subtask = null;
		// A wrap-up task is queued when the wrapUp port is connected, for any resource type, or
		// when a moving unit should go home and has a home. Since && binds tighter than ||, the
		// connection alone is enough.
		if (isUnitOutConnected() || unitExt.getResourceType() == ResourcePool.RESOURCE_MOVING && movingGoHome(entity, unit) && unitExt.getHomeLocation() != null) {
			double priority;
			boolean mayPreemptOthers;
			ResourcePreemptionPolicy preemptionPolicy;			
			// WRAP_UP_ALWAYS takes top priority, may preempt and cannot be preempted.
			// WRAP_UP_IF_NO_TASKS takes the lowest priority, never preempts and is terminated when
			// preempted. PRIORITY_BASED asks the three overridable functions.
			switch (wrapUpTaskPolicyType(entity, unit)) {
			case WRAP_UP_ALWAYS:
				priority = Double.POSITIVE_INFINITY;
				mayPreemptOthers = true;
				preemptionPolicy = PP_NO_PREEMPTION;
				break;
			case WRAP_UP_IF_NO_TASKS:
				priority = Double.NEGATIVE_INFINITY;
				mayPreemptOthers = false;
				preemptionPolicy = PP_TERMINATE;
				break;
			case WRAP_UP_PRIORITY_BASED:
				priority = wrapUpTaskPriority(entity, unit);
				mayPreemptOthers = wrapUpTaskMayPreemptOtherTasks(entity, unit);
				preemptionPolicy = wrapUpTaskPreemptionPolicy(entity, unit);
				break;
			default:
				// wrapUpTaskPolicyType is called again to build the message. A null policy fails
				// in the switch itself with NullPointerException before reaching default.
				throw error("Internal error: " + wrapUpTaskPolicyType(entity, unit));
			}
			// If the unit was working on a subtask of an entity service task, that subtask goes to
			// the wrap-up task; otherwise null is passed.
			if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
				subtask = (ResourceUnitEntityServiceSubtask) currentTask;
			}
			unitExt.addTask(new ResourceUnitWrapUpTask(this, unit, priority, mayPreemptOthers, preemptionPolicy, subtask, wrapUpUsageState(entity, unit)));
		} else {
			// No wrap-up: the unit's own entity extension is told right away that it was released.
			entityExt = unit.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
			entityExt.releaseAllResourceUnits();
		}
		// Finished only after any wrap-up task is queued, so that task is already in the unit's
		// queue when the current one ends.
		currentTask.finish();
		if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
			ResourceEntityServiceTask serviceTask = ((ResourceUnitEntityServiceSubtask)currentTask).serviceTask;
			// If releasing this unit left the service task without staff, the releasing agent's
			// extension is told about that task.
			if (serviceTask.isUnstaffed()) {
				entityExt = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
				entityExt.removeServiceTask(serviceTask);
			}
		}
		// The agent's callback runs first, then the block's onReleaseUnit. Both run after the unit
		// is detached and its task finished.
		entity.onReleaseResource(unit);
		onReleaseUnit(entity, unit);
		
	}
	
	private boolean isUnitOutConnected() {
		// Computed once and then cached until initPlainVariables clears it.
		if (outConnected == null) {
			// The port is marked as allowed to stay disconnected before its connection state is
			// read.
			unitOut.outputT.set_allowDisconnectedOutPort(true);
			outConnected = unitOut.outputT.isConnected();
		}
		return outConnected;
	}
	
	void handleWrapUpTerminated(ResourceUnitWrapUpTask t) {
		// Called when a unit's wrap-up task is terminated. Unit and entity come from the task, and
		// the entity cast to T is unchecked.
		onWrapUpTerminated(t.unit(), (T)t.getEntity());
	}
	
	void enterWrapUp(ResourceUnitWrapUpTask t) {
		// A unit whose wrap-up starts enters the internal flow here and goes on to goHome.
		Agent unit = t.unit();
		unitWrapUpEnter.take(unit);
	}
	
	@Override
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> output) {
		// Incoming connections to this block resolve to plainTransfer's input port.
		return plainTransfer.getInPort(output);
	}
	private double currentTime() {
		return time();
	}
	/**
	 * Default view area, named "[Origin]", at the origin.
	 */
	public ViewArea _origin_VA = 
	new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> areas) {
		// A null map still gets the count: this block's one area plus those of the superclass.
		if (areas != null)
			areas.put("_origin_VA", _origin_VA);
		return 0+1+super.getViewAreas(areas);
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		// Point offsets for icon polylines. Each call returns a new array.
		return new double[]{0.0, 0.0, 38.0, 38.0, 30.0, };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[]{0.0, 28.0, 28.0, 8.0, 0.0, };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[]{0.0, 0.0, 0.0, 0.0, 0.0, };
	}
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoUnitOut_Font = _iconInfoOut_Font;
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[]{0.0, 10.0, 10.0, };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[]{0.0, 10.0, 0.0, };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[]{0.0, 0.0, 0.0, };
	}
	protected static final Color _iconBackground_Fill_Color = new Color(-8740391, true);
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline_pointsDX_xjal() {
		return new double[]{0.0, -6.999999999999999, -14.0, };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline_pointsDY_xjal() {
		return new double[]{0.0, 9.0, 1.7145055188062944E-15, };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline_pointsDZ_xjal() {
		return new double[]{0.0, 0.0, 0.0, };
	}
	
	/**
	 * Icon shapes, made in createIconShapes and grouped in createIconGroups and doCreate.
	 */
	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoIn;
	protected ShapeText iconInfoUnitOut;
	protected ShapeGroup iconInfo;
	protected ShapeRectangle iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;
	protected ShapePolyLine iconPolyline;
	protected ShapeGroup iconMnemonic;
	/**
	 * Single level holding the shapes, created in createLevels. levels wraps it for getLevels.
	 */
	protected Level level;
	private Level[] levels;
	
	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		level.addAll(new LevelElement[0]);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int flags, double x, double y) {
		// Only the click sensor returns true. The info label and the info button handle the click
		// and return false.
		switch (shapeId) {
		case _iconInfo:
			ShapeGroup thisIcon;
			thisIcon = iconInfo;
			{
				// closes the info label
				setCountersVisible(false);
			}
			return false;
		case _iconClickSensor:
			ShapePolyLine thisShape;
			thisShape = iconClickSensor;
			return true;
		case _iconInfoButton:
			ShapePolyLine thisButton;
			thisButton = iconInfoButton;
			{
				// toggles the info label
				if(!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
			}
			return false;
		default:return super.onShapeClick(shapeId, flags, x, y);
		}
	}
	
	@MireMexInternalCodegenAPI
	private void updateOutLabel(ShapeText shape) {
		shape.setX(41.0);
		shape.setY(0.0);
		// Shows the count of the out port.
		shape.setText(out.count());
	}
	@MireMexInternalCodegenAPI
	private void updateInLabel(ShapeText shape) {
		shape.setX(-1.0);
		shape.setY(0.0);
		// Shows the count of the in port.
		shape.setText(in.count());
	}
	@MireMexInternalCodegenAPI
	private void updateUnitOutLabel(ShapeText shape) {
		shape.setX(28.0);
		shape.setY(14.0);
		// Shows how many units left through the wrapUp port.
		shape.setText(wrapUp.count());
	}
	@MireMexInternalCodegenAPI
	private void updateIconVisibility(ShapeGroup shape) {
		// The counter group is visible only while counters are visible, which the info button and
		// a click on the group switch.
		shape.setVisible(isCountersVisible());
	}
	@MireMexInternalCodegenAPI
	private void updateBarFill(ShapeRectangle shape) {
		// The fill colour depends on whether in.count() is above zero.
		shape.setFillColor(ColorPalette.selectLightColor(in.count() > 0));
	}
	@MireMexInternalCodegenAPI
	private void updateButtonFill(ShapePolyLine shape) {
		shape.setFillColor(ColorPalette.LIGHT_BLUE);
	}
	@MireMexInternalCodegenAPI
	private void updateLineColor(ShapeLine shape) {
		shape.setColor(ColorConstants.white);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		// Ports are matched by reference, and unknown ports go to the superclass.
		if (port == this.in) {
			return "in";
		}
		if (port == this.out) {
			return "out";
		}
		if (port == this.wrapUp) {
			return "wrapUp";
		}
		return super.getNameOf(port);
	}
	
	public Level[] getLevels() {
		// Returns the array built in createLevels, or null if no level has been created yet.
		return levels;
	}
	
	@MireMexInternalCodegenAPI
	private void createIconShapes() {
		{
			{
				// Shapes with an onClick override send clicks to onShapeClick with their id
				// constant. Shapes with updateDynamicProperties refresh their own look before the
				// superclass update runs.
				this.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 61.0, 36.0, 0.0, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
					@MireMexInternalCodegenAPI
					public boolean onClick(double x, double y) {
						return Release.this.onShapeClick(_iconClickSensor, 0, x, y);
					}
				};
			}
			{
				this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
					@Override
					public void updateDynamicProperties() {
						Release.this.updateOutLabel(this);
						super.updateDynamicProperties();
					}
				};
			}
			{
				this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
					@Override
					public void updateDynamicProperties() {
						Release.this.updateInLabel(this);
						super.updateDynamicProperties();
					}
				};
			}
			{
				this.iconInfoUnitOut = new ShapeText(SHAPE_DRAW_2D, true, 26.0, 2.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoUnitOut_Font, ALIGNMENT_RIGHT) {
					@Override
					public void updateDynamicProperties() {
						Release.this.updateUnitOutLabel(this);
						super.updateDynamicProperties();
					}
				};
			}
			{
				this.iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 60.0, 35.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
					@Override
					public void updateDynamicProperties() {
						Release.this.updateBarFill(this);
						super.updateDynamicProperties();
					}
				};
			}
			{
				this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 90.0, 35.0, 0.0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
					@Override
					public void updateDynamicProperties() {
						Release.this.updateButtonFill(this);
						super.updateDynamicProperties();
					}
					@MireMexInternalCodegenAPI
					public boolean onClick(double x, double y) {
						return Release.this.onShapeClick(_iconInfoButton, 0, x, y);
					}
				};
			}
			{
				this.iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 90.0, 35.0, 0.0, null, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
					@Override
					public void updateDynamicProperties() {
						Release.this.updateLineColor(this);
						super.updateDynamicProperties();
					}
				};
			}
			{
				this.iconPolyline = new ShapePolyLine(SHAPE_DRAW_2D, true, 6.0, -6.0, 0.0, null, ColorConstants.white, 3, _iconPolyline_pointsDX_xjal(), _iconPolyline_pointsDY_xjal(), _iconPolyline_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
			}
		}
	}
	
	@MireMexInternalCodegenAPI
	private void createIconGroups() {
		{
			// Groups the three counters, so that one visibility rule and one click handler cover
			// all of them.
			iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60.0, 50.0, 0.0, 0.0,
					iconInfoOut,
					iconInfoIn,
					iconInfoUnitOut) {
				@Override
				public void updateDynamicProperties() {
					Release.this.updateIconVisibility(this);
					super.updateDynamicProperties();
				}
				@MireMexInternalCodegenAPI
				public boolean onClick(double x, double y) {
					return Release.this.onShapeClick(_iconInfo, 0, x, y);
				}
			};
		}
		{
			// Holds only the icon's polyline.
			iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 81.0, 54.0, 0.0, 0.0,
					iconPolyline);
		}
	}
	
	@MireMexInternalCodegenAPI
	private void finishCreate() {
		
	}
	
	private void createLevels() {
		// The level must exist before createIconShapes runs. doCreate later calls level.initialize
		// and builds the presentation from it.
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels = new Level[] {level};
		createIconShapes();
	}
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	
	/**
	 * Ids passed to onShapeClick. _SHAPE_NEXT_ID_xjal is one past the last id used.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 1;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 2;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn = 3;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoUnitOut = 4;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 5;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 6;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 7;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconPolyline = 9;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 10;
	
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 11;
	// parameter default values

	@MireMexInternalCodegenAPI
	public ReleaseMode _releaseMode_DefaultValue_xjal() {return ALL;}
	/**
	 * Each call returns a new empty array.
	 */
	@MireMexInternalCodegenAPI
	public Seize[] _seizeBlocks_DefaultValue_xjal() {return new Seize[0];}
	
	
	/**
	 * Same values as the public mode constants. releaseUnitsOf switches on it.
	 */
	public enum ReleaseMode {
		ALL, ALL_FROM_SEIZES, ALL_FROM_POOLS, SPECIFIED_RESOURCES, SPECIFIED_QUANTITY
	};
	
	public Release(Engine engine, Agent owner, AgentList<? extends Release> population) {
		// The embedded blocks and icon shapes are built right away by initStructure. Wiring and
		// presentation wait for doCreate.
		super(engine, owner, population);
		initStructure();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		refreshOwnerState();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// The embedded blocks and level are built again once the base structure is instantiated.
		initStructure();
	}
	@MireMexInternalCodegenAPI
	private void initStructure() {
		// All six embedded blocks are created before createLevels, and the owner state is
		// refreshed last.
		plainTransfer = instantiate_plainTransfer_xjal();
		unitWrapUpEnter = instantiate_unitWrapUpEnter_xjal();
		moveToHome = instantiate_moveToHome_xjal();
		goHome = instantiate_goHome_xjal();
		resourceEnd = instantiate_resourceEnd_xjal();
		unitOut = instantiate_unitOut_xjal();
		createLevels();
		refreshOwnerState();
	}
	
	@MireMexInternalCodegenAPI
	private void refreshOwnerState() {
		
	}
	public Release() {
		// Does not call initStructure; instantiateBaseStructure_xjal does.
		super();
	}
	
	public Release(ReleaseMode releaseMode, Seize[] seizeBlocks) {
		// Both fields are written directly, without the setters, so no change hook runs and an
		// empty seizeBlocks is not reported here.
		markParametersAreSet();
		this.releaseMode = releaseMode;
		this.seizeBlocks = seizeBlocks;
	}
	
	@MireMexInternalCodegenAPI
	private void initShapeState() {
	}
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// Order matters. The icon groups use shapes made by createIconShapes, the level is
		// initialized before the presentation wraps it, and each embedded block is configured and
		// given a speed before createAsEmbedded.
		super.doCreate();
		initShapeState();
		initPlainVariables();
		createIconGroups();
		addLevelElements();
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0,
					level);
		initShapeState();
		icon = new ShapeModelElementsGroup(this, 
				(ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.processmodeling.Release.icon", "modelElementDescriptors"),
				iconClickSensor,
				iconInfo,
				iconBackground,
				iconInfoButton,
				iconInfoButtonLine,
				iconMnemonic);
		icon.setIconOffsets(60.0, 30.0);
		configurePlainTransfer(plainTransfer, (TableInput)null);
		initPlainTransferSpeed(plainTransfer, (TableInput)null);
		plainTransfer.createAsEmbedded();
		configureUnitWrapUpEnter(unitWrapUpEnter, (TableInput)null);
		initUnitWrapUpEnterSpeed(unitWrapUpEnter, (TableInput)null);
		unitWrapUpEnter.createAsEmbedded();
		configureMoveToHome(moveToHome, (TableInput)null);
		initMoveToHomeSpeed(moveToHome, (TableInput)null);
		moveToHome.createAsEmbedded();
		configureGoHome(goHome, (TableInput)null);
		initGoHomeSpeed(goHome, (TableInput)null);
		goHome.createAsEmbedded();
		configureResourceEnd(resourceEnd, (TableInput)null);
		initResourceEndSpeed(resourceEnd, (TableInput)null);
		resourceEnd.createAsEmbedded();
		configureUnitOut(unitOut, (TableInput)null);
		initUnitOutSpeed(unitOut, (TableInput)null);
		unitOut.createAsEmbedded();
		// in and out are mapped to plainTransfer. The units' path runs unitWrapUpEnter to goHome,
		// then to moveToHome on true or directly on false, then to unitOut.
		in.map(this.plainTransfer.in);
		out.map(this.plainTransfer.out);
		goHome.outT.connect(moveToHome.in);
		goHome.in.connect(unitWrapUpEnter.out);
		moveToHome.out.connect(unitOut.in);
		goHome.outF.connect(unitOut.in);
		// unitOut's true branch becomes the wrapUp port and its false branch feeds resourceEnd.
		wrapUp.map(unitOut.outT);
		unitOut.outF.connect(resourceEnd.in);
		// Initial conditions are set only after every port is connected.
		setupInitialConditions_xjal(Release.class);
		
		finishCreate();
	}
	
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension extension) {
		// The speed is set only when the extension has both types and this agent's current
		// spatial-metrics extension lacks ExtWithSpaceType.
		if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType && !(tryExt(com.miremex.engine.ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
			((ExtAgentWithSpatialMetrics)extension).setSpeed(0.016666666666666666, MPS);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// The superclass starts first, then the embedded blocks in creation order.
		super.doStart();
		this.plainTransfer.startAsEmbedded();
		this.unitWrapUpEnter.startAsEmbedded();
		this.moveToHome.startAsEmbedded();
		this.goHome.startAsEmbedded();
		this.resourceEnd.startAsEmbedded();
		this.unitOut.startAsEmbedded();
	}
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		initPlainVariables();
	}
	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		// Clears the cached port check, so isUnitOutConnected reads the port again.
		outConnected = null;
	}
	
	public Service get_Service() {
		Agent owner = getOwner();
		// Each owner accessor returns null when the owner is of another type.
		return owner instanceof Service ? (Service) owner : null;
	}
	
	public PMLSettings get_PMLSettings() {
		Agent owner = getOwner();
		return owner instanceof PMLSettings ? (PMLSettings) owner : null;
	}
	
	public RackPick get_RackPick() {
		Agent owner = getOwner();
		return owner instanceof RackPick ? (RackPick) owner : null;
	}
	
	public RackStore get_RackStore() {
		Agent owner = getOwner();
		return owner instanceof RackStore ? (RackStore) owner : null;
	}
	
	public Downtime get_Downtime() {
		Agent owner = getOwner();
		return owner instanceof Downtime ? (Downtime) owner : null;
	}
	
	public Assembler get_Assembler() {
		// Found only through a Service owner; without one the result is null.
		Service _service = get_Service();
		if (_service != null) {
			Assembler _Assembler;
			_Assembler = _service.get_Assembler();
			if (_Assembler != null)
				return _Assembler;
		}
		{
			return null;
		}
	}
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> objects = super.getEmbeddedObjects();
		// A null list from the superclass is replaced, and the six embedded blocks are appended in
		// creation order.
		if (objects == null) {
			objects = new LinkedList<>();
		}
		objects.add(plainTransfer);
		objects.add(unitWrapUpEnter);
		objects.add(moveToHome);
		objects.add(goHome);
		objects.add(resourceEnd);
		objects.add(unitOut);
		return objects;
	}
	
	@Override
	public AgentList<? extends Release> getPopulation() {
		AgentList<? extends Release> list = super.getPopulation();
		return list;
	}
	
	@Override
	public List<? extends Release> agentsInRange(double maxDistance) {
		List<? extends Release> list = super.agentsInRange(maxDistance);
		return list;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Ports are destroyed first, then the embedded blocks, and the superclass last.
		in.onDestroy();
		out.onDestroy();
		wrapUp.onDestroy();
		plainTransfer.onDestroy();
		unitWrapUpEnter.onDestroy();
		moveToHome.onDestroy();
		goHome.onDestroy();
		resourceEnd.onDestroy();
		unitOut.onDestroy();
		super.onDestroy();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		// Unlike onDestroy, the superclass finishes first and the embedded blocks follow.
		super.doFinish();
		plainTransfer.doFinish();
		unitWrapUpEnter.doFinish();
		moveToHome.doFinish();
		goHome.doFinish();
		resourceEnd.doFinish();
		unitOut.doFinish();
	}
}
