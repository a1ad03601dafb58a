// Stand-in for org.linphone.core.LinphoneChatRoom (linphone SIP engine; see LinphoneCore).
package org.linphone.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneChatRoom {

    private final LinphoneCore core;
    private final LinphoneAddress peer;
    /**
     * Received messages never enter it, unlike the engine's history, which holds both directions.
     */
    private final List<LinphoneChatMessage> history = new CopyOnWriteArrayList<LinphoneChatMessage>();

    LinphoneChatRoom(LinphoneCore core, LinphoneAddress peer) {
        this.core = core;
        this.peer = peer;
    }

    public LinphoneChatMessage createLinphoneChatMessage(String text) {
        return new LinphoneChatMessage(text, core.getIdentity());
    }

    public void sendMessage(LinphoneChatMessage message, LinphoneChatMessage.StateListener listener) {
        history.add(message);
        core.send(message, listener);
    }

    /** The messages sent to the peer in this room, oldest first. */
    public LinphoneChatMessage[] getHistory() {
        return history.toArray(new LinphoneChatMessage[0]);
    }
}
