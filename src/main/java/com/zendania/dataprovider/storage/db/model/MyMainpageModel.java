/*
 * Describes one SQLite table that holds a user's profile record. COLUMN_NAME lists the column
 * names in a fixed order, and CREATE_SQL builds the table statement by indexing into that array.
 * The int constants give each column's position in the same array. The private fields with their
 * getters and setters carry one row's values in memory, apart from the _ID key.
 */
package com.zendania.dataprovider.storage.db.model;

import android.provider.BaseColumns;

/**
 * Implements BaseColumns to inherit the _ID constant, which becomes the first column and the
 * INTEGER PRIMARY KEY.
 */
public class MyMainpageModel implements BaseColumns {
    public static final String TABLE_NAME = "mymainpage_table";
    /**
     * Order is significant: CREATE_SQL and the index constants below refer to entries by position,
     * so inserting or reordering a name means shifting both of them to match.
     */
    public static final String[] COLUMN_NAME = {
        _ID,
        "user_id",//1
        "user_name",
        "sex",
        "country_code",
        "mobile_phone",
        "avatar_url",
        "district",
        "relation_status",
        "sip_domain",
        "xmpp_domain"
     };
    //create sql
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" +
        COLUMN_NAME[0] + " INTEGER PRIMARY KEY, " + 
        COLUMN_NAME[1] + " TEXT, " +
        COLUMN_NAME[2] + " TEXT, " +
        COLUMN_NAME[3] + " INTEGER, " +
        COLUMN_NAME[4] + " TEXT, " +
        COLUMN_NAME[5] + " TEXT, " +
        COLUMN_NAME[6] + " TEXT, " +
        COLUMN_NAME[7] + " TEXT, " +
        COLUMN_NAME[8] + " TEXT, " +
        COLUMN_NAME[9] + " TEXT, " +
        COLUMN_NAME[10] + " TEXT" + ");";
    
    /**
     * Each constant equals its column's position in COLUMN_NAME. For example, SEX = 3 selects
     * "sex", the only column besides _ID that CREATE_SQL declares INTEGER.
     */
    public static final int ID = 0;
    public static final int USER_ID = 1;
    public static final int USER_NAME = 2;
    public static final int SEX = 3;
    public static final int COUNTRY_CODE = 4;
    public static final int MOBILE_PHONE = 5;
    public static final int AVATAR_URL = 6;
    public static final int DISTRICT = 7;
    public static final int RELATION_STATUS = 8;
    public static final int SIP_DOMAIN = 9;
    public static final int XMPP_DOMAIN = 10;
    
    
    /**
     * No field mirrors _ID, so a model instance does not carry its row key.
     */
    private String mUserId;
    private String mUserName;
    /**
     * Held as an int to match the INTEGER type of the sex column; every other field is a String
     * for a TEXT column.
     */
    private int mSex;
    private String mCountryCode;
    private String mMobilePhone;
    /**
     * The field mAvtarUrl and its accessors getAvtarUrl/setAvtarUrl correspond to the avatar_url
     * column at index AVATAR_URL = 6.
     */
    private String mAvtarUrl;
    private String mDistrict;
    private String mRelationStatus;
    private String mSipDomain;
    private String mXmppDomain;
    public String getUserId() {
        return mUserId;
    }
    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }
    public String getUserName() {
        return mUserName;
    }
    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }
    public int getSex() {
        return mSex;
    }
    public void setSex(int mSex) {
        this.mSex = mSex;
    }
    public String getCountryCode() {
        return mCountryCode;
    }
    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }
    public String getMobilePhone() {
        return mMobilePhone;
    }
    public void setMobilePhone(String mMobilePhone) {
        this.mMobilePhone = mMobilePhone;
    }
    public String getAvtarUrl() {
        return mAvtarUrl;
    }
    public void setAvtarUrl(String mAvtarUrl) {
        this.mAvtarUrl = mAvtarUrl;
    }
    public String getDistrict() {
        return mDistrict;
    }
    public void setDistrict(String mDistrict) {
        this.mDistrict = mDistrict;
    }
    public String getRelationStatus() {
        return mRelationStatus;
    }
    public void setRelationStatus(String mRelationStatus) {
        this.mRelationStatus = mRelationStatus;
    }
    public String getSipDomain() {
        return mSipDomain;
    }
    public void setSipDomain(String mSipDomain) {
        this.mSipDomain = mSipDomain;
    }
    public String getXmppDomain() {
        return mXmppDomain;
    }
    public void setXmppDomain(String mXmppDomain) {
        this.mXmppDomain = mXmppDomain;
    }
    
}
