package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * The type of a column whose values are the names of the options of an options list; the
 * database stores them as text.
 */
public class DatabaseColumnTypeOptionsList extends AbstractModelElement implements OMDatabaseColumnTypeOptionsList {

	private IReference<OMOptionsList> optionListRef;

	@Override
	public IReference<OMOptionsList> getOptionListRef() {
		return optionListRef;
	}

	@Override
	public void setOptionListRef(IReference<OMOptionsList> i_option_list_item_ref) {
		IReference<OMOptionsList> old = this.optionListRef;
		this.optionListRef = i_option_list_item_ref;
		firePropertyChange("OptionsList Reference", old, i_option_list_item_ref);
	}

	@Override
	public String getSQLType() {
		return "LONGVARCHAR";
	}

	@Override
	public DatabaseColumnTypeEnum getType() {
		return DatabaseColumnTypeEnum.OPTIONS_LIST;
	}
}
