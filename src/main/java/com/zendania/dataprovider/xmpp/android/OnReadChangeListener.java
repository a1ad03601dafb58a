/*
 * Keeps a single, lazily created registry of read-status listeners that callers add and remove.
 */
package com.zendania.dataprovider.xmpp.android;

import java.util.HashSet;
import java.util.Set;

public class OnReadChangeListener {

    public interface OnReadStatusChangeListener {
        void onStatusChange();
    }

    /**
     * Because this is a HashSet, adding the same listener twice keeps one entry, and the order of
     * entries is not defined.
     */
    private Set<OnReadStatusChangeListener> listeners = new HashSet<OnReadStatusChangeListener>();
    private static OnReadChangeListener instance;
    private static final String TAG = OnReadChangeListener.class.getSimpleName();

    private OnReadChangeListener() {}

    public static OnReadChangeListener getInstance() {
        // Created on the first call, without locking.
        if (instance == null) {
            instance = new OnReadChangeListener();
        }
        return instance;
    };

    public void addListener(OnReadStatusChangeListener listener) {
        // Null listeners are ignored here and in remove.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void remove(OnReadStatusChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
