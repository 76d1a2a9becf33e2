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
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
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
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * <p>
 * The Wait block holds agents until they are released.
 * </p>
 * <p>
 * When an agent arrives into the block, it will move to an
 * internal "processing" state.
 * </p>
 * <p>
 * When an agent is released with <code>free()</code>, it will
 * be sent from the OUT port of the block. The output
 * protocol (push or pull) is specified using the pushProtocol parameter.
 * </p>
 * <p>
 * The capacity parameter controls the number of agents that can be inside the block at the same time.
 * If more agents come to the block, they wait at the input port until some
 * other agent exits the block.
 * </p>
 * <p>
 * If timeout mode is enabled, an agent that stays in the block longer than
 * <code>timeout(agent)</code> is sent via the OUT_TIMEOUT port.
 * </p>
 * <p>
 * When preemption is enabled and the block is full, a newly arriving agent may
 * preempt an agent already inside the block, selected according to the queuing mode.
 * Preempted agents are sent via the OUT_PREEMPTED port.
 * </p>
 */
public class Wait<T extends Agent> extends DEBlockResCompatible implements EntityContainer<T>, EntityLocationUpdater, ResourceCompatibleBlock, Iterable<T> {

    //
    // Group: Parameters
    //
    
    /**
     * <p>
     * The maximum number of agents the block can contain.
     * </p>
     */
    public int capacity;
    
    /**
     * <p>
     * If this checkbox is checked, then the input port of the block will accept any number of agents.
     * </p>
     */
    public boolean maximumCapacity;
    
    /**
     * <p>
     * Defines the location of agents inside the block. If set, an agent is placed
     * at its location at the moment of arriving into the block.
     * </p>
     */
    public AnimationStaticLocationProvider entityLocation;
    
    /**
     * <p>
     * If the parameter is enabled, an agent will be sent via the OUT_TIMEOUT port in case
     * it will stay inside the block for longer than defined by the timeout method.
     */
    public boolean enableTimeout;
    
    /**
     * <p>
     * If the parameter is enabled, agents inside a full block may be sent via the OUT_PREEMPTED port
     * when a new agent arrives to the block.
     */
    public boolean enablePreemption;
    
    /**
     * <p>
     * The parameter defines which agent is preempted when a new agent arrives to the full block.
     * </p>
     *
     * <p>
     *   <b>FIFO</b> - no preemption order is applied.
     * </p>
     * <p>
     *   <b>Priority</b> - the agent with the lowest priority is preempted. Priority is calculated
     *   by the priority method.
     * </p>
     * <p>
     *   <b>Comparison</b> - agents are compared one to another using the
     *   comparisonForPreemption method to select the agent to preempt.
     * </p>
     * <p>
     *   <b>LIFO</b> - the agent that arrived earliest is preempted.
     * </p>
     */
    public Queue.QueuingMode queuing;
    
    /**
     * <p>
     * When pushProtocol is chosen, released agents are pushed to the output by the OUT port.
     * Otherwise released agents wait until they are pulled.
     * </p>
     */
    public boolean pushProtocol;
    
    /**
     * <p>
     * If enabled, the block will return agents to the locations they had when they entered the block.
     */
    public boolean restoreEntityLocationOnExit;
    
    /**
     * <p>
     * When checked, the block will collect the size
     * statistics no matter whether collection of statistics is enabled otherwise.
     */
    public boolean forceStatisticsCollection;
    

    /**
     * <p>
     * Creates a new object.
     * </p>
     */
    public Wait() {
        // The no-argument form builds no embedded blocks itself; instantiateBaseStructure_xjal
        // later calls instantiateBlocks, so readyEntities, input and the output blocks are null
        // until that has run.
        super();
    }

    /**
     * <p>
     * Creates a new object.
     * </p>
     * @param capacity the maximum number of agents the block can contain
     * @param maximumCapacity if true, the block accepts any number of agents
     * @param entityLocation location of agents inside the block
     * @param enableTimeout enables leaving by timeout via the OUT_TIMEOUT port
     * @param enablePreemption enables preemption via the OUT_PREEMPTED port
     * @param queuing defines which agent is preempted
     * @param pushProtocol whether released agents are pushed to the output
     * @param restoreEntityLocationOnExit whether agents return to their entry locations on exit
     * @param forceStatisticsCollection whether statistics are always collected
     */
    public Wait(
        int capacity,
        boolean maximumCapacity,
        AnimationStaticLocationProvider entityLocation,
        boolean enableTimeout,
        boolean enablePreemption,
        Queue.QueuingMode queuing,
        boolean pushProtocol,
        boolean restoreEntityLocationOnExit,
        boolean forceStatisticsCollection) {
        // The parameters are marked as set first; the fields below are then assigned directly, so
        // none of the onChange hooks run and capacity is validated only later, in onCreate.
        markParametersAreSet();
        this.capacity = capacity;
        this.maximumCapacity = maximumCapacity;
        this.entityLocation = entityLocation;
        this.enableTimeout = enableTimeout;
        this.enablePreemption = enablePreemption;
        this.queuing = queuing;
        this.pushProtocol = pushProtocol;
        this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
        this.forceStatisticsCollection = forceStatisticsCollection;
    }

    //
    // Group: API
    //
    @MireMexInternalCodegenAPI public int _capacity_DefaultValue_xjal() { return (100); }
    /**
     * Every setter follows one pattern: return at once if the value is unchanged, keep the old
     * value, store the new one, run the matching onChange_..._xjal hook with the old value, then
     * call onChange(). For example set_capacity(8) on a block with capacity 5 runs the hook with
     * 5, which sees the increase and schedules an attempt to take waiting agents.
     */
    public void set_capacity(int capacity) { if (capacity == this.capacity) return; int oldCapacity = this.capacity; this.capacity = capacity; onChange_capacity_xjal(oldCapacity); onChange(); }
    /**
     * Passes the current value as the old value, so the hook's increase test capacity>oldValue is
     * false and only the positive-capacity check runs; no waiting agents are accepted from this
     * path.
     */
    protected void onChange_capacity() { onChange_capacity_xjal(this.capacity); }
    /** called on each change of field "capacity". **/
    @MireMexInternalCodegenAPI protected void onChange_capacity_xjal(int oldValue) {
      // Zero or a negative capacity reaches error whichever path changed it, including
      // setParameter with callOnChange.
      if(capacity<=0) error(Messages.formatMessage(Messages.capacityMustBePositive, new Object[0]));
      // With maximumCapacity set the input already accepts everything, so only a real increase of
      // a limited capacity needs to wake agents waiting at the input.
      if(capacity>oldValue && !maximumCapacity)
      {
        // The accept runs through the asynchronous action, whose action ends in receivePending,
        // instead of pulling agents inside the setter call itself.
        acceptPendingEntitiesAsync.scheduleEvent();// more capacity available, try to receive more if needed
      }
    }
    @MireMexInternalCodegenAPI public boolean _maximumCapacity_DefaultValue_xjal() { return (false); }
    /**
     * The hook for maximumCapacity is empty, so switching it on does not by itself pull waiting
     * agents; they are taken on the next receivePending, which runs when an agent leaves through
     * any output or after a removal.
     */
    public void set_maximumCapacity(boolean maximumCapacity) { if (maximumCapacity == this.maximumCapacity) return; boolean oldMaximumCapacity = this.maximumCapacity; this.maximumCapacity = maximumCapacity; onChange_maximumCapacity_xjal(oldMaximumCapacity); onChange(); }
    protected void onChange_maximumCapacity() { onChange_maximumCapacity_xjal(this.maximumCapacity); }
    /** called on each change of field "maximumCapacity". **/
    @MireMexInternalCodegenAPI protected void onChange_maximumCapacity_xjal(boolean oldValue) {
    }
    @MireMexInternalCodegenAPI public AnimationStaticLocationProvider _entityLocation_DefaultValue_xjal() { return (null); }
    /**
     * entityLocation is compared by reference, so assigning an equal but distinct provider still
     * counts as a change and runs the hook.
     */
    public void set_entityLocation(AnimationStaticLocationProvider entityLocation) { if (entityLocation == this.entityLocation) return; AnimationStaticLocationProvider oldEntityLocation = this.entityLocation; this.entityLocation = entityLocation; onChange_entityLocation_xjal(oldEntityLocation); onChange(); }
    protected void onChange_entityLocation() { onChange_entityLocation_xjal(this.entityLocation); }
    /** called on each change of field "entityLocation". **/
    @MireMexInternalCodegenAPI protected void onChange_entityLocation_xjal(AnimationStaticLocationProvider oldValue) {
        //needs refresh
        ProcessModelingUtilities.refreshLocation(entityLocation);
    }
    @MireMexInternalCodegenAPI public boolean _enableTimeout_DefaultValue_xjal() { return (false); }
    /**
     * The hook reached from here always calls error with the parameter name, for any change; the
     * field has already been assigned when that call happens.
     */
    public void set_enableTimeout(boolean enableTimeout) { if (enableTimeout == this.enableTimeout) return; boolean oldEnableTimeout = this.enableTimeout; this.enableTimeout = enableTimeout; onChange_enableTimeout_xjal(oldEnableTimeout); onChange(); }
    protected void onChange_enableTimeout() { onChange_enableTimeout_xjal(this.enableTimeout); }
    /** called on each change of field "enableTimeout". **/
    @MireMexInternalCodegenAPI protected void onChange_enableTimeout_xjal(boolean oldValue) {
        // Same guard as for enablePreemption and queuing: every change through the setter ends
        // here.
        error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "enableTimeout"));
    }
    /**
     * <p>Defines the timeout of an agent inside the Wait block.
     * A negative value is an error.
     * </p>
     * Default code: <code><pre>return 100;</pre></code>
     * @see #enableTimeout
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double timeout(T agent) { return 100; }

    /**
     * Converts the user timeout, whose code is in seconds as the two getUnits methods below
     * report, into the requested units; the default 100 converted to MINUTE gives about 1.667.
     */
    public final double timeout(T agent, TimeUnits timeUnits) { return SECOND.convertTo(timeout(agent), timeUnits); }
    @MireMexInternalCodegenAPI public TimeUnits getUnitsForCodeOf_timeout() { return SECOND; }
    @MireMexInternalCodegenAPI public TimeUnits getUnitsOf_timeout() { return SECOND; }
    @MireMexInternalCodegenAPI public boolean _enablePreemption_DefaultValue_xjal() { return (false); }
    /**
     * As with enableTimeout, any change made through this setter ends in an error call from its
     * hook.
     */
    public void set_enablePreemption(boolean enablePreemption) { if (enablePreemption == this.enablePreemption) return; boolean oldEnablePreemption = this.enablePreemption; this.enablePreemption = enablePreemption; onChange_enablePreemption_xjal(oldEnablePreemption); onChange(); }
    protected void onChange_enablePreemption() { onChange_enablePreemption_xjal(this.enablePreemption); }
    /** called on each change of field "enablePreemption". **/
    @MireMexInternalCodegenAPI protected void onChange_enablePreemption_xjal(boolean oldValue) {
        error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "enablePreemption"));
    }
    @MireMexInternalCodegenAPI public Queue.QueuingMode _queuing_DefaultValue_xjal() { return (QUEUING_FIFO); }
    /**
     * The queuing mode is compared by reference on the enum constant; a real change reaches the
     * hook, which always calls error.
     */
    public void set_queuing(Queue.QueuingMode queuing) { if (queuing == this.queuing) return; Queue.QueuingMode oldQueuing = this.queuing; this.queuing = queuing; onChange_queuing_xjal(oldQueuing); onChange(); }
    protected void onChange_queuing() { onChange_queuing_xjal(this.queuing); }
    /** called on each change of field "queuing". **/
    @MireMexInternalCodegenAPI protected void onChange_queuing_xjal(Queue.QueuingMode oldValue) {
        error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "queuing"));
    }
    /**
     * Priority of the agent, used in Priority queuing mode.
     * Agents with lower priority are preempted first.
     * 
     * The default code returns <code>0</code>.
     */
    public double priority(T agent) { return 0; }
    
    /**
     * Compares two agents for preemption in Comparison queuing mode.
     * Returns true if the second agent should be preempted rather than the first one.
     * 
     * The default code returns <code>false</code>.
     */
    public boolean comparisonForPreemption(T agent1, T agent2) { return false; }
    @MireMexInternalCodegenAPI public boolean _pushProtocol_DefaultValue_xjal() { return (false); }
    /**
     * pushProtocol is one of the parameters that can change at run time: its hook forwards the new
     * value to readyEntities, the buffer that holds released agents, so the next releases follow
     * the new protocol.
     */
    public void set_pushProtocol(boolean pushProtocol) { if (pushProtocol == this.pushProtocol) return; boolean oldPushProtocol = this.pushProtocol; this.pushProtocol = pushProtocol; onChange_pushProtocol_xjal(oldPushProtocol); onChange(); }
    protected void onChange_pushProtocol() { onChange_pushProtocol_xjal(this.pushProtocol); }
    /** called on each change of field "pushProtocol". **/
    @MireMexInternalCodegenAPI protected void onChange_pushProtocol_xjal(boolean oldValue) {
        readyEntities.set_pushProtocol(pushProtocol);// change protocol of output buffer accordingly
    }
    /**
     * Defaults to true, so unless changed an agent leaving the block gets back the location it had
     * on entry; enterBlock and onAgentEnter(Agent) both pass this flag to the location helper.
     */
    @MireMexInternalCodegenAPI public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() { return (true); }
    public void set_restoreEntityLocationOnExit(boolean restoreEntityLocationOnExit) { if (restoreEntityLocationOnExit == this.restoreEntityLocationOnExit) return; boolean oldRestoreEntityLocationOnExit = this.restoreEntityLocationOnExit; this.restoreEntityLocationOnExit = restoreEntityLocationOnExit; onChange_restoreEntityLocationOnExit_xjal(oldRestoreEntityLocationOnExit); onChange(); }
    protected void onChange_restoreEntityLocationOnExit() { onChange_restoreEntityLocationOnExit_xjal(this.restoreEntityLocationOnExit); }
    /** called on each change of field "restoreEntityLocationOnExit". **/
    @MireMexInternalCodegenAPI protected void onChange_restoreEntityLocationOnExit_xjal(boolean oldValue) {
    }
    @MireMexInternalCodegenAPI public boolean _forceStatisticsCollection_DefaultValue_xjal() { return (false); }
    /**
     * No hook work is needed, because isStatisticsCollected reads the field on every call; the
     * change affects the next statistics sample taken by updateStatistics().
     */
    public void set_forceStatisticsCollection(boolean forceStatisticsCollection) { if (forceStatisticsCollection == this.forceStatisticsCollection) return; boolean oldForceStatisticsCollection = this.forceStatisticsCollection; this.forceStatisticsCollection = forceStatisticsCollection; onChange_forceStatisticsCollection_xjal(oldForceStatisticsCollection); onChange(); }
    protected void onChange_forceStatisticsCollection() { onChange_forceStatisticsCollection_xjal(this.forceStatisticsCollection); }
    /** called on each change of field "forceStatisticsCollection". **/
    @MireMexInternalCodegenAPI protected void onChange_forceStatisticsCollection_xjal(boolean oldValue) {
    }
    /**
     * <p>Called when agent enters the block via the IN port.
     * </p>
     * @param agent entered agent
     */
    public void onEnter(T agent) {}

    /**
     * <p>Called when agent leaves the block by the OUT port.
     * </p>
     * @param agent exited agent
     */
    public void onExit(T agent) {}

    /**
     * <p>Called when agent leaves the block by the OUT_TIMEOUT port.
     * </p>
     * @param agent exited agent
     */
    public void onExitTimeout(T agent) {}

    /**
     * <p>Called when agent leaves the block by the OUT_PREEMPTED port.
     * </p>
     * @param agent exited agent
     */
    public void onExitPreempted(T agent) {}

    /**
     * <p>Called when agent is removed from the block.
     * </p>
     * @param agent removed agent
     */
    @Override
    public void onRemove(T agent) {}

    @Override
    public void setParametersToDefaultValues() {
        // Base parameters are reset first, then each field takes its generated default: capacity
        // 100, no maximum capacity, no location, timeout and preemption off, FIFO queuing, pull
        // protocol, restore-location on and forced statistics off.
        super.setParametersToDefaultValues();
        capacity = _capacity_DefaultValue_xjal();
        maximumCapacity = _maximumCapacity_DefaultValue_xjal();
        entityLocation = _entityLocation_DefaultValue_xjal();
        enableTimeout = _enableTimeout_DefaultValue_xjal();
        enablePreemption = _enablePreemption_DefaultValue_xjal();
        queuing = _queuing_DefaultValue_xjal();
        pushProtocol = _pushProtocol_DefaultValue_xjal();
        restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
        forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String name, Object value, boolean callOnChange) {
        // With callOnChange the typed setter runs, so the no-change shortcut, the hooks and
        // onChange apply; otherwise the field is written directly with no checks at all. Names not
        // listed fall through to the superclass, whose result is returned.
        switch (name) {
        case "capacity":
            // Any Number is accepted and truncated by intValue, so a value of 12.7 sets capacity
            // 12; a value that is not a Number fails the cast.
            if (callOnChange) set_capacity(((Number) value).intValue()); else capacity = ((Number) value).intValue();
            return true;
        case "maximumCapacity":
            // Boolean parameters are unboxed after the cast, so a null value ends in a
            // NullPointerException instead of storing false.
            if (callOnChange) set_maximumCapacity((Boolean) value); else maximumCapacity = (Boolean) value;
            return true;
        case "entityLocation":
            if (callOnChange) set_entityLocation((AnimationStaticLocationProvider) value); else entityLocation = (AnimationStaticLocationProvider) value;
            return true;
        case "enableTimeout":
            if (callOnChange) set_enableTimeout((Boolean) value); else enableTimeout = (Boolean) value;
            return true;
        case "enablePreemption":
            if (callOnChange) set_enablePreemption((Boolean) value); else enablePreemption = (Boolean) value;
            return true;
        case "queuing":
            if (callOnChange) set_queuing((Queue.QueuingMode) value); else queuing = (Queue.QueuingMode) value;
            return true;
        case "pushProtocol":
            if (callOnChange) set_pushProtocol((Boolean) value); else pushProtocol = (Boolean) value;
            return true;
        case "restoreEntityLocationOnExit":
            if (callOnChange) set_restoreEntityLocationOnExit((Boolean) value); else restoreEntityLocationOnExit = (Boolean) value;
            return true;
        case "forceStatisticsCollection":
            if (callOnChange) set_forceStatisticsCollection((Boolean) value); else forceStatisticsCollection = (Boolean) value;
            return true;
        default:
            break;
        }
        return super.setParameter(name, value, callOnChange);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getParameter(String name) {
        // Primitives are returned boxed and the reference-typed parameters as stored; because the
        // cast to T is unchecked, a caller asking for the wrong type fails only where it uses the
        // result.
        switch (name) {
        case "capacity": return (T) Integer.valueOf(capacity);
        case "maximumCapacity": return (T) Boolean.valueOf(maximumCapacity);
        case "entityLocation": return (T) entityLocation;
        case "enableTimeout": return (T) Boolean.valueOf(enableTimeout);
        case "enablePreemption": return (T) Boolean.valueOf(enablePreemption);
        case "queuing": return (T) queuing;
        case "pushProtocol": return (T) Boolean.valueOf(pushProtocol);
        case "restoreEntityLocationOnExit": return (T) Boolean.valueOf(restoreEntityLocationOnExit);
        case "forceStatisticsCollection": return (T) Boolean.valueOf(forceStatisticsCollection);
        default:
            break;
        }
        return (T) super.getParameter(name);
    }

    @Override
    public String[] getParameterNames() {
        // parameterNames is static, so the array is built on the first call by any Wait instance
        // and then shared by all of them; it lists the superclass names first and this class's
        // nine names after them.
        String[] result = parameterNames;
        if (result == null) {
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("capacity");
            list.add("maximumCapacity");
            list.add("entityLocation");
            list.add("enableTimeout");
            list.add("enablePreemption");
            list.add("queuing");
            list.add("pushProtocol");
            list.add("restoreEntityLocationOnExit");
            list.add("forceStatisticsCollection");
            result = list.toArray(new String[list.size()]);
            parameterNames = result;
        }
        return result;
    }

    /**
     * Stores the ordering key that forwardToOutput reads from the agent's priority value; FIFO and
     * Comparison modes store nothing, because their preemption choice does not read priority.
     */
    private void assignQueuingKey(T agent){
        switch(queuing){
            case QUEUING_PRIORITY:
                // Priority keys come from the user priority method; since forwardToOutput takes
                // the minimum key, lower values are preempted first.
                double priority = priority(agent);
                // NaN compares false with every key and could never become the minimum in
                // forwardToOutput, so it is rejected here; infinities are accepted as ordinary
                // keys.
                if(Double.isNaN(priority)) {
                    error(String.format("Invalid priority value %f for agent %s", priority, agent));
                }
                agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).priority = priority;
                break;

            // LIFO keys come from a rising counter, so the newest agent always holds the largest
            // key and the minimum belongs to the earliest arrival still inside the block.
            case QUEUING_LIFO:
                // shift keys back to keep the counter bounded
                if(priorityCounter >= 1e15){
                    // When the counter reaches 1e15 every stored key is lowered by 1e15 and
                    // counting restarts at 0, which keeps the relative order: a key of
                    // 999999999999990 becomes -10, still below the next key 0. Staying far below
                    // 2^53 keeps each counter step exact in a double.
                    priorityCounter = 0;
                    for(T e : this){
                        ExtEntityImpl xEntity = e.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
                        xEntity.priority -= 1e15;
                    }
                }
                agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).priority = priorityCounter++;
                break;

            default:
                break;
        }
    }
    
    /**
     * Short aliases of the Queue modes for use in model code; onCreate accepts only these four
     * values for the queuing parameter.
     */
    public static final Queue.QueuingMode QUEUING_FIFO = Queue.QueuingMode.QUEUING_FIFO;
    public static final Queue.QueuingMode QUEUING_PRIORITY = Queue.QueuingMode.QUEUING_PRIORITY;
    public static final Queue.QueuingMode QUEUING_COMPARISON = Queue.QueuingMode.QUEUING_COMPARISON;
    public static final Queue.QueuingMode QUEUING_LIFO = Queue.QueuingMode.QUEUING_LIFO;
    
    //
    // Implementation
    //

    public StatisticsContinuous  statsSize = new StatisticsContinuous();
    /**
     * One event serves all agents: it is restarted to the earliest deadline in the timeout queue,
     * and its action releases every agent due at that time.
     */
    public EventTimeout          nextOutTimeout = new EventTimeout(this);
    /**
     * A LinkedHashSet keeps entry order and rejects duplicates, so scans such as
     * retrieveForTransmission and the preemption search visit agents oldest first.
     */
    LinkedHashSet<T>      processingEntities = new LinkedHashSet<>();/* agents that fully entered the block */
    /**
     * Filled by suspend from processingEntities; these agents still count in size() and so keep
     * occupying capacity, resume returns them to processing, and free moves them straight to the
     * ready buffer.
     */
    LinkedHashSet<T>      suspendedEntities = new LinkedHashSet<>();
 
    /**
     * Created in instantiate_readyEntities_xjal; its onExit runs releaseReadyEntity, so every
     * departure through out records statistics, calls the user onExit and tries to refill the
     * freed place.
     */
    @MireMexInternalAPI public OutputBuffer<T>       readyEntities;/* released agents waiting to leave via the out port */
    /**
     * Its callbacks are wired to the private methods from isInputOpen to isFullForInput, so entry,
     * diversion to preemption and refusal are all decided by this class.
     */
    @MireMexInternalAPI public InputBlock<T>         input;/*input part of the block (Enter)*/
    /**
     * Always push protocol; its retrieval callbacks hand over only agents whose timeout has
     * already fired.
     */
    @MireMexInternalAPI public OutputBlock<T>        outputT;/*output part of the block (Exit), for timeout*/
    /**
     * Always push protocol; it emits the agents in the preempt queue and also new arrivals that
     * were chosen for preemption themselves.
     */
    @MireMexInternalAPI public OutputBlock<T>        outputP;/*output part of the block (Exit), for preemption*/
    /**
     * Triggered by the capacity hook, by an exit through out and by remove(); its action only calls
     * receivePending, so the refill happens outside the triggering call.
     */
    @MireMexInternalAPI public AsynchronousSingleAction_xjal acceptPendingEntitiesAsync;/*receiving pending agents*/
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;/* cached parameter names */

    /**
     * View area at the block's origin, reported by getViewAreas under the key _origin_VA.
     */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);
    
    /*Agents who should be released by preemption*/
    private ArrayList<T> preemptQueue = new ArrayList<>();

    /* The variable holds count of agents arrived but not fully entered*/
    private int enteredCount;
    /* 
     * disables timer restarts while pending agents are received
     */
    private boolean updateTimeouts;
    /*
     * timeout order
     */
    private static final Comparator<Agent> timeoutOrder = new TimeoutComparator();
    
    /*
     * Queue to track agent timeouts
     */
    @MireMexCustomSerialization
    private transient PriorityQueue<T> timeoutQueue;
    
    /*
     * Number of agents notified to leave by timeout that have not exited yet.
     */
    private int exitedTimeoutCount;
     
    /*
     * Counter assigning queuing keys in LIFO mode
     */
    private double priorityCounter;
    /*
     * Last time coordinates were updated.
     */
    private double lastCoordinatesTime;
    
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(Wait.class);

    /**
     * These public ports are mapped in doCreate onto the embedded blocks: in to input.in, out to
     * readyEntities.out, outTimeout to outputT.out and outPreempted to outputP.out.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    public FlowchartMappedPort out = new FlowchartMappedPort(this);
    public FlowchartMappedPort outTimeout = new FlowchartMappedPort(this);
    public FlowchartMappedPort outPreempted = new FlowchartMappedPort(this);

    
    @MireMexInternalCodegenAPI public Map<String, IElementDescriptor> getElementDesciptors() { return elementDescriptors; }
    @Override  @MireMexInternalCodegenAPI
    public String getNameOf(EventTimeout event) {
      if (event == nextOutTimeout) {
        return "nextOutTimeout";
      }
      else {
        return super.getNameOf(event);
      }
    }

    /**
     * The firing times of nextOutTimeout are set by the restartTo calls in enterBlock,
     * receivePending, removeFromTimeoutQueue and its own action, each aiming it at the earliest
     * deadline in the timeout queue.
     */
    @Override  @MireMexInternalCodegenAPI
    public EventTimeout.Mode getModeOf(EventTimeout event) {
      if (event == nextOutTimeout) {
        return EVENT_TIMEOUT_MODE_USER;
      }
      return super.getModeOf(event);
    }

    @Override  @MireMexInternalCodegenAPI
    public double getFirstOccurrenceTime(EventTimeout event) {
      if (event == nextOutTimeout) {
        return toModelTime(0, MINUTE);
      }
      return super.getFirstOccurrenceTime(event);
    }

    @Override  @MireMexInternalCodegenAPI
    public double evaluateTimeoutOf(EventTimeout event) {
      if (event == nextOutTimeout) {
        return toModelTime(1, MINUTE);
      }
      return super.evaluateTimeoutOf(event);
    }

    @Override  @MireMexInternalCodegenAPI
    public void executeActionOf(EventTimeout event) {
      if (event == nextOutTimeout) {
        // The event fires at the deadline of the queue head, so the head is polled first and
        // handled inside the loop below.
        T a = timeoutQueue.poll();
        ExtEntityImpl flow = a.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
        // Deadline of this batch; every further agent whose timeoutTime equals it is handled in the same
        // firing instead of scheduling another event at the same time.
        double time = flow.timeoutTime;
        // notify all agents whose timeout is due at this time
        while (true){
            // When readyEntities.output.isReadyForOutput(flow) holds, the agent is taken out of the ready buffer
            // and put back into processingEntities, which is where outputT's retrieval callbacks
            // look for agents to emit.
            if(readyEntities.output.isReadyForOutput(flow)){
                readyEntities.remove(a, this);
                processingEntities.add(a);
            }
            // exitedTimeoutCount rises here and falls in exitAfterTimeout, so it counts agents
            // notified by timeout that have not left yet.
            exitedTimeoutCount++;//one more agent registered to go out by timeout
            // outputT later fetches the agent through retrieveForTransmission or
            // removeFromProcessing, both of which take it out of processingEntities.
            outputT.notifyReady(a);
            
            // With no deadlines left the method returns without restarting the timer, since there
            // is nothing to aim it at.
            if (timeoutQueue.isEmpty()) return;
            a = timeoutQueue.peek();
            flow = a.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
            // Example: deadlines 5, 5 and 8 at time 5 - both agents due at 5 are polled and
            // notified in this loop, the one due at 8 is only peeked, the loop breaks and the
            // timer is restarted to 8.
            if(flow.timeoutTime != time) break;
            a = timeoutQueue.poll();
        }
        // flow now belongs to the peeked head, which is still in the queue, so the timer aims at
        // that agent's deadline.
        nextOutTimeout.restartTo(flow.timeoutTime);
        return;
      }
      super.executeActionOf(event);
    }

    @Override public String getNameOf(Agent agent) {
      if (agent == readyEntities) {
        return "readyEntities";
      }
      if (agent == input) {
        return "input";
      }
      if (agent == outputT) {
        return "outputT";
      }
      if (agent == outputP) {
        return "outputP";
      }
      if (agent == acceptPendingEntitiesAsync) {
        return "acceptPendingEntitiesAsync";
      }
      return super.getNameOf(agent);
    }

    @Override public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
      return super.getAnimationSettingsOf(agent);
    }

    @Override public String getNameOf(AgentList<?> agentList) {
      return super.getNameOf(agentList);
    }

    @Override public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
      return super.getAnimationSettingsOf(agentList);
    }

    protected OutputBuffer<T> instantiate_readyEntities_xjal() {
        // Embedded buffer with database logging disabled; departures through its out port are
        // routed to releaseReadyEntity.
        return new OutputBuffer<T>(getEngine(), this, null) {
        @Override public @MireMexInternalCodegenAPI boolean isLoggingToDB(LoggingType loggingType) { return false;  }

        @Override public void onExit(T agent) { releaseReadyEntity(this, agent); }
    };
    }
    private void configureReadyEntities(OutputBuffer<T> instance, TableInput parameters) {
        // pushProtocol is copied from the block here and kept in step later by
        // onChange_pushProtocol_xjal; the out port may stay disconnected, and this block is
        // registered as the buffer's onBeforeRemoveListener.
        instance.pushProtocol = pushProtocol;
        instance.allowDisconnectedOutPort = true;
        instance.onBeforeRemoveListener = this;
    }
    @MireMexInternalCodegenAPI
    private void setReadyEntitiesSpeed(OutputBuffer<T> instance, TableInput parameters) { instance.setSpeed(10, MPS); }
    protected InputBlock<T> instantiate_input_xjal() {
        // Each input callback delegates to a private method of this class that takes the input
        // block as its first argument, so the entry rules live here rather than in InputBlock.
        return new InputBlock<T>(getEngine(), this, null) {
        @Override public @MireMexInternalCodegenAPI boolean isLoggingToDB(LoggingType loggingType) { return false;  }

        @Override public boolean isOpen() { return isInputOpen(this); }
        @Override public boolean forwardImmediatelyToOutput(T entity, boolean strict) { return forwardToOutput(this, entity, strict); }
        @Override public OutputBlock outputBlock(T entity, boolean strict) { return selectOutputBlock(this, entity, strict); }
        @Override public boolean receiveImmediately(T entity, boolean strict) { return canReceiveImmediately(this, entity, strict); }
        @Override public void onAtEnter(T entity) { incrementEnterCount(this, entity); }
        @Override public void onCancelEnter(T entity, boolean counted) { cancelEntering(this, entity, counted); }
        @Override public void onEnter(T entity, boolean counted) { enterBlock(this, entity, counted); }
        @Override public boolean isCannotAccept() { return isFullForInput(this); }
    };
    }
    private void configureInput(InputBlock<T> instance, TableInput parameters) {
    }
    @MireMexInternalCodegenAPI
    private void setInputSpeed(InputBlock<T> instance, TableInput parameters) { instance.setSpeed(10, MPS); }
    protected OutputBlock<T> instantiate_outputT_xjal() {
        // Timeout output: agents are handed over either by request, through
        // retrieveForTransmission, or immediately, through removeFromProcessing; both drop the
        // agent from processingEntities and, through onAgentEnter(Agent), from the timeout queue.
        return new OutputBlock<T>(getEngine(), this, null) {
        @Override public @MireMexInternalCodegenAPI boolean isLoggingToDB(LoggingType loggingType) { return false;  }

        @Override public T entityRetrievalByRequest(List<DEPort> portsToCheck, boolean strict) { return retrieveForTransmission(this, portsToCheck, strict); }
        @Override public void entityRetrievalImmediate(T entity) { removeFromProcessing(this, entity); }
        @Override public void onExit(T entity) { exitAfterTimeout(this, entity); }
    };
    }
    private void configureOutputT(OutputBlock<T> instance, TableInput parameters) {
        // Push protocol is fixed here whatever the block's pushProtocol parameter says; that
        // parameter affects only readyEntities.
        instance.pushProtocol = true;
        instance.allowDisconnectedOutPort = instance._allowDisconnectedOutPort_DefaultValue_xjal();
    }
    @MireMexInternalCodegenAPI
    private void setOutputTSpeed(OutputBlock<T> instance, TableInput parameters) { instance.setSpeed(10, MPS); }
    protected OutputBlock<T> instantiate_outputP_xjal() {
        // Preemption output: retrievePreempted serves the preempt queue first and otherwise hands
        // on a new agent taken from the input.
        return new OutputBlock<T>(getEngine(), this, null) {
        @Override public @MireMexInternalCodegenAPI boolean isLoggingToDB(LoggingType loggingType) { return false;  }

        @Override public T entityRetrievalByRequest(List<DEPort> portsToCheck, boolean strict) { return retrievePreempted(this, portsToCheck, strict); }
        @Override public void onExit(T entity) { exitPreempted(this, entity); }
    };
    }
    private void configureOutputP(OutputBlock<T> instance, TableInput parameters) {
        instance.pushProtocol = true;
        instance.allowDisconnectedOutPort = instance._allowDisconnectedOutPort_DefaultValue_xjal();
    }
    @MireMexInternalCodegenAPI
    private void setOutputPSpeed(OutputBlock<T> instance, TableInput parameters) { instance.setSpeed(10, MPS); }
    protected AsynchronousSingleAction_xjal instantiate_acceptPendingEntitiesAsync_xjal() {
        // The action only calls receivePending, which lets capacity increases and removals defer
        // the pulling of waiting agents.
        return new AsynchronousSingleAction_xjal(getEngine(), this, null) {
        @Override public @MireMexInternalCodegenAPI boolean isLoggingToDB(LoggingType loggingType) { return false;  }

        @Override public void action() { acceptPendingEntities(this); }
    };
    }
    private void configureAcceptPendingEntities(AsynchronousSingleAction_xjal instance, TableInput parameters) {
    }
    @MireMexInternalCodegenAPI
    private void setAcceptPendingEntitiesSpeed(AsynchronousSingleAction_xjal instance, TableInput parameters) { instance.setSpeed(10, MPS); }

    /**
     * Runs once for each agent leaving through out: the new size is sampled, the user onExit runs,
     * then the refill of the freed place from the input is scheduled, so the leaving agent enters
     * the next block before a newcomer can act on it (a Seize newcomer may preempt its units).
     */
    private void releaseReadyEntity(OutputBuffer<T> buffer, T entity) {
        updateStatistics();// Refresh statistics
        onExit(entity);
        acceptPendingEntitiesAsync.scheduleEvent(); // try to receive pending agents into the freed capacity
    }
    
    /**
     * The input is never closed; refusal is signalled instead through isFullForInput and
     * canReceiveImmediately.
     */
    private boolean isInputOpen(InputBlock<T> block) {
      return true;
    }
    /**
     * Decides for a new agent at the input whether it goes straight to outputP (true) or stays on
     * the entry path (false); when the block is full and preemption is active it also picks a
     * victim inside. selectOutputBlock names outputP as the target of every true result.
     */
    private boolean forwardToOutput(InputBlock<T> block, T entity, boolean strict) {
      // Preemption is inactive when enablePreemption is off or when maximumCapacity makes the
      // block never full.
      if(!isPreemptionActive()){
          return false;//enter processing
      }

      // The key is assigned to every arriving agent while preemption is active, even when there is
      // room, so that later arrivals can be compared with it.
      assignQueuingKey(entity);
      //select an agent to preempt only if there is no capacity
      if(strict && size() >= capacity){

          //the agent to preempt may be the new one, a processing one or a ready one
          boolean fromProcessing = true;

          // The new agent is the starting candidate, so in FIFO mode, where no scan runs, the
          // arrival itself is the one preempted.
          Agent toPreempt = entity;
          double min = Double.MAX_VALUE;

          switch(queuing){
              case QUEUING_LIFO:
              case QUEUING_PRIORITY:
                  // In Priority and LIFO modes the lowest priority wins, and the strict < keeps the
                  // current candidate on ties. Example: new key 3, processing keys 3 and 5 - the
                  // minimum stays 3 from the new agent, which is then sent to OUT_PREEMPTED.
                  min = toPreempt.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).priority;// priority is set at entrance moment
                  for(Agent e : processingEntities){
                      double g = e.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).priority;
                      if(g<min){
                        min= g;
                        toPreempt = e;
                        fromProcessing = true;
                      }
                  }

                  // Released agents still waiting in the ready buffer are candidates too; a win
                  // here marks the victim as taken from the ready buffer rather than from
                  // processing.
                  for(Agent e : readyEntities){
                      double g = e.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).priority;
                      if(g<min){
                        min= g;
                        toPreempt = e;
                        fromProcessing = false;
                      }
                  }
              break;

              // comparisonForPreemption(current, e) returning true makes e the new candidate, so
              // the result is the last agent that beat the running candidate, with processing
              // agents scanned before ready ones.
              case QUEUING_COMPARISON:
                  for(Agent e : processingEntities){
                      if( comparisonForPreemption((T)toPreempt, (T)e)) toPreempt = e;
                  }

                  for(Agent e : readyEntities){
                      if( comparisonForPreemption((T)toPreempt, (T)e)) {
                          toPreempt = e;
                          fromProcessing = false;
                      }
                  }
              break;

              default:
              break;
          }

          // The arrival preempts itself: it leaves the entering count and true sends it to outputP
          // without entering.
          if( toPreempt == entity ){
            enteredCount--;//preempt new agent
            return true;
          }

          final ExtEntityImpl xPreempting = toPreempt.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
          if( fromProcessing ){

              // A processing victim may already be notified to outputT by its timeout; when
              // outputT.isReadyForOutput(xPreempting) holds, that notification is cancelled before the victim
              // joins the preempt queue.
              if( !processingEntities.remove(toPreempt) ){
                  // If the candidate is no longer in processingEntities, nothing is preempted and
                  // the arrival simply waits.
                  toPreempt = null;//protect
              }else if(outputT.isReadyForOutput(xPreempting)) {
                  outputT.cancelReady((T) toPreempt);
              }

          }else{
              // A victim that is suspended inside the ready buffer is never taken; the arrival
              // then waits without any agent being preempted.
              if( !readyEntities.isSuspended(toPreempt) ){
                readyEntities.remove(toPreempt, this);//pick up agent 
              }else{
                  toPreempt = null;//protect
              }
          }

          // The victim records the arrival in its preemptingAgent value before joining the preempt queue;
          // enterBlock clears that link once the arrival has entered.
          if( toPreempt != null ) {
              xPreempting.preemptingAgent = entity;//mark new one
              preemptQueue.add((T) toPreempt);
              outputP.notifyReady((T) toPreempt);
          }

          // false keeps the arrival on the normal entry path; size() is unchanged at this point
          // because the victim now counts in preemptQueue instead of its old collection.
          return false;

      }
      return false;
    }
    /**
     * Only outputP is ever named, matching forwardToOutput, which returns true only for an arrival
     * preempted on the spot.
     */
    private OutputBlock selectOutputBlock(InputBlock<T> block, T entity, boolean strict) {
      return outputP;
    }
    /**
     * Example: capacity 3 with 2 ready and 1 processing agent gives size 3, so there is no
     * immediate entry unless maximumCapacity is set.
     */
    private boolean canReceiveImmediately(InputBlock<T> block, T entity, boolean strict) {
      return (size()<capacity)||maximumCapacity;/* has space? */
    }
    /**
     * enteredCount counts agents that arrived at the input but have not completed entry;
     * receivePending keeps pulling only while it is positive.
     */
    private void incrementEnterCount(InputBlock<T> block, T entity) {
      enteredCount++;
    }
    /**
     * counted tells whether incrementEnterCount was run for this agent, so the count drops only
     * for agents it included.
     */
    private void cancelEntering(InputBlock<T> block, T entity, boolean counted) {
      if (counted) enteredCount--;
    }
    /**
     * Completes entry. Entries that were not counted skip all the bookkeeping below and only run
     * the user onEnter callback.
     */
    private void enterBlock(InputBlock<T> block, T entity, boolean counted) {
      if(counted) {
        // Balances incrementEnterCount now that the agent is inside the block.
        enteredCount--;
        // the entered agent no longer waits for a preempted one to leave
        if( !preemptQueue.isEmpty() ) {
            // Only the first victim linked to this agent is cleared, so no agent in the preempt
            // queue still points at one that is already inside.
            for(Agent e : preemptQueue ){
                ExtEntityImpl xEntity = e.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
                if( xEntity.preemptingAgent == entity ) {
                    xEntity.preemptingAgent = null;
                    break;
                }
            }
        }


        ExtEntityImpl flow = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
        if(enableTimeout) {
          // The user value, in seconds, is converted to the units returned by getEngineTimeUnits() and added to
          // time(); the negated test below also rejects NaN, since NaN >= 0 is false. Example:
          // entry at time 10 with timeout 5 gives timeoutTime = 15.
          double timeout= timeout(entity,getEngineTimeUnits());
          /* check timeout correctness*/
          if( ! (timeout >=0 )) error(String.format("Invalid timeout (%f) for agent '%s'", timeout, entity));
          flow.timeoutTime = this.time() + timeout;
          // An infinite deadline is never queued, so such an agent can leave only by free, removal
          // or preemption, never by timeout.
          if(flow.timeoutTime<Double.POSITIVE_INFINITY) {
              /* track and sort agent by timeout*/
              timeoutQueue.add(entity);
              if(updateTimeouts && timeoutQueue.peek() == entity)/* if is at the head, update timer*/
                  nextOutTimeout.restartTo(flow.timeoutTime);
          }
        } else {
          // With timeout mode off the timeout queue stays empty, so retrieveForTransmission uses
          // an infinite bound, and infinity < infinity is false: these agents are never picked by
          // outputT.
          flow.timeoutTime = Double.POSITIVE_INFINITY;/* set timeout as infinity*/
        }
        // The agent joins processing only after its deadline is set, then is placed via
        // entityLocation and the new size is sampled.
        processingEntities.add(entity);
        ProcessModelingUtilities.assignSpaceIfMarkup(flow, entityLocation, restoreEntityLocationOnExit);
        updateStatistics();
      }
      onEnter(entity);
    }
    /**
     * Reports full at or above capacity and never with preemption enabled; like
     * canReceiveImmediately, a size above capacity also counts as full here.
     */
    private boolean isFullForInput(InputBlock<T> block) {
      return size()>=capacity && !maximumCapacity && !enablePreemption;
    }
    /**
     * Serves outputT's request. k is the deadline at the head of the timeout queue; agents already
     * notified were polled out of that queue, so they are the processing agents whose timeoutTime lies
     * below k. Example: a notified agent with timeoutTime 10, queue head 14 and another agent with 20 -
     * only the first qualifies.
     */
    private T retrieveForTransmission(OutputBlock<T> block, List<DEPort> portsToCheck, boolean strict) {
      double k = Double.POSITIVE_INFINITY;
      if(!timeoutQueue.isEmpty())
          k = timeoutQueue.peek().ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).timeoutTime;
      for(Agent a : processingEntities) {
        ExtEntityImpl flow = a.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
        if(flow.timeoutTime < k && block.isReadyForTransmission(a, portsToCheck)) {
            // onAgentEnter(Agent) drops the agent from the timeout queue if it is still listed and runs the
            // exit location step before it leaves processingEntities.
            onAgentEnter(a);
            processingEntities.remove(a);
            return (T)a;
        }
      }
      return null;
    }
    /**
     * Immediate path: the same cleanup as retrieveForTransmission without the search.
     */
    private void removeFromProcessing(OutputBlock<T> block, T entity) {
      onAgentEnter(entity);
      processingEntities.remove(entity);
    }
    /**
     * Pairs with the increment in the timeout action; after the user callback and onAgentReset(Agent), which
     * clears the agent's preemptingAgent link, the freed place is refilled from the input.
     */
    private void exitAfterTimeout(OutputBlock<T> block, T entity) {
      exitedTimeoutCount--;
      onExitTimeout(entity);
      onAgentReset(entity);
      receivePending();
    }
    /**
     * Preempted agents are served in queue order and the first one ready for the given ports is
     * returned; it stays in preemptQueue until exitPreempted removes it. With none ready, a new
     * agent is taken from the input with strict true, which covers arrivals forwarded by
     * forwardToOutput.
     */
    private T retrievePreempted(OutputBlock<T> block, List<DEPort> portsToCheck, boolean strict) {
        for(Agent e : preemptQueue) {
          if( block.isReadyForTransmission(e, portsToCheck) ){
              onAgentEnter(e);
              return (T)e;
          }
        }
      return input.receiveEntity(portsToCheck, true);
    }
    private void exitPreempted(OutputBlock<T> block, T entity) {
      // Only victims chosen in forwardToOutput are in preemptQueue; for them the user callback
      // runs, onAgentReset(Agent) records the exit, and the place they held is refilled from the input.
      if(preemptQueue.remove(entity)) {
        onExitPreempted(entity);
        final ExtEntityImpl xEntity = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
        // read before onAgentReset(Agent), which clears the link
        T n = (T) xEntity.preemptingAgent;
        xEntity.preemptingAgent = null;
        onAgentReset(entity);

        if( n != null ) {
            input.receiveEntity(n);

            // Only FIFO never takes a stored victim; LIFO takes its earliest key like PRIORITY.
            if(queuing == QUEUING_FIFO) {
                throw new IllegalStateException("Internal error: queue without priorities has invalid preemption output.");
            }
        }else
          receivePending();
      }else{
          onExitPreempted(entity);// agent forwarded straight from the input
      }
    }
    private void acceptPendingEntities(AsynchronousSingleAction_xjal action) {
      receivePending();
    }
    private void receivePending() {
      // Does nothing while the input is already in a transfer, so nested calls from exit callbacks
      // do not start a second receive.
      if ( input.isReceivingEntity()) return;/*already in communication*/
      Agent oldHead = peekTimeoutAgent();
      // While false, enterBlock adds deadlines to the timeout queue without restarting the timer
      // for each agent; a single restart follows the loop.
      updateTimeouts = false;
      // The loop body is empty: each receiveEntity(false) call admits one waiting agent, and the
      // loop stops when none is waiting, the block is full, or nothing was received. Example:
      // capacity 5, size 3, enteredCount 4 - two agents are received, then size 5 ends the loop.
      while (enteredCount>0
          &&((size()<capacity)||maximumCapacity)
          &&(input.receiveEntity(false)!=null)
            );
      updateTimeouts = true;
      Agent newHead = peekTimeoutAgent();
      // The timer is restarted only if the earliest-deadline agent changed, for example when an
      // admitted agent due at 12 moves ahead of a head due at 20.
      if (newHead != null && newHead != oldHead) {
          //leader changed, restart timer
          nextOutTimeout.restartTo(newHead.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).timeoutTime);
      }
    }

      @Override
      public int size() {
          // Counts suspended agents and victims still waiting to leave as occupying capacity;
          // agents known only through enteredCount are not included.
          return readyEntities.size()+processingEntities.size()+preemptQueue.size()+suspendedEntities.size();
      }

      public void onCreate() {
    // Checks at creation what the constructors and direct field writes leave unchecked: a positive
    // capacity and one of the four queuing modes.
    if( capacity <=  0 ) error( Messages.formatMessage( Messages.capacityMustBePositive, new Object[0] ) );
    if(!(queuing== QUEUING_FIFO || queuing == QUEUING_PRIORITY || queuing == QUEUING_COMPARISON || queuing == QUEUING_LIFO)){
      error(String.format("Illegal %s value: %d", "queuing" , queuing));
    }
  }

      @Override
      public String toString() {
          String str = getFullName()+": Wait\n";
          str+=Messages.getMessage( Messages.capacityLabel )+ProcessModelingUtilities.formatValue( capacity , maximumCapacity)+"\n";
          str+=Messages.getMessage( Messages.timeoutLabel )+(enableTimeout? Messages.getMessage(Messages.enabledText):Messages.getMessage(Messages.disabledText))+"\n";
          str+=Messages.getMessage( Messages.preemptionLabel )+(enablePreemption? Messages.getMessage(Messages.enabledText):Messages.getMessage(Messages.disabledText))+"\n";
          str+=Messages.getMessage( Messages.inLabel )+in+"\n";
          str+=Messages.getMessage( Messages.outLabel )+out+"\n";
          if(enableTimeout) str+=Messages.getMessage( Messages.outTimeoutLabel )+outTimeout+"\n";
          if(enablePreemption) str+=Messages.getMessage( Messages.outPreemptedLabel )+outPreempted+"\n";
          // timeoutQueue.size() is the number of agents whose finite deadline has not fired yet.
          str+=Messages.getMessage( Messages.containsLabel )+format( size() )+" ("+timeoutQueue.size()+Messages.getMessage( Messages.withTimeoutSuffix )+"\n";
          int i = 0;
          for(Iterator<T> it = this.iterator(); it.hasNext(); ){
              Agent a = it.next();
              str += "  "+a+"\n";
              if((++i) >= 100) break;//list at most 100 agents
          }
          if(size()>100) str += "  ...\n";
          str += "Has at Enter: "+enteredCount;
          return str;
      }

      public T get(int index){
	      // Index order is ready, processing, preempted, then suspended, which differs from the
	      // iterator's order. Example: with 2 ready and 3 processing agents, get(3) subtracts 2
	      // and returns the second processing agent.
	      if( index>= size()|| index<0 ) throw new IndexOutOfBoundsException(String.format("index %d is out of bounds of size %d", index, size() ));
	      if( index < readyEntities.size() ) {
              return readyEntities.get(index);
	      }
	      index -=  readyEntities.size();
	      if( index < processingEntities.size() ){
              return ProcessModelingUtilities.getElementAt(processingEntities, index);
          }
	      index -= processingEntities.size();
	      if( index < preemptQueue.size() ){
              return preemptQueue.get(index);
          }
	      index -= preemptQueue.size();
          return ProcessModelingUtilities.getElementAt(suspendedEntities, index);
      }

    /**
     * Iterates over processing, ready, preempted and suspended agents.
     */
    @Override
    public Iterator<T> iterator(){
        return new IterableChain<>( processingEntities, readyEntities, preemptQueue, suspendedEntities );
    }

    /**
     * Returns true if the block can accept one more agent.
     */
    boolean hasFreeCapacity(){
	   // The negated form of canReceiveImmediately's test: with maximumCapacity there is always
	   // room.
	   if( this.size() >= capacity && maximumCapacity == false ) return false;
		return true;
	}

    private void removeFromTimeoutQueue(Agent entity) {
      if(timeoutQueue.isEmpty()) return;
      // Checked before removal because only removing the head can change the timer's target.
      boolean scheduled = entity == timeoutQueue.peek();/* the timer is scheduled for this agent */
      timeoutQueue.remove(entity);
      if(scheduled){/* update with new timeout*/
        if(!timeoutQueue.isEmpty()){
          double timeout = timeoutQueue.peek().ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).timeoutTime;
          // If the new head has the same deadline as the removed agent, the timer already points
          // at that time and is left alone. Example: removing a head due at 7 keeps the timer when
          // the next head is also due at 7, and moves it to 9 when the next is due at 9.
          if( timeout != entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).timeoutTime )
            nextOutTimeout.restartTo(timeout);
        }else
          nextOutTimeout.reset();
      }
    }
    private T peekTimeoutAgent() {
      return timeoutQueue.isEmpty() ? null : timeoutQueue.peek();
    }
    
      @Override
      @MireMexInternalAPI
      public InPort getInPort(Port<?, ?> outPort) {
          // All three outputs of this block lead back to the same input port, so input.in is
          // returned for any of them and null for any other port.
          return  (outPort == readyEntities.output.out || outPort == outputP.out || outPort == outputT.out) ? input.in : null;
      }
    
    /**
     * <p>
     * Releases the agent: moves it from the processing or suspended state
     * to the buffer of agents leaving via the out port.
     * Returns <code>true</code> if the agent was released, <code>false</code> otherwise.
     * </p>
     * @param agent agent that should be released
     */
    public boolean free(Agent agent) {
        // A null agent is reported through error before either collection is searched.
        if(agent==null) error(Messages.formatMessage(Messages.parameterNotSpecified, "agent"));

        // A processing agent goes to the ready buffer through take; whether it leaves at once then
        // depends on the buffer's protocol.
        if( processingEntities.remove( agent ) ){
            readyEntities.take((T) agent);
            return true;
        }

        // A suspended agent is passed to the ready buffer through addAgent(agent, true) rather than take.
        if( suspendedEntities.remove( agent ) ){
            readyEntities.addAgent((T) agent, true);
            return true;
        }

        // false covers agents already in the ready buffer, agents in the preempt queue and agents
        // not in this block.
        return false;
    }

    /**
     * Removes an agent from processing, the ready buffer or the suspended set, tried in that
     * order; agents in the preempt queue are not searched and give null. Only processing and
     * suspended agents go through onAgentEnter(Agent) at the start.
     */
    @MireMexInternalAPI
    public T remove(Agent agent, FlowchartBlock callbackObj){
        if(agent==null) error("agent is null");
        if( processingEntities.contains(agent) || suspendedEntities.contains(agent) ) onAgentEnter( agent );

        boolean isInProcessing = false;

        if( processingEntities.remove( agent ) ){//pick up agent
            isInProcessing = true;
            ExtEntityImpl xAgent = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
            // A processing agent may already be notified to outputT by its timeout; that pending
            // notification is cancelled here.
            if( outputT.hasReady(agent) ) outputT.cancelReady((T) agent);
        }

        if(!isInProcessing) {
            isInProcessing = (readyEntities.remove(agent, callbackObj) != null);
        }

        if( !isInProcessing )
            isInProcessing = suspendedEntities.remove( agent );

        // On success the callback object is stored on the agent, onAgentReset(Agent) clears its preemptingAgent link, and
        // the freed place is refilled later by the asynchronous action instead of inside this
        // call.
        if(isInProcessing) {

            T result = (T) agent;
            final ExtEntityImpl flow = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
            flow.setFlowchartBlock(callbackObj);
            onAgentReset(agent);
            getSettings().agentRemoved(result, this);
            acceptPendingEntitiesAsync.scheduleEvent();
            return result;

        }else return null;
    }

    /**
     * <p>
     * Releases all processing and suspended agents.
     * Returns <code>true</code> if any agents were released, <code>false</code> otherwise.
     * </p>
     */
    public boolean freeAll() {
        // Agents already in the ready buffer are not counted, so a block holding only ready agents
        // returns false.
        if( processingEntities.isEmpty() && suspendedEntities.isEmpty() ) return false;

        // Copied so the set can be cleared before the buffer takes the agents; the copy keeps
        // entry order.
        final ArrayList<T> oldProcessing = new ArrayList<>( processingEntities );
        processingEntities.clear();
        readyEntities.takeAll(oldProcessing);

        // Suspended agents are handed over with the true flag, as in free.
        readyEntities.takeAll(suspendedEntities, true);
        suspendedEntities.clear();
        return true;
    }

    /**
     * <p>Updates entity coordinates.
     * Returns <code>true</code> if the block has an entity location, <code>false</code> otherwise.
     * <p/>
     * Distributes agents over the entity location. If the maximum capacity is on, the space is
     * divided as if the capacity were the larger of the initial location capacity and the current size.
     *
     * @return <code>true</code> if coordinates were updated
     */
    @Override
    @MireMexInternalAPI
    public boolean updateCoordinates(Agent entity, boolean preset) {
        // Without an entity location there is nothing to place, and false tells the caller no
        // coordinates were set.
        AnimationStaticLocationProvider location = entityLocation;
        if(location == null) return false;

        // Positions are computed at most once per model time; later calls at the same time return
        // true without moving anything. forceUpdateCoordinates stores NaN here, and because NaN
        // equals nothing, its call always recomputes.
        if(time() == lastCoordinatesTime) return true;
        lastCoordinatesTime = time();

        // The number of slots is capacity, or with maximumCapacity the larger of
        // getSettings().animationLocationInitialCapacity and size(). Example: capacity 10 with 2 ready and 3
        // processing agents puts ready agents in slots 0-1 and processing ones in 2-4; the modulo
        // wraps when there are more agents than slots.
        int total =  maximumCapacity? Math.max(getSettings().animationLocationInitialCapacity,size()) : capacity;
        int processed = 0;

        final Position tmp = new Position();

        for(Agent a : readyEntities){
            ProcessModelingUtilities.setPosition(a, location.getPosition(processed%total, total, tmp));
            processed++;
        }

        for(Agent a : processingEntities){
            ProcessModelingUtilities.setPosition(a, location.getPosition(processed%total, total, tmp));
            processed++;
        }

        // All agents in the preempt queue share the last slot; suspended agents are not placed at
        // all.
        final Position lastPos = location.getPosition(total-1, total, tmp);
        for(Agent a : preemptQueue ){
            ProcessModelingUtilities.setPosition(a, lastPos);
        }

        return true;
    }

      /**
       * Resets only while statistics are being collected, matching the condition in updateStatistics().
       */
      public void resetStats() {
        if (isStatisticsCollected()) {
          statsSize.reset();
        }
      }
      /**
       * Samples the current total size at the current time; it is called after entry, on each
       * release through out and at startup.
       */
      @Override  void updateStatistics() {
          if(isStatisticsCollected()) {
            int size = size();
            statsSize.add(size, time());
          }
        }
      /**
       * Clears the agent's preemptingAgent link after the inherited step, so an agent that leaves keeps no
       * reference to an arrival.
       */
      @Override  void onAgentReset(Agent agent) {
        super.onAgentReset(agent);
        final ExtEntityImpl xEntity = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
        xEntity.preemptingAgent = null;
      }

    /**
     * Suspends the agent: a processing agent is moved to the suspended agents,
     * otherwise the agent is suspended in the ready buffer.
     */
    @Override
    public T suspend(Agent agent) {
        // An agent not in processing is handed to the ready buffer's suspend, whose result is
        // returned.
        if( ! processingEntities.remove(agent) ) return readyEntities.suspend(agent);
        T result = (T)agent;
        suspendedEntities.add(result);
        return result;
    }

    /**
     * Resumes the agent.
     * @param agent agent to resume
     */
    @Override
    public T resume(Agent agent) {
        // Suspension does not touch the timeout queue, so a resumed agent keeps its original
        // deadline and any queued entry it had.
        if( !suspendedEntities.remove(agent) ) return readyEntities.resume(agent);
        T result = (T)agent;
        processingEntities.add(result);
        return result;
    }

    /**
     * Shared exit cleanup: with timeout mode on the agent's deadline is dropped from the timeout
     * queue, then updateEntityLocation receives the block, the agent, entityLocation and
     * restoreEntityLocationOnExit.
     */
    @Override
    void onAgentEnter(Agent agent) {
        if(enableTimeout) removeFromTimeoutQueue(agent);
        ProcessModelingUtilities.updateEntityLocation(this, agent, entityLocation, restoreEntityLocationOnExit);
    }

    private boolean isPreemptionActive(){
        if(enablePreemption && !maximumCapacity) return true;
        else return false;
    }

    @Override
    @MireMexInternalAPI
    public FlowchartActivityType defaultAgentActivityType() {
        return FlowchartActivityType.WAIT;
    }

    /**
     * Removal without a callback object, which stores null as the agent's callback target.
     */
    @Override
    public T remove(Agent agent) {
        return remove(agent, null);
    }

    /**
     * Forced collection overrides the inherited setting for both updateStatistics() and resetStats.
     */
    @Override
    public boolean isStatisticsCollected() {
        return forceStatisticsCollection || super.isStatisticsCollected();
    }

    @MireMexInternalAPI
    public boolean forceUpdateCoordinates(Agent agent, boolean preset) {
        lastCoordinatesTime = Double.NaN;
        return updateCoordinates(agent, preset);
    }

    private double currentTime() {
        return time();
    }

    /**
     * Orders agents by timeoutTime ascending, so the queue head is the next agent due; agents with equal
     * deadlines have no defined order among themselves in a PriorityQueue.
     */
    private static final class TimeoutComparator implements Serializable, Comparator {
        private static final long serialVersionUID = 1L;
        public int compareByTimeout(Agent a1, Agent a2) {
            ExtEntityImpl l1 = a1.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
            ExtEntityImpl l2 = a2.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
            return Double.compare(l1.timeoutTime, l2.timeoutTime);
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByTimeout((Agent)obj1,(Agent)obj2);
        }
    } 
    
    /**
     * The engine constructor creates the embedded blocks and icon shapes at once; doCreate later
     * configures and creates them.
     */
    public Wait(Engine _i_engine, Agent _i_owner, AgentList<? extends Wait> _i_ownerPopulation) {
        super(_i_engine, _i_owner, _i_ownerPopulation);
        instantiateBlocks();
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
        instantiateBlocks();
    }

    /**
     * Embedded blocks are built first, then the level and icon shapes; the icon groups made in
     * doCreate reference these shapes, so they must exist by then.
     */
    @MireMexInternalCodegenAPI
    private void instantiateBlocks() {
        readyEntities = instantiate_readyEntities_xjal();
        input = instantiate_input_xjal();
        outputT = instantiate_outputT_xjal();
        outputP = instantiate_outputP_xjal();
        acceptPendingEntitiesAsync = instantiate_acceptPendingEntitiesAsync_xjal();
        createLevels();
        onStructureReady();
    }
        
    @MireMexInternalCodegenAPI
    private void onStructureReady() {
    }
    //
    // Group: Presentation Variables
    //
    @MireMexInternalCodegenAPI  protected static final int _iconClickSensor = 1;
    /**
     * Shape ids run consecutively from 1 and onShapeClick dispatches on them; _SHAPE_NEXT_ID_xjal
     * is one past the last id.
     */
    @MireMexInternalCodegenAPI  protected static final int _iconInfoIn = _iconClickSensor+1;
    @MireMexInternalCodegenAPI  protected static final int _iconInfoOut = _iconInfoIn+1;
    @MireMexInternalCodegenAPI  protected static final int _iconInfoSize = _iconInfoOut+1;
    @MireMexInternalCodegenAPI  protected static final int _iconInfoOutPT = _iconInfoSize+1;
    @MireMexInternalCodegenAPI  protected static final int _iconInfo = _iconInfoOutPT+1;
    @MireMexInternalCodegenAPI  protected static final int _iconBackgrund = _iconInfo+1;
    @MireMexInternalCodegenAPI  protected static final int _iconBarUtilization = _iconBackgrund+1;
    @MireMexInternalCodegenAPI  protected static final int _iconInfoButton = _iconBarUtilization+1;
    @MireMexInternalCodegenAPI  protected static final int _iconInfoButtonLine = _iconInfoButton+1;
    @MireMexInternalCodegenAPI  protected static final int _iconCurve = _iconInfoButtonLine+1;
    @MireMexInternalCodegenAPI  protected static final int _iconOval = _iconCurve+1;
    @MireMexInternalCodegenAPI  protected static final int _iconOval1 = _iconOval+1;
    @MireMexInternalCodegenAPI  protected static final int _iconOval2 = _iconOval1+1;
    @MireMexInternalCodegenAPI  protected static final int _iconOval3 = _iconOval2+1;
    @MireMexInternalCodegenAPI  protected static final int _iconMnemonic = _iconOval3+1;
    @MireMexInternalCodegenAPI  protected static final int _SHAPE_NEXT_ID_xjal = _iconMnemonic+1;
    protected ShapePolyLine iconClickSensor;
    protected ShapeText iconInfoIn;
    protected ShapeText iconInfoOut;
    protected ShapeText iconInfoSize;
    protected ShapeText iconInfoOutPT;
    @MireMexInternalCodegenAPI protected static final Font _iconInfoIn_Font = new Font("SansSerif",Font.PLAIN,10);
    @MireMexInternalCodegenAPI protected static final Font _iconInfoOut_Font = _iconInfoIn_Font;
    @MireMexInternalCodegenAPI protected static final Font _iconInfoSize_Font = _iconInfoIn_Font;
    @MireMexInternalCodegenAPI protected static final Font _iconInfoOutPT_Font = _iconInfoIn_Font;
    protected ShapeGroup iconInfo;
    protected ShapeRectangle iconBackgrund;
    protected static final Color _iconBackgrund_Fill_Color = new Color(0xFF7AA1D9, true);
    protected ShapeRectangle iconBarUtilization;
    protected static final Color _iconBarUtilization_Fill_Color = new Color(0xFF7AA1D9, true);
    protected ShapePolyLine iconInfoButton;
    protected ShapeLine iconInfoButtonLine;
    protected ShapeCurve iconCurve;
    protected ShapeOval iconOval;
    protected ShapeOval iconOval1;
    protected ShapeOval iconOval2;
    protected ShapeOval iconOval3;
    protected ShapeGroup iconMnemonic;
    protected Level level;
    private Level[] levels;
    protected ShapeTopLevelPresentationGroup presentation;
    protected ShapeModelElementsGroup icon;
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() {
      return new double[]{0.0, 0.0, 38.0, 38.0, 29.0};
    }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() {
      return new double[]{0.0, 28.0, 28.0, 9.0, 0.0};
    }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() {
      return new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
    }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
      return new double[]{0.0, 10.0, 10.0};
    }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
      return new double[]{0.0, 10.0, 0.0};
    }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() {
      return new double[]{0.0, 0.0, 0.0};
    }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconCurve_pointsDX_xjal() {
      return new double[]{0.0, 0.0, -3.227712345541576, -3.051356172770788, -2.875, 3.0, 7.0, 11.0, 18.198643827229212, 20.573643827229212, 22.948643827229212, 21.999309041913996, 19.0, 16.000690958086004, 6.0, 5.0, 4.0, 0.0};
    }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconCurve_pointsDY_xjal() {
      return new double[]{0.0, 4.0, 2.3306320058014194, 7.85281600290071, 13.375, 16.0, 16.0, 16.0, 16.85281600290071, 13.10281600290071, 9.35281600290071, 5.60487912792378, 3.0, 0.3951208720762196, 1.25, -2.0, -5.25, -4.0};
    }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconCurve_pointsDZ_xjal() {
      return new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    }
    
    @MireMexInternalCodegenAPI
    private void initLevels() {
        level.addAll(new LevelElement[0]);
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int id, int mod_ctrl, double x, double y) {
        // A click on the sensor is consumed with true; the info group hides the counters and the
        // info button toggles them, both returning false after the switch; other ids go to the
        // superclass.
        switch (id) {
        case _iconClickSensor: {
                ShapePolyLine shape = this.iconClickSensor;
                return true;
        }
        case _iconInfo: {
                ShapeGroup shape = this.iconInfo;
                setCountersVisible(false);
                break;
        }
        case _iconInfoButton: {
                ShapePolyLine shape = this.iconInfoButton;
                if (!isCountersVisible()) 
                    setCountersVisible(true);
                else 
                    setCountersVisible(false);
                break;
        }
        default: return super.onShapeClick(id, mod_ctrl, x, y);
        }
        return false;
    }
    
    @MireMexInternalCodegenAPI
    private void updateInCountText(ShapeText text) {
      text.setX(-1);
      text.setY(0);
      text.setText(in.count());
    }
    @MireMexInternalCodegenAPI
    private void updateOutCountText(ShapeText text) {
      text.setX(41);
      text.setY(0);
      text.setText(out.count());
    }
    @MireMexInternalCodegenAPI
    private void updateSizeText(ShapeText text) {
      text.setX(18);
      text.setY(-27);
      text.setText(size());
    }
    @MireMexInternalCodegenAPI
    private void updateOutPreemptedText(ShapeText text) {
      // The label appears only once some agent has left by preemption or timeout, and then shows
      // both counts as preempted / timeout, for example 2 / 0.
      boolean v = outPreempted.count() + outTimeout.count() > 0;
      text.setVisible(v);
      if(v){
        text.setX(41);
        text.setY(-17);
        text.setText(format(outPreempted.count()) + " / " + format(outTimeout.count())   );
      }
    }
    @MireMexInternalCodegenAPI
    private void updateIconInfoVisibility(ShapeGroup group) {
      group.setVisible(isCountersVisible());
    }
    @MireMexInternalCodegenAPI
    private void updateInBackground(ShapeRectangle rect) {
      rect.setFillColor(ColorPalette.selectLightColor(in.count()>0));
    }
    @MireMexInternalCodegenAPI
    private void updateBarUtilization(ShapeRectangle rect) {
      // Width is recomputed from the size, capacity, maximumCapacity and 30 through rampedValue on each
      // refresh.
      rect.setWidth(ColorPalette.rampedValue(size(),capacity,maximumCapacity,30));
      rect.setFillColor(ColorPalette.DEEP_BLUE);
    }
    @MireMexInternalCodegenAPI
    private void updateInfoButtonFill(ShapePolyLine pl) {
      pl.setFillColor(ColorPalette.ROYAL_BLUE);
    }
    @MireMexInternalCodegenAPI
    private void updateInfoButtonLine(ShapeLine line) {
      line.setColor(ColorConstants.white);
    }

    public Level[] getLevels() {
        return levels;
    }
    
    @MireMexInternalCodegenAPI
    private void createIconShapes() {
            // Each dynamic shape overrides updateDynamicProperties to run its update method before
            // the inherited refresh, so positions, texts and colours are recomputed every time the
            // shape refreshes.
            iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 51.0, 36.0, 0.0, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) { 
            @MireMexInternalCodegenAPI public boolean onClick(double px, double pz) { return Wait.this.onShapeClick(_iconClickSensor, 0, px, pz); } };
            iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) { 
            @Override public void updateDynamicProperties() {Wait.this.updateInCountText(this); super.updateDynamicProperties(); } };
            iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 32.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) { 
            @Override public void updateDynamicProperties() {Wait.this.updateOutCountText(this); super.updateDynamicProperties(); } };
            iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 9.0, -14.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_RIGHT) { 
            @Override public void updateDynamicProperties() {Wait.this.updateSizeText(this); super.updateDynamicProperties(); } };
            iconInfoOutPT = new ShapeText(SHAPE_DRAW_2D, true, 32.0, -14.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOutPT_Font, ALIGNMENT_LEFT) { 
            @Override public void updateDynamicProperties() {Wait.this.updateOutPreemptedText(this); super.updateDynamicProperties(); } };
            iconBackgrund = new ShapeRectangle(SHAPE_DRAW_2D, true, 50.0, 35.0, 0.0, 0.0, null, _iconBackgrund_Fill_Color, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) { 
            @Override public void updateDynamicProperties() {Wait.this.updateInBackground(this); super.updateDynamicProperties(); } };
            iconBarUtilization = new ShapeRectangle(SHAPE_DRAW_2D, true, 50.0, 65.0, 0.0, 4.71238898038469, null, _iconBarUtilization_Fill_Color, 6.000000000000007, 40.0, 10.0, 1.0, LINE_STYLE_SOLID) { 
            @Override public void updateDynamicProperties() {Wait.this.updateBarUtilization(this); super.updateDynamicProperties(); } };
            iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 80.0, 35.0, 0.0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) { 
            @Override public void updateDynamicProperties() {Wait.this.updateInfoButtonFill(this); super.updateDynamicProperties(); } 
            @MireMexInternalCodegenAPI public boolean onClick(double px, double pz) { return Wait.this.onShapeClick(_iconInfoButton, 0, px, pz); } };
            iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 80.0, 35.0, 0.0, null, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) { 
            @Override public void updateDynamicProperties() {Wait.this.updateInfoButtonLine(this); super.updateDynamicProperties(); } };
            iconCurve = new ShapeCurve(true, -11.198643827229212, -7.47781600290071, ColorConstants.white, null, 18, true, _iconCurve_pointsDX_xjal(), _iconCurve_pointsDY_xjal(), false, 2.0, LINE_STYLE_SOLID);
            iconOval = new ShapeOval(SHAPE_DRAW_2D, true, -3.0, 4.0, 0.0, 0.49305085315649044, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
            iconOval1 = new ShapeOval(SHAPE_DRAW_2D, true, 5.0, 2.0, 0.0, 0.49305085315649044, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
            iconOval2 = new ShapeOval(SHAPE_DRAW_2D, true, -1.0, -2.0, 0.0, 0.49305085315649044, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
            iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -9.0, 0.0, 0.0, 0.49305085315649044, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    
    }
    
    @MireMexInternalCodegenAPI
    private void createIconGroups() {
            // iconInfo holds the four counter texts, so updateIconInfoVisibility shows or hides
            // them together.
            iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[] { iconInfoIn, iconInfoOut, iconInfoSize, iconInfoOutPT }) { 
            @Override public void updateDynamicProperties() {Wait.this.updateIconInfoVisibility(this); super.updateDynamicProperties(); } 
            @MireMexInternalCodegenAPI public boolean onClick(double px, double pz) { return Wait.this.onShapeClick(_iconInfo, 0, px, pz); } };
            iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 70.0, 52.0, 0.0, 0.0, new Object[] { iconCurve, iconOval, iconOval1, iconOval2, iconOval3 });
    }
    
    @MireMexInternalCodegenAPI
    private void finishShapes() {
    }
    
    private void createLevels() {
        // Runs during instantiateBlocks; the level must exist before doCreate fills and
        // initializes it and wraps it in the presentation group.
        level = new Level(this,"level" , SHAPE_DRAW_2D3D,0,true, true);
        levels = new Level[]{ level };
        createIconShapes();
    }
    
    //
    // Group: Structure Access
    //
    @MireMexInternalCodegenAPI public ShapeTopLevelPresentationGroup getPresentationShape() { return presentation; }
    @MireMexInternalCodegenAPI public ShapeModelElementsGroup getModelElementsShape() { return icon; }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if (port == in) {
            return "in";
        }
        if (port == out) {
            return "out";
        }
        if (port == outTimeout) {
            return "outTimeout";
        }
        if (port == outPreempted) {
            return "outPreempted";
        }
        return super.getNameOf(port);
    }

    /**
     * @param table destination map. If not <code>null</code> it will be filled
     * with the view areas so that the keys are names of ViewArea fields.
     * @return the number of view areas in this place and in the nested structure.
     */
    @MireMexInternalCodegenAPI
    @Override
    public int getViewAreas(Map<String, ViewArea> table) {
        if (table != null) {
          table.put("_origin_VA", _origin_VA);
        }
        return 1 + super.getViewAreas(table);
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

    public Seize get_Seize() {
        // Non-null only when this block is embedded directly in a Seize; the accessors below build
        // on it.
        Agent parent = getOwner();
        return (parent instanceof Seize) ? (Seize) parent : null;
    }

    public Service get_Service() {
        // Looks two owners up, Wait inside Seize inside Service, and returns null if either link
        // is missing; the Assembler, RackPick, RackStore and Downtime accessors below follow the
        // same chain.
        Seize parent = this.get_Seize();
        if(parent != null) {
            Service seizeParent = parent.get_Service();
            if(seizeParent != null) return seizeParent;
        }
        return null;
    }


    public Assembler get_Assembler() {
        Seize parent = this.get_Seize();
        if(parent != null) {
            Assembler seizeParent = parent.get_Assembler();
            if(seizeParent != null) return seizeParent;
        }
        return null;
    }


    public RackPick get_RackPick() {
        Seize parent = this.get_Seize();
        if(parent != null) {
            RackPick seizeParent = parent.get_RackPick();
            if(seizeParent != null) return seizeParent;
        }
        return null;
    }


    public RackStore get_RackStore() {
        Seize parent = this.get_Seize();
        if(parent != null) {
            RackStore seizeParent = parent.get_RackStore();
            if(seizeParent != null) return seizeParent;
        }
        return null;
    }


    public Downtime get_Downtime() {
        Seize parent = this.get_Seize();
        if(parent != null) {
            Downtime seizeParent = parent.get_Downtime();
            if(seizeParent != null) return seizeParent;
        }
        return null;
    }

    @MireMexInternalCodegenAPI
    private void prepareCreate() {}

    /**
     * <p>
     * Internal simulation engine method.
     * Do not use this method directly!
     * </p>
     */
    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        // Order matters: plain variables, including the timeout queue, and icon groups come first,
        // then the presentation tree, then each embedded block is configured, given its speed and
        // created, and only after that are the public ports mapped onto the embedded ports.
        super.doCreate();
        prepareCreate();
        initPlainVariables();
        createIconGroups();
        // prepare hierarchy
        initLevels();
        level.initialize();
        presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0, new Object[]{ level });
        prepareCreate();
        // The icon group references shapes from createIconShapes and groups from createIconGroups,
        // so both must have run before this line.
        icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.processmodeling.Wait.icon", "modelElementDescriptors"), new Object[] { iconClickSensor, iconInfo, iconBackgrund, iconBarUtilization, iconInfoButton, iconInfoButtonLine, iconMnemonic });
        icon.setIconOffsets(50, 30);
        // create embedded blocks
        configureReadyEntities(readyEntities, (TableInput)null);
        setReadyEntitiesSpeed(readyEntities, null);
        readyEntities.createAsEmbedded();
        configureInput(input, (TableInput)null);
        setInputSpeed(input, null);
        input.createAsEmbedded();
        configureOutputT(outputT, (TableInput)null);
        setOutputTSpeed(outputT, (TableInput)null);
        outputT.createAsEmbedded();
        configureOutputP(outputP, (TableInput)null);
        setOutputPSpeed(outputP, null);
        outputP.createAsEmbedded();
        configureAcceptPendingEntities(acceptPendingEntitiesAsync, null);
        setAcceptPendingEntitiesSpeed(acceptPendingEntitiesAsync, null);
        acceptPendingEntitiesAsync.createAsEmbedded();
        // Ports are mapped last, once all embedded blocks have been created.
        out.map(readyEntities.out);
        in.map(input.in);
        outTimeout.map(outputT.out);
        outPreempted.map(outputP.out);
        setupInitialConditions_xjal(Wait.class);
        finishShapes();
    }
        
    /**
     * Sets a default speed of 1/60 MPS only for an extension that has both spatial metrics and its
     * own space type, and only when the agent's current spatial-metrics extension has no space
     * type.
     */
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
      // default speed for spatial extensions without their own space type
      if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType))
        ((ExtAgentWithSpatialMetrics)ext).setSpeed(1./60., MPS);
    }

    /**
     * <p>
     * Internal simulation engine method.
     * Do not use this method directly!
     * </p>
     */
    @MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        super.doStart();
        // The timeout event is started before the embedded blocks start.
        nextOutTimeout.start();
        readyEntities.startAsEmbedded();
        input.startAsEmbedded();
        outputT.startAsEmbedded();
        outputP.startAsEmbedded();
        acceptPendingEntitiesAsync.startAsEmbedded();
    }
        
    /**
     * <p>
     * Internal simulation engine method.
     * Do not use this method directly!
     * </p>
     */
    @MireMexInternalCodegenAPI
    @Override
    public void onStartup() {
        super.onStartup();
        // Takes the initial size as the first statistics sample and passes entityLocation to refreshLocation.
        updateStatistics();
        ProcessModelingUtilities.refreshLocation(entityLocation);
    }
        
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        initPlainVariables();
    }
    /**
     * Resets run-time state: no pending arrivals, timer restarts enabled, an empty deadline queue
     * ordered by timeoutOrder, LIFO counter 0, and NaN so the first updateCoordinates call always
     * computes positions.
     */
    @MireMexInternalCodegenAPI private void initPlainVariables() {
        enteredCount = 0;
        updateTimeouts=true;
        timeoutQueue = new PriorityQueue<T>(11, timeoutOrder);
        priorityCounter = 0;
        lastCoordinatesTime = Double.NaN;
    }

    @MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;
    
    /**
     * Returns an ordered list of embedded objects (including embedded objects declared by super classes).
     */
    @Override
    public List<Object> getEmbeddedObjects() {
      // Embedded blocks are appended after the superclass's objects, in the same order in which
      // they were created.
      List<Object> result = super.getEmbeddedObjects();
      if (result == null) {
          result = new LinkedList<Object>();
      }
      result.add(readyEntities);
      result.add(input);
      result.add(outputT);
      result.add(outputP);
      result.add(acceptPendingEntitiesAsync);
      return result;
    }
    @Override  public AgentList<? extends Wait> getPopulation() {
      return (AgentList<? extends Wait>) super.getPopulation();
    }

    @SuppressWarnings("unchecked")
    @Override public List<? extends Wait> agentsInRange(double range) {
      return (List<? extends Wait>) super.agentsInRange(range);
    }
    @Override  @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(EventOriginator eventOriginator) {
      // Firings of the timeout event are never logged to the database.
      if (eventOriginator == nextOutTimeout) {
        return false;
      }
      return super.isLoggingToDB(eventOriginator);
    }
    /**
     * <p>Internal simulation engine method.
     * Do not use this method directly!</p>
     */
    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy() {
        // The timer and ports are destroyed before the embedded blocks, and the size statistics
        // are logged under the name statsSize just before the superclass is destroyed.
        nextOutTimeout.onDestroy();
        in.onDestroy();
        out.onDestroy();
        outTimeout.onDestroy();
        outPreempted.onDestroy();
        readyEntities.onDestroy();
        input.onDestroy();
        outputT.onDestroy();
        outputP.onDestroy();
        acceptPendingEntitiesAsync.onDestroy();
        statsSize.destroyUpdater_xjal();
        logToDB(statsSize, "statsSize");
        super.onDestroy();
    }
    @Override
    @MireMexInternalCodegenAPI
    public void doFinish() {
        // Finishing is passed on to each embedded block after the superclass has finished.
        super.doFinish();
        readyEntities.doFinish();
        input.doFinish();
        outputT.doFinish();
        outputP.doFinish();
        acceptPendingEntitiesAsync.doFinish();
    }

}
