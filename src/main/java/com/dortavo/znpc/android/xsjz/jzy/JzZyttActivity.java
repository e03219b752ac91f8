/*
 * Shows a list of Zy_Zytt rows for the logged-in parent's student, filtered by kmh, xdh, njh, bjh,
 * xxh and ksh, and lets the user change kmh or xdh through two popup menus. onCreate resolves the
 * student, then runs initTitle, initView and initViewData in that order, because initViewData
 * needs the buttons and list view that initView looks up. initViewData loads the subjects, the
 * Txdcode values and the first rows, then wires the buttons; each menu choice reruns the query
 * through GetZytt. The field zyttList is shared: ZyttAdapter and the row click handler read it,
 * and GetZytt replaces it. Tapping a row with items checks for Zy_Zyt data before starting
 * JzZyPaizhaoActivity.
 */
package com.dortavo.znpc.android.xsjz.jzy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.Xsbj;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Zyt;
import com.dortavo.znzy.zygl.shared.model.Zy_Zytt;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JzZyttActivity extends Activity
{

	/**
	 * xxh and ksh come from the Student in onCreate and are passed unchanged to every getZytts
	 * call.
	 */
	private int xxh;
	private String ksh;
	private List<Tkmbase> listKm;
	/**
	 * kmh and kmMc are kept in step: the subject menu sets kmMc from the chosen row and then finds
	 * the matching kmh by name.
	 */
	private String kmh;
	private String kmMc;
	private List<Txdcode> listXd;
	private short xdh;
	private String xdJc;
	private PopMenu menu;
	private Button btnKm, btnXd;
	private ListView lvZytt;
	private List<Zy_Zytt> zyttList;
	/**
	 * Rows for the subject popup, each a map holding one subject name under KEY.
	 */
	private List<Map<String, Object>> kmhzyttList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> xdhzyttList = new ArrayList<Map<String, Object>>();
	/**
	 * njh and bjh come from the student's current Xsbj and are null only if that step is skipped,
	 * in which case initViewData never runs.
	 */
	private Short njh;
	private Short bjh;
	/**
	 * Map key that the popup rows are written and read with.
	 */
	private static final String KEY = "key";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Student stud = ZnpcApplication.getStudent(LoginUser.getParent(), this);
		// With no student, no content view is set and only a toast is shown, so the activity stays
		// blank.
		if (stud != null)
		{
			this.ksh = stud.getId();
			xxh = stud.getXxh();
			
			// If the parent has no students, nothing is set up and no toast is shown.
			if (LoginUser.getParent().getStudents().size() > 0) {
				Student student = ZnpcApplication.getStudent(LoginUser.getParent(), this);
				Xsbj currXsbj = student.getCurrXsbj();
				if(currXsbj != null) {
					this.njh = currXsbj.getNjh();
					this.bjh = currXsbj.getBjh();
					
					// Android requires requestWindowFeature before setContentView, and
					// setFeatureInt for the custom title only after it.
					this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
					this.setContentView(R.layout.jz_zzy_zytt);
					this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titles);
					this.initTitle();
					this.initView();
					this.initViewData();
				} else {
					// Without a current Xsbj the layout is shown but the init methods are skipped,
					// so the buttons do nothing and the list stays empty.
					this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
					this.setContentView(R.layout.jz_zzy_zytt);
					this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titles);
					DialogUtils.showShortToast(this, "找不到学生信息！");
				}
			}

			
		} else
		{
			DialogUtils.showLongToast(this, "系统内部错误，找不到您小孩（学生）的信息！");
		}

	}

	private void initTitle()
	{
		TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
		tvTitle.setText("家长改作业");
		ImageButton btBack = (ImageButton) findViewById(R.id.btBack);
        btBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
	}

	private void initView()
	{
		btnKm = (Button) this.findViewById(R.id.btn_jz_zy_zytt_xk);
		btnXd = (Button) this.findViewById(R.id.btn_jz_zy_zytt_xd);
		lvZytt = (ListView) this.findViewById(R.id.lv_jz_zy_zytt);
	}

	private void initViewData()
	{
		ProgressExecutor<Void> getTkmbase = new ProgressExecutor<Void>(this) {

			@Override
			public Void execute() throws Exception {
				// 获取科目数据
				listKm = ZnpcApplication.getCurrentKmList(JzZyttActivity.this);
				// If no subject in listKm has this kmh, kmMc stays null and the subject button
				// shows no text.
				kmh = ZnpcApplication.getKmh(JzZyttActivity.this);
				Log.i("TAG", "kmh=" + kmh);
				Log.i("TAG", "listKm=" + listKm.size());
				for (Tkmbase _km : listKm)
				{
					Log.i("TAG", "_km=" + _km.getMc());
					if (_km.getKmh().equals(kmh))
					{
						kmMc = _km.getMc();
						break;
					}
				}

				// 获取学段数据
				listXd = XdcodeCache.cache.sequenceValues();
				xdh = ZnpcApplication.getXdh(JzZyttActivity.this);
				// The loop has no break, so if several Txdcode entries share xdh, the last match
				// sets xdJc.
				for (Txdcode _xd : XdcodeCache.cache.sequenceValues())
				{
					Log.i("TAG", "_xd=" + _xd.getMc());
					if (_xd.getXdh() == xdh)
					{
						xdJc = _xd.getMc();
					}
				}

				// 获取组合题数据
				List<Zy_Zytt> allZytt = ClientFactory.createService(Zy_ZyglService.class).getZytts(xxh, kmh, xdh, njh, bjh, ksh);
				// The service result is copied into a new ArrayList, which GetZytt later clears.
				zyttList = new ArrayList<Zy_Zytt>();
				for (Zy_Zytt zy_Zytt : allZytt)
				{
					zyttList.add(zy_Zytt);
				}

				return null;
			}

			@Override
			public void doResult(Void t) {
				//填充组合题数据
				if (null != zyttList && !zyttList.isEmpty())
				{
					ZyttAdapter adapter = new ZyttAdapter();
					lvZytt.setAdapter(adapter);
				} else
				{
					ZyttAdapter adapter = new ZyttAdapter();
					lvZytt.setAdapter(adapter);
				}

				// 填充科目数据
				if (listKm != null)
				{
					// Subject rows are appended, not replaced, so a second run of doResult would
					// duplicate them.
					for (Tkmbase Tkmbase1 : listKm)
					{
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(KEY, Tkmbase1.getMc());
						kmhzyttList.add(map);
					}
				}
				// 学段数据获取
				xdhzyttList = ZnpcApplication.getXdhList(JzZyttActivity.this);
				// 按钮填充
				btnKm.setText(kmMc);
				btnXd.setText(xdJc);
				btnKm.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
					    if(kmhzyttList.size()!=0){
					        
                            // The popup is kept in the shared menu field so the item listener can
                            // dismiss it after a choice.
                            menu = new PopMenu(v, JzZyttActivity.this, kmhzyttList, kmClickListener, AppMethod.getWidthandHeight(JzZyttActivity.this)[0]);
                            menu.changPopState(v);
					    
					    }else{
                            DialogUtils.showShortToast(JzZyttActivity.this, "没有找到科目信息");
					    }
					}

					OnItemClickListener kmClickListener = new OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
							kmMc = map.get(KEY) + "";
							// The match is by display name with no break, so if two subjects share
							// a name, the last one's kmh wins.
							for (Tkmbase km : listKm)
							{
								if (kmMc.equals(km.getMc()))
								{
									kmh = km.getKmh();
								}
							}
							btnKm.setText(kmMc + "");
							// Reloads the rows with the new kmh; xdh, njh, bjh, xxh and ksh keep
							// their values.
							new GetZytt().start();
							if (menu != null)
							{
								menu.window.dismiss();
							}
						}
					};
				});
				btnXd.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
					    if(xdhzyttList.size()!=0){
                            menu = new PopMenu(v, JzZyttActivity.this, xdhzyttList, xdClickListener, AppMethod.getWidthandHeight(JzZyttActivity.this)[0]);
                            menu.changPopState(v);
					    }else{
	                        // The stage button shows the same empty-list message text as the
	                        // subject button.
	                        DialogUtils.showShortToast(JzZyttActivity.this, "没有找到科目信息");
					    }
					}

					OnItemClickListener xdClickListener = new OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
							xdJc = map.get(KEY) + "";
							// Unlike the subject lookup, this stops at the first Txdcode whose
							// name matches.
							for (Txdcode xd : listXd)
							{
								if (xdJc.equals(xd.getMc()))
								{
									xdh = xd.getXdh();
									break;
								}
							}
							btnXd.setText(xdJc + "");
							new GetZytt().start();
							if (menu != null)
							{
								menu.window.dismiss();
							}
						}
					};
				});
			}
		};
		getTkmbase.start();

		lvZytt.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			    //组合题下的提目数量大于0，有提目，才可以改作业
				if(zyttList.get(position).getSts() > 0) {
					final String ttid = zyttList.get(position).getId();
					// A null Jzyzt is sent as 0, so the next screen always gets a short "zt"
					// extra.
					final short zt = zyttList.get(position).getJzyzt() != null ? zyttList.get(position).getJzyzt() : 0;
					ProgressExecutor<Integer> sftz = new ProgressExecutor<Integer>(JzZyttActivity.this) {
						@Override
						public Integer execute() throws Exception {
							List<Zy_Zyt> zytList = ClientFactory.createService(Zy_ZyglService.class).getZytByZytt(ttid, ksh);
							// The result is reduced to a flag: 1 if the group has any Zy_Zyt for
							// this ksh, otherwise 0.
							return zytList.size() > 0 ? 1 : 0;
						}

						@Override
						public void doResult(Integer t) {
							// Only flag 1 opens JzZyPaizhaoActivity with "ttid" and "zt"; 0 shows
							// a toast.
							if(t == 1) {
								Intent it = new Intent(JzZyttActivity.this,JzZyPaizhaoActivity.class);
								it.putExtra("ttid", ttid);
								it.putExtra("zt", zt);
								JzZyttActivity.this.startActivity(it);
							} else {
								DialogUtils.showShortToast(JzZyttActivity.this, "没有数据！");
							}						
						}

					};
					sftz.start();
				}else{
					DialogUtils.showShortToast(JzZyttActivity.this, "没有数据！");
				}
				
			}
		});

	}

	// 刷新试题
	class GetZytt extends ProgressExecutor<List<Zy_Zytt>>
	{

		public GetZytt()
		{
			super(JzZyttActivity.this);
		}

		@Override
		public List<Zy_Zytt> execute() throws Exception
		{
			Log.i("TAG", "xxh=" + xxh);
			Log.i("TAG", "kmh=" + kmh);
			Log.i("TAG", "xdh="+ xdh);
			Log.i("TAG", "njh=" + njh);
			Log.i("TAG", "bjh=" + bjh);
			Log.i("TAG", "ksh=" + ksh);
			// Every filter is read from the activity fields at query time, so the latest menu
			// choice is used.
			return ClientFactory.createService(Zy_ZyglService.class).getZytts(xxh, kmh, xdh, njh, bjh, ksh);
		}

		@Override
		public void doResult(List<Zy_Zytt> t)
		{
			// The old list is cleared first; on an empty result zyttList stays this cleared list,
			// so row taps later see no entries.
			zyttList.clear();
			if (null != t && !t.isEmpty())
			{
				// A non-empty result replaces the list reference, and a new adapter is built
				// around it.
				zyttList = t;
				Log.i("TAG", "zyttList.size()=" + zyttList.size());
				ZyttAdapter adapter = new ZyttAdapter();
				lvZytt.setAdapter(adapter);
			} else
			{
				Log.i("TAG", "lvZytt=" + lvZytt);
				// With no results the adapter is removed rather than emptied, so the list shows no
				// rows.
				lvZytt.setAdapter(null);
			}
		}

	}

	/**
	 * Reads the activity's zyttList field on every call, so it always reflects whichever list is
	 * current.
	 */
	class ZyttAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public ZyttAdapter()
		{
			inflater = LayoutInflater.from(JzZyttActivity.this);
			// Makes sure getCount never meets a null list when the first load fails to fill it.
			if (zyttList == null)
			{
				zyttList = new ArrayList<Zy_Zytt>();
			}
		}

		@Override
		public int getCount() {
			return zyttList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return zyttList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates the row layout only when no recycled view is given, and caches its
			// TextViews in a ViewHolder set as the tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.jz_zzy_zytt_item, null);
				holder = new ViewHolder();
				holder.tvXh = (TextView) convertView.findViewById(R.id.jz_zy_zytt_xh);
				holder.tvTth = (TextView) convertView.findViewById(R.id.jz_zy_zytt_tth);
				holder.tvTmsl = (TextView) convertView.findViewById(R.id.jz_zy_zytt_ts);
				holder.tvFz = (TextView) convertView.findViewById(R.id.jz_zy_zytt_fz);
				holder.tvZt = (TextView) convertView.findViewById(R.id.jz_zy_zytt_zt);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			Zy_Zytt zytt = zyttList.get(position);
			// The serial number is one-based: position 0 shows "1".
			holder.tvXh.setText(position + 1 + "");
			holder.tvTth.setText(zytt.getTth() + "");
			holder.tvTmsl.setText(zytt.getSts() + "");
			holder.tvFz.setText(zytt.getFz() + "");
			// A null or 0 Pgzt shows the first status text in green; any other value shows the
			// second in red.
			if(zytt.getPgzt() ==null) {
				holder.tvZt.setText("未录入");
				holder.tvZt.setTextColor(Color.GREEN);
			} else {
				if(zytt.getPgzt() == 0) {
					holder.tvZt.setText("未录入");
					holder.tvZt.setTextColor(Color.GREEN);
				} else {
					holder.tvZt.setText("已录入");
					holder.tvZt.setTextColor(Color.RED);
				}
				
			}
			// 背景
			if (position % 2 != 0)
			{
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else
			{
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}

		@SuppressWarnings("unused")
		class ViewHolder
		{
			TextView tvXh;
			TextView tvTth;
			TextView tvTmsl;
			TextView tvFz;
			TextView tvZt;
		}
	}

}
