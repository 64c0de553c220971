/*
 * Commits the working copy of one selected model to its Subversion repository. computeEnabled
 * records the single selected model and its repository URL in fields, and run reads them later.
 * run first gets license content through one of several key modes, retrying until it has some, and
 * returns early unless the license flags allow SVN. It then saves the model and reads its status
 * in a StatusRunnable. buildFilesTree turns that status into an SvnNode tree, a wizard returns the
 * chosen nodes and a message, and a CommitRunnable deletes missing files, adds unversioned ones
 * and commits. Authentication failures reopen the credentials dialog and retry, and a successful
 * commit writes the new revision into the model.
 */
package com.miremex.actions.svn;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.ALDB;
import com.miremex.database.IDatabaseManager;
import com.miremex.engine.database.ModelDBLogs;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.wizards.svn.handlers.StatusHandler;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.CommitInputModel;
import com.miremex.ui.ModelExecutor;
import com.miremex.ui.DongleSession;
import com.miremex.ui.SvnNode;
import com.miremex.ui.SettingsWizardDialog;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.PageWizard;
import com.miremex.ui.SvnClient;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.WizardMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.Dongle;
import com.miremex.ui.SvnLocationDialog;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.ModelTreeView;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * Shows the SVN commit dialog for the selected model and commits the chosen changes
 */
public class SVNCommitAction extends AbstractSelectionListenerAction {
    /**
     * Set by showCommitDialog and passed by CommitRunnable as the commit message.
     */
    private String commitMessage;
    /**
     * Nodes chosen in the commit wizard; updateDatabaseBeforeCommit may append database nodes
     * before prepareChanges splits them into the three file arrays below.
     */
    private SvnNode[] nodes;
    /**
     * Filled by prepareChanges and read by CommitRunnable: every selected node with a status,
     * committed in one call.
     */
    private File[] committedFiles;
    /**
     * Subset of committedFiles with unversioned status; CommitRunnable adds these before
     * committing.
     */
    private File[] unversionedFiles;
    /**
     * Subset of committedFiles with missing status; CommitRunnable deletes these before
     * committing.
     */
    private File[] missingFiles;
    /**
     * Set by computeEnabled from the working-copy info; when null, an authentication failure shows
     * an error instead of asking for new credentials.
     */
    private SVNURL repositoryUrl;
    /**
     * Set by computeEnabled only when exactly one versioned model is selected; run asserts it is
     * non-null.
     */
    private OMModel model;

    /**
     * Starts disabled; the real state is computed lazily in isEnabled.
     */
    public SVNCommitAction(IWorkbenchWindow window) {
        super(window);

        setId("com.miremex.actions.svn.SVNCommitAction");
        setText(ActionsMessages.commitText);
        setToolTipText(ActionsMessages.commitToolTip);
        setImageDescriptor(im.findImage("Commit", ImageManager.ImageType.TOOLBAR, false));
        setEnabled(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {

        // Any exception escaping the license loop below, such as a failed cast of the extra data,
        // is handled by the outer catch with the same retry prompt.
        try {
            LicenseContent content = null;
            // Each failed attempt ends in the catch below, which asks the user and then lets the
            // loop try again, so the loop ends only once some key mode yields content.
            while (content == null) {
                try {
                    // Key modes 1 and 4 take the content from the locally held license.
                    if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {
                        content = LicenseManager.getLicense().getContent();
                    } else if (LicenseKeyConfig.getKeyMode() == 3) {
                        // Key mode 3 uses the license-server license: the message is checked
                        // against its signature with the public key before the license data is
                        // read.
                        License lic = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
                        // Malformed hex throws an unchecked exception, which reaches the catch
                        // below like any other failure.
                        byte[] signature = DatatypeConverter.parseHexBinary(lic.getModelDataSignature());
                        byte[] signed = DatatypeConverter.parseHexBinary(lic.getMessage());
                        Signature s = Signature.getInstance(new StringDecoder(new long[]{-3324808917914538811L,
                                -3115036010294539395L, 4790671793363594163L}).toString());
                        PublicKey key = LicenseKeys.getPublicKey();
                        if (key == null) {
                            // A bare exception is used only to route into the retry handling in
                            // the catch.
                            throw new Exception();
                        }
                        s.initVerify(key);
                        s.update(signed);
                        if (!s.verify(signature)) {
                            throw new Exception();
                        }
                        byte[] ld = DatatypeConverter.parseHexBinary(lic.getLicenseData());
                        // The license data is restored with Java serialization and must
                        // deserialize to LData or the cast fails.
                        LData extra = (LData)(new ObjectInputStream(new ByteArrayInputStream(ld))).readObject();
                        HIA hi = HIA.createInstance();
                        // When HIA.createInstance returns null the hardware-hash comparison is
                        // skipped; otherwise the hashes must match byte for byte.
                        if (hi != null && !Arrays.equals(hi.getHash(), extra.getHardwareInformationHash())) {
                            throw new Exception();
                        }

                        // Content built here carries only the extra data, which is all the check
                        // after the loop reads.
                        content = new LicenseContent();
                        content.setExtra(extra);
                    } else if (LicenseKeyConfig.getKeyMode() == 2) {
                        // Key mode 2 talks to a dongle; the lock on Dongle.class keeps concurrent
                        // callers in this JVM from interleaving requests to the device.
                        synchronized (Dongle.class) {
                            Dongle byteStore = Dongle.find(DongleSession.VENDOR_CODE);
                            DongleSession byteStoreWrapper = new DongleSession(byteStore);
                            StringBuilder builder = new StringBuilder();
                            Random random = new Random();
                            // Builds a 40-digit random decimal challenge; the dongle signs it, and
                            // SHA1withRSA verification with the public key fails for a response to
                            // any other challenge.
                            for (int i = 0; i < 40; i++) {
                                builder.append(random.nextInt(10));
                            }
                            String decoder = builder.toString();
                            SignedRequest request = new SignedRequest(decoder.getBytes());
                            request.setHardwareHash(LicenseManager.hardwareHashBytes);
                            byteStoreWrapper.execute(request);
                            byte[] response = request.getSignature();
                            Signature signature = Signature.getInstance("SHA1withRSA");
                            PublicKey publicKey= LicenseKeys.getPublicKey();
                            if (publicKey == null) {
                                throw new Exception();
                            }
                            signature.initVerify(publicKey);
                            signature.update(decoder.getBytes());
                            if (!signature.verify(response)) {
                                throw new Exception();
                            }
                            // The license content is read from the dongle only after the challenge
                            // has been verified.
                            ReadLicenseCommand licenseResponse = new ReadLicenseCommand(false);
                            licenseResponse.setId(LicenseManager.hardwareHashBytes);
                            byteStoreWrapper.execute(licenseResponse);
                            content = licenseResponse.getLicenseContent();
                        }
                    } else {
                        throw new Exception(ErrorMessages2.unsupportedLicenseMode);
                    }
                } catch (Exception e) {
                    // After logging, askRetry picks the next step: 0 invokes a static method
                    // looked up by reflection with argument 0, and if that returns the loop
                    // retries; 1 runs the activation flow first, except in dongle mode; any other
                    // answer simply retries.
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    int action;
                    if ((action = LicenseGuard.askRetry()) == 0) {
                        try {
                            Class.forName(new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L,
                                    -1333480530263546341L}).toString())
                                    .getMethod(new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L})
                                    .toString(), int.class).invoke(null, 0);
                        } catch (Throwable t) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                            // A failure of the reflective call ends run with an
                            // IllegalStateException.
                            throw new IllegalStateException(t);
                        }
                    } else if (action == 1) {
                        if (LicenseKeyConfig.getKeyMode() != 2) {
                            LicenseGuard.runActivationFlow();
                        }
                    }
                }
            }
            // SVN needs bit value 4 set in the modification flags and edition 74; for example
            // flags 6 (binary 110) & 4 gives 4 and passes, while flags 3 & 4 gives 0 and fails.
            boolean svnAllowed = (((LData) content.getExtra()).getModification() & 4L) == 4L && LicenseManager.getEdition() == 74;
            if (!svnAllowed) {
                MessageDialog.openInformation(window.getShell(), "MireMex", ErrorMessages2.svnNotAvailable);
                return;
            }
        } catch (Exception e) {
            // Same prompt and reflective call as the inner catch, for failures outside the loop.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            int action;
            if ((action = LicenseGuard.askRetry()) == 0) {
                try {
                    Class.forName(new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L,
                            -1333480530263546341L}).toString())
                            .getMethod(new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L}).toString(),
                            int.class).invoke(null, 0);
                } catch (Throwable t) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
                    throw new IllegalStateException(t);
                }
            } else if (action == 1) {
                if (LicenseKeyConfig.getKeyMode() != 2) {
                    LicenseGuard.runActivationFlow();
                }
            }
        }
        // model comes from computeEnabled, so the action must have been enabled for a single
        // versioned model first; Assert throws otherwise.
        Assert.isNotNull(model);
        // Unsaved model changes are written first so the status below sees them; a false return,
        // for example a cancelled save, aborts the commit.
        if (!SaveAction.saveDirtyModel(model)) {
            return;
        }
        StatusRunnable sr = null;
        SvnClient client = SvnClient.getInstance();
        sr = new StatusRunnable(new File(model.getModelFolder()));
        boolean repeat;
        // Status runs on the UI thread without cancel; on an authentication failure with a known
        // repository URL the user enters new credentials and the status is read again, while any
        // other failure shows an error and leaves the loop.
        do {
            repeat = false;
            try {
                PlatformUI.getWorkbench().getProgressService().run(false, false, sr);
            } catch (InvocationTargetException ex) {
                Throwable t = ex.getCause();
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);

                if (!(t instanceof SVNAuthenticationException)) {
                    if (t instanceof SVNException) {
                        SvnLocationDialog.showError(window.getShell(), (SVNException) t);
                    } else {
                        MessageDialog.openError(window.getShell(), DialogMessages.errorTitle, t.getMessage());
                    }

                    break;
                }

                SVNAuthenticationException svnAEx = (SVNAuthenticationException) t;

                if (repositoryUrl != null) {
                    // The dialog is prefilled with the current client credentials and returns a
                    // username and password pair.
                    String[] locationValues = SvnLocationDialog.openDialogSynced(repositoryUrl, client.getUsername(), client.getPassword());

                    // A null or wrongly sized result means the dialog gave no credentials, so the
                    // original error is shown and the loop ends.
                    if (locationValues == null || locationValues.length != 2) {
                        SvnLocationDialog.showError(window.getShell(), svnAEx);
                        break;
                    }

                    repeat = true;
                    // Credentials are set on the shared SvnClient instance, so the retried status
                    // and the later commit both use them.
                    client.setCredentials(locationValues[0], locationValues[1]);
                } else {
                    SvnLocationDialog.showError(window.getShell(), svnAEx);
                    break;
                }
            } catch (InterruptedException ex) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                break;
            }
        } while (repeat);

        // statusHandler stays null when the status run failed, in which case nothing is committed.
        StatusHandler statusHandler = sr.getStatusHandler();

        if (statusHandler != null) {
            CommitRunnable commitRunnable = null;
            // The wizard is shown once, before the loop, so a retry after an authentication
            // failure commits the same selection and message.
            boolean prepareStatus = prepareChanges(model.getModelFolder(), statusHandler);
            do {
                repeat = false;
                boolean exceptionHappens = false;
                try {
                    if (prepareStatus) {
                        // The commit runs forked inside a progress dialog and cannot be cancelled.
                        ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(window.getShell());
                        commitRunnable = new CommitRunnable();
                        progressMonitorDialog.run(true, false, commitRunnable);
                    }
                } catch (InvocationTargetException ex) {
                    exceptionHappens = true;
                    Throwable t = ex.getCause();
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);

                    if (!(t instanceof SVNAuthenticationException)) {
                        if (t instanceof SVNException) {
                            SvnLocationDialog.showError(window.getShell(), (SVNException) t);
                        } else {
                            MessageDialog.openError(window.getShell(), DialogMessages.errorTitle, t.getMessage());
                        }

                        // In a do-while, continue jumps to the condition; repeat is still false
                        // here, so the loop ends after the finally block runs.
                        continue;
                    }

                    SVNAuthenticationException svnAEx = (SVNAuthenticationException) t;

                    if (repositoryUrl != null) {
                        String[] locationValues = SvnLocationDialog.openDialogSynced(repositoryUrl, client.getUsername(), client.getPassword());

                        if (locationValues == null || locationValues.length != 2) {
                            SvnLocationDialog.showError(window.getShell(), svnAEx);
                            continue;
                        }

                        repeat = true;
                        client.setCredentials(locationValues[0], locationValues[1]);
                        // repeat is true, so continue reruns the commit with the new credentials.
                        continue;
                    }

                    SvnLocationDialog.showError(window.getShell(), svnAEx);
                } catch (InterruptedException ex) {
                    exceptionHappens = true;
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                } finally {
                    // The revision is written only when the commit run finished without an
                    // exception.
                    if (!exceptionHappens && commitRunnable != null) {
                        SVNCommitInfo commitInfo = commitRunnable.getCommitInfo();
                        if (commitInfo != null) {
                            updateRevision(model, commitInfo);

                        }
                    }
                }
            } while (repeat);
        }
    }

    /**
     * Returns true only when there are outgoing changes and the wizard was confirmed. In that case
     * it fills the three file arrays from nodes, skipping nodes with a null status such as
     * unchanged folders. For example, a selected unversioned a.txt and a modified b.txt give
     * committed {a.txt, b.txt}, unversioned {a.txt} and missing {}.
     */
    private boolean prepareChanges(String modelFolder, StatusHandler statusHandler) {
        boolean prepareStatus = true;

        if (statusHandler.hasOutGoingChanges()) {
            // The root node for the model folder has no status, so only its changed descendants
            // end up in the commit.
            SvnNode topNode = new SvnNode(new File(modelFolder), SVNNodeKind.DIR);
            buildFilesTree(topNode, statusHandler.getOutgoingFilesMap(),
                    statusHandler.getMissingFilesList(), statusHandler.getFilesKindMap());

            prepareStatus = showCommitDialog(topNode);
        } else {
            MessageDialog.openInformation(window.getShell(), WizardMessages.commitTitle, WizardMessages.noChangesToCommit);
            prepareStatus = false;
        }

        List<File> committedFilesList = new ArrayList<File>();
        List<File> unversionedFilesList = new ArrayList<File>();
        List<File> missingFilesList = new ArrayList<File>();
        if (prepareStatus) {
            // Must run before the split below, because it can append database nodes to nodes.
            updateDatabaseBeforeCommit();

            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i].getStatus() != null) {
                    if (SVNStatusType.STATUS_UNVERSIONED.equals(nodes[i].getStatus())) {
                        unversionedFilesList.add(nodes[i].getFile());
                    }

                    if (SVNStatusType.STATUS_MISSING.equals(nodes[i].getStatus())) {
                        missingFilesList.add(nodes[i].getFile());
                    }

                    committedFilesList.add(nodes[i].getFile());
                }
            }

            committedFiles = committedFilesList.toArray(new File[committedFilesList.size()]);
            unversionedFiles = unversionedFilesList.toArray(new File[unversionedFilesList.size()]);
            missingFiles = missingFilesList.toArray(new File[missingFilesList.size()]);
        }

        return prepareStatus;
    }

    /**
     * Wraps a status query so it can run under a progress service: cancellation becomes
     * InterruptedException and other SVN errors are wrapped in InvocationTargetException for the
     * callers' catch blocks. statusHandler stays null if the query throws.
     */
    class StatusRunnable implements IRunnableWithProgress {
        private File directory;

        private StatusHandler statusHandler;

        public StatusRunnable(File directory) {
            this.directory = directory;
        }

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            try {
                statusHandler = SvnClient.getInstance().getStatus(directory);
            } catch (SVNCancelException e) {
                throw new InterruptedException();

            } catch (SVNException e) {
                throw new InvocationTargetException(e);
            }
        }

        public StatusHandler getStatusHandler() {
            return statusHandler;
        }
    }

    /**
     * Reads commitMessage and the three file arrays from the enclosing action, so prepareChanges
     * must have returned true first. Missing files are deleted and unversioned files added before
     * the single commit, so those scheduled changes are part of it.
     */
    class CommitRunnable implements IRunnableWithProgress {

        private SVNCommitInfo commitInfo;

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            try {
                for (File file : missingFiles) {
                    SvnClient.getInstance().deleteFile(file, monitor);
                }

                for (File file : unversionedFiles) {
                    SvnClient.getInstance().addFile(file, monitor);
                }

                commitInfo = SvnClient.getInstance().commitFiles(committedFiles, commitMessage, monitor);
            } catch (SVNCancelException e) {
                throw new InterruptedException();
            } catch (SVNException e) {
                throw new InvocationTargetException(e);
            }
        }

        public SVNCommitInfo getCommitInfo() {
            return commitInfo;
        }
    }

    /**
     * Acts only when the model uses a database and a selected node is the database root; if
     * several nodes are, the last one wins. It stops the executor if that executor runs this
     * model's build project, optionally drops log objects, and shuts the database down. It then
     * re-reads the status of the database folder and appends its changed nodes to nodes. Failures
     * of the shutdown or the status read end run with a RuntimeException, while SQL errors during
     * log removal are only logged.
     */
    private void updateDatabaseBeforeCommit() {
        final WorkspaceContext context = WorkspaceContext.getFor(model);
        IDatabaseManager dbm = context.getDatabaseManager();
        if (!dbm.isDatabaseUsed(model)) {
            return;
        }
        SvnNode dbRoot = null;
        for (SvnNode node : nodes) {
            if (node.isDatabaseRoot()) {
                dbRoot = node;
            }
        }
        if (dbRoot == null) {
            return;
        }
        ModelExecutor executor = context.getModelExecutor();
        if (executor.isRunning() && executor.getJavaProject() == ModelWorkSupport.getBuildJavaProject(model)) {
            executor.stop();
        }
        OMMireMexDatabase mdb = model.getDatabase();
        // The remove-log preference, and possibly its dialog, is consulted only when the database
        // has log tables or views.
        if ((!mdb.getLogTables().isEmpty() || !mdb.getLogViews().isEmpty()) && isRemoveDBLog()) {
            try {
                ModelDBLogs.deleteExistingLogObjects(dbm.getConnection(mdb.getModel()));
                // After the log objects are dropped, the object model is synchronized from the
                // database so it matches the database.
                ALDB.om(dbm).syncDatabaseToOM(mdb.getModel());
            } catch (SQLException e) {
                ErrorHandlingUtils.log(e);
            }
        }
        try {
            // Shutdown happens before the status scan below, so the scan sees the database files
            // as they are after shutdown.
            dbm.shutdownIfExists(model);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        final StatusRunnable sr = new StatusRunnable(dbRoot.getFile());
        try {
            PlatformUI.getWorkbench().getProgressService().run(false, false, sr);
        } catch (InvocationTargetException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        StatusHandler statusHandler = sr.getStatusHandler();
        // The database root gets a fresh subtree built from the new status.
        buildFilesTree(dbRoot, statusHandler.getOutgoingFilesMap(),
                statusHandler.getMissingFilesList(), statusHandler.getFilesKindMap());
        List<SvnNode> nodesList = new ArrayList<SvnNode>(Arrays.asList(nodes));
        collectNodes(dbRoot, nodesList);
        nodes = nodesList.toArray(new SvnNode[nodesList.size()]);
    }

    /**
     * A stored preference of "always" or "never" decides without asking; any other value,
     * including unset, shows a Yes/No question with a remember toggle. Closing the dialog counts
     * as No. The answer is stored only when the toggle is checked.
     */
    public boolean isRemoveDBLog() {
        IPreferenceStore ps = MireMexPreferences.getPreferenceStore();
        String pref = ps.getString("MireMex.RemoveDatabaseLogBeforeSVNCommit");
        if ("always".equals(pref) || "never".equals(pref)) {
            return "always".equals(pref);
        }
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(null, WizardMessages.commitTitle, null, DialogMessages.removeDatabaseLogQuestion, MessageDialog.QUESTION, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0, DialogMessages.rememberDecision, false);
        dialog.open();
        boolean result = dialog.getReturnCode() == IDialogConstants.YES_ID || dialog.getReturnCode() == IDialogConstants.OK_ID;
        if (dialog.getToggleState()) {
            ps.setValue("MireMex.RemoveDatabaseLogBeforeSVNCommit", result ? "always" : "never");
        }
        return result;
    }

    /**
     * Depth-first walk that appends every descendant with a non-null status, never the starting
     * node itself, and descends through unchanged folders as well.
     */
    private void collectNodes(SvnNode node, List<SvnNode> nodes) {
        if (!node.hasChildren()) {
            return;
        }
        SvnNode[] children = node.getChildren();
        for (SvnNode child : children) {
            if (child.getStatus() != null) {
                nodes.add(child);
            }
            collectNodes(child, nodes);
        }
    }

    /**
     * Updates the SVN revision of the model and refreshes the model tree
     */
    public void updateRevision(OMModel modelToCommit, SVNCommitInfo commitInfo) {
        // The label has the form revision, formatted date and author separated by spaces; for
        // revision 42 it starts with "42 ".
        if (commitInfo == null) {
            return;
        }

        modelToCommit.setSvnFileRevision(String.format("%s %s %s",
                Long.valueOf(commitInfo.getNewRevision()), OpenModelAction.SVN_LABEL_FORMAT.format(commitInfo.getDate()),
                commitInfo.getAuthor()));

        // The tree is refreshed only when the model tree view is open, so the new revision label
        // shows there.
        IViewPart modelTreeView = window.getActivePage()
                .findView("com.miremex.views.modeltree.ModelTreeView");
        if (modelTreeView != null) {
            ((ModelTreeView) modelTreeView).getViewer().refresh();
        }
    }

    /**
     * Gives node its children from three sources. Entries on disk get their status from the map or
     * inherit the parent's status, so everything under an unversioned folder is unversioned too.
     * Deleted entries from the map and missing files are added separately because they no longer
     * exist on disk. For example, with map {dir/x: MODIFIED} and a dir with no status, x is kept
     * as MODIFIED and an unchanged file y in dir is dropped.
     */
    private void buildFilesTree(final SvnNode node, final HashMap<File, SVNStatusType> map,
                                final List<File> missingFileList, final HashMap<File, SVNNodeKind> filesKindMap) {

        final List<SvnNode> children = new ArrayList<SvnNode>();
        // listFiles serves only to visit each entry; the filter always returns false, so the
        // returned array is empty and ignored.
        node.getFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Skips entries whose path ends in ".svn", in any letter case.
                if (!file.getPath().toLowerCase().endsWith(".svn")) {
                    SvnNode newNode = new SvnNode(file, file.isFile() ? SVNNodeKind.FILE : SVNNodeKind.DIR);
                    SVNStatusType currentStatus = map.get(file);
                    if (currentStatus == null) {
                        currentStatus = node.getStatus();
                    }
                    if (currentStatus != null || file.isDirectory()) {
                        // Add it only if changed or it is a folder
                        newNode.setParent(node);
                        newNode.setStatus(currentStatus);
                        children.add(newNode);
                    }
                    // Directories are always recursed, even when they carry no status.
                    if (file.isDirectory()) {
                        buildFilesTree(newNode, map, missingFileList, filesKindMap);
                    }
                }

                return false; // We actually use this method for walk through the subfolders
            }
        });

        for (File f : map.keySet()) {
            // Parent matching compares path strings exactly, so the map keys must use the same
            // path form as node.getFile().
            if (SVNStatusType.STATUS_DELETED.equals(map.get(f)) && node.getFile().getPath().equals(f.getParent())) {
                SvnNode deletedNode = new SvnNode(f, filesKindMap.get(f), SVNStatusType.STATUS_DELETED);
                deletedNode.setParent(node);
                children.add(deletedNode);
                System.out.println("SVNCommitAction.formFilesTree(...).new FileFilter() {...}.accept() " + deletedNode);
            }
        }

        for (File fileToAdd : missingFileList) {
            // Missing files are attached under the node whose path equals their parent path.
            if (node.getFile().getPath().equals(fileToAdd.getParent())) {
                SvnNode newNode = new SvnNode(fileToAdd, filesKindMap.get(fileToAdd), SVNStatusType.STATUS_MISSING);
                newNode.setParent(node);
                children.add(newNode);
                System.out.println("SVNCommitAction.formFilesTree(...).new FileFilter() {...}.accept() " + newNode);
            }
        }

        // Children from disk come first, then deleted entries, then missing files.
        node.setChildren(children.toArray(new SvnNode[children.size()]));
    }

    /**
     * Return code 0 means the wizard finished with OK. The message and selected nodes are read
     * even after a cancel, but prepareChanges uses them only on OK.
     */
    private boolean showCommitDialog(SvnNode topNode) {
        CommitInputModel commitSvnInputModel = new CommitInputModel(topNode, repositoryUrl != null ? repositoryUrl.toString(): null);
        PageWizard wizard = new PageWizard(commitSvnInputModel);

        SettingsWizardDialog dialog = new SettingsWizardDialog(window.getShell(), wizard);
        wizard.setDialog(dialog);
        boolean ret = (dialog.open() == 0);

        commitMessage = commitSvnInputModel.getCommitMessage();
        nodes = commitSvnInputModel.getSelectedNodes();

        return ret;
    }

    /**
     * A null value means the enabled state is stale; selectionChanged clears it, and isEnabled
     * recomputes it on the next query.
     */
    private Boolean enabledCache = null;

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection ssel) {
        // A selection that is not structured is stored but returns before the cache is cleared, so
        // the previous enabled state stays.
        selection = ssel;
        if (!(ssel instanceof IStructuredSelection)) {
            return;
        }
        if (selection != null && !isEmpty(selection)) {
            previousSelection = selection;
        }
        actualSelecton = ssel;
        // When the selection empties because the Properties view became active, the previous
        // selection stays the actual one, so the action keeps pointing at the same model.
        if (isEmpty(ssel)) {
            try {
                IWorkbenchPart part1 = null;
                IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (workbenchWindow != null && workbenchWindow.getActivePage() != null) {
                    part1 = workbenchWindow.getActivePage().getActivePart();
                }
                if (part1 != null && part1 instanceof PropertySheet) {
                    actualSelecton = previousSelection;
                } else {
                    previousSelection = ssel;
                }
            } catch (NullPointerException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                previousSelection = ssel;
            }
        }
        enabledCache = null;
    }

    @Override
    public boolean isEnabled() {
        if (enabledCache == null) {
            enabledCache = computeEnabled();
            // setEnabled keeps the JFace enabled state in step with the cached value.
            setEnabled(enabledCache);
        }
        return enabledCache;
    }

    private boolean computeEnabled() {
        boolean svnAdded = false;
        // Enabled only for exactly one selected model whose folder has SVN info; a null info means
        // the folder is not a working copy.
        List models = ActionUtilities.getSelectedModels(actualSelecton);
        if (models.size() == 1) {
            OMModel m = (OMModel) models.get(0);
            SVNInfo info = SvnClient.getInstance().getInfo(new File(m.getModelFolder()));
            svnAdded = info != null;
            if (svnAdded) {
                // Computing the enabled state also records the model and repository URL that run
                // uses; when disabled, the earlier values are left unchanged.
                model = m;
                repositoryUrl = info.getURL();
            }
        }

        return svnAdded;
    }
}
