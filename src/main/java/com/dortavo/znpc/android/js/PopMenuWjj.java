/*
 * Drops a popup menu below an anchor view, built either as a flat ListView from a list of maps or
 * as an ExpandableListView from group and child maps, chosen by the constructor used.
 * changPopState toggles it open and closed. The dismiss listener clears the open flag, so the
 * toggle stays in step when the popup is closed by other means. The popup is sized from the screen
 * dimensions held by ZnpcApplication and is centred horizontally under the anchor. Its content is
 * built on the first open and reused afterwards.
 */
package com.dortavo.znpc.android.js;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Drop-down menu helper.
 */
public class PopMenuWjj {
	private View v;
	public boolean isOpenPop = false;
	private Context context;
	private List<? extends Map<String, ?>> data;
	private AdapterView.OnItemClickListener itemClickListener;
	private ExpandableListView.OnChildClickListener childClickListener;
	public PopupWindow window;
	private ListView listview;
	ExpandableListView exList ;
	List<Map<String, Object>> groupData;
	List<List<Map<String, Object>>> childData;

	public PopMenuWjj(View v, Context context,
			List<? extends Map<String, ?>> data,
			AdapterView.OnItemClickListener itemClickListener) {
		// Only this constructor sets data, replacing null with an empty list; the group
		// constructor leaves data null, which selects the expandable branch in popAwindow.
		this.v = v;
		this.context = context;
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Map<String, ?>>();
		}
		this.itemClickListener = itemClickListener;
	}

	public PopMenuWjj(View v, Context context,
			List<Map<String, Object>> groupData, List<List<Map<String, Object>>> childData,
			ExpandableListView.OnChildClickListener childClickListener) {
		this.v = v;
		this.context = context;
		// Null group or child lists become empty ones, so the popup opens with no groups instead
		// of failing.
		if (groupData != null) {
			this.groupData = groupData;
		} else {
			this.groupData = new ArrayList<Map<String, Object>>();
		}
		if (childData != null) {
			this.childData = childData;
		} else {
			this.childData = new ArrayList<List<Map<String,Object>>>();
		}
		this.childClickListener = childClickListener;
	}

	public void changPopState(View v) {
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			popAwindow(v);
		} else {
			if (window != null) {
				window.dismiss();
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
				exList = (ExpandableListView) v.findViewById(R.id.list);
				PopApadter apadter = new PopApadter(context,groupData,childData);
				exList.setAdapter(apadter);
				exList.setItemsCanFocus(false);
				exList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				exList.setOnChildClickListener(childClickListener);
			}else{
				v = inflater.inflate(R.layout.pop, null);
				listview = (ListView) v.findViewById(R.id.js_pop_list);
				// Rows use the pop_list_item2 layout and show the value each map holds under KEY
				// in the title view.
				adapter = new SimpleAdapter(context, data,
						R.layout.pop_list_item2,
						new String[] { KEY }, new int[] { R.id.title, });
				listview.setAdapter(adapter);
				listview.setItemsCanFocus(false);
				listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listview.setOnItemClickListener(itemClickListener);
			}
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			parent.measure(w, h);
			int location[] = new int[2];
	        parent.getLocationInWindow(location);  
	       
			// The application context must be a ZnpcApplication. With a reported width of 1080 and
			// height of 1920, the popup is 864 by 960; under a 400-wide anchor the x offset is
			// (400 - 864) / 2 = -232, which lines up the two centres.
			ZnpcApplication application = (ZnpcApplication) context.getApplicationContext();
			// Popup takes 80% of the screen width and half of its height
			window = new PopupWindow(v, (int)(application.getWidth()*0.8),
					(int)(application.getHeight()*0.5));
		}
		window.setBackgroundDrawable(context
				.getResources().getDrawable(R.drawable.pop_bg_shape));
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isOpenPop = false;
			}
		});
		window.update();
		// Centre the popup horizontally under the anchor
		window.showAsDropDown(parent, (parent.getWidth()-window.getWidth())/2, 0);

	}

	public static final String KEY = "key";

}
