package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Position;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;

/**
 * Network node. Its type parameters match INetwork's, so getConnection returns the network's own
 * path type.
 */
public interface INode<N extends INode<N, P>, P extends IPath<N>> extends AnimationStaticLocationProvider,  INetworkMarkupElement {

	/**
	 * Returns number of paths connected to this node.
	 */
	int getConnectionsCount();

	/**
	 * Returns connected to this node path.
	 * @param idx index of the path.
	 * @return connected path.
	 */
	P getConnection(int idx);

	/**
	 * Adds new path to the node.
	 * This method also assigns 'this' as the beginning or end of the passed path, depending on the passed 'pathEndType'.
	 * @param path path to be added.
	 * @param pathEndType end of the path specifies for this method.
	 */
	void addConnection(P path, PathEndType pathEndType);

	@MireMexInternalAPI
	double getTransferDistance(P inPath, P outPath);

	/**
	 * Works on the move from inPath to outPath through this node. The result is written into
	 * outPos.
	 */
	@MireMexInternalAPI
	Position getTransferPositionByPercent(P inPath, P outPath, double percent, Position outPos);

	String getName();

	/**
	 * Setters accept any Paint, while the getters split colour and texture into separate methods.
	 */
	void setLineColor(Paint paint);
	Color getLineColor();
	Texture getLineTexture();
	Color getFillColor();
	Texture getFillTexture();
	void setFillColor(Paint c);

	@MireMexInternalAPI
	Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass();
}
