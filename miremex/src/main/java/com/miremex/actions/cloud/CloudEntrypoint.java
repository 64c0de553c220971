/*
 * Holds process-wide static state about the configured cloud server: the cached version string,
 * the set of feature names the server reported, and the API version chosen from them.
 * setSupportedFeatures fills the feature set and then picks the newest APIVersionEnum whose
 * feature is in it. getURL and APIVersionIsOld read that choice, so both reflect the default until
 * features are set. getServerHost reads preferences on every call and throws when the cloud is
 * disabled, and every URL builder and fetch goes through it. fetchResource turns one HTTP GET into
 * a CheckResult and serves both the version lookup and the availability check.
 */
package com.miremex.actions.cloud;

import com.miremex.internal.util.HttpResponse;
import com.miremex.internal.util.HttpUtils;
import com.miremex.internal.util.JsonHttpClient;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DialogMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.javatuples.Pair;

/**
 * Class responsible to obtain information about MireMex Cloud server and do pre checks
 */
public class CloudEntrypoint {
	private static final String JAVA_PREFIX = "java@";
	private static final String API_PREFIX = "AL_API@";
	private static final String VERSION_FILE = "version.txt";
	private static final String API_BASE_PATH = "api/";
	public static final String FEATURES_ENDPOINT = API_BASE_PATH + "features";
	public static final String LOGIN_ENDPOINT = API_BASE_PATH + "login";
	public static final String LOGOUT_ENDPOINT = API_BASE_PATH + "logout";
	public static final String CURRENT_USER_ENDPOINT = API_BASE_PATH + "current_user";
	public static final String CONFIRM_AUTH_URL = API_BASE_PATH + "external-auth/auth?sessionHash=";
	public static final String CHECK_AUTH_STATUS_REQUEST = "external-auth/session/status?sessionHash=";
	public static final String GET_AUTH_TOKEN_REQUEST = "external-auth/session";

	/**
	 * This enum contains possible responses from the MireMex Cloud server on initial requests
	 */
	public enum CheckResult {
		OK, NOT_FOUND, CONNECTION_ERROR, NONE
	}

	/**
	 * This enum contains available Versions of Cloud API features.
	 */
	public enum APIVersionEnum {

		/**
		 * Declared oldest first, because getLatest and getVersionsFromLatest rely on declaration
		 * order, so a newer version has to be appended at the end.
		 */
		V_8_8_0(APIFeature.API_V_8_8_0, "8.8.0"), V_8_8_1(APIFeature.API_V_8_8_1, "8.8.1");

	/**
	 * Feature name whose presence in the server's list marks this version as supported.
	 */
	private final APIFeature feature;
		private final String versionName;
		
		private APIVersionEnum(APIFeature feature, String versionName) {
			this.feature = feature;
			this.versionName = versionName;
		}

		@Override
		public String toString() {
			return this.versionName;
		}

		public static APIVersionEnum getLatest() {
			// The last declared constant, which is V_8_8_1 here.
			return values()[values().length - 1];
		}

		public static APIVersionEnum[] getVersionsFromLatest() {
			// values() returns a fresh array on each call and Arrays.asList is a view over it, so
			// reversing the list reverses this array in place without changing the enum's own
			// order; the result is {V_8_8_1, V_8_8_0}.
			APIVersionEnum[] apives = values();
			Collections.reverse(Arrays.asList(apives));
			return apives;
		}
	}

	public enum APIFeature {
		FILE_AS_OUTPUT("file_as_output"),
		JAVA8_SUPPORT("java@8"),
		JAVA11_SUPPORT("java@11"),
		JAVA17_SUPPORT("java@17"),
		API_V_8_0_2("AL_API@8_0_2"),
		API_V_8_1_0("AL_API@8_1_0"),
		API_V_8_2_0("AL_API@8_2_0"),
		API_V_8_3_0("AL_API@8_3_0"),
		API_V_8_8_0("AL_API@8_8_0"),
		API_V_9_0_0("AL_API@9_0_0"),
		API_V_8_8_1("AL_API@8_8_1"),
		ANIMATION_UPLOAD("webjar_upload"),
		EXTERNAL_AUTH("external_auth");

		private final String featureName;
		/**
		 * Maps each wire name to its constant and is filled once in the static block below; a name
		 * with no constant maps to null.
		 */
		private static final Map<String, APIFeature> featuresByName = new HashMap<>();

		static {
			for (APIFeature feature: APIFeature.values()) {
				featuresByName.put(feature.featureName, feature);
			}
		}
		
		APIFeature(String featureName) {
			this.featureName = featureName;
		}
		
		@Override
		public String toString() {
			return this.featureName;
		}
		
		public static APIFeature findByName(String featureName) {
			// Returns null for a name with no constant, for example "java@21".
			return featuresByName.get(featureName);
		}
	}

	/**
	 * Empty means not yet fetched or the last fetch failed; a fetched value is stored with a
	 * leading space.
	 */
	private static String cloudVersion = "";
    private static final APIVersionEnum DEFAULT_API_VERSION = APIVersionEnum.V_8_8_0;
    private static APIVersionEnum apiVersion = DEFAULT_API_VERSION;
    /**
     * Null until setSupportedFeatures receives a non-empty payload; while it is null, every
     * feature check returns false.
     */
    private static Set<String> supportedFeatures = null;

    public static String getCloudVersion() {
		// A fetch happens only while nothing is cached, so a failed fetch is retried on the next
		// call and a success is kept from then on.
		if (cloudVersion.trim().isEmpty()) {
			Pair<CheckResult, String> pair = fetchResource(CloudEntrypoint.getServerHost(), VERSION_FILE);
			CheckResult result = pair.getValue0();
			if (result == CheckResult.OK) {
				String cloudVersionObtained = pair.getValue1();
				// For example, a body of "8.8.1\n" is stored as " 8.8.1".
				cloudVersion = " " + cloudVersionObtained.trim();
			} else {
				String message = String.format("Cloud version is not obtained, because \"%s%s\" returns %s code", CloudEntrypoint.getServerHost(), VERSION_FILE, result);
				ErrorHandlingUtils.log(message);
				cloudVersion = "";
			}
		}
		return cloudVersion;
	}
	
	private static void selectApiVersion() {
        // Walks from newest to oldest and stops at the first supported version; if none matches,
        // apiVersion keeps whatever value it already had.
        for (APIVersionEnum version : APIVersionEnum.getVersionsFromLatest()) {
            if (isVersionSupported(version)) {
                apiVersion = version;
                break;
            }
        }
    }

    public static APIVersionEnum getAPIVersion() {
        return apiVersion;
	    }

    public static boolean APIVersionIsOld(){
		// True whenever the selected version is not the last declared one, including when no
		// features have arrived and the default V_8_8_0 is in use.
		return ! apiVersion.equals(APIVersionEnum.getLatest());
	}

    public static boolean isJavaVersionSupported(String version) {
        // Builds the feature name from the prefix, so "17" gives "java@17" (JAVA17_SUPPORT); a
        // version with no matching constant yields null and therefore false.
        return isFeatureAvailable(APIFeature.findByName(JAVA_PREFIX + version));
    }

    public static boolean isFeatureAvailable(APIFeature feature) {
    	// Compares by wire name because the set holds the raw strings from the server, which can
    	// include names with no APIFeature constant.
    	return supportedFeatures != null && feature != null && supportedFeatures.contains(feature.featureName);
    }

    private static boolean isVersionSupported(APIVersionEnum version) {
        return version != null && isFeatureAvailable(version.feature);
    }

	/**
	 * Depending on chosen server (MireMexCloud or PrivateCloud) in
	 * MireMex Preferences, the host of the needed server is returned
	 *
	 * @return server host
	 */
	public static final String getServerHost() {
		// Preferences are read on each call, so a change of server takes effect at once; a
		// disabled cloud reaches every caller as an unchecked exception.
		if (!MireMexPreferences.getPreferenceStore().getBoolean("MireMex.EnableMireMexCloud")) {
			throw new RuntimeException(DialogMessages.cloudDisabled);
		} else if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.UsePrivateCloud")) {
			return MireMexPreferences.getPreferenceStore().getString("MireMex.PrivateCloudHost");
		} else {
			return MireMexPreferences.getPreferenceStore().getString("MireMex.CloudHost");
		}
	}
	
	public static final String getBaseApiURL() {
		// Nothing is inserted between host and path, so the stored host has to end with a slash; a
		// host H yields H + "api/".
		return String.format("%s%s", CloudEntrypoint.getServerHost(), API_BASE_PATH);
	}

	/*
	 * Returns url of server host and current api version
	 */
	public static final String getURL() {
		// Uses the version's toString, so once 8.8.1 is selected the result is H + "api/8.8.1/".
		return String.format("%s%s/", CloudEntrypoint.getBaseApiURL(), CloudEntrypoint.getAPIVersion());
	}

	/*
	 * Returns response body for given request if everything is ok, otherwise an
	 * error code. Special code NOT_FOUND is used in case of absence of the requested resource.
	 */
	private static Pair<CheckResult, String> fetchResource(String serverHost, String request) {
		try {
			String url = String.format("%s%s", serverHost, request);
			HttpResponse response = HttpUtils.get(url);
			int statusCode = response.getStatusCode();
			
			// Every non-200 status is logged; 404 is kept separate so callers can tell a server
			// that answered without the resource from a failure.
			if (statusCode != 200) {
				ErrorHandlingUtils.log(String.format("%s response code :: %d", url, statusCode));
				if (statusCode == 404) {
					return new Pair<>(CheckResult.NOT_FOUND, null);
				} else {
					return new Pair<>(CheckResult.CONNECTION_ERROR, null);
				}
			}
			return new Pair<>(CheckResult.OK, response.getBody());
		} catch (Exception e) {
			// Exceptions from the request, such as an unreachable host, are reported as
			// CONNECTION_ERROR instead of being thrown.
			ErrorHandlingUtils.log(e);
			return new Pair<>(CheckResult.CONNECTION_ERROR, null);
		}
	}

	/*
	 * This method checks whether user can successfully make server request
	 * 
	 * @return true if server responded positively, so cloud is available.
	 */
	public static boolean isCloudAvailable() {
		Pair<CheckResult, String> pair = fetchResource(CloudEntrypoint.getServerHost(), VERSION_FILE);
		// NOT_FOUND still counts as available because the server answered; only other statuses and
		// exceptions mean the cloud is unavailable.
		return pair.getValue0() == CheckResult.OK || pair.getValue0() == CheckResult.NOT_FOUND;
	}

	/*
	 * Obtains available cloud features from features json sent by cloud. Based on obtained json selects the latest
	 * supported API feature version.
	 * If featuresJSON is null or empty, clears the features and restores the default API version.
	 */
	public static void setSupportedFeatures(String featuresJSON) {
		// Null or empty input puts the state back to what it was before any features arrived.
		if (featuresJSON == null || featuresJSON.isEmpty()) {
			supportedFeatures = null;
			apiVersion = DEFAULT_API_VERSION;
		} else {
			try {
				JsonHttpClient httpClient = JsonHttpClient.getInstance();
				String[] supportedFeaturesArr = httpClient.readObject(featuresJSON, String[].class);
				supportedFeatures = new HashSet<>();
				Collections.addAll(supportedFeatures, supportedFeaturesArr);
				// FILE_AS_OUTPUT is added whatever the server sent, so it reports as available as
				// soon as any payload is parsed.
				supportedFeatures.add(APIFeature.FILE_AS_OUTPUT.toString());
				// Must run after the set is filled, because the selection reads from it.
				selectApiVersion();
			} catch (Exception e) {
				// If readObject throws, supportedFeatures is never reassigned, so the previous set
				// and API version stay in place.
				ErrorHandlingUtils.log(e);
			}
		}
	}

}
