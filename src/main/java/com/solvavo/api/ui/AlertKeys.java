package com.solvavo.api.ui;

/** Keys of the table an alert is configured with. */
public final class AlertKeys {
	public static final String MESSAGE = "message";
	public static final String ALERT_TYPE = "alertType";
}
