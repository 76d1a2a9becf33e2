package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Path;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Conveyor moves agents along itself like a conveyor belt. The user can specify conveyor length,
 * speed and whether it is accumulating.
 */
public class Conveyor<T extends Agent> extends DEBlock implements EntityContainer<T>, EntityLocationUpdater, Iterable<T> {
	/*
	 * Statecharts
	 */
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/*
	 * Contained embedded agents
	 */
	/**
	 * Contained embedded objects, visible for internal tasks, prefer public accessors and getters
	 */
	@MireMexInternalAPI
	public Hold<T> hold;
	/**
	 * Manual-mode delay that holds the agents while they ride the belt; size, get, iterator and
	 * remove of the conveyor all read from it, and its enter, at-exit, exit and remove callbacks
	 * create and retire the nodes.
	 */
	@MireMexInternalAPI
	public Delay<T> delay;
	/**
	 * Entry transfer mapped to the in port; its at-enter and cancel-enter callbacks record or
	 * forget the node an arriving agent still has on a previous conveyor.
	 */
	@MireMexInternalAPI
	public PlainTransfer<T> input;

	/*
	 * Nodes on the previous conveyor of agents that are entering this one.
	 */
	private LinkedHashMap<T, ConveyorNode<?>> entityNodes = new LinkedHashMap<T, ConveyorNode<?>>();

	/**
	 * Agents that suspend this conveyor
	 */
	private ArrayList<Object> suspendedAgents = new ArrayList<Object>();

	/**
	 * Built once per class load and shared by every instance; getElementDesciptors returns this
	 * same map.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(Conveyor.class);

	/*
	 * Cached list of parameter names
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * Class-level aliases of the enum constants, so model code can write Conveyor.GRAB_SMOOTHLY
	 * without naming the nested enum.
	 */
	public static final GrabBehaviour GRAB_SMOOTHLY = GrabBehaviour.GRAB_SMOOTHLY;
	public static final GrabBehaviour GRAB_ON_AT_ENTER = GrabBehaviour.GRAB_ON_AT_ENTER;
	public static final GrabBehaviour GRAB_ON_FULL_ENTER = GrabBehaviour.GRAB_ON_FULL_ENTER;

	/**
	 * Defines whether the conveyor length is specified by entity location.
	 */
	public boolean lengthDefinedByPath;

	@MireMexInternalCodegenAPI
	public boolean _lengthDefinedByPath_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Any change made at run time through set_lengthDefinedByPath lands here and raises an error,
	 * because currentLength is computed from this flag only once, in updateConveyorParameters at
	 * startup.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_lengthDefinedByPath_xjal(boolean old) {
		error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "lengthDefinedByPath")); //$NON-NLS-1$
	}

	protected void onChange_lengthDefinedByPath() {
		onChange_lengthDefinedByPath_xjal(lengthDefinedByPath);
	}

	/**
	 * All parameter setters follow the same pattern: return at once if the value is unchanged,
	 * otherwise store the new value first, then call the change hook with the old value, then
	 * onChange(); the hook therefore already sees the new value in the field.
	 */
	public void set_lengthDefinedByPath(boolean newValue) {
		if (newValue == this.lengthDefinedByPath) {
			return;
		}
		boolean old = this.lengthDefinedByPath;
		this.lengthDefinedByPath = newValue;
		onChange_lengthDefinedByPath_xjal(old);
		onChange();
	}

	/**
	 * Contains the length of the conveyor.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double length;

	@MireMexInternalCodegenAPI
	public double _length_DefaultValue_xjal() {
		return 10.0;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_length() {
		return METER;
	}
  	
	/** Returns the current value, and converts it to specified units */
	public double length(LengthUnits units) {
		// The field is always held in meters; this converts it out, so callers never see the
		// stored unit.
		return METER.convertTo(length, units);
	}

	/** 
	 * Sets the value.
	 * <p>The specified value is converted from the input units to meters.
	 * @param newVal new value
	 * @param units values input convention
	 */
	public void set_length(double newVal, LengthUnits units) {
		// Converts the input into meters and goes through the single-argument setter, so the same
		// equality short-circuit and change hook apply whatever units the caller used.
		set_length(units.convertTo(newVal, METER));
	}
	
	/**
	 * Sets the value.
	 * <p>The specified value should be in units defined in proposal: {@link #getUnitsForCodeOf_length()}.
	 * @param newVal new value
	 */
	public void set_length(double newVal) {
		// Exact double equality, so a value that differs only by rounding still counts as a change
		// and reaches the hook.
		if (newVal == this.length) {
			return;
		}
		double old = this.length;
		this.length = newVal;
		onChange_length_xjal(old);
		onChange();
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_length() {
		return METER;
	}

	/**
	 * Length is read into currentLength only at startup, so a run-time change is rejected with an
	 * error instead of silently desynchronising the scheduled node events.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_length_xjal(double old) {
		error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "length")); //$NON-NLS-1$
	}

	protected void onChange_length() {
		onChange_length_xjal(length);
	}

	/**
	 * Contains the speed of the conveyor.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double speed;

	@MireMexInternalCodegenAPI
	public double _speed_DefaultValue_xjal() {
		return 1.0;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_speed() {
		return MPS;
	}
  	
	/** Returns the current value, and converts it to specified units */
	public double speed(SpeedUnits units) {
		return MPS.convertTo(speed, units);
	}

	/** 
	 * Sets the value.
	 * <p>The specified value is converted from the input units to meters per second.
	 * @param newVal new value
	 * @param units values input convention
	 */
	public void set_speed(double newVal, SpeedUnits units) {
		set_speed(units.convertTo(newVal, MPS));
	}
	
	/**
	 * Sets the value.
	 * <p>The specified value should be in units defined in proposal: {@link #getUnitsForCodeOf_speed()}.
	 * @param newVal new value
	 */
	public void set_speed(double newVal) {
		if (newVal == this.speed) {
			return;
		}
		double old = this.speed;
		this.speed = newVal;
		onChange_speed_xjal(old);
		onChange();
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_speed() {
		return MPS;
	}

	@MireMexInternalCodegenAPI
	protected void onChange_speed_xjal(double old) {
		// Negative speeds are rejected; zero is allowed and simply leaves the belt standing.
		if (speed < 0) {
			error(Messages.formatMessage(Messages.parameterInvalid, "speed", speed)); //$NON-NLS-1$
		}

		// The new speed is applied to the belt only when it is running and either accumulating or
		// not blocked downstream; otherwise currentSpeed stays at 0 and the new value is picked up
		// later by setStopped, setDownstreamBlocked or onAccumulatingChanged, which all read
		// speed(MPS).
		if (!stopped && (accumulating || !downstreamBlocked)) {
			setCurrentSpeed(speed);
		}
	}

	protected void onChange_speed() {
		onChange_speed_xjal(speed);
	}

	/** Conveyor accumulating or non-accumulating status */
	public boolean accumulating;

	@MireMexInternalCodegenAPI
	public boolean _accumulating_DefaultValue_xjal() {
		return true;
	}

	/**
	 * Unlike length, accumulating may change during the run; onAccumulatingChanged re-evaluates
	 * the blocked state and the belt speed.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_accumulating_xjal(boolean old) {
		onAccumulatingChanged(old, accumulating);
	}

	protected void onChange_accumulating() {
		onChange_accumulating_xjal(accumulating);
	}

	public void set_accumulating(boolean newValue) {
		if (newValue == this.accumulating) {
			return;
		}
		boolean old = this.accumulating;
		this.accumulating = newValue;
		onChange_accumulating_xjal(old);
		onChange();
	}

	/** Defines agent's position on the conveyor by specifying Path where it will move. */
	public Path entityLocation;

	@MireMexInternalCodegenAPI
	public Path _entityLocation_DefaultValue_xjal() {
		return null;
	}

	@MireMexInternalCodegenAPI
	protected void onChange_entityLocation_xjal(Path old) {
		// The path is fixed at startup (it can define currentLength and each agent's space), so a
		// run-time change raises an error.
		error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "entityLocation")); //$NON-NLS-1$
	}

	protected void onChange_entityLocation() {
		onChange_entityLocation_xjal(entityLocation);
	}

	public void set_entityLocation(Path newValue) {
		if (newValue == this.entityLocation) {
			return;
		}
		Path old = this.entityLocation;
		this.entityLocation = newValue;
		onChange_entityLocation_xjal(old);
		onChange();
	}

	/**
	 * Enumerates possible ways to grab an agent.
	 */
	public static enum GrabBehaviour {
		/**
		 * The agent is grabbed smoothly (default)
		 */
		GRAB_SMOOTHLY,
		/**
		 * The agent is grabbed as soon as it starts entering the conveyor.
		 */
		GRAB_ON_AT_ENTER,
		/**
		 * The agent is grabbed when it has fully entered the conveyor.
		 */
		GRAB_ON_FULL_ENTER;
	}

	/**
	 * Read when an agent arrives (registerEntityNode, registerNodeForAgent), when it fully enters
	 * (on_OnFullEnter_xjal) and on belt or node speed changes, to decide how the agent's node on
	 * the previous conveyor follows its new node.
	 */
	public GrabBehaviour grabBehaviour;

	@MireMexInternalCodegenAPI
	public GrabBehaviour _grabBehaviour_DefaultValue_xjal() {
		return GRAB_SMOOTHLY;
	}

	/**
	 * Empty hook, so the grab mode may be changed at run time; the new mode only affects agents
	 * registered or rescheduled afterwards.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_grabBehaviour_xjal(GrabBehaviour old) {
	}

	protected void onChange_grabBehaviour() {
		onChange_grabBehaviour_xjal(grabBehaviour);
	}

	public void set_grabBehaviour(GrabBehaviour newValue) {
		if (newValue == this.grabBehaviour) {
			return;
		}
		GrabBehaviour old = this.grabBehaviour;
		this.grabBehaviour = newValue;
		onChange_grabBehaviour_xjal(old);
		onChange();
	}

	/** Defines whether agent's length should be passed to the conveyor. */
	public boolean changeLengthOfEntity;

	@MireMexInternalCodegenAPI
	public boolean _changeLengthOfEntity_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Empty hook: the flag is read only in createNode, so a change affects only agents that enter
	 * afterwards.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_changeLengthOfEntity_xjal(boolean old) {
	}

	protected void onChange_changeLengthOfEntity() {
		onChange_changeLengthOfEntity_xjal(changeLengthOfEntity);
	}

	public void set_changeLengthOfEntity(boolean newValue) {
		if (newValue == this.changeLengthOfEntity) {
			return;
		}
		boolean old = this.changeLengthOfEntity;
		this.changeLengthOfEntity = newValue;
		onChange_changeLengthOfEntity_xjal(old);
		onChange();
	}

	/**
	 * Returns entity length. Used only when "Change length of entity" is selected. The default
	 * implementation returns 1.
	 *
	 * @param agent entity
	 * @return entity length expressed in meters.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double entityLength(T agent) {
		return 1.0;
	}

	/** Returns the current value, and converts it to specified units */
	public final double entityLength(T agent, LengthUnits units) {
		return METER.convertTo(entityLength(agent), units);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_entityLength() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_entityLength() {
		return METER;
	}

	/** Determines whether agent location should be restored to original when exiting the conveyor. */
	public boolean restoreEntityLocationOnExit;

	@MireMexInternalCodegenAPI
	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Empty hook: the flag is read each time an agent enters, exits or is removed, so a change
	 * takes effect at the next such moment.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_restoreEntityLocationOnExit_xjal(boolean old) {
	}

	protected void onChange_restoreEntityLocationOnExit() {
		onChange_restoreEntityLocationOnExit_xjal(restoreEntityLocationOnExit);
	}

	public void set_restoreEntityLocationOnExit(boolean newValue) {
		if (newValue == this.restoreEntityLocationOnExit) {
			return;
		}
		boolean old = this.restoreEntityLocationOnExit;
		this.restoreEntityLocationOnExit = newValue;
		onChange_restoreEntityLocationOnExit_xjal(old);
		onChange();
	}

	@Override
	public void setParametersToDefaultValues() {
		// Assigns the fields directly instead of through the setters, so none of the change hooks
		// run and the hooks that reject run-time changes do not fire.
		super.setParametersToDefaultValues();
		lengthDefinedByPath = _lengthDefinedByPath_DefaultValue_xjal();
		length = _length_DefaultValue_xjal();
		speed = _speed_DefaultValue_xjal();
		accumulating = _accumulating_DefaultValue_xjal();
		entityLocation = _entityLocation_DefaultValue_xjal();
		grabBehaviour = _grabBehaviour_DefaultValue_xjal();
		changeLengthOfEntity = _changeLengthOfEntity_DefaultValue_xjal();
		restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		// With callOnChange the value goes through the setter, so changing length,
		// lengthDefinedByPath or entityLocation that way raises the can't-change error; without it
		// the field is written silently. Numeric parameters accept any Number, while the other
		// casts throw ClassCastException on a value of the wrong type. Names not matched here are
		// passed to the superclass.
		switch (name) {
		case "grabBehaviour":
			if (callOnChange) {
				set_grabBehaviour((GrabBehaviour) value);
			} else {
				grabBehaviour = (GrabBehaviour) value;
			}
			return true;
		case "length":
			if (callOnChange) {
				set_length(((Number) value).doubleValue());
			} else {
				length = ((Number) value).doubleValue();
			}
			return true;
		case "accumulating":
			if (callOnChange) {
				set_accumulating((Boolean) value);
			} else {
				accumulating = (Boolean) value;
			}
			return true;
		case "lengthDefinedByPath":
			if (callOnChange) {
				set_lengthDefinedByPath((Boolean) value);
			} else {
				lengthDefinedByPath = (Boolean) value;
			}
			return true;
		case "speed":
			if (callOnChange) {
				set_speed(((Number) value).doubleValue());
			} else {
				speed = ((Number) value).doubleValue();
			}
			return true;
		case "restoreEntityLocationOnExit":
			if (callOnChange) {
				set_restoreEntityLocationOnExit((Boolean) value);
			} else {
				restoreEntityLocationOnExit = (Boolean) value;
			}
			return true;
		case "entityLocation":
			if (callOnChange) {
				set_entityLocation((Path) value);
			} else {
				entityLocation = (Path) value;
			}
			return true;
		case "changeLengthOfEntity":
			if (callOnChange) {
				set_changeLengthOfEntity((Boolean) value);
			} else {
				changeLengthOfEntity = (Boolean) value;
			}
			return true;
		default:
			break;
		}
		return super.setParameter(name, value, callOnChange);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name) {
		// Primitive fields are boxed on the way out; the unchecked cast means a caller that asks
		// for the wrong type fails only where it uses the result.
		switch (name) {
		case "grabBehaviour":
			return (T) grabBehaviour;
		case "length":
			return (T) Double.valueOf(length);
		case "accumulating":
			return (T) Boolean.valueOf(accumulating);
		case "lengthDefinedByPath":
			return (T) Boolean.valueOf(lengthDefinedByPath);
		case "speed":
			return (T) Double.valueOf(speed);
		case "restoreEntityLocationOnExit":
			return (T) Boolean.valueOf(restoreEntityLocationOnExit);
		case "entityLocation":
			return (T) entityLocation;
		case "changeLengthOfEntity":
			return (T) Boolean.valueOf(changeLengthOfEntity);
		default:
			break;
		}
		return (T) super.getParameter(name);
	}

	@Override
	public String[] getParameterNames() {
		// The list is cached in a static field shared by all instances and built lazily on the
		// first call: the superclass names followed by the eight parameters of this block. Two
		// threads racing here would each build an equal array, so the cache stays consistent.
		String[] names = parameterNames;
		if (names == null) {
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add("lengthDefinedByPath");
			list.add("length");
			list.add("speed");
			list.add("accumulating");
			list.add("entityLocation");
			list.add("grabBehaviour");
			list.add("changeLengthOfEntity");
			list.add("restoreEntityLocationOnExit");
			names = list.toArray(new String[list.size()]);
			parameterNames = names;
		}
		return names;
	}

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	/**
	 * Invoked when agent enters conveyor.
	 * 
	 * @param agent
	 *            an entity to process
	 */
	public void onEnter(T agent) {
	}

	/**
	 * Invoked after agent is fully enters conveyor.
	 * 
	 * @param agent
	 *            an entity to process
	 */
	public void onFullEnter(T agent) {
	}

	/**
	 * Invoked after agent reaches exit of conveyor.
	 *
	 * @param agent
	 *            an entity to process
	 */
	public void onAtExit(T agent) {
	}

	/**
	 * Invoked when agent exits conveyor.
	 *
	 * @param agent
	 *            an entity to process
	 */
	public void onExit(T agent) {
	}

	/**
	 * Invoked when agent is fully exits conveyor.
	 * 
	 * @param agent
	 *            an entity to process
	 */
	public void onFullExit(T agent) {
	}

	/**
	 * Invoked when an agent is removed from the conveyor.
	 */
	@Override
	public void onRemove(T agent) {
	}

	/**
	 * Each event type has three factories: a delay in the model's default time units, a delay in
	 * explicit units, and an absolute model time.
	 */
	public OnFullEnter create_OnFullEnter(double time, ConveyorNode<T> node) {
		return new OnFullEnter<>(this, time, node);
	}

	public OnFullEnter create_OnFullEnter(double time, TimeUnits units, ConveyorNode<T> node) {
		return new OnFullEnter<>(this, time, units, node);
	}

	@MireMexInternalAPI
	public OnFullEnter create_OnFullEnter_absoluteTime_xjal(double time, ConveyorNode<T> node) {
		return new OnFullEnter<>(this, time, true, node);
	}

	@MireMexInternalCodegenAPI
	public void on_OnFullEnter_xjal(ConveyorNode<T> node) {
		// Pins the reference point at offset = node length at the current time, so later offsets
		// are measured from the exact full-enter point rather than accumulated from earlier
		// segments.
		node.setReferencePoint(new TimedOffset(time(SECOND), node.getLength()));
		ConveyorNode trailingNode = node.getTrailingNode();
		// Under GRAB_ON_FULL_ENTER the node on the previous conveyor was frozen at speed 0 by
		// registerNodeForAgent; giving it the maximum speed makes its remaining events due at
		// once, so it clears the previous belt at the moment the agent is fully on this one.
		if (trailingNode != null && grabBehaviour == GrabBehaviour.GRAB_ON_FULL_ENTER) {
			trailingNode.setSpeed(Double.MAX_VALUE);
			trailingNode.cancelEvent();
			trailingNode.reschedule();
		}
		// Marking the node fully entered stops createFullEnterEvent from producing another
		// full-enter, and dropping the trailing link ends speed propagation to the previous
		// conveyor.
		node.setFullyEntered(true);
		node.setTrailingNode(null);
		// The hold gate is opened here so the next agent can start entering once this one's tail
		// has cleared the entrance.
		hold.unblock();
		node.cancelEvent();
		node.reschedule();
		updateNodePosition(node, null, null);
		onFullEnter(node.getAgent());
	}

	public OnExit create_OnExit(double time, ConveyorNode<T> node) {
		return new OnExit<>(this, time, node);
	}

	public OnExit create_OnExit(double time, TimeUnits units, ConveyorNode<T> node) {
		return new OnExit<>(this, time, units, node);
	}

	@MireMexInternalAPI
	public OnExit create_OnExit_absoluteTime_xjal(double time, ConveyorNode<T> node) {
		return new OnExit<>(this, time, true, node);
	}

	@MireMexInternalCodegenAPI
	public void on_OnExit_xjal(ConveyorNode<T> node) {
		// Pins the node at exactly currentLength, stops it and lifts the speed restriction; the
		// delay is told to end this agent's stay so it may leave through the out port. No
		// reschedule follows, because a node at exit with speed 0 yields no exit, full-enter or
		// full-exit event.
		node.setReferencePoint(new TimedOffset(time(SECOND), currentLength));
		node.setSpeedRestricted(false);
		node.setAtExit(true);
		node.setSpeed(0.0);
		delay.stopDelay(node.getAgent());
		node.cancelEvent();
	}

	public OnHit create_OnHit(double time, ConveyorNode<T> node) {
		return new OnHit<>(this, time, node);
	}

	public OnHit create_OnHit(double time, TimeUnits units, ConveyorNode<T> node) {
		return new OnHit<>(this, time, units, node);
	}

	@MireMexInternalAPI
	public OnHit create_OnHit_absoluteTime_xjal(double time, ConveyorNode<T> node) {
		return new OnHit<>(this, time, true, node);
	}

	@MireMexInternalCodegenAPI
	public void on_OnHit_xjal(ConveyorNode<T> node) {
		// The node has caught up with the one ahead: its position is saved at the contact point
		// and it takes the leader's speed, and the restricted flag stops createHitEvent from
		// scheduling another hit while it follows.
		ConveyorNode next = node.getNext();
		node.setSpeedRestricted(true);
		node.savePosition();
		node.setSpeed(next.getSpeed());
		node.cancelEvent();
		node.reschedule();
	}

	public OnFullExit create_OnFullExit(double time, ConveyorNode<T> node) {
		return new OnFullExit<>(this, time, node);
	}

	public OnFullExit create_OnFullExit(double time, TimeUnits units, ConveyorNode<T> node) {
		return new OnFullExit<>(this, time, units, node);
	}

	@MireMexInternalAPI
	public OnFullExit create_OnFullExit_absoluteTime_xjal(double time, ConveyorNode<T> node) {
		return new OnFullExit<>(this, time, true, node);
	}

	@MireMexInternalCodegenAPI
	public void on_OnFullExit_xjal(ConveyorNode<T> node) {
		// Pins the node at currentLength plus its length, the point where its tail passes the
		// exit, before the node is removed from the queue and its predecessor sped up.
		node.setReferencePoint(new TimedOffset(time(SECOND), currentLength + node.getLength()));
		releaseNode(node);
		updateNodePosition(node, null, null);
		onFullExit(node.getAgent());
	}

	public UpdateBlockedStatus create_UpdateBlockedStatus(double time) {
		return new UpdateBlockedStatus<>(this, time);
	}

	public UpdateBlockedStatus create_UpdateBlockedStatus(double time, TimeUnits units) {
		return new UpdateBlockedStatus<>(this, time, units);
	}

	@MireMexInternalAPI
	public UpdateBlockedStatus create_UpdateBlockedStatus_absoluteTime_xjal(double time) {
		return new UpdateBlockedStatus<>(this, time, true);
	}

	@MireMexInternalCodegenAPI
	public void on_UpdateBlockedStatus_xjal() {
		// Lets the blocked check run as a separate event, for example after an agent is removed,
		// instead of inside the callback that caused the change.
		updateBlockedState();
	}

	/**
	 * Event fired when an agent has fully entered the conveyor.
	 */
	public static class OnFullEnter<T extends Agent> extends DynamicEvent {
		public ConveyorNode<T> node;

		public OnFullEnter(Conveyor engineOwner, double time, ConveyorNode<T> node ) {
			this(engineOwner, time, false, node);
		}

		public OnFullEnter(Conveyor engineOwner, double time, TimeUnits units, ConveyorNode<T> node ) {
			this(engineOwner, time, units, false, node);
		}

		public OnFullEnter(Conveyor engineOwner, double time, boolean absolute, ConveyorNode<T> node) {
			super(engineOwner, time, absolute);
			this.node = node;
		}

		public OnFullEnter(Conveyor engineOwner, double time, TimeUnits units, boolean absolute, ConveyorNode<T> node) {
			super(engineOwner, time, units, absolute);

			this.node = node;
		}
		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			// The owning agent of each of these events is the conveyor itself, so the cast always
			// succeeds; the event only forwards its node to the matching handler.
			super.execute();

			((Conveyor)getAgent()).on_OnFullEnter_xjal(node);
		}
	}

	/**
	 * Event fired when an agent reaches the exit of the conveyor.
	 */

	public static class OnExit<T extends Agent> extends DynamicEvent {

		/**
		 * Node that has reached the exit; handled by on_OnExit_xjal.
		 */
		public ConveyorNode<T> node;

		public OnExit(Conveyor engineOwner, double time, ConveyorNode<T> node ) {
			this(engineOwner, time, false, node);
		}

		public OnExit(Conveyor engineOwner, double time, TimeUnits units, ConveyorNode<T> node ) {
			this(engineOwner, time, units, false, node);
		}

		public OnExit(Conveyor engineOwner, double time, boolean absolute, ConveyorNode<T> node) {
			super(engineOwner, time, absolute);
			this.node = node;
		}

		public OnExit(Conveyor engineOwner, double time, TimeUnits units, boolean absolute, ConveyorNode<T> node) {
			super(engineOwner, time, units, absolute);

			this.node = node;
		}
		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			super.execute();

			((Conveyor)getAgent()).on_OnExit_xjal(node);
		}
	}


	/**
	 * Event fired when an agent hits the agent ahead of it.
	 */

	public static class OnHit<T extends Agent> extends DynamicEvent {

		/**
		 * Node that caught up with the one ahead; handled by on_OnHit_xjal.
		 */
		public ConveyorNode<T> node;

		public OnHit(Conveyor engineOwner, double time, ConveyorNode<T> node ) {
			this(engineOwner, time, false, node);
		}

		public OnHit(Conveyor engineOwner, double time, TimeUnits units, ConveyorNode<T> node ) {
			this(engineOwner, time, units, false, node);
		}

		public OnHit(Conveyor engineOwner, double time, boolean absolute, ConveyorNode<T> node) {
			super(engineOwner, time, absolute);
			this.node = node;
		}

		public OnHit(Conveyor engineOwner, double time, TimeUnits units, boolean absolute, ConveyorNode<T> node) {
			super(engineOwner, time, units, absolute);

			this.node = node;
		}
		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			super.execute();

			((Conveyor)getAgent()).on_OnHit_xjal(node);
		}
	}

	/**
	 * Event fired when an agent has fully left the conveyor.
	 */

	public static class OnFullExit<T extends Agent> extends DynamicEvent {

		/**
		 * Node whose tail has passed the exit; handled by on_OnFullExit_xjal.
		 */
		public ConveyorNode<T> node;

		public OnFullExit(Conveyor engineOwner, double time, ConveyorNode<T> node ) {
			this(engineOwner, time, false, node);
		}

		public OnFullExit(Conveyor engineOwner, double time, TimeUnits units, ConveyorNode<T> node ) {
			this(engineOwner, time, units, false, node);
		}

		public OnFullExit(Conveyor engineOwner, double time, boolean absolute, ConveyorNode<T> node) {
			super(engineOwner, time, absolute);
			this.node = node;
		}

		public OnFullExit(Conveyor engineOwner, double time, TimeUnits units, boolean absolute, ConveyorNode<T> node) {
			super(engineOwner, time, units, absolute);
			this.node = node;
		}
		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			super.execute();

			((Conveyor)getAgent()).on_OnFullExit_xjal(node);
		}
	}

	/**
	 * Event that re-evaluates the blocked state of the conveyor.
	 */

	public static class UpdateBlockedStatus<T extends Agent> extends DynamicEvent {

		/**
		 * Carries no node: its handler re-evaluates the blocked state of the whole conveyor.
		 */
		public UpdateBlockedStatus(Conveyor engineOwner, double time ) {
			this(engineOwner, time, false);
		}

		public UpdateBlockedStatus(Conveyor engineOwner, double time, TimeUnits units ) {
			this(engineOwner, time, units, false);
		}

		public UpdateBlockedStatus(Conveyor engineOwner, double time, boolean absolute) {
			super(engineOwner, time, absolute);
		}

		public UpdateBlockedStatus(Conveyor engineOwner, double time, TimeUnits units, boolean absolute) {
			super(engineOwner, time, units, absolute);

		}
		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			super.execute();

			((Conveyor)getAgent()).on_UpdateBlockedStatus_xjal();
		}

	}

	/*
	 * Objects and graphics controlling behaviour of this conveyor
	 */
	@Override
	public String getNameOf(Agent agent) {
		// Names the three embedded blocks for the engine; any other agent is resolved by the
		// superclass.
		if (agent == hold)
			return "hold";
		if (agent == delay)
			return "delay";
		if (agent == input)
			return "input";
		return super.getNameOf(agent);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}
	
	/**
	 * The embedded hold never logs to the database; only the conveyor itself is logged.
	 */
	protected Hold<T> instantiate_hold_xjal() {
		return new Hold<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

		};
	}

	private void configureHold(Hold<T> ownerHold, TableInput inHoldTable) {
		// The hold blocks itself after a number of entities taken from its own defaults; the
		// conveyor opens it again in on_OnFullEnter_xjal and releaseNode, so entry is paced by
		// agents clearing the entrance.
		ownerHold.mode = Hold.BLOCK_AFTER_N_ENTITIES;
		ownerHold.nEntitiesForSelfBlock = ownerHold._nEntitiesForSelfBlock_DefaultValue_xjal();
		ownerHold.initiallyBlocked = ownerHold._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void configureHoldSpeed(Hold<T> ownerHold, TableInput inHoldTable) {
		// Motion speed of the embedded block itself; agents on the belt move by the node events,
		// not by this value.
		ownerHold.setSpeed(10 , MPS);
	}

	protected Delay<T> instantiate_delay_xjal() {
		// Every callback of the embedded delay is routed to the conveyor, which keeps the nodes in
		// step with the agents the delay holds.
		return new Delay<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			@Override
			public void onEnter(T a, double delay) {
				handleDelayEnter(this,a,delay);
			}

			/**
			 * Invoked after agent reaches exit of delay.
			 *
			 * @param a an entity to process
			 */
			@Override
			public void onAtExit(T a) {
				handleDelayAtExit(this,a);
			}

			/**
			 * Invoked when agent exits delay.
			 *
			 * @param a an entity to process
			 */
			@Override
			public void onExit(T a) {
				handleDelayExit(this,a);
			}

			/**
			 * Invoked when an agent is removed from the delay.
			 */
			@Override
			public void onRemove(T a) {
				handleDelayRemove(this,a);
			}
		};
	}

	private void configureDelay(Delay<T> ownerDelay, TableInput inDelayTable) {
		// MANUAL mode means the delay never ends an agent's stay on its own; the stay ends only
		// when on_OnExit_xjal calls stopDelay. Maximum capacity lets any number of agents wait on
		// the belt.
		ownerDelay.type = Delay.MANUAL;
		ownerDelay.capacity = ownerDelay._capacity_DefaultValue_xjal();
		ownerDelay.maximumCapacity = true;
		
		ownerDelay.entityLocation = ownerDelay._entityLocation_DefaultValue_xjal();
		
		ownerDelay.pushProtocol = ownerDelay._pushProtocol_DefaultValue_xjal();

		// The inner delay must not move agents back on exit; the conveyor does this itself through
		// ProcessModelingUtilities with its own restoreEntityLocationOnExit.
		ownerDelay.restoreEntityLocationOnExit = false;

		ownerDelay.forceStatisticsCollection = ownerDelay._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void configureDelaySpeed(Delay<T> ownerDelay, TableInput inDelayTable) {
		ownerDelay.setSpeed(10 , MPS);
	}

	protected PlainTransfer<T> instantiate_input_xjal() {
		// Entry transfer with database logging off; its callbacks record or drop the node an agent
		// still has on a previous conveyor.
		return new PlainTransfer<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			@Override
			public void onAtEnter(T a) {
				handleInputEnter(this,a);
			}

			@Override
			public void onCancelEnter(T a) {
				handleInputCancel(this,a);
			}
		};
	}

	/**
	 * Nothing to configure: the transfer runs with its defaults apart from the speed set below.
	 */
	private void configureInput(PlainTransfer<T> input_a, TableInput inPlainTransferTable) {
	}

	@MireMexInternalCodegenAPI
	private void configureInputSpeed(PlainTransfer<T> inputT, TableInput inPlainTransferTable) {
		inputT.setSpeed(10 , MPS);
	}

	/**
	 * Behaviour for handling delay objects
	 */
	private void handleDelayEnter(Delay<T> delay, T agent, double delayTime) {
		// The delay time passed in is not used; movement comes from the node and its scheduled
		// events.
		ConveyorNode<T> node = registerNodeForAgent(agent);

		// Places the agent at the start of the path right away, before any event moves it.
		updateNodePosition(node, null, null);

		onEnter(agent);

	}

	private void handleDelayAtExit(Delay<T> delay, T agent) {

		// The agent's first node on this conveyor is taken; placing it shows the agent at the
		// exit.
		ConveyorNode node = nodesByAgent.nodesOf(agent).getFirst();

		updateNodePosition(node, null, null);

		onAtExit(agent);
	}

	private void handleDelayExit(Delay<T> delay, T agent) {

		ConveyorNode node = nodesByAgent.nodesOf(agent).getFirst();

		// After the agent leaves, its node is saved and set to the maximum speed, so its full-exit
		// event becomes due at once and the predecessor is released immediately.
		node.savePosition();
		node.setSpeed(Double.MAX_VALUE);
		node.cancelEvent();
		node.reschedule();

		// Moves the agent out of this conveyor's space, restoring its old location when
		// restoreEntityLocationOnExit is set.
		ProcessModelingUtilities.updateEntityLocation(this, agent, entityLocation, this.restoreEntityLocationOnExit);

		onExit(agent);
	}

	/**
	 * Invoked when agent is removed from the delay: releases its nodes.
	 *
	 * @param agent an entity to process
	 */
	private void handleDelayRemove(Delay<T> delay, T agent) {
		// A removed agent may be anywhere on the belt, so every node it has is released, which
		// also unblocks the hold if it was still entering and frees the agent behind it.
		LinkedList<ConveyorNode<T>> itemNodes = nodesByAgent.nodesOf(agent);
		if (itemNodes != null) {
			for (ConveyorNode<T> node : itemNodes) {
				releaseNode(node);
			}
		}
		// Clears any suspension this agent held; if it was the last suspending agent the conveyor
		// resumes.
		onAgentReset(agent);
		ProcessModelingUtilities.updateEntityLocation(this, agent, entityLocation, this.restoreEntityLocationOnExit);
		onRemove(agent);

		// Creates a zero-delay UpdateBlockedStatus event whose execute re-runs updateBlockedState,
		// since removing the head may leave the belt unblocked.
		create_UpdateBlockedStatus(0);
	}

	private void handleInputEnter(PlainTransfer<T> input, T agent) {

		// Called as soon as an agent starts entering through the input transfer, before it reaches
		// the delay.
		registerEntityNode(agent);
	}

	private void handleInputCancel(PlainTransfer<T> input, T agent) {
		// The agent will not enter after all, so its remembered node on the previous conveyor is
		// forgotten.
		removeEntityNode(agent);
	}

	private ConveyorNode<T> registerNodeForAgent(T agent) {
		// The node starts at offset 0 at the current time, is queued, and moves at the belt speed
		// plus the agent's own adjustment; reschedule then plans its first event.
		ConveyorNode<T> node = createNode(agent);
		nodesByAgent.add(node);
		node.setSpeed(currentSpeed + node.getAgentSpeed());
		node.reschedule();

		if (entityLocation != null) {
			// The agent is moved into the path's space so later setPosition calls use the path's
			// coordinates.
			agent.setSpace(entityLocation.getSpace());
		}

		// node of the same agent still on the previous conveyor
		ConveyorNode predNode = entityNodes.remove(agent);
		if (predNode != null) {
			predNode.markGrabbed();
			// Under GRAB_SMOOTHLY the old node follows the new one at the same speed; under
			// GRAB_ON_FULL_ENTER it is held at speed 0 until on_OnFullEnter_xjal releases it. Both
			// are deactivated and linked as the new node's trailing node. Under GRAB_ON_AT_ENTER
			// no entry is ever recorded, so predNode is null here.
			switch (grabBehaviour) {
			case GRAB_SMOOTHLY:
				node.setTrailingNode(predNode);
				predNode.setSpeed(node.getSpeed());
				predNode.cancelEvent();
				predNode.reschedule();
				predNode.setActive(false);
				break;
			case GRAB_ON_FULL_ENTER:
				node.setTrailingNode(predNode);
				predNode.setSpeed(0);
				predNode.cancelEvent();
				predNode.reschedule();
				predNode.setActive(false);
				break;
			default:
				break;
			}
		}
		ProcessModelingUtilities.assignMarkupSpace(
				agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS), entityLocation,
				restoreEntityLocationOnExit);
		return node;
	}


	@Override
	public T remove(Agent agent) {
		// Removal by agent with no destination block; the delay does the removal and its onRemove
		// callback releases the nodes.
		return remove(agent, null);
	}

	/**
	 * Reads conveyor length and speed from the parameters and validates them.
	 */
	private void updateConveyorParameters() {
		// Run once at startup. With lengthDefinedByPath the path length replaces the length
		// parameter; for example a path of 12 m overrides a length of 10 m.
		currentLength = length(METER);
		if (lengthDefinedByPath) {
			if (entityLocation == null) {
				error(Messages.formatMessage(Messages.parameterNotSpecified, "entityLocation")); //$NON-NLS-1$
			}
			currentLength = entityLocation.length(METER);
		}
		if (currentLength < 0) {
			error(Messages.formatMessage(Messages.parameterInvalid, "conveyorLength", currentLength)); //$NON-NLS-1$
		}
		// The speed parameter is read into currentSpeed only here; afterwards currentSpeed changes
		// through setCurrentSpeed.
		currentSpeed = speed(MPS);
		if (currentSpeed < 0) {
			error(Messages.formatMessage(Messages.parameterInvalid, "speed", currentSpeed)); //$NON-NLS-1$
		}
	}

	/**
	 * Flushes and reschedules events for all nodes of the conveyor, if speed was changed
	 *
	 * @param oldSpeed
	 *            old conveyor speed
	 * @param newSpeed
	 *            new conveyor speed
	 */
	void applySpeedChange(double oldSpeed, double newSpeed) {
		// Nodes standing at the exit are skipped because they stay at speed 0 until they leave. A
		// restricted node, one that follows the node ahead, takes the leader's speed and loses the
		// restriction so createHitEvent can plan a new hit; a free node gets the new belt speed
		// plus its own adjustment. Under GRAB_SMOOTHLY the trailing node on the previous conveyor
		// is given the same speed so both halves of the agent keep moving together.
		if (oldSpeed == newSpeed) {
			return;
		}
		for (ConveyorNode<T> node : nodesByAgent) {
			if (node.isAtExit()) {
				continue;
			}
			// The position must be saved at the old speed before the speed changes, otherwise the
			// offset would be extrapolated from the old reference point at the new speed.
			node.savePosition();


			if (node.isSpeedRestricted()) {
				node.setSpeedAndRestriction(node.getNext().getSpeed(), false);
			} else {
				node.setSpeed(currentSpeed + node.getAgentSpeed());
			}


			node.cancelEvent();
			node.reschedule();
			if (grabBehaviour == GrabBehaviour.GRAB_SMOOTHLY) {
				ConveyorNode nextNode = node.getTrailingNode();
				if (nextNode != null) {
					nextNode.savePosition();
					nextNode.setSpeed(node.getSpeed());

					nextNode.cancelEvent();
					nextNode.reschedule();
				}
			}
		}
	}

	void applyNodeSpeedChange(ConveyorNode<T> node, double oldSpeed, double newSpeed) {
		// Propagates a single node's speed change: the trailing node on the previous conveyor
		// follows under GRAB_SMOOTHLY, and the node behind may be freed or slowed. For example,
		// with a belt at 2 m/s and a restricted follower, if the leader speeds to 3 m/s the
		// follower drops the restriction and keeps 2 m/s; if the leader slows to 1 m/s the
		// follower also takes 1 m/s.
		if (oldSpeed == newSpeed) {
			return;
		}
		if (grabBehaviour == GrabBehaviour.GRAB_SMOOTHLY) {
			ConveyorNode succ = node.getTrailingNode();
			if (succ != null) {
				succ.savePosition();


				succ.setSpeed(newSpeed);
				succ.cancelEvent();
				succ.reschedule();
			}
		}
		ConveyorNode<T> pred = node.getPrevious();
		if (pred != null) {
			if (pred.isSpeedRestricted()) {
				double predSpeed = currentSpeed + pred.getAgentSpeed();
				if (node.getSpeed() <= predSpeed) {
					predSpeed = node.getSpeed();
				} else {
					pred.setSpeedRestricted(false);
				}

				pred.savePosition();


				pred.setSpeed(predSpeed);
			}


			// The follower is rescheduled even when its speed did not change, because its hit time
			// depends on the leader's speed.
			pred.cancelEvent();
			pred.reschedule();
		}

		// A speed change at the head may start or end a blocked exit.
		updateBlockedState();
	}

	/**
	 * Schedules the nearest of the full-enter, hit, exit and full-exit events of the given node.
	 *
	 * @param node
	 *            the node to process
	 */
	void scheduleEvents(ConveyorNode<T> node) {
		// A pending event due at the current time is kept, so a zero-delay event already planned
		// for this instant still fires.
		if (!node.hasNoEvent() && node.getEvent().getTime() != time()) {
			node.cancelEvent();
		}

		LinkedList<NodeEvent> possibleEvents = new LinkedList<NodeEvent>();

		NodeEvent event = createFullEnterEvent(node);
		if (event != null) {
			possibleEvents.add(event);
		}
		event = createHitEvent(node);
		if (event != null) {
			possibleEvents.add(event);
		}
		event = createExitEvent(node);
		if (event != null) {
			possibleEvents.add(event);
		}
		event = createFullExitEvent(node);
		if (event != null) {
			possibleEvents.add(event);
		}

		if (possibleEvents.isEmpty()) {
			return;
		}

		// Sorted by due time; only the earliest time matters since any later event is recomputed
		// when the node is rescheduled.
		Collections.sort(possibleEvents, new NodeEventComparator());

		double firstTime = possibleEvents.getFirst().getTime();
		// Every event sharing the earliest time is created and handed to the node in turn.
		for (NodeEvent e : possibleEvents) {
			if (e.getTime() > firstTime) {
				break;
			}
			// schedule all events that share the earliest time
			e.event = createEventFor(node, e);
			node.setEvent(e);
		}
	}

	private NodeEvent createExitEvent(ConveyorNode<T> node) {
		// A node at exit or at rest never reaches the exit. Example: belt 10 m, node offset 4 m,
		// speed 2 m/s gives a delay of 3 s; a gap below EPSILON fires at once.
		if (node.isAtExit() || node.getSpeed() == 0) {
			return null;
		}
		double time = time(SECOND);
		double delta = currentLength - node.getOffset(time);

		if (Math.abs(delta) < EPSILON)
			return new NodeEvent(time, 0, NodeEventType.EXIT);

		double offset = delta/node.getSpeed();

		return new NodeEvent(time, offset, NodeEventType.EXIT);
	}

	private NodeEvent createFullEnterEvent(ConveyorNode<T> node) {

		// The node is fully on when its offset equals its own length. Example: length 1 m, offset
		// 0.2 m, speed 0.5 m/s gives 1.6 s.
		if (node.isFullyEntered() || node.getSpeed() == 0 ) {
			return null;
		}
		double time = time(SECOND);
		double delta = node.getLength() - node.getOffset(time);

		if (Math.abs(delta) < EPSILON)
			return new NodeEvent(time, 0, NodeEventType.FULL_ENTER);

		double offset = delta/node.getSpeed();

		return new NodeEvent(time, offset, NodeEventType.FULL_ENTER);

	}

	private NodeEvent createHitEvent(ConveyorNode<T> node) {
		// A restricted node already rides behind the leader at its speed, so no hit is planned.
		if (node.isSpeedRestricted()) {
			return null;
		}

		ConveyorNode<T> next = node.getNext();
		if (next == null) {
			return null;
		}

		// A hit is possible only when this node is at least as fast as the node ahead; the gap
		// runs from this node's front to the leader's tail, which is the leader's offset minus its
		// length.
		if (!(node.getSpeed() < next.getSpeed())) {
			double time = time(SECOND);
			double delta = next.getOffset(time) - next.getLength() - node.getOffset(time);

			if (Math.abs(delta) < EPSILON)
				return new NodeEvent(time, 0, NodeEventType.HIT);

			// Equal speeds never close a gap wider than EPSILON, so no hit is scheduled.
			if (node.getSpeed() == next.getSpeed())
				return null;

			// The time to contact is the gap divided by the closing speed. With a gap of 3 m and
			// speeds of 2 and 1 m/s, the hit fires after 3 s.
			double offset = delta/(node.getSpeed() - next.getSpeed());

			return new NodeEvent(time, offset, NodeEventType.HIT);

		}

		return null;
	}

	private NodeEvent createFullExitEvent(ConveyorNode<T> node) {

		if (node.getSpeed() == 0) {
			return null;
		}
		double time = time(SECOND);
		double delta = currentLength + node.getLength() - node.getOffset(time);

		// With the maximum speed set by handleDelayExit this delay is practically zero, so the
		// node is released at once.
		double offset = delta/node.getSpeed();

		if (offset < 0) { // item should already be removed
			return new NodeEvent(time, 0, NodeEventType.FULL_EXIT);
		} else {
			return new NodeEvent(time, offset, NodeEventType.FULL_EXIT);
		}
	}

	private DynamicEvent createEventFor(ConveyorNode<T> node, NodeEvent event) {
		// Delays are always in seconds here, matching the time(SECOND) values the create methods
		// used.
		switch (event.type) {
		case FULL_ENTER:
			return create_OnFullEnter(event.delay, TimeUnits.SECOND, node);
		case EXIT:
			return create_OnExit(event.delay, TimeUnits.SECOND, node);
		case FULL_EXIT:
			return create_OnFullExit(event.delay, TimeUnits.SECOND, node);
		case HIT:
			return create_OnHit(event.delay, TimeUnits.SECOND, node);
		default:
			throw error("Internal error: " + event.type);
		}
	}

	void refreshNodes() {
		// Saves every node's current position as its reference point, without changing speeds or
		// events.
		for (ConveyorNode<T> node : nodesByAgent) {
			node.savePosition();
		}
	}

	void markNodeTime(ConveyorNode<T> node) {
		// Same as savePosition for one node: the reference point becomes the current time and the
		// offset computed for it.
		double time = time(SECOND);
		node.setReferencePoint(new TimedOffset(time, node.getOffset(time)));
	}

	/**
	 * Finds position of the specified node on this conveyor's location (Path) and moves the node's
	 * agent there. When the conveyor length is not defined by the path, the offset along the conveyor
	 * is scaled to the path length. The agent is rotated along the path segment it occupies.
	 *
	 * @param node
	 *            node for which position is being calculated
	 * @param c1
	 *            temp buffer for saving resources
	 * @param c2
	 *            another temp buffer for saving resources
	 */
	void updateNodePosition(ConveyorNode node, Position c1, Position c2) {
		if (entityLocation == null) {
			return;
		}

		if (!node.isPositionable()) {
			return;
		}
		if (c1 == null) {
			c1 = new Position();
		}
		if (c2 == null) {
			c2 = new Position();
		}

		double t = time(SECOND);

		double offsetToExit;
		if (node.isAtExit()) {
			// A node at exit is placed at the path's end; otherwise its current offset is used.
			offsetToExit = lengthDefinedByPath ? entityLocation.length(METER) : currentLength;
		} else {
			offsetToExit = node.getOffset(t);
		}

		if (!lengthDefinedByPath) {
			// When the length comes from the parameter, the belt offset is scaled onto the path;
			// for example a 10 m belt on a 20 m path places an offset of 4 m at 8 m along the
			// path.
			offsetToExit = offsetToExit * entityLocation.length(METER)/currentLength;
		}

		// Clamped so a node whose tail is still passing the exit stays at the path's end.
		if (offsetToExit > entityLocation.length(METER)) {
			offsetToExit = entityLocation.length(METER);
		}

		entityLocation.getPositionAtOffset(offsetToExit, METER, c1);

		// The second point is one node length behind the front, clamped to the path start while
		// the node is still entering.
		if (offsetToExit < node.getLength()) {
			entityLocation.getPositionAtOffset(0, METER, c2);
		} else {
			entityLocation.getPositionAtOffset(offsetToExit - node.getLength(), METER, c2);
		}

		// atan2 gives the direction from the front back to the tail; adding pi turns it into the
		// heading along the path.
		c1.setRotation(Math.PI + Math.atan2(c2.y - c1.y, c2.x - c1.x));

		// NaN rotations tell the agent to keep its own orientation when automatic rotation is off.
		if (!node.getAgent().isAutomaticHorizontalRotation()) {
			c1.setRotation(Double.NaN);
		}
		if (!node.getAgent().isAutomaticVerticalRotation()) {
			c1.setVerticalRotation(Double.NaN);
		}


		node.getAgent().setPosition(c1);
	}

	/**
	 * Creates new conveyor node.
	 *
	 * @param agent
	 *            node owner
	 *
	 * @return new initialized node
	 */
	private ConveyorNode<T> createNode(T agent) {
		// The node length is the agent's own length unless changeLengthOfEntity is set, in which
		// case entityLength supplies it and a negative result is an error.
		double nodeLength = agent.getLength(METER);
		if (changeLengthOfEntity) {
			nodeLength = entityLength(agent, METER);
			if (nodeLength < 0) {
				error(Messages.formatMessage(Messages.parameterInvalid, "entityLength", nodeLength)); //$NON-NLS-1$
			}
		}
		// The per-agent speed is added to the belt speed for this node; with no delegate it is 0.
		double agentSpeedAdjustment = 0;
		if (agentSpeedDelegate != null) {
			agentSpeedAdjustment = agentSpeedDelegate.getSpeed(agent, MPS);
			if (agentSpeedAdjustment < 0) {
				error(Messages.formatMessage(Messages.parameterInvalid, "agentSpeed", agentSpeedAdjustment));
			}
		}
		ConveyorNode<T> node = new ConveyorNode<T>(agent, this, nodeLength, agentSpeedAdjustment);
		node.setReferencePoint(new TimedOffset(time(SECOND), 0.0));
		return node;
	}

	/**
	 * Stops this conveyor.
	 */
	@Override
	public void stop() {
		// Stopping sets currentSpeed to 0 through setStopped; a second stop is ignored.
		if (stopped) {
			return;
		}

		setStopped(true);
	}

	/**
	 * Resumes this conveyor.
	 */
	public void resume() {
		// Resuming requires an earlier stop, and restores the speed parameter unless a
		// non-accumulating belt is blocked downstream.
		if (!stopped) {
			throw error(
					"Error when trying to resume Conveyor: it hasn't been stopped before, or its speed has been explicitly changed after the last stop() operation");
		}
		setStopped(false);
	}

	/**
	 * Checks whether the current speed of the conveyor is not zero
	 *
	 * @return true, if conveyor is moving
	 */
	@Override
	public boolean isMoving() {
		// Reports the belt speed only; agents with their own speed adjustment are not considered.
		if (currentSpeed != 0)
			return true;
		else
			return false;
	}

	private void releaseNode(ConveyorNode<T> node) {
		// If the node leaves before it fully entered, the hold was still closed for it and must be
		// reopened so the next agent can enter.
		if (!node.isFullyEntered()) {
			hold.unblock();
		}


		ConveyorNode<T> pred = node.getPrevious();
		node.cancelEvent();
		nodesByAgent.remove(node);
		if (pred != null) {
			// The node behind loses its restriction and returns to the belt speed plus its own
			// adjustment, since nothing is ahead of it now; nodes standing at the exit keep speed
			// 0.
			if (pred.isSpeedRestricted() && !pred.isAtExit()) {
				pred.setSpeedRestricted(false);
				double currentSpeed2 = pred.getSpeed();
				double maxSpeed = currentSpeed + pred.getAgentSpeed();
				if (currentSpeed2 != maxSpeed) {
					pred.savePosition();
					pred.setSpeed(maxSpeed);
				}
			}


			pred.cancelEvent();
			pred.reschedule();
		}
	}

	private void registerEntityNode(T entity) {
		// Under GRAB_ON_AT_ENTER the old node is not kept; the agent is taken over at once.
		// Otherwise, if the agent comes from another Conveyor, the first node it has there is
		// remembered until the delay registers it here.
		if (grabBehaviour == GrabBehaviour.GRAB_ON_AT_ENTER) {
			return;
		}
		FlowchartBlock block = entity.currentBlock();
		if (!(block instanceof Conveyor)) {
			return;
		}
		Conveyor<T> oldConveyor = (Conveyor<T>) block;
		ConveyorNode<T> conveyorNode = oldConveyor.nodesByAgent.nodesOf(entity).getFirst();
		if (conveyorNode == null) {
			error("Internal error");
		}
		entityNodes.put(entity, conveyorNode);
	}

	private void removeEntityNode(T entity) {
		// Removing an agent that was never recorded has no effect.
		entityNodes.remove(entity);
	}

	@Override
	public Iterator<T> iterator() {
		// Iterates over the agents in the embedded delay, the agents that ride the belt.
		return delay.iterator();
	}

	@Override
	public String toString() {
		// Reports currentLength and currentSpeed, the values in effect, rather than the
		// parameters.
		StringBuffer result = new StringBuffer();
		result.append(getFullName()).append(": Conveyor\n"); //$NON-NLS-1$
		result.append(Messages.getMessage(Messages.lengthLabel)).append(format(currentLength)).append(" m.\n"); //$NON-NLS-1$
		result.append(Messages.getMessage(Messages.speedLabel)).append(format(currentSpeed)).append(" m/s.\n"); //$NON-NLS-1$
		result.append(Messages.getMessage(Messages.accumulatingLabel))
				.append(accumulating ? Messages.getMessage(Messages.yesText) : Messages.getMessage(Messages.noText))
				.append("\n"); //$NON-NLS-1$
		result.append(Messages.getMessage(Messages.inLabel)).append(in).append("\n"); //$NON-NLS-1$
		result.append(Messages.getMessage(Messages.outLabel)).append(out).append("\n"); //$NON-NLS-1$
		result.append(Messages.getMessage(Messages.containsLabel)).append(size()).append("\n"); //$NON-NLS-1$
		return result.toString();
	}

	/**
	 * Sets the current speed and reschedules the nodes if it changed.
	 *
	 * @param speed
	 *            speed to set
	 */
	void setCurrentSpeed(double speed) {
		// Rescheduling happens only on a real change; applySpeedChange also returns at once on
		// equal speeds.
		if (currentSpeed == speed) {
			return;
		}
		double oldSpeed = currentSpeed;
		currentSpeed = speed;
		applySpeedChange(oldSpeed, currentSpeed);
	}

	void setStopped(boolean stopped) {
		// The belt runs at speed(MPS) only when not stopped and either accumulating or not
		// blocked; in every other case it is set to 0. The same rule is used in
		// setDownstreamBlocked and onAccumulatingChanged.
		if (this.stopped == stopped) {
			return;
		}
		this.stopped = stopped;
		if (!this.stopped && (accumulating || !downstreamBlocked)) {
			setCurrentSpeed(speed(MPS));
		} else {
			setCurrentSpeed(0d);
		}
	}

	void setDownstreamBlocked(boolean downstreamBlocked) {
		// A non-accumulating belt stops as a whole while the agent at the exit cannot leave, and
		// starts again when it can; an accumulating belt keeps moving and lets agents pile up
		// behind.
		if (this.downstreamBlocked == downstreamBlocked) {
			return;
		}
		this.downstreamBlocked = downstreamBlocked;
		if (!this.stopped && (accumulating || !this.downstreamBlocked)) {
			setCurrentSpeed(speed(MPS));
		} else {
			setCurrentSpeed(0d);
		}
	}

	/**
	 * Tolerance in meters under which a remaining distance counts as zero, so the event fires at
	 * once.
	 */
	static final double EPSILON = 1.0E-5;

	/**
	 * Time of the last updateCoordinates pass; repeated calls at the same time return early.
	 */
	private double lastUpdateTime;

	/**
	 * Conveyor length taken from the parameters or from the path, depending on lengthDefinedByPath.
	 */
	double currentLength;

	/**
	 * Current speed of the conveyor.
	 */
	double currentSpeed;

	/**
	 * Whether the conveyor has been stopped.
	 */
	boolean stopped;

	/**
	 * Whether the leading agent stands at the exit and cannot leave.
	 */
	boolean downstreamBlocked;

	/**
	 * Optional source of a per-agent speed added to the belt speed; null means no adjustment.
	 */
	public AgentSpeedDelegate agentSpeedDelegate;

	/**
	 * Nodes of the agents on this conveyor.
	 */
	NodeQueue<T> nodesByAgent;

	@MireMexInternalAPI
	public void setAgentSpeedDelegate_xjal(AgentSpeedDelegate delegate) {
		agentSpeedDelegate = delegate;
	}

	@Override
	public int size() {
		// Counts the agents held by the delay, the agents on the belt.
		return delay.size();
	}

	public T get(int index) {
		return delay.get(index);
	}

	/**
	 * Entry is possible exactly while the hold is open.
	 */
	public boolean canEnter() {
		return !hold.isBlocked();
	}

	public double distanceFromExit(int index) {
		return distanceFromExit(delay.get(index));
	}

	public double spaceAhead(int index) {
		// The agent's last node on this conveyor is used for the free space in front of it.
		Agent agent = delay.get(index);
		ConveyorNode<T> remainingNode = nodesByAgent.nodesOf(agent).getLast();
		return remainingNode.getSpaceAhead(time(SECOND));
	}

	@Override
	void onAgentEnter(Agent agent) {
		// Moves the arriving agent into this conveyor's space.
		ProcessModelingUtilities.updateEntityLocation(this, agent, entityLocation, this.restoreEntityLocationOnExit);
	}

	@Override
	void onAgentReset(Agent agent) {
		// Only the release of the last suspending agent resumes the belt; earlier releases keep it
		// stopped.
		super.onAgentReset(agent);
		// the conveyor resumes once the last suspending agent is released
		if (suspendedAgents.remove(agent) && suspendedAgents.isEmpty()) {
			resume();
		}
	}

	@Override
	public Agent suspend(Agent agent) {
		// A successful suspend stops the whole belt and records the agent; an agent the delay
		// cannot suspend is ignored.
		if (delay.suspend(agent) == null) {
			return null;
		}
		stop();
		suspendedAgents.add(agent);
		return agent;
	}

	@Override
	public Agent resume(Agent agent) {
		// The belt resumes only when the delay has no suspended agents left.
		if (delay.resume(agent) == null) {
			return null;
		}
		suspendedAgents.remove(agent);
		if (delay.sizeSuspended() == 0) {
			resume();
		}
		return agent;
	}

	@MireMexInternalAPI
	@Override
	public boolean updateCoordinates(Agent agent, boolean ignorePropagation) {
		// Without a path there is nothing to place, and false is returned.
		if (entityLocation == null)
			return false;

		// All nodes are placed in one pass per time point, so calls for other agents at the same
		// time are skipped.
		if (time() == lastUpdateTime)
			return true;

		lastUpdateTime = time();

		Position c1 = new Position();
		Position c2 = new Position();

		// With ignorePropagation only the given agent's node is placed and the loop stops there;
		// otherwise every node is placed, sharing the two position buffers.
		for (ConveyorNode<T> node : nodesByAgent) {
			if (ignorePropagation && !(node.getAgent() == agent)) {
				continue;
			}
			updateNodePosition(node, c1, c2);
			if (ignorePropagation && (node.getAgent() == agent)) {
				break;
			}
		}
		return true;
	}

	/**
	 * Returns distance to exit from this conveyor of the given item
	 *
	 * @param item
	 *            item which distance from exit is requested
	 *
	 * @return distance from exit to requested item
	 */
	public double distanceFromExit(T item) {
		// The last node of the item on this conveyor is measured.
		ConveyorNode<T> remainingNode = nodesByAgent.nodesOf(item).getLast();
		return remainingNode.getDistanceFromExit(time(SECOND));
	}

	/**
	 * Checks if this conveyor is completely blocked and adjusts {@link #downstreamBlocked} accordingly
	 */
	void updateBlockedState() {
		// The head of the queue is the agent nearest the exit; the belt is blocked only while that
		// agent stands at the exit with speed 0.
		ConveyorNode<T> lastNode = nodesByAgent.getHead();
		if (lastNode == null || !lastNode.isAtExit()) {
			setDownstreamBlocked(false);
		} else {
			setDownstreamBlocked(lastNode.getSpeed() == 0);
		}
	}

	/**
	 * Reacts on change of conveyor accumulation option
	 *
	 * @param oldValue
	 *            old accumulation status
	 * @param newValue
	 *            new accumulation status
	 */
	void onAccumulatingChanged(boolean oldValue, boolean newValue) {
		// The blocked state is updated first, because the speed decision below depends on it.
		if (oldValue == newValue) {
			return;
		}
		updateBlockedState();
		if (!stopped && (accumulating || !downstreamBlocked)) {
			setCurrentSpeed(speed(MPS));
		} else {
			setCurrentSpeed(0d);
		}
	}

	@MireMexInternalAPI
	public void updateAgentSpeed_xjal(Agent agent) {
		// Nothing to do without a delegate or without a node for this agent; otherwise the node's
		// own speed part is refreshed.
		if (agentSpeedDelegate == null) {
			return;
		}
		ConveyorNode<T> node = nodesByAgent.nodesOf(agent).getLast();
		if (node == null) {
			return;
		}
		node.setAgentSpeed(agentSpeedDelegate.getSpeed(agent, MPS));
	}

	public T remove(int index) {
		// Removes the agent at that position in the delay.
		return remove(get(index));
	}

	@MireMexInternalAPI
	public T remove(Agent agent, FlowchartBlock dest) {
		// The delay performs the removal and fires handleDelayRemove.
		return delay.remove(agent, dest);
	}

	private double now() {
		return time();
	}
	/**
	 * Return true in case if public presentation of Conveyor element is defined in the Presentation View.
	 * @see #getPresentationShape()
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		// Point offsets of the click-sensor outline on the block icon, relative to its anchor.
		return new double[] { 0.0f, 0.0f, 38.0f, 38.0f, 30.0f };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[] { 0.0f, 28.0f, 28.0f, 8.0f, 0.0f };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[] { 0.0f, 10.0f, 10.0f };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[] { 0.0f, 10.0f, 0.0f };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[] { 0.0f, 0.0f, 0.0f };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDX_xjal() {
		return new double[] { 0.0f, 4.0f, 0.0f };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDY_xjal() {
		return new double[] { 0.0f, 4.0f, 8.0f };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDZ_xjal() {
		return new double[] { 0.0f, 0.0f, 0.0f };
	}

	@MireMexInternalCodegenAPI
	private void initLevelElements() {
		// The level has no extra elements.
		level.addAll(new LevelElement[] {
		});
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int index, double x, double y) {
		// A click on the info group hides the counters, a click on the info button toggles them,
		// and the click sensor consumes the click; other ids go to the superclass.
		switch(id) {
			case _iconClickSensor:
			return true;
			case _iconInfo:
			setCountersVisible(false);
			return false;
			case _iconInfoButton:
			if (!isCountersVisible()) {
				setCountersVisible(true);
			}
			else {
				setCountersVisible(false);
			}
			return false;
		}
		return super.onShapeClick(id, index, x, y);
	}

	@MireMexInternalCodegenAPI
	private void updateSizeLabel(ShapeText text) {
		// Counter texts are repositioned and refreshed on every redraw of the icon.
		text.setX(20);
		text.setY(-27);
		text.setText(size());
	}

	@MireMexInternalCodegenAPI
	private void updateOutLabel(ShapeText text) {
		text.setX(41);
		text.setY(0);
		text.setText(out.count());
	}

	@MireMexInternalCodegenAPI
	private void updateInLabel(ShapeText text) {
		text.setX(-1);
		text.setY(0);
		text.setText(in.count());
	}

	@MireMexInternalCodegenAPI
	private void updateCountersVisibility(ShapeGroup group) {
		group.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateInputFill(ShapeRectangle rectangle) {
		// The background is drawn in the light color while the input transfer holds agents.
		rectangle.setFillColor(ColorPalette.selectLightColor(input.count() > 0));
	}

	@MireMexInternalCodegenAPI
	private void updateBarWidth(ShapeRectangle rectangle) {
		// The bar width cycles while the belt moves and carries agents, which animates the icon.
		rectangle.setWidth(ColorPalette.cyclicPhase(this, isMoving() && size() > 0, 40));
		rectangle.setFillColor(ColorPalette.DEEP_BLUE);
	}

	@MireMexInternalCodegenAPI
	private void updateInfoButtonFill(ShapePolyLine line) {
		line.setFillColor(ColorPalette.ROYAL_BLUE);
	}

	@MireMexInternalCodegenAPI
	private void updateInfoLine(ShapeLine line) {
		line.setColor(ColorConstants.white);
	}

	private Level[] levels;

	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	private void createIconShapes() {
		// Builds every icon shape; shapes with dynamic properties call back into this conveyor on
		// each redraw.
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D
						, true
						, 51.0f
						, 36.0f
						, 0.0f
						, null
						, null
						, 5
						, _iconClickSensor_pointsDX_xjal()
						, _iconClickSensor_pointsDY_xjal()
						, _iconClickSensor_pointsDZ_xjal()
						, true
						, 10.0f
						, 1.0f
						, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return Conveyor.this.onShapeClick(_iconClickSensor, 0, x, y);
			}
		};

		iconInfoSize = new ShapeText(SHAPE_DRAW_2D
						, true
						, 20.0f
						, -15.0f
						, 0.0f
						, 0.0f
						, ColorConstants.blue
						, "0"
						, _iconInfoSize_Font
						, ALIGNMENT_CENTER) {
			@Override
			public void updateDynamicProperties() {
				Conveyor.this.updateSizeLabel(this);
				super.updateDynamicProperties();
			}
		};

		iconInfoOut = new ShapeText(SHAPE_DRAW_2D
						, true
						, 30.0f
						, 0.0f
						, 0.0f
						, 0.0f
						, ColorConstants.blue
						, "0"
						, _iconInfoOut_Font
						, ALIGNMENT_LEFT) {
			@Override
			public void updateDynamicProperties() {
				Conveyor.this.updateOutLabel(this);
				super.updateDynamicProperties();
			}
		};

		iconInfoIn = new ShapeText(SHAPE_DRAW_2D
						, true
						, 10.0f
						, 0.0f
						, 0.0f
						, 0.0f
						, ColorConstants.blue
						, "0"
						, _iconInfoIn_Font
						, ALIGNMENT_RIGHT) {
			@Override
			public void updateDynamicProperties() {
				Conveyor.this.updateInLabel(this);
				super.updateDynamicProperties();
			}
		};

		iconBackground = new ShapeRectangle(SHAPE_DRAW_2D
						, true
						, 50.0f
						, 35.0f
						, 0.0f
						, 0.0f
						, null
						, _iconBackground_Fill_Color
						, 40.0f
						, 30.0f
						, 10.0f
						, 1.0f
						, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				Conveyor.this.updateInputFill(this);
				super.updateDynamicProperties();
			}
		};

		iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D
						, true
						, 50.0f
						, 35.0f
						, 0.0f
						, 0.0f
						, null
						, _iconBarActive_Fill_Color
						, 10.0f
						, 30.0f
						, 10.0f
						, 1.0f
						, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				Conveyor.this.updateBarWidth(this);
				super.updateDynamicProperties();
			}
		};

		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D
						, true
						, 80.0f
						, 35.0f
						, 0.0f
						, null
						, null
						, 3
						, _iconInfoButton_pointsDX_xjal()
						, _iconInfoButton_pointsDY_xjal()
						, _iconInfoButton_pointsDZ_xjal()
						, true
						, 10.0f
						, 1.0f
						, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				Conveyor.this.updateInfoButtonFill(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return Conveyor.this.onShapeClick(_iconInfoButton, 0, x, y);
			}
		};

		iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D
						, true
						, 80.0f
						, 35.0f
						, 0.0f
						, null
						, 10.0f
						, 10.0f
						, 0.0f
						, 1.0f
						, 10.0f
						, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				Conveyor.this.updateInfoLine(this);
				super.updateDynamicProperties();
			}
		};

		iconOval1 = new ShapeOval(SHAPE_DRAW_2D
						, true
						, -11.0f
						, 7.0f
						, 0.0f
						, 0.0f
						, ColorConstants.white
						, null
						, 3.0f
						, 3.0f
						, 10.0f
						, 2.0f
						, LINE_STYLE_SOLID);

		iconOval2 = new ShapeOval(SHAPE_DRAW_2D
						, true
						, 9.0f
						, 7.0f
						, 0.0f
						, 0.0f
						, ColorConstants.white
						, null
						, 3.0f
						, 3.0f
						, 10.0f
						, 2.0f
						, LINE_STYLE_SOLID);

		iconLine1 = new ShapeLine(SHAPE_DRAW_2D
						, true
						, -11.0f
						, 4.0f
						, 0.0f
						, ColorConstants.white
						, 20.0f
						, 0.0f
						, 0.0f
						, 2.0f
						, 10.0f
						, LINE_STYLE_SOLID);

		iconOval3 = new ShapeOval(SHAPE_DRAW_2D
						, true
						, -8.0f
						, -1.0f
						, 0.0f
						, 0.0f
						, null
						, ColorConstants.white
						, 2.5f
						, 2.5f
						, 10.0f
						, 1.0f
						, LINE_STYLE_SOLID);

		iconLine2 = new ShapeLine(SHAPE_DRAW_2D
						, true
						, -3.0f
						, -5.0f
						, 0.0f
						, ColorConstants.white
						, 8.0f
						, 0.0f
						, 0.0f
						, 2.0f
						, 10.0f
						, LINE_STYLE_SOLID);

		iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D
						, true
						, 5.0f
						, -9.0f
						, 0.0f
						, ColorConstants.white
						, null
						, 3
						, _iconLine3_pointsDX_xjal()
						, _iconLine3_pointsDY_xjal()
						, _iconLine3_pointsDZ_xjal()
						, false
						, 10.0f
						, 2.0f
						, LINE_STYLE_SOLID);
	}

	@MireMexInternalCodegenAPI
	private void createIconGroups() {
		// Groups the shapes built in createIconShapes, so it must run after them; the info group
		// holds the three counters and hides with them.
		iconInfo = new ShapeGroup(this
						, SHAPE_DRAW_2D
						, true
						, 50.0f
						, 50.0f
						, 0.0f
						, 0.0f
						, new Object[] {
								iconInfoSize
								, iconInfoOut
								, iconInfoIn
							}) {
			@Override
			public void updateDynamicProperties() {
				Conveyor.this.updateCountersVisibility(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return Conveyor.this.onShapeClick(_iconInfo, 0, x, y);
			}
		};

		iconMnemonic = new ShapeGroup(this
						, SHAPE_DRAW_2D
						, true
						, 71.0f
						, 48.0f
						, 0.0f
						, 0.0f
						, new Object[] {
								iconOval1
								, iconOval2
								, iconLine1
								, iconOval3
								, iconLine2
								, iconLine3
							});
	}

	@MireMexInternalCodegenAPI
	private void afterCreate() {
	}

	private void createLevel() {
		// The level must exist before the icon shapes are built, and levels exposes it through
		// getLevels.
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels = new Level[] { level };
		createIconShapes();
	}

	/*
	 * Top Level Presentation
	 */
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 1;
	/**
	 * Shape ids used in onShapeClick; _SHAPE_NEXT_ID_xjal is the next free id.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoSize = 2;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 3;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn = 4;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 5;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 6;
	@MireMexInternalCodegenAPI
	protected static final int _iconBarActive = 7;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 9;
	@MireMexInternalCodegenAPI
	protected static final int _iconOval1 = 10;
	@MireMexInternalCodegenAPI
	protected static final int _iconOval2 = 11;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine1 = 12;
	@MireMexInternalCodegenAPI
	protected static final int _iconOval3 = 13;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine2 = 14;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine3 = 15;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 16;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 17;

	/**
	 * One font shared by the three counter texts.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoSize_Font = new Font("SansSerif", Font.PLAIN, 10); //$NON-NLS-1$
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = _iconInfoSize_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = _iconInfoSize_Font;
	protected static final Color _iconBackground_Fill_Color = new Color(0xFF7AA1D9, true);
	protected static final Color _iconBarActive_Fill_Color = new Color(0xFF7AA1D9, true);
	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoSize;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoIn;
	protected ShapeGroup iconInfo;
	protected ShapeRectangle iconBackground;
	protected ShapeRectangle iconBarActive;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;
	protected ShapeOval iconOval1;
	protected ShapeOval iconOval2;
	protected ShapeLine iconLine1;
	protected ShapeOval iconOval3;
	protected ShapeLine iconLine2;
	protected ShapePolyLine iconLine3;
	protected ShapeGroup iconMnemonic;
	protected Level level;

	protected ShapeTopLevelPresentationGroup presentation;

	/*
	 * Icon
	 */

	protected ShapeModelElementsGroup icon;

	/*
	 * Ports
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	/**
	 * Ports of the conveyor; doCreate maps in to the input transfer and out to the delay.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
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

	public Conveyor(Engine engine, Agent owner, AgentList<? extends Conveyor> population) {
		// The embedded blocks and the level are created at construction, before doCreate
		// configures them.
		super(engine, owner, population);
		instantiateEmbeddedObjects();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		initOwnerDependentState();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Rebuilds the embedded blocks and the level when the base structure is built again.
		instantiateEmbeddedObjects();
	}

	@MireMexInternalCodegenAPI
	private void instantiateEmbeddedObjects() {
		// The three blocks must exist before createLevel and doCreate refer to them.
		hold = instantiate_hold_xjal();
		delay = instantiate_delay_xjal();
		input = instantiate_input_xjal();

		createLevel();

		initOwnerDependentState();
	}

	@MireMexInternalCodegenAPI
	private void initOwnerDependentState() {

	}

	public Conveyor() {

	}

	public Conveyor(boolean lengthDefinedByPath, double length, double speed, boolean accumulating, Path entityLocation, GrabBehaviour grabBehaviour, boolean changeLengthOfEntity, boolean restoreEntityLocationOnExit) {
		super();
		// The given values are stored directly, so no change hooks run.
		markParametersAreSet();
		this.lengthDefinedByPath = lengthDefinedByPath;
		this.length = length;
		this.speed = speed;
		this.accumulating = accumulating;
		this.entityLocation = entityLocation;
		this.grabBehaviour = grabBehaviour;
		this.changeLengthOfEntity = changeLengthOfEntity;
		this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
	}

	@MireMexInternalCodegenAPI
	private void beforeCreateStructure() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();

		beforeCreateStructure();

		// Plain state (node queue, flags, speed delegate) is reset before the shapes and blocks
		// are built.
		initPlainVariables();

		createIconGroups();
		initLevelElements();

		level.initialize();

		presentation = new ShapeTopLevelPresentationGroup(this
						, true
						, 0.0f
						, 0.0f
						, 0.0f
						, 0.0f
						, new Object[] {
								level
							});

		beforeCreateStructure();

		icon = new ShapeModelElementsGroup(this
						, (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.processmodeling.Conveyor.icon","modelElementDescriptors")
						, new Object[] {
								iconClickSensor
								, iconInfo
								, iconBackground
								, iconBarActive
								, iconInfoButton
								, iconInfoButtonLine
								, iconMnemonic
							});

		icon.setIconOffsets(50.0f, 30.0f);

		// Each embedded block is configured before it is created as embedded.
		configureHold(hold, null);
		configureHoldSpeed(hold, null);
		hold.createAsEmbedded();
		configureDelay(delay, null);
		configureDelaySpeed(delay, null);
		delay.createAsEmbedded();
		configureInput(input, null);
		configureInputSpeed(input, null);
		input.createAsEmbedded();

		// The chain is in to input, input to hold, hold to delay, delay to out; agents enter
		// through the input transfer and leave through the delay.
		delay.in.connect(hold.out);
		in.map(input.in);
		out.map(delay.out);
		input.out.connect(hold.in);

		setupInitialConditions_xjal(Conveyor.class);

		afterCreate();
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension agentExt) {
		// Sets a default speed on the agent's spatial extension only when it supports both
		// interfaces and the conveyor's own extension has no space type.
		if (agentExt instanceof ExtAgentWithSpatialMetrics && agentExt instanceof ExtWithSpaceType
				&& !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
			// 1 meter per minute
			((ExtAgentWithSpatialMetrics) agentExt).setSpeed(0.016666666666666666, MPS);
		}
	}


	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// The embedded blocks start after the conveyor itself.
		hold.startAsEmbedded();
		delay.startAsEmbedded();
		input.startAsEmbedded();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// Length and speed are validated and copied into currentLength and currentSpeed only at
		// startup.
		updateConveyorParameters();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		// currentLength and lastUpdateTime start as NaN until onStartup and the first coordinate
		// update.
		nodesByAgent = new NodeQueue<T>();
		currentLength = Double.NaN;
		stopped = false;
		downstreamBlocked = false;
		agentSpeedDelegate = null;
		lastUpdateTime = Double.NaN;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// Adds the three blocks to the superclass list, creating a list if the superclass returns
		// none.
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		if (embeddedObjects == null) {
			embeddedObjects = new LinkedList<Object>();
		}
		embeddedObjects.add(hold);
		embeddedObjects.add(delay);
		embeddedObjects.add(input);
		return embeddedObjects;
	}

	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends Conveyor> getPopulation() {
		return (AgentList<? extends Conveyor>) super.getPopulation();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends Conveyor> agentsInRange(double distance) {
		return (List<? extends Conveyor>) super.agentsInRange(distance);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		// The four node-motion events are never logged to the database; other originators go to
		// the superclass.
		if (originator instanceof OnFullEnter) {
			return false;
		}
		if (originator instanceof OnExit) {
			return false;
		}
		if (originator instanceof OnHit) {
			return false;
		}
		if (originator instanceof OnFullExit) {
			return false;
		}
		return super.isLoggingToDB(originator);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The ports and embedded blocks are destroyed before the conveyor itself.
		in.onDestroy();
		out.onDestroy();
		hold.onDestroy();
		delay.onDestroy();
		input.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		// The conveyor finishes first, then each embedded block.
		hold.doFinish();
		delay.doFinish();
		input.doFinish();
	}

}
