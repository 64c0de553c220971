/*
 * Wizard page where the user names a new experiment, picks a root active object class from the
 * model and chooses an experiment type. From that choice it decides whether the wizard may finish
 * here or must go on to further pages. Loading the class runs a license check in the static block,
 * which sets the shared featureEnabled flag that isEditionRestricted reads later. createControl
 * must run before the getters, because they read the selection panel it builds. Parameter checks
 * use the class named in the combo, looked up again by name on each call.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.NewExperimentComposite.ExperimentType;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ExperimentWizardPage extends WizardPage {

    private NewExperimentComposite selectionPanel;
    
    private OMModel model;
    
    /**
     * Set once in the static initializer from the license modification code and read by
     * isEditionRestricted.
     */
    private static final Boolean featureEnabled;
    
    static {
        LicenseContent lc = null;
        // Loops until some key mode yields license content. Any failure is logged and shows a
        // retry prompt, then the loop tries again. Class loading therefore does not finish until
        // content is obtained or an exception escapes from the retry handling.
        while (lc == null) {
            try {
                // Key modes 1 and 4 take the content directly from the UI-side license manager.
                if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {
                    lc = com.miremex.ui.LicenseManager.getLicense().getContent();
                } else if (LicenseKeyConfig.getKeyMode() == 3) {
                    // Mode 3 verifies the stored license message against its hex-encoded signature
                    // with the public key. It then deserializes the license data and compares its
                    // hardware hash with this machine's.
                    final LicenseManager lm = LicenseManager.getInstance();
                    final License l = lm.getLicense();
                    
                    byte[] signatureBytes = DatatypeConverter.parseHexBinary(l.getModelDataSignature());
                    byte[] signedBytes = DatatypeConverter.parseHexBinary(l.getMessage());
                    
                    Signature sgn = Signature.getInstance((new StringDecoder(new long[]{-3324808917914538811L,-3115036010294539395L,4790671793363594163L})).toString());
                    PublicKey key = LicenseKeys.getPublicKey();
                    // Without a public key the signature is not checked at all. A failed
                    // verification throws, so the catch block handles it like any other failure.
                    if (key != null) {
                        sgn.initVerify(key);
                        sgn.update(signedBytes);
                        final boolean verify = sgn.verify(signatureBytes);
                        if (!verify) {
                            throw new Exception();
                        }
                    }
                    final byte[] contentBytes = DatatypeConverter.parseHexBinary(l.getLicenseData());
                    ObjectInputStream os = new ObjectInputStream(new ByteArrayInputStream(contentBytes));
                    LData lData = (LData) os.readObject();
                    HIA hi = HIA.createInstance();
                    // The license must carry this machine's hardware hash. The check is skipped
                    // when HIA.createInstance returns null.
                    if (hi != null && !Arrays.equals(hi.getHash(), lData.getHardwareInformationHash())) {
                        throw new Exception();
                    }
                    // The deserialized data becomes the extra payload of a fresh LicenseContent,
                    // which is where the feature code is read after the loop.
                    lc = new LicenseContent();
                    lc.setExtra(lData);
                } else if (LicenseKeyConfig.getKeyMode() == 2) {
                    // Mode 2 uses the dongle under a lock on the Dongle class, so only one thread
                    // talks to it at a time. A 40-digit random challenge is sent with the hardware
                    // hash, and the returned signature is checked against that challenge. After
                    // that the license content is read from the dongle.
                    synchronized (Dongle.class) {
                        Dongle js = Dongle.find(DongleSession.VENDOR_CODE);
                        final DongleSession st = new DongleSession(js);
                        StringBuilder builder = new StringBuilder();
                        Random random = new Random();
                        for (int i = 0; i < 40; ++i) {
                            builder.append(random.nextInt(10));
                        }
                        String line = builder.toString();
                        SignedRequest rq = new SignedRequest(line.getBytes());
                        rq.setHardwareHash(com.miremex.ui.LicenseManager.hardwareHashBytes);
                        st.execute(rq);
                        byte[] signatureBytes = rq.getSignature();
                        Signature sign = Signature.getInstance("SHA1withRSA");
                        PublicKey key = LicenseKeys.getPublicKey();
                        if (key != null) {
                            sign.initVerify(key);
                            sign.update(line.getBytes());
                            final boolean verify = sign.verify(signatureBytes);
                            if (!verify) {
                                throw new Exception();
                            }
                        }
                        ReadLicenseCommand resp = new ReadLicenseCommand(false);
                        resp.setId(com.miremex.ui.LicenseManager.hardwareHashBytes);
                        st.execute(resp);
                        lc = resp.getLicenseContent();
                    }
                } else {
                    // Any other key mode is treated as a failure and goes to the same retry
                    // prompt.
                    throw new Exception(ErrorMessages2.unsupportedKeyMode);
                }
            } catch (Exception e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                // The prompt's answer picks the action. 0 invokes a method looked up by reflection
                // with argument 0 and turns any failure there into an IllegalStateException. 1
                // runs the activation flow, except in dongle mode 2. Any other answer simply lets
                // the loop try again.
                switch (LicenseGuard.askRetry()) {
                    case 0:
                        try {
                            Class.forName((new StringDecoder(new long[]{-4245313438466783589L,3817369350433706829L,-1333480530263546341L})).toString()).getMethod((new StringDecoder(new long[]{6302221240974918402L,7343216803912882386L})).toString(), Integer.TYPE).invoke(null, 0);
                        } catch (Throwable ex) {
                            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                            throw new IllegalStateException(ex);
                        }
                        break;
                    case 1:
                        if (LicenseKeyConfig.getKeyMode() != 2) {
                            LicenseGuard.runActivationFlow();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // The cast requires the content's extra to be an LData. featureEnabled is true only when
        // hasFlag reports neither 4 nor 32768 for the modification code. Example: if hasFlag is
        // true for 4, the flag is false.
        final long featureCode = ((LData) lc.getExtra()).getModification();
        featureEnabled = !com.miremex.ui.LicenseManager.hasFlag(featureCode, 4L) && !com.miremex.ui.LicenseManager.hasFlag(featureCode, 32768L);
    }
    
    public ExperimentWizardPage(final OMModel model) {
        super("page1"); //$NON-NLS-1$
        this.model = model;
    }

    @Override
    public void createControl(Composite parent) {
        selectionPanel = new NewExperimentComposite(parent, SWT.NONE, this);
        // Selects the default name so that typing replaces it.
        selectionPanel.getNameText().selectAll();
        
        final Combo combo = selectionPanel.getAocCombo();

        // The model's suggested root class is preselected, but only if it also passes the filters
        // below.
        OMActiveObjectClass desiredItem = ModelUtilities.getRootAOCCandidate(model);
        
        // Lists only classes that are included in the build and can act as root, sorted by name.
        // The desired class is selected as it is added, so its index is the last one at that
        // moment.
        model.getActiveObjectClasses().stream()
            .filter(omaoc -> !omaoc.isExcludeFromBuild())
            .filter(ModelUtilities::isRootCapable)
            .sorted(ModelUtilities.BY_NAME)
            .forEach(omaoc -> {
                combo.add(omaoc.getName());
                if (omaoc == desiredItem) {
                    combo.select(combo.getItemCount() - 1);
                }
            });
            
        setControl(selectionPanel);
        setTitle(DatabaseLabels.experimentPageTitle);
        setDescription(DatabaseLabels.experimentPageDescription);
    }

    @Override
    public String getName() {
        return selectionPanel.getNameText().getText();
    }
    
    /**
     * True as soon as the selected class has one parameter that is not excluded from the build.
     * False when nothing is selected.
     */
    public boolean hasParameters() {
        boolean result = false;
        OMActiveObjectClass aoc = getSelectedClass();
        
        if (aoc != null ) {
            Iterator<?> params = aoc.getParameters().iterator();
            while(params.hasNext()) {
                OMParameter param = (OMParameter) params.next();
                if (!param.isExcludeFromBuild()){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Like hasParameters, but the parameter's Array property must also be false. A parameter whose
     * property is missing (null) does not count.
     */
    public boolean hasNonArrayParameters() {
        boolean result = false;
        OMActiveObjectClass aoc = getSelectedClass();
        
        if (aoc != null) {
            Iterator<?> params = aoc.getParameters().iterator();
            while(params.hasNext()) {
                OMParameter param = (OMParameter) params.next();
                Boolean isArray = (Boolean) ModelUtilities.getPropertyValue(param, "Array"); //$NON-NLS-1$
                if (!param.isExcludeFromBuild()
                        && isArray != null
                        && !isArray) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Turns the combo text back into a class by exact name match and returns the first match.
     * Empty text or an unknown name gives null. The search covers every class in the model,
     * including those the combo filtered out.
     */
    public OMActiveObjectClass getSelectedClass() {
        String selected = selectionPanel.getAocCombo().getText();
        
        if (selected.equals("")) { //$NON-NLS-1$
            return null;
        }
        
        Iterator<? extends OMActiveObjectClass> iterator = model.getActiveObjectClasses().iterator();
        while(iterator.hasNext()) {
            OMActiveObjectClass current = iterator.next();
            if (current.getName().equals(selected)) {
                return current;
            }
        }
        
        return null;
    }
    
    public OMModel getModel() {
        return model;
    }
    
    public NewExperimentComposite getSelectionPanel() {
        return selectionPanel;
    }
    
    /**
     * Only applies while the enable button is selected. It then searches simulation, optimization
     * and parameter-variation experiments, in that order, for the first one with the combo's name.
     * Otherwise it returns null.
     */
    @SuppressWarnings("unchecked")
    public OMExperiment getSelectedExperiment() {
        if (selectionPanel.getEnableButton().getSelection() ) {
            String name = selectionPanel.getExperimentCombo().getText();
            Iterator<OMExperiment> iter = (new JointCollection(new Collection[] { 
                model.getSimulationExperiments(), 
                model.getOptimizationExperiments(), 
                model.getParamVariationExperiments() 
                })).iterator();
            
            while(iter.hasNext()) {
                OMExperiment e = iter.next();
                if (e.getName().equals(name)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Types handled by later pages may go forward. Compare runs needs a non-array parameter;
     * calibration and sensitivity analysis need any parameter; Monte Carlo, custom and test need
     * none. A blocked custom type or an invalid panel stops the move.
     */
    @Override
    public boolean canFlipToNextPage() {
        ExperimentType type = selectionPanel.getSelectedType();
        
        if (isCustomBlocked(type)) return false;
        
        boolean result = ((type == ExperimentType.COMPARE_RUNS && hasNonArrayParameters())
                || type == ExperimentType.MONTE_CARLO
                || (type == ExperimentType.CALIBRATION && hasParameters())
                || type == ExperimentType.CUSTOM
                || type == ExperimentType.TEST
                || (type == ExperimentType.SENSITIVITY_ANALYSiS && hasParameters()));
        return (result && selectionPanel.isValid());
    }

    /**
     * Mirrors canFlipToNextPage: the wizard can finish here only for types that have no later
     * pages, and never with no type selected. Optimization also needs a parameter. Reinforcement
     * learning is refused when the model already has an RL experiment.
     */
    @Override
    public boolean isPageComplete() {
        ExperimentType type = selectionPanel.getSelectedType();
    
        boolean isAllowedType = type != null && type != ExperimentType.COMPARE_RUNS
                && type != ExperimentType.MONTE_CARLO
                && type != ExperimentType.CUSTOM
                && type != ExperimentType.TEST
                && type != ExperimentType.CALIBRATION
                && type != ExperimentType.SENSITIVITY_ANALYSiS; 
                
        boolean hasParameters = true;
        if (type == ExperimentType.OPTIMIZATION) {
            hasParameters = hasParameters();
        }
        
        if (type == ExperimentType.REINFORCEMENT_LEARNING && !model.getRLExperiments().isEmpty()) {
            return false;
        }
        
        return isAllowedType && selectionPanel.isValid() && hasParameters;
    }
    
    /**
     * Custom is blocked exactly when isEditionRestricted returns false, which includes the case
     * where that check fails and falls back to false.
     */
    public final boolean isCustomBlocked(ExperimentType type) {
        return type == ExperimentType.CUSTOM && !isEditionRestricted();
    }
    
    /**
     * Restricted only when featureEnabled is false and the edition is 74 or 1232. Any exception
     * goes through the same retry prompt as the static check and then answers false.
     */
    private final boolean isEditionRestricted()  {
        try {
            return !ExperimentWizardPage.featureEnabled && (com.miremex.ui.LicenseManager.getEdition() == 74
                    || com.miremex.ui.LicenseManager.getEdition() == 1232);
        } catch ( Exception e ) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            switch (LicenseGuard.askRetry()) {
                case 0:
                    try {
                        Class.forName((new StringDecoder(new long[]{-4245313438466783589L,3817369350433706829L,-1333480530263546341L})).toString()).getMethod((new StringDecoder(new long[]{6302221240974918402L,7343216803912882386L})).toString(), Integer.TYPE).invoke(null, 0);
                    } catch (Throwable ex) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                        throw new IllegalStateException(ex);
                    }   break;
                case 1:
                    if (LicenseKeyConfig.getKeyMode() != 2) {
                        LicenseGuard.runActivationFlow();
                    }   break;
                default:
                    break;
            }
            return false;
        }
    }
}
