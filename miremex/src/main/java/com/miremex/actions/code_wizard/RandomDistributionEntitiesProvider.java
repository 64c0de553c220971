/*
 * Collects distribution entities from the random utility classes. Source annotations are read
 * through the JDT model of the model's development project: flags and readable name from the
 * method annotation, and defaults from the parameter annotations. Validators come from the runtime
 * annotations of the matching reflected `Method`. Parameters become double or int descriptors, and
 * the description is cut from the attached Javadoc HTML. Every entity built by one `getEntities`
 * call shares a single `Agent`. Any exception stops the scan, and the entities built so far are
 * returned.
 */
package com.miremex.actions.code_wizard;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.internal.annotation.code_wizard.MiremexStandardAPI;
import com.miremex.engine.internal.annotation.code_wizard.DoubleRandomDistributionParameterDescriptor;
import com.miremex.engine.internal.annotation.code_wizard.IFieldValidator;
import com.miremex.engine.internal.annotation.code_wizard.IntegerRandomDistributionParameterDescriptor;
import com.miremex.engine.internal.annotation.code_wizard.Parameter;
import com.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;
import com.miremex.engine.internal.annotation.code_wizard.RandomDistributionParameterDescriptor;
import com.miremex.engine.internal.annotation.code_wizard.SelectedByDefault;
import com.miremex.engine.internal.annotation.code_wizard.ValidatorEnum;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.Logger;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Builds one RandomDistributionEntity per method of the scanned classes that carries
 * MiremexStandardAPI. Annotations come from the JDT model, and invocation uses the reflected
 * Method.
 */
public class RandomDistributionEntitiesProvider {
	
	/**
	 * Indexes here line up with the `IType` array from `findTypes`, and `getEntities` uses the
	 * same index to reach both.
	 */
	private static final Class<?>[] randomClasses = new Class<?>[] {
		UtilitiesRandom.class
	};
	
	/**
	 * A lookup that throws is logged and leaves that slot null, so the result always has one slot
	 * per class.
	 */
	private static IType[] findTypes(Class<?>[] classes, OMModel model) {
		IType[] types = new IType[classes.length];
		IJavaProject javaProject = ModelWorkSupport.getDevJavaProject(model);

		for (int i=0; i<classes.length; i++) {
			try {
				types[i] = javaProject.findType(classes[i].getCanonicalName());
			} catch (JavaModelException e) {
				Logger.log(e);
			}
		}
		return types;
	}
	
	private final OMModel model;
	
	public RandomDistributionEntitiesProvider(OMModel model) {
		this.model = model;
	}
		
	public List<RandomDistributionEntity> getEntities() {
		List<RandomDistributionEntity> list = new ArrayList<RandomDistributionEntity>();
		
		try {
			IType[] types = findTypes(randomClasses, model);
			if (types == null) 
				return list;
			
			// One `Agent` on a fresh `Engine` is shared by every entity this call produces.
			final Agent agent = new Agent(new Engine(), null, null);
			
			for (int typeIndex = 0; typeIndex < types.length; typeIndex++) {
				
				IMethod[] methods = types[typeIndex].getMethods();
				for (IMethod method : methods) {	
					boolean commonDistribution = false;
					boolean truncated = false;
					String readableName = null;
					for (IAnnotation ann : method.getAnnotations()) {
						// Matches the annotation by its fully qualified name. When the member
						// pairs are absent, `truncated` stays false and `readableName` stays null.
						if (ann.getElementName().equals(MiremexStandardAPI.class.getName())) {
							commonDistribution = true;
							for (IMemberValuePair memberPair : ann.getMemberValuePairs()) {
								if (memberPair.getMemberName().equals("truncated"))
									truncated = (Boolean) memberPair.getValue();
								if (memberPair.getMemberName().equals("readableName"))
									readableName = (String) memberPair.getValue();
							}
							break;
						}
					}
					
					if (!commonDistribution)
						continue;
					
					boolean selectedByDefault = false;
					for (final IAnnotation annotation : method.getAnnotations())
						if (SelectedByDefault.class.getName().equals(annotation.getElementName())) {
							selectedByDefault = true;
							break;
						}
					
					String methodName = method.getElementName();
					
					ILocalVariable[] param = method.getParameters();
					String[] paramNames = method.getParameterNames();
					// Descriptors are added in parameter order, so index `i` here matches index
					// `i` of the reflected parameter annotations below.
					List<RandomDistributionParameterDescriptor<?>> params = new ArrayList<RandomDistributionParameterDescriptor<?>>(param.length);
					Class<?>[] paramTypes = new Class<?>[param.length];

					for (int i=0; i<param.length; i++) {
						ILocalVariable field = param[i];
						
						String defaultValue = null;
						for (final IAnnotation annotation : field.getAnnotations()) {
							if (annotation.getElementName().equals(Parameter.class.getName())) {
								for (IMemberValuePair memberPair : annotation.getMemberValuePairs()) {
									if (memberPair.getMemberName().equals("defaultValue"))
										defaultValue = (String) memberPair.getValue();
								}
								break;
							}
						}
						
						RandomDistributionParameterDescriptor<?>descr = null;
						
						// "D" is the signature for primitive double. Any other type becomes an int
						// descriptor with `int.class`; for example, (double, long) gives
						// `{double.class, int.class}`.
						if (field.getTypeSignature().equals("D")) {
							DoubleRandomDistributionParameterDescriptor jdesc = new DoubleRandomDistributionParameterDescriptor(paramNames[i], field.getAttachedJavadoc(null));
							// A default that `valueOf` cannot parse throws, and the outer catch
							// ends the whole scan.
							if (defaultValue != null)
								jdesc.setValue(jdesc.valueOf(defaultValue));
							params.add(jdesc);
						    descr = jdesc;
						    paramTypes[i] = double.class;
						} else {
							IntegerRandomDistributionParameterDescriptor idesc = new IntegerRandomDistributionParameterDescriptor(paramNames[i], field.getAttachedJavadoc(null));
							if (defaultValue != null)
								idesc.setValue(idesc.valueOf(defaultValue));
							params.add(idesc);
						    descr = idesc;
						    paramTypes[i] = int.class;
						}
					}

					// The exact primitive types above must match the declared method, or
					// `NoSuchMethodException` ends the scan through the outer catch.
					Method reflectedMethod = randomClasses[typeIndex].getDeclaredMethod(methodName, paramTypes);
					Annotation[][] annotations = reflectedMethod.getParameterAnnotations();

					// Validators come from the runtime `Parameter` annotation, because only the
					// enum array there can be turned into `IFieldValidator` instances.
					for (int i=0; i<annotations.length; i++) 
						fillValidator(params.get(i), annotations[i]);

					String funcDescription = method.getAttachedJavadoc(null);

					String desc = "";
					
					if (funcDescription == null)
						desc = "";
					else {
						String doc = "";
						
						// Takes the text between the block div and the first "Returns" heading,
						// across lines. With no match the description is empty.
						Pattern pattern = Pattern.compile("<div class=\"block\">(.*?)<dt>Returns", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
						Matcher m = pattern.matcher(funcDescription);
						
						if (m.find())
							doc += m.group(1);
						
						// Unwraps links and keeps their text, so `<a href="x">foo</a>` becomes
						// `foo`.
						doc = doc.replaceAll("<a.*?>(.*?)</a>", "$1");

						desc = doc;
					}
					
					list.add(new RandomDistributionEntity(agent, params, methodName, desc, reflectedMethod, truncated, readableName, selectedByDefault));
				}
			}
		} catch (Exception e) {
			// The first failure ends the scan, and entities already added are still returned.
			Logger.log(e);
		}
		
		return list;
	}

	/**
	 * If several `Parameter` annotations appear, the last one wins. If none appears, the
	 * descriptor receives null validators.
	 */
	protected static <T> void fillValidator(RandomDistributionParameterDescriptor<T> descriptor, Annotation[] annotation) {
		IFieldValidator[] validators = null;
				
		for (int j=0; j<annotation.length; j++)
			if (annotation[j].annotationType().equals(Parameter.class)) {
				Parameter par = (Parameter) annotation[j];
				ValidatorEnum[] valid = par.validator();
				
				validators = new IFieldValidator[valid.length];
				for (int i=0; i<valid.length; i++)
					validators[i] = valid[i].getValidator();
			}
		
		descriptor.setValidators(validators);
	}
}
