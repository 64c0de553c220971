/*
 * Signs the user in and out of the cloud service and tracks whether the stored session cookies
 * still authorize API calls. Both sign-in paths, email and password through logIn and
 * browser-based through loginOAuth, write the cookies through ALCloudPreferences and then check
 * them against the server. That check updates the shared authorized flag and notifies registered
 * listeners only when the flag flips. Password login first makes a HEAD request through a TLS
 * context whose trust managers show a certificate dialog when validation fails. The single
 * INSTANCE also keeps per-model upload and publish option flags, which are loaded from preferences
 * on construction, and the upload flags are written back on each set.
 */
package com.miremex.actions.cloud;

import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.internal.util.HttpResponse;
import com.miremex.internal.util.JsonHttpClient;
import com.miremex.internal.util.HttpUtils;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.CloudPublishModel;
import com.miremex.ui.UiUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.engine.LRUCache;
import com.miremex.util.Logger;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.impl.cookie.BasicClientCookie;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.util.Timeout;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.javatuples.Pair;

public class ALCloudManager {
    /**
     * Delay between OAuth status polls; with authTimeoutMs at 60000, the loop in loginOAuth sleeps
     * at most 60 times.
     */
    private static final Integer pollIntervalMs = 1000;
    private static final Integer authTimeoutMs = 1000 * 60;

    public static final ALCloudManager INSTANCE = new ALCloudManager();

    /**
     * Result of the last cookie check; only updateAuthorization and validateCookies change it, and
     * they notify listeners when it flips.
     */
    private boolean authorized;
    /**
     * Plain list, so listeners are called in registration order on whatever thread ran the check,
     * and a listener added twice is notified twice.
     */
    private final List<AccountALCloudManagerListener> listeners = new ArrayList<>();    
    /**
     * Maps from model id to flag, seeded from preferences in the constructor; each LRUCache is
     * constructed with 50 as its argument.
     */
    private final Map<Long, Boolean> uploadModelSourcesStates = new LRUCache<>(50);
    private final Map<Long, Boolean> publishModelStates = new LRUCache<>(50);

    /**
     * Loads the saved model flags; INSTANCE is built when the class initialises, so the preference
     * store must be reachable by then.
     */
    public ALCloudManager() {
        uploadModelSourcesStates.putAll(ALCloudPreferences.loadUploadModelSourcesStates());
        publishModelStates.putAll(ALCloudPreferences.loadPublishModelStates());
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public String getUserName() {
        // Returns the stored login up to the first "@": "user@host" gives "user", a login with no
        // "@" is returned whole, and an empty login gives "".
        return MireMexPreferences.getPreferenceStore().getString("MireMex.CloudLogin").split("@")[0];
    }

    @SneakyThrows
    public Pair<Integer, String> logInByEmail(CloudPublishModel model) throws GeneralSecurityException {
        // On 200 the cookies are reloaded from preferences, so the model gets the decrypted JSON
        // that logIn just stored; any other code clears the model's cookies and marks it logged
        // out.
        Pair<Integer, String> res = logIn(model.login.getValue(), model.password.getValue(), model.rememberMe.getValue());
        if(res.getValue0() == 200) {
            String cookies = ALCloudPreferences.loadCookies();
            model.cookies.setValue(cookies);
            model.loggedIn.setValue(true);
        } else {
            model.cookies.setValue("");
            model.loggedIn.setValue(false);
        }
        
        return res;
    }
    
    @SneakyThrows
    public Pair<Integer, String> logIn(String login, String password, boolean rememberMe) throws IOException {
        String loginUrl = CloudEntrypoint.getServerHost() + "api/login";
        List<BasicNameValuePair> request = new ArrayList<>();
        request.add(new BasicNameValuePair("email", login));
        request.add(new BasicNameValuePair("password", password));
        // The "remember-me" field is sent only when checked; otherwise it is left out of the form.
        if(rememberMe) {
            request.add(new BasicNameValuePair("remember-me", "on"));
        }

        // The same 5-second timeout covers both the certificate probe and the login POST.
        Timeout timeout = Timeout.of(5, TimeUnit.SECONDS);

        // The HEAD probe runs before the credentials are posted, so a rejected server certificate
        // brings up the dialog at this step.
        connectWithCertificateCheck(loginUrl, timeout);

        HttpResponse response = HttpUtils.postListWithTimeout(loginUrl, request, timeout);
        int responseCode = response.getStatusCode();
        String cookies = "";
        // A 402 is raised as CloudExpirationDateException before preferences are written, so the
        // previously stored login data stays as it was.
        if(responseCode == 402) {
            throw new CloudExpirationDateException();
        }
        // Only on 200 are the client's cookies serialised to JSON; the cast expects each held
        // cookie to be a BasicClientCookie.
        if(responseCode == 200) {
            List<CookieDTO> cookiesDTO = HttpUtils.getCookies().stream()
                    .map(cookie -> CookieUtils.toCookieDTO((BasicClientCookie) cookie))
                    .collect(Collectors.toList());
            cookies = new ObjectMapper().writeValueAsString(cookiesDTO);
        }

        // Saved for every status other than 402, so a failed login stores "" as cookies and
        // thereby signs the user out.
        ALCloudPreferences.saveLoginPreferences(login, rememberMe, cookies);

        // Rechecks the stored cookies, updating the authorized flag; its result is not part of the
        // returned pair.
        updateAuthorization();

        return new Pair<>(responseCode, response.getReasonPhrase());
    }

    private void connectWithCertificateCheck(String loginUrl, Timeout timeout) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        // Passing a null keystore loads the platform default trust store; each X509TrustManager is
        // wrapped, and any other kind is left as it is.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        if (trustManagers != null) {
            for (int i = 0; i < trustManagers.length; i++) {
                TrustManager trustManager = trustManagers[i];
                if (trustManager instanceof X509TrustManager) {
                    trustManagers[i] = new CertificateCheckingTrustManager((X509TrustManager) trustManager);
                }
            }
        }
        // This context is used only for the HEAD probe; the POST that follows is made without it.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, trustManagers, null);

        HttpUtils.head(loginUrl, timeout, ctx);
    }

    /**
     * Delegates every server check to the platform manager; on failure it shows the certificate
     * details on the UI thread and then rethrows, so the dialog never turns a rejected chain into
     * an accepted one.
     */
    static class CertificateCheckingTrustManager implements X509TrustManager {
        private final X509TrustManager defaultTrustManager;

        CertificateCheckingTrustManager(X509TrustManager defaultTrustManager) {
            this.defaultTrustManager = defaultTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
            // we're connecting to the cloud, should never be used for server auth
        }

        @Override
        @SneakyThrows
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
            try {
                defaultTrustManager.checkServerTrusted(x509Certificates, s);
            } catch (CertificateException e) {
                // The first element of the chain is the server's own certificate, the one shown in
                // the dialog.
                X509Certificate cert = x509Certificates[0];
                String thumbprint = getCertificateThumbprint(cert);

                Display display = PlatformUI.getWorkbench().getDisplay();
                // syncExec runs the dialog on the UI thread, and the handshake thread waits until
                // that runnable returns.
                display.syncExec(() -> {
                    CheckCloudCertificateDialog dialog =
                            new CheckCloudCertificateDialog(cert, thumbprint, e.getMessage(), display.getActiveShell());
                    dialog.open();
                });
                throw e;
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * Listener of changes in cloud auth status
     */
    public interface AccountALCloudManagerListener {
        /**
         * Receives the new value each time the flag flips.
         */
        void authorizedChanged(boolean authorized);
    }

    /**
     * SHA-1 digest of the DER encoding as uppercase hex, 40 characters; any failure is reported
     * and "" is returned.
     */
    private static String getCertificateThumbprint(X509Certificate cert) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] der = cert.getEncoded();
            md.update(der);
            byte[] digest = md.digest();
            char[] chars = Hex.encodeHex(digest);
            return String.valueOf(chars).toUpperCase();
        } catch (Exception e) {
            ErrorHandlingUtils.error(e.getMessage());
        }
        return "";
    }

    @SneakyThrows
    public Pair<Integer, String> loginOAuth(IProgressMonitor proggressMonitor) {
        // The random id stays local: only its SHA3-256 hex hash goes into the browser URL, and the
        // raw value is later posted to claim the session.
        String sessionRaw = UUID.randomUUID().toString();
        String sessionHash = new DigestUtils("SHA3-256").digestAsHex(sessionRaw);

        UiUtils.openUrl(CloudEntrypoint.getServerHost() + "api/external-auth/auth?sessionHash=" + sessionHash);

        int time = 0;

        // Stops on cancel or once the summed sleeps reach 60000 ms; time spent in the requests
        // themselves is not counted.
        while(!proggressMonitor.isCanceled() && time < authTimeoutMs) {
            Thread.sleep(pollIntervalMs);
            time += pollIntervalMs;

            HttpResponse statusResponse =
                    HttpUtils.get(CloudEntrypoint.getBaseApiURL() + "external-auth/session/status?sessionHash=" + sessionHash);
            // Any non-200 status ends the login at once with that code and reason.
            if(statusResponse.getStatusCode() != 200) {
                ErrorHandlingUtils.log(String.format("Check status response code :: %d", statusResponse.getStatusCode()));
                return new Pair<>(statusResponse.getStatusCode(), statusResponse.getReasonPhrase());
            }
            // The body is a boolean that may arrive as a quoted JSON string; quotes are stripped
            // so both "true" and "\"true\"" count, and anything else keeps polling.
            if(!Boolean.parseBoolean(statusResponse.getBody().replace("\"", ""))) {
                ErrorHandlingUtils.log("Waiting for login...");
                continue;
            }

            // Host used as the domain of each rebuilt cookie.
            String cloudHost = new URL(CloudEntrypoint.getServerHost()).getHost();
            List<String> listCookies = new ArrayList<>();
            // A holder is needed because the response handler lambda cannot assign a local
            // variable.
            AtomicReference<Pair<Integer, String>> errorResponse = new AtomicReference<>();

            HttpUtils.clearCookies();
            // The raw id is put into the JSON by concatenation; a UUID string holds only hex
            // digits and hyphens, so no escaping is required.
            String sessionJson = "{\"sessionRaw\" : \"" + sessionRaw + "\"}";
            HttpResponse tokenResponse = HttpUtils.postJson(
                    CloudEntrypoint.getBaseApiURL() + "external-auth/session",
                    sessionJson,
                    response -> {
                        if(response.getCode() != 200) {
                            ErrorHandlingUtils.log(String.format("Auth token response code :: %d", response.getCode()));
                            errorResponse.set(new Pair<>(response.getCode(), response.getReasonPhrase()));
                        }
                        listCookies.addAll(
                            Arrays.stream(response.getHeaders("Set-Cookie"))
                                .map(Header::getValue)
                                .collect(Collectors.toList())
                        );
                        // No Set-Cookie header overrides any earlier error with (400, ""), even
                        // after a non-200 code.
                        if(listCookies.isEmpty()) {
                            errorResponse.set(new Pair<>(400, ""));
                        }
                    }
            );
            if(errorResponse.get() != null) {
                // Logs the status of the returned response, while the recorded pair is what is
                // returned.
                ErrorHandlingUtils.log(String.format("Auth token response code :: %d", tokenResponse.getStatusCode()));
                return errorResponse.get();
            }

            List<CookieDTO> listServerCookies = new ArrayList<>();
            for(String cookie : listCookies) {
                try {
                    // Keeps only "name=value" before the first ";" and splits once, so "S=ab=;
                    // Path=/" gives name S and value "ab="; a header with no "=" throws, is logged
                    // and skipped.
                    String[] parts = cookie.split(";")[0].split("=", 2);
                    listServerCookies.add(new CookieDTO(parts[0], parts[1], cloudHost, null, "/", false));
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
            String cookies = new ObjectMapper().writeValueAsString(listServerCookies);
            // Returns from the first poll that reports true; persisting and checking the cookies
            // is left to validateCookies.
            return validateCookies(cookies);
        }
        // (-1, "") means the user cancelled or the poll time ran out.
        return new Pair<>(-1, "");
    }

    @SneakyThrows
    private Pair<Integer, String> validateCookies(String cookies) {
        // Cookies are saved with an empty login before the check; they stay stored unless the
        // server answers with a code other than 200 or 404.
        ALCloudPreferences.saveLoginPreferences("", true, cookies);

        boolean isAuthorized = false;
        CloudEntrypoint.CheckResult checkResult = CloudEntrypoint.CheckResult.NONE;
        HttpURLConnection conn = null;
        try {
            if(!"".equals(cookies)) {
                // Checks the cookies passed in rather than the stored value.
                conn = CloudRestHandler.createConnection("api/current_user", false, cookies);
                int responseCode = conn.getResponseCode();
                switch(responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        isAuthorized = true;
                        String response = readResponseBody(conn);
                        ErrorHandlingUtils.log(response);
                        String userEmail = JsonHttpClient.getInstance()
                                .readObject(response, UserLoginDTO.class).getEmail();
                        ALCloudPreferences.saveLoginPreferences(userEmail, true, cookies);
                        checkResult = CloudEntrypoint.CheckResult.OK;
                        break;
                    // 404 still counts as authorized, reported as NOT_FOUND.
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        isAuthorized = true;
                        checkResult = CloudEntrypoint.CheckResult.NOT_FOUND;
                        break;
                    default:
                        checkResult = CloudEntrypoint.CheckResult.CONNECTION_ERROR;
                        // Any other code clears the stored cookies directly in the store.
                        MireMexPreferences.getPreferenceStore().setValue("MireMex.CloudCookies", "");
                        ErrorHandlingUtils.log(String.format("Cookies are not valid! \"%s\" response code: %d",
                                conn.getURL(),
                                responseCode));
                }
            }
        } finally {
            // Runs even if the request throws, so the flag always matches this check; with ""
            // cookies it ends false.
            if(authorized != isAuthorized) { // changed
                authorized = isAuthorized;
                notifyListeners();
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
        // Always 200; callers must read the second element for the outcome: "OK", "NOT_FOUND",
        // "CONNECTION_ERROR", or "NONE" when cookies were "".
        return new Pair<>(200, checkResult.toString());
    }

    @SneakyThrows
    public void signOut() {
        IPreferenceStore store = MireMexPreferences.getPreferenceStore();
        String cookiesStr = ALCloudPreferences.loadCookies();
        // With no stored cookies the server is skipped and only local state is cleared.
        if(cookiesStr != null && !cookiesStr.isEmpty()) {
            int status = -1;
            try {
                // Stored cookies are loaded into the client so the logout POST carries the
                // session; unknown JSON properties are ignored.
                HttpUtils.addCookies(
                        Stream.of(new ObjectMapper()
                                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                                .readValue(cookiesStr, CookieDTO[].class))
                                .map(CookieUtils::toCookie)
                                .toArray(Cookie[]::new)
                );
                status = HttpUtils.post(CloudEntrypoint.getServerHost() + "api/logout").getStatusCode();
            } catch (Exception e) {
                // ignore
            }
            // Any exception leaves status at -1, so only an HTTP error status throws; then the
            // preferences below are not cleared and the user stays signed in locally.
            if (status >= 400) {
                throw new IOException("HTTP status " + status);
            }
        }

        // Keeps the login, turns remember-me off and stores "" as cookies.
        ALCloudPreferences.saveLoginPreferences(
            store.getString("MireMex.CloudLogin"),
            false, "");
        // With "" cookies this sets the flag to false and notifies listeners if it was true.
        updateAuthorization();
    }

    /**
     * Checks stored cookies against "models"; writes the outcome only into data and leaves the
     * authorized flag untouched. With no cookies it returns -1 and does not touch data.
     */
    public int refreshAuthorization(CloudPublishModel data) throws IOException {
        HttpURLConnection connection;
        String cookies = ALCloudPreferences.loadCookies();
        int responseCode = -1;

        if (!"".equals(cookies)) {
            connection = CloudRestHandler.createConnection("models", true, cookies);
            try {
                responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    data.loggedIn.setValue(true);
                    data.cookies.setValue(cookies);
                } else {
                    data.loggedIn.setValue(false);
                    data.cookies.setValue("");
                }
            } finally {
                connection.disconnect();
            }
        }
        return responseCode;
    }

    /**
     * Sends no cookies; any exception or non-200 status gives false. On 200 it also stores the
     * feature list in CloudEntrypoint.
     */
    public boolean checkIsFeatureSupportedSafe(CloudEntrypoint.APIFeature feature) {
        HttpURLConnection conn = null;
        try {
            conn = CloudRestHandler.createConnection("api/features", false, "");
            if(conn.getResponseCode() != 200) {
                return false;
            }
            String response = readResponseBody(conn);
            CloudEntrypoint.setSupportedFeatures(response);
            return CloudEntrypoint.isFeatureAvailable(feature);
        } catch(Exception e) {
            ErrorHandlingUtils.log(e);
        } finally {
            if(conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    @SneakyThrows
    public Pair<CloudEntrypoint.CheckResult, String> updateAuthorization() {
        boolean isAuthorized = false;
        CloudEntrypoint.CheckResult checkResult = CloudEntrypoint.CheckResult.NONE;
        String errorMessage = null;
        HttpURLConnection conn = null;
        try {
            String cookies = ALCloudPreferences.loadCookies();
            // With no stored cookies no request is made: the result is NONE and the flag ends
            // false.
            if(!"".equals(cookies)) {
                conn = CloudRestHandler.createConnection("api/features", false, cookies);
                int responseCode = conn.getResponseCode();
                switch(responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        isAuthorized = true;
                        errorMessage = readResponseBody(conn);
                        checkResult = CloudEntrypoint.CheckResult.OK;
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        isAuthorized = true;
                        checkResult = CloudEntrypoint.CheckResult.NOT_FOUND;
                        break;
                    default:
                        checkResult = CloudEntrypoint.CheckResult.CONNECTION_ERROR;
                        // As in validateCookies, an unexpected code clears the stored cookies.
                        MireMexPreferences.getPreferenceStore().setValue("MireMex.CloudCookies", "");
                        ErrorHandlingUtils.log(String.format("Cookies are not valid! \"%s\" response code: %d",
                                conn.getURL(),
                                responseCode));
                }
            }
        } finally {
            if(authorized != isAuthorized) { // changed
                authorized = isAuthorized;
                notifyListeners();
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
        return new Pair<>(checkResult, errorMessage);
    }

    @SneakyThrows
    private static String readResponseBody(HttpURLConnection connection) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            // Lines are joined without separators, so line breaks in the body are dropped.
            return reader.lines().collect(Collectors.joining());
        }
    }

    /**
     * Get UploadModelSources upload state for model.
     *
     * @param model the model
     * @return true if model sources will be uploaded, false if not, null if no state is saved
     */
    public Boolean getUploadModelSourcesState(OMModel model) {
        return uploadModelSourcesStates.get(model.getId());
    }

    /**
     * save state of UploadModelSources for model
     *
     * @param model the model
     * @param state true if model sources will be uploaded, false if not
     */
    public void setUploadModelSourcesState(OMModel model, boolean state) {
        // The whole map is rewritten to preferences on every call.
        uploadModelSourcesStates.put(model.getId(), state);
        ALCloudPreferences.saveUploadModelSourcesStates(uploadModelSourcesStates);
    }

    /**
     * Get publish model option state for model.
     *
     * @param model the model
     * @return the saved publish model option state, null if no state is saved
     */
    public Boolean getPublishModelState(OMModel model) {
        return publishModelStates.get(model.getId());
    }

    public void addListener(AccountALCloudManagerListener listener) {
        // No duplicate check; see the note on the list field.
        listeners.add(listener);
    }

    public void removeListener(AccountALCloudManagerListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for(AccountALCloudManagerListener listener : listeners) {
            listener.authorizedChanged(authorized);
        }
    }
}
