/*
 * Lets an owner register SWT resources and later have them disposed.
 */
package com.miremex.components.palletecomposites;

import org.eclipse.swt.graphics.Resource;

public interface IResourceCollector {
	 void collect(Resource resource);
	 
	 void dispose(Resource resource);
}
