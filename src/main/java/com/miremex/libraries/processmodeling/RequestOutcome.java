/*
 * Lists the six combinations of three request flags (accepted, consumed, pool done); among these
 * constants, consumed is set only together with accepted.
 */
package com.miremex.libraries.processmodeling;

enum RequestOutcome {
  
  NO(false, false, false),
  NO_POOL_DONE(false, false, true),
  YES(true, false, false),
  YES_POOL_DONE(true, false, true),
  YES_CONSUMED(true, true, false),
  YES_CONSUMED_POOL_DONE(true, true, true);

  /**
   * The third argument is stored as poolDone.
   */
  RequestOutcome(boolean accepted, boolean consumed, boolean done) {
    this.accepted = accepted;
    this.consumed = consumed;
    this.poolDone = done;
  }

  boolean isAccepted() {
    return accepted;
  }
  
  boolean isConsumed() {
    return consumed;
  }
  
  boolean isPoolDone() {
    return poolDone;
  }
  
  private boolean accepted;
  private boolean consumed;
  private boolean poolDone;
}
