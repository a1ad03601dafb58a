/*
 * Manages the user's friend data by talking to the server through ServerInterface and
 * WhisperDataPrivoder, and stores results through the DAOs obtained from DaoFactory. Single-friend
 * lookups check the local FriendDao first and fall back to a blocking server request. Bulk
 * refreshes load the blacklist, then the full friend list, then changed address-book contacts, and
 * then an incremental sync of friend ids keyed by a stored sequence string. Asynchronous paths
 * report through ResponseListener, UploadContactsListener or OnSyncFinishedListener. Shared static
 * state includes the contractInfos map, the muFriendCount total and a "refreshed" flag in the
 * "config" preferences.
 */
package com.zendania.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.BlackListResultVO;
import com.zendania.dataprovider.BlackListResultVO.BlackListPushResult;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.StrangersResultVO;
import com.zendania.dataprovider.SyncFriendsResultVO;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.ContractsDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.network.NetworkException;
import com.zendania.network.ResponseListener;
import com.zendania.network.ServerInterface;
import com.zendania.securecall.R;
import com.zendania.util.ContactUtil.CompareReslut;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so the fields below are shared by every caller in the process.
 */
public class AddFriendUtil {

	/**
	 *上传联系人成功（回调通知）
	 */
	public static interface UploadContactsListener {
		/**
		 * Called from uploadContarctToServer or updateContracts on the thread that ran the upload;
		 * syncContracts moves the call onto the UI thread itself before notifying its own
		 * listener.
		 */
		public void onSucesss();
		public void onFalied();
	}
	
	/**
	 * 根据uid获取好友信息，本地没有则从服务器请求
	 * 
	 * @param uid
	 * @return
	 */
	public static FriendResultVO.FriendVO getFriendInfoFromUid(String uid) {
		// Returns null for an empty or null uid without touching the database or the network.
		FriendVO friendVO = null;
		if (TextUtils.isEmpty(uid)) {
			return friendVO;
		}

		FriendDao friendDao = (FriendDao) DaoFactory.createInstance(
				Application.getContext(), DaoType.FRIEND_DAO);
		friendVO = friendDao.getFriendInfo(uid);

		// A local miss costs a synchronous server round trip, so this method blocks until
		// requestFriendInfoFromServer returns.
		if (friendVO == null) {
			// 本地无数据，从服务器请求
			friendVO = requestFriendInfoFromServer(uid);
		}
		// The friend is written with addFriend whether it came from the local DAO or from the
		// server, so a local hit is stored again as well.
		if (friendVO != null) {
			DaoFactory.getFriendDao().addFriend(friendVO);
		}
		return friendVO;
	}

	/**
	 * 加好友
	 * 
	 * @param friendId 好友ID
	 * @param listener 加好友结果回调
	 */
	public static void addFriend(String friendId, final ResponseListener listener) {
		// Sends the current user id, the target id and a fixed "sourcefrom" value; the reply
		// arrives asynchronously on the listener below.
		RequestParams params = new RequestParams(Application.getContext());
		params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
		params.put("frdid", friendId);
		params.put("sourcefrom", "1");
		WhisperDataPrivoder.executeNetworkApi("addFriend",
				params, new ResponseListener() {
					@Override
					public void onResponse(ResponseResult response) {
						// The response is cast before the status check, so the server is expected
						// to return a FriendVO for this API even on a non-OK status.
						FriendVO friendVO = (FriendVO)response;
						if (response.status == ResponseResult.ResultStatus.OK) { // 添加好友成功
							// 插入数据库
							FriendDao dao = (FriendDao) DaoFactory.createInstance(
									Application.getContext(), DaoType.FRIEND_DAO);
							dao.addFriend(friendVO);
							Log.d("==", response.toString());
							Toast.makeText(
									Application.getContext(),
									Application.getContext().getString(
											R.string.addFriendSuccess),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									Application.getContext(),
									Application.getContext().getString(
											R.string.addFriendFailed),
									Toast.LENGTH_SHORT).show();
						}
						// The caller's listener runs after the local insert and the toast, so it
						// can already read the new friend from the database.
						if (listener != null) {
							listener.onResponse(response);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						// Transport failures show a different string resource from a non-OK
						// status, then pass the code and message on unchanged.
						Toast.makeText(
								Application.getContext(),
								Application.getContext().getString(
										R.string.addCloseFriendFailed),
								Toast.LENGTH_SHORT).show();
						if (listener != null) {
							listener.onFailure(code, msg);
						}
					}
				});

	}

	/**
	 * 从服务器请求指定用户信息，成功则存入数据库
	 * 
	 * @param uid
	 * @return
	 */
	public static FriendResultVO.FriendVO requestFriendInfoFromServer(String uid) {
		// Blocking: the server's result is returned to the caller, so this must run where a
		// network wait is allowed. A NetworkException or a non-OK status gives null.
		FriendVO freindVO = null;
		RequestParams params = new RequestParams(Application.getContext());
		params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
		params.put("someoneid", uid);
		ServerInterface si = new ServerInterface();
		try {
			ResponseResult result = si.request("getStrangerByUserid", params);
			if (result != null && ResponseResult.ResultStatus.OK == result.status) {
				FriendDao dao = (FriendDao) DaoFactory.createInstance(
						Application.getContext(), DaoType.FRIEND_DAO);
				freindVO = (FriendVO) result;
				dao.addFriend(freindVO);
				// On success it also raises the flag that shows the request-count view.
				UserInfoUtil.setRequestCountTvVisible(true);
			}
		} catch (NetworkException e) {
			e.printStackTrace();
		}
		return freindVO;
	}

	/**
	 * Phone number to contact name, filled by getSimCardContracts; a repeated number keeps the
	 * last name read.
	 */
	private static HashMap<String, String> contractInfos = new HashMap<String, String>();
	/**
	 * 获取指定ID的号码
	 * 
	 * @param context
	 * @param contractId
	 * @return
	 */
	private static HashMap<String, String> getPhoneContracts(Context context,
			long contractId) {
		return null;
	}

	/**
	 * 检查SIM卡联系人
	 */
	private static void getSimCardContracts(Context context) {
		// Reads the name and number columns from the content provider at this URI, one row per
		// entry.
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = context.getContentResolver().query(uri,
				new String[] { "name", "number" }, null, null, " DESC");
		if (phoneCursor != null) {
			try {
				// 遍历查询结果，获取用户表中的所有信息
				while (!phoneCursor.isClosed() && phoneCursor.moveToNext()) {
					String name = phoneCursor.getString(phoneCursor
							.getColumnIndex("name"));
					String phoneNumber = phoneCursor.getString(phoneCursor
							.getColumnIndex("number"));
					if (isNumberVaild(phoneNumber)) {
						contractInfos.put(phoneNumber, name);
					}
				}
			} finally {
				if (phoneCursor != null) {
					phoneCursor.close();
				}
			}
		}
	}

	/**
	 * 替换电话号码
	 */
	private static String replaceSpecialCharacter(String phoneNum) {
		// Strips spaces, hyphens and underscores, so "123-45 6_7" becomes "1234567".
		String temp = phoneNum.replace(" ", "");
		temp = temp.replace("-", "");
		temp = temp.replace("_", "");
		return temp;
	}

	/**
	 * 检查号码是否合格
	 */
	private static boolean isNumberVaild(String phoneNum) {
		return true;
	}

	/**
	 * 获取本地联系人个数
	 * 
	 * @param context
	 * @return
	 */
	private static int getLocalContractCount(Context context) {
		return 0;
	}

	/**
	 * 上传联系人到服务器
	 */
	private static void uploadContarctToServer(String info, final Context context,
			final String newVersionMd5, final UploadContactsListener listener,
			final HashMap<Long, String> compareReslut, final Map<String, String> updateContracts) {
		// Blocking upload of the serialized phone list; each outcome below ends in exactly one
		// listener call, except an OK reply that is not a FriendResultVO, which returns without
		// notifying the listener or saving.
		RequestParams params = new RequestParams(context);
		// 获取联系人列表
		params.put("userid", UserInfoUtil.getUserId(context));
		params.put("phonelist", info);
		ServerInterface si = new ServerInterface();
		try {
			ResponseResult result = null;
			result = si.request("getFrdbyAddrbook", params);
			if (result != null) {
				if (result.status == ResponseResult.ResultStatus.OK) { // 上传联系人成功
					if (!(result instanceof FriendResultVO)) {
						return;
					}
					final FriendResultVO resultVO = (FriendResultVO) result;
					// 插入数据库
					if (resultVO.total > 0) {
						// Only the database insert is deferred; the saved contact info and the
						// success callback below do not wait for it.
						Application.getInstance().runInBackground(new Runnable() {
							
							@Override
							public void run() {
								ArrayList<FriendVO> friendList = resultVO.items.getItems();
								FriendDao friendDao = (FriendDao) DaoFactory
										.createInstance(context, DaoType.FRIEND_DAO);
								friendDao.addFriends(friendList);
							}
						});
					}
					// 如果上传成功，则保存联系人最后更新时间MD5值
					ContactUtil.saveNewContactInfo(context, newVersionMd5, compareReslut, updateContracts); 
					// The new MD5, comparison result and uploaded contacts are saved only on the
					// two success paths, so any other status leaves the earlier saved state in
					// place.
					if (listener != null) {
						listener.onSucesss();
					}
				} else if (result.status == ResponseResult.ResultStatus.GET_SINA_FRD_NODATA) { //无好友
					// 如果上传成功，则保存联系人最后更新时间MD5值
					ContactUtil.saveNewContactInfo(context, newVersionMd5, compareReslut, updateContracts);
					if (listener != null) {
						listener.onSucesss();
					}
				} else { // 上传联系人出错
					if (listener != null) {
						listener.onFalied();
					}
				}
			} else { // 上传联系人出错
				if (listener != null) {
					listener.onFalied();
				}
			}

		} catch (NetworkException e) {
			if (listener != null) {
				listener.onFalied();
			}
		}
	}
	
	/**
	 * 更新联系人
	 */
	public static synchronized void updataFriendInfos(final Context context) {
		// Runs the friend-list request synchronously on the calling thread before the contact
		// comparison is scheduled; the method's lock is shared with requestFriends.
		requestFriends(context);
		Application.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
				CompareReslut result = ContactUtil.isContactUpdate(context);
				if (result.isChanged()) { // 联系人有更新
					// 在线更新联系人
					AddFriendUtil.updateContracts(context, result.getCompareReslut(), result.getNewVersionMd5(), null);
				}
				
			}
		});
		// Called after requestFriends has returned, so the cache is built from whatever friend
		// list that request stored.
		DaoFactory.getFriendDao().initFriendsCache();
	}
	
	/**
	 * 更新好友列表
	 */
	public static synchronized void requestFriends(final Context context) {
		FriendDao friendDao = (FriendDao) DaoFactory.createInstance(context, DaoType.FRIEND_DAO);
		// The blacklist is fetched before the early return below, so it is loaded even when the
		// cached friend list is reused.
		requestBlankFriends();//获取黑名单列表并更新冗余字段
		boolean isSucess = UserInfoUtil.isRequestFriendSucess(Application.getContext());
		// Skips the network only when an earlier fetch was marked successful and more than one
		// friend is stored; with one or zero rows it requests again.
		if(isSucess && friendDao.getFriendsCount() > 1) {//缓存成功
			return;
		}
		RequestParams params = new RequestParams(context);
		ServerInterface si = new ServerInterface();
		ResponseResult result;
		try {
			result = si.request("getFriendList", params); // 请求好友列表
			if (result != null) {
				if (result.status == ResponseResult.ResultStatus.OK) { // 请求成功
					FriendResultVO resultVO = (FriendResultVO) result;
					// The success flag is written only for a non-empty list, so an OK reply with
					// total 0 leaves the flag as it was.
					if (resultVO.total > 0) {
						ArrayList<FriendVO> friendList = resultVO.items.getItems();
						isSucess = friendDao.addFriends(friendList); // 将好友列表存入数据库
						UserInfoUtil.setRequestFriendSucess(Application.getContext(), isSucess); //缓存好友SUCESS字段
					}
				}
			}
		} catch (NetworkException e) {
		}
	}
	
	private static void requestBlankFriends() {
		// Requests the blacklist only while the local one is empty; once stored it is never
		// refreshed here. Any exception is swallowed.
		if(DaoFactory.getBlackListDao().isEmpty()){
			RequestParams params = new RequestParams(
					Application.getContext());
			ServerInterface si = new ServerInterface();
			ResponseResult result;
			try {
				result = si.request("/rest/3.3/friend/blacklist", params); // 请求黑名单列表
				if (result != null) {
					if (result.status == ResponseResult.ResultStatus.OK) { // 请求成功
						BlackListResultVO mBlackListResultVO = (BlackListResultVO) result;
						List<BlackListModel> blankList = mBlackListResultVO.getData();
						DaoFactory.getBlackListDao().addFriendBlackList(blankList);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 加好友时，同步好友联系人信息
	 */
	public static void syncContracts(final Context context,
			final AddFriendUtil.OnSyncFinishedListener listener) {
		// Every path ends with exactly one onSyncFinished call posted to the UI thread: true when
		// nothing changed or the upload succeeded, false when it failed.
		Application.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
				CompareReslut result = ContactUtil.isContactUpdate(context);
				if (result.isChanged()) { // 联系人有更新
					// 在线更新联系人
					updateContracts(context, result.getCompareReslut(),
							result.getNewVersionMd5(), new UploadContactsListener() {

								@Override
								public void onSucesss() {
									Application.getInstance().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if (listener != null) {
												listener.onSyncFinished(true);
											}
										}
									});
									
								}

								@Override
								public void onFalied() {
									Application.getInstance().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if (listener != null) {
												listener.onSyncFinished(false);
											}										
										}
									});
								}

							});
				} else {
					Application.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (listener != null) {
								listener.onSyncFinished(true);
							}							
						}
					});					
				}
				
			}
		});
	}

	/**
	 * 更新联系人信息
	 */
	public static void updateContracts(Context context, HashMap<Long, String> compareReslut,
			String newVersionMd5, final UploadContactsListener listener) {
		// compareReslut maps a contact id to the device's current value, and getContracts returns
		// the values stored last time.
		ContractsDao dao = (ContractsDao) DaoFactory.createInstance(context,
				DaoType.CONTRACT_DAO);
		Map<String, String> updateContracts = new HashMap<String, String>();
		// 获取联系人的具体信息
		Map<Long, String> cacheContracts = dao.getContracts();
		Iterator<Long> iterator = compareReslut.keySet().iterator();
		ArrayList<Long> needUpLoadContactIds = new ArrayList<Long>();

		// An id is selected when it is new or its value differs. Example: compareReslut {1:"a",
		// 2:"b"} against cache {1:"a", 2:"c"} selects only id 2.
		while (iterator.hasNext()) { // 遍历所有联系人，寻找所有需要更新的联系人ID
			Long key = iterator.next();
			if (cacheContracts.containsKey(key)) { // 用于判断是否要更新或新增联系人信息
				if (!compareReslut.get(key).equals(cacheContracts.get(key))) {
					needUpLoadContactIds.add(key);
				}
			} else {
				needUpLoadContactIds.add(key);
			}
		}

		// 获取所有需要更新联系人的号码，并存数据拼装存入字符数组
		for (Long contactId : needUpLoadContactIds) {
			// Each selected id's number-to-name entries are merged; a null result is skipped, and
			// a number seen twice keeps the last name.
			Map<String, String> contracts = getPhoneContracts(context, contactId);
			if (contracts != null) {
				updateContracts.putAll(contracts);
			}
		}
		// When nothing changed, only the MD5 and comparison result are saved and the listener is
		// told of success.
		if (updateContracts.size() > 0) {
			uploadContarctToServer(toServerTypeContracts(updateContracts),
					context, newVersionMd5, listener, compareReslut, updateContracts);
		} else { // 如果无需要更新联系人，则直接只更新MD5值
			ContactUtil.saveNewContactInfo(context, newVersionMd5, compareReslut, updateContracts);
			if (listener != null) {
				listener.onSucesss();
			}
		}
	}

	/**
	 * 转成上传格式的联系人信息
	 * 
	 * @param contracts
	 * @return
	 */
	public static String toServerTypeContracts(Map<String, String> contracts) {
		// Builds "number|name" pairs joined by commas, with spaces removed from the number.
		// Example: {"123 45":"A", "678":"B"} gives "12345|A,678|B", ordered by map iteration; an
		// empty map gives "".
		StringBuilder info = new StringBuilder();
		for (Map.Entry<String, String> entry : contracts.entrySet()) {
			String number = entry.getKey();
			String name = entry.getValue();
			info.append(number.replace(" ", "")).append("|").append(name).append(",");
		}
		if (info.length() > 0 && ',' == info.charAt(info.length() - 1)) {
			info.deleteCharAt(info.length() - 1);
		}
		return info.toString();
	}
	
	/**
	 * Declared volatile for reads across threads.
	 */
	public static volatile boolean isRequestAddfri = true;//是否请求成功
	/**
	 * Holds the total from the last OK reply of requestRecommandFriCount; it is written from the
	 * response callback.
	 */
	public static int muFriendCount = 0;
	public static void requestRecommandFriCount(Context context) {
		// Page 1 with size 1 keeps the reply small, since only its total is used.
		RequestParams params = new RequestParams(context);
		params.put("pageNo", "1");
		params.put("size", "1");
		WhisperDataPrivoder.executeNetworkApi("listCofriendOfUser", params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult response) {
						// On any non-OK status or a failure, the count and the display flags are
						// left unchanged.
						if(ResponseResult.ResultStatus.OK == response.status){
							FriendResultVO res = (FriendResultVO)response;
							muFriendCount = res.total;
							UserInfoUtil.setShowTotalNewFriendFlag(true);
							UserInfoUtil.setShowRecommendCountIv(Application.getContext() ,true);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});
	}
	
	public static void addOrCancelCloFrd() {
	}
	
	/**
	 * Used by syncContracts, which always calls it on the UI thread.
	 */
	public static interface OnSyncFinishedListener {
		public void onSyncFinished(boolean isSuccess);
	}
	
	public static void doBanFriend(final FriendResultVO.FriendVO friendVo ,final ResponseListener listener){
		// A null friend does nothing, and the listener is never called.
		if(friendVo != null){
			final BlackListModel mBlackListModel = new BlackListModel();
			mBlackListModel.setAvatarSmall(friendVo.getAvatarSmall());
			// The model is filled before the request so the same instance can be stored once the
			// server confirms.
			mBlackListModel.setBanStatus("10");
			mBlackListModel.setFrdId(friendVo.getUserid());
			mBlackListModel.setNickName(friendVo.getNickname());
			mBlackListModel.setOpTime(String.valueOf(System.currentTimeMillis()));
			mBlackListModel.setmBlackListPushResult(new BlackListPushResult());
			
			RequestParams mParams = new RequestParams(Application.getContext());
			mParams.put("frdId", mBlackListModel.getFrdId());
			
			WhisperDataPrivoder.executeNetworkApi("/rest/3.3/friend/ban", mParams, new ResponseListener() {
				
				@Override
				public void onResponse(ResponseResult response) {
					if(response.status == ResponseResult.ResultStatus.OK){
						//添加到缓存,更新
						boolean banResult = DaoFactory.getBlackListDao().addFriToBlackList(mBlackListModel);
						// The friend row's blacklist status is updated only if the blacklist DAO
						// reports that the entry was added.
						if(banResult){
							//持久化
							DaoFactory.getFriendDao().updateFriendBlankStatus(mBlackListModel, true);
						}
						Toast.makeText(Application.getContext(), R.string.msg_operation_sucess, Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(Application.getContext(), R.string.msg_operation_failed, Toast.LENGTH_SHORT).show();
					}
					if (listener != null) {
						listener.onResponse(response);
					}
				}
				
				@Override
				public void onFailure(int code, String msg) {
					// Failures are also logged under the "banErr" tag after the listener is
					// notified.
					Toast.makeText(Application.getContext(), R.string.msg_operation_failed, Toast.LENGTH_SHORT).show();
					if (listener != null) {
						listener.onFailure(code, msg);
					}
					LxLog.d("banErr", msg);
				}
			});
		}
	}
	
	/**
	 * check recommand_fri count
	 */
	public static void checkRecommandFriCount(){
		Application.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences sp = Application.getInstance()
						.getSharedPreferences("config", Context.MODE_PRIVATE);
				// The flag makes the recommendation count request run at most once until it is
				// reset.
				boolean refreshed = sp.getBoolean("refreshed", false);

				final Calendar c = Calendar.getInstance(); 
				int mHour = c.get(Calendar.HOUR_OF_DAY);
				int mMinute = c.get(Calendar.MINUTE);

				Editor editor = sp.edit();
				if (refreshed) { // 已请求过，到2点整时重置标识

					// The reset happens only if a run falls within minute 02:00. For example, a
					// check at 02:00 clears the flag so the next call requests again, while checks
					// at 01:59 and 02:01 leave it set.
					if (mHour == 2 && mMinute == 0) {
						// 去掉已请求标识
						editor = sp.edit();
						editor.putBoolean("refreshed", false);
						editor.commit();
					}

				} else {			
					
					// 请求好友和优推用户数量 
					AddFriendUtil.requestRecommandFriCount(Application
							.getContext());

					// 保存标识位
					editor.putBoolean("refreshed", true);
					editor.commit();
				}
				
			}
		});
	}
	
	public static boolean isFriend(String relationStatus){
		boolean isFriend = false;
		// Any non-empty status not starting with "0" counts as a friend: "1" and "10" give true,
		// while "0", "01", "" and null give false.
		if(!TextUtils.isEmpty(relationStatus) && !relationStatus.startsWith("0")){
			isFriend = true;
		}
		return isFriend;
	}
	
	public static boolean isFriendInBlackList(String blackStatus){
		boolean isInblackList = false;
		// Only a status starting with "1" counts as blacklisted: "1" and "10" give true, while
		// "01", "" and null give false.
		if(!TextUtils.isEmpty(blackStatus) && blackStatus.startsWith("1")){
			isInblackList = true;
		}
		return isInblackList;
	}
	
	public static void syncFriends(){
		// Sync work is moved off the calling thread because syncFrd blocks on two server requests.
		Application.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
				syncFrd();
			}
		});
	}
	
	private static void syncFrd() {
		RequestParams params = new RequestParams(Application.getContext());
		params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
		// The stored sequence string is sent as last_sn so the server returns only friends changed
		// since that point.
		String lastSyncTime = UserInfoUtil.getSyncFriendLastTime(Application.getContext());
		params.put("last_sn", lastSyncTime);
		ServerInterface si = new ServerInterface();
		try {
			ResponseResult result = si.request("getFrdUpdatedStatus", params);
			// The instanceof test also rejects a null result. The sync time is stored only after
			// the changed friends are fetched, so if that fetch fails those ids are asked for
			// again.
			if (result instanceof SyncFriendsResultVO) {
				SyncFriendsResultVO syncResult =(SyncFriendsResultVO) result;
				if (requestFriendInfoFromServer(syncResult.getFrd_ids())) {
					UserInfoUtil.setSyncFriendLastTime(Application.getContext(),  syncResult.getLast_sn_str());
				}
			}
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量请求指定用户信息并存入数据库
	 * 
	 * @param frienduids
	 * @return whether every changed friend is stored (true when there is none)
	 */
	private static boolean requestFriendInfoFromServer(List<String> frienduids) {
		// An empty or null id list needs no request and counts as complete, so the caller still
		// advances the stored sync time.
		if (frienduids == null || frienduids.size() == 0) {
			return true;
		}
		StringBuilder stringBuilder = new StringBuilder();
		// Ids are joined with commas and the trailing comma is removed, so ["a","b"] becomes
		// "a,b".
		for (String uid : frienduids) {
			stringBuilder.append(uid).append(",");
		}
		if (stringBuilder.length() > 0 && ',' == stringBuilder.charAt(stringBuilder.length() - 1)) {
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}
		RequestParams params = new RequestParams(Application.getContext());
		params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
		params.put("strangerids", stringBuilder.toString());
		ServerInterface si = new ServerInterface();
		try {
			ResponseResult result = si.request("/rest/3.3/user/strangers", params);
			// True only for an OK reply, after all returned friends are stored with addFriends; a
			// NetworkException or other status gives false.
			if (result != null && ResponseResult.ResultStatus.OK == result.status) {
				StrangersResultVO strangersResultVO = (StrangersResultVO) result;
				FriendDao dao = (FriendDao) DaoFactory.createInstance(
						Application.getContext(), DaoType.FRIEND_DAO);
				dao.addFriends(strangersResultVO.getData());
				return true;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
		}		
		return false;
	}
}
