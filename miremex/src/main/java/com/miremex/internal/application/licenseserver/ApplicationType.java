package com.miremex.internal.application.licenseserver;

/**
 * The application that asks the license server for a license; sent with every request.
 */
public enum ApplicationType {
	MIREMEX
}
