/*
 * Holds one chat conversation's summary (id, message count, date, read flag, snippet, recipient,
 * linked friend) together with its list of messages, each modelled by the nested serializable
 * MsgItem. MsgItem keeps message content, sender and room identity, delivery and read flags, and
 * transfer progress. Several of its setters skip the literal text "null", so that text leaves the
 * earlier value in place. getPackageId assigns an id from VICMessageUtil.nextPackageId the first
 * time it is read while empty, and getMsgState reads an empty state as NORMAL.
 */
package com.zendania.dataprovider;

import android.text.TextUtils;

import com.zendania.dataprovider.xmpp.android.VICMessageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All fields are plain mutable state; the public fields and their getters and setters read and
 * write the same values, so either route reaches the same data.
 */
public class Conversation {
    public long conversationId;
    public int msgCount;
    public String date;
    public boolean readStatus;
    public String snippet;
    public String recipentUid;

    /**
     * One message; only this nested type implements Serializable, while the enclosing Conversation
     * does not.
     */
    public static class MsgItem implements Serializable{

        private static final long serialVersionUID = 1L;

        /**
         * Values for sentState, turned into labels by sentStateToString. sentState itself has no
         * initialiser, so a new MsgItem reads as SENT_STATE_FAILED (0) until setSentState is
         * called.
         */
        public static final int SENT_STATE_FAILED = 0;
        public static final int SENT_STATE_SUCCESS = 1;
        public static final int SENT_STATE_PENDING = 2;

        /**
         * Starts at -1 until setMsgItemId assigns an id; conversionId below uses the same -1 start
         * value.
         */
        public long msgItemId = -1;
        public MsgType type;
        public String date;
        public String userName;
        public String userId;
        public String roomId;
        public String roomName;
        /**
         * Starts empty so getContent returns a non-null value on a fresh item; setContent can
         * still store null, because it only skips the text "null".
         */
        public String content = "";
        public boolean isRead;
        public int sentState;
        public long conversionId = -1;
        public String recipienttUId;
        /**
         * receiveState starts at 1, whereas sentState starts at 0.
         */
        public int receiveState = 1;
        private boolean isIgnoreStatus = false;
        private boolean isFriendReadMYMsg = false;
        private boolean isReadFriendMsg = false;
        private String url = "";
        private String property = "";
        private String resLocalPath = "";
        private Long upload;
        private Long total;
        private String packageId = "";
        private boolean isOfflineMsg = false;
        /**
         * Starts equal to NORMAL.
         */
        private String msgState = "0";// default msg is normal msg

        public boolean isEncExpiredMsg() {
            return isEncExpiredMsg;
        }

        public void setEncExpiredMsg(boolean isEncExpiredMsg) {
            this.isEncExpiredMsg = isEncExpiredMsg;
        }

        private boolean isEncExpiredMsg;
        private String encPWD;


        public String getEncPWD() {
            return encPWD;
        }

        public void setEncPWD(String encPWD) {
            this.encPWD = encPWD;
        }

        /**
         * A null or empty state reads as NORMAL, so after setMsgState("") or setMsgState(null)
         * this returns "0".
         */
        public String getMsgState() {
            return TextUtils.isEmpty(msgState) ? NORMAL : msgState;
        }

        public void setMsgState(String msgState) {
            this.msgState = msgState;
        }
        public boolean isOfflineMsg() {
            return isOfflineMsg;
        }

        public void setOfflineMsg(boolean isOfflineMsg) {
            this.isOfflineMsg = isOfflineMsg;
        }
        /**
         * The id is created on the first read and written back into the field, so later reads
         * return the same id; setPackageId with null or "" makes the next read draw a new one.
         */
        public String getPackageId() {
            if (TextUtils.isEmpty(packageId)) {
                packageId = VICMessageUtil.nextPackageId();
            }
            return packageId;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }
        public boolean isFriendReadMyMsg() {
            return isFriendReadMYMsg;
        }

        public boolean isReadFriendMsg() {
            return isReadFriendMsg;
        }
        public void setReadFriendMsg(boolean isReadFriendMsg) {
            this.isReadFriendMsg = isReadFriendMsg;
        }

        public void setFriendReadMyMsg(boolean isFriendReadMsg) {
            isFriendReadMYMsg = isFriendReadMsg;
        }


        public String getResLocalPath() {
            return resLocalPath;
        }

        public void setResLocalPath(String resLocalPath) {
            this.resLocalPath = resLocalPath;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            // The text "null" is dropped and the previous value kept (empty by default); a real
            // null is stored.
            if ("null".equals(property)) {
                return;
            }
            this.property = property;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            // Same rule as setProperty: "null" leaves the URL unchanged.
            if ("null".equals(url)) {
                return;
            }
            this.url = url;
        }

        public boolean isIgnoreStatus() {
            return isIgnoreStatus;
        }

        public void setIgnoreStatus(boolean isIgnoreStatus) {
            this.isIgnoreStatus = isIgnoreStatus;
        }

        public long getMsgItemId() {
            return msgItemId;
        }

        public String getRecipienttUId() {
            return recipienttUId;
        }

        public void setRecipienttUId(String recipienttUId) {
            this.recipienttUId = recipienttUId;
        }

        public void setMsgItemId(long msgItemId) {
            this.msgItemId = msgItemId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public MsgType getType() {
            return type;
        }

        public void setType(MsgType type) {
            this.type = type;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            // Skips the text "null", so content keeps its previous value, e.g. "" on a new item.
            if ("null".equals(content)) {
                return;
            }

            this.content = content;
        }

        public boolean isRead() {
            return isRead;
        }

        public void setRead(boolean isRead) {
            this.isRead = isRead;
        }

        public int getSentState() {
            return sentState;
        }

        public void setSentState(int state) {
            this.sentState = state;
        }

        public long getConversionId() {
            return conversionId;
        }

        public void setConversionId(long conversionId) {
            this.conversionId = conversionId;
        }

        /**
         * Maps a sentState to a label; any value other than 0, 1 or 2, e.g. 5, gives "N/a".
         */
        public static String sentStateToString(int state) {
            String result = null;
            switch (state) {
                case SENT_STATE_FAILED:
                    result = "Failed";
                    break;

                case SENT_STATE_PENDING:
                    result = "Pending";
                    break;

                case SENT_STATE_SUCCESS:
                    result = "Success";
                    break;

                default:
                    result = "N/a";
                    break;
            }
            return result;
        }

        public int getReceiveState() {
            return receiveState;
        }

        public void setReceiveState(int receiveState) {
            this.receiveState = receiveState;
        }

        /**
         * upload and total are boxed and null until set, so unboxing either to long before its
         * setter is called throws NullPointerException.
         */
        public Long getUpload() {
            return upload;
        }

        public void setUpload(Long upload) {
            this.upload = upload;
        }

        public Long getTotal() {
            return total;
        }

        public void setTotal(Long total) {
            this.total = total;
        }

        /**
         * Values for msgState; getMsgState falls back to NORMAL.
         */
        public static final String NORMAL = "0";
        public static final String BURN_AFFTER_READING = "1";
    }

    /**
     * Null until setCurrentMsgType is called.
     */
    public MsgType currentMsgType;

    public static enum ConversationType implements Serializable{
        NORMAL,
        PRIVATE;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getRecipentUid() {
        return recipentUid;
    }

    public void setRecipentUid(String recipentUid) {
        this.recipentUid = recipentUid;
    }

    /**
     * Starts as an empty list; getMsgItems returns this same list, so changes made through it
     * change the conversation, and setMsgItems replaces the reference, null included.
     */
    private List<MsgItem> msgItems = new ArrayList<MsgItem>();

    public List<MsgItem> getMsgItems() {
        return msgItems;
    }

    public void setMsgItems(List<MsgItem> msgItems) {
        this.msgItems = msgItems;
    }

    private String msgStatus;

    public String getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(String msgStatus) {
        this.msgStatus = msgStatus;
    }


    /**
     * Friend record linked to this conversation; null until setFriendModel is called.
     */
    private FriendResultVO.FriendVO friendModel;

    public FriendResultVO.FriendVO getFriendModel() {
        return friendModel;
    }

    public void setFriendModel(FriendResultVO.FriendVO friendModel) {
        this.friendModel = friendModel;
    }

    public MsgType getCurrentMsgType() {
        return currentMsgType;
    }

    public void setCurrentMsgType(MsgType currentMsgType) {
        this.currentMsgType = currentMsgType;
    }

}
