/*
 * Debugging helpers that write point lists and maps to standard output.
 */
package com.miremex.graphicaleditor;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;

import java.util.Iterator;
import java.util.Map;

public class PathUtilities {
	
	/**
	 * 3D lists are walked with their iterator. Other lists are read by index into one reused
	 * GPrecisionPoint. Either way, three points go on each line, each line prefixed by the index
	 * of its first point. Seven points give lines starting "0:", "3:" and "6:", and the last line
	 * has no newline of its own.
	 */
	public static void prn(OMPointList<?> points) {
		StringBuffer str = new StringBuffer();
		
		if(points instanceof GPointList3D) {
			GPointList3D p3d = (GPointList3D)points;
			int i=0;
			for (Iterator<OMPoint3D> iterator = p3d.iterator(); iterator.hasNext();) {
				OMPoint3D p = iterator.next();
				if(i % 3 == 0) str.append(i + ": ");
				str.append(String.format("(%f,  %f,  %f)\t\t", p.getX(), p.getY(), p.getZ()));
				if(i % 3 == 2) str.append("\n");
				i++;
			}
		} else {
			GPrecisionPoint p = new GPrecisionPoint();
			for (int i = 0; i < points.size(); i++) {
				points.get(p, i);
				if(i % 3 == 0) str.append(i + ": ");
				str.append("(" + p.x + ", " + p.y + "); ");
				if(i % 3 == 2) str.append("\n");
			}
		}
			
		System.out.println(str);
	}
	
	/**
	 * Prints one line per entry, in the map's own iteration order.
	 */
	public static void printMap(Map<?, ?> map) {
	    for (Map.Entry<?, ?> entry : map.entrySet()) {
	        System.out.println("Key: " + entry.getKey() + ", Value: " + entry.getValue());
	    }
	}
}
