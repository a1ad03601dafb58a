/*
 * Extends ResponseResult with a single method field. The field is public, so it can be read
 * directly, and it is written through setMethod.
 */
package com.zendania.dataprovider;

/**
 * Base of the push bodies that arrive in SIP "normal" messages; method names the push
 * ("frdInfoChange", "NetworkStatus", ...). Subclasses bring their own fields, so this class
 * declares no other field.
 */
public class PushResult extends ResponseResult {

    private static final long serialVersionUID = 1L;

    public String method;

    public void setMethod(String method) {
        this.method = method;
    }
}
