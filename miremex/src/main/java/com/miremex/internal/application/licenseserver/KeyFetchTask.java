/*
 * Fetches a license key pair from the configured license server for one computer and user, as a
 * runnable for Eclipse progress dialogs. Callers construct it with the host and user names,
 * execute run, then read the two stored values through the getters.
 */
package com.miremex.internal.application.licenseserver;

import com.miremex.ui.LicenseKeyClient;
import com.miremex.ui.LicenseServerSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class KeyFetchTask implements IRunnableWithProgress {

    private String firstKey;
    private String secondKey;
    private String hostName;
    private String userName;

    public KeyFetchTask(String hostName, String userName) {
        this.hostName = hostName;
        this.userName = userName;
    }

    @Override
    @SneakyThrows
    public void run(IProgressMonitor monitor) {
        try {
            // Map.of rejects null, so a null hostName or userName fails here and is handled like
            // any request failure.
            Key key = LicenseKeyClient.requestKey(LicenseServerSettings.getInstance(), LicenseServerSettings.getLicenseServerHost(),
                    LicenseServerSettings.getLicenseServerPort(), Map.of("computer", hostName, "user", userName));
            firstKey = key.getFirstValue();
            secondKey = key.getSecondValue();
        } catch (Exception ex) {
            // Every failure leaves run as an InvocationTargetException, thrown undeclared through
            // Lombok's SneakyThrows.
            throw new InvocationTargetException(ex);
        }
    }

    public String getFirstKey() {
        return firstKey;
    }

    public String getSecondKey() {
        return secondKey;
    }
}
