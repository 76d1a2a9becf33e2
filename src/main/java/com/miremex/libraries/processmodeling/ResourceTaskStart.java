package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;

import java.util.LinkedList;
import java.util.List;

/**
 * Start of the flowchart of a resource unit task: a unit that starts its task (serving an entity
 * for a Seize block, or a downtime task) is put into the flowchart here and leaves through out. An
 * embedded Enter block takes the units.
 */
public class ResourceTaskStart<T extends Agent> extends DEBlockResCompatible
{
	private static final long serialVersionUID = 1L;

	/**
	 * Units of this pool start their Seize tasks here; null means units of any pool.
	 */
	public ResourcePool resourcePool;

	/**
	 * Kept for the blocks that set it; this block does not read it.
	 */
	public boolean defaultUnitsStart;

	/**
	 * Takes the units into the flowchart.
	 */
	@MireMexInternalAPI
	public Enter<T> enter;

	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	public ResourceTaskStart() {
	}

	public ResourceTaskStart(Engine engine, Agent owner, AgentList<? extends ResourceTaskStart> population) {
		super(engine, owner, population);
		instantiateEnter();
	}

	@MireMexInternalCodegenAPI
	public ResourcePool _resourcePool_DefaultValue_xjal() {
		return null;
	}

	@MireMexInternalCodegenAPI
	public boolean _defaultUnitsStart_DefaultValue_xjal() {
		return false;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		resourcePool = _resourcePool_DefaultValue_xjal();
		defaultUnitsStart = _defaultUnitsStart_DefaultValue_xjal();
	}

	/**
	 * The pool whose units start here, or null for every pool.
	 */
	public ResourcePool getPool() {
		return resourcePool;
	}

	/**
	 * Puts the unit, which starts serving an entity, into this block's flowchart.
	 */
	@SuppressWarnings("unchecked")
	public void startEntity(Agent unit) {
		enter.take((T) unit);
	}

	/**
	 * Puts the unit, which starts a task of its own (for example a downtime), into this block's
	 * flowchart.
	 */
	@SuppressWarnings("unchecked")
	public void startTask(Agent unit) {
		enter.take((T) unit);
	}

	/**
	 * Units start here, so there is no in port to follow upstream.
	 */
	@Override
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> outPort) {
		return null;
	}

	protected Enter<T> instantiate_enter_xjal() {
		return new Enter<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}
		};
	}

	@MireMexInternalCodegenAPI
	private void instantiateEnter() {
		enter = instantiate_enter_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateEnter();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		enter.setSpeed(10, MPS);
		enter.createAsEmbedded();
		out.map(enter.out);
		setupInitialConditions_xjal(ResourceTaskStart.class);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		enter.startAsEmbedded();
	}

	@Override
	public String getNameOf(Agent agent) {
		if (agent == enter)
			return "enter";
		return super.getNameOf(agent);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == out)
			return "out";
		return super.getNameOf(port);
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> list = super.getEmbeddedObjects();
		if (list == null)
			list = new LinkedList<Object>();
		list.add(enter);
		return list;
	}

	@Override
	public String toString() {
		return getFullName() + ": ResourceTaskStart\n" + Messages.getMessage(Messages.outLabel) + out;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		out.onDestroy();
		enter.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		enter.doFinish();
	}
}
