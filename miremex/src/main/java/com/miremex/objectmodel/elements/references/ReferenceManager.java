/*
 * Keeps references across a workspace in step with its model elements by reacting to property
 * change events. One event may rebuild references to a renamed module, class or item, resolve or
 * unresolve references when children are added, removed or replaced, record missing model
 * dependencies, and attach or detach resource references. Revalidation of unresolved-reference and
 * missing-dependency indicators is deferred: events only set revalidateAllReferences, and
 * endExecutionImpl runs one full pass. updateAll does resolution, revalidation and variable checks
 * for the whole context. Each operation is an anonymous ReferenceProcessor subclass whose callback
 * does the per-reference work.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.variables.FakeParameters;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.objectmodel.support.indication.IndicatorsUtils;
import com.miremex.ui.bd;
import com.miremex.util.AMESelection;
import com.miremex.util.ReferenceSupport;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.javatuples.Pair;

public class ReferenceManager extends AbstractWorkspaceManager {

    public ReferenceManager(WorkspaceContext context) {
        super( context );
    }

    @Override
    public void updateAll() {
        // post construction model consistency correction
        resolveReferences( context, context, true );
        revalidateReferences();

        // variables analysis
        for ( OMModel model : context.getModels() ) {
            IndicatorManager.validateVariableReferences( model );
        }
    }

    /**
     * Set by propertyChangeImpl and read and cleared in endExecutionImpl, so many events in one
     * execution lead to a single full revalidation.
     */
    boolean revalidateAllReferences = false;

    @Override
    protected void endExecutionImpl() {
        if ( revalidateAllReferences ) {
            // Cleared before the pass runs, so any event recorded later schedules a new one.
            revalidateAllReferences = false;
            revalidateReferences();
        }

        super.endExecutionImpl();
    }

    @Override
    public void propertyChangeImpl(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        OMAbstractModelElement sourceElement = (OMAbstractModelElement) evt.getSource();

        Object oldChild = evt.getOldValue();
        Object newChild = evt.getNewValue();

        // Only the first matching case in this chain runs, so a "Name" change never reaches the
        // reference-property or collection cases below.
        if ( propertyName.equals( "Java Package Name" ) && sourceElement instanceof IModule ) {
            // If the package containing some Java class is changed, then some item reference may have changed it's full name
            updateModuleReferences( (IModule) sourceElement );
        } else if ( propertyName.equals( "Name" ) ) {
            // If name of some IReferencable changes, then it's Full name also has changed
            if ( sourceElement instanceof IClassReferencable ) {
                // The class check comes first, so an element that is both class- and
                // item-referencable only has its class references updated.
                updateClassReferences( (IClassReferencable) sourceElement );
            } else if ( sourceElement instanceof IItemReferencable ) {
                updateItemReferences( (IItemReferencable) sourceElement );
            }
        } else if ( propertyName.equals( "Child added" ) ) {
            // A whole library or model is resolved in both directions, with library elements
            // included: first the workspace references that match it, then its own references
            // against the workspace.
            if ( newChild instanceof OMLibrary || newChild instanceof OMModel ) {
                AbstractWorkspaceManager moduleManager = context.getManager( WorkspaceManagerType.DIMENSION );
                // Event listening is off on the DIMENSION manager and on this manager while
                // references are rewritten; the finally block turns both back on even if
                // resolution throws.
                moduleManager.setDisableEventListening( true );
                setDisableEventListening( true );
                try {
                    resolveReferences( context, (IReferencable) newChild, true );
                    resolveReferences( (OMAbstractModelElement) newChild, context, true );
                } finally {
                    setDisableEventListening( false );
                    moduleManager.setDisableEventListening( false );
                }
            } else {
                // Any other added child gets the same two-way resolution, but with library
                // elements skipped.
                resolveObjectReferences( newChild );
            }
        } else if ( propertyName.equals( "Child removed" ) ) {
            // References that were resolved to the removed object become unresolved copies.
            unresolveObjectReferences( oldChild );
        } else if ( propertyName.equals( "Resolve database table" ) ) {
            // References to the old value are unresolved before references for the new value are
            // resolved.
            unresolveObjectReferences( oldChild );
            resolveObjectReferences( newChild );
        } else if ( ModelUtilities.isReferenceProperty( sourceElement, propertyName )
                    && ( !Objects.equals( newChild, oldChild ) || newChild == null && oldChild == null ) ) {
            // Reached only when the value changed or both values are null. For example, old X and
            // new X is skipped, while null to null still resolves. Only this one property of the
            // source element is resolved, against the whole context.
            resolvePropertyReferences( sourceElement, propertyName );
        } else if ( newChild instanceof Collection<?> ) {
            // deep resolve references
            for ( Object child : (Collection<?>) newChild ) {
                // Entries of the new collection that are not model elements are ignored.
                if ( child instanceof OMAbstractModelElement ) {
                    resolveObjectReferences( child );
                }
            }
        }

        // Runs as well as the rename updates above: with library elements skipped, workspace
        // references that match the renamed element are resolved to it.
        if ( propertyName.equals( "Java Package Name" ) && sourceElement instanceof IModule ||
             propertyName.equals( "Name" ) && ( sourceElement instanceof IClassReferencable || sourceElement instanceof IItemReferencable ) ) {
            // Resolve unresolved references if new IReferencable matches
            resolveReferences( context, (IReferencable) sourceElement, false );
        }

        // Records dependencies for resolved references. For an added child the whole new subtree
        // is scanned; for other events only the changed property of the source element is scanned;
        // removals add nothing.
        if ( propertyName.equals( "Child added" ) && !( sourceElement instanceof WorkspaceContext ) ) {
            new ReadReferenceProcessor( (OMAbstractModelElement) newChild, true ) {
                @Override
                protected void processReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry) {
                    addDependencyIfMissing( ref, element );
                }
            }.process();

        } else if ( !propertyName.equals( "Child removed" ) ) {
            new ReadReferenceProcessor( sourceElement, propertyName, false ) {
                @Override
                protected void processReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry) {
                    addDependencyIfMissing( ref, element );
                }
            }.process();
        }

        // Accumulated with |=, so a single qualifying event is enough. Structural changes,
        // reference-property changes, database loads and any change on a ParamValue source all
        // schedule the full pass.
        revalidateAllReferences |= propertyName.equals( "Child removed" ) ||
                                   propertyName.equals( "Child added" ) ||
                                   ModelUtilities.isReferenceProperty( sourceElement, propertyName ) ||
                                   "Load From Database".equals( propertyName ) ||
                                   sourceElement instanceof ParamValue;


        // ------------------------------------------------------------------------------------------------------------

        // Attach or detach resource references

        if ( propertyName.equals( "Child added" ) ||
             propertyName.equals( "Child removed" ) ||
             propertyName.equals( "Workspace Settings Loaded" ) ) {
            // Stays null when the added or removed child is not a model element, and then the pass
            // is skipped.
            OMAbstractModelElement observedElement = null;
            boolean attach = false;
            if ( propertyName.equals( "Child added" ) && newChild instanceof OMAbstractModelElement ) {
                observedElement = (OMAbstractModelElement) newChild;
                attach = true;
            } else if ( propertyName.equals( "Child removed" ) && oldChild instanceof OMAbstractModelElement ) {
                observedElement = (OMAbstractModelElement) oldChild;
                attach = false;
            } else if ( propertyName.equals( "Workspace Settings Loaded" ) ) {
                observedElement = sourceElement;
                attach = true;
            }
            if ( observedElement != null ) {
                // Copied into an effectively final local so the anonymous processor can capture
                // it.
                boolean finalAttach1 = attach;
                ResourceReferenceProcessor processor = new ResourceReferenceProcessor( observedElement, true ) {
                    @Override public void processReference(OMResourceReference ref, OMAbstractModelElement element, PropertyEntry<?> entry) {
                        if ( finalAttach1 ) {
                            ModelUtilities.attach( ref );
                        } else {
                            ModelUtilities.detach( ref );
                        }
                    }
                };
                // Library elements are included, so resource references inside libraries are
                // attached or detached too.
                processor.setProcessLibraryElements( true );
                processor.process();
            }
        } else if ( ModelUtilities.isReferenceProperty( sourceElement, propertyName ) ) {
            // A single reference-property change detaches the previous resource reference before
            // attaching the new one; a side that is absent or is not a resource reference is
            // skipped.
            if ( oldChild instanceof OMResourceReference ) {
                OMResourceReference ref = (OMResourceReference) oldChild;
                ModelUtilities.detach( ref );
            }
            if ( newChild instanceof OMResourceReference ) {
                OMResourceReference ref = (OMResourceReference) newChild;
                ModelUtilities.attach( ref );
            }

            // if reference images collection then manage images
            if ( "Images".equals( propertyName ) ) {
                // For an Images change on an Image, every resource reference it holds is attached,
                // not only the new value.
                if ( sourceElement instanceof  Image ) {
                    Image image = (Image) sourceElement;
                    image.getImageResourceRefs()
                            .forEach( r -> {
                                ModelUtilities.attach( r );
                            } );
                }
            }
        }


    }

    /**
     * Adds the package of a resolved reference to the dependencies of the model that holds the
     * element. For example, if an element in model A refers to something in library B, B's package
     * reference is added to A's dependencies unless it is already there. A reference into A itself
     * adds nothing, and null or unresolved references are ignored.
     */
    private static void addDependencyIfMissing(IReference ref, OMAbstractModelElement element) {
        if ( ref == null ) {
            return;
        } else if ( !ref.isResolved() ) {
            return;
        }
        OMPackageReference packageReference = ref.getPackageReference();
        OMModel thisModel = element.getModel();
        if ( packageReference.referencesTo( thisModel ) ) {
            return;
        }
        if ( thisModel.getDependencies().contains( packageReference ) ) {
            return;
        }

        thisModel.getDependencies().add( packageReference );
    }

    // ----------------------------------------------------------- MODULE ---------------------------------------------

    private void updateModuleReferences(IModule renamedPackageReferencable) {
        // Walks the whole workspace. Each resolved reference whose package reference points at the
        // renamed module is replaced by a new copy built from the same element; every other
        // reference is returned unchanged.
        new WriteReferenceProcessor( context, true ) {
            @Override
            protected IReference transformReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry) {

                if ( ref != null &&
                     ref.isResolved() &&
                     ref.getPackageReference().referencesTo( renamedPackageReferencable ) ) {
                    return ReferenceSupport.copyWithElement( ref, ref.getElement() );
                }
                return ref;
            }
        }.process();
    }

    // ----------------------------------------------------------- CLASS ----------------------------------------------

    private void updateClassReferences(IClassReferencable renamedClassReferencable) {
        new WriteReferenceProcessor( context, true ) {
            @Override
            protected IReference transformReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry) {
                // Only references that carry a class reference to the renamed class are rebuilt.
                if ( ref != null &&
                     ref.isResolved() &&
                     ref instanceof IHasClassReference &&
                     ( (IHasClassReference) ref ).getClassReference().referencesTo( renamedClassReferencable ) ) {
                    return ReferenceSupport.copyWithElement( ref, ref.getElement() );
                }
                return ref;
            }
        }.process();
    }

    // ---------------------------------------------------------- ITEM ------------------------------------------------

    private void updateItemReferences(IItemReferencable renamedItemReferencable) {
        new WriteReferenceProcessor( context, true ) {
            @Override
            protected IReference transformReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry) {
                // Only item references whose target is the renamed item are rebuilt.
                if ( ref != null &&
                     ref.isResolved() &&
                     ref instanceof OMItemReference &&
                     ( (OMItemReference) ref ).referencesTo( renamedItemReferencable ) ) {
                    return ReferenceSupport.copyWithElement( ref, ref.getElement() );
                }

                return ref;
            }
        }.process();
    }

    // ---------------------------------------------------------- RESOLVE ---------------------------------------------

    private void resolveObjectReferences(Object objectHolder) {
        // First pass: references anywhere in the workspace are matched against the object, if it
        // can be a target.
        if ( objectHolder instanceof IReferencable ) {
            IReferencable r = (IReferencable) objectHolder;
            resolveReferences( context, r, false );
        }
        // Second pass: the object's own references, and those of its children, are matched against
        // the whole context. Library elements are skipped in both passes.
        resolveReferences( (OMAbstractModelElement) objectHolder, context, false );
    }

    /**
     * The boolean goes to setProcessLibraryElements: true includes library elements in the walk,
     * false skips them.
     */
    private void resolveReferences(OMAbstractModelElement startElement, IReferencable toElement, final boolean resolveOnlyForLibraryElements) {
        ResolveUnresolveReferenceProcessor processor = new ResolveUnresolveReferenceProcessor( startElement, toElement ) {
            @Override protected IReference transformMatchingReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry, IReferencable resolvedObject) {
                // A reference that is already resolved is kept; an unresolved one becomes a copy
                // bound to resolvedObject.
                return ref.isResolved() ? ref : ReferenceSupport.copyWithElement( ref, resolvedObject );
            }
        };
        processor.setProcessLibraryElements( resolveOnlyForLibraryElements );
        processor.process();
    }

    private void resolvePropertyReferences(OMAbstractModelElement referencesHolder, String propertyName) {
        // Covers one property of referencesHolder without going into children, matched against the
        // whole context.
        new ResolveUnresolveReferenceProcessor( referencesHolder, propertyName, false, context ) {
            @Override
            protected IReference transformMatchingReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry, IReferencable resolvedObject) {
                return ref.isResolved() ? ref : ReferenceSupport.copyWithElement( ref, resolvedObject );
            }
        }.process();
    }

    // ------------------------------------------------------- UNRESOLVE ----------------------------------------------

    private void unresolveObjectReferences(Object objectHolder) {
        // Only a referencable object can be a target, so removing any other object leaves
        // references untouched.
        if ( objectHolder instanceof IReferencable ) {
            IReferencable r = (IReferencable) objectHolder;
            unresolveReferences( context, r );
        }
    }

    private void unresolveReferences(OMAbstractModelElement startElement, IReferencable toElement) {
        new ResolveUnresolveReferenceProcessor( startElement, toElement ) {
            @Override protected IReference transformMatchingReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry, IReferencable resolvedObject) {
                // A resolved matching reference is replaced by a copy without its element; an
                // unresolved one is left alone.
                return ref.isResolved() ? ReferenceSupport.copyWithoutElement( ref ) : ref;
            }
        }.process();
    }

    // ------------------------------------------------------------- VALIDATION ---------------------------------------

    private void revalidateReferences() {
        // remove missing dependency indicators from models
        for ( OMModel model : context.getModels() ) {
            // Cleared first because addDependencyIndicator adds them again under the same property
            // name.
            IndicatorsUtils.removeIndicators( model,
                                              IndicatorReasonEnum.MISSING_DEPENEDENCY,
                                              "Model Or Library Dependencies" );
        }
        // remove unresolved references indicators from all elements and validate their references again
        new ReferenceProcessor( context, true ) {
            // Walks every element of the workspace, skipping library elements by default. Old
            // unresolved indicators for a property are removed once before any of its references
            // is validated, so a list with several unresolved items keeps an indicator for each.
            @Override protected void processListOfReferences(List<IReference> value, OMAbstractModelElement element, PropertyEntry<?> entry) {
                removeUnresolvedIndicators( element, entry );
                for ( IReference ref : value ) {
                    validateReference( ref, element, entry );
                }
            }

            @Override protected void processReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry) {
                removeUnresolvedIndicators( element, entry );
                validateReference( ref, element, entry );
            }

            @Override protected void processListOfPairReferences(List<Pair<IReference, IReference>> value, OMAbstractModelElement element, PropertyEntry<?> entry) {
                removeUnresolvedIndicators( element, entry );
                for (Pair<IReference, IReference> refPair : value) {
                    validateReference( refPair.getValue0(), element, entry );
                    validateReference( refPair.getValue1(), element, entry );
                }
            }

            public void removeUnresolvedIndicators(OMAbstractModelElement element, PropertyEntry<?> entry) {
                IndicatorsUtils.removeIndicators( element,
                                                  IndicatorReasonEnum.UNRESOLVED_REFERENCE,
                                                  entry.getPropertyName() );
            }
        }.process();
    }

    /**
     * At most one indicator can apply to a reference: the unresolved one needs it unresolved, the
     * dependency one needs it resolved. References to parameters listed in
     * FakeParameters.FAKE_PARAMETER_2_NAME get neither.
     */
    private static void validateReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry) {
        // skip fakeParameter2 parameters
        if ( ref != null && ref.getElement() instanceof OMParameter && FakeParameters.FAKE_PARAMETER_2_NAME.containsKey( ref.getElement() ) ) {
            return;
        }

        addUnresolvedIndicator( ref, element, entry );
        addDependencyIndicator( ref, element );
    }

    /**
     * Adds an error only when the element is not ignored, the reference is non-null and
     * unresolved, and the property is shown for a selection of that element.
     */
    private static void addUnresolvedIndicator(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry) {
        if ( ModelUtilities.isIgnored( element ) ||
             ref == null ||
             ref.isResolved() ||
             !entry.getShowCondition().isShowed( new AMESelection<>( (AbstractModelElement) element ) ) ) {
            return;
        }

        // checking that element is parameter and parameter's value is hidden in PDP or not
        for ( OMAbstractModelElement parent = element.getParent(); parent != null; parent = parent.getParent() ) {
            // Every ancestor is checked, not just the nearest. A ParamValue held by an
            // EmbeddedObject whose parameter is hidden for that object's active object class
            // suppresses the error.
            if ( parent instanceof ParamValue ) {
                ParamValue parameterValue = (ParamValue) parent;
                AbstractModelElement parameterHolder = (AbstractModelElement) parameterValue.getParent();
                if ( parameterHolder instanceof EmbeddedObject ) {
                    EmbeddedObject embeddedObject = (EmbeddedObject) parameterHolder;
                    OMActiveObjectClass aoc = embeddedObject.getAocReference().getElement();
                    if ( ModelUtilities.isParameterHidden( embeddedObject, aoc, parameterValue.getParameter() ) ) {
                        // error will not be shown for parameters hidden in PDP
                        return;
                    }
                }
            }
        }

        // The message is formatted with the reference's full name.
        ModelUtilities.addIndicator( element, new Indicator( element,
                                                             entry.getPropertyName(),
                                                             IndicatorTypeEnum.ERROR,
                                                             IndicatorReasonEnum.UNRESOLVED_REFERENCE,
                                                             String.format( bd.bi, ref.getFullName() ) ) );
    }

    /**
     * Flags the holding model, not the element, when a resolved reference points into a package
     * that is neither that model nor among its dependencies.
     */
    private static void addDependencyIndicator(IReference ref, OMAbstractModelElement element) {
        OMModel model = element.getModel();
        if ( ModelUtilities.isIgnored( element ) ||
             ref == null ||
             !ref.isResolved() ||
             ref.getPackageReference().referencesTo( model ) ||
             model.getDependencies().contains( ref.getPackageReference() ) ) {
            return;
        }

        ModelUtilities.addIndicator( model, new Indicator( model,
                                                           "Model Or Library Dependencies",
                                                           IndicatorTypeEnum.ERROR,
                                                           IndicatorReasonEnum.MISSING_DEPENEDENCY,
                                                           String.format( bd.nl, ref.getPackageReference().getFullName() ) ) );
    }

}
