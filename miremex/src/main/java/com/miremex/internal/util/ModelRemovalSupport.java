package com.miremex.internal.util;

import com.miremex.objectmodel.support.dnd.ObjectTransfer;

/**
 * What the program forgets when a model is removed from the workspace.
 */
public final class ModelRemovalSupport {

	private ModelRemovalSupport() {
	}

	/**
	 * Forgets the elements of the last drag and drop, which the transfer keeps after the drop: they
	 * may belong to the removed model, which they would keep in memory and could still be dropped
	 * into another model.
	 */
	public static void onModelRemoved() {
		((ObjectTransfer) ObjectTransfer.getInstance()).setObject(null);
	}
}
