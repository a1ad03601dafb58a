/*
 * Holds two unrelated shapes. The outer class is the sync reply, with nothing beyond
 * ResponseResult, and the static nested ThirdAccessTokenVO holds one third-party login's token and
 * profile. The nested class has a setter for every field, so code can fill it field by field as
 * well as parse it.
 */
package com.zendania.dataprovider;

/**
 * Reply of the Sina Weibo sync; nothing reads more than its status.
 */
public class UserSinaResultVO extends ResponseResult {

    private static final long serialVersionUID = 1L;

    /**
     * A third-party account's token and profile (uid, access token, expiry, nickname, avatars,
     * gender); kept in the user prefs. The spellings of the avatar names are the code's own.
     */
    public static class ThirdAccessTokenVO extends ResponseResult {

        private static final long serialVersionUID = 1L;

        private String uid;
        private String accessToken;
        /**
         * Text that nothing here converts or compares with the clock, so the caller decides when
         * the token has expired.
         */
        private String expire;
        private String nickname;
        private String smallAvatarUrl;
        /**
         * Renaming these fields breaks reading any copy saved under the old names.
         */
        private String midldeAvatarUrl;
        private String bigAvararUrl;
        /**
         * An int, unlike UserInfoVO's text sex, and 0 is also the value an unset field holds.
         */
        private int gender;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getExpire() {
            return expire;
        }

        public void setExpire(String expire) {
            this.expire = expire;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSmallAvatarUrl() {
            return smallAvatarUrl;
        }

        public void setSmallAvatarUrl(String smallAvatarUrl) {
            this.smallAvatarUrl = smallAvatarUrl;
        }

        public String getMidldeAvatarUrl() {
            return midldeAvatarUrl;
        }

        public void setMidldeAvatarUrl(String midldeAvatarUrl) {
            this.midldeAvatarUrl = midldeAvatarUrl;
        }

        public String getBigAvararUrl() {
            return bigAvararUrl;
        }

        public void setBigAvararUrl(String bigAvararUrl) {
            this.bigAvararUrl = bigAvararUrl;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }
    }
}
