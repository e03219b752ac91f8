/*
 * Feeds a ListView with contact groups, one row per IM_Group, each showing its zm label and the
 * count IMFriendCache.getNumber returns for it. The owner loads data through setvGroup and marks
 * one row with setSelectedPosition; neither setter refreshes the list, so both show on the next
 * bind. The highlighted row's arrow opens a side menu: it applies menuParams to menu, plays the
 * to_right animation and sets content's width to screenWidth. That click sets flag to 1, and from
 * then on every bind paints the arrows white.
 */
package com.dortavo.znpc.android.hudong.lianxiren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMFriendCache;

import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

public class HuDongLianXiRenGroupAdapter extends BaseAdapter{
	private Context mContext;
	private LinearLayout.LayoutParams menuParams;
	private View content;
	private View menu;
	private ImageView ivArrow;
	private int screenWidth;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	/**
	 * On a first load setvGroup sets this to the number of groups that have a parent; otherwise it
	 * stays -1.
	 */
	private int index = -1;
	private LayoutInflater minflater;
	private List<IM_Group> vGroup;
	private ListView lv;
	private IM_Group pGroup;
	/**
	 * 0 until the highlighted row's arrow is clicked, then 1; getView reads it to blank the
	 * arrows.
	 */
	private int flag;
	public HuDongLianXiRenGroupAdapter(Context context, LinearLayout.LayoutParams menuParams, View content, View menu,
			int screenWidth, ImageView ivArrow,List<IM_Group> vGroup,ListView lv) {
		mContext = context;
		this.menuParams = menuParams;
		this.content = content;
		this.menu = menu;
		this.screenWidth = screenWidth;
		this.ivArrow = ivArrow;
		this.vGroup = vGroup;
		this.lv = lv;
		minflater = LayoutInflater.from(mContext);
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<IM_Group> getvGroup() {
		return vGroup;
	}

	/**
	 * On a first load only groups whose parent is null are kept. For example, 5 groups with 2
	 * roots give a 2-item list and index 3. When nothing is kept, because this is not a first load
	 * or there are no roots, the given list is stored as it is, which may be null.
	 */
	public void setvGroup(List<IM_Group> vGroup,boolean isFirstLoad) {
		List<IM_Group> listFinal = new ArrayList<IM_Group>();
		if(isFirstLoad&&vGroup!=null){
			for(IM_Group g : vGroup){
				if(g.getParent()==null){
					listFinal.add(g);
				}
			}
			int cz = vGroup.size() - listFinal.size();
			this.setIndex(cz);
		}
		if(Utils.isEmpty(listFinal)){
			this.vGroup = vGroup;
		}else{
			this.vGroup = listFinal;
		}
		
	}


	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return this.getvGroup()!=null?this.getvGroup().size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder holder ;
		if(convertView == null){
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.hudong_lianxiren_list_item, null);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_hudong_lianxiren_title);
			holder.tvZaixian = (TextView)convertView.findViewById(R.id.tv_hudong_lianxiren_zaixian);
			holder.ivArrow = (ImageView)convertView.findViewById(R.id.iv_hudong_lianxiren_arrow);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		
		IM_Group group = this.getvGroup().get(position);
		String zm = group.getZm();
		holder.tvTitle.setText(zm);
		String zaixian = IMFriendCache.cache.getNumber(group);
		holder.tvZaixian.setText(zaixian);
		group.getNewMsgNum();
		ImageView ivArrow = (ImageView)convertView.findViewById(R.id.iv_hudong_lianxiren_arrow);
		// Only the highlighted row gets the arrow listener and the blue text.
		if(selectedPosition == position){
			ivArrow.setBackgroundResource(R.drawable.circle_arrow_right);
			holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.yxx_title_blue_bg));
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.yxx_title_blue_bg));
			if(this.getFlag() == 0){
				ivArrow.setBackgroundResource(R.drawable.circle_arrow_right);
			}
			ivArrow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menu.setLayoutParams(menuParams);
					Animation tr = AnimationUtils.loadAnimation(mContext, R.anim.to_right);
					menu.startAnimation(tr);
					content.getLayoutParams().width = screenWidth;
					// Once flag is 1, later binds paint every arrow white, the highlighted row's
					// included.
					HuDongLianXiRenGroupAdapter.this.setFlag(1);
				}
			});
			
		}else{
			ivArrow.setBackgroundColor(Color.WHITE);
			// A recycled view may still carry the listener set while it was highlighted; making
			// the arrow unclickable keeps that listener from firing on this row.
			holder.ivArrow.setClickable(false);
			holder.tvTitle.setTextColor(Color.DKGRAY);
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.gray));
		}
		// This check runs after both branches, so a flag of 1 also overrides the arrow drawable
		// set for the highlighted row.
		if(this.getFlag() == 1){
			ivArrow.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	class viewHolder{
		private TextView tvTitle;
		private TextView tvZaixian;
		private ImageView ivArrow;
	}
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
