/*
 * Serializable model of one collected message: its ids, content, resource url and local path,
 * snapshots of the friend's name and avatars, sync and backup flags, and its source and delete
 * status. Two nested enums map stored integers back to constants by ordinal and fall back to a
 * default for unknown codes. getMsgCollectionTime normalizes the stored collection time to
 * milliseconds on each read, while setMsgCollectionTime keeps the raw value.
 */
package com.zendania.dataprovider;

import java.io.Serializable;

public class CollectionMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	// 表中的主键
	private long id = -1;
	/**
	 * String fields here default to "", so their getters return non-null until a setter stores
	 * null. The snapshot fields and both uid fields below default to null instead.
	 */
	private String localId = "";
	private String messageid = "";
	private MsgType msgType = MsgType.TEXT;
	/**
	 * content is public as well as having getContent and setContent, so writes can go around the
	 * setter.
	 */
	public String content = "";
	private String url = "";
	private String property = "";
	private String resLocalPath = "";
	
	// 被收藏的朋友的截面
	private String friSmallAvatarSnapshot;
	private String friMiddleAvatarSnapshot;
	private String friBigAvatarSnapshot;
	private String friNameSnapshot;
	//该消息是否是私密空间的
	private boolean isPrivateSpace = false;
	//是否已同步
	private boolean isSyned = false;
	//备份结果到FS中是否成功
	private boolean isBackupResSucessToFS = false;
	//备份结果到本地是否成功
	private boolean isBackupResSucessToLocal = false;
	//接收或者发送的用户ID
	private String msgUid;
	private String msgRecipientUid;
	
	private CollectionSource collectionSource = CollectionSource.SINGLE_CHAT;
	
	public enum DeleteStatus {
		NORMAL_NO_DELETE, DELETE_SERVER_ERR;
		 /**
		  * Looks up by ordinal: 0 gives NORMAL_NO_DELETE and 1 gives DELETE_SERVER_ERR. Any other
		  * int, such as -1 or 5, falls back to NORMAL_NO_DELETE, and reordering the constants
		  * changes which code maps to which.
		  */
		 public static DeleteStatus valueOf(int what) {
	        	DeleteStatus []values = DeleteStatus.values();
	        	for(DeleteStatus ds: values) {
	        		if(ds.ordinal() == what) {
	        			return ds;
	        		}
	        	}
	        	return DeleteStatus.NORMAL_NO_DELETE;
	     }
	}
	private DeleteStatus deleteStatus = DeleteStatus.NORMAL_NO_DELETE;
	
	public DeleteStatus getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(DeleteStatus deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public enum CollectionSource {
		SINGLE_CHAT, CLUB, OTHER, // 标记为其他的收藏消息为无用数据
		CUMMUNITY, // 社区来的
		CREATE; // 创建的
		/**
		 * Same ordinal lookup: 0 is SINGLE_CHAT, 1 CLUB, 2 OTHER, 3 CUMMUNITY and 4 CREATE. Any
		 * other code also returns OTHER, so an unknown code cannot be told apart from a stored 2.
		 */
		public static CollectionSource valueOf(int what) {
			CollectionSource[] values = CollectionSource.values();
			for (CollectionSource mt : values) {
				if (mt.ordinal() == what) {
					return mt;
				}
			}
			return CollectionSource.OTHER;
		}
	}

	public CollectionSource getCollectionSource() {
		return collectionSource;
	}

	public void setCollectionSource(CollectionSource collectionSource) {
		this.collectionSource = collectionSource;
	}

	public boolean isSyned() {
		return isSyned;
	}

	public void setSyned(boolean isSyned) {
		this.isSyned = isSyned;
	}

	public boolean isBackupResSucessToFS() {
		return isBackupResSucessToFS;
	}

	public void setBackupResSucessToFS(boolean isBackupResSucessToFS) {
		this.isBackupResSucessToFS = isBackupResSucessToFS;
	}

	public boolean isBackupResSucessToLocal() {
		return isBackupResSucessToLocal;
	}

	public void setBackupResSucessToLocal(boolean isBackupResSucessToLocal) {
		this.isBackupResSucessToLocal = isBackupResSucessToLocal;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFriSmallAvatarSnapshot() {
		return friSmallAvatarSnapshot;
	}

	public void setFriSmallAvatarSnapshot(String friSmallAvatarSnapshot) {
		this.friSmallAvatarSnapshot = friSmallAvatarSnapshot;
	}

	public String getFriMiddleAvatarSnapshot() {
		return friMiddleAvatarSnapshot;
	}

	public void setFriMiddleAvatarSnapshot(String friMiddleAvatarSnapshot) {
		this.friMiddleAvatarSnapshot = friMiddleAvatarSnapshot;
	}

	public String getFriBigAvatarSnapshot() {
		return friBigAvatarSnapshot;
	}

	public void setFriBigAvatarSnapshot(String friBigAvatarSnapshot) {
		this.friBigAvatarSnapshot = friBigAvatarSnapshot;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public MsgType getMsgType() {
		return msgType;
	}

	public void setMsgType(MsgType msgType) {
		this.msgType = msgType;
	}

	public String getMsgUid() {
		return msgUid;
	}

	public void setMsgUid(String msgUid) {
		this.msgUid = msgUid;
	}

	public String getMsgRecipientUid() {
		return msgRecipientUid;
	}

	public void setMsgRecipientUid(String msgRecipientUid) {
		this.msgRecipientUid = msgRecipientUid;
	}
	
	private long msgTime;
	private long msgCollectionTime;
	/**
	 * msgTime gets no such conversion and is returned exactly as stored.
	 */
	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	// values with fewer than 13 digits are taken as seconds and turned into milliseconds
	public long getMsgCollectionTime() {
		// The digit count comes from the decimal string, so 1400000000 (10 digits) becomes
		// 1400000000000 while 1400000000000 (13 digits) is returned unchanged. 0 stays 0, and
		// negative values are multiplied as well.
		if ((msgCollectionTime + "").length() < 13) {
			return msgCollectionTime * 1000;
		}
		return msgCollectionTime;
	}

	/**
	 * Stores the raw value, so a seconds value stays in seconds here; the unit conversion happens
	 * only in the getter.
	 */
	public void setMsgCollectionTime(long msgCollectionTime) {
		this.msgCollectionTime = msgCollectionTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getResLocalPath() {
		return resLocalPath;
	}

	public void setResLocalPath(String resLocalPath) {
		this.resLocalPath = resLocalPath;
	}

	public String getFriNameSnapshot() {
		return friNameSnapshot;
	}

	public void setFriNameSnapshot(String friNameSnapshot) {
		this.friNameSnapshot = friNameSnapshot;
	}

	public boolean isPrivateSpace() {
		return isPrivateSpace;
	}

	public void setPrivateSpace(boolean isPrivateSpace) {
		this.isPrivateSpace = isPrivateSpace;
	}
	

}
