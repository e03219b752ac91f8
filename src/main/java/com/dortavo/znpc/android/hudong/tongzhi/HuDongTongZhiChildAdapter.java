package com.dortavo.znpc.android.hudong.tongzhi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.BadgeView;

import eb.pub.Utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 互动通知的子列表adapter
 *
 */
@SuppressLint("SimpleDateFormat")
public class HuDongTongZhiChildAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater minflater;
	private List<YXXPushMessage> pmag;
	private boolean isShowDel;
	private Map<Integer,Boolean> checkMap;
	private Map<Integer,Integer> checkStates;
	private CheckBox cbTz;
	
	
	/**
	 * A null list is replaced by an empty one. Check states are keyed by position 0..size-1 and
	 * fixed here: VISIBLE when isShowDel is set, otherwise GONE. Rows added to the list later
	 * have no entry and fall back to GONE.
	 */
	public HuDongTongZhiChildAdapter(Context context,List<YXXPushMessage> ListPm,boolean isShowDel,Map<Integer,Boolean> map){
		this.mContext = context;
		this.minflater = LayoutInflater.from(context);
		if(ListPm!=null){
			this.pmag = ListPm;
		}else{
			this.pmag = new ArrayList<YXXPushMessage>();
		}
		this.isShowDel = isShowDel;
		this.checkMap = map;
		checkStates = new HashMap<Integer, Integer>();
		if(this.isShowDel){
			if(ListPm==null){
				pmag = new ArrayList<YXXPushMessage>();
			}
			for(int j = 0 ;j<pmag.size();j++){
				checkStates.put(j, CheckBox.VISIBLE);
			}
		}else{
			if(ListPm==null){
				pmag = new ArrayList<YXXPushMessage>();
			}
			for(int j = 0 ;j<pmag.size();j++){
				checkStates.put(j, CheckBox.GONE);
			}
		}
	}
	@Override
	public int getCount() {
		return this.pmag.size();
	}

	@Override
	public Object getItem(int position) {
		return pmag.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if(convertView==null){
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.hudong_tongzhi_childlist_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_tz_item_title);
			holder.tvNr = (TextView) convertView.findViewById(R.id.tv_tz_item_nr);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_tz_item_time);
			holder.imgTzType = (ImageView) convertView.findViewById(R.id.img_hudong_tongzhi_type);
			holder.bgNoReadMsg = new BadgeView(mContext, holder.tvTitle);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		// The checkbox is looked up on every bind instead of being kept in the holder. cbTz
		// therefore always refers to the last row bound.
		cbTz = (CheckBox) convertView.findViewById(R.id.cb_hudong_tongzhi);
			if(isShowDel){
				// The map must hold a value for every position. A missing key unboxes null and
				// throws NullPointerException.
				cbTz.setChecked(checkMap.get(position));
			}
			if(checkStates.get(position)!=null){
				cbTz.setVisibility(checkStates.get(position));
			}else{
				cbTz.setVisibility(CheckBox.GONE);
			}
		YXXPushMessage pm = pmag.get(position);
		holder.imgTzType.setVisibility(View.VISIBLE);
		holder.bgNoReadMsg.setText("未读");
		// The first matching type picks the icon, so the order of these checks decides which icon
		// a message with several flags gets.
		if(pm.isNotice()){
			holder.imgTzType.setImageResource(R.drawable.tz_jinji);
		}else if(pm.isSys()){
			holder.imgTzType.setImageResource(R.drawable.tz_xitong);
		}else if(pm.isGg()){
			holder.imgTzType.setImageResource(R.drawable.tz_gonggao);
		}else if(pm.isInformation()){
			holder.imgTzType.setImageResource(R.drawable.tz_zhixun);
		}else if(pm.isCj()){
			holder.imgTzType.setImageResource(R.drawable.tz_chengji);
		}else if(pm.isZy()){
			holder.imgTzType.setImageResource(R.drawable.zy_chengji);
		}else if(pm.isTishen()){
			holder.imgTzType.setImageResource(R.drawable.tz_sjzy);
		}else if(pm.isFuxi()){
			holder.imgTzType.setImageResource(R.drawable.tz_fxrw);
		}else if(pm.isWeike()){
			holder.imgTzType.setImageResource(R.drawable.tz_wkzy);
		}else if(pm.isShijuan()){
			holder.imgTzType.setImageResource(R.drawable.tz_sjzy);
		}else if(pm.isJpbg()){
			holder.imgTzType.setImageResource(R.drawable.tz_jpbg);
		}
		// System messages never show the unread badge, whatever their read flag.
		if(!pm.isRead()&&!pm.isSys()){
			holder.bgNoReadMsg.show();
		}else{
			holder.bgNoReadMsg.hide();
		}
		String title = pm.getTitle();
		// A null or empty title falls back to the message content.
		if(title==null){
			title = pm.getNr();
		}else if(title.equals("")){
			title = pm.getNr();
		}
		holder.tvTitle.setText(title);
		Timestamp tt = pm.getPushTime();
		// Minute precision, 24-hour clock. getPushTime() must not be null, since format() throws
		// on it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String tsStr = sdf.format(tt);
		holder.tvTime.setText(tsStr);
		String msg = pm.getNr();
		if(msg==null){
			msg = "";
		}
		msg = AppMethod.delHTMLTag(msg);
		// Type 2 shows its description, or a placeholder when the description is empty. Any other
		// type shows the content with HTML tags stripped.
		if(!SysMsg.isMe(pm)){
			if(pm.getTy()!=2){
				holder.tvNr.setText(msg);
			}else{
				if(Utils.isEmpty(pm.getDes())){
					holder.tvNr.setText("点击查看详情...");
				}else{
					holder.tvNr.setText(pm.getDes());
				}
			}
		}else{
			holder.tvNr.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class viewHolder{
		private TextView tvNr;
		private TextView tvTime;
		private TextView tvTitle;
		private ImageView imgTzType;
		private BadgeView bgNoReadMsg;
	}

}
