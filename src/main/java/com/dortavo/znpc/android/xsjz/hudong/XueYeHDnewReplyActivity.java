/*
 * Posts a new reply to the topic whose id is stored under "topicId" in the "znpc_sp" preferences,
 * reusing the reply-edit layout with a different heading. onCreate builds the reply object once,
 * with the logged-in user as author, a freshly generated id and the topic id. It shares that
 * object with a ProgressExecutor, which the submit button starts. Each run copies in the typed
 * text and the current time and saves the reply as a new record. doResult turns the returned count
 * into a success or failure toast and leaves the screen.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znts.hd.client.service.TopicService;
import com.dortavo.znts.hd.shared.model.HD_TopicReply;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.FindSqlParam;
import eb.dao.FindSqlParamGener;
import eb.dao.paging.PagingQueryParam;
import eb.pub.UIDUtils;

import java.sql.Timestamp;

public class XueYeHDnewReplyActivity extends Activity {
	private TextView edTitle;
	private Button btCancle, btSure;
	private ImageButton btBack;
	private EditText etReply;
	private HD_TopicReply reply;
	private String topicId;
	private SharedPreferences mPerferences;

	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Same layout as the edit-reply screen, so the box and button ids below match that one.
		this.setContentView(R.layout.xsjz_hudong_edit_reply);
		mPerferences = this.getSharedPreferences("znpc_sp", MODE_PRIVATE);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("回帖~");
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				XueYeHDnewReplyActivity.this.onBackPressed();

			}
		});
		btCancle = (Button) findViewById(R.id.xsjz_hd_bt_quxiao);
		btCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				XueYeHDnewReplyActivity.this.onBackPressed();

			}
		});
		PagingQueryParam queryObject = new PagingQueryParam();

		FindSqlParamGener and = FindSqlParamGener.genAndGener();
		// 记录状态
		FindSqlParam stateParam;
		stateParam = new FindSqlParam("a.status<?", (short) 3);

		and.addParam(stateParam);

		queryObject.setGener(and);

		// A missing key gives an empty topic id, which is sent as is.
		topicId = mPerferences.getString("topicId", "");
		reply = new HD_TopicReply();
		reply.setAuthorid(LoginUser.getUserid());

		// The id is made once when the screen opens, so every submit from this screen carries the
		// same id.
		final String replyId = UIDUtils.genUID();
		reply.setId(replyId);
		reply.setTopic_id(topicId);

		etReply = (EditText) findViewById(R.id.xsjz_hd_et_huifu);

		final ProgressExecutor<Integer> peNewReply = new ProgressExecutor<Integer>(
				this) {

			int i;

			@Override
			public Integer execute() throws Exception {
				TopicService topicService = ClientFactory
						.createService(TopicService.class);
				String[] cols = null;

				// isNew true and cols null ask the service to insert the reply rather than update
				// it.
				boolean isNew = true;// 新增回帖


				// Time and text are read when submit runs, so the saved reply holds what is in the
				// box at that moment.
				reply.setModifiedtime(new Timestamp(System.currentTimeMillis()));
				reply.setContent(etReply.getText().toString());
				i = topicService.saveTopicReply(reply, cols, isNew);

				return i;
			}

			@Override
			public void doResult(Integer i) {

				// A count of exactly 1 sets result code 1 and goes back. Anything else, such as 0,
				// shows the failure toast and finishes without setting a result.
				if (i == 1) {
					Toast.makeText(XueYeHDnewReplyActivity.this.getBaseContext(), "回帖成功！",
							Toast.LENGTH_SHORT).show();
					XueYeHDnewReplyActivity.this.setResult(1);
					XueYeHDnewReplyActivity.this.onBackPressed();

				} else {
					Toast.makeText(XueYeHDnewReplyActivity.this.getBaseContext(), "回帖失败！",
							Toast.LENGTH_SHORT).show();
					XueYeHDnewReplyActivity.this.finish();
				}

			}

		};
		btSure = (Button) findViewById(R.id.xsjz_hd_bt_tijiao);
		btSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				peNewReply.start();

			}
		});
	}
}
