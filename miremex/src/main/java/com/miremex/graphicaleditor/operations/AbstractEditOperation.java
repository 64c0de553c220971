package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.SnapManager;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;

/**
 * Drag state for an edit: start, current and last accepted location, modifier keys and optional
 * validation.
 */
public abstract class AbstractEditOperation implements IOperation
{

	/** The location at which the operation began */
	private Point startPoint;

	/** The current location */
	private Point location;

	/**
	 * Location applied to model in update(). Can differ from location because of validation.
	 */
	private Point appliedLocation;

	/** The modifiers (control, shift, alt) bitmask */
	private int modifiers;

	/** Snap manager for snapping logic. */
	private SnapManager snapManager;

	
	private boolean validation = false;
	private boolean valid = false;
	
	
	/**
	 * SWT.MOD1 is Command on macOS and Ctrl elsewhere.
	 */
	protected final static int CTRL = SWT.MOD1;
	protected final static int SHIFT = SWT.MOD2;
	protected final static int ALT = SWT.MOD3;
	
	public AbstractEditOperation()
	{
		
	}

	/**
	 * Sets the original location of the mouse on drag.
	 * 
	 * @param p
	 *            The original location of the mouse
	 */
	public void setStartLocation(Point p)
	{
		// The start point is kept by reference; appliedLocation is a separate copy that update()
		// changes.
		this.startPoint = p;
		this.appliedLocation = this.startPoint.getCopy();
	}

	/**
	 * Sets the current location
	 * 
	 * @param p
	 *            The current location
	 */
	public void setLocation(Point p)
	{
		this.location = p;
		// Every new location counts as invalid until setValid(true) is called for it.
		valid = false;
	}

	/**
	 * Returns the current location
	 * 
	 * @return The location of the mouse pointer
	 */
	public Point getLocation()
	{
		return location;
	}

	/**
	 * Returns the starting location
	 * 
	 * @return The starting location
	 */
	public Point getStartLocation()
	{
		return startPoint;
	}

	/**
	 * Returns the difference between the current and the starting location.
	 * 
	 * @return The offset of the handle
	 */
	public Dimension getDelta()
	{
		// Requires setStartLocation() and setLocation() to have been called.
		return location.getDifference(startPoint);
	}

	@Override
	public void commit()
	{
		// With validation on, an invalid last location sends the operation back to its start
		// point.
		if (isValidation())
		{
			if (!isValid()) 
			{
				location = startPoint;
				update();
			}
		}
	}

	@Override
	public void rollback()
	{
		this.location = getStartLocation();
		
		update();
	}

	@Override
	public void update()
	{
		// appliedLocation changes only with validation on and a valid location; otherwise it keeps
		// the start position.
		if (isValidation()) 
		{
			if (isValid()) 
			{
				appliedLocation.x = this.location.x;
				appliedLocation.y = this.location.y;
			}
		}
	}

	/**
	 * Sets the modifiers bitmask.
	 */
	public void setModifiers(int modifiers)
	{
		this.modifiers = modifiers;
	}

	/**
	 * Returns the modifiers bitmask.
	 */
	public int getModifiers()
	{
		return this.modifiers;
	}

	/**
	 * Indicates whether the given modifier constant is applied or not.
	 * 
	 * @param modifierConstant
	 *            A modifier constant, as defined in SWT.java
	 * @return true if the modifier is applied, false otherwise
	 */
	public boolean isModifier(int modifierConstant)
	{
		// True if any bit of the given mask is among the current modifiers.
		if ((getModifiers() & modifierConstant) > 0)
			return true;
		else
			return false;
	}
	
	/** 
	 * Sets snap manager for snapping logic.
	 */
	public void setSnapManager(SnapManager snapManager)
	{
		this.snapManager = snapManager;
	}

	/**
	 * Returns snap manager for snapping logic.
	 * 
	 * @return snapManager
	 */
	public SnapManager getSnapManager()
	{
		return snapManager;
	}

	public void setValidation(boolean validation)
	{
		this.validation = validation;
	}
	
	public boolean isValidation()
	{
		return validation;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}
	
	public boolean isValid() 
	{
		return valid;
	}

	public String getStatusMessage()
	{
		return "";
	}

	public String getCoordinatesMessage()
	{
		return "";
	}

}
