/*
 * Base for experiments that create their own engines through createEngine rather than through
 * Experiment. The constructor fixes a kind, copied from an owning experiment or detected from the
 * class, and createEngine weighs that kind and the runtime license flags to decide whether the new
 * engine is returned as is, given a replacement license, or must pass an extra reflective
 * initialization step. Subclasses implement run and may override the engine setup and error hooks.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.LongArrayStringDecoder;
import com.miremex.engine.internal.RuntimeLicense;

import java.io.Serializable;

/**
 * Base class of a simulation experiment with a manually-managed engine.
 * <p>
 * Custom experiment creates and manages simulation engines itself.
 */
public abstract class ExperimentCustom implements Serializable {

    private static final long serialVersionUID = -311925110659092145L;

    private String[] commandLineArguments = null;

    /**
     * Holds one of Experiment's MODE_ values; createEngine compares it with MODE_STARTUP and
     * MODE_SPECIAL to choose which license steps apply.
     */
    final int kind;

    /**
     * An owning ExperimentCustom or Experiment passes on its kind, so nested experiments share it;
     * null makes Experiment.detectKind inspect this class, which records the first kind other than
     * MODE_NONE process-wide and returns MODE_SPECIAL when reinforcement learning mixes with
     * another kind. Any other owner type is rejected.
     */
    public ExperimentCustom(Object kindBearer) {
        if (kindBearer instanceof ExperimentCustom) {
            kind = ((ExperimentCustom) kindBearer).kind;
        } else if (kindBearer instanceof Experiment) {
            kind = ((Experiment) kindBearer).kind;
        } else if (kindBearer == null) {
            kind = Experiment.detectKind(getClass());
        } else {
            throw new IllegalArgumentException(ErrorMessages.invalidExperimentOwner);
        }
    }

    /**
     * Package-level hook that runs before the public setupEngine_xjal, so in-package subclasses
     * configure the engine first.
     */
    void prepareEngine(Engine engine) {
    }

    public final Engine createEngine() {

        final Engine engine = new Engine();
        engine.setCustomExperiment(this);
        prepareEngine(engine);
        setupEngine_xjal(engine);

        // The license comes from a reflective no-argument call on the new engine; any failure of
        // that lookup falls back to a license built from the default flags.
        RuntimeLicense runtimeLicense;
        try {
            runtimeLicense = (RuntimeLicense) Class
                    .forName(
                            new LongArrayStringDecoder(new long[]{
                                    -7083199249621857465L,
                                    4777138527567424770L,
                                    2804850111350104904L,
                                    -2427704953886844648L,
                                    3753994208252129306L})
                                    .toString())
                    .getMethod(new LongArrayStringDecoder(new long[]{
                            2722925655962636183L,
                            -602473661453675927L,
                            5937411269849974277L})
                            .toString())
                    .invoke(engine);
        } catch (Exception e) {
            runtimeLicense = new RuntimeLicense(RuntimeLicense.defaultFlags());
        }
        final int licenseType = runtimeLicense.getFlags();
        // Bit 0x40000000 of the flags forbids custom experiments outright, before any level
        // checks.
        if ((licenseType & 0x40000000) != 0) {
            final RuntimeException re = new RuntimeException(ErrorMessages.customExperimentNotAllowed);
            final StackTraceElement[] ste = re.getStackTrace();
            if (ste.length > 0) {
                // drop this method's frame and hide the caller's line number
                final StackTraceElement[] st2 = new StackTraceElement[ste.length - 1];
                System.arraycopy(ste, 1, st2, 0, st2.length);
                st2[0] = new StackTraceElement(st2[0].getClassName(), st2[0].getMethodName(), st2[0].getFileName(), -1);
                re.setStackTrace(st2);
            }
            throw re;
        }

        // At level 0 only feature bit 0x8000, a model class or a reinforcement learning class lets
        // creation go on.
        if (runtimeLicense.getLevel() == 0 && (runtimeLicense.getFeatures() & 0x8000) == 0
                && !Experiment.isModelClass(getClass()) && !Experiment.isReinforcementLearning(getClass())) {
            throw ExceptionFactory.wrap(new RuntimeException(ErrorMessages.runtimeLicenseRequired));
        }

        try {
            // Startup and special kinds keep their license unchanged here.
            if (kind != Experiment.MODE_STARTUP && kind != Experiment.MODE_SPECIAL) {
                if ((licenseType & 0x100) == 256) {
                    // The replacement keeps every flag but 0x100 and XORs in 0x68435; for flags
                    // 0x101 this gives 0x1 ^ 0x68435 = 0x68434. The local is replaced before the
                    // reflective call, so later checks see the new license even if that call
                    // fails, since exceptions here are swallowed.
                    runtimeLicense = new RuntimeLicense((licenseType & ~0x100) ^ 0x68435);

                    Class.forName(
                            new LongArrayStringDecoder(new long[]{
                                    -3013819286663968697L,
                                    5363525861054232481L,
                                    -6285448746391469562L,
                                    -6054760619677549823L,
                                    7377532724003655617L})
                                    .toString())
                            .getMethod(new LongArrayStringDecoder(new long[]{
                                    7803863237218204316L,
                                    8512542222212731790L,
                                    -7209286573757948563L})
                                    .toString(), Class.forName(new LongArrayStringDecoder(new long[]{
                                    -5351196704306494978L,
                                    970083405454981900L,
                                    -2464614139724161534L})
                                    .toString())).invoke(engine, runtimeLicense);
                }
            }
        } catch (Exception e) {
        }

        // With the original license, level 0 reaches this block only when feature bit 0x8000 is
        // set, because the earlier check throws otherwise; a license replaced above is judged
        // afresh by its own level.
        if (kind != Experiment.MODE_STARTUP && !Experiment.isModelClass(getClass()) &&
                !Experiment.isReinforcementLearning(getClass()) && runtimeLicense.getLevel() == 0) {
            // The default-flag license is handed over reflectively, and a failure of that step is
            // ignored.
            final RuntimeLicense defaultLicense = new RuntimeLicense(RuntimeLicense.defaultFlags());
            try {
                Class.forName(
                        new LongArrayStringDecoder(new long[]{
                                7624586268104099553L,
                                -1954264659935844557L,
                                4692932628424149562L,
                                -2138685077625343062L,
                                8360595202068145038L})
                                .toString())
                        .getMethod(new LongArrayStringDecoder(new long[]{
                                7803863237218204316L,
                                8512542222212731790L,
                                -7209286573757948563L})
                                .toString(), Class.forName(new LongArrayStringDecoder(new long[]{
                                -5351196704306494978L,
                                970083405454981900L,
                                -2464614139724161534L})
                                .toString())).invoke(engine, defaultLicense);
            } catch (Exception e) {
            }

            // This second step is mandatory: failure to load the class, build it from the string
            // argument or invoke its no-argument method turns into engineInitializationFailed.
            try {
                final Class<?> loadedClass = Class.forName(
                        new LongArrayStringDecoder(new long[]{
                                -949199083491608729L,
                                -8889441373554311906L,
                                -606254641421390805L,
                                7977454466908853760L,
                                -1752043571422516506L,
                                -8979976617642657462L,
                                5523110616791448695L})
                                .toString());
                final Object instance = loadedClass.getConstructor(String.class)
                        .newInstance(
                                new LongArrayStringDecoder(new long[]{
                                        -7191010863287356128L,
                                        1180018884935971104L,
                                        4479297483245956015L,
                                        -9158601189755673754L,
                                        5218880635284859608L,
                                        -2072208673504995720L,
                                        1044876835559144732L})
                                        .toString());
                loadedClass.getMethod(
                        new LongArrayStringDecoder(new long[]{
                                -3444009966854862851L,
                                2827418807699358775L})
                                .toString())
                        .invoke(instance);
            } catch (Exception e) {
                throw ExceptionFactory.wrap(new RuntimeException(ErrorMessages.engineInitializationFailed));
            }
        }

        // The engine is returned only after passing every license step that applies to this kind
        // and class.
        return engine;
    }

    /**
     * Set up experiment's engine.
     *
     * @param engine model engine instance
     */
    @MireMexInternalCodegenAPI
    public void setupEngine_xjal(Engine engine) {
    }

    public abstract void run();

    /**
     * Default ignores errors; subclasses override to react to failures outside the model.
     */
    public void onError(Throwable throwable) {
    }

    /**
     * Variant that also receives the agent involved; ignored by default as well.
     */
    public void onError(Throwable throwable, Agent agent) {
    }

    /**
     * @exclude internal
     */
    @MireMexInternalCodegenAPI
    public void setCommandLineArguments_xjal(String[] commandLineArguments) {
        this.commandLineArguments = commandLineArguments;
    }

    /**
     * A null field, including one set through setCommandLineArguments_xjal(null), becomes a stored
     * empty array, so callers get an array rather than null.
     */
    public final String[] getCommandLineArguments() {
        if (this.commandLineArguments == null)
            this.commandLineArguments = new String[0];

        return commandLineArguments;
    }
}
