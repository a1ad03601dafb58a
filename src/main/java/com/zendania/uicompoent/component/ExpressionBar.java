/*
 * Renames the stored model's fields for the screens: each getter and setter here forwards to the
 * model's own accessor, so both names read and write the same value.
 */
package com.zendania.uicompoent.component;

import com.zendania.dataprovider.storage.db.model.ExpressionBarModel;

/** A sticker pack as the screens see it; its fields are those of the stored {@link ExpressionBarModel}. */
public class ExpressionBar extends ExpressionBarModel {

    private static final long serialVersionUID = 1L;
    public static final int TYPE_STICKER = 1;

    /** Shipped with the app rather than downloaded. */
    private boolean local;

    public String getId() {
        return getExpression_barId();
    }

    public void setId(String id) {
        setExpression_barId(id);
    }

    public String getName() {
        return getExpression_barName();
    }

    public void setName(String name) {
        setExpression_barName(name);
    }

    public String getIcon() {
        return getExpression_barIcon();
    }

    public void setIcon(String icon) {
        setExpression_barIcon(icon);
    }

    /** Folder the pack was unpacked into. */
    public String getFileName() {
        return getFile_path();
    }

    public void setFileName(String fileName) {
        setFile_path(fileName);
    }

    /**
     * The model keeps flags as ints: true is written as 1 and false as 0, and a read yields true
     * only for exactly 1, so any other stored number such as 2 reads as false.
     */
    public boolean isFree() {
        return getIsFree() == 1;
    }

    public void setFree(boolean free) {
        setIsFree(free ? 1 : 0);
    }

    public boolean isDownload() {
        return getIsDown() == 1;
    }

    public void setDownload(boolean download) {
        setIsDown(download ? 1 : 0);
    }

    public boolean isThird() {
        return getIsThird() == 1;
    }

    public void setThird(boolean third) {
        setIsThird(third ? 1 : 0);
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
