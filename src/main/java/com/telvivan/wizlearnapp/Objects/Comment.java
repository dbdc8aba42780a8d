package com.telvivan.wizlearnapp.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One comment of an announcement. Comments from the server count as sent; a local one is unsent
 * with id 0 until the send reply gives it an id.
 */
public class Comment {

	private int id;
	private String author;
	/**
	 * Name label the server gives for showing the comment to others.
	 */
	private String child;
	private String comment;
	/**
	 * ISO date text, e.g. "2015-03-02T09:30:00".
	 */
	private String createdDateStr;
	private boolean sent;

	public Comment() {
	}

	/**
	 * Reads every MSGComment element in document order (the server sends them oldest first). Null
	 * when the text is not XML or a child tag is missing.
	 */
	public static Vector<Comment> parseXml4Item(String xml) {
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getElementsByTagName("MSGComment");
			Vector<Comment> comments = new Vector<Comment>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				Comment comment = new Comment();
				// A non-numeric ID throws, and the whole parse then returns null, not just this
				// comment.
				comment.id = Integer.parseInt(text(element, "ID"));
				comment.author = text(element, "Author");
				comment.child = text(element, "Child");
				comment.comment = text(element, "Message");
				comment.createdDateStr = text(element, "CreatedDate");
				// Comments from the server count as sent.
				comment.sent = true;
				comments.add(comment);
			}
			return comments;
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(Element element, String tag) {
		// Takes the first descendant with the tag. item(0) is null when the tag is missing, and
		// the resulting exception makes parseXml4Item return null.
		return element.getElementsByTagName(tag).item(0).getTextContent();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getChild() {
		return child;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreatedDateStr() {
		return createdDateStr;
	}

	public void setCreatedDateStr(String createdDateStr) {
		this.createdDateStr = createdDateStr;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}
}
