/*
 * Shows collected messages in a pull-to-refresh list that loads one page at a time from
 * CollectionMessageManager, with a text filter in a list header. onViewCreated builds the adapter
 * and header, then calls loadData, which clears the shared messages list and asks for a first page
 * through requestCollectionMsg. Pulling up from the end calls loadMoreData, which passes the last
 * row's collection time and appends the page that comes back. The adapter shows either messages or
 * the filtered searchReslut, and deletion removes a row from messages once the manager's callback
 * arrives.
 */
package com.zendania.uicompoent.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendania.Application;
import com.zendania.activity.FavoriteActivity;
import com.zendania.activity.FavoriteDetailsActivity;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.CollectMsgResult;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.MsgType;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.FavoriteAdapter;
import com.zendania.util.CollectionMessageManager;
import com.zendania.util.LinxunCoreUiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Pull-up at the end of the list reaches onPullUpToRefresh, which asks for the next page.
 */
public class FavoriteFragment extends LxBaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Inflated in onViewCreated and added as a list header, so every row position is shifted by
	 * one header.
	 */
	View topSearch;

	private EditText et_favorite_serarch;

	/**
	 * Hidden when a first page comes back empty and shown again when it has rows.
	 */
	private LinearLayout llFavoriteHeader;

	@InjectView(R.id.rlFavoriteBg)
	private RelativeLayout rlFavoriteBg;

	public FavoriteFragment() {

	}

	/**
	 * Stays null until getContentType or setContentType runs; getContentType fills in TYPE_ALL.
	 */
	private ContentType contentType;

	@InjectView(R.id.pl_favorite)
	private PullToRefreshListView pl_favorite;

	// 控制显示内容类型
	public static enum ContentType implements Serializable {
		/**
		 * Both switches map each constant to a MsgType, and TYPE_ALL passes a null type. A new
		 * constant needs a case in loadDataByContentType and loadMoreData, or no request is sent
		 * for it.
		 */
		TYPE_ALL, TYPE_TEXT, TYPE_AUDIO, TYPE_LOACATION, TYPE_VIDEO, TYPE_IMAGE, TYPE_IMAGE_TEXT, TYPE_NOTE
	};

	private FavoriteAdapter mAdapter;

	private ListView mListView;

	@InjectView(R.id.loadBar)
	private View loadView;

	// 存放消息列表数据
	private ArrayList<CollectionMessage> messages = null;

	/**
	 * Replaced on every non-empty edit of the search box; the adapter points at it while the box
	 * has text.
	 */
	private ArrayList<CollectionMessage> searchReslut = null;

	/**
	 * Counts first-page requests. Each callback compares the number it captured with this value.
	 */
	private int firstPageLoads;

	// 当前是否是显示在收藏页面的内容
	private boolean isFavorite;

	/**
	 * Read only in onViewCreated for the background colour, so it must be set before the view is
	 * created.
	 */
	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean getIsFavorite() {
		return isFavorite;
	}

	@InjectView(R.id.pri_space_empty_iv)
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.favorite_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		contentType = getContentType();

		messages = new ArrayList<CollectionMessage>();

		searchReslut = new ArrayList<CollectionMessage>();

		mAdapter = new FavoriteAdapter(getActivity());

		// The adapter gets the same list object. Later clear and addAll calls on messages show up
		// after notifyDataSetChanged without another setList.
		mAdapter.setList(messages);

		mListView = pl_favorite.getRefreshableView();

		topSearch = getActivity().getLayoutInflater().inflate(
				R.layout.favorite_top_search_layout, null);

		llFavoriteHeader = (LinearLayout) topSearch
				.findViewById(R.id.llFavoriteHeader);

		et_favorite_serarch = (EditText) topSearch
				.findViewById(R.id.et_favorite_serarch);
		et_favorite_serarch.addTextChangedListener(watcher);

		// The header is added before setAdapter because on older platform versions ListView
		// accepts headers only before an adapter is set.
		mListView.addHeaderView(topSearch);

		// Only pulling from the end is enabled, so onPullDownToRefresh is never needed.
		pl_favorite.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		pl_favorite.setOnRefreshListener(this);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the search header row opens nothing.
				if (position < mListView.getHeaderViewsCount()) {
					return;
				}
				// Row positions include the search header added to the list, so the header count
				// is subtracted to index into the list shown: messages, or the search results.
				CollectionMessage collectionMessage = mAdapter.getList()
						.get(position - mListView.getHeaderViewsCount());

				// Only audio, text and picture rows open the details screen; other types do
				// nothing on a tap. The host activity receives the result because
				// startActivityForResult is called on it.
				if (MsgType.AUDIO == collectionMessage.getMsgType()
						|| MsgType.TEXT == collectionMessage.getMsgType()
						|| MsgType.PICTURE == collectionMessage.getMsgType()) {
					Intent intent = new Intent(Application.getContext(),
							FavoriteDetailsActivity.class);
					// 放收藏详情中要显示的对象
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("message", collectionMessage);
					intent.putExtras(mBundle);
					getActivity().startActivityForResult(intent, FavoriteActivity.REQUEST_CODE_DETAILS);
				}
			}
		});

		if (getIsFavorite()) {
			rlFavoriteBg.setBackgroundColor(Application.getContext()
					.getResources().getColor(R.color.app_gray_bg));
		}

		loadData(getContentType());

	}

	/**
	 * Matches only TEXT messages whose content contains keyWord as a case-sensitive substring:
	 * "Hi" matches "Hi there" but not "hi there". Only pages already loaded are searched.
	 */
	private ArrayList<CollectionMessage> getSearchResult(
			ArrayList<CollectionMessage> lists, String keyWord) {

		ArrayList<CollectionMessage> results = new ArrayList<CollectionMessage>();

		int j = lists.size();

		for (int i = 0; i < j; i++) {
			if (MsgType.TEXT == lists.get(i).getMsgType()
					&& lists.get(i).getContent().contains(keyWord)) {
				results.add(lists.get(i));
			}
		}

		return results;
	}

	/**
	 * Points the adapter back at messages before appending. After a page is appended, the list
	 * shows every loaded message even if the search box still has text.
	 */
	protected void refeshData(ArrayList<CollectionMessage> collectionMessages) {
		if (null == messages) {
			messages = new ArrayList<CollectionMessage>();
		}
		mAdapter.setList(messages);
		if (null != collectionMessages) {
			messages.addAll(collectionMessages);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 消息列表是否为空的回调
	 */
	public interface MsgDataEmptyListener {
		/**
		 * 收藏界面列表不为空
		 */
		public void onMsgNotEmpty();

		/**
		 * 收藏界面的列表为空
		 */
		public void onMsgEmpty();
	}

	/**
	 * Runs after each edit. Any text re-filters the loaded messages, and an empty box restores the
	 * full list.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String value = et_favorite_serarch.getText().toString();
			if (!TextUtils.isEmpty(value)) {
				searchReslut = getSearchResult(messages, value);
				mAdapter.setList(searchReslut);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.setList(messages);
				mAdapter.notifyDataSetChanged();
			}

		}

	};

	/**
	 * 根据内容类型进行分类加载
	 * 
	 * @param contentType
	 */
	private void loadDataByContentType(ContentType contentType) {
		// Resets the mode because an earlier empty page may have set it to DISABLED. The list
		// stays hidden behind the loading bar until the callback arrives.
		pl_favorite.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setVisibility(View.GONE);
		loadView.setVisibility(View.VISIBLE);
		switch (contentType) {
		case TYPE_ALL:
			// 0L is the collection-time bound for every first page.
			requestCollectionMsg(0L, null);
			break;
		case TYPE_TEXT:
			requestCollectionMsg(0L,
					MsgType.TEXT);
			break;
		case TYPE_AUDIO:
			requestCollectionMsg(0L,
					MsgType.AUDIO);
			break;
		case TYPE_LOACATION:
			requestCollectionMsg(0L,
					MsgType.LOCATION);
			break;
		case TYPE_IMAGE:
			requestCollectionMsg(0L,
					MsgType.PICTURE);
			break;
		case TYPE_VIDEO:
			requestCollectionMsg(0L,
					MsgType.VIDEO);
			break;
		case TYPE_IMAGE_TEXT:
			requestCollectionMsg(0L,
					MsgType.IMAGE_TEXT);
			break;
		case TYPE_NOTE:
			requestCollectionMsg(0L,
					MsgType.NOTE);
			break;
		}
	}

	/**
	 * 删除收藏消息
	 * 
	 * @param msgItem
	 */
	protected void doDelChatRecord(final CollectionMessage msgItem) {
		// onDeleted removes msgItem from messages and then picks the view: the list if rows
		// remain, otherwise the empty view.
		loadView.setVisibility(View.GONE);
		List<CollectMsgResult.MsgIdItem> idItems = buildDelItemList(msgItem);
		CollectionMessageManager.requestDeleteMsg(idItems,
				new CollectionMessageManager.OnMsgDeleteListener() {
					@Override
					public void onDeleted(boolean result,
							List<CollectMsgResult.MsgIdItem> idItems) {
						refeshDataForRemove(msgItem);
						boolean hasData = messages != null
								&& messages.size() > 0;
						if (hasData) {
							mListView.setVisibility(View.VISIBLE);
							loadView.setVisibility(View.GONE);
						} else {
							mListView.setVisibility(View.GONE);
							loadView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	protected List<CollectMsgResult.MsgIdItem> buildDelItemList(
			CollectionMessage toDelMsg) {
		List<CollectMsgResult.MsgIdItem> msgIdItems = new ArrayList<CollectMsgResult.MsgIdItem>();
		// The local id goes out as a string, paired with the server message id.
		CollectMsgResult.MsgIdItem msgIdItem = CollectionMessageManager.buildMsgItem(
				String.valueOf(toDelMsg.getId()), toDelMsg.getMessageid());
		msgIdItems.add(msgIdItem);
		return msgIdItems;
	}

	public void loadData(ContentType contentType) {
		setContentType(contentType);
		if (messages != null) {
			// clear() keeps the list object the adapter holds, so the adapter does not need to be
			// set again.
			messages.clear();
		}
		mAdapter.notifyDataSetChanged();
		loadDataByContentType(contentType);
	}

	public ContentType getCurrentType() {
		return contentType;
	}

	/**
	 * If no rows are loaded, lastMsgItem stays null and no request is sent.
	 */
	private void loadMoreData(ContentType mContentType) {
		CollectionMessage lastMsgItem = null;

		if (null != messages && messages.size() > 0) {
			lastMsgItem = messages.get(messages.size() - 1);
		}

		if (null != lastMsgItem) {
			switch (mContentType) {
			case TYPE_ALL:
				// The last row's collection time bounds the next page; a page of 0 or null results
				// disables further pulls.
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(), null);
				break;
			case TYPE_TEXT:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.TEXT);
				break;
			case TYPE_AUDIO:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.AUDIO);
				break;
			case TYPE_LOACATION:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.LOCATION);
				break;
			case TYPE_IMAGE:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.PICTURE);
				break;
			case TYPE_VIDEO:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.VIDEO);
				break;
			case TYPE_IMAGE_TEXT:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.IMAGE_TEXT);
				break;
			case TYPE_NOTE:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.NOTE);
				break;
			}
		}
	}

	private void requestMoreCollectMsg(long maxTime, MsgType msgType) {
		CollectionMessageManager.requestCollectionMessage(maxTime, msgType,
				new CollectionMessageManager.OnMsgLoadFinishedListener() {
					@Override
					public void onLoadFinished(long maxCollectionTime,
							MsgType type, List<CollectionMessage> results) {
						// Ends the pull indicator before anything else. An empty or null page then
						// turns off pulling.
						pl_favorite.onRefreshComplete();
						setLvFooterVisible(results);
						if (results == null || results.size() == 0) {
							return;
						}
						// The cast assumes the manager delivers an ArrayList.
						ArrayList<CollectionMessage> moreMsgItems = (ArrayList<CollectionMessage>) results;
						refeshData(moreMsgItems);
					}
				}, false);
	}

	@Override
	public void onResume() {
		// The proximity sensor manager may be absent, so it is checked before being disabled.
		if (null != LinxunCoreUiHelper.getmProximitySensorManager()) {
			LinxunCoreUiHelper.getmProximitySensorManager().disable(true);
		}
		checkAndLoadData();
		super.onResume();
	}

	/**
	 * messages is set in onViewCreated, so after the view exists this only redraws the current
	 * rows.
	 */
	private void checkAndLoadData() {
		if (null == messages) {
			loadDataByContentType(contentType);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		if (null != LinxunCoreUiHelper.getmProximitySensorManager()) {
			LinxunCoreUiHelper.getmProximitySensorManager().disable(true);
		}
		// Leaving the screen stops any recording and clears the shared playback flag.
		LinxunCoreUiHelper.stopRecord();
		GlobalVar.canRecordPlay = false;
		super.onPause();
	}

	private void requestCollectionMsg(long maxCollectTime, MsgType type) {
		// Only the latest first-page load fills the list; an earlier one still running would add
		// its rows a second time.
		final int load = ++firstPageLoads;
		CollectionMessageManager.requestCollectionMessage(maxCollectTime, type,
				new CollectionMessageManager.OnMsgLoadFinishedListener() {
					@Override
					public void onLoadFinished(long maxCollectionTime,
							MsgType type, List<CollectionMessage> results) {
						// Example: two type switches send loads 1 and 2; when load 1's callback
						// arrives, firstPageLoads is 2, so it returns and only load 2 fills the
						// list.
						if (load != firstPageLoads) {
							return;
						}
						// Both calls can set DISABLED on an empty page; only loadDataByContentType
						// turns pulling back on.
						setLvFooterVisible(results);
						setEmptyViewVisible(results);
						mListView.setVisibility(View.VISIBLE);
						loadView.setVisibility(View.GONE);
						// The cast assumes the manager delivers an ArrayList. A null result
						// reaches refeshData, which adds nothing for it.
						ArrayList<CollectionMessage> collectionMessages = (ArrayList<CollectionMessage>) results;
						refeshData(collectionMessages);
					}

					// An empty first page disables pulling, hides the search header and shows the
					// empty view.
					private void setEmptyViewVisible(
							List<CollectionMessage> results) {
						if (results == null || results.size() == 0) {
							pl_favorite.setMode(PullToRefreshBase.Mode.DISABLED);
							llFavoriteHeader.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						} else {
							llFavoriteHeader.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
					}
				}, false);
	}

	public ContentType getContentType() {
		if (null == contentType) {
			contentType = ContentType.TYPE_ALL;
		}
		return contentType;
	}

	public void setContentType(ContentType mContentType) {
		this.contentType = mContentType;
	}

	/**
	 * Only ever disables pulling. Nothing here turns it back on, so the next type load has to
	 * reset the mode.
	 */
	private void setLvFooterVisible(List<CollectionMessage> msgItems) {
		if (msgItems == null || msgItems.size() == 0) {
			pl_favorite.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * Removes the first row whose id equals msgItem's id, then redraws. A message that is not
	 * found leaves the list unchanged.
	 */
	protected void refeshDataForRemove(CollectionMessage msgItem) {
		for (int i = 0; i < messages.size(); i++) {
			if (msgItem.getId() == messages.get(i).getId()) {
				messages.remove(i);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	// --------------------refresh--------------------------

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the current content type, so a page is requested with the same filter as the first
		// page.
		loadMoreData(getContentType());
	}
}
