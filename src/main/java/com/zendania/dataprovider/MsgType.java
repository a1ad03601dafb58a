/*
 * Maps message kinds to integer codes and to lowercase label strings, with lookups in both
 * directions. valueOf(int) turns a code into a constant. getType(String) finds a label's position
 * in MsgTypeStrings and passes that index to valueOf. toString indexes the same array by ordinal.
 * The codes, the array and the declaration order all line up by position, so adding or reordering
 * a constant means changing all three together.
 */
package com.zendania.dataprovider;

public enum MsgType {
    TEXT(0),
    AUDIO(1),
    DIALED_CALL(2),
    RECEIVED_CALL(3),
    MISSED_CALL(4),
    PICTURE(5),
    VIDEO(6),
    LOCATION(7),
    CARD(8),
    STICKER(9),
    UNKNOW_CALL(10),
    READ_STATUS(11),
    TIME_LINE(12),
    TEXT_DRAFT(13),
    IMAGE_TEXT(14),
    NOTE(15),
    CALL_IN_DECLINED(16),
    CALL_OUT_DECLINED(17),
    MSG_TYPE_EXPIRED(18);


    /**
     * Holds the code given in each constant's declaration; for every constant listed here it
     * equals the constant's ordinal.
     */
    private final int mType;

    MsgType(int type) {
        this.mType = type;
    }

    /**
     * Entry i is the label of the constant whose code is i; for example, index 4 holds "misscall"
     * for MISSED_CALL and index 5 holds "image" for PICTURE.
     */
    public static String[] MsgTypeStrings = {"text"
            , "audio"
            , "dialed_call"
            , "received_call"
            , "misscall"
            , "image"
            , "video"
            , "location"
            , "card"
            , "sticker"
            , "unknowncall"
            , "readstate"
            , "timeline"
            , "textdraft"
            , "image_text"
            , "note"
            , "declined_callincoming"
            , "outgoing_declined"
            , "all_msg_expired"};


    /**
     * Any code outside 0..18, including negative numbers, falls back to TEXT instead of throwing.
     */
    public static MsgType valueOf(int type) {
        switch (type) {
            case 0:
                return TEXT;
            case 1:
                return AUDIO;
            case 2:
                return DIALED_CALL;
            case 3:
                return RECEIVED_CALL;
            case 4:
                return MISSED_CALL;
            case 5:
                return PICTURE;
            case 6:
                return VIDEO;
            case 7:
                return LOCATION;
            case 8:
                return CARD;
            case 9:
                return STICKER;
            case 10:
                return UNKNOW_CALL;
            case 11:
                return READ_STATUS;
            case 12:
                return TIME_LINE;
            case 13:
                return TEXT_DRAFT;
            case 14:
                return IMAGE_TEXT;
            case 15:
                return NOTE;
            case 16:
                return CALL_IN_DECLINED;
            case 17:
                return  CALL_OUT_DECLINED;
            case 18:
                return MSG_TYPE_EXPIRED;
            default:
                return MsgType.TEXT;
        }
    }

    /**
     * Does a linear, case-sensitive exact match. For example, "image" is found at index 5 and
     * becomes PICTURE. An unmatched string, or null (equals returns false for it), leaves the TEXT
     * default.
     */
    public static MsgType getType(String type) {
        MsgType msgType = TEXT;
        for (int i = 0; i < MsgTypeStrings.length; i++) {
            String temValue = MsgTypeStrings[i];
            if (temValue.equals(type)) {
                msgType = valueOf(i);
                break;
            }
        }
        return msgType;
    }

    @Override
    public String toString() {
        // The array has one entry per constant, so the "unknow_type" branch is reached only if a
        // constant is added without a label.
        int index = ordinal();
        return index < MsgTypeStrings.length ? MsgTypeStrings[index] : "unknow_type";

    }

}
