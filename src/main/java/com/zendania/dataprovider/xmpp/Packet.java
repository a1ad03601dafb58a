/*
 * Carries a packet's id and its from and to addresses as plain mutable fields, with an id filled
 * in at construction.
 */
package com.zendania.dataprovider.xmpp;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A packet the SIP message parser fills: an id, the sender and the recipient address. A packet
 * gets an id of its own until the message's "mid" replaces it.
 */
public class Packet {

    private static final AtomicLong ID_COUNTER = new AtomicLong();

    /**
     * The first packet made gets pkt1 and the next pkt2; the AtomicLong keeps ids distinct across
     * threads until setPacketID overwrites one.
     */
    private String packetID = "pkt" + ID_COUNTER.incrementAndGet();
    private String from;
    private String to;

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
