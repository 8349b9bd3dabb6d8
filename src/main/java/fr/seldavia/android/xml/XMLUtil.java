package fr.seldavia.android.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {

	public static final Node getNodeWithXPath(Node pRootNode, String pXPath) {
		Node node = null;
		if (pRootNode != null && pXPath != null) {
			if (pXPath.startsWith("/")) {
				pXPath = pXPath.substring(1);
			}

			final String[] pLevels = pXPath.split("/");
			if (pRootNode.getNodeName().equals(pLevels[0])) {
				// Retire le premier niveau ; s'il reste un chemin, on cherche parmi les enfants.
				pXPath = pXPath.substring(pLevels[0].length());
				if (pXPath.length() > 0) {
					final NodeList childNodes = pRootNode.getChildNodes();

					if (childNodes != null && childNodes.getLength() > 0) {
						for (int i = 0; i < childNodes.getLength(); i++) {
							final Node lc_node = childNodes.item(i);
							if (lc_node.getNodeType() == Node.ELEMENT_NODE) {
								node = getNodeWithXPath(lc_node, pXPath);
								if (node != null)
									break;
							}
						}
					} else {
						// Noeud non existant
					}
				} else {
					node = pRootNode;
				}
			} else {
				// Mauvais arbre !
			}
		}

		return node;
	}

	/**
	 * Méthode récursive qui recherche un noeud particulier (first) à partir du
	 * nom donné en paramètre.
	 * 
	 * @param in_node
	 * @param in_name
	 * @return Node correspondant au noeud recherché.
	 */
	public static final Node childNamed(Node in_node, String in_name) {
		Node lc_node = null;
		if (in_node != null && in_name != null) {
			if (in_node.getNodeName().equals(in_name)) {
				lc_node = in_node;
			} else {
				final NodeList childNodes = in_node.getChildNodes();

				if (childNodes != null && childNodes.getLength() > 0) {
					for (int i = 0; i < childNodes.getLength(); i++) {
						lc_node = childNamed(childNodes.item(i), in_name);
						if (lc_node != null) {
							break;
						}
					}
				} else {
					// Noeud non existant
				}
			}
		}

		return lc_node;
	}

	/**
	 * Retourne la valeur (NodeValue) du node donné.
	 * 
	 * @param in_node
	 * @return Valeur du noeud.
	 */
	public static final String valueFromElement(Node in_node) {
		if (in_node != null && in_node.getNodeType() == Node.ELEMENT_NODE) {
			final NodeList childNodes = in_node.getChildNodes();

			if (childNodes != null && childNodes.getLength() > 0) {
				for (int i = 0; i < childNodes.getLength(); i++) {
					if (childNodes.item(i).getNodeType() == Node.TEXT_NODE) {
						return childNodes.item(i).getNodeValue();
					}
				}
			}
		}

		return null;
	}

}
