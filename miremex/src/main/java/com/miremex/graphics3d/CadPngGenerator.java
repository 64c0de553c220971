/*
 * Renders one named CAD element with one DXF index into an offscreen Graphics2D buffer of the
 * given size, writes the buffer as PNG to the path the function returns for "_<elementName>.png",
 * and returns that path.
 */
package com.miremex.graphics3d;

import com.miremex.dxf.CADRenderer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import lombok.SneakyThrows;

public class CadPngGenerator {
	@SneakyThrows
	public Path generatePng(CADRenderer rnd, Function<String, Path> getOutFile, String elementName, Integer dxfIndex, boolean grayscale, Integer width, Integer height) {
        var renderer = new Graphics2DRenderer();
        try {
            renderer.prepareRendering(width, height);
            rnd.render(renderer.getGraphics2D(), width, height, List.of(elementName), grayscale, List.of(dxfIndex));
            Path outFile = getOutFile.apply("_" + elementName + ".png");
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile.toFile()))) {
                renderer.savePngImage(out);
            }
            return outFile;
        } finally {
            // Runs whether rendering or writing threw, so the buffers and the graphics context are
            // released on every exit.
            renderer.dispose();
        }
    }
}
