/*
 * Keeps a set ordered by a comparator, grouping elements that compare equal into one bucket in a
 * TreeMap. Each bucket serves as both key and value, and EntryComparator unwraps buckets to their
 * representative element, so a bare element can be used as a lookup key. The outer class tracks
 * size and a modification count. Its iterator walks the buckets in order, then each bucket's
 * elements, and fails fast on changes made outside it.
 */
package com.miremex.libraries.processmodeling;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

class SortedBucketSet<E> extends AbstractSet<E> implements Serializable, Set<E> { 

  /**
   * Keys are Bucket instances, or bare elements during lookups; each value is the same Bucket as
   * its key.
   */
  private final TreeMap<Object, Bucket<E>> buckets;
  private int size = 0;

  /**
   * Transient, so it restarts at 0 after deserialization; only live iterators compare against it.
   */
  private transient int modCount = 0;
  private final static boolean DEBUG = false;

  public SortedBucketSet(Comparator<? super E> comparator) {
    this.buckets = new TreeMap<Object, Bucket<E>>(new EntryComparator<E>(comparator));
  }

  public SortedBucketSet() {
    this(new NaturalComparator<E>());
  }

  @SuppressWarnings("unchecked")
  public Comparator<? super E> comparator() {
    // The cast holds because both constructors install an EntryComparator.
    EntryComparator<E> c = (EntryComparator<E>) buckets.comparator();
    return c.comparator;
  }

  public int size() {
    return size;
  }

  public boolean contains(Object o) {
    // The map finds the bucket whose element ties in order with o; the bucket then checks real
    // membership, so an element that only ties in order is not reported as contained.
    Bucket<E> bucket = buckets.get(o);
    if (bucket != null && bucket.contains(o)) {
      return true;
    }
    return false;
  }

  public Iterator<E> iterator() {
    return new SetIterator();
  }

  public boolean add(E element) {
    // A new bucket goes in as its own key. For an existing bucket, add returns false on a
    // duplicate, leaving size and modCount unchanged.
    Bucket<E> bucket = buckets.get(element);
    if (bucket == null) {
      bucket = new Bucket<E>(element);
      buckets.put(bucket, bucket);
    } else if (! bucket.add(element)) {
      return false;
    }
    ++size;
    ++modCount;
    return true;
  }

  @SuppressWarnings("unchecked")
  public boolean remove(Object o) {
    Bucket<E> bucket = buckets.get(o);
    if (bucket == null) {
      return false;
    } else if (! bucket.remove(o)) {
      return false;
    }
    // An emptied bucket has a null element, which the comparator could not order.
    if (bucket.isEmpty()) {
      // the bucket key compares by its element, so restore it temporarily to locate the map entry
      bucket.element = (E) o;
      buckets.remove(o);
      bucket.element = null;
    } 
    --size;
    ++modCount;
    return true;
  }

  public void clear() {
    buckets.clear();
    size = 0;
    // Bumping modCount makes any open iterator throw on its next call.
    ++modCount;
  }

  @SuppressWarnings("unchecked")
  public E first() {
    // Returns the representative of the lowest bucket; on an empty set, TreeMap.firstKey throws
    // NoSuchElementException.
    return ((Bucket<E>) buckets.firstKey()).getElement();
  }

  final private class SetIterator implements Iterator<E> {

    private final Iterator<Bucket<E>> bucketIterator;
    private int expectedModCount;
    private Bucket<E> currentBucket;
    private Iterator<E> elementIterator;

    private SetIterator() {
      bucketIterator = buckets.values().iterator();
      expectedModCount = modCount;
    }

    public boolean hasNext() {
      // Buckets are dropped from the map when they empty, so any remaining bucket still has an
      // element to return.
      if (! bucketIterator.hasNext() && 
          (elementIterator == null  || !elementIterator.hasNext())) {
        return false;
      }
      return true;
    }

    public E next() {
      if (modCount != expectedModCount) {
        throw new ConcurrentModificationException();
      }
      // Moves to the next bucket only once the current bucket's elements are used up.
      if (elementIterator == null || ! elementIterator.hasNext()) {
        currentBucket = bucketIterator.next();
        elementIterator = currentBucket.iterator();
      }
      return elementIterator.next();
    }

    public void remove() {
      if (elementIterator == null) {
        throw new IllegalStateException();
      }
      if (modCount != expectedModCount) {
        throw new ConcurrentModificationException();
      }
      elementIterator.remove();
      // If the removal emptied the bucket, its map entry is dropped through the bucket iterator.
      // Resetting expectedModCount keeps this iterator valid, while other open iterators will
      // fail.
      if (currentBucket.isEmpty()) {
        bucketIterator.remove();
        currentBucket = null;
        elementIterator = null;
      }
      --size;
      ++modCount;
      expectedModCount = modCount;
    }
  }

  private final static class NaturalComparator<E> implements Serializable, Comparator<E> {

    @SuppressWarnings("unchecked")
    public int compare(E c1, E c2) {
      // Elements that are not Comparable fail here with ClassCastException.
      Comparable<E> o1 = (Comparable<E>) c1;
      return o1.compareTo(c2);
    }

    private static final long serialVersionUID = 7199025391115776955L;
  }

  private final static class EntryComparator<E> implements Serializable, Comparator<Object> {

    private Comparator<? super E> comparator;

    EntryComparator(Comparator<? super E> comparator) {
      this.comparator = comparator;
    }

    @SuppressWarnings("unchecked")
    public int compare(Object c1, Object c2) {

      // Unwraps buckets so map keys and bare lookup elements compare on the same terms.
      if (c1 instanceof Bucket) {
        c1 = ((Bucket<E>) c1).getElement();
      }
      if (c2 instanceof Bucket) {
        c2 = ((Bucket<E>) c2).getElement();
      }
      return comparator.compare((E) c1, (E) c2);
    }

    private static final long serialVersionUID = 7354497905055958607L;
  }

  private static class Bucket<E> implements Serializable {

    /**
     * The representative that orders the bucket; null marks the bucket as empty.
     */
    E element;
    /**
     * Stays null while the bucket holds one element. Once created, it holds every element,
     * including the representative.
     */
    private Collection<E> elements = null;

    Bucket(E element) {
      if (element == null) {
        throw new IllegalArgumentException();
      }
      this.element = element;
    }

    Iterator<E> iterator() {
      if (elements != null ) {
        return new BucketIterator();
      } else {
        return new ElementIterator();
      }
    }

    boolean contains(Object element) {
      // A single element matches by identity; a grouped bucket matches through the set's equals.
      return (elements == null) ? this.element == element : elements.contains(element);
    }

    boolean add(E element) {
      if (elements == null) {
        // Promotes to a LinkedHashSet seeded with the current representative, so insertion order
        // is kept and the oldest element comes first.
        elements = new LinkedHashSet<E>();
        elements.add(this.element);
      }
      return elements.add(element);
    }

    boolean remove(Object element) {
      if (elements == null) {
        if (element == this.element) {
          this.element = null;
          return true;
        }
        return false;
      } else {
        if (elements.remove(element)) {
          // If the representative was the one removed, the oldest remaining element takes its
          // place, or null when none are left.
          if (! elements.contains(this.element)) {
            refreshElement();
          }
          return true;
        }
        return false;
      }
    }

    private void refreshElement() {
      element = elements.isEmpty() ? null : elements.iterator().next();
    }

    E getElement() {
      return element;
    }

    boolean isEmpty() {
      return element == null;
    }

    private final class ElementIterator implements Iterator<E> {

      /**
       * Set when the iterator is created, so the single element is returned at most once.
       */
      boolean pending = Bucket.this.element != null;

      public boolean hasNext() {
        return pending;
      }

      public E next() {
        if (!pending) {
          throw new NoSuchElementException();
        }
        pending = false;
        return Bucket.this.element;
      }

      public void remove() {
        // Removal is allowed only after next has returned the element.
        if (pending) {
          throw new IllegalStateException();
        }
        Bucket.this.element = null;
      }
    }

    private final class BucketIterator implements Iterator<E> {

      Iterator<E> iterator = Bucket.this.elements.iterator();
      boolean lastWasElement = false;

      public boolean hasNext() {
        return iterator.hasNext();
      }

      public E next() {
        E next = iterator.next();
        // Identity check: removing the representative forces a new one to be chosen.
        lastWasElement = (next == Bucket.this.element);
        return next;
      }

      public void remove() {
        iterator.remove();
        if (lastWasElement) {
          refreshElement();
        }
      }
    }

    private static final long serialVersionUID = 585666660935949354L;
  }

  private static final long serialVersionUID = 757799540318424352L;
}
