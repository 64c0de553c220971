/*
 * Starts a command in a separate JVM. exec launches ALProcess.main with the command string, and
 * main runs that command as a child, waiting while the child is alive and port 7880 cannot be
 * bound. When the port frees or the child ends, main returns and the shutdown hook destroys a
 * still-running child.
 */
package com.miremex.util;

import com.miremex.internal.util.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ServerSocketFactory;

public class ALProcess
{

	private static final int PORT = 7880;
	private static final long RETRY_DELAY_MS = 3000;

	private void runProcess(String className) throws IOException, InterruptedException
	{
		// The argument is split at each '|', so "prog|-x|file" runs prog with arguments -x and
		// file.
		final Process process = Runtime.getRuntime().exec(className.split("\\|"));

		// destroy the child process when this JVM shuts down
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (process.isAlive())
				{
					process.destroy();
				}
			}
		}));

		// run main loop that checks if required port busy
		while (process.isAlive())
		{
			try
			{
				// Binding succeeds only when no other socket holds the port; the socket is closed
				// at once, and each failure waits three seconds before the next try.
				ServerSocket serverSocket = ServerSocketFactory.getDefault().createServerSocket(PORT);
				serverSocket.close();
				break; // port is free
			}
			catch (IOException e)
			{
				Thread.sleep(RETRY_DELAY_MS);
			}
		}
	}

	public static Process exec(String className) throws IOException
	{
		String originalAtDir = RuntimeEnvironment.getProgramClassesLocation();
		String cls2Dir = RuntimeEnvironment.getSwtClassesLocation();
		String javaExec = RuntimeEnvironment.getJavaExecutable();

		List<String> args = new ArrayList<String>();
		args.add(javaExec);
		args.add("-cp");
		args.add(originalAtDir + File.pathSeparator + cls2Dir);
		args.add(ALProcess.class.getCanonicalName());
		args.add(className);

		return Runtime.getRuntime().exec(args.toArray(new String[] {}));
	}

	public static void main(String[] args) throws IOException, InterruptedException
	{
		new ALProcess().runProcess(args[0]);
	}
}
