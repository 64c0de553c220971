/*
 * Resize handle for a ruler whose size depends only on the scaled width: 4 px at 20 px or less,
 * otherwise 6, and it is never hidden.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IResizable;

public class RulerHandle extends ResizeHandle {

	public RulerHandle(IEditable editable, int type)
	{
		super(editable, type);
	}

	@Override
	protected int getHandleSize()
	{
		IResizable r = (IResizable) editable;
		double w = getScale() * r.getWidth();
		
		if (w <= THRESHOLD_HANDLE_SIZE) return 4;
		return 6;
	}


}
