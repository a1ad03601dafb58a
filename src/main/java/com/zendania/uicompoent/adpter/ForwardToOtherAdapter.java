/*
 * Shows friends to forward to, one row per friend with a name and an avatar loaded by URL through
 * the shared ImageLoader. Names and avatar URLs are two parallel lists read at the same position,
 * so the avatar list must be at least as long as the name list.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.securecall.R;
import com.zendania.util.LinxunUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ForwardToOtherAdapter extends BaseAdapter{

	   private LayoutInflater mInflater;
			private Context mContext;
			/**
			 * Replaced by the constructor's lists; the getters return those same list objects, so
			 * a caller changing them changes the rows this adapter shows.
			 */
			List<String> list=new ArrayList<String>();//保存好友名字数据
			List<String> listAvatar=new ArrayList<String>();//保存好友头像数据
	
	 public ForwardToOtherAdapter(Context context,List<String> list,List<String> listAvatar) {  
	        mInflater = LayoutInflater.from(context);  
	        mContext=context;
	        this.list=list;
	        this.listAvatar=listAvatar;
	 }  
	 
	 public List<String> getNameList()
	 {
		 return list;
	 }
	 
	 public List<String> getAvatarList()
	 {
		 return listAvatar;
	 }
	 
	    
	 
	 @Override  
	    public int getCount() {  
	        return list.size();  
	    }  
	  
	    @Override  
	    public Object getItem(int position) {  
	        return list.get(position);  
	    }  
	  
	    @Override  
	    public long getItemId(int position) {  
	        // Ids come from the name's hashCode, so two friends with the same name get the same
	        // id.
	        return list.get(position).hashCode();  
	    }  
	  
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	    	ViewHolder vh;
	        if(null == convertView) 
	        {  
	        	convertView = mInflater.inflate(R.layout.forward_friends_listview_item, null);    
	            vh = new ViewHolder();   	    	     
	           vh.photoIv=(ImageView)convertView.findViewById(R.id.forward_friend_photo);//头像  
	           vh.nameTv=(TextView)convertView.findViewById(R.id.forward_friend_tv_name);//名字
	        
	           
	            convertView.setTag(vh);  
	               
	        }  
	        else 
	        {  
	        	
	            vh = (ViewHolder)convertView.getTag();  
	        }   
	     
	        
	       
	        String friendName=list.get(position);
	        vh.nameTv.setText(friendName);
	        // The default avatar is set first so a recycled row never keeps the previous friend's
	        // picture while the new one loads, or when the URL is null or empty.
	        vh.photoIv.setImageResource(R.drawable.default_avatar_small);
	        if(!TextUtils.isEmpty(listAvatar.get(position)))
	        {
	        	 ImageLoader.getInstance().displayImage(listAvatar.get(position), vh.photoIv, LinxunUtil.getDisplayOptionsForSmallIcon());	
	        }
	      
	        return convertView;
	    }  

	 
	 
	 class ViewHolder 
	 {   
		 ImageView photoIv; 
		 TextView  nameTv;
	 }
	 
}
