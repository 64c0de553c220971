package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

/**
 * Copies point lists between the editor's working lists and the lists the object model stores,
 * keeping the coordinates' fractions.
 */
public class PointListConverter
{
	/**
	 * @return a new list that the caller may change, with double coordinates
	 */
	public static GPointList<?> toGPointList(OMPointList<?> points)
	{
		GPrecisionPointList<GPrecisionPoint> result = new GPrecisionPointList<>(points.size());
		for (int i = 0; i < points.size(); i++)
		{
			result.addPoint(points.get(new GPrecisionPoint(), i));
		}
		return result;
	}

	/**
	 * @return a copy of the list for the model to keep
	 */
	public static OMPointList<?> toOMPointList(GPointList<?> points)
	{
		return toGPointList(points);
	}
}
