/*
 * Bottom pop-up filter for a wrong-question book with three radio groups: error level, error type
 * and mastery. The error-level and mastery buttons come from the layout, while the error-type
 * buttons are created at runtime from the supplied list, after an unrestricted option. The
 * constructor first checks the buttons that match the caller's current values. Only then does it
 * attach the caller's change listeners and the OK listener, and last it sets the window to full
 * width, focusable and closable by an outside touch.
 */
package com.dortavo.znpc.android.view.cuotibenbottomview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortavo.znpc.android.R;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.util.List;

/**
 * 错题本底部筛选框：错误级别(不限/轻微/一般/严重/0分)、错误类型(不限 + 各类型名称)、
 * 掌握情况(未掌握/待加强/已掌握，id 为 rb_ctb_alert_dialog_zwyf_wzw/djq/yzw)。
 * 打开时选中传入的当前值；选项变化交给调用方的监听器，确定按钮交给 okListener。
 */
public class CtbBottomPopmenu extends PopupWindow {
	/**
	 * The index in this array is the cwjbPop code, so code 0 checks the unrestricted button and
	 * code 4 checks the zero-score one.
	 */
	private static final int[] CWJB_IDS = { R.id.rb_ctb_pop_cwjb_bx, R.id.rb_ctb_pop_cwjb_qw,
			R.id.rb_ctb_pop_cwjb_yb, R.id.rb_ctb_pop_cwjb_yz, R.id.rb_ctb_pop_cwjb_0f };

	/**
	 * @param cwlxDatas 错误类型
	 * @param cwjbListener 错误级别改变
	 * @param cwlxListener 错误类型改变
	 * @param zwztListener 掌握情况改变
	 * @param cwjbPop 当前错误级别，0不限 1轻微 2一般 3严重 4为0分
	 * @param zwztPop 当前掌握情况，0未掌握 1已掌握 2待加强
	 * @param cwlxIdPop 当前错误类型id，空为不限
	 * @param okListener 确定
	 */
	public CtbBottomPopmenu(Activity context, List<Ts_Cwlx> cwlxDatas,
			RadioGroup.OnCheckedChangeListener cwjbListener,
			RadioGroup.OnCheckedChangeListener cwlxListener,
			RadioGroup.OnCheckedChangeListener zwztListener, int cwjbPop, int zwztPop,
			String cwlxIdPop, View.OnClickListener okListener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_ctb_bottom_popmenu, null);

		RadioGroup rgCwjb = (RadioGroup) view.findViewById(R.id.rg_ctb_pop_cwjb);
		// Codes outside 0 to 4 check nothing here and leave the group as the layout defines it.
		if (cwjbPop >= 0 && cwjbPop < CWJB_IDS.length) {
			rgCwjb.check(CWJB_IDS[cwjbPop]);
		}

		RadioGroup rgCwlx = (RadioGroup) view.findViewById(R.id.rg_ctb_pop_cwlx);
		RadioButton rbBx = newRadioButton(context, "不限");
		rgCwlx.addView(rbBx);
		// The unrestricted button is the default choice; the loop replaces it only when an entry's
		// id equals cwlxIdPop.
		int checkedCwlx = rbBx.getId();
		if (cwlxDatas != null) {
			for (Ts_Cwlx lx : cwlxDatas) {
				RadioButton rb = newRadioButton(context, lx.getMc());
				rgCwlx.addView(rb);
				// A null cwlxIdPop or an id not in the list keeps the unrestricted button. If
				// several entries share the id, the last of them wins.
				if (cwlxIdPop != null && cwlxIdPop.equals(lx.getId())) {
					checkedCwlx = rb.getId();
				}
			}
		}
		rgCwlx.check(checkedCwlx);

		RadioGroup rgZwzt = (RadioGroup) view.findViewById(R.id.rg_ctb_pop_zwzt);
		// The mapping does not follow button order: 1 selects the mastered button and 2 the
		// needs-work one. Any other value checks nothing.
		if (zwztPop == 0) {
			rgZwzt.check(R.id.rb_ctb_alert_dialog_zwyf_wzw);
		} else if (zwztPop == 1) {
			rgZwzt.check(R.id.rb_ctb_alert_dialog_zwyf_yzw);
		} else if (zwztPop == 2) {
			rgZwzt.check(R.id.rb_ctb_alert_dialog_zwyf_djq);
		}

		// 初始选中之后再设监听器，打开筛选框本身不改变调用方的筛选值
		rgCwjb.setOnCheckedChangeListener(cwjbListener);
		rgCwlx.setOnCheckedChangeListener(cwlxListener);
		rgZwzt.setOnCheckedChangeListener(zwztListener);
		view.findViewById(R.id.btn_ctb_pop_ok).setOnClickListener(okListener);

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set along with outside-touchable, which lets a touch outside
		// the window close it.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
				R.color.view_popmenu_bg)));
	}

	private static RadioButton newRadioButton(Activity context, String text) {
		RadioButton rb = new RadioButton(context);
		// Runtime buttons need ids of their own, because RadioGroup.check and the change listener
		// work by id.
		rb.setId(View.generateViewId());
		rb.setText(text);
		return rb;
	}

	/**
	 * 关闭筛选框
	 */
	public void closePopupWindow() {
		// Does nothing when the window is not showing.
		if (isShowing()) {
			dismiss();
		}
	}
}
