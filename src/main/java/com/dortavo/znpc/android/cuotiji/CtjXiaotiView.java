/*
 * Shows a filterable list of Ts_Ctj records for the signed-in student, or for a parent's student,
 * and lets the user delete, edit, open or photograph entries. The subject (km) and stage (xd)
 * start from values stored in ZnpcApplication and can be changed through an ExpandTabView; a
 * toggle sets zwzt and a radio dialog sets level. Each change calls initQueryXthPx, which fetches
 * records from XsCtjService in the background. It then refills ctjList in place, filtering by dfl
 * against level, and pushes the list into the adapter. getView must be called first, because it
 * finds the views and builds the adapter that the listeners and query results use.
 */
package com.dortavo.znpc.android.cuotiji;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znfx.xscx.shared.model.Vxskm;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.expandtabview.ExpandTabView;
import com.dortavo.znpc.android.view.expandtabview.ViewMiddle;
import com.dortavo.znpc.android.xsjz.xxk.ctj.CtjPxMingxiActivity;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.AndroidUtils;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.camera.CameraIntent;
import eb.client.ClientFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the list screen's state (km, xd, zwzt, level, ctjList) across the view, its dialogs and
 * the background queries that read and write it.
 */
public class CtjXiaotiView {
	private List<Txdcode> listXd;
	private List<Vxskm> listKm;
	private Vxskm km;
	private Txdcode xd;
	private ViewMiddle viewMiddle;
	private Button btnCamera;
	private ExpandTabView expandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private Button btnZwzt, btnGdgl;
	private ListView lvCjpx;
	private LinearLayout llSx;
	/**
	 * Always non-null; query results clear and refill this same list, while notifyData replaces it
	 * with another one.
	 */
	private List<Ts_Ctj> ctjList;
	/**
	 * Only 0 or 1 here; the toggle flips it and initQueryXthPx passes it to the service.
	 */
	private short zwzt;
	public CtjPxAdapter adapter;

	private RadioButton rb0, rb60, rb75, rb90, rbAll;
	private RadioGroup rgGdtj;
	/**
	 * 100 keeps every record; 90, 75 and 60 keep records whose dfl is below 0.9, 0.75 or 0.6; 0
	 * keeps only records whose dfl equals 0.
	 */
	private int level = 100;

	private Context mContext;

	public CtjXiaotiView(Context context, List<Txdcode> listXd, List<Vxskm> listKm,
			List<Ts_Ctj> ctjList) {
		this.mContext = context;
		this.listXd = listXd;
		this.listKm = listKm;
		// Preselects the first subject and the first stage that match the stored codes; if none
		// matches, km or xd stays null and the query sends a null kmh or an xdh of 0.
		String kmh = ZnpcApplication.getKmh(mContext);
		for (Vxskm vxskm : listKm) {
			if (kmh.equals(vxskm.getKmh())) {
				km = vxskm;
				break;
			}
		}
		short xdh = ZnpcApplication.getXdh(mContext);
		for (Txdcode txdcode : listXd) {
			if (xdh == txdcode.getXdh()) {
				xd = txdcode;
				break;
			}
		}
		// A null list becomes an empty one, so the later clear, add and remove calls have a list
		// to work on.
		if (ctjList != null) {
			this.ctjList = ctjList;
		} else {
			this.ctjList = new ArrayList<Ts_Ctj>();
		}

	}

	/**
	 * Swaps in new data after construction; an adapter made here is replaced by the one getView
	 * builds at the end of initViewData.
	 */
	public void notifyData(List<Ts_Ctj> ctjList, Context context) {
		if (ctjList != null) {
			this.ctjList = ctjList;
		} else {
			this.ctjList = new ArrayList<Ts_Ctj>();
		}
		if (adapter != null) {
			adapter.notity(ctjList);
		} else {			
			this.adapter = new CtjPxAdapter(ctjList, context);
		}
	}

	/**
	 * initView must run before the other two because they use the views it finds; each call also
	 * adds another ViewMiddle to mViewArray and starts a query.
	 */
	public View getView() {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View parent = factory.inflate(R.layout.cuotiji_paixu, null);
		initView(parent);
		initViewData();
		initListener();
		return parent;
	}

	private void initView(View parent) {
		expandTabView = (ExpandTabView) parent.findViewById(R.id.expandtab_view);
		btnZwzt = (Button) parent.findViewById(R.id.btn_ctj_px_zwzt);
		lvCjpx = (ListView) parent.findViewById(R.id.lv_xsjz_cuotiji_px);
		llSx = (LinearLayout) parent.findViewById(R.id.ll_ctj_sx);
		btnGdgl = (Button) parent.findViewById(R.id.btn_ctj_px_gd);
		btnCamera = (Button) parent.findViewById(R.id.img_camera);
	}

	private void initViewData() {
		initQueryXthPx();
		ArrayList<String> groups = new ArrayList<String>();
		SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
		// One group per subject, with child i holding subject name plus each stage's short name;
		// for example, 2 subjects and 3 stages give 2 groups of 3 labels each.
		for (int i = 0; i < listKm.size(); i++) {
			Vxskm km = listKm.get(i);
			groups.add(km.getKmmc());
			LinkedList<String> tItem = new LinkedList<String>();
			for (int j = 0; j < listXd.size(); j++) {
				tItem.add(km.getKmmc() + listXd.get(j).getJc());
			}
			children.put(i, tItem);
		}
		viewMiddle = new ViewMiddle(mContext, groups, children);
		mViewArray.add(viewMiddle);
		ArrayList<String> mTextArray = new ArrayList<String>();
		// Placeholder tab titles are used when the stored codes matched nothing.
		String kmName = "科目";
		if (this.km != null) {
			kmName = this.km.getKmmc();
		}
		String xdName = "学段";
		if (xd != null) {
			xdName = xd.getJc();
		}
		mTextArray.add(kmName + xdName);
		expandTabView.setValue(mTextArray, mViewArray);
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				// The chosen label is mapped back by substring match, so the first subject or
				// stage in list order whose name appears in showText wins; with no match, the
				// previous selection is kept.
				for (Vxskm vxskm : listKm) {
					if ((showText.contains(vxskm.getKmmc()))) {
						km = vxskm;
						break;
					}
				}
				for (Txdcode txdcode : listXd) {
					if ((showText.contains(txdcode.getJc()))) {
						xd = txdcode;
						break;
					}
				}
				// The query is started before the adapter is assigned below; its doResult calls
				// adapter.notity, so the adapter must be set by the time the result arrives.
				initQueryXthPx();
				onRefreshExpandTabViewText(viewMiddle, showText);
			}
		});
		adapter = new CtjPxAdapter(ctjList, mContext);
		lvCjpx.setAdapter(adapter);
	}

	private void initListener() {
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The timestamp makes each photo path unique per millisecond; commit writes the
				// path under "jzPhotoPath" synchronously, before the camera activity is started.
				String path = AndroidUtils.getAppDir("camera") + File.separator + "camera_" + System.currentTimeMillis() + ".jpg";
				SharedPreferences sp = mContext.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("jzPhotoPath", path);
				editor.commit();
				Intent intent = CameraIntent.genFileIntent(500, 500, path);
				CameraIntent.setHasPreview(intent, false);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClass(mContext, CtjCameraActivity.class);
				mContext.startActivity(intent);
			}
		});
		llSx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LayoutInflater factory = LayoutInflater.from(mContext);
				// A new layout is built each time, so the rb fields point at the latest dialog.
				// level and the button text change as soon as a radio is checked. Cancel resets
				// the text and sets level back to keeping everything.
				View parentSx = factory.inflate(R.layout.xsjz_ctj_px_gdtj, null);
				rgGdtj = (RadioGroup) parentSx.findViewById(R.id.rg_xsjz_ctj_px_gdtj);
				rb0 = (RadioButton) parentSx.findViewById(R.id.rb_xsjz_ctj_px_del_0);
				rb60 = (RadioButton) parentSx.findViewById(R.id.rb_xsjz_ctj_px_del_60);
				rb75 = (RadioButton) parentSx.findViewById(R.id.rb_xsjz_ctj_px_del_75);
				rb90 = (RadioButton) parentSx.findViewById(R.id.rb_xsjz_ctj_px_del_90);
				rbAll = (RadioButton) parentSx.findViewById(R.id.rb_xsjz_ctj_px_del_all);
				rgGdtj.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						if (arg1 == rb0.getId()) {
							level = 0;
							btnGdgl.setText("=0");
						} else if (arg1 == rb60.getId()) {
							level = 60;
							btnGdgl.setText("<60");
						} else if (arg1 == rb75.getId()) {
							level = 75;
							btnGdgl.setText("<75");
						} else if (arg1 == rb90.getId()) {
							level = 90;
							btnGdgl.setText("<90");
						} else if (arg1 == rbAll.getId()) {
							level = 100;
							btnGdgl.setText("全部");
						}
					}
				});
				new AlertDialog.Builder(mContext).setTitle("根据得分率等级过滤错题集")
						.setIcon(android.R.drawable.ic_dialog_info).setView(parentSx)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming only re-runs the query; level was already changed
								// when the radio was checked.
								initQueryXthPx();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								btnGdgl.setText("筛选");
								level = 100;
							}
						}).show();
			}
		});
		lvCjpx.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Taken from the clicked row before the dialog opens, so the delete and edit
				// actions below act on this item even if the list changes.
				final Ts_Ctj deleteCt = (Ts_Ctj) parent.getItemAtPosition(position);
				String[] items = new String[] { "删除", "编辑" };
				Dialog alertDialog = new AlertDialog.Builder(mContext)
						.setTitle("选择操作")
						.setItems(items, new DialogInterface.OnClickListener() {
							@SuppressWarnings("deprecation")
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// The delete is only built here and starts only after the
									// confirm dialog's OK action.
									final ProgressExecutor<Integer> deleteCtj = new ProgressExecutor<Integer>(
											mContext) {
										@Override
										public Integer execute() throws Exception {
											return ClientFactory.createService(XsCtjService.class)
													.deleteCtj(deleteCt.getId());
										}

										@Override
										public void doResult(Integer t) {
											// The service result 1 counts as success; any other
											// value shows the failure toast and leaves the list as
											// it is.
											if (t == 1) {
												for (Ts_Ctj ct : ctjList) {
													if (ct.getId().equals(deleteCt.getId())) {
														if (LoginUser.isParent()) {
															LoginUser.getParent()
																	.getStudents().get(0).getId();
														} else if (LoginUser.isStudent()) {
															LoginUser.getStudent().getId();
														}
														// Removes the pictures for this record, keyed by
														// ksh, lyh, kmh and sth, before the record is
														// dropped from the list.
														String testh = ct.getLyh();
														AppMethod.DeletePic(ct.getKsh(), testh,
																ct.getKmh(), ct.getSth());
														ctjList.remove(ct);
														// The break is needed because removing from ctjList
														// during the for-each would make the next iteration
														// throw ConcurrentModificationException.
														break;
													}
												}
												adapter.notity(ctjList);
												DialogUtils.showShortToast(mContext, "删除成功！");
											} else {
												DialogUtils.showShortToast(mContext, "删除失败！");
											}
										}

										@Override
										public void doException(Exception ex) {
											super.doException(ex);
											DialogUtils
													.showShortToast(mContext, "异常：" + ex.getMessage());
										}
									};
									DialogAction okAction = new DialogAction() {
										@Override
										public boolean action() {
											deleteCtj.start();
											return true;
										}
									};
									DialogUtils.showConfirmDialog(mContext, "提示", "你是否要删除该错题？",
											okAction);
								} else {
									// Any item other than index 0 opens the editor, with the
									// record passed under "deleteCt" and type "bianji".
									Intent intent = new Intent(mContext,
											CtjCuotibianjiActivity.class);
									intent.putExtra("type", "bianji");
									intent.putExtra("deleteCt", deleteCt);
									mContext.startActivity(intent);
								}
							}
						}).create();
				alertDialog.show();
				return true;
			}
		});
		lvCjpx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, CtjPxMingxiActivity.class);
				// The cast means the list held in ctjList must actually be Serializable at
				// runtime, or this throws ClassCastException; the detail screen gets the whole
				// list plus the clicked index.
				intent.putExtra("zsdList", (Serializable) ctjList);// 传递
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		btnZwzt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips zwzt between 0 and 1, shows the state now being queried, then reloads.
				if (zwzt == 0) {
					btnZwzt.setText("已掌握");
					zwzt = 1;
				} else {
					btnZwzt.setText("未掌握");
					zwzt = 0;
				}
				initQueryXthPx();
			}
		});

	}

	/**
	 * Reads km, xd, zwzt and level when it runs, so it always reflects the latest selections; the
	 * query itself runs in execute, and doResult updates the list.
	 */
	public void initQueryXthPx() {
		ProgressExecutor<List<Ts_Ctj>> QueryXthPx = new ProgressExecutor<List<Ts_Ctj>>(mContext) {
			@Override
			public List<Ts_Ctj> execute() throws Exception {
				List<Ts_Ctj> list = null;
				String kmh = null;
				if (km != null) {
					kmh = km.getKmh();
				}

				short xdh = 0;// 学段
				if (xd != null)
					xdh = xd.getXdh();
				String ksh;
				// Parents query for the student chosen through ZnpcApplication; any other user
				// type returns null, which doResult treats as an empty result.
				if (LoginUser.isParent()) {
					ksh = ZnpcApplication.getStudent(MyLoginUser.getParent(), mContext).getId();

				} else if (LoginUser.isStudent()) {
					ksh = LoginUser.getStudent().getId();
				} else {
					return list;
				}
				// cwjb is always 0 here, and the last argument is null.
				short cwjb = 0;
				list = ClientFactory.createService(XsCtjService.class).queryCtj_Xtpx(ksh, kmh, xdh,
						zwzt, cwjb, null);
				return list;
			}

			@Override
			public void doResult(List<Ts_Ctj> t) {
				// Clearing and refilling the same list object keeps the adapter and ctjList
				// pointing at one list.
				ctjList.clear();
				if (t == null || (t != null && t.isEmpty())) {// 没有查询到错题集资料
					// The toast wording follows zwzt: 0 reports no unmastered records and 1
					// reports no mastered ones.
					if (zwzt == 0) {
						DialogUtils.showShortToast(mContext, "没有查找到未掌握的错题集资料！");
					} else if (zwzt == 1) {
						DialogUtils.showShortToast(mContext, "没有查找到已掌握的错题集资料！");
					}
					ctjList.clear();
					adapter.notity(ctjList);
				} else {
					// 根据层次级别过滤
					if (level == 100) {
						for (Ts_Ctj ctj : t) {
							ctjList.add(ctj);
						}
					} else if (level == 90) {
						for (Ts_Ctj ctj : t) {
							if (ctj.getDfl() < 0.9) {
								ctjList.add(ctj);
							}
						}
					} else if (level == 75) {
						for (Ts_Ctj ctj : t) {
							if (ctj.getDfl() < 0.75) {
								ctjList.add(ctj);
							}
						}
					} else if (level == 60) {
						for (Ts_Ctj ctj : t) {
							if (ctj.getDfl() < 0.6) {
								ctjList.add(ctj);
							}
						}
					} else if (level == 0) {
						for (Ts_Ctj ctj : t) {
							if (ctj.getDfl() == 0) {
								ctjList.add(ctj);
							}
						}
					}

					adapter.notity(ctjList);
				}
			}

			@Override
			public void doException(Exception ex) {
				// Only the message is shown; ctjList and the adapter keep their previous contents.
				DialogUtils.showShortToast(mContext, ex.getMessage());
			}
		};
		QueryXthPx.start();
	}

	/**
	 * Closes the open dropdown, then renames the tab for this view only when its title actually
	 * differs.
	 */
	private void onRefreshExpandTabViewText(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * Compares by reference and returns -1 when the view is not a tab, which leaves every title
	 * unchanged.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
}
