package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.LibraryEventHandler;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TaskPreemptionPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A pool of resource units. It creates its units, keeps the requests of Seize blocks that wait
 * for units in priority order (FIFO among equal priorities) and hands units to them: a unit that
 * becomes free goes to the best waiting request that may take it, or else starts the next task
 * queued on the unit. The pool also gives each unit its downtimes.
 *
 * @param <T> type of the units
 */
public class ResourcePool<T extends Agent> extends Agent
{
	private static final long serialVersionUID = 1L;

	static {
		// Units get their extension from this factory even when no block class was loaded yet.
		ResourceUnitExtension.registerFactory();
	}

	public static final ResourceType RESOURCE_STATIC = ResourceType.RESOURCE_STATIC;
	public static final ResourceType RESOURCE_MOVING = ResourceType.RESOURCE_MOVING;

	/**
	 * Kind of the units: moving units may be sent and go home, static ones stay where they are.
	 */
	public ResourceType type;

	/**
	 * Number of units created at the start.
	 */
	public int capacity;

	/**
	 * Whether the default animation of static units is shown.
	 */
	public boolean showDefaultAnimationStatic;

	/**
	 * Downtimes of every unit of the pool (may be null).
	 */
	public DowntimeDescriptor[] downtimeList;

	/**
	 * The units, in the order they were created.
	 */
	private final ArrayList<T> units = new ArrayList<>();

	/**
	 * Requests waiting for units of this pool, best first (see ResourceRequest.compareTo).
	 */
	private SortedBucketSet<ResourceRequest> requests = new SortedBucketSet<>();

	/**
	 * Schedules the triggers of the units' downtimes and the ends of their timed tasks.
	 */
	@MireMexInternalAPI
	public ScheduledTaskQueue_xjal taskQueue;

	/**
	 * Offers units that became free to the waiting requests, in a zero-delay event.
	 */
	final UnitOffer offerUnitToRequestsAsync = new UnitOffer();

	public ResourcePool() {
	}

	public ResourcePool(Engine engine, Agent owner, AgentList<? extends ResourcePool> population) {
		super(engine, owner, population);
		instantiateTaskQueue();
	}

	@MireMexInternalCodegenAPI
	public ResourceType _type_DefaultValue_xjal() {
		return RESOURCE_STATIC;
	}

	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() {
		return 1;
	}

	@MireMexInternalCodegenAPI
	public boolean _showDefaultAnimationStatic_DefaultValue_xjal() {
		return false;
	}

	@MireMexInternalCodegenAPI
	public DowntimeDescriptor[] _downtimeList_DefaultValue_xjal() {
		return null;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		type = _type_DefaultValue_xjal();
		capacity = _capacity_DefaultValue_xjal();
		showDefaultAnimationStatic = _showDefaultAnimationStatic_DefaultValue_xjal();
		downtimeList = _downtimeList_DefaultValue_xjal();
	}

	/**
	 * Creates one new unit. The default creates a plain agent owned by this pool; override it to
	 * make units of the model's own agent type.
	 */
	@SuppressWarnings("unchecked")
	public T newUnit() {
		return (T) new Agent(getEngine(), this, null);
	}

	/**
	 * The units of this pool, in the order they were created (read-only).
	 */
	public List<T> getUnits() {
		return Collections.unmodifiableList(units);
	}

	/**
	 * Mean utilization of the units (each one busy time over busy plus idle time); 0 without
	 * units.
	 */
	public double utilization() {
		if (units.isEmpty())
			return 0;
		double sum = 0;
		for (T unit : units)
			sum += unitExt(unit).getUtilization();
		return sum / units.size();
	}

	/**
	 * The library settings of the model (home positions, offset of attached units).
	 */
	PMLSettings getModel() {
		return PMLSettings.getSettings_xjal(this);
	}

	boolean containsUnit(Agent unit) {
		return units.contains(unit);
	}

	/**
	 * Takes the unit out of the pool: it is no longer offered to requests, drops its reservation
	 * and gives back its home position.
	 */
	void removeUnit(Agent unit) {
		if (!units.remove(unit))
			return;
		offerUnitToRequestsAsync.pending.remove(unit);
		ResourceUnitExtension ext = unitExt(unit);
		if (ext.request != null) {
			ext.request.release(unit);
			ext.request = null;
		}
		if (ext.getHomeLocation() != null)
			ext.setHomeLocation(null);
	}

	// ---------------------------------------------------------------------------------------
	// Requests

	/**
	 * Reserves units for the request while it still needs units of this pool and a unit is
	 * available; then the request waits in this pool's queue if it still needs units.
	 */
	void offerUnits(ResourceRequest request) {
		boolean poolDone = false;
		while (!poolDone && request.isNeeded(this)) {
			Agent unit = chooseUnit(request);
			if (unit == null)
				break;
			RequestOutcome outcome = reserve(unit, request);
			poolDone = outcome.isPoolDone();
			// a refused unit would be chosen again
			if (!outcome.isAccepted())
				break;
		}
		if (poolDone)
			removeRequest(request);
		else if (request.isNeeded(this))
			addRequest(request);
	}

	/**
	 * Puts the request into the queue (once); the idle units are then offered to the queue.
	 */
	void addRequest(ResourceRequest request) {
		if (!requests.add(request))
			return;
		for (T unit : units) {
			ResourceUnitExtension ext = unitExt(unit);
			if (ext.isIdle() && ext.request == null)
				offerUnitToRequestsAsync.offer(unit);
		}
	}

	void removeRequest(ResourceRequest request) {
		if (!requests.remove(request)) {
			// found by identity if the request's priority changed since it was queued
			requests.removeIf(r -> r == request);
		}
	}

	/**
	 * Sorts the queue again, after priorities of queued requests were changed.
	 */
	void refreshRequests() {
		List<ResourceRequest> list = new ArrayList<>(requests);
		requests = new SortedBucketSet<>();
		requests.addAll(list);
	}

	/**
	 * Drops the unit's reservation by the request (the unit may be null: nothing reserved). A unit
	 * that is idle then is offered again.
	 */
	void releaseUnit(Agent unit, ResourceRequest request) {
		if (unit == null)
			return;
		ResourceUnitExtension ext = unitExt(unit);
		if (ext.request != request)
			return;
		ext.request = null;
		if (ext.isIdle() && containsUnit(unit))
			offerUnitToRequestsAsync.offer(unit);
	}

	/**
	 * Reserves the unit for the request before telling the request, which may release it again;
	 * a refused unit is not reserved.
	 */
	private RequestOutcome reserve(Agent unit, ResourceRequest request) {
		ResourceUnitExtension ext = unitExt(unit);
		ext.request = request;
		RequestOutcome outcome = request.onReserve(this, unit);
		if (!outcome.isAccepted() && ext.request == request)
			ext.request = null;
		return outcome;
	}

	/**
	 * Chooses a unit for the request as its Seize block says: any suitable unit, or the best one
	 * by the block's selection mode. Idle units are chosen before busy units whose task the
	 * request may preempt. Returns null if no unit is available.
	 */
	@SuppressWarnings("unchecked")
	private Agent chooseUnit(ResourceRequest request) {
		Seize seize = request.seizeBlock;
		boolean someUnit = seize.resourceSelectionMode(request.agent, this) == ResourceSelectionMode.RESOURCE_SELECTION_SOME_UNIT;
		for (int pass = 0; pass < 2; pass++) {
			boolean idle = pass == 0;
			Agent best = null;
			Object rating = null;
			for (T unit : units) {
				if (unitExt(unit).isIdle() != idle || !isAvailableFor(unit, request))
					continue;
				if (someUnit)
					return unit;
				Object newRating = seize.selectBetter(request.agent, unit, this, best, rating);
				// selectBetter returns the previous rating object when the unit is not better
				if (best == null || newRating != rating)
					best = unit;
				rating = newRating;
			}
			if (best != null)
				return best;
		}
		return null;
	}

	/**
	 * A unit is available for the request when it is not reserved, suits the request, and is
	 * either idle with no queued task that goes before the request, or busy with a task the
	 * request may preempt.
	 */
	private boolean isAvailableFor(Agent unit, ResourceRequest request) {
		ResourceUnitExtension ext = unitExt(unit);
		if (ext.request != null || !request.seizeBlock.isUnitSuitable(request.agent, unit, this))
			return false;
		ResourceUnitTask task = ext.currentTask();
		if (task == null) {
			ResourceUnitTask queued = ext.peekQueue();
			return queued == null || ProcessModelingUtilities.comparePriority(request, queued) < 0;
		}
		return !ext.cannotBePreempted() && task.mayBePreemptedBy(request);
	}

	/**
	 * Gives the unit to the best waiting request that may take it; if none does and the unit is
	 * idle, it starts its next queued task.
	 */
	private void offerUnitToRequests(Agent unit) {
		if (!containsUnit(unit))
			return;
		ResourceUnitExtension ext = unitExt(unit);
		// Copy: reserving changes the queue.
		for (ResourceRequest request : new ArrayList<>(requests)) {
			if (ext.request != null)
				return;
			if (!requests.contains(request) || !request.isNeeded(this) || !isAvailableFor(unit, request))
				continue;
			RequestOutcome outcome = reserve(unit, request);
			if (outcome.isPoolDone())
				removeRequest(request);
			if (outcome.isAccepted())
				return;
		}
		if (ext.isIdle() && ext.request == null)
			ext.startNextQueued();
	}

	// ---------------------------------------------------------------------------------------
	// Unit tasks

	/**
	 * Told by a unit before its task changes (its current task is still the old one).
	 */
	void beforeUnitTaskSwitch(ResourceUnitExtension unit, ResourceUnitTask oldTask, ResourceUnitTask newTask,
			TaskPreemptionPolicy preemptionReason) {
		// nothing to do: the pool reads the units' state when it needs it
	}

	/**
	 * Told by a unit after its task changed. A unit that became idle is offered again; a service
	 * subtask preempted with PP_SEIZE_ANY_RESOURCE asks this pool for another unit.
	 */
	void afterUnitTaskSwitch(ResourceUnitExtension unit, ResourceUnitTask oldTask, ResourceUnitTask newTask,
			TaskPreemptionPolicy preemptionReason) {
		if (newTask == null) {
			if (containsUnit(unit.getAgent()))
				offerUnitToRequestsAsync.offer(unit.getAgent());
		} else if (preemptionReason == TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE
				&& oldTask instanceof ResourceUnitEntityServiceSubtask) {
			offerUnits(new ResourceRequestOneUnit((ResourceUnitEntityServiceSubtask) oldTask, this));
		}
	}

	/**
	 * Told when an end-of-shift task of a unit was terminated: the unit, if still in the pool, is
	 * offered again.
	 */
	void endOfShiftTaskTerminated(ResourceUnitEndOfShiftTask task, ResourceUnitExtension unit) {
		if (containsUnit(unit.getAgent()))
			offerUnitToRequestsAsync.offer(unit.getAgent());
	}

	/**
	 * Finishes the task at the given model time, if it is still running then.
	 */
	void scheduleTaskEnd(ResourceUnitCustomTask task, double time) {
		TaskEnd end = new TaskEnd(task, time);
		taskQueue.schedule(end);
	}

	/**
	 * The end of a timed task: the task is finished unless it was preempted or ended meanwhile.
	 */
	private static class TaskEnd extends DowntimeTaskHandler.TimedEventBase {
		private static final long serialVersionUID = 1L;

		private final ResourceUnitCustomTask task;

		TaskEnd(ResourceUnitCustomTask task, double time) {
			this.task = task;
			this.time = time;
		}

		@Override
		public void fire() {
			Agent unit = task.unit();
			if (unit != null && unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).currentTask() == task)
				task.finish();
		}
	}

	/**
	 * Offers units in a zero-delay event, each unit once however often it was offered before.
	 */
	final class UnitOffer extends LibraryEventHandler.Event {
		private static final long serialVersionUID = 1L;

		final LinkedHashSet<Agent> pending = new LinkedHashSet<>();

		void offer(Agent unit) {
			pending.add(unit);
			if (!isActive())
				getEventContext().getEventHandler().addEvent(0, this);
		}

		@Override
		public void execute() {
			while (!pending.isEmpty()) {
				Iterator<Agent> it = pending.iterator();
				Agent unit = it.next();
				it.remove();
				offerUnitToRequests(unit);
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// Structure

	@MireMexInternalCodegenAPI
	private void instantiateTaskQueue() {
		taskQueue = new ScheduledTaskQueue_xjal(getEngine(), this, null);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateTaskQueue();
	}

	/**
	 * Creates the units: each gets its unit extension, bound to this pool, and starts idle.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		taskQueue.createAsEmbedded();
		for (int i = 0; i < capacity; i++) {
			T unit = newUnit();
			ResourceUnitExtension ext = unitExt(unit);
			ext.setResourcePool(this);
			ext.setIndex(i);
			ext.setUsageState(ResourceUsageState.USAGE_IDLE);
			units.add(unit);
			unit.createAsEmbedded();
		}
	}

	/**
	 * Starts the units and their downtimes: each unit gets one handler per downtime, scheduled on
	 * this pool's task queue.
	 */
	@Override
	@MireMexInternalCodegenAPI
	@SuppressWarnings("unchecked")
	public void doStart() {
		super.doStart();
		taskQueue.startAsEmbedded();
		for (T unit : units)
			unit.startAsEmbedded();
		if (downtimeList != null) {
			for (T unit : new ArrayList<>(units)) {
				ResourceUnitExtension ext = unitExt(unit);
				for (DowntimeDescriptor descriptor : downtimeList) {
					DowntimeTaskHandler handler = new DowntimeTaskHandler(unit, descriptor, taskQueue, getFullName() + ": ");
					ext.addDowntime(handler);
					descriptor.setHandler_xjal(unit, handler);
					handler.begin();
				}
			}
		}
	}

	@Override
	public String getNameOf(Agent agent) {
		if (agent == taskQueue)
			return "taskQueue";
		return super.getNameOf(agent);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		offerUnitToRequestsAsync.reset();
		taskQueue.onDestroy();
		super.onDestroy();
	}

	private static ResourceUnitExtension unitExt(Agent unit) {
		return unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
	}

	@Override
	public String toString() {
		return getFullName() + ": " + units.size() + " units, " + requests.size() + " waiting requests";
	}
}
