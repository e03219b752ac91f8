/*
 * Builds one text tab per ViewPager page inside a single horizontal LinearLayout, turns a tab
 * click into a page change, and paints an indicator, an underline and dividers over the tabs.
 * setViewPager attaches the inner PageListener and builds the tabs. After that, the pager's scroll
 * callbacks update currentPosition and currentPositionOffset. onDraw reads these to slide the
 * indicator between tabs, and scrollToChild uses them to keep the active tab in view.
 * selectedPosition changes only in onPageSelected, so the highlighted text color switches once per
 * page change rather than throughout a drag.
 */
package com.dortavo.znpc.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的页签条：每页一个文字页签(PagerAdapter.getPageTitle)，点页签翻到该页，
 * 翻页时选中页签下的指示条随之移动，页签多时横向滚动使选中页签可见。
 * <p>
 * 按 PagerSlidingTabStrip (Andreas Stuetz, Apache License 2.0) 写成，只含本应用用到的部分。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Every tab shares one of these two objects. The default one sizes a tab to its text. The
	 * expanded one gives each tab zero width and weight 1, so all tabs split the container width
	 * equally.
	 */
	private LinearLayout.LayoutParams defaultTabLayoutParams;
	private LinearLayout.LayoutParams expandedTabLayoutParams;

	private final PageListener pageListener = new PageListener();

	private LinearLayout tabsContainer;
	private ViewPager pager;

	private int tabCount;

	/**
	 * currentPosition and currentPositionOffset describe a scroll in progress: the page at the
	 * left of the viewport, and the fraction from 0 to 1 toward the next page. selectedPosition is
	 * the settled page, whose tab text gets selectedTabTextColor.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF2F7FD0;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;

	private boolean shouldExpand = false;

	/**
	 * These sizes are given in dp (tabTextSize in sp). The constructor converts them to pixels in
	 * place, so after construction they hold pixel values.
	 */
	private int scrollOffset = 52;
	private int indicatorHeight = 4;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPadding = 24;
	private int dividerWidth = 1;

	private int tabTextSize = 14;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF2F7FD0;

	/**
	 * Holds the last X passed to scrollTo and is used to skip repeated scrolls. Only scrollToChild
	 * sets it, so a scroll made by the user's finger does not update it.
	 */
	private int lastScrollX = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Fill viewport stretches the container to at least the strip's width, which gives
		// expanded tabs room to share. setWillNotDraw(false) is needed because a ViewGroup
		// otherwise skips onDraw.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// For example, at density 2.0 the value 52dp becomes 104 px. The int cast drops any
		// fraction.
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);

		defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
	}

	/**
	 * 绑定 ViewPager(须已设置 adapter)，按其页数和标题建立页签
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Throws before the listener is attached or any tab is built.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// This single-listener setter replaces any page-change listener the pager already had.
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		// Clearing the container first means each call rebuilds the tabs from the adapter's
		// current count and titles.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTextTab(i, title != null ? title.toString() : "");
		}

		// Tab positions (getLeft) are only known after layout. The first scroll to the current
		// page therefore waits for the next global layout, and the listener removes itself so it
		// runs once.
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				currentPosition = pager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();
	}

	private void addTextTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// The tab is inserted at index position, so child index equals page index. getChildAt
		// throughout this class relies on that.
		tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams
				: defaultTabLayoutParams);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				// tabTextSize already holds pixels, so the PX unit keeps it from being scaled a
				// second time.
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// The strip scrolls so the target point sits scrollOffset pixels from the left edge.
		// Example: tab left 600, offset 50 and scrollOffset 104 give scrollTo(546). The first tab
		// with no offset is not shifted, so the strip rests at X 0.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor or before tabs exist, so getChildAt below always
		// finds a tab.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 选中页签下的指示条，翻页过程中在相邻两个页签之间按偏移插值
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Example: tab 2 spans 200..300, tab 3 spans 300..450 and the offset is 0.25. Then left =
		// 0.25*300 + 0.75*200 = 225 and right = 0.25*450 + 0.75*300 = 337.5. The last tab has no
		// neighbour, so its edges are used unchanged.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = (currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft);
			lineRight = (currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight);
		}
		drawIndicator(canvas, lineLeft, lineRight, height);

		// 底线
		rectPaint.setColor(underlineColor);
		// The underline spans the container's full width, which can be wider than the visible
		// strip when the tabs scroll.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 页签间的分隔线
		dividerPaint.setColor(dividerColor);
		// Draws tabCount-1 dividers, one at each tab's right edge except the last tab's, inset
		// from top and bottom by dividerPadding.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	/**
	 * 画选中页签的指示(默认为页签下方的色条)
	 */
	protected void drawIndicator(Canvas canvas, float left, float right, int height) {
		// rectPaint is shared with the underline, so its color is set again before each use.
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Called many times during a drag. position is the page on the left, so dragging from
			// page 3 back toward page 2 reports position 2 with an offset close to 1.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// When no tab exists at position, scrolling is skipped but the strip still redraws.
			if (tabsContainer.getChildAt(position) != null) {
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			// invalidate schedules onDraw, so the indicator follows the finger.
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling stops, the strip snaps to the settled page with zero offset. This
			// replaces any position left by the truncated fractional offsets.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only the text colors change here; the indicator position comes from onPageScrolled.
			selectedPosition = position;
			updateTabStyles();
		}
	}

	/**
	 * 页签是否平分整个宽度(页签少时用)，须在 setViewPager 之前设置
	 */
	public void setShouldExpand(boolean shouldExpand) {
		// addTextTab reads shouldExpand, so only tabs built after this call get the expanded
		// layout. Tabs that already exist keep their params.
		this.shouldExpand = shouldExpand;
		requestLayout();
	}
}
