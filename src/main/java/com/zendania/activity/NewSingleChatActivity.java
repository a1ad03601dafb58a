/*
 * Runs the one-to-one chat screen. A single background executor first opens or creates the
 * friend's conversation and loads its latest records, then stores, uploads and sends each outgoing
 * message in the order it was submitted. The UI thread owns the records and rows lists and
 * rebuilds the shown rows after every change. New outgoing items appear at once as pending and get
 * their final sent or failed state through onMessageReceipt, whether the result comes from the
 * messaging layer or from a local failure. Listeners added in onCreate and removed in onDestroy
 * feed in incoming messages, delivery receipts and the friend's read notices.
 */
package com.zendania.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.ShareObject;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.dataprovider.storage.filesys.VICFileStorage.FileSysParam;
import com.zendania.dataprovider.xmpp.android.OnMessageChangedListener;
import com.zendania.dataprovider.xmpp.android.VICMessageNotification;
import com.zendania.dataprovider.xmpp.android.VICMessageUtil;
import com.zendania.dataprovider.xmpp.android.VICPushMessageNotifyManager;
import com.zendania.dataprovider.xmpp.android.VICReceiptManager;
import com.zendania.dataprovider.xmpp.android.VICSingleChatManager;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.ExpressionGvAdapter;
import com.zendania.uicompoent.adpter.NewSingleChatAdpter;
import com.zendania.uicompoent.adpter.StickerGvAdapter;
import com.zendania.uicompoent.component.CardComponent;
import com.zendania.uicompoent.component.Expression;
import com.zendania.uicompoent.component.ExpressionBar;
import com.zendania.uicompoent.component.onRecordCallback;
import com.zendania.util.AESCrypt;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AudioRecorderManager;
import com.zendania.util.CollectionMessageManager;
import com.zendania.util.ExpressionUtil;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunCoreUiHelper;
import com.zendania.util.LinxunUtil;
import com.zendania.util.PrivateSettingUtils;
import com.zendania.util.UploadProcessDialog;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;

/**
 * The 1:1 chat: shows a conversation's records (10 a page, with a time line at each new day), sends
 * text, voice, pictures, videos, cards and stickers in the message type chosen for the friend, and
 * keeps the sent, read and burn states of the records up to date while it is open.
 */
public class NewSingleChatActivity extends LxBaseActivity implements OnMessageChangedListener,
        onRecordCallback {

    /** Uid of the friend whose chat is in front; null while no chat is in front. */
    public static String FRIENDID;
    /** ChooseMsgTypeActivity writes its name here so the message type is read again on return. */
    public static String preClassName;
    /** The chat screen last created and not yet destroyed. */
    public static NewSingleChatActivity instance;

    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them, so each
     * value must stay distinct from the others.
     */
    private static final int REQUEST_BURN = 444;
    private static final int REQUEST_IMG_LIST = 36;
    private static final int REQUEST_SHARE = 37;
    private static final int REQUEST_CARD = 38;
    private static final String EXPRESSION_REGEX = "f0[0-9]{2}|f10[0-7]";
    /** Types whose read receipt is sent when they are shown; audio is acknowledged when played. */
    private static final EnumSet<MsgType> SHOWN_READ = EnumSet.of(MsgType.TEXT, MsgType.PICTURE,
            MsgType.LOCATION, MsgType.CARD, MsgType.STICKER);
    /**
     * Indexed by the type code minus one from loadMsgState, so the label at index n matches
     * msgState n: 0 normal, 1 burn, 2 encrypted, 3 encrypted with burn. The burn checks elsewhere
     * test for "1" and "3" for the same reason.
     */
    private static final int[] TYPE_LABELS = {R.string.chat_type_normal, R.string.chat_type_burn,
            R.string.chat_type_enc, R.string.chat_type_enc_burn};

    /**
     * Shared by the UI thread, the deliveries executor and the application's background runner.
     */
    private final ChatRecordDao dao = DaoFactory.getChatRecordDao();
    /** Loads the conversation, then stores and delivers the messages sent here one by one, in the order sent. */
    private final ExecutorService deliveries = Executors.newSingleThreadExecutor();
    /** The conversation's messages, oldest first. */
    private final List<MsgItem> records = new ArrayList<MsgItem>();
    /** records with the time lines the adapter shows. */
    private final List<MsgItem> rows = new ArrayList<MsgItem>();
    private NewSingleChatAdpter adapter;
    /**
     * Read once from the start intent. Every query, listener filter and outgoing item uses it, so
     * it must be non-null before any of them runs.
     */
    private String friendId;
    private String myId;
    /**
     * State code given to new outgoing items unless a caller passes another one; loadMsgState sets
     * it, and it starts as the plain state.
     */
    private String msgState = MsgItem.NORMAL;
    /**
     * Conversation row id, -1 until the load task opens or creates the conversation. It is
     * volatile because the deliveries thread writes it and the UI thread reads it when it makes
     * new items.
     */
    private volatile long convId = -1;
    /**
     * Cached by friend() on whichever thread asks first; volatile so the other threads see the
     * value once it is set.
     */
    private volatile FriendVO friendVO;
    /**
     * When set, loadMsgState ignores the saved type and uses plain messages until the type picker
     * returns.
     */
    private boolean sendNormal;
    /**
     * hasMore says older pages remain in the database; loadingMore stops the scroll listener from
     * starting a second page load before the first one lands.
     */
    private boolean hasMore;
    private boolean loadingMore;
    /**
     * recording is true between touch down and release or timeout; cancelRecord is true while the
     * finger is above the button.
     */
    private boolean recording;
    private boolean cancelRecord;
    /**
     * Last package id handed out by newItem; it only grows.
     */
    private long lastPackageId;
    /**
     * Number of uploads in progress. The upload dialog shows while it is above zero, and only the
     * UI thread changes it.
     */
    private int uploads;
    /**
     * Draft record inserted by onPause and deleted again by onResume.
     */
    private MsgItem draft;
    private AudioRecorderManager recorder;
    private UploadProcessDialog uploadDialog;

    private ListView listView;
    private EditText input;
    private Button holdToTalk;
    private Button voiceBtn;
    private TextView titleTv;
    private TextView typeTv;
    private TextView recordingTv;
    private View expressionPanel;
    private View morePanel;
    private GridView expressionGv;
    private GridView stickerGv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below are ordered: views come before loadMsgState, which writes the type
        // label; msgState comes before the adapter, which takes it as an int; the listeners are
        // added before load, so a message that arrives during the load still reaches the screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singlechat_activity);
        instance = this;
        Intent intent = getIntent();
        friendId = intent.getStringExtra("fragment2userid");
        // Only the exact string "true" turns sendNormal on; any other value, or a missing extra,
        // leaves it off.
        sendNormal = "true".equals(intent.getStringExtra("isSendNormalMsg"));
        myId = UserInfoUtil.getUserId(this);
        // When the screen is opened from a notification, that notification is dismissed.
        if (intent.getBooleanExtra("isNotification", false)) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .cancel(VICMessageNotification.GROUP_OFFLINE_NOTIFICATION_ID);
        }
        findViews();
        titleTv.setText(intent.getStringExtra("friendusername"));
        findViewById(R.id.btn_share_gift).setVisibility(
                intent.getBooleanExtra("isCanGitPackage", false) ? View.VISIBLE : View.GONE);
        loadMsgState();
        // msgState is always a digit string produced by loadMsgState, so parseInt cannot fail
        // here.
        adapter = new NewSingleChatAdpter(this, rows, "", friendId, Integer.parseInt(msgState));
        listView.setAdapter(adapter);
        setupPanels();
        recorder = new AudioRecorderManager(recorderListener);
        VICSingleChatManager.addMessagedListener(this);
        VICReceiptManager.addMessageReceiptListener(this);
        VICPushMessageNotifyManager.addMessageReadStatusListener(this);
        // handleIntent is false when the activity is recreated from saved state, so the forwarded
        // or shared content in the intent is not sent a second time.
        load(savedInstanceState == null);
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.plMessage_list);
        input = (EditText) findViewById(R.id.et_send_message);
        holdToTalk = (Button) findViewById(R.id.btn_hold_to_talk);
        voiceBtn = (Button) findViewById(R.id.btn_quick_voice);
        titleTv = (TextView) findViewById(R.id.chat_title_tv);
        typeTv = (TextView) findViewById(R.id.chat_msg_type_tv);
        recordingTv = (TextView) findViewById(R.id.chat_recording_tv);
        expressionPanel = findViewById(R.id.llExpressionContainer);
        morePanel = findViewById(R.id.chat_share_ll);
        expressionGv = (GridView) findViewById(R.id.gv_express);
        stickerGv = (GridView) findViewById(R.id.gv_sticker);
        // The activity is the click listener for all of these, and onClick dispatches on their
        // ids. Each id must exist in the layout, or the call on the null view throws.
        int[] clickable = {R.id.back_btn, R.id.chat_msg_type_tv, R.id.chat_clear_tv, R.id.btn_quick_voice,
                R.id.btn_select_expression, R.id.btn_more, R.id.btn_send_msg, R.id.btn_tab_expression,
                R.id.btn_tab_sticker, R.id.btn_share_camera, R.id.btn_share_picture, R.id.btn_share_video,
                R.id.btn_share_card, R.id.btn_share_gift};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        holdToTalk.setOnTouchListener(holdToTalkListener);
        // A tap on the text field also goes through onClick, which closes the expression and more
        // panels.
        input.setOnClickListener(this);
    }

    private void setupPanels() {
        final ExpressionGvAdapter expressions = new ExpressionGvAdapter(this);
        expressions.setList(XmlUtil.getXmlUtil().getExpressions());
        expressionGv.setAdapter(expressions);
        expressionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Expression expression = expressions.getList().get(position);
                // The delete cell removes the one character before the cursor, and does nothing
                // when the cursor is at the start.
                if (Expression.TYPE_DELETE == expression.getType()) {
                    int end = input.getSelectionEnd();
                    if (end > 0) {
                        input.getText().delete(end - 1, end);
                    }
                } else {
                    // Inserts the expression's real name at the selection start; getSelectionStart
                    // returns -1 when the field has no selection, hence the clamp to 0.
                    input.getText().insert(Math.max(input.getSelectionStart(), 0), expression.getRealName());
                }
            }
        });
        // stickerNos and stickerList stay index-aligned: a number with no matching sticker is
        // dropped from both, so a grid position maps straight to its sticker number.
        final List<String> stickerNos = new ArrayList<String>();
        List<Expression> stickerList = new ArrayList<Expression>();
        for (String no : stickerNumbers()) {
            Expression sticker = XmlUtil.getXmlUtil().getSticker(no);
            if (sticker != null) {
                stickerNos.add(no);
                stickerList.add(sticker);
            }
        }
        StickerGvAdapter stickers = new StickerGvAdapter(this);
        stickers.setList(stickerList);
        stickerGv.setAdapter(stickers);
        stickerGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A sticker is sent at once with the current message type, and its number is the
                // whole content.
                MsgItem item = newItem(MsgType.STICKER, msgState);
                item.setContent(stickerNos.get(position));
                send(item);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index rows, not records, because the adapter shows rows, time lines
                // included; a time line gets no menu and the long click is not consumed.
                MsgItem item = rows.get(position);
                if (MsgType.TIME_LINE == item.getType()) {
                    return false;
                }
                showItemMenu(item);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires only while the top row is visible. The guards stop a repeat load while one
                // is running, when nothing older remains, or before the first page has arrived.
                if (first == 0 && hasMore && !loadingMore && !records.isEmpty()) {
                    loadMore();
                }
            }
        });
    }

    /** Numbers of the shipped stickers and of those in downloaded packs (their system.conf), in order. */
    private List<String> stickerNumbers() {
        List<String> numbers = new ArrayList<String>();
        List<InputStream> sources = new ArrayList<InputStream>();
        // The built-in sticker list comes first, then one system.conf for each downloaded bar, in
        // the order the DAO returns the bars.
        sources.add(getResources().openRawResource(R.raw.sticker_01));
        for (ExpressionBar bar : DaoFactory.getExpressionBarDao().getExpressionBarList()) {
            try {
                // A pack whose file cannot be opened is skipped; FileNotFoundException is an
                // IOException.
                sources.add(new FileInputStream(new File(bar.getFileName(), "system.conf")));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        for (InputStream in : sources) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Collects the no attribute of every sticker element, so numbers can repeat across
                // files.
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e == XmlPullParser.START_TAG && "sticker".equals(parser.getName())) {
                        numbers.add(parser.getAttributeValue(null, "no"));
                    }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return numbers;
    }

    /** Opens the friend's conversation (creating it if new) and shows its latest page. */
    private void load(final boolean handleIntent) {
        // Before any delivery: the records read here never include a message this screen is sending.
        deliveries.execute(new Runnable() {
            @Override
            public void run() {
                // A negative id means the conversation does not exist yet, so it is created and
                // read back. If creation fails, the id stays negative and the screen opens with no
                // items.
                long id = dao.getConversationIdByFriendId(friendId);
                if (id < 0 && dao.createEmptyConversion(friendId)) {
                    id = dao.getConversationIdByFriendId(friendId);
                }
                convId = id;
                // Records still pending from an earlier run were never confirmed: they failed.
                dao.updateConversationSentStatus(id, false);
                // A missing conversation gives an empty list, so the screen still opens.
                Conversation conversation = dao.getConversation(id);
                final List<MsgItem> items = conversation == null ? new ArrayList<MsgItem>()
                        : conversation.getMsgItems();
                // Drafts come out before the page is shown, and the text of the last one goes back
                // into the input field.
                final String draftText = takeDrafts(items);
                // More pages exist only if the database holds records older than the first loaded
                // item; an empty page never has more.
                final boolean more = !items.isEmpty() && dao.hasMoreChatRecord(id, items.get(0).getDate());
                // Marks the conversation as read.
                dao.updateConversionReadState(id, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inserted at the front, so messages that onNewIncomingMessage added
                        // during the load stay after the loaded history.
                        records.addAll(0, items);
                        hasMore = more;
                        refresh(true);
                        if (draftText != null) {
                            input.setText(draftText);
                            input.setSelection(draftText.length());
                        }
                        // The intent content is sent only after the history is shown, so the new
                        // items appear after it. Their deliveries queue behind this load task on
                        // the same executor.
                        if (handleIntent) {
                            sendIntentContent();
                        }
                    }
                });
                // The friend lookup runs here, off the UI thread. The title falls back to the
                // nickname when no note name is set.
                final FriendVO friend = friend();
                if (friend != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String name = friend.getNoteName();
                            titleTv.setText(TextUtils.isEmpty(name) ? friend.getNickname() : name);
                            adapter.modifyPrivateFriendStatus(PrivateSettingUtils.isFrdPrivate(friend));
                        }
                    });
                }
                // Runs after the page has been posted. The items are the same objects as in
                // records, so the read flags set inside also reach the shown rows.
                sendReadReceipts(items);
            }
        });
    }

    private void loadMore() {
        loadingMore = true;
        // The page is requested relative to the date of the oldest record shown.
        final String oldest = records.get(0).getDate();
        // Uses the application's background runner instead of deliveries, so a page load does not
        // wait behind uploads.
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<MsgItem> page = dao.requestChatRecordPage(convId, oldest);
                // Drafts found in older pages are deleted too, but their text is ignored.
                takeDrafts(page);
                final boolean more = !page.isEmpty() && dao.hasMoreChatRecord(convId, page.get(0).getDate());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the view near the same message. With 20 rows before the refresh
                        // and 27 after, position 7 is selected, which is where the old top row now
                        // sits.
                        int shown = rows.size();
                        records.addAll(0, page);
                        hasMore = more;
                        refresh(false);
                        listView.setSelection(rows.size() - shown);
                        loadingMore = false;
                    }
                });
                sendReadReceipts(page);
            }
        });
    }

    /** Removes saved drafts from the records and the database; returns the text of the last one. */
    private String takeDrafts(List<MsgItem> items) {
        String text = null;
        // The iterator's remove lets the list shrink while it is walked. Each draft is also
        // deleted from the database, so it shows up only once; when there are several, the last in
        // list order wins.
        for (Iterator<MsgItem> it = items.iterator(); it.hasNext(); ) {
            MsgItem item = it.next();
            if (MsgType.TEXT_DRAFT == item.getType()) {
                text = item.getContent();
                dao.deleteOneChatRecord(item.getConversionId(), item.getMsgItemId());
                it.remove();
            }
        }
        return text;
    }

    /** Sends what the screen was started with: a forwarded message or a shared object. */
    private void sendIntentContent() {
        Intent intent = getIntent();
        // A forwarded message takes precedence over the plain content extra, so only one of the
        // two is sent.
        MsgItem forwarded = (MsgItem) intent.getSerializableExtra("msgItem");
        String content = intent.getStringExtra("content");
        if (forwarded != null) {
            // Encrypted media are uploaded again, encrypted for this friend.
            boolean secure = "2".equals(forwarded.getMsgState())
                    && (MsgType.PICTURE == forwarded.getType() || MsgType.AUDIO == forwarded.getType());
            // Only state 2 pictures and audio keep their state; everything else is forwarded as
            // plain. The emptied url makes deliver upload the file again.
            MsgItem item = newItem(forwarded.getType(), secure ? forwarded.getMsgState() : MsgItem.NORMAL);
            item.setContent(forwarded.getContent());
            item.setUrl(secure ? "" : forwarded.getUrl());
            item.setProperty(forwarded.getProperty());
            item.setResLocalPath(forwarded.getResLocalPath());
            send(item);
        } else if (!TextUtils.isEmpty(content)) {
            sendText(content, msgState);
        }
        ShareObject shared = (ShareObject) intent.getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);
        if (shared != null) {
            // Shared content flagged isOtr is sent with the burn-after-reading state, whatever
            // type is chosen for this friend.
            String state = shared.isOtr ? MsgItem.BURN_AFFTER_READING : msgState;
            if (!TextUtils.isEmpty(shared.content)) {
                sendText(shared.content, state);
            }
            // The msgtype extra decides whether every shared file goes as a video or as a picture;
            // the two are never mixed.
            boolean video = MsgType.VIDEO == MsgType.getType(intent.getStringExtra("msgtype"));
            if (shared.files != null) {
                for (String path : shared.files) {
                    if (video) {
                        MsgItem item = newItem(MsgType.VIDEO, state);
                        item.setContent(path);
                        // Shared videos get an empty size property.
                        item.setProperty("");
                        send(item);
                    } else {
                        sendPicture(path, state);
                    }
                }
            }
        }
    }

    /** Rebuilds the shown rows from the records, with a time line before each new day. */
    private void refresh(boolean toBottom) {
        // Runs on the UI thread only. rows is rebuilt in full each time, so the time lines always
        // match records.
        rows.clear();
        // The yyyyMMdd key compares calendar days in the device's time zone, so messages at 23:59
        // and 00:01 get separate time lines.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String lastDay = null;
        for (MsgItem item : records) {
            // Dates are epoch milliseconds stored as decimal strings; a non-numeric date throws
            // here.
            String itemDay = day.format(new Date(Long.parseLong(item.getDate())));
            if (!itemDay.equals(lastDay)) {
                MsgItem timeLine = new MsgItem();
                timeLine.setType(MsgType.TIME_LINE);
                // A time line carries the date of the first message of its day.
                timeLine.setDate(item.getDate());
                rows.add(timeLine);
                lastDay = itemDay;
            }
            rows.add(item);
        }
        adapter.notifyDataSetChanged();
        if (toBottom) {
            listView.setSelection(rows.size() - 1);
        }
    }

    /** The saved message type for this friend as a msgState, with encrypted types only for gold users holding a secret. */
    private void loadMsgState() {
        // Saved codes run from 1 to 4. Anything else, null included, falls back to 1 (normal).
        String saved = sendNormal ? "1" : UserInfoUtil.getChatMessageTypeForAFriend(this, friendId);
        int code = "2".equals(saved) || "3".equals(saved) || "4".equals(saved) ? Integer.parseInt(saved) : 1;
        // Encrypted codes 3 and 4 drop by two to normal or burn unless the user has gold status
        // and a secret for this friend. A saved 4 becomes 2, which gives msgState 1 (burn).
        if (code > 2 && !("gold".equals(UserInfoUtil.getEncStatus(this)) && hasSecret())) {
            code -= 2;
        }
        // msgState is the code minus one, so codes 1 to 4 map to "0" to "3".
        msgState = String.valueOf(code - 1);
        typeTv.setText(TYPE_LABELS[code - 1]);
    }

    private boolean hasSecret() {
        try {
            // A secret of eight characters or fewer, a missing one, or a read error all count as
            // no secret.
            String secret = XmlUtil.getXmlUtil().readsecret(friendId);
            return secret != null && secret.length() > 8;
        } catch (Exception e) {
            return false;
        }
    }

    private FriendVO friend() {
        // Looks the friend up once and caches the result; a null result is not cached, so the next
        // call tries again.
        if (friendVO == null) {
            friendVO = AddFriendUtil.getFriendInfoFromUid(friendId);
        }
        return friendVO;
    }

    private MsgItem newItem(MsgType type, String state) {
        MsgItem item = new MsgItem();
        // Package ids are the send time in ms; two items made in the same ms get consecutive ids.
        lastPackageId = Math.max(System.currentTimeMillis(), lastPackageId + 1);
        // The id doubles as the date, so time lines and paging use the same value, and receipts
        // find the item by this id.
        item.setPackageId(String.valueOf(lastPackageId));
        item.setDate(String.valueOf(lastPackageId));
        item.setType(type);
        item.setUserId(myId);
        item.setUserName(UserInfoUtil.getUserName(this));
        item.setRecipienttUId(friendId);
        // convId may still be -1 if the load task has not finished; deliver fills it in before
        // storing the item.
        item.setConversionId(convId);
        item.setMsgState(state);
        // Own messages are created already marked read.
        item.setRead(true);
        item.setSentState(MsgItem.SENT_STATE_PENDING);
        return item;
    }

    private void sendText(String content, String state) {
        MsgItem item = newItem(MsgType.TEXT, state);
        item.setContent(content);
        send(item);
    }

    private void sendCard(String json) {
        MsgItem item = newItem(MsgType.CARD, msgState);
        item.setContent(json);
        send(item);
    }

    private void sendVideo(String path, String size) {
        MsgItem item = newItem(MsgType.VIDEO, msgState);
        item.setContent(path);
        item.setProperty(size);
        send(item);
    }

    private void sendAudio(String path, long seconds) {
        MsgItem item = newItem(MsgType.AUDIO, msgState);
        item.setProperty(String.valueOf(seconds));
        // For secure types the recording is kept locally encrypted; upload fills in the url later.
        item.setResLocalPath(keepLocal(path, msgState, "amr"));
        send(item);
    }

    /** Compresses the picture and makes its thumbnail off the UI thread, then sends it. */
    private void sendPicture(final String path, final String state) {
        final MsgItem item = newItem(MsgType.PICTURE, state);
        // Runs on deliveries, so compression, thumbnail and delivery keep their place in the send
        // order. The item is shown only once its thumbnail exists.
        deliveries.execute(new Runnable() {
            @Override
            public void run() {
                String compressed = LinxunUtil.compressionImagin(path, 960);
                // The content holds the base64 thumbnail; the full image travels by url after the
                // upload.
                item.setContent(thumbnail(compressed));
                item.setResLocalPath(keepLocal(compressed, state, "jpg"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        records.add(item);
                        refresh(true);
                    }
                });
                // deliver is called directly because this code already runs on the deliveries
                // thread.
                deliver(item);
            }
        });
    }

    /** Base64 JPEG of the picture scaled to at most 200 px a side. */
    private static String thumbnail(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Decodes at a reduced size first. A 4000x3000 image gives inSampleSize 10, the decoder
        // uses the power of two below it, 8, and the result is 500x375; the scaling below then
        // makes it 200x150.
        opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 400);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // A file that cannot be decoded gives an empty thumbnail instead of failing the send.
        if (bitmap == null) {
            return "";
        }
        // Never scales up: an image already within 200 px keeps a scale of 1.
        float scale = Math.min(1f, 200f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max keeps both sides at least 1 px for extreme aspect ratios.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** Secure media are kept locally encrypted with the private-space password, as the viewers expect. */
    private String keepLocal(String path, String state, String ext) {
        // States 0 and 1 are not encrypted locally, so the path is used as it is.
        if (Integer.parseInt(state) < 2) {
            return path;
        }
        try {
            String kept = LinxunUtil.writeBytesToFile(AESCrypt.encryptbb(
                    UserInfoUtil.getPrivateSpacePwd(this), IOUtils.getBytes(path)), ext);
            // Only the raw recording is deleted after encryption; the picture source files are
            // kept.
            if ("amr".equals(ext)) {
                IOUtils.deleteFile(path);
            }
            return kept;
        } catch (Exception e) {
            // On any failure the original path is returned, so the send still goes ahead.
            return path;
        }
    }

    /** Shows the new item and stores and delivers it in the background. */
    private void send(final MsgItem item) {
        // Must be called on the UI thread, since it changes records and rows.
        records.add(item);
        refresh(true);
        // Queued on the single-thread executor, so items go out in the order they were sent.
        deliveries.execute(new Runnable() {
            @Override
            public void run() {
                deliver(item);
            }
        });
    }

    /**
     * Resends an item whose sending failed.
     */
    public void sendMessageAgain(final MsgItem item) {
        // Reuses the same item, so its package id, and with it the receipt match, stays the same.
        // A url that is already set skips the upload, and a stored item is not inserted again.
        item.setSentState(MsgItem.SENT_STATE_PENDING);
        adapter.notifyDataSetChanged();
        deliveries.execute(new Runnable() {
            @Override
            public void run() {
                deliver(item);
            }
        });
    }

    /** Uploads the item's file if it has none on the server yet, stores it if new, and sends it over SIP. */
    private void deliver(MsgItem item) {
        MsgType type = item.getType();
        // Types other than audio, picture and video need no upload, and media that already hold a
        // url skip it; a forwarded plain picture with a url is sent as it is.
        boolean ok = !(type == MsgType.AUDIO || type == MsgType.PICTURE || type == MsgType.VIDEO)
                || !TextUtils.isEmpty(item.getUrl()) || upload(item);
        if (!ok) {
            // A failed upload is still stored, marked failed, so it can be resent.
            item.setSentState(MsgItem.SENT_STATE_FAILED);
        }
        // Only items without a database id are inserted, so a resend never duplicates the record.
        if (item.getMsgItemId() < 0) {
            if (item.getConversionId() < 0) {
                // Items made before the load task set convId get it here. This runs on the same
                // thread as the load task and after it, so the value is already set.
                item.setConversionId(convId);
            }
            dao.insertCharRecord(item);
            // When no conversation id was known, the item's conversation id after the insert
            // becomes convId.
            if (convId < 0) {
                convId = item.getConversionId();
            }
        }
        // When the upload failed, no send is tried and the item goes straight to the failure path.
        FriendVO friend = ok ? friend() : null;
        // A sent message gets its final state through onMessageReceipt.
        if (friend == null || !VICMessageUtil.sendMessage(item, friend)) {
            // A local failure goes through the same path as a negative receipt, which updates both
            // the database and the shown state.
            onMessageReceipt(item.getPackageId(), false);
        }
    }

    /** Uploads the item's file (encrypted with the friend's secret for secure audio and pictures). */
    private boolean upload(MsgItem item) {
        // The item counts toward the upload dialog from here until the matching end call below,
        // even when the upload throws.
        showUploading(item, true);
        // Videos are uploaded from their content path; audio and pictures from their local copy.
        String path = item.getType() == MsgType.VIDEO ? item.getContent() : item.getResLocalPath();
        String url = "";
        try {
            // For secure audio and pictures, the locally kept file is decrypted with the
            // private-space password and encrypted again with the friend's secret into a new file.
            if (Integer.parseInt(item.getMsgState()) > 1 && item.getType() != MsgType.VIDEO) {
                byte[] plain = AESCrypt.decryptbb(UserInfoUtil.getPrivateSpacePwd(this), IOUtils.getBytes(path));
                path = LinxunUtil.writeBytesToFile(AESCrypt.encryptbb(XmlUtil.getXmlUtil().readsecret(friendId),
                        plain), item.getType() == MsgType.AUDIO ? "ase" : "sec");
            }
            FileSysParam param = new FileSysParam();
            param.putParamValue(FileSysParam.KEY_TYPE, FileSysParam.VALUE_CHAT_TYPE);
            param.putParamValue(FileSysParam.KEY_RES_LOCAL_PATHS, path);
            // Blocks until the upload ends. Any exception leaves the url empty, which counts as a
            // failure.
            url = VICFileStorage.uplaodResSync(param);
            item.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showUploading(item, false);
        return !TextUtils.isEmpty(url);
    }

    private void showUploading(final MsgItem item, final boolean start) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    adapter.addToUploadMap(item.getPackageId(), item);
                    // The dialog opens on the first of overlapping uploads and closes when the
                    // count falls back to zero. Both changes run on the UI thread, so the counter
                    // needs no lock.
                    if (uploads++ == 0 && !isFinishing()) {
                        UploadProcessDialog.Builder builder = new UploadProcessDialog.Builder(NewSingleChatActivity.this);
                        uploadDialog = builder.create();
                        builder.setIsHaveProgress(false);
                        uploadDialog.show();
                    }
                } else {
                    adapter.removeFromUploadMap(item.getPackageId());
                    if (--uploads == 0 && uploadDialog != null) {
                        uploadDialog.dismiss();
                    }
                }
            }
        });
    }

    /** Sends read receipts for the friend's shown messages that are not yet acknowledged. */
    private void sendReadReceipts(List<MsgItem> items) {
        List<MsgItem> unread = new ArrayList<MsgItem>();
        List<String> ids = new ArrayList<String>();
        for (MsgItem item : items) {
            String state = item.getMsgState();
            // Only the friend's own messages of the shown-read types in state 0 or 2 qualify,
            // which leaves out burn states 1 and 3 as well as audio.
            if (friendId.equals(item.getUserId()) && !item.isReadFriendMsg() && SHOWN_READ.contains(item.getType())
                    && ("0".equals(state) || "2".equals(state))) {
                unread.add(item);
                ids.add(item.getPackageId());
            }
        }
        // friend() runs first so that friendVO is set before it is passed. The database and the
        // items are marked only when the receipt is sent, so a failed one is tried again on the
        // next load.
        if (!ids.isEmpty() && friend() != null && VICMessageUtil.sendMsgReadStatus(ids, friendVO)) {
            dao.updateFriendMessageReadStatus(ids, true);
            for (MsgItem item : unread) {
                item.setReadFriendMsg(true);
            }
        }
    }

    @Override
    public void onMessageReceipt(final String messageStamp, final boolean received) {
        // While this listener is registered the receipt manager leaves the database to it.
        dao.updateChatRecordSentStatus(messageStamp, received);
        // The database is updated on the calling thread, which for local failures is the
        // deliveries thread. The shown state is changed on the UI thread by matching the package
        // id against every record.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (MsgItem item : records) {
                    if (item.getPackageId().equals(messageStamp)) {
                        item.setSentState(received ? MsgItem.SENT_STATE_SUCCESS : MsgItem.SENT_STATE_FAILED);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onMessageReadStatusChanged(final List<String> messageStampList, final boolean isRead) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Iterator<MsgItem> it = records.iterator(); it.hasNext(); ) {
                    MsgItem item = it.next();
                    // Only my own messages whose package id is in the list change.
                    if (myId.equals(item.getUserId()) && messageStampList.contains(item.getPackageId())) {
                        item.setFriendReadMyMsg(isRead);
                        String state = item.getMsgState();
                        // Burn-after-reading records were deleted once the friend read them.
                        if (isRead && ("1".equals(state) || "3".equals(state))) {
                            it.remove();
                        }
                    }
                }
                // Refreshes without scrolling, so the user keeps their place.
                refresh(false);
            }
        });
    }

    @Override
    public void onNewIncomingMessage(final MsgItem message) {
        // The listener is shared by every chat, so messages from other users are ignored here.
        if (message == null || !friendId.equals(message.getUserId())) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                records.add(message);
                refresh(true);
            }
        });
        // The message is marked read only while this friend's chat is in front; while paused,
        // FRIENDID is null and the message stays unread.
        if (friendId.equals(FRIENDID)) {
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    dao.updateConversionReadState(message.getConversionId(), true);
                    sendReadReceipts(Collections.singletonList(message));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_BURN) {
            burn((MsgItem) data.getSerializableExtra("item"));
        } else if (requestCode == REQUEST_IMG_LIST) {
            // Each picked image is sent on its own, in list order.
            for (String path : data.getStringArrayListExtra("img_list")) {
                sendPicture(path, msgState);
            }
        } else if (requestCode == REQUEST_CARD && "111".equals(data.getStringExtra("property"))) {
            for (String json : data.getStringArrayListExtra("content")) {
                sendCard(json);
            }
        } else if (requestCode == REQUEST_SHARE) {
            String type = data.getStringExtra("type");
            // The type extra of a share result selects a picture path, a video path with its size,
            // or a list of cards.
            if ("5".equals(type)) {
                sendPicture(data.getStringExtra("picPath"), msgState);
            } else if ("6".equals(type)) {
                sendVideo(data.getStringExtra("videoPath"), data.getStringExtra("videosize"));
            } else if ("8".equals(type)) {
                // Cards arrive joined by ### in one string; empty pieces, such as one after a
                // trailing separator, are skipped.
                for (String json : data.getStringExtra("card_message").split("###")) {
                    if (!TextUtils.isEmpty(json)) {
                        sendCard(json);
                    }
                }
            }
        }
    }

    /** A burn-after-reading message was read: it is removed here and from the database. */
    private void burn(final MsgItem burnt) {
        if (burnt == null) {
            return;
        }
        // Removes every record that has the same package id.
        for (Iterator<MsgItem> it = records.iterator(); it.hasNext(); ) {
            if (it.next().getPackageId().equals(burnt.getPackageId())) {
                it.remove();
            }
        }
        refresh(false);
        // For a picture the friend has not yet been told about, a read notice is sent.
        if (MsgType.PICTURE == burnt.getType() && !burnt.isReadFriendMsg()) {
            VICMessageUtil.notifyMsgRead(burnt.getPackageId(), friendId);
        }
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // Deleted by the ids carried on the item that came back from the viewer.
                dao.deleteOneChatRecord(burnt.getConversionId(), burnt.getMsgItemId());
            }
        });
    }

    private void showItemMenu(final MsgItem item) {
        String state = item.getMsgState();
        // Burn messages offer only delete; copy is offered only for plain text.
        final boolean burn = "1".equals(state) || "3".equals(state);
        final boolean text = !burn && MsgType.TEXT == item.getType();
        List<String> labels = new ArrayList<String>();
        if (text) {
            labels.add(getString(R.string.chat_copy));
        }
        if (!burn) {
            labels.add(getString(R.string.chat_forward));
            labels.add(getString(R.string.collection));
        }
        labels.add(getString(R.string.delete));
        new AlertDialog.Builder(this).setItems(labels.toArray(new String[labels.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the clicked index to an action whatever the menu shows. Burn
                        // messages only show delete, so any index gives action 3; text shows copy,
                        // forward, collect and delete at indices 0 to 3; other types drop copy, so
                        // index 0 means forward, action 1.
                        int action = burn ? 3 : text ? which : which + 1;
                        if (action == 0) {
                            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                                    .setPrimaryClip(ClipData.newPlainText("", item.getContent()));
                        } else if (action == 1) {
                            Intent intent = new Intent(NewSingleChatActivity.this, ForwardToOthersActivity.class);
                            intent.putExtra("content", item.getContent());
                            intent.putExtra("msgItem", item);
                            startActivity(intent);
                        } else if (action == 2) {
                            CollectionMessageManager.collectMessage(item, false);
                        } else {
                            // The record leaves the screen first and the database afterwards, in
                            // the background.
                            records.remove(item);
                            refresh(false);
                            Application.getInstance().runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    dao.deleteOneChatRecord(item.getConversionId(), item.getMsgItemId());
                                }
                            });
                        }
                    }
                }).show();
    }

    private void confirmClear() {
        new AlertDialog.Builder(this).setMessage(R.string.chat_clear_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        records.clear();
                        // hasMore is cleared so the scroll listener does not page in records that
                        // are being deleted.
                        hasMore = false;
                        refresh(false);
                        Application.getInstance().runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                // Clears by convId, which is still -1 if the conversation has not
                                // been opened yet.
                                dao.clearConversationData(convId);
                            }
                        });
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click other than the panel and tab buttons first closes both panels.
        if (id != R.id.btn_select_expression && id != R.id.btn_more && id != R.id.btn_tab_expression
                && id != R.id.btn_tab_sticker) {
            expressionPanel.setVisibility(View.GONE);
            morePanel.setVisibility(View.GONE);
        }
        switch (id) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.chat_msg_type_tv:
                startActivity(new Intent(this, ChooseMsgTypeActivity.class).putExtra("frienduserId", friendId));
                break;
            case R.id.chat_clear_tv:
                confirmClear();
                break;
            case R.id.btn_quick_voice:
                // Switches between the hold-to-talk button and the text field, and hides the
                // keyboard either way.
                boolean voice = holdToTalk.getVisibility() != View.VISIBLE;
                holdToTalk.setVisibility(voice ? View.VISIBLE : View.GONE);
                input.setVisibility(voice ? View.GONE : View.VISIBLE);
                voiceBtn.setText(voice ? R.string.chat_keyboard : R.string.chat_voice);
                LinxunUtil.hideInputBox(input, this);
                break;
            case R.id.btn_select_expression:
                togglePanel(expressionPanel, morePanel);
                break;
            case R.id.btn_more:
                togglePanel(morePanel, expressionPanel);
                break;
            case R.id.btn_tab_expression:
            case R.id.btn_tab_sticker:
                boolean sticker = id == R.id.btn_tab_sticker;
                stickerGv.setVisibility(sticker ? View.VISIBLE : View.GONE);
                expressionGv.setVisibility(sticker ? View.GONE : View.VISIBLE);
                break;
            case R.id.btn_send_msg:
                String text = input.getText().toString();
                // Text that is only whitespace is not sent. The text goes through ExpressionUtil
                // before it is sent.
                if (!TextUtils.isEmpty(text.trim())) {
                    input.setText("");
                    sendText(ExpressionUtil.getExpressionUtil().getExpressionNumber(text, this), msgState);
                }
                break;
            case R.id.btn_share_camera:
            case R.id.btn_share_video:
                // Camera and video use the same share screen, told apart by the type extra, and
                // both results come back under REQUEST_SHARE.
                startActivityForResult(new Intent(this, ShareActivity.class).putExtra("friendid", friendId)
                        .putExtra("friendname", titleTv.getText().toString())
                        .putExtra("type", id == R.id.btn_share_camera ? "0" : "2"), REQUEST_SHARE);
                break;
            case R.id.btn_share_picture:
                startActivityForResult(new Intent(this, SelectImgActivity.class), REQUEST_IMG_LIST);
                break;
            case R.id.btn_share_card:
                startActivityForResult(new Intent(this, CardComponent.class), REQUEST_CARD);
                break;
            case R.id.btn_share_gift:
                startActivity(new Intent(this, RechargeActivity.class).putExtra("isFromGiftPage", true)
                        .putExtra("friendUserId", friendId).putExtra("friendUserName", titleTv.getText().toString()));
                break;
            default:
                break;
        }
    }

    private void togglePanel(View panel, View other) {
        // Opening one panel always closes the other one.
        other.setVisibility(View.GONE);
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        LinxunUtil.hideInputBox(input, this);
    }

    private final View.OnTouchListener holdToTalkListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recording = true;
                    cancelRecord = false;
                    onStartRecord();
                    recorder.startRecorder();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Sliding above the button cancels on release.
                    boolean cancel = event.getY() < -v.getHeight();
                    // Only a change in the cancel state updates the label.
                    if (recording && cancel != cancelRecord) {
                        cancelRecord = cancel;
                        onShowCancelStateChanged(cancel);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The recording flag keeps a second up or cancel event, or one that comes
                    // after a timeout, from stopping the recorder again.
                    if (recording) {
                        recording = false;
                        onStopRecord();
                        if (cancelRecord) {
                            recorder.cancelRecorder();
                        } else {
                            recorder.stopRecorder();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Consumes every event so the button keeps receiving the rest of the gesture.
            return true;
        }
    };

    private final AudioRecorderManager.AudioRecorderStatusListener recorderListener =
            new AudioRecorderManager.AudioRecorderStatusListener() {
        @Override
        public void onStartRecord() {
        }

        @Override
        public void onStopRecorder(String audioPath, long audioTime) {
            // The recorder reports the finished file here.
            recorded(audioPath, audioTime);
        }

        @Override
        public void onCancelRecorder() {
        }

        @Override
        public void onRecording(long time) {
            // Shows the elapsed time next to the send or cancel hint.
            recordingTv.setText(getString(cancelRecord ? R.string.chat_release_to_cancel
                    : R.string.chat_release_to_send) + "  " + time + "\"");
        }

        @Override
        public void onRecorderTimeOut(String audioPath, long audioTime) {
            // On timeout the recording ends as if the button had been released, and is sent.
            recording = false;
            onStopRecord();
            recorded(audioPath, audioTime);
        }
    };

    private void recorded(String path, long seconds) {
        // A recording under one second is deleted and only a toast is shown; a quick tap that
        // reports 0 s ends here.
        if (seconds < 1) {
            toast(R.string.toast_record_small);
            IOUtils.deleteFile(path);
        } else {
            sendAudio(path, seconds);
        }
    }

    @Override
    public void onStartRecord() {
        LinxunCoreUiHelper.stopRecord();
        // The hint starts in the send state, since the finger starts on the button.
        recordingTv.setText(R.string.chat_release_to_send);
        recordingTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopRecord() {
        recordingTv.setVisibility(View.GONE);
    }

    @Override
    public void onShowCancelStateChanged(boolean isShowCancel) {
        recordingTv.setText(isShowCancel ? R.string.chat_release_to_cancel : R.string.chat_release_to_send);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this friend's chat as the one in front.
        FRIENDID = friendId;
        // The type picker leaves its name in preClassName. On return the saved type is loaded
        // again, and the start intent's plain-message override is dropped.
        if ("ChooseMsgTypeActivity".equals(preClassName)) {
            preClassName = null;
            sendNormal = false;
            loadMsgState();
        }
        if (draft != null) {
            // The draft saved on pause is removed when the chat is shown again; its text is still
            // in the input field.
            dao.deleteOneChatRecord(draft.getConversionId(), draft.getMsgItemId());
            draft = null;
        }
        // Marks read anything that arrived while the screen was paused.
        if (convId >= 0) {
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    dao.updateConversionReadState(convId, true);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so incoming messages are not marked read while the screen is hidden.
        FRIENDID = null;
        LinxunCoreUiHelper.stopRecord();
        adapter.mProximitySensorManager.disable(false);
        // Unsent text is kept as a draft record, which the recent-chats list shows.
        String text = input.getText().toString();
        if (!TextUtils.isEmpty(text.trim())) {
            // Inserted directly rather than through deliveries. It is marked sent, so the load
            // task's pass over pending records does not mark it failed.
            draft = newItem(MsgType.TEXT_DRAFT, MsgItem.NORMAL);
            draft.setContent(text);
            draft.setSentState(MsgItem.SENT_STATE_SUCCESS);
            dao.insertCharRecord(draft);
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification and is the root of its task, the main
        // screen is started so there is something to return to.
        if (getIntent().getBooleanExtra("isNotification", false) && isTaskRoot()) {
            startActivity(new Intent(this, WhisperMainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The listeners are removed first, so no callback reaches a destroyed screen.
        VICSingleChatManager.removeMessagedListener(this);
        VICReceiptManager.removeMessageReceiptListener(this);
        VICPushMessageNotifyManager.removeMessageReadStatusListener(this);
        // Cleared only if no newer chat screen has taken its place.
        if (instance == this) {
            instance = null;
        }
        if (recording) {
            // A recording still running when the screen goes away is cancelled, not sent.
            recorder.cancelRecorder();
        }
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        // shutdown lets the queued deliveries finish but accepts no new tasks.
        deliveries.shutdown();
        // Copied into a final local so the background task reads a fixed value.
        final long conversationId = convId;
        if (conversationId >= 0) {
            // Brings the recent-chats summary up to date with what was read, burnt or deleted here.
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    dao.updateConversationStatus(conversationId);
                }
            });
        }
        super.onDestroy();
    }
}
