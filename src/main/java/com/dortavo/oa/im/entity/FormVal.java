/*
 * Parses form values into a map from code to text, and holds the XML parsing helper that Form also
 * uses.
 */
package com.dortavo.oa.im.entity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.Serializable;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 表单内容, xml 如 &lt;formval&gt;&lt;val code="lx"&gt;1&lt;/val&gt;&lt;/formval&gt;
 */
public class FormVal implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> map = new LinkedHashMap<String, String>();

	/**
	 * @throws IllegalArgumentException xml 不是表单内容
	 */
	public FormVal(String xml) {
		NodeList nodes = parseXml(xml).getElementsByTagName("val");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			// Each val element's full text content becomes the value. A repeated code keeps the
			// last value at its first position, and a missing code attribute maps to the empty
			// string.
			map.put(e.getAttribute("code"), e.getTextContent());
		}
	}

	/**
	 * 字段代码到值
	 */
	public Map<String, String> getMap() {
		return map;
	}

	static Element parseXml(String xml) {
		try {
			// A default DocumentBuilderFactory is used, and any parser or I/O failure is wrapped
			// with the xml text in the message.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			return doc.getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("表单 xml 有误: " + xml, e);
		}
	}
}
