/*
 * A profile card for any user, the signed-in user included, that fills its labels from a FriendVO
 * and turns taps into screen launches or friend requests. The constructor inflates the layout and
 * binds the widgets. Callers switch between the loading spinner and the data area with
 * setReslutVisiable, then pass a record to setFriendInfo. setFriendInfo keeps the record in
 * friendVO, which the click handlers check before they act. It chooses its data source by
 * comparing the record's user id with the signed-in user's id: own-profile values come from
 * UserInfoUtil and other users' values from the record. Actions on another user first write the
 * record to the friend table, then start an activity through the application context with
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.zendania.uicompoent.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.activity.NewSingleChatActivity;
import com.zendania.activity.NotenameActivity;
import com.zendania.activity.OutGoingCallActivity;
import com.zendania.activity.PersonalHomePageActivity;
import com.zendania.activity.ShowSomeoneBigAvatarActivity;
import com.zendania.activity.SomeoneHomePageActivity;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.activity.WhisperMainActivity;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.IOUtils;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看个人信息 类(不分个人，陌生人)
 * 
 */
public class PersonInfoView extends android.widget.LinearLayout implements android.view.View.OnClickListener
{
    public static final String KEY_UID = "uid";
    View rootView = null;
    private ImageView fd_header;
    private TextView userNameTv;
    private ImageView addfriendIV;
    private TextView frindRelationTV;
    private ImageView sexIV;
    private TextView noteName;
    private ImageView editIV;
    private LinearLayout messageLinLayout;
    private LinearLayout callingLinLayout;
    private LinearLayout homeLinLayout;
    private ImageView send_message;
    private TextView vicIdTV;
    private View grayBorder;
    private LinearLayout frindRelation;
    private TextView usercontentTv;
    private TextView userAdressTV;
    private TextView userConstellationTV;
    /**
     * Friend table handle; it is replaced with DaoFactory.getFriendDao() each time an add-friend
     * request succeeds.
     */
    public FriendDao dao;
    private String birth;
    private TextView myhoemtv;
    private TextView hometv;
    /**
     * The record last accepted by setFriendInfo; null until then, which makes onClick show an
     * error toast instead of acting.
     */
    private FriendResultVO.FriendVO friendVO = null;
    /**
     * Result codes of getFriendRelationViewStatus: -1 is a private friend, 0 is not a friend
     * (shows the add-friend button), and 1 is a friend with privatefriend not above 0.
     */
    private static final int VIEW_INVISIBLE = -1;
    private static final int VIEW_ADD_FRIEND_VISIBLE = 0;
    private static final int VIEW_ADD_PRIVATE_VISIBLE = 1;
    private View rlPersonInfoView;
    private View rlLoadingArea;

    public PersonInfoView(Context context)
    {
        super(context);
        // Inflated with a null parent, so the XML root's layout parameters are not applied; the
        // result is then added as a child of this layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.person_infor, null);
        
        initView(rootView);
        addView(rootView);
    }

    private void initView(View rootView)
    {
        fd_header = (ImageView)rootView.findViewById(R.id.fd_header);
        frindRelation = (LinearLayout)rootView.findViewById(R.id.relation_linearlayout);
        addfriendIV = (ImageView)rootView.findViewById(R.id.add_superfd);
        frindRelationTV = (TextView)rootView.findViewById(R.id.frind_relationTV);
        userNameTv = (TextView)rootView.findViewById(R.id.user_name_card);
        sexIV = (ImageView)rootView.findViewById(R.id.sex_Imageview);
        noteName = (TextView)rootView.findViewById(R.id.contact_name);
        editIV = (ImageView)rootView.findViewById(R.id.edit_Imageview);
        send_message = (ImageView)rootView.findViewById(R.id.send_message);
        vicIdTV = (TextView)rootView.findViewById(R.id.VicId_TV);
        userAdressTV = (TextView)rootView.findViewById(R.id.user_addressTV);
        userConstellationTV = (TextView)rootView.findViewById(R.id.user_Constellation);
        usercontentTv = (TextView)rootView.findViewById(R.id.user_content);
        homeLinLayout = (LinearLayout)rootView.findViewById(R.id.home_linlayout);
        messageLinLayout = (LinearLayout)rootView.findViewById(R.id.message_linlayout);
        callingLinLayout = (LinearLayout)rootView.findViewById(R.id.calling_layout);
        hometv = (TextView)rootView.findViewById(R.id.hometv);
        myhoemtv = (TextView)rootView.findViewById(R.id.myhoemtv);
        
        // The data area and the loading area are toggled together; setReslutVisiable always shows
        // one and hides the other.
        rlPersonInfoView = rootView.findViewById(R.id.rlPersonInfoView);
        rlLoadingArea = rootView.findViewById(R.id.rlLoadingArea);

        homeLinLayout.setOnClickListener(this);
        messageLinLayout.setOnClickListener(this);
        callingLinLayout.setOnClickListener(this);
        editIV.setOnClickListener(this);
        frindRelation.setOnClickListener(this);

        fd_header.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Before a profile has loaded friendVO is null, so tapping the avatar only builds
                // a toast and does not open the large avatar screen.
                doPreviewAvatar(friendVO);

            }
        });

    }
    
    /**
     * 用来控制菊花 是否显示 
     * @param isShowReslut true 显示数据和菊花消失；false 显示菊花，不显示具体数据
     */
    public void setReslutVisiable(boolean isShowReslut)
    {
        // true hides the spinner and shows the data; false does the reverse.
        if(isShowReslut)
        {
            rlLoadingArea.setVisibility(View.GONE);
            rlPersonInfoView.setVisibility(View.VISIBLE);
        }
        else
        {
            rlLoadingArea.setVisibility(View.VISIBLE);
            rlPersonInfoView.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * 
     * 
     * @return FrameLayout.VISIBLE，FrameLayout.GONE
     */
    public int getLoadVisiable()
    {
        // VISIBLE means data is still loading; GONE means results are shown.
        return rlLoadingArea.getVisibility();
    }

    private void doPreviewAvatar(FriendResultVO.FriendVO vo)
    {
        // A null record has no avatar to preview.
        if(vo==null)
        {
            Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.msg_network_err), android.widget.Toast.LENGTH_SHORT);
        }
        else
        {
            Intent mIntent = createShowBigAvatarIntent(vo);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an Activity.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getContext().startActivity(mIntent);
        }
        
    }

    private Intent createShowBigAvatarIntent(FriendResultVO.FriendVO vo)
    {
        Intent mIntent = new Intent();       
        mIntent.setClass(Application.getContext(), ShowSomeoneBigAvatarActivity.class);
        // Only the record's avatar value is passed, under the FRIEND_BIG_AVATAR key.
        mIntent.putExtra(ShowSomeoneBigAvatarActivity.FRIEND_BIG_AVATAR, vo.getAvatar());
        return mIntent;
    }

    /**
     * 
     * 重设控件内容
     * 
     */
    public void resetFriendInfo()
    {
        // Clears the texts and restores the default avatar. The sex icon, relation button, text
        // colours and friendVO keep their values, so a later setFriendInfo must set them again.
        this.fd_header.setImageResource(R.drawable.default_avatar_middle);
        this.usercontentTv.setText("");
        this.noteName.setText("");
        this.userConstellationTV.setText("");
        this.userAdressTV.setText("");
        this.userNameTv.setText("");
        this.vicIdTV.setText("");
        
    }

    @SuppressLint("ResourceAsColor")
    public void setFriendInfo(FriendResultVO.FriendVO vo)
    {
        // A null record and a record without a user id are both rejected with a network-error
        // toast, leaving the view and friendVO unchanged.
        String someoneId = vo != null ? vo.getUserid() : null;
        if (vo == null || TextUtils.isEmpty(someoneId))
        {
            Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.msg_network_err), 0).show();
            return;
        }
        this.friendVO = vo;
        // 判断id是否是自己
        if (someoneId.equals(UserInfoUtil.getUserId(Application.getContext())))
        {
            // Own profile: the call button goes away, the message and home buttons are relabelled,
            // and the relation button becomes INVISIBLE, so it still keeps its space.
            this.callingLinLayout.setVisibility(View.GONE);
            hometv.setText(Application.getContext().getString(R.string.make_my_infor));
            send_message.setImageResource(R.drawable.myset);
            myhoemtv.setText(Application.getContext().getString(R.string.my_homepager));
            // gray_border is looked up and hidden only in this branch; the other branch never
            // shows it again.
            grayBorder = findViewById(R.id.gray_border);
            grayBorder.setVisibility(View.GONE);
            this.frindRelation.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Another user's profile brings back the call button, the message and home labels and
            // the relation button; refreshFriendStatusView may hide the relation button again
            // below.
            this.callingLinLayout.setVisibility(View.VISIBLE);
            hometv.setText(Application.getContext().getString(R.string.label_sending));
            send_message.setImageResource(R.drawable.lx_icon_vic_message_normal);
            myhoemtv.setText(Application.getContext().getString(R.string.label_home));
            this.frindRelation.setVisibility(View.VISIBLE);
        }
        if (someoneId.equals(UserInfoUtil.getUserId(Application.getContext())))
        {
            // 设置头像
            String url = UserInfoUtil.getMiddleAvatar();
            // An empty avatar URL falls back to the bundled default drawable; otherwise
            // ImageLoader loads the URL into the header view.
            if (TextUtils.isEmpty(url))
            {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_small);
                this.fd_header.setImageBitmap(bmp);
            }
            else
            {
                ImageLoader.getInstance().displayImage(url, this.fd_header);
            }
            // A stored sex of "1" shows the male icon; any other value, empty included, shows the
            // female icon.
            if (UserInfoUtil.getUserSex(Application.getContext()).equals("1"))
            {
                // 设置 性别
                this.sexIV.setImageResource(R.drawable.lx_icon_man);
            }
            else
            {
                this.sexIV.setImageResource(R.drawable.lx_icon_female);
            }
            // 设置签名
            if (UserInfoUtil.getSignature(Application.getContext()) != null && UserInfoUtil.getSignature(Application.getContext()).length() != 0)
            {
                // The signature comes from the locally stored profile; null or empty falls back to
                // the gray no-signature text.
                this.usercontentTv.setText(UserInfoUtil.getSignature(Application.getContext()));
            }
            else
            {
                this.usercontentTv.setText(Application.getContext().getString(R.string.no_single));
                this.usercontentTv.setTextColor(R.color.gray);

            }
            // No note name can be set on one's own profile, so the placeholder is shown
            // unconditionally.
            this.noteName.setText(Application.getContext().getString(R.string.no_noteName));// 备注，自己不可备注
            this.noteName.setTextColor(R.color.gray);
            // 设置星座
            if (TextUtils.isEmpty(UserInfoUtil.getBirth(Application.getContext())))
            {
                // Only the empty case is handled here; a non-empty birth date is turned into a
                // sign by setConstellation at the end of this branch.
                this.userConstellationTV.setTextColor(R.color.gray);
                this.userConstellationTV.setText(Application.getContext().getString(R.string.no_xizuo));
            }

            // 设置地址
            if (TextUtils.isEmpty(UserInfoUtil.getDistrict(Application.getContext())))
            {
                // An empty district shows the gray no-address placeholder.
                this.userAdressTV.setText(Application.getContext().getString(R.string.no_address));
                this.userAdressTV.setTextColor(R.color.gray);
            }
            else
            {
                this.userAdressTV.setText(UserInfoUtil.getDistrict(Application.getContext()));
            }
            // 设置名称 vic号
            this.userNameTv.setText(UserInfoUtil.getUserName(Application.getContext()));
            this.vicIdTV.setText(UserInfoUtil.getVICid(Application.getContext()));
            // For the own profile setConstellation reads the local birth date, not vo's birthday.
            setConstellation(vo);

        }
        else
        {
            // 设置头像
            String avatar = IOUtils.getMiddleAvatar(vo);
            // IOUtils derives the middle-size avatar URL from the record; empty falls back to the
            // default drawable.
            if (TextUtils.isEmpty(avatar))
            {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_small);
                this.fd_header.setImageBitmap(bmp);
            }
            else
            {
                ImageLoader.getInstance().displayImage(avatar, this.fd_header);
            }
            int sex = vo.getSex();
            // Only sex 1 shows the male icon; 0, 2 or any other value shows the female icon.
            if (sex == 1)
            {
                // 设置 性别
                this.sexIV.setImageResource(R.drawable.lx_icon_man);
            }
            else
            {
                this.sexIV.setImageResource(R.drawable.lx_icon_female);
            }
            // 设置签名
            if (vo.getSignature() != null && vo.getSignature().length() != 0)
            {
                this.usercontentTv.setText(vo.getSignature());
            }
            else
            {
                this.usercontentTv.setText(Application.getContext().getString(R.string.no_single));
                this.usercontentTv.setTextColor(R.color.gray);

            }
            // 备注
            if (vo.getNoteName() != null && vo.getNoteName().length() != 0)
            {
                // A non-empty note name is shown; otherwise the gray placeholder is shown.
                this.noteName.setText(vo.getNoteName());
            }
            else
            {
                this.noteName.setText(Application.getContext().getString(R.string.no_noteName));// 备注
                this.noteName.setTextColor(R.color.gray);
            }

            // 设置星座
            if (TextUtils.isEmpty(vo.getBirthdayStr()))
            {
                this.userConstellationTV.setTextColor(R.color.gray);
                this.userConstellationTV.setText(Application.getContext().getString(R.string.no_xizuo));
            }

            // 设置地址
            if (vo.getDistrict() != null && vo.getDistrict().length() != 0 && !vo.getDistrict().contains("(null)"))
            {
                // The district is shown only if it is non-empty and does not contain the text
                // "(null)"; otherwise the gray placeholder is shown.
                this.userAdressTV.setText(vo.getDistrict());
            }
            else
            {
                this.userAdressTV.setText(Application.getContext().getString(R.string.no_address));
                this.userAdressTV.setTextColor(R.color.gray);
            }
            // 设置名称 vic号
            this.userNameTv.setText(vo.getNickname());
            this.vicIdTV.setText(vo.getVicId());
            setConstellation(vo);
            // The relation button is only restyled for other users; the own profile keeps it
            // INVISIBLE from the branch above.
            refreshFriendStatusView(vo);
        }

    }

    /**
     * 获取好友关系对应的视图状态，并设置备注编辑图标
     * 
     * @param vo
     *            好友信息
     * @return
     */
    private int getFriendRelationViewStatus(FriendResultVO.FriendVO vo)
    {
        int visibleStatus;
        // Also sets the edit icon as a side effect, including when called from
        // doChangeFriendStatus. A non-friend gives 0 with the normal icon. A friend gives -1 if
        // privatefriend is above 0, otherwise 1, both with the pressed icon.
        String status = vo.getRelationStatus();
        if (!AddFriendUtil.isFriend(status))
        {
            visibleStatus = VIEW_ADD_FRIEND_VISIBLE;
            editIV.setImageResource(R.drawable.lx_icon_edit_name_normal);
        }
        else
        {
            if (vo.getPrivatefriend() > 0)
            {
                visibleStatus  = VIEW_INVISIBLE;
                editIV.setImageResource(R.drawable.lx_icon_edit_name_pressed);
            }
            else
            {
                visibleStatus = VIEW_ADD_PRIVATE_VISIBLE;
                editIV.setImageResource(R.drawable.lx_icon_edit_name_pressed);
            }
        }
       return visibleStatus;
    }
    
    /**
     * 刷新 好友状态 各种View状态
     * 
     * @param vo
     */
    private void refreshFriendStatusView(FriendResultVO.FriendVO vo)
    {
        // Only code 0 restyles the button as add-friend; codes 1 and -1 both take the default
        // branch and hide it, so they look the same.
        int viewStatus = getFriendRelationViewStatus(vo);
        switch (viewStatus)
        {
            case VIEW_ADD_FRIEND_VISIBLE:
               
                frindRelation.setBackgroundResource(R.drawable.add_friend_button_selector);

                frindRelationTV.setText(R.string.add_vic_friend);
                addfriendIV.setImageResource(R.drawable.lx_icon_plus_vic_friend);
                break;

            default:
                frindRelation.setVisibility(View.INVISIBLE);

                break;
        }
    }

    /**
     * 设置星座
     * 
     * @param vo
     */
    private void setConstellation(FriendResultVO.FriendVO vo)
    {
        // The own profile reads the locally stored birth date; other users use the record's
        // birthday string.
        String userid = vo.getUserid();
        if (userid.equals(UserInfoUtil.getUserId(Application.getContext())))
        {
            birth = UserInfoUtil.getBirth(Application.getContext());
        }
        else
        {
            birth = vo.getBirthdayStr();
        }
        // With no birth date, the label keeps what setFriendInfo gave it.
        if (birth == null || birth.length() == 0)
            return;
        int sign = 0;
        // The month is characters 4–5 and the day is everything from index 6, each with dashes
        // removed. For "1990-3-15" the month is "-3"→3 and the day is "-15"→15. The string needs
        // at least six characters whose parts parse as integers.
        int month = Integer.parseInt(birth.substring(4, 6).replace("-", ""));
        int day = Integer.parseInt(birth.substring(6, birth.length()).replace("-", ""));
        // month*100+day makes the date one comparable number; for example, 3 and 15 give 315,
        // which falls in 219–320 and shows Pisces.
        sign = month * 100 + day;

        // Bounds are inclusive and checked in order; each range spans the month change, such as
        // 321–420 for Aries.
        if (321 <= sign && sign <= 420)
        {
            userConstellationTV.setText(Application.getContext().getString(R.string.aries));
        }
        else if (421 <= sign && sign <= 520)
        {
            userConstellationTV.setText(Application.getContext().getString(R.string.Taurus));
        }
        else if (521 <= sign && sign <= 621)
        {
            userConstellationTV.setText(Application.getContext().getString(R.string.Gemini));
        }
        else if (622 <= sign && sign <= 722)
        {
            userConstellationTV.setText(Application.getContext().getString(R.string.Cancer));
        }
        else if (723 <= sign && sign <= 822)
        {
            userConstellationTV.setText(Application.getContext().getString(R.string.Leo));
        }
        else if (823 <= sign && sign <= 922)
        {
            userConstellationTV.setText(Application.getContext().getString(R.string.Virgo));
        }
        else if (923 <= sign && sign <= 1022)
        {
            userConstellationTV.setText(Application.getContext().getString(R.string.libra));
        }
        else if (1023 <= sign && sign <= 1122)
        {
            userConstellationTV.setText(Application.getContext().getString(R.string.scorpio));
        }
        else if (1123 <= sign && sign <= 1221)
        {
            userConstellationTV.setText(Application.getContext().getString(R.string.sagittarius));
        }
        else if (120 <= sign && sign <= 218)
        {
            userConstellationTV.setText(Application.getContext().getString(R.string.aquarius));
        }
        else if (219 <= sign && sign <= 320)
        {
            userConstellationTV.setText(Application.getContext().getString(R.string.Pisces));
        }
        else
        {
            // Capricorn is the fallback: it catches 1222–1231, 101–119 and any value outside every
            // listed range.
            userConstellationTV.setText(Application.getContext().getString(R.string.Capricorn));
        }
    }

    @Override
    public void onClick(View v)
    {
        // The friendVO check runs before the switch, so no button acts without a record.
        int id = v.getId();
        if (friendVO == null)
        {
            Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.msg_network_err), 0).show();
            return;
        }
        switch (id)
        {
            case R.id.relation_linearlayout:// 切换关系状态
                doChangeFriendStatus(friendVO);
                break;
            case R.id.edit_Imageview:// 修改备注
                doModifyNoteName(friendVO);
                break;
            case R.id.message_linlayout:// 点击发消息
                doSendMessage(friendVO);
                break;
            case R.id.calling_layout:// 语音或者查看详细资料
                // The same button opens the personal page on one's own profile and starts a call
                // for anyone else.
                if (friendVO.getUserid().equals(UserInfoUtil.getUserId(Application.getContext())))
                {// 查看详细资料
                    Intent intent = new Intent(Application.getContext(), PersonalHomePageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Application.getContext().startActivity(intent);
                }
                else
                {// 拨打电话
                    startCalling(friendVO);
                }
                break;
            case R.id.home_linlayout:// 访问某人或者 我的主页
                // The home button goes to the main screen with isHomeTag on the own profile, and
                // to the other user's home page otherwise.
                if (friendVO.getUserid().equals(UserInfoUtil.getUserId(Application.getContext())))
                {// 去到自己主页面
                    // MyHomeFragment is the main screen's "me" tab.
                    Intent intent = new Intent(Application.getContext(), WhisperMainActivity.class).putExtra("isHomeTag", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Application.getContext().startActivity(intent);
                }
                else
                {// 访问他人主页
                    doHomePage(friendVO);
                }
                break;
        }

    }

    private void saveStrangerFriendInfo(FriendResultVO.FriendVO vo)
    {
        // Wraps the record in a one-element list for addFriends. It is called before the note,
        // call, chat and relation actions on a record.
        FriendDao dao = (FriendDao)DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
        List<FriendResultVO.FriendVO> listVo = new ArrayList<FriendResultVO.FriendVO>();
        listVo.add(vo);
        dao.addFriends(listVo);
    }

    /**
     * 添加普通好友
     * 
     * @param friendId
     */
    private void addFriend(final String friendId)
    {
        // Without a network connection, a toast is shown and no request is sent.
        if (!AppInfoUtil.isNetworkAvailable(Application.getContext()))
        {
            Toast.makeText(Application.getContext(), getResources().getString(R.string.msg_network_err), 0).show();
            return;
        }
        RequestParams params = new RequestParams(Application.getContext());
        // The friend id is sent under both "fid" and "frdid"; "sourcefrom" is always "1".
        params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
        params.put("fid", friendId);
        params.put("frdid", friendId);
        params.put("sourcefrom", "1");

        WhisperDataPrivoder.executeNetworkApi("addFriend", params, new ResponseListener()
        {
            @Override
            public void onResponse(ResponseResult result)
            {
                // Success needs an OK status and a response that is itself a FriendVO. The card is
                // redrawn from the returned record, which also replaces friendVO, and the record
                // is then stored locally.
                if (result.status == ResponseResult.ResultStatus.OK && result instanceof FriendResultVO.FriendVO)
                {
                    FriendResultVO.FriendVO fr = (FriendResultVO.FriendVO)result;
                    dao = DaoFactory.getFriendDao();
                    setFriendInfo(fr);
                    dao.addFriend(fr);
                    Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.addFriendSuccess), 0).show();
                }
                else
                {
                    // A non-OK or non-FriendVO response shows the addFriendFailed string.
                    Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.addFriendFailed), 0).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage)
            {
                // A transport failure shows the addCloseFriendFailed string.
                Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.addCloseFriendFailed), 0).show();
            }

        });
    }

    /**
     * 改变当前的好友关系
     * 
     * @param vo
     */
    private void doChangeFriendStatus(FriendResultVO.FriendVO vo)
    {
        // 存储陌生人数据
        saveStrangerFriendInfo(vo);
        // The record is saved even when no request follows; only code 0 sends a friend request,
        // and codes 1 and -1 do nothing.
        int visibleStatus = getFriendRelationViewStatus(vo);

        switch (visibleStatus)
        {
            case VIEW_ADD_FRIEND_VISIBLE:
                // 添加好友
                addFriend(vo.getUserid());
                break;
            default:
                break;
        }

    }

    /**
     * 变化备注
     */
    private void doModifyNoteName(FriendResultVO.FriendVO vo)
    {
        // 保存陌生人的数据
        saveStrangerFriendInfo(vo);

        Intent intent = new Intent(Application.getContext(), NotenameActivity.class);
        // The note-name screen gets the user id under "uid".
        intent.putExtra("uid", vo.getUserid());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getContext().startActivity(intent);
    }

    private void doHomePage(FriendResultVO.FriendVO vo)
    {
        // The home page screen gets the user id and the nickname.
        Intent intent = new Intent(Application.getContext(), SomeoneHomePageActivity.class);
        intent.putExtra(SomeoneHomePageActivity.KEY_UID, vo.getUserid());
        intent.putExtra(SomeoneHomePageActivity.KEY_NAME, vo.getNickname());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getContext().startActivity(intent);
    }

    /**
     * 发起通话
     * 
     * @param vo
     */
    private void startCalling(FriendResultVO.FriendVO vo)
    {
        // 保存陌生人的信息
        saveStrangerFriendInfo(vo);
        // The call screen gets the nickname, user id and mobile number.
        Intent intent = new Intent(Application.getContext(), OutGoingCallActivity.class);
        intent.putExtra("name", vo.getNickname());
        intent.putExtra("uid", vo.getUserid());
        intent.putExtra("tel", vo.getMobilephone());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getContext().startActivity(intent);
    }

    private void doSendMessage(FriendResultVO.FriendVO vo)
    {
        // An empty user id does nothing. The own id opens the personal page, as the call button
        // does; another id is saved first and then opened in a chat.
        if (!TextUtils.isEmpty(vo.getUserid()))
        {
            if (vo.getUserid().equals(UserInfoUtil.getUserId(Application.getContext())))
            {// 查看详细资料
                Intent intent = new Intent(Application.getContext(), PersonalHomePageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Application.getContext().startActivity(intent);
            }
            else
            {
                // 保存陌生人资料
                saveStrangerFriendInfo(vo);
                Intent intent = new Intent(Application.getContext(), NewSingleChatActivity.class);
                intent.putExtra("fragment2userid", vo.getUserid());
                intent.putExtra("friendusername", vo.getNickname());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Application.getContext().startActivity(intent);
            }
        }

    }

}
