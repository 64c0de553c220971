/*
 * Provides shared drawing colors, Base64 text encoding of images as PNG, and splitting of a label
 * into at most three lines that fit a width. Encoding goes through one static codec that reuses
 * the byte-array Base64 handling of java.util.prefs.AbstractPreferences. The codec sends that
 * handling's put and get through a single string field instead of a backing store. getLines always
 * returns three slots, and getLineCount leaves out the empty ones at the end.
 */
package com.miremex.components.palletecomposites;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class PaletteUtilities {

	public static boolean IS_WINDOWS_WS = Platform.getWS().equals(Platform.WS_WIN32);

	public static Color VISTA_COLOR_BORDER;

	public static Color VISTA_COLOR_BORDER_OVER;

	public static Color VISTA_COLOR_HIGH_GRADIENT;

	public static Color VISTA_COLOR_HIGH_GRADIENT_OVER;

	public static Color VISTA_COLOR_LOW_GRADIENT;

	public static Color VISTA_COLOR_LOW_GRADIENT_OVER;
	
	static {
		
		// These colors use SWT's hue, saturation, brightness RGB constructor with hue 213; the
		// border gets saturation 0.4 and brightness 0.8, and the low gradient gets saturation
		// 0.24.
		float[] hsb = new float[] { 210, 0.8f, 1.0f };
		hsb[0] += 3;
		
		VISTA_COLOR_BORDER = new Color(null, new RGB(hsb[0], hsb[1] / 2.0f, hsb[2] * 0.8f));			
		VISTA_COLOR_BORDER_OVER = new Color(null, new RGB(hsb[0], hsb[1] / 3.0f, hsb[2]));		
		
		VISTA_COLOR_HIGH_GRADIENT = new Color(null, new RGB(hsb[0], hsb[1] * 0.125f, hsb[2]));		
		VISTA_COLOR_LOW_GRADIENT = new Color(null, new RGB(hsb[0], hsb[1] * 0.3f, hsb[2]));		

		VISTA_COLOR_HIGH_GRADIENT_OVER = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);	
		VISTA_COLOR_LOW_GRADIENT_OVER = new Color(null, new RGB(hsb[0], hsb[1] * 0.1f, hsb[2]));		
		
	}

	public static Color GRAY1 = new Color(null, new RGB(250, 252, 255));

	public static Color GRAY2 = new Color(null, new RGB(210, 215, 218));
	
	public static Color LINE_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
	
	public final static Color VISTA_COLOR_GRADIENT_DOUBLE = new Color(null, 220, 231, 245);
	
	public final static Color LIGHT_GRAY_COLOR = new Color(null, 224, 224, 224);
	
	private static PreferencesCodec codec = new PreferencesCodec(); 
	
	private static final class PreferencesCodec extends AbstractPreferences {
		
		private String value;
		
		PreferencesCodec() {
			// AbstractPreferences accepts an empty name only together with a null parent, so this
			// is a root node, and its SPI methods below do nothing.
			super(null, ""); 
		}

		@Override
		protected AbstractPreferences childSpi(String name) {
			return null;
		}

		@Override
		protected String[] childrenNamesSpi() throws BackingStoreException {
			return null;
		}

		@Override
		protected void flushSpi() throws BackingStoreException {
		}

		@Override
		protected String getSpi(String key) {
			return null;
		}

		@Override
		protected String[] keysSpi() throws BackingStoreException {
			return null;
		}

		@Override
		protected void putSpi(String key, String value) {
		}

		@Override
		protected void removeNodeSpi() throws BackingStoreException {
		}

		@Override
		protected void removeSpi(String key) {
		}

		@Override
		protected void syncSpi() throws BackingStoreException {
		}

		/**
		 * putByteArray hands its Base64 text to put, so overriding put and get to use one field
		 * makes encodeBytes and decodeBytes plain conversions that ignore the key.
		 */
		@Override
		public void put(String key, String value) {
			this.value = value;
		}

		@Override
		public String get(String key, String def) {
			return value;
		}	
		
		private String encodeBytes(byte[] bytes) {
			putByteArray(null, bytes);
			return value;
		}
		
		private byte[] decodeBytes(String encoded) {
			value = encoded;
			// getByteArray returns the default, here an empty array, when the stored text does not
			// decode as Base64.
			return getByteArray(null, new byte[] {});
		}		
		
	}
	
	public static Image decodeImage(String encoded) {
		// Strips every character outside the Base64 alphabet, such as spaces or line breaks, so
		// wrapped text still decodes.
		byte[] imageBytes = codec.decodeBytes(encoded.replaceAll("[^A-Za-z0-9/+=]", "")); //$NON-NLS-1$ //$NON-NLS-2$
		ByteArrayInputStream inputStream = new ByteArrayInputStream(imageBytes);
		Image image = new Image(null, inputStream);
		return image;
	}	
	
	public static String encodeImage(Image image) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[]{image.getImageData()};
		// The image is always re-encoded as PNG, whatever format it was loaded from.
		loader.save(stream, SWT.IMAGE_PNG);
		return codec.encodeBytes(stream.toByteArray());				
	}
	
	/**
	 * Split text to lines.
	 * @param text some String
	 * @param width width in pixels of text space.
	 * @param font font to use
	 * @return array of String with length 3
	 */
	public static String[] getLines(String text, int width, Font font) {
		String[] words = text.split(" "); //$NON-NLS-1$
		String[] texts = {"", "", ""};  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		
		int wordNumber = 0;
		int textNumber = 0;
		GC gc = new GC(Display.getCurrent());
		gc.setFont(font);
		while(wordNumber < words.length) {
			texts[textNumber] = texts[textNumber] + (texts[textNumber].length() > 0 ? " " + words[wordNumber] : words[wordNumber]);	 //$NON-NLS-1$
			wordNumber++;
			
			//** Separate from the next line; the last line takes all remaining words
			if((gc.textExtent(texts[textNumber]).x > width || (wordNumber < words.length && gc.textExtent(texts[textNumber] + " " + words[wordNumber]).x > width)) && textNumber < 2) { //$NON-NLS-1$
				textNumber++;
			}
		}
		gc.dispose();
		
		return texts;
	}
	

	public static int getLineCount(String[] texts) {
		int lineCount = texts.length;
		// Counts back from the end until it meets a non-empty line, so only trailing blanks are
		// dropped: {"a", "", "b"} gives 3, {"a", "", ""} gives 1, and all blank gives 0.
		for(int i = texts.length - 1; i >= 0; i--) {
			if(texts[i].length() == 0) {
				lineCount--;
			}
			else {
				break; 
			}
		}
		return lineCount;
	}		
	
}
