/*
 * Activity that lists questions awaiting review for the logged-in teacher, one page of ten at a
 * time. onCreate loads the layout and runs initViewData, which fetches the teacher's jc list in
 * the background, picks the first as jc and queries up to 100 rows. A popup lets the user pick
 * another jc, and the next, previous and go buttons change dqys and qswz. Each change reruns
 * StshExecutor, which queries the same rows again and shows the slice starting at qswz in a fresh
 * ShAdapter. Paging state lives in fields shared by the listeners, and the text of edZys serves as
 * the page count they read.
 */
package com.dortavo.znpc.android.js.tiku;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.client.service.JswhService;
import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.jbzl.shared.model.B_Tx;
import com.dortavo.zntk.jbzl.shared.model.B_Xknl;
import com.dortavo.zntk.jbzl.shared.model.ZjzsdNode;
import com.dortavo.zntk.stgl.client.service.Tk_StglService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShTab extends Activity {
	public static final String KEY = "key";
	/**
	 * Display rows for the jc popup, one map per B_Jc under KEY. Its order matches b_Jcs, which
	 * JcItemClickListener relies on to map a clicked position back to a B_Jc.
	 */
	private ArrayList<Map<String, Object>> jcs;
	private ArrayList<Map<String, Object>> txs;
	private ArrayList<Map<String, Object>> xknls;

	private TextView edJc;
	private ImageView imgLb;
	private ImageView imgTx;
	private ImageView imgXknl;
	private TextView edZys;
	private EditText edDqys;
	private PopMenu menu;
	private List<B_Jc> b_Jcs;
	private List<B_Tx> b_Txs;
	private List<B_Xknl> b_Xknls;
	/**
	 * The current jc; the first query and every later one send it to queryForStsh.
	 */
	private B_Jc jc;
	private ZjzsdNode zhangNode;
	private ZjzsdNode jieNode;
	/**
	 * zongshu is the total count from the last result, zys the page count derived from it, and
	 * dqys the one-based page shown, or 0 after the first query finds nothing.
	 */
	private int zongshu;
	private int zys;// 总页数
	private int dqys;// 当前页数
	/**
	 * Page size: a page shows these rows of the up to 100 that the query returns, from qswz. The
	 * page count below uses a literal 10 next to mysm, so both must change together.
	 */
	private int mysm = 10;// 每页显示
	/**
	 * Offset of the first shown row within the returned rows. The paging handlers set it to mysm *
	 * (dqys - 1).
	 */
	private int qswz = 0;// 起始位点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.js_tiku_shenhe_main);
		initView();
		// Keeps the keyboard hidden on entry, even though edDqys is editable.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void initView() {
		edDqys = (EditText) findViewById(R.id.ed_js_tk_sh_ys);
		edJc = (TextView) findViewById(R.id.ed_js_tk_sh_jc);
		imgLb = (ImageView) findViewById(R.id.img_js_tk_sh_lb);
		imgTx = (ImageView) findViewById(R.id.img_js_tk_sh_tx);
		imgXknl = (ImageView) findViewById(R.id.img_js_tk_sh_xknl);
		Button btCx = (Button) findViewById(R.id.bt_js_tk_sh_cx);
		// The query button is hidden, so queries start only from jc selection and paging.
		btCx.setVisibility(View.GONE);
		edZys = (TextView) findViewById(R.id.ed_js_tk_sh_zys);
		initViewData();
	}

	private void initViewData() {
		// execute runs the service calls, and doResult receives its return value. The listeners
		// below are set right after start, without waiting for the result.
		ProgressExecutor<PagingRowSet> getTitle = new ProgressExecutor<PagingRowSet>(this) {
			@Override
			public PagingRowSet execute() throws Exception {
				b_Jcs = ClientFactory.createService(JswhService.class).getUserJc(LoginUser.getTeacher().getTeacherId());
				// jcs is filled before the empty check, so doResult can test it even when no query
				// runs.
				jcs = getJcs(b_Jcs);
				// The first jc is the default. An empty list from getUserJc leaves nothing to
				// query.
				if (b_Jcs.isEmpty()) {
					return null;
				}
				jc = b_Jcs.get(0);
				jc.setLb(jc.getLx());
				// The server is asked for at most 100 rows, and paging slices this set on the
				// client.
				Short rws = 100;
				PagingRowSet pagingRowSet =
						ClientFactory.createService(Tk_StglService.class).queryForStsh(ZnpcApplication.getProfile(ShTab.this), jc, null, null,
								rws);
				pagingRowSet.getData().getvRow();
				return pagingRowSet;
			}

			public void doResult(PagingRowSet result) {
				if (jcs != null && !jcs.isEmpty()) {
					edJc.setText(jcs.get(0).get("key").toString());
				}
				if (result != null) {
					zongshu = result.getTotalCount();
					// Example: 25 rows give 25 % 10 = 5, so zys = 25 / 10 + 1 = 3. Thirty rows
					// give 3, and any count up to 10, zero included, gives 1.
					if (zongshu <= 10) {
						zys = 1;
					} else {
						if (zongshu % 10 == 0) {
							zys = zongshu / mysm;
						} else {
							zys = zongshu / mysm + 1;
						}
					}
					dqys = 1;
					edZys.setText(String.valueOf(zys));
					List<Object[]> data = result.getData().getvRow();
					if (data != null) {
						// Both bounds are clamped to the size. With qswz 20 and 25 rows this keeps
						// rows 20 to 24, and with qswz at or past the size it yields an empty
						// slice.
						data = data.subList(Math.min(qswz, data.size()), Math.min(qswz + mysm, data.size()));
						// An empty page still gets an empty adapter, so the list clears the rows
						// of an earlier page.
						if (data.isEmpty()) {
							DialogUtils.showShortToast(getBaseContext(), "没有找到任何需要审核题目");
							List<Object[]> dataNull = new ArrayList<Object[]>();
							ShAdapter jsNullAdapter = new ShAdapter(ShTab.this, dataNull);
							((ListView) findViewById(R.id.lv_tiku_shenhe)).setAdapter(jsNullAdapter);
						} else {
							ShAdapter ShAdapter = new ShAdapter(ShTab.this, data);
							((ListView) findViewById(R.id.lv_tiku_shenhe)).setAdapter(ShAdapter);
						}
					}
				} else {
					// dqys 0 marks that nothing was loaded, and BtLastOnClick checks for it.
					dqys = 0;
					DialogUtils.showLongToast(ShTab.this, "该条件下需要审核的试题为空！");
				}
			}
		};
		getTitle.start();
		RelativeLayout layoutJc = (RelativeLayout) findViewById(R.id.layout_js_tk_sh_lb);
		layoutJc.setOnClickListener(new LayoutJcOnClick());
		RelativeLayout layoutTx = (RelativeLayout) findViewById(R.id.layout_js_tk_sh_tx);
		// Only the jc selector stays visible; the tx and xknl selectors are hidden.
		layoutTx.setVisibility(View.GONE);
		RelativeLayout layoutXknl = (RelativeLayout) findViewById(R.id.layout_js_tk_sh_xknl);
		layoutXknl.setVisibility(View.GONE);
		Button btNext = (Button) findViewById(R.id.bt_js_tk_sh_next);
		btNext.setOnClickListener(new BtNextOnClick());
		Button btLast = (Button) findViewById(R.id.bt_js_tk_sh_last);
		btLast.setOnClickListener(new BtLastOnClick());
		Button btGo = (Button) findViewById(R.id.bt_js_tk_sh_go);
		btGo.setOnClickListener(new BtGoOnClick());
	}

	//教材列表
	private ArrayList<Map<String, Object>> getJcs(List<B_Jc> _jcs) {
		ArrayList<Map<String, Object>> lbs = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < _jcs.size(); i++) {
			Map<String, Object> mapLb = new HashMap<String, Object>();
			// The label is the name followed directly by getBbJc, with no separator.
			mapLb.put(KEY, _jcs.get(i).getMc() + _jcs.get(i).getBbJc());
			lbs.add(mapLb);
		}
		return lbs;
	}

	//选择教材
	class JcItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			edJc.setText(map.get(KEY).toString());
			// position indexes b_Jcs directly, which works because jcs was built from b_Jcs in the
			// same order.
			jc = b_Jcs.get(position);
			jc.setLb(jc.getLx());
			// A new jc restarts at page one and offset zero before the query runs again.
			dqys = 1;
			qswz = 0;
			edDqys.setText(String.valueOf(dqys));
			if (menu != null) {
				// Closes the popup built in LayoutJcOnClick. menu stays null until that popup
				// first opens.
				menu.window.dismiss();
			}
			new StshExecutor().start();
		}
	}

	class LayoutJcOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A new PopMenu is built on each click, sized to the first value returned by
			// getWidthandHeight.
			menu = new PopMenu(v, ShTab.this, jcs, new JcItemClickListener(), AppMethod.getWidthandHeight(ShTab.this)[0]);
			menu.changPopState(v);
		}
	}

	//下一页
	class BtNextOnClick implements View.OnClickListener {
		public void onClick(View v) {
			// The text "0" in edZys blocks paging, and the last-page limit is read from that text
			// rather than from zys.
			if (!edZys.getText().toString().equals("0")) {
				if (dqys == Integer.parseInt(edZys.getText().toString())) {
					Toast.makeText(ShTab.this, "没有下一页了！", Toast.LENGTH_SHORT).show();
				} else {
					dqys = dqys + 1;
					edDqys.setText(new StringBuilder(String.valueOf(dqys)).toString());
					// The offset moves by one page; for example, going from page 2 to page 3 moves
					// qswz from 10 to 20.
					qswz = qswz + mysm;
					new StshExecutor().start();
				}
			}
		}
	}

	//上一页
	class BtLastOnClick implements View.OnClickListener {
		public void onClick(View v) {
			if (!edZys.getText().toString().equals("0")) {
				// Page one stops here, and dqys 0 means the first query found nothing.
				if (dqys == 1) {
					Toast.makeText(ShTab.this, "没有上一页了！", Toast.LENGTH_SHORT).show();
				} else if (dqys == 0) {
					Toast.makeText(ShTab.this, "您还未获得任何数据！", Toast.LENGTH_SHORT).show();
				} else {
					dqys = dqys - 1;
					edDqys.setText(new StringBuilder(String.valueOf(dqys)).toString());
					qswz = qswz - mysm;
					new StshExecutor().start();
				}
			}
		}
	}

	class BtGoOnClick implements View.OnClickListener {
		public void onClick(View v) {
			if ("".equals(edDqys.getText().toString()) || edDqys.getText() == null) {
				Toast.makeText(ShTab.this, "请输入你要跳转的页数", Toast.LENGTH_SHORT).show();
			} else {
				if ("0".equals(edZys.getText().toString())) {
					Toast.makeText(ShTab.this, "还未查到任何数据", Toast.LENGTH_SHORT).show();
				} else {
					// dqys takes the typed value only after the range check. Text that is not an
					// int makes parseInt throw.
					int ys = Integer.parseInt(edDqys.getText().toString());
					if (ys > zys) {
						DialogUtils.showShortToast(ShTab.this, "超过总页数");
					} else {
						dqys = ys;
						// Example: going to page 3 sets qswz to 20, so the slice shows rows 20 to
						// 29 of the returned set.
						qswz = mysm * (dqys - 1);
						new StshExecutor().start();
					}
				}
			}
		}
	}

	class StshExecutor extends ProgressExecutor<PagingRowSet> {
		/**
		 * The handlers create a new instance for each request.
		 */
		public StshExecutor() {
			super(ShTab.this);
		}

		@Override
		public PagingRowSet execute() throws Exception {
			// Queries the whole set of up to 100 rows for jc each time; only the slice changes
			// with the page.
			short rws = 100;
			return ClientFactory.createService(Tk_StglService.class).queryForStsh(ZnpcApplication.getProfile(ShTab.this), jc, null, null,
							rws);
		}

		@Override
		public void doResult(PagingRowSet result) {
			// Same page count and slicing as the first load, but dqys stays as the handler set it,
			// and a null result shows a dialog instead of a toast.
			if (result != null) {
				zongshu = result.getTotalCount();
				if (zongshu <= 10) {
					zys = 1;
				} else {
					if (zongshu % 10 == 0) {
						zys = zongshu / mysm;
					} else {
						zys = zongshu / mysm + 1;
					}
				}
				edZys.setText(String.valueOf(zys));
				List<Object[]> data = result.getData().getvRow();
				if (data != null) {
					data = data.subList(Math.min(qswz, data.size()), Math.min(qswz + mysm, data.size()));
					if (data.isEmpty()) {
						Toast.makeText(ShTab.this, "没有找到任何需要审核的题目", Toast.LENGTH_SHORT).show();
						List<Object[]> dataNull = new ArrayList<Object[]>();
						ShAdapter jsNullAdapter = new ShAdapter(ShTab.this, dataNull);
						((ListView) findViewById(R.id.lv_tiku_shenhe)).setAdapter(jsNullAdapter);
					} else {
						ShAdapter shAdapter = new ShAdapter(ShTab.this, data);
						((ListView) findViewById(R.id.lv_tiku_shenhe)).setAdapter(shAdapter);
					}
				}
			} else {
				DialogUtils.showMessageDialog(ShTab.this, "没有找到任何需要审核的题目");
			}
		}
	}
}
