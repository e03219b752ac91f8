/*
 * Shows one question's detail screen. The top is a list of students whose score rate on the
 * question is below 1. The bottom shows either the selected student's answer-sheet image or the
 * question and explanation HTML. onCreate reads the exam, subject, school, class and question from
 * the intent, then loads the student rows in the background and selects the first row. refreshData
 * is called from that load, from both buttons and from row clicks. The fields btValue, ksh, rowNum
 * and bitmap carry the chosen mode, student, highlighted row and image between these callers.
 */
package com.dortavo.znpc.android.js.cuotiji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znpc.android.photoview.PhotoViewAttacher;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.HVListView;
import com.dortavo.znpc.android.view.SFWebView;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsCuotijiXqActivity extends Activity {
	private LayoutInflater mInflater1;
	DataKmSt st;
	ViewHolderCtjXq holder;
	private HVListView mListView1;
	private DataAdapter1 mAdapter;
	private String sth, kmh, dth, mf, ksh;
	/**
	 * w is one sixteenth of the screen width and is used for every column width. hang is the row
	 * count reported to the list. rowNum is the highlighted row.
	 */
	private int testh, xxh, hang, w,rowNum;
	private SFWebView webTm;
	private short bjh, xth;
	private TextView edTitle;
	private Bitmap bitmap;
	private ImageButton btBack;
	private Button btDtk, btStzt;
	private ImageView imgDtk;
	/**
	 * In refreshData, 0 selects the answer-sheet image, 1 the question plus explanation, 2 the
	 * question only and 3 the explanation only.
	 */
	private int btValue;
	private String mimeType = "text/html";
	private String encoding = "utf-8";
	private List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();
	SharedPreferences mPerferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.js_cuotiji_xq);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);

		// fenbl must run before biaoTou because the header widths use w. initButtons must run
		// before the load because it fills testh, kmh, xxh, bjh and the question fields from the
		// intent.
		fenbl();

		initButtons();
		biaoTou();

		mAdapter = new DataAdapter1();
		mListView1.setAdapter(mAdapter);
		mListView1.setOnItemClickListener(new ItemClickEvent());
		mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// rowdata is still empty here, so hang starts at 0.
		hang = rowdata.size();
		mPerferences = getSharedPreferences("znpc_sp",
				Context.MODE_PRIVATE);
		// The stored student id is only a default; the first loaded row replaces it.
		ksh = mPerferences.getString("studentId", "");

		mAdapter.notifyDataSetChanged();
		rowdata.clear();
		ProgressExecutor<ListWrap<Object[]>> peCuotijiXq = new ProgressExecutor<ListWrap<Object[]>>(
				this) {

			@Override
			public ListWrap<Object[]> execute() throws Exception {
				RkjscxService rkjscxService = ClientFactory
						.createService(RkjscxService.class);
				// mf is parsed as a double, so a non-numeric value fails inside execute.
				return rkjscxService.queryCtjMx(testh, kmh, dth, xth + "",
						xxh, bjh, Double.parseDouble(mf));
			}

			@Override
			public void doResult(ListWrap<Object[]> lcuoti) {
				List<Object[]> cuotiData = lcuoti.getList();
				for (Object[] vxskskm : cuotiData) {
					// Columns are 0 student number, 1 name, 2 score and 3 score rate. A rate of
					// 0.5 is kept, while 1.0 or a null rate is skipped.
					if (vxskskm[3] != null
							&& Double.parseDouble(vxskskm[3].toString()) < 1) {
						Map<String, Object> row = new HashMap<String, Object>();
						row.put("ksh", "" + vxskskm[0]);
						row.put("xm", "" + vxskskm[1]);
						row.put("zf", "" + vxskskm[2]);
						row.put("dfl", "" + vxskskm[3]);
						rowdata.add(row);
						// hang is kept equal to rowdata's size because getCount reads hang.
						hang = rowdata.size();
					}
				}
				// With no rows, the bottom panel is never loaded and ksh keeps its preference
				// value.
				if (!rowdata.isEmpty()) {
					// rowNum is still 0, so the first row is both the selected student and the
					// highlighted row.
					ksh = "" + rowdata.get(0).get("ksh");
					mListView1.invalidateViews();
					refreshData();
				}
			}
		};
		peCuotijiXq.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles whichever bitmap was shown last, whether fetched or the placeholder.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	private void biaoTou() {
		mListView1 = (HVListView) findViewById(android.R.id.list);
		mListView1.mListHead = (LinearLayout) findViewById(R.id.js_head_cuotiji_xq);
		mListView1.mListHead.setBackgroundResource(R.color.cus_bg_theme);
		TextView t11 = (TextView) findViewById(R.id.item1ctjxqjs);
		TextView t12 = (TextView) findViewById(R.id.item2ctjxqjs);
		TextView t13 = (TextView) findViewById(R.id.item3ctjxqjs);
		TextView t14 = (TextView) findViewById(R.id.item4ctjxqjs);

		t11.setText("考生号");
		t12.setText("姓名");
		t13.setText("得分");
		t14.setText("得分率");

		// The units 6+4+2+4 add up to 16, so the columns fill the screen. For example, at 1080 px
		// w is 67 and the widths are 402, 268, 134 and 268.
		t11.setWidth(w * 6);
		t12.setWidth(w * 4);
		t13.setWidth(w * 2);
		t14.setWidth(w * 4);
	}

	private void initButtons() {
		webTm = (SFWebView) findViewById(R.id.wb_js_ctj_mx_stjx);
		webTm.setVisibility(View.GONE);
		imgDtk = (ImageView) findViewById(R.id.img_js_ctj_mx_dtk);
		Intent getIntent = getIntent();
		testh = getIntent.getIntExtra("testh", 0);
		kmh = getIntent.getStringExtra("kmh");
		xxh = getIntent.getIntExtra("xxh", 0);
		bjh = getIntent.getShortExtra("bjh", (short) 0);

		// The extras must hold a DataKmSt under "dataKmSt"; dth, xth, mf and sth all come from it.
		st = (DataKmSt) getIntent.getExtras().get("dataKmSt");
		dth = st.getDth();
		xth = st.getXth();
		mf = st.getMf();
		sth = st.getSth();

		edTitle = (TextView) findViewById(R.id.xsjz_center);
		String zsd = "";
		List<String> zsdJcList = st.getListZsdJc()==null?null:st.getListZsdJc();
		if (zsdJcList != null) {
			// Each knowledge point goes on its own line of the title.
			for (String zsdJc : zsdJcList) {
				zsd += zsdJc + "\n";
			}
			edTitle.setText(zsd);
		} else {
			edTitle.setText("找不到知识点");
		}

		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btDtk = (Button) findViewById(R.id.bt_dtk);
		btStzt = (Button) findViewById(R.id.bt_stzt);

		btDtk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button only sets the mode and reloads the content for the current student.
				btValue = 0;
				refreshData();
			}
		});
		btStzt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btValue = 1;
				refreshData();
			}
		});
	}

	private void fenbl() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division drops the remainder, so a 720 px screen gives w = 45.
		w = dm.widthPixels / 16;
	}

	private void refreshData() {
		// Redraws the list so the highlight follows rowNum after a click.
		mAdapter.notifyDataSetChanged();
		ProgressExecutor<String> peCuotijiUrl = new ProgressExecutor<String>(
				this) {

			@Override
			public String execute() throws Exception {
				XscxService xscxService = ClientFactory
						.createService(XscxService.class);
				Ts_ZxlxService ts_ZxlxService = ClientFactory
						.createService(Ts_ZxlxService.class);
				String s = null;
				String cturl;
				// Mode 0 builds the answer-sheet address from the server base URL plus testh, kmh,
				// xth and ksh. It fetches the bitmap in execute and leaves it in the field for
				// doResult.
				if (btValue == 0) {
					cturl = xscxService.getPjmarkUrl();
					cturl = ZnpcApplication.getPjmarkUrl(cturl);
					s = cturl + "/res.do?rt=ksdtk&testh=" + testh + "&kmh="
							+ kmh + "&type=" + "1" + "&th=" + xth + "&ksh="
							+ ksh;
					bitmap = AppMethod.returnBitMap(s, ksh, testh + "", kmh,
							xth + "", JsCuotijiXqActivity.this);
				} else {
					Log.i("TAG", "sth=" + sth);
					// If sth is null or the text "null", s stays null and doResult shows the
					// no-data message.
					if (sth != null && !"null".equals(sth)) {
						Log.i("TAG", "btValue=" + btValue);
						// Element 0 is the question HTML and element 1 the explanation HTML. Both
						// pass through convertHtmlImage before being shown.
						String[] urlDatas = ts_ZxlxService.getStAndJxHtml(sth);
						Log.i("TAG", "urlDatas=" + urlDatas);
						cturl = urlDatas[0];
						Log.i("TAG", "url0=" + cturl);
						String url1 = urlDatas[1];
						Log.i("TAG", "url1=" + url1);
						cturl = PictureUtils.convertHtmlImage(cturl);
						url1 = PictureUtils.convertHtmlImage(url1);
						if (btValue == 1) {
							s = "题目:" + cturl + "解析:" + url1;
						} else if (btValue == 2) {
							s = "题目:" + cturl;
						} else if (btValue == 3) {
							s = "解析:" + url1;
						}
					}
				}
				return s;
			}

			@Override
			public void doResult(String url) {
				// Mode 0 ignores the returned string and shows the image view in place of the web
				// view.
				if (btValue == 0) {
					webTm.setVisibility(View.GONE);
					imgDtk.setVisibility(View.VISIBLE);
					if (bitmap != null) {
						imgDtk.setImageBitmap(bitmap);
					} else {
						// When the fetch gave no image, a placeholder is decoded into the same
						// field, so onDestroy recycles it too.
						bitmap = PictureUtils.decodeRawResource(getResources(), R.drawable.notfind_img);
						imgDtk.setImageBitmap(bitmap);
					}
					if (imgDtk != null) {
						// Adds zoom and pan handling to the image view.
						new PhotoViewAttacher(imgDtk);
					}
				} else {
					// url is null when sth was missing or btValue was not 1 to 3.
					if (url == null) {
						imgDtk.setVisibility(View.GONE);
						webTm.setVisibility(View.VISIBLE);
						webTm.loadDataWithBaseURL("", "没有数据", mimeType,
								encoding, "");
					} else {
						imgDtk.setVisibility(View.GONE);
						webTm.setVisibility(View.VISIBLE);
						webTm.loadDataWithBaseURL("", url, mimeType, encoding,
								"");
					}
				}
			}
		};
		peCuotijiUrl.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is matched in onOptionsItemSelected to open UserMsg.
		menu.add(0, 1, 1, "修改密码").setIcon(R.drawable.icon_setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case 1:
			intent = new Intent(this, UserMsg.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class DataAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts hang, which the load keeps equal to rowdata's size.
			return hang;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return nothing useful; the click listener reads rowdata by
			// position directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row caches its four cells in the view's tag. It gets the same widths as the
			// header so the columns line up.
			if (convertView == null) {
				convertView = mInflater1
						.inflate(R.layout.js_cuotiji_xq_item, null);
				holder = new ViewHolderCtjXq();
				holder.item1ctjxq = (TextView) convertView
						.findViewById(R.id.item1ctjxqjs);
				holder.item2ctjxq = (TextView) convertView
						.findViewById(R.id.item2ctjxqjs);
				holder.item3ctjxq = (TextView) convertView
						.findViewById(R.id.item3ctjxqjs);
				holder.item4ctjxq = (TextView) convertView
						.findViewById(R.id.item4ctjxqjs);
				convertView.setTag(holder);

				holder.item1ctjxq.setWidth(w * 6);
				holder.item2ctjxq.setWidth(w * 4);
				holder.item3ctjxq.setWidth(w * 2);
				holder.item4ctjxq.setWidth(w * 4);
			} else {
				holder = (ViewHolderCtjXq) convertView.getTag();
			}
			// Guards rowdata access when hang and the list's position disagree.
			if (position >= 0 && position < hang) {
				Map<String, Object> row = rowdata.get(position);
				holder.item1ctjxq.setText(row.get("ksh") == null ? "" : row
						.get("ksh").toString());
				holder.item2ctjxq.setText(row.get("xm") == null ? "" : row.get(
						"xm").toString());
				holder.item3ctjxq.setText(row.get("zf") == null ? "" : row.get(
						"zf").toString());
				holder.item4ctjxq.setText(row.get("dfl") == null ? "" : row.get(
						"dfl").toString());
			}
		    // The background is set on every call because a recycled view keeps the colour from
		    // its previous position.
		    if(position==rowNum){
		    	convertView.setBackgroundResource(R.drawable.listview_color_2);
		    }else{
		    	convertView.setBackgroundResource(R.drawable.listview_color_1);
		    }
			return convertView;
		}
	}

	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// A click makes that row the current student and highlight, then reloads the content
			// in the current mode.
			ksh = "" + rowdata.get(position).get("ksh");
			rowNum = position;
			Log.v("tag", "sth="+rowdata.get(position).get("sth")+" testh="+rowdata.get(position).get("testh")+" xth="+rowdata.get(position).get("xth"));
			refreshData();
		}
	}

	/**
	 * Holds one row's four cells so recycled views skip findViewById.
	 */
	class ViewHolderCtjXq {
		TextView item1ctjxq;
		TextView item2ctjxq;
		TextView item3ctjxq;
		TextView item4ctjxq;
	}
}
