package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

@MireMexInternalAPI
public class ResourceEntityServiceTaskOneByOnePolicy extends ResourceEntityServiceTask implements Serializable {

	private State state = State.FILLING;

	private static final long serialVersionUID = 1L;

	private enum State {
		FILLING, STAFFED, PREPARED
	}

	public ResourceEntityServiceTaskOneByOnePolicy(ResourceRequestOneByOne request) {
		super(request);
		// The array is sized to the full request while the count starts at 0, and offerUnit fills it
		// one unit at a time.
		this.subtasks = new ResourceUnitEntityServiceSubtask[request.maxUnitsInSet()];
		this.subtasksCount = 0;
	}

	void offerUnit(Agent unit) {
		ResourceUnitEntityServiceSubtask subtask = new ResourceUnitEntityServiceSubtask(this, unit);
		// There is no bounds check; more units than maxUnitsInSet() would overflow the array.
		subtasks[subtasksCount++] = subtask;
		ResourceUnitExtension unitExt = subtask.agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		unitExt.addTask(subtask);
	}

	void markStaffed() {
		// Only the first call leaves FILLING; repeated calls do nothing.
		if (state == State.FILLING) {
			state = State.STAFFED;
			finish(null);
		}
	}

	@Override
	void staff(ResourceUnitEntityServiceSubtask subtask) {
		super.staff(subtask);
		// A new unit arriving after preparation sends the state back to STAFFED, so finish must
		// prepare again.
		if (state == State.PREPARED) {
			state = State.STAFFED;
		}
	}

	@Override
	boolean finish(Agent main) {
		// In FILLING the task never finishes; a PREPARED task returns true without notifying the
		// Seize again.
		switch (state) {
			case FILLING:
				return false;
			case STAFFED:
				if (super.finish(main)) {
					state = State.PREPARED;
					return true;
				} else {
					return false;
				}
			case PREPARED:
				return true;
		}
		throw new RuntimeException("Internal error: " + state);
	}

}
