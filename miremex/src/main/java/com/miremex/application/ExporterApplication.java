/*
 * Provides the shared headless steps for the exporter applications. prepareApp creates the SWT
 * display, turns any widget being shown into a fatal failure, runs license detection and the
 * workspace library restore, and builds the serializer. prepareModel removes the workspace element
 * named by the file's Java package, opens the file and returns the one model this adds.
 * checkIndicators stops on error indicators, and startTimeoutThread limits how long the run may
 * take. Every failure path goes through fail, which prints the stack trace and exits the JVM with
 * status 1.
 */
package com.miremex.application;

import com.miremex.actions.file.OpenModelAction;
import com.miremex.internal.util.SerializerFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.serialization.ObjectModelSerializer;
import com.miremex.serialization.SerializationException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public abstract class ExporterApplication implements IApplication {
    /**
     * Only prepareApp assigns this field, so it stays null until prepareApp has run.
     */
    protected ObjectModelSerializer serializer;

    @Override
    public void stop() {
        // nothing to do
    }

    /**
     * Every helper in this class looks up the workspace through this method, so a subclass can
     * override it to supply a different context.
     */
    protected WorkspaceContext getWorkspaceContext() {
        return MireMexWorkspace.getGlobalContext();
    }

    /**
     * The trailing return null can only be reached if fail returns instead of exiting, and the
     * base fail always exits.
     */
    protected OMModel prepareModel(String path) {

        // The \Q..\E parts match the XML tag literally, and the group takes the CDATA text up to
        // the first ']'. For example, "<JavaPackageName><![CDATA[my.lib]]></JavaPackageName>"
        // yields "my.lib".
        Pattern javaPackageNamePattern = Pattern.compile("\\Q<JavaPackageName><![CDATA[\\E([^\\]]+)\\Q]]></JavaPackageName>\\E");
        try (Stream<String> lines = Files.lines(Paths.get(path))) {
            // The file is read line by line and reading stops at the first match, so the tag must
            // sit on a single line. If no line matches or the lookup finds nothing, the result is
            // null.
            IModule existingPackage = lines
                    .map(javaPackageNamePattern::matcher)
                    .filter(Matcher::find)
                    .findFirst()
                    .map(matcher -> matcher.group(1))
                    .map(modelName -> getWorkspaceContext().findPackageElement(modelName, true))
                    .orElse(null);
            final Object existingModel = existingPackage;
            // A null value fails instanceof, so when nothing was found no element is removed.
            if (existingModel instanceof OMAbstractModelElement) { // Is this a model, not a package
                getWorkspaceContext().removeModelElement((OMAbstractModelElement) existingModel);
            }
        }
        catch (IOException | SerializationException e) {
            fail(e);
        }
        try {
            Set<String> modelPaths = new HashSet<>();
            modelPaths.add(path);

            // Copies the model list before opening, so the difference computed below holds only
            // the models that openProjects adds.
            List<OMModel> oldModels = new ArrayList<>(getWorkspaceContext().getModels());

            OpenModelAction.openProjects(
                    modelPaths,
                    true,
                    false,
                    false,
                    true
            );

            List<OMModel> newModels = new ArrayList<>(getWorkspaceContext().getModels());
            newModels.removeAll(oldModels);
            // Exactly one new model is required. None, or more than one, throws, and the catch
            // below passes that exception to fail.
            if (newModels.size() != 1) {
                throw new RuntimeException("Failed to open model: " + path);
            } else {
                OMModel model = newModels.get(0);
                System.err.printf("Opened model: %s\n", model);
                return model;
            }
        } catch (Exception e) {
            fail(e);
        }
        return null;
    }

    protected final void prepareApp() {
        Display display = PlatformUI.createDisplay();
        // Any SWT Show event on this display, such as a dialog opening, ends the process through
        // fail.
        display.addFilter(SWT.Show, event -> fail(new RuntimeException("Stopped by popped up UI dialog: " + event)));

        MireMexWorkbenchAdvisor.detectLicense();

        MireMexWorkbenchWindowAdvisor.restoreWorkspaceLibraries();

        serializer = SerializerFactory.createObjectModelSerializer();
    }

    /**
     * Starts a daemon watchdog thread. After timeoutMinutes it prints the stack of every live
     * thread to stderr and then calls fail. Because the thread is a daemon, it does not keep the
     * JVM alive once the work finishes. For example, 60 minutes gives a sleep of 60*60*1000 =
     * 3,600,000 ms.
     */
    protected void startTimeoutThread(int timeoutMinutes) {
        Thread timeout = new Thread(()->{
            final int time = timeoutMinutes;
            try {
                Thread.sleep(time*60*1000);
                for(Map.Entry<Thread,StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                    String name = entry.getKey().getName();
                    StackTraceElement[] value = entry.getValue();
                    // Each thread's stack is attached to a new Exception, so printStackTrace
                    // prints it in the usual trace format.
                    Exception exception = new Exception("ThreadDump for thread \""+name+"\"");
                    exception.setStackTrace(value);
                    exception.printStackTrace(System.err);
                }
                // Caught just below and sent to fail, and an InterruptedException from sleep takes
                // the same route.
                throw new RuntimeException(String.format("Stopped by timeout after %s min", time));
            } catch (Exception e) {
                fail(e);
            }
        });
        timeout.setDaemon(true);
        timeout.start();
    }

    /**
     * Walks all workspace indicators and throws on the first one of type ERROR, while other types
     * pass. The model is used only for its name in the message.
     */
    protected void checkIndicators(OMModel model) {
        for(Indicator indicator : ModelUtilities.getIndicators(this.getWorkspaceContext(), true)) {
            IndicatorTypeEnum type = indicator.getType();
            if(type==IndicatorTypeEnum.ERROR) {
                throw new RuntimeException(String.format("Library '%s' contains error: %s", model.getName(),indicator)); 
            }
        }
    }

    /**
     * Prints the trace and ends the JVM with status 1, so code after a call to fail does not run.
     */
    protected void fail(Throwable ex) {
        ex.printStackTrace();
        System.exit(1);
    }
}
