/*
 * Editable for a Label that belongs to another graphical editable. The label model stores its
 * position relative to the owner, and getX and getY add the owner's coordinates back. Its text is
 * the parent's name, plus a marker for replicated or array elements.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

public class EditableLabel extends AbstractGraphicalEditable<Label> 
{
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Width", "Height");

	private AbstractGraphicalEditable<? extends OMAbstractGraphicalElement> owner;

	@Override
	public Set<String> getAffectedProperties()
	{
		return affectedProperties;
	}

	public EditableLabel(Label model, AbstractGraphicalEditable<? extends OMAbstractGraphicalElement> owner)
	{
		// Construction links both ways: the label model's parent becomes the owner's model, and
		// the owner is given this label.
		super(model);
		this.owner = owner;
		model.setParent(owner.getModel());
		owner.setLabel(this);
	}

	// Coordinates are kept relative to the owner
	@Override
	public double getX()
	{
		return super.getX() + owner.getX();
	}
	
	@Override
	public double getY()
	{
		return super.getY() + owner.getY();
	}
	
	@Override
	public void setX(double value)
	{
		// Stores the rounded offset from the owner; example: owner x 100 and value 112 store
		// Utilities.getRounded(12).
		super.setX(Utilities.getRounded(value - owner.getX()));
	}
	
	@Override
	public void setY(double value)
	{
		super.setY(Utilities.getRounded(value - owner.getY()));
	}
	
	public String getText()
	{
		String labelText = model.getParent().getName();
		if(model.getParent() instanceof IReplicatable)
		{
			if(ModelUtilities.isReplicated(((IReplicatable)model.getParent())))
				labelText += " [..]";	
		}
		else if(model.getParent() instanceof OMDynamicVariable)
		{
			if(((OMDynamicVariable)model.getParent()).isArray())
			{
				labelText += "[..]";    
			}
		}		
		else if(model.getParent() instanceof OMShadow)
		{
			if(((OMShadow)model.getParent()).getParent() instanceof OMDynamicVariable &&
				((OMDynamicVariable)((OMShadow)model.getParent()).getParent()).isArray())
			{
				labelText += "[..]";    
			}
		}
		else if(model.getParent() instanceof OMParameter)
		{
			if (ModelUtilities.isArray((OMParameter) model.getParent()))
			{
				labelText += "[..]";
			}
		}
		
		return labelText;
	}

	public boolean isVisible()
	{
		// Visibility follows the parent's showLabel flag; the cast requires the parent to be an
		// OMAbstractGraphicalElement.
		return ((OMAbstractGraphicalElement)model.getParent()).isShowLabel();
	}

}
