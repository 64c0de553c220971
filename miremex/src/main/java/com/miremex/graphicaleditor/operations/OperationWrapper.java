/*
 * Exposes an AbstractEditOperation through the IOperation interface by forwarding commit, update,
 * location, modifier, snap-manager, validation and message calls to the single wrapped instance.
 * Callers hold one type, while isA can still test the concrete operation and unwrapTo can recover
 * it. Rollback is the one call that is not forwarded as-is: it runs with the wrapped operation's
 * snap manager switched off.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.SnapManager;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public class OperationWrapper implements IOperation {
    private AbstractEditOperation operation;

    public OperationWrapper(AbstractEditOperation operation) {
        super();
        this.operation = operation;
    }

    /**
     * True when the wrapped operation is an instance of the given class, or of any subclass or
     * implementor of it; e.g. isA(CreateOperation.class) holds for a wrapped PathCreateOperation.
     */
    public boolean isA(Class<?> wrappedClass) {
        return wrappedClass.isInstance(this.operation);
    }

    public Class<? extends AbstractEditOperation> getUnwrappedClass() {
        return this.operation.getClass();
    }

    /**
     * The type is checked with isA before casting, so a mismatch raises ClassCastException here
     * rather than returning null.
     */
    public <T> T unwrapTo(Class<T> wrappedClass) {
        if (this.isA(wrappedClass)) {
            return wrappedClass.cast(this.operation);
        } else {
            throw new ClassCastException("");
        }
    }

    private AbstractEditOperation getOperation() {
        return operation;
    }

    @Override
    public void commit() {
        this.operation.commit();
    }

    @Override
    public void rollback() {
        // Snapping is switched off while the wrapped operation rolls back, so any snapping the
        // rollback triggers sees a disabled manager. The previous flag is saved first and restored
        // in finally, so it comes back even if rollback throws.
        boolean snap = operation.getSnapManager().isEnabled();
        operation.getSnapManager().setEnabled(false);
        try {
            this.operation.rollback();
        } finally {
            operation.getSnapManager().setEnabled(snap);
        }
    }

    @Override
    public void update() {
        this.operation.update();
    }

    public void setStartLocation(Point point) {
        this.operation.setStartLocation(point);
    }

    public void setLocation(Point point) {
        this.operation.setLocation(point);
    }

    public Point getLocation() {
        return this.operation.getLocation();
    }

    public Point getStartLocation() {
        return this.operation.getStartLocation();
    }

    public Dimension getDelta() {
        return this.operation.getDelta();
    }

    public void setModifiers(int modifiers) {
        this.operation.setModifiers(modifiers);
    }

    public int getModifiers() {
        return this.operation.getModifiers();
    }

    public boolean isModifier(int modifier) {
        return this.operation.isModifier(modifier);
    }

    public void setSnapManager(SnapManager manager) {
        this.operation.setSnapManager(manager);
    }

    public SnapManager getSnapManager() {
        return this.operation.getSnapManager();
    }

    public void setValidation(boolean flag) {
        this.operation.setValidation(flag);
    }

    public boolean isValidation() {
        return this.operation.isValidation();
    }

    public void setValid(boolean flag) {
        this.operation.setValid(flag);
    }

    public boolean isValid() {
        return this.operation.isValid();
    }
    
    public String getStatusMessage() {
    	return this.operation.getStatusMessage();
    }
    

    public String getCoordinatesMessage() {
        return this.operation.getCoordinatesMessage();
    }
}
