/*
 * Android application object that, at start-up, configures the IM library's notifications,
 * registers three providers that read the friend and group caches, and sets up log4j logging to a
 * file. Its static helpers resolve per-user context for whichever role is logged in (student,
 * teacher or parent): profile, xdh, kmh, ksh, njh and a parent's current child. Choices made once
 * are saved in the "znpc_sp" SharedPreferences, and most getters write a default there on their
 * first read. Parent lookups all go through getStudent, which reads the child list and index saved
 * by setChildPreference and DefaultChildPreference. Static fields hold the last computed values
 * and are shared by all callers, and the activity list lets exit() finish every activity
 * registered with addActivity.
 */
package com.dortavo.znpc.android.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.Ttest;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;
import com.dortavo.znpc.android.cache.KmClientCache;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.hudong.huihua.DownloadManager;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.znpc.userParam.shared.model.TTeacher;
import com.dortavo.znpc.userParam.shared.model.Xsbj;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import eb.android.DialogUtils;
import eb.android.EBApplication;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import im.fir.sdk.FIR;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;

/**
 * Most state here is static, so it is shared across the whole process and by every instance,
 * including the one getInstance may construct.
 */
@SuppressLint("UseSparseArrays")
public class ZnpcApplication extends EBApplication {
	private static String ksh;
	private static TUserProfile profile;
	private static List<eb.user.model.TUserProfile> profiles;
	private static String kmh;
	/**
	 * Key names in the "znpc_sp" preferences file; DEFAULCHILD and DEFAULCHILDS are stored with
	 * the login user id prefixed, so each account keeps its own child selection.
	 */
	public static final String DEFAULTIMGSTATUS = "defaultImgStatus";
	public static final String DEFAULTVOICESTATUS = "defaultVoiceStatus";
	public static final String DEFAULTFILESTATUS = "defaultFileStatus";
	public static final String DEFAULRINGESTATUS = "defaultRingStatus";
	public static final String DEFAULSHARKESTATUS = "defaultSharkStatus";
	public static final String CAMERAPATH = "camerapath";
	public static final String DEFAULXDH = "defaultXdh";
	public static final String DEFAULKMH = "defaultKmh";
	public static final String DEFAULCHILD = "defaultChild";
	public static final String DEFAULCHILDS = "defaultChilds";
	public static final String DEFAULKMLIST = "dataKmList";
	public static final String DEFAULKMBJLIST = "dataBjList";
	private static Activity chatActivity;// 聊天

	private static Activity mainActivity;// 主页
	private static String njh;
	public static final int TONGZHI = 0;
	public static final int HUIHUA = 1;
	private static ZnpcApplication instance;
	public DownloadManager manager;
	public int tab = 0;
	/**
	 * Starts on the HUDONG tab value.
	 */
	public String tag = "互动";// 主页
	public static final String XUEYE = "学业";
	public static final String HUDONG = "互动";
	public static final String SHEZHI = "设置";
	public static String KEY = "key";
	public static boolean groupFlag;
	public static int ctjPxPosition;
	public static int ctjTjPosition;
	public static boolean isUpDateCtj;
	public static boolean getIsUpDateCtj() {
		return isUpDateCtj;
	}

	public static void setIsUpDateCtj(boolean isUpDateCtj) {
		ZnpcApplication.isUpDateCtj = isUpDateCtj;
	}

	private List<List<YXXPushMessage>> vMsg;
	public int openType = 0;
	public boolean isNotifiyEnter = false;

	

	/**
	 * Plain mutable map exposed directly and through getter and setter; callers share the same
	 * instance.
	 */
	public Map<Long, Integer> mapChattime = new HashMap<Long,Integer>();
	
	/**
	 * Filled by addActivity and walked by exit; entries are held strongly until the application
	 * object itself goes away.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Returns the stored static instance; if none has been stored yet, a new object is built with
	 * the plain constructor and kept for later calls.
	 */
	public static ZnpcApplication getInstance() {
		if(instance == null){
			instance = new ZnpcApplication();
		}
		return instance;
		
	}
	
	public Map<Long, Integer> getMapChattime() {
		return mapChattime;
	}

	public void setMapChattime(Map<Long, Integer> mapChattime) {
		this.mapChattime = mapChattime;
	}
	
	

	public DownloadManager getManager() {
		return manager;
	}

	public void setManager(DownloadManager manager) {
		this.manager = manager;
	}

	public boolean isNotifiyEnter() {
		return isNotifiyEnter;
	}

	public void setNotifiyEnter(boolean isNotifiyEnter) {
		this.isNotifiyEnter = isNotifiyEnter;
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public List<List<YXXPushMessage>> getvMsg() {
		return vMsg;
	}

	public void setvMsg(List<List<YXXPushMessage>> vMsg) {
		this.vMsg = vMsg;
	}

	public int getTab() {
		return tab;
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	

	public static int getGroupInt() {
		return groupInt;
	}

	public static void setGroupInt(int groupInt) {
		ZnpcApplication.groupInt = groupInt;
	}
	
	
	public static boolean isGroupFlag() {
		return groupFlag;
	}

	public static void setGroupFlag(boolean groupFlag) {
		ZnpcApplication.groupFlag = groupFlag;
	}

	public static int groupInt;

	public static Activity getChatActivity() {
		return chatActivity;
	}

	public static void setChatActivity(Activity chatActivity) {
		ZnpcApplication.chatActivity = chatActivity;
	}
	
	public static Activity getMainActivity() {
		return mainActivity;
	}

	public static void setMaintActivity(Activity mainActivity) {
		ZnpcApplication.mainActivity = mainActivity;
	}

	/**
	 * Order matters: notification parameters and providers are registered before any IM traffic
	 * can ask for them, and logging is configured last so a logging failure cannot stop the IM
	 * setup.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		FIR.init(this);
		// Reading these statuses also writes "true" into the preferences on a first launch, so the
		// IM library always receives a non-empty value.
		String ring = ZnpcApplication.getRingStatus(getBaseContext());
		String shark = ZnpcApplication.getSharkStatus(getBaseContext()); 
		IMManager.setNotificationParam(getLogo(),"jsxx_"+getPackageName(),getString(getAppName()) +"通知", ring,shark);
		// Returns the qid of every cached qun; if the cache yields null the list is simply empty.
		IMManager.qunProvider = new  IMManager.QunProvider() {
			@Override
			public List<String> provideQun() {
				List<String> vQun = new ArrayList<String>();
				List<IM_Qun> v = IMQunAndDiscusCache.cache.values();
				if(v!=null){
					for (IM_Qun q : v) {
						vQun.add(q.getQid());
					}
					return vQun;
				}
				return vQun;
			}
		};
		// Builds an id-to-name map from friends first, then qun members; a later put replaces an
		// earlier one, so for an id found in both, the qun member's name wins.
		IMManager.userNameProvider = new IMManager.UserNameProvider() {
			
			@Override
			public Map<String, String> provideUserName() {
				Map<String,String> mUser = new HashMap<String, String>();
				List<IM_Group> vGroup = IMFriendCache.cache.values();
				if(vGroup!=null){
					for (IM_Group g : vGroup) {
						List<IM_Friend> vFriend = g.listFriend();
						if(vFriend!=null){
							for (IM_Friend f : vFriend) {
								mUser.put(f.getFriendid(), f.getXm());
							}	
						}
					}
				}
				List<IM_Qun> vQun = IMQunAndDiscusCache.cache.values();
				if(vQun!=null){
					for (IM_Qun q : vQun) {
						List<IM_Qun_Member> vMember = q.getMember();
						if(vMember!=null){
							for (IM_Qun_Member m : vMember) {
								mUser.put(m.getUserid(), m.getXm());
							}
						}
					}
				}else{
					return mUser;
				}
				return mUser;
			}
		};
		// Maps each cached qun's qid to its mc; an empty map is returned when the cache has no
		// values.
		IMManager.qunNameProvider = new IMManager.QunNameProvider() {
			
			@Override
			public Map<String, String> provideQunName() {
				Map<String,String> mName = new HashMap<String, String>();
				List<IM_Qun> vQun = IMQunAndDiscusCache.cache.values();
				if(vQun!=null){
					for (IM_Qun q : vQun) {
						mName.put(q.getQid(), q.getMc());
					}
				}else{
					return mName;
				}
				return mName;
			}
		};
		
		// Writes INFO-level log4j output to eb.log under ClientLoginUser.curDir.
		try {
			LogConfigurator con = new LogConfigurator();
			con.setFileName(ClientLoginUser.curDir+File.separator+"eb.log");
			con.setRootLevel(Level.INFO);
			con.configure();
		}
		catch (Throwable e) {
			android.util.Log.e("log4j", "configue", e);
		}
		
	}
	/**
	 * Overridable so a subclass can supply its own logo and app name for notifications.
	 */
	protected int getLogo() {
		return R.drawable.app_logo;
	}
	protected int getAppName() {
		return R.string.app_name;
	}
	private static int rkkm;
	private static int rkbj;
	public static int getRkkm() {
		return rkkm;
	}
	
	public static void setRkkm(int rkkm) {
		ZnpcApplication.rkkm = rkkm;
	}

	public static int getRkbj() {
		return rkbj;
	}

	public static void setRkbj(int rkbj) {
		ZnpcApplication.rkbj = rkbj;
	}

	public static List<eb.user.model.TUserProfile> getProfiles() {
		return LoginUser.getUserProvile();
	}

	/**
	 * Rebuilds the profile from the login user's profiles on every call and stores it in the
	 * static field; parserTkUpf returning null gives an empty profile instead.
	 */
	public static TUserProfile getProfile(Context context) {
		profiles = getProfiles();
		profile = TUserProfile.parserTkUpf(profiles);
		if (profile == null) {
			profile = new TUserProfile();
		}
		// These three flags are forced on every call, whatever the getImgStatus, getVoiceStatus
		// and getFileStatus preferences hold.
		profile.setImgStatus("true");
		profile.setVoiceStatus("true");
		profile.setFileStatus("false");
		if (LoginUser.isStudent()) {
			Student st = LoginUser.getStudent();
			profile.setXxh(st.getXxh());
			try {
				// A failure getting the client user is printed and ignored, leaving the profile's
				// userid as it was.
				profile.setUserid(LoginUser.getClientUser().getUserid());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (LoginUser.isTeacher()) {
			TTeacher teacher = LoginUser.getTeacher();
			// Teacher values only fill gaps: xxh and kmh keep any value the parsed profile already
			// had, and kmh comes from the first class setting if one exists.
			if(profile.getXxh()==null)profile.setXxh(LoginUser.getTeacher().getXxh());
			if(profile.getKmh()==null){
				List<TTeachBjSet> list = teacher.getTeachBjList();
				if(list!=null && list.size()>0){
					profile.setKmh(list.get(0).getKmh());
				}
			}
		} else if (LoginUser.isParent()) {

			// Parents get the xxh of the child picked by getStudent.
			profile.setXxh(getStudent(LoginUser.getParent(),context).getXxh());

		}
		return profile;
	}

	/**
	 * Takes the kmh of the first subject in cache order; if the list is empty or the cache throws,
	 * the error is printed and the previous static kmh (possibly null) is returned.
	 */
	public static String getKmh() {
		try {
			List<Tkmbase> listKm = KmClientCache.cache.sequenceValues();
			kmh = listKm.get(0).getKmh() + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return kmh;
	}
	/**
	 * For roles other than student and parent nothing is recomputed.
	 */
	public static String getKsh(Context context){
		if (LoginUser.isStudent()) {
			ksh = LoginUser.getUserid();
		}else if (LoginUser.isParent()) {
			// the child chosen in 切换孩子, as the other screens take it. For other roles the
			// previous static value is returned.
			ksh = getStudent(LoginUser.getParent(), context).getId();
		}
		return ksh;
	}
	/**
	 * The ksh argument is used only when neither a parent nor a student is logged in; the result
	 * is also kept in the static njh.
	 */
	public static String getNjh(String ksh,Context context) {
		Student stud = null;
			if (LoginUser.isParent()) {
				stud = getStudent(LoginUser.getParent(),context);
			}else if(LoginUser.isStudent()){
				stud = LoginUser.getStudent();
			}
			if (stud != null) {
				Xsbj bj = stud.getCurrXsbj();
				// Without a current class, the class list is sorted ascending by njh and the last
				// entry is taken; e.g. classes with njh 7, 9 and 8 give 9.
				if(bj==null)
				{
					List<Xsbj> bjList = stud.getXsbjList();
					// The sort reorders the student's own class list in place.
					Collections.sort(bjList, new Comparator<Xsbj>() {
						@Override
						public int compare(Xsbj object1, Xsbj object2) {
							return object1.getNjh().compareTo(object2.getNjh());
						}
					});
					bj = bjList.get(bjList.size()-1);
					
				}
				njh = bj.getNjh()+"";
			}else{
				// Fallback through the remote service: the exams for ksh are fetched and the first
				// one's test supplies njh.
				List<Integer> listTesth = new ArrayList<Integer>();
				XscxService xscxService = ClientFactory.createService(XscxService.class);
				try {
					// 根据ksh获取testh，取第一个考试
					List<Vxsks> ss = xscxService.getXsKs(ksh);
					for (Vxsks vxsks : ss) {
						listTesth.add(vxsks.getTesth());
					}
					// An empty exam list makes this index throw, which the catch below turns into
					// a null njh.
					int testhh = listTesth.toArray(new Integer[listTesth.size()])[0];
					Ttest ttest = xscxService.getTest(testhh);
					njh = ttest.getNjh() + "";
				} catch (Exception e) {
					e.printStackTrace();
					njh = null;
				}
			}
		// If the lookup throws, null is returned.
		return njh;
	}
	private int newLxrw;// 新的任务
	
	
	
	public int getNewLxrw() {
		return newLxrw;
	}

	public void setNewLxrw(int newLxrw) {
		this.newLxrw = newLxrw;
	}

	/**
	 * Each branch collects the Txdcode of every xdh in the role's class list and returns one map
	 * per code holding its mc under KEY; null is returned when the role matches none of the three
	 * branches or the list is empty.
	 */
	public static ArrayList<Map<String, Object>> getXdhList(Context context) {
		ArrayList<Map<String, Object>> xdhs = null;
		// LinkedHashSet drops codes that are equal and keeps first-seen order; e.g. classes with
		// xdh 2, 2, 3 yield two maps, for 2 then 3.
		Set<Txdcode> xds = new LinkedHashSet<Txdcode>();
		if (LoginUser.isTeacher()) {
			// 获得当前老师的学段
			List<TTeachBjSet> list = LoginUser.getTeacher().getTeachBjList();
			if (!list.isEmpty()) {
				for (TTeachBjSet tb : list) {
					xds.add(XdcodeCache.cache.get(tb.getXdh()));
				}
				Object[] objeceXdh = xds.toArray();
				xdhs = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < objeceXdh.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(KEY, ((Txdcode) objeceXdh[i]).getMc());
					xdhs.add(map);
				}
				return xdhs;
			}
		} else if (LoginUser.isStudent()) {
			List<Xsbj> xslist = LoginUser.getStudent().getXsbjList();
			if (!xslist.isEmpty()) {

				for (Xsbj tb : xslist) {
					xds.add(XdcodeCache.cache.get(tb.getXdh()));
				}
				Object[] objeceXdh = xds.toArray();
				xdhs = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < objeceXdh.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(KEY, ((Txdcode) objeceXdh[i]).getMc());
					xdhs.add(map);
				}
				return xdhs;
			}

		} else if (LoginUser.isParent()) {
			List<Xsbj> xslist = getStudent(LoginUser.getParent(), context).getXsbjList();
			if (!xslist.isEmpty()) {
				for (Xsbj tb : xslist) {
					xds.add(XdcodeCache.cache.get(tb.getXdh()));
				}
				Object[] objeceXdh = xds.toArray();
				xdhs = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < objeceXdh.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(KEY, ((Txdcode) objeceXdh[i]).getMc());
					xdhs.add(map);
				}
				return xdhs;
			}
		}
		return xdhs;
	}


	/**
	 * The saved xdh wins; otherwise the cache's current stage is saved as a string and returned.
	 * With no current stage a toast is shown and 0 is returned without saving anything, so the
	 * next call tries again.
	 */
	public static short getXdh(Context context) {
		short s = 0;
		SharedPreferences mPerferences = context.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		String sxdh = mPerferences.getString(DEFAULXDH, "");
		if (Utils.isEmpty(sxdh)) {
			Txdcode xdcode = XdcodeCache.cache.getCurrentXd();
			if (xdcode != null) {
				mPerferences.edit().putString(DEFAULXDH,xdcode.getXdh() + "").commit();
				s = xdcode.getXdh();
			}else{
				DialogUtils.showLongToast(context, "当前学期未设置，请与管理员联系！");
			}
		}else{
			// The stored text is parsed back from the string saved above, e.g. "3" becomes 3.
			s = Short.parseShort(sxdh);
		}
		return s;
	}

	
	/**
	 * The status getters share one pattern: an empty stored value is replaced by a default that is
	 * written back at once, so later reads see it. Only the file status defaults to "false".
	 */
	public static String getImgStatus(Context context) {
		SharedPreferences mPerferences = context.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		String imgStatus = mPerferences.getString(DEFAULTIMGSTATUS, "");
		if (Utils.isEmpty(imgStatus)) {
			mPerferences.edit().putString(DEFAULTIMGSTATUS,"true").commit();
			imgStatus = "true";
		}
		return imgStatus;
	}

	public static String getVoiceStatus(Context context) {
		SharedPreferences mPerferences = context.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		String voiceStatus = mPerferences.getString(DEFAULTVOICESTATUS, "");
		if (Utils.isEmpty(voiceStatus)) {
			mPerferences.edit().putString(DEFAULTVOICESTATUS, "true").commit();
			voiceStatus = "true";
		}
		return voiceStatus;
	}

	public static String getFileStatus(Context context) {
		SharedPreferences mPerferences = context.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		String fileStatus = mPerferences.getString(DEFAULTFILESTATUS, "");
		if (Utils.isEmpty(fileStatus)) {
			mPerferences.edit().putString(DEFAULTFILESTATUS, "false").commit();
			fileStatus = "false";
		}
		return fileStatus;
	}

	public static String getRingStatus(Context context) {
		SharedPreferences mPerferences = context.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		String ringStatus = mPerferences.getString(DEFAULRINGESTATUS, "");
		if (Utils.isEmpty(ringStatus)) {
			mPerferences.edit().putString(DEFAULRINGESTATUS, "true").commit();
			ringStatus = "true";
		}
		return ringStatus;
	}

	public static String getSharkStatus(Context context) {
		SharedPreferences mPerferences = context.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		String sharkStatus = mPerferences.getString(DEFAULSHARKESTATUS, "");
		if (Utils.isEmpty(sharkStatus)) {
			mPerferences.edit().putString(DEFAULSHARKESTATUS, "true").commit();
			sharkStatus = "true";
		}
		return sharkStatus;
	}
	/**
	 * Works as setter and getter: a non-empty path is stored and handed back unchanged, while an
	 * empty or null path returns the stored one, or "" if none was saved.
	 */
	public static String getCameraPath(Context context,String path) {
		SharedPreferences mPerferences = context.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		if (!Utils.isEmpty(path)) {
			mPerferences.edit().putString(CAMERAPATH, path).commit();
		} else {
			path = mPerferences.getString(CAMERAPATH, "");
		}
		return path;
	}

	/**
	 * Unlike getKmh(), this prefers the saved preference; only when it is empty is the first
	 * cached subject used and saved. With no subjects a toast is shown and "" is returned without
	 * saving.
	 */
	public static String getKmh(Context context) {
		String skmh = "";
		SharedPreferences mPerferences = context.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		skmh = mPerferences.getString(DEFAULKMH, "");
		if (Utils.isEmpty(skmh)) {
			Tkmbase kmCode = null;
			if (!Utils.isEmpty(KmClientCache.cache.sequenceValues())) {
				kmCode = KmClientCache.cache.sequenceValues().get(0);
			}
			if (kmCode != null) {
				mPerferences.edit().putString(DEFAULKMH, kmCode.getKmh() + "").commit();
				skmh = kmCode.getKmh();
			}else{
				DialogUtils.showLongToast(context, "当前科目未设置，请与管理员联系！");
				skmh = "";
			}
		}
		return skmh;
	}
	/**
	 * 当前科目数据列表
	 * 
	 * @return
	 */
	public static List<Tkmbase> getCurrentKmList(Context context) {
		return KmClientCache.cache.sequenceValues();
	}
	
	/**
	 * 获取服务器科目信息
	 * 
	 * @param ksh
	 *            考生号
	 * @return 科目信息
	 */

	public static List<Tkmbase> getServiceKmList(Context context,String ksh) {
		KmService kmService = ClientFactory.createService(KmService.class);
		List<Tkmbase> kms = null;
		try {
			kms = kmService.getKms(ksh);
		} catch (Exception e) {
			android.util.Log.i("TAG", "e="+e.getMessage());
			e.printStackTrace();
		}
		return kms;
	}
	/**
	 * Relative paths are joined to the app URL: "/img/a.png" becomes appURL + "/../img/a.png", so
	 * it resolves from the app URL's parent, while "img/a.png" becomes appURL + "/img/a.png".
	 * Anything starting with "http", https included, is returned as is.
	 */
	public static String getPjmarkUrl(String cturl) {
		if (!cturl.startsWith("http")) {
			if (cturl.startsWith("/")) {
				cturl = ParamProviderFactory.getParamProvider().getAppURL()
						+ "/.." + cturl;
			} else {
				cturl = ParamProviderFactory.getParamProvider().getAppURL()
						+ "/" + cturl;
			}
		}
		return cturl;
	}
	/**
	 * Splits the '#'-joined names saved by setChildPreference; "A#B#" gives ["A","B"] because
	 * split drops trailing empty strings, and nothing saved gives [""].
	 */
	public static String[] getChildPreference(Context context) {
		String regularEx = "#";
		SharedPreferences  sp = context.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		String values = sp.getString(LoginUser.getUserid() + DEFAULCHILDS, "");
		return values.split(regularEx);
	}

	/**
	 * Each name is followed by '#', e.g. [A, B] is stored as "A#B#"; a null or empty list leaves
	 * the stored value as it was.
	 */
	public static void setChildPreference(Context context,List<String> values) {
		String regularEx = "#";
		String str = "";
		SharedPreferences  sp = context.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		if (values != null && values.size() > 0) {
			for (int i = 0; i < values.size(); i++) {
				str += values.get(i);
				str += regularEx;
			}
			SharedPreferences.Editor et = sp.edit();
			et.putString(LoginUser.getUserid() + DEFAULCHILDS, str);
			et.commit();
		} else {
			return;
		}

	}

	/**
	 * -1 marks "nothing saved": the first call stores the given spIndex and returns it, and later
	 * calls return the stored index, ignoring the argument.
	 */
	public static int DefaultChildPreference(Context context,int spIndex) {
		SharedPreferences mPerferences = context.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		int spIndexs = mPerferences.getInt(LoginUser.getUserid()
				+ DEFAULCHILD, -1);
		if (spIndexs == -1) {
			mPerferences.edit().putInt(LoginUser.getUserid() + DEFAULCHILD, spIndex).commit();
		} else {
			spIndex = spIndexs;
		}
		return spIndex;
	}
	public static Student getStudent(Parent parent,Context context){
		String[] childName = getChildPreference(context);
		Student student = null;
		// Split on an empty stored string gives a one-element array holding "", so no saved child
		// list falls back to the parent's first student. Otherwise the name at the saved index is
		// matched against the parent's students, falling back to the first student if none match.
		if(childName[0].equals("")||childName==null){
			student = parent.getStudents().get(0);
		}else{
			// Passing 0 makes the first child the saved default when no index has been stored yet.
			int indext = DefaultChildPreference(context,0);
			if(parent!=null){
				List<Student> listStu = parent.getStudents();
				// The index check is part of the loop condition, so a saved index past the end of
				// the name list skips matching and falls to the first student below.
				for (int i = 0; indext < childName.length && i <listStu.size(); i++) {
					if(listStu.get(i).getName().equals(childName[indext])){
						student = listStu.get(i);
						break;
					}
				}
				if(student==null&&!listStu.isEmpty()){
					student = listStu.get(0);
				}
			}
		}
		// Null only when a saved name list exists but parent is null.
		return student;
	}

    
	public void addActivity(Activity activity)
	{
		activityList.add(activity);
	}
	
	/**
	 * Finishes every activity added so far, in the order they were registered.
	 */
	public void exit()
	{
		for(Activity activity : activityList)
		{
			activity.finish();
		}
	}
}
