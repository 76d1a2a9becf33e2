/*
 * Flowchart port for process modeling blocks that keeps a passage count and a one-way error flag,
 * and can find the outermost port of a chain of single links.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartPort;
import com.miremex.engine.Port;

import java.io.Serializable;
import java.util.List;

@MireMexInternalAPI
public class DEPort extends FlowchartPort<Object,Object> implements Serializable
{
	/**
	 * Package-private, so blocks in this package update it directly; count() only reads it.
	 */
	long entitiesPassed;
	private boolean errorFlag = false;
	
	private static final long serialVersionUID = 1L;
	
	@MireMexInternalAPI
	public DEPort(FlowchartBlock owner ) {
		super( owner );
	}
	
	public boolean isError(){
		return errorFlag;
	}
	@MireMexInternalAPI
	public void markError(){
		// Nothing in this class clears the flag once it is set.
		errorFlag = true;
	}
	
	public long count(){
		return entitiesPassed;
	}
	
	 
	
	@Override public String toString() {
		return super.toString();
	}
	
	//<editor-fold desc="Internals & support">
	
	
	/**
	 * Follows the up-links while there is exactly one up-link
	 * @return Root port
	 */
	Port<Object, Object> getRepresentativePort()
	{
		@SuppressWarnings("rawtypes")
		Port p = this;
		
		for (;;)
		{
			List< ? extends Port< ?, ? > > upLinks = p.getUpLinks();
			if ( upLinks.size() != 1 )
				break;
			p = upLinks.get( 0 );
		}
		
		@SuppressWarnings( "unchecked" )
		Port<Object, Object> result = p;
		return result;
	}
	
	//</editor-fold>

}
