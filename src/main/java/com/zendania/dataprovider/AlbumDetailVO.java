/*
 * Response result carrying one album entry, whose praise list is held as PraisedUser objects. Both
 * types expose public fields and build log strings that leave out null fields.
 */
package com.zendania.dataprovider;

import java.util.List;

public class AlbumDetailVO extends ResponseResult {
	private static final long serialVersionUID = 1L;
	public AlbumDetailItem data;

	@Override
	public String toString() {
		return "AlbumDetailVO [" + (data != null ? "data=" + data : "") + "]";
	}

	/**
	 * Declared as an inner, non-static class, so each instance is tied to an enclosing
	 * AlbumDetailVO; PraisedUser, by contrast, is static.
	 */
	public class AlbumDetailItem {
		public Long id;
		public String clubId;
		public String body;
		public String action;
		public String type;
		public String createTime;
		public String updateTime;
		public String isDeleted;
		public String authorId;
		public String authorJid;
		public String isNotice;
		public String commentCount;
		public String isPraised;
		public List<PraisedUser> praisedUsers;

		@Override
		public String toString() {
            // Each non-null field adds "name=value, " and isNotice is not printed at all.
            // praisedUsers comes last with no separator, so an item with only id 5 prints
            // "AlbumDetailItem [id=5, ]".
            return "AlbumDetailItem ["
                    + (id != null ? "id=" + id + ", " : "")
                    + (clubId != null ? "clubId=" + clubId + ", " : "")
                    + (body != null ? "body=" + body + ", " : "")
                    + (action != null ? "action=" + action + ", " : "")
                    + (type != null ? "type=" + type + ", " : "")
                    + (createTime != null ? "createTime=" + createTime + ", "
                            : "")
                    + (updateTime != null ? "updateTime=" + updateTime + ", "
                            : "")
                    + (isDeleted != null ? "isDeleted=" + isDeleted + ", " : "")
                    + (authorId != null ? "authorId=" + authorId + ", " : "")
                    + (authorJid != null ? "authorJid=" + authorJid + ", " : "")
                    + (commentCount != null ? "commentCount=" + commentCount
                            + ", " : "")
                    + (isPraised != null ? "isPraised=" + isPraised + ", " : "")
                    + (praisedUsers != null ? "praisedUsers=" + praisedUsers
                            : "") + "]";
		}


	}

	public static class PraisedUser {
		public String userid;
		public String avatarSmall;
		public String createTime;

		@Override
		public String toString() {
			// createTime, the last field, carries no trailing separator, so userid "u1" alone
			// gives "PraisedUser [userid=u1, ]".
			return "PraisedUser ["
					+ (userid != null ? "userid=" + userid + ", " : "")
					+ (avatarSmall != null ? "avatarSmall=" + avatarSmall + ", "
							: "")
					+ (createTime != null ? "createTime=" + createTime : "")
					+ "]";
		}
	}

}
