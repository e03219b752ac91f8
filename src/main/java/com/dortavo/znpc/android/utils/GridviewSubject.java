/*
 * An Activity that only shows the gridview_subject layout when created.
 */
package com.dortavo.znpc.android.utils;

import android.app.Activity;
import android.os.Bundle;

import com.dortavo.znpc.android.R;

public class GridviewSubject extends Activity {
  

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gridview_subject);
  }
}
