package com.miremex.ui;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Content of the calibration page: a grid of the root agent's parameters, each with the type of
 * its variation and its range or fixed value, and a grid of calibration criteria (name, type and
 * the deviation expression to minimize). The criteria grid always ends with an empty row; filling
 * it adds a new one.
 */
public class CalibrationComposite extends Composite {

	/**
	 * A parameter row: how the calibration varies the parameter.
	 */
	public static class ParamItem {
		private final OMParameter parameter;
		private final OptimizationParamTypeEnum type;
		private final String min;
		private final String max;
		private final String step;
		private final String value;

		ParamItem(OMParameter parameter, OptimizationParamTypeEnum type, String min, String max, String step, String value) {
			this.parameter = parameter;
			this.type = type;
			this.min = min;
			this.max = max;
			this.step = step;
			this.value = value;
		}

		public OMParameter getParameter() {
			return parameter;
		}

		/**
		 * A fixed parameter needs its value, a continuous one its bounds, a discrete one its
		 * bounds and step; a boolean one needs nothing.
		 */
		boolean isComplete() {
			switch (type) {
			case FIXED:
				return !value.isEmpty();
			case CONTINUOUS:
				return !min.isEmpty() && !max.isEmpty();
			case DISCRETE:
				return !min.isEmpty() && !max.isEmpty() && !step.isEmpty();
			default:
				return true;
			}
		}

		OMOptimizationExperimentParamValue toParamValue() {
			OptimizationExperimentParamValue result = new OptimizationExperimentParamValue(parameter);
			result.setType(type);
			if (type == OptimizationParamTypeEnum.FIXED) {
				result.setValue(new CodeValue(value));
			} else if (type != OptimizationParamTypeEnum.BOOLEAN) {
				result.setMin(new CodeValue(min));
				result.setMax(new CodeValue(max));
				if (type == OptimizationParamTypeEnum.DISCRETE)
					result.setStep(new CodeValue(step));
				if (!value.isEmpty())
					result.setSuggestedValue(new CodeValue(value));
			}
			return result;
		}
	}

	private static final int TYPE_COLUMN = 1;

	private final CalibrationExperimentPage page;
	private final Grid parameterGrid;
	private final Grid criteriaGrid;
	private final List<OMParameter> parameters = new ArrayList<>();
	private OMActiveObjectClass activeObjectClass;

	public CalibrationComposite(Composite parent, int style, CalibrationExperimentPage page) {
		super(parent, style);
		this.page = page;
		setLayout(new GridLayout(1, false));
		parameterGrid = createGrid(new String[] { DatabaseLabels.parameterColumnText, DatabaseLabels.typeColumn,
				DatabaseLabels.minColumn, DatabaseLabels.maxColumn, DatabaseLabels.stepColumn, DatabaseLabels.valueColumnText },
				paramTypeLabels());
		criteriaGrid = createGrid(new String[] { DatabaseLabels.nameColumn, DatabaseLabels.typeColumn,
				DatabaseLabels.criterionExpressionColumn }, calibrationTypeLabels());
		new GridItem(criteriaGrid, SWT.NONE);
	}

	private static String[] paramTypeLabels() {
		OptimizationParamTypeEnum[] types = OptimizationParamTypeEnum.values();
		String[] labels = new String[types.length];
		for (int i = 0; i < types.length; i++)
			labels[i] = UILabelsProvider.getLabelByOptimizationParamType(types[i]);
		return labels;
	}

	private static String[] calibrationTypeLabels() {
		ParamDefinition.CalibrationType[] types = ParamDefinition.CalibrationType.values();
		String[] labels = new String[types.length];
		for (int i = 0; i < types.length; i++)
			labels[i] = UILabelsProvider.getLabelByCalibrationType(types[i]);
		return labels;
	}

	/**
	 * A grid whose cells are edited in place: the type column with a list of the given labels,
	 * every other column but the first with text.
	 */
	private Grid createGrid(String[] titles, String[] typeLabels) {
		Grid grid = new Grid(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		for (String title : titles) {
			GridColumn column = new GridColumn(grid, SWT.NONE);
			column.setText(title);
			column.setWidth(110);
		}
		GridEditor editor = new GridEditor(grid);
		editor.grabHorizontal = true;
		grid.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Control old = editor.getEditor();
				if (old != null)
					old.dispose();
				Point point = new Point(e.x, e.y);
				GridItem item = grid.getItem(point);
				if (item == null)
					return;
				int column = 0;
				while (column < grid.getColumnCount() && !item.getBounds(column).contains(point))
					column++;
				// the parameter column names the row and is not edited
				if (column == grid.getColumnCount() || (grid == parameterGrid && column == 0))
					return;
				editor.setEditor(createCellEditor(grid, item, column, typeLabels), item, column);
			}
		});
		return grid;
	}

	private Control createCellEditor(Grid grid, GridItem item, int column, String[] typeLabels) {
		if (column == TYPE_COLUMN) {
			Combo combo = new Combo(grid, SWT.READ_ONLY);
			combo.setItems(typeLabels);
			combo.setText(item.getText(column));
			combo.addListener(SWT.Selection, event -> cellChanged(grid, item, column, combo.getText()));
			combo.setFocus();
			return combo;
		}
		Text text = new Text(grid, SWT.NONE);
		text.setText(item.getText(column));
		text.addModifyListener(event -> cellChanged(grid, item, column, text.getText()));
		text.setFocus();
		text.selectAll();
		return text;
	}

	private void cellChanged(Grid grid, GridItem item, int column, String value) {
		item.setText(column, value);
		if (grid == criteriaGrid) {
			// a criterion gets the primary type once it is named, and the empty last row is renewed
			if (!value.isEmpty() && item.getText(TYPE_COLUMN).isEmpty())
				item.setText(TYPE_COLUMN, UILabelsProvider.getLabelByCalibrationType(ParamDefinition.CalibrationType.PRIMARY));
			if (!value.isEmpty() && grid.indexOf(item) == grid.getItemCount() - 1)
				new GridItem(grid, SWT.NONE);
		}
		page.setPageComplete(isComplete());
	}

	/**
	 * Lists the parameters of the agent type, each fixed at its default value.
	 */
	public void setActiveObjectClass(OMActiveObjectClass aoc) {
		if (aoc == activeObjectClass)
			return;
		activeObjectClass = aoc;
		parameterGrid.removeAll();
		parameters.clear();
		if (aoc != null)
			parameters.addAll(TableUtils.getBuildParameters(aoc));
		for (OMParameter parameter : parameters) {
			GridItem item = new GridItem(parameterGrid, SWT.NONE);
			item.setText(0, parameter.getName());
			item.setText(TYPE_COLUMN, UILabelsProvider.getLabelByOptimizationParamType(OptimizationParamTypeEnum.FIXED));
			item.setText(5, parameter.getDefaultValue() == null ? "" : parameter.getDefaultValue().getCode()); //$NON-NLS-1$
		}
		page.setPageComplete(isComplete());
	}

	public ParamItem[] getParamItems() {
		ParamItem[] items = new ParamItem[parameters.size()];
		for (int i = 0; i < items.length; i++) {
			GridItem row = parameterGrid.getItem(i);
			items[i] = new ParamItem(parameters.get(i),
					UILabelsProvider.getOptimizationParamTypeByLabel(row.getText(TYPE_COLUMN)),
					row.getText(2).trim(), row.getText(3).trim(), row.getText(4).trim(), row.getText(5).trim());
		}
		return items;
	}

	public Map<OMParameter, OMOptimizationExperimentParamValue> getParamValues() {
		Map<OMParameter, OMOptimizationExperimentParamValue> values = new LinkedHashMap<>();
		for (ParamItem item : getParamItems())
			values.put(item.getParameter(), item.toParamValue());
		return values;
	}

	/**
	 * The criteria with an expression, in the order of the grid.
	 */
	public List<ParamDefinition> getParameters() {
		List<ParamDefinition> criteria = new ArrayList<>();
		for (GridItem row : criteriaGrid.getItems()) {
			String expression = row.getText(2).trim();
			if (!expression.isEmpty())
				criteria.add(new ParamDefinition(row.getText(0).trim(),
						UILabelsProvider.getCalibrationTypeByLabel(row.getText(TYPE_COLUMN)), expression));
		}
		return criteria;
	}

	/**
	 * Complete when every parameter row is complete, at least one parameter is varied and at least
	 * one criterion has an expression.
	 */
	public boolean isComplete() {
		boolean varied = false;
		for (ParamItem item : getParamItems()) {
			if (!item.isComplete())
				return false;
			varied |= item.type != OptimizationParamTypeEnum.FIXED;
		}
		return varied && !getParameters().isEmpty();
	}
}
