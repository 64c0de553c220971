package com.miremex.engine.internal;

import com.miremex.engine.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * The object stream that restores an engine from a snapshot. Objects read from it find the
 * engine being restored with {@link #readEngine(ObjectInputStream)}; when a target engine is
 * given, the snapshot state moves onto that live engine.
 */
public class EngineSerialization extends ObjectInputStream {

	private final ObjectFlags options;
	private final Engine targetEngine;
	private Engine currentEngine;

	public EngineSerialization(InputStream in, SnapshotHeader header, Engine targetEngine) throws IOException {
		super(in);
		this.options = new ObjectFlags(header.getFlags());
		this.targetEngine = targetEngine;
	}

	/**
	 * Checks that the snapshot ends here, with the mark its writer put
	 */
	public void verifyEnd() throws IOException, ClassNotFoundException {
		if (!SnapshotWriter.END.equals(readObject()))
			throw new IOException("The snapshot does not end where it should: it is damaged");
	}

	public ObjectFlags getOptions() {
		return options;
	}

	/**
	 * @return the live engine that receives the snapshot, or null
	 */
	public Engine getTargetEngine() {
		return targetEngine;
	}

	public void setCurrentEngine(Engine engine) {
		currentEngine = engine;
	}

	/**
	 * @return the engine that the objects read from the stream belong to
	 */
	public static Engine readEngine(ObjectInputStream in) {
		EngineSerialization es = (EngineSerialization) in;
		return es.targetEngine != null ? es.targetEngine : es.currentEngine;
	}
}
