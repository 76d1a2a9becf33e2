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
 * The start of a fragment of a process flowchart that restricts the number of entities located in
 * it at the same time; the fragment ends at the RestrictedAreaEnd blocks whose
 * restrictedAreaStart() returns this block. An entity passing this block enters the area. When
 * capacity entities are inside, the block is blocked: entities wait in it or before it until an
 * entity leaves the area through a RestrictedAreaEnd.
 */
public class RestrictedAreaStart<T extends Agent> extends DEBlockResCompatible
{
	private static final long serialVersionUID = 1L;

	/**
	 * Maximum number of entities inside the area (0 keeps the area closed). Read at startup and
	 * on each entry and exit.
	 */
	public int capacity;

	/**
	 * Lets entities into the area; blocked while the area is full.
	 */
	@MireMexInternalAPI
	public Hold<T> hold;

	public FlowchartMappedPort in = new FlowchartMappedPort(this);

	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	/** Entities that passed this block and have not yet left the area. */
	private int entitiesInside;

	public RestrictedAreaStart() {
	}

	public RestrictedAreaStart(Engine engine, Agent owner, AgentList<? extends RestrictedAreaStart> population) {
		super(engine, owner, population);
		instantiateHold();
	}

	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() {
		return 1;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		capacity = _capacity_DefaultValue_xjal();
	}

	/**
	 * Returns the number of entities inside the area.
	 */
	public int entitiesInside() {
		return entitiesInside;
	}

	/**
	 * Returns true while the area is full and no entity is let in.
	 */
	public boolean isBlocked() {
		return hold.isBlocked();
	}

	/**
	 * An entity has left the hold and so entered the area; a full area blocks the hold.
	 */
	private void entityEntered(T agent) {
		entitiesInside++;
		if (entitiesInside >= capacity)
			hold.block();
	}

	/**
	 * Told by a RestrictedAreaEnd that the entity left the area; the next waiting entity may enter.
	 */
	void entityExited(Agent agent) {
		if (entitiesInside == 0)
			throw error(Messages.getMessage(Messages.restrictedAreaGenerating));
		entitiesInside--;
		if (entitiesInside < capacity && hold.isBlocked())
			hold.unblock();
	}

	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> port) {
		return hold.getInPort(port);
	}

	protected Hold<T> instantiate_hold_xjal() {
		return new Hold<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			// Hold calls onEnter when an entity leaves it.
			@Override
			public void onEnter(T entity) {
				RestrictedAreaStart.this.entityEntered(entity);
			}
		};
	}

	private void configureHold(Hold<T> block, TableInput tableInput) {
		block.mode = Hold.MANUAL;
		block.initiallyBlocked = false;
	}

	@MireMexInternalCodegenAPI
	private void setHoldSpeed(Hold<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	@MireMexInternalCodegenAPI
	private void instantiateHold() {
		hold = instantiate_hold_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateHold();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		entitiesInside = 0;
		configureHold(hold, null);
		setHoldSpeed(hold, null);
		// The hold is created before the ports are mapped onto its ports.
		hold.createAsEmbedded();
		in.map(hold.in);
		out.map(hold.out);
		setupInitialConditions_xjal(RestrictedAreaStart.class);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		hold.startAsEmbedded();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		if (capacity < 0)
			error(Messages.getMessage(Messages.capacityNegative));
		// A zero capacity keeps the area closed from the start.
		if (entitiesInside >= capacity)
			hold.block();
	}

	@Override
	public String getNameOf(Agent agent) {
		if (agent == hold)
			return "hold";
		return super.getNameOf(agent);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == in)
			return "in";
		if (port == out)
			return "out";
		return super.getNameOf(port);
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> list = super.getEmbeddedObjects();
		if (list == null)
			list = new LinkedList<Object>();
		list.add(hold);
		return list;
	}

	@Override
	public String toString() {
		String s = getFullName() + ": RestrictedAreaStart\n";
		s += Messages.getMessage(Messages.capacityLabel) + format(capacity) + "\n";
		s += Messages.getMessage(Messages.inLabel) + in + "\n";
		s += Messages.getMessage(Messages.outLabel) + out + "\n";
		s += Messages.getMessage(Messages.stateLabel) + (isBlocked() ? Messages.getMessage(Messages.blockedText) : Messages.getMessage(Messages.notBlockedText)) + "\n";
		s += Messages.getMessage(Messages.agentsInsideLabel) + format(entitiesInside);
		return s;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		in.onDestroy();
		out.onDestroy();
		hold.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		hold.doFinish();
	}
}
