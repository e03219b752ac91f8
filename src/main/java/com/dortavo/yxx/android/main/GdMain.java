package com.dortavo.yxx.android.main;

import com.dortavo.znpc.android.main.Main;

/**
 * 主界面
 */
public class GdMain extends Main {
}
