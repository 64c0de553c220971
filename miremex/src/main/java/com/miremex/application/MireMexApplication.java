/*
 * Starts the desktop workbench: it starts a fixed set of OSGi bundles and then the first one found
 * in an ordered list. It applies the edition configuration matching LicenseManager's edition code
 * and sets the default time zone to GMT. It then locks the instance location. If another process
 * holds the lock, the arguments are written as one line to that process's loopback port and this
 * one exits; otherwise a background job listens on a port stored in the preference
 * "MireMex.IncomingDataPort". The display, the delayed events processor and the workbench advisor
 * are then created in that order, and the workbench runs until it closes. Once it has run, the
 * databases of open models are shut down and the display is disposed.
 */
package com.miremex.application;

import com.miremex.actions.ActionUtilities;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ClassPathManager;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.serialization.Product;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.EditionConfig;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * MireMex standalone application class. Entry point of MireMex platform executable.
 */
public final class MireMexApplication implements IApplication {
	
	/**
	 * Bound by the listener job. After stop() closes it, each pending or later accept throws, and
	 * the job ends once its failure budget runs out.
	 */
	private ServerSocket serverSocket = null;
	
	/**
	 * Assigned in start just before the workbench runs, so getStatusLineManager throws
	 * NullPointerException if called earlier.
	 */
	private static MireMexWorkbenchAdvisor workbenchAdvisor;
	
	
	/**
	 * Read once during class initialization, so MireMexUIPlugin.getDefault() must already return
	 * the active plugin when this class loads.
	 */
	private static final String bundleVersion = MireMexUIPlugin.getDefault().getBundle().getHeaders().get(Constants.BUNDLE_VERSION);

    /**
     * Created in start right after the display exists; null until then.
     */
    private static MireMexDelayedEventsProcessor delayedEventsProcessor = null;

    /**
     * Returns the delayed events processor.
     */
	public static MireMexDelayedEventsProcessor getDelayedEventsProcessor() {
        return delayedEventsProcessor;
    }
	
	/**
	 * setValue overwrites whatever an earlier launch stored, so the key holds only the arguments
	 * of the current first instance.
	 */
	private void saveOpenModelsArg(String arg) {
		final IPreferenceStore ps = MireMexPreferences.getPreferenceStore();
		ps.setValue("OpenModelsCommandLineArg", arg);		
	}
	

	/**
	 * Starts the bundles in the listed order; the flag adds a group before the core bundles and
	 * another after them. Ids with no installed bundle are skipped, because loadPlugin returns
	 * null for them.
	 */
	public static void preloadPlugins(boolean preferences) {

		//Preload base plugins
		if(preferences) {
			loadPlugin(new StringDecoder(new long[]{-1172253472160643862L, -6785535022543552221L, -8864164562312820601L,
					-6770810496866187140L, -5688238119979493334L}).toString());
		}
		loadPlugin(new StringDecoder(new long[]{-381354651556811706L, -7900563741696852976L, -3670384703880400199L,
				-4429291658362653137L}).toString());

		loadPlugin(new StringDecoder(new long[]{3065300838895677072L, 9165017574502389155L, -3480441036731066937L,
				7228409980375129552L, 3730111399208086018L}).toString());
		loadPlugin(new StringDecoder(new long[]{7295148626931577184L, 2159208123116511246L, -7696952129113688028L,
				-8616010476527394220L}).toString());

		loadPlugin(new StringDecoder(new long[]{-6358586241163953562L, -817553111026181867L, -1762298212158110844L,
				-3248714922162972468L, -6317811050025719329L, -6174266242138829064L}).toString());
		
		boolean pro = LicenseManager.getEdition() == 74 || 
					  LicenseManager.getEdition() == 1232 ||
					  LicenseManager.getEdition() == 56;
		
		if(preferences) {
			loadPlugin(new StringDecoder(new long[]{7891884442682187148L, 1046457083595439146L, 2295730080033493430L,
					-8935161008605664636L, -7041855851973456351L, -8553795507046486177L}).toString());
			loadPlugin(new StringDecoder(new long[]{7832129491057798708L, 4982910655547594026L, 3960464877006072845L,
					-542573814924555510L, 717696445419405958L, 4147330650301300709L}).toString());
			loadPlugin(new StringDecoder(new long[]{-289752013766366867L, -1729741999632575191L, 6491640506279359332L,
					2747859479651220525L, -5121049318170128634L}).toString());
			loadPlugin(new StringDecoder(new long[]{-193103727191554769L, 2329799060584179903L, -7498877617674222454L,
					8692736948843641315L, 4256074445241399533L}).toString());
			loadPlugin(new StringDecoder(new long[]{7397933347003098385L, 4386700964620489267L, 7499095188018326369L,
					5470727421677860111L, -1752704548963676836L, 8074361997238113078L}).toString());
			loadPlugin(new StringDecoder(new long[]{-5705072902130048768L, 4679855060883784496L, -7249987316643901291L,
					-364583805505239619L, 7823963982856280899L}).toString());
		}

		loadPlugin(new StringDecoder(new long[]{5128863511705339985L, -664956586696604400L, -3967821432191724885L,
				-5648675066703082085L}).toString());
		// Only this bundle's handle is kept. If it is installed, ClassPathManager builds a new
		// path from it and the current java.class.path, which then replaces the system property
		// for any code that reads it later.
		Bundle agentBundle = loadPlugin(new StringDecoder(new long[]{-521246904143817675L, -5540539872691679523L,
				-4019851923058068096L, 4026554245089051066L}).toString());
  
		if(agentBundle != null){
			String classpathString = System.getProperty("java.class.path");
			String newClassPath = ClassPathManager.updateClassPath(agentBundle, classpathString);
			System.setProperty("java.class.path", newClassPath);
		}
	}	
	
	/**
	 * Returns null without error when no bundle has this id, so callers can probe optional
	 * bundles. A BundleException is rethrown unchecked through sneakyThrow, so callers need not
	 * declare it.
	 */
	public static Bundle loadPlugin(final String id) {
		final Bundle b = Platform.getBundle(id);
		if (b != null) {
			try {
				b.start();
			} catch (BundleException e) {
				throw sneakyThrow(e);
			}
		}
		return b;
	}

	/**
	 * A false result means the lock is held elsewhere, and start treats that as another running
	 * instance. The location URL is logged first.
	 */
	private final boolean lockInstanceLocation() throws IOException {
		final Location loc = Platform.getInstanceLocation();
		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Instance location: " + loc.getURL());
		return loc.lock();
	}
	
	public static IStatusLineManager getStatusLineManager() {
		return workbenchAdvisor.getStatusLineManager();
	}

	public static final String getBundleVersion() {
		return bundleVersion;
	}
	
	/**
	 * Order is important. First found plugin is started :)
	 */
	private static final String[] mainPluginIds = new String[] {
			new StringDecoder(new long[]{5101880765191390210L, 6923724600105959168L,
					2966209249061346028L, 1431517852228616186L}).toString(),
			new StringDecoder(new long[]{2147745859860813093L, -4892385975914968789L, 8755350119058188115L,
					-8133438415461489505L, -1285143667634560076L}).toString(),
			new StringDecoder(new long[]{8201930714174572639L, -1386406879486666908L, 4995947928044774538L,
					-6751995190317015133L}).toString(),
			new StringDecoder(new long[]{7422592623800957380L, -6077944572061181190L, -4632943889017173019L,
					7432854529766934796L}).toString()
		};
	
	/**
	 * Started at the very beginning of start, before the search for a main bundle; ids with no
	 * installed bundle are ignored.
	 */
	private static final String[] preloadPluginIds = new String[] {
			"com.miremex.engine.datautil",
			new StringDecoder(new long[]{8996046731004320533L, 1115180232495452156L, -552425019214476860L,
					-8075599059061260580L}).toString()
	};
	
	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public Object start(IApplicationContext context) {
		// preload base plugins
		for (String id : preloadPluginIds) {
			loadPlugin(id);
		}

		Bundle b = null;
		// Stops at the first id that resolves, so later ids serve only as fallbacks.
		for (String id : mainPluginIds) {
			b = loadPlugin(id);
			if (b != null) break; 
		}

		// With no main bundle the process ends with exit status 0 before any edition or UI setup.
		if (b == null) {
			System.err.println("No main plugin found. Exit");
			System.exit(0);
		}
		
		// Logs the JVM version and this bundle's version through the decoded message pattern.
		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), 
				new StringDecoder(new long[]{-7181145593766360840L, 9161139961164585693L, 7733361444868683052L,
						-1591328553425911990L, 2119775656537088985L, 927508253154842016L,
						-276716834722281510L}).toString(), 
				new Object[] {
						System.getProperty("java.vm.version"),
						bundleVersion });

		final Product product;
		// The edition code selects both the configuration and the product: 74 gives Professional,
		// 1232 University and 56 Personal. Any other code aborts startup with
		// IllegalStateException before a display exists.
		if (LicenseManager.getEdition() == 74) {
			EditionConfig.apply(EditionConfig.PROFESSIONAL);
			product = Product.Professional;
		}
		else if (LicenseManager.getEdition() == 1232) {
			EditionConfig.apply(EditionConfig.UNIVERSITY);
			product = Product.University;
		}
		else if (LicenseManager.getEdition() == 56) {
			EditionConfig.apply(EditionConfig.PERSONAL);
			product = Product.Personal;
		}
		else {
			throw new IllegalStateException(new StringDecoder(new long[]{5985580426524793381L, 469724305255970628L,
					-9073932128560202655L, 687772382152597189L}).toString());
		}
		
		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), 
				new StringDecoder(new long[]{-6655736963855217278L, 4028096950133510736L, -5698406430696119045L,
						-5401508926403855447L, -1691595325021772829L, 5527114346019209629L,
						2978662195959453994L}).toString(), 
				new Object[] {
						product
						});
		
		//Set default time zone to GMT
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

		// Runs before the argument handling below, which reads and writes preference values
		// including the listener port.
		MireMexWorkbenchWindowAdvisor.initializeMireMexPreferences();

		try {       
			Map<?,?> arguments = context.getArguments();
			Object args = arguments.get(IApplicationContext.APPLICATION_ARGS);
			// The raw APPLICATION_ARGS value becomes one string; the same string is either sent to
			// the running instance or stored in preferences.
			final String argStr = new Arguments(args).toPreferenceString(); 
			
			if (!lockInstanceLocation()) { //another instance is already running
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Another running instance of MireMex detected. Passing command line and exit.");
				// The second process creates no display. If the connection fails, the IOException
				// reaches the catch below and start returns 1.
				sendArgumentsToInstance(argStr);
				return EXIT_OK;
			}
			
			// The listener runs on a job thread, so start continues at once; the port is only
			// bound once the job runs.
			startArgumentListener();
			
			saveOpenModelsArg(argStr);
		} catch(Exception ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			// Any failure in this block ends startup without a workbench.
			return 1;
		}
		Display display = PlatformUI.createDisplay();
		// Registering the display listeners before the workbench runs lets open events that arrive
		// during startup be queued.
		delayedEventsProcessor = new MireMexDelayedEventsProcessor(display);
		try {               
			workbenchAdvisor = new MireMexWorkbenchAdvisor();
			// Blocks until the workbench closes. RETURN_RESTART maps to EXIT_RESTART, and every
			// other code maps to EXIT_OK.
			int returnCode = PlatformUI.createAndRunWorkbench(display, workbenchAdvisor);			
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} finally {
			// Runs whether the workbench returned or threw. Each model is shut down in its own
			// try, so one failure does not skip the rest.
			for(OMModel m : MireMexWorkspace.getGlobalContext().getModels()) {
				try {						
					ActionUtilities.shutdownDatabaseIfNeeded(m);
				} catch (Exception ex) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
				}
			}
			
			try{
				// The advisor is disposed before the display. Any Throwable is only printed, so
				// the closing message is still printed after a failure.
				if (display != null && !display.isDisposed()) {
					workbenchAdvisor.dispose();
					display.dispose();
				}
			} catch(Throwable t){
				t.printStackTrace();
			}
			System.out.println(new StringDecoder(new long[]{-590814998973235104L, 2950415964913863633L,
					-1067558900655671892L, -1765822951331494585L, -4764607529887621081L}).toString());
		}
	}

	/**
	 * Each connection is read as exactly one line. Arguments that Arguments marks as a user agent
	 * are stored in preferences; all others are handled on the UI thread, and the active window is
	 * then brought to the front.
	 */
	private void startArgumentListener() {

		// start server socket to listen for incoming command line arguments
		Job job = new Job("Accept arguments") {
			
			
			protected IStatus run(IProgressMonitor monitor) {
				
					try {
						// Bound only to the loopback address with a backlog of 50. If binding
						// fails, the job ends at once with an error status.
						serverSocket = new ServerSocket(findIncomingPort(), 50, InetAddress.getLoopbackAddress());
					} catch (IOException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						return new Status(Status.ERROR, MireMexUIPlugin.getDefault().getBundle().getSymbolicName(), null, e);
					}
					
					// Counts failures over the job's whole life, not in a row. For example, 100
					// failed reads spread over a long session end the listener, and successful
					// connections never reset the count.
					int failCounts = 100;
					while (true) {
						try (Socket socket = serverSocket.accept();BufferedReader in  = new BufferedReader(new InputStreamReader(socket.getInputStream()))){
							
								// Only the first line is read, matching the single println of
								// sendArgumentsToInstance.
								final Arguments arguments = new Arguments(in.readLine());
								if (arguments.isUserAgent()) {
									MireMexPreferences.getPreferenceStore().setValue(
											"MireMex.BrowserUserAgent", arguments.getUserAgent());
								} else {
									// asyncExec queues the work for the display thread and
									// returns, so the loop can accept the next connection without
									// waiting.
									Display.getDefault().asyncExec(new Runnable() {
										
										@Override
										public void run() {
											try {
												MireMexWorkbenchWindowAdvisor.processCommandLineArguments(arguments);
												
												// If no workbench window is active, the Optional is
												// empty and nothing is focused.
												Optional.ofNullable(PlatformUI.getWorkbench().getActiveWorkbenchWindow())
												.map(IWorkbenchWindow::getShell)
												.ifPresent(Shell::forceActive);
												
											} catch(Exception ex) {
												ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
											}
										}
									});
									socket.close();
								}
							}
						catch (Exception e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
							
							// At zero the job returns an error status, and nothing listens on the
							// port afterwards.
							if ((--failCounts) == 0) {
								return new Status(Status.ERROR, MireMexUIPlugin.getDefault().getBundle().getSymbolicName(), null, e);
							}
						}
					}
				
				}

		};
		// A system job is kept out of the usual progress views.
		job.setSystem(true);
		job.schedule();
	}
	
	/**
	 * Starts from the preference's default value, not the stored one. If checkPort throws, a free
	 * port from SharedUtils is used instead. The result is written to the preference, which is
	 * where sendArgumentsToInstance reads the port.
	 */
	private int findIncomingPort() {
		int port = MireMexPreferences.getPreferenceStore().getDefaultInt("MireMex.IncomingDataPort");
		try {
			SharedUtils.checkPort(port);
		} catch(IOException ex) {
			port = SharedUtils.findFreePort();
		}
		MireMexPreferences.getPreferenceStore().setValue("MireMex.IncomingDataPort", port);
		return port;
	}

	private void sendArgumentsToInstance(final String args) throws IOException {
		
		InetAddress addr = null;
		
		addr = InetAddress.getLoopbackAddress();			
		// Connects to the port value stored in the preference store.
		final Socket socket = new Socket(addr.getHostAddress(), MireMexPreferences.getPreferenceStore().getInt("MireMex.IncomingDataPort"));
		
		// The auto-flushing writer sends the string as one newline-terminated line, which is what
		// the listener's readLine expects.
		try (final PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
			out.println(args);
			out.close();
			socket.close();
		} 
	}
	
	


	/**
	 * Closing the socket makes a blocked accept in the listener job throw.
	 */
	public void stop() {
		if(serverSocket != null && !serverSocket.isClosed()) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked at runtime, so the original exception propagates unchanged.
		// The RuntimeException return type lets callers write throw sneakyThrow(e) where the
		// compiler needs a throw.
		throw (T) thrown;
	}
}
