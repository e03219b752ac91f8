package com.dortavo.znpc.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	

	

	 
	 
	/**
	 * Vibrates once for the given number of milliseconds.
	 */
	public static void Vibrate(final Context mContext, long milliseconds)  
	 
	{  
	 
	        Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE); 
	       

	        vib.vibrate(milliseconds);  
	 
	}  
	 
	public static void Vibrate(final Activity activity, long milliseconds)  
	 
	{  
	 
	        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);  

	        vib.vibrate(milliseconds);
	}  

	public static void Vibrate(final Activity activity, long[] pattern,boolean isRepeat)  
	 
	{  
	 
	        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);  
	 
	        // Repeat index 1 loops the pattern starting from its second element. -1 plays the
	        // pattern once.
	        vib.vibrate(pattern, isRepeat ? 1 : -1 );  
	 
	}  
	/**
	 * 取消震动   
	 * @param mContext
	 */
	public static void VibrateCancel(final Context mContext)  
	 
	{ 
	        Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE); 
	        // Stops any vibration in progress.
	        vib.cancel();
	 
	}
}
