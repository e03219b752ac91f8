/*
 * Fills list rows whose first column is a fixed label and whose remaining columns are built at run
 * time inside a horizontal scroll view that follows the header's scroll view. Each Object[] row
 * gives the label at index 0 and one value per vFsd entry at indices 1 onward, while vFsd itself
 * supplies only the column count. Row views are inflated once, cached through a ViewHolder tag,
 * and have their columns rebuilt on every bind. Column width comes either from the screen size or
 * from avgwidth, chosen by chaochumokuai.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.MyHScrollView;

import java.util.ArrayList;
import java.util.List;

public class FdpmfbFsdAdapter extends BaseAdapter {
	private Context context;
	private List<Object[]> listdata;
	private RelativeLayout rlhead;
	/**
	 * chaochumokuai picks the column width in getView: above zero selects the screen-based width,
	 * otherwise each column uses avgwidth.
	 */
	private int chaochumokuai,avgwidth,otherwidth;
	/**
	 * Only its size is read, and it sets how many value columns each row gets.
	 */
	private List<Double> vFsd;
	/**
	 * Holds the header's scroll view and is looked up again each time a new row view is inflated.
	 */
	private MyHScrollView myhscrollview;
	
	
	/**
	 * The header layout must contain a MyHScrollView with id horizontalScrollView1, and context
	 * must be an Activity because getView casts it to measure the screen.
	 */
	public FdpmfbFsdAdapter(Context context,List<Object[]> listdata,
			List<Double> vFsd,
			RelativeLayout rlhead,int chaochumokuai,int avgwidth,int othewidth) {
		this.setData(listdata, vFsd);
		this.context = context;
		this.rlhead=rlhead;
		this.chaochumokuai=chaochumokuai;
		this.avgwidth=avgwidth;
		this.otherwidth=othewidth;
		
	}
	/**
	 * A null row list becomes an empty list so getCount returns 0, while vFsd is stored as given
	 * in both branches.
	 */
	protected void setData(List<Object[]> listdata,List<Double> vFsd){
		if(listdata!=null){
			this.listdata = listdata;
			this.vFsd =vFsd;
			
		}else{
		this.listdata = new ArrayList<Object[]>();
		this.vFsd =vFsd;
		}
	}
	
	/**
	 * Swaps in the new rows and columns, then asks the attached list to rebind its visible rows.
	 */
	public void changeDataSet(List<Object[]> listdata,List<Double> listFsd){
		this.setData(listdata, listFsd);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return this.listdata.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only newly inflated rows register a scroll listener on the header, so each row view is
		// linked once and keeps that link while it is recycled.
		if(convertView == null){
            LayoutInflater mInflater = LayoutInflater.from(context);  
            convertView = mInflater.inflate(R.layout.fdfx_list_item_top, null);
             MyHScrollView mScrollView1=(MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
             
             viewHolder =new ViewHolder();
             viewHolder.scrollView=mScrollView1;
             viewHolder.edFsd=(TextView) convertView.findViewById(R.id.ed_js_fx_fdpmfb_fsd);
             viewHolder.layoutFsds=(LinearLayout) convertView.findViewById(R.id.layout_js_fdpmfb_item_fsd);
            
            // keep this row's scroll view in step with the header's
            myhscrollview=(MyHScrollView) rlhead.findViewById(R.id.horizontalScrollView1);
            myhscrollview.AddOnScrollChangedListener(new OnScrollChangedListenerImp(mScrollView1));
            convertView.setTag(viewHolder);
            }else{
    			viewHolder = (ViewHolder) convertView.getTag();
    		}
		
		Object[] objs = listdata.get(position);
	
		
		// Index 0 is the row label and the value columns start at index 1, so each row needs at
		// least vFsd.size() + 1 non-null entries.
		viewHolder.edFsd.setText(objs[0].toString());
		
		// One pixel wide and full height, shared by the divider placed before every value column.
		LayoutParams lp1 = new LayoutParams(1,LayoutParams.MATCH_PARENT);
			
		
		// Takes the first value returned by AppMethod.getWidthandHeight, subtracts 92 and divides
		// by 6 with integer division, for example 1080 gives 988 / 6 = 164.
		int width=((AppMethod.getWidthandHeight((Activity) context)[0])-92)/6;
		LayoutParams tvparam=new LayoutParams(width,LayoutParams.WRAP_CONTENT);
		LayoutParams tvparam2=new LayoutParams(avgwidth,LayoutParams.WRAP_CONTENT);
		// A recycled row still holds the previous row's columns, so they are cleared before
		// rebuilding.
		viewHolder.layoutFsds.removeAllViews();
		
		// Both branches add the same divider and label pairs and differ only in the width given to
		// each label.
		if(chaochumokuai>0){
			for(int i=0;i<vFsd.size();i++){
				
				View view=new View(context);
				applyDividerBackground(view);
				view.setLayoutParams(lp1);
				viewHolder.layoutFsds.addView(view);
					TextView modelname=new TextView(context);
					modelname.setLayoutParams(tvparam);
					modelname.setPadding(3, 0, 3, 0);
					modelname.setGravity(Gravity.CENTER);
					modelname.setTextColor(Color.BLACK);
					modelname.setText(objs[i+1].toString());
					modelname.setTextSize(15);
					viewHolder.layoutFsds.addView(modelname);
					
				}
		}else{
			for(int i=0;i<vFsd.size();i++){
				
				View view=new View(context);
				applyDividerBackground(view);
				view.setLayoutParams(lp1);
				viewHolder.layoutFsds.addView(view);
					TextView modelname=new TextView(context);
					modelname.setLayoutParams(tvparam2);
					modelname.setPadding(3, 0, 3, 0);
					modelname.setGravity(Gravity.CENTER);
					modelname.setTextColor(Color.BLACK);
					modelname.setText(objs[i+1].toString());
					modelname.setTextSize(15);
					viewHolder.layoutFsds.addView(modelname);
				
			}
		}
		
		// Even positions use listview_color_1 and odd positions use listview_color_2, giving
		// alternating row backgrounds.
		if(position%2==0){
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		}else{
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}
		viewHolder.layoutFsds.setGravity(Gravity.CENTER);
		return convertView;
	}
	
	/**
	 * Forwards each header scroll offset to one row's scroll view, so scrolling the header moves
	 * every linked row to the same position.
	 */
	class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener{
		MyHScrollView mScrollViewArg;
		public OnScrollChangedListenerImp(MyHScrollView scrollViewar){
			
	        mScrollViewArg = scrollViewar;
	
	    }
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			mScrollViewArg.smoothScrollTo(l, t);
		}
		
	}
	class ViewHolder{
		HorizontalScrollView scrollView;
		TextView edFsd;
		LinearLayout layoutFsds;
		
		
	}
	/**
	 * Gives a divider the background declared in the vertical_layout style.
	 */
	private void applyDividerBackground(View view){
		TypedArray a = context.obtainStyledAttributes(R.style.vertical_layout, new int[]{android.R.attr.background});
		view.setBackgroundDrawable(a.getDrawable(0));
		// Recycled only after the drawable has been read, since the TypedArray must not be used
		// once recycled.
		a.recycle();
	}
	/**
	 * Clears the label text and gives the holder a new, empty LinearLayout that is not attached to
	 * the row's view.
	 */
	protected void resetViewHolder(ViewHolder vh){
		vh.edFsd.setText(null);

		vh.layoutFsds=new LinearLayout(context);
	
	}
	
	
}
