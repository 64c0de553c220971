package com.miremex.database;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.net.ServerSocketFactory;

import org.hsqldb.HsqlException;
import org.hsqldb.persist.HsqlProperties;
import org.hsqldb.server.Server;

/**
 * Application process which starts HSQL database server and keeps it running
 * while MireMex is running.
 */
public class MireMexDatabaseServerProcess {

	/**
	 * Default MireMex incoming data port
	 */
	public static final int DEFAULT_MIREMEX_INCOMING_PORT = 7880;

	/**
	 * Zero means not read yet; getIncomingDataPort then falls back to the default.
	 */
	private static int incomingDataPort = 0;

	/** Default port for {@link Server} */
	private static final int DEFAULT_SERVER_PORT = 7881;

	private static int serverPort = 0;

	/**
	 * The time period to check if the parent application is up (in ms.)
	 */
	private static final long SLEEP_INTERVAL_MS = 1000;

	/**
	 * Entry point for {@link MireMexDatabaseServerProcess} application process.
	 * @param commandLine serialized server properties, separated by '|'
	 */
	private void run(String commandLine) throws IOException, InterruptedException, org.hsqldb.server.ServerAcl.AclFormatException {
		Properties props = parseProperties(commandLine);
		// we must read incoming data port before checking if AL is running
		readIncomingDataPort(props);
		// don't run server if current MireMex instance is not running
		if (!isMireMexRunning()) {
			System.err.println("MireMex is not running.");
			return;
		}
		// don't start server if there is already a server instance running
		if (isServerRunning()) {
			System.err.println("Server is already running.");
			return;
		}
		// Holding this socket on the server port for the whole run makes isServerRunning report
		// true in any second process, so only one instance serves. It is released when run ends.
		try (ServerSocket ss = ServerSocketFactory.getDefault().createServerSocket(getServerPort())) {
			Server server = createServer(props);
			// run HSQL server in a separate thread, so it won't interfere with checking AL state
			Thread runServerThread = new Thread(server::start);
			runServerThread.start();
			try {
				//this loop runs while AL is running
				while (isMireMexRunning()) {
					Thread.sleep(SLEEP_INTERVAL_MS);
					try {
						// throws if the server is not running
						server.checkRunning(true);
					} catch (HsqlException e) {
						// log the exception and start the server again
						e.printStackTrace();
						server.start();
					}
				}
			} finally {
				// Runs whether the loop ends normally or by an exception or interruption, so the
				// HSQL server never outlives the check loop.
				server.stop();
			}
		}
	}

	private static int getIncomingDataPort() {
		if (incomingDataPort == 0) {
			incomingDataPort = DEFAULT_MIREMEX_INCOMING_PORT;
		}
		return incomingDataPort;
	}

	private void readIncomingDataPort(Properties props) {
		// A missing key gives 7880. A non-numeric value throws NumberFormatException and ends the
		// process before any server starts.
		String portStr = String.valueOf(props.getOrDefault("MireMex.IncomingDataPort", DEFAULT_MIREMEX_INCOMING_PORT));
		incomingDataPort = Integer.parseInt(portStr);
		//remove it so it isn't passed to the HSQL server
		props.remove("MireMex.IncomingDataPort");
	}

	private Properties parseProperties(String commandLine) {
		Properties result = new Properties();
		try {
			// Undoes the '|' joining done by the parent: "a=1|b=2" becomes two lines and two
			// properties.
			result.load(new StringReader(commandLine.replaceAll("\\|", "\n")));
		} catch (IOException ex) {
			//ignored, the server is started with whatever was read
		}
		return result;
	}

	private Server createServer(Properties properties) throws IOException, org.hsqldb.server.ServerAcl.AclFormatException {
		Server server = new Server();
		server.setProperties(new HsqlProperties(properties));
		return server;
	}

	/**
	 * Running is inferred only from the port being taken: any bind failure counts as running, a
	 * successful bind as not running.
	 */
	public static boolean isMireMexRunning() {
		try {
			ServerSocketFactory.getDefault().createServerSocket(getIncomingDataPort()).close();
			return false;
		} catch (IOException ex) {
			return true;
		}
	}

	public static boolean isServerRunning() {
		try {
			ServerSocketFactory.getDefault().createServerSocket(getServerPort()).close();
			return false;
		} catch (IOException ex) {
			return true;
		}
	}

	private static int getServerPort() {
		if (serverPort == 0) {
			try {
				checkPort(DEFAULT_SERVER_PORT);
				serverPort = DEFAULT_SERVER_PORT;
			} catch (IOException e1) {
				serverPort = findFreePort();
			}
		}
		return serverPort;
	}

	/**
	 * Draws random ports from 8000–9999 and tries each at most once. After 100 distinct failed
	 * binds it gives up with UncheckedIOException instead of looping forever.
	 */
	public static int findFreePort() 
	{
		Set<Integer> usedPorts = new HashSet<>();
		while (true) {
			int port = randomPort(8000, 9999);
			if (usedPorts.add(port)) 
			{
				try {
					checkPort(port);
					return port;
				} catch (IOException e) {
					if (usedPorts.size() >= 100)
						throw new UncheckedIOException(e);
				}
			}
		}
	}

	private static int randomPort(int min, int max) {
		// Math.random() is in [0,1), so the result spans min..max inclusive, e.g. 8000..9999.
		return (int) (Math.random() * (max - min + 1)) + min;
	}

	/** Checks whether port is available. */
	public static void checkPort(int port) throws IOException {
		// Binds on loopback and closes at once; throws IOException if the port is taken.
		try (ServerSocket ss = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
		}
	}

	/** Application entry point. */
	public static void main(String[] args) throws IOException, InterruptedException, org.hsqldb.server.ServerAcl.AclFormatException {
		// Expects exactly one argument, the '|'-separated properties; none throws
		// ArrayIndexOutOfBoundsException.
		new MireMexDatabaseServerProcess().run(args[0]);
	}

}
