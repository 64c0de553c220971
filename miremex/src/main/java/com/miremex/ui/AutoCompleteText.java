/*
 * Gives an SWT text field delayed autocompletion. Text handed to the inherited delayed task
 * reaches process, which asks the subclass for suggestions and then, inside a synchronous run on
 * the display thread, opens, fills or hides one proposal popup. Subclasses supply only
 * computeSuggestions. The constructors choose the delay, the popup's delimiter or its
 * accept-on-key behaviour.
 */
package com.miremex.ui;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public abstract class AutoCompleteText extends DelayedTask<String> {
	
	/**
	 * Delay passed to the parent task by each constructor that takes no delay of its own.
	 */
	private static final int defaultDelay = 300;

    private ContentProposalPopup popup;

    public AutoCompleteText(Text control) {
        this(control, defaultDelay);
    }
    
    public AutoCompleteText(Text control, boolean acceptOnKey) {
        super(defaultDelay);
        this.popup = new ContentProposalPopup(control, control.getShell(), acceptOnKey);        
    }

    public AutoCompleteText(Text control, String delimiter) {
        this(control, defaultDelay);
        // The popup built by the chained constructor is replaced here by one configured with the
        // delimiter.
        this.popup = new ContentProposalPopup(control, control.getShell(), delimiter);
    }

    public AutoCompleteText(Text control, int delay) {
        super(delay);
        this.popup = new ContentProposalPopup(control, control.getShell());
    }

    public AutoCompleteText(Text control, int delay, String delimiter) {
        this(control, delay);
        this.popup = new ContentProposalPopup(control, control.getShell(), delimiter);
    }


    /** Computes the suggestions for the text and shows or hides the popup on the UI thread. */
    @Override
    public void process(final String text) {
        // Suggestions are computed before the display-thread block, so computeSuggestions runs on
        // whatever thread calls process.
        final String[] suggestions = computeSuggestions(text);
        // syncExec blocks the caller until the popup update has run on the display thread.
        Display.getDefault().syncExec(new Runnable(){
            @Override
            public void run() {
                if(shouldShowPopup(suggestions, text)){										
					if (!popup.isPopupVisible())
						popup.open();
					popup.setDelimiter(text);

                    // Sorts the subclass's array in place, so the popup lists proposals in natural
                    // String order.
                    Arrays.sort(suggestions);
                    popup.setProposals(suggestions);
                }
                else if (popup.isPopupVisible()) {
					popup.setPopupVisible(false);
				}
            }            
        });
    }

	/**
	 * Hides the popup when there is nothing to offer or when the only proposal equals the text
	 * already typed. For example, text "abc" with proposals {"abc"} gives false, while
	 * {"abc","abcd"} gives true.
	 */
	private static boolean shouldShowPopup(String[] proposals, String text) {
		if (proposals == null || proposals.length == 0)
			return false;
		if (proposals.length == 1 && proposals[0].equals(text))
			return false;
		return true;
	}
    
    public boolean isPopupShown() {
    	// Reflects the popup's visibility; false when there is no popup.
    	return popup != null ? popup.isPopupVisible() : false;
    }

    /** Computes the suggestions for the given text */
    public abstract String[] computeSuggestions(String text);

}
