/*
 * File chooser widget, selected by the FILE_CHOOSER tag, with no fields of its own.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "FileChooserDto881")
public class FileChooserDto extends ValueChangerDto {
}
