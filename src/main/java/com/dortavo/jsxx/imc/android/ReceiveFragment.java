/*
 * Each time it resumes, this fragment registers itself with IMManager on its host activity, and it
 * unregisters when destroyed. The isStop and isDestroy flags set in the lifecycle methods answer
 * the ReceiveListener queries.
 */
package com.dortavo.jsxx.imc.android;

/**
 * 接收 IM 消息的懒加载 Fragment: 与 ReceiveActivity 一样, 每次恢复时在所在的 Activity 上
 * 注册为接收器, 销毁时注销. 默认不处理消息, 子类覆盖 onMessageReceive.
 */
public abstract class ReceiveFragment extends BaseFragment implements ReceiveListener {

	private boolean isStop;
	private boolean isDestroy;

	@Override
	public void onResume() {
		isStop = false;
		isDestroy = false;
		// The flags are cleared before registering, so a message delivered right after
		// registration finds the fragment neither stopped nor destroyed.
		IMManager.registerListener(getActivity(), this);
		super.onResume();
	}

	@Override
	public void onStop() {
		isStop = true;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		isDestroy = true;
		IMManager.unregisterListener(getActivity(), this);
		super.onDestroy();
	}

	@Override
	public boolean onMessageReceive(IMMsg msg) {
		return false;
	}

	public boolean isStop() {
		return isStop;
	}

	public boolean isDestroy() {
		return isDestroy;
	}
}
