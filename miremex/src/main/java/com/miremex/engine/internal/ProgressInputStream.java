package com.miremex.engine.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that reports the number of bytes read so far after each read
 */
public abstract class ProgressInputStream extends FilterInputStream {

	private long bytesRead;

	protected ProgressInputStream(InputStream in) {
		super(in);
	}

	public abstract void onProgress(long bytesRead);

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0)
			onProgress(++bytesRead);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0)
			onProgress(bytesRead += n);
		return n;
	}
}
