/*
 * Serializable parent user holding the children as a list of Student objects; the list stays null
 * until setStudents is called.
 */
package com.dortavo.znpc.userParam.shared.model;

import java.io.Serializable;
import java.util.List;

//家长
public class Parent implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Student> students;//孩子

	public Parent() {
	}

	public List<Student> getStudents() {
		return students;
	}

	public void setStudents(List<Student> students) {
		this.students = students;
	}
}
