/*
 * Hosts the two tabbed pages named by getTtitles in a ViewPager tied to a PagerSlidingTabStrip,
 * opening on the page index from the application's openType. It also starts loading the subject
 * list for the current ksh, and on success stores in defaulKm the entry whose kmh matches the
 * default kmh. The pager is set up right after that load is started, without waiting for it to
 * finish.
 */
package com.dortavo.znpc.android.cuotiben;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.MainFragmentActivity;
import com.dortavo.znpc.android.view.PagerSlidingTabStrip;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;

import java.util.List;

public class CuotibenFragementActivity_JZ extends MainFragmentActivity{
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private Tkmbase defaulKm;
	private List<Tkmbase> kmDatas;
	private SharedPreferences spZyse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuotiben_main_jz);
		spZyse = getSharedPreferences("znpc_sp",Context.MODE_PRIVATE);
		ZnpcApplication myApp = (ZnpcApplication) getApplication();
		// openType becomes the initial page index for setCurrentItem; with two pages, 0 and 1
		// select a page.
		int openType = myApp.getOpenType();
		
		ProgressExecutor<Void> getDefaulKmh = new ProgressExecutor<Void>(this,false) {
			@Override
			public Void execute() throws Exception {
				String ksh = ZnpcApplication.getKsh(CuotibenFragementActivity_JZ.this);
				kmDatas = ZnpcApplication.getServiceKmList(CuotibenFragementActivity_JZ.this,ksh);
				return null;
			}
			@Override
			public void doException(Exception ex) {
				// On failure, defaulKm is reset to null and a toast is shown.
				defaulKm = null;
				DialogUtils.showShortToast(CuotibenFragementActivity_JZ.this, "没有找到对应用户的科目号");
			}
			@Override
			public void doResult(Void t) {
				String defaulKmh = ZnpcApplication.getKmh(CuotibenFragementActivity_JZ.this);
				if(kmDatas!=null){
					// Takes the first subject whose kmh equals the default; if none matches,
					// defaulKm keeps its earlier value, which is null on a fresh activity.
					for (Tkmbase km : kmDatas) {
						if (km.getKmh().equals(defaulKmh)) {
							defaulKm = km;
							break;
						}
					}
					String mc = "";
					if(defaulKm!=null){
						mc = defaulKm.getMc();
					}
				}
			}
		};
		getDefaulKmh.start();
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		pager = (ViewPager) findViewById(R.id.pager);
		 // A limit of 2 keeps both pages alive, since there are only two.
		 pager.setOffscreenPageLimit(2);  // 保持fragment存活状态
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(openType);
		// 为每两个页卡之间，添加页卡间的距离 
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// Called after setAdapter so the strip can read the page titles from the pager's adapter.
		tabs.setViewPager(pager);
	}
	@Override
	public String[] getTtitles() {
		final String[] TITLES = { "错题本明细", "知识块详情" };
		return TITLES;
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The titles are read once, when the adapter is built. getCount and getPageTitle both use
		 * this array, so getItem must cover every index in it.
		 */
		String[] TITLES = getTtitles();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			// Positions other than 0 and 1 leave the fragment null.
			switch(position) {
			case 0:
				//错题明细
				fragment = CuotibenMx_jz.newInstance(0);
				break;
				
			case 1:
				//知识块详情
				fragment = CuotibenZskxq_jz.newInstance(1);
				break;
			}
			return fragment;
		}
	}
}
