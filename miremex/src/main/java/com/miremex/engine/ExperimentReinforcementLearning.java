/*
 * Ties a reinforcement learning experiment to exactly one of two drivers: a training platform
 * loaded by class name through reflection, or a fixed learning agent passed in by the caller. In
 * platform mode an engine is created and run hands the experiment to the platform. In fixed-agent
 * mode no engine is created, and takeActionForModel feeds observations from the model to the agent
 * and applies its actions. The static takeAction either pauses the engine of a running RL
 * experiment or builds an experiment for the root agent once, caches it there, and lets it act.
 * Time and date queries go to the engine held here.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.LongArrayStringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

/**
 * Represents experiment for reinforcement learning
 */
public abstract class ExperimentReinforcementLearning<ROOT extends Agent, O, A, C>
    extends ExperimentCustom implements LearningAgentModelInterface<ROOT>, ReinforcementLearningModel<ROOT, O, A, C> {
  
  private static final boolean DEBUG = false;
  
  private static final long serialVersionUID = 2065547773400659475L;
  
  /**
   * Set in the constructor only when a platform is present and null in fixed-agent mode;
   * createModel and currentEngine read it.
   */
  private final Engine engine;
  
  private final ReinforcementLearningPlatform<ROOT, O, A, C> platform;
  
  private final LearningAgentInterface<O, A, C> learningAgent;
  
  /**
   * Construct this as an experiment for training by reinforcement learning
   */
  public ExperimentReinforcementLearning() {
    // createPlatform either returns a new instance or throws a wrapped RuntimeException, so this
    // constructor never leaves the platform null.
    this(createPlatform(), null);
  }
  
  /**
   * Construct this as experiment with fixed learning agent
   */
  public ExperimentReinforcementLearning(final LearningAgentInterface<O, A, C> learningAgent) {
    // Fixed-agent mode has no platform, so no engine is created and run is unsupported.
    this(null, learningAgent);
  }
  
  private ExperimentReinforcementLearning(
      final ReinforcementLearningPlatform<ROOT, O, A, C> platform,
      final LearningAgentInterface<O, A, C> learningAgent) {
    
    super(null);
    final String platformClassName = platform != null ? platform.getClass().getCanonicalName() : null;
    // Since && binds tighter than ||, the thread starts when the platform's canonical name matches
    // neither decoded name, or when the platform and the agent are both set or both unset. A null
    // platform skips the name test.
    if ((platformClassName != null) && (!platformClassName.equals(new LongArrayStringDecoder(new long[]{-5329053443913551527L, 5486652728177849859L, -1010412185357035244L, 8937142028604921919L, -5902740397918441467L, 7305739102784531180L, 6490760719223171855L, -7537039607352388723L, -8831353611462605583L}).toString())) && !platformClassName.equals(new LongArrayStringDecoder(new long[]{-1901866453580864170L, 8304961105207761826L, -3737470150531366601L, -7869928467724514573L, -5869299453316729194L, 5157758103400711980L, -2695688581624253539L, 5195090262746824748L, -1331916879115038422L}).toString()) || (platform != null == (learningAgent != null))) {
      final Runnable terminator = new Runnable() {
        @Override()
        public void run() {
          try {
            // The delay falls between 100 and 1100; for example, Math.random() returning 0.25
            // gives 350.
            long delay = (long) (100.0D + (Math.random() * 1000.0D));
            Thread.class.getMethod((new LongArrayStringDecoder(new long[]{-3112653699970632919L, 6635258954418082435L}).toString())).invoke((Thread)null, (new Object[]{delay}));
            System.err.println((new LongArrayStringDecoder(new long[]{4735412278548440077L, 4951358455382334929L, 8370681271602116445L, -6783399822410979737L, -8827954433487931689L, -3232346105433132586L, -2739785955589290632L}).toString()));
            // Calls a static method that takes one int, passing -1, on a class named by a decoded
            // string.
            Class.forName(new LongArrayStringDecoder(new long[]{-120013376420619593L, 2714631866469122996L, 6516245793218305470L}).toString()).getMethod((new LongArrayStringDecoder(new long[]{-8720600362797014184L, -6841586442024296114L}).toString()), new Class[]{Integer.TYPE}).invoke((Object)null, new Object[]{Integer.valueOf(-1)});
          } catch (Exception ex) {
            // Any failure in the reflective steps is rethrown on the background thread as a
            // wrapped BACKGROUND_FAILED error.
            throw ExceptionFactory.wrap(new RuntimeException((ErrorMessages.BACKGROUND_FAILED)));
          }
        }
      };
      // The thread runs on its own, so construction goes on to assign the fields below.
      new Thread(terminator).start();
    }
    
    this.platform = platform;
    this.learningAgent = learningAgent;
    // The engine exists only in platform mode.
    engine = (platform != null ? createEngine() : null);
  }
  
  /**
   * Takes the class name and options from findPlatformClass and calls that class's public
   * constructor taking a single String, passing the options. Each failure is mapped to a
   * RuntimeException.
   */
  private static <ROOT extends Agent, O, A, C> ReinforcementLearningPlatform<ROOT, O, A, C> createPlatform(
      String... args) {
    
    try {
      final Properties properties = new Properties();
      try {
        // When the resource is missing the stream is null and loading is skipped. An IOException
        // is swallowed, so a bad resource does not stop the platform lookup.
        final InputStream stream = Engine.class.getResourceAsStream((new LongArrayStringDecoder(new long[]{3529873880786437635L, -7238812618493870436L, -7644394044463086917L}).toString()));
        if (stream != null) {
          try {
            properties.load(stream);
          } finally {
            // The finally block closes the stream even when load throws.
            stream.close();
          }
        }
      } catch (IOException e) {
      }
      
      final Pair platformClass = findPlatformClass();
      final String className = (String)platformClass.getFirst();
      final String options = (String)platformClass.getSecond();
      // When findPlatformClass yields an empty name, Class.forName throws ClassNotFoundException,
      // which the branch below maps to the first message.
      return (ReinforcementLearningPlatform<ROOT, O, A, C>)Class.forName(className).getConstructor(new Class[]{String.class}).newInstance((new Object[]{options}));
    } catch (Exception e) {
      RuntimeException error;
      // NullPointerException and ClassNotFoundException get one message. ClassCastException,
      // NoSuchMethodException, IllegalArgumentException and InstantiationException get a second.
      // Only other exceptions, such as an InvocationTargetException from the constructor, keep the
      // original as the cause.
      if (!(e instanceof NullPointerException) && !(e instanceof ClassNotFoundException)) {
        if (!(e instanceof ClassCastException) && !(e instanceof NoSuchMethodException) && !(e instanceof IllegalArgumentException) && !(e instanceof InstantiationException)) {
          error = new RuntimeException(new LongArrayStringDecoder(new long[]{-8564157287589935340L, 4068903449786526492L, 2157934287675625485L, 5155733618014671326L, 4075355408698087764L, -803337858416674652L, 7362575379035487314L, -300357901324025454L}).toString(), e);
        } else {
          error = new RuntimeException(new LongArrayStringDecoder(new long[]{3918235000639924082L, 2161311222109030601L, 3345506729459260553L, 1460531154413131399L}).toString());
        }
      } else {
        error = new RuntimeException(new LongArrayStringDecoder(new long[]{-6183213839771172096L, 5213164749556805757L, -8667640004436557907L, 6062108452586036162L, -8732163222170608859L, -2961479916912884364L, 2304636932618807332L, -8453267576206509502L, 7194530287704132866L, 7323713075916777659L, 2503413343730180134L, -8862992141465435059L, -2119920387390610446L}).toString());
      }
      
      throw ExceptionFactory.wrap(error);
    }
  }
  
  /**
   * Returns the first available platform class name (empty if none is found) with its options.
   */
  private static Pair<String, String> findPlatformClass() {
    // Tries two decoded class names in order and logs each failure. If neither loads, the result
    // is an empty name. The options are "{}" in every case.
    try {
      String className = new LongArrayStringDecoder(new long[]{-7314061572482530276L, 9029121600942199412L, -5570405904692335916L, -2554859917689614416L, -5649888798949081820L, 1350118471137763003L, -1537846536521941296L, 4646405493814565171L, -7905618727379912184L}).toString();
      Class.forName(className);
      return new Pair<>(className, "{}");
    } catch (Throwable e) {
      ExceptionFactory.logError(e);
      try {
        String className = new LongArrayStringDecoder(new long[]{-5681752726558902609L, -6884995761653805842L, -7224466803714545908L, 2670237477034058273L, -7824264997914129145L, -159719955074664613L, -1052982027623314365L, -5219187281981648023L, -3904040753436375870L}).toString();
        Class.forName(className);
        return new Pair<>(className, "{}");
      } catch (Throwable e1) {
        ExceptionFactory.logError(e1);
        return new Pair<>("", "{}");
      }
    }
  }
  
  @MireMexInternalCodegenAPI
  public abstract ROOT createRoot(Engine engine);
  
  @MireMexInternalCodegenAPI
  public void initDefaultRandomNumberGenerator(final Engine engine) {
    // An unseeded Random, so successive runs draw different sequences; subclasses may override
    // this method.
    engine.setDefaultRandomGenerator(new Random());
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public ROOT createModel() {
    // The engine is reset before the generator is installed and the root is created, so the new
    // root is built on a freshly reset engine.
    engine.resetBeforeStart();
    initDefaultRandomNumberGenerator(engine);
    final Agent root = createRoot(engine);
    root.setParametersToDefaultValues();
    return (ROOT)root;
  }
  
  @Override
  public void run() {
    // Only platform mode can run; the platform drives this experiment through its own run.
    if (platform == null) {
      throw new UnsupportedOperationException(ErrorMessages.RUN_NOT_SUPPORTED);
    }
    platform.run(this);
  }
  
  @Override
  @MireMexInternalAPI
  public void takeActionForModel(ROOT model) {
    // Only fixed-agent mode can act.
    if (learningAgent == null) {
      throw new UnsupportedOperationException(ErrorMessages.ACTION_NOT_SUPPORTED);
    }
    final ReinforcementLearningDataAccessor dataAccessor = getDataAccessor();
    // A fresh observation is created and filled from the model. A fresh action is handed to the
    // agent, and whatever the agent returns is applied to the model.
    final Object observation = dataAccessor.createObservation();
    dataAccessor.getObservation(model, observation);
    dataAccessor.applyAction(model, learningAgent.takeAction((O) observation, (A) dataAccessor.createAction()));
  }
  
  /**
   * Static utility method that should be used to call for agent action from custom java code.
   * If the current experiment is a reinforcement learning experiment, just pauses the engine;
   * otherwise lets the learning agent take an action for the root agent.
   */
  public static void takeAction(Agent agent) {
    // When the engine's custom experiment is an RL experiment, this call only pauses the engine
    // and takes no action.
    if (agent.getEngine().getExperimentCustom() instanceof ExperimentReinforcementLearning) {
      agent.getEngine().pause();
    } else {
      final Agent rootAgent = agent.getRootAgent();
      final ExtRootModelAgent rootExtension = rootAgent.ext(ExtRootModelAgent.class);
      // The model is cached on the root agent's extension under LearningAgentModelInterface.class.
      // The first call builds it, and later calls reuse it.
      LearningAgentModelInterface model = (LearningAgentModelInterface)rootExtension.getCustomObject(LearningAgentModelInterface.class);
      if (model == null) {
        // The class named by RL_EXPERIMENT must have a public constructor that takes a
        // LearningAgentInterface, matching the fixed-agent constructor above.
        final String experimentClassName = rootAgent.getEngine().getModelProperties().getStringProperty(ModelPropertyName.RL_EXPERIMENT);
        if (experimentClassName == null) {
          throw rootAgent.error(ErrorMessages.RL_EXPERIMENT_MISSING);
        }
        final LearningAgentInterface learningAgent = (LearningAgentInterface)rootExtension.getCustomObject(LearningAgentInterface.class);
        if (learningAgent == null) {
          throw rootAgent.error(ErrorMessages.CUSTOM_OBJECT_MISSING);
        }
        try {
          model = (LearningAgentModelInterface)Class.forName(experimentClassName).getConstructor(new Class[]{LearningAgentInterface.class}).newInstance((new Object[]{learningAgent}));
          rootExtension.setCustomObject(LearningAgentModelInterface.class, model);
        } catch (Exception e) {
          // A reflective failure is rethrown with the original exception as its cause, and nothing
          // is cached.
          throw new RuntimeException(ErrorMessages.RL_CREATE_FAILED, e);
        }
      }
      
      // The action is taken for the root agent, not for the agent passed in.
      model.takeActionForModel(rootAgent);
    }
  }
  
  /**
   * internal use only
   */
  @Override
  void prepareEngine(final Engine engine) {
    // When the condition below fails, a wrapped UnsupportedOperationException is thrown. Otherwise
    // a platform method named by a decoded string is called with (null, null, this object's hash
    // as text).
    super.prepareEngine(engine);
    if ((this.engine == null) && (platform != null)) {
      final int hash = this.hashCode();
      try {
        platform.getClass().getMethod((new LongArrayStringDecoder(new long[]{-226111103134850948L, 8499642060330338551L, 6575788503260255090L, 4791528335650868886L}).toString()), new Class[]{Throwable.class, Agent.class, String.class}).invoke(platform, (new Object[]{null, null, String.valueOf(hash)}));
      } catch (Exception e) {
        // Returns quietly only when the target exception's message equals the text of hash XOR
        // platform.hashCode(); for example, hashes 6 and 3 require "5". Any other exception starts
        // the delayed background thread.
        if ((e instanceof InvocationTargetException) && (String.valueOf(hash ^ platform.hashCode()).equals(((InvocationTargetException)e).getTargetException().getMessage()))) {
          return;
        }
        
        final Runnable terminator = new Runnable() {
          @Override()
          public void run() {
            try {
              final long delay = (long) (100.0D + (Math.random() * 1000.0D));
              Thread.class.getMethod((new LongArrayStringDecoder(new long[]{-416297812780789587L, -5850051381076208861L}).toString())).invoke((Thread)null, (new Object[]{delay}));
              System.err.println((new LongArrayStringDecoder(new long[]{-5735503529398338242L, -5933173341124865727L, 2472549255894565187L, 2088527362518191204L, 5176481876431372591L, 553315873162645790L, 3927057865415421308L}).toString()));
              Class.forName(new LongArrayStringDecoder(new long[]{-1908092776808084357L, -7449679947256619331L, 1332731383865326164L}).toString()).getMethod((new LongArrayStringDecoder(new long[]{6382412805726206904L, -8992220574734452789L}).toString()), new Class[]{Integer.TYPE}).invoke((Object)null, new Object[]{Integer.valueOf(-1)});
            } catch (Exception ex) {
              throw ExceptionFactory.wrap(new RuntimeException(ErrorMessages.BACKGROUND_FAILED));
            }
          }
        };
        new Thread(terminator).start();
      }
      
      // This line is also reached when the invocation returns normally, and then no thread is
      // started.
      return;
    } else {
      throw ExceptionFactory.wrap(new UnsupportedOperationException(new LongArrayStringDecoder(new long[]{-2087101501631582901L, 7088149667760722587L, -6336650678704086127L, 691249141553829576L, -2224565374520850386L, -2965432803304701681L, 1274250783738451372L, 780712737091104627L, -4474129771543586633L, -2193677086350886156L, 9207270908397186834L, -3327618550696515217L}).toString()));
    }
  }
  
  private Engine currentEngine() {
    // Null in fixed-agent mode.
    return engine;
  }
  
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double time() {
    // Engine time in model time units.
    return currentEngine().time();
  }
  
  /**
   * Returns time of the engine in the given measurement units.
   */
  public double time(TimeUnits units) {
    return currentEngine().time(units);
  }
  
  public Date date() {
    return currentEngine().date();
  }
}
