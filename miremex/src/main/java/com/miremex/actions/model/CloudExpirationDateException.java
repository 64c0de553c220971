/*
 * An IOException subtype with only the implicit no-argument constructor, so it carries no message.
 */
package com.miremex.actions.model;

import java.io.IOException;

public class CloudExpirationDateException extends IOException {
	private static final long serialVersionUID = -4077603737222675651L;
}
