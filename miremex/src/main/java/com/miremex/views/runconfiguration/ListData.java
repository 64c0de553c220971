package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Contains data needed for {@link ListComposite} to be able to
 * draw its contents
 */
public abstract class ListData<PARENT extends OMAbstractModelElement & IReadContainer,
        CHILD extends OMAbstractModelElement> {

    private final PARENT parentElement;

    private final String propertyConstant;

    private boolean rearrangeAllowed = false;

    private String title;

    private String dropTooltip;

    /**
     * Empty by default, so getObjectNames returns null only if null was set.
     */
    private String[] objectNames = new String[0];

    /**
     * Queried on every getChildren call; nothing is cached.
     */
    private Supplier<List<CHILD>> childrenSupplier;

    /**
     * Until setStatusProvider is called, every child reports OK.
     */
    private Function<CHILD, IStatus> statusProvider = child -> Status.OK_STATUS;
    /**
     * Always replaced in the constructor.
     */
    private BiFunction<CHILD, String, IStatus> nameValidator = (child, name) -> Status.OK_STATUS;

    public ListData(PARENT parentElement, Supplier<List<CHILD>> childrenSupplier,
                    String propertyConstant) {
        this.parentElement = parentElement;
        this.propertyConstant = propertyConstant;
        this.childrenSupplier = childrenSupplier;
        // A null result from the element name check counts as OK. Calling setNameValidator later
        // replaces this check.
        this.setNameValidator((child, name) ->
                Optional.ofNullable(ElementNameValidation.elementNameValidation(name, child, parentElement))
                        .orElse(Status.OK_STATUS));
    }

    public PARENT getElement() {
        return parentElement;
    }

    public List<CHILD> getChildren() {
        return childrenSupplier.get();
    }

    public String getPropertyConstant() {
        return propertyConstant;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDropTooltip() {
        return dropTooltip;
    }

    public void setDropTooltip(String dropTooltip) {
        this.dropTooltip = dropTooltip;
    }

    public String[] getObjectNames() {
        return objectNames;
    }

    public void setObjectNames(String[] objectNames) {
        this.objectNames = objectNames;
    }

    /**
     * Returns label for the element in list
     *
     * @param child element
     * @return text for given element
     */
    public abstract String getLabelText(CHILD child);

    /**
     * Checks whether given object could be added to list
     *
     * @param object object to check
     * @return true if object is valid, false otherwise
     */
    public abstract boolean isValidObject(Object object);

    /**
     * Returns object to which the given element refers
     *
     * @param table list element
     * @return object which element refers to
     */
    public abstract Object getReferencedObject(CHILD table);

    /**
     * Returns whether or not you can rearrange elements in the list
     *
     * @return true if you could move elements, false otherwise
     */
    public boolean isRearrangeAllowed() {
        return rearrangeAllowed;
    }

    /**
     * Makes possible to rearrange elements or not
     *
     * @param rearrangeAllowed value to set
     */
    public void setRearrangeAllowed(boolean rearrangeAllowed) {
        this.rearrangeAllowed = rearrangeAllowed;
    }

    /**
     * Obtain information on the specific element of the list and its state
     *
     * @return provider of the element status
     */
    public Function<CHILD, IStatus> getStatusProvider() {
        return statusProvider;
    }

    /**
     * Set status provider
     *
     * @param statusProvider provider of the element status
     */
    public void setStatusProvider(Function<CHILD, IStatus> statusProvider) {
        this.statusProvider = statusProvider;
    }

    /**
     * Validate name of the list element
     *
     * @param element list element
     * @param name    name of the element
     * @return result of the name validation
     */
    public IStatus validateName(CHILD element, String name) {
        // With the default validator the result is never null.
        return nameValidator.apply(element, name);
    }


    /**
     * Replaces the validator, including the default element name check set in the constructor.
     */
    public void setNameValidator(BiFunction<CHILD, String, IStatus> nameValidator) {
        this.nameValidator = nameValidator;
    }
}
