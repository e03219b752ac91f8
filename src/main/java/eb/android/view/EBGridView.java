/*
 * Lays a list of views into a table that scrolls both ways: a ScrollView wraps a
 * HorizontalScrollView, which holds a single TableLayout. addViews rebuilds that table, filling
 * rows left to right with colNum views each. getViews and getCurrentView walk the same table row
 * by row, and getCurrentView returns the first checked ToggleButton. The two scroll methods move
 * the outer vertical scroller and the inner horizontal scroller separately.
 */
package eb.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import eb.android.view.button.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class EBGridView extends LinearLayout{
	private ScrollView sv;
	private HorizontalScrollView hsv;
	
	public EBGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public EBGridView(Context context) {
		this(context,null);
		
	}
	
	private void init(Context context){
		this.setOrientation(HORIZONTAL);
		sv = new ScrollView(context);
		hsv = new HorizontalScrollView(context);
		this.addView(sv);
		sv.addView(hsv);
	}

	public void addViews(List<View> vView,int colNum){
		// The old table is dropped first, so a null or empty list, or colNum <= 0, leaves the grid
		// empty.
		hsv.removeAllViews();
		if(vView!=null && !vView.isEmpty() && colNum > 0){
			int size = vView.size();
			// This is ceiling division: 7 views in 3 columns gives 7/3 = 2 with remainder 1, so 3
			// rows.
			int rowNum = size/colNum;
			if(size%colNum!=0)
				rowNum++;
			TableLayout tl = new TableLayout(getContext());
			hsv.addView(tl);
			int idx = 0;
			for(int r=0;r<rowNum;r++){
				TableRow tr = new TableRow(getContext());
				// The idx < size check cuts the last row short; in the 7-view example the third
				// row gets a single view.
				for(int c=0;c<colNum && idx < size;c++){
					tr.addView(vView.get(idx));
					idx++;
				}
				tl.addView(tr);
			}
		}
	}
	
	public List<View> getViews(){
		List<View> vView = new ArrayList<View>();
		// The table is the scroller's only child, and it is null when addViews has built nothing.
		TableLayout tl = (TableLayout)hsv.getChildAt(0);
		if(tl==null)
			return vView;
		int cnt = tl.getChildCount();
		for(int i=0;i<cnt;i++){
			TableRow tr = (TableRow)tl.getChildAt(i);
			int cnt0 = tr.getChildCount();
			for(int j=0;j<cnt0;j++){
				vView.add(tr.getChildAt(j));
			}	
		}
		return vView;
	}
	public View getCurrentView(){
		TableLayout tl = (TableLayout)hsv.getChildAt(0);
		if(tl==null)
			return null;
		int cnt = tl.getChildCount();
		for(int i=0;i<cnt;i++){
			TableRow tr = (TableRow)tl.getChildAt(i);
			int cnt0 = tr.getChildCount();
			for(int j=0;j<cnt0;j++){
				View v = tr.getChildAt(j);
				// Only ToggleButtons are considered; the first checked one in row order wins.
				if(v instanceof ToggleButton){
					if(((ToggleButton)v).isChecked()){
						return v;
					}
				}
			}	
		}
		return null;
	}
	public void vScrollTo(int x,int y){
		sv.scrollTo(x, y);
	}
	public void hScrollTo(int x,int y){
		hsv.scrollTo(x, y);
	}
}
