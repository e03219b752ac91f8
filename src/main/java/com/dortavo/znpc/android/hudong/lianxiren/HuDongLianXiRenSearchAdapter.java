/*
 * Lists friend search results and opens a one-to-one chat when a row is tapped. Each row is a map
 * giving friendid, name and ztai. A tap looks the friend up in IMFriendCache, clears its unread
 * count and finishes any chat screen that getChatActivity() returns. It then starts ChatActivity
 * with the constructor's pos and path as forwarding extras, plus the type extra from the host
 * Activity's own intent.
 */
package com.dortavo.znpc.android.hudong.lianxiren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.hudong.huihua.ChatActivity;

import java.util.List;
import java.util.Map;

public class HuDongLianXiRenSearchAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater minflater;
	private List<Map<String, Object>> mlistInfo;
	private int pos;
	private String path;

	public HuDongLianXiRenSearchAdapter(Context context, int pos, String path) {
		mContext = context;
		this.pos = pos;
		this.path = path;
		minflater = LayoutInflater.from(mContext);
	}

	public List<Map<String, Object>> getMlistInfo() {
		return mlistInfo;
	}

	public void setMlistInfo(List<Map<String, Object>> mlistInfo) {
		this.mlistInfo = mlistInfo;
	}

	/**
	 * This constructor leaves the context and inflater unset, so getView needs the three-argument
	 * constructor.
	 */
	public HuDongLianXiRenSearchAdapter() {
	}

	@Override
	public int getCount() {
		// A list that was never set counts as zero rows.
		return this.getMlistInfo() == null ? 0 : this.getMlistInfo().size();
	}

	@Override
	public Object getItem(int position) {
		return this.getMlistInfo() == null ? null : this.getMlistInfo().get(
				position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = minflater.inflate(
					R.layout.hudong_lianxiren_search_item, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_hudong_lianxiren_search_name);
			holder.tvZtai = (TextView) convertView
					.findViewById(R.id.tv_hudong_lianxiren_search_ztai);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		if (this.getMlistInfo() != null) {
			// Each map must hold non-null values under friendid, name and ztai; calling toString
			// on a missing one throws.
			holder.friendid = (this.getMlistInfo().get(position)).get("friendid").toString();
			holder.tvName.setText((this.getMlistInfo().get(position)).get("name").toString());
			holder.tvZtai.setText((this.getMlistInfo().get(position)).get("ztai").toString());
			// The click reads friendid from the holder when the row is tapped, not when it is
			// bound. Because the holder stays with the recycled view, the id matches the row that
			// is shown at that moment.
			final viewHolder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final IM_Friend f = IMFriendCache.cache.getFriend(holder1.friendid);

					// If the friend is no longer in the cache, the tap does nothing.
					if(f!=null)
					{
						f.setNewMsgNum(0);
						Activity a=new ZnpcApplication().getChatActivity();

						if(a!=null)
							a.finish();

						// Building this intent casts mContext to Activity to read its intent, so
						// the adapter must be created with an Activity.
						Intent intent = new Intent();

						intent.putExtra("friend", f);
						intent.putExtra("position", pos);
						intent.putExtra("forwardPath", path);
						// what is forwarded (img/file), as the forward screen was given it
						intent.putExtra("type", ((Activity) mContext).getIntent().getStringExtra("type"));
						intent.putExtra("isZx", false);
						intent.putExtra("huihuatype", ChatActivity.HUIHUA_TYPE_GR);

						intent.setClass(mContext, ChatActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
		}
		
		return convertView;
	}

	class viewHolder {
		private TextView tvName;
		private TextView tvZtai;
		private String friendid;
	}

}
