package com.dortavo.jsxx.imc.android;

import android.support.v4.app.Fragment;

/**
 * 懒加载的 Fragment: ViewPager 切换到它(对用户可见)时调用 lazyLoad, 子类在 lazyLoad 中
 * 判断视图已建好(isVisible 且已初始化)后才加载数据.
 */
public abstract class BaseFragment extends Fragment {

	/** 当前对用户可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		} else {
			isVisible = false;
		}
	}

	/** 可见时加载数据 */
	protected abstract void lazyLoad();
}
