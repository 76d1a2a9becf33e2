/*
 * Stores flowchart entities in order and hands them on through one of three exits: the regular out
 * port, a timeout port and a preemption port. Arrivals come through the embedded InputBlock, whose
 * callbacks all route back into this class. Stored entities sit in a circular array ordered FIFO,
 * LIFO, by cached priority or by the comparison callback, while preempted victims wait in a
 * separate list that still counts toward size(). A priority queue of expiry times drives the
 * nextOutTimeout event, which offers expired entities to the timeout output. Whenever an entity
 * leaves, the first non-suspended entity is offered to the regular output and waiting arrivals are
 * pulled in while room remains. The embedded blocks must exist before doCreate maps the ports to
 * them, and the buffer is allocated only in onCreate.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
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
import com.miremex.engine.TimeUnits;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationMovingLocationProvider;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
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

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Queue contains entities for storage and takes into account their priority.
 */
@SuppressWarnings({"all"})
public class Queue<T extends Agent> extends DEBlockResCompatible
  implements
    EntityContainer<T>,
    EntityLocationUpdater,
    ResourceCompatibleBlock,
    Iterable<T>
{

  //Parameters
  /**
   * Queue capacity.
   * Only positive integer numbers.
   *
   * @category Parameters
   */
  public int capacity;

  /**
   * Whether the maximum capacity is unlimited.
   *
   * @category Parameters
   */
  public boolean maximumCapacity;

  /**
   * Location in which entities will be moved.
   *
   * @category Parameters
   */
  public AnimationStaticLocationProvider entityLocation;

  /**
   * Queue type:
   * <ul>
   * <li><b>FIFO</b> - entities are added to the tail of the queue.</li>
   * <li><b>LIFO</b> - entities are added to the top of the queue.</li>
   * <li><b>Priority</b> — each entity has a priority, which determines its place in the queue.</li>
   * <li><b>By comparing entities</b> — order of entities inside the queue is determined by user-defined function <tt>comparison(T e1, T e2)</tt>.</li>
   * </ul>
   *
   * @set QUEUING_FIFO
   * @set QUEUING_PRIORITY
   * @set QUEUING_COMPARISON
   * @set QUEUING_LIFO
   * @category Parameters
   */
  public QueuingMode queuing;

  /**
   * Defines whether timeout for waiting in the queue will be enabled.
   *
   * @category Parameters
   */
  public boolean enableTimeout;

  /**
   * Whether a newly arriving entity may push an entity out of the full queue via the "outPreempted" port.
   *
   * @category Parameters
   */
  public boolean enablePreemption;

  /**
   * Whether entity location is restored when leaving queue.
   *
   * @category Parameters
   */
  public boolean restoreEntityLocationOnExit;

  /**
   * If true, the queue collects statistics even when statistics collection is disabled globally.
   *
   * @category Parameters
   */
  public boolean forceStatisticsCollection;



  //Variables

  @MireMexInternalCodegenAPI
  private static String[] parameterNameCache;

  // Agents still stored in the buffer but held back: firstAvailableIndex and lastAvailableIndex
  // skip them, the timeout event does not offer them, and retrieveByRequest passes over them;
  // resume takes them out again.
  private LinkedHashSet<T> suspendedAgents = new LinkedHashSet<>();
  /**
   * Event which lets the agents whose timeout has expired leave via the timeout output.
   *
   */
  public EventTimeout nextOutTimeout = new EventTimeout(this);
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  /**
   * Input block through which entities enter the queue.
   *
   */
  @MireMexInternalAPI
  public InputBlock<T> input;
  /**
   * Used to provide timeout transmission logic.
   *
   */
  @MireMexInternalAPI
  public OutputBlock<T> outputT;
  /**
   * Used to provide the logic of queue preemption.
   *
   */
  @MireMexInternalAPI
  public OutputBlock<T> outputP;
  /**
   * Output block for the regular transmission. Stored entities are leaving the queue by this block
   *
   */
  @MireMexInternalAPI
  public OutputBlock<T> output;
  /**
   * Asynchronously accepts entities waiting at the input.
   *
   */
  @MireMexInternalAPI
  public AsynchronousSingleAction_xjal acceptPendingEntitiesAsync;
  /**
   * Asynchronously updates the queue after an entity was removed from it.
   *
   */
  @MireMexInternalAPI
  public AsynchronousSingleAction_xjal checkOnEntityRemovedAsync;
  /**
   * Asynchronously offers the new first entity to the output.
   *
   */
  @MireMexInternalAPI
  public AsynchronousSingleAction_xjal checkForNewLeaderAsync;
  /**
   * This is the port via which entities enter the queue.
   *
   */
  public FlowchartMappedPort in;
  /**
   * This is the port via which entities exit the queue having remained in it until they are serviced.
   *
   */
  public FlowchartMappedPort out;
  /**
   * This is the port via which entities exit the queue by timeout.
   *
   */
  public FlowchartMappedPort outTimeout;
  /**
   * This is the port via which entities exit the queue by preemption.
   *
   */
  public FlowchartMappedPort outPreempted;
  /**
   * Contains statistics on queue’s length
   *
   */
  public StatisticsContinuous statsSize = new StatisticsContinuous();
  // Fonts of the four counter texts; the static initializer gives all four the same instance.
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoSize_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOutPT_Font;
  // Arrivals announced through onAtEnter that have not yet entered, been cancelled or been bounced
  // to the preemption exit; receivePendingEntities keeps pulling while this is positive and there
  // is room. Example: two arrivals blocked at a full queue give 2, and each committed entry lowers
  // it by one.
  private int enterPendingCount;
  // Orders timeoutQueue by the expiry stored in each entity extension; one serializable instance,
  // built in the static initializer, is shared by every queue.
  private static final java.util.Comparator<Agent> timeoutOrder;
  // Agent with the earliest pending expiry, or null when none is queued; receivePendingEntities
  // compares it before and after a batch of entries to decide whether the event must move.
  private T peekTimeoutAgent() {
      return timeoutQueue.peek();
  }
  /**
   * Circular buffer of the stored agents: from head to tail, head is -1 when empty.
   */
  private T[] agents;
  // Slot of the first stored agent, or -1 when the buffer is empty; storedCount, agentAt and every
  // insert and extract helper test this sentinel before reading slots.
  private int head;
  // Slot of the last stored agent, meaningful only while head is non-negative, so code that
  // empties the buffer may leave it stale. Example: head 6 and tail 1 in a buffer of 8 mean slots
  // 6, 7, 0 and 1 hold four agents.
  private int tail;
  // Icon fill colours, assigned in the static initializer.
  protected static final Color _iconBackground_Fill_Color;
  protected static final Color _iconBarUtilization_Fill_Color;

  // Shape ids handed to onShapeClick: 1 is the click sensor, 6 the counter group and 9 the info
  // button; the remaining ids are only identifiers.
  @MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn = 2;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOut = 3;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoSize = 4;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOutPT = 5;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = 6;
  @MireMexInternalCodegenAPI
  protected static final int _iconBackground = 7;
  @MireMexInternalCodegenAPI
  protected static final int _iconBarUtilization = 8;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButton = 9;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButtonLine = 10;
  @MireMexInternalCodegenAPI
  protected static final int _line6 = 11;
  @MireMexInternalCodegenAPI
  protected static final int _line7 = 12;
  @MireMexInternalCodegenAPI
  protected static final int _line3 = 13;
  @MireMexInternalCodegenAPI
  protected static final int _line4 = 14;
  @MireMexInternalCodegenAPI
  protected static final int _line5 = 15;
  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 16;
  // One past the highest shape id defined here.
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 17;

  // Icon shapes built in createIconShapes and grouped in createIconGroups; doCreate gathers them
  // into the icon group.
  protected ShapePolyLine iconClickSensor;
  protected ShapeText iconInfoIn;
  protected ShapeText iconInfoOut;
  protected ShapeText iconInfoSize;
  protected ShapeText iconInfoOutPT;
  protected ShapeGroup iconInfo;
  protected ShapeRectangle iconBackground;
  protected ShapeRectangle iconBarUtilization;
  protected ShapePolyLine iconInfoButton;
  protected ShapeLine iconInfoButtonLine;
  protected ShapeLine line6;
  protected ShapeLine line7;
  protected ShapeLine line3;
  protected ShapeLine line4;
  protected ShapeLine line5;
  protected ShapeGroup iconMnemonic;
  // Single drawing level; createLevels makes it before the shapes, and doCreate initializes it and
  // wraps it in presentation.
  protected Level level;
  protected ShapeTopLevelPresentationGroup presentation;
  protected ShapeModelElementsGroup icon;

  /**
   * Buffer for preempted entities.
   *
   *
   */
  private List<T> extraAgents;
  // Holds only level and is returned by getLevels.
  private Level[] levels;



  //Constants
  /**
   * FIFO: Entities are sorted in the order that they arrived to the queue.
   *
   *
   */
  public static final QueuingMode QUEUING_FIFO = QueuingMode.QUEUING_FIFO;
  /**
   * Priority: Entities are sorted according to their priority.
   *
   *
   */
  public static final QueuingMode QUEUING_PRIORITY = QueuingMode.QUEUING_PRIORITY;
  /**
   * Comparison: Entities are sorted according to the result of {@link #comparison(T, T)}.
   *
   *
   */
  public static final QueuingMode QUEUING_COMPARISON = QueuingMode.QUEUING_COMPARISON;
  /**
   * LIFO: Entities are sorted in the reverse order that they arrived to the queue (last incoming entity is the first outgoing).
   *
   *
   */
  public static final QueuingMode QUEUING_LIFO = QueuingMode.QUEUING_LIFO;


  //Internal variables

  @MireMexCustomSerialization
  private transient PriorityQueue<T> timeoutQueue;
  // Model time of the last updateCoordinates pass; it starts as NaN, which never equals time(), so
  // the first call always positions agents.
  private double lastCoordinatesUpdateTime;

  // False while receivePendingEntities pulls a batch of arrivals, so onInputEnter does not restart
  // nextOutTimeout for each one; the batch restarts it once at its end.
  private boolean nextTimeoutActive;
  // Set by the first checkConnections call so the port-option check runs once per run;
  // initPlainVariables clears it again.
  public boolean initialized;

  /**
   * Returns the default capacity.
   *
   *
   */
  @MireMexInternalCodegenAPI
  public int _capacity_DefaultValue_xjal() {
    // Default of 100 places, used when the parameter is not given.
    return 100;
  }

  // Every setter follows the same pattern: return at once when the value is unchanged, store the
  // new value, run the field's change reaction with the old value, then the block-wide onChange.
  public void set_capacity(int capacity) {
    if (capacity == this.capacity) {
      return;
    }
    int oldValue = this.capacity;
    this.capacity = capacity;
    onChange_capacity_xjal(oldValue);
    onChange();
  }

  // Re-runs the capacity reaction with the current value passed as the old one, so it only
  // validates and grows the buffer; the wake-up of waiting arrivals needs a real increase.
  protected void onChange_capacity(){
      onChange_capacity_xjal(capacity);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_capacity_xjal(int oldValue){
      // A non-positive capacity is reported through error; the buffer sizing below relies on a
      // positive value.
      if(capacity <= 0){
      error(Messages.formatMessage(Messages.capacityMustBePositive));
      }
      // ensureCapacity only grows the array, so a smaller capacity keeps the old one and
      // canReceive limits further entries. Example: raising 5 to 8 replaces the 5-slot array with
      // an 8-slot one whose contents start at slot 0.
      ensureCapacity(capacity);
      // New room appears only when capacity rose on a limited queue, so only then are waiting
      // arrivals pulled in, later, through the asynchronous action.
      if(capacity > oldValue && !maximumCapacity){
      acceptPendingEntitiesAsync.scheduleEvent();
      }
  }

  /**
   * Returns whether the maximum capacity is unlimited by default.
   *
   *
   */
  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity_DefaultValue_xjal() {
    return false;
  }

  public void set_maximumCapacity(boolean maximumCapacity) {
    if (maximumCapacity == this.maximumCapacity) {
      return;
    }
    boolean oldValue = this.maximumCapacity;
    this.maximumCapacity = maximumCapacity;
    onChange_maximumCapacity_xjal(oldValue);
    onChange();
  }

  protected void onChange_maximumCapacity(){
      onChange_maximumCapacity_xjal(maximumCapacity);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_maximumCapacity_xjal(boolean oldValue){
      // Switching to unlimited capacity frees room at once, so waiting arrivals are pulled in;
      // switching back needs nothing because later entries are checked against capacity.
      if(this.maximumCapacity && !oldValue){
      acceptPendingEntitiesAsync.scheduleEvent();
      }
  }

  /**
   * Returns the default location in which entities will be moved.
   *
   *
   */
  @MireMexInternalCodegenAPI
  public AnimationStaticLocationProvider _entityLocation_DefaultValue_xjal() {
    return null;
  }

  public void set_entityLocation(AnimationStaticLocationProvider entityLocation) {
    if (entityLocation == this.entityLocation) {
      return;
    }
    AnimationStaticLocationProvider oldValue = this.entityLocation;
    this.entityLocation = entityLocation;
    onChange_entityLocation_xjal(oldValue);
    onChange();
  }

  protected void onChange_entityLocation(){
      onChange_entityLocation_xjal(entityLocation);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_entityLocation_xjal(AnimationStaticLocationProvider oldValue){
      // Hands the new provider to refreshLocation; the old value is not used.
      ProcessModelingUtilities.refreshLocation(this.entityLocation);
  }

  /**
   * Returns the default queue type.
   *
   *
   */
  @MireMexInternalCodegenAPI
  public QueuingMode _queuing_DefaultValue_xjal() {
    return QUEUING_FIFO;
  }

  public void set_queuing(QueuingMode queuing) {
    if (queuing == this.queuing) {
      return;
    }
    QueuingMode oldValue = this.queuing;
    this.queuing = queuing;
    onChange_queuing_xjal(oldValue);
    onChange();
  }

  protected void onChange_queuing(){
      onChange_queuing_xjal(queuing);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_queuing_xjal(QueuingMode oldValue){
      // The queuing order is fixed once the block runs: any runtime change is reported through
      // error.
      error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "queuing"));
  }

  /**
   * Returns whether timeout for waiting in the queue is enabled by default.
   *
   *
   */
  @MireMexInternalCodegenAPI
  public boolean _enableTimeout_DefaultValue_xjal() {
    return false;
  }

  public void set_enableTimeout(boolean enableTimeout) {
    if (enableTimeout == this.enableTimeout) {
      return;
    }
    boolean oldValue = this.enableTimeout;
    this.enableTimeout = enableTimeout;
    onChange_enableTimeout_xjal(oldValue);
    onChange();
  }

  protected void onChange_enableTimeout(){
      onChange_enableTimeout_xjal(enableTimeout);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_enableTimeout_xjal(boolean oldValue){
      // Enabling or disabling timeouts at runtime is reported through error.
      error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "enableTimeout"));
  }

  /**
   * Returns timeout for waiting in the queue, in seconds.
   *
   *
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double timeout(T agent) {
    // Default timeout of 100, read as seconds; onInputEnter converts it to engine units through
    // the two-argument overload and requires the result to be non-negative and not NaN.
    return 100;
  }

  /**
   * Returns the timeout of {@link #timeout(T)} converted to the given units.
   *
   *
   */
  public final double timeout(T agent, TimeUnits units) {
    // Converts from seconds. Example: a result of 100 in MINUTE units gives about 1.667.
    return SECOND.convertTo(timeout(agent), units);
  }

  /**
   * Returns units used in the code of {@link #timeout(T)}.
   *
   */
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_timeout() {
    return SECOND;
  }

  /**
   * Returns units of the value returned by {@link #timeout(T)}.
   *
   */
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_timeout() {
    return SECOND;
  }

  /**
   * Returns whether preemption of entities is enabled by default.
   *
   *
   */
  @MireMexInternalCodegenAPI
  public boolean _enablePreemption_DefaultValue_xjal() {
    return false;
  }

  public void set_enablePreemption(boolean enablePreemption) {
    if (enablePreemption == this.enablePreemption) {
      return;
    }
    boolean oldValue = this.enablePreemption;
    this.enablePreemption = enablePreemption;
    onChange_enablePreemption_xjal(oldValue);
    onChange();
  }

  protected void onChange_enablePreemption(){
      onChange_enablePreemption_xjal(enablePreemption);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_enablePreemption_xjal(boolean oldValue){
      // Enabling or disabling preemption at runtime is reported through error.
      error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "enablePreemption"));
  }

  /**
   * Returns whether entity location is restored when leaving queue by default.
   *
   *
   */
  @MireMexInternalCodegenAPI
  public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
    return true;
  }

  public void set_restoreEntityLocationOnExit(boolean restoreEntityLocationOnExit) {
    if (restoreEntityLocationOnExit == this.restoreEntityLocationOnExit) {
      return;
    }
    boolean oldValue = this.restoreEntityLocationOnExit;
    this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
    onChange_restoreEntityLocationOnExit_xjal(oldValue);
    onChange();
  }

  protected void onChange_restoreEntityLocationOnExit(){
      onChange_restoreEntityLocationOnExit_xjal(restoreEntityLocationOnExit);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_restoreEntityLocationOnExit_xjal(boolean oldValue){
  }

  /**
   * Returns true if the queue collects statistics by default even if the global statistics collection is disabled.
   *
   *
   */
  @MireMexInternalCodegenAPI
  public boolean _forceStatisticsCollection_DefaultValue_xjal() {
    return false;
  }

  public void set_forceStatisticsCollection(boolean forceStatisticsCollection) {
    if (forceStatisticsCollection == this.forceStatisticsCollection) {
      return;
    }
    boolean oldValue = this.forceStatisticsCollection;
    this.forceStatisticsCollection = forceStatisticsCollection;
    onChange_forceStatisticsCollection_xjal(oldValue);
    onChange();
  }

  protected void onChange_forceStatisticsCollection(){
      onChange_forceStatisticsCollection_xjal(forceStatisticsCollection);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_forceStatisticsCollection_xjal(boolean oldValue){
  }

  /**
   * Action when entities enter the queue.
   *
   *
   *
   */
  public void onEnter(T agent) {
  }

  /**
   * Action at entities exit.
   *
   *
   *
   */
  public void onAtExit(T agent) {
  }

  /**
   * Action at entities exit after being served.
   *
   *
   *
   */
  public void onExit(T agent) {
  }

  /**
   * Action at entity exit by timeout.
   *
   *
   *
   */
  public void onExitTimeout(T agent) {
  }

  /**
   * Action at entity exit by preemption.
   * Called when the entity leaves the queue because a new entity entered in its place.
   *
   *
   */
  public void onExitPreempted(T agent) {
  }

  /**
   * Action called when entity removed from the queue.
   *
   */
  public void onRemove(T agent) {
  }

  /**
   * Method to redefine a queue order.
   * Comparison method is applied only when parameter queuing has value queuing mode QUEUING_COMPARISON
   *
   *
   *
   */
  public boolean comparison(T agent1, T agent2) {
    // A true result places agent1 before agent2. Returning false for every pair makes
    // comparisonIndex put each newcomer at the tail, so comparison mode keeps arrival order until
    // this is overridden.
    return false;
  }

  /**
   * Method to define the priority of an element.
   * This method applied only when parameter queuing has value queuing mode QUEUING_PRIORITY
   *
   *
   *
   */
  public double priority(T agent) {
    // Default priority 0 for every agent: priorityIndex then always returns storedCount, so equal
    // priorities keep arrival order. Larger values go nearer the head, and NaN is rejected in
    // updatePriority.
    return 0;
  }

  /**
   * Restores mode of the parameters to the default value
   *
   */
  public void setParametersToDefaultValues() {
    // Writes every parameter field directly, bypassing the setters and their change reactions.
    super.setParametersToDefaultValues();
    this.capacity = _capacity_DefaultValue_xjal();
    this.maximumCapacity = _maximumCapacity_DefaultValue_xjal();
    this.entityLocation = _entityLocation_DefaultValue_xjal();
    this.queuing = _queuing_DefaultValue_xjal();
    this.enableTimeout = _enableTimeout_DefaultValue_xjal();
    this.enablePreemption = _enablePreemption_DefaultValue_xjal();
    this.restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
    this.forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
  }

  /**
   * Modifies mode of the parameter
   *
   */
  public boolean setParameter(String parameterName, Object value, boolean callSetter) {
    // callSetter chooses between the setter, with its validation and reactions, and a plain field
    // write. Numbers are narrowed through intValue, so a double 7.9 gives capacity 7; names not
    // listed here go to the superclass.
    switch(parameterName) {
      case "capacity":
        if(callSetter) {
          set_capacity(((Number) value).intValue());
        } else {
         this.capacity = ((Number) value).intValue();
        }
        return true;
      case "maximumCapacity":
        if(callSetter) {
          set_maximumCapacity((Boolean) value);
        } else {
         this.maximumCapacity = ((boolean) value);
        }
        return true;
      case "entityLocation":
        if(callSetter) {
          set_entityLocation((AnimationStaticLocationProvider) value);
        } else {
         this.entityLocation = ((AnimationStaticLocationProvider) value);
        }
        return true;
      case "queuing":
        if(callSetter) {
          set_queuing((QueuingMode) value);
        } else {
         this.queuing = ((QueuingMode) value);
        }
        return true;
      case "enableTimeout":
        if(callSetter) {
          set_enableTimeout((Boolean) value);
        } else {
         this.enableTimeout = ((boolean) value);
        }
        return true;
      case "enablePreemption":
        if(callSetter) {
          set_enablePreemption((Boolean) value);
        } else {
         this.enablePreemption = ((boolean) value);
        }
        return true;
      case "restoreEntityLocationOnExit":
        if(callSetter) {
          set_restoreEntityLocationOnExit((Boolean) value);
        } else {
         this.restoreEntityLocationOnExit = ((boolean) value);
        }
        return true;
      case "forceStatisticsCollection":
        if(callSetter) {
          set_forceStatisticsCollection((Boolean) value);
        } else {
         this.forceStatisticsCollection = ((boolean) value);
        }
        return true;
    }
    return super.setParameter(parameterName, value, callSetter);
  }

  /**
   * Returns mode of the parameter
   *
   */
  @SuppressWarnings("unchecked")
  public <T> T getParameter(String parameterName) {
    // The method's type variable T is separate from the class's T; primitives are boxed and cast
    // unchecked, so a wrong expected type fails only at the caller.
    switch(parameterName) {
      case "capacity":
        return (T) (Integer) this.capacity;
      case "maximumCapacity":
        return (T) (Boolean) this.maximumCapacity;
      case "entityLocation":
        return (T) this.entityLocation;
      case "queuing":
        return (T) this.queuing;
      case "enableTimeout":
        return (T) (Boolean) this.enableTimeout;
      case "enablePreemption":
        return (T) (Boolean) this.enablePreemption;
      case "restoreEntityLocationOnExit":
        return (T) (Boolean) this.restoreEntityLocationOnExit;
      case "forceStatisticsCollection":
        return (T) (Boolean) this.forceStatisticsCollection;
    }
    return super.getParameter(parameterName);
  }

  /**
   * Returns an array of parameter names.
   *
   */
  @Override
  public String[] getParameterNames() {
    // Names are built once, parent names first, and cached in a static field shared by every Queue
    // instance.
    String[] result = parameterNameCache;
    if (result == null) {
      List<String> allNames = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      allNames.add("capacity");
      allNames.add("maximumCapacity");
      allNames.add("entityLocation");
      allNames.add("queuing");
      allNames.add("enableTimeout");
      allNames.add("enablePreemption");
      allNames.add("restoreEntityLocationOnExit");
      allNames.add("forceStatisticsCollection");
      result = allNames.toArray(new String[allNames.size()]);
      parameterNameCache = result;
    }
    return result;
  }

  /**
   * Map of descriptors for specified classes.
   * Descriptors are used for ModelElements and dependent classes.
   *
   * @return map of descriptors
   */
  @MireMexInternalCodegenAPI
  public java.util.Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  // Descriptors are computed once per class, when the class is loaded.
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors =
    createElementDescriptors(Queue.class);

  /**
   * Returns name of event
   *
   * @param eventTimeout Event
   * @return Name
   */
  @MireMexInternalCodegenAPI
  public String getNameOf(EventTimeout eventTimeout) {
    // Only nextOutTimeout is handled here; other events go to the superclass.
    if(eventTimeout == nextOutTimeout)
      return "nextOutTimeout";
    return super.getNameOf(eventTimeout);
  }

  /**
   * Returns the mode of the event
   *
   * @param eventTimeout Event
   * @return Mode
   */
  @MireMexInternalCodegenAPI
  public EventTimeout.Mode getModeOf(EventTimeout eventTimeout) {
    // nextOutTimeout is reported in user mode; within this class it is moved only by start,
    // restartTo and reset.
    if(eventTimeout == nextOutTimeout)
      return EVENT_TIMEOUT_MODE_USER;
    return super.getModeOf(eventTimeout);
  }

  /**
   * Returns the first occurrence time of the event
   *
   * @param eventTimeout Event
   * @return The first occurrence time
   */
  @MireMexInternalCodegenAPI
  public double getFirstOccurrenceTime(EventTimeout eventTimeout) {
    if(eventTimeout == nextOutTimeout) {
      // Fixed defaults for nextOutTimeout; the timeout logic in this class moves the event with
      // restartTo to exact expiry times.
      return toModelTime(0, MINUTE);
    }
    return super.getFirstOccurrenceTime(eventTimeout);
  }

  /**
   * Returns time of event triggering
   *
   * @param eventTimeout Event
   * @return Time of triggering
   */
  @MireMexInternalCodegenAPI
  public double evaluateTimeoutOf(EventTimeout eventTimeout) {
    if(eventTimeout == nextOutTimeout) {
      return toModelTime(1, MINUTE);
    }
    return super.evaluateTimeoutOf(eventTimeout);
  }

  /**
   * Executes the action of the event
   *
   * @param eventTimeout Event
   */
  @MireMexInternalCodegenAPI
  public void executeActionOf(EventTimeout eventTimeout) {
    if(eventTimeout == nextOutTimeout) {
      // Takes the agent with the earliest expiry; its timeoutTime is the batch key, so every agent
      // expiring at that same moment is handled in this one firing.
      Agent agent = timeoutQueue.poll();
      ExtEntityImpl ext = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
      double timeoutTime = ext.timeoutTime;
      // Each pass handles one expired agent, then polls the next only if its expiry equals the
      // batch time. Example: expiries 5, 5 and 8 handle both agents at 5 and leave the event
      // restarted for 8.
      while(true) {
        // An expired agent offered to the regular exit loses that offer so it cannot be offered by
        // both exits at once.
        if (output.isReadyForOutput(ext)) {
          ((OutputBlock) output).cancelReady(agent);
        }
        // Suspended agents are not offered now; resume offers them to the timeout exit later
        // because their expiry has already passed.
        if (!suspendedAgents.contains(agent)) {
          ((OutputBlock) outputT).notifyReady(agent);
          ++readyOutTimeoutCount;
        }
        // Nothing left to schedule, so the method returns without a restart; the next arrival with
        // a finite expiry restarts the event.
        if (timeoutQueue.isEmpty()) {
          return;
        }
        ext = timeoutQueue.peek().ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
        // ext now belongs to the next waiting agent; a later expiry ends the batch and becomes the
        // restart time.
        if (ext.timeoutTime != timeoutTime) {
          break;
        }
        agent = timeoutQueue.poll();
      }
      nextOutTimeout.restartTo(ext.timeoutTime);
    } else {
      super.executeActionOf(eventTimeout);
    }
  }

  /**
   * Returns the name of the Agent
   *
   * @param agent Agent
   * @return Name
   */
  public String getNameOf(Agent agent) {
    if(agent == input) {
      return "input";
    }
    if(agent == outputT) {
      return "outputT";
    }
    if(agent == outputP) {
      return "outputP";
    }
    if(agent == output) {
      return "output";
    }
    if(agent == acceptPendingEntitiesAsync) {
      return "acceptPendingEntitiesAsync";
    }
    if(agent == checkOnEntityRemovedAsync) {
      return "checkOnEntityRemovedAsync";
    }
    if(agent == checkForNewLeaderAsync) {
      return "checkForNewLeaderAsync";
    }
    return super.getNameOf(agent);
  }

  /**
   * Returns animation settings of the Agent
   *
   * @param agent Agent
   * @return Animation settings
   */
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  /**
   * Returns name of the agents list
   *
   * @param agentList Agents list
   * @return Name
   */
  public String getNameOf(AgentList<?> agentList) {
    return super.getNameOf(agentList);
  }

  /**
   * Returns animation settings of the agents list
   *
   * @param agentList Agents list
   * @return Animation settings
   */
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
    return super.getAnimationSettingsOf(agentList);
  }

  // The input block hands every decision to this queue: openness, preemption forwarding, which
  // block takes a forwarded arrival, room checks and the entry hooks.
  protected InputBlock<T> instantiate_input_xjal() {
    return new InputBlock<T>(getEngine(), this, null){
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public boolean isOpen() {
        return Queue.this.isInputOpen(this);
      }
      public boolean forwardImmediatelyToOutput(T agent, boolean committed) {
        return Queue.this.forwardToOutput(this, agent, committed);
      }
      public OutputBlock outputBlock(T agent, boolean committed) {
        return Queue.this.selectOutputBlock(this, agent, committed);
      }
      public boolean receiveImmediately(T agent, boolean committed) {
        return Queue.this.canReceive(this, agent, committed);
      }
      public void onAtEnter(T agent) {
        Queue.this.onAtEnter(this, agent);
      }
      public void onCancelEnter(T agent, boolean committed) {
        Queue.this.onCancelEnter(this, agent, committed);
      }
      public void onEnter(T agent, boolean committed) {
        Queue.this.onInputEnter(this, agent, committed);
      }
      public boolean isCannotAccept() {
        return Queue.this.isInputFull(this);
      }
    };
  }

  private void setupInput(InputBlock<T> input, TableInput tableInput) {
    // do nothing
  }

  // Each embedded block receives the same speed setting from doCreate.
  @MireMexInternalCodegenAPI
  private void setInputSpeed(InputBlock<T> input, TableInput tableInput) {
    input.setSpeed(10.0, MPS);
  }

  // The timeout output retrieves expired agents from the buffer and, on exit, runs the timeout
  // hooks.
  protected OutputBlock<T> instantiate_outputT_xjal() {
    return new OutputBlock<T>(getEngine(), this, null){
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public T entityRetrievalByRequest(List<DEPort> ports, boolean extraCheck) {
        return Queue.this.retrieveByRequest(this, ports, extraCheck);
      }
      public void entityRetrievalImmediate(T agent) {
        Queue.this.retrieveImmediate(this, agent);
      }
      public void onExit(T agent) {
        Queue.this.onTimeoutExit(this, agent);
      }
    };
  }

  // Timeout and preemption outputs use the push protocol with the default policy for a
  // disconnected port, while the regular output keeps its default protocol and always allows a
  // disconnected port.
  private void setupOutputT(OutputBlock<T> outputT, TableInput tableInput) {
    outputT.pushProtocol = true;
    outputT.allowDisconnectedOutPort = outputT._allowDisconnectedOutPort_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setOutputTSpeed(OutputBlock<T> outputT, TableInput tableInput) {
    outputT.setSpeed(10.0, MPS);
  }

  // The preemption output serves victims from extraAgents first, otherwise arrivals that the input
  // bounced straight to it.
  protected OutputBlock<T> instantiate_outputP_xjal() {
    return new OutputBlock<T>(getEngine(), this, null){
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public T entityRetrievalByRequest(List<DEPort> ports, boolean extraCheck) {
        return Queue.this.retrieveByRequestPreempt(this, ports, extraCheck);
      }
      public void onExit(T agent) {
        Queue.this.onPreemptedExit(this, agent);
      }
    };
  }

  private void setupOutputP(OutputBlock<T> outputP, TableInput tableInput) {
    outputP.pushProtocol = true;
    outputP.allowDisconnectedOutPort = outputP._allowDisconnectedOutPort_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setOutputPSpeed(OutputBlock<T> outputP, TableInput tableInput) {
    outputP.setSpeed(10.0, MPS);
  }

  // The regular output only ever takes the first non-suspended stored agent.
  protected OutputBlock<T> instantiate_output_xjal() {
    return new OutputBlock<T>(getEngine(), this, null){
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public T entityRetrievalByRequest(List<DEPort> ports, boolean extraCheck) {
        return Queue.this.retrieveFirstByRequest(this, ports, extraCheck);
      }
      public void entityRetrievalImmediate(T agent) {
        Queue.this.retrieveFirstImmediate(this, agent);
      }
      public void onAtExit(T agent) {
        Queue.this.onOutputAtExit(this, agent);
      }
      public void onExit(T agent) {
        Queue.this.onOutputExit(this, agent);
      }
    };
  }

  private void setupOutput(OutputBlock<T> output, TableInput tableInput) {
    output.pushProtocol = output._pushProtocol_DefaultValue_xjal();
    output.allowDisconnectedOutPort = true;
  }

  @MireMexInternalCodegenAPI
  private void setOutputSpeed(OutputBlock<T> output, TableInput tableInput) {
    output.setSpeed(10.0, MPS);
  }

  // Three asynchronous single actions defer work to a separate event: pulling waiting arrivals,
  // the follow-up after an external removal, and offering a new leader.
  protected AsynchronousSingleAction_xjal instantiate_acceptPendingEntitiesAsync_xjal() {
    return new AsynchronousSingleAction_xjal(getEngine(), this, null){
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public void action() {
        Queue.this.acceptPendingEntities(this);
      }
    };
  }

  private void setupAcceptPending(AsynchronousSingleAction_xjal event, TableInput tableInput) {
  }

  @MireMexInternalCodegenAPI
  private void setAcceptPendingSpeed(AsynchronousSingleAction_xjal event, TableInput tableInput) {
    event.setSpeed(10.0, MPS);
  }

  protected AsynchronousSingleAction_xjal instantiate_checkOnEntityRemovedAsync_xjal() {
    return new AsynchronousSingleAction_xjal(getEngine(), this, null){
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public void action() {
        Queue.this.checkOnEntityRemoved(this);
      }
    };
  }

  private void setupCheckRemoved(AsynchronousSingleAction_xjal event, TableInput tableInput) {
  }

  @MireMexInternalCodegenAPI
  private void setCheckRemovedSpeed(AsynchronousSingleAction_xjal event, TableInput tableInput) {
    event.setSpeed(10.0, MPS);
  }

  protected AsynchronousSingleAction_xjal instantiate_checkForNewLeaderAsync_xjal() {
    return new AsynchronousSingleAction_xjal(getEngine(), this, null){
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public void action() {
        Queue.this.checkForNewLeader(this);
      }
    };
  }

  private void setupCheckLeader(AsynchronousSingleAction_xjal event, TableInput tableInput) {
  }

  @MireMexInternalCodegenAPI
  private void setCheckLeaderSpeed(AsynchronousSingleAction_xjal event, TableInput tableInput) {
    event.setSpeed(10.0, MPS);
  }

  // The input is never closed; admission is decided by canReceive and isInputFull instead.
  private boolean isInputOpen(InputBlock<T> input) {
    return true;
  }

  // Called for each arrival before it enters. Priority is cached first because insertByPriority
  // later reads it from the extension. Returns true only when the arrival itself must bypass the
  // queue; otherwise false, possibly after pushing a stored victim toward outputP.
  private boolean forwardToOutput(InputBlock<T> input, T agent, boolean committed) {
    updatePriority(agent);
    if (!canPreempt()) {
      return false;
    }
    // An uncommitted offer, or a queue that still has room, takes the normal path; preemption is
    // considered only when a committed arrival finds size() at capacity, counting victims already
    // waiting in extraAgents.
    if(!committed || size() < capacity)
      return false;

    Agent outEnt = null;
    // Victim choice: FIFO never evicts, so the arrival is bounced; priority evicts the tail only
    // for a strictly higher arrival priority; comparison evicts the tail when comparison(arrival,
    // tail) is true; LIFO always evicts the tail. Example: tail priority 3 with an arrival of 5
    // evicts the tail, while an arrival of 3 is bounced.
    switch (queuing) {
      case QUEUING_FIFO: break;
      case QUEUING_PRIORITY:
        double pri = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).priority;
        if(pri > getLast().ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).priority) {
          outEnt = takeLast();
        }
        break;
      case QUEUING_COMPARISON:
        if(comparison(agent, getLast())) {
          outEnt = takeLast();
        }
        break;
      case QUEUING_LIFO:
        outEnt = takeLast();
        break;
    }
    if(outEnt == null){
      outEnt = agent;
    }
    // The arrival leaves instead of entering, so it no longer counts as pending; true makes the
    // input forward it, and selectOutputBlock names outputP.
    if(outEnt == agent) {
      --enterPendingCount;
      return true;
    }
    ExtEntityImpl victimExt = outEnt.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
    // A victim may already hold an offer as expired or as leader; that offer is withdrawn before
    // it moves to the preemption exit, and the expired count is kept in step.
    if (outputT.isReadyForOutput(victimExt)) {
      --readyOutTimeoutCount;
      ((OutputBlock) outputT).cancelReady(outEnt);
    } else if (output.isReadyForOutput(victimExt)) {
      ((OutputBlock) output).cancelReady(outEnt);
    }
    // Links the victim to the arrival waiting for its place; onPreemptedExit pulls that arrival in
    // after the victim leaves, and onInputEnter clears the link if the arrival enters first.
    victimExt.preemptingAgent = agent;
    extraAgents.add((T) outEnt);
    ((OutputBlock) outputP).notifyReady(outEnt);
    // false keeps the arrival at the input until the victim's exit lets it in.
    return false;
  }

  private OutputBlock selectOutputBlock(InputBlock<T> input, T agent, boolean committed) {
    return outputP;
  }

  private boolean canReceive(InputBlock<T> input, T agent, boolean committed) {
    // Victims waiting in extraAgents count as occupying room, so a full buffer plus victims still
    // refuses entry; unlimited capacity always accepts.
    return size() < capacity || maximumCapacity;
  }

  private void onAtEnter(InputBlock<T> input, T agent) {
    // The first arrival of a run triggers the one-time port check; every announced arrival is
    // counted as pending.
    checkConnections();
    ++enterPendingCount;
  }

  private void onCancelEnter(InputBlock<T> input, T agent, boolean committed) {
    // Only a committed cancellation lowers the pending count.
    if(committed) --enterPendingCount;
  }

  private void onInputEnter(InputBlock<T> input, T agent, boolean committed) {
    if (committed) {
      // A committed entry is no longer pending.
      --enterPendingCount;

      // If this arrival was waiting for a victim's place but entered first, the victim's link is
      // cleared so its exit does not try to receive the arrival again.
      if (!extraAgents.isEmpty()) {
        for (Agent extra : extraAgents) {
          ExtEntityImpl extraExt = extra.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
          if (extraExt.preemptingAgent == agent) {
            extraExt.preemptingAgent = null;
            break;
          }
        }
      }

      ExtEntityImpl ext = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
      // Expiry is absolute model time: now plus the converted timeout. Example: at time 50 with a
      // 10-unit timeout, timeoutTime is 60. An infinite expiry is never queued, so such agents
      // leave only by the regular or preemption exits or by removal.
      if (enableTimeout) {
        double timeout = timeout(agent, getEngineTimeUnits());
        // The negated test also catches NaN, which fails every comparison.
        if (!(timeout >= 0))
          error(String.format("Invalid timeout (%f) for agent '%s'", timeout, agent));
        ext.timeoutTime = time() + timeout;
        if (ext.timeoutTime < Double.POSITIVE_INFINITY) {
          this.timeoutQueue.add(agent);
          // Outside a receivePendingEntities batch, an arrival that becomes the earliest expiry
          // moves the event to its time at once.
          if (nextTimeoutActive && timeoutQueue.peek() == agent) {
            nextOutTimeout.restartTo(ext.timeoutTime);
          }
        }
      } else {
        // An infinite expiry keeps retrieveByRequest from ever selecting the agent for the timeout
        // exit.
        ext.timeoutTime = Double.POSITIVE_INFINITY;
      }
      // The old leader is remembered so its output offer can be withdrawn if the newcomer lands in
      // front of it.
      T first = getFirst();
      if (queuing == QUEUING_FIFO) {
        // FIFO appends at the tail, LIFO prepends at the head, and the other two modes
        // binary-search their position; all of them throw if a limited buffer is already full.
        addLast(agent);
      } else if (queuing == QUEUING_LIFO) {
        addFirst(agent);
      } else {
        insertByPriority(agent, ext);
      }
      // Example: LIFO with leader A holding an output offer; newcomer B goes to the head, so A's
      // offer is cancelled and notifyFirstReady below offers B instead.
      if (getFirst() != first && first != null && output.hasReady(first)) {
        output.cancelReady(first);
      }

      ProcessModelingUtilities.assignSpaceIfMarkup(ext, entityLocation, restoreEntityLocationOnExit);

      // Statistics record the new size, then the user hook runs, then the leader is offered, so
      // the hook sees the agent already stored.
      updateStatistics();
      onEnter(agent);
      notifyFirstReady();
    } else {
      // An uncommitted entry only runs the user hook; nothing is stored and no counter changes.
      onEnter(agent);
    }
  }

  private boolean isInputFull(InputBlock<T> input) {
    // With preemption on, the input is never reported full, because an arrival may evict a stored
    // agent; unlimited capacity is never full either.
    return size() >= capacity && !maximumCapacity && !enablePreemption;
  }

  private T retrieveByRequest(OutputBlock<T> outputT, List<DEPort> ports, boolean extraCheck) {
    // Earliest expiry still waiting in timeoutQueue. Every agent the event has already polled has
    // a strictly earlier expiry, so a timeoutTime below this marks an expired agent; with the
    // queue empty it is infinity, which still excludes agents without a timeout.
    double strongTimeout = !timeoutQueue.isEmpty() ? timeoutQueue.peek().ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).timeoutTime
      : Double.POSITIVE_INFINITY;

    final int count = storedCount();
    // Scans from the head, so among expired agents the one nearest the front leaves first;
    // suspended agents are passed over.
    for (int i = 0; i < count; i++) {
      Agent agent = agentAt(i);
      ExtEntityImpl ext = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);

      if(ext.timeoutTime < strongTimeout && outputT.isReadyForTransmission(agent, ports)) {
        if (!suspendedAgents.contains(agent)) {
          // onAgentEnter drops the expiry entry and updates the location before the agent is cut
          // out of the buffer.
          onAgentEnter(agent);
          extractAt(i);
          return (T) agent;
        }
      }
    }
    return null;
  }

  // Removes the specific agent the output names; if it is not in the buffer nothing happens.
  private void retrieveImmediate(OutputBlock<T> outputT, T agent) {
    final int s = storedCount();
    for (int i = 0; i < s; i++) {
      Agent agent1 = agentAt(i);
      if (agent1 == agent) {
        onAgentEnter(agent1);
        extractAt(i);
        return;
      }
    }
  }

  private void onTimeoutExit(OutputBlock<T> outputT, T agent) {
    // An expired agent has left: the offered count drops, the hooks run, the next leader is
    // offered (an expired leader lost its regular offer) and waiting arrivals fill the freed place.
    --readyOutTimeoutCount;
    onExitTimeout(agent);
    onAgentReset(agent);
    updateAfterEvent();
  }

  private T retrieveByRequestPreempt(OutputBlock<T> outputP, List<DEPort> ports, boolean extraCheck) {
    // Victims are served in eviction order; retrieval does not take them out of extraAgents, which
    // onPreemptedExit does once the exit completes.
    for (T agent : extraAgents) {
      if(outputP.isReadyForTransmission(agent, ports)) {
        onAgentEnter(agent);
        return agent;
      }
    }
    // No victim is ready, so the request goes to the input, which holds arrivals bounced straight
    // to this exit.
    return input.receiveEntity(ports, true);
  }

  private void onPreemptedExit(OutputBlock<T> outputP, T agent) {
    // A victim from extraAgents gets the full exit handling; a bounced arrival never entered, so
    // only the user hook runs for it.
    if (extraAgents.remove(agent)) {
      onExitPreempted(agent);
      onAgentReset(agent);
      ExtEntityImpl ext = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
      Agent prevAgent = (Agent) ext.preemptingAgent;
      ext.preemptingAgent = null;
      // The arrival that caused the eviction still waits at the input and is received straight
      // into the freed place; without such a link, any waiting arrivals are pulled in instead.
      if (prevAgent != null) {
        ((InputBlock) input).receiveEntity(prevAgent);
        // Only FIFO never evicts a stored agent; LIFO evicts its tail like the ordered modes.
        if (queuing == QUEUING_FIFO) {
          throw new IllegalStateException("Internal error: queue without priorities has invalid preemption output.");
        }
      } else {
        receivePendingEntities();
      }
    } else {
      onExitPreempted(agent);
    }
  }

  private T retrieveFirstByRequest(OutputBlock<T> output, List<DEPort> ports, boolean extraCheck) {
    // The regular output refuses every extraCheck request.
    if (extraCheck) {
      return null;
    }

    T agent = getFirst();
    // Only the first non-suspended agent can leave here; takeFirst removes that same agent, since
    // nothing in between changes the buffer.
    if(agent != null && output.isReadyForTransmission(agent, ports)) {
      onAgentEnter(agent);
      takeFirst();
      return agent;
    }
    return null;
  }

  private void retrieveFirstImmediate(OutputBlock<T> output, T agent) {
    // takeFirst removes the current first available agent, and transferReadyEntity receives both
    // the agent asked for and the one taken.
    onAgentEnter(agent);
    T e = takeFirst();
    output.transferReadyEntity(agent, e);
  }

  private void onOutputAtExit(OutputBlock<T> output, T agent) {
    onAtExit(agent);
  }

  private void onOutputExit(OutputBlock<T> output, T agent) {
    // The user hook runs before onAgentReset; then the next leader is offered and waiting arrivals
    // fill the freed place.
    onExit(agent);

    onAgentReset(agent);
    updateAfterEvent();
  }

  private void acceptPendingEntities(AsynchronousSingleAction_xjal event) {
    receivePendingEntities();
  }

  private void checkOnEntityRemoved(AsynchronousSingleAction_xjal event) {
    updateAfterEvent();
  }

  private void checkForNewLeader(AsynchronousSingleAction_xjal event) {
    notifyFirstReady();
  }

  private void receivePendingEntities() {
    // Guards against re-entry: while the input is already delivering an entity, the outer call
    // keeps pulling.
    if(input.isReceivingEntity())
      return;

    // Event restarts are suppressed during the loop and done once afterwards, only if the earliest
    // expiry changed. Example: three arrivals with expiries 12, 9 and 15 enter; the top becomes
    // the 9 agent and the event restarts once, to 9.
    Agent prev = peekTimeoutAgent();
    nextTimeoutActive = false;
    // Stops when no arrivals are pending, room runs out or the input delivers nothing.
    while (enterPendingCount > 0 && (size() < capacity || maximumCapacity))
      if (input.receiveEntity(false) == null)
        break;
    nextTimeoutActive = true;
    Agent top = peekTimeoutAgent();

    if (top != null && top != prev) {
      nextOutTimeout.restartTo(top.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).timeoutTime);
    }
  }

  // Agents currently offered to the timeout output: raised when an offer is made and lowered when
  // it is cancelled or the agent leaves.
  private int readyOutTimeoutCount;

  /**
   * Number of elements in the queue.
   *
   * @category Variables
   */
  public int size() { return storedCount() + extraAgents.size(); }

  // Validates parameters and allocates the buffer. A limited queue gets exactly capacity slots; an
  // unlimited one starts at max(10, capacity) and doubles when full. extraAgents becomes a real
  // list only when preemption is on outside FIFO, the only case where stored agents can be
  // evicted.
  public void onCreate() {
    if(capacity <= 0){
      error(Messages.formatMessage(Messages.capacityMustBePositive));
    }
    if (queuing != QUEUING_FIFO && queuing != QUEUING_PRIORITY && queuing != QUEUING_COMPARISON && queuing != QUEUING_LIFO) {
      error(String.format("Illegal %s value: %d", "queuing", queuing));
    }
    this.agents = (T[])new Agent[maximumCapacity ? Math.max(10, capacity) : capacity];
    extraAgents = enablePreemption && queuing != QUEUING_FIFO ? new ArrayList<>() : Collections.emptyList();
  }

  // Grows the buffer to exactly required slots and unwraps the contents so head becomes 0.
  // Example: length 4, head 2, tail 0 holds slots 2, 3 and 0; they are copied to 0, 1 and 2,
  // giving head 0 and tail 2. An empty buffer is simply replaced.
  private void ensureCapacity(int required) {
    if (this.agents.length >= required)
      return;

    T[] newBuf = (T[])new Agent[required];
    if (this.head >= 0) {
      if (this.tail >= this.head) {
        final int count = this.tail - this.head + 1;
        System.arraycopy(this.agents, this.head, newBuf, 0, count);
        this.head = 0;
        this.tail = count - 1;
      } else if (this.tail < this.head) {
        final int count1 = this.agents.length - this.head;
        System.arraycopy(this.agents, this.head, newBuf, 0, count1);
        System.arraycopy(this.agents, 0, newBuf, count1, this.tail + 1);
        this.head = 0;
        this.tail += count1;
      }
    }
    this.agents = newBuf;
  }

  // Removes the first non-suspended agent. When suspended agents sit in front, extractAt closes
  // the gap in the middle; otherwise the head slot is cleared and head advances, becoming -1 when
  // the last agent goes.
  private T takeFirst() {
    final int i = firstAvailableIndex();

    if (i < 0)
      return null;
    if (i != 0)
      return extractAt(i);

    T e = this.agents[this.head];
    this.agents[this.head] = null;
    if (this.head == this.tail) {
      this.head = -1;
    } else {
      this.head = (this.head + 1) % this.agents.length;
    }
    return e;
  }

  // Mirror of takeFirst at the tail end: removes the last non-suspended agent and moves tail back
  // with wrap-around.
  private T takeLast() {
    final int i = lastAvailableIndex();

    if (i < 0)
      return null;
    if (i != storedCount() - 1)
      return extractAt(i);

    T e = this.agents[this.tail];
    this.agents[this.tail] = null;
    if (this.head == this.tail) {
      this.head = -1;
    } else {
      // Adding the length before the modulo keeps the index non-negative: tail 0 in a buffer of 8
      // becomes 7.
      this.tail = (this.tail + this.agents.length - 1) % this.agents.length;
    }
    return e;
  }

  // A limited buffer never grows here, so a full one throws and callers must check room first; an
  // unlimited one doubles, so 10 agents in 10 slots become 20 slots.
  private void addLast(T agent) {
    if (storedCount() + 1 > this.agents.length) {
      if (!maximumCapacity)
        throw new IllegalStateException("Queue is full: can't add.");
      ensureCapacity(storedCount() * 2);
    }

    if (this.head >= 0) {
      this.tail = (this.tail + 1) % this.agents.length;
      this.agents[this.tail] = agent;
    } else {
      // An empty buffer restarts at slot 0, whatever head and tail held before.
      this.agents[0] = agent;
      this.tail = 0;
      this.head = 0;
    }
  }

  private T agentAt(int index) {
    // Maps a position counted from the head to its slot. Example: head 6, index 3, length 8 gives
    // slot 1. There is no bounds check; callers keep index below storedCount.
    return this.agents[(this.head + index) % this.agents.length];
  }

  // Removes the agent at a position and closes the gap either by moving later agents one slot
  // toward the head or earlier agents one slot toward the tail. Both paths keep the order and
  // handle a wrapped buffer by moving one element across the array end; the test only picks which
  // run moves.
  private T extractAt(int index) {
    if (index >= storedCount() || index < 0) {
      throw new IndexOutOfBoundsException(String.format("index %d is out of bounds of queue size %d", index, storedCount()));
    }

    final int bufIndex = (this.head + index) % this.agents.length;
    final T e = this.agents[bufIndex];
    // A single stored agent: clearing it empties the buffer.
    if (this.head == this.tail) {
      this.agents[bufIndex] = null;
      this.head = -1;
    } else if (bufIndex > storedCount() / 2) {
      if (this.tail > bufIndex) {
        System.arraycopy(this.agents, bufIndex + 1, this.agents, bufIndex, this.tail - bufIndex);
      } else if (this.tail < bufIndex) {
        if (bufIndex < this.agents.length - 1) {
          System.arraycopy(this.agents, bufIndex + 1, this.agents, bufIndex, this.agents.length - 1 - bufIndex);
        }
        // Wrapped case: slot 0 moves to the last slot before slots 1 to tail shift down, so the
        // order survives the array end.
        this.agents[this.agents.length - 1] = this.agents[0];
        if (this.tail > 0) {
          System.arraycopy(this.agents, 1, this.agents, 0, this.tail);
        }
      }
      this.agents[this.tail] = null;
      this.tail = (this.tail + this.agents.length - 1) % this.agents.length;
    } else {
      if (this.head < bufIndex) {
        System.arraycopy(this.agents, this.head, this.agents, this.head + 1, bufIndex - this.head);
      } else if (this.head > bufIndex) {
        if (bufIndex > 0) {
          System.arraycopy(this.agents, 0, this.agents, 1, bufIndex);
        }
        // Wrapped case on the head side: after slots below bufIndex shift up, the last slot moves
        // to slot 0, then the head run shifts up one.
        this.agents[0] = this.agents[this.agents.length - 1];
        if (this.head < this.agents.length - 1) {
          System.arraycopy(this.agents, this.head, this.agents, this.head + 1, this.agents.length - 1 - this.head);
        }
      }
      this.agents[this.head] = null;
      this.head = (this.head + 1) % this.agents.length;
    }
    return e;
  }

  // Inserts at a position, growing an unlimited buffer first. The back half shifts later agents
  // toward the tail, the front half shifts earlier agents toward the head, the end position
  // appends, and any other index throws.
  private void insertAt(int index, T agent) {
    if (storedCount() + 1 > this.agents.length) {
      if (!maximumCapacity)
        throw new IllegalStateException("Queue is full: can't add.");
      ensureCapacity(storedCount() * 2);
    }

    if (index < storedCount() && index >= 0) {
      if (index > storedCount() / 2) {
        final int insIndex = (this.head + index) % this.agents.length;
        // nAfter counts agents from the insertion slot to tail. nWrap1 of them move up without
        // leaving the array; when the run reaches the last slot, one element crosses to slot 0,
        // and agents already wrapped to the array start shift up first to make room.
        int nAfter = this.tail - insIndex + 1;
        if (nAfter < 0) nAfter += this.agents.length;
        int nWrap1 = insIndex < this.agents.length - 1 ? Math.min(nAfter, this.agents.length - insIndex - 1) : 0;
        int nWrap2 = 0;
        nAfter -= nWrap1;
        if (nAfter > 0) { nWrap2 = 1; nAfter--; }
        if (nAfter > 0) System.arraycopy(this.agents, 0, this.agents, 1, nAfter);
        if (nWrap2 == 1) this.agents[0] = this.agents[this.agents.length - 1];
        if (nWrap1 > 0) System.arraycopy(this.agents, insIndex, this.agents, insIndex + 1, nWrap1);
        this.agents[insIndex] = agent;
        this.tail = (this.tail + 1) % this.agents.length;
      } else {
        int nBefore = index != 0 ? 1 : 0;
        // insIndex is the slot just before the target position; agents from head to it move one
        // slot back, which frees it. Example: head 3, index 2, length 8 gives insIndex 4; agents
        // at 3 and 4 move to 2 and 3, the new agent takes 4 and head becomes 2.
        final int insIndex = (this.head + index + this.agents.length - 1) % this.agents.length;
        if (nBefore == 1) {
          nBefore = insIndex - this.head + 1;
          if (nBefore < 0) nBefore += this.agents.length;
          int nWrap0 = insIndex > 0 ? Math.min(nBefore, insIndex) : 0;
          int nWrap1 = 0;
          nBefore -= nWrap0;
          if (nBefore > 0) { nWrap1 = 1; nBefore--; }
          if (nBefore > 0) System.arraycopy(this.agents, this.agents.length - nBefore, this.agents, this.agents.length - nBefore - 1, nBefore);
          if (nWrap1 == 1) this.agents[this.agents.length - 1] = this.agents[0];
          if (nWrap0 > 0) System.arraycopy(this.agents, insIndex - nWrap0 + 1, this.agents, insIndex - nWrap0, nWrap0);
        }
        this.agents[insIndex] = agent;
        this.head = (this.head + this.agents.length - 1) % this.agents.length;
      }
    } else if (index == storedCount()) {
      addLast(agent);
    } else {
      throw new IndexOutOfBoundsException(String.format("index %d is out of bounds of queue size %d", index, storedCount()));
    }
  }

  /**
   * Return last element in the queue or null if there isn't any.
   *
   */
  public T getLast() {
    // Suspended agents at the tail are skipped, and victims in extraAgents are never returned.
    final int i = lastAvailableIndex();
    return i >= 0 ? agentAt(i) : null;
  }

  // Binary search over stored agents kept in descending priority from the head. Returns 0 for a
  // priority strictly above the head's, storedCount when not above the tail's, else the first
  // position with a lower priority, so ties keep arrival order. Example: priorities 9, 5, 5, 2 and
  // a newcomer of 5 give 3.
  private int priorityIndex(double pri) {
    int min = 0;
    int max = storedCount() - 1;
    if (max < 0) return 0;
    if (pri > agentAt(min).ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).priority) {
      return 0;
    }
    if (pri <= agentAt(max).ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).priority) {
      return storedCount();
    }
    while (max - min > 1) {
      int index = (min + max) / 2;
      if (pri > agentAt(index).ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).priority) {
        max = index;
      } else {
        min = index;
      }
    }
    return max;
  }

  // Agents in the buffer, wrapping past the array end. Example: head 6, tail 1, length 8 gives
  // (1+8-6)%8+1 = 4; head -1 gives 0.
  private int storedCount() { return this.head >= 0 ? (this.tail + this.agents.length - this.head) % this.agents.length + 1 : 0; }

  // Same search as priorityIndex, with comparison(agent, other) meaning the newcomer goes before
  // other; the stored order must agree with that test for the search to hold. Returns the first
  // position the newcomer should precede, or storedCount.
  private int comparisonIndex(T agent) {
    int min = 0;
    int max = storedCount() - 1;
    if (max < 0) return 0;
    if (comparison(agent, agentAt(min))) {
      return 0;
    }
    if (!comparison(agent, agentAt(max))) {
      return storedCount();
    }
    while (max - min > 1) {
      int index = (min + max) / 2;
      if (comparison(agent, agentAt(index))) {
        max = index;
      } else {
        min = index;
      }
    }
    return max;
  }

  /**
   * Returns first element in the queue or null if there isn't any
   *
   */
  public T getFirst() {
    // Suspended agents at the head are skipped, so this may return an agent further back.
    final int i = firstAvailableIndex();
    return i >= 0 ? agentAt(i) : null;
  }

  // Offers the first non-suspended agent to the regular output unless any output already holds an
  // offer for it. It returns early when every stored agent is suspended, which includes an empty
  // buffer.
  void notifyFirstReady() {
    if (storedCount() == suspendedAgents.size())
      return;

    T e = getFirst();
    if (e == null) {
      error("!");
    }
    if (isBlockedByOutput(e))
      return;

    output.notifyReady(e);
  }

  /**
   * Returns detailed information about the queue.
   *
   */
  @Override
  public String toString() {
    String s = getFullName() + ": Queue\n";
    s += Messages.getMessage(Messages.capacityLabel) + ProcessModelingUtilities.formatValue(capacity, maximumCapacity) + "\n";
    s += Messages.getMessage(Messages.timeoutLabel) + (enableTimeout ? Messages.getMessage(Messages.enabledText) : Messages.getMessage(Messages.disabledText)) + "\n";
    s += Messages.getMessage(Messages.preemptionLabel) + (enablePreemption ? Messages.getMessage(Messages.enabledText) : Messages.getMessage(Messages.disabledText)) + "\n";
    s += Messages.getMessage(Messages.inLabel) + in + "\n";
    s += Messages.getMessage(Messages.outLabel) + out + "\n";
    if (enableTimeout) {
      s += Messages.getMessage(Messages.outTimeoutLabel) + outTimeout + "\n";
    }
    if (enablePreemption) {
      s += Messages.getMessage(Messages.outPreemptedLabel) + outPreempted + "\n";
    }
    if (this.isStatisticsCollected()) {
      s += Messages.getMessage(Messages.lengthAvLabel) + format(statsSize.mean()) + "\n";
    }
    s += Messages.getMessage(Messages.containsLabel) +
        format(size()) + " (" + timeoutQueue.size() + Messages.getMessage(Messages.withTimeoutSuffix) + "\n";

    // At most 100 stored agents are listed; victims count in size() but are not listed.
    final int n = Math.min(100, storedCount());
    for (int i = 0; i < n; i++) {
      s += "  " + agentAt(i) + "\n";
    }
    if (storedCount() > 100) {
      s += "  ...\n";
    }
    s += "Has at Enter: " + enterPendingCount;
    return s;
  }

  // LIFO insertion: head moves back one slot with wrap, so head 0 in a buffer of 8 becomes 7;
  // growth and full-buffer rules match addLast.
  private void addFirst(T agent) {
    if (storedCount() + 1 > this.agents.length) {
      if (!maximumCapacity)
        throw new IllegalStateException("Queue is full: can't add.");
      ensureCapacity(storedCount() * 2);
    }

    if (this.head >= 0) {
      this.head = (this.head + this.agents.length - 1) % this.agents.length;
      this.agents[this.head] = agent;
    } else {
      this.agents[0] = agent;
      this.tail = 0;
      this.head = 0;
    }
  }

  /**
   * Returns agent located in the queue at the specific position
   *
   */
  public T get(int index) {
    // Stored agents come first, then victims: with 3 stored and 2 victims, index 4 returns the
    // second victim.
    if (index >= size() || index < 0) {
      throw new IndexOutOfBoundsException(String.format("index %d is out of bounds of queue size %d", index, storedCount()));
    }
    final T agent;
    if (index < storedCount()) {
      agent = agentAt(index);
    }
    else {
      agent = extraAgents.get(index - storedCount());
    }
    return agent;
  }

  /**
   * Removes entity located in the queue at the specific position
   *
   */
  public T remove(int index) {
    // Goes through remove(int, FlowchartBlock) with no removal block recorded.
    return remove(index, null);
  }

  /**
   * Removes entity from the queue
   *
   */
  public T remove(Agent agent) {
    return remove(agent, null);
  }

  /**
   * Returns iterator over the entities in the queue.
   *
   */
  public Iterator<T> iterator() {
    // Walks the buffer from the head through get, then the victims list; hasNext reads storedCount
    // live, so changes during iteration shift what the next call returns.
    return new IteratorChain<>(
        new Iterator<T>() {
          int index = 0;

          public boolean hasNext() {
            if (index < storedCount()) {
              return true;
            }
            return false;
          }

          public T nextAgent() {
            return get(index++);
          }

          public void remove() {
            throw new UnsupportedOperationException(Messages.getMessage(Messages.iteratorModification));
          }
          public T next(){
            return nextAgent();
          }
        },
        extraAgents.iterator()
    );
  }

  /**
   * Sets positions for entities in the queue
   *
   */
  @MireMexInternalAPI
  public boolean updateCoordinates(Agent agent, boolean entityMobile) {
    // Without a location provider the caller is told nothing was positioned.
    AnimationStaticLocationProvider pos = this.entityLocation;
    if (pos == null) return false;

    // Positions are recomputed at most once per model time; later calls in the same instant just
    // report success.
    if (time() == lastCoordinatesUpdateTime) return true;
    lastCoordinatesUpdateTime = time();

    // Number of places the provider spreads agents over: capacity for a limited queue, otherwise
    // the settings' initial count or the current size when larger.
    final int positionsCount = maximumCapacity ? Math.max(getSettings().animationLocationInitialCapacity, size()) : capacity;
    final boolean mobile = pos instanceof AnimationMovingLocationProvider;
    Position tmp = new Position();
    final int s = storedCount();
    for (int i = 0; i < s; i++) {
      // Moving providers use the position from the head; static ones use the buffer slot, so an
      // agent keeps its place while the head advances past agents leaving in front. The modulo
      // keeps the index inside positionsCount when the buffer is longer.
      final int index = mobile ? i : bufferIndex(i);
      ProcessModelingUtilities.setPosition(
          agentAt(i),
          pos.getPosition(index % positionsCount, positionsCount, tmp)
      );
    }
    // All victims share the last place.
    Position extraPos = pos.getPosition(positionsCount - 1, positionsCount, tmp);
    for (Agent e : extraAgents) {
      ProcessModelingUtilities.setPosition(e, extraPos);
    }
    return true;
  }



  @MireMexInternalAPI
  public T remove(int index, FlowchartBlock fcb) {
    // index counts stored agents only, so victims cannot be removed this way. Expiry and location
    // bookkeeping run first, then the agent is cut out, any regular or timeout offer is withdrawn,
    // the removing block is recorded and settings are told; the deferred event later offers a new
    // leader and pulls in waiting arrivals.
    final T res = agentAt(index);
    onAgentEnter(res);
    Agent agent = extractAt(index);
    suspendedAgents.remove(agent);
    ExtEntityImpl ext = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
    if (output.isReadyForOutput(ext)) {
      ((OutputBlock) output).cancelReady(agent);
    } else if (outputT.isReadyForOutput(ext)) {
      --readyOutTimeoutCount;
      ((OutputBlock) outputT).cancelReady(agent);
    }
    ext.setFlowchartBlock(fcb);
    onAgentReset(agent);
    getSettings().agentRemoved(agent, this);
    checkOnEntityRemovedAsync.scheduleEvent();
    return res;
  }

  @MireMexInternalAPI
  public T remove(Agent agent, FlowchartBlock fcb) {
    // A null agent is reported through error; an agent not found in the buffer gives null.
    if(agent==null) { error(Messages.formatMessage(Messages.parameterNotSpecified, "agent")); }
    int index = indexOf(agent);
    if (index >= 0) {
      return remove(index, fcb);
    }
    return null;
  }

  /**
   * Returns true if queue could accept one more entity: size less than capacity or queue has infinite capacity
   *
   */
  public boolean canEnter() {
    // Uses size(), so victims waiting to leave count as occupying space.
    if (size() >= capacity && !maximumCapacity) {
      return false;
    }
    return true;
  }

  // Removes an agent's expiry. When it was the earliest, the event moves to the next expiry if
  // that differs, keeps its schedule if equal since it fires at the same time, and is reset when
  // none remain.
  private void removeFromTimeouts(Agent agent) {
    if (timeoutQueue.isEmpty()) return;

    final boolean top = agent == timeoutQueue.peek();
    timeoutQueue.remove(agent);

    if (top) {
      if (!timeoutQueue.isEmpty()) {
        double tm = timeoutQueue.peek().ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).timeoutTime;
        if (tm != agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).timeoutTime) {
          nextOutTimeout.restartTo(tm);
        }
      } else {
        nextOutTimeout.reset();
      }
    }
  }

  @MireMexInternalAPI
  public InPort getInPort(Port<?, ?> port) {
    // Any of the three output ports maps back to the input port; other ports give null.
    return (port == output.out || port == outputP.out || port == outputT.out) ? input.in : null;
  }

  /**
   * Returns all elements that are embedded in the queue.
   *
   */
  public List<Object> getEmbeddedObjects() {
    // The superclass list may be null, in which case a new list is started; the seven embedded
    // blocks are appended.
    List<Object> result = super.getEmbeddedObjects();
    if (result == null) result = new LinkedList<>();

    result.add(input);
    result.add(outputT);
    result.add(outputP);
    result.add(output);
    result.add(acceptPendingEntitiesAsync);
    result.add(checkOnEntityRemovedAsync);
    result.add(checkForNewLeaderAsync);

    return result;
  }

  /**
   * Offers the given stored agent to the output if it is not the first one and not yet offered to any output.
   * Returns true if the agent was offered.
   *
   */
  public boolean release(T agent) {
    // Lets a non-leader leave early through the regular output. The leader is never handled here
    // because notifyFirstReady offers it; an agent already holding any offer, or one not in the
    // buffer, returns false.
    if (agent == null) {
      error("agent is null");
    }

    final int s = storedCount();
    for (int i = 0; i < s; i++) {
      if (agent == agentAt(i)) {
        if (i == 0)
          return false;
        if (isBlockedByOutput(agent))
          return false;
        output.notifyReady(agent);
        return true;
      }
    }
    return false;
  }

  private void checkConnections() {
    // Runs once per run, on the first arrival: each optional exit port must be connected exactly
    // when its option is on, otherwise error reports which side is missing.
    if (initialized)
      return;
    initialized = true;
    if (enableTimeout != outputT.isConnected()) {
      if (enableTimeout) {
        error(Messages.getMessage(Messages.queueOptionPortDisconnected), Messages.getMessage(Messages.enableExitOnTimeout), "outTimeout");
      } else {
        error(Messages.getMessage(Messages.portConnectedNoOption), "outTimeout", Messages.getMessage(Messages.enableExitOnTimeout));
      }
    }
    if (enablePreemption != outputP.isConnected()) {
      if (enablePreemption) {
        error(Messages.getMessage(Messages.queueOptionPortDisconnected), Messages.getMessage(Messages.enablePreemption), "outPreemption");
      } else {
        error(Messages.getMessage(Messages.portConnectedNoOption), "outPreemption", Messages.getMessage(Messages.enablePreemption));
      }
    }
  }

  /**
   * Removes first element in the queue and returns it.
   *
   */
  public T removeFirst() {
    // Uses the full removal path, so offers are withdrawn and the deferred follow-up is scheduled;
    // returns null when every stored agent is suspended.
    final int i = firstAvailableIndex();
    return i >= 0 ? remove(i, null) : null;
  }

  /**
   * Sorts agents in the queue according to queuing type.
   *
   */
  public void sortAgents() {
    // Arrival-ordered modes have nothing to re-sort.
    switch (queuing) {
      case QUEUING_FIFO:
      case QUEUING_LIFO:
        return;
    }
    if (storedCount() == 0)
      return;
    // The leader is remembered only if it holds a regular output offer, so that offer can be
    // withdrawn if re-sorting moves it.
    T e = getFirst();
    if (!output.hasReady(e))
      e = null;
    T[] temp = (T[])new Agent[storedCount()];
    for (int i = 0; i < temp.length; i++) {
      T agent = agentAt(i);
      // Priorities are re-read before reinsertion, so changes made since arrival take effect;
      // suspended agents are reinserted too.
      updatePriority(agent);
      temp[i] = agent;
    }
    clearBuffer();
    for (Agent agent: temp) {
      // Reinsertion rebuilds the order one binary search at a time; in priority mode agents with
      // equal priority keep the order of temp, which is the old queue order.
      insertByPriority((T)agent, agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS));
    }
    // A changed leader loses its old offer, and the new one is offered later by the deferred
    // event.
    if (getFirst() != e) {
      output.cancelReady(e);
      checkForNewLeaderAsync.scheduleEvent();
    }
  }

  private void insertByPriority(T agent, ExtEntityImpl ext) {
    // Priority mode uses the cached ext.priority; comparison mode calls comparison against stored
    // agents.
    insertAt(queuing == QUEUING_PRIORITY ? priorityIndex(ext.priority) :
                                    comparisonIndex(agent), agent);
  }

  // Nulls the occupied slots, using two fills for a wrapped range, and marks the buffer empty.
  // Called only on a non-empty buffer, since head must be a valid slot for the fills.
  private void clearBuffer() {
    if (this.head <= this.tail) {
      Arrays.fill(this.agents, this.head, this.tail + 1, null);
    } else {
      Arrays.fill(this.agents, this.head, this.agents.length, null);
      Arrays.fill(this.agents, 0, this.tail + 1, null);
    }
    this.head = -1;
    this.tail = 0;
  }

  // Buffer slot of a position counted from the head; used for static animation places.
  private int bufferIndex(int index) { return (head + index) % this.agents.length; }

  /**
   * Resets statistics of the queue.
   *
   */
  public void resetStats() {
    if (isStatisticsCollected()) {
      statsSize.reset();
    }
  }

  @Override
  void updateStatistics() {
    // Adds the current size, victims included, as a sample at the current time; called after each
    // entry and at startup.
    if (isStatisticsCollected()) {
      int size = size();
      statsSize.add(size, time());
    }
  }

  /** Default constructor. */
  public Queue() {
    // head -1 marks the buffer empty, and the empty list is kept until onCreate decides whether
    // victims need a real list.
    super();
    head = -1;
    extraAgents = Collections.emptyList();
  }

  /** Constructor for embedded agents with owner and agents list. */
  public Queue(Engine engine, Agent owner, AgentList<? extends Queue> population) {
    super(engine, owner, population);
    head = -1;
    extraAgents = Collections.emptyList();
    // Embedded instances build their inner blocks at once.
    instantiateBlocks();
  }

  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    updateOwner();
  }

  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // The base structure also builds the inner blocks.
    instantiateBlocks();
  }

  @MireMexInternalCodegenAPI
  private void instantiateBlocks() {
    // Embedded blocks come first, then the level and icon shapes, then the owner update.
    input = instantiate_input_xjal();
    outputT = instantiate_outputT_xjal();
    outputP = instantiate_outputP_xjal();
    output = instantiate_output_xjal();
    acceptPendingEntitiesAsync = instantiate_acceptPendingEntitiesAsync_xjal();
    checkOnEntityRemovedAsync = instantiate_checkOnEntityRemovedAsync_xjal();
    checkForNewLeaderAsync = instantiate_checkForNewLeaderAsync_xjal();

    createLevels();

    updateOwner();
  }

  @MireMexInternalCodegenAPI
  private void updateOwner() {
  }

  @MireMexInternalCodegenAPI
  private void preCreate() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Run-time fields are reset before shapes and blocks are created, so the buffer sentinel and
    // timeout queue are fresh. Each embedded block is configured, given its speed and created; the
    // four ports are mapped to the blocks' ports only after all of them exist.
    super.doCreate();
    preCreate();
    initPlainVariables();
    createIconGroups();
    addLevelElements();
    level.initialize();
    presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0
      , 0.0
      , 0.0
      , 0.0
      , new Object[]{level});
    preCreate();
    icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.Queue.icon", "modelElementDescriptors")
      , new Object[]{iconClickSensor
        , iconInfo
        , iconBackground
        , iconBarUtilization
        , iconInfoButton
        , iconInfoButtonLine
        , iconMnemonic
        });
    icon.setIconOffsets(70.0, 30.0);
    setupInput(input, null);
    setInputSpeed(input, null);
    input.createAsEmbedded();
    setupOutputT(outputT, null);
    setOutputTSpeed(outputT, null);
    outputT.createAsEmbedded();
    setupOutputP(outputP, null);
    setOutputPSpeed(outputP, null);
    outputP.createAsEmbedded();
    setupOutput(output, null);
    setOutputSpeed(output, null);
    output.createAsEmbedded();
    setupAcceptPending(acceptPendingEntitiesAsync, null);
    setAcceptPendingSpeed(acceptPendingEntitiesAsync, null);
    acceptPendingEntitiesAsync.createAsEmbedded();
    setupCheckRemoved(checkOnEntityRemovedAsync, null);
    setCheckRemovedSpeed(checkOnEntityRemovedAsync, null);
    checkOnEntityRemovedAsync.createAsEmbedded();
    setupCheckLeader(checkForNewLeaderAsync, null);
    setCheckLeaderSpeed(checkForNewLeaderAsync, null);
    checkForNewLeaderAsync.createAsEmbedded();
    out.map(output.out);
    in.map(input.in);
    outTimeout.map(outputT.out);
    outPreempted.map(outputP.out);
    setupInitialConditions_xjal(Queue.class);
    finishCreate();
  }

  @MireMexInternalCodegenAPI
  private void finishCreate() {
  }

  @Override
  public List<? extends Queue> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }

  public AgentList<? extends Queue> getPopulation() {
    return super.getPopulation();
  }

  // Fills the parameters directly without setters or change reactions; validation happens later in
  // onCreate.
  public Queue(int capacity, boolean maximumCapacity, AnimationStaticLocationProvider entityLocation, QueuingMode queuing, boolean enableTimeout, boolean enablePreemption, boolean restoreEntityLocationOnExit, boolean forceStatisticsCollection){
      super();
      this.head = -1;
      this.extraAgents = Collections.emptyList();
      markParametersAreSet();
      this.capacity = capacity;
      this.maximumCapacity = maximumCapacity;
      this.entityLocation = entityLocation;
      this.queuing = queuing;
      this.enableTimeout = enableTimeout;
      this.enablePreemption = enablePreemption;
      this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
      this.forceStatisticsCollection = forceStatisticsCollection;
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    // Only an extension of both types is given a speed, and only when the agent's own
    // spatial-metrics extension is not already one with a space type.
    if (!(ext instanceof ExtAgentWithSpatialMetrics)) return;
    if (!(ext instanceof ExtWithSpaceType)) return;
    if (tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)
      return;
    ((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666, MPS);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // The timeout event and every embedded block start together with the queue.
    nextOutTimeout.start();
    input.startAsEmbedded();
    outputT.startAsEmbedded();
    outputP.startAsEmbedded();
    output.startAsEmbedded();
    acceptPendingEntitiesAsync.startAsEmbedded();
    checkOnEntityRemovedAsync.startAsEmbedded();
    checkForNewLeaderAsync.startAsEmbedded();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onStartup() {
    super.onStartup();
    // Records the initial size in statistics and refreshes the location provider.
    updateStatistics();
    ProcessModelingUtilities.refreshLocation(this.entityLocation);
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
    // Resets run-time state: no pending arrivals, an empty buffer, event restarts enabled,
    // coordinates due for update, a new expiry-ordered queue and the port check armed again; the
    // buffer array and the suspended set are left as they are.
    enterPendingCount = 0;
    head = -1;
    nextTimeoutActive = true;
    lastCoordinatesUpdateTime = Double.NaN;
    // Uses the shared expiry comparator; equal expiries come out in no fixed order, and
    // executeActionOf handles all of them in one firing.
    timeoutQueue = new PriorityQueue<T>(11, timeoutOrder);
    initialized = false;
  }

  public Batch get_Batch(){
      Agent owner = getOwner();
      // Each owner accessor returns null unless the owner is of that type.
      return (owner instanceof Batch) ? (Batch)owner : null;
  }

  public Match get_Match(){
      Agent owner = getOwner();
      return (owner instanceof Match) ? (Match)owner : null;
  }

  public Assembler get_Assembler(){
      Agent owner = getOwner();
      return (owner instanceof Assembler) ? (Assembler)owner : null;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator originator) {
    // The timeout event is never logged to the database.
    if (originator == nextOutTimeout) {
      return false;
    }
    return super.isLoggingToDB(originator);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Destroys the event, ports and embedded blocks, then stops the size statistics updater and
    // logs statsSize before the superclass runs.
    nextOutTimeout.onDestroy();
    in.onDestroy();
    out.onDestroy();
    outTimeout.onDestroy();
    outPreempted.onDestroy();
    input.onDestroy();
    outputT.onDestroy();
    outputP.onDestroy();
    output.onDestroy();
    acceptPendingEntitiesAsync.onDestroy();
    checkOnEntityRemovedAsync.onDestroy();
    checkForNewLeaderAsync.onDestroy();
    statsSize.destroyUpdater_xjal();
    logToDB(statsSize, "statsSize");
    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    // Each embedded block is finished after the queue's own finish.
    input.doFinish();
    outputT.doFinish();
    outputP.doFinish();
    output.doFinish();
    acceptPendingEntitiesAsync.doFinish();
    checkOnEntityRemovedAsync.doFinish();
    checkForNewLeaderAsync.doFinish();
  }

  // Ordering rule fixed for the run: arrival order, cached priority, user comparison or reverse
  // arrival order.
  public static enum QueuingMode {
    QUEUING_FIFO,
    QUEUING_PRIORITY,
    QUEUING_COMPARISON,
    QUEUING_LIFO
  }

  // Serializable so the shared timeoutOrder can be serialized with a queue; it orders agents by
  // stored expiry through Double.compare, which sorts infinities last.
  private static final class TimeoutComparator implements Serializable, Comparator {
    private static final long serialVersionUID = 1L;

    public int compareTimeouts(Agent o1, Agent o2) {
      final ExtEntityImpl ext1 = o1.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
      final ExtEntityImpl ext2 = o2.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
      return Double.compare(ext1.timeoutTime, ext2.timeoutTime);
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareTimeouts((Agent) o1, (Agent) o2);
    }
  }

  // Point offsets of the click-sensor outline; a new array is returned on each call.
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal() {
    return(new double[]{0.0, 0.0, 38.0, 38.0, 29.0});
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal() {
    return(new double[]{0.0, 28.0, 28.0, 9.0, 0.0});
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal() {
    return(new double[]{0.0, 0.0, 0.0, 0.0, 0.0});
  }

  // Point offsets of the three-point info button.
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() {
    return(new double[]{0.0, 10.0, 10.0});
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return(new double[]{0.0, 10.0, 0.0});
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal() {
    return(new double[]{0.0, 0.0, 0.0});
  }

  // No extra elements are added to the level.
  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    // Add level elements.
    this.level.addAll(new LevelElement[0]);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int id, int button, double x, double y) {
    // Click ids: 1 consumes the click, 6 hides the counters, 9 toggles them; those two return
    // false after acting, and unknown ids go to the superclass.
    switch (id) {
      case 1: {
        return true;
      }
      case 6: {
        this.setCountersVisible(false);
        break;
      }
      case 9: {
        if (this.isCountersVisible()) {
          this.setCountersVisible(false);
          break;
        }
        this.setCountersVisible(true);
        break;
      }
      default: return super.onShapeClick(id, button, x, y);
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private void updateInfoIn(ShapeText shape) {
    shape.setX(-1.0);
    shape.setY(0.0);
    // Counter texts show entries through in, exits through out and the current size, victims
    // included.
    shape.setText(in.count());
  }

  @MireMexInternalCodegenAPI
  private void updateInfoOut(ShapeText shape) {
    shape.setX(41.0);
    shape.setY(0.0);
    shape.setText(out.count());
  }

  @MireMexInternalCodegenAPI
  private void updateInfoSize(ShapeText shape) {
    shape.setX(18.0);
    shape.setY(-27.0);
    shape.setText(size());
  }

  @MireMexInternalCodegenAPI
  private void updateInfoOutPT(ShapeText shape) {
    // The preempted and timeout counts, shown as preempted / timeout, appear only once either is
    // non-zero.
    boolean visible = (outPreempted.count() + outTimeout.count() > 0);
    shape.setVisible(visible);
    if (!visible) {
      return;
    }
    shape.setX(41.0);
    shape.setY(-17.0);
    shape.setText(format(outPreempted.count()) + " / " + format(outTimeout.count()));
  }

  @MireMexInternalCodegenAPI
  private void updateCountersVisibility(ShapeGroup shape) {
    shape.setVisible(this.isCountersVisible());
  }

  @MireMexInternalCodegenAPI
  private void updateBackgroundColor(ShapeRectangle shape) {
    // Fill is chosen by whether any entity has entered yet.
    shape.setFillColor(ColorPalette.selectLightColor(in.count() > 0));
  }

  @MireMexInternalCodegenAPI
  private void updateBarUtilization(ShapeRectangle shape) {
    // Bar width is derived by ColorPalette.rampedValue from size, capacity, the unlimited flag and
    // 40.0.
    shape.setWidth(ColorPalette.rampedValue(size(), capacity, maximumCapacity, 40.0));
    shape.setFillColor(ColorPalette.DEEP_BLUE);
  }

  @MireMexInternalCodegenAPI
  private void updateInfoButtonFill(ShapePolyLine shape) {
    shape.setFillColor(ColorPalette.ROYAL_BLUE);
  }

  @MireMexInternalCodegenAPI
  private void updateLineColor(ShapeLine shape) {
    shape.setColor(ColorConstants.white);
  }

  static{
      // One font instance is shared by all four counter texts.
      _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);
      _iconInfoOut_Font = _iconInfoIn_Font;
      _iconInfoSize_Font = _iconInfoIn_Font;
      _iconInfoOutPT_Font = _iconInfoIn_Font;
      // A single comparator instance serves every queue's timeoutQueue.
      timeoutOrder = new TimeoutComparator();
      _iconBackground_Fill_Color = new Color(0xff7aa1d9, true);
      _iconBarUtilization_Fill_Color = new Color(0xff7aa1d9, true);
  }

  public Level[] getLevels() {
    return this.levels;
  }

  @MireMexInternalCodegenAPI
  private void createIconShapes() {
    // Shapes use fixed offsets within the icon; texts, background, bar, button and button line
    // recompute their dynamic properties through the update methods before the superclass update.
    this.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 71.0, 36.0
      , 0.0
      , null
      , null
      , 5
      , _iconClickSensor_pointsDX_xjal()
      , _iconClickSensor_pointsDY_xjal()
      , _iconClickSensor_pointsDZ_xjal()
      ,true, 10.0, 1.0, LINE_STYLE_SOLID) {
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return Queue.this.onShapeClick(1, 0, x, y);
      }
    };
    this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0
      , 0.0
      , 0.0
      , ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties() {
        Queue.this.updateInfoIn(this);
        super.updateDynamicProperties();
      }
    };
    this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 32.0, 1.0
      , 0.0
      , 0.0
      , ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties() {
        Queue.this.updateInfoOut(this);
        super.updateDynamicProperties();
      }
    };
    this.iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 9.0, -14.0
      , 0.0
      , 0.0
      , ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties() {
        Queue.this.updateInfoSize(this);
        super.updateDynamicProperties();
      }
    };
    this.iconInfoOutPT = new ShapeText(SHAPE_DRAW_2D, true, 32.0, -14.0
      , 0.0
      , 0.0
      , ColorConstants.blue, "0", _iconInfoOutPT_Font, ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties() {
        Queue.this.updateInfoOutPT(this);
        super.updateDynamicProperties();
      }
    };
    this.iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 70.0, 35.0
      , 0.0
      , 0.0
      , null
      , _iconBackground_Fill_Color, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        Queue.this.updateBackgroundColor(this);
        super.updateDynamicProperties();
      }
    };
    this.iconBarUtilization = new ShapeRectangle(SHAPE_DRAW_2D, true, 110.0, 65.0
      , 0.0
      , 3.141592653589793
      , null
      , _iconBarUtilization_Fill_Color, 7.999999999999999, 29.999999999999996, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        Queue.this.updateBarUtilization(this);
        super.updateDynamicProperties();
      }
    };
    this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 100.0, 35.0
      , 0.0
      , null
      , null
      , 3
      , _iconInfoButton_pointsDX_xjal()
      , _iconInfoButton_pointsDY_xjal()
      , _iconInfoButton_pointsDZ_xjal()
      ,true, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        Queue.this.updateInfoButtonFill(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return Queue.this.onShapeClick(9, 0, x, y);
      }
    };
    this.iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 100.0, 35.0
      , 0.0
      , null
      , 10.0, 10.0
      , 0.0
      , 1.0, 10.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        Queue.this.updateLineColor(this);
        super.updateDynamicProperties();
      }
    };
    this.line6 = new ShapeLine(SHAPE_DRAW_2D, true, -1.0, 4.0
      , 0.0
      , ColorConstants.white
      , 0.0, -9.0
      , 0.0
      , 2.0, 10.0, LINE_STYLE_SOLID);
    this.line7 = new ShapeLine(SHAPE_DRAW_2D, true, 6.0, 4.0
      , 0.0
      , ColorConstants.white
      , 0.0, -9.0
      , 0.0
      , 2.0, 10.0, LINE_STYLE_SOLID);
    this.line3 = new ShapeLine(SHAPE_DRAW_2D, true, 7.0, 4.0
      , 0.0
      , ColorConstants.white
      , -19.0, 0.0
      , 0.0
      , 2.0, 10.0, LINE_STYLE_SOLID);
    this.line4 = new ShapeLine(SHAPE_DRAW_2D, true, 7.0, -5.0
      , 0.0
      , ColorConstants.white
      , -19.0, 0.0
      , 0.0
      , 2.0, 10.0, LINE_STYLE_SOLID);
    this.line5 = new ShapeLine(SHAPE_DRAW_2D, true, -8.0, 4.0
      , 0.0
      , ColorConstants.white
      , 0.0, -9.0
      , 0.0
      , 2.0, 10.0, LINE_STYLE_SOLID);
  }

  @MireMexInternalCodegenAPI
  private void createIconGroups() {
    // The four counter texts are grouped so one visibility flag and one click on the group, id 6,
    // control them together.
    this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 70.0, 50.0
      , 0.0
      , 0.0, new Object[]{this.iconInfoIn
      , this.iconInfoOut
      , this.iconInfoSize
      , this.iconInfoOutPT
      }) {
      @Override
      public void updateDynamicProperties() {
        Queue.this.updateCountersVisibility(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return Queue.this.onShapeClick(6, 0, x, y);
      }
    };
    // Static white lines forming the block's symbol.
    this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 92.0, 51.0
      , 0.0
      , 0.0, new Object[]{this.line6
      , this.line7
      , this.line3
      , this.line4
      , this.line5
      });
  }

  private void createLevels() {
    // The level must exist before createIconShapes, called here, and before doCreate adds it to
    // presentation.
    this.level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
    this.levels = new Level[]{this.level};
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

  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port) {
    if(port == in) {
      return "in";
    }
    if(port == out) {
      return "out";
    }
    if(port == outTimeout) {
      return "outTimeout";
    }
    if(port == outPreempted) {
      return "outPreempted";
    }
    return super.getNameOf(port);
  }

  // Holds a stored agent back without removing it. A regular output offer is withdrawn and a new
  // leader offered later; an expired offer is withdrawn too, with a leader check only when no
  // agent in front is suspended. Agents not in the buffer give null.
  @Override
  public T suspend(Agent agent) {
    int index = indexOf(agent);
    if (index < 0) {
      return null;
    }
    suspendedAgents.add((T) agent);
    ExtEntityImpl ext = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
    if (output.isReadyForOutput(ext)) {
      ((OutputBlock) output).cancelReady(agent);
      checkForNewLeaderAsync.scheduleEvent();
    } else if (outputT.isReadyForOutput(ext)) {
      ((OutputBlock) outputT).cancelReady(agent);
      --readyOutTimeoutCount;

      boolean good = true;
      for (int i = index - 1; i >= 0; i--) {
        if (suspendedAgents.contains(agentAt(i))) {
          good = false;
          break;
        }
      }
      if (good) {
        checkForNewLeaderAsync.scheduleEvent();
      }
    }
    return (T) agent;
  }

  @Override
  public T resume(Agent agent) {
    // Returns null for an agent that was not suspended.
    if (!suspendedAgents.remove(agent)) {
      return null;
    }
    ExtEntityImpl ext = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
    // An agent whose expiry passed while suspended was skipped by the timeout event, so it is
    // offered to the timeout output now.
    if (time() >= ext.timeoutTime) {
      ((OutputBlock) outputT).notifyReady(agent);
      ++readyOutTimeoutCount;
    } else {
      // If the resumed agent is now the first available, the old leader, the first available
      // agent behind it, loses its regular output offer, and the deferred event offers the new
      // leader.
      int index = firstAvailableIndex();
      if (agent == agentAt(index)) {
        for (int i = index + 1; i < storedCount(); i++) {
          Agent agent1 = agentAt(i);
          if (!suspendedAgents.contains(agent1)) {
            if (output.hasReady(agent1)) {
              ((OutputBlock) output).cancelReady(agent1);
            }
            break;
          }
        }
        checkForNewLeaderAsync.scheduleEvent();
      }
    }
    return (T) agent;
  }

  @Override
  void onAgentEnter(Agent agent) {
    // Called whenever an agent is taken out; with timeouts on, its expiry entry is dropped so the
    // event never fires for an agent that has left.
    if (enableTimeout) {
      removeFromTimeouts(agent);
    }
    ProcessModelingUtilities.updateEntityLocation(this, agent, entityLocation, restoreEntityLocationOnExit);
  }

  private int firstAvailableIndex() {
    final int s = storedCount();
    // Returns -1 when every stored agent is suspended, which also covers an empty buffer before
    // head is read; the head slot is checked directly before the scan.
    if (s == suspendedAgents.size()) return -1;
    if (!suspendedAgents.contains(this.agents[this.head]))
      return 0;
    for (int i = 1; i < s; i++) {
      if (!suspendedAgents.contains(agentAt(i)))
        return i;
    }
    return -1;
  }

  private int lastAvailableIndex() {
    final int s = storedCount();
    // Same rule as firstAvailableIndex, checking the tail slot first and scanning toward the head.
    if (s == suspendedAgents.size()) return -1;
    if (!suspendedAgents.contains(this.agents[this.tail]))
      return storedCount() - 1;
    for (int i = s - 2; i >= 0; i--) {
      if (!suspendedAgents.contains(agentAt(i)))
        return i;
    }
    return -1;
  }

  private int indexOf(Agent agent) {
    // Identity search over stored agents only; victims are not searched.
    final int s = storedCount();
    for (int i = 0; i < s; i++) {
      if (agent == agentAt(i)) {
        return i;
      }
    }
    return -1;
  }

  private boolean canPreempt() {
    // Preemption applies only to a limited queue, since an unlimited one never fills.
    if (enablePreemption && !maximumCapacity)
      return true;
    return false;
  }

  private void updateAfterEvent() {
    // Offers the new leader first, then pulls waiting arrivals into the freed place.
    notifyFirstReady();
    receivePendingEntities();
  }

  private void updatePriority(Agent agent) {
    // Only priority mode reads priority; the value is cached in the entity extension for
    // priorityIndex and forwardToOutput, and NaN is reported through error.
    if (queuing == QUEUING_PRIORITY) {
      double pri = priority((T)agent);
      if (Double.isNaN(pri)) {
        error(String.format("Invalid priority value %f for agent %s", pri, agent));
      }
      agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).priority = pri;
    }
  }

  /**
   * Returns true if the agent is already offered to one of the output blocks.
   *
   */
  boolean isBlockedByOutput(Agent agent) {
    // True if any of the three outputs holds a pending offer for the agent.
    ExtEntityImpl ext = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
    return output.isReadyForOutput(ext) || outputT.isReadyForOutput(ext) || outputP.isReadyForOutput(ext);
  }

  @MireMexInternalAPI
  public FlowchartActivityType defaultAgentActivityType() {
    // Agents in this block count as waiting.
    return FlowchartActivityType.WAIT;
  }

  /**
   * Sorts entities in the queue according to queuing type.
   * @deprecated {@link #sortAgents()} instead
   */
  @Deprecated
  public void sortEntities () {
    sortAgents();
  }

  {
    // The in port reports it cannot accept under the same condition as isInputFull.
    this.in = new FlowchartMappedPort(this){
      public boolean isCannotAccept() {
        return Queue.this.size() >= Queue.this.capacity && !Queue.this.maximumCapacity && !Queue.this.enablePreemption;
      }
    };
    this.out = new FlowchartMappedPort(this);
    this.outTimeout = new FlowchartMappedPort(this);
    this.outPreempted = new FlowchartMappedPort(this);
  }

  public boolean isStatisticsCollected() {
    // Statistics are collected when forced here or enabled globally.
    if (!forceStatisticsCollection && !super.isStatisticsCollected()) {
      return false;
    }
    return true;
  }

  private double currentTime() {
    return time();
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }
}
