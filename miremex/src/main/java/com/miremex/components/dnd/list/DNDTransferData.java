package com.miremex.components.dnd.list;

/**
 * What is being dragged into a list from elsewhere (the selection of a tree), kept from the drag's
 * start to its end so that the lists it passes over can check it.
 */
public final class DNDTransferData {

	private static final DNDTransferData INSTANCE = new DNDTransferData();

	private Object data;

	private DNDTransferData() {
	}

	public static DNDTransferData getInstance() {
		return INSTANCE;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
