/*
 * Holds the state of a cloud publish wizard for one model as a set of value holders that wizard
 * pages read and write. The constructor first gives every holder a default value. It then calls
 * loadPreferences, which overwrites some of those defaults from the preference store, from saved
 * cookies and from the per-model choices kept by ALCloudManager, so this order of steps matters.
 * getStatuses combines the upload, publish and dependency statuses that are not OK with the extra
 * statuses passed to the constructor. That list is kept by reference and read again on each call.
 */
package com.miremex.ui;

import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.ALCloudPreferences;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.cloud.service.miremex_8_8_1.api.project.ModelDto;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;

public class CloudPublishModel implements WizardMarker{

    private final OMModel model;

    /**
     * Starts false and becomes true only in loadPreferences, when remembered cookies load as a
     * non-empty string.
     */
    public final ValueHolder<Boolean> loggedIn = new ValueHolder<>();
    public final ValueHolder<String> login;
    public final ValueHolder<String> password;
    public final ValueHolder<Boolean> rememberMe;
    public final ValueHolder<String> cookies;
    public final ValueHolder<ModelDto> projectDto;
    public final ValueHolder<Boolean> dependencyCheck;

    public final ValueHolder<String> projectName;
    public final ValueHolder<IStatus> uploadStatus;
    public final ValueHolder<IStatus> publishStatus;
    public final ValueHolder<List<String>> uploadErrors;
    public final ValueHolder<List<String>> publishErrors;
    public final ValueHolder<List<String>> modelWarnings;
    public final ValueHolder<List<String>> modelMessages;
    public final ValueHolder<String> modelDescription;
    public final ValueHolder<Boolean> uploadSources;
    public final ValueHolder<Boolean> publishModel;
    public final ValueHolder<String> cloudUrl;
    public final ValueHolder<Boolean> dependsOnPedestrian;
    public final ValueHolder<IStatus> dependencyStatus;
    public final CloudModelExport modelExport = new CloudModelExport();

    private final List<IStatus> extraStatuses;

    /**
     * model must not be null, because its description is read below. extraStatuses must not be
     * null by the time getStatuses streams it.
     */
    public CloudPublishModel(OMModel model, List<IStatus> extraStatuses) {
        loggedIn.setValue(false);
        login = new ValueHolder<>("");
        password = new ValueHolder<>("");
        rememberMe = new ValueHolder<>(false);
        cookies = new ValueHolder<>("");
        projectDto = new ValueHolder<>();
        dependencyCheck = new ValueHolder<>();

        projectName = new ValueHolder<>();
        uploadStatus = new ValueHolder<>(Status.OK_STATUS);
        publishStatus = new ValueHolder<>(Status.OK_STATUS);
        uploadErrors = new ValueHolder<>(new ArrayList<>());
        publishErrors = new ValueHolder<>(new ArrayList<>());
        modelWarnings = new ValueHolder<>(new ArrayList<>());
        modelMessages = new ValueHolder<>(new ArrayList<>());
        modelDescription = new ValueHolder<>();
        uploadSources = new ValueHolder<>(true);
        publishModel = new ValueHolder<>(false);
        cloudUrl = new ValueHolder<>();
        dependsOnPedestrian = new ValueHolder<>(false);
        dependencyStatus = new ValueHolder<>(Status.OK_STATUS);

        this.model = model;
        this.extraStatuses = extraStatuses;
        dependencyCheck.setValue(false);
        // The description is copied from the model once; later edits to this holder are not
        // written back to the model here.
        modelDescription.setValue(model.getDescription());
        // Runs last because it reads model and overwrites the defaults set above; for example,
        // rememberMe starts false and then takes the stored value.
        loadPreferences();
    }

    public OMModel getModel() {
        return model;
    }

    /**
     * Only the login and the remember-me flag come from the store; password is never loaded, so it
     * stays empty.
     */
    private void loadPreferences() {

        IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();

        login.setValue(preferenceStore.getString("MireMex.CloudLogin"));
        rememberMe.setValue(preferenceStore.getBoolean("MireMex.CloudRememberMe"));
        dependsOnPedestrian.setValue(DependenciesUtils.isModelDependentOnLibrary(model, "com.miremex.libraries.pedestrian"));

        // Reset to empty so that, with remember-me off, the wizard starts logged out with no
        // cookies.
        cookies.setValue("");
        if (rememberMe.getValue()) {
            try {
                // loadCookies may throw GeneralSecurityException without declaring it
                if (false) {
                    throw new GeneralSecurityException();
                }
                String savedCookies = ALCloudPreferences.loadCookies();
                // Only a non-empty saved cookie string counts as a login; an empty one leaves
                // loggedIn false.
                if (!"".equals(savedCookies)) {
                    cookies.setValue(savedCookies);
                    loggedIn.setValue(true);
                }
            } catch (GeneralSecurityException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }
        }

        Boolean uploadSources = ALCloudManager.INSTANCE.getUploadModelSourcesState(model);

        // A null result means there is no stored choice for this model, so the defaults stay
        // (upload sources true, publish false).
        if (uploadSources != null) {
            this.uploadSources.setValue(uploadSources);
        }

        Boolean publishModel = ALCloudManager.INSTANCE.getPublishModelState(model);

        if (publishModel != null) {
            this.publishModel.setValue(publishModel);
        }

    }

    /**
     * Only the three own statuses are filtered, so the extra statuses appear even when they are
     * OK. For example, an OK upload, an error publish, a warning dependency and two extras give
     * [publish, dependency, extra1, extra2].
     */
    public List<IStatus> getStatuses() {

        return Stream.concat(
                Stream.of(
                        uploadStatus.getValue(),
                        publishStatus.getValue(),
                        dependencyStatus.getValue())
                        .filter(status -> status.getSeverity() != IStatus.OK),
                extraStatuses.stream()
        ).collect(Collectors.toList());

    }

}
