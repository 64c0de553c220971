package com.miremex.objectmodel.elements.references;

import com.miremex.engine.UtilitiesArray;
import com.miremex.internal.util.DiagnosticLog;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.PropertyEntry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract processor that changes reference to another element when this element can appear in another model.
 * There must be written rules how reference should be changed in concrete processors.
 */
abstract public class ResolveUnresolveReferenceProcessor extends WriteReferenceProcessor {

    /**
     * Together with USE_MAP_BASED_SEARCH set to true, this means the map is used unless either
     * holder fails isUnsuitableForMap.
     */
    private final static boolean USE_PERFORMANCE_HEURISTICS = true;

    private final static boolean USE_MAP_BASED_SEARCH = true;

    private final IReferencable referencablesHolder;

    private Map<String, OMAbstractModelElement> possibleReferencablesByFullName;

    /**
     * Create processor that process all references in item
     *
     * @param item               item that is changed
     * @param referencablesHolder part of model where references are searched for objects.
     *                           If we resolve references on project's content then entire project must be there.
     */
    public ResolveUnresolveReferenceProcessor(OMAbstractModelElement item, IReferencable referencablesHolder) {
        super(item, true);
        this.referencablesHolder = referencablesHolder;
    }

    /**
     * Create processor that process reference propertyName in item
     *
     * @param item           item that is changed
     * @param propertyName   property that is process
     * @param isCheckJava    if true code in property is also process for resolve
     * @param referencablesHolder part of model where references are searched for objects
     */
    public ResolveUnresolveReferenceProcessor(OMAbstractModelElement item, String propertyName, boolean isCheckJava, IReferencable referencablesHolder) {
        super(item, propertyName, isCheckJava);
        this.referencablesHolder = referencablesHolder;
    }

    @Override
    public void process() {
        Object ms = DiagnosticLog.startTiming();

        // The map is used only when neither the holder being rewritten nor the holder being
        // searched is rejected by isUnsuitableForMap.
        boolean mapBased = USE_MAP_BASED_SEARCH
                && (!USE_PERFORMANCE_HEURISTICS || (!isUnsuitableForMap(referencesHolder))&&!isUnsuitableForMap(referencablesHolder));

        // This is cleared on every call so that a tree-walk run never reuses an index built by an
        // earlier process() call.
        possibleReferencablesByFullName = null;
        if (mapBased){
            possibleReferencablesByFullName = new HashMap<>();
            collectReferencables();
        }
        super.process();

        DiagnosticLog.logElapsed(ms, String.format("ResolveUnresolveReferenceProcessor.process(%s, %s, %s), map-mased=%s",
                referencesHolder, propertyName, referencablesHolder, mapBased));
    }

    /**
     * Embedded objects and non-containers return true. A container returns false if it has 3 or
     * more children or any nested container. For example, a container with two leaf children
     * returns true and is searched by walking the tree.
     */
    private static boolean isUnsuitableForMap(Object o) {
        // embedded objects are searched without the map

        if (o instanceof OMEmbeddedObject)
            return true;

        if (o instanceof IReadContainer) {
            IReadContainer rc = (IReadContainer) o;

            Collection children = rc.getChildren();

            // many children - worth using map-based
            if (children.size() >= 3)
                return false;

            for (Object child : children)
                if (child instanceof IReadContainer)
                    return false; // has inner containers -> is worth using map-based
            return true;
        }

        return true;
    }

    private void collectReferencables() {
        // In map mode this cast requires referencablesHolder to be an OMAbstractModelElement. The
        // holder is indexed before its base, so on equal full names merge keeps the holder's
        // element unless only that one is excluded from build.
        collectReferencablesDeep((OMAbstractModelElement) referencablesHolder);
        if (referencablesHolder instanceof WorkspaceContext) {
            final WorkspaceContext wc = (WorkspaceContext) referencablesHolder;
            final WorkspaceContext base = wc.getBase();
            if (base != null)
                collectReferencablesDeep(base);
        }
    }

    private void collectReferencablesDeep(OMAbstractModelElement o) {
        ModelUtilities.visitChildrenDeep(Collections.singletonList(o),
                ResolveUnresolveReferenceProcessor::isIncludedInIndex,
                this::addPossibleReferencable);
    }

    /**
     * Only referencable elements that pass the library filter are indexed. Elements whose full
     * name is null are skipped.
     */
    private void addPossibleReferencable(OMAbstractModelElement o) {
        if (o instanceof IReferencable && isIncludedInIndex(o)) {
            final String fullName = IReferenceImpl.getFullNameForElement(o, false);
            if (fullName != null)
                possibleReferencablesByFullName.merge(fullName, o, (previous, value) -> {
                    // in case of conflict prefer the element that is not excluded from build, otherwise the previous one
                    if (value.isExcludeFromBuild())
                        return previous;
                    if (previous.isExcludeFromBuild())
                        return value;
                    // otherwise - let's just use first
                    return previous;
                });
        }
    }

    /**
     * Every element except OMLibrary passes. A library passes only when ModelUtilities.getModel
     * returns null for it.
     */
    private static boolean isIncludedInIndex(OMAbstractModelElement o) {
        return !(o instanceof OMLibrary) ||
                ModelUtilities.getModel(o) == null; // library that does not belong to a model
    }

    @Override
    protected IReference transformReference(IReference ref, OMAbstractModelElement originalRefProvider, PropertyEntry<?> pe) {

        // Callers treat a returned instance identical to the input as "unchanged", so null passes
        // straight through.
        if (ref == null)
            return ref;

        // Without the map, the holder tree is searched first. The base is searched only if that
        // left the reference as the same instance.
        if (possibleReferencablesByFullName == null) {
            IReference newRef = transformFromReferencable(ref, originalRefProvider, pe, referencablesHolder);
            if (newRef == ref && referencablesHolder instanceof WorkspaceContext) {
                final WorkspaceContext wc = (WorkspaceContext) referencablesHolder;
                final WorkspaceContext base = wc.getBase();
                if (base != null)
                    newRef = transformFromReferencable(ref, originalRefProvider, pe, base);
            }
            return newRef;
        } else {
            // This first tries the reference's stored full name. If that finds nothing, it tries
            // the full name of the element the reference currently points to.
            IReferencable possMapped = (IReferencable) possibleReferencablesByFullName.get(ref.getFullName());
            if (possMapped == null && ref.getElement() instanceof OMAbstractModelElement)
                possMapped = (IReferencable) possibleReferencablesByFullName.get(IReferenceImpl.getFullNameForElement((OMAbstractModelElement) ref.getElement(), false));

            // nothing is indexed under this full name
            if (possMapped == null)
                return ref;
            // The candidate's runtime class must be listed in the property's reference classes,
            // and the reference must point to it.
            if (UtilitiesArray.arrayContains(pe.getReferenceInfo().getReferenceClasses(), possMapped.getClass())) {
                if (ref.referencesTo(possMapped)) {
                    IReference newRef = transformMatchingReference(ref, originalRefProvider, pe, possMapped);
                    if (newRef != ref)
                        return newRef;
                }
            }
            return ref;
        }
    }

    /**
     * Depth-first search that returns the first changed reference, or ref itself when no candidate
     * in this subtree changes it.
     */
    private IReference<?> transformFromReferencable(IReference<?> ref, OMAbstractModelElement originalRefProvider, PropertyEntry<?> pe, IReferencable possible) {
        if (UtilitiesArray.arrayContains(pe.getReferenceInfo().getReferenceClasses(), possible.getClass())) {
            if (ref.referencesTo(possible)) {
                IReference newRef = transformMatchingReference(ref, originalRefProvider, pe, possible);
                if (newRef != ref)
                    return newRef;
            }
        }
        if (possible instanceof IReadContainer) {

            // we can referencing to library
            if (possible instanceof IModule) {
                // complete reference to another module - skip this one
                if (!isIncompleteReference(ref) && !(ref.getPackageReference().referencesTo(possible)))
                    return ref;
            }
            if (possible instanceof IClassReferencable) {
                if (ref instanceof IHasClassReference) {
                    IHasClassReference classRef = (IHasClassReference) ref;
                    // we allow incomplete references, otherwise a class not referenced by ref is skipped
                    if (!isIncompleteReference(ref) && !classRef.getClassReference().referencesTo(possible))
                        return ref;
                }
            }
            Collection<? extends OMAbstractModelElement> children = ((IReadContainer) possible).getChildren();
            for (OMAbstractModelElement child : children) {
                if (child instanceof IReferencable) {
                    IReference hostedRef = transformFromReferencable(ref, originalRefProvider, pe, (IReferencable) child);
                    if (hostedRef != ref)
                        return hostedRef;
                }
            }
        }
        return ref;
    }

    /**
     * A reference counts as incomplete if it has no package reference, or if it is a class
     * reference with no class reference. Incomplete references descend into every module and
     * class.
     */
    private static boolean isIncompleteReference(IReference<?> ref) {
        return (ref instanceof IHasClassReference && ((IHasClassReference) ref).getClassReference() == null) ||
                ref.getPackageReference() == null;
    }

    /**
     * Change reference that match with referencableCandidate
     *
     * @param ref                    reference that is processed
     * @param originalRefProvider    element where link is located
     * @param pe                     context that help to find all needed information
     * @param referencableCandidate element that is possible target of reference
     * @return changed reference
     */
    abstract protected IReference transformMatchingReference(IReference ref, OMAbstractModelElement originalRefProvider, PropertyEntry<?> pe, IReferencable referencableCandidate);

}
