/*
 * Application class that adds nothing to ZnpcApplication.
 */
package com.dortavo.yxx.android.main;

import com.dortavo.znpc.android.application.ZnpcApplication;

public class YxxApplication extends ZnpcApplication{

}
