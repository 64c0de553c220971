/*
 * Keeps a list of selection listeners and passes each broadcast selection to each of them.
 * notifyListeners copies the listeners to an array first, so adding or removing listeners during a
 * broadcast does not change the current loop. Each callback runs inside SafeRunnable, so an
 * exception in one listener does not stop the others.
 */
package com.miremex.views;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SelectModelElementObserver implements IModelElementsView {

	/**
	 * In its default equality mode, adding a listener that is already present has no effect.
	 */
	private ListenerList listeners = new ListenerList();

	@Override
	public void addSelectModelElementListener(
			ISelectModelElementListener listener) {
		listeners.add(listener);

	}

	@Override
	public void removeSelectModelElementListener(
			ISelectModelElementListener listener) {
		listeners.remove(listener);
	}

	public void notifyListeners(final IStructuredSelection e) {
		Object[] listenerArray = listeners.getListeners();
		for (int i = 0; i < listenerArray.length; i++) {
			final ISelectModelElementListener c = (ISelectModelElementListener) listenerArray[i];
			SafeRunnable.run(new SafeRunnable() {

				@Override
				public void run() {
					c.selectModelElement(e);
				}
			});
		}
	}
}
