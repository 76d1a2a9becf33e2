package com.miremex.libraries.processmodeling;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over an ordered set of iterables as if it was a single iterator.
 * The iterator of the next iterable is obtained only after the previous one is exhausted;
 * the first one is obtained in the constructor.
 * <p>This class does not allow modification of the underlying collections.
 * The class is not thread-safe.
 * 
 * @see IteratorChain
 */
class IterableChain<E> implements Iterator<E> {

  private final Iterable<E>[] iterables;
  private Iterator<E> current;
  private int index;
  
  /**
   * Constructs a new iterator that delegates to the given iterables in order.
   * 
   * @param iterables the iterables to chain
   */
  public IterableChain(Iterable<E> ... iterables) {
    this.iterables = iterables;
    index = 0;
    // Throws on an empty argument list; at least one iterable is required.
    current = iterables[index].iterator();
    // Skips leading empty iterables so hasNext reflects real elements.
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
    // Valid because advance always leaves index on an iterable with elements or past the end.
    if (index < iterables.length) {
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
    E next = current.next();
    advance();
    return next;
  }
  
  private void advance() {
    while (index < iterables.length && ! current.hasNext()) {
      ++index;
      // Iterators are created lazily, only after the previous one is exhausted.
      current = index < iterables.length ? iterables[index].iterator() : null;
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
