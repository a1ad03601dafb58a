/*
 * Describes one grid cell as an immutable value: every field is final and set once by the
 * constructor, and the getters only return them.
 */
package com.zendania.uicompoent.component;

/**
 * One entry of the emoticon grid or of a sticker pack. An emoticon's name is its code (f000..f107)
 * and its real name the text typed for it; a sticker's name is its number.
 */
public class Expression {

    /**
     * The constructor accepts any int as type and does not check it against these three constants.
     */
    public static final int TYPE_EXPRESSION = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_STICKER = 2;

    private final int type;
    private final String name;
    /**
     * realName is stored as given, null included; nothing here requires it for a sticker.
     */
    private final String realName;
    /**
     * The drawable ids are plain ints with no check, so an entry that is not local can carry any
     * value in them.
     */
    private final int resourceId;
    private final int smallResourceId;
    private final String pic_m;
    private final boolean local;

    /**
     * @param resourceId      drawable shown full size (local entries)
     * @param smallResourceId drawable shown in a grid (local entries)
     * @param pic_m           disk path of the image of a downloaded sticker, or the name of a local one's drawable
     */
    public Expression(int type, String name, String realName, int resourceId, int smallResourceId,
                      String pic_m, boolean local) {
        this.type = type;
        this.name = name;
        this.realName = realName;
        this.resourceId = resourceId;
        this.smallResourceId = smallResourceId;
        this.pic_m = pic_m;
        this.local = local;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getRealName() {
        return realName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getSmallResourceId() {
        return smallResourceId;
    }

    public String getPic_m() {
        return pic_m;
    }

    public boolean isLocal() {
        return local;
    }
}
