/*
 * Interface for a store of TimedEvents that schedule adds to and remove withdraws from.
 */
package com.miremex.libraries.processmodeling;

import java.io.Serializable;

interface EventScheduler extends Serializable {
  void schedule(TimedEvent event);
  void remove(TimedEvent event);
}
