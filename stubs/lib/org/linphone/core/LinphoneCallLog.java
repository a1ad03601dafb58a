// Stand-in for org.linphone.core.LinphoneCallLog (linphone SIP engine; see LinphoneCore): how a call
// went. Success once connected; an unanswered call the callee refuses is Declined; one the caller
// gives up is Aborted on the caller's side and Missed on the callee's.
package org.linphone.core;

public class LinphoneCallLog {

    public enum CallStatus {
        Success, Aborted, Missed, Declined
    }

    private final CallDirection direction;
    private final long timestamp = System.currentTimeMillis();
    volatile CallStatus status;
    volatile int duration;

    LinphoneCallLog(CallDirection direction) {
        this.direction = direction;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public CallStatus getStatus() {
        return status;
    }

    /** Seconds from connection to end; 0 for a call that never connected. */
    public int getCallDuration() {
        return duration;
    }

    /** Start of the call, epoch milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }
}
