/*
 * Backs a list where each row stands for one list of YXXPushMessage. The constructor replaces a
 * null list with an empty one, so getCount returns 0. getView counts the unread messages in the
 * row's list, capped at 99. It then uses the first message to choose a category title, an icon and
 * the preview text. Any exception while filling a row is printed, and the partly filled row is
 * still returned.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.BadgeView;

import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：互动通知的父列表Adapter
 * <p>
 */
public class HuDongTongZhiGroupAdapter extends BaseAdapter{
	private static final String TAG = "HuDongLianXiRenGroupAdapter";
	private List<List<YXXPushMessage>> vMsg;
	 /**
	  * getView reads these by index: 0 紧急, 1 系统, 2 公告, 3 资讯, 4 成绩, 5 作业.
	  */
	 private int []icons ={R.drawable.tongzhi_jj,R.drawable.tongzhi_xt,
      		R.drawable.tongzhi_gg,R.drawable.tongzhi_zx,R.drawable.tongzhi_cj,R.drawable.tongzhi_zy}; 
	private LayoutInflater minflater;
	private int selectedPosition = -1;
	private int flag;
	private Context mContext;
	
	/**
	 * This leaves vMsg, minflater and mContext null, so only the two-argument constructor makes
	 * getCount and getView usable.
	 */
	public HuDongTongZhiGroupAdapter(){
		
	}
	public HuDongTongZhiGroupAdapter(Context context,List<List<YXXPushMessage>> ListMsgt){
		this.mContext = context;
		if(ListMsgt!=null){
			// The caller's list is kept by reference, so its later changes show up once the
			// adapter is told the data changed.
			this.vMsg = ListMsgt;
		}else{
			this.vMsg = new ArrayList<List<YXXPushMessage>>();
		}
		minflater = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		return vMsg.size();
	}

	@Override
	public Object getItem(int position) {
		return vMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	
	

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if(convertView==null){
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.hudong_tongzhi_list_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_title);
			holder.layoutIcon = (LinearLayout) convertView.findViewById(R.id.layout_hudong_tongzhi_icon);
			holder.tvZaixian = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_zaixian);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_hudong_tongzhi_icon);
			// The unread badge is attached to the icon layout and is made once per inflated row.
			holder.bgNoReadMsg = new BadgeView(mContext, holder.layoutIcon);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		
		List<YXXPushMessage> ListPm = new ArrayList<YXXPushMessage>();
		try{
		ListPm = vMsg.get(position);
		int noReadCount = 0;
		// A null list for this row throws here and is caught, so the recycled row keeps its old
		// texts.
		for (YXXPushMessage yxxPushMessage : vMsg.get(position)) {
			if(!yxxPushMessage.isRead()){
				noReadCount++;
			}
		}
		// Caps the badge; for example, 150 unread messages shows "99".
		if(noReadCount>99){
			noReadCount = 99;
		}
		holder.bgNoReadMsg.setText(String.valueOf(noReadCount));
		// An empty group returns after setting only the badge text, so the title, icon and preview
		// keep whatever the recycled view held.
		if(ListPm==null || ListPm.size()==0){
			return convertView;
		}	
		// The first message in the group decides the category of the whole row.
		YXXPushMessage push = ListPm.get(0);
		// The checks run in this order, so a message that matches several flags takes the first
		// match; one that matches none keeps the recycled view's old title and icon.
		if(push.isNotice()){
			holder.tvTitle.setText("紧急");
			holder.ivIcon.setImageResource(icons[0]);
		}else if(push.isSys()){
			holder.tvTitle.setText("系统");
			holder.ivIcon.setImageResource(icons[1]);
			holder.bgNoReadMsg.hide();
		}else if(push.isGg()){
			holder.tvTitle.setText("公告");
			holder.ivIcon.setImageResource(icons[2]);
			holder.bgNoReadMsg.hide();
		}else if(push.isInformation()){
			holder.tvTitle.setText("资讯");
			holder.ivIcon.setImageResource(icons[3]);
			holder.bgNoReadMsg.hide();
		}else if(push.isCj()||push.isTishen()||push.isFuxi()||push.isWeike()||push.isShijuan()||push.isJpbg()){
			holder.tvTitle.setText("成绩");
			holder.ivIcon.setImageResource(icons[4]);
			holder.bgNoReadMsg.hide();
		}else if(push.isZy()){
			holder.tvTitle.setText("作业");
			holder.ivIcon.setImageResource(icons[5]);
		}
		// This check overrides the hide() calls above: the badge shows whenever the unread count
		// is positive and the first message is not a system one, so 公告, 资讯 and 成绩 rows with unread
		// messages still show it.
		if(noReadCount>0&&!push.isSys()){
			holder.bgNoReadMsg.show();
		}else{
			holder.bgNoReadMsg.hide();
		}
		String msg = push.getNr();
		// HTML tags are stripped from the body before it is shown.
		msg = AppMethod.delHTMLTag(msg);
		// When SysMsg.isMe is false and the type is 2, the row shows the description, or a "click
		// for details" placeholder if that is empty, instead of the body; in every other case it
		// shows the stripped body.
		if(!SysMsg.isMe(push)){
			if(push.getTy()!=2){
				holder.tvZaixian.setText(msg);
			}else{
				if(Utils.isEmpty(push.getDes())){
					holder.tvZaixian.setText("点击查看详情...");
				}else{
					holder.tvZaixian.setText(push.getDes());
				}
			}
		}else{
			holder.tvZaixian.setText(new StringBuilder().append(msg).toString());
		}
		}catch(Exception e){
			// A failure is only printed; the row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * 设置被选中的item对应的position
	 * @param position
	 */
	public void setSelectedPosition(int position) {  
        selectedPosition = position;      
	}
	public int getFlag(){
		return flag;
	}
	public void setFlag(int flag){
		this.flag = flag;
	}
	/**
	 * One holder is made per inflated row and stored in its tag.
	 */
	class viewHolder{
		private LinearLayout layoutIcon;
		private TextView tvTitle;
		private BadgeView bgNoReadMsg;
		private TextView tvZaixian;
		private ImageView ivIcon;
	}
	
}
