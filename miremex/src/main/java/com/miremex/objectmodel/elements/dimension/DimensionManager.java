/*
 * Reacts to property-change events from dimensions and from the model so that dependent data stays
 * consistent. A dimension type change is pushed to its tree children, and removing an item from a
 * dimension drops the matching super-item references from those children. Setting a super
 * dimension realigns the custom-expression coordinates of the flow, stock and auxiliary variables
 * in each active object class of the model. Removing a dimension from the model clears any
 * super-dimension reference that points to it. updateCustomExpressions rebuilds each expression's
 * coordinates so there is one entry per dimension, keeping an existing reference only where it
 * still fits that dimension's hierarchy.
 */
package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.ISliceItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DimensionManager extends AbstractWorkspaceManager {

	public DimensionManager(WorkspaceContext context) {
		super(context);
	}

	@Override
	public void propertyChangeImpl(PropertyChangeEvent obj) {
		// Events are dispatched on the source type first and then on the exact property name
		// string, so any other name is ignored.
		Object partent = obj.getSource();
		Object oldValue = obj.getOldValue();
		String propertyName = obj.getPropertyName();
		if (partent instanceof Dimension) {
			if (propertyName.equals("Dimension Type")) {
				changeChildrenType((Dimension) partent,
						(DimensionTypeEnum) obj.getNewValue());
			} else if (propertyName
					.equals("Child removed")) {
				// The removed value may arrive either as the item itself or as a reference to it,
				// so it is unwrapped before the children are matched against it.
				OMDimensionItem dimItem = oldValue instanceof OMDimensionItemReference ? ((OMDimensionItemReference) oldValue)
						.getElement() : (OMDimensionItem) oldValue;
				Dimension parentD = (Dimension) partent;
				removeChildSuperItemReferences(parentD, dimItem);
			} else if (propertyName
					.equals("Super Dimension")) {
				Dimension d = ((Dimension) partent);
				// Expressions are realigned only when a super dimension is set; clearing it leaves
				// the existing coordinates untouched.
				if (obj.getNewValue() != null) {
					OMModel model = d.getModel();
					Collection<OMActiveObjectClass> ags = model
							.getActiveObjectClasses();
					for (OMActiveObjectClass omaoc : ags) {
						Collection<? extends OMDynamicVariable> flows = omaoc
								.getFlows();
						Collection<? extends OMDynamicVariable> auxs = omaoc
								.getAuxVariables();
						Collection<? extends OMDynamicVariable> stocks = omaoc
								.getStockVariables();

						// Joining the three collections lets a single loop visit flows, then
						// stocks, then auxiliaries.
						Collection<OMDynamicVariable> dyns = new JointCollection(
								(new Collection[] { flows, stocks, auxs }));

						for (OMDynamicVariable oMDynamicVariable : dyns) {
							updateCustomExpressions(
									oMDynamicVariable.getDimensions(),
									oMDynamicVariable
											.getCustomExpressions());
						}
					}
				}
			}
		} else if (partent instanceof OMModel) {
			if (propertyName.equals("Child removed")
					&& oldValue instanceof Dimension) {
				// Every model dimension whose super reference points at the removed dimension
				// loses that link, so no hierarchy link is left pointing at a dimension that no
				// longer exists.
				for (OMDimension omd : ((OMModel) partent).getDimensions()) {
					OMDimensionReference ref = omd.getSuperDimensionReference();
					if (ref != null && ref.referencesTo((Dimension) oldValue)) {
						omd.setSuperDimensionReference(null);
					}
				}
			}
		}

	}

	public static void updateCustomExpressions(List<OMDimension> dims,
			List<OMCustomExpression> omces) {
		// Passing -1 means no coordinate is dropped before realignment.
		updateCustomExpressions(dims, omces, -1);
	}

	/**
	 * skipIndex removes one coordinate position before matching; for example coordinates [a, b, c]
	 * with skipIndex 1 become [a, c]. An index at or beyond the list size is ignored.
	 */
	public static void updateCustomExpressions(List<OMDimension> dims,
			List<OMCustomExpression> omces, int skipIndex) {
		for (OMCustomExpression omce : omces) {
			ArrayList<ISliceItemReference> cs = new ArrayList<ISliceItemReference>();
			List<ISliceItemReference> curRefs = new ArrayList<ISliceItemReference>(
					omce.getCoordinates());
			// remove element along the slice
			if (skipIndex != -1 && skipIndex < curRefs.size()) {
				curRefs.remove(skipIndex);
			}
			// update all other references for default values
			for (int i = 0; i < dims.size(); i++) {
				OMDimension d = dims.get(i);
				boolean added = false;
				if (i < curRefs.size()) {
					ISliceItemReference ref = curRefs.get(i);
					// An item reference is kept if its item's parent dimension has the same name
					// as d, or if that name is found by walking up d's super-dimension chain. For
					// example, with d = City whose super is Region, an item of Region is kept.
					if (ref instanceof OMDimensionItemReference
							&& ref.isResolved()) {
						OMDimensionItem ditem = ((OMDimensionItemReference) ref)
								.getElement();
						Dimension parent = (Dimension) (ditem.getParent());
						if (!d.getName().equals(parent.getName())) {
							// d is a deeper level and we have parent as value
							OMDimension tmp = d;
							// The walk stops at the first missing or unresolved super reference;
							// if no name matched by then, added stays false and the default is
							// used.
							while (tmp.getSuperDimensionReference() != null
									&& tmp.getSuperDimensionReference()
											.isResolved()) {
								OMDimensionReference superRef = tmp
										.getSuperDimensionReference();
								if (parent.getName().equals(
										superRef.getElementName())) {
									added = true;
									cs.add(ref);
									break;
								}
								tmp = superRef.getElement();
							}

						} else {
							added = true;
							cs.add(ref);
						}
					} else if (ref instanceof OMDimensionReference
							&& !ref.referencesTo(d) && ref.isResolved()) {
						// reference is at an upper level
						// let's check if we have proper super reference
						OMDimension tmp = ((OMDimensionReference) ref)
								.getElement();
						// A reference to another dimension is kept only if d appears in that
						// dimension's super-dimension chain. A reference that already points to d
						// fails the condition above and is replaced by an equivalent default
						// reference.
						while (tmp.getSuperDimensionReference() != null
								&& tmp.getSuperDimensionReference().isResolved()) {
							OMDimensionReference superRef = tmp
									.getSuperDimensionReference();
							if (superRef.referencesTo(d)) {
								added = true;
								cs.add(ref);
								break;
							}
							tmp = superRef.getElement();
						}
					}
				}
				if (!added) {
					cs.add(new DimensionReference(d));
				}
			}
			// The whole coordinate list is replaced; the raw cast only bridges the
			// ISliceItemReference element type.
			omce.setCoordinates((List) cs);
		}
	}

	private static void changeChildrenType(Dimension dimension,
			DimensionTypeEnum type) {
		// Only the direct tree children are visited here.
		for (Dimension dim : dimension.getTreeChildren()) {
			dim.changeType(type);

		}
	}

	private static void removeChildSuperItemReferences(Dimension parent,
			OMDimensionItem ditemToRemove) {
		// For each child, the first super-item reference whose item name equals the removed item's
		// name is removed. Matching is by name, not identity.
		int idxToRemove = 0;
		for (Dimension child : parent.getTreeChildren()) {
			boolean found = false;
			List<OMDimensionItemReference> chil2 = child
					.getSuperDimensionItemReferences();
			for (OMDimensionItemReference ref : chil2) {
				if (ref.getElement().getName().equals(
						ditemToRemove.getName())) {
					found = true;
					idxToRemove = chil2.indexOf(ref);
					break;
				}
			}
			if (found) {
				// Removal happens after the inner loop, so the list is not modified while it is
				// being iterated.
				child.removeSuperDimensionItemReference(idxToRemove);
			}
		}

	}
}
