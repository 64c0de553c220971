/*
 * Runs a licence check and then shares the single selected model, which must not yet be under SVN
 * version control, through a new-location wizard. Enablement comes from isEnabled, which checks
 * the current selection with SvnClient and records the model in selectedModel, so run depends on
 * isEnabled having been evaluated for the latest selection. selectionChanged keeps the effective
 * selection in actualSelecton and clears the cached enablement so the next isEnabled call
 * recomputes it. Before the wizard opens, the model is saved and any database it uses is shut
 * down, stopping a running executor first if it is building this model's project.
 */
package com.miremex.actions.svn;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.IDatabaseManager;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleSession;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.ModelExecutor;
import com.miremex.ui.NewLocationWizard2;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.StringDecoder;
import com.miremex.ui.SvnClient;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.ModelTreeView;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;

public class SVNShareAction extends AbstractSelectionListenerAction {


    /**
     * Written only by isShareable, and only when it returns true; run and prepareDatabaseForShare
     * read it as the model to share.
     */
    private OMModel selectedModel;

    /**
     * Caches result of the isEnabled method, resets on selectionChanged event.
     */
    private Boolean enabledCache;

    /**
     * Starts disabled; the real state is set later by isEnabled once a selection has been seen.
     */
    public SVNShareAction(IWorkbenchWindow window) {
        super(window);
        setId("com.miremex.actions.svn.SVNShareAction");
        setText(ActionsMessages.svnShareText);
        setToolTipText(ActionsMessages.svnShareToolTip);
        setImageDescriptor(im.findImage("Import", ImageManager.ImageType.TOOLBAR, false)); //$NON-NLS-1$
        setEnabled(false);
    }

    /* (non-Javadoc)
     * @see com.miremex.actions.AbstractSelectionListenerAction#run()
     */
    @Override
    public void run() {
        // The outer try catches exceptions that escape the licence loop below or are thrown by the
        // feature check; it prompts with the same choices as the inner handler.
        try {

            LicenseContent content = null;
            // Retries until some key mode produces licence content; each failed attempt goes to
            // the retry prompt in the inner catch.
            while (content == null) {
                try {
                    // Key modes 1 and 4 read the content directly from LicenseManager.
                    if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {
                        content = LicenseManager.getLicense().getContent();
                    } else if (LicenseKeyConfig.getKeyMode() == 3) {
                        // Key mode 3 takes a licence from the licence-server manager, verifies the
                        // hex-decoded message against its hex-decoded signature, then deserializes
                        // the licence data.
                        License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
                        byte[] signature = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
                        byte[] data = DatatypeConverter.parseHexBinary(license.getMessage());
                        Signature sig = Signature.getInstance(new StringDecoder(new long[]{-3324808917914538811L,
                                -3115036010294539395L, 4790671793363594163L}).toString());
                        // With no public key available, the signature check is skipped and only
                        // the hardware check below applies.
                        final PublicKey publicKey = LicenseKeys.getPublicKey();
                        if (publicKey != null) {
                            sig.initVerify(publicKey);
                            sig.update(data);
                            if (!sig.verify(signature)) throw new Exception();
                        }

                        byte[] infoBytes = DatatypeConverter.parseHexBinary(license.getLicenseData());
                        // The licence data is hex text holding a Java-serialized LData object.
                        LData licenseData = (LData) new ObjectInputStream(new ByteArrayInputStream(infoBytes)).readObject();
                        HIA hia = HIA.createInstance();
                        // When a hardware-information instance is available, its hash must equal
                        // the one stored in the licence. Otherwise the attempt fails and the retry
                        // prompt is shown.
                        if (hia != null) {
                            if (!Arrays.equals(hia.getHash(), licenseData.getHardwareInformationHash())) throw new Exception();
                        }
                        content = new LicenseContent();
                        content.setExtra(licenseData);
                    } else if (LicenseKeyConfig.getKeyMode() == 2) {
                        // Key mode 2 talks to a dongle. Locking on Dongle.class keeps two threads
                        // of this JVM from running their command exchanges at the same time.
                        synchronized (Dongle.class) {

                            Dongle store = Dongle.find(DongleSession.VENDOR_CODE);
                            DongleSession wrapper = new DongleSession(store);
                            final StringBuilder sb = new StringBuilder();
                            final Random random = new Random();
                            // Builds a fresh 40-digit decimal challenge, for example "0394…", so
                            // each signature the dongle returns covers new input.
                            for (int i = 0; i < 40; i++) {
                                sb.append(random.nextInt(10));
                            }
                            final String challenge = sb.toString();
                            SignedRequest signedRequest = new SignedRequest(challenge.getBytes());
                            signedRequest.setHardwareHash(LicenseManager.hardwareHashBytes);
                            wrapper.execute(signedRequest);
                            byte[] signature = signedRequest.getSignature();
                            // The dongle's signature over the challenge bytes is checked with
                            // SHA1withRSA against the public key, when one exists.
                            Signature sig = Signature.getInstance("SHA1withRSA");
                            final PublicKey publicKey = LicenseKeys.getPublicKey();
                            if (publicKey != null) {
                                sig.initVerify(publicKey);
                                sig.update(challenge.getBytes());
                                if (!sig.verify(signature))
                                    throw new Exception();
                            }
                            ReadLicenseCommand response = new ReadLicenseCommand(false);
                            response.setId(LicenseManager.hardwareHashBytes);
                            wrapper.execute(response);
                            // If the dongle returns no content, content stays null and the loop
                            // repeats the whole exchange without showing a prompt.
                            content = response.getLicenseContent();
                        }
                    } else throw new Exception(ErrorMessages2.unsupportedLicenseMode);
                } catch (Exception e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    // The prompt's answer picks the recovery path. Every case continues the loop,
                    // so the check runs again.
                    switch (LicenseGuard.askRetry()) {
                        case 0:
                            try {
                                // Choice 0 loads a class by an encoded name and calls its static
                                // int method with 0. If that reflection fails, the failure is
                                // logged and rethrown as IllegalStateException, which leaves the
                                // loop.
                                Class<?> clazz = Class.forName(new StringDecoder(new long[]{-4245313438466783589L,
                                        3817369350433706829L, -1333480530263546341L}).toString());
                                Method method = clazz.getMethod(new StringDecoder(new long[]{6302221240974918402L,
                                        7343216803912882386L}).toString(), int.class);
                                method.invoke(null, 0);
                            } catch (Throwable t) {
                                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                                throw new IllegalStateException(t);
                            }
                            continue;
                        case 1:
                            // Choice 1 starts the activation flow, except in dongle mode (2),
                            // where the loop simply retries.
                            if (LicenseKeyConfig.getKeyMode() != 2) {
                                LicenseGuard.runActivationFlow();
                            }
                            continue;
                        case 2:
                        default:
                            continue;
                    }
                }
            }
            LData util = (LData) content.getExtra();
            // The licence must have bit value 4 set in its modification mask and the edition must
            // equal 74. For example, a mask of 6 gives 6 & 4 = 4 and passes, while 3 gives 0 and
            // shows the not-licensed message.
            if ((util.getModification() & 4L) != 4L || LicenseManager.getEdition() != 74) {
                MessageDialog.openInformation(window.getShell(), "MireMex", ErrorMessages2.featureNotLicensed);
                return;
            }
        } catch (Exception e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            // Same choices as the inner prompt, but with no loop here each case breaks, and
            // execution then continues to the share steps below.
            switch (LicenseGuard.askRetry()) {
                case 0:
                    try {
                        Class<?> clazz = Class.forName(new StringDecoder(new long[]{-4245313438466783589L,
                                3817369350433706829L, -1333480530263546341L}).toString());
                        Method method = clazz.getMethod(new StringDecoder(new long[]{6302221240974918402L,
                                7343216803912882386L}).toString(), int.class);
                        method.invoke(null, 0);
                    } catch (Throwable t) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                        throw new IllegalStateException(t);
                    }
                    break;
                case 1:
                    if (LicenseKeyConfig.getKeyMode() != 2) {
                        LicenseGuard.runActivationFlow();
                    }
                    break;
                case 2:
                default:
                    break;
            }
        }

        // Set by isShareable during isEnabled; the action is only enabled once a shareable model
        // has been recorded.
        Assert.isNotNull(selectedModel);

        // A false result from saving the dirty model ends the action before any database or wizard
        // work.
        if (!SaveAction.saveDirtyModel(selectedModel))
            return;

        // The model's database is shut down before the wizard runs, so the wizard works on the
        // model folder with no database open in it.
        prepareDatabaseForShare();

        NewLocationWizard2 wizard = new NewLocationWizard2(selectedModel);
        Shell shell = window.getShell();
        assert(shell != null);
        WizardDialog dialog = new WizardDialog(shell, wizard);

        int status = dialog.open();

        // Only a finished wizard refreshes the model tree and re-applies the selection captured in
        // selectionChanged; a cancelled wizard leaves the view as it was.
        if (status == Window.OK) {
            ModelTreeView view = (ModelTreeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.miremex.views.modeltree.ModelTreeView");
            if (view != null) {
                view.getViewer().refresh();
                view.setSelection(actualSelecton);
            }
        }
    }

    /**
     * Returns without doing anything when the model uses no database. Otherwise it stops the
     * executor if it is running this model's build project, then shuts the database down and
     * rethrows SQLException unchecked.
     */
    private void prepareDatabaseForShare() {
        final WorkspaceContext workspaceContext = WorkspaceContext.getFor(selectedModel);

        final IDatabaseManager databaseManager = workspaceContext.getDatabaseManager();
        if (!databaseManager.isDatabaseUsed(selectedModel)) {
            return;
        }

        final ModelExecutor executor = workspaceContext.getModelExecutor();

        // The project comparison uses identity, so an executor running another model's project
        // keeps running.
        if (executor.isRunning() && executor.getJavaProject() == ModelWorkSupport.getBuildJavaProject(selectedModel)) {
            executor.stop();
        }
        try {
            databaseManager.shutdownIfExists(selectedModel);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.miremex.actions.AbstractSelectionListenerAction#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        this.selection = selection;

        // Non-structured selections are ignored entirely, and enabledCache keeps its previous
        // value for them.
        if (!(this.selection instanceof IStructuredSelection)) {
            return;
        }

        // Remembers the last non-empty selection so an empty one from the Properties view can fall
        // back to it.
        if ((this.selection != null) && (!isEmpty(this.selection))) {
            previousSelection = this.selection;
        }
        actualSelecton = selection;
        if (isEmpty(selection)) {
            try {
                IWorkbenchPart activePart = null;
                IWorkbenchWindow currentWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (currentWindow != null && currentWindow.getActivePage() != null) {
                    activePart = currentWindow.getActivePage().getActivePart();
                }

                // An empty selection from any part other than the Properties view really clears
                // the selection, so the remembered one is dropped too.
                if ((activePart == null) || (!(activePart instanceof PropertySheet))) {
                    previousSelection = selection;
                } else {
                    // Focusing the Properties view reports an empty selection, so the last real
                    // selection stays in effect for enablement and for restoring the tree.
                    actualSelecton = previousSelection;
                }
            } catch (NullPointerException npe) {
                // A missing workbench window or page during the lookup is logged and handled as if
                // the selection were really cleared.
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), npe);
                previousSelection = selection;
            }
        }

        // Forces isEnabled to recompute from actualSelecton on its next call.
        enabledCache = null;
    }

    /**
     * Share model project by committing it to the repository
     * We check if the model project is shareable (i.e. not already versioned).
     */
    @Override
    public boolean isEnabled() {
        // Computes enablement lazily once per selection change and pushes it to setEnabled so the
        // UI matches the cached value.
        if (enabledCache == null) {
            enabledCache = isShareable();
            setEnabled(enabledCache);
        }

        return enabledCache;
    }

    private boolean isShareable() {
        boolean shareable = false;

        List models = ActionUtilities.getSelectedModels(actualSelecton);

        // Exactly one selected model is required; zero or several models leave the action
        // disabled.
        if (models.size() == 1) {
            OMModel model = (OMModel) models.get(0);
            // SvnClient returning no info for the model folder means the folder is not a working
            // copy, which is what makes it shareable.
            shareable = (SvnClient.getInstance().getInfo(new File(model.getModelFolder())) == null);
            if (shareable) {
                selectedModel = model;
            }
        }

        return shareable;
    }
}
