// Stand-in for org.linphone.core.LinphoneCoreFactory (linphone SIP engine; see LinphoneCore).
package org.linphone.core;

import android.content.Context;

public class LinphoneCoreFactory {

    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    /**
     * Never throws here, unlike linphone's createLinphoneCore, which declares
     * LinphoneCoreException.
     */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Context context) {
        return new LinphoneCore(listener, context);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String password, String realm, String domain) {
        return new LinphoneAuthInfo(username, password, realm, domain);
    }
}
