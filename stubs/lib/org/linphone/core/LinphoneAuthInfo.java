// Stand-in for org.linphone.core.LinphoneAuthInfo (linphone SIP engine; see LinphoneCore): the
// credentials for an account.
package org.linphone.core;

/**
 * Holds values with none of the engine's getters.
 */
public class LinphoneAuthInfo {

    private final String username;
    private final String password;
    private final String realm;
    private final String domain;

    LinphoneAuthInfo(String username, String password, String realm, String domain) {
        this.username = username;
        this.password = password;
        this.realm = realm;
        this.domain = domain;
    }
}
