/*
 * Lists friends to start a chat with, each row showing a display name and an avatar bitmap.
 * getView inflates a row once, keeps its views in a ViewHolder tag, and rebinds name and picture
 * for the current friend.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.dataprovider.Friend;
import com.zendania.securecall.R;

import java.util.ArrayList;

public class NewChatAdpter  extends BaseAdapter{

	Context mContext;
	ArrayList<Friend> friends=new ArrayList<Friend>();
	/**
	 * Shared by all getView calls; each call overwrites it with the holder of the row it binds.
	 */
	private ViewHolder holder = null ; 
	private LayoutInflater mInflater;
	
	public NewChatAdpter(Context context,ArrayList<Friend> friend) {
		mContext=context;
		this.friends=friend;
		mInflater = LayoutInflater.from(context); 
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes if the list is reordered.
		return position;
	}
 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/*
		 * 如果传入的convertView为null,则表示没有可以复用的view, 这时就需要主动创建一个view了。否则
		 * 会重复创建复用的view
		 */
		if (convertView == null) {
			
			
			convertView = mInflater.inflate(R.layout.newchat_listview_item, null);
			/*
			 * 创建一个ViewHolder用来存储view中的UI组件
			 */
			holder = new ViewHolder();
			holder.newchat_listview_iv = (ImageView) convertView.findViewById(R.id.newchat_listview_iv);
			holder.newchat_listview_tv = (TextView) convertView.findViewById(R.id.newchat_listview_tv);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The remarks name wins over the nickname; when both are null the text is set to empty, so
		// a recycled row does not keep the previous friend's name.
		if(friends.get(position).getRemarksname()!=null){
			holder.newchat_listview_tv.setText(friends.get(position).getRemarksname());
		}else if(friends.get(position).getNickname()!=null){
			holder.newchat_listview_tv.setText(friends.get(position).getNickname());
		}else{
			holder.newchat_listview_tv.setText("");
		}
		
		if(friends.get(position).getHeadiconbitmap()!=null){
			// The avatar is set as the view's background, not its image source, from the friend's
			// bitmap or else the default small avatar.
			holder.newchat_listview_iv.setBackgroundDrawable(new BitmapDrawable(friends.get(position).getHeadiconbitmap()));
		}else{
			holder.newchat_listview_iv.setBackgroundResource(R.drawable.default_avatar_small);
		}
		
		return convertView;
	}

	public class ViewHolder {
		private ImageView newchat_listview_iv;
		private TextView newchat_listview_tv;

	}
}
