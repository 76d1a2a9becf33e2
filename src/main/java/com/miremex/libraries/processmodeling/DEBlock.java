/*
 * Common base for process modeling blocks: it holds lazily fetched library settings, tells whether
 * statistics are collected, and offers time-unit helpers and checks. Loading the class registers
 * two extensions once, before any block is used.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Schedule;
import com.miremex.engine.ScheduleWithUnits;
import com.miremex.engine.TimeUnits;

/**
 * Base class for process modeling library blocks.
 */
@MireMexInternalAPI
public abstract class DEBlock extends FlowchartBlock
{
	private static final long serialVersionUID = 1L;

	static {
		// A static initializer runs once when the class is first loaded, so these registrations
		// happen before any block instance exists.
		ExtEntityImpl.registerFactory();
		ResourceUnitExtension.registerFactory();
	}

	public DEBlock(){
	}
	
	public DEBlock( Engine root, Agent owner, AgentList< ? extends DEBlock > parentList ) {
		super( root, owner, parentList );
	}

	
	@MireMexCustomSerialization
	private transient PMLSettings settings;
	
	PMLSettings getSettings(){
		if ( settings == null )
			settings = PMLSettings.getSettings_xjal( this );
		return settings;
	}
	
	public boolean isStatisticsCollected(){
		return getSettings().enableStatsByDefault;
	}	

	void updateStatistics(){
		//stub
	}
	
	void onAgentEnter(Agent who){
		//stub
	}
	
	/**
	 * Any agent reset updates the block's statistics, whichever agent it was.
	 */
	void onAgentReset(Agent who){
		updateStatistics();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy(){
		// Destroys the settings only when this block owns them; settings owned by another agent
		// are only dropped by reference when that agent is destroyed.
		if ( settings != null && settings.getOwner() == this ){
			settings.onDestroy();
			settings = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Shortcut method
	 */
	TimeUnits getEngineTimeUnits()
	{
		return getEngine().getTimeUnit();
	}
	
	/**
	 * Converts the given time value with toTimeUnits.
	 * A negative value is returned without conversion.
	 */
	double convertTime( double time, TimeUnits units )
	{
		// For example, -1 comes back as -1, while 0 and any positive value go through toTimeUnits.
		return time >= 0 ? toTimeUnits( time, units ) : time;
	}
	
	void checkScheduleUnits( Schedule<?> value, String errSrc )
	{
		// The cast to Object lets the instanceof test compile against the generic Schedule type; a
		// schedule with units triggers error with its units and errSrc in the message.
		if ( (Object) value instanceof ScheduleWithUnits )
			error( "Schedule with units (%s) is not supported as a value for: '%s'", ((ScheduleWithUnits)(Object)value).getUnits(), errSrc );
		
	}
}
