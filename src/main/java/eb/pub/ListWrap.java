/*
 * A serializable holder for one list. The list is stored by reference and may be null.
 */
package eb.pub;

import eb.io.Serializable;

import java.util.List;

/**
 * 包装一个列表, 以便作为远程调用的返回值(也可组成数组)
 */
public class ListWrap<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<T> list;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
