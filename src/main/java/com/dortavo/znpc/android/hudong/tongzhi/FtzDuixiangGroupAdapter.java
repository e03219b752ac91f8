/*
 * Lists the groups held in the shared IMFriendCache.cache and reads the cache on every call
 * instead of keeping its own copy. getCount sizes the list from cache.values(), while getItem and
 * getView index into cache.sequenceValues(), so both views of the cache must hold the same number
 * of entries for every position to be valid. Each row shows the group's zm text, an online/friend
 * count and a new-message badge. The row at selectedPosition is drawn in highlight colours.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.view.BadgeView;

import java.util.List;

public class FtzDuixiangGroupAdapter extends BaseAdapter{
	private Context mContext; 
	private LinearLayout.LayoutParams menuParams;
	private LayoutInflater minflater;
	//被选中的位置
	private int selectedPosition = -1;	
	private int flag;
	private View content;
	private int screenWidth;
	private View menu;
	public FtzDuixiangGroupAdapter(Context context,LinearLayout.LayoutParams menuParams ,View content,View menu,int screenWidth){
		this.mContext = context;
		this.menuParams = menuParams;
		this.content = content;
		this.menu = menu;
		this.screenWidth = screenWidth;
		minflater = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		// The count comes from values(), not from the sequenceValues() list that getView indexes,
		// so a size difference between the two makes getView ask for a missing position.
		return IMFriendCache.cache.values()!=null?IMFriendCache.cache.values().size():0;
	}

	@Override
	public Object getItem(int position) {
		 List<IM_Group> vGroup = IMFriendCache.cache.sequenceValues();
		 // A null list gives null instead of throwing, but an out-of-range position still throws.
		 return vGroup!=null?vGroup.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row position, so ids shift whenever the cache order changes.
		return position;
	}	
	

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		// A row is inflated only when there is no recycled view; the holder kept in the view's tag
		// avoids repeated findViewById calls on recycled rows.
		if(convertView==null){
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.chuangjian_taolunzhu_group_list_item, null);
			holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rl_hudong_taolunzu_grouplist_item);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_taolunzu_title);
			holder.tvZaixian = (TextView) convertView.findViewById(R.id.tv_hudong_taolunzu_zaixian);
			// The badge is attached to the online-count text view and is created once per inflated
			// row, then reused with it.
			holder.bgNewMsg = new BadgeView(mContext, holder.tvZaixian);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		List<IM_Group> vGroup = IMFriendCache.cache.sequenceValues();
		// Unlike getItem, there is no null check here.
		IM_Group group = vGroup.get(position);
		String zm = group.getZm();
		holder.tvTitle.setText(zm);
		int onLineCount = group.getOnlineNum();
		int friendCount = group.getFriendNum();
		// Builds "online/total"; for example, 3 online of 12 friends gives "3/12".
		String zaixian = new StringBuilder().append(onLineCount).append("/").append(friendCount).toString();
		holder.tvZaixian.setText(zaixian);
		int newMsgNum = group.getNewMsgNum();
		holder.bgNewMsg.setText(String.valueOf(newMsgNum));
		// The badge text is always set, but the badge is shown only for a positive count, so zero
		// or a negative count leaves it hidden.
		if(newMsgNum>0){
			holder.bgNewMsg.show();
		}else{
			holder.bgNewMsg.hide();
		}
		holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.left_bg));
		// Both branches set the background and both text colours, so a recycled row never keeps
		// the highlight from the position it showed before.
		if(selectedPosition == position){
			holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.left_selected_bg));
			holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.yxx_title_blue_bg));
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.yxx_title_blue_bg));
		}else{
			holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.left_bg));
			holder.tvTitle.setTextColor(Color.DKGRAY);
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.gray));
		}
		return convertView;
	}
	/**
	 * 设置被选中的item对应的position
	 * @param position
	 */
	public void setSelectedPosition(int position) {  
        // This only stores the index; rows are redrawn in the new colours only after the adapter
        // is notified of a data change.
        selectedPosition = position;      
	}
	public int getFlag(){
		return flag;
	}
	public void setFlag(int flag){
		this.flag = flag;
	}
	/**
	 * One holder is made per inflated row and travels with it through recycling.
	 */
	class viewHolder{
		private RelativeLayout rlContainer;
		private TextView tvTitle;
		private BadgeView bgNewMsg;
		private TextView tvZaixian;
	}
	
}
