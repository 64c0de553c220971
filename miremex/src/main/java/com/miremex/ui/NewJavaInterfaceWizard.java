/*
 * Wizard with a single name page that, on finish, builds a Java interface model element with a
 * fresh id, the entered name and an empty interface body; getJavaClass returns null until
 * performFinish has run.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.util.IdGenerator;

import org.eclipse.jface.wizard.Wizard;

public class NewJavaInterfaceWizard extends Wizard
{

    private static final String lineSeparator = System.getProperty("line.separator");
    private ModelNameWizardPage namePage;
    private OMJavaClass javaClass;
    private String defaultName = "MyInterface";//$NON-NLS-1$
    private OMModel model;
    
    public NewJavaInterfaceWizard(OMModel model)
   {
       super();
       this.model = model;
       
   }

    @Override
    public boolean performFinish()
    {
        javaClass = new JavaClass(namePage.getEnteredName());
        javaClass.setId(IdGenerator.getId());
        // For the name Shape the text is "public interface Shape", then "{", an empty line and
        // "}", each on its own line, joined by the platform line separator.
        javaClass.setText(String.format("public interface %s" + lineSeparator + "{" + lineSeparator + lineSeparator + "}", javaClass.getName()));
        javaClass.setType(JavaTypeEnum.JAVA_INTERFACE);
        return true;
    }
    
    @Override
    public void addPages()
    {
        super.addPages();
        setWindowTitle(DatabaseLabels.newJavaInterfaceTitle);
        // The suggested name comes from model.getFreeElementName applied to "MyInterface".
        namePage = new ModelNameWizardPage(model, model.getFreeElementName(defaultName));
        addPage(namePage);
    }
    
    public OMJavaClass getJavaClass()
    {
        return javaClass;
    }
}
