package com.miremex.completionstub;

import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.nio.file.Path;
import java.util.List;

/**
 * One generated completion stub: the Java source of a code container of the model, where it goes
 * under the generated sources folder, and where in it the code of each code field stands.
 */
public class CompletionStubFile {

	private final String code;
	private final Path javaFilePath;
	private final OMAbstractModelElement codeContainerElement;
	private final List<ICodePlace> codePlaces;

	public CompletionStubFile(String code, Path javaFilePath, OMAbstractModelElement codeContainerElement, List<ICodePlace> codePlaces) {
		this.code = code;
		this.javaFilePath = javaFilePath;
		this.codeContainerElement = codeContainerElement;
		this.codePlaces = codePlaces;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return the path of the source relative to the generated sources folder (package folders and
	 *         file name)
	 */
	public Path getJavaFilePath() {
		return javaFilePath;
	}

	public OMAbstractModelElement getCodeContainerElement() {
		return codeContainerElement;
	}

	public List<ICodePlace> getCodePlaces() {
		return codePlaces;
	}
}
