package com.dortavo.yxx.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

/**
 * The host's part: a device with its SD card mounted (the app keeps its settings and user files
 * there). Named in robolectric.properties, so it holds before the Application starts.
 */
@Implements(Environment.class)
public class SdCard extends ShadowEnvironment {

	@Implementation
	protected static String getExternalStorageState() {
		return Environment.MEDIA_MOUNTED;
	}
}
