/*
 * Result of the account calls: parsing fills the private fields and callers only read them,
 * because the class has no setters. Identity, session and SIP password sit beside profile text,
 * the password flag and two nested objects, and ServerAddress groups the host address of each
 * service. The nested classes are static and Serializable on their own, so they can be stored
 * apart from the user object.
 */
package com.zendania.dataprovider;

import java.io.Serializable;

/**
 * The user as login, verifyUserPIN, registerUserInfo and updateUserInfo return it. password is
 * the SIP password; sex is "1" male, "2" female, "0" unset; setpassword is 1 once the account has
 * a password. serverAddress names the hosts of the other services.
 */
public class UserInfoVO extends ResponseResult {

    private static final long serialVersionUID = 1L;

    private String userid;
    private String sessionKey;
    private String mobilephone;
    private String nickname;
    /**
     * The SIP password in plain text, exactly as the reply sends it, so this object holds a secret
     * and should be kept out of logs.
     */
    private String password;
    private String sipDomain;
    private String sex;
    private String email;
    private String district;
    private String vicid;
    /**
     * The birthday as text in whatever format the reply uses; nothing here parses it.
     */
    private String birthdayStr;
    private String signature;
    private String avatar;
    private String avatarMiddle;
    private String avatarSmall;
    /**
     * An int, unlike the text fields, so if the parser leaves it unset, Java's default 0 looks the
     * same as having no password.
     */
    private int setpassword;
    /**
     * Both nested objects are null when the reply omits them, so check them before calling their
     * getters.
     */
    private SinaInfo sinaInfo;
    private ServerAddress serverAddress;

    public String getUserid() {
        return userid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public String getSex() {
        return sex;
    }

    public String getEmail() {
        return email;
    }

    public String getDistrict() {
        return district;
    }

    public String getVicid() {
        return vicid;
    }

    public String getBirthdayStr() {
        return birthdayStr;
    }

    public String getSignature() {
        return signature;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarMiddle() {
        return avatarMiddle;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public int getSetpassword() {
        return setpassword;
    }

    public SinaInfo getSinaInfo() {
        return sinaInfo;
    }

    public ServerAddress getServerAddress() {
        return serverAddress;
    }

    /** The Sina Weibo account bound to the user; none of its fields is read. */
    public static class SinaInfo implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    public static class ServerAddress implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Each address is text as the server sends it. Nothing here checks its form, so callers
         * build their URLs from it as it is.
         */
        private String confCallAddr;
        private String netstatAddr;
        private String clubWebAddr;
        private String clubSipAddr;
        private String bbsWebAddr;
        private String chatFsAddr;
        private String clubFsAddr;
        private String bbsFsAddr;

        public String getConfCallAddr() {
            return confCallAddr;
        }

        public String getNetstatAddr() {
            return netstatAddr;
        }

        public String getClubWebAddr() {
            return clubWebAddr;
        }

        public String getClubSipAddr() {
            return clubSipAddr;
        }

        public String getBbsWebAddr() {
            return bbsWebAddr;
        }

        public String getChatFsAddr() {
            return chatFsAddr;
        }

        public String getClubFsAddr() {
            return clubFsAddr;
        }

        public String getBbsFsAddr() {
            return bbsFsAddr;
        }
    }
}
