/*
 * Lists the cities of one province passed in by AreaPrivonceActivity and records the user's pick
 * as provinceName plus "-" plus the city, where provinceName already holds "country-province".
 * When started with isFromAreaPrivonceActivity, the joined name goes back as a setting_city result
 * for the province screen to pass up. Otherwise it is sent to updateUserInfo and saved with
 * UserInfoUtil.setDistrict once the server accepts it. Cities are the last level, so every click
 * picks a value and rows never show the drill-down arrow.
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

import com.zendania.dataprovider.CountryLocationInfo;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AreaCityActivity extends LxBaseActivity {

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
	 * City list shared by reference with the adapter and indexed by position in the click handler.
	 */
	private List<CountryLocationInfo.City> cityList;
	private CountryLocationInfo.Province province;
	private MyAdapter adapter;
	/**
	 * Prefix for every saved or returned name, already in "country-province" form.
	 */
	String provinceDistrict;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_layout);

		initData();
		addListener();
	}

	private void initData() {
		// Expects the province and provinceName extras set by AreaPrivonceActivity; with no extras
		// getExtras returns null and this line throws.
		Bundle bundle = getIntent().getExtras();
		province = (CountryLocationInfo.Province) bundle.get("province");
		provinceDistrict = bundle.getString("provinceName");
		cityList = province.getCities();

		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.area));
		rightIV.setVisibility(View.GONE);

		adapter = new MyAdapter();
		adapter.setList(cityList);
		areaListView.setAdapter(adapter);
	}

	private void addListener() {
			leftIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});


		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private LinearLayout network_error_hint_friend_layout;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The network check runs even in result mode, where no request is made.
				network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
				if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
					network_error_hint_friend_layout
							.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);

					// For provinceName "A-B" and city "C", the name sent or returned is "A-B-C".
					final String district = cityList.get(position).getCityname();
					if (getIntent().getBooleanExtra(
							"isFromAreaPrivonceActivity", false)) {
						// Result mode: returns the joined name without a server call so the
						// province screen can forward it.
						Intent data = new Intent();
						data.putExtra("setting_city", provinceDistrict + "-"
								+ district);
						setResult(Activity.RESULT_OK, data);
						finish();
					} else {
						RequestParams params = new RequestParams(getBaseContext());
						params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
						params.put("district", provinceDistrict + "-" + district);
						// Only an OK status saves the same joined string locally and closes the
						// screen; other statuses and failures hide the progress bar and keep the
						// list open.
						WhisperDataPrivoder.executeNetworkApi("/rest/3.3/user/updateUserInfo", params, new ResponseListener() {
							@Override
							public void onResponse(ResponseResult result) {
								if (result.status == ResponseResult.ResultStatus.OK) {
									UserInfoUtil.setDistrict(getApplicationContext(), provinceDistrict + "-" + district);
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
					network_error_hint_friend_layout
							.setVisibility(View.VISIBLE);
					LinxunUtil.dismissHintAfterTime(
							network_error_hint_friend_layout, 2000);
				}

			}

		});
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Starts empty so getCount works before setList; setList keeps the caller's list, not a
		 * copy.
		 */
		List<CountryLocationInfo.City> list = new ArrayList<CountryLocationInfo.City>();

		public void setList(List<CountryLocationInfo.City> list) {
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
			// Every row reports id 0; clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(final int position, View converView,
				final ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = getLayoutInflater().inflate(
						R.layout.area_item_layout, null);
				viewHolder.areaTv = (TextView) converView
						.findViewById(R.id.area_tv);
				viewHolder.imageView = (ImageView) converView
						.findViewById(R.id.open);
				// The arrow is hidden once, when the row is inflated; nothing shows it again, so
				// recycled rows keep it hidden.
				viewHolder.imageView.setVisibility(View.GONE);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			viewHolder.areaTv.setText(list.get(position).getCityname());

			return converView;
		}

		class ViewHolder {
			TextView areaTv;
			ImageView imageView;
		}

	}
}
