/*
 * Runs a handler for as long as something holds a local port. run parses '|'-separated properties
 * and reads the port. It starts the handler only if the port cannot be bound, then polls every ten
 * seconds until it can. Finally it stops the handler and exits the JVM.
 */
package com.miremex.util;

import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.util.Properties;

import javax.net.ServerSocketFactory;

public class MireMexServerSubprocess
{
	private static final int DEFAULT_PORT = 7880;
	private int port = 0;
	private static final long SLEEP_MS = 10000; // check for port availability each 10sec 

	public static interface MireMexServerSubprocessHandler
	{
		void start(Properties properties);

		void stop();
	}

	private final MireMexServerSubprocessHandler handler;

	public MireMexServerSubprocess(MireMexServerSubprocessHandler handler)
	{
		this.handler = handler;
	}

	public void run(String arg)
	{
		Properties properties = parseProperties(arg);
		readPort(properties);
		
		if(!isPortBusy()){
			return;
		}

		handler.start(properties);

		try
		{
			while (isPortBusy())
			{
				try
				{
					Thread.sleep(SLEEP_MS);
				}
				catch (InterruptedException e1)
				{
				}
			}
		}
		finally
		{
			handler.stop();
			
			// This runs in finally, so an exception thrown in the loop still stops the handler and
			// ends the JVM with code 0.
			System.exit(0);
		}
	}

	private int getPort()
	{
		// A property value of "0" leaves port at 0, which this maps to 7880.
		if (port == 0)
		{
			port = DEFAULT_PORT;
		}
		return port;

	}

	private void readPort(Properties properties)
	{
		port = Integer.parseInt((String) properties.getOrDefault("MireMex.IncomingDataPort", String.valueOf(DEFAULT_PORT)));
		// The port key is removed so the handler never receives it. Each '|' becomes a line break,
		// so "MireMex.IncomingDataPort=9000|a=b" gives port 9000 and passes only a=b.
		properties.remove("MireMex.IncomingDataPort");
	}

	private Properties parseProperties(String arg)
	{
		Properties ret = new Properties();

		try
		{
			ret.load(new StringReader(arg.replaceAll("\\|", "\n")));
		}
		catch (IOException e)
		{
		}

		return ret;
	}

	private boolean isPortBusy()
	{
		try
		{
			ServerSocket serverSocket = ServerSocketFactory.getDefault().createServerSocket(getPort());
			serverSocket.close();
			return false;
		}
		catch (IOException e)
		{
			return true;
		}
	}
}
