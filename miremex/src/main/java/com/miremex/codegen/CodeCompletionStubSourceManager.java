/*
 * Writes code-completion stub sources instead of full build sources. The stub generator produces
 * the model's stub files, and any file whose UTF-8 bytes already match the copy on disk is
 * skipped. The rest are saved through the inherited saveJavaResource, which notifies generation
 * listeners. Every generate entry point rebuilds the whole set. organizeFolders must run first so
 * that the generated-sources folder is set.
 */
package com.miremex.codegen;

import com.miremex.completionstub.CompletionStub;
import com.miremex.completionstub.CompletionStubFile;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ModelWorkSupport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CodeCompletionStubSourceManager extends AbstractSourceManager {

	private static final boolean enabled = false;
	public static final boolean DEBUG_TEST_GENERATE_STUBS_DURING_BUILD = false;

	public CodeCompletionStubSourceManager(OMModel model, ModelWorkSupport modelWorkSupport, long mode) {
		super(model, modelWorkSupport, mode);
	}

	@Override
	public GenerationMode getGenerationMode() {
		// This mode is passed to the work support when Java resources are looked up and to
		// listeners, so stubs count as development-mode output.
		return GenerationMode.MODE_DEVELOPMENT;
	}

	@Override
	public void generateAllSources() {
		try {
			long generatedFileCount = 0;
			//Get code completion stub files
			List<CompletionStubFile> completionStubFiles = CompletionStub.GENERATOR.generateFiles(model);
			long unchangedFileCount = 0;

			//Write files to disk
			Path genSourcesFolder = getGenSourcesFolder();
			for (CompletionStubFile file : completionStubFiles) {
				String content = file.getCode();
				byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
				Path path = genSourcesFolder.resolve(file.getJavaFilePath());
				// Bytes are compared exactly, so a file that differs only in line endings is
				// rewritten.
				if (Files.exists(path)) {
					// Check if source has actually changed (we don't need to recompile otherwise)
					byte[] contentOnDisk = Files.readAllBytes(path);
					if (Arrays.equals(contentOnDisk, contentBytes)) {
						continue;
					}

				}
				// Stub paths can lie in package folders that organizeFolders did not create, so
				// the parents are made here before saving.
				Files.createDirectories(path.getParent());
				saveJavaResource(file.getCodeContainerElement(), content, file.getCodePlaces());
			}
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	@Override
	public void generate(Collection<? extends IGeneratable> generatables) {
		// The given generatables are ignored and all stubs are regenerated.
		generateAllSources();
	}

	@Override
	public void generateJavaClassSource(OMJavaClass omJavaClass) {
		generateAllSources();
	}

	// rethrows any throwable (checked ones included) without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original exception object leaves unchanged,
		// and checked ones need no throws clause.
		throw (T) thrown;
	}

}
