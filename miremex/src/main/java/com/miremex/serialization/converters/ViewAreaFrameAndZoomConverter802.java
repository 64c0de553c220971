/*
 * Converts view area and experiment settings stored in the old XML layout for models older than
 * 8.0.4. preprocessElement keeps the raw XML of each ViewArea and Experiment as the model loads.
 * process then uses that map to resize the model frame from the root experiment's frame, recompute
 * each view area's bounds and reset experiment frames. It also merges the panning and zoom flags
 * and rewrites presentation calls in model code. reset clears the map, so a model must be
 * preprocessed before process runs on it.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.OMExperimentPresentationProperties;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.ObjectModelSerializerImpl;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.RegexReplacer;
import com.miremex.ui.AppVersion;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.engine.Pair;

import java.util.Collection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.jdom.Element;

/**
 * Converts the scaling, zoom and alignment stored in old view area XML to the
 * width, height, x and y of the view area, and updates experiment frames and
 * zoom/panning properties.
 */
public class ViewAreaFrameAndZoomConverter802 implements IOldModelConverter, IOldXMLModelConverter {
	@Deprecated
	public static final String XML_ELEMENT_ALIGN_TO = "AlignTo";

	@Deprecated
	public static final String XML_ELEMENT_SCALING = "Scaling";

	@Deprecated
	public static final String XML_ELEMENT_ZOOM = "Zoom";

	@Deprecated
	public static final String XML_ATTR_EXPERIMENT_ENABLE_PANNING = "EnablePanning";

	@Deprecated
	public static final String XML_ATTR_EXPERIMENT_ENABLE_ZOOM = "EnableZoom";

	private List<Pair<Pattern, String>> replacementPatterns = Arrays.asList(
			new Pair<>(Pattern.compile("(\\bgetPresentation\\s*\\(\\s*\\)\\s*\\.\\s*)(?:isPanningEnabled|isZoomEnabled)(\\s*\\()"),
					"$1isZoomAndPanningEnabled$2"),
			new Pair<>(Pattern.compile("(\\bgetPresentation\\s*\\(\\s*\\)\\s*\\.\\s*)(?:setPanningEnabled|setZoomEnabled)(\\s*\\()"),
					"$1setZoomAndPanningEnabled$2"),
			new Pair<>(Pattern.compile("(\\bgetPresentation\\s*\\(\\s*\\)\\s*\\.\\s*)getPanel\\s*\\(\\s*\\)\\s*\\.\\s*setZoom\\s*\\(\\s*1(?:\\.0)?\\s*\\)"),
				"$1navigateHome() /* TODO automatically replaced (was .getPanel().setZoom(1)) */ "),
			new Pair<>(Pattern.compile("(\\bgetPresentation\\s*\\(\\s*\\)\\s*\\.\\s*getPanel\\s*\\(\\s*\\)\\s*\\.\\s*setZoom\\s*)(\\()"),
				"$1/* TODO replace with getPresentation().zoomIn() or zoomOut() */$2"),
			new Pair<>(Pattern.compile("(\\bgetPresentation\\s*\\(\\s*\\)\\s*\\.\\s*getPanel\\s*\\(\\s*\\)\\s*\\.\\s*(?:setOffsets|setOffsetX|setOffsetY)\\s*)(\\()"),
				"$1/* TODO replace with getPresentation().setCenter() */$2")
	);

	/**
	 * Filled only by preprocessElement and read by process and convertViewArea; it holds only
	 * ViewArea and Experiment entries.
	 */
	private final Map<AbstractModelElement, Element> xmlElementsByModelElement = new HashMap<>();

	@Override
	public boolean appliesTo(ALPVersion version, AppVersion uiState) {
		// True only for versions older than 8.0.4; process checks it again so a direct call on a
		// newer model does nothing.
		if(version.compareTo(ALPVersion.ALP_VERSION_804) < 0) {
			return true;
		}

		return false;
	}

	@Override
	public void reset() {
		xmlElementsByModelElement.clear();
	}

	@Override
	public void preprocessElement(AbstractModelElement element, Element xmlElement) {
		if(element instanceof ViewArea || element instanceof Experiment) {
			xmlElementsByModelElement.put(element, xmlElement);
		}
	}

	@Override
	public void process(Model model, ALPVersion version, AppVersion uiState, List<ImportLogEntry> importLog) {
		if(!appliesTo(version, uiState)) {
			return;
		}

		// model frame
		Frame modelFrame = (Frame) model.getFrame();

		// root experiment frame
		Experiment expCandidate = ModelUtilities.getRootExperimentCandidate(model);
		// If there is no root experiment candidate, no stored XML for it, or no Frame child, the
		// model frame keeps its size. This runs before convertViewAreas because the zoom math
		// there reads the model frame size.
		Optional.ofNullable(expCandidate)
		        .map(xmlElementsByModelElement::get)
				.map(x -> x.getChild("Frame"))
		        .map(ObjectModelSerializerImpl::processFrame) // process Experiment's Frame only
		        .ifPresent(frame -> {
			        modelFrame.setWidth(frame.getWidth());
			        modelFrame.setHeight(frame.getHeight());
		        });

		convertViewAreas(model, modelFrame, expCandidate);

		// panning | zoom properties
		for(Experiment e : (Collection<Experiment>) (Collection) model.getExperiments()) {
			Element xmlElement = xmlElementsByModelElement.get(e);
			OMExperimentPresentationProperties presentationProperties = e.getPresentationProperties();

			// clear experiment frame
			if(xmlElement.getChild("Frame") != null) {
				// Any experiment whose XML has a Frame child gets a new Frame; only the root
				// candidate's old frame size was kept, by copying it into the model frame above.
				e.setFrame(new Frame());
			}

			Element xmlPresentationProperties =
					xmlElement.getChild("PresentationProperties");
			if(xmlPresentationProperties != null) {
				// The combined flag is true if either old attribute parses as true, ignoring case;
				// a missing attribute parses as false. Example: EnablePanning true and EnableZoom
				// false gives enabled.
				presentationProperties.setEnableZoomAndPanning(
						Boolean.parseBoolean(xmlPresentationProperties.getAttributeValue(
								XML_ATTR_EXPERIMENT_ENABLE_PANNING))
								|| Boolean.parseBoolean(xmlPresentationProperties.getAttributeValue(
								XML_ATTR_EXPERIMENT_ENABLE_ZOOM))
				);
			}
		}

		RegexReplacer.applyToModel(model, replacementPatterns);
	}

	private void convertViewAreas(Model model, Frame modelFrame, Experiment rootExperiment) {
		// View areas of both agent types and experiments are converted, all against the same model
		// frame.
		Stream.concat(model.getActiveObjectClasses().stream(), model.getExperiments().stream())
		      .flatMap(container -> container.getViewAreas().stream())
		      .forEach(va -> convertViewArea((ViewArea) va, modelFrame, rootExperiment));
	}

	private void convertViewArea(ViewArea va, Frame modelFrame, Experiment rootExperiment) {
		Element xml = xmlElementsByModelElement.get(va);
		// A view area with no stored XML, or missing any of the three tags, is logged and keeps
		// its old bounds.
		if(xml == null) {
			ErrorHandlingUtils.log("Couldn't find xml element for " + va);
			return;
		}
		String scaling = xml.getChildText(XML_ELEMENT_SCALING);
		String zoomStr = xml.getChildText(XML_ELEMENT_ZOOM);
		String alignTo = xml.getChildText(XML_ELEMENT_ALIGN_TO);
		if(scaling == null || zoomStr == null || alignTo == null) {
			ErrorHandlingUtils.log("Couldn't find tags for " + va + " : " + scaling + ", " + zoomStr + ", " + alignTo);
			return;
		}

		// view area position
		double leftBorderX = va.getX();
		double upBorderY = va.getY();
		// view area size
		double width = va.getWidth();
		double height = va.getHeight();
		// model frame size
		double modelWidth = modelFrame.getWidth();
		double modelHeight = modelFrame.getHeight();

		// --- scaling:
		double zoom = Float.parseFloat(zoomStr);
		// The stored zoom is parsed as a float, and unparseable text throws NumberFormatException.
		// Only the SHRINK cases, SPECIFIED_ZOOM and unknown scaling keep or use it; the other
		// cases overwrite it. Example: a 1000x600 model frame and a 500x300 view area with
		// ZOOM_TO_FIT give min(2, 2) = 2.
		switch(scaling) {
			case "NONE": // no scaling
				zoom = 1.0;
				break;

			case "ZOOM_TO_HEIGHT":
				zoom = modelHeight / height;
				break;

			case "ZOOM_TO_WIDTH":
				zoom = modelWidth / width;
				break;

			case "ZOOM_TO_FIT":
				zoom = Math.min(modelWidth / width, modelHeight / height);
				break;

			// The SHRINK cases can only lower the stored zoom: with a stored zoom of 3 and a
			// model-to-view height ratio of 2, zoom becomes 2, while a stored zoom of 1 stays 1.
			case "SHRINK_TO_HEIGHT":
				zoom = Math.min(zoom, modelHeight / height);
				break;

			case "SHRINK_TO_WIDTH":
				zoom = Math.min(zoom, modelWidth / width);
				break;

			case "SHRINK_TO_FIT":
				zoom = Math.min(zoom, modelHeight / height);
				zoom = Math.min(zoom, modelWidth / width);
				break;

			case "SPECIFIED_ZOOM": // specified zoom scale remains
				break;

			default:
				break;
		}

		// --- model size in view area coordinates
		width = modelWidth / zoom;
		// The new size is the model frame divided by the zoom: zoom 2 on a 1000x600 frame gives
		// 500x300. A zoom of 0 would make both sizes infinite.
		height = modelHeight / zoom;

		// --- align
		switch(alignTo) {
			// The old x and y marked the corner or centre named by alignTo; the shifts turn that
			// point into the top-left corner. Example: CENTER at (400, 300) with a 500x300 size
			// gives (150, 150). Unknown values behave like TOP_LEFT.
			case "TOP_LEFT": // top-left corner stays the reference point
				break;

			case "TOP_RIGHT": // shift left by the width
				leftBorderX = leftBorderX - width;
				break;

			case "BOTTOM_LEFT": // shift up by the height
				upBorderY = upBorderY - height;
				break;

			case "BOTTOM_RIGHT": // shift left by the width and up by the height
				leftBorderX = leftBorderX - width;
				upBorderY = upBorderY - height;
				break;

			case "CENTER": // shift both border by half the size
				leftBorderX = leftBorderX - width / 2;
				upBorderY = upBorderY - height / 2;
				break;

			default:
				break;
		}

		va.setX(leftBorderX);
		va.setY(upBorderY);
		va.setWidth(width);
		va.setHeight(height);
	}
}
