/*
 * Preference page that edits a single keyboard binding, the code-completion key sequence, in a
 * two-column table. createContents builds the table with one row loaded from the preference store.
 * Clicking the second column opens an inline Text editor whose key listener turns the next key
 * press into a key sequence and writes it straight into the row. performOk and performDefaults
 * first dispose any open editor, then store or reset row 0, the only row the page has.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class KeyboardPage extends PreferencePage{
	private Table table;
	private TableEditor cellEditor;

	public KeyboardPage()
	{
		setTitle(Messages.KeyboardPage_Title);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite comp1 = new Composite(parent, SWT.NONE);
		GridLayout comp1Gl = new GridLayout();
		comp1Gl.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		comp1Gl.marginWidth = 0;
		comp1Gl.numColumns = 1;
		comp1.setLayout(comp1Gl);
		comp1.setFont(parent.getFont());
		
		GridData computeKeysGd = new GridData();
		computeKeysGd.grabExcessHorizontalSpace=true;
		computeKeysGd.horizontalAlignment = SWT.FILL;
		computeKeysGd.grabExcessVerticalSpace = true;
		computeKeysGd.verticalAlignment = SWT.FILL;
		table = new Table(comp1, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		table.setLayoutData(computeKeysGd);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		final String[] TITLES=new String[]{Messages.KeyboardPage_CommandColumn, Messages.KeyboardPage_KeySequenceColumn};
		for (int i = 0; i < TITLES.length; i++) {
			TableColumn column = new TableColumn (table, SWT.NONE);
			column.setText (TITLES[i]);
			column.setWidth(150);
		}
		
		// Row 0 must exist before performOk and performDefaults run, since both read
		// table.getItem(0) directly.
		addDefaultItem();
		
		
		// The page and the mouse listener share this one editor, and each click disposes the
		// previous editor control, so at most one cell is being edited at a time.
		cellEditor = new TableEditor(table);
		cellEditor.grabHorizontal = true;
	    cellEditor.horizontalAlignment = SWT.LEFT;
	   
	    table.addMouseListener(new KeySequenceTableListener());
	    
		return comp1;
	}
	
	@Override
	protected void performDefaults() {
		
		//accept current editor
		if(cellEditor.getEditor()!=null)
		{
			cellEditor.getEditor().dispose();
		}
		
		TableItem ti = table.getItem(0);
		// Only the table shows the default here; the store changes only when performOk runs.
		ti.setText(1, MireMexPreferences.getPreferenceStore().getDefaultString("MireMex.CodeCompletionKeySequence"));			
	}
	@Override
	public boolean performOk() {
		// When the page's controls were never created, table is null and the stored value is left
		// unchanged.
		if(table==null) return super.performOk();
		
		//accept current value
		if(cellEditor.getEditor()!=null)
		{
			cellEditor.getEditor().dispose();
		}
		
		String seq;
		TableItem ti = table.getItem(0);
		seq = ti.getText(1);
		
		MireMexPreferences.getPreferenceStore().setValue("MireMex.CodeCompletionKeySequence", seq);
		
		return super.performOk();
	}
	private void addDefaultItem() {
		TableItem ti = new TableItem(table, SWT.NONE);
		ti.setText(0, Messages.KeyboardPage_CodeCompletion);
		ti.setText(1, MireMexPreferences.getPreferenceStore().getString("MireMex.CodeCompletionKeySequence"));
	}
	
	private class KeySequenceTableListener extends MouseAdapter{
		private TableItem selectedItem;
		
		KeyListener kl = new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				
				
				Text text = (Text)e.widget;
				
				// The modifier mask and key code form a single stroke; e.g. pressing Space with
				// Ctrl held gives a one-stroke sequence in its display format, and that string is
				// both shown and later stored.
				KeySequence ks = KeySequence.getInstance(KeyStroke.getInstance(e.stateMask, e.keyCode));
				String dispStr = ks.toString();
				
				text.setText(dispStr);
				
				selectedItem.setText(1, dispStr);
				
				// Cancelling the event stops the Text from also inserting the typed character
				// after the sequence text.
				e.doit = false;
			}
		};
		
		@Override
		public void mouseDown(MouseEvent e) {
			Control old = cellEditor.getEditor();
			if (old != null) old.dispose();

		    Point pt = new Point(e.x, e.y);
		    
		    // A click outside any row only closes the editor that was open.
		    selectedItem = table.getItem(pt);
			if (selectedItem == null) return; 
			
			for(int i = 0; i < table.getColumnCount(); i++) {

				// This finds the column that was hit; only column 1 gets an editor, so a click on
				// column 0 just closes the previous editor.
				if(selectedItem.getBounds(i).contains(pt)){
					final int index = table.indexOf(selectedItem);

					if(i==1){
						
						Text text = new Text(table, SWT.NONE);
						
						final String originalText = selectedItem.getText(i);
						text.setText(originalText);
						
						text.setFocus();
						
						cellEditor.setEditor(text, selectedItem, i);
						
						text.addKeyListener(kl);
						text.addFocusListener(new FocusAdapter() {
							@Override
							public void focusLost(FocusEvent e) {
								String text = ((Text)e.widget).getText();
								// An empty field restores the value the cell had when editing
								// began.
								if(text.equals("")){
									selectedItem.setText(1,  originalText);
									return;
								}
								// Only row 0 writes the text back, which is the one row
								// addDefaultItem creates.
								switch (index) {
								case 0:
									selectedItem.setText(1,  text);
									break;
								}
								
							}
						});
					}
				}
			}
						
		}
		
	}
	
}
