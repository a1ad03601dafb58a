/*
 * Offers the first step of sharing: the ShareObject built from the launching intent can go to a
 * friend or to favorites, or the user can cancel. Each target is opened with
 * startActivityForResult and carries the share object under GlobalVar.SHARE_OBJ_KEY. When a target
 * reports RESULT_OK, onActivityResult finishes this screen so the whole flow closes. At creation
 * the activity also registers itself with GloableConfig.addPublishActivity.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.common.GloableConfig;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.ShareObject;
import com.zendania.securecall.R;
import com.zendania.util.ShareTools;

import roboguice.inject.InjectView;

public class ShareListActivity extends LxBaseFragmentActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GloableConfig.addPublishActivity(this);
        setContentView(R.layout.choice_share);
        // ShareTools builds the payload from the incoming intent. A null result means there is
        // nothing to share, so the screen finishes.
        object= ShareTools.getShareObject(this,getIntent());
        if (object == null) {
            finish();
        }

        // Each target has both a row layout and a button that lead to the same action, so each
        // pair shares one case in onClick.
        share_tofavorites.setOnClickListener(this);
        share_tofriend.setOnClickListener(this);
        choice_share_cancle.setOnClickListener(this);
        share_tofavorites_image.setOnClickListener(this);
        share_tofriend_image.setOnClickListener(this);
    }

    @InjectView(R.id.choice_share_tofavorites)
    LinearLayout share_tofavorites;
    @InjectView(R.id.choice_share_tofavorites_image)
    Button share_tofavorites_image;
    @InjectView(R.id.choice_share_tofriend)
    LinearLayout share_tofriend;
    @InjectView(R.id.choice_share_tofriend_image)
    Button share_tofriend_image;
    @InjectView(R.id.choice_share_cancle)
    TextView choice_share_cancle;

    private ShareObject object;

    /**
     * REQUEST_FRIEND and REQUEST_FAVORITES are started from this class. The other codes reach
     * onActivityResult through enterChatView callers.
     */
    private static final int REQUEST_CLUB = 11;
    private static final int REQUEST_FRIEND = 12;
    private static final int REQUEST_FAVORITES = 13;
    private static final int REQUEST_COMMUNITY = 14;


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.choice_share_tofriend:
            case R.id.choice_share_tofriend_image:
                // The friend picker gets the share object and the sharetofriend flag. Its
                // RESULT_OK comes back under REQUEST_FRIEND.
                Intent intent = new Intent(this, ChoiceFriendShareActivity.class);
                intent.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
                intent.putExtra("sharetofriend", true);
                startActivityForResult(intent, REQUEST_FRIEND);
                break;

            case R.id.choice_share_tofavorites:
            case R.id.choice_share_tofavorites_image:
                // Favorites goes through enterChatView, which attaches the same share object
                // extra.
                enterChatView(FavoriteActivity.class, REQUEST_FAVORITES);
                break;

            case R.id.choice_share_cancle:
                finish();
                break;

        }

    }

    /**
     * Starts clazz for a result with the share object attached. The request code passed in decides
     * how onActivityResult reacts when that screen returns.
     */
    public void enterChatView(Class<?> clazz, int requestcode) {
        Intent intent = new Intent(this,clazz);
        intent.putExtra(GlobalVar.SHARE_OBJ_KEY,object);
        startActivityForResult(intent,requestcode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes this screen. A target that is cancelled or left with back returns
        // here, so the user can choose again. Each of the four known codes finishes, and any other
        // code is ignored.
        if (resultCode == RESULT_OK) {


            if (requestCode == REQUEST_CLUB) {
                finish();

            } else if (requestCode == REQUEST_FRIEND) {
                finish();
            } else if (requestCode == REQUEST_COMMUNITY) {
                finish();
            }  else if (requestCode == REQUEST_FAVORITES) {
                finish();
            }
        }
    }






    @Override
    protected void onDestroy() {
        // Drops this activity's reference to the share payload before teardown.
        if(object!=null){
            object = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
