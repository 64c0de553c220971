/*
 * Saves models to their files, both as a workbench action on the current selection and through
 * static helpers that other code calls. saveModels first drops models whose stored file declares
 * an older ALP version when the user declines the prompt, then runs saveModelFiles either in a
 * background Job or on the calling thread. For each model, save obtains license content, backs up
 * the old file, serializes the model and handles the split formats. The model's autosave file is
 * then deleted, x3d/wrl files that have a matching dae are archived and removed, and its Java
 * resources are saved; a Git index refresh runs after the whole batch. save and deleteUnusedFiles
 * both lock on the SaveAction class, so writes from concurrent jobs run one at a time.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.cloud.util.DateUtils;
import com.miremex.codegen.GenerationMode;
import com.miremex.externalalp.ExternalAlpUtils;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.util.EditorUtils;
import com.miremex.internal.util.SerializerFactory;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.resources.DirectoryWatcherService;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.ObjectModelSerializer;
import com.miremex.serialization.splitalp.SplitAlp;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.DongleSession;
import com.miremex.ui.Dongle;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.ModelFileHashes;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.StringDecoder;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.miremex.util.Files3DUtils;
import com.miremex.util.ZipUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.core.RepositoryCache;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffCache;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffCacheEntry;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SaveAction extends AbstractSelectionListenerAction{
	
	/** Suffix for auto-save files */ 
	public final static String AUTOSAVE_EXTENSION = ".alp.autosave";
	/**
	 * The background Job sleeps for this long after writing, so the job stays alive one second
	 * past the last file write.
	 */
	private static final long delayMillis = 1000L;

	/**
	 * DIALOG_YES and DIALOG_CANCEL are the positions of the buttons in DIALOG_BUTTON_LABELS, and
	 * confirmSaveDialog compares the result of open() against them.
	 */
	public static final int DIALOG_ESC = -1;
	public static final int DIALOG_YES = 0;
	public static final int DIALOG_CANCEL = 1;

	
	/**
	 * Creates new Save Action
	 * @param window - window workbench part which {@link #run()} method will refer to.
	 */
	public SaveAction(final IWorkbenchWindow window){
		super(window);
		setUpAction();
	}
	
	private void setUpAction(){
		setId("com.miremex.actions.file.SaveAction");
		setText(ActionsMessages.saveText);
		setToolTipText(ActionsMessages.saveToolTip);
		setImageDescriptor(im.findImage("icons/etool16/Save_edit.gif"));
		setActionDefinitionId("com.miremex.commands.SaveCommand");
		// The action starts disabled.
		setEnabled(false);
	}
	
	@Override
	public void run() {
		// Pending changes are applied before the selection is turned into models, so the save
		// follows them.
		ActionUtilities.applyChanges();
		Collection<OMModel> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
		saveModels(selectedModels);
	}
	
	public static boolean saveModels(Collection<OMModel> models) {
		return saveModels(models, true);
	}
	
	/**
	 * Saves models
	 * @param models
	 * @param async - if true -> performing in the separate Job and runs calling nesessary refresh stuff asynchronously.
	 * @return true if no model was skipped
	 */
	public static boolean saveModels(Collection<OMModel> models, boolean async) {
		// An empty collection returns true without scheduling a Job.
		if (models.isEmpty()) {
			return true;
		}
		List<OMModel> allowedModels = new ArrayList<>();
		for (OMModel model : models) {
			// readAlpVersion returns null for a missing file or one without an AlpVersion tag, and
			// such models are saved without a prompt.
			ALPVersion alpVersion = readAlpVersion(model);
			if (alpVersion != null
					&& alpVersion.compareTo(ALPVersion.CURRENT_ALP_VERSION) < 0
					&& !isExampleModel(model)) {
				ALPSaveAlertDialog dialog = new ALPSaveAlertDialog(model.getName());
				// An inactive dialog is never opened, so the model is saved silently; any non-zero
				// result from open() skips the model.
				if (dialog.isActive() && dialog.open() != 0) {
					continue;
				}
			}
			allowedModels.add(model);
		}
		// In async mode this method returns before any file is written, so its result only reports
		// skipped models, not whether the writes succeeded.
		if (async) {
			Job.create(DialogMessages.saveJobName, monitor -> { 
				try {
					saveModelFiles(allowedModels);
					Thread.sleep(delayMillis); 
				} catch (InterruptedException e) {
					ErrorHandlingUtils.log(e);
				}
				return Status.OK_STATUS;
			}).schedule();
		} else {
			saveModelFiles(allowedModels);
		}
		
		// For example, if three models are passed and the user declines one, two are saved and the
		// method returns false.
		if (allowedModels.size() == models.size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For each model the order is: write the file, delete its autosave, clean up 3D files, then
	 * save Java resources. An IllegalStateException from save stops the remaining models and also
	 * skips the Git refresh.
	 */
	private static void saveModelFiles(List<OMModel> allowedModels) {
		try {
			allowedModels.forEach(model -> {
				// A null file name makes save write to the model's own file and clear its dirty
				// flag; the MD5 hex it reports is stored in ModelFileHashes.
				save(null, model, true, hashCode -> {
					ModelFileHashes.storeModelHash(model, hashCode); 
				});
				deleteAutosave(model);
				deleteUnusedFiles(model);
				saveJavaResources(model); 
			});
		
			refreshGitIndexes();
		} catch (IllegalStateException e) {
			ErrorHandlingUtils.log(e);
		}
	}
	
	/**
	 * Schedules a refresh job for each repository that has an IndexDiffCache entry and skips
	 * repositories without one; every exception is logged and none reaches the caller.
	 */
	private static void refreshGitIndexes() {
		try {
			Repository [] repositories = RepositoryCache.INSTANCE.getAllRepositories();
			if (repositories.length == 0) {
				return; // nothing to do
			}
			for (Repository repo : repositories) {
				IndexDiffCacheEntry entry = IndexDiffCache.INSTANCE.getIndexDiffCacheEntry(repo);
				if (entry != null) {
					Job refreshJob = entry.createRefreshResourcesAndIndexDiffJob();
					refreshJob.schedule();
				}
			}
		} catch (Exception e){
			ErrorHandlingUtils.log(e);
		}
	}

	/**
	 * A plain substring test on the model folder path.
	 */
	public static boolean isExampleModel(OMModel model) {
		return model.getModelFolder().contains("com.miremex.examples");
	}
	
	/**Saves model
	 * 
	 * @param model
	 * @param async - if true -> performing in the separate Job and runs calling nesessary refresh stuff asynchronously. 
	 */
	public static boolean save(OMModel model, boolean async){
		return saveModels(Collections.singletonList(model), async);
	}
	
	/**
	 * Saves the development-mode Java resource of every active object class and Java class. Each
	 * failure is logged per class, so the other classes are still saved; the first loop catches
	 * only CoreException, the second catches any Exception.
	 */
	private static void saveJavaResources(OMModel model) {
		for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
			try {
				GenerationMode mode = GenerationMode.MODE_DEVELOPMENT;
				ModelWorkSupport.tryGetJavaResource(aoc, mode).getCompilationUnit().save(null, true);
			} catch (CoreException e) {
				ErrorHandlingUtils.log(e);
			}
		}
		
		for (OMJavaClass jc : model.getJavaClasses()) {
			try {
				GenerationMode mode = GenerationMode.MODE_DEVELOPMENT;
				ModelWorkSupport.tryGetJavaResource(jc, mode).save();
			} catch (Exception e) {
				ErrorHandlingUtils.log(e);
			}
		}
		
	}
	
	/**
	 * Reads the file in 256-char chunks and appends each chunk to sb. After each chunk it searches
	 * from the start for "AlpVersion" and takes the text between the next two double quotes. For
	 * example, AlpVersion="1.2" sets i0 just past the opening quote and i1 on the closing quote,
	 * so it yields "1.2".
	 */
	private static ALPVersion readAlpVersion(OMModel model)  {
		String fileName = model.getFileName();
		File alpFile = new File(fileName);
		if (alpFile.exists()) {
			
			try (FileReader fr = new FileReader(alpFile)) {
				char[] buffer = new char[256];
				int bytes;
				StringBuilder sb = new StringBuilder();
				while ((bytes = fr.read(buffer)) > 0) {
					sb.append(new String(buffer, 0, bytes));
					int i0 = sb.indexOf("AlpVersion");
					if (i0 >= 0) {
						i0 = sb.indexOf("\"", i0)+1;
						int i1 = sb.indexOf("\"", i0);
						if (i1 > i0 && i0 >= 0) {
							return ALPVersion.get(sb.substring(i0, i1));
						}
					}
				}
			} catch (IOException e) {
				// Read errors are logged, and the method then returns null, the same result as a
				// missing file.
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
		return null;
	}

	/**
	 * Deletes autosave file for the model.
	 */
	public static void deleteAutosave(OMModel model) {
		String path = getAutosaveFileName(model);
		File autoSave = new File(path);
		if (autoSave.exists()) {
			autoSave.delete();
		}
	}
	
	/**
	 * Archives x3d/wrl files which have a matching dae file used by the model
	 * and deletes them from the model folder.
	 * 
	 * @param model
	 */
	private synchronized static void deleteUnusedFiles(OMModel model) {
		try {
			Set<File> x3dFilesToDelete = collectX3dFiles(model);
			if (x3dFilesToDelete.isEmpty()) {
				return;
			}
			deleteFilesAndEmptyDirs(model.getModelFolder(), x3dFilesToDelete);
		} catch (Exception e){
			ErrorHandlingUtils.log(e);
		}
	}

	/**
	 * Deletes the files first and then prunes empty directories under the model folder, so folders
	 * emptied by the deletion are removed too.
	 */
	private static void deleteFilesAndEmptyDirs(String modelFolder, Set<File> x3dFilesToDelete) {
		x3dFilesToDelete.forEach(f -> {
			f.delete();
		});
		Path modelFolderPath = Paths.get(modelFolder);
		CommonFileUtils.deleteEmptyDirectories(modelFolderPath);
	}

	/**
	 * Collects x3d/wrl files having a dae counterpart, packs them (with their resources)
	 * into a zip in the model folder and returns the files to delete.
	 */
	private static Set<File> collectX3dFiles(OMModel model) throws Exception {
		Collection<Object3D> objects = ModelUtilities.get3DObjects(model, false);
		if (objects.isEmpty()) {
			Collections.emptySet();
		}
		String modelFolder = model.getModelFolder();
		File modelDir = new File(modelFolder);
		Set<File> x3dFilesToDelete = new HashSet<>();
		// Keeps the file names of the model's 3D objects that pass the supported-format filter and
		// exist relative to the model folder. They stay as relative names and are later compared
		// with forward-slash relative paths.
		Set<String> daeFileNames = objects.stream() // x3d, dae
				.map(Object3D::getFileName)
				.filter(fName -> Files3DUtils.SUPPORTED_FORMATS_FILTER.test(fName))
				.filter(fName -> {
					File daeFile = new File(modelFolder, fName);
					if (daeFile.exists()) {
						return true;
					} else {
						return false;
					}
				}) // only existing are matter
				.collect(Collectors.toSet());
		if (daeFileNames.isEmpty()) {
			return Collections.emptySet();
		}
		
		Set<File> x3dModelPaths = new HashSet<>();
		// Walks the whole model folder tree and collects, case-insensitively, every .x3d and .wrl
		// file as an absolute path with forward slashes.
		try (Stream<Path> dapaths = Files.walk(Paths.get(modelFolder))) {
			Set<String> x3dFileNames =
						dapaths.filter(Files::isRegularFile)
							.filter(p -> { // *.x3d or *.wrl
								String fileName = FileUtils.getFileName(p.toAbsolutePath().toString());
								if (!StringUtilities.endsWithIgnoreCase(fileName, ".x3d") 
										&& !StringUtilities.endsWithIgnoreCase(fileName, ".wrl")) {
									return false;
								}
								return true;
							})
							.map(p -> p
								.toAbsolutePath()
								.toString().replace(File.separatorChar, '/')) // all absolute
							.collect(Collectors.toSet());

			
			// Maps each x3d/wrl file to the dae name it would have. For example,
			// <folder>/x3d/car/car.x3d gives the relative path "x3d/car/car.x3d", which is
			// rewritten under "3d" as "3d/car/car.x3d" and then has its last three characters
			// replaced to give "3d/car/car.dae". A file at models/a.wrl maps to "models/a.dae".
			for (String absFilePath : x3dFileNames) {
				String relPath = FileUtils.getRelativePath(modelFolder, absFilePath);
				// files in folder x3d refers to 3d
				if (StringUtilities.startsWithIgnoreCase(relPath, "x3d")) {
					relPath = modelFolder + "/3d" + relPath.substring(3);
				} else {
					relPath = absFilePath;
				}
				relPath = FileUtils.getRelativePath(modelFolder, relPath);
				String matchedDAEPath = 
						relPath.substring(0, relPath.length() - 3) + "dae"; // replace
				String normPath = matchedDAEPath
													.replace(File.separatorChar, '/');
				// The file is kept only when a 3D object of the model references that dae name.
				if (daeFileNames.contains(normPath)) {
					x3dModelPaths.add(new File(absFilePath));
				}
			}
			
			if (!(daeFileNames.isEmpty() || x3dModelPaths.isEmpty())) {
				Set<File> diffList = new HashSet<>(x3dModelPaths);
				
				// Existing resource files of the matched models are packed into the same archive.
				Set<File> objFormatFiles = get3DResourceFiles(modelDir, diffList);
				diffList.addAll(objFormatFiles);
				
				File[] fileArray = diffList.toArray(new File[diffList.size()]);
				
				String zip = ".zip";
				String unifyingName = "x3dFiles";
				String unifyingZipName;
				// A zip that already exists is never overwritten: the new one gets the current
				// time in yyyyMMddHHmm appended to x3dFiles.
				if (new File(modelFolder, unifyingName + zip).exists()) {
					String date = DateUtils.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
					unifyingZipName = unifyingName + "_" + date + zip;
				} else {
					unifyingZipName = unifyingName + zip;
				}
				
				// The archive is built elsewhere and copied to the chosen name in the model
				// folder. The directory that holds the returned file is then deleted as a whole,
				// so it must not be the model folder.
				File newZipFile = ZipUtils.addFolderToZip(modelFolder, unifyingZipName, fileArray, false, false);
				
				File realFile = new File(modelFolder, unifyingZipName);
				FileUtils.copyFile(realFile, newZipFile);
				// remove unnecessary files
				CommonFileUtils.deleteDirectory(newZipFile.getParentFile());
				
				// All matched x3d/wrl files are deleted, but of their resources only those under
				// the x3d folder are; resources stored elsewhere are archived and left in place.
				x3dFilesToDelete.addAll(x3dModelPaths); 
				
				Set<File> objFilesToDelete = new HashSet<>();
				for (File f : objFormatFiles) { // but objects under x3d folder
					String relativePath = FileUtils.getRelativePath(modelFolder, f.toString());
					if (StringUtilities.startsWithIgnoreCase(relativePath, "x3d")) {
						objFilesToDelete.add(f);
					}
				}
				x3dFilesToDelete.addAll(objFilesToDelete);
				return x3dFilesToDelete;
			}
		}
		return Collections.emptySet();
	}
	
	/**
	 * Resource names are resolved relative to modelDir and turned back into files, keeping only
	 * files that exist so the zip gets real sources.
	 */
	private static Set<File> get3DResourceFiles(File modelDir, Set<File> x3dModelFiles) {
		Set<File> resourceFiles =
				FileUtils.get3DObjectResourceFiles(
						x3dModelFiles.stream()
							.map(f -> FileUtils.getRelativePath(modelDir, f))
							.collect(Collectors.toSet()),
						modelDir)
					.stream()
					.map(f -> new File(modelDir, f))
					.filter(f -> f.exists()) // include only existing as source
					.collect(Collectors.toSet());
		return resourceFiles;
	}
	
	/**
	 * For example, a model named Traffic in folder F gives F/Traffic.alp.autosave.
	 */
	public static String getAutosaveFileName(OMModel model) {
		String modelFolder = model.getModelFolder();
		String fileName = model.getName() + AUTOSAVE_EXTENSION;
		return new File(modelFolder, fileName).getAbsolutePath();
	}
	
	/**
	 * Drops the last extension of the file name, so "/m/Traffic.alp" becomes
	 * "/m/Traffic.alp.autosave". The name must contain a dot, because without one substring(0, -1)
	 * throws.
	 */
	public static String getAutosaveFileName(String modelFullName) {
		File file = new File(modelFullName);
		String autoSaveDir = file.getParent() + File.separator;
		String fileName = file.getName();
		String autoSaveFileName = fileName.substring(0, fileName.lastIndexOf(".")) + AUTOSAVE_EXTENSION;
		return autoSaveDir + autoSaveFileName;
	}
	
	/**
	 * Serializes model into file. In case of exception the previous model file is restored from its backup. 
	 * 
	 * @param fileName - if (<code>null</code>) the value is provided with {@link OMModel#getFileName()}.
	 * @param model
	 * @param markClean - see {@link OMModel#setDirty(boolean)}
	 * @param hashConsumer - receives md5 hex of the saved file, may be <code>null</code>
	 */
	public static void save(String fileName, OMModel model, boolean markClean, Consumer<String> hashConsumer) {
		// Loops until license content is obtained. Key mode 3 verifies the license server message
		// against its signature, deserializes the LData and compares hardware hashes. Mode 2 asks
		// the dongle to sign a challenge, verifies it and reads the content from the dongle. Modes
		// 1 and 4 read it from LicenseManager, and any other mode throws. Each failure is logged
		// and the user is asked whether to retry.
		LicenseContent content = null;
		while (content == null) {
			try {
				if (LicenseKeyConfig.getKeyMode() != 1 && LicenseKeyConfig.getKeyMode() != 4) {
					if (LicenseKeyConfig.getKeyMode() == 3) {
						License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
						byte[] signature = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
						byte[] signedData = DatatypeConverter.parseHexBinary(license.getMessage());
						Signature verifier = Signature.getInstance(new StringDecoder(new long[] {-3324808917914538811L,
								-3115036010294539395L, 4790671793363594163L}).toString());
						PublicKey key = LicenseKeys.getPublicKey();
						if (key != null) {
							verifier.initVerify(key);
							verifier.update(signedData);
							if (!verifier.verify(signature)) {
								throw new Exception();
							}
						}
						byte[] licenseData = DatatypeConverter.parseHexBinary(license.getLicenseData());
						LData data = (LData) new ObjectInputStream(new ByteArrayInputStream(licenseData)).readObject();
						HIA hia = HIA.createInstance();
						if (hia != null && !Arrays.equals(hia.getHash(), data.getHardwareInformationHash())) {
							throw new Exception();
						}
						content = new LicenseContent();
						content.setExtra(data);
						// content is non-null here, so continue ends the loop.
						continue;
					}
					if (LicenseKeyConfig.getKeyMode() == 2) {
						// Dongle access is serialized on the Dongle class, so concurrent saves do
						// not interleave requests on the device.
						synchronized (Dongle.class) {
							Dongle connection = Dongle.find(DongleSession.VENDOR_CODE);
							DongleSession client = new DongleSession(connection);
							// numeric challenge which has to come back signed
							StringBuilder challengeBuilder = new StringBuilder();
							Random random = new Random();
							// The challenge is 40 random decimal digits, and it is verified with
							// SHA1withRSA against the same bytes.
							for (int i = 0; i < 40; i++) {
								challengeBuilder.append(random.nextInt(10));
							}
							String challenge = challengeBuilder.toString();
							SignedRequest signRequest = new SignedRequest(challenge.getBytes());
							signRequest.setHardwareHash(LicenseManager.hardwareHashBytes);
							client.execute(signRequest);
							byte[] signature = signRequest.getSignature();
							Signature verifier = Signature.getInstance("SHA1withRSA");
							PublicKey key = LicenseKeys.getPublicKey();
							if (key != null) {
								verifier.initVerify(key);
								verifier.update(challenge.getBytes());
								if (!verifier.verify(signature)) {
									throw new Exception();
								}
							}
							ReadLicenseCommand contentRequest = new ReadLicenseCommand(true);
							contentRequest.setId(LicenseManager.hardwareHashBytes);
							client.execute(contentRequest);
							content = contentRequest.getLicenseContent();
							continue;
						}
					}
					throw new Exception(ErrorMessages2.licenseCheckFailed);
				}
				content = LicenseManager.getLicense().getContent();
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				// Answer 0 makes a reflective call and then retries, and a failure of that call
				// leaves save as an IllegalStateException. Answer 1 starts activation (except in
				// dongle mode) and then retries; any other answer just retries.
				switch (LicenseGuard.askRetry()) {
				case 0:
					try {
						Class.forName(new StringDecoder(new long[] {-4245313438466783589L, 3817369350433706829L,
								-1333480530263546341L}).toString())
								.getMethod(new StringDecoder(new long[] {6302221240974918402L, 7343216803912882386L})
								.toString(), int.class).invoke(null, 0);
						continue;
					} catch (Throwable e1) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
						throw new IllegalStateException(e1);
					}
				case 1:
					if (LicenseKeyConfig.getKeyMode() != 2) {
						LicenseGuard.runActivationFlow();
					}
					continue;
				default:
					continue;
				}
			}
		}
		// A caller-supplied name (save as) turns off both the extended-format split and the
		// split-model handling below.
		boolean customFileName = fileName != null;
		if (fileName == null) {
			fileName = model.getFileName();
		}
		boolean renamed = false;
		File origFile = new File(fileName);
		File bakFile = null;
		try {
			synchronized (SaveAction.class) {
				DirectoryWatcherService.stopListen(Path.of(model.getModelFolder()));
				
				File modelFolder = new File(model.getModelFolder());
				if (!modelFolder.exists()) {
					modelFolder.mkdirs(); // create all parents
				}
				
				// Backs up the existing file by renaming it to fileName.bak, and on failure tries
				// up to nine more times with a random UUID name. If all attempts fail, renamed
				// stays false and no restore is possible.
				if (origFile.exists()) {
					String addition = ".bak"; // priority 1
					for (int i = 0; i < 10; i++) {
						String randomFileName = fileName + addition;
						bakFile = new File(randomFileName);
						renamed = origFile.renameTo(bakFile);
						if (renamed) {
							break;
						} else {
							addition = "." + UUID.randomUUID() + ".bak";
						}
					}
				}
				
				// The extended format is first written to fileName.tmp with the split flag
				// cleared; splitAlp then produces the real file from it.
				boolean saveSplitAlp = !customFileName && ExternalAlpUtils.isExtendedAlpFormat(fileName);
				String fileToSave;
				String fileNameInput = fileName;
				if (saveSplitAlp) { // no option "save split" nor "save as", but external format
					model.setAlpSplit(false);
					fileToSave = fileName + ".tmp";
					fileName = fileToSave;
				} else {
					fileToSave = fileName;
				}
				// The file is opened with append off, so it is truncated and rewritten in full.
				try (FileOutputStream outputStream = new FileOutputStream(fileToSave, false)) {
					ObjectModelSerializer mos = SerializerFactory.createObjectModelSerializer();
					BufferedOutputStream bos = new BufferedOutputStream(outputStream);
					// Supply calculated md5 hex
					if (hashConsumer != null) {
						MessageDigest md5Digest = MessageDigest.getInstance("MD5");
						DigestOutputStream dos = new DigestOutputStream(bos, md5Digest);
						mos.write((Model) model, dos);
						byte[] digest = md5Digest.digest();
						char[] hexStr = Hex.encodeHex(digest);
						hashConsumer.accept(new String(hexStr));
					} else {
						mos.write((Model) model, bos);
					}
				}
				
				if (saveSplitAlp) {
					ExternalAlpUtils.splitAlp(fileName, fileNameInput, model.getLineSeparator());
					// send hash anyway
					if (hashConsumer != null) {
						hashConsumer.accept(computeFileHash(fileNameInput));
					}
					fileName = fileNameInput;
				}
				
				// The dirty flag is cleared only after the write has succeeded.
				if (markClean) {
					model.setDirty(false);
				}
				
				// The backup is no longer needed once the new file is written.
				if (renamed) {
					bakFile.delete();
				}
				
				// Split model 
				if (model.isAlpSplit() && !customFileName) {
					Path splitBakFile = Paths.get(fileName + ".split.bak");
					Path origSplitFile = Paths.get(fileName);
					
					Files.copy(origSplitFile, splitBakFile, StandardCopyOption.REPLACE_EXISTING);
					
					bakFile = splitBakFile.toFile(); // change value to backup
					renamed = true;
					
					SplitAlp.split(fileName, fileName);

					bakFile.delete();
				}
				// bakFile is cleared so a later failure cannot restore an old file, and the
				// _alp_content directory next to the file is removed.
				if (!model.isAlpSplit()) {
					bakFile = null;
					// remove "_alp_content" directory
					Path pathName = Paths.get(fileName);
					File file = pathName.toFile();
					Path fileRoot = file.getParentFile().toPath();
					Path alpContentDir = fileRoot.resolve("_alp_content");
					CommonFileUtils.deleteDirectory(alpContentDir);
				}
				
			}
		} catch (Throwable ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			
			try {
				// The backup replaces whatever was partly written, then the error dialog is shown
				// synchronously on the UI thread.
				if (renamed && bakFile != null) {
					origFile.delete();
					bakFile.renameTo(origFile);
				}
			} catch (Throwable e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
			
			EditorUtils.getDisplay().syncExec(() -> 	
					MessageDialog.openError(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							ActionsMessages.saveToolTip, String.format(ErrorMessages2.saveErrorFormat, model.getName(), ex.getMessage())));
		} finally {
			// The folder is watched again whether the save succeeded or not.
			DirectoryWatcherService.addPath(model, model);
		}
	}

	/**
	 * Returns null on failure, and the hash consumer then receives null.
	 */
	private static String computeFileHash(String alpFile) {
		try {
			String hash = ModelFileHashes.computeAlpMd5(alpFile);
			return hash;
		} catch (Exception e) {
			ErrorHandlingUtils.log(e);
		}
		return null;
	}
	
	/**
	 * The label order has to match DIALOG_YES (0) and DIALOG_CANCEL (1).
	 */
	public static final String[] DIALOG_BUTTON_LABELS = new String[] {
		ActionsMessages.yesLabel,
		ActionsMessages.cancelLabel};
	
	/**
	 * If given model is dirty then the user gets save dialog. If user confirms
	 * saving, the model is saved, otherwise it is left in the dirty state. 
	 * 
	 * @param model
	 * @return true if model should be closed, otherwise false
	 */
	public static boolean saveDirtyModel(OMModel model) {
		// A clean model returns true at once. A confirmed save runs synchronously and counts only
		// if the model was not skipped at the ALP-version prompt and its dirty flag was cleared.
		boolean ok = true;
		if (model.isDirty()) {
			ok = confirmSaveDialog(model);
			if (ok) {
				ok = save(model, false) && !model.isDirty();
			}
		}
		return ok;
	}
	
	/**
	 * Only the Yes button returns true; Cancel or closing the dialog returns false.
	 */
	static boolean confirmSaveDialog(OMModel model) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		String message = String.format(ErrorMessages2.saveChangesQuestion, model.getName());
		MessageDialog dialog = new MessageDialog(shell, ErrorMessages2.saveChangesTitle, null,
				message, MessageDialog.WARNING, DIALOG_BUTTON_LABELS, DIALOG_YES);
		int dialogResult = dialog.open();
		if (dialogResult == DIALOG_YES) {
			return true;
		}
		return false;
	}
}
