/*
 * Saves chat messages (text, audio, picture, location) as favourites or private-space items in a
 * local table, backs up their media and keeps the table in step with a server. Each public collect
 * method checks its input on the caller's thread, then builds a CollectionMessage in a background
 * runnable. There it fills a sender snapshot, rejects a duplicate by local id and source, stores
 * the row, copies and uploads any media and starts a sync. The sync pass sends pending server
 * deletes, retries media backups, then posts every unsynced row as one JSON batch and writes back
 * the ids returned. Reading a page falls back to the server when the local table has nothing, and
 * results reach the user as toasts posted with runOnUiThread.
 */
package com.zendania.util;

import static com.zendania.dataprovider.CollectionMessage.CollectionSource.SINGLE_CHAT;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zendania.Application;
import com.zendania.dataprovider.CollectMsgResult;
import com.zendania.dataprovider.CollectMsgResult.MsgIdItem;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.CollectionMessage.CollectionSource;
import com.zendania.dataprovider.CollectionMessagesForServer;
import com.zendania.dataprovider.CollectionMessagesForServer.CollectionMsgItem;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.dataprovider.storage.filesys.VICFileStorage.FileSysParam;
import com.zendania.network.ServerInterface;
import com.zendania.securecall.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CollectionMessageManager {
	/**
	 * 1000*60*30 is 1,800,000 milliseconds, thirty minutes.
	 */
	public static int DELAY=1000*60*30;
	/**
	 * Stays null until setUserinfo first runs; requestFriendInfoFromServer is reached only from
	 * inside setUserinfo, after the assignment.
	 */
	private static FriendDao fiendDao;
	/**
	 * collectText, collectAudio, collectLocation and collectImageLocal call this from inside the
	 * runInBackground runnable, not through runOnUiThread. An implementation that touches views
	 * has to post to the UI thread itself.
	 */
	public static interface OnCollectMessageListener{
		public void onChangeCollectMessageListener(CollectionMessage collectionMessage);
	}
	
	/**
	 * Called on the UI thread with the combined result of deleteCollectionMsg and the same item
	 * list that was passed in.
	 */
	public static interface OnMsgDeleteListener{
		public void onDeleted(boolean isDeleted,List<CollectMsgResult.MsgIdItem> items);
	}
	
	/**
	 * Called on the UI thread; maxCollectTime and msgType come back unchanged, so the receiver can
	 * match the page to its request.
	 */
	public static interface OnMsgLoadFinishedListener{
		public void onLoadFinished(long collectTimeOfOldest,MsgType msgType,List<CollectionMessage> collectionMsgList);
	}

	 /**
	  * Takes a whole chat message item and does no empty check before going to the background; the
	  * source is always SINGLE_CHAT, set in createCollectionMsgVO.
	  */
	 public static void collectMessage(final Conversation.MsgItem msgItem,final boolean isPrivateSpace) {
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				// Built inside the runnable because setUserinfo may make a blocking server request
				// for an unknown sender.
				CollectionMessage collectionMsg = createCollectionMsgVO(msgItem,isPrivateSpace);
				collectMessage(collectionMsg,isPrivateSpace);
			}
		});
	}

	/**
	 * The empty check runs on the caller's thread, so empty text shows the failure toast at once
	 * and nothing is stored. The listener fires only when the row was newly added. A duplicate
	 * with the same sourceId and source makes collectMessage return false, and the listener is not
	 * called.
	 */
	public static void collectText(final String text, final String uid, final String sourceId,
			final CollectionSource source, final long sendTime,final boolean isPrivateSpace,final OnCollectMessageListener onCollectMessageListener) {
		if (TextUtils.isEmpty(text)) {
			notifyCollectionStatus(false,isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForText(text, uid, sourceId, source, sendTime,isPrivateSpace,null);
				boolean isSuccess = collectMessage(collectionMsg,isPrivateSpace);
				if(isSuccess&&onCollectMessageListener!=null){
					onCollectMessageListener.onChangeCollectMessageListener(collectionMsg);
				}
			}
		});

	}
	
	/**
	 * Like collectText, but when vo is not null it supplies the sender snapshot, which skips the
	 * friend table and server lookup. No callback is given.
	 */
	public static void collectTextForCommunity(final String text, final String uid, final String sourceId,
			final CollectionSource source, final long sendTime,final boolean isPrivateSpace,final FriendVO vo) {
		if (TextUtils.isEmpty(text)) {
			notifyCollectionStatus(false,isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForText(text, uid, sourceId, source, sendTime,isPrivateSpace,vo);
				collectMessage(collectionMsg,isPrivateSpace);
			}
		});

	}

	/**
	 * time is kept as the row's property and path as its local resource. The message time recorded
	 * is the moment of collecting, not when the audio was sent.
	 */
	public static void collectAudio(final String time, final String path, final String uid,
			final String sourceId, final CollectionSource source,final boolean isPrivateSpace,final OnCollectMessageListener collectMessageListener) {
		if (TextUtils.isEmpty(path)) {
			notifyCollectionStatus(false,isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForAudio(time, path, uid, sourceId, source);
				boolean isSuccess = collectMessage(collectionMsg,isPrivateSpace);
				if(isSuccess&&collectMessageListener!=null){
					collectMessageListener.onChangeCollectMessageListener(collectionMsg);
				}
			}
		});

	}

	/**
	 * Both content and property must be non-empty, or the failure toast is shown and nothing is
	 * stored.
	 */
	public static void collectLocation(final String content, final String property, final String uid,
			final String sourceId, final CollectionSource source,final boolean isPrivateSpace, final OnCollectMessageListener collectMessageListener) {
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(property)) {
			notifyCollectionStatus(false,isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForLocation(content, property, uid, sourceId,
						source);
				boolean isSuccess = collectMessage(collectionMsg,isPrivateSpace);
				if(isSuccess&&collectMessageListener!=null){
					collectMessageListener.onChangeCollectMessageListener(collectionMsg);
				}
			}
		});
	}
	
	/**
	 * @Description: <p>社区群组中的收藏</p>
	 */
	public static void collectImageForCommunity(final String url,final long sendTime,final String uid,
			final CollectionSource source,final FriendVO friendVo,final boolean isPrivateSpace){
		if(TextUtils.isEmpty(url)){
			notifyCollectionStatus(false,false);
			return;
		}
		
		Application.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
				// friendVo, when given, supplies the sender snapshot. The picture is fetched and
				// copied to the cache while the VO is built, so this step blocks the background
				// thread for the download.
				CollectionMessage collectionMsg = createCollectionMsgVOForImageWithTime(url,source,sendTime,uid,isPrivateSpace,friendVo);
				collectMessage(collectionMsg,isPrivateSpace);
			}
		});
	}

	/**
	 * The local id is taken from the url's file name, so collecting the same url twice from the
	 * same source is reported as already collected. With no friend record, the snapshot comes from
	 * setUserinfo.
	 */
	public static void collectImage(final String url,final long sendTime,final String uid,
			final CollectionSource source,final boolean isPrivateSpace) {
		if(TextUtils.isEmpty(url)){
			notifyCollectionStatus(false,isPrivateSpace);
			return;
		}
		
		Application.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForImageWithTime(url,source,sendTime,uid,isPrivateSpace,null);
				collectMessage(collectionMsg,isPrivateSpace);
			}
		});
	}

	/**
	 * For a picture that is already a file on the device. The row belongs to the current user, is
	 * never private and uses sourceId as its local id.
	 */
	public static void collectImageLocal(final String path, final String sourceId,
			final CollectionSource source,final boolean isPrivateSpace, final OnCollectMessageListener collectMessageListener) {
		if (TextUtils.isEmpty(path)) {
			notifyCollectionStatus(false,isPrivateSpace);
			return;
		}
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CollectionMessage collectionMsg = createCollectionMsgVOForImageLocal(path, sourceId, source);
				boolean isSuccess = collectMessage(collectionMsg,isPrivateSpace);
				if(isSuccess&&collectMessageListener!=null){
					collectMessageListener.onChangeCollectMessageListener(collectionMsg);
				}
			}
		});
	}
	
	/**
	 * @Description: <p>同步收藏消息</p>
	 */
	public static void syncCollectionMessgae(){
		// Without a network nothing runs, and unsynced rows wait for the next call. backupMessages
		// runs before syncMessageToServer because an upload sets each row's url, and
		// buildunSyncMessage copies that url into the batch.
		if (AppInfoUtil.isNetworkAvailable(Application.getContext())) {
			Application.getInstance().runInBackground(new Runnable() {
				@Override
				public void run() {
					syncUndeleteMessage();
					backupMessages();
					syncMessageToServer();
				}
			});
		}
		
	}
	
	/**
	 * Reads the local table first. Only when that gives null or an empty list is a page fetched
	 * from the server, stored and the table read again with the same arguments. Either way the
	 * listener gets the list as the DAO returns it.
	 */
	public static void requestCollectionMessage(final long maxCollectTime,final MsgType msgtype,final OnMsgLoadFinishedListener listener,final boolean isPrivateSpace){
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				List<CollectionMessage> collectionMsgLocalList = DaoFactory.getCollectionMessageDao().getCollectionMessages(maxCollectTime,msgtype,isPrivateSpace);
				List<CollectionMessage> collectionMsgListTem = collectionMsgLocalList;
				if(collectionMsgLocalList==null||collectionMsgLocalList.size()<=0){
					List<CollectionMessage> collectionMsg = getCollectionMessageFromServer(maxCollectTime, msgtype,isPrivateSpace);
					// Storing before the second read puts the server rows into the table, so they
					// come back in the same local form as rows collected on this device.
					DaoFactory.getCollectionMessageDao().addCollectionMessages(collectionMsg);
					collectionMsgListTem = DaoFactory.getCollectionMessageDao().getCollectionMessages(maxCollectTime,msgtype,isPrivateSpace);
				}
				final List<CollectionMessage> collectionMsgList = collectionMsgListTem;
				Application.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(listener!=null){
							listener.onLoadFinished(maxCollectTime, msgtype,collectionMsgList);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Deletion runs in the background and its result goes to the listener on the UI thread. The
	 * success or failure toast sits inside the listener check, so with a null listener the delete
	 * still happens but nothing is shown.
	 */
	public static void requestDeleteMsg(final List<CollectMsgResult.MsgIdItem> items,final OnMsgDeleteListener listener){
		Application.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
				final boolean result = deleteCollectionMsg(items);
				Application.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(listener!=null){
							listener.onDeleted(result,items);
							if(result){
								Toast.makeText(Application.getContext(), R.string.msg_delete_collection_msg_sucess, Toast.LENGTH_SHORT).show();		
							}else{
								Toast.makeText(Application.getContext(), R.string.msg_delete_collection_msg_failed, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				
			}
		});
	}
	
	/**
	 * Pairs a local row id with a server collect id; deleteCollectionMsg treats an empty collectId
	 * as a row that never reached the server.
	 */
	public static CollectMsgResult.MsgIdItem buildMsgItem(String localid,String collectId){
		CollectMsgResult.MsgIdItem msgItem = new CollectMsgResult.MsgIdItem();
		msgItem.setCollectid(collectId);
		msgItem.setLocalid(localid);
		return msgItem;
	}
	
	/**
	 * Items with a non-empty collect id are deleted on the server, which removes their rows or
	 * marks them for a retry; only items never synced are deleted locally at once. The result is
	 * true if either side reports success.
	 */
	static boolean deleteCollectionMsg(List<CollectMsgResult.MsgIdItem> items){
		boolean deleteStatus = false;
		// Null or empty input returns false at once, without touching the table or the server.
		if(items==null||items.size()<=0){
			return deleteStatus;
		}
		List<MsgIdItem> localitems = new ArrayList<CollectMsgResult.MsgIdItem>();
		List<MsgIdItem> serverItems = new ArrayList<CollectMsgResult.MsgIdItem>();
		// Example: items with collect ids "", "c7" and "c9" give one local item and two server
		// items. If the server call fails but the local delete succeeds, the method still returns
		// true.
		for(MsgIdItem item : items){
			if(!TextUtils.isEmpty(item.getCollectid())){
				serverItems.add(item);
			}else{
				localitems.add(item);
			}
		}
		boolean deleteLocal = false;
		boolean deleteServer = false;
		if(localitems.size()>0){
			deleteLocal = deleteLocalCollectionMsg(localitems);
		}
		if(serverItems.size()>0){
			deleteServer = deleteServerCollectionMsg(serverItems);
		}
		if(!deleteServer&&!deleteLocal){
			deleteStatus = false;
		}else{
			deleteStatus=true;
		}
		return deleteStatus;
	}
	
	/**
	 * Deletes rows by their local ids in one DAO call and returns the DAO's result unchanged.
	 */
	private static boolean deleteLocalCollectionMsg(List<CollectMsgResult.MsgIdItem> items){
		boolean isSucess;
		List<String> msgIds = new ArrayList<String>();
		for(CollectMsgResult.MsgIdItem item : items){
			msgIds .add(item.getLocalid());
		}
		isSucess = DaoFactory.getCollectionMessageDao().deleteCollectionMessages(msgIds);
		return isSucess;
	}
	
	/**
	 * Sends all collect ids in one request. After the trailing separator is cut, ids "c7" and "c9"
	 * become "c7;c9". syncUndeleteMessage also calls this to resend pending deletes.
	 */
	private static boolean deleteServerCollectionMsg(List<CollectMsgResult.MsgIdItem> items){
		StringBuilder collectionIds = new StringBuilder();
		List<String> localIds = new ArrayList<String>();
		for(CollectMsgResult.MsgIdItem item : items){
			collectionIds.append(item.getCollectid()).append(";");
			localIds.add(item.getLocalid());
		}
		if(collectionIds.length()>0){
			collectionIds.deleteCharAt(collectionIds.length()-1);
		}
		boolean resultStatus = false;
		RequestParams requestParams = new RequestParams(Application.getContext());
		// Empty when items is empty, or when it holds a single item whose collect id is an empty
		// string; no request is made then.
		if(TextUtils.isEmpty(collectionIds)){
			resultStatus =  false;
		}else{
			requestParams.put("collectid",collectionIds.toString());
			ServerInterface si = new ServerInterface();
			try {
				ResponseResult result = si.request("deleteCollect", requestParams);
				if (result != null && result.status==ResponseResult.ResultStatus.OK) {
					resultStatus = true;
				}
			} catch (Exception e) {
				resultStatus=false;
			}
			// On success the local rows are removed too. On any failure, including an exception,
			// the rows stay in the table, flagged DELETE_SERVER_ERR.
			if(resultStatus){
				DaoFactory.getCollectionMessageDao().deleteCollectionMessages(localIds);
			}else{
				DaoFactory.getCollectionMessageDao().updateDeleteStatus(localIds, CollectionMessage.DeleteStatus.DELETE_SERVER_ERR);
			}
		}
		return resultStatus;
	}
	
	/**
	 * Shared end of the collect paths, running in the background. A duplicate shows its own toast
	 * in isMsgCollected and returns false with nothing else done. Otherwise the row is inserted
	 * first, then backupCollectionRes may update it with the copied path and uploaded url. The
	 * sync is started even when the insert reported failure.
	 */
	private static boolean collectMessage(CollectionMessage collectionMsg, final boolean isPrivateSpace) {
		boolean isCollected = isMsgCollected(String.valueOf(collectionMsg.getLocalId()), collectionMsg.getCollectionSource());
		boolean isSucess = false;
		if (!isCollected) {
			isSucess = DaoFactory.getCollectionMessageDao().addCollectionMessage(collectionMsg);
			notifyCollectionStatus(isSucess,isPrivateSpace);
			backupCollectionRes(collectionMsg);
			syncCollectionMessgae();
		}
		return isSucess;
	}
	
	/**
	 * Picks one of four toasts: success or failure, each worded for the private space or for
	 * ordinary favourites. It posts to the UI thread, so it can be called from any thread.
	 */
	private static void notifyCollectionStatus(final boolean isSucess,final boolean isPrivateSpace){
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isSucess){
					if(isPrivateSpace){
						Toast.makeText(Application.getContext(),R.string.msg_private_sucess, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(Application.getContext(),R.string.msg_collect_success, Toast.LENGTH_SHORT).show();
					}
				}else{
					if(isPrivateSpace){
						Toast.makeText(Application.getContext(),R.string.msg_private_fail, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(Application.getContext(),R.string.msg_collect_false, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Matches on id and source together, so the same local id collected from two different sources
	 * is stored twice. On a match it posts the already-existed toast.
	 */
	private static boolean isMsgCollected(String id, CollectionSource source) {
		boolean existed = DaoFactory.getCollectionMessageDao().isMessageCollected(String.valueOf(id), source);
		if (existed) {
			Application.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(Application.getContext(), Application.getContext().getResources().getString(R.string.favorite_already_existed), Toast.LENGTH_SHORT).show();
				}
			});
		}
		return existed;
	}
	
	/**
	 * @Description: <p>从服务器获取消息</p>
	 */
	static List<CollectionMessage> getCollectionMessageFromServer(long maxCollectTime,MsgType msgtype,boolean isPrivateSpace){
		// The type maps to a server code: TEXT 0, AUDIO 1, PICTURE 2, LOCATION 3, and any other
		// value, null included, to "-1". At most 10 items are asked for, with maxCollectTime sent
		// as lastcollecttime. An exception, a non-OK status or an empty item list gives an empty
		// list, never null.
		RequestParams requestParams = new RequestParams(Application.getContext());
		String type = "-1";
		if(MsgType.TEXT==msgtype){
			type = "0";
		}else if(MsgType.AUDIO==msgtype){
			type = "1";
		}else if(MsgType.PICTURE==msgtype){
			type = "2";
		}else if(MsgType.LOCATION==msgtype){
			type = "3";
		}
		if(isPrivateSpace){
			requestParams.put("collecttype", CollectionMsgItem.STATE_CODE_PRIVATE+"");
		}else{
			requestParams.put("collecttype", CollectionMsgItem.STATE_CODE_COLLECT+"");
		}
		requestParams.put("type", type);
		requestParams.put("num", String.valueOf(10));
		requestParams.put("lastcollecttime", String.valueOf(maxCollectTime));
		ServerInterface serverInterface = new ServerInterface();
		List<CollectionMessage> messageList = new ArrayList<CollectionMessage>();
		try {
			ResponseResult result = serverInterface.request("getCollects", requestParams);
			if (result != null && result.status==ResponseResult.ResultStatus.OK) {
				// The OK result is cast to CollectionMessagesForServer; any other response type
				// throws here and is caught below, giving an empty list.
				CollectionMessagesForServer collectMsgResult = (CollectionMessagesForServer)result;
				List<CollectionMsgItem> resultitems = collectMsgResult.getItems();
				if(resultitems!=null&&resultitems.size()>0){
					for(CollectionMsgItem item:resultitems){
						// convertMsgVO downloads each audio item synchronously, so a page with
						// several audio items waits for each download before returning.
						CollectionMessage message = convertMsgVO(item,isPrivateSpace);
						messageList.add(message);
					}
					return messageList;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageList;
	}
	
	/**
	 * @Description: <p>服务器消息VO转换为本地数据VO</p>
	 */
	private static CollectionMessage convertMsgVO(CollectionMsgItem msgItem,boolean isPrivateSpace){
		// Reverses buildunSyncMessage's type codes (0 text, 1 audio, 2 picture, 3 location); any
		// other code leaves the type unset. Both backup flags are set true, and
		// moveResToPrivateCache and uploadCollectRes test these flags, so neither copies nor
		// uploads a fetched row. The server collect id goes into messageid, which
		// syncUndeleteMessage later sends as the collect id for a delete.
		CollectionMessage collectionMsg = new CollectionMessage();
		if(msgItem.getMsgtype()==0){
			collectionMsg.setMsgType(MsgType.TEXT);
			collectionMsg.setContent(msgItem.getContent());
		}else if(msgItem.getMsgtype()==1){
			collectionMsg.setMsgType(MsgType.AUDIO);
			collectionMsg.setUrl(msgItem.getAudio());
			collectionMsg.setProperty(msgItem.getAudiotime());
			// Audio is downloaded into the collect cache under a name made from the current time
			// in milliseconds, and the row points at that file. Pictures keep only their url.
			File audiofileTem = new File(IOUtils.getCollectCacheDir(),String.valueOf(System.currentTimeMillis()));
			VICFileStorage.downloadResourceDirectly((msgItem.getAudio()),audiofileTem.getAbsolutePath(),"",0);
			collectionMsg.setResLocalPath(audiofileTem.getAbsolutePath());		
		}else if(msgItem.getMsgtype()==2){
			collectionMsg.setMsgType(MsgType.PICTURE);
			collectionMsg.setUrl(msgItem.getImgbig());
		}else if(msgItem.getMsgtype()==3){
			collectionMsg.setMsgType(MsgType.LOCATION);
			collectionMsg.setContent(msgItem.getContent());
			collectionMsg.setProperty(msgItem.getProperty());
		}
		collectionMsg.setBackupResSucessToFS(true);
		collectionMsg.setBackupResSucessToLocal(true);
		collectionMsg.setFriBigAvatarSnapshot(msgItem.getAvatarbig());
		collectionMsg.setFriMiddleAvatarSnapshot(msgItem.getAvatarsmall());
		collectionMsg.setFriSmallAvatarSnapshot(msgItem.getAvatartiny());
		collectionMsg.setFriNameSnapshot(msgItem.getFirname());
		collectionMsg.setMessageid(msgItem.getCollectionId());
		collectionMsg.setMsgCollectionTime(msgItem.getCollecttime());
		collectionMsg.setMsgRecipientUid(msgItem.getToid());
		collectionMsg.setMsgUid(msgItem.getFromid());
		collectionMsg.setPrivateSpace(isPrivateSpace);
		collectionMsg.setSyned(true);
		collectionMsg.setBackupResSucessToFS(true);
		collectionMsg.setBackupResSucessToLocal(true);
		collectionMsg.setMsgTime(msgItem.getMessagetime());
		return collectionMsg;
	}
	
	/**
	 * Sends every unsynced row as one JSON string under "collects". The reply's id items are
	 * written back with the synced flag set to true. After a failed or non-OK request nothing
	 * changes, so the same rows are built into the next batch.
	 */
	private static void syncMessageToServer(){
		String unSyncMessaga = getUnSyncCollectMsg();
		// An empty string means there are no unsynced rows, so no request is made.
		if(!TextUtils.isEmpty(unSyncMessaga)){
			RequestParams requestParams = new RequestParams(Application.getContext());
			requestParams.put("collects", unSyncMessaga);
			ServerInterface si = new ServerInterface();
			try {
				ResponseResult result = si.request("collects", requestParams);
				if (result != null && result.status==ResponseResult.ResultStatus.OK) {
					CollectMsgResult collectMsgResult = (CollectMsgResult)result;
					List<CollectMsgResult.MsgIdItem> resultitems = collectMsgResult.getItems();
					if(resultitems!=null&&resultitems.size()>0){
						DaoFactory.getCollectionMessageDao().updateServerMsgIdsAndSyncStatus(resultitems, true);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Pairs each returned row's table id with its messageid, which holds the server collect id,
	 * and resends the delete for all of them in one call. Success removes the rows; failure flags
	 * them DELETE_SERVER_ERR again.
	 */
	private static void syncUndeleteMessage(){
		List<CollectionMessage> collectionMsgs = DaoFactory.getCollectionMessageDao().getUnDeleteMesssages();
		if(collectionMsgs!=null&&collectionMsgs.size()>0){
			List<CollectMsgResult.MsgIdItem> msgItems  = new ArrayList<CollectMsgResult.MsgIdItem>();
			for(CollectionMessage message : collectionMsgs){
				CollectMsgResult.MsgIdItem item = CollectionMessageManager.buildMsgItem(String.valueOf(message.getId()),message.getMessageid());
				msgItems.add(item);	
			}
			CollectionMessageManager.deleteServerCollectionMsg(msgItems);
		}
	}
	
	/**
	 * @Description: <p>检查上传图片和语音是否失败，如果失败重新上次</p>
	 */
	private static void backupMessages(){
		// Runs backupCollectionRes again on each row the DAO reports as not backed up; text and
		// location rows are passed over inside it.
		List<CollectionMessage> messages = DaoFactory.getCollectionMessageDao().getUnBackupCollectionMessage();
		for(CollectionMessage message :messages){
			backupCollectionRes(message);
		}
		
	}
	
	private static String getUnSyncCollectMsg(){
		String jsonResult = "";
		List<CollectionMessage> unSyncMessage = DaoFactory.getCollectionMessageDao().getUnSyncCollectionMessages();
		CollectionMessagesForServer unSyncMsgs = buildunSyncMessage(unSyncMessage);
		if(unSyncMsgs!=null&&unSyncMsgs.getItems().size()>0){
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			jsonResult = gson.toJson(unSyncMsgs);
		}
		return jsonResult;
	}
	
	/**
	 * Builds one item per row: sender snapshot, times, sender and recipient, the row's table id as
	 * localid and the current user id. collecttype follows the private flag, then type-specific
	 * fields are added: audio sends its duration and url, pictures only the url, text its content,
	 * location its content and property.
	 */
	private static CollectionMessagesForServer buildunSyncMessage(List<CollectionMessage> unSysMessage){
		CollectionMessagesForServer unsyncMsg = new CollectionMessagesForServer();
		List<CollectionMsgItem> msgItems = new ArrayList<CollectionMessagesForServer.CollectionMsgItem>();
		for(CollectionMessage message : unSysMessage){
			CollectionMsgItem item = new CollectionMsgItem();
			item.setAvatarbig(message.getFriBigAvatarSnapshot());
			item.setAvatarsmall(message.getFriMiddleAvatarSnapshot());
			item.setAvatartiny(message.getFriSmallAvatarSnapshot());
			item.setCollecttime(message.getMsgCollectionTime());
			item.setFirname(message.getFriNameSnapshot());
			item.setFromid(message.getMsgUid());
			item.setToid(message.getMsgRecipientUid());
			item.setLocalid(String.valueOf(message.getId()));
			item.setMessagetime(message.getMsgTime());
			item.setUserid(UserInfoUtil.getUserId(Application.getContext()));
			if(message.isPrivateSpace()){
				item.setCollecttype(CollectionMsgItem.STATE_CODE_PRIVATE);
			}else{
				item.setCollecttype(CollectionMsgItem.STATE_CODE_COLLECT);
			}
			MsgType type = message.getMsgType();
			if(type == MsgType.AUDIO){
				item.setMsgtype(1);
				item.setAudiotime(message.getProperty());
				item.setAudio(message.getUrl());
			}else if(type == MsgType.TEXT){
				item.setMsgtype(0);
				item.setContent(message.getContent());
			}else if(type == MsgType.PICTURE){
				item.setMsgtype(2);
				item.setImgbig(message.getUrl());
			}else if(type == MsgType.LOCATION){
				item.setMsgtype(3);
				item.setContent(message.getContent());
				item.setProperty(message.getProperty());
			}
			msgItems.add(item);
		}
		unsyncMsg.setItems(msgItems);
		return unsyncMsg;
	}
	
	/**
	 * The local id comes from the url's file name, which drives the duplicate check.
	 * movePicToPrivateCache loads the image synchronously before the other fields are set, so this
	 * must not run on the UI thread.
	 */
	private static CollectionMessage createCollectionMsgVOForImageWithTime(String url,CollectionSource source,long sendTime,
			String uid,boolean isPrivateSpace,FriendVO friendVo) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(IOUtils.getFilenameByUrl(url));
		collectionMessage.setCollectionSource(source);
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setUrl(url);
		movePicToPrivateCache(collectionMessage);
		collectionMessage.setSyned(false);
		collectionMessage.setMsgType(MsgType.PICTURE);
		collectionMessage.setMsgUid(uid);
		collectionMessage.setPrivateSpace(isPrivateSpace);
		collectionMessage.setMsgTime(sendTime);
		if(friendVo!=null){
			collectionMessage.setFriBigAvatarSnapshot(friendVo.getAvatar());
			collectionMessage.setFriMiddleAvatarSnapshot(friendVo.getAvatarMiddle());
			collectionMessage.setFriSmallAvatarSnapshot(friendVo.getAvatarSmall());
			collectionMessage.setFriNameSnapshot(friendVo.getNickname());
		}else{
			setUserinfo(collectionMessage,uid);
		}
		return collectionMessage;
	}
	/**
	 * resLocalPath is the given path and the local backup flag is left unset;
	 * moveResToPrivateCache then sets that flag from whether the file exists.
	 */
	private static CollectionMessage createCollectionMsgVOForImageLocal(String path, String sourceId,
			CollectionSource source) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(sourceId);
		collectionMessage.setCollectionSource(source);
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setResLocalPath(path);
		collectionMessage.setSyned(false);
		collectionMessage.setMsgTime(System.currentTimeMillis());
		collectionMessage.setMsgType(MsgType.PICTURE);
		collectionMessage.setMsgUid(UserInfoUtil.getUserId(Application.getContext()));
		collectionMessage.setPrivateSpace(false);
		setUserinfo(collectionMessage,UserInfoUtil.getUserId(Application.getContext()));
		return collectionMessage;
	}

	/**
	 * Text has no media, so both backup flags start true, and backupCollectionRes skips text rows
	 * in any case.
	 */
	private static CollectionMessage createCollectionMsgVOForText(String text, String uid, String sourceId,
			CollectionSource source, long sendTime,boolean isPrivateSpace,FriendVO vo) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(sourceId);
		collectionMessage.setCollectionSource(source);
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setContent(text);
		collectionMessage.setSyned(false);
		collectionMessage.setPrivateSpace(isPrivateSpace);
		collectionMessage.setMsgTime(sendTime);
		collectionMessage.setMsgType(MsgType.TEXT);
		collectionMessage.setMsgUid(uid);
		collectionMessage.setBackupResSucessToFS(true);
		collectionMessage.setBackupResSucessToLocal(true);
		if(vo!=null){
			collectionMessage.setFriBigAvatarSnapshot(vo.getAvatar());
			collectionMessage.setFriMiddleAvatarSnapshot(vo.getAvatarMiddle());
			collectionMessage.setFriSmallAvatarSnapshot(vo.getAvatarSmall());
			collectionMessage.setFriNameSnapshot(vo.getNickname());
		}else{
			setUserinfo(collectionMessage,uid);
		}
		return collectionMessage;
	}

	/**
	 * A location has no media, so both backup flags start true. The message time recorded is the
	 * collect time.
	 */
	private static CollectionMessage createCollectionMsgVOForLocation(String content, String property, String uid,
			String sourceId, CollectionSource source) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(sourceId);
		collectionMessage.setCollectionSource(source);
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setProperty(property);
		collectionMessage.setContent(content);
		collectionMessage.setSyned(false);
		collectionMessage.setMsgTime(System.currentTimeMillis());
		collectionMessage.setMsgType(MsgType.LOCATION);
		collectionMessage.setMsgUid(uid);
		collectionMessage.setBackupResSucessToFS(true);
		collectionMessage.setBackupResSucessToLocal(true);
		collectionMessage.setPrivateSpace(false);
		setUserinfo(collectionMessage,uid);
		return collectionMessage;
	}

	/**
	 * Marked as backed up locally, so moveResToPrivateCache keeps the given path as it is. Only
	 * the server upload remains, done in uploadCollectRes while the FS flag is false.
	 */
	private static CollectionMessage createCollectionMsgVOForAudio(String time, String path, String uid,
			String sourceId, CollectionSource source) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(sourceId);
		collectionMessage.setCollectionSource(source);
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setProperty(time);
		collectionMessage.setResLocalPath(path);
		collectionMessage.setSyned(false);
		collectionMessage.setMsgTime(System.currentTimeMillis());
		collectionMessage.setMsgType(MsgType.AUDIO);
		collectionMessage.setMsgUid(uid);
		collectionMessage.setPrivateSpace(false);
		collectionMessage.setBackupResSucessToLocal(true);
		collectionMessage.setPrivateSpace(false);
		setUserinfo(collectionMessage,uid);
		return collectionMessage;
	}

	
	/**
	 * Copies the chat item's url and resLocalPath along with its text fields. Backup flags stay
	 * false except for text, so a picture or audio item is copied and uploaded by
	 * backupCollectionRes after the row is stored.
	 */
	private static CollectionMessage createCollectionMsgVO(Conversation.MsgItem msgItem,boolean isPrivateSpace) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setLocalId(String.valueOf(msgItem.getMsgItemId()));
		collectionMessage.setCollectionSource(SINGLE_CHAT);
		collectionMessage.setContent(msgItem.getContent());
		collectionMessage.setProperty(msgItem.getProperty());
		collectionMessage.setMsgTime(Long.valueOf(msgItem.getDate()));
		collectionMessage.setMsgCollectionTime(System.currentTimeMillis());
		collectionMessage.setMsgRecipientUid(msgItem.getRecipienttUId());
		collectionMessage.setResLocalPath(msgItem.getResLocalPath());
		collectionMessage.setSyned(false);
		collectionMessage.setPrivateSpace(isPrivateSpace);
		collectionMessage.setUrl(msgItem.getUrl());
		collectionMessage.setMsgUid(msgItem.getUserId());
		collectionMessage.setMsgType(msgItem.getType());
		String uid = msgItem.getUserId();
		if(msgItem.getType() == MsgType.TEXT){
			collectionMessage.setBackupResSucessToFS(true);
			collectionMessage.setBackupResSucessToLocal(true);
		}
		setUserinfo(collectionMessage,uid);
		return collectionMessage;
	}

	/**
	 * The sender snapshot comes from the user's own profile when uid is the current user,
	 * otherwise from the friend table. If the friend is not in the table, the server is asked
	 * (callers run on a background thread). An empty uid leaves the snapshot untouched.
	 */
	private static void setUserinfo(CollectionMessage collectionMessage,String uid) {
		// This static field is also read by requestFriendInfoFromServer, so it has to be set before
		// that request is made.
		fiendDao = DaoFactory.getFriendDao();
		if(!TextUtils.isEmpty(uid)){
			if(uid.equals(UserInfoUtil.getUserId(Application.getContext()))){
				collectionMessage.setFriNameSnapshot(UserInfoUtil.getUserName(Application.getContext()));
				collectionMessage.setFriMiddleAvatarSnapshot(UserInfoUtil.getMiddleAvatar(Application.getContext()));
				collectionMessage.setFriBigAvatarSnapshot(UserInfoUtil.getAvatar(Application.getContext()));
				collectionMessage.setFriSmallAvatarSnapshot(UserInfoUtil.getSmallvatar(Application.getContext()));
			}
			else{
				FriendVO friendVo = fiendDao.getFriendInfo(uid);
				if(friendVo==null){
					requestFriendInfoFromServer(collectionMessage, uid);
				}else{
					collectionMessage.setFriBigAvatarSnapshot(friendVo.getAvatar());
					collectionMessage.setFriMiddleAvatarSnapshot(friendVo.getAvatarMiddle());
					collectionMessage.setFriSmallAvatarSnapshot(friendVo.getAvatarSmall());
					collectionMessage.setFriNameSnapshot(friendVo.getNickname());
				}
			}
		}
	}

	/**
	 * Only rows that are neither text nor location go further. The row is rewritten only when at
	 * least one flag ended true; if both the copy and the upload failed, the stored row stays as
	 * it was inserted.
	 */
	private static void backupCollectionRes(CollectionMessage collectionMessage) {
		MsgType type = collectionMessage.getMsgType();
		if(type != MsgType.TEXT&&type != MsgType.LOCATION){
			moveResToPrivateCache(collectionMessage);
			uploadCollectRes(collectionMessage);
			if(collectionMessage.isBackupResSucessToLocal()||collectionMessage.isBackupResSucessToFS()){
				DaoFactory.getCollectionMessageDao().updateCollectionMessage(collectionMessage);
			}
		}
		
	}

	private static void moveResToPrivateCache(CollectionMessage collectionMessage) {
		// Only audio is copied here. Pictures from a url are copied when the VO is created, in
		// movePicToPrivateCache; a picture that is already a local file counts as backed up.
		if(!collectionMessage.isBackupResSucessToLocal()){
			if(collectionMessage.getMsgType() == MsgType.AUDIO){
				moveAudioToPrivateCache(collectionMessage);
			}else if(collectionMessage.getMsgType() == MsgType.PICTURE){
				collectionMessage.setBackupResSucessToLocal(IOUtils.isLocFileExist(collectionMessage.getResLocalPath()));
			}
		}
		
	}

	/**
	 * Picks the audio source in this order: base64 content (the literal string "null" counts as
	 * empty), then an existing local file, then a download from the url. The copy goes to the
	 * collect cache under a name made from the current milliseconds. An exception leaves the path
	 * and flag unchanged.
	 */
	private static void moveAudioToPrivateCache(CollectionMessage collectionMessage) {
		String content = collectionMessage.getContent();
		File audiofileTem = new File(IOUtils.getCollectCacheDir(),String.valueOf(System.currentTimeMillis()));
		try {
			if(!TextUtils.isEmpty(content)&&!"null".equals(content)){
				byte[] bytes = Base64.decode(content, Base64.DEFAULT);
				InputStream ins =new ByteArrayInputStream(bytes);
				IOUtils.writeTo(ins, new FileOutputStream(audiofileTem));
			}else {
				String localPath = collectionMessage.getResLocalPath();
				boolean isexist = IOUtils.isLocFileExist(localPath);
				if(!isexist){
					VICFileStorage.downloadResourceDirectly((collectionMessage.getUrl()),audiofileTem.getAbsolutePath(),"",0);
				}else{
					InputStream ins = new FileInputStream(localPath);
					IOUtils.writeTo(ins, new FileOutputStream(audiofileTem));
				}
			}
			collectionMessage.setResLocalPath(audiofileTem.getAbsolutePath());
			collectionMessage.setBackupResSucessToLocal(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the url through ImageLoader synchronously and writes it as PNG into the collect cache.
	 * PNG is lossless, so the quality value 100 has no effect. If no bitmap is loaded, nothing
	 * changes and the local flag stays false.
	 */
	private static void movePicToPrivateCache(CollectionMessage collectionMessage) {
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(collectionMessage.getUrl());
		if(bitmap!=null){
			File fileTem = new File(IOUtils.getCollectCacheDir(),String.valueOf(System.currentTimeMillis())+".png");
			try {
				FileOutputStream ins = new FileOutputStream(fileTem);
				bitmap.compress(CompressFormat.PNG, 100, ins);
				collectionMessage.setResLocalPath(fileTem.getAbsolutePath());
				collectionMessage.setBackupResSucessToLocal(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Runs only when the resource is not yet uploaded and a network is available. When a non-empty
	 * url comes back, the local file is copied into ImageLoader's disc cache entry for that url,
	 * so showing the url later can read it from cache. The row's path then points at that cache
	 * file. An empty url leaves the FS flag false.
	 */
	private static void uploadCollectRes(CollectionMessage collectionMessage) {
		if(!collectionMessage.isBackupResSucessToFS()&&AppInfoUtil.isNetworkAvailable(Application.getContext())){
			String path =  collectionMessage.getResLocalPath();
			FileSysParam param = new FileSysParam();
			param.putParamValue("type", "privateBox");
			param.putParamValue("localpaths", path);
			String url = VICFileStorage.uplaodResSync(param);
			try {
				if(!TextUtils.isEmpty(url)){
					File fileBitmap = ImageLoader.getInstance().getDiscCache().get(url);
					IOUtils.writeTo(new FileInputStream(path), new FileOutputStream(fileBitmap));
					collectionMessage.setUrl(url);
					collectionMessage.setResLocalPath(fileBitmap.getAbsolutePath());
					collectionMessage.setBackupResSucessToFS(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server for uid's profile on behalf of the current user. On OK it stores the profile
	 * as a friend, so later setUserinfo calls for the same uid find it in the table, and it fills
	 * the snapshot. On failure the snapshot stays empty.
	 */
	private static void requestFriendInfoFromServer(final CollectionMessage collectionMessage, String uid) {
		RequestParams params = new RequestParams(Application.getContext());
		params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
		params.put("someoneid", uid);
		// Asked on the collecting background thread, so the snapshot is set before the row is stored.
		try {
			ResponseResult result = new ServerInterface().request("getStrangerByUserid", params);
			if (result != null && ResponseResult.ResultStatus.OK == result.status) {
				FriendVO freindVO = (FriendVO) result;
				fiendDao.addFriend(freindVO);
				collectionMessage.setFriBigAvatarSnapshot(freindVO.getAvatar());
				collectionMessage.setFriMiddleAvatarSnapshot(freindVO.getAvatarMiddle());
				collectionMessage.setFriSmallAvatarSnapshot(freindVO.getAvatarSmall());
				collectionMessage.setFriNameSnapshot(freindVO.getNickname());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
