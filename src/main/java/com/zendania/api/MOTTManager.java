/*
 * Owns the one static LinphoneCore and the app-level call behaviour around it. createAndStart
 * builds the core with this manager's listener, gives it the current network state, keeps that
 * state updated from connectivity broadcasts and logs the saved user in; destroy reverses these
 * steps. Call control, ringing and audio routing read the core into a local variable first, so
 * they do nothing once destroy has cleared it. getEncVIPstatus does not use the core and only
 * queries the server.
 */
package com.zendania.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zendania.Application;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.UserGradeVO;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.xmpp.android.VICMessageUtil;
import com.zendania.network.ResponseListener;
import com.zendania.network.ServerInterface;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;

import java.util.Map;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * The app's manager of the SIP core ("MOTT" is the name of its server). ZendaNiaService creates
 * the core with createAndStart and ends it with destroy; getInstance() is usable at any time, but
 * the core exists only in between (isInstanciated()). Every ended call is written to the chat
 * history of that peer, and ringing stops when an incoming call is over.
 */
public class MOTTManager {

    private static final String TAG = MOTTManager.class.getSimpleName();

    private static MOTTManager instance;
    /**
     * Static and volatile so every thread sees destroy set it to null. Methods copy it to a local
     * before checking, so a concurrent destroy cannot make it null between the check and the use.
     */
    private static volatile LinphoneCore mLc;

    /**
     * Replaced by the application context in createAndStart. The same context must unregister the
     * receiver in destroy.
     */
    private Context mContext = Application.getContext();
    private Ringtone mRingtone;

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetworkReachable();
        }
    };

    private final LinphoneCoreListenerBase mCallRecordListener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, String message) {
            // CallReleased is the last state of a call, so each call is recorded once, however it
            // ended.
            if (state == LinphoneCall.State.CallReleased) {
                if (call.getCallLog().getDirection() == CallDirection.Incoming) {
                    // An incoming call that was missed or declined never went through
                    // acceptCallWithParams, so ringing is stopped here.
                    stopRinging();
                }
                // The database insertion runs off the core's callback thread.
                Application.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        writeCallRecord(call);
                    }
                });
            }
        }
    };

    public static synchronized MOTTManager getInstance() {
        if (instance == null) {
            instance = new MOTTManager();
        }
        return instance;
    }

    /** Creates the core and registers the saved account if the user is logged in. */
    public static synchronized void createAndStart(Context context) {
        // A second call while a core exists is a no-op. Synchronization with destroy keeps the two
        // from interleaving.
        if (mLc != null) {
            return;
        }
        MOTTManager manager = getInstance();
        manager.mContext = context.getApplicationContext();
        mLc = LinphoneCoreFactory.instance().createLinphoneCore(manager.mCallRecordListener, manager.mContext);
        // Reachability is set once before the receiver is registered, so the core starts with the
        // current state rather than waiting for a broadcast.
        manager.updateNetworkReachable();
        manager.mContext.registerReceiver(manager.mNetworkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (UserInfoUtil.isLogin(manager.mContext)) {
            new LinxunUtil(manager.mContext).loginWhisperLinphone(UserInfoUtil.getUserId(manager.mContext),
                    UserInfoUtil.getPassword(manager.mContext), UserInfoUtil.getSipDomain(manager.mContext));
        }
    }

    public static synchronized void destroy() {
        if (mLc == null) {
            return;
        }
        MOTTManager manager = getInstance();
        manager.stopRinging();
        // This must run before the core is dropped, and it must use the context that registered
        // the receiver.
        manager.mContext.unregisterReceiver(manager.mNetworkReceiver);
        mLc.destroy();
        mLc = null;
    }

    public static boolean isInstanciated() {
        return mLc != null;
    }

    /**
     * Both accessors return null before createAndStart and after destroy, so callers must check.
     */
    public static LinphoneCore getLc() {
        return mLc;
    }

    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return mLc;
    }

    private void updateNetworkReachable() {
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        LinphoneCore lc = mLc;
        if (lc != null) {
            // No active network, or one not yet connected, marks the core unreachable.
            lc.setNetworkReachable(info != null && info.isConnected());
        }
    }

    /** Calls sipUri ("sip:uid@domain:443"); the headers go with the call, encrypted asks for ZRTP. */
    public void newOutgoingCall(String sipUri, String displayName, Map<String, String> customHeaders, boolean encrypted) {
        LinphoneCore lc = mLc;
        // Without a core the call is dropped silently; there is no return value to report it.
        if (lc == null) {
            return;
        }
        LinphoneCallParams params = lc.createCallParams(null);
        if (customHeaders != null) {
            for (Map.Entry<String, String> header : customHeaders.entrySet()) {
                params.addCustomHeader(header.getKey(), header.getValue());
            }
        }
        // When encrypted is false the call gets no media encryption at all, not a weaker mode.
        params.setMediaEncryption(encrypted ? LinphoneCore.MediaEncryption.ZRTP : LinphoneCore.MediaEncryption.None);
        lc.inviteAddressWithParams(lc.interpretUrl(sipUri), params);
    }

    public void terminateCall() {
        LinphoneCore lc = mLc;
        // Only the current call is ended.
        if (lc != null && lc.getCurrentCall() != null) {
            lc.terminateCall(lc.getCurrentCall());
        }
    }

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        LinphoneCore lc = mLc;
        // Returns false for a call that is no longer ringing, e.g. one already accepted or
        // released, so a double tap accepts only once.
        if (lc == null || call == null || call.getState() != LinphoneCall.State.IncomingReceived) {
            return false;
        }
        // Ringing stops before the core answers.
        stopRinging();
        lc.acceptCallWithParams(call, params);
        return true;
    }

    public synchronized void startRinging() {
        // The ringtone is fetched lazily. getRingtone may return null, which the next check
        // covers.
        if (mRingtone == null) {
            mRingtone = RingtoneManager.getRingtone(mContext,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        }
        // A ringtone that is already playing is not restarted when a second incoming event
        // arrives.
        if (mRingtone != null && !mRingtone.isPlaying()) {
            mRingtone.play();
        }
    }

    public synchronized void stopRinging() {
        if (mRingtone != null) {
            mRingtone.stop();
            // Dropping it means the next startRinging fetches the default ringtone again.
            mRingtone = null;
        }
    }

    public void routeAudioToSpeaker() {
        routeAudio(true);
    }

    public void routeAudioToReceiver() {
        routeAudio(false);
    }

    private void routeAudio(boolean speaker) {
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speaker);
        LinphoneCore lc = mLc;
        if (lc != null) {
            lc.enableSpeaker(speaker);
        }
    }

    /** Calls are voice only; there is no setting to accept video automatically. */
    public boolean isAutoAcceptCamera() {
        return false;
    }

    /** Asks the server for the own VIP grade, stores grade and expiry and tells MyHomeFragment. */
    public void getEncVIPstatus() {
        final Context context = Application.getContext();
        RequestParams params = new RequestParams(context);
        params.put("userid", UserInfoUtil.getUserId(context));
        WhisperDataPrivoder.executeNetworkApi(ServerInterface.API_CHECK_VIPSTATUS, params, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                // A result whose status is not OK is only logged, and the stored grade and expiry
                // stay as they were.
                if (result.status == ResponseResult.ResultStatus.OK) {
                    UserGradeVO.UserGrade grade = ((UserGradeVO) result).getData();
                    UserInfoUtil.setEncStatus(context, grade.getVipGrade());
                    String expiry = grade.getExpirdTime();
                    // An empty expiry is stored as 0.
                    UserInfoUtil.setEncDate(context, TextUtils.isEmpty(expiry) ? 0 : Long.parseLong(expiry));
                    // Receivers of "refreshEncStatus" reread the stored values.
                    context.sendBroadcast(new Intent("refreshEncStatus"));
                } else {
                    LxLog.d(TAG, "getUserGrade status " + result.status);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LxLog.d(TAG, "getUserGrade failed " + errorCode + " " + errorMsg);
            }
        });
    }

    /**
     * Outgoing: declined by the callee gives CALL_OUT_DECLINED, else DIALED_CALL. Incoming: answered
     * gives RECEIVED_CALL, declined here CALL_IN_DECLINED, else MISSED_CALL. The content is the
     * duration in seconds.
     */
    private void writeCallRecord(LinphoneCall call) {
        LinphoneCallLog log = call.getCallLog();
        // The peer's user name serves as the friend id in both directions.
        String friendId = call.getRemoteAddress().getUserName();
        String myId = UserInfoUtil.getUserId(mContext);
        boolean outgoing = log.getDirection() == CallDirection.Outgoing;
        MsgType type;
        if (outgoing) {
            // Example: an outgoing call the callee refused is CALL_OUT_DECLINED. One that was
            // answered, or that ended unanswered, is DIALED_CALL.
            type = log.getStatus() == LinphoneCallLog.CallStatus.Declined ? MsgType.CALL_OUT_DECLINED : MsgType.DIALED_CALL;
        } else if (log.getStatus() == LinphoneCallLog.CallStatus.Success) {
            type = MsgType.RECEIVED_CALL;
        } else {
            type = log.getStatus() == LinphoneCallLog.CallStatus.Declined ? MsgType.CALL_IN_DECLINED : MsgType.MISSED_CALL;
        }
        Conversation.MsgItem item = new Conversation.MsgItem();
        item.setType(type);
        item.setContent(String.valueOf(log.getCallDuration()));
        item.setDate(String.valueOf(log.getTimestamp()));
        // Sender and recipient follow the direction: myId is the sender of an outgoing record and
        // the recipient of an incoming one.
        item.setUserId(outgoing ? myId : friendId);
        item.setRecipienttUId(outgoing ? friendId : myId);
        // Every type except MISSED_CALL is marked read at once. A missed call is unread unless its
        // chat is open; e.g. a call missed while chatting with that friend is read.
        item.setRead(type != MsgType.MISSED_CALL || VICMessageUtil.isChattingWithFriend(friendId));
        item.setSentState(Conversation.MsgItem.SENT_STATE_SUCCESS);
        ChatRecordDao dao = (ChatRecordDao) DaoFactory.createInstance(mContext, DaoFactory.DaoType.CHAT_RECORD_DAO);
        // The record is filed under the conversation found for this friend id.
        item.setConversionId(dao.getConversationIdByFriendId(friendId));
        dao.insertCharRecord(item);
    }
}
