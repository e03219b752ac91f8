/*
 * Hosts a subject teacher's five analysis tabs and keeps the chosen subject-exam, the chosen class
 * and both candidate lists in static fields, which the tab screens read and change through the
 * static accessors. onCreate runs select before super.onCreate, so the static selection is set
 * before the base class starts, and prepare builds no tabs while no subject is selected. When
 * launched from a push message without lists, LoadExecutor fetches them from RkjscxService,
 * selects again and starts a fresh instance with the full extras, finishing the current one
 * whatever the outcome. Because the state is static, each launch overwrites what the previous one
 * chose.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.TabItem;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.view.TabHostActivity;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 任课教师的考试分析: 成绩册, 分段分析, 客观题分析, 题型分析, 知识点分析 五个选项卡.
 * <p>
 * 所选的科目(考试)、班级及可选的列表放在静态成员中, 各选项卡读取和修改它们.
 * 启动时带 vrkkmList(任课科目) 和 vrkkmbjList(任课班级); 带 testh 和 kmhh 时选中该次考试的该科目,
 * 否则选第一个. 推送消息只带 testh 和 kmhh: 这时先从服务器取任课科目和班级, 再带上它们重新打开.
 */
public class FenxiActivity extends TabHostActivity {

	/**
	 * The selected subject for one exam. It stays null when nothing matched.
	 */
	private static Vrkkm vrkkm;
	private static Vrkkmbj vrkkmbj;
	private static List<Vrkkm> vrkkms;
	private static List<Vrkkmbj> vrkkmbjs;
	/** "增加考试"时取的考试次数 */
	private static int testSize = 5;

	/**
	 * 选项卡界面. 它们用主界面的标题栏(Main.initTitle), 按类名打开.
	 */
	private static final String[][] TABS = { { "成绩册", "CjcTab" }, { "分段分析", "FdpmfbTab" },
			{ "客观题分析", "KgtxzlTab" }, { "题型分析", "TxfxTab" }, { "知识点分析", "ZsdFxTab" } };
	/**
	 * Icons in the same order as TABS. Both arrays must have the same length.
	 */
	private static final int[] TAB_ICONS = { R.drawable.jsfx_tab_cjc, R.drawable.jsfx_tab_fdfx,
			R.drawable.jsfx_tab_kgt, R.drawable.jsfx_tab_tx, R.drawable.jsfx_tab_zsd };

	private List<TabItem> mItems;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		List<Vrkkm> kmList = (List<Vrkkm>) intent.getSerializableExtra("vrkkmList");
		List<Vrkkmbj> bjList = (List<Vrkkmbj>) intent.getSerializableExtra("vrkkmbjList");
		// testh defaults to 0. The subject number is read from the "kmhh" key.
		int testh = intent.getIntExtra("testh", 0);
		String kmh = intent.getStringExtra("kmhh");
		select(kmList, bjList, testh, kmh);
		super.onCreate(savedInstanceState);
		// No subject list means a push-message launch. A list with no match means the requested
		// exam is not in it.
		if (kmList == null) {
			// 推送消息打开: 取任课科目和班级
			new LoadExecutor(testh, kmh).start();
		} else if (vrkkm == null) {
			DialogUtils.showShortToast(this, "没有找到分析数据！");
			finish();
		}
	}

	/**
	 * 选中科目(考试)和班级: 有 kmh 时为 testh 次考试的 kmh 科目, 否则为第一个; 班级为该科目该考试的第一个班级
	 */
	private static void select(List<Vrkkm> kmList, List<Vrkkmbj> bjList, int testh, String kmh) {
		vrkkms = kmList;
		// Both selections are reset first, so a failed search leaves them null rather than keeping
		// an earlier launch's choice.
		vrkkm = null;
		vrkkmbj = null;
		if (kmList != null) {
			for (Vrkkm km : kmList) {
				// Without kmh the first subject is taken. With kmh both exam and subject must
				// match, so testh 12 with kmh "03" skips a "03" entry belonging to exam 11.
				if (kmh == null || (km.getTesth() == testh && kmh.equals(km.getKmh()))) {
					vrkkm = km;
					break;
				}
			}
		}
		// With no class list given, the chosen subject's own class list is used.
		if (bjList == null && vrkkm != null) {
			bjList = vrkkm.getLsKmbj();
		}
		// vrkkmbjs is never null after this point, even when nothing was found.
		vrkkmbjs = bjList != null ? bjList : new ArrayList<Vrkkmbj>();
		if (vrkkm != null) {
			for (Vrkkmbj bj : vrkkmbjs) {
				// Takes the first class whose exam and subject equal the chosen ones. vrkkmbj
				// stays null when none does.
				if (bj.getTesth() == vrkkm.getTesth() && vrkkm.getKmh().equals(bj.getKmh())) {
					vrkkmbj = bj;
					break;
				}
			}
		}
	}

	/**
	 * 取任课科目和班级, 找到所推送的考试科目后带上它们重新打开本界面
	 */
	class LoadExecutor extends ProgressExecutor<List<Object>> {
		private int testh;
		private String kmh;

		LoadExecutor(int testh, String kmh) {
			super(FenxiActivity.this);
			this.testh = testh;
			this.kmh = kmh;
		}

		@Override
		public List<Object> execute() throws Exception {
			String userId = LoginUser.getClientUser().getUserid();
			RkjscxService service = ClientFactory.createService(RkjscxService.class);
			List<Object> data = new ArrayList<Object>();
			// testSize is passed as the number of exams to fetch. It is 5 unless changed through
			// setTestSize.
			data.add(service.getRkkmList(userId, null, testSize));
			data.add(service.getRkkmbjList(userId, null));
			return data;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void doResult(List<Object> data) {
			List<Vrkkm> kmList = (List<Vrkkm>) data.get(0);
			List<Vrkkmbj> bjList = (List<Vrkkmbj>) data.get(1);
			// Selecting again with the fetched lists makes the check below look for the pushed
			// exam and subject.
			select(kmList, bjList, testh, kmh);
			if (vrkkm == null) {
				DialogUtils.showShortToast(FenxiActivity.this, "没有找到该考试的分析数据！");
			} else {
				// The new instance receives the lists, so its onCreate takes the normal path and
				// builds tabs. This tabless instance is closed below.
				Intent intent = new Intent(FenxiActivity.this, FenxiActivity.class);
				intent.putExtra("vrkkmList", (Serializable) kmList);
				intent.putExtra("vrkkmbjList", (Serializable) bjList);
				intent.putExtra("testh", testh);
				intent.putExtra("kmhh", kmh);
				startActivity(intent);
			}
			// Finishes in both cases. When nothing matched, the user sees only the message.
			finish();
		}

		@Override
		public void doException(Exception ex) {
			// The base error handling runs first, then the tabless screen closes.
			super.doException(ex);
			finish();
		}
	}

	@Override
	protected void prepare() {
		mItems = new ArrayList<TabItem>();
		// 还没有选中的科目(推送消息打开, 正在取数据)时不建选项卡
		if (vrkkm == null) {
			return;
		}
		for (int i = 0; i < TABS.length; i++) {
			Intent intent = new Intent();
			// Tab classes are resolved relative to this class's package: "CjcTab" becomes
			// com.dortavo.znpc.android.js.fenxi.krjs.CjcTab.
			intent.setClassName(this, FenxiActivity.class.getPackage().getName() + "." + TABS[i][1]);
			mItems.add(new TabItem(TABS[i][0], TAB_ICONS[i], R.drawable.view_tab_item_bg, intent));
		}
	}

	@Override
	protected View getTop() {
		return null;
	}

	@Override
	protected void setTabItemTextView(TextView textView, ImageView imageView, int position) {
		textView.setText(mItems.get(position).getTitle());
		imageView.setBackgroundResource(mItems.get(position).getIcon());
	}

	@Override
	protected String getTabItemId(int position) {
		return mItems.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	protected void updateTab(TabHost tabHost, String tabId) {
	}

	/**
	 * Shared selection accessors. A change made by one tab is seen by the other tabs until the
	 * next launch runs select again.
	 */
	public static Vrkkm getVrkkm() {
		return vrkkm;
	}

	public static void setVrkkm(Vrkkm vrkkm) {
		FenxiActivity.vrkkm = vrkkm;
	}

	public static Vrkkmbj getVrkkmbj() {
		return vrkkmbj;
	}

	public static void setVrkkmbj(Vrkkmbj vrkkmbj) {
		FenxiActivity.vrkkmbj = vrkkmbj;
	}

	public static List<Vrkkm> getVrkkms() {
		return vrkkms;
	}

	public static void setVrkkms(List<Vrkkm> vrkkms) {
		FenxiActivity.vrkkms = vrkkms;
	}

	public static List<Vrkkmbj> getVrkkmbjs() {
		return vrkkmbjs;
	}

	public static void setVrkkmbjs(List<Vrkkmbj> vrkkmbjs) {
		FenxiActivity.vrkkmbjs = vrkkmbjs;
	}

	public static int getTestSize() {
		return testSize;
	}

	/**
	 * Changes the exam count that LoadExecutor requests on later push-message launches.
	 */
	public static void setTestSize(int testSize) {
		FenxiActivity.testSize = testSize;
	}
}
