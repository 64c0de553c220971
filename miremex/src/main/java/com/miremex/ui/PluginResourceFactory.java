/*
 * A single lazily created instance builds ResourceSource and FactorySettings objects as anonymous
 * classes. One source opens a file found inside the UI plugin's bundle, and the other decodes a
 * hex string into in-memory bytes. The kind strings, the bundle path segments and the application
 * name are each produced by EncodedString from a fixed long array. createSettings only pairs a
 * given source and name provider with the user preferences node and a fixed product name.
 */
package com.miremex.ui;

import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * Singleton implementation of {@link ResourceFactory}.
 */
class PluginResourceFactory extends ResourceFactory {

    /**
     * The private constructor limits instances to the one made by InstanceHolder.
     */
    private PluginResourceFactory() {
        // singleton
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes exactly one instance even under concurrent first calls.
     */
    private static class InstanceHolder {
        static final PluginResourceFactory INSTANCE;

        static {
            INSTANCE = new PluginResourceFactory();
        }
    }

    public static PluginResourceFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, and at the call site T is inferred as RuntimeException, so
        // checked exceptions such as IOException propagate unchanged without being declared.
        throw (T) thrown;
    }

    /**
     * Reads the resource from a file inside the plugin bundle.
     */
    public ResourceSource fromBundle(final String bundleName) {
        // bundleName is returned only as the name; openStream opens the same fixed bundle path on
        // every call.
        return new ResourceSource() {

            public String getName() {
                return bundleName;
            }

            public String getLocation() {
                return null;
            }

            public String getKind() {
                return new EncodedString(new long[]{-7361411027569240991L, -303333302491694532L,
                        -39529785457999895L}).toString();
            }

            public InputStream openStream() {
                try {
                    // find locates the path within the plugin's bundle, and resolve turns the
                    // result into a URL whose path the File below can use. Any failure here or in
                    // opening the file is rethrown unchanged by sneakyThrow.
                    URL url = FileLocator.resolve(FileLocator.find(MireMexUIPlugin.getDefault().getBundle(),
                            new Path(new EncodedString(new long[]{295822787458881446L, -6466129693689575048L})
                                    .toString() + File.separator
                                    + new EncodedString(new long[]{-3568748643870612198L, -1460941276915679855L,
                                    7368437534487067343L, 3657580798125694305L}).toString()), null));
                    // Each call opens a new FileInputStream, which the caller must close.
                    File file = new File(url.getPath());
                    return new FileInputStream(file);
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }
        };
    }

    public ResourceSource fromHex(final String hexImplementation) {
        return new ResourceSource() {

            public String getName() {
                return ResourceConstants.hexSourceName;
            }

            public String getLocation() {
                return null;
            }

            public String getKind() {
                return new EncodedString(new long[]{7983174839417503992L, -5364664456120401513L,
                        512695533853288935L}).toString();
            }

            public InputStream openStream() {
                // Two hex digits make one byte, so "0aFF" gives 2 bytes. Every call decodes again
                // and returns its own stream. A string that is not valid hex makes parseHexBinary
                // throw IllegalArgumentException.
                byte[] bytes = DatatypeConverter.parseHexBinary(hexImplementation);
                return new ByteArrayInputStream(bytes);
            }
        };
    }

    public AppNameProvider getAppName() {
        // The lambda builds the name afresh on every call.
        return () -> new EncodedString(new long[]{-6573663597164929998L, 4810279154202262367L}).toString();
    }

    public FactorySettings createSettings(final ResourceSource source, final AppNameProvider appNameSupplier) {
        // The returned settings hand back exactly the source and name provider passed in.
        return new FactorySettings() {

            public AppNameProvider getAppNameProvider() {
                return appNameSupplier;
            }

            public ResourceSource getSource() {
                return source;
            }

            public Preferences getPreferences() {
                // The preferences node is looked up on each call from MireMexApplication's
                // package in the user tree.
                return Preferences.userNodeForPackage(MireMexApplication.class);
            }

            public String getProductName() {
                return "MireMex";
            }
        };
    }
}
