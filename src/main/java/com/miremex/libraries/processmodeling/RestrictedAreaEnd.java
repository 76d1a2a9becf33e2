/*
 * Exit block of a restricted area in a process flowchart. Entities pass through an embedded
 * PlainTransfer whose ports the block's in and out ports are mapped onto; when an entity enters
 * that transfer, the block runs its own onEnter hook and then reports the exit to the
 * RestrictedAreaStart returned by restrictedAreaStart(). Construction builds the transfer and the
 * presentation shapes, doCreate groups the shapes, maps the ports and creates the transfer, and
 * doStart starts it. On each redraw the icon shapes read the start block's blocked state and
 * inside count.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * The RestrictedAreaEnd block is the end of a fragment of a process flowchart 
 * restricting number of entities simultaneously located within it.
 */
public class RestrictedAreaEnd<T extends com.miremex.engine.Agent> extends DEBlockResCompatible { 

	/**
	 * Built once per class from RestrictedAreaEnd.class and shared by every instance;
	 * getElementDesciptors returns this same map.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI
	private static Map<String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors = createElementDescriptors(RestrictedAreaEnd.class);

	/**
	 * Zero because the block defines no statecharts of its own.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * Returns start block corresponding to this end block.
	 * This implementation returns null.
	 */
	public RestrictedAreaStart restrictedAreaStart() {
		// While this returns null, onStartup and every exit report an error through error(...).
		// updateInCountText, updateLine1Color and updateLine2Color call the result directly, so an
		// override must return a non-null start block before the icon is drawn.
		return null;
	}


	/**
	 * Event handler that executes when agent goes through this block.
	 * @param agent entering agent 
   */
	public void onEnter(T agent) {}

   /**
	* Fills parameters with default values as defined in the model
	* @see #RestrictedAreaEnd(com.miremex.engine.Engine, com.miremex.engine.Agent, com.miremex.engine.AgentList)
	*/
	public void setParametersToDefaultValues() 
	{
		super.setParametersToDefaultValues();
	}

	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public Map<String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors(){
		return elementDescriptors;
	}

	@Override
	public String getNameOf(Agent agent) {
		// The embedded transfer is matched by identity and named "plainTransfer"; any other agent
		// falls through to the base naming.
		if (agent == plainTransfer) return "plainTransfer";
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

	// xjal: not constant elementCode PlainTransfer
	
	@com.miremex.engine.MireMexInternalAPI
	public PlainTransfer<T> plainTransfer;
	
	protected PlainTransfer<T> instantiate_plainTransfer_xjal() {
		// The transfer is created with a null population and overrides two members: database
		// logging is off for every logging type, and each entity that enters it is routed to
		// handleTransferredEntity, which is where the block's exit logic runs.
		return new PlainTransfer<T>(getEngine(), this, null) {
			@com.miremex.engine.MireMexInternalCodegenAPI
			public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
				return false;
			}
			
			@Override
			public void onEnter(T agent) {handleTransferredEntity(this,agent);}
		};
	}
	
	private void setupTransfer(PlainTransfer<T> tr, com.miremex.engine.database.TableInput table) {
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void configureTransferSpeed(PlainTransfer<T> tr, com.miremex.engine.database.TableInput table){
		// Sets a speed of 10 in MPS units for every block; the table argument is ignored, and
		// doCreate passes null anyway.
		tr.setSpeed(10,MPS);
	}
		private void handleTransferredEntity(PlainTransfer<T> transfer, T agent){
		// The user hook runs first, so when onEnter is called the start block has not yet been
		// told that the entity left.
		onEnter(agent);
		// Checked on every exit, not only at startup, so that a missing start block is reported
		// through error before the next line calls entityExited on it.
		if (restrictedAreaStart()==null){error(Messages.getMessage(Messages.restrictedAreaStartNotSpecified));}
		restrictedAreaStart().entityExited(agent);
	}
	//end plainTransfer


	/** 
	 * Returns string representation of this agent
	 * Returns string representation of feature element
	 * Used only in GUI layer
	 */
	@Override
	public String toString() {
		// Fetched once; each line that depends on the start block prints "?" while it is null, so
		// this text can be built before a start block exists.
		RestrictedAreaStart startRoot = restrictedAreaStart();
		String ret = getFullName() + ": RestrictedAreaEnd\n";
		ret += Messages.getMessage(Messages.capacityLabel)+(startRoot == null ? "?" : format(startRoot.capacity))+"\n";
		ret += Messages.getMessage(Messages.inLabel)+in+"\n";
		ret += Messages.getMessage(Messages.outLabel)+out+"\n";
		// Three outcomes: "?" with no start block, otherwise the blocked or the not-blocked
		// message, depending on isBlocked().
		ret += Messages.getMessage(Messages.stateLabel)+(startRoot == null ? "?" : startRoot.isBlocked() ? Messages.getMessage(Messages.blockedText) : Messages.getMessage(Messages.notBlockedText))+"\n";
		ret += Messages.getMessage(Messages.agentsInsideLabel)+(startRoot == null ? "?" : format(startRoot.entitiesInside()));
		return ret;
	}

	@com.miremex.engine.MireMexInternalAPI
	public InPort getInPort(com.miremex.engine.Port<?, ?> port){ return plainTransfer.getInPort(port); }

	// xjal: not constant elementCode port:in@InPort	
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	 
	// xjal: not constant elementCode port:out@OutPort	
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	private double currentTime(){
		// Current model time taken from the engine through time().
		return time();
	}


	//XJAL: not constant elementCode presentationPublic
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() { return false; }
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent parent) {
		return super.isEmbeddedAgentPresentationVisible(parent);
	}
	
	// xjal: not constant elementCode presentationPublic
	protected static final double[] _iconLine4_pointsDX_xjal() {
		// Point offsets relative to the shape's position. The points (0,0), (4,4) and an X offset
		// of practically zero at Y 8 form a ">" shape.
		double[] result = new double[3];
		result[0] = 0;
		result[1] = 4;
		result[2] = 1.959434878635765e-15;
		return result;
	}
	protected static final double[] _iconLine4_pointsDY_xjal() {
		double[] result = new double[3];
		result[0] = 0;
		result[1] = 4;
		result[2] = 8;
		return result;
	}
	/**
	 * All Z offsets are zero, so the shape stays flat in the plane.
	 */
	protected static final double[] _iconLine4_pointsDZ_xjal() {
		double[] result = new double[3];
		result[0] = 0;
		result[1] = 0;
		result[2] = 0;
		return result;
	}
	/**
	 * Points (0,0), (5.5,0) and (5.5,11): a short horizontal stroke, then a drop downward.
	 */
	protected static final double[] _iconLine1_pointsDX_xjal() {
		double[] result = new double[3];
		result[0] = 0;
		result[1] = 5.5;
		result[2] = 5.5;
		return result;
	}
	protected static final double[] _iconLine1_pointsDY_xjal() {
		double[] result = new double[3];
		result[0] = 0;
		result[1] = 0;
		result[2] = 11;
		return result;
	}
	protected static final double[] _iconLine1_pointsDZ_xjal() {
		double[] result = new double[3];
		result[0] = 0;
		result[1] = 0;
		result[2] = 0;
		return result;
	}
	/**
	 * Mirror of iconLine1: the last Y offset is -11, so the stroke rises instead of dropping.
	 */
	protected static final double[] _iconLine2_pointsDX_xjal() {
		double[] result = new double[3];
		result[0] = 0;
		result[1] = 5.5;
		result[2] = 5.5;
		return result;
	}
	protected static final double[] _iconLine2_pointsDY_xjal() {
		double[] result = new double[3];
		result[0] = 0;
		result[1] = 0;
		result[2] = -11;
		return result;
	}
	protected static final double[] _iconLine2_pointsDZ_xjal() {
		double[] result = new double[3];
		result[0] = 0;
		result[1] = 0;
		result[2] = 0;
		return result;
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final java.awt.Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
	/**
	 * Shares the same Font instance as the out-count text.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final java.awt.Font _iconInfoSize_Font = _iconInfoOut_Font;
	/**
	 * All four lines start in the same opaque color; the update handlers then set a palette color
	 * on every redraw.
	 */
	protected static final java.awt.Color _iconLine4_Line_Color = new Color(0xff356bba, true);
	protected static final java.awt.Color _iconLine3_Line_Color = new Color(0xff356bba, true);
	protected static final java.awt.Color _iconLine1_Line_Color = new Color(0xff356bba, true);
	protected static final java.awt.Color _iconLine2_Line_Color = new Color(0xff356bba, true);
	/**
	 * Shape ids passed to onShapeClick by each shape's onClick; the switch there uses these same
	 * values as the literals 3 to 7.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 1;
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int _iconInfoSize = 2;
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int _iconInfo = 3;
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int _iconLine4 = 4;
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int _iconLine3 = 5;
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int _iconLine1 = 6;
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int _iconLine2 = 7;
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 8;
	/**
	 * First id not used by this block's shapes.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 9;
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void initLevels() {
		// The element array is empty, so the level itself gets no elements here; shapes are
		// attached through the icon groups.
		level.addAll((LevelElement<?>[])new LevelElement[] {
		});
	}
	
	protected ShapeText iconInfoOut;
	
	protected ShapeText iconInfoSize;
	
	protected ShapeGroup iconInfo;
	
	protected ShapePolyLine iconLine4;
	
	protected ShapeLine	iconLine3;
	
	protected ShapePolyLine iconLine1;
	
	protected ShapePolyLine iconLine2;
	
	protected ShapeGroup 	iconMnemonic;
	
	protected Level level;

	private Level[] levels;
	
	/**
	 * Overriden method to process mouse click on the shape
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int modifiers, double x, double y) {
		// Dispatch by shape id. A click on the info group (3) hides the counters. A click on
		// iconLine4 (4) or iconLine3 (5) toggles them: hidden becomes shown, shown becomes hidden,
		// and both paths return false. iconLine1 (6) and iconLine2 (7) return true and do nothing
		// else. Any other id goes to the base class.
		switch (shapeId) {
		case 3: {setCountersVisible(false);} return false;
		case 4: {
			if (!isCountersVisible()) {
				setCountersVisible(true);
				return false;
			}
			setCountersVisible(false);
		}return false;
		case 5: {
			if (!isCountersVisible()) {
				setCountersVisible(true);
				return false;
			}
			setCountersVisible(false);
		}return false;
		case 6: {}return true;
		case 7: {}return true;
		
		}
		return super.onShapeClick(shapeId, modifiers, x, y);
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void updateOutCountText(com.miremex.engine.presentation.ShapeText shape) {
		// Out counter placed at (15,0); its text is the number counted on the out port.
		shape.setX(15);
		shape.setY(0);
		shape.setColor(ColorConstants.blue);
		shape.setText(out.count());
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void updateInCountText(com.miremex.engine.presentation.ShapeText shape) {
		shape.setX(4);
		shape.setY(-14);
		shape.setColor(ColorConstants.blue);
		// Inside counter placed at (4,-14); its text is the start block's current inside count,
		// read with no null check.
		shape.setText(restrictedAreaStart().entitiesInside());
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void updateCountersVisibility(com.miremex.engine.presentation.ShapeGroup shape){
		// The counter group's visibility follows the counters flag on every redraw, which is how
		// the click toggles in onShapeClick take effect.
		shape.setVisible(isCountersVisible());
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void colorPolyLine(com.miremex.engine.presentation.ShapePolyLine shape) {
		// Resets the color to ROYAL_BLUE on each update, overriding the color given to the
		// constructor.
		shape.setLineColor(ColorPalette.ROYAL_BLUE);
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void colorLine(com.miremex.engine.presentation.ShapeLine shape) {
		shape.setColor(ColorPalette.ROYAL_BLUE);
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void updateLine1Color(com.miremex.engine.presentation.ShapePolyLine shape) {
		// Red-toned (TOMATO) while the start block is blocked, LIME otherwise; recomputed on every
		// redraw, so the icon tracks the area's state.
		shape.setLineColor(restrictedAreaStart().isBlocked() ? ColorPalette.TOMATO : ColorPalette.LIME);
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void updateLine2Color(com.miremex.engine.presentation.ShapePolyLine shape) {
		shape.setLineColor(restrictedAreaStart().isBlocked() ? ColorPalette.TOMATO : ColorPalette.LIME);
	}

	public Level[] getLevels() {
		return levels;
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void createShapes() {
		// Each shape overrides updateDynamicProperties so its position, color or text is set
		// before the base update runs; the clickable shapes forward clicks to onShapeClick with
		// their own id constant.
		iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 4, 0, 0, 0, null,"0" ,_iconInfoOut_Font,ALIGNMENT_LEFT) {
		
			public void updateDynamicProperties() {
				updateOutCountText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 10, -14, 0, 0, null,"0" ,_iconInfoSize_Font,ALIGNMENT_RIGHT) {
		
			public void updateDynamicProperties() {
				updateInCountText(this);
				super.updateDynamicProperties();
			}
		};
		// Polyline with 3 points whose offsets come from the helper arrays above.
		iconLine4 = new ShapePolyLine(SHAPE_DRAW_2D, true, 3, -5, 0, _iconLine4_Line_Color,null, 3, _iconLine4_pointsDX_xjal(), _iconLine4_pointsDY_xjal(), _iconLine4_pointsDZ_xjal(), false, 10,2,LINE_STYLE_SOLID) {
			public void updateDynamicProperties() {
				colorPolyLine(this);
				super.updateDynamicProperties();
			}
			@com.miremex.engine.MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconLine4, 0, x, y);
			}
		};
		iconLine3 = new ShapeLine(SHAPE_DRAW_2D, true, -2, -1, 0, _iconLine3_Line_Color,5, 0, 0,2,10,LINE_STYLE_SOLID) {
			public void updateDynamicProperties() {
				colorLine(this);
				super.updateDynamicProperties();
			}
			@com.miremex.engine.MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconLine3, 0, x, y);
			}
		};
		iconLine1 = new ShapePolyLine(SHAPE_DRAW_2D, true, -7, -15, 0, _iconLine1_Line_Color,null, 3, _iconLine1_pointsDX_xjal(), _iconLine1_pointsDY_xjal(), _iconLine1_pointsDZ_xjal(), false, 10,3,LINE_STYLE_SOLID) {
			public void updateDynamicProperties() {
				updateLine1Color(this);
				super.updateDynamicProperties();
			}
			@com.miremex.engine.MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconLine1, 0, x, y);
			}
		};
		iconLine2 = new ShapePolyLine(SHAPE_DRAW_2D, true, -7, 13, 0, _iconLine2_Line_Color,null, 3, _iconLine2_pointsDX_xjal(), _iconLine2_pointsDY_xjal(), _iconLine2_pointsDZ_xjal(), false, 10,3,LINE_STYLE_SOLID) {
			public void updateDynamicProperties() {
				updateLine2Color(this);
				super.updateDynamicProperties();
			}
			@com.miremex.engine.MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconLine2, 0, x, y);
			}
		};
	}
		
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void createIconGroups() {
		// The info group holds the two counter texts and is placed at (60,50). It must be built
		// after createShapes, because it groups those shapes.
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60, 50, 0.0, 0.0, new Object[]{iconInfoOut, iconInfoSize}) {
		    public void 	updateDynamicProperties() { 
				updateCountersVisibility(this);
		    	super.updateDynamicProperties();
		    }
		    @com.miremex.engine.MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconInfo,0, x, y);
			}
		};
		// Groups the four lines at (68,51). It does not override onClick, so clicks are handled by
		// each line's own onClick.
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 68, 51, 0.0, 0.0, new Object[]{iconLine4, iconLine3, iconLine1, iconLine2});
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void afterCreate() {
		// do nothing
	}
	private void createLevels() {
		// Runs from createStructure, so the shapes exist before doCreate groups them into iconInfo
		// and iconMnemonic.
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
		levels = new Level[] {	level };
		createShapes();
	}
	protected ShapeTopLevelPresentationGroup presentation;
	@com.miremex.engine.MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	protected ShapeModelElementsGroup icon;
	@com.miremex.engine.MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	//end XJAL: not constant elementCode presentationPublic

	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port){
		if (port == in) return "in";
		if (port == out) return "out";
		return super.getNameOf(port);
	}
	/**
	* Block constructor
	* @param engine a model engine
	* @param owner the agent to which the block belongs, may be null
	* @param population the AgentList to which the block belongs, may be null
	* @see #RestrictedAreaEnd()
	*/
	public RestrictedAreaEnd(com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends RestrictedAreaEnd> population) {
		// Builds the transfer and shapes at once; the no-argument constructor skips this, and
		// instantiateBaseStructure_xjal calls createStructure instead.
		super(engine, owner, population);
		createStructure();
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		onOwnerUpdated();
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		createStructure();
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void createStructure() {
		// The transfer is created first; later calls such as getInPort and the port mapping in
		// doCreate use plainTransfer.
		plainTransfer = instantiate_plainTransfer_xjal();	
		createLevels();
		onOwnerUpdated();
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void onOwnerUpdated() {
		// do nothing
	}

	/**
	* Block constructor, created by database loading mechanism
	* The block will be added to a default engine instance when its root agent
	* is created
	* @see #RestrictedAreaEnd(com.miremex.engine.Engine, com.miremex.engine.Agent, com.miremex.engine.AgentList)
	*/
	public RestrictedAreaEnd() {}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void beforeCreate() {
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void doCreate() {
		// The order matters: icon groups need the shapes from createShapes; the presentation and
		// icon groups need the levels and groups; the transfer is set up and created as embedded
		// before the ports are mapped onto its ports; and initial conditions and afterCreate come
		// last.
		super.doCreate();
		beforeCreate();
		setupVariables();
		int _it;
		createIconGroups();
		initLevels();
		// Each level is initialized before the presentation group that contains it is built.
		for (_it = 0; _it < levels.length; ++_it) {
			levels[_it].initialize();
		}
		presentation = new ShapeTopLevelPresentationGroup(this, true,	0.0, 0.0, 
				0.0,	0.0,
				new Object[] {
					level
				}
		);
		beforeCreate();
		// The icon combines the element descriptors stored under this block's icon property with
		// the info and mnemonic groups.
		icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.RestrictedAreaEnd.icon","modelElementDescriptors"), new Object[] {
				iconInfo, iconMnemonic
		});
		// Offsets the whole icon by (60,30).
		icon.setIconOffsets(60.0, 30.0);
		setupTransfer(plainTransfer, null);
		configureTransferSpeed(plainTransfer, null);
		// Creates the embedded transfer, so its ports exist before the mapping below.
		plainTransfer.createAsEmbedded();
		in.map(plainTransfer.in);
		out.map(plainTransfer.out);
		setupInitialConditions_xjal(RestrictedAreaEnd.class);
		afterCreate();
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void setupExt_xjal(com.miremex.engine.AgentExtension ext) {
		// Speed is set only when the extension has both spatial metrics and a space type, and the
		// block's existing spatial-metrics extension is not space-typed. In that case it gets a
		// speed of 1/60 MPS.
		if (ext instanceof com.miremex.engine.ExtAgentWithSpatialMetrics && ext instanceof com.miremex.engine.ExtWithSpaceType) {
			if (!(tryExt(com.miremex.engine.ExtAgentWithSpatialMetrics.class) instanceof com.miremex.engine.ExtWithSpaceType)) {
			((com.miremex.engine.ExtAgentWithSpatialMetrics)ext).setSpeed(1.0/60,MPS);
			}
		}
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// The transfer starts after the base start, so entities can pass once the block itself has
		// started.
		plainTransfer.startAsEmbedded();
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// Reports a missing start block when the model starts, before any entity arrives.
		if (restrictedAreaStart()==null){error(Messages.getMessage(Messages.restrictedAreaStartNotSpecified));}
	}
		

	/**
	 * Setup variables with default values as specified in the model.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupVariables();
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void setupVariables() {
	}

	// Extended code block
	public List<Object> getEmbeddedObjects() {
		List<Object> result = super.getEmbeddedObjects();
		// The base list may be null, so a new list is used; the transfer is then appended either
		// way.
		result = result != null ? result : new LinkedList<Object>();
		result.add(plainTransfer);
		return result;
	}

	// Extended code block	
	/**
	 * @see com.miremex.engine.Agent#getPopulation()
	 */
	public com.miremex.engine.AgentList<? extends RestrictedAreaEnd> getPopulation(){
		return super.getPopulation();
	}
	// Extended code block
	/**
	* Returns the list of agents the block contains.
	* @see com.miremex.engine.Agent#agentsInRange
	*/
	public List<? extends RestrictedAreaEnd> agentsInRange(double range) {
		return super.agentsInRange(range);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void onDestroy() {
		// Ports and the embedded transfer are torn down before the base destroy.
		in.onDestroy();
		out.onDestroy();
		plainTransfer.onDestroy();
		super.onDestroy();
	}

	@com.miremex.engine.MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		// The transfer is finished after the block's own finish.
		plainTransfer.doFinish();
	}

	@com.miremex.engine.MireMexInternalLibraryAPI
	public boolean isPortStateAnimated() {
		// Always false, so no port-state animation is drawn for this block.
		return false;		
	} 
}
