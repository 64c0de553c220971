package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.SVGContext;
import com.miremex.engine.internal.presentation.ShapeSVGComponent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 *
 * <p>This class represents a viewport into a 3D space with a navigation controls
 */
public class ShapeWindow3D extends ShapeControl {

   private static final long serialVersionUID = 5155198611064814913L;

   /** <p>Disable any user navigation using mouse and keyboard inside the 3D window</p> */
   public static final Navigation3DType NAVIGATION_NONE = Navigation3DType.WINDOW_3D_NAVIGATION_NONE;

   /** <p>Allow full free navigation of 3D space using mouse and keyboard</p> */
   public static final Navigation3DType NAVIGATION_FULL = Navigation3DType.WINDOW_3D_NAVIGATION_FULL;

   /** <p>Limit navigation to prohibit z position to be negative, use all else controls as usual</p> */
   public static final Navigation3DType NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO = Navigation3DType.WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO;

   /** <p>Allow only 3D space rotation using mouse</p> */
   public static final Navigation3DType NAVIGATION_ROTATION_ONLY = Navigation3DType.WINDOW_3D_NAVIGATION_ROTATION_ONLY;

   /**
    * Shared by all windows, so each one gets a distinct camera id starting at 1, even when windows
    * are built concurrently.
    */
   private static AtomicLong idCounter = new AtomicLong(0);
   //========================================================================================
   private final Camera3D defaultCamera = new Camera3D();

   /**
    * Linked camera. Null means the window shows defaultCamera directly.
    */
   private Camera3D camera;
   private long cameraId;
   private boolean cameraChanged = false;
   /**
    * 0 means no transition. After the timeout has been sent once it becomes -1.
    */
   private long transitionTimeout = 0;
   private double farClippingDistance = 2000;
   /**
    * Not serialized; initState rebuilds it after reading.
    */
   private transient Transform3D renderState;
   private Navigation3DType navigationMode;

   /**
    * <p> Main class constructor.
    *
    * @param owner      shape owner.
    * @param x          shape x position.
    * @param y          shape y position.
    * @param width      shape width.
    * @param height     shape height.
    * @param navigationType navigation control mode
    */
   public ShapeWindow3D(
       Presentable owner,
       boolean visible,
       double x,
       double y,
       double width,
       double height,
       Navigation3DType navigationType,
       double farClippingDistance
   ) {
      super(owner, visible, x, y, width, height, true);
      initState();
      // A null navigation type throws IllegalArgumentException.
      checkNavigationType(navigationType);
      this.navigationMode = navigationType;
      this.farClippingDistance = farClippingDistance;
      this.cameraId = idCounter.incrementAndGet();
   }

   //========================================================================================
   //  XJAL API
   //========================================================================================

   public
   @MireMexInternalAPI
   double getFarClippingDistance() {
      return farClippingDistance;
   }

   /**
    * <br>Sets user control mode for 3D navigation.
    * <br>If camera is linked (by calling {@link #setCamera(Camera3D, boolean)} with {@code linked=true}),
    * effective navigation mode will be set to {@code NAVIGATION_NONE}.
    * You can still allow to rotate using mouse by {@code NAVIGATION_ROTATION_ONLY}.
    *
    * @param mode user navigation mode
    * @see #setCamera(Camera3D, boolean)
    *
    */
   public void setNavigationMode(Navigation3DType mode) {
      checkNavigationType(mode);
      // While a camera is linked, any mode except rotation-only becomes NAVIGATION_NONE, so the
      // stored mode can differ from the argument.
      if (camera != null) {
         if (mode != NAVIGATION_ROTATION_ONLY) mode = NAVIGATION_NONE;
      }
      // An unchanged mode marks nothing dirty.
      if (mode == navigationMode) return;

      this.navigationMode = mode;
      updateVisibility();
      markDirty(PresentationUtils.DIRTY_PROPERTIES);
   }

   /**
    * Check if user navigation is in non null mode.
    * In other case raise illegal argument exception
    */
   private static void checkNavigationType(Navigation3DType mode) {
      if (mode == null) {
         throw UtilitiesError.dropLastFromStack(
             new IllegalArgumentException(ErrorMessages.NAVIGATION_TYPE_NULL)
         );
      }
   }

   /**
    * Sets view point.
    *
    * @param camera view point settings
    *
    */
   public void setCamera(Camera3D camera) {
      setCamera(camera, false);
   }

   /**
    * Sets view point.
    *
    * @param camera view point settings
    * @param linked Indicates whether the camera is linked or not.
    *
    */
   public void setCamera(Camera3D camera, boolean linked) {
      setCamera(camera, linked, 0);
   }

   /**
    * <br>Sets view point with smooth transition for a specified timeout.
    * <br>If linked is false then you should probably consider setting navigation mode to {@link #NAVIGATION_NONE}.
    * See {@link #setNavigationMode(Navigation3DType)} for more info.
    *
    * @param camera view point settings
    * @param linked Indicates whether the camera is linked or not.
    * @param timeout transition timeout to apply new camera.
    * @see #setNavigationMode(Navigation3DType)
    */
   public void setCamera(Camera3D camera, boolean linked, long timeout) {
      // Negative timeouts are clamped to 0.
      this.transitionTimeout = Math.max(0, timeout);
      if (linked) {
         this.camera = camera;
         // Rotation-only survives linking; any other mode is switched to NAVIGATION_NONE.
         if (this.navigationMode != NAVIGATION_ROTATION_ONLY) {
            setNavigationMode(NAVIGATION_NONE);
         }
      } else {
         // Unlinked: the camera's state goes into defaultCamera and the argument is not stored.
         // The camera must not be null here.
         this.camera = null;
         applyCameraTo(camera, null);
         updateVisibility();
         cameraChanged = true;
      }
      markDirty(PresentationUtils.DIRTY_PROPERTIES);
   }

   @Override
   public
   @MireMexInternalAPI
   SVGElement updateSVGProperties(
       List<SVGCommand> commands,
       ShapeDrawMode mode,
       boolean updateRequired,
       SVGElement parentNode,
       SVGElement showAfter,
       boolean smooth) {
      SVGElement result = super.updateSVGProperties(commands, mode, updateRequired, parentNode, showAfter, smooth);
      // A pending camera change also resets the SVG state after the base update.
      if (cameraChanged) {
         resetSVGState(this, false, svgCmd -> {});
      }
      return result;
   }

   /**
    * Mirrors the default camera above zero when navigation is limited to z above zero
    */
   private void updateVisibility() {
      // Only without a linked camera. Example: z=-300 with rotationX=-0.5 becomes z=300 and
      // rotationX=0.5.
      if (navigationMode == Navigation3DType.WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO && camera == null && defaultCamera.z < 0) {
         defaultCamera.z = -defaultCamera.z;
         if (defaultCamera.rotationX < 0) {
            defaultCamera.rotationX = -defaultCamera.rotationX;
         }
         cameraChanged = true;
      }
   }

   /**
    * Create Point of view for use in {@link ShapeWindow3D#setCamera(Camera3D, boolean, long)}
    */
   public @MireMexLegacyAPI
   Camera3D createCamera() {
      // do defensive copy to prevent user corrupt default state
      return new Camera3D(defaultCamera);
   }

   /**
    * Applies the state of the given camera to the default camera.
    */
   private boolean applyCameraTo(Camera3D camera, Transform3D cameraTransform) {
      return camera.updateFrom(defaultCamera, cameraTransform);
   }

   /**
    * Not implemented in engine.
    * Executes correspondent user action when user clicks on shape.
    */
   @Override
   public
   @MireMexInternalAPI
   void executeAction() {
      throw new UnsupportedOperationException();
   }

   private void initState() {
      renderState = new Transform3D(true);
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      // renderState is transient and has to be recreated after default reading.
      initState();
   }

   private void writeObject(ObjectOutputStream out) throws IOException {
      // Copies the linked camera's current state into defaultCamera so the written default matches
      // what was shown.
      if (this.camera != null) {
         applyCameraTo(camera, null);
      }

      out.defaultWriteObject();
   }

   @Override
   protected String getSvgTagName() {
      return "Window3D";
   }

   @Override
   protected void collectSvgAttributes(List<String> keys, List<String> values, boolean smooth) {
      super.collectSvgAttributes(keys, values, smooth);

      // While a camera is linked, the id and the reinit flag are sent on every pass, whether or
      // not anything is dirty.
      if (hasFlags(PresentationUtils.DIRTY_PROPERTIES | PresentationUtils.DIRTY_GEOMETRY | PresentationUtils.DIRTY_VISIBILITY) || camera != null) {
         PresentationUtils.addAttribute(keys, values, "3d-camera-id", cameraId);
         if (cameraChanged || camera != null) {
            PresentationUtils.addAttribute(keys, values, "3d-camera-reinit", "true");
            // Cleared once sent, so an unlinked camera change causes a single reinit.
            cameraChanged = false;
         }
      }

      if (hasFlags(PresentationUtils.DIRTY_VISIBILITY)) {
         boolean visible = isVisibleCurrently();
         PresentationUtils.addAttribute(
             keys,
             values,
             "visibility",
             visible ? "inherit" : "hidden");
      }

      if (hasFlags(PresentationUtils.DIRTY_PROPERTIES)) {
         PresentationUtils.addAttribute(keys, values, "3d-navigation-mode", navigationMode);
         PresentationUtils.addAttribute(keys, values, "3d-far-clipping-distance", farClippingDistance);
      }
      Camera3D cam = null;
      boolean isChanged = false;
      boolean sameGroup = false;

      if (camera != null) {
         // The linked camera is copied into defaultCamera on every pass; isChanged tells whether
         // anything moved.
         isChanged = applyCameraTo(camera, renderState);
         cam = defaultCamera;

         //we should apply smooth camera only if camera group is same as current
         ShapeGroup a = findTopLevelGroup(camera.group);
         ShapeGroup b = findTopLevelGroup(getGroup());

         // When neither camera nor window is under a top-level group, both are null, and this
         // still counts as the same group.
         if (a == b) {
            sameGroup = true;
         }
      }

      if (isChanged || hasFlags(PresentationUtils.DIRTY_PROPERTIES) || hasFlags(PresentationUtils.DIRTY_GEOMETRY)) {
         // Without a linked camera a copy of the default camera is sent.
         if (cam == null) {
            // do defensive copy to prevent user corrupt default state
            Camera3D dc = this.defaultCamera;
            cam = new Camera3D(dc.group, dc.x, dc.y, dc.z, dc.rotationX, dc.rotationZ);
         }

         PresentationUtils.addAttribute(keys, values, "3d-camera", cam.getCameraPostionAttributeValue());
         PresentationUtils.addAttribute(keys, values, "3d-camera-smooth", Boolean.valueOf(sameGroup));
      }

      if (hasFlags(PresentationUtils.DIRTY_PROPERTIES) && transitionTimeout > 0) {
         PresentationUtils.addAttribute(keys, values, "3d-transition-timeout", transitionTimeout);
         // Keeps later property updates from resending the timeout until setCamera sets a new one.
         transitionTimeout = -1;
      }
   }

   private ShapeGroup findTopLevelGroup(ShapeGroup a) {
      // Walks up the parents and returns null if no top-level group is found.
      while (!(a instanceof ShapeTopLevelPresentationGroup) && a != null) {
         a = a.getGroup();
      }
      return a;
   }

   @Override
   public @MireMexInternalAPI
   SVGComponent getSVGComponent() {
      if (svgComponent == null) {
         svgComponent = new Window3DComponent(this);
      }
      return svgComponent;
   }

   /**
    * The window's component: a control's, which tells the experiment host that the view it draws
    * holds 3D content whenever it draws the window.
    */
   private static class Window3DComponent extends ShapeSVGComponent<ShapeControl> {
      public Window3DComponent(ShapeControl shape) {
         super(shape);
      }

      @Override
      protected boolean updateContext(SVGContext context) {
         if (!super.updateContext(context)) {
            return false;
         }
         Presentable owner = shape.getPresentable();
         if (owner != null && owner.getExperimentHost() instanceof ExperimentHost host) {
            host.setHas3D(true);
         }
         return true;
      }
   }
}
