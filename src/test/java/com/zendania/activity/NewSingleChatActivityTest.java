package com.zendania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zendania.Application;
import com.zendania.api.ZendaNiaService;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The chat screen opened on a friend: a typed text is stored, sent over SIP and shown delivered. */
@RunWith(RobolectricTestRunner.class)
public class NewSingleChatActivityTest {

    private static final String ME = "30000", FRIEND = "20002";

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<MsgItem> records() {
        long id = DaoFactory.getChatRecordDao().getConversationIdByFriendId(FRIEND);
        Conversation c = id < 0 ? null : DaoFactory.getChatRecordDao().getConversation(id);
        return c == null ? null : c.getMsgItems();
    }

    @Test
    public void typedTextIsSentAndShownDelivered() throws Exception {
        Context app = Application.getContext();
        UserInfoUtil.setUserId(app, ME);
        DaoFactory.getFriendDao().addFriends(Arrays.asList(new Gson().fromJson("{\"userid\":\"" + FRIEND
                + "\",\"nickname\":\"Bob\",\"sipDomain\":\"sip.example\",\"relationStatus\":\"11\"}", FriendVO.class)));
        ServiceController<ZendaNiaService> service = Robolectric.buildService(ZendaNiaService.class).create();
        ActivityController<NewSingleChatActivity> chat = Robolectric.buildActivity(NewSingleChatActivity.class,
                new Intent(app, NewSingleChatActivity.class).putExtra("fragment2userid", FRIEND)).setup();
        NewSingleChatActivity screen = chat.get();
        assertEquals(FRIEND, NewSingleChatActivity.FRIENDID);
        waitFor(() -> records() != null);

        ((EditText) screen.findViewById(R.id.et_send_message)).setText("hi");
        screen.findViewById(R.id.btn_send_msg).performClick();
        waitFor(() -> !records().isEmpty() && records().get(0).getSentState() == MsgItem.SENT_STATE_SUCCESS);
        MsgItem sent = records().get(0);
        assertEquals(Arrays.<Object>asList(MsgType.TEXT, "hi", ME, FRIEND),
                Arrays.<Object>asList(sent.getType(), sent.getContent(), sent.getUserId(), sent.getRecipienttUId()));
        ListView list = (ListView) screen.findViewById(R.id.plMessage_list);
        MsgItem shown = (MsgItem) list.getAdapter().getItem(1);
        assertEquals(Arrays.<Object>asList(2, sent.getPackageId(), MsgItem.SENT_STATE_SUCCESS),
                Arrays.<Object>asList(list.getAdapter().getCount(), shown.getPackageId(), shown.getSentState()));

        chat.pause();
        assertNull(NewSingleChatActivity.FRIENDID);
        chat.stop().destroy();
        service.destroy();
    }
}
