package com.miremex.engine;

import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.LongArrayStringDecoder;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.RuntimeLicense;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ModelElementDescriptor;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.ViewArea;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Provides support for presentation management (show/hide/update) of GUI and diagrams.
 */
public abstract class Presentable implements Serializable
{
	private static final long serialVersionUID = 4139754851030496823L;

	/**
	 * Constant for the shape to be drawn in 2d and 3d animation.
	 */
	public static final ShapeDrawMode SHAPE_DRAW_2D3D = ShapeDrawMode.SHAPE_DRAW_2D3D;

	/**
	 * Constant for the shape to be drawn in 2d animation.
	 */
	public static final ShapeDrawMode SHAPE_DRAW_2D = ShapeDrawMode.SHAPE_DRAW_2D;

	/**
	 * Constant for the shape to be drawn in 3d animation.
	 */
	public static final ShapeDrawMode SHAPE_DRAW_3D = ShapeDrawMode.SHAPE_DRAW_3D;

	//Line class constants

	/**
	 * Constant for the line with the solid style.
	 */
	public static final LineStyle LINE_STYLE_SOLID = LineStyle.LINE_STYLE_SOLID;

	/**
	 * Constant for the line with the dotted style.
	 */
	public static final LineStyle LINE_STYLE_DOTTED = LineStyle.LINE_STYLE_DOTTED;

	/**
	 * Constant for the line with the dashed style.
	 */
	public static final LineStyle LINE_STYLE_DASHED = LineStyle.LINE_STYLE_DASHED;

	/**
	 * Constant for no arrow at the end/begin
	 */
	public static final LineArrowStyle ARROW_NONE = LineArrowStyle.ARROW_NONE;

	/**
	 * Constant for the arrow with the thin triangle at the end/begin
	 */
	public static final LineArrowStyle ARROW_THIN = LineArrowStyle.ARROW_THIN;

	/**
	 * Constant for the arrow with the filled triangle at the end/begin
	 */
	public static final LineArrowStyle ARROW_FILLED = LineArrowStyle.ARROW_FILLED;

	//Text class constants

	/**
	 * Constant for text alignment to the left relative to shape selection frame.
	 */
	public static final TextAlignment ALIGNMENT_LEFT = TextAlignment.ALIGNMENT_LEFT;

	/**
	 * Constant for text alignment to the center relative to shape selection frame.
	 */
	public static final TextAlignment ALIGNMENT_CENTER = TextAlignment.ALIGNMENT_CENTER;

	/**
	 * Constant for text alignment to the right relative to shape selection frame.
	 */
	public static final TextAlignment ALIGNMENT_RIGHT = TextAlignment.ALIGNMENT_RIGHT;

	/**
	 * The two CAD flags are distinct single bits.
	 */
	public static final int CAD_INVERTED = 1;
	public static final int CAD_ANTIALIASING = 2;




	/* *************************************************************
	 * Presentation Shapes and Properties
	 * *************************************************************/

	/**
	 * Returns engine of this object
	 *
	 * @return Engine.
	 */
	public abstract Engine getEngine();

	/**
	 * Returns an object that manages the presentation of the experiment.
	 * @return an object that manages the presentation of the experiment
	 */
	public abstract IExperimentHost getExperimentHost();

	@Deprecated
	public IExperimentHost getPresentation(){ return getExperimentHost(); }
	
	
	public Experiment<?> getExperiment()
	{
		return getEngine().getExperiment();
	}


	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		// Returns null here; containsAt needs a subclass to return a group.
		return null;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape(){
		return null;
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	public boolean getShapeControlDefaultValueBoolean(int parentShapeId, int shapeControlId) {
		return false;
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	public int getShapeControlDefaultValueInt(int parentShapeId, int shapeControlId) {
		return 0;
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	public double getShapeControlDefaultValueDouble(int parentShapeId, int shapeControlId) {
		return 0.;
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	public String getShapeControlDefaultValueString(int parentShapeId, int shapeControlId) {
		return null;
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction(int parentShapeId, int shapeControlId){}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction(int parentShapeId, int shapeControlId, boolean val){}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction(int parentShapeId, int shapeControlId, int val){}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction(int parentShapeId, int shapeControlId, double val){}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction(int parentShapeId, int shapeControlId, String val){}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction(int parentShapeId, int shapeControlId, String val, String[] arr){}

	@Deprecated
	@MireMexInternalCodegenAPI
	public void onSelectionChanged_xjal(int parentShapeId, int shapeGID, int [] shapeGIDs, boolean isNotUsed){}

	@MireMexInternalCodegenAPI
	public int getViewAreas(final Map<String, ViewArea> viewAreas) {
		return 0;
	}

	/**
	 * The presentation group is updated before the model elements group, and a null group is
	 * skipped.
	 */
	@MireMexInternalCodegenAPI
	public final void updateShapeDynamicProperties(boolean bottom) {
		updateShapeStructure(getPresentationShape(), bottom);
		updateShapeStructure(getModelElementsShape(), bottom);
	}

	private static void updateShapeStructure( Shape shape, boolean bottom )
	{
		if (shape != null) shape.updateDynamicPropertiesStructural(bottom);
	}

	@Deprecated
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int parentID, int shapeID, double x, double y)
	{
		return false;
	}
	
	@Deprecated
	@MireMexInternalCodegenAPI
	public void onShapeGroupDraw(int parentShapeId, int shapeId)
	{
	}
	
	/**
	 * Checks if the given position (x, y) is within the overall area covered by the presentation elements
	 */
	public final boolean presentationContains(double x, double y) {
		return containsAt(true, x, y);
	}

	/**
	 * Checks if the given position (x, y) is within the overall area covered by the icon elements
	 */
	public final boolean iconContains(double x, double y) {
		return containsAt(false, x, y);
	}

	@MireMexInternalAPI
	public Map<String, IElementDescriptor> getElementDesciptors(){ return Collections.emptyMap(); }

	@MireMexInternalCodegenAPI
	public <T> T getElementProperty(String id, String property){
		// An unknown id gives null. The cast is unchecked, so a wrong T fails only where the
		// caller uses the result.
		IElementDescriptor element = getElementDesciptors().get(id);
		return element != null ? (T)element.getProperty(property) : null;
	}


	@MireMexInternalCodegenAPI
	public static Map<String, IElementDescriptor> createElementDescriptors(Class<?> clazz)
	{
		// Superclass descriptors are loaded first, so a subclass entry with the same id replaces
		// the inherited one. The returned map cannot be modified.
		Map<String, IElementDescriptor> res = new HashMap<>();
		loadElementDescriptors( clazz, res );
		convertAllDescriptors(res);
		return Collections.unmodifiableMap(res);
	}
	
	// Replaces ModelElementDescriptor arrays in descriptor properties with ModelElementDescriptorUtils wrappers
	private static void convertAllDescriptors(Map<String, IElementDescriptor> res)
	{
		res.values().forEach( Presentable::convertDescriptorProperties);
	}
	
	private static void convertDescriptorProperties(IElementDescriptor d)
	{
		for( String property : d.getPropertyNames() )
		{
			final Object value = d.getProperty(property);
			final Object res = convertModelElementDescriptors(value);
			// Comparison is by identity, so only properties that were actually converted are
			// written back.
			if (res != value) d.setProperty( property, res );
		}
	}
	
	private static Object convertModelElementDescriptors(Object o)
	{
		// A ModelElementDescriptor array becomes a new array with each element wrapped; any other
		// value, including null, is returned as is.
		if (o instanceof ModelElementDescriptor[])
			o = Stream.of( (ModelElementDescriptor[])o ).map( ModelElementDescriptorUtils::new ).toArray(ModelElementDescriptorUtils[]::new);

		return o;
	}


	private static void loadElementDescriptors( Class<?> clazz, Map<String, IElementDescriptor> res )
	{
		Class<?> parent = clazz.getSuperclass();
		// Recursion stops at the first superclass in the engine package, so only classes outside
		// it contribute descriptors.
		if (parent != null && !parent.getCanonicalName().startsWith( "com.miremex.engine."))
			loadElementDescriptors( parent, res );


		// The resource is named after the class's simple name plus ".data" and is resolved
		// relative to that class. A missing resource adds no entries.
		try (InputStream is = clazz.getResourceAsStream(clazz.getSimpleName() + ".data") )
		{
			if(is == null) return;

			try( ObjectInputStream ois = new ObjectInputStream(is))
			{
				@SuppressWarnings( "unchecked" )
				Map<String , IElementDescriptor> stored = (Map<String , IElementDescriptor>) ois.readObject();
				res.putAll( stored );
			}
		}
		catch( IOException e )
		{
			//Not a big deal, just means no element descriptors
		}
		catch( ClassNotFoundException e )
		{
			// A stored class that cannot be found is rethrown unchecked with only its message
			// kept.
			throw new RuntimeException( e.getLocalizedMessage() );
		}
	}

	private boolean containsAt(boolean presentation, double x, double y) {
		// Precondition: the chosen group getter returns non-null, so presentationContains and
		// iconContains rely on a subclass override.
		Shape group = presentation ? getPresentationShape() : getModelElementsShape();
		return group.contains(x, y);
	}

	/**
	 * Save custom object state.
	 * This method should be implemented by subclasses if they have data other than standard model elements to save (like some custom Collection classes)
	 * @param out Object output stream.
	 */
	@MireMexInternalCodegenAPI
	public void writeCustomData(ObjectOutputStream out) throws IOException {
	}

	/**
	 * Load custom object state.
	 * This method should be implemented by subclasses if they have data other than standard model elements to save (like some custom Collection classes)
	 * @param in Object input stream.
	 */

	@MireMexInternalCodegenAPI
	public void readCustomData(ObjectInputStream in) throws IOException, ClassNotFoundException {
	}

	/**
	 * The experiment checked is this object if it is an Experiment, else the engine's experiment,
	 * else its custom experiment.
	 */
	final void verifyExperimentEngine()
	{
		Object engineExperiment = this instanceof Experiment ? this : getEngine().getExperiment();

		if (engineExperiment == null) engineExperiment = getEngine().getExperimentCustom();

		final boolean isTrialMode;
		if (engineExperiment instanceof Experiment) {
			final int kind = ((Experiment) engineExperiment).kind;
			// For these kind values, the method returns before any further check.
			isTrialMode = (kind == 1 || kind == 8);
		}
		else if (engineExperiment instanceof ExperimentCustom) {
			final int kind = ((ExperimentCustom) engineExperiment).kind;
			isTrialMode = (kind == 1 || kind == 8 || kind == 11);
		}
		else isTrialMode = false;

		if (isTrialMode) return;

		// A nonzero status returns at once without the reflective calls below.
		boolean experimentOK = getEngine().getLicense().getStatus() != 0;
		if (experimentOK) return;

		// Any failure in this first reflective call is ignored, and execution continues.
		try {
			Class.forName(new LongArrayStringDecoder(new long[]{588299539891609683L, -2250646802920776298L, 4418644689942340530L, -5884493218434226804L, -3578679686246589457L}).toString())
					.getMethod(new LongArrayStringDecoder(new long[]{7803863237218204316L, 8512542222212731790L, -7209286573757948563L}).toString(), Class.forName(
							new LongArrayStringDecoder(new long[]{-5351196704306494978L, 970083405454981900L, -2464614139724161534L}).toString())).invoke(getEngine(), new RuntimeLicense(RuntimeLicense.defaultData()));
		} catch (Exception e) {

		}

		try {
			Class<?> loadedClass = Class.forName(new LongArrayStringDecoder(new long[]{-5528535034621216097L, 5580507977925497681L, 3311784309103496010L, 7409397006334846938L, 8958025118095701634L, 5033912792817410879L, 9211628416906932768L}).toString());
			Object instance = loadedClass.getConstructor(String.class).newInstance(new LongArrayStringDecoder(new long[]{-3574950255764421864L, -4057123545707986379L, -5601074058084709547L, 6910073874906003754L, 58853537762469407L, -1423616264619643082L, -2158677374445930956L}).toString());
			loadedClass.getMethod(new LongArrayStringDecoder(new long[]{-1532514387530533337L, 6783693311191817816L}).toString()).invoke(instance);
		} catch (final Exception e) {
			// Any failure in the second reflective call becomes a wrapped runtime exception with
			// the CHECK_FAILED message.
			throw ExceptionFactory.wrap(new RuntimeException(Messages.CHECK_FAILED));
		}
	}
}
