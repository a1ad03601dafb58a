/*
 * Friend list response from the server: a total count and an Items wrapper whose list holds
 * FriendVO profiles. FriendVO stores a friend's contact details, avatar URLs in several sizes,
 * names and status strings. Two friends are equal when their userid matches, and compareTo orders
 * them by the pinyin of the nickname with userid as the tie-breaker, using PinYinUtil for the
 * conversion. getBanStatus and getRelationStatus normalise stored values on read and write the
 * result back into the field.
 */
package com.zendania.dataprovider;

import android.text.TextUtils;

import com.zendania.util.PinYinUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器返回的好友列表model
 * 
 */
public class FriendResultVO extends ResponseResult {

    /**
     * Kept as received; it is not computed from the item list.
     */
    public int total;
    /**
     * Null until set; the friends themselves are under items.item.
     */
    public Items items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * 好友基本信息
     * 
     * 
     */
    public static class FriendVO extends PushResult implements Serializable, Comparable<FriendVO> {

        /**
         * Fixed serialVersionUID, so Java serialization still matches instances after class
         * changes that keep the fields compatible.
         */
        private static final long serialVersionUID = 6285625456415423893L;
        /**
         * Set and read only through its accessors; nothing here computes it from the nickname.
         */
        private String nameFirstCharStr;
        public String countrycode;
        public String district;
        public String mobilephone;
        public int sex;
        public String sipDomain;
        public String userid;
        /**
         * Filled only through setNamePinyin; compareTo uses it only when both friends have it and
         * a nickname.
         */
        private String namePinyin;

        public String avatar;
        public String nickname;
        private String big_avatar;
        private String birthdayStr;
        private String medium_avatar;
        private String avatarSmall;
        private String avatarMiddle;
        private String small_avatar;
        /**
         * Selection flag held on this object only; it has no effect on equals or compareTo.
         */
        private boolean checked;
        private String noteName;
        private String relationStatus;
        public String count;
        private String os;
        private String clientVersion;
        private String protocalType;
        private String signature;
        private String vicId;
        private String message;
        private String banStatus;

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public String getClientVersion() {
            return clientVersion;
        }

        public void setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
        }

        public String getProtocalType() {
            return protocalType;
        }

        public void setProtocalType(String protocalType) {
            this.protocalType = protocalType;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getVicId() {
            return vicId;
        }

        public void setVicId(String vicId) {
            this.vicId = vicId;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getBirthdayStr() {
            return birthdayStr;
        }

        public void setBirthdayStr(String birthdayStr) {
            this.birthdayStr = birthdayStr;
        }



        /**
         * Null or empty becomes "" and is stored, so this never returns null.
         */
        public String getBanStatus() {
            if (TextUtils.isEmpty(banStatus)) {
                banStatus = "";
            }
            return banStatus;
        }

        public void setBanStatus(String banStatus) {
            this.banStatus = banStatus;
        }

        /**
         * Starts at 0; only its accessors read or write it here.
         */
        private int privatefriend = 0;

        public int getPrivatefriend() {
            return privatefriend;
        }

        public void setPrivatefriend(int privatefriend) {
            this.privatefriend = privatefriend;
        }

        public String getContactName() {
            return contactName;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        private String contactName;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * Only the text "null" becomes ""; a real null is returned as null.
         */
        public String getRelationStatus() {
            if ("null".equals(relationStatus)) {
                relationStatus = "";
            }

            return relationStatus;
        }

        public void setRelationStatus(String relationStatus) {
            this.relationStatus = relationStatus;
        }

        public String getCountrycode() {
            return countrycode;
        }

        public void setCountrycode(String countrycode) {
            this.countrycode = countrycode;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getMobilephone() {
            return mobilephone;
        }

        public void setMobilephone(String mobilephone) {
            this.mobilephone = mobilephone;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getSipDomain() {
            return sipDomain;
        }

        public void setSipDomain(String sipDomain) {
            this.sipDomain = sipDomain;
        }

        /**
         * Equality depends only on userid. When the other friend's userid is null or empty the
         * answer is false, even for the same object, so such a friend is not found by
         * List.contains or List.remove.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FriendVO) {
                FriendVO friend = (FriendVO) obj;
                if (!TextUtils.isEmpty(friend.userid)) {
                    return friend.userid.equals(userid);
                }
            }
            return false;
        }

        /**
         * Agrees with equals: a null userid hashes to 0, and "" also hashes to 0.
         */
        public int hashCode() {
            return userid == null ? 0 : userid.hashCode();
        }

        /**
         * Order is by pinyin of the nickname, then by userid. It never returns 0 for different users
         * that have a userid, so TreeSet or TreeMap keeps friends whose names sort the same.
         */
        @Override
        public int compareTo(FriendVO another) {
            // -1 is the answer for a null argument; later branches overwrite it.
            int result = -1;

            // A null argument sorts this friend first rather than throwing; a friend without a
            // userid sorts before one with it.
            if (another == null) {
                return result;
            }
            if (TextUtils.isEmpty(this.userid) != TextUtils.isEmpty(another.userid)) {
                return TextUtils.isEmpty(this.userid) ? result : 1;
            }
            // The same non-empty userid means the same friend, whatever the names.
            if (!TextUtils.isEmpty(this.userid) && this.userid.equals(another.userid)) {
                result = 0;
                return result;
            }

            // 1.先比较昵称
            if (!TextUtils.isEmpty(this.nickname)) {
                // Precomputed pinyin on both sides is used only when both friends have a nickname.
                if (!TextUtils.isEmpty(this.namePinyin) && !TextUtils.isEmpty(another.getNamePinyin())
                        && !TextUtils.isEmpty(another.getNickname())) {
                    // Example: "li" against "Li" gives 0 here, and the userid tie-break below then
                    // decides the order.
                    result = namePinyin.compareToIgnoreCase(another.getNamePinyin());
                } else {
                    // this friend has a nickname and the other has none, so this one sorts after
                    // it.
                    if (TextUtils.isEmpty(another.getNickname())) {
                        // 前面不为空，后面为空
                        result = 1;
                    } else {
                        // Reached when this friend has a nickname but either side lacks
                        // namePinyin; both nicknames are converted with PinYinUtil on every call,
                        // so sorting a long list repeats the conversion.
                        String converterToFirstSpell = PinYinUtil.converterToFirstSpell(another.getNickname());
                        String converterToFirstSpell2 = PinYinUtil.converterToFirstSpell(this.nickname);

                        result = converterToFirstSpell2.compareToIgnoreCase(converterToFirstSpell);
                    }
                }
            } else {
                // 前面的为空
                if (TextUtils.isEmpty(another.getNickname())) {
                    // Neither friend has a nickname, so the result is 0 here and the order falls
                    // to userid, e.g. "a1" before "b2"; when this userid is empty the 0 is
                    // returned as is.
                    result = 0;
                } else {
                    result = -1;

                }

            }

            // Equal names are ordered by userid so that distinct users never compare as the same.
            if (result == 0 && !TextUtils.isEmpty(this.userid)) {
                // 不同用户不返回0
                result = this.userid.compareTo(another.userid);
            }

            return result;
        }

        /**
         * Separate ordering by display name: noteName is preferred over nickname, and the chosen
         * name is converted with PinYinUtil.getPingYin before a case-insensitive comparison.
         */
        private int compare(FriendVO another) {
            String name1 = "";
            if (!TextUtils.isEmpty(this.noteName)) {
                name1 = this.noteName;
            } else if (!TextUtils.isEmpty(this.nickname)) {
                name1 = this.nickname;
            }
            name1 = PinYinUtil.getPingYin(name1);

            String name2 = "";
            if (!TextUtils.isEmpty(another.noteName)) {
                name2 = another.noteName;
            } else if (!TextUtils.isEmpty(another.nickname)) {
                name2 = another.nickname;
            }
            name2 = PinYinUtil.getPingYin(name2);

            // Start value used when name1 is empty: a non-empty name2 turns it into -1, otherwise
            // it stays 1, so two nameless friends compare as 1 in either order.
            int result = 1;
            if (!TextUtils.isEmpty(name1)) {
                result = name1.compareToIgnoreCase(name2);
            } else if (!TextUtils.isEmpty(name2)) {
                result = -1;
            }
            return result;
        }

        public String getAvatarSmall() {
            return avatarSmall;
        }

        public void setAvatarSmall(String avatarSmall) {
            this.avatarSmall = avatarSmall;
        }

        public String getAvatarMiddle() {
            return avatarMiddle;
        }

        public void setAvatarMiddle(String avatarMiddle) {
            this.avatarMiddle = avatarMiddle;
        }

        public String getBig_avatar() {
            return big_avatar;
        }

        public void setBig_avatar(String big_avatar) {
            this.big_avatar = big_avatar;
        }

        public String getMedium_avatar() {
            return medium_avatar;
        }

        public void setMedium_avatar(String medium_avatar) {
            this.medium_avatar = medium_avatar;
        }

        public String getSmall_avatar() {
            return small_avatar;
        }

        public void setSmall_avatar(String small_avatar) {
            this.small_avatar = small_avatar;
        }

        public String getNamePinyin() {
            return namePinyin;
        }

        public void setNamePinyin(String namePinyin) {
            this.namePinyin = namePinyin;
        }

        public String getNameFirstCharStr() {
            return nameFirstCharStr;
        }

        public void setNameFirstCharStr(String nameFirstCharStr) {
            this.nameFirstCharStr = nameFirstCharStr;
        }

        public String getNoteName() {
            return noteName;
        }

        public void setNoteName(String noteName) {
            this.noteName = noteName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

    }

    /**
     * Inner non-static class holding the list; its accessors are named getItems and setItems while
     * the field is item.
     */
    public class Items {
        /**
         * Null until set; getItems returns this list itself, not a copy.
         */
        public ArrayList<FriendVO> item;

        public ArrayList<FriendVO> getItems() {
            return item;
        }

        public void setItems(ArrayList<FriendVO> items) {
            this.item = items;
        }

    }
}
