/*
 * Decides in onCreate whose account is charged, loads the package list into PackageAdapter when
 * the view is made, and lets Pay act on the single checked row. Pay disables its button, then
 * chains createOrder and queryOrder through WhisperDataPrivoder callbacks; each outcome either
 * re-enables the button or leaves the page. orderedPackage is the only state carried between taps:
 * it is set once an order is placed and cleared once that order is paid. Every callback checks
 * getActivity first, because answers can arrive after the fragment has left its activity.
 */
package com.zendania.uicompoent.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.activity.PaySuccessRefreshActivity;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.ExchangeQueryPackageResultVo;
import com.zendania.dataprovider.ExchangeQueryPackageResultVo.ExchangeQueryVo;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.network.ServerInterface;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.BaseListAdapter;
import com.zendania.util.ServerAddressManager;
import com.zendania.util.UserInfoUtil;

import java.util.Locale;

/**
 * Purchase page of RechargeActivity: lists the packages of productList and buys the picked one for
 * the user, or for a friend when opened from the gift page (arguments friendUserId, friendUserName,
 * isFromGiftPage, friendChargeValidityPeriod). Pay places an order (createOrder) on the payment
 * server and asks whether it is paid (queryOrder: 2000 paid); the server takes the payment itself.
 * While the order is unpaid, Pay asks again for the same package. A paid order opens
 * PaySuccessRefreshActivity, which waits for the new grade.
 */
public class rechargePackageFragment extends Fragment {

	private static final String API_CREATE_ORDER = "createOrder";
	private static final String API_QUERY_ORDER = "queryOrder";

	private View loadingView;
	private ListView packageList;
	private Button payButton;
	private PackageAdapter adapter;

	private boolean isFromGiftPage;
	private String payForUserId;
	private String friendUserName;
	private long encDateBefore;
	/** The package of the order placed and not yet paid, or null. */
	private ExchangeQueryVo orderedPackage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Missing arguments mean the user pays for themselves; on the gift page, a missing
		// validity period reads as 0.
		isFromGiftPage = args != null && args.getBoolean("isFromGiftPage", false);
		if (isFromGiftPage) {
			payForUserId = args.getString("friendUserId");
			friendUserName = args.getString("friendUserName");
			encDateBefore = args.getLong("friendChargeValidityPeriod", 0);
		} else {
			payForUserId = UserInfoUtil.getUserId(Application.getContext());
			friendUserName = UserInfoUtil.getUserName(Application.getContext());
			encDateBefore = UserInfoUtil.getEncDate(Application.getContext());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recharge_package, container, false);
		loadingView = view.findViewById(R.id.package_loading_view);
		packageList = (ListView) view.findViewById(R.id.lvRechargePackage);
		payButton = (Button) view.findViewById(R.id.pay);
		adapter = new PackageAdapter();
		packageList.setAdapter(adapter);
		// Single choice mode makes getCheckedItemPosition below return the tapped row.
		packageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				payButton.setEnabled(true);
			}
		});
		// Pay starts disabled and is enabled by the first row tap, so it cannot fire before a row
		// is checked; the INVALID_POSITION check below covers the remaining cases.
		payButton.setEnabled(false);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = packageList.getCheckedItemPosition();
				if (position != ListView.INVALID_POSITION) {
					pay(adapter.getList().get(position));
				}
			}
		});
		loadPackages();
		return view;
	}

	private static String paymentsUrl() {
		// The host is looked up on every call, so a change in ServerAddressManager applies to the
		// next request.
		return "https://" + ServerAddressManager.getHost("payments.example") + "/api/";
	}

	private void loadPackages() {
		RequestParams params = new RequestParams(getActivity());
		// Sends the device locale as lang, in Locale.toString form such as en_US.
		params.put("lang", getResources().getConfiguration().locale.toString());
		WhisperDataPrivoder.executeNetworkApiForTest(paymentsUrl(), ServerInterface.API_QUERY_PACKAGE, params,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						if (getActivity() == null) {
							return;
						}
						loadingView.setVisibility(View.GONE);
						// Only an OK answer of the package result type fills the list; any other
						// answer shows the load error, and the spinner hides in both cases.
						if (result.status == ResponseResult.ResultStatus.OK && result instanceof ExchangeQueryPackageResultVo) {
							adapter.setList(((ExchangeQueryPackageResultVo) result).getData());
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), R.string.package_load_failed, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						LxLog.e("rechargePackage", detailMessage);
						if (getActivity() != null) {
							loadingView.setVisibility(View.GONE);
							Toast.makeText(getActivity(), R.string.package_load_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/** Places an order for the package unless one for it is already waiting, then asks if it is paid. */
	private void pay(final ExchangeQueryVo item) {
		// The button stays disabled until an answer arrives, so a second tap cannot place a second
		// order in the meantime.
		payButton.setEnabled(false);
		// This compares identity, not equals: only the exact object from the current list that was
		// ordered skips a new order, and the same package reloaded as a new object would be
		// ordered again.
		if (item == orderedPackage) {
			queryOrder(item);
			return;
		}
		RequestParams params = new RequestParams(getActivity());
		params.put("prodId", String.valueOf(item.getProdId()));
		params.put("payForUserId", payForUserId);
		WhisperDataPrivoder.executeNetworkApiForTest(paymentsUrl(), API_CREATE_ORDER, params, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				if (getActivity() == null) {
					return;
				}
				// The package is remembered before the query, so if the order turns out unpaid,
				// the next Pay for it only asks again.
				if (result.status == ResponseResult.ResultStatus.OK) {
					orderedPackage = item;
					queryOrder(item);
				} else {
					payFailed();
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				LxLog.e("rechargePackage", detailMessage);
				payFailed();
			}
		});
	}

	/** The server answers about the user's latest order. */
	private void queryOrder(final ExchangeQueryVo item) {
		// item is not sent to the server; it only supplies the period and price extras for the
		// success page.
		WhisperDataPrivoder.executeNetworkApiForTest(paymentsUrl(), API_QUERY_ORDER, new RequestParams(getActivity()),
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						if (getActivity() == null) {
							return;
						}
						// Re-enabled on both outcomes: when unpaid, the user can tap Pay to ask
						// again, and after a paid order the page stays usable on return.
						payButton.setEnabled(true);
						// Any status other than OK counts as unpaid, and orderedPackage is kept so
						// that Pay asks again instead of placing a new order.
						if (result.status != ResponseResult.ResultStatus.OK) {
							Toast.makeText(getActivity(), R.string.package_order_unpaid, Toast.LENGTH_SHORT).show();
							return;
						}
						// Cleared on success so the next Pay for this package places a fresh
						// order.
						orderedPackage = null;
						Intent intent = new Intent(getActivity(), PaySuccessRefreshActivity.class);
						intent.putExtra("encDateBefore", encDateBefore);
						intent.putExtra("payForUserId", payForUserId);
						intent.putExtra("friendUserName", friendUserName);
						// Period unit and count travel as strings, while the price goes as the int
						// in cents.
						intent.putExtra("periodUnit", String.valueOf(item.getPeriodUnit()));
						intent.putExtra("periodNums", String.valueOf(item.getPeriodNums()));
						intent.putExtra("orderPrice", item.getPrice());
						startActivity(intent);
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						LxLog.e("rechargePackage", detailMessage);
						payFailed();
					}
				});
	}

	private void payFailed() {
		if (getActivity() != null) {
			payButton.setEnabled(true);
			Toast.makeText(getActivity(), R.string.package_pay_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/** Rows: name, price (cents shown as yuan), original price struck through when higher, period. */
	private class PackageAdapter extends BaseListAdapter<ExchangeQueryVo> {

		PackageAdapter() {
			super(Application.getContext());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every field below is rebound, so no old values survive on a recycled row.
			View row = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_package_item, parent, false);
			ExchangeQueryVo item = getList().get(position);
			((TextView) row.findViewById(R.id.tvPackageName)).setText(item.getDisplayName());
			((TextView) row.findViewById(R.id.tvPackagePrice)).setText(yuan(item.getPrice()));
			TextView original = (TextView) row.findViewById(R.id.tvPackageOriginalPrice);
			original.setText(yuan(item.getOriginalPrice()));
			// ORing the strike flag can be repeated safely on a recycled row; the view shows only
			// when the original price is higher, for example 3000 against 1990.
			original.setPaintFlags(original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			original.setVisibility(item.getOriginalPrice() > item.getPrice() ? View.VISIBLE : View.GONE);
			int unit;
			// Unit 2 picks days and any other value picks months; a count of 0 or 1 takes the
			// singular string, and the count is written directly before it.
			if (item.getPeriodUnit() == 2) {
				unit = item.getPeriodNums() <= 1 ? R.string.coupon_code_validity_period_day
						: R.string.coupon_code_validity_period_days;
			} else {
				unit = item.getPeriodNums() <= 1 ? R.string.coupon_code_validity_period_month
						: R.string.coupon_code_validity_period_months;
			}
			((TextView) row.findViewById(R.id.tvPackagePeriod)).setText(item.getPeriodNums() + getString(unit));
			return row;
		}

		private String yuan(int cents) {
			// Locale.US keeps a dot as the separator: 1990 cents gives 19.90 followed by the
			// currency string.
			return String.format(Locale.US, "%.2f", cents / 100.0) + getString(R.string.order_yuan);
		}
	}
}
