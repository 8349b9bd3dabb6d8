/*
 * Builds an ordered list of profile items from an XML node: the overall item first, then each
 * brain_attribute_category whose name appears in the semicolon-separated
 * Constants.PROFILE_SHOW_APPS. Callers read the items by position or by name.
 */
package com.veldaria.android.profile;

import com.veldaria.android.speedbrain.Constants;

import fr.seldavia.android.xml.XMLUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BrainProfile {
	ArrayList<BrainProfileItem> profileItems = null;

	public BrainProfile(Node in_node) {
		profileItems = new ArrayList<BrainProfileItem>();

		Node lc_overallNode = XMLUtil.childNamed(in_node, "overall");

		// Without an overall child the list stays empty and all categories are ignored.
		if (lc_overallNode != null) {
			BrainProfileItem lc_item = new BrainProfileItem(lc_overallNode);
			profileItems.add(lc_item);

			Node lc_brainAttributeNode = XMLUtil.childNamed(in_node,
					"brain_attribute_categories");

			if (lc_brainAttributeNode != null) {
				NodeList lc_nodes = lc_brainAttributeNode.getChildNodes();

				for (int i = 0; i < lc_nodes.getLength(); ++i) {
					Node lc_node = lc_nodes.item(i);

					if (lc_node.getNodeName()
							.equals("brain_attribute_category")) {
						BrainProfileItem lc_categoryItem = new BrainProfileItem(
								lc_node);

						String[] itemsToShow = Constants.PROFILE_SHOW_APPS.split(";");
						
						// A category is added once per matching entry, so a name listed twice
						// appears twice.
						for (int j = 0; j < itemsToShow.length; ++j) {
							if (lc_categoryItem.name.equals(itemsToShow[j])) {
								profileItems.add(lc_categoryItem);
							}
						}
					}
				}
			}
		}
	}

	public int count() {
		return profileItems.size();
	}

	public BrainProfileItem itemAtIndex(int in_index) {
		BrainProfileItem lc_result = null;

		// An index past the end yields null rather than an exception.
		if (in_index < profileItems.size()) {
			lc_result = profileItems.get(in_index);
		}

		return lc_result;
	}

	public BrainProfileItem profileItemWithCategoryNamed(String in_name) {

		Iterator<BrainProfileItem> iter = profileItems.iterator();
		BrainProfileItem lc_item = null;

		// Returns the first item with that name, or null when none matches.
		while (iter.hasNext()) {
			lc_item = iter.next();
			if (in_name.equals(lc_item.name)) {
				return lc_item;
			}
		}

		return null;
	}
}
