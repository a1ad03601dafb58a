/*
 * Lists a country's provinces, received as a Serializable extra. A province with more than one
 * city opens AreaCityActivity, and any other province is picked directly as "country-province".
 * With isFromAreaActivity set it works in result mode, passing its own picks and the city screen's
 * results back as setting_city so AreaActivity can forward them. Without it, the pick is sent to
 * updateUserInfo and saved with UserInfoUtil.setDistrict once the server accepts it. countryName,
 * read once from the intent, prefixes every name built here.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AreaPrivonceActivity extends LxBaseActivity {
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightIV;

	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	@InjectView(R.id.area_listView)
	private ListView areaListView;
	private CountryLocationInfo.Country country;
	private List<CountryLocationInfo.Province> provinceList;
	private MyAdapter adapter;
	/**
	 * The country prefix; the empty default is replaced in initData with the countryName extra.
	 */
	String countryName = "";
	/**
	 * Last province picked directly, kept as a field so the response callback can rebuild the same
	 * "country-province" string.
	 */
	private String district = "";
	/**
	 * Request code for the city screen; onActivityResult forwards only results that carry it.
	 */
	private int REQUEST_CODE_PRIVONCE = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_layout);

		initData();
		addListener();
	}

	private void initData() {
		// Expects the country and countryName extras set by AreaActivity; with no extras getExtras
		// returns null and this line throws.
		Bundle bundle = getIntent().getExtras();
		countryName = bundle.getString("countryName");
		country = (CountryLocationInfo.Country) bundle.get("country");
		provinceList = country.getProvinces();

		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.area));
		rightIV.setVisibility(View.GONE);
		adapter = new MyAdapter();
		adapter.setList(provinceList);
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
				// Provinces with several cities open the city list; otherwise the province itself is chosen
				if (provinceList.get(position).getCities() != null
						&& provinceList.get(position).getCities().size() > 1) {
					Intent intent = new Intent(AreaPrivonceActivity.this,
							AreaCityActivity.class);
					// The Province goes as a Serializable extra and its prefix as provinceName:
					// country "A" and province "B" give "A-B".
					intent.putExtra("province", (Serializable) provinceList.get(position));
					intent.putExtra("provinceName", countryName + "-"
							+ provinceList.get(position).getProvincename());
					// In result mode the city screen is started for a result and flagged, so its
					// "A-B-C" comes back through onActivityResult.
					if (getIntent().getBooleanExtra("isFromAreaActivity", false)) {
						intent.putExtra("isFromAreaPrivonceActivity", getIntent()
								.getBooleanExtra("isFromAreaActivity", false));
						startActivityForResult(intent, REQUEST_CODE_PRIVONCE);
					} else {
						// Outside result mode this screen finishes, so backing out of the city
						// list skips the province list.
						startActivity(intent);
                        finish();
					}
				} else {
					network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
					// The network check also runs in result mode, where no request is made.
					if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
						network_error_hint_friend_layout
								.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						// A province with zero or one city is itself the pick.
						district = provinceList.get(position).getProvincename();
						if (getIntent().getBooleanExtra("isFromAreaActivity",
								false)) {
							Intent mIntent = new Intent();
							// "country-province", the form the city screen builds too.
							mIntent.putExtra("setting_city", countryName + "-"
									+ district);
							setResult(Activity.RESULT_OK, mIntent);
							finish();
						} else {
							// The request is asynchronous; the progress bar stays until a callback
							// hides it, and only an OK status saves the district and closes the
							// screen.
							RequestParams params = new RequestParams(getBaseContext());
							params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
							params.put("district", countryName + "-" + district);
							WhisperDataPrivoder.executeNetworkApi("/rest/3.3/user/updateUserInfo", params, new ResponseListener() {
								@Override
								public void onResponse(ResponseResult result) {
									if (result.status == ResponseResult.ResultStatus.OK) {
										UserInfoUtil.setDistrict(getApplicationContext(), countryName + "-" + district);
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
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results, a null intent or a missing setting_city leave this screen open.
		// Otherwise the value is copied into a new intent and returned, so AreaActivity gets the
		// city screen's "A-B-C".
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_PRIVONCE) {
				if (data != null) {
					if (data.hasExtra("setting_city")) {
						String area = data.getStringExtra("setting_city");
						Intent mIntent = new Intent();
						mIntent.putExtra("setting_city", area);
						setResult(Activity.RESULT_OK, mIntent);
						finish();
					}

				}
			}
		}
	}

	/**
	 * Province rows show an arrow only when the province has more than one city, the same test the
	 * click handler uses to open the city screen.
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Starts empty so getCount works before setList; setList keeps the caller's list rather
		 * than a copy.
		 */
		List<CountryLocationInfo.Province> list = new ArrayList<CountryLocationInfo.Province>();

		public void setList(List<CountryLocationInfo.Province> list) {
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
			// Every row reports id 0; the click handler goes by position.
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

				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			// The arrow visibility is set in both branches because a recycled row may still show
			// the previous province's state.
			if (list.get(position).getCities() != null
					&& list.get(position).getCities().size() > 1) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageView.setVisibility(View.GONE);
			}
			viewHolder.areaTv.setText(list.get(position).getProvincename());

			return converView;
		}

		class ViewHolder {
			TextView areaTv;
			ImageView imageView;
		}

	}
}
