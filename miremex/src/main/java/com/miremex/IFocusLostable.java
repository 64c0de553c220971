package com.miremex;

/**
 * A source viewer that can be made to give up its focus, so that its text is committed to the
 * model before the code is generated (see {@link ActiveViewerContainer}).
 */
public interface IFocusLostable {
	boolean isDisposed();

	void forceFocusLost();
}
