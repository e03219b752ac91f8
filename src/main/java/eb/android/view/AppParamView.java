/*
 * Builds a vertical form with one labelled text field, pre-filled with the spec app URL from the
 * AppParam singleton, and can show itself inside a DialogUtils dialog. When the dialog action
 * runs, the field's text is written back to AppParam and saved. If the save throws, the exception
 * message is shown and the action returns false.
 */
package eb.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eb.android.AppParam;
import eb.android.DialogAction;
import eb.android.DialogUtils;

public class AppParamView  extends LinearLayout{
	private EditText edUrl;
	public AppParamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AppParamView(Context context ) {
		this(context,null);
	}
	
	private void init(Context context){
		this.setOrientation(VERTICAL);
		LinearLayout llUrl = new LinearLayout(context);
		llUrl.setOrientation(HORIZONTAL);
		TextView tvUrl = new TextView(context);
		tvUrl.setText("应用地址:");
		llUrl.addView(tvUrl);
		// addView has already given the label default layout params, so getLayoutParams is
		// non-null here and only its width needs changing.
		tvUrl.getLayoutParams().width =LayoutParams.WRAP_CONTENT;
		edUrl = new EditText(context);
		llUrl.addView(edUrl);
		edUrl.getLayoutParams().width = LayoutParams.FILL_PARENT;
		this.addView(llUrl);
		
		edUrl.setText(AppParam.getInstance().getSpecAppUrl());
	}
	
	public void showDialog(final Context context){
		DialogUtils.showDialog(context,"修改应用地址", AppParamView.this,new DialogAction(){

			@Override
			public boolean action() {
				// The URL is stored before save, so the in-memory AppParam keeps the new value
				// even when save throws.
				AppParam.getInstance().setSpecAppUrl(edUrl.getText().toString());
				boolean ok = true;
				try {
					AppParam.getInstance().save();
				} catch (Exception e) {
					DialogUtils.showMessageDialog(getContext(), "异常: "+e.getMessage());
					// A false return tells the DialogAction caller that the save failed.
					ok = false;
				}
				
				return ok;
			}});
			
	}

}
