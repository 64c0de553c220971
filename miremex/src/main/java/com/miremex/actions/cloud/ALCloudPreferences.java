/*
 * Persists cloud login state in the MireMex preference store: the login, the remember-me flag,
 * session cookies as encrypted JSON, and per-model option flags. Cookie strings are encrypted on
 * save, then decrypted and parse-checked on load. On load an unreadable value is cleared, and a
 * plaintext value is re-encrypted in place. Model flags are kept as one string of id:flag pairs
 * joined by semicolons and parsed back into an ordered map.
 */
package com.miremex.actions.cloud;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DesStringCipher;
import com.miremex.util.ErrorHandlingUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.hc.client5.http.cookie.Cookie;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Cloud login data in the MireMex preference store. Cookies are kept encrypted, and "" means
 * logged out.
 */
public class ALCloudPreferences {
    /**
     * Always writes all three keys; callers pass "" as cookies to sign out.
     */
    public static void saveLoginPreferences(String login, boolean rememberMe, String cookiesStr) {
        IPreferenceStore store = MireMexPreferences.getPreferenceStore();

        store.setValue("MireMex.CloudLogin", login);
        store.setValue("MireMex.CloudRememberMe", rememberMe);
        saveAuthCookies(cookiesStr);
    }

    public static void saveAuthCookies(String cookies) {
        // Null or "" is stored without encryption, so "" keeps meaning logged out.
        if(cookies != null && !cookies.isEmpty()) {
            cookies = new DesStringCipher().encrypt(cookies);
        }
        MireMexPreferences.getPreferenceStore().setValue("MireMex.CloudCookies", cookies);
    }

    public static String loadCookies() {
        IPreferenceStore store = MireMexPreferences.getPreferenceStore();

        String cookieStr = store.getString("MireMex.CloudCookies");
        if(cookieStr == null || cookieStr.isEmpty()) { // not logged in
            return "";
        }

        String cookiesStrDecrypted = "";
        try { // try new logic
            // Parsing into cookies and discarding the array checks the format: a value that
            // decrypts but is not cookie JSON ends in the IOException branch.
            cookiesStrDecrypted = new DesStringCipher().decrypt(cookieStr);

            // Nameless cookies are only filtered from this check; the returned string is the full
            // decrypted JSON, including them.
            Stream.of(new ObjectMapper()
                    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(cookiesStrDecrypted, CookieDTO[].class))
                .filter(c -> c.getName() != null) // skip cookies without a name
                .map(CookieUtils::toCookie)
                .toArray(Cookie[]::new);

            return cookiesStrDecrypted;
        } catch (IOException ex) {
            // Jackson parse errors are IOExceptions; the stored value is cleared and "" returned.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Cookies are invalid");
            store.setValue("MireMex.CloudCookies", "");
        } catch (Exception ex) {
            // Any other failure is taken to mean plaintext JSON from the older format, parsed with
            // default settings, so an unknown property fails here.
            try {
                ErrorHandlingUtils.error(ex.toString());
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Old cookies format");

                // The encrypted copy is made before the parse check but is stored only if the
                // parse succeeds.
                String cookiesStrEncrypted = new DesStringCipher().encrypt(cookieStr);
                Stream.of(new ObjectMapper().readValue(cookieStr, CookieDTO[].class))
                        .map(CookieUtils::toCookie)
                        .toArray(Cookie[]::new);

                // store in a new format for next time
                store.setValue("MireMex.CloudCookies", cookiesStrEncrypted);
                // Returns the plaintext JSON as it was loaded.
                return cookieStr;
            } catch (Exception e) {
                // Readable in neither form: the value is cleared and "" returned.
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Cookies are invalid");
                store.setValue("MireMex.CloudCookies", "");
            }
        }
        return "";
    }

    public static Map<Long, Boolean> loadUploadModelSourcesStates() {
        return loadModelStates("MireMex.UploadModelSourcesStates");
    }

    public static Map<Long, Boolean> loadPublishModelStates() {
        return loadModelStates("MireMex.PublishModelStates");
    }

    private static Map<Long, Boolean> loadModelStates(String modelStatesID) {
        IPreferenceStore store = MireMexPreferences.getPreferenceStore();

        String modelsEnabledStr = store.getString(modelStatesID);
        Map<Long, Boolean> modelStates = new LinkedHashMap<>();
        if(modelsEnabledStr.length() == 0) {
            return modelStates;
        }
        // "12:true;7:false" gives {12=true, 7=false}, keeping the stored order.
        String[] modeStatesArr = modelsEnabledStr.split(";");
        for(String modelEnabledStr : modeStatesArr) {
            String[] modeStateArr = modelEnabledStr.split(":");
            // An entry without exactly one ":" is logged and skipped.
            if(modeStateArr.length != 2) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Incorrect state format");
                continue;
            }
            String modelId = modeStateArr[0];
            String uploadFlag = modeStateArr[1];
            try {
                // A non-numeric id throws and is skipped; Boolean.valueOf yields true only for
                // "true" in any case, and false for anything else.
                modelStates.put(Long.valueOf(modelId), Boolean.valueOf(uploadFlag));
            } catch (Throwable ex) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
            }
        }
        return modelStates;
    }

    public static void saveUploadModelSourcesStates(Map<Long, Boolean> modelStates) {
        saveModelStates("MireMex.UploadModelSourcesStates", modelStates);
    }

    public static void savePublishModelStates(Map<Long, Boolean> modelStates) {
        saveModelStates("MireMex.PublishModelStates", modelStates);
    }

    /**
     * Writes entries in the map's iteration order; an empty map writes "", which loads back as an
     * empty map.
     */
    private static void saveModelStates(String modelStatesID, Map<Long, Boolean> modelStates) {
        StringBuilder uploadModelSources = new StringBuilder();
        for(Map.Entry<Long, Boolean> entry : modelStates.entrySet()) {
            if(uploadModelSources.length() > 0) {
                uploadModelSources.append(";");
            }
            uploadModelSources.append(entry.getKey()).append(":").append(entry.getValue());
        }
        MireMexPreferences.getPreferenceStore().setValue(modelStatesID, uploadModelSources.toString());
    }
}
