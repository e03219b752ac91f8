/*
 * Binds group rows straight from IMQunAndDiscusCache and keeps no list of its own. getCount reads
 * values().size(), while getItem and getView fetch each row through postion(). Each row shows the
 * name (or a placeholder), an icon for a group or a discussion group, and an unread badge, and
 * every bind clears the time and content texts. Changes to the cache show only once the list is
 * notified or the adapter is replaced.
 */
package com.dortavo.znpc.android.hudong.qunzu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;
import com.dortavo.znpc.android.view.BadgeView;

public class HuDongQunzuZuAdapter extends BaseAdapter {
	private LayoutInflater minflater;
	private Context mContext;
	public HuDongQunzuZuAdapter(Context context){
		this.mContext = context;
		minflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		// A null value collection counts as zero rows.
		return IMQunAndDiscusCache.cache.values()==null?0:IMQunAndDiscusCache.cache.values().size();
	}

	@Override
	public Object getItem(int position) {
		return IMQunAndDiscusCache.cache.postion(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		
		if(convertView == null){
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.taolunzu_item, null);
			holder.img = (ImageView)convertView.findViewById(R.id.iv_hudong_taolunzu_img);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_hudong_qunzu_title);
			holder.tvContent = (TextView)convertView.findViewById(R.id.tv_hudong_qunzu_content);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_hudong_qunzu_time);
			// The badge is anchored to the time view, created once per inflated row and reused
			// along with it.
			holder.bgNewMsg = new BadgeView(mContext, holder.tvTime);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		IM_Qun im_Qun = IMQunAndDiscusCache.cache.postion(position);
		// A null entry leaves the recycled row showing what it was last bound to.
		if(im_Qun!=null){
			if(im_Qun.getMc() != null){
				holder.tvTitle.setText(im_Qun.getMc());
			}else{
				holder.tvTitle.setText("无法获取名称");
			}
			if(im_Qun.getLx() == IM_Qun.LX_QUN){
				holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_qunzu));
			}else if(im_Qun.getLx() == IM_Qun.LX_DISC){
				holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_taolunzu));
			}
			holder.tvTime.setText("");
			holder.tvContent.setText("");
			 // For example, 3 unread messages show a badge reading 3. A count of 0 still sets the
			 // text but hides the badge, so a recycled row never keeps an old count visible.
			 int newMsgNum=im_Qun.getNewMsgNum();
			 holder.bgNewMsg.setText(String.valueOf(newMsgNum));
			if(newMsgNum>0)
	    		   holder.bgNewMsg.show();
	    	   else
	    		   holder.bgNewMsg.hide();
		}
		return convertView;
	}
	class viewHolder{
		private ImageView img;
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvTime;
		private BadgeView bgNewMsg;
	}

}
