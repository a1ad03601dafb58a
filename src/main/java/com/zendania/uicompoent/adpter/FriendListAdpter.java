/*
 * Lists friends by nickname and mobile number, inflating each row once and rebinding its cached
 * text views when the row is reused.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zendania.dataprovider.Friend;
import com.zendania.securecall.R;

import java.util.ArrayList;

public class FriendListAdpter extends BaseAdapter{
	
	private ArrayList<Friend> list=new ArrayList<Friend>();
	/**
	 * Shared across calls and overwritten by every getView, so it only refers to the holder of the
	 * row bound last.
	 */
	private ViewHolder holder = null ; 
	private LayoutInflater mInflater;
	private Context context;
	public FriendListAdpter(Context context,ArrayList<Friend> list) {
		this.list=list;
		this.context=context;
		mInflater = LayoutInflater.from(context); 
	}

	@Override
	public int getCount() {
		return  list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Friend; the Friend is only reachable through the
		// list given to the constructor.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		/*
		 * 如果传入的convertView为null,则表示没有可以复用的view,
		 * 这时就需要主动创建一个view了。否则会重复创建复用的view
		 */
		if (convertView == null) {
			// Inflated without a parent, so the root's layout_ attributes from the item layout are
			// not applied.
			convertView = mInflater.inflate(R.layout.friendlistadpter, null);
			
			/*
			 * 创建一个ViewHolder用来存储view中的UI组件
			 */
			holder = new ViewHolder();
			
			holder.textview_name = (TextView) convertView.findViewById(R.id.textview_name);
			holder.textview_phone = (TextView) convertView.findViewById(R.id.textview_phone);
			holder.button_call = (Button) convertView.findViewById(R.id.button_call);
			
			//把设置好属性的holder绑定到view中用于以后复用
			convertView.setTag(holder);  
		} else {
			//否则直接获取绑定的holder
			holder = (ViewHolder) convertView.getTag();  
		}
		
		// Both values come straight from the list passed to the constructor, which the adapter
		// keeps as given.
		holder.textview_name.setText(list.get(position).getNickname());
		holder.textview_phone.setText(list.get(position).getMobilephone());
		
		return convertView;
	}
	 /**
	  * One instance per inflated row, stored as that row's tag.
	  */
	 public class ViewHolder{   
		 private TextView textview_name;
		 private  TextView textview_phone;
		 private  Button button_call;
		 }

}
