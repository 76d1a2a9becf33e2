/*
 * Holds entities in a flowchart block or passes them through, using an embedded InputBlock and
 * OutputBlock whose ports are mapped onto this block's in and out. Each entry goes through
 * tryForwardImmediately. In CONDITIONAL mode, an entity for which condition() is true is recorded
 * in conditionalEntities; every other entity is recorded in blockedEntities. handleExit removes
 * the record when the entity leaves. One blocked flag decides whether the input accepts and the
 * output transmits, and setBlocked withdraws or renews the ready offers of all recorded entities
 * when it flips. BLOCK_AFTER_N_ENTITIES counts exits in remainingEntities and blocks itself at
 * zero, while the icon shapes redraw from the same state.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Font;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Generic over the entity type T, which the embedded blocks, the two collections and the condition
 * and onEnter callbacks all share.
 */
public class Hold<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	/**
	 * External ports. doCreate maps in onto input.in and out onto output.out, so entities actually
	 * travel through the embedded blocks.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	public FlowchartMappedPort out = new FlowchartMappedPort(this);
	
	/**
	 * MANUAL blocks only on request. BLOCK_AFTER_N_ENTITIES blocks itself after
	 * nEntitiesForSelfBlock exits. CONDITIONAL holds entities by condition() and rejects manual
	 * blocking.
	 */
	public enum Mode {
		MANUAL, 
		BLOCK_AFTER_N_ENTITIES, 
		CONDITIONAL
	}
	/**
	 * Static aliases let the code below compare mode against MANUAL and the others without
	 * qualifying the enum.
	 */
	public static final Mode MANUAL = Mode.MANUAL;
	public static final Mode BLOCK_AFTER_N_ENTITIES = Mode.BLOCK_AFTER_N_ENTITIES;
	public static final Mode CONDITIONAL = Mode.CONDITIONAL;

	public Mode mode;
	
	/**
	 * Number of exits after which BLOCK_AFTER_N_ENTITIES mode blocks. Zero makes the block start
	 * blocked, and negative values are reported as invalid.
	 */
	public int nEntitiesForSelfBlock;
	
	/**
	 * Shared by all instances and filled lazily by getParameterNames on its first call.
	 */
	@MireMexInternalCodegenAPI private static String[] parameterNames;

	/**
	 * Single gate for both directions: while true, the input reports it cannot accept and the
	 * output refuses instant transmission. setBlocked throws in CONDITIONAL mode, so it cannot
	 * raise this flag there.
	 */
	private boolean blocked;
	/**
	 * Exits left before self-blocking. It is reset to nEntitiesForSelfBlock at startup and on
	 * every unblock, and only handleExit decrements it.
	 */
	int remainingEntities;
	/**
	 * Entities that entered and have not yet exited, in arrival order, whether or not the block is
	 * currently blocked. Conditionally held entities go to conditionalEntities instead, so an
	 * entity sits in only one of the two.
	 */
	private ArrayDeque<T> blockedEntities = new ArrayDeque<>();
	/**
	 * Entities held because condition() was true. Insertion order is kept, which is the order
	 * recalculateConditions releases them in.
	 */
	private LinkedHashSet<T> conditionalEntities = new LinkedHashSet<>();

	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDescriptors = createElementDescriptors(Hold.class);
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	@MireMexInternalAPI
	public InputBlock<T> input;

	@MireMexInternalAPI
	public OutputBlock<T> output;

	/**
	 * Read only in onStartup, and its change handler is empty, so changing it later does not alter
	 * blocked.
	 */
	public boolean initiallyBlocked;

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

  @MireMexInternalCodegenAPI
  private void preCreate() {
  }

  /**
   * Order matters here. The icon shapes built in the constructor must exist before
   * createIconGroups wraps them. The embedded blocks are configured and created before the ports
   * are mapped onto them, and initial conditions run last.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    preCreate();
    resetPlainVariables();
    createIconGroups();
    initLevel();
    level.initialize();
    presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0,
        new Object[] {level});
    preCreate();
    icon =
        new ShapeModelElementsGroup(
            this,
            (ModelElementDescriptorUtils[]) getElementProperty(
                "com.miremex.libraries.processmodeling.Hold.icon",
                "modelElementDescriptors"),
            new Object[] {iconClickSensor, iconInfo, iconBackground, iconInfoButton,
                iconInfoButtonLine, iconMnemonic});
    icon.setIconOffsets(50.0, 40.0);
    configureInput(input, null);
    setInputSpeed(input, null);
    input.createAsEmbedded();
    configureOutput(output, (TableInput) null);
    setOutputSpeed(output, null);
    output.createAsEmbedded();
    // Mapping comes after createAsEmbedded so the embedded ports exist. Without it, entities
    // arriving at in would never reach input.
    in.map(input.in);
    out.map(output.out);
    setupInitialConditions_xjal(Hold.class);
    postCreate();
  }

  /**
   * Re-tests condition() for every recorded entity and moves entities between the two collections.
   * Held entities that now fail are announced ready at the output; waiting entities that now pass
   * are withdrawn and held. Nothing else re-evaluates held entities, so they move only when this
   * is called, and only in CONDITIONAL mode.
   */
  public void recalculateConditions() {
		if (mode != CONDITIONAL)
			throw error("Conditional mode isn't set: %s", mode);
		
		// Released entities are collected first and appended only after the second pass. That way
		// the pass tests only entities that were already waiting, and all cancellations happen
		// before the new ready notifications.
		List<T> oldValid = new ArrayList<>();
		for(Iterator<T> it = conditionalEntities.iterator(); it.hasNext();) {
			T e = it.next();
			if(!condition(e)) {
				it.remove();
				oldValid.add(e);
			}
		}

		for(Iterator<T> it = blockedEntities.iterator(); it.hasNext();) {
			T e = it.next();
			if(condition(e)) {
				conditionalEntities.add(e);
				// The entity's ready offer at the output is withdrawn before it is held, so it
				// cannot leave.
				output.cancelReady(e);
				it.remove();
			}
		}
		
		// Released entities queue behind every entity already waiting, in their
		// conditionalEntities order.
		for(T e: oldValid) {
			blockedEntities.addLast(e);
			output.notifyReady(e);
		}
	}
	
	public Hold() {
	}

	/**
	 * Stores the three parameters directly, bypassing the set_ methods and their change handlers.
	 */
	public Hold(Mode mode, int nEntitiesForSelfBlock, boolean initiallyBlocked) {
		markParametersAreSet();
		this.mode = mode;
		this.nEntitiesForSelfBlock = nEntitiesForSelfBlock;
		this.initiallyBlocked = initiallyBlocked;
	}

	@MireMexInternalCodegenAPI
	public Mode _mode_DefaultValue_xjal() {
		return Mode.MANUAL;
	}

	/**
	 * An unchanged value returns early. Otherwise the new mode is stored first, and then the
	 * change handler reports an error, because mode cannot change during a run.
	 */
	public void set_mode(Mode value) {
		if (value == mode)
			return;
		Mode oldValue = mode;
		mode = value;
		onChange_mode_xjal(oldValue);
		onChange();
	}

	/**
	 * Passes the current mode as the old value, so the handler reports the same error.
	 */
	protected void onChange_mode() {
		onChange_mode_xjal(mode);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_mode_xjal(Mode oldValue) {
		error(Messages.formatMessage(Messages.parameterCannotChangeDynamically, "mode"));
	}

	@MireMexInternalCodegenAPI
	public int _nEntitiesForSelfBlock_DefaultValue_xjal() {
		return 1;
	}

	public void set_nEntitiesForSelfBlock(int value) {
		if (value == nEntitiesForSelfBlock)
			return;
		int oldValue = nEntitiesForSelfBlock;
		nEntitiesForSelfBlock = value;
		onChange_nEntitiesForSelfBlock_xjal(oldValue);
		onChange();
	}

	protected void onChange_nEntitiesForSelfBlock() {
		onChange_nEntitiesForSelfBlock_xjal(nEntitiesForSelfBlock);
	}

	/**
	 * Shifts remainingEntities by the difference between the new and old values, so exits already
	 * counted stay counted. Example: old 5, remaining 2, new 3 gives 2 + 3 - 5 = 0, which blocks
	 * in BLOCK_AFTER_N_ENTITIES mode. In other modes, a non-positive result is reset to the new
	 * value.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_nEntitiesForSelfBlock_xjal(int oldValue) {
		if (nEntitiesForSelfBlock < 0) {
			error(Messages.formatMessage(Messages.parameterInvalid, "nEntitiesForSelfBlock", nEntitiesForSelfBlock));
		}

		this.remainingEntities += nEntitiesForSelfBlock-oldValue;
		if (this.remainingEntities <= 0) {
			if (mode == BLOCK_AFTER_N_ENTITIES) {
				this.block();
			} else
				remainingEntities = nEntitiesForSelfBlock;
		}
	}

	/**
	 * Returns false unless overridden, so CONDITIONAL mode holds nothing by default. It is called
	 * on entry and in recalculateConditions.
	 */
	public boolean condition(T entity) {
		return false;
	}

	@MireMexInternalCodegenAPI
	public boolean _initiallyBlocked_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Same early return and handler call as the other setters. The handler does nothing, so this
	 * only stores the value.
	 */
	public void set_initiallyBlocked(boolean value) {
		if (value == initiallyBlocked)
			return;
		boolean oldValue = initiallyBlocked;
		initiallyBlocked = value;
		onChange_initiallyBlocked_xjal(oldValue);
		onChange();
	}

	protected void onChange_initiallyBlocked() {
		onChange_initiallyBlocked_xjal(initiallyBlocked);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_initiallyBlocked_xjal(boolean oldValue) {
	}

	/**
	 * Callback that handleExit invokes as an entity leaves through the output, despite its name.
	 * Empty by default.
	 */
	public void onEnter(T entity) {
	}

	/**
	 * Superclass defaults are applied first, then this block's three parameters from their
	 * default-value methods.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		mode = _mode_DefaultValue_xjal();
		nEntitiesForSelfBlock = _nEntitiesForSelfBlock_DefaultValue_xjal();
		initiallyBlocked = _initiallyBlocked_DefaultValue_xjal();
	}

	/**
	 * When isDefault is true, the value goes through the set_ method and its change handler;
	 * otherwise the field is assigned with no handler. Any Number is accepted for
	 * nEntitiesForSelfBlock and truncated by intValue, so 2.7 becomes 2. Unknown names go to the
	 * superclass.
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean isDefault) {
		switch (name) {
		case "mode":
			if (isDefault)
				this.set_mode((Mode) value);
			else
				mode = (Mode) value;
			return true;
		case "nEntitiesForSelfBlock":
			if (isDefault)
				this.set_nEntitiesForSelfBlock((Integer) (((Number) value).intValue()));
			else
				nEntitiesForSelfBlock = (Integer) (((Number) value).intValue());
			return true;
		case "initiallyBlocked":
			if (isDefault)
				this.set_initiallyBlocked((Boolean) value);
			else
				initiallyBlocked = (Boolean) value;
			return true;
		}
		return super.setParameter(name, value, isDefault);
	}

	/**
	 * The int and boolean are boxed before the unchecked cast to the caller's type. Unknown names
	 * go to the superclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name) {
		switch (name) {
		case "mode":
			return (T) mode;
		case "nEntitiesForSelfBlock":
			return (T) (Integer) nEntitiesForSelfBlock;
		case "initiallyBlocked":
			return (T) (Boolean) initiallyBlocked;
		}
		return super.getParameter(name);
	}

	/**
	 * On the first call, appends this block's three names to the superclass list and caches the
	 * array in the static field for all later calls.
	 */
	@Override
	public String[] getParameterNames() {
		String[] names = parameterNames;
		if (names == null) {
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add("mode");
			list.add("nEntitiesForSelfBlock");
			list.add("initiallyBlocked");
			parameterNames = names = list.toArray(new String[list.size()]);
		}
		return names;
	}

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	/**
	 * Identity comparisons give the two embedded blocks their field names; anything else is named
	 * by the superclass.
	 */
	@Override
	public String getNameOf(Agent agent) {
		if (agent == this.input)
			return "input";
		if (agent == this.output)
			return "output";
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
	 * The embedded input delegates every hook to Hold: entry routing, the single output target,
	 * entry cancellation and the blocked check.
	 */
	protected InputBlock<T> instantiate_input_xjal() {
		return new InputBlock<T>(this.getEngine(), this, null) {

			@MireMexInternalCodegenAPI
			@Override
			public boolean isLoggingToDB(LoggingType metric) {
				return false;
			}

			@Override
			public boolean forwardImmediatelyToOutput(T entity, boolean startingOver) {
				return tryForwardImmediately(this, entity, startingOver);
			}

			@Override
			public OutputBlock outputBlock(T entity, boolean enter) {
				return Hold.this.getOutputBlock(this, entity, enter);
			}

			@Override
			public void onCancelEnter(T entity, boolean abort) {
				cancelEnter(this, entity, abort);
			}

			// While blocked, the input refuses new entities.
			@Override
			public boolean isCannotAccept() {
				return isInputBlocked(this);
			}
		};
	}

	private void configureInput(InputBlock<T> block, TableInput tableInput) {
	}

	@MireMexInternalCodegenAPI
	private void setInputSpeed(InputBlock<T> block, TableInput tableInput) {
		block.setSpeed(10.0D, MPS);
	}

	/**
	 * The embedded output delegates its readiness test, input lookup and exit handling to Hold;
	 * exit cancellation is a no-op.
	 */
	protected OutputBlock<T> instantiate_output_xjal() {
		return new OutputBlock<T>(this.getEngine(), this, null) {

			@MireMexInternalCodegenAPI
			@Override
			public boolean isLoggingToDB(LoggingType metric) {
				return false;
			}

			// Instant transmission is allowed only while not blocked.
			@Override
			public boolean instantTransmissionFromInput() {
				return isOutputReady(this);
			}

			@Override
			public InputBlock inputBlock() {
				return Hold.this.getInputBlock(this);
			}

			@Override
			public void onCancelExit(T entity, boolean done) {
				cancelExit(this, entity, done);
			}

			@Override
			public void onExit(T entity) {
				handleExit(this, entity);
			}
		};
	}

	/**
	 * Takes the embedded block's own default push protocol and disconnected-port setting.
	 */
	private void configureOutput(OutputBlock<T> block, TableInput tableInput) {
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setOutputSpeed(OutputBlock<T> block, TableInput tableInput) {
		block.setSpeed(10.0D, MPS);
	}

	/**
	 * Records the entity and returns whether it may go straight to the output. The doReset
	 * argument is not read.
	 */
	private boolean tryForwardImmediately(InputBlock<T> block, T entity, boolean doReset) {
		boolean doProceed;
		switch(mode) {
		case CONDITIONAL:
			// entities meeting the condition are held until recalculateConditions() releases them
			if(condition(entity)) {
				conditionalEntities.add(entity);
				doProceed = false;
				break;
			}
		// A CONDITIONAL entity that fails condition() falls through to here and is handled like
		// any other entity.
		default:
			doProceed = !blocked;
			// Recorded even when blocked, so that unblocking can later announce it ready.
			blockedEntities.addLast(entity);
			break;
		}
		return doProceed;
	}
	
	/**
	 * Every entity has the same destination, whatever the arguments.
	 */
	private OutputBlock getOutputBlock(InputBlock<T> block, T entity, boolean enter) {
		return output;
	}

	/**
	 * Undoes an entry. For an abort in CONDITIONAL mode, the entity must be in
	 * conditionalEntities. In other modes it is dropped from blockedEntities, and if the block is
	 * open its ready notification, which must hold its lock, is withdrawn. When blocked,
	 * setBlocked has already cancelled it. A non-abort cancel only removes the record.
	 */
	private void cancelEnter(InputBlock<T> block, T entity, boolean abort) {
		if(abort) {
			switch(mode) {
			case CONDITIONAL:			
				if(!conditionalEntities.remove(entity))
					throw new IllegalStateException(String.format("Internal error: Entity %s at blocked Hold %s hasn't registered in it.", entity, this.getFullName()));
				break;
			default:
				removeBlockedEntity(entity);
	
				if(blocked) break;
	
				ExtEntityImpl ext = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
				if (!ext.isNotified(output.out))
					throw new IllegalStateException(String.format("Internal error: %s received cancel notification for %s without readyNotification lock", this.getFullName(), entity));
				output.cancelReady(entity);
				break;
			}
		} else
			removeBlockedEntity(entity);
	}

	private boolean isInputBlocked(InputBlock<T> block) {
		return blocked;
	}

	private boolean isOutputReady(OutputBlock<T> block) {
		return !blocked;
	}

	private InputBlock getInputBlock(OutputBlock<T> block) {
		return input;
	}

	private void cancelExit(OutputBlock<T> block, T entity, boolean cur) {
	}

	/**
	 * Runs as an entity leaves: drops its record, calls onEnter, and in BLOCK_AFTER_N_ENTITIES
	 * mode counts the exit. Example: with n = 3, remaining goes from 3 to 2, 1 and 0, and the
	 * third exit calls block().
	 */
	private void handleExit(OutputBlock<T> block, T entity) {
		removeBlockedEntity(entity);
	
		this.onEnter(entity);
	
		if(mode == BLOCK_AFTER_N_ENTITIES) {
			if(--this.remainingEntities <= 0)
				block();
		}
	}


	/**
	 * Throws in CONDITIONAL mode and does nothing if the state is unchanged. Blocking withdraws
	 * every recorded entity's ready offer. Unblocking restarts the self-block count at
	 * nEntitiesForSelfBlock and re-offers the entities in arrival order.
	 */
	public void setBlocked(boolean value) {
		if(mode == CONDITIONAL)
			throw error("Hold block doesn't support manual blocking when in Conditional mode");
		if (value == blocked) return;
		if (value) {
			this.blocked = true;
			for (T e : blockedEntities) {
				output.cancelReady(e);
			}
		} else {
			this.blocked = false;
			remainingEntities = nEntitiesForSelfBlock;
			for (T e : blockedEntities) {
				output.notifyReady(e);
			}
		}
	}

	public boolean isBlocked() {
		return blocked;
	}

	public String toString() {
		String text = getFullName() + ": Hold\n";
		text += Messages.getMessage(Messages.inLabel) + in + "\n";
		text += Messages.getMessage(Messages.outLabel) + out + "\n";
		text += Messages.getMessage(Messages.stateLabel) + (mode==CONDITIONAL?"<conditional blocking>":(blocked ? Messages.getMessage(Messages.blockedText) : Messages.getMessage(Messages.notBlockedText))) + "\n";
		// The count of waiting entities is appended only while blocked.
		if (blocked) {
			text += "Number of blocked entities: " + blockedEntities.size();
		}
		return text;
	}

	public void block() {
		setBlocked(true);
	}

	public void unblock() {
		setBlocked(false);
	}

	/**
	 * Returns the new state. Like setBlocked, it throws in CONDITIONAL mode.
	 */
	public boolean toggleBlock() {
		boolean res = !isBlocked();
		setBlocked(res);
		return res;
	}

	/**
	 * The fast path removes the head, which is the case when entities leave in arrival order;
	 * otherwise the last matching occurrence is removed. An entity that was never recorded raises
	 * an IllegalStateException.
	 */
	private void removeBlockedEntity(T entity) {
		if(blockedEntities.isEmpty() || blockedEntities.getFirst() != entity) { 
			if (!blockedEntities.removeLastOccurrence(entity))
				throw new IllegalStateException(String.format("Internal error: Entity %s passing through Hold block %s hasn't registered in it.", entity, this.getFullName()));
		} else {
			blockedEntities.removeFirst();
		}
	}

	/**
	 * Maps the embedded output port back to the embedded input port; any other port yields null.
	 */
	@MireMexInternalAPI
	public InPort getInPort(Port<?,?> port) {
		 if(port == output.out)
			return input.in;
		 else
			return null;
	}
	
	private double currentTime() {
		return time();
	}

	/**
	 * Returns the owner if it is a Batch, otherwise null. The three accessors below work the same
	 * way for their types.
	 */
	@SuppressWarnings("unchecked")
	public Batch get_Batch() {
		Agent _owner = getOwner();
		if (!(_owner instanceof Batch)) return null;
		return (Batch) _owner;
	}

	@SuppressWarnings("unchecked")
	public RestrictedAreaStart get_RestrictedAreaStart() {
		Agent _owner = getOwner();
		if (!(_owner instanceof RestrictedAreaStart)) return null;
		return (RestrictedAreaStart) _owner;
	}

	@SuppressWarnings("unchecked")
	public Assembler get_Assembler() {
		Agent _owner = getOwner();
		if (!(_owner instanceof Assembler)) return null;
		return (Assembler) _owner;
	}

	@SuppressWarnings("unchecked")
	public Conveyor get_Conveyor() {
		Agent _owner = getOwner();
		if (!(_owner instanceof Conveyor)) return null;
		return (Conveyor) _owner;
	}

	/**
	 * Shape ids that each clickable shape's onClick passes to onShapeClick.
	 */
	@MireMexInternalCodegenAPI protected static final int _iconClickSensor = 1;
	@MireMexInternalCodegenAPI protected static final int _iconInfoOut = 2;
	@MireMexInternalCodegenAPI protected static final int _iconInfo = 3;
	@MireMexInternalCodegenAPI protected static final int _iconBackground = 4;
	@MireMexInternalCodegenAPI protected static final int _iconInfoButton = 5;
	@MireMexInternalCodegenAPI protected static final int _iconInfoButtonLine = 6;
	@MireMexInternalCodegenAPI protected static final int _iconBar = 7;
	@MireMexInternalCodegenAPI protected static final int _iconQMark = 8;
	@MireMexInternalCodegenAPI protected static final int _iconMnemonic = 9;
	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 10;


	protected ShapeArc iconClickSensor;
	protected ShapeText iconInfoOut;
	protected ShapeGroup iconInfo;
	protected ShapeOval iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapePolyLine iconInfoButtonLine;
	protected ShapeRectangle iconBar;
	protected ShapeText iconQMark;
	protected ShapeGroup iconMnemonic;
	

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = new Font("SansSerif", 0, 10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconQMark_Font = new Font("SansSerif", 0, 16);
	/**
	 * Point offsets from each polyline's position. Each array's length must equal the point count
	 * given to the constructor: 6 for the button, 3 for its line.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() { return new double[] {0.0, 8.0, 6.625, 4.5, 2.0, 0.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() { return new double[] {0.0, 0.0, -2.5, -4.25, -5.625, -6.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() { return new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDX_xjal() { return new double[] {0.0, -8.0, -8.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDY_xjal() { return new double[] {0.0, 0.0, -6.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDZ_xjal() { return new double[] {0.0, 0.0, 0.0}; }


	protected Level level;
	private Level[] levels;
	@MireMexInternalCodegenAPI
	private void initLevel() {
		level.addAll(new LevelElement[] {
		});
	}

	/**
	 * The click sensor consumes the click by returning true. Clicking the counter group hides it,
	 * and the info button toggles it; both return false. Other ids go to the superclass.
	 */
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int _shapeId, int _sourceIndex, double x, double y) {
		switch(_shapeId) {
		case _iconClickSensor: {
			ShapeArc _this = iconClickSensor;
			return true;
			}
		case _iconInfo: {
			ShapeGroup _this = iconInfo;
			setCountersVisible(false);
			return false;
			}
		case _iconInfoButton: {
			ShapePolyLine _this = iconInfoButton;
			if (!isCountersVisible()) {
				setCountersVisible(true);
			}
			else    {
				setCountersVisible(false);
			}
			return false;
			}
		}
		return super.onShapeClick(_shapeId, _sourceIndex, x, y);
	}

	/**
	 * Shows how many entities the out port has counted.
	 */
	@MireMexInternalCodegenAPI
	private void updateCountText(ShapeText _this) {
				_this.setX(21.0);
				_this.setY(0.0);
				_this.setText(out.count());
	}

	@MireMexInternalCodegenAPI
	private void updateIconVisibility(ShapeGroup _this) {
		_this.setVisible(isCountersVisible());
	}

	/**
	 * Tomato while blocked, lime otherwise.
	 */
	@MireMexInternalCodegenAPI
	private void updateBackgroundColor(ShapeOval _this) {
		_this.setFillColor(isBlocked() ? ColorPalette.TOMATO : ColorPalette.LIME);
	}

	@MireMexInternalCodegenAPI
	private void updateButtonFill(ShapePolyLine _this) {
		_this.setFillColor(ColorConstants.orange);
	}

	@MireMexInternalCodegenAPI
	private void updateButtonLine(ShapePolyLine _this) {
				_this.setLineColor(ColorConstants.white);
	}

	/**
	 * The white bar shows only when blocked outside CONDITIONAL mode, and the question mark shows
	 * only in CONDITIONAL mode, so at most one appears.
	 */
	@MireMexInternalCodegenAPI
	private void updateBarVisibility(ShapeRectangle _this) {
		_this.setVisible(mode != CONDITIONAL && isBlocked());
	}

	@MireMexInternalCodegenAPI
	private void updateQMarkVisibility(ShapeText _this) {
		boolean conditional = mode == CONDITIONAL;
		_this.setVisible(conditional);
		if(conditional)
				_this.setColor(ColorConstants.white);
	}

	public Level[] getLevels() {
		return levels;
	}

	/**
	 * Builds the shapes with their per-frame update hooks, each running its update method before
	 * the shape's own update. Called from createLevels at construction, so the shapes exist before
	 * createIconGroups in doCreate.
	 */
	@MireMexInternalCodegenAPI
	private void createIconShapes() {
		iconClickSensor = new ShapeArc(SHAPE_DRAW_2D, true, 60.0, 50.0, 0.0, 0.0, null, null, 9.5, 9.5, 10.0, 0.0, 0.0, 4.71238898038469, 1.0, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconClickSensor, 0, x, y);
			}
		};
		iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 7.0, -2.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
			public void updateDynamicProperties() {
				updateCountText(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapeOval(SHAPE_DRAW_2D, true, 60.0, 50.0, 0.0, 0.0, null, ColorConstants.tomato, 10.0, 10.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			public void updateDynamicProperties() {
				updateBackgroundColor(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 61.0, 46.0, 0.0, null, null, 6, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
			public void updateDynamicProperties() {
				updateButtonFill(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconInfoButton, 0, x, y);
			}
		};
		iconInfoButtonLine = new ShapePolyLine(SHAPE_DRAW_2D, true, 69.0, 46.0, 0.0, null, null, 3, _iconInfoButtonLine_pointsDX_xjal(), _iconInfoButtonLine_pointsDY_xjal(), _iconInfoButtonLine_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID) {
			public void updateDynamicProperties() {
				updateButtonLine(this);
				super.updateDynamicProperties();
			}
		};
		iconBar = new ShapeRectangle(SHAPE_DRAW_2D, true, -5.0, -2.0, 0.0, 0.0, null, ColorConstants.white, 10.0, 4.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			public void updateDynamicProperties() {
				updateBarVisibility(this);
				super.updateDynamicProperties();
			}
		};
		iconQMark = new ShapeText(SHAPE_DRAW_2D, true, 0.0, -9.0, 0.0, 0.0, null, "?", _iconQMark_Font, ALIGNMENT_CENTER) {
			public void updateDynamicProperties() {
				updateQMarkVisibility(this);
				super.updateDynamicProperties();
			}
		};
	}

	/**
	 * Needs iconInfoOut, iconBar and iconQMark already built. doCreate then places both groups
	 * into icon.
	 */
	@MireMexInternalCodegenAPI
	private void createIconGroups() {
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[] {iconInfoOut}) {
			public void updateDynamicProperties() {
				updateIconVisibility(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconInfo, 0, x, y);
			}
		};
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60.0, 50.0, 0.0, 0.0, new Object[] {iconBar, iconQMark});
	}

	@MireMexInternalCodegenAPI
	private void postCreate() {
	}

	/**
	 * Creates the single level, then the icon shapes.
	 */
	private void createLevels() {
		this.level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
		this.levels = new Level[] {level };

		createIconShapes();
	}

	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == this.in)
			return "in";
		if (port == this.out)
			return "out";
		return super.getNameOf(port);
	}

	/**
	 * Creates the embedded blocks and shapes at once, so doCreate can configure them.
	 */
	public Hold(Engine _engine, Agent _owner, AgentList<? extends Hold> _population) {
		super(_engine, _owner, _population);
		this.instantiateBlocks();
	}

	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		refreshOwner();
	}

	/**
	 * Rebuilds the embedded blocks and shapes the same way the constructor does.
	 */
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		this.instantiateBlocks();
	}

	@MireMexInternalCodegenAPI
	private void refreshOwner() {
	}

	/**
	 * The input and output are created before createLevels, and both exist before doCreate maps
	 * the ports.
	 */
	@MireMexInternalCodegenAPI
	private void instantiateBlocks() {
		this.input = instantiate_input_xjal();
		this.output = instantiate_output_xjal();
		createLevels();
		refreshOwner();
	}

	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	public List<? extends Hold> agentsInRange(double range) {
		return super.agentsInRange(range);
	}

	public AgentList<? extends Hold> getPopulation() {
		return super.getPopulation();
	}

	/**
	 * The superclass may return null, in which case a new list is made. The embedded input and
	 * output are appended so both appear among the embedded objects.
	 */
	public List<Object> getEmbeddedObjects() {
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		if (embeddedObjects == null)
			embeddedObjects = new LinkedList<Object>();
		embeddedObjects.add(this.input);
		embeddedObjects.add(this.output);
		return embeddedObjects;
	}

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension extension) {
    // agent extensions with their own space type keep their own speed
    if (extension instanceof ExtAgentWithSpatialMetrics
        && extension instanceof ExtWithSpaceType
        && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
      ((ExtAgentWithSpatialMetrics) extension).setSpeed(0.016666666666666666, MPS);
    }
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    resetPlainVariables();
  }

  /**
   * Called from doCreate and setupPlainVariables_xjal. onStartup then sets the real starting
   * values from the parameters.
   */
  @MireMexInternalCodegenAPI
  private void resetPlainVariables() {
    blocked = false;
    remainingEntities = 0;
  }

  /**
   * The embedded blocks start after this block.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    super.doStart();

    input.startAsEmbedded();
    output.startAsEmbedded();
  }

  /**
   * Ports are destroyed first, then the embedded blocks, then the superclass.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    in.onDestroy();
    out.onDestroy();

    input.onDestroy();
    output.onDestroy();

    super.onDestroy();
  }

  /**
   * Derives the starting blocked state from the parameters. Example: BLOCK_AFTER_N_ENTITIES with n
   * = 0 starts blocked, while n = 2 with initiallyBlocked false starts open with remainingEntities
   * 2. MANUAL uses initiallyBlocked alone, and CONDITIONAL never starts blocked.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void onStartup() {
    super.onStartup();

    switch(mode) {
    case BLOCK_AFTER_N_ENTITIES: {
      if (nEntitiesForSelfBlock < 0) {
        error(Messages.formatMessage(Messages.parameterInvalid, "nEntitiesForSelfBlock", nEntitiesForSelfBlock));
      }

      blocked = nEntitiesForSelfBlock == 0;
    }
    // falls through: initial blocking applies to this mode too
    case MANUAL:
      // The OR keeps a block already set by n = 0.
      blocked |= initiallyBlocked;
      break;
    case CONDITIONAL:
      break;
    default:
      error(Messages.formatMessage(Messages.parameterInvalid, "mode", mode));
      break;
    }
    // Set in every mode, though only BLOCK_AFTER_N_ENTITIES decrements it.
    remainingEntities = nEntitiesForSelfBlock;
  }

  /**
   * The superclass finishes first, then the embedded input and output.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void doFinish() {
    super.doFinish();
    input.doFinish();
    output.doFinish();
  }
}
