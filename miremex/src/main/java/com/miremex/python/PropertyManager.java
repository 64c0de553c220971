/*
 * Reads and writes element properties for Python callers, and builds code, unit and 3D point-list
 * values that can be passed in as property values. Reads and writes share one resolution step: a
 * parameter name on an embedded object or library-controlled element is mapped to a positional
 * "Parameter Value N" label, and for library-controlled elements the target becomes the library
 * controller. Reads go through the property source and convert results into Python-friendly
 * shapes. Writes convert the Python value using the type of the current value, validate its text
 * form, then run a change command on the UI display thread and rethrow any captured failure to the
 * caller.
 */
package com.miremex.python;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.EntityCodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.RobotLink;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3DImpl;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.UserInputValidator;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;

public class PropertyManager {

    /**
     * Wrapper used to get/produce wrapped elements
     */
    private final Wrapper wrapper;

    /**
     * Constructor to create the property manager.
     *
     * @param wrapper Wrapper used to get/produce wrapped elements
     */
    public PropertyManager(Wrapper wrapper) {
        this.wrapper = wrapper;
    }

    public ICodeValue getCodeValue(String code) {
        return new CodeValue(code);
    }

    public ICodeUnitValue getCodeUnitValue(String code, String unit) {
        // The unit string is resolved by getUnitEnum, so it must have the "EnumClass.CONSTANT"
        // form.
        return new CodeUnitValue(code, getUnitEnum(unit));
    }

    public IUnitValue getUnitValue(Object value, String unit) {
        return (IUnitValue) new UnitValue(value, getUnitEnum(unit));
    }

    public OMPointList<OMPoint3D> getPointsList(Double[] points) {
        // Coordinates are read in triples, so six values give two points; a length not divisible
        // by three throws ArrayIndexOutOfBoundsException.
        GPointList3D pointList = new GPointList3D(points.length);
        for (int i = 0; i < points.length; i += 3) {
            pointList.addPointByRef(new GVector3DImpl(points[i], points[i + 1], points[i + 2]));
        }
        return (OMPointList<OMPoint3D>) pointList;
    }

    /**
     * Gets properties of the element
     *
     * @param element  Element to get properties of
     * @param property name of the property to get (based on label at the UI, or name of the parameter in case of
     *                 Embedded Object or Library Element)
     * @return property object
     */
    public Object getPropertyValue(PythonOMElementWrapper element, String property) {
        // The element is unwrapped with a refresh before the private overload resolves and reads
        // the property.
        return getPropertyValue(wrapper.unwrapElementWithRefresh(element), property);
    }

    /**
     * Sets the property value
     *
     * @param element  The element to set the property in
     * @param property The property to set
     * @param value    The value to set
     */
    @SneakyThrows
    public void setProperty(PythonOMElementWrapper element, String property, Object value) {
        var omElement = wrapper.unwrapElementWithRefresh(element);
        var displayThread = PlatformUI.getWorkbench().getDisplay();
        AtomicReference<Exception> exception = new AtomicReference<>();
        // syncExec blocks until the block finishes on the display thread; exceptions cannot leave
        // the Runnable, so they are stored in the AtomicReference and rethrown after it returns.
        displayThread.syncExec(() -> {
            try {
                Pair<OMAbstractModelElement, String> pair = getActualProperty(omElement, property);
                String propertyActual = pair.getSecond();
                OMAbstractModelElement modelElement = pair.getFirst();
                // The conversion reads the property's current value, so the target type follows
                // whatever value is stored now.
                Object castedValue = convertPythonValue(value, propertyActual, modelElement);
                String unwrappedValue = null;
                // The validator gets text: for unit values only the bare value without its unit,
                // and null when the converted value is null.
                if (castedValue != null) {
                    if (castedValue instanceof IUnitValue unitValue) {
                        unwrappedValue = unitValue.getValue().toString();
                    } else if (castedValue instanceof ICodeUnitValue unitValue) {
                        unwrappedValue = unitValue.getValue().toString();
                    } else {
                        unwrappedValue = castedValue.toString();
                    }
                }
                IStatus validationStatus = UserInputValidator.validatePropertyValue(modelElement, propertyActual, unwrappedValue);
                // The check compares against the shared OK_STATUS instance, so any other status
                // object rejects the value with its message.
                if (validationStatus != Status.OK_STATUS)
                    throw new IllegalArgumentException(validationStatus.getMessage());
                ICommand command = PropertyChangeCommandFactory.createCommand(modelElement, propertyActual, castedValue);
                try {
                    // Property sheet notifications are suppressed while the command runs; the
                    // finally block restores them even if execute throws.
                    PropertySheetPage.disableNotifications = true;
                    MireMexWorkspace.getCommandStack().execute(command);
                } finally {
                    PropertySheetPage.disableNotifications = false;
                }
            } catch (ClassCastException classCastException) {
                // Any ClassCastException in resolution, conversion or execution, such as a
                // non-Double link length, is reported as InvalidPropertyTypeException.
                exception.set(new InvalidPropertyTypeException());
            } catch (Exception e) {
                exception.set(e);
            }
        });
        if ((exception.get() != null)) {
            throw exception.get();
        }
    }

    @SneakyThrows
    private IUnitEnum getUnitEnum(String unit) {
        // "A.B" loads class A from UnitType's package and returns its constant B; without a dot
        // parts[1] throws, and an unknown class or constant is thrown out of the method unchecked.
        String[] parts = unit.split("\\.");
        Class<?> unitClass = UnitType.class;
        Class<?> enumClass = unitClass.getClassLoader().loadClass(unitClass.getPackageName() + "." + parts[0]);
        return (IUnitEnum) Enum.valueOf((Class) enumClass, parts[1]);
    }

    /**
     * @param params - list of Parameter to search through for desired key
     * @param key    - key in linear fashion
     * @return modified version by LCE or EO, if any. Name of actual property, or null if not found
     */
    private String getActualProperty(Iterable<OMParameter> params, String key) {
        // The offset is the parameter's position, so a key matching the third parameter yields
        // "Parameter Value 2"; the first match wins.
        int offset = 0;
        for (OMParameter parameter : params) {
            if (parameter.getName().equals(key)) {
                return String.format("%s%s", "Parameter Value ", offset);
            }
            offset++;
        }
        // Null tells the caller to fall back to the plain property name.
        return null;
    }

    private String getLCEActualPropertyName(ILibraryControlledElement element, String propertyName) {
        // Parameters come from the active object class the library controller references, not from
        // the element itself.
        return getActualProperty(element.getLibraryController().getAocReference().getElement().getParameters(), propertyName);
    }

    private String getEOActualPropertyName(OMEmbeddedObject element, String propertyName) {
        // The order of the param values decides the offset, so it must match the order the
        // property labels use.
        return getActualProperty(element.getParamValues().stream().map(OMParamValue::getParameter).collect(Collectors.toList()), propertyName);
    }

    private Pair<OMAbstractModelElement, String> getActualProperty(OMAbstractModelElement element, String propertyName) {
        String[] actualPropertyName = {null};
        // Embedded objects keep themselves as the target, library-controlled elements switch to
        // their controller, and anything else keeps the given name unchanged.
        if (element instanceof OMEmbeddedObject omEmbeddedObject) {
            if ((actualPropertyName[0] = getEOActualPropertyName(omEmbeddedObject, propertyName)) != null) {
                return new Pair<>(element, actualPropertyName[0]);
            }
        } else if (element instanceof ILibraryControlledElement controlledElement && (actualPropertyName[0] = getLCEActualPropertyName(controlledElement, propertyName)) != null) {
            return new Pair<>(controlledElement.getLibraryController(), actualPropertyName[0]);
        }
        return new Pair<>(element, propertyName);
    }

    private Object getPropertyValue(OMAbstractModelElement el, String property) {
        Pair<OMAbstractModelElement, String> actualPropertyLabel = getActualProperty(el, property);
        if (actualPropertyLabel == null) return null;
        // A fresh property source is built for the resolved target and queried by the resolved
        // label.
        Object value = OMBasicWorkPreferences.getPropertySourceFactory().createPropertySource(actualPropertyLabel.getFirst()).getPropertyValue(actualPropertyLabel.getSecond());
        return convertPropertyValue(value, actualPropertyLabel.getSecond());
    }

    private Object convertPropertyValue(Object value, String propertyName) {
        if (value == null) {
            return null;
        } else if (Iterable.class.isAssignableFrom(value.getClass())) {
            List<Object> converted = new ArrayList<>();
            //Robot arm links are converted to their lengths.
            for (Object val : ((Iterable<?>)value)) {
                if ("LINKS_LENGTH".equals(propertyName)) {
                    // For LINKS_LENGTH each item is cast to RobotLink and replaced by its
                    // converted length.
                    converted.add(convertPropertyValue(((RobotLink)val).getLength(), propertyName));
                } else converted.add(convertPropertyValue(val, propertyName));
            }
            return converted.toArray(Object[]::new);
        } else if (value.getClass().isArray()){
            Object[] arr = (Object[]) value;
            Object[] converted = new Object[arr.length];
            for (int i = 0; i< arr.length; i++) {
                converted[i] = convertPropertyValue(arr[i], propertyName);
            }
            return converted;
        } else if (value instanceof EntityCodeValue entityCodeValue) {
            // Entity code values are reduced to a plain CodeValue carrying the same code.
            return new CodeValue(entityCodeValue.getCode());
        } else if (value instanceof OMAbstractModelElement omElement) {
            // Model elements are handed back as wrappers so Python code can pass them to later
            // calls.
            return wrapper.wrap(omElement);
        } else return value;
    }

    private Object convertPythonValue(Object input, String propertyName, OMAbstractModelElement element) {
        var valueCast = input;
        // When the property currently has no value, the input is returned unconverted.
        var value = getPropertyValue(element, propertyName);
        if (value != null) {
            var type = value.getClass();
            if (type.isEnum()) {
                // Both "Type.CONSTANT" and "CONSTANT" are accepted; the text after the first dot
                // is used, so "Mode.FAST" becomes FAST.
                var valueToConvert = input.toString();
                String[] parts = valueToConvert.toString().split("\\.");
                if (parts.length > 1) valueToConvert = parts[1];
                valueCast = Enum.valueOf((Class) type, valueToConvert);
            }
            //Special date case
            else if (type == Date.class) {
                // The Date is parsed from the input's text by the legacy Date(String) constructor.
                valueCast = new Date(input.toString());
            }
            //Special float case
            else if (type == Float.class){
                // Python numbers arrive as other numeric types, so a float property is rebuilt
                // from the text form.
                valueCast = Float.valueOf(input.toString());
            }
            // extract implicitly wrapped referenced values
            else if (valueCast instanceof PythonOMElementWrapper wrapper) {
                try {
                    valueCast = this.wrapper.unwrapElementWithRefresh(wrapper);
                } catch (Exception e) {
                    // ElementNotFoundException is wrapped in a RuntimeException; any other
                    // exception is rethrown unchanged.
                    if (e instanceof ElementNotFoundException) {
                        throw new RuntimeException(e);
                    }
                    throw e;
                }
            }
            //For robot arms only, this solution poorly implies that there are no other cases (for example, array of doubles)
            else if ("LINKS_LENGTH".equals(propertyName) && valueCast instanceof Object[] links){
                List<RobotLink> result = new ArrayList<>();

                for (int i = 0; i < links.length; i++) {
                    result.add(new RobotLink("Link " + i, (Double)links[i]));
                }
                // The list is returned directly, skipping the final return.
                return result;
            }
        }
        return valueCast;
    }
}
