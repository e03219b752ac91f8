/*
 * Drops a popup menu below an anchor view, either as a flat ListView fed by a list of maps or as
 * an ExpandableListView fed by group and child maps, depending on which constructor was used.
 * changPopState toggles the menu open or closed. When an arrow ImageView was supplied, it also
 * sets that view's background while the menu is open and clears it on close. The popup and its
 * content are built on the first open and reused afterwards. While the popup shows, the host
 * window is dimmed to half opacity, and the dismiss listener undoes this and resets the open flag.
 */
package com.dortavo.znpc.android.js;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Drop-down menu helper.
 */
public class PopMenu {
	private View v;
	/**
	 * True while the popup is meant to be open; changPopState flips it and the dismiss listener
	 * clears it, so a popup closed by other means opens again on the next toggle.
	 */
	public boolean isOpenPop = false;
	private Context context;
	private List<? extends Map<String, ?>> data;
	private List<Map<String, Object>> groupData;
	private List<List<Map<String, Object>>> childData;
	private AdapterView.OnItemClickListener itemClickListener;
	private android.widget.ExpandableListView.OnChildClickListener childClickListener;
	public PopupWindow window;
	private ListView listview;
	private ImageView mImageView;
	private ExpandableListView exList ;

	private int width;

	/**
	 * Only the two flat-list constructors set data, replacing null with an empty list; the group
	 * constructors leave data null, which makes popAwindow build the expandable form.
	 */
	public PopMenu(View v, Context context,
			List<Map<String, Object>> data,
			AdapterView.OnItemClickListener itemClickListener, int width) {
		this.v = v;
		this.context = context;
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Map<String, Object>>();
		}
		this.itemClickListener = itemClickListener;
		this.width = width;
	}

	public PopMenu(View v, Context context,
			List<Map<String, Object>> data,
			AdapterView.OnItemClickListener itemClickListener, ImageView mImageView, int width) {
		this.v = v;
		this.context = context;
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Map<String, Object>>();
		}
		this.mImageView = mImageView;
		this.itemClickListener = itemClickListener;
		this.width = width;
	}
	
	public PopMenu(View v, Context context,
			List<Map<String, Object>> groupData, List<List<Map<String, Object>>> childData,
			ExpandableListView.OnChildClickListener childClickListener, int width) {
		this.v = v;
		this.context = context;
		// Null group or child lists become empty ones, so the expandable list is built with no
		// groups instead of failing.
		if (groupData != null) {
			this.groupData = groupData;
		} else {
			this.groupData = new ArrayList<Map<String, Object>>();
		}
		if (childData != null) {
			this.childData = childData;
		} else {
			this.childData = new ArrayList<List<Map<String, Object>>>();
		}
		this.childClickListener = childClickListener;
		this.width = width;
	}
	
	public PopMenu(View v, Context context,
			List<Map<String, Object>> groupData, List<List<Map<String, Object>>> childData,
			ExpandableListView.OnChildClickListener childClickListener, ImageView mImageView, int width) {
		this.v = v;
		this.context = context;
		if (groupData != null) {
			this.groupData = groupData;
		} else {
			this.groupData = new ArrayList<Map<String, Object>>();
		}
		if (childData != null) {
			this.childData = childData;
		} else {
			this.childData = new ArrayList<List<Map<String, Object>>>();
		}
		this.mImageView = mImageView;
		this.childClickListener = childClickListener;
		this.width = width;
	}

	public void changPopState(View v) {
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			popAwindow(v);
			if (mImageView != null) {
				mImageView.setBackgroundResource(R.drawable.black_arrow);
			}
		} else {
			if (window != null) {
				window.dismiss();
				if (mImageView != null) {
					mImageView.setBackgroundResource(0);
				}
			}
		}
	}

	public void popAwindow(View parent) {
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			SimpleAdapter adapter;
			// Without flat data the menu is built as an expandable list
			if(data == null){
				v = inflater.inflate(R.layout.pop_exlist, null);
				System.out.println("VW:"+v.getWidth());
				exList = (ExpandableListView) v.findViewById(R.id.list);
				PopApadter apadter = new PopApadter(context,groupData,childData);
				exList.setAdapter(apadter);
				// Before any group is expanded, getCount returns the number of groups, so the loop
				// opens every group; with three groups it expands 0, 1 and 2.
				int groupCount = exList.getCount();
		        for (int i=0; i<groupCount; i++) {   
		        	exList.expandGroup(i);
		        }
				exList.setItemsCanFocus(false);
				exList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				exList.setOnChildClickListener(childClickListener);
			}else{
				v = inflater.inflate(R.layout.pop, null);
				System.out.println("VW2:"+v.getWidth());
				listview = (ListView) v.findViewById(R.id.js_pop_list);
				// Each row shows the value stored under KEY in its map in the title view; a map
				// without that key leaves the title blank.
				adapter = new SimpleAdapter(context, data,
						R.layout.pop_list_item,
						new String[] { KEY }, new int[] { R.id.title, });
				listview.setAdapter(adapter);
				listview.setItemsCanFocus(false);
				listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listview.setOnItemClickListener(itemClickListener);
			}
			window = new PopupWindow(v, width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// These window settings and a new dismiss listener are applied on every open, while the
		// views and adapters built above are kept from the first open.
		window.setBackgroundDrawable(context
				.getResources().getDrawable(R.drawable.pop_bg_shape));
		backgroundAlpha(0.5f);
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isOpenPop = false;
				if (mImageView != null) {
					mImageView.setBackgroundResource(0);
				}
				backgroundAlpha(1f);
			}
		});
		window.update();
		// The popup sits 20 px left of the anchor's left edge and 16 px below its bottom.
		window.showAsDropDown(parent, -20, 16);

	}

	public void closeMenu() {
		window.dismiss();
	}

	public static final String KEY = "key";

	public void backgroundAlpha(float bgAlpha) {
		// A context that is not an Activity leaves the window undimmed; an embedded activity dims
		// its parent's window instead.
		if(context instanceof Activity) {
			Activity mActivity;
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
	}

}
