// Stand-in for org.linphone.core.LinphoneProxyConfig (linphone SIP engine; see LinphoneCore): the
// account the core registers with. There is no SIP server, so nothing is sent on register.
package org.linphone.core;

public class LinphoneProxyConfig {

    private final String identity;
    private final String proxy;
    private volatile boolean register;

    LinphoneProxyConfig(String identity, String proxy, boolean enableRegister) {
        this.identity = identity;
        this.proxy = proxy;
        this.register = enableRegister;
    }

    public LinphoneProxyConfig edit() {
        return this;
    }

    public void enableRegister(boolean enable) {
        register = enable;
    }

    /**
     * Empty; linphone's done() commits edits begun by edit(), but here they apply at once.
     */
    public void done() {
    }

    public String getIdentity() {
        return identity;
    }
}
