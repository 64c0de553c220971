/*
 * Search hit indicator that keeps two shifts: a replacement shift that is only stored for callers,
 * and a cumulative shift subtracted from the inherited offset. With offset 120 and sum shift 15,
 * getOffset reports 105; both shifts start at 0.
 */
package com.miremex.objectmodel.support.search;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.indication.Indicator;

/**
 * Indicator of search
 */
public class SearchIndicator extends Indicator{
	
	private int replacementShift;
	private int sumShift;
	
	public SearchIndicator(OMAbstractModelElement element, String fileId, int xy0, int xy1, int line, int column) {
		super(element, fileId, xy0, xy1, line, column);
	}
	
	public int getReplacementShift(){
		return replacementShift;
	}
	
	public void setReplacementShift(int shift){
		replacementShift = shift;
	}
	
	@Override
	public int getOffset() {
		return super.getOffset() - sumShift;
	}
	
	public void setSumShift(int shift){
		sumShift = shift;
	}
}
