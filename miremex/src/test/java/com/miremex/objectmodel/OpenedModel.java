package com.miremex.objectmodel;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.commands.IDatabaseCommandsFactoryRegistry;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.support.OMPropertySourceFactory;
import com.miremex.objectmodel.support.propertysource.PropertySourceFactoryImpl;

import java.util.Arrays;
import java.util.List;

/**
 * Tests' helper: a model with its agent type Main, tied to a workspace of its own as the editor
 * ties a model, which runs only the managers named (the others need the running platform) and
 * is told the model's changes.
 */
public final class OpenedModel {

	public final WorkspaceContext context;
	public final OMModel model;
	public final OMActiveObjectClass main;

	public OpenedModel(String name, String folder, WorkspaceManagerType... running) {
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> propertyName -> null);
		// as the core plugin binds it at its start
		DependencyInjector.bind(OMPropertySourceFactory.class, PropertySourceFactoryImpl::new);
		List<WorkspaceManagerType> kept = Arrays.asList(running);
		context = WorkspaceContext.build().disabledManagers(Arrays.stream(WorkspaceManagerType.values()).filter(type -> !kept.contains(type))
				.toArray(WorkspaceManagerType[]::new)).create();
		model = OM8.newAME(OMModel.class);
		model.setName(name);
		main = agentType("Main");
		OMModel template = OM8.newAME(OMModel.class);
		template.setJavaPackageName(name.toLowerCase());
		template.setModelFolder(folder);
		context.initFakeModel(model, template);
		((AbstractModelElement) model).setFireEnabled(true);
	}

	public OMActiveObjectClass agentType(String name) {
		OMActiveObjectClass type = OM8.newAME(OMActiveObjectClass.class, model);
		type.setName(name);
		model.addModelElement(type);
		return type;
	}

	public CommandStack stack() {
		return context.getCommandStack();
	}

	public void close() {
		context.disposeFakeModel(model);
	}
}
