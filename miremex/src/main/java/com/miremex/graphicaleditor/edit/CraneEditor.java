/*
 * Edits a crane. On top of the base handles it adds trolley and jib handles, plus two blocked-zone
 * handles while the crane model has its blocked zone enabled. It also creates the matching crane
 * operations for the editable. A model listener rebuilds the handles whenever the
 * blocked-zone-enabled property changes, so those two handles appear or disappear. Activation
 * registers the listener, activates the base editor and then connects the editable crane with an
 * empty set.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.handles.BlockedZoneHandle;
import com.miremex.graphicaleditor.handles.CraneJibHandle;
import com.miremex.graphicaleditor.handles.CraneTrolleyHandle;
import com.miremex.graphicaleditor.operations.BlockedZoneOperation;
import com.miremex.graphicaleditor.operations.CraneJibOperation;
import com.miremex.graphicaleditor.operations.CraneTrolleyOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

public class CraneEditor extends GenericEditor {

	/**
	 * Only the property name is checked; the new value is not read, because createHandles rereads
	 * the flag from the model.
	 */
	private PropertyChangeListener blockedZoneListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("CRANE_BLOCKED_ZONE_ENABLED".equals(evt.getPropertyName())) {
				recreateHandles();
			}
		}
	};

	@Override
	protected void createHandles() {
		super.createHandles();
		// These casts require the editable to be an EditableCrane, and the next line requires the
		// model to be a Crane.
		handles.add(new CraneTrolleyHandle((EditableCrane) editable));
		handles.add(new CraneJibHandle((EditableCrane) editable));
		if (((Crane) model).isBlockedZoneEnabled()) {
			// Indices 1 and 2 are passed to BlockedZoneHandle to create one handle for each.
			handles.add(new BlockedZoneHandle((EditableCrane) editable, 1));
			handles.add(new BlockedZoneHandle((EditableCrane) editable, 2));
		}
	}

	public CraneEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IOperation> T createOperation(Class<T> operation) {
		// Matching uses exact class identity, and each crane operation receives the same editable
		// crane; any other class goes to the base editor.
		if (operation == CraneJibOperation.class) {
			return (T) new CraneJibOperation((EditableCrane) editable);
		} else if (operation == CraneTrolleyOperation.class) {
			return (T) new CraneTrolleyOperation((EditableCrane) editable);
		} else if (operation == BlockedZoneOperation.class) {
			return (T) new BlockedZoneOperation((EditableCrane) editable);
		} else {
			return super.createOperation(operation);
		}
	}

	@Override
	public void activate() {
		// The listener is added before base activation here and removed before base deactivation
		// below, so the two methods mirror each other.
		ModelUtilities.addPropertyChangeListener(model, blockedZoneListener);
		super.activate();
		((EditableCrane) editable).connect(Collections.emptySet());
	}

	@Override
	public void deactivate() {
		ModelUtilities.removePropertyChangeListener(model, blockedZoneListener);
		super.deactivate();
	}
}
