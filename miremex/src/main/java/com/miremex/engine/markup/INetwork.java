package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.IRouteProvider;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;

import java.util.List;

/**
 * Graph of nodes N joined by paths P. The recursive bounds tie the two together, so a node's
 * connections are of type P and a path's ends are of type N. Every routed distance and position
 * query takes a ShortestPathData, which the getPosition docs say carries the start terminal and
 * the shortest path table. Overloads with a LengthUnits argument convert the result into those
 * units.
 */
public interface INetwork<N extends INode<N, P>, P extends IPath<N>>
		extends IRouteProvider<ShortestPathData<N, P>> {

	
	/**
	 * add is overloaded on N and P, which are unrelated type variables, so a bare null argument
	 * will not compile without a cast.
	 */
	public void add(N node);
	public void add(P path);
	public N getNearestNode(Point p);
	List<NetworkPort> ports();
	/**
	 * Index access is bounded by getNodeCount(); nodes() gives the list form.
	 */
	public N getNode(int index);
	public int getNodeCount();
	/**
	 * Index access is bounded by getPathCount(); paths() gives the list form.
	 */
	public P getPath(int index);
	public int getPathCount();	
	
	//get nearest network element
	INetworkMarkupElement getNearestNetworkElement(double x, double y, double maxDist2, Point outPoint);
	/**
	 * The result can be a node or a path, since INode and IPath both extend INetworkMarkupElement.
	 * Unlike the overload above, this one takes no maxDist2 limit. The point found on the element
	 * goes into outPoint.
	 */
	INetworkMarkupElement getNearestNetworkElement(Point point, Point outPoint);
	/**
	 * 
	 *  Returns distance from src node 'from' to dest node 'to' measured along
	 *  network connections according to shortest path algorithm.
	 *  @param from source node
	 *  @param to destination node
     @see #getDistance(Point, Point, INode, INode, ShortestPathData, LengthUnits)
	 */
	double getDistance(N from, N to, ShortestPathData<N, P> shortestPathData);
	/**
	 * 
	 *  Returns distance from src node 'from' to dest node 'to' measured along
	 *  the network connections according to the shortest path algorithm.
	 *  Returned value is converted into the selected LengthUnits
	 *  @param from source node
	 *  @param to destination node
	 *  @param distanceUnit length units to which to convert result
     @see #getDistance(Point, Point, INode, INode, ShortestPathData, LengthUnits)
	 */
	double getDistance(N from, N to, ShortestPathData<N, P> shortestPathData, LengthUnits distanceUnit);
	/**
	 * 
	 *  Returns distance from src node 'from' to dest position on the path, measured along
	 *  network connections according to shortest path algorithm.
	 *  @param from source node
	 *  @param destPath destination path
	 *  @param destPathOffset offset on the destination path 
     *  @see #getDistance(Point, Point, INode, IPath, double, ShortestPathData)
	 */
	double getDistance(N from, P destPath, double destPathOffset, ShortestPathData<N, P> shortestPathData);
	/**
	 * 
	 *  Returns distance from src node 'from' to dest position on the path, measured along
	 *  the network connections according to shortest path algorithm.
	 *  Returned value is converted into the selected LengthUnits
	 *  @param from source node
	 *  @param destPath destination path
	 *  @param destPathOffset offset on the destination path 
	 *  @param lengthUnits units of output conversion
     *  @see #getDistance(Point, Point, INode, IPath, double, ShortestPathData, LengthUnits)
	 */
	double getDistance(N from, P destPath, double destPathOffset, ShortestPathData<N, P> shortestPathData, LengthUnits lengthUnits);
	/**
	 * 
	 *  Returns distance from src path position to destination node, measured along
	 *  the network connections according to shortest path algorithm.
	 *  @param sourcePath path to start from
	 *  @param sourcePathOffset offset on the source path
	 *  @param to destination node
     *  @see #getDistance(Point, Point, IPath, double, INode, ShortestPathData)
	 */
	double getDistance(P sourcePath, double sourcePathOffset, N to, ShortestPathData<N, P> shortestPathData);
	/**
	 *  Distance from path offset to node, measured in specified units
	 *  @param sourcePath path to start from
	 *  @param sourcePathOffset offset on the source path
	 *  @param to destination node
	 *  @param lengthUnits units of output conversion
     *  @see #getDistance(Point, Point, IPath, double, INode, ShortestPathData, LengthUnits)
	 */
	double getDistance(P sourcePath, double sourcePathOffset, N to, ShortestPathData<N, P> shortestPathData, LengthUnits lengthUnits);
	/**
	 *  Distance from path offset to path offset, measured along station graph
	 *  @param sourcePath path to start from
	 *  @param sourcePathOffset offset on the source path
	 *  @param destinationPath destination path
	 *  @param destinationPathOffset offset on the destination path
     *  @see #getDistance(Point, Point, IPath, double, IPath, double, ShortestPathData)
	 */
	double getDistance(P sourcePath, double sourcePathOffset, P destinationPath, double destinationPathOffset, ShortestPathData<N, P> shortestPathData);
	/**
	 *  Distance from path offset to path offset, measured along station graph
	 *  @param sourcePath path to start from
	 *  @param sourcePathOffset offset on the source path
	 *  @param destinationPath destination path
	 *  @param destinationPathOffset offset on the destination path
	 *  @param lengthUnits units of output conversion
     *  @see #getDistance(Point, Point, IPath, double, IPath, double, ShortestPathData, LengthUnits)
	 */
	double getDistance(P sourcePath, double sourcePathOffset,P destinationPath, double destinationPathOffset, ShortestPathData<N, P> shortestPathData, LengthUnits lengthUnits);
	
	//-----------------------------------------------------------------------------------

	/**
	 * 
	 *  Returns distance from src node 'from' to dest node 'to' measured along
	 *  network connections according to shortest path algorithm.
	 *	If from or to node are not connected, returns distance from src point 'startLocation' to dest point 'destLocation'.
	 *  @param startLocation source point
	 *  @param destLocation destination point
	 *  @param from source node
	 *  @param to destination node
	*/
	double getDistance(Point startLocation, Point destLocation, N from, N to, ShortestPathData<N, P> shortestPathData);
	/**
	 * Same query as above, with the whole result converted to lengthUnits. startLocation and
	 * destLocation are used only when the nodes have no connection, and then their straight-line
	 * distance is returned.
	 */
	double getDistance(Point startLocation, Point destLocation, N from, N to, ShortestPathData<N, P> shortestPathData, LengthUnits lengthUnits);
	/**
	 * 
	 *  Returns distance from src node 'from' to dest position on the path, measured along
	 *  network connections according to shortest path algorithm.
	 *	If from or destination path are not connected, returns distance from src point 'startLocation' to dest point 'destLocation'.
	 *  @param startLocation source point
	 *  @param destLocation destination point
	 *  @param from source node
	 *  @param destPath destination path
	 *  @param destPathOffset offset on the destination path 
	 */
	double getDistance(Point startLocation, Point destLocation, N from, P destPath, double destPathOffset, ShortestPathData<N, P> shortestPathData);
	/**
	 * As above, converted to lengthUnits. The straight-line fallback between the two points also
	 * applies here.
	 */
	double getDistance(Point startLocation, Point destLocation, N from, P destPath, double destPathOffset, ShortestPathData<N, P> shortestPathData, LengthUnits lengthUnits);
	/**
	 * 
	 *  Returns distance from src path position to destination node, measured along
	 *  network connections according to shortest path algorithm.
	 *	If source path and destination node are not connected, returns distance from src point 'startLocation' to dest point 'destLocation'.
	 *  @param startLocation source point
	 *  @param destLocation destination point
	 *  @param sourcePath path to start from
	 *  @param sourcePathOffset offset on the source path
	 *  @param to destination node
 	*/
	double getDistance(Point startLocation, Point destLocation, P sourcePath, double sourcePathOffset, N to, ShortestPathData<N, P> shortestPathData);
	/**
	 * As above, converted to lengthUnits. The straight-line fallback also applies when the source
	 * path cannot reach the node.
	 */
	double getDistance(Point startLocation, Point destLocation, P sourcePath, double sourcePathOffset, N to, ShortestPathData<N, P> shortestPathData, LengthUnits lengthUnits);
	/**
	 *  Distance from path offset to path offset, measured along station graph
	 *	If source path and destination path are not connected, returns distance from src point 'startLocation' to dest point 'destLocation'.
	 *  @param startLocation source point
	 *  @param destLocation destination point
	 *  @param sourcePath path to start from
	 *  @param sourcePathOffset offset on the source path
	 *  @param destPath destination path
	 *  @param destPathOffset offset on the destination path
	 */
	double getDistance(Point startLocation, Point destLocation, P sourcePath, double sourcePathOffset, P destPath, double destPathOffset, ShortestPathData<N, P> shortestPathData);
	/**
	 * As above, converted to lengthUnits. The straight-line fallback also applies between
	 * unconnected paths.
	 */
	double getDistance(Point startLocation, Point destLocation, P sourcePath, double sourcePathOffset, P destPath, double destPathOffset, ShortestPathData<N, P> shortestPathData, LengthUnits lengthUnits);
	
	/**
	 *  Distance from point to point, measured along station graph
	 *	If source and destination position are not connected, returns distance from src point 'startLocation' to dest point 'destLocation'.
	 *  @param startLocation source point
	 *  @param destLocation destination point
 	 */
	double getDistance(Point startLocation, Point destLocation, ShortestPathData<N, P> shortestPathData);
	/**
	 *  Distance from point to point, measured along station graph
	 *  @param lengthUnits units of output conversion
	 */
	double getDistance(Point startLocation, Point destLocation, ShortestPathData<N, P> shortestPathData, LengthUnits lengthUnits);

	/**
	 *  Distance from point to point
	 *  @param startLocation source point
	 *  @param destLocation destination point
	 */
	double getPlainDistance(Point startLocation, Point destLocation);
	/**
	 *  Distance from point to point
	 *  @param startLocation source point
	 *  @param destLocation destination point
	 *  @param lengthUnits units of output conversion
	 */
	double getPlainDistance(Point startLocation, Point destLocation, LengthUnits lengthUnits);

	//-----------------------------------------------------------------------------------

	/**
	 * 
	 *  Returns the position at a given distance from 'fromTerminal'
	 *  living the distance in nodes defined by 'shortestPathTable'.
	 *
	 *	@param shortestPathData ( fromTerminal, shortestPathTable)
	 *  @param liveDistance length to live
	 */
	Position getPosition(ShortestPathData<N, P> shortestPathData, double liveDistance, Position outPoint);

	/**
	 * 
	 *  Returns the position at a given distance from 'fromTerminal'
	 *  living the distance in nodes defined by 'shortestPathTable'.
	 *
	 *	@param shortestPathData ( fromTerminal, shortestPathTable)
	 *  @param liveDistance length to live
	 *  @param lengthUnits units of output conversion
	 */
	Position getPosition(ShortestPathData<N, P> shortestPathData, double liveDistance, LengthUnits lengthUnits, Position outPoint);
	
	public Agent getSpace();
	
	@MireMexInternalAPI
	public List<INetwork<?,?>> getRelatedNetworks();
	
	/**
	 * The network-level counterpart of INode.getCompatibleAgentExtensionClass.
	 */
	@MireMexInternalAPI
	public Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass();

	/**
	 * List forms of the elements reached through getPath/getPathCount and getNode/getNodeCount.
	 */
	List<P> paths();
	List<N> nodes();	
	
	
	
}
