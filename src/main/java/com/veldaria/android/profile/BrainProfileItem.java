/*
 * Reads one profile entry from an XML element: its name, its bpi and percentile, a category key
 * and app name picked from the name, and later a score history.
 */
package com.veldaria.android.profile;

import fr.seldavia.android.xml.XMLUtil;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BrainProfileItem {
	public String name = null;
	public String bpiCategory = null;

	String appName = null;
	String gameCatcher = null;

	public ArrayList<Number> scores = null;
	public int bpi = -1;
	int percentile = -1;
	ArrayList sectionKeys = null;
	int scoreMax = 0;

	public BrainProfileItem(Node in_node) {
		name = null;

		if (in_node.getAttributes() != null
				&& in_node.getAttributes().getNamedItem("name") != null) {
			name = in_node.getAttributes().getNamedItem("name").getNodeValue();
		}

		// Elements without a name attribute, such as overall, take their tag name.
		if (name == null) {
			name = in_node.getNodeName();
		}

		// bpi and percentile stay -1 when their child elements are absent; non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		NodeList lc_nodes = in_node.getChildNodes();
		for (int i = 0; i < lc_nodes.getLength(); ++i) {
			Node lc_node = lc_nodes.item(i);
			if (lc_node.getNodeName().equals("bpi")) {
				bpi = Integer.parseInt(XMLUtil.valueFromElement(lc_node));
			} else if (lc_node.getNodeName().equals("percentile")) {
				percentile = Integer
						.parseInt(XMLUtil.valueFromElement(lc_node));
			}
		}

		// Attention gets a category but no app name, and unrecognised names leave both null.
		if (!name.equals("overall")) {
			if (name.equals("Speed")) {
				bpiCategory = "speed";
				appName = "Speed Brain";
			} else if (name.equals("Memory")) {
				bpiCategory = "memory";
				appName = "Memory Matrix";
			} else if (name.equals("Attention")) {
				bpiCategory = "attention";
			} else if (name.equals("Flexibility")) {
				bpiCategory = "flexibility";
				appName = "Color Match";
			} else if (name.equals("Problem Solving")) {
				bpiCategory = "problem-solving";
				appName = "Chalkboard";
			}
		}
	}

	/**
	 * Replaces scores with each node's integer value attribute; a null list gives an empty
	 * history.
	 */
	public void updateScoresHistoryWithXMLNodes(NodeList in_nodes) {
		ArrayList<Number> lc_scores = new ArrayList<Number>();

		if (in_nodes != null) {
			for (int i = 0; i < in_nodes.getLength(); ++i) {
				Node lc_node = in_nodes.item(i);
				Integer lc_value = Integer.valueOf(lc_node.getAttributes()
						.getNamedItem("value").getNodeValue());

				lc_scores.add(lc_value);
				// scoreMax starts at 0 and is never reset, so it only grows across calls: values
				// 3, 8, 5 give 8, and negative values never raise it.
				if (lc_value > scoreMax) {
					scoreMax = lc_value;
				}
			}
		}

		scores = lc_scores;
	}

}
