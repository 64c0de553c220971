package com.miremex.internal.util;

import com.miremex.serialization.LibraryDescriptorSerializer;
import com.miremex.serialization.LibraryDescriptorSerializerImpl;
import com.miremex.serialization.ObjectModelSerializer;
import com.miremex.serialization.ObjectModelSerializerImpl;
import com.miremex.serialization.Product;
import com.miremex.ui.EditionConfig;

/**
 * 
 * Configures serializer factory instance to have the same version and product information as 
 * the current MireMex editor.
 * Use this class to get a serializer that has the desired serialization and product info version. 
 * Then use this serializer the way you want.
 * 
 *
 */
public class SerializerFactory {

    /**
     * Factory method. Creates an object model serializer with the current version and product information. 
     */
    public static ObjectModelSerializer createObjectModelSerializer() {
        // The serializer writes ALP_VERSION and holds the converters of older files itself.
        ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl(null, 0);
        
        // Set product
        ObjectModelSerializerImpl.setProduct(productOf(EditionConfig.current()));
        
        return serializer;
    }

    /**
     * Factory method. Creates a library desciptor serializer with the current version and product information. 
     */    
    public static LibraryDescriptorSerializer createLibraryDescriptorSerializer() {
        // Same product setup as above; the library serializer has no converters of older files.
        LibraryDescriptorSerializerImpl serializer = new LibraryDescriptorSerializerImpl();
        
        // Set product: the serializers share it
        ObjectModelSerializerImpl.setProduct(productOf(EditionConfig.current()));

        return serializer;
    }
    
    private static Product productOf(EditionConfig editionConfig) {
        Product product;
        switch (editionConfig) {
        case NOT_SET:
            throw new IllegalArgumentException("ProductInfo hasn't been set");
        case PROFESSIONAL:
            product = Product.Professional;
            break;
        case UNIVERSITY:
            product = Product.University;
            break;
        case PERSONAL:
            product = Product.Personal;
            break;
        default:
            // Reached only for an EditionConfig constant this switch does not list. It fails hard
            // instead of saving with an unknown product.
            throw new IncompatibleClassChangeError();
        }
        return product;
    }
    
    private SerializerFactory() {
    }
}
