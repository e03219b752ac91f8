/*
 * Shows one of two list pages, chosen by the integer position argument. newInstance stores the
 * position in the arguments Bundle and onCreate reads it back. onCreateView then records a sixth
 * of the screen width and returns an empty FrameLayout. A background ProgressExecutor fills that
 * frame later: it resolves the student id from the login role, loads subjects and school-stage
 * codes, runs the query for this page, and adds either a CtjXiaotiView or a CtjTongjiView. The
 * inner adapters and executors share the fragment's ksh, width and testh fields, so those fields
 * must be set before the rows or clicks that read them.
 */
package com.dortavo.znpc.android.cuotiji;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znfx.xscx.shared.model.Vxskm;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.xueye.XtDtkActivity;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctzsd;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint({"ViewHolder", "InflateParams"})
public class CtjSomeCardFragment extends Fragment 
{
	private ListView lvZzCtj;
	private Button btnTest;
	// First entry of listKm after loading; stays null when the subject list is null or empty, and
	// then kmh is sent to the queries as null.
	private Vxskm km;
	// Sent both to the question query and as the "testh" extra, so the service and XtDtkActivity
	// see the same value.
	private int testh;
	private List<Vxskm> listKm;
	private List<Txdcode> listXd;
	private List<Ts_Ctzsd> ctTongji;
	private List<Ts_Ctj> ctPaixu;
	// Built in doResult only when position is 1; the field holds the page for position 0 is
	// ctjXiaotiView, used the same way.
	private CtjTongjiView ctjTongjiView;
	private CtjXiaotiView ctjXiaotiView;
	private static final String ARG_POSITION = "position";
	// Read from the arguments in onCreate; 0 and 1 each select a page, and any other value leaves
	// the frame empty.
	private int position;
	// Student id set inside the background execute; the click handlers created later in
	// listFxAdapter pass it on to GetFxXiaotiList.
	private String ksh;
	// Pixel width of one timetable column, computed by fenbl; for example a 1080-pixel-wide screen
	// gives 1080/6 = 180.
	private int width;
	
	private DisplayMetrics dm;
	// Fragments should be created through this method so that onCreate can read the position from
	// the arguments Bundle.
	public static CtjSomeCardFragment newInstance(int position) {
		CtjSomeCardFragment f = new CtjSomeCardFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
	}

	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Runs first so that width holds a value before any KcbAdapter row sets its button widths
		// from it.
		fenbl();
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		
		// Returns at once after starting the loader, so the frame is returned empty and a page is
		// added to it only when the background work finishes.
		getView(fl);
		
		return fl;
	}
	
	private void getView(final FrameLayout fl)
	{
		ProgressExecutor<Void> initXdKm = new ProgressExecutor<Void>(getActivity())
		{
			@Override
			public Void execute() throws Exception {
				// The parent role is checked before the student role, so the child's id is used
				// whenever both checks could match.
				if (LoginUser.isParent())//家长登陆保存孩子ksh
				{// 家长登陆获取登陆用户
					ksh = ZnpcApplication.getStudent(MyLoginUser.getParent(), getActivity()).getId();
				} else if (LoginUser.isStudent())// 学生登陆
				{
					ksh = LoginUser.getStudent().getId();
				} else// 老师登陆
				{
					// Any other role gets an empty id, and that empty string is still passed to
					// every service call below.
					ksh = "";
				}
				
				//获取学生选择科目
				listKm = ClientFactory.createService(XscxService.class).getXsKm(ksh);
				// Taken from the shared code cache rather than the service, and handed unchanged
				// to whichever page view is built.
				listXd = XdcodeCache.cache.sequenceValues();
				//默认取第一个科目
				if(listKm!=null&&!listKm.isEmpty())
				{
					km = listKm.get(0);
				}
				
				
					String kmh = null;
					if (km != null) {
						kmh = km.getKmh();
					}
					// School-stage number read from the application for this activity; both page
					// queries take it.
					short xdh = ZnpcApplication.getXdh(getActivity());
					if (position == 0) {
						short cwjb = 0;// 错误级别
						short zwzt = 0;// 枚举作答状态
						// Position 0 asks for the per-question list, passing zero for both the
						// level and the state filter and null as the final argument.
						ctPaixu = ClientFactory.createService(XsCtjService.class).queryCtj_Xtpx(ksh, kmh, xdh, zwzt, cwjb, null);
					} else if (position == 1) {
						// Position 1 asks for statistics; note that this call takes kmh before
						// ksh, the reverse order from queryCtj_Xtpx.
						ctTongji = ClientFactory.createService(XsCtjService.class).queryCtj_Zsdtj(kmh, ksh, xdh, (short) 0, (short) 0);
					}

				return null;
			}
			
			// Builds the page from the lists that execute stored in the fields, then attaches its
			// view to the frame captured from getView.
			public void doResult(Void t) 
			{
				if (position == 0) {
					int i = AppMethod.getWidthandHeight(getActivity())[0];
					ctjXiaotiView = new CtjXiaotiView(getActivity(), listXd,
							listKm, ctPaixu);
					View view = ctjXiaotiView.getView();
					fl.addView(view);
				} else if (position == 1) {
					ctjTongjiView = new CtjTongjiView(getActivity(), listXd,
							listKm, ctTongji);
					View view = ctjTongjiView.getView();
					fl.addView(view);
				}
			};
		};
		
		initXdKm.start();
	}
	
	// Returns 0 until onCreateView has run fenbl.
	public int getWidth() {
		return width;
	}

	private void fenbl()
	{
		dm= new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels/6;
	}

	// Threshold on the change ratio scjtb: above 0.01 shows the rise icon, below -0.01 the decline
	// icon, and anything from -0.01 to 0.01 inclusive the fair icon (0.005 is fair, 0.02 is a
	// rise).
	public static final double JTU = 0.01;
	@SuppressLint("ResourceAsColor")
	class listFxAdapter extends BaseAdapter
	{
		private List<DataKmZf> lws;
		private LayoutInflater minflater;
		private Context myContext;
		
		/**
		 * A null list is replaced by an empty one so getCount returns 0 rather than failing.
		 */
		public listFxAdapter(Context _context,List<DataKmZf> _lws)
		{
			if(_lws != null)
				lws = _lws;
			else
				lws = new ArrayList<DataKmZf>();
			minflater = LayoutInflater.from(_context);
			myContext = _context;
		}
		
		/**
		 * Swaps in the new list and asks the list view to redraw every row from it.
		 */
		public void notifyData(List<DataKmZf> _lws)
		{
			lws = _lws;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return lws.size();
		}

		@Override
		public Object getItem(int position) {
			return lws.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		class viewHolder
		{
			private TextView tvKeMu;
			private TextView tvChengji;
			private TextView tvManfen;
			private ImageView img;
			private TextView tvFudu;
			private Button btnJx;
			private Button btnDtk;
			private LinearLayout layoutRight;
			private ColorStateList chengjiColor;
		}
		
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			viewHolder viewhold;
			// With no data the row is replaced by a new Button reading 重新加载; it has no tag and no
			// click listener.
			if(lws.size()>0)
			{
				if(convertView == null)
				{
					viewhold = new viewHolder();
					convertView = minflater.inflate(R.layout.xyfx_list, null);
					viewhold.tvKeMu = (TextView) convertView.findViewById(R.id.imgfx);
					viewhold.tvChengji = (TextView) convertView.findViewById(R.id.chengji);
					// The score view's original colours are saved once, when the row is first
					// inflated, so a recycled row can restore them after a decline turned the text
					// red.
					viewhold.chengjiColor = viewhold.tvChengji.getTextColors();
					viewhold.tvManfen = (TextView) convertView.findViewById(R.id.manfen);
					viewhold.img = (ImageView) convertView.findViewById(R.id.jintuibu_icon);
					viewhold.tvFudu = (TextView) convertView.findViewById(R.id.fudu);
					viewhold.btnJx = (Button) convertView.findViewById(R.id.btn_xyfx_list_jx);
					viewhold.btnDtk = (Button) convertView.findViewById(R.id.btn_xyfx_list_dtk);
					viewhold.layoutRight = (LinearLayout) convertView.findViewById(R.id.layout_right);
					convertView.setTag(viewhold);
					view = convertView;
				}
				else
				{
					viewhold = (viewHolder) convertView.getTag();
					view = convertView;
				}
				final DataKmZf kmzf = lws.get(position);
				String kemu = kmzf.getMc()==null?"":kmzf.getMc();
				viewhold.tvKeMu.setText(kemu);
				// A null score or full mark shows as "0" rather than "null".
				String chengji = kmzf.getCj()==null?"0":kmzf.getCj()+"";
				viewhold.tvChengji.setText(chengji);
				String manfen = kmzf.getMf()==null?"0":kmzf.getMf()+"";
				viewhold.tvManfen.setText(manfen);
				Double scjtb = kmzf.getScjtb();
				// Magnitude of the change in whole percent, truncated: scjtb = -0.256 gives
				// |−25.6| → 25 → "25%"; the sign is shown only by the icon.
				int fudu = (int) Math.abs(scjtb*100);
				viewhold.tvFudu.setText(fudu+"%");
				if(scjtb>JTU)
				{
					viewhold.img.setBackgroundResource(R.drawable.rise_icon);
					viewhold.tvChengji.setTextColor(viewhold.chengjiColor);
				}
				else if(scjtb<-JTU)
				{
					viewhold.img.setBackgroundResource(R.drawable.decline_icon);
					// Opaque red ARGB value, applied only to declining rows.
					viewhold.tvChengji.setTextColor(0xfffc4242);
				}
				else
				{
					viewhold.img.setBackgroundResource(R.drawable.fair_icon);
					viewhold.tvChengji.setTextColor(viewhold.chengjiColor);
				}
				
				// Rows alternate two background colours by index: even rows use the first colour
				// and odd rows the second.
				if(position%2==0)
				{
					convertView.setBackgroundColor(getResources().getColor(R.color.xueye_divider_singer));
				}else
				{
					convertView.setBackgroundColor(getResources().getColor(R.color.xueye_divider_double));
				}
				
				
				// 按钮解析，答题卡
				
				// 按钮解析
				final short jxzt = kmzf.getDajxZt();
				// A state of 0 disables the button and shows its disabled artwork; any other value
				// enables it.
				if (jxzt == 0) {
					viewhold.btnJx.setBackgroundResource(R.drawable.btn_js_jy);
					viewhold.btnJx.setEnabled(false);
				} else {
					viewhold.btnJx.setBackgroundResource(R.drawable.jiexi_selector);
					viewhold.btnJx.setEnabled(true);
				}
				// Listeners are set again on every bind because rows are recycled; each one
				// captures this row's kmzf, so a click uses the subject shown in the row.
				viewhold.btnJx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type 0 comes from btnJx and type 1 from btnDtk; the value reaches
						// XtDtkActivity as the "type" extra.
						final int type = 0;
						String kmhh = kmzf.getKmh();
						new GetFxXiaotiList(getActivity(), kmhh, ksh,type).start();
					}
				});

				// 按钮答题卡
				final short dtkzt = kmzf.getDtkZt();
				if (dtkzt == 0) {
					viewhold.btnDtk.setBackgroundResource(R.drawable.btn_ka_jy);
					viewhold.btnDtk.setEnabled(false);
				} else {
					viewhold.btnDtk.setBackgroundResource(R.drawable.datika_selector);
					viewhold.btnDtk.setEnabled(true);
				}
				viewhold.btnDtk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String kmhh = kmzf.getKmh();
						int type = 1;
						new GetFxXiaotiList(getActivity(), kmhh, ksh,type).start();
					}
				});
				
				viewhold.layoutRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				// Vertical padding of 10 raw pixels, not scaled for screen density.
				convertView.setPadding(0, 10, 0, 10);
				
			}
			else
			{
				Button btn = new Button(myContext);
				btn.setText("重新加载");
				view = btn;
			}
			return view;
		}
		
	}
	
	// Loads the question list for one subject in the background and opens XtDtkActivity with it;
	// the student id is passed in at click time rather than read from the field.
	class GetFxXiaotiList extends ProgressExecutor<List<DataKmSt>>
	{
		private String kmhh;
		private String ksh;
		private int type;
		public GetFxXiaotiList(Context context,final String _kmhh,final String _ksh,final int _type) {
			super(context);
			kmhh = _kmhh;
			ksh = _ksh;
			type = _type;
		}
		
		@Override
		public List<DataKmSt> execute() throws Exception {
			//获取小题列表
			ListWrap<DataKmSt> lxiaoti = ClientFactory.createService(XscxService.class).queryKmTkSth_M(testh, kmhh, ksh);
			// A null wrapper becomes a null result, which doResult treats the same as an empty
			// list.
			return lxiaoti!=null?lxiaoti.getList():null;
		}
		
		@Override
		public void doResult(List<DataKmSt> data)
		{
			// The activity starts only when at least one question came back; otherwise a short
			// toast is shown.
			if(data !=null&&!data.isEmpty())
			{
				Intent intent = new Intent(getActivity(), XtDtkActivity.class);
				// The list is put into the Intent as Serializable, so its runtime class must
				// implement Serializable for the cast to succeed.
				intent.putExtra("data",(Serializable) data); 
				intent.putExtra("testh", testh);
				intent.putExtra("kmhh", kmhh);
				intent.putExtra("ksh", ksh);
				// The test name shown to the next screen is the current text of btnTest.
				intent.putExtra("testName", btnTest.getText().toString());
				intent.putExtra("type", type);
				startActivity(intent);
			}else
			{
				DialogUtils.showShortToast(getActivity(), "找不到改考试下的小题数据！");
			}
		}
	}

	
	
	// Loads the subject list for the student, or for a parent's child, in the background and shows
	// it in lvZzCtj. Here the student role is checked first; when neither role matches, listKm
	// stays null and the adapter shows zero rows.
	class GetZzCtjKm extends ProgressExecutor<List<Vxskm>>
	{
		private List<Vxskm> listKm;
		
		public GetZzCtjKm(Context context) {
			super(context);
		}

		@Override
		public List<Vxskm> execute() throws Exception 
		{
			
			if(MyLoginUser.isStudent())
			{
				listKm = ClientFactory.createService(XscxService.class).getXsKm(MyLoginUser.getStudent().getId());
			}else if(MyLoginUser.isParent())
			{
				listKm = ClientFactory.createService(XscxService.class).getXsKm(ZnpcApplication.getStudent(MyLoginUser.getParent(), getActivity()).getId());
			}
			return listKm;
		}
		
		public void doResult(List<Vxskm> _listKm)
		{
			ZhuizongKmAdapter adapter = new ZhuizongKmAdapter(_listKm, getActivity());
			lvZzCtj.setAdapter(adapter);
			
		}
	}
	class ZhuizongKmAdapter extends BaseAdapter
	{
		private List<Vxskm> listKm;
		private LayoutInflater inflater;
		public ZhuizongKmAdapter(List<Vxskm> listKm, Context context) {
			this.listKm = listKm;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return listKm == null ? 0 : listKm.size();
		}

		@Override
		public Object getItem(int position) {
			return listKm.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated on every call, and the recycled view passed in is ignored.
			view = inflater.inflate(R.layout.xy_kemu_item, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_xy_zhuizong_item_km);
			// The name is set only for a non-null entry; otherwise the row shows the layout's
			// default text.
			if (listKm != null && listKm.size() > 0 && listKm.get(position) != null) {
				textView.setText(listKm.get(position).getKmmc());
			}
			
			return view;
		}
		
	}
	
	// Expects each clicked item to be a Map, and copies its "key" value into the given button's
	// text.
	class MenuClick implements AdapterView.OnItemClickListener
	{
		
		private Button btnKsCount;
		public MenuClick(Button btnKsCount) {
			this.btnKsCount = btnKsCount;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View convterView,
				int position, long id) {
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			// Concatenating with "" turns a missing key into the text "null".
			btnKsCount.setText(""+map.get("key"));
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Only logs whether the application's update flag is set; the page is not reloaded here.
		if(ZnpcApplication.getIsUpDateCtj()){
			Log.i("TAG", "更新错题集");
		}else{
			Log.i("TAG", "不更新错题集");
		}
	}
	
	// Timetable adapter: each row is a map holding the period under "Id" and the day texts under
	// weekday keys.
	class KcbAdapter extends BaseAdapter
	{
		private List<Map<String, String>> data;
		private LayoutInflater inflater;
		public KcbAdapter(List<Map<String, String>> data,Context context) {
			this.data = data;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		class ViewHolder
		{
			Button btnJc;
			Button btnXqy;
			Button btnXqe;
			Button btnXqs;
			Button btnXqsi;
			Button btnXqw;
			Button btnXql;
			TextView tvXqy;
			TextView tvXqe;
			TextView tvXqs;
			TextView tvXqsi;
			TextView tvXqw;
			TextView tvXql;
			LinearLayout llXqy;
			LinearLayout llXqe;
			LinearLayout llXqs;
			LinearLayout llXqsi;
			LinearLayout llXqw;
			LinearLayout llXql;
			TextView edKc;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.kechengbiao_item, null);
				holder.btnJc = (Button) convertView.findViewById(R.id.btn_show_jc);
				holder.btnXqy = (Button) convertView.findViewById(R.id.btn_show_xqy);
				holder.btnXqe = (Button) convertView.findViewById(R.id.btn_show_xqe);
				holder.btnXqs = (Button) convertView.findViewById(R.id.btn_show_xqs);
				holder.btnXqsi = (Button) convertView.findViewById(R.id.btn_show_xqsi);
				holder.btnXqw = (Button) convertView.findViewById(R.id.btn_show_xqw);
				holder.btnXql = (Button) convertView.findViewById(R.id.btn_show_xql);
				holder.tvXqy = (TextView) convertView.findViewById(R.id.tv_show_xqy);
				holder.tvXqe = (TextView) convertView.findViewById(R.id.tv_show_xqe);
				holder.tvXqs = (TextView) convertView.findViewById(R.id.tv_show_xqs);
				holder.tvXqsi = (TextView) convertView.findViewById(R.id.tv_show_xqsi);
				holder.tvXqw = (TextView) convertView.findViewById(R.id.tv_show_xqw);
				holder.tvXql = (TextView) convertView.findViewById(R.id.tv_show_xql);
				holder.llXqy = (LinearLayout) convertView.findViewById(R.id.ll_show_xqy);
				holder.llXqe = (LinearLayout) convertView.findViewById(R.id.ll_show_xqe);
				holder.llXqs = (LinearLayout) convertView.findViewById(R.id.ll_show_xqs);
				holder.llXqsi = (LinearLayout) convertView.findViewById(R.id.ll_show_xqsi);
				holder.llXqw = (LinearLayout) convertView.findViewById(R.id.ll_show_xqw);
				holder.llXql = (LinearLayout) convertView.findViewById(R.id.ll_show_xql);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			//填充数据，设置显示的课程名称
			holder.btnJc.setWidth(width);
			holder.btnXqy.setWidth(width);
			holder.btnXqe.setWidth(width);
			holder.btnXqs.setWidth(width);
			holder.btnXqsi.setWidth(width);
			holder.btnXqw.setWidth(width);
			// The per-day text views are hidden again on every bind so recycled rows never show
			// leftover text.
			holder.tvXqy.setVisibility(View.GONE);
			holder.tvXqe.setVisibility(View.GONE);
			holder.tvXqs.setVisibility(View.GONE);
			holder.tvXqsi.setVisibility(View.GONE);
			holder.tvXqw.setVisibility(View.GONE);
			holder.tvXql.setVisibility(View.GONE);
			Map<String, String> mapData = data.get(position);
			//-----------------------设置课程节次----------------------
			String id= mapData.get("Id");
			// A missing "Id" shows as "null".
			holder.btnJc.setText(""+id);
			//-----------------------设置课程节次----------------------
			
			
			//-----------------------周一----------------------
			String monday = mapData.get("Monday");
			holder.btnXqy.setText(monday);
			// Weekday columns alternate between a white colour and course_jiangese, with the
			// button and its container painted alike.
			holder.btnXqy.setBackgroundColor(getResources().getColor(R.color.wh));
			holder.llXqy.setBackgroundColor(getResources().getColor(R.color.wh));
			//-----------------------周一----------------------

			//-----------------------周二----------------------
			String tuesday = mapData.get("Tuesday");
			holder.btnXqe.setText(tuesday);
			holder.btnXqe.setBackgroundColor(getResources().getColor(R.color.course_jiangese));
			holder.llXqe.setBackgroundColor(getResources().getColor(R.color.course_jiangese));
			//-----------------------周二----------------------

			//-----------------------周三----------------------
			String wednesday = mapData.get("Wednesday");
			holder.btnXqs.setText(wednesday);
			holder.btnXqs.setBackgroundColor(getResources().getColor(R.color.wh));
			holder.llXqs.setBackgroundColor(getResources().getColor(R.color.wh));
			//-----------------------周三----------------------
			
			//-----------------------周四----------------------
			String thursday = mapData.get("Thursday");
			holder.btnXqsi.setText(thursday);
			holder.btnXqsi.setBackgroundColor(getResources().getColor(R.color.course_jiangese));
			holder.llXqsi.setBackgroundColor(getResources().getColor(R.color.course_jiangese));
			//-----------------------周四----------------------
			
			//-----------------------周五----------------------
			String friday = mapData.get("Firday");
			holder.btnXqw.setText(friday);
			holder.btnXqw.setBackgroundColor(getResources().getColor(R.color.wh));
			holder.llXqw.setBackgroundColor(getResources().getColor(R.color.wh));
			//-----------------------周五----------------------
			return convertView;
		}
	}
}
