/*
 * Caches community feed messages in a local SQLite table and reads them back as pages for the feed
 * screens. Writes go through addCommunityMessages. It upserts each message by feed id and, for
 * VIC_COMMUNITY feeds, also adds unknown posters to friend_table. Reads build a SELECT whose
 * filter column depends on the content type and order it by timeline. Each row is mapped with
 * createCommunityVO, overlaid with friend-table details for poster-tracking types, and passed
 * through expression parsing. The public methods that touch the table open the writable database
 * and close it in finally, while the private helpers query without opening it, so they must run
 * inside such a call.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zendania.Application;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.CommunityMessageResultVO;
import com.zendania.dataprovider.CommunityMessageResultVO.CommunityContentType;
import com.zendania.dataprovider.CommunityMessageResultVO.Former;
import com.zendania.dataprovider.CommunityMessageResultVO.MessageVO;
import com.zendania.dataprovider.storage.db.model.FriendModel;
import com.zendania.util.ExpressionShowUtil;
import com.zendania.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommunityDao extends AbstractDAO {
  private static final String MAX_COUNT = "10";
  /**
   * Listeners registered for detail changes. Adding does not check for duplicates, so a listener
   * added twice is notified twice per notifyDataChanged call.
   */
  private List<CommunityDetailDataChangeListener> listeners = new ArrayList<CommunityDetailDataChangeListener>();
  public CommunityDao(Context context) {
    super(context);
  }

  /**
   * Wraps the single message in a one-element list, so the result and the upsert rules are exactly
   * those of addCommunityMessages.
   */
  public boolean addCommunityMessage(MessageVO messageVo, CommunityContentType type) {
    List<MessageVO> messages = new ArrayList<CommunityMessageResultVO.MessageVO>(1);
    messages.add(messageVo);
    return addCommunityMessages(messages, type);
  }

  /**
   * The delete condition depends on contentType. ELITE matches the elite column, MY_HOME matches
   * the current user's id, VIC_COMMUNITY matches the type column and FRIEND matches the friend
   * column. Any other content type deletes nothing, but the database is still opened and closed.
   */
  public void deleteCommunityMessage(CommunityContentType contentType, String elite, String type) {
    try {
      openWritableDB();
      if(CommunityMessageResultVO.CommunityContentType.ELITE == contentType){
      delete(CommunityModel.TABLE_NAME, CommunityModel.COLUMN_NAME[CommunityModel.ELITE] + " = ?",
          new String[] {
          elite});
      }else if(CommunityMessageResultVO.CommunityContentType.MY_HOME == contentType){
        delete(CommunityModel.TABLE_NAME, CommunityModel.COLUMN_NAME[CommunityModel.USER_ID] + " = ?",
            new String[] {
                UserInfoUtil.getUserId(Application.getContext())});
      }else if(CommunityMessageResultVO.CommunityContentType.VIC_COMMUNITY == contentType){
        delete(CommunityModel.TABLE_NAME, CommunityModel.COLUMN_NAME[CommunityModel.TYPE] + " = ?",
            new String[] {
            type});
      } else if (CommunityContentType.FRIEND == contentType) {
        // The FRIEND branch reuses the elite parameter as the value for the friend column.
        delete(CommunityModel.TABLE_NAME, CommunityModel.COLUMN_NAME[CommunityModel.FRIEND] + " = ?",
            new String[] {elite });
      }
    } catch (DaoException e) {
      LxLog.d(TAG, e.toString());
    } finally {
      closeDB();
    }
  }

  /**
   * Null or empty input returns false without opening the database. The returned flag comes only
   * from the last message's insert or update, so earlier failures in the loop do not change it.
   */
  public boolean addCommunityMessages(List<MessageVO> messages, CommunityContentType type) {
    boolean result = false;
    if (messages != null && messages.size() > 0) {
      long increase = -1;
      try {
        openWritableDB();
        StringBuilder querySql = new StringBuilder();
        // The lookup statement is built once and reused for every message, with each message's
        // feed id bound to the placeholder.
        querySql.append("select ").append(" * ").append(" from ").append(CommunityModel.TABLE_NAME).append(" where ")
                .append(CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID]).append(" = ").append("?");
        for (MessageVO message : messages) {
          Cursor isContainCursor = query(querySql.toString(), new String[] {message.getFeedId()});
          ContentValues contentValue = createContentValues(message, type);
          // A row with the same feed id is updated in place, so repeated syncs of one feed do not
          // create duplicate rows.
          if (checkCursorAvaible(isContainCursor)) {
            //如果有重复数据，就更新
            increase = update(CommunityModel.TABLE_NAME, contentValue,
                CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID] + " = ?", new String[] {
                  message.getFeedId() });
          } else {
             increase = insert(CommunityModel.TABLE_NAME, null, contentValue);
          }
          //更新微圈联系人表
          if(type == CommunityContentType.VIC_COMMUNITY){
            // Only VIC_COMMUNITY messages register their poster in friend_table. This runs while
            // the database opened above is still open, which the helper depends on.
            insertStrangerFriend(message);
          }
          if (isContainCursor != null) {
            isContainCursor.close();
          }
        }
      } catch (DaoException e) {
        LxLog.d(TAG, e.toString());
      } finally {
        closeDB();
      }
      // Example: for two messages where the first insert gives 5 and the second update gives 0,
      // increase ends at 0 and the method returns false.
      result = (increase > 0 ? true : false);
    }
    return result;
  }

  //查到底部数据
  public List<MessageVO> getBottomCommunityMessages(String endId, int maxCount, CommunityContentType type,
      String category) {
    // Loads the page older than endId: feed_id below endId, newest timeline first, at most
    // maxCount rows. Types other than VIC_COMMUNITY, ELITE and FRIEND get no extra filter here, so
    // rows of every content type can appear.
    List<MessageVO> messageLsits = new ArrayList<CommunityMessageResultVO.MessageVO>();
    Cursor cursor = null;
    try {
      openWritableDB();
      List<String> args = new ArrayList<String>();
      StringBuilder builderSql = new StringBuilder();
      builderSql.append("select ").append(" * ").append(" from ").append(CommunityModel.TABLE_NAME).append(" where ")
              .append(CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID]).append(" < ").append("?");
      // The bind arguments are collected in the same order as the placeholders, so endId always
      // binds to the first "?" and category to the second.
      args.add(endId);
      if (type == CommunityContentType.VIC_COMMUNITY) {
        builderSql.append(" and ").append(CommunityModel.COLUMN_NAME[CommunityModel.TYPE]).append(" = ")
                .append("?");
        args.add(category);
      } else if (type == CommunityContentType.ELITE) {
        builderSql.append(" and ").append("(").append(CommunityModel.COLUMN_NAME[CommunityModel.ELITE]).append(" = ")
                .append("?").append(")");
        args.add(category);
      } else if (type == CommunityContentType.FRIEND) {
          builderSql.append(" and ").append("(").append(CommunityModel.COLUMN_NAME[CommunityModel.FRIEND]).append(" = ")
                  .append("?").append(")");
          args.add(category);
        }
      // maxCount is appended as a literal rather than bound, so the string value of the int goes
      // straight into the SQL text.
      builderSql.append(" order by ").append(CommunityModel.COLUMN_NAME[CommunityModel.TIMELINE]).append("  desc")
          .append(" limit ").append(maxCount);
      cursor = query(builderSql.toString(), args.toArray(new String[args.size()]));
      if (checkCursorAvaible(cursor) && checkCursorAvaible(cursor)) {

        while (cursor.moveToNext()) {
          MessageVO messageVo = createCommunityVO(cursor);

          if(type == CommunityContentType.VIC_COMMUNITY ||type == CommunityContentType.ELITE ||type == CommunityContentType.FRIEND){
            // Contact-table values replace nickname, domains and avatar for feed types that track
            // posters. The stored avatar here is a comma-joined string, and its first URL is
            // used.
            updataFriendInfo(messageVo);
          }
          // Rows are added in query order, newest timeline first, and the list is then replaced by
          // the expression-parsed list.
          messageLsits.add(messageVo);
        }
        // 解析表情
        messageLsits = ExpressionShowUtil.getInstance().analyticalExpression(messageLsits);
      }
    } catch (DaoException e) {
      // Failures are only logged, so callers get whatever rows were collected so far, possibly an
      // empty list.
      LxLog.d(TAG, e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDB();
    }
    return messageLsits;
  }

  public List<MessageVO> getTopCommunityMessages(int maxCount, CommunityContentType type, String category) {
    // Returns the newest maxCount rows with no feed-id bound. For MY_HOME and the other remaining
    // types, rows are matched by the content_type column, which createContentValues fills with the
    // enum ordinal.
    List<MessageVO> messageLsits = new ArrayList<CommunityMessageResultVO.MessageVO>();
    Cursor cursor = null;
    try {
      openWritableDB();
      StringBuilder builderSql = new StringBuilder();
      List<String> args = new ArrayList<String>();
      builderSql.append("select ").append(" * ").append(" from ").append(CommunityModel.TABLE_NAME).append(" where ");
      if (type == CommunityContentType.VIC_COMMUNITY) {
        builderSql.append(CommunityModel.COLUMN_NAME[CommunityModel.TYPE]).append(" = ").append("?");
        args.add(category);
      } else if (type == CommunityContentType.ELITE) {
        builderSql.append("(").append(CommunityModel.COLUMN_NAME[CommunityModel.ELITE]).append(" = ").append("?")
            .append(")");
        args.add(category);
      } else if (type == CommunityContentType.FRIEND) {
        builderSql.append("(").append(CommunityModel.COLUMN_NAME[CommunityModel.FRIEND]).append(" = ").append("?")
            .append(")");
        args.add(category);
      }
      else {
        // The ordinal goes in as a literal with no bind argument. Reordering the
        // CommunityContentType constants would therefore stop matching rows that were stored under
        // the old order.
        builderSql.append(CommunityModel.COLUMN_NAME[CommunityModel.CONTENT_TYPE]).append(" = ").append(type.ordinal());
      }

      builderSql.append(" order by ").append(CommunityModel.COLUMN_NAME[CommunityModel.TIMELINE]).append("  desc")
          .append(" limit ").append(maxCount);
      cursor = query(builderSql.toString(), args.toArray(new String[args.size()]));
      if (checkCursorAvaible(cursor)) {
        while (cursor.moveToNext()) {
          MessageVO messageVo = createCommunityVO(cursor);
          if(type == CommunityContentType.VIC_COMMUNITY ||type == CommunityContentType.ELITE ||type == CommunityContentType.FRIEND){
            // Same friend-table overlay as the other list reads. It runs inside the open database,
            // because updataFriendInfo does not open one itself.
            updataFriendInfo(messageVo);
          }
          messageLsits.add(messageVo);
        }
        // 解析表情
        messageLsits = ExpressionShowUtil.getInstance().analyticalExpression(messageLsits);
      }
    } catch (DaoException e) {
      LxLog.d(TAG, e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDB();
    }
    return messageLsits;
  }

  // 比起始数据大的问题数据
  public List<MessageVO> getTopCommunityMessages(String startId, int maxCount, CommunityContentType type, String category) {
    // Returns messages newer than startId. It sorts ascending so that the limit keeps the maxCount
    // rows closest after startId, then reverses them to newest-first. Example: timelines t1<t2<t3
    // after startId with maxCount 2 query as t1,t2 and are returned as t2,t1.
    List<MessageVO> messageLsits = new ArrayList<CommunityMessageResultVO.MessageVO>();
    Cursor cursor = null;
    try {
      openWritableDB();
      StringBuilder builderSql = new StringBuilder();
      builderSql.append("select ").append(" * ").append(" from ").append(CommunityModel.TABLE_NAME).append(" where ")
              .append(CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID]).append(" > ").append("?");
      List<String> args = new ArrayList<String>();
      args.add(startId);
      if (type == CommunityContentType.VIC_COMMUNITY) {
        builderSql.append(" and ").append(CommunityModel.COLUMN_NAME[CommunityModel.TYPE]).append(" = ")
                .append("?");
        args.add(category);
      } else if (type == CommunityContentType.ELITE) {
        // Like the other queries, the ELITE and FRIEND branches filter on their column alone.
        builderSql.append(" and ").append("(").append(CommunityModel.COLUMN_NAME[CommunityModel.ELITE]).append(" = ")
                .append("?").append(")");
        args.add(category);
      } else if (type == CommunityContentType.FRIEND) {
        builderSql.append(" and ").append("(").append(CommunityModel.COLUMN_NAME[CommunityModel.FRIEND]).append(" = ")
                .append("?").append(")");
        args.add(category);
      } else {
        // Unlike the overload without startId, which filters by content_type, this fallback
        // filters by the current user's id.
        builderSql.append(" and ").append(CommunityModel.COLUMN_NAME[CommunityModel.USER_ID]).append(" = ")
                .append("?");
        args.add(UserInfoUtil.getUserId(Application.getContext()));
      }

      builderSql.append(" order by ").append(CommunityModel.COLUMN_NAME[CommunityModel.TIMELINE]).append("  asc")
              .append(" limit ").append(maxCount);
      cursor = query(builderSql.toString(), args.toArray(new String[args.size()]));
      if (checkCursorAvaible(cursor)) {
        while (cursor.moveToNext()) {
          MessageVO messageVo = createCommunityVO(cursor);
          if(type == CommunityContentType.VIC_COMMUNITY ||type == CommunityContentType.ELITE ||type == CommunityContentType.FRIEND){
            updataFriendInfo(messageVo);
          }
          messageLsits.add(messageVo);
        }
        // 解析表情
        messageLsits = ExpressionShowUtil.getInstance().analyticalExpression(messageLsits);
      }
    } catch (DaoException e) {
      LxLog.d(TAG, e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDB();
    }
    // The reverse runs after the database is closed and also applies to an empty or partial list
    // after an error.
    Collections.reverse(messageLsits);
    return messageLsits;
  }

  // 用联系人表中的昵称、域名和头像覆盖消息中的用户信息
  private void updataFriendInfo(MessageVO message) {
    // Runs inside the caller's open database. When no friend row matches the user id, the message
    // keeps the nickname, domains and avatar read from the community row.
    StringBuilder sql = new StringBuilder();
    sql.append("select ").append("*").append(" from ").append("friend_table").append(" where ").append(FriendModel.COLUMN_NAME[FriendModel.USER_ID]).append(" = ").append("?");
    Cursor cursor = query(sql.toString(), new String[] {message.getUserId()});
    if(checkCursorAvaible(cursor)){
     // Only the first matching friend row is used. Fields stored as null in it overwrite the
     // message's values with null.
     cursor.moveToFirst();
      message.setNickName(cursor.getString(FriendModel.USER_NAME));
      message.setSipDomain(cursor.getString(FriendModel.SIP_DOMAIN));
      message.setXmppDomain(cursor.getString(FriendModel.XMPP_DOMAIN));
      String avatar = cursor.getString(FriendModel.AVATAR_URL);
      // For a stored value "a,b,c" the avatar becomes "a". A value without commas is used whole,
      // and a null value stays null.
      message.setAvatar(avatar == null ? null : avatar.split(",", -1)[0]);
    }
    if(cursor!=null){
      cursor.close();
    }
  }

  /**
   * Updates both counters on every row with this feed id. The ints go into TEXT columns, so SQLite
   * stores them as text, and createCommunityVO reads them back as strings. DaoException is
   * swallowed here without logging.
   */
  public void updateCommnentAndLikeCount(String feedId, int commnetCount, int likeCount) {
    try {
      openWritableDB();
      ContentValues contentValue = new ContentValues();
      contentValue.put(CommunityModel.COLUMN_NAME[CommunityModel.COMMENT_COUNT], commnetCount);
      contentValue.put(CommunityModel.COLUMN_NAME[CommunityModel.LIKE_COUNT], likeCount);
      update(CommunityModel.TABLE_NAME, contentValue, CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID] + " = ?",
          new String[] {
            feedId });
    } catch (DaoException e) {
    } finally {
      closeDB();
    }

  }

  //联系人表 ,消息发布者不在联系人表中时将其加入
  private long insertStrangerFriend(MessageVO messageVO) {
    // Inserts a poster only when no friend row has its user id. Existing rows are left unchanged,
    // so newer profile data in later messages is not written back. The method returns the insert
    // result, or -1 when the poster already exists.
    long increase = -1;
    StringBuilder querySql = new StringBuilder();
    querySql.append("select ").append(" * ").append(" from ").append("friend_table").append(" where ")
            .append(FriendModel.COLUMN_NAME[FriendModel.USER_ID]).append(" = ").append('?');
    Cursor queryCursor = query(querySql.toString(),new String[] {messageVO.getUserId()});
    if (!checkCursorAvaible(queryCursor)) {
      ContentValues values = new ContentValues();
      values.put(FriendModel.COLUMN_NAME[FriendModel.USER_ID], messageVO.getUserId());
      // The three avatar sizes are joined with commas, and updataFriendInfo later reads the first
      // part back. Java string concatenation writes a null part as the text "null".
      values.put(FriendModel.COLUMN_NAME[FriendModel.AVATAR_URL], messageVO.getAvatar()+","+messageVO.getAvatarMiddle()+","+messageVO.getAvatarSmall());
      values.put(FriendModel.COLUMN_NAME[FriendModel.USER_NAME], messageVO.getNickName());
      values.put(FriendModel.COLUMN_NAME[FriendModel.XMPP_DOMAIN], messageVO.getXmppDomain());
      values.put(FriendModel.COLUMN_NAME[FriendModel.SIP_DOMAIN], messageVO.getSipDomain());
      increase = insert("friend_table", null, values);
    }
    if(queryCursor!=null){
      queryCursor.close();
    }
    return increase;
  }
  /**
   * Reads columns by index, which works because "select *" returns them in the order CREATE_SQL
   * declares them, matching the CommunityModel constants.
   */
  private MessageVO createCommunityVO(Cursor cursor) {
    MessageVO messageVO = new MessageVO();
    int type = cursor.getInt(CommunityModel.CONTENT_TYPE);
    CommunityContentType.valueOf(type);
    messageVO.setUserId(cursor.getString(CommunityModel.USER_ID));
    messageVO.setCommentCount(cursor.getString(CommunityModel.COMMENT_COUNT));
    messageVO.setContent(cursor.getString(CommunityModel.CONTENT));
    messageVO.setFeedId(cursor.getString(CommunityModel.FEED_ID));
    messageVO.setLatitude(cursor.getString(CommunityModel.LAT));
    messageVO.setLongitude(cursor.getString(CommunityModel.LON));
    messageVO.setLikeCount(cursor.getString(CommunityModel.LIKE_COUNT));
    messageVO.setLocation(cursor.getString(CommunityModel.LOCATION));
    messageVO.setPermission(cursor.getString(CommunityModel.PERMISSION));
    messageVO.setPicture(cursor.getString(CommunityModel.PICTURE));
    messageVO.setTimeline(cursor.getString(CommunityModel.TIMELINE));
    messageVO.setType(cursor.getString(CommunityModel.TYPE));
    // The column-to-field mapping is crossed here: the middle_pic column fills smallpicture and
    // small_pic fills tinypicture. This mirrors createContentValues, so values survive a round
    // trip.
    messageVO.setSmallpicture(cursor.getString(CommunityModel.MIDDLE_PIC));
    messageVO.setTinypicture(cursor.getString(CommunityModel.SMALL_PIC));
      messageVO.setIsLike(cursor.getString(CommunityModel.ISLIKE));
      messageVO.setElite(cursor.getString(CommunityModel.ELITE));
      messageVO.setFriend(cursor.getString(CommunityModel.FRIEND));
      messageVO.setNickName(cursor.getString(CommunityModel.NICKNAME));

    // A value with one part fills all three sizes, two parts give the second to both middle and
    // small, and three map one-to-one. Any other count, or an empty value, gives empty strings.
    // split drops trailing empty parts, so "a,," yields one part and all three become "a".
    String avatarUrls = cursor.getString(CommunityModel.AVATAR);
    if(!TextUtils.isEmpty(avatarUrls)){
      String [] avatars =  avatarUrls.split(",");
      if(avatars.length==1){
        messageVO.setAvatar(avatars[0]);
        messageVO.setAvatarMiddle(avatars[0]);
        messageVO.setAvatarSmall(avatars[0]);
      }
      else if(avatars.length==2){
        messageVO.setAvatar(avatars[0]);
        messageVO.setAvatarMiddle(avatars[1]);
        messageVO.setAvatarSmall(avatars[1]);
      }
      else if(avatars.length==3){
        messageVO.setAvatar(avatars[0]);
        messageVO.setAvatarMiddle(avatars[1]);
        messageVO.setAvatarSmall(avatars[2]);
      }else{
        messageVO.setAvatar("");
        messageVO.setAvatarMiddle("");
        messageVO.setAvatarSmall("");
      }
    }else{
      messageVO.setAvatar("");
      messageVO.setAvatarMiddle("");
      messageVO.setAvatarSmall("");
    }
    // former_json_data is parsed back into a Former with Gson only when present. Otherwise the
    // message's former field is left at its default.
    Gson mGson = new Gson();
    String formerJsonData = cursor.getString(CommunityModel.FORMER_JSON_DATA);
    if (!TextUtils.isEmpty(formerJsonData)) {
      Former mFormer = mGson.fromJson(formerJsonData, CommunityMessageResultVO.Former.class);
      messageVO.setFormer(mFormer);
    }
    // Transmit is set only when present, matching createContentValues, which writes it only when
    // it is non-empty.
    String transmit = cursor.getString(CommunityModel.TRANSMIT);
    if (!TextUtils.isEmpty(transmit)) {
      messageVO.setTransmit(transmit);
    }
    return messageVO;
  }

  /**
   * The content_type column takes the ordinal of the type argument, not anything on the message.
   * The same message saved under two types therefore keeps whichever type was written last, since
   * rows are keyed by feed id.
   */
  private ContentValues createContentValues(MessageVO messageVo, CommunityContentType type) {
    ContentValues contentValues = new ContentValues();
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.USER_ID], messageVo.getUserId());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.TYPE], messageVo.getType());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.COMMENT_COUNT], messageVo.getCommentCount());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.CONTENT], messageVo.getContent());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.CONTENT_TYPE], type.ordinal());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID], messageVo.getFeedId());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.LAT], messageVo.getLatitude());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.LIKE_COUNT], messageVo.getLikeCount());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.LOCATION], messageVo.getLocation());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.LON], messageVo.getLongitude());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.PERMISSION], messageVo.getPermission());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.TIMELINE], messageVo.getTimeline());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.PICTURE], messageVo.getPicture());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.MIDDLE_PIC], messageVo.getSmallpicture());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.SMALL_PIC], messageVo.getTinypicture());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.ISLIKE], messageVo.getIsLike());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.ELITE], messageVo.getElite());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.FRIEND], messageVo.getFriend());
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.NICKNAME], messageVo.getNickName());
    // The avatar column holds the three sizes joined as "large,middle,small", which
    // createCommunityVO splits back into its one-, two- or three-part cases.
    contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.AVATAR], messageVo.getAvatar()+","+messageVo.getAvatarMiddle()+","+messageVo.getAvatarSmall());
    // Former and transmit are left out when absent. On an update this keeps the previously stored
    // values in those columns instead of clearing them.
    if (messageVo.getFormer() != null) {
      Gson mGson = new Gson();
      contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.FORMER_JSON_DATA], mGson.toJson(messageVo.getFormer()));
    }
    if (!TextUtils.isEmpty(messageVo.getTransmit())) {
      contentValues.put(CommunityModel.COLUMN_NAME[CommunityModel.TRANSMIT], messageVo.getTransmit());
    }
    return contentValues;
  }

  /**
   * @Description: 得到一条微圈数据
   * @param msgFeedId
   * @return
   */
  public MessageVO getFeed(String msgFeedId) {
    // Returns null when no row matches or an error occurs. If several rows share the feed id, the
    // loop keeps the last one. Unlike the list reads, no friend-table overlay or expression
    // parsing is applied.
    MessageVO messageVo = null;
    Cursor cursor = null;
    try {
      openWritableDB();
      StringBuilder builderSql = new StringBuilder();
      builderSql.append("select ").append(" * ").append(" from ").append(CommunityModel.TABLE_NAME).append(" where ")
        .append(CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID]).append(" = ").append("?");
      cursor = query(builderSql.toString(), new String[] {msgFeedId});
      if (checkCursorAvaible(cursor)) {
        while (cursor.moveToNext()) {
          messageVo = createCommunityVO(cursor);
        }
      }
    } catch (DaoException e) {
      LxLog.d(TAG, e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDB();
    }

    return messageVo;
  }
  /**
   * @Description: 删除指定feedId的微圈
   * @param msgFeedId
   * @return
   */
  public boolean deleteFeed(String msgFeedId) {
    // Returns whatever delete reports for the feed-id match, or false when a DaoException is
    // caught and logged.
    boolean result = false;
    try {
      openWritableDB();
      result = delete(CommunityModel.TABLE_NAME, CommunityModel.COLUMN_NAME[CommunityModel.FEED_ID] + " = ?", new String[] {
          msgFeedId });
    } catch (DaoException e) {
      LxLog.d(TAG, e.toString());
    } finally {
      closeDB();
    }
    return result;
  }

  /**
   * Each int constant is both an index into COLUMN_NAME and the cursor position that
   * createCommunityVO reads. A new column needs a constant, a name and a CREATE_SQL entry, all
   * added at the same position.
   */
  public static class CommunityModel implements BaseColumns {
    public static final String TABLE_NAME = "community_table";
    public static final int ID = 0;
    public static final int USER_ID = 1;
    public static final int TYPE = 2;
    public static final int TIMELINE = 3;
    public static final int PICTURE = 4;
    public static final int PERMISSION = 5;
    public static final int LON = 6;
    public static final int LOCATION = 7;
    public static final int LIKE_COUNT = 8;
    public static final int LAT = 9;
    public static final int FEED_ID = 10;
    public static final int CONTENT = 11;
    public static final int COMMENT_COUNT = 12;
    public static final int CONTENT_TYPE = 13;
    public static final int MIDDLE_PIC = 14;
    public static final int SMALL_PIC = 15;
    public static final int FORMER_JSON_DATA = 16;
    public static final int TRANSMIT = 17;
    /**
     * 是否已赞
     */
    public static final int ISLIKE = 18;

    /**
     * 精华
     */
    public static final int ELITE = 19;
    /**
     * 昵称
     */
    public static final int NICKNAME = 20;
    /**图片头像
     */
    public static final int AVATAR = 21;
    /**
     * 区分联系人表
     */
    public static final int FRIEND = 22;

    /**
     * Names must stay in constant order. For example, COLUMN_NAME[NICKNAME] at index 20 is
     * "userName" and COLUMN_NAME[FRIEND] at index 22 is "friend".
     */
    public static final String[] COLUMN_NAME = {BaseColumns._ID, "user_id", "type", "timeline", "picture", "permission", "longitude",
        "location", "likeCount", "latitude", "feedId", "content", "commentCount", "content_type", "middle_pic", "small_pic", "former_json_data", "transmit", "isLike", "elite", "userName" ,"avatar","friend"};

    /**
     * Only _id is a key and only content_type is INTEGER. feedId has no unique constraint, so the
     * upsert in addCommunityMessages is what keeps one row per feed.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, "
        + COLUMN_NAME[USER_ID] + " TEXT, " + COLUMN_NAME[TYPE] + " TEXT, " + COLUMN_NAME[TIMELINE] + " TEXT, "
        + COLUMN_NAME[PICTURE] + " TEXT, " + COLUMN_NAME[PERMISSION] + " TEXT, " + COLUMN_NAME[LON] + " TEXT, "
        + COLUMN_NAME[LOCATION] + " TEXT, " + COLUMN_NAME[LIKE_COUNT] + " TEXT, " + COLUMN_NAME[LAT] + " TEXT, "
        + COLUMN_NAME[FEED_ID] + " TEXT, " + COLUMN_NAME[CONTENT] + " TEXT, " + COLUMN_NAME[COMMENT_COUNT] + " TEXT, "
        + COLUMN_NAME[CONTENT_TYPE] + " INTEGER, " + COLUMN_NAME[MIDDLE_PIC] + " TEXT, " + COLUMN_NAME[SMALL_PIC] + " TEXT, "
        + COLUMN_NAME[FORMER_JSON_DATA] + " TEXT, " + COLUMN_NAME[TRANSMIT] + " TEXT ," + COLUMN_NAME[ISLIKE] + " TEXT ,"+ COLUMN_NAME[ELITE] + " TEXT ,"+ COLUMN_NAME[NICKNAME] + " TEXT ,"+ COLUMN_NAME[AVATAR] + " TEXT ,"+ COLUMN_NAME[FRIEND] + " TEXT );";
  }

  @Override
  String getTableName() {
    return CommunityModel.TABLE_NAME;
  }
  
  /**
   * 微圈详情数据变化监听
   */
  public interface CommunityDetailDataChangeListener {
    public void onDataChanged();
  }
  
  /**
   * Adds the listener unconditionally, and null is accepted. notifyDataChanged skips null entries.
   */
  public void addDetailDataChangeListener(CommunityDetailDataChangeListener listener) {
    if (listeners != null) {
      listeners.add(listener);
    }
  }

  /**
   * List.remove(Object) drops only the first equal entry, so a listener added twice stays
   * registered once.
   */
  public void removeDetailDataChangeListener(CommunityDetailDataChangeListener listener) {
    if (listeners != null) {
      listeners.remove(listener);
    };
  }

  /**
   * Listeners run synchronously on the calling thread in registration order. The write methods
   * here do not call this, so callers must trigger it themselves. A listener that adds or removes
   * listeners during onDataChanged can make the iteration throw ConcurrentModificationException.
   */
  public void notifyDataChanged() {
    if (listeners == null || listeners.size() == 0) {
      return;
    }

    for (CommunityDetailDataChangeListener listener : listeners) {
      if (listener != null) {
        listener.onDataChanged();
      }
    }
  }
}
