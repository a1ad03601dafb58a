/*
 * Carries one packet's type and raw JSON body. A new Message starts as normal with a null body
 * until setBody is called. Type.fromString maps an envelope name back to a constant by exact
 * match.
 */
package com.zendania.dataprovider.xmpp;

/**
 * A message packet: its type (the envelope's "etype") and its JSON body.
 */
public class Message extends Packet {

    private Type type = Type.normal;
    private String body;

    public Message() {
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public enum Type {
        normal, chat, groupchat, headline, error;

        /** The type of that name; null, empty or unknown names give normal. */
        public static Type fromString(String name) {
            for (Type type : values()) {
                // The match is case-sensitive, so "Chat" or "CHAT" falls through to normal, where
                // Enum.valueOf would throw instead.
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return normal;
        }
    }
}
