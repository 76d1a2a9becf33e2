package com.miremex.libraries.processmodeling;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over an ordered set of iterators as if it was a single iterator.
 * Empty iterators are skipped.
 * <p>This class does not allow modification of the underlying collections.
 * The class is not thread-safe.
 * 
 * @see IterableChain
 */
class IteratorChain<E> implements Iterator<E> {

  private final Iterator<E>[] iterators;
  private int index;
  
  /**
   * Constructs a new iterator that delegates to the given iterators in order.
   * 
   * @param iterators the iterators to chain
   */
  public IteratorChain(Iterator<E> ... iterators) {
    this.iterators = iterators;
    index = 0;
    // Skips empty iterators up front so hasNext can rely on index alone.
    advance();
  }
  
  /**
   * Checks if there is a next element.
   * <p>
   * This iterator is exhausted when the last delegate iterator is exhausted.
   * 
   * @return true if there is another object to return
   */
  public boolean hasNext() {
    // Correct only while the delegates are not advanced from outside this chain.
    if (index < iterators.length) {
      return true;
    }
    return false;
  }
  
  /**
   * Gets the next element from the iterator.
   * 
   * @return the next object
   * @throws NoSuchElementException if {@link #hasNext()} returns false
   */
  public E next() {
    if (! hasNext()) {
      throw new NoSuchElementException();
    }
    E next = iterators[index].next();
    advance();
    return next;
  }
  
  private void advance() {
    while (index < iterators.length && ! iterators[index].hasNext()) {
      ++index;
    }
  }
  
  /**
   * Removal is unsupported, always throws UnsupportedOperationException.
   * 
   * @throws UnsupportedOperationException if remove is called
   */
  public void remove() {
    throw new UnsupportedOperationException(Messages.getMessage(Messages.iteratorModification));
  }
}
