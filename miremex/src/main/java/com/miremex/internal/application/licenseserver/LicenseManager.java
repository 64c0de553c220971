/*
 * Keeps one process-wide license from the license server and refreshes it in the background.
 * getLicense and fetchLicense call refreshLicense under the instance lock; it sends a hardware
 * hash, a random nonce and the host and user names, stores the reply and returns a refresh
 * interval that scheduleRefresh turns into nextRefreshTime. Once a license is held, a daemon
 * LicenseRefreshThread waits on the instance monitor until that time and refreshes again, showing
 * an error dialog on failure. reset clears the license and interrupts the thread, and
 * requestSignedResponse separately asks the server to sign data and verifies the signature.
 */
package com.miremex.internal.application.licenseserver;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.CloseAction;
import com.miremex.actions.file.ISaveModelsDialog;
import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.CustomWizardDialog;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.LicenseDrivers;
import com.miremex.ui.LicenseKeyClient;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseServerSettings;
import com.miremex.ui.LicenseWizard;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ErrorHandlingUtils;
import com.google.gson.stream.MalformedJsonException;
import com.xj.miremex.internal.hi.HIA;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Collection;
import java.util.Map;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class LicenseManager {
    /**
     * Used as the refresh interval when the reply's license info is not a number and after a
     * tolerated timeout reply; computeExpiry halves it in integer division, so the next refresh
     * comes 7 seconds later.
     */
    private static final long defaultRetryDelay = 15l;    // seconds

    /**
     * Interval used after the user picks Retry; computeExpiry turns 2 into 2 / 2 * 1000 = 1000 ms
     * from now.
     */
    private static final long retryInterval = 2l;   // seconds

    /**
     * Error number that isTimeoutLicense compares with the reply's errno.
     */
    private static final int timeoutCode = 504;

    /**
     * Number of timeout replies in a row that refreshLicense tolerates: with retryCount at 0 and
     * then 1 it retries, and the third timeout reply throws.
     */
    private static final int maxRetries = 2;

    /**
     * Consecutive timeout replies; reset to 0 by a successful refresh and by reset, both under the
     * instance lock.
     */
    private int retryCount;

    // ===========================================
    // Singleton pattern below

    private static LicenseManager instance;

    /**
     * Null until the first successful refresh, and again after reset or when the refresh thread is
     * interrupted.
     */
    private License license;

    private String hostName;

    private String userName;

    /**
     * The running refresh thread or null; the thread clears it itself when interrupted, so a later
     * getLicense or fetchLicense starts a new one.
     */
    private LicenseRefreshThread refreshThread;

    /**
     * Wall-clock time in milliseconds of the next refresh; a failed refresh leaves it unchanged.
     */
    private long nextRefreshTime = -1;

    /**
     * Button indexes of the error dialog: 0 is the retry button and 1 the reconnect button; index
     * 2, the exit button, is matched as a literal in the refresh thread.
     */
    public static final int ACTION_RETRY = 0;

    public static final int ACTION_RECONNECT = 1;

    protected LicenseManager() {
    }

    /**
     * Created under the class lock on first use; the host name stays "UNSPECIFIED" when the local
     * host cannot be resolved, and both names go with every license request.
     */
    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
            instance.hostName = "UNSPECIFIED";
            instance.userName = System.getProperty("user.name");
            try {
                instance.hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
            }
        }
        return instance;
    }

    /**
     * A daemon thread, so it does not keep the JVM running on its own.
     */
    private class LicenseRefreshThread extends Thread {

        private LicenseRefreshThread() {
            super();
            setDaemon(true);
        }

        /**
         * Called only while the instance lock is held, so getLicense and fetchLicense see the
         * license and thread cleared together.
         */
        private void clearLicense() {
            license = null;
            refreshThread = null;
        }

        @Override
        public void run() {
            while (true) {
                // wait releases the instance monitor, so other synchronized methods run while the
                // thread sleeps; the delay is recomputed after each wake-up because wait can
                // return before nextRefreshTime.
                synchronized (LicenseManager.this) {
                    // An interrupt from reset that arrives while the thread is not waiting, for
                    // example during a refresh, is caught here on the next pass.
                    if (isInterrupted()) {
                        clearLicense();
                        break;
                    }
                    long delay = nextRefreshTime - System.currentTimeMillis();
                    while (delay > 0) {
                        try {
                            LicenseManager.this.wait(delay);
                            delay = nextRefreshTime - System.currentTimeMillis();
                        } catch (InterruptedException e) {
                            clearLicense();
                            return;
                        }
                    }
                }
                // Runs outside the synchronized block above; scheduleRefresh takes the lock
                // itself.
                try {
                    scheduleRefresh();
                } catch (Throwable e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    Throwable cause = getRootCause(e);
                    String message = null;
                    // The order matters: NoRouteToHostException and ConnectException are
                    // IOException subclasses and must be tested before the IOException branch;
                    // when no branch matches, message stays null and the dialog shows the cause's
                    // own text.
                    if (cause instanceof UnknownHostException) {
                        message = String.format(
                                DialogMessages.unknownHostError, cause.getMessage());
                    } else if (cause instanceof MalformedJsonException) {
                        message = DialogMessages.malformedResponseError;
                    } else if (cause instanceof SocketTimeoutException) {
                        message = DialogMessages.timeoutError;
                    } else if ((cause instanceof GeneralSecurityException) || (cause instanceof ConnectException)) {
                        message = DialogMessages.connectionError;
                    } else if (cause instanceof NoRouteToHostException) {
                        message = DialogMessages.noRouteError;
                    } else if (cause instanceof IOException) {
                        message = DialogMessages.ioError;
                    } else if (cause instanceof NullPointerException) {
                        message = DialogMessages.unexpectedError;
                    }
                    int result = showErrorDialog(cause, message);
                    // After a failed refresh nextRefreshTime still holds a past time, so unless
                    // Retry moves it one second ahead the next pass refreshes at once.
                    if (result == ACTION_RETRY) {
                        nextRefreshTime = computeExpiry(retryInterval);
                    } else if (result == ACTION_RECONNECT) {
                        showActivationDialog();
                    } else if (result == 2) {
                        // let the user save or discard open models before terminating
                        ActionUtilities.applyChanges();
                        ISaveModelsDialog saveModelsDialog = openSaveDialog(MireMexWorkspace.getGlobalContext().getModels());
                        if (!saveModelsDialog.isDenied()) {
                            for (OMModel model : saveModelsDialog.getModelsToDiscard()) {
                                SaveAction.deleteAutosave(model);
                            }
                        }
                        try {
                            // Looks up a class and a static method taking an int by names built
                            // with StringDecoder and invokes it with 0; any failure is only
                            // logged.
                            Class.forName(new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L,
                                    -1333480530263546341L}).toString())
                                    .getMethod(new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L})
                                    .toString(), int.class).invoke(null, 0);
                        } catch (Throwable ex) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                        }
                    }
                }
            }
        }
    }

    public static final String optionLabels[] = new String[] {
            ActionsMessages.firstOptionLabel,
            ActionsMessages.secondOptionLabel
    };

    /**
     * Only dirty models are offered; syncExec opens the dialog on the UI thread and blocks the
     * calling thread until it closes.
     */
    private static ISaveModelsDialog openSaveDialog(Collection<OMModel> models) {
        Collection<OMModel> dirtyModels = ActionUtilities.collectDirtyModels(models);
        final ISaveModelsDialog dialog = CloseAction.createSaveDialog(dirtyModels, null, false);
        Display.getDefault().syncExec(new Runnable() {
          @Override
          public void run() {
            (dialog).open();
          }
        });
        return dialog;
    }

    /**
     * Follows getCause down to the innermost throwable; a throwable without a cause is returned as
     * it is.
     */
    private Throwable getRootCause(Throwable e) {
        Throwable root = e;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        return root;
    }

    /**
     * Runs the license wizard on the UI thread without a parent shell and blocks the refresh
     * thread until it closes.
     */
    private void showActivationDialog() {
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                LicenseWizard wizard = new LicenseWizard();
                wizard.setShowCompletion(true);
                CustomWizardDialog dialog = new CustomWizardDialog(null, wizard) {
                    @Override
                    protected Shell getParentShell() {
                        return null;
                    }
                };
                // The reflective call runs when the dialog is cancelled or the wizard is complete;
                // on Linux a static no-argument method returns the object whose int method is then
                // invoked with 0, and any failure is rethrown as IllegalStateException.
                if (dialog.open() == IDialogConstants.CANCEL_ID || wizard.isComplete()) {
                    try {
                        if (!"linux".equals(Platform.getOS())) {
                            Class.forName(new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L,
                                    -1333480530263546341L}).toString())
                                    .getMethod(new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L})
                                    .toString(), int.class).invoke(null, 0);
                        } else {
                            Class<?> v = Class.forName(new StringDecoder(new long[]{-2427541825515093022L,
                                    -6490947347910659426L, 2201281835390927926L, -5850520155842091062L}).toString());
                            Object target = v.getMethod(new StringDecoder(new long[]{8472475099692081059L,
                                    -2307805600099225240L, -1138911730916656900L}).toString()).invoke(null, new Object[] {});
                            v.getMethod(new StringDecoder(new long[]{2362498982590631450L, -4775137944358864516L})
                                    .toString(), int.class).
                                invoke(target, 0);
                        }
                    } catch (Throwable e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }

    /**
     * The one-element array lets the Runnable hand the pressed button index back to this thread;
     * button 0, Retry, is the default.
     */
    private int showErrorDialog(Throwable cause, String message) {
        final int[] result = new int[1];
        final Throwable error = cause;
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                MessageDialog dialog =
                        new MessageDialog(
                                null,
                                "MireMex",
                                null,
                                message == null
                                        ? (error.getMessage() != null ? error.getMessage() : error.toString())
                                        : message,
                                        MessageDialog.ERROR,
                                        new String[] { ErrorMessages2.retryLabel, ErrorMessages2.reconnectLabel,
                                                ErrorMessages2.exitLabel },
                                                0);
                result[0] = dialog.open();
            }

        });
        return result[0];
    }

    /**
     * Half of refreshTime seconds from now, in integer division: 600 gives 300000 ms, 15 gives
     * 7000 ms, and 1 or 0 gives the current time.
     */
    private long computeExpiry(long refreshTime) {
        return System.currentTimeMillis() + (refreshTime / 2) * 1000;
    }

    /**
     * nextRefreshTime is left as it is; the interrupted thread clears refreshThread itself.
     */
    public synchronized void reset() {
        license = null;
        retryCount = 0;
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
    }

    /**
     * The fast path reads the field without the lock; only when it is null does the method refresh
     * under the lock, and any exception from refreshLicense reaches the caller.
     */
    public License getLicense() {
        License cachedLicense = license;
        if (cachedLicense == null) {
            synchronized (this) {
                scheduleRefresh();
                cachedLicense = license;
                // A thread is started only after a successful refresh and only when none is
                // running.
                if (license != null && refreshThread == null) {
                    refreshThread = new LicenseRefreshThread();
                    refreshThread.start();
                }
            }
        }
        return cachedLicense;
    }

    /**
     * Unlike getLicense, always contacts the server, even when a license is already held.
     */
    public synchronized License fetchLicense() {
        scheduleRefresh();
        if (license != null && refreshThread == null) {
            refreshThread = new LicenseRefreshThread();
            refreshThread.start();
        }
        return license;
    }

    /**
     * When refreshLicense throws, nextRefreshTime keeps its previous value.
     */
    private synchronized void scheduleRefresh() {
        long refreshInterval = refreshLicense();
        nextRefreshTime = computeExpiry(refreshInterval);
    }

    /**
     * Sends data in hex with the hardware hash and gets back a hex signature over it, which is
     * checked with the public key before it is returned; SneakyThrows lets the checked exceptions
     * escape undeclared, and the stored license is not changed.
     */
    @SneakyThrows
    public synchronized byte[] requestSignedResponse(byte[] data) {
        byte[] signature = null;

        HIA hwinfo = HIA.createInstance();
        if (hwinfo == null) {
            throw new Exception("hwinfo: Unexpected null reply received");
        } else {
            byte[] hash = hwinfo.getHash();

            License signedKey = LicenseKeyClient.requestLicense(LicenseServerSettings.getInstance(), LicenseServerSettings.getLicenseServerHost(),
                    LicenseServerSettings.getLicenseServerPort(), LicenseDrivers.forEdition(com.miremex.ui.LicenseManager.getEdition()),
                    DatatypeConverter.printHexBinary(hash), DatatypeConverter.printHexBinary(data), Map.of("computer", hostName, "user", userName));
            // An error reply, an empty signature, a missing public key and a failed verification
            // all throw.
            if (signedKey != null && !signedKey.hasError()) {
                String dataString = signedKey.getModelDataSignature();
                if (dataString != null && !"".equals(dataString)) {
                    signature = DatatypeConverter.parseHexBinary(dataString);
                    Signature sig = Signature.getInstance(new StringDecoder(new long[]{-3324808917914538811L,
                            -3115036010294539395L, 4790671793363594163L}).toString());
                    PublicKey publicKey = LicenseKeys.getPublicKey();
                    // the reply is always verified against the public key
                    if (publicKey == null) {
                        throw new Exception(new StringDecoder(new long[]{-5571480387105566096L,
                                -134190718694856357L, -760906591285061394L, 4561655504103821603L}).toString());
                    }
                    sig.initVerify(publicKey);
                    sig.update(data);
                    if (!sig.verify(signature)) {
                        throw new Exception(new StringDecoder(new long[]{-5571480387105566096L,
                                -134190718694856357L, -760906591285061394L, 4561655504103821603L}).toString());
                    }
                } else {
                    throw new Exception(new StringDecoder(new long[]{-5571480387105566096L, -134190718694856357L,
                            -760906591285061394L, 4561655504103821603L}).toString());
                }
            } else {
                throw new Exception(signedKey == null
                        ? "license: Unexpected null reply received"
                                : String.format("%s: %s", signedKey.getErrno(), signedKey.getMessage()));
            }
        }
        return signature;
    }

    @SneakyThrows
    private synchronized long refreshLicense() {
        HIA hwinfo = HIA.createInstance();
        if (hwinfo == null) {
            throw new Exception("hwinfo: Unexpected null reply received");
        } else {
            byte[] hash = hwinfo.getHash();
            StringBuilder randomString = new StringBuilder();
            // A 40-digit decimal nonce sent with the request and stored in the license's message
            // field after a successful reply.
            Random rand = new Random();
            for (int i = 0; i < 40; i++) {
                randomString.append(rand.nextInt(10));
            }
            String nonce = randomString.toString();
            License signedKey = LicenseKeyClient.requestLicense(LicenseServerSettings.getInstance(), LicenseServerSettings.getLicenseServerHost(),
                    LicenseServerSettings.getLicenseServerPort(), LicenseDrivers.forEdition(com.miremex.ui.LicenseManager.getEdition()),
                    DatatypeConverter.printHexBinary(hash), nonce, Map.of("computer", hostName, "user", userName));
            if (signedKey != null && !signedKey.hasError()) {
                signedKey.setMessage(nonce);
                license = signedKey;
                retryCount = 0;
                long refreshTime;
                try {
                    // The license info holds the refresh interval in seconds; text that is not a
                    // number is logged and the 15-second default is used.
                    refreshTime = Long.parseLong(signedKey.getLicenseInfo());
                } catch (NumberFormatException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    refreshTime = defaultRetryDelay;
                }
                return refreshTime;
            } else if (signedKey != null && isTimeoutLicense(signedKey) && retryCount < maxRetries) {
                retryCount++;
                return defaultRetryDelay;
            } else {
                throw new Exception(signedKey == null
                        ? "license: Unexpected null reply received"
                        : String.format("%s: %s", signedKey.getErrno(), signedKey.getMessage()));
            }
        }
    }

    /**
     * An errno that is not a number counts as no timeout.
     */
    private boolean isTimeoutLicense(License license) {
        boolean result = false;
        try {
            int code = Integer.parseInt(license.getErrno());
            result = (timeoutCode == code);
        } catch (NumberFormatException e) {
        }
        return result;
    }

}
