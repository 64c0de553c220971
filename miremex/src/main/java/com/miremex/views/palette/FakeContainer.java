/*
 * Container that never holds anything: it reports an empty child list, ignores added elements,
 * reports every removal as successful and accepts any child. Its tree parent and tree children are
 * null. Free names come from jef.a given the prefix, a count and the empty child list.
 */
package com.miremex.views.palette;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.metadata.annotation.Name;
import com.miremex.ui.jef;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@Name(internalTypeName = true)
public class FakeContainer  extends AbstractModelElement implements IContainer {
    @SuppressWarnings("unchecked")
    public Collection<? extends AbstractModelElement> getChildren() {
        return Collections.EMPTY_LIST;
    }

    public void addModelElement(AbstractModelElement elem) {

    }

    public boolean removeModelElement(AbstractModelElement elem) {
        return true;
    }

    public boolean acceptAsChild(AbstractModelElement element) {
        return true;
    }

    public ITreeNode getTreeParent() {
        return null;
    }

    public ITreeNode[] getTreeChildren() {
        return null;
    }

    public String getFreeElementName(String prefix) {
        List<String> freeElementNames = this.getFreeElementNames(prefix, 1);
        // Takes the first entry of a one-name request; get(0) throws if jef.a returns an empty
        // list.
        return freeElementNames.get(0);
    }

    public List<String> getFreeElementNames(String prefix, int count) {
        return jef.a(prefix, count, getChildren());
    }
}
