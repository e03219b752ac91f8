/*
 * Lets the logged-in user change the text of an existing forum reply. onCreate sets up a custom
 * title bar and sends the back and cancel buttons to onBackPressed. It then loads the reply whose
 * id is read from XueYeHDTopicActivity.replyId and puts its content in the edit box. The loaded
 * reply stays in the reply field and is shared with the ProgressExecutor built below. Pressing
 * submit starts it: it copies the edited text and a fresh modified time into that same object and
 * saves it as an edit, and doResult picks success or failure from the returned count.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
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

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.FindSqlParam;
import eb.dao.FindSqlParamGener;
import eb.dao.paging.PagingQueryParam;

import java.sql.Timestamp;

public class XueYeHDeditReplyActivity extends Activity {
	private TextView edTitle;
	private Button btCancle,btSure;
	private ImageButton btBack;
	private EditText etReply;
	/**
	 * Reply being edited. It starts as a lookup key holding only id and author, is replaced by the
	 * server copy when the load succeeds, and is then changed and saved by the executor.
	 */
	private HD_TopicReply reply;
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and filled with setFeatureInt
		// after it; calling requestWindowFeature after setContentView throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.xsjz_hudong_edit_reply);
		this.getSharedPreferences("znpc_sp", MODE_PRIVATE);
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		edTitle=(TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("修改回帖");
		btBack=(ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XueYeHDeditReplyActivity.this.onBackPressed();
				
			}
		});
		btCancle=(Button) findViewById(R.id.xsjz_hd_bt_quxiao);
		btCancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XueYeHDeditReplyActivity.this.onBackPressed();
				
			}
		});
		PagingQueryParam queryObject = new PagingQueryParam();

		FindSqlParamGener and = FindSqlParamGener.genAndGener();
		// 记录状态
		FindSqlParam stateParam  ;
		stateParam  = new FindSqlParam("a.status<?", (short) 3);
		
		and.addParam(stateParam );
		
		
		queryObject.setGener(and);
		String strReply=null;
		reply =new HD_TopicReply();
		// The id is taken from a static field on the topic screen, so this screen edits whatever
		// id that field holds when it opens.
		reply.setId(XueYeHDTopicActivity.replyId);
		reply.setAuthorid(LoginUser.getUserid());
		Log.v("editReply", "XueYeHDTopicActivity.replyId="+XueYeHDTopicActivity.replyId);
		// The lookup runs inside onCreate. If it throws, a toast is shown, reply keeps the id and
		// author set above, and strReply stays null, so the edit box starts empty.
		try {
			reply = ClientFactory.createService(TopicService.class).getTopicReply(reply);
			strReply=String.valueOf(reply.getContent());
		}  catch (Exception e) {
			DialogUtils.showShortToast(XueYeHDeditReplyActivity.this, "网络异常！");
			e.printStackTrace();
		}
		
		etReply=(EditText)findViewById(R.id.xsjz_hd_et_huifu);
		etReply.setText(strReply);

		// The executor saves the whole reply object with cols null and isNew false, which asks the
		// service for an update rather than an insert.
		final ProgressExecutor<Integer> peEditReply=new ProgressExecutor<Integer>(this){

			int i;
			@Override
			public Integer execute() throws Exception {
				TopicService topicService = ClientFactory.createService(TopicService.class);
				String[] cols = null;
				boolean isNew = false;//不是新增，是编辑

				Log.v("edit_topic",
						"reply.getAuthorid()=" + reply.getAuthorid() + ","
								+ reply.getContent() + "," + reply.getId());
		
				
				// Time stamp and text are read when submit runs, not at load time, so the box
				// contents at that moment are what get saved.
				reply.setModifiedtime(new Timestamp(System.currentTimeMillis()));
				reply.setContent(etReply.getText().toString());
				i = topicService.saveTopicReply(reply, cols, isNew);
				Log.v("edit_topic", "i=" + i);
				return i;
			}

			@Override
			public void doResult(Integer i) {

				// Only exactly 1 counts as success; a count of 0 or 2, for example, falls to the
				// failure branch. Success sets result code 1 for the caller before leaving, while
				// failure finishes without setting a result.
				if (i == 1) {
					Toast.makeText(XueYeHDeditReplyActivity.this.getBaseContext(), "修改成功！",Toast.LENGTH_SHORT).show();
					XueYeHDeditReplyActivity.this.setResult(1);
					XueYeHDeditReplyActivity.this.onBackPressed();

				} else {
					Toast.makeText(XueYeHDeditReplyActivity.this.getBaseContext(), "修改失败！",Toast.LENGTH_SHORT).show();
					XueYeHDeditReplyActivity.this.finish();
				}

			}

					  
		  };
		  btSure=(Button) findViewById(R.id.xsjz_hd_bt_tijiao);
		  btSure.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap calls start on the one executor built above, using whatever text
					// the box holds then.
					peEditReply.start();
					
				}
			});
	}
	
	
	
}
