package com.miremex.objectmodel.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.commands.IDatabaseCommandsFactoryRegistry;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMBarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A model tied to the workspace: showing a chart's legend runs through the workspace's command
 * stack together with the widening of the chart by the size of its legend on the east, and undo and redo restore
 * both. The model is tied as the database import ties its local model (initFakeModel): opening it
 * with addModelElement needs the database manager and the Eclipse projects of a running platform.
 */
class WorkspaceContextTest {

	@Test
	void aPropertyChangeOfAModelInTheWorkspaceRunsWithItsRelatedCommandsAndUndoes() {
		// what the database plug-in binds at its start: no property here has a database command
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> propertyName -> null);
		OMModel model = OM8.newAME(OMModel.class);
		model.setName("Shop");
		OMActiveObjectClass agent = OM8.newAME(OMActiveObjectClass.class, model);
		agent.setName("Main");
		model.addModelElement(agent);
		OMBarChart chart = OM8.newAME(OMBarChart.class, agent);
		chart.setName("sales");
		chart.setShowLegend(false);
		chart.getLegend().setPlace(PlaceEnum.EAST);
		agent.addModelElement(chart);
		OMModel template = OM8.newAME(OMModel.class);
		template.setJavaPackageName("shop");
		WorkspaceContext context = MireMexWorkspace.getGlobalContext();
		context.initFakeModel(model, template);
		assertSame(model, context.getModelWorkSupport(model).getModel());
		assertSame(context, WorkspaceContext.getFor(chart));

		double height = chart.getHeight();
		double width = chart.getWidth();
		double legend = chart.getLegend().getSize();
		CommandStack stack = MireMexWorkspace.getCommandStack();
		stack.execute(PropertyChangeCommandFactory.createCommand(chart, "Show Legend", true));
		assertEquals(List.of(true, width + legend, height),
				List.of(chart.isShowLegend(), chart.getWidth(), chart.getHeight()));

		stack.undo();
		assertEquals(List.of(false, width, height), List.of(chart.isShowLegend(), chart.getWidth(), chart.getHeight()));
		stack.redo();
		assertEquals(List.of(true, width + legend, height),
				List.of(chart.isShowLegend(), chart.getWidth(), chart.getHeight()));
		context.disposeFakeModel(model);
	}
}
