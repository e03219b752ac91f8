/*
 * Runs the app's login screen and hands the user on to the main screen. On creation, if AppParam
 * does not report a logout, it shows an auto-login layout and tries Login.autoLogin. On success it
 * runs an update check and then gotoMain; on failure or an exception it builds the manual form.
 * The manual form loads a region list that feeds the region button and its popup menu, and it
 * validates and submits typed credentials. gotoMain sets the IM domain and app id, starts the IM
 * service, opens either a caller-supplied target intent or Main, and finishes this activity.
 * Parent accounts with several children first pick a default child.
 */
package com.dortavo.znpc.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.RegisterQyCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.Main;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.main.shared.model.TRegister_qy;
import com.dortavo.znpc.userParam.shared.model.Student;

import eb.android.AppParam;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.UpdateManager;
import eb.android.user.Login;
import eb.android.utils.PictureUtils;
import eb.android.view.button.CheckButton;
import eb.cache.android.SysparamCache;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MyLoginActivity extends Activity{
	  private static final Logger log = org.apache.log4j.Logger.getLogger(MyLoginActivity.class);
    private EditText tvUserName;
    protected TextView tvUserPwd;
    protected TextView tvZhmm;
    /**
     * Hidden in initView; the account and password are saved after login regardless of this
     * control.
     */
    private CheckButton btRemember;
    private Button btLogin,btnReg;
    protected Button btnDq;
    /**
     * Region list set by initQyData; getData, the popup click handler and onActivityResult all
     * index into it.
     */
    protected List<TRegister_qy> qyList;
    /**
     * Currently selected region; its name, URL and IM app id are what changeDq persists.
     */
    protected TRegister_qy tRegister_qy;
    private PopMenu menu;
    private InputMethodManager manager;
    private ImageView imgDq;
    /**
     * Latest validation dialog, kept so onDestroy can dismiss it if it is still showing.
     */
    private Dialog dlg;
    
    /**
     * Screen y of the region button minus twice its height, computed in initQyData; for example y
     * 800 and height 60 give 680.
     */
    private int btnDq_Y;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 // Assigned before the branch so both the auto-login and the manual path can use it in
    	 // initParent and initHeadImg.
    	 spZyse=getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
    	 // isLogout false means the last session did not end with a logout, so a silent login is
    	 // attempted first.
    	 if(!AppParam.getInstance().isLogout()){
     	         setContentView(R.layout.auto_login);
     	        ProgressExecutor<Boolean> pe = new ProgressExecutor<Boolean>(null) {
 		            @Override
 		            public Boolean execute() throws Exception {
 		            	log.info("自动登录！");
 		                return Login.autoLogin();
 		            }
 		            
 		            @Override
 		            public void doException(Exception ex){
 		            	log.warn("自动登录异常！");
 		            	// An exception is treated like a failed auto-login and falls back to the
 		            	// manual form.
 		            	initLoginForm();
 		            }
 		            @Override
 		            public void doResult(Boolean t) {
 		            	if(t){
 		            		log.warn("自动登录成功！");
 		                	doLogin();
 		                }else{
 		                	log.warn("自动登录失败！");
 		                	initLoginForm();
 		                }
 		            }
 		        };
 		        pe.start();
     	         // Returning here keeps the manual form from being built while the auto-login
     	         // result is pending.
     	         return ;
     	  }else{
     		 initLoginForm();
     	  }
	}
    
	@Override
	protected void onDestroy() {
	 	if(dlg != null){
	 		dlg.dismiss();
	 	}
		super.onDestroy();
	}
    
    private void initLoginForm(){
    	// The layout comes from the overridable getLoginLayout, so a subclass can swap it while
    	// keeping the same view ids.
    	setContentView(getLoginLayout());
    	manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
        initView();
        initViewData();
        initListener();
        // An optional "desIntent" extra names where to go after login; gotoMain opens it instead
        // of Main.
        Intent it = getIntent();
        if(it != null){
        	Bundle bl = it.getExtras();
        	if(bl != null){
        		Object obj = bl.get("desIntent");
        		if(obj instanceof Intent){
        			Intent target = (Intent)obj;
        			ComponentName cn = target.resolveActivity(getPackageManager());
        			// The intent is accepted only if it resolves to an activity in this app's own
        			// package.
        			if(cn != null && getPackageName().equals(cn.getPackageName())){
        				// Read and write URI grant flags are cleared. The component is pinned to
        				// the resolved one so the later startActivity opens exactly that activity.
        				target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
        						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        				target.setComponent(cn);
        				this.desIntent = target;
        			}
        		}
        	}
        }
        UpdateManager.check(this);
    }
    public int getLoginLayout(){
    	return R.layout.login;
    }
    private void initView(){
    	btnDq = (Button)findViewById(R.id.btn_dq);
    	imgDq = (ImageView)findViewById(R.id.img_dq);
    	tvUserName = (EditText)findViewById(R.id.edUserId);
       	tvUserPwd = (TextView)findViewById(R.id.edPwd);
       	btLogin = (Button)findViewById(R.id.btLogin);
       	btnReg = (Button)findViewById(R.id.btReg);
        tvZhmm = (TextView)this.findViewById(R.id.tv_zhmm);
        btRemember = (CheckButton)findViewById(R.id.btRemember);
        btRemember.setVisibility(View.GONE);
        btRemember.setResource(R.drawable.btn_check_on, R.drawable.btn_check_off);
    }
   

	protected void initListener() {
       	btnReg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				  Intent intent = new Intent(MyLoginActivity.this,RegisterActitvty.class);
				  MyLoginActivity.this.startActivity(intent);
			}
        });
       	btLogin.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
            	// The values are copied into finals so the dialog actions and the DialogAction
            	// below can read them.
            	final String userid = tvUserName.getText().toString();
            	final String pwd = tvUserPwd.getText().toString();
            	// The user id is checked before the password; each warning's action moves focus
            	// back to the empty field.
            	if(Utils.isEmpty(userid)){
            		dlg = DialogUtils.showMessageDialog(MyLoginActivity.this, "警告", "请输入用户名", new DialogAction(){
						@Override
						public boolean action() {
							tvUserName.requestFocus();
							return true;
						}
        		    });
            	}else if(Utils.isEmpty(pwd)){
            		dlg = DialogUtils.showMessageDialog(MyLoginActivity.this, "警告", "请输入密码", new DialogAction(){
						@Override
						public boolean action() {
							tvUserPwd.requestFocus();
							return true;
						}
        		    });
            	}else{
            		AppParam.getInstance().setLoginUseAccount(true);
            		// Handed to Login.login. When run, it stores and saves the credentials, then
            		// routes parents to the child chooser and everyone else to gotoMain. A failed
            		// save is only printed and does not stop the login.
            		DialogAction action = new DialogAction(){
    					@Override
    					public boolean action() {
    						AppParam.getInstance().setRememberAccount(userid);
    						AppParam.getInstance().setRememberPassword(pwd);
    						try {
    							AppParam.getInstance().save();
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    						return MyLoginUser.isParent() ? initParent() : gotoMain();
    					}
            		};
                	Login.login(userid, pwd, false, MyLoginActivity.this, action,true);
                }
            }

        });
       	if(tvZhmm!=null){
       		// ORing in the underline flag keeps the paint's other flags intact.
       		tvZhmm.getPaint().setFlags(tvZhmm.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
       		tvZhmm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyLoginActivity.this,FoundPwd.class);
					// Request code 0; when that screen returns, onActivityResult re-reads the
					// saved region.
					intent.putExtra("qyList", (Serializable)qyList);
					MyLoginActivity.this.startActivityForResult(intent,0);
				}
			});
       	}
       
       
       // Prefills the fields from the remembered credentials saved by an earlier successful login.
       tvUserName.setText(AppParam.getInstance().getRememberAccount());
       tvUserPwd.setText(AppParam.getInstance().getRememberPassword());
    }
	protected void initViewData(){
		// Uses the cached regions and falls back to the default regions when the cache yields null
		// or an empty list. An exception is logged and null is returned, which initQyData treats
		// as no regions.
		ProgressExecutor<List<TRegister_qy>> getRegQy = new ProgressExecutor<List<TRegister_qy>>(this)
		{
			@Override
			public List<TRegister_qy> execute() throws Exception{
				List<TRegister_qy> list = null;
				try {
					list = RegisterQyCache.cache.sequenceValues();
					if(list == null || list.isEmpty()){
							list = RegisterQyCache.cache.getDefaultQys();
					}
				} catch (Exception e) {
					Log.i("TAG","",e);
				}
				return list;
			}
			@Override
			public void doResult(List<TRegister_qy> _qyList){
				initQyData(_qyList);
			}
		};
		getRegQy.start();
	}

    protected void initQyData(List<TRegister_qy> _qyList){
        // Reset to an empty list first, so later readers find a list even when no region was
        // loaded.
        qyList=new ArrayList<TRegister_qy>();
    	if(_qyList==null || _qyList.size()<=0){
			DialogUtils.showShortToast(this, "无法获取所在地区，请与管理员联系！");
		}else{
			this.qyList = _qyList;
			// The first region is the default selection.
			tRegister_qy=qyList.get(0);
    		// With no saved region, the first region is applied and persisted; otherwise only the
    		// saved name is displayed.
    		if(AppParam.getInstance().getQy()==null){
    			changeDq();
    		}else{
    			btnDq.setText(AppParam.getInstance().getQy());
    		}

			int[] location = new int[2];
			if(location != null && btnDq != null)
			{
				btnDq.getLocationOnScreen(location);
				int y = location[1];
				btnDq_Y = y - btnDq.getHeight()*2;
			}
			// The region popup is wired only when at least one region exists.
			btnDq.setOnClickListener(new DqPop());
		}

    }
 
  protected boolean gotoMain(){
	  boolean flag = false;
	  try {
		  String domain = SysparamCache.cache.getValue("im","app", "domain");
		  String appid_ = SysparamCache.cache.getValue("im", "app", "prefix");
		  // The sysparam domain replaces the provider's IM domain only when the two differ.
		  if(domain != null){
			  String dm = ParamProviderFactory.getParamProvider().getImDomain();
			  if(!domain.equals(dm)){
				  ParamProviderFactory.getParamProvider().setImDomain(domain);
			  }
		  }
		  if(appid_ != null){
			  // The last character of the prefix is dropped; "abc_" yields "abc". An empty prefix
			  // throws, which the catch below turns into an error toast and a false result.
			  ParamProviderFactory.getParamProvider().setImAppID(appid_.substring(0, appid_.length()-1));
		  }else if(tRegister_qy != null){
			  ParamProviderFactory.getParamProvider().setImAppID(tRegister_qy.getImAppID());
		  }
		  IMManager.startService();
		  if(desIntent != null){
			  startActivity(desIntent);
		  }else{
			  startMyActivity(Main.class);
		  }
		  // Finishing removes the login screen, so Back from the next screen does not return here.
		  finish();
		  flag = true;
	  } catch (Exception e) {
		  DialogUtils.showLongToast(this, "系统错误！发生异常="+e.getMessage());
	  }
	  return flag;
  }
  /**
   * Opens the given activity with extras tab "0" and type "other".
   */
  protected void startMyActivity(Class c){
		Intent intent = new Intent(this,c);
		intent.putExtra("tab", "0");
		intent.putExtra("type","other");
		startActivity(intent);
  }
  
  /**
   * Builds one row per region with the name under "key". Rows keep qyList order, so a clicked
   * position indexes qyList directly.
   */
  protected List<Map<String, Object>> getData() {
  	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
  	for(TRegister_qy qy:qyList){
  		Map<String, Object> city =  new HashMap<String, Object>();
  		city.put("key", qy.getQymc());
  		data.add(city);
  	}
  	return data;
  }
  
	/**
	 * 家长终端登录成功后，初始化选择家长已绑定的孩子,并将孩子信息保存的本地以便后面使用
	 * @return boolean 初始化事件是否完成
	 */
	 private boolean flag = false;
	 private SharedPreferences spZyse;
  /**
   * Collects the children's names. With two or more, it stores the names via ZnpcApplication and
   * shows a chooser; the chosen index is saved under the user id plus "defaultChild" and then
   * gotoMain runs. With the chooser shown, the method returns before any choice, so it returns
   * flag's current value.
   */
  private boolean initParent(){
	List<Student> listStu = LoginUser.getParent().getStudents();
	List<String> listName = new ArrayList<String>();
	for (int i = 0; i < listStu.size(); i++) {
		listName.add(listStu.get(i).getName());
	}
		
	if(listName.size()>=2){
		
		ZnpcApplication .setChildPreference(getBaseContext(),listName);
		final String[] strArray = listName.toArray(new String[listName.size()]);
		final AlertDialog.Builder choose = new AlertDialog.Builder(this);
		choose.setItems(strArray,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//保存用户选择的默认孩子信息
						SharedPreferences.Editor childSe = spZyse.edit();
						// id is the index in strArray, which follows the order of getStudents.
						childSe.putInt(LoginUser.getUserid()+"defaultChild", id).commit();
						flag = gotoMain();
						choose.create().dismiss();
					}
				});
		choose.create().show();
	}else{
		flag = gotoMain();
	}
	return flag;
}
	
  /**
   * Shows the selected region and stores its name, URL and IM app id in AppParam. If saving fails,
   * a toast appears, but the button text has already changed.
   */
  protected void changeDq(){
      btnDq.setText(tRegister_qy.getQymc());
      AppParam appParam = AppParam.getInstance();
      if(appParam!=null){
      	AppParam.getInstance().setQy(tRegister_qy.getQymc());
        AppParam.getInstance().setSpecAppUrl(tRegister_qy.getQyurl());
        AppParam.getInstance().setSpecImAppID(tRegister_qy.getImAppID());
      	try {
					AppParam.getInstance().save();
				} catch (Exception e) {
					DialogUtils.showShortToast(this, "区域保存失败");
				}
      }else{
    	  DialogUtils.showShortToast(this, "区域保存失败");
      }
  }
  
  private Intent desIntent;
  /**
   * Used after a successful auto-login; gotoMain runs as the update check's follow-up action.
   */
  protected void doLogin(){
	  UpdateManager.check(this,new DialogAction(){
		@Override
		public boolean action() {
			gotoMain();
			return true;
		}
    	});
  }
  
  /**
   * Fetches the user's icon and stores its id in znpc_sp. When image bytes are present, it writes
   * them to the user's head-photo path; a write error is only printed.
   */
  private void initHeadImg(){
      ProgressExecutor<IM_Icon>  getMyIcon = new ProgressExecutor<IM_Icon>(this){
          @Override
          public IM_Icon execute() throws Exception {
          	IMCIconService service = ClientFactory.createService(IMCIconService.class);
          	return service.getMyIcon((LoginUser.getUserid()));
          }
          @Override
          public void doResult(IM_Icon icon){
          	if (icon!=null) {
          		byte[] b=icon.getImg();
          		String iconId=icon.getIconid();
          		spZyse.edit().putString("iconId", iconId).commit();
          		if(b!=null){
          			try {
          				String path = PictureUtils.getHeadPhotoPath(LoginUser.userDir, LoginUser.getUserid());
          				PictureUtils.getFileFromBytes(b,path);
          			} catch (Exception e) {
          				e.printStackTrace();
          			}
          		}
      		}
          }
      };
      getMyIcon.start();
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
  	// A touch-down outside the fields hides the soft keyboard when some view holds focus.
  	if (event.getAction()==MotionEvent.ACTION_DOWN
				&&getCurrentFocus()!=null
				&&getCurrentFocus().getWindowToken()!=null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
  	return super.onTouchEvent(event);
  }
  /**
   * Opens the region popup at half the width of the first value from getWidthandHeight, for
   * example 1080 gives 540. Any exception is only logged.
   */
  class DqPop implements OnClickListener {  
        public DqPop() {  
        }  
 
		@Override
		public void onClick(View v) {
			try{
                int[] poss = AppMethod.getWidthandHeight(MyLoginActivity.this);
                int width = (int)(poss[0]*0.5);            
  			menu = new PopMenu(v,MyLoginActivity.this,getData(), new ListClickListenerDq(),width);
			menu.changPopState(imgDq);
			}catch(Exception e){
				Log.i("TAG", "E="+e);
			}
		}  
 
	}  
  class ListClickListenerDq implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position maps straight into qyList because getData built the rows in the same
			// order.
			tRegister_qy=qyList.get(position);
			changeDq();
			menu.closeMenu();
		}
		
	}
  
  @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {  	
		super.onActivityResult(requestCode,resultCode, data);
	  	// Redisplays the saved region after returning from another screen, then points
	  	// tRegister_qy at the entry whose name matches it. Null entries are skipped, and if
	  	// several entries match, the last one wins.
	  	if(btnDq==null || AppParam.getInstance()==null || AppParam.getInstance().getQy()==null){
  			return;
  		}
	  		btnDq.setText(AppParam.getInstance().getQy());
	  		if(qyList==null){
	  			return;
	  		}
	  		for(TRegister_qy tRegister_qy:qyList){
	  			if(tRegister_qy==null || tRegister_qy.getQymc()==null){
	  				continue;
	  			}
	  			if(tRegister_qy.getQymc().equals(AppParam.getInstance().getQy())){
	  				this.tRegister_qy=tRegister_qy;
	  			}
	  		}
	  	}
  
}
