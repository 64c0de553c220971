package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A transfer table of a conveyor network: items change there between conveyors that cross at a right angle.
 */
public class TransferTable extends AbstractControlledConveyorNode implements OMTransferTable {

	public TransferTable() {
		super();
	}

	public TransferTable(String name) {
		super(name);
	}

	@Override
	public String getFullLibraryClassName() {
		return "com.miremex.libraries.material_handling.ConveyorTransferTableDescriptor";
	}
}
