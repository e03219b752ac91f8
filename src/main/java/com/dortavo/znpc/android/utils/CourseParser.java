/*
 * Converts timetable XML streams to CourseEntity lists, and lists back to XML strings.
 */
package com.dortavo.znpc.android.utils;

import java.io.InputStream;
import java.util.List;

public interface CourseParser {
	
	//解析课程
	List<CourseEntity> parse(InputStream is) throws Exception;
	//序列化课程
	String serialize(List<CourseEntity> courses)throws Exception;

}
