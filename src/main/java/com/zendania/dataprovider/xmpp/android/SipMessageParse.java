/*
 * Turns a Linphone chat message whose text is JSON into a Message and hands it to
 * MessageParseManager on a new thread. convertXmppMessage reads etype to choose the group or
 * single conversion. Both conversions strip a leading sip: from the sender and set the recipient
 * to the cached local SIP address. Any parse failure yields null, and a null message is never
 * dispatched.
 */
package com.zendania.dataprovider.xmpp.android;

import android.text.TextUtils;

import com.zendania.Application;
import com.zendania.dataprovider.xmpp.Message;
import com.zendania.util.UserInfoUtil;

import java.util.Calendar;

import org.json.JSONObject;
import org.linphone.core.LinphoneChatMessage;

public class SipMessageParse {

    /**
     * Cached local address; empty means getMySipUri has not built it yet.
     */
    private static String sipUri = "";

    public static void processMessage(LinphoneChatMessage chatMesssage) {

        final Message message = convertXmppMessage(chatMesssage);

        if (message != null) {
            // Starts a new thread per message, so this call returns before parsing runs, and
            // separate messages may be parsed in any order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MessageParseManager.getInstance().processMessage(message);
                }
            }).start();
        }
    }

    private static Message convertXmppMessage(LinphoneChatMessage chatMesssage) {

        Message message = null;

        try {

            String messageJosn = chatMesssage.getText();

            if (!TextUtils.isEmpty(messageJosn)) {

                // Text up to and including the first ']' is dropped. With no ']', indexOf gives -1
                // and substring(0) keeps the whole text.
                if (messageJosn.contains("Offline message")) {
                    messageJosn = messageJosn.substring(messageJosn.indexOf("]") + 1);
                }

                JSONObject jsonObject = new JSONObject(messageJosn);

                String etype = jsonObject.optString("etype");

                Message.Type type = Message.Type.fromString(etype);

                // Every etype not mapped to groupchat takes the single-chat path.
                if (Message.Type.groupchat != type) {
                    // single chat message
                    message = convertChatMessage(chatMesssage);

                } else {
                    // group chat message
                    message = convertGroupChatMessage(chatMesssage);
                }

            }

        } catch (Exception e) {
            // Malformed JSON leaves message null, so processMessage skips it.
            e.printStackTrace();
        }

        return message;
    }

    private static Message convertGroupChatMessage(LinphoneChatMessage chatMesssage) {

        Message message = null;

        try {

            String messageJosn = chatMesssage.getText();

            JSONObject jsonObject = new JSONObject(messageJosn);

            String etype = jsonObject.optString("etype");
            // Removes etype and v so the body keeps only the other fields;
            // {"etype":"groupchat","v":1,"a":"b"} gives {"a":"b"}, which the later setBody stores.
            jsonObject.remove("etype");
            jsonObject.remove("v");

            String body = jsonObject.toString();

            message = new Message();

            message.setType(Message.Type.groupchat);
            message.setBody(messageJosn);

            String from = chatMesssage.getFrom().toString();

            // Drops the sip: scheme so the sender has the same scheme-less form as the user@domain
            // recipient.
            if (from.startsWith("sip:")) {
                from = from.substring("sip:".length());
            }

            message.setFrom(from);
            message.setTo(getMySipUri());

            Message.Type type = Message.Type.fromString(etype);

            message.setType(type);

            message.setBody(body);

        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }

        return message;
    }

    private static Message convertChatMessage(LinphoneChatMessage chatMesssage) {

        SipMessage message = null;

        try {

            // {"etype":"text","body":"{\"content\":\"Hello+=\",\"name\":\"test +=y\",\"time\":\"201502111038\"}"}

            String messageJosn = chatMesssage.getText();

            message = new SipMessage();

            // start remove delay time
            if (messageJosn.contains("Offline message")) {

                // The delay time is recorded only when a ']' is found; it is the same getTime
                // value, passed through Calendar unchanged.
                int index = messageJosn.indexOf("]");
                if (index >= 0) {

                    messageJosn = messageJosn.substring(index + 1);

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(chatMesssage.getTime());

                    long delaytime = cal.getTime().getTime(); // 本地时间
                    message.setDelaytime(delaytime);

                }
            }

            message.setMsgSendtime(chatMesssage.getTime());
            // end remove delay time

            JSONObject jsonObject = new JSONObject(messageJosn);

            // optString returns an empty string for a missing key, so without mid the packet id is
            // left as Message sets it.
            String packageId = jsonObject.optString("mid");
            String etype = jsonObject.optString("etype");

            String body = jsonObject.optString("body");

            // body holds a JSON object encoded as a string, as in the sample above, so it is
            // parsed a second time; a missing or non-object body throws and the whole message
            // becomes null.
            JSONObject jsonBody = new JSONObject(body);

            String isNotify = chatMesssage.getCustomHeader("IS_NOTICE");
            // If getCustomHeader gives null for an absent header, put removes the isNotify key
            // instead of storing null.
            jsonBody.put("isNotify", isNotify);

            body = jsonBody.toString();

            String from = chatMesssage.getFrom().toString();
            if (from.startsWith("sip:")) {
                from = from.substring("sip:".length());
            }
            message.setFrom(from);

            message.setTo(getMySipUri());

            if (!TextUtils.isEmpty(packageId)) {
                message.setPacketID(packageId);
            }

            Message.Type type = Message.Type.fromString(etype);

            message.setType(type);

            message.setBody(body);

        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }

        return message;
    }

    private static String getMySipUri() {

        // Built once from the user id and SIP domain, for example u1 and d give u1@d, then reused
        // on later calls.
        if (TextUtils.isEmpty(sipUri)) {
            sipUri = UserInfoUtil.getUserId(Application.getInstance()) + "@"
                    + UserInfoUtil.getSipDomain(Application.getInstance());
        }
        return sipUri;
    }
}
