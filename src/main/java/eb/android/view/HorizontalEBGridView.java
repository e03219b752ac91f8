/*
 * Arranges a list of views into a table that scrolls both ways, with the row count fixed and the
 * column count derived from it. A HorizontalScrollView wraps a ScrollView, which holds a single
 * TableLayout rebuilt by addViews. getViews and getCurrentView walk that table row by row, and
 * getCurrentView returns the first checked ToggleButton. The scroll methods move the inner
 * vertical scroller and the outer horizontal scroller.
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

public class HorizontalEBGridView extends LinearLayout{
	private HorizontalScrollView sv;
	private ScrollView vsv;
	
	public HorizontalEBGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public HorizontalEBGridView(Context context) {
		this(context,null);
	}
	
	private void init(Context context){
		this.setOrientation(VERTICAL);
		sv = new HorizontalScrollView(context);
		vsv = new ScrollView(context);
		this.addView(sv);
		sv.addView(vsv);
	}

	public void addViews(List<View> vView,int rowNum){
		// The old table is cleared first, so invalid input leaves the grid empty.
		vsv.removeAllViews();
		if(vView!=null && !vView.isEmpty() && rowNum > 0){
			int size = vView.size();
			// Columns per row use ceiling division: 7 views in 3 rows gives colNum 3, so rows of
			// 3, 3 and 1. With 4 views, colNum is 2, rows of 2 and 2 are filled, and a third,
			// empty row is still added.
			int colNum = size/rowNum;
			if(size%rowNum!=0)
				colNum++;
			TableLayout tl = new TableLayout(getContext());
			vsv.addView(tl);
			int idx = 0;
			for(int r=0;r<rowNum;r++){
				TableRow tr = new TableRow(getContext());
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
		// Reads the table that addViews placed as the inner scroller's only child.
		TableLayout tl = (TableLayout)vsv.getChildAt(0);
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
		TableLayout tl = (TableLayout)vsv.getChildAt(0);
		int cnt = tl.getChildCount();
		for(int i=0;i<cnt;i++){
			TableRow tr = (TableRow)tl.getChildAt(i);
			int cnt0 = tr.getChildCount();
			for(int j=0;j<cnt0;j++){
				View v = tr.getChildAt(j);
				// Only ToggleButtons are considered; the first checked one in row order is
				// returned.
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
		vsv.scrollTo(x, y);
	}
	/**
	 * In this class, sv is the outer horizontal scroller.
	 */
	public void hScrollTo(int x,int y){
		sv.scrollTo(x, y);
	}
}
