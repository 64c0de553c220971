/*
 * Lets the user pick one build parameter of an active object class and describe how it varies,
 * either as a from/to/step range or as a freeform expression, with a repetition count. Each
 * parameter gets a holder with both kinds of value, kept in valuesByParameter, while parameters
 * mirrors the combo items by index so that a combo index maps straight to its parameter. Text
 * fields write into the selected parameter's holder only when they lose focus, and switching the
 * parameter or the radio button reads the holder back into the fields. setActiveObjectClass
 * rebuilds all of this and discards earlier edits when the class changes; the public getters then
 * read the current choice.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMFreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ParameterVariationPanel extends Composite
{
	/**
	 * Per-parameter values; they are cleared with the combo in refreshParameters, so edits survive
	 * switching between parameters but not switching the class.
	 */
	private Map<OMParameter, ParamValueHolder> valuesByParameter = 
			new HashMap<OMParameter, ParamValueHolder>();
	
	/**
	 * Kept in the same order as the parameterCombo items, so combo index i is parameters.get(i).
	 */
	private List<OMParameter> parameters = new ArrayList<OMParameter>();
	
	private OMActiveObjectClass activeObjectClass;
	
	SensitivityExperimentPage2 panel;
	
	//--- Parameter section ---
	private Combo parameterCombo;
	
	//--- Range variation section ---
	private Button rangeButton;
	private Label fromLabel;
	private Text fromText;
	private Label toLabel;
	private Text toText;
	private Label stepLabel;
	private Text stepText;
	
	//--- Expression variation section ---
	private Button freeformButton;
	private Label expressionLabel;
	private Text expressionText;
	
	//--- Additional data section ---
	private Label repetitionsLabel;
	private Text repetitionsText;
	
	//--- Information text ---
	private Text infoText;
	
	/**
	 * Holds both kinds of value for one parameter so the user can switch between range and
	 * freeform without losing either; the range value is typed RANGE from the start.
	 */
	private class ParamValueHolder
	{
		public OMFreeformParamValue freeformValue;
		public OMRangeVariationParamValue rangeValue;
		
		public ParamValueHolder(OMParameter param)
		{
			this.freeformValue = new FreeformParamValue(null, param);
			this.rangeValue = new RangeVariationParamValue(null, param);
			rangeValue.setType(RangeVariationParamTypeEnum.RANGE);
		}
	}
	
	public ParameterVariationPanel(Composite parent, int style, SensitivityExperimentPage2 panel) 
	{
		super(parent, style);
		this.panel = panel;
		initLayout();
	}

	/**
	 * Sections stack in the single column in creation order; createFreeformRow also adds the info
	 * text, so it sits between the freeform and repetitions sections.
	 */
	private void initLayout()
	{
		setLayout(new GridLayout(1, false));

		// create header		
		createParameterRow();

		// create range variation type part
		createRangeRow();
		
		// create freeform variation type part
		createFreeformRow();

		// create additional data part
		createRepetitionsRow();
	}
	
	private void createParameterRow() 
	{
		GridData layoutData = new GridData(SWT.FILL, GridData.BEGINNING, false, false);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		
		Composite parameterSection = new Composite(this, SWT.NONE);
		parameterSection.setLayoutData(layoutData);
		parameterSection.setLayout(layout);
		
		Label parameterLabel = new Label(parameterSection, SWT.NONE);
		parameterLabel.setText(DatabaseLabels.PARAMETER_LABEL);
		
		GridData comboData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		comboData.widthHint = 250;
		
		parameterCombo = new Combo(parameterSection, SWT.READ_ONLY);
		parameterCombo.setLayoutData(comboData);
		parameterCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Index -1 means nothing is selected, for example while the combo is empty.
				if (parameterCombo.getSelectionIndex() != -1)
				{
					showParameter(parameters.get(parameterCombo.getSelectionIndex()));
				}
			}
		});
	}

	private void createRangeRow()
	{
		GridData rangeLayoutData = new GridData(SWT.FILL, GridData.BEGINNING, false, false);
		GridLayout rangeLayout = new GridLayout(6, false);
		rangeLayout.horizontalSpacing = 10;
		
		Composite rangeSection = new Composite(this, SWT.NONE);
		rangeSection.setLayoutData(rangeLayoutData);
		rangeSection.setLayout(rangeLayout);
		
		GridData rangeButtonData = new GridData();
		rangeButtonData.horizontalSpan = 6;
		
		rangeButton = new Button(rangeSection, SWT.RADIO);
		rangeButton.setText(DatabaseLabels.RANGE_BUTTON);
		rangeButton.setLayoutData(rangeButtonData);
		rangeButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The two radio buttons sit in different composites, so SWT does not group them;
				// setRangeEnabled sets both selections by hand to keep exactly one checked.
				setRangeEnabled(e.widget == rangeButton);
				if (e.widget == rangeButton)
				{
					// show range
					int index = parameterCombo.getSelectionIndex();
					if (index == -1)
					{
						return;
					}
					OMParameter parameter = parameters.get(index);
					ParamValueHolder holder = valuesByParameter.get(parameter);
					fromText.setText(holder.rangeValue.getFrom().getCode());
					toText.setText(holder.rangeValue.getTo().getCode());
					stepText.setText(holder.rangeValue.getStep().getCode());
				}
			}
		});
		// Range is the starting mode, and showParameter reads this state to decide which fields to
		// fill.
		rangeButton.setSelection(true);
			
		fromLabel = new Label(rangeSection, SWT.NONE);
		fromLabel.setText(DatabaseLabels.FROM_LABEL);
		
		GridData rangeTextData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		
		fromText = new Text(rangeSection, SWT.BORDER | SWT.SINGLE);
		fromText.setLayoutData(rangeTextData);
		fromText.addFocusListener(new FocusListener() 
		{
			// Edits reach the holder only on focus loss, so text that is typed but never blurred
			// is not stored; the raw text is wrapped in a new CodeValue without any check.
			public void focusLost(FocusEvent e)
			{
				int index = parameterCombo.getSelectionIndex();
				if (index == -1)
				{
					return;
				}
				OMParameter parameter = parameters.get(index);
				ParamValueHolder holder = valuesByParameter.get(parameter);
				holder.rangeValue.setFrom(new CodeValue(fromText.getText()));
			}

			public void focusGained(FocusEvent e)
			{
			}
		});
		
		GridData toLabelData = new GridData();
		toLabelData.horizontalIndent = 10;
		
		toLabel = new Label(rangeSection, SWT.NONE);
		toLabel.setText(DatabaseLabels.TO_LABEL);
		toLabel.setLayoutData(toLabelData);
		
		GridData toTextData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		
		toText = new Text(rangeSection, SWT.BORDER | SWT.SINGLE);
		toText.setLayoutData(toTextData);
		toText.addFocusListener(new FocusListener() 
		{
			public void focusLost(FocusEvent e)
			{
				int index = parameterCombo.getSelectionIndex();
				if (index == -1)
				{
					return;
				}
				OMParameter parameter = parameters.get(index);
				ParamValueHolder holder = valuesByParameter.get(parameter);
				holder.rangeValue.setTo(new CodeValue(toText.getText()));
			}
			
			public void focusGained(FocusEvent e)
			{
			}
		});
		
		GridData stepLabelData = new GridData();
		stepLabelData.horizontalIndent = 10;
		
		stepLabel = new Label(rangeSection, SWT.NONE);
		stepLabel.setText(DatabaseLabels.STEP_LABEL);
		stepLabel.setLayoutData(stepLabelData);
	
		GridData stepTextData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		
		stepText = new Text(rangeSection, SWT.BORDER | SWT.SINGLE);
		stepText.setLayoutData(stepTextData);
		stepText.addFocusListener(new FocusListener() 
		{
			public void focusLost(FocusEvent e)
			{
				int index = parameterCombo.getSelectionIndex();
				if (index == -1)
				{
					return;
				}
				OMParameter parameter = parameters.get(index);
				ParamValueHolder holder = valuesByParameter.get(parameter);
				holder.rangeValue.setStep(new CodeValue(stepText.getText()));
			}
			
			public void focusGained(FocusEvent e)
			{
			}
		});
	}
	
	private void createFreeformRow()
	{
		GridData freeformLayoutData = new GridData(SWT.FILL, GridData.BEGINNING, false, false);
		GridLayout freeformLayout = new GridLayout(2, false);
		freeformLayout.horizontalSpacing = 10;
		
		Composite freeformSection = new Composite(this, SWT.NONE);
		freeformSection.setLayoutData(freeformLayoutData);
		freeformSection.setLayout(freeformLayout);
		
		GridData freeformButtonData = new GridData();
		freeformButtonData.horizontalSpan = 2;
		
		freeformButton = new Button(freeformSection, SWT.RADIO);
		freeformButton.setText(DatabaseLabels.FREEFORM_BUTTON);
		freeformButton.setLayoutData(freeformButtonData);
		freeformButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The event always comes from freeformButton here, so this passes false and
				// switches the panel to expression mode.
				setRangeEnabled(e.widget == rangeButton);
				if (e.widget == freeformButton)
				{
					// show expression
					int index = parameterCombo.getSelectionIndex();
					if (index == -1)
					{
						return;
					}
					OMParameter parameter = parameters.get(index);
					ParamValueHolder holder = valuesByParameter.get(parameter);
					expressionText.setText(holder.freeformValue.getExpression().getCode());
				}
			}
		});
		
		expressionLabel = new Label(freeformSection, SWT.NONE);
		expressionLabel.setText(DatabaseLabels.EXPRESSION_LABEL);
		
		GridData expressionTextData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		
		expressionText = new Text(freeformSection, SWT.BORDER | SWT.SINGLE);
		expressionText.setLayoutData(expressionTextData);
		expressionText.addFocusListener(new FocusListener() 
		{
			public void focusLost(FocusEvent e)
			{
				int index = parameterCombo.getSelectionIndex();
				if (index == -1)
				{
					return;
				}
				OMParameter parameter = parameters.get(index);
				ParamValueHolder holder = valuesByParameter.get(parameter);
				holder.freeformValue.setExpression(new CodeValue(expressionText.getText()));
			}
			
			public void focusGained(FocusEvent e)
			{
			}
		});
		
		createInfoText();
	}
	
	private void createRepetitionsRow()
	{
		GridData layoutData = new GridData(SWT.FILL, GridData.BEGINNING, false, false);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		
		Composite repetitionsSection = new Composite(this, SWT.NONE);
		repetitionsSection.setLayoutData(layoutData);
		repetitionsSection.setLayout(layout);
		
		repetitionsLabel = new Label(repetitionsSection, SWT.NONE);
		repetitionsLabel.setText(DatabaseLabels.REPETITIONS_LABEL);
		
		GridData repetitionsTextData = new GridData();
		repetitionsTextData.widthHint = 100;
		
		repetitionsText = new Text(repetitionsSection, SWT.BORDER | SWT.SINGLE);
		repetitionsText.setLayoutData(repetitionsTextData);
		// Defaults to 10 so that getRepetitions can parse a value before the user edits the field.
		repetitionsText.setText("10"); //$NON-NLS-1$
		repetitionsText.addFocusListener(new FocusListener() 
		{
			// Text the field held when it last gained focus; it starts empty and is restored on
			// focus loss if the new text is not an int.
			String previousText = "";
			
			public void focusLost(FocusEvent e)
			{
				try
				{
					// Negative numbers and zero parse, so only non-integer text or values outside
					// the int range revert, for example typing 1x over 10 brings back 10.
					Integer.parseInt(repetitionsText.getText());
				}
				catch (NumberFormatException ex)
				{
					repetitionsText.setText(previousText);
				}
			}
			
			public void focusGained(FocusEvent e)
			{
				previousText = repetitionsText.getText();
			}
		});
	}
	
	/**
	 * Range fields are enabled with e, while the expression, info text and repetitions are enabled
	 * with !e, so repetitions can be edited only in freeform mode.
	 */
	private void setRangeEnabled(boolean e)
	{
		rangeButton.setSelection(e);
		freeformButton.setSelection(!e);
		
		fromLabel.setEnabled(e);
		fromText.setEnabled(e);
		toLabel.setEnabled(e);
		toText.setEnabled(e);
		stepLabel.setEnabled(e);
		stepText.setEnabled(e);
		
		infoText.setEnabled(!e);
		expressionLabel.setEnabled(!e);
		expressionText.setEnabled(!e);
		
		repetitionsLabel.setEnabled(!e);
		repetitionsText.setEnabled(!e);
	}
	
	public void setActiveObjectClass(OMActiveObjectClass newAoc)
	{
		// Rebuilds only when the class differs by equals, so passing the same class again keeps
		// the user's edits.
		if (this.activeObjectClass == null || 
				!this.activeObjectClass.equals(newAoc))
		{
			activeObjectClass = newAoc;
			refreshParameters();
		}
	}
	
	private void refreshParameters()
	{
		// Clears all three collections together so that holders, combo items and the index list
		// stay aligned.
		valuesByParameter.clear();
		parameterCombo.removeAll();
		parameters.clear();
		
		List<OMParameter> params = TableUtils.getBuildParameters(activeObjectClass);
		
		for (OMParameter p: params)
		{
			// A parameter that appears twice in the list keeps its first holder but still gets a
			// second combo entry.
			if (valuesByParameter.get(p) == null)
			{
				ParamValueHolder newHolder = new ParamValueHolder(p);
				valuesByParameter.put(p, newHolder);
			}
			
			String parameterLabel = Parameter.getParameterEditorLabel(p);
			// Uses the parameter name when the editor label is empty.
			if (parameterLabel.equals("")) //$NON-NLS-1$
			{
				parameterLabel = p.getName();
			}
			
			parameterCombo.add(parameterLabel);
			parameters.add(p);				
		}
		
		// Selects the first parameter so its values show at once; with no parameters the combo
		// stays empty and every listener returns early on index -1.
		if (!parameters.isEmpty())
		{
			parameterCombo.select(0);
			showParameter(parameters.get(0));
		}
	}
	
	private void showParameter(OMParameter parameter)
	{
		ParamValueHolder holder = valuesByParameter.get(parameter);

		// Keeps the current mode across parameter switches and calls setRangeEnabled so the
		// enabled states match that mode.
		if (rangeButton.getSelection())
		{
			setRangeEnabled(true);
			String from = holder.rangeValue.getFrom().getCode();
			String to = holder.rangeValue.getTo().getCode();
			String step = holder.rangeValue.getStep().getCode();
			fromText.setText(from);
			toText.setText(to);
			stepText.setText(step);
		}
		else
		{
			setRangeEnabled(false);
			expressionText.setText(holder.freeformValue.getExpression().getCode());
		}
	}

	/**
	 * Throws NumberFormatException if the field holds non-integer text that the focus listener has
	 * not yet reverted.
	 */
	public Integer getRepetitions()
	{
		return Integer.parseInt(repetitionsText.getText());
	}
	
	/**
	 * Returns null when no combo item is selected.
	 */
	public OMParameter getSelectedParameter()
	{
		int selectionIndex = parameterCombo.getSelectionIndex();
		if (selectionIndex != -1)
		{
			OMParameter parameter = parameters.get(selectionIndex);
			return parameter;
		}
		return null;
	}
	
	/**
	 * Returns the holder value for whichever mode is checked, or null when no parameter is
	 * selected.
	 */
	public OMFreeformParamValue getSelectedValue() 
	{
		int selectionIndex = parameterCombo.getSelectionIndex();
		if (selectionIndex != -1)
		{
			OMParameter parameter = parameters.get(selectionIndex);

			ParamValueHolder holder = valuesByParameter.get(parameter);
	
			return freeformButton.getSelection() ? holder.freeformValue : (OMFreeformParamValue) holder.rangeValue;
		}
		return null;
	}
	
	private void createInfoText()
	{
		// Parented to the panel itself rather than to the freeform section, so it takes its own
		// row; it is read-only and painted with the panel background.
		infoText = new Text(this, SWT.MULTI | SWT.WRAP);
		infoText.setText(DatabaseLabels.INFO_TEXT);
		infoText.setEditable(false);
		infoText.setBackground(getBackground());
		GridData data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		infoText.setLayoutData(data);
	}
}
