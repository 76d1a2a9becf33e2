/*
 * Holds entities for a time and then hands them to an embedded output buffer, either after a
 * computed timeout or when user code calls stopDelay. Entities arrive through an embedded
 * InputBlock whose enter callback computes each release time and files the entity in a priority
 * queue ordered by release time (TIMEOUT) or in an insertion-ordered set (MANUAL). A single
 * nextRelease event is kept at the earliest release time, and when it fires it moves every due
 * entity into the OutputBuffer. The whole block can be suspended, which freezes remaining times
 * and shifts release times on resume, and single entities can be suspended into a separate set.
 * Capacity counts output, delayed and suspended entities together, and every exit or removal
 * schedules an asynchronous action that pulls pending entities from the input. The releaseEnabled
 * flag batches event rescheduling while several entities move at once.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationMovingLocationProvider;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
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
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Element that holds the incoming entities until their delay time is elapsed.
 */
public class Delay<T extends Agent> extends DEBlockResCompatible
    implements EntityContainer<T>, EntityLocationUpdater, ResourceCompatibleBlock, Iterable<T> {

	/**
	 * The mode is fixed per block: onCreate builds the delay container from it, and set_type
	 * always reports an error, so the mode cannot be switched while the model runs.
	 */
	public enum Type {
		/**
		 * An entity spends in the Delay block exactly as much time as specified in the
		 * Delay time parameter
		 */
		TIMEOUT,
		/**
		 * The delay terminates when stopDelay() is called for the entity.
		 */
		MANUAL
	};

	/** 
	* Defines the way how an entity is delayed in the block. 
	*/
	
	public Type type;
	
	
	/**
	 * Default applied by setParametersToDefaultValues when no value was given.
	 */
	@MireMexInternalCodegenAPI
	public Type _type_DefaultValue_xjal() {
		return TIMEOUT;
	}

	/**
	 * All setters share one shape. An unchanged value returns with no side effects; otherwise the
	 * field is assigned first, the hook receives the previous value, and onChange runs last, so
	 * hooks already see the new value in the field.
	 */
	public void set_type(Type value) {
		if (value == this.type) return;
		Type old_type = this.type;
		this.type = value;
		onChange_type_xjal(old_type);
		onChange();
	}

	/**
	 * Re-runs the hook with the current value passed as the old one; for type this still ends in
	 * the error.
	 */
	protected void onChange_type() {
		onChange_type_xjal(type);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_type_xjal(Type oldValue) {
		 // Reached from set_type only after the field has been assigned, so the new value is
		 // already in place when the error is reported.
		 error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "type")); 
	}

	/** 
	* Delay time of the entity in seconds, used with the TIMEOUT type. 
	*/
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double delayTime(T entity) {
		// Default delay in seconds, sampled between 0.5 and 1.5 with its peak at 1.0. Each call
		// draws a new sample, so onInputEntered calls this once per entity and keeps the result.
		return triangular(0.5, 1.0, 1.5);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_delayTime() {
		return SECOND;
	}

	/**
	 * Converts the seconds value to the requested units. onInputEntered passes the engine's time
	 * units so release times are in model time; for example 90 seconds requested in MINUTE gives
	 * 1.5.
	 */
	public final double delayTime(T entity, TimeUnits units) {
		return SECOND.convertTo(delayTime(entity), units);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_delayTime(){
		return SECOND;
	}

	/** 
	* Number of entities which can be in the block. 
	*/
	
	public int capacity;
	
	
	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() {
		// A default of 1 makes the block hold one entity at a time unless maximumCapacity is set.
		return 1;
	}

	public void set_capacity(int value) {
		if (value == this.capacity) return;
		int old_capacity = this.capacity;
		this.capacity = value;
		onChange_capacity_xjal(old_capacity);
		onChange();
	}

	protected void onChange_capacity() {
		onChange_capacity_xjal(capacity);
	}

	/**
	 * With a finite limit, a larger capacity may admit entities waiting at the input, so the
	 * accept action is scheduled. A smaller capacity does no harm because receivePendingEntities
	 * checks hasFreeCapacity first. With unlimited capacity the value is ignored.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_capacity_xjal(int oldValue) {
		if (!maximumCapacity)
			acceptPendingEntitiesAsync.scheduleEvent();
	}

	/**
	 * If checked, capacity limit will be ignored.
	 */
	
	public boolean maximumCapacity;
	
	
	@MireMexInternalCodegenAPI
	public boolean _maximumCapacity_DefaultValue_xjal() {
		return false;
	}

	public void set_maximumCapacity(boolean value) {
		if (value == this.maximumCapacity) return;
		boolean old_maximumCapacity = this.maximumCapacity;
		this.maximumCapacity = value;
		onChange_maximumCapacity_xjal(old_maximumCapacity);
		onChange();
	}

	protected void onChange_maximumCapacity() {
		onChange_maximumCapacity_xjal(maximumCapacity);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maximumCapacity_xjal(boolean oldValue) {
	}

	/**
	 * Overall location of entities in the block.
	 */
	
	public AnimationStaticLocationProvider entityLocation;
	
	
	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocation_DefaultValue_xjal() {
		return null;
	}

	public void set_entityLocation(AnimationStaticLocationProvider value) {
		if (value == this.entityLocation) return;
		AnimationStaticLocationProvider old_entityLocation = this.entityLocation;
		this.entityLocation = value;
		onChange_entityLocation_xjal(old_entityLocation);
		onChange();
	}

	protected void onChange_entityLocation() {
		onChange_entityLocation_xjal(entityLocation);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_entityLocation_xjal(AnimationStaticLocationProvider oldValue) {
		// Re-reads the new location provider so the animation uses it from now on.
		com.miremex.libraries.processmodeling.ProcessModelingUtilities.refreshLocation(entityLocation);
	}

	/** 
	* The block defines whether an entity is held either in the block or in the predecessor block. 
	*/
	
	public boolean pushProtocol;
	
	
	@MireMexInternalCodegenAPI
	public boolean _pushProtocol_DefaultValue_xjal() {
		return false;
	}

	public void set_pushProtocol(boolean value) {
		if (value == this.pushProtocol) return;
		boolean old_pushProtocol = this.pushProtocol;
		this.pushProtocol = value;
		onChange_pushProtocol_xjal(old_pushProtocol);
		onChange();
	}

	protected void onChange_pushProtocol() {
		onChange_pushProtocol_xjal(pushProtocol);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_pushProtocol_xjal(boolean oldValue) {
		// Entities that finished their delay wait in the output buffer, so the flag is forwarded
		// to that buffer.
		output.set_pushProtocol(pushProtocol);
	}

	/**
	 * Specifies if entity location should be restored when it exits delay
	 */
	
	public boolean restoreEntityLocationOnExit;
	
	
	@MireMexInternalCodegenAPI
	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		// By default an entity's previous location is restored when it leaves the block.
		return true;
	}

	public void set_restoreEntityLocationOnExit(boolean value) {
		if (value == this.restoreEntityLocationOnExit) return;
		boolean old_restoreEntityLocationOnExit = this.restoreEntityLocationOnExit;
		this.restoreEntityLocationOnExit = value;
		onChange_restoreEntityLocationOnExit_xjal(old_restoreEntityLocationOnExit);
		onChange();
	}

	protected void onChange_restoreEntityLocationOnExit() {
		onChange_restoreEntityLocationOnExit_xjal(restoreEntityLocationOnExit);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_restoreEntityLocationOnExit_xjal(boolean oldValue) {
	}

	/**
	 * If checked, statistics will be collected regardless of block's {@code enableStatistics} setting
	 */
	
	public boolean forceStatisticsCollection;
	
	
	@MireMexInternalCodegenAPI
	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}

	public void set_forceStatisticsCollection(boolean value) {
		if (value == this.forceStatisticsCollection) return;
		boolean old_forceStatisticsCollection = this.forceStatisticsCollection;
		this.forceStatisticsCollection = value;
		onChange_forceStatisticsCollection_xjal(old_forceStatisticsCollection);
		onChange();
	}

	protected void onChange_forceStatisticsCollection() {
		onChange_forceStatisticsCollection_xjal(forceStatisticsCollection);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_forceStatisticsCollection_xjal(boolean oldValue) {
	}

	/**
	 * Called when entity enters this block.
	 * 
	 * @param entity
	 *            entity that entered
	 * @param duration
	 *            time for entity to stay in the block, converted to the units of the delay time.
	 *            This value is useful only with {@code TIMEOUT} type of block; it is
	 *            negative for {@code MANUAL} type.
	 */
	
	public void onEnter(T entity, double duration) {
	}

	/**
	 * Called when entity is about to exit the block.
	 * @param entity - entity that is exiting
	 */
	
	public void onAtExit(T entity) {
	}

	/**
	 * Called when entity exited this block.
	 * @param entity - entity that exited
	 */
	
	public void onExit(T entity) {
	}

	/**
	 * Called when an entity is removed from the Delay block.
	 *
	 * @param entity entity that was removed
	 */
	@Override
	public void onRemove(T entity) {
	}

	/**
	 *	Constructor for Java-API users
	 */
	public Delay(Engine engine, Agent owner, AgentList<? extends Delay> ownerPopulation) {
		// delayedEntities starts as an immutable empty list so size(), get() and iteration work
		// before onCreate replaces it with the type-specific container.
		super(engine, owner, ownerPopulation);
		this.delayedEntities = Collections.emptyList();
		// This constructor builds the embedded blocks at once; the other constructors leave that
		// to instantiateBaseStructure_xjal.
		instantiateBlocks();
	}

	/** 
	* Constructor for Java-API users 
	*/
	public Delay() {
		this.delayedEntities = Collections.emptyList();
	}

	@Override
	public void setParametersToDefaultValues() {
		// The superclass defaults are set first, then this block's seven parameters.
		super.setParametersToDefaultValues();
		type = _type_DefaultValue_xjal();
		capacity = _capacity_DefaultValue_xjal();
		maximumCapacity = _maximumCapacity_DefaultValue_xjal();
		entityLocation = _entityLocation_DefaultValue_xjal();
		pushProtocol = _pushProtocol_DefaultValue_xjal();
		restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
		forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
	}

	/** Constructor for Java-API users with all required parameters */
	public Delay(Type type, int capacity, boolean maximumCapacity, AnimationStaticLocationProvider entityLocation, boolean pushProtocol, boolean restoreEntityLocationOnExit, boolean forceStatisticsCollection) {
		this.delayedEntities = Collections.emptyList();
		// Flags the parameters as set before they are assigned here.
		markParametersAreSet();
		this.type = type;
		this.capacity = capacity;
		this.maximumCapacity = maximumCapacity;
		this.entityLocation = entityLocation;
		this.pushProtocol = pushProtocol;
		this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
		this.forceStatisticsCollection = forceStatisticsCollection;

	}

	@Override
	public boolean setParameter(String name, Object value, boolean callOnChangeMethods) {
		// Dispatches on the name's hash code, and each case also checks equals, so a different
		// name with the same hash falls through to the superclass. With callOnChangeMethods the
		// setter runs, including its hook and onChange; without it the field is assigned directly.
		// capacity goes through Number.intValue, so any boxed number is accepted and a fraction is
		// truncated, for example 3.7 becomes 3.
		switch (name.hashCode()) {
			case 3575610:
				if (!name.equals("type")) break;
				if(callOnChangeMethods) {
					set_type((Type)value);
				} else {
					type = ((Type)value);
				}
				return true;
			case -67824454:
				if (!name.equals("capacity")) break;
				if(callOnChangeMethods) {
					set_capacity(((Number)value).intValue());
				} else {
					capacity = ((Number)value).intValue();
				}
				return true;
			case -123662598:
				if (!name.equals("maximumCapacity")) break;
				if(callOnChangeMethods) {
					set_maximumCapacity((Boolean)value);
				} else {
					maximumCapacity = ((Boolean)value);
				}
				return true;
			case 1642288312:
				if (!name.equals("entityLocation")) break;
				if(callOnChangeMethods) {
					set_entityLocation((AnimationStaticLocationProvider)value);
				} else {
					entityLocation = ((AnimationStaticLocationProvider)value);
				}
				return true;
			case 737011666:
				if (!name.equals("pushProtocol")) break;
				if(callOnChangeMethods) {
					set_pushProtocol((Boolean)value);
				} else {
					pushProtocol = ((Boolean)value);
				}
				return true;
			case 871906851:
				if (!name.equals("restoreEntityLocationOnExit")) break;
				if(callOnChangeMethods) {
					set_restoreEntityLocationOnExit((Boolean)value);
				} else {
					restoreEntityLocationOnExit = ((Boolean)value);
				}
				return true;
			case 1159104428:
				if (!name.equals("forceStatisticsCollection")) break;
				if(callOnChangeMethods) {
					set_forceStatisticsCollection((Boolean)value);
				} else {
					forceStatisticsCollection = ((Boolean)value);
				}
				return true;
			default:
				break;
		}
		return super.setParameter(name, value, callOnChangeMethods);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <REDEF_T extends Object> REDEF_T getParameter(String name) {
		// Same hash-and-equals dispatch as setParameter; primitive fields are returned boxed and
		// unknown names go to the superclass.
		switch (name.hashCode()) {
			case 3575610:
				if (!name.equals("type")) break;
				return (REDEF_T) this.type;
			case -67824454:
				if (!name.equals("capacity")) break;
				return (REDEF_T) Integer.valueOf(this.capacity);
			case -123662598:
				if (!name.equals("maximumCapacity")) break;
				return (REDEF_T) Boolean.valueOf(this.maximumCapacity);
			case 1642288312:
				if (!name.equals("entityLocation")) break;
				return (REDEF_T) this.entityLocation;
			case 737011666:
				if (!name.equals("pushProtocol")) break;
				return (REDEF_T) Boolean.valueOf(this.pushProtocol);
			case 871906851:
				if (!name.equals("restoreEntityLocationOnExit")) break;
				return (REDEF_T) Boolean.valueOf(this.restoreEntityLocationOnExit);
			case 1159104428:
				if (!name.equals("forceStatisticsCollection")) break;
				return (REDEF_T) Boolean.valueOf(this.forceStatisticsCollection);
			default:
				break;
		}
		return (REDEF_T) super.getParameter(name);
	}

	@Override
	public String[] getParameterNames() {
		// Built on first use into a static cache shared by all Delay instances: the superclass
		// names come first, then this class's seven.
		if (parameterNames == null) {
		List<String> l = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
		l.add("type");
		l.add("capacity");
		l.add("maximumCapacity");
		l.add("entityLocation");
		l.add("pushProtocol");
		l.add("restoreEntityLocationOnExit");
		l.add("forceStatisticsCollection");
		parameterNames = l.toArray(new String[l.size()]);
		}
		return parameterNames;
	}

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	@MireMexCustomSerialization
	private transient Collection<T> delayedEntities;

	@MireMexCustomSerialization
	private transient java.util.Queue<T> timeoutQueue;

	/**
	 * Insertion order equals the order of entry; it is null under TIMEOUT.
	 */
	private LinkedHashSet<T> manualEntities;

	/**
	 * False while a batch of entities moves. rescheduleRelease and rescheduleNextRelease do
	 * nothing while it is false, and each batch sets it back in a finally block and then
	 * reschedules once.
	 */
	private boolean releaseEnabled;

	/**
	 * Model time at which suspend() took effect, or NaN when the block is not suspended;
	 * isSuspended tests only this value.
	 */
	double suspendTime;

	/**
	 * Time of the last full repositioning in updateCoordinates. It starts as NaN, so the first
	 * comparison with time() never matches.
	 */
	private double lastLocationUpdate;

	private static final long MANTISSA_MASK = (1L << 52) - 1;

	/**
	 * Entities suspended one by one through suspend(Agent). They count toward size(), and under
	 * TIMEOUT their releaseTime holds the remaining delay rather than an absolute time.
	 */
	private LinkedHashSet<T> suspendedEntities = new LinkedHashSet<T>();

	/**
	 * Releases the delayed entity whose release time comes first.
	 */
	
	public EventTimeout nextRelease = new EventTimeout(this);
	
	
	/**
	 * Resumes the suspended delay after a timeout.
	 */
	
	public EventTimeout suspendResume = new EventTimeout(this);
	
	

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors;

	static {
		// Descriptors are computed once per class and shared by all instances.
		elementDescriptors = createElementDescriptors(Delay.class);
	}

	/**
	 * Defines the way how an entity is delayed in the block 
	 */
	public static final Type TIMEOUT = Type.TIMEOUT;

	/**
	 * Defines the way how an entity is delayed in the block 
	 */
	public static final Type MANUAL = Type.MANUAL;

	/**
	 * Receives one utilization sample from updateStatistics each time an entity enters and at startup.
	 */
	public StatisticsContinuous statsUtilization = new StatisticsContinuous();

	@MireMexInternalAPI
	public OutputBuffer<T> output;

	@MireMexInternalAPI
	public InputBlock<T> input;

	/**
	 * Calls receivePendingEntities as a separate event rather than from inside the exit or removal
	 * call that freed the slot.
	 */
	@MireMexInternalAPI
	public AsynchronousSingleAction_xjal acceptPendingEntitiesAsync;

	/**
	 * The block's single view area, reported by getViewAreas.
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoSize_Font = new Font("SansSerif", 0, 10);

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = _iconInfoSize_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = _iconInfoSize_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _iconOverfillText_Font = new Font("SansSerif", 0, 6);

	protected static final Color _iconBackground_Fill_Color = new Color(-13276230, true);

	protected static final Color _iconBarUtilization_Fill_Color = new Color(-13276230, true);

	protected static final Color _iconOverfillBar_Fill_Color = new Color(-13276230, true);

	@MireMexInternalCodegenAPI
	protected static final Color _iconOverfillText_Color = new Color(-13276230, true);

	/**
	 * Shape IDs passed to onShapeClick; _SHAPE_NEXT_ID_xjal is one past the last one used.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 1;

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
	protected static final int _iconBarUtilization = 7;

	@MireMexInternalCodegenAPI
	protected static final int _iconOverfillBar = 8;

	@MireMexInternalCodegenAPI
	protected static final int _iconOverfillText = 9;

	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 10;

	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 11;

	@MireMexInternalCodegenAPI
	protected static final int _iconOval = 12;

	@MireMexInternalCodegenAPI
	protected static final int _iconLine1 = 13;

	@MireMexInternalCodegenAPI
	protected static final int _iconLine2 = 14;

	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 15;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 16;

	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoSize;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoIn;
	protected ShapeGroup iconInfo;
	protected ShapeRectangle iconBackground;
	protected ShapeRectangle iconBarUtilization;
	protected ShapeRectangle iconOverfillBar;
	protected ShapeText iconOverfillText;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;
	protected ShapeOval iconOval;
	protected ShapeLine iconLine1;
	protected ShapeLine iconLine2;
	protected ShapeGroup iconMnemonic;

	protected Level level;
	private Level[] levels;
	protected ShapeTopLevelPresentationGroup presentation;

	protected ShapeModelElementsGroup icon;

	/**
	 * Input port.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this) {
		public boolean isCannotAccept() {
			// Refuses entities while the block is at or above a finite capacity or while the whole
			// block is suspended.
			if (Delay.this.size() >= Delay.this.capacity && !Delay.this.maximumCapacity || Delay.this.isSuspended()) {
				return true;
			} else {
				return false;
			}
		}	
	};

	/**
	 * Output port.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(EventTimeout timeout) {
		if(timeout == nextRelease) return "nextRelease";
		if(timeout == suspendResume) return "suspendResume";

		return super.getNameOf(timeout);
	}

	@MireMexInternalCodegenAPI
	@Override
	public EventTimeout.Mode getModeOf(EventTimeout timeout) {
		if(timeout == nextRelease) return EVENT_TIMEOUT_MODE_USER;
		if(timeout == suspendResume) return EVENT_TIMEOUT_MODE_USER;

		return super.getModeOf(timeout);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getFirstOccurrenceTime(EventTimeout timeout) {
		// Fallback timing reported to the engine. The actual release and resume times are set
		// through restartTo and restart in this class.
		if(timeout == nextRelease) return toModelTime(0, MINUTE);
		if(timeout == suspendResume) return toModelTime(0, MINUTE);

		return super.getFirstOccurrenceTime(timeout);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double evaluateTimeoutOf(EventTimeout timeout) {
		if(timeout == nextRelease) return toModelTime(1, MINUTE);
		if(timeout == suspendResume) return toModelTime(1, MINUTE);

		return super.evaluateTimeoutOf(timeout);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf(EventTimeout timeout) {
		if(timeout == nextRelease) {
			// Relies on the queue not being empty; rescheduleNextRelease and removeDelayed reset
			// this event whenever the queue empties.
			T nextEntity = timeoutQueue.poll();
			// The cutoff is the later of the clock and the head's release time, so every entity
			// due no later than the head leaves in this one event. For example, with the head and
			// another entity both due at 10.0, both leave even if the clock reads slightly less.
			double now = Math.max(time(), nextEntity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).releaseTime);

			// While the flag is false, callbacks fired by take do not re-arm the event for each
			// entity. The finally block re-enables it and reschedules once, even if take throws.
			releaseEnabled = false;
			try {
				output.take(nextEntity);
				// Under TIMEOUT delayedEntities is the same object as timeoutQueue, so the
				// emptiness check guards the peek.
				while (!delayedEntities.isEmpty()
					&& timeoutQueue.peek().ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).releaseTime <= now) {
					output.take(timeoutQueue.poll());
				}
			} finally {
				releaseEnabled = true;
				rescheduleNextRelease();
			}
			return;
		}

		if(timeout == suspendResume) {
			// Fires at the end of suspend(dt) and ends the suspension as if resume() had been
			// called.
			resume();
			return;
		}

		super.executeActionOf(timeout);
	}

	@Override
	public String getNameOf(Agent embeddedObject) {
		if(embeddedObject == output) return "output";
		if(embeddedObject == input) return "input";
		if(embeddedObject == acceptPendingEntitiesAsync) return "acceptPendingEntitiesAsync";

		return super.getNameOf(embeddedObject);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent embeddedObject) {
		return super.getAnimationSettingsOf(embeddedObject);
	}

	@Override
	public String getNameOf(AgentList<?> embeddedList) {
		return super.getNameOf(embeddedList);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> embeddedList) {
		return super.getAnimationSettingsOf(embeddedList);
	}

	protected OutputBuffer<T> instantiate_output_xjal() {
		// The output buffer is not logged to the database, and its exit callbacks are routed back
		// to this block's handlers.
		return new OutputBuffer<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			@Override
			public void onAtExit(T agent) {
				Delay.this.handleOutputAtExit(this, agent);
			}

			@Override
			public void onExit(T agent) {
				Delay.this.handleOutputExit(this, agent);
			}
		};
	}

	/**
	 * The buffer takes the block's current push protocol and the default for disconnected out
	 * ports, and it reports removals to this block before they happen.
	 */
	private void configureOutputBuffer(OutputBuffer<T> outputBuffer, TableInput tbl) {
		outputBuffer.pushProtocol = pushProtocol;
		outputBuffer.allowDisconnectedOutPort = outputBuffer._allowDisconnectedOutPort_DefaultValue_xjal();
		outputBuffer.onBeforeRemoveListener = this;

	}

	@MireMexInternalCodegenAPI
	private void setOutputBufferSpeed(OutputBuffer<T> outputBuffer, TableInput tbl) {
		outputBuffer.setSpeed(10, MPS);
	}

	protected InputBlock<T> instantiate_input_xjal() {
		// The input is open only while the block is not suspended; the capacity check and the
		// enter handling are delegated to this block.
		return new InputBlock<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			@Override
			public boolean isOpen() {
				return Delay.this.isInputOpen(this);
			}

			@Override
			public boolean receiveImmediately(T agent, boolean callerIsContainer) {
				return Delay.this.canReceiveEntity(this, agent, callerIsContainer);
			}

			@Override
			public void onEnter(T agent, boolean withPush) {
				Delay.this.onInputEntered(this, agent, withPush);
			}
		};
	}

	private void configureInputBlock(InputBlock<T> inputBlock, TableInput tbl) {

	}

	@MireMexInternalCodegenAPI
	private void setInputBlockSpeed(InputBlock<T> inputBlock, TableInput tbl) {
		inputBlock.setSpeed(10, MPS);
	}

	protected AsynchronousSingleAction_xjal instantiate_acceptPendingEntitiesAsync_xjal() {
		return new AsynchronousSingleAction_xjal(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			@Override
			public void action() {
				Delay.this.runAcceptPending(this);
			}
		};
	}

	private void configureAcceptAction(AsynchronousSingleAction_xjal action, TableInput tbl) {

	}

	@MireMexInternalCodegenAPI
	private void setAcceptActionSpeed(AsynchronousSingleAction_xjal action, TableInput tbl) {
		action.setSpeed(10, MPS);
	}

	/**
	 * Marks the entity as waiting before the user's onAtExit, while it is still counted in size().
	 */
	private void handleOutputAtExit(OutputBuffer<T> actor, T entity) {
		entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
		onAtExit(entity);
	}

	/**
	 * After the entity has left the output buffer its slot is free, so the accept action is
	 * scheduled to pull in a pending entity.
	 */
	private void handleOutputExit(OutputBuffer<T> actor, T entity) {
		onAgentReset(entity);
		onExit(entity);
		acceptPendingEntitiesAsync.scheduleEvent();
	}

	private boolean isInputOpen(InputBlock<T> actor) {
		// A suspended block closes its input, so new entities stay pending until resume().
		return !isSuspended();
	}

	private boolean canReceiveEntity(InputBlock<T> actor, T entity, boolean callerIsContainer) {
		// Admits an entity if capacity allows or if the entity's current block is already this
		// one, so such an entity is taken even at full capacity and size() can then exceed
		// capacity, which turns on the overfill bar.
		return hasFreeCapacity() || entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).currentBlock() == this;
	}

	private void onInputEntered(InputBlock<T> actor, T entity, boolean withPush) {
		ExtEntityImpl ext = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		// Entry-order index taken from the input's count and masked to its low 52 bits.
		// EntityComparator uses it to break release-time ties, and updateCoordinates uses it
		// modulo the slot count.
		ext.enterIndex = (input.count() - 1) & MANTISSA_MASK;
		double delayTime = 0;
		switch(type) {
			case TIMEOUT:
				// The delay is sampled once in engine units and turned into an absolute release
				// time; at time 100 with a delay of 4, releaseTime becomes 104.
				delayTime = delayTime(entity, getEngineTimeUnits());
				ext.releaseTime = time() + delayTime;
				if (delayTime > 0) {
					addDelayedEntity(entity);
					if (entityLocation instanceof AnimationMovingLocationProvider) {
						// The entity covers a moving location in exactly its delay: a path length
						// of 50 and a delay of 10 give a pathSpeed of 5.
						ext.pathSpeed = ((AnimationMovingLocationProvider) entityLocation).length() / delayTime;
					}
				} else if (delayTime < 0){
					delayTime = 0;
				}
				if (delayTime == 0) output.take(entity);
			break;
			case MANUAL:
				// -1 marks a MANUAL entity; getDelayTime returns it and onEnter receives its
				// converted value.
				delayTime = -1;
				addDelayedEntity(entity);
			break;
			default:
				throw error(Messages.formatMessage(Messages.parameterInvalid, "type", type));
		}
		ext.delayTime = delayTime;

		// Space is assigned, a utilization sample is taken with the new size, and the user's
		// onEnter runs last with the delay expressed in seconds.
		com.miremex.libraries.processmodeling.ProcessModelingUtilities.assignSpaceIfMarkup(ext, entityLocation, restoreEntityLocationOnExit);
		updateStatistics();
		onEnter(entity, convertTime(delayTime, getUnitsForCodeOf_delayTime()));
	}

	private void runAcceptPending(AsynchronousSingleAction_xjal action) {
		// Not forced: the release event is re-armed only if at least one entity was accepted.
		receivePendingEntities(false);
	}

	@Override
	public int size() {
		// Counts entities still delaying, suspended ones, and ones already in the output buffer;
		// entities pending at the input are not included.
		return output.size() + delayedEntities.size() + suspendedEntities.size();
	}

	/**
	 * Suspends the delay operation until {@link #resume()} is called.
	 */
	public void suspend() {
		// Only TIMEOUT blocks can be suspended. A repeat call while suspended cancels any pending
		// auto-resume and keeps the first suspendTime, so the suspension length is still measured
		// from the first call.
		if (type != TIMEOUT) error("TIMEOUT type is required");
		if (isSuspended()) {
			suspendResume.reset();
			return;
		}
		// Release times stay as they are while suspended; only the release event is cancelled, and
		// resume() shifts the release times afterwards.
		suspendTime = time();
		nextRelease.reset();
	}

	/**
	 * Cancels a previous suspension by a call of {@link #suspend()}, shifting the release times
	 * of the delayed entities by the suspension length. Cancels a scheduled auto-resume event.
	 */
	public void resume() {
		if (!isSuspended()) error("Trying to resume Delay which isn't suspended");
		suspendResume.reset();
		// Every delayed entity moves later by the suspension length; for example, suspended at 10
		// and resumed at 15, a release time of 12 becomes 17. Because all entities shift by the
		// same amount, the priority queue stays in order even though its keys change in place.
		double delay = time() - suspendTime;
		suspendTime = Double.NaN;
		if (!delayedEntities.isEmpty()) {
			// Only delayedEntities is shifted; individually suspended entities hold a remaining
			// time, not an absolute one.
			for (T entity : delayedEntities) {
				entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).releaseTime += delay;
			}
		}
		// Forced rescheduling re-arms the release event cancelled at suspend, even if no pending
		// entity is accepted.
		receivePendingEntities(true);
	}

	/**
	 * 
	 * @return true if Delay block is currently paused
	 */
	public boolean isSuspended() {
		return !Double.isNaN(suspendTime);
	}

	private void receivePendingEntities(boolean forceRescheduling) {
		// Guards against re-entry while the input is already handing over an entity.
		if (input.isReceivingEntity()) return;
		releaseEnabled = false;
		int rescheduleCnt = 0;
		try {
			// Pulls entities one at a time until none are pending, capacity runs out, or the input
			// returns null; each accepted entity rearms the release event through its own enter
			// path, but only once the batch ends.
			while (input.countPendingEntities() > 0 && hasFreeCapacity() && input.receiveEntity(false) != null) {
				rescheduleCnt++;
			}
		} finally {
			releaseEnabled = true;
			if (rescheduleCnt > 0 || forceRescheduling) rescheduleNextRelease();
		}
	}

	@Override
	public String toString() {
		String s = getFullName() + ": Delay\n";
		s += Messages.getMessage(Messages.capacityLabel) + ProcessModelingUtilities.formatValue(capacity, maximumCapacity) + "\n";
		s += Messages.getMessage(Messages.inLabel) + in + "\n";
		s += Messages.getMessage(Messages.outLabel) + out + "\n";
		s += Messages.getMessage(Messages.containsLabel) + format(size()) + "\n";
		if(size() == 0)
			return s;
		// At most 100 entity lines are printed across the output buffer and the delayed entities
		// together. Output entities show a remaining time of 0, and suspended entities are counted
		// in size() but not listed.
		int i = 0;
		for(T ee: output) {
			s += "  0\t" + ee + "\n";
			if(++i >= 100)
				break;
		}
		double t = time();
		for(T ee: delayedEntities) {
			s += "  " + format(getRemainingTime(ee)) + "\t" + ee + "\n";
			if(++i >= 100)
				break;
		}
		if(size() > 100)
			s += "  ...\n";
		s += "Has at Enter: " + input.countPendingEntities();

		return s;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Iterator<T> iterator() {
		// Chains the three containers in the same order that get(int) indexes them.
		return new IterableChain<T>(output, delayedEntities, suspendedEntities);
	}

	@MireMexInternalAPI
	@Override
	public boolean updateCoordinates(Agent entity, final boolean keepLastPos) {
		ExtEntityImpl ee = entity == null ? null : entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		AnimationStaticLocationProvider location = entityLocation;
		if (location == null)
			return false;
		// Full repositioning happens at most once per model time. A later call at the same time,
		// including a single-entity call, returns true at once.
		if (time() == this.lastLocationUpdate)
			return true;
		if (!keepLastPos)
			this.lastLocationUpdate = time();
		// Number of slots: the fixed capacity, or under unlimited capacity the larger of the
		// configured initial slot count and the current size.
		int count = maximumCapacity ? Math.max(getSettings().animationLocationInitialCapacity, size())
				: capacity;
		Position p = new Position();
		if (location instanceof AnimationMovingLocationProvider) {
			AnimationMovingLocationProvider movingLoc = (AnimationMovingLocationProvider) location;
			double length = movingLoc.length();
			if (!keepLastPos) {
				for (Agent a : delayedEntities) {
					ExtEntityImpl extEntity = a.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
					// Distance already covered equals the length minus the distance still ahead;
					// for a length of 100, a pathSpeed of 5 and 4 time units remaining, the entity
					// is placed at 80.
					double totalDist = extEntity.pathSpeed * computeRemainingTime(extEntity);
					com.miremex.libraries.processmodeling.ProcessModelingUtilities.setPosition(a,
							movingLoc.getPosition(length - totalDist, length, p));
				}
				// Entities that finished their delay all sit at the end of the path.
				p = movingLoc.getPosition(length, length, p);
				for (Agent a : output) {
					com.miremex.libraries.processmodeling.ProcessModelingUtilities.setPosition(a, p);
				}
				return true;
			} else if (ee != null) {
				double totalDist = ee.pathSpeed * computeRemainingTime(ee);
				double x = length - totalDist;
				p = movingLoc.getPosition(x, length, p);
				com.miremex.libraries.processmodeling.ProcessModelingUtilities.setPosition(ee.getAgent(), p);
			}
		} else {
			int index = 0;
			if (!keepLastPos) {
				for (Agent a : delayedEntities) {
					// Each entity keeps the slot given by its entry index, so with 5 slots the
					// entity with enterIndex 7 sits in slot 2 and does not move when others leave.
					p = location.getPosition((int) a.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).enterIndex % count,
							count, p);
					com.miremex.libraries.processmodeling.ProcessModelingUtilities.setPosition(a, p);
					index++;
				}
				for (Agent a : output) {
					p = location.getPosition(
							(int) a.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).enterIndex % count, count, p);
					com.miremex.libraries.processmodeling.ProcessModelingUtilities.setPosition(a, p);
					index++;
				}
				return true;
			} else if (ee != null) {
				// Single-entity update: only the given entity is placed, by its own entry index.
				index = (int) ee.enterIndex;
				p = location.getPosition(index % count, count, p);
				com.miremex.libraries.processmodeling.ProcessModelingUtilities.setPosition(ee.getAgent(), p);
			}
		}
		return true;
	}

	/**
	 * Tells the remaining time for which entity {@code e} has to stay in the Delay block.
	 * While the block is suspended, the time is counted up to the moment of suspension.
	 *
	 * @param e Agent in delay block
	 * @return Nonnegative amount of time which remains till e will be released
	 */
	
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getRemainingTime(T e) {
		// Suspended entities report their stored remaining time; while the whole block is
		// suspended the clock is frozen at suspendTime.
		ExtEntityImpl ext = e.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		return computeRemainingTime(ext);
	}

	/**
	 * Returns amount of time entity {@code e} spent in the Delay block so far.
	 *
	 * @param e Agent in delay block
	 */
	
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getElapsedTime(T e) {
		ExtEntityImpl ext = e.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		// Delegated to the entity extension, which tracks when the entity entered.
		return ext.timeInBlock();
	}

	/**
	 * Returns the total predefined delay time of entity {@code e} in the Delay block.
	 *  @param e Agent in delay block
	 *  @return - Predefined delay time for current entity, or -1 for {@link #type} MANUAL
	 */
	
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getDelayTime(T e) {
		ExtEntityImpl ext = e.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		// In model time units: -1 for MANUAL, 0 for an entity released at once, and extendDelay
		// changes it.
		return ext.delayTime;
	}

	/**
	 * Suspends delay operation and resumes it automatically after {@code dt} units of time
	 */
	public void suspend(double dt) {
		if (type != TIMEOUT) error("TIMEOUT type is required");
		// The negated comparison also rejects NaN, because NaN > 0 is false.
		if (!(dt > 0)) error(String.format("Positive timeout dt required: %f", dt));
		suspend();
		// Restarted after suspend() so this timer replaces any auto-resume that a repeated
		// suspend() just cancelled.
		suspendResume.restart(dt);
	}

	boolean isAcceptingEntities() {
		// True only with room under the limit, or unlimited capacity, and the block not suspended.
		if (size() < capacity || maximumCapacity) {
			return !isSuspended();
		} else {
			return false;
		}
	}

	@MireMexInternalAPI
	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		// Only the output buffer's inner out port maps to this block's input port; any other port
		// gets null.
		if(outPort == output.output.out)
			return input.in;
		return null;
	}

	public void onCreate() {
		switch(type) {
		case TIMEOUT:
			// Both containers are stored twice, once under their typed field and once as
			// delayedEntities, so type-specific code and generic code see the same objects.
			delayedEntities = timeoutQueue = new PriorityQueue<T>(11, entityComparator);
			manualEntities = null;
			break;
		case MANUAL:
			delayedEntities = manualEntities = new LinkedHashSet<T>();
			timeoutQueue = null;
			break;
		default:
			// An unknown type leaves no container before the error is raised.
			delayedEntities = null;
			error("Unsupported type: %s", type);
		}
	}

	/**
	 * Ends the delay of the given agent and passes it to the output buffer.
	 * To end the delay of all agents, use the method {@link #stopDelayForAll()}.
	 * @param agent
	 */
	
	public void stopDelay(Agent agent) {
		if(agent == null) {
			error(Messages.formatMessage(Messages.parameterNotSpecified, "agent "));
		}
		ExtEntityImpl ext = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		// A delayed entity goes through take, while a suspended one is added to the output with
		// the second argument true. An entity found in neither place, including one already in the
		// output, is left alone.
		if (removeDelayed(agent)) {
			((OutputBuffer) output).take(agent);
		} else if (suspendedEntities.remove(agent)) {
			((OutputBuffer) output).addAgent(agent, true);
		}
	}

	/**
	 * Ends the delay of all the agents.
	 */
	
	public void stopDelayForAll() {
		switch (type) {
		case TIMEOUT:
			// The event is cancelled first, then the queue is drained in release order.
			nextRelease.reset();
			while (!timeoutQueue.isEmpty()) {
				output.addAgent(timeoutQueue.poll(), false);
			}
			break;
		case MANUAL:
			// Each entity is removed from the set before it is handed to the output, so an
			// iterator restarted after a concurrent change never sees it again.
			Iterator<T> it = manualEntities.iterator();
			while(it.hasNext()) {
				try {
					T exitingAgent = it.next();
					it.remove();
					output.addAgent(exitingAgent, false);
				} catch (ConcurrentModificationException ignored) { // the set was modified meanwhile: start iterating again
					it = manualEntities.iterator();
				}
			}
		}
		// Individually suspended entities also leave, after the delayed ones.
		output.takeAll(suspendedEntities, true);
		suspendedEntities.clear();
	}

	/**
	 * Gets agents from the delay.
	 *
	 * @param index index of the agent.
	 */
	public T get(int index) {
		// The index runs through output, then delayed, then suspended entities; with 2 in output
		// and 3 delayed, index 4 is the third delayed entity and index 5 the first suspended one.
		if (index < output.size()) {
			return output.get(index);
		}
		index -= output.size();
		if (index < delayedEntities.size()) {
			return ProcessModelingUtilities.getElementAt(delayedEntities, index);
		}
		index -= delayedEntities.size();
		return ProcessModelingUtilities.getElementAt(suspendedEntities, index);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	
	public T suspend(Agent agent) {
		// An entity that is not delaying is passed on to the output buffer's own suspend.
		if (!removeDelayed(agent)) {
			return output.suspend(agent);
		}
		T entity = (T) agent;
		// The absolute release time becomes a remaining time: released at 30 and suspended at 22,
		// it stores 8.
		if (type == Type.TIMEOUT) {
			entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).releaseTime -= time();
		}
		suspendedEntities.add(entity);
		return entity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	
	public T resume(Agent agent) {
		// An entity not suspended here is passed on to the output buffer's resume.
		if (!suspendedEntities.remove(agent)) {
			return output.resume(agent);
		}
		T entity = (T) agent;
		// The remaining time becomes absolute again: 8 stored and resumed at 40 gives a release
		// time of 48, and addDelayedEntity then re-arms the event if needed.
		if (type == TIMEOUT) {
			entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).releaseTime += this.time();
		}
		addDelayedEntity(entity);
		return entity;
	}

	/**
	 * Only moves the event earlier. At time 20, with the event due in 5 (at 25), an entity due at
	 * 23 moves it to 23, while one due at 27 leaves it unchanged.
	 */
	void rescheduleRelease(ExtEntityImpl e) {
		if (releaseEnabled && !isSuspended()) {
			if (e.releaseTime < time() + nextRelease.getRest()) {
				nextRelease.restartTo(e.releaseTime);
			}
		}
	}

	public void resetStats() {
		if(isStatisticsCollected())
			statsUtilization.reset();
	}

	@Override
	void updateStatistics() {
		if(isStatisticsCollected()) {
			// Utilization is size over capacity, for example 3 of 4 gives 0.75. Under unlimited
			// capacity the raw size is recorded, and a zero capacity records 0 instead of
			// dividing.
			double u = maximumCapacity ? size() : (capacity == 0 ? 0 : (double)size() / capacity);
			statsUtilization.add(u, time());
		}
	}

	/**
	 * Extends delay time of entities currently waiting in this block
	 * @param entity       the entity, or <code>null</code> to apply to all entities in the block
	 * @param dt           Additional time
	 */

	public void extendDelay(Agent entity, double dt) {
		// Only TIMEOUT entities have release times to shift; a zero change returns at once without
		// rescheduling.
		if (type != TIMEOUT) error("This operation requires TIMEOUT type of Delay");
		if (dt == 0) {
			return;
		}
		if (entity == null) {
			// Snapshot of the delayed and suspended entities, so stopDelay inside the loop can
			// change the containers without disturbing this iteration.
			List<T> list = new ArrayList<T>(timeoutQueue);
			list.addAll(suspendedEntities);
			for (T e : list) {
				ExtEntityImpl ext = e.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
				double rest = computeRemainingTime(ext);
				// The speed is scaled so the remaining path is covered in the new remaining time:
				// 10 time units left at speed 2 means 20 units of distance, and adding 5 gives a
				// speed of 20/15, about 1.33.
				ext.pathSpeed = rest * ext.pathSpeed / (rest + dt);
				ext.releaseTime += dt;
				ext.delayTime += dt;
				// A negative dt from reduceDelay can use up the remaining time, and such entities
				// are released at once.
				if (computeRemainingTime(ext) <= 0) {
					stopDelay(e);
				}
			}

		} else {
			ExtEntityImpl ext = entity.ext((ProcessModelingUtilities.ENTITY_EXT_CLASS));
			boolean suspended = timeoutQueue.contains(entity);
			// If the reduction reaches or passes zero the entity is released now instead of being
			// changed.
			if (computeRemainingTime(ext) + dt <= 0) {
				stopDelay(ext.getAgent());
			} else {
				// The entity is taken out of the priority queue before its key changes and added
				// back afterwards, so the heap order stays valid. It is re-added only if it was in
				// the queue, so an individually suspended entity stays in suspendedEntities.
				timeoutQueue.remove(entity);
				double rest = computeRemainingTime(ext);
				ext.pathSpeed = rest * ext.pathSpeed / (rest + dt);
				ext.releaseTime += dt;
				ext.delayTime += dt;
				if (suspended) {
					timeoutQueue.add((T) entity);
				}
			}
		}
		// The head of the queue may have changed, so the event follows the new earliest release
		// time.
		rescheduleNextRelease();
	}

	@Override
	void onAgentEnter(Agent agent) {
		// Applies entityLocation and the restore-on-exit flag to the agent.
		ProcessModelingUtilities.updateEntityLocation(this, agent, entityLocation, restoreEntityLocationOnExit);
	}

	void addDelayedEntity(T agent) {
		// Under TIMEOUT the event is pulled earlier if this entity is now due first; MANUAL
		// entities wait for stopDelay.
		delayedEntities.add(agent);
		if (type == Type.TIMEOUT) {
			rescheduleRelease(agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS));
		}
	}

	// removes the agent from the delayed entities, rescheduling the release if it was the first in the queue
	boolean removeDelayed(Agent agent) {
		// Removing the head takes a cheap poll, and the event may need to move. If the queue
		// empties the event is cancelled; if the new head is due at a different time the event is
		// re-armed, and if it is due at the same time the armed event already fits.
		if (type == Type.TIMEOUT && timeoutQueue.peek() == agent) {
			timeoutQueue.poll();
			if (nextRelease.isActive()) {
				if (timeoutQueue.isEmpty()) {
					nextRelease.reset();
				} else {
					double nextEntityTime = timeoutQueue.peek().ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).releaseTime;
					if (agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).releaseTime != nextEntityTime) {
						rescheduleNextRelease();
					}
				}
			}
			return true;
		} else {
			// Any other entity is removed from the container directly, which leaves the head and
			// the event unchanged.
			return delayedEntities.remove(agent);
		}
	}

	void rescheduleNextRelease() {
		// The event is set to the head's release time, or cancelled when nothing is delaying;
		// nothing happens during a batch or while suspended.
		if (releaseEnabled && !isSuspended()) {
			if (type == TIMEOUT) {
				if (delayedEntities.isEmpty()) {
					nextRelease.reset();
				} else {
					nextRelease.restartTo(timeoutQueue.peek().ext(ProcessModelingUtilities.ENTITY_EXT_CLASS).releaseTime);
				}
			}
		}
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	private double computeRemainingTime(ExtEntityImpl ext) {
		// a suspended entity keeps its remaining time instead of the release time
		if (suspendedEntities.contains(ext.getAgent())) return ext.releaseTime;
		// While the block is suspended, time is counted up to suspendTime. An entity due at 50,
		// with the block suspended at 42, shows 8 however long the suspension lasts. The result
		// never goes below 0.
		double t = isSuspended() ? suspendTime : time();
		return Math.max(0, ext.releaseTime - t);
	}

	private boolean hasFreeCapacity() {
		// Unlimited capacity always has room; otherwise the block is full at or above the limit.
		if (size() >= capacity && !maximumCapacity) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Suspends delay operation and resumes it automatically after the specified time
	 */
	
	public void suspend(double dt, TimeUnits units) {
		// Converts dt to model time before the same checks and suspension.
		suspend(toModelTime(dt, units));
	}

	/**
	 * Returns current number of suspended entities (either within Delay or in the OutputBuffer)
	 */
	@MireMexInternalAPI
	public int sizeSuspended() {
		// Counts individually suspended entities in this block plus those suspended in the output
		// buffer.
		return suspendedEntities.size() + output.sizeSuspended();
	}

	/**
	 * Returns amount of time entity {@code e} spent in the Delay block so far.
	 * @param e - Agent in delay block
	 */
	
	public double getElapsedTime(T e, TimeUnits units) {
		// Unit-converting form of getElapsedTime.
		return toTimeUnits(getElapsedTime(e), units);
	}

	/**
	 * Returns the total predefined delay time of entity {@code e} in the Delay block.
	 * @param e - Agent in delay block
	 */
	
	public double getDelayTime(T e, TimeUnits units) {
		return toTimeUnits(getDelayTime(e), units);
	}

	/**
	 * Tells the remaining time for which entity {@code e} has to stay in the Delay block.
	 */
	
	public double getRemainingTime(T e, TimeUnits units) {
		return toTimeUnits(getRemainingTime(e), units);
	}

	/**
	 * Removes entity from this block.
	 * @see #remove(Agent, FlowchartBlock)
	 */
	
	@Override
	public T remove(Agent entity) {
		// Removal without a resource argument.
		return remove(entity, null);
	}

	/**
	 * Removes entity from this block.
	 * @return the removed entity, or null if it was not found in the block
	 * @see #remove(Agent)
	 */
	@MireMexInternalAPI
	public T remove(Agent entity, FlowchartBlock resource) {
		// The agent's location is updated with this block's location settings before it is
		// searched for.
		onAgentEnter(entity);
		ExtEntityImpl extEntity = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		// search first where the entity most likely is
		boolean inside = false;
		// An entity whose release time is still ahead is most likely delaying, so the delayed
		// container is searched first; otherwise the output buffer is searched first. The loop
		// tries each place at most once and stops on the first hit.
		boolean firstStage = time() < extEntity.releaseTime;
		for (int i = 0; i < 2 && !inside; i++) {
			boolean optimalOrder = i == 0;
			if (optimalOrder == firstStage) {
				inside = removeDelayed(entity);
			} else {
				if (output.remove(entity, resource) != null) {
					inside = true;
				}
			}
		}
		if (!inside) {
			// Suspended entities are searched last.
			inside = suspendedEntities.remove(entity);
		}
		if(inside) {
			// On success the extension is told about the removal, the agent is reset, settings
			// observers are notified, and a waiting entity may be pulled into the freed slot.
			extEntity.setFlowchartBlock(resource);
			onAgentReset(entity);
			getSettings().agentRemoved(entity, this);
			acceptPendingEntitiesAsync.scheduleEvent();
			return (T) entity;
		} else {
			return null;
		}
	}

	/**
	 * Tests if an entity is suspended in the Delay block or in its output buffer.
	 * @param entity
	 */
	
	public boolean isSuspended(Agent entity) {
		// Checks the individually suspended entities here and those suspended in the output
		// buffer; a suspended block does not make its entities count as suspended.
		if (suspendedEntities.contains(entity) || output.isSuspended(entity)) {
			return true;
		}
		return false;
	}

	/**
	 * Reduces the delay time for entities currently located in the delay.
	 *
	 * @param entity the entity to reduce delay, it might be <code>null</code> then applies to all entities in the container
	 * @param dt the time to subtract
	 */

	public void reduceDelay(Agent entity, double dt) {
		// Reducing is extending by the negated amount: reducing by 3 extends by -3, and entities
		// whose remaining time drops to 0 or less are released.
		extendDelay(entity, -dt);
	}

	/**
	 * Extends delay time of entities currently waiting in this block
	 * @param entity
	 * @param dt           Additional time
	 */
	
	public void extendDelay(Agent entity, double dt, TimeUnits units) {
		// Unit-converting form; dt is turned into model time first.
		extendDelay(entity, toModelTime(dt, units));
	}

	/**
	 * Reduces the delay time for entities currently located in the delay.
	 *
	 * @param entity the entity to reduce delay, it might be <code>null</code> then applies to all entities in the container
	 * @param dt the time to subtract
	 */
	
	public void reduceDelay(Agent entity, double dt, TimeUnits units) {
		reduceDelay(entity, toModelTime(dt, units));
	}

	/**
	 * @return true if statistics collection is forced or enabled for the block
	 */
	@Override
	public boolean isStatisticsCollected() {
		// Statistics are collected when forced by this block's parameter or when the inherited
		// setting enables them.
		if(!forceStatisticsCollection && !super.isStatisticsCollected()) {
			return false;
		} else {
			return true;
		}
	}

	private double currentTime() {
		return time();
	}

	@MireMexInternalCodegenAPI
	@Override
	public int getViewAreas(Map<String, ViewArea> viewAreas_output) {
		if (viewAreas_output != null) {
			viewAreas_output.put("_origin_VA", _origin_VA);
		}
		// Adds the block's one view area to the superclass's and returns the total count.
		return 1 + super.getViewAreas(viewAreas_output);
	}

	/**
	* Checks if public presentation is defined for current agent type
	*/
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	/**
	* Checks if the presentation of the embedded agent is visible
	*/
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		return new double[]{0, 0, 38, 38, 30};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[]{0, 28, 28, 8, 0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[]{0, 10, 10};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[]{0, 10, 0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[]{0.0, 0.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		level.addAll(new LevelElement[0]);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int shapeID, int featureID, double mouseX, double mouseY) {
		// The click sensor consumes the click; the info button toggles the counters, and clicking
		// the info group hides them. Both of those return false, and other shapes go to the
		// superclass.
		switch (shapeID) {
			case _iconClickSensor:
				return true;
			case _iconInfoButton:
				if (!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
			break;
			case _iconInfo:
				setCountersVisible(false);
			break;
			default: 
			return super.onShapeClick(shapeID, featureID, mouseX, mouseY);
		}		
		return false;
	}


	@MireMexInternalCodegenAPI
	private void updateSizeText(ShapeText iconInfoSize) {
		// Counter texts are positioned and refreshed on every redraw: the size above the icon, the
		// out count on the right and the in count on the left.
		iconInfoSize.setX(20);
		iconInfoSize.setY(-27);
		iconInfoSize.setText(size());
	}

	@MireMexInternalCodegenAPI
	private void updateOutText(ShapeText iconInfoOut) {
		iconInfoOut.setX(41);
		iconInfoOut.setY(0);
		iconInfoOut.setText(out.count());
	}

	@MireMexInternalCodegenAPI
	private void updateInText(ShapeText iconInfoIn) {
		iconInfoIn.setX(-1);
		iconInfoIn.setY(0);
		iconInfoIn.setText(in.count());
	}

	@MireMexInternalCodegenAPI
	private void updateInfoVisibility(ShapeGroup iconInfo) {
		iconInfo.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateInputFill(ShapeRectangle iconBackground) {
		iconBackground.setFillColor(ColorPalette.selectLightColor(in.count() > 0));
	}

	@MireMexInternalCodegenAPI
	private void updateUtilizationBar(ShapeRectangle iconBarUtilization) {
		// The bar width comes from ColorPalette.rampedValue using the current size, the capacity
		// setting and 30.
		double q = ColorPalette.rampedValue(size(), capacity, maximumCapacity, 30);
		iconBarUtilization.setWidth(q);
		iconBarUtilization.setFillColor(ColorPalette.DEEP_BLUE);
	}

	@MireMexInternalCodegenAPI
	private void updateOverfillBar(ShapeRectangle iconOverfillBar) {
		// The overfill bar and its text appear only when a finite capacity is exceeded, which
		// canReceiveEntity allows for entities already belonging to this block.
		boolean visible = !maximumCapacity && size() > capacity;
		iconOverfillBar.setVisible(visible);
		if (visible) {
			iconOverfillBar.setFillColor(new Color(0xAD, 0x39, 0x04));
		}
	}

	@MireMexInternalCodegenAPI
	private void updateOverfillText(ShapeText iconOverfillText) {
		boolean visible = !maximumCapacity && size() > capacity;
		iconOverfillText.setVisible(visible);
		if (visible) {
			iconOverfillText.setColor(ColorConstants.white);
			iconOverfillText.setText("overfill");
		}
	}

	@MireMexInternalCodegenAPI
	private void updateInfoButtonFill(ShapePolyLine iconInfoButton) {
		iconInfoButton.setFillColor(ColorPalette.ROYAL_BLUE);
	}

	@MireMexInternalCodegenAPI
	private void updateInfoButtonLine(ShapeLine iconInfoButtonLine) {
		iconInfoButtonLine.setColor(ColorConstants.white);
	}

	/**
	 * Returns the array containing <b>Level</b> elements of this agent type
	 */
	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	private void createIconShapes() {
		// Each dynamic shape's updateDynamicProperties runs this block's updater before the
		// superclass call, so the values it sets are in place when the shape refreshes.
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 61, 36, 0, null, null, 5, Delay._iconClickSensor_pointsDX_xjal(), Delay._iconClickSensor_pointsDY_xjal(), Delay._iconClickSensor_pointsDZ_xjal(), true, 10.0, 1, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			public boolean onClick(double clickX, double clickY) {
				return Delay.this.onShapeClick(_iconClickSensor, 0, clickX, clickY);
			}
		};
		iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 15, -15, 0, 0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) {
			@Override
			public void updateDynamicProperties() {
				Delay.this.updateSizeText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22, 1, 0, 0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
			@Override
			public void updateDynamicProperties() {
				Delay.this.updateOutText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8, 1, 0, 0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
			@Override
			public void updateDynamicProperties() {
				Delay.this.updateInText(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 60, 35, 0, 0, null, _iconBackground_Fill_Color, 40, 30, 10, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				Delay.this.updateInputFill(this);
				super.updateDynamicProperties();
			}
		};
		iconBarUtilization = new ShapeRectangle(SHAPE_DRAW_2D, true, 60, 65, 0, 4.71238898038469, null, _iconBarUtilization_Fill_Color, 8.000000000000007, 39.99999999999999, 10, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				Delay.this.updateUtilizationBar(this);
				super.updateDynamicProperties();
			}
		};
		iconOverfillBar = new ShapeRectangle(SHAPE_DRAW_2D, true, 60, 59, 0, 0, null, _iconOverfillBar_Fill_Color, 40, 6, 10, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				Delay.this.updateOverfillBar(this);
				super.updateDynamicProperties();
			}
		};
		iconOverfillText = new ShapeText(SHAPE_DRAW_2D, true, 80, 58, 0, 0, _iconOverfillText_Color, "text", _iconOverfillText_Font, ALIGNMENT_CENTER) {
			@Override
			public void updateDynamicProperties() {
				Delay.this.updateOverfillText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 90, 35, 0, null, null, 3, Delay._iconInfoButton_pointsDX_xjal(), Delay._iconInfoButton_pointsDY_xjal(), Delay._iconInfoButton_pointsDZ_xjal(), true, 10.0, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				Delay.this.updateInfoButtonFill(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double clickX, double clickY) {
				return Delay.this.onShapeClick(_iconInfoButton, 0, clickX, clickY);
			}
		};
		iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 90, 35, 0, null, 10, 10, 0, 1, 10.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				Delay.this.updateInfoButtonLine(this);
				super.updateDynamicProperties();
			}
		};
		iconOval = new com.miremex.engine.presentation.ShapeOval(SHAPE_DRAW_2D, true, 0, 0, 0, 0, com.miremex.engine.presentation.ColorConstants.white, null, 8, 8, 10.0, 2, LINE_STYLE_SOLID);
		iconLine1 = new com.miremex.engine.presentation.ShapeLine(SHAPE_DRAW_2D, true, 0, 2, 0, com.miremex.engine.presentation.ColorConstants.white, 0, -7, 0, 2, 10.0, LINE_STYLE_SOLID);
		iconLine2 = new com.miremex.engine.presentation.ShapeLine(SHAPE_DRAW_2D, true, 5, 2, 0, com.miremex.engine.presentation.ColorConstants.white, -7, -3, 0, 2, 10.0, LINE_STYLE_SOLID);
	}

	@MireMexInternalCodegenAPI
	private void createIconGroups() {
		// The groups reference shapes made in createIconShapes, so they must be created after it,
		// as doCreate does.
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60, 50, 0, 0, new Object[]{iconInfoSize, iconInfoOut, iconInfoIn}) {
			@Override
			public void updateDynamicProperties() {
				Delay.this.updateInfoVisibility(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double clickX, double clickY) {
				return Delay.this.onShapeClick(_iconInfo, 0, clickX, clickY);
			}
		};
		iconMnemonic = new com.miremex.engine.presentation.ShapeGroup(this, SHAPE_DRAW_2D, true, 80, 50, 0, 0, new Object[]{iconOval, iconLine1, iconLine2});
	}

	@MireMexInternalCodegenAPI
	private void afterCreate() {

	}

	private void createLevels() {
		// The block's only level, kept in an array for getLevels, is created before the icon
		// shapes.
		level = new com.miremex.engine.markup.Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
		levels = new com.miremex.engine.markup.Level[]{level};
		createIconShapes();
	}

	@MireMexInternalCodegenAPI
	public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> port) {
		if(port == in) return "in";
		if(port == out) return "out";

		return super.getNameOf(port);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		initOwnerDependents();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// The embedded blocks are built after the superclass structure.
		instantiateBlocks();
	}

	@MireMexInternalCodegenAPI
	private void instantiateBlocks() {
		// The output, input and accept action are instantiated here but configured and created as
		// embedded agents later, in doCreate.
		output = instantiate_output_xjal();
		input = instantiate_input_xjal();
		acceptPendingEntitiesAsync = instantiate_acceptPendingEntitiesAsync_xjal();
		createLevels();
		initOwnerDependents();
	}

	@MireMexInternalCodegenAPI
	private void initOwnerDependents() {

	}

	@MireMexInternalCodegenAPI
	private void prepareIcons() {

	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		prepareIcons();
		// Flags and the NaN markers are set before anything else, so the block starts not
		// suspended and with releasing enabled.
		resetPlainState();
		createIconGroups();
		addLevelElements();
		level.initialize();
		presentation = new com.miremex.engine.presentation.ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[]{level});
		prepareIcons();
		// The icon group collects the shapes and groups created above.
		icon = new com.miremex.engine.presentation.ShapeModelElementsGroup(this, (com.miremex.engine.presentation.ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.processmodeling.Delay.icon", "modelElementDescriptors"), new Object[]{iconClickSensor, iconInfo, iconBackground, iconBarUtilization, iconOverfillBar, iconOverfillText, iconInfoButton, iconInfoButtonLine, iconMnemonic});
		icon.setIconOffsets(60, 30);
		// Each embedded block is configured before createAsEmbedded, and the outer ports are
		// mapped onto the inner ones only after the inner blocks exist.
		configureOutputBuffer(output, null);
		setOutputBufferSpeed(output, null);
		output.createAsEmbedded();
		configureInputBlock(input, null);
		setInputBlockSpeed(input, null);
		input.createAsEmbedded();
		configureAcceptAction(acceptPendingEntitiesAsync, null);
		setAcceptActionSpeed(acceptPendingEntitiesAsync, null);
		acceptPendingEntitiesAsync.createAsEmbedded();
		out.map(output.out);
		in.map(input.in);
		setupInitialConditions_xjal(Delay.class);
		afterCreate();
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// An extension that has both spatial-metric and space-type interfaces gets a speed of 1/60
		// m/s, unless the block's current spatial-metric extension already has a space type.
		if (ext instanceof ExtAgentWithSpatialMetrics
		&& ext instanceof ExtWithSpaceType
		&& !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
			((ExtAgentWithSpatialMetrics) ext).setSpeed(1.0 / 60, MPS);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
		// The two events are started along with the three embedded blocks.
		nextRelease.start();
		suspendResume.start();
		output.startAsEmbedded();
		input.startAsEmbedded();
		acceptPendingEntitiesAsync.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onStartup() {
		super.onStartup();
		// An initial utilization sample is taken with the starting size, and the location provider
		// is refreshed.
		updateStatistics();
		com.miremex.libraries.processmodeling.ProcessModelingUtilities.refreshLocation(entityLocation);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Events, ports and embedded blocks are destroyed first; the utilization statistics are
		// finalized and then logged to the database before the superclass teardown.
		nextRelease.onDestroy();
		suspendResume.onDestroy();
		in.onDestroy();
		out.onDestroy();
		output.onDestroy();
		input.onDestroy();
		acceptPendingEntitiesAsync.onDestroy();
		statsUtilization.destroyUpdater_xjal();
		logToDB(statsUtilization, "statsUtilization");
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		super.doFinish();
		output.doFinish();
		input.doFinish();
		acceptPendingEntitiesAsync.doFinish();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		resetPlainState();
	}

	@MireMexInternalCodegenAPI
	private void resetPlainState() {
		// suspendTime set to NaN means not suspended, and lastLocationUpdate set to NaN forces the
		// first full repositioning.
		releaseEnabled = true;
		suspendTime = Double.NaN;
		lastLocationUpdate = Double.NaN;
	}

	public com.miremex.libraries.processmodeling.Pickup get_Pickup() {
		Agent parent_agent = getOwner();
		if (parent_agent instanceof com.miremex.libraries.processmodeling.Pickup) return (com.miremex.libraries.processmodeling.Pickup)parent_agent;
		return null;
	}

	/**
	 * Returns the owner if it is a Service, otherwise looks for one through a MoveTo owner; null
	 * when neither applies.
	 */
	public com.miremex.libraries.processmodeling.Service get_Service() {
		Agent parent_agent = getOwner();
		if (parent_agent instanceof com.miremex.libraries.processmodeling.Service) return (com.miremex.libraries.processmodeling.Service)parent_agent;
		com.miremex.libraries.processmodeling.MoveTo parent_MoveTo = get_MoveTo();
		if (parent_MoveTo != null) {
			com.miremex.libraries.processmodeling.Service obj = parent_MoveTo.get_Service();
			if (obj != null) return obj;
		}
		return null;
	}

	public com.miremex.libraries.processmodeling.MoveTo get_MoveTo() {
		Agent parent_agent = getOwner();
		if (parent_agent instanceof com.miremex.libraries.processmodeling.MoveTo) return (com.miremex.libraries.processmodeling.MoveTo)parent_agent;
		return null;
	}

	public com.miremex.libraries.processmodeling.RackPick get_RackPick() {
		Agent parent_agent = getOwner();
		if (parent_agent instanceof com.miremex.libraries.processmodeling.RackPick) return (com.miremex.libraries.processmodeling.RackPick)parent_agent;
		com.miremex.libraries.processmodeling.MoveTo parent_MoveTo = get_MoveTo();
		if (parent_MoveTo != null) {
			com.miremex.libraries.processmodeling.RackPick obj = parent_MoveTo.get_RackPick();
			if (obj != null) return obj;
		}
		return null;
	}

	public com.miremex.libraries.processmodeling.RackStore get_RackStore() {
		Agent parent_agent = getOwner();
		if (parent_agent instanceof com.miremex.libraries.processmodeling.RackStore) return (com.miremex.libraries.processmodeling.RackStore)parent_agent;
		com.miremex.libraries.processmodeling.MoveTo parent_MoveTo = get_MoveTo();
		if (parent_MoveTo != null) {
			com.miremex.libraries.processmodeling.RackStore obj = parent_MoveTo.get_RackStore();
			if (obj != null) return obj;
		}
		return null;
	}

	/**
	 * Searches through a Service owner first, then through a MoveTo owner.
	 */
	public com.miremex.libraries.processmodeling.Assembler get_Assembler() {
		Agent parent_agent = getOwner();
		if (parent_agent instanceof com.miremex.libraries.processmodeling.Assembler) return (com.miremex.libraries.processmodeling.Assembler)parent_agent;
		com.miremex.libraries.processmodeling.Service parent_Service = get_Service();
		if (parent_Service != null) {
			com.miremex.libraries.processmodeling.Assembler obj = parent_Service.get_Assembler();
			if (obj != null) return obj;
		}
		com.miremex.libraries.processmodeling.MoveTo parent_MoveTo = get_MoveTo();
		if (parent_MoveTo != null) {
			com.miremex.libraries.processmodeling.Assembler obj = parent_MoveTo.get_Assembler();
			if (obj != null) return obj;
		}
		return null;
	}

	public com.miremex.libraries.processmodeling.Downtime get_Downtime() {
		Agent parent_agent = getOwner();
		if (parent_agent instanceof com.miremex.libraries.processmodeling.Downtime) return (com.miremex.libraries.processmodeling.Downtime)parent_agent;
		com.miremex.libraries.processmodeling.MoveTo parent_MoveTo = get_MoveTo();
		if (parent_MoveTo != null) {
			com.miremex.libraries.processmodeling.Downtime obj = parent_MoveTo.get_Downtime();
			if (obj != null) return obj;
		}
		return null;
	}

	public com.miremex.libraries.processmodeling.ResourceSendTo get_ResourceSendTo() {
		Agent parent_agent = getOwner();
		if (parent_agent instanceof com.miremex.libraries.processmodeling.ResourceSendTo) return (com.miremex.libraries.processmodeling.ResourceSendTo)parent_agent;
		com.miremex.libraries.processmodeling.MoveTo parent_MoveTo = get_MoveTo();
		if (parent_MoveTo != null) {
			com.miremex.libraries.processmodeling.ResourceSendTo obj = parent_MoveTo.get_ResourceSendTo();
			if (obj != null) return obj;
		}
		return null;
	}

	public com.miremex.libraries.processmodeling.Conveyor get_Conveyor() {
		Agent parent_agent = getOwner();
		if (parent_agent instanceof com.miremex.libraries.processmodeling.Conveyor) return (com.miremex.libraries.processmodeling.Conveyor)parent_agent;
		return null;
	}

	/**
	 * A Seize is found only through a MoveTo owner; no direct owner check is made.
	 */
	public com.miremex.libraries.processmodeling.Seize get_Seize() {
		com.miremex.libraries.processmodeling.MoveTo parent_MoveTo = get_MoveTo();
		if (parent_MoveTo != null) {
			com.miremex.libraries.processmodeling.Seize obj = parent_MoveTo.get_Seize();
			if (obj != null) return obj;
		}
		return null;
	}

	public com.miremex.libraries.processmodeling.Release get_Release() {
		com.miremex.libraries.processmodeling.MoveTo parent_MoveTo = get_MoveTo();
		if (parent_MoveTo != null) {
			com.miremex.libraries.processmodeling.Release obj = parent_MoveTo.get_Release();
			if (obj != null) return obj;
		}
		return null;
	}

	public com.miremex.libraries.processmodeling.PMLSettings get_PMLSettings() {
		com.miremex.libraries.processmodeling.MoveTo parent_MoveTo = get_MoveTo();
		if (parent_MoveTo != null) {
			com.miremex.libraries.processmodeling.PMLSettings obj = parent_MoveTo.get_PMLSettings();
			if (obj != null) return obj;
		}
		return null;
	}

	public com.miremex.libraries.processmodeling.ResourceTaskEnd get_ResourceTaskEnd() {
		com.miremex.libraries.processmodeling.MoveTo parent_MoveTo = get_MoveTo();
		if (parent_MoveTo != null) {
			com.miremex.libraries.processmodeling.ResourceTaskEnd obj = parent_MoveTo.get_ResourceTaskEnd();
			if (obj != null) return obj;
		}
		return null;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// The three embedded blocks are appended to the superclass's list, which is created if the
		// superclass returns null.
		List<Object> embeddedObjects_output = super.getEmbeddedObjects();
		if (embeddedObjects_output == null) embeddedObjects_output = new LinkedList<Object>();
		embeddedObjects_output.add(output);
		embeddedObjects_output.add(input);
		embeddedObjects_output.add(acceptPendingEntitiesAsync);
		return embeddedObjects_output;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(EventOriginator eo) {
		// Neither internal event is logged to the database.
		if(eo == nextRelease) {
			return false;
		}
		if(eo == suspendResume) {
			return false;
		}
		return super.isLoggingToDB(eo);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends Delay> getPopulation() {
		return (AgentList<? extends  Delay>) super.getPopulation();
	}

	/**
	 * Returns the agents in the model that are within the given distance from this Delay.
	 *
	 * @param maxDistance distance to search, specified in meters
	 * @see AgentList#agentsInRange(Agent, double)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List<? extends Delay> agentsInRange(double maxDistance) {
		return super.agentsInRange(maxDistance);
	}

	// orders entities by release time, then by order of entering
	private static final class EntityComparator implements Serializable, Comparator {
		private static final long serialVersionUID = 1L;
		/**
		 * Earlier release time wins, and equal release times fall back to entry order; entities
		 * due at 5.0 with enterIndex 3 and 7 leave in that order.
		 */
		public int compareEntities(Agent ee1, Agent ee2) {
			ExtEntityImpl ext1 = ee1.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
			ExtEntityImpl ext2 = ee2.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
			int c = Double.compare(ext1.releaseTime, ext2.releaseTime);
			if (c != 0) return c;
			return Double.compare(ext1.enterIndex, ext2.enterIndex);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareEntities((Agent) o1, (Agent) o2);
		}
	}

	/**
	 * A single stateless comparator shared by every TIMEOUT queue.
	 */
	private static final Comparator<Agent> entityComparator = new EntityComparator();
}
