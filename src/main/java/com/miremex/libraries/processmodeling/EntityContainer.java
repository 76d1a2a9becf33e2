/*
 * Contract for nodes that hold entities: report how many they hold, and react when one is removed.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * Implemented by process modeling nodes that contain entities.
 */
public interface EntityContainer< T extends Agent >{
	public int size();
	/** Called when an entity is removed */
	public void onRemove( T entity );
}
