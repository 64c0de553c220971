/*
 * Launches experiments after checking the license. runExperiment rejects an OMExperiment that has
 * no active object class. It then loops, obtaining license content according to the configured key
 * mode and prompting for a retry after each failure. Next it registers the shared console
 * listener, runs run under a busy cursor and records the experiment as last launched. run stops
 * any running model, refreshes the class path, builds and configures the executor. In console mode
 * it also replaces the first process console with one that keeps only hyperlinks naming model
 * elements. The static listener map gives each process console at most one pattern match listener.
 */
package com.miremex.actions.model;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.GenerationMode;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleSession;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.ModelExecutor;
import com.miremex.ui.RunModes;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.VisibleCodeMatchListener;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.debug.ui.console.ConsoleColorProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;

@SuppressWarnings("restriction")
public class RunExperimentAction extends ExperimentOperateAction {

	/**
	 * Set only by the window constructor and read by resetTitle; the no-argument constructor
	 * leaves it unchanged.
	 */
	private static RunExperimentAction instance;
	/**
	 * Tracks the listener attached to each console so it can be detached when the console is
	 * removed.
	 */
	private static Map<ProcessConsole, IPatternMatchListener> hyperlinkListeners = new HashMap<ProcessConsole, IPatternMatchListener>();
	
	private static final IConsoleListener consoleListener = new IConsoleListener() {
		public void consolesAdded(IConsole[] consoles) {
			for (IConsole console : consoles) {
				if (console instanceof ProcessConsole) {
					ProcessConsole processConsole = (ProcessConsole) console;
					// A listener is built for every added process console but attached only if
					// that console has none yet.
					VisibleCodeMatchListener patternMatchListener = new VisibleCodeMatchListener(processConsole);
					if (hyperlinkListeners.get(processConsole) == null) {
						processConsole.addPatternMatchListener(patternMatchListener);
						hyperlinkListeners.put(processConsole, patternMatchListener);
					}
				}
			}
		}

		public void consolesRemoved(IConsole[] consoles) {
			// The try wraps the whole loop, so a failure is logged and any consoles left in the
			// array are not processed.
			try {
				for (IConsole console : consoles) {
					IPatternMatchListener listener = hyperlinkListeners.get(console);
					if (listener != null) {
						((ProcessConsole)console).removePatternMatchListener(listener);
					}
					// The entry is removed even when no listener was recorded.
					hyperlinkListeners.remove(console);
				}
			} catch (Throwable e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}

	};


	public RunExperimentAction() {
	}

	public RunExperimentAction(IWorkbenchWindow workbenchWindow) {
		super(workbenchWindow);
		instance = this;
	}

	@Override
	protected void init() {
		super.init();
		setId("com.miremex.actions.model.runaction"); //$NON-NLS-1$
		setText(ActionsMessages.runText);
		setToolTipText(ActionsMessages.runText);
		setImageDescriptor(im.findImage("icons/etool16/Run_co.gif")); //$NON-NLS-1$
		setActionDefinitionId("com.miremex.commands.RunCommand"); //$NON-NLS-1$
	}

	@Override
	protected void perform(IExperiment experiment) {
		// Menu and toolbar launches go through runExperiment with the tool flag false.
		runExperiment(experiment, false);
	}

	/**
	 * SneakyThrows lets checked exceptions from the build escape undeclared. runExperiment's
	 * runnable catches them as Exception.
	 */
	@SneakyThrows
	@SuppressWarnings("unchecked")
	public static void run(final IExperiment experiment, final RunModes runMode, final IProgressMonitor monitor) {
		OMModel model = experiment.getModel();
		ModelExecutor modelExecutor = WorkspaceContext.getFor(model).getModelExecutor(); 
		// Any running model is terminated, whichever model it is, because the executor is shared
		// per workspace context.
		if (modelExecutor.isRunning()) {
			modelExecutor.terminate();
		}
		
		ModelWorkSupport.getFor(model).getClassPathManager().refreshClassPath(GenerationMode.MODE_BUILD);
		BuildJob.build(model, experiment, runMode, monitor);
		ErrorHandlingUtils.log(String.format("Start %s experiment", experiment.getName())); //$NON-NLS-1$
		// The run mode and experiment are set only after the build returns, so a failing build
		// leaves the executor's previous settings in place.
		modelExecutor.setRunMode(runMode);
		modelExecutor.setExperiment(experiment);
		
		if (runMode == RunModes.RUN_WITH_CONSOLE) {
			IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
			IConsole[] consoles = consoleManager.getConsoles();
			// Only the first console is examined, and only if it is a process console.
			if (consoles.length > 0 && consoles[0] instanceof ProcessConsole) {
				final ProcessConsole console = (ProcessConsole) consoles[0];
				IProcess process = console.getProcess();
		
				// The replacement console wraps the same process. It keeps a hyperlink only when
				// the text before the first dot equals a container or Java class name. For
				// example, "Main.java:12" becomes "Main" and is linked if the model has an element
				// named Main. A name matching both a container and a class adds the link twice.
				ProcessConsole processConsole = new ProcessConsole(process, new ConsoleColorProvider()) {
					@Override
					public void addHyperlink(IHyperlink hyperlink, int offset, int length) throws BadLocationException {
						String linkText = this.getDocument().get(offset, length);
						// LITERAL makes "." match a dot rather than any character.
						Pattern pattern = Pattern.compile(".", Pattern.LITERAL); //$NON-NLS-1$
						linkText = pattern.split(linkText)[0];
						for (OMAbstractContainerElement container : (Collection<OMAbstractContainerElement>) (Collection) model.getContainers()) {
							if (linkText.equals(container.getName())) {
								super.addHyperlink(hyperlink, offset, length);
							}
						}
						for (OMJavaClass omjc : (Collection<OMJavaClass>) (Collection) model.getJavaClasses()) {
							if (omjc.getName().equals(linkText)) {
								super.addHyperlink(hyperlink, offset, length);
							}
						}
					}
				};
				// Attaches the process to the new console under the debug UI's process attribute
				// key.
				processConsole.setAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_PROCESS", process); //$NON-NLS-1$
		
				// Removing the old console and then adding the new one swaps what the console view
				// shows.
				consoleManager.removeConsoles(new IConsole[]{console});
				consoleManager.addConsoles(new IConsole[]{processConsole});
			}
		}
	}

	public static void runExperiment(final IExperiment experiment, boolean executedFromTool) {
      //check that the experiment has an active object class
      if ((experiment instanceof OMExperiment)) {
         OMExperiment omExperiment = (OMExperiment) experiment;
         if (omExperiment.getActiveObjectClass() == null) {
            MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                  ErrorMessages2.errorTitle, ErrorMessages2.noActiveObjectClass);
            return;
         }
      }

		//check license
		LicenseContent license = null;
		// The loop repeats until a license is obtained. Each failure is logged and followed by the
		// retry prompt. Modes 1 and 4 read the local license, 3 the license server data, 2 a
		// dongle, and any other mode throws.
		do {
		   try {
		   	int keyMode = LicenseKeyConfig.getKeyMode();
		   	switch (keyMode) {
		         case 1:
		         case 4:
		      		license = LicenseManager.getLicense().getContent();
		      		break;
		         case 3: {
		            License licData = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
		            byte[] signature = DatatypeConverter.parseHexBinary(licData.getModelDataSignature());
		            byte[] data = DatatypeConverter.parseHexBinary(licData.getMessage());
		            // The signature algorithm name is produced by StringDecoder.
		            Signature dsa = Signature.getInstance(new StringDecoder(new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
		            PublicKey pubKey = LicenseKeys.getPublicKey();
		            // The signature is verified only when a public key is available.
		            if(pubKey != null) {
		               dsa.initVerify(pubKey);
		               dsa.update(data);
		               boolean verified = dsa.verify(signature);
		               if (!verified) {
		                  // Every failed check throws a plain Exception, which the catch below
		                  // turns into the retry prompt.
		                  throw new Exception();
		               }
		            }
		            byte[] ldataStr = DatatypeConverter.parseHexBinary(licData.getLicenseData());
		            ObjectInputStream istream = new ObjectInputStream(new ByteArrayInputStream(ldataStr));
		            LData ldata = (LData)istream.readObject();
		      		LicenseContent lc = new LicenseContent();
		      		lc.setExtra(ldata);
		            //check hardware hash
		            HIA hi = HIA.createInstance();
		            // The hardware hash is compared only when an HIA instance is available; a
		            // mismatch throws.
		            if (hi != null) {
		               byte[] hardwareHashTest = hi.getHash();
		               byte[] hardwareHash = ldata.getHardwareInformationHash();
		               if(!Arrays.equals(hardwareHash, hardwareHashTest)) {
		                  throw new Exception();
		               }
		            }
		            license = lc;
		            break;
		         }
		         case 2: {
		      		// Locking on Dongle.class keeps dongle sessions from concurrent launches in
		      		// this class loader from overlapping.
		      		synchronized (Dongle.class) {
		      			Dongle s = Dongle.find(DongleSession.VENDOR_CODE);
		      			DongleSession sw = new DongleSession(s);
		      			StringBuilder builder = new StringBuilder();
		      			Random random = new Random();
		      			// Builds a 40-digit random decimal challenge. The dongle signs it, and the
		      			// signature is checked with SHA1withRSA over the same bytes before the
		      			// license is read.
		      			for(int i = 0; i < 40; i ++) {
		      			    int number = random.nextInt(10);
		      			    builder.append(number);        
		      			}
		      			String str = builder.toString();
		      			SignedRequest r = new SignedRequest(str.getBytes());
		         	   r.setHardwareHash(LicenseManager.hardwareHashBytes);
		      			sw.execute(r);
		      			byte[] signature = r.getSignature();
		      			Signature sig = Signature.getInstance("SHA1withRSA"); //$NON-NLS-1$
		      			PublicKey pub = LicenseKeys.getPublicKey();
		               if(pub != null) {
		                  sig.initVerify(pub);
		                  sig.update(str.getBytes());
		                  boolean verified = sig.verify(signature);
		                  if (!verified) {
		                     throw new Exception();
		                  }
		               }
		      			ReadLicenseCommand response = new ReadLicenseCommand(false);
		         	   // The read request is identified by the same hardware hash bytes set on the
		         	   // signed request.
		         	   response.setId(LicenseManager.hardwareHashBytes);
		      			sw.execute(response);
		      			license = response.getLicenseContent();
		         	}
		         	break;
		         }
		         default:
		            throw new Exception(ErrorMessages2.unsupportedLicenseMode);
		   	}
		   } catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				// 0 invokes a static method found by reflection with argument 0, and a failure
				// there leaves runExperiment as IllegalStateException. 1 starts activation unless
				// in dongle mode. Any other value falls through, and the loop tries again.
				int pressed = LicenseGuard.askRetry();
				switch (pressed) {
					case 0: {
                  try {
                     Class clazz = Class.forName(new StringDecoder(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString());
                     Method method = clazz.getMethod(new StringDecoder(new long[] { 6302221240974918402L, 7343216803912882386L }).toString(), int.class);
                     method.invoke(null, 0);
                  } catch (Throwable t) {
                     ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                     throw new IllegalStateException(t);
                  }
					}
					break;
					case 1: {
					   if (LicenseKeyConfig.getKeyMode() != 2) {
					      LicenseGuard.runActivationFlow();
                  }
                  break;
					}
				}
			}
		} while (license == null);
		
		LData data = (LData) license.getExtra();
		data.getModification();
		// Registered before the launch so consoles created during it get hyperlink listeners.
		ConsolePlugin.getDefault().getConsoleManager().addConsoleListener(consoleListener);
	   try {
	      // Blocks with a busy cursor until the runnable ends. It runs in plain RUN mode, so run's
	      // console replacement branch is not taken here.
	      PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
	         public void run(IProgressMonitor monitor) {
	            final OMModel model = experiment.getModel();
	            try {
	               monitor.beginTask(String.format("%s %s / %s", ErrorMessages2.launchingTask, model.getName(), experiment.getName()), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
	               RunExperimentAction.run(experiment, RunModes.RUN, monitor);
	            } catch (OperationCanceledException e) {
	               ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
	            } catch (Exception e) {
	               ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						// The error dialog is opened through syncExec because the runnable is not
						// guaranteed to run on the UI thread.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
				               MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				                     "MireMex", String.format(ErrorMessages2.launchError, model.getName(), e.getClass().getName(), e.getMessage())); //$NON-NLS-1$
							}
						});
	            } finally {
	               monitor.done();
	            }
	         }
	      });
	   } catch (InvocationTargetException e) {
	      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
	   } catch (InterruptedException e) {
	      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
	   }

		// Reached even when the launch failed, since failures are caught inside the runnable.
		addLastLaunchedExperiment(experiment);
	}

	/**
	 * Sets the tooltip once per entry, so the last list entry wins: for [A, B] the tooltip names
	 * B. An empty list restores the plain run text, and a null instance does nothing.
	 */
	protected static void resetTitle() {
		if (instance != null) {
			List<IExperiment> lastLaunchedExperiments = listLastLaunchedExperiments;
			if (!lastLaunchedExperiments.isEmpty()) {
				for (IExperiment lastLaunchedExperiment : lastLaunchedExperiments) {
					instance.setToolTipText(String.format("%s %s / %s", ErrorMessages2.runToolTipPrefix, //$NON-NLS-1$
							lastLaunchedExperiment.getModel().getName(),
							lastLaunchedExperiment.getName()));
				}
			} else {
				instance.setToolTipText(ActionsMessages.runText);
			}
		}
	}
}
