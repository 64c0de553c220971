package com.miremex.engine.internal;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that reports the number of bytes written so far after each write
 */
public abstract class ProgressOutputStream extends FilterOutputStream {

	private long bytesWritten;

	protected ProgressOutputStream(OutputStream out) {
		super(out);
	}

	public abstract void onProgress(long bytesWritten);

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		onProgress(++bytesWritten);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		onProgress(bytesWritten += len);
	}
}
