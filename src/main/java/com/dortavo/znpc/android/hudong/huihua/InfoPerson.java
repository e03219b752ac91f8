/*
 * Shows one friend, passed as the "friend" intent extra: name, id, phone numbers and an online
 * state, then starts two background loads. loadIcon fetches the friend's icon from IMCIconService
 * and decodes it into the image view. loadOnline asks IMManager for the online friends and
 * replaces the first online text. A failure in either load is only logged.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.znpc.android.R;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.util.Map;

/**
 * 好友资料: 头像、姓名、用户名、电话、在线状态
 */
public class InfoPerson extends Activity {
	/**
	 * Read from the intent in onCreate, where its fields are used directly.
	 */
	private IM_Friend friend;
	private ImageView ivIcon;
	private TextView tvZt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_person);
		friend = (IM_Friend) getIntent().getSerializableExtra("friend");

		((TextView) findViewById(R.id.xsjz_center)).setText("个人资料");
		((ImageButton) findViewById(R.id.xsjz_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivIcon = (ImageView) findViewById(R.id.iv_info_person_icon);
		((TextView) findViewById(R.id.tv_info_person_xm)).setText(friend.getXm());
		((TextView) findViewById(R.id.tv_info_person_id)).setText(friend.getFriendid());
		((TextView) findViewById(R.id.tv_info_person_mobile)).setText(
				Utils.isEmpty(friend.getMobile()) ? "未登记" : friend.getMobile().replace(",", "\n"));
		tvZt = (TextView) findViewById(R.id.tv_info_person_zt);
		// This first state comes from the passed object; loadOnline replaces it when it returns.
		tvZt.setText(friend.isOnline() ? "在线" : "离线");
		loadIcon();
		loadOnline();
	}

	/**
	 * 在线状态以 IM 服务为准(传来的好友不带在线状态)
	 */
	private void loadOnline() {
		ProgressExecutor<Boolean> pe = new ProgressExecutor<Boolean>(this, false) {
			@Override
			public Boolean execute() throws Exception {
				Map<String, Integer> online = IMManager.getOnlineFriend();
				// The map is looked up with the lower-cased friend id; a null map counts as
				// offline.
				return online != null && online.containsKey(friend.getFriendid().toLowerCase());
			}

			@Override
			public void doResult(Boolean isOnline) {
				tvZt.setText(isOnline ? "在线" : "离线");
			}

			@Override
			public void doException(Exception ex) {
				// On failure the first state text stays.
				Log.d("InfoPerson", "取在线状态失败", ex);
			}
		};
		pe.start();
	}

	private void loadIcon() {
		ProgressExecutor<IM_Icon> pe = new ProgressExecutor<IM_Icon>(this, false) {
			@Override
			public IM_Icon execute() throws Exception {
				return ClientFactory.createService(IMCIconService.class).getMyIcon(friend.getFriendid());
			}

			@Override
			public void doResult(IM_Icon icon) {
				// The bytes are decoded only when an image is present; otherwise the layout's
				// image stays.
				if (icon != null && icon.getImg() != null) {
					ivIcon.setImageBitmap(BitmapFactory.decodeByteArray(icon.getImg(), 0, icon.getImg().length));
				}
			}

			@Override
			public void doException(Exception ex) {
				// 取不到头像时显示默认头像
				Log.d("InfoPerson", "取头像失败", ex);
			}
		};
		pe.start();
	}
}
