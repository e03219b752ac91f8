/*
 * Shows one discussion topic and its replies in a paged list. The topic id is read from the
 * "znpc_sp" preferences under "topicId". refresh() fetches the topic by that id, then the window
 * of rows bounded by offset and hang, and appends them to rowdata; hang drops to the row count
 * when fewer rows arrive. The footer click widens hang by 20 and loads the next window. Rows
 * written by the logged-in user get an edit button that opens the topic or reply editor. Column
 * widths are multiples of one sixteenth of the screen width.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.view.HVListView;
import com.dortavo.znts.hd.client.service.TopicService;
import com.dortavo.znts.hd.shared.model.HD_Topic;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.FindSqlParam;
import eb.dao.FindSqlParamGener;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XueYeHDTopicActivity extends Activity {
	
	private HVListView mListView1;
	private ImageButton btBack;
	private Button btHuitie;
	private	DataAdapter1 mAdapter;
	private LayoutInflater mInflater1;
	private ViewHolderTopic holder;
	private List<Map<String, Object>> rowdata= new ArrayList<Map<String, Object>>();
	private View view;
	private TextView textMore;
	/**
	 * offset and hang bound the window that refresh requests: it starts at offset and holds
	 * hang+1-offset rows.
	 */
	private int offset=0;
	/**
	 * rowSize is the number of rows loaded so far; hang is also the row count the adapter reports.
	 */
	private int rowSize;
	private int hang;
	private DisplayMetrics dm;
	private int w;
	private TextView edTitle;
	private String topicId;
	/**
	 * Holds the id of the row whose edit button was last pressed; it is set just before an editor
	 * screen is started.
	 */
	static String replyId;
	private SharedPreferences mPerferences;
	private SharedPreferences.Editor mEditor;
	private HD_Topic topic;
	private boolean forMobile=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView; setFeatureInt then installs xy_top as the title
		// bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_hudong_topic);
		
		//保存topicid
		mPerferences=getSharedPreferences("znpc_sp",MODE_PRIVATE);
		mEditor=mPerferences.edit();
		//自定义标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		// Computes w before initData uses it for the header widths.
		fenbl();
		edTitle=(TextView)findViewById(R.id.xsjz_center);
		edTitle.setText("学业互动");
		impButton();
		initData();
	}
	//加载listview数据
		private void initData(){
			Log.v("initData", "initData");
			mListView1=(HVListView)findViewById(android.R.id.list);
			mListView1.mListHead = (LinearLayout)findViewById(R.id.xsjz_head_hudong_topic);
			mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon); 
			//设置标题长短
			TextView t11=(TextView) findViewById(R.id.item1hdtopic);
			TextView t12=(TextView) findViewById(R.id.item2hdtopic);
			TextView t13=(TextView) findViewById(R.id.item3hdtopic);
			// Widths of 1, 11 and 4 times w fill the 16 parts of the screen width, matching the
			// widths getView sets on each row.
			t11.setWidth(w);
			t12.setWidth(w*11);
			t13.setWidth(w*4);
			//listview加载更多
			addPageMore();
			//加载数据
			mAdapter = new DataAdapter1();
			mListView1.setAdapter(mAdapter);
			mInflater1=(LayoutInflater) XueYeHDTopicActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowdata.clear();
			// With offset 0 and hang 20, the first request asks for 20+1-0 = 21 rows.
			hang=20;
			//刷新
			refresh();
		}

		private void addPageMore(){
			view = LayoutInflater.from(this).inflate(R.layout.list_page_load,null);
			textMore = (TextView) view.findViewById(R.id.more_id);
			mListView1.addFooterView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The window grows only while the last load filled it. For example, hang 20
					// becomes 40 and offset becomes 21, so refresh asks for 40+1-21 = 20 rows
					// starting at 21.
					if(hang<rowSize){
						hang=hang+20;
						// getCount already returns the larger hang here, so positions past the end
						// of rowdata show no content until doResult notifies again.
						mAdapter.notifyDataSetChanged();
						offset = hang-19;
						refresh();
					}
				}
			});
		}
		
		private void refresh() {
			ProgressExecutor<PagingRowSet> peHDTopic=new ProgressExecutor<PagingRowSet>(XueYeHDTopicActivity.this) {
				private BaseRowSet rs;
				@Override
				public PagingRowSet execute() throws Exception {
					Log.v("runnable", "runnable-run");
					// 查询条件
					FindSqlParamGener gener = FindSqlParamGener.genAndGener();
					gener.addParam(new FindSqlParam("a.status<?", (short) 3));
					PagingQueryParam queryObject = new PagingQueryParam(offset, hang+1-offset, gener);
					
					// The id is read on the worker thread on every refresh; the fetched topic
					// gives both the title shown in doResult and the id passed to queryTopic.
					topicId = mPerferences.getString("topicId", "");
					topic=new HD_Topic();
					//通过id获取topic
					topic.setId(topicId);
					TopicService topicService = ClientFactory.createService(TopicService.class);
					topic=topicService.getTopic(topic);
					topicId=topic.getId();
					return topicService.queryTopic(topicId, queryObject, forMobile);
				}

				@Override
				public void doResult(PagingRowSet topicData) {
					edTitle.setText(topic.getSubject()+"");
					rs = topicData.getData();
					// Rows are appended, not replaced, so each page adds to what earlier refreshes
					// loaded.
					if (rs.next()) {
						do{
							Map<String, Object> row = new HashMap<String, Object>();
							row.put("content", rs.getString("content"));
							row.put("id", rs.getString("id"));
							row.put("subject",rs.getString("subject"));
							row.put("authorid", rs.getString("authorid"));
							row.put("createtime", rs.getString("createtime"));
							row.put("author", rs.getString("author"));
							rowdata.add(row);
						}
						while(rs.next());
						}
					else {
						System.out.println("NO DATA!");
					}
					
					/**
					 * 数据限制
					 */
					rowSize=rowdata.size();
					// A short load shrinks hang to the row count, which blanks the footer text and
					// stops further loads. With 13 rows in total, hang becomes 13; with 21 rows,
					// hang stays 20 and the next click loads more, since 20 < 21.
					if(rowSize<hang){
						hang=rowSize;
						textMore.setText("");
						Log.v("logcat", "hang="+rowSize);
					}else{
						textMore.setText("加载更多的数据...");
					}
					mAdapter.notifyDataSetChanged();	
				}

			};
			peHDTopic.start();
		}

	//设置按钮监听
	@SuppressLint("WrongViewCast")
	private void impButton(){
		btBack=(ImageButton)findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				onBackPressed();
			}
		});
		// The header's third column is also a button; it opens the new-reply screen with request
		// code 1.
		btHuitie=(Button)findViewById(R.id.item3hdtopic);
		btHuitie.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(XueYeHDTopicActivity.this,XueYeHDnewReplyActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}
	//适配屏幕分辨率
		private void fenbl(){
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// One sixteenth of the display width in pixels, using integer division: 1080 / 16 =
			// 67.
			w=dm.widthPixels/16;
		}
	
	protected void onResume() {
		super.onResume();
		}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from a screen started here reloads a first page from offset 0 with rowdata
		// emptied.
		if(requestCode==1&&resultCode==1){
			rowdata.clear();
			offset=0;
			hang=20;
			refresh();
			}
		}
	
	private class DataAdapter1 extends BaseAdapter{

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public int getCount() {
			// Uses hang rather than rowdata.size(), so the list length follows the paging window.
			return hang;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			String userid=LoginUser.getUserid();
			if(convertView == null){
				convertView = mInflater1.inflate(R.layout.xsjz_hudong_topic_item, null);
				holder = new ViewHolderTopic();
				holder.item1hdtopic=(TextView) convertView.findViewById(R.id.item1hdtopic);
				holder.item2hdtopic=(TextView) convertView.findViewById(R.id.item2hdtopic);
				holder.item3hdtopic=(Button) convertView.findViewById(R.id.item3hdtopic);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolderTopic) convertView.getTag();
			}
			holder.item1hdtopic.setWidth(w);
			holder.item2hdtopic.setWidth(w*11);
			holder.item3hdtopic.setWidth(w*4);
			holder.item1hdtopic.setText("");
			holder.item2hdtopic.setText("");
			holder.item3hdtopic.setVisibility(View.GONE);
			
			// Scans every loaded row to find the one at this position. Each pass writes the row
			// number, and only the pass where i equals position fills in the content and the edit
			// button.
			for(int i=0;i<rowdata.size();i++){
				holder.item1hdtopic.setText(String.valueOf(position+1));
				final Map<String, Object> row=rowdata.get(i);
				if(position==i){
					Spanned textCon=Html.fromHtml(""+ row.get("content"));
					holder.item2hdtopic.setText(textCon);
					String authorid=""+ row.get("authorid");
					// The edit button appears only on rows whose authorid string equals the
					// logged-in user id.
					if(userid.equals(authorid)){
						Log.v("logcat", "Topic-hang="+i+"equals");
						holder.item3hdtopic.setVisibility(View.VISIBLE);
						holder.item3hdtopic.setText("编辑");
						holder.item3hdtopic.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v){
								replyId=""+String.valueOf(row.get("id"));
								Log.v("position", "position="+position);
								// Position 0 is treated as the topic itself and opens the topic
								// editor; any other position opens the reply editor. Both use
								// request code 1, which onActivityResult handles.
								if(position==0){
									Intent intent = new Intent(XueYeHDTopicActivity.this,XueYeHDeditTopicActivity.class);
									startActivityForResult(intent, 1);
								}else{
									Intent intent = new Intent(XueYeHDTopicActivity.this,XueYeHDeditReplyActivity.class);
									startActivityForResult(intent, 1);
								}
							}
						});
					}else{
						Log.v("logcat", "Topic-hang="+i+"!equals");
						holder.item3hdtopic.setVisibility(View.GONE);
					}
				}
			}
			//设置item的背景颜色
			if (position%2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}

	}
	
	class ItemClickEvent implements android.widget.AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Stores the selected row's id under the same "topicId" key that refresh reads; commit
			// writes it synchronously.
			Map<String, Object> row=rowdata.get(position);
			String topicId=""+row.get("id");
			Log.v("tag", "选中第"+String.valueOf(position+1)+"行");
			mEditor.putString("topicId",topicId);
			mEditor.commit();
		}
	}
	
	class ViewHolderTopic{
		public TextView item1hdtopic,item2hdtopic;
		public Button item3hdtopic;
	}
}
