// Stand-in for org.linphone.core.LinphoneAddress (linphone SIP engine; see LinphoneCore): a SIP URI
// such as "sip:uid@domain:443".
package org.linphone.core;

public class LinphoneAddress {

    private final String uri;

    LinphoneAddress(String uri) {
        // Any text is accepted; the engine refuses unparsable URIs.
        this.uri = uri.startsWith("sip:") ? uri : "sip:" + uri;
    }

    public String getUserName() {
        String rest = uri.substring("sip:".length());
        int at = rest.indexOf('@');
        return at < 0 ? rest : rest.substring(0, at);
    }

    @Override
    public String toString() {
        return uri;
    }
}
