package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;

import java.util.LinkedList;
import java.util.List;

/**
 * Lets agents into a flowchart: take(agent) puts an agent that is in no block into this block,
 * and the agent leaves through out as soon as the connected block accepts it. Agents wait in an
 * embedded OutputBuffer, in the order they were taken.
 */
public class Enter<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;

	/**
	 * Where a taken agent is placed. Only LOCATION_NOT_SPECIFIED (the agent stays where it is) is
	 * supported: this block has no location parameters.
	 */
	public InitialLocationType locationType;

	/**
	 * Whether the X, Y, Z of LOCATION_XYZ are in a network. Not read, since LOCATION_XYZ is not
	 * supported.
	 */
	public boolean locationXYZInNetwork;

	/**
	 * Whether a taken agent is added to a custom population. Only false is supported: this block
	 * has no population parameter.
	 */
	public boolean addToCustomPopulation;

	/**
	 * Push protocol of the out port; passed on to the embedded buffer when the block is created.
	 */
	public boolean pushProtocol;

	/**
	 * Holds the taken agents until they leave through out.
	 */
	@MireMexInternalAPI
	public OutputBuffer<T> buffer;

	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	public Enter() {
	}

	public Enter(Engine engine, Agent owner, AgentList<? extends Enter> population) {
		super(engine, owner, population);
		instantiateBuffer();
	}

	/**
	 * Called when an agent is taken, before it is offered to out.
	 *
	 * @param agent the taken agent
	 */
	public void onEnter(T agent) {
	}

	@MireMexInternalCodegenAPI
	public InitialLocationType _locationType_DefaultValue_xjal() {
		return InitialLocationType.LOCATION_NOT_SPECIFIED;
	}

	@MireMexInternalCodegenAPI
	public boolean _locationXYZInNetwork_DefaultValue_xjal() {
		return false;
	}

	@MireMexInternalCodegenAPI
	public boolean _addToCustomPopulation_DefaultValue_xjal() {
		return false;
	}

	@MireMexInternalCodegenAPI
	public boolean _pushProtocol_DefaultValue_xjal() {
		return false;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		locationType = _locationType_DefaultValue_xjal();
		locationXYZInNetwork = _locationXYZInNetwork_DefaultValue_xjal();
		addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
		pushProtocol = _pushProtocol_DefaultValue_xjal();
	}

	/**
	 * Puts the agent into the flowchart through this block. The agent must not be in any block:
	 * callers remove it from its block first. onEnter runs, then the agent waits in this block
	 * until it leaves through out.
	 *
	 * @param agent the agent to take
	 */
	public void take(T agent) {
		if (locationType != InitialLocationType.LOCATION_NOT_SPECIFIED)
			throw error(Messages.formatMessage(Messages.parameterInvalid, "locationType", locationType));
		if (addToCustomPopulation)
			throw error(Messages.formatMessage(Messages.parameterInvalid, "addToCustomPopulation", addToCustomPopulation));
		// Raises an error if the agent is still in a block of another flowchart.
		agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).enterFlowchartBlock(this);
		onEnter(agent);
		buffer.take(agent);
	}

	@Override
	public T remove(Agent agent) {
		return buffer.remove(agent);
	}

	@Override
	public T suspend(Agent agent) {
		return buffer.suspend(agent);
	}

	@Override
	public T resume(Agent agent) {
		return buffer.resume(agent);
	}

	protected OutputBuffer<T> instantiate_buffer_xjal() {
		return new OutputBuffer<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}
		};
	}

	private void configureBuffer(OutputBuffer<T> block, TableInput tableInput) {
		block.pushProtocol = pushProtocol;
	}

	@MireMexInternalCodegenAPI
	private void setBufferSpeed(OutputBuffer<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	@MireMexInternalCodegenAPI
	private void instantiateBuffer() {
		buffer = instantiate_buffer_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBuffer();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		configureBuffer(buffer, null);
		setBufferSpeed(buffer, null);
		// The buffer is created before out is mapped onto its port.
		buffer.createAsEmbedded();
		out.map(buffer.out);
		setupInitialConditions_xjal(Enter.class);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		buffer.startAsEmbedded();
	}

	@Override
	public String getNameOf(Agent agent) {
		if (agent == buffer)
			return "buffer";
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
		list.add(buffer);
		return list;
	}

	@Override
	public String toString() {
		return getFullName() + ": Enter\n" + Messages.getMessage(Messages.outLabel) + out;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		out.onDestroy();
		buffer.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		buffer.doFinish();
	}

	// Navigation: the blocks this one is embedded in

	public Release get_Release() {
		Agent owner = getOwner();
		return owner instanceof Release ? (Release) owner : null;
	}

	public Seize get_Seize() {
		Agent owner = getOwner();
		return owner instanceof Seize ? (Seize) owner : null;
	}

	public Match get_Match() {
		Agent owner = getOwner();
		return owner instanceof Match ? (Match) owner : null;
	}

	public ResourceSendTo get_ResourceSendTo() {
		Agent owner = getOwner();
		return owner instanceof ResourceSendTo ? (ResourceSendTo) owner : null;
	}

	public ResourceTaskStart get_ResourceTaskStart() {
		Agent owner = getOwner();
		return owner instanceof ResourceTaskStart ? (ResourceTaskStart) owner : null;
	}

	public Source get_Source() {
		Agent owner = getOwner();
		return owner instanceof Source ? (Source) owner : null;
	}

	public Split get_Split() {
		Agent owner = getOwner();
		return owner instanceof Split ? (Split) owner : null;
	}

	public Batch get_Batch() {
		Agent owner = getOwner();
		return owner instanceof Batch ? (Batch) owner : null;
	}

	public Combine get_Combine() {
		Agent owner = getOwner();
		return owner instanceof Combine ? (Combine) owner : null;
	}

	/** Returns the Service of the owning Release, or null. */
	public Service get_Service() {
		Release release = get_Release();
		return release != null ? release.get_Service() : null;
	}

	/** Returns the Assembler of the owning Release, or null. */
	public Assembler get_Assembler() {
		Release release = get_Release();
		return release != null ? release.get_Assembler() : null;
	}

	/** Returns the RackPick of the owning Release, or null. */
	public RackPick get_RackPick() {
		Release release = get_Release();
		return release != null ? release.get_RackPick() : null;
	}

	/** Returns the RackStore of the owning Release, or null. */
	public RackStore get_RackStore() {
		Release release = get_Release();
		return release != null ? release.get_RackStore() : null;
	}

	/** Returns the Downtime of the owning Release, or null. */
	public Downtime get_Downtime() {
		Release release = get_Release();
		return release != null ? release.get_Downtime() : null;
	}

	/** Returns the PMLSettings of the owning Release, or null. */
	public PMLSettings get_PMLSettings() {
		Release release = get_Release();
		return release != null ? release.get_PMLSettings() : null;
	}
}
