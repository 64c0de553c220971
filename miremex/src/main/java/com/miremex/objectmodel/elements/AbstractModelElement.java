package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;
import com.miremex.objectmodel.support.indication.IIndicatable;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;
import com.miremex.objectmodel.support.search.ISearchVisitor;
import com.miremex.util.IdGenerator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of the model elements: a name, a description, an id unique in the workspace and the
 * parent the element lies in. Each change is fired as a property change event whose source is the
 * element; the event goes to the listeners of the element and then to those of each of its
 * parents, so listeners on the workspace context hear the changes of every element below it.
 */
public abstract class AbstractModelElement implements OMAbstractModelElement, ITreeNode, IIndicatable, Comparable<OMAbstractModelElement> {

	private long id;

	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.NAME)
	@Property("Name")
	private String name;

	private String description = "";

	private boolean excludeFromBuild;

	private OMAbstractModelElement parent;

	private transient List<PropertyChangeListener> listeners;

	private transient boolean fireEnabled = true;

	private transient boolean workingCopy;

	private Model sourceModel;

	private transient List<Indicator> indicators;

	public AbstractModelElement() {
		this("");
	}

	public AbstractModelElement(String name) {
		this.name = name;
		this.id = IdGenerator.getId();
	}

	@Override
	public long getId() {
		return id;
	}

	/**
	 * Elements are ordered by their ids, as the sorted sets and maps of elements take them.
	 */
	@Override
	public int compareTo(OMAbstractModelElement other) {
		return Long.compare(getId(), other.getId());
	}

	@Override
	public void setId(Long id) {
		long oldId = this.id;
		this.id = id;
		firePropertyChange("Id", oldId, this.id);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		firePropertyChange("Name", oldName, this.name);
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		String oldDescription = this.description;
		this.description = description;
		firePropertyChange("Description", oldDescription, this.description);
	}

	@Override
	public boolean isExcludeFromBuild() {
		return excludeFromBuild;
	}

	@Override
	public void setExcludeFromBuild(boolean excludeFromBuild) {
		boolean oldValue = this.excludeFromBuild;
		this.excludeFromBuild = excludeFromBuild;
		firePropertyChange("Exclude From Build", oldValue, this.excludeFromBuild);
	}

	@Override
	public OMAbstractModelElement getParent() {
		return parent;
	}

	/**
	 * Sets the parent only; adding to and removing from the parent's children is the container's
	 * work, so no event is fired here.
	 */
	@Override
	public void setParent(OMAbstractModelElement parent) {
		this.parent = parent;
	}

	/**
	 * @return the nearest element of the given type among this element and its parents, or
	 *         {@code null}
	 */
	protected <T> T findUp(Class<T> type) {
		for (OMAbstractModelElement e = this; e != null; e = e.getParent()) {
			if (type.isInstance(e)) {
				return type.cast(e);
			}
		}
		return null;
	}

	/**
	 * @return the model the element lies in, or, for an element in none, the model its topmost
	 *         parent stands for ({@link #setSourceModel(OMModel)})
	 */
	@Override
	public Model getModel() {
		OMAbstractModelElement top = this;
		for (OMAbstractModelElement e = this; e != null; e = e.getParent()) {
			if (e instanceof Model model) {
				return model;
			}
			top = e;
		}
		return top instanceof AbstractModelElement element ? element.sourceModel : null;
	}

	/**
	 * Gives an element that lies in no model (a copy, the value of a setting) the model it stands
	 * for, which it and its children report while they lie in none.
	 */
	public void setSourceModel(OMModel model) {
		this.sourceModel = (Model) model;
	}

	@Override
	public IModule getModule() {
		return findUp(IModule.class);
	}

	@Override
	public OMLibrary getLibrary() {
		return findUp(OMLibrary.class);
	}

	@Override
	public String getEngineVersion() {
		Model model = getModel();
		return model == null ? null : model.getEngineVersionValue();
	}

	@Override
	public String getObjectTypeName() {
		return getClass().getSimpleName();
	}

	public boolean isFireEnabled() {
		return fireEnabled;
	}

	/**
	 * While firing is off, the element changes silently: neither its listeners nor those of its
	 * parents hear of it.
	 */
	public void setFireEnabled(boolean fireEnabled) {
		this.fireEnabled = fireEnabled;
	}

	/**
	 * An editor's working copy tells its changes to its own listeners only, not to those of its
	 * parents.
	 */
	public void setWorkingCopy(boolean workingCopy) {
		this.workingCopy = workingCopy;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<>();
		}
		listeners.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Fires a change of this element's property, unless the old and new values are equal and not
	 * both null.
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (oldValue != null && oldValue.equals(newValue)) {
			return;
		}
		firePropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
	}

	/**
	 * Tells the listeners that a property changed without saying from what to what, so they read
	 * it again.
	 */
	public void firePropertyChange(String propertyName) {
		firePropertyChange(new PropertyChangeEvent(this, propertyName, null, null));
	}

	/**
	 * Delivers an event to the listeners of this element and then of each parent up to the root.
	 */
	public void firePropertyChange(PropertyChangeEvent event) {
		if (!fireEnabled) {
			return;
		}
		for (OMAbstractModelElement e = this; e != null; e = e.getParent()) {
			if (e instanceof AbstractModelElement ame) {
				if (!ame.fireEnabled) {
					return;
				}
				if (ame.listeners != null) {
					for (PropertyChangeListener listener : ame.listeners) {
						listener.propertyChange(event);
					}
				}
				if (workingCopy) {
					return;
				}
			}
		}
	}

	/**
	 * @return the problems shown on this element
	 */
	@Override
	public List<Indicator> getIndicators() {
		return indicators == null ? Collections.emptyList() : Collections.unmodifiableList(indicators);
	}

	/**
	 * Shows a problem on this element, unless an equal one is shown already.
	 */
	@Override
	public void addIndicator(Indicator indicator) {
		if (indicators == null) {
			indicators = new ArrayList<>();
		}
		if (!indicators.contains(indicator)) {
			indicators.add(indicator);
			firePropertyChange("Indicator added", null, indicator);
		}
	}

	@Override
	public boolean removeIndicator(Indicator indicator) {
		if (indicators == null || !indicators.remove(indicator)) {
			return false;
		}
		firePropertyChange("Indicator removed", indicator, null);
		return true;
	}

	/**
	 * Removes the given problems (all of them for {@code null}) and fires "Indicators changed"
	 * once if any was shown.
	 */
	public void removeIndicators(Collection<Indicator> toRemove) {
		if (indicators == null || indicators.isEmpty()) {
			return;
		}
		List<Indicator> old = new ArrayList<>(indicators);
		if (toRemove == null) {
			indicators.clear();
		} else {
			indicators.removeAll(toRemove);
		}
		if (indicators.size() != old.size()) {
			firePropertyChange("Indicators changed", old, getIndicators());
		}
	}

	/**
	 * In the projects tree an element hangs under its parent.
	 */
	@Override
	public ITreeNode getTreeParent() {
		return parent instanceof ITreeNode node ? node : null;
	}

	/**
	 * In the projects tree a container shows its children, in their order.
	 */
	@Override
	public ITreeNode[] getTreeChildren() {
		List<ITreeNode> nodes = new ArrayList<>();
		if (this instanceof IReadContainer container) {
			for (OMAbstractModelElement child : container.getChildren()) {
				if (child instanceof ITreeNode node) {
					nodes.add(node);
				}
			}
		}
		return nodes.toArray(new ITreeNode[0]);
	}

	/**
	 * @return a new property source of this element, made by the factory the core plugin binds
	 */
	public AbstractModelElementPropertySource<?> getPropertySource() {
		return (AbstractModelElementPropertySource<?>) OMBasicWorkPreferences.getPropertySourceFactory().createPropertySource(this);
	}

	/**
	 * Shows this element's values to the visitor and, when recursive, those of the elements it
	 * holds, in their order.
	 */
	public void accept(ISearchVisitor visitor, boolean recursive) {
		getPropertySource().accept(visitor, recursive);
		if (recursive && this instanceof IReadContainer container) {
			for (OMAbstractModelElement child : container.getChildren()) {
				if (child instanceof AbstractModelElement element) {
					element.accept(visitor, true);
				}
			}
		}
	}

	/**
	 * Code typed by the user is stored with '\n' line ends, whatever the platform gave.
	 */
	protected static String formatInputCode(String code) {
		return code == null ? null : code.replace("\r\n", "\n").replace('\r', '\n');
	}

	/**
	 * Stored code is handed out with the line separator of the element's model.
	 */
	protected String formatOutputCode(String code) {
		Model model = getModel();
		String separator = model == null ? null : model.getLineSeparator();
		if (code == null || separator == null || "\n".equals(separator)) {
			return code;
		}
		return code.replace("\n", separator);
	}

	@Override
	public String toString() {
		return getObjectTypeName() + " " + name;
	}
}
