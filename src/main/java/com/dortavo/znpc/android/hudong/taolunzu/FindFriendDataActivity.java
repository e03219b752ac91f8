/*
 * Shows the details of a FindFriend passed as the "findFriend" extra: name, user id and school
 * directly, then an identity label and a class line chosen by the person's type. The class line
 * joins class names, or, for a parent, each child's name with that child's classes in parentheses.
 * It shows "无" when nothing is collected.
 */
package com.dortavo.znpc.android.hudong.taolunzu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

/**
 * 查找到的人的资料: 姓名、用户名、身份、学校, 教师担任的班级、学生所在的班级或家长的孩子
 */
public class FindFriendDataActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_friend_data);
		((TextView) findViewById(R.id.xsjz_center)).setText("详细资料");
		((ImageButton) findViewById(R.id.xsjz_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		FindFriend friend = (FindFriend) getIntent().getExtras().getSerializable("findFriend");
		((TextView) findViewById(R.id.tv_find_friend_xm)).setText(friend.getXm());
		((TextView) findViewById(R.id.tv_find_friend_id)).setText(friend.getId());
		((TextView) findViewById(R.id.tv_find_friend_xx)).setText(friend.getXx());
		TextView tvSf = (TextView) findViewById(R.id.tv_find_friend_sf);
		TextView tvBjLabel = (TextView) findViewById(R.id.tv_find_friend_bj_label);
		StringBuilder bj = new StringBuilder();
		if (friend.getType() == 0) {
			tvSf.setText("教师");
			tvBjLabel.setText("担任班级：");
			if (friend.getJsBj() != null) {
				for (TTeachBjSet b : friend.getJsBj()) {
					append(bj, b.getMc());
				}
			}
		} else if (friend.getType() == 1) {
			tvSf.setText("学生");
			tvBjLabel.setText("班级：");
			if (friend.getXsBj() != null) {
				for (Tksbj b : friend.getXsBj()) {
					append(bj, b.getMc());
				}
			}
		} else {
			tvSf.setText("家长");
			tvBjLabel.setText("孩子：");
			if (friend.getJzXs() != null) {
				for (Friend_xs xs : friend.getJzXs()) {
					StringBuilder xsBj = new StringBuilder();
					if (xs.getLsBj() != null) {
						for (Tksbj b : xs.getLsBj()) {
							append(xsBj, b.getMc());
						}
					}
					// For example, a child A with classes X and Y gives "A(X、Y)", and a child with
					// no classes gives just "A".
					append(bj, xsBj.length() == 0 ? xs.getXm() : xs.getXm() + "(" + xsBj + ")");
				}
			}
		}
		((TextView) findViewById(R.id.tv_find_friend_bj)).setText(bj.length() == 0 ? "无" : bj.toString());
	}

	/**
	 * Adds the separator only between items, so "X" then "Y" gives "X、Y" with no leading mark. A
	 * null s appends the text "null".
	 */
	private static void append(StringBuilder sb, String s) {
		if (sb.length() > 0) {
			sb.append("、");
		}
		sb.append(s);
	}
}
