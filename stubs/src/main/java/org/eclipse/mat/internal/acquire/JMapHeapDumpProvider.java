/*
 * Dumps a heap with jmap; unlike the Memory Analyzer's provider, where the JDK whose jmap runs can
 * be set, this stub always uses the jmap under the running JVM's java.home.
 */
package org.eclipse.mat.internal.acquire;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.mat.snapshot.acquire.IHeapDumpProvider;
import org.eclipse.mat.snapshot.acquire.VmInfo;
import org.eclipse.mat.util.IProgressListener;

/**
 * Stand-in for the Memory Analyzer's jmap provider (the Memory Analyzer is not served by a
 * registry): lists the Java processes of this machine and dumps one with the jmap tool of the JDK
 * that runs this program.
 */
class JMapHeapDumpProvider implements IHeapDumpProvider {

	private static final String DUMP_EXTENSION = ".hprof";

	@Override
	public List<VmInfo> getAvailableVMs(IProgressListener listener) {
		return ProcessHandle.allProcesses()
				.filter(process -> process.info().command().map(command -> Path.of(command).getFileName().toString())
						.filter(name -> name.equals("java") || name.equals("java.exe") || name.equals("javaw.exe")).isPresent())
				.map(process -> new VmInfo((int) process.pid(), process.info().commandLine().orElse(""), this))
				.collect(Collectors.toList());
	}

	@Override
	public File acquireDump(VmInfo info, File preferredLocation, IProgressListener listener) throws IOException, InterruptedException {
		File dump = preferredLocation.getName().contains(".") ? preferredLocation
				: new File(preferredLocation.getPath() + DUMP_EXTENSION);
		listener.beginTask("Dumping the heap of process " + info.getPid(), 1);
		try {
			File jmap = Path.of(System.getProperty("java.home"), "bin", "jmap").toFile();
			Process process = new ProcessBuilder(jmap.getPath(), "-dump:format=b,file=" + dump.getAbsolutePath(),
					String.valueOf(info.getPid())).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0 || !dump.isFile()) {
				throw new IOException("jmap failed: " + output.trim());
			}
			listener.worked(1);
			return dump;
		} finally {
			listener.done();
		}
	}
}
