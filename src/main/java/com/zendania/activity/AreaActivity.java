/*
 * Shows the country list read from a bundled JSON asset and handles the user's pick, as the first
 * step of a country, province, city chooser. A country with more than one province opens
 * AreaPrivonceActivity, and any other country is chosen outright. When launched with
 * isFromSettingActivity, the choice goes back to the caller as a setting_city result, and deeper
 * picks return through onActivityResult. Otherwise the choice is sent to the server's
 * updateUserInfo endpoint and stored with UserInfoUtil.setDistrict once the server accepts it. The
 * adapter and the click handler read the same list field, so a row position always names the same
 * country in both.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendania.dataprovider.CountryLocationInfo;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AreaActivity extends LxBaseActivity {

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightIV;

	@InjectView(R.id.area_listView)
	private ListView areaListView;
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;

	/**
	 * Parsed asset contents; list is its country list, handed to the adapter by reference and
	 * indexed by position in the click handler.
	 */
	private CountryLocationInfo countryLocationInfo;
	private List<CountryLocationInfo.Country> list;
	private CountryLocationInfo.Country country;
	private MyAdapter adapter;
	/**
	 * Request code for the province screen; onActivityResult forwards only results that carry it.
	 */
	private int REQUEST_CODE_COUNTRY = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_layout);

		initData();
		addListener();
	}


	private void initData() {
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.area));
		rightIV.setBackgroundResource(R.drawable.tringt__arrow);
		rightIV.setVisibility(View.GONE);

		// Looks up the same header view as rightIV, so the right-hand view ends up visible with no
		// background even though it was hidden just above.
		TextView mRightTv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setBackgroundResource(0);
		// The asset is read and parsed on the main thread during onCreate, and list must be set
		// before the adapter and the click handler use it.
		countryLocationInfo = getCountryLocationInfo();
		list = countryLocationInfo.getCountries();
		adapter = new MyAdapter();
		adapter.setList(list);
		areaListView.setAdapter(adapter);
	}


	private void addListener() {

			// Back closes the screen without setting a result.
			leftIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Network hint layout, looked up again on each click that picks a country directly.
			private LinearLayout network_error_hint_friend_layout;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Countries with several provinces open the province list; otherwise the country itself is chosen
				if (list.get(position).getProvinces() != null && list.get(position).getProvinces().size() > 1) {
					Intent intent = new Intent(AreaActivity.this,AreaPrivonceActivity.class);
					// The whole Country goes as a Serializable extra so the province screen can
					// read its provinces; the cast throws if Country is not Serializable.
					intent.putExtra("country", (Serializable) list.get(position));
					intent.putExtra("countryName", list.get(position).getCountryname());
					// In settings mode the province screen is started for a result and told it
					// came from here, so its pick flows back through onActivityResult.
					if(getIntent().getBooleanExtra("isFromSettingActivity", false)){

						intent.putExtra("isFromAreaActivity", getIntent().getBooleanExtra("isFromSettingActivity", false));
						startActivityForResult(intent, REQUEST_CODE_COUNTRY);
					}else{
						// Outside settings mode this screen finishes, so backing out of the
						// province list skips the country list.
						startActivity(intent);
                        finish();
					}

				} else {
					network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
					// The network check also runs in settings mode, where no request is made; with
					// no network nothing is chosen and only the hint shows.
					if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
						network_error_hint_friend_layout.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						// The district is the bare country name: a country "A" with zero or one
						// province yields "A", with no hyphen prefix.
						final String district = list.get(position).getCountryname();
						// Settings mode returns the name without any server call; the progress bar
						// shown just above goes away with the finished screen.
						if (getIntent().getBooleanExtra("isFromSettingActivity", false)) {
							Intent mIntent = new Intent();
							mIntent.putExtra("setting_city", district);
							setResult(Activity.RESULT_OK, mIntent);
							finish();
						} else {
							RequestParams params = new RequestParams(getBaseContext());
							params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
							params.put("district", district);
							// The request is asynchronous and the progress bar stays until a
							// callback hides it; only an OK status saves the district locally and
							// closes the screen, while other statuses and failures leave the list
							// open for another try.
							WhisperDataPrivoder.executeNetworkApi("/rest/3.3/user/updateUserInfo", params, new ResponseListener() {
								@Override
								public void onResponse(ResponseResult result) {
									if (result.status == ResponseResult.ResultStatus.OK) {
										UserInfoUtil.setDistrict(getApplicationContext(), district);
										toast(getString(R.string.setting_ok));
										progressBar.setVisibility(View.GONE);
										finish();
									} else {
										toast(getString(R.string.setting_faile));
										progressBar.setVisibility(View.GONE);
									}
								}

								@Override
								public void onFailure(int statusCode, String detailMessage) {
									toast(getString(R.string.setting_faile));
									progressBar.setVisibility(View.GONE);
								}
							});
						}
					} else {
						// Shows the no-network hint and passes it with 2000 to
						// LinxunUtil.dismissHintAfterTime.
						network_error_hint_friend_layout.setVisibility(View.VISIBLE);
						LinxunUtil.dismissHintAfterTime(
								network_error_hint_friend_layout, 2000);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Cancelled or unrelated results are ignored and this screen stays open. On success
			// the child's intent is passed up unchanged, so a setting_city built deeper, such as
			// "A-B" or "A-B-C", reaches the settings caller.
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == REQUEST_CODE_COUNTRY) {
					String area = data.getStringExtra("setting_city");
					Intent mIntent = new Intent();
					mIntent.putExtra("setting_city", area);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
	}

	/**
	 * Picks one of two bundled JSON assets based on AppInfoUtil.isComplexOrSimply() and parses it
	 * with Gson into CountryLocationInfo; if opening or reading throws IOException, the trace is
	 * printed and null is returned.
	 */
	private CountryLocationInfo getCountryLocationInfo(){
		CountryLocationInfo countryInfor = null;

		try{
			InputStream in;
			if(AppInfoUtil.isComplexOrSimply()){
				 in = getAssets().open("countryInfor.json");
			}else{
				in = getAssets().open("englishcountry.json");
			}

			Gson gson = new Gson();
			// Decodes the asset as UTF-8 whatever the platform default charset is.
			countryInfor = gson.fromJson(new InputStreamReader(in,"UTF-8"), CountryLocationInfo.class);

		}catch(IOException e){
			e.printStackTrace();
		}
		return countryInfor;

	}

	/**
	 * Country rows show an arrow only when the country has more than one province, the same test
	 * the click handler uses to open the province screen.
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Starts empty so getCount works before setList; setList keeps the caller's list rather
		 * than a copy.
		 */
		List<CountryLocationInfo.Country> list = new ArrayList<CountryLocationInfo.Country>();

		public void setList(List<CountryLocationInfo.Country> list) {
			this.list = list;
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
			// Every row reports id 0; the click handler goes by position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View converView,
				final ViewGroup parent) {
			ViewHolder viewHolder = null;
			// View-holder reuse: fresh rows are inflated and tagged with their child views, and
			// recycled rows read them back from the tag.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = getLayoutInflater().inflate(
						R.layout.area_item_layout, null);
				viewHolder.areaTv = (TextView) converView
						.findViewById(R.id.area_tv);
				viewHolder.imageView = (ImageView) converView
						.findViewById(R.id.open);

				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			// The arrow visibility is set in both branches because a recycled row may still show
			// the previous country's state.
			if (list.get(position).getProvinces() != null && list.get(position).getProvinces().size() > 1) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageView.setVisibility(View.GONE);
			}
			viewHolder.areaTv.setText(list.get(position).getCountryname());

			return converView;
		}

		class ViewHolder {
			TextView areaTv;
			ImageView imageView;
		}

	}
}
