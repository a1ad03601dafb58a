/*
 * Hosts the album list fragment and passes the picked-image result straight back to whoever
 * started this screen.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendania.securecall.R;
import com.zendania.uicompoent.fragment.BucketImageFragment;
import com.zendania.util.MediaChooserUtil;

/**
 * Lists the picture albums (BucketImageFragment); the pictures picked further on come back here as
 * "img_list" and are handed to this screen's caller.
 */
public class SelectImgActivity extends LxBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_img_activity_layout);
        findViewById(R.id.select_img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment is added only on first creation, because after a recreation the fragment
        // manager restores it and adding it again would stack a second list. An explicit
        // SELECT_TYPE extra takes priority over the newSingle check, and without either the type
        // is 0.
        if (savedInstanceState == null) {
            // "newSingle" callers pick one picture; others may pick several.
            int selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE,
                    "newSingle".equals(getIntent().getStringExtra("NewSingImageSelect"))
                            ? MediaChooserUtil.SELECT_TYPE_SINGLE_CHOICE : 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.select_img_container, BucketImageFragment.getInstance(selectType)).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded for every result code. So when a pick is cancelled and the user
        // then backs out, the caller still receives that cancelled result and its data.
        if (requestCode == MediaChooserUtil.REQUEST_GET_IMG_LIST) {
            // A cancel leaves the album list open.
            setResult(resultCode, data);
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
