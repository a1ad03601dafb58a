/*
 * Response result returning a reply id and a reply time, both kept as unparsed Strings with plain
 * getters and setters.
 */
package com.zendania.dataprovider;

public class CommentFeedResultVO extends ResponseResult {
	private static final long serialVersionUID = 1L;
	private String feedreplyId;
	private String replyTime;

	public String getFeedreplyId() {
		return feedreplyId;
	}

	public void setFeedreplyId(String feedreplyId) {
		this.feedreplyId = feedreplyId;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
}
