/*
 * Checks a remote XML descriptor for a newer app version and, if one exists, downloads and
 * installs it. checkUpdate fetches the descriptor in the background, parse reads its root
 * attributes, and the result handler compares versionCode with the installed one and decides
 * whether the update is forced. The downloaded APK is opened only after its package name and
 * signatures match the installed app. The optional notUpdateAction runs when there is nothing to
 * install, when the check fails, or when the user declines.
 */
package eb.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import eb.client.ParamProviderFactory;
import eb.http.HttpClientManager;
import eb.io.FileUtils;
import eb.pub.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 
 * 应用升级相关
 * 
 */
public class UpdateManager {
	private final static String TAG="UpdateManager";
	private static class UpdateXml{
		int versionCode;
		String versionName;
		/**
		 * 强制全部版本升级
		 */
		boolean forceUpdateAll;
		/**
		 * 强制更新版本．以逗号(,)分隔
		 */
		String forceUpdateVers;
		/**
		 * 升级包
		 */
		String apk;
		/**
		 * 升级包定制下载URL
		 */
		String url;
		String msg;
	}
	
	private String xmlName;
	private Context context;

	public UpdateManager(Context context,String xmlName) {
		this.context=context;
		this.xmlName=xmlName;
	}
	
	public UpdateManager(Context context) {
		this(context,null);
	}
	
	/**
	 * Reset to true at the start of each result handling and cleared only once a newer version is
	 * found; decides whether notUpdateAction runs at the end of doResult.
	 */
	private boolean notUpdate;//是否无需升级
	
	public void checkUpdate(final DialogAction notUpdateAction){
		final String packageName=context.getPackageName();
		ProgressExecutor<byte[]> exec=new ProgressExecutor<byte[]>(null) {
			@Override
			public byte[] execute() throws Exception {
				// Without an explicit name the descriptor is the package name plus .xml; a
				// download failure returns null instead of throwing.
				return getUpdateXml(UpdateManager.this.xmlName==null?packageName+".xml":UpdateManager.this.xmlName);
			}
			
			@Override
			public void doException(Exception ex) {
				Log.d(TAG,"检查更新发生异常", ex);
				if(notUpdateAction!=null){
					Log.i("TAG", "检查更新发生异常");
					notUpdateAction.action();
				}
			}
			
			@Override
			public void doResult(byte[] datas) {
				notUpdate=true;
				if(datas!=null){
					try {
						PackageInfo pi=UpdateManager.this.context.getPackageManager().getPackageInfo(packageName, 0);
						final UpdateXml xml=parse(datas);
						// Example: installed versionCode 5 against descriptor 7 offers an update;
						// 7 against 7, or any parse error caught below, leaves notUpdate true.
						if(pi.versionCode<xml.versionCode){
							boolean forceUpdate=false;
							notUpdate=false;
							if(xml.forceUpdateAll){
								forceUpdate=true;
							}else{
								if(xml.forceUpdateVers!=null){
									// Example: with forceUpdateVers "3,5" an installed version 5
									// is forced; entries that fail to parse as integers, including
									// ones with spaces, are skipped.
									for(String s:xml.forceUpdateVers.split(",")){
										try{
											if(pi.versionCode==Integer.parseInt(s)){
												forceUpdate=true;
												break;
											}
										}catch(Exception e){}
									}
								}
							}
							
							if(forceUpdate && AndroidUtils.isWifiNetwork(UpdateManager.this.context)){
								downloadApk(xml);
							}else{
								DialogAction okAction=new DialogAction(){
	
									@Override
									public boolean action() {
										try {
											downloadApk(xml);
										} catch (Exception e) {
											Log.d(TAG, "下载失败", e);
											DialogUtils.showMessageDialog(UpdateManager.this.context, "下载失败", e);
										}
										return true;
									}
								};
								
								DialogAction cancelAction=new DialogAction(){
	
									@Override
									public boolean action() {
										try {
											if(notUpdateAction!=null){
												notUpdateAction.action();
											}
										} catch (Exception e) {
											Log.d(TAG, "下载失败", e);
											DialogUtils.showMessageDialog(UpdateManager.this.context, "下载失败", e);
										}
										return true;
									}
								};
								// Non-Wifi forced updates get a warning prompt; optional updates
								// list both version names plus the descriptor's msg. Either way
								// notUpdate is false, so notUpdateAction waits for the cancel
								// button.
								if(forceUpdate){
									DialogUtils.showConfirmDialog(UpdateManager.this.context,"版本需更新", "您使用的版本需更新才可正常使用，但当前不是Wifi连接，确定现在更新吗？", okAction, cancelAction);
								}else{
									StringBuilder msg=new StringBuilder();
									msg.append("当前版本是: ").append(pi.versionName).append("\r\n");
									msg.append("最新版本是: ").append(xml.versionName).append("\r\n");
									if(xml.msg!=null){
										msg.append(xml.msg).append("\r\n");
									}
									msg.append("确实要现在就更新吗?");
									DialogUtils.showConfirmDialog(UpdateManager.this.context, "版本有更新", msg.toString(), okAction, cancelAction);
								}
							}
						}
					} catch (Exception e) {
						// Errors after notUpdate was cleared, such as a failed immediate download,
						// do not run notUpdateAction.
						Log.d(TAG,"检查更新", e);
					}
				}
				
				if(notUpdate && notUpdateAction!=null){
					notUpdateAction.action();
				}
			}
		};
		exec.start();
	}
	
	public void checkUpdate(){
		checkUpdate(null);
	}

	private void downloadApk(String url,String apkPath) throws Exception{
		DownloadExecutor exec=new DownloadExecutor(context, url, apkPath){
			@Override
			public void doResult(Void t) {
				// Verification needs the archive's package name to equal this app's and its
				// signature array to equal the installed one; any exception leaves verified false,
				// so nothing is opened.
				boolean verified=false;
				try {
					PackageManager pm=UpdateManager.this.context.getPackageManager();
					PackageInfo apk=pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
					verified=apk!=null && UpdateManager.this.context.getPackageName().equals(apk.packageName)
							&& Arrays.equals(apk.signatures, pm.getPackageInfo(apk.packageName, PackageManager.GET_SIGNATURES).signatures);
				} catch (Exception e) {}
				if(!verified){
					DialogUtils.showMessageDialog(UpdateManager.this.context, "升级包校验失败");
					return;
				}
				// After handing the APK to the opener, the context is finished as an Activity and
				// the process exits, so this path requires an Activity context.
				super.doResult(t);
				((Activity)UpdateManager.this.context).finish();
				System.exit(0);
			}
		};
		exec.setDialogTitle("正在下载更新包，请稍候...");
		exec.start();
	}
	
	private void downloadApk(UpdateXml xml) throws Exception{
		String apkPath=getTmpApkPath(xml.apk);
		// URL choice: the configured update APK URL, else the descriptor's url, else the app URL
		// plus "/" and the apk name, e.g. <appURL>/a.apk.
		String url=ParamProviderFactory.getParamProvider().getUpdateApkURL();
		if(Utils.isEmpty(url)){
			if(xml.url==null || "".equals(xml.url)){
				url=new StringBuilder(String.valueOf(ParamProviderFactory.getParamProvider().getAppURL()))
				.append("/").append(xml.apk).toString();
			}else{
				url=xml.url;
			}
		}
		downloadApk(url, apkPath);
	}
	
	public static void check(Context con){
		check(con,null);
	}
	
	public static void check(Context con,final DialogAction notUpdateAction){
		UpdateManager um=new UpdateManager(con);
		um.checkUpdate(notUpdateAction);
	}
	
	/**
	 * Builds <temp dir>/apks/<hash of apk name>.apk; a negative hash gives a name like -123.apk,
	 * and the same apk name always maps to the same file. Needs a non-null apk attribute.
	 */
	private static String getTmpApkPath(String apk){
		StringBuilder sb=new StringBuilder();
		sb.append(AndroidUtils.getTempDir());
		sb.append(File.separator).append("apks");
		String dir=sb.toString();
		FileUtils.makeDir(dir);
		sb.append(File.separator).append(apk.hashCode()).append(".apk");
		return sb.toString();
	}
	private static byte[] getUpdateXml(String xmlName){
		String url=ParamProviderFactory.getParamProvider().getUpdateVersionURL();
		if(Utils.isEmpty(url)){
			url=new StringBuilder(String.valueOf(ParamProviderFactory.getParamProvider().getAppURL()))
			.append("/").append(xmlName).toString();
		}
		byte[] urlFile=null;
		try {
			urlFile=HttpClientManager.getInstance().getHttpClient().getUrlFile(url);
		} catch (Exception e) {
			Log.d(TAG, "下载Xml异常", e);
		}
		return urlFile;
	}
	
	private static UpdateXml parse(byte[] datas) throws Exception{
		UpdateXml xml=null;
		ByteArrayInputStream bis=null;
		bis=new ByteArrayInputStream(datas); 
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		// 不展开实体引用，避免外部实体注入
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder=factory.newDocumentBuilder();
		Document document=builder.parse(bis);
		Element root=document.getDocumentElement();
		NamedNodeMap nm=root.getAttributes();
		xml=new UpdateXml();
		String ver=getItemString(nm, "versionCode");
		// A missing versionCode becomes 0, so it cannot exceed a non-negative installed version; a
		// non-numeric one throws into doResult's catch.
		xml.versionCode=ver==null?0:Integer.parseInt(ver);
		xml.versionName=getItemString(nm, "versionName");
		// Only the text true, in any letter case, forces every version.
		xml.forceUpdateAll="true".equalsIgnoreCase(getItemString(nm, "forceUpdateAll"));
		xml.forceUpdateVers=getItemString(nm, "forceUpdateVers");
		xml.apk=getItemString(nm, "apk");
		xml.url=getItemString(nm, "url");
		xml.msg=getItemString(nm, "msg");
		return xml;
	}
	
	private static String getItemString(NamedNodeMap nm,String key){
		Node node=nm.getNamedItem(key);
		return node==null?null:node.getNodeValue();
	}
}
