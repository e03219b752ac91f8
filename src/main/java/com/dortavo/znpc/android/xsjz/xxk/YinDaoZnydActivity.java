/*
 * Shows a table of placeholder rows, each with a checkbox and four blank text columns. Tapping a
 * row toggles its check, and the header checkbox checks or unchecks every row. Selection lives in
 * the activity-level isSelected map keyed by row position. The adapter, the row click listener and
 * the header button each fill or change that map, then call notifyDataSetChanged so getView
 * redraws the checkboxes from it. Column widths are multiples of one tenth of the screen width,
 * split 1:3:2:2:2 for both header and rows.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.view.HVListView;

import java.util.ArrayList;
import java.util.HashMap;

public class YinDaoZnydActivity extends Activity {
	private HVListView mListView1;
	private LayoutInflater mInflater1;
	private DataAdapter1 adapter;
	private ViewHolderZnyd holder;
	
	private HashMap map;
	/**
	 * Rows carry no content: init_data fills this with empty maps, one per row.
	 */
	private ArrayList<HashMap> data;
	private DisplayMetrics dm;
	private int w;
	private Button button;
	/**
	 * Whether the last header click selected every row; starting false makes the first click
	 * select all.
	 */
	private boolean xuan=false;
	
	private HashMap<Integer, Boolean> isSelected;
	/**
	 * Number of rows shown. init_data creates this many maps, and the adapter constructor lowers
	 * it to the list size if larger.
	 */
	private int hang=10;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_znyd);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For a 1080-pixel-wide screen w is 108, so the columns get 108, 324, 216, 216 and 216
		// pixels, summing to the full width. Integer division drops any remainder, so 1085 pixels
		// still gives 108.
		w = dm.widthPixels / 10;
		init_data();
		button = (Button) findViewById(R.id.item1znyd);
		// Header checkbox toggles selection of all rows
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh map replaces the current one rather than being edited. getView and
				// ItemClickEvent read the field, so they see the new map, which holds an entry for
				// every index of data.
				isSelected = new HashMap<Integer, Boolean>();
				if(xuan==false){
				for(int i=0;i<data.size();i++)
				{
					isSelected.put(i, true);
					adapter.notifyDataSetChanged();
				              }xuan=true;}
				else{
					for(int i=0;i<data.size();i++){
						isSelected.put(i, false);
						adapter.notifyDataSetChanged();
					}xuan=false;
				}
			}
		});
		mListView1 = (HVListView) findViewById(android.R.id.list);
		
		CheckBox t11 = (CheckBox) findViewById(R.id.item1znyd);
		TextView t12 = (TextView) findViewById(R.id.item2znyd);
		TextView t13 = (TextView) findViewById(R.id.item3znyd);
		TextView t14 = (TextView) findViewById(R.id.item4znyd);
		TextView t15 = (TextView) findViewById(R.id.item5znyd);
		t11.setWidth(w);
		t12.setWidth(w * 3);
		t13.setWidth(w * 2);
		t14.setWidth(w * 2);
		t15.setWidth(w * 2);

		mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_zhinengyindao);
		mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);
		adapter = new DataAdapter1(this, data);
		mListView1.setAdapter(adapter);
		mListView1.setOnItemClickListener(new ItemClickEvent());
		// getView inflates rows with this activity-level inflater, not the adapter's own
		// mInflater, so this must be set before the list draws any row.
		mInflater1 = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void init_data() {
		data = new ArrayList<HashMap>();
		
		for (int i = 0; i < hang; i++) {
			map = new HashMap();
						data.add(map);
		}
	}

	
	private class DataAdapter1 extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		ArrayList<HashMap> mData;

		public DataAdapter1(Context context, ArrayList<HashMap> data) {
			this.mContext = context;
			this.mData = data;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Keeping getCount no larger than data.size() ensures every shown position has an
			// isSelected entry. getView and onItemClick unbox that entry, and a missing key would
			// throw NullPointerException.
			if (hang > mData.size())
				hang = mData.size();
			isSelected = new HashMap<Integer, Boolean>();
			System.out.println("put");
			System.out.println("data.size()="+data.size());
			for (int i = 0; i < data.size(); i++) {
				System.out.println("select——put");
				isSelected.put(i, false);

			}

		}

		@Override
		public int getCount() {
			return hang;
		}

		@Override
		public Object getItem(int position) {

			// Rows are identified only by position: getItem returns null and every id is 0, and
			// the click listener ignores the id argument.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				
					convertView = mInflater1
							.inflate(R.layout.xsjz_yd_znyd_item, null);
					
					// holder is an activity field overwritten on each call, so it describes only
					// the row being bound in this call.
					holder = new ViewHolderZnyd();
					holder.item1znyd = (CheckBox) convertView.findViewById(R.id.item1znyd);
					holder.item2znyd = (TextView) convertView
							.findViewById(R.id.item2znyd);
					holder.item3znyd = (TextView) convertView
							.findViewById(R.id.item3znyd);
					holder.item4znyd = (TextView) convertView
							.findViewById(R.id.item4znyd);
					holder.item5znyd = (TextView) convertView
							.findViewById(R.id.item5znyd);

					convertView.setTag(holder);
					
				
			} else {
				
				
					holder = (ViewHolderZnyd) convertView.getTag();
				
			}

			
				// Making the row checkbox non-clickable lets taps reach the list's item click
				// listener, which flips the state; the checkbox only mirrors isSelected.
				holder.item1znyd.setClickable(false);
				holder.item1znyd.setChecked(isSelected.get(position));
				holder.item1znyd.setWidth(w);
				holder.item1znyd.setHeight(w);
				holder.item2znyd.setWidth(w * 3);
				holder.item3znyd.setWidth(w * 2);
				holder.item4znyd.setWidth(w * 2);
				holder.item5znyd.setWidth(w * 2);
				for(int i=0;i<hang;i++){
				holder.item2znyd.setText("");
				holder.item3znyd.setText("");
				holder.item4znyd.setText("");
				holder.item5znyd.setText("");}
				// Alternates row backgrounds: positions 1, 3, 5 get listview_color_1 and 0, 2, 4
				// get listview_color_2.
				if (position % 2 != 0) {
					convertView.setBackgroundResource(R.drawable.listview_color_1);
				} else {
					convertView.setBackgroundResource(R.drawable.listview_color_2);
				}

			
			return convertView;
		}
	
	}

	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The Boolean is unboxed here. This works because every position below getCount has an
			// entry put by the constructor or the header button.
			if (isSelected.get(position) == true) {
				isSelected.put(position, false);
				System.out.println("position:" + position + "false");
			} else {
				isSelected.put(position, true);
				System.out.println("position:" + position + "true");
			}
			adapter.notifyDataSetChanged();
		}

	}
	
	class ViewHolderZnyd {
		CheckBox item1znyd;
		TextView item2znyd;
		TextView item3znyd;
		TextView item4znyd;
		TextView item5znyd;
		
	}
}
