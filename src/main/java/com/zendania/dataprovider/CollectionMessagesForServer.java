/*
 * Response result carrying a list of CollectionMsgItem entries. Each item flattens one collected
 * message into plain fields: owner, sender and receiver ids, message and collect times as longs, a
 * friend name, three avatar sizes, text, audio with its duration, three image sizes, integer
 * message and collect type codes, and a property string.
 */
package com.zendania.dataprovider;

import java.util.ArrayList;
import java.util.List;

public class CollectionMessagesForServer extends ResponseResult {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so getItems is non-null unless setItems is given null.
	 */
	private List<CollectionMsgItem> items = new ArrayList<CollectionMsgItem>();

	public List<CollectionMsgItem> getItems() {
		return items;
	}

	public void setItems(List<CollectionMsgItem> items) {
		this.items = items;
	}

	/**
	 * Getters and setters pass values straight through with no checks, so null Strings and zero
	 * longs go through unchanged.
	 */
	public static class CollectionMsgItem{
		private String collectionId;
		private String userid;
		private String localid;
		/**
		 * The message type travels as a raw int here, whereas CollectionMessage holds a MsgType,
		 * and nothing in this class converts between the two.
		 */
		private int msgtype;
		private String fromid;
		private String toid;
		/**
		 * Kept exactly as given: unlike CollectionMessage.getMsgCollectionTime, no
		 * seconds-to-milliseconds conversion is applied to messagetime or collecttime.
		 */
		private long messagetime;
		private long collecttime;
		private String firname;
		private String avatartiny;
		private String avatarsmall;
		private String avatarbig;
		private String content;
		private String audio;
		/**
		 * audiotime is a String, unlike the long timestamps, so it is passed through unparsed.
		 */
		private String audiotime;
		private String imgtiny;
		private String imgsmall;
		private String imgbig;
		private int collecttype;
		private String property;
		
		/**
		 * These two int codes, 1 and 0, are shared by every item through static fields rather than
		 * stored per item.
		 */
		public static int STATE_CODE_PRIVATE = 1;
		public static int STATE_CODE_COLLECT = 0;
		
		public String getCollectionId() {
			return collectionId;
		}
		public void setCollectionId(String collectionId) {
			this.collectionId = collectionId;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		
		public int getMsgtype() {
			return msgtype;
		}
		public void setMsgtype(int msgtype) {
			this.msgtype = msgtype;
		}
		public String getFromid() {
			return fromid;
		}
		public void setFromid(String fromid) {
			this.fromid = fromid;
		}
		public String getToid() {
			return toid;
		}
		public void setToid(String toid) {
			this.toid = toid;
		}
		public String getAvatartiny() {
			return avatartiny;
		}
		public void setAvatartiny(String avatartiny) {
			this.avatartiny = avatartiny;
		}
		public String getAvatarsmall() {
			return avatarsmall;
		}
		public void setAvatarsmall(String avatarsmall) {
			this.avatarsmall = avatarsmall;
		}
		public String getAvatarbig() {
			return avatarbig;
		}
		public void setAvatarbig(String avatarbig) {
			this.avatarbig = avatarbig;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getAudio() {
			return audio;
		}
		public void setAudio(String audio) {
			this.audio = audio;
		}
		public String getImgtiny() {
			return imgtiny;
		}
		public void setImgtiny(String imgtiny) {
			this.imgtiny = imgtiny;
		}
		public String getImgsmall() {
			return imgsmall;
		}
		public void setImgsmall(String imgsmall) {
			this.imgsmall = imgsmall;
		}
		public String getImgbig() {
			return imgbig;
		}
		public void setImgbig(String imgbig) {
			this.imgbig = imgbig;
		}
		public long getMessagetime() {
			return messagetime;
		}
		public void setMessagetime(long messagetime) {
			this.messagetime = messagetime;
		}
		public long getCollecttime() {
			return collecttime;
		}
		public void setCollecttime(long collecttime) {
			this.collecttime = collecttime;
		}
		public String getFirname() {
			return firname;
		}
		public void setFirname(String firname) {
			this.firname = firname;
		}
		public String getLocalid() {
			return localid;
		}
		public void setLocalid(String localid) {
			this.localid = localid;
		}
		public String getAudiotime() {
			return audiotime;
		}
		public void setAudiotime(String audiotime) {
			this.audiotime = audiotime;
		}
		public int getCollecttype() {
			return collecttype;
		}
		public void setCollecttype(int collecttype) {
			this.collecttype = collecttype;
		}
		public String getProperty() {
			return property;
		}
		public void setProperty(String property) {
			this.property = property;
		}
		
	}
}
