/*
 * Screen for listing, adding and deleting a student's own wrong-question sources or wrong-question
 * types; the "type" extra (ZDYLY or ZDYLX) picks which. onCreate runs data setup, view lookup, the
 * first load and listener wiring in that order. The student id and subject list must exist before
 * the views pick the default subject, and the views must exist before the load and the listeners
 * use them. Each load runs an XsCtjService query in a ProgressExecutor and stores the rows in
 * ctlys or cwlxs, which DataAdapter reads directly. Type queries are scoped to the subject number
 * kmh, which the radio group changes. Add and delete call the service, then update the shared list
 * and notify the adapter.
 */
package com.dortavo.znpc.android.cuotiji;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.KmClientCache;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctly;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;

public class CtjLyandLxActivity extends Activity {
	public static final int ZDYLY = 0;//自定义来源
	public static final int ZDYLX = 1;//自定义类型
	private ListView listLylx;//来源或类型列表
	private TextView tvMc,tvWdMc;//名称标题
	private Button btnAdd;//添加
	private EditText edLymc;//来源或类型名称
	private DataAdapter adapter;
	private RadioGroup rgKM;//科目
	private RadioButton rbYw,rbSx,rbYy,rbQt;//语数英其他
	/**
	 * Only the list matching type is ever filled; the other stays null.
	 */
	private List<Ts_Ctly> ctlys;//来源
	private List<Ts_Cwlx> cwlxs;//类型
	/**
	 * ksh stays null when the user is neither a parent nor a student.
	 */
	private String ksh,kmh;//考生号，科目号
	private List<Tkmbase> kms;//科目
	/**
	 * Bundle.getInt returns 0 for a missing key, so a missing extra means sources.
	 */
	private int type;//来源或类型标识
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuotiji_laiyuan_leixin);
		initData(); 
		initView();
		initViewData();
		initListener();
	}
	

	/** 初始化数据 **/
	private void initData() {
		//获取所有科目
		kms= KmClientCache.cache.sequenceValues();
		//根据界面类型判断
		type =getIntent().getExtras().getInt("type");
		if (LoginUser.isParent()) {
			// For a parent, the student id comes from the student the application selects for that
			// parent.
			ksh = ZnpcApplication.getStudent(MyLoginUser.getParent(), CtjLyandLxActivity.this).getId();
		} else if (LoginUser.isStudent()) {
			ksh = LoginUser.getStudent().getId();
		}
	}

	/** 初始化界面 **/
	private void initView() {
		TextView tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		if(type == ZDYLY){
			tv_top_title.setText("错题来源");
		}else if(type ==ZDYLX){
			tv_top_title.setText("错题类型");
		}
		
		Button btn_top_back = (Button)findViewById(R.id.ib_top_back);
		btn_top_back.setOnClickListener(new View.OnClickListener() {  			
			@Override
			public void onClick(View v) {
				// Returns the fixed result code 6 to the launching screen.
				setResult(6);
				finish();
			}
		});
		
		Button btnMore = (Button)findViewById(R.id.btn_top_ok);
		btnMore.setVisibility(View.GONE);
		
		tvMc = (TextView)findViewById(R.id.tv_ctj_lylx_mc);
		tvWdMc = (TextView)findViewById(R.id.tv_ctj_lylx_wdmc);
		
		rgKM= (RadioGroup)findViewById(R.id.rg_ctj_lylx_km);
		rbYw=(RadioButton)findViewById(R.id.rb_ctj_lylx_km_yw);		
		//默认选中语文，所以语文的科目号，在一开始就要赋值。不然默认先进入语文来源时，获取不到语文数据
		rbYw.setChecked(true);
		// The default subject is found by matching the button label to the subject name; if
		// nothing matches, kmh stays null.
		for(Tkmbase km : kms){
			if(rbYw.getText().toString().equals(km.getMc())){
				kmh=km.getKmh();
				break;
			}
		}
		rbSx=(RadioButton)findViewById(R.id.rb_ctj_lylx_km_sx);
		rbYy=(RadioButton)findViewById(R.id.rb_ctj_lylx_km_yy);
		rbQt=(RadioButton)findViewById(R.id.rb_ctj_lylx_km_qt);

		if(type == ZDYLY){
			tvMc.setText("来源名称");
			tvWdMc.setText("我的错题来源");
			// Sources are loaded by student only, so the subject selector is hidden.
			rgKM.setVisibility(View.GONE);
		}else if(type ==ZDYLX){
			tvMc.setText("类型名称");
			tvWdMc.setText("我的错题类型");
		}
		edLymc = (EditText)findViewById(R.id.ed_ctj_ctj_lylx_mc);
		
		btnAdd = (Button)findViewById(R.id.btn_ctj_lylx_add);

		listLylx = (ListView)findViewById(R.id.lv_ctj_lylx);
	}

	/** 初始化界面数据 **/
	private void initViewData() {
		// execute only replaces the list field; doResult then builds the adapter that reads it.
		ProgressExecutor<Void> getData = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				if(type == ZDYLY){//错题来源
					ctlys = ClientFactory.createService(XsCtjService.class).queryCtly(ksh);
				}else if(type ==ZDYLX){//错题类型
					cwlxs = ClientFactory.createService(XsCtjService.class).queryCwlx(kmh,ksh); 
				}
				return null;
			}			
			@Override
			public void doResult(Void t) {
				// A new adapter is set on every load, so after a subject switch the list shows the
				// freshly loaded cwlxs.
				adapter = new DataAdapter(CtjLyandLxActivity.this);
				listLylx.setAdapter(adapter);
			}	
		};
		
		getData.start();
	}
	
	/**  初始化监听  **/
	private void initListener() {
		//点击按钮选择科目
		rgKM.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == rbYw.getId()){
					getKmh(rbYw);
				}else if(checkedId == rbSx.getId()){
					getKmh(rbSx);
				}else if(checkedId == rbYy.getId()){
					getKmh(rbYy);
				}else if(checkedId == rbQt.getId()){
					getKmh(rbQt);
				}
			}	
			// Updates kmh and reloads the list of that subject.
			private void getKmh(RadioButton radioButton){
				for(Tkmbase km : kms){
					if(radioButton.getText().toString().equals(km.getMc())){
						kmh=km.getKmh();
					}
				}	
				initViewData();
			}
		});

		//点击添加，添加来源或类型
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ProgressExecutor<Void> saveLyorLx = new ProgressExecutor<Void>(CtjLyandLxActivity.this) {
					@Override
					public Void execute() throws Exception {
						if(type == ZDYLY){//错题来源
							// After adding, the list is fetched again so it shows the stored rows,
							// including their creation times, rather than a locally built entry.
							ClientFactory.createService(XsCtjService.class).doAddCtly(ksh, edLymc.getText().toString());
							ctlys = ClientFactory.createService(XsCtjService.class).queryCtly(ksh);
						}else{//错题类型
							ClientFactory.createService(XsCtjService.class).doAddCwlx(kmh,ksh, edLymc.getText().toString());
							cwlxs = ClientFactory.createService(XsCtjService.class).queryCwlx(kmh,ksh);
						}					
						return null;
					}			
					@Override
					public void doResult(Void t) {
						edLymc.setText("");
						// notifyDataSetChanged is enough, because the adapter reads the list
						// fields that execute has just replaced.
						adapter.notifyDataSetChanged();
					}	
				};
	
				// A blank or whitespace-only name only shows a toast. A non-blank name is sent
				// untrimmed.
				if(edLymc.getText() !=null && !"".equals(edLymc.getText().toString().trim()) ){
					saveLyorLx.start();
				}else{
					DialogUtils.showShortToast(CtjLyandLxActivity.this, "请输入名称!");
					return;
				}
			}
		});
		
		//点击列表删除
		listLylx.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {	
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				String msg ="";
				if(type == ZDYLY){
					msg ="错题来源";
				}else if(type ==ZDYLX){
					msg = "错题类型";
				}
				final AdapterView<?> v=parent;
				DialogAction okAction = new DialogAction() {
					@Override
					public boolean action() {						
						ProgressExecutor<String> delectLylx = new ProgressExecutor<String>(CtjLyandLxActivity.this) {
							private Ts_Ctly removedLy;
							private Ts_Cwlx removedLx;
							@Override
							public String execute() throws Exception {
								String s;
								if(type == ZDYLY){
									// getItemAtPosition goes through DataAdapter.getItem, so the
									// cast matches the list for the current type.
									Ts_Ctly ctly = (Ts_Ctly) v.getItemAtPosition(position);
									int delectType = ClientFactory.createService(XsCtjService.class).deleteCtly(ctly.getId());
									// Only a return value of 1 counts as success; anything else
									// reports failure and leaves the list unchanged.
									if(delectType ==1){
										if(ctlys != null && !ctlys.isEmpty()){
											removedLy = ctly;
										}									
										s= "错题来源删除成功！";
									}else{
										s= "错题来源删除失败！";
									}
								}else if(type ==ZDYLX){
									Ts_Cwlx cwlx = (Ts_Cwlx) v.getItemAtPosition(position);
									int delectType = ClientFactory.createService(XsCtjService.class).deleteCwlx(cwlx.getId());
									if(delectType ==1){
										removedLx = cwlx;
										s= "错题类型删除成功！";
									}else{
										s= "错题类型删除失败！";
									}
								}else{
									s= "删除失败！";
								}
								return s;
							}			
							@Override
							public void doResult(String t) {
								DialogUtils.showLongToast(CtjLyandLxActivity.this, t);
								if(type == ZDYLY){
									if(removedLy != null){
										// The item is matched by id, not by object identity. The
										// loop breaks right after remove, so the iterator never
										// advances over the changed list.
										for(Ts_Ctly c : ctlys){
											if(c.getId().equals(removedLy.getId())){
												ctlys.remove(c);
												break;
											}
										}
									}
									adapter.notifyDataSetChanged();
								}else if(type ==ZDYLX){
									if(removedLx != null){
										for(Ts_Cwlx c : cwlxs){
											if(c.getId().equals(removedLx.getId())){
												cwlxs.remove(c);
												break;
											}
										}
									}
									adapter.notifyDataSetChanged();
								}
							}	
							@Override
							public void doException(Exception ex){
								DialogUtils.showLongToast(CtjLyandLxActivity.this, "删除失败！");
								Log.i("TAG", "删除失败="+ex.getMessage());
							}
						};
						delectLylx.start();
						return true;
					}
				};
				DialogUtils.showConfirmDialog(CtjLyandLxActivity.this, "提示", "您是否要删除该"+msg, okAction);					
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}
	
	/**
	 *  错题来源数据适配
	 */
	private class DataAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		public DataAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Safe only because the adapter is created in doResult, after the list for the current
			// type has been loaded.
			return (type == ZDYLY) ? ctlys.size() : cwlxs.size();
		}
		@Override
		public Object getItem(int position) {
			return (type == ZDYLY) ? ctlys.get(position) : cwlxs.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder{
			TextView tvMc,tvSj;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the view tag, which avoids repeated
			// findViewById calls.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.cuotiji_lylx_item, null);
				holder=new ViewHolder();
				holder.tvMc=(TextView)convertView.findViewById(R.id.tv_xsjz_cuotiji_lylx_item_ks);
				holder.tvSj=(TextView)convertView.findViewById(R.id.tv_xsjz_cuotiji_lylx_item_xth);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Rows alternate backgrounds: for example, position 0 uses listview_color_2 and
			// position 1 uses listview_color_1.
			if(position%2 !=0){
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			}else{
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			
			if(type == ZDYLY){
				Ts_Ctly c = ctlys.get(position);
				holder.tvMc.setText(c.getMc());
				// Source rows print the creation time without a null check; type rows show "0"
				// when the time is missing.
				holder.tvSj.setText(c.getCjsj().toString());
			}else{
				Ts_Cwlx cwlx = cwlxs.get(position);
				holder.tvMc.setText(cwlx.getMc());  
				if( cwlx.getCjsj() != null){
					holder.tvSj.setText(cwlx.getCjsj().toString());  
				}else{
					holder.tvSj.setText("0");  
				}
			}
			
			return convertView;
		}
	}
}
