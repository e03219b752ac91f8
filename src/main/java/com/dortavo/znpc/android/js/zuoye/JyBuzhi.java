/*
 * Lets a teacher pick a textbook, question type, category and, for 教辅, a yylx, then enter a page
 * and question number to collect entries into an in-memory homework folder shown in a ListView.
 * Each dropdown is a PopMenu whose item listener writes the shared fields jc, tx, lb and yylx, and
 * each add reads those fields to build an entry and its key. The key, such as P12T3_0, encodes
 * page, question number, category code and an optional yylx suffix, and sthLb later reads the
 * category back from its end. Sending the folder turns each entry into a Tk_St and starts Sczy
 * with the list, and onResume empties the folder whenever the screen is shown again.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.TxClientCache;
import com.dortavo.znpc.android.cache.YylxClientCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.client.service.JswhService;
import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.jbzl.shared.model.B_Tx;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.zntk.stgl.shared.model.Tk_Styylx;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教研布置
 * 
 */
public class JyBuzhi extends Activity implements View.OnClickListener {
	/**
	 * 教材按钮
	 */
	private RelativeLayout llJc;
	/**
	 * 题型按钮
	 */
	private RelativeLayout llTx;

	/**
	 * 类别按钮
	 */
	private RelativeLayout llLb;

	/**
	 * Row for choosing yylx; it is visible only while the category is 教辅.
	 */
	private RelativeLayout llYylx;

	/**
	 * 教材显示
	 */
	private TextView tvJc;
	/**
	 * 题型显示
	 */
	private TextView tvTx;

	/**
	 * 类别显示
	 */
	private TextView tvLb;

	private TextView tvYylx;

	/**
	 * 教材图片
	 */
	private ImageView jcImg;

	/**
	 * 题型图片
	 */
	private ImageView txImg;

	/**
	 * 类别图片
	 */
	private ImageView lbImg;

	private ImageView yylxImg;

	private Button btnTianjia, btnSczy;

	private EditText edYm, edDjt;

	private ListView lvZyj;

	private JybzAdapter adapter;

	/**
	 * Entries of the homework folder; created in the JybzAdapter constructor, emptied in onResume,
	 * and read directly by the adapter.
	 */
	private List<JybzBean> jybzBeanData;

	/**
	 * Map key under which every dropdown item stores its display text.
	 */
	private static final String KEY = "key";

	/**
	 * Dropdown opened most recently; the item listeners dismiss it through this field, so onClick
	 * replaces it on every selector tap.
	 */
	private PopMenu menu;

	private B_Jc jc;

	private B_Tx tx;

	/**
	 * Current yylx suffix: "", or "_" followed by ZSYY or ZSDH, appended to the key after the
	 * category code.
	 */
	private String yylx;

	private String ZSYY = "知识应用";

	private String ZSDH = "知识导航";

	/**
	 * Dropdown lists for PopMenu, each item a map with a single KEY entry; jcs and txs follow the
	 * order of b_Jcs and b_Txs.
	 */
	private List<Map<String, Object>> jcs;

	private List<Map<String, Object>> lbs;

	private List<Map<String, Object>> txs;

	private List<Map<String, Object>> yylxs;

	private List<B_Jc> b_Jcs;

	private List<B_Tx> b_Txs;

	/**
	 * Category codes "_0" and "_1", in the same order as 教材 and 教辅 in lbs.
	 */
	private List<String> b_Lbs;

	/**
	 * Current category code; set to the first entry of b_Lbs once loading finishes.
	 */
	private String lb;

	private List<Tk_Styylx> b_yylx;

	private String JIAOCAI = "教材";

	private String JIAOFU = "教辅";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_zuoye_jybz_main);
		initView();
		initViewData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate and again on return from Sczy, so the folder and
		// the page and number inputs start empty each time.
		jybzBeanData.clear();
		edYm.setText("");
		edDjt.setText("");
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		llJc = (RelativeLayout) findViewById(R.id.ll_js_zuoye_jybz_main_jc);
		llTx = (RelativeLayout) findViewById(R.id.ll_js_zuoye_jybz_main_tx);
		llLb = (RelativeLayout) findViewById(R.id.ll_js_zuoye_jybz_main_lb);
		llYylx = (RelativeLayout) findViewById(R.id.ll_js_zuoye_jybz_main_yylx);
		// Hidden at start because the default category is 教材.
		llYylx.setVisibility(View.GONE);

		tvJc = (TextView) findViewById(R.id.tv_js_zuoye_jybz_main_jc);
		tvTx = (TextView) findViewById(R.id.tv_js_zuoye_jybz_main_tx);
		tvLb = (TextView) findViewById(R.id.tv_js_zuoye_jybz_main_lb);
		tvYylx = (TextView) findViewById(R.id.tv_js_zuoye_jybz_main_yylx);
		jcImg = (ImageView) findViewById(R.id.img_js_zuoye_jybz_main_jc);
		txImg = (ImageView) findViewById(R.id.img_js_zuoye_jybz_main_tx);
		lbImg = (ImageView) findViewById(R.id.img_js_zuoye_jybz_main_lb);
		yylxImg = (ImageView) findViewById(R.id.img_js_zuoye_jybz_main_yylx);
		btnTianjia = (Button) findViewById(R.id.btn_js_zuoye_jybz_main_tj);
		edYm = (EditText) findViewById(R.id.ed_js_zuoye_jybz_main_ym);
		edDjt = (EditText) findViewById(R.id.ed_js_zuoye_jybz_main_djt);
		lvZyj = (ListView) findViewById(R.id.lv_js_zuoye_jybz_main);
		btnSczy = (Button) findViewById(R.id.btn_js_zuoye_jybz_main_sczy);

	}

	/**
	 * 获取组件数据
	 */
	private void initViewData() {
		yylx = "";
		btnTianjia.setOnClickListener(this);
		btnSczy.setOnClickListener(this);
		adapter = new JybzAdapter();
		lvZyj.setAdapter(adapter);
		b_Lbs = new ArrayList<String>();
		// execute fills the selection lists; doResult then sets the defaults and only afterwards
		// wires the selector rows, so no dropdown can be opened before its list exists.
		ProgressExecutor<Void> initExecutor = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				JswhService jswhService = ClientFactory
						.createService(JswhService.class);
				b_Jcs = jswhService.getUserJc(LoginUser.getTeacher()
						.getTeacherId());
				jcs = getJcMcs(b_Jcs);
				b_Txs = TxClientCache.cache.sequenceValues();
				txs = getTxMcs(b_Txs);
				lbs = getLbMcs();
				b_yylx = YylxClientCache.cache.sequenceValues();
				yylxs = getYylxMcs();
				// Order matters: index 0 pairs with 教材 and index 1 with 教辅 in doResult and
				// LbsItemClick.
				b_Lbs.add("_0");
				b_Lbs.add("_1");
				return null;
			}

			@Override
			public void doResult(Void t) {
				// Defaults are the first question type and the first category, 教材.
				tvTx.setText(txs.get(0).get(KEY).toString());
				tvLb.setText(lbs.get(0).get(KEY).toString());
				tx = b_Txs.get(0);
				lb = b_Lbs.get(0);
				TUserProfile userInfo = LoginUser.getUserProfile();
				// Picks the textbook whose xd, kmh, jch and bbh all equal the user's profile;
				// until one matches, jc falls back to the first textbook, and a later match
				// overwrites that fallback. With an empty list jc stays null and no name is shown.
				for (B_Jc _jc : b_Jcs) {
					if (userInfo.getXd().equals(_jc.getXd())
							&& userInfo.getKmh().equals(_jc.getKmh())
							&& userInfo.getJch().equals(_jc.getJch())
							&& userInfo.getBbh().equals(_jc.getBbh())) {
						jc = _jc;
					} else if (jc == null) {
						// 未找到匹配的教材时默认选第一个
						jc = b_Jcs.get(0);
					}
				}
				if (jc != null) {
					tvJc.setText(jc.getMc());
				}
				llJc.setOnClickListener(JyBuzhi.this);
				llTx.setOnClickListener(JyBuzhi.this);
				llLb.setOnClickListener(JyBuzhi.this);
				llYylx.setOnClickListener(JyBuzhi.this);
			}
		};
		initExecutor.start();
	}

	/**
	 * Builds one item per textbook showing mc followed by bbJc, and returns null for a null or
	 * empty list; JcsItemClick matches on the same concatenation.
	 */
	private List<Map<String, Object>> getJcMcs(List<B_Jc> _b_Jcs) {
		if (_b_Jcs != null && !_b_Jcs.isEmpty()) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (B_Jc jc : _b_Jcs) {
				Map<String, Object> jcMap = new HashMap<String, Object>();
				jcMap.put(KEY, jc.getMc() + jc.getBbJc());
				list.add(jcMap);
			}
			return list;
		}
		return null;
	}

	/**
	 * One item per question type showing its mc; returns null for null or empty input.
	 */
	private List<Map<String, Object>> getTxMcs(List<B_Tx> _b_Txs) {
		if (_b_Txs != null && !_b_Txs.isEmpty()) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (B_Tx tx : _b_Txs) {
				Map<String, Object> txMap = new HashMap<String, Object>();
				txMap.put(KEY, tx.getMc());
				list.add(txMap);
			}
			return list;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Screen width from AppMethod, handed to every PopMenu.
		int width = AppMethod.getWidthandHeight(this)[0];
		if (v.equals(llJc)) {
			// Each selector tap builds a new PopMenu with its list, listener and arrow image, then
			// passes the tapped view to changPopState.
			menu = new PopMenu(v, this, jcs, new JcsItemClick(), jcImg, width);
			menu.changPopState(v);
		} else if (v.equals(llTx)) {
			menu = new PopMenu(v, this, txs, new TxsItemClick(), txImg, width);
			menu.changPopState(v);
		} else if (v.equals(llLb)) {
			menu = new PopMenu(v, this, lbs, new LbsItemClick(), lbImg, width);
			menu.changPopState(v);
		} else if (v.equals(llYylx)) {
			menu = new PopMenu(v, this, yylxs, new YylxItemClick(), yylxImg,
					width);
			menu.changPopState(v);
		} else if (v.equals(btnTianjia)) {
			String ym = edYm.getText().toString();
			String djt = edDjt.getText().toString();
			if (ym != null && !"".equals(ym) && djt != null
					&& !"".equals(djt)) {
				JybzBean jybz = new JybzBean();
				jybz.setJc(jc);
				jybz.setTx(tx);
				// Key format P{page}T{number}{category}{yylx}; for page 12, number 3, 教材 and no
				// yylx it is P12T3_0.
				String sth = "P" + ym + "T" + djt + lb + yylx;
				jybz.setJcymth("P" + ym + "T");
				// The duplicate check compares only this key, so the same page and number under
				// another textbook or question type still counts as already added.
				boolean isIn = false;
				for (JybzBean jybzBean : jybzBeanData) {
					if (jybzBean.getSth().equals(sth)) {
						isIn = true;
					}
				}
				if (isIn) {
					DialogUtils.showShortToast(this, "该题已在作业夹中！");
					return;
				}
				jybz.setSth(sth);
				// Date added, stored as yyyy-MM-dd text for display in the row.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				jybz.setLtsj(sdf.format(curDate));
				jybzBeanData.add(jybz);
				adapter.notifyDataSetChanged();
				// Advances the number for the next add while keeping the page, for example 3
				// becomes 4; Integer.parseInt needs djt to hold an integer.
				edDjt.setText((Integer.parseInt(djt) + 1) + "");
			} else {
				DialogUtils.showShortToast(this, "页码或者题目不能为空!");
			}
		} else if (v.equals(btnSczy)) {
			if (jybzBeanData == null || jybzBeanData.isEmpty()) {
				DialogUtils.showShortToast(this, "作业夹中没有作业!");
			} else {
				Intent intent = new Intent(this, Sczy.class);
				List<Tk_St> zyjst = new ArrayList<Tk_St>();
				// Sequence numbers start at 1 and follow the folder order.
				int t = 1;
				for (JybzBean jybzBean : jybzBeanData) {
					Tk_St st = new Tk_St();
					st.setSth(jybzBean.getSth());
					st.setKmh(jybzBean.getJc().getKmh());
					st.setBbh(jybzBean.getJc().getBbh());
					st.setJch(jybzBean.getJc().getJch());
					st.setTx(jybzBean.getTx().getDm());
					st.setJcymth(jybzBean.getJcymth());
					st.setXdh(jybzBean.getJc().getXd());
					st.setSfzmt(Tk_St.SFZMT_F);
					// Category code read back from the key, "_0" or "_1".
					st.setStly(sthLb(jybzBean.getSth()));
					st.setLtsj(new Timestamp(System.currentTimeMillis()));
					st.setFz(5.0);
					st.setXh(t);
					t++;
					// Question body as HTML naming the source textbook and the key.
					st.setTmHtm("<div><font>来自</font>"+jybzBean.getJc().getMc()+jybzBean.getJc().getBbJc()+":<br><br>" + jybzBean.getSth() + "</div>");
					zyjst.add(st);
				}
				// Passed as a single Serializable extra; ArrayList itself is Serializable.
				intent.putExtra("zyjst", (Serializable) zyjst);
				intent.putExtra("bzfs", (short)0);
				startActivity(intent);
			}
		}
	}

	/**
	 * The first item is an empty string meaning no yylx, followed by one item per cached Tk_Styylx
	 * value.
	 */
	private List<Map<String, Object>> getYylxMcs() {
		yylxs = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(KEY, "");
		yylxs.add(map);
		for (Tk_Styylx yylx : b_yylx) {
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put(KEY, yylx.getStyylx());
			yylxs.add(map2);
		}

		return yylxs;
	}

	/**
	 * Reads the category from a question key, which ends with the category and an optional yylx.
	 */
	private String sthLb(String sth) {
		String s = sth;
		// Strips a trailing "_" plus ZSYY or ZSDH first, then returns the last two characters;
		// P12T3_1 with the ZSYY suffix gives "_1". Keys built in onClick end with the category
		// code once any suffix is removed.
		if (s.endsWith("_" + ZSYY)) {
			s = s.substring(0, s.length() - ZSYY.length() - 1);
		} else if (s.endsWith("_" + ZSDH)) {
			s = s.substring(0, s.length() - ZSDH.length() - 1);
		}
		return s.substring(s.length() - 2);
	}

	/**
	 * Two fixed items, 教材 then 教辅, in the same order as b_Lbs.
	 */
	private List<Map<String, Object>> getLbMcs() {
		lbs = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(KEY, JIAOCAI);
		lbs.add(map);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put(KEY, JIAOFU);
		lbs.add(map2);
		return lbs;
	}

	class JcsItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> selectJcmc = (Map<String, Object>) parent
					.getItemAtPosition(position);
			for (B_Jc _jc : b_Jcs) {
				// There is no break, so if several textbooks share a display name the last one
				// wins; jc stays unchanged when none match.
				if ((_jc.getMc() + _jc.getBbJc()).equals(selectJcmc.get(KEY))) {
					jc = _jc;
				}
			}
			tvJc.setText(selectJcmc.get(KEY).toString());
			menu.window.dismiss();
		}
	}

	class LbsItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> selectLbmc = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// 教辅 shows the yylx row; either choice resets yylx to "", so a new category starts
			// without a suffix.
			if (selectLbmc.get(KEY).equals(JIAOCAI)) {
				lb = b_Lbs.get(0);
				llYylx.setVisibility(View.GONE);
			} else if (selectLbmc.get(KEY).equals(JIAOFU)) {
				lb = b_Lbs.get(1);
				llYylx.setVisibility(View.VISIBLE);
			}
			yylx = "";
			tvLb.setText(selectLbmc.get(KEY).toString());
			menu.window.dismiss();
		}
	}

	class TxsItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> selectTxmc = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// The first question type with that name wins.
			for (B_Tx _tx : b_Txs) {
				if (_tx.getMc().equals(selectTxmc.get(KEY))) {
					tx = _tx;
					break;
				}
			}
			tvTx.setText(selectTxmc.get(KEY).toString());
			menu.window.dismiss();
		}
	}

	class YylxItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> selectYylxmc = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// A value other than the empty item, ZSYY or ZSDH leaves yylx unchanged while the
			// label still shows it.
			if ("".equals(selectYylxmc.get(KEY))) {
				yylx = "";
			} else if (ZSYY.equals(selectYylxmc.get(KEY))) {
				yylx = "_" + ZSYY;
			} else if (ZSDH.equals(selectYylxmc.get(KEY))) {
				yylx = "_" + ZSDH;
			}
			tvYylx.setText(selectYylxmc.get(KEY).toString());
			menu.window.dismiss();
		}
	}

	/**
	 * 教研布置适配器
	 */
	class JybzAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		// 控件工具类
		private ViewHolder holder;

		/**
		 * Creates the folder list if absent; this runs in initViewData, before onResume first
		 * clears the list.
		 */
		public JybzAdapter() {
			inflater = LayoutInflater.from(JyBuzhi.this);
			if (jybzBeanData == null) {
				jybzBeanData = new ArrayList<JybzBean>();
			}
		}

		@Override
		public int getCount() {
			return jybzBeanData.size();
		}

		@Override
		public Object getItem(int position) {
			return jybzBeanData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row views are reused through the ViewHolder stored as the view's tag.
			holder = null;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.js_zuoye_jybz_item, null);
				holder = new ViewHolder();
				holder.edXh = (TextView) convertView
						.findViewById(R.id.tv_js_zuoye_jybz_item_xh);

				holder.edTx = (TextView) convertView
						.findViewById(R.id.tv_js_zy_jybz_tx);

				holder.edLtrq = (TextView) convertView
						.findViewById(R.id.tv_js_zy_jybz_ltsj);

				holder.edJc = (TextView) convertView
						.findViewById(R.id.tv_js_zuoye_jybz_item_lz);
				holder.edSth = (TextView) convertView
						.findViewById(R.id.tv_js_zuoye_jybz_item_sth);

				holder.edLb = (TextView) convertView
						.findViewById(R.id.tv_js_zuoye_jybz_item_lx);
				holder.edLy = (TextView) convertView
						.findViewById(R.id.tv_js_zy_jybz_ly);

				holder.btnRemove = (Button) convertView
						.findViewById(R.id.btn_js_zuoye_jybz_item_remove);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.edXh.setText((position + 1) + "");
			JybzBean jybz = jybzBeanData.get(position);
			holder.edTx.setText(jybz.getTx().getMc());
			holder.edLtrq.setText(jybz.getLtsj());
			// The category code at the end of the key picks the label: _0 shows 教材 and _1 shows
			// 教辅.
			if ("_0".equals(sthLb(jybz.getSth()))) {
				holder.edLb.setText("类别：" + JIAOCAI);
				holder.edLy.setText(JIAOCAI);
			}else if ("_1".equals(sthLb(jybz.getSth()))) {
				holder.edLb.setText("类别：" + JIAOFU);
				holder.edLy.setText(JIAOFU);
			}
			
			holder.edJc
					.setText("来自："
							+ jybz.getJc().getMc() + "(" + jybz.getJc().getBbJc()
							+ ")");
			holder.edSth.setText("页码题号：" + jybz.getSth());
			// Remove uses the position this row was bound with; notifyDataSetChanged rebinds every
			// row, so numbering and listeners follow the shortened list.
			holder.btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jybzBeanData.remove(position);
					adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView edXh;
			TextView edTx;
			TextView edLtrq;
			TextView edJc;
			TextView edLy;
			TextView edLb;
			TextView edSth;
			Button btnRemove;
		}
	}
}
