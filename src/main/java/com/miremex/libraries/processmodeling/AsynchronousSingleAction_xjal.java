/*
 * Runs a single user action at zero delay inside a process modeling flowchart and draws a small
 * icon for the block. Callers request the action through scheduleEvent, which creates or re-arms
 * one ActionEvent that calls action() when the engine fires it. The constructor that takes an
 * engine, and instantiateBaseStructure_xjal, build the level and shapes, and doCreate later wraps
 * them into the presentation and icon groups. The get_ methods look upward through the owner to
 * find the enclosing library block, if any.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.LibraryEventHandler;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.List;
import java.util.Map;

public class AsynchronousSingleAction_xjal extends ProcessBlock
{
/**
 * Created lazily by the first scheduleEvent call and then reused, so at most one action event
 * exists per block.
 */
public ActionEvent handlerEvent;
@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(AsynchronousSingleAction_xjal.class);
/**
 * Called from ActionEvent.execute each time the scheduled event fires; in this class it has no
 * effect.
 */
public void action() {
  AsynchronousSingleAction_xjal agentThis = this;
}
	@Override 
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
	}
	@MireMexInternalCodegenAPI
 	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	// Schedules the action at zero delay unless it is already pending
	void scheduleEvent()
	{
		if (this.isDisabled())
		{
			return;
		}
		if (this.handlerEvent == null){
			this.handlerEvent = new ActionEvent();
		} else if (!this.handlerEvent.isActive()){
			this.handlerEvent.reset();
			this.getEventContext().getEventHandler().addEvent(0.0, this.handlerEvent);
		}
	}
	
	boolean isEventActive()
	{
		return this.handlerEvent.isActive();
	}
	
	private double currentTime()
	{
		return time();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> areas){
		if (areas != null){
			areas.put("_origin_VA", _origin_VA);
		}
		return  1 + super.getViewAreas(areas);
	}
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return false;
	}
	/**
	 * This field initializer runs before any constructor body, so the area exists by the time
	 * getViewAreas can be called.
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);
	@Override
	@MireMexInternalCodegenAPI 
	public boolean isEmbeddedAgentPresentationVisible(Agent agent){	
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	 /**
	  * Inner class, so it reaches the block's event context and action() through the enclosing
	  * instance.
	  */
	 private class ActionEvent extends LibraryEventHandler.Event {
		private static final long serialVersionUID = 1L;
		// Registers itself with the event handler on creation
		ActionEvent(){
			// Because of this call, constructing the event already schedules it, and scheduleEvent
			// does not add it again on first use.
			AsynchronousSingleAction_xjal.this.getEventContext().getEventHandler().addEvent(0.0, this);
		}
		@Override
		public void execute() {
			action();
		}
	}
	
	@MireMexInternalCodegenAPI 
	protected static final int _STATECHART_COUNT_xjal = 0;
	@MireMexInternalCodegenAPI 
	protected static final int _oval = 1;
	@MireMexInternalCodegenAPI 
	protected static final int _polyline = 2;
	protected ShapeOval oval;
	protected ShapePolyLine polyline;
	@MireMexInternalCodegenAPI 
	protected static final int _SHAPE_NEXT_ID_xjal = 3;
	@MireMexInternalCodegenAPI 
	protected static final double[] _polyline_pointsDX_xjal(){ 
		return new double[]{0.0, -5.0, 0.0, -4.0, 6.0, 0.0, 5.0};
	}
	@MireMexInternalCodegenAPI 
	protected static final double[] _polyline_pointsDY_xjal(){ 
		return new double[]{0.0, 12.0, 12.0, 20.0, 9.0, 9.0, 0.0};
	}
	@MireMexInternalCodegenAPI 
	protected static final double[] _polyline_pointsDZ_xjal(){ 
		return new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
	}
	protected Level level ;
	@MireMexInternalCodegenAPI 
	private void addLevelElements(){
		// Passes an empty array, so the level starts with no elements of its own; the shapes are
		// grouped later in doCreate instead.
		level.addAll(new LevelElement[0]);
	}
	private Level[] levels;
	public Level[] getLevels(){ return levels; }
	@MireMexInternalCodegenAPI 
	private void createShapes(){
		this.oval = new ShapeOval(
			SHAPE_DRAW_2D, 
			true, 
			-1.0, -1.0, 0.0, 
			0.0,
			ColorConstants.magenta, 
			null, 
			8.0,
			8.0,
			10.0, 
			2.0, 
			LINE_STYLE_SOLID);
		this.polyline = new ShapePolyLine(
			SHAPE_DRAW_2D, 
			true, 
			-1.0, -11.0, 0.0, 
			ColorConstants.peru, 
			ColorConstants.gold,
			_polyline_pointsDX_xjal().length,
			_polyline_pointsDX_xjal(),
			_polyline_pointsDY_xjal(),
			_polyline_pointsDZ_xjal(), 
			true,
			10.0,
			1.0, 
			LINE_STYLE_SOLID); 
	}
	@MireMexInternalCodegenAPI 
	private void initElements(){}
	@MireMexInternalCodegenAPI 
	private void finishCreate(){}

	private void createLevels()
	{
    	this.level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
		this.levels = new Level[]{level};
		createShapes();
	}
	protected ShapeTopLevelPresentationGroup presentation;

	@MireMexInternalCodegenAPI 
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}

	protected ShapeModelElementsGroup icon;

	@MireMexInternalCodegenAPI 
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}

	public AsynchronousSingleAction_xjal(
			Engine root, 
			Agent owner, 
			AgentList<? extends AsynchronousSingleAction_xjal> parentList)
	{
		super(root, owner, parentList);
		// Builds the level and shapes right away for this constructor. The no-argument constructor
		// skips this, and in that case the structure comes from instantiateBaseStructure_xjal.
		initStructure();
	}
	@MireMexInternalCodegenAPI 	
	@Override
 	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		updateOwner();
	}
	@MireMexInternalCodegenAPI 
	@Override
 	public void instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal();
		this.initStructure();
	}
	@MireMexInternalCodegenAPI 
	private void initStructure(){
		createLevels();
		updateOwner();
	}
	@MireMexInternalCodegenAPI 
	private void updateOwner(){
	}
	public AsynchronousSingleAction_xjal() {
		super();
	}
	@MireMexInternalCodegenAPI 
	@Override
 	public void doCreate() {
		super.doCreate();
		this.initVariables();
		this.initElements();
		this.addLevelElements();
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup(
			this ,
			true ,
			0,
			0,
			0,
			0,
			new Object[] {
				level,
			}
		);
		this.icon = new ShapeModelElementsGroup(
			this,
			(ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.AsynchronousSingleAction_xjal.icon", "modelElementDescriptors"),
			new Object[]{oval,polyline});
		this.icon.setIconOffsets(0, -10.0);
		setupInitialConditions_xjal(AsynchronousSingleAction_xjal.class);
		finishCreate();
	}

	@MireMexInternalCodegenAPI 	
	public void setupExt_xjal( AgentExtension extension ){
		if ( extension instanceof ExtAgentWithSpatialMetrics )
			if ( extension instanceof ExtWithSpaceType )
				if ( !(tryExt( ExtAgentWithSpatialMetrics.class ) instanceof ExtWithSpaceType) )
					((ExtAgentWithSpatialMetrics)extension).setSpeed( 0.016666666666666666, MPS );
	}
	@MireMexInternalCodegenAPI 
	@Override
 	public void doStart() {
		super.doStart();
	}

	@MireMexInternalCodegenAPI 
	public void setupPlainVariables_xjal(){
		initVariables();
	}
	@MireMexInternalCodegenAPI 
	private void initVariables(){
	}
	public Delay get_Delay(){
		// Returns the owner only when it is a Delay, and null otherwise, including when there is
		// no owner.
		Agent o = getOwner();
		if (o instanceof Delay)
			return (Delay)o;
		return null;
	}
	public Queue get_Queue(){
		Agent o = getOwner();
		if (o instanceof Queue)
			return (Queue)o;
		return null;
	}
	public Wait get_Wait(){
		Agent o = getOwner();
		if (o instanceof Wait)
			return (Wait)o;
		return null;
	}
	public Pickup get_Pickup(){
		Delay o = get_Delay();
		if(o != null){
		Pickup e = o.get_Pickup();
			if(e != null)
				return e;
		}
		return null;
	}
	public Service get_Service(){
		// Tries the enclosing Delay first and then the enclosing Wait. The first non-null Service
		// wins, so a block inside a Delay never reaches the Wait lookup.
		Delay o = get_Delay();
		if(o != null){
		Service e = o.get_Service();
			if(e != null)
				return e;
		}
		Wait o_1 = get_Wait();
		if(o_1 != null){
		Service e_1 = o_1.get_Service();
			if(e_1 != null)
				return e_1;
		}
		return null;
	}
	public Assembler get_Assembler(){
		// Checks Delay, then Queue, then Wait, and returns the first Assembler found. If none of
		// these owners leads to one, the result is null.
		Delay o = get_Delay();
		if(o != null){
		Assembler e = o.get_Assembler();
			if(e != null)
				return e;
		}
		Queue o_1 = get_Queue();
		if(o_1 != null){
		Assembler e_1 = o_1.get_Assembler();
			if(e_1 != null)
				return e_1;
		}
		Wait o_2 = get_Wait();
		if(o_2 != null){
		Assembler e_2 = o_2.get_Assembler();
			if(e_2 != null)
				return e_2;
		}
		return null;
	}
	public MoveTo get_MoveTo(){
		Delay o = get_Delay();
		if(o != null){
		MoveTo e = o.get_MoveTo();
			if(e != null)
				return e;
		}
		return null;
	}
	public Seize get_Seize(){
		Delay o = get_Delay();
		if(o != null){
		Seize e = o.get_Seize();
			if(e != null)
				return e;
		}
		Wait o_1 = get_Wait();
		if(o_1 != null){
		Seize e_1 = o_1.get_Seize();
			if(e_1 != null)
				return e_1;
		}
		return null;
	}
	public RackPick get_RackPick(){
		Delay o = get_Delay();
		if(o != null){
		RackPick e = o.get_RackPick();
			if(e != null)
				return e;
		}
		Wait o_1 = get_Wait();
		if(o_1 != null){
		RackPick e_1 = o_1.get_RackPick();
			if(e_1 != null)
				return e_1;
		}
		return null;
	}
	public RackStore get_RackStore(){
		Delay o = get_Delay();
		if(o != null){
		RackStore e = o.get_RackStore();
			if(e != null)
				return e;
		}
		Wait o_1 = get_Wait();
		if(o_1 != null){
		RackStore e_1 = o_1.get_RackStore();
			if(e_1 != null)
				return e_1;
		}
		return null;
	}
	public Downtime get_Downtime(){
		Delay o = get_Delay();
		if(o != null){
		Downtime e = o.get_Downtime();
			if(e != null)
				return e;
		}
		Wait o_1 = get_Wait();
		if(o_1 != null){
		Downtime e_1 = o_1.get_Downtime();
			if(e_1 != null)
				return e_1;
		}
		return null;
	}
	public Release get_Release(){
		Delay o = get_Delay();
		if(o != null){
		Release e = o.get_Release();
			if(e != null)
				return e;
		}
		return null;
	}
	public PMLSettings get_PMLSettings(){
		Delay o = get_Delay();
		if(o != null){
		PMLSettings e = o.get_PMLSettings();
			if(e != null)
				return e;
		}
		return null;
	}
	public ResourceTaskEnd get_ResourceTaskEnd(){
		Delay o = get_Delay();
		if(o != null){
		ResourceTaskEnd e = o.get_ResourceTaskEnd();
			if(e != null)
				return e;
		}
		return null;
	}
	public ResourceSendTo get_ResourceSendTo(){
		Delay o = get_Delay();
		if(o != null){
		ResourceSendTo e = o.get_ResourceSendTo();
			if(e != null)
				return e;
		}
		return null;
	}
	public Conveyor get_Conveyor(){
		Delay o = get_Delay();
		if(o != null){
		Conveyor e = o.get_Conveyor();
			if(e != null)
				return e;
		}
		return null;
	}
	public Batch get_Batch(){
		Queue o = get_Queue();
		if(o != null){
		Batch e = o.get_Batch();
			if(e != null)
				return e;
		}
		return null;
	}
	public Match get_Match(){
		Queue o = get_Queue();
		if(o != null){
		Match e = o.get_Match();
			if(e != null)
				return e;
		}
		return null;
	}
	@Override
	public AgentList<? extends AsynchronousSingleAction_xjal> getPopulation()
	{
		return (AgentList<? extends AsynchronousSingleAction_xjal>) super.getPopulation();
	}
	@Override
	public List<? extends AsynchronousSingleAction_xjal> agentsInRange(double distance)
	{
		return (List<? extends AsynchronousSingleAction_xjal>) super.agentsInRange(distance);
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType type)
	{
		// Always false, so this block never asks for database logging of any type.
		return false;
	}
}
