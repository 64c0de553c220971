/*
 * Converts between live object-model elements and PythonOMElementWrapper handles, which carry an
 * id, a name, the element's simple class name and a wrapped parent chain. A handle is resolved by
 * walking its chain up to a top-level model, finding that model by id among the workspace's
 * models, then descending through container children by id. If that path no longer leads to the
 * element, refreshElement looks for the deepest ancestor that still resolves and searches its
 * subtree for the id. unwrapElement, unwrapElementWithRefresh and refreshElement call one another,
 * so each parent on the chain gets the same recovery before its child is looked up.
 */
package com.miremex.python;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import lombok.SneakyThrows;

class Wrapper {
    /**
     * Supplies the list of models that every resolution starts from, through
     * getContext().getModels().
     */
    private final MireMexWorkspace workspace;

    public Wrapper(MireMexWorkspace workspace) {
        this.workspace = workspace;
    }

    /**
     * Resolves root with recovery, then finds a descendant by name. The result is null when
     * nothing matches, because wrap passes null through.
     */
    public PythonOMElementWrapper getElement(PythonOMElementWrapper root, String name) {
        return wrap(getElement(unwrapElementWithRefresh(root), name));
    }

    /**
     * Rebuilds a handle from the live tree, so the new handle's parent chain reflects where the
     * element now sits. It returns null when the element can't be found under its deepest
     * surviving ancestor, or when that ancestor is not a container.
     */
    public PythonOMElementWrapper refreshElement(PythonOMElementWrapper element) {
        try {
            return wrap(unwrapElement(element));
        } catch (ElementNotFoundException e) {
            // Throws if even the top-level model of the stored chain is gone, because
            // findExistingAncestor calls unwrapModel.
            OMAbstractModelElement ancestor = findExistingAncestor(element);
            if (ancestor instanceof IContainer container) {
                List<IContainer> toProcess = new ArrayList<>();
                toProcess.add(container);

                // Breadth-first search: direct children are checked before grandchildren, so the
                // shallowest match for the id wins.
                while (toProcess.size() > 0) {
                    IContainer current = toProcess.get(0);
                    for (OMAbstractModelElement child : current.getChildren()) {
                        if (child.getId() == element.id()) {
                            return wrap(child);
                        }

                        if (child instanceof IContainer childContainer) {
                            toProcess.add(childContainer);
                        }
                    }
                    // Removing the processed head after its children are appended keeps get(0)
                    // pointing at the next container in visiting order.
                    toProcess.remove(current);
                }
                return null;
            } else {
                return null;
            }
        }
    }


    static String getClassName(Class c) {
        return formatClassName(c.getSimpleName());
    }

    /**
     * Example: "com.miremex.libraries.foo.Bar" becomes "foo_Bar".
     */
    static String formatClassName(String rawName) {
        return rawName.replace("com.miremex.libraries.", "").replace(".", "_");
    }

    /**
     * Recurses through getParent, so the handle holds the whole ancestor chain up to the element
     * whose parent is null.
     */
    PythonOMElementWrapper wrap(OMAbstractModelElement element) {
        if (element == null) {
            return null;
        }
        // Only getSimpleName is stored, without the package.
        return new PythonOMElementWrapper(element.getId(), element.getName(), element.getClass().getSimpleName(), wrap(element.getParent()));
    }

    @SneakyThrows
    <T extends OMAbstractModelElement> T getElement(PythonOMElementWrapper element, Collection<T> collection) {
        return collection
                .stream().filter(e -> e.getId() == element.id())
                .findFirst()
                .orElseThrow(() -> new ElementNotFoundException(element.name()));
    }

    /**
     * Same as the id lookup but matches by exact name and returns the first match in collection
     * order.
     */
    @SneakyThrows
    <T extends OMAbstractModelElement> T getElement(String name, Collection<T> collection) {
        return collection
                .stream().filter(e -> e.getName().equals(name))
                .findFirst()
                .orElseThrow(() -> new ElementNotFoundException(name));
    }

    /**
     * Top-level handles are resolved only against the workspace's models, never against children.
     */
    OMModel unwrapModel(PythonOMElementWrapper wrapper) {
        return getElement(wrapper, workspace.getContext().getModels());
    }

    /**
     * Returns the deepest element on the handle's stored path that still exists. Example: chain
     * model 5 > folder 8 > item 12, where item 12 has left folder 8. The stack holds [12, 8, 5]
     * with 5 on top; 5 resolves to the model, 8 to the folder, 12 is not found, so the folder is
     * returned.
     */
    @SneakyThrows
    OMAbstractModelElement findExistingAncestor(PythonOMElementWrapper element) {
        if (element == null) {
            return null;
        }
        Stack<PythonOMElementWrapper> ancestors = new Stack<>();

        PythonOMElementWrapper ancestor = element;
        // A parent with id 0 counts as the end of the chain, matching the top-level test in
        // unwrapElement.
        while (ancestor != null && ancestor.id() != 0) {
            ancestors.push(ancestor);
            ancestor = ancestor.parent();
        }

        // The stack is empty only when the handle itself has id 0, so there is nothing to resolve.
        if (ancestors.empty()) {
            throw new ElementNotFoundException(element.name());
        }

        // The last pushed entry is the topmost ancestor, so the descent starts at a model; a
        // missing model throws here.
        OMAbstractModelElement currentElement = unwrapModel(ancestors.pop());

        // Each pass pops the next stored ancestor and looks it up by id among the current
        // element's children.
        while (!ancestors.empty()) {
            if (currentElement instanceof IContainer container) {
                ancestor = ancestors.pop();
                OMAbstractModelElement nextElement = ModelUtilities.findById(container.getChildren(), ancestor.id());

                if (nextElement != null) {
                    currentElement = nextElement;
                } else {
                    // Stops at the first missing link instead of skipping it, because the entries
                    // below it were stored relative to it.
                    return currentElement;
                }
            }
        }

        return currentElement;
    }

    /**
     * Tries the stored path first and falls back to refreshElement, then resolves the refreshed
     * handle along its updated chain. It throws with the original name if the refresh finds
     * nothing.
     */
    @SneakyThrows
    OMAbstractModelElement unwrapElementWithRefresh(PythonOMElementWrapper element) {
        try {
            return unwrapElement(element);
        } catch (ElementNotFoundException e) {
            PythonOMElementWrapper refreshed = refreshElement(element);
            if (refreshed != null) {
                return unwrapElement(refreshed);
            }
            throw new ElementNotFoundException(element.name());
        }
    }

    /**
     * Resolves the handle strictly along its stored path. It throws ElementNotFoundException when
     * the parent is not a container or has no child with the handle's id.
     */
    OMAbstractModelElement unwrapElement(PythonOMElementWrapper element) throws ElementNotFoundException {
        // A handle with no parent or a parent with id 0 is treated as a model.
        if (element.parent() == null || element.parent().id() == 0) {
            return unwrapModel(element);
        }

        // The parent is resolved with recovery, so a moved ancestor is found again before the
        // child is searched by id.
        OMAbstractModelElement parent = unwrapElementWithRefresh(element.parent());

        if (parent instanceof IContainer container) {
            OMAbstractModelElement unwrapped = ModelUtilities.findById(container.getChildren(), element.id());
            if (unwrapped == null) {
                throw new ElementNotFoundException(element.name());
            }
            return unwrapped;
        }

        throw new ElementNotFoundException(element.name());
    }

    /**
     * The cast is erased to OMAbstractModelElement, so a type mismatch surfaces as a
     * ClassCastException where the caller assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    <T extends OMAbstractModelElement> T unwrapTypedElement(PythonOMElementWrapper element) {
        return (T) unwrapElementWithRefresh(element);
    }

    /**
     * parent must be an IReadContainer or the cast throws ClassCastException. Returns the first
     * element that findElements collects for the name, or null.
     */
    OMAbstractModelElement getElement(OMAbstractModelElement parent, String name) {
        List<OMAbstractModelElement> found = new ArrayList<>();
        ModelUtilities.findElements((IReadContainer) parent, name, false, found);
        return found.stream().findFirst().orElse(null);
    }
}
