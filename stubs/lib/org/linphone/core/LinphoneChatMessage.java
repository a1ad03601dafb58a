// Stand-in for org.linphone.core.LinphoneChatMessage (linphone SIP engine; see LinphoneCore): a SIP
// MESSAGE with its custom headers.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LinphoneChatMessage {

    public enum State {
        InProgress, Delivered, NotDelivered
    }

    public interface StateListener {
        void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, LinphoneChatMessage.State state);
    }

    private final String text;
    private final LinphoneAddress from;
    private final long time = System.currentTimeMillis();
    private final Map<String, String> headers = new HashMap<String, String>();

    LinphoneChatMessage(String text, LinphoneAddress from) {
        this.text = text;
        this.from = from;
    }

    public String getText() {
        return text;
    }

    public LinphoneAddress getFrom() {
        return from;
    }

    /** Epoch milliseconds at which the message was made. */
    public long getTime() {
        return time;
    }

    public String getCustomHeader(String name) {
        return headers.get(name);
    }

    public void addCustomHeader(String name, String value) {
        headers.put(name, value);
    }
}
