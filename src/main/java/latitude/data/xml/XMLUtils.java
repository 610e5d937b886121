package latitude.data.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import latitude.framework.LatitudeException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XMLUtils {

	/**
	 * Parse an XML file
	 */
	public static Document fileToDocument(File file) throws IOException, LatitudeException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException | SAXException e) {
			throw new LatitudeException("Fichier XML illisible " + file.getPath() + " : " + e.getMessage());
		}
	}

	/**
	 * Get the direct child elements of a node with the given name
	 */
	public static List<Node> getChildsByName(Node node, String name) {
		List<Node> childs = new ArrayList<>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
				childs.add(child);
			}
		}
		return childs;
	}

	/**
	 * Get the first direct child element of a node with the given name, or null
	 */
	public static Node getChildByName(Node node, String name) {
		List<Node> childs = getChildsByName(node, name);
		return childs.isEmpty() ? null : childs.get(0);
	}
}
