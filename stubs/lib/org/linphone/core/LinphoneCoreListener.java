// Stand-in for org.linphone.core.LinphoneCoreListener (linphone SIP engine; see LinphoneCore): the
// callbacks the app uses. The stand-in calls them on the main thread.
package org.linphone.core;

public interface LinphoneCoreListener {

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken);

    void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message);
}
