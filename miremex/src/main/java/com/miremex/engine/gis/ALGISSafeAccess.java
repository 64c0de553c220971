package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Objects;

// Entry point for closing the GIS caches (and the databases behind them).

@MireMexInternalAPI
public class ALGISSafeAccess {
	private ALGISSafeAccess() {
		//to disable
	}

	//will be set by MireMexMapDB#InstanceHolder
	private static volatile Runnable closeAction = () -> {
	};

	/**
	 * Rejects null, so closeAllCaches can always run the action. The field is volatile, so every
	 * caller sees the latest action.
	 */
	static void setCloseAction(Runnable closeAction) {
		ALGISSafeAccess.closeAction = Objects.requireNonNull(closeAction);
	}

	//Call only when GIS objects are definitely won't be needed anymore!
	public static void closeAllCaches() {
		closeAction.run();
	}
}
