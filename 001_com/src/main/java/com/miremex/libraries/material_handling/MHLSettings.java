package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * The settings agent of the library in a model. The first block to start creates it unless the
 * model holds one; the blocks find it through the model's startup configuration.
 */
public class MHLSettings extends Agent {

	private static final long serialVersionUID = 1L;

	private EventExecutor eventExecutor;

	public MHLSettings(Engine engine, Agent owner, AgentList<? extends MHLSettings> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public MHLSettings() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MHLUtils.getStartupConf(this).setSettings(this);
	}

	@Override
	public void onDestroy() {
		MHLStartupConf startupConf = MHLUtils.getStartupConf(this);
		if (startupConf.getSettings() == this)
			startupConf.setSettings(null);
		super.onDestroy();
	}

	/**
	 * The executor that runs the library's events of this model in batches by time, created on
	 * first request.
	 */
	public EventExecutor getEventExecutor() {
		if (eventExecutor == null)
			eventExecutor = new EventExecutor(this);
		return eventExecutor;
	}

	/**
	 * The controller of the storage's cells, kept by the rack module of the storage's space and
	 * created on first request.
	 */
	public com.miremex.libraries.modules.rack_system_module.StorageController getStorageController(com.miremex.engine.markup.Storage storage) {
		return com.miremex.libraries.modules.rack_system_module.RackModuleHelper.getHelper(storage.getSpace()).getStorageController(storage);
	}
}
