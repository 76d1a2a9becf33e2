package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;

import java.util.LinkedList;
import java.util.List;

/**
 * Takes agents out of the flowchart. Like Sink it accepts every agent at once, but the agent is
 * not destroyed: after onExit it is simply in no block any more, and may be put into a flowchart
 * again (for example with Enter.take).
 */
public class Exit<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;

	@MireMexInternalAPI
	public InputBlock<T> input;

	public FlowchartMappedPort in = new FlowchartMappedPort(this);

	public Exit() {
	}

	public Exit(Engine engine, Agent owner, AgentList<? extends Exit> population) {
		super(engine, owner, population);
		instantiateInput();
	}

	/**
	 * Called when an agent arrives, while it is still in this block; it leaves the flowchart right
	 * after.
	 *
	 * @param agent the arriving agent
	 */
	public void onExit(T agent) {
	}

	protected InputBlock<T> instantiate_input_xjal() {
		return new InputBlock<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			@Override
			public boolean receiveImmediately(T entity, boolean notifyOnFail) {
				// Every agent is accepted at once, so this block never blocks its input.
				return true;
			}

			@Override
			public void onEnter(T entity, boolean isOperationRelatedService) {
				Exit.this.processInputEntity(this, entity);
			}
		};
	}

	private void processInputEntity(InputBlock<T> input, T entity) {
		// As in Sink, the user hook runs while the agent is still in this block; then its block is
		// cleared, which takes it out of the flowchart.
		onExit(entity);
		entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).setFlowchartBlock((FlowchartBlock) null);
	}

	@MireMexInternalCodegenAPI
	private void setInputSpeed(InputBlock<T> input, TableInput table) {
		input.setSpeed(10, MPS);
	}

	@MireMexInternalCodegenAPI
	private void instantiateInput() {
		input = instantiate_input_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateInput();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		setInputSpeed(input, null);
		// The input is created before in is mapped onto its port.
		input.createAsEmbedded();
		in.map(input.in);
		setupInitialConditions_xjal(Exit.class);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		input.startAsEmbedded();
	}

	@Override
	public String getNameOf(Agent agent) {
		if (agent == input)
			return "input";
		return super.getNameOf(agent);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == in)
			return "in";
		return super.getNameOf(port);
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> list = super.getEmbeddedObjects();
		if (list == null)
			list = new LinkedList<Object>();
		list.add(input);
		return list;
	}

	@Override
	public String toString() {
		return getFullName() + ": Exit\n" + Messages.getMessage(Messages.inLabel) + in;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		in.onDestroy();
		input.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		input.doFinish();
	}

	// Navigation: the blocks this one is embedded in

	public Seize get_Seize() {
		Agent owner = getOwner();
		return owner instanceof Seize ? (Seize) owner : null;
	}

	public Release get_Release() {
		Agent owner = getOwner();
		return owner instanceof Release ? (Release) owner : null;
	}

	public ResourceSendTo get_ResourceSendTo() {
		Agent owner = getOwner();
		return owner instanceof ResourceSendTo ? (ResourceSendTo) owner : null;
	}

	public ResourceTaskEnd get_ResourceTaskEnd() {
		Agent owner = getOwner();
		return owner instanceof ResourceTaskEnd ? (ResourceTaskEnd) owner : null;
	}

	/** Returns the Service of the owning Seize or Release, or null. */
	public Service get_Service() {
		Seize seize = get_Seize();
		Service service = seize != null ? seize.get_Service() : null;
		Release release = get_Release();
		return service == null && release != null ? release.get_Service() : service;
	}

	/** Returns the Assembler of the owning Seize or Release, or null. */
	public Assembler get_Assembler() {
		Seize seize = get_Seize();
		Assembler assembler = seize != null ? seize.get_Assembler() : null;
		Release release = get_Release();
		return assembler == null && release != null ? release.get_Assembler() : assembler;
	}

	/** Returns the RackPick of the owning Seize or Release, or null. */
	public RackPick get_RackPick() {
		Seize seize = get_Seize();
		RackPick pick = seize != null ? seize.get_RackPick() : null;
		Release release = get_Release();
		return pick == null && release != null ? release.get_RackPick() : pick;
	}

	/** Returns the RackStore of the owning Seize or Release, or null. */
	public RackStore get_RackStore() {
		Seize seize = get_Seize();
		RackStore store = seize != null ? seize.get_RackStore() : null;
		Release release = get_Release();
		return store == null && release != null ? release.get_RackStore() : store;
	}

	/** Returns the Downtime of the owning Seize or Release, or null. */
	public Downtime get_Downtime() {
		Seize seize = get_Seize();
		Downtime downtime = seize != null ? seize.get_Downtime() : null;
		Release release = get_Release();
		return downtime == null && release != null ? release.get_Downtime() : downtime;
	}

	/** Returns the PMLSettings of the owning Release, or null. */
	public PMLSettings get_PMLSettings() {
		Release release = get_Release();
		return release != null ? release.get_PMLSettings() : null;
	}
}
