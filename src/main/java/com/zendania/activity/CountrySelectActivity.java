/*
 * Lists the available countries as a single-choice list and returns the position of the tapped row
 * to the caller. The starting selection comes from the "key_curr_country_index" extra. The answer
 * goes back under the same key with RESULT_OK, so the index is a position in the list that
 * AppInfoUtil.getCountryInfos returns.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendania.Application;
import com.zendania.securecall.R;
import com.zendania.util.AppInfoUtil;

import java.util.ArrayList;

public class CountrySelectActivity extends LxBaseActivity {
	private ListView mCountryListView;
    ArrayAdapter<AppInfoUtil.CountryInfo> mArrayAdapter = null;
    private int mCurrentCIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.country_select_view);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
        	 // Defaults to 0 when the key is absent, and stays 0 when there are no extras at all.
        	 mCurrentCIndex = bundle.getInt("key_curr_country_index", 0);
		}
        initViews();

    }
    
    protected void initViews(){
        mCountryListView = (ListView) findViewById(R.id.select_country);
        // The adapter works on its own ArrayList copy, so clear() in onDestroy empties only that
        // copy.
        mArrayAdapter = new ArrayAdapter<AppInfoUtil.CountryInfo>(getBaseContext(), android.R.layout.simple_list_item_single_choice, new ArrayList<AppInfoUtil.CountryInfo>(AppInfoUtil.getCountryInfos(getBaseContext())));
        mCountryListView.setAdapter(mArrayAdapter);
        mCountryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent resultIntent = new Intent();
				// The position counts from 0 in the same order the adapter shows, matching the
				// index this screen accepts on entry.
				resultIntent.putExtra("key_curr_country_index", position);
                setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
        // Preselects a row only when the country list is non-empty.
        if(AppInfoUtil.getCountryInfos(Application.getContext()).size() > 0) {
            mCountryListView.setItemChecked(mCurrentCIndex, true);
        }
    }

    @Override
    protected void onDestroy() {
    	if (mArrayAdapter!=null) {
			mArrayAdapter.clear();
		}
        super.onDestroy();
    }
    
}
