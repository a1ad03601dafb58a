// Stand-in for org.linphone.core.LinphoneCore (the linphone SIP engine's core). It keeps no SIP
// server and sends nothing over a network; it behaves towards the app as the engine would:
// - every listener callback runs on the main thread, in order (the engine calls back from the
//   main-thread iterate loop);
// - a sent chat message reports InProgress, then Delivered (NotDelivered while the network is
//   unreachable);
// - an outgoing call goes OutgoingInit -> OutgoingProgress, connects when the far end answers and
//   ends on terminate (CallEnd, then CallReleased);
// - a call that connects with ZRTP reports callEncryptionChanged half a second after Connected (key
//   agreement takes a moment) with a short authentication token, and keeps a fresh retained secret
//   (rs1, 32 hex chars) for that peer in <files>/zrtp_secrets, <secrets><peer uid=".." rs1=".."/></secrets>;
// - network reachability, speaker and microphone state are held as set.
// The far end's part (a message or call arriving, the callee answering, busy or hanging up) is played
// by the host through receiveMessage, receiveCall, answerFromRemote, busyFromRemote and
// hangUpFromRemote, so the app's listeners get it exactly as from a network.
package org.linphone.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LinphoneCore {

    public enum MediaEncryption {
        None, ZRTP
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    /** ZRTP agrees on keys once media flows, a moment after Connected. */
    private static final long ZRTP_AGREEMENT_MILLIS = 500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<LinphoneCoreListener>();
    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<LinphoneCall>();
    private final List<LinphoneCallLog> callLogs = new CopyOnWriteArrayList<LinphoneCallLog>();
    private final List<LinphoneAuthInfo> authInfos = new CopyOnWriteArrayList<LinphoneAuthInfo>();
    private final List<LinphoneProxyConfig> proxyConfigs = new CopyOnWriteArrayList<LinphoneProxyConfig>();
    private final Map<String, LinphoneChatRoom> chatRooms = new ConcurrentHashMap<String, LinphoneChatRoom>();
    private volatile LinphoneProxyConfig defaultProxyConfig;
    private volatile boolean networkReachable = true;
    private volatile boolean speakerEnabled;
    private volatile boolean micMuted;

    LinphoneCore(LinphoneCoreListener listener, Context context) {
        this.context = context.getApplicationContext();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void addListener(LinphoneCoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    public void destroy() {
        listeners.clear();
        calls.clear();
    }

    public boolean isNetworkReachable() {
        return networkReachable;
    }

    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void muteMic(boolean mute) {
        micMuted = mute;
    }

    // ---- account ----

    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public void clearAuthInfos() {
        authInfos.clear();
    }

    /**
     * The route argument is dropped here, while the engine's createProxyConfig also sets it as the
     * config's route.
     */
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) {
        return new LinphoneProxyConfig(identity, proxy, enableRegister);
    }

    public void addProxyConfig(LinphoneProxyConfig config) {
        proxyConfigs.add(config);
    }

    public void clearProxyConfigs() {
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public void setDefaultProxyConfig(LinphoneProxyConfig config) {
        defaultProxyConfig = config;
    }

    public LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    LinphoneAddress getIdentity() {
        LinphoneProxyConfig config = defaultProxyConfig;
        return config == null ? null : new LinphoneAddress(config.getIdentity());
    }

    /**
     * Only adds "sip:" when it is missing; the engine also completes a bare user name with the
     * default proxy's domain.
     */
    public LinphoneAddress interpretUrl(String url) {
        return new LinphoneAddress(url);
    }

    // ---- messages ----

    public LinphoneChatRoom getOrCreateChatRoom(String to) {
        LinphoneChatRoom room = chatRooms.get(to);
        if (room == null) {
            room = new LinphoneChatRoom(this, interpretUrl(to));
            chatRooms.put(to, room);
        }
        return room;
    }

    void send(final LinphoneChatMessage message, final LinphoneChatMessage.StateListener listener) {
        final boolean reachable = networkReachable;
        handler.post(() -> {
            if (listener != null) {
                listener.onLinphoneChatMessageStateChanged(message, LinphoneChatMessage.State.InProgress);
                listener.onLinphoneChatMessageStateChanged(message,
                        reachable ? LinphoneChatMessage.State.Delivered : LinphoneChatMessage.State.NotDelivered);
            }
        });
    }

    // ---- calls ----

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return new LinphoneCallParams();
    }

    public LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) {
        LinphoneCall call = new LinphoneCall(to, CallDirection.Outgoing, params, null);
        calls.add(call);
        setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        if (networkReachable) {
            setState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
        } else {
            end(call, LinphoneCallLog.CallStatus.Aborted, LinphoneCall.State.Error, "Request Timeout");
        }
        return call;
    }

    /**
     * The params argument is ignored and the call keeps the ones it was created with; the engine
     * answers with the given params.
     */
    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        if (calls.contains(call) && call.state == LinphoneCall.State.IncomingReceived) {
            connect(call);
        }
    }

    /** Ends a call from this side: a connected call ends, an unanswered incoming one is declined. */
    public void terminateCall(LinphoneCall call) {
        if (call == null || !calls.contains(call)) {
            return;
        }
        if (call.state == LinphoneCall.State.Connected) {
            end(call, LinphoneCallLog.CallStatus.Success, LinphoneCall.State.CallEnd, "Call terminated");
        } else if (call.getCallLog().getDirection() == CallDirection.Outgoing) {
            end(call, LinphoneCallLog.CallStatus.Aborted, LinphoneCall.State.CallEnd, "Call terminated");
        } else {
            end(call, LinphoneCallLog.CallStatus.Declined, LinphoneCall.State.CallEnd, "Call declined.");
        }
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    /**
     * Gives the first call in the list whatever its state, so an incoming call still ringing
     * counts; the engine does not make an unanswered incoming call current.
     */
    public LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            return call;
        }
        return null;
    }

    public void clearCallLogs() {
        callLogs.clear();
    }

    // ---- the far end's part, played by the host (tests, start command) ----

    /** A SIP MESSAGE arrives from {@code from} ("sip:uid@domain") with the given headers (may be null). */
    public LinphoneChatMessage receiveMessage(String from, String text, Map<String, String> headers) {
        final LinphoneChatMessage message = new LinphoneChatMessage(text, interpretUrl(from));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                message.addCustomHeader(header.getKey(), header.getValue());
            }
        }
        final LinphoneChatRoom room = getOrCreateChatRoom(from);
        handler.post(() -> {
            for (LinphoneCoreListener listener : listeners) {
                listener.messageReceived(this, room, message);
            }
        });
        return message;
    }

    /**
     * A call arrives from {@code from}; callerParams (from createCallParams, may be null) carry the
     * caller's custom headers and media encryption.
     */
    public LinphoneCall receiveCall(String from, LinphoneCallParams callerParams) {
        LinphoneCall call = new LinphoneCall(interpretUrl(from), CallDirection.Incoming, new LinphoneCallParams(),
                callerParams != null ? callerParams : new LinphoneCallParams());
        calls.add(call);
        setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    /** The callee answers an outgoing call. */
    public void answerFromRemote(LinphoneCall call) {
        if (calls.contains(call) && call.getCallLog().getDirection() == CallDirection.Outgoing
                && call.state != LinphoneCall.State.Connected) {
            LinphoneCallParams answer = new LinphoneCallParams();
            answer.setMediaEncryption(call.getCurrentParams().getMediaEncryption());
            call.remoteParams = answer;
            connect(call);
        }
    }

    /** The callee is in another call: an unanswered outgoing call fails with SIP 486. */
    public void busyFromRemote(LinphoneCall call) {
        if (calls.contains(call) && call.getCallLog().getDirection() == CallDirection.Outgoing
                && call.state != LinphoneCall.State.Connected) {
            end(call, LinphoneCallLog.CallStatus.Aborted, LinphoneCall.State.Error, "Busy Here");
        }
    }

    /** The far end hangs up: a connected call ends, an unanswered outgoing one is declined, an unanswered incoming one is missed. */
    public void hangUpFromRemote(LinphoneCall call) {
        if (call == null || !calls.contains(call)) {
            return;
        }
        if (call.state == LinphoneCall.State.Connected) {
            end(call, LinphoneCallLog.CallStatus.Success, LinphoneCall.State.CallEnd, "Call ended");
        } else if (call.getCallLog().getDirection() == CallDirection.Outgoing) {
            end(call, LinphoneCallLog.CallStatus.Declined, LinphoneCall.State.CallEnd, "Call declined.");
        } else {
            end(call, LinphoneCallLog.CallStatus.Missed, LinphoneCall.State.CallEnd, "Call ended");
        }
    }

    // ---- internals ----

    private void setState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        call.state = state;
        handler.post(() -> {
            for (LinphoneCoreListener listener : listeners) {
                listener.callState(this, call, state, message);
            }
        });
    }

    private void connect(final LinphoneCall call) {
        call.connectedAt = System.currentTimeMillis();
        setState(call, LinphoneCall.State.Connected, "Connected");
        if (call.getRemoteParams().getMediaEncryption() == MediaEncryption.ZRTP) {
            keepSecret(call.getRemoteAddress().getUserName());
            final String token = Integer.toString(36 * 36 * 36 + RANDOM.nextInt(35 * 36 * 36 * 36), 36);
            handler.postDelayed(() -> {
                for (LinphoneCoreListener listener : listeners) {
                    listener.callEncryptionChanged(this, call, true, token);
                }
            }, ZRTP_AGREEMENT_MILLIS);
        }
    }

    private void end(LinphoneCall call, LinphoneCallLog.CallStatus status, LinphoneCall.State state, String message) {
        if (!calls.remove(call)) {
            return;
        }
        LinphoneCallLog log = call.getCallLog();
        log.status = status;
        log.duration = call.connectedAt > 0 ? (int) ((System.currentTimeMillis() - call.connectedAt) / 1000) : 0;
        callLogs.add(log);
        setState(call, state, message);
        setState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    private void keepSecret(String uid) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder rs1 = new StringBuilder();
        for (byte b : bytes) {
            rs1.append(String.format("%02x", b));
        }
        File file = new File(context.getFilesDir(), "zrtp_secrets");
        synchronized (LinphoneCore.class) {
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = file.exists() ? builder.parse(file) : builder.newDocument();
                Element root = doc.getDocumentElement();
                if (root == null) {
                    root = doc.createElement("secrets");
                    doc.appendChild(root);
                }
                Element peer = null;
                NodeList peers = root.getElementsByTagName("peer");
                for (int i = 0; i < peers.getLength() && peer == null; i++) {
                    if (uid.equals(((Element) peers.item(i)).getAttribute("uid"))) {
                        peer = (Element) peers.item(i);
                    }
                }
                if (peer == null) {
                    peer = doc.createElement("peer");
                    peer.setAttribute("uid", uid);
                    root.appendChild(peer);
                }
                peer.setAttribute("rs1", rs1.toString());
                try (OutputStream out = new FileOutputStream(file)) {
                    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
                }
            } catch (Exception e) {
                Log.e("Linphone", "cannot keep the ZRTP secret", e);
            }
        }
    }
}
