package com.miremex.ui;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceNode;

public class LabeledPreferenceNode extends PreferenceNode {
	
	/**
	 * Creates a new preference node with the given id for the given preference
	 * page. The label of the node is the same as the id.
	 * 
	 * @param id
	 *            the preference node id
	 * @param page
	 *            the preference page
	 */
	public LabeledPreferenceNode(String id, IPreferencePage page) {
		super(id, page);
	}

	/**
	 * Returns the label text.
	 */
	public String getLabelText() {
		return getId();
	}
}
