// Stand-in for org.linphone.core.CallDirection (linphone SIP engine; see LinphoneCore).
package org.linphone.core;

public enum CallDirection {
    Incoming, Outgoing
}
