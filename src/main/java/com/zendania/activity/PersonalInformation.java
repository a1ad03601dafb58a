/*
 * Shows a profile card for the user whose id arrives in the intent, in a full-screen window that
 * closes on a touch outside its bounds or on the back key. onCreate reads the uid and type extras,
 * starts a background load of the blocked list and binds the views. initFriendData then reads the
 * user from the local friend table and may also fetch it from the server; both routes end in
 * initViewData. initViewData uses the relation (own, blacklist, friend, stranger) and the caller's
 * encryption status to choose icons and which actions stay clickable, fills the profile fields,
 * and requests the user's grade, which can turn the relation button into a gift button. A static
 * RefreshListListener, set by another screen, receives an Intent describing an added friend,
 * either right after the add or when this screen closes.
 */
package com.zendania.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.UserGradeVO;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.BlackListDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.IOUtils;
import com.zendania.util.PrivateSettingUtils;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 名片信息
 *
 */

public class PersonalInformation extends LxBaseActivity {


    public static final String CLICK_FROM_WHERE = "clickFromWhere";
    /**
     * Intent extra keys read in onCreate. The uid extra must be present, because initView and
     * several click paths call someoneId.equals without a null check.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_UID = "uid";

    /**
     * Static, so a single listener is shared by every instance of this screen and stays set until
     * setOnChangeListListener replaces it.
     */
    private static RefreshListListener mRefreshListListener;
    private ImageView fd_header;// 好友头像
    private View grayBorder;// 灰色框
    private TextView userNameTv;// 用户昵称
    private TextView noteName;// 用户备注名称
    private TextView usercontentTv;// 用户简介
    private TextView myhoemtv, hometv;
    private ImageView send_message, send_normal_msg_icon, editIV, sexIV, addfriendIV;// 编辑按钮
    private LinearLayout frindRelation, messageLinLayout, callingLinLayout,
            homeLinLayout, sendNormalMsg;
    private TextView vicIdTV, userAdressTV, userConstellationTV,frindRelationTV,sendNormalMsgTV;
    private LinearLayout userContactNameLayout;
    private String birth;
    /**
     * Result Intent built only after a successful add-friend call; it stays null until then, and
     * needChangeFriendList checks for that before notifying.
     */
    private Intent mdata;
    private String someoneId;
    /**
     * Profile currently shown; null until the first successful bind, and the click handlers use
     * that null to show the network-error toast.
     */
    public FriendVO mFriendVO;
    public FriendDao dao;
    /**
     * With "community", a locally cached user whose relation status is null is fetched from the
     * server instead of being bound from the cache; a null extra is replaced by "normal" in
     * initFriendData.
     */
    private String type = "";
    /**
     * Copied from the "which" extra only inside the add-friend success callback;
     * needChangeFriendList uses it to decide whether the listener still needs to be told on close.
     */
    private String requestType = null;
    private BlackListDao mBlackListDao;
    /**
     * True when the "retrievePass" extra is non-empty; it makes even the caller's own card take
     * the greyed, non-clickable style and hides the relation and note-name rows.
     */
    private boolean isRetrievePass;
    /**
     * Set only by the normal-message button just before doSendMessage, which finishes the screen,
     * so a later tap never sees a stale true.
     */
    private boolean isSendNormalMsg = false;

    /**
     * Return values of getFriendRelationViewStatus: -1 means the relation button is hidden, 0
     * means it shows the add-friend image.
     */
    private static final int VIEW_INVISIBLE = -1;
    private static final int VIEW_ADD_FRIEND_VISIBLE = 0;
    /**
     * Becomes true only in the grade callback, for a friend whose app code matches the caller's;
     * it makes the relation button open the recharge screen and is passed on to the chat screen.
     */
    private boolean isCanGitPackage = false;
    private String friendAppCode;
    /**
     * Expiry from the grade response, parsed with Long.parseLong and forwarded to the recharge
     * screen as friendChargeValidityPeriod.
     */
    private long friendChargeValidityPeriod;
    private ImageView user_level_img_flag;
    /**
     * Set to "friend" at the end of initViewData; the grade callback reads it to decide whether
     * the gift button may appear.
     */
    private String relationStatus;
    /**
     * Both fields are volatile because a background runnable writes them and the UI thread reads
     * them; the list is assigned before the flag is set, so a reader that sees true also sees the
     * list.
     */
    private volatile boolean isShieldListLoaded = false;
    private volatile List<BlackListModel> shieldFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second call replaces the first drawable and leaves the window background
        // transparent.
        getWindow().setBackgroundDrawableResource(R.drawable.no);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        setContentView(R.layout.person_infor);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Extras may be missing entirely; someoneId then stays null and type keeps its empty
        // default.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey(KEY_UID)) {
                someoneId = data.getString(KEY_UID);
            }
            if (data.containsKey(KEY_TYPE)) {
                type = data.getString(KEY_TYPE);
            }
        }
        isRetrievePass = !TextUtils.isEmpty(getIntent().getStringExtra("retrievePass"));
        // Order matters: the DAO must exist before the background load uses it, the blocked-list
        // load must start before binding because getUserStatus waits for it, and the views must be
        // found before initFriendData writes into them.
        initDao();
        loadShieldListFromDb();
        initView();
        initFriendData();
    }

    private void initDao() {
        mBlackListDao = (BlackListDao) DaoFactory.createInstance(this,DaoType.BLACK_LIST_DAO);
    }

    private boolean getIsShieldListLoaded() {
        return isShieldListLoaded;
    }

    private void setIsShieldListLoaded(boolean isReady){
        isShieldListLoaded = isReady;
    }

    private void loadShieldListFromDb(){
        // Runs on a background thread. If the DAO is null the flag is never set.
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                if(mBlackListDao != null){
                    shieldFriends = mBlackListDao.getBlackListData();
                    setIsShieldListLoaded(true);
                }
            }
        });
    }

    /**
     * Linear scan that matches each blocked entry's frdId against the user id; it must run only
     * after the load flag is true so that shieldFriends has been assigned.
     */
    private boolean isFriendInBlackList(FriendVO fv){
        for(BlackListModel blm :shieldFriends){
            if(blm.getFrdId().equals(fv.getUserid())){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns one of four strings, in order of precedence: "own" for the signed-in user, then
     * "blacklist", then "friend" when AddFriendUtil.isFriend accepts the relation status, and
     * "stranger" otherwise.
     */
    private String getUserStatus(FriendVO friend){
        String ralation = friend.getRelationStatus();
        String userStatus = "stranger";
        //无备注(自己)、陌生人、黑名单列表、好友
        if(PrivateSettingUtils.isTheCurrentUser(friend.getUserid(),this)){
            userStatus = "own";
        }else{
            // 等待后台加载完黑名单
            while(!getIsShieldListLoaded()){

            }
            if(isFriendInBlackList(friend)){
                userStatus = "blacklist";
            }else if(AddFriendUtil.isFriend(ralation)){
                userStatus = "friend";
            }
        }
        return userStatus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked. A press outside the window first hands any pending result
        // to the listener and then closes the card.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(this, event)) {
                needChangeFriendList();
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Event coordinates are relative to the window, so negative values or values past the decor
     * view size mean the press is outside. The touch slop widens the edge: with a width of 720 and
     * a slop of 16, x = 736 still counts as inside and x = 737 as outside.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context)
                .getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * 控件初始化
     */
    private void initView() {

        fd_header = (ImageView) findViewById(R.id.fd_header);
        frindRelation = (LinearLayout) findViewById(R.id.relation_linearlayout);
        addfriendIV = (ImageView) findViewById(R.id.add_superfd);
        frindRelationTV = (TextView) findViewById(R.id.frind_relationTV); 
        userNameTv = (TextView) findViewById(R.id.user_name_card);
        sexIV = (ImageView) findViewById(R.id.sex_Imageview);
        noteName = (TextView) findViewById(R.id.contact_name);
        editIV = (ImageView) findViewById(R.id.edit_Imageview);
        send_message = (ImageView) findViewById(R.id.send_message);
        send_normal_msg_icon = (ImageView) findViewById(R.id.send_normal_msg_icon);
        user_level_img_flag = (ImageView) findViewById(R.id.user_level_img_flag);
        vicIdTV = (TextView) findViewById(R.id.VicId_TV);
        userAdressTV = (TextView) findViewById(R.id.user_addressTV);
        userConstellationTV = (TextView) findViewById(R.id.user_Constellation);
        usercontentTv = (TextView) findViewById(R.id.user_content);
        homeLinLayout = (LinearLayout) findViewById(R.id.home_linlayout);
        messageLinLayout = (LinearLayout) findViewById(R.id.message_linlayout);
        sendNormalMsg = (LinearLayout) findViewById(R.id.send_normal_msg_linlayout);
        callingLinLayout = (LinearLayout) findViewById(R.id.calling_layout);
        hometv = (TextView) findViewById(R.id.hometv);
        sendNormalMsgTV = (TextView) findViewById(R.id.callText2);
        myhoemtv = (TextView) findViewById(R.id.myhoemtv);
        userContactNameLayout = (LinearLayout) findViewById(R.id.user_contactName_layout);

        // On the caller's own card (unless in retrieve-pass mode) the call row is hidden, the home
        // and message buttons are relabelled to open the caller's own pages, and the relation
        // button, grey border and note-name row are hidden.
        if (someoneId
                .equals(UserInfoUtil.getUserId(getApplicationContext()))&&!isRetrievePass) {
            callingLinLayout.setVisibility(View.GONE);
            hometv.setText(getString(R.string.make_my_infor));
            send_message.setImageResource(R.drawable.myset);
            myhoemtv.setText(getString(R.string.my_homepager));
            frindRelation.setVisibility(View.INVISIBLE);
            grayBorder = findViewById(R.id.gray_border);
            grayBorder.setVisibility(View.GONE);
            userContactNameLayout.setVisibility(View.GONE);
        }

        // A mask of 0 turns off automatic link detection, so user-entered text in these fields is
        // never made clickable.
        noteName.setAutoLinkMask(0);
        usercontentTv.setAutoLinkMask(0);
        userAdressTV.setAutoLinkMask(0);
        userConstellationTV.setAutoLinkMask(0);
        // These views share this activity's onClick. Registering a click listener also makes a
        // view clickable again, so initViewData must run afterwards to disable the actions it
        // blocks.
        homeLinLayout.setOnClickListener(this);
        messageLinLayout.setOnClickListener(this);
        sendNormalMsg.setOnClickListener(this);
        callingLinLayout.setOnClickListener(this);
        editIV.setOnClickListener(this);
        frindRelation.setOnClickListener(this);
        fd_header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doPreviewAvatar();
            }
        });
    }

    @SuppressLint("ResourceAsColor")
	private void initViewData(FriendVO friendVO) {
        mFriendVO = friendVO;
        // A null profile, for example a failed cache read passed in, only shows a toast; mFriendVO
        // stays null, so every action button also answers with the toast.
        if(mFriendVO == null){
            toast(getString(R.string.msg_network_err));
            return ;
        }
        String EncStatus = UserInfoUtil.getEncStatus(Application
                .getContext());
        // From here on a gold status is handled exactly like silver.
        if("gold".equals(EncStatus)){
        	EncStatus="silver";
        }


        final ImageView call = (ImageView) findViewById(R.id.call);
        final TextView callText = (TextView) findViewById(R.id.callText);
        // May block this thread until the blocked list has finished loading.
        final String status = getUserStatus(friendVO);
        //Non-encryption call
        int normalMessageIcon = R.drawable.lx_icon_vic_bornmessage_normal;
        int normalMessageIconGray = R.drawable.lx_icon_vic_bornmessage_gray;

        int sendNormalMsgGrayIcon = R.drawable.lx_icon_vic_message_normal_gray;
        int sendNormalMsgIcon = R.drawable.lx_icon_vic_message_normal;
        int normalCallIcon = R.drawable.personinfor_signal;
        int normalCallIconGray = R.drawable.personinfor_signal_gray;
        //Encrypted call
        int encryptCallIcon = R.drawable.personalinfocall_encrypt;
        int encryptCallIconGray = R.drawable.personalinfocall_encrypt_gray;
        //Secure call
        int secureCallIcon = R.drawable.personalinfocall_secure;
        int secureCallIconGray = R.drawable.personalinfocall_secure_gray;

        int editIcon = R.drawable.lx_icon_edit_name_normal;
        int editIconGray = R.drawable.lx_icon_edit_name_normal_gray;

        //Defined label_calling.
        int encryptCallText = R.string.label_calling_encrypt;
        int secureCallText = R.string.label_calling_Secure;

        // The own card keeps the button styles that initView set up.
        if (status.equals("own")&& !isRetrievePass) {
        	// 自己的名片不改变按钮样式
        } else if (status.equals("blacklist")||isRetrievePass) {
            // In retrieve-pass mode the "retrievePass" extra is always non-empty, so this branch
            // always takes the plain grey set; otherwise the call icon and label follow the
            // encryption status. If the status matches none of these values, the icons keep their
            // layout defaults.
            if(EncStatus.equals("")|| EncStatus.equals("NONE") || !TextUtils.isEmpty(getIntent().getStringExtra("retrievePass"))){
                editIV.setImageResource(editIconGray);
                send_message.setImageResource(normalMessageIconGray);
                send_normal_msg_icon.setImageResource(sendNormalMsgGrayIcon);
                call.setImageResource(normalCallIconGray);
                callText.setTextColor(R.color.gray);
                hometv.setTextColor(R.color.gray);
                sendNormalMsgTV.setTextColor(R.color.gray);
            }else if(EncStatus.equals("silver")){
                editIV.setImageResource(editIconGray);
                send_message.setImageResource(normalMessageIconGray);
                send_normal_msg_icon.setImageResource(sendNormalMsgGrayIcon);
                call.setImageResource(encryptCallIconGray);
                callText.setTextColor(R.color.gray);
                hometv.setTextColor(R.color.gray);
                sendNormalMsgTV.setTextColor(R.color.gray);
                callText.setText(encryptCallText);
            }else if(EncStatus.equals("gold")){
                editIV.setImageResource(editIconGray);
                send_message.setImageResource(normalMessageIconGray);
                send_normal_msg_icon.setImageResource(sendNormalMsgGrayIcon);
                call.setImageResource(secureCallIconGray);
                callText.setTextColor(R.color.gray);
                hometv.setTextColor(R.color.gray);
                sendNormalMsgTV.setTextColor(R.color.gray);
                callText.setText(secureCallText);
            }

            // Runs for any blocked or retrieve-pass card, whatever the encryption status, so taps
            // on edit, message, normal message and call never reach onClick.
            editIV.setClickable(false);
            editIV.setFocusable(false);
            messageLinLayout.setClickable(false);
            messageLinLayout.setFocusable(false);
            sendNormalMsg.setClickable(false);
            sendNormalMsg.setFocusable(false);
            callingLinLayout.setClickable(false);
            callingLinLayout.setFocusable(false);
        } else if (status.equals("friend")) {
            // Friends get the full-colour icons, and their buttons stay clickable; only the call
            // icon and label change with the encryption status.
            if(EncStatus.equals("")|| EncStatus.equals("NONE")){
                editIV.setImageResource(editIcon);
                send_normal_msg_icon.setImageResource(sendNormalMsgIcon);
                send_message.setImageResource(normalMessageIcon);
                call.setImageResource(normalCallIcon);
            }else if(EncStatus.equals("silver")){
                editIV.setImageResource(editIcon);
                send_normal_msg_icon.setImageResource(sendNormalMsgIcon);
                send_message.setImageResource(normalMessageIcon);
                call.setImageResource(encryptCallIcon);
                callText.setText(encryptCallText);
            }else if(EncStatus.equals("gold")){
                editIV.setImageResource(editIcon);
                send_normal_msg_icon.setImageResource(sendNormalMsgIcon);
                send_message.setImageResource(normalMessageIcon);
                call.setImageResource(secureCallIcon);
                callText.setText(secureCallText);
            }
        } else if (status.equals("stranger")) {
            // Strangers get the same greyed icons and the same disabled buttons as blocked users.
            if(EncStatus.equals("")|| EncStatus.equals("NONE")){
                editIV.setImageResource(editIconGray);
                send_message.setImageResource(normalMessageIconGray);
                send_normal_msg_icon.setImageResource(sendNormalMsgGrayIcon);
                call.setImageResource(normalCallIconGray);
                callText.setTextColor(R.color.gray);
                hometv.setTextColor(R.color.gray);
                sendNormalMsgTV.setTextColor(R.color.gray);
            }else if(EncStatus.equals("silver")){
                editIV.setImageResource(editIconGray);
                send_message.setImageResource(normalMessageIconGray);
                send_normal_msg_icon.setImageResource(sendNormalMsgGrayIcon);
                call.setImageResource(encryptCallIconGray);
                callText.setTextColor(R.color.gray);
                hometv.setTextColor(R.color.gray);
                callText.setText(encryptCallText);
                sendNormalMsgTV.setTextColor(R.color.gray);
            }else if(EncStatus.equals("gold")){
                editIV.setImageResource(editIconGray);
                send_message.setImageResource(normalMessageIconGray);
                send_normal_msg_icon.setImageResource(sendNormalMsgGrayIcon);
                call.setImageResource(secureCallIconGray);
                callText.setTextColor(R.color.gray);
                hometv.setTextColor(R.color.gray);
                callText.setText(secureCallText);
                sendNormalMsgTV.setTextColor(R.color.gray);
            }
            editIV.setClickable(false);
            editIV.setFocusable(false);
            messageLinLayout.setClickable(false);
            messageLinLayout.setFocusable(false);
            sendNormalMsg.setClickable(false);
            sendNormalMsg.setFocusable(false);
            callingLinLayout.setClickable(false);
            callingLinLayout.setFocusable(false);
        }
        // The own card (outside retrieve-pass mode) reads everything from the signed-in user's
        // stored profile; every other case reads from friendVO.
        if (someoneId.equals(UserInfoUtil
                .getUserId(getApplicationContext()))&& !isRetrievePass) {
            String url = UserInfoUtil.getMiddleAvatar();
            if (TextUtils.isEmpty(url)) {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        getResources(), R.drawable.default_avatar_small);
                fd_header.setImageBitmap(bitmap);
            } else {

                ImageLoader.getInstance().displayImage(url, fd_header);
            }

            // Shows the sex icon only for the MALE and FEMALE constants; any other stored value
            // hides it.
            if (UserInfoUtil.getUserSex(getApplicationContext()).equals(
                    UserInfoUtil.MALE)) {
                sexIV.setVisibility(View.VISIBLE);
                sexIV.setImageResource(R.drawable.lx_icon_man);
            } else if (UserInfoUtil.getUserSex(getApplicationContext())
                    .equals(UserInfoUtil.FEMALE)) {
                sexIV.setVisibility(View.VISIBLE);
                sexIV.setImageResource(R.drawable.lx_icon_female);
            } else {

                sexIV.setVisibility(View.GONE);
            }
            if (UserInfoUtil.getSignature(getApplicationContext()) == null
                    || UserInfoUtil.getSignature(getApplicationContext())
                    .length() == 0) {
                usercontentTv.setText(getString(R.string.no_single));
                usercontentTv.setTextColor(R.color.gray);
            } else {
                usercontentTv.setText(UserInfoUtil
                        .getSignature(getApplicationContext()));// 个人签名
            }
            // The own card never carries a note name, so the placeholder is always shown here.
            noteName.setText(getString(R.string.no_noteName));
            noteName.setTextColor(R.color.gray);
            // An empty birth date shows the placeholder; otherwise setConstellation below writes
            // the sign.
            if (TextUtils.isEmpty(UserInfoUtil
                    .getBirth(getApplicationContext()))) {
                userConstellationTV.setTextColor(R.color.gray);
                userConstellationTV.setText(getString(R.string.no_xizuo));
            }


            if(TextUtils.isEmpty(UserInfoUtil.getDistrict(getApplicationContext()))){
                userAdressTV.setText(getString(R.string.no_address));
                userAdressTV.setTextColor(R.color.gray);
            }else{
                userAdressTV.setText(UserInfoUtil
                        .getDistrict(getApplicationContext()));// address
            }
            userNameTv.setText(UserInfoUtil
                    .getUserName(getApplicationContext()));// 名字
            vicIdTV.setText(UserInfoUtil.getVICid(getApplicationContext()));// VICID
            setConstellation();
        } else {

            String url = IOUtils.getMiddleAvatar(friendVO);
            if (TextUtils.isEmpty(url)) {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        getResources(), R.drawable.default_avatar_small);
                fd_header.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(url, fd_header);
            }

            // Sex codes 1 and 2 select the male and female icons; any other code hides the icon.
            if (mFriendVO.getSex() == 1) {
                
                sexIV.setVisibility(View.VISIBLE);
                sexIV.setImageResource(R.drawable.lx_icon_man);
            } else if (mFriendVO.getSex() == 2) {
                sexIV.setVisibility(View.VISIBLE);
                sexIV.setImageResource(R.drawable.lx_icon_female);
            } else {

                sexIV.setVisibility(View.GONE);
            }

            if (mFriendVO.getSignature() == null
                    || mFriendVO.getSignature().length() == 0) {
                usercontentTv.setText(getString(R.string.no_single));
                usercontentTv.setTextColor(R.color.gray);
            } else {
                usercontentTv.setText(mFriendVO.getSignature());// 个人签名
            }
            if (mFriendVO.getNoteName() == null
                    || mFriendVO.getNoteName().length() == 0) {
                noteName.setText(getString(R.string.no_noteName));
                noteName.setTextColor(R.color.gray);
            } else {
                noteName.setText(mFriendVO.getNoteName());
            }
            if (TextUtils.isEmpty(mFriendVO.getBirthdayStr())) {
                userConstellationTV.setTextColor(R.color.gray);
                userConstellationTV.setText(getString(R.string.no_xizuo));
            }


            // A district that contains "(null)" is treated as missing, the same as a null or empty
            // one.
            if (mFriendVO.getDistrict() == null
                    || mFriendVO.getDistrict().length() == 0 || mFriendVO.getDistrict().contains("(null)")) {
                userAdressTV.setText(getString(R.string.no_address));
                userAdressTV.setTextColor(R.color.gray);
            } else {
                userAdressTV.setText(mFriendVO.getDistrict());
            }
            userNameTv.setText(mFriendVO.getNickname());// 名字
            vicIdTV.setText(mFriendVO.getVicId());// VICID
            setConstellation();
            // Only cards for other users adjust the relation button here.
            refreshFriendStatusView();
        }
        // Runs after refreshFriendStatusView, so in retrieve-pass mode these rows end up hidden
        // whatever that method set.
        if(isRetrievePass){
            frindRelation.setVisibility(View.GONE);
            userContactNameLayout.setVisibility(View.GONE);
        }
        // Issues a new grade request on every bind, so a card that is bound twice makes two
        // requests.
        setFriendUserLevel(friendVO.getUserid());
        if(status.equals("friend")) {
            relationStatus = "friend";
        }
    }

    /**
     * Asks the server for the user's grade. A "silver" grade shows the level flag with its layout
     * image, and a "gold" grade swaps in the VIP image. The response also supplies the expiry and
     * app code that decide whether the relation button becomes a gift button.
     */
    private void setFriendUserLevel(String friendId) {
        RequestParams rp = new RequestParams(Application
                .getContext());
        rp.put("userid", friendId);

        WhisperDataPrivoder.executeNetworkApi("getUserGrade", rp,
                new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult result) {
                        if (result.status == ResponseResult.ResultStatus.OK) {
                            // An OK result is cast to UserGradeVO, so that API must return that
                            // type on success.
                            UserGradeVO userGradeVO = (UserGradeVO) result;
                            String FriendUserLevel=userGradeVO.getData().getVipGrade();
                            if("silver".equals(FriendUserLevel)) {
                                user_level_img_flag.setVisibility(View.VISIBLE);
                            }else if("gold".equals(FriendUserLevel)){
                                user_level_img_flag.setImageResource(R.drawable.user_level_img_vip);
                                user_level_img_flag.setVisibility(View.VISIBLE);
                            }

                            //gift package
                            friendChargeValidityPeriod =Long.parseLong(userGradeVO.getData().getExpirdTime());
                            friendAppCode = userGradeVO.getData().getAppCode();
                            //Needed to judge can give to the frontend gift or not 
                            if("friend".equals(relationStatus)) {
                                if("10000".equals(mFriendVO.getUserid())||!UserInfoUtil.getAppCode(Application.getContext()).equals(friendAppCode)) {
                                    frindRelation.setVisibility(View.GONE);
                                    addfriendIV.setVisibility(View.GONE);
                                } else {
                                    frindRelation.setVisibility(View.VISIBLE);
                                    if (getResources().getConfiguration().locale.getCountry().equals("CN")
                                            || getResources().getConfiguration().locale.getCountry().equals("TW")) {
                                        addfriendIV.setImageResource(R.drawable.gift_package_zh_selector);
                                    } else {
                                        addfriendIV.setImageResource(R.drawable.gift_package_en_selector);
                                    }
                                    addfriendIV.setVisibility(View.VISIBLE);
                                    isCanGitPackage = true;
                                }
                            }
                        } else {
                            LxLog.d("getUserLevel err",
                                    "return code for enc check is " + result.status);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage) {
                        LxLog.d("getUserLevel err", " enc checkfailed!");
                    }
                });
    }

    /**
     * Non-friends get the add-friend image, in its Chinese version for CN or TW locales. Friends
     * have the relation button hidden, though the grade callback may show it again as a gift
     * button.
     */
    private void refreshFriendStatusView() {
        int viewStatus = getFriendRelationViewStatus();
        switch (viewStatus) {
            case VIEW_ADD_FRIEND_VISIBLE:
                if (getResources().getConfiguration().locale.getCountry().equals("CN") ||
                        getResources().getConfiguration().locale.getCountry().equals("TW")) {
                    addfriendIV.setImageResource(R.drawable.add_friend_icon_zh_selector);
                } else {
                    addfriendIV.setImageResource(R.drawable.add_friend_icon_en_selector);
                }
                // Reached with the caller's own id only when the own card is shown in
                // retrieve-pass mode; the note-name row is then hidden.
                if(someoneId.equals(UserInfoUtil.getUserId(getApplicationContext()))){
                    userContactNameLayout.setVisibility(View.GONE);
                }
                break;
            default:
                frindRelation.setVisibility(View.INVISIBLE);
        }
    }

    private int getFriendRelationViewStatus() {
        int res = VIEW_INVISIBLE;
        // Any relation status that AddFriendUtil.isFriend rejects, null included as far as that
        // method accepts it, yields the add-friend state.
        if(!AddFriendUtil.isFriend(mFriendVO.getRelationStatus())){
            res = VIEW_ADD_FRIEND_VISIBLE;
        }
        return res;
    }

    /**
     * Runs from both onCreate and onResume, so on first start the card is loaded twice. An empty
     * or null id does nothing.
     */
    private void initFriendData() {
        if (type == null) {
            type = "normal";
        }
        if (!TextUtils.isEmpty(someoneId)) {


            FriendDao fiendDao = DaoFactory.getFriendDao();

            FriendVO friendVO = fiendDao.getFriendInfo(someoneId);
            if(friendVO == null) {
                // Not cached locally: only the server result will bind the card.
                requestFriendInfoFromServer(someoneId);
                return ;
            }
            // A cached "community" user with no relation status is not bound from the cache; the
            // card waits for the server.
            if(friendVO.getRelationStatus() == null && type.equals("community")){
                requestFriendInfoFromServer(someoneId);
            }else {
                // Other cached users are shown at once. Non-friends are then refreshed from the
                // server, so their card is bound a second time when the response arrives.
                initViewData(friendVO);
                if(!AddFriendUtil.isFriend(friendVO.getRelationStatus())){
                    requestFriendInfoFromServer(someoneId);
                }

            }

        }
    }
    /**
     * Fetches the target user as seen by the signed-in user. On an OK result it saves the user in
     * the friend table and rebinds the card. A null result, a non-OK status or a failure leaves
     * the card as it is.
     */
    private void requestFriendInfoFromServer(String uid){
        RequestParams rp = new RequestParams(Application.getContext());
        rp.put("userid", UserInfoUtil.getUserId(Application.getContext()));
        rp.put("someoneid", uid);
        WhisperDataPrivoder.executeNetworkApi("getStrangerByUserid", rp,
                new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult result) {
                        if (result == null || result.status != ResponseResult.ResultStatus.OK) {
                            return;
                        }
                        FriendDao fiendDao = DaoFactory.getFriendDao();
                        // An OK result is cast to FriendVO, so that API must return that type on
                        // success.
                        FriendVO freindVO = (FriendVO) result;
                        fiendDao.addFriend(freindVO);
                        initViewData(freindVO);
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage) {

                    }
                });
    }
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // 点击发送私聊
            case R.id.message_linlayout:
                if(mFriendVO == null){
                    toast(getString(R.string.msg_network_err));
                    break ;
                }
                doSendMessage();
                break;
            // 点击发送普通消息
            case R.id.send_normal_msg_linlayout:
                if(mFriendVO == null){
                    toast(getString(R.string.msg_network_err));
                    break ;
                }
                isSendNormalMsg = true;
                doSendMessage();
                break;
            case R.id.relation_linearlayout:
                if(mFriendVO == null){
                    toast(getString(R.string.msg_network_err));
                    break ;
                }
                // After the grade callback enables the gift button, this button opens recharge for
                // the friend; otherwise it tries to add the user as a friend.
                if (isCanGitPackage) {
                    Intent intent = new Intent(this, RechargeActivity.class);
                    intent.putExtra("isFromGiftPage", true);
                    intent.putExtra("friendUserId", someoneId);
                    intent.putExtra("friendChargeValidityPeriod", friendChargeValidityPeriod);
                    String friendUserName;
                    // A non-null note name is preferred even when it is empty; only a null one
                    // falls back to the nickname.
                    if (mFriendVO.getNoteName() != null) {
                        friendUserName = mFriendVO.getNoteName();
                    } else {
                        friendUserName = mFriendVO.getNickname();
                    }
                    intent.putExtra("friendUserName", friendUserName);
                    this.startActivity(intent);
                } else {
                    doChangeFriendStatus();
                }
                break;
            // 主页
            case R.id.home_linlayout:
            	if(mFriendVO == null){
                    toast(getString(R.string.msg_network_err));
                    break ;
                }
                // On the caller's own card this button opens the main screen on its home tab and
                // closes the card; for others it opens their home page.
                if (someoneId.equals(UserInfoUtil
                        .getUserId(getApplicationContext()))) {
                    Intent intent = new Intent(this, WhisperMainActivity.class);
                    intent.putExtra("isHomeTag", true);
                    startActivity(intent);
                    needChangeFriendList();
                    finish();
                } else {
                    doHomePage();
                }

                break;
            // 拨号
            case R.id.calling_layout:
            	 if(mFriendVO == null){
                     toast(getString(R.string.msg_network_err));
                     break ;
                 }
                 // On the caller's own card the call row opens the personal home page instead of
                 // calling.
                 if (someoneId.equals(UserInfoUtil
                         .getUserId(getApplicationContext()))) {
                     Intent intent = new Intent(this,
                             PersonalHomePageActivity.class);
                     startActivity(intent);
                 } else {
                	 doTel();
                 }
                
                break;
            // 备注名称
            case R.id.edit_Imageview:
                if(mFriendVO == null){
                    toast(getString(R.string.msg_network_err));
                    break ;
                }
                doModifyNoteName();
                break;

            default:
                break;
        }
    }

    private void doPreviewAvatar(){
        if(mFriendVO == null){
            toast(getString(R.string.msg_network_err));
            return ;
        }
        Intent mIntent = createShowBigAvatarIntent();
        startActivity(mIntent);
    }

    /**
     * Opens the personal home page for the caller's own id, or a chat for anyone else. An empty
     * user id opens nothing, but the listener is still notified and the card still closes.
     */
    private void doSendMessage(){
        if (!TextUtils.isEmpty(mFriendVO.getUserid())) {
            if (someoneId.equals(UserInfoUtil
                    .getUserId(this))) {
                Intent intent = new Intent(this,
                        PersonalHomePageActivity.class);
                startActivity(intent);
            } else {
                enterChatView();
            }
        }
        needChangeFriendList();
        finish();
    }

    private void doTel(){
        startCalling();
    }

    private void doHomePage(){
        Intent intent = new Intent(this, SomeoneHomePageActivity.class);
        intent.putExtra(SomeoneHomePageActivity.KEY_UID, someoneId);
        intent.putExtra(SomeoneHomePageActivity.KEY_NAME, mFriendVO.getNickname());
        startActivity(intent);
    }

    private void doModifyNoteName(){
        Intent intent = new Intent(this, NotenameActivity.class);
        intent.putExtra("uid", someoneId);
        startActivity(intent);
    }

    /**
     * Acts only while the user is not a friend; for a friend the tap does nothing.
     */
    private void doChangeFriendStatus() {
        int viewStatus = getFriendRelationViewStatus();
        switch (viewStatus) {
            case VIEW_ADD_FRIEND_VISIBLE:
                addFriend(mFriendVO.getUserid());
                break;
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// Only an OK result for request code 445 marks this user as a close friend.
			if (requestCode == 445) {
				addCloseFriend(someoneId, getApplicationContext(),
						mFriendVO);
			}
		}
	}

    /**
     * 创建跟好友私聊
     */
    private void enterChatView() {

        // The normal-message flag is passed as the string "true" or "false", while the gift flag
        // is passed as a boolean.
        Intent intent = new Intent(getBaseContext(), NewSingleChatActivity.class);
        intent.putExtra("fragment2userid", mFriendVO.getUserid());
        intent.putExtra("friendusername", mFriendVO.getNickname());
        if (isSendNormalMsg) {
            intent.putExtra("isSendNormalMsg", "true");
        } else {
            intent.putExtra("isSendNormalMsg", "false");
        }
        intent.putExtra("isCanGitPackage", isCanGitPackage);
        startActivity(intent);
    }

    /**
     * 拨号
     */
    private void startCalling() {
        // Passes the nickname, user id and mobile number to the outgoing-call screen.
        Intent intent = new Intent(getBaseContext(), OutGoingCallActivity.class);
        intent.putExtra("name", mFriendVO.getNickname());
        intent.putExtra("uid", mFriendVO.getUserid());
        intent.putExtra("tel", mFriendVO.getMobilephone());
        startActivity(intent);
    }

    /** 添加好友 */
    private void addFriend(final String uid) {
        // Without a network connection it shows a toast and sends no request.
        if (AppInfoUtil
                .isNetworkAvailable(getApplicationContext()) == false) {
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.msg_network_err),
                    Toast.LENGTH_SHORT).show();
        } else {
            RequestParams rp = new RequestParams(this);
            rp.put("userid", UserInfoUtil.getUserId(this));
            rp.put("fid", uid);
            rp.put("frdid", uid);
            rp.put("sourcefrom", "1");
            WhisperDataPrivoder.executeNetworkApi("addFriend", rp,
                    new ResponseListener() {

                        @Override
                        public void onResponse(ResponseResult result) {
                            FriendDao dao;
                            // Success needs both an OK status and a FriendVO result; any other
                            // combination shows the add-failed toast.
                            if (result.status == ResponseResult.ResultStatus.OK && (result instanceof FriendVO)) {
                                FriendVO friendVO = (FriendVO) result;
                                PersonalInformation.this.dao = DaoFactory.getFriendDao();

                                // initView re-registers the click listeners, which makes every
                                // button clickable again, and initViewData then re-applies the
                                // relation rules for the updated profile.
                                initView();
                                initViewData(friendVO);
                                dao = PersonalInformation.this.dao;
                                dao.addFriend(friendVO);
                                // The result carries the number of pending friend requests read
                                // from the DAO ("testInt") and the added friend ("friendvo_tag").
                                mdata = new Intent();
                                int requestCount = PersonalInformation.this.dao
                                        .getRequestFriend().size();
                                mdata.putExtra("testInt", requestCount);
                                mdata.putExtra("friendvo_tag",
                                        friendVO);
                                // Callers that pass "which" are notified now, unless it is
                                // "search"; a search caller is instead notified by
                                // needChangeFriendList when this screen closes.
                                if (getIntent().hasExtra("which")) {
                                    requestType = getIntent().getStringExtra(
                                            "which");
                                    if (!requestType.equals("search")) {
                                        if (mRefreshListListener != null) {
                                            mRefreshListListener
                                                    .onChangeFriendList(mdata);
                                        }

                                    }
                                }
                                Toast.makeText(
                                        getBaseContext(),
                                        getBaseContext().getString(
                                                R.string.addFriendSuccess),
                                        Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK, mdata);
                            } else {
                                Toast.makeText(
                                        getBaseContext(),
                                        getBaseContext().getString(
                                                R.string.addFriendFailed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              String detailMessage) {
                            Toast.makeText(
                                    getBaseContext(),
                                    getBaseContext().getString(
                                            R.string.addCloseFriendFailed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /** 设置密友 */
    private void addCloseFriend(final String uid, final Context context,
                                final FriendVO friend) {
        // Sends both uid/userid for the caller and fid/frdid for the target, with type "0". On
        // success it hides the relation button, marks the friend as private in the local table and
        // creates an empty conversation for that friend.
        RequestParams rp = new RequestParams(context);
        rp.put("uid", UserInfoUtil.getUserId(context));
        rp.put("userid", UserInfoUtil.getUserId(context));
        rp.put("fid", uid);
        rp.put("frdid", uid);
        rp.put("type", "0");
        WhisperDataPrivoder.executeNetworkApi("addPrivateFriend", rp,
                new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult result) {
                        if (result.status == ResponseResult.ResultStatus.OK) {
                            // Used as the toast duration; 1 is the value of Toast.LENGTH_LONG.
                            final int ADD_PRIVATE = 1;

                            frindRelation.setVisibility(View.INVISIBLE);
                            
                            dao = DaoFactory.getFriendDao();
                            dao.updateFriendPrivateStatus(someoneId, true);
                            dao.getFriendInfo(uid);
                            frindRelation.setVisibility(View.INVISIBLE);
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(
                                            R.string.addCloseFriendSucess),
                                    ADD_PRIVATE).show();
                            DaoFactory.getChatRecordDao().createEmptyConversion(uid);
                        } else {
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(
                                            R.string.addCloseFriendFailed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage) {
                        Toast.makeText(
                                context,
                                context.getResources().getString(
                                        R.string.addCloseFriendFailed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 创建查看大头像的Intent
     */
    private Intent createShowBigAvatarIntent() {
        // Carries only the avatar value of the bound profile to the big-avatar screen.
        Intent mIntent = new Intent();
        mIntent.setClass(this, ShowSomeoneBigAvatarActivity.class);
        mIntent.putExtra(ShowSomeoneBigAvatarActivity.FRIEND_BIG_AVATAR,
                mFriendVO.getAvatar());
        return mIntent;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The load flag is not reset before this reload, so a bind during the reload reads the
        // list from the previous load.
        initFriendData();
        loadShieldListFromDb();
    }

    /**
     * Takes the birth date from the stored own profile or from the bound friend and maps month*100
     * + day onto sign ranges. For 19900521, characters 4 to 5 give month 5 and the rest gives day
     * 21, so res = 521, which falls in 521..621 and shows Gemini. A value shorter than six
     * characters, or with non-digits left after the dashes are removed, throws.
     */
    private void setConstellation() {
        if (someoneId
                .equals(UserInfoUtil.getUserId(getApplicationContext()))) {
            birth = UserInfoUtil.getBirth(getApplicationContext());
        } else {
            birth = mFriendVO.getBirthdayStr();
        }
        if (birth != null && birth.length() != 0) {
            String strMonth = birth.substring(4, 6).replace("-", "");

            int month = Integer.parseInt(strMonth);
            String strDate = birth.substring(6, birth.length()).replace("-", "");
            int date = Integer.parseInt(strDate);

            int res = month * 100 + date;
            // Values that match no range fall to Capricorn, for example 1225 or 115.
            if (321 <= res && res < 420) {
                userConstellationTV.setText(getString(R.string.aries));

            } else if (421<= res && res <= 520) {
                userConstellationTV.setText(getString(R.string.Taurus));
            } else if (521 <= res && res <= 621) {
                userConstellationTV.setText(getString(R.string.Gemini));
            } else if (622 <= res && res <= 722) {
                userConstellationTV.setText(getString(R.string.Cancer));
            } else if (723 <= res && res <= 822) {
                userConstellationTV.setText(getString(R.string.Leo));
            } else if (823 <= res && res <= 922) {
                userConstellationTV.setText(getString(R.string.Virgo));
            } else if (923 <= res && res <= 1022) {
                userConstellationTV.setText(getString(R.string.libra));
            } else if (1023 <= res && res <= 1122) {
                userConstellationTV.setText(getString(R.string.scorpio));
            } else if (1123 <= res && res <= 1221) {
                userConstellationTV.setText(getString(R.string.sagittarius));
            } else if (120 <= res && res <= 218) {
                userConstellationTV.setText(getString(R.string.aquarius));
            } else if (219 <= res && res <= 320) {
                userConstellationTV.setText(getString(R.string.Pisces));
            } else {
                userConstellationTV.setText(getString(R.string.Capricorn));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 重写onKeyDown，当返回键按下时被调用

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back behaves like an outside tap: the listener gets any pending result, then the
            // card closes.
            needChangeFriendList();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * requestType is set only by a successful add with a "which" extra. Then only "search" callers
     * are notified here, because the others were told during the add, and mdata is already set.
     * With no requestType the listener is told only when an add has produced mdata.
     */
    private void needChangeFriendList() {
        if (requestType != null) {

            if (requestType.equals("search")) {
                if (mRefreshListListener != null) {
                    mRefreshListListener.onChangeFriendList(mdata);
                }
            }
        } else {
            if (mRefreshListListener != null && mdata != null) {
                mRefreshListListener.onChangeFriendList(mdata);
            }
        }
    }

    /**
     * description：刷新好友列表接口
     */
    public interface RefreshListListener {
        public void onChangeFriendList(Intent intent);
    }

    /**
     * Replaces any earlier listener. Because the field is static, the listener applies to every
     * instance of this screen.
     */
    public static void setOnChangeListListener(RefreshListListener lListener) {
        mRefreshListListener = lListener;
    }
}
