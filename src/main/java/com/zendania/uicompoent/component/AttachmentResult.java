/*
 * Carries one result from the attachment bar as plain settable fields with no checks, so each
 * field keeps its default (0, false or null) until a caller sets it.
 */
package com.zendania.uicompoent.component;

import android.net.Uri;

/** What the attachment bar hands to its callback: a praise toggle (type 10) or a text comment (type 1). */
public class AttachmentResult {

    /**
     * Setters accept any value and leave the other fields untouched, so readers should check type
     * before trusting the rest.
     */
    private int type;
    private long time;
    private Uri uri;
    private boolean prise;
    private String value;
    /**
     * reply, replyNickName and replyUserId are set separately; setting reply to true fills neither
     * the nick name nor the user id.
     */
    private boolean reply;
    private String replyNickName;
    private String replyUserId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isPrise() {
        return prise;
    }

    public void setPrise(boolean prise) {
        this.prise = prise;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isReply() {
        return reply;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }
}
