/*
 * Broadcasts sticker additions and removals. Each event first updates the XmlUtil singleton with a
 * true or false flag, then calls every registered listener in registration order. The listener
 * list is static and shared by all callers.
 */
package com.zendania.dataprovider.xmpp.android;

import com.zendania.uicompoent.component.ExpressionBar;
import com.zendania.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpressionBarManager {

    public interface ExpressionBarChangedListener {
        public void onAdd (ExpressionBar sticker);
        public void onRemove (ExpressionBar sticker);

    }

    /**
     * Because this is an ArrayList, a listener added twice is called twice and remove drops only
     * one copy; null entries are skipped at dispatch.
     */
    private static List<ExpressionBarChangedListener> stickerChangedListener = new ArrayList<ExpressionBarChangedListener>();

    public static void removeStickerChangedListener (
            ExpressionBarChangedListener listener) {
        stickerChangedListener.remove(listener);

    }

    public static void addStickerChangedListener (
            ExpressionBarChangedListener messagedListener) {
        stickerChangedListener.add(messagedListener);
    }

    public static void onStickerRemoved (ExpressionBar sticker) {
        XmlUtil.getXmlUtil().onExpressionChanged(sticker, false);
        // Iterates the live list, so a listener must not add or remove listeners from inside its
        // callback.
        for (ExpressionBarChangedListener listener : stickerChangedListener) {
            if (listener != null) {
                listener.onRemove(sticker);
            }
        }
    }

    public static void onStickerAdded (ExpressionBar sticker) {
        XmlUtil.getXmlUtil().onExpressionChanged(sticker, true);
        for (ExpressionBarChangedListener listener : stickerChangedListener) {
            if (listener != null) {
                listener.onAdd(sticker);
            }
        }
    }
}
