/*
 * Builds undoable commands that add, remove, move, set or replace items in a list-valued property
 * of one model element. Each command holds no list; it looks the list up through getList on every
 * execute and undo, so it acts on whatever list the property holds at that moment. Redo comes from
 * AbstractCommand and reruns execute, and getModels reports the element's models. Undo assumes the
 * list is still in the state execute left it.
 */
package com.miremex.objectmodel.commands;

import com.miremex.engine.UtilitiesError;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.OMModifiableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class ALObservableListCommandFactory<T>  {
	
	/**
	 * The element and property name are fixed per factory, so every command built here targets the
	 * same property.
	 */
	private OMAbstractModelElement element;
	private String propertyName;

	public ALObservableListCommandFactory(OMAbstractModelElement element, String prop) {
		this.element = element;
		this.propertyName = prop;
	}


	/**
	 * Undo removes by value, not by position.
	 */
	public ICommand createAddCommand(T newVal) {
		return new AbstractCommand() {

			@Override
			public void undo() {
				getList().remove(newVal);
			}

			@Override
			public void execute() {
				getList().add(newVal);
			}

			@Override
			public final Set<OMModel> getModels() {
				return ModelUtilities.getAMEModels(element);
			}
		};
	}
	
	public ICommand createAddCommand(List<T> newVals) {
		return new AbstractCommand() {

			@Override
			public void undo() {
				getList().removeAll(newVals);
			}

			@Override
			public void execute() {
				getList().addAll(newVals);
			}
			
			@Override
			public final Set<OMModel> getModels() {
				return ModelUtilities.getAMEModels(element);
			}
		};
	}

	/**
	 * Undo removes whatever sits at index, so it restores the list only if nothing was inserted or
	 * removed before that position since execute.
	 */
	public ICommand createAddCommand(T newVal, int index) {
		return new AbstractCommand() {

			@Override
			public void undo() {
				getList().remove(index);
			}

			@Override
			public void execute() {
				getList().add(index, newVal);
			}

			@Override
			public final Set<OMModel> getModels() {
				return ModelUtilities.getAMEModels(element);
			}
		};
	}
	
	public ICommand createRemoveCommand(T oldVal) {
		return new AbstractCommand() {
			
			// index is recorded by execute so that undo can put oldVal back at its former
			// position; for example, removing b from [a,b,c] records 1, and undo inserts b at 1 to
			// give [a,b,c] again.
			private int index;
			private boolean removed;

			@Override
			public void undo() {
				if (!removed)
					getList().add(index,oldVal);
			}

			@Override
			public void execute() {
				OMModifiableList<T> list = getList();
				// traffic light states are matched by identity
				if (element instanceof OMTrafficLight
                        && propertyName.equals("TRAFFIC_LIGHT_STATES")){
                    // -1 stays when no element is the same object as oldVal, the same result
                    // indexOf gives for a value it cannot find.
                    index = -1;
                    for (int i=0; i< getList().size(); i++){
                        Object obj = getList().get(i);
                        if (oldVal==obj){
                            index=i;
                            break;
                        }
                    }

                }else{
                    index = list.indexOf(oldVal);
                }
				// removed is true when oldVal was not found; in that case execute leaves the list
				// unchanged and undo inserts nothing.
				removed = index ==  -1;
				if (!removed)
					list.remove(index);
			}
			
			@Override
			public final Set<OMModel> getModels() {
				return ModelUtilities.getAMEModels(element);
			}
		};
	}
	
	public ICommand createRemoveCommand(int index) {
		return new AbstractCommand() {
			
			// val is the element removed by execute, kept so undo can reinsert it at the same
			// index.
			private T val;
            
			@Override
			public void undo() {
				getList().add(index, val);
			}

			@Override
			public void execute() {
				OMModifiableList<T> list = getList(); 
				val = list.remove(index);
			}
			
			@Override
			public final Set<OMModel> getModels() {
				return ModelUtilities.getAMEModels(element);
			}
		};
	}
	

	public ICommand createRemoveAllCommand() {
		return new AbstractCommand() {
			private List<T> oldValues;
            
			@Override
			public void undo() {
				getList().addAll(oldValues);
			}

			@Override
			public void execute() {
				OMModifiableList<T> list = getList();
				// The copy must be taken before removal because removeAll is given the list
				// itself, which empties it; undo then appends the copy to the emptied list,
				// restoring the original order.
				oldValues = new ArrayList<>(list);
				list.removeAll(list);
			}
			
			@Override
			public final Set<OMModel> getModels() {
				return ModelUtilities.getAMEModels(element);
			}
		};
	}
	
	/**
	 * With [a,b,c], oldIndex 0 and index 2, execute removes a to get [b,c] and adds it at 2,
	 * giving [b,c,a]. Undo removes at 2 and reinserts at 0, giving [a,b,c].
	 */
	public ICommand createMoveCommand(int oldIndex, int index) {
		return new AbstractCommand() {
			
			@Override
			public void undo() {
				OMModifiableList<T> list = getList();
				T obj = list.remove(index);
				list.add(oldIndex, obj);
			}

			@Override
			public void execute() {
				OMModifiableList<T> list = getList();
				T obj = list.remove(oldIndex);
				list.add(index, obj);				
			}

			@Override
			public final Set<OMModel> getModels() {
				return ModelUtilities.getAMEModels(element);
			}
		};
	}
	
	public ICommand createSetCommand(int index, T newValue) {
		return new AbstractCommand() {
			
			private T oldValue;

			@Override
			public void undo() {
				getList().set(index, oldValue);
			}

			@Override
			public void execute() {
				// set returns the value it replaced, which undo writes back at the same index.
				oldValue = getList().set(index, newValue);
			}

			@Override
			public final Set<OMModel> getModels() {
				return ModelUtilities.getAMEModels(element);
			}
		};
	}
	
	/**
	 * The supplier is called on each execute, so a redo reads it again rather than reusing the
	 * first result; the previous contents are copied first so undo can restore them.
	 */
	public ICommand createReplaceAllCommand(Supplier<? extends List<? extends T>> newValuesSupplier) {
		return new AbstractCommand() {
			
			private Collection<T> oldValues;
			
			@Override
			public void undo() {
				getList().replaceAll(oldValues);
			}

			@Override
			public void execute() {
				oldValues = new ArrayList<>(getList());
				getList().replaceAll((Collection<T>) newValuesSupplier.get());
			}

			@Override
			public final Set<OMModel> getModels() {
				return ModelUtilities.getAMEModels(element);
			}
		};
	}
	
	/**
	 * Resolves the property on every call and throws IllegalArgumentException naming the value's
	 * class (or "<null value>"), the element and the property when the value is not an
	 * OMModifiableList.
	 */
	@SuppressWarnings("unchecked")
	private OMModifiableList<T> getList() {
		final Object v = ModelUtilities.getPropertyValue(element, propertyName);
		if (v instanceof OMModifiableList)
			return (OMModifiableList<T>)v;
		throw new IllegalArgumentException(String.format("need ALObservableList<T>"
            + " but found %s, for %s (%s) : %s",
				v == null ? "<null value>" : v.getClass(), 
				UtilitiesError.toStringSafe(element), 
				UtilitiesError.getClassSafe(element), 
				propertyName));
	}

}
