/*
 * Shows the recharge screen as a ViewPager of fragments with a sliding tab strip. Normally it has
 * two pages, a purchase package page and an exchange code page, with the tabs shown. When opened
 * with "isFromGiftPage", it passes the friend's id, name and validity period to the package page,
 * shows only that page, hides the tabs and uses the gift title. The pager adapter reads pages from
 * fragmentList, so the list must be filled before the adapter is set. The adapter and the action
 * bar tab listener both record the current page in currenttab.
 */
package com.zendania.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.securecall.R;
import com.zendania.uicompoent.fragment.rechargeExchangeCodeFragment;
import com.zendania.uicompoent.fragment.rechargePackageFragment;
import com.zendania.uicompoent.view.customwidget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends FragmentActivity implements
		rechargeExchangeCodeFragment.Callbacks, View.OnClickListener {

	private ImageView leftIV;
	private TextView centerTV;

	private Thread iniThread;
	private ActionBar actionBar;
	/**
	 * When true, the screen has only the package page, receives the friend extras and hides the
	 * tabs.
	 */
	private boolean isFromGiftPage;
	private String friendUserId;
	private String friendUserName;
	/**
	 * Defaults to 0 when the extra is absent.
	 */
	private long friendChargeValidityPeriod;
	
	Fragment packageFragment;
	Fragment exchangeCodeFragment;
	FragmentManager fm = getSupportFragmentManager();

	/**
	 * Index of the page last seen as current; -1 until the first pager update.
	 */
	int currenttab = -1;
	ViewPager mViewPager;
	
	/**
	 * Pages in display order: the package page first, then the exchange code page when it is
	 * added.
	 */
	List<Fragment> fragmentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_main);

		leftIV = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		centerTV = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		isFromGiftPage = getIntent().getBooleanExtra("isFromGiftPage", false);
		friendUserId = getIntent().getStringExtra("friendUserId");
		friendChargeValidityPeriod = getIntent().getLongExtra("friendChargeValidityPeriod", 0);
		friendUserName = getIntent().getStringExtra("friendUserName");
		
		if (isFromGiftPage) {
			centerTV.setText(R.string.gift_package_tv_info);
		} else {
			centerTV.setText(R.string.meCollection);
		}
		addListener();

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		fragmentList = new ArrayList<Fragment>();
		packageFragment = new rechargePackageFragment();
		
		exchangeCodeFragment = new rechargeExchangeCodeFragment();
		
		// Only in gift mode does the package page receive arguments: the friend extras and the
		// flag itself.
		if (isFromGiftPage) {
			Bundle bundle = new Bundle();
			bundle.putString("friendUserId", friendUserId);
			bundle.putString("friendUserName", friendUserName);
			bundle.putBoolean("isFromGiftPage", isFromGiftPage);
			bundle.putLong("friendChargeValidityPeriod", friendChargeValidityPeriod);
			packageFragment.setArguments(bundle);
		}

		fragmentList.add(packageFragment);
		// The exchange code page is skipped in gift mode, so the adapter reports a single page.
		if (!isFromGiftPage) {
			fragmentList.add(exchangeCodeFragment);
		}
		
		mViewPager.setAdapter(new rechargeFrageStatePagerAdapter(
				getSupportFragmentManager()));

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// With one page the strip is hidden, though it is still bound to the pager below.
		if (isFromGiftPage) {
			tabs.setVisibility(View.GONE);
		} else {
			tabs.setVisibility(View.VISIBLE);
		}
//		 Bind the tabs to the ViewPager
		tabs.setViewPager(mViewPager);
		// Strip styling, applied after binding: divider padding, underline height, tab padding,
		// tabs stretched to fill the width, text size, and a teal indicator on a white background.
		tabs.setDividerPadding(20);
		tabs.setUnderlineHeight(2);
		tabs.setTabPaddingLeftRight(0);
		tabs.setShouldExpand(true);
		tabs.setTextSize(45);
		tabs.setIndicatorColor(0xff39b6c6);
		tabs.setBackgroundColor(Color.parseColor("#FFFFFF"));
	}

	private void addListener() {
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onClick(View v) {

	}

	/**
	 * Moves the pager to desTab with a smooth scroll.
	 */
	private void changeView(int desTab) {
		mViewPager.setCurrentItem(desTab, true);

	}

	/**
	 * A pager adapter over the fragments in fragmentList.
	 */
	class rechargeFrageStatePagerAdapter extends FragmentStatePagerAdapter {
		public rechargeFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions come from the pager, which asks only for indexes below getCount, so they
			// are in range for fragmentList.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public String getPageTitle(int position) {
			// Titles are fixed by index, purchase for 0 and coupon code for 1; any other index
			// gets an empty title.
			if (position == 0) {
				return getString(R.string.purchase);
			} else if (position == 1) {
				return getString(R.string.coupon_code);
			}
			return "";
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// Runs after each pager update and copies the current item into currenttab when it has
			// changed.
			int currentTab = mViewPager.getCurrentItem();

			if (currentTab != currenttab) {
				currenttab = mViewPager.getCurrentItem();

			}
		}
	}

	/**
	 * Keeps an action bar tab in step with the pager: selecting a tab moves the pager to that
	 * index and records it in currenttab.
	 */
	class ActionTabListener implements ActionBar.TabListener {
		private Fragment fragment;

		public ActionTabListener(Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			currenttab = tab.getPosition();
			System.out.println("tab.getPosition():" + tab.getPosition());
			mViewPager.setCurrentItem(tab.getPosition());
			// Asks the framework to rebuild the options menu after the tab change.
			invalidateOptionsMenu();
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}
	}

}
