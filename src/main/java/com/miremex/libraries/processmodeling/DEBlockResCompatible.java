/*
 * Base for blocks that can sit among resource-aware blocks; by default it takes its input port
 * from the enclosing block.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Port;

@MireMexInternalAPI
public abstract class DEBlockResCompatible extends DEBlock implements
		ResourceCompatibleBlock
{
	private static final long serialVersionUID = 1L;
	
	public DEBlockResCompatible(){
	}
	
	public DEBlockResCompatible( Engine root, Agent owner, AgentList< ? extends DEBlock > parentList ) {
		super( root, owner, parentList );
	}
	
	@MireMexInternalAPI
	public InPort getInPortDefault( Port<?,?> relatedPort )
	{
		// Gives a port only when this block is inside a flowchart block, the owner is
		// resource-compatible, and relatedPort has exactly one up-link. It then asks the owner for
		// the port tied to that up-link; in every other case it returns null.
		return isInsideFlowchartBlock() && getOwner() instanceof ResourceCompatibleBlock && relatedPort.getUpLinks().size() == 1 
				? ((ResourceCompatibleBlock)getOwner()).getInPort( (Port<?,?>) relatedPort.getUpLinks().get( 0 ) )  
				:null; 
	}
}
