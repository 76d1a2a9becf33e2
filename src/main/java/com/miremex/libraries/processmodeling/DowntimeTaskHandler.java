/*
 * Decides when one agent's downtime occurs, using up to four triggers: elapsed total time,
 * accumulated busy time, completed service cycles, or a Boolean schedule turning on. Each
 * trigger's next amount sits in a LazyValue; scheduleNext takes these amounts and places timed
 * events on the EventScheduler. When an event fires or the cycle count reaches zero, scheduleTask
 * cancels pending events and adds one custom task to the agent's resource-unit extension, whose
 * OccurrenceAction calls scheduleNext again. begin must be called to start this loop, and preempt
 * pauses and resumes it around end-of-shift tasks.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Schedule;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;
import java.util.function.Predicate;

class DowntimeTaskHandler<T extends Agent> implements PreemptionHandler, Serializable {
  private static final boolean debug = false;
  private int counter = 0;

  /**
   * Upper bound on schedule value changes that findOnTime walks before giving up.
   */
  private static final int MAX_SCAN_STEPS = 1000;

  private final T agent;
  private final DowntimeDescriptor<T> descriptor;
  private final String ownerName;
  private final EventScheduler scheduler;
  private final LazyValue<Double> totalTimeState;
  private final LazyValue<Double> workingTimeState;
  private final LazyValue<Integer> cyclesState;
  private final LazyValue<Double> zeroState;
  private final LazyValue<Double> scheduleState;
  /**
   * Set from the moment an occurrence task is added until scheduleNext runs again; while set,
   * further triggers are dropped and leaving end-of-shift does not reschedule.
   */
  private boolean taskQueued = false;

  private TimedEventBase totalTimeEvent;
  private BusyTimeEvent workingTimeEvent;
  /**
   * Null means cycle counting is inactive; otherwise it counts down once per finished service
   * subtask.
   */
  private Integer remainingCycles;
  private TimedEventBase scheduleEvent;

  /**
   * Set to a schedule event's time when it fires; currentTime never reports earlier than this.
   */
  double lastTime = Double.NEGATIVE_INFINITY;
  boolean startEnabled = true;

  private static final long serialVersionUID = 1L;

  /**
   * A zero, non-fixed LazyValue ends up invalid, so this is used for a trigger that is switched
   * off.
   */
  private static LazyValue<Double> createZeroDouble() {
    return new LazyValue<Double>(0D) {
      private static final long serialVersionUID = 1L;

      @Override
      Double computeDefault() {
        return 0D;
      }
    };
  }

  private static LazyValue<Integer> createZeroInteger() {
    return new LazyValue<Integer>(0) {
      private static final long serialVersionUID = 1L;

      @Override
      Integer computeDefault() {
        return 0;
      }
    };
  }

  DowntimeTaskHandler(T agent, DowntimeDescriptor<T> descriptor, EventScheduler scheduler, String ownerName) {
    this.agent = agent;
    this.descriptor = descriptor;
    this.ownerName = ownerName;
    this.scheduler = scheduler;
    TimeUnits units = ProcessModelingUtilities.getTimeUnit2(agent);
    boolean hasSchedule = descriptor.triggerType() == DowntimeDescriptor.TriggerType.TRIGGER_SCHEDULE;
    boolean hasFirst = descriptor.customFirstOccurrence(agent);
    // The first-occurrence amount is used if custom; if it is zero or absent, the constructor
    // falls back to computeDefault, and a zero regular amount leaves this trigger off.
    totalTimeState = hasSchedule ? createZeroDouble()
        : new LazyValue<Double>(hasFirst ? descriptor.totalTimeToFirstOccurrence(agent, units) : 0D) {
          private static final long serialVersionUID = 1L;

      @Override
      Double computeDefault() {
        // checkTime turns an infinite amount into 0, which switches the trigger off.
        return checkTime(descriptor.totalTimeToOccurrence(agent, units), "total time to occurrence");
      }
    };

    workingTimeState = hasSchedule ? createZeroDouble()
        : new LazyValue<Double>(hasFirst ? descriptor.workingTimeToFirstOccurrence(agent, units) : 0D) {
          private static final long serialVersionUID = 1L;

      @Override
      Double computeDefault() {
        return checkTime(descriptor.workingTimeToOccurrence(agent, units), "working time to occurrence");
      }
    };

    cyclesState = hasSchedule ? createZeroInteger()
        : new LazyValue<Integer>(hasFirst ? descriptor.cyclesToFirstOccurrence(agent) : 0) {
          private static final long serialVersionUID = 1L;

      @Override
      Integer computeDefault() {
        return checkCount(descriptor.cyclesToOccurrence(agent), "cycles time to occurrence");
      }
    };

    zeroState = createZeroDouble();

    if (hasSchedule) {
      Schedule schedule = descriptor.schedule(agent);
      if (schedule == null) {
        throw error("schedule is not specified");
      }

      // Example for a schedule that is on from 10 to 20: at t=10 the occurrence is at 10; at t=15
      // the running on-interval is skipped and the next on-time is searched from 20; when off, the
      // search starts at t.
      double t = agent.time();
      boolean isOn;
      try {
        isOn = (Boolean)schedule.getValue(t);
      } catch (ClassCastException e) {
        throw error("Only schedule of Boolean value type is supported");
      }

      double on = isOn
          ? (schedule.getTimeOfValue(t) == t ? t : findOnTime(schedule, schedule.getTimeOfNextValue(t)))
          : findOnTime(schedule, t);

      // Fixed, so an occurrence time of 0 still counts as valid; later values are searched from
      // the agent's current time.
      scheduleState = new LazyValue<Double>(on, true) {
            private static final long serialVersionUID = 1L;

        @Override
        Double computeDefault() {
          return findOnTime(schedule, agent.time());
        }
      };
    } else {
      scheduleState = createZeroDouble();
    }
  }

  DowntimeDescriptor<T> getDescriptor() {
    return descriptor;
  }

  /**
   * Walks value changes from t until the value is on; throws after MAX_SCAN_STEPS changes or when
   * the next change time is infinite.
   */
  private double findOnTime(Schedule<Boolean> schedule, double t) {
    int scanned = 0;
    do {
      if ((Boolean) schedule.getValue(t)) {
        return t;
      }

      t = schedule.getTimeOfNextValue(t);
      scanned++;
    } while (scanned < MAX_SCAN_STEPS && !Double.isInfinite(t) );

    throw error("schedule should contain items with 'on' value");
  }

  /**
   * An event time of negative infinity marks it as not scheduled, so cancelled or disabled
   * triggers report infinity.
   */
  double timeToTotalOccurrence() {
    return totalTimeState.isValid()
        ? totalTimeEvent == null || totalTimeEvent.time == Double.NEGATIVE_INFINITY
            ? Double.POSITIVE_INFINITY
            : totalTimeEvent.time - currentTime()
        : Double.POSITIVE_INFINITY;
  }

  /**
   * Measured in busy time still needed, not clock time.
   */
  double timeToWorkingOccurrence() {
    return !workingTimeState.isValid() || workingTimeEvent == null || workingTimeEvent.time == Double.NEGATIVE_INFINITY
        ? Double.POSITIVE_INFINITY
        : workingTimeEvent.targetBusyTime - busyTime();
  }

  int cyclesToOccurrence() {
    return cyclesState.isValid()
        ? remainingCycles != null ? remainingCycles : Integer.MAX_VALUE
        : Integer.MAX_VALUE;
  }

  double timeToScheduleOccurrence() {
    return scheduleState.isValid()
        ? scheduleEvent != null && scheduleEvent.time != Double.NEGATIVE_INFINITY ? scheduleEvent.time - currentTime() : Double.POSITIVE_INFINITY
        : Double.POSITIVE_INFINITY;
  }

  /**
   * Called on each task switch of the agent; the three checks below are independent.
   */
  @Override
  public void preempt(Agent agent, ResourceUnitTask sourceTask, ResourceUnitTask newTask, TaskPreemptionPolicy policy) {
    boolean isPreviousTaskEndOfShift = sourceTask instanceof ResourceUnitEndOfShiftTask;
    boolean isNewTaskEndOfShift = newTask instanceof ResourceUnitEndOfShiftTask;

    // Leaving end-of-shift resumes with reschedule false, so the total-time event, which was never
    // paused, is not restarted.
    if (isPreviousTaskEndOfShift && !isNewTaskEndOfShift && !taskQueued) {
      scheduleNext(false);
    }

    if (isNewTaskEndOfShift && !isPreviousTaskEndOfShift) {
      pauseEvents();
    }

    // Example: with 3 cycles, the third finished service subtask queues the occurrence at the
    // current time.
    if (remainingCycles != null && sourceTask instanceof ResourceUnitEntityServiceSubtask) {
      remainingCycles--;
      if (remainingCycles == 0) {
        remainingCycles = null;
        scheduleTask(currentTime(), new OccurrenceAction());
        return;
      }
    }
  }

  void begin() {
    scheduleNext(true);
  }

  /**
   * With reschedule false the total-time trigger is skipped, leaving its running or self-rearmed
   * event as it is.
   */
  private void scheduleNext(boolean reschedule) {
    taskQueued = false;

    if (reschedule && totalTimeState.ensureValid()) {
      if (totalTimeEvent == null) {
        totalTimeEvent = new TimedEventBase() {
          private static final long serialVersionUID = 1L;

          @Override
          public void fire() {
            // When time does not start after the task ends, the total-time event re-arms right
            // away, so the next countdown runs during the downtime task; otherwise
            // OccurrenceAction restarts it after the task.
            scheduleTask(time, new OccurrenceAction(descriptor.timeStartsAfterTaskEnd()));

            if (!descriptor.timeStartsAfterTaskEnd() && totalTimeState.ensureValid()) {
              double t = totalTimeState.takeValue();
              validateTime(t);
              
              time = currentTime() + t;
              scheduler.schedule(this);
            }
          }
        };
      }


      // takeValue clears the held amount, so the next ensureValid computes the regular, not first,
      // amount.
      double t = totalTimeState.takeValue();
      validateTime(t);

      totalTimeEvent.time = currentTime() + t;
      scheduler.schedule(totalTimeEvent);
    }

    if (workingTimeState.ensureValid()) {
      if (workingTimeEvent == null) {
        workingTimeEvent = new BusyTimeEvent() {
              private static final long serialVersionUID = 1L;

          @Override
          public void fire() {
            // Busy time can lag clock time; example: target 50, busy 45 at time 100 re-arms the
            // event at 105 instead of occurring.
            double t = targetBusyTime - busyTime();
            double currentTime = currentTime();
            t += currentTime;
            if (t <= currentTime) {
              scheduleTask(time, new OccurrenceAction());
            } else {
              time = t;
              scheduler.schedule(this);
            }
          }
        };
      }

      // Negative infinity forces a fresh amount unless a paused gap is restored; example: paused
      // with target 50 and busy 40 gives a gap of 10.
      double t = Double.NEGATIVE_INFINITY;
      if (workingTimeEvent.paused) {
        t = workingTimeEvent.targetBusyTime - busyTime();
        workingTimeEvent.paused = false;
      }

      if (t < 0D) {
        t = workingTimeState.takeValue();
        workingTimeEvent.targetBusyTime = busyTime() + t;
      }

      workingTimeEvent.time = currentTime() + t;
      scheduler.schedule(workingTimeEvent);
    }

    if (cyclesState.ensureValid()) {
      // A count kept across an end-of-shift pause is not replaced.
      if (remainingCycles == null) {
        remainingCycles = cyclesState.takeValue();
      }
    } else {
      remainingCycles = null;
    }

    if (scheduleState.ensureValid()) {
      if (scheduleEvent == null) {
        scheduleEvent = new TimedEventBase() {
              private static final long serialVersionUID = 1L;

          @Override
          public void fire() {
            lastTime = time;
            scheduleTask(time, new OccurrenceAction());
          }
        };
      }

      // The schedule value is an absolute time, not a delay.
      scheduleEvent.time = scheduleState.takeValue();
      scheduler.schedule(scheduleEvent);
    }
  }

  /**
   * Only the working-time and schedule events are withdrawn; the working one is flagged paused so
   * scheduleNext can restore its remaining busy gap, and the schedule event keeps its time.
   */
  void pauseEvents() {
    if (workingTimeEvent != null && workingTimeEvent.time > Double.NEGATIVE_INFINITY) {
      scheduler.remove(workingTimeEvent);
      workingTimeEvent.paused = true;
    }

    if (scheduleEvent != null && scheduleEvent.time > Double.NEGATIVE_INFINITY) {
      scheduler.remove(scheduleEvent);
    }
  }

  /**
   * cancelTask true also removes a queued custom task of this descriptor; each cancelled event's
   * time is set to negative infinity so the timeTo queries report infinity and later removes are
   * skipped.
   */
  void cancelPending(boolean cancelTask) {
    if (cancelTask) {
      ResourceUnitExtension ext = agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
      ResourceUnitTask task = ext.findTask((Predicate<ResourceUnitTask> & Serializable) t -> t instanceof ResourceUnitCustomTask && ((ResourceUnitCustomTask)t).taskDescriptor() == descriptor);
      if (task != null) {
        ext.removeTask(task);
      }
    }

    if (totalTimeEvent != null && totalTimeEvent.time > Double.NEGATIVE_INFINITY) {
      scheduler.remove(totalTimeEvent);
      totalTimeEvent.time = Double.NEGATIVE_INFINITY;
    }
    if (workingTimeEvent != null && workingTimeEvent.time > Double.NEGATIVE_INFINITY) {
      scheduler.remove(workingTimeEvent);
      workingTimeEvent.time = Double.NEGATIVE_INFINITY;
    }
    remainingCycles = null;
    if (scheduleEvent != null && scheduleEvent.time > Double.NEGATIVE_INFINITY) {
      scheduler.remove(scheduleEvent);
      scheduleEvent.time = Double.NEGATIVE_INFINITY;
    }
  }

  /**
   * Never earlier than lastTime, the time of the last schedule event fired.
   */
  private double currentTime() {
    return Math.max(agent.time(), lastTime);
  }

  private double busyTime() {
    ResourceUnitExtension ext = agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
    return ext.timeInState(ResourceUsageState.USAGE_BUSY);
  }

  void triggerNow() {
    scheduleTask(agent.time(), new OccurrenceAction());
  }

  /**
   * Pending events are cancelled first without removing an already queued task, so while
   * taskQueued is set another trigger adds nothing.
   */
  private void scheduleTask(double time,  Runnable action) {
    cancelPending(false);
    if (taskQueued) {
      return;
    }

    taskQueued = true;
    ResourceUnitExtension ext = agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
    ResourceUnitTask task = new ResourceUnitCustomTask(descriptor, agent, time, action);
    ext.addTask(task);
  }

  private double checkTime(double t, String property) {
    // The negated test also rejects NaN, since NaN >= 0 is false.
    if (!(t >= 0D)) {
      throw  error(String.format("Invalid %s: %s", property, t));
    }

    // Infinity maps to 0, which a LazyValue treats as not set, switching the trigger off.
    return t < Double.POSITIVE_INFINITY ? t : 0D;
  }

  private int checkCount(int count, String property) {
    if (count < 0) {
      throw  error(String.format("Invalid %s: %s", property, count));
    }

    // Integer.MAX_VALUE maps to 0, switching cycle counting off like an infinite time.
    return count < Integer.MAX_VALUE ? count : 0;
  }

  private void validateTime(double t) {
    if (Double.isNaN(t) || t < 0D) {
      error(String.format("Invalid time for task: %s", t));
    }
  }

  /**
   * Always throws; the return type lets callers write throw error(...).
   */
  private RuntimeException error(String message)  {
    throw new RuntimeException(ownerName + agent.getFullName() + ": " + message);
  }

  /**
   * Events start unscheduled at negative infinity and order by time through compareByTime.
   */
  abstract static class TimedEventBase implements TimedEvent {
    private static final long serialVersionUID = 1L;
    double time = Double.NEGATIVE_INFINITY;

    @Override
    public double getTime() {
      return time;
    }

    @Override
    public String toString() {
      return "(" + time + ")";
    }

    @Override
    public int compareTo(Object other) {
      return compareByTime((TimedEvent)other);
    }
  }

  abstract static class BusyTimeEvent extends TimedEventBase {
    private static final long serialVersionUID = 1L;
    /**
     * Busy-time level at which the occurrence is due; paused is set by pauseEvents.
     */
    double targetBusyTime;
    boolean paused = false;

    @Override
    public String toString() {
      return "(" + time + ", targetUnitBusyTime=" + targetBusyTime + ", "  + (paused ? "paused" : "active") + ")";
    }
  }

  /**
   * Runs when the queued custom task runs; reschedule false leaves the total-time trigger alone.
   */
  class OccurrenceAction implements Serializable, Runnable {
    private static final long serialVersionUID = 1L;

    private final boolean reschedule;

    OccurrenceAction() {
      this(true);
    }

    OccurrenceAction(boolean reschedule) {
      this.reschedule = reschedule;
    }

    public void run() {
      scheduleNext(reschedule);
    }
  }

  // Holds the next value; a zero value counts as "not set" unless the value is fixed
  private abstract static  class LazyValue<N extends Number> implements Serializable {
    final boolean fixed;
    /**
     * Once false, ensureValid never recomputes, so the trigger stays off.
     */
    boolean valid;
    /**
     * Null after takeValue means consumed; ensureValid then computes the next amount.
     */
    N value;

    private static final long serialVersionUID = 1L;

    LazyValue(N defaultValue) {
      this(defaultValue, false);
    }

    LazyValue(N value, boolean fixed) {
      this.fixed = fixed;

      // A zero that is not fixed is replaced by computeDefault; if that is also zero the value is
      // invalid.
      if (fixed || value.doubleValue() != 0D) {
        this.value = value;
        valid = true;
      } else {
        this.value = computeDefault();
        valid = this.value.doubleValue() != 0D;
      }
    }

    abstract N computeDefault();

    boolean isValid() {
      return valid;
    }

    /**
     * Example: after a take, computeDefault returning 0 for a non-fixed value makes valid false
     * for good.
     */
    boolean ensureValid() {
      if (valid && value == null) {
        value = computeDefault();
        valid = fixed || value.doubleValue() != 0D;
      }

      return valid;
    }

    /**
     * Throws when the trigger is off; otherwise hands over the amount and clears it.
     */
    N takeValue() {
      if (!ensureValid()) {
        throw new RuntimeException("Resource unit task handler state error");
      }

      N t = value;
      value = null;
      return t;
    }
  }

}
