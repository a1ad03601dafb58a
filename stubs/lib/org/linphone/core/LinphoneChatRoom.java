// Stand-in for org.linphone.core.LinphoneChatRoom (linphone SIP engine; see LinphoneCore).
package org.linphone.core;

public class LinphoneChatRoom {

    private final LinphoneCore core;
    private final LinphoneAddress peer;

    LinphoneChatRoom(LinphoneCore core, LinphoneAddress peer) {
        this.core = core;
        this.peer = peer;
    }

    public LinphoneAddress getPeerAddress() {
        return peer;
    }

    public LinphoneChatMessage createLinphoneChatMessage(String text) {
        return new LinphoneChatMessage(text, core.getIdentity());
    }

    public void sendMessage(LinphoneChatMessage message, LinphoneChatMessage.StateListener listener) {
        core.send(message, listener);
    }
}
