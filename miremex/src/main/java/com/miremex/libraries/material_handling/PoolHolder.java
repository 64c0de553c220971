package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.libraries.modules.core.IPoolFactory;
import com.miremex.libraries.modules.core.PoolManager;

/**
 * The pools of points and positions that the library's geometry code borrows temporary objects
 * from.
 */
final class PoolHolder {

	static final PoolManager poolManager = new PoolManager();

	static {
		poolManager.addFactory(Point.class, IPoolFactory.POINT_POOL_FACTORY);
		poolManager.addFactory(Position.class, IPoolFactory.POSITION_POOL_FACTORY);
	}

	private PoolHolder() {
	}
}
