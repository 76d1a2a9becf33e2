package com.miremex.libraries.processmodeling;

import com.miremex.engine.Position;
import com.miremex.engine.markup.INode;

/** 
 * This class represents position on a <{@link INode}> and has reference to the node. 
 * <p>A NodePosition instance is returned by {@link PositionAllocator#acquire} method with specified node;
 * {@link PositionAllocator#release} releases it.
 */
class NodePosition extends Position {

  /** The node that position is allocated on */
  public INode node;

  private static final long serialVersionUID = 1L;

  public NodePosition() {
  }

  public String toString() {
    // Shows "<null>" for a released position, because release clears node.
    return String.valueOf((node != null) ? node.getName() : "<null>") + ", " + super.toString();
  }

}
