/*
 * Adds a public Font field to TextDto, which getFont reads back unchanged.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.preview3d.dto.generated.TextDto;

public class TextDtoEx extends TextDto {
    public Font font;

    public Font getFont() {
        return font;
    }
}
