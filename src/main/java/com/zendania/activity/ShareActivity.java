/*
 * Lets the user pick something to send into a chat (a camera photo, a gallery picture, a video or
 * friend cards) and returns it to NewSingleChatActivity as a result Intent whose "type" extra says
 * what was chosen. onCreate reads friendid, friendname and type from the starting Intent, and
 * getView then either launches a camera or picker activity or shows the card or location panel.
 * Picker results come back through onActivityResult, keyed by request codes 100, 101 and 105.
 * Worker threads hand their results back through the handler by message code. The card panel keeps
 * four index-aligned friend lists that the adapter, the search watcher and sendShare all read by
 * position. The static cameraOnce and GloableConfig.SDCARD_PICTURE_PATH_FILENAME carry state
 * across calls and across instances.
 */
package com.zendania.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.LinxunApplication;
import com.zendania.common.GloableConfig;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.ShareCardAdpter;
import com.zendania.util.BitmapUtils;
import com.zendania.util.FileUtils;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * @Description: 发送视频，图片，位置，名片之前所用到的界面。
 */
public class ShareActivity extends LxBaseActivity {
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/Whisper/picture");
    private static File mCurrentPhotoFile;
    private LinearLayout chat_share_ll;
    LinearLayout share_ll_title, share_send_pic;
    private View view1, view2, view3, view4;
    private ImageView picture, vedio, card, location, iv_show;
    private Button bt_send, bt_cancel;
    private TextView share_tv_title, share_tv_send;
    /**
     * Rotation read from the picked image's orientation column in the request-100 branch; it stays
     * 0 when that column is empty.
     */
    int angle = 0;
    // 是否发送名片
    private boolean sendCard = false;
    /**
     * Copied from the starting Intent in onCreate and put into every result bundle; either is null
     * when the caller left the extra out.
     */
    private String friendid = "",friendname="";
    /**
     * The video fields below are filled by the worker thread after a video pick, and bt_send
     * returns them once videotype is "6".
     */
    String videMessage = "";
    String videoPath = "";
    String objectKey = "";
    String videosize = "";
    String videotype = "";
    String recordMessageVideo = "";
    /**
     * Static, so every instance shares it. doTakePhoto sets it before launching the camera, and a
     * cancel or a handled camera result clears it. While it is true, getView with type "0" does
     * not launch the camera again.
     */
    public static boolean cameraOnce = false;
    /**
     * The four lists are index-aligned: entry i in each belongs to the same friend. They hold what
     * the card list shows, and the search watcher clears and refills them in place.
     */
    ArrayList<String> listPhoneName = new ArrayList<String>();
    ArrayList<String> listPhoneNum = new ArrayList<String>();
    ArrayList<String> listUserId = new ArrayList<String>();
    ArrayList<String> listAvatar = new ArrayList<String>();
    ShareCardAdpter listPhoneAdpter;
    /**
     * Unfiltered copies of the four lists, in the same index order. The search refills the shown
     * lists from these.
     */
    String[] allPhoneNames;
    String[] allPhoneNums;
    String[] allUserIds;
    String[] allAvatars;
    ListView single_chat_share_card_contant_listview;
    ProgressBar single_chat_share_card_send_progressbar;
    TextView single_chat_share_card_tip_tv;
    EditText single_chat_share_card_search_et;
    /**
     * Filled only by the camera branch (request 101). onSaveInstanceState stores it under
     * "savedInstanceState".
     */
    Bundle bundlePhoto = new Bundle();
    private LinxunApplication mApplication;
    List<FriendResultVO.FriendVO> friendVOs = new ArrayList<FriendResultVO.FriendVO>();
    private Uri mTookPhotoUri;

    @InjectView(R.id.img_back)
    private ImageView mImgBack;

    private boolean clickOne = false;//点击屏蔽

    /**
     * "0" camera, "1" gallery picture, "2" video chooser, "3" location panel, "4" card panel; any
     * other value opens nothing. It must not be null, because getView and sendShare call equals on
     * it.
     */
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LxLog.d("XMPP", "");
        setContentView(R.layout.share_activity);
        LxLog.d("CARD", "----------------->onCreate()");

        // A fresh instance starts with an empty bundlePhoto, so this branch runs only when
        // onSaveInstanceState calls onCreate itself after a camera result. It returns the stored
        // photo bundle as the result and closes the screen.
        if (savedInstanceState != null && !bundlePhoto.isEmpty()) {
            LxLog.d("CARD", "--------------savedInstanceState--->onCreate()");
            Intent intent = new Intent(ShareActivity.this, NewSingleChatActivity.class);
            intent.putExtras(savedInstanceState.getBundle("savedInstanceState"));
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        // getStringExtra gives null for any extra the caller did not set.
        friendid = getIntent().getStringExtra("friendid");
        friendname = getIntent().getStringExtra("friendname");
        type = getIntent().getStringExtra("type");


        // Must run before getView, which shows and fills the panels that findView finds and
        // inflates.
        findView();

        getView(type);

    }

    private void getView(String type){

        if(type.equals("0")){
            // Keeps the camera from being launched a second time while an earlier launch is still
            // marked as pending.
            if (!cameraOnce) {
                doTakePhoto();
            }
        }else if(type.equals("1")){

            // The result arrives as request 100, whose branch reads the file path from the
            // returned row.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 100);

        }else if(type.equals("2")){

            // Wrapped in a chooser and sent as request 105. That branch reads the chosen row's
            // path and size.
            Intent localIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            localIntent.setType("video/*");
            localIntent.putExtra("return-data", true);
            Intent wrapperIntent = Intent.createChooser(localIntent, null);
            startActivityForResult(wrapperIntent, 105);
        }else if(type.equals("4")){
            // Card panel: hides the picture preview area, swaps view3 into the container and shows
            // the send text.
            share_ll_title.setVisibility(View.VISIBLE);
            share_send_pic.setVisibility(View.GONE);
            chat_share_ll.removeAllViews();
            chat_share_ll.addView(view3);
            share_tv_title.setText(getResources().getString(R.string.xmpp_recording_time_card));
            share_tv_send.setVisibility(View.VISIBLE);
            // Loads friends off the main thread, appends them to the shown lists, fills the
            // unfiltered arrays, then sends message 150 so the adapter is built on the main
            // thread. The lists take getAvatarSmall but the arrays take getAvatar, so after any
            // search the shown avatars come from getAvatar.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FriendDao dao = (FriendDao) DaoFactory.createInstance(com.zendania.Application.getContext(),
                            DaoFactory.DaoType.FRIEND_DAO);
                    friendVOs = dao.getOwnFriends();

                    // 联系人姓名
                    for (int i = 0; i < friendVOs.size(); i++) {
                        listPhoneName.add(friendVOs.get(i).getNickname());
                        listPhoneNum.add(friendVOs.get(i).getMobilephone());
                        listUserId.add(friendVOs.get(i).getUserid());
                        listAvatar.add(friendVOs.get(i).getAvatarSmall());
                    }

                    allPhoneNames = new String[friendVOs.size()];
                    allPhoneNums = new String[friendVOs.size()];
                    allUserIds = new String[friendVOs.size()];
                    allAvatars = new String[friendVOs.size()];
                    for (int i = 0; i < friendVOs.size(); i++) {
                        // Prefixing "" turns a null field into the text "null", so the search's
                        // contains call never meets a null entry.
                        allPhoneNames[i] = "" + friendVOs.get(i).getNickname();
                        allPhoneNums[i] = "" + friendVOs.get(i).getMobilephone();
                        allUserIds[i] = "" + friendVOs.get(i).getUserid();
                        allAvatars[i] = "" + friendVOs.get(i).getAvatar();
                    }

                    // Code 150 makes the handler build the card adapter and show the list and the
                    // search field.
                    Message msg1 = handler.obtainMessage();
                    msg1.what = 150;
                    msg1.sendToTarget();
                }
            }).start();
        }else if(type.equals("3")){
            share_ll_title.setVisibility(View.VISIBLE);
            share_send_pic.setVisibility(View.GONE);
            chat_share_ll.removeAllViews();
            chat_share_ll.addView(view4);
            share_tv_title.setText(getResources().getString(R.string.xmpp_recording_time_map));
            share_tv_send.setVisibility(View.VISIBLE);

        }

    }

    /**
     * cameraOnce is set before the launch and stays true even when no camera app is found. No
     * output Uri is passed, so the camera returns only a thumbnail in the "data" extra, which the
     * request-101 branch saves.
     */
    private void doTakePhoto() {
        try {
            cameraOnce = true;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 101);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(ShareActivity.this, R.string.msg_photo_picker_notfound,
                    Toast.LENGTH_LONG).show();
        }

    }

    private void findView() {
        share_ll_title = (LinearLayout) findViewById(R.id.share_ll_title);
        share_send_pic = (LinearLayout) findViewById(R.id.share_send_pic);

        bt_send = (Button) findViewById(R.id.bt_send);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        iv_show = (ImageView) findViewById(R.id.iv_show);

        picture = (ImageView) findViewById(R.id.chat_send_picture_iv);
        vedio = (ImageView) findViewById(R.id.chat_send_vedio_iv);
        card = (ImageView) findViewById(R.id.chat_send_card_iv);
        location = (ImageView) findViewById(R.id.chat_send_location_iv);

        mImgBack.setVisibility(View.VISIBLE);



        share_tv_title = (TextView) findViewById(R.id.share_tv_title);
        share_tv_send = (TextView) findViewById(R.id.share_tv_send);

        chat_share_ll = (LinearLayout) findViewById(R.id.chat_share_ll);
        LayoutInflater inflater = getLayoutInflater();

        // Each panel is inflated once with no parent. The panels are then swapped into
        // chat_share_ll with removeAllViews and addView, so at most one is attached at a time.
        view4 = inflater.inflate(R.layout.single_chat_share_location, null);

        view1 = inflater.inflate(R.layout.single_chat_share_picture, null);
        view2 = inflater.inflate(R.layout.single_chat_share_video, null);
        view3 = inflater.inflate(R.layout.single_chat_share_card, null);

        // The search widgets live inside view3, so they are found from that view and not from the
        // activity layout.
        single_chat_share_card_search_et = (EditText) view3
                .findViewById(R.id.single_chat_share_card_search_et);
        single_chat_share_card_tip_tv = (TextView) view3
                .findViewById(R.id.single_chat_share_card_tip_tv);
        single_chat_share_card_send_progressbar = (ProgressBar) view3
                .findViewById(R.id.single_chat_share_card_send_progressbar);
        single_chat_share_card_contant_listview = (ListView) view3
                .findViewById(R.id.single_chat_share_card_contant_listview);

        // ---------- 绑定监听器 ------------
        single_chat_share_card_search_et.addTextChangedListener(watcher);

        share_tv_send.setOnClickListener(clickListener);
        bt_send.setOnClickListener(clickListener);
        bt_cancel.setOnClickListener(clickListener);
        mImgBack.setOnClickListener(clickListener);
        picture.setOnClickListener(clickListener);
        vedio.setOnClickListener(clickListener);
        card.setOnClickListener(clickListener);
        location.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        // clickOne lets only the first click through. It is set back to false only when a send
        // is tried with nothing to send, so other buttons act once per screen. The four
        // icons only switch the panel, so they leave it open.
        if (!clickOne){
            // Example: tapping the card icon leaves clickOne false, so other taps still work;
            // tapping bt_send sets it true, and further taps are ignored until it is reset.
            clickOne = v != picture && v != vedio && v != card && v != location;
            switch (v.getId()) {
                case R.id.chat_send_picture_iv:
                    share_tv_send.setVisibility(View.INVISIBLE);
                    // Send now returns the picture chosen here, not a video picked before.
                    videotype = "";

                    share_tv_title.setText(getResources().getString(
                            R.string.xmpp_recording_time_picture));
                    addView1();


                    break;

                case R.id.chat_send_vedio_iv:

                    // Same chooser as type "2" in getView but without the "return-data" extra. The
                    // result is handled as request 105.
                    Intent localIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    localIntent.setType("video/*");
                    Intent wrapperIntent = Intent.createChooser(localIntent, null);
                    startActivityForResult(wrapperIntent, 105);

                    break;

                case R.id.chat_send_card_iv:
                    // Makes sendShare take the card branch even when the screen was not opened
                    // with type "4".
                    sendCard = true;
                    chat_share_ll.removeAllViews();
                    chat_share_ll.addView(view3);
                    share_tv_title.setText(getResources().getString(
                            R.string.xmpp_recording_time_card));
                    share_tv_send.setVisibility(View.VISIBLE);

                    // Builds fresh local lists on a worker thread and swaps them in with
                    // handler.post. The main thread therefore never sees half-filled lists, and
                    // the arrays are built from the new lists before message 150 creates the
                    // adapter.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FriendDao dao = (FriendDao) DaoFactory.createInstance(com.zendania.Application.getContext(),
                                    DaoFactory.DaoType.FRIEND_DAO);
                            ArrayList<String> list = new ArrayList<String>();
                            List<FriendResultVO.FriendVO>  friendVOs = dao.getOwnFriends();
                            final ArrayList<String> names = new ArrayList<String>();
                            final ArrayList<String> nums = new ArrayList<String>();
                            final ArrayList<String> ids = new ArrayList<String>();
                            final ArrayList<String> avatars = new ArrayList<String>();

                            // 联系人姓名
                            for (int i = 0; i < friendVOs.size(); i++) {
                                names.add(friendVOs.get(i).getNickname());
                                nums.add(friendVOs.get(i).getMobilephone());
                                ids.add(friendVOs.get(i).getUserid());
                                avatars.add(friendVOs.get(i).getAvatarSmall());
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listPhoneName = names;
                                    listPhoneNum = nums;
                                    listUserId = ids;
                                    listAvatar = avatars;
                                    // The search rebuilds the shown lists from these snapshots.
                                    allPhoneNames = listPhoneName.toArray(new String[0]);
                                    allPhoneNums = listPhoneNum.toArray(new String[0]);
                                    allUserIds = listUserId.toArray(new String[0]);
                                    allAvatars = listAvatar.toArray(new String[0]);

                                    Message msg1 = handler.obtainMessage();
                                    msg1.what = 150;
                                    msg1.sendToTarget();
                                }
                            });
                        }
                    }).start();
                    break;

                case R.id.chat_send_location_iv:
                    // Clears card mode, so sendShare only reopens clicks unless the screen was
                    // opened with type "4".
                    sendCard = false;
                    chat_share_ll.removeAllViews();
                    chat_share_ll.addView(view4);
                    share_tv_title.setText(getResources().getString(
                            R.string.xmpp_recording_time_map));
                    share_tv_send.setVisibility(View.VISIBLE);
                    break;

                case R.id.bt_cancel:
                    finish();


                    break;

                // share_tv_send is made visible only by the card and location paths.
                case R.id.share_tv_send:
                    sendShare();
                    break;

                case R.id.bt_send:

                    // videotype becomes "6" only after the video thread has set videoPath,
                    // videosize, objectKey and recordMessageVideo.
                    if (videotype != null && videotype.equals("6")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("friendid", friendid);
                        bundle.putString("friendname", friendname);
                        bundle.putString("vide_message", recordMessageVideo);
                        bundle.putString("videoPath", videoPath);
                        bundle.putString("objectKey", objectKey);
                        bundle.putString("videosize", videosize);
                        bundle.putString("type", "6");//来自分享界面
                        Intent intent = new Intent(ShareActivity.this, NewSingleChatActivity.class);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else {

                        // A zero width is taken to mean no picture is shown yet; clickOne is
                        // reopened so the user can try again.
                        if (iv_show.getWidth() == 0) {
                            // 无图片
                            clickOne = false;
                        } else {

                            // Example: a timeLong of 12345 and a path ending in ".jpg" give
                            // "whisper/messagefile/<userId>/<FRIENDID>/12345.jpg". The key uses
                            // the static NewSingleChatActivity.FRIENDID, not this screen's
                            // friendid field.
                            String timeLong = System.currentTimeMillis() + "";
                            // The picture path comes from the shared GloableConfig field, which
                            // the picker or the compression step last set.
                            String ext = FileUtils.getFileExtension(GloableConfig.SDCARD_PICTURE_PATH_FILENAME);
                            LxLog.d("XMPP", "send pic：[" + GloableConfig.SDCARD_PICTURE_PATH_FILENAME + "], ext: [" + ext + "]");
                            String objectKey = "whisper/messagefile/" + UserInfoUtil.getUserId(com.zendania.Application.getContext()) +
                                    "/" + NewSingleChatActivity.FRIENDID + "/" + timeLong + "." + ext;

                            LxLog.d("XMPP", "【SHARE_PICTURE】发送的图片信息："
                                    + GloableConfig.SDCARD_PICTURE_PATH_FILENAME + ",OSS:" + objectKey);

                            Bundle bundle = new Bundle();
                            bundle.putString("friendid", friendid);
                            bundle.putString("friendname", friendname);
                            bundle.putString("timeLong", timeLong);
                            bundle.putString("objectKey", objectKey);
                            bundle.putString("type", "5");//来自分享界面
                            bundle.putString("picPath",GloableConfig.SDCARD_PICTURE_PATH_FILENAME);
                            Intent intent = new Intent(ShareActivity.this, NewSingleChatActivity.class);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    break;

                case R.id.img_back:


                    // Hides the keyboard the card search may have opened before leaving.
                    InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(single_chat_share_card_search_et.getWindowToken(),0);
                    finish();
                    break;

                default:
                    break;
            }

        }


        }
    };

    /**
     * Sends the selected friend cards. Selected positions come from ShareCardAdpter's static set
     * and index the shown lists. Each card is a JSON object followed by "###", and each name is
     * followed by "#". Example: selecting friends A and B gives phoneName "A#B#". Both strings
     * follow the set's iteration order.
     */
    private void sendShare() {
        if (type.equals("4") || sendCard) {
            final HashSet<Integer> set = ShareCardAdpter.getIsSelected();

            // With no card chosen, a toast is shown and clickOne is reopened so the user can
            // select and press send again.
            if (null == set || set.size() == 0) {

                toast(getString(R.string.select_name_card));
                clickOne = false;
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Copies the selection into an array so it can be read by index while the
                    // messages are built.
                    int[] cardid = new int[set.size()];
                    int i = 0;
                    for (Integer integer : set) {
                        cardid[i++] = integer;
                        LxLog.d("CARD", "--->cardid[i]:" + cardid[i - 1]);
                    }

                    String cardMessage = "";
                    String phoneName = "";
                    for (int j = 0; j < cardid.length; j++) {

                        // Each card has its own try, so a failure on one card only leaves that
                        // card out.
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("nickName", "" + listPhoneName.get(cardid[j]));
                            jo.put("userId", "" + listUserId.get(cardid[j]));
                            jo.put("headurl", "" + listAvatar.get(cardid[j]));
                            LxLog.d("XMPP", "【send_card】---》" + jo.toString());
                            cardMessage = cardMessage + jo.toString() + "###";
                            phoneName = phoneName + listPhoneName.get(cardid[j])+ "#";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                    Bundle bundle = new Bundle();
                    bundle.putString("friendid", friendid);
                    bundle.putString("friendname", friendname);
                    bundle.putString("card_message", cardMessage);
                    bundle.putString("phoneName", phoneName);
                    bundle.putString("type", "8");//来自分享界面
                    Intent intent = new Intent(ShareActivity.this, NewSingleChatActivity.class);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);


                    // Hides the keyboard and closes the screen from the worker thread once the
                    // result is set.
                    InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(single_chat_share_card_search_et.getWindowToken(),0);
                    finish();
                }
            }).start();


        } else {
            // Outside card mode (for example the location panel), pressing send does nothing
            // beyond reopening clicks.
            clickOne = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Stores bundlePhoto and then waits 500 ms on the calling thread. When the bundle holds a
     * camera result, it calls onCreate directly with outState; that call's first branch returns
     * the photo as the result and finishes.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBundle("savedInstanceState", bundlePhoto);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        if (outState != null && !outState.getBundle("savedInstanceState").isEmpty()) {
            LxLog.d("CARD", "----------------->onSaveInstanceState()-------onCreate()");
            onCreate(outState);
        }
        LxLog.d("CARD", "----------------->onSaveInstanceState()");

    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LxLog.d("CARD", "----------------->onDestroy()");
    }

    /**
     * Shows the picture panel with one list row. Tapping it opens the gallery with a crop request
     * and an output file. The row's click sets the shared path before launching, so the
     * request-100 branch can still compress that file when the picker returns no data Uri.
     */
    private void addView1() {
        chat_share_ll.removeAllViews();
        chat_share_ll.addView(view1);

        ListView chat_single_picture_listview = (ListView) view1
                .findViewById(R.id.chat_single_picture_listview);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ItemText", getResources().getString(R.string.xmpp_picture));
        listItem.add(map);

        SimpleAdapter adapter = new SimpleAdapter(
                ShareActivity.this,
                listItem,
                R.layout.single_chat_share_picture_listview_item,
                new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.single_chat_share_iv_picture, R.id.single_chat_share_iv_camera});
        chat_single_picture_listview.setAdapter(adapter);
        chat_single_picture_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position == 0) {

                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    intent.putExtra("crop", "true");
                    Log.d("XMPP", "xmpp--->" + position);
                    File imagFile = null;
                    long currenttime = System.currentTimeMillis();
                    // Example: launching at time 12345 sets the path to SDCARD_PICTURE_PATH +
                    // "/12345.jpg", and the picker is asked to write there.
                    GloableConfig.SDCARD_PICTURE_PATH_FILENAME = GloableConfig.SDCARD_PICTURE_PATH
                            + "/" + currenttime + ".jpg";

                    try {
                        imagFile = new File(GloableConfig.SDCARD_PICTURE_PATH_FILENAME);
                        // A failed file creation is only printed; the Uri is still built from
                        // imagFile and passed as the output.
                        imagFile.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Uri tmpuri = Uri.fromFile(imagFile);
                    intent.putExtra("output", tmpuri);

                    startActivityForResult(intent, 100);


                } else if (position == 1) {

                    Log.d("XMPP", "xmpp--->" + position);
                    Toast.makeText(ShareActivity.this, getResources().getString(R.string.xmpp_not_open), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * For each edit Android calls beforeTextChanged, then onTextChanged, then afterTextChanged.
     * The first clears the shown lists and the selection, the second refills them from the arrays,
     * and the third refreshes the adapter. The selection is cleared because its positions point
     * into the list that is about to change.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The arrays must already be filled; message 150, which makes this field visible, is
            // sent only after they are built.
            LxLog.d("PIC", "listPhoneNameTest size:" + allPhoneNames.length);

            // Empty text restores every friend in the original order.
            if (s == null || s.toString().equals("")) {
                for (int i = 0; i < allPhoneNames.length; i++) {

                    listPhoneName.add(allPhoneNames[i]);
                    listPhoneNum.add(allPhoneNums[i]);
                    listUserId.add(allUserIds[i]);
                    listAvatar.add(allAvatars[i]);
                }
                return;
            }

            for (int i = 0; i < allPhoneNames.length; i++) {
                // Matching is a case-sensitive substring test. Example: names Ann, Bob and Anna
                // with "An" typed give Ann at position 0 and Anna at position 1.
                if (allPhoneNames[i].contains(s.toString())) {
                    listPhoneName.add(allPhoneNames[i]);
                    listPhoneNum.add(allPhoneNums[i]);
                    listUserId.add(allUserIds[i]);
                    listAvatar.add(allAvatars[i]);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            ShareCardAdpter.clearSelected();
            listPhoneName.clear();
            listPhoneNum.clear();
            listUserId.clear();
            listAvatar.clear();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The adapter holds the same list objects the watcher refilled, so this call is enough
            // to show the filtered rows.
            listPhoneAdpter.notifyDataSetChanged();
            // An empty result shows a short toast but keeps the empty list.
            if (listPhoneName.size() < 1) {
                Toast.makeText(ShareActivity.this,
                        getResources().getString(R.string.toast_search_no_phonenum), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Created as a field during construction on the main thread, so handleMessage runs there. 144
     * closes the screen after a cancel, 151 shows the prepared picture, and 150 builds the card
     * list.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 144:
                    finish();
                    break;

                case 151:
                    // Decodes whatever path the compression thread left in the shared field.
                    Bitmap bitmap_ticke = BitmapFactory.decodeFile(GloableConfig.SDCARD_PICTURE_PATH_FILENAME);
                    iv_show.setImageBitmap(bitmap_ticke);

                    break;

                case 150:
                    // Built from the list objects current at this moment. The card-icon path swaps
                    // in its new lists before sending 150, so the adapter and the watcher work on
                    // the same lists.
                    listPhoneAdpter = new ShareCardAdpter(listPhoneName,listAvatar, ShareActivity.this);
                    single_chat_share_card_contant_listview
                            .setAdapter(listPhoneAdpter);
                    single_chat_share_card_send_progressbar.setVisibility(View.GONE);
                    single_chat_share_card_contant_listview
                            .setVisibility(View.VISIBLE);
                    single_chat_share_card_search_et
                            .setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancel from any launched activity clears cameraOnce and closes this screen through
        // message 144, including the picker opened from the picture panel.
        if (resultCode == RESULT_CANCELED) {
            cameraOnce = false;
            Message msg1 = handler.obtainMessage();
            msg1.what = 144;
            msg1.sendToTarget();
        }
        LxLog.d("XMPP", "requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 105) {
                // For request 105 the data Uri is read directly, so this branch needs a non-null
                // Intent.
                Uri uri = data.getData();

                final Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();

                Log.d("XMPP", "cursor.getCount():" + cursor.getCount());
                // 只读取第一条记录
                if (cursor.getCount() > 0) {

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Columns are read by position (1 as the path, 3 as the size),
                            // matching the log labels; only the first row is used.
                            LxLog.d("XMPP", "路径--->" + cursor.getString(1));
                            LxLog.d("XMPP", "名称--->" + cursor.getString(2));
                            LxLog.d("XMPP", "大小--->" + cursor.getString(3));

                            videoPath = cursor.getString(1);
                            videosize = cursor.getString(3);

                            String ext = FileUtils.getFileExtension(videoPath);
                            LxLog.d("XMPP", "send video：[" + videoPath + "], ext: [" + ext + "]");
                            // Example: a path ending in ".mp4" at time 12345 gives
                            // "whisper/messagefile/<userId>/<FRIENDID>/12345.mp4".
                            objectKey = "whisper/messagefile/" + UserInfoUtil.getUserId(com.zendania.Application.getContext()) +
                                    "/" + NewSingleChatActivity.FRIENDID + "/" + System.currentTimeMillis() + "." + ext;

                            LxLog.d("XMPP", "【SHARE_VIDEO】发送的视频信息："
                                    + videoPath + ",OSS:" + objectKey);
                            // Prefixes the key with "vide_message::"; bt_send returns this text as
                            // "vide_message".
                            recordMessageVideo = "vide_message::" + objectKey;

                            LxLog.d("XMPP", "【SHARE_VIDEO】发送视频的抬头消息："
                                    + recordMessageVideo);

                            // Set last, after the other video fields, because bt_send checks only
                            // this field before returning them.
                            videotype = "6";// 表示视频

                            Message msg1 = handler.obtainMessage();
                            msg1.what = 152;
                            msg1.sendToTarget();

                        }
                    }).start();

                }

                if (Build.VERSION.SDK_INT < 14) {
                    cursor.close();
                }
            } else if (requestCode == 100) {

                // With no data Uri, the path set by the picture panel before launch is kept.
                if (data != null &&  data.getData() != null) {

                    Uri localUri = data.getData();
                    Cursor localCursor = getContentResolver().query(localUri, null, null, null, null);
                    if (localCursor != null) {
                        localCursor.moveToFirst();
                        int i = 0;
                        while (i < localCursor.getColumnCount()) {
                            // Takes the first column whose name contains "data" as the file path,
                            // reads the orientation and stops the scan.
                            if (localCursor.getColumnName(i).indexOf("data") != -1) {
                                GloableConfig.SDCARD_PICTURE_PATH_FILENAME = localCursor.getString(i);

                                String str = localCursor.getString(localCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                                if (str != null && !"".equals(str)) {
                                    this.angle = Integer.parseInt(str);
                                }
                                break;
                            }
                            i++;
                        }
                    }

                    if (localCursor != null) {
                        localCursor.close();
                    }

                }

                // Compresses off the main thread. When canCompress allows it, compressionImagin
                // with 960 replaces the shared path with the path it returns; message 151 then
                // shows the result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LxLog.d("PIC", "before --> GloableConfig.SDCARD_PICTURE_PATH_FILENAME :"
                                + GloableConfig.SDCARD_PICTURE_PATH_FILENAME);

                        LxLog.d("info canCompress","--"+BitmapUtils.canCompress(GloableConfig.SDCARD_PICTURE_PATH_FILENAME));

                        if (BitmapUtils.canCompress(GloableConfig.SDCARD_PICTURE_PATH_FILENAME)){//如果可以压缩再压缩
                            GloableConfig.SDCARD_PICTURE_PATH_FILENAME = LinxunUtil.compressionImagin(GloableConfig.SDCARD_PICTURE_PATH_FILENAME,960);
                        }
                        LxLog.d("PIC", "after  --> GloableConfig.SDCARD_PICTURE_PATH_FILENAME :"
                                + GloableConfig.SDCARD_PICTURE_PATH_FILENAME);

                        Message msg1 = handler.obtainMessage();
                        msg1.what = 151;
                        msg1.sendToTarget();
                    }
                }).start();

            } else if (requestCode == 101) {//拍照

                String path = "";
                // The thumbnail is saved under the camera folder with a name from
                // LinxunUtil.getImageName.
                String fileName = IOUtils.getExternalDirForCamera() + File.separator
                        + LinxunUtil.getImageName("", 0);


                // With no Intent, the method returns early: cameraOnce stays true and
                // super.onActivityResult is not called.
                if (data == null) {
                    return;
                }

                data.getData();
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // 取出拍照得到的缩略图
                    Bitmap bm = (Bitmap) extras.get("data");
                    FileOutputStream out = null;
                    extras.get("output");
                    try {
                        out = new FileOutputStream(fileName);
                        LxLog.d("PIC", "CAMERA ---> before WIDTH :" + bm.getWidth() + ",higet:" + bm.getHeight());
                        // PNG is lossless, so Android ignores the quality argument of 100.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, out);

                        LxLog.d("PIC", "CAMERA ---> after  WIDTH :" + bm.getWidth() + ",higet:" + bm.getHeight());

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.flush();
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // path stays "" when the camera returns no extras, and the extension and key
                    // below are then built from an empty path.
                    path = fileName;
                }



                String ext = FileUtils.getFileExtension(path);
                LxLog.d("XMPP", "send card：[" + path + "], ext: [" + ext + "]");
                String objectKey = "whisper/messagefile/" + UserInfoUtil.getUserId(com.zendania.Application.getContext()) +
                        "/" + NewSingleChatActivity.FRIENDID + "/" + System.currentTimeMillis() + "." + ext;

                LxLog.d("XMPP", "camera pic path:"+
                        path + ",objectKey:" + objectKey);

                // Kept in the field so onSaveInstanceState can still hand the photo back when the
                // result is not sent at once below.
                bundlePhoto.putString("friendid", friendid);
                bundlePhoto.putString("friendname", friendname);
                bundlePhoto.putString("timeLong", "not null");
                bundlePhoto.putString("objectKey", objectKey);
                bundlePhoto.putString("type", "5");//来自分享界面
                bundlePhoto.putString("picPath", path);

                LxLog.d("CARD", "----------------->onActivityResult() finish()");


                // The result is sent only while cameraOnce is true; otherwise bundlePhoto waits
                // for the onSaveInstanceState path.
                if (cameraOnce) {
                    //表示第一次拍照，在finish之前没有再次调用oncreat()
                    // Cleared so the next opening launches the camera again.
                    cameraOnce = false;
                    Intent intent = new Intent(ShareActivity.this, NewSingleChatActivity.class);
                    intent.putExtras(bundlePhoto);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        }
        // Called after every branch except the early return when the camera sends no Intent.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
