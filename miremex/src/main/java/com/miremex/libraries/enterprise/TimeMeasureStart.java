/*
 * Passes entities from the in port to the out port unchanged, recording the model time at which
 * each one passes in a map keyed by the entity, and draws a small icon that shows live in and out
 * counts. The flow is pull-based: readiness at the in port is forwarded straight to the out port,
 * and when downstream calls the out port's getEntity, it takes the entity from in, stores its
 * time, calls onEnter and increments the count. Both constructors build the polylines and ports,
 * doCreate creates the map, onStartup registers the ports and onDestroy tears them down. The
 * remaining methods answer the engine's shape queries by switching on integer shape IDs, and fall
 * back to the superclass for unknown IDs.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.presentation.TextAlignment;

import java.util.HashMap;
import java.util.List;

/**
 * T is the entity type that getEntity casts each pulled entity to before it is passed to onEnter.
 */
public class TimeMeasureStart<T extends Entity > extends com.miremex.engine.Agent   {

  /**
  * The map that is used to measure and keep the arrival times of the entities passing through the flowchart block.
  */
  HashMap<Entity,Double> map;
/**
 * <p>
 * Use this callback function to react on the entity arrival event. 
 * </p><p>
 * Common actions would be to collect additional statistics. 
 * </p>
 * @param entity - the entity that has just passed the start block to be measured (to be examined).
 */
 public void onEnter(T entity)
 {
  
 }
  /**
  * 
  * Set the parameters to their default values
  * 
  */
  
  @Override
  public void setParametersToDefaultValues()
  {
   super.setParametersToDefaultValues();
  }
  

  @com.miremex.engine.MireMexInternalCodegenAPI private static java.util.Map<String,com.miremex.engine.elements.IElementDescriptor> elementDesciptors_xjal;

  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.util.Map<String,com.miremex.engine.elements.IElementDescriptor> getElementDesciptors()
  {
    // The cache is static, so the first call on any instance builds the map from the superclass
    // descriptors, and every instance reuses it afterwards.
    if (elementDesciptors_xjal == null)
    elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), TimeMeasureStart.class);
    return elementDesciptors_xjal;
  }

  @Override
  public String toString() {
  
    // Builds a multi-line summary: the full name, the in port, the out port, and then the number
    // of entries in the arrival-time map.
    String s = getFullName() + ": " + "TimeMeasureStart" + "\n";
    s+= Messages.get(Messages.TOSTR_STD_IN)  + in + "\n";
    s+= Messages.get(Messages.TOSTR_STD_OUT) + out + "\n";      
    s+= Messages.format(Messages.TIMEMEASURE_TOSTR_THE_MAP_CONTAINS, map.size());
    return s;
  }

  @com.miremex.engine.MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  /** Local copies of static final fields used in resources */
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final java.awt.Font _textOutCount_Font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 8);
  /**
   * The in-count text uses the same Font object as the out-count text.
   */
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final java.awt.Font _textInCount_Font = _textOutCount_Font;

  /**
   * These IDs, 1 to 6, are the keys used by the switch-based shape getters below, and
   * _SHAPE_NEXT_ID_xjal holds the next free ID, 7.
   */
  protected static final int          textOutCount = 1;
  protected static final int          textInCount = 2;
  protected static final int          oval = 3;
  protected static final int          clickSensitiveArea = 4;
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final int          _polyline = 5;
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final int          _polyline1 = 6;
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final int             _SHAPE_NEXT_ID_xjal = 7;
  
  /**
   * The presentation group has no members, so all drawn shapes belong to the icon group, whose ID
   * is -1.
   */
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final int[] _presentation_content = new int[]{ };
  protected static final int          presentation = 0;
  
@com.miremex.engine.MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined()
{
  return false;
}

@com.miremex.engine.MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent _a)
{
  return super.isEmbeddedAgentPresentationVisible(_a);
}


  @com.miremex.engine.MireMexInternalCodegenAPI protected static final int[] _icon_content = new int[]{ textOutCount, textInCount, oval, clickSensitiveArea, _polyline, _polyline1 };
  protected static final int          icon = -1;


  /** Persistent shape elements */
  protected com.miremex.engine.presentation.ShapePolyLine          polyline;
  /**
   * These are offsets from the polyline's origin (62, 42), which is set in
   * _createPersistentElementsBP0_xjal, so the three vertices fall at (62, 42), (70, 39) and (62,
   * 36).
   */
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDX_xjal() { return new double[]{ 0 , 8 , 0 }; };
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDY_xjal() { return new double[]{ 0 , -3 , -6 }; };
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDZ_xjal() { return new double[]{ 0 , 0 , 0 }; };
  protected com.miremex.engine.presentation.ShapePolyLine          polyline1;
  /**
   * Relative to the origin (55, 35), the three vertices of polyline1 are (55, 35), (55, 39) and
   * (57, 40).
   */
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDX_xjal() { return new double[]{ 0 , 0 , 2 }; };
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDY_xjal() { return new double[]{ 0 , 4 , 5 }; };
  @com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDZ_xjal() { return new double[]{ 0 , 0 , 0 }; };
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean onShapeClick(int _shape, int index, double clickx, double clicky)
  {
    switch (_shape)
    {
      // A click on the click-sensitive area is reported as handled and is not passed to the
      // superclass.
      case clickSensitiveArea: return true;
      default : return super.onShapeClick(_shape, index, clickx, clicky);
    }
  }



  @com.miremex.engine.MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int _shape)
  {
    switch (_shape)
    {
      case presentation: return _presentation_content;
      case icon: return _icon_content;
      default: return super.getShapeGroupContent(_shape);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public String getNameOfShape(int _shape)
  {
    switch (_shape)
    {
      // The two polylines are not named here; getNameOfShape_xjal names them by object reference
      // instead.
      case textOutCount: return "textOutCount";
      case textInCount: return "textInCount";
      case oval: return "oval";
      case clickSensitiveArea: return "clickSensitiveArea";
      default: return super.getNameOfShape(_shape);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public com.miremex.engine.presentation.ShapeType getShapeType(int _shape)
  {
    switch (_shape)
    {
      case presentation: return SHAPE_GROUP;
      case icon: return SHAPE_GROUP;
      case textOutCount: return SHAPE_TEXT;
      case textInCount: return SHAPE_TEXT;
      case oval: return SHAPE_OVAL;
      case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
      default: return super.getShapeType(_shape);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeX(int _shape, int index)
  {
    switch (_shape)
    {
      // The count texts sit at the port X positions used in drawModelElements_Ports_xjal (out at
      // 60, in at 50), and their alignments make each number extend outward from its port.
      case textOutCount: return 60.0;
      case textInCount: return 50.0;
      // The oval is centred at (55, 39) with a radius of 5, so it spans x from 50 to 60, matching
      // its width of 10 and lying between the two ports.
      case oval: return 55.0;
      case clickSensitiveArea: return 48.0;
      default: return super.getShapeX(_shape, index);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeY(int _shape, int index)
  {
    switch (_shape)
    {
      case textOutCount: return 56.0;
      case textInCount: return 56.0;
      case oval: return 39.0;
      case clickSensitiveArea: return 43.0;
      default: return super.getShapeY(_shape, index);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.awt.Color getShapeLineColor(int _shape, int index)
  {
    switch (_shape)
    {
      case oval: return com.miremex.engine.presentation.UtilitiesColor.black;
      case clickSensitiveArea: return null;
      default: return super.getShapeLineColor(_shape, index);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.awt.Color getShapeFillColor(int _shape, int index)
  {
    switch (_shape)
    {
      case textOutCount: return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
      case textInCount: return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
      default: return super.getShapeFillColor(_shape, index);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public com.miremex.engine.presentation.LineStyle getShapeLineStyle(int _shape, int index)
  {
    switch (_shape)
    {
      case oval: return LINE_STYLE_SOLID;
      case clickSensitiveArea: return LINE_STYLE_SOLID;
      default: return super.getShapeLineStyle(_shape, index);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeWidth(int _shape, int index)
  {
    switch (_shape)
    {
      case oval: return 10.0;
      case clickSensitiveArea: return 14.0;
      default: return super.getShapeWidth(_shape, index);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeHeight(int _shape, int index)
  {
    switch (_shape)
    {
      case oval: return 10.0;
      case clickSensitiveArea: return 14.0;
      default: return super.getShapeHeight(_shape, index);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeRadiusX(int _shape, int index)
  {
    switch (_shape)
    {
      case oval: return 5.0;
      case clickSensitiveArea: return 5.0;
      default: return super.getShapeRadiusX(_shape, index);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeRadiusY(int _shape, int index)
  {
    switch (_shape)
    {
      // The Y radius of the oval is taken from its X radius, so the oval stays a circle of radius
      // 5.
      case oval: return getShapeRadiusX(_shape, index);
      case clickSensitiveArea: return 5.0;
      default: return super.getShapeRadiusY(_shape, index);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public Object getShapeText(int _shape, int index)
  {
    switch (_shape)
    {
      // The counts are read from the ports each time the text is queried, so the icon shows
      // current values.
      case textOutCount: return format(out.count());
      case textInCount: return format(in.count());
      default: return super.getShapeText(_shape, index);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.awt.Font getShapeFont(int _shape, int index)
  {
    switch (_shape)
    {
      case textOutCount: return _textOutCount_Font;
      case textInCount: return _textInCount_Font;
      default: return super.getShapeFont(_shape, index);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int _shape, int index)
  {
    switch (_shape)
    {
      case textOutCount: return ALIGNMENT_LEFT;
      case textInCount: return ALIGNMENT_RIGHT;
      default: return super.getShapeTextAlignment(_shape, index);
    }
  }


  @com.miremex.engine.MireMexInternalCodegenAPI
  private void _createPersistentElementsBP0_xjal()
  {
    // Both polylines are built once per agent. The first passes only lime green, in the second
    // colour argument, and the second passes only black, in the first.
    polyline       = new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D , true, 62.0, 42.0, 0.0, null, com.miremex.engine.presentation.UtilitiesColor.limeGreen, 3, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 0.0, 1.0, com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID);
    polyline1      = new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D , true, 55.0, 35.0, 0.0, com.miremex.engine.presentation.UtilitiesColor.black, null, 3, _polyline1_pointsDX_xjal(), _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), false, 0.0, 1.0, com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID);
  }


  @com.miremex.engine.MireMexInternalCodegenAPI
  private void _createPersistentElementsAP0_xjal()
  {
  }

  /**
   * IDs 5 and 6 map to the persistent polyline objects, while the empty presentation group has no
   * object and returns null.
   */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public Object getPersistentShape(int _shape)
  {
    switch (_shape)
    {
      case _polyline: return polyline;
      case _polyline1: return polyline1;
      case presentation: return null;
      default: return super.getPersistentShape(_shape);
    }
  }

  /**
   * This does the reverse of getPersistentShape: it maps a shape object back to its field name. It
   * returns null for a null input or for any exception, and defers to the superclass when neither
   * polyline matches.
   */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object _shape)
  {
    try
    {
      if (_shape == null)
        return null;
    
    String _name_xjal = checkNameOfShape_xjal(_shape, polyline, "polyline");
      if (_name_xjal != null)
        return _name_xjal;
    _name_xjal = checkNameOfShape_xjal(_shape, polyline1, "polyline1");
      if (_name_xjal != null)
        return _name_xjal;
    
    }
    catch (Exception _e)
    {
      return null;
    }
    
    return super.getNameOfShape_xjal(_shape);
  }


  @com.miremex.engine.MireMexInternalCodegenAPI 
  private void drawModelElements_Ports_xjal(com.miremex.engine.presentation.Panel _panel, java.awt.Graphics2D _g, boolean _publicOnly, boolean _isSuperClass)
  {
  // When this class is drawn as a superclass in a public-only view, its ports are hidden.
  if (_isSuperClass && _publicOnly)
    return;
    // The port positions (50, 50) and (60, 50) must match the hit tests in
    // onClickModelAt_Ports_xjal.
    drawPort(_panel, _g, 50, 50, -10, -20, null, in);
    drawPort(_panel, _g, 60, 50, -10, -20, null, out);
  }

   @com.miremex.engine.MireMexInternalCodegenAPI 
  private void drawModelElements_Parameters_xjal(com.miremex.engine.presentation.Panel _panel, java.awt.Graphics2D _g, boolean _publicOnly, boolean _isSuperClass)
  {
    if (!_publicOnly)
    {
    // The onEnter parameter is drawn only in a non-public view.
    drawParameter(_panel, _g, 350, 50, 10, 0, "onEnter", null, 4096);
    }
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public void drawModelElements(com.miremex.engine.presentation.Panel _panel, java.awt.Graphics2D _g, boolean _publicOnly, boolean _isSuperClass)
  {
    // Draw super class
    super.drawModelElements(_panel, _g, _publicOnly, true);
    // The superclass is always drawn with _isSuperClass set to true, while the caller's own flag
    // is passed on to this class's parts.
    drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
    drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
  }

  @com.miremex.engine.MireMexInternalCodegenAPI 
  private boolean onClickModelAt_Ports_xjal(com.miremex.engine.presentation.Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass)
  {
    if (_isSuperClass && _publicOnly)
      return false;
    // The in port is tested first, so a point that lies within both ports' areas opens the
    // inspector for in.
    if (modelElementContains(_x, _y, 50, 50))
    {
      _panel.addInspect(50.0, 50.0, this, "in");
      return true;
    }
    if (modelElementContains(_x, _y, 60, 50))
    {
      _panel.addInspect(60.0, 50.0, this, "out");
      return true;
    }
    return false;
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean onClickModelAt(com.miremex.engine.presentation.Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass)
  {
    if (onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))
      return true;
    // A click that hits neither port falls through to the superclass, which is treated as a
    // superclass there.
    return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
  }


  @com.miremex.engine.MireMexInternalCodegenAPI
  public String getNameOf(com.miremex.engine.Port<?,?> _p)
  {
    // Ports are matched by identity, not by equals.
    if (_p == in)
      return "in";
    if (_p == out)
      return "out";
    return super.getNameOf(_p);
  }

	
  /**
  * TimeMeasureStart: the constructor called when the agent is created with an owner population
  */
  public  TimeMeasureStart(com.miremex.engine.Engine engine,com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends TimeMeasureStart> ownerPopulation)
  {
    // The population is cast to the raw AgentList type to fit the superclass constructor.
    super(engine, owner, (com.miremex.engine.AgentList)ownerPopulation);
    // The polylines are created before the ports.
    _createPersistentElementsBP0_xjal();
    in  = new InPort(TimeMeasureStart.this)
    	  {
  	      /**
  	      * Generated serial version UID
  	      */
  	      private static final long serialVersionUID = 3899672731155574296L;
  	
         @Override
        protected void entityIsReady()
  	  		{
  	  		  // Readiness is forwarded directly, so the block never holds an entity itself;
  	  		  // downstream pulls it through the out port instead.
  	  		  out.entityIsReady();
  	  		} 
      };
  
    out  = new OutPort(TimeMeasureStart.this)
    	  {
  	      /**
  	      * Generated serial version UID
  	      */
  	      private static final long serialVersionUID = -5008371165038850606L;
  	
  	      @Override
      	protected Entity getEntity()
  	      {
  	        // This is an unchecked cast: the entity taken from in is assumed to be a T.
  	        T entity = (T) in.getEntity();
  	        if(entity != null)
  	        {
  	          // An entity that is already present in the map triggers error before its new time is
  	          // stored.
  	          if(map.containsKey(entity))
  	          {
  	            error(Messages.get(Messages.ERROR_TIME_MEASURE_START_ENTITY_ALREADY));
  	          }
  	          // The arrival time is the current model time; for example, an entity pulled at time
  	          // 12.5 is stored as 12.5. The map must already exist, which doCreate ensures.
  	          map.put(entity, time());
  	          onEnter(entity);
  	          // Only entities that are actually passed on are counted.
  	          count++;
  	          // The ready flag stays true only while another entity is waiting at in, so the next
  	          // pull can proceed.
  	          ready = in.isEntityReady();
  	          return entity;
  	        }
  	        else
  	        {
  	          // A null from in means nothing is available, so readiness is cleared and null is
  	          // passed downstream.
  	          ready=false;
  	          return null;
  	        }
  	      }
  
        @Override
        protected void addConnectedPort(EnterpriseLibraryPort connectedport)
        {
          super.addConnectedPort(connectedport);
          // When a downstream port is connected while an entity is waiting, readiness is announced
          // again so that the new connection can pull the entity.
          if (ready)
            entityIsReady();
        }    
  
  	    };
    // This runs setupReferences_xjal for this class only, without calling
    // instantiateBaseStructure_xjal on the superclass.
    instantiateBaseStructureThis_xjal();
    //---- finished instantiating new agent
  
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal()
  {
  	// The superclass is updated first, and then this class's references are rebuilt for the new
  	// owner.
  	super.onOwnerChanged_xjal();
  	setupReferences_xjal();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal()
  {
  	super.instantiateBaseStructure_xjal();
  	instantiateBaseStructureThis_xjal();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void instantiateBaseStructureThis_xjal()
  {
  	setupReferences_xjal();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setupReferences_xjal()
  {
  }

  /**
   * This builds the same polylines and ports as the population constructor, but leaves structure
   * setup to instantiateBaseStructure_xjal.
   */
  public TimeMeasureStart()
  {
    _createPersistentElementsBP0_xjal();
    in  = new InPort(TimeMeasureStart.this)
		  {
		      /**
		       * Generated serial version UID
		       */
		      private static final long serialVersionUID = 3899672731155574296L;

       @Override
      protected void entityIsReady()
		  		{
		  		  out.entityIsReady();
		  		} 
    };

  out  = new OutPort(TimeMeasureStart.this)
		  		{
		  		    /**
		  		     * Generated serial version UID
		  		     */
		  		    private static final long serialVersionUID = -5008371165038850606L;

		  		    /* (non-Javadoc)
		  			 * @see com.miremex.libraries.enterprise.OutPort#getEntity()
		  			 */
		  			@Override
  				protected Entity getEntity()
		  			{
		  				// The pull logic is the same as in the population constructor: take the
		  				// entity from in, record its time, call onEnter, count it and update
		  				// readiness.
		  				T entity = (T) in.getEntity();
		  				if(entity != null)
		  				{
		  					if(map.containsKey(entity))
		  					{
		  						error(Messages.get(Messages.ERROR_TIME_MEASURE_START_ENTITY_ALREADY));
		  					}
		  					map.put(entity, time());
		  					onEnter(entity);
		  					count++;
		  					ready = in.isEntityReady();
		  					return entity;
		  				}
		  				else
		  				{
		  					ready=false;
		  					return null;
		  				}
		  			}

            @Override
            protected void addConnectedPort(EnterpriseLibraryPort connectedport)
            {
              super.addConnectedPort(connectedport);
              // This repeats readiness to newly connected ports, as in the population constructor.
              if (ready)
                entityIsReady();
            }		  			

		  		};
  //---- finished instantiating new agent

  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public void doCreate()
  {
    super.doCreate();  
    // The arrival-time map is created here, so getEntity and toString depend on doCreate having
    // run first.
    setupPlainVariables_TimeMeasureStart_xjal();
    _createPersistentElementsAP0_xjal();
    setupInitialConditions_xjal(TimeMeasureStart.class);
  }
  

@com.miremex.engine.MireMexInternalCodegenAPI
public void setupExt_xjal(com.miremex.engine.AgentExtension _ext)
{
  if (_ext instanceof com.miremex.engine.ExtAgentWithSpatialMetrics && _ext instanceof com.miremex.engine.ExtWithSpaceType)
  {
    // The speed is 10 divided by pixels per metre and then by 60. For example, at 10 pixels per
    // metre it gives 10 / 10 / 60 ≈ 0.0167, which is applied as metres per second, and only for
    // extensions that implement both interfaces.
    double _value = (10.0) / getScale().pixelsPerUnit(METER)/60.0; 
     ((com.miremex.engine.ExtAgentWithSpatialMetrics) _ext).setSpeed(_value, MPS);
  }
}  

  @com.miremex.engine.MireMexInternalCodegenAPI
  public void doStart()
  {
    super.doStart();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public void onStartup()
  {
    super.onStartup();
    // The ports are registered only after the superclass startup, and onDestroy reverses this.
    in.register();
    out.register();
  }

  
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
      // Calling this replaces the map with a new empty one, which discards all recorded arrival
      // times.
      setupPlainVariables_TimeMeasureStart_xjal();
  }
  
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setupPlainVariables_TimeMeasureStart_xjal()
  {
    map = new HashMap<Entity,Double>();
  }
  
 
  public  com.miremex.engine.AgentList<? extends TimeMeasureStart> getPopulation() { return super.getPopulation(); }

  public  List<? extends TimeMeasureStart> agentsInRange(double distance) { return super.agentsInRange(distance); }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public void onDestroy()
  {
    // Each port is destroyed before it is unregistered, and the superclass is torn down last.
    in.onDestroy();
    out.onDestroy();
    in.unregister();
    out.unregister();
    super.onDestroy();
  }

  
  
  @com.miremex.engine.MireMexInternalCodegenAPI private static final long serialVersionUID = -6728233786608848789L;

  /**
* 
* Input port to receive the entities
* 
*/
  	public InPort in ;

/**
* 
* Output port to send the agents out
* 
*/
  	public OutPort out ;

  }
