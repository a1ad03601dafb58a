/*
 * Models a feed's reply list with the same items.item nesting as the community feed page, so it is
 * read the same way. getItems returns the parsed list itself, or null when there is none. Each
 * ReplyMessageVO names who replied and to whom, with the text and the time.
 */
package com.zendania.dataprovider;

import java.util.ArrayList;

/**
 * Reply of getFeedDetail: {"status":..,"items":{"item":[reply,..]}}.
 */
public class ReplyMessageResultVO extends ResponseResult {

    private static final long serialVersionUID = 1L;

    public Items items;

    public static class Items {
        private ArrayList<ReplyMessageVO> item;

        public ArrayList<ReplyMessageVO> getItems() {
            return item;
        }
    }

    /** One reply to a feed; replyTime is epoch seconds as text. */
    public static class ReplyMessageVO {

        private String replyUserId;
        private String nickName;
        private String avatarSmall;
        private String replyComment;
        private String toNickName;
        /**
         * Epoch seconds as text, so multiply by 1000 before using it as a Java millisecond time;
         * for example "1500000000" becomes 1500000000000.
         */
        private String replyTime;

        public String getReplyUserId() {
            return replyUserId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatarSmall() {
            return avatarSmall;
        }

        public String getReplyComment() {
            return replyComment;
        }

        public String getToNickName() {
            return toNickName;
        }

        public String getReplyTime() {
            return replyTime;
        }
    }
}
