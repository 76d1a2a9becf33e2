package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.PositionChoiceMode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Class that implements allocation of positions on {@link INode}s. 
 * <p>A node can be {@link GISRegion}, {@link AreaNode} or simple node without attractors. Allocated positions
 * are represented by {@link NodePosition} class instances that hold the reference to the node.
 */
class PositionAllocator implements Serializable {

  /**
   * Mapping between {@link INode} and allocation slot for it.
   */
  Map<INode, NodeSlots> slotsByNode = new HashMap<INode, NodeSlots>();

  /**
   * Returns allocation slot ({@link NodeSlots}) for specified node {@code n}.
   */
  private NodeSlots getSlots(INode n) {
    NodeSlots nes = slotsByNode.get(n);
    if (nes == null) {
      nes = new NodeSlots(n);
      slotsByNode.put(n, nes);
    }
    return nes;
  }
  
  private NodePosition createPosition(NodeSlots nes, INode n, Agent caller) {
    NodePosition position = new NodePosition();
    position.node = n;
    // The slot index picks which of the node's limit positions is written into position.
    final int id = nes.assign(position, caller);
    n.getPosition(id, nes.limit, position);
    return position;
  }
  
  /** Allocates {@link NodePosition} for given {@link INode} {@code n}. */
  NodePosition acquire(INode n, Agent caller) {
    final NodeSlots nes = getSlots(n);
    return createPosition(nes, n, caller);
  }
  
  /** Releases given {@linkplain NodePosition}. */
  boolean release(NodePosition nap) {
    // A position already released has a null node, so a repeated release returns false.
    if (nap==null || nap.node==null) return false;
    NodeSlots slots = slotsByNode.get(nap.node);
    if (slots!=null) {
      slots.free(nap);
      nap.node = null;
      return true;
    } else
      return false;
  }
  
  /** Allocates {@link NodePosition}s on given nodes. */
  NodePosition[] acquireMany(INode[] nodes, int count, Agent caller) {
    if (nodes==null || nodes.length==0) {
      throw new IllegalArgumentException(Messages.formatMessage(Messages.parameterNotSpecified, "nodes")); //$NON-NLS-1$
    }

    NodeSlots[] slots = new NodeSlots[nodes.length];
    int startIndex = 0;
    // Starts from the node with the lowest occupancy ratio; on ties the earliest node wins because
    // the comparison is strict.
    double filledness = Double.POSITIVE_INFINITY;
    for (int i = 0; i<nodes.length; i++) {
      final INode node = nodes[i];
      final NodeSlots nap = getSlots(node);
      slots[i] = nap;
      
      final double nodeFilledness = nap.occupancyRatio();
      if (nodeFilledness < filledness) {
        filledness  = nodeFilledness;
        startIndex = i;
      }
    }

    NodePosition[] r = new NodePosition[count];
    if (count <= 0)
      return r;    

    int assigned = 0;
    int targetIndex = startIndex;
    // Once every node is full, positions are still assigned round-robin beyond the limits instead
    // of failing.
    boolean noFreeSlots = !hasFreeSlot(slots);
    while (true) {
      // assigning slots round-robin starting from the least filled node
      final NodeSlots slot = slots[targetIndex];
      boolean hadCapacity = false;
      if (noFreeSlots || (hadCapacity = slot.hasCapacity())) {
        r[assigned] = createPosition(slot, nodes[targetIndex], caller);
        if (++assigned >= count) 
          break; // all positions assigned
        // Rescans only when this node has just become full, which is the only time the answer can
        // change.
        if (hadCapacity && !slot.hasCapacity()) 
          noFreeSlots = !hasFreeSlot(slots);
      }
      // Terminates only because count is positive and each pass either assigns or finds a free
      // node.
      targetIndex = (targetIndex+1) % slots.length;
    }
    return r;
  }

  /**
   * Returns {@code true} if any of given slots has free space. 
   */
  private static boolean hasFreeSlot(NodeSlots[] slots) {
    for (NodeSlots slot : slots) {
      if (slot.hasCapacity()) return true;
    }
    return false;
  }
  
  /** Releases allocated positions. */
  void releaseAll(NodePosition[] array) {
    for (NodePosition nap : array) {
      release(nap);
    }
  }
  
  /**
   * Class that represents allocation slots for <{@link INode}> and stores mappings from {@code Object} to indexes.
   */
  private class NodeSlots implements Serializable {
    /** Indexes that were already occupied but then freed */
    LinkedHashSet<Integer> freeIndices = new LinkedHashSet<Integer>();
    
    /** Mapping between "anonymous" objects and node-slots that are taken by those objects */
    Map<Object, Integer> occupants = new HashMap<Object, Integer>();
    
    /** The corresponding node */
    final INode node;

    /** Max number of slots in {@link #node} */ 
    final int limit;
    
    /**
     * Creates allocation slots for {@code node}; the limit is the attractor count for an {@link AreaNode}
     * in {@link PositionChoiceMode#POSITION_CHOICE_BY_ATTRACTORS} mode.
     */
    NodeSlots(INode node) {
      if (node == null) throw new RuntimeException(Messages.formatMessage(Messages.parameterNotSpecified, "node")); //$NON-NLS-1$
      this.node = node;
      
      if (node instanceof AreaNode) {
        AreaNode area = (AreaNode)node;
        limit = (area.getPositionChoiceMode() == PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS) 
            ? area.getAttractors().size() : 100;
      } else if (node instanceof GISRegion) {
        limit = 100; // the maximum positions count for GISRegion node
      } else {
        limit = 1; // a non-area node has a single position
      }
      if (limit == 0) {
        throw new RuntimeException(String.format("Zero limit of positions in node %s", node.getName())); //$NON-NLS-1$
      }
    }

    /**
     * Assigns a slot index to object obj, reusing freed indexes first, and returns it.
     */
    int assign(Object obj, Agent caller) {
      final Integer index;
      if (!freeIndices.isEmpty()) {
        Iterator<Integer> it = freeIndices.iterator();
        index = it.next();
        it.remove();
      } else {
        // With no freed indexes, indexes 0 to size-1 are all taken, so size is the next unused
        // one; it can exceed limit when nodes are overfilled.
        index = occupants.size();
      }
      Integer previous = occupants.put(obj, index);
      if (previous != null) {
        // The same object already held a slot; the old index is overwritten and reported.
        caller.error("Trying to acquire two positions in node %s: %s and %s", node.getName(), previous, index);
      }
      return index;     
    }
    
    /** Frees up released position. */
    void free(Object ob) {
      final Integer i = occupants.remove(ob);
      // Freed indexes are reused in the order they were freed.
      if (i != null) freeIndices.add(i);
    }

    /**
     * Returns the ratio between the number of occupied slots and this node limit.
     */
    double occupancyRatio() {
      return occupants.size() / (double) limit;
    }
    
    /** 
     * Returns {@code true} if this node has at least one free position.
     */
    boolean hasCapacity() {
      return occupants.size() < this.limit;
    }
    
    private static final long serialVersionUID = 1L;
  }

  private static final long serialVersionUID = 1L;
}
