/*
 * Keeps an overhead crane's editable copy in step with the observed model while it is edited, and
 * turns edited bridge values into commands. The listener, live between activate and deactivate,
 * rebuilds the working bridges when the model gains or loses a child. It also copies a model
 * bridge's property changes onto the bridge at the same index in the editable's model. Two bridge
 * handles join the inherited handles, and createCommand adds bridge changes to the inherited
 * command.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.handles.resize.OverheadCraneHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.OverheadCraneOperation;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.CloneSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * {@code GenericEditor} implementation for overhead cranes
 */
public class OverheadCraneEditor extends GenericEditor {

	/**
	 * Only events whose source is the model itself or one of its direct children have any effect.
	 */
	private PropertyChangeListener m_bridgeListener = new PropertyChangeListener(){

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				OMAbstractModelElement source = (OMAbstractModelElement) evt.getSource();
				boolean childAdded = "Child added".equals(evt.getPropertyName());
				boolean childRemoved = "Child removed".equals(evt.getPropertyName());
				if (source == model && (childAdded || childRemoved)) {
					EditableOverheadCrane editableCrane = (EditableOverheadCrane)editable;
					OverheadCrane crane = editableCrane.getModel();
					// A copy of the bridge list is walked so removals don't alter the list being
					// iterated; the crane is emptied before clones of the origin's bridges are
					// added back in order.
					new ArrayList<OMOverheadCraneBridge>(crane.getBridges()).forEach(crane::removeModelElement);
					editableCrane.getOrigin().getBridges().stream().map(CloneSupport::clone).forEach(crane::addModelElement);
					// Handles are rebuilt because the bridge handles exist only when there is at
					// least one bridge.
					recreateHandles();
				}
				
				// The changed bridge's index among the model's bridges picks the receiving bridge;
				// only indices present in both lists are checked, so with 3 model bridges and 2
				// editable ones a change on the third is ignored.
				if (source.getParent() == model) {
					OverheadCrane actual = (OverheadCrane) model;
					OverheadCrane origin = (OverheadCrane) editable.getModel();
					int size = Math.min(actual.getNumberOfBridges(), origin.getNumberOfBridges());
					for(int i = 0; i < size; ++i) {
						if (actual.getBridges().get(i) == source) {
							try {
								ModelUtilities.setPropertyValue((OMAbstractModelElement) origin.getBridges().get(i), evt.getPropertyName(), evt.getNewValue());
							} catch (ClassCastException ex) {
								// A value whose type doesn't fit the property is reported on
								// standard error and the change is dropped.
								System.err.println("OverheadCraneEditor.propertyChange() Cannot set property " + evt.getPropertyName() + " with value of type " + evt.getNewValue().getClass().getName());
							}
						}
					}
				}
			}
		
	};
	
	public OverheadCraneEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
	}

	@Override
	protected void createHandles() {
		super.createHandles();
		// With zero bridges only the inherited handles remain.
		if (((OverheadCrane) model).getNumberOfBridges() > 0) {
			handles.add(new OverheadCraneHandle((EditableOverheadCrane) editable, OverheadCraneHandle.Type.BRIDGE_LEFT));	
			handles.add(new OverheadCraneHandle((EditableOverheadCrane) editable, OverheadCraneHandle.Type.BRIDGE_RIGHT));	
		}
	}
	
	@Override
	protected void createResizeHandles() {		
		// Eight resize handles replace the inherited set; each number selects the handle's kind
		// inside ResizeHandle.
		handles.add(new ResizeHandle(editable, 13));
		handles.add(new ResizeHandle(editable, 15));
		handles.add(new ResizeHandle(editable, 5));
		handles.add(new ResizeHandle(editable, 7));
		handles.add(new ResizeHandle(editable, 1));
		handles.add(new ResizeHandle(editable, 12));
		handles.add(new ResizeHandle(editable, 4));
		handles.add(new ResizeHandle(editable, 3));
	}

	@Override
	public <T extends IOperation> T createOperation(Class<T> operationType) {
		if (operationType == OverheadCraneOperation.class) {	
			return (T) new OverheadCraneOperation((EditableOverheadCrane) editable);
		} else {
			return super.createOperation(operationType);
		}
	}
	
	@Override
	public EditCommand createCommand() {
		EditCommand res = super.createCommand();
		
		EditableOverheadCrane eCrane = (EditableOverheadCrane) editable;
		
		int cBridgeCount = eCrane.getModel().getNumberOfBridges();
		// Each edited bridge is paired with the origin bridge at the same index, so the origin
		// needs at least as many bridges; the origin bridge receives the edited parking position
		// and trolley location.
		for(int i = 0; i < cBridgeCount; ++i) {
			OMOverheadCraneBridge bridgeCanged = eCrane.getModel().getBridges().get(i);
			OMOverheadCraneBridge bridgeOrigin = eCrane.getOrigin().getBridges().get(i);
			
			res.addExtraCommand(new PropertyChangeCommand(new StructuredSelection(bridgeOrigin), "BRIDGE_PARKING_POSITION", bridgeCanged.getParkingPosition()));
			res.addExtraCommand(new PropertyChangeCommand(new StructuredSelection(bridgeOrigin), "TROLLEY_LOCATION", bridgeCanged.getTrolleyLocation()));
		}
		
		return res;
	}

	@Override
	public void activate() {
		super.activate();
		// The listener is attached after the inherited activation and detached before the
		// inherited deactivation.
		ModelUtilities.addPropertyChangeListener(model, m_bridgeListener);
	}

	@Override
	public void deactivate() {
		ModelUtilities.removePropertyChangeListener(model, m_bridgeListener);
		super.deactivate();
	}	
}
