/*
 * Records property changes as old and new values keyed by element and property name while it
 * listens, then applies them again on execute or redo and restores them on undo. The same listener
 * instance is registered on each source through startListen, and a counter keeps recording on
 * while at least one registration is active. For each key the listener keeps the first old value
 * and the latest new value, and drops the key once the value returns to its original. Another
 * command of the same type can be merged in key by key.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class MixedPropertyChangeCommand extends AbstractCommand implements ICombinableCommand {

    /**
     * oldValues holds the value before the first recorded change of each key and newValues holds
     * the latest value; the listener, removeProperty and replaceElement keep the same keys in both
     * maps.
     */
    private final HashMap<ImmutablePair<OMAbstractModelElement, String>, Object> oldValues = new HashMap<ImmutablePair<OMAbstractModelElement, String>, Object>();
    private final HashMap<ImmutablePair<OMAbstractModelElement, String>, Object> newValues = new HashMap<ImmutablePair<OMAbstractModelElement, String>, Object>();

    /**
     * startListen calls minus stopListen calls; it counts calls, not distinct sources, so
     * registering one source twice counts twice.
     */
    private transient int listenerCount;

    /**
     * Drops every recorded change, after which isEmpty returns true.
     */
    public void flush() {

        oldValues.clear();
        newValues.clear();

    }

    private final PropertyChangeListener propertyListener = event -> {

        if(!isListening())
            return;

        String propertyId = event.getPropertyName();

        // Changes to "Size" and "bounds" are never recorded.
        if(isDepricatedProperty(propertyId))
            return;

        // Assumes every event source is an OMAbstractModelElement.
        ImmutablePair<OMAbstractModelElement, String> key = new ImmutablePair<OMAbstractModelElement, String>(
                    (OMAbstractModelElement)event.getSource(), propertyId);

        // Example: x goes from 10 to 20 and then from 20 to 30, which records old 10 and new 30; a
        // later change back to 10 equals the stored old value, so both entries are removed.
        if(!oldValues.containsKey(key))
            oldValues.put(key, event.getOldValue());

        newValues.put(key, event.getNewValue());

        if(Objects.equals(oldValues.get(key), event.getNewValue())){
            oldValues.remove(key);
            newValues.remove(key);
        }

    };

    public static boolean isDepricatedProperty(String propertyId) {

        if(propertyId.equals("Size") || propertyId.equals("bounds"))
            return true;

        return false;

    }

    public void removeProperty(OMAbstractModelElement element, String propertyName){
        ImmutablePair<OMAbstractModelElement, String> key = new ImmutablePair<OMAbstractModelElement, String>(element, propertyName);
        oldValues.remove(key);
        newValues.remove(key);
    }

    /**
     * Rekeys every change recorded for oldElement to newElement; the keys are collected first
     * because the map cannot be changed while its key set is being iterated.
     */
    public void replaceElement(OMAbstractModelElement oldElement, OMAbstractModelElement newElement){

        List<ImmutablePair<OMAbstractModelElement, String>> oldKeys = new ArrayList<>();
        for(ImmutablePair<OMAbstractModelElement, String> oldKey : oldValues.keySet()){
            if(oldKey.left.equals(oldElement))
                oldKeys.add(oldKey);
        }

        // Only keys found in oldValues are moved, and the loop below moves the matching newValues
        // entries.
        for(ImmutablePair<OMAbstractModelElement, String> oldKey : oldKeys){
            Object value = oldValues.remove(oldKey);
            oldValues.put(new ImmutablePair<>(newElement, oldKey.right), value);
        }

        for(ImmutablePair<OMAbstractModelElement, String> oldKey : oldKeys){
            Object value = newValues.remove(oldKey);
            newValues.put(new ImmutablePair<>(newElement, oldKey.right), value);
        }
    }

    public MixedPropertyChangeCommand(OMAbstractContainerElement parent){
        super(parent);
    }

    /**
     * Registers the shared listener on the source; recording starts once listenerCount is above
     * zero.
     */
    public void startListen(OMAbstractModelElement source) {
        ModelUtilities.addPropertyChangeListener(source, propertyListener);
        listenerCount++;
    }

    public void stopListen(OMAbstractModelElement source) {
        ModelUtilities.removePropertyChangeListener(source, propertyListener);
        listenerCount--;
    }

    public boolean isListening() {
        if(listenerCount > 0) return true;
        return false;
    }

    @Override
    public void execute() {

        // The transaction is ended only by the call that opened it, as in EditCommand.
        boolean freeTransition = MireMexWorkspace.getWorkspace().acquireTransaction();

        try {

            for(Map.Entry<ImmutablePair<OMAbstractModelElement, String>, Object> entry : newValues.entrySet()){
                // A ClassCastException on one property is swallowed so the rest are still applied;
                // HashMap gives no set order, so properties are applied in no particular order.
                try {
                    ModelUtilities.setPropertyValue(entry.getKey().left, entry.getKey().right, entry.getValue());
                } catch(ClassCastException ex){ /* Do nothing */ }
            }

        } finally {
            if (freeTransition) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }

    }


    @Override
    public void redo() {

        execute();
        super.redo();
    }

    @Override
    public void undo() {
        // Restores each recorded old value in the same way, skipping properties whose value cannot
        // be cast.
        for(Map.Entry<ImmutablePair<OMAbstractModelElement, String>, Object> entry : oldValues.entrySet()){
            try {
                ModelUtilities.setPropertyValue(entry.getKey().left, entry.getKey().right, entry.getValue());
            } catch(ClassCastException ex){ /* Do nothing */ }
        }

        super.undo();
    }

    @Override
    public void combineWithCommand(ICommand cmd) {

        if (cmd == null || !(cmd instanceof MixedPropertyChangeCommand)) {
            return;
        }

        MixedPropertyChangeCommand ppc = (MixedPropertyChangeCommand) cmd;

        // For each key of the other command, its old value replaces this command's, while this
        // command's new value is kept when present; for example this x 20→30 with the other x
        // 10→20 gives x 10→30, and keys held only by this command stay as they are.
        for (ImmutablePair<OMAbstractModelElement, String> id : ppc.oldValues.keySet()) {

            oldValues.put(id, ppc.oldValues.get(id));

            if (!newValues.containsKey(id)) {
                newValues.put(id, ppc.newValues.get(id));
            }
        }

    }

    @Override
    public boolean isCombinableWithCommand(ICommand cmd) {

        if (cmd == null || !(cmd instanceof MixedPropertyChangeCommand)) {
            return false;
        }

        // Any MixedPropertyChangeCommand can be merged, with no check on elements or properties.
        return true;

    }

    @Override
    public void executeInStack() {
        // Hands this command to the workspace command stack, with no cache toggling.
        MireMexWorkspace.getCommandStack().execute(this);
    }

    @Override
    public boolean isEmpty() {
        return (newValues.isEmpty() && oldValues.isEmpty());
    }

}
