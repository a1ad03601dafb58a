/*
 * Push message describing one community notification: who acted, what they wrote, the feed text
 * and picture, a time, and a notification type. The type can be set directly, from a method-name
 * string through setTypeByMethod, or decoded from an int with CommunityNotificationType.valueOf.
 */
package com.zendania.dataprovider;

public class CommunityPushVO extends PushResult {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a primitive int, so it reads 0 rather than null when never set.
	 */
	private int id;//communitynotification的ID
    /**
     * Stays null until set, since setTypeByMethod does nothing for method names it does not
     * recognize.
     */
    private CommunityNotificationType type;
    private String feeid;
	private String friendid;
	private String friendname;
	private String avatarSmall;
	private String commentcontent;//评论内容
	private String feedcontent;//说说内容
	private String time;
	private String tinypicture;//说说内容包含图片

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public CommunityNotificationType getType() {
		return type;
	}

	public void setType(CommunityNotificationType type) {
		this.type = type;
	}

	public String getFeeid() {
		return feeid;
	}

	public void setFeeid(String feeid) {
		this.feeid = feeid;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getFriendname() {
		return friendname;
	}
	
	/**
	 * Maps "commentfeed" to COMMENT, "transmitfeed" to FOWARD, "likefeed" to LIKE and
	 * "commenttocomment" to REPLY. Matching is exact and case-sensitive, any other string leaves
	 * the type unchanged, and a null method throws NullPointerException.
	 */
	public void setTypeByMethod(String method){
		if(method.equals("commentfeed")){
			setType(CommunityPushVO.CommunityNotificationType.COMMENT);
		}else if(method.equals("transmitfeed")){
			setType(CommunityPushVO.CommunityNotificationType.FOWARD);
		}else if(method.equals("likefeed")){
			setType(CommunityPushVO.CommunityNotificationType.LIKE);
		}else if(method.equals("commenttocomment")){
			setType(CommunityPushVO.CommunityNotificationType.REPLY);
		}
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public String getCommentcontent() {
		return commentcontent;
	}

	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}

	public String getFeedcontent() {
		return feedcontent;
	}

	public void setFeedcontent(String feedcontent) {
		this.feedcontent = feedcontent;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTinypicture() {
		return tinypicture;
	}

	public void setTinypicture(String tinypicture) {
		this.tinypicture = tinypicture;
	}

	public enum CommunityNotificationType {
        LIKE, COMMENT, FOWARD,REPLY;
        /**
         * Uses explicit cases rather than ordinals, though the numbers match declaration order: 0
         * is LIKE, 1 COMMENT, 2 FOWARD and 3 REPLY. Any other int, such as 7, yields LIKE.
         */
        public static CommunityNotificationType valueOf(int what) {
            CommunityNotificationType type;
            switch (what) {
            case 0:
                type = LIKE;
                break;
            case 1:
                type = COMMENT;
                break;
            case 2:
                type = FOWARD;
                break;
            case 3:
            	type = REPLY;
                break;
            default:
                type = LIKE;
                break;
            }
            return type;
        }
    }
}
