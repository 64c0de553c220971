/*
 * Converts the Java class chosen in the model tree into a new active object class and builds every
 * change as one compound command. The constructor keeps the selection and its first element, and
 * run() parses the Java source with the scanner. It then maps the supertype, initializer blocks,
 * fields and methods onto the new class, giving each created element a place on a vertical grid.
 * The command stack executes it all in one call, after which the graphical editor opens on the new
 * class and the tree selects it.
 */
package com.miremex.views.modeltree.actions;

import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.util.JavaClassDefinitionScanner;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ElementCreator;
import com.miremex.views.modeltree.ModelTreeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConvertJavaClassToAOCAction extends Action {
    private IStructuredSelection selection;
    /**
     * Cast from the selection's first element at construction, so building this action on a
     * selection that does not start with an OMJavaClass throws ClassCastException.
     */
    private OMJavaClass jc;
    private ModelTreeView viewer;

    public ConvertJavaClassToAOCAction(final IStructuredSelection selection, ModelTreeView viewer) {
        this.selection = selection;
        this.jc = (OMJavaClass) selection.getFirstElement();
        this.viewer = viewer;
        setText(ActionsMessages.convertJavaClassToAOCActionText);
    }

    public void run() {
        OMModel model = jc.getModel();
        final OMActiveObjectClass aoc = ElementCreator.create(OMActiveObjectClass.class);
        // The new class takes the original name, while the original is renamed to name + "_old" by
        // the commands below.
        aoc.setName(jc.getName());

        CompoundCommand cmd = new CompoundCommand("Conversion JavaClass");
        // Both property changes address the stored selection rather than jc, so they act on
        // whatever that selection holds.
        PropertyChangeCommand cmdRename = new PropertyChangeCommand(
                this.selection,
                "Name",
                jc.getName() + "_old"
        );
        PropertyChangeCommand cmdExcludeFromBuild = new PropertyChangeCommand(
                this.selection,
                "Exclude From Build",
                true
        );
        cmd.addCommand(cmdRename);
        cmd.addCommand(cmdExcludeFromBuild);
        cmd.addCommand(
                PropertyChangeCommandFactory.createCreateCommand(
                        model,
                        aoc
                )
        );

        // The supertype is copied only when an active object class in the same model has exactly
        // that name; other supertypes are dropped.
        JavaClassDefinitionScanner s = new JavaClassDefinitionScanner(jc.getText());
        if (s.getSuperType() != null) {
            if (s.getSuperType() != null) {
                for (OMActiveObjectClass omaoc: (Collection<OMActiveObjectClass>) (Collection) model.getActiveObjectClasses()) {
                    if (omaoc.getName().equals(s.getSuperType())) {
                        aoc.setExtendsText(s.getSuperType());
                    }
                }
            }
        }

        /* Initializer block */
        StringBuilder sb = new StringBuilder();
        // Each initializer's AST text is appended in declaration order with no separator, and
        // additional code is set only when at least one initializer exists.
        for (Initializer ii: (List<Initializer>) (List) s.getInitializers()) {

            sb.append(ii.toString());
        }
        if (sb.length() != 0) {
            aoc.setAdditionalCode(sb.toString());
        }

        /* Fields */
        int fPosition = 50;
        fields:
        for (FieldDeclaration field: (List<FieldDeclaration>) (List) s.getFields()) {
            // Static fields become plain variables that carry the access modifier; instance fields
            // become parameters and their access modifier is not used.
            DeclarationModifiers modifiers = readModifiers(field);
            OMParameter p = null;
            OMPlainVariable v = null;

            OMVariable var = null;
            if (modifiers.isStatic) {
                v = ElementCreator.create(OMPlainVariable.class, aoc);
                v.setType(field.getType().toString());
                v.setAccessType(modifiers.accessType);
                var = v;
            } else {
                p = ElementCreator.create(OMParameter.class, aoc);
                p.setType(field.getType().toString());
                var = p;
            }
            // Every fragment writes to the same element, so in "int a = 1, b;" the element ends up
            // named b and keeps a's initializer, because b has none to overwrite it.
            for (Iterator i = field.fragments().iterator(); i.hasNext(); ) {
                VariableDeclarationFragment f = (VariableDeclarationFragment) i.next();
                String name = f.getName().toString();
                // A serialVersionUID fragment skips the whole declaration, so no create command is
                // added for it and the y counter does not advance.
                if (name.equals("serialVersionUID")) {
                    continue fields;
                }

                var.setName(name);

                // The initializer's source text becomes the initial value of a static variable or
                // the default value of a parameter.
                if (f.getInitializer() != null) {
                    if (modifiers.isStatic) {
                        v.setInitialValue(new CodeValue(f.getInitializer().toString()));
                    } else {
                        p.setDefaultValue(new CodeValue(f.getInitializer().toString()));
                    }
                }
            }
            var.setX(50);
            var.setY(fPosition);
            fPosition += 50;
            cmd.addCommand(
                    PropertyChangeCommandFactory.createCreateCommand(
                            aoc,
                            modifiers.isStatic ? v : p
                    )
            );
        }

        for ( MethodDeclaration m: (List<MethodDeclaration>) (List) s.getMethods()) {
            Function f = ElementCreator.create(Function.class, aoc);
            f.setName(m.getName().toString());
            // JDT reports no return type for constructors, so they are skipped and never get a
            // create command.
            if (m.getReturnType2() == null) {
                continue;
            }
            String returnType = m.getReturnType2().toString();
            // Functions returning void keep their default return modificator and return type.
            if (!returnType.equals("void")) {
                f.setReturnModificator(ReturnModificatorEnum.RETURNS_VALUE);
                f.setReturnType(returnType);
            }
            f.setBody(formatBody(m.getBody()));
            List<OMMethodArgument> margs = new ArrayList<>();

            // Only SingleVariableDeclaration parameters are kept, as name and type source text, in
            // declaration order.
            for (Object o: m.parameters()) {
                if (o instanceof SingleVariableDeclaration) {
                    SingleVariableDeclaration arg = (SingleVariableDeclaration) o;
                    margs.add(new MethodArgument(arg.getName().toString(), arg.getType().toString()));
                }
            }
            // A method with no arguments whose whole body is "return super.toString();" is not
            // converted.
            if (f.getBody() != null && f.getBody().trim().equals("return super.toString();") && margs.size() == 0) {
                continue;
            }
            f.setArguments(margs);
            DeclarationModifiers modifiers = readModifiers(m);
            f.setAccess(modifiers.accessType);
            f.setStaticFunction(modifiers.isStatic);
            f.setX(50);
            f.setY(fPosition);
            fPosition += 50;
            cmd.addCommand(
                    PropertyChangeCommandFactory.createCreateCommand(
                            aoc,
                            f
                    )
            );
        }

        // Everything above runs in one execute call; opening the editor and selecting in the tree
        // come after it so that the new class is already in the model.
        MireMexWorkspace.getCommandStack().execute(cmd);
        ShowInGEAction.openGraphicalEditor(aoc, null);
        this.viewer.setSelection(new StructuredSelection(aoc));
        this.viewer.getViewer().refresh();
    }

    /**
     * Turns a method block into body text without braces and with the common indent removed. For
     * "{\n  return x;\n}", the braces and the newline before "}" are cut, which leaves "\n  return
     * x;". The last line's leading blanks "  " are then stripped from every non-blank line, giving
     * "return x;". A null block yields "".
     */
    private String formatBody(Block block) {
        String body = block == null ? "" : block.toString().trim();
        if (body.length() > 0) {
            StringBuilder result = new StringBuilder();
            // The cut stops two characters before the end, so it removes the "}" and the character
            // just before it.
            if (body.substring(0, 1).equals("{") && body.lastIndexOf("}") == body.length() -1) {
                body = body.substring(1, body.length() -2);
            }
            String[] lines = body.split("\n");
            Pattern space = Pattern.compile("[\\s]*");
            // The indent is taken from the last line; the pattern accepts zero blanks, so an
            // unindented last line gives an empty indent.
            Matcher ms = space.matcher(lines[lines.length -1]);
            if (ms.find() && ms.start() == 0) {
                String spaces = ms.group();
                boolean deleteFirstSpaces = true;
                for (String l: lines) {
                    // Stripping is used only when every non-blank line starts with that indent;
                    // otherwise lines are kept as they are.
                    if (!(l.trim().length() == 0 || l.indexOf(spaces) == 0)) {
                        deleteFirstSpaces = false;
                        break;
                    }
                }
                for (String l: lines) {
                    if (l.trim().length() != 0) {
                        // Blank lines are dropped and the lines that remain are joined with "\n",
                        // with no leading newline.
                        result.append(result.toString().length() == 0 ? "" : "\n").append(deleteFirstSpaces ? l.replaceFirst(spaces, "") : l);
                    }
                }
            } else {
                result = result.append(body);
            }
            return result.toString();
        } else {
            return "";
        }
    }

    /*
    Utils
     */
    class DeclarationModifiers {
        public boolean isStatic = false;
        AccessTypeEnum accessType = AccessTypeEnum.publicAccess;
    }

    /**
     * Modifiers are matched by their text: the access type is set when the text equals an access
     * constant's toString, and "static" sets isStatic. With no access modifier the access stays
     * public, and annotations are ignored.
     */
    private DeclarationModifiers readModifiers(BodyDeclaration declaration) {
        DeclarationModifiers result = new DeclarationModifiers();
        for (Object o: declaration.modifiers()) {
            if (o instanceof Modifier) {
                Modifier modifier = (Modifier) o;
                if (modifier.toString().equals(AccessTypeEnum.privateAccess.toString())) {
                    result.accessType = AccessTypeEnum.privateAccess;
                }
                if (modifier.toString().equals(AccessTypeEnum.protectedAccess.toString())) {
                    result.accessType = AccessTypeEnum.protectedAccess;
                }
                if (modifier.toString().equals(AccessTypeEnum.publicAccess.toString())) {
                    result.accessType = AccessTypeEnum.publicAccess;
                }
                if (modifier.toString().equals("static")) {
                    result.isStatic = true;
                }
            }
        }
        return result;
    }
}
