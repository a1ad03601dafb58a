// Stand-in for org.linphone.core.LinphoneCall (linphone SIP engine; see LinphoneCore).
package org.linphone.core;

public class LinphoneCall {

    public enum State {
        IncomingReceived, OutgoingInit, OutgoingProgress, Connected, Error, CallEnd, CallReleased
    }

    private final LinphoneAddress remoteAddress;
    private final LinphoneCallParams params;
    private final LinphoneCallLog log;
    volatile LinphoneCallParams remoteParams;
    volatile State state;
    volatile long connectedAt;

    LinphoneCall(LinphoneAddress remoteAddress, CallDirection direction, LinphoneCallParams params,
            LinphoneCallParams remoteParams) {
        this.remoteAddress = remoteAddress;
        this.params = params;
        this.remoteParams = remoteParams;
        this.log = new LinphoneCallLog(direction);
        this.state = direction == CallDirection.Incoming ? State.IncomingReceived : State.OutgoingInit;
    }

    public String getRemoteUserAgent() {
        // Fixed here; the engine reports the far end's User-Agent header.
        return "Linphone stand-in";
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    /** The far end's parameters: the caller's INVITE for an incoming call, the answer for an outgoing one. */
    public LinphoneCallParams getRemoteParams() {
        return remoteParams;
    }

    /** This side's parameters (what the far end receives). */
    public LinphoneCallParams getCurrentParams() {
        // Never updated by negotiation, unlike the engine's current params.
        return params;
    }

    public State getState() {
        return state;
    }

    public LinphoneCallLog getCallLog() {
        return log;
    }
}
