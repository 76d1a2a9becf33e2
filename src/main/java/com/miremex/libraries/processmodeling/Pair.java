package com.miremex.libraries.processmodeling;

import java.io.Serializable;

/**
 * Simple class holding two objects A and B.
 */
class Pair<A, B> implements Serializable {
  
  /**
   * Both values may be null; the pair is immutable only by reference.
   */
  final A a;
  final B b;
  
  /** 
   * Creates a Pair of two values A and B.
   */
  Pair(A a, B b) {
    this.a = a;
    this.b = b;
  }

  private static final long serialVersionUID = 1L;
}
