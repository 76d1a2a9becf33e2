package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalAPI;

import java.util.LinkedList;

/**
 * Runs action(x) for queued items later, in a zero-delay event at the same model time.
 * execute(x) only queues x and returns; the pending event of the base class then calls action(x)
 * once per item, in the order they were queued. cancel(x) withdraws an item that is still queued.
 * Items queued while actions run are handled by the next zero-delay event.
 * <p>
 * The queuing method takes an Object on purpose: a subclass may declare its own execute(T) (as
 * OutputBlock does), which is then an overload and not an override, so calls through this type
 * still reach the queue.
 *
 * @param <T> type of the items the subclass handles
 */
@MireMexInternalAPI
public class AsynchronousExecutor_xjal<T> extends AsynchronousSingleAction_xjal
{
	private static final long serialVersionUID = 1L;

	/** Items waiting for their action, oldest first. */
	private final LinkedList<Object> pending = new LinkedList<>();

	/** While the event runs: how many items at the head of pending are due in this event. */
	private int due;

	public AsynchronousExecutor_xjal() {
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public AsynchronousExecutor_xjal(Engine engine, Agent owner, AgentList<?> population) {
		super(engine, owner, (AgentList) population);
	}

	/**
	 * Queues arg; action(arg) runs later in a zero-delay event.
	 */
	public void execute(Object arg) {
		pending.addLast(arg);
		scheduleEvent();
	}

	/**
	 * Withdraws the oldest queued occurrence of arg, so its action does not run. Does nothing if
	 * arg is not queued.
	 */
	public void cancel(Object arg) {
		int index = pending.indexOf(arg);
		if (index < 0)
			return;
		pending.remove(index);
		if (index < due)
			due--;
	}

	/**
	 * Called once for each executed item. Does nothing here; subclasses override it.
	 */
	public void action(Object arg) {
	}

	/**
	 * Runs the actions of the items queued before this event; items queued meanwhile have
	 * scheduled the next event.
	 */
	@Override
	public void action() {
		due = pending.size();
		while (due > 0) {
			due--;
			action(pending.removeFirst());
		}
	}
}
