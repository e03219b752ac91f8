/*
 * Image button that keeps a checked flag and shows one of two drawable resources to match it. Its
 * own click listener flips the flag, which redraws the image through setChecked.
 */
package eb.android.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * 以两张图片表示选中与未选中的按钮, 点击切换
 */
public class CheckButton extends ImageButton implements Checkable {

	private boolean checked;
	private int onResId;
	private int offResId;

	public CheckButton(Context context) {
		this(context, null);
	}

	public CheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Installed through super, so a caller's later setOnClickListener replaces the toggling
		// behaviour.
		super.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
	}

	/**
	 * 选中与未选中时的图片
	 */
	public void setResource(int onResId, int offResId) {
		this.onResId = onResId;
		this.offResId = offResId;
		updateImage();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		updateImage();
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	private void updateImage() {
		int res = checked ? onResId : offResId;
		// A resource id of 0 means none was set, so state changes made before setResource leave
		// the image as it is.
		if (res != 0) {
			setImageResource(res);
		}
	}
}
