/*
 * Full-screen zoomable viewer for one avatar. It loads the image path from the `friendBigAvatar`
 * intent extra through `ImageLoader` and shows a default large avatar when the extra is absent.
 */
package com.zendania.activity;

import android.os.Bundle;

import com.zendania.securecall.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class ShowSomeoneBigAvatarActivity  extends LxBaseActivity{
	
	
	private PhotoView bigAvatarIv;
	private String bigAvatarPath;
	public static String FRIEND_BIG_AVATAR = "friendBigAvatar";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.someone_big_avatar_layout);
		// Views must be bound before `initData` uses `bigAvatarIv`.
		initView();
		initData();
	}

	private void initData() {
		bigAvatarPath = getIntent().getStringExtra(
				FRIEND_BIG_AVATAR);
		if (bigAvatarPath != null) {
			ImageLoader.getInstance().displayImage(bigAvatarPath, bigAvatarIv);
		} else {
			bigAvatarIv
					.setImageResource(R.drawable.default_avatar_big);
		}

	}

	private void initView() {
		 bigAvatarIv=(PhotoView)findViewById(R.id.someone_big_avatar_iv);
		 
	}
}
