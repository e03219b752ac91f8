/*
 * Remote service listing forums visible to a student, a parent or a teacher, with one method per
 * kind of user. Each method takes the user and a ForumTreeModel position in the forum tree and
 * returns a list of nodes.
 */
package com.dortavo.znts.hd.client.service;

import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.TTeacher;
import com.dortavo.znts.hd.shared.model.ForumTreeModel;

import eb.gwt.GWTService;

import java.util.List;

/**
 * 用户可见的论坛
 */
public interface ForumService extends GWTService {
	/**
	 * parent 下的论坛; parent 为 null 时取顶层
	 */
	List<ForumTreeModel> getStudentForum(Student student, ForumTreeModel parent) throws Exception;

	List<ForumTreeModel> getParentForum(Parent jz, ForumTreeModel parent) throws Exception;

	List<ForumTreeModel> getTeacherForum(TTeacher teacher, ForumTreeModel parent) throws Exception;
}
