/*
 * Pairs a FavoriteFragment.ContentType with the label shown for it. Both fields are final and set
 * once in the constructor, so an item never changes after it is built.
 */
package com.zendania.dataprovider;

import com.zendania.uicompoent.fragment.FavoriteFragment.ContentType;

/**
 * One group of the favourites filter: the kind of favourite it shows and its label.
 */
public class FavoriteGroupItem {

    private final ContentType contextType;
    private final String text;

    public FavoriteGroupItem(ContentType contextType, String text) {
        this.contextType = contextType;
        this.text = text;
    }

    public ContentType getContextType() {
        return contextType;
    }

    public String getText() {
        return text;
    }
}
