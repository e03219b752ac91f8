/*
 * Stacks a header, the content view made by the subclass, and a footer vertically.
 * onInterceptTouchEvent watches a gesture from ACTION_DOWN and takes it over once the finger has
 * moved past the touch slop toward an edge that the mode allows and the subclass reports reached.
 * onTouchEvent then stretches the matching LoadingLayout by half the finger distance and, on
 * release past triggerHeight, enters the refreshing state and calls the listener. The state stays
 * refreshing until onRefreshComplete, which is also how a short pull or a cancel resets.
 */
package eb.android.view.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉(上拉)刷新的容器: 内容视图在头部与底部的提示之间; 内容已到顶(底)时继续拉动, 松开后刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** 不能拉动刷新 */
		DISABLED,
		/** 从顶部下拉 */
		PULL_FROM_START,
		/** 从底部上拉 */
		PULL_FROM_END,
		/** 两头都可以 */
		BOTH;

		boolean allowStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * 刷新提示的文字
	 */
	public interface ILoadingLayout {
		public void setLastUpdatedLabel(CharSequence label);
	}

	/**
	 * Pull states record which edge is being dragged; STATE_REFRESHING blocks new pulls.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_PULL_START = 1;
	private static final int STATE_PULL_END = 2;
	private static final int STATE_REFRESHING = 3;

	private final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	private final int touchSlop;
	/**
	 * 60 dp in pixels; the pull distance is half the finger travel, so the finger must move about
	 * 120 dp.
	 */
	private final int triggerHeight;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private int state = STATE_NONE;
	/**
	 * Kept after the pull ends, so the header and footer queries keep their answer while
	 * refreshing.
	 */
	private boolean fromStart;
	/**
	 * Y at ACTION_DOWN; both the slop test and the pull distance are measured from it.
	 */
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());
		header = new LoadingLayout(context, "下拉刷新");
		footer = new LoadingLayout(context, "上拉加载更多");
		// Called from the base constructor, before subclass field initializers run, so an
		// implementation has only its arguments to work from.
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 内容是否已到顶部
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 内容是否已到底部
	 */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		// Each call makes a new proxy, but every proxy writes the label to both the header and the
		// footer.
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				header.setLastUpdatedLabel(label);
				footer.setLastUpdatedLabel(label);
			}
		};
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/**
	 * 当前(或最近一次)刷新是否由顶部下拉引起
	 */
	public boolean isHeaderShown() {
		return state != STATE_NONE && fromStart;
	}

	/**
	 * 当前(或最近一次)刷新是否由底部上拉引起
	 */
	public boolean isFooterShown() {
		return state != STATE_NONE && !fromStart;
	}

	/**
	 * 刷新结束, 收起提示
	 */
	public void onRefreshComplete() {
		// The only way out of STATE_REFRESHING: while refreshing, both touch handlers skip the
		// pull logic.
		state = STATE_NONE;
		header.hide();
		footer.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh, or when disabled, the children get every event.
		if (state == STATE_REFRESHING || mode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// Each new gesture starts with no pull, even if an earlier one ended without an UP
			// reaching this view.
			state = STATE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Moving down past the slop pulls from the start and moving up past it pulls from the
			// end, each only if the mode and the content edge allow it.
			if (dy > touchSlop && mode.allowStart() && isReadyForPullStart()) {
				state = STATE_PULL_START;
				fromStart = true;
				return true;
			}
			if (dy < -touchSlop && mode.allowEnd() && isReadyForPullEnd()) {
				state = STATE_PULL_END;
				fromStart = false;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events that are not part of a pull get normal LinearLayout handling.
		if (state != STATE_PULL_START && state != STATE_PULL_END) {
			return super.onTouchEvent(ev);
		}
		LoadingLayout ll = state == STATE_PULL_START ? header : footer;
		// With triggerHeight 120 px, a finger 260 px below downY gives distance 130, enough to
		// trigger.
		float distance = Math.abs(ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			ll.pull((int) distance, distance >= triggerHeight);
			return true;
		case MotionEvent.ACTION_UP:
			// The listener runs synchronously with progress already showing, and it has to call
			// onRefreshComplete when done.
			if (distance >= triggerHeight) {
				state = STATE_REFRESHING;
				ll.refreshing();
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			return true;
		}
		return true;
	}

	/**
	 * 头部或底部的刷新提示
	 */
	private static class LoadingLayout extends LinearLayout {
		private final String pullText;
		/**
		 * Shown only while refreshing.
		 */
		private final ProgressBar progress;
		private final TextView tvState;
		private final TextView tvLabel;

		LoadingLayout(Context context, String pullText) {
			super(context);
			this.pullText = pullText;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			addView(progress);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			tvState = new TextView(context);
			tvState.setTextColor(Color.DKGRAY);
			texts.addView(tvState);
			tvLabel = new TextView(context);
			tvLabel.setTextColor(Color.GRAY);
			tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tvLabel.setVisibility(GONE);
			texts.addView(tvLabel);
			addView(texts);
			setVisibility(GONE);
		}

		void setLastUpdatedLabel(CharSequence label) {
			tvLabel.setText(label);
			// Null or empty text hides the label line.
			tvLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		void pull(int height, boolean ready) {
			progress.setVisibility(GONE);
			tvState.setText(ready ? "松开刷新" : pullText);
			// Minimum height follows the pull distance, so the strip grows with the finger;
			// refreshing keeps the last height until hide resets it to 0.
			setMinimumHeight(height);
			setVisibility(VISIBLE);
		}

		void refreshing() {
			progress.setVisibility(VISIBLE);
			tvState.setText("正在刷新...");
			setVisibility(VISIBLE);
		}

		void hide() {
			setMinimumHeight(0);
			setVisibility(GONE);
		}
	}
}
