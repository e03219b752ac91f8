/*
 * Reads a timetable XML, made of section elements that each hold course elements for days 1 to 6,
 * into CourseEntity objects using a pull parser. It also writes CourseEntity lists back as kcb
 * XML. parse builds one entity per section, between its start and end tags. serialize writes only
 * the Monday course of each section, so a round trip keeps the id, the Monday text and its bz.
 */
package com.dortavo.znpc.android.utils;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullCourseParser implements CourseParser{

	@Override
	public List<CourseEntity> parse(InputStream is) throws Exception {
		// The list is created on START_DOCUMENT, and course holds the section being filled.
		List<CourseEntity> courseList = null;
		CourseEntity course = null;
		//List集合，用来保存课程对象
		//1.获取解析XML的pull解析器
		XmlPullParser parser = Xml.newPullParser();
		//2.给解析器设置要解析的XML文档和编码
		parser.setInput(is, "UTF-8");
		//3.通过解析器获取事件类型，判断是否已经解析到文档末尾
		int eventType = parser.getEventType();
		while(eventType!=XmlPullParser.END_DOCUMENT){
			String tagName = parser.getName();
			//根据事件类型来添加相应的业务逻辑
			switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					courseList =new ArrayList<CourseEntity>();
					break;
				case XmlPullParser.START_TAG:
					if("section".equals(tagName)){
						course = new CourseEntity();
						// The section id is taken from its first attribute by position.
						course.setId(Integer.parseInt(parser.getAttributeValue(0)));
					}else if("course".equals(tagName)){
						// Attributes are read by position: the first is the day and the second is
						// bz. For example, <course day='3' bz='x'>Math</course> sets Wednesday to
						// "Math" and BzWednesday to "x". A day outside 1 to 6 is ignored.
						int attributeDay = Integer.parseInt(parser.getAttributeValue(0));
						String attributeBz = parser.getAttributeValue(1);
						switch(attributeDay){
							// nextText consumes through the course end tag, so the END_TAG case
							// never sees course ends.
							case 1: course.setMonday(parser.nextText());
							course.setBzMonday(attributeBz);
								break;
							case 2: course.setTuesday(parser.nextText());
							course.setBzTuesday(attributeBz);
								break;
							case 3: course.setWednesday(parser.nextText());
							course.setBzWednesday(attributeBz);
								break;
							case 4:course.setThursday(parser.nextText());
							course.setBzThursday(attributeBz);
								break;
							case 5:course.setFriday(parser.nextText());
							course.setBzFriday(attributeBz);
							break;
							case 6:course.setSaturday(parser.nextText());
							course.setBzSaturday(attributeBz);
							break;

						}
					}
					break;
				case XmlPullParser.END_TAG:
					if("section".equals(tagName)){
						// The finished section is added only at its end tag, and course is reset
						// for the next section.
						courseList.add(course);
						course = null;
					}
					break;
				
			}
			eventType = parser.next();
			
		}
		
		return courseList;
	}

	@Override
	public String serialize(List<CourseEntity> courses) throws Exception {
		//1.得到序列化器
		XmlSerializer serializer = Xml.newSerializer();
		//2.设置序列化参数
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		
		//3.开始写内容
		serializer.startDocument("UTF-8", true);
		// kcb is the root element, with one section per entity inside it.
		serializer.startTag("", "kcb");
		for(CourseEntity course : courses){
			serializer.startTag("", "section");
			serializer.attribute(null, "id", course.getId() + "");
			
			serializer.startTag("", "course");
			serializer.attribute(null, "day", "1");
			// A null bz is written as an empty attribute value.
			serializer.attribute(null, "bz", course.getBzMonday() == null ? "" : course.getBzMonday());
			serializer.text(course.getMonday());
			serializer.endTag("", "course");
			
			serializer.endTag("", "section");
		}
		serializer.endTag("", "kcb");
		//4.写完之后结束
		serializer.endDocument();
		
		//5.返回字符串
		return writer.toString();
	}

}
