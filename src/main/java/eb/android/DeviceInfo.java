/*
 * Wraps the TelephonyManager taken from the given Context to report device, SIM, line number and
 * carrier. getDeviceId falls back to a generated ID saved in a temp-directory file, so later calls
 * read back the same value. The is* checks each call getProviderName again, which classifies the
 * subscriber ID by its prefix.
 */
package eb.android;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import eb.io.FileUtils;
import eb.pub.UIDUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DeviceInfo {
	private TelephonyManager tm;
	private Context context;
	public static String getModel(){
		String model=Build.MODEL;
		// Build.MODEL may be null; the fixed placeholder keeps the concatenation in hashCode
		// non-null.
		if(model==null)model="dortavo";
		return model;
	}
	
	public DeviceInfo(Context context) {
		this.context = context;
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public TelephonyManager getTelephonyManager(){
		return tm;
	}
	
	public String getDeviceId(){
		String device=tm.getDeviceId();
		if(device==null || "".equals(device)){
			// 无设备号时使用本地保存的生成ID
			String dir=AndroidUtils.getTempDir();
			FileUtils.makeDir(dir);
			String fn=dir+"device.eb";
			// A read failure, such as no file on first use, generates and saves a new ID; if
			// saving also fails, a fixed constant is returned without being stored.
			try{
				FileInputStream fis=new FileInputStream(fn);
				byte[] data=new byte[fis.available()];
				fis.read(data);
				device=new String(data,"UTF-8");
				fis.close();
			}catch(Exception e){
				device=UIDUtils.genUID();
				try {
					FileOutputStream fos=new FileOutputStream(fn);
					fos.write(device.getBytes("UTF-8"));
					fos.flush();
					fos.close();
				} catch (Exception e1) {
					device="000000000000000000000000";
				}
			}
		}
		return device;
	}
	
	public String getSimId(){
		return tm.getSimSerialNumber();
	}
	public String getPhone(){
		return tm.getLine1Number();
	}
	
	public String getProviderName(){
		String providerName="";
		String imsi=tm.getSubscriberId();
		
		if (imsi == null) {
			// Example: a subscriber ID starting 46001 matches the second branch; null or any
			// unlisted prefix gives the unknown label.
			providerName = "未知运营商";
		} else if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
			// 中国移动
			providerName = "中国移动";
		} else if (imsi.startsWith("46001")) {
			// 中国联通
			providerName = "中国联通";
		} else if (imsi.startsWith("46003")) {
			// 中国电信
			providerName = "中国电信";
		} else {
			providerName = "未知运营商";
		}
		
		return providerName;
	}
	public boolean isYd(){
		return "中国移动".equals(getProviderName());
	}
	public boolean isDx(){
		return "中国电信".equals(getProviderName());
	}
	public boolean isLt(){
		return "中国联通".equals(getProviderName());
	}
	
    @Override
    public int hashCode() {
    	return (new StringBuilder(getModel()).append("_").append(getDeviceId()).toString()).hashCode();
    }
}
