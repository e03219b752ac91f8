/*
 * Parses a form definition by collecting every field element under the root, at any depth and in
 * document order, into Field objects. The root tag name is not checked, and parse errors come from
 * FormVal.parseXml as IllegalArgumentException.
 */
package com.dortavo.oa.im.entity;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表单定义, xml 如 &lt;form&gt;&lt;field code="lx" name="类型" ty="cb" cbstr="1:事假,2:病假"/&gt;&lt;/form&gt;
 */
public class Form implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Field> fieldList = new ArrayList<Field>();

	/**
	 * @throws IllegalArgumentException xml 不是表单定义
	 */
	public Form(String xml) {
		NodeList nodes = FormVal.parseXml(xml).getElementsByTagName("field");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			Field f = new Field();
			f.setCode(e.getAttribute("code"));
			f.setName(e.getAttribute("name"));
			f.setTy(e.getAttribute("ty"));
			// hasAttribute keeps a missing option list as null rather than the empty string that
			// getAttribute would return.
			f.setCbstr(e.hasAttribute("cbstr") ? e.getAttribute("cbstr") : null);
			fieldList.add(f);
		}
	}

	public List<Field> getFieldList() {
		return fieldList;
	}
}
