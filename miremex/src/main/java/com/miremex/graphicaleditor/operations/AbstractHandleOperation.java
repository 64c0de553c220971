package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.handles.AbstractHandle;

import org.eclipse.draw2d.geometry.Point;

/**
 * Handle drag whose start location is the handle's position when it is attached.
 */
public abstract class AbstractHandleOperation extends AbstractEditOperation
{
	protected AbstractHandle handle;
	private Point startHandleLocation;
	
	protected String operationString = "";

	public AbstractHandleOperation()
	{
		super();
	}

	
	public void setHandle(AbstractHandle handle)
	{
		// The position is copied, so later handle moves do not alter the recorded start.
		this.handle = handle;
		this.startHandleLocation = handle.getPosition().getCopy();
		// startHandleLocation is already set here, so the override below keeps it.
		setStartLocation(this.startHandleLocation);
	}

	/**
	 * Returns the handle being used for this transformation operation
	 * 
	 * @return The handle
	 */
	public AbstractHandle getHandle()
	{
		return handle;
	}
	
	@Override
	public void setStartLocation( Point p )
	{
		// Start point can be re-defined only by handle operations.
		// For other operations position of handle have priority.
		if (this.startHandleLocation == null)
		{
			// In case setStartLocation(p) is called before setHandle().
			this.startHandleLocation = p;
		}
		// Only the first start location is kept as the handle start; later calls still update the
		// base start point.
		super.setStartLocation(p);
	}
	
	/**
	 * Returns the starting location
	 * 
	 * @return The starting location
	 */
	public Point getStartHandleLocation()
	{
		return this.startHandleLocation;
	}
	
	public String getOperationString()
	{
	    return operationString;
	}

}
