/*
 * Implements the experiment host interface without any user interface, tied to one Engine. Only
 * getPresentable, getExperiment and getDependencyModelFolders return real data; every setter,
 * navigation, dialog, snapshot and launch call does nothing, and the remaining getters return
 * fixed values such as false, 1.0, 0 or null. No state is kept beyond the engine, so later reads
 * never reflect earlier set calls.
 */
package com.miremex.engine;

import com.miremex.engine.gui.AnimationPacket;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.gui.SVGFrameProducer;
import com.miremex.engine.internal.presentation.FrameFlag;
import com.miremex.engine.presentation.INavigationPoint;
import com.miremex.engine.presentation.LaunchConfiguration;
import com.miremex.engine.presentation.ViewArea;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public class FakeExperimentHost implements IExperimentHost {
    protected final Engine engine;

    public FakeExperimentHost( Engine engine ) {
        // A null engine fails here with NullPointerException, so the engine reads in
        // getPresentable and getExperiment never meet a null field.
        Objects.requireNonNull( engine );
        this.engine = engine;
    }

    /**
     * The argument is ignored; getPresentable keeps returning the engine's root.
     */
    @Override
    public void setPresentable( Presentable presentable ) {

    }

    @Override
    public Presentable getPresentable() {
        // Read from the engine on each call, so it follows the engine's current root.
        return engine.getRoot();
    }

    @Override
    public Experiment<?> getExperiment() {
        return engine.getExperiment();
    }

    @Override
    public void navigateHome() {

    }

    @Override
    public void setZoomAndPanningEnabled( boolean enabled ) {

    }

    /**
     * Stays false even after setZoomAndPanningEnabled(true), since that setter stores nothing; the
     * same holds for the run and speed control flags.
     */
    @Override
    public boolean isZoomAndPanningEnabled() {
        return false;
    }

    @Override
    public void setDeveloperPanelEnabled( boolean enabled ) {

    }

    @Override
    public void setDeveloperPanelVisibleOnStart( boolean visibleOnStart ) {

    }

    @Override
    public void setRunControlEnabled( boolean enabled ) {

    }

    @Override
    public boolean isRunControlEnabled() {
        return false;
    }

    @Override
    public void setSpeedControlEnabled( boolean enabled ) {

    }

    @Override
    public boolean isSpeedControlEnabled() {
        return false;
    }

    @Override
    public void setCenter( double x, double y ) {

    }

    /**
     * Always 1.0; setZoom, zoomIn and zoomOut have no effect on it.
     */
    @Override
    public double getZoom() {
        return 1.0;
    }

    @Override
    public void setZoom( double zoom ) {

    }

    @Override
    public boolean has3D() {
        return false;
    }


    @Override
    public void zoomIn( double factor ) {

    }

    @Override
    public void zoomOut( double factor ) {

    }

    @Override
    public void navigateTo( ViewArea viewArea ) {

    }

    @Override
    public void addInspect( double screenX, double screenY, Presentable presentable, String highlightName ) {

    }

    @Override
    public void removeInspect( Presentable presentable, String highlightName ) {

    }

    @Override
    public void showAllInspectionWindows() {

    }

    @Override
    public void hideAllInspectionWindows() {

    }

    @Override
    public void showMessageDialog( String message ) {

    }

    @Override
    public void showErrorDialog( String message, String stacktrace ) {

    }

    @Override
    public void showErrorInModelDialog( String message, String stacktrace ) {

    }

    /**
     * Neither onSuccess nor onException is ever invoked, so code that waits for one of these
     * callbacks gets none; loadSnapshot behaves the same way.
     */
    @Override
    public void saveSnapshot( String filename, Runnable onSuccess, Consumer<Throwable> onException ) {

    }

    @Override
    public void loadSnapshot( String filename, Runnable onSuccess, Consumer<Throwable> onException ) {

    }

    @Override
    public void close() {

    }

    @Override
    public void openWebSite( String url ) {

    }

    @Override
    public void copyToClipboard( String text ) {

    }

    @Override
    public void executeUserAction( long id, String name ) {

    }

    @Override
    public void executeCommand( String name, String data ) {

    }

    @Override
    public Experiment.State getExperimentState() {
        // Callers must handle a null state; no experiment state is reported here.
        return null;
    }

    @Override
    public void setValue( String variable, IValue value ) {

    }

    @Override
    public Object getValue( String variable ) {
        // Always null, whatever the variable name, and setValue stores nothing to read back.
        return null;
    }

    @Override
    public Object callFunction( String functionName, IValue... parameters ) {
        return null;
    }

    @Override
    public void launch( boolean pause, boolean debug ) {

    }

    @Override
    public LaunchConfiguration getConfiguration() {
        return null;
    }

    @Override
    public AnimationPacket getUpdate( boolean useFiltered ) {
        return null;
    }

    @Override
    public long getNextFrameNumber() {
        // Always 0, and getUpdate returns null, so no frames are produced.
        return 0;
    }

    @Override
    public void setSendConsoleItems( boolean sendConsoleItems ) {

    }

    @Override
    public double getProgress() {
        return 0.0;
    }

    @Override
    public void setSpeed( double value ) {

    }

    @Override
    public void setMaxFPS( double value ) {

    }

    @Override
    public void postExperimentSettings() {

    }

    @Override
    public void onAgentDestroyed_xjal( Agent agent ) {

    }

    @Override
    public SVGFrameProducer getFrameProducer() {
        return null;
    }

    @Override
    public boolean isOmniverseAnimtaion() {
        return false;
    }

    @Override
    public INavigationPoint getCurrentNavigationPoint() {
        return null;
    }

    @Override
    public FrameFlag getFrameFlag() {
        return null;
    }

    @Override
    public void setFrameFlag( FrameFlag frameFlag ) {

    }

    @Override
    public Map<String, String> getDependencyModelFolders() {
        // Unlike the other getters that return null, this one returns a non-null empty map, which
        // cannot be modified.
        return Collections.emptyMap();
    }
}
