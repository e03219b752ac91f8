package com.dortavo.jsxx.imc.android;

import android.support.v4.app.Fragment;

/**
 * 懒加载的Fragment：ViewPager 中的页面只在对用户可见时才加载数据。
 * 子类在 lazyLoad 中判断视图是否已初始化、isVisible 以及是否已加载过。
 */
public abstract class BaseFragment extends Fragment {
	/** 当前是否对用户可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/**
	 * 可见时加载数据
	 */
	protected abstract void lazyLoad();
}
