/*
 * Two kinds of notification: a survey or a plain notification.
 */
package com.miremex.ui;

public enum NotificationKind {

	SURVEY, NOTIFICATION;
	
}
