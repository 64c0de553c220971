/*
 * An IOException subtype with only the implicit no-argument constructor, so it carries no message.
 */
package com.miremex.actions.model;

import java.io.IOException;

public class CloudLoginException extends IOException {
	private static final long serialVersionUID = -1168256612996166131L;
}
