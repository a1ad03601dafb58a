/*
 * Builds the JSON text of an outgoing chat envelope. Callers fill mid, etype and a Body through
 * the setters, then toJosnString serializes the object using its field names as keys.
 */
package com.zendania.dataprovider;

import com.google.gson.GsonBuilder;

/**
 * The envelope of a chat message sent over SIP: {"mid":..,"etype":"chat","body":{..}}. The
 * receiver reads every body key with getString, so null keys are written too.
 */
public class SipMessageVO {

    private String mid;
    private String etype;
    private Body body;

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public String toJosnString() {
        return new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(this);
    }

    /**
     * content is base64 UTF-8 text (or AES text when mStatus is "2"/"3", or the raw audio/picture
     * data); type is the MsgType wire name; mStatus "0".."3" is the message state.
     */
    public static class Body {
        private String content;
        private String type;
        private String url;
        private String property;
        private String mStatus;
    }
}
