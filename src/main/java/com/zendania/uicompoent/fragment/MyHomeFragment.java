/*
 * Shows the signed-in user's profile screen: name, district, ID, signature, sex icon, zodiac sign,
 * avatar and a membership status text, all read from UserInfoUtil. After the layout is inflated,
 * onViewCreated builds the header with initHeadView and then the status block with initHomeView,
 * and both write into views found under the shared headView root. onResume rebuilds the header and
 * registers a receiver for the "refreshEncStatus" broadcast, which redraws only the status block.
 * onPause unregisters that receiver, so the two calls must stay paired. Three rows in the layout
 * open the recharge, settings and personal page activities.
 */
package com.zendania.uicompoent.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.activity.ApplicationSettingActivity;
import com.zendania.activity.PersonalHomePageActivity;
import com.zendania.activity.RechargeActivity;
import com.zendania.api.MOTTManager;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.inject.InjectView;

public class MyHomeFragment extends LxOptimizationedBaseFragment
{
    int headviewcount;
    /**
     * Root view inflated in onCreateView; every findViewById in this class goes through it, so the
     * init methods must not run before onCreateView has set it.
     */
    private View headView = null;
    private ImageView user_headIV;
    Animation mBigAnimation = null;
    private TextView user_name_card, VicId_TV, user_addressTV,Credit_info;
    private TextView user_ConstellationTV;
    private TextView signaturetv;
    private ImageView sex;
    private LinearLayout profile, pay, check, network_error_hint_friend_layout,control_progress_bar;
    @InjectView(R.id.loading)
    private View mLoading;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null root produces no layout params from a parent, and the cast
        // requires the layout's root element to be a LinearLayout.
        headView = (LinearLayout) inflater.inflate(R.layout.my_home_layout, null);

        // Because the view was inflated without a parent, explicit MATCH_PARENT params are
        // attached here so it fills its container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        headView.setLayoutParams(layoutParams);
        return headView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Both calls depend on headView, which onCreateView has already assigned by the time this
        // callback runs.
        initHeadView();
        initHomeView();



    }
    /**
     * Fills the membership status text from the stored encryption status and toggles the progress
     * row; it also runs again from the refresh broadcast receiver.
     */
    @SuppressLint("ResourceAsColor")
    private void initHomeView()
    {
        Credit_info = (TextView) headView.findViewById(R.id.credit_info);
        control_progress_bar=(LinearLayout)headView.findViewById(R.id.control_progress_bar);
        String credit_text = null;
        String EncStatus = UserInfoUtil.getEncStatus(Application.getContext());
        // The stored status must not be null, since equals is called on it directly; "NONE" hides
        // the progress row and shows the non-member text.
        if(EncStatus.equals("NONE"))
        {
            control_progress_bar.setVisibility(View.GONE);
            credit_text = getString(R.string.nonenc);
        }else if(EncStatus.equals(""))
        {
            // An empty status is treated as not loaded yet: the progress row is shown and
            // credit_text stays null, which TextView displays as empty.
            control_progress_bar.setVisibility(View.VISIBLE);
        }
        else
        {
            control_progress_bar.setVisibility(View.GONE);
            // The stored value is used as epoch milliseconds and formatted in the default locale
            // as abbreviated month, two-digit day and four-digit year.
            long EncDate = UserInfoUtil.getEncDate(Application.getContext());
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "MMM dd, yyyy");
            String SEncDate = formatter.format(new Date(EncDate));
            String Encstring = null;
            // Only "gold" and "silver" map to a label; the two checks are independent and at most
            // one can match.
            if (EncStatus.equals("gold")){
                Encstring = getString(R.string.goldmembership);
            }
            if (EncStatus.equals("silver")){
                Encstring = getString(R.string.silvermembership);
            }
            // The final text stacks the start label with the plan name, the end label and the
            // formatted date, with blank lines between them.
            credit_text = getString(R.string.startenc) + " " + Encstring + "\n\n" + getString(R.string.endenc) + "\n\n" + SEncDate;
        }
        Credit_info.setText(credit_text);

    }
    private void initHeadView() {
        // Called at the start of every header build, so it runs on each onResume as well as on
        // first creation.
        MOTTManager.getInstance().getEncVIPstatus();
        network_error_hint_friend_layout = (LinearLayout) headView.findViewById(R.id.network_error_hint_friend_layout);
        UserInfoUtil.setWhetherWatchNewInfor(Application.getContext(), false);
        user_name_card = (TextView) headView.findViewById(R.id.user_name_card);
        VicId_TV = (TextView) headView.findViewById(R.id.VicId_TV);
        user_addressTV = (TextView) headView.findViewById(R.id.user_addressTV);
		user_ConstellationTV = (TextView) headView.findViewById(R.id.user_Constellationtv);
		user_headIV = (ImageView) headView.findViewById(R.id.user_headIV);
        signaturetv = (TextView) headView.findViewById(R.id.signaturetv);
        sex = (ImageView) headView.findViewById(R.id.sex_Imageview);
        check = (LinearLayout) headView.findViewById(R.id.friends_layout);
        pay = (LinearLayout) headView.findViewById(R.id.favorite_layout);

        profile = (LinearLayout) headView.findViewById(R.id.profile_layout);
        // Each row opens a separate activity with a plain intent; no result is requested, so
        // onActivityResult receives nothing from these.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent favorite_intent = new Intent(getActivity(),
                        RechargeActivity.class);
                startActivity(favorite_intent);
            }
        });
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent favorite_intent = new Intent(getActivity(),
                        ApplicationSettingActivity.class);
                startActivity(favorite_intent);
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent favorite_intent = new Intent(getActivity(),
                        PersonalHomePageActivity.class);
                startActivity(favorite_intent);
            }
        });
        user_name_card.setText(UserInfoUtil.getUserName(Application.getContext()));
        user_addressTV.setText(
                UserInfoUtil.getDistrict(Application.getContext()) + "   ");
        VicId_TV.setText(UserInfoUtil.getVICid(Application.getContext()));
        signaturetv.setText(UserInfoUtil.getSignature(Application.getContext()));
        // This stored constellation is only a fallback, because setConstellation below overwrites
        // it whenever a birth date is stored.
        user_ConstellationTV
                .setText(UserInfoUtil.getConstellation(Application.getContext()));
        UserInfoUtil.getUserSex(Application.getContext());
        sex.setVisibility(View.VISIBLE);
        // A stored sex of "1" shows the male icon and "2" the female icon; any other value hides
        // the icon, reversing the VISIBLE set just above.
        if (UserInfoUtil.getUserSex(Application.getContext()).equals("1")) {
            sex.setImageResource(R.drawable.me_man);
        } else if (UserInfoUtil.getUserSex(Application.getContext()).equals("2")) {
            sex.setImageResource(R.drawable.me_women);
        } else {
            sex.setVisibility(View.GONE);
        }
        setConstellation();
        setupViews();

    }




    private void setupViews() {
        setUserAvatarIv();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the stored avatar URL through the image loader, falling back to the bundled default
     * bitmap when the URL is empty or loading fails.
     */
    private void setUserAvatarIv() {
        String small = UserInfoUtil.getMiddleAvatar();
        // The equals call means the stored avatar value must not be null; an empty value also sets
        // the default drawable as the background behind the image.
        if (small.equals("")) {
            user_headIV.setBackgroundResource(R.drawable.default_avatar_small);
        }

        ImageLoader mImageLoader = ImageLoader.getInstance();

        DisplayImageOptions.Builder builder4 = new DisplayImageOptions.Builder();
        // Loaded avatars are cached in memory and on disk, and EXIF orientation is applied so
        // rotated photos display upright.
        builder4.cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true);
        if (TextUtils.isEmpty(small)) {
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.default_avatar_small);
            user_headIV.setImageBitmap(defaultBitmap);
        }
        else {
            mImageLoader.displayImage(small, user_headIV,
                    builder4.build(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        // Runs on load failure and replaces whatever the view shows with the
                        // decoded default avatar, using the application context for resources.
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // fall back to the default avatar
                            Bitmap defaultBitmap = BitmapFactory.decodeResource(Application.getContext().getResources(),
                                    R.drawable.default_avatar_small);
                            user_headIV.setImageBitmap(defaultBitmap);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {



                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
    }

    @Override
    protected void lazyLoad() {

    }


    @Override
    public void onResume() {
        // The receiver is registered on every resume and removed in onPause, so the registration
        // lives only while the fragment is in the foreground.
        IntentFilter filter = new IntentFilter("refreshEncStatus");
        getActivity().registerReceiver(mRefreshBroadcast, filter);
        // Re-reads all profile fields, so edits made in the personal page or settings screens
        // appear on return.
        initHeadView();
        super.onResume();

    }
    /**
     * Receiver for the "refreshEncStatus" action; it rebuilds only the status block and then
     * invalidates the root so it redraws.
     */
    private BroadcastReceiver mRefreshBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            initHomeView();
            headView.invalidate();

        }
    };
    @Override
    public void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that was not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mRefreshBroadcast);
    }

    /**
     * Derives the zodiac sign from the stored birth date and writes it into the constellation
     * view, leaving the earlier text in place when no birth date is stored.
     */
    private void setConstellation() {

        String birth = UserInfoUtil.getBirth(Application.getContext());
        // After removing dashes the value is expected to have year digits first, then two month
        // digits at index 4 to 6, with the day making up the rest.
        birth = birth.replace("-", "");
        if (birth.length()==0)
        {
            return;
        }
        // Values shorter than six characters make substring throw, and non-digit characters make
        // parseInt throw a NumberFormatException.
        int month = Integer.parseInt(birth.substring(4, 6).replace("-", ""));
        int day = Integer.parseInt(birth
                .substring(6, birth.length()).replace("-", ""));

        // month and day packed as MMDD for range checks
        int date = month * 100 + day;
        // For example, month 7 and day 15 give 715, which falls in the 622 to 722 range and
        // selects Cancer.
        if (321 <= date && date <= 420) {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.aries));
        } else if (421 <= date && date <= 520) {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.Taurus));
        } else if (521 <= date && date <= 621) {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.Gemini));
        } else if (622 <= date && date <= 722) {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.Cancer));
        } else if (723 <= date && date <= 822) {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.Leo));
        } else if (823 <= date && date <= 922) {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.Virgo));
        } else if (923 <= date && date <= 1022) {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.libra));
        } else if (1023 <= date && date <= 1122) {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.scorpio));
        } else if (1123 <= date && date <= 1221) {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.sagittarius));
        } else if (120 <= date && date <= 218) {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.aquarius));
        } else if (219 <= date && date <= 320) {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.Pisces));
        } else {
            user_ConstellationTV.setText(Application.getContext().getString(R.string.Capricorn));

        }
    }
}
