/*
 * Builds a wizard panel for defining a dimension: a name field checked against the model, three
 * radio modes, and a values panel that shows one group of controls for the chosen mode.
 * Enumeration mode edits name/value rows in a table through Text editors opened by click or arrow
 * keys. Each keystroke is validated and the outcome is stored on the table as "cellError"; losing
 * focus commits the text, updates usedNames/usedValues, appends a blank row and fills in a default
 * value. Link mode lists the chosen dimension's items in a check table, and range modes use one
 * text field. The wizard reads the result through getMode, getFilledItems, getCheckedReferences,
 * getRangeText, getDimension and isComplete, and most edits call updateButtons so it checks again.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

class DimensionEditor extends Composite
{
	/**
	 * Values returned by getMode. The two linked modes are set when the link radio is chosen,
	 * depending on whether the chosen dimension is an enumeration or a range.
	 */
	public static final int MODE_ENUMERATION = 0;
	public static final int MODE_RANGE = 1;
	public static final int MODE_LINKED_ENUMERATION = 2;
	public static final int MODE_LINKED_RANGE = 3;
	
	private NewDimensionWizard wizard;	
	/**
	 * Starts as enumeration to match the panel, which buildUi first shows in enumeration form.
	 */
	private int mode = MODE_ENUMERATION;
	
	/**
	 * -2 can never equal a combo index, not even -1 for no selection, so the first selectDimension
	 * call always goes ahead.
	 */
	private int lastComboIndex = -2;
	
	/**
	 * Dimension chosen in the combo, set by populateDimensionCombo, the mode listener and
	 * selectDimension. getCheckedReferences maps check-table rows to this dimension's lists by
	 * position.
	 */
	private OMDimension currentDimension;
	/**
	 * When not null, restoreSelection picks link mode and this dimension, and the mode listener
	 * prefers it when the combo has no selection.
	 */
	private OMDimension initialDimension;
	private Button linkButton;
	private Button rangeButton;
	private Button enumerationButton;
	private Combo dimensionCombo;
	private Table checkedItemsTable;
	private OMModel model;
	private DimensionValuesPanel valuesPanel;
	private Table valuesTable;
	private Text rangeText;
	private ModelWizardPage page;
	private Text nameText;
	
	/**
	 * Loaded in buildUi and left null if the image is not found; released in dispose because they
	 * are not child widgets.
	 */
	private Image	removeHoverImage;
	private Image removeImage;
	
	private String initialName;
	
	/**
	 * Values that have been entered in Enumeration mode
	 */
	final HashSet<String> usedValues = new HashSet<String>();
	
	/**
	 * Names that have been entered in Enumeration mode
	 */
	final HashSet<String> usedNames = new HashSet<String>();
	
	/**
	 * Composite for editing Dimension. Allows to enter 'Enumeration' values, or link to superdimension
	 * @param parent
	 * @param style
	 * @param model
	 * @param wizard
	 * @param page
	 * @param initialDimension
	 * @param initialName
	 */
	public DimensionEditor( Composite parent, int style, OMModel model, NewDimensionWizard wizard, ModelWizardPage page, OMDimension initialDimension, String initialName )
	{
		super( parent, style );
		this.model = model;
		this.wizard = wizard;
		this.page = page;
		this.initialDimension = initialDimension;
		this.initialName = initialName;
		// Runs after every field above is set, because the widgets' listeners and
		// populateDimensionCombo read model, wizard and page.
		buildUi();
	}

	/**
	 * Panel used to represent dimension values
	 */
	class DimensionValuesPanel extends Composite
	{
		/**
		 * Enabled only after a row has been clicked; it removes the selected row.
		 */
		private Button removeButton;
		/**
		 * Each list holds the controls of one mode; showForType makes one list visible and hides
		 * the other two.
		 */
		private List<Control> enumerationControls = new ArrayList<Control>();
		private List<Control> rangeControls = new ArrayList<Control>();
		private List<Control> linkedControls = new ArrayList<Control>();
		/**
		 * The single Text editor currently open over a cell. Mouse clicks, key navigation and the
		 * remove button all fire FocusOut on it first, so its text is committed before another
		 * editor opens or a row changes.
		 */
		private Text activeEditor;
		
		/**
		 * Navigates values through arrow keys
		 */
		private class TableKeyNavigator implements KeyListener
		{
			/**
			 * Column the listener acts for. The table itself listens with column 0, and each
			 * editor listens with its own column, so Left/Right know which neighbour to open.
			 */
			int column;
			
			TableKeyNavigator(int column)
			{
				this.column = column;
			}
			
			@Override
			public void keyReleased( KeyEvent e )
			{
			}
			
			@Override
			public void keyPressed( KeyEvent e )
			{
				// Enter and Down move one row down, Up moves one row up, and Left/Right move
				// between the name and value cells of the selected row.
				switch( e.keyCode )
				{
					case SWT.CR:
					{
						moveDown( valuesTable );
						break;
					}
					case SWT.ARROW_UP:
					{
						moveUp( valuesTable );
						break;
					}
					case SWT.ARROW_DOWN:
					{
						moveDown( valuesTable );
						break;
					}
					case SWT.ARROW_LEFT:
					{
						if (valuesTable.getSelectionIndex()==-1)
					    {
					      return;
					    }
						// Column 0 has no left neighbour, so Left there only moves the caret.
						if (column!=0)
						{
							// The cell is committed only when the caret is already at the start;
							// otherwise Left just moves the caret inside the text.
							if (activeEditor != null && !activeEditor.isDisposed() && activeEditor.getCaretPosition() == 0 )
							{
								activeEditor.notifyListeners( SWT.FocusOut, null );
							}
							
							// focusLost disposes the committed editor, so after a commit
							// isDisposed is true and the name cell opens. With the caret at 3 in
							// "abc" neither test holds and nothing happens.
							if (activeEditor == null || activeEditor.isDisposed() || activeEditor.getCaretPosition() == 0 )
							{
								TableItem item = valuesTable.getItem( valuesTable.getSelectionIndex() );
								activeEditor = openEditor( valuesTable, ( column - 1 ), item, item.getBounds() );
							}							
						}
						break;
					}
					case SWT.ARROW_RIGHT:
					{
						 if (valuesTable.getSelectionIndex()==-1)
						  {
							 return;
						  }
						  // With two columns this holds only for column 0, so Right from the value
						  // cell does nothing.
						  if (column < valuesTable.getColumnCount()-1)
						  {
							  // Mirrors Left: the cell is committed only when the caret sits after
							  // the last character.
							  if (activeEditor!=null && !activeEditor.isDisposed() && activeEditor.getCaretPosition()==activeEditor.getCharCount())
								  activeEditor.notifyListeners(SWT.FocusOut, null);
							  
							  // Caret not at the end, for example at 1 in "42": stay in the cell
							  // so Right moves the caret.
							  if (activeEditor!=null && !activeEditor.isDisposed() && activeEditor.getCaretPosition()!=activeEditor.getCharCount())
								  return;
						      
							  TableItem item = valuesTable.getItem( valuesTable.getSelectionIndex() );
					      {
								// Opens the value cell of the same row; TableEditor places it over
								// that column, whatever bounds are passed.
								activeEditor = openEditor( valuesTable, ( column + 1 ), item, item.getBounds() );
							  }

						  }
						break;
					}
				}
			}

			/**
			 * The open editor is committed first so its value is validated before moving. The
			 * selection stays put when nothing is selected, the row's name is empty or a cell's
			 * own error is left. From the last row a new blank row is appended, so Enter or Down
			 * keeps growing the list.
			 */
			private void moveDown( Table table )
			{
				int selection = table.getSelectionIndex();
				if ( activeEditor != null && !activeEditor.isDisposed() )
				{
					activeEditor.notifyListeners( SWT.FocusOut, null );
				}
				if ( selection < 0 || table.getItem( selection ).getText( 0 ).length() == 0 || table.getData( "cellError" ) != null )
				{
					return;
				}
				TableItem item;
				// Selection on the last row: a new blank row is added, so Enter keeps growing the
				// list.
				if ( table.getSelectionIndex() == table.getItems().length - 1 )
				{
					item = new TableItem( table, SWT.NONE );
				}
				else
				{
					item = table.getItem( table.getSelectionIndex() + 1 );
				}
				// The selection moves before the editor opens, so its later focusLost and any
				// Left/Right key work on the new row.
				table.setSelection( item );
				activeEditor = openEditor( table, column, item, item.getBounds() );
			}
			
			/**
			 * There is no move above the first row, and none without a selection or while a cell's
			 * own error is left.
			 */
			private void moveUp( Table table )
			{
				if ( table.getSelectionIndex() <= 0 || table.getData( "cellError" ) != null )
				{
					return;
				}
				// Commits the open cell before leaving its row.
				if ( activeEditor != null && !activeEditor.isDisposed() )
				{
					activeEditor.notifyListeners( SWT.FocusOut, null );
				}
				TableItem item = table.getItem( table.getSelectionIndex() - 1 );
				table.setSelection( item );
				activeEditor = openEditor( table, column, item, item.getBounds() );
			}
		}
		
		/**
		 * Creates a new panel for edittng dimension values
		 * @param parent
		 */
		DimensionValuesPanel( Composite parent )
		{
			// All three control groups are created as children of this panel and overlap in the
			// same area; showForType decides which one is visible.
			super( parent, SWT.NONE );
			createEnumerationControls();
			createRangeControls();
			createLinkedControls();
		}

		/**
		 * Creates UI for range mode
		 */
		private void createRangeControls()
		{
			Label l = new Label( this, SWT.NONE );
			rangeControls.add( l );
			l.setText( DialogMessages.eff);
			// Shared by range and linked-range mode; in linked-range mode it is filled from the
			// linked dimension's range.
			rangeText = new Text( this, SWT.BORDER );
			rangeControls.add( rangeText );
			// Hidden at first; showForType makes it visible in range modes.
			rangeText.setVisible( false );
			rangeText.addModifyListener( new ModifyListener()
			{
				public void modifyText( ModifyEvent e )
				{
					// An empty range makes isComplete false in the range modes, so every change
					// asks the wizard to refresh its buttons.
					wizard.getContainer().updateButtons();
				}
			} );
			FormData fd = new FormData();
			fd.top = new FormAttachment( 0, 10 );
			l.setLayoutData( fd );
			fd = new FormData();
			fd.top = new FormAttachment( l, 0, SWT.CENTER );
			fd.left = new FormAttachment( l, 10 );
			fd.right = new FormAttachment( 100 );
			rangeText.setLayoutData( fd );
		}
		
		private void createEnumerationControls()
		{
			valuesTable = new Table( this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER );
			enumerationControls.add( valuesTable );
			addTableListeners( valuesTable );
			valuesTable.setHeaderVisible( true );
			valuesTable.setLinesVisible( true );
			final TableColumn columnButton = new TableColumn( valuesTable, SWT.NULL );
			columnButton.setWidth( 150 );
			columnButton.setText( DialogMessages.kk );
			final TableColumn columnValue = new TableColumn( valuesTable, SWT.NULL );
			columnValue.setWidth( 260 );
			columnValue.setText( DialogMessages.ehn );
			// The table starts with one blank row, so there is always a row to click and edit.
			TableItem item = new TableItem( valuesTable, SWT.NONE );
			item.setText( new String[] {"",""} );
			
			removeButton = new Button( this, SWT.PUSH);
			enumerationControls.add( removeButton );
			// Relies on buildUi loading removeImage before this panel is built.
			removeButton.setImage( removeImage );
			removeButton.setToolTipText( DialogMessages.jjf );
			// Disabled until the table's mouse listener sees a selected row.
			removeButton.setEnabled( false );
			removeButton.addMouseTrackListener( new MouseTrackListener()
			{
				@Override
				public void mouseHover( MouseEvent e )
				{
				}
				
				@Override
				public void mouseExit( MouseEvent e )
				{
					removeButton.setImage( removeImage );
				}
				
				@Override
				public void mouseEnter( MouseEvent e )
				{
					// The hover image shows only when a row is selected, matching when the button
					// can remove anything.
					if (valuesTable.getSelectionIndex() != -1)
					{
						removeButton.setImage( removeHoverImage );
					}
				}
			} );
			removeButton.addMouseListener(new MouseListener()
			    {
			      public void mouseUp(MouseEvent e)
			      {
			        // Removal happens in mouseDown; mouseUp restores the image and lets the wizard
			        // re-check completeness once the row is gone.
			        removeButton.setImage( removeImage );
			        wizard.getContainer().updateButtons();
			      }
			      
			      public void mouseDown(MouseEvent e)
			      {
			        int currentSelect = valuesTable.getSelectionIndex();
			        int count = valuesTable.getItemCount();
			        if (currentSelect==-1)
			        	return;
			        			        
			        // The open editor is committed first, so a name typed but not yet committed
			        // reaches usedNames before the row's entries are taken out.
			        if ( activeEditor != null && !activeEditor.isDisposed() )
					{
						activeEditor.notifyListeners( SWT.FocusOut, null );
					}
			        removeButton.setImage( removeImage );
			        
			        // The removed name and value leave usedNames and usedValues so that they can be entered again.
			        String name = valuesTable.getItem(currentSelect).getText(0);
		        	usedNames.remove( name );
		        	usedValues.remove( valuesTable.getItem(currentSelect).getText(1) );
			        valuesTable.remove(currentSelect);
			        // Selection moves to the row above. Removing row 0 of ["a","b"] leaves "b" at
			        // index 0 selected. Removing the only row adds a fresh blank row and disables
			        // the button.
			        if (currentSelect>0)
			        {
			        	valuesTable.select( currentSelect - 1 );
			        }
			        else
			        {
			        	if (valuesTable.getItemCount()==0)
				        {
			        		new TableItem( valuesTable, SWT.NONE ).setText( new String[] { "", "" } );
			        		removeButton.setEnabled( false );
				        }
			        	
			        	valuesTable.setSelection( 0 );
			        }
			        
			      }
			      
			      public void mouseDoubleClick(MouseEvent arg0)
			      {
			      }
			    });
			FormData fd = new FormData( );
			fd.top = new FormAttachment( 0 );
			fd.left = new FormAttachment( 0 );
			fd.bottom = new FormAttachment( 100 );
			fd.right = new FormAttachment( removeButton, -5  );
			valuesTable.setLayoutData( fd );
			fd = new FormData();
			fd.right = new FormAttachment( 100 );
			removeButton.setLayoutData( fd );
		}
		
		private void addTableListeners(final Table table)
		{
			table.addMouseListener( new MouseAdapter()
			{
				  public void mouseDown(MouseEvent e)
				  {
					
					// A click with no selected row disables the remove button and opens no editor.
					if ( table.getSelectionIndex() < 0 )
					{
						removeButton.setEnabled( false );
						return;
					}
					else
					{
						removeButton.setEnabled( true );
					}
				    // Finds which cell of the selected row holds the click point and opens an
				    // editor on that column, after committing any open one.
				    Point pt = new Point(e.x, e.y);
					TableItem item = table.getItem( table.getSelectionIndex() );
					for ( int i = 0 ; i < table.getColumnCount(); i++ )
					{
					  Rectangle rect = item.getBounds(i);
					  if (rect.contains(pt))
					  {
						if (activeEditor != null && !activeEditor.isDisposed() )
						{
							activeEditor.notifyListeners( SWT.FocusOut, null );
						}
						activeEditor = openEditor(table, i, item, rect);
					  }
					}
					
				    
				  }
			} );
			
			// A column-0 navigator on the table itself lets Enter and the arrow keys work while no
			// editor is open.
			table.addKeyListener( new TableKeyNavigator( 0 ) );
		}
		
		private Text openEditor(final Table table, final int column,final TableItem item,
			    Rectangle rect)
		{
			// A borderless Text child of the table; TableEditor keeps it over the cell, and
			// grabHorizontal stretches it to the column width.
			final Text editor = new Text(table, SWT.NONE);
			editor.setBounds(rect);
			editor.setText(item.getText(column));
			editor.setEditable(true);
			// All text is selected, so typing replaces the cell value.
			editor.selectAll();
			editor.setFocus();
			final TableEditor tableEditor = new TableEditor(table);
			tableEditor.grabHorizontal = true;
		    tableEditor.horizontalAlignment = SWT.LEFT;
		    tableEditor.setEditor(editor, item, column);
		    
		    editor.addModifyListener( new ModifyListener()
		    {		    	
				public void modifyText( ModifyEvent e )
				{
					editor.setData( "repeat", new Boolean( false ) );
					// The message is cleared first, then each failing check sets its own, so the
					// last failing check is the one shown.
					page.setErrorMessage( null );

					// name editor
					if ( column == 0 )
					{
						if ( editor.getText().isEmpty() )
						{
							page.setErrorMessage( DialogMessages.efe );
						}
						
						// The name must be a legal Java field name at source and compliance level
						// "1.5".
						final IStatus status = JavaConventions.validateFieldName( editor.getText(), "1.5", "1.5" );
						
						if ( status != null && ! status.isOK() )
						{
							String message = status.getMessage();
							page.setErrorMessage( message );
							editor.setData( "badJavaIdentificator", Boolean.valueOf( true ) );
						}
						else
						{
							editor.setData( "badJavaIdentificator", Boolean.valueOf( false ) );
						}
						
						// usedNames holds committed names only, so this compares the typed text
						// with names already stored for the rows.
						if (usedNames.contains( editor.getText() ))
						{
							page.setErrorMessage( ErrorMessages2.em );
							editor.setData( "nameAlreadyInUse", true );
						}
						else
						{
							editor.setData( "nameAlreadyInUse", false );
						}
					}
					// value editor
					else
					{						
						try
						{
							// The value must parse as an int; an empty value also fails, since
							// Integer.parseInt throws on an empty string.
							Integer i = Integer.parseInt(editor.getText());
						}
						catch ( Exception ex )
						{
							page.setErrorMessage( DialogMessages.dkm );
						}
						// A value already committed on a row gives an error message here.
						if ( usedValues.contains( editor.getText() ) )
						{
							page.setErrorMessage( DialogMessages.efe );
						}
					}
					// The cell's own outcome, kept on the table, decides committing it and moving
					// between rows; while the cell is fine the name field's own error is shown again.
					table.setData( "cellError", page.getErrorMessage() );
					if ( page.getErrorMessage() == null )
					{
						nameText.notifyListeners( SWT.Modify, null );
					}
					// Asks the wizard to refresh its buttons, since the page error message makes
					// isComplete false.
					wizard.getContainer().updateButtons();
				}
		    });
		    
		    editor.addFocusListener( new FocusAdapter()
			{		    	
		    	
				// Runs when focus really leaves the editor and when FocusOut is fired by hand
				// before moving, removing or opening another cell.
				public void focusLost( FocusEvent e )
				{
					// selected row before we lose focus
					TableItem selectedRow = table.getItem( table.getSelectionIndex() < table.getItemCount() 
							? table.getSelectionIndex() : table.getItemCount() - 1 );
					
					// the edited row still exists
					if (item!=null && !item.isDisposed() ) 
					{
						// Without this guard the row could be removed while the editor was open.
						String newText = editor.getText();
						
						// update table content
						if ( table.getData( "cellError" ) == null )
						{
							// Text is committed, and the model maps follow it, only while the cell
							// has no error of its own. Otherwise the editor reverts to the cell text
							// and the error goes back to the name field's own, so arrow navigation
							// is no longer blocked by the cell.
							if ( column == 0 )
							{
								String oldText =  item.getText( 0 );
								// The old text is taken out before the new one goes in, so
								// renaming row "a" to "b" turns usedNames from {a} into {b} and
								// frees "a".
								usedNames.remove( oldText );
								usedNames.add(  newText  );
							}
							else
							{
								String oldText = item.getText( 1 );
								usedValues.remove( oldText );
								usedValues.add( newText );
							}
							item.setText( column, newText );
						}
						else
						{
							editor.setText( item.getText( column ) );
							table.setData( "cellError", null );
							nameText.notifyListeners( SWT.Modify, null );
						}						
						
						// add item
						String text = item.getText(0);					
						// A blank row is added once the committed row has a name and the selection
						// is on the last row. With 3 rows and selection 2, 3 - 2 = 1, so a row is
						// added.
						if (!(text==null) && !text.isEmpty() && ( table.getItems().length - table.getSelectionIndex() <= 1 ))
						{
							 new TableItem( table, SWT.NONE );							 
						}				
					}
					
					// now add default value assignment (max + 1)
					if ( column == 0 && selectedRow.getText( 1 ).equals( "" ) && !selectedRow.getText( 0 ).equals( "" ) )
					{
						// Starts at 0, so the first default is 1; text that is not a number is
						// skipped. With values "3", "" and "7" the new value is 8.
						Integer max = 0;
						
						TableItem[] items = table.getItems();
						for (int i=0; i<items.length; i++)
						{
							Integer next = null;
							String value = items[i].getText( 1 );
							try
							{							
								 next = Integer.parseInt( value );
							}
							catch (Exception ex) {
								//pass
							};
							if ( next != null && next.compareTo( max ) > 0 )
							{
								max = next;
							}
						}
						
						Integer next = max + 1;						
						
						// The edited row's previous value leaves usedValues before the default is
						// added.
						if ( item != null && !item.isDisposed() )
						{
							String oldText = item.getText( 1 );
							usedValues.remove( oldText );														
						}		
						usedValues.add(  next.toString()  );
						selectedRow.setText( 1,  next.toString() );
					}
					

					// clean up the leftovers
					if ( tableEditor.getEditor() != null && !tableEditor.getEditor().isDisposed() )
					{
						tableEditor.getEditor().dispose();
					}					
					wizard.getContainer().updateButtons();
				}
			});
		    
			// The editor's own navigator carries its column, so Left/Right from this cell open the
			// neighbouring column.
			editor.addKeyListener(new TableKeyNavigator( column ));
		    return editor;
		} 
		  
		/**
		 * Creates UI for link mode
		 */
		private void createLinkedControls()
		{
			// list of available items
			checkedItemsTable = new Table( this, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL );
			linkedControls.add( checkedItemsTable );
			checkedItemsTable.setHeaderVisible( true );
			checkedItemsTable.setLinesVisible( true );
			checkedItemsTable.setEnabled( true );
			checkedItemsTable.addMouseListener( new MouseListener()
			{
				
				@Override
				public void mouseUp( MouseEvent e )
				{
					// Checking or unchecking a row changes isComplete in linked-enumeration mode,
					// so the wizard refreshes its buttons after each click.
					wizard.getContainer().updateButtons();
				}
				
				@Override
				public void mouseDown( MouseEvent e )
				{
				}
				
				@Override
				public void mouseDoubleClick( MouseEvent e )
				{
				}
			} );
			TableColumn selected = new TableColumn( checkedItemsTable, SWT.NONE );
			selected.setWidth( 30 );
			selected.setText( "" );
			selected.setResizable( false );
			TableColumn name = new TableColumn(checkedItemsTable, SWT.NONE);
			name.setWidth(140);
			name.setText( DialogMessages.kk );
			name.setResizable( false );
			TableColumn value = new TableColumn(checkedItemsTable, SWT.NONE);
			value.setWidth(250);
			value.setText( DialogMessages.ehn );
			value.setResizable( false );					
			// Five blank placeholder rows are shown until a linked dimension's items replace them.
			for ( int i = 0; i < 5; i++ )
			{
				TableItem item = new TableItem( checkedItemsTable, SWT.NONE );
				item.setText( new String[] {"","" } );
			}
			FormData fd = new FormData();
			fd.top = new FormAttachment( 0 );
			fd.left = new FormAttachment( 0 );
			fd.bottom = new FormAttachment( 100 );
			fd.right = new FormAttachment( 100 );
			checkedItemsTable.setLayoutData( fd );
		}
		
		/**
		 * Uses controls for given mode, hides other controls
		 * @param mode
		 */
		public void showForType( DimensionTypeEnum mode )
		{
			// A null mode stands for linked enumeration and shows the check table. Linked range
			// passes range and so shares the range controls.
			setControlsVisible( enumerationControls, mode == DimensionTypeEnum.enumeration );
			setControlsVisible( rangeControls, mode == DimensionTypeEnum.range );
				setControlsVisible( linkedControls, mode==null );
			layout(true);
		}

		private void setControlsVisible( List<Control> controls, boolean visible )
		{
			Iterator<Control> iter = controls.iterator();
			while ( iter.hasNext() )
			{
				Control c = iter.next();
				c.setVisible( visible );
			}
		}
	}
	
	private void fillItemsTable( List<OMDimensionItem> items )
    {
        // An empty list leaves the current rows in place. Otherwise rows follow the list order,
        // which getCheckedReferences relies on when it maps row i to item i.
        if (!items.isEmpty())
        {
        	checkedItemsTable.removeAll();
	        for (OMDimensionItem item : items)
	        {
	            String name = item.getName();
	             Integer value = (item.getValue());
	             TableItem newItem = new TableItem(checkedItemsTable, SWT.NONE);
	           newItem.setText(new String[] { "", name, value.toString() });
	        }
        }
    }
    
	private void fillReferencedItems( List<OMDimensionItemReference> items )
    {
        if (!items.isEmpty())
        {
        	checkedItemsTable.removeAll();
	        for (OMDimensionItemReference item : items)
	        {
	            // The shown name and value come from the element each reference points to.
	            String name = item.getElement().getName();
	             Integer value = item.getElement().getValue();
	             TableItem newItem = new TableItem(checkedItemsTable, SWT.NONE);
	           newItem.setText(new String[] { "", name, value.toString() });
	        }
        }
    }

	private void updateFromCombo( Object combo )
	{
		// Takes Object because it is also called with an event source; anything that is not a
		// Combo, or a combo with no selection, is ignored.
		if ( combo instanceof Combo )
		{
		    int selection = ( (Combo)combo ).getSelectionIndex();
			if ( selection != -1 )
			{
				String text = ( (Combo)combo ).getItem( selection );
				Collection dimensions = model.getDimensions();
				Iterator iterator = dimensions.iterator();
				while ( iterator.hasNext() )
				{
					OMDimension nextDimension = (OMDimension)iterator.next();
					// Every dimension whose name matches fills the table in turn, so the last
					// match decides the rows shown.
					if ( nextDimension.getName().equals( text ) )
					{
						if ( nextDimension.getSuperDimensionReference() == null )
						{
							fillItemsTable( nextDimension.getItems() );
						}
						else
						{
							fillReferencedItems( nextDimension.getSuperDimensionItemReferences() );
						}
					}
				}
			}
		}
	}	
	
	private SelectionListener modeListener = new SelectionAdapter()
	{
		// Radio buttons report both selection and deselection; only the newly selected button
		// passes the getSelection test.
		public void widgetSelected( SelectionEvent e )
		{
			Button b = (Button)e.widget;
			// Re-running the name validation resets the page message, dropping any error left by a
			// table cell.
			nameText.notifyListeners( SWT.Modify, null );
			if( b.getSelection() )
			{
				valuesPanel.layout( true );
				itemsLabel.setVisible( true );
				// Link mode needs at least one entry in the combo; with none, only the label and
				// layout change.
				if( b.equals( linkButton )&&dimensionCombo.getItemCount()>0 )
				{
					dimensionCombo.setEnabled( true );
					if(dimensionCombo.getSelectionIndex()==-1)
					{
						// With no initial dimension, the first entry is picked and
						// currentDimension is found by name; otherwise the initial dimension's
						// entry is selected.
						if(initialDimension==null)
						{
					dimensionCombo.select( 0 );
					int i = dimensionCombo.getSelectionIndex();
					String dimensionName = dimensionCombo.getItem( i );
					Collection dimensions = model.getDimensions();
					Iterator iterator = dimensions.iterator();
					while ( iterator.hasNext() )
					{
						OMDimension nextDimension = (OMDimension)iterator.next();
						if ( nextDimension.getName().equals( dimensionName ) )
						{
							currentDimension = nextDimension;
							break;
						}
					}
						}
						else
						{
							String[] items = dimensionCombo.getItems();
							for(int j = 0; j< items.length; j++)
							if(items[j].equals( initialDimension.getName() ))
							{
								dimensionCombo.select( j );
								currentDimension = initialDimension;
								break;
							}
						}
					}
					if(dimensionCombo.getSelectionIndex()!=-1)
					{
					// The chosen dimension's type decides the linked mode: an enumeration shows
					// its items to check, a range shows its range text.
					if(currentDimension.getType().equals( DimensionTypeEnum.enumeration ))
					{
						mode = MODE_LINKED_ENUMERATION;
						valuesPanel.showForType( null );
						updateFromCombo(dimensionCombo);
					}
					else
					{
						mode = MODE_LINKED_RANGE;
						valuesPanel.showForType( DimensionTypeEnum.range );
						rangeText.setText(currentDimension.getRange());
					}
					}
				}
				if( b.equals( enumerationButton ) )
				{
					valuesPanel.showForType( DimensionTypeEnum.enumeration );
					// Enumeration and range modes define their own values, so the combo is
					// disabled.
					dimensionCombo.setEnabled( false );
					mode = MODE_ENUMERATION;
				}
				if( b.equals( rangeButton ) )
				{
					valuesPanel.showForType( DimensionTypeEnum.range );
					dimensionCombo.setEnabled( false );
					mode = MODE_RANGE;
				}
				valuesPanel.layout( true );
				wizard.getContainer().updateButtons();
			}
		}
	};
	private Label itemsLabel;
	
	private void buildUi()
	{
		// Images are loaded before the values panel is built, because its remove button uses
		// removeImage when created.
		ImageManager imageManager = new ImageManager("com.miremex.components");
		
		ImageDescriptor removeIconDescriptor = imageManager.findImage("RemoveItem2",
        		  ImageManager.ImageType.TOOLBAR);
		if (removeIconDescriptor != null) {
			removeImage = removeIconDescriptor.createImage();
		}
		ImageDescriptor removeIconDescriptor2 = imageManager.findImage("RemoveItem2Over",
				  ImageManager.ImageType.TOOLBAR);
		if (removeIconDescriptor2 != null) {
			removeHoverImage = removeIconDescriptor2.createImage();
		}

		FormLayout fl = new FormLayout();
		fl.marginTop = 20;
		fl.marginLeft = 20;
		fl.marginRight = 20;
		setLayout( fl );
		Label nameLabel;
		Label l;
		
		nameLabel = new Label(this, SWT.RIGHT);
		nameLabel.setText( DialogMessages.fi );
		
		nameText = new Text( this, SWT.BORDER );
		
		nameText.setText( initialName );
		nameText.setFocus();
		nameText.selectAll();
		nameText.addModifyListener( new ModifyListener()
		{
			@Override
			public void modifyText( ModifyEvent e )
			{
				// The name is checked against the model's existing elements for the Dimension
				// type.
				final IStatus status = ElementNameValidation.elementNameValidation( Dimension.class, nameText.getText(), model );
				if ( status != null && ! status.isOK() )
				{
					// warnings still allow the page to complete
					if ( status.getSeverity() == IStatus.WARNING )
					{
						page.setErrorMessage( null );
						page.setMessage( status.getMessage(), IStatus.WARNING );
					}					
					else
					{
						page.setMessage( null );
						page.setErrorMessage( status.getMessage() );
					}
					// A warning still lets the page complete; an error blocks it.
					page.setPageComplete( status.getSeverity() == IStatus.WARNING );
				}
				else
				{
					page.setMessage( null );
					page.setErrorMessage( null );
					page.setPageComplete( true );
				}				
			}
		} );
		
		l = new Label(this, SWT.LEFT);
		l.setText(DialogMessages.ccg);
		
		enumerationButton = new Button(this,SWT.RADIO);
		enumerationButton.setText(DialogMessages.hhe);
		enumerationButton.addSelectionListener( modeListener );
		
		rangeButton = new Button(this,SWT.RADIO);
		rangeButton.setText(DialogMessages.icn);
		rangeButton.addSelectionListener( modeListener );		
		
		linkButton = new Button(this,SWT.RADIO);
		linkButton.setText(DialogMessages.lnk);
		linkButton.addSelectionListener( modeListener );
		
		dimensionCombo = new Combo(this,SWT.READ_ONLY);
		populateDimensionCombo();
		// With no dimension to link to, the link radio cannot be chosen.
		if(dimensionCombo.getItemCount()==0)
		{
			linkButton.setEnabled( false );
		}
		dimensionCombo.addSelectionListener( new SelectionListener()
		{
			
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				// Choosing an entry goes through selectDimension, which ignores a repeat of the
				// last index.
				int selectedIndex = dimensionCombo.getSelectionIndex();
					selectDimension(selectedIndex);
			}
			
			@Override
			public void widgetDefaultSelected( SelectionEvent e )
			{
				// Default selection, such as Enter in the combo, only refreshes the check table.
				updateFromCombo(e.getSource());
			}
		} );
		
		itemsLabel = new Label(this, SWT.LEFT);
		itemsLabel.setText(DialogMessages.dei);
		
		Composite rightPanel = valuesPanel = new DimensionValuesPanel(this);
		// Enumeration controls are shown first, matching the starting mode.
		valuesPanel.showForType( DimensionTypeEnum.enumeration );
		valuesPanel.setLayout( new FormLayout() );
		// forms
		
		Control cc;
		FormData fd;
		
		cc = nameLabel;
		fd = new FormData();		
		cc.setLayoutData(fd);
		
		cc = nameText;
		fd = new FormData();
		fd.top = new FormAttachment(nameLabel, 0, SWT.CENTER);
		fd.left = new FormAttachment(nameLabel, 10);
		fd.right = new FormAttachment(100);
		cc.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(nameText, 10);
		l.setLayoutData(fd);
		
		cc = enumerationButton;
		fd = new FormData();
		fd.top = new FormAttachment(l, 2);
		cc.setLayoutData(fd);
		
		cc = rangeButton;
		fd = new FormData();
		fd.top = new FormAttachment(l, 2);
		fd.left = new FormAttachment(enumerationButton, 5);
		cc.setLayoutData(fd);
		

		cc = linkButton;
		fd = new FormData();
		fd.top = new FormAttachment(l, 2);
		fd.left = new FormAttachment(rangeButton, 5);
		cc.setLayoutData(fd);
		
		cc = dimensionCombo;
		fd = new FormData();
		fd.top = new FormAttachment(linkButton, 0, SWT.CENTER);
		fd.left = new FormAttachment(linkButton, 5);
		cc.setLayoutData(fd);
		
		cc = itemsLabel;
		fd = new FormData();
		fd.top = new FormAttachment(enumerationButton, 10);
		cc.setLayoutData(fd);
		
		cc = rightPanel;
		fd = new FormData();
		fd.top = new FormAttachment(itemsLabel,2);
		fd.left = new FormAttachment(0);
		fd.bottom = new FormAttachment(100);
		fd.right = new FormAttachment(100);
		cc.setLayoutData(fd);
	}

	private void selectDimension(int selectedIndex)
	{
		
		// Nothing happens when the index equals the last one handled; the first call always goes
		// ahead because the stored index starts at -2.
		if(selectedIndex!=getLastComboIndex())
		{
			setLastComboIndex( selectedIndex );
			
      // The dimension is looked up by the combo text, so names are expected to be unique;
      // populateDimensionCombo lists each name once.
      String dimensionName = dimensionCombo.getText();
      Collection dimensions = model.getDimensions();
      Iterator iterator = dimensions.iterator();
      
      
      while (iterator.hasNext())
      {
        OMDimension nextDimension = (OMDimension) iterator.next();
        if( nextDimension.getName().equals( dimensionName ) )
        {
          currentDimension = nextDimension;

          DimensionTypeEnum type = nextDimension.getType();
          // A range dimension switches to linked-range mode and copies its range into the shared
          // range field.
          if(type.equals( DimensionTypeEnum.range ))
          {		    
            valuesPanel.layout( true );
        	mode = MODE_LINKED_RANGE;
        	valuesPanel.showForType( DimensionTypeEnum.range );
            rangeText.setText( nextDimension.getRange() );
            valuesPanel.layout( true );
          }
          else if(type.equals( DimensionTypeEnum.enumeration )&&dimensionCombo.getSelectionIndex()!=-1)
          {
            if(currentDimension.getType().equals( DimensionTypeEnum.enumeration ))
            {
              valuesPanel.layout( true );
              mode = MODE_LINKED_ENUMERATION;
              valuesPanel.showForType( null );
              updateFromCombo(dimensionCombo);
            }
            else
            {
              mode = MODE_LINKED_RANGE;
              valuesPanel.showForType( DimensionTypeEnum.range );
              
            }
          }
          valuesPanel.layout( true );
        }
      }
		}
	}

	protected void populateDimensionCombo()
	{
		// The combo is cleared first, so calling this again rebuilds the list from the model.
		dimensionCombo.removeAll();
		int linkedToLinkedCount = 0;
		
		// With no model the method returns at once, leaving the combo empty and the link button's
		// state unchanged.
		if(model==null)
			return;
		
		Collection dimensions = model.getDimensions();
		
		for (Iterator iterator = dimensions.iterator(); iterator.hasNext();)
		{
			OMDimension nextDimension = (OMDimension) iterator.next();
			// Each name is listed once; later dimensions with the same name are skipped.
			if(dimensionCombo.indexOf( nextDimension.getName() ) != -1){
				continue;
			}
			if (nextDimension.getSuperDimensionReference() != null && nextDimension.getSuperDimensionReference().isResolved())
			{	
				final OMDimension initialDimension = nextDimension.getSuperDimensionReference().getElement();
				OMDimension temp = null;

				if (initialDimension.getSuperDimensionReference() != null && initialDimension.getSuperDimensionReference().isResolved())
				{	
					temp = initialDimension.getSuperDimensionReference().getElement();
				}
				
				while (temp != null)
				{
					if (temp.getSuperDimensionReference() != null && temp.getSuperDimensionReference().isResolved())
					{	
						temp = temp.getSuperDimensionReference().getElement();
					}
					else
					{
						temp = null;
					}
				}				
				if(linkedToLinkedCount!=0)
				{
					linkedToLinkedCount = 0;
					continue;
				}

			}
			// A dimension is listed only if it is a range or has values: its own items when
			// unlinked, its referenced items when linked.
			boolean hasRange = nextDimension.getType().equals( DimensionTypeEnum.range );
			boolean hasValues;
			if(nextDimension.getSuperDimensionReference()==null)
				hasValues = nextDimension.getItemCount()>0;
			else
				hasValues = nextDimension.getSuperDimensionItemReferenceCount()>0;
			if ( hasRange || hasValues )
				dimensionCombo.add( nextDimension.getName() );
		}
		
		// The first entry is selected and matched to currentDimension, so link mode has a
		// dimension ready before anything is picked.
		if(dimensionCombo.getItemCount()>0)
		{
			dimensionCombo.select( 0 );
			Iterator iterator = model.getDimensions().iterator();
			while ( iterator.hasNext() )
			{
				OMDimension nextDimension = (OMDimension)iterator.next();
				if ( nextDimension.getName().equals( dimensionCombo.getText() ) )
				{
					currentDimension = nextDimension;
					break;
				}
			}
		}
		// The combo stays disabled until the link radio is chosen.
		dimensionCombo.setEnabled( false );
		linkButton.setEnabled( dimensionCombo.getItemCount()!=0?true:false );
	}

	public List<OMDimensionItemReference> getCheckedReferences()
	{		
		List<OMDimensionItemReference> items = new LinkedList<OMDimensionItemReference>();
		TableItem[] modelItems = checkedItemsTable.getItems();
		// Row i of the check table is taken as item i of currentDimension's list. For an unlinked
		// dimension a new reference wraps the item; for a linked one the existing reference is
		// returned.
		for (int i=0; i<modelItems.length; i++) {
			if (modelItems[i].getChecked()) {
				if (currentDimension.getSuperDimensionReference() == null) {
					OMDimensionItem item = currentDimension.getItems().get(i);
					items.add( new DimensionItemReference( item ) );
				} else {
				items.add( currentDimension.getSuperDimensionItemReferences().get( i ) );
				}
			}
		}
		return items;
	}
	
	public List<TableItem> getFilledItems()
	{
		// Only rows with a name and an integer value are returned. ["a","3"] is kept, while
		// ["b",""] and ["","4"] are dropped, the first because the parse fails.
		TableItem[] temp = valuesTable.getItems();
		List<TableItem> result = new LinkedList<TableItem>();
		for ( int i = 0; i < temp.length; i++ )
		{
			TableItem item = temp[ i ];
			String tuple0 = item.getText( 0 );
			String key = item.getText( 1 );
			Integer value = null;
			try
			{
				value = Integer.parseInt( key );
				if (!tuple0.equals( "" ) && value != null)
					result.add( item );
			}
			catch ( Exception e )
			{
			}			
		}
		return result;
	}

	public int getMode()
	{
		return mode;
	}
	
	public String getRangeText()
	{
		return rangeText.getText();
	}
	
	public OMDimension getDimension()
	{
		return currentDimension;
	}
	
	/**
	 * Returns true if all elements of forms are filled and none contains error
	 * @return
	 */
	public boolean isComplete()
	{
		// An empty name or any page error message, including a cell error from the table, makes
		// the page incomplete in every mode.
		if (nameText.getText().equals( "" ) || page.getErrorMessage() != null)
		{
			return false;
		}
		else if ( (mode == MODE_RANGE || mode == MODE_LINKED_RANGE) && rangeText.getText().equals( "" ) )
		{
			return false;
		}
		//at least one row filled
		else if (mode == MODE_ENUMERATION)
		{
			// Enumeration needs at least one row with a name; its value is not checked here.
			TableItem[] items = valuesTable.getItems();
			for (int i=0; i<items.length; i++)
			{
				if ( !items[i].getText( 0 ).equals( "" ))
					return true;
			}
			return false;
		}
		//at least on item is checked
		else if (mode == MODE_LINKED_ENUMERATION)
		{
			// Linked enumeration needs at least one checked row.
			TableItem[] items = checkedItemsTable.getItems();
			for (int i=0; i<items.length; i++)
			{
				if ( items[i].getChecked() )
					return true;
			}
			return false;
		}
		return true;
	}

	public String getName3()
	{
		return nameText.getText();
	}
	
	private int getLastComboIndex()
	{
		return lastComboIndex;
	}
	
	private void setLastComboIndex(int index)
	{
		this.lastComboIndex = index;
	}
	
	@Override
	public void dispose()
	{
		// The images are not child widgets, so super.dispose does not release them; they are
		// disposed here after the controls that used them.
		super.dispose();

		if ( removeImage != null && !removeImage.isDisposed() )
		{
			removeImage.dispose();
		}
		if ( removeHoverImage != null && !removeHoverImage.isDisposed() )
		{
			removeHoverImage.dispose();
		}
	}
	
	public void restoreSelection()
	{
		// Setting a radio's selection from code fires no selection event, so the mode listener
		// does not run. With no initial dimension, mode and panel are already in enumeration form.
		if (initialDimension==null)
		{
			enumerationButton.setSelection( true );
		}
		else
		{
			linkButton.setSelection( true );
			dimensionCombo.setEnabled( true );
			// Link mode is set up by calling selectDimension directly. If the initial dimension is
			// not in the combo, only the radio and the combo's enabled state change.
			int index = dimensionCombo.indexOf( initialDimension.getName() );
			if (index >= 0)
			{
				dimensionCombo.select( index );
				selectDimension( index );
			}
		}
	}
}
