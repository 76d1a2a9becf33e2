package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.markup.Attractor;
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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/** 
 *  Seizes resource units for the agents entering the block.
 *  <br/>
 *  An arriving agent waits in the embedded queue while requests for the required units are placed
 *  in the resource pools, either as resource sets ({@code resourceSets}, {@code seizePolicy}) or as
 *  a quantity from a single pool ({@code seizeFromOnePool}, {@code resourcePool}, {@code resourceQuantity}).
 *  When all units are seized, the agent leaves via {@code out}. With timeout or preemption enabled,
 *  the agent may instead leave via {@code outTimeout} or {@code outPreempted}.
 *  <br/>
 *  Seized units may be sent to a destination ({@link #sendResources}) and attached to the agent
 *  ({@link #attachResources}).
 *
 */
public class  Seize <T extends Agent> extends  DEBlockResCompatible implements  com.miremex.libraries.processmodeling.EntityContainer<T>, com.miremex.libraries.processmodeling.EntityLocationUpdater, ResourceCompatibleBlock {

  /** 
    *  Whether units are seized from a single pool in the given quantity instead of resource sets
   *
    */
  public boolean seizeFromOnePool;

  /**
   * Filled lazily by getParameterNames and shared by every instance because it is static; null
   * means the name list has not been built yet.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  /**
   * Default read by setParametersToDefaultValues; false means requestUnits uses resourceSets and
   * seizePolicy rather than resourcePool and resourceQuantity.
   */
  @MireMexInternalCodegenAPI
  public boolean _seizeFromOnePool_DefaultValue_xjal() {
    return false;
  }


  /** 
    *  Whether units are seized from a single pool in the given quantity instead of resource sets
   *
    */
  public void set_seizeFromOnePool(final boolean seizeFromOnePool) {
    // Assigning the value the field already holds returns at once, so the change hooks and
    // onChange run only on a real change.
    if(seizeFromOnePool == this.seizeFromOnePool) return;

    // The old value is kept so the specific hook receives it, while the field already holds the
    // new one when the hook runs; the generic onChange runs last.
    boolean _oldValue = this.seizeFromOnePool;
    this.seizeFromOnePool = seizeFromOnePool;
    onChange_seizeFromOnePool_xjal(_oldValue);
    onChange();
  }


  /**
   * Re-runs the specific hook with the current value as its argument, which re-applies the value
   * without going through the setter.
   */
  protected void onChange_seizeFromOnePool() {
    onChange_seizeFromOnePool_xjal(seizeFromOnePool);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_seizeFromOnePool_xjal(boolean oldValue) {

  }


  /** 
    *  Agent resource pool and resource units required for the subsequent process
   *
    */
  public ResourcePool[][] resourceSets(T agent) {
      // The default returns one empty set; requestUnits finds no non-null pool in it and sends the
      // agent to holdWithoutUnits instead of placing a request.
      return new ResourcePool[][]{
        new ResourcePool[0]
      };
    }


  /** 
    *  Resource pool that has units required for the subsequent process
   *
    */
  public ResourcePool resourcePool(T agent) {
      // Consulted only when seizeFromOnePool is on; requestUnits reports parameterNotSpecified
      // when it returns null, as this default does.
      return null;
    }


  /** 
    *  Quantity of units requested by the agent arriving at the block
   *
    */
  public int resourceQuantity(T agent) {
      // Read by requestUnits only in single-pool mode: 0 lets the agent pass without units, and a
      // negative value is reported as parameterInvalid.
      return 1;
    }


  /** 
    *  Resource unit selection policy specified for the capturing process
   *
    */
  public SeizePolicy seizePolicy;

  @MireMexInternalCodegenAPI
  public SeizePolicy _seizePolicy_DefaultValue_xjal() {
    // SEIZE_WHOLE_SET makes requestUnits build a ResourceRequestWholeSet; SEIZE_UNITS_ONE_BY_ONE
    // makes it build a ResourceRequestOneByOne.
    return SEIZE_WHOLE_SET;
  }


  /** 
    *  Resource unit selection policy specified for the capturing process
   *
    */
  public void set_seizePolicy(final SeizePolicy seizePolicy) {
    if(seizePolicy == this.seizePolicy) return;

    SeizePolicy _oldValue = this.seizePolicy;
    this.seizePolicy = seizePolicy;
    onChange_seizePolicy_xjal(_oldValue);
    onChange();
  }


  protected void onChange_seizePolicy() {
    onChange_seizePolicy_xjal(seizePolicy);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_seizePolicy_xjal(SeizePolicy oldValue) {
    // Every change made through set_seizePolicy ends here and is reported as a parameter that
    // cannot change dynamically; setParameter with callOnChange false assigns the field without
    // reaching this hook.
    error(Messages.formatMessage(Messages.parameterCannotChangeDynamically,"seizePolicy"));

  }


  /** 
    *  Maximum number of agents that can wait in the Seize block queue
   *
    */
  public int capacity;

  @MireMexInternalCodegenAPI
  public int _capacity_DefaultValue_xjal() {
    // Default limit of 100 waiting agents; configureQueue copies it into queue.capacity at
    // creation.
    return 100;
  }


  /** 
    *  Maximum number of agents that can wait in the Seize block queue
   *
    */
  public void set_capacity(final int capacity) {
    if(capacity == this.capacity) return;

    int _oldValue = this.capacity;
    this.capacity = capacity;
    onChange_capacity_xjal(_oldValue);
    onChange();
  }


  protected void onChange_capacity() {
    onChange_capacity_xjal(capacity);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_capacity_xjal(int oldValue) {
    // The embedded queue holds the agents, so its own capacity must follow this parameter; without
    // this forward a runtime change would only alter this field.
    queue.set_capacity(capacity);
  }


  /** 
    *  Denotes whether the Seize block has no space limit
   *
    */
  public boolean maximumCapacity;

  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity_DefaultValue_xjal() {
    return false;
  }


  /** 
    *  Denotes whether the Seize block has no space limit
   *
    */
  public void set_maximumCapacity(final boolean maximumCapacity) {
    if(maximumCapacity == this.maximumCapacity) return;

    boolean _oldValue = this.maximumCapacity;
    this.maximumCapacity = maximumCapacity;
    onChange_maximumCapacity_xjal(_oldValue);
    onChange();
  }


  protected void onChange_maximumCapacity() {
    onChange_maximumCapacity_xjal(maximumCapacity);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_maximumCapacity_xjal(boolean oldValue) {
    // Forwards the no-limit flag to the queue, the same way configureQueue does at creation.
    queue.set_maximumCapacity(maximumCapacity);
  }


  /** 
    *  Denotes whether unit goes to the destination
   *
    */
  public boolean sendResources(T agent, Agent capturedUnit) {
      // Consulted per unit by sendOrNotCondition and onStartUnitsAsync; with the default false a
      // unit skips sendTo and, unless it is to be attached, is prepared at once.
      return false;
    }


  /** 
    *  Destination type
   *
    */
  public DestinationType destinationType;

  @MireMexInternalCodegenAPI
  public DestinationType _destinationType_DefaultValue_xjal() {
    // DEST_ENTITY maps to MoveTo.DEST_AGENT, so by default a sent unit moves to the agent it was
    // seized for.
    return DEST_ENTITY;
  }


  /** 
    *  Destination type
   *
    */
  public void set_destinationType(final DestinationType destinationType) {
    if(destinationType == this.destinationType) return;

    DestinationType _oldValue = this.destinationType;
    this.destinationType = destinationType;
    onChange_destinationType_xjal(_oldValue);
    onChange();
  }


  protected void onChange_destinationType() {
    onChange_destinationType_xjal(destinationType);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_destinationType_xjal(DestinationType oldValue) {
    // Repeats the setup of configureSendTo so a runtime change reaches the embedded MoveTo: agent
    // destinations (DEST_ENTITY and DEST_RESOURCE) use offsets, and only DEST_RESOURCE_HOME uses
    // the rotation supplied by destinationRotationFor.
    sendTo.set_destinationType(destinationType.moveToType);
    sendTo.set_useOffsets(destinationType.moveToType == MoveTo.DEST_AGENT);
    sendTo.set_destinationUseRotation(destinationType == DEST_RESOURCE_HOME);
  }


  /** 
    *  Destination node
   *
    */
  public INode destinationNode(T agent, Agent capturedUnit) {
      // Called by destinationNodeFor only when destinationType is DEST_NODE; every other type
      // takes the unit's home location.
      return null;
    }


  /** 
    *  Attractor that the unit is to reach
   *
    */
  public Attractor destinationAttractor(T agent, Agent capturedUnit) {
      // Reached through destinationAttractorFor, which passes the agent that
      // ProcessModelingUtilities.getResourceUnitAgent returns for the unit.
      return null;
    }


  /** 
    *  Pool of resource units that the unit is to reach
   *
    */
  public ResourcePool destinationResource(T agent, Agent capturedUnit) {
      // Used only through findEntityForUnit, where the served agent's extension picks a unit of
      // this pool as the MoveTo target.
      return null;
    }


  /** 
    *  X coordinate of destination
   *
    */
  public double destinationX(T agent, Agent capturedUnit) {
      // Read by destinationXFor only for DEST_XYZ; other destination types take the unit's home X
      // from its extension.
      return 0.0;
    }


  /** 
    *  Y coordinate of destination
   *
    */
  public double destinationY(T agent, Agent capturedUnit) {
      return 0.0;
    }


  /** 
    *  Z coordinate of destination
   *
    */
  public double destinationZ(T agent, Agent capturedUnit) {
      return 0.0;
    }


  /** 
    *  Denotes whether the seized unit is attached to the agent
   *
    */
  public boolean attachResources(T agent, Agent capturedUnit) {
      // Checked in onStartUnitsAsync, where true routes the unit through defaultStart, and in
      // prepareUnit, where true attaches any non-static unit to the agent.
      return false;
    }


  /** 
    *  Location of agent in graphics when waiting in the queue
   *
    */
  public AnimationStaticLocationProvider entityLocationQueue;

  @MireMexInternalCodegenAPI
  public AnimationStaticLocationProvider _entityLocationQueue_DefaultValue_xjal() {
    // Null by default, so the queue receives no location provider unless one is set.
    return null;
  }


  /** 
    *  Location of agent in graphics when waiting in the queue
   *
    */
  public void set_entityLocationQueue(final AnimationStaticLocationProvider entityLocationQueue) {
    if(entityLocationQueue == this.entityLocationQueue) return;

    AnimationStaticLocationProvider _oldValue = this.entityLocationQueue;
    this.entityLocationQueue = entityLocationQueue;
    onChange_entityLocationQueue_xjal(_oldValue);
    onChange();
  }


  protected void onChange_entityLocationQueue() {
    onChange_entityLocationQueue_xjal(entityLocationQueue);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_entityLocationQueue_xjal(AnimationStaticLocationProvider oldValue) {
    // Keeps the embedded queue's animation location in step with this parameter.
    queue.set_entityLocation(entityLocationQueue);
  }


  /** 
    *  Priority of the resource request
   *
    */
  public double priority(T agent) {
      // Stored in every request this block places and compared in hasPriorityOver; requests
      // already placed see a new value only after recalculatePriorities or
      // recalculateAgentPriority.
      return 0.0;
    }


  /** 
    *  Denotes whether the task of an agent may preempt other tasks
   *
    */
  public boolean taskMayPreemptOtherTasks(T agent) {
      // In hasPriorityOver only the incoming agent's value is read, so this decides whether that
      // agent may displace others.
      return true;
    }


  /** 
    *  Preemption policy of the agent's task
   *
    */
  public TaskPreemptionPolicy taskPreemptionPolicy(T agent) {
      // In hasPriorityOver only the waiting agent's value is read: PP_NO_PREEMPTION keeps it from
      // being displaced whatever the priorities are.
      return PP_NO_PREEMPTION;
    }


  /** Defines the action to be taken when a task is terminated
	 *
	 */
  public TerminatedTaskAction terminatedTaskProcessing;

  @MireMexInternalCodegenAPI
  public TerminatedTaskAction _terminatedTaskProcessing_DefaultValue_xjal() {
    // With this default, onServingTerminated needs terminatedTasksEnter to return an Enter block.
    return TERMINATED_SEND_TO_ENTER_BLOCK;
  }


  /** Defines the action to be taken when a task is terminated
	 *
	 */
  public void set_terminatedTaskProcessing(final TerminatedTaskAction terminatedTaskProcessing) {
    if(terminatedTaskProcessing == this.terminatedTaskProcessing) return;

    TerminatedTaskAction _oldValue = this.terminatedTaskProcessing;
    this.terminatedTaskProcessing = terminatedTaskProcessing;
    onChange_terminatedTaskProcessing_xjal(_oldValue);
    onChange();
  }


  protected void onChange_terminatedTaskProcessing() {
    onChange_terminatedTaskProcessing_xjal(terminatedTaskProcessing);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_terminatedTaskProcessing_xjal(TerminatedTaskAction oldValue) {
  }


  /** 
    *  Enter block to use for returning agents with terminated tasks back to flowchart 
	 *
    */
  public Enter terminatedTasksEnter(T agent, Agent capturedUnit) {
      // Used by onServingTerminated only with TERMINATED_SEND_TO_ENTER_BLOCK; a null result, as this
      // default gives, is reported as an error.
      return null;
    }


  /** 
    *  Denotes whether an agent is suspended while its task is suspended
	 *  and resumed once its units are staffed and prepared
	 *
    */
  public boolean suspendResumeEntities;

  @MireMexInternalCodegenAPI
  public boolean _suspendResumeEntities_DefaultValue_xjal() {
    // On by default, so suspendTask suspends the agent in its current block and onFullyPrepared
    // resumes it once every qualifying service task is staffed and prepared.
    return true;
  }


  /** 
    *  Denotes whether an agent is suspended while its task is suspended
	 *  and resumed once its units are staffed and prepared
	 *
    */
  public void set_suspendResumeEntities(final boolean suspendResumeEntities) {
    if(suspendResumeEntities == this.suspendResumeEntities) return;

    boolean _oldValue = this.suspendResumeEntities;
    this.suspendResumeEntities = suspendResumeEntities;
    onChange_suspendResumeEntities_xjal(_oldValue);
    onChange();
  }


  protected void onChange_suspendResumeEntities() {
    onChange_suspendResumeEntities_xjal(suspendResumeEntities);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_suspendResumeEntities_xjal(boolean oldValue) {
  }


  /** 
    *  Denotes whether you want to customize the choice of resources
	 *  Unselected it allows any matching unit to be taken.
    */
  public boolean customizeResourceChoice;

  @MireMexInternalCodegenAPI
  public boolean _customizeResourceChoice_DefaultValue_xjal() {
    // While false, isUnitSuitable accepts every unit and both
    // recalculateResourceChoiceConditions methods throw.
    return false;
  }


  /** 
    *  Denotes whether you want to customize the choice of resources
	 *  Unselected it allows any matching unit to be taken.
    */
  public void set_customizeResourceChoice(final boolean customizeResourceChoice) {
    if(customizeResourceChoice == this.customizeResourceChoice) return;

    boolean _oldValue = this.customizeResourceChoice;
    this.customizeResourceChoice = customizeResourceChoice;
    onChange_customizeResourceChoice_xjal(_oldValue);
    onChange();
  }


  protected void onChange_customizeResourceChoice() {
    onChange_customizeResourceChoice_xjal(customizeResourceChoice);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_customizeResourceChoice_xjal(boolean oldValue) {
  }


  /** 
    *  Resource choice condition
   *
    */
  public boolean resourceChoiceCondition(T agent, Agent capturedUnit, ResourcePool resourcePool) {
      // Consulted through isUnitSuitable only when customizeResourceChoice is on.
      return true;
    }


  /** 
    *  Resource selection mode
   *
    */
  public ResourceSelectionMode resourceSelectionMode(T agent, ResourcePool resourcePool) {
      // selectBetter has no case for RESOURCE_SELECTION_SOME_UNIT and ends in
      // UnsupportedOperationException if it is asked to rank units in that mode.
      return RESOURCE_SELECTION_SOME_UNIT;
    }


  /** 
    *  Resource rating
   *
    */
  public double resourceRating(Agent unit, T agent) {
      // In selectBetter's RESOURCE_SELECTION_BASED_ON_RATING_VALUE case a higher rating wins.
      return 0.0;
    }


  /** 
    *  Resource comparison
   *
    */
  public boolean resourceComparison(Agent unit1, Agent unit2, T agent) {
      // In selectBetter a true result makes unit1 the new best; false keeps the best found so far.
      return false;
    }


  /** 
    *  Denotes whether {@code ResourceTaskStart} blocks are found by following the connections of the unit input
   *
    */
  public boolean taskStartBlocksAreConnected;

  @MireMexInternalCodegenAPI
  public boolean _taskStartBlocksAreConnected_DefaultValue_xjal() {
    // When true, findTaskStart walks the connections feeding the unit input; when false it
    // registers the taskStartBlocks array instead.
    return true;
  }


  /** 
    *  Denotes whether {@code ResourceTaskStart} blocks are found by following the connections of the unit input
   *
    */
  public void set_taskStartBlocksAreConnected(final boolean taskStartBlocksAreConnected) {
    if(taskStartBlocksAreConnected == this.taskStartBlocksAreConnected) return;

    boolean _oldValue = this.taskStartBlocksAreConnected;
    this.taskStartBlocksAreConnected = taskStartBlocksAreConnected;
    onChange_taskStartBlocksAreConnected_xjal(_oldValue);
    onChange();
  }


  protected void onChange_taskStartBlocksAreConnected() {
    onChange_taskStartBlocksAreConnected_xjal(taskStartBlocksAreConnected);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_taskStartBlocksAreConnected_xjal(boolean oldValue) {
  }


  /** List of Task Start blocks, used when they are not found through connections
	 *
    */
  public ResourceTaskStart[] taskStartBlocks;

  @MireMexInternalCodegenAPI
  public ResourceTaskStart[] _taskStartBlocks_DefaultValue_xjal() {
    // With null here and taskStartBlocksAreConnected false, findTaskStart registers nothing, so
    // every unit is started through defaultStart or prepared directly.
    return null;
  }


  /** List of Task Start blocks, used when they are not found through connections
	 *
    */
  public void set_taskStartBlocks(final ResourceTaskStart[] taskStartBlocks) {
    if(taskStartBlocks == this.taskStartBlocks) return;

    ResourceTaskStart[] _oldValue = this.taskStartBlocks;
    this.taskStartBlocks = taskStartBlocks;
    onChange_taskStartBlocks_xjal(_oldValue);
    onChange();
  }


  protected void onChange_taskStartBlocks() {
    onChange_taskStartBlocks_xjal(taskStartBlocks);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_taskStartBlocks_xjal(ResourceTaskStart[] oldValue) {
  }


  /** 
    *  Enables timeout
   *
    */
  public boolean enableTimeout;

  @MireMexInternalCodegenAPI
  public boolean _enableTimeout_DefaultValue_xjal() {
    // Off by default; configureQueue and the change hook copy it into the queue, which owns the
    // timeout.
    return false;
  }


  /** 
    *  Enables timeout
   *
    */
  public void set_enableTimeout(final boolean enableTimeout) {
    if(enableTimeout == this.enableTimeout) return;

    boolean _oldValue = this.enableTimeout;
    this.enableTimeout = enableTimeout;
    onChange_enableTimeout_xjal(_oldValue);
    onChange();
  }


  protected void onChange_enableTimeout() {
    onChange_enableTimeout_xjal(enableTimeout);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_enableTimeout_xjal(boolean oldValue) {
    // Forwards the flag so the queue starts or stops applying queueTimeout.
    queue.set_enableTimeout(enableTimeout);
  }


  /** 
    *  Timeout after which the agent leaves the queue via {@code outTimeout} port
   *
    */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double timeout(T agent) {
      // Returns seconds, as getUnitsOf_timeout declares; the default lets an agent wait 100
      // seconds before leaving via outTimeout.
      return 100.0;
    }

  public final double timeout(T agent, TimeUnits units) {
    // Converts from the callback's seconds: the default 100 s becomes 100 / 60, about 1.667, when
    // MINUTE is requested.
    return SECOND.convertTo(timeout(agent), units);
  }


  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_timeout() {
    return SECOND;
  }


  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_timeout() {
    return SECOND;
  }

  /** 
    *  Enables preemption
   *
    */
  public boolean enablePreemption;

  @MireMexInternalCodegenAPI
  public boolean _enablePreemption_DefaultValue_xjal() {
    // Off by default; the queue consults comparePreemption only when preemption is enabled there.
    return false;
  }


  /** 
    *  Enables preemption
   *
    */
  public void set_enablePreemption(final boolean enablePreemption) {
    if(enablePreemption == this.enablePreemption) return;

    boolean _oldValue = this.enablePreemption;
    this.enablePreemption = enablePreemption;
    onChange_enablePreemption_xjal(_oldValue);
    onChange();
  }


  protected void onChange_enablePreemption() {
    onChange_enablePreemption_xjal(enablePreemption);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_enablePreemption_xjal(boolean oldValue) {
    // Forwards the flag so the queue starts or stops using comparePreemption.
    queue.set_enablePreemption(enablePreemption);
  }


  /** Behavior of attached units whose agent's request is canceled
	 *
	 */
  public CanceledUnitBehavior canceledUnitsBehavior;

  @MireMexInternalCodegenAPI
  public CanceledUnitBehavior _canceledUnitsBehavior_DefaultValue_xjal() {
    // With this default, cancelAgentRequests releases attached units through the settings'
    // releaseForCanceledUnitsStayingWhereTheyAre.
    return CANCELED_UNITS_STAY_WHERE_THEY_ARE;
  }


  /** Behavior of attached units whose agent's request is canceled
	 *
	 */
  public void set_canceledUnitsBehavior(final CanceledUnitBehavior canceledUnitsBehavior) {
    if(canceledUnitsBehavior == this.canceledUnitsBehavior) return;

    CanceledUnitBehavior _oldValue = this.canceledUnitsBehavior;
    this.canceledUnitsBehavior = canceledUnitsBehavior;
    onChange_canceledUnitsBehavior_xjal(_oldValue);
    onChange();
  }


  protected void onChange_canceledUnitsBehavior() {
    onChange_canceledUnitsBehavior_xjal(canceledUnitsBehavior);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_canceledUnitsBehavior_xjal(CanceledUnitBehavior oldValue) {
  }


  /**  Custom release for canceled units
	 *
	 */
  public Release canceledUnitsRelease(T agent, Agent canceledUnit) {
      // Asked for only with CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP, once for each canceled attached
      // unit; a null result is reported as parameterNotSpecified.
      return null;
    }


  /** 
    *  Denotes whether the {@code push} protocol is applied to the entities going through the block
	 *
    */
  public boolean pushProtocol;

  @MireMexInternalCodegenAPI
  public boolean _pushProtocol_DefaultValue_xjal() {
    return false;
  }


  /** 
    *  Denotes whether the {@code push} protocol is applied to the entities going through the block
	 *
    */
  public void set_pushProtocol(final boolean pushProtocol) {
    if(pushProtocol == this.pushProtocol) return;

    boolean _oldValue = this.pushProtocol;
    this.pushProtocol = pushProtocol;
    onChange_pushProtocol_xjal(_oldValue);
    onChange();
  }


  protected void onChange_pushProtocol() {
    onChange_pushProtocol_xjal(pushProtocol);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_pushProtocol_xjal(boolean oldValue) {
    // Forwards the protocol flag to the queue, where agents are actually held.
    queue.set_pushProtocol(pushProtocol);
  }


  /** Denotes whether the agent's location is restored when the agent leaves the queue
	 *
    */
  public boolean restoreEntityLocationOnExit;

  @MireMexInternalCodegenAPI
  public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
    // On by default; the queue receives it in configureQueue and through the change hook.
    return true;
  }


  /** Denotes whether the agent's location is restored when the agent leaves the queue
	 *
    */
  public void set_restoreEntityLocationOnExit(final boolean restoreEntityLocationOnExit) {
    if(restoreEntityLocationOnExit == this.restoreEntityLocationOnExit) return;

    boolean _oldValue = this.restoreEntityLocationOnExit;
    this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
    onChange_restoreEntityLocationOnExit_xjal(_oldValue);
    onChange();
  }


  protected void onChange_restoreEntityLocationOnExit() {
    onChange_restoreEntityLocationOnExit_xjal(restoreEntityLocationOnExit);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_restoreEntityLocationOnExit_xjal(boolean oldValue) {
    queue.set_restoreEntityLocationOnExit(restoreEntityLocationOnExit);
  }


  /** Whether to collect statistics even if global setting {@code Collect statistics} is disabled
	 *
	 */
  public boolean forceStatisticsCollection;

  @MireMexInternalCodegenAPI
  public boolean _forceStatisticsCollection_DefaultValue_xjal() {
    return false;
  }


  /** Whether to collect statistics even if global setting {@code Collect statistics} is disabled
	 *
	 */
  public void set_forceStatisticsCollection(final boolean forceStatisticsCollection) {
    if(forceStatisticsCollection == this.forceStatisticsCollection) return;

    boolean _oldValue = this.forceStatisticsCollection;
    this.forceStatisticsCollection = forceStatisticsCollection;
    onChange_forceStatisticsCollection_xjal(_oldValue);
    onChange();
  }


  protected void onChange_forceStatisticsCollection() {
    onChange_forceStatisticsCollection_xjal(forceStatisticsCollection);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_forceStatisticsCollection_xjal(boolean oldValue) {
    // The queue collects the statistics, so the override must reach it as well as
    // isStatisticsCollected here.
    queue.set_forceStatisticsCollection(forceStatisticsCollection);
  }


  /**
   * Empty callbacks for models to override; onEnter runs from onQueueEnter before units are
   * requested for the agent.
   */
  public void onEnter(T agent) {
  }

  /**
   * Runs from onQueueExitTimeout after cancelAgentRequests has released this block's units and
   * requests.
   */
  public void onExitTimeout(T agent) {
  }

  /**
   * Runs from onQueueExitPreempted after the agent's requests and units from this block were
   * canceled.
   */
  public void onExitPreempted(T agent) {
  }

  /**
   * Runs from onUnitSeized before the unit is started asynchronously.
   */
  public void onSeizeUnit(T agent, Agent unit) {
  }

  /**
   * Runs from prepareUnit after any attachment and before the subtask is marked prepared.
   */
  public void onPrepareUnit(T agent, Agent unit) {
  }

  /**
   * Runs from onQueueExit before onAgentReset drops the agent's requests from this block.
   */
  public void onExit(T agent) {
  }

  @Override
  public void onRemove(T agent) {
  }

  /**
   * With TERMINATED_REMOVE_FROM_FLOWCHART it runs after the agent left its block; with
   * TERMINATED_SEND_TO_ENTER_BLOCK it runs before the agent is moved to the Enter block.
   */
  public void onTaskTerminated(T agent, Agent unit) {
  }

  /**
   * Runs from suspendTask after the agent was suspended, when suspendResumeEntities is on.
   */
  public void onTaskSuspended(T agent, Agent unit) {
  }

  /**
   * Runs from resumeTask; the agent itself is resumed separately by onFullyPrepared.
   */
  public void onTaskResumed(T agent, Agent unit) {
  }


  @Override
  public void setParametersToDefaultValues() {
    // Base parameters first, then each field from its default method; setters are not used, so no
    // change hooks fire, and the embedded blocks receive these values later in doCreate.
    super.setParametersToDefaultValues();
    seizeFromOnePool = _seizeFromOnePool_DefaultValue_xjal();
    seizePolicy = _seizePolicy_DefaultValue_xjal();
    capacity = _capacity_DefaultValue_xjal();
    maximumCapacity = _maximumCapacity_DefaultValue_xjal();
    destinationType = _destinationType_DefaultValue_xjal();
    entityLocationQueue = _entityLocationQueue_DefaultValue_xjal();
    terminatedTaskProcessing = _terminatedTaskProcessing_DefaultValue_xjal();
    suspendResumeEntities = _suspendResumeEntities_DefaultValue_xjal();
    customizeResourceChoice = _customizeResourceChoice_DefaultValue_xjal();
    taskStartBlocksAreConnected = _taskStartBlocksAreConnected_DefaultValue_xjal();
    taskStartBlocks = _taskStartBlocks_DefaultValue_xjal();
    enableTimeout = _enableTimeout_DefaultValue_xjal();
    enablePreemption = _enablePreemption_DefaultValue_xjal();
    canceledUnitsBehavior = _canceledUnitsBehavior_DefaultValue_xjal();
    pushProtocol = _pushProtocol_DefaultValue_xjal();
    restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
    forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
  }


  @Override
  public boolean setParameter(String name, Object value, boolean callOnChange) {
    // callOnChange chooses between the setter, which fires hooks and pushes values into embedded
    // blocks, and a plain assignment; capacity accepts any Number and keeps its int part, so 12.9
    // becomes 12.
    switch (name) {
      case "destinationType":
        if (callOnChange) set_destinationType((DestinationType) value);
        else destinationType = (DestinationType) value;
        return true;
      case "suspendResumeEntities":
        if (callOnChange) set_suspendResumeEntities((Boolean) value);
        else suspendResumeEntities = (Boolean) value;
        return true;
      case "entityLocationQueue":
        if (callOnChange) set_entityLocationQueue((AnimationStaticLocationProvider) value);
        else entityLocationQueue = (AnimationStaticLocationProvider) value;
        return true;
      case "canceledUnitsBehavior":
        if (callOnChange) set_canceledUnitsBehavior((CanceledUnitBehavior) value);
        else canceledUnitsBehavior = (CanceledUnitBehavior) value;
        return true;
      case "enableTimeout":
        if (callOnChange) set_enableTimeout((Boolean) value);
        else enableTimeout = (Boolean) value;
        return true;
      case "maximumCapacity":
        if (callOnChange) set_maximumCapacity((Boolean) value);
        else maximumCapacity = (Boolean) value;
        return true;
      case "terminatedTaskProcessing":
        if (callOnChange) set_terminatedTaskProcessing((TerminatedTaskAction) value);
        else terminatedTaskProcessing = (TerminatedTaskAction) value;
        return true;
      case "capacity":
        if (callOnChange) set_capacity(((Number) value).intValue());
        else capacity = ((Number) value).intValue();
        return true;
      case "seizePolicy":
        if (callOnChange) set_seizePolicy((SeizePolicy) value);
        else seizePolicy = (SeizePolicy) value;
        return true;
      case "pushProtocol":
        if (callOnChange) set_pushProtocol((Boolean) value);
        else pushProtocol = (Boolean) value;
        return true;
      case "restoreEntityLocationOnExit":
        if (callOnChange) set_restoreEntityLocationOnExit((Boolean) value);
        else restoreEntityLocationOnExit = (Boolean) value;
        return true;
      case "seizeFromOnePool":
        if (callOnChange) set_seizeFromOnePool((Boolean) value);
        else seizeFromOnePool = (Boolean) value;
        return true;
      case "forceStatisticsCollection":
        if (callOnChange) set_forceStatisticsCollection((Boolean) value);
        else forceStatisticsCollection = (Boolean) value;
        return true;
      case "taskStartBlocksAreConnected":
        if (callOnChange) set_taskStartBlocksAreConnected((Boolean) value);
        else taskStartBlocksAreConnected = (Boolean) value;
        return true;
      case "customizeResourceChoice":
        if (callOnChange) set_customizeResourceChoice((Boolean) value);
        else customizeResourceChoice = (Boolean) value;
        return true;
      case "enablePreemption":
        if (callOnChange) set_enablePreemption((Boolean) value);
        else enablePreemption = (Boolean) value;
        return true;
      case "taskStartBlocks":
        if (callOnChange) set_taskStartBlocks((ResourceTaskStart[]) value);
        else taskStartBlocks = (ResourceTaskStart[]) value;
        return true;
      default:
        break;
    }
    // Names not handled here are passed to the superclass, and its result is returned.
    return super.setParameter(name, value, callOnChange);
  }


  @Override
  public <T> T getParameter(String name) {
    // Primitive fields are boxed before the unchecked cast, so a caller must ask for the wrapper
    // type, such as Integer for capacity.
    switch (name) {
      case "destinationType": return (T) destinationType;
      case "suspendResumeEntities": return (T) Boolean.valueOf(suspendResumeEntities);
      case "entityLocationQueue": return (T) entityLocationQueue;
      case "canceledUnitsBehavior": return (T) canceledUnitsBehavior;
      case "enableTimeout": return (T) Boolean.valueOf(enableTimeout);
      case "maximumCapacity": return (T) Boolean.valueOf(maximumCapacity);
      case "terminatedTaskProcessing": return (T) terminatedTaskProcessing;
      case "capacity": return (T) Integer.valueOf(capacity);
      case "seizePolicy": return (T) seizePolicy;
      case "pushProtocol": return (T) Boolean.valueOf(pushProtocol);
      case "restoreEntityLocationOnExit": return (T) Boolean.valueOf(restoreEntityLocationOnExit);
      case "seizeFromOnePool": return (T) Boolean.valueOf(seizeFromOnePool);
      case "forceStatisticsCollection": return (T) Boolean.valueOf(forceStatisticsCollection);
      case "taskStartBlocksAreConnected": return (T) Boolean.valueOf(taskStartBlocksAreConnected);
      case "customizeResourceChoice": return (T) Boolean.valueOf(customizeResourceChoice);
      case "enablePreemption": return (T) Boolean.valueOf(enablePreemption);
      case "taskStartBlocks": return (T) taskStartBlocks;
      default: break;
    }
    return (T) super.getParameter(name);
  }


  @Override
  public String[] getParameterNames() {
    // Built on the first call from the superclass names followed by this block's names in
    // declaration order, then cached in the static field and reused.
    String[] names = parameterNames;
    if (names == null) {
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("seizeFromOnePool");
      list.add("seizePolicy");
      list.add("capacity");
      list.add("maximumCapacity");
      list.add("destinationType");
      list.add("entityLocationQueue");
      list.add("terminatedTaskProcessing");
      list.add("suspendResumeEntities");
      list.add("customizeResourceChoice");
      list.add("taskStartBlocksAreConnected");
      list.add("taskStartBlocks");
      list.add("enableTimeout");
      list.add("enablePreemption");
      list.add("canceledUnitsBehavior");
      list.add("pushProtocol");
      list.add("restoreEntityLocationOnExit");
      list.add("forceStatisticsCollection");
      names = list.toArray(new String[list.size()]);
      parameterNames = names;
    }
    return names;
  }


  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Returns the static map built once at class load by createElementDescriptors(Seize.class).
    return elementDescriptors;
  }


  /**
   * Aliases of the TaskPreemptionPolicy values, usable without the enum prefix; only
   * PP_NO_PREEMPTION is tested in this block.
   */
  public static final TaskPreemptionPolicy PP_NO_PREEMPTION = TaskPreemptionPolicy.PP_NO_PREEMPTION;
  public static final TaskPreemptionPolicy PP_TERMINATE_SERVING = TaskPreemptionPolicy.PP_TERMINATE_SERVING;
  public static final TaskPreemptionPolicy PP_SEIZE_ANY_RESOURCE = TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE;
  public static final TaskPreemptionPolicy PP_WAIT_FOR_ORIGINAL_RESOURCE = TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE;
  public static final TaskPreemptionPolicy PP_CONTINUE_WITHOUT_RESOURCE = TaskPreemptionPolicy.PP_CONTINUE_WITHOUT_RESOURCE;

  /**
   * Aliases of the TerminatedTaskAction values that onServingTerminated compares against.
   */
  public static final TerminatedTaskAction TERMINATED_REMOVE_FROM_FLOWCHART = TerminatedTaskAction.TERMINATED_REMOVE_FROM_FLOWCHART;
  public static final TerminatedTaskAction TERMINATED_SEND_TO_ENTER_BLOCK = TerminatedTaskAction.TERMINATED_SEND_TO_ENTER_BLOCK;
  public static final TerminatedTaskAction TERMINATED_DO_NOTHING = TerminatedTaskAction.TERMINATED_DO_NOTHING;

  /**
   * Action taken by onServingTerminated: move the agent to an Enter block, remove it from its current
   * block, or only run onTaskTerminated.
   */
  public enum TerminatedTaskAction {
    TERMINATED_SEND_TO_ENTER_BLOCK,
    TERMINATED_REMOVE_FROM_FLOWCHART,
    TERMINATED_DO_NOTHING
  }

  public static final DestinationType DEST_NODE = DestinationType.DEST_NODE;
  public static final DestinationType DEST_ENTITY = DestinationType.DEST_ENTITY;
  public static final DestinationType DEST_RESOURCE = DestinationType.DEST_RESOURCE;
  public static final DestinationType DEST_RESOURCE_HOME = DestinationType.DEST_RESOURCE_HOME;
  public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;
  public static final DestinationType DEST_XYZ = DestinationType.DEST_XYZ;

  /**
   * Each value carries the MoveTo destination type that configureSendTo and
   * onChange_destinationType_xjal pass to sendTo; DEST_ENTITY and DEST_RESOURCE share
   * MoveTo.DEST_AGENT and differ only in the agent destinationEntityFor returns.
   */
  public enum DestinationType
  {
    DEST_NODE(MoveTo.DEST_NODE),
    DEST_ATTRACTOR(MoveTo.DEST_ATTRACTOR),
    DEST_ENTITY(MoveTo.DEST_AGENT),
    DEST_RESOURCE(MoveTo.DEST_AGENT),
    DEST_RESOURCE_HOME(MoveTo.DEST_NODE_XYZ),
    DEST_XYZ(MoveTo.DEST_XYZ);

    /**
     * Fixed per constant and read directly by this class through the enclosing-class access to the
     * private field.
     */
    private final MoveTo.DestinationType moveToType;

    DestinationType(MoveTo.DestinationType moveToType) {
      this.moveToType = moveToType;
    }
  }


  public enum ResourcesSpecification {
    MODE_SINGLE_POOL_QUANTITY,
    MODE_RESOURCE_SETS
  }

  /**
   * Aliases of the two SeizePolicy values that requestUnits switches on.
   */
  public static final SeizePolicy SEIZE_WHOLE_SET = SeizePolicy.SEIZE_WHOLE_SET;
  public static final SeizePolicy SEIZE_UNITS_ONE_BY_ONE = SeizePolicy.SEIZE_UNITS_ONE_BY_ONE;

  /**
   * Aliases of the CanceledUnitBehavior values that cancelAgentRequests switches on.
   */
  public static final CanceledUnitBehavior CANCELED_UNITS_STAY_WHERE_THEY_ARE = CanceledUnitBehavior.CANCELED_UNITS_STAY_WHERE_THEY_ARE;
  public static final CanceledUnitBehavior CANCELED_UNITS_RETURN_TO_HOME_LOCATION = CanceledUnitBehavior.CANCELED_UNITS_RETURN_TO_HOME_LOCATION;
  public static final CanceledUnitBehavior CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP = CanceledUnitBehavior.CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP;

  /**
   * Selects where cancelAgentRequests obtains the Release for canceled attached units: one of two
   * Release objects from the settings, or canceledUnitsRelease per unit.
   */
  public enum CanceledUnitBehavior
  {
    CANCELED_UNITS_STAY_WHERE_THEY_ARE,
    CANCELED_UNITS_RETURN_TO_HOME_LOCATION,
    CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP
  }

  /**
   * Aliases of the selection modes; selectBetter handles every mode here except
   * RESOURCE_SELECTION_SOME_UNIT.
   */
  public static final ResourceSelectionMode RESOURCE_SELECTION_SOME_UNIT = ResourceSelectionMode.RESOURCE_SELECTION_SOME_UNIT;
  public static final ResourceSelectionMode RESOURCE_SELECTION_NEAREST = ResourceSelectionMode.RESOURCE_SELECTION_NEAREST;
  public static final ResourceSelectionMode RESOURCE_SELECTION_BASED_ON_COMPARISON = ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_COMPARISON;
  public static final ResourceSelectionMode RESOURCE_SELECTION_BASED_ON_RATING_VALUE = ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_RATING_VALUE;
  public static final ResourceSelectionMode RESOURCE_SELECTION_NEAREST_BY_ROUTE = ResourceSelectionMode.RESOURCE_SELECTION_NEAREST_BY_ROUTE;


  /** 
    *  Agents that requested no units; they are freed from the {@code queue} one by one
    *  by {@code freeEntitiesWOUnits}
   *
    */
  private  ArrayDeque<Agent> agentsWithoutUnits = new  ArrayDeque<Agent>();

  /**
   * Agents taken out by remove(agent, destination); while an agent is in this set, onQueueEnter
   * places no request for it and onUnitSeized reports removeNotAllowed for its units;
   * onQueueRemove and onQueueEnter clear the entry.
   */
  private  HashSet<Agent> agentsAwaitingUnits = new  HashSet<Agent>();

  /**
   * Built once per class load and returned by getElementDesciptors to every instance.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(Seize.class);


  /**
   * User-mode timeout with zero delay (see getFirstOccurrenceTime and evaluateTimeoutOf); each
   * occurrence frees the first agent of agentsWithoutUnits and restarts itself while agents
   * remain.
   */
  public EventTimeout freeEntitiesWOUnits = new EventTimeout(this);


	@MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal=0;

	/**
	 *  Exit through which prepared units leave the embedded flowchart
	 *
	 */
  @MireMexInternalAPI
  public Exit<Agent> preparedUnitExit;

  /** 
    *  Delays entity in queue
   *
    */
  @MireMexInternalAPI
  public Wait<T> queue;

  /** Moves entity to destination
	 *
	 */
  @MireMexInternalAPI
  public MoveTo<Agent> sendTo;

  /** Sends out or not
	 *
	 */
  @MireMexInternalAPI
  public SelectOutput<Agent> sendOrNot;

  /** Denotes interim start of task
	 *
	 */
  @MireMexInternalAPI
  public ResourceTaskStart<Agent> defaultStart;

  /**
   * Entry of the internal unit path: preparedUnits is mapped to its in port, its out port feeds
   * sendOrNot, and every unit entering it is checked by onUnitInput.
   */
  @MireMexInternalAPI
  public PlainTransfer<Agent> unitInput_xjal;

  /** 
    *  Starts unit processing asynchronously
   *
    */
  @MireMexInternalAPI
  public AsynchronousExecutor_xjal<Agent> startUnitsAsync;

  /** The view area this element is attached to.
	 *
	 */
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);


  /**
   * All icon texts share one plain 10-point SansSerif font.
   */
  @MireMexInternalCodegenAPI protected static final Font _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);
  @MireMexInternalCodegenAPI protected static final Font _iconInfoOut_Font = _iconInfoIn_Font;
  @MireMexInternalCodegenAPI protected static final Font _iconInfoSize_Font = _iconInfoIn_Font;
  @MireMexInternalCodegenAPI protected static final Font _iconInfoOutPT_Font = _iconInfoIn_Font;
  @MireMexInternalCodegenAPI protected static final Font _iconInfoUnitIn_Font = _iconInfoIn_Font;

  protected static final Color _iconBackground_Fill_Color = new Color(-8740391, true);
  protected static final Color _iconBarUtilization_Fill_Color = new Color(-8740391, true);

  /**
   * Ids passed to onShapeClick by the clickable icon shapes; _SHAPE_NEXT_ID_xjal is one past the
   * last id used here.
   */
  @MireMexInternalCodegenAPI protected static final int _iconClickSensor = 1;
  @MireMexInternalCodegenAPI protected static final int _iconInfoIn = 2;
  @MireMexInternalCodegenAPI protected static final int _iconInfoOut = 3;
  @MireMexInternalCodegenAPI protected static final int _iconInfoSize = 4;
  @MireMexInternalCodegenAPI protected static final int _iconInfoOutPT = 5;
  @MireMexInternalCodegenAPI protected static final int _iconInfoUnitIn = 6;
  @MireMexInternalCodegenAPI protected static final int _iconInfo = 7;
  @MireMexInternalCodegenAPI protected static final int _iconBackground = 8;
  @MireMexInternalCodegenAPI protected static final int _iconBarUtilization = 9;
  @MireMexInternalCodegenAPI protected static final int _iconInfoButton = 10;
  @MireMexInternalCodegenAPI protected static final int _iconInfoButtonLine = 11;
  @MireMexInternalCodegenAPI protected static final int _polyline10 = 12;
  @MireMexInternalCodegenAPI protected static final int _line = 13;
  @MireMexInternalCodegenAPI protected static final int _line1 = 14;
  @MireMexInternalCodegenAPI protected static final int _line3 = 15;
  @MireMexInternalCodegenAPI protected static final int _line4 = 16;
  @MireMexInternalCodegenAPI protected static final int _iconMnemonic = 17;
  @MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 18;

  protected ShapePolyLine iconClickSensor;
  protected ShapeText   iconInfoIn;
  protected ShapeText   iconInfoOut;
  protected ShapeText   iconInfoSize;
  protected ShapeText   iconInfoOutPT;
  protected ShapeText   iconInfoUnitIn;
  protected ShapeGroup  iconInfo;
  protected ShapeRectangle iconBackground;
  protected ShapeRectangle iconBarUtilization;
  protected ShapePolyLine iconInfoButton;
  protected ShapeLine   iconInfoButtonLine;
  protected ShapePolyLine polyline10;
  protected ShapeLine   line;
  protected ShapeLine   line1;
  protected ShapeLine   line3;
  protected ShapeLine   line4;
  protected ShapeGroup  iconMnemonic;
  protected Level level;
	private Level[] levels;
  protected ShapeTopLevelPresentationGroup presentation;
  protected ShapeModelElementsGroup icon;



  /** 
    *  Mapped port for {@code queue.in}. {@code queue} is an embedded
	 *  {@link Wait} block which holds the agent in the queue
	 *  until it seizes its units.
	 *
    */
  public FlowchartMappedPort in = new FlowchartMappedPort(this);

  /** 
    *  Mapped port for {@code queue.out}. Agent which acquired all units
   *  exits it via this port.
   *
    */
  public FlowchartMappedPort out = new FlowchartMappedPort(this);

  /** 
    *  Input for resource units returning to this block, mapped to the unit input.
   *
    */
  public FlowchartMappedPort preparedUnits = new FlowchartMappedPort(this);

  /** 
    *  Mapped port for {@code queue.outTimeout}. When timeout expires, agent
   *  exits this port.
   *
    */
  public FlowchartMappedPort outTimeout = new FlowchartMappedPort(this);

  /** 
    *  Mapped port for {@code queue.outPreempted}. This port is
   *  used when agent gets 'preempted' by another agent with higher
   *  priority.
   *
    */
  public FlowchartMappedPort outPreempted = new FlowchartMappedPort(this);

	
	/**
	 * Creates the Exit that ends the internal unit path; every unit leaving it goes to prepareUnit
	 * through onPreparedUnitExit, and the block reports itself as its own flowchart
	 * representative.
	 */
	protected Exit<Agent> instantiate_preparedUnitExit_xjal() {
		Exit<Agent> block = new Exit<Agent>(getEngine(), this, null) {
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
				onPreparedUnitExit(this, agent);
			}
		};
		return block;
	}
	
	private void configureExit(Exit<Agent> block, TableInput table) {
	}
	
	@MireMexInternalCodegenAPI
	private void setExitSpeed(Exit<Agent> block, TableInput table) {
		// Every embedded block is given the same speed of 10 metres per second through its own
		// speed setter.
		block.setSpeed(10, MPS);
	}
	
  
	/**
	 * Creates the embedded Wait whose overrides all delegate to this block, so the timeout, the
	 * preemption comparison and every enter, exit, timeout, preemption and removal run through the
	 * matching private methods here; database logging is turned off for it.
	 */
	protected Wait<T> instantiate_queue_xjal() {
		Wait<T> block = new Wait<T>(getEngine(), this, null) {
		      @Override
		      @MireMexInternalCodegenAPI
		      public boolean isLoggingToDB(LoggingType loggingType) { return false; }

	        @Override
	        public double timeout(T agent) {
	          return com.miremex.libraries.processmodeling.Seize.this.queueTimeout(this, agent);
	        }
	        @Override
	        @MireMexInternalCodegenAPI
	        public TimeUnits getUnitsForCodeOf_timeout() {
	          // Must stay SECOND because queueTimeout returns the timeout in seconds.
	          return SECOND;
	        }
	        @Override
	        public boolean comparisonForPreemption(T agent1, T agent2){
	          return com.miremex.libraries.processmodeling.Seize.this.comparePreemption(this, agent1, agent2);
	        }
					@Override
					public void onEnter(T agent) {
						com.miremex.libraries.processmodeling.Seize.this.onQueueEnter(this, agent);
					}
					@Override
					public void onExit(T agent) {
						com.miremex.libraries.processmodeling.Seize.this.onQueueExit(this, agent);
					}
					@Override
					public void onExitTimeout(T agent) {
						com.miremex.libraries.processmodeling.Seize.this.onQueueExitTimeout(this, agent);
					}
					@Override
					public void onExitPreempted(T agent) {
						com.miremex.libraries.processmodeling.Seize.this.onQueueExitPreempted(this, agent);
					}
					@Override
					public void onRemove(T agent) {
						com.miremex.libraries.processmodeling.Seize.this.onQueueRemove(this, agent);
					 }
		};
		return block;
	}

	/**
	 * Copies this block's parameters into the queue before createAsEmbedded; later changes reach
	 * it only through the onChange hooks, and queuing is always QUEUING_COMPARISON.
	 */
	private void configureQueue(Wait<T> block, TableInput table) {
		block.capacity = capacity;
		block.maximumCapacity = maximumCapacity;
		block.entityLocation = entityLocationQueue;
		block.enableTimeout = enableTimeout;
		block.enablePreemption = enablePreemption;
		block.queuing = Wait.QUEUING_COMPARISON;
		block.pushProtocol = pushProtocol;
		block.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
		block.forceStatisticsCollection = forceStatisticsCollection;
	}
	
	@MireMexInternalCodegenAPI
	private void setQueueSpeed(Wait<T> block, TableInput table) {
		block.setSpeed(10, MPS);
	}

	/**
	 * Creates the MoveTo that carries sent units; each destination query is answered by the
	 * matching private method of this block from the unit being moved.
	 */
	protected MoveTo<Agent> instantiate_sendTo_xjal() {
		MoveTo<Agent> block = new MoveTo<Agent>(getEngine(), this, null) {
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
	        public INode destinationNode(Agent agent) {
	          return com.miremex.libraries.processmodeling.Seize.this.destinationNodeFor(this, agent);
	        }
	        @Override
	        public Attractor destinationAttractor(Agent agent) {
	          return com.miremex.libraries.processmodeling.Seize.this.destinationAttractorFor(this, agent);
	        }
	        @Override
	        public Agent destinationAgent(Agent agent) {
	          return com.miremex.libraries.processmodeling.Seize.this.destinationEntityFor(this, agent);
	        }
	        @Override
	        public double destinationX(Agent agent) {
	          return com.miremex.libraries.processmodeling.Seize.this.destinationXFor(this, agent);
	        }
	        @Override
	        public double destinationY(Agent agent) {
	          return com.miremex.libraries.processmodeling.Seize.this.destinationYFor(this, agent);
	        }
	        @Override
	        public double destinationZ(Agent agent) {
	          return com.miremex.libraries.processmodeling.Seize.this.destinationZFor(this, agent);
	        }
	        @Override
	        public double offsetX(Agent agent) {
	          return com.miremex.libraries.processmodeling.Seize.this.offsetXFor(this, agent);
	        }
	        @Override
	        public double destinationRotation(Agent agent) {
	          return com.miremex.libraries.processmodeling.Seize.this.destinationRotationFor(this, agent);
	        }
		};
		return block;
	}
	
	/**
	 * Mode, network, straight-movement and speed-restore options keep the MoveTo defaults; only
	 * the destination type, offsets and rotation derive from destinationType.
	 */
	private void configureSendTo(MoveTo<Agent> block, TableInput table) {
		block.mode = block._mode_DefaultValue_xjal();
		block.destinationType = destinationType.moveToType;
		block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
		block.useOffsets = destinationType.moveToType == MoveTo.DEST_AGENT;
		block.straightMovement = block._straightMovement_DefaultValue_xjal();
		block.destinationUseRotation = destinationType == DEST_RESOURCE_HOME;
		block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setSendToSpeed(MoveTo<Agent> block, TableInput table) {
		block.setSpeed(10, MPS);
	}
	
	/**
	 * Creates the SelectOutput whose condition is sendOrNotCondition, splitting units between
	 * sendTo and preparedUnitExit.
	 */
	protected SelectOutput<Agent> instantiate_sendOrNot_xjal() {
		SelectOutput<Agent> block = new SelectOutput<Agent>(getEngine(), this, null) {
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
	        public boolean condition(Agent agent) {
	          return com.miremex.libraries.processmodeling.Seize.this.sendOrNotCondition(this, agent);
	        }
		};
		return block;
	}

	private void configureSendOrNot(SelectOutput<Agent> block, TableInput table) {
		// Deterministic, so a unit leaves via outT to sendTo exactly when sendOrNotCondition is
		// true and via outF to preparedUnitExit otherwise.
		block.conditionIsProbabilistic = false;
	}
	
	@MireMexInternalCodegenAPI
	private void setSendOrNotSpeed(SelectOutput<Agent> block, TableInput table) {
		block.setSpeed(10, MPS);
	}
	
	/**
	 * Internal ResourceTaskStart used when no external start block matches; collectTaskStarts
	 * skips it, so it never enters taskStartsByPool.
	 */
	protected ResourceTaskStart<Agent> instantiate_defaultStart_xjal() {
		ResourceTaskStart<Agent> block = new ResourceTaskStart<Agent>(getEngine(), this, null) {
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
		return block;
	}

	private void configureDefaultStart(ResourceTaskStart<Agent> block, TableInput table) {
		block.defaultUnitsStart = block._defaultUnitsStart_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setDefaultStartSpeed(ResourceTaskStart<Agent> block, TableInput table) {
		block.setSpeed(10, MPS);
	}

	/**
	 * Creates the transfer behind preparedUnits; onAtEnter checks every entering unit through
	 * onUnitInput before it moves on to sendOrNot.
	 */
	protected PlainTransfer<Agent> instantiate_unitInput_xjal_xjal() {
		PlainTransfer<Agent> block = new PlainTransfer<Agent>(getEngine(), this, null) {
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
	        public void onAtEnter(Agent agent) {
	          com.miremex.libraries.processmodeling.Seize.this.onUnitInput(this, agent);
	        }
		};
		return block;
	}

	private void configureUnitInput(PlainTransfer<Agent> block, TableInput table) {
	}
	
	@MireMexInternalCodegenAPI
	private void setUnitInputSpeed(PlainTransfer<Agent> block, TableInput table) {
		block.setSpeed(10, MPS);
	}

	/** 
	 *  Starts unit processing asynchronously
	 */
	protected AsynchronousExecutor_xjal<Agent> instantiate_startUnitsAsync_xjal() {
		// action casts its argument to Agent and passes it to process, which calls
		// onStartUnitsAsync; startUnitAsync supplies units through execute, and database logging
		// is off.
		AsynchronousExecutor_xjal<Agent> block = new AsynchronousExecutor_xjal(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			public void process(Agent agent) {
				com.miremex.libraries.processmodeling.Seize.this.onStartUnitsAsync(this, agent);
			}
			
			@Override
			public void action(Object arg) {
				process((Agent)arg);
			}
	    };
	    return block;
	}

	private void configureStartUnitsAsync(AsynchronousExecutor_xjal<Agent> block, TableInput table) {
	}
	
	@MireMexInternalCodegenAPI
	private void setStartUnitsAsyncSpeed(AsynchronousExecutor_xjal<Agent> block, TableInput table) {
		block.setSpeed(10, MPS);
	}

	/** 
	 *  Prepares the unit that reached the exit.
	 *  
	 */	
	private void onPreparedUnitExit(Exit<Agent> exit, Agent agent) { 
		// Every unit leaving the internal path, whether sent by sendTo or passed straight by
		// sendOrNot, is prepared here.
		prepareUnit(agent);
	};
	
	/** 
	 *  Calculates agent queue timeout.
	 *  
	 */	
	private double queueTimeout(Wait<T> queue, T agent) {
		// Asks the public timeout for seconds, matching the SECOND units the queue declares for
		// its timeout code.
		return timeout(agent, SECOND);
	}
	
	/** 
	 *  Compares two agents for preemption.
	 *  
	 */			
	private boolean comparePreemption(Wait<T> queue, T incomingAgent, T agentToCompare) {
		// The queue passes the incoming agent first; it wins only as hasPriorityOver decides.
		return hasPriorityOver(incomingAgent, agentToCompare);
	}
	
	/** 
	 *  Handles agent entering queue.
	 */			
	private void onQueueEnter(Wait<T> queue, T agent) {
		// The user callback runs before the queue updates the agent's coordinates, and units are
		// requested only for agents not recorded in agentsAwaitingUnits. A mark left by an earlier
		// removal is cleared first, so only a removal in onEnter stops the request.
		agentsAwaitingUnits.remove(agent);
		onEnter(agent);
		queue.forceUpdateCoordinates(agent, true);
		
		if (!agentsAwaitingUnits.contains(agent))
			requestUnits(agent);
	}
	
	/** 
	 *  Handles agent leaving queue and starting service. 
	 */			
	private void onQueueExit(Wait<T> queue, T agent) {
		// onAgentReset runs after the callback and removes this block's requests from the agent,
		// since its units are all seized once it leaves via out.
		onExit(agent);
		onAgentReset(agent);
	}
	
	/** 
	 *  Handles agent leaving queue by timeout. 
	 */				
	private void onQueueExitTimeout(Wait<T> queue, T agent) {
		// Units and requests are canceled before the callback, so onExitTimeout sees the agent
		// without this block's units.
		cancelAgentRequests(agent);
		onExitTimeout(agent);
	}
	
	/** 
	 *  Handles agent leaving queue by preemption. 
	 */					
	private void onQueueExitPreempted(Wait<T> queue, T agent) {
		// Same order as the timeout case: cancel first, then notify through onExitPreempted.
		cancelAgentRequests(agent);
		onExitPreempted(agent);
	}
	
	/** 
	 *  Handles agent removal from the queue. 
	 *  
	 */			
	private void onQueueRemove(Wait<T> block, T agent) {
		// Clears any awaiting-units mark, runs onRemove, then drops this block's requests through
		// onAgentReset.
		agentsAwaitingUnits.remove(agent);
		onRemove(agent);
		onAgentReset(agent);
	}
	
	/** 
	 *  Defines destination node for transportable resources.
	 */	
	private INode destinationNodeFor(MoveTo<Agent> block, Agent resourceUnit) {
		// DEST_NODE asks destinationNode; every other type, in practice DEST_RESOURCE_HOME with
		// its MoveTo.DEST_NODE_XYZ mapping, takes the unit's home location from its extension.
		return destinationType == DEST_NODE ?
			  destinationNode(ProcessModelingUtilities.getResourceUnitAgent(resourceUnit), resourceUnit) :
			  resourceUnit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).getHomeLocation();
	}
	
	/** 
	 *  Defines destination attractor for transportable resources.
	 */		
	private Attractor destinationAttractorFor(MoveTo<Agent> block, Agent resourceUnit) {
		// Passes the agent that ProcessModelingUtilities.getResourceUnitAgent returns for the
		// unit, together with the unit, to the public callback.
		return destinationAttractor(ProcessModelingUtilities.getResourceUnitAgent(resourceUnit), resourceUnit);
	}
	
	/** 
	 *  Defines destination entity for transportable resources.
	 */		
	private Agent destinationEntityFor(MoveTo<Agent> block, Agent resourceUnit) {
		// DEST_ENTITY moves the unit to its own agent; DEST_RESOURCE moves it to a unit found by
		// findEntityForUnit, which may be null if the unit has no service subtask.
		return destinationType == DEST_ENTITY ? ProcessModelingUtilities.getResourceUnitAgent(resourceUnit) : findEntityForUnit(resourceUnit);
	}
	
	/** 
	 *  Defines destination X position for transportable resources.
	 */		
	private double destinationXFor(MoveTo<Agent> block, Agent resourceUnit) {
		// DEST_XYZ uses the callback; other types use the home X stored in the unit's extension,
		// which pairs with DEST_RESOURCE_HOME.
		return destinationType == DEST_XYZ ? destinationX(ProcessModelingUtilities.getResourceUnitAgent(resourceUnit), resourceUnit) :
			  resourceUnit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).getHomeX();
	}
	
	/** 
	 *  Defines destination Y position for transportable resources.
	 */			
	private double destinationYFor(MoveTo<Agent> block, Agent resourceUnit) {
		// Same choice as destinationXFor, for the Y coordinate.
		return destinationType == DEST_XYZ ? destinationY(ProcessModelingUtilities.getResourceUnitAgent(resourceUnit), resourceUnit) :
			  resourceUnit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).getHomeY();
	}
	
	/** 
	 *  Defines destination Z position for transportable resources.
	 */				
	private double destinationZFor(MoveTo<Agent> block, Agent resourceUnit) {
		// Same choice as destinationXFor, for the Z coordinate.
		return destinationType == DEST_XYZ ? destinationZ(ProcessModelingUtilities.getResourceUnitAgent(resourceUnit), resourceUnit) :
			  resourceUnit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).getHomeZ();
	}
	
	/** 
	 *  Offset along X axis for transportable resources (always zero).
	 */				
	private double offsetXFor(MoveTo<Agent> block, Agent resourceUnit) {
		return 0;
	}
	
	/** 
	 *  Defines rotation for transportable resources.
	 */				
	private double destinationRotationFor(MoveTo<Agent> block, Agent resourceUnit) {
		// Always the unit's home rotation; configureSendTo turns rotation on only for
		// DEST_RESOURCE_HOME.
		return resourceUnit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).getHomeRotation();
	}
	
	/** 
	 *  Defines the condition for sending transportable unit to destination.
	 */	
	private boolean sendOrNotCondition(SelectOutput<Agent> block, Agent resourceUnit) {
		// Both parts must hold: sendResources true and the unit's pool of type RESOURCE_MOVING; a
		// unit of any other pool type goes straight to preparedUnitExit even when sendResources
		// returns true.
		return sendResources(ProcessModelingUtilities.getResourceUnitAgent(resourceUnit), resourceUnit) &&
		       resourceUnit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS)
		             .resourcePool().type == ResourcePool.RESOURCE_MOVING;
	}
	
	/** 
	 *  Checks a unit entering the unit input.
	 */				
	private void onUnitInput(PlainTransfer<Agent> block, Agent resourceUnit) {
		// Rejects units that lack a resource unit extension, a pool or a current task before they
		// enter the internal path.
		checkPreparedTask(resourceUnit);
	}
	
	/** 
	 *  Starts task service as the work of particular unit.
	 */			
	private void onStartUnitsAsync(AsynchronousExecutor_xjal<Agent> block, Agent resourceUnit) {
		// The unit's extension supplies the pending task, the pool and the served agent for all
		// the steps below.
		com.miremex.libraries.processmodeling.ResourceUnitExtension unitExt = 
				resourceUnit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		// Returns without action unless the pending task is a ResourceUnitEntityServiceSubtask
		// whose service task belongs to this block.
		if (!(unitExt.currentTask() instanceof com.miremex.libraries.processmodeling.ResourceUnitEntityServiceSubtask) ||
			((com.miremex.libraries.processmodeling.ResourceUnitEntityServiceSubtask)unitExt.currentTask()).serviceTask.seize != this) {
			return;
		}
		
		// starting entity
		ResourceTaskStart start = findTaskStart(unitExt.resourcePool());
		if (start == null) {
			start = findTaskStart((ResourcePool)null);
		}
		if (start != null) {
			// The unit leaves into that start block's flowchart and returns through preparedUnits,
			// where onUnitInput checks it.
			start.startEntity(resourceUnit);
		} else {
			T entity = (T)ProcessModelingUtilities.getExtensionAgent(unitExt);
			// Without an external start block, a unit that must be sent or attached goes through
			// defaultStart into sendOrNot; otherwise nothing moves it and it is prepared at once.
			if (sendResources(entity, resourceUnit) || attachResources(entity, resourceUnit)) {
				defaultStart.startEntity(resourceUnit);
			} else {
				prepareUnit(resourceUnit);
			}
		}
	}
	
	/** 
	 * Attaches the unit to its agent if needed and marks the unit prepared.
	 */	   
	void prepareUnit(Agent resourceUnit) {
		// Reads the unit's current task, which must be a ResourceUnitEntityServiceSubtask, to find
		// the agent it serves.
		com.miremex.libraries.processmodeling.ResourceUnitExtension unitExt = 
				resourceUnit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		com.miremex.libraries.processmodeling.ResourceUnitEntityServiceSubtask task = 
				(com.miremex.libraries.processmodeling.ResourceUnitEntityServiceSubtask)unitExt.currentTask();
		Agent entity = task.getEntity();
		// Static resources are never attached even when attachResources returns true.
		if (unitExt.getResourceType() != ResourceType.RESOURCE_STATIC && attachResources((T)entity, resourceUnit)) {
			unitExt.setAttached(entity);
		}
		
		onPrepareUnit((T)entity, resourceUnit);
		// Marking the subtask prepared comes last, after attachment and the user callback.
		task.onPreparedUnit();
	}
	
	/** 
	 * Start whole set of resources
	 */ 
	void onRequestSatisfied(ResourceRequestWholeSet request) {
		// Builds the whole-set service policy for the request and adds its subtasks to the chosen
		// units.
		new ResourceEntityServiceTaskWholeSetPolicy(request).addSubtasksToUnits();
	}
	
	/**
	 * Cache of start blocks keyed by pool, with null as the key for a block serving any pool; it
	 * stays null until findTaskStart first runs and is reset by initPlainVariables.
	 */
	private Map<ResourcePool, ResourceTaskStart> taskStartsByPool;
	
	/** 
	 *  Finds connected Task Start block to be launched after unit returns from other flowchart.
	 */	
	ResourceTaskStart findTaskStart(ResourcePool pool) {
    // Built once on first use, so connections or taskStartBlocks changed later are not seen until
    // initPlainVariables clears the cache.
    if (taskStartsByPool == null) {
    	taskStartsByPool = new HashMap<>();
    	// The unit input is made optional, so the flowchart may leave preparedUnits unconnected.
    	unitInput_xjal.in.setOptional(true);
    	if (taskStartBlocksAreConnected) {
	    	collectTaskStarts(taskStartsByPool, unitInput_xjal.in, new HashSet<>());
    	} else if (taskStartBlocks != null) {
    		for (ResourceTaskStart start : taskStartBlocks) {
    			registerTaskStart(start, taskStartsByPool);
    		}
    	}
    }
    // Returns null when no start block is registered under the key.
    return taskStartsByPool.get(pool);
	}
	
	/**
	 * Walks upstream from an in port: a resource-compatible block with an in port for the out port
	 * is passed through recursively, and a ResourceTaskStart other than defaultStart where the
	 * walk stops is registered under its pool.
	 */
	private void collectTaskStarts(
      Map<ResourcePool, ResourceTaskStart> taskStarts,
      InPort inPort,
      Set<OutPort> checked)
	{
		for (OutPort outPort : inPort.getConnectedOutPorts()) {
			// checked records every out port visited, so shared or cyclic connections are walked
			// only once.
			if (!checked.add(outPort)) continue;
			
			FlowchartBlock block = outPort.getFlowchartBlockRepresentative();
	    // Blocks that are not ResourceCompatibleBlock are reported through checkPortBlock before
	    // the cast below.
	    if (! (block instanceof ResourceCompatibleBlock) ) {
	    	checkPortBlock(block);
	    }
      //noinspection ConstantConditions
      inPort = ((ResourceCompatibleBlock) block).getInPort(outPort);
			if (inPort != null) {
	      collectTaskStarts(taskStarts, inPort, checked);
			} else if (block instanceof ResourceTaskStart) {
				ResourceTaskStart taskStart = (ResourceTaskStart) block;
				// defaultStart feeds sendOrNot and is reachable from the unit input, but must not
				// be registered as an external start.
				if (taskStart != defaultStart) {
					registerTaskStart(taskStart, taskStarts);
				}
			}
		}
	}
  
  @Override
	public int size() {
		// The block's size is the number of agents held by the embedded queue.
		return queue.size();
	}

	/** 
	 *  Removes agent from queue and removes its requests.
	 */	
	private void cancelAgentRequests(T agent) {
		// Releases every unit held by requests from this block, leaving requests from other Seize
		// blocks alone.
		com.miremex.libraries.processmodeling.ExtEntityImpl entityExt = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		for (ResourceRequest request : entityExt.requests) {
		  if (request.seizeBlock != this) continue;
      request.releaseAllUnits();
		}
		// The requests are removed only after the loop, so the list is not modified while it is
		// iterated.
		onAgentReset(agent);
		ResourceEntityServiceTask task = null;
		// Only the first service task belonging to this block is removed.
		for (ResourceEntityServiceTask srv : agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).serviceTasks) {
			if (srv.seize == this) {
				task = srv;
				break;
			}
		}
		if (task != null) {
			agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).removeServiceTask(task);
		}
		// The release target is chosen once from canceledUnitsBehavior; it stays null for
		// CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP, so each unit's Release then comes from
		// canceledUnitsRelease.
		if (entityExt.resourceUnits != null) {
			Release release = null;
			switch (canceledUnitsBehavior) {
			case CANCELED_UNITS_STAY_WHERE_THEY_ARE:
				release = getSettings().releaseForCanceledUnitsStayingWhereTheyAre;
				break;
			case CANCELED_UNITS_RETURN_TO_HOME_LOCATION:
				release = getSettings().releaseForCanceledUnitsReturningHome;
				break;
			case CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP:
				break;
			default:
				throw error(Messages.formatMessage(Messages.parameterInvalid, "canceledUnitsBehavior", canceledUnitsBehavior));
			}
			// Only units seized by this block are detached; the iterator's remove keeps the loop
			// valid while the list shrinks.
			for (Iterator<Agent> iter = entityExt.resourceUnits.iterator(); iter.hasNext(); ) {
				Agent unit = iter.next();
				if (unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).isSeizedBy(this)) {
					iter.remove();
					// Withdraws any start of the unit still waiting in startUnitsAsync, so
					// onStartUnitsAsync does not run for it later.
					startUnitsAsync.cancel(unit);
					Release fRelease = release;
					
					if (fRelease == null) {
						fRelease = canceledUnitsRelease(agent, unit);
						if (fRelease == null) {
							throw error(Messages.formatMessage(Messages.parameterNotSpecified, "canceledUnitsRelease"));
						}
					}
					
					// The unit leaves whatever block holds it, for example a block of the internal
					// unit path, before the Release takes it over.
					if (unit.currentBlock() != null) {
						unit.currentBlock().remove(unit);
					}
					fRelease.releaseUnit(agent, unit);
				}
			}
		}
	}
	
	/**
	 * Converts the callbacks into a pools array and a quantities matrix with one row per
	 * alternative set and one column per pool, then places one request of the type seizePolicy
	 * selects.
	 */
	private void requestUnits(T agent) {
		com.miremex.libraries.processmodeling.ExtEntityImpl entityExt = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		ResourcePool[] pools;
		int[][] quantities;
		if (!seizeFromOnePool) {
				// multiple resource pool quantity
				ResourcePool[][] dynamicSets = resourceSets(agent);
        // A null or empty array of sets means no units are needed, and the agent passes through
        // holdWithoutUnits.
        if (dynamicSets == null || dynamicSets.length == 0) {
          holdWithoutUnits(agent);
          return;
        } else if (dynamicSets.length == 1) {
          // Duplicates in one set become counts in insertion order: the set {A, A, B} gives pools
          // [A, B] and quantities [[2, 1]]; nulls are skipped.
          final ResourcePool[] set = dynamicSets[0];
          LinkedHashMap<ResourcePool, Counter> quantityMap = new LinkedHashMap<>();
          for (ResourcePool pool : set) {
            if (pool == null) continue;
            Counter counter = quantityMap.get(pool);
            if (counter == null) {
              quantityMap.put(pool, new Counter(1));
            } else {
              counter.count++;
            }
          }
          // A set holding only nulls needs no units.
          if (quantityMap.isEmpty()) {
            holdWithoutUnits(agent);
            return;
          }
          pools = new ResourcePool[quantityMap.size()];
          quantityMap.keySet().toArray(pools);
          quantities = new int[1][pools.length];
          int i = 0;
          for (Counter counter : quantityMap.values()) {
            quantities[0][i++] = counter.count;
          }
        } else { // dynamicSets.length != 1
          // Each distinct pool gets a column index on first sight: sets {A, B} and {B, C} give
          // pools [A, B, C] and quantities [[1, 1, 0], [0, 1, 1]].
          LinkedHashMap<ResourcePool, Integer> orderedResourcePoolsMap = new LinkedHashMap<ResourcePool, Integer>();
          for (int i = 0; i < dynamicSets.length; i++) {
            final ResourcePool[] set = dynamicSets[i];
            boolean emptySet = true;
            for (ResourcePool pool : set) {
              if (pool == null) continue;
              emptySet = false;
              if (!orderedResourcePoolsMap.containsKey(pool)) {
                orderedResourcePoolsMap.put(pool, orderedResourcePoolsMap.size());
              }
            }
            // One alternative set with only nulls makes the agent need no units at all, even if
            // other sets name pools.
            if (emptySet) {
              holdWithoutUnits(agent);
              return;
            }
          }
          pools = orderedResourcePoolsMap.keySet().toArray(new ResourcePool[orderedResourcePoolsMap.size()]);
          quantities = new int[dynamicSets.length][orderedResourcePoolsMap.size()];
          // Second pass: each pool occurrence adds one unit to its column in the row of that set.
          for (int i = 0; i < dynamicSets.length; i ++) {
            final ResourcePool[] set = dynamicSets[i];
            int[] setQuantities = quantities[i];
            for (ResourcePool pool : set) {
              if (pool == null) continue;
              setQuantities[orderedResourcePoolsMap.get(pool)]++;
            }
          }
        }
		} else {
				// Single-pool mode: one pool column and one row holding the quantity.
				int seizeQuantity = resourceQuantity(agent);
				if (seizeQuantity < 0) {
					error(Messages.formatMessage(Messages.parameterInvalid,"resourceQuantity",seizeQuantity));
				}
				// Zero units needed, so the agent waits only for the next freeEntitiesWOUnits
				// event.
				if (seizeQuantity == 0) {
					holdWithoutUnits(agent);
          return;
				}
				ResourcePool resourcePool = resourcePool(agent);
				if (resourcePool == null) {
					error(Messages.formatMessage(Messages.parameterNotSpecified,"resourcePool"));
				}
				pools = new ResourcePool[] { resourcePool };
				quantities = new int[1][1];
				quantities[0][0] = seizeQuantity;
		}
		
		ResourceRequestGeneral request;
		// The policy only picks the request type; priority and preemption values are read from the
		// callbacks once, at request time.
		switch (seizePolicy) {
			case SEIZE_WHOLE_SET:
				request = new ResourceRequestWholeSet(this, agent, priority(agent), taskMayPreemptOtherTasks(agent), taskPreemptionPolicy(agent), pools, quantities);
				break;
			case SEIZE_UNITS_ONE_BY_ONE:
				request = new ResourceRequestOneByOne(this, agent, priority(agent), taskMayPreemptOtherTasks(agent), taskPreemptionPolicy(agent), pools, quantities);
				break;
			default:
				throw error(Messages.formatMessage(Messages.parameterInvalid,"seizePolicy",seizePolicy));
		}
		// Places the request in its pools; seizing then proceeds through callbacks such as
		// onUnitSeized and onUnitReserved.
		request.requestFromPools();
	}

	@Override
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> out) {	  
		// Lets collectTaskStarts of another block walk through this block's queue when this Seize
		// lies upstream of that block's unit input.
		return queue.getInPort(out);
	}

	/** 
	 *  Compares two agents and determines if first one has
	 *  higher preemption priority
	 * 
	 */
  private boolean hasPriorityOver(T incomingAgent, T agentToCompare) {
		// All three must hold: incoming priority 5 against 3, preemption allowed for the incoming
		// agent, and the waiting agent's policy not PP_NO_PREEMPTION gives true; equal priorities
		// give false.
		if (priority(incomingAgent) > priority(agentToCompare) &&
				taskMayPreemptOtherTasks(incomingAgent) &&
				taskPreemptionPolicy(agentToCompare) != PP_NO_PREEMPTION) {
			return true;
    }
		return false;
	}
	
	/** 
	 *  Frees the task's entity from the queue and resumes it if a release is pending.
	 *  Returns whether the entity was freed.
   */
	boolean onTaskPrepared(ResourceEntityServiceTask task) {
		boolean removed;
		// The pending release is handled only when the queue actually freed the agent.
		removed = queue.free(task.entity);
		if (removed) {
			// The flag is cleared before resuming so the resume is done once for the task.
			if (task.releasePending) {
				task.releasePending = false;
				queue.resume(task.entity);
			}
		}
		return removed;
	}

 /** 
  * Reports the seized unit and starts it asynchronously.
  */  
	void onUnitSeized(com.miremex.libraries.processmodeling.ResourceUnitEntityServiceSubtask subtask) {
		// The user callback runs before the awaiting-units check and before the unit is started.
		onSeizeUnit((T)subtask.getEntity(), subtask.unit());

		// An agent taken out by remove(agent, destination) must not receive new units; a unit
		// seized for it is reported as removeNotAllowed.
		if (agentsAwaitingUnits.contains(subtask.getEntity()))
			error(Messages.formatMessage(Messages.removeNotAllowed));
		
    // A subtask without a unit at this point is reported as an internal error.
    if (subtask.unit() != null) {
      startUnitAsync(subtask.unit());
    } else {
    	error("Internal error: unexpected state after On seize unit action");
    }
	}
	
	/** 
	 * Starts unit asynchronously
	 */ 
	private void startUnitAsync(Agent unit) {
		// Defers the start to startUnitsAsync, which runs onStartUnitsAsync for the unit.
		startUnitsAsync.execute(unit);
	}
	
	/** 
	 * Handles task termination. 
	 */ 
	void onServingTerminated(T entity, Agent unit) {
		// Removal comes before onTaskTerminated here, so the callback sees the agent already out
		// of its block.
		if (terminatedTaskProcessing == TERMINATED_REMOVE_FROM_FLOWCHART) {
			entity.currentBlock().remove(entity);
		}
		onTaskTerminated(entity, unit);
		// The Enter block is asked for only now; the agent leaves its current block before
		// Enter.take receives it.
		if (terminatedTaskProcessing == TERMINATED_SEND_TO_ENTER_BLOCK) {
			Enter enter = terminatedTasksEnter(entity, unit);
			if (enter == null) {
				error("Enter block isn't specified for terminated agent %s", entity);
			}
			entity.currentBlock().remove(entity);
			enter.take(entity);
		}
	}
	
	/** 
	 * Suspends entity for service subtask.  
	 */ 
	void suspendTask(T entity, Agent unit) {
		// The callback runs whether or not the agent was suspended.
		if (suspendResumeEntities) {
			entity.currentBlock().suspend(entity);
		}
		onTaskSuspended(entity, unit);
	}
	
	/** 
	 * Resumes entity from service subtask.  
	 */ 
  void resumeTask(T entity, Agent unit) {
    // Only the callback; resuming the agent is left to onFullyPrepared.
    onTaskResumed(entity, unit);
  }
	
	/** 
   * Returns the destination agent found for the unit's current service task,
   * or null if the unit has no such task
   */
	private Agent findEntityForUnit(Agent unit) {
		// Returns a unit of the destinationResource pool chosen by the served agent's findUnitFor,
		// or null when the unit's current task is not a service subtask.
		com.miremex.libraries.processmodeling.ResourceUnitTask task = unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).currentTask();
		
		if (task instanceof com.miremex.libraries.processmodeling.ResourceUnitEntityServiceSubtask) {
			Agent entity = ((com.miremex.libraries.processmodeling.ResourceUnitEntityServiceSubtask)task).getEntity();
			return entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).findUnitFor(destinationResource((T)entity, unit), unit);
		} else {
			return null;
		}
	}

	@Override
	public T remove(Agent agent) {
		// Removal without a destination follows the same path as remove(agent, destination).
		return remove(agent, null);
	}

	@Override
	@MireMexInternalAPI
	public boolean updateCoordinates(Agent agent, boolean setPositionTo) {
		// The queue keeps the positions of waiting agents, so coordinate updates go to it.
		return queue.updateCoordinates(agent, setPositionTo);
	}
	
	/**
	 * Steps left along X from the target agent's position by offsetForAttachedUnits until the spot
	 * is at least half a step from the unit's agent and every attached unit, and returns the
	 * accumulated negative offset.
	 */
	private double findFreeOffset(Agent unit) {
		Agent unitAgent = ProcessModelingUtilities.getResourceUnitAgent(unit);
		Agent entity = destinationType == DEST_ENTITY ? unitAgent : findEntityForUnit(unit);
		Position pos = entity.getPosition();
		double delta = getSettings().offsetForAttachedUnits;
		double offsetX = 0;
		Collection<Agent> attachedUnits = unitAgent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).resourceUnits;
		boolean canPlace;
		// Squared half-step, compared against squared distances: with a step of 2 the threshold is
		// 1, so a spot closer than 1 to any unit is rejected.
		double thresholdSq = sqr(delta / 2);
		// With a step of 2 the first candidate is at offset -2, the next at -4, and so on, until a
		// free spot is found.
		do {
			offsetX -= delta;
			pos.x -= delta;
			canPlace = true;
			if (pos.distanceSq2D(unitAgent.getPosition(null)) < thresholdSq) {
				canPlace = false;
			} else if (attachedUnits != null) {
				for (Agent unitAttached : attachedUnits) {
					if (pos.distanceSq2D(unitAttached.getPosition(null)) < thresholdSq) {
						canPlace = false;
						break;
					}
				}
			}
		} while (!canPlace);
		return offsetX;
	}
	
	/** 
   * Returns an agent from the queue by index
   */
	public T get(int index) {
		// Index order is the order of the embedded queue.
		return queue.get(index);
	}
	
	/**
	 * Queues the agent to be freed by freeEntitiesWOUnits instead of placing any request.
	 */
	private void holdWithoutUnits(Agent agent) {
    String msg = Messages.formatMessage(Messages.agentPassedEmptySet);
    warning(msg, agent);
		// The warning is raised once and then disabled by its message text, so later agents with
		// empty sets do not repeat it.
		getEngine().disableWarning(msg);
		agentsWithoutUnits.addLast(agent);
    // The event is restarted only when the deque goes from empty to one agent; otherwise
    // executeActionOf is already restarting it until the deque drains.
    if (agentsWithoutUnits.size() == 1) {
      freeEntitiesWOUnits.restart();
    }
  }
	
	void onUnitReserved(ResourceRequestOneByOne request, Agent unitAgent) {
		// One-by-one requests hand each offered unit to their own policy.
		request.getOneByOnePolicy().offerUnit(unitAgent);
	}
	
	private void registerTaskStart(ResourceTaskStart taskStart, Map<ResourcePool, ResourceTaskStart> taskStarts) {
		// Two start blocks for the same pool, or two for all resources under the null key, are
		// reported with both names.
		ResourceTaskStart old = taskStarts.put(taskStart.getPool(), taskStart);
		if (old != null) {
			error("Found several conflicting ResourceTaskStart blocks which refer to %s: %s and %s", taskStart.getPool() == null ? "'All resources'" : taskStart.getPool().getFullName(), old.getFullName(), taskStart.getFullName());
		}
	}
/*
* SUSPEND/RESUME
* */
	@Override
	public T suspend(Agent agent) {
		// Suspension and resumption act on the embedded queue, which holds the agents.
		return queue.suspend(agent);
	}

	@Override
	public T resume(Agent agent) {
		return queue.resume(agent);
	}
	
/*
* CUSTOM LOGIC
* */
	@Override
	void onAgentReset(Agent agent) {
		// Besides the base reset, removes the agent's requests made by this block; requests from
		// other blocks stay.
		super.onAgentReset(agent);
		removeRequestsOf(agent);
	}
	
	boolean isUnitSuitable(Agent agent, Agent unit, ResourcePool pool) {
		// With customization off every unit is acceptable; otherwise resourceChoiceCondition
		// decides per unit and pool.
		return customizeResourceChoice ? resourceChoiceCondition((T)agent, unit, pool) : true;
	}

	void onUnitReserved(ResourceRequestOneUnit request, Agent unitAgent) { 
		// Binds the unit to the request's subtask and adds the subtask to the unit's own task
		// list.
		com.miremex.libraries.processmodeling.ResourceUnitEntityServiceSubtask subtask = request.getSubtask();
		subtask.setUnit(unitAgent);
		unitAgent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).addTask(subtask);
	}
	
	void startUnitIfNotPrepared(com.miremex.libraries.processmodeling.ResourceUnitEntityServiceSubtask subtask) {
		// Units whose subtask is already prepared are not started again.
		if (!subtask.prepared) {
      startUnitAsync(subtask.unit());
		}
	}

/*
* TO STRING
* */


  @Override
  public String toString() {
    // Lists name, capacity (omitted when unlimited), timeout and preemption state, the ports, the
    // size and the waiting agents.
    StringBuilder sb = new StringBuilder();

    sb.append(getFullName()).append(": Seize\n");

    if (!maximumCapacity) {
      sb.append(Messages.formatMessage(Messages.capacityLabel)).append(ProcessModelingUtilities.formatValue(capacity, maximumCapacity)).append("\n");
    }

    sb
            .append(Messages.formatMessage(Messages.timeoutLabel))
            .append(enableTimeout ? Messages.formatMessage(Messages.enabledText) : Messages.formatMessage(Messages.disabledText)).append("\n")
            .append(Messages.formatMessage(Messages.preemptionLabel))
            .append(enablePreemption ? Messages.formatMessage(Messages.enabledText) : Messages.formatMessage(Messages.disabledText)).append("\n");

    sb.append(Messages.formatMessage(Messages.inLabel)).append(in).append("\n");
    sb.append(Messages.formatMessage(Messages.outLabel)).append(out).append("\n");
    // The timeout and preempted ports are listed only when their feature is enabled.
    if (enableTimeout) sb.append(Messages.formatMessage(Messages.outTimeoutLabel)).append(outTimeout).append("\n");
    if (enablePreemption) sb.append(Messages.formatMessage(Messages.outPreemptedLabel)).append(outPreempted).append("\n");
    sb.append(Messages.formatMessage(Messages.containsLabel)).append(format(size())).append("\n");

    // At most 100 agents are listed, followed by "  ..." when the queue holds more.
    int printed = 0;
    for (T agent : queue) {
      sb.append("  ").append(agent).append("\n");
      if (++printed >= 100) {
        break;
      }
    }
    if (queue.size() > 100) {
      sb.append("  ...");
    }

    return sb.toString();
  }

	
/*
* Overridden methods
* */
	@Override
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		// Agents inside this block are reported as waiting.
		return FlowchartActivityType.WAIT;
	}
	
	@MireMexInternalAPI
	public T remove(Agent agent, FlowchartBlock destination) {
		// The agent's requests from this block are canceled only if the queue actually removed it,
		// and the agent is then recorded in agentsAwaitingUnits.
		Agent removed = queue.remove(agent, destination);
		if (removed != null) {
			cancelAgentRequests((T) removed);
			agentsAwaitingUnits.add(removed);
		}
		return (T)removed;
	}


	public void recalculateResourceChoiceConditions() {
    // Recalculation needs custom resource choice; otherwise an error is thrown at once.
    if (!customizeResourceChoice) throw error("Custom resource choice is off");
    // Schedules the event with zero delay, so recalculation runs in a later event at the same
    // model time.
    create_RecalculateResourceChoiceConditionsEvent(0.0, null);
  }
	
	public void recalculateResourceChoiceConditions(Agent agent) {
    if (!customizeResourceChoice) throw error("Custom resource choice is off");
    // Same as the method above, for one agent only.
    create_RecalculateResourceChoiceConditionsEvent(0.0, agent);
  }

  void onFullyPrepared(T agent) {
    // The agent stays suspended while any of its service tasks from a block that suspends agents
    // is not fully staffed or not prepared.
    if (suspendResumeEntities) {
      boolean haveMoving = false;
      for (ResourceEntityServiceTask task : agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).serviceTasks) {
        if (task.seize.suspendResumeEntities) {
          if (!task.isFullyStaffed() || !task.isPrepared()) {
            haveMoving = true;
            break;
          }
        }
      }
      if (!haveMoving) {
        agent.currentBlock().resume(agent);
      }
    }
		// Once the agent has left this block, its remaining requests from this block are dropped.
		if (agent.currentBlock() != this) {
			removeRequestsOf(agent);
		}
  }

  /**
   * Asks every request this block placed for the agent to revalidate itself.
   */
  private void recalculateAgent(Agent agent) {
		ExtEntityImpl extAgent = ProcessModelingUtilities.getEntityExt(agent);
		boolean hasRequests = false;
		for (ResourceRequest request : extAgent.requests) {
      if (request.seizeBlock != this) continue;
			hasRequests = true;
      request.revalidate();
    }
		// An agent with no request from this block is reported, since recalculation changed
		// nothing.
		if (!hasRequests) {
			error("There are no requests for resources from agent %s in Seize block %s. Recalculation had no effect.", agent, getFullName());
		}
	}
	
	Object selectBetter(T agent, Agent unit, ResourcePool pool, Agent betterUnit, Object rating) {
		// Folds over candidate units: rating holds the best value so far and betterUnit the best
		// unit, and the returned value becomes the next rating; for distances 5 then 3 in
		// RESOURCE_SELECTION_NEAREST the result goes from 5 to 3.
		switch (resourceSelectionMode(agent, pool)) {
			case RESOURCE_SELECTION_NEAREST:
                double currentDistance = agent.distanceTo(unit);
				return betterUnit == null || currentDistance < (Double)rating ?
						currentDistance : rating;
			case RESOURCE_SELECTION_NEAREST_BY_ROUTE:
				double currentRouteDistance = unit.distanceByRoute(agent);
				return betterUnit == null || currentRouteDistance < (Double)rating ?
						currentRouteDistance : rating;
			case RESOURCE_SELECTION_BASED_ON_COMPARISON:
				// In comparison mode the rating is the best unit itself rather than a number.
				return betterUnit == null || resourceComparison(unit, betterUnit, agent) ?
						unit : rating;
			case RESOURCE_SELECTION_BASED_ON_RATING_VALUE:
				double currentRating = resourceRating(unit, agent);
				return betterUnit == null || currentRating > (Double)rating ?
						currentRating : rating;
		}
		// Any other mode, including RESOURCE_SELECTION_SOME_UNIT, ends here.
		throw new UnsupportedOperationException();
	}
	
	public void recalculatePriorities() {
		// Null stands for every agent in the queue, both processing and suspended.
		recalculatePriority(null);
	}

	public void recalculateAgentPriority(T agent) {
		recalculatePriority(agent);
	}
	
	private void recalculatePriority(T agentToRecalculate) {
		// Changed requests are collected, and their pools gathered once each in insertion order,
		// before anything is re-queued.
		List<ResourceRequest> requestsWithNewPriority = new ArrayList<>();
		Set<ResourcePool> pools = new LinkedHashSet<>();
    // With a given agent only that agent is recalculated, whether or not it is in this block's
    // queue.
    Stream<T> stream = agentToRecalculate == null ?
            Stream.concat(queue.processingEntities.stream(), queue.suspendedEntities.stream()) :
            Stream.of(agentToRecalculate);
    stream.forEach(agent -> {
			List<ResourceRequest> requests = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).requests;
			double priority = priority(agent);
			boolean fromThis = false;
			for (ResourceRequest request : requests) {
				if (request.seizeBlock != this) continue;
				fromThis = true;
				double oldPriority = request.priority;
				request.priority = priority;
				// One-unit requests also carry the priority into their service task.
				if (request instanceof ResourceRequestOneUnit) {
					((ResourceRequestOneUnit) request).getSubtask().serviceTask.priority = priority;
				}
				// Only requests whose priority actually changed are re-queued; an unchanged value
				// is skipped.
				if (oldPriority != request.priority) {
					requestsWithNewPriority.add(request);
					pools.addAll(request.getPools());
				}
			}
			// An agent without requests from this block is reported as having no effect.
			if (!fromThis) {
				error("There are no requests for resources from agent %s in Seize block %s. Recalculation had no effect.", agent, getFullName());
			}
		});
		// Sorted by the natural order of ResourceRequest, so re-queuing follows that order.
		Collections.sort(requestsWithNewPriority);
		// Each affected pool refreshes its requests once before the changed requests are enqueued
		// again.
		for (ResourcePool pool : pools) {
		  if (pool == null) continue;
      pool.refreshRequests();
    }
    for (ResourceRequest request : requestsWithNewPriority) {
      request.enqueueOnPools();
		}
	}
	
	/**
	 * Also removes null entries from the agent's request list.
	 */
	void removeRequestsOf(Agent agent) {
		agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).requests.removeIf(request -> request == null || request.seizeBlock == this);
	}

	@Override
	public boolean isStatisticsCollected() {
		// True when either forceStatisticsCollection is set or the superclass collects statistics;
		// false only when both are off.
		return !forceStatisticsCollection && !super.isStatisticsCollected() ? false : true;
	}
	
/*
* PRIVATE METHODS
* */
	@MireMexInternalAPI
	private void checkPreparedTask(Agent agent) {
		// A unit entering the unit input must have a resource unit extension, a pool and a current
		// task, or makeSureTaskStart is reported.
		if (agent.tryExt(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS) == null || 
				agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).resourcePool() == null ||
				agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).currentTask() == null) {
			error(Messages.formatMessage(Messages.makeSureTaskStart));
		}
	}
	
	private void checkPortBlock(Agent block) {
		// An Enter block upstream is reported as resourceTaskStartNotLocated; any other
		// unsupported block as blockNotInPrep, with its full name.
		if (block instanceof Enter) {
			error(Messages.formatMessage(Messages.resourceTaskStartNotLocated));
		} else {
			error(Messages.formatMessage(Messages.blockNotInPrep), block.getFullName());
		}
	}

  private double currentTime() {
    return time();
  }


  @Override
  @MireMexInternalCodegenAPI
  public int getViewAreas(Map<String,ViewArea> viewAreas)
  {
    // A null map only counts; otherwise the origin area is added before the superclass adds its
    // own.
    if (viewAreas != null)
    {
      viewAreas.put("_origin_VA", _origin_VA);
    }

    // One area here plus those counted by the superclass.
    int count = 1+super.getViewAreas(viewAreas);
    return count;
  }


  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return false;
  }


  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }


  @MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDX_xjal()
  {
    return new double[]
    {
      0,
      0,
      38,
      38,
      29
    };
  }

  @MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDY_xjal()
  {
    return new double[]
    {
      0,
      28,
      28,
      9,
      0
    };
  }

  @MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDZ_xjal()
  {
    return new double[]
    {
      0,
      0,
      0,
      0,
      0
    };
  }

  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDX_xjal()
  {
    return new double[]
    {
      0,
      10,
      10
    };
  }

  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDY_xjal()
  {
    return new double[]
    {
      0,
      10,
      0
    };
  }

  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDZ_xjal()
  {
    return new double[]
    {
      0,
      0,
      0
    };
  }

  @MireMexInternalCodegenAPI protected static final double[] _polyline10_pointsDX_xjal()
  {
    return new double[]
    {
      0,
      7,
      14
    };
  }

  @MireMexInternalCodegenAPI protected static final double[] _polyline10_pointsDY_xjal()
  {
    return new double[]
    {
      0,
      -9,
      0
    };
  }

  @MireMexInternalCodegenAPI protected static final double[] _polyline10_pointsDZ_xjal()
  {
    return new double[]
    {
      0,
      0,
      0
    };
  }

  @MireMexInternalCodegenAPI
  private void addLevelElements()
  {
    level.addAll(new LevelElement[] {});
  }

  /**
   * The click sensor consumes its clicks, clicking the info group hides the counters, and the info
   * button toggles them; handled ids return false after the break.
   */
  @Override @MireMexInternalCodegenAPI
  public boolean onShapeClick(int id, int pointIdx, double x, double y)
  {
    switch (id)
    {
    case _iconClickSensor:
    {
      return true;
    }
    case _iconInfo:
    {
      setCountersVisible(false);
      break;
    }
    case _iconInfoButton:
    {
      if (isCountersVisible())
      {
        setCountersVisible(false);
        break;
      }
      setCountersVisible(true);
      break;
    }
    default:
      return super.onShapeClick(id, pointIdx, x, y);
    }
    return false;
  }


  @MireMexInternalCodegenAPI
  private void updateInfoIn(ShapeText shape)
  {
    // Shows how many agents entered through in.
    shape.setX(-1);
    shape.setY(0);
    shape.setText(in.count());
  }

  @MireMexInternalCodegenAPI
  private void updateInfoOut(ShapeText shape)
  {
    // Shows how many agents left through out.
    shape.setX(41);
    shape.setY(0);
    shape.setText(out.count());
  }

  @MireMexInternalCodegenAPI
  private void updateQueueSize(ShapeText shape)
  {
    // Shows how many agents the queue holds.
    shape.setX(18);
    shape.setY(-27);
    shape.setText(queue.size());
  }

  @MireMexInternalCodegenAPI
  private void updateOutPreemptedInfo(ShapeText shape)
  {
    // Timeout and preempted exits are added into one number, and the text is hidden while that sum
    // is 0.
    boolean visible = outPreempted.count() + outTimeout.count() > 0;
    shape.setVisible(visible);
    if (visible)
    {
      shape.setX(41);
      shape.setY(-17);
      shape.setText(outPreempted.count() + outTimeout.count());                
    }
  }

  @MireMexInternalCodegenAPI
  private void updatePreparedUnitsInfo(ShapeText shape)
  {
    // Shows how many units entered through preparedUnits.
    shape.setX(8);
    shape.setY(14);
    shape.setText(preparedUnits.count());
  }

  @MireMexInternalCodegenAPI
  private void updateIconVisibility(ShapeGroup shape)
  {
    // The counters group follows the counters-visible flag that onShapeClick toggles.
    shape.setVisible(isCountersVisible());
  }

  @MireMexInternalCodegenAPI
  private void updateBarFill(ShapeRectangle shape)
  {
    // The background switches colour depending on whether any agent has entered through in.
    shape.setFillColor(ColorPalette.selectLightColor(in.count() > 0));
  }

  @MireMexInternalCodegenAPI
  private void updateBarWidth(ShapeRectangle shape)
  {
    // The bar width is derived from the current size against capacity, with 40 as the width
    // argument and maximumCapacity passed along.
    shape.setWidth(ColorPalette.rampedValue(size(), capacity, maximumCapacity, 40));
    shape.setFillColor(ColorPalette.DEEP_BLUE);
  }

  @MireMexInternalCodegenAPI
  private void updateButtonFill(ShapePolyLine shape)
  {
    shape.setFillColor(ColorPalette.ROYAL_BLUE);
  }

  @MireMexInternalCodegenAPI
  private void updateLineColor(ShapeLine shape)
  {
    shape.setColor(ColorConstants.white);
  }

  /**
   * Returns an array of levels on which model elements of this agent are drawn.
   */
  public Level[] getLevels()
  {
    return levels;
  }


  @MireMexInternalCodegenAPI
  private void createIconShapes()
  {
    // Every icon shape is built here; the clickable ones forward clicks to onShapeClick with their
    // own id, and the texts refresh through the update methods before the base refresh.
    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 61, 36, 0, null, null,
      5,
      _iconClickSensor_pointsDX_xjal(),
      _iconClickSensor_pointsDY_xjal(),
      _iconClickSensor_pointsDZ_xjal(),
      true,
      10, 1, LINE_STYLE_SOLID)
    {
      @MireMexInternalCodegenAPI
      public boolean onClick(double x1, double y1)
      {
        return Seize.this.onShapeClick(_iconClickSensor, 0, x1, y1);
      }
    };
    iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8, 1, 0, 0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT)
    {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoIn(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 32, 1, 0, 0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT)
    {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoOut(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 9, -14, 0, 0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_RIGHT)
    {
      @Override
      public void updateDynamicProperties()
      {
        updateQueueSize(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoOutPT = new ShapeText(SHAPE_DRAW_2D, true, 32, -14, 0, 0, ColorConstants.blue, "0", _iconInfoOutPT_Font, ALIGNMENT_LEFT)
    {
      @Override
      public void updateDynamicProperties()
      {
        updateOutPreemptedInfo(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoUnitIn = new ShapeText(SHAPE_DRAW_2D, true, 8, 2, 0, 0, ColorConstants.blue, "0", _iconInfoUnitIn_Font, ALIGNMENT_RIGHT)
    {
      @Override
      public void updateDynamicProperties()
      {
        updatePreparedUnitsInfo(this);
        super.updateDynamicProperties();
      }
    };
    iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 60, 35, 0, 0, null, _iconBackground_Fill_Color, 40, 30, 10, 1, LINE_STYLE_SOLID)
    {
      @Override
      public void updateDynamicProperties()
      {
        updateBarFill(this);
        super.updateDynamicProperties();
      }
    };
    iconBarUtilization = new ShapeRectangle(SHAPE_DRAW_2D, true, 100, 65, 0, Math.PI, null, _iconBarUtilization_Fill_Color, 5, 30, 10, 1, LINE_STYLE_SOLID)
    {
      @Override
      public void updateDynamicProperties()
      {
        updateBarWidth(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 90, 35, 0, null, null,
      3,
      _iconInfoButton_pointsDX_xjal(),
      _iconInfoButton_pointsDY_xjal(),
      _iconInfoButton_pointsDZ_xjal(),
      true,
      10, 1, LINE_STYLE_SOLID)
    {
      @Override
      public void updateDynamicProperties()
      {
        updateButtonFill(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      public boolean onClick(double x1, double y1)
      {
        return Seize.this.onShapeClick(_iconInfoButton, 0, x1, y1);
      }
    };
    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 90, 35, 0, null, 10, 10, 0, 1, 10, LINE_STYLE_SOLID)
    {
      @Override
      public void updateDynamicProperties()
      {
        updateLineColor(this);
        super.updateDynamicProperties();
      }
    };
    polyline10 = new ShapePolyLine(SHAPE_DRAW_2D, true, -1, 4, 0, null, ColorConstants.white,
      3,
      _polyline10_pointsDX_xjal(),
      _polyline10_pointsDY_xjal(),
      _polyline10_pointsDZ_xjal(),
      false,
      10, 2, LINE_STYLE_SOLID);
    line = new ShapeLine(SHAPE_DRAW_2D, true, -9, 3, 0, ColorConstants.white, 0, -8, 0, 2, 10, LINE_STYLE_SOLID);
    line1 = new ShapeLine(SHAPE_DRAW_2D, true, -4, 4, 0, ColorConstants.white, 0, -10, 0, 2, 10, LINE_STYLE_SOLID);
    line3 = new ShapeLine(SHAPE_DRAW_2D, true, -4, 3, 0, ColorConstants.white, -9, 0, 0, 2, 10, LINE_STYLE_SOLID);
    line4 = new ShapeLine(SHAPE_DRAW_2D, true, -4, -5, 0, ColorConstants.white, -9, 0, 0, 2, 10, LINE_STYLE_SOLID);
  }

  @MireMexInternalCodegenAPI
  private void createIconGroups()
  {
    // Uses the shapes made in createIconShapes, so it must run after createLevels, as doCreate
    // ensures.
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60, 50, 0, 0, new Object[]{
      iconInfoIn,
      iconInfoOut,
      iconInfoSize,
      iconInfoOutPT,
      iconInfoUnitIn
    }) {
      @Override
      public void updateDynamicProperties()
      {
        updateIconVisibility(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      public boolean onClick(double x1, double y1)
      {
        return Seize.this.onShapeClick(_iconInfo, 0, x1, y1);
      }
    };
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 80, 51, 0, 0, new Object[]{
      polyline10,
      line,
      line1,
      line3,
      line4
    });
  }

  @MireMexInternalCodegenAPI
  private void finishShapes()
  {
  }

  private void createLevels()
  {
    // The level exists before the icon shapes are created, since createIconShapes is called right
    // after.
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
    levels = new Level[] { level };
    createIconShapes();
  }


  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape()
  {
    return presentation;
  }

  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape()
  {
    return icon;
  }

  @Override @MireMexInternalCodegenAPI
  public String getNameOf(Port<?,?> p)
  {
    if (p == in)
    {
      return "in";
    }
    if (p == out)
    {
      return "out";
    }
    if (p == preparedUnits)
    {
      return "preparedUnits";
    }
    if (p == outTimeout)
    {
      return "outTimeout";
    }
    if (p == outPreempted)
    {
      return "outPreempted";
    }
    return super.getNameOf(p);
  }

  /**
   * Only this constructor and instantiateBaseStructure_xjal build the embedded blocks through
   * initStructure.
   */
  public Seize(Engine _engine_xjal, Agent _owner_xjal, AgentList<? extends  Seize> _ownerPop_xjal)
  {
    super(_engine_xjal, _owner_xjal, _ownerPop_xjal);

    initStructure();
  }


  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
    refreshOwnerState();
  }


  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal()
  {
    super.instantiateBaseStructure_xjal();
    initStructure();
  }

  @MireMexInternalCodegenAPI
  private void initStructure()
  {
    // Embedded blocks are only instantiated here; they are configured and wired later in doCreate.
    preparedUnitExit = instantiate_preparedUnitExit_xjal();
    queue = instantiate_queue_xjal();
    sendTo = instantiate_sendTo_xjal();
    sendOrNot = instantiate_sendOrNot_xjal();
    defaultStart = instantiate_defaultStart_xjal();
    unitInput_xjal = instantiate_unitInput_xjal_xjal();
    startUnitsAsync = instantiate_startUnitsAsync_xjal();

    // Creates the level and icon shapes so that doCreate can group them.
    createLevels();


    refreshOwnerState();
  }

  @MireMexInternalCodegenAPI
  private void refreshOwnerState()
  {
  }


  /**
   * Leaves the structure unbuilt; instantiateBaseStructure_xjal is expected to call initStructure
   * later.
   */
  public Seize() {
  }

  public Seize(boolean _p_seizeFromOnePool, SeizePolicy _p_seizePolicy, int _p_capacity, boolean _p_maximumCapacity, DestinationType _p_destinationType, AnimationStaticLocationProvider _p_entityLocationQueue, TerminatedTaskAction _p_terminatedTaskProcessing, boolean _p_suspendResumeEntities, boolean _p_customizeResourceChoice, boolean _p_taskStartBlocksAreConnected, ResourceTaskStart[] _p_taskStartBlocks, boolean _p_enableTimeout, boolean _p_enablePreemption, CanceledUnitBehavior _p_canceledUnitsBehavior, boolean _p_pushProtocol, boolean _p_restoreEntityLocationOnExit, boolean _p_forceStatisticsCollection) {
    // Marks parameters as already set, so the values below are kept instead of defaults.
    markParametersAreSet();

    seizeFromOnePool = _p_seizeFromOnePool;
    seizePolicy = _p_seizePolicy;
    capacity = _p_capacity;
    maximumCapacity = _p_maximumCapacity;
    destinationType = _p_destinationType;
    entityLocationQueue = _p_entityLocationQueue;
    terminatedTaskProcessing = _p_terminatedTaskProcessing;
    suspendResumeEntities = _p_suspendResumeEntities;
    customizeResourceChoice = _p_customizeResourceChoice;
    taskStartBlocksAreConnected = _p_taskStartBlocksAreConnected;
    taskStartBlocks = _p_taskStartBlocks;
    enableTimeout = _p_enableTimeout;
    enablePreemption = _p_enablePreemption;
    canceledUnitsBehavior = _p_canceledUnitsBehavior;
    pushProtocol = _p_pushProtocol;
    restoreEntityLocationOnExit = _p_restoreEntityLocationOnExit;
    forceStatisticsCollection = _p_forceStatisticsCollection;
  }



  @MireMexInternalCodegenAPI
  private void initShapeState()
  {

  }


  @MireMexInternalCodegenAPI
  @Override
  public void doCreate()
  {
    // Order matters: icon groups need the shapes, each embedded block is configured from the
    // current parameters before createAsEmbedded, and ports are mapped and connected only after
    // every block exists.
    super.doCreate();
    initShapeState();
    initPlainVariables();


    createIconGroups();

    addLevelElements();

    level.initialize();
    presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[] { level });

    initShapeState();

    // The icon groups the shapes with the element descriptors stored under the block's icon
    // property.
    icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.Seize.icon", "modelElementDescriptors"), new Object[] { iconClickSensor, iconInfo, iconBackground, iconBarUtilization, iconInfoButton, iconInfoButtonLine, iconMnemonic });
    icon.setIconOffsets(60, 30);

    // Each embedded block follows the same order: configure, set speed, create as embedded.
    configureExit(preparedUnitExit, null);
    setExitSpeed(preparedUnitExit, null);
    preparedUnitExit.createAsEmbedded();

    configureQueue(queue, null);
    setQueueSpeed(queue, null);
    queue.createAsEmbedded();

    configureSendTo(sendTo, null);
    setSendToSpeed(sendTo, null);
    sendTo.createAsEmbedded();

    configureSendOrNot(sendOrNot, null);
    setSendOrNotSpeed(sendOrNot, null);
    sendOrNot.createAsEmbedded();

    configureDefaultStart(defaultStart, null);
    setDefaultStartSpeed(defaultStart, null);
    defaultStart.createAsEmbedded();

    configureUnitInput(unitInput_xjal, null);
    setUnitInputSpeed(unitInput_xjal, null);
    unitInput_xjal.createAsEmbedded();

    configureStartUnitsAsync(startUnitsAsync, null);
    setStartUnitsAsyncSpeed(startUnitsAsync, null);
    startUnitsAsync.createAsEmbedded();

	// The four agent ports of this block are the queue's own ports, so agents enter and leave
	// through the queue directly.
	in.map(queue.in);
		outPreempted.map(queue.outPreempted);
		outTimeout.map(queue.outTimeout);
		out.map(queue.out);
		
		// Internal unit path: defaultStart and the unit input both feed sendOrNot, whose true
		// branch goes through sendTo and whose false branch goes straight to preparedUnitExit.
		sendOrNot.outT.connect(sendTo.in);
		sendOrNot.in.connect(defaultStart.out);
		sendTo.out.connect(preparedUnitExit.in);
		sendOrNot.outF.connect(preparedUnitExit.in);
		preparedUnits.map(unitInput_xjal.in);
		unitInput_xjal.out.connect(sendOrNot.in);
		setupInitialConditions_xjal(Seize.class);
		finishShapes();
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension agentExt) {
    // Sets a speed of 1/60 metres per second on a new extension that has both spatial metrics and
    // a space type, unless the block already has a spatial-metrics extension with a space type.
    if (agentExt instanceof ExtAgentWithSpatialMetrics &&
            agentExt instanceof ExtWithSpaceType &&
            !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
      ((ExtAgentWithSpatialMetrics) agentExt).setSpeed(
        1.0 / 60.0,
        MPS);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doStart()
  {
    // The base start runs first, then the freeing event, then every embedded block.
    super.doStart();
    freeEntitiesWOUnits.start();
    preparedUnitExit.startAsEmbedded();
    queue.startAsEmbedded();
    sendTo.startAsEmbedded();
    sendOrNot.startAsEmbedded();
    defaultStart.startAsEmbedded();
    unitInput_xjal.startAsEmbedded();
    startUnitsAsync.startAsEmbedded();
  }

  

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    initPlainVariables();
  }


  @MireMexInternalCodegenAPI
  private void initPlainVariables()
  {
		// Clearing the cache makes the next findTaskStart rebuild it from the current connections
		// or taskStartBlocks.
		taskStartsByPool = null;
  }

	/** Returns the Service block that owns this block, or null */
	public com.miremex.libraries.processmodeling.Service get_Service() {
		// Null when this block is not directly owned by a Service.
		Agent owner = getOwner();
		return owner instanceof com.miremex.libraries.processmodeling.Service ?
				(com.miremex.libraries.processmodeling.Service)owner :
				null;
  }

	/** Returns the RackPick block that owns this block, or null */
	public  com.miremex.libraries.processmodeling.RackPick get_RackPick() {
		Agent owner = getOwner();
		return owner instanceof com.miremex.libraries.processmodeling.RackPick ?
				(com.miremex.libraries.processmodeling.RackPick)owner :
				null;
  }

	/** Returns the RackStore block that owns this block, or null */
	public  com.miremex.libraries.processmodeling.RackStore get_RackStore() {
		Agent owner = getOwner();
		return owner instanceof com.miremex.libraries.processmodeling.RackStore ?
				(com.miremex.libraries.processmodeling.RackStore)owner :
				null;
  }

	/** Returns the Downtime block that owns this block, or null */
	public  com.miremex.libraries.processmodeling.Downtime get_Downtime() {
		Agent owner = getOwner();
		return owner instanceof com.miremex.libraries.processmodeling.Downtime ?
				(com.miremex.libraries.processmodeling.Downtime)owner :
				null;
  }

	/** Returns the Assembler that owns the Service owning this block, or null */
	public com.miremex.libraries.processmodeling.Assembler get_Assembler() {
		// Reached only through an owning Service; any other owner gives null.
		com.miremex.libraries.processmodeling.Service service = get_Service();
		if (service != null) {
			com.miremex.libraries.processmodeling.Assembler assembler = service.get_Assembler();
			if (assembler != null) {
				return assembler;
			}
		}
		return null;
  }


  @Override
  public List<Object> getEmbeddedObjects()
  {
    // Appends the embedded blocks to the superclass list, or to a new list when the superclass
    // returns null.
    List<Object> embeddedObjects = super.getEmbeddedObjects();
    if (embeddedObjects == null)
    {
      embeddedObjects = new  LinkedList<Object>();
    }
    embeddedObjects.add(preparedUnitExit);
    embeddedObjects.add(queue);
    embeddedObjects.add(sendTo);
    embeddedObjects.add(sendOrNot);
    embeddedObjects.add(defaultStart);
    embeddedObjects.add(unitInput_xjal);
    embeddedObjects.add(startUnitsAsync);
    return embeddedObjects;
  }

  
  @Override
  public AgentList<? extends Seize> getPopulation() {
    return super.getPopulation();
  }

  
  @Override
  public List<? extends Seize> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }

  @Override @MireMexInternalCodegenAPI
  public String getNameOf(EventTimeout timeout) {
    // Only freeEntitiesWOUnits is named here; every other timeout is named by the superclass.
    if (timeout == freeEntitiesWOUnits) return "freeEntitiesWOUnits";
    return super.getNameOf(timeout);
  }

  @Override @MireMexInternalCodegenAPI
  public EventTimeout.Mode getModeOf(EventTimeout timeout) {
    // User mode: the event fires only when restarted, which holdWithoutUnits and executeActionOf
    // do.
    if (timeout == freeEntitiesWOUnits) return EVENT_TIMEOUT_MODE_USER;
    return super.getModeOf(timeout);
  }

  @Override @MireMexInternalCodegenAPI
  public double getFirstOccurrenceTime(EventTimeout timeout) {
    // Zero minutes is zero in any model time unit, so the first occurrence comes at the current
    // time.
    if (timeout == freeEntitiesWOUnits) return toModelTime(0, MINUTE);
    return super.getFirstOccurrenceTime(timeout);
  }

  @Override @MireMexInternalCodegenAPI
  public double evaluateTimeoutOf(EventTimeout timeout) {
    // A zero delay frees agents without model time passing between them.
    if (timeout == freeEntitiesWOUnits) return toModelTime(0, MINUTE);
    return super.evaluateTimeoutOf(timeout);
  }

  @Override @MireMexInternalCodegenAPI
  public void executeActionOf(EventTimeout timeout) {
    EventTimeout self = timeout;
    if (timeout == freeEntitiesWOUnits) {
      // Frees the oldest held agent first, so agents without units leave in arrival order.
      Agent agent = agentsWithoutUnits.removeFirst();
      try {
        queue.free(agent);
      } finally {
        if (!agentsWithoutUnits.isEmpty()) {
          self.restart();
        }
      }
      return;
    }
    super.executeActionOf(timeout);
  }


  /** 
    *  Event that recalculates the resource choice conditions for the given agent,
	 *  or for all agents in the queue if {@code agent} is null
	 *  <p>Invokes the following callbacks:
	 *  <ul><li>{@link #resourceChoiceCondition}</li></ul>
	 *
    */
  public static class RecalculateResourceChoiceConditionsEvent<T extends Agent> extends DynamicEvent {
    
    /**
     * Agent to recalculate, or null for every agent in the queue.
     */
    public Agent agent;

    public RecalculateResourceChoiceConditionsEvent(Seize owner_xjal, double time_xjal, Agent agent) {
      // Relative time by default: absolute is false.
      this(owner_xjal, time_xjal, false, agent);
    }

    public RecalculateResourceChoiceConditionsEvent(Seize owner_xjal, double time_xjal, TimeUnits units_xjal, Agent agent) {
      this(owner_xjal, time_xjal, units_xjal, false, agent);
    }

    public RecalculateResourceChoiceConditionsEvent(Seize owner_xjal, double time_xjal, boolean absolute_xjal, Agent agent) {
      super(owner_xjal, time_xjal, absolute_xjal);
      this.agent = agent;
    }

    public RecalculateResourceChoiceConditionsEvent(Seize owner_xjal, double time_xjal, TimeUnits units_xjal, boolean absolute_xjal, Agent agent) {
      super(owner_xjal, time_xjal, units_xjal, absolute_xjal);
      this.agent = agent;
    }

    @Override @MireMexInternalCodegenAPI
    public void execute()
    {
      // After the base execute, the owning Seize runs the recalculation with this event's agent.
      super.execute();
      ((com.miremex.libraries.processmodeling.Seize)getAgent()).on_RecalculateResourceChoiceConditionsEvent_xjal(agent);
    }
  }


  public RecalculateResourceChoiceConditionsEvent create_RecalculateResourceChoiceConditionsEvent(double time_xjal, Agent agent)
  {
    // Created with relative time, so 0 means the current moment.
    return new RecalculateResourceChoiceConditionsEvent<T>(this, time_xjal, agent);
  }


  public RecalculateResourceChoiceConditionsEvent create_RecalculateResourceChoiceConditionsEvent(double time_xjal, TimeUnits units_xjal, Agent agent)
  {
    return new RecalculateResourceChoiceConditionsEvent<T>(this, time_xjal, units_xjal, agent);
  }


  @MireMexInternalAPI
  public RecalculateResourceChoiceConditionsEvent create_RecalculateResourceChoiceConditionsEvent_absoluteTime_xjal(double time_xjal, Agent agent)
  {
    // Created with absolute time, so time_xjal is a model time rather than a delay.
    return new RecalculateResourceChoiceConditionsEvent<T>(this, time_xjal, true, agent);
  }


  @MireMexInternalCodegenAPI
  public void on_RecalculateResourceChoiceConditionsEvent_xjal(Agent agent) {
      // Null recalculates every agent in the queue, and each of them must have a request from this
      // block or recalculateAgent reports an error.
      if (agent == null) {
        queue.forEach(this::recalculateAgent);
      } else {
        recalculateAgent(agent);
      }
    }

  @Override @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator eventOriginator)
  {
    // The internal freeing event is never logged to the database.
    if (eventOriginator == freeEntitiesWOUnits) return false;
    return super.isLoggingToDB(eventOriginator);
  }

  @Override
  public String getNameOf(Agent agent) {
    // Embedded blocks are named by their fields; other agents go to the superclass.
    if (agent == preparedUnitExit) return "preparedUnitExit";
    if (agent == queue) return "queue";
    if (agent == sendTo) return "sendTo";
    if (agent == sendOrNot) return "sendOrNot";
    if (agent == defaultStart) return "defaultStart";
    if (agent == unitInput_xjal) return "unitInput_xjal";
    if (agent == startUnitsAsync) return "startUnitsAsync";
    return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> agentList) {
    return super.getNameOf(agentList);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
    return super.getAnimationSettingsOf(agentList);
  }


  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy()
  {
    // The timeout and the mapped ports are destroyed first, then every embedded block, and the
    // base class last.
    freeEntitiesWOUnits.onDestroy();
    in.onDestroy();
    out.onDestroy();
    preparedUnits.onDestroy();
    outTimeout.onDestroy();
    outPreempted.onDestroy();
    preparedUnitExit.onDestroy();
    queue.onDestroy();
    sendTo.onDestroy();
    sendOrNot.onDestroy();
    defaultStart.onDestroy();
    unitInput_xjal.onDestroy();
    startUnitsAsync.onDestroy();
    super.onDestroy();
  }

  
  @Override
  @MireMexInternalCodegenAPI
  public void doFinish()
  {
    super.doFinish();
    // The base finish runs first, then each embedded block in creation order.
    preparedUnitExit.doFinish();
    queue.doFinish();
    sendTo.doFinish();
    sendOrNot.doFinish();
    defaultStart.doFinish();
    unitInput_xjal.doFinish();
    startUnitsAsync.doFinish();
  }

}
