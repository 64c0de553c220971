package com.miremex.engine.presentation;

/**
 * Where the file resources of an exported model are: in the model's jar or in the folders beside
 * it (property FILE_RESOURCES_LOCATION of model.properties).
 */
public enum ResourceFileLocation {
	JAR,
	FOLDER
}
