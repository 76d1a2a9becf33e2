package com.miremex.libraries.processmodeling;

/**
 * Defines where a rack picker positions itself at the end of moving to the destination.
 */
public enum RackDestination {

    /**
     * The destination is the rack aisle.
     */
    DEST_AISLE,
    /**
     * The destination is a cell on the base level of the rack.
     */
    DEST_CELL_BASE,
    /**
     * The destination is a cell on one of the levels of the rack.
     */
    DEST_CELL_LEVEL

}
