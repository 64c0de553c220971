package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.rack_system.IRackSystemDescriptorFactory;
import com.miremex.engine.markup.rack_system.IStorageDescriptor;

/**
 * Supplies the engine with this module's storage descriptor; the engine finds the class by its
 * name. Each call builds a new descriptor.
 */
public class DescriptorFactory implements IRackSystemDescriptorFactory {

	@Override
	public <T extends Agent> IStorageDescriptor createStorageDescriptor() {
		return new StorageDescriptor();
	}
}
