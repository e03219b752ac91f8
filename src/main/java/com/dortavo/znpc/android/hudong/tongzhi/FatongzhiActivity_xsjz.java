/*
 * Composes a notice (a title, a body and an optional camera photo) and sends it to a list of
 * recipient OrgObject entries, tagged with a group-type number taken from the parent and student
 * checkboxes. Recipients come back from a picker activity through onActivityResult into orgDatas.
 * XzdxAdapter then renders them and shares the visiblecheck and ischeck maps with the activity's
 * listeners. A long press switches the list into multi-select mode, where select-all, delete and
 * cancel act on those maps; each of these ends by building a new adapter, which resets the maps.
 * Sending and both server lookups run inside ProgressExecutor, whose execute result is passed to
 * doResult.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.userParam.shared.model.JyjUser;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.dao.paging.PagingRowSet;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发送学生家长通知
 */
@SuppressLint("UseSparseArrays")
public class FatongzhiActivity_xsjz extends Activity {
	
	/** 历史通知列表的传递键 */
	public static final String LSTZS = "lstzs";
	private TextView tvTitle;
	private Button btnBack,btnOk;
	private ImageButton ibPz;
	private Button btnZd,btnLs;
	private Button btnCancel;
	private Button btnAll;
	private Button btnDel;
	private EditText edBt,edNr;
	private ImageView imgPz;
	/**
	 * File path the camera is told to write to; it stays null until the photo button is pressed,
	 * and both the preview and getDefaultIcon read it back.
	 */
	private String imgPath;
	private ListView lvZdhy;
	private RelativeLayout relative;
	private XzdxAdapter adapter;
	/**
	 * Read by the XzdxAdapter constructor to decide whether row checkboxes start visible; the role
	 * checkboxes, cancel and delete reset it to false.
	 */
	private boolean isMulChoice ;
	/**
	 * Both maps are keyed by position in orgDatas, so they only match the list right after a new
	 * XzdxAdapter refills them.
	 */
	public HashMap<Integer, Integer> visiblecheck;//用来记录是否显示checkBox
	public HashMap<Integer, Boolean> ischeck;//用来记录是否被选中
	private LinearLayout layoutJs;
	private CheckBox cbJz,cbXs;
	private LinearLayout layoutTs;
	/** 家长 4  学生 2，未选为 0；相加得到 groupType */
	private int cbJzClick,cbXsClick,cbJsClick,cbTsClick;
	/** 选择后返回的通知对象集合 */
	private List<OrgObject> orgDatas;
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom-title feature to be requested before setContentView and its
		// layout set afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hudong_fatongzhi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.biaozhun_top);
		 // 初始化视图
		 initView();
		 // 视图数据初始化
		 initViewData();
		 // 监听
		 initListener();
	}
	
	/**
	 * Both role boxes start checked with their addends set to match, so an untouched form sends
	 * groupType 4 + 2 = 6.
	 */
	private void initView(){
		btnBack = (Button) findViewById(R.id.ib_top_back);
		//设置顶部标题
		tvTitle = (TextView)findViewById(R.id.tv_top_title);
		tvTitle.setText("发送学生家长通知");

		btnOk = (Button)findViewById(R.id.btn_top_ok);
		btnOk.setText("发送");

		btnZd = (Button)findViewById(R.id.btn_hudong_ftz_zd);
		btnZd.setText("选择学生家长");
		
		btnLs = (Button)findViewById(R.id.btn_hudong_ftz_lstz);
		edBt = (EditText)findViewById(R.id.et_hudong_ftz_bt);
		edNr = (EditText)findViewById(R.id.et_hudong_ftz_nr);
		lvZdhy = (ListView)findViewById(R.id.lv_ftz_zdhy);
		relative = (RelativeLayout)findViewById(R.id.relative);
		btnCancel=(Button)findViewById(R.id.cancle);
		btnAll=(Button)findViewById(R.id.allselect);
		btnDel=(Button)findViewById(R.id.delete);
		manager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ibPz = (ImageButton)findViewById(R.id.ib_hudong_ftz_ps);
		imgPz = (ImageView)findViewById(R.id.img_hudong_ftz_pz);
		layoutJs = (LinearLayout)findViewById(R.id.layout_hudong_ftz_js);
		layoutJs.setVisibility(View.GONE);
		cbJz = (CheckBox)findViewById(R.id.cb_hudong_ftz_jz);
		cbJz.setChecked(true);
		cbJzClick = 4;
		cbXs = (CheckBox)findViewById(R.id.cb_hudong_ftz_xs);
		cbXs.setChecked(true);
		cbXsClick = 2;
		layoutTs = (LinearLayout)findViewById(R.id.layout_hudong_ftz_ts);
		layoutTs.setVisibility(View.GONE);
	}
	/**
	 * An Activity only gets touches that no child view consumed, and the call still falls through
	 * to the default handling.
	 */
	public boolean onTouchEvent(MotionEvent event){
		if (event.getAction()==MotionEvent.ACTION_DOWN) {  
            if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {  
                // A tap outside the inputs closes the soft keyboard.
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
            }  
        }  
		return super.onTouchEvent(event);
	}
	/**
	 * The map is created once here and never replaced; each adapter constructor overwrites its
	 * entries.
	 */
	private void initViewData(){
		ischeck = new HashMap<Integer, Boolean>();
	}
	private void initListener(){
		// Toggling a role hides the multi-select bar and leaves that mode, then sets this role's
		// addend to 2 or 0.
		cbXs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				relative.setVisibility(View.GONE);
				isMulChoice = false;
				if(isChecked){
					cbXsClick=2;
				}else{
					cbXsClick=0;
				}
				
			}
		});
		// Same as the student box but with the addend 4, so unchecking parents alone drops
		// groupType from 6 to 2.
		cbJz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				relative.setVisibility(View.GONE);
				isMulChoice = false;
				if(isChecked){
					cbJzClick=4;
				}else{
					cbJzClick=0;
				}
				
			}
		});
		// Returning true marks the long press as consumed, so it goes no further.
		imgPz.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		ibPz.setOnClickListener(new OnClickListener() {

			@SuppressLint("SimpleDateFormat") @Override
			public void onClick(View v) {
				// EXTRA_OUTPUT makes the camera save the full image at imgPath, and request code 0
				// is what onActivityResult matches for this capture.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				try{
					// A timestamp to the second gives each photo its own file name, in the form
					// year-month-day_hour-minute-second.
					SimpleDateFormat sdf =   new  SimpleDateFormat("yyyyMMdd_HHmmss");
					String fileName = sdf.format(new Date());
					imgPath = PictureUtils.getImagePath(fileName);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
			        startActivityForResult(intent, 0);
				}catch(Exception e){
					DialogUtils.showLongToast(FatongzhiActivity_xsjz.this,"异常："+e);
				}
			
				
			}
		});
        
		// 返回
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The executor is only built here; it is started below after the title and content
				// checks pass.
				ProgressExecutor<String> pushMessageNotice = new ProgressExecutor<String>(FatongzhiActivity_xsjz.this) {
					@Override
					public void doException(Exception ex) {
						super.doException(ex);
						Log.i("TAG", "", ex);
					}
					@Override
					public String execute() throws Exception {
						String noticeId=null;
						PushMsg msg = new PushMsg();
						msg.setVer(1);
						msg.setTy(3);
						msg.setTarget("activity");
						//标题
						String bt = edBt.getText().toString();
						//内容
						String nr = edNr.getText().toString();
						msg.setNr(nr);
						msg.setTitle(bt);
						//type的算法
						int groupType=cbJsClick+cbJzClick+cbXsClick+cbTsClick;
						Log.i("TAG", "groupType="+groupType);
						// With no recipients the service is not called, noticeId stays null and
						// doResult shows the failure toast.
						if(orgDatas!=null && orgDatas.size()>0){
							byte[] img=getDefaultIcon(imgPz);
							if(img!=null){
								// The ".jpg" suffix goes with the image bytes; with no image both
								// are passed as null.
								noticeId = ClientFactory.createService(NoticeInfoService.class).pushMessageNotice(msg,orgDatas, groupType,img,".jpg");
							}else{
								noticeId = ClientFactory.createService(NoticeInfoService.class).pushMessageNotice(msg,orgDatas,groupType,null,null);
							}
						}
						return noticeId;
					}

					@Override
					public void doResult(String result) {
						if(result==null){
							DialogUtils.showShortToast(FatongzhiActivity_xsjz.this, "通知发送失败！");
						}else{
							DialogUtils.showShortToast(FatongzhiActivity_xsjz.this, "通知发送成功");
						}
					}
				};
				// The drawing cache is turned on just long enough to grab a bitmap, used only as
				// the "a photo is present" test below.
				imgPz.setDrawingCacheEnabled(true);
				Bitmap bm=imgPz.getDrawingCache();
				imgPz.setDrawingCacheEnabled(false);
				// A title is required, and then either body text or a picture is enough to send.
				if(edBt.getText()!=null&&!edBt.getText().toString().equals("")){//标题不为空
					if((edNr.getText()!=null&&!edNr.getText().toString().equals(""))||bm!=null){//照片与内容二选一
						pushMessageNotice.start();
					}else{
						DialogUtils.showShortToast(FatongzhiActivity_xsjz.this, "请填写通知内容或者拍摄照片！");
					}
				}else{
					DialogUtils.showShortToast(FatongzhiActivity_xsjz.this, "请填写通知标题！");
				}
			}
		});
		//取消按钮
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// A new adapter built with isMulChoice false hides every row checkbox and
					// clears all selections.
					relative.setVisibility(View.GONE);
					isMulChoice = false;
					adapter = new XzdxAdapter(FatongzhiActivity_xsjz.this);
					lvZdhy.setAdapter(adapter);
				}
		});
		btnAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks every position selected; both role branches refresh the rows the same way,
				// so getView redraws the checkboxes from ischeck.
				for (int i = 0; i < orgDatas.size(); i++) {
					ischeck.put(i, true);
				}
				if(LoginUser.isTeacher()){
					adapter.notifyDataSetChanged();
				}else if(LoginUser.isJyjUser()){
					adapter.notifyDataSetChanged();
				}
			}
		});
		btnZd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Teachers go straight to the JsFtzActivity picker; bureau users first fetch their
				// org list in the background and then open JyjFtzActivity.
				if(LoginUser.isTeacher()){
					//只有老师才进入
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), JsFtzActivity.class);
					startActivityForResult(intent,JsFtzActivity.JSFTZ);
				}else if(LoginUser.isJyjUser()){
					ProgressExecutor<List<OrgObject>> listOrg=new ProgressExecutor<List<OrgObject>>(FatongzhiActivity_xsjz.this){
					@Override
					public List<OrgObject> execute() throws Exception{
							//获得教育局用户对象
							JyjUser jyjUser=LoginUser.getJyjUser();
							// The user's sxh is narrowed to short for the query; type is 1 when
							// isDs is true, otherwise 2.
							int sxh=jyjUser.getSxh();
							OrgObject org=new OrgObject();
							org.setSxh((short)sxh);
							if(jyjUser.isDs()){
								org.setType(1);
							}else{
								org.setType(2);
							}
							return ClientFactory.createService(NoticeInfoService.class).listOrg(org);
						}
						@Override
						public void doResult(List<OrgObject> orgs) {
							if(orgs!=null&&orgs.size()>0){
								//xdh
								for (OrgObject orgObject : orgs) {
									// Each returned org is stamped with the current xdh from the
									// cache before being handed to the picker.
									orgObject.setXdh(XdcodeCache.cache.getCurrentXd().getXdh());
								}
								 Intent intent = new Intent();
								 intent.setClass(getBaseContext(), JyjFtzActivity.class);
								 // The list is passed as a Serializable extra, together with isDs
								 // as 1 or 0 and the user's sxmc.
								 intent.putExtra("orgs", (Serializable)orgs);
								 JyjUser jyjUser=LoginUser.getJyjUser();
								 if(jyjUser.isDs()){
									 //市级用户
									 intent.putExtra("isDs", 1);
									 intent.putExtra("sxmc", jyjUser.getSxmc());
								 }else{
									 //县级用户
									 intent.putExtra("isDs", 0);
									 intent.putExtra("sxmc", jyjUser.getSxmc());
								 }
								 startActivityForResult(intent,JyjFtzActivity.JYJFTZ);
							}else {
								DialogUtils.showShortToast(FatongzhiActivity_xsjz.this, "没有找到改用户对应的通知对象资料！");
							}
						}
					};
					listOrg.start();
				}
			}
		});
		btnLs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProgressExecutor<List<Object[]>> getMyNotice = new ProgressExecutor<List<Object[]>>(FatongzhiActivity_xsjz.this) {

					@Override
					public void doResult(List<Object[]> data) {
						// Only a non-empty list opens the history screen, passed under LSTZS; null
						// or empty shows a toast instead.
						if (data !=null&& data.size()>0) {
							Intent intent = new Intent(FatongzhiActivity_xsjz.this, FatongzhiLsjl.class);
							intent.putExtra(LSTZS, (Serializable)data);
							startActivity(intent);
							}
					 else {
						DialogUtils.showShortToast(FatongzhiActivity_xsjz.this, "没有历史通知记录！");
					}
					}
					
					@Override
					public List<Object[]> execute() throws Exception {
						//获取历史通知对象
						PagingRowSet prs =ClientFactory.createService(NoticeInfoService.class).getMyNotice(LoginUser.getUserid(), 0, 10);
						// The row list inside the returned PagingRowSet becomes the doResult
						// argument.
						return prs.getData().getvRow();
					}
				};
				getMyNotice.start();
			}
			
		});
		btnDel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Indices are collected from highest to lowest so each removal leaves the ones
				// still pending in place; with 1 and 3 selected out of 5, index 3 goes first,
				// whereas removing 1 first would shift the old 3 to 2.
				List<Integer> delPositionList=new ArrayList<Integer>();
				//选择出从后往前删
				for (int i = orgDatas.size()-1; i >= 0; i--) {
					if(ischeck.get(i)){
						delPositionList.add(i);
					}
				}
				for (Integer i : delPositionList) {
					// The int cast selects List.remove(int index) rather than remove(Object).
					orgDatas.remove((int)i);
				}
					relative.setVisibility(View.GONE);
					isMulChoice = false;
					// Positions changed, so a fresh adapter rebuilds both maps for the shorter
					// list and leaves multi-select mode.
					adapter = new XzdxAdapter(FatongzhiActivity_xsjz.this);
					lvZdhy.setAdapter(adapter);
				}
		});
		//通知收集对象的长按
		lvZdhy.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the first long press enters multi-select mode and reports the event
				// consumed; while already in that mode it returns false.
				boolean result = true;
				if (!isMulChoice) {
					relative.setVisibility(View.VISIBLE);
					isMulChoice = true;
					if(LoginUser.isTeacher()){
						adapter = new XzdxAdapter(FatongzhiActivity_xsjz.this);
						lvZdhy.setAdapter(adapter);
					}else if(LoginUser.isJyjUser()){
						adapter = new XzdxAdapter(FatongzhiActivity_xsjz.this);
						lvZdhy.setAdapter(adapter);
					}
				} else {
					result = false;
				}
				return result;
			}
		});
		
		//点击
		lvZdhy.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Flips the stored selection for the tapped row, even when its checkbox is hidden,
				// then redraws.
				ischeck.put(position, !ischeck.get(position));
				if(LoginUser.isJyjUser()){
					adapter.notifyDataSetChanged();
				}else if(LoginUser.isTeacher()){
					adapter.notifyDataSetChanged();
				}
			}
			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both picker results carry a list of lists under "orgs", which is flattened into a new
		// orgDatas; [[a,b],[c]] becomes [a,b,c], replacing any earlier recipients.
		if(requestCode==  JsFtzActivity.JSFTZ){
			if (data != null) {
				orgDatas = new ArrayList<OrgObject>();
				List<List<OrgObject>> orgs = (List<List<OrgObject>>)data.getExtras().get("orgs");
				for (List<OrgObject> orgList : orgs) {
					for (OrgObject org : orgList) {
						orgDatas.add(org);
					}
				}
				adapter = new XzdxAdapter(FatongzhiActivity_xsjz.this);
				lvZdhy.setAdapter(adapter);
			}
		}else if(requestCode==JyjFtzActivity.JYJFTZ){
			if (data != null) {
				orgDatas = new ArrayList<OrgObject>();
				List<List<OrgObject>> orgs = (List<List<OrgObject>>)data.getExtras().get("orgs");
				for (List<OrgObject> orgList : orgs) {
					for (OrgObject org : orgList) {
						orgDatas.add(org);
					}
				}
				adapter = new XzdxAdapter(FatongzhiActivity_xsjz.this);
				lvZdhy.setAdapter(adapter);
			}
		}else if(requestCode==0){
			if(resultCode == RESULT_OK){
				try {
					int degree=PictureUtils.readPictureDegree(imgPath);
					 Bitmap mBitmap=   PictureUtils.rotaingImageView(degree, PictureUtils.getSmallBitmap(imgPath,80,140));
		                imgPz.setImageBitmap(mBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	
            }
		}
	}
	//获取相片
	private  byte[] getDefaultIcon(ImageView imageView){
	    byte[] compressData = null;
	    if(imgPath!=null){
	           int degree=PictureUtils.readPictureDegree(imgPath);
	           Bitmap mBitmap=   PictureUtils.rotaingImageView(degree, PictureUtils.getSmallBitmap(imgPath,240,400));
	           if( mBitmap!=null){
	        	   try {
	   				compressData = AndroidUtils.toJpgByteArray( mBitmap, 100);
	   			} catch (Exception e) {
	   				
	   				e.printStackTrace();
	   			}
	           }
	         }else{
	           
	            imageView.setDrawingCacheEnabled(true);
	            if(imageView!=null&&imageView.getDrawingCache()!=null){
	          	 // createBitmap makes a separate bitmap from the cache, so the cache can be turned
	          	 // off on the next line.
	          	 Bitmap bmp = Bitmap.createBitmap(imageView.getDrawingCache());
	          	 imageView.setDrawingCacheEnabled(false);
	          	 if(bmp!=null){
	          		 compressData =getByteByBitmap(bmp);
	          	 }
	            }
	            
	         }
	    
	    return compressData;
	}
	/**
	 * Encodes at JPEG quality 100 and returns null if encoding throws.
	 */
	private byte[] getByteByBitmap(Bitmap b){
		byte[] compressData=null;
		 try {
	          compressData = AndroidUtils.toJpgByteArray(b, 100);
	      } catch (Exception e) {
	           e.printStackTrace();
	        }
		 return compressData;
	}
	/***************************内部适配器***********************************/
	class XzdxAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private CheckBox cbXz;
		/**
		 * Every construction resets the maps: checkboxes are visible only if isMulChoice is true,
		 * and all are unchecked, so a new adapter also clears any selection.
		 */
		public XzdxAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			visiblecheck = new HashMap<Integer,Integer>();
			if(isMulChoice){
				for (int i = 0; i < orgDatas.size(); i++) {
					visiblecheck.put(i, View.VISIBLE);
					ischeck.put(i, false);
				}
			}else{
				for (int i = 0; i < orgDatas.size(); i++) {
					visiblecheck.put(i, View.GONE);
					ischeck.put(i, false);
				}
			}
	        
			
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return orgDatas.get(position);
		}
		@Override
		public int getCount() {
			return orgDatas.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView; cbXz ends up
			// holding only the most recently built row's checkbox.
			View view = mInflater.inflate(R.layout.hudong_fatongzhi_item, null);
			TextView tvXh = (TextView)view.findViewById(R.id.tv_hudong_ftz_item_xh);
			TextView tvXm = (TextView)view.findViewById(R.id.tv_hudong_ftz_item_xm);
			cbXz = (CheckBox)view.findViewById(R.id.check);
			OrgObject org = orgDatas.get(position);
			// Row numbers start at 1, so position 0 shows "1".
			tvXh.setText((position+1)+ "");
			tvXm.setText(org.getMc());
			cbXz.setVisibility(visiblecheck.get(position));
			cbXz.setChecked(ischeck.get(position));
			return view;
		}
	}
}
