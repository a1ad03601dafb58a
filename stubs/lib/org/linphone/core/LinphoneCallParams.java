// Stand-in for org.linphone.core.LinphoneCallParams (linphone SIP engine; see LinphoneCore): one
// side's call parameters, with the custom SIP headers its INVITE carries.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LinphoneCallParams {

    private final Map<String, String> headers = new HashMap<String, String>();
    private boolean videoEnabled;
    private boolean lowBandwidth;
    private LinphoneCore.MediaEncryption encryption = LinphoneCore.MediaEncryption.None;

    LinphoneCallParams() {
    }

    public void addCustomHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getCustomHeader(String name) {
        return headers.get(name);
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    /**
     * Write-only here; the engine's class also has isLowBandwidthEnabled.
     */
    public void enableLowBandwidth(boolean enabled) {
        lowBandwidth = enabled;
    }

    public void setMediaEncryption(LinphoneCore.MediaEncryption encryption) {
        this.encryption = encryption;
    }

    public LinphoneCore.MediaEncryption getMediaEncryption() {
        return encryption;
    }
}
