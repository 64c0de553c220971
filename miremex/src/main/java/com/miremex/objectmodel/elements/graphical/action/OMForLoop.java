/*
 * A for-loop step that holds fields for two forms. One form uses initializer code and iteration
 * code; the other uses item code and collection code. A boolean collection-iterator flag sits
 * alongside both sets, and the condition and body come from OMAbstractLoop.
 */
package com.miremex.objectmodel.elements.graphical.action;

public interface OMForLoop extends OMAbstractLoop
{

	public String getInitializerCode();

	public void setInitializerCode(String initializerCode);

	public String getIterationCode();

	public void setIterationCode(String iterationCode);

	public String getItemCode();

	public void setItemCode(String itemCode);

	public boolean isCollectionIterator();

	public void setCollectionIterator(boolean collectionIterator);

	public String getCollectionCode();

	public void setCollectionCode(String collectionCode);
}
