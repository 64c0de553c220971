/*
 * Obtains license content through one of several key modes, looping with a retry prompt until
 * content is obtained, and then opens the libraries dialog. Static helpers load library jars into
 * the workspace. loadLibraries skips entries that are already loaded and hands the rest to
 * loadLibrary. loadLibrary resolves the file, reads its library.xml descriptor, records the
 * canonical path, remaps 3D object resource references to the library's own resources and loads
 * the parameter labels. Two small helpers show an error box and shorten long file names for
 * messages.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.model.ExternalizeLabelsUtility;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.util.SerializerFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMLibraryResource;
import com.miremex.serialization.LibraryDescriptorSerializer;
import com.miremex.serialization.SerializationException;
import com.miremex.ui.DongleSession;
import com.miremex.ui.LibrariesDialog;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.Dongle;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Checks the license and opens the libraries dialog.
 *
 */
public class OpenLibraryAction extends AbstractSimpleAction {

	/**
     * Maximum file name length shown in messages without shortening.
     */
    private static final int MAX_DISPLAY_LENGTH = 100;
	
	/**
	 * Registers the action under a fixed id and labels it with the open-library messages and icon.
	 */
	public OpenLibraryAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.actions.file.OpenAction");
		setText(ActionsMessages.openLibraryText);
		setToolTipText(ActionsMessages.openLibraryTitle);
		setImageDescriptor(im.findImage("icons/etool16/Open_co.gif"));
	}

	@Override
	public void run() {
		//first, apply changes on currently edited model
		ActionUtilities.applyChanges();
		
		// open returns only after its loop ends with license content, so the dialog never appears
		// before a successful check.
		open(window.getShell());
	}

	/**
     * Retries the license check until a license is obtained, then opens the libraries dialog.
     *
     * @param shell parent shell
     */
    public static void open(Shell shell) {
		// Stays null until one of the key modes produces content; the loop below runs on that
		// condition alone.
		LicenseContent lc = null;
		
		
		// The key mode is read again on each pass, so a mode changed during the retry handling
		// takes effect on the next pass.
		while (lc == null){
			try { 
				// Modes 1 and 4 take the content straight from the license held by LicenseManager.
				if ((LicenseKeyConfig.getKeyMode() == 1)
						|| (LicenseKeyConfig.getKeyMode() == 4)) {
					
					lc = LicenseManager.getLicense().getContent();
					
				} else if (LicenseKeyConfig.getKeyMode() == 3) { 
					// Mode 3 uses the license-server license: its hex-encoded signature is checked
					// against the hex-encoded message, then the hex-encoded license data is
					// deserialized into LData.
					License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
					
					byte[] signature = DatatypeConverter.parseHexBinary(license.getModelDataSignature());						
					byte[] licenseData = DatatypeConverter.parseHexBinary(license.getMessage());						
					// The signature algorithm name is produced at runtime by StringDecoder from
					// these constants.
					Signature s = Signature.getInstance(new StringDecoder(new long[]{ -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
					PublicKey publicKey = LicenseKeys.getPublicKey();
					
					if(publicKey != null){
						s.initVerify(publicKey);
						s.update(licenseData);
						boolean valid = s.verify(signature);
						// A failed check throws a message-less exception, which the catch below
						// logs before asking whether to retry.
						if (!valid) throw new Exception();
					}
					
					byte[] rawSerializedBytes = DatatypeConverter.parseHexBinary(license.getLicenseData());
					
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(rawSerializedBytes));
					
					LData lData = (LData) ois.readObject();
					
					// When HIA.createInstance returns an instance, its hash must equal the hash
					// recorded in LData byte for byte, or the license is rejected.
					HIA hia = HIA.createInstance();
					if((hia != null)&&(!Arrays.equals(hia.getHash(),lData.getHardwareInformationHash()))) {
						throw new Exception();
					}
					
					// A non-null LicenseContent carrying the LData as extra ends the loop.
					lc = new LicenseContent();
					lc.setExtra(lData);
				
				} else if (LicenseKeyConfig.getKeyMode() == 2) {
					
					
					// Mode 2 talks to a dongle; the lock on Dongle.class keeps this whole exchange
					// from interleaving with other code that locks the same monitor.
					synchronized (Dongle.class) {
						
						Dongle bs = Dongle.find(DongleSession.VENDOR_CODE);

						DongleSession bsw = new DongleSession(bs);
						
						StringBuilder randomDigits = new StringBuilder();
						
						SecureRandom r = new SecureRandom();
						
						// Builds a fresh 40-digit decimal challenge, e.g. "0938…", so each
						// signature returned by the dongle belongs to this call only.
						for (int i = 0; i < 40; i++) randomDigits.append(r.nextInt(10));
						
						String digitsString = randomDigits.toString();
						
						// getBytes uses the default charset here and again at the verify step, so
						// both sides hash the same bytes.
						SignedRequest sr = new SignedRequest(digitsString.getBytes());
						
						sr.setHardwareHash(LicenseManager.hardwareHashBytes);
						
						bsw.execute(sr);
						
						byte[] signature = sr.getSignature();

						Signature s = Signature.getInstance("SHA1withRSA");
						
						PublicKey publicKey= LicenseKeys.getPublicKey();
			
						// The dongle's signature over the challenge must verify with SHA1withRSA
						// and the public key.
						if(publicKey != null){
							s.initVerify(publicKey);
							s.update(digitsString.getBytes());
				
							boolean valid = s.verify(signature);

							if (!valid) throw new Exception();
						}
						
						// Reads the license content from the dongle, keyed by the hardware hash
						// bytes.
						ReadLicenseCommand sc = new ReadLicenseCommand(false);
						
						sc.setId(LicenseManager.hardwareHashBytes);
				
						bsw.execute(sc);
						
						LicenseContent content = sc.getLicenseContent();
						
						// If the dongle returns null content, the loop runs again at once with no
						// exception and no retry prompt.
						lc = content;
							
					}
					
				} else {
					// Any other mode is reported through the same catch and retry prompt.
					throw new Exception(ErrorMessages2.unknownLicenseMode);
				}
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				// Answer 0 runs the reflective call below, answer 1 runs activation, and any other
				// answer just starts the next pass.
				switch (LicenseGuard.askRetry()) {
					case 0:
						try {
							// Invokes by reflection a static one-int method, whose class and
							// method names come from StringDecoder, with argument 0. If that call
							// throws, it is logged and rethrown as IllegalStateException, which
							// ends open without showing the dialog.
							Class.forName(
								new StringDecoder(new long[]{-4245313438466783589L,3817369350433706829L,-1333480530263546341L}).toString()).getMethod(
								new StringDecoder(new long[]{6302221240974918402L,7343216803912882386L}).toString(), 
								int.class).invoke(null, 0);
						} catch (Throwable e2) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e2);
							throw new IllegalStateException(e2);
						}
						break;
					case 1:
						// In dongle mode no activation flow runs; the loop simply tries the dongle
						// again.
						if (LicenseKeyConfig.getKeyMode() != 2) {
							LicenseGuard.runActivationFlow();
						}
						break;
				}

			}
		}
		
		LibrariesDialog dialog = new LibrariesDialog(shell);
    	dialog.open();
    }

	/**
	 * Loads given libraries into the current workspace context
	 *
	 * @param libraries list of libraries.
	 */
	public static void loadLibraries(Collection<String> libraries) {
		// Skips null entries and the literal text "null".
		for (String libraryFileName : libraries) {
			if (libraryFileName == null || libraryFileName.equals("null")) {
				continue;
			}
			File libFile = new File(libraryFileName);

			boolean alreadyExists = false;
			// The global context is read for each entry, so a library added for an earlier entry
			// is seen here; a list naming the same file twice loads it once.
			WorkspaceContext globalContext = MireMexWorkspace.getGlobalContext();

			for (OMLibrary existingLibrary : globalContext.getAllLibraries(true)) {
				try {
					// Canonical files are compared, so relative, absolute and ".." spellings of
					// one file match. A failure for one existing library is logged and that
					// library counts as no match.
					File f = new File(existingLibrary.getLibraryFileName()).getCanonicalFile();
					if (f.equals(libFile.getCanonicalFile())) {
						alreadyExists = true;
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Skip library: %s. It's already loaded", libraryFileName);
						break;
					}
				} catch (Throwable t) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
				}
			}

			if (alreadyExists) {
				continue;
			}
			
			try {
				// Loads silently, so no dialogs appear; a null result from a failed load is not
				// added.
				OMLibrary library = loadLibrary(libraryFileName, true);
				if (library != null) {
					globalContext.addModelElement(library);
				}
			} catch (Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),"Unable to load library: " + t.getMessage(),t);	
			}
		}
	}

	/**
	 * Loads library from the given file.
	 * @param libraryFileName - file name to load library from
	 * @param silent - silently load library without any dialogs
	 */
	public static OMLibrary loadLibrary(String libraryFileName, boolean silent) {
		// Null, empty or all-blank names throw before the try block, so this exception reaches the
		// caller instead of being logged here.
		if (libraryFileName == null || libraryFileName.trim().length() == 0) {
			throw  new IllegalArgumentException("Invalid library file name: " + libraryFileName);
		}
		
		try {
			// check the given path first, then the workspace location
			File libraryFile = new File(libraryFileName);

			// A name that is not an existing file is retried relative to the workspace location,
			// e.g. "libs/a.jar" becomes that path under the workspace root.
			if (!libraryFile.isFile() || !libraryFile.exists()) {
				libraryFile = Platform.getLocation().append(libraryFileName).toFile();
			
				if (!libraryFile.isFile() || !libraryFile.exists()) {
					throw new Exception("Invalid or missing library file:" + libraryFileName);
				}
			} 
			// The jar stays open until the labels are loaded at the end, and try-with-resources
			// closes it on every path.
			try (JarFile jarFile = new JarFile(libraryFile)) {
				ZipEntry libraryDescriptor = jarFile.getEntry("library.xml");
				if (null == libraryDescriptor) 
					throw new Exception("Invalid library format. Library descriptor is missing.");
				final InputStream returnwrap = jarFile.getInputStream(libraryDescriptor);
				// Read library descriptor
				final OMLibrary[] libraryHolder = new OMLibrary[1];
				final SerializationException[] error = new SerializationException[1];
				// Runs synchronously on this thread with a null monitor; the one-element arrays
				// carry the result and the error out of the anonymous class.
				new IRunnableWithProgress() {
					
					@Override
					public void run(IProgressMonitor monitor) {
						try {
							LibraryDescriptorSerializer serializer = SerializerFactory.createLibraryDescriptorSerializer();
							libraryHolder[0] = serializer.read(new BufferedInputStream(returnwrap), libraryFileName);
							
						} catch (SerializationException e) {
							error[0] = e;
						} 
					}
				}.run(null);
				
				if (error[0] != null) {
					// A serializer failure goes to the outer catch, which logs it and, if not
					// silent, shows it.
					throw error[0];
				}

				final OMLibrary result = libraryHolder[0];
				
				// Stores the canonical path, the same form loadLibraries compares against.
				result.setLibraryFileName(libraryFile.getCanonicalPath());

				// module libraries are loaded in developer mode
				MireMexWorkspace workspace = MireMexWorkspace.getWorkspace();
				// The check uses the name as passed, not the resolved path, so it matches only the
				// same spelling as in the module jar list.
				if (workspace.getModuleLibrariesJars().contains(libraryFileName)) {
					result.setDeveloperMode(true);
				}

				Map<String, OMLibraryResource> prevLibraryResources = indexResourcesByReference(result);
				remapResourceReferences(result, prevLibraryResources);
				
				// If a model or library in the workspace context already uses this Java package,
				// an interactive load warns and returns null; a silent load returns the library
				// anyway.
				IModule module = workspace.getContext().findPackageElement(result.getJavaPackageName(), true);
				if (module != null && !silent) {
					MessageDialog.openWarning(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							ActionsMessages.openLibraryTitle,
							String.format(ErrorMessages2.packageAlreadyUsed, 
									result.getName(), 
									module instanceof OMModel ? ActionsMessages.modelLabel : ActionsMessages.libraryLabel, 
									((OMAbstractModelElement) module).getName(), 
									result.getJavaPackageName()));
					return null;
				}
				ExternalizeLabelsUtility.loadParameterLabels(result, jarFile);
				return result;
			}
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			if (!silent) {
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					ActionsMessages.openLibraryTitle,
					ErrorMessages2.libraryLoadError + e.getMessage());
			}
		}
		return null;
	}

	private static Map<String, OMLibraryResource> indexResourcesByReference(OMLibrary result) {
		// Keys resources by reference name; for duplicate names the first resource is kept.
		return result.getResources().stream().collect(Collectors.toMap(OMLibraryResource::getResourceRerenceName, e->e, (o1,o2)->o1, HashMap::new));
	}

	/**
	 * Walks the element tree recursively; each 3D object whose reference name matches a library
	 * resource gets a new reference to that resource, and unmatched objects keep theirs.
	 */
	private static void remapResourceReferences(OMAbstractModelElement e, Map<String, OMLibraryResource> prevLibraryResources) {
		if (e instanceof OMObject3D) {
			OMObject3D obj3d = (OMObject3D) e;
			OMLibraryResource nr = prevLibraryResources.get(obj3d.getResourceReference().getElementName());
			if (nr != null) {
				obj3d.setResourceReference(new ResourceReference(nr));
			}
		}
		// Checked separately from the 3D case, so an element that is both is remapped and its
		// children are visited too.
		if (e instanceof IReadContainer) {
			for (OMAbstractModelElement child: ((IReadContainer) e).getChildren()) {
				remapResourceReferences(child, prevLibraryResources);
			}
		}
	}

	/**
	 * Shows the given text unchanged as the message of a modal error box titled with the
	 * open-library title.
	 */
	public static void showErrorOpenLibDialog(Shell shell, String fileName) {
        MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        mb.setMessage(fileName);
        mb.setText(ActionsMessages.openLibraryTitle);
        mb.open();
    }
    
    /**
     * Names of up to 100 characters are returned unchanged. A longer name keeps its first 48 and
     * last 48 characters around "...", so a 150-character name becomes 99 characters.
     */
    public static String formatFileNameForMessage(String fileName){
    	if(fileName.length() <= MAX_DISPLAY_LENGTH) return fileName;
    	return fileName.substring(0, 48) + "..." + fileName.substring(fileName.length() - 48, fileName.length());
    }
}
