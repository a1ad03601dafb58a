/*
 * Hosts a list fragment for choosing a share target and passes the outcome of the follow-up
 * screens back to its own caller. onCreate reads the ShareObject from the intent. When the
 * "sharetofriend" extra is true, it also sets the title and adds ShareChatListFragment, with list
 * type 1, to the fragment container. enterFriendChatPromptView and enterChatFriendListView attach
 * the same ShareObject to an intent and start the given class for a result; setShareObj lets other
 * code attach it to an intent it builds itself. onActivityResult closes this screen with RESULT_OK
 * once a started screen reports success.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.ShareObject;
import com.zendania.securecall.R;

import roboguice.inject.InjectView;

public class ChoiceFriendShareActivity extends LxBaseFragmentActivity implements View.OnClickListener {
    @InjectView(R.id.top_left_view)
    LinearLayout top_left_view;

    @InjectView(R.id.top_title)
    TextView top_title;

    /**
     * Read once in onCreate and forwarded unchanged by each launch method, so those methods should
     * only run after onCreate.
     */
    public ShareObject object;
    private FragmentManager fm;
    private Fragment fragment;
    /**
     * Stays false unless the intent carries "sharetofriend"; the title and fragment are set up
     * only when it is true.
     */
    boolean shareToChat = false;

    /**
     * These request codes tell onActivityResult which launched screen is answering.
     */
    private static final int REQUEST_SHARETOFRIEND = 2;
    private static final int REQUEST_SHARETOCLUB = 1;
    private static final int REQUEST_SHARETODIRECTORY = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_friend_share_layout);

        object = (ShareObject)getIntent().getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);

        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if(getIntent().hasExtra("sharetofriend")){
            shareToChat = getIntent().getBooleanExtra("sharetofriend",false);
        }
        if(shareToChat){
            top_title.setText(getString(R.string.Choice_friend_share_choicefriend));
            fragment = new ShareChatListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(GlobalVar.LIST_TYPE,1);
            fragment.setArguments(bundle);
        }
        transaction.add(R.id.choice_friend_share_fragment, fragment, "fragment1");

        transaction.commit();
        top_left_view.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.top_left_view){
            finish();
        }
    }

    /**
     * Does nothing for a null friend. Otherwise the target gets both the share object and the
     * friend under "frienduser", and its reply comes back with request code 2.
     */
    public void enterFriendChatPromptView(FriendResultVO.FriendVO friendVO,Class<?> cls){
        if(friendVO != null){
            Intent intent = new Intent(ChoiceFriendShareActivity.this,cls);
            intent.putExtra(GlobalVar.SHARE_OBJ_KEY,object);
            intent.putExtra("frienduser",friendVO);
            startActivityForResult(intent, REQUEST_SHARETOFRIEND);

        }
    }

    public void setShareObj(Intent intent){
        intent.putExtra(GlobalVar.SHARE_OBJ_KEY,object);
    }

    /**
     * Unlike the friend path, this one has no null check. It passes the fixed fragment type 289
     * and flags the launch as coming from this screen; the reply arrives with request code 3.
     */
    public void enterChatFriendListView(Class<?> cls){
        Intent it = new Intent(this,cls);
        it.putExtra(GlobalVar.SHARE_OBJ_KEY,object);
        it.putExtra("fragment_type",289);
        it.putExtra("isfromChoiceShareToFriend",true);
        startActivityForResult(it,REQUEST_SHARETODIRECTORY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Request 1 counts as success on result code 1003 rather than RESULT_OK. RESULT_OK is -1,
        // so this check and the one below can never both match.
        if(requestCode == REQUEST_SHARETOCLUB && resultCode == 1003){
            setResult(RESULT_OK);
            finish();
        }

        // For example, a reply with request code 3 and RESULT_OK sets RESULT_OK here and finishes,
        // handing success back to whoever opened this activity; a cancelled reply leaves this
        // screen open.
        if(resultCode == RESULT_OK){
            //发送
            if(requestCode == REQUEST_SHARETOFRIEND){
                setResult(RESULT_OK);
                finish();
            }else if(requestCode == REQUEST_SHARETODIRECTORY){
                setResult(RESULT_OK);
                finish();
            }

        }

    }
}
