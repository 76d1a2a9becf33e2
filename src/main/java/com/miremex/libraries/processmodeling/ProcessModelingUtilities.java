/*
 * Static helpers for the process-modeling blocks. They place and move entity agents along paths,
 * take agents out of waiting queues, read an agent's resource-unit data, and build short text for
 * priorities, ids, ports and arrays. The path helpers measure distance backwards from a path's
 * last point toward its first and turn the agent to face the path's forward direction. Per-agent
 * state is read through the two extension keys below; the class itself holds no mutable state.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.Path2D;
import com.miremex.engine.Path3D;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of static utility methods.
 *
 */
final class ProcessModelingUtilities {

	
	//behaviour change flags
	static final boolean TEST_VERSION = false;

	/**
	 * Extension keys passed to Agent.ext; every entity helper here reaches an agent's entity data
	 * through the first, and every resource helper through the second.
	 */
	static final Class<ExtEntityImpl> ENTITY_EXT_CLASS = ExtEntityImpl.class;
	static final Class<ResourceUnitExtension> RESOURCE_UNIT_EXT_CLASS = ResourceUnitExtension.class;

	static final int DEFAULT_LIMIT = 100;

	static final double INFINITY_LIMIT = 1e15;

	/**
	 * Names of stored data values
	 */
	enum DataKey {
		ENTITY_ID_COUNTER, PM_SETTINGS
	}

	/**
	 * Throwing rather than only being private means even a reflective call cannot create an
	 * instance.
	 */
	private ProcessModelingUtilities() {
		throw new UnsupportedOperationException();
	}
	
	

    /**
     * Only markup objects give the agent a space, and the snapshot is updated before the space is
     * set, the reverse of assignMarkupSpace; any other object, null included, records a snapshot
     * without coordinates.
     */
    static void assignSpaceIfMarkup(ExtEntityImpl entity, Object markup, boolean updateCoordinates){
    	if(markup instanceof AbstractMarkup){
    		entity.updateSnapshot(updateCoordinates);
    		entity.getAgent().setSpace(((AbstractMarkup)markup).getSpace());
    	}else{
    		entity.updateSnapshot(false);
    	}    	    	
    }

    /**
     * A null markup records a snapshot without coordinates and leaves the agent's space unchanged.
     */
    static void assignMarkupSpace(ExtEntityImpl entity, AbstractMarkup markup, boolean updateCoordinates){
    	if(markup != null) {

			entity.getAgent().setSpace(markup.getSpace());
    		entity.updateSnapshot(updateCoordinates);
		}else{
    		entity.updateSnapshot(false);
    	}
    }

    /**
     * Does nothing when the location or the agent is null. With a location markup the entity goes
     * back to the snapshot that the two assign methods above record; otherwise the updater
     * recomputes coordinates and the network node is cleared.
     */
    static void updateEntityLocation(EntityLocationUpdater updater, Agent entityAgent, Object location, boolean useLocationMarkup){
    	if(location == null || entityAgent == null){
    		return;
    	}
    	ExtEntityImpl entity = entityAgent.ext(ENTITY_EXT_CLASS);
    	if(useLocationMarkup){
    		entity.restoreSnapshot();
    	}else{
    		updater.updateCoordinates(entityAgent, true);
    		entity.setNetworkNode(null);
    	}
    }

	/**
	 * Matches by identity. The common case, the agent at the head, is taken without a scan;
	 * otherwise the deque is searched from its tail. onAgentEnter runs before the removal, and if
	 * the agent is absent nothing is called and null is returned.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Agent> T takeAgent(Deque<T> agents, Agent agent, DEBlock block){
		if(!agents.isEmpty() && agents.getFirst() == agent){
			T res = (T) agent;
			block.onAgentEnter(res);
			agents.removeFirst();
			return res;
		}

		for(Iterator<T> iter = agents.descendingIterator(); iter.hasNext();){
			T res = iter.next();
			if(res == agent){
				block.onAgentEnter(res);
				iter.remove();
				return res;
			}
		}

		return null;
	}




	/**
	 * Scans from the head and takes only the first entity ready for the given ports, so a later
	 * ready entity waits behind an earlier one.
	 */
	static <T extends Agent> T takeAgentMatchingPorts(Deque<T> agents, List<DEPort> matchingInputPorts, DEBlock block){
		for(Iterator<T> iter = agents.iterator(); iter.hasNext();){
			T res = iter.next();
			ExtEntityImpl extEntity = res.ext(ENTITY_EXT_CLASS);
			if(extEntity.isReadyForTransmission(matchingInputPorts)){
				block.onAgentEnter(res);
				iter.remove();
				return res;
			}
		}

		return null;
	}

	/**
	 * Each id gets a trailing comma, so ids 3 and 7 give "3,7," and an empty input gives "".
	 */
	static String idsToString(Iterable<? extends Agent> entities){
		StringBuilder sb = new StringBuilder();
		for(Agent ctx : entities){
			ExtEntityImpl extEntity = ctx.ext(ENTITY_EXT_CLASS);
			sb.append(extEntity.getId()).append(',');
		}
		return sb.toString();
	}

	/**
	 * Places the agent at a distance counted back from the path's last point; point offsets are
	 * relative to the path origin, and z also adds the path's z offset.
	 */
	static void moveAlongPath(Agent ctx, Path2D path, double distance, boolean safeRotation){
		double x = path.getX();
		double y = path.getY();
		Path3D path3D = path instanceof Path3D ? (Path3D)path : null;
		double z = path3D != null ? path3D.getZ() + path3D.getZOffset() : 0;
		double angle = 0;
		double verticalAngle = 0;

		if(safeRotation){
			throw new UnsupportedOperationException("test version, no implementation");
		}



		//now find the path segment
		double distToTravel = 0;
		// Segments are walked from the last point toward the first, adding up their lengths in
		// distToTravel.
		for(int i = path.getNPoints() - 1; i > 0; --i){
			double lineLength = Utilities.getDistance(path.getPointDx(i - 1), path.getPointDy(i - 1), path.getPointDx(i), path.getPointDy(i));
			distToTravel += lineLength;
			double lineDist = (distToTravel - distance);
			// part lies between -1 and 0. For points (0,0),(10,0),(10,10) and distance 5, the
			// first segment gives distToTravel 10, lineDist 5, part -0.5, so the agent lands at
			// (10,5). Distance 0 gives part -1, the last point.
			if(lineDist >= 0){
				//yes - this segment is the one!!!
				double segmentLength = -lineDist;
				double part = segmentLength / lineLength;

				x += path.getPointDx(i - 1);
				y += path.getPointDy(i - 1);

				if (path3D != null) {
					z += path3D.getPointDz(i - 1);
				}

				x += part * (path.getPointDx(i - 1) - path.getPointDx(i));
				y += part * (path.getPointDy(i - 1) - path.getPointDy(i));
				if(path3D != null){
					z += part * (path3D.getPointDz(i - 1) - path3D.getPointDz(i));
				}

				if(ctx.isAutomaticHorizontalRotation()){
					angle = Math.atan2(path.getPointDy(i) - path.getPointDy(i - 1), path.getPointDx(i) - path.getPointDx(i - 1));
					if(path3D != null && ctx.isAutomaticVerticalRotation()){
						verticalAngle = Math.atan2(path3D.getPointDz(i) - path3D.getPointDz(i - 1), Utilities.getLength(path.getPointDy(i) - path.getPointDy(i - 1), path.getPointDx(i) - path.getPointDx(i - 1)));
					}
				}

				break; //jump out of the segments of the path loop
			}
		}

		// Only true when no segment matched, so distToTravel is then the full length and the agent
		// is put on the first point with a zero angle.
		if(distance > distToTravel){
			//reached the path end -->
			x += path.getPointDx(0);
			y += path.getPointDy(0);

			if(path3D != null){
				z += path3D.getPointDz(0);
			}
		}

		ctx.jumpTo(x, y, z);

		// Rotation changes only with automatic horizontal rotation; vertical rotation also needs
		// its own automatic flag.
		if(ctx.isAutomaticHorizontalRotation()){
			ctx.setRotation(angle);
			if(ctx.isAutomaticVerticalRotation()){
				ctx.setVerticalRotation(verticalAngle);
			}
		}
	}

	/**
	 * Without automatic horizontal rotation this is plain moveAlongPath. Otherwise the agent goes
	 * to distBeforeSegment from the path end, and the heading is taken toward it from the point
	 * segmentLength further back.
	 */
	static void moveAlongPathSegment(Agent ctx, Path2D path, double distBeforeSegment, double segmentLength, boolean safeRotation) {
		if (!ctx.isAutomaticHorizontalRotation()) {
			moveAlongPath(ctx, path, distBeforeSegment, safeRotation);
			return;
		}
		
		double x = path.getX();
		double y = path.getY();
		final Path3D path3D = path instanceof Path3D ? (Path3D) path : null;
		double z = 0;
		
		if (path3D != null)
			z = path3D.getZ() + path3D.getZOffset();
		double angle = Double.NaN;
		double verticalAngle = 0;
		// The second point lies farther from the path end, closer to the first point.
		double distBeforeEndSegment = distBeforeSegment + segmentLength;
		double endSegmX = x;
		double endSegmY = y;
		double endSegmZ = z;
		
		if (safeRotation)
			throw new UnsupportedOperationException("test version, no implementation");
		
		double distToTravel = 0;
		boolean jumped = false;
		for(int i = path.getNPoints() - 1; i > 0; --i){
			double lineLength = Utilities.getDistance(path.getPointDx(i - 1), path.getPointDy(i - 1), path.getPointDx(i), path.getPointDy(i));
			distToTravel += lineLength;
			double lineDistBeforeSegm = (distToTravel - distBeforeSegment);
			double lineDistBeforeEndSegm = (distToTravel - distBeforeEndSegment);
			if(lineDistBeforeSegm >= 0 && !jumped){
				//this segment is the one!!!
				x += path.getPointDx(i - 1);
				y += path.getPointDy(i - 1);

				if (path3D != null)
					z += path3D.getPointDz(i - 1);

				double segmentUnderLine = -lineDistBeforeSegm;
				double part = segmentUnderLine / lineLength;

				x += part * (path.getPointDx(i - 1) - path.getPointDx(i));
				y += part * (path.getPointDy(i - 1) - path.getPointDy(i));
				if(path3D != null){
					z += part * (path3D.getPointDz(i - 1) - path3D.getPointDz(i));
				}

				jumped = true;
				
				// When both points fall on one path line, that line's forward direction is used
				// and the scan stops.
				if (lineDistBeforeEndSegm >= 0) { //the segment & line, where we start moving, coincide
					angle = Math.atan2(path.getPointDy(i) - path.getPointDy(i - 1), path.getPointDx(i) - path.getPointDx(i - 1));
					if (path3D != null)
						verticalAngle = Math.atan2(path3D.getPointDz(i) - path3D.getPointDz(i - 1), Utilities.getLength(path.getPointDy(i) - path.getPointDy(i - 1), path.getPointDx(i) - path.getPointDx(i - 1)));
					break; //jump out of the segments of the path loop
				}
			}
			
			// Runs on later iterations to find the line holding the far point, once the start
			// point is placed.
			if (lineDistBeforeEndSegm >= 0) {
				//the segment end lies on this line
				double part = (-lineDistBeforeEndSegm)/lineLength;
				endSegmX = endSegmX + path.getPointDx(i - 1);
				endSegmY = endSegmY + path.getPointDy(i - 1);

				if (path3D != null) 
					endSegmZ = endSegmZ + path3D.getPointDz(i - 1);

				endSegmX = endSegmX + part * (path.getPointDx(i - 1) - path.getPointDx(i));
				endSegmY = endSegmY + part * (path.getPointDy(i - 1) - path.getPointDy(i));
				if(path3D != null){
					endSegmZ = endSegmZ + part * (path3D.getPointDz(i - 1) - path3D.getPointDz(i));
				}

				break; //jump out of the segments of the path loop
			}
		}

		if(!jumped){
			//reached the path end -->
			x += path.getPointDx(0);
			y += path.getPointDy(0);

			if(path3D != null){
				z += path3D.getPointDz(0);
			}
		}

		//rotate ?
		if (distBeforeEndSegment > distToTravel) {
			// Past the path start the heading falls back to the direction of the first line,
			// overriding anything found.
			angle = Math.atan2(path.getPointDy(1) - path.getPointDy(0), path.getPointDx(1) - path.getPointDx(0));
			if (path3D != null)
				verticalAngle = Math.atan2(path3D.getPointDz(1) - path3D.getPointDz(0), 
						Utilities.getLength(path.getPointDy(1) - path.getPointDy(0), path.getPointDx(1) - path.getPointDx(0)));
		}


		ctx.jumpTo(x, y, z);
		// Points (0,0),(10,0),(10,10), distBeforeSegment 5 and segmentLength 10 put the agent at
		// (10,5) and the far point at (5,0), giving atan2(5,5), a 45 degree heading.
		if(Double.isNaN(angle)) {  
			//no rotation found yet: use the vector from the segment end point to the current position
			angle = Math.atan2(y - endSegmY, x - endSegmX);
			if(path3D != null) {
				verticalAngle = Math.atan2(z - endSegmZ, Utilities.getLength(y - endSegmY, x - endSegmX));
			}
		}
		ctx.setRotation(angle);
		if(ctx.isAutomaticVerticalRotation()){
			// The vertical angle is applied as computed, as in moveAlongPath.
			ctx.setVerticalRotation(verticalAngle);
		}
	}
	
	/**
	 * Uses only the 2D form of jumpTo and leaves rotation as it is.
	 */
	static void jumpToPathEnd(Agent ctx, Path2D path) {
		int lastPoint = path.getNPoints() - 1;
		ctx.jumpTo(path.getX() + path.getPointDx(lastPoint), path.getY() + path.getPointDy(lastPoint));
	}
	
	/**
	 * Follows owners upward; an agent with no owner is returned as is.
	 */
	static Agent findRootOwner(Agent ctx){
		while(ctx.getOwner() != null){
			ctx = ctx.getOwner();
		}
		return ctx;
	}

	/**
	 * A NaN rotation leaves the current one alone. The vertical rotation is applied only when the
	 * agent has a continuous extension with automatic vertical rotation.
	 */
	static void setPosition(Agent ctx, Position position){
		ctx.setXYZ(position);

		//extra code for rotation

		if(ctx.isAutomaticHorizontalRotation() && !Double.isNaN(position.rotation)){
			ctx.setRotation(position.rotation);
			if(!Double.isNaN(position.verticalRotation)){
				ExtAgentContinuous extCtx = (ExtAgentContinuous)ctx.tryExt(AgentConstants.EXT_AGENT_CONTINUOUS);
				if(extCtx != null && extCtx.isAutomaticVerticalRotation()){
					ctx.setVerticalRotation(position.verticalRotation);
				}
			}
		}
	}

	/**
	 * The returned position is discarded; a null provider does nothing.
	 */
	static void refreshLocation(AnimationStaticLocationProvider provider){
		if(provider != null){
			provider.getPosition(0, Integer.MAX_VALUE, null);
		}
	}

	/**
	 * Matches the Arrays.toString layout per row, so {{1,2},{}} gives "[[1, 2], []]" and a null
	 * row prints "null".
	 */
	static String int2DToString(int [][] array){
		if(array == null){
			return "null";
		}
		int iMax = array.length - 1;
		if(iMax == -1)
			return "[]";
		StringBuilder b = new StringBuilder();
		b.append('[');
		for(int i = 0; ; i++){
			b.append(Arrays.toString(array[i]));
			if(i == iMax)
				return b.append(']').toString();
			b.append(", ");
		}
	}

	/**
	 * Agent names are listed, with "<null>" standing in for null entries.
	 */
	static String agentsToString(Agent[] array){
		if(array == null){
			return "null";
		}
		int iMax = array.length - 1;
		if(iMax == -1)
			return "[]";
		StringBuilder b = new StringBuilder();
		b.append('[');
		for(int i = 0; ; i++){
			b.append(array[i] != null ? array[i].getName() : "<null>");
			if(i == iMax)
				return b.append(']').toString();
			b.append(", ");
		}
	}

	/**
	 * Matching is by identity and removes only the first occurrence. Not finding the element
	 * returns the same array; otherwise the new array keeps the runtime component type, so
	 * removing b from [a,b,c] copies a, then c into slot 1.
	 */
	@SuppressWarnings("unchecked")
	static <T> T [] removeElement(T [] array, T element){
		int i = 0;
		for(; i < array.length; i++){
			if(array[i] == element){
				break;
			}
		}
		if(i == array.length){
			//element not found
			return array;
		}
		T [] newArray = (T [])Array.newInstance(array.getClass().getComponentType(), array.length - 1);
		System.arraycopy(array, 0, newArray, 0, i);
		System.arraycopy(array, i + 1, newArray, i, array.length - i - 1);
		return newArray;
	}

	/**
	 * Follows the collection's iteration order, counting the index down once per element.
	 */
	static <T> T getElementAt(Collection<T> collection, int index){
		if(index < 0){
			throw new IndexOutOfBoundsException("Index: "+index+", Size: "+collection.size()); 
		}
		
		for(T element : collection){
			if(index-- == 0){
				return element;
			}
		}
		// After the loop index has dropped by the size, so adding the size back reports the
		// requested index: size 3 and index 5 end at 2 and print 5.
		throw new IndexOutOfBoundsException("Index: "+(index + collection.size())+", Size: "+collection.size());
	}

	/**
	 * Priority 2.0 with preemption and PP_TERMINATE_SERVING gives "P-2-P-T"; 1.5 without
	 * preemption and PP_NO_PREEMPTION gives "P-1.5-N-NP". Any other policy leaves a trailing dash.
	 */
	static String describePriority(ResourceTaskPrioritySettings priorities){
		StringBuilder sb = new StringBuilder();
		sb.append("P-");
		double p = priorities.priority();
		// Values beyond the int range fail this test because the cast saturates, so 1e15 prints as
		// "1.0E15".
		if((int)p == p){ //priority has no fraction - drop trailing zero
			sb.append((int)p);
		}else{
			sb.append(p);
		}
		sb.append("-");

		sb.append(priorities.mayPreempt() ? "P" : "N").append("-");
		switch(priorities.preemptionPolicy()){
			case PP_TERMINATE_SERVING:
				sb.append("T");
				break;
			case PP_CONTINUE_WITHOUT_RESOURCE:
				sb.append("C");
				break;
			case PP_NO_PREEMPTION:
				sb.append("NP");
				break;
			case PP_SEIZE_ANY_RESOURCE:
				sb.append("S");
				break;
			case PP_WAIT_FOR_ORIGINAL_RESOURCE:
				sb.append("W");
				break;
			default:
				break;
		}

		return sb.toString();
	}

    /**
     * Compares two task priority settings: higher priority first, then the one that may preempt, then the suspended one.
     * -1 = first is higher prio, so should be ordered earlier
     * 1 = second is higher prio, so first should be ordered later
     * 0 = same priority level
     */
	public static int comparePriority(ResourceTaskPrioritySettings settings1, ResourceTaskPrioritySettings settings2){
        // Arguments are swapped so the higher priority sorts first: priorities 5 and 3 give
        // compare(3,5), which is -1.
        int res = Double.compare(settings2.priority(), settings1.priority());
        if(res == 0){
            if(settings1.mayPreempt()){
                res = settings2.mayPreempt() ? 0 : -1;
            }else{
                res = settings2.mayPreempt() ? 1 : 0;
            }
        }

        if(res == 0){
            boolean suspended1 = settings1.isSuspended();
            boolean suspended2 = settings2.isSuspended();
            res = suspended1 ? (suspended2 ? 0 : -1) : (suspended2 ? 1 : 0);
        }

        return res;
    }

    /**
     * The cast to the caller's T is unchecked, so a wrong type only fails where the result is
     * used.
     */
    public static <T extends Agent> T getResourceUnitAgent(Agent agent){
		ResourceUnitExtension taskExt = agent.ext(RESOURCE_UNIT_EXT_CLASS);
		return getExtensionAgent(taskExt);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Agent> T getExtensionAgent(ResourceUnitExtension taskExt){
		return (T)taskExt.getUnitAgent();
	}

	/**
	 * Only entity tasks carry an entity; any other task, or null, gives null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Agent> T getTaskEntity(ResourceUnitTask task){
		return task instanceof ResourceUnitEntityTask ? (T)((ResourceUnitEntityTask)task).getEntity() : null;
	}

	public static ResourceType getResourceType2(Agent agent)
	{
		ResourceUnitExtension resourceUnit = agent.ext(RESOURCE_UNIT_EXT_CLASS);
		return resourceUnit.getResourceType();
	}

	/**
	 * The current task must be a ResourceUnitEntityServiceSubtask, or the cast throws
	 * ClassCastException.
	 */
	public static Seize<?> getCurrentSeize(ResourceUnitExtension resourceUnit){
		ResourceUnitEntityServiceSubtask currentServiceTask = (ResourceUnitEntityServiceSubtask) resourceUnit.currentTask();
		return currentServiceTask.serviceTask.seize; 
	}

	public static Seize<?> getAgentSeize(Agent agent){
		return getCurrentSeize(agent.ext(RESOURCE_UNIT_EXT_CLASS));
	}

    /**
     * A null or empty outer array counts as empty, as does any zero-length inner array.
     */
    public static boolean hasEmptyPool(ResourcePool[][] pools) {
        if(pools == null || pools.length == 0){
            return true;
        }

        for(ResourcePool[] pool : pools){
            if(pool.length == 0){
                return true;
            }
        }
        return false;
    }

	static String portName(Port<?, ?> port){
		return port != null ? port.getFullName() : String.valueOf(port);
	}

	/**
	 * The last case casts to Agent, so an access that is neither a rack descriptor nor a pallet
	 * rack must be an agent.
	 */
	static String accessName(PalletRackAccess<?> access){
		return access instanceof RackDescriptor_xjal ? ((RackDescriptor_xjal)access).palletRack.getName() :
				access instanceof PalletRack ? ((PalletRack)access).getName() : ((Agent)access).getFullName();
	}

	/**
	 * The infinity flag wins over the limit, which is then ignored.
	 */
	static String formatValue(int limit, boolean infinity){
		return infinity ? Messages.getMessage(Messages.maximumText) : Utilities.format(limit);
	}

	/**
	 * Null-safe, unlike calling ext directly.
	 */
	static ExtEntityImpl getEntityExt(Agent entity){
		return entity != null ? entity.ext(ENTITY_EXT_CLASS) : null;
	}

	static TimeUnits getTimeUnit2(Agent agent){
		return agent.getEngine().getTimeUnit();
	}
}
