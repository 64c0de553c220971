/*
 * Contract for writing a Model to a stream and for reading a LoadedModel from one, given the
 * file's full path and charset.
 */
package com.miremex.serialization;

import com.miremex.objectmodel.elements.Model;

import java.io.InputStream;
import java.io.OutputStream;

public interface ObjectModelSerializer {

	public void write(Model model, OutputStream stream);

	public LoadedModel read(InputStream input, String alp_file_full_path, String charset);
}
