/*
 * Enforces license-dependent limits on model edits and obtains license content, showing SWT
 * dialogs when a check fails. checkLimits is the entry point for imports. It runs per-type count
 * checks through ModelLimitChecker unless that checker reports no limits. It then always charges
 * library restrictions against the target model and, for an agent class, against one other model
 * that embeds it; any LimitationException becomes an information dialog and a false result.
 * acquireLicense reads license content in the way chosen by LicenseKeyConfig.getKeyMode(),
 * repeating through an error dialog until content is obtained.
 */
package com.miremex.ui;

import com.miremex.actions.help.SupportServicesAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.support.CompiledRestriction;
import com.miremex.objectmodel.support.LibraryRestrictionManager;
import com.miremex.objectmodel.support.LimitationException;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LicenseGuard {

	/**
	 * Key looked up by readKeyProperty, decoded once by StringDecoder during class initialisation.
	 */
	private static final String propertyKey;

	static {
		propertyKey = new StringDecoder(new long[] {-813587580598355182L, -6736201077819582685L, 2843170118599473606L}).toString();
	}

	/**
	 * Edition name, a space, then the suffix only when flag 32 is set. For example tag 0x20 gives
	 * name plus space plus suffix, and tag 0 gives name plus a trailing space.
	 */
	public static String editionLabel(long tag) {
		String editionName = com.miremex.ui.LicenseManager.getEditionName();
		String label = editionName + " ";
		if (com.miremex.ui.LicenseManager.hasFlag(tag, 32L)) label += DialogMessages.editionSuffix;
		return label;
	}

	// set while the license error dialog is open
	public final static AtomicBoolean inDialog = new AtomicBoolean(false);

	public static final boolean checkLimits(IContainer cont, Collection<OMAbstractModelElement> toImport) {
		try {
			// The returned value is discarded; only the call's effect matters here.
			com.miremex.ui.LicenseManager.getCachedModification();
			ModelLimitChecker mlc = ModelLimitChecker.getInstance();
			if (!mlc.hasNoLimits()) {
				checkCounts(cont, toImport);
			}
			// Library restrictions are charged even when the checker reports no limits.
			decrementRestrictions(cont, toImport);
			return true;
		} catch (LimitationException e) {
			showMessage(e.getMessage());
			return false;
		}
	}

	/**
	 * Counts only the elements directly in toImport, by type; containers that are neither OMModel
	 * nor OMActiveObjectClass pass with no count check.
	 */
	private static void checkCounts(IContainer cont, Collection<OMAbstractModelElement> toImport) {
		ModelLimitChecker limit = ModelLimitChecker.getInstance();

		if (cont instanceof OMModel) {
			OMModel model = (OMModel) cont;
			int aoCount = 0;
			int dimCount = 0;
			int optCount = 0;
			for (OMAbstractModelElement elt : toImport) {
				if (elt instanceof OMActiveObjectClass) {
					aoCount++;
				} else if (elt instanceof Dimension) {
					dimCount++;
				} else if (elt instanceof OMOptionsList) {
					optCount++;
				}
			}

			// Zero counts are skipped, and the first failing check throws, so later types are not
			// checked.
			if (aoCount != 0) throwIfMessage(limit.checkModelLimit(model, OMActiveObjectClass.class, aoCount));
			if (dimCount != 0) throwIfMessage(limit.checkModelLimit(model, OMDimension.class, dimCount));
			if (optCount != 0) throwIfMessage(limit.checkModelLimit(model, OMOptionsList.class, optCount));
		} else if (cont instanceof OMActiveObjectClass) {
			OMActiveObjectClass aoc = (OMActiveObjectClass) cont;
			int embCount = 0, dynCount = 0;
			for (OMAbstractModelElement elt : toImport) {
				if (elt instanceof OMEmbeddedObject) {
					embCount++;
				} else if (elt instanceof OMDynamicVariable) {
					dynCount++;
				}
			}

			if (embCount != 0) throwIfMessage(limit.checkAgentLimit(aoc, OMEmbeddedObject.class, embCount));
			if (dynCount != 0) throwIfMessage(limit.checkAgentLimit(aoc, OMDynamicVariable.class, dynCount));
		}
	}

	/**
	 * A null message from the checker means the addition is within limits.
	 */
	private static void throwIfMessage(String s) {
		if (s != null) throw new LimitationException(s);
	}

	/**
	 * The map holds the remaining allowance per restriction: first one is subtracted per imported
	 * embedded object, then one per matching object already in the target model and in at most one
	 * other model; any allowance below zero throws.
	 */
	private static void decrementRestrictions(IContainer cont, Collection<OMAbstractModelElement> toImport) {
		Map<CompiledRestriction, Integer> restrictions = new HashMap<>();
		for (OMAbstractModelElement elt : toImport) {
			if (elt instanceof OMEmbeddedObject) decrementForObject((OMEmbeddedObject) elt, restrictions);
		}

		// No imported object matched a restriction, so the workspace is not scanned; the cast
		// below requires cont to be an OMAbstractModelElement.
		if (restrictions.isEmpty()) return;
		OMModel model = ((OMAbstractModelElement) cont).getModel();
		decrementForModel(model, restrictions);

		if (!(cont instanceof OMActiveObjectClass)) return;
		OMActiveObjectClass aoc = (OMActiveObjectClass) cont;

		// The labelled break stops at the first matching model, so this list holds at most one
		// model.
		List<OMModel> uses = new ArrayList<>();

		// find the first other model that embeds this agent class
		outer:
		for (OMModel m : MireMexWorkspace.getGlobalContext().getModels()) {
			// The target model was already charged above.
			if (m.equals(model)) continue;
			for (OMActiveObjectClass testAOC : m.getActiveObjectClasses()) {
				for (OMEmbeddedObject testObj : testAOC.getEmbeddedObjects()) {
					if (testObj.getAocReference().isResolved() && testObj.getAocReference().getElement().equals(aoc)) {
						uses.add(m);
						break outer;
					}
				}
			}
		}

		for (OMModel use : uses) {
			decrementForModel(use, restrictions);
		}
	}

	/**
	 * The first match on a restriction starts from getMaxCount() minus one, and later matches
	 * subtract from the stored value. With max 3, two matching imports leave 2 then 1; with max 0,
	 * the first match gives -1 and throws with the library name.
	 */
	private static void decrementForObject(OMEmbeddedObject obj, Map<CompiledRestriction, Integer> restrictions) {
		OMClassReference ref = obj.getAocReference();
		String pkg = ref.getPackageName();
		String name = ref.getElementName();

		LibraryRestrictionManager lrm = (LibraryRestrictionManager) MireMexWorkspace.getGlobalContext().getManager(WorkspaceManagerType.LIBRARY_RESTRICTION);

		List<CompiledRestriction> given = lrm.getRestrictionList(pkg);
		// The package has no restrictions.
		if (given == null) return;
		for (CompiledRestriction rest : given) {
			if (rest.matches(name)) {
				if (rest != null) {
					Integer max = restrictions.get(rest);
					if (max == null) {
						max = rest.getMaxCount();
						max--;
					} else {
						max--;
					}
					System.out.println(rest.getPattern() + " : Count -1 for " + ref.getElementName());
					if (max < 0) throw new LimitationException(String.format(GErrorMessages.libraryLimitMessage, rest.getLibraryName()));
					restrictions.put(rest, max);
				}
			}
		}
	}

	private static void decrementForModel(OMModel model, Map<CompiledRestriction, Integer> restrictions) {
		for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
			decrementForClass(aoc, restrictions);
		}
	}

	/**
	 * Charges existing embedded objects whose package equals the restriction's and whose name
	 * matches. The new value is stored before the check, so with allowance 1 two matches store 0
	 * then -1 and throw. A class embedded in several places is walked again each time, so its
	 * contents are charged again.
	 */
	private static void decrementForClass(OMActiveObjectClass aoc, Map<CompiledRestriction, Integer> restrictions) {
		for (OMEmbeddedObject obj : aoc.getEmbeddedObjects()) {
			OMClassReference ref = obj.getAocReference();
			for (Map.Entry<CompiledRestriction, Integer> entry : restrictions.entrySet()) {
				CompiledRestriction rest = entry.getKey();
				if (!ref.getPackageName().equals(rest.getPackageName())) continue;
				if (!rest.matches(ref.getElementName())) continue;

				Integer max = entry.getValue() - 1;

				System.out.println(rest.getRegex() + " :: Count -1 for " + ref.getElementName());

				entry.setValue(max);
				if (max < 0) throw new LimitationException(String.format(GErrorMessages.libraryLimitMessage, rest.getLibraryName()));
			}
			// descend into embedded classes that are not library classes
			if (ref.isResolved() && !(((OMActiveObjectClass) ref.getElement()).getParent() instanceof OMLibrary)) {
				decrementForClass((OMActiveObjectClass) ref.getElement(), restrictions);
			}
		}
	}

	/**
	 * The dialog is parented to the active workbench window's shell.
	 */
	public static void showMessage(String s) {
		MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "MireMex", s);
	}

	/**
	 * A null message from the checker means adding i elements of the type is allowed; otherwise
	 * the message is shown and false returned.
	 */
	public static boolean checkModel(OMModel model, Class<? extends OMAbstractModelElement> type, int i) {
		String fail = ModelLimitChecker.getInstance().checkModelLimit(model, type, i);
		if (fail == null) return true;
		showMessage(fail);
		return false;
	}

	/**
	 * Same as checkModel, but against the per-agent limit of obj.
	 */
	public static boolean checkAgent(OMActiveObjectClass obj, Class<? extends OMAbstractModelElement> type, int i) {
		String fail = ModelLimitChecker.getInstance().checkAgentLimit(obj, type, i);
		if (fail == null) return true;
		showMessage(fail);
		return false;
	}

	/**
	 * Returns license content once a read succeeds. Each failure is logged and asks the user:
	 * button 0 invokes a reflectively named method with argument 0, and button 1 runs the
	 * activation flow outside key mode 2. Any other answer simply loops and tries again.
	 */
	private static final LicenseContent acquireLicense() {
		LicenseContent result = null;
		try {
			// keep asking until a license could be read
			while (result == null) {
				try {
					// Modes 1 and 4 take the content straight from the license manager.
					if ((LicenseKeyConfig.getKeyMode() == 1) || (LicenseKeyConfig.getKeyMode() == 4)) {
						result = com.miremex.ui.LicenseManager.getLicense().getContent();
					} else if (LicenseKeyConfig.getKeyMode() == 3) {
						License license = LicenseManager.getInstance().getLicense();

						byte[] signature = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
						byte[] data = DatatypeConverter.parseHexBinary(license.getMessage());

						Signature rsaEDSA = Signature.getInstance(new StringDecoder(new long[] {-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
						PublicKey cp = LicenseKeys.getPublicKey();
						if (cp != null) {
							rsaEDSA.initVerify(cp);

							rsaEDSA.update(data);
							if (!rsaEDSA.verify(signature)) {
								throw new Exception();
							}
						}

						byte[] serializedLicenseData = DatatypeConverter.parseHexBinary(license.getLicenseData());
						LData ld = (LData) new ObjectInputStream(new ByteArrayInputStream(serializedLicenseData)).readObject();
						HIA hardwareInfo = HIA.createInstance();
						if (hardwareInfo != null && !Arrays.equals(hardwareInfo.getHash(), ld.getHardwareInformationHash())) {
							throw new Exception();
						}

						result = new LicenseContent();
						result.setExtra(ld);
					} else if (LicenseKeyConfig.getKeyMode() == 2) {
						// Holding the lock on Dongle.class lets only one thread at a time in this
						// class run a dongle exchange.
						synchronized (Dongle.class) {
							Dongle bs = Dongle.find(DongleSession.VENDOR_CODE);
							DongleSession bsw = new DongleSession(bs);

							StringBuilder challengeBuilder = new StringBuilder();
							// The challenge is 40 random decimal digits. The dongle signs them,
							// the signature is checked with SHA1withRSA, and the license is then
							// read using the hardware hash as id.
							Random r = new Random();
							for (int i = 0; i < 40; i++)
								challengeBuilder.append(r.nextInt(10));
							String hash = challengeBuilder.toString();
							SignedRequest req = new SignedRequest(hash.getBytes());
							req.setHardwareHash(com.miremex.ui.LicenseManager.hardwareHashBytes);
							bsw.execute(req);
							byte[] signature = req.getSignature();

							Signature rsaEDSA = Signature.getInstance("SHA1withRSA");
							PublicKey cp = LicenseKeys.getPublicKey();
							if (cp != null) {
								rsaEDSA.initVerify(cp);
								rsaEDSA.update(hash.getBytes());
								if (!rsaEDSA.verify(signature)) {
									throw new Exception();
								}
							}
							ReadLicenseCommand response = new ReadLicenseCommand(false);
							response.setId(com.miremex.ui.LicenseManager.hardwareHashBytes);
							bsw.execute(response);

							result = response.getLicenseContent();
						}
					} else {
						// An unknown mode fails like any other read error, so the same dialog
						// repeats until the user picks an action.
						throw new Exception(GErrorMessages.licenseErrorMessage);
					}
				} catch (Exception licError) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), licError);
					int retry = askRetry();
					switch (retry) {
					case 0:
						try {
							Class.forName(new StringDecoder(new long[] {-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString()).getMethod(new StringDecoder(new long[] {6302221240974918402L, 7343216803912882386L}).toString(), int.class).invoke(null, 0);

						} catch (Throwable exc) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), exc);
							throw new IllegalStateException(exc);
						}
						break;
					case 1:
						if (LicenseKeyConfig.getKeyMode() != 2) {
							runActivationFlow();
						}
						break;
					}

				}
			}
			return result;
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			int retry = LicenseGuard.askRetry();
			switch (retry) {
			case 0:
				try {
					Class.forName(new StringDecoder(new long[] {-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString()).getMethod(new StringDecoder(new long[] {6302221240974918402L, 7343216803912882386L}).toString(), int.class).invoke(null, 0);

				} catch (Throwable exc) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), exc);
					throw new IllegalStateException(exc);
				}
				break;
			case 1:
				if (LicenseKeyConfig.getKeyMode() != 2) {
					LicenseGuard.runActivationFlow();
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Clears bits 0x4 and 0x20, then sets bits by edition. Tag 0x24 yields 0x20 for edition 56,
	 * 0x4 for edition 74, and 0 for others. For edition 1232, tag 0x4 yields 0x8000, because the
	 * original bit 4 is tested after it was cleared.
	 */
	public static final long applyFlagFixups(long tag) {
		long result = tag & ~0x24L;
		switch (com.miremex.ui.LicenseManager.getEdition()) {
		case 56:
			result |= 0x20L;
			break;
		case 74:
			result |= 4L;
			break;
		case 1232:
			if ((result & 0x8000L) == 0 && (tag & 4L) != 0) result |= 0x8000L;
			break;
		}
		return result;
	}

	/**
	 * Blocks until the dialog on the display thread closes and returns the pressed index: 0 means
	 * exit, and 1 means retry in key mode 2 or activate otherwise. Button 1 is the default.
	 */
	public static int askRetry() {
		inDialog.set(true);
		// The runnable cannot assign a local variable, so the result goes through this list;
		// syncExec makes sure it is filled before get(0).
		List<Integer> ret = new LinkedList<Integer>();
		EditorUtils.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog errBox = new MessageDialog(null, "MireMex", null, GErrorMessages.licenseErrorMessage, MessageDialog.ERROR, new String[] {GErrorMessages.exitLabel, (LicenseKeyConfig.getKeyMode()==2) ? GErrorMessages.retryLabel : GErrorMessages.activateLabel}, 1);
				ret.add(errBox.open());

			}
		});
		inDialog.set(false);
		return ret.get(0);
	}

	/**
	 * Buttons are 0 exit, 1 support and 2 activate, with exit as the default; unlike askRetry(),
	 * this does not touch inDialog.
	 */
	public static int askRetry(final Exception e) {
		List<Integer> ret = new LinkedList<Integer>();
		EditorUtils.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog errBox = new MessageDialog(null, "MireMex", null, e.getMessage(), MessageDialog.ERROR, new String[] {GErrorMessages.exitLabel, ActionsMessages.supportLabel, GErrorMessages.activateLabel}, 0);
				ret.add(errBox.open());
			}
		});
		return ret.get(0);
	}

	/**
	 * A null or empty label falls back to that button's default text; button indices are the same
	 * as in askRetry(Exception).
	 */
	public static int askRetryWithLabels(final Exception e, final String label1, final String label2, final String label3) {
		List<Integer> ret = new LinkedList<Integer>();
		EditorUtils.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog errBox = new MessageDialog(null, "MireMex", null, e.getMessage(), MessageDialog.ERROR, new String[] {(label1 != null && label1.length() > 0) ? label1 : GErrorMessages.exitLabel, (label2 != null && label2.length() > 0) ? label2 : ActionsMessages.supportLabel, (label3 != null && label3.length() > 0) ? label3 : GErrorMessages.activateLabel}, 0);
				ret.add(errBox.open());
			}
		});
		return ret.get(0);
	}

	public static void openSupport(DongleException2 e) {
		new SupportServicesAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), e).run();
	}

	/**
	 * When called off a UI thread, this re-runs itself synchronously on the display thread. The
	 * wizard's Cancel button is hidden. A cancel return or a completed wizard invokes a
	 * reflectively named method with 0; on Linux, an instance is first obtained from a static
	 * no-argument method and then that method is called on it.
	 */
	public static void runActivationFlow() {
		if (Display.getCurrent() == null) {
			EditorUtils.getDisplay().syncExec(() -> {
				runActivationFlow();
			});
		} else {
			LicenseWizard wiz = new LicenseWizard();
			wiz.setShowCompletion(true);
			CustomWizardDialog dialog = new CustomWizardDialog(null, wiz) {
				@Override
				protected Shell getParentShell() {
					return null;
				}

				@Override
				protected void createButtonsForButtonBar(Composite parent) {
					// create OK and Cancel buttons by default
					super.createButtonsForButtonBar(parent);
					getButton(IDialogConstants.CANCEL_ID).moveAbove(null);
					getButton(IDialogConstants.CANCEL_ID).setVisible(false);
				}
			};
			int ret = dialog.open();
			if (ret == IDialogConstants.CANCEL_ID || wiz.isComplete()) {
				try {
					if (!"linux".equals(Platform.getOS())) {
						Class.forName(new StringDecoder(new long[] {-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString()).getMethod(new StringDecoder(new long[] {6302221240974918402L, 7343216803912882386L}).toString(), int.class).invoke(null, 0);
					} else {
						Class<?> cls = Class.forName(new StringDecoder(new long[] {-2427541825515093022L, -6490947347910659426L, 2201281835390927926L, -5850520155842091062L}).toString());
						Object inst = cls.getMethod(new StringDecoder(new long[] {8472475099692081059L, -2307805600099225240L, -1138911730916656900L}).toString()).invoke(null);
						cls.getMethod(new StringDecoder(new long[] {2362498982590631450L, -4775137944358864516L}).toString(), int.class).invoke(inst, 0);
					}
				} catch (Throwable e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
	/**
	 * Parses the text as properties and returns the value under propertyKey, or null when absent.
	 * Any throwable is rethrown unchanged through sneakyThrow.
	 */
	public static String readKeyProperty(String manifest) throws IOException {
		try {
			final String unspecified = "unknown";

			Properties vers = new Properties();
			vers.load(new ByteArrayInputStream(manifest.getBytes("UTF-8")));
			return vers.getProperty(propertyKey);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	/**
	 * A null exception gives "". Otherwise the text between the first "(" and the first ")" is
	 * used, so "Failed (AB12)" gives "dongle: AB12" when additional information exists and
	 * "hashKey: AB12" when it does not. Without parentheses the key is "undefine".
	 */
	public static String describeDongleError(DongleException2 e) {
		if (e == null) {
			return "";
		}
		String fmt, msg = e.getMessage();
		if (e.getInfo().getAdditionalInformation() != null) fmt = "dongle: %s";
		else fmt = "hashKey: %s";


		String hash = "undefine";

		if (msg != null && msg.length() > 0) {
			// the key is the text between the parentheses
			int i = msg.indexOf("(");
			int i2 = msg.indexOf(")");
			if (i >= 0 && i2 >= i) {
				hash = msg.substring(i + 1, i2);
			}
		}

		return String.format(fmt, hash);
	}
	@SuppressWarnings("unchecked")
	private static<T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T)throwable;
	}
}
