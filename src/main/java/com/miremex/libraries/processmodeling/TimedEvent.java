/*
 * An event with a time and a fire action; events compare by getTime with Double.compare, so
 * earlier times sort first.
 */
package com.miremex.libraries.processmodeling;

import java.io.Serializable;

interface TimedEvent extends Serializable, Comparable {
  double getTime();
  void fire();

  default int compareByTime(TimedEvent other) {
    return Double.compare(getTime(), other.getTime());
  }

  @Override
  default int compareTo(Object other) {
    return compareByTime((TimedEvent)other);
  }
}
