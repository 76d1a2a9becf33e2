/*
 * Flowchart block that takes entities through its single "in" port. Each arriving entity is
 * counted as pending and passed to overridable hooks, then either forwarded at once to an output
 * block, received at once, or left waiting for a later receiveEntity call. The pending counter
 * rises when the port accepts an entity and falls once when that entity either enters or leaves.
 * That counter drives isCannotAccept and receivePendingEntities. The rest builds the block's
 * clickable icon and lets it look up enclosing blocks by walking its owner chain.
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
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A block with <b>in</b> input port that can logically be connected with one or several blocks.
 * <p>
 * Being connected to the outputs of different blocks, this block permits to receive entities {@code T} from those blocks 
 * depending on certain specifics of their implementation.
 * </p>
 * 
 */
@MireMexInternalAPI
public class InputBlock<T extends Agent> extends DEBlock {


/**
 * An input port of this block.
 */
public InPort in = new InPort(this) {

private static final long serialVersionUID = 3899672731155574296L;


// Port callback for an entity arriving at "in"; the hooks and counters it touches are the ones
// subclasses override below.
@Override
void acceptEntity(Agent entity, boolean sendBackOnExit) {
	// Unchecked cast; the port is typed on Agent, so a wrong entity type surfaces only where T's
	// members are used.
	T entityToAccept = (T)entity;
	InputBlock.this.onAtEnter(entityToAccept);
	// The counter rises before the isOpen check, so an entity arriving at a closed block still
	// counts as pending and makes the default isCannotAccept return true until onEntityLeft or
	// onEntityEntered lowers it.
	InputBlock.this.nPendingEntities++;
	
	// A closed block only records the entity; it stays pending until a later receive or until it
	// leaves.
	if (!InputBlock.this.isOpen()) {
		// do not accept the entity
		return;
	}
	
	// Forwarding is checked before receiveImmediately, so when both hooks return true the entity
	// is forwarded and never received here; when both return false it simply waits in the port.
	if (InputBlock.this.forwardImmediatelyToOutput(entityToAccept, sendBackOnExit)) {
		// Select the corresponding output block and forward the entity to it immediately.
		OutputBlock outputBlock = InputBlock.this.outputBlock(entityToAccept, sendBackOnExit);
		if (outputBlock == null) {
			InputBlock.this.error(Messages.formatMessage(Messages.parameterNotSpecified, "outputBlock"));
		}
		outputBlock.forwardReadyEntityNotification(entityToAccept);
	} else if (InputBlock.this.receiveImmediately(entityToAccept, sendBackOnExit)) {
		// Receives the same entity at once instead of waiting for receiveEntity; the pending count
		// falls when the port reports it through onEntityEntered.
		InputBlock.this.in.receiveImmediately(entityToAccept);
	}
}

// Runs when a pending entity goes elsewhere instead of entering; pairs with the increment in
// acceptEntity so the count stays balanced.
@Override
void onEntityLeft(Agent entity, boolean sendBackOnExit) {
	InputBlock.this.nPendingEntities--;
	InputBlock.this.onCancelEnter((T)entity, sendBackOnExit);
}

// Runs when a pending entity actually enters this block; this is the second way a pending entity
// stops being counted.
@Override
void onEntityEntered(Agent entity, boolean sendBackOnExit) {
	InputBlock.this.nPendingEntities--;
	InputBlock.this.onEnter((T)entity, sendBackOnExit);
}

// Lets the port ask the enclosing block, so a subclass override of isCannotAccept also governs the
// port.
@Override
public boolean isCannotAccept() {
	return InputBlock.this.isCannotAccept();
}

};

/**
 * Number of entities accepted by the port that have neither entered nor left. It is public and
 * writable, and it is reset to zero in doCreate and setupPlainVariables_xjal.
 */
public int nPendingEntities;

/**
 * A block is open and able to receive entities by default.
 * Sub-classes can override this method in order to block receiving entities. 
 */
public boolean isOpen() {
	return true;
}

/**
 * Defines whether an entity is forwarded directly to an output instead of waiting to be received.
 * 
 * <p>
 * By default, entity is waiting for receiving destination (and it can be received later). 
 * </p>
 * <p>
 * Subclasses should override this method to decide what entity
 * should be forwarded immediately to the corresponding output block.
 * </p>
 * 
 * @param entity      entity to be received
 * @param sendBackOnExit     whether this entity will get an instruction at the destination token to return to this input
 * @return a boolean value indicating whether the entity should be forwarded
 */
public boolean forwardImmediatelyToOutput(T entity, boolean sendBackOnExit) {
	// Default false means no entity bypasses this block on its way to an output.
	return false;
}

/**
 * Returns an output block that corresponds to the given entity
 * <p>
 * It is called when the entity has been accepted by this input block and the output block has to be selected to which 
 * the received entity will be forwarded. 
 * </p>
 * @param entity      A received entity that should be forwarded to an output.
 * @param sendBackOnExit whether the entity should get an instruction at the destination token to return to this input
 * @return the output block corresponding to this entity
 */
public OutputBlock outputBlock(T entity, boolean sendBackOnExit) {
	// Default returns null, so a subclass that returns true from forwardImmediatelyToOutput must
	// also override this method.
	return null;
}

/**
 * Whether the given entity should be received immediately after entering this input block
 * 
 * @param entity      entity to be received
 * @param sendBackOnExit whether the entity should get an instruction at the destination token to return to this input
 * @return boolean value
 */
public boolean receiveImmediately(T entity, boolean sendBackOnExit) {
	// Default false leaves every entity pending until it is pulled with receiveEntity or
	// receivePendingEntities.
	return false;
}

/**
 * Called upon initial acceptance of the given entity by this input block
 * 
 * @param entity the entity to be received
 */
public void onAtEnter(T entity) {
}

/**
 * Called when the given entity leaves the input block before being accepted
 * 
 * @param entity   entity in question
 * @param sendBackOnExit whether the entity should get an instruction at the destination token to return to this input
 */
public void onCancelEnter(T entity, boolean sendBackOnExit) {
}

/**
 * Called when an entity is received by this input block
 * 
 * @param entity the entity to be received
 * @param sendBackOnExit whether the entity should get an instruction at the destination token to return to this input
 */
public void onEnter(T entity, boolean sendBackOnExit) {
}

/**
 * Returns {@code true} if input cannot accept new incoming entities at this moment. Can be overridden in subclasses.
 * 
 * <p>
 * The default implementation returns {@code true} if there are entities travelling to this input block and waiting to
 * be accepted.
 * </p>
 * 
 * @return whether this token is unable to receive entities at this moment
 */
public boolean isCannotAccept() {
	// Example: with nPendingEntities at 2 this returns true, and it becomes false again only after
	// both entities have entered or left.
	return countPendingEntities() > 0;
}

@Override
public void setParametersToDefaultValues() {
	super.setParametersToDefaultValues();
}

@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

/**
 * Receives an available entity if the block is open.
 * 
 * @param enterIfParked do not check park capacity
 * 
 * @return entity or null if the block is closed or there is no entity to receive
 */
public T receiveEntity(boolean enterIfParked) {
	// A closed block returns null without touching the port, so callers cannot tell "closed" from
	// "nothing available".
	return isOpen() ? (T)in.receiveAnyEntity(enterIfParked) : null;
}

/**
 * Returns the number of entities travelling to this input block or waiting to be accepted.
 * 
 * @return number of entities on their way to this block
 */
public int countPendingEntities() {
	return nPendingEntities;
}

/**
 * Receives an available entity for one of the listed ports if the block is open.
*/
public T receiveEntity(List<DEPort> outPorts, boolean enterIfParked) {
	// Same as receiveEntity(boolean), but the port picks only among entities destined for the
	// given ports.
	return isOpen() ? (T)in.receiveAnyEntity(outPorts, enterIfParked) : null;
}

/**
 * Returns the number of entities available for reception.
 * 
 * @return the number of entities available for reception
 */
public int count() {
	// Narrows the port's count to int.
	return (int) in.count();
}

/**
 * Receives pending entities
*/
public int receivePendingEntities(boolean enterIfParked) {
	// Counts how many entities this call actually received.
	int  count = 0;
	if (countPendingEntities() > 0) {
		// The loop stops when the pending count reaches zero or when a receive returns null (block
		// closed or nothing to take). Example: 3 pending, and the third receive returns null, so
		// the result is 2.
		do  {
			if (receiveEntity(enterIfParked) == null)
				break;
			count++;
		} while (countPendingEntities() > 0);
	}
	return count;
}

/**
* Receives an entity regardless of whether the entity has positive marks for any output. 
* 
* @param entityToReceive entity to receive. 
*/
public void receiveEntity(T entityToReceive) {
	// Skips the isOpen check made by the other receiveEntity overloads, so a closed block still
	// takes this entity.
	in.receiveImmediately(entityToReceive);
}

/**
 * Lazily filled cache of the blocks behind the connected output ports; null until the first
 * getConnectedBlocks call.
 */
private List<FlowchartBlock> connectedBlocks;

/**
 * Returns the blocks of the connected output ports
 */
public List<FlowchartBlock> getConnectedBlocks() {
	// Built only once, so connections made after the first call are not reflected in the returned
	// list.
	if (connectedBlocks == null) {
		List<OutPort> outPorts = in.getConnectedOutPorts();
		List<FlowchartBlock> blocks = new ArrayList<>(outPorts.size());
		// Uses each port's flowchart block representative, so two ports of the same representative
		// produce that block twice.
		for (OutPort outPort: outPorts)
			blocks.add(outPort.getFlowchartBlockRepresentative());
		// Cache and make unmodifiable
		connectedBlocks = Collections.unmodifiableList(blocks);
	}
	// Later calls return the same unmodifiable list; callers that try to change it get an
	// UnsupportedOperationException.
	return connectedBlocks;
}

public boolean isReceivingEntity() {
	// Delegates to the port's busy flag.
	return in.isBusy();
}

@Override
@MireMexInternalAPI
public FlowchartActivityType defaultAgentActivityType() {
	// Agents inside this block are reported as waiting.
	return FlowchartActivityType.WAIT;
}

private double currentTime() {
	return time();
}

/*********************************************
 * AGENT FIELDS AND COLLECTIONS
 *********************************************/

@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(InputBlock.class);

/*
 * STATE MACHINES
 */
@MireMexInternalCodegenAPI
protected static final int _STATECHART_COUNT_xjal = 0; 

/**
 * Default view area of the block, created in the instance initializer below.
 */
public ViewArea _origin_VA;

@Override
@MireMexInternalCodegenAPI
public int getViewAreas(Map<String, ViewArea> result) {
	// A null map is allowed when the caller wants only the count.
	if (result != null) {
		result.put("_origin_VA", _origin_VA);
	}
	// Adds one for _origin_VA to the count reported by the superclass.
	return super.getViewAreas(result) + 1;
}

@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() {
	return false;
}

@Override
@MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(Agent _embeddedAgent) {
	return super.isEmbeddedAgentPresentationVisible(_embeddedAgent);
}

{
	// Runs for every instance, including the no-argument constructor, so _origin_VA is never null
	// after construction.
	_origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);
}

@MireMexInternalCodegenAPI
protected static final Font _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);
protected static final java.awt.Color _iconBackground_Fill_Color = new java.awt.Color(0xFF529FD3, true);
/**
 * One past the highest shape id used below (4), which keeps id numbering unique.
 */
@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 5;
@MireMexInternalCodegenAPI protected static final int _iconInfoIn = 1;
@MireMexInternalCodegenAPI protected static final int _iconInfo = 2;
@MireMexInternalCodegenAPI protected static final int _iconBackground = 3;
@MireMexInternalCodegenAPI protected static final int _polyline1 = 4;

/**
 * Each of these point factories returns a new array on every call, so shapes never share point
 * arrays. The DX and DY arrays hold 9 points for the icon outline, matching the point count 9
 * passed to its ShapePolyLine.
 */
@MireMexInternalCodegenAPI protected static final double[] _iconBackground_pointsDX_xjal() {
	return new double[] {0, 25, 17, 22, 18, 24, 21, 25, 0};
}
@MireMexInternalCodegenAPI protected static final double[] _iconBackground_pointsDY_xjal() {
	return new double[] {0, 0, 4, 6, 10, 13, 17, 20, 20};
}
@MireMexInternalCodegenAPI protected static final double[] _iconBackground_pointsDZ_xjal() {
	return new double[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
}
/**
 * Three points, (0,0), (5,5), (0,10), form the small arrow drawn on the icon.
 */
@MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDX_xjal() {
	return new double[] {0, 5, 0};
}
@MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDY_xjal() {
	return new double[] {0, 5, 10};
}
@MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDZ_xjal() {
	return new double[] {0, 0, 0};
}

protected Level level;

private Level[] levels;

protected ShapeTopLevelPresentationGroup presentation;

protected ShapeModelElementsGroup icon;

protected ShapeText iconInfoIn;
protected ShapeGroup iconInfo;
protected ShapePolyLine iconBackground;
protected ShapePolyLine polyline1;

/**
 * Adds an empty element array; the level gets its content through the presentation and icon groups
 * built in doCreate.
 */
@MireMexInternalCodegenAPI
private void addLevelElements() {
	level.addAll(new LevelElement[0]);
}

/*
 * Events
 */
@Override
@MireMexInternalCodegenAPI
public boolean onShapeClick(int _shapeId, int _shapeIndex, double x, double y) {
	// Dispatches by the shape ids declared above; unknown ids go to the superclass.
	switch (_shapeId) {
	case _iconInfo:
		// Clicking the counter group only hides it; showing it again needs a click on the icon
		// background.
		setCountersVisible(false);
		break;
	case _iconBackground:
		// The background click toggles counter visibility.
		if (!(isCountersVisible()))
			setCountersVisible(true);
		else setCountersVisible(false);
		break;
	default:
		return super.onShapeClick(_shapeId, _shapeIndex, x, y);
	}
	// Handled clicks return false.
	return false;
}

@MireMexInternalCodegenAPI
private void updateCountText(ShapeText text) {
	// Position and text are reset on every dynamic update, so the counter always shows the current
	// port count.
	text.setX(-1);
	text.setY(0);
	text.setText(in.count());
}

@MireMexInternalCodegenAPI
private void updateIconVisibility(ShapeGroup group) {
	group.setVisible(isCountersVisible());
}

@MireMexInternalCodegenAPI
private void updateIconFill(ShapePolyLine line) {
	// The fill switches between two styles depending on whether at least one entity is available
	// in the port.
	line.setFillColor(ColorPalette.selectSkyColor(in.count() > 0));
}

public Level[] getLevels() {
	return levels;
}

@MireMexInternalCodegenAPI
private void createIconShapes() {
	// Created here, before createIconInfo runs in doCreate, because the iconInfo group wraps this
	// text shape.
	iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 14, -7, 0, 0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
		@Override public void updateDynamicProperties() {
			updateCountText(this);
			super.updateDynamicProperties();
		}
	};

	// Placed at (50,40), the same point later passed to icon.setIconOffsets, so the icon outline
	// starts at the icon origin.
	iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 50, 40, 0, null, _iconBackground_Fill_Color, 9, _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
		@Override public void updateDynamicProperties() {
			updateIconFill(this);
			super.updateDynamicProperties();
		}
		@MireMexInternalCodegenAPI
		public boolean onClick(double x, double y) {
			// Routes the click through onShapeClick so the background id toggles counter
			// visibility.
			return InputBlock.this.onShapeClick(_iconBackground, 0, x, y);
		}
	};

	// Drawn at (59,45) with a line and no fill; it has no dynamic update and no click handler.
	polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true, 59, 45, 0, ColorConstants.white, null, 3, _polyline1_pointsDX_xjal(), _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
}

@MireMexInternalCodegenAPI
private void createIconInfo() {
	// Groups the counter text at (50,50); its visibility follows isCountersVisible on each dynamic
	// update.
	iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50, 50, 0, 0, new Object[]{
		iconInfoIn
	}) {
		@Override public void updateDynamicProperties() {
			updateIconVisibility(this);
			super.updateDynamicProperties();
		}
		@MireMexInternalCodegenAPI
		public boolean onClick(double x, double y) {
			return InputBlock.this.onShapeClick(_iconInfo, 0, x, y);
		}
	};
}

@MireMexInternalCodegenAPI
private void onDoCreateFinished() {
}

/**
 * The level must exist before doCreate calls addLevelElements and level.initialize on it.
 */
private void createLevelAndShapes() {
	level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
	levels = new Level[] {level};
	createIconShapes();
}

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
public String getNameOf(Port<?,?> port) {
	// Compared by identity, so only this block's own "in" port gets the name.
	if (port == this.in)
		return "in";
	return super.getNameOf(port);
}

/**
 * Creates an instance of character
 *
 * @param population population where the created instance is intended to be inserted
 */
public InputBlock(Engine engine, Agent owner, AgentList<? extends InputBlock> population) {
	// Calls initStructure, so level and icon shapes exist before doCreate.
	super(engine, owner, population);
	initStructure();
}

@Override
@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal() {
	super.onOwnerChanged_xjal();
	updateOwnerState();
}

@Override
@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
	super.instantiateBaseStructure_xjal();
	// Instances made through the no-argument constructor get their level and shapes here, and they
	// need this before doCreate, which uses level and iconInfoIn.
	initStructure();
}

@MireMexInternalCodegenAPI
private void initStructure() {
	createLevelAndShapes();
	updateOwnerState();
}

@MireMexInternalCodegenAPI
private void updateOwnerState() {
}

/**
 * Creates new InputBlock
 */
public InputBlock() {
}

/*********************************************
 * AGENT METHOD doCreate()
 *********************************************/

@Override
@MireMexInternalCodegenAPI
public void doCreate() {
	super.doCreate();
	// Starts each created block with no pending entities.
	resetPendingEntities();
	// Must follow createIconShapes, which already ran in initStructure, because it wraps
	// iconInfoIn.
	createIconInfo();
	
	addLevelElements();
	// Initialized only after its element list has been filled.
	level.initialize();
	
	// The top-level presentation holds only the level.
	presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[] {level});
	// The icon group bundles the three shapes built earlier, so iconInfo, iconBackground and
	// polyline1 must all be non-null here.
	icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.InputBlock.icon", "modelElementDescriptors"), new Object[] {iconInfo, iconBackground, polyline1});
	// Matches iconBackground's position, so the icon is drawn relative to the outline's corner.
	icon.setIconOffsets(50, 40);
	
	// Initial conditions are applied after all shapes exist, followed by the empty completion
	// hook.
	setupInitialConditions_xjal(InputBlock.class);
	onDoCreateFinished();
}

@MireMexInternalCodegenAPI
public void setupExt_xjal(AgentExtension _ext) {
	// Acts only on an extension that implements both interfaces; any other extension is left
	// unchanged.
	if (!(_ext instanceof ExtAgentWithSpatialMetrics) || !(_ext instanceof ExtWithSpaceType))
		return;
	// If the agent already has a spatial-metrics extension that also has a space type, the speed
	// is not set.
	if (tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)
		return;
	((ExtAgentWithSpatialMetrics)_ext).setSpeed(1.0 / 60.0, MPS);
}

@Override
@MireMexInternalCodegenAPI
public void doStart() {
	super.doStart();
}

/**
 * Initializes plain variables according to initial values
 */
@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal() {
	// Plain variables come down to the pending counter, which goes back to zero.
	resetPendingEntities();
}
@MireMexInternalCodegenAPI
private void resetPendingEntities() {
	nPendingEntities		= 0;
}
public Sink get_Sink() {
	Agent owner = this.getOwner();
	// Each owner lookup returns the direct owner when it has the requested type, and null
	// otherwise.
	if (owner instanceof Sink) {
		return (Sink)owner;
	}
	return null;
}
public Delay get_Delay() {
	Agent owner = this.getOwner();
	if (owner instanceof Delay) {
		return (Delay)owner;
	}
	return null;
}
public SelectOutput get_SelectOutput() {
	Agent owner = this.getOwner();
	if (owner instanceof SelectOutput) {
		return (SelectOutput)owner;
	}
	return null;
}
public Queue get_Queue() {
	Agent owner = this.getOwner();
	if (owner instanceof Queue) {
		return (Queue)owner;
	}
	return null;
}
public Exit get_Exit() {
	Agent owner = this.getOwner();
	if (owner instanceof Exit) {
		return (Exit)owner;
	}
	return null;
}
public Combine get_Combine() {
	Agent owner = this.getOwner();
	if (owner instanceof Combine) {
		return (Combine)owner;
	}
	return null;
}
public Hold get_Hold() {
	Agent owner = this.getOwner();
	if (owner instanceof Hold) {
		return (Hold)owner;
	}
	return null;
}
public Unbatch get_Unbatch() {
	Agent owner = this.getOwner();
	if (owner instanceof Unbatch) {
		return (Unbatch)owner;
	}
	return null;
}
public Dropoff get_Dropoff() {
	Agent owner = this.getOwner();
	if (owner instanceof Dropoff) {
		return (Dropoff)owner;
	}
	return null;
}
public Pickup get_Pickup() {
	Agent owner = this.getOwner();
	if (owner instanceof Pickup) {
		return (Pickup)owner;
	}
	// A Pickup can also be found one level up, through an owning Delay.
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		Pickup _res = _delay.get_Pickup();
		if (_res != null) return _res;
	}
	return null;
}
public SelectOutput5 get_SelectOutput5() {
	Agent owner = this.getOwner();
	if (owner instanceof SelectOutput5) {
		return (SelectOutput5)owner;
	}
	return null;
}
public SelectOutputIn get_SelectOutputIn() {
	Agent owner = this.getOwner();
	if (owner instanceof SelectOutputIn) {
		return (SelectOutputIn)owner;
	}
	return null;
}
public Wait get_Wait() {
	Agent owner = this.getOwner();
	if (owner instanceof Wait) {
		return (Wait)owner;
	}
	return null;
}
public Service get_Service() {
	// Tries the enclosing blocks in a fixed order (Delay, SelectOutput, Exit, Wait) and returns
	// the first non-null result, so a Delay path wins over the others.
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		Service _res = _delay.get_Service();
		if (_res != null) return _res;
	}
	SelectOutput _select = this.get_SelectOutput();
	if (_select != null) {
		Service _res = _select.get_Service();
		if (_res != null) return _res;
	}
	Exit _exit = this.get_Exit();
	if (_exit != null) {
		Service _res = _exit.get_Service();
		if (_res != null) return _res;
	}
	Wait _wait = this.get_Wait();
	if (_wait != null) {
		Service _res = _wait.get_Service();
		if (_res != null) return _res;
	}
	return null;
}
public Assembler get_Assembler() {
	// Same first-match search, here through Delay, SelectOutput, Queue, Exit, Hold and Wait in
	// that order.
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		Assembler _res = _delay.get_Assembler();
		if (_res != null) return _res;
	}
	SelectOutput _select = this.get_SelectOutput();
	if (_select != null) {
		Assembler _res = _select.get_Assembler();
		if (_res != null) return _res;
	}
	Queue _queue = this.get_Queue();
	if (_queue != null) {
		Assembler _res = _queue.get_Assembler();
		if (_res != null) return _res;
	}
	Exit _exit = this.get_Exit();
	if (_exit != null) {
		Assembler _res = _exit.get_Assembler();
		if (_res != null) return _res;
	}
	Hold _hold = this.get_Hold();
	if (_hold != null) {
		Assembler _res = _hold.get_Assembler();
		if (_res != null) return _res;
	}
	Wait _wait = this.get_Wait();
	if (_wait != null) {
		Assembler _res = _wait.get_Assembler();
		if (_res != null) return _res;
	}
	return null;
}
/**
 * Only reachable through an owning Delay.
 */
public MoveTo get_MoveTo() {
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		MoveTo _res = _delay.get_MoveTo();
		if (_res != null) return _res;
	}
	return null;
}
public Seize get_Seize() {
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		Seize _res = _delay.get_Seize();
		if (_res != null) return _res;
	}
	SelectOutput _select = this.get_SelectOutput();
	if (_select != null) {
		Seize _res = _select.get_Seize();
		if (_res != null) return _res;
	}
	Exit _exit = this.get_Exit();
	if (_exit != null) {
		Seize _res = _exit.get_Seize();
		if (_res != null) return _res;
	}
	Wait _wait = this.get_Wait();
	if (_wait != null) {
		Seize _res = _wait.get_Seize();
		if (_res != null) return _res;
	}
	return null;
}
public RackPick get_RackPick() {
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		RackPick _res = _delay.get_RackPick();
		if (_res != null) return _res;
	}
	SelectOutput _select = this.get_SelectOutput();
	if (_select != null) {
		RackPick _res = _select.get_RackPick();
		if (_res != null) return _res;
	}
	Exit _exit = this.get_Exit();
	if (_exit != null) {
		RackPick _res = _exit.get_RackPick();
		if (_res != null) return _res;
	}
	Wait _wait = this.get_Wait();
	if (_wait != null) {
		RackPick _res = _wait.get_RackPick();
		if (_res != null) return _res;
	}
	return null;
}
public RackStore get_RackStore() {
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		RackStore _res = _delay.get_RackStore();
		if (_res != null) return _res;
	}
	SelectOutput _select = this.get_SelectOutput();
	if (_select != null) {
		RackStore _res = _select.get_RackStore();
		if (_res != null) return _res;
	}
	Exit _exit = this.get_Exit();
	if (_exit != null) {
		RackStore _res = _exit.get_RackStore();
		if (_res != null) return _res;
	}
	Wait _wait = this.get_Wait();
	if (_wait != null) {
		RackStore _res = _wait.get_RackStore();
		if (_res != null) return _res;
	}
	return null;
}
public Downtime get_Downtime() {
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		Downtime _res = _delay.get_Downtime();
		if (_res != null) return _res;
	}
	SelectOutput _select = this.get_SelectOutput();
	if (_select != null) {
		Downtime _res = _select.get_Downtime();
		if (_res != null) return _res;
	}
	Exit _exit = this.get_Exit();
	if (_exit != null) {
		Downtime _res = _exit.get_Downtime();
		if (_res != null) return _res;
	}
	Wait _wait = this.get_Wait();
	if (_wait != null) {
		Downtime _res = _wait.get_Downtime();
		if (_res != null) return _res;
	}
	return null;
}
/**
 * Unlike the Service and Seize lookups, this one does not look through Wait.
 */
public Release get_Release() {
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		Release _res = _delay.get_Release();
		if (_res != null) return _res;
	}
	SelectOutput _select = this.get_SelectOutput();
	if (_select != null) {
		Release _res = _select.get_Release();
		if (_res != null) return _res;
	}
	Exit _exit = this.get_Exit();
	if (_exit != null) {
		Release _res = _exit.get_Release();
		if (_res != null) return _res;
	}
	return null;
}
public PMLSettings get_PMLSettings() {
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		PMLSettings _res = _delay.get_PMLSettings();
		if (_res != null) return _res;
	}
	SelectOutput _select = this.get_SelectOutput();
	if (_select != null) {
		PMLSettings _res = _select.get_PMLSettings();
		if (_res != null) return _res;
	}
	Exit _exit = this.get_Exit();
	if (_exit != null) {
		PMLSettings _res = _exit.get_PMLSettings();
		if (_res != null) return _res;
	}
	return null;
}
public ResourceTaskEnd get_ResourceTaskEnd() {
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		ResourceTaskEnd _res = _delay.get_ResourceTaskEnd();
		if (_res != null) return _res;
	}
	SelectOutput _select = this.get_SelectOutput();
	if (_select != null) {
		ResourceTaskEnd _res = _select.get_ResourceTaskEnd();
		if (_res != null) return _res;
	}
	Exit _exit = this.get_Exit();
	if (_exit != null) {
		ResourceTaskEnd _res = _exit.get_ResourceTaskEnd();
		if (_res != null) return _res;
	}
	return null;
}
/**
 * Searches only Delay, then Exit.
 */
public ResourceSendTo get_ResourceSendTo() {
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		ResourceSendTo _res = _delay.get_ResourceSendTo();
		if (_res != null) return _res;
	}
	Exit _exit = this.get_Exit();
	if (_exit != null) {
		ResourceSendTo _res = _exit.get_ResourceSendTo();
		if (_res != null) return _res;
	}
	return null;
}
/**
 * Searches Delay, then Hold.
 */
public Conveyor get_Conveyor() {
	Delay _delay = this.get_Delay();
	if (_delay != null) {
		Conveyor _res = _delay.get_Conveyor();
		if (_res != null) return _res;
	}
	Hold _hold = this.get_Hold();
	if (_hold != null) {
		Conveyor _res = _hold.get_Conveyor();
		if (_res != null) return _res;
	}
	return null;
}
public Batch get_Batch() {
	// Found through an owning Queue first, then through Hold.
	Queue _queue = this.get_Queue();
	if (_queue != null) {
		Batch _res = _queue.get_Batch();
		if (_res != null) return _res;
	}
	Hold _hold = this.get_Hold();
	if (_hold != null) {
		Batch _res = _hold.get_Batch();
		if (_res != null) return _res;
	}
	return null;
}
/**
 * Only reachable through an owning Queue.
 */
public Match get_Match() {
	Queue _queue = this.get_Queue();
	if (_queue != null) {
		Match _res = _queue.get_Match();
		if (_res != null) return _res;
	}
	return null;
}
/**
 * Only reachable through an owning Hold.
 */
public RestrictedAreaStart get_RestrictedAreaStart() {
	Hold _hold = this.get_Hold();
	if (_hold != null) {
		RestrictedAreaStart _res = _hold.get_RestrictedAreaStart();
		if (_res != null) return _res;
	}
	return null;
}

@Override
public AgentList<? extends InputBlock> getPopulation() {
	// Narrows the superclass population to the InputBlock population type passed to the
	// constructor.
	return (AgentList<? extends InputBlock>)super.getPopulation();
}

@Override
public List<? extends InputBlock> agentsInRange(double x) {
	// Narrows the superclass result to InputBlock agents.
	return (List<? extends InputBlock>)super.agentsInRange(x);
}

@Override
@MireMexInternalCodegenAPI
public void onDestroy() {
	// The port is shut down before the superclass tears down the block.
	in.onDestroy();
	
	super.onDestroy();
}

}
