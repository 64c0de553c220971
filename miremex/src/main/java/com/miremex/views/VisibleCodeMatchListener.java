/*
 * Console pattern listener that turns stack-trace frames in a process console into links that open
 * the matching model element's code. The console calls matchFound for each line that fits the
 * qualifier and pattern. matchFound parses the text with getClassLine into a class name and a line
 * number. It then searches every workspace model whose Java package equals that class's package
 * for a child with the class's short name. If such an element is found and is not a custom
 * experiment, the text inside the parentheses becomes a link that opens the element in a Java
 * editor at that line.
 */
package com.miremex.views;

import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

public final class VisibleCodeMatchListener implements IPatternMatchListener {
    
    private final ProcessConsole console;

	/**
	 * Pairs a qualified class name with the line number as printed in the trace.
	 */
	public class ClassLine {
	    private String className;
	    private int line;

	    public ClassLine(String className, int line) {
		this.className = className;
		this.line = line;
	    }

	    public String getClassName() {
                return className;
	    }

            public int getLine() {
                return line;
	    }
	    
	    public String getPackage() {
    	        // Everything before the last dot, for example "a.b.C" gives "a.b", and the empty
    	        // string for a name without dots.
    	        return className.lastIndexOf(".") < 0 ? "" : className.substring(0, className.lastIndexOf("."));
	    }

	    public String getShortName() {
    	        // When there is no dot, lastIndexOf returns -1 and the whole name is returned.
    	        return className.substring(className.lastIndexOf(".") + 1);
	    }
	}
	
	public VisibleCodeMatchListener(ProcessConsole aConsole) {
	    console = aConsole;
	}

	@Override
	public int getCompilerFlags() {
		return 0;
	}

	@Override
	public String getLineQualifier() {
		// Accepts only lines with optional leading whitespace, the literal "at", whitespace, and
		// then text containing parentheses.
		return "\\s*\\Qat\\E\\s.*\\(.*\\)";
	}

	@Override
	public String getPattern() {
		// Greedy, so the match runs from the start of the line through its last closing
		// parenthesis.
		return ".*\\(.*\\)";
	}

	@Override
	public void connect(TextConsole console) {
	}

	@Override
	public void disconnect() {

	}

	@Override
	public void matchFound(PatternMatchEvent event) {
	    try {
		// Reads exactly the matched range from the console document.
		String line = console.getDocument().get(event.getOffset(), event.getLength());

		ClassLine cl = getClassLine(line);
		if(cl == null)
	    	    return;
	    	
		OMAbstractModelElement foundElement = null;
		// The loops never break, so if several models or children match, the last one found is
		// used.
		for(OMModel m : MireMexWorkspace.getGlobalContext().getModels()) {
			if(m.getJavaPackageName().equals(cl.getPackage())) {
				String elementShortName = cl.getShortName();
				for(OMAbstractModelElement el : m.getChildren()) {
					if(el.getName().equals(elementShortName))
						foundElement = el;
				}
			}
		}
		if(foundElement instanceof OMCustomExperiment) {
			foundElement = null; // custom experiments get no link
		}
    		final OMAbstractModelElement c = foundElement;
    		if(c != null) {
      		    // For "\tat a.b.C.m(C.java:12)" the link starts just after "(", and the length
      		    // below drops the closing ")", so only "C.java:12" is linked.
      		    int shift = line.indexOf("(") + 1;
		    int offset = event.getOffset() + shift;
		    IHyperlink link = new IHyperlink() {
			public void linkEntered() {}
			public void linkExited() {}
        		public void linkActivated() {
        		    if(c != null) {
        			// OMJavaClass elements open through their own overload; other elements use the
        			// generic one with null.
        			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        			JavaEditor jeditor = null;
        			if(c instanceof OMJavaClass) {
        			    jeditor = (JavaEditor)ShowInJavaEditorAction.openJavaEditor(page, (OMJavaClass)c);
        			} else
        			    jeditor = ShowInJavaEditorAction.openJavaEditor(page, c, null);
                		    try {
                			if(jeditor != null)
                			    jeditor.revealLine(cl.getLine() - 1, true, true);
        		    	    } catch(BadLocationException ex) {
        				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
        			    }
        		    }
        		}
		    };
		    console.addHyperlink(link, offset, event.getLength() -  shift - 1);
		}
	    } catch(BadLocationException ex) {
		// A match range outside the document is logged and no link is added.
		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
	    }
	}
	
	public ClassLine getClassLine(String line) {
	    try {
    	    	// With a single leading tab, "\tat a.b.C$D.m(C.java:12)" splits into "", "at",
    	    	// "a.b.C$D.m" and "C.java:12", which puts the method at index 2 and the file and
    	    	// line at index 3.
    	    	String[] line2 = line.split("\\s|\\(|\\)");
    		String classComponentsStr = line2[2];
    		// Cuts the method name after the last dot, so "a.b.C$D.m" becomes "a.b.C$D".
    		String classStr = classComponentsStr.substring(0, classComponentsStr.lastIndexOf("."));

    		// The '$' search starts at the last dot, so "a.b.C$D" becomes "a.b.C"; a name with no
    		// dot is left as it is.
    		int position = classStr.lastIndexOf('.');
                if (position >= 0) {
                    // cut off a nested class part after the simple class name
                    position = classStr.indexOf('$', position);
                    if (position >= 0)
                        classStr = classStr.substring(0, position);
                }
		
    		// "C.java:12" gives 12; a frame such as "(Native Method)" has no colon, so indexing
    		// [1] throws and null is returned.
    		int lineNumber = Integer.valueOf(line2[3].split(":")[1]);

		return new ClassLine(classStr, lineNumber);
	    } catch(IndexOutOfBoundsException ex) {
		return null;
	    } catch(NumberFormatException ex) {
		return null;
	    }
	}
}
