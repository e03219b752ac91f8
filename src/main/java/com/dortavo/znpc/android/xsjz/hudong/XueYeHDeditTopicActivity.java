/*
 * Edits the subject and body of an existing forum topic. onCreate first sets up the custom title
 * bar and the back and cancel buttons through initBtl. initTopic then reads the topic id stored
 * under "topicId" in the "znpc_sp" preferences, loads that topic, fills the two edit boxes and
 * wires submit to a ProgressExecutor. The loaded topic object is used for both the load and the
 * save: the executor writes the edited texts into it, saves it as an edit and stores the returned
 * count in the field i. An options menu adds one entry that opens UserMsg.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znts.hd.client.service.TopicService;
import com.dortavo.znts.hd.shared.model.HD_Topic;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.FindSqlParam;
import eb.dao.FindSqlParamGener;
import eb.dao.paging.PagingQueryParam;

public class XueYeHDeditTopicActivity extends Activity {
	private TextView edTitle;
	private Button btQuxiao, btTijiao;
	private ImageButton btBack;
	private EditText et_topic_name, et_topic_content;
	private String topicId;
	private HD_Topic topic;
	private SharedPreferences mPerferences;
	/**
	 * Count returned by the last saveTopic call. doResult reads its own parameter, not this field.
	 */
	private int i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, and the setFeatureInt call in initBtl must come after
		// it; requestWindowFeature called after setContentView throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		this.setContentView(R.layout.xsjz_hudong_edit_topic);
		mPerferences = this.getSharedPreferences("znpc_sp", MODE_PRIVATE);
		mPerferences.edit();
		initBtl();
		// initTopic needs the layout set by setContentView to find its edit boxes and submit
		// button.
		initTopic();

	}

	private void initTopic() {

		PagingQueryParam queryObject = new PagingQueryParam();

		FindSqlParamGener and = FindSqlParamGener.genAndGener();
		// 记录状态
		FindSqlParam stateParam;
		stateParam = new FindSqlParam("a.status<?", (short) 3);

		and.addParam(stateParam);

		queryObject.setGener(and);
		// If nothing was stored, this is an empty string and the lookup below is made with an
		// empty id.
		topicId = mPerferences.getString("topicId", "");

		topic = new HD_Topic();

		topic.setId(topicId);

		// On exception a toast is shown and topic keeps only the id set above, so the boxes get
		// whatever subject and content that bare object returns.
		try {
			topic = ClientFactory.createService(
					TopicService.class).getTopic(topic);
		} catch (Exception e) {
			DialogUtils.showShortToast(XueYeHDeditTopicActivity.this, "网络异常！");
			e.printStackTrace();
		}
		Log.v("logcat", "topic.getSubject()=" + topic.getSubject());
		Log.v("logcat", "topic.getForumid()=" + topic.getForumid());
		et_topic_name = (EditText) findViewById(R.id.xsjz_hd_ed_topic);
		et_topic_name.setText(topic.getSubject());
		et_topic_content = (EditText) findViewById(R.id.xsjz_hd_et_content);
		et_topic_content.setText(topic.getContent());
		Log.v("tag", "topic.id=" + topic.getId());

		// execute reads the topic field when it runs, so it works on the loaded object together
		// with the current contents of both boxes.
		final ProgressExecutor<Integer> peEditTopic = new ProgressExecutor<Integer>(
				this) {

			@Override
			public Integer execute() throws Exception {
				TopicService topicService = ClientFactory
						.createService(TopicService.class);
				String[] cols = null;
				boolean isNew = false;// 不是新增，是编辑

				topic.setSubject(et_topic_name.getText().toString());
				
				topic.setContent(et_topic_content.getText().toString());

				// cols null and isNew false request an update of the existing topic. The count is
				// also stored in the outer field i.
				XueYeHDeditTopicActivity.this.i = topicService.saveTopic(topic, cols, isNew);

				return XueYeHDeditTopicActivity.this.i;
			}

			@Override
			public void doResult(Integer i) {

				// Only a count of exactly 1 is success: result code 1 is set and onBackPressed
				// leaves. Any other count shows the failure toast and finishes with no result set.
				// The log line after the branch runs in both cases.
				if (i == 1) {
					Toast.makeText(XueYeHDeditTopicActivity.this.getBaseContext(), "修改成功！",
							Toast.LENGTH_SHORT).show();
					XueYeHDeditTopicActivity.this.setResult(1);
					XueYeHDeditTopicActivity.this.onBackPressed();

				} else {
					Toast.makeText(XueYeHDeditTopicActivity.this.getBaseContext(), "修改失败！",
							Toast.LENGTH_SHORT).show();
					XueYeHDeditTopicActivity.this.finish();
				}
				Log.v("edit_topic", "topicId=" + topic.getId() + ";i=" + i);
			}

		};
		btTijiao = (Button) findViewById(R.id.xsjz_hd_bt_tijiao);
		btTijiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				peEditTopic.start();

			}
		});

	}

	/**
	 * Fills the title bar set by setFeatureInt with the heading. It routes both the back image
	 * button and the cancel button to onBackPressed, so leaving by either path sets no result.
	 */
	@SuppressLint("WrongViewCast")
	private void initBtl() {
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("编辑帖子");
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				XueYeHDeditTopicActivity.this.onBackPressed();

			}
		});
		btQuxiao = (Button) findViewById(R.id.xsjz_hd_bt_quxiao);
		btQuxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				XueYeHDeditTopicActivity.this.onBackPressed();

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Group 0, item id 1, order 1; onOptionsItemSelected matches on the id 1.
		menu.add(0, 1, 1, "修改密码").setIcon(R.drawable.icon_setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the handled item 1, and otherwise whatever the superclass reports.
		boolean b = true;

		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(this, UserMsg.class);
			startActivity(intent);
			break;
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}
}
