/*
 * Wraps a Path model so that, after its points are set or `connect` runs, the things hanging on it
 * are re-attached. Storages, racks and cranes are re-attached in that order. `connect` first
 * attaches the path's own source and target ends to the connected models, then runs the same three
 * steps as `omSetPoints`. The hanging sets start empty and are filled only through the setters,
 * which keep the caller's set itself.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.ui.StorageConnections;

import java.util.Collections;
import java.util.Set;

public class EditablePath extends EditableConnectableSegments<Path> implements IConnectCrane, MarkupConnectable{

	public EditablePath(Path model) {
		super(model);

	}

	@Override
	public void omSetPoints(OMPointList pl) {
		super.omSetPoints(pl);
		// Runs after `super.omSetPoints`, so the storage and rack checks see the new geometry.
		connectStorage();
		connectRack();
		connectCranes(model, getOrigin());
	}

	@Override
	public void connect(Set<OMAbstractModelElement> connectedModels) {
		connectSource(getSourcePoint(), connectedModels);
		connectTarget(getTargetPoint(), connectedModels);
		connectStorage();
		connectRack();
		connectCranes(model, getOrigin());
	}

	/**
	 * Detaches hanging storages from this path and reattaches them at whichever end they touch.
	 */
	protected void connectStorage() {
		for(EditableStorage storage : hangingStorages) {
			// Any link from a storage to this path is cleared first, so the storage stays attached
			// only at an end it still touches after the move.
			if(storage.getTarget() == getOrigin()){
				storage.getModel().setTarget(null);
			}
			if(storage.getSource() == getOrigin()){
				storage.getModel().setSource(null);
			}
			// The boolean passed to `isConnected` selects the storage end being tested: true for
			// the target, false for the source.
			if(storage.getTarget() == null && StorageConnections.isConnected(getModel(), storage.getModel(), true)) {
				storage.getModel().setTarget(getOrigin());
			}
			if(storage.getSource() == null && StorageConnections.isConnected(getModel(), storage.getModel(), false)) {
				storage.getModel().setSource(getOrigin());
			}
		}
	}
	 
	/**
	 * Each rack decides its own connection state from this path's model.
	 */
	protected void connectRack() {
		for(EditableRackStorage rack : hangingRacks) {
			rack.updateConnectionState(getModel());
		}
	}

	/**
	 * The empty defaults make all three loops do nothing until a setter supplies a set.
	 */
	private Set<EditableStorage> hangingStorages = Collections.emptySet();
	private Set<IEditable> hangingCranes = Collections.emptySet();
	private Set<EditableRackStorage> hangingRacks = Collections.emptySet();
	
	public void setHangingStorages(Set<EditableStorage> hangingConnections) {
		this.hangingStorages = hangingConnections;
	}
	
	@Override
	public void setHangingCranes(Set<IEditable> hangingConnections) {
		this.hangingCranes = hangingConnections;
	}
	
	@Override
	public Set<IEditable> getHangingCranes() {
		return hangingCranes;
	}

	public void setHangingRacks(Set<EditableRackStorage> hangingRacks) {
		this.hangingRacks = hangingRacks;
	}
	
}
