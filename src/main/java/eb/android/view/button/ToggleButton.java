/*
 * Subclass of the platform ToggleButton that adds no behaviour; both constructors pass straight
 * through.
 */
package eb.android.view.button;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开关按钮(点击切换选中状态)
 */
public class ToggleButton extends android.widget.ToggleButton {

	public ToggleButton(Context context) {
		super(context);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
