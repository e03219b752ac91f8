/*
 * Shows the Tkmbase items as a grid in a popup dropped below an anchor view, and opens it as soon
 * as the object is constructed. Each cell shows the item's getMc text and an icon fetched by
 * AsyncBitmapLoader from a URL built from the KmIconURL parameter. While the popup shows, the host
 * activity's window is dimmed to half opacity, and the dismiss listener restores full opacity
 * however the popup closes. The context must be an Activity, because backgroundAlpha casts it
 * without a check.
 */
package com.dortavo.znpc.android.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.view.asyncbitmaploader.AsyncBitmapLoader;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.client.ParamProviderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup showing the Tkmbase items as a grid.
 */
@SuppressLint("NewApi")
public class KmPopMenu {
	private GridView gridview;
	private View v;
	/**
	 * Null until popAwindow runs, which the constructor always does, so closeMenu can be called
	 * once construction returns.
	 */
	public PopupWindow window;
	private Context context;
	private List<Tkmbase> kmDatas;
	private AdapterView.OnItemClickListener itemClickListener;
	private int width;

	public KmPopMenu(View v, Context context, List<Tkmbase> kmDatas,
			AdapterView.OnItemClickListener itemClickListener, int width) {
		this.v = v;
		this.context = context;
		// A null list is replaced by an empty one, so the grid shows no cells instead of failing.
		if (kmDatas != null) {
			this.kmDatas = kmDatas;
		} else {
			this.kmDatas = new ArrayList<Tkmbase>();
		}
		this.itemClickListener = itemClickListener;
		this.width = width;
		popAwindow(this.v);
	}

	private void popAwindow(View parent) {
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// This overwrites the anchor held in v with the inflated content; the anchor itself
			// still reaches showAsDropDown through the parent parameter.
			v = inflater.inflate(R.layout.pop_km, null);
			gridview = (GridView) v.findViewById(R.id.gv_pop_km);
			PopAdapter adapter = new PopAdapter(this.context, this.kmDatas);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(itemClickListener);
			window = new PopupWindow(v, this.width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setFocusable(true);
		window.setBackgroundDrawable(new PaintDrawable());
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.update();
		// Dims the host window before showing; the dismiss listener below undoes this on every
		// close path.
		backgroundAlpha(0.5f);
		this.gridview.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isBack = false;
				// Back dismisses the popup and consumes the key only while the popup is showing;
				// otherwise returning false lets the key pass on.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (window != null && window.isShowing()) {
						window.dismiss();
						isBack = true;
					}
				}
				return isBack;
			}
		});
		this.window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		// Offsets are in pixels: the popup's left edge sits 20 px left of the anchor's left edge,
		// and its top sits 16 px below the anchor's bottom.
		window.showAsDropDown(parent, -20, 16);

	}

	public void backgroundAlpha(float bgAlpha) {
		Activity mActivity;
		// For an activity embedded in another, getParent is non-null, and the parent's window is
		// dimmed instead of its own.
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

	class PopAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Tkmbase> kmDatas;
		private  AsyncBitmapLoader asyncBitmapLoader;
		public PopAdapter(Context context, List<Tkmbase> kmDatas) {
			this.inflater = LayoutInflater.from(context);
			if (kmDatas != null) {
				this.kmDatas = kmDatas;
			} else {
				this.kmDatas = new ArrayList<Tkmbase>();
			}
			asyncBitmapLoader = new AsyncBitmapLoader();
		}

		@Override
		public int getCount() {
			return this.kmDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return this.kmDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// Rows are inflated only when no view is offered for reuse; a reused view gives
				// back its holder from the tag, which saves the findViewById lookups.
				convertView = this.inflater.inflate(
						R.layout.pop_list_km_item, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.iv_pop_list_item_kmicon);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_pop_list_item_kmtitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Tkmbase bean = this.kmDatas.get(position);
			// The icon address is the setting KmIconURL followed by the item's getKmh value and ".png".
			String iconHtml = ParamProviderFactory.getParamProvider().getValue("KmIconURL")+bean.getKmh()+".png";
			// When loadBitmap returns null, the launcher icon is shown; the callback sets whatever
			// bitmap it is handed on the ImageView passed with it.
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(holder.imgIcon, iconHtml, new AsyncBitmapLoader.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
			if(bitmap==null){
				holder.imgIcon.setImageResource(R.drawable.ic_launcher);
			}else{
				holder.imgIcon.setImageBitmap(bitmap);
			}
			holder.tvName.setText(bean.getMc());
			return convertView;
		}

		class ViewHolder {
			ImageView imgIcon;
			TextView tvName;
		}

	}

}
