package com.miremex.ui;

/**
 * A command that works on the opened dongle directly rather than by a request and answer, such as
 * a control code.
 */
public abstract class DongleCommand {

	public abstract String getName();

	public abstract void run(Dongle dongle);
}
