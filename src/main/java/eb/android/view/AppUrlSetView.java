/*
 * A horizontal label-and-field row for editing the app URL held by AppParam, with a static show
 * method that builds its own instance and wraps it in a DialogUtils dialog. The dialog action
 * copies getAppUrl into AppParam and saves it. If the save throws, the exception message is shown
 * and false is returned, so callers never need to construct the view themselves.
 */
package eb.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eb.android.AppParam;
import eb.android.DialogAction;
import eb.android.DialogUtils;

public class AppUrlSetView extends LinearLayout{
	private EditText edUrl ;
	public AppUrlSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.TOP|Gravity.LEFT);
		TextView tv = new TextView(context);
		tv.setText("应用地址");
		this.addView(tv);
		
		
		edUrl = new EditText(context);
		// setWidth takes raw pixels, so the field is 420 px wide on every screen density.
		edUrl.setWidth(420);
		this.addView(edUrl);
		
		String url = AppParam.getInstance().getSpecAppUrl();
		// A null stored URL leaves the field empty rather than handing null to setText.
		if(url!=null){
			edUrl.setText(url);
		}
	}
	
	public String getAppUrl(){
		return edUrl.getText().toString();
	}
	
	
	
	public static void show(final Context con){
		
		// The same instance is captured by the action below, which reads the edited text from it
		// when the dialog confirms.
		final AppUrlSetView dlg = new AppUrlSetView(con,null);
		
		DialogAction oneDialogActions = new DialogAction() {
					@Override
					public boolean action() {
						AppParam.getInstance().setSpecAppUrl(dlg.getAppUrl());
						boolean ok = true;
						try {
							AppParam.getInstance().save();
						} catch (Exception e) {
							DialogUtils.showMessageDialog(con,e.getMessage());
							ok=false;
						}
						
						return ok;
					}

				};
				
		DialogUtils.showDialog(con, "修改应用地址", dlg, oneDialogActions);
			
	}

}
