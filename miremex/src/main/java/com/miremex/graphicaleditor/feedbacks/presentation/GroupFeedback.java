/*
 * Shows edit feedback for a group by delegating to one feedback per graphical child, or by drawing
 * a marker at the group's origin when there are none. getBounds builds the child feedbacks lazily
 * and rebuilds them whenever their count differs from the model's. It then unions their bounds;
 * satellite feedbacks never build children. setScale and setOperationClass pass their values to
 * the children already built, and new children get the current values when created, so the group
 * and its children share one scale and operation.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.presentation.EditableGroup;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class GroupFeedback extends AbstractFeedback
{
	private ArrayList<IFeedback> childFeedbacks;
	private EditableGroup editableGroup;
	
	public GroupFeedback(final EditableGroup editableGroup)
	{
		this.editableGroup = editableGroup;
	}
	
	/** Paints the child feedbacks or, for an empty group, its origin marker.*/
	protected	void paintFigure(Graphics g)
	{
		if (childFeedbacks != null && childFeedbacks.size() > 0)
		{
			for (IFeedback feedback : childFeedbacks)
			{
				feedback.paint(g);
				// Each child translates and rotates the shared Graphics, so the state is restored
				// before the next child paints.
				g.restoreState();
			}
		}
		else
		{
			g.translate(Utilities.doubleToInteger(editableGroup.getX() * scale), Utilities.doubleToInteger(editableGroup.getY() * scale));
			g.rotate(editableGroup.getRotation());

			if (satellite)
			{
				// The satellite marker shows the group's local axes as two 18-pixel lines ending
				// in arrow polygons.
				g.fillPolygon(FigureConstants.COORDINATES_AXE_X_ARROW);
	    	g.fillPolygon(FigureConstants.COORDINATES_AXE_Y_ARROW);
	    	g.drawLine(0, 0, 18, 0);
	    	g.drawLine(0, 0, 0, 18);
	    	g.drawPolygon(FigureConstants.COORDINATES_AXE_X_ARROW);
	    	g.drawPolygon(FigureConstants.COORDINATES_AXE_Y_ARROW);
			}
			else
			{
				// The crosshair and circle shrink when zoomed out but never grow past their size
				// at scale 1; at scale 0.5 the ticks run from 1 to 2 and the circle is 7 wide
				// around the origin.
				final double cs = Math.min(1, scale);
				final int start   = (int)(3 * cs);
				final int end     = (int)(5 * cs);
				final int small_d = (int)(7 * cs);
				final int big_d   = (int)(14 * cs);
				
		    g.drawLine(0, start, 0, end);
		    g.drawLine(start, 0, end, 0);
		    g.drawLine(0, -end, 0, -start);
		    g.drawLine(-end, 0, -start, 0);
		    g.drawOval(-small_d, -small_d, big_d, big_d);
			}
		}
	}

	public Rectangle getBounds()
	{
		if (!satellite)
		{
			if (childFeedbacks == null || childFeedbacks.size() != editableGroup.getModel().getGraphicalChildren().size())
			{
				childFeedbacks = new ArrayList<IFeedback>(editableGroup.getModel().getGraphicalChildren().size());
				for (OMAbstractModelElement child : (Collection<OMAbstractModelElement>)(Collection)editableGroup.getModel().getGraphicalChildren())
				{
					// The casts below assume the factory returns AbstractFeedback subclasses.
					IFeedback feedback = FeedbackFactory.createFeedback(EditableFactory.createEditable(child));
					childFeedbacks.add(feedback);
					((AbstractFeedback)feedback).setScale(getScale());
					((AbstractFeedback)feedback).setOperationClass(operationClass, satellite);
				}
			}
		}

		if (childFeedbacks != null && childFeedbacks.size() > 0)
		{
			boolean firstEpBounds = true;
			for (IFeedback feedback : childFeedbacks)
			{
				if (firstEpBounds)
				{
					bounds.setBounds(feedback.getBounds());
					firstEpBounds = false;
				}
				else
				{
					bounds.union(feedback.getBounds());
				}
			}
		}
		else
		{
			// An empty group gets a square around its origin: scale 1 and x 100 give x 84 and
			// width 32; satellites use 40 instead of 16.
			final int SMALL = (satellite ? 40 : 16);
			bounds.x = Utilities.doubleToInteger(editableGroup.getX() * scale) - SMALL;
			bounds.y = Utilities.doubleToInteger(editableGroup.getY() * scale) - SMALL;
			bounds.width = 2 * SMALL;
			bounds.height = 2 * SMALL;
		}
		return bounds;

  }
  
  public void setScale(double value)
  {
  	super.setScale(value);
  	if (childFeedbacks != null)
  	{
			for (IFeedback feedback : childFeedbacks)
			{
				((AbstractFeedback)feedback).setScale(getScale());
			}
		}
  }
  
   
	public void setOperationClass(Class<? extends IOperation> value, boolean isSatellite)
	{
		super.setOperationClass(value, isSatellite);
  	if (childFeedbacks != null)
  	{
			for (IFeedback feedback : childFeedbacks)
			{
				((AbstractFeedback)feedback).setOperationClass(value, isSatellite);
			}
		}
	}
}
