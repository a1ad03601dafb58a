/*
 * Shows the user's local friends from FriendDao in a list, filters them by nickname as the user
 * types, and returns the chosen ones as the activity result. The full list stays in friendVOs
 * while the search watcher rebuilds shownFriendVos, the list the CardAdpter displays. Publishing
 * turns each selected position into a JSON string with nickName, userId and headurl. These strings
 * go under "content", with "property" set to "111", in the result Intent before the activity
 * finishes.
 */
package com.zendania.uicompoent.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.activity.LxBaseActivity;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.CardAdpter;
import com.zendania.uicompoent.view.customwidget.LxEditText;
import com.zendania.util.LinxunUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 发送名片界面
 *
 */
public class CardComponent extends LxBaseActivity {

	private static final String TAG = CardComponent.class.getSimpleName();
	private CardAdpter cardAdpter = null;
	@InjectView(R.id.ivCardReturn)
	private ImageView ivCardReturn;
	@InjectView(R.id.tvCardPublish)
	private TextView tvCardPublish;
	@InjectView(R.id.pbCardSendProgressbar)
	private ProgressBar pbCardSendProgressbar;
	@InjectView(R.id.tvCardTip)
	private TextView tvCardTip;
	@InjectView(R.id.etCardSearch)
	private LxEditText etCardSearch;
	@InjectView(R.id.lvCardContantListView)
	private ListView lvCardContantListView;
	
	/**
	 * friendVOs holds every local friend; shownFriendVos is the filtered copy the adapter shows,
	 * and selection indexes point into it.
	 */
	List<FriendResultVO.FriendVO> friendVOs = null;
	List<FriendResultVO.FriendVO> shownFriendVos = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card);
		friendVOs = new ArrayList<FriendResultVO.FriendVO>();
		ivCardReturn.setOnClickListener(this);
		tvCardPublish.setOnClickListener(this);
		FriendDao dao = (FriendDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
		//加载本地联系人
		friendVOs = dao.getOwnFriends();
		shownFriendVos = new ArrayList<FriendResultVO.FriendVO>();
		// The shown list starts as a full copy, so nothing is filtered before the first keystroke.
		shownFriendVos.addAll(friendVOs);
		cardAdpter  = new CardAdpter(shownFriendVos, Application.getContext());
		lvCardContantListView.setAdapter(cardAdpter);
		//设置滑动监听
		LinxunUtil.setOnScrollListener(lvCardContantListView);
		pbCardSendProgressbar.setVisibility(View.GONE);
	    etCardSearch.setVisibility(View.VISIBLE);
	    lvCardContantListView.setVisibility(View.VISIBLE);
	    // The watcher is added after the adapter exists, because every callback it makes uses
	    // cardAdpter.
	    etCardSearch.addTextChangedListener(watcher);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCardReturn:
			hideInput();
			finish();
			break;
		case R.id.tvCardPublish:
			sendCard();
			break;
		default:
			break;
		}
		// The base class's click handling runs after this class's own cases.
		super.onClick(v);
	}
	private void sendCard() {
		HashSet<Integer> set = cardAdpter.getIsSelected();
		// With no friend selected, nothing is returned and the screen stays open.
		if(set==null || set.size()==0){
		    return;
		}
		
		// The selection set holds positions in shownFriendVos, so the filter must not change
		// between picking and sending.
		int[] cardid = new int[set.size()];
		int i = 0;
		Iterator<Integer> it = set.iterator();
		// HashSet iteration is not ordered by position, so the cards in the result follow the
		// set's order rather than the list's.
		while (it.hasNext()) {
			cardid[i] = it.next();
			LxLog.d("CARD","--->cardid[i]:"+cardid[i]);
			i++;
		}
		ArrayList<String> array = new ArrayList<String>();
		for (int j = 0; j < cardid.length; j++) {
			try {
				JSONObject jo = new JSONObject();
				// Concatenating with "" turns a null field into the text "null" instead of
				// throwing.
				jo.put("nickName",""+shownFriendVos.get(cardid[j]).getNickname()+"");
				jo.put("userId",""+shownFriendVos.get(cardid[j]).getUserid()+"");
				jo.put("headurl",""+shownFriendVos.get(cardid[j]).getAvatarSmall()+"");
				LxLog.d(TAG,"【send_card】---》"+jo.toString());
				array.add(jo.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("content", array);
		bundle.putString("property", "111");
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// The caller receives the cards through RESULT_OK and this Intent's extras.
		setResult(RESULT_OK, intent);
		hideInput();
		finish();
	}
	
	private void hideInput()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);        
        imm.hideSoftInputFromWindow(etCardSearch.getWindowToken() , 0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState!=null && outState.getBundle("savedInstanceState") != null && outState.getBundle("savedInstanceState").isEmpty() ==false) {
			onCreate(outState);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Both lists are emptied before the activity is torn down.
		if (friendVOs != null) {
			friendVOs.clear();
		}
		if (shownFriendVos != null) {
			shownFriendVos.clear();
		}
		super.onDestroy();
	}
	
	/**
	 * Filtering relies on the TextWatcher call order: beforeTextChanged empties the shown list and
	 * the selection, onTextChanged refills the list, and afterTextChanged refreshes the adapter.
	 */
	TextWatcher watcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			LxLog.d(TAG,"list size:"+shownFriendVos.size());
			//按昵称过滤联系人
			if(s != null && !s.toString().equals("")){
				for(int i = 0; i < friendVOs.size(); i++){
					if(friendVOs.get(i).getNickname().contains(s.toString())){
						shownFriendVos.add(friendVOs.get(i));
					}
				}
			}else{
				shownFriendVos.addAll(friendVOs);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			// Selection indexes point into the old shown list, so they are dropped before that
			// list changes.
			cardAdpter.clearSelected();
			shownFriendVos.clear();
		}
		@Override
		public void afterTextChanged(Editable s)
		{
			cardAdpter.notifyDataSetChanged();
			// An empty result shows a toast, and the search text stays as typed.
			if(cardAdpter.getCount()<1){
				Toast.makeText(Application.getContext(), Application.getContext().getResources().getString(R.string.toast_search_no_phonenum), Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
}
