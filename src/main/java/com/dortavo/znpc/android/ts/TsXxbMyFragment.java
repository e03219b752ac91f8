/*
 * Lists the papers stored in the local database for the signed-in student or parent, and opens the
 * chosen paper in ShiJuanActivity. onActivityCreated finds the list view and attaches the click
 * listener. onResume then re-queries DBHelperTiSheng and installs a new adapter, so the list
 * refreshes whenever the fragment returns to the foreground. lvXxb must therefore be found before
 * the first query. Row taps index the Data field filled by the latest query.
 */
package com.dortavo.znpc.android.ts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.db.DBHelperTiSheng;
import com.dortavo.znpc.android.hudong.tongzhi.ShiJuanActivity;
import com.dortavo.znpc.android.main.LoginUser;

import java.util.List;
import java.util.Map;

public class TsXxbMyFragment extends ReceiveFragment {
	public static final String ARG_POSITION = "position";
	/**
	 * Static, so it holds the position from the most recently created instance across all
	 * instances; each instance's own position is in its arguments bundle.
	 */
	private static int pos;
	private ListView lvXxb;
	private String xsh;
	private DBHelperTiSheng helper;
	private TsSjAdatper adapter;
	private List<Map<String, Object>> Data;

	public static TsXxbMyFragment newInstance(int position) {
		TsXxbMyFragment f = new TsXxbMyFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		pos = position;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ts_xxb_main_listview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initListener();
	}

	@Override
	public void onResume() {
		// Data is reloaded before super.onResume on every resume, including returns from
		// ShiJuanActivity.
		initData();
		super.onResume();
	}

	private void initView() {
		// Found in the activity's hierarchy rather than the fragment's own view, which exists by
		// onActivityCreated.
		lvXxb = (ListView) getActivity().findViewById(R.id.lv_ts_xxbs);
	}

	private void getSjFromLocal() {
		helper = new DBHelperTiSheng(getActivity());
		// Called before every query, on a new helper each time.
		helper.createChatTable();
		Data = helper.queryTs(xsh);
		// The adapter is replaced on every query, so an empty result clears the previous rows.
		if (Data != null) {
			adapter = new TsSjAdatper(getActivity(), Data);
			lvXxb.setAdapter(adapter);
		}
	}

	private void initData() {
		// Student and parent: their own id, under which the pushed papers are stored. Anyone else: null.
		if (LoginUser.isStudent()) {
			xsh = LoginUser.getUserid();
		} else if (LoginUser.isParent()) {
			xsh = LoginUser.getUserid();
		} else {
			xsh = null;
		}

		getSjFromLocal();
	}

	private void initListener() {
		lvXxb.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes Data directly, and this matches the rows because the
				// adapter wraps the same list.
				Map<String, Object> map = Data.get(position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), ShiJuanActivity.class);
				Object obj = map.get("key");
				String key = obj == null ? "" : obj.toString();
				intent.putExtra("sjid", key);
				obj = map.get("bt");
				String bt = obj == null ? "" : obj.toString();
				intent.putExtra("sjbt", bt);
				obj = map.get("zylx");
				String zylx = obj == null ? "" : obj.toString();
				// A missing "zylx" is passed as an empty string.
				intent.putExtra("zy_lxjcjh", zylx);
				intent.putExtra("zqda", false);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onMessageReceive(IMMsg msg) {
		// Every incoming message is reported as not handled.
		return false;
	}

	/**
	 * Left empty; loading happens in onResume instead.
	 */
	@Override
	protected void lazyLoad() {
		
	}

}
