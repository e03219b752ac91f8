/*
 * Activity behind the wrong-question notebook home screen. Each category tile (exam, knowledge
 * point, error type, error level, mastery state) asks the server for wrong-question counts grouped
 * that way, then opens a grouped list, a detail list or a toast. Every remote call runs in a
 * ProgressExecutor: its execute fetches the data, and its doResult or doException acts on the
 * outcome. The search box filters allCtjs, a cache filled when the field is tapped. Camera or
 * gallery photos are downsampled and saved as JPEG by save, then passed to CuotibenImageCut; the
 * camera target path is kept in fn until onActivityResult reads it.
 */
package com.dortavo.znpc.android.cuotiben;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.MainFragmentActivity;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.pub.ChineseWord;
import eb.pub.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题本
 * 
 */
public class CuotibenFragementActivity extends MainFragmentActivity {
	private LinearLayout layoutSy, layoutKs, layoutZsd, layoutLx, layoutJb,
			layoutZwzt, layoutZp;
	/**
	 * Opens the camera-or-gallery chooser set up in initListener.
	 */
	private Button btnZp;
	private SharedPreferences spZyse;
	private ListView lvShowSearch;
	private EditText etSearch;
	private Button btnSearchClear;
	/**
	 * Holds the rows built by search; each row map carries the "id" key that onItemClick reads
	 * back.
	 */
	private CuotibenSearchAdapter searchAdapter;
	/**
	 * Subject whose code matches the default subject code; set in the startup task's doResult or
	 * doException.
	 */
	private Tkmbase defaulKm;
	/**
	 * Subject list loaded by the startup task; stays null if that task fails before loading it.
	 */
	private List<Tkmbase> kmDatas;
	/**
	 * Cache of every wrong question for the current student and subject, searched by mate. It
	 * starts empty and is filled only by the search field's click handler, so typing before that
	 * tap matches nothing.
	 */
	private List<Ts_Ctj> allCtjs;
	/**
	 * Output file path given to the camera. The camera result carries no path, so onActivityResult
	 * reads it from this field.
	 */
	private String fn;
	/**
	 * Error dialog shown when the camera cannot be launched; kept so onDestroy can dismiss it.
	 */
	private Dialog dlg;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuotiben_main);
		spZyse = this.getSharedPreferences("znpc_sp",
				android.content.Context.MODE_PRIVATE);
		// initView must run first, because initViewData and initListener use the view fields it
		// fills.
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		layoutSy = (LinearLayout) findViewById(R.id.layout_cuotiben_main_all);
		layoutKs = (LinearLayout) findViewById(R.id.layout_cuotiben_main_test);
		layoutZsd = (LinearLayout) findViewById(R.id.layout_cuotiben_main_zsd);
		layoutLx = (LinearLayout) findViewById(R.id.layout_cuotiben_main_lx);
		layoutJb = (LinearLayout) findViewById(R.id.layout_cuotiben_main_jb);
		layoutZwzt = (LinearLayout) findViewById(R.id.layout_cuotiben_main_zwzt);
		layoutZp = (LinearLayout) findViewById(R.id.layout_cuotiben_main_zp);
		btnZp = (Button) findViewById(R.id.btn_cuotiben_main_zp);
		lvShowSearch = (ListView) findViewById(R.id.lv_cuotiben_main_search);
		etSearch = (EditText) findViewById(R.id.et_cuotiben_main_search);
		btnSearchClear = (Button) findViewById(R.id.btn_cuotiben_main_search_clear);
	}

	@SuppressWarnings("unused")
	private void initViewData() {
		allCtjs = new ArrayList<Ts_Ctj>();
		searchAdapter = new CuotibenSearchAdapter(CuotibenFragementActivity.this);
		// The list starts with no rows; rows appear only once search results are set.
		searchAdapter.setMlistInfo(null);
		lvShowSearch.setAdapter(searchAdapter);
		// Startup task: asks the server to check or generate the wrong-question set for the
		// current student and subject, then loads the subject list into kmDatas.
		ProgressExecutor<Void> checkCtjVersion = new ProgressExecutor<Void>(CuotibenFragementActivity.this, false) {

			@Override
			public Void execute() throws Exception {
				final String defaultKm = ZnpcApplication.getKmh(CuotibenFragementActivity.this);
				String ksh = ZnpcApplication.getKsh(CuotibenFragementActivity.this);
				// The short 0 and the trailing null are passed as they stand; the result is not
				// used.
				ClientFactory.createService(XsCtjService.class).checkGenCtjAndRet(ksh, defaultKm, (short) 0, null);
				kmDatas = new ArrayList<Tkmbase>();
				kmDatas = ZnpcApplication.getServiceKmList(
						CuotibenFragementActivity.this, ksh);
				return null;
			}

			@Override
			public void doResult(Void t) {
				final String defaultKm = ZnpcApplication
						.getKmh(CuotibenFragementActivity.this);
				// Finds the subject whose code equals the default code. If none matches, or
				// kmDatas is null, defaulKm stays as it was.
				if (kmDatas != null) {
					for (Tkmbase km : kmDatas) {
						if (km.getKmh().equals(defaultKm)) {
							defaulKm = km;
							break;
						}
					}
					if (defaulKm != null) {
						defaulKm.getMc();
					}
				}
				DialogUtils.showShortToast(CuotibenFragementActivity.this,
						"错题版本检查，请稍候……");
			}

			@Override
			public void doException(Exception ex) {
				// Runs the same subject lookup as doResult, because kmDatas may already be loaded
				// when a later step fails.
				final String defaultKm = ZnpcApplication
						.getKmh(CuotibenFragementActivity.this);
				if (kmDatas != null) {
					for (Tkmbase km : kmDatas) {
						if (km.getKmh().equals(defaultKm)) {
							defaulKm = km;
							break;
						}
					}
					if (defaulKm != null) {
						defaulKm.getMc();
					}
				}
				DialogUtils.showShortToast(CuotibenFragementActivity.this,
						"错题版本检查异常");
			}

		};
		checkCtjVersion.start();
	}

	private void initListener() {

		// Tapping a search row opens the detail screen with a list holding only that question.
		lvShowSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// 根据点击的信息获取错题的id
				String id = ((Map<String, Object>) parent
						.getItemAtPosition(position)).get("id").toString();
				Ts_Ctj ctData = null;
				// The loop does not stop at a match, so if two cached records share an id, the
				// last one is used.
				for (Ts_Ctj ct : allCtjs) {
					if (id.equals(ct.getId())) {
						ctData = ct;
					}
				}
				List<Ts_Ctj> ctjs = new ArrayList<Ts_Ctj>();
				if (ctData != null) {
					ctjs.add(ctData);
				}
				// An empty list means the id is no longer in allCtjs, for example after the cache
				// was replaced.
				if (ctjs.isEmpty()) {
					DialogUtils.showShortToast(CuotibenFragementActivity.this,
							"无法查看该题的详情");
				} else {
					Intent intent = new Intent(
							CuotibenFragementActivity.this,
							CuotibenXqActivity.class);
					intent.putExtra("title", "所有错题");
					intent.putExtra("type", 0);
					// Unlike the all-questions tile, which passes no data, this passes the single
					// record under "data" with type 0.
					intent.putExtra("data", (Serializable) ctjs);
					CuotibenFragementActivity.this.startActivity(intent);
				}

			}

		});
		etSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the cache only when it is null or empty, so later taps reuse it. If the
				// service returns null, the next tap tries again.
				if (allCtjs == null || allCtjs.isEmpty()) {
					new ProgressExecutor<Void>(CuotibenFragementActivity.this,
							false) {

						@Override
						public Void execute() throws Exception {
							final String defaultKm = ZnpcApplication
									.getKmh(CuotibenFragementActivity.this);
							String ksh = ZnpcApplication
									.getKsh(CuotibenFragementActivity.this);
							allCtjs = ClientFactory.createService(
									XsCtjService.class).queryCtjList(ksh,
									defaultKm, null, null, null, null, null,
									null, null, null);
							return null;
						}

						@Override
						public void doResult(Void t) {
						}

						@Override
						public void doException(Exception ex) {
						}
					}.start();
				}
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			// The text as it was just before the current edit, saved by beforeTextChanged.
			CharSequence str;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The results are refreshed only for text that is not blank after trimming.
				// Clearing the text leaves the old rows in the adapter, and afterTextChanged hides
				// the list instead.
				if (!Utils.isEmpty(s.toString().trim())) {
					String searchStr = s.toString();
					if (searchStr == null) {
						searchStr = "";
					}
					searchAdapter.setMlistInfo(search(searchStr));// 搜索！
					searchAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				str = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (str.length() > 0) {
					btnSearchClear.setVisibility(View.VISIBLE);
					lvShowSearch.setVisibility(View.VISIBLE);
				} else {
					btnSearchClear.setVisibility(View.GONE);
					lvShowSearch.setVisibility(View.GONE);
				}
			}

		});
		// Clearing empties the field, hides the results and closes the soft keyboard.
		btnSearchClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearch.setText("");
				btnSearchClear.setVisibility(View.GONE);
				lvShowSearch.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			}
		});
		btnZp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item index passed to the dialog callback is the position in this array: 0
				// camera, 1 gallery, 2 cancel.
				String[] mItems = new String[] { "拍照", "图库选择", "取消" };
				AlertDialog.Builder choose = new AlertDialog.Builder(
						CuotibenFragementActivity.this);
				choose.setItems(mItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						switch (id) {
						case 0:
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							try {
								// Builds a new image path under the logged-in user's directory and
								// keeps it in fn for onActivityResult.
								fn = PictureUtils
										.getImagePath(LoginUser.userDir);
								ZnpcApplication.getCameraPath(
										CuotibenFragementActivity.this, fn);
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										android.net.Uri.fromFile(new File(fn)));
								intent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 0.3);

								// Any exception from building the path or launching the camera is
								// shown in dlg rather than thrown.
								startActivityForResult(intent, REQUEST_CAMERA);
							} catch (Exception e) {
								dlg = DialogUtils
										.showMessageDialog(
												CuotibenFragementActivity.this,
												e);
							}

							break;
						case 2:
							choose.create().dismiss();
							break;
						case 1:
							Intent picintent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							// The gallery result comes back with requestCode REQUEST_XC and is
							// handled by setFromGallery.
							startActivityForResult(picintent, REQUEST_XC);
							break;
						default:
							break;
						}
					}
				});
				choose.create().show();
			}
		});
		// Opens the detail screen for all wrong questions (type 0) with no preloaded data.
		layoutSy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						CuotibenFragementActivity.this,
						CuotibenXqActivity.class);
				intent.putExtra("title", "所有错题");
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});

		layoutKs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each grouped tile follows the same pattern: execute queries grouped counts and
				// turns the list size into a code, and doResult branches on that code.
				ProgressExecutor<Integer> queryCtjNumByTest = new ProgressExecutor<Integer>(
						CuotibenFragementActivity.this, false) {
					private List<Map<String, Object>> testList;
					private List<Ts_Ctj> ctjList;

					@Override
					public Integer execute() throws Exception {
						final String defaultKm = ZnpcApplication.getKmh(CuotibenFragementActivity.this);
						String ksh = ZnpcApplication.getKsh(CuotibenFragementActivity.this);
						testList = ClientFactory.createService(XsCtjService.class).queryCtjNumByTest(ksh, defaultKm, null);
						// Result codes: 0 for two or more groups, 1 for exactly one, 2 for an
						// empty list, 3 for null. For example, 3 exam groups give 0 and open
						// CuotibenChildActivity with the whole list. A single group gives 1 and
						// goes straight to its details. Codes 2 and 3 both reach the toast.
						return (testList != null && testList.isEmpty()) ? 2: (testList != null && testList.size() == 1) ? 1: ((testList != null && testList.size() > 1) ? 0: 3);
					}

					@Override
					public void doResult(Integer t) {
						if (t == 0) {
							Intent intent = new Intent(CuotibenFragementActivity.this, CuotibenChildActivity.class);
							intent.putExtra("title", "考试错题");
							intent.putExtra("type", 1);
							intent.putExtra("data", (Serializable) testList);
							startActivity(intent);
						} else if (t == 1) {
							Intent intent = new Intent(CuotibenFragementActivity.this, CuotibenXqActivity.class);
							// The title is the group's "mc" value plus a suffix. The exam key
							// "testh" is turned into text with + "", so a missing key gives
							// "null".
							intent.putExtra("title", testList.get(0).get("mc") + "错题");
							intent.putExtra("map", (Serializable) testList.get(0));
							intent.putExtra("type", 1);
							String testh = testList.get(0).get("testh") + "";
							intent.putExtra("testh", testh);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(CuotibenFragementActivity.this, "找不到考试错题");
						}

					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(CuotibenFragementActivity.this, "找不到考试错题");
						Log.i("TAG","",ex);
					}

				};
				queryCtjNumByTest.start();
			}
		});
		layoutZsd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> queryCtjNumByZsd = new ProgressExecutor<Integer>(
						CuotibenFragementActivity.this, false) {
					private List<Map<String, Object>> zsdList;
					private List<Ts_Ctj> ctjList;

					@Override
					public Integer execute() throws Exception {
						final String defaultKm = ZnpcApplication.getKmh(CuotibenFragementActivity.this);
						String ksh = ZnpcApplication.getKsh(CuotibenFragementActivity.this);
						// Same size-to-code mapping as the exam tile: many groups 0, one 1, empty
						// 2, null 3.
						zsdList = ClientFactory.createService(XsCtjService.class).queryCtjNumByZsd(ksh, defaultKm, null);
						return (zsdList != null && zsdList.isEmpty()) ? 2: (zsdList != null && zsdList.size() == 1) ? 1: (zsdList != null && zsdList.size() > 1) ? 0: 3;
					}

					@Override
					public void doResult(Integer t) {
						if (t == 0) {
							Intent intent = new Intent(CuotibenFragementActivity.this, CuotibenChildActivity.class);
							intent.putExtra("title", "知识点错题");
							intent.putExtra("type", 2);
							intent.putExtra("data", (Serializable) zsdList);
							startActivity(intent);
						} else if (t == 1) {
							Intent intent = new Intent(CuotibenFragementActivity.this, CuotibenXqActivity.class);
							intent.putExtra("title", zsdList.get(0).get("mc") + "错题");
							intent.putExtra("map", (Serializable) zsdList.get(0));
							intent.putExtra("type", 2);
							// The single knowledge-point group is opened directly, passing its map
							// and its "zsdh" value as text.
							String zsdh = zsdList.get(0).get("zsdh") + "";
							intent.putExtra("zsdh", zsdh);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(CuotibenFragementActivity.this, "找不到知识点错题");
						}
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(CuotibenFragementActivity.this, "找不到知识点错题");
						Log.i("TAG", "",ex);
					}

				};
				queryCtjNumByZsd.start();
			}
		});
		layoutLx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> queryCtjNumByCwlx = new ProgressExecutor<Integer>(
						CuotibenFragementActivity.this, false) {
					private List<Map<String, Object>> cwlxList;
					private List<Ts_Ctj> ctjList;

					@Override
					public Integer execute() throws Exception {
						final String defaultKm = ZnpcApplication.getKmh(CuotibenFragementActivity.this);
						String ksh = ZnpcApplication.getKsh(CuotibenFragementActivity.this);
						// Same size-to-code mapping as the exam tile, applied to error-type
						// groups.
						cwlxList = ClientFactory.createService(XsCtjService.class).queryCtjNumByCwlx(ksh, defaultKm, null);
						return (cwlxList != null && cwlxList.isEmpty()) ? 2: (cwlxList != null && cwlxList.size() == 1) ? 1: (cwlxList != null && cwlxList.size() > 1) ? 0: 3;
					}

					@Override
					public void doResult(Integer t) {
						if (t == 0) {
							Intent intent = new Intent(CuotibenFragementActivity.this, CuotibenChildActivity.class);
							intent.putExtra("title", "错误类型");
							intent.putExtra("type", 3);
							intent.putExtra("data", (Serializable) cwlxList);
							startActivity(intent);
						} else if (t == 1) {
							Intent intent = new Intent(CuotibenFragementActivity.this, CuotibenXqActivity.class);
							intent.putExtra("title", cwlxList.get(0).get("mc") + "类型错题");
							// For a single error type, only its "id" (as text) and the title are
							// passed, not the whole group map.
							String cwlx_id = cwlxList.get(0).get("id") + "";
							intent.putExtra("cwlx_id", cwlx_id);
							intent.putExtra("type", 3);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(CuotibenFragementActivity.this, "找不到该错误类型下的错题");
						}
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(CuotibenFragementActivity.this, "找不到该错误类型");
						Log.i("TAG", "",ex);
					}

				};
				queryCtjNumByCwlx.start();
			}
		});
		layoutJb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> queryCtjNumByCwjb = new ProgressExecutor<Integer>(
						CuotibenFragementActivity.this, false) {
					private List<Map<String, Object>> cwjbList;
					private List<Ts_Ctj> ctjList;

					@Override
					public Integer execute() throws Exception {
						final String defaultKm = ZnpcApplication.getKmh(CuotibenFragementActivity.this);
						String ksh = ZnpcApplication.getKsh(CuotibenFragementActivity.this);
						cwjbList = ClientFactory.createService(XsCtjService.class).queryCtjNumByCwjb(ksh, defaultKm, null);
						// Parsing here, before the code is returned, means doResult's later parse
						// of the same value cannot fail.
						if (cwjbList != null && cwjbList.size() == 1) {
							// 错误级别无法解析时按异常处理
							Short.parseShort(cwjbList.get(0).get("cwjb") + "");
						}
						// Same size-to-code mapping: many levels 0, one 1, empty 2, null 3.
						return (cwjbList != null && cwjbList.isEmpty()) ? 2: (cwjbList != null && cwjbList.size() == 1) ? 1: (cwjbList != null && cwjbList.size() > 1) ? 0: 3;
					}

					@Override
					public void doResult(Integer t) {
						if (t == 0) {
							Intent intent = new Intent(CuotibenFragementActivity.this, CuotibenChildActivity.class);
							intent.putExtra("title", "错误级别");
							intent.putExtra("type", 4);
							intent.putExtra("data", (Serializable) cwjbList);
							startActivity(intent);
						} else if (t == 1) {
							String cwjb_mc = "";
							// The map value is turned into text with + "" before parsing, so a
							// number or a string both work. A missing key gives "null", which
							// execute has already rejected. Levels 1 to 4 get a label, anything else gets
							// "未知".
							short cwjb = Short.parseShort(cwjbList.get(0).get("cwjb") + "");
							if (cwjb == 1) {
								cwjb_mc = "轻微";
							} else if (cwjb == 2) {
								cwjb_mc = "一般";
							} else if (cwjb == 3) {
								cwjb_mc = "严重";
							} else if (cwjb == 4) {
								cwjb_mc = "0分";
							} else {
								cwjb_mc = "未知";
							}
							Intent intent = new Intent(CuotibenFragementActivity.this, CuotibenXqActivity.class);
							intent.putExtra("title", cwjb_mc + "级别错题");
							// The level is passed as a short under "cwjb". For example, a value of
							// 3 gives the title 严重 plus the level suffix.
							intent.putExtra("cwjb", cwjb);
							intent.putExtra("type", 4);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(CuotibenFragementActivity.this, "找不到错误级别相关数据");
						}
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(CuotibenFragementActivity.this, "找不到错误级别相关数据");
						Log.i("TAG", "",ex);
					}

				};
				queryCtjNumByCwjb.start();
			}
		});
		layoutZwzt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressExecutor<Integer> queryCtjNumByZwzt = new ProgressExecutor<Integer>(
						CuotibenFragementActivity.this, false) {
					private List<Map<String, Object>> zwztList;
					private List<Ts_Ctj> ctjList;

					@Override
					public Integer execute() throws Exception {
						final String defaultKm = ZnpcApplication.getKmh(CuotibenFragementActivity.this);
						String ksh = ZnpcApplication.getKsh(CuotibenFragementActivity.this);
						// Grouped counts by mastery state for the current student and subject.
						zwztList = ClientFactory.createService(XsCtjService.class).queryCtjNumByZwzt(ksh, defaultKm, null);
						Integer result;
						if (zwztList != null && zwztList.isEmpty()) {
							result = 2;
						} else if (zwztList != null && zwztList.size() == 1) {
							// 掌握状态无法解析时按异常处理
							Short.parseShort(zwztList.get(0).get("zwzt") + "");
							result = 1;
						} else {
							// Reached only for null or a list with two or more entries: two or
							// more give 0, null gives 3.
							result = (zwztList != null && zwztList.size() > 1) ? 0: 3;
						}
						return result;
					}

					@Override
					public void doResult(Integer t) {
						if (t == 0) {
							Intent intent = new Intent(CuotibenFragementActivity.this, CuotibenChildActivity.class);
							intent.putExtra("title", "掌握状态");
							intent.putExtra("type", 5);
							intent.putExtra("data", (Serializable) zwztList);
							startActivity(intent);
						} else if (t == 1) {
							String zwzt_mc = "";
							// Mastery values map 0, 1 and 2 to labels, and anything else to 未知.
							// For example, 2 gives the title 待加强错题 with zwzt 2 passed as a short.
							short zwzt = Short.parseShort(zwztList.get(0).get("zwzt") + "");
							if (zwzt == 0) {
								zwzt_mc = "未掌握";
							} else if (zwzt == 1) {
								zwzt_mc = "已掌握";
							} else if (zwzt == 2) {
								zwzt_mc = "待加强";
							} else {
								zwzt_mc = "未知";
							}
							Intent intent = new Intent(CuotibenFragementActivity.this, CuotibenXqActivity.class);
							intent.putExtra("title", zwzt_mc + "错题");
							intent.putExtra("zwzt", zwzt);
							intent.putExtra("type", 5);
							startActivity(intent);
						} else {
							DialogUtils.showShortToast(CuotibenFragementActivity.this, "找不到掌握状态相关数据");
						}
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(CuotibenFragementActivity.this, "找不到掌握状态相关数据");
						Log.i("TAG", "",ex);
					}

				};
				queryCtjNumByZwzt.start();
			}
		});
		layoutZp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here execute only reads the subject and student codes and fetches nothing, so
				// doResult always opens the self-photo list (type 6) unless those reads throw.
				ProgressExecutor<Void> queryCtjListByZp = new ProgressExecutor<Void>(
						CuotibenFragementActivity.this, false) {
					@Override
					public Void execute() throws Exception {
						ZnpcApplication
								.getKmh(CuotibenFragementActivity.this);
						ZnpcApplication
								.getKsh(CuotibenFragementActivity.this);
						return null;
					}

					@Override
					public void doResult(Void t) {
						Intent intent = new Intent(
								CuotibenFragementActivity.this,
								CuotibenXqActivity.class);
						intent.putExtra("title", "自拍错题");
						intent.putExtra("type", 6);
						startActivity(intent);
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(CuotibenFragementActivity.this, "找不到该科目的自拍错题");
					}

				};
				queryCtjListByZp.start();
			}
		});
	}

	/**
	 * Turns the matches from mate into row maps with id, display name and memo. A blank key gives
	 * an empty list.
	 */
	private List<Map<String, Object>> search(String key) {
		List<Map<String, Object>> listInfo = new ArrayList<Map<String, Object>>();
		if (!Utils.isEmpty(key)) {
			List<Ts_Ctj> vResult = mate(key);
			if (vResult != null && !vResult.isEmpty()) {
				for (Ts_Ctj ct : vResult) {
					String stMc = "";
					// The display name depends on the source category lylb. Category 1 shows
					// testjc-sjtm, or just sjtm when testjc is null. Categories 2 and 3 show a
					// fixed label plus sth. Any other category shows an empty name.
					if (ct.getLylb() == 1) {
						if (ct.getTestjc() != null) {
							stMc = ct.getTestjc() + "-" + ct.getSjtm();
						} else {
							stMc = ct.getSjtm();
						}
					} else if (ct.getLylb() == 2) {
						stMc = "系统作业" + ct.getSth();
					} else if (ct.getLylb() == 3) {
						stMc = "自拍错题" + ct.getSth();
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", ct.getId());
					map.put("name", stMc);
					map.put("memo", ct.getMemo());
					listInfo.add(map);
				}
			}
		}
		return listInfo;
	}

	/**
	 * Returns the cached questions whose text matches key. Fields are checked in order, and the
	 * first hit adds the record and moves on, so each record appears at most once.
	 */
	public List<Ts_Ctj> mate(String key) {
		List<Ts_Ctj> vResult = new ArrayList<Ts_Ctj>();
		if (key != null && !"".equals(key)) {
			// The key and the field text are both compared in lower case.
			String skey = key.toLowerCase();
			if (allCtjs != null) {
				for (Ts_Ctj t : allCtjs) {
					// Null fields become empty strings, so indexOf and toLowerCase never see null.
					String sth = t.getSth();
					if (sth == null)
						sth = "";
					String sjtm = t.getSjtm();
					if (sjtm == null)
						sjtm = "";
					String memo = t.getMemo();
					if (memo == null)
						memo = "";
					if (sth.toLowerCase().indexOf(skey) >= 0) {
						vResult.add(t);
						continue;
					} else if (sjtm.toLowerCase().indexOf(skey) >= 0) {
						vResult.add(t);
						continue;
					} else if ("自拍错题".indexOf(skey) >= 0 && t.getLylb() == 3) {
						vResult.add(t);
						continue;
					} else if ("系统作业".indexOf(skey) >= 0 && t.getLylb() == 2) {
						vResult.add(t);
						continue;
					} else if (memo.toLowerCase().indexOf(skey) >= 0) {
						vResult.add(t);
						continue;
					} else if (ChineseWord.getFirstPinYin(sjtm).indexOf(skey) >= 0) {
						vResult.add(t);
						continue;
					} else if (ChineseWord.getFirstPinYin(sth).indexOf(skey) >= 0) {
						vResult.add(t);
						continue;
					}
				}
			}
		}
		return vResult;
	}

	/**
	 * Request codes telling onActivityResult which picker answered; save also receives them as its
	 * type argument.
	 */
	public final static int REQUEST_CAMERA = 0, REQUEST_XC = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any failure while reading or saving the picked image ends in a toast. Results other than
		// RESULT_OK are ignored.
		try {
			if (requestCode == REQUEST_CAMERA) {
				if (resultCode == RESULT_OK) {
					setFromCamera(fn);
				}
			} else if (requestCode == REQUEST_XC) {
				if (resultCode == RESULT_OK) {
					setFromGallery(data);
				}
			}
		} catch (Exception e) {
			DialogUtils.showShortToast(CuotibenFragementActivity.this,
					"获取相机相册图片出现异常，请重新尝试！");
		}
	}

	/**
	 * 从相机获取图片
	 * */
	private void setFromCamera(String path) throws Exception {
		// When fn is null or empty, the path comes from ZnpcApplication.getCameraPath with an
		// empty name.
		skipToShowImg(
				path == null || path.equals("") ? ZnpcApplication.getCameraPath(
						getBaseContext(), "") : path, REQUEST_CAMERA);
	}

	/**
	 * 从相册获取图片
	 * */
	private void setFromGallery(Intent data) throws Exception {
		// A null result intent is ignored, and nothing is opened.
		if (data != null) {
			Uri uri = data.getData();
			// Turns the gallery content URI into a file path that save can decode with decodeFile.
			String picturePath = PictureUtils.getGalleryImagePath(this.getBaseContext(), uri);
			skipToShowImg(picturePath, REQUEST_XC);
		}
	}

	private void skipToShowImg(String path, int type) throws Exception {
		// Both sources are limited to about 1500 × 1500 pixels, and the path actually written is
		// the one passed on.
		path = save(path, 1500, 1500, type);
		Intent intent = new Intent(this, CuotibenImageCut.class);
		intent.putExtra("path", path);
		startActivity(intent);
	}

	/**
	 * 按尺寸压缩并保存图片，相册图片另存到新路径；返回保存的路径
	 * */
	public String save(String path, int width, int height, int type)
			throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills in the image's width and height without loading the pixels,
		// so the sample size can be chosen first.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The pixel budget is width × height, here 1500 × 1500 = 2,250,000, and the -1 leaves the
		// minimum side length unconstrained.
		opts.inSampleSize = PictureUtils.computeSampleSize(opts, -1, width
				* height);

		opts.inJustDecodeBounds = false;
		// The second decode loads the pixels at the chosen sample size.
		Bitmap bitmap1 = BitmapFactory.decodeFile(path, opts);

		// Gallery images are written to a fresh path from getImagePath, leaving the picked file as
		// it is. If getImagePath throws, nothing is written and the error is passed on.
		// Camera images are compressed in place.
		if (type == REQUEST_XC) {
			try {
				path = PictureUtils.getImagePath(LoginUser.userDir);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e);
			}
		}
		Log.i("TAG", "PATH=" + path);
		File f = new File(path);

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(f));
			// Writes the bitmap as JPEG at quality 90 to the chosen path.
			bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
		// The bitmap is not used after writing, so its pixel memory is released here.
		if (bitmap1 != null)
			bitmap1.recycle();
		return path;
	}

	@Override
	protected void onDestroy() {
		// Dismissing the camera-error dialog before the activity is destroyed keeps its window
		// from outliving the activity.
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}
}
