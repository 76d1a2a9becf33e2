package com.miremex.libraries.processmodeling;

/**
 * Policies for seizing units from resource pool.
 */
public enum SeizePolicy {
	/**
	 * If there is not enough idle units in the resource pool to seize the
	 * specified number of units, none of units will be seized
	 * and the unit will wait until the resource pool will contain a specified
	 * number of idle units at once at some moments of the model execution.
	 */
	SEIZE_WHOLE_SET,

	/**
	 * This policy allows to seize units one by one; does not require idle
	 * units to be present in the resource pool at the same moment of time.
	 */
	SEIZE_UNITS_ONE_BY_ONE
}
