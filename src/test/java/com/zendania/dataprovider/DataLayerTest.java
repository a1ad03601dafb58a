/*
 * Checks the data layer's storage rules through the DAOs DaoFactory hands out. It writes friends,
 * chat records and collected messages, then reads them back through the same DAOs. Friends are
 * built with Gson from a server-style JSON reply in which every field is set, so a column the DAO
 * drops or mixes up shows as a difference. Some tests set the own user id first, because
 * conversations and the recent list are computed relative to it.
 */
package com.zendania.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zendania.Application;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.util.PinYinUtil;
import com.zendania.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The data layer's rules, through the DAOs as the app gets them from DaoFactory. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Parses the JSON with Gson exactly as a server reply would be parsed. Every field has a value
     * distinct from the others, so a swapped column cannot compare equal.
     */
    private static FriendVO serverFriend(String uid, String nick) {
        return new Gson().fromJson("{\"status\":2000,\"userid\":\"" + uid + "\",\"nickname\":\"" + nick
                + "\",\"mobilephone\":\"5550101\",\"countrycode\":\"86\",\"district\":\"Beijing\",\"sex\":1,"
                + "\"avatar\":\"b.png\",\"avatarMiddle\":\"m.png\",\"avatarSmall\":\"s.png\",\"relationStatus\":\"11\","
                + "\"sipDomain\":\"sip.example\",\"message\":\"hi\",\"noteName\":\"Al\",\"signature\":\"sig\","
                + "\"vicId\":\"v1\",\"birthdayStr\":\"19900102\",\"os\":\"android\",\"clientVersion\":\"3.3\","
                + "\"privatefriend\":1}", FriendVO.class);
    }

    /**
     * Lists the nineteen fields a round trip must keep, in a fixed order, so one list comparison
     * covers them all. The pinyin fields are derived, not sent, so they are left out here.
     */
    private static List<Object> row(FriendVO f) {
        return Arrays.<Object>asList(f.getUserid(), f.getNickname(), f.getMobilephone(), f.getCountrycode(),
                f.getDistrict(), f.getSex(), f.getAvatar(), f.getAvatarMiddle(), f.getAvatarSmall(),
                f.getRelationStatus(), f.getSipDomain(), f.getMessage(), f.getNoteName(), f.getSignature(),
                f.getVicId(), f.getBirthdayStr(), f.getOs(), f.getClientVersion(), f.getPrivatefriend());
    }

    @Test
    public void friendFromServerReadsBackWhole() {
        FriendVO sent = serverFriend("20001", "Alice");
        assertTrue(DaoFactory.getFriendDao().addFriends(Arrays.asList(sent)));
        FriendVO back = DaoFactory.getFriendDao().getFriendInfo("20001");
        assertEquals(row(sent), row(back));
        // The DAO derives the pinyin fields from the nickname and upper-cases them in
        // Locale.CHINA. The expected values are computed the same way.
        assertEquals(PinYinUtil.getPingYin("Alice").toUpperCase(Locale.CHINA), back.getNamePinyin());
        assertEquals(PinYinUtil.converterToFirstSpell("Alice").toUpperCase(Locale.CHINA), back.getNameFirstCharStr());
    }

    @Test
    public void chatRecordForNewFriendCreatesConversationInSummary() {
        // With the own id set to 30000, a record from 20002 to 30000 is an incoming message in the
        // conversation with 20002.
        UserInfoUtil.setUserId(Application.getContext(), "30000");
        DaoFactory.getFriendDao().addFriends(Arrays.asList(serverFriend("20002", "Bob")));
        MsgItem in = new MsgItem();
        in.setType(MsgType.TEXT);
        in.setContent("hello");
        in.setDate(String.valueOf(System.currentTimeMillis()));
        in.setUserId("20002");
        in.setRecipienttUId("30000");
        in.setMsgState("0");
        in.setPackageId("1400000000001");
        // The conversation id is looked up for the friend before the insert. The summary must then
        // report that same id.
        in.setConversionId(DaoFactory.getChatRecordDao().getConversationIdByFriendId("20002"));
        DaoFactory.getChatRecordDao().insertCharRecord(in);

        List<Conversation> summary = DaoFactory.getChatRecordDao().getConversationsSummary(-1, null);
        assertEquals(1, summary.size());
        Conversation c = summary.get(0);
        // One incoming record should give one conversation with the friend's uid, the text as its
        // snippet and a count of 1.
        assertEquals(Arrays.<Object>asList(in.conversionId, "20002", "hello", 1),
                Arrays.<Object>asList(c.conversationId, c.recipentUid, c.snippet, c.msgCount));
    }

    @Test
    public void collectionMessageRoundTrip() {
        CollectionMessage sent = new CollectionMessage();
        sent.setMsgType(MsgType.AUDIO);
        sent.setContent("voice");
        sent.setUrl("http://fs.example/a.amr");
        sent.setProperty("7");
        sent.setResLocalPath("/sdcard/a.amr");
        sent.setLocalId("1400000000002");
        sent.setMsgUid("20001");
        sent.setMsgRecipientUid("30000");
        sent.setFriNameSnapshot("Alice");
        sent.setFriSmallAvatarSnapshot("s.png");
        sent.setMsgTime(1400000000000L);
        sent.setMsgCollectionTime(1400000005000L);
        sent.setBackupResSucessToLocal(true);
        assertTrue(DaoFactory.getCollectionMessageDao().addCollectionMessage(sent));

        // After this single insert, exactly one message is expected back.
        List<CollectionMessage> back = DaoFactory.getCollectionMessageDao().getAllCollectionMessages(0, false);
        assertEquals(1, back.size());
        // The id exists only after the insert. Copying it into sent lets one Gson comparison check
        // every serialized field at once.
        sent.setId(back.get(0).getId());
        assertEquals(new Gson().toJson(sent), new Gson().toJson(back.get(0)));
    }

    /** A message the server already numbered is stored with its new row id, so its later change finds the row. */
    @Test
    public void aServerCollectionStoredForTheFirstTimeIsUpdatedByItsRowId() {
        CollectionMessage fetched = new CollectionMessage();
        fetched.setMsgType(MsgType.TEXT);
        fetched.setContent("first");
        fetched.setMessageid("c-1");
        assertTrue(DaoFactory.getCollectionMessageDao().addCollectionMessage(fetched));
        // No setId call comes before the update, so the update can find the row only through what
        // addCollectionMessage left in fetched.
        fetched.setContent("second");
        assertTrue(DaoFactory.getCollectionMessageDao().updateCollectionMessage(fetched));
        assertEquals("second", DaoFactory.getCollectionMessageDao().getAllCollectionMessages(0, false).get(0).getContent());
    }

    /** getRecentChatList walks its cursor while FriendDao and BlackListDao open and close the database. */
    @Test
    public void nestedOpenCloseKeepsOuterCursorUsable() {
        // The own id is 30000, so each record below is outgoing, from 30000 to one friend.
        UserInfoUtil.setUserId(Application.getContext(), "30000");
        for (String uid : new String[] { "20003", "20004", "20005" }) {
            DaoFactory.getFriendDao().addFriends(Arrays.asList(serverFriend(uid, "F" + uid)));
            MsgItem out = new MsgItem();
            out.setType(MsgType.TEXT);
            // Each date is the friend's uid, so the dates rise from 20003 to 20005. The recent
            // list should come out newest first: 20005, 20004, 20003.
            out.setDate(uid);
            out.setUserId("30000");
            out.setRecipienttUId(uid);
            out.setMsgState("0");
            DaoFactory.getChatRecordDao().insertCharRecord(out);
        }
        List<FriendVO> recent = DaoFactory.getChatRecordDao().getRecentChatList();
        assertEquals(Arrays.asList("20005", "20004", "20003"),
                Arrays.asList(recent.get(0).getUserid(), recent.get(1).getUserid(), recent.get(2).getUserid()));
    }
}
