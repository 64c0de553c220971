/*
 * Builds Saxon XSLT transformers from stylesheets stored beside XSLTResource on the classpath.
 * createTransformer opens the resource stream and passes it to a new factory from
 * createTransformerFactory, which compiles the stylesheet while the stream is still open. Each
 * call gets its own factory with the given extension functions registered.
 */
package com.miremex.converters.xslt;

import java.io.InputStream;
import java.util.Objects;
import java.util.stream.Stream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import lombok.SneakyThrows;
import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.s9api.ExtensionFunction;
import net.sf.saxon.s9api.Processor;

/**
 * Вспомогательные функции для работы с XSLT преобразованиями.
 *
 */
public final class XSLTUtils {

    private XSLTUtils() {}

    /**
     * Создаёт XSLT-преобразователь для скрипта (ресурса на classpath),
     * с регистрацией переданных расширений.
     */
    @SneakyThrows
    public static Transformer createTransformer(XSLTResource script, ExtensionFunction... extensions) {
        // A missing resource fails with a NullPointerException naming the enum constant.
        // Try-with-resources closes the stream after compilation, and @SneakyThrows lets checked
        // transformer errors escape without being declared.
        try (InputStream in = Objects.requireNonNull(XSLTResource.class.getResourceAsStream(script.getFileName()), "Internal error: resource not found: " + script)) {
            final StreamSource src = new StreamSource(in);
            return createTransformerFactory(extensions).newTransformer(src);
        }
    }

    private static TransformerFactory createTransformerFactory(ExtensionFunction... extensions) {
        final TransformerFactoryImpl result = new TransformerFactoryImpl();

        // 0: recover silently
        result.setAttribute("http://saxon.sf.net/feature/recoveryPolicy", 0);

        final Processor processor = (Processor) result.getConfiguration().getProcessor();
        Stream.of(extensions).forEach(processor::registerExtensionFunction);

        return result;
    }

}
