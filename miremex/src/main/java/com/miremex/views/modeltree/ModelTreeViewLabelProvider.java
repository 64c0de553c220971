/*
 * Produces icons and styled text for model tree elements. getImage picks an icon in order: a
 * virtual run-configuration group borrows the icon of its first node, embedded objects may use a
 * library image, and libraries may load a custom icon from the model folder. All other elements
 * get a named image from the shared image manager, with a 3D overlay when required. Every image
 * created here is cached in the instance registry, keyed by path or image name, and freed in
 * dispose. getStyledText builds the base label from the element, then appends at most one
 * type-specific suffix, cutting long suffixes to a fixed length.
 */
package com.miremex.views.modeltree;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.experiment.IExperimentWithRoot;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ITitledExpression;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.support.cloud.RCVirtualGroupNode;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.OptionLabels;
import com.miremex.ui.SvnClient;
import com.miremex.util.ui.HumanReadableEnums;

import java.io.File;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.tmatesoft.svn.core.SVNException;

public class ModelTreeViewLabelProvider 
	extends LabelProvider 
	implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	
	private static final boolean isModelRunConfigurationsPPEnabled = false;
	private static final boolean DEBUG = false;
	/**
	 * Shared by all instances and bound to the plugin's bundle when the class loads.
	 */
	public static final ImageManager MIREMEX_IMAGE_MANAGER = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	/**
	 * Owns every image this provider creates, so cached images live until dispose.
	 */
	private final ImageRegistry imageRegistry = new ImageRegistry();
	/**
	 * Suffix text longer than this many characters is cut to this length and followed by "...".
	 */
	private static final int maxLabelLength = 15;
	/**
	 * Created once at class load from the current display and used by accentColorStyler to color
	 * the cloud marker.
	 */
	private static final Color accentColor = new Color(Display.getCurrent(), 10, 92, 165);
	
	@Override
	public Image getImage(Object element) {
		if (element instanceof RCVirtualGroupNode) {
			// A virtual group is drawn with the icon of its first run configuration node.
			element = ((RCVirtualGroupNode)element).getRCNodes()[0];
		}
		
		if (element instanceof OMEmbeddedObject) {
			// With no library image, the embedded object falls through to the generic lookup
			// below.
			Image eolIbraryImage = ImageManager.getEOLIbraryImage((OMEmbeddedObject)element, imageRegistry);
			if (eolIbraryImage != null) {
				return eolIbraryImage;
			}
		}
		
		if (element instanceof OMLibrary) {
			String iconFileName = ((OMLibrary)element).getIconFileName();
			if (iconFileName != null) {
				try {
					String modelFolder = ((OMLibrary)element).getModel().getModelFolder();
					String iconFile = ((OMLibrary)element).getIconFileName();
					if (!iconFileName.equals("")) {								
						// Only the last path segment is kept and resolved against the model
						// folder; for example, with separator "/", icon "icons/lib.png" and folder
						// "/m" give "/m/lib.png". LITERAL keeps a backslash separator from being
						// read as a regex escape.
						String [] tokens = Pattern.compile(File.separator, Pattern.LITERAL).split(iconFile);
						String imagePathEnding = tokens[tokens.length - 1];
						String imagePath = modelFolder + File.separator + imagePathEnding;
						Image image = imageRegistry.get(imagePath);
						if (image == null) {
							// The image is loaded straight from the file; any failure is caught
							// below, and the element then gets the generic image.
							image = new Image(null, imagePath);
							imageRegistry.put(imagePath, image);
						}
						return image;
					}
				} catch (Exception e) {
					System.err.println("Library image not found");	
				}	
			}
		}
		
		// Elements without a known image name get no icon.
		String imageName = MIREMEX_IMAGE_MANAGER.findImageName(element);
		if (imageName == null) {
			System.err.println("Image name not found for " + element);
			return null;
		}
		String imageKey = imageName;
		// The overlay variant gets its own key, so plain and overlaid icons are cached separately.
		if (ImageManager.requires3DDecoration(element)) {
			imageKey += "_3D_Overlay";
		}
		Image image = imageRegistry.get(imageKey);
		if (image == null) {
			ImageDescriptor descriptor = MIREMEX_IMAGE_MANAGER.findImage(imageName, ImageManager.ImageType.OBJECT);
			if (descriptor == null) {
				return null;
			}
			// Decoration runs only when the image is first created, so elements that share an
			// image name and overlay flag also share the first decorated image.
			descriptor = MIREMEX_IMAGE_MANAGER.decorateImage(element, descriptor);
			image = descriptor.createImage();
			imageRegistry.put(imageKey, image);
		}
		return image;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Disposing the registry frees all cached images.
		imageRegistry.dispose();
	}

	@Override
	public StyledString getStyledText(Object element) {		
		if (element instanceof IModelElement) {
			StyledString string;
			// Run configurations show a fixed label instead of their name, and resources show only
			// their file name.
			if (element instanceof RunConfiguration) {
				string = new StyledString(OptionLabels.RUN_CONFIGURATION);
			} else if (element instanceof Resource) {
				string = new StyledString(((Resource) element).getAbsolutePath().getFileName().toString());
			} else {
				string = new StyledString(((IModelElement) element).getName());
			}
			// The branches are exclusive, so each element gets at most one suffix.
			if (element instanceof OMModel) {
				string = appendModelStatus(string, (OMModel) element);
			} else if (element instanceof OMParameter) {
				string = appendParameterValue(string, (OMParameter) element);
			} else if (element instanceof Text) {
				string = appendTruncatedText(string, ((Text) element).getText());
			} else if (element instanceof OMAbstractChart && !((OMAbstractChart) element).getItemExpressions().isEmpty()) {
				String names = ((OMAbstractChart) element).getItemExpressions().stream()
						.filter(ob -> ob instanceof ITitledExpression)
						.map(ob -> ((ITitledExpression) ob))
						.map(ITitledExpression::getTitle)
						.collect(Collectors.joining(", "));
					// For example, titles "Queue length" and "Throughput" join to "Queue length,
					// Throughput", which becomes ": Queue length, T...".
					string = appendTruncatedText(string, names);
			} else if (element instanceof IExperimentWithRoot) {
				string = appendObjectClassLabel(string, ((IExperimentWithRoot) element).getActiveObjectClass());
			} else if (element instanceof OMConnector) {
				string = appendConnectorLabel(string, (OMConnector) element);
			} else if (element instanceof RunConfiguration) {
				string = appendObjectClassLabel(string, ((RunConfiguration) element).getActiveObjectClass());
			} else if (element instanceof OMEmbeddedObject) {
				final OMEmbeddedObject embeddedObject = (OMEmbeddedObject) element;
				if (embeddedObject.isReplicatedFlag()) {
					// This replaces the whole label, so replicated objects read as their name
					// followed by " [..]".
					string = new StyledString(embeddedObject.getName() + " [..]");
				}
			} 
			return string;
		}
		if (element instanceof AbstractGroup) {
			return new StyledString(((AbstractGroup) element).getName());
		}
		// Anything that is neither a model element nor a group falls back to toString.
		return new StyledString(element.toString());
	}

	/**
	 * An endpoint of neither type leaves its side empty, for example "conn: a - ".
	 */
	private static StyledString appendConnectorLabel(StyledString string, OMConnector element) {
		String sourceLabel = "";
		String targetLabel = "";
		if (element.getSource() instanceof EmbeddedConnectableReference) {
			sourceLabel = ((EmbeddedConnectableReference) element.getSource()).formatName();
		} else if (element.getSource() instanceof IModelElement) {
			sourceLabel = ((IModelElement) element.getSource()).getName();
		}
		if (element.getTarget() instanceof EmbeddedConnectableReference) {
			targetLabel = ((EmbeddedConnectableReference) element.getTarget()).formatName();
		} else if (element.getTarget() instanceof IModelElement) {
			targetLabel = ((IModelElement) element.getTarget()).getName();
		}
		string.append(": ").append(sourceLabel).append(" - ").append(targetLabel);
		return string;
	}
	
	private static StyledString appendObjectClassLabel(StyledString string, OMActiveObjectClass classObject) {
		// A null class leaves the label unchanged.
		if (classObject != null) {
			string.append(": ").append(classObject.getName());
		}
		return string;
	}

	private static StyledString appendTruncatedText(StyledString string, String text) {
		// Text of 16 characters becomes its first 15 characters plus "...", 18 characters in all.
		if (text != null && text.length() > maxLabelLength) {
			text = text.substring(0, maxLabelLength).concat("...");
		}
		return string.append(": ").append(text);
	}

	private static StyledString appendParameterValue(StyledString string, OMParameter element) {
		ICodeValue defaultValue = element.getDefaultValue();
		if (defaultValue != null) {
			String value = defaultValue.getCode();
			// A blank default value adds no suffix. The unit goes on before truncation, so it can
			// be cut; for example, "3.5" with unit text "meters per second" becomes "3.5 (meters
			// per...".
			if (value != null && value.trim().length() > 0) {
				if (element.getUnitType() != UnitType.NONE) {
					value += " (" + HumanReadableEnums.getText((Enum<?>) element.getUnitOfValue()) + ")"; 
				}
				if (value.length() > maxLabelLength) {
					value = value.substring(0, maxLabelLength).concat("...");
				}
				string.append(": ").append(value);
			}
		}
		return string;
	}
	
	private static StyledString appendModelStatus(StyledString string, OMModel element) {
		// The dirty marker sits directly after the name.
		if (element.isDirty()) {
			string = string.append("*");
		}
		int runConfIdStart = 0;
		int runConfIdLength = 0;
		boolean cloudEnabled = MireMexPreferences.getPreferenceStore().getBoolean("MireMex.EnableMireMexCloud");
		
		// The cloud marker appears only when the model has a cloud id and the preference is on.
		// Its start and length are recorded so it can be colored at the end.
		if (element.getCloudModelUuid() != null && cloudEnabled) {
			// use colored string for run configuration ID
			string.append("  ");
			runConfIdStart = string.length();
			String modelCloudSplitter = "[cloud]";
			string.append(modelCloudSplitter);
			runConfIdLength = modelCloudSplitter.length();
		}
		
		String svnFileRevision = element.getSvnFileRevision();
		if (svnFileRevision != null) {
			string.append("  ");	// 2 spaces
			string.append(svnFileRevision, StyledString.QUALIFIER_STYLER);
			if (isModelLockedInSvn(element)) {
				// The "&gt;" prefix shifts every offset by one, so the marker start moves with it.
				// Styles on the old string, such as the revision's qualifier style, carry over
				// when it is appended. The lock check runs only when a revision is present.
				string = new StyledString(">").append(string);
				runConfIdStart++;
			}
		}
		
		// Without a cloud marker the length is 0, so nothing gets the accent color.
		string.setStyle(runConfIdStart, runConfIdLength, accentColorStyler);
		
		return string;
	}
	
	private static boolean isModelLockedInSvn(OMModel element) {
		boolean result = false;
		try {
			// Reports whether the model file is modified in the working copy; any SVN error counts
			// as false.
			result = SvnClient.getInstance().isModified(new File(element.getFileName()));
		} catch (SVNException e) {
		}
		return result;
	}
	
	/**
	 * Static initialization runs before any method call, so this styler is ready even though it is
	 * declared after its first use.
	 */
	private static final StyledString.Styler accentColorStyler = new StyledString.Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = accentColor;
		}
	};

}
