package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

import java.util.Iterator;

/**
 * Keeps one embedded-object shape per agent in the list, keyed by agent in agentShapes, and drops
 * the shapes of agents that have left.
 */
public class ShapeAgentPopulationGroup extends ShapeAbstractAgentGroup<ShapeEmbeddedObjectPresentation>
{
	private static final long serialVersionUID = 4983990186476811843L;
	final private AgentList<?> agents;
	public ShapeAgentPopulationGroup(final Agent agent,
			final ShapeDrawMode drawMode, final boolean interactive,
			final AgentList<?> agents) {
		super(agent);
		setDrawMode(drawMode);
		this.interactive = interactive;
        this.agents = agents;
	}

    @Override
    @MireMexInternalAPI
    public boolean updateDynamicPropertiesStructural(boolean applyToChildren)
    {
        if(!super.updateDynamicPropertiesStructural(applyToChildren))
            return false;
        // Shapes are synced first so that every agent in the loop below already has a map entry
        // and get never returns null for a newly added agent.
        createShapes();
        // Dynamic properties of shapes in population

        int i = 0;
        for (Agent agent : agents) {
            ShapeEmbeddedObjectPresentation shape = agentShapes.get(agent);
            // The lambda needs an effectively final copy; index is the agent's position in the
            // list on this pass.
            final int index = i;
            PresentationUpdater.getInstance().execute(() -> {
                setShapeDynamicProperties_xjal(shape, index);
                shape.updateDynamicPropertiesStructural(applyToChildren);
            });
            i++;
        }
        return true;
	}


	public void createShapes()
	{
		// Shapes still not marked after the loop below belong to agents that left the population
		agentShapes.forEachValue((p)->p.flag = false);
		// Starts at the old map size and drops by one for each agent that already had a shape.
		// With 5 shapes and 4 found, 1 remains, so the removal scan runs only when some shape is
		// stale.
		int nRemoved = agentShapes.size();
		int i = 0;
		for (Agent agent : agents) {
			ShapeEmbeddedObjectPresentation shape = agentShapes.get(agent);
			if (shape == null) {
				shape = createShapeWithStaticProperties_xjal(agent, i);
				agentShapes.put(agent, shape);
				shape.setGroup(this);
			}
			else
			{
				nRemoved--;
			}
			shape.flag = true;
			++i;
		}
		if(nRemoved > 0)
		{
			for(Iterator iterator = agentShapes.keyIterator();iterator.hasNext();)
			{
				ShapeEmbeddedObjectPresentation p = agentShapes.get(iterator.next());
				if(!p.flag)
				{
					p.setGroup(null);
					p.deactivate();
					// Removing through the iterator keeps the key iteration valid while entries
					// are dropped.
					iterator.remove();
				}
			}
		}
	}

    /** MireMex generates this method. Please use methods of this class instead of copying the method here
     */
    @MireMexInternalCodegenAPI
    public ShapeEmbeddedObjectPresentation createShapeWithStaticProperties_xjal(Agent agent, int index) {return new ShapeEmbeddedObjectPresentation((Agent)getPresentable(),getDrawMode(),interactive,0,0,0,0,false,true,agent);}

	/** MireMex generates this method. Please use methods of this class instead of copying the method here
	 */
	@MireMexInternalCodegenAPI
	public void setShapeDynamicProperties_xjal(ShapeEmbeddedObjectPresentation shape, int index) {}
	
}
