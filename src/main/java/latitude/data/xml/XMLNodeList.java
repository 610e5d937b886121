package latitude.data.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DOM NodeList with size() and get(i).
 */
public class XMLNodeList {

	private NodeList nodeList;

	public XMLNodeList(NodeList nodeList) {
		this.nodeList = nodeList;
	}

	public int size() {
		return nodeList.getLength();
	}

	public Node get(int i) {
		return nodeList.item(i);
	}
}
