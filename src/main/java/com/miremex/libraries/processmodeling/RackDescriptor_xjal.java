package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Position;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;
import com.miremex.engine.markup.PalletRackApproachDirection;
import com.miremex.engine.markup.PalletRackLocation;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RackDescriptor_xjal<T extends Agent> extends DEBlock implements PalletRackAccess {
    /** Pallet rack instance used */
    public PalletRack palletRack;
    
    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache;
    
    // Storage. Null if numberOfDeepPositions() > 1
    private Agent[][][] cells;
    private int reservedCount;
    
    private RackSystem rackSystem;
    
    private Network network;

    // Cached rack parameters for easy access
    int rows, positions, levels;
    private double levelHeight;
    int deepPositions;
    
    // Null if numberOfDeepPositions() == 1
    private Agent[][][][] agentsByCell;
    private final Agent reservedMarker = new Agent();
    
    private Position position;
    
    private LinkedHashMap<Agent, PalletRackLocation> locations = new LinkedHashMap<>();

    @MireMexInternalCodegenAPI
    public PalletRack _palletRack_DefaultValue_xjal() {
        return null;
    }

    public void set_palletRack(PalletRack newValue) {
        if( newValue==palletRack ) {
            return;
        }
        PalletRack oldValue = palletRack;
        palletRack = newValue;
        onChange_palletRack_xjal( oldValue );
        onChange();
    }
    
    protected void onChange_palletRack() {
        onChange_palletRack_xjal( palletRack );
    }

    @MireMexInternalCodegenAPI
    protected void onChange_palletRack_xjal( PalletRack oldValue ) {
        // palletRack is fixed once the model starts. Any change through set_palletRack ends in
        // this error.
        error( Messages.formatMessage( Messages.parameterCannotChangeDynamically, "palletRack" ) );
    }
	
    /**
     * Callback for given agent item _set__ operation
     * @param item agent objet to be set
     * @param rowIdx row index
     * @param posIdx position index
     * @param levelIdx level index 
     */
    public void onPut( T item, int rowIdx, int posIdx, int levelIdx ) {
    }

    /**
     * Callback for given agent item _removal_ operation
     * @param item agent object that has been removed
     * @param rowIdx row index
     * @param posIdx position index
     * @param levelIdx level index 
     */
    public void onRemove( T item, int rowIdx, int posIdx, int levelIdx ) {
    }

    /**
     * Callback for _reservation_ operation on storage field
     * @param rowIdx row index
     * @param posIdx position index
     * @param levelIdx level index 
     */
    public void onReserve( int rowIdx, int posIdx, int levelIdx ) {
    }
    /**
     * Callback for release operation
     * @param rowIdx row index
     * @param posIdx position index
     * @param levelIdx level index 
     */
    @SuppressWarnings("unused")
    public void onRelease( int rowIdx, int posIdx, int levelIdx ) {
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        palletRack = _palletRack_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter( String name, Object value, boolean triggerOnChange ) {
        switch(name) {
            case "palletRack":
                if (triggerOnChange)
                    set_palletRack((PalletRack)value);
                else 
                    palletRack = (PalletRack)value;
                return true;
        }
        return super.setParameter( name, value, triggerOnChange );
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getParameter( String name ) {
        switch(name) {
            case "palletRack": return (T)palletRack;
        }
        return super.<T>getParameter( name );
    }
    
    @Override
    public String[] getParameterNames() {
        String[] parameterNames;
        // The name list is cached statically, so it is built once for all instances.
        if( parameterNamesCache == null ) {
            List<String> paramNames = new ArrayList<String>( Arrays.asList( super.getParameterNames() ) );
            paramNames.add( "palletRack" );
            parameterNames = paramNames.toArray( new String[paramNames.size()] );
            parameterNamesCache = parameterNames;
            return parameterNames;
        } else {
            return parameterNamesCache;
        }
    }

    @MireMexInternalCodegenAPI
    private static Map<String,IElementDescriptor> elementDescriptors = createElementDescriptors(RackDescriptor_xjal.class);

    @MireMexInternalCodegenAPI
    public Map<String,IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }
    
	/** 
	 * Returns agent object at the given cell and position within depth of cell
	 * @param rowIdx row index
	 * @param posIdx position index
	 * @param levelIdx level index 
	 * @param depthIdx position index within the depth of the cell, or less than -1
	 * for the deepest non-empty place
     * @return agent object, or null if the place is reserved
	 */
    public T get(int rowIdx, int posIdx, int levelIdx, int depthIdx) {
        Agent o;
        
        if( cells != null ) {
            // A single-depth cell holds one place, so depthIdx is ignored here.
            o = cells[rowIdx][posIdx][levelIdx];
        } else {
            Agent[] objects = agentsByCell[rowIdx][posIdx][levelIdx];

            // Any depthIdx below -1 selects the deepest non-null place. That place may be a
            // reservation, which then returns null. An empty cell leaves depthIdx at -1, and the
            // array access fails.
            if( depthIdx < -1 ) {
                for( depthIdx = objects.length - 1; depthIdx >= 0 && objects[depthIdx]==null; depthIdx-- );
            }
            o = objects[depthIdx];
        }
        // A reservation reads as null, the same as an empty place, so callers cannot tell the two
        // apart.
        return o != reservedMarker ? (T)o : null;
    }

    /**
     * Puts agent object to the specified position in the rack storage    
     * @param rowIdx row index
     * @param posIdx position index
     * @param levelIdx level index
     * @param entry boolean flag, true is entry is from the front aisle of the rack, false otherwise
     * @param item the agent to append 
     */
    @Override
    public void put(int rowIdx, int posIdx, int levelIdx, boolean entry, Agent item) {
        int depthIdx = 0;
            
        if( cells == null ) {
            Agent[] arr = agentsByCell[rowIdx][posIdx][levelIdx];

            int freeIdx = -1;
            // The scan runs from the deepest place toward the front. It stops at the first stored
            // agent, or at the first reservation, which it consumes. freeIdx ends as the frontmost
            // free place of the rear run of free places, or as the reserved place taken over.
            for( int i = deepPositions - 1; i >= 0; i-- ) {
                if( arr[i] == null ) {
                    freeIdx = i;
                } else if( arr[i] == reservedMarker ) {
                    freeIdx = i;
                    // Putting into a reserved place uses up that reservation, so the global
                    // counter is decremented here. The same happens in the single-depth branch.
                    --reservedCount;
                    arr[freeIdx] = null;
                    break;
                } else {
                    break;
                }
            }
            if( freeIdx == -1 ) {
                error( Messages.formatMessage( Messages.cannotPutOccupied, rowIdx, posIdx, levelIdx ) );
            }

            // Entry from the front aisle shifts the stored agents one place deeper,
            // otherwise the agent takes the free place in front of the reserved ones
            if( !entry ) {
                // Rear-aisle entry: each reservation directly in front of the free slot moves one
                // place deeper, so the new agent lands in front of the reserved places. Example
                // with four deep places [A, R, R, null]: the scan takes over the marker at 2, the
                // marker at 1 shifts to 2, and the agent goes to index 1, giving [A, X, R, null].
                for( int i = freeIdx - 1; i >= 0 && arr[i] == reservedMarker; i-- ) {
                    arr[i+1] = arr[i];
                    --freeIdx;
                }
                depthIdx = freeIdx;
            } else {
                // Front-aisle entry moves arr[0..freeIdx-1] one place deeper and puts the new
                // agent at index 0. Anything beyond freeIdx is untouched. The stored agents that
                // moved are drawn again at their new depth.
                System.arraycopy( arr, 0, arr, 1, freeIdx );

                if( isDrawEnabled() )
                    showCellAgents( rowIdx, posIdx, levelIdx, 1 );
            }
            arr[depthIdx] = item;
        } else {
            Agent o = cells[rowIdx][posIdx][levelIdx];
            if( o==reservedMarker ) {
                --reservedCount;
            } else if( o!=null ) {
                error( Messages.formatMessage( Messages.cannotPutOccupied, rowIdx, posIdx, levelIdx ) );
            }
            cells[rowIdx][posIdx][levelIdx] = item;
        }
        // Location is recorded per agent. Later lookups such as getCellOf, contains and remove
        // rely on this map. Its insertion order defines the indices used by getByIndex.
        locations.put( item, new PalletRackLocation( rowIdx, posIdx, levelIdx ) );

        ExtEntityImpl xt = item.ext( ProcessModelingUtilities.ENTITY_EXT_CLASS );

        if( isDrawEnabled() ) {
            xt.setVisibility( ExtEntityImpl.Visibility.SHOW );
            placeAgentAtCell( item, rowIdx, posIdx, levelIdx, depthIdx );
        } else {
            xt.setVisibility( ExtEntityImpl.Visibility.HIDE );
            // When agents are not drawn, the rack's color map marks the place as occupied instead.
            palletRack.updateColorMap( rowIdx, posIdx, levelIdx, depthIdx, true );
        }
            
        updateStatistics();
        onPut( (T) item, rowIdx, posIdx, levelIdx );
    }

    /**
    * Removes the agent object from the given cell
    * @param rowIdx row index
    * @param posIdx position index
    * @param levelIdx level index 
    * @param exit boolean flag, true is the objects are removed to the front aisle of the rack, false otherwise
    * @return the agent removed from the specified location
   */
    @SuppressWarnings("unchecked")
	public T removeFromCell( int rowIdx, int posIdx, int levelIdx, boolean exit ) {
        int depthIdx = 0;
        Agent o;

        if( cells != null ) {
            o = cells[rowIdx][posIdx][levelIdx];
            if( o==null || o==reservedMarker ) {
                error( Messages.formatMessage( Messages.cannotRemoveCell, rowIdx, posIdx, levelIdx, o == reservedMarker ? "empty and reserved" : "empty" ) );
            }
            cells[rowIdx][posIdx][levelIdx] = null;
        } else {
            Agent[] arr = agentsByCell[rowIdx][posIdx][levelIdx];

            depthIdx = -1;
            // Rear exit takes the deepest stored agent. Front exit may only take index 0, and only
            // when index 0 holds a real agent rather than a reservation.
            if( !exit ) {
                for( int i = deepPositions - 1; i >= 0; i-- ) {
                    if( arr[i] != null && arr[i] != reservedMarker ) {
                        depthIdx = i;
                        break;
                    }
                }
            } else {
                if( arr[0] != null && arr[0] != reservedMarker ) {
                    depthIdx = 0;
                }
            }
            if( depthIdx == -1 ) {
                // This branch throws, while the single-depth branch only calls error. In both
                // cases execution does not reach the null dereference further down.
                throw error( Messages.formatMessage( Messages.cannotRemoveCell, rowIdx, posIdx, levelIdx, "empty/reserved" ) );
            }
            o = arr[depthIdx];
            // Closes the gap by shifting the deeper places one step toward the front. The last
            // place always becomes null, so an occupied run stays packed at the front of the
            // array.
            System.arraycopy(arr, depthIdx + 1, arr, depthIdx, deepPositions - depthIdx - 1);
            arr[deepPositions - 1] = null;

            if( isDrawEnabled() )
                showCellAgents( rowIdx, posIdx, levelIdx, depthIdx );
        }
        locations.remove( o );
        
        ExtEntityImpl xt = o.ext( ProcessModelingUtilities.ENTITY_EXT_CLASS );
        // Clears the agent's position while keeping its rotation, and returns its visibility to
        // the default, now that it is outside the rack.
        xt.setPositionAndRotation( 0, 0, 0, xt.getRotation(), xt.getVerticalRotation() );
        xt.setVisibility( ExtEntityImpl.Visibility.DEFAULT );
        
        if( !isDrawEnabled() ) {
            palletRack.updateColorMap( rowIdx, posIdx, levelIdx, depthIdx, false );
        }
            
        updateStatistics();
        onRemove( (T)o, rowIdx, posIdx, levelIdx );
        return (T)o;
    }

    /** 
     * Reserves agent place
     * @param rowIdx row index
     * @param posIdx position index
     * @param levelIdx level index 
     * @param entry boolean flag, true if the place is reserved from the front aisle of the rack, false otherwise
     */
    @Override
    public void reserve(int rowIdx, int posIdx, int levelIdx, boolean entry) {
        Agent o;

        if( cells == null ) {
            Agent[] arr = agentsByCell[rowIdx][posIdx][levelIdx];

            // A cell can take a reservation only while its deepest place is null. With entry set,
            // the error text reports on index 0 instead of the deepest place.
            o = arr[deepPositions - 1];

            if( o != null ) {
                o = entry ? arr[0] : arr[deepPositions - 1];
                error( Messages.formatMessage( Messages.cannotReserveCell, rowIdx, posIdx, levelIdx, o == reservedMarker ? "already reserved" : "occupied" ) );
            }

            // The reservation takes the frontmost null place. This is not necessarily next to the
            // aisle that made the reservation.
            for( int i = 0; i < deepPositions; i++ ) {
                if( arr[i] == null ) {
                    arr[i] = reservedMarker;
                    break;
                }
            }
        } else {
            o = cells[rowIdx][posIdx][levelIdx];
            if( o!=null ) {
                error( Messages.formatMessage( Messages.cannotReserveCell, rowIdx, posIdx, levelIdx, o == reservedMarker ? "already reserved" : "occupied" ) );
            }
            cells[rowIdx][posIdx][levelIdx] = reservedMarker;
        }
        // onReserve runs before reservedCount is incremented, so the callback sees the count
        // without this reservation.
        onReserve( rowIdx, posIdx, levelIdx );
        
        ++reservedCount;
    }

    /**
     * Returns the number of reserved places at the given cell
     * @param rowIdx row index
     * @param posIdx position index
     * @param levelIdx level index 
     * @return number of reserved places in the cell
     */
    public int nReserved( int rowIdx, int posIdx, int levelIdx ) {
        if( cells != null ) {
            return cells[rowIdx][posIdx][levelIdx] == reservedMarker ? 1 : 0;
        }

        Agent[] objects = agentsByCell[rowIdx][posIdx][levelIdx];
        int count = 0;

        // Counts only the reservations behind the deepest stored agent. The count stops at the
        // first agent found when scanning from the rear.
        for( int depthIdx = deepPositions - 1; depthIdx >= 0; depthIdx-- ) {
            if( objects[depthIdx] == reservedMarker ) {
                ++count;
            } else if( objects[depthIdx] != null ) {
                break;
            }
        }
        return count;
    }

    @Override
    public PalletRackLocation getFreeCell( boolean atStorage ) {
        if( atStorage ) {
            // Despite the loop variable names, this walks positions, then rows, then levels, and
            // passes (row, position, level) to isFree. atStorage scans positions from 0 upward.
            // The other branch scans from the last position down.
            for( int depthIdx = 0; depthIdx < positions; depthIdx++ ) {
                for( int posIdx = 0; posIdx < rows; posIdx++ ) {
                    for( int levelIdx = 0; levelIdx < levels; levelIdx++ ) {
                        if( isFree( posIdx, depthIdx, levelIdx ) ) {
                            return new PalletRackLocation( posIdx, depthIdx, levelIdx );
                        }
                    }
                }
            }
            return null;
        }

        for( int depthIdx = positions - 1; depthIdx >= 0; depthIdx-- ) {
            for( int posIdx = 0; posIdx < rows; posIdx++ ) {
                for( int levelIdx = 0; levelIdx < levels; levelIdx++ ) {
                    if( isFree( posIdx, depthIdx, levelIdx ) ) {
                        return new PalletRackLocation( posIdx, depthIdx, levelIdx );
                    }
                }
            }
        }
        return null;
    }

    /** 
     * Returns occupied capacity
     * @return number of objects in the storage
     */
    public int size() {
        return locations.size();
    }

    /**
     * Returns the storage capacity
     * @return total number of positions (cells), including occupied
     */
    public int capacity() {
        return palletRack.capacity();
    }
    
    /**
     * Releases reserved cell.  If the cell was not reserved before, will throw the error up.
     * @param rowIdx row index
     * @param posIdx position index
     * @param levelIdx level index 
     */
    public void release( int rowIdx, int posIdx, int levelIdx, boolean entry ) {
        if( cells != null ) {
            Agent o;

            o = cells[rowIdx][posIdx][levelIdx];
            if( o!=reservedMarker ) {
                error( Messages.formatMessage( Messages.cannotReleaseCell, rowIdx, posIdx, levelIdx, o == null ? "not reserved" : "occupied" ) );
            }

            // That's all there is to it: field is freed. No other changes are required
            cells[rowIdx][posIdx][levelIdx] = null;
        } else {
            Agent[] arr = agentsByCell[rowIdx][posIdx][levelIdx];
            int depthIdx = 0;

            if( !entry ) {
                // Rear release frees the last non-null place before the first null. When index 0
                // is null, depthIdx clamps to 0, and the check below reports the cell as not
                // reserved. Front release always checks index 0.
                for( depthIdx = 0; depthIdx < deepPositions; depthIdx++ ) {
                    if( arr[depthIdx] == null )
                        break;
                }
                depthIdx--;
                if( depthIdx < 0 )
                    depthIdx = 0;
            }
            Agent o = arr[depthIdx];

            if( o != reservedMarker ) {
                error( Messages.formatMessage( Messages.cannotReleaseCell, rowIdx, posIdx, levelIdx, o == null ? "not reserved" : "occupied" ) );
            }

            // Other places do not move, so a null can be left between occupied or reserved places.
            arr[depthIdx] = null;

            // No shuffle occurs on release
        }
        onRelease( rowIdx, posIdx, levelIdx );

        --reservedCount;
    }
	
    /**
     * Returns number of reserved cells
     * @return number of reserved cells
     */
    public int reserved() {
        return reservedCount;
    }

    /**
     *   Indicates if the specified agent is contained in the rack
     *   @param what agent to check
     *   @return true, if the agent is contained, false otherwise
     */
    public boolean contains( Agent what ) {
        return locations.containsKey( what );
    }

    /**
     * Returns a cell location of the given agent
     * @param item the agent to find
     * @return If the agent is located in the rack, returns its cell, otherwise null
     */
    @Override
    public PalletRackLocation getCellOf( Agent item ) {
        PalletRackLocation location = locations.get( item );
        // Returns a copy, so callers cannot change the stored location.
        return location == null ? null : new PalletRackLocation( location );
    }

    /**
     * Checks if the free space is available on the storage
     * @return true, if the number of objects in it plus reserved cells 
     * is less than the capacity, false otherwise
     */
    public boolean hasSpace() {
        // Reservations count as used space, so a cell that is reserved but still empty is not
        // free.
        return size() + reserved() < capacity() ? true : false;
    }

    /**
     * Removes specified agent item
     * @param entity the agent to remove
     * @return the agent in the removed cell, or null if it is not contained in the rack
     */
    @Override
    @SuppressWarnings("unchecked")
    public T remove( @SuppressWarnings("hiding") Agent entity ) {
        PalletRackLocation location = locations.get( entity );

        if( location == null )
            return null;

        if( cells != null )
            return removeFromCell( location, true );

        // A deep cell can be emptied only from an aisle that has a clear path to the agent. Index
        // 0 is reachable from the front aisle. With two aisles, the deepest real agent is
        // reachable from the rear, even when reservations sit behind it.
        Agent[] arr = agentsByCell[location.row][location.position][location.level];
        if( arr[0] == entity ) {
            return removeFromCell( location, true );
        }
        if( palletRack.getType().numberOfAisles() == 2 ) {
            for( int i = deepPositions - 1; i >= 0; i-- ) {
                if( arr[i] == entity ) {
                    return removeFromCell( location, false );
                }
                if( arr[i] != null && arr[i] != reservedMarker )
                    break;
            }
        }

        // Reached when other agents block the target from every usable aisle. The agent stays in
        // the rack and in locations.
        throw errorInModel( "Couldn't retrieve agent %s from rack %s:%n" + 
                "there are entities in front of it", entity, palletRack.getName() );
    }

    /**
     * Returns random agent in this collection, or null if collection is empty.
     * Grabs random cell, including those that are in the depth of the rack.
     * @return Agent
     */
    public T randomAgent() {
        if( size() == 0 ) {
            return null;
        }
        // uniform_discr(size()-1) returns an index in 0..size()-1. getByIndex walks the
        // insertion-ordered map, so each call costs O(size).
        return getByIndex( uniform_discr( size()-1 ) );
    }

    @Override
    public String toString() {
        String text = getFullName() + ": " + "RackDescriptor" + "\n";

        text += Messages.getMessage( Messages.rowsLabel ) + rows + "\n";
        text += Messages.getMessage( Messages.positionsPerRowLabel ) + positions + "\n";
        text += Messages.getMessage( Messages.levelsLabel ) + levels + "\n";
        text += Messages.getMessage( Messages.capacityLabel ) + capacity() + "\n";
        if( isStatisticsEnabled() ) {
            text += Messages.getMessage( Messages.utilizationLabel ) + format( statsUtilization.mean() ) + "\n";
        }
        text += Messages.getMessage( Messages.reservedCellsLabel ) + reserved() + "\n";
        text += Messages.getMessage( Messages.containsLabel ) + size() + Messages.getMessage( Messages.agentsSuffix );
        if( size() > 0 ) {
            int count = 0;
            for( Agent item : locations.keySet() ) {
                text += "  " + item + "\n";
                if( ++count >= 100 )
                    break;
            }
            if( size() > 100 )
                text += "  ...";
        }
        return text;
    }

    /**
     * Resets all the statistics collected by collection
     */
    public void resetStats() {
        if( isStatisticsEnabled() )
            statsUtilization.reset();
    }
    
    /**
     * Updates capacity usage statistics
     */
    @Override
    void updateStatistics() {
        double u;
        if (isStatisticsEnabled()) {
            double capacity = capacity();
            // A capacity of 0 would make the ratio undefined, so utilization is recorded as 0
            // instead. Example: 30 agents in a capacity of 120 adds 0.25 at the current time.
            u = capacity == 0 ? 0 : (double)size() / capacity;
            statsUtilization.add( u, time() );
        }
    }

	/** 
	 * Returns agent placed at the specified index   
	 * @param idx index of the requested agent
     * @return extracted agent
	 */
    public T getByIndex(int idx) {
        if( idx >= size() )
            return null;

        Set<Agent> keys = locations.keySet();

        int i = 0;
        for( Agent key : keys ) {
            if( i == idx )
                return (T)key;
            i++;
        }

        return null;
    }
    
    /**
     * Checks whether the given cell is free to be occupied ({@code true} if it is free)   
     * @param rowIdx
     * @param posIdx
     * @param levelIdx
     * @return {@code true} if no agents on the spot, {@code false} otherwise
     */
    public boolean isFree( int rowIdx, int posIdx, int levelIdx ) {
        if( cells != null ) {
            return cells[ rowIdx ][ posIdx ][ levelIdx ] == null ? true : false;
        }

        // A deep cell counts as free while its deepest place is null. It may already hold agents
        // or reservations nearer the front.
        return agentsByCell[ rowIdx ][ posIdx ][ levelIdx ][ deepPositions-1 ] == null ? true : false;
    }

    @Override
    public Position getPositionInAisle( int rowIdx, int posIdx, boolean exit, Position in ) {
        return palletRack.getPositionInAisle( rowIdx, posIdx, exit, in );
    }
    
    private RackSystem.DrawMode getDrawMode() {
        return rackSystem != null ? rackSystem.drawMode : RackSystem.DRAW_DEFAULT;
    }
    
    void setRackSystem( RackSystem rackSystem ) {
        if( rackSystem == this.rackSystem )
            return;
        
        // A rack may belong to only one rack system at a time. Passing null detaches it.
        if( this.rackSystem != null && rackSystem != null ) {
            error( "Trying to add pallet rack %s to two rack systems: %s and %s", palletRack.getName(), this.rackSystem.getFullName(), rackSystem.getFullName() );
        }
        boolean prev = isStatisticsEnabled();
        this.rackSystem = rackSystem;
        // Statistics are on when no rack system is attached. A fresh collector is created only
        // when attaching switches them from off to on.
        if( isStatisticsEnabled() != prev && isStatisticsEnabled() ) {
            statsUtilization = new StatisticsContinuous();
        }
    }
    
    private boolean isStatisticsEnabled() {
        return rackSystem != null ? rackSystem.isStatsEnabled() : true;
    }

    public T removeFromCell( PalletRackLocation location, boolean exit ) {
        return removeFromCell( location.row, location.position, location.level, exit );
    }
    
    private boolean hasDeepPositions() {
        return deepPositions > 1;
    }

    public Position getPositionAtCell( int rowIdx, int posIdx, int levelIdx, int depthIdx, double offsetRelativeOnValidTrack, double depthMargin, boolean used, Position out ) {
        return palletRack.getPositionAtCell( rowIdx, posIdx, levelIdx, depthIdx, offsetRelativeOnValidTrack, depthMargin, used, out );
    }

    /**
     * Returns the number of free places at the given cell
     */
    public int nFree( int rowIdx, int posIdx, int levelIdx ) {
        if( cells != null ) {
            return cells[ rowIdx ][ posIdx ][ levelIdx ] == null ? 1 : 0;
        }
        
        Agent[] arr = agentsByCell[ rowIdx ][ posIdx ][ levelIdx ];

        // The cell is packed from the front, so the first null marks the start of the free tail.
        // Example: four places, first null at index 1, gives 3 free.
        for( int i = 0; i < deepPositions; i++ ) {
            if( arr[i] == null )
                return deepPositions - i;
        }
        return 0;
    }
    
    private void showCellAgents( int rowIdx, int posIdx, int levelIdx, int startingDepth ) {
        Agent[] arr = agentsByCell[rowIdx][posIdx][levelIdx];

        // Stops at the first empty or reserved place. Only the contiguous run of stored agents
        // from startingDepth is moved.
        for( int i = startingDepth; i < deepPositions && ( arr[i] != null && arr[i]!=reservedMarker ); i++ ) {
            placeAgentAtCell( arr[i], rowIdx, posIdx, levelIdx, i );
        }
    }

    private void placeAgentAtCell( Agent item, int rowIdx, int posIdx, int levelIdx, int depthIdx ) {
        RackSystem.DrawMode mode = getDrawMode();
        // Placing an agent makes sense only when agents are drawn. In indication-only mode, put
        // updates the color map instead.
        if( !isDrawEnabled() ) {
            error( "INTERNAL ERROR! Unsupported draw mode." );
        }

        ProcessModelingUtilities.setPosition( item, getPositionAtCell( rowIdx, posIdx, levelIdx, depthIdx, mode.getInCellOffset( palletRack ), mode.getInCellDepth( palletRack, rowIdx, depthIdx ), true, position ) );
    }

    @Override
    public Position getPositionAtCellEntry( int rowIdx, int posIdx, int levelIdx, boolean entry, Position out ) {
        return palletRack.getPositionAtCellEntry( rowIdx, posIdx, levelIdx, entry, out );
    }

    /**
     * Returns approach direction of the specified agent
     * @param element agent that approaches
     * @param locOrigin not used
     * @return side from which agent approaches the rack
     */
    @Override
    public PalletRackApproachDirection getApproachDirection( Agent element, int locOrigin ) {
        PalletRackLocation location = locations.get( element );
        if( location == null ) {
            return null;
        }

        if( cells != null ) {
            return palletRack.getType().numberOfAisles() == 1 ? PalletRackApproachDirection.APPROACH_FROM_LEFT_AISLE : PalletRackApproachDirection.APPROACH_FROM_BOTH_AISLES;
        } else {

            Agent[] arr = agentsByCell[location.row][location.position][location.level];
            if( palletRack.getType().numberOfAisles() == 1 ) {
                if( arr[0] == element ) {
                    // In a single-aisle rack, the front agent reports both aisles when nothing
                    // real stands behind it. Only index 0 is ever matched here. Deeper agents fall
                    // through to null.
                    return ( deepPositions == 1 ) || ( arr[1] == null || arr[1] == reservedMarker ) ? PalletRackApproachDirection.APPROACH_FROM_BOTH_AISLES : PalletRackApproachDirection.APPROACH_FROM_LEFT_AISLE;
                }
            } else {
                for( int i = deepPositions - 1; i >= 0; i-- ) {
                    if( arr[i] == element ) {
                        // The scan runs from the rear, skipping nulls and reservations, and stops
                        // at the first real agent. Index 0 reports both aisles. Deeper places
                        // report the right aisle.
                        return i == 0 ? PalletRackApproachDirection.APPROACH_FROM_BOTH_AISLES : PalletRackApproachDirection.APPROACH_FROM_RIGHT_AISLE;
                    }
                    if( arr[i] != null && arr[i] != reservedMarker )
                        break;
                }
            }

        }
        return null;
    }

    public void onCreate() {
        getSettings().register( this );
    }
    
    private boolean isDrawEnabled() {
        return getDrawMode() != RackSystem.DrawMode.DRAW_INDICATION_ONLY;
    }

    private double now() {
        return time();
    }
    @MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() { return false; }
    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible( Agent agent ) {
        return super.isEmbeddedAgentPresentationVisible( agent );
    }

    @MireMexInternalCodegenAPI
    private void addLevelElements(  ) {
        level.addAll(
                
        );
    }
    
    protected Level level;
    private Level[] levelArray;

    protected ShapeTopLevelPresentationGroup presentation;

    public @MireMexInternalCodegenAPI ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    protected ShapeModelElementsGroup icon;

    public @MireMexInternalCodegenAPI ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }	

    public RackDescriptor_xjal( Engine engine, Agent owner, AgentList<? extends RackDescriptor_xjal> population ) {
        super( engine, owner, population );
        initStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        initOwnerDependent();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        createLevels();
        initOwnerDependent();
    }

    @MireMexInternalCodegenAPI
    private void initOwnerDependent() {
    }

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    public RackDescriptor_xjal(
    )
    {}

    public RackDescriptor_xjal(
        PalletRack _rack
    )
    {
        markParametersAreSet();
        palletRack = _rack;

    }

    public com.miremex.libraries.processmodeling.PMLSettings get_PMLSettings(){
        Agent owner = getOwner();
        if( owner instanceof com.miremex.libraries.processmodeling.PMLSettings ) {
            return (com.miremex.libraries.processmodeling.PMLSettings) owner;
        } else {
            return null;
        }
    }

    @Override
    public AgentList<? extends RackDescriptor_xjal> getPopulation(){
        return super.getPopulation();
    }

    @Override
    public List<? extends RackDescriptor_xjal> agentsInRange( double distance ){
        return super.agentsInRange( distance );
    }

    @Override
    @MireMexInternalCodegenAPI
	public void doCreate() {
        super.doCreate();
        createPosition();
        initEmptyHook();
        addLevelElements();
        level.initialize();
        presentation = new ShapeTopLevelPresentationGroup( this, true, 0, 0, 0, 0,
            new Object[] { level }
        );

        icon = new ShapeModelElementsGroup(
            this,
            (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.processmodeling.RackDescriptor_xjal.icon", "modelElementDescriptors"),
            new Object[] {
                line, rectangle, rectangle1, rectangle2, rectangle4, rectangle6, rectangle7, textSize, textSlash, textCapacity, clickSensitiveArea 
            }
        );
        icon.setIconOffsets(50, 30);

        setupInitialConditions_xjal( RackDescriptor_xjal.class );
        finishCreateHook();
    }
    
    @MireMexInternalCodegenAPI
    public void setupExt_xjal( AgentExtension ext ) {
        if( ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType && !( tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType ) ) {
           ( (ExtAgentWithSpatialMetrics)ext ).setSpeed( 1/60.0, MPS );
        }
    }

    @SuppressWarnings("unused")
    private void createLevels(  ) {
        level = new Level( this, "level",
             SHAPE_DRAW_2D3D, 0.0, true, true
        );
        levelArray = new Level[] { level };
        createShapes();
    }
	
    public @MireMexInternalCodegenAPI void setupPlainVariables_xjal() {
        createPosition();
    }

    @MireMexInternalCodegenAPI
    private void createPosition(){
        position = new Position();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB( LoggingType type ) { return false; }
    
    @Override
    @MireMexInternalCodegenAPI
	public void onStartup() {
        super.onStartup();

        // palletRack must be set before startup. The rack is then tied to this descriptor, and its
        // network is required.
        if( palletRack == null ) {
            error( Messages.formatMessage( Messages.parameterNotSpecified, "palletRack" ) );
        }
        palletRack.setConnectedSystem_xjal( this );
        
        network = palletRack.getNetwork();
        if( network == null ) {
            error( Messages.formatMessage( Messages.networkMustBeDefinedRack, palletRack.getName() ) );
        }

        if( capacity() < 1 ) {
            error( Messages.getMessage( Messages.positionsLessThanOne ) );
        }

        // Cache parameter fields
        rows = palletRack.getType().numberOfRows();
        positions = palletRack.numberOfPositions();
        levels = palletRack.numberOfLevels();
        deepPositions = palletRack.numberOfDeepPositions(); 

        // Exactly one storage layout is allocated. cells is used when each cell holds one place,
        // and agentsByCell when cells are deeper. Every accessor branches on which of the two is
        // null.
        cells = hasDeepPositions() ? null : new Agent[rows][positions][levels];
        agentsByCell = hasDeepPositions() ? new Agent[rows][positions][levels][deepPositions] : null;
        levelHeight = palletRack.getLevelHeight();

        updateStatistics();

    }
    @MireMexInternalCodegenAPI
    private void finishCreateHook(  ) { }
    @MireMexInternalCodegenAPI
    private void initEmptyHook(  ) { }

    public StatisticsContinuous statsUtilization
    = new StatisticsContinuous();

    protected @MireMexInternalCodegenAPI static final Font _textSize_Font = new Font( "SansSerif", 0, 8 );
    protected @MireMexInternalCodegenAPI static final Font _textSlash_Font = _textSize_Font;
    protected @MireMexInternalCodegenAPI static final Font _textCapacity_Font = _textSize_Font;

    protected @MireMexInternalCodegenAPI static final int _line = 1;
    protected @MireMexInternalCodegenAPI static final int _rectangle = 2;
    protected @MireMexInternalCodegenAPI static final int _rectangle1 = 3;
    protected @MireMexInternalCodegenAPI static final int _rectangle2 = 4;
    protected @MireMexInternalCodegenAPI static final int _rectangle4 = 5;
    protected @MireMexInternalCodegenAPI static final int _rectangle6 = 6;
    protected @MireMexInternalCodegenAPI static final int _rectangle7 = 7;
    protected @MireMexInternalCodegenAPI static final int _textSize = 8;
    protected @MireMexInternalCodegenAPI static final int _textSlash = 9;
    protected @MireMexInternalCodegenAPI static final int _textCapacity = 10;
    protected @MireMexInternalCodegenAPI static final int _clickSensitiveArea = 11;

    protected @MireMexInternalCodegenAPI static final int _SHAPE_NEXT_ID_xjal = 12;

    protected ShapeLine line;
    protected ShapeRectangle rectangle;
    protected ShapeRectangle rectangle1;
    protected ShapeRectangle rectangle2;
    protected ShapeRectangle rectangle4;
    protected ShapeRectangle rectangle6;
    protected ShapeRectangle rectangle7;
    protected ShapeText textSize;
    protected ShapeText textSlash;
    protected ShapeText textCapacity;
    protected ShapeRoundedRectangle clickSensitiveArea;

    @Override
    @MireMexInternalCodegenAPI
	public boolean onShapeClick( int id, int idx, double phi1, double phi2 ) {
		switch( id ) {
            case _clickSensitiveArea:
            return true;

	        default: return super.onShapeClick( id, idx, phi1, phi2 );
		}
	}

    @MireMexInternalCodegenAPI
    private void updateSizeText( ShapeText shape ) {
        shape.setColor(ColorConstants.green);
        // Shows the count of stored agents, followed by the reserved count in brackets when there
        // are reservations.
        shape.setText( reservedCount > 0 ? size() + " [" + reservedCount + "]" : size() );
    }
    @MireMexInternalCodegenAPI
    private void updateSlashText( ShapeText shape ) {
        shape.setColor(ColorConstants.black);
    }
    @MireMexInternalCodegenAPI
    private void updateCapacityText( ShapeText shape ) {
        shape.setColor(ColorConstants.saddleBrown);
        shape.setText( capacity() );
    }

    public Level[] getLevels() {
        return levelArray;
    }

    private void createShapes() {
        line = new ShapeLine(
            SHAPE_DRAW_2D, true, 54, 50, 0, ColorConstants.dodgerBlue, 16, 0, 0, 1, 0, 
            LINE_STYLE_SOLID
        );

        rectangle = new ShapeRectangle(
            SHAPE_DRAW_2D, true, 54, 53, 0, 0, ColorConstants.dodgerBlue, ColorConstants.lightSteelBlue, 4, 4, 0, 1, 
            LINE_STYLE_SOLID
        );

        rectangle1 = new ShapeRectangle(
            SHAPE_DRAW_2D, true, 60, 53, 0, 0, ColorConstants.dodgerBlue, ColorConstants.lightSteelBlue, 4, 4, 0, 1, 
            LINE_STYLE_SOLID
        );

        rectangle2 = new ShapeRectangle(
            SHAPE_DRAW_2D, true, 66, 53, 0, 0, ColorConstants.dodgerBlue, ColorConstants.white, 4, 4, 0, 1, 
            LINE_STYLE_SOLID
        );

        rectangle4 = new ShapeRectangle(
            SHAPE_DRAW_2D, true, 66, 43, 0, 0, ColorConstants.dodgerBlue, ColorConstants.lightSteelBlue, 4, 4, 0, 1, 
            LINE_STYLE_SOLID
        );

        rectangle6 = new ShapeRectangle(
            SHAPE_DRAW_2D, true, 60, 43, 0, 0, ColorConstants.dodgerBlue, ColorConstants.white, 4, 4, 0, 1, 
            LINE_STYLE_SOLID
        );

        rectangle7 = new ShapeRectangle(
            SHAPE_DRAW_2D, true, 54, 43, 0, 0, ColorConstants.dodgerBlue, ColorConstants.lightSteelBlue, 4, 4, 0, 1, 
            LINE_STYLE_SOLID
        );

        textSize = new ShapeText(
            SHAPE_DRAW_2D, true, 59, 33, 0, 0, null, "123", _textSize_Font, 
            ALIGNMENT_RIGHT
        ) {
            @Override
            public void updateDynamicProperties() {
                updateSizeText( this );
                super.updateDynamicProperties();
            }
        };

        textSlash = new ShapeText(
            SHAPE_DRAW_2D, true, 62, 33, 0, 0, null, "/", _textSlash_Font, 
            ALIGNMENT_CENTER
        ) {
            @Override
            public void updateDynamicProperties() {
                updateSlashText( this );
                super.updateDynamicProperties();
            }
        };

        textCapacity = new ShapeText(
            SHAPE_DRAW_2D, true, 65, 33, 0, 0, null, "123", _textCapacity_Font, 
            ALIGNMENT_LEFT
        ) {
            @Override
            public void updateDynamicProperties() {
                updateCapacityText( this );
                super.updateDynamicProperties();
            }
        };

        clickSensitiveArea = new ShapeRoundedRectangle(
            true, 50, 42, 0, null, null, 30, 16, 5, 1, 
            LINE_STYLE_SOLID
        ) {
            @MireMexInternalCodegenAPI
            public boolean onClick( double x, double y ) {
                return RackDescriptor_xjal.this.onShapeClick( _clickSensitiveArea, 0, x, y );
            }
        };

    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The statistics updater is stopped before the final values are logged.
        statsUtilization.destroyUpdater_xjal();
        logToDB( statsUtilization, "statsUtilization" );
        super.onDestroy();
    }

}
