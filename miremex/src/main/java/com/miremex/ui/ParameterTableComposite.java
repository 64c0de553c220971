/*
 * Shows a replication count field and a two-column grid of a model class's build parameters, where
 * only the value column can be edited in place. setActiveObjectClass rebuilds the rows, keeping
 * row i matched to entry i of the parameters list. getParameterValues and getCount read the user's
 * input back by the same row order. A mouse handler places a single text editor over a clicked
 * value cell and writes its trimmed text back when focus leaves.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.javatuples.Pair;

public class ParameterTableComposite extends Composite
{


	public ParameterTableComposite(Composite parent, int style, MonteCarloExperimentPage3 p3)
	{
		super(parent, style);

		provider = p3;
		buildControls();
	}

	private void buildControls()
	{
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		setLayout(layout);

		Label label = new Label(this, SWT.NONE);
		label.setText(DatabaseLabels.replicationsLabelText);

		GridData data = new GridData();
		data.widthHint = 100;
		countText = new Text(this, SWT.BORDER | SWT.SINGLE);
		// Default of ten replications.
		countText.setText("10");
		countText.setLayoutData(data);
		countText.addFocusListener(new FocusListener()
		{
			// Holds the text at focus gain so an entry that is not an integer can be reverted on
			// focus loss.
			String newText = "";
			public void focusLost(FocusEvent e)
			{
				try
				{
					Integer.parseInt(countText.getText());
				}
				catch(NumberFormatException ex)
				{
					// For example, typing "1O" over "10" restores "10" when focus leaves.
					countText.setText(newText);
				}
			}

			public void focusGained(FocusEvent e)
			{
				newText = countText.getText();
			}
		});

		label = new Label(this, SWT.NONE);
		label.setText(DatabaseLabels.gridHintText);
		data = new GridData();
		data.horizontalSpan = 2;
		label.setLayoutData(data);

		data = new GridData();
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = GridData.FILL;
		grid = new Grid(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		grid.setLayoutData(data);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);

		String[] titles = { DatabaseLabels.parameterColumnText, DatabaseLabels.valueColumnText};

		GridColumn column = new GridColumn(grid, SWT.NONE);
		column.setText(titles[0]);
		column.setWidth(100);

		column = new GridColumn(grid, SWT.NONE);
		column.setText(titles[1]);
		column.setWidth(400);

		// One shared editor; each click disposes the previous editor control before making a new
		// one.
		gridEditor = new GridEditor(grid);
		gridEditor.grabHorizontal = true;
		gridEditor.horizontalAlignment = SWT.CENTER;

		grid.addMouseListener(new GridMouseHandler());

		Text text = new Text(this, SWT.MULTI | SWT.WRAP);
		text.setText(DatabaseLabels.footerText);
		text.setEditable(false);
		text.setBackground(getBackground());
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		text.setLayoutData(data);
	}

	public void setActiveObjectClass(OMActiveObjectClass obj)
	{
		// A new class rebuilds the grid only when it differs; passing null while none is set still
		// clears the grid.
		if (activeObjectClass == null || !activeObjectClass.equals(obj))
		{
			activeObjectClass = obj;
			refreshParameters();
		}
	}

	private void refreshParameters()
	{
		// The in-place editor is disposed before the rows it sits on are removed.
		Control rowControl = gridEditor.getEditor();
		// dispose old editor
		if (rowControl != null)
			rowControl.dispose();

		grid.removeAll();
		parameters.clear();

		if (activeObjectClass != null)
			parameters.addAll(TableUtils.getBuildParameters(activeObjectClass));

		for (OMParameter parameter : parameters)
		{
			GridItem item = new GridItem(grid, SWT.NONE);
			String str = Parameter.getParameterEditorLabel(parameter);
			// A parameter with an empty editor label is shown by its name instead.
			if (str.equals(""))
            {
            // no editor label, so we just take its name:
            str = parameter.getName();
            }
			item.setText(str);
		}
	}

	public List<Pair<OMParameter, ICodeValue>> getParameterValues()
	{
		List<Pair<OMParameter, ICodeValue>> values = new ArrayList<>();

		// Row i pairs with parameters[i], and untouched value cells yield CodeValues of empty
		// text.
		for (int i = 0; i < grid.getItemCount(); i++)
		{
			GridItem item = grid.getItem(i);
			OMParameter parameter = parameters.get(i);
			values.add(new Pair<OMParameter, ICodeValue>(parameter, new CodeValue(item.getText(1))));
		}

		return values;
	}

	public Integer getCount()
	{
		// Throws NumberFormatException if the field holds no integer, for example when it is
		// empty.
		return Integer.parseInt(countText.getText());
	}

	private class GridMouseHandler implements MouseListener
	{
		public void mouseDown(MouseEvent event)
		{
			// Dispose any existing editor
			Control old = gridEditor.getEditor();
			if (old != null)
				old.dispose();

			// Determine where the cell is
			Point pt = new Point(event.x, event.y);
			// Clicks outside any row only dispose the old editor.
			final GridItem item = grid.getItem(pt);
			if (item == null)
				return;

			// The clicked column is found by testing each cell's bounds against the point.
			for (int column = 0; column < grid.getColumnCount(); column++)
			{
				Rectangle rect = item.getBounds(column);
				if (rect.contains(pt))
				{
					final int finalColumn = column;
					// This is the selected cell - make the editors
					if (column == 1)
					{
						final Text text = new Text(grid, SWT.NONE);
						text.setBounds(rect);
						text.setText(item.getText(column));
						text.setFocus();
						gridEditor.setEditor(text, item, column);
						text.addFocusListener(new FocusListener()
						{
							public void focusLost(FocusEvent e)
							{
								String exp = text.getText().trim();
								// The trimmed text is written back to the cell when the editor
								// loses focus, so "  5 " becomes "5".
								item.setText(finalColumn, exp);
							}

							public void focusGained(FocusEvent e)
							{
							}
						});
					}
				}
			}
			return;
		}

		public void mouseUp(MouseEvent e)
		{
		}

		public void mouseDoubleClick(MouseEvent e)
		{
		}
	}

	private OMActiveObjectClass activeObjectClass;
	private List<OMParameter> parameters = new ArrayList<>();
	private Grid grid;
	private GridEditor gridEditor;
	private Text countText;
	private MonteCarloExperimentPage3 provider;
}
