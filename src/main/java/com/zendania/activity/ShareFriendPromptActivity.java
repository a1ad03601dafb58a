/*
 * Asks the user to confirm sharing with one friend. The friend comes in the intent as "frienduser"
 * and the ShareObject under GlobalVar.SHARE_OBJ_KEY. The screen shows the friend's avatar and
 * nickname. Confirming starts the chat through enterFriendChatView and returns RESULT_OK, while
 * cancelling only finishes.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.ShareObject;
import com.zendania.securecall.R;
import com.zendania.util.PrivateSettingUtils;
import com.zendania.util.UserSmallAvatar;

import roboguice.inject.InjectView;

public class ShareFriendPromptActivity extends LxBaseFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_share_tofriend_prompt);
        // Declared final so the confirm listener can capture it and pass it on when clicked.
        final FriendResultVO.FriendVO friendVO =(FriendResultVO.FriendVO) getIntent().getSerializableExtra("frienduser");
        object = (ShareObject)getIntent().getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);
        // The default avatar is set first, so the view has a placeholder before UserSmallAvatar
        // sets the friend's picture.
        prompt_image.setImageResource(R.drawable.default_avatar_small);
        UserSmallAvatar.setUserSmallAvatar(prompt_image,friendVO);
        prompt_name.setText(friendVO.getNickname());
        prompt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterFriendChatView(friendVO);
                // RESULT_OK tells the caller the share went ahead. Cancel finishes without setting
                // a result, so the caller sees RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        prompt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }





    /**
     * RoboGuice injects these views once setContentView has run, which is why onCreate sets the
     * content view before it touches any of them.
     */
    @InjectView(R.id.choice_share_tofriend_prompt_image)
    ImageView prompt_image;
    @InjectView(R.id.choice_share_tofriend_prompt_name)
    TextView prompt_name;
    @InjectView(R.id.choice_share_tofriend_prompt_ok)
    TextView prompt_ok;
    @InjectView(R.id.choice_share_tofriend_prompt_cancel)
    TextView prompt_cancel;

    /**
     * The share payload taken from the launching intent, passed unchanged to the chat screen.
     */
    ShareObject object;

    private void enterFriendChatView(FriendResultVO.FriendVO friendResultVO) {
        if (friendResultVO != null) {
            Intent friendDetaLilIntent= null;
            // NewSingleChatActivity is chosen only when PrivateSettingUtils does not mark the
            // friend as private.
            if(!PrivateSettingUtils.isFrdPrivate(friendResultVO)){
                friendDetaLilIntent = new Intent(ShareFriendPromptActivity.this,
                        NewSingleChatActivity.class);
            }

            // The chat screen gets the friend's id, the share object and the display name through
            // these extras.
            friendDetaLilIntent.putExtra("fragment2userid",friendResultVO.getUserid());
            friendDetaLilIntent.putExtra(GlobalVar.SHARE_OBJ_KEY,object);
            friendDetaLilIntent.putExtra("friendusername", friendResultVO.getNickname());
            startActivity(friendDetaLilIntent);
        }
    }



}
