package com.miremex.engine.internal;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * The object stream that writes a snapshot; {@link #finish()} ends it with the mark that the
 * reader checks (see {@link EngineSerialization#verifyEnd()})
 */
public class SnapshotWriter extends ObjectOutputStream {

	static final String END = "end of snapshot";

	public SnapshotWriter(OutputStream out) throws IOException {
		super(out);
	}

	public void finish() throws IOException {
		writeObject(END);
		flush();
	}
}
