/*
 * Renders a model image shape as a draw2d figure, and falls back to an outlined rectangle with
 * both diagonals when no picture can be drawn. update() recomputes the rotated bounding box and,
 * when the first image file name or the ignored state changes, reloads full-size ImageData from an
 * entry in a library jar or from a file resolved against the model. paintFigure() lazily builds
 * the SWT image from that data, shrunk by a power-of-two shift, and raises the shift after
 * failures or slow paints. The fields swtImage, imageData, downscale and appliedDownscale carry
 * state between these methods, and nothing is drawn until update() has loaded data.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Set;
import java.util.jar.JarFile;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class ImageFigure extends AbstractShapeFigure implements ZoomListener {
	
	/**
	 * The model delegate.
	 */
	protected com.miremex.objectmodel.elements.graphical.shapes.Image image;

    /**
     * Name of the file whose data is currently in imageData; update() compares it with the model's
     * first image name to decide whether to reload.
     */
    protected String graphicalImageName;
    
    /**
     * Full-size decoded pixels from which every downscaled SWT image is built; while null,
     * paintFigure only draws the crossed outline.
     */
    private ImageData imageData;

    /**
     * Device image built from imageData at appliedDownscale; owned by this figure, rebuilt
     * whenever it is disposed, and released in dispose().
     */
    private org.eclipse.swt.graphics.Image swtImage;

    /**
     * Requested downscale of the rendered image.
     * <p>
     * The value is a bit shift applied to the image sizes. It is increased when
     * the rendering time exceeds {@link #SINGLE_TIME_LIMIT} or
     * {@link #AVERAGE_TIME_LIMIT}, or when the image cannot be created;
     * -1 means that the image cannot be rendered at all.
     */
    private int downscale = 0;

    /**
     * The real downscale being applied to rendered image.
     */
    private int appliedDownscale = downscale;

    /**
     * Flag marking that some parameters changed, and redraw should occur.
     */
    private boolean pendingRedraw = false;

    /**
     * Maximum average rendering time.
     * 
     * This constant defines the maximum arithmetic mean of the last 
     * paint times, reached the which the image would be tried to downscale. 
     */
    private static final int AVERAGE_TIME_LIMIT = 300;

    /**
     * Maximum single rendering time.
     * 
     * This value defines the maximum rendering time, reached which the image
     * would be tried to downscale. Usually higher than {@link #AVERAGE_TIME_LIMIT}.
     * 
     * @see #AVERAGE_TIME_LIMIT
     */
    private static final int SINGLE_TIME_LIMIT = 400;

    /**
     * Maximum image downscale allowed.
     * <p>
     * The downscale is the bitwise offset applied to image sizes to calculate
     * downscaled sizes, so the downscaled sizes are quantized to powers of two.
     */
    private static final int MAX_DOWNSCALE = 4;

    
    /**
     * Collection of last rendering times.
     *
     * @see #AVERAGE_TIME_LIMIT
     * @see #SINGLE_TIME_LIMIT
     */
    private final long[] drawTimes = new long[5];

    /**
     * Last zoom factor passed to zoomChanged.
     */
    private double zoom = 1.0;
    
	public ImageFigure(com.miremex.objectmodel.elements.graphical.shapes.Image image) {
		super(image);
		this.image = image;
	}	
	
	@Override
    public void paintFigure(Graphics graphics) {
		
        // Translating and then rotating puts all later drawing in the shape's local frame, with
        // the origin at its top-left corner.
        graphics.translate((float)image.getX(), (float)image.getY());
		graphics.rotate(image.getRotation());
        
        graphics.setAntialias(SWT.ON);
        graphics.setLineWidth(1);
        
        // clear downscale image if needed
        if (downscale != appliedDownscale) {
            // Disposing the image whose resolution no longer matches makes the isDisposed check
            // below take the rebuild branch.
            Utilities.dispose(swtImage);
        }
        
        boolean rendered = false;
        // A downscale of -1 means building failed even at MAX_DOWNSCALE, so no further attempt is
        // made and the outline is drawn.
        if (imageData != null && downscale != -1) {
            if (swtImage == null || swtImage.isDisposed()) {
                // Each failed attempt logs and raises the shift by one, then sets -1 after
                // MAX_DOWNSCALE; starting from 0, this allows at most five tries (shifts 0 to 4).
                do {
                    try {
                        rendered = false;
                        ImageData normalData = imageData;
                        if (downscale > 0) {
                            // For a 1000x600 image at downscale 2 this gives 250x150; the max with
                            // 1 keeps a very small image from shrinking to zero pixels.
                            int w = Math.max(imageData.width >> downscale, 1);
                            int h = Math.max(imageData.height >> downscale, 1);
                            normalData = imageData.scaledTo(w, h);
                        }

                        swtImage = new org.eclipse.swt.graphics.Image(Display.getCurrent(), 
                                normalData);
                        // For ignored shapes a derived image replaces the fresh one, and the fresh
                        // one is disposed at once so only one device image is held.
                        if (isIgnored()) {
                            org.eclipse.swt.graphics.Image ignImage = 
                                    Utilities.createIgnoredImage(swtImage);
                            swtImage.dispose();
                            swtImage = ignImage;
                        }
                        drawScaledImage(graphics, normalData.width, normalData.height);
                        appliedDownscale = downscale;

                        // The timing history is cleared after a rebuild so that slow paints at the
                        // old resolution cannot trigger another downscale right away.
                        for (int i = 0; i < drawTimes.length; i++) {                        
                            drawTimes[i] = 0;
                        }                        
                        rendered = true;
                    } catch (Throwable ex) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                        // The partly built image is released so the next attempt starts from a
                        // disposed image.
                        Utilities.dispose(swtImage);

                        if (downscale < MAX_DOWNSCALE) {
                            downscale++;
                        } else {
                            downscale = -1;
                        }
                    }
                } while (!rendered && downscale != -1);
                
            // image has been drawn before
            } else {
                rendered = false;
                try {
                    // saving average and moving everything one to the back
                    long lastAverage = 0;                                
                    // Moves the history one slot back, dropping the oldest entry, and sums the
                    // four kept older times; slot 0 then receives this paint's duration.
                    for (int i = drawTimes.length - 1; i > 0; i--) {
                        drawTimes[i] = drawTimes[i - 1];
                        lastAverage += drawTimes[i];
                    }
                    
                    // drawing image
                    long startTime = System.currentTimeMillis();
                    // The source size must match the image built at appliedDownscale, because
                    // downscale may already have been raised by an earlier paint.
                    int w = Math.max(imageData.width >> appliedDownscale, 1);
                    int h = Math.max(imageData.height >> appliedDownscale, 1);
                    drawScaledImage(graphics, w, h);
                    rendered = true;
                    
                    // calculating paint time
                    drawTimes[0] = System.currentTimeMillis() - startTime;
                    
                    // checking health and enabling downscale if needed
                    double last = drawTimes[0];
                    // For example, older times 100, 200, 300 and 400 with a last time of 600 give
                    // an average of 320, above 300, so downscale rises; the next paint rebuilds at
                    // half the size on each axis.
                    double average = (last + lastAverage) / drawTimes.length;
                    if (downscale < MAX_DOWNSCALE && 
                        (last > SINGLE_TIME_LIMIT || average > AVERAGE_TIME_LIMIT)) {
                        downscale++;
                    }                
                } catch (Throwable ex) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                    // rendered stays false, so this paint shows the outline; the next paint sees a
                    // disposed image and rebuilds it at the current downscale.
                    Utilities.dispose(swtImage);
                }
            }
        }

        // reverting to borders drawing
        if (!rendered) {
            graphics.setForegroundColor(ColorConstants.black);

            // The path holds an OS resource, so it is disposed right after drawing.
            Path path = new Path(Display.getCurrent());
            path.addRectangle(0f, 0f, (float)image.getWidth(), (float)image.getHeight());
            path.moveTo(0, 0);
            path.lineTo((float)image.getWidth(), (float)image.getHeight());
            path.moveTo((float)image.getWidth(), 0);
            path.lineTo(0, (float)image.getHeight());
            graphics.drawPath(path);
            path.dispose();
        }
	}
    
    /**
     * Copies the whole width x height source area of swtImage into a destination of the shape
     * size, rounded by Utilities.doubleToInteger; when that rounding changes the size, the
     * graphics scale stretches the rounded rectangle back to the exact size.
     */
    private void drawScaledImage(Graphics graphics, int width, int height) {
        int w = Utilities.doubleToInteger(image.getWidth());
        int h = Utilities.doubleToInteger(image.getHeight());
        // The scale is applied only when either dimension differs from its rounded value by more
        // than 1e-3.
        if (Math.abs(w - image.getWidth()) > 1e-3 || Math.abs(h - image.getHeight()) > 1e-3) {
            //Otherwise crops the very last pixel line and row
            graphics.scale((float) image.getWidth() / w, (float) image.getHeight() / h);  
        }

        graphics.drawImage(swtImage, 0, 0, width, height, 
                0, 0,
                w, h);
    }
    
	@Override
	public void update() {
        
        // The four corners are rotated about the top-left corner, converted to absolute
        // coordinates through the group, and their enclosing box is written into bounds.
        double left = image.getX();
        double right = image.getX() + image.getWidth();
        double top = image.getY();
        double bottom = image.getY() + image.getHeight();

        double[] points = {
                left, top,
                right, top,
                right, bottom,
                left, bottom };
        Utilities.rotatePoints(points, image.getRotation(), image.getX(), image.getY());
        Utilities.convertToAbsolute(points, image.getGroup());
        Utilities.findBoundsOfPoints(bounds, points);


        Collection imageNames = ModelUtilities.getImageFileNames(image);

        if (imageNames != null && !imageNames.isEmpty()) {
            // Only the first name in the collection is shown.
            String imageName = (String) imageNames.iterator().next();
            // The ignored state is part of the check because it changes the built SWT image even
            // when the file stays the same.
            if (graphicalImageName == null || !graphicalImageName.equals(imageName) ||
                    isIgnored() != lastIgnored) {
                lastIgnored = isIgnored();
                graphicalImageName = imageName;
                
                // A new image starts at full resolution, and this also clears an earlier -1.
                appliedDownscale = downscale = 0;

                if (image.getLibrary() != null) {
                    OMLibrary library = image.getLibrary();
                    Utilities.dispose(swtImage);

                    String libFileName = library.getLibraryFileName();
                    InputStream in = null;
                    JarFile jarFile = null;
                    try {
                        // The entry path is the library's package in folder form plus the file
                        // name, so package a.b with file x.png gives a/b/x.png.
                        jarFile = new JarFile(libFileName);
                        in = jarFile.getInputStream(jarFile.getEntry(
                            library.getJavaPackageName().replace('.', '/') + "/" + graphicalImageName));
                        imageData = new ImageData(in);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    } finally {
                        // The stream and the jar are closed in separate try blocks, so a failure
                        // closing one still lets the other close.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (jarFile != null) {
                            try {
                                jarFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The name is resolved against the model; if no such file exists, imageData
                    // and swtImage are left unchanged.
                    String path = FileUtils.makeAbsoluteFileName(graphicalImageName, image.getModel());
                    File f = new File(path);
                    if (f.exists()) {                        
						Utilities.dispose(swtImage);
                        
                        try {
                            imageData = new ImageData(path);
                        } catch (SWTException e) {
                            e.printStackTrace();
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // With no image names, all image state is released so paintFigure draws only the
            // outline.
            Utilities.dispose(swtImage);
            graphicalImageName = null;
            swtImage = null;
            imageData = null;
        }
	}
	
    // Names of model properties that affect the figure
    private static final Set<String> relevantProperties = Utilities.createHashSet(
            new String[] {
                "x",
                "y",
                "Rotation",
                "Width",
                "Height",
                "Image Index Code",
                "Original Size",
                "Images"});
    
    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }
    
	/**
	 * Delegates to the double overload with zero tolerance.
	 */
	public boolean containsPoint(int xPos, int yPos) {
		return containsPoint(xPos, yPos, 0);
	}
	
    @Override
    public boolean containsPoint(double xPos, double yPos, int tolerance) {
        // Reverses the transforms of update(): absolute to group-relative, then unrotated about
        // the corner, then shifted so the corner is the origin. The test is half-open, so left and
        // top edges count and right and bottom edges do not, each widened by the tolerance.
        double[] point = new double[] { xPos, yPos };
        Utilities.convertToRelative(point, image.getGroup());
        Utilities.rotatePoints(point, -image.getRotation(), image.getX(), image.getY());
        Utilities.translatePoints(point, -image.getX(), -image.getY());
        
        return point[0] >= -tolerance && point[0] < image.getWidth() + tolerance 
                && point[1] >= -tolerance && point[1] < image.getHeight() + tolerance;
    }

    @Override
	public void dispose() {
        super.dispose();
        
        // imageData is dropped as well, so a later paint draws the outline unless update() reloads
        // the data.
        Utilities.dispose(swtImage);
        
        imageData = null;
    }
    
    @Override
    public void zoomChanged(double zoom) {
        this.zoom = zoom;
    }

    /**
     * Ignored state at the last reload; update() compares it with isIgnored() to decide whether to
     * rebuild.
     */
    private boolean lastIgnored = false;
    
    /**
     * Returns the full-size data, never a downscaled copy.
     */
    public ImageData getImageData() {
        return imageData;
    }
}
