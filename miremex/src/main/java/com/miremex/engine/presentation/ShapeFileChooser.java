/*
 * A file-chooser control that renders as a "ControlFileChooser" SVG element in upload or download
 * mode. For download, the value must be a bare file name; once the element has an SVG id, a
 * WatchService on the file's parent directory and a background thread track whether the file
 * exists. That flag, through dirty-marking, feeds the "enabled" attribute. Watching begins from
 * setValue or from an updateSVGProperties call made while not yet ready, and ends on destroy,
 * removal from a group, an SVG reset or an invalid key. Upload controls take their value from the
 * user-action parameter.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public class ShapeFileChooser extends ShapeInputControl {

    private static final long serialVersionUID = -308716378090717778L;

    public static final Type TYPE_UPLOAD = Type.TYPE_UPLOAD;
    public static final Type TYPE_DOWNLOAD = Type.TYPE_DOWNLOAD;

    private String title;

    private final Type type;
    private final String accept;

    @MireMexInternalAPI
    public volatile String value;

    private transient volatile boolean fileExists;

    private transient WatchService watchService;
    private transient volatile WatchKey watchKey;
    private transient volatile Path watchedDirectory;
    private transient volatile Thread watchThread;

    public ShapeFileChooser(
        Presentable owner,
        boolean visible,
        double x, double y, double width, double height,
        Color textColor, Color fillColor, boolean enabled, Font font,
        String title, Type type, String accept, String value
    ) {
        super(owner, visible, x, y, width, height, textColor, fillColor, font, enabled);

        this.title = title;

        this.type = type;
        this.accept = accept;

        setValue(value);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        if (Objects.equals(title, this.title)) return;

        this.title = title;

        markDirty(PresentationUtils.FLAG_PROPERTIES);
    }

    public void setValue(String value) {
        setValue(value, false);
    }

    public void setValue(String value, boolean executeAction) {
        // Download names must be non-blank and free of separators, so "report.csv" passes while
        // "out/report.csv", null or "  " throw. Upload values are not checked.
        if (type == TYPE_DOWNLOAD && (value == null || value.trim().isEmpty() || value.contains("/") || value.contains(File.separator))) {
            throw ExceptionFactory.createException(owner, "File name is incorrect (should be the name of file in the current model directory, files in subfolders are not supported): %s", value);
        }
        this.value = value;

        // Before the element has an SVG id, watching is deferred to updateSVGProperties.
        if (type == TYPE_DOWNLOAD && isReady()) startWatching();

        // The action runs after the assignment, so it sees the new value.
        if (executeAction) executeAction();

        // FLAG_VALUE makes collectSvgAttributes emit the "value" attribute on the next render.
        markDirty(PresentationUtils.FLAG_VALUE);
    }

    private boolean isReady() {
        return svgId != 0;
    }

    public String getValue() {
        return value;
    }

    private void startWatching() {
        try {
            if (watchService == null) watchService = FileSystems.getDefault().newWatchService();

            // A bare name resolves against the working directory, so "report.csv" watches that
            // directory.
            Path parent = Paths.get(value).toAbsolutePath().normalize().getParent();
            if (parent == null || !Files.exists(parent)) throw ExceptionFactory.createException(owner, "File's parent directory should exist: %s", parent);

            // The directory is re-registered only when it changes; the old key is cancelled, and
            // events from it then fail the key check in updateVisibility.
            if (watchedDirectory == null || !Files.isSameFile(parent, watchedDirectory)) {
                if (watchKey != null) watchKey.cancel();
                watchKey = parent.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
                watchedDirectory = parent;
            }

            // Only one watch thread runs. stopWatching clears this field, and so does the thread
            // when it exits while still the current one, so a later call can start a new one.
            if (watchThread == null) {
                watchThread = new Thread(this::updateVisibility);
                watchThread.start();
            }

            // Events report only later changes, so the current state is read once here.
            checkFileExists();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void stopWatching() {
        // The field is cleared before the interrupt so the exiting thread's finally block leaves
        // any newer thread's reference alone. Closing the service also ends a blocked take().
        Thread t = watchThread;
        watchThread = null;
        if (t != null) t.interrupt();
        WatchKey k = watchKey;
        if (k != null) {
            k.cancel();
            watchKey = null;
        }
        watchedDirectory = null;
        WatchService s = watchService;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            watchService = null;
        }
    }

    // Runs on the watch thread: re-checks the file whenever the watched directory changes
    void updateVisibility() {
        try {
            while (true) {
                final WatchKey k;
                try {
                    k = watchService.take();
                } catch (ClosedWatchServiceException | InterruptedException e) {
                    return;
                }

                // Events from a key other than the current one are logged and skipped without a
                // reset.
                if (k != watchKey) {
                    System.err.println("WatchKey not recognized!!!");
                    continue;
                }

                // Any create, delete or modify in the directory triggers a re-check, even for
                // unrelated files; checkFileExists marks dirty only on a real change.
                checkFileExists();

                // Without reset the key delivers no further events. False means the key is no
                // longer valid, for example after cancel or directory removal, so watching shuts
                // down.
                boolean valid = k.reset();
                if (!valid) {
                    stopWatching();
                    return;
                }
            }
        } finally {
            // The field is cleared only if it still points to this thread, so a replacement
            // started meanwhile is kept.
            if (watchThread == Thread.currentThread()) watchThread = null;
        }
    }

    private void checkFileExists() {
        File file = new File(value);
        // A directory with the same name counts as absent.
        boolean newFileExists = file.exists() && file.isFile();
        // fileExists starts false, so a missing file at startup causes no redraw.
        if (newFileExists == fileExists) return;
        fileExists = newFileExists;

        markDirty(PresentationUtils.FLAG_ENABLED);
    }

    public void destroy() {
        stopWatching();
    }

    @Override
    void setGroup(ShapeGroup group) {
        super.setGroup(group);

        // A control detached from its group stops watching and frees the watch thread.
        if (group == null) stopWatching();
    }

    @Override
    protected String getSvgTagName() {
        return "ControlFileChooser";
    }

    @Override
    public void resetSVGState(SVGElement parent, boolean includeChildren, Consumer<SVGCommand> commandsDest) {
        super.resetSVGState(parent, includeChildren, commandsDest);

        // The watcher is torn down together with the SVG state.
        stopWatching();
    }

    @Override
    public SVGElement updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode drawMode, boolean drawChecked, SVGElement g, SVGElement prevChild, boolean isNextFixed) {
        boolean wasReady = isReady();

        SVGElement result = super.updateSVGProperties(commands, drawMode, drawChecked, g, prevChild, isNextFixed);

        // wasReady is sampled before the super call, so watching starts from the pass where the
        // control first renders.
        if (type == TYPE_DOWNLOAD && !wasReady) {
            startWatching();
        }

        return result;
    }

    @Override
    protected void collectSvgAttributes(List<String> outNames, List<String> outValues, boolean svgUnits) {
        super.collectSvgAttributes(outNames, outValues, svgUnits);

        // Static properties are written only when marked dirty, which keeps repeated renders
        // small.
        if (hasFlags(PresentationUtils.FLAG_PROPERTIES)) {
            PresentationUtils.addAttribute(outNames, outValues, "upload", type == TYPE_UPLOAD);
            PresentationUtils.addAttribute(outNames, outValues, "title", title);
            PresentationUtils.addAttribute(outNames, outValues, "accept", accept);
        }

        if (hasFlags(PresentationUtils.FLAG_VALUE)) {
            PresentationUtils.addAttribute(outNames, outValues, "value", value);
        }
    }

    @Override
    protected void appendEnabled(List<String> svgAttrNames, List<String> svgAttrValues) {
        // Upload follows enabled alone. Download also needs the file, so enabled=true with the
        // file missing emits false.
        PresentationUtils.addAttribute(svgAttrNames, svgAttrValues, "enabled", enabled && (type == TYPE_UPLOAD || fileExists));
    }

    @Override
    @MireMexInternalAPI
    public void executeUserAction(String param) {
        switch (type) {
            case TYPE_UPLOAD:
                // Download ignores param and keeps its file name.
                value = param;
                break;
            default:
                break;
        }

        // The action runs for both types.
        executeAction();
    }

    public enum Type {
        TYPE_UPLOAD,
        TYPE_DOWNLOAD
    }
}
