/*
 * Functional interface that turns one typed preview DTO into an SVGElement, using the shared
 * conversion context.
 */
package com.miremex.preview3d;

import com.miremex.engine.presentation.SVGElement;
import com.miremex.preview3d.dto.base.Preview3dDto;

@FunctionalInterface
public interface ElementConverter<T extends Preview3dDto> {

    SVGElement convert(ElementConverterContext context, T dto);
}
