package com.dortavo.znpc.userParam.shared;

/**
 * 用户类型(eb.user.User.getUty()). 用 Short, 以便与 getUty() 的 Short 用 equals 比较.
 */
public class Constants {

	public static final Short UTY_JS = 1;//教师
	public static final Short UTY_XS = 2;//学生
	public static final Short UTY_JZ = 4;//家长
	public static final Short UTY_JYJ = 8;//教育局用户
}
