package com.miremex.libraries.processmodeling;

import java.io.Serializable;

/**
 * Last entity id given out under one root model. One instance is kept in the root agent's custom
 * objects under ProcessModelingUtilities.DataKey.ENTITY_ID_COUNTER; ExtEntityImpl increments value
 * before using it, so ids start at 1.
 */
class EntityIdCounter implements Serializable {
	private static final long serialVersionUID = 1L;

	int value;

	EntityIdCounter(int value) {
		this.value = value;
	}
}
