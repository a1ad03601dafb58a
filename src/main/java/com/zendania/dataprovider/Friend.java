/*
 * Holds a contact's nickname, remark name, phone number and decoded head icon for display. The
 * class exposes only getters, and each instance keeps its Bitmap in memory.
 */
package com.zendania.dataprovider;

import android.graphics.Bitmap;

/**
 * A contact as the old friend lists show it: names, phone number and a loaded head icon.
 */
public class Friend {

    private String nickname;
    private String remarksname;
    private String mobilephone;
    private Bitmap headiconbitmap;

    public String getNickname() {
        return nickname;
    }

    public String getRemarksname() {
        return remarksname;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public Bitmap getHeadiconbitmap() {
        return headiconbitmap;
    }
}
