package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentExtensionFactory;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityDelegate;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Represents common base for resource and delegate that should be added
 * into any Agent in order to let that agent be treated by resource pool as resource unit.
 * <p>Usually, not intended to be used by user's code.
 */
@SuppressWarnings("unused")
public class ResourceUnitExtension extends ExtEntityDelegate<ExtEntity> implements ExtResourceUnit, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Currently running task, or null
     */
    private ResourceUnitTask currentTask;
    private double currentTaskStart;

    /**
     * Tasks that are currently queued
     */
    LinkedList<ResourceUnitTask> queue = null;

    /**
     * Objects that must be notified when we transition to the BUSY state
     */
    private Set<UsageListener> usageListeners = new LinkedHashSet<>();

    /** Pool this unit belongs to */
    @MireMexCustomSerialization
    private transient ResourcePool pool;

    private int index;

    /**
     * Request that reserves this unit, or null
     */
    ResourceRequest request;

    /**
     * My home location
     */
    @MireMexCustomSerialization
    transient NodePosition homeLocation = null;

    // Tracking usage
    /**
     * Total amount of time this unit has been in the BUSY state
     */
    private double accumulatedBusy;
    /**
     * Total amount of time this unit has been in the IDLE state
     */
    private double accumulatedIdle;

    /**
     * What state are we currently tracking
     */
    private ResourceUsageState usageState = ResourceUsageState.USAGE_NOT_COUNTED;

    /**
     * When did we enter current state
     */
    private double usageStateSince;

    /**
     * Total of time spent in particular task types
     */
    private Map<ResourceTaskType, Double> taskTypeTimes = new EnumMap<>(ResourceTaskType.class);

    /**
     * Time when the current task type was started
     */
    private double taskStartedAt;

    /**
     * Downtimes that are defined for the unit.
     */
    private LinkedHashMap<DowntimeDescriptor, DowntimeTaskHandler> downtimeSchedules = null;

    private static final Set<Class<?>> SUPPORTED_INTERFACES = getSupportedInterfaces_xjal(ResourceUnitExtension.class);

    private boolean cannotBePreempted;

    @MireMexInternalAPI
    public boolean supportsInteface_xjal(Class<?> adaptableInterface) {
        return SUPPORTED_INTERFACES.contains(adaptableInterface);
    }

    public Class<ExtEntity> extClass() {
        return ExtEntity.class;
    }

    public ResourceUnitExtension(Agent agent) {
        super(agent);
        initTimes();
    }

    /** Set once the factory is registered, so a second call keeps the registered factory. */
    private static boolean factoryRegistered;

    static void registerFactory() {
        if (factoryRegistered) return;
        factoryRegistered = true;

        AgentExtensionFactory fac = new AgentExtensionFactory<ResourceUnitExtension>() {
            public ResourceUnitExtension newExtension(Agent agent) {
                return new ResourceUnitExtension(agent);
            }

            @Override
            public AgentExtension create(Agent agent) {
                return newExtension(agent);
            }
        };
        AgentExtensionFactory.register(ExtResourceUnit.class, fac);
        AgentExtensionFactory.register(ResourceUnitExtension.class, fac);
    }

    void setIndex(int index) {
        this.index = index;
    }

    int getIndex() {
        return index;
    }

    @MireMexInternalAPI
    public void setResourcePool(ResourcePool pool) {
        this.pool = pool;
    }

    /** @return ResourcePool this unit belongs to */
    public final ResourcePool resourcePool() { return pool; }

    @Override
    public ResourceType getResourceType() { return resourcePool().type; }

    /** Returns true if the resource is currently busy with some task, false otherwise */
    public boolean isBusy() { return (currentTask != null); }
    /** Returns true if the resource is currently idle i.e. not busy with any task, false otherwise */
    public boolean isIdle() { return (currentTask == null); }
    //----------------------------
    private boolean queueConsistent() {
        return !(
                (queue != null && queue.contains(currentTask)) || (queue != null && hasDuplicates(queue))
        );
    }

    private boolean hasDuplicates(Collection<?> col) {
        if (col.size() < 2) return false;
        Set<Object> s = new HashSet<>();
        for (Object o : col) {
            boolean newElement = s.add(o);
            if (!newElement) return true;
        }
        return false;
    }
    //----------------------------
    //----- Methods for managing unit's queue -------
    ResourceUnitTask peekQueue() { return (queue == null) ? null : queue.peek(); }

    void enqueue(ResourceUnitTask task) {
        if (queue == null) {
            queue = new LinkedList<>();
        }

        // Insertion sort from the tail: walks back past every queued task that orders strictly
        // after the new one, so a task ties after equal-ordered tasks already queued
        // (FIFO among equals).
        if (!queue.isEmpty()) {
            // Insertion sort: search the position from the end of the queue
            ListIterator<ResourceUnitTask> it = queue.listIterator(queue.size());
            boolean lower;
            do {
                // Reached only when the iterator started at the end with nothing before it, which
                // cannot happen here because the queue is non-empty.
                if (!it.hasPrevious()) return;
                ResourceUnitTask boundMember = it.previous();
                lower = (ProcessModelingUtilities.comparePriority(boundMember, task) <= 0);
            } while(!lower && it.hasPrevious());
            // The loop stopped on a member ordered at or before it; step forward so the new task
            // goes right after it. Without this it would be inserted in front of a task that must
            // precede it.
            if (lower) {
                it.next();
            }
            it.add(task);
            // Now we're positioned after our task
            while (it.hasNext()) {
                terminateIfServing(it);
            }
        } else {
            queue.add(task);
        }
    }

    // Starts the next queued task (as defined by sort), if any.
    // Must only be called when no task is being executed.
    // Returns true if such a task was found, false otherwise
    boolean startNextQueued() {

        // Precondition: the unit must be idle. Starting a queued task over a running one would
        // skip the preemption handling in switchTask.
        if (currentTask != null) error("Internal error: polling internal queue %s while there is currentTask %s", queue, currentTask);
        ResourceUnitTask val = queue != null ? queue.poll() : null;
        if (val != null) {
            switchTask(val, null);
        }
        return (val != null);
    }
    //----------------------------------------------------------
    /** True if current task of this unit is non-preemptable **/
    @MireMexInternalAPI
    public boolean cannotBePreempted() { return cannotBePreempted; }
    /** Sets the current task of this unit to be non-preemptable (if true) or preemptable (if false) **/
    @MireMexInternalAPI
    public void setCannotBePreempted(boolean cannotBePreempted) { this.cannotBePreempted = cannotBePreempted; }
    /** Called to set current task of this unit */
    private ResourceUnitTask switchTask(ResourceUnitTask newTask, TaskPreemptionPolicy preemptionReason) {

        ResourceUnitTask oldTask = this.currentTask;
        // Re-setting the same task is a no-op, so no pool callbacks, no restart and no usage
        // change.
        if (newTask == oldTask) return oldTask;

        // The pool is told before any state changes, while currentTask still holds the old task.
        pool.beforeUnitTaskSwitch(this, oldTask, newTask, preemptionReason);

        // A unit attached to the old entity is detached first; setAttached needs the old
        // entity-service task to still be current.
        if (this.isAttached()) {
            setAttached(false);
        }
        this.currentTask = newTask;
        this.currentTaskStart = getAgent().time();
        if (newTask != null) {
            if (oldTask != null) {
                // Runs only when a running task is displaced by another. A null preemptionReason
                // here throws NullPointerException from the switch, so every caller replacing a
                // busy task must pass the old task's policy.
                switch (preemptionReason) {
                    case PP_TERMINATE_SERVING:
                    case PP_CONTINUE_WITHOUT_RESOURCE: {
                        oldTask.onTerminate();
                        break;
                    }
                    // Policy combinations other than the terminate ones are only valid for
                    // entity-service subtasks; entityServiceTask reports an error otherwise.
                    case PP_SEIZE_ANY_RESOURCE: {
                        entityServiceTask(oldTask).onSuspend();
                        break;
                    }
                    // The suspended task goes back into this unit's queue in task order, so it can
                    // resume here once the unit frees up.
                    case PP_WAIT_FOR_ORIGINAL_RESOURCE: {
                        entityServiceTask(oldTask).onSuspend();
                        if (queue == null) {
                            queue = new LinkedList<>();
                        }
                        enqueue(oldTask);
                        break;
                    }
                    default:
                        throw new RuntimeException("Internal error. Reason of preemption = " + preemptionReason);
                }

                oldTask.setUnit(null);

                // A preempted unit leaves the flowchart block it was in for the old task.
                FlowchartBlock cur = currentBlock();
                if (cur != null) cur.remove(getAgent());
            }

            newTask.setUnit(getAgent());

            // Usage state is set before recordTaskSwitch and onStart, so listeners notified of
            // BUSY see the new task as current.
            ResourceUsageState newState = newTask.usageState();

            setUsageState(newState);
            recordTaskSwitch(newTask.taskType(), oldTask);
            newTask.onStart();
        } else if (oldTask != null) {
            oldTask.setUnit(null);
            // Going idle closes the old task type's time interval; recordTaskSwitch is not used
            // here because there is no new type to start timing.
            taskTypeTimes.put(oldTask.taskType(), taskTimeOf(oldTask.taskType(), oldTask));
            setUsageState(ResourceUsageState.USAGE_IDLE);
        } else { // oldTask == null && newTask == null
            setUsageState(ResourceUsageState.USAGE_IDLE);
        }

        pool.afterUnitTaskSwitch(this, oldTask, newTask, preemptionReason);
        // Downtime schedules hear about the switch only after the pool's after-callback.
        if (downtimeSchedules != null && !downtimeSchedules.isEmpty()) {
            for (PreemptionHandler schedule : downtimeSchedules.values()) {
                schedule.preempt(getAgent(), oldTask, newTask, preemptionReason);
            }
        }
        return oldTask;
    }

    void addDowntime(DowntimeTaskHandler schedule) {
        if (downtimeSchedules == null) downtimeSchedules = new LinkedHashMap<>();
        downtimeSchedules.put(schedule.getDescriptor(), schedule);
    }

    void removeDowntime(DowntimeTaskHandler schedule) {
        if (downtimeSchedules == null) return;
        downtimeSchedules.remove(schedule.getDescriptor());
    }

    DowntimeTaskHandler downtimeSchedule(DowntimeDescriptor descriptor) {
        return downtimeSchedules != null ? downtimeSchedules.get(descriptor) : null;
    }


//---------------------------------------------------------------------------------------


    /**
     * This is called at any task switch to update all task times.
     * <p>
     * <b>This method does not set the unit of the task or call any notifications!</b>
     */
    void recordTaskSwitch(ResourceTaskType newTaskType, ResourceUnitTask oldTask) {
        // Consecutive tasks of the same type count as one continuous interval: taskStartedAt is
        // kept, so time keeps adding up across the switch.
        if (oldTask != null) {
            ResourceTaskType taskType = oldTask.taskType();
            if (newTaskType == taskType) return;
            taskTypeTimes.put(taskType, taskTimeOf(taskType, oldTask));
        }
        taskStartedAt = getAgent().time();
    }

    /**
     * Time for particular task type.
     */
    double taskTimeOf(ResourceTaskType type, ResourceUnitTask currentTask) {
        // Stored total plus, if the given task is of this type, the time since taskStartedAt.
        // Example: stored 5.0, started at t=20, now t=23, gives 8.0.
        double sofar = taskTypeTimes.getOrDefault(type, 0.0);

        if (currentTask != null && type == currentTask.taskType()) {
            sofar += getAgent().time() - taskStartedAt;
        }

        return sofar;
    }

    public double totalDowntime() {
        ResourceUnitTask cur = currentTask;
        return taskTimeOf(ResourceTaskType.TASK_MAINTENANCE, cur)
                + taskTimeOf(ResourceTaskType.TASK_REPAIR, cur)
                + taskTimeOf(ResourceTaskType.TASK_BREAK, cur)
                + taskTimeOf(ResourceTaskType.TASK_CUSTOM, cur);
    }

    public double totalRepairTime() { return taskTimeOf(ResourceTaskType.TASK_REPAIR, currentTask); }

    public double totalMaintenanceTime() { return taskTimeOf(ResourceTaskType.TASK_MAINTENANCE, currentTask); }

    public double totalBreaksTime() { return taskTimeOf(ResourceTaskType.TASK_BREAK, currentTask); }

    public double totalCustomTasksTime() { return taskTimeOf(ResourceTaskType.TASK_CUSTOM, currentTask); }

    public double totalDowntime(TimeUnits tu) { return getAgent().toTimeUnits(totalDowntime(), tu); }

    public double totalRepairTime(TimeUnits tu) { return getAgent().toTimeUnits(totalRepairTime(), tu); }

    public double totalMaintenanceTime(TimeUnits tu) { return getAgent().toTimeUnits(totalMaintenanceTime(), tu); }

    public double totalBreaksTime(TimeUnits tu) { return getAgent().toTimeUnits(totalBreaksTime(), tu); }

    public double totalCustomTasksTime(TimeUnits tu) { return getAgent().toTimeUnits(totalCustomTasksTime(), tu); }

    // Management of listeners

    void addUsageListener(UsageListener listener) { usageListeners.add(listener); }
    void removeUsageListener(UsageListener listener) { usageListeners.remove(listener); }

    // Trigger notifications
    private void notifyBusy() {
        // Iterates over a copy so a listener may add or remove listeners while being notified.
        new ArrayList<>(usageListeners).forEach(l -> l.onUsageBusy(this));
    }

    // Interface for internal use

    ResourceUsageState currentUsageState() { return usageState; }

    public void setUsageState(ResourceUsageState state) {
        // State changes close the previous interval. Only BUSY and IDLE are accumulated; time in
        // any other state, such as the initial USAGE_NOT_COUNTED, is never counted.
        if (state == usageState) return;
        switch (usageState) {
            case USAGE_BUSY:
                // timeInState includes the open interval of the current state, so this stores the
                // accumulated total up to now.
                accumulatedBusy = timeInState(usageState);
                break;
            case USAGE_IDLE:
                accumulatedIdle = timeInState(usageState);
                break;

        }
        usageState = state;
        usageStateSince = getAgent().time();

        // Listeners fire only on entry into BUSY, never on leaving it.
        if (usageState == ResourceUsageState.USAGE_BUSY) {
            notifyBusy();
        }
    }

    public double timeInState(ResourceUsageState state) {
        double amount = 0;
        switch (state) {
            case USAGE_BUSY:
                amount = accumulatedBusy;
                break;
            case USAGE_IDLE:
                amount = accumulatedIdle;
                break;
            default:
                return 0;
        }
        // Adds the still-open interval when asking about the current state.
        if (state == usageState) amount += getAgent().time() - usageStateSince;

        return amount;
    }

    public double timeInState(ResourceUsageState state, TimeUnits tu) {
        return getAgent().toTimeUnits(timeInState(state), tu);
    }

    public double getUtilization() {
        double busyTime = timeInState(ResourceUsageState.USAGE_BUSY);
        double idleTime = timeInState(ResourceUsageState.USAGE_IDLE);

        double total = busyTime + idleTime;
        // Busy share of busy plus idle time, with zero when both are zero. Example: busy 30, idle
        // 10 gives 0.75.
        return Utilities.zidz(busyTime, total);
    }

    public void resetStats() {
        accumulatedIdle = 0;
        accumulatedBusy = 0;
        // Open intervals restart now, but the current state and task stay as they are.
        usageStateSince = taskStartedAt = getAgent().time();
        // Task type times restart empty; this now uses a HashMap where the field started as an
        // EnumMap.
        taskTypeTimes = new HashMap<>();
    }

    /**
     * Minimum values over all downtime schedules of this unit,
     * together with the descriptor of the schedule they come from.
     */
    Pair<DowntimeDescriptor, Double> minDowntime = new Pair<>(null, Double.POSITIVE_INFINITY);
    Pair<DowntimeDescriptor, Double> minWorkingTime = new Pair<>(null, Double.POSITIVE_INFINITY);
    Pair<DowntimeDescriptor, Integer> minCycles = new Pair<>(null, Integer.MAX_VALUE);
    /**
     * Call to update:
     * <ul>
     * <li> time to next occurrence of downtime
     * <li> working time to next occurrence of downtime
     * <li> cycles to next occurrence of downtime
     * </ul>
     */
    void updateMinDowntimes() {
        // With no schedules the previous minimum values are left as they were, not reset to
        // infinity.
        if (downtimeSchedules == null || downtimeSchedules.isEmpty()) return;

        minDowntime = new Pair<>(null, Double.POSITIVE_INFINITY);
        minWorkingTime = new Pair<>(null, Double.POSITIVE_INFINITY);
        minCycles = new Pair<>(null, Integer.MAX_VALUE);

        for (DowntimeTaskHandler dc : downtimeSchedules.values()) {
            // Calendar time to a downtime is the sooner of the total-time and schedule triggers.
            double timeToOccurence = Math.min(dc.timeToTotalOccurrence(), dc.timeToScheduleOccurrence());
            double timeToWorkingOccurence = dc.timeToWorkingOccurrence();
            int cyclesTo = dc.cyclesToOccurrence();

            // A strict less-than means that on ties the first schedule in insertion order wins.
            if (timeToOccurence < minDowntime.b)
                minDowntime = new Pair<>(dc.getDescriptor(), timeToOccurence);

            if (timeToWorkingOccurence < minWorkingTime.b)
                minWorkingTime = new Pair<>(dc.getDescriptor(), timeToWorkingOccurence);

            if (cyclesTo < minCycles.b)
                minCycles = new Pair<>(dc.getDescriptor(), cyclesTo);

        }
    }

    public String toString() {
        ResourcePool mp = resourcePool();
        return Messages.formatMessage(
                Messages.resourceUnitUtilization,
                mp.getFullName(),
                isBusy() ? Messages.getMessage(Messages.busyText) : Messages.getMessage(Messages.idleText),
                getUtilization()
        );
    }

    private void initTimes() {
        taskStartedAt = getAgent().time();
        usageStateSince = getAgent().time();
        currentTaskStart = getAgent().time();
    }

    @Override
    public void onDestroy() {
        if (downtimeSchedules != null) {
            // Pending downtime events are cancelled so they cannot fire on a destroyed unit.
            downtimeSchedules.values().forEach(s -> s.cancelPending(false));
            downtimeSchedules = null;
        }
        super.onDestroy();
    }

    void dropTask(ResourceUnitTask rut) {
        removeTask(rut);
    }

    /**
     * True if this resource is reserved by some request
     */
    public boolean isReserved() {
        return (request != null);
    }

    /**
     * If this resource is currently reserved, returns reserving entity. Otherwise, returns null.
     */
    public Agent getReservedBy() {
        return request != null ? request.agent : null;
    }

    boolean canPreemptWith(ResourceUnitTask newTask) {
        ResourceUnitTask task = currentTask();
        return task == null || task.mayBePreemptedBy(newTask);
    }

    @Override
    public void addTask(ResourceUnitTask task) {
        if (currentTask != null) {
            // A task that may preempt still waits if the current task is flagged non-preemptable.
            if (currentTask.mayBePreemptedBy(task) && !cannotBePreempted()) {
                switchTask(task, currentTask.preemptionPolicy());
            } else {
                enqueue(task);
            }
        } else {
            // For an idle unit, a queued task that orders at or before the new one keeps priority,
            // and the new task is queued instead of started.
            ResourceUnitTask callPendingAction = peekQueue();
            if (callPendingAction != null && ProcessModelingUtilities.comparePriority(task, callPendingAction) >= 0) {
                enqueue(task);
            } else {
                if (task instanceof ResourceUnitCustomTask) {
                    // Starting a custom task triggers an asynchronous re-offer of this unit to
                    // pending requests.
                    pool.offerUnitToRequestsAsync.offer(getAgent());
                }
                // Before starting, queued PP_TERMINATE_SERVING tasks are terminated, as they would
                // otherwise be overtaken.
                if (this.queue != null) {
                    Iterator<ResourceUnitTask> it = this.queue.iterator();
                    for (;it.hasNext();) {
                        terminateIfServing(it);
                    }
                }
                switchTask(task, null);
            }
        }
    }

    private ResourceUnitEntityServiceSubtask entityServiceTask(ResourceUnitTask task) {
        if (!(task instanceof ResourceUnitEntityServiceSubtask)) {
            error("Only entity service task may have %s preemption policy: %s (trying to add to pool %s)",
                    task.preemptionPolicy(),
                    task,
                    Utilities.getFullName(pool));
        }
        // The error call is assumed to throw; otherwise the cast fails with ClassCastException.
        return (ResourceUnitEntityServiceSubtask) task;
    }

    private void terminateIfServing(Iterator<ResourceUnitTask> it) {
        ResourceUnitTask rut = it.next();
        if (rut.preemptionPolicy() == TaskPreemptionPolicy.PP_TERMINATE_SERVING) {
            rut.onTerminate();
            rut.setUnit(null);
            it.remove();
        }
    }

    @Override
    public void removeTask(ResourceUnitTask task) {
        if (task == currentTask) {
            // Removing the running task leaves the unit idle; the next queued task is not started
            // here.
            switchTask((ResourceUnitTask)null, (TaskPreemptionPolicy)null);
        } else if (queue != null) {
            queue.remove(task);
        }
    }

    ResourceUnitTask findTask(Predicate<ResourceUnitTask> pred) {
        if (currentTask != null && pred.test(currentTask)) {
            return currentTask;
        }
        if (queue != null && !queue.isEmpty()) {
            // The queue is kept in task order, so the first match is the highest-priority queued
            // task.
            return queue.stream().filter(pred).findFirst().orElse(null);
        }
        return null;
    }

    @MireMexInternalAPI
    public final ResourceUnitTask currentTask() {
        return currentTaskInternal();
    }

    /**
     * The type of the currently executing task or <code>null</code> if the unit is currently idle.
     */
    public final ResourceTaskType currentTaskType() {
        ResourceUnitTask task = currentTask();
        return task != null ? task.taskType() : null;
    }

    /**
     * Returns the start time of the current unit task.
     * If no task is currently being serviced, returns the last (maybe idle) unit start time.
     * <p>The value returned is only intended for MireMex internal use and is not a part of the public API.
     */
    @MireMexInternalAPI
    public final double currentTaskStartTime() {
        return currentTaskStart;
    }

    final ResourceUnitTask currentTaskInternal() {
        return currentTask;
    }

    boolean holdsTask(ResourceUnitTask anyTask) {
        return currentTask == anyTask || (queue != null && queue.contains(anyTask));
    }

    boolean anyTaskMatches(Predicate<ResourceUnitTask> typePredicate) {
        if (currentTask != null && typePredicate.test(currentTask)) return true;
        if (queue != null) {
            for (ResourceUnitTask r : queue) {
                if (typePredicate.test(r)) return true;
            }
        }
        return false;
    }

    // Some helper getters
    /**
     * The entity that is currently being serviced by this resource, or null.
     */
    public Agent getServicedEntity() {
        ResourceUnitTask task = currentTask();
        return (task instanceof ResourceUnitEntityServiceSubtask) ? ((ResourceUnitEntityServiceSubtask) task).getEntity() : null;
    }

    Agent getUnitAgent() {
        return ProcessModelingUtilities.getTaskEntity(currentTask());
    }

    public void setHomeLocation(INode home) {
        // A different home node releases the held position first, then a new one is acquired.
        // Passing null releases and leaves no home.
        if (homeLocation != null && homeLocation.node != home) {
            pool.getModel().positionAllocator.release(homeLocation);
            homeLocation = null;
        }
        if (homeLocation == null && home != null) {
            homeLocation = pool.getModel().positionAllocator.acquire(home, getAgent());
        }
    }

    /**
     * Precondition: no home location has been assigned yet.
     */
    void attachHomeLocation(NodePosition homeLocation) {
        if (this.homeLocation != null) error("homeLocation != null");

        boolean hautoPostProcessing = isAutomaticHorizontalRotation();
        // NaN rotation marks rotation as not to be applied when automatic rotation is off; without
        // vertical rotation, only the vertical part is cleared.
        if (!hautoPostProcessing) {
            homeLocation.rotation = Double.NaN;
        } else if (!isAutomaticVerticalRotation()) {
            homeLocation.verticalRotation = Double.NaN;
        }

        this.homeLocation = homeLocation;
        setNetworkNode(homeLocation.node, homeLocation);
    }

    public INode getHomeLocation() {
        return homeLocation != null ? homeLocation.node : null;
    }

    public void setHomePosition(double x, double y) { setHomePosition(x, y, 0); }
    public void setHomePosition(double x, double y, double z) {
        // Releases a node-based allocation, then reuses the object as a plain coordinate home
        // location.
        if (this.homeLocation != null && this.homeLocation.node != null)
            pool.getModel().positionAllocator.release(this.homeLocation);
        if (this.homeLocation == null) this.homeLocation = new NodePosition();
        this.homeLocation.setLocation(x, y, z);
    }

    public double getHomeX() { return homeLocation != null ? homeLocation.x : 0; }
    public double getHomeY() { return homeLocation != null ? homeLocation.y : 0; }
    public double getHomeZ() { return homeLocation != null ? homeLocation.z : 0; }
    /**
     * With no home location, all home coordinates and rotation read as 0.
     */
    public double getHomeRotation() { return homeLocation != null ? homeLocation.rotation : 0; }
    /**
     * Mark resource as attached to or detached from the serviced entity.
     *
     * <p>An attached resource follows the position of the entity,
     * optionally shifted by an offset.
     */
    public void setAttached(boolean attached) {
        if (!(currentTask instanceof ResourceUnitEntityServiceSubtask)) {
            error("ResourceUnit should be occupied with entity-service task");
        }
        ResourceUnitEntityServiceSubtask rt = (ResourceUnitEntityServiceSubtask) currentTask;
        setAttached(attached ? rt.getEntity() : null);
    }

    public void setAttached(Agent entity) {
        if (!(currentTask instanceof ResourceUnitEntityServiceSubtask)) {
            error("ResourceUnit should be occupied with entity-service task");
        }

        ResourceUnitEntityServiceSubtask rt = (ResourceUnitEntityServiceSubtask) currentTask;
        // Detaching captures the current position before attachTo clears the link, so the unit
        // stays where the entity was and does not jump.
        boolean stopAttaching = entity == null && rt.getAttachedTo() != null;

        INode node = null;
        INetwork network = null;

        // updatePosition and getNetworkNode still follow the entity at this point, so they return
        // the entity's location.
        if (stopAttaching) { // we continue to remain in the current node
            updatePosition();
            node = getNetworkNode();
            network = getNetwork();
        }

        rt.attachTo(entity);

        if (stopAttaching) {
            setNetworkNode(node);
            // With no node, the unit at least keeps the network it was on.
            if (node == null) {
                setNetwork(network);
            }
        }
    }

    Agent getAttached() {
        return currentTask instanceof ResourceUnitEntityServiceSubtask ?
                ((ResourceUnitEntityServiceSubtask) currentTask).getAttachedTo() : null;
    }

    public boolean isAttached() {
        if (!(currentTask instanceof ResourceUnitEntityServiceSubtask)) return false;

        ResourceUnitEntityServiceSubtask r = (ResourceUnitEntityServiceSubtask) currentTask;
        // Attached means attached to the entity it serves, not to some other agent.
        return r.getAttachedTo() == r.getEntity();
    }

    @Override
    public double getAnimationX() {
        double addX = 0;
        if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
            ResourceUnitEntityServiceSubtask r = (ResourceUnitEntityServiceSubtask) currentTask;
            Agent entity = r.getAttachedTo();
            int index = r.getSlotIndex();
            // Slots are placed behind the entity along its heading: slot 0 is one offset back,
            // slot 1 two. Example: offset 10 and rotation 0 give x shifts of -10 and -20.
            if (entity != null && index >= 0) {
                double rotation = entity.getRotation();
                double d = (index + 1) * pool.getModel().offsetForAttachedUnits;
                addX = -d * Math.cos(rotation);
            }
        }
        return super.getAnimationX() + addX;
    }

    @Override
    public double getAnimationY() {
        double addY = 0;
        if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
            ResourceUnitEntityServiceSubtask r = (ResourceUnitEntityServiceSubtask) currentTask;
            Agent entity = r.getAttachedTo();
            int index = r.getSlotIndex();
            if (entity != null && index >= 0) {
                double rotation = entity.getRotation();
                double d = (index + 1) * pool.getModel().offsetForAttachedUnits;
                addY = -d * Math.sin(rotation);
            }
        }
        return super.getAnimationY() + addY;
    }

    public Position getAnimationPosition(Position toUse) {
        Position p = super.getAnimationPosition(toUse);
        if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
            ResourceUnitEntityServiceSubtask r = (ResourceUnitEntityServiceSubtask) currentTask;
            Agent entity = r.getAttachedTo();
            int index = r.getSlotIndex();
            if (entity != null && index >= 0) {
                double rotation = entity.getRotation();
                double d = (index + 1) * pool.getModel().offsetForAttachedUnits;
                p.x -= d * Math.cos(rotation);
                p.y -= d * Math.sin(rotation);
            }
        }
        return p;
    }

    // An attached unit takes the position of the entity it is attached to
    @Override
    public void updatePosition() {
        if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
            ResourceUnitEntityServiceSubtask r = (ResourceUnitEntityServiceSubtask) currentTask;
            Agent entity = r.getAttachedTo();
            if (entity != null) {
                Position currPos = entity.getPosition();
                Agent thisAgent = getAgent();
                // Without automatic rotation only the coordinates follow; with horizontal only,
                // heading is copied too; with both, the full position.
                if (!isAutomaticHorizontalRotation()) {
                    thisAgent.setXYZ(currPos);
                } else if (!isAutomaticVerticalRotation()) {
                    thisAgent.setXYZ(currPos);
                    thisAgent.setRotation(currPos.rotation);
                } else {
                    thisAgent.setPosition(currPos);
                }
                return;
            }
        }
        super.updatePosition();
    }

    @Override
    public INode getNetworkNode() {
        if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
            ResourceUnitEntityServiceSubtask r = (ResourceUnitEntityServiceSubtask) currentTask;
            Agent entity = r.getAttachedTo();
            // An attached unit reports the entity's node.
            if (entity != null) return entity.getNetworkNode();
        }
        return super.getNetworkNode();
    }

    @Override
    public void setNetworkNode(INode node) {
        // Position setters are rejected while attached because the unit's position is taken from
        // the entity.
        checkNotAttached();
        super.setNetworkNode(node);
    }

    @Override
    public void setNetworkNode(INode node, Point coordsOnNode) {
        checkNotAttached();
        super.setNetworkNode(node, coordsOnNode);
    }

    @Override
    public void setNetwork(INetwork network) {
        checkNotAttached();
        super.setNetwork(network);
    }

    private void checkNotAttached() {
        if (isAttached()) {
            error("This operation is not supported for attached resource units");
        }
    }

    boolean servesEntity(Agent agent) {
        ResourceUnitTask task = currentTask();
        return task instanceof ResourceUnitEntityServiceSubtask &&
                ((ResourceUnitEntityServiceSubtask) task).serviceTask.entity == agent;
    }

    /**
     * True if the current task of this unit is a service subtask placed by the given Seize block.
     */
    boolean isSeizedBy(Agent seize) {
        ResourceUnitTask task = currentTask();
        return task instanceof ResourceUnitEntityServiceSubtask &&
                ((ResourceUnitEntityServiceSubtask) task).serviceTask.seize == seize;
    }

    interface UsageListener {
        void onUsageBusy(ResourceUnitExtension unit);
    }
}
