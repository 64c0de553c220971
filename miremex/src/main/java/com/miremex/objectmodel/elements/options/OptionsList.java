/*
 * Keeps an ordered list of options as the children of an options-list element. Each option's
 * parent is set to this list when options are set or added, and a property change is fired so
 * listeners see each edit. The annotations on the options field show it as a table in the general
 * section, next to the name. Options are looked up by position or by the first matching name, and
 * the containing module serves as the package parent.
 */
package com.miremex.objectmodel.elements.options;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A type whose values are a fixed list of named options, generated as a Java enum.
 */
public class OptionsList extends AbstractModelElement implements OMOptionsList {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Name")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.OPTIONS)
	@Property("Options")
	private List<OMOption> options = new ArrayList<>();

	public OptionsList() {
		super();
	}

	public OptionsList(String name) {
		super(name);
	}

	@Override
	public List<OMOption> getOptions() {
		return options;
	}

	@Override
	public void setOptions(List<OMOption> options) {
		// The old list is captured first so the change event carries both values. The new list is
		// stored as given, not copied.
		List<OMOption> old = this.options;
		this.options = options;
		for (OMOption option : options) {
			option.setParent(this);
		}
		firePropertyChange("Options", old, options);
	}

	@Override
	public int getOptionsCount() {
		return options.size();
	}

	public OMOption getOption(int index) {
		return options.get(index);
	}

	/**
	 * @return the option of that name, or null
	 */
	public OMOption getOption(String name) {
		// With duplicate names only the first matching option in list order is returned.
		return options.stream().filter(option -> option.getName().equals(name)).findFirst().orElse(null);
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// This is a read-only view over the live list, so callers see later changes but must add
		// options through addModelElement.
		return Collections.unmodifiableList(options);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return element instanceof OMOption;
	}

	/**
	 * Adds an option at the end of the list.
	 *
	 * @throws IllegalArgumentException for anything but an option
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		if (!acceptAsChild(element)) {
			throw new IllegalArgumentException(getName() + " can't hold " + element);
		}
		// The parent is set so the option reports this list as its parent. Option.getIndex then
		// gives its position, for example 2 when two options precede it.
		element.setParent(this);
		options.add((OMOption) element);
		firePropertyChange("Child added", null, element);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// List.remove matches by equals and takes out only the first match. Nothing is fired when
		// the element was not in the list.
		if (!options.remove(element)) {
			return false;
		}
		firePropertyChange("Child removed", element, null);
		return true;
	}

	@Override
	public IModule getPackageReferencableParent() {
		return getModule();
	}
}
