/*
 * Models one page of community feeds, both as parsed from the reply and as reused from the cache;
 * items.item keeps the feeds in reply order. Each MessageVO keeps every wire value as text. It
 * also holds a Former when it forwards another post, and a transient styled copy of its text that
 * is set after parsing. CommunityContentType tags which list a cached feed belongs to and is
 * restored from its ordinal.
 */
package com.zendania.dataprovider;

import android.text.SpannableString;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page of community feeds: {"status":..,"items":{"item":[feed,..]}}. It is also kept whole as
 * JSON in the prefs, so the display-only text of a feed is transient.
 */
public class CommunityMessageResultVO extends ResponseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the reply has no items object, so callers must check it before calling getItems.
     */
    public Items items;

    public static class Items {
        private ArrayList<MessageVO> item;

        /**
         * Returns the parsed list itself, not a copy, so changes made through it alter this page;
         * it is null when the reply has no item array.
         */
        public ArrayList<MessageVO> getItems() {
            return item;
        }
    }

    /** Which list a cached feed belongs to; its ordinal is stored in community_table. */
    public enum CommunityContentType {
        /**
         * community_table stores the ordinals, so new constants go at the end. None may be
         * reordered or removed without rewriting the stored rows.
         */
        ELITE, MY_HOME, VIC_COMMUNITY, FRIEND;

        /**
         * Overloads the built-in valueOf(String) by position: 0 gives ELITE and 3 gives FRIEND,
         * and any other number throws ArrayIndexOutOfBoundsException.
         */
        public static CommunityContentType valueOf(int ordinal) {
            return values()[ordinal];
        }
    }

    /**
     * One feed. type is the community id; smallpicture and tinypicture are comma-separated URLs;
     * transmit "0" means not forwarded, otherwise former is the forwarded post.
     */
    public static class MessageVO {

        /**
         * Every wire value is kept as text, counts and coordinates included, so callers parse them
         * and must expect null or non-numeric text.
         */
        private String userId;
        private String commentCount;
        private String content;
        private String feedId;
        private String latitude;
        private String longitude;
        private String likeCount;
        private String location;
        private String permission;
        private String picture;
        private String timeline;
        private String type;
        private String smallpicture;
        private String tinypicture;
        private String isLike;
        private String elite;
        private String friend;
        private String nickName;
        private String avatar;
        private String avatarMiddle;
        private String avatarSmall;
        private String sipDomain;
        private String xmppDomain;
        /**
         * Read this together with former, which carries the forwarded post; former may still be
         * null on a forwarded feed if the reply omits it.
         */
        private String transmit;
        private Former former;
        /**
         * Transient, so Java serialization and Gson's default exclusions skip it; a feed restored
         * from its JSON copy has it null until it is set again.
         */
        private transient CharSequence showContent;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(String commentCount) {
            this.commentCount = commentCount;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFeedId() {
            return feedId;
        }

        public void setFeedId(String feedId) {
            this.feedId = feedId;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getPermission() {
            return permission;
        }

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getTimeline() {
            return timeline;
        }

        public void setTimeline(String timeline) {
            this.timeline = timeline;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSmallpicture() {
            return smallpicture;
        }

        public void setSmallpicture(String smallpicture) {
            this.smallpicture = smallpicture;
        }

        public String getTinypicture() {
            return tinypicture;
        }

        public void setTinypicture(String tinypicture) {
            this.tinypicture = tinypicture;
        }

        public String getIsLike() {
            return isLike;
        }

        public void setIsLike(String isLike) {
            this.isLike = isLike;
        }

        public String getElite() {
            return elite;
        }

        public void setElite(String elite) {
            this.elite = elite;
        }

        public String getFriend() {
            return friend;
        }

        public void setFriend(String friend) {
            this.friend = friend;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatarMiddle() {
            return avatarMiddle;
        }

        public void setAvatarMiddle(String avatarMiddle) {
            this.avatarMiddle = avatarMiddle;
        }

        public String getAvatarSmall() {
            return avatarSmall;
        }

        public void setAvatarSmall(String avatarSmall) {
            this.avatarSmall = avatarSmall;
        }

        public String getSipDomain() {
            return sipDomain;
        }

        public void setSipDomain(String sipDomain) {
            this.sipDomain = sipDomain;
        }

        public String getXmppDomain() {
            return xmppDomain;
        }

        public void setXmppDomain(String xmppDomain) {
            this.xmppDomain = xmppDomain;
        }

        public String getTransmit() {
            return transmit;
        }

        public void setTransmit(String transmit) {
            this.transmit = transmit;
        }

        public Former getFormer() {
            return former;
        }

        public void setFormer(Former former) {
            this.former = former;
        }

        /**
         * Null until setShowContent runs, and that includes every feed restored from storage.
         */
        public CharSequence getShowContent() {
            return showContent;
        }

        /**
         * Accepts only a SpannableString even though the getter returns CharSequence, so plain
         * text has to be wrapped first.
         */
        public void setShowContent(SpannableString showContent) {
            this.showContent = showContent;
        }

        /** The tiny picture URLs, split from tinypicture. */
        public List<String> getTinyPicturePath() {
            // isEmpty covers null and zero-length text alike, and in that case the result is a
            // fresh ArrayList that callers may add to.
            if (TextUtils.isEmpty(tinypicture)) {
                return new ArrayList<String>();
            }
            // Arrays.asList returns a fixed-size view, so add or remove on the result throws.
            // split drops trailing empties: "a,b," gives [a, b] while "a,,b" gives [a, , b].
            return Arrays.asList(tinypicture.split(","));
        }
    }

    /** The post a feed forwards; kept as JSON in community_table. */
    public static class Former {
        /**
         * Text of the forwarded post as parsed; it is null when the reply sends a Former without
         * it.
         */
        private String formercontent;
        /**
         * Transient like showContent, so it is absent from any stored JSON and is null after a
         * reload.
         */
        private transient CharSequence showFormerContent;

        public String getFormercontent() {
            return formercontent;
        }

        public void setShowFormerContent(SpannableString showFormerContent) {
            this.showFormerContent = showFormerContent;
        }
    }
}
