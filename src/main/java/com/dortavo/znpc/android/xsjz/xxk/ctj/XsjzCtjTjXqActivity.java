/*
 * Shows the records returned by XscxService.queryZsdmx for the ksh, xdh and zsdid passed in the
 * launching Intent, as a six-column scrolling table, with a detail pane for the selected record.
 * onCreate runs a fixed sequence. initData reads the extras, initView and biaoTou bind views,
 * fenbl computes the column unit width, initViewData loads the list, and initListener wires the
 * buttons, drawer and row clicks. The selected record's fields, rowNum and btValue are shared
 * fields. Both a row click and the first load refresh them and then call refreshData, which
 * rebuilds the pane's content and redraws whichever tab btValue names.
 */
package com.dortavo.znpc.android.xsjz.xxk.ctj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.HVListView;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Each ProgressExecutor here does its work in execute, and doResult then receives what execute
 * returned and updates the views.
 */
public class XsjzCtjTjXqActivity extends Activity {
	
	private LayoutInflater mInflater1;
	private HVListView mListView1;
	private DataAdapter1 mAdapter;
	private ImageButton btnBack;
	private Button btDtk;
    private Button btSttm;
    private Button btStjx;
    private TextView edTitle;
    /**
     * One holder shared by every getView call; it is reassigned on each call, so it only ever
     * refers to the row being bound at that moment.
     */
    private ViewHolderCtjXq holder;
    private TextView tvTmmc;
    private TextView tvDa;
    private TextView tvBzda;
    private LinearLayout layoutDa;
    private WebView webView;
    /**
     * Holds the answer-sheet address that the bt_dtk tab opens with loadUrl; refreshData rebuilds
     * it each time the selection changes.
     */
    private String imgUrl;
    private String ztUrl;
    /**
     * Despite their names, tmUrl and jxUrl (and ztUrl) hold HTML text, not addresses; they are
     * shown with loadDataWithBaseURL using mimeType and encoding below.
     */
    private String tmUrl;
    private String jxUrl;
    private String mimeType = "text/html";
	private String encoding = "utf-8";
	/**
	 * These fields copy the selected record; refreshData reads testh, kmh, xth and sth to build
	 * content, and dth, kgda and bzda choose and fill the answer pane.
	 */
	private int testh;
	private String kmh;
	private short xth;
	private String sth;
	private String dth;
	private String kgda;
	private String bzda;
	private String ksh;
	private String zsdid;
	private short xdh;
	/**
	 * Selected tab: 0 for bt_dtk, 2 for bt_sttm, 3 for bt_stjx; refreshData redraws this tab after
	 * each selection, and it starts at 2 so the first load shows the question HTML.
	 */
	private int btValue;
	/**
	 * Index of the highlighted row; its default of 0 matches the first record that initViewData
	 * selects.
	 */
	private int rowNum;
	/**
	 * Column unit width in pixels, set by fenbl; header and rows use multiples of it so their
	 * columns line up.
	 */
	private int w;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // A custom title must be requested before setContentView, and its layout set with
            // setFeatureInt after it, or Android rejects the feature.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.xsjz_cuotiji_xq);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                            R.layout.xy_top);
            
            // fenbl must run before biaoTou and before any row is inflated, because both size
            // columns from w, which is 0 until then.
            initData();
            initView();
            fenbl();
            biaoTou();
            initViewData();
            initListener();
            
    }
    
    private void initView() {
    	btDtk = (Button)findViewById(R.id.bt_dtk);
        btSttm = (Button)findViewById(R.id.bt_sttm);
        btStjx = (Button)findViewById(R.id.bt_stjx);
    }
    
    /**
     * Loads the record list, selects the first record if any, and installs the adapter. An empty
     * or null result still installs an empty adapter and calls refreshData, which then works with
     * whatever the selection fields already hold.
     */
    public void initViewData() {
    	ProgressExecutor<List<DataKmZsd>> peCuotijiXq = new ProgressExecutor<List<DataKmZsd>>(XsjzCtjTjXqActivity.this){

			@Override
			public List<DataKmZsd> execute() throws Exception {
				XscxService xscxService = ClientFactory.createService(XscxService.class);
		        return xscxService.queryZsdmx(ksh, xdh, zsdid, null, null, true);
			}
			@Override
			public void doResult(List<DataKmZsd> lcuoti) {
				if(lcuoti!=null && !lcuoti.isEmpty()){
					DataKmZsd zsd = lcuoti.get(0);
					testh = zsd.getTesth();
					kmh = zsd.getKmh();
					xth = zsd.getXth();
					sth = zsd.getSth();
					dth = zsd.getDth();
					kgda = zsd.getKgda() == null ? "无" : zsd.getKgda();
					bzda = zsd.getBzda() == null ? "无" : zsd.getBzda();
					tvTmmc.setText(zsd.getTestmc()+"");
				}
				// DataAdapter1 turns a null list into an empty one, so this is safe for a null
				// lcuoti.
				mAdapter = new DataAdapter1(lcuoti);
				mListView1.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				refreshData();
			}
    	};
    	peCuotijiXq.start();
    }
    
    public void initData() {
    	btValue = 2;
    	Bundle bundle = getIntent().getExtras();
    	ksh = bundle.getString("ksh");
    	zsdid = bundle.getString("zsdid");
    	// getShort returns 0 when the extra is absent.
    	xdh = bundle.getShort("xdh");
        mInflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }
    
    private void biaoTou(){
    	webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
    	btnBack = (ImageButton)findViewById(R.id.xsjz_back);
    	edTitle.setText("错题集");
    	btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	mListView1 = (HVListView) findViewById(android.R.id.list);
        mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_cuotiji_xq);
        mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);
        TextView t11 = (TextView)findViewById(R.id.item1ctjxq);
        TextView t12 = (TextView)findViewById(R.id.item2ctjxq);
        TextView t13 = (TextView)findViewById(R.id.item3ctjxq);
        TextView t14 = (TextView)findViewById(R.id.item4ctjxq);
        TextView t15 = (TextView)findViewById(R.id.item5ctjxq);
        TextView t16 = (TextView)findViewById(R.id.item6ctjxq);
        // Widths are 1, 6, 2, 2, 2 and 3 units, 16 in all, matching the divisor in fenbl so the
        // header spans the screen width.
        t11.setWidth(w);
        t12.setWidth(w*6);
        t13.setWidth(w*2);
        t14.setWidth(w*2);
        t15.setWidth(w*2);
        t16.setWidth(w*3);
        tvDa = (TextView)findViewById(R.id.tv_ctj_xq_da);
        tvBzda = (TextView)findViewById(R.id.tv_ctj_xq_bzda);
        layoutDa = (LinearLayout)findViewById(R.id.layout_ctj_xq_da);
        tvTmmc = (TextView) findViewById(R.id.tv_xsjz_ctj_xq_tmmc);
    }
    
    /**
     * Wires the drawer arrow, the three tab buttons and row selection. Each button sets btValue,
     * marks itself with button_hover and resets the other two, then shows its content.
     */
    private void initListener() {
    	final SlidingDrawer slidingdrawer = (SlidingDrawer)findViewById(R.id.sd);
    	final ImageView imageview = (ImageView)findViewById(R.id.imageview);
    	slidingdrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
	        @Override
	        public void onDrawerOpened() {
	        	imageview.setImageResource(R.drawable.xia);
	        }
	    });
    	slidingdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
	        @Override
	        public void onDrawerClosed() {
	        	imageview.setImageResource(R.drawable.shang);
	        }
	    });
    	
    	btDtk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btValue = 0;
				btDtk.setBackgroundResource(R.drawable.button_hover);
				btStjx.setBackgroundResource(R.drawable.button);
				btSttm.setBackgroundResource(R.drawable.button);
				// A dth of "00" shows the text pair kgda and bzda in layoutDa instead of a page;
				// any other value loads imgUrl in the WebView.
				if("00".equals(dth)) {
					webView.setVisibility(View.GONE);
					layoutDa.setVisibility(View.VISIBLE);
					tvDa.setText("作答：" + kgda);
					tvBzda.setText("标准答案：" + bzda);
				} else {
					webView.setVisibility(View.VISIBLE);
					layoutDa.setVisibility(View.GONE);
					webView.loadUrl(imgUrl);
				}
			}
		});
    	
    	btSttm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.i("TAG", "btSttm=" + tmUrl);
            	btValue = 2;
            	btDtk.setBackgroundResource(R.drawable.button);
				btStjx.setBackgroundResource(R.drawable.button);
				btSttm.setBackgroundResource(R.drawable.button_hover);
				webView.setVisibility(View.VISIBLE);
				layoutDa.setVisibility(View.GONE);
            	webView.loadDataWithBaseURL("",tmUrl, mimeType, encoding,"");
            }
        });

    	btStjx.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                 	Log.i("TAG", "btStjx=" + jxUrl);
                 	btValue = 3;
                 	btDtk.setBackgroundResource(R.drawable.button);
    				btStjx.setBackgroundResource(R.drawable.button_hover);
    				btSttm.setBackgroundResource(R.drawable.button);
    				webView.setVisibility(View.VISIBLE);
    				layoutDa.setVisibility(View.GONE);
                 	webView.loadDataWithBaseURL("",jxUrl, mimeType, encoding,"");
                 }
             });	

    	mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the clicked record into the selection fields with the same
				// null-to-placeholder rule as initViewData. notifyDataSetChanged redraws the rows
				// so the new rowNum gets the highlight.
				DataKmZsd zsd = (DataKmZsd) parent.getItemAtPosition(position);
				testh = zsd.getTesth();
				kmh = zsd.getKmh();
				xth = zsd.getXth();
				sth = zsd.getSth();
				dth = zsd.getDth();
				kgda = zsd.getKgda() == null ? "无" : zsd.getKgda();
				bzda = zsd.getBzda() == null ? "无" : zsd.getBzda();
				rowNum = position;
				mAdapter.notifyDataSetChanged();
				tvTmmc.setText(zsd.getTestmc()+"");
				refreshData();
			}
		});
    }
    
    /**
     * Example: a 720 px wide screen gives w = 45, so columns of 45, 270, 90, 90, 90 and 135 px
     * total 720. Integer division can leave up to 15 px unused, e.g. 1080 / 16 = 67 gives 1072.
     */
    private void fenbl() {
    	DisplayMetrics dm = new DisplayMetrics();  
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int wt = dm.widthPixels / 16;
    	w=wt;
    }
    
    /**
     * Rebuilds the tab contents for the current selection and then redraws the tab named by
     * btValue, so switching rows keeps the current tab.
     */
    private void refreshData(){
    	ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(this){

			@Override
			public Void execute() throws Exception {
				XscxService xscxService = ClientFactory.createService(XscxService.class);
				Ts_ZxlxService ts_ZxlxService = ClientFactory.createService(Ts_ZxlxService.class);
				String cturl = xscxService.getPjmarkUrl();
				// The base address from the service is passed through ZnpcApplication.getPjmarkUrl
				// before res.do and its query are appended.
				cturl = ZnpcApplication.getPjmarkUrl(cturl);
				String dtkUrl = cturl + "/res.do?rt=ksdtk&testh="+testh+"&kmh="+kmh+"&type=1&th="+xth+"&ksh="+ksh;
				imgUrl = dtkUrl;
				// sth is checked both for null and for the literal text "null"; either case clears
				// all three HTML strings so the tabs show empty pages.
				if(sth!=null && !"null".equals(sth)){
					// Element 0 is used as the question HTML and element 1 as the explanation;
					// image references in both go through AppMethod.replaceHtmlImageURL before
					// display.
					String[] urlDatas = ts_ZxlxService.getStAndJxHtml(sth);
					String url0 = urlDatas[0];
					String url1 = urlDatas[1];
					url0=AppMethod.replaceHtmlImageURL(url0);
					url1=AppMethod.replaceHtmlImageURL(url1);
					ztUrl="题目:" + url0 + "解析:" + url1;
					tmUrl = "题目:" + url0;
					jxUrl = "解析:" + url1;
				} else {
					ztUrl = "";
					tmUrl = "";
					jxUrl = "";
				}
				return null;
			}

			@Override
			public void doResult(Void result) {
				// Errors while showing the content are logged and swallowed, so the previous
				// content stays on screen.
				try {
					if(btValue==0){
							if("00".equals(dth)) {
								webView.setVisibility(View.GONE);
								layoutDa.setVisibility(View.VISIBLE);
								tvDa.setText("作答：" + kgda);
								tvBzda.setText("标准答案：" + bzda);
							} else {
								webView.setVisibility(View.VISIBLE);
								layoutDa.setVisibility(View.GONE);
								webView.loadUrl(imgUrl);
							}
						
					} else if(btValue==1){
						webView.loadDataWithBaseURL("",ztUrl, mimeType, encoding,"");
					} else if(btValue==2){
						webView.loadDataWithBaseURL("",tmUrl, mimeType, encoding,"");
					} else if(btValue==3){
						webView.loadDataWithBaseURL("",jxUrl, mimeType, encoding,"");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("TAG", "e=" + e);
				}
			}
    	};
    	peCuotijiUrl.start();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The single menu item has id 1, which onOptionsItemSelected maps to opening UserMsg.
		menu.add(0, 1, 1, "修改密码").setIcon(R.drawable.icon_setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(this, UserMsg.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
    /**
     * Backs the table rows; getItemId is the position, and getItem is what the row-click handler
     * casts to DataKmZsd.
     */
    private class DataAdapter1 extends BaseAdapter{
        
        private List<DataKmZsd> data;

        public DataAdapter1(List<DataKmZsd> data) {
            if (data != null) {
                    this.data = data;
            } else {
                    this.data = new ArrayList<DataKmZsd>();
            }
        }

        @Override
        public int getCount() {
            return this.data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // On the first inflation the holder is stored as the view's tag and the column widths
            // are set; recycled views keep both, so widths are not set again.
            if (convertView == null) {
                convertView = mInflater1.inflate(R.layout.xsjz_cuotiji_xq_item, null);
                holder = new ViewHolderCtjXq();
                holder.item1ctjxq = (TextView) convertView.findViewById(R.id.item1ctjxq);
                holder.item2ctjxq = (TextView) convertView.findViewById(R.id.item2ctjxq);
                holder.item3ctjxq = (TextView) convertView.findViewById(R.id.item3ctjxq);
                holder.item4ctjxq = (TextView) convertView.findViewById(R.id.item4ctjxq);
                holder.item5ctjxq = (TextView) convertView.findViewById(R.id.item5ctjxq);
                holder.item6ctjxq = (TextView) convertView.findViewById(R.id.item6ctjxq);
                convertView.setTag(holder);
                holder.item1ctjxq.setWidth(w);
                holder.item2ctjxq.setWidth(w*6);
                holder.item3ctjxq.setWidth(w*2);
                holder.item4ctjxq.setWidth(w*2);
                holder.item5ctjxq.setWidth(w*2);
                holder.item6ctjxq.setWidth(w*3);
            } else {
                holder = (ViewHolderCtjXq) convertView.getTag();
            }
            
            if (position >= 0 && position < this.data.size()) {
            	// The first column shows a 1-based row number, e.g. position 0 shows "1"; a null
            	// record leaves the other five columns blank.
            	holder.item1ctjxq.setText((position+1)+"");
            	DataKmZsd kmZsd = this.data.get(position);
            	holder.item2ctjxq.setText(kmZsd==null?"":kmZsd.getTestmc());
            	holder.item3ctjxq.setText(kmZsd==null?"":kmZsd.getXth()+"");
            	holder.item4ctjxq.setText(kmZsd==null?"":kmZsd.getMf());
            	holder.item5ctjxq.setText(kmZsd==null?"":kmZsd.getCj());
            	holder.item6ctjxq.setText(kmZsd==null?"":kmZsd.getGrdfl());
            }
            // Runs for every bound row, recycled or not, so a reused view never keeps the wrong
            // highlight.
            if(position == rowNum) {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			}
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return this.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
    
    class ViewHolderCtjXq {
    	TextView item1ctjxq;
    	TextView item2ctjxq;
    	TextView item3ctjxq;
    	TextView item4ctjxq;
    	TextView item5ctjxq;
    	TextView item6ctjxq;
    }

}
