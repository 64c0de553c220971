package com.miremex.converters.xslt;

/**
 * Список .xsl файлов. Скрипты хранятся в ресурсах на classpath.
 *
 */
public enum XSLTResource {

    /** Основной скрипт конвертации из кода на X3D в код на Collada */
    X3D_TO_COLLADA_MAIN("x3dToCollada.xsl"),

    /** Вспомогательный скрипт для подготовки шаблона X3D для основного скрипта */
    X3D_TO_COLLADA_PREPARE("prepareTemplate.xsl");

    /**
     * The file name has no leading slash, so getResourceAsStream resolves it relative to this
     * enum's package.
     */
    private final String fileName;

    XSLTResource(String fileName) {
        this.fileName = fileName;
    }

    String getFileName() {
        return fileName;
    }

}
