/*
 * Pairs writing a Library to a byte stream with reading one back; reading also receives a file
 * name.
 */
package com.miremex.serialization;

import com.miremex.objectmodel.elements.library.Library;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Library descriptor reader/writer.
 * 
 */
public interface LibraryDescriptorSerializer {
	
	void write(Library library, OutputStream out);
	
	Library read(InputStream in, String descriptorFilename);

}
