/*
 * Message subclass that also carries a send time and a delay time taken from the SIP layer.
 */
package com.zendania.dataprovider.xmpp.android;

import com.zendania.dataprovider.xmpp.Message;

public class SipMessage extends Message {

    /**
     * -1 means not set; delaytime keeps it unless the text had an offline marker.
     */
    private long msgSendtime = -1;
    private long delaytime = -1;

    public long getMsgSendtime() {
        return msgSendtime;
    }

    public void setMsgSendtime(long msgSendtime) {
        this.msgSendtime = msgSendtime;
    }

    public long getDelaytime() {
        return delaytime;
    }

    public void setDelaytime(long delaytime) {
        this.delaytime = delaytime;
    }

}
