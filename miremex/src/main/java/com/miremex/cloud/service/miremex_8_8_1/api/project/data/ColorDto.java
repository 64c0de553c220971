package com.miremex.cloud.service.miremex_8_8_1.api.project.data;

/**
 * A color as red, green, blue and alpha components, each 0..255.
 */
public class ColorDto {
    public int r;
    public int g;
    public int b;
    public int a;

    /**
     * An opaque color (alpha 255).
     */
    public ColorDto(int r, int g, int b) {
        this(r, g, b, 255);
    }

    public ColorDto(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
