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
 * End of the flowchart of a resource unit task: a unit arriving here leaves the flowchart and
 * finishes its current task (a wrap-up or a downtime task), so it becomes idle and goes back to
 * its pool. An embedded Exit block takes the units out of the flowchart.
 */
public class ResourceTaskEnd<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;

	/**
	 * Takes the units out of the flowchart.
	 */
	@MireMexInternalAPI
	public Exit<T> exit;

	public FlowchartMappedPort in = new FlowchartMappedPort(this);

	public ResourceTaskEnd() {
	}

	public ResourceTaskEnd(Engine engine, Agent owner, AgentList<? extends ResourceTaskEnd> population) {
		super(engine, owner, population);
		instantiateExit();
	}

	/**
	 * The unit, still in this block, finishes its current task.
	 */
	private void onUnitExit(Exit<T> exit, T unit) {
		ResourceUnitExtension ext = unit.tryExt(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		if (ext == null || ext.resourcePool() == null)
			throw error("Only resource units may enter ResourceTaskEnd block, got: %s", unit);
		ResourceUnitTask task = ext.currentTask();
		if (task != null)
			task.finish();
	}

	protected Exit<T> instantiate_exit_xjal() {
		return new Exit<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			@Override
			public void onExit(T unit) {
				ResourceTaskEnd.this.onUnitExit(this, unit);
			}
		};
	}

	@MireMexInternalCodegenAPI
	private void instantiateExit() {
		exit = instantiate_exit_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateExit();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		exit.setSpeed(10, MPS);
		exit.createAsEmbedded();
		in.map(exit.in);
		setupInitialConditions_xjal(ResourceTaskEnd.class);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		exit.startAsEmbedded();
	}

	@Override
	public String getNameOf(Agent agent) {
		if (agent == exit)
			return "exit";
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
		list.add(exit);
		return list;
	}

	@Override
	public String toString() {
		return getFullName() + ": ResourceTaskEnd\n" + Messages.getMessage(Messages.inLabel) + in;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		in.onDestroy();
		exit.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		exit.doFinish();
	}

	// Navigation: the blocks this one is embedded in

	public Release get_Release() {
		Agent owner = getOwner();
		return owner instanceof Release ? (Release) owner : null;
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
