package com.miremex.graphics3d;

/**
 * Color helpers for drawing elements in gray.
 */
public class Utilities {
    /**
     * The gray of the same luminance (0.299 R + 0.587 G + 0.114 B) for a packed ARGB color; the
     * alpha byte is kept. For example, opaque pure red 0xFFFF0000 gives 0xFF4C4C4C.
     */
    public static int rgb2grayscale(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        int gray = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
        return (argb & 0xFF000000) | (gray << 16) | (gray << 8) | gray;
    }
}
