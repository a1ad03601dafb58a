/*
 * Ties the SIP core's lifetime to this service. onCreate creates the core through MOTTManager,
 * attaches the listener and then sets the ready flag. onDestroy clears the flag first, then
 * detaches the listener and destroys the core. The listener decides for each received text which
 * path handles it, and on an incoming call it starts ringing and opens the call screen.
 */
package com.zendania.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zendania.activity.LXIncomingCallActivity;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.xmpp.android.SipMessageParse;
import com.zendania.dataprovider.xmpp.android.VICMessageNotification;
import com.zendania.util.UserInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * The background service: creates MOTTManager's SIP core (isReady() from then on) and listens to
 * it. A received message goes to SipMessageParse, or, for an APS text, to the offline
 * notification; an incoming call rings and opens LXIncomingCallActivity.
 */
public class ZendaNiaService extends Service {

    private static final String TAG = ZendaNiaService.class.getSimpleName();

    /**
     * Volatile so other threads see the flag change at once.
     */
    private static volatile boolean sReady;

    private final LinphoneCoreListenerBase mListener = new LinphoneCoreListenerBase() {
        @Override
        public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
            // A malformed APS payload is logged and dropped, not passed to SipMessageParse.
            if (isApsMessage(message.getText())) {
                try {
                    VICMessageNotification.showApsMessage(message);
                } catch (JSONException e) {
                    LxLog.e(TAG, "bad APS message", e);
                }
            } else {
                SipMessageParse.processMessage(message);
            }
        }

        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            if (state == LinphoneCall.State.IncomingReceived) {
                // UserInfoUtil.IS_CALLING_IN is set here; nothing in this class clears it.
                UserInfoUtil.IS_CALLING_IN = true;
                MOTTManager.getInstance().startRinging();
                // A Service has no task of its own, so the activity must be started with
                // FLAG_ACTIVITY_NEW_TASK.
                startActivity(new Intent(ZendaNiaService.this, LXIncomingCallActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    public static boolean isReady() {
        return sReady;
    }

    /**
     * An APS text is a push notice whose JSON (after any prefix) has no "etype", unlike the message
     * envelope {"mid","etype","body"} that SipMessageParse reads.
     */
    private static boolean isApsMessage(String text) {
        // Example: "x{\"a\":1}" gives start 1 and JSON without "etype", so the result is true.
        // Text with no brace, or with invalid JSON after it, gives false and goes to
        // SipMessageParse.
        int start = text == null ? -1 : text.indexOf('{');
        if (start < 0) {
            return false;
        }
        try {
            return !new JSONObject(text.substring(start)).has("etype");
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MOTTManager.createAndStart(this);
        // The core is non-null here because createAndStart either created it or found it already
        // running.
        MOTTManager.getLc().addListener(mListener);
        // Set only after the listener is attached, so isReady() returning true means messages and
        // calls are being handled.
        sReady = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service after killing it, and the restart runs onCreate, which
        // creates the core again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so isReady() turns false before the core goes away.
        sReady = false;
        LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        MOTTManager.destroy();
        super.onDestroy();
    }
}
