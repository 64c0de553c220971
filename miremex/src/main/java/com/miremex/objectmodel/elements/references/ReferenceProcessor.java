package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.PropertyEntryList;
import com.miremex.objectmodel.metadata.util.ReferenceInfo;

import java.util.Collections;
import java.util.List;

import org.javatuples.Pair;

/**
 * Processor to deal with references that are stored within OMAbstractModelElements.
 * It iterates over given root element and all its children (if processChilds is true)
 * and then calls callbacks' methods to deal with them.
 *
 * Implements design template similar to visitor pattern, but with reference specific callbacks
 * to operate on PropertyEntry instances.
 *
 */
public abstract class ReferenceProcessor {

    /**
     * A null propertyName means every reference property of each visited element.
     */
    protected final OMAbstractModelElement referencesHolder;
    protected final boolean processChilds;
    protected final String propertyName;
    /**
     * False by default, so library elements and their subtrees are skipped unless enabled before
     * process().
     */
    private boolean processLibraryElements = false;

    /**
     * Reference processor that will process all reference properties of a given element
     * and, if processChilds is true, of all its children recursively
     * To process a single property use {@link ReferenceProcessor#ReferenceProcessor(OMAbstractModelElement, String, boolean)}
     *
     * @param referencesHolder element to process
     * @param processChilds whether all its children should be processed
     */
    public ReferenceProcessor(OMAbstractModelElement referencesHolder, boolean processChilds) {
        this.referencesHolder = referencesHolder;
        this.processChilds = processChilds;
        propertyName = null;
    }

    /**
     * Reference processor that will process references only for property with specified name
     *
     * @param referencesHolder element to process
     * @param propertyName     name of the property to process
     * @param processChilds    whether all its children should be processed
     */
    public ReferenceProcessor(OMAbstractModelElement referencesHolder, String propertyName, boolean processChilds) {
        this.referencesHolder = referencesHolder;
        this.propertyName = propertyName;
        this.processChilds = processChilds;
    }

    /**
     * Process all elements that was given in constructor
     */
    public void process() {
        // The library check applies to the root too. A library root is skipped entirely unless
        // library processing is enabled.
        processElement( referencesHolder );
    }

    /**
     * Descends over given element searching for references.
     * For every found reference calls callback function.
     * If processChild is true, then all children elements will be processed as well recursively
     *
     * @param element element to start processing from
     */
    private void processElement(OMAbstractModelElement element) {
        // skip library elements unless they should be processed
        if ( !processLibraryElements && ModelUtilities.isLibraryElement( element ) ) {
            return;
        }

        // Every visited element must be an AbstractModelElement.
        PropertyEntryList propertyEntryList = ReferencesAnnotationAnalyser.getPropertyEntryList( (AbstractModelElement) element );

        List<PropertyEntry<?>> entries;
        if ( propertyName != null ) {

            // An unknown or non-reference property yields no entries, but children are still
            // walked.
            PropertyEntry<?> entry = propertyEntryList.getPropertyEntry( propertyName );
            if ( entry != null && entry.getReferenceInfo().isReference() ) {
                entries = Collections.singletonList( entry );
            } else {
                entries = Collections.emptyList();
            }
        } else {
            entries = propertyEntryList.getPropertyEntries();
        }

        for ( PropertyEntry<?> entry : entries ) {
            ReferenceInfo referenceInfo = entry.getReferenceInfo();
            if ( !referenceInfo.isReference() ) {
                continue;
            }

            // With a property name set, only the entry with exactly that name passes.
            boolean processProperty = propertyName != null ? propertyName.equals( entry.getPropertyName() ) : true;
            if ( !processProperty ) {
                continue;
            }

            // The value is read when the element is visited and passed on as is, even if null.
            Object ref = ModelUtilities.getPropertyValue( element, entry.getPropertyName() );

            // Pair lists are checked before plain lists. Anything else is treated as one
            // reference.
            if ( referenceInfo.isListOfPairReferences() ) {
                processListOfPairReferences( (List<Pair<IReference, IReference>>) ref, element, entry );
            } else if ( referenceInfo.isListOfReferences() ) {
                processListOfReferences( (List<IReference>) ref, element, entry );
            } else {
                processReference( (IReference) ref, element, entry );
            }
        }

        // Depth-first, with the element's own properties before its children. The property filter
        // also applies to children, and every child must be a model element.
        if ( processChilds && element instanceof IReadContainer ) {
            for ( Object child : ( (IReadContainer) element ).getChildren() ) {
                processElement( (OMAbstractModelElement) child );
            }
        }
    }

    /**
     * Set whether references in {@link ModelUtilities#isLibraryElement library elements} will be processed
     *
     * By default is false
     * @param processLibraryElements whether library elements should be processed
     */
    public void setProcessLibraryElements(boolean processLibraryElements) {
        // Must be set before process() to take effect.
        this.processLibraryElements = processLibraryElements;
    }

    public boolean isProcessLibraryElements() {
        return processLibraryElements;
    }

    /**
     * Callback function for every property that is marked as reference
     *
     * @param ref reference at specified property (can be null)
     * @param element element reference is held at
     * @param entry entry for property that holds given reference
     */
    abstract protected void processReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry);

    /**
     * Callback function for every list of {@link IReference references} property value that is marked as reference
     *
     * Function will be called for every listProperty even if list is empty or null
     *
     * @param value list of references from property (can be null)
     * @param element element references are held at
     * @param entry entry for listReference that holds given references
     */
    abstract protected void processListOfReferences(List<IReference> value, OMAbstractModelElement element, PropertyEntry<?> entry);

    /**
     * Callback function for every list of {@link IReference reference} pairs property value that is marked as reference
     *
     * Function will be called for every listProperty even if list is empty or null
     *
     * @param value list of reference pairs from property (can be null)
     * @param element element references are held at
     * @param entry entry for listReference that holds given references
     */
    abstract protected void processListOfPairReferences(List<Pair<IReference, IReference>> value, OMAbstractModelElement element, PropertyEntry<?> entry);
}
