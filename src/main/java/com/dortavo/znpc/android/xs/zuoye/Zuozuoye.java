/*
 * Shows the logged-in student's homework entries for one school stage and one subject, and opens a
 * tapped entry in ZuozuoyeZuoda. onCreate reads the student's current class. huoquKemu then loads
 * subjects and stages, picks defaults from the "znpc_sp" preferences, wires the two drop-down
 * buttons and the adapter, and calls shuaXin. shuaXin fetches entries from Zy_ZyglService into ltt
 * and sets hang, and the adapter reads both of these fields. Choosing in a drop-down changes kmh
 * or xdh and calls shuaXin, and so does a result code of 1 from the opened screen.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.userParam.shared.model.Xsbj;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Zytt;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生作业列表
 * 
 */
public class Zuozuoye extends Activity {
	private SharedPreferences spZysz;
	private ViewHolderCtj holder;
	private LayoutInflater mInflater1;
	private String ksh;
	private int xxh;
	private String mrXdh, mrKmh;
	public Button btXlKm, btXlXd;
	private DisplayMetrics dm;
	private int w;
	private List<Tkmbase> listKmx;
	private List<Txdcode> listXd;
	private Zy_ZyglService zy_ZyglService;
	private List<Zy_Zytt> ltt = new ArrayList<Zy_Zytt>();
	private String kmh;
	private short xdh;
	private short njh;
	private short bjh;
	private String xdMc;
	private String kmMc;
	private DataAdapter1 mAdapter;
	private PopMenu menu;
	/**
	 * Row count reported by the adapter; it stays 0 while a fetch is pending and is then set to
	 * the size of the fetched list.
	 */
	private int hang;
	private String ttid;
	/**
	 * Hand-in status of the row last drawn or tapped; 1 means handed in, and any other value (or
	 * null, stored as 0) means not handed in.
	 */
	private short zt;
	private static final String KEY = "key";// 下拉菜单数据项的键
	private List<Map<String, Object>> kmhDatas = new ArrayList<Map<String, Object>>();// 获取科目
	private List<Map<String, Object>> xdhDatas = new ArrayList<Map<String, Object>>();// 获取学段
	private ListView lvZzy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xs_zytt);
		initData();
		zy_ZyglService = ClientFactory
				.createService(Zy_ZyglService.class);
		ksh = LoginUser.getUserid();

		xxh = LoginUser.getStudent().getXxh();
		// Grade, class and stage filters come from the current class; without one, no list,
		// buttons or fetch are set up and only the toast appears.
		Xsbj currXsbj = LoginUser.getStudent().getCurrXsbj();
		if (currXsbj != null) {
			njh = currXsbj.getNjh();
			bjh = currXsbj.getBjh();
			xdh = currXsbj.getXdh();
			// biaoTou must run before huoquKemu because huoquKemu's doResult sets the adapter on
			// lvZzy.
			fenbl();
			biaoTou();
			huoquKemu();
		}else{
			DialogUtils.showShortToast(this, "没有找到当前学生的班级信息,请联系管理员！");
		}
	}

	private void initData() {
		// An empty string means nothing was saved; huoquKemu treats empty and null alike and falls
		// back to the current stage and the first subject.
		spZysz = this.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		mrXdh = spZysz.getString("defaultXdh", "");
		mrKmh = spZysz.getString("defaultKmh", "");
	}

	private void huoquKemu() {
		ProgressExecutor<List<Tkmbase>> peKemu = new ProgressExecutor<List<Tkmbase>>(
				Zuozuoye.this) {
			@Override
			public List<Tkmbase> execute() throws Exception {
				listKmx = ZnpcApplication.getCurrentKmList(Zuozuoye.this);
				listXd = XdcodeCache.cache.sequenceValues();
				// 先设置默认的学段科目
				if (mrXdh != null&&!"".equals(mrXdh)) {
					for (Txdcode txdcode : listXd) {
						if (mrXdh
								.equals(txdcode.getXdh() + "")) {
							xdh = txdcode.getXdh();
							xdMc = txdcode.getMc();
						}
					}
				} else {
					xdh = XdcodeCache.cache.getCurrentXd().getXdh();
					xdMc = XdcodeCache.cache.getCurrentXd().getMc();
				}
				// Every non-matching subject before a match resets the choice to the first
				// subject, so the result is the saved subject if present and otherwise the first
				// one; with an empty subject list, kmh and kmMc stay unset.
				if (mrKmh != null&&!"".equals(mrKmh)) {
					for (Tkmbase km : listKmx) {
						if (mrKmh.equals(km.getKmh())) {
							kmMc = km.getMc();
							kmh = km.getKmh();
							break;
						} else {
							kmMc = listKmx.get(0).getMc();
							kmh = listKmx.get(0).getKmh();
						}
					}
				} else if (!listKmx.isEmpty()) {
					kmMc = listKmx.get(0).getMc();
					kmh = listKmx.get(0).getKmh();
				}
				return listKmx;
			}

			@Override
			public void doResult(List<Tkmbase> listKmx) {
				// Menu entries hold only subject names under KEY; the subject click listener maps
				// a chosen name back to its kmh.
				if (listKmx != null) {
					for (Tkmbase tkmbase : listKmx) {
						Map<String, Object> kmhData = new HashMap<String, Object>();
						kmhData.put(KEY, tkmbase.getMc());
						kmhDatas.add(kmhData);
					}
				}
				xdhDatas = ZnpcApplication.getXdhList(Zuozuoye.this);
				// 加载按钮下拉框
				buttonXiala();
				// mAdapter and mInflater1 must exist before shuaXin, which notifies the adapter,
				// and before getView inflates any row.
				mAdapter = new DataAdapter1();
				lvZzy.setAdapter(mAdapter);
				// 设置监听
				lvZzy.setOnItemClickListener(new ItemClickEvent());
				mInflater1 = (LayoutInflater) Zuozuoye.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				shuaXin();
			}
		};
		peKemu.start();
	}

	// 标头
	private void biaoTou() {
		// The list is the view with the framework id android.R.id.list in the xs_zytt layout.
		lvZzy = (ListView) findViewById(android.R.id.list);
	}

	// 加载按钮下拉框
	private void buttonXiala() {
		btXlKm = (Button) findViewById(R.id.bt_zytt_xl);
		btXlXd = (Button) findViewById(R.id.bt_zytt_xd_xl);
		btXlKm.setText(kmMc);
		btXlXd.setText(xdMc);
		// 给科目按钮添加点击事件
		btXlKm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup width passed in is element 0 of the array that
				// AppMethod.getWidthandHeight returns; with no subjects only a toast is shown.
				if (kmhDatas.size() != 0) {
					menu = new PopMenu(v, Zuozuoye.this, kmhDatas,
							kmClickListener, AppMethod
									.getWidthandHeight(Zuozuoye.this)[0]);
					menu.changPopState(v);
				} else {
					DialogUtils
							.showShortToast(Zuozuoye.this, "没有找到科目信息");
				}
			}
			
			/**
			 * onItemclik点击事件
			 */
			AdapterView.OnItemClickListener kmClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The chosen name is looked up in listKmx; with duplicate names the last
					// match's kmh is kept, and with no match kmh keeps its previous value. The
					// list is then refetched and the popup closed.
					Map<String, Object> data = (Map<String, Object>) parent
							.getItemAtPosition(position);
					kmMc = data.get("key") + "";
					for (Tkmbase km : listKmx) {
						if (kmMc.equals(km.getMc())) {
							kmh = km.getKmh();
						}
					}
					btXlKm.setText(kmMc + "");
					shuaXin();
					if (menu != null) {
						menu.window.dismiss();
					}

				}
			};
		});
		// 给学段按钮添加点击事件
		btXlXd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the subject button but over the stage entries, and the empty-list
				// toast uses the same text.
				if (xdhDatas.size() != 0) {
					menu = new PopMenu(v, Zuozuoye.this, xdhDatas,
							xdClickListener, AppMethod
									.getWidthandHeight(Zuozuoye.this)[0]);
					menu.changPopState(v);
				} else {
					DialogUtils
							.showShortToast(Zuozuoye.this, "没有找到科目信息");
				}
			}
			/**
			 * onItemclik点击事件
			 */
			AdapterView.OnItemClickListener xdClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> data = (Map<String, Object>) parent
							.getItemAtPosition(position);
					// The stage is matched by name against listXd, with the same rules as
					// subjects: the last match wins, and xdh is unchanged when nothing matches.
					xdMc = data.get("key") + "";
					for (Txdcode xd : listXd) {
						if (xdMc.equals(xd.getMc())) {
							xdh = xd.getXdh();
						}
					}
					shuaXin();
					btXlXd.setText(xdMc + "");
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};
		});
	}

	// 更改宽度
	private void fenbl() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division: a screen 1080 pixels wide gives w = 98.
		w = dm.widthPixels / 11;
	}

	// 刷新
	protected void shuaXin() {
		// The old rows are cleared and the adapter notified before the new fetch starts; hang
		// is reset to zero until doResult sets it from the new list.
		hang = 0;
		// This needs mAdapter, so shuaXin can only run after huoquKemu's doResult has created it.
		mAdapter.notifyDataSetChanged();// 刷新数据
		if (ltt != null) {
			ltt.clear();
		}
		ProgressExecutor<List<Zy_Zytt>> peZytt = new ProgressExecutor<List<Zy_Zytt>>(
				Zuozuoye.this) {
			@Override
			public List<Zy_Zytt> execute() throws Exception {
				// The service result replaces ltt as a whole in doResult, so the list cleared above
				// is not the one the adapter reads after the fetch.
				return zy_ZyglService.getZytts(xxh, kmh, xdh, njh, bjh, ksh);
			}

			@Override
			public void doResult(List<Zy_Zytt> ltt) {
				// A null result is replaced by an empty list, so getView and the row click
				// listener can read ltt without a null check.
				Zuozuoye.this.ltt = ltt != null ? ltt : new ArrayList<Zy_Zytt>();
				// This tests the parameter, not the field, so a null result still leads to the
				// "没有数据" toast.
				if (ltt == null || ltt.isEmpty()) {
					hang = 0;
					lvZzy.invalidateViews();// 刷新数据
					DialogUtils.showShortToast(Zuozuoye.this, "没有数据");
				} else {
					hang = ltt.size();
					lvZzy.invalidateViews();// 刷新数据
				}
			}
		};
		peZytt.start();
	}

	// 顶部按钮
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		Intent intent;
		boolean result;
		// Only item id 1, which opens UserMsg, is handled here; every other item goes to the
		// superclass.
		switch (item.getItemId()) {

		case 1:
			intent = new Intent(Zuozuoye.this, UserMsg.class);
			startActivity(intent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	};

	/**
	 * Holds the five TextViews of one row, attached to the row view with setTag so a recycled view
	 * skips findViewById.
	 */
	class ViewHolderCtj {
		TextView item1xszy;
		TextView item2xszy;
		TextView item3xszy;
		TextView item4xszy;
		TextView item5xszy;
	}

	private class DataAdapter1 extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows hang rather than ltt.size(), so rows appear only after a fetch's
			// doResult has set hang.
			return hang;
		}

		@Override
		public Object getItem(int position) {

			// Items have no objects or ids; rows are tied to data only by position, which the
			// click listener uses to index ltt directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater1
						.inflate(R.layout.xs_zuoye_item, null);
				holder = new ViewHolderCtj();
				holder.item1xszy = (TextView) convertView
						.findViewById(R.id.item1xszy);
				holder.item2xszy = (TextView) convertView
						.findViewById(R.id.item2xszy);
				holder.item3xszy = (TextView) convertView
						.findViewById(R.id.item3xszy);
				holder.item4xszy = (TextView) convertView
						.findViewById(R.id.item4xszy);
				holder.item5xszy = (TextView) convertView
						.findViewById(R.id.item5xszy);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolderCtj) convertView.getTag();
			}
			// For each row this scans all of ltt. The number cell shows position + 1 (position 0
			// shows "1"), and the other cells are filled only from the entry whose index equals
			// position.
			for (int i = 0; i < ltt.size(); i++) {

				holder.item1xszy.setText(position + 1 + "");
				if (position == i) {
					String ztMc;
					// A status of 1 shows "已交" in blue; any other value, or null, shows "未交" in
					// red. This also overwrites the shared zt field.
					if (ltt.get(i).getJzyzt() != null) {
						zt = ltt.get(i).getJzyzt();
						if (zt == 1) {
							ztMc = "已交";
							holder.item5xszy.setTextColor(Color
									.parseColor("#0000FF"));
						} else {
							ztMc = "未交";
							holder.item5xszy.setTextColor(Color
									.parseColor("#FF0000"));
						}
					} else {
						zt = 0;
						ztMc = "未交";
						holder.item5xszy.setTextColor(Color.parseColor("#FF0000"));
					}
					holder.item2xszy.setText(ltt.get(i).getTth() + "");
					holder.item3xszy.setText(ltt.get(i).getSts() + "");
					holder.item4xszy.setText(ltt.get(i).getFz() + "");
					holder.item5xszy.setText(ztMc + "");
				}
			}

			// Rows alternate backgrounds: even positions (0, 2, …) get listview_color_2 and odd
			// positions get listview_color_1.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}

			return convertView;
		}

	}

	// listview 的itemOnClick事件

	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, // The AdapterView where
														// the click happened
				View arg1, // The view within the AdapterView that was clicked
				int position, // The position of the view in the adapter
				long arg3 // The row id of the item that was clicked
		) {
			// A position outside ltt, for example a tap after a shorter list replaced it, lands in
			// the catch block: it shows a toast and opens nothing.
			try {
				ttid = ltt.get(position).getId();
				zt = ltt.get(position).getJzyzt() != null ? ltt.get(position).getJzyzt() : 0;
			} catch (Exception e) {
				Toast.makeText(Zuozuoye.this, "没有数据", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
				return;
			}

			Intent intent = new Intent();
			intent.setClass(Zuozuoye.this, ZuozuoyeZuoda.class);
			// ttid and zt come from the tapped entry; a null status counts as not handed in (0).
			intent.putExtra("ttid", ttid);
			intent.putExtra("zt", zt);

			// Request code 1 is the one onActivityResult checks before refreshing.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is refetched with the current filters only when the opened screen returns
		// result code 1 for request 1; any other result leaves it unchanged.
		if (requestCode == 1 && resultCode == 1) {
			shuaXin();
		}
	}

}
