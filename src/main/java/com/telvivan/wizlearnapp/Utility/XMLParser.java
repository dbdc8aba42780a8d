package com.telvivan.wizlearnapp.Utility;

import android.util.Log;

import com.telvivan.wizlearn.annotation.FieldExclude;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns a server list into objects by reflection: every element named like the class's simple
 * name becomes one instance, and each of its child elements fills the declared field of the same
 * name. Static fields and fields marked FieldExclude are left alone.
 */
public class XMLParser {

	private static final String TAG = "XMLParser";

	private static XMLParser parser;

	public static XMLParser getInstance() {
		if (parser == null) {
			parser = new XMLParser();
		}
		return parser;
	}

	/**
	 * Returns the objects in document order, an empty list when there are none, or null when the
	 * text cannot be parsed into the class.
	 */
	public <T> ArrayList<T> startParsing(Class<T> cls, String xml) {
		// getElementsByTagName matches at any depth, in document order, so a same-named element
		// nested inside another one also becomes an item.
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getElementsByTagName(cls.getSimpleName());
			ArrayList<T> list = new ArrayList<T>();
			for (int i = 0; i < nodes.getLength(); i++) {
				// The class needs an accessible no-argument constructor. Without one, this throws
				// and the whole call returns null.
				T item = cls.newInstance();
				for (Node child = nodes.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
					// Skips the whitespace text and comment nodes between child elements.
					if (child instanceof Element) {
						// getTextContent joins all text below the child, including text inside any
						// grandchildren.
						setField(item, cls, child.getNodeName(), child.getTextContent());
					}
				}
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			Log.v(TAG, e.toString());
			return null;
		}
	}

	private void setField(Object item, Class<?> cls, String name, String text) throws IllegalAccessException {
		Field field;
		try {
			// Only fields declared on cls itself are found, not inherited ones. A child element
			// with no matching field is ignored.
			field = cls.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			return;
		}
		if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(FieldExclude.class)) {
			return;
		}
		// Needed so private fields can be written.
		field.setAccessible(true);
		Class<?> type = field.getType();
		if (type == int.class) {
			// Empty or non-numeric text throws NumberFormatException, and startParsing then
			// returns null for the whole list.
			field.setInt(item, Integer.parseInt(text.trim()));
		} else if (type == boolean.class) {
			// Only "true", in any case, gives true. Any other text, including empty, gives false.
			field.setBoolean(item, Boolean.parseBoolean(text.trim()));
		} else {
			// The text goes in as a String, so a field of any other type throws and the whole
			// parse returns null.
			field.set(item, text);
		}
	}
}
