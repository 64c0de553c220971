package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalCodegenAPI;

/**
 * Lists the custom column types declared for a database.
 */
@MireMexInternalCodegenAPI
public interface DBInfo {

	@MireMexInternalCodegenAPI
	DatabaseCustomType[] getCustomTypes();
}
