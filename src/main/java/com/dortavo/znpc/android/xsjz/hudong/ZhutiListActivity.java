/*
 * Shows a list of forum topics passed in through the launching Intent, and opens a detail screen
 * for the tapped topic. onCreate reads the extras first (initData), then builds the custom-title
 * layout, looks up the views (initView) and binds the adapter (initViewData), so rowdata and ftm
 * are set before any view uses them. Each topic is a Map keyed by field name. The adapter renders
 * five of its fields per row, and a tap forwards the whole map to ZhutineirongActivity under the
 * "row" extra.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znts.hd.shared.model.ForumTreeModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZhutiListActivity extends Activity {
	private ListView lvZtlist;
	/**
	 * Topic rows from the "rowdata" extra. When the extra is missing this becomes an empty list,
	 * so the screen shows no rows instead of failing.
	 */
	private List<Map<String, Object>> rowdata;
	/**
	 * Forum node whose name becomes the title; when it is null, a fixed label is shown instead.
	 */
	private ForumTreeModel ftm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initData();
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, or the window rejects
		// it. setFeatureInt then installs the xy_top layout, whose title and back views initView
		// looks up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hdzt_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		initView();
		initViewData();
	}

	private void initData() {
		if (getIntent() != null) {
			Bundle bl = getIntent().getExtras();
			if (bl != null) {
				 rowdata = (List<Map<String, Object>>) bl.get("rowdata");
				 ftm=(ForumTreeModel) bl.get("ftm");
			}
			if (rowdata == null) {
				rowdata = new ArrayList<Map<String, Object>>();
			}
		}
	}

	private void initView() {
		lvZtlist=(ListView) findViewById(R.id.lv_hdzt);
		TextView edTitle=(TextView) findViewById(R.id.xsjz_center);
		if(ftm==null){
			edTitle.setText("全部");
		}else{
			// Joining with "" turns a null name into the text "null" instead of throwing.
			edTitle.setText(""+ftm.getName());
		}
		ImageButton btTkRight=(ImageButton) findViewById(R.id.xsjz_back);
		btTkRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initViewData() {
		ZtListAdapter adapter=new ZtListAdapter(rowdata, this);
		lvZtlist.setAdapter(adapter);
		lvZtlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition goes to the adapter's getItem, so this is the same map the row
				// displays.
				Map<String, Object> row=(Map<String, Object>) parent.getItemAtPosition(position);
				Intent intent=new Intent(ZhutiListActivity.this,ZhutineirongActivity.class);
				// Casting to Serializable lets the map travel in the Intent; it throws
				// ClassCastException if the concrete map class is not Serializable.
				intent.putExtra("row", (Serializable)row);
				startActivity(intent);
			}
		});
	}
	
	class ZtListAdapter extends BaseAdapter{
		private List<Map<String, Object>> ztList;
		private LayoutInflater inflater;
		public ZtListAdapter(List<Map<String, Object>> _ztList,Context context){
			if(_ztList!=null){
				this.ztList=_ztList;
			}else{
				this.ztList=new ArrayList<Map<String,Object>>();
			}
			inflater=LayoutInflater.from(context);
		}
		public int getCount() {
			return ztList.size();
		}

		public Object getItem(int position) {
			return ztList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		class ViewHolder{
			TextView tvZt,tvFtr,tvFtsj,tvHfr,tvHfsj;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        // A new row is inflated and its five TextViews are cached in a holder stored as the
	        // tag. A recycled row reuses that holder and skips findViewById.
	        if (convertView == null) {
	        	convertView=inflater.inflate(R.layout.hdzt_item, null);
	        	holder=new ViewHolder();
				holder.tvZt = (TextView) convertView.findViewById(R.id.tv_hdzt_item_zt);
	        	holder.tvFtr = (TextView) convertView.findViewById(R.id.tv_hdzt_item_ftr);
	        	holder.tvFtsj = (TextView) convertView.findViewById(R.id.tv_hdzt_item_ftsj);
	        	holder.tvHfr = (TextView) convertView.findViewById(R.id.tv_hdzt_item_hfr);
	        	holder.tvHfsj = (TextView) convertView.findViewById(R.id.tv_hdzt_item_hfsj);
	        	convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        Map<String, Object> row=ztList.get(position);
	        // Every field falls back to a placeholder when its key is absent or null, so a
	        // recycled row never keeps text from an earlier topic.
	        if(row.get("subject")!=null){
	        	holder.tvZt.setText("主题:"+row.get("subject"));
	        }else{
	        	 holder.tvZt.setText("主题:未知");
	        }
	        if(row.get("authorname")!=null){
	        	holder.tvFtr.setText("发帖人:"+row.get("authorname"));
	        }else{
	        	holder.tvFtr.setText("发帖人:未知");
	        }
	        if(row.get("createtime")!=null){
	        	String createtimeStr = ""+row.get("createtime");
	        	holder.tvFtsj.setText("发帖时间:"+createtimeStr);
	        }else{
	        	holder.tvFtsj.setText("发帖时间:未知");
	        }
	        if(row.get("modifiedid")!=null){
	        	holder.tvHfr.setText("回复人："+row.get("modifiedid"));
	        }else{
	        	holder.tvHfr.setText("回复人：无");
	        }
	        if(row.get("modifiedtime")!=null){
	        	holder.tvHfsj.setText("回复时间："+row.get("modifiedtime"));
	        }else{
	        	holder.tvHfsj.setText("回复时间：无");
	        }
			return convertView;
		}
	}
}
