/*
 * Builds, stores and reads back timetable XML. CreateKcbStr produces an empty kcb timetable.
 * BufferedWriterXml writes text to "<name>.xml" in the directory given by PictureUtils.getSaveTemp
 * for LoginUser.userDir and "xml". BufferedReaderXml reads that file back as one line without its
 * XML declaration, and parse turns such XML into CourseEntity objects. saveXml writes a DOM
 * document to any path. Both the read and the write methods return "" on any exception instead of
 * throwing.
 */
package com.dortavo.znpc.android.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.dortavo.znpc.android.main.LoginUser;

import eb.android.utils.PictureUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;

public class XMLWriter {
		
	/**
	 * 构建字符串
	 * @return
	 */
	public static String CreateKcbStr(String courseXmlName,int jc,String cjr,String cjsj){
		// Builds an empty timetable: jc sections numbered from 1, each with six course entries for
		// days 1 to 6 and an empty bz. For example, jc=2 gives 2 sections and 12 course elements.
		// The name, cjr and cjsj values are escaped into single-quoted attributes.
		StringBuilder msg = new StringBuilder();
		msg.append("<kcb name='" + TextUtils.htmlEncode(courseXmlName) + "' cjr='" + TextUtils.htmlEncode(cjr)
		+ "' cjsj='" + TextUtils.htmlEncode(cjsj) + "'>");
		// A jc of zero or less gives a kcb element with no sections.
		for (int i = 0; i < jc; i++) {
			// 添加section节点
			msg.append("<section id='" + (i + 1) + "'> ");
			for (int j = 0; j < 6; j++) {
				// 添加course节点
				msg.append("<course day='" + (j + 1) + "' bz=''></course> ");
			}
			msg.append("</section> ");
		}
		msg.append("</kcb> ");
		return msg.toString();
	}

	/**
	 * 解析xml读取本地xml
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static List<CourseEntity> parse(InputStream is)throws Exception {
		// A section's first attribute is its id; a course's day (1 to 6) and bz are read by name,
		// because saveXml may write a course's attributes in another order.
		List<CourseEntity> courseList = null;
		CourseEntity course = null;
		// List集合，用来保存课程对象
		// 1.获取解析XML的pull解析器
		XmlPullParser parser = Xml.newPullParser();
		// 2.给解析器设置要解析的XML文档和编码
		parser.setInput(is, "UTF-8");
		// 3.通过解析器获取事件类型，判断是否已经解析到文档末尾
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tagName = parser.getName();
			// 根据事件类型来添加相应的业务逻辑
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					courseList = new ArrayList<CourseEntity>();
					break;
				case XmlPullParser.START_TAG:
					if ("section".equals(tagName)) {
						course = new CourseEntity();
						course.setId(Integer.parseInt(parser.getAttributeValue(0)));
					} else if ("course".equals(tagName)) {
						int attributeDay = Integer.parseInt(parser
								.getAttributeValue(null, "day"));
						String attributeBz = parser.getAttributeValue(null, "bz");
						// A day outside 1 to 6 matches no case, so nextText is not called and
						// parser.next() steps over that course's text.
						switch (attributeDay) {
						case 1:
							// nextText leaves the parser on the course end tag, and the loop's
							// next() moves past it.
							course.setMonday(parser.nextText());
							course.setBzMonday(attributeBz);
							break;
						case 2:
							course.setTuesday(parser.nextText());
							course.setBzTuesday(attributeBz);
							break;
						case 3:
							course.setWednesday(parser.nextText());
							course.setBzWednesday(attributeBz);
							break;
						case 4:
							course.setThursday(parser.nextText());
							course.setBzThursday(attributeBz);
							break;
						case 5:
							course.setFriday(parser.nextText());
							course.setBzFriday(attributeBz);
							break;
						case 6:
							course.setSaturday(parser.nextText());
							course.setBzSaturday(attributeBz);
							break;

						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("section".equals(tagName)) {
						// A document with no section elements returns an empty list.
						courseList.add(course);
						course = null;
					}
					break;

			}
			eventType = parser.next();

		}
		return courseList;
	}
	/**
	 * 读取本地缓存xml  
	 * @return
	 */
	public static String BufferedReaderXml(String xmlName){
		try {
			// A missing file, or a path that is a directory, throws FileNotFoundException. The
			// outer catch turns that into the "" return.
			String filepath=PictureUtils.getSaveTemp(LoginUser.userDir, "xml").toString() + "/" + xmlName + ".xml";
			File file = new File(filepath);
			if (!file.exists() || file.isDirectory())
			throw new FileNotFoundException();
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
			String temp = null;
			StringBuffer sb = new StringBuffer();
			temp = br.readLine();
			while (temp != null) {
				// Each line is joined with a trailing space, so "a" and "b" become "a b ", and
				// newlines never reach the result.
				sb.append(temp + " ");
				temp = br.readLine();
			}
			// Removes only this exact declaration text. A declaration with single quotes or other
			// attributes stays in the string.
			return sb.toString().replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
			} finally {
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 写入本地xml文件
	 */
	public static String BufferedWriterXml(String text,String courseXmlName){
		try {
			String filePath=PictureUtils.getSaveTemp(LoginUser.userDir, "xml").toString() + "/" + courseXmlName + ".xml";
			// FileWriter replaces any existing file of that name and uses the platform default
			// charset.
			BufferedWriter buff = new BufferedWriter(new FileWriter(filePath));
			try {
			buff.write(text);
			// A newline follows the text, so the file ends with a line break.
			buff.newLine();
			buff.flush();
			} finally {
			buff.close();
			}
			// The full path is returned on success, and "" on any failure.
			return filePath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void saveXml(String fileName,Document doc)
	{
		TransformerFactory transFactory = TransformerFactory.newInstance();
	     Transformer transFormer;
	     try {
	      transFormer = transFactory.newTransformer();
	        // 设置输出缩进
	        transFormer.setOutputProperty(OutputKeys.INDENT, "yes");
	      
	        DOMSource domSource = new DOMSource();
	      domSource.setNode(doc);  // 设置生成的xml的document
	      
	      StreamResult xmlResult = new StreamResult();
	      // The stream is opened before transforming and closed in the finally block, even if
	      // transform throws.
	      FileOutputStream fos = new FileOutputStream(fileName);
	      xmlResult.setOutputStream(fos);  // 设置生成的xml文件名, 指定路径
	      
	      try {
	      // 生成
	        transFormer.transform(domSource, xmlResult);
	      } finally {
	        fos.close();
	      }
	  } catch (TransformerConfigurationException e) {
	      // Every failure is only printed, so the caller gets no sign that the file was not
	      // written.
	      e.printStackTrace();
	  } catch (TransformerException e) {
	      e.printStackTrace();
	  } catch (FileNotFoundException e) {
	      e.printStackTrace();
	  } catch (IOException e) {
	      e.printStackTrace();
	  } 
	}

}
