/*
 * Stores friend records in the "friend_table" SQLite table and mirrors them in one process-wide
 * sorted set that the list getters read. Each writer updates the table first, then patches the
 * matching cached FriendVO and notifies the listeners registered on that DAO instance. getFriends
 * reloads the whole cache from the table whenever the cached count differs from the row count.
 * Every database method opens the database itself and closes it in finally. Ban status and contact
 * name are never written by createContentValues; they are filled in from the blacklist helpers and
 * the phone contacts each time a record is loaded or added.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.zendania.Application;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.dataprovider.storage.db.model.FriendModel;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.BlackListUtils;
import com.zendania.util.ContactUtil;
import com.zendania.util.IOUtils;
import com.zendania.util.PinYinUtil;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class FriendDao extends AbstractDAO {

	/**
	 * Grows by the size of the list passed to each successful addFriends call; nothing in this
	 * class resets it.
	 */
	public static int size = 0;
	/**
	 * Set to true after each successful addFriends call, together with the recommend-friend
	 * broadcast; this class never sets it back to false.
	 */
	public static boolean ADD_FRIEND_FLAG = false;
	public static boolean ADD_FRIEND_FIRST_FLAG = true;
	/**
	 * 缓存所有的联系人数据
	 */
	private static SortedSet<FriendVO> friendsAllCache = Collections
			.synchronizedSortedSet(new TreeSet<FriendVO>());

	public FriendDao(Context mContext) {
		super(mContext);
	}

	/**
	 * 更新好友当前黑名单状态
	 * 
	 * @param model
	 * @return 是否成功
	 */
	public boolean updateFriendBlankStatus(BlackListModel model, boolean add) {
		// The result reflects only the blacklist DAO call; the cached entry below is patched
		// whether or not that call succeeded.
		boolean success = true;
		if (add) {
			success = DaoFactory.getBlackListDao().addFriToBlackList(model);
		} else {
			success = DaoFactory.getBlackListDao().cancelBanFrd(model.getFrdId());
		}

		String uid = model.getFrdId();
		for (FriendVO friend : friendsAllCache) {
			if (friend != null && !TextUtils.isEmpty(friend.getUserid())
					&& friend.getUserid().equals(uid)) {
				// Only the first cached entry with this user id is changed. "10" marks it banned
				// and "00" unbanned, which matches the "1" prefix test in getUnPrivateFriends.
				if (add) {
					friend.setBanStatus("10");
				} else {
					friend.setBanStatus("00");
				}
				notifyFriendChanged();
				break;
			}
		}
		return success;
	}

	/**
	 * 更新缓存数据
	 * 
	 * @param isPrivateFriend
	 */
	private void updateFriendPrivateStatusFromCache(String id,
			boolean isPrivateFriend) {
		for (FriendVO friend : friendsAllCache) {
			if (friend != null && !TextUtils.isEmpty(friend.getUserid())
					&& friend.getUserid().equals(id)) {
				// The flag is kept as 1 or 0, and listeners get onPrivateStatusChange rather than
				// onChange.
				friend.setPrivatefriend(isPrivateFriend ? 1 : 0);
				notifyFriendPrivateStatusChanged();
				break;
			}
		}
	}

	/**
	 * 更新缓存数据
	 * 
	 * @param relation
	 */
	private void updateFriendRelationFromCache(String id, String relation) {
		for (FriendVO friend : friendsAllCache) {
			if (friend != null && !TextUtils.isEmpty(friend.getUserid())
					&& friend.getUserid().equals(id)) {
				friend.setRelationStatus(relation);
				// Only listeners that also implement OnFriendInfoChangedListener receive the
				// changed cached entry.
				notifyFriendInfoChanged(friend);
				break;
			}
		}
	}

	/**
	 * 更新缓存数据
	 * 
	 * @param noteName
	 */
	private void updateFriendNoteNameFromCache(String id, String noteName) {
		for (FriendVO friend : friendsAllCache) {
			if (friend != null && !TextUtils.isEmpty(friend.getUserid())
					&& friend.getUserid().equals(id)) {
				friend.setNoteName(noteName);
				notifyFriendInfoChanged(friend);
				break;
			}
		}
	}

	/**
	 * 获取所有私密好友
	 * 
	 * @return
	 */
	public List<FriendVO> getPrivateFriends() {
		List<FriendVO> frds = new ArrayList<FriendVO>();
		// getFriends may first reload the whole table, so this filter runs over data that matches
		// the current row count.
		Collection<FriendVO> cacheFriendLists = getFriends();
		for (FriendVO vo : cacheFriendLists) {
			if (AddFriendUtil.isFriendInBlackList(vo.getBanStatus())) {// 黑名单过滤
				continue;
			}
			// Any positive flag counts as private here, while getUnPrivateFriends leaves out only
			// the exact value 1.
			if (vo.getPrivatefriend() > 0) {
				frds.add(vo);
			}
		}

		return Collections.unmodifiableList(frds);
	}

	/**
	 * 获取所有自己的好友
	 * 
	 * @return
	 */
	public List<FriendVO> getOwnFriends() {
		List<FriendVO> frds = new ArrayList<FriendVO>();
		List<FriendVO> cacheFriendLists = getFriends();
		for (FriendVO vo : cacheFriendLists) {
			String relation = vo.getRelationStatus();
			// Empty relations and relations starting with "0" are skipped, so "01" is dropped and
			// "10" is kept.
			if (TextUtils.isEmpty(relation) || relation.startsWith("0")) {
				continue;
			}
			if (AddFriendUtil.isFriendInBlackList(vo.getBanStatus())) {// 黑名单过滤
				continue;
			}
			frds.add(vo);
		}
		return Collections.unmodifiableList(frds);
	}

	/**
	 * 获取所有非私密好友
	 * 
	 * @return
	 */
	public List<FriendVO> getUnPrivateFriends() {
		List<FriendVO> frds = new ArrayList<FriendVO>();
		List<FriendVO> cacheFriendLists = getFriends();
		for (FriendVO vo : cacheFriendLists) {
			String relation = vo.getRelationStatus();
			if (TextUtils.isEmpty(relation) || relation.startsWith("0")) {// 发起的好友请求
				continue;
			}
			// The ban test here checks the "1" prefix directly instead of going through
			// AddFriendUtil.
			if (vo.getBanStatus().startsWith("1")) {// 黑名单过滤
				continue;
			}
			if (vo.getPrivatefriend() == 1) {// 私密好友
				continue;
			}
			frds.add(vo);
		}
		return Collections.unmodifiableList(frds);
	}

	private void updateFriendAvatarFromCache(FriendVO friendTem) {
		for (FriendVO friend : friendsAllCache) {
			if (friend != null && !TextUtils.isEmpty(friend.getUserid())
					&& friend.getUserid().equals(friendTem.getUserid())) {
				// Copies the cached entry's own big, medium and small avatar fields into its
				// display avatar fields; friendTem is used only to find the entry by user id.
				friend.setAvatar(friend.getBig_avatar());
				friend.setAvatarMiddle(friend.getMedium_avatar());
				friend.setAvatarSmall(friend.getSmall_avatar());
				notifyFriendInfoChanged(friend);
				break;
			}
		}

	}

	private void updateFriendPhoneFromCache(String id, String phone,
			String countrycode) {
		for (FriendVO friend : friendsAllCache) {
			if (friend != null && !TextUtils.isEmpty(friend.getUserid())
					&& friend.getUserid().equals(id)) {
				// Only the phone number is applied to the cached entry; the country code that
				// updateFriendPhone writes to the table is not copied here.
				friend.setMobilephone(phone);
				notifyFriendInfoChanged(friend);
				break;
			}
		}

	}

	/**
	 * Registered listeners are dropped along with the cached friends, so screens must call
	 * setOnFriendsChangeList again to hear later changes.
	 */
	public void clearFriendFromCache() {
		friendsAllCache.clear();
		OnFriendsChangeList.clear();
		notifyFriendChanged();
	}

	private void updateFriendBaseInfoFromCache(FriendVO friendmodle) {
		for (FriendVO friend : friendsAllCache) {
			if (!TextUtils.isEmpty(friend.getUserid())
					&& friend.getUserid().equals(friendmodle.getUserid())) {
				friend.setAvatar(friendmodle.avatar);
				friend.setAvatarMiddle(friendmodle.getAvatarMiddle());
				friend.setAvatarSmall(friendmodle.getAvatarSmall());
				friend.setSex(friendmodle.sex);
				friend.setDistrict(friendmodle.district);
				friend.setNickname(friendmodle.nickname);
				// The initials and pinyin are recomputed from the new nickname, the same way
				// updateFriendBaseInfo writes them to the table, without upper-casing.
				friend.setNameFirstCharStr(PinYinUtil
						.converterToFirstSpell(friendmodle.getNickname()));
				friend.setNamePinyin(PinYinUtil.getPingYin(friendmodle.getNickname()));
				// Listeners receive the incoming object, not the cached entry that was just
				// patched.
				notifyFriendInfoChanged(friendmodle);
				break;
			}
		}
	}

	public FriendVO getFriendInfo(String friendId) {
		// Only digit strings get past this check, and the id is then appended unquoted. For
		// example, "123" builds "... where <user id column> = 123", while "abc" returns null
		// without opening the database.
		if (TextUtils.isEmpty(friendId) || "null".equals(friendId)
				|| !TextUtils.isDigitsOnly(friendId)) {
			return null;
		}
		FriendVO friend = null;
		Cursor cursor = null;
		Cursor contactcursor = null;
		try {
			openReadableDB();

			StringBuilder sb = new StringBuilder();
			sb.append("select");
			sb.append(" * ");
			sb.append(" from ");
			sb.append(getTableName());
			sb.append(" where ");
			sb.append(FriendModel.COLUMN_NAME[FriendModel.USER_ID]);
			sb.append(" = ");
			sb.append(friendId);
			cursor = query(sb.toString());
			if (checkCursorAvaible(cursor)) {
				cursor.moveToFirst();
				// Only the first matching row is read.
				friend = createFriendModel(cursor);
				String mobilephone = friend.getMobilephone();

				String contactname = getContactName(mobilephone);
				friend.setContactName(contactname);
				// Ban status is looked up through BlackListUtils each time, because it is not kept
				// in this table.
				String frdBanStatus = getFrdBanStatus(friendId);
				friend.setBanStatus(frdBanStatus);
			}
		} catch (DaoException e) {
			LxLog.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (contactcursor != null) {
				contactcursor.close();
			}
			closeDB();
		}
		return friend;
	}

	/**
	 * Returns null for an empty id, "" when there is no row or no usable avatar, and otherwise the
	 * small avatar, then the medium, then the big one.
	 */
	public String getFriendSmallAvatarByUid(String friId) {

		String avatar = "";
		if (TextUtils.isEmpty(friId)) {
			return null;
		}
		Cursor cursor = null;
		try {
			openReadableDB();

			StringBuilder sb = new StringBuilder();
			sb.append("select ");
			sb.append(FriendModel.COLUMN_NAME[FriendModel.AVATAR_URL]);
			sb.append(" from ");
			sb.append(getTableName());
			sb.append(" where ");
			sb.append(FriendModel.COLUMN_NAME[FriendModel.USER_ID]);
			sb.append(" = ?");
			cursor = query(sb.toString(), new String[] { friId });
			if (checkCursorAvaible(cursor)) {
				cursor.moveToFirst();
				String avatarUrl = cursor.getString(0);
				if (avatarUrl != null) {
					// The column holds "big,middle,small", as written by createContentValues.
					// "a,b,c" yields "c". "a,b," splits to only two parts, because split drops
					// trailing empty strings, so the result stays "".
					String[] avatars = avatarUrl.split(",");
					if (avatars.length > 2) {
						if (!TextUtils.isEmpty(avatars[2])) {
							// 小头像
							avatar = avatars[2];
						} else if (!TextUtils.isEmpty(avatars[1])) {
							// 中头像
							avatar = avatars[1];
						} else if (!TextUtils.isEmpty(avatars[0])) {
							// 大头像
							avatar = avatars[0];
						}
					}
				}
			}
		} catch (DaoException e) {
			LxLog.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return avatar;
	}

	public String getRelationship(String userId) {
		// The default "00" is returned when the id is empty, when no row matches, or when the
		// stored relation is null.
		String relationShip = "00";
		if (!TextUtils.isEmpty(userId)) {
			Cursor cursor = null;
			try {
				openReadableDB();

				StringBuilder sb = new StringBuilder();
				sb.append("select");
				sb.append(" * ");
				sb.append(" from ");
				sb.append(getTableName());
				sb.append(" where ");
				sb.append(FriendModel.COLUMN_NAME[FriendModel.USER_ID]);
				sb.append(" = ?");
				cursor = query(sb.toString(), new String[] { userId });
				if (checkCursorAvaible(cursor)) {
					cursor.moveToFirst();
					FriendVO friendVO = createFriendModel(cursor);
					if (friendVO != null && friendVO.getRelationStatus() != null) {
						relationShip = friendVO.getRelationStatus();
					} else {
						relationShip = "00";
					}
				}
			} catch (DaoException e) {
				LxLog.e(TAG, e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDB();
			}
		}
		return relationShip;
	}

	public String getFriendNickNameByUid(String friId) {
		// Returns null for an empty id, "" when no row matches, and otherwise the stored name
		// column, which itself may be null.
		String name = "";
		if (TextUtils.isEmpty(friId)) {
			return null;
		}
		Cursor cursor = null;
		try {
			openReadableDB();

			StringBuilder sb = new StringBuilder();
			sb.append("select ");
			sb.append(FriendModel.COLUMN_NAME[FriendModel.USER_NAME]);
			sb.append(" from ");
			sb.append(getTableName());
			sb.append(" where ");
			sb.append(FriendModel.COLUMN_NAME[FriendModel.USER_ID]);
			sb.append(" = ?");
			cursor = query(sb.toString(), new String[] { friId });
			if (checkCursorAvaible(cursor)) {
				cursor.moveToFirst();
				name = cursor.getString(0);
			}
		} catch (DaoException e) {
			LxLog.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return name;
	}

	private void addFriendsFromCache(List<FriendVO> friends) {
		if (friends == null || friends.size() <= 0) {
			return;
		}
		// Entries equal to incoming ones are removed first, because addAll on a set keeps the
		// existing element when an equal one is present; this way the new objects replace the old
		// ones.
		friendsAllCache.removeAll(friends);

		friendsAllCache.addAll(friends);
		notifyFriendChanged();
	}

	@Override
	public void clearData() {
		// The cache is static, so clearing it empties the friend list seen by every FriendDao
		// instance; listeners are left registered.
		friendsAllCache.clear();
		super.clearData();
	}

	/**
	 * 添加联系人
	 * 
	 * @param frdVOs
	 * @return 是否成功
	 */
	public synchronized boolean addFriends(List<FriendVO> frdVOs) {
		boolean result = true;
		List<FriendVO> friendList = new ArrayList<FriendVO>();
		try {
			// Any non-null list passes this check, including an empty one, which still opens the
			// database and still triggers the broadcast below.
			if (frdVOs != null && frdVOs.size() >= 0) {
				openWritableDB();
				StringBuilder builder = new StringBuilder();
				builder.append("select");
				builder.append(" * ");
				builder.append(" from ");
				builder.append(getTableName());
				builder.append(" where ");
				builder.append(FriendModel.COLUMN_NAME[FriendModel.USER_ID]);
				builder.append(" = ");
				builder.append("?");

				for (int i = 0; i < frdVOs.size(); i++) {
					FriendVO friendModel = frdVOs.get(i);
					// Id "10001" is neither stored nor cached, and id "10000" has its nickname and
					// signature replaced before it is written.
					if (friendModel.getUserid().equals("10001")) {
						continue;
					}
					if (friendModel.getUserid().equals("10000")) {
						friendModel.setNickname("客服");
						friendModel.setSignature("");
					}
					// A lookup per friend decides between update and insert, so adding a friend
					// who is already stored rewrites that row.
					Cursor cursor = query(builder.toString(),
							new String[] { friendModel.getUserid() });
					ContentValues values = createContentValues(friendModel);
					boolean useridExist = checkCursorAvaible(cursor);
					long returnId = -1L;
					if (useridExist) {
						// 已存在
						returnId = update(getTableName(), values,
								"" + FriendModel.COLUMN_NAME[FriendModel.USER_ID] + " = ?",
								new String[] { friendModel.getUserid() });
						// A -1 from either write sets the overall result to false, but the loop
						// goes on with the remaining friends.
						if (returnId == -1L) {
							result = false;
						}

					} else {
						returnId = insert(getTableName(), null, values);
						if (returnId == -1L) {
							result = false;
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					// These fields are filled in only after the write, because createContentValues
					// does not store ban status or contact name; they exist only in the cached
					// object.
					String frdBanStatus = DaoFactory.getBlackListDao()
							.getFrdBanStatus(friendModel.getUserid());
					friendModel.setBanStatus(frdBanStatus);
					String contactname = getContactName(friendModel
							.getMobilephone());
					friendModel.setContactName(contactname);
					String nickName = friendModel.getNickname();
					friendModel
							.setNameFirstCharStr(PinYinUtil
									.converterToFirstSpell(nickName));
					friendModel.setNamePinyin(PinYinUtil
							.getPingYin(nickName));
					// A friend flagged private also gets a private conversation created through
					// the chat record DAO.
					if (friendModel.getPrivatefriend() > 0) {
						DaoFactory.getChatRecordDao()
								.createPrivateFriendConversion(
										friendModel.getUserid());
					}
					friendList.add(friendModel);
				}
				// The cache is updated once for the whole batch, so listeners get a single
				// onChange.
				addFriendsFromCache(friendList);
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
			result = false;
		} finally {
			closeDB();
		}
		// The changed flag is set even when the write failed or the list was null.
		UserInfoUtil.setFriendStatusChanged(true, getContext());
		if (result && frdVOs != null && frdVOs.size() >= 0) {
			// This counts the list that was passed in, not the rows written. For example, three
			// friends that include a skipped "10001" raise size by 3.
			FriendDao.size = FriendDao.size + frdVOs.size();
			FriendDao.ADD_FRIEND_FLAG = true;
			Intent intent = new Intent("xmpp.qxun.org.recommandfriend");
			Application.getContext().sendBroadcast(intent);
		}
		LxLog.d("XMPP", "---> addFriends, friends.size():" + (frdVOs == null ? 0 : frdVOs.size())
				+ ",resultValue:" + result);
		return result;
	}

	/**
	 * After the batch's onChange, info listeners also receive the object that was passed in.
	 */
	public boolean addFriend(FriendVO vo) {
		List<FriendVO> frds = new ArrayList<FriendVO>();
		frds.add(vo);
		boolean result = addFriends(frds);
		notifyFriendInfoChanged(vo);
		return result;
	}

	/**
	 * Returns stored outgoing requests (relation starting with "0"), newest timestamp first,
	 * leaving out any user the blacklist DAO reports as banned.
	 */
	public List<FriendVO> getRequestFriend() {
		List<FriendVO> friendlist = new ArrayList<FriendVO>();
		Cursor cursor = null;
		Cursor contactcursor = null;
		try {
			openReadableDB();

			StringBuilder buildfr = new StringBuilder();
			buildfr.append("select");
			buildfr.append(" * ");
			buildfr.append(" from ");
			buildfr.append(getTableName());
			buildfr.append(" where ");
			buildfr.append(FriendModel.COLUMN_NAME[FriendModel.RELATION_STATUS]);
			buildfr.append(" like ");
			buildfr.append("'" + "0" + "%" + "'");
			buildfr.append(" order by ");
			buildfr.append(FriendModel.COLUMN_NAME[FriendModel.TIME_STAMP]);
			buildfr.append(" desc");
			cursor = query(buildfr.toString());
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					FriendVO friend = createFriendModel(cursor);

					String mobilePhone = friend.getMobilephone();

					if (!TextUtils.isEmpty(mobilePhone)) {

						StringBuffer sb = new StringBuffer();
						sb.append("select");
						sb.append(" * ");
						sb.append(" from ");
						sb.append("contract_table");
						sb.append(" where ");
						// The match is on the end of the number ("%" + phone), so a contact number
						// with extra leading digits still matches. Column 2 of the contact row is
						// taken as the name.
						sb.append(ContractsDao.ContractModel.COLUMN_NAME[ContractsDao.ContractModel.MOBILE_NUMBER]);
						sb.append(" like ?");
						contactcursor = query(sb.toString(),
								new String[] { "%" + mobilePhone });
						if (checkCursorAvaible(contactcursor)) {
							contactcursor.moveToFirst();
							String contactname = contactcursor.getString(2);
							friend.setContactName(contactname);
						}
					}
					boolean succ = DaoFactory.getBlackListDao().isFrdBaned(
							friend.getUserid());
					if (!succ) {
						friendlist.add(friend);
					}
				}
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (contactcursor != null) {
				contactcursor.close();
			}
			closeDB();
		}
		return friendlist;
	}

	/**
	 * Copies the set into a new list in the set's iteration order, so callers can hold the result
	 * while the cache changes.
	 */
	private <E> List<E> toList(Set<E> f) {
		List<E> list = new ArrayList<E>();
		list.addAll(f);
		return list;
	}

	/**
	 * Loads the cache ahead of time by running the same count check and reload as any getter.
	 */
	public void initFriendsCache() {
		getFriends();
	}

	/**
	 * Compares the cache size with the table's row count. For example, a cache of 10 and a table
	 * of 10 returns the cached list unchanged, while 10 against 11 clears the cache and reloads
	 * every row with fresh contact names and ban status.
	 */
	private synchronized List<FriendVO> getFriends() {
		List<FriendVO> list = getFriendsFromCache();
		long count = getFriendsCount();
		if (count != list.size()) {
			friendsAllCache.clear();
			Cursor cursor = null;
			Cursor contactcursor = null;
			try {
				openReadableDB();
				String sql = "select * from friend_table";
				cursor = query(sql);
				if (checkCursorAvaible(cursor)) {
					while (cursor.moveToNext()) {
						FriendVO friend = createFriendModel(cursor);
						// A failed contact or ban lookup is swallowed, so the friend is still
						// cached, just without those fields.
						try {
							String contactname = getContactName(friend
									.getMobilephone());
							friend.setContactName(contactname);
							String frdBanStatus = getFrdBanStatus(friend
									.getUserid());
							friend.setBanStatus(frdBanStatus);
						} catch (Exception e) {
						}
						friendsAllCache.add(friend);
					}
				}
			} catch (DaoException e) {
				LxLog.d(TAG, e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (contactcursor != null) {
					contactcursor.close();
				}
				closeDB();
			}
			list = Collections.unmodifiableList(toList(friendsAllCache));
		}
		return list;
	}

	private String getContactName(String mobilephone) {
		return ContactUtil.getContractName(
				Application.getContext(), mobilephone);
	}

	/**
	 * Resolves contact names again for every cached friend that has a phone number, then notifies
	 * once for the whole pass.
	 */
	void updataContractNameFromCache() {
		for (FriendVO friend : friendsAllCache) {
			if (friend != null && !TextUtils.isEmpty(friend.getMobilephone())) {
				String mobilephone = friend.getMobilephone();
				String contactname = getContactName(mobilephone);
				friend.setContactName(contactname);
			}
		}
		notifyFriendChanged();
	}

	private String getFrdBanStatus(String userid) {
		return BlackListUtils.getFrdBanStatus(userid);
	}

	private List<FriendVO> getFriendsFromCache() {
		List<FriendVO> list = toList(friendsAllCache);
		return Collections.unmodifiableList(list);
	}

	/**
	 * The row is deleted first; the cached entry is removed only for a non-empty id, and that
	 * removal fires onChange.
	 */
	public boolean deleteFriend(String userid) {
		boolean result = false;
		try {
			openWritableDB();
			result = delete(getTableName(), "" + FriendModel.COLUMN_NAME[FriendModel.USER_ID]
					+ " = ?", new String[] { userid });
			if (!TextUtils.isEmpty(userid)) {
				deleteFriendFromCache(userid);
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return result;
	}

	/**
	 * 缓存中删除一个对象
	 * 
	 * @param userid
	 * @return
	 */
	private boolean deleteFriendFromCache(String userid) {
		FriendVO temp = null;
		boolean succ = false;
		// Only the first cached entry with this id is removed.
		for (FriendVO friend : friendsAllCache) {
			if (friend != null && !TextUtils.isEmpty(friend.getUserid())
					&& friend.getUserid().equals(userid)) {
				temp = friend;
				break;
			}
		}
		if (temp != null) {
			friendsAllCache.remove(temp);
			notifyFriendChanged();
			succ = true;
		}
		return succ;
	}

	/**
	 * 删除所有发起的好友请求
	 * 
	 * @return
	 */
	public boolean deleteRequestFriend() {
		boolean result = false;
		StringBuilder buildfr = new StringBuilder();
		buildfr.append(FriendModel.COLUMN_NAME[FriendModel.RELATION_STATUS]);
		buildfr.append(" like ");
		buildfr.append("'" + "0" + "%" + "'");
		try {
			openWritableDB();
			// Deletes every row whose relation starts with "0", using the same pattern that
			// getRequestFriend selects with.
			result = delete(getTableName(), buildfr + "", null);
			// 删除内存中的缓存
			deleteRequestFriendFromCache();
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return result;
	}

	/**
	 * 缓存中删除所有发起的好友请求
	 */
	private void deleteRequestFriendFromCache() {
		// Matches are collected first and removed afterwards, so the cache is not changed while it
		// is being iterated. No listener is notified here.
		Set<FriendVO> tem = new TreeSet<FriendVO>();
		for (FriendVO friend : friendsAllCache) {
			if (friend != null
					&& !TextUtils.isEmpty(friend.getRelationStatus())
					&& friend.getRelationStatus().startsWith("0")) {
				tem.add(friend);
			}
		}
		friendsAllCache.removeAll(tem);
	}

	public boolean updateFriendPrivateStatus(String userId,
			boolean isPrivateFriend) {
		boolean result = false;
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(FriendModel.COLUMN_NAME[FriendModel.IS_PRIVATE_FRI], isPrivateFriend ? 1 : 0);

			// The result is true only when the update reports more than zero rows, yet the cache
			// is patched in any case.
			long rowID = update(getTableName(), values, ""
					+ FriendModel.COLUMN_NAME[FriendModel.USER_ID] + " = ?",
					new String[] { userId });
			updateFriendPrivateStatusFromCache(userId, isPrivateFriend);
			if (rowID > 0) {
				result = true;
			}

		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return result;
	}

	public boolean updateFriendNoteName(String userId, String friendNoteName) {
		boolean result = false;
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(FriendModel.COLUMN_NAME[FriendModel.NOTE_NAME], friendNoteName);

			long rowID = update(getTableName(), values, ""
					+ FriendModel.COLUMN_NAME[FriendModel.USER_ID] + " = ?",
					new String[] { userId });

			updateFriendNoteNameFromCache(userId, friendNoteName);
			if (rowID > 0) {
				result = true;
			}

		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}

		return result;
	}

	public boolean updateFriendRelation(String userId, String relation) {
		boolean result = false;

		// The changed flag is set before the write, so it is set even if the update fails.
		UserInfoUtil.setFriendStatusChanged(true, getContext());
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(FriendModel.COLUMN_NAME[FriendModel.RELATION_STATUS], relation);

			long rowID = update(getTableName(), values, ""
					+ FriendModel.COLUMN_NAME[FriendModel.USER_ID] + " = ?",
					new String[] { userId });

			updateFriendRelationFromCache(userId, relation);
			if (rowID > 0) {
				result = true;
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}

		return result;
	}

	public boolean updateFriendPhone(String id, String phone, String countrycode) {
		boolean result = false;
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(FriendModel.COLUMN_NAME[FriendModel.MOBILE_PHONE], phone);
			values.put(FriendModel.COLUMN_NAME[FriendModel.COUNTRY_CODE], countrycode);

			long rowID = update(getTableName(), values, ""
					+ FriendModel.COLUMN_NAME[FriendModel.USER_ID] + " = ?", new String[] { id });
			updateFriendPhoneFromCache(id, phone, countrycode);
			if (rowID > 0) {
				result = true;
			}

		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return result;
	}

	public boolean clearFriendData() {
		boolean resultValue = false;
		try {
			openWritableDB();
			resultValue = delete(getTableName(), null, null);
			clearFriendFromCache();
		} catch (DaoException e) {
			LxLog.e(TAG, e.toString());
		} finally {
			closeDB();
		}
		return resultValue;
	}

	public boolean updateFriendBaseInfo(FriendVO friendmodle) {
		boolean result = false;
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(FriendModel.COLUMN_NAME[FriendModel.USER_NAME], friendmodle.getNickname());

			// The same "big,middle,small" format that createFriendModel and
			// getFriendSmallAvatarByUid split apart.
			String avatar = friendmodle.getAvatar() + ","
					+ friendmodle.getAvatarMiddle() + ","
					+ friendmodle.getAvatarSmall();

			values.put(FriendModel.COLUMN_NAME[FriendModel.AVATAR_URL], avatar);
			values.put(FriendModel.COLUMN_NAME[FriendModel.SEX], friendmodle.getSex());
			values.put(FriendModel.COLUMN_NAME[FriendModel.DISTRICT], friendmodle.getDistrict());
			values.put(FriendModel.COLUMN_NAME[FriendModel.FRD_NAME_FIRST_CHARS],
					PinYinUtil.converterToFirstSpell(friendmodle.getNickname()));
			values.put(FriendModel.COLUMN_NAME[FriendModel.FRD_PINYIN],
					PinYinUtil.getPingYin(friendmodle.getNickname()));
			// The incoming note name is always written, so a null in friendmodle clears the stored
			// note name.
			values.put(FriendModel.COLUMN_NAME[FriendModel.NOTE_NAME], friendmodle.getNoteName());

			long rowID = update(getTableName(), values, ""
					+ FriendModel.COLUMN_NAME[FriendModel.USER_ID] + " = ?",
					new String[] { friendmodle.getUserid() });
			// The cache update does not touch the note name, even though the table row just got
			// it.
			updateFriendBaseInfoFromCache(friendmodle);
			if (rowID > 0) {
				result = true;
			}

		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return result;
	}

	/**
	 * Fetches the friend from the server and returns null if that request throws; nothing is
	 * written to the table or the cache.
	 */
	public FriendVO upDataPushFriendinfo(String id) {
		FriendVO friendVO = null;
		try {
			friendVO = AddFriendUtil.requestFriendInfoFromServer(id);
		} catch (Exception e) {
		}
		return friendVO;
	}

	/**
	 * For each non-empty avatar URL, deletes the cached image file and the image loader's memory
	 * entry for that URL, so the new picture is downloaded again. It then stores the URLs and
	 * patches the cached entry.
	 */
	private void updateFriendAvatarInfo(FriendVO info) {
		String path;
		File file;
		if (!TextUtils.isEmpty(info.getBig_avatar())) {
			path = IOUtils.getImageCachePath(info.getBig_avatar(),
					IOUtils.ImageCacheType.USER_HEAD_BIG_ICON);
			file = new File(path);
			Log.i("avatarFile", "big avatart exist:" + file.exists());
			if (file.exists()) {
				file.delete();
			}
			ImageLoader.getInstance().getMemoryCache()
					.remove(info.getBig_avatar());

		}

		if (!TextUtils.isEmpty(info.getMedium_avatar())) {
			path = IOUtils.getImageCachePath(info.getMedium_avatar(),
					IOUtils.ImageCacheType.USER_HEAD_ICON);
			file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			ImageLoader.getInstance().getMemoryCache()
					.remove(info.getMedium_avatar());
		}

		if (!TextUtils.isEmpty(info.getSmall_avatar())) {
			path = IOUtils.getImageCachePath(info.getSmall_avatar(),
					IOUtils.ImageCacheType.USER_HEAD_SMALL_ICON);
			file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			ImageLoader.getInstance().getMemoryCache()
					.remove(info.getSmall_avatar());
		}

		// The table and cache are updated only when the info carries a user id; the image files
		// above are cleared either way.
		UserInfoUtil.setFriendStatusChanged(true, getContext());
		if (!TextUtils.isEmpty(info.getUserid())) {
			try {
				openWritableDB();
				String avatar = info.getBig_avatar() + ","
						+ info.getMedium_avatar() + "," + info.getSmall_avatar();
				ContentValues values = new ContentValues();
				values.put(FriendModel.COLUMN_NAME[FriendModel.AVATAR_URL], avatar);
				update(getTableName(), values, ""
						+ FriendModel.COLUMN_NAME[FriendModel.USER_ID] + " = ?",
						new String[] { info.getUserid() });
				updateFriendAvatarFromCache(info);
			} catch (DaoException e) {
				LxLog.d(TAG, e.toString());
			} finally {
				closeDB();
			}
		}

	}

	/**
	 * 返回好友的数目
	 * 
	 * @return
	 */
	public long getFriendsCount() {
		// Returns 0 when the table is empty or when any exception occurs; getFriends compares this
		// value with the cache size.
		int count = 0;
		Cursor cursor = null;
		try {
			openWritableDB();
			StringBuilder sb = new StringBuilder();
			sb.append("select count(*)");
			sb.append(" from ");
			sb.append(getTableName());
			cursor = query(sb.toString());
			if (checkCursorAvaible(cursor)) {
				cursor.moveToNext();
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return count;
	}

	/**
	 * Reads columns by the FriendModel index constants, so those constants must follow the column
	 * order of "select *". Fewer than three comma-separated avatar parts leave all three avatar
	 * fields unset.
	 */
	static FriendVO createFriendModel(Cursor cursor) {
		FriendVO friendModel = new FriendVO();

		friendModel.setUserid(cursor.getString(FriendModel.USER_ID));

		friendModel.setNickname(cursor.getString(FriendModel.USER_NAME));

		String avatar = cursor.getString(FriendModel.AVATAR_URL);
		if (avatar != null) {
			String[] avatars = avatar.split(",");
			if (avatars.length > 2) {
				friendModel.setAvatar(avatars[0]);
				friendModel.setAvatarMiddle(avatars[1]);
				friendModel.setAvatarSmall(avatars[2]);
			}
		}
		friendModel.setCountrycode(cursor.getString(FriendModel.COUNTRY_CODE));
		friendModel.setDistrict(cursor.getString(FriendModel.DISTRICT));
		friendModel.setMobilephone(cursor.getString(FriendModel.MOBILE_PHONE));
		friendModel.setRelationStatus(cursor.getString(FriendModel.RELATION_STATUS));
		friendModel.setSex(cursor.getInt(FriendModel.SEX));
		friendModel.setSipDomain(cursor.getString(FriendModel.SIP_DOMAIN));
		friendModel.setMessage(cursor.getString(FriendModel.REQUEST_MSG));
		friendModel.setNoteName(cursor.getString(FriendModel.NOTE_NAME));
		friendModel.setNamePinyin(cursor.getString(FriendModel.FRD_PINYIN));
		friendModel.setNameFirstCharStr(cursor.getString(FriendModel.FRD_NAME_FIRST_CHARS));
		friendModel.setPrivatefriend(cursor.getInt(FriendModel.IS_PRIVATE_FRI));
		friendModel.setSignature(cursor.getString(FriendModel.SIGNATURE));
		friendModel.setVicId(cursor.getString(FriendModel.VIC_ID));
		friendModel.setBirthdayStr(cursor.getString(FriendModel.BIRTHDAY));
		friendModel.setOs(cursor.getString(FriendModel.OS));
		friendModel.setClientVersion(cursor.getString(FriendModel.VERSIONCODE));
		return friendModel;
	}

	/**
	 * A null avatar part is joined as the text "null". The timestamp is set to the current time on
	 * every write, so getRequestFriend orders rows by their latest write.
	 */
	private ContentValues createContentValues(FriendVO friendModel) {
		ContentValues values = new ContentValues();

		values.put(FriendModel.COLUMN_NAME[FriendModel.USER_ID], friendModel.getUserid());
		values.put(FriendModel.COLUMN_NAME[FriendModel.USER_NAME], friendModel.getNickname());
		values.put(FriendModel.COLUMN_NAME[FriendModel.MOBILE_PHONE], friendModel.getMobilephone());
		values.put(FriendModel.COLUMN_NAME[FriendModel.COUNTRY_CODE], friendModel.getCountrycode());
		values.put(FriendModel.COLUMN_NAME[FriendModel.DISTRICT], friendModel.getDistrict());
		values.put(FriendModel.COLUMN_NAME[FriendModel.SEX], friendModel.getSex());
		String avatar = friendModel.getAvatar() + ","
				+ friendModel.getAvatarMiddle() + ","
				+ friendModel.getAvatarSmall();
		values.put(FriendModel.COLUMN_NAME[FriendModel.AVATAR_URL], avatar);

		values.put(FriendModel.COLUMN_NAME[FriendModel.RELATION_STATUS], friendModel.getRelationStatus());
		values.put(FriendModel.COLUMN_NAME[FriendModel.SIP_DOMAIN], friendModel.getSipDomain());
		values.put(FriendModel.COLUMN_NAME[FriendModel.REQUEST_MSG], friendModel.getMessage());
		values.put(FriendModel.COLUMN_NAME[FriendModel.NOTE_NAME], friendModel.getNoteName());
		// The stored initials and pinyin are upper-cased with the Chinese locale.
		values.put(FriendModel.COLUMN_NAME[FriendModel.FRD_NAME_FIRST_CHARS], PinYinUtil.converterToFirstSpell(friendModel.getNickname()).toUpperCase(Locale.CHINA));

		values.put(FriendModel.COLUMN_NAME[FriendModel.FRD_PINYIN],
				PinYinUtil.getPingYin(friendModel.getNickname()).toUpperCase(Locale.CHINA));
		values.put(FriendModel.COLUMN_NAME[FriendModel.IS_PRIVATE_FRI], friendModel.getPrivatefriend());
		values.put(FriendModel.COLUMN_NAME[FriendModel.SIGNATURE], friendModel.getSignature());
		values.put(FriendModel.COLUMN_NAME[FriendModel.VIC_ID], friendModel.getVicId());
		values.put(FriendModel.COLUMN_NAME[FriendModel.BIRTHDAY], friendModel.getBirthdayStr());
		values.put(FriendModel.COLUMN_NAME[FriendModel.OS], friendModel.getOs());
		values.put(FriendModel.COLUMN_NAME[FriendModel.VERSIONCODE], friendModel.getClientVersion());
		values.put(FriendModel.COLUMN_NAME[FriendModel.TIME_STAMP],
				String.valueOf(System.currentTimeMillis()));
		return values;
	}

	@Override
	String getTableName() {
		return "friend_table";
	}

	/**
	 * Listeners are held per instance while the friend cache is static, so each DAO instance
	 * notifies only the listeners registered on it. Worker threads notify while screens register
	 * on the UI thread, hence a copy-on-write list.
	 */
	private List<OnFriendsChangeListenner> OnFriendsChangeList = new CopyOnWriteArrayList<FriendDao.OnFriendsChangeListenner>();

	/**
	 * onChange reports changes to the cached set or to ban status; onPrivateStatusChange reports
	 * only changes to the private flag.
	 */
	public interface OnFriendsChangeListenner {
		public void onChange();

		public void onPrivateStatusChange();
	}

	private void notifyFriendPrivateStatusChanged() {
		for (OnFriendsChangeListenner l : OnFriendsChangeList) {
			l.onPrivateStatusChange();
		}
	}

	private void notifyFriendChanged() {
		for (OnFriendsChangeListenner l : OnFriendsChangeList) {
			l.onChange();
		}
	}

	/**
	 * Listeners of this type also receive the single friend whose details or relation changed.
	 */
	public interface OnFriendInfoChangedListener extends
			OnFriendsChangeListenner {
		public void onFriendInfoChanged(FriendVO friend);
	}

	private void notifyFriendInfoChanged(FriendVO friend) {
		for (OnFriendsChangeListenner l : OnFriendsChangeList) {
			if (l instanceof OnFriendInfoChangedListener) {
				((OnFriendInfoChangedListener) l).onFriendInfoChanged(friend);
			}
		}
	}

	public void removeOnFriendsChangeList(OnFriendsChangeListenner l) {
		OnFriendsChangeList.remove(l);
	}

	/**
	 * The list allows duplicates, so a listener added twice is called twice, and each remove call
	 * drops one copy.
	 */
	public void setOnFriendsChangeList(OnFriendsChangeListenner l) {
		OnFriendsChangeList.add(l);
	}
}
