package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

/**
 * Represents an indicator associated with a Connection object.
 *
 */
public class LinkIndicator extends Indicator {

	/**
	 * Never null once constructed, so getLink callers need no null check.
	 */
	private IConnection link;	// the bound link
	
	/**
	 * Constructs a link indicator
	 * @param element - element for which indicator is created
	 * @param message - indicator message
	 * @param type - defines importance of the problem occurred
	 * @param reason - reason of indicator corresponding indicator reason
	 * @param details details message
	 */
	public LinkIndicator(OMAbstractModelElement element, String message, IndicatorTypeEnum type, IndicatorReasonEnum reason, String details, IConnection link) {
		super(element, message, type, reason, details);
		// Rejects a null link. This check can only run after the base constructor, which Java
		// requires to come first.
		if (link == null) throw new IllegalArgumentException("Link must be not null");
		this.link = link;
	}

	/**
	 * Returns the corresponding link
	 * @return link of link indicator
	 */
	public IConnection getLink() {
		return link;
	}
}
