package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalAPI;

/**
 * Base of the library's internal helper blocks (such as AsynchronousSingleAction_xjal). It adds
 * nothing to DEBlock; extending DEBlock gives them the library settings and the extension
 * registration that DEBlock's static initializer performs.
 */
@MireMexInternalAPI
public abstract class ProcessBlock extends DEBlock
{
	private static final long serialVersionUID = 1L;

	public ProcessBlock(){
	}

	public ProcessBlock( Engine engine, Agent owner, AgentList< ? extends ProcessBlock > population ) {
		super( engine, owner, population );
	}
}
