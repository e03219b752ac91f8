package eb.android;

/**
 * 对话框按钮的动作
 */
public interface DialogAction {

	/**
	 * @return true 关闭对话框, false 保持对话框打开
	 */
	public boolean action();
}
