/*
 * Runs the same licence check as the share action and then updates the single selected, already
 * versioned model from its SVN repository. isEnabled checks the selection and records
 * selectedModel and repositoryUrl. run saves the model and executes RepositoryUpdateTask in a
 * progress dialog. The task shuts the model's database down, updates the folder, has the user
 * resolve each conflict, and then syncs the database back into the object model. An authentication
 * failure lets the user enter new credentials and repeats the whole update. After any update that
 * changed files, the model is reverted so it reloads from disk.
 */
package com.miremex.actions.svn;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.model.RevertAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.ALDB;
import com.miremex.database.IDatabaseManager;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.wizards.svn.handlers.UpdateEventHandler;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleSession;
import com.miremex.ui.ConflictChoiceDialog;
import com.miremex.ui.DatabaseLabels;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.StringDecoder;
import com.miremex.ui.SvnClient;
import com.miremex.ui.SvnLocationDialog;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;
import org.tmatesoft.svn.core.wc.SVNInfo;

/**
 * Enablement and selection tracking work as in the share action, but this action needs the
 * opposite SVN state: the model folder must be a working copy.
 */
public class SVNUpdateAction extends AbstractSelectionListenerAction {

    /**
     * Repository URL.
     */
    private SVNURL repositoryUrl;

    /**
     * Assigned only when checkVersioned finds a versioned model; read by run and by
     * RepositoryUpdateTask.
     */
    private OMModel selectedModel;

    /**
     * Caches result of the isEnabled method, resets on selectionChanged event.
     */
    private Boolean enabledCache;

    public SVNUpdateAction(IWorkbenchWindow window) {
        super(window);
        setId("com.miremex.actions.svn.SVNUpdateAction");
        setText(ActionsMessages.svnUpdateText);
        setToolTipText(ActionsMessages.svnUpdateToolTip);
        setImageDescriptor(im.findImage("Update", ImageManager.ImageType.TOOLBAR, false));
        setEnabled(false);
    }

    /* (non-Javadoc)
     * @see com.miremex.actions.AbstractSelectionListenerAction#run()
     */
    @Override
    public void run() {
        // Licence gate identical to SVNShareAction.run: loop until some key mode yields content,
        // then require bit value 4 in the modification mask and edition 74.
        try {

            LicenseContent content = null;
            // Every failure inside goes to the retry prompt, so the loop only ends with content or
            // when the prompt's reflective call fails and throws.
            while (content == null) {
                try {
                    if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {
                        content = LicenseManager.getLicense().getContent();
                    } else if (LicenseKeyConfig.getKeyMode() == 3) {
                        // Mode 3 verifies the signed message, deserializes the licence data, and
                        // checks its stored hardware hash against this machine when a
                        // hardware-information instance is available.
                        License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
                        byte[] signature = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
                        byte[] data = DatatypeConverter.parseHexBinary(license.getMessage());
                        Signature sig = Signature.getInstance(new StringDecoder(new long[]{-3324808917914538811L,
                                -3115036010294539395L, 4790671793363594163L}).toString());
                        final PublicKey publicKey = LicenseKeys.getPublicKey();
                        if (publicKey != null) {
                            sig.initVerify(publicKey);
                            sig.update(data);
                            if (!sig.verify(signature)) throw new Exception();
                        }

                        byte[] infoBytes = DatatypeConverter.parseHexBinary(license.getLicenseData());
                        LData licenseData = (LData) new ObjectInputStream(new ByteArrayInputStream(infoBytes)).readObject();
                        HIA hia = HIA.createInstance();
                        if (hia != null) {
                            if (!Arrays.equals(hia.getHash(), licenseData.getHardwareInformationHash())) throw new Exception();
                        }
                        content = new LicenseContent();
                        content.setExtra(licenseData);
                    } else if (LicenseKeyConfig.getKeyMode() == 2) {
                        // Mode 2 signs a new 40-digit random challenge on the dongle, checks the
                        // SHA1withRSA signature over it, then reads the licence content keyed by
                        // the hardware hash.
                        synchronized (Dongle.class) {

                            Dongle store = Dongle.find(DongleSession.VENDOR_CODE);
                            DongleSession wrapper = new DongleSession(store);
                            final StringBuilder sb = new StringBuilder();
                            final Random random = new Random();
                            for (int i = 0; i < 40; i++) {
                                sb.append(random.nextInt(10));
                            }
                            final String challenge = sb.toString();
                            SignedRequest signedRequest = new SignedRequest(challenge.getBytes());
                            signedRequest.setHardwareHash(LicenseManager.hardwareHashBytes);
                            wrapper.execute(signedRequest);
                            byte[] signature = signedRequest.getSignature();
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
                            content = response.getLicenseContent();
                        }
                    } else throw new Exception(ErrorMessages2.unsupportedLicenseMode);
                } catch (Exception e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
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
                            continue;
                        case 1:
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
            // For example, a mask of 12 gives 12 & 4 = 4 and passes; a mask of 8 gives 0 and shows
            // the not-licensed message.
            if ((util.getModification() & 4L) != 4L || LicenseManager.getEdition() != 74) {
                MessageDialog.openInformation(window.getShell(), "MireMex", ErrorMessages2.featureNotLicensed);
                return;
            }
        } catch (Exception e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            // With no loop to continue, each choice breaks out and execution goes on to the update
            // steps below.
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

        // Non-null only if checkVersioned found a single versioned model during isEnabled.
        Assert.isNotNull(selectedModel);

        if (!SaveAction.saveDirtyModel(selectedModel))
            return;

        // One shared client instance, so credentials set on a retry stay in effect for later SVN
        // calls.
        final SvnClient svnClient = SvnClient.getInstance();

        RepositoryUpdateTask task = null;
        boolean needToRetry;
        // Repeats only when authentication failed and the user supplied new credentials; every
        // other outcome runs the update once.
        do {
            final Shell shell = window.getShell();
            needToRetry = false;
            boolean showError = false;
            try {
                // start time consuming process
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
                // A new task for each attempt, so wasUpdated in the finally block reflects only
                // this attempt.
                task = new RepositoryUpdateTask(new File(selectedModel.getModelFolder()));
                // Runs the task on a forked thread with no cancel button. Failures come back
                // wrapped in InvocationTargetException, and cancellation comes back as
                // InterruptedException.
                dialog.run(true, false, task);

            } catch (InvocationTargetException ie) {
                showError = true;
                final Throwable cause = ie.getCause();
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), cause);
                // Credentials are only asked for when the cause is an authentication error and the
                // repository URL is known; without the URL, the error falls through to no branch
                // and is shown by none of them.
                if ((cause instanceof SVNAuthenticationException) && (repositoryUrl != null)) {
                    final SVNAuthenticationException svnAuthenticationException = (SVNAuthenticationException) cause;
                    final String[] usernamePassword = SvnLocationDialog.openDialogSynced(repositoryUrl, svnClient.getUsername(), svnClient.getPassword());
                    // The dialog is pre-filled with the current username and password. A
                    // two-element answer means username then password; anything else, such as a
                    // cancelled dialog, shows the authentication error instead.
                    if (usernamePassword != null && usernamePassword.length == 2) {
                        needToRetry = true;
                        svnClient.setCredentials(usernamePassword[0], usernamePassword[1]);
                    } else {
                        SvnLocationDialog.showError(shell, svnAuthenticationException);
                    }
                } else if (cause instanceof SVNException) {
                    SvnLocationDialog.showError(shell, (SVNException) cause);
                } else {
                    // Non-SVN causes, such as the wrapped SQLException from the database sync, are
                    // shown with their message in a generic error dialog.
                    MessageDialog.openError(shell, DatabaseLabels.errorTitle, cause.getMessage());
                }
            } catch (InterruptedException e) {
                showError = true;
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            } finally {
                // Runs after success or failure alike: if files in the folder changed, the
                // database is shut down and the model is reverted from disk so memory matches the
                // updated files.
                if (task != null && task.wasUpdated()) {
                    ActionUtilities.shutdownDatabaseIfNeeded(selectedModel);
                    RevertAction.revert(new StructuredSelection(selectedModel));
                }
            }
        } while (needToRetry);
    }

    /* (non-Javadoc)
     * @see com.miremex.actions.AbstractSelectionListenerAction#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        this.selection = selection;

        if (!(this.selection instanceof IStructuredSelection)) {
            return;
        }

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

                if ((activePart == null) || (!(activePart instanceof PropertySheet))) {
                    previousSelection = selection;
                } else {
                    actualSelecton = previousSelection;
                }
            } catch (NullPointerException npe) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), npe);
                previousSelection = selection;
            }
        }

        enabledCache = null;
    }

    /**
     * Update model project which is set under version control.
     * We check if model project is versioned.
     */
    @Override
    public boolean isEnabled() {
        // Lazily evaluated once per selection change, with the result mirrored into setEnabled.
        if (enabledCache == null) {
            enabledCache = checkVersioned();
            setEnabled(enabledCache);
        }

        return enabledCache;
    }

    private boolean checkVersioned() {
        boolean isUnderVC = false;

        List models = ActionUtilities.getSelectedModels(actualSelecton);

        // Exactly one selected model is required, as in the share action.
        if (models.size() == 1) {
            OMModel model = (OMModel) models.get(0);

            // Non-null SVN info means the model folder is a working copy; its URL becomes the
            // credentials target for authentication retries.
            SVNInfo info = SvnClient.getInstance().getInfo(new File(model.getModelFolder()));
            isUnderVC = info != null;
            if (isUnderVC) {
                selectedModel = model;
                repositoryUrl = info.getURL();
            }
        }

        return isUnderVC;
    }

    /**
     * Inner class so it can read the enclosing action's selectedModel. It is meant to be run by
     * the progress dialog, which turns its checked exceptions into the branches in run.
     */
    class RepositoryUpdateTask implements IRunnableWithProgress {

        private File modelFolder;
        /**
         * Stays null until updateFile returns, so wasUpdated is false if the update threw before
         * finishing.
         */
        private UpdateEventHandler eventHandler;

        public RepositoryUpdateTask(File modelFolder) {
            this.modelFolder = modelFolder;
        }

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            try {
                // The database is shut down before the working copy changes, so the update can
                // modify the model folder with no database open in it.
                ActionUtilities.shutdownDatabaseIfNeeded(selectedModel);
                eventHandler = SvnClient.getInstance().updateFile(modelFolder, monitor);
                // Each conflicted path gets its own dialog choice, and the client resolves it
                // before the database sync below.
                for (File conflictedFile : eventHandler.getConflictedPathsList()) {
                    SVNConflictChoice choice = ConflictChoiceDialog.showForFile(conflictedFile);
                    SvnClient.getInstance().resolveConflict(conflictedFile, choice);
                }

                final WorkspaceContext workspaceContext = WorkspaceContext.getFor(selectedModel);
                final IDatabaseManager databaseManager = workspaceContext.getDatabaseManager();
                // Models without a database skip the sync; the update itself is already complete
                // at this point.
                if (!databaseManager.isDatabaseUsed(selectedModel)) {
                    return;
                }
                try {
                    // Reloads the object model from the updated database; SQLException leaves the
                    // task unchecked.
                    ALDB.om(databaseManager).syncDatabaseToOM(selectedModel);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }

            } catch (SVNCancelException ce) {
                // SVNCancelException is caught before its SVNException supertype and mapped to
                // InterruptedException, which run logs without showing a dialog.
                throw new InterruptedException();
            } catch (SVNException se) {
                // Other SVN errors are wrapped so that run receives them as the cause of
                // InvocationTargetException.
                throw new InvocationTargetException(se);
            }
        }

        /**
         * True only when an update finished and its event handler recorded a change; run uses it
         * to decide whether to revert the model.
         */
        public boolean wasUpdated() {
            return eventHandler != null && eventHandler.updated();
        }

    }
}
