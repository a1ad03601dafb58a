// Stand-in for org.linphone.core.LinphoneCoreListenerBase (linphone SIP engine; see LinphoneCore):
// LinphoneCoreListener with empty methods.
package org.linphone.core;

public class LinphoneCoreListenerBase implements LinphoneCoreListener {

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    @Override
    public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {
    }

    @Override
    public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
    }
}
