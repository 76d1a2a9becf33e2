/*
 * Routes each agent that arrives at the mapped port `in` to the output of one of the
 * SelectOutputOut blocks registered with this block. Arriving agents pass into an embedded
 * InputBlock, whose routing, forwarding and entry callbacks all call back into this class. When
 * conditionIsProbabilistic is set, each output's probabilityOf(agent) becomes a weight and a
 * random draw picks the output; otherwise the overridable choice(agent) names it. Outputs are
 * collected through addOutput until the first routing, which freezes the list and allocates the
 * weight array. The block also builds a small clickable icon that shows the count at `in` and can
 * toggle the counters display.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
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
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type accepted at `in` and handed to the embedded input block and the user hooks.
 */
public class SelectOutputIn<T extends Agent> extends DEBlock {

	/** Whether the output is chosen by the probabilities of {@link SelectOutputOut} blocks instead of {@link #choice(Agent)}.*/
	public boolean conditionIsProbabilistic;
	/**
	 * Created by createStructure and started in doStart; doCreate maps the outer `in` port onto
	 * its own `in` port.
	 */
	@MireMexInternalAPI
	public InputBlock<T> input;
	/**
	 * Outer port seen by the flowchart; doCreate maps it to input.in, so agents entering here
	 * enter the embedded block.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);

	private boolean ready;
	/**
	 * Mutable ArrayList until the first routing, then an unmodifiable wrapper; list order fixes
	 * the weight index and makes the final entry the fallback.
	 */
	private List<SelectOutputOut<?>> outputs;
	/**
	 * Stays null until prepareOutputs runs, so null marks "outputs not yet frozen"; it holds one
	 * slot per output and is overwritten on every probabilistic routing.
	 */
	private double[] weights;

	/**
	 * Builds the embedded input, the level and the icon shapes right away.
	 */
	public SelectOutputIn(Engine engine, Agent owner, AgentList<? extends SelectOutputIn> population) {
		super(engine, owner, population);
		createStructure();
	}

	/**
	 * Builds no structure itself.
	 */
	public SelectOutputIn() {
	}

	/**
	 * Returns an embedded block with a null population that never logs to a database and sends its
	 * three routing callbacks back to this block's private handlers.
	 */
	protected InputBlock<T> instantiate_input_xjal() {
		return new InputBlock<T>(this.getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public boolean forwardImmediatelyToOutput(T agent, boolean fromDB) {
				return SelectOutputIn.this.forwardImmediately(this, agent, fromDB);
			}

			@Override
			public OutputBlock outputBlock(T agent, boolean fromDB) {
				return SelectOutputIn.this.selectOutputBlock(this, agent, fromDB);
			}

			@Override
			public void onEnter(T agent, boolean fromDB) {
				SelectOutputIn.this.handleEnter(this, agent, fromDB);
			}
		};
	}

	/** Table input setup of the embedded input block; nothing to configure.*/
	private void setupInputTable(InputBlock<T> input, TableInput table) {
	}

	@MireMexInternalCodegenAPI
	private void setInputSpeed(InputBlock<T> input, TableInput table) {
		// The table argument is ignored; the embedded input always moves agents at 10 MPS.
		input.setSpeed(10, MPS);
	}

	private boolean forwardImmediately(InputBlock<T> input, T agent, boolean fromDB) {
		// Every agent is reported for immediate forwarding, whatever the agent or the fromDB flag.
		return true;
	}

	/**
	 * Resolves the OutputBlock for one agent, either by weighted random draw or by the user's
	 * choice(agent).
	 */
	private OutputBlock selectOutputBlock(InputBlock<T> input, T agent, boolean fromDB_unused) {
		// Must run first: it freezes the outputs list and allocates weights, both of which the
		// loops below index.
		prepareOutputs();
		OutputBlock ret = null;
		if (conditionIsProbabilistic) {
			double sumWeights = 0.0;
			for (int idx = 0; idx < weights.length; ++idx) {
				// Weights are recomputed for each agent, so they may depend on the agent; the
				// array holds the individual weights and sumWeights their total.
				sumWeights += weights[idx] = outputs.get(idx).probabilityOf(agent);
			}
			// Draws r scaled to the total weight; the sum is then reset so the next loop can reuse
			// it as a running cumulative weight.
			double r = uniform(sumWeights);
			sumWeights = 0.0;
			// the last output takes whatever the other weights leave over
			int last = weights.length - 1;
			// Walks cumulative weights over every output but the final one; with weights {1, 3}, r
			// = 0.7 stops at index 0 because 0.7 < 1, while r = 2.5 finds no match.
			for (int idx = 0; idx < last; ++idx) {
				sumWeights += weights[idx];
				if (r < sumWeights) {
					ret = outputs.get(idx).output;
					break;
				}
			}
			// Reached when no earlier cumulative weight exceeded r, as with r = 2.5 above or when
			// all earlier weights are zero, so the final output takes the agent.
			if (ret == null) {
				ret = outputs.get(outputs.size() - 1).output;
			}
		} else {
			// The returned block must be non-null and its selectOutputIn must be this very block;
			// anything else is reported through error.
			SelectOutputOut<?> oo = choice(agent);
			if (oo == null || oo.selectOutputIn != this) {
				error("Invalid Output Choice for agent %s: %s. Should be SelectOutputOut connected with this SelectOutputIn block.", new Object[]{agent, oo == null ? null : oo.getFullName()});
			}
			ret = oo.output;
		}
		return ret;
	}

	/**
	 * Drops the embedded block and the fromDB flag and passes only the agent to the public hook.
	 */
	private void handleEnter(InputBlock<T> input, T agent, boolean fromDB_unused) {
		onEnter(agent);
	}

	/** Called when an agent enters the block; override to add custom logic.*/
	public void onEnter(T agent) {
	}

	/** Override this method with your logic to choose SelectOutputOut block for a Agent, if {@link #conditionIsProbabilistic} is not selected.*/
	public SelectOutputOut choice(T agent) {
		return null;
	}

	@Override
	public String getNameOf(Agent agent) {
		// Gives the embedded input block the name "input" in engine naming; all other agents use
		// the superclass name.
		if (agent == input) {
			return "input";
		}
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

	@Override
	public String toString() {
		// Lists the in port and at most two outputs; with five outputs c reaches 3 on the third,
		// is decremented back to 2, and "3 more ..." is appended.
		String ret = getFullName() + ": SelectOutput\n";
		ret += Messages.getMessage(Messages.inLabel) + in + "\n";
		int c = 0;
		for (SelectOutputOut<?> out : outputs) {
			if(++c > 2) {
				ret += (outputs.size() - --c) + " more ...\n";
				break;
			}
			ret += "  " + out.getFullName() + ": " + out.out + "\n";
		}
		return ret;
	}

	@MireMexInternalAPI
	public InPort getInPort(OutPort port) {
		return null;
	}

	/**
	 * Registers an output; once prepareOutputs has wrapped the list as unmodifiable, add throws
	 * UnsupportedOperationException, which is caught and reported through error.
	 */
	void addOutput(SelectOutputOut<?> out) {
		try {
			this.outputs.add(out);
		} catch(Exception e) {
			this.error("New SelectOutputOut block cannot be connected to already started SelectOutputIn block");
		}
	}

	/**
	 * Runs its body once per reset, since a non-null weights array returns early; it reports an
	 * error when no output has been registered.
	 */
	private void prepareOutputs() {
		if (weights != null) {
			return;
		}
		if (outputs.isEmpty()) {
			this.error("Should be at least one SelectOutputOut block referencing to this block.");
		}
		outputs = Collections.unmodifiableList(outputs);
		weights = new double[outputs.size()];
	}

	/**
	 * Delegates to the embedded input block's count.
	 */
	public int count() {
		return input.count();
	}

	private double currentTime() {
		return time();
	}

	/**
	 * Single default view area at the origin, 1000 by 600.
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);
	@MireMexInternalCodegenAPI
	@Override
	public int getViewAreas( Map<String, ViewArea> areas ) {
		// A null map just counts the areas; the result is this block's one area plus the
		// superclass's.
		if( areas != null )
		{
			areas.put( "_origin_VA", _origin_VA );
		}
		return 1 + super.getViewAreas( areas );
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() { return false; }

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal()
	{
		return new double[]{ 0, -9, 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal()
	{
		return new double[]{ 0, 9, 18 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal()
	{
		return new double[]{ 0, 0, 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = new Font( "SansSerif", Font.PLAIN, 10 );
	protected static final Color _iconBackground_Fill_Color = new Color( 0xFF529FD3, true );

	/**
	 * Consecutive shape ids starting at 1; onShapeClick switches on them, and _SHAPE_NEXT_ID_xjal
	 * is the first id after the icon shapes.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 1;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn = _iconClickSensor + 1;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = _iconInfoIn + 1;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = _iconInfo + 1;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = _iconBackground + 1;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = _iconInfoButton + 1;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = _iconInfoButtonLine + 1;

	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDX_xjal()
	{
		// The four vertices trace a diamond 20 units wide and 20 tall; the e-15 terms are
		// floating-point residue of zero.
		return new double[]{ 0, 9.999999999999996, 20, 10.000000000000004 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDY_xjal()
	{
		return new double[]{ 0, -10.000000000000004, -2.4492935982947065e-15, 9.999999999999996 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDZ_xjal()
	{
		return new double[]{ 0, 0, 0, 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal()
	{
		return new double[]{ 0, 7, 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal()
	{
		return new double[]{ 0, 7, 14 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal()
	{
		return new double[]{ 0, 0, 0 };
	}

	/**
	 * Static, so the parameter names built by getParameterNames are shared by every instance after
	 * the first call.
	 */
	@MireMexInternalCodegenAPI
	private static String[] paramNamesCache;

	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoIn;
	protected ShapeGroup iconInfo;
	protected ShapePolyLine iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;

	@MireMexInternalCodegenAPI
	private void addLevelElements()
	{
		level.addAll( new LevelElement[0] );
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick( int shapeId, int pointId, double offsetX, double offsetY )
	{
		// The info button toggles counter visibility, a click on the info group hides the
		// counters, and only the click sensor returns true; other ids go to the superclass.
		switch( shapeId )
		{
			case _iconInfoButton:
			{
				ShapePolyLine iconInfoButton = this.iconInfoButton;
				if( !isCountersVisible() )
				{
					setCountersVisible( true );
				}
				else
				{
					setCountersVisible( false );
				}
				return false;
			}
			case _iconInfo:
			{
				ShapeGroup iconInfo = this.iconInfo;
				setCountersVisible( false );
				return false;
			}
			case _iconClickSensor:
			{
				ShapePolyLine iconClickSensor = this.iconClickSensor;
				return true;
			}
		}
		return super.onShapeClick( shapeId, pointId, offsetX, offsetY );
	}

	@MireMexInternalCodegenAPI
	private void updateIconText( ShapeText iconInfoIn )
	{
		iconInfoIn.setX( 0 );
		iconInfoIn.setY( 0 );
		// Shows the current in.count() on each redraw.
		iconInfoIn.setText( in.count() );
	}

	@MireMexInternalCodegenAPI
	private void updateIconVisibility( ShapeGroup iconInfo )
	{
		iconInfo.setVisible( isCountersVisible() );
	}

	@MireMexInternalCodegenAPI
	private void updateBackgroundFill( ShapePolyLine iconBackground )
	{
		// The fill depends only on whether in.count() is positive.
		iconBackground.setFillColor( ColorPalette.selectOceanColor( in.count() > 0 ) );
	}

	@MireMexInternalCodegenAPI
	private void updateInfoButtonFill( ShapePolyLine iconInfoButton )
	{
		iconInfoButton.setFillColor( ColorPalette.ROYAL_BLUE );
	}

	@MireMexInternalCodegenAPI
	private void updateLineColor( ShapeLine iconInfoButtonLine )
	{
		iconInfoButtonLine.setColor( ColorConstants.white );
	}

	protected Level level;
	private Level[] levels;

	
	/**
	 * Null until createLevel runs, then a one-element array holding level.
	 */
	public Level[] getLevels()
	{
		return this.levels;
	}

	/**
	 * Each shape's updateDynamicProperties calls its matching update method before the superclass,
	 * so text, colours and visibility refresh on each redraw; clickable shapes forward to
	 * onShapeClick with their id.
	 */
	@MireMexInternalCodegenAPI
	private void createIconShapes()
	{
		iconClickSensor =  new ShapePolyLine( SHAPE_DRAW_2D, true, 60.0, 41.0, 0.0
				, null, null, 3
				, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal()
				, false, 10.0, 1.0, LINE_STYLE_SOLID )
		{
			@MireMexInternalCodegenAPI
			public boolean onClick( double offsetX, double offsetY )
			{
				return SelectOutputIn.this.onShapeClick( _iconClickSensor, 0, offsetX, offsetY );
			}
		};
		iconInfoIn =  new ShapeText( SHAPE_DRAW_2D, true, 13.0, -5.0, 0.0, 0, ColorConstants.blue
				, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT )
		{
			@Override
			public void updateDynamicProperties()
			{
				SelectOutputIn.this.updateIconText( this );
				super.updateDynamicProperties();
			}
		};
		iconBackground =  new ShapePolyLine( SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0
				, null, _iconBackground_Fill_Color, 4
				, _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal()
				, false, 10.0, 1.0, LINE_STYLE_SOLID )
		{
			@Override
			public void updateDynamicProperties()
			{
				SelectOutputIn.this.updateBackgroundFill( this );
				super.updateDynamicProperties();
			}
		};
		iconInfoButton =  new ShapePolyLine( SHAPE_DRAW_2D, true, 61.0, 43.0, 0.0
				, null, ColorConstants.white, 3
				, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal()
				, false, 10.0, 1.0, LINE_STYLE_SOLID )
		{
			@Override
			public void updateDynamicProperties()
			{
				SelectOutputIn.this.updateInfoButtonFill( this );
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick( double offsetX, double offsetY )
			{
				return SelectOutputIn.this.onShapeClick( _iconInfoButton, 0, offsetX, offsetY );
			}
		};
		iconInfoButtonLine =  new ShapeLine( SHAPE_DRAW_2D, true, 61.0, 43.0, 0.0
				, null, 0, 14.0
				, 0.0, 1.0, 10.0, LINE_STYLE_SOLID )
		{
			@Override
			public void updateDynamicProperties()
			{
				SelectOutputIn.this.updateLineColor( this );
				super.updateDynamicProperties();
			}
		};
	}

	/**
	 * The group wraps iconInfoIn, so it can be built only after createIconShapes has run; doCreate
	 * calls it after createStructure has done so.
	 */
	@MireMexInternalCodegenAPI
	private void createIconInfo()
	{
		iconInfo =  new ShapeGroup( this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0
				, 0, new Object[]{
				iconInfoIn }  )
		{
			@Override
			public void updateDynamicProperties()
			{
				SelectOutputIn.this.updateIconVisibility( this );
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick( double offsetX, double offsetY )
			{
				return SelectOutputIn.this.onShapeClick( _iconInfo, 0, offsetX, offsetY );
			}
		};
	}

	@MireMexInternalCodegenAPI
	private void postCreate()
	{
	}

	
	
	/**
	 * Creates the single 2D/3D level and then the icon shapes.
	 */
	private void createLevel()
	{
		level = new Level( this, "level", SHAPE_DRAW_2D3D, 0, true, true );
		levels = new Level[]{ level };
		createIconShapes();
	}

	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return this.presentation;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return this.icon;
	}

	@MireMexInternalLibraryAPI
	public boolean isPortStateAnimated()
	{
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf( Port<?, ?> port )
	{
		// Compares by identity, so only this block's own `in` is named "in".
		if( port == this.in )
			return "in";
		return super.getNameOf( port );
	}

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		return elementDescriptors;
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		setupOwner();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal()
	{
		// Rebuilds the embedded input, the level and the shapes after the superclass structure.
		super.instantiateBaseStructure_xjal();
		createStructure();
	}

	/**
	 * The input is created before the level and shapes; doCreate later relies on all three.
	 */
	@MireMexInternalCodegenAPI
	private void createStructure()
	{
		input = instantiate_input_xjal();
		createLevel();
		setupOwner();
	}

	/**
	 * Computed once per class when it loads and shared by every instance.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors =
			createElementDescriptors( SelectOutputIn.class );

	@MireMexInternalCodegenAPI
	private void setupOwner()
	{
	}

	// Returns the default value for the parameter
	@MireMexInternalCodegenAPI
	public boolean _conditionIsProbabilistic_DefaultValue_xjal() { return true; }

	/**
	 * Does nothing when the value is unchanged; otherwise it calls the change hook with the
	 * previous value, then onChange.
	 */
	public void set_conditionIsProbabilistic(boolean newConditionIsProbabilistic) {
		if (newConditionIsProbabilistic == conditionIsProbabilistic) {
			return;
		}
		boolean oldConditionIsProbabilistic = conditionIsProbabilistic;
		conditionIsProbabilistic = newConditionIsProbabilistic;
		onChange_conditionIsProbabilistic_xjal(oldConditionIsProbabilistic);
		onChange();
	}

	protected void onChange_conditionIsProbabilistic() {
		onChange_conditionIsProbabilistic_xjal(conditionIsProbabilistic);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_conditionIsProbabilistic_xjal( boolean oldConditionIsProbabilistic ) {}

	/**
	 * The default is true, so outputs are chosen probabilistically unless configured otherwise.
	 */
	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		this.conditionIsProbabilistic = _conditionIsProbabilistic_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter( String name, Object value, boolean checkConstants )
	{
		switch( name )
		{
			case "conditionIsProbabilistic":
				// With checkConstants the setter runs and fires the change hooks; without it the
				// field is assigned silently. A non-Boolean value throws ClassCastException, and
				// null fails on unboxing.
				if( checkConstants )
					set_conditionIsProbabilistic( (Boolean) value );
				else
					this.conditionIsProbabilistic = (Boolean) value;
				return true;
			default:
				return super.setParameter( name, value, checkConstants );
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter( String name )
	{
		switch( name )
		{
			case "conditionIsProbabilistic":
				// Returns the primitive field boxed as a Boolean.
				return (T) Boolean.valueOf( this.conditionIsProbabilistic );
		}
		return super.<T>getParameter( name );
	}

	@Override
	public String[] getParameterNames()
	{
		String[] names = paramNamesCache;
		if( names == null )
		{
			// Appends this block's single parameter to the superclass list.
			List<String> root = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			root.add( "conditionIsProbabilistic" );
			names = root.toArray( new String[root.size()] );
			paramNamesCache = names;
		}
		return names;
	}

	/**
	 * Sets the parameter directly without firing change hooks and builds no structure.
	 */
	public SelectOutputIn( boolean conditionIsProbabilistic )
	{
		super();
		markParametersAreSet();
		this.conditionIsProbabilistic = conditionIsProbabilistic;
	}

	@MireMexInternalCodegenAPI
	private void initPlaceholder()
	{
	}

	/**
	 * Order matters: outputs are reset first, the level is initialized before the presentation
	 * group wraps it, and the input is created as embedded before `in` is mapped onto it.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate()
	{
		super.doCreate();
		initPlaceholder();
		// init internal system variables
		resetOutputs();
		createIconInfo();
		this.addLevelElements();
		this.level.initialize();
		this.presentation = new ShapeTopLevelPresentationGroup( this, true, 0.0, 0.0, 0.0, 0, new Object[]{
			this.level} );
		initPlaceholder();
		// Gathers the five icon shapes under the element descriptors stored for this class, then
		// offsets the icon by (50, 40).
		this.icon = new ShapeModelElementsGroup( this, (ModelElementDescriptorUtils[]) getElementProperty( "com.miremex.libraries.processmodeling.SelectOutputIn.icon", "modelElementDescriptors" ), new Object[]{
				this.iconClickSensor
				, this.iconInfo
				, this.iconBackground
				, this.iconInfoButton
				, this.iconInfoButtonLine} );
		this.icon.setIconOffsets( 50.0, 40.0 );
		////// Element initialization (creating initially activated elements)
		// initialization of 'input'
		this.setupInputTable( this.input, null );
		this.setInputSpeed( this.input, null );
		this.input.createAsEmbedded();
		// initialization of 'in'
		this.in.map( this.input.in );
		setupInitialConditions_xjal( SelectOutputIn.class );
		postCreate();
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal( AgentExtension agentExtension )
	{
		// Sets the extension's speed only when it has both spatial metrics and a space type and
		// this agent's current spatial-metrics extension has no space type.
		if( agentExtension instanceof ExtAgentWithSpatialMetrics && agentExtension instanceof ExtWithSpaceType && !( this.tryExt( ExtAgentWithSpatialMetrics.class ) instanceof ExtWithSpaceType ) ){
			((ExtAgentWithSpatialMetrics) agentExtension).setSpeed( 0.016666666666666666, MPS );
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart()
	{
		super.doStart();
		// The embedded input starts only after the superclass start.
		input.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		// Gives a fresh, unfrozen outputs list whenever plain variables are set up.
		resetOutputs();
	}

	@MireMexInternalCodegenAPI
	private void resetOutputs()
	{
		// Clearing weights lets the next routing freeze the new list again.
		outputs = new ArrayList<>();
		weights = null;
	}

	@Override
	public List<Object> getEmbeddedObjects()
	{
		// The superclass may return null, in which case a new list is created so input can always
		// be appended.
		List<Object> thisObjects = super.getEmbeddedObjects();
		if( thisObjects == null )
		{
			thisObjects = new LinkedList<>();
		}
		thisObjects.add( input );
		return thisObjects;
	}

	@Override
	public AgentList<? extends SelectOutputIn> getPopulation()
	{
		return (AgentList<? extends SelectOutputIn>)super.getPopulation();
	}

	@Override
	public List<? extends SelectOutputIn> agentsInRange( double range )
	{
		return super.agentsInRange( range );
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy()
	{
		// Tears down the outer port, then the embedded input, then the superclass.
		in.onDestroy();
		input.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doFinish()
	{
		super.doFinish();
		// The embedded input finishes after the superclass.
		input.doFinish();
	}

}
