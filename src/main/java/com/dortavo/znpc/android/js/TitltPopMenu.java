/*
 * Shows a list of TitleMenuBean entries, each an icon and a name, in a popup dropped below an
 * anchor view as soon as the object is constructed. Item clicks go to the listener passed in.
 * popAwindow halves the host window's opacity while the menu shows, and the dismiss listener
 * restores it whether the menu closes through closeMenu or otherwise. The context must be an
 * Activity, because backgroundAlpha casts it without a check.
 */
package com.dortavo.znpc.android.js;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar popup menu.
 */
public class TitltPopMenu {
	private ListView listview;
	private View v;
	public PopupWindow window;
	private Context context;
	private List<TitleMenuBean> datas;
	private AdapterView.OnItemClickListener itemClickListener;
	private int width;

	public TitltPopMenu(View v, Context context, List<TitleMenuBean> data,
			AdapterView.OnItemClickListener itemClickListener, int width) {
		this.v = v;
		this.context = context;
		// A null list becomes an empty one, so the popup opens with no rows.
		if (data != null) {
			this.datas = data;
		} else {
			this.datas = new ArrayList<TitleMenuBean>();
		}
		this.itemClickListener = itemClickListener;
		this.width = width;
		// The popup is already showing when construction returns, and window is non-null from then
		// on, so closeMenu can be called.
		popAwindow(this.v);
	}

	private void popAwindow(View parent) {
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.pop, null);
				listview = (ListView) v.findViewById(R.id.js_pop_list);
				PopAdapter adapter = new PopAdapter(this.context,this.datas);
				listview.setAdapter(adapter);
				listview.setItemsCanFocus(false);
				listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listview.setOnItemClickListener(itemClickListener);
			
			
			// The width comes from the caller; the height wraps the list's content.
			window = new PopupWindow(v, this.width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.titlemenu_bg));
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		backgroundAlpha(0.5f);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		window.update();
		// The popup sits 20 px left of the anchor's left edge and 16 px below its bottom.
		window.showAsDropDown(parent, -20, 16);

	}

	public void backgroundAlpha(float bgAlpha) {
		Activity mActivity;
		// For an activity embedded in another, the parent's window is dimmed instead of its own.
		if (((Activity) context).getParent() != null) {
			mActivity = ((Activity) context).getParent();
		} else {
			mActivity = (Activity) context;
		}
		final WindowManager.LayoutParams lp = mActivity.getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mActivity.getWindow().setAttributes(lp);
	}

	public void closeMenu() {
		window.dismiss();
	}

	public static final String KEY = "key";
	
	class PopAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<TitleMenuBean> titleMenuBeans;
		public PopAdapter(Context context,List<TitleMenuBean> datas){
			this.inflater = LayoutInflater.from(context);
			if (datas != null) {
				this.titleMenuBeans = datas;
			} else {
				this.titleMenuBeans = new ArrayList<TitleMenuBean>();
			}
		}
		@Override
		public int getCount() {
			return this.titleMenuBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return this.titleMenuBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when no view is offered for reuse; reused rows get their
			// holder back from the tag and are rebound to the new position.
			if(convertView == null){
				convertView = this.inflater.inflate(R.layout.title_menu_item, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView)convertView.findViewById(R.id.iv_title_menu_icon);
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_title_menu_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			TitleMenuBean bean = this.titleMenuBeans.get(position);
			// getIcon must return a drawable resource id, because it is passed to getDrawable; an
			// id that does not resolve makes getDrawable throw.
			holder.imgIcon.setImageDrawable(TitltPopMenu.this.context.getResources().getDrawable(bean.getIcon()));
			holder.tvName.setText(bean.getName());
			return convertView;
		}
		
		class ViewHolder{
			ImageView imgIcon;
			TextView tvName;
		}
		
		
	}
}
