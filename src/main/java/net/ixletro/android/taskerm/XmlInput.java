/*
 * Wraps one DOM element of a scene description, either parsed from a string or handed in, and
 * reads its tag, its attributes with defaults, and its child elements. Each child is wrapped as
 * its own XmlInput, so a reader can walk the tree one node at a time.
 */
package net.ixletro.android.taskerm;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// One XML node of a scene or element description, read through DOM.
public class XmlInput {

	private final org.w3c.dom.Element root;

	public XmlInput(String xml) throws Exception {
		this(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
	}

	public XmlInput(org.w3c.dom.Element root) {
		this.root = root;
	}

	public org.w3c.dom.Element getRoot() {
		return root;
	}

	public String getTag() {
		return root.getTagName();
	}

	public boolean has(String attr) {
		return root.hasAttribute(attr);
	}

	public String get(String attr, String def) {
		// A present attribute wins over the default, even when its value is empty.
		return root.hasAttribute(attr) ? root.getAttribute(attr) : def;
	}

	public int getInt(String attr, int def) {
		// A present attribute that is not a number, surrounding spaces aside, throws
		// NumberFormatException instead of yielding the default.
		return root.hasAttribute(attr) ? Integer.parseInt(root.getAttribute(attr).trim()) : def;
	}

	public List<XmlInput> getChildren() {
		List<XmlInput> children = new ArrayList<>();
		// Only element nodes count; text and comment nodes between them are skipped.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				children.add(new XmlInput((org.w3c.dom.Element) n));
		return children;
	}
}
