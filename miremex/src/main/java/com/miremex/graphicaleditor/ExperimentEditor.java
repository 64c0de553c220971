package com.miremex.graphicaleditor;

/**
 * Editor for experiment
 * 
 */
public class ExperimentEditor extends ActiveObjectClassEditor
{
}
