/*
 * Builds the content of one tab of a pager-style screen from the position argument: score
 * analysis, tracking, error collection or a timetable entry button. Each builder inflates a layout
 * that depends on the logged-in role and adds it to the FrameLayout made in onCreateView. Teachers
 * get the bzrFx view, and students and parents get lists filled by remote calls. Those calls run
 * in ProgressExecutor subclasses: execute calls the services and doResult applies the results to
 * views. Many of them write and read the same fields (listTest, ks, testh, lws, xialaDatas, ksh),
 * so what one task stores is what later listeners and row buttons act on.
 */
package com.dortavo.znpc.android.xueye;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cuotiben.PhotoShowActivity;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.js.cuotiji.JsCuotijiActivity;
import com.dortavo.znpc.android.js.fenxi.bzr.FenxiMainActivity;
import com.dortavo.znpc.android.js.fenxi.krjs.FenxiActivity;
import com.dortavo.znpc.android.js.zhuizong.JsZhuizongActivity;
import com.dortavo.znpc.android.kcb.KechengbiaoActivity_yxx;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.xsjz.xxk.XiaotiMActivity;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields below are shared by the executors, listeners and inner adapters. Their values reflect
 * whichever load or menu pick finished last, not a per-request copy.
 */
@SuppressLint({ "NewApi", "InflateParams", "ViewHolder" })
public class XueYeSomeCardFragment extends Fragment {
	// Bundle key under which newInstance stores the tab index and onCreate reads it back.
	private static final String ARG_POSITION = "position";

	// Tab index from the arguments. getViewforFunction maps 0 to 3 to content.
	public int position;
	// Threshold on the change ratio scjtb in listFxAdapter.getView. Changes within plus or minus
	// 0.01 show the fair icon, so 0.005 is fair and 0.02 is a rise.
	public static final double JTU = 0.01;

	private DisplayMetrics dm;
	// One sixth of the screen width in pixels, set by fenbl. KcbAdapter uses it as the cell width
	// and getWidth returns it.
	private int width;
	private Button btnTest;
	private PullToRefreshListView lvFx;
	private listFxAdapter adapter;
	// Exam list from getXsks_size, called with ksCount as its size argument. Its first element
	// becomes ks on each full load.
	private List<Vxsks> listTest;
	// Per-subject score rows for the current exam. Each new queryKs_M result replaces this
	// reference and is then handed to the adapter through notifyData.
	private List<DataKmZf> lws;
	// listTest wrapped as one map per exam under the key "key", the shape PopMenu receives.
	// btnTest opens the menu only when this is non-empty.
	private List<Map<String, Object>> xialaDatas;
	// Most recently built PopMenu. testClickListener dismisses it after a pick.
	private PopMenu menu;
	// Currently selected exam: the first of listTest after a load, or the menu pick. Its kszt sets
	// the button colour and gates the row click.
	private Vxsks ks;
	// Size argument for getXsks_size. The btnCount handler sets it to 5 before refetching.
	private int ksCount = 5;
	private String dth;

	// Subject list for the tracking and error-collection tabs. GetZzCtjKm sets its adapter when
	// the fetch returns.
	private ListView lvZzCtj;
	// Student id chosen in getFenxi: null for teachers, the own id for students, the linked
	// student's id for parents. listFxAdapter row buttons pass it to GetFxXiaotiList and
	// GetDtList.
	private String ksh;
	// Exam number taken from ks. GetDtList and GetFxXiaotiList read it when they execute, so a
	// later menu pick changes what an already started task may query.
	private int testh;
	// Built once in fenxiListener and given to every PopMenu, so each menu pick goes through the
	// same reload path.
	private AdapterView.OnItemClickListener testClickListener;
	private String kgda;
	private String sth;
	private String xth;

	// Putting position in the arguments bundle, rather than only in a field, lets the framework
	// restore it when it re-creates the fragment.
	public static XueYeSomeCardFragment newInstance(int position) {
		XueYeSomeCardFragment f = new XueYeSomeCardFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the fragment was made through newInstance. Otherwise getArguments has no
		// bundle to read the tab index from.
		position = getArguments().getInt(ARG_POSITION);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Computes width before any content is built, so it is set by the time an adapter reads
		// it.
		fenbl();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		// A fresh frame fills the parent. The chosen layout is added into it, and it is returned
		// even when no position matched.
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		getViewforFunction(fl);
		return fl;
	}

	public void getViewforFunction(FrameLayout fl) {

		// Positions 0 to 3 choose the tab content. Any other position leaves the frame empty.
		if (position == 0) {// 学业分析
			getFenxi(fl);
		} else if (position == 1) {// 追踪
			getZhuizong(fl);
		} else if (position == 2) {// 易错题集
			getCuotiji(fl);
		} else if (position == 3) {// 课程表
			initKcbView(fl);
		}
	}

	/**
	 * 错题集主布局获取
	 * 
	 * @param fl
	 */
	public void getCuotiji(FrameLayout fl) {
		View v = null;

		if (MyLoginUser.isTeacher()) {// 如果是老师 显示分析列表

			v = bzrFx(2);

		} else if ((MyLoginUser.isStudent()) || (MyLoginUser.isParent())) {// 如果是学生或家长

			// The fetch starts before the click listener is attached. The list stays empty until
			// GetZzCtjKm's doResult sets its adapter.
			v = LayoutInflater.from(getActivity()).inflate(R.layout.xy_kemu, null);
			lvZzCtj = (ListView) v.findViewById(R.id.list);
			new GetZzCtjKm(getActivity()).start();
			lvZzCtj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// Connectivity is checked on every tap, not only when the tab is built.
					if (!AndroidUtils.isNetworkConnect(getActivity())) {
						DialogUtils.showShortToast(getActivity(), "您的网络不给力，请检查后再试！");
					} else {
						// This local ksh shadows the field. Only students and parents reach this
						// listener, so one of the two branches always fills it.
						String ksh = "";
						if (MyLoginUser.isStudent()) {
							ksh = MyLoginUser.getUserid();
						} else if (MyLoginUser.isParent()) {
							ksh = ZnpcApplication
									.getStudent(MyLoginUser.getParent(),
											getActivity()).getId();
						}
						// The item is a Tkmbase from ZhuizongKmAdapter. A null entry shows a blank
						// row and leads here to a toast instead of a screen.
						Tkmbase km = (Tkmbase) arg0.getItemAtPosition(arg2);
						Intent intent = new Intent(getActivity(),
								CuoTiJiMActivity_yxx.class);
						if (km != null) {
							intent.putExtra("km", km);
							intent.putExtra("ksh", ksh);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(getActivity(), "该科目找不到数据");
						}

					}

				}
			});

		} else {// 如果不是以上几种角色

			// Roles other than teacher, student and parent get the analysis layout with the list
			// hidden, and the button used as a text label.
			v = LayoutInflater.from(getActivity()).inflate(
					R.layout.xy_fengxi, null);
			btnTest = (Button) v.findViewById(R.id.btXialak);
			lvFx = (PullToRefreshListView) v.findViewById(R.id.list);
			lvFx.setVisibility(View.GONE);
			btnTest.setTextColor(android.graphics.Color.BLACK);
			btnTest.setText("没有错题集数据");

		}
		if (v != null) {
			fl.addView(v);
		}
	}

	/**
	 * 追踪主布局获取
	 * 
	 * @param fl
	 */
	public void getZhuizong(FrameLayout fl) {
		View v = null;

		if (MyLoginUser.isTeacher()) {// 如果是老师 显示分析列表

			v = bzrFx(1);

		} else if ((MyLoginUser.isStudent()) || (MyLoginUser.isParent())) {// 如果是学生或家长

			v = LayoutInflater.from(getActivity()).inflate(R.layout.xy_kemu, null);
			lvZzCtj = (ListView) v.findViewById(R.id.list);
			new GetZzCtjKm(getActivity()).start();
			lvZzCtj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					if (!AndroidUtils.isNetworkConnect(getActivity())) {
						DialogUtils.showShortToast(getActivity(), "您的网络不给力，请检查后再试！");
					} else {
						// The local ksh is chosen by role in the same way as in the
						// error-collection list.
						String ksh = "";
						if (MyLoginUser.isStudent()) {
							ksh = MyLoginUser.getUserid();
						} else if (MyLoginUser.isParent()) {
							ksh = ZnpcApplication
									.getStudent(MyLoginUser.getParent(),
											getActivity()).getId();
						}
						Tkmbase km = (Tkmbase) arg0.getItemAtPosition(arg2);
						Intent intent = new Intent(getActivity(),
								ZhuiZongMActivity_yxx.class);

						intent.putExtra("km", km);
						intent.putExtra("ksh", ksh);
						startActivity(intent);

					}

				}
			});

		} else {// 如果不是以上几种角色

			v = LayoutInflater.from(getActivity()).inflate(
					R.layout.xy_fengxi, null);
			btnTest = (Button) v.findViewById(R.id.btXialak);
			lvFx = (PullToRefreshListView) v.findViewById(R.id.list);
			lvFx.setVisibility(View.GONE);
			btnTest.setTextColor(android.graphics.Color.BLACK);
			btnTest.setText("没有追踪数据");

		}
		if (v != null) {
			fl.addView(v);
		}
	}

	/**
	 * 分析主布局获取
	 * 
	 * @param fl
	 */

	public void getFenxi(FrameLayout fl) {
		View v = null;

		if (MyLoginUser.isTeacher()) {// 如果登录的是老师 显示的是分析列表

			// Teachers never see listFxAdapter rows, so the row buttons that read ksh are not
			// reachable with this null.
			ksh = null;
			v = bzrFx(0);

		} else if ((MyLoginUser.isStudent()) || (MyLoginUser.isParent())) {// 如果登录的是学生或家长

			// Parents are mapped to their linked student through ZnpcApplication.getStudent, so
			// every later query is about one student.
			if (MyLoginUser.isStudent()) {
				ksh = MyLoginUser.getStudent().getId();
			} else {
				ksh = ZnpcApplication
						.getStudent(MyLoginUser.getParent(), getActivity())
						.getId();
			}

			v = LayoutInflater.from(getActivity()).inflate(
					R.layout.xy_fengxi, null);

			lvFx = (PullToRefreshListView) v.findViewById(R.id.list);
			btnTest = (Button) v.findViewById(R.id.btXialak);
			ImageButton btnCount = (ImageButton) v
					.findViewById(R.id.btn_ks_count);

			// Empty lists are created before the adapter so that it has a non-null list to count
			// before the first load returns.
			listTest = new ArrayList<Vxsks>();
			lws = new ArrayList<DataKmZf>();

			adapter = new listFxAdapter(getActivity(), lws);

			ListView actualListView = lvFx.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);

			// execute fetches the exam list, takes its first exam as ks and then fetches that
			// exam's subject scores. doResult fills the dropdown data, the button and the list.
			ProgressExecutor<Void> initFenxiData = new ProgressExecutor<Void>(
					getActivity()) {

				@Override
				public Void execute() throws Exception {

					if (MyLoginUser.isStudent()) {
						String StuId = MyLoginUser.getStudent().getId();
						listTest = ClientFactory.createService(XscxService.class)
								.getXsks_size(StuId, ksCount);
						// With an empty list ks keeps its previous value. On the first load that
						// is null, so the next branch clears lws.
						if ((listTest != null) && (!listTest.isEmpty())) {
							ks = listTest.get(0);
						}
						if (ks != null) {
							testh = ks.getTesth();
							Short kszt = ks.getKszt();
							String sId = MyLoginUser.getUserid();
							lws = ClientFactory.createService(XscxService.class).queryKs_M(
									testh, sId, kszt);
						} else {
							// On the first load this is the same list the adapter was built with,
							// so clearing it empties what the adapter holds.
							lws.clear();
						}

					} else if ((MyLoginUser.isParent())) {

						listTest = ClientFactory.createService(XscxService.class)
								.getXsks_size(ZnpcApplication.getStudent(MyLoginUser.getParent(), getActivity()).getId(), ksCount);
						if ((listTest != null) && (!listTest.isEmpty())) {
							ks = listTest.get(0);
						}
						if (ks != null) {
							testh = ks.getTesth();

							lws = ClientFactory.createService(XscxService.class).queryKs_M(
									testh,
									ZnpcApplication.getStudent(MyLoginUser.getParent(), getActivity()).getId(), ks.getKszt());
						} else {
							lws.clear();
						}

					} 

					return null;
				}

				@Override
				public void doResult(Void t) {
					// Dropdown data and the button are refreshed only when at least one exam came
					// back.
					if ((listTest != null) && (!listTest.isEmpty())) {
						xialaDatas = new ArrayList<Map<String, Object>>();
						if ((listTest != null) && (listTest.size() > 0)) {
							for (Vxsks vxsks : listTest) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("key", vxsks);
								xialaDatas.add(map);
							}
						}
						if (ks != null) {
							// kszt 1 shows the exam name in black. Any other value shows it in
							// red. The refresh and the menu pick use the same rule.
							if (ks.getKszt() == 1) {
								btnTest.setTextColor(android.graphics.Color.BLACK);
							} else {
								btnTest.setTextColor(android.graphics.Color.RED);
							}
							btnTest.setText(ks.getTestmc());

						} else {
							btnTest.setTextColor(android.graphics.Color.BLACK);
							btnTest.setText("没有考试");
						}

						// A missing or empty score list shows as an empty list.
						if ((lws != null) && (!lws.isEmpty())) {
							adapter.notifyData(lws);

						} else {
							lws = new ArrayList<DataKmZf>();
							adapter.notifyData(lws);
						}

					}

					else {

						// With no exams the button shows a message, and the list keeps whatever
						// rows it already holds.
						btnTest.setTextColor(android.graphics.Color.BLACK);
						btnTest.setText("没有考试");

					}

				}
			};


			// Listeners are attached only when online at build time. Offline, pull-to-refresh, the
			// two buttons and row taps get no handlers.
			if (AndroidUtils.isNetworkConnect(getActivity())) {
				initFenxiData.start();
				fenxiListener(btnCount);
			} else {
				DialogUtils.showShortToast(getActivity(), "您的网络不给力，请检查后再试！");
			}

		} else {// 如果不是以上几种角色

			v = LayoutInflater.from(getActivity()).inflate(
					R.layout.xy_fengxi, null);
			btnTest = (Button) v.findViewById(R.id.btXialak);
			lvFx = (PullToRefreshListView) v.findViewById(R.id.list);
			adapter = new listFxAdapter(getActivity(), null);

			ListView actualListView = lvFx.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
			btnTest.setTextColor(android.graphics.Color.BLACK);
			btnTest.setText("该角色没有学业分析数据");

		}
		if (v != null) {
			fl.addView(v);
		}

	}

	// Needs lvFx, btnTest and adapter already set, which only the student and parent branch of
	// getFenxi does. It wires pull-to-refresh, the exam menu, btnCount, btnTest and row taps.
	private void fenxiListener(ImageButton btnCount) {
		lvFx.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the current date and time, abbreviated, as the last-updated text
				// of the pull header.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Repeats the first-load steps of getFenxi. This executor is built with a null
				// context rather than the activity.
				ProgressExecutor<Void> initFenxiData = new ProgressExecutor<Void>(
						null) {

					@Override
					public Void execute() throws Exception {

						if (MyLoginUser.isStudent()) {
							String StuId = MyLoginUser.getStudent().getId();
							listTest = ClientFactory.createService(XscxService.class).getXsks_size(StuId, ksCount);
							if ((listTest != null) && (!listTest.isEmpty())) {
								ks = listTest.get(0);
							}
							if (ks != null) {
								testh = ks.getTesth();
								Short kszt = ks.getKszt();
								String sId = MyLoginUser.getUserid();
								lws = ClientFactory.createService(XscxService.class).queryKs_M(
										testh, sId, kszt);
							} else {
								lws.clear();
							}

						} else if ((MyLoginUser.isParent())) {

							listTest = ClientFactory.createService(XscxService.class)
									.getXsks_size(ZnpcApplication.getStudent(MyLoginUser.getParent(), getActivity()).getId(), ksCount);
							if ((listTest != null) && (!listTest.isEmpty())) {
								ks = listTest.get(0);
							}
							if (ks != null) {
								testh = ks.getTesth();

								lws = ClientFactory.createService(XscxService.class).queryKs_M(
										testh,
										ZnpcApplication.getStudent(MyLoginUser.getParent(), getActivity()).getId(), ks.getKszt());
							} else {
								lws.clear();
							}

						} 

						return null;
					}

					@Override
					public void doResult(Void t) {
						if ((listTest != null) && (!listTest.isEmpty())) {
							xialaDatas = new ArrayList<Map<String, Object>>();
							if ((listTest != null) && (listTest.size() > 0)) {
								for (Vxsks vxsks : listTest) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("key", vxsks);
									xialaDatas.add(map);
								}
							}
							if (ks != null) {
								if (ks.getKszt() == 1) {
									btnTest.setTextColor(android.graphics.Color.BLACK);
								} else {
									btnTest.setTextColor(android.graphics.Color.RED);
								}
								btnTest.setText(ks.getTestmc());

							} else {
								btnTest.setTextColor(android.graphics.Color.BLACK);
								btnTest.setText("没有考试");
							}

							// onRefreshComplete is called on every path of doResult so the pull
							// header always returns to rest.
							if ((lws != null) && (!lws.isEmpty())) {
								adapter.notifyData(lws);
								lvFx.onRefreshComplete();

							} else {
								lws = new ArrayList<DataKmZf>();
								adapter.notifyData(lws);
								lvFx.onRefreshComplete();
							}

						}

						else {

							btnTest.setTextColor(android.graphics.Color.BLACK);
							btnTest.setText("没有考试");
							lvFx.onRefreshComplete();

						}

					}
				};
				initFenxiData.start();
			}
		});

		// Picking an exam in the PopMenu makes it the current exam, updates the button, reloads
		// that exam's scores and closes the menu.
		testClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
					long arg3) {

				// PopMenu items are the maps from xialaDatas, so "key" holds the Vxsks.
				Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(arg2);
				ks = (Vxsks) map.get("key");
				String testMc = ks.getTestmc();
				// testh is taken from the chosen exam itself.
				testh = ks.getTesth();
				if (ks.getKszt() == 1) {
					btnTest.setTextColor(android.graphics.Color.BLACK);
				} else {
					btnTest.setTextColor(android.graphics.Color.RED);
				}
				// String concatenation turns a null exam name into the text "null" instead of
				// failing.
				btnTest.setText(testMc + "");
				ProgressExecutor<Void> getKmKs = new ProgressExecutor<Void>(
						getActivity()) {

					@Override
					public Void execute() throws Exception {
						Short kszt = ks.getKszt();

						String sId = "";

						// Students use their user id and parents their linked student's id. Any
						// other role falls back to the user id.
						if (MyLoginUser.isStudent()) {
							sId = MyLoginUser.getUserid();
						} else if ((MyLoginUser.isParent())) {
							sId = ZnpcApplication
									.getStudent(MyLoginUser.getParent(),
											getActivity()).getId();
						}else{
							sId = MyLoginUser.getUserid();
						}



						// testh was set from the chosen exam above, and kszt comes from it too.
						// The student id follows the same role rules as the first load.
						lws = ClientFactory.createService(XscxService.class).queryKs_M(testh, sId, kszt);
						return null;
					}

					@Override
					public void doResult(Void t) {

						// A null result becomes an empty list, so the adapter never holds null and
						// getCount stays valid.
						if (lws == null) {
							lws = new ArrayList<DataKmZf>();
						}
						adapter.notifyData(lws);
					}
				};
				getKmKs.start();

				if (menu != null) {
					menu.window.dismiss();
				}
			}
		};
		// Refetches the exam list with ksCount 5 and opens the menu anchored on btnTest. It does
		// not change ks or the score list until an exam is picked.
		btnCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ksCount = 5;

				ProgressExecutor<Void> addTest = new ProgressExecutor<Void>(
						getActivity()) {

					@Override
					public Void execute() throws Exception {

						if (MyLoginUser.isStudent()) {
							String StuId = MyLoginUser.getStudent().getId();
							listTest = ClientFactory.createService(XscxService.class).getXsks_size(StuId, ksCount);
						} else if (MyLoginUser.isParent()) {

							listTest = ClientFactory.createService(XscxService.class).getXsks_size(ZnpcApplication.getStudent(MyLoginUser.getParent(), getActivity()).getId(), ksCount);
						} 

						return null;
					}

					@Override
					public void doResult(Void t) {
						// The dropdown data is rebuilt from scratch, so exams from an earlier
						// fetch do not linger.
						xialaDatas = new ArrayList<Map<String, Object>>();
						if ((listTest != null) && (listTest.size() > 0)) {
							for (Vxsks vxsks : listTest) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("key", vxsks);
								xialaDatas.add(map);
							}
						} else {
							// With no exams nothing opens, and xialaDatas is left as an empty
							// list. A later tap on btnTest then shows the not-found message.
							return;
						}
						// The first element of AppMethod.getWidthandHeight is passed to PopMenu as
						// its width.
						int w = AppMethod.getWidthandHeight(getActivity())[0];

						menu = new PopMenu(btnTest, getActivity(), xialaDatas,
								testClickListener, w);
						menu.changPopState(btnTest);
					}
				};
				addTest.start();

			}
		});

		// Opens the menu from the cached xialaDatas without a new fetch. Without cached exams it
		// writes the not-found message on the button and in a toast.
		btnTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((xialaDatas != null) && (xialaDatas.size() != 0)) {
					int w = AppMethod.getWidthandHeight(getActivity())[0];

					menu = new PopMenu(v, getActivity(), xialaDatas,
							testClickListener, w);
					menu.changPopState(v);
				}

				else {

					btnTest.setTextColor(android.graphics.Color.BLACK);
					btnTest.setText("没有找到考试信息");
					DialogUtils.showShortToast(getActivity(), "没有找到考试信息");

				}

			}
		});
		// Packs the tapped subject's score fields and the current testh into an intent for
		// XiaotiMActivity. The ksh here is the row's own value, not the field.
		lvFx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!AndroidUtils.isNetworkConnect(getActivity())) {
					DialogUtils.showShortToast(getActivity(), "您的网络不给力，请检查后再试！");
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), XiaotiMActivity.class);
					DataKmZf kmzf = (DataKmZf) arg0.getItemAtPosition(arg2);

					String kmhh = kmzf.getKmh();
					String kmmc = kmzf.getMc();
					String ksh = kmzf.getKsh();
					String bjf = kmzf.getBpjf();
					String xjf = kmzf.getXpjf();
					String chengji = kmzf.getCj();
					String manfen = kmzf.getMf();
					intent.putExtra("ksh", ksh);
					intent.putExtra("kmmc", kmmc);
					intent.putExtra("kmhh", kmhh);
					intent.putExtra("sqMc", "");
					intent.putExtra("testh", testh);
					intent.putExtra("bjf", bjf);
					intent.putExtra("xjf", xjf);
					intent.putExtra("chengji", chengji);
					intent.putExtra("manfen", manfen);

					// The screen opens only when the current exam has kszt 1 and the subject
					// number is not "00". A row with kmh "00" does nothing on tap.
					if ((ks.getKszt() == 1) && (!kmhh.equals("00"))) {
						startActivity(intent);
					}
				}

			}
		});
	}

	public void initWeikeView(FrameLayout fl) {
	}

	// Shows a button that opens KechengbiaoActivity_yxx. No data is loaded here.
	public void initKcbView(FrameLayout fl) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.kechengbiao_xueye, null);
		v.findViewById(R.id.btn_xueye_kcb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), KechengbiaoActivity_yxx.class));
			}
		});
		fl.addView(v);
	}

	// Returns 0 until fenbl has run in onCreateView.
	public int getWidth() {
		return this.width;
	}

	/**
	 * 分析主界面的分析列表显示
	 * 
	 * @param _type
	 * @return 分析列表视图
	 */
	private View bzrFx(int _type) {
		final int type = _type;
		final View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.bzr_fenxi_main, null);
		if (MyLoginUser.isBzr()) {
			Button btnBzr = (Button) v.findViewById(R.id.btn_bzr_fx_bzr);
			btnBzr.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					// Cast to short so the extra is stored as a short, the type a receiver reading
					// a short extra expects. Grade heads send 1 instead.
					intent.putExtra("type", (short) 0);
					intent.setClass(getActivity(), FenxiMainActivity.class);
					startActivity(intent);
				}
			});
		} else if (MyLoginUser.isNjz()) {
			TextView tvNjz = (TextView) v.findViewById(R.id.tv_bzr_fx_bzr);
			// The same layout block is reused for grade heads with its label text replaced.
			tvNjz.setText("年级长");
			Button btnNjz = (Button) v.findViewById(R.id.btn_bzr_fx_bzr);
			btnNjz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("type", (short) 1);
					intent.setClass(getActivity(), FenxiMainActivity.class);
					startActivity(intent);
				}
			});
		} else {
			LinearLayout llBzr = (LinearLayout) v
					.findViewById(R.id.layout_bzr_fx_bzr);
			llBzr.setVisibility(View.GONE);
		}
		
		// Tracking and error-collection tabs never show the head-teacher block, whatever the role.
		if (type == 1 || type == 2) {
			LinearLayout llBzr = (LinearLayout) v
					.findViewById(R.id.layout_bzr_fx_bzr);
			llBzr.setVisibility(View.GONE);
		}
		Button btnRkjs = (Button) v.findViewById(R.id.btn_bzr_fx_rkjs);
		btnRkjs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AndroidUtils.isNetworkConnect(getActivity())) {
					DialogUtils.showShortToast(getActivity(), "您的网络不给力，请检查后再试！");
				} else {
					new ProgressExecutor<List<Object>>(getActivity()) {

						@Override
						public List<Object> execute() throws Exception {
							ZnpcApplication.getXdh(getActivity());
							String userId = LoginUser.getClientUser()
									.getUserid();
							// Both lists are fetched for the client user id, whatever the type,
							// and the type only decides which screen receives them.
							List<Vrkkm> vrkkmList = ClientFactory
									.createService(RkjscxService.class).getRkkmList(userId,
											null, -1);

							// Sets a static value on FenxiActivity before launching, for every
							// type, not only the analysis screen.
							FenxiActivity.setTestSize(5);
							List<Vrkkmbj> vrkkmbjList = ClientFactory
									.createService(RkjscxService.class).getRkkmbjList(userId,
											null);
							// Index 0 holds vrkkmList and index 1 holds vrkkmbjList. doResult
							// reads them back by these indexes.
							List<Object> data = new ArrayList<Object>();
							data.add(vrkkmList);
							data.add(vrkkmbjList);

							return data;
						}

						@Override
						public void doResult(List<Object> data) {
							// The lists travel as Serializable extras, so the cast succeeds only
							// if the service returns list objects that implement Serializable.
							List<Vrkkm> vrkkmList = (List<Vrkkm>) data.get(0);
							List<Vrkkmbj> vrkkmbjList = (List<Vrkkmbj>) data
									.get(1);

							if (type == 0) {// type= 0

								if (data == null || data.isEmpty()) {

									DialogUtils.showShortToast(getActivity(),
											"还没有分析数据！");
								} else {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											FenxiActivity.class);
									intent.putExtra("vrkkmList",
											(Serializable) vrkkmList);
									intent.putExtra("vrkkmbjList",
											(Serializable) vrkkmbjList);
									startActivity(intent);
								}

							} else if (type == 1) {// type= 1

								Intent intent = new Intent();
								intent.setClass(getActivity(),
										JsZhuizongActivity.class);
								intent.putExtra("vrkkmList",
										(Serializable) vrkkmList);
								intent.putExtra("vrkkmbjList",
										(Serializable) vrkkmbjList);
								startActivity(intent);

							} else if (type == 2) {// type= 2

								if (data == null || data.isEmpty()) {

									DialogUtils.showShortToast(getActivity(),
											"没有找到分析数据！ ");
								} else {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											JsCuotijiActivity.class);
									intent.putExtra("vrkkmList",
											(Serializable) vrkkmList);
									intent.putExtra("vrkkmbjList",
											(Serializable) vrkkmbjList);
									startActivity(intent);
								}

							}

						}
					}.start();
				}

			}
		});

		return v;
	}

	// Builds eight placeholder rows in code. Each row has Id "1" to "8" and the same subject name
	// under all five weekday keys. Row 1 has Id "1" and the first name on Monday to Friday. The
	// key "Firday" must match the one KcbAdapter reads.
	private List<Map<String, String>> getCourseDataFromXml() {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Map<String, String> mapData;

		try {

			String[] mItems = { "语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史" };

			for (int i = 0; i < mItems.length; i++) {
				mapData = new HashMap<String, String>();
				mapData.put("Id", (i + 1) + "");
				mapData.put("Monday", mItems[i]);
				mapData.put("Tuesday", mItems[i]);
				mapData.put("Wednesday", mItems[i]);
				mapData.put("Thursday", mItems[i]);
				mapData.put("Firday", mItems[i]);
				data.add(mapData);
			}

		} catch (Exception e) {
		}

		return data;
	}

	/**
	 * 分占据的比列，分析总共是占据6个单元格
	 */
	private void fenbl() {
		this.dm = new DisplayMetrics();
		// Needs the fragment attached to an activity, which holds when called from onCreateView.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels / 6;
	}

	// Renders one row per DataKmZf: subject label, score, full mark, change icon and percentage,
	// plus two buttons that start remote lookups for that subject.
	class listFxAdapter extends BaseAdapter {

		private LayoutInflater minflater;
		private Context myContext;
		private int colors[] = new int[] { R.color.xueye_divider_singer,
				R.color.xueye_divider_double };
		private List<DataKmZf> lws;

		@SuppressLint("ResourceAsColor")
		class viewHolder {
			private TextView tvKeMu;
			private TextView tvChengji;
			private TextView tvManfen;
			private ImageView img;
			private TextView tvFudu;
			private Button btnJx;
			private Button btnDtk;
			private android.content.res.ColorStateList chengjiColors;
		}

		/**
		 * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		 */
		public listFxAdapter(Context context, List<DataKmZf> lws) {
			if (lws != null) {
				this.lws = lws;
			} else {
				this.lws = new ArrayList<DataKmZf>();
			}
			minflater = LayoutInflater.from(context);
			myContext = context;
		}

		/**
		 * Keeps the caller's list itself, not a copy. Every caller in this class passes a non-null
		 * list.
		 */
		public void notifyData(List<DataKmZf> lws) {
			this.lws = lws;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return lws.size();
		}

		@Override
		public Object getItem(int arg0) {

			return lws.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// An empty list gives a plain reload-labelled Button instead of a row.
			if (lws.size() > 0) {
				viewHolder holder;
				if (convertView == null) {
					holder = new viewHolder();

					convertView = minflater.inflate(R.layout.xyfx_list, null);
					holder.tvKeMu = (TextView) convertView
							.findViewById(R.id.imgfx);
					holder.tvChengji = (TextView) convertView
							.findViewById(R.id.chengji);
					// The layout's default score colours are saved once per inflated row, so a
					// recycled row turned red for a decline can be reset on the next bind.
					holder.chengjiColors = holder.tvChengji.getTextColors();
					holder.tvManfen = (TextView) convertView
							.findViewById(R.id.manfen);
					holder.img = (ImageView) convertView
							.findViewById(R.id.jintuibu_icon);
					holder.tvFudu = (TextView) convertView
							.findViewById(R.id.fudu);
					holder.btnJx = (Button) convertView
							.findViewById(R.id.btn_xyfx_list_jx);
					holder.btnDtk = (Button) convertView
							.findViewById(R.id.btn_xyfx_list_dtk);

					convertView.setTag(holder);
				} else {
					holder = (viewHolder) convertView.getTag();
				}


				final DataKmZf kmzf = lws.get(position);

				// Long combined-subject names are shortened to fit the cell. Both total-score
				// names map to the same short label, and a null name shows as empty.
				String kmmc;
				if (kmzf.getMc() == null) {
					kmmc = "";
				} else if ("理科综合".equals(kmzf.getMc())) {
					kmmc = "理综";
				} else if ("理科总分".equals(kmzf.getMc())) {
					kmmc = "总分";
				} else if ("理科数学".equals(kmzf.getMc())) {
					kmmc = "理数";
				} else if ("文科综合".equals(kmzf.getMc())) {
					kmmc = "文综";
				} else if ("文科总分".equals(kmzf.getMc())) {
					kmmc = "总分";
				} else if ("文科数学".equals(kmzf.getMc())) {
					kmmc = "文数";
				} else {
					kmmc = kmzf.getMc();
				}

				holder.tvKeMu.setText(kmmc);

				// A null score or full mark is shown as "0".
				holder.tvChengji.setText(kmzf.getCj() == null ? "0" : kmzf
						.getCj() + "");
				holder.tvManfen.setText(kmzf.getMf() == null ? "0" : kmzf
						.getMf() + "");



				// The ratio becomes a whole percentage: -0.237 gives 23.7 and shows "23%". 0.005
				// gives 0.5 and shows "0%" with the fair icon.
				Double scjtb = kmzf.getScjtb();
				int fudu = (int) Math.abs(scjtb * 100);
				holder.tvFudu.setText(fudu + "%");

				holder.tvChengji.setTextColor(holder.chengjiColors);
				// The comparisons are strict, so exactly 0.01 or -0.01 still counts as fair.
				if (scjtb > JTU) {
					holder.img.setBackgroundResource(R.drawable.rise_icon);
				} else if (scjtb < -JTU) {
					holder.img.setBackgroundResource(R.drawable.decline_icon);
					// Only a decline colours the score, in opaque red given as an ARGB value.
					holder.tvChengji.setTextColor(0xfffc4242);
				} else {
					holder.img.setBackgroundResource(R.drawable.fair_icon);
				}


				// Even and odd rows alternate between two background colours.
				if (position % 2 == 0) {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.xueye_divider_singer));
				} else {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.xueye_divider_double));
				}


				// Status 0 shows a disabled style and disables the button. Any other value enables
				// it.
				short jxzt = kmzf.getDajxZt();

				if (jxzt == 0) {
					holder.btnJx.setBackgroundResource(R.drawable.btn_js_jy);
					holder.btnJx.setEnabled(false);
				} else {
					holder.btnJx.setBackgroundResource(R.drawable.jiexi_selector);
					holder.btnJx.setEnabled(true);
				}
				// Listeners are set on every bind so a recycled row acts on the subject now shown,
				// not the one it was first built for.
				holder.btnJx.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						String kmhh = kmzf.getKmh();
						// Uses the fragment's ksh and testh, so the lookup follows the exam
						// currently selected rather than the one the row was drawn for.
						new GetFxXiaotiList(getActivity(), kmhh, ksh, 0)
								.start();

					}
				});

				short dtkzt = kmzf.getDtkZt();
				if (dtkzt == 0) {
					holder.btnDtk.setBackgroundResource(R.drawable.btn_ka_jy);
					holder.btnDtk.setEnabled(false);
				} else {
					holder.btnDtk.setBackgroundResource(R.drawable.datika_selector);
					holder.btnDtk.setEnabled(true);
				}
				holder.btnDtk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// 查询各个科目下的答题卡

						String kmhh = kmzf.getKmh();
						new GetDtList(getActivity(), ksh, kmhh, position)
								.start();

					}
				});

				convertView.setPadding(0, 10, 0, 10);
			} else {
				Button btn = new Button(myContext);
				btn.setText("重新加载");
				return btn;
			}
			return convertView;
		}
	}


	/**
	 * 获取答题卡
	 */
	class GetDtList extends ProgressExecutor<String> {

		private String kmhh;
		private String ksh;
		private int pos;
		private Context context;

		public GetDtList(Context context, String ksh, String kmhh, int pos) {
			super(context);
			this.kmhh = kmhh;
			this.ksh = ksh;
			this.pos = pos;
			this.context = context;
		}

		@Override
		public String execute() throws Exception {

			String kpUrl = ClientFactory.createService(KmService.class)
						.getFullDtk(testh, kmhh, ksh);
			kpUrl = AppMethod.resdoImageURL(kpUrl);

			ClientFactory.createService(XscxService.class).queryKmst_M(testh,kmhh,ksh);

			return kpUrl;
		}

		@Override
		public void doResult(String url) {
			
			// A null or empty URL counts as no answer card for this subject.
			if ((url != null) && (!url.isEmpty())) {
				Intent intent = new Intent();

				intent.putExtra("type", 0);
				intent.putExtra("url", url);
				intent.putExtra("ksh", ksh);
				// testh is sent as a String here, while GetFxXiaotiList sends it as an int. Each
				// receiver must read the matching type.
				intent.putExtra("testh", testh + "");
				intent.putExtra("kmh", kmhh);
				intent.putExtra("xth", xth);
				intent.setClass(context, PhotoShowActivity.class);
				startActivity(intent);
			} else {
				DialogUtils.showShortToast(getActivity(), "该科目没有答题卡");
				return;
			}
		}
	}

	/**
	 * 根据科目号获取列表
	 */
	class GetFxXiaotiList extends ProgressExecutor<List<DataKmSt>> {

		private String kmhh;
		private String ksh;
		private int type;

		public GetFxXiaotiList(Context context, String kmhh, String ksh, int type) {
			super(context);
			this.kmhh = kmhh;
			this.ksh = ksh;
			this.type = type;
		}

		@Override
		public List<DataKmSt> execute() throws Exception {
			ListWrap<DataKmSt> lxiaoti = ClientFactory.createService(XscxService.class).queryKmTkSth_M(
					testh, kmhh, ksh);
			// A null wrapper maps to a null list, which doResult treats as no data.
			return (lxiaoti != null ? lxiaoti.getList() : null);
		}

		@Override
		public void doResult(List<DataKmSt> lxiaoti) {

			// 跳转
			if ((lxiaoti != null) && (!lxiaoti.isEmpty())) {
				Intent intent = new Intent(getActivity(), XtDtkActivity.class);
				intent.putExtra("data", (Serializable) lxiaoti);
				intent.putExtra("testh", testh);
				intent.putExtra("kmhh", kmhh);
				intent.putExtra("ksh", ksh);
				// The exam name is read from the button when the result arrives, so it is whatever
				// the button shows at that moment.
				intent.putExtra("testName", btnTest.getText().toString());
				intent.putExtra("type", type);
				startActivity(intent);
			} else {
				DialogUtils.showShortToast(getActivity(), "找不到改考试下的小题数据！");
				return;
			}
		}
	}

	// Builds a new row view on every call, with no reuse of the passed view. A null entry leaves
	// the row text blank. getCount needs a non-null list.
	class ZhuizongKmAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Tkmbase> listKm;

		public ZhuizongKmAdapter(List<Tkmbase> listKm, Context context) {
			this.listKm = listKm;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listKm.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listKm.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {

			View view1 = inflater.inflate(R.layout.xy_kemu_item, null);
			TextView textView = (TextView) view1
					.findViewById(R.id.tv_xy_zhuizong_item_km);
			if ((listKm != null) && (listKm.size() > 0)
					&& (listKm.get(position) != null)) {
				textView.setText(listKm.get(position).getMc());
			}
			return view1;
		}
	}

	/**
	 * 获得追踪和错题集的科目集合
	 * 
	 */
	class GetZzCtjKm extends ProgressExecutor<List<Tkmbase>> {

		private List<Tkmbase> listKm;

		public GetZzCtjKm(Context context) {
			super(context);
		}

		@Override
		public List<Tkmbase> execute() throws Exception {
			if (MyLoginUser.isStudent()) {
				listKm = ClientFactory.createService(KmService.class).getKms(MyLoginUser.getStudent().getId());
			} else if ((MyLoginUser.isParent())) {
				listKm = ClientFactory.createService(KmService.class).getKms(ZnpcApplication.getStudent(MyLoginUser.getParent(),getActivity()).getId());
			} 
			return listKm;
		}

		@Override
		public void doResult(List<Tkmbase> listKm) {
			// A new adapter is set on each completed fetch, replacing any earlier one.
			ZhuizongKmAdapter adapter = new ZhuizongKmAdapter(listKm,
					getActivity());
			lvZzCtj.setAdapter(adapter);
		}
	}

	// Lays out one timetable row per map: a period cell from "Id" and five weekday cells. Cells
	// get the one-sixth-width from fenbl and alternate white and course_jiangese backgrounds by
	// column.
	class KcbAdapter extends BaseAdapter {
		class ViewHolder {

			private Button btnJc, btnXqy, btnXqe, btnXqs, btnXqsi, btnXqw,
					btnXql;
			private TextView edKc, tvXqy, tvXqe, tvXqs, tvXqsi, tvXqw, tvXql;
			private LinearLayout llXqy, llXqe, llXqs, llXqsi, llXqw, llXql;
		}

		private List<Map<String, String>> data;

		private LayoutInflater inflater;

		/**
		 * 班级课程表数据源
		 * 
		 * @param data
		 * @param context
		 */
		public KcbAdapter(List<Map<String, String>> data, Context context) {
			this.data = data;
			this.inflater = LayoutInflater.from(context);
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

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.kechengbiao_item, null);

				// 节次
				holder.btnJc = (Button) convertView
						.findViewById(R.id.btn_show_jc);
				holder.btnXqy = (Button) convertView
						.findViewById(R.id.btn_show_xqy);
				holder.btnXqe = (Button) convertView
						.findViewById(R.id.btn_show_xqe);
				holder.btnXqs = (Button) convertView
						.findViewById(R.id.btn_show_xqs);
				holder.btnXqsi = (Button) convertView
						.findViewById(R.id.btn_show_xqsi);
				holder.btnXqw = (Button) convertView
						.findViewById(R.id.btn_show_xqw);
				holder.btnXql = (Button) convertView
						.findViewById(R.id.btn_show_xql);

				holder.tvXqy = (TextView) convertView
						.findViewById(R.id.tv_show_xqy);
				holder.tvXqe = (TextView) convertView
						.findViewById(R.id.tv_show_xqe);
				holder.tvXqs = (TextView) convertView
						.findViewById(R.id.tv_show_xqs);
				holder.tvXqsi = (TextView) convertView
						.findViewById(R.id.tv_show_xqsi);
				holder.tvXqw = (TextView) convertView
						.findViewById(R.id.tv_show_xqw);
				holder.tvXql = (TextView) convertView
						.findViewById(R.id.tv_show_xql);

				holder.llXqy = (LinearLayout) convertView
						.findViewById(R.id.ll_show_xqy);
				holder.llXqe = (LinearLayout) convertView
						.findViewById(R.id.ll_show_xqe);
				holder.llXqs = (LinearLayout) convertView
						.findViewById(R.id.ll_show_xqs);
				holder.llXqsi = (LinearLayout) convertView
						.findViewById(R.id.ll_show_xqsi);
				holder.llXqw = (LinearLayout) convertView
						.findViewById(R.id.ll_show_xqw);
				holder.llXql = (LinearLayout) convertView
						.findViewById(R.id.ll_show_xql);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The sixth-day button gets no width here, and its label is only hidden further down.
			holder.btnJc.setWidth(width);
			holder.btnXqy.setWidth(width);
			holder.btnXqe.setWidth(width);
			holder.btnXqs.setWidth(width);
			holder.btnXqsi.setWidth(width);
			holder.btnXqw.setWidth(width);

			// 表框中添加内容
			Map<String, String> mapData = data.get(position);

			// From here on the name data refers to this local String, which shadows the adapter's
			// list field.
			String data = mapData.get("Id");

			holder.btnJc.setText(data + "");
			// 星期一
			{
				data = mapData.get("Monday");
				holder.btnXqy.setText(data);
				holder.tvXqy.setVisibility(View.GONE);
				holder.btnXqy.setBackgroundColor(getResources().getColor(
						R.color.wh));
				holder.llXqy.setBackgroundColor(getResources().getColor(
						R.color.wh));
			}
			// 星期二
			{
				data = mapData.get("Tuesday");
				holder.btnXqe.setText(data);
				holder.tvXqe.setVisibility(View.GONE);
				holder.btnXqe.setBackgroundColor(getResources().getColor(
						R.color.course_jiangese));
				holder.llXqe.setBackgroundColor(getResources().getColor(
						R.color.course_jiangese));
			}
			// 星期三
			{
				data = mapData.get("Wednesday");
				holder.btnXqs.setText(data);
				holder.tvXqs.setVisibility(View.GONE);
				holder.btnXqs.setBackgroundColor(getResources().getColor(
						R.color.wh));
				holder.llXqs.setBackgroundColor(getResources().getColor(
						R.color.wh));
			}
			// 星期四
			{

				data = mapData.get("Thursday");
				holder.btnXqsi.setText(data);
				holder.tvXqsi.setVisibility(View.GONE);
				holder.btnXqsi.setBackgroundColor(getResources().getColor(
						R.color.course_jiangese));
				holder.llXqsi.setBackgroundColor(getResources().getColor(
						R.color.course_jiangese));
			}
			// 星期五
			{
				// The key spelling must match the one written in getCourseDataFromXml, or the cell
				// shows null text.
				data = mapData.get("Firday");
				holder.btnXqw.setText(data);
				holder.tvXqw.setVisibility(View.GONE);

				holder.btnXqw.setBackgroundColor(getResources().getColor(
						R.color.wh));
				holder.llXqw.setBackgroundColor(getResources().getColor(
						R.color.wh));
			}
			holder.tvXql.setVisibility(View.GONE);

			return convertView;
		}

	}

	/**
	 * 菜单项点击后在按钮上显示所选内容
	 */
	class MenuClick implements AdapterView.OnItemClickListener {
		private Button btnKsCount;

		public MenuClick(Button btnKsCount) {
			this.btnKsCount = btnKsCount;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View convterView,
				int position, long arg3) {

			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);

			// Concatenating with an empty string turns a missing value into the text "null"
			// instead of failing.
			btnKsCount.setText("" + map.get("key"));
		}
	}
}
