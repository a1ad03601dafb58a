/*
 * Response result that holds a list of album comment entries. Each entry keeps every field as a
 * String and builds a log string that skips null fields.
 */
package com.zendania.dataprovider;

import java.util.List;

public class AlbumCommentsListVO extends ResponseResult {
	private static final long serialVersionUID = 1L;
	public List<AlbumCommentItem> data;

	@Override
	public String toString() {
		// A null list prints as "AlbumCommentsListVO []".
		return "AlbumCommentsListVO ["
				+ (data != null ? "data=" + data : "")
				+ "]";
	}

	public static class AlbumCommentItem {
		public String id;
		public String activityId;
        public String commentId;
        public String comment;
        public String authorId;
        public String authorJID;
        public String updateTime;
        public String isDeleted;
        public String level;

		@Override
		public String toString() {
			// Each field except level is left out when null, but level is always printed, so an
			// entry with only id "7" gives "AlbumCommentItem [id=7, level=null]".
			return "AlbumCommentItem ["
					+ (id != null ? "id=" + id + ", " : "")
					+ (activityId != null ? "activityId=" + activityId + ", "
							: "")
					+ (commentId != null ? "commentId=" + commentId + ", " : "")
					+ (comment != null ? "comment=" + comment + ", " : "")
					+ (authorId != null ? "authorId=" + authorId + ", " : "")
					+ (authorJID != null ? "authorJID=" + authorJID + ", " : "")
					+ (updateTime != null ? "updateTime=" + updateTime + ", "
							: "")
					+ (isDeleted != null ? "isDeleted=" + isDeleted + ", " : "")
					+ "level=" + level + "]";
		}
	}
}
