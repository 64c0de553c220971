/*
 * Saves and rebuilds Java editor inputs through an Eclipse memento that holds one attribute: an
 * ElementKind name as the key and an element id as the value. saveState writes that attribute from
 * an open input. createElement reads it back, searches every workspace model for an element of
 * that kind with that id, and wraps the element in a JavaEditorInput only when a generated source
 * file exists for it.
 */
package com.miremex.views.fulljava;

import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.GenerationMode;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.ErrorHandlingUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;

public class JavaEditorInputFactory implements IElementFactory{
	public JavaEditorInputFactory(){
		
	}
	/**
	 * Create fileEditorInput for java editor
	 * with the model element whose kind and id are stored in memento
	 * @param memento memento with id model element
	 * @return created IFileEditorInput
	 */
	@Override
	public IAdaptable createElement(IMemento memento) {
        final ElementKind kind = readKind(memento);
        if (kind == null) 
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Java editor uses unknown type. Only JavaClass and AbstractModelElement are allowed as input for Java editor");
            return null;
        }
        // readKind has already confirmed that the attribute named by the kind is present.
        return findInput(kind, Long.parseLong(memento.getString(kind.toString())));
	}
	
    private ElementKind readKind(IMemento memento) 
    {
        Collection<String> col = ElementKind.getNames();
        // getNames returns a copy, so trimming it to the memento's keys leaves the cached names
        // untouched. Exactly one surviving name selects the kind; none or several give null.
        col.retainAll(Arrays.asList(memento.getAttributeKeys()));
        return (col.size() == 1) ? (ElementKind.valueOf(new LinkedList<String>(col).get(0))) : (null);
    }
    
    private IFileEditorInput findInput(ElementKind kind, Long id) 
    {
        IFileEditorInput res = null;
        Iterator<OMModel> iterator = getModels().iterator();
        // The search does not stop at the first hit, so if several models hold an element with
        // this id, the last one found is the one returned.
        while (iterator.hasNext()) 
        {
            OMModel model = iterator.next();
            for (OMAbstractModelElement elem : kind.getElementsIn(model)) 
            {
                if (elem.getId() == id) 
                {
                    switch (kind) 
                    {
                    	// Java classes open in development mode with the "Text" charset and the
                    	// editor listener; every other kind opens in build mode without them.
                    	case JAVA_CLASS:
                            res = createInput(elem, GenerationMode.MODE_DEVELOPMENT, "Text", ShowInJavaEditorAction.getJavaEditorListener());
                            break;
                        default:
                            res = createInput(elem, GenerationMode.MODE_BUILD, null, null);
                    }
                }
            }
        }
        return res;
    }
    
    private IFileEditorInput createInput(OMAbstractModelElement modelElement, GenerationMode mode, String charset, IJavaEditorListener listener) 
    {
        // With no source file for that mode the result is null, and that null overwrites any
        // earlier match held in res.
        if (ModelWorkSupport.tryGetJavaResource(modelElement, mode).getSourceFile() != null) 
        {
            return JavaEditorInput.create(modelElement, charset, mode, listener);
        }
        return null;
    }
	
	
	private Collection<OMModel> getModels() 
	{
		return MireMexWorkspace.getGlobalContext().getModels();
	}
	
	public static String getFactoryId() 
	{
		return JavaEditorInputFactory.class.getName();
	}
	
    //save to memento element (final, abstract) model which is the source for 
    //Javal Editor input
    public static void saveState(IMemento memento, JavaEditorInput input) 
    {
        OMAbstractModelElement element = input.getAbstractModelElement();
        Class<?> clazz = element.getClass();
        // fromClass matches exact classes only, so any Experiment subclass is mapped to
        // Experiment.class first.
        if (element instanceof Experiment) 
        {
            clazz = Experiment.class;
        }
        ElementKind kind = ElementKind.fromClass(clazz);
        if (kind == null) 
        {
            // For any other unmapped class the memento is left empty, and createElement will later
            // log and return null.
            return;
        }
        memento.putString(kind.toString(), Long.toString(element.getId()));
    }
	
}
