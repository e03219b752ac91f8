/*
 * Draws each payment option in listSelected as a row with title, description, logo and a checkbox
 * that shows its selected flag. It holds the same list instance that PayOrderActivity changes, so
 * after the activity changes the flags, notifyDataSetChanged redraws the rows. Row views are
 * reused through a ViewHolder kept in the view's tag.
 */
package com.dortavo.znpc.android.zf.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.taolunzu.ListViewSelected;

import java.util.List;

public class PayOrderAdapter extends BaseAdapter {

	private Context context;
	private List<ListViewSelected> listSelected;

	public PayOrderAdapter(Context context, List<ListViewSelected> listSelected) {
		this.context = context;
		this.listSelected = listSelected;
	}

	@Override
	public int getCount() {
		// Row count follows the shared list, which is two for the list PayOrderActivity builds.
		return listSelected.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listSelected.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Inflates and looks up the child views only when no recycled view is passed in; otherwise
		// the cached holder is reused.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pay_make_order_listview_item, null);
			
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_pay_name);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_pay_name_introduce);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon_logo);
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_pay_choose);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ListViewSelected select = listSelected.get(position);
		
		holder.tvTitle.setText(select.getPayOrderway().get("title").toString());
		holder.tvInfo.setText(select.getPayOrderway().get("info").toString());
		// The "icon" key picks the logo: "wx" for WeChat and "zfb" for Alipay.
		String flag = select.getPayOrderway().get("icon").toString();
		if(flag.equals("wx")){
			holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_appwx_logo));
		}else if(flag.equals("zfb")){
			holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.zfblogo));
		}
		
		// Both states are set because a recycled row keeps the checked state of the row it showed
		// before.
		if(select.isSelected()){
			holder.cbCheck.setChecked(true);
		}else{
			holder.cbCheck.setChecked(false);
		}
		
		return convertView;
	}

	/**
	 * Caches the four child views so that scrolling does not repeat findViewById.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvInfo;
		ImageView ivIcon;
		CheckBox cbCheck;
	}
}
