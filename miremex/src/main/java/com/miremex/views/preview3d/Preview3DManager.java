package com.miremex.views.preview3d;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.preview3d.AgentConverter;
import com.miremex.preview3d.dto.ex.OMConverterEx;
import com.miremex.preview3d.server.ServerImpl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * The 3D preview of one agent type: converts it to DTOs, runs its scene (ServerImpl) and serves it
 * on a loopback port (Preview3DServer) until closed. Changes of the agent type rebuild the scene;
 * the editor's selection is shown in the preview. The on... methods are the preview's requests to
 * the editor, for the editor to answer.
 */
public class Preview3DManager implements ISelectionChangedListener, PropertyChangeListener {
    private final OMActiveObjectClass rootAoc;
    private OMConverterEx converter;
    private ServerImpl server;
    private Preview3DServer httpServer;

    public Preview3DManager(OMActiveObjectClass aoc) {
        this.rootAoc = aoc;
    }

    public OMActiveObjectClass getRootAoc() {
        return rootAoc;
    }

    public void start() {
        converter = new OMConverterEx();
        ServerImpl.PreviewLaunchConfiguration configuration = new ServerImpl.PreviewLaunchConfiguration();
        configuration.modelName = rootAoc.getModel().getName();
        configuration.agentName = rootAoc.getName();
        server = new ServerImpl(converter.convertAOC(rootAoc), converter.getCache(), configuration) {
            @Override
            public void onRestart() {
                Preview3DManager.this.onRestart();
            }

            @Override
            public void onElementSelected(long id, boolean value) {
                Preview3DManager.this.onElementSelected(id, value);
            }

            @Override
            public void onCameraPositionChanged(long id, String data) {
                Preview3DManager.this.onCameraPositionChanged(id, data);
            }
        };
        httpServer = new Preview3DServer(server, rootAoc);
        ModelUtilities.addPropertyChangeListener(rootAoc, this);
    }

    public int getPort() {
        return httpServer.getPort();
    }

    /**
     * Stops serving; start serves the agent type again on a new port.
     */
    public void close(boolean stopListenSelection) {
        ModelUtilities.removePropertyChangeListener(rootAoc, this);
        if (httpServer != null) {
            httpServer.close();
            httpServer = null;
        }
        if (server != null) {
            server.dispose();
            server = null;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (server != null) {
            server.propertyChange(new AgentConverter.Event(converter.convertAOC(rootAoc)));
        }
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        if (server == null || !(event.getSelection() instanceof IStructuredSelection selection)) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (Object element : selection.toList()) {
            if (element instanceof OMAbstractModelElement e) {
                ids.add(e.getId());
            }
        }
        server.selectionChanged(ids);
    }

    /**
     * The user picked the element (0 for none) in the preview.
     */
    public void onElementSelected(long id, boolean reveal) {
    }

    /**
     * The user moved the camera of this id in the preview to "x,y,z,rotationX,rotationZ".
     */
    public void onCameraPositionChanged(long id, String newPosCommaSplit) {
    }

    /**
     * The preview asked to be started again.
     */
    public void onRestart() {
    }
}
