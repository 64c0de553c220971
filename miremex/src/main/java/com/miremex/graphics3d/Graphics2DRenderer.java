/*
 * Keeps an ARGB BufferedImage that callers draw into through its Graphics2D, and exports it as PNG
 * or as an SWT Image built from a parallel 32-bit ImageData. prepareRendering comes first: it
 * reallocates the buffers only when they are too small, clears them to transparent and clips
 * drawing to the requested area, whose size the width and height fields record. renderImage then
 * copies that area into imageData and replaces the SWT image; after dispose, the next
 * prepareRendering allocates fresh buffers.
 */
package com.miremex.graphics3d;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

import lombok.SneakyThrows;

public class Graphics2DRenderer {
	/**
	 * Red, green and blue masks at bits 16-23, 8-15 and 0-7, the layout getRGB returns, so ARGB
	 * ints can go straight to setPixel while alpha travels separately in alphaData.
	 */
	private static final PaletteData RGB_PALETTE = new PaletteData(0x00FF0000, 0x0000FF00, 0x000000FF);
	private BufferedImage bufferedImage;
	private Image image;
	private ImageData imageData;
	private Graphics2D graphics2D;
	/**
	 * Logical size of the last prepareRendering; the buffers can be larger because they are only
	 * reallocated when too small.
	 */
	private int width = 0;
	private int height = 0;

	public void prepareRendering(int width, int height) {
		if (graphics2D != null) {
			graphics2D.dispose();
		}
		
		ensureCapacity(width, height);
		graphics2D = (Graphics2D)bufferedImage.getGraphics();
		
		// The Clear composite wipes the whole buffer to transparent, including margins left by an
		// earlier larger render, and then the caller's composite is restored.
		Composite cpm = graphics2D.getComposite();
		graphics2D.setComposite(AlphaComposite.Clear);
		graphics2D.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
		graphics2D.setComposite(cpm);

		graphics2D.setClip(0, 0, width, height);
	}
	
	public Graphics2D getGraphics2D() {
		return graphics2D;
	}
	
	/**
	 * Encodes the whole buffer, which after a smaller prepareRendering is larger than width by
	 * height, with transparent margins; savePngImage writes the same content to a stream.
	 */
	public byte[] getPngImage() {
		try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
			ImageIO.write(bufferedImage, "png", output);
			return output.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Draws nothing until renderImage has run after the latest prepareRendering, because
	 * ensureCapacity discards the image.
	 */
	public void paintRenderedImage(org.eclipse.draw2d.Graphics gr) {
		if (image != null) {
			gr.drawImage(image, 0, 0, width, height, 0, 0, width, height);
		}
	}
	
	public void paintRenderedImage(org.eclipse.draw2d.Graphics gr, int x, int y, int width, int height) {
		if (image != null) {
			gr.drawImage(image, x, y, width, height, 0, 0, width, height);
		}
	}
	
	private ImageData toImageData(boolean grayscale) {
        if (bufferedImage == null) {
            return null;
        }
        bufferedImage.flush();
        
        if (imageData.alphaData == null) {
            imageData.alphaData = new byte[imageData.width * imageData.height];
        }

        if (grayscale) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int rgba = bufferedImage.getRGB(x, y);
                    int gs = Utilities.rgb2grayscale(rgba);
                    imageData.setPixel(x, y, gs | 0xFF000000);
                    imageData.setAlpha(x, y, (rgba >> 24) & 0xFF);
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int rgba = bufferedImage.getRGB(x, y);
                    // Example: getRGB 0x80FF0000 gives pixel 0xFFFF0000, whose top byte the
                    // palette masks ignore, and alpha 0x80; the & 0xFF undoes the sign extension
                    // of >> for alpha values from 128 up.
                    imageData.setPixel(x, y, rgba | 0xFF000000);
                    imageData.setAlpha(x, y, (rgba >> 24) & 0xFF);
                }
            }
        }

        return imageData;
    }
	
	@SneakyThrows
	public void savePngImage(OutputStream output) {
        ImageIO.write(bufferedImage, "png", output);
    }
	
	public Image renderImage(boolean grayscale) {
        toImageData(grayscale);
        if (image != null) {
            image.dispose();
        }
        // Display.getCurrent() yields the display of the calling thread and null on a thread
        // without one.
        image = new Image(Display.getCurrent(), imageData);
        return image;
    }
	
	/**
	 * Reallocates both buffers at exactly the requested size when either dimension is too small,
	 * so buffers of 800x600 asked for 1024x300 become 1024x300. The SWT image is always dropped
	 * because its pixels no longer match.
	 */
	private void ensureCapacity(int width, int height) {
		int imageWidth = -1, imageHeight = -1;
		if (bufferedImage != null) {
			imageWidth = bufferedImage.getWidth();
        	imageHeight = bufferedImage.getHeight();
        	bufferedImage.flush();
		}
		if (imageWidth < width || imageHeight < height) {
			int newWidth = Math.max(width, 1);
        	int newHeight = Math.max(height, 1);

        	bufferedImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
            imageData = new ImageData(newWidth, newHeight, 32, RGB_PALETTE);
		}
		
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		image = null;
		this.width = width;
		this.height = height;
	}
	
	public void dispose() {
		if (bufferedImage != null) {
	    	bufferedImage.flush();
		}
		bufferedImage = null;
		
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		image = null;
		
		if (graphics2D != null) {
			graphics2D.dispose();
		}
		graphics2D = null;
		
		imageData = null;
	}

	
	public static int[] rgbc0 = new int[3];
	public static int[] rgbc1 = new int[3];
	/**
	 * Splits a colour into red, green and blue at indices 0, 1 and 2, dropping alpha: 0xFF102030
	 * gives 16, 32, 48.
	 */
	public static void rgb2rgbc(int col, int[] rgbc) {
		rgbc[2] = col & 0xFF;
		col = col >> 8;
		rgbc[1] = col & 0xFF;
		col = col >> 8;
		rgbc[0] = col & 0xFF;
	}
	
	/**
	 * Merges two renderers' buffers into renderer0's imageData and SWT image. Pixels equal in both
	 * are copied opaque, while differing ones get an alpha from the difference of their channel
	 * sums and a colour solved from both. The loop uses renderer0's logical size, so renderer1's
	 * buffer must be at least that large.
	 */
	public static Image renderInvariantImage(Graphics2DRenderer renderer0, Graphics2DRenderer renderer1) {
    	Graphics2DRenderer renderer = renderer0;
    	if (renderer0.bufferedImage == null || renderer1.bufferedImage == null) {
    		return null;
    	}
    	
    	renderer0.bufferedImage.flush();
    	renderer1.bufferedImage.flush();
    	
    	if (renderer.imageData.alphaData == null) {
            renderer.imageData.alphaData = new byte[renderer.imageData.width * renderer.imageData.height];
        }
    	
    	for (int y = 0; y < renderer.height; y++) {
            for (int x = 0; x < renderer.width; x++) {
                int argb0 = renderer0.bufferedImage.getRGB(x, y);
                int argb1 = renderer1.bufferedImage.getRGB(x, y);
                if (argb0 != argb1) {
                	rgb2rgbc(argb0, rgbc0);
                	rgb2rgbc(argb1, rgbc1);                	
                	// Example: channels 50,50,50 in renderer0 and 200,200,200 in renderer1 give
                	// alpha 1 - 450/765, about 0.41. Each channel becomes round((50 + 200 - 255 +
                	// 105) / 0.82), about 121, with an alpha byte of about 105.
                	float alpha = 1.0f - ((float)(rgbc1[0] + rgbc1[1] + rgbc1[2] - (rgbc0[0] + rgbc0[1] + rgbc0[2]))) / (3 * 255);
                	rgbc0[0] = Math.round((rgbc0[0] + rgbc1[0] - 255 + 255*alpha) / (2 * alpha));
                	if (rgbc0[0] > 255) rgbc0[0] = 255;
                	rgbc0[1] = Math.round((rgbc0[1] + rgbc1[1] - 255 + 255*alpha) / (2 * alpha));
                	if (rgbc0[1] > 255) rgbc0[1] = 255;
                	rgbc0[2] = Math.round((rgbc0[2] + rgbc1[2] - 255 + 255*alpha) / (2 * alpha));
                	if (rgbc0[2] > 255) rgbc0[2] = 255;
                    renderer.imageData.setPixel(x, y, (rgbc0[0] << 16) + (rgbc0[1] << 8) + rgbc0[2]);
                    renderer.imageData.setAlpha(x, y, (int) Math.floor(alpha * 255));
                } else {
                    renderer.imageData.setPixel(x, y, argb0 | 0xFF000000);
                    renderer.imageData.setAlpha(x, y, 255);
                }
            }
        }
    	
    	if (renderer.image != null && !renderer.image.isDisposed()) {
            renderer.image.dispose();
        }
        renderer.image = new Image(Display.getCurrent(), renderer.imageData);
        new org.eclipse.swt.graphics.GC(renderer.image).dispose();
    	return renderer.image;
    }
	
}
