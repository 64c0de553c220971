package com.miremex.serialization;

import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.graphical.OMCustomDistributionOptionValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3DColorMapping;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.graphical.variables.OMPredefParamValue;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.util.EclipseGeometry;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMAbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMAbstractServiceUnit;
import com.miremex.objectmodel.elements.EnvironmentProperties;
import com.miremex.objectmodel.elements.AgentProperties;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.OMDimensionProperties;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.shapes.OMSearchParameters;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMBars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMLabels;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMLegend;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMChartArea;
import com.miremex.objectmodel.elements.database.QueryType;
import com.miremex.dxf.CADRenderer;
import com.miremex.engine.Pair;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.EntityCodeValue;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.GISMultiRegion;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.OMRobotLink;
import com.miremex.objectmodel.elements.OmniverseConnectionMode;
import com.miremex.objectmodel.elements.RobotLink;
import com.miremex.objectmodel.elements.agents.Environment;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.database.DatabaseContextTableCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableColumnCodeUnitValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableColumnCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeUnitValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.DatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.geometry3d.Vector3D;
import com.miremex.objectmodel.elements.geometry3d.Vector3DImpl;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.AgentLinkTypeEnum;
import com.miremex.objectmodel.elements.graphical.ComputationMomentEnum;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.DimensionProperties;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectCollectionType;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EntityEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EoPresentationDrawingModeEnum;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.InitializationDatabaseType;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.LineArrowEnum;
import com.miremex.objectmodel.elements.graphical.LineArrowPositionEnum;
import com.miremex.objectmodel.elements.graphical.LineZOrderEnum;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.OmniverseConnector;
import com.miremex.objectmodel.elements.graphical.RouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.StatisticsItem;
import com.miremex.objectmodel.elements.graphical.StatisticsTypeEnum;
import com.miremex.objectmodel.elements.graphical.TimeoutUnitEnum;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractTimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ITimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ShowTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeWindowsMovementTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DoubleCompareTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.InterpolationEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PointStyleEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Bars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ChartArea;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Labels;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.LabelsPositionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Legend;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.AxisDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.FlowStockDependenceConnection;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connections.PlainDependenceConnection;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.FileModeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.MappingTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryMappingTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TableStatementElement;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.ControlWithText;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.FileChooserTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.NavigationTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.OrientationEnum;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.event.AbstractEvent;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelLineElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractNetwork;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractShapedWall;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.AttractorsLayoutEnum;
import com.miremex.objectmodel.elements.graphical.markup.GISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.LevelVisibilityEnum;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.RulerScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.fluid.AbstractFluidMarkup;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.JibCraneType;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.LiftPlatformDrawingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneGirderType;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneType;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackSkuFlowTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractQueuePath;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractServiceUnit;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DencityMapColorSchemeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapDisplayedValue;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapPeriod;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ElevatorDoorsConfiguration;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorMovementDirection;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorPedestrianBehavior;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorSlopeTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ExceededQueuePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatisticsDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceGroupBehaviorEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceGroupBehaviorModeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceQueueChoicePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineQueueTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailwaySwitchType;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadDrivingDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadLineStyleEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.DatabaseScheduleIntervalQuery;
import com.miremex.objectmodel.elements.graphical.schedule.FirstDayOfWeekEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.RepeatTimeIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Abstract3DShape;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing.CADLayer;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.IColorable;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3D;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3DHeight;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.InternalLightingEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3DColorMapping;
import com.miremex.objectmodel.elements.graphical.shapes.OnlineRouteProviderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.PathfindingAlgorithmEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RoutingMethodEnum;
import com.miremex.objectmodel.elements.graphical.shapes.SearchParameters;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.SkyboxEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.TileURLProviderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.MessageFilterTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.InterpolationMethodEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.OutOfRangeBehaviourEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.DelimeterType;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlCustomFilterEnum;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.FlowAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OperationEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.references.VariableReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.units.AccelerationUnits;
import com.miremex.objectmodel.elements.units.AmountUnits;
import com.miremex.objectmodel.elements.units.AngleUnits;
import com.miremex.objectmodel.elements.units.AreaUnits;
import com.miremex.objectmodel.elements.units.FlowRateUnits;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.RotationSpeedUnits;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.SDIndication;
import com.miremex.objectmodel.support.indication.suggesion.ISuggestion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.ConnectionResolver;
import com.miremex.ui.DefaultElementNames;
import com.miremex.ui.DefaultValueFactory;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.FlowStockConnectionFactory;
import com.miremex.ui.LinkEndpointResolver;
import com.miremex.ui.Messages;
import com.miremex.ui.PolylineUtils;
import com.miremex.ui.LogSeverity;
import com.miremex.util.ColorTools;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.objectmodel.elements.graphical.variables.OMLogicalTreeNode;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.util.CodeParsingUtils;
import com.miremex.util.EclipsePointList3D;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.FileUtils;
import com.miremex.util.IdGenerator;
import com.miremex.util.MultiListIterator;
import com.miremex.util.PropertyNameFormatter;
import com.miremex.util.SDUtils;
import com.miremex.util.generic.GenericParamUtils;
import com.miremex.util.generic.GenericsProcessingVisitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.SimpleName;
import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Static helpers that turn model XML elements into object model values such as code values,
 * database queries and units.
 */
public class ActiveObjectClassSerializationUtil {

    /**
     * Aliases for names that now resolve to "Agent". The map is read-only after class
     * initialisation.
     */
    private static final Map<String, String> unitNames;
    static {
        Map<String, String> map = new HashMap<>();
        map.put("ActiveObject", "Agent");
        map.put("Environment", "Agent");
        unitNames = Collections.unmodifiableMap(map);
    }
    /**
     * Shared static state read by the parsing methods. It affects every caller in the JVM, so it
     * must be set before a model is read.
     */
    @Deprecated
    private static ALPVersion alpVersion;
    @Deprecated
    private static AppVersion uiHandler;
    @Deprecated
    private static @Nullable BiConsumer<AbstractModelElement, Element> elementReadCallback;
    private static final String UNIT_SYSTEM_US_CUSTOMARY = "US_CUSTOMARY";
    private static final String centimeterInchUnit = "CENTIMETER_INCH";
    private static final String meterFootUnit = "METER_FOOT";
    private static final String kilometerMileUnit = "KILOMETER_MILE";

    /**
     * Keys are the stored date/time pattern strings. For example, "dd.MM.yyyy" maps to
     * LabelFormatEnum.dd_MM_yyyy. The map is read-only after initialisation.
     */
    private static final Map<String, LabelFormatEnum> labelFormats;
    static {
        Map<String, LabelFormatEnum> map = new HashMap<>();
        map.put("yyyy", LabelFormatEnum.yyyy);
        map.put("dd.MM", LabelFormatEnum.dd_MM);
        map.put("HH:mm", LabelFormatEnum.HH_mm);
        map.put("MM", LabelFormatEnum.MM);
        map.put("dd.MMM", LabelFormatEnum.dd_MMM);
        map.put("MM.dd", LabelFormatEnum.MM_dd);
        map.put("dd.MM.yyyy", LabelFormatEnum.dd_MM_yyyy);
        map.put("dd.MM HH:mm", LabelFormatEnum.dd_MM_HH_mm);
        map.put("dd.MM.yy", LabelFormatEnum.dd_MM_yy);
        map.put("dd.MM.yyyy HH:mm", LabelFormatEnum.dd_MM_yyyy_HH_mm);
        map.put("dd.MM HH", LabelFormatEnum.dd_MM_HH);
        map.put("MM.yyyy", LabelFormatEnum.MM_yyyy);
        map.put("w", LabelFormatEnum.w);
        map.put("HH:mm dd.MM.yyyy", LabelFormatEnum.HH_mm_dd_MM_yyyy);
        map.put("HH:mm:ss", LabelFormatEnum.HH_mm_ss);
        labelFormats = Collections.unmodifiableMap(map);
    }

    private static final Map<String, String> collectionClassAliases;
    static {
        // maps fully qualified java.util collection names to their simple names
        Map<String, String> map = new HashMap<>();
        // For each simple name X in the base list, the key "java.util.X" maps to "X". Simple names
        // map to nothing.
        for (String c: CollectionVariable.BASE_JAVA_COLLECTIONS_SIMPLE) {
            map.put("java.util." + c, c);
        }
        collectionClassAliases = Collections.unmodifiableMap(map);
    }

    private static final int DEFAULT_COUNT = 50;

    private static String resolveUnitName(String pName) {
        // Any name without an alias is returned unchanged. For example, "ActiveObject" and
        // "Environment" both resolve to "Agent", while "Foo" stays "Foo".
        String n = unitNames.get(pName);
        return n != null ? n : pName;
    }
    
    /**
     * Static helpers only, so there are no instances.
     */
    private ActiveObjectClassSerializationUtil() {}

    /**
     * Returns an ActiveObjectClass which corresponds to its model code snippet (XML tree).
     */
    public static ActiveObjectClass processActiveObjectClassElement(Element element, String selectedEntity,
                                                                    AtomicBoolean shouldCreateLegacyAgent,
                                                                    Map<Long, OptionsList> optionsListsMap,
                                                                    Map<Long, Option> optionsMap,
                                                                    String caller, String newClassName) {
        // Delegates to the full overload with null for its two extra arguments.
        return processActiveObjectClassElement(
                element, selectedEntity, shouldCreateLegacyAgent, optionsListsMap, optionsMap, null, null, caller, newClassName);
    }
    
    @Nullable
    @SuppressWarnings("unchecked")
    public static <V, T extends IUnitValue<V, ?>> T processUnitValue(Element element) {
        if (element == null) return null;
        IUnitEnum unit = parseUnitEnum(element.getChild("Unit"));
        String clazz = element.getAttributeValue("Class");
        if (clazz.equals(UnitValue.class.getSimpleName())) {
            V value = parseTypedValue(element.getChild("Value"));
            return (T) new UnitValue<>(value, unit);
        } else {
            throw new IllegalArgumentException("type not supported");
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    static <T> T parseTypedValue(Element element) {
        if (element == null) return null;
        String clazz = element.getAttributeValue("Class");
        if (clazz.equals(Double.class.getSimpleName())) {
            return (T) Double.valueOf(element.getText());
        } else {
            throw new IllegalArgumentException("type not supported");
        }
    }

    @Nullable
    static ICodeValue parseCodeValueLegacy(Element element) {
        // Code values that gained the structured format at ALP_VERSION_710 are read through here;
        // those that gained it at ALP_VERSION_723 use parseCodeValue.
        return parseCodeValueVersioned(element, ALPVersion.ALP_VERSION_710);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    static <T extends ICodeValue> T parseCodeValue(Element element) {
        return (T) parseCodeValueVersioned(element, ALPVersion.ALP_VERSION_723);
    }

    // models older than sinceVersion store the code as plain text
    @Nullable
    static ICodeValue parseCodeValueVersioned(
            @Nullable Element element, ALPVersion sinceVersion) {

        // Returns null for a missing element. When alpVersion is null the model version is treated
        // as current, so the element is parsed by its Class attribute.
        if (element == null) {
            return null;
        } else if (alpVersion != null && alpVersion.compareTo(sinceVersion) < 0) {
            return new CodeValue(element.getText());
        } else {
            return parseCodeValueByClass(element);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    static <T extends ICodeValue> T parseCodeValueByClass(Element element) {
        if (element == null) {
            return null;
        }

        // A Class attribute that matches none of the branches below leaves this null, so unknown
        // kinds come back as null rather than failing. A missing Class attribute throws
        // NullPointerException at the first equals.
        T codeValue = null;
        String clazz = element.getAttributeValue("Class");
        if (clazz.equals(DatabaseQueryCodeValue.class.getSimpleName())) {
            codeValue = (T)parseQueryCodeValue(element);
        } else if (clazz.equals(DatabaseQueryCodeUnitValue.class.getSimpleName())) {
            codeValue = (T)parseQueryCodeUnitValue(element);
        } else if (clazz.equals(DatabaseContextTableCodeValue.class.getSimpleName())) {
            codeValue = (T)parseContextTableCodeValue(element);
        } else if (clazz.equals(DatabaseContextTableColumnCodeValue.class.getSimpleName())) {
            codeValue = (T)parseContextTableColumnCodeValue(element);
        } else if (clazz.equals(DatabaseContextTableColumnCodeUnitValue.class.getSimpleName())) {
            codeValue = (T)parseContextTableColumnCodeUnitValue(element);
        } else if (clazz.equals(EntityCodeValue.class.getSimpleName())) {
            codeValue = (T)parseEntityCodeValue(element);
        } else if (clazz.equals(CodeValue.class.getSimpleName())) {
            String code = element.getChildText("Code");
            codeValue = (T)new CodeValue(code);
        } else if (clazz.equals(CodeUnitValue.class.getSimpleName())) {
            String code = element.getChildText("Code");
            IUnitEnum unit = parseUnitEnum(element.getChild("Unit"));
            codeValue = (T)new CodeUnitValue(code, unit);
        }

        return codeValue;
    }
    
    private static DatabaseQueryCodeValue parseQueryCodeValue(Element element) {
        DatabaseQueryCodeValue codeValue = new DatabaseQueryCodeValue();
        readTableQuery(element, codeValue);
        String type = element.getChildText("Type");
        // An absent Type tag leaves the query's own default type. An unknown name throws from
        // valueOf.
        if (type != null) {
            codeValue.setType(QueryType.valueOf(type));
        }
        ItemReference columnReference = processItemReference(element.getChild("ColumnReference"));
        if (columnReference != null) {
            codeValue.setColumnReference(columnReference);
        }
        return codeValue;
    }

    @SuppressWarnings("unchecked")
    private static void readTableQuery(Element element, OMDatabaseTableQuery query) {
        ClassReference tableReference = processClassReference(element.getChild("TableReference"));
        if (tableReference != null) {
            query.setTableReference(tableReference);
        }
        // Conditions are appended in document order to the query's existing list, which is not
        // cleared first. Reading the same element twice duplicates them.
        for (Element conditionElement : (List<Element>) element.getChildren("Condition")) {
            DatabaseQueryCondition condition = parseQueryCondition(conditionElement);
            query.getConditions().add(condition);
        }
    }

    private static void readTableFunctionQuery(Element element, DatabaseTableFunctionQuery query) {
        // The common table part (reference and conditions) is read first. The column references
        // below are set only when present, so absent tags keep the query's defaults.
        readTableQuery(element, query);
        ItemReference argumentColumnReference = processItemReference(element.getChild("ArgumentColumnReference"));
        if (argumentColumnReference != null) {
            query.setArgumentColumn(argumentColumnReference);
        }
        ItemReference valueColumnReference = processItemReference(element.getChild("ValueColumnReference"));
        if (valueColumnReference != null) {
            query.setValueColumn(valueColumnReference);
        }
    }

    private static void readCustomDistributionRangesQuery(Element element, DatabaseCustomDistributionRangesQuery query) {
        readTableQuery(element, query);
        ItemReference startColumnReference = processItemReference(element.getChild("StartColumnReference"));
        if (startColumnReference != null) {
            query.setStartColumn(startColumnReference);
        }
        ItemReference endColumnReference = processItemReference(element.getChild("EndColumnReference"));
        if (endColumnReference != null) {
            query.setEndColumn(endColumnReference);
        }
        ItemReference numberObservationsColumnReference = processItemReference(element.getChild("NumberOfObservationColumnReference"));
        if (numberObservationsColumnReference != null) {
            query.setNumberOfObservationColumn(numberObservationsColumnReference);
        }
    }

    private static void readCustomDistributionFrequencyQuery(Element element, DatabaseCustomDistributionFrequencyQuery query) {
        readTableQuery(element, query);
        ItemReference valueColumnReference = processItemReference(element.getChild("ValueColumnReference"));
        if (valueColumnReference != null) {
            query.setValueColumn(valueColumnReference);
        }
        ItemReference weightColumnReference = processItemReference(element.getChild("WeightColumnReference"));
        if (weightColumnReference != null) {
            query.setWeightColumn(weightColumnReference);
        }
    }

    private static void readCustomDistributionSampleQuery(Element element, DatabaseCustomDistributionSampleQuery query) {
        readTableQuery(element, query);
        ItemReference valueColumnReference = processItemReference(element.getChild("ValueColumnReference"));
        if (valueColumnReference != null) {
            query.setValueColumn(valueColumnReference);
        }
    }

    private static void readCustomDistributionOptionsQuery(Element element, DatabaseCustomDistributionOptionsQuery query) {
        readTableQuery(element, query);
        ItemReference optionReference = processItemReference(element.getChild("OptionColumnReference"));
        if (optionReference != null) {
            query.setOptionColumn(optionReference);
        }
        ItemReference numberObservationsColumnReference = processItemReference(element.getChild("NumberOfObservationColumnReference"));
        if (numberObservationsColumnReference != null) {
            query.setNumberOfObservationColumn(numberObservationsColumnReference);
        }
    }

    private static void readScheduleIntervalQuery(Element element, DatabaseScheduleIntervalQuery query) {
        readTableQuery(element, query);
        ItemReference startColumnReference = processItemReference(element.getChild("StartColumnReference"));
        if (startColumnReference != null) {
            query.setStartColumn(startColumnReference);
        }
        ItemReference endColumnReference = processItemReference(element.getChild("EndColumnReference"));
        if (endColumnReference != null) {
            query.setEndColumn(endColumnReference);
        }
        ItemReference valueColumnReference = processItemReference(element.getChild("ValueColumnReference"));
        if (valueColumnReference != null) {
            query.setValueColumn(valueColumnReference);
        }
    }
    
    private static DatabaseQueryCondition parseQueryCondition(Element element) {
        DatabaseQueryCondition condition = new DatabaseQueryCondition();
        ItemReference columnReference = processItemReference(element.getChild("ColumnReference"));
        if (columnReference != null) {
            condition.setColumnReference(columnReference);
        }
        // The condition value is read by its Class attribute, so it may itself be any supported
        // code value kind before the cast below.
        ICodeValue value = parseCodeValueByClass(element.getChild("Value"));
        if (value != null) {
            condition.setValue((CodeValue)value);
        }
        String operator = element.getChildText("Operator");
        // Enum valueOf throws IllegalArgumentException for an unknown operator name. Only an
        // absent tag is tolerated.
        if (operator != null) {
            condition.setOperator(DatabaseQueryConditionOperator.valueOf(operator));
        }
        return condition;
    }

    private static DatabaseQueryCodeUnitValue<IUnitEnum> parseQueryCodeUnitValue(Element element) {
        // The Value child is required. Without it parseQueryCodeValue dereferences a null element.
        // The Unit child may be absent, which yields a null unit.
        DatabaseQueryCodeValue value = parseQueryCodeValue(element.getChild("Value"));
        IUnitEnum unit = parseUnitEnum(element.getChild("Unit"));
        return new DatabaseQueryCodeUnitValue<>(value, unit);
    }

    private static DatabaseContextTableCodeValue parseContextTableCodeValue(Element element) {
        DatabaseContextTableCodeValue codeValue = new DatabaseContextTableCodeValue();
        readTableQuery(element, codeValue);
        return codeValue;
    }

    private static EntityCodeValue parseEntityCodeValue(Element element) {
        EntityCodeValue codeValue;
        
        EntityEmbeddedObject entity = new EntityEmbeddedObject();
        HashMap entityPredicateReferences = new HashMap();
        // A SerializationException is swallowed. The entity may then be partly filled, and the
        // code value is still built from it.
        try {
            fillEmbeddedObject(element.getChild("EntityEmbeddedObject"), entity, entityPredicateReferences, false);
        } catch (SerializationException e) {
            // do nothing
        }

        String isAgentEntity = element.getChildText("IsAgentEntity");
        // An absent IsAgentEntity tag means true. Any present text other than "true" (ignoring
        // case) gives false, because Boolean.parseBoolean never throws.
        boolean isSource = true;
        if (isAgentEntity != null) {
            isSource = Boolean.parseBoolean(isAgentEntity);
        }

        codeValue = new EntityCodeValue(entity, isSource);
        
        return codeValue;
    }

    private static DatabaseContextTableColumnCodeValue parseContextTableColumnCodeValue(Element element) {
        DatabaseContextTableColumnCodeValue codeValue = new DatabaseContextTableColumnCodeValue();
        ItemReference columnReference = processItemReference(element.getChild("ColumnReference"));
        if (columnReference != null) {
            codeValue.setColumnReference(columnReference);
        }
        return codeValue;
    }

    private static DatabaseContextTableColumnCodeUnitValue<IUnitEnum> parseContextTableColumnCodeUnitValue(Element element) {
        // The Value child is required, as in parseQueryCodeUnitValue. A missing Unit gives a null
        // unit.
        DatabaseContextTableColumnCodeValue value = parseContextTableColumnCodeValue(element.getChild("Value"));
        IUnitEnum unit = parseUnitEnum(element.getChild("Unit"));
        return new DatabaseContextTableColumnCodeUnitValue<>(value, unit);
    }

    @Nullable
    private static IUnitEnum parseUnitEnum(Element element) {
        if (element == null) return null;
        String clazz = element.getAttributeValue("Class");
        if (clazz.equals(TimeUnits.class.getSimpleName())) {
            return TimeUnits.valueOf(element.getText());
        } else if (clazz.equals(RateUnits.class.getSimpleName())) {
            return RateUnits.valueOf(element.getText());
        } else if (clazz.equals(LengthUnits.class.getSimpleName())) {
            return LengthUnits.valueOf(element.getText());
        } else if (clazz.equals(SpeedUnits.class.getSimpleName())) {
            return SpeedUnits.valueOf(element.getText());
        } else if (clazz.equals(AccelerationUnits.class.getSimpleName())) {
            return AccelerationUnits.valueOf(element.getText());
        } else if (clazz.equals(AreaUnits.class.getSimpleName())) {
            return AreaUnits.valueOf(element.getText());
        } else if (clazz.equals(AmountUnits.class.getSimpleName())) {
            return AmountUnits.valueOf(element.getText());
        } else if (clazz.equals(FlowRateUnits.class.getSimpleName())) {
            return FlowRateUnits.valueOf(element.getText());
        } else if (clazz.equals(RotationSpeedUnits.class.getSimpleName())) {
            return RotationSpeedUnits.valueOf(element.getText());
        } else if (clazz.equals(AngleUnits.class.getSimpleName())) {
            return AngleUnits.valueOf(element.getText());
        } else {
            return null;
        }
    }

    public static void parseString(Element element, String tagName, Consumer<String> setter) {
        // A present but empty tag passes an empty string to the setter. Only an absent tag skips
        // it.
        String value = element.getChildText(tagName);
        if (value != null) {
            setter.accept(value);
        }
    }

    public static void parseBoolean(Element element, String tagName, Consumer<Boolean> setter) {
        // Boolean.valueOf never throws. Text such as "yes" or "1" sets false rather than being
        // logged.
        parseObject(element, tagName, Boolean::valueOf, setter);
    }

    public static void parseDouble(Element element, String tagName, Consumer<Double> setter) {
        // Text like "1.5" sets 1.5. Text like "abc" is logged and the setter is not called.
        parseObject(element, tagName, Double::valueOf, setter);
    }

    public static <T> void parseObject(Element element, String tagName, Function<String, T> parser, Consumer<T> setter) {
        // Does nothing when the tag is absent. Parse failures, and exceptions thrown by the
        // setter, are logged and swallowed, so the target keeps its previous value.
        String value = element.getChildText(tagName);
        if (value != null) {
            try {
                setter.accept(parser.apply(value));
            } catch (Exception e) {
                ErrorHandlingUtils.log(e, "Error parsing %s tag", tagName);
            }
        }
    }

  @Deprecated
  private static AppVersion uiHelper;
  @Deprecated
  private static @Nullable BiConsumer<AbstractModelElement, Element> elementPostProcessor;

  /**
   * Reads one class element into a new ActiveObjectClass. Child elements are first gathered into a
   * local list and added to the class only at the end, so lookups by id and links between them are
   * resolved after everything is parsed. Malformed numbers or unknown enum names throw instead of
   * being skipped.
   */
  public static ActiveObjectClass processActiveObjectClassElement(Element e, String name, AtomicBoolean error, Map<Long, OptionsList> allOptionsLists,
      Map<Long, Option> allOptions, List<ImportLogEntry> problems, Model model,
      String areaListName, String connectionsListName
      ) {
    ActiveObjectClass aoc = new ActiveObjectClass();
    // Common container attributes go first so the class has its id and name before any children
    // refer to it.
    parseACEAttributes(aoc, e);
    String forceAnimationInSpaceStr = e.getChildText("ForceAnimationInSpace");
    if (forceAnimationInSpaceStr != null) {
      aoc.setForceAnimationInSpace(Boolean.parseBoolean(forceAnimationInSpaceStr));
    }
    String samplesToKeepStr = e.getChildText("SamplesToKeep");
    if (samplesToKeepStr != null) {
      // A non-numeric value throws NumberFormatException, and the whole class fails to load.
      aoc.setSamplesToKeep(Long.parseLong(samplesToKeepStr));
    }
    String limitNumberOfArrayElementsStr = e.getChildText("LimitNumberOfArrayElements");
    if (limitNumberOfArrayElementsStr != null) {
      aoc.setLimitNumberOfArrayElements(Boolean.parseBoolean(limitNumberOfArrayElementsStr));
    }
    String elementsLimitValueStr = e.getChildText("ElementsLimitValue");
    if (elementsLimitValueStr != null) {
      aoc.setElementsLimitValue(Integer.parseInt(elementsLimitValueStr));
    }
    String flowchartBlockStr = e.getChildText("FlowchartBlock");
    if (flowchartBlockStr != null) {
      aoc.setFlowchartBlock(Boolean.parseBoolean(flowchartBlockStr));
    }

    parseBoolean(e, "Logging", aoc::setLogging);

    String flowchartBlockStr1 = e.getChildText("FlowchartBlock");
    if (flowchartBlockStr1 != null) {
      aoc.setFlowchartBlock(Boolean.parseBoolean(flowchartBlockStr1));
    }
    
    // UseInFlowCharts=false forces ENTITY and ignores FlowChartsUsage. When it is true or absent,
    // FlowChartsUsage decides, and ENTITY is used if that is missing. An unknown FlowChartsUsage
    // name throws IllegalArgumentException.
    String useInFlowChartStr = e.getChildText("UseInFlowCharts");
    if (useInFlowChartStr != null ) {
      if (!Boolean.parseBoolean(useInFlowChartStr)) {
        aoc.setFlowChartsUsage(FlowChartsUsage.ENTITY);
      } else {
        useInFlowChartStr = e.getChildText("FlowChartsUsage");
        if (useInFlowChartStr != null) {
          aoc.setFlowChartsUsage(FlowChartsUsage.valueOf(useInFlowChartStr));
        } else {
          aoc.setFlowChartsUsage(FlowChartsUsage.ENTITY);
        }
      }
      
    } else {
      String flowChartsUsageStr = e.getChildText("FlowChartsUsage");
      if (flowChartsUsageStr != null) {
        aoc.setFlowChartsUsage(FlowChartsUsage.valueOf(flowChartsUsageStr));
      } else {
        aoc.setFlowChartsUsage(FlowChartsUsage.ENTITY);
      }
    }
    
    Element sceneGridColorE = e.getChild("SceneGridColor");
    if (sceneGridColorE != null) {
      Integer color = parseFillColor(sceneGridColorE);
      aoc.setSceneGridColor(color);
    }
    Element sceneBackgroundColorE = e.getChild("SceneBackgroundColor");
    if (sceneBackgroundColorE != null) {
      Integer color = parseFillColor(sceneBackgroundColorE);
      aoc.setSceneBackgroundColor(color);
    }
    String skyboxStr = e.getChildText("SceneSkybox");
    // The literal text "null" counts as no skybox, the same as a missing or empty value.
    if (!StringUtilities.isEmpty(skyboxStr) && !"null".equals(skyboxStr)) {
      aoc.setSceneSkybox(SkyboxEnum.valueOf(skyboxStr));
    }

    String extendsText = e.getChildText("Extends");
    if (extendsText != null) {
      aoc.setExtendsText(extendsText);
    }
    Element extendsReferenceE = e.getChild("ExtendsReference");
    if (extendsReferenceE != null) {
      aoc.setExtendsReference(processClassReference(extendsReferenceE));
    }
    
    Element parametersE = e.getChild("Parameters");
    if (parametersE != null) {
      List<Element> parameterElements = parametersE.getChildren("Parameter");
      List<OMParamNameValue> parameterNameValues = new ArrayList<>(parameterElements.size());
      for (Element parameterE : parameterElements) {
        String name1 = parameterE.getChildText("Name");
        Element valueE = parameterE.getChild("Value");
        ICodeValue value = parseCodeValue(valueE);
        ParamNameValue nameValue = new ParamNameValue(name1, value, null);
        parameterNameValues.add(nameValue);
      }
      aoc.setParamNameValues(parameterNameValues);
    }
    String implementsText = e.getChildText("Implements");
    // Whitespace-only Implements, StartupCode and DestroyCode values are dropped, so the class
    // keeps its defaults for them.
    if (implementsText != null && implementsText.trim().length() > 0) {
      aoc.setImplementsText(implementsText);
    }
    String startupCode = e.getChildText("StartupCode");
    if (startupCode != null && startupCode.trim().length() > 0) {
      aoc.setStartupCode(startupCode);
    }
    // RotationCode is put in front of the startup code, so this must run after StartupCode is set.
    // For example, RotationCode "a" with startup "b();" gives "setRotation(a);\nb();". With no
    // startup code the result is "setRotation(a);".
    Element agentPropertiesE = e.getChild("AgentProperties");
    if (agentPropertiesE != null) {
      String rotationCode = agentPropertiesE.getChildText("RotationCode");
      if (rotationCode != null) {
          rotationCode = "setRotation(" + rotationCode + ");";
          String code = aoc.getStartupCode();
          if (code != null && !"".equals(code)) {
              code = rotationCode + "\n" + code;
          } else {
              code = rotationCode;
          }
          aoc.setStartupCode(code);
      }
      
    }
    String destroyCode = e.getChildText("DestroyCode");
    if (destroyCode != null && destroyCode.trim().length() > 0) {
      aoc.setDestroyCode(destroyCode);
    }
    String makeDefaultViewAreaStr = e.getChildText("MakeDefaultViewArea");
    // A missing flag means false. This setter is always called, unlike the optional fields above.
    boolean makeDefaultViewArea = makeDefaultViewAreaStr != null ? Boolean.parseBoolean(makeDefaultViewAreaStr) : false;
    aoc.setMakeDefaultViewArea(makeDefaultViewArea);
    String generic = e.getChildText("Generic");
    if (generic != null) {
      aoc.setGeneric(Boolean.parseBoolean(generic));
    }
    // Chooses legacy or current settings parsing from the static file version.
    processClassSettings(e, aoc);
    Element agentPropertiesElement = e.getChild("AgentProperties");
    if (agentPropertiesElement != null) {
      parseAgentProperties((AgentProperties) aoc.getAgentProperties(), agentPropertiesElement, error);
      parseDimensionProperties(aoc.getDimensionProperties(), agentPropertiesElement);      
    }

    Element environmentPropertiesElement = e.getChild("EnvironmentProperties");
    if (environmentPropertiesElement != null) {
      parseEnvironmentProperties(model, (EnvironmentProperties) aoc.getEnvironmentProperties(), environmentPropertiesElement, error);
    }

    Element datasetsCreationPropertiesElement = e.getChild("DatasetsCreationProperties");
    if (datasetsCreationPropertiesElement != null) {
      parseActiveObjectClassSettings(model, aoc, datasetsCreationPropertiesElement);
    }

    Element scaleRuleElement = e.getChild("ScaleRuler");
    if (scaleRuleElement != null) {
      aoc.addModelElement(parseScale(scaleRuleElement, areaListName));
    }

    List<AbstractModelElement> elements = new ArrayList<AbstractModelElement>();
    Map<Long, AbstractModelElement> allIdsMap = new HashMap<Long, AbstractModelElement>();

    Element variablesElement = e.getChild("Variables");
    List<FlowAuxVariable> flowAuxVariables = new ArrayList<>();
    
    // True only for files older than 6.6.0. Such files keep flow/aux variables and old-style
    // dependences, which are converted and reconnected further down.
    boolean onlyFlowChartDependence = (alpVersion != null) && (alpVersion.compareTo(ALPVersion.get(6, 6, 0)) < 0);
    
    boolean oldStockFlowDependence = alpVersion != null && alpVersion.compareTo(ALPVersion.get(7, 0, 0)) < 0;    

    if (variablesElement != null) {
      List<Element> subelements = variablesElement.getChildren("Variable");
        // Parameters are collected by id so hide conditions can be resolved after all variables
        // are read. A condition may name a parameter that appears later in the file.
        Map<Long, AbstractModelElement> parameterMap = new HashMap<Long, AbstractModelElement>();
      List<Pair<HideCondition, Long>> unresolvedHideConditions = new ArrayList<Pair<HideCondition, Long>>();
      for (Element varE : subelements) {
        // A null result skips the entry and nothing is registered for it.
        Variable var = processVariableElement(varE, unresolvedHideConditions, elements);
        if (var == null) {
          continue;
        }
        // flow/aux variables are only kept for files older than 6.6
        if (var instanceof FlowAuxVariable) {
          // Flow/aux variables are never put into allIdsMap. For newer files they are dropped
          // completely.
          if (onlyFlowChartDependence) {
            flowAuxVariables.add((FlowAuxVariable) var);
            elements.add(var);
          }
          continue;
        }
        // Shadows are registered for id lookup and listed, but they are skipped when elements are
        // added to the class.
        if (var instanceof IShadowable) {
          for (OMShadow omShadow : ((IShadowable) var).getShadows()) {
            Shadow s = (Shadow) omShadow;
            allIdsMap.put(s.getId(), s);
            elements.add(s);
          }
        }
        allIdsMap.put(var.getId(), var);
        elements.add(var);
        
        if (var instanceof Parameter) {
          parameterMap.put(var.getId(), (Parameter) var);
        }        
      }
      
      // A hide condition whose parameter id matches no parsed parameter is removed from its
      // editor. The cast assumes its parent is always a ParameterEditor.
      for (Pair<HideCondition, Long> hcpair : unresolvedHideConditions) {
        Parameter p = (Parameter) parameterMap.get(hcpair.getSecond());
        if (p != null) {
          hcpair.getFirst().setParameter(p);
        } else {
          ParameterEditor pe = (ParameterEditor) hcpair.getFirst().getParent();
          pe.removeHideCondition(hcpair.getFirst());
        }
      }
    }

    Element causalLoopsElement = e.getChild("CausalLoops");
    if (causalLoopsElement != null) {
      List<Element> subelements = causalLoopsElement.getChildren("CausalLoop");
      for (Element causalLoopE : subelements) {
        CausalLoop causalLoop = createCausalLoop(causalLoopE);
        if (causalLoop != null) {
          elements.add(causalLoop);
        }
      }
    }

    Element agentLinksElement = e.getChild("AgentLinks");
    // ConnectionsId names the agent link to use as the class default. If it is absent or matches
    // nothing, a default link is created near the end.
    Long defaultLinkId = null;
    Element defaultLinkIdElement = e.getChild("ConnectionsId");
    if (defaultLinkIdElement != null) {
      defaultLinkId = Long.parseLong(defaultLinkIdElement.getText());
    }
    if (agentLinksElement != null) {
      List<Element> subelements = agentLinksElement.getChildren("AgentLink");
      for (Element agentLinkE : subelements) {
        AgentLink agentLink = parseAgentLink(agentLinkE, aoc, connectionsListName);
        if (agentLink != null) {
          elements.add(agentLink);
          // The id is compared as a primitive long, so boxed identity plays no part in the match.
          if (defaultLinkId != null && agentLink.getId() == defaultLinkId.longValue()) {
            aoc.setAgentLink(agentLink);
          }
        }
      }
    }

    Element containerLinksElement = e.getChild("ContainerLinks");
    if (containerLinksElement != null) {
      List<Element> subelements = containerLinksElement.getChildren("ContainerLink");
      for (Element containerLinkE : subelements) {
        ContainerLink containerLink = new ContainerLink();
        parseAGEAttributes(containerLink, containerLinkE);
        Element containerACElement = containerLinkE.getChild("ActiveObjectClass");
        if (containerACElement != null) {
          containerLink.setAocReference(processClassReference(containerACElement));
        }
        if (containerLink != null) {
          elements.add(containerLink);
        }
      }
    }
    Element portsElement = e.getChild("Ports");
    if (portsElement != null) {
      List<Element> subelements = portsElement.getChildren("Port");
      for (Element portE : subelements) {
        Port port = createPort(portE);
        if (port != null) {
          allIdsMap.put(port.getId(), port);
          elements.add(port);
        }
      }
    }
    
    Map<Long, EmbeddedObjectPresentation> eoToAgentMap = new HashMap<>();
    Map<Window3D, String> cameraToShapeMap = new HashMap<>();
    List<Pair<Element, AbstractModelElement>> addLaterForIds = new ArrayList<Pair<Element, AbstractModelElement>>();
    // Fills eoToAgentMap, cameraToShapeMap and addLaterForIds, which later steps consume.
    processPresentableElements(e, elements, eoToAgentMap, cameraToShapeMap, name, error, addLaterForIds, problems, model);
    // fix camera links
    for (Window3D w : cameraToShapeMap.keySet()) {
      String cameraRef = cameraToShapeMap.get(w);
      if (cameraRef != null) {
        w.setCamera(findCamera3D(elements, cameraRef));
      }
    }
    
    processAreaElements(e, elements);

    Set<FlowStockDependenceConnection> flowStockDependences = new HashSet<FlowStockDependenceConnection>();
    Set<PlainDependenceConnection> dependences = new HashSet<PlainDependenceConnection>();
    Element dependencesElement = e.getChild("Dependences");
    if (dependencesElement != null) {
      // Version < 6.6
      if (onlyFlowChartDependence) {
        List<Element> subelements = dependencesElement.getChildren("FlowStockDependence");
        for (Element elem : subelements) {
          FlowStockDependenceConnection link = readFlowStockDependence(elem, elements);
          if (link != null) {
            flowStockDependences.add(link);
          }
        }
        subelements = dependencesElement.getChildren("PlainDependence");
        for (Element elem : subelements) {
          PlainDependenceConnection link = readPlainDependence(elem, elements);
          if (link != null) {
            dependences.add(link);
          }
        }
      }
      List<Element> subelements = dependencesElement.getChildren("Link");
      for (Element elem : subelements) {
        AbstractGraphicalElement link = readLink(elem, elements);
        if (link != null) {
          elements.add(link);
        }

      }
    }
    // Stays null unless the file is older than 6.6. Only that branch uses it.
    Collection flowAuxForReconnect = null;
    if (onlyFlowChartDependence) {
      flowAuxForReconnect = convertFlowDependencies(flowAuxVariables, flowStockDependences, dependences, (Map) allIdsMap, elements);
    }

    Map<Element, AbstractActionElement> actionElementMap = new HashMap<>();
    Element actionChartElementsElement = e.getChild("ActionChartElements");
    if (actionChartElementsElement != null) {
      List<Element> subelements = actionChartElementsElement.getChildren("ActionChartElement");
      for (Element actionChartElementE : subelements) {
        AbstractActionElement actionElement = parseActionElement(actionChartElementE);
        if (actionElement != null) {
          elements.add(actionElement);
          actionElementMap.put(actionChartElementE, actionElement);
        }
      }
    }

    Map<Element, AbstractStateChartElement> statechartElementMap = new HashMap<>();
    Element statechartElementsElement = e.getChild("StatechartElements");
    if (statechartElementsElement != null) {
      List<Element> subelements = statechartElementsElement.getChildren("StatechartElement");
      for (Element statechartElementE : subelements) {
        AbstractStateChartElement stateElement = parseStateChartElement(model, statechartElementE);
        if (stateElement != null) {
          elements.add(stateElement);
          statechartElementMap.put(statechartElementE, stateElement);
        }
      }
    }

    Element eventsElement = e.getChild("Events");
    if (eventsElement != null) {
      List<Element> subelements = eventsElement.getChildren("Event");
      for (Element en1 : subelements) {
        // The result is added without a null check, unlike variables and links.
        elements.add(parseEvent(model, en1));
      }
    }

    Element dynamicEventsElement = e.getChild("DynamicEvents");
    if (dynamicEventsElement != null) {
      List<Element> subelements = dynamicEventsElement.getChildren("DynamicEventClass");
      for (Element dynamicEventElement : subelements) {
        elements.add(parseDynamicEvent(dynamicEventElement));
      }
    }

    Element functionsElement = e.getChild("Functions");
    if (functionsElement != null) {
      List<Element> subelements = functionsElement.getChildren("Function");
      for (Element functionElement : subelements) {
        elements.add(processFunctionElement(functionElement));
      }
    }

    Element tableFunctionsElement = e.getChild("TableFunctions");
    if (tableFunctionsElement != null) {
      List<Element> subelements = tableFunctionsElement.getChildren("TableFunction");
      for (Element tableFunctionElement : subelements) {
        elements.add(processTableFunctionElement(tableFunctionElement));
      }
    }

    Element customDistributionsElement = e.getChild("CustomDistributions");
    if (customDistributionsElement != null) {
      List<Element> subelements = customDistributionsElement.getChildren("CustomDistribution");
      for (Element customDistributionElement : subelements) {
        elements.add(processCustomDistributionElement(customDistributionElement, allOptionsLists, allOptions));
      }
    }

    Element schedulesElement = e.getChild("Schedules");
    if (schedulesElement != null) {
      List<Element> subelements = schedulesElement.getChildren("Schedule");
      for (Element scheduleElement : subelements) {
        elements.add(processScheduleElement(scheduleElement));
      }
    }

    processConnectivityElements(model, e, elements, error);
    processAnalysisDataElements(model, e, elements);
    processOutputElements(model, e, elements);

    // Embedded objects are indexed by id before connectors are read, because connectors resolve
    // their ends through this map.
    Map<Long, AbstractGraphicalElement> embeddedObjectMap = new HashMap<Long, AbstractGraphicalElement>();
    Element embeddedObjectsElement = e.getChild("EmbeddedObjects");
    if (embeddedObjectsElement != null) {
      List<Element> subelements = embeddedObjectsElement.getChildren("EmbeddedObject");
      for (Element embeddedObjectElement : subelements) {
        EmbeddedObject embeddedObject = new EmbeddedObject();
        fillEmbeddedObject(embeddedObjectElement, embeddedObject, eoToAgentMap, true);
        embeddedObjectMap.put(embeddedObject.getId(), embeddedObject);
        elements.add(embeddedObject);
      }
    }

    Element connectorsElement = e.getChild("Connectors");
    if (connectorsElement != null) {
      List<Element> subelements = connectorsElement.getChildren("Connector");
      for (Element connectorElement : subelements) {
        Connector connector = createConnector(connectorElement, (Map) allIdsMap, (Map) embeddedObjectMap, aoc, connectionsListName);
        if (connector != null) {
          elements.add(connector);
        }
      }
    }

    Element environmentsElement = e.getChild("Environments");
    if (environmentsElement != null) {
      List<Element> subelements = environmentsElement.getChildren("Environment");
      for (Element environmentElement : subelements) {
        Environment environment = createEnvironment(model, environmentElement, error);
        if (environment != null) {
          elements.add(environment);
        }
      }
    }

    Element routeProvidersElements = e.getChild("RouteProviders");
    if (routeProvidersElements != null) {
      List<Element> subelements = routeProvidersElements.getChildren("RouteProvider");
      for (Element elem : subelements) {
        elements.add(processRouteProviderElement(elem, aoc));
      }
    }

    for (Element connectorElement : (List<Element>) e.getChildren("OmniverseConnector")) {
      elements.add(readOmniverseConnector(connectorElement));
    }

    // Traffic lights are direct children of the class element, with no wrapper. Their ids are
    // resolved in the deferred pass.
    List<Element> trafficLightsList = e.getChildren("TrafficLight");
    for (Element tl : trafficLightsList) {
      TrafficLight trafficLight = parseTrafficLight(tl);
      elements.add(trafficLight);
      addLaterForIds.add(new Pair<>(tl, trafficLight));
    }

    // All resolution below needs the elements to be attached to the class. It is skipped entirely
    // when nothing was parsed.
    if (!elements.isEmpty()) {
      for (AbstractModelElement object : elements) {
    	  if (object instanceof Shadow) {
    		  continue;
    	  }
        aoc.addModelElement(object);
      }      

      // After reconnecting, every suggestion of every MISSING_LINK error is executed. This does
      // more than the first suggestion per error.
      if (onlyFlowChartDependence) {
          // reconnect converted flow/aux variables, then apply the suggested fixes for missing links
          updateStockEquationStyles(flowAuxForReconnect);
          Collection<? extends Indicator> errorsAfter = SDIndication.getSDErrors(aoc);
          if (errorsAfter != null) {
            for (Indicator indicator : errorsAfter) {
              if (indicator.getReason() == IndicatorReasonEnum.MISSING_LINK) {
                List<? extends ISuggestion> s = indicator.getSugessions();
                for (ISuggestion suggestion : s) {
                  ICommand command = suggestion.getCommand();
                  if (command != null) {
                    command.execute();
                  }
                }              
              }
            }
          }
      }

      // Deferred ids, statechart and action chart references, and element links are resolved in
      // this order, after all elements are attached.
      parseElementReferences(e, aoc, addLaterForIds);
      parseStateChartElements(aoc, statechartElementMap);
      parseActionElements(aoc, actionElementMap);
      processClass(aoc);
    }
    // Entries left in this map after parsing count as lost embedded-object presentations. Matching
    // elements are removed from their containers, and only from containers that are IContainer.
    if (!eoToAgentMap.isEmpty()) {
      System.out.println("Model contains some lost EO presentations. Fixing this problem by removing them");
      List<AbstractModelElement> removeList = new ArrayList<AbstractModelElement>();
      collectEmbeddedPresentations(aoc.getAnimationLayerElements(), new HashSet<>(eoToAgentMap.values()), removeList);
      for (AbstractModelElement amr : removeList) {
        if (amr.getParent() instanceof IContainer) {
          System.out.println("Removing " + amr.getName());
          ((IContainer) amr.getParent()).removeModelElement(amr);
        }
      }
    }
    // agentPropertiesElement may be null here.
    if (aoc.getAgentLink() == null) {
      addAgentLinkElement(e, aoc, agentPropertiesElement, connectionsListName);
    }
    // Without a ScaleRuler child the class would otherwise have no scale.
    if (aoc.getScale() == null) {
    	addScale(aoc);
    }
    applyLegacyGroupDrawModes((AbstractContainerElement) aoc);
    removeExtraGisMaps(aoc);
    return aoc;
  }

  /**
   * Only children named Output are read. A missing ComputationMoment makes valueOf throw.
   * ComputationDate holds milliseconds since the epoch, so "1000" means one second after it.
   */
  private static void processOutputElements(Model m, Element e,
      List<AbstractModelElement> elements) {
    Element outputsE = e.getChild("Outputs");
    if (outputsE == null) {
      return;
    }
    for (Element oute : (List<Element>) outputsE.getChildren()) {
      if (oute.getName().equals("Output")) {
        Output output = new Output();
        parseAGEAttributes(output, oute);
        String typeRef = oute.getChildText("Type");
        if (typeRef != null) {
          output.setType(parseTypeName(typeRef));
        }
        String unitType = oute.getChildText("UnitType");
        if (unitType != null) {
          output.setUnitType(UnitType.valueOf(unitType));
        }
        Element eval = oute.getChild("UnitOfValue");
        IUnitEnum val = parseUnitEnum(eval);
        if (val != null) {
          output.setUnitOfValue(val);
        }
        Element valueE = oute.getChild("Value");
        ICodeValue value = parseCodeValue(valueE);
        if (value != null) {
          output.setValue(value);
        }
        String computationMomentStr = oute.getChildText("ComputationMoment");
        output.setComputationMoment(ComputationMomentEnum.valueOf(computationMomentStr));
        Element computationTimeCodeElem = oute.getChild("ComputationTimeCode");
        // The parsed value is cast to ICodeUnitValue, so any other kind throws ClassCastException.
        output.setComputationTimeCode((ICodeUnitValue) parseCodeValue(computationTimeCodeElem));
        String computationDateStr = oute.getChildText("ComputationDate");
        if (computationDateStr != null) {
          Date computationDate = new Date(Long.parseLong(computationDateStr));
          output.setComputationDate(computationDate);
        }

        elements.add(output);
      }
    }
  }

  private static RouteProvider processRouteProviderElement(Element e,
  	ActiveObjectClass parent) {
  	// The element is created through the factory with the class as parent before its attributes
  	// are parsed.
  	RouteProvider routeProvider = (RouteProvider) ElementCreator.createElement(RouteProvider.class, parent);
  	parseAGEAttributes(routeProvider, e);	
  	parseRouteProviderProperties(e, routeProvider.getRouteProviderProperties());
  	return routeProvider;
  }
  
  /**
   * If several GIS maps exist, one is kept. It is the last map whose name equals the environment's
   * GIS map code, or the first map collected if none matches or the code is null. All other maps
   * are removed from their containers.
   */
  private static void removeExtraGisMaps(ActiveObjectClass aoc) {
	  List<GISMap> gisMaps = new ArrayList<>();
	  collectGisMaps(gisMaps, aoc.getAnimationLayerElements());
	  if (gisMaps.size() > 1) {
		  // more than one GIS map: keep the one named by the environment's GIS map code, or the first one
		  String gisFileName = ((EnvironmentProperties) aoc.getEnvironmentProperties()).getGisMapCode();
		  GISMap mapToShow = gisMaps.get(0);
		  for (GISMap gis : gisMaps) {
			  if (gis.getName().equals(gisFileName)) {
				  mapToShow = gis;
			  }
		  }
		  // remove the others
		  for (GISMap gis : gisMaps) {
			  if (gis != mapToShow) {
				  if (gis.getParent() instanceof IContainer) {
					  ((IContainer) gis.getParent()).removeModelElement(gis);
				  }
			  }
		  }
	  }
  }
  
  /**
   * Descends only into Groups. GIS maps inside other kinds of containers are not collected.
   */
  private static void collectGisMaps(List<GISMap> target, Collection<? extends OMAbstractModelElement> aes) {
	  for (OMAbstractModelElement ae : aes) {
		  if (ae instanceof GISMap) {
			  target.add((GISMap) ae);
		  } else if (ae instanceof Group) {
			  collectGisMaps(target, ((Group) ae).getChildren());
		  }
	  }
	  
  }
  
  private static void processClassSettings(Element e, ActiveObjectClass aoc) {
	    // A null version counts as current. Versions at or above ALP_VERSION_717 use the current
	    // settings layout, and older ones use the legacy layout.
	    if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_717) >= 0) {
        parseGenericParameters(e, aoc);
      } else {
        parseGenericParameterString(e, aoc);
      }
  	
  }

	/**
	 * The deprecated static fields below are read by the parse methods. They must be assigned
	 * before parsing and are shared by every caller in the JVM, so overlapping loads would see
	 * each other's values.
	 */
	private static Map<String, String> stringMappings;	@Deprecated
	private static AppVersion uiContext;
	@Deprecated
	private static @Nullable BiConsumer<AbstractModelElement, Element> elementCallback;
	private static void parseGenericParameterString(Element el, ActiveObjectClass agent)
	{
		// This is the single-string form of generic parameters. Both children must be present,
		// otherwise nothing is set and existing parameters remain.
		String paramsString = el.getChildText("GenericParameters");
		String paramsLabelString = el.getChildText("GenericParametersLabel");
		if(paramsString == null || paramsLabelString == null)
			return;
		List<OMGenericParameter> params = new ArrayList<>();
		GenericsProcessingVisitor visitor = GenericParamUtils.processGenericParamsString(paramsString, null);
		// Each type name becomes its own parameter, with " extends " and its bound appended when
		// the visitor reports one. All parameters share the same label.
		for (String tv : visitor.getTypeNames()){
			GenericParameter gp = new GenericParameter();
			String ext = visitor.getTypeExtentions().get(tv);
			String paramDeclaration = tv+(ext != null ? " extends "+visitor.getTypeExtentions().get(tv) : "");
			gp.setValue(new CodeValue(paramDeclaration));
			gp.setLabel(paramsLabelString);
			params.add(gp);
		}
		agent.setGenericParameters(params);
	}

	private static void parseGenericParameters(Element el, ActiveObjectClass agent)
	{
		List<OMGenericParameter> params = new ArrayList<>();
		List<Element> paramList = el.getChildren("GenericParameter");
		for (Element paramEl : paramList)
		{
			GenericParameter param = new GenericParameter();
			ActiveObjectClassSerializationUtil.parseAMEAttributes(param, paramEl);
			Element valueEl = paramEl.getChild("GenericParameterValue");
			CodeValue cv = ActiveObjectClassSerializationUtil.parseCodeValueByClass(valueEl);
			// An absent or unreadable value leaves the parameter's default value in place.
			if (cv != null)
				param.setValue(cv);
			String label = paramEl.getChildText("GenericParameterLabel");
			if(label != null)
				param.setLabel(label);
			// The type-in reference is assigned even when null.
			ItemReference typeInRef = processItemReference(paramEl.getChild("GenericParameterTypeIn"));
			param.setTypeInReference(typeInRef);
			
			//out references
			List typeOutRefs = new ArrayList<>();
			List<Element> typeOutElements = paramEl.getChildren("GenericParameterTypeOut");
			// Every GenericParameterTypeOut child adds an entry, including null references, so
			// list positions follow the file order.
			for (Element typeOutElement : typeOutElements)
			{
				ItemReference typeOutRef = processItemReference(typeOutElement);
				typeOutRefs.add(typeOutRef);
			}
			param.setTypeOutReferences(typeOutRefs);
			
			params.add(param);
		}
		agent.setGenericParameters(params);
	}
	
	private static void addScale(ActiveObjectClass mec) {
		Scale scale = (Scale)ElementCreator.createElement(Scale.class, mec);

		// A free name is chosen so the new scale does not clash with an existing element.
		scale.setName(mec.getFreeElementName(scale.getName()));
		mec.addModelElement(scale);
	}

	/**
	 * For models saved before 7.0.2, every element nested in a top-level group
	 * takes the draw mode of that group; nested groups are processed recursively.
	 * 
	 * @param container element whose animation layer elements are checked for groups
	 */
	static void applyLegacyGroupDrawModes(AbstractContainerElement container) {
		// A null alpVersion is treated as a current file and nothing is changed.
		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_702) >= 0 )
			return;
		
		List<OMAbstractAnimationLayerElement> animationLayerElements = container.getAnimationLayerElements();
		// Only groups directly in the container start a pass. Nested groups are reached through
		// setGroupDrawMode.
		for (OMAbstractAnimationLayerElement animationElement : animationLayerElements) {
			if (animationElement instanceof Group) {
				ShapeDrawModeEnum groupDrawMode = animationElement.getDrawMode();
				setGroupDrawMode((Group) animationElement, groupDrawMode);
			}
		}
	}

	/**
	 * Every element in the subtree gets the outer group's mode, including nested groups. A nested
	 * group's own mode is overwritten before recursing, so it never propagates.
	 */
	private static void setGroupDrawMode(Group group, ShapeDrawModeEnum groupDrawMode) {
		List<OMAbstractAnimationLayerElement> groupAnimationLayerElements = group.getAnimationLayerElements();
		for (OMAbstractAnimationLayerElement animationElement : groupAnimationLayerElements) {
			animationElement.setDrawMode(groupDrawMode);
			if (animationElement instanceof Group) {
				setGroupDrawMode((Group) animationElement, groupDrawMode);
			}
		}
	}

	private static void addAgentLinkElement(Element activeObjectElement, ActiveObjectClass aoc, Element outElementContainer, String modelNameForStatechartRefsConversion) { //SUPPRESS CHECKSTYLE
		AgentLink agentLink = (AgentLink)ElementCreator.createElement(AgentLink.class, aoc);
		String agentLinkName = DefaultElementNames.AGENT_LINK;
		// The link always takes the default name. If that name is already used in the class, the
		// link is still added but excluded from build rather than renamed.
		agentLink.setName(agentLinkName);
		if (!agentLinkName.equals(aoc.getFreeElementName(agentLinkName)))
			agentLink.setExcludeFromBuild(true);

		agentLink.setType(AgentLinkTypeEnum.COLLECTION_OF_LINKS);
		agentLink.setBidirectional(true);

		double defaultX = 50;
		double defaultY = -50;
		double xPos = defaultX;
		// X stays at 50, and findAvailableY searches for a free y starting from -50.
		double yPos = ModelUtilities.findAvailableY(aoc, defaultX, defaultY);
		agentLink.setX(xPos);
		agentLink.setY(yPos);

		Element agentPropertiesElement = activeObjectElement.getChild("AgentProperties"); //SUPPRESS CHECKSTYLE

		// OnReceive is copied only when an output container is passed.
		if (outElementContainer != null) {
			String onReceive = agentPropertiesElement.getChildText("OnReceive"); //SUPPRESS CHECKSTYLE
			if (onReceive != null)
				agentLink.setOnReceive(onReceive);
		}

		if (agentPropertiesElement != null)
			parseStatechartRefs(agentPropertiesElement, agentLink, aoc, modelNameForStatechartRefsConversion);

		// The link is added to the class first and then recorded as the class's agent link.
		aoc.addModelElement(agentLink);
		aoc.setAgentLink(agentLink);
	}

	private static AgentLink parseAgentLink(Element agentLinkElement, ActiveObjectClass aoc, String modelNameForStatechartRefsConversion) {
		AgentLink result = new AgentLink();
		parseAGEAttributes(result, agentLinkElement);

		parseAgentLinkType(result, agentLinkElement);

		// Absent children keep the AgentLink defaults. Malformed numbers or enum names throw,
		// unlike in parseScale, where they are logged.
		String onReceive = agentLinkElement.getChildText("OnReceive");
		if (onReceive != null)
			result.setOnReceive(onReceive);
		
		String handleReceiveInConnections = agentLinkElement.getChildText("HandleReceiveInConnections");
		if (handleReceiveInConnections != null)
			result.setHandleReceiveInConnections(Boolean.parseBoolean(handleReceiveInConnections));		

		parseStatechartRefs(agentLinkElement, result, aoc, modelNameForStatechartRefsConversion);

		Element messageTypeElement = agentLinkElement.getChild("MessageType");
		if (messageTypeElement != null) {
			result.setMessageType(messageTypeElement.getText());
		}

		String drawLine = agentLinkElement.getChildText("DrawLine");
		if (drawLine != null)
			result.setDrawLine(Boolean.parseBoolean(drawLine));

		String lineWidth = agentLinkElement.getChildText("LineWidth");
		if (lineWidth != null)
			result.setLineWidth(Double.parseDouble(lineWidth));

		String lineColor = agentLinkElement.getChildText("LineColor");
		// The color is read as a plain decimal int.
		if (lineColor != null)
			result.setLineColor(Integer.parseInt(lineColor));

		String lineStyle = agentLinkElement.getChildText("LineStyle");
		if (lineStyle != null)
			result.setLineStyle(EnumLineStyle.valueOf(lineStyle));

		String lineZOrder = agentLinkElement.getChildText("LineZOrder");
		if (lineZOrder != null)
			result.setLineZOrder(LineZOrderEnum.valueOf(lineZOrder));

		String lineArrow = agentLinkElement.getChildText("LineArrow");
		if (lineArrow != null)
			result.setLineArrow(LineArrowEnum.valueOf(lineArrow));

		String lineArrowPosition = agentLinkElement.getChildText("LineArrowPosition");
		if (lineArrowPosition != null)
			result.setLineArrowPosition(LineArrowPositionEnum.valueOf(lineArrowPosition));

		return result;
	}

	private static void parseStatechartRefs(Element agentLinkElement, AgentLink result, ActiveObjectClass aoc, String modelNameForStatechartRefsConversion) {
		// A null alpVersion means the current format. Files before 7.1.8 list only statechart
		// names, and each name becomes a reference into this agent class of the given model.
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_718) < 0) { //SUPPRESS CHECKSTYLE
			parseLegacyStatechartRefs(agentLinkElement, result, aoc, modelNameForStatechartRefsConversion);
		} else {
			parseStatechartReferences(agentLinkElement, result);
		}
	}

	private static void parseLegacyStatechartRefs(Element agentLinkElement, AgentLink result, ActiveObjectClass aoc, String modelNameForStatechartRefsConversion) {
		Element statechartNames = agentLinkElement.getChild("StatechartNames"); //SUPPRESS CHECKSTYLE
		if (statechartNames == null)
			return;
		List<Element> statechartNameList = statechartNames.getChildren("Name"); //SUPPRESS CHECKSTYLE
		List statechartReferenceList = new ArrayList<>();
		for (Element sne : statechartNameList) {
			String statechartName = sne.getText();
			ItemReference ref = new ItemReference(modelNameForStatechartRefsConversion, aoc.getName(), statechartName);
			statechartReferenceList.add(ref);
		}
		result.setStatechartRefs(statechartReferenceList);
	}

	private static void parseStatechartReferences(Element agentLinkElement, AgentLink result) {
		List<Element> statechartReferencesList = agentLinkElement.getChildren("StatechartReference"); //SUPPRESS CHECKSTYLE
		List statechartReferenceList = new ArrayList<>();
		for (Element sne : statechartReferencesList) {
			// Null references are dropped here, unlike the type-out references of generic
			// parameters.
			ItemReference ref = processItemReference(sne);
			if (ref != null)
				statechartReferenceList.add(ref);
		}
		result.setStatechartRefs(statechartReferenceList);
	}

	/**
	 * Older files store the type as "single", "collectionUnidirectional" or
	 * "collectionBiderectional". The misspelling must stay as written to match those files. Any
	 * other text goes to valueOf unchanged and throws IllegalArgumentException if it is not an
	 * AgentLinkTypeEnum name.
	 */
	private static void parseAgentLinkType(AgentLink result, Element agentLinkElement) {
		boolean linkTypeWasLoaded = false;
		boolean bidirectional = false;
		String linkType = agentLinkElement.getChildText("AgentLinkType"); //SUPPRESS CHECKSTYLE
		if (linkType != null) {
			String[] testValues = new String[] { "single", "collectionUnidirectional", "collectionBiderectional" }; //SUPPRESS CHECKSTYLE
			linkTypeWasLoaded = Arrays.asList(testValues).contains(linkType);
			if (linkTypeWasLoaded) {
				if (linkType.equals(testValues[0])) {
					linkType = AgentLinkTypeEnum.SINGLE_LINK.toString();
				} else if (linkType.equals(testValues[1])) {
					linkType = AgentLinkTypeEnum.COLLECTION_OF_LINKS.toString();
					bidirectional = false;
				} else if (linkType.equals(testValues[2])) {
					linkType = AgentLinkTypeEnum.COLLECTION_OF_LINKS.toString();
					bidirectional = true;
				}
			}
			result.setType(AgentLinkTypeEnum.valueOf(linkType));
		}
		String agentLinkBidirectional = agentLinkElement.getChildText("AgentLinkBidirectional"); //SUPPRESS CHECKSTYLE
		// An explicit AgentLinkBidirectional always wins. The direction implied by a legacy type
		// name applies only when that element is absent. For "single" that direction is false.
		if (agentLinkBidirectional != null) {
			result.setBidirectional(Boolean.valueOf(agentLinkBidirectional));
		} else {
			if (linkTypeWasLoaded)
				result.setBidirectional(bidirectional); // set bi-directional in case that a loaded agent link has and old type
		}
	}

	/**
	 * Absent children leave the existing property values untouched. Enum-valued children throw
	 * IllegalArgumentException on an unknown name.
	 */
	private static void parseEnvironmentProperties(Model model, EnvironmentProperties ep, Element epElement, AtomicBoolean customSpaceType) {
		String enableSteps = epElement.getChildText("EnableSteps"); //SUPPRESS CHECKSTYLE
		if(enableSteps != null) ep.setEnableSteps(Boolean.parseBoolean(enableSteps));

		@Nullable
		ICodeUnitValue stepDuration = loadStepDurationCode(model, epElement);
		// A null step duration keeps the current code.
		if(stepDuration != null)
		{
			ep.setStepDurationCode(stepDuration);
		}

		String beforeStepCode = epElement.getChildText("BeforeStepCode"); //SUPPRESS CHECKSTYLE
		if(beforeStepCode != null) ep.setBeforeStepCode(beforeStepCode);

		String afterStepCode = epElement.getChildText("AfterStepCode"); //SUPPRESS CHECKSTYLE
		if(afterStepCode != null) ep.setAfterStepCode(afterStepCode);

		String spaceType = epElement.getChildText("SpaceType"); //SUPPRESS CHECKSTYLE
		if(spaceType != null)
		{
			ep.setSpaceType(SpaceTypeEnum.valueOf(spaceType));
		}
		String widthCode = epElement.getChildText("WidthCode"); //SUPPRESS CHECKSTYLE
		if(widthCode != null) ep.setWidthCode(widthCode);

		String heightCode = epElement.getChildText("HeightCode"); //SUPPRESS CHECKSTYLE
		if ( heightCode != null) ep.setHeightCode(heightCode);

		String zHeightCode = epElement.getChildText("ZHeightCode"); //SUPPRESS CHECKSTYLE
		if ( zHeightCode != null) ep.setZHeightCode(zHeightCode);

		String columnsCountCode = epElement.getChildText("ColumnsCountCode"); //SUPPRESS CHECKSTYLE
		if ( columnsCountCode != null) ep.setColumnsCountCode(columnsCountCode);

		String rowsCountCode = epElement.getChildText("RowsCountCode"); //SUPPRESS CHECKSTYLE
		if ( rowsCountCode != null) ep.setRowsCountCode(rowsCountCode);

		String neigborhoodType = epElement.getChildText("NeigborhoodType"); //SUPPRESS CHECKSTYLE
		if( neigborhoodType != null) ep.setNeigborhoodType(NeigborhoodTypeEnum.valueOf(neigborhoodType));

		String layoutType = epElement.getChildText("LayoutType"); //SUPPRESS CHECKSTYLE
		if( layoutType != null) ep.setLayoutType(LayoutTypeEnum.valueOf(layoutType));

		String layoutTypeApplyOnStartup = epElement.getChildText("LayoutTypeApplyOnStartup"); //SUPPRESS CHECKSTYLE
		if( layoutTypeApplyOnStartup != null) ep.setLayoutTypeApplyOnStartup(Boolean.parseBoolean(layoutTypeApplyOnStartup));

		String networkType = epElement.getChildText("NetworkType"); //SUPPRESS CHECKSTYLE
		if( networkType != null) ep.setNetworkType(NetworkTypeEnum.valueOf(networkType));

		String networkTypeApplyOnStartup = epElement.getChildText("NetworkTypeApplyOnStartup"); //SUPPRESS CHECKSTYLE
		if( networkTypeApplyOnStartup != null) ep.setNetworkTypeApplyOnStartup(Boolean.parseBoolean(networkTypeApplyOnStartup));

		String connectionsPerAgentCode = epElement.getChildText("ConnectionsPerAgentCode"); //SUPPRESS CHECKSTYLE
		if( connectionsPerAgentCode != null) ep.setConnectionsPerAgentCode(connectionsPerAgentCode);

		String connectionsRangeCode = epElement.getChildText("ConnectionsRangeCode"); //SUPPRESS CHECKSTYLE
		if( connectionsRangeCode != null) ep.setConnectionsRangeCode(connectionsRangeCode);

		String neighborLinkFractionCode = epElement.getChildText("NeighborLinkFractionCode"); //SUPPRESS CHECKSTYLE
		if( neighborLinkFractionCode != null) ep.setNeighborLinkFractionCode(neighborLinkFractionCode);

		String MCode = epElement.getChildText("MCode"); //SUPPRESS CHECKSTYLE
		if( MCode != null) ep.setMCode(MCode);

		String gisMapCode = epElement.getChildText("GisMapCode"); //SUPPRESS CHECKSTYLE
		if( gisMapCode != null) ep.setGisMapCode(gisMapCode);
	}

	private static Scale parseScale(Element scaleElement, String unitSystem) {
		Scale result = new Scale();
		parseAnimationLayer(result, scaleElement);

		// A malformed number is logged and skipped, so the Scale keeps its default for that field.
		// ScaleType and LengthUnits are different: their lookups throw on an unknown name.
		String length = scaleElement.getChildText("Length");
		if (length != null)
			try {
				result.setLength(Double.parseDouble(length));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}

		String rotation = scaleElement.getChildText("Rotation");
		if (rotation != null)
			try {
				result.setRotation(Float.parseFloat(rotation));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}

		String scaleType = scaleElement.getChildText("ScaleType");
		if (scaleType != null)
			result.setScaleType(RulerScaleTypeEnum.valueOf(scaleType));

		String modelLength = scaleElement.getChildText("ModelLength");
		if (modelLength != null)
			try {
				result.setModelLength(Double.parseDouble(modelLength));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}

		String lengthUnitsEnum = scaleElement.getChildText("LengthUnits");

		if (lengthUnitsEnum != null) {
			// Files from 7.0.x store combined unit names such as METER_FOOT, which are resolved
			// against the unit system. Exactly 7.1.0 may hold either form, so a failed enum lookup
			// falls back to the combined names. For other versions, or when alpVersion is null, an
			// unknown name is rethrown.
			if (alpVersion != null
					&& (alpVersion.compareTo(ALPVersion.get(7, 0, 0)) >= 0 && alpVersion.compareTo(ALPVersion.get(7, 1, 0)) < 0)) {
				result.setLengthUnits(parseLengthUnits(unitSystem, lengthUnitsEnum));
			} else {
				try {
					result.setLengthUnits(LengthUnits.valueOf(lengthUnitsEnum));
				} catch (IllegalArgumentException iae) { //SUPPRESS CHECKSTYLE
					if (alpVersion == null || alpVersion.compareTo(ALPVersion.get(7, 1, 0)) != 0) {
						throw iae;
					}
					result.setLengthUnits(parseLengthUnits(unitSystem, lengthUnitsEnum));
				}
			}
		}

		String scale = scaleElement.getChildText("Scale");
		if (scale != null)
			try {
				result.setScale(Double.parseDouble(scale));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}
		
		String inheritedFromParentAgentType = scaleElement.getChildText("InheritedFromParentAgentType");
		if (inheritedFromParentAgentType != null)
			result.setInheritedFromParentAgentType(Boolean.parseBoolean(inheritedFromParentAgentType));

		return result;
	}

	private static LengthUnits parseLengthUnits(String unitSystem, String lengthUnitsEnum) {
		// A null unit system counts as metric, and only "US_CUSTOMARY" selects the other half of
		// each pair. For example, "KILOMETER_MILE" under US_CUSTOMARY gives MILE, and under any
		// other value gives KILOMETER. Any other name throws, and on the 7.1.0 path that exception
		// reaches the caller.
		boolean metric = unitSystem == null ? true : !"US_CUSTOMARY".equals(unitSystem);
		if (centimeterInchUnit.equals(lengthUnitsEnum))
			return metric ? LengthUnits.CENTIMETER : LengthUnits.INCH;

		if ("KILOMETER_MILE".equals(lengthUnitsEnum))
			return metric ? LengthUnits.KILOMETER : LengthUnits.MILE;

		if ("METER_FOOT".equals(lengthUnitsEnum))
			return metric ? LengthUnits.METER : LengthUnits.FOOT;

		throw new IllegalArgumentException();
	}
	/**
	 * Updates the equation style of all given stocks
	 */
	private static void updateStockEquationStyles(Collection<StockVariable> stockVariables) {
		for (StockVariable stockVariable: stockVariables) {
			stockVariable.setEquationStyle(SDUtils.getEquationStyle(stockVariable));
		}
	}

	/**
	 * Replaces each FlowAuxVariable with a Flow or an AuxVariable and turns plain dependence
	 * connections into Links. Returns every stock touched along the way, so the caller can refresh
	 * their equation styles. Both map and result are changed in place. Each new element goes into
	 * map under its own id.
	 */
	private static Collection<StockVariable> convertFlowDependencies(List<FlowAuxVariable> flowAUXs, Set<FlowStockDependenceConnection> flowStockConnections, Set<PlainDependenceConnection> dependenceConnections, Map<Long, IConnectable> map, List<AbstractModelElement> result) { //SUPPRESS CHECKSTYLE
		Collection<StockVariable> stockVariables = new HashSet<>();
		for (FlowAuxVariable flowAUX : flowAUXs) {
			if (flowAUX.isFlow()) {
				// The number of flow-stock connections whose source is this flow decides the
				// outcome. Zero gives an AuxVariable. One gives a Flow with one open end. Two in
				// opposite directions give a Flow between both stocks. Two in the same direction
				// give an AuxVariable. Three or more give one AuxVariable that carries all the
				// dependencies.
				List<FlowStockDependenceConnection> fsdcWithAux = new ArrayList<>();
				for (FlowStockDependenceConnection fsdc : flowStockConnections) {
					if (flowAUX.equals(fsdc.getSource()))
						fsdcWithAux.add(fsdc);
				}
				if (fsdcWithAux.size() == 0) {//SUPPRESS CHECKSTYLE
					// two stocks are missed, convert to AUX
					AuxVariable auxVariable = convertFlowToAuxVariable(flowAUX);
					map.put(auxVariable.getId(), auxVariable);
					result.add(auxVariable);
				} else if (fsdcWithAux.size() == 1) {
					// one stock is missed, assume that the existing stock should be altered
					boolean aux2stock = fsdcWithAux.get(0).isDirect();
					IConnectable source = null;
					IConnectable target = null;
					IConnectable stockVariable = fsdcWithAux.get(0).getTarget();
					stockVariables.add((StockVariable) stockVariable);
					if (aux2stock) {
						target = stockVariable;
					} else {
						source = stockVariable;
					}
					Flow flow = createFlowFromStocks(flowAUX, (StockVariable) source, (StockVariable) target);
					map.put(flow.getId(), flow);
					result.add(flow);
				} else if (fsdcWithAux.size() == 2) {
					// create flow using existing stocks
					boolean firstDirection = fsdcWithAux.get(0).isDirect();
					boolean secondDirection = fsdcWithAux.get(1).isDirect();
					if (firstDirection ^ secondDirection) {
						IConnectable in = null;
						IConnectable out = null;
						in = fsdcWithAux.get(firstDirection ? 1 : 0).getTarget();
						out = fsdcWithAux.get(firstDirection ? 0 : 1).getTarget();
						stockVariables.add((StockVariable) in);
						stockVariables.add((StockVariable) out);
						Flow flow = createFlowFromStocks(flowAUX, (StockVariable) in, (StockVariable) out);
						map.put(flow.getId(), flow);
						result.add(flow);
					} else {
						// cannot create the flow, two directional dependencies are not supported, convert to AUX
						AuxVariable auxVariable = convertFlowToAuxVariable(flowAUX);
						map.put(auxVariable.getId(), auxVariable);
						result.add(auxVariable);
					}
				} else if (fsdcWithAux.size() > 2) {
					// multiple dependencies are not supported, create single AUX variable with combined dependencies
					List<IConnectable> indirectVariables = new ArrayList<>();
					List<IConnectable> directVariables = new ArrayList<>();
					for (FlowStockDependenceConnection dc : fsdcWithAux) {
						IConnectable target = dc.getTarget();
						if (target instanceof StockVariable)
							stockVariables.add((StockVariable) target);
						if (dc.isDirect())
							directVariables.add(target);
						else
							indirectVariables.add(target);
					}
					AuxVariable auxVariable = convertFlowToAuxVariableWithLinks(flowAUX, indirectVariables, directVariables, result);
					map.put(auxVariable.getId(), auxVariable);
					result.add(auxVariable);
				}
			} else {
				// convert to normal AUX
				AuxVariable auxVariable = convertFlowToAuxVariable(flowAUX);
				map.put(auxVariable.getId(), auxVariable);
				result.add(auxVariable);
			}
		}
		// replace FlowAuxVariables with AuxVariables/Flows
		for (AbstractModelElement flowAux : flowAUXs)
			result.remove(flowAux);

		for (PlainDependenceConnection connection : dependenceConnections) {
			long sourceId = ((AbstractModelElement) connection.getSource()).getId();
			long targetId = ((AbstractModelElement) connection.getTarget()).getId();
			AbstractModelElement fromElement = findModelElementById(result, sourceId);
			if(fromElement instanceof StockVariable)
				stockVariables.add((StockVariable) fromElement);
			AbstractModelElement toElement = findModelElementById(result, targetId);
			if(toElement instanceof StockVariable)
				stockVariables.add((StockVariable) toElement);
			Set<String> ids = SDUtils.getIdentifiers(toElement);
			// A Link is made only when the target's identifiers name the source, and never when
			// the source is a CollectionVariable. Other dependence connections are dropped.
			if (ids == null || !ids.contains(fromElement.getName()) || (fromElement != null && fromElement instanceof CollectionVariable))
				continue;

			AbstractGraphicalElement[] sourceTarget = new AbstractGraphicalElement[2];
			LinkEndpointResolver.resolveEndpoints((AbstractGraphicalElement) fromElement, (AbstractGraphicalElement)toElement, sourceTarget);

			Link l = Link.createInstance((IConnectable) sourceTarget[0], (IConnectable) sourceTarget[1]);
			l.setLabel(new Label(l));
			ModelUtilities.setupLinkCoordinates(l);
			l.setHeight(connection.getHeight());
			l.setColor(ColorTools.convertTransparencyToColor(connection.getColor()));
			result.add(l);
		}
		// assign ids to shadows that have none
		for (StockVariable sv : stockVariables) {
			for (OMShadow sh: sv.getShadows()) {
				if (sh.getId() == 0) {
					sh.setId(IdGenerator.getId());
				}
			}
		}
		return stockVariables;
	}

	/**
	 * Walks Groups and Levels depth-first and collects only EmbeddedObjectPresentation instances
	 * that are also in empPresentations, in layer order. Groups and Levels are never added
	 * themselves. An element met twice is added twice.
	 */
	private static void collectEmbeddedPresentations(List<? extends OMAbstractModelElement> aEmbeddedPresentationsRegion,
			Set<EmbeddedObjectPresentation> empPresentations, List<AbstractModelElement> storedEmbeddedPresentations) {
		for (OMAbstractModelElement layerElement : aEmbeddedPresentationsRegion) {
			if (layerElement instanceof Group) {
				Group group = (Group) layerElement;
				collectEmbeddedPresentations(group.getAnimationLayerElements(), empPresentations,
						storedEmbeddedPresentations);
			} else if (layerElement instanceof Level) {
				Level level = (Level) layerElement;
				collectEmbeddedPresentations(level.getAnimationLayerElements(), empPresentations,
						storedEmbeddedPresentations);
			} else if (layerElement instanceof EmbeddedObjectPresentation && empPresentations.contains(layerElement)) {
				storedEmbeddedPresentations.add((AbstractModelElement) layerElement);
			}
		}
	}

	@SuppressWarnings("unused")
	public static void processConnectivityElements(@SuppressWarnings("unused") Model model,
			Element aElement,
			List<AbstractModelElement> aResult,
			AtomicBoolean aCanStore) {
		Element connectElement = aElement.getChild("Connectivity");
		if (connectElement == null)
			return;
		// On the Personal product, the first Database child stops this loop before anything is
		// added, so no databases load and aCanStore becomes false. With no Database children,
		// aCanStore is left untouched.
		boolean isPersonal = ObjectModelSerializerImpl.getProduct().equals(Product.Personal);
		// The casts are needed because JDOM's getChildren returns a raw List.
		for (Element dbElement : (List<Element>)connectElement.getChildren("Database")) {
			if (isPersonal) {
				aCanStore.set(false);
				break;
			}
			aResult.add(processDatabaseElement(dbElement));
		}
		// Every product other than University and Professional counts as light, including
		// Personal.
		boolean isLight = ObjectModelSerializerImpl.getProduct().equals(Product.University) || ObjectModelSerializerImpl.getProduct().equals(Product.Professional) ? false : true;
		// On light products, queries, key-value tables, inserts and updates are never loaded. The
		// presence of any one of them clears aCanStore.
		for (Element qElement : (List<Element>)connectElement.getChildren("Query")) {
			if (isLight) {
				aCanStore.set(false);
				break;
			}
			aResult.add(processQueryElement(qElement));
		}
		for (Element kvtElement : (List<Element>)connectElement.getChildren("KeyValueTable")) {
			if (isLight) {
				aCanStore.set(false);
				break;
			}
			aResult.add(processKeyValueTableElement(kvtElement));
		}
		for (Element qElement : (List<Element>)connectElement.getChildren("Insert")) {
			if (isLight) {
				aCanStore.set(false);
				break;
			}
			aResult.add(processInsertElement(qElement));
		}
		for (Element qElement : (List<Element>)connectElement.getChildren("Update")) {
			if (isLight) {
				aCanStore.set(false);
				break;
			}
			aResult.add(processUpdateElement(qElement));
		}
		// Text and Excel files are loaded whatever the product is, and they never touch aCanStore.
		for (Element qElement : (List<Element>)connectElement.getChildren("TextFile")) {
			aResult.add(processTextFileElement(qElement));
		}
		for (Element qElement : (List<Element>)connectElement.getChildren("ExcelFile")) {
			aResult.add(processExcelFileElement(model, qElement));
		}
	}

	private static AbstractModelElement processTextFileElement(Element aElement) {
		TextFile textFile = new TextFile();
		parseAGEAttributes(textFile, aElement);
		final String queryType = aElement.getChildText("FileType");
		if (queryType != null) {
			// valueOf needs the exact enum constant name and throws IllegalArgumentException on
			// any other text.
			textFile.setType(TextFileTypeEnum.valueOf(queryType));
		}
		final String fileMode = aElement.getChildText("FileMode");
		if (fileMode != null) {
			textFile.setMode(FileModeEnum.valueOf(fileMode));
		}
		final String charsetName = aElement.getChildText("CharsetName");
		// Only the literal text "null" is skipped. A missing CharsetName child still reaches the
		// setter, as a Java null.
		if (!"null".equals(charsetName))
			textFile.setCharsetName(charsetName);
		String separatorsText = aElement.getChildText("Separators");
		if (separatorsText != null) {
			// Each character becomes one separator. For example, ",;" gives the two separators ','
			// and ';', and empty text gives an empty array.
			char[] separators = separatorsText.toCharArray();
			textFile.setSeparators(separators);
		}
		// Url is set even when the child is missing, in which case it is set to null.
		textFile.setUrl(aElement.getChildText("Url"));
		Element resourceRefElement = aElement.getChild("ResourceReference");
		if (resourceRefElement != null) {
			textFile.setResourceReference(processResourceReference(resourceRefElement));
		}
		return textFile;
	}

	private static AbstractModelElement processExcelFileElement(@SuppressWarnings("unused") Model model, Element aElement) {
		ExcelFile excelFile = new ExcelFile();
		parseAGEAttributes(excelFile, aElement);
		Element resourceRefElement = aElement.getChild("ResourceReference");
		if (resourceRefElement != null) {
			excelFile.setResourceReference(processResourceReference(resourceRefElement));
		}
		// Each flag is set only when its child exists, so a missing child leaves the ExcelFile's
		// value as constructed.
		final String saveInSnapshot = aElement.getChildText("SaveInSnapshot");
		if (saveInSnapshot != null) {
			excelFile.setSaveInSnapshot(Boolean.parseBoolean(saveInSnapshot));
		}
		final String loadOnStartup = aElement.getChildText("LoadOnStartup");
		if (loadOnStartup != null) {
			excelFile.setLoadOnStartup(Boolean.parseBoolean(loadOnStartup));
		}
		final String saveOnDispose = aElement.getChildText("SaveOnDispose");
		if (saveOnDispose != null) {
			excelFile.setSaveOnDispose(Boolean.parseBoolean(saveOnDispose));
		}
		return excelFile;
	}

	private static AbstractModelElement processUpdateElement(Element aElement) {
		Update update = new Update();
		parseTableStatement(aElement, update);
		update.setKeyColumn(aElement.getChildText("KeyColumnName"));

		for (Element map : (List<Element>)aElement.getChildren("MappingTable")) {
			MappingTable mappingTable = new MappingTable();
			// Mapping tables and their pairs keep document order. A missing First or Second is
			// stored as null in the pair.
			update.addMappingTable(mappingTable);
			mappingTable.setKeyValue(map.getChildText("KeyValue"));
			for (Element mapPair : (List<Element>)map.getChildren("MapPair")) {
				String first = mapPair.getChildText("First");
				String second = mapPair.getChildText("Second");
				mappingTable.addMappingPair(new Pair<>(first, second));
			}
		}
		return update;
	}

	private static AbstractModelElement processInsertElement(Element aElement) {
		Insert insert = new Insert();
		parseTableStatement(aElement, insert);

		for (Element mapPair : (List<Element>)aElement.getChildren("MapPair")) {
			String first = mapPair.getChildText("First");
			String second = mapPair.getChildText("Second");
			insert.addMappingPair(new Pair<>(first, second));
		}
		return insert;
	}

	private static AbstractModelElement processKeyValueTableElement(Element aElement) {
		KeyValueTable keyValueTable = new KeyValueTable();
		parseTableStatement(aElement, keyValueTable);
		keyValueTable.setKeyColumnName(convertColumnText(aElement.getChildText("KeyColumnName")));
		keyValueTable.setValueColumnName(convertColumnText(aElement.getChildText("ValueColumnName")));
		keyValueTable.setKeyColumnType(convertColumnText(aElement.getChildText("KeyColumnType")));
		keyValueTable.setValueColumnType(convertColumnText(aElement.getChildText("ValueColumnType")));
		return keyValueTable;
	}

	private static AbstractModelElement processQueryElement(Element aElement) {
		Query query = new Query();
		parseTableStatement(aElement, query);
		final String queryType = aElement.getChildText("QueryType");
		// QueryType is required. A missing child makes valueOf throw NullPointerException.
		// MappingType below behaves the same way.
		query.setQueryType(QueryTypeEnum.valueOf(queryType));
		String sqlStatement = aElement.getChildText("SqlStatement");
		query.setSqlStatement(sqlStatement);
		// parseBoolean treats a missing child or any text other than "true" (ignoring case) as
		// false. The same applies to ExecuteOnStartup.
		query.setMapping(Boolean.parseBoolean(aElement.getChildText("IsMapping")));
		final String mappingType = aElement.getChildText("MappingType");
		query.setMappingType(QueryMappingTypeEnum.valueOf(mappingType));
		query.setEmbeddedObjectReference(processItemReference(aElement.getChild("EmbeddedObjectReference")));
		query.setCollectionReference(processItemReference(aElement.getChild("CollectionReference")));

		for (Element mapPair : (List<Element>)aElement.getChildren("MapPair")) {
			String first = mapPair.getChildText("First");
			String second = mapPair.getChildText("Second");
			query.addMappingPair(new Pair<>(first, second));
		}
		query.setExecuteOnStartup(Boolean.parseBoolean(aElement.getChildText("ExecuteOnStartup")));
		return query;
	}

	/**
	 * This is the shared part of Query, KeyValueTable, Insert and Update: common attributes plus
	 * the database code and table name.
	 */
	private static void parseTableStatement(Element aElement, TableStatementElement aTableStatementElement) {
		parseAGEAttributes(aTableStatementElement, aElement);
		aTableStatementElement.setDatabaseCode(aElement.getChildText("DatabaseCode"));
		aTableStatementElement.setTableName(aElement.getChildText("TableName"));
	}

	public static Database processDatabaseElement(Element aElement) {

		Database database = new Database();
		parseAGEAttributes(database, aElement);

		final String databaseType = aElement.getChildText("DatabaseType");
		// DatabaseType is required. A missing child throws NullPointerException and unknown text
		// throws IllegalArgumentException.
		database.setDatabaseType(DatabaseTypeEnum.valueOf(databaseType));

		final String connectionURL = aElement.getChildText("ConnectionURL");
		database.setConnectionURL(connectionURL);

		final String connectOnStartup = aElement.getChildText("ConnectOnStartup");
		database.setConnectOnStartup(Boolean.parseBoolean(connectOnStartup));

		String databaseName = aElement.getChildText("DatabaseName");
		database.setDatabaseName(databaseName);

		Element resourceRefElement = aElement.getChild("ResourceReference");
		if (resourceRefElement != null) {
			database.setResourceReference(processResourceReference(resourceRefElement));
		}

		database.setHost(aElement.getChildText("Host"));
		String jdbcDriverClassName = aElement.getChildText("JdbcDriverClassName");
		// The JDBC-ODBC bridge driver name is never stored, so the Database keeps the driver it
		// had after construction.
		if (jdbcDriverClassName != null && !jdbcDriverClassName.equals("sun.jdbc.odbc.JdbcOdbcDriver")) {
			database.setJdbcDriverClassName(jdbcDriverClassName);
		}

		database.setLogin(aElement.getChildText("Login"));
		database.setPassword(aElement.getChildText("Password"));

		String testDate = aElement.getChildText("TestDate");
		if (testDate != null) {
			// TestDate holds milliseconds since the epoch, and non-numeric text throws
			// NumberFormatException. TestStatus is read only when a TestDate exists.
			database.setTestDate(new Date(Long.parseLong(testDate)));
			database.setTestStatus(aElement.getChildText("TestStatus"));
		}

		return database;
	}

	/**
	 * Common properties for agents
	 */
	private static void parseAgentProperties(AgentProperties aAgentProperties, Element aElement,
			@SuppressWarnings("unused") AtomicBoolean aCanStore) {
		// Every property here is optional. A missing child leaves the existing value in
		// aAgentProperties.
		String spaceType = aElement.getChildText("SpaceType");
		if (spaceType != null) {
			aAgentProperties.setSpaceType(SpaceTypeEnum.valueOf(spaceType));
		}
		String rotateAnimationTowardsMovement = aElement.getChildText("RotateAnimationTowardsMovement");
		if (rotateAnimationTowardsMovement != null) {
			aAgentProperties.setRotateAnimationTowardsMovement(Boolean.parseBoolean(rotateAnimationTowardsMovement));
		}
		String rotateAnimationVertically = aElement.getChildText("RotateAnimationVertically");
		if (rotateAnimationVertically != null) {
			aAgentProperties.setRotateAnimationVertically(Boolean.parseBoolean(rotateAnimationVertically));
		}
		String latitudeCode = aElement.getChildText("LatitudeCode");
		if (latitudeCode != null) {
			aAgentProperties.setLatitudeCode(latitudeCode);
		}
		String environmentDefinesInitialLocation = aElement.getChildText("EnvironmentDefinesInitialLocation");
		if (environmentDefinesInitialLocation != null) {
			aAgentProperties.setEnvironmentDefinesInitialLocation(Boolean.parseBoolean(environmentDefinesInitialLocation));
		}
		String xCode = aElement.getChildText("XCode");
		if (xCode != null) {
			aAgentProperties.setXCode(xCode);
		}
		String yCode = aElement.getChildText("YCode");
		if (yCode != null) {
			aAgentProperties.setYCode(yCode);
		}
		String zCode = aElement.getChildText("ZCode");
		if (zCode != null) {
			aAgentProperties.setZCode(zCode);
		}
		String columnCode = aElement.getChildText("ColumnCode");
		if (columnCode != null) {
			aAgentProperties.setColumnCode(columnCode);
		}
		String rowCode = aElement.getChildText("RowCode");
		if (rowCode != null) {
			aAgentProperties.setRowCode(rowCode);
		}
		String latCode = aElement.getChildText("LatitudeCode");
		if (latCode != null) {
			aAgentProperties.setLatitudeCode(latCode);
		}
		String lonCode = aElement.getChildText("LongitudeCode");
		if (lonCode != null) {
			aAgentProperties.setLongitudeCode(lonCode);
		}

		// A null result, meaning no VelocityCode child, leaves the current velocity unchanged.
		ICodeUnitValue velocityCode = processVelocityCode(aElement.getChild("VelocityCode"));

		if (velocityCode != null) {
			aAgentProperties.setVelocityCode(velocityCode);
		}
		String onArrival = aElement.getChildText("OnArrival");
		if (onArrival != null) {
			aAgentProperties.setOnArrival(onArrival);
		}
		String onEnterFlowchartBlock = aElement.getChildText("OnEnterFlowchartBlock");
		if (onEnterFlowchartBlock != null) {
			aAgentProperties.setOnEnterFlowchartBlock(onEnterFlowchartBlock);
		}
		String onExitFlowchartBlock = aElement.getChildText("OnExitFlowchartBlock");
		if (onExitFlowchartBlock != null) {
			aAgentProperties.setOnExitFlowchartBlock(onExitFlowchartBlock);
		}
		String onSeizeResource = aElement.getChildText("OnSeizeResource");
		if (onSeizeResource != null) {
			aAgentProperties.setOnSeizeResource(onSeizeResource);
		}
		String onReleaseResource = aElement.getChildText("OnReleaseResource");
		if (onReleaseResource != null) {
			aAgentProperties.setOnReleaseResource(onReleaseResource);
		}

		// AfterStepCode is stored through setOnStepCode.
		String afterStepCode = aElement.getChildText("AfterStepCode");
		if (afterStepCode != null) {
			aAgentProperties.setOnStepCode(afterStepCode);
		}
		String beforeStepCode = aElement.getChildText("BeforeStepCode");
		if (beforeStepCode != null) {
			aAgentProperties.setBeforeStepCode(beforeStepCode);
		}
	}

	/**
	 * Returns null when the element is absent.
	 */
	private static ICodeUnitValue<?, SpeedUnits> processVelocityCode(Element aElement) {
		if (aElement == null) {
			return null;
		}
		// Files whose version is older than ALP_VERSION_713 hold velocity as plain code text,
		// which is wrapped here in meters per second. A null alpVersion is read in the current
		// format.
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_713) < 0) {
			String code = aElement.getText();
			// Files older than ALP_VERSION_700 with a GIS space type take the code from the
			// sibling VelocityGISCode child instead. Both children are read from the parent
			// element.
			if (alpVersion.compareTo(ALPVersion.ALP_VERSION_700) < 0 && "GIS".equals(aElement.getParentElement().getChildText("SpaceType"))) {
				code = aElement.getParentElement().getChildText("VelocityGISCode");
			}
			return new CodeUnitValue(code, SpeedUnits.MPS);
		}
		return (ICodeUnitValue) parseCodeValueByClass(aElement);
	}

	private static void parseActiveObjectClassSettings(Model model, ActiveObjectClass aoc, Element aPropertiesElement) {
		String autocreate = aPropertiesElement.getChildText("AutoCreate");
		if (autocreate != null) {
			aoc.setAutocreate(Boolean.parseBoolean(autocreate));
		}
		String samplesToKeep = aPropertiesElement.getChildText("SamplesToKeep");
		if (samplesToKeep != null) {
			// Non-numeric text throws NumberFormatException.
			aoc.setSamplesToKeep(Long.parseLong(samplesToKeep));
		}
		parseRecurringEventProperties(model, aoc.getDatasetsUpdateTimeProperties(), aPropertiesElement);
	}

	private static void processPresentables(Element element, List<AbstractModelElement> result,
			Map<Long, EmbeddedObjectPresentation> aEmbeddedObjectPresentations,
			Map<Window3D, String> aDynamicViewWindowMap, String aName, AtomicBoolean aCanStore, List<Pair<Element, AbstractModelElement>> aCleanupList) {
		// No import log and no root model are passed here.
		processPresentableElements(element, result, aEmbeddedObjectPresentations, aDynamicViewWindowMap, aName, aCanStore, aCleanupList, null, null);
	}

	public static void processPresentableElements(Element element, List<AbstractModelElement> result,
			Map<Long, EmbeddedObjectPresentation> aEmbeddedObjectPresentations,
			Map<Window3D, String> aDynamicViewWindowMap, String aName, AtomicBoolean aCanStore, List<Pair<Element, AbstractModelElement>> aCleanupList, List<ImportLogEntry> log, Model root) {

		// Presentation and Shapes are both optional. A missing section contributes nothing.
		List<Element> wrappers = Collections.emptyList();
		final Element presEl = element.getChild("Presentation");
		if (presEl != null) {
			wrappers = presEl.getChildren();
		}
		List<Element> markup = Collections.emptyList();
		final Element shapeEl = element.getChild("Shapes");
		if (shapeEl != null) {
			markup = shapeEl.getChildren();
		}
		// Shapes children are visited before Presentation children, so they reach result first.
		Iterator<Element> iter = new MultiListIterator(new Iterable[]{markup, wrappers});
		while (iter.hasNext()) {
			Element child = iter.next();

			// The order of attempts is createShape, then createControl (only for Control
			// children), then createChart. The first non-null result is kept.
			AbstractAnimationLayerElement shape = createShape(child, aEmbeddedObjectPresentations, aDynamicViewWindowMap, aName, aCanStore, log, root, aCleanupList);
			if (shape == null && child.getName().equals("Control")) {
				shape = createControl(child, aCanStore, aDynamicViewWindowMap, result);
			}

			if (shape == null) {
				shape = createChart(child, root);
			}

			if (shape != null) {
				result.add(shape);
				continue;
			}
			// A Level reaches here only if none of the factories above handled it.
			if (child.getName().equals(Level.class.getSimpleName())) {
				createLevel(child, result, aEmbeddedObjectPresentations, aDynamicViewWindowMap, aName, aCanStore, aCleanupList, log, root);
				continue;
			}
			// Whatever is still unhandled falls through to the generic graphical element reader.
			readGraphicalElement(child, result, aCleanupList, aCanStore, log);
		}
		// Controls are read after all presentation and shape children. Unsupported ones are logged
		// and skipped.
		Element analysisElements = element.getChild("Controls");
		if (analysisElements != null) {
			for (Element controlElement : (List<Element>)analysisElements.getChildren("Control")) {
				Control control = createControl(controlElement, aCanStore, aDynamicViewWindowMap, result);
				if (control == null) {
					ErrorHandlingUtils.log("ObjectModelSerializerImpl.processChartElements(): unsupported analysis element: " + controlElement.getName());
				} else {
					result.add(control);
				}
			}
		}
		// Markup elements are read after controls, followed by the remaining elements, so they
		// come last in result.
		processMarkupElements(element, result, aCleanupList, aCanStore);
		processChartElements(root, element, result);
	}

	@Deprecated
	private static void processMarkupElements(Element element, List<AbstractModelElement> result,
			List<Pair<Element, AbstractModelElement>> aCleanupList, AtomicBoolean aCanStore) {
		Element markupElement = element.getChild("MarkupElements");
		if (markupElement != null) {
			for (Element markup : (List<Element>)markupElement.getChildren()) {
				readGraphicalElement(markup, result, aCleanupList, aCanStore, null);
			}
		}
	}

	/**
	 * Loads view areas from the stored model into the given list
	 * @param element containing view areas info
	 * @param aResult destination for loaded view areas
	 */
	public static void processAreaElements(Element element, List<AbstractModelElement> aResult) {
		List<Element> elements = Collections.emptyList();
		Element areasElement = element.getChild("Areas");
		if (areasElement != null) {
			elements = areasElement.getChildren();
		}
		for (Element viewAreaElement : elements) {
			ViewArea viewArea = processViewArea(viewAreaElement);
			if (viewArea != null) {
				aResult.add(viewArea);
			}
		}
	}

	private static ViewArea processViewArea(Element element) {
		ViewArea result = new ViewArea();
		parseAGEAttributes(result, element);
		Element titleEl = element.getChild("Title");
		// parseAGEAttributes must run first so the name is available as the default title. A Title
		// child with empty text yields an empty title, not the name.
		if (titleEl == null) {
			result.setTitle(result.getName());
		} else {
			String title = titleEl.getText();
			if (title != null) {
				result.setTitle(title);
			}
		}
		String width = element.getChildText("Width");
		if (width != null) {
			// Width and Height are optional. Unparseable text throws NumberFormatException.
			result.setWidth(Double.parseDouble(width));
		}
		String height = element.getChildText("Height");
		if (height != null) {
			result.setHeight(Double.parseDouble(height));
		}
		return result;
	}

  /**
   * Appends one data element per supported child of AnalysisData, in document order. If
   * AnalysisData is absent, the list is left unchanged. Unknown child names are reported to stderr
   * and skipped.
   */
  public static void processAnalysisDataElements(final Model model, final Element child, List<AbstractModelElement> list) {
    final Element child2 = child.getChild("AnalysisData");
    if (child2 != null) {
      final List<Element> children = child2.getChildren();
      for (final Object next : children) {
        final String name = ((Element)next).getName();
        AbstractDataElement abstractDataElement;
        String childText;
        if (name.equals("DataSet")) {
          final DataSet dataSet = new DataSet();
          childText = ((Element)next).getChildText("SamplesToKeep");
          try {
        	  // Long.parseLong and Integer.parseInt also throw NumberFormatException for a missing
        	  // child (null text). So an absent or malformed number leaves the setter uncalled and
        	  // the default value in place.
        	  dataSet.setSamplesToKeep(Long.parseLong(childText));
          }
          catch (NumberFormatException ex) {
            ex.printStackTrace();
          }
          abstractDataElement = dataSet;
        }
        else if (name.equals("Statistics")) {
          final Statistics statistics = new Statistics();
          // Boolean.parseBoolean returns false for null or anything other than "true" (any case),
          // so a missing flag reads as false.
          statistics.setDiscrete(Boolean.parseBoolean(((Element)next).getChildText("Discrete")));
          statistics.setValueCode(((Element)next).getChildText("ValueCode"));
          abstractDataElement = statistics;
        }
        else if (name.equals("HistogramData")) {
          final HistogramData histogramData = new HistogramData();
          histogramData.setValue(((Element)next).getChildText("Value"));
          try {
            histogramData.setNumberOfIntervals(Integer.parseInt(((Element)next).getChildText("NumberOfIntervals")));
          }
          catch (NumberFormatException ex2) {
            ex2.printStackTrace();
          }
          histogramData.setMinMaxAutodetect(Boolean.parseBoolean(((Element)next).getChildText("MinMaxAutodetect")));
          histogramData.setRangeMinExpression(((Element)next).getChildText("RangeMinExpression"));
          histogramData.setRangeMaxExpression(((Element)next).getChildText("RangeMaxExpression"));
          histogramData.setInitialIntervalSize(((Element)next).getChildText("InitialIntervalSize"));
          histogramData.setCalculateCDF(Boolean.parseBoolean(((Element)next).getChildText("CalculateCDF")));
          histogramData.setCalculatePercentiles(Boolean.parseBoolean(((Element)next).getChildText("CalculatePercentiles")));
          try {
            histogramData.setLowPercent(Integer.parseInt(((Element)next).getChildText("LowPercent")));
          }
          catch (NumberFormatException ex3) {
            ex3.printStackTrace();
          }
          try {
        	  histogramData.setHighPercent(Integer.parseInt(((Element)next).getChildText("HighPercent")));
          }
          catch (NumberFormatException ex4) {
        	  ex4.printStackTrace();
          }
          childText = ((Element)next).getChildText("Title");
          if (childText != null) {
        	  histogramData.setTitle(childText);
          }
          abstractDataElement = histogramData;
        }
        else if (name.equals("Histogram2DData")) {
          final Histogram2DData histogram2DData = new Histogram2DData();
          final String childText2 = ((Element)next).getChildText("HorizontalIntervals");
          try {
        	  histogram2DData.setHorizontalIntervals(Integer.parseInt(childText2));
          }
          catch (NumberFormatException ex5) {
        	  ex5.printStackTrace();
          }
          final String childText3 = ((Element)next).getChildText("VerticalIntervals");
          try {
        	  histogram2DData.setVerticalIntervals(Integer.parseInt(childText3));
          }
          catch (NumberFormatException ex6) {
        	  ex6.printStackTrace();
          }
          histogram2DData.setVerticalRangeFromExpression(((Element)next).getChildText("VerticalRangeFromExpression"));
          histogram2DData.setVerticalRangeToExpression(((Element)next).getChildText("VerticalRangeToExpression"));
          histogram2DData.setHorizontalRangeFromExpression(((Element)next).getChildText("HorizontalRangeFromExpression"));
          histogram2DData.setHorizontalRangeToExpression(((Element)next).getChildText("HorizontalRangeToExpression"));
          final List children2 = ((Element)next).getChildren("Envelope");
          final double[] envelopes = new double[children2.size()];
          final ListIterator<Element> listIterator = children2.listIterator();
          while (listIterator.hasNext()) {
            final String text = listIterator.next().getText();
            // previousIndex() after next() is the index of the element just returned, so envelopes
            // keep document order. A non-numeric Envelope is not caught here, so its
            // NumberFormatException leaves the whole method and no later elements are read.
            envelopes[listIterator.previousIndex()] = Double.parseDouble(text);
          }
          histogram2DData.setEnvelopes(envelopes);
          abstractDataElement = histogram2DData;
        }
        else {
          System.err.println(new StringBuilder("ObjectModelSerializerImpl.processAnalysisDataElements(): unsupported analysis element: ").append(name).toString());
          // Skips the attribute parsing below, so nothing half-built is added to the list.
          continue;
        }
       
        parseAGEAttributes(abstractDataElement, ((Element)next));
        parseDataUpdatingAttributes(model, abstractDataElement, ((Element)next));
        // Axis expressions and FreezeXAxis are applied only when the element is present, so absent
        // ones keep the element's defaults.
        if (abstractDataElement instanceof AxisDataElement) {
          final AxisDataElement axisDataElement = (AxisDataElement)abstractDataElement;
          childText = ((Element)next).getChildText("FreezeXAxis");
          if (childText != null) {
        	  axisDataElement.setFreezeXAxis(Boolean.parseBoolean(childText));
          }
          final String horizontalAxisExpression = ((Element)next).getChildText("HorizontalAxisExpression");
          if (horizontalAxisExpression != null) {
        	  axisDataElement.setHorizontalAxisExpression(horizontalAxisExpression);
          }
          final String childText4 = ((Element)next).getChildText("VerticalAxisExpression");
          if (childText4 != null) {
        	  axisDataElement.setVerticalAxisExpression(childText4);
          }
        }
        
        list.add(abstractDataElement);
      }
    }
  }

  /**
   * Builds one chart per child of Charts. Children that createChart does not recognize are logged
   * and left out of the list.
   */
  private static void processChartElements(final Model model, final Element element, List<AbstractModelElement> list) {
    final Element child = element.getChild("Charts");
    if (child != null) {
      for (final Object next : child.getChildren()) {
        final AbstractChart chart = createChart((Element)next, model);
        if (chart == null) {
          ErrorHandlingUtils.log(new StringBuilder("ObjectModelSerializerImpl.processChartElements(): unsupported analysis element: ").append(((Element)next).getName())
                  .toString());
        }
        else {
          list.add(chart);
        }
      }
    }
  }

  /**
   * Returns null for an unrecognized element name, without reading any common attributes. Enum
   * names are read with valueOf, which throws IllegalArgumentException for a name that is not a
   * constant.
   */
  private static AbstractChart createChart(Element element, Model model) {
    String name = element.getName();
    AbstractChart abstractChart = null;
    if (name.equals("Histogram")) {
      Histogram histogram = new Histogram();
      String text = element.getChildText("ShowPDF");
      if (text != null) {
        histogram.setShowPDF(Boolean.parseBoolean(text));
      }

      text = element.getChildText("ShowCDF");
      if (text != null) {
        histogram.setShowCDF(Boolean.parseBoolean(text));
      }

      text = element.getChildText("ShowMean");
      if (text != null) {
        histogram.setShowMean(Boolean.parseBoolean(text));
      }

      Element bars = element.getChild("Bars");
      if (bars != null) {
        parseBars(histogram.getBars(), bars);
      }

      List<Element> histograms = element.getChildren("HistogramDataExpression");
      if (histograms != null) {
        for (Element e : histograms) {
          histogram.addHistogramDataExpression(parseHistogramExpression(e));
        }
      }
      abstractChart = histogram;
    } else if (name.equals("Histogram2D")) {
      Histogram2D histogram2D = new Histogram2D();
      String text = element.getChildText("ShowType");
      if (text != null) {
        // Text that is not a ShowTypeEnum constant name throws here and aborts the chart.
        histogram2D.setShowType(ShowTypeEnum.valueOf(text));
      }

      List<Element> histograms = element.getChildren("HistogramDataExpression");
      if (histograms != null) {
        for (Element e : histograms) {
        	histogram2D.addHistogramDataExpression(parseColoredExpression(e));
        }
      }
      abstractChart = histogram2D;
    } else if (name.equals("BarChart")) {
      BarChart barChart = new BarChart();
      String text = element.getChildText("ScaleFromExpression");
      if (text != null) {
        barChart.setScaleFromExpression(text);
      }
      text = element.getChildText("ScaleToExpression");
      if (text != null) {
        barChart.setScaleToExpression(text);
      }
      text = element.getChildText("ScaleType");
      if (text != null) {
        barChart.setScaleType(ScaleTypeEnum.valueOf(text));
      }
      Element bars = element.getChild("Bars");
      if (bars != null) {
        parseBars(barChart.getBars(), bars);
      }
      abstractChart = barChart;
    } else if (name.equals("PieChart")) {
      PieChart pieChart = new PieChart();
      abstractChart = pieChart;
    } else if (name.equals("StackChart")) {
      StackChart stackChart = new StackChart();
      String text = element.getChildText("ScaleToExpression");
      if (text != null) {
        stackChart.setScaleToExpression(text);
      }
      text = element.getChildText("ScaleType");
      if (text != null) {
        stackChart.setScaleType(ScaleTypeEnum.valueOf(text));
      }
      Element bars = element.getChild("Bars");
      if (bars != null) {
        parseBars(stackChart.getBars(), bars);
      }
      abstractChart = stackChart;
    } else if (name.equals("Plot")) {
      Plot plot = new Plot();
      String text = element.getChildText("HorScaleType");
      if (text != null) {
        plot.setHorScaleType(ScaleTypeEnum.valueOf(text));
      }
      text = element.getChildText("HorScaleFromExpression");
      if (text != null) {
        plot.setHorScaleFromExpression(text);
      }
      text = element.getChildText("HorScaleToExpression");
      if (text != null) {
        plot.setHorScaleToExpression(text);
      }
      text = element.getChildText("SamplesToKeep");
      if (text != null) {
        // Unlike the data elements above, a malformed SamplesToKeep here is not caught and
        // propagates to the caller.
        plot.setSamplesToKeep(Long.parseLong(text));
      }
      abstractChart = plot;
    } else if (name.equals("TimePlot")) {
      TimePlot timePlot = new TimePlot();
      String text = element.getChildText("TimeWindowExpression");
      if (text != null) {
        timePlot.setTimeWindowExpression(text);
      }
      text = element.getChildText("SamplesToKeep");
      if (text != null) {
        timePlot.setSamplesToKeep(Long.parseLong(text));
      }
      text = element.getChildText("FillAreaUnderLine");
      if(text!=null) {
    	  timePlot.setFillAreaUnderLine(Boolean.parseBoolean(text));
      }else {
    	  // no fill when the property is absent
    	  timePlot.setFillAreaUnderLine(false);
      }
      abstractChart = timePlot;
    } else if (name.equals("TimeColorChart")) {
      TimeColorChart timeColorChart = new TimeColorChart();
      Element bars = element.getChild("Bars");
      if (bars != null) {
        parseBars(timeColorChart.getBars(), bars);
      }
      Element defaultColor = element.getChild("DefaultColor");
      if (defaultColor != null) {
        timeColorChart.setDefaultColor(parseFillColor(defaultColor));
      }
      // The stream is lazy, so parsing and conversion happen only in the forEach below, one
      // condition at a time in document order.
      List<Element> children = element.getChildren("ColorConditionExpression");
      if (children != null) {
        Stream<ColorMapping> colorMappings;
        // Projects older than ALP_VERSION_802 store color conditions as colored expressions, and
        // these are converted to ColorMapping. A null alpVersion is treated as the current format.
        if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_802) < 0) {
          colorMappings = children.stream()
                  .map(ActiveObjectClassSerializationUtil::parseColoredExpression)
                  .map(ActiveObjectClassSerializationUtil::toColorMapping);

        } else {
          colorMappings = children.stream()
                  .map(ActiveObjectClassSerializationUtil::parseColorMapping);
        }
        colorMappings
                .forEach(timeColorChart::addColorConditionExpression);
      }
      String text = element.getChildText("SamplesToKeep");
      if(text != null) {
    	  timeColorChart.setSamplesToKeep(Long.parseLong(text));
      }
      abstractChart = timeColorChart;
    } else if (name.equals("TimeStackChart")) {
      TimeStackChart timeStackChart = new TimeStackChart();
      String text = element.getChildText("VerScaleToExpression");
      if(text != null) {
    	  timeStackChart.setVerScaleToExpression(text);
      }
      text = element.getChildText("VerScaleType");
      if (text != null) {
    	  timeStackChart.setVerScaleType(ScaleTypeEnum.valueOf(text));
      }
      text = element.getChildText("SamplesToKeep");
      if(text != null) {
    	  timeStackChart.setSamplesToKeep(Long.parseLong(text));
      }
      abstractChart = timeStackChart;
    } else {
      return null;
    }
    // Common attributes are parsed only after the type-specific ones, and only for recognized
    // chart types. The time-window default below relies on AutoUpdate being set here.
    parseAGEAttributes(abstractChart, element);
    parseDataUpdatingAttributes(model, abstractChart, element);
    String text = element.getChildText("EmbeddedIcon");
    if (text != null) {
      abstractChart.setEmbeddedIcon(Boolean.parseBoolean(text));
    }
    text = element.getChildText("Width");
    if (text != null) {
      try {
        // A malformed Width is reported and the chart keeps its default width. Height below works
        // the same way.
        abstractChart.setWidth(Double.parseDouble(text));
      } catch (NumberFormatException e) {
        System.err.println("ObjectModelSerializerImpl: error when parsing Width property of AbstractChart");
      }
    }
    text = element.getChildText("Height");
    if (text != null) {
      try {
        abstractChart.setHeight(Double.parseDouble(text));
      } catch (NumberFormatException e) {
        System.err.println("ObjectModelSerializerImpl: error when parsing Height property of AbstractChart");
      }
    }
    text = element.getChildText("HeightCode");
    if (text != null) {
      abstractChart.setHeightCode(text);
    }
    text = element.getChildText("WidthCode");
    if (text != null) {
      abstractChart.setWidthCode(text);
    }
    Element backgroundColor = element.getChild("BackgroundColor");
    if (backgroundColor != null) {
      abstractChart.setBackgroundColor(parseFillColor(backgroundColor));
    }
    Element borderColor = element.getChild("BorderColor");
    if (borderColor != null) {
      abstractChart.setBorderColor(parseFillColor(borderColor));
    }
    text = element.getChildText("XCode");
    if (text != null) {
      abstractChart.setXCode(text);
    }
    text = element.getChildText("YCode");
    if (text != null) {
      abstractChart.setYCode(text);
    }
    text = element.getChildText("OnSelectionChangeCode");
    if (text != null) {
      abstractChart.setOnSelectionChangeCode(text);
    }
    text = element.getChildText("OnItemRemoveCode");
    if (text != null && !text.trim().isEmpty()) {
      String description = abstractChart.getDescription();
      // With text "x" and description "d", the result is "On item removal: x" + NL + NL + "d".
      // With no description, it is just "On item removal: x". Blank text leaves the description
      // untouched.
      description = description != null ? new StringBuilder(String.valueOf(StringUtilities.NL)).append(StringUtilities.NL).append(description).toString() : "";
      abstractChart.setDescription(new StringBuilder("On item removal: ").append(text).append(description).toString());
    }
    Element chartArea = element.getChild("ChartArea");
    if (chartArea != null) {
      parseChartArea(abstractChart.getChartArea(), chartArea);
    }
    Element legend = element.getChild("Legend");
    if (legend != null) {
      parseLegend(abstractChart.getLegend(), legend);
    }
    Element labels = element.getChild("Labels");
    if (labels != null) {
      parseLabels(abstractChart.getLabels(), labels);
    }
    text = element.getChildText("VisibleCode");
    if (text != null) {
      abstractChart.setVisibleCode(text);
    }
    ICodeValue iCodeValue = parseCodeValue(element.getChild("ReplicationCode"));
    if (iCodeValue != null) {
      abstractChart.setReplicationCode(iCodeValue);
    }
    text = element.getChildText("ShowLegend");
    if (text != null) {
      abstractChart.setShowLegend(Boolean.parseBoolean(text));
    }
    // Only one branch applies, so a chart gets either data items, plot series or time-chart
    // series, never more than one kind.
    if (abstractChart instanceof AbstractOrdinaryChart) {
      AbstractOrdinaryChart ordinaryChart = (AbstractOrdinaryChart) abstractChart;
      List<Element> children = element.getChildren("DataItem");
      if (children != null) {
        for (Element e : children) {
          ordinaryChart.addDataItem(parseDataItem(e));
        }
      }
    } else if (abstractChart instanceof AbstractPlot) {
      AbstractPlot abstractPlot = (AbstractPlot) abstractChart;
      text = element.getChildText("VerScaleFromExpression");
      if (text != null) {
        abstractPlot.setVerScaleFromExpression(text);
      }
      text = element.getChildText("VerScaleToExpression");
      if (text != null) {
        abstractPlot.setVerScaleToExpression(text);
      }
      text = element.getChildText("VerScaleType");
      if (text != null) {
        abstractPlot.setVerScaleType(ScaleTypeEnum.valueOf(text));
      }
      text = element.getChildText("DrawLine");
      if (text != null) {
        abstractPlot.setDrawLine(Boolean.parseBoolean(text));
      }
      text = element.getChildText("Interpolation");
      if (text != null) {
    	  abstractPlot.setInterpolation(InterpolationEnum.valueOf(text));
      }
      boolean drawLineParsed = false;
      boolean interpolationParsed = false;
      List<Element> exp = element.getChildren("DatasetExpression");
      if (exp != null) {
        for (Element e : exp) {
          abstractPlot.addDatasetExpression(parsePlotExpression(e, abstractPlot));
          // older projects may store draw line and interpolation per series;
          // these are now stored per diagram, so take them from the first series that has them
          text = e.getChildText("DrawLine");
          // Each flag stops later series from overwriting the first value found. Because this runs
          // after the chart-level DrawLine above, a value stored on a series overrides the
          // chart-level one.
          if (text != null  && !drawLineParsed) {
            abstractPlot.setDrawLine(Boolean.parseBoolean(text));
            drawLineParsed = true;
          }
          text = e.getChildText("Interpolation");
          if (text != null  && !interpolationParsed) {
            abstractPlot.setInterpolation(InterpolationEnum.valueOf(text));
            interpolationParsed = true;
          }
        }
      }

    } else if (abstractChart instanceof AbstractTimeChart) {
      AbstractTimeChart abstractTimeChart = (AbstractTimeChart) abstractChart;
      text = element.getChildText("TimeWindowExpression");
      if (text != null) {
        abstractTimeChart.setTimeWindowExpression(text);
      }
      List<Element> children = element.getChildren("DatasetExpression");
      if (children != null) {
        for (Element e : children) {
          abstractTimeChart.addDatasetExpression(parseColoredExpression(e));
        }
      }
    }
    // Checked separately from the branches above, because this interface is tested independently
    // of the class hierarchy.
    if (abstractChart instanceof ITimeChart) {
      ITimeChart iTimeChart = (ITimeChart) abstractChart;
      text = element.getChildText("TimeWindowsMovementType");
      if(text !=null) {
    	  iTimeChart.setTimeWindowsMovementType(TimeWindowsMovementTypeEnum.valueOf(text));
      } else {
    	  // This default depends on isAutoUpdate(), which parseDataUpdatingAttributes has already
    	  // set from AutoUpdate above. Moving that call below this block would make the default
    	  // ignore the stored AutoUpdate value.
    	  TimeWindowsMovementTypeEnum defaultMovement = abstractChart.isAutoUpdate() ? TimeWindowsMovementTypeEnum.MOVEMENT_WITH_DATA : TimeWindowsMovementTypeEnum.MOVEMENT_WITH_TIME;
    	  iTimeChart.setTimeWindowsMovementType(defaultMovement);
      }
      text = element.getChildText("TimeWindowUnits");
      if(text != null) {
    	  iTimeChart.setTimeWindowUnits(TimeoutUnitEnum.valueOf(text));
      }
      text = element.getChildText("LabelFormat");
      if(text != null) {
    	  // A custom format is read from CustomLabelFormat instead. If that child is absent, the
    	  // label format keeps its default.
    	  if("MODEL_DATE_CUSTOM".equals(text)) {
    		  text = element.getChildText("CustomLabelFormat");
    		  if(text != null) {
    			  iTimeChart.setLabelFormat(parseLabelFormat(text));
    		  }
    	  } else {
    		  iTimeChart.setLabelFormat(LabelFormatEnum.valueOf(text));
    	  }
      }
    }
    return abstractChart;
  }

  /**
   * Maps a custom date pattern to the nearest predefined format when labelFormats has no exact
   * entry. The checks are case-sensitive and "s" is tested first. For example, "dd HH:mm:ss" gives
   * HH_mm_ss, "dd.MM HH:mm" gives MODEL_DATE_DATE_AND_TIME, "HH:mm" gives MODEL_DATE_TIME_ONLY,
   * and "dd.MM.yyyy" gives MODEL_DATE_DATE_ONLY, because "MM" does not contain "m".
   */
  private static LabelFormatEnum parseLabelFormat(String format) {
	  LabelFormatEnum lfe = labelFormats.get(format);
	  if(lfe == null) {
		  // try to guess
		  if(format.contains("s")) {
			  lfe = LabelFormatEnum.HH_mm_ss;
		  } else if (format.contains("H") || format.contains("h") || format.contains("m")) {
			  if (format.contains("d")) {
				  lfe = LabelFormatEnum.MODEL_DATE_DATE_AND_TIME;
			  } else {
				  lfe = LabelFormatEnum.MODEL_DATE_TIME_ONLY;
			  }
		  } else {
			  lfe = LabelFormatEnum.MODEL_DATE_DATE_ONLY;
		  }
	  }
	 return lfe;
  }

/**
 * The new CodeValue is given colorMapping as its second argument, so the expression is attached to
 * the mapping that holds it.
 */
private static ColorMapping toColorMapping(ColoredExpression coloredExpression) {
    ColorMapping colorMapping = new ColorMapping();
    colorMapping.setColor(coloredExpression.getColor());
    colorMapping.setExpression(new CodeValue(coloredExpression.getExpression()));
    return colorMapping;
  }

  /**
   * Parses AutoUpdate, update time and Logging properties of {@link IDataUpdatingElement}
   */
  private static void parseDataUpdatingAttributes(Model model, IDataUpdatingElement iDataUpdatingElement, Element element) {
    String text = element.getChildText("AutoUpdate");
    if (text != null) {
      iDataUpdatingElement.setAutoUpdate(Boolean.parseBoolean(text));
    }
    parseRecurringEventProperties(model, iDataUpdatingElement.getUpdateTimeProperties(), element);
    parseBoolean(element, "Logging", iDataUpdatingElement::setLogging);
  }

	/**
	 * Reads event timing and accepts either the "Occurrence*" or the "FirstUpdate*" child names.
	 */
	private static void parseRecurringEventProperties(Model model, OMRecurringEventProperties properties,
			Element element)
	{
		// "FirstUpdate*" children are the older names of the "Occurrence*" ones
		String tmp = element.getChildText("OccurrenceAtTime");
		// The "Occurrence" name wins when present; the "FirstUpdate" name is read only when it is
		// absent.
		if (tmp != null)
		{
			properties.setOccurrenceAtTime(Boolean.parseBoolean(tmp));
		}
		else
		{
			tmp = element.getChildText("FirstUpdateAtTime");
			if (tmp != null)
				properties.setOccurrenceAtTime(Boolean.parseBoolean(tmp));
		}

		ICodeUnitValue<?, TimeUnits> timeValue = parseOccurrenceTimeCodeValue(model,
				element.getChild("OccurrenceTime"));
		if (timeValue != null)
		{
			properties.setOccurrenceTimeCode(timeValue);
		}
		else
		{
			// "FirstUpdateTime" has no unit of its own, so the model's time unit is assumed.
			tmp = element.getChildText("FirstUpdateTime");
			if (tmp != null)
			{
				properties.setOccurrenceTimeCode(new CodeUnitValue<>(tmp, TimeUnits.valueOf(modelTimeUnit(model))));
			}
		}

		// One try covers both date names. A malformed "OccurrenceDate" is reported and leaves the
		// date unset, and "FirstUpdateDate" is not tried after it. The value is milliseconds since
		// the epoch, so "0" gives the epoch start.
		try
		{
			tmp = element.getChildText("OccurrenceDate");
			if (tmp != null)
			{
				properties.setOccurrenceDate(new Date(Long.parseLong(tmp)));
			}
			else
			{
				tmp = element.getChildText("FirstUpdateDate");
				if (tmp != null)
				{
					properties.setOccurrenceDate(new Date(Long.parseLong(tmp)));
				}
			}
		}
		catch (NumberFormatException e)
		{
			System.err.println("ObjectModelSerializerImpl: error when parsing OccurrenceDate property of time properties (" +
					properties.getParent().getClass().getName() + ")");
		}

		// Left unchanged when parseRecurrenceCodeValue returns null.
		ICodeUnitValue recurrenceValue = parseRecurrenceCodeValue(model, element.getChild("RecurrenceCode"),
				element.getChild("RecurrenceTimeUnit"));
		if (recurrenceValue != null)
			properties.setRecurrenceCode(recurrenceValue);
	}

	private static void parseBars(OMBars bars, Element barElement)
	{
		String tmp = null;
		tmp = barElement.getChildText("Direction");
		if (tmp != null)
		{
			// An unknown name makes valueOf throw IllegalArgumentException. It is not caught here,
			// unlike the number fields, which are only reported.
			bars.setDirection(DirectionEnum.valueOf(tmp));
		}
		tmp = barElement.getChildText("RelativeWidth");
		if (tmp != null)
		{
			try
			{
				bars.setRelativeWidth(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing RelativeWidth property of Bars");
			}
		}
	}

	private static StatisticsItem parseStatisticsItem(Element ittemElement)
	{
		StatisticsItem item = new StatisticsItem();
		processId(item, ittemElement);

		String tmp = null;
		tmp = ittemElement.getChildText("Name");
		if (tmp != null)
		{
			item.setName(tmp);
		}
		tmp = ittemElement.getChildText("Type");
		if (tmp != null)
		{
			item.setType(StatisticsTypeEnum.valueOf(tmp));
		}
		tmp = ittemElement.getChildText("Expression");
		if (tmp != null)
		{
			item.setExpression(tmp);
		}
		tmp = ittemElement.getChildText("Condition");
		if (tmp != null)
		{
			item.setCondition(tmp);
		}

		return item;
	}

	private static PlotExpression parsePlotExpression(Element plotExpressionElement, AbstractPlot plot)
	{
		PlotExpression expression = new PlotExpression();

		// Only a Plot reads a horizontal axis expression; other plots ignore that child.
		if (plot instanceof Plot)
		{
			String tmp = plotExpressionElement.getChildText("HorizontalAxisExpression");
			if (tmp != null)
			{
				expression.setHorizontalAxisExpression(tmp);
			}
		}

		parseExpression(expression, plotExpressionElement);

		String tmp = null;
		tmp = plotExpressionElement.getChildText("Title");
		if (tmp != null)
		{
			expression.setTitle(tmp);
		}
		tmp = plotExpressionElement.getChildText("PointStyle");
		if (tmp != null)
		{
			expression.setPointStyle(PointStyleEnum.valueOf(tmp));
		}
		tmp = plotExpressionElement.getChildText("LineWidth");
		if (tmp != null)
		{
			try
			{
				expression.setLineWidth(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing LineWidth property of PlotExpression");
			}
		}
		return expression;
	}

	private static DataItem parseDataItem(Element itemElement)
	{
		DataItem item = new DataItem();

		parseExpression(item, itemElement);
		String tmp = itemElement.getChildText("Title");
		if (tmp != null)
		{
			item.setTitle(tmp);
		}
		return item;
	}

	private static ColoredExpression parseColoredExpression(Element expressionElement)
	{
		ColoredExpression expression = new ColoredExpression();

		parseExpression(expression, expressionElement);
		String tmp = expressionElement.getChildText("Title");
		if (tmp != null)
		{
			expression.setTitle(tmp);
		}
		return expression;
	}

	private static ColorMapping parseColorMapping(Element cmElement)
	{
		ColorMapping cm = new ColorMapping();

		String tmp = cmElement.getChildText("Expression");
		if (tmp != null)
		{
			// The mapping itself is passed as the owner of its code value.
			cm.setExpression(new CodeValue(tmp));
		}
		Element colorElement = cmElement.getChild("Color");
		if (colorElement != null)
		{
			cm.setColor(parseFillColor(colorElement));
		}
		tmp = cmElement.getChildText("CompareType");
		if (tmp != null)
		{
			cm.setCompareType(DoubleCompareTypeEnum.valueOf(tmp));
		}
		return cm;
	}

	private static HistogramExpression parseHistogramExpression(Element histogramExpressionElement)
	{
		HistogramExpression expression = new HistogramExpression();

		parseExpression(expression, histogramExpressionElement);

		Element colorElement = null;
		colorElement = histogramExpressionElement.getChild("ColorPDF");
		if (colorElement != null)
		{
			expression.setColorPDF(parseFillColor(colorElement));
		}
		colorElement = histogramExpressionElement.getChild("ColorCDF");
		if (colorElement != null)
		{
			expression.setColorCDF(parseFillColor(colorElement));
		}
		colorElement = histogramExpressionElement.getChild("ColorLowPercent");
		if (colorElement != null)
		{
			expression.setColorLowPercent(parseFillColor(colorElement));
		}
		colorElement = histogramExpressionElement.getChild("ColorHighPercent");
		if (colorElement != null)
		{
			expression.setColorHighPercent(parseFillColor(colorElement));
		}
		colorElement = histogramExpressionElement.getChild("ColorMean");
		if (colorElement != null)
		{
			expression.setColorMean(parseFillColor(colorElement));
		}

		String tmp = histogramExpressionElement.getChildText("LineWidth");
		if (tmp != null)
		{
			try
			{
				// Parsed as an int, unlike the double LineWidth of PlotExpression. A value of
				// "1.5" is reported and leaves the width unchanged.
				expression.setLineWidth(Integer.parseInt(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing LineWidth property of HistogramExpression");
			}
		}
		tmp = histogramExpressionElement.getChildText("Title");
		if (tmp != null)
		{
			expression.setTitle(tmp);
		}
		return expression;
	}

	private static void parseExpression(Expression expression, Element source)
	{
		// Every expression kind gets its id here before its own fields are read.
		processId(expression, source);

		String expressionStr = source.getChildText("Expression");
		if (expressionStr != null)
		{
			expression.setExpression(expressionStr);
		}
	}

	private static void parseExpression(ColoredExpression expression, Element source)
	{
		// the cast selects the plain Expression overload
		parseExpression((Expression) expression, source);

		Element colorElement = source.getChild("Color");
		if (colorElement != null)
		{
			expression.setColor(parseFillColor(colorElement));
		}
		String tmp = source.getChildText("Expression2Flag");
		// The flag is always written and is false when the child is absent. The Expression2 text
		// below then goes through the String overload.
		expression.setExpression2(tmp != null ? Boolean.parseBoolean(tmp) : false);
		tmp = source.getChildText("Expression2");
		if (tmp != null)
		{
			expression.setExpression2(tmp);
		}
	}

	private static void parseLabels(OMLabels labels, Element labelsElement)
	{
		String tmp = null;
		tmp = labelsElement.getChildText("HorLabelsPosition");
		if (tmp != null)
		{
			labels.setHorLabelsPosition(LabelsPositionEnum.valueOf(tmp));
		}
		tmp = labelsElement.getChildText("VerLabelsPosition");
		if (tmp != null)
		{
			labels.setVerLabelsPosition(LabelsPositionEnum.valueOf(tmp));
		}
		Element colorElement = labelsElement.getChild("TextColor");
		if (colorElement != null)
		{
			labels.setTextColor(parseFillColor(colorElement));
		}
	}

	private static void parseLegend(OMLegend legend, Element legendElement)
	{
		String tmp = null;
		tmp = legendElement.getChildText("Place");
		if (tmp != null)
		{
			legend.setPlace(PlaceEnum.valueOf(tmp));
		}
		Element colorElement = legendElement.getChild("TextColor");
		if (colorElement != null)
		{
			legend.setTextColor(parseFillColor(colorElement));
		}
		tmp = legendElement.getChildText("Size");
		if (tmp != null)
		{
			try
			{
				legend.setSize(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing Size property of Legend");
			}
		}
	}

	private static void parseChartArea(OMChartArea chartArea, Element chartAreaElement)
	{
		String tmp = null;
		tmp = chartAreaElement.getChildText("XOffset");
		if (tmp != null)
		{
			try
			{
				chartArea.setXOffset(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing XOffset property of ChartArea");
			}
		}
		tmp = chartAreaElement.getChildText("YOffset");
		if (tmp != null)
		{
			try
			{
				chartArea.setYOffset(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing YOffset property of ChartArea");
			}
		}
		tmp = chartAreaElement.getChildText("Width");
		if (tmp != null)
		{
			try
			{
				chartArea.setWidth(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing Width property of ChartArea");
			}
		}
		tmp = chartAreaElement.getChildText("Height");
		if (tmp != null)
		{
			try
			{
				chartArea.setHeight(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing Height property of ChartArea");
			}
		}

		// A pie chart's area never takes a background color. getParent() must already be set when
		// this runs.
		if (!(chartArea.getParent() instanceof PieChart))
		{
			Element colorElement = chartAreaElement.getChild("BackgroundColor");
			if (colorElement != null)
			{
				chartArea.setBackgroundColor(parseFillColor(colorElement));
			}
		}

		Element colorElement = chartAreaElement.getChild("BorderColor");
		if (colorElement != null)
		{
			chartArea.setBorderColor(parseFillColor(colorElement));
		}
		colorElement = chartAreaElement.getChild("GridColor");
		if (colorElement != null)
		{
			chartArea.setGridColor(parseFillColor(colorElement));
		}
	}

	public static void parseACEAttributes(AbstractContainerElement ace, Element elem)
	{
		parseAMEAttributes(ace, elem);

		// import part
		String importStr = elem.getChildText("Import");
		// Whitespace-only import text counts as absent and leaves the existing value.
		if (importStr != null && importStr.trim().length() > 0)
		{
			ace.setImportText(importStr);
		}

		// additional code part
		Element codeElement = elem.getChild("AdditionalClassCode");
		if (codeElement != null)
		{
			// getValue() joins the text of all descendants, so any nested markup inside the code
			// element is flattened into plain text.
			ace.setAdditionalCode(codeElement.getValue());
		}
		Element topLeftElement = elem.getChild("ClientAreaTopLeft");
		if (topLeftElement != null)
		{
			ace.setClientAreaTopLeft(readPoint(topLeftElement));
		}

	}

	private static void parseElementReferences(Element classElement, ActiveObjectClass class_,
			List<Pair<Element, AbstractModelElement>> elements)
	{
		String tmp;
		Map<Long, AbstractModelElement> objectsById = new HashMap<Long, AbstractModelElement>(
				elements.size());
		for (Pair<Element, AbstractModelElement> pair : elements)
		{
			objectsById.put(pair.getSecond().getId(),
					pair.getSecond());
		}
		// References are resolved only after every id is in the map, so an element may refer to
		// one that comes later in the list. Where two elements share an id, the later one in the
		// list wins.
		for (Pair<Element, AbstractModelElement> pair : elements)
		{
			resolveReferences(pair.getFirst(), pair.getSecond(),
					objectsById);
		}

		// "DefaultGround" is read only when "CurrentLevel" is absent.
		tmp = classElement.getChildText("CurrentLevel");
		if (tmp == null)
			tmp = classElement.getChildText("DefaultGround");
		if (tmp != null)
		{
			// A missing id stores null here, and an id that names a non-Level element throws
			// ClassCastException. Text that is not a number throws NumberFormatException, which
			// this method does not catch.
			class_.setCurrentLevel((Level) objectsById.get(Long.parseLong(tmp)));
		}

		// Escalator upper levels are resolved after the other references, from the same id map.
		// "UpperGround" is read only when "UpperLevel" is absent.
		for (Pair<Element, AbstractModelElement> pair : elements)
		{
			if (pair.getSecond() instanceof EscalatorGroup)
			{
				Element element = pair.getFirst();
				tmp = element.getChildText("UpperLevel");
				if (tmp == null)
					tmp = element.getChildText("UpperGround");
				if (tmp != null)
				{
					((EscalatorGroup) pair.getSecond()).setUpperLevel((Level) objectsById
							.get(Long.parseLong(tmp)));
				}
			}
		}
	}

	/**
	 * Connections carry their end ids as attributes, while traffic lights, stoplines and switches
	 * carry them as child text.
	 */
	private static void resolveReferences(Element element, AbstractModelElement elementObject,
			Map<Long, AbstractModelElement> objectsById)
	{
		if (elementObject instanceof IConnection)
		{
			AbstractModelElement sourceObject = null;
			AbstractModelElement targetObject = null;

			String idStr = element.getAttributeValue("SourceId");
			if (idStr != null)
			{
				sourceObject = objectsById.get(Long.valueOf(idStr));
			}

			idStr = element.getAttributeValue("TargetId");
			if (idStr != null)
			{
				targetObject = objectsById.get(Long.valueOf(idStr));
			}

			// Both directions are recorded: the connection gets its end, and the end lists the
			// connection. An end that is absent or not IConnectable leaves that side unset.
			if (sourceObject instanceof IConnectable)
			{
				((IConnection) elementObject).setSource((IConnectable) sourceObject);
				((IConnectable) sourceObject)
						.addOutgoingConnection((IConnection) elementObject);
			}

			if (targetObject instanceof IConnectable)
			{
				((IConnection) elementObject).setTarget((IConnectable) targetObject);
				((IConnectable) targetObject)
						.addIncomingConnection((IConnection) elementObject);
			}
		}
		else
		{
			if (elementObject instanceof TrafficLight)
			{
				String idStr = element.getChildText("Junction");
				// A Junction id that resolves to nothing is set as null here.
				if (idStr != null)
				{
					((TrafficLight) elementObject)
							.setJunction((RoadJunction) objectsById.get(Long.valueOf(idStr)));
				}
				for (Element e : (List<Element>) element.getChildren("Line"))
				{
					// An unknown line id is logged and skipped, so the light keeps only the lines
					// that resolved.
					ITrafficLightLine line = (ITrafficLightLine) objectsById.get(Long.valueOf(e.getText()));
					if (line != null)
					{
						((TrafficLight) elementObject).getLines().add(line);
					}
					else
					{
						ErrorHandlingUtils.error("ITrafficLightLine was not found by id and will be ignored");
					}
				}
			}
			else
			{
				if (elementObject instanceof RoadStopline)
				{
					String idStr = element.getChildText("Junction");
					if (idStr != null)
					{
						((RoadStopline) elementObject)
								.setJunction((RoadJunction) objectsById.get(Long.valueOf(idStr)));
					}
				}
				else
				{
					if (elementObject instanceof RailroadSwitch)
					{
						String idStr = element.getChildText("SwitchingTrack");
						if (idStr != null)
						{
							((RailroadSwitch) elementObject).setSwitchingTrack((RailTrack) objectsById.get(Long
									.valueOf(idStr)));
						}
					}
				}
			}
		}
	}

	private static void parseStateChartElements(ActiveObjectClass model,
			Map<Element, AbstractStateChartElement> states)
	{
		for (Map.Entry<Element, AbstractStateChartElement> state : states.entrySet())
		{
			linkStateChartElement(state.getKey(), state.getValue(), model);
		}
	}

	private static void parseActionElements(ActiveObjectClass model,
			Map<Element, AbstractActionElement> actionElements)
	{
		for (Map.Entry<Element, AbstractActionElement> actionElement : actionElements.entrySet())
		{
			linkActionElement(actionElement.getKey(), actionElement.getValue(), model);
		}
	}

	private static void processClass(ActiveObjectClass _class)
	{
	}

	/**
	 * Depth-first search that descends into Groups and Levels in list order. The first camera that
	 * has the given name and is not excluded from build wins, so a camera inside an earlier group
	 * is found before a later top-level one. name must not be null.
	 */
	private static Camera3D findCamera3D(List<AbstractModelElement> list, String name)
	{
		Camera3D result = null;
		for (AbstractModelElement ame : list)
		{
			if (ame instanceof Camera3D)
			{
				if (!ame.isExcludeFromBuild() && name.equals(ame.getName()))
				{
					result = (Camera3D) ame;
					break;
				}
			}
			else if (ame instanceof Group || ame instanceof Level)
			{
				result = findCamera3DInContainer((IOrderableContainer) ame, name);
				if (result != null)
					break;
			}
		}
		return result;
	}

	/**
	 * Same search as findCamera3D, over a container's animation layer elements.
	 */
	private static Camera3D findCamera3DInContainer(IOrderableContainer ioc, String name)
	{
		Camera3D result = null;
		for (Object o : ioc.getAnimationLayerElements())
		{
			// Every child is cast before its type is checked, so all of a container's animation
			// layer elements must be AbstractAnimationLayerElement or this throws
			// ClassCastException.
			final AbstractAnimationLayerElement aale = (AbstractAnimationLayerElement) o;
			if (o instanceof Camera3D)
			{
				if (!aale.isExcludeFromBuild() && name.equals(aale.getName()))
				{
					result = (Camera3D) aale;
					break;
				}
			}
			else if (o instanceof Group || o instanceof Level)
			{
				result = findCamera3DInContainer((IOrderableContainer) aale, name);
				if (result != null)
					break;
			}
		}
		return result;
	}

    private static final String US_CUSTOMARY = "US_CUSTOMARY";
    private static final String CENTIMETER_INCH = "CENTIMETER_INCH";
    private static final String METER_FOOT = "METER_FOOT";
    private static final String KILOMETER_MILE = "KILOMETER_MILE";    private static final int DEFAULT_SIZE = 50;

    /**
     * Builds one model object from a JDOM element, choosing the parser by the element's tag name.
     * Each recognised name yields at most one object. That object is appended to objects and, when
     * ragMap is not null, paired with the element it came from.
     */
    private static void readGraphicalElement(Element element, List<AbstractModelElement> objects, List<Pair<Element, AbstractModelElement>> ragMap, AtomicBoolean allSupported, List<ImportLogEntry> elementLog) {
        AbstractGraphicalElement abstractGraphicalElement = null;
        String elementName = element.getName();
        // Tags are matched against model class simple names. Renaming one of these classes changes
        // the tag it reads, so elements already written under the old name fall through to the
        // unknown-name branch.
        if (elementName.equals(Path.class.getSimpleName())) {
            abstractGraphicalElement = parsePath(element);
        } else if (elementName.equals(PointNode.class.getSimpleName())) {
            abstractGraphicalElement = parsePointNode(element);
        } else if (elementName.equals(RectangleNode.class.getSimpleName())) {
            abstractGraphicalElement = parseRectangleNode(element, ragMap);
        } else if (elementName.equals("RectangleArea")) {
            abstractGraphicalElement = parseRectangleNode(element, ragMap);
        } else if (elementName.equals(PolygonNode.class.getSimpleName())) {
            abstractGraphicalElement = parsePolygonNode(element, ragMap);
        } else if (elementName.equals("PolygonArea")) {
            abstractGraphicalElement = parsePolygonNode(element, ragMap);
        } else if (elementName.equals(Attractor.class.getSimpleName())) {
            abstractGraphicalElement = parseAttractor(element);
        } else if (elementName.equals(Wall.class.getSimpleName())) {
            abstractGraphicalElement = parseWallElement(element);
        } else if (elementName.equals(RectangleWall.class.getSimpleName())) {
            abstractGraphicalElement = parseRectangleWall(element);
        } else if (elementName.equals(OvalWall.class.getSimpleName())) {
            abstractGraphicalElement = parseOvalWall(element);
        } else if (elementName.equals("PalletRack")) {
            abstractGraphicalElement = parseStorage(element, objects);
        } else if (elementName.equals(Network.class.getSimpleName())) {
            abstractGraphicalElement = parseNetwork(element, ragMap);
        } else if (elementName.equals(RoadNetwork.class.getSimpleName())) {
            abstractGraphicalElement = createRoadNetwork(element, ragMap);
        } else if (elementName.equals(Road.class.getSimpleName())) {
            abstractGraphicalElement = createRoad(element, ragMap);
        } else if (elementName.equals(RoadStopline.class.getSimpleName())) {
            abstractGraphicalElement = createRoadStopline(element);
        } else if (elementName.equals(RoadJunction.class.getSimpleName())) {
            abstractGraphicalElement = createRoadJunction(element, ragMap);
        } else if (elementName.equals(LaneConnector.class.getSimpleName())) {
            abstractGraphicalElement = createLaneConnector(element);
        } else if (elementName.equals(BusStop.class.getSimpleName())) {
            abstractGraphicalElement = createBusStop(element);
        } else if (elementName.equals(ParkingLot.class.getSimpleName())) {
            abstractGraphicalElement = createParkingLot(element);
        } else if (elementName.equals(TargetLine.class.getSimpleName())) {
            abstractGraphicalElement = createTargetLine(element);
        } else if (elementName.equals(FlowStatistics.class.getSimpleName())) {
            abstractGraphicalElement = createFlowStatistics(element);
        } else if (elementName.equals(DensityMap.class.getSimpleName())) {
            abstractGraphicalElement = createDensityMap(element);
        } else if (elementName.equals(Pathway.class.getSimpleName())) {
            abstractGraphicalElement = createPathway(element);
        } else if (elementName.equals("TiePath")) {
            abstractGraphicalElement = createPathway(element);
        } else if (elementName.equals(ServicePoint.class.getSimpleName())) {
            abstractGraphicalElement = createServicePoint(element);
        } else if (elementName.equals(ServiceLine.class.getSimpleName())) {
            abstractGraphicalElement = createServiceLine(element);
        } else if (elementName.equals(QueueLine.class.getSimpleName())) {
            abstractGraphicalElement = createQueueLine(element);
        } else if (elementName.equals(ServiceWithArea.class.getSimpleName())) {
            abstractGraphicalElement = createServiceWithArea(element, ragMap);
        } else if (elementName.equals(ServiceWithLine.class.getSimpleName())) {
            abstractGraphicalElement = createServiceWithLine(element, ragMap);
        } else if (elementName.equals(EscalatorGroup.class.getSimpleName())) {
            abstractGraphicalElement = createEscalatorGroup(element, ragMap);
        } else if (elementName.equals(QueueSerpentine.class.getSimpleName())) {
            abstractGraphicalElement = createQueueSerpentine(element, ragMap);
        } else if (elementName.equals(Escalator.class.getSimpleName())) {
            abstractGraphicalElement = createEscalator(element, ragMap);
        } else if (elementName.equals(RailTrack.class.getSimpleName())) {
            abstractGraphicalElement = parseRailTrack(element, ragMap);
        } else if (elementName.equals(RailroadSwitch.class.getSimpleName())) {
            abstractGraphicalElement = parseRailroadSwitch(element);
        } else if (elementName.equals(Railyard.class.getSimpleName())) {
            abstractGraphicalElement = parseRailyard(element, ragMap);
        } else if (elementName.equals(RailStopline.class.getSimpleName())) {
            abstractGraphicalElement = parseRailStopline(element);
        } else if (elementName.equals(GISPoint.class.getSimpleName())) {
            abstractGraphicalElement = parseGISPoint(element);
        } else if (elementName.equals(GISRoute.class.getSimpleName())) {
            abstractGraphicalElement = parseGISRoute(element);
        } else if (elementName.equals(GISRegion.class.getSimpleName())) {
            abstractGraphicalElement = parseGISRegion(element);
        } else if (elementName.equals(GISNetwork.class.getSimpleName())) {
            abstractGraphicalElement = createGISNetwork(element, ragMap);
        } else if (elementName.equals(StorageTank.class.getSimpleName())) {
            abstractGraphicalElement = createStorageTank(element, ragMap);
        } else if (elementName.equals(Pipe.class.getSimpleName())) {
            abstractGraphicalElement = createPipe(element, ragMap);
        } else if (elementName.equals(BulkConveyorBelt.class.getSimpleName())) {
            abstractGraphicalElement = createBulkConveyorBelt(element, ragMap);
        } else if (elementName.equals(ConveyorNetwork.class.getSimpleName())) {
            abstractGraphicalElement = processConveyorNetwork(element, ragMap);
        } else if (elementName.equals(Conveyor.class.getSimpleName())) {
            abstractGraphicalElement = processConveyor(element, ragMap);
        } else if (elementName.equals(PositionOnConveyor.class.getSimpleName())) {
            abstractGraphicalElement = processPositionOnConveyor(element);
        } else if (elementName.equals(ConveyorSimpleStation.class.getSimpleName())) {
            abstractGraphicalElement = processConveyorSimpleStation(element);
        } else if (elementName.equals(ConveyorSpur.class.getSimpleName())) {
            abstractGraphicalElement = processConveyorSpur(element);
        } else if (elementName.equals("ConveyorSplitMerge")) {
            abstractGraphicalElement = processConveyorSpur(element);
        } else if (elementName.equals(TurnStation.class.getSimpleName())) {
            abstractGraphicalElement = processTurnStation(element);
        } else if (elementName.equals(Turntable.class.getSimpleName())) {
            abstractGraphicalElement = processTurntable(element);
        } else if (elementName.equals(TransferTable.class.getSimpleName())) {
            abstractGraphicalElement = processTransferTable(element);
        } else if (elementName.equals(CustomStation.class.getSimpleName())) {
            abstractGraphicalElement = processCustomStation(element);
        } else if (elementName.equals(ConveyorPointNode.class.getSimpleName())) {
            abstractGraphicalElement = processConveyorPointNode(element);
        } else if (elementName.equals(NetworkPort.class.getSimpleName())) {
            abstractGraphicalElement = processNetworkPort(element);
        } else if (elementName.equals(Crane.class.getSimpleName())) {
            abstractGraphicalElement = readCrane(element);
        } else if (elementName.equals(OverheadCrane.class.getSimpleName())) {
            abstractGraphicalElement = readOverheadCrane(element, ragMap);
        } else if (elementName.equals(RackStorage.class.getSimpleName())) {
            abstractGraphicalElement = readRackStorage(element, ragMap);
        } else if (elementName.equals(OverheadCraneBridge.class.getSimpleName())) {
            abstractGraphicalElement = readOverheadCraneBridge(element);
        } else if (elementName.equals(Lift.class.getSimpleName())) {
            abstractGraphicalElement = processLift(element);
        } else if (elementName.equals(LevelGate.class.getSimpleName())) {
            abstractGraphicalElement = createLevelGate(element);
        } else if (elementName.equals(Robot.class.getSimpleName())) {
            abstractGraphicalElement = readRobot(element);
        } else if (elementName.equals(Elevator.class.getSimpleName())) {
            abstractGraphicalElement = readElevator(element);
        } else if (!ObjectModelSerializerImpl.getProduct().equals(Product.Professional) && !ObjectModelSerializerImpl.getProduct().equals(Product.University) && !ObjectModelSerializerImpl.getProduct().equals(Product.Personal)) {
            // unknown elements mark the import as not fully supported in other editions
            allSupported.set(false);
            abstractGraphicalElement = null;
        }

        // Null means the tag was not recognised. Nothing is added to either list, so every entry
        // in ragMap matches an object added to objects in this call.
        if (abstractGraphicalElement != null) {
            objects.add(abstractGraphicalElement);
            // ragMap may be null when the caller does not need the element-to-object pairing.
            if (ragMap != null) {
                ragMap.add(new Pair<>(element, abstractGraphicalElement));
            }
        }
    }

    /**
     * Every child tag is optional. Present values are not range-checked here. An enum tag must
     * hold an exact constant name, or valueOf throws IllegalArgumentException and the whole read
     * fails. An integer tag throws NumberFormatException on text such as "2.5" or "".
     */
    private static RackStorage readRackStorage(Element rackStorageElem, List<Pair<Element, AbstractModelElement>> ragMap) {
        RackStorage res = new RackStorage();
        parseMarkup(res, rackStorageElem);

        // Only a non-null result is applied. The cast throws ClassCastException if the tag yields
        // something other than a UnitValue.
        UnitValue height = (UnitValue) processUnitValue(rackStorageElem.getChild("Height"));
        if (height != null) {
            res.setHeight(height);
        }

        UnitValue width = (UnitValue) processUnitValue(rackStorageElem.getChild("Width"));
        if (width != null) {
            res.setWidth(width);
        }

        // The stored tag "LeftPassage" feeds the access zone. File tag names and setter names
        // differ in several places here, and stored files contain the tag names.
        UnitValue accessZone = (UnitValue) processUnitValue(rackStorageElem.getChild("LeftPassage"));
        if (accessZone != null) {
            res.setAccessZone(accessZone);
        }

        UnitValue cellWidth = (UnitValue) processUnitValue(rackStorageElem.getChild("CellWidth"));
        if (cellWidth != null) {
            res.setCellWidth(cellWidth);
        }

        UnitValue aisleWidth = (UnitValue) processUnitValue(rackStorageElem.getChild("AisleWidth"));
        if (aisleWidth != null) {
            res.setAisleWidth(aisleWidth);
        }

        UnitValue slotDepth = (UnitValue) processUnitValue(rackStorageElem.getChild("SlotDepth"));
        if (slotDepth != null) {
            res.setSlotDepth(slotDepth);
        }

        String rackType = rackStorageElem.getChildText("RackType");
        if (rackType != null) {
            res.setRackType(RackTypeEnum.valueOf(rackType));
        }

        String skuFlow = rackStorageElem.getChildText("SkuFlow");
        if (skuFlow != null) {
            res.setSkuFlowType(RackSkuFlowTypeEnum.valueOf(skuFlow));
        }

        String crConfiguration = rackStorageElem.getChildText("Configuration");
        if (crConfiguration != null) {
            res.setRackConfigurationType(RackConfigurationTypeEnum.valueOf(crConfiguration));
        }

        // Rotation is parsed as a float, so extra digits are rounded and a value beyond float
        // range, such as "1e40", becomes infinite instead of failing.
        String rot = rackStorageElem.getChildText("Rotation");
        if (rot != null) {
            res.setRotation(Float.parseFloat(rot));
        }

        // "NumberOfCells" is the count per slot, not the total for the rack.
        String numberOfCells = rackStorageElem.getChildText("NumberOfCells");
        if (numberOfCells != null) {
            res.setNumberOfCellsPerSlot(Integer.parseInt(numberOfCells));
        }

        String numberOfBays = rackStorageElem.getChildText("NumberOfBays");
        if (numberOfBays != null) {
            res.setNumberOfBays(Integer.parseInt(numberOfBays));
        }

        String numberOfUnits = rackStorageElem.getChildText("NumberOfUnits");
        if (numberOfUnits != null) {
            res.setNumberOfUnits(Integer.parseInt(numberOfUnits));
        }

        // Boolean.parseBoolean gives true only for "true" in any letter case. "yes", "1" or empty
        // text all give false rather than an error.
        String isObstacle = rackStorageElem.getChildText("IsObstacle");
        if (isObstacle != null) {
            res.setObstacle(Boolean.parseBoolean(isObstacle));
        }

        // The parsed color and its code are separate tags. When both are present both setters run,
        // with the code second.
        Element fillColorElement = rackStorageElem.getChild("FillColor");
        if (fillColorElement != null) {
            res.setFillColor(parseFillColor(fillColorElement));
        }

        String fillColorCode = rackStorageElem.getChildText("FillColorCode");
        if (fillColorCode != null) {
            res.setFillColorCode(fillColorCode);
        }

        // The line color goes through the same parser as the fill color.
        Element lineColorElement = rackStorageElem.getChild("LineColor");
        if (lineColorElement != null) {
            res.setLineColor(parseFillColor(lineColorElement));
        }

        String lineColorCode = rackStorageElem.getChildText("LineColorCode");
        if (lineColorCode != null) {
            res.setLineColorCode(lineColorCode);
        }

        String singleUnitFirst = rackStorageElem.getChildText("SingleUnitFirst");
        if (singleUnitFirst != null) {
            res.setSingleUnitFirst(Boolean.parseBoolean(singleUnitFirst));
        }

        String drawLegs = rackStorageElem.getChildText("DrawLegs");
        if (drawLegs != null) {
            res.setDrawLegs(Boolean.parseBoolean(drawLegs));
        }

        // "CellsBetweenLegs" is stored as the number of bays between legs.
        String cellsBetweenLegs = rackStorageElem.getChildText("CellsBetweenLegs");
        if (cellsBetweenLegs != null) {
            res.setBaysBetweenLegs(Integer.parseInt(cellsBetweenLegs));
        }

        String simplifiedAgentAnimation = rackStorageElem.getChildText("SimplifiedAnimation");
        if (simplifiedAgentAnimation != null) {
            res.setSimplifiedAgentAnimation(Boolean.parseBoolean(simplifiedAgentAnimation));
        }

        return res;
    }

    /**
     * Reads the overhead crane's own settings first and then its nested child elements. Those
     * children are attached to the crane, not to the caller's output list.
     */
    private static AbstractGraphicalElement readOverheadCrane(Element element, List<Pair<Element, AbstractModelElement>> ragMap) {
        OverheadCrane res = new OverheadCrane();

        parseMarkup(res, element);

        UnitValue runwayLength = (UnitValue) processUnitValue(element.getChild("RunwayLength"));
        if (runwayLength != null) {
            res.setRunwayLength(runwayLength);
        }

        UnitValue craneWidth = (UnitValue) processUnitValue(element.getChild("CraneWidth"));
        if (craneWidth != null) {
            res.setCraneWidth(craneWidth);
        }

        UnitValue craneHeight = (UnitValue) processUnitValue(element.getChild("CraneHeight"));
        if (craneHeight != null) {
            res.setCraneHeight(craneHeight);
        }

        UnitValue bridgeWidth = (UnitValue) processUnitValue(element.getChild("BridgeWidth"));
        if (bridgeWidth != null) {
            res.setBridgeWidth(bridgeWidth);
        }

        // "SafetyGap" is stored as the bridge safety gap.
        UnitValue safetyGap = (UnitValue) processUnitValue(element.getChild("SafetyGap"));
        if (safetyGap != null) {
            res.setBridgeSafetyGap(safetyGap);
        }

        String rot = element.getChildText("Rotation");
        if (rot != null) {
            res.setRotation(Float.parseFloat(rot));
        }

        // An unknown CraneType or GirderType name throws IllegalArgumentException from valueOf and
        // stops the read.
        String type = element.getChildText("CraneType");
        if (type != null) {
            res.setType(OverheadCraneType.valueOf(type));
        }

        String girderType = element.getChildText("GirderType");
        if (girderType != null) {
            res.setGirderType(OverheadCraneGirderType.valueOf(girderType));
        }

        String isObstacle = element.getChildText("IsObstacle");
        if (isObstacle != null) {
            res.setObstacle(Boolean.parseBoolean(isObstacle));
        }

        Element trolleyColorElement = element.getChild("TrolleyColor");
        if (trolleyColorElement != null) {
            res.setTrolleyColor(parseFillColor(trolleyColorElement));
        }

        String trolleyColorCode = element.getChildText("TrolleyColorCode");
        if (trolleyColorCode != null) {
            res.setTrolleyColorCode(trolleyColorCode);
        }

        Element colorElement = element.getChild("Color");
        if (colorElement != null) {
            res.setColor(parseFillColor(colorElement));
        }

        String colorCode = element.getChildText("ColorCode");
        if (colorCode != null) {
            res.setColorCode(colorCode);
        }

        // Nested elements are collected into a fresh list so they end up under the crane. ragMap
        // is passed on unchanged to the nested parse.
        List<AbstractModelElement> childObjects = new ArrayList<>();
        parseModelElement(element, childObjects, ragMap);
        for (AbstractModelElement object : childObjects) {
            res.addModelElement(object);
        }

        return res;
    }

    /**
     * Reads one crane bridge. Beyond the common graphical attributes it takes only a color and two
     * positions.
     */
    private static AbstractGraphicalElement readOverheadCraneBridge(Element element) {
        OverheadCraneBridge res = new OverheadCraneBridge();
        parseMarkup(res, element);

        Element colorElement = element.getChild("Color");
        if (colorElement != null) {
            res.setColor(parseFillColor(colorElement));
        }

        String colorCode = element.getChildText("ColorCode");
        if (colorCode != null) {
            res.setColorCode(colorCode);
        }

        // "BridgeLocation" is stored as the parking position.
        UnitValue bridgeLocation = (UnitValue) processUnitValue(element.getChild("BridgeLocation"));
        if (bridgeLocation != null) {
            res.setParkingPosition(bridgeLocation);
        }

        UnitValue trolleyLocation = (UnitValue) processUnitValue(element.getChild("TrolleyLocation"));
        if (trolleyLocation != null) {
            res.setTrolleyLocation(trolleyLocation);
        }

        return res;
    }

    /** A robot as PresentationGenerator writes it; each Link child is one link of its arm. */
    private static Robot readRobot(Element element) {
        Robot robot = new Robot();
        parseMarkup(robot, element);
        parseUnitValue(element, "MaximumArmReach", robot::setMaximumArmReach);
        parseDouble(element, "InitialEndEffectorX", robot::setInitialEndEffectorX);
        parseDouble(element, "InitialEndEffectorY", robot::setInitialEndEffectorY);
        parseDouble(element, "InitialEndEffectorZ", robot::setInitialEndEffectorZ);
        parseColor(element, "LinksColor", robot::setLinksColor, robot::setLinksColorCode);
        parseColor(element, "EndEffectorColor", robot::setEndEffectorColor, robot::setEndEffectorColorCode);
        parseBoolean(element, "BlockedZoneEnabled", robot::setBlockedZoneEnabled);
        parseDouble(element, "BlockedZoneStartAngle", robot::setBlockedZoneStartAngle);
        parseDouble(element, "BlockedZoneAngle", robot::setBlockedZoneAngle);
        List<Element> linkElements = element.getChildren("Link");
        if (!linkElements.isEmpty()) {
            List<OMRobotLink> links = new ArrayList<>();
            for (Element linkElement : linkElements) {
                String length = linkElement.getChildText("Length");
                links.add(new RobotLink(linkElement.getChildText("Name"), length == null ? null : Double.valueOf(length)));
            }
            robot.setLinksLength(links);
        }
        parseBoolean(element, "IsObstacle", robot::setObstacle);
        return robot;
    }

    /** An elevator as PresentationGenerator writes it. */
    private static Elevator readElevator(Element element) {
        Elevator elevator = new Elevator();
        parseMarkup(elevator, element);
        parseUnitValue(element, "Width", elevator::setWidth);
        parseUnitValue(element, "Depth", elevator::setDepth);
        parseUnitValue(element, "CabinHeight", elevator::setCabinHeight);
        parseObject(element, "Rotation", Float::valueOf, elevator::setRotation);
        parseDouble(element, "LineWidth", elevator::setLineWidth);
        readLineColor(element, elevator);
        readFillColor(element, elevator);
        parseColor(element, "WallColor", elevator::setWallColor, elevator::setWallColorCode);
        parseColor(element, "PlatformColor", elevator::setPlatformColor, elevator::setPlatformColorCode);
        readLineMaterial(element, elevator);
        readFillMaterial(element, elevator);
        parseObject(element, "WallMaterial", ActiveObjectClassSerializationUtil::parseMaterial, elevator::setWallMaterial);
        parseObject(element, "PlatformMaterial", ActiveObjectClassSerializationUtil::parseMaterial, elevator::setPlatformMaterial);
        parseObject(element, "DoorsConfiguration", ElevatorDoorsConfiguration::valueOf, elevator::setDoorsConfiguration);
        parseBoolean(element, "DrawShaft", elevator::setDrawShaft);
        parseBoolean(element, "IsObstacle", elevator::setObstacle);
        return elevator;
    }

    /** A colour under the tag (an empty tag is no colour) and its code under the tag and Code. */
    private static void parseColor(Element element, String tagName, Consumer<Integer> color, Consumer<String> code) {
        parseObject(element, tagName, text -> text.isEmpty() ? null : Integer.valueOf(text), color);
        parseString(element, tagName + "Code", code);
    }

    /** A length with its unit, set only when the tag is there. */
    private static void parseUnitValue(Element element, String tagName, Consumer<IUnitValue<Double, LengthUnits>> setter) {
        IUnitValue<Double, LengthUnits> value = processUnitValue(element.getChild(tagName));
        if (value != null) {
            setter.accept(value);
        }
    }

    /** A material name as the writers write it; "null" is no material. */
    private static MaterialEnum parseMaterial(String name) {
        return "null".equals(name) ? null : MaterialEnum.valueOf(name);
    }

    /** An Omniverse connector of the agent type, as LibraryDescriptorGenerator writes it. */
    private static OmniverseConnector readOmniverseConnector(Element element) {
        OmniverseConnector connector = new OmniverseConnector();
        parseAGEAttributes(connector, element);
        parseObject(element, "ConnectorPort", Integer::valueOf, connector::setConnectorPort);
        parseObject(element, "ConnectionMode", OmniverseConnectionMode::valueOf, connector::setConnectionMode);
        parseString(element, "ScenePath", connector::setScenePath);
        parseString(element, "Password", connector::setPassword);
        parseString(element, "DX", connector::setDX);
        parseString(element, "DY", connector::setDY);
        parseString(element, "DZ", connector::setDZ);
        parseString(element, "RotationX", connector::setRotationX);
        parseString(element, "RotationY", connector::setRotationY);
        parseString(element, "RotationZ", connector::setRotationZ);
        parseString(element, "ScaleX", connector::setScaleX);
        parseString(element, "ScaleY", connector::setScaleY);
        parseString(element, "ScaleZ", connector::setScaleZ);
        parseBoolean(element, "MirrorBasis", connector::setMirrorBasis);
        parseBoolean(element, "OpenScene", connector::setOpenScene);
        parseBoolean(element, "StartConnector", connector::setStartConnector);
        parseBoolean(element, "UseGeneratedObjects", connector::setUseGeneratedObjects);
        return connector;
    }

    /**
     * Reads a jib crane. Angles are plain doubles parsed from text, so a non-numeric value throws
     * NumberFormatException.
     */
    private static AbstractGraphicalElement readCrane(Element element) {
        Crane res = new Crane();

        parseMarkup(res, element);

        UnitValue jibLength = (UnitValue) processUnitValue(element.getChild("JibLength"));
        if (jibLength != null) {
            res.setJibLength(jibLength);
        }

        UnitValue craneHeight = (UnitValue) processUnitValue(element.getChild("CraneHeight"));
        if (craneHeight != null) {
            res.setCraneHeight(craneHeight);
        }

        UnitValue trolleyLocation = (UnitValue) processUnitValue(element.getChild("TrolleyLocation"));
        if (trolleyLocation != null) {
            res.setTrolleyLocation(trolleyLocation);
        }

        Element cabinColorElement = element.getChild("CabinColor");
        if (cabinColorElement != null) {
            res.setCabinColor(parseFillColor(cabinColorElement));
        }

        String cabinColorCode = element.getChildText("CabinColorCode");
        if (cabinColorCode != null) {
            res.setCabinColorCode(cabinColorCode);
        }

        Element colorElement = element.getChild("Color");
        if (colorElement != null) {
            res.setColor(parseFillColor(colorElement));
        }

        String colorCode = element.getChildText("ColorCode");
        if (colorCode != null) {
            res.setColorCode(colorCode);
        }

        // A missing or non-"true" flag does not turn the blocked zone on. The angle tags are read
        // whether or not the zone is enabled.
        String blockedZoneEnabled = element.getChildText("BlockedZoneEnabled");
        if (blockedZoneEnabled != null) {
            res.setBlockedZoneEnabled(Boolean.parseBoolean(blockedZoneEnabled));
        }

        String blockedZoneAngle = element.getChildText("BlockedZoneAngle");
        if (blockedZoneAngle != null) {
            res.setBlockedZoneAngle(Double.parseDouble(blockedZoneAngle));
        }

        String blockedZoneStartAngle = element.getChildText("BlockedZoneStartAngle");
        if (blockedZoneStartAngle != null) {
            res.setBlockedZoneStartAngle(Double.parseDouble(blockedZoneStartAngle));
        }

        String jibAngle = element.getChildText("JibAngle");
        if (jibAngle != null) {
            res.setJibAngle(Double.parseDouble(jibAngle));
        }

        // The CraneType tag name matches the one in readOverheadCrane, but here it must name a
        // JibCraneType constant.
        String type = element.getChildText("CraneType");
        if (type != null) {
            res.setType(JibCraneType.valueOf(type));
        }

        String isObstacle = element.getChildText("IsObstacle");
        if (isObstacle != null) {
            res.setObstacle(Boolean.parseBoolean(isObstacle));
        }


        return res;
    }

    /**
     * Diameter and height are plain numbers, unlike the unit-bearing sizes in the crane and rack
     * readers. Text such as "10 m" throws NumberFormatException.
     */
    private static StorageTank createStorageTank(Element element, List<Pair<Element, AbstractModelElement>> ragMap) {
        StorageTank storageTank = new StorageTank();

        parseMarkup(storageTank, element);

        String diameter = element.getChildText("Diameter");
        if (diameter != null) {
            storageTank.setDiameter(Double.valueOf(diameter));
        }
        String height = element.getChildText("Height");
        if (height != null) {
            storageTank.setHeight(Double.valueOf(height));
        }

        return storageTank;
    }

    @Deprecated
    private static @Nullable BiConsumer<AbstractModelElement, Element> elementParsedListener;
    private static final int defaultLimit = 50;

    private static Pipe createPipe(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        Pipe res = new Pipe();
        applyFluidMarkupProperties(res, element);
        String diameterString = element.getChildText("Diameter");
        if (diameterString != null) {
            // A malformed Diameter throws NumberFormatException to the caller. An absent one keeps
            // the default.
            res.setDiameter(Double.valueOf(diameterString));
        }
        PointList3D pointList = parsePointList3D(element);
        if (pointList != null) {
            res.setPointList(EclipseGeometry.toPointList(pointList));
        }
        return res;
    }

    private static BulkConveyorBelt createBulkConveyorBelt(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        BulkConveyorBelt res = new BulkConveyorBelt();
        applyFluidMarkupProperties(res, element);
        String widthString = element.getChildText("Width");
        if (widthString != null) {
            res.setWidth(Double.valueOf(widthString));
        }
        PointList3D pointList = parsePointList3D(element);
        if (pointList != null) {
            res.setPointList(EclipseGeometry.toPointList(pointList));
        }
        String drawStandsString = element.getChildText("DrawStands");
        if (drawStandsString != null) {
            // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
            // including "1" or "yes", gives false.
            res.setDrawStands(Boolean.parseBoolean(drawStandsString));
        }
        String standsLevelString = element.getChildText("StandsLevel");
        if (standsLevelString != null) {
            res.setStandsLevel(Double.parseDouble(standsLevelString));
        }
        return res;
    }

    /**
     * Markup attributes are applied first, then line color and material.
     */
    private static void applyFluidMarkupProperties(AbstractFluidMarkup res, Element element) {
        parseMarkup(res, element);
        readLineColor(element, res);
        readLineMaterial(element, res);
    }

    private static GISNetwork createGISNetwork(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        GISNetwork res = new GISNetwork();
        parseAbstractNetwork(element, processedElements, res);
        return res;
    }

    /**
     * Shared by ServiceWithArea and ServiceWithLine. Markup, Z and color are applied
     * before the nested elements are added.
     */
    private static void applyServiceAttributes(Element element, List<Pair<Element, AbstractModelElement>> processedElements, Services res) {
        parseMarkup(res, element);
        // A malformed Z is printed rather than thrown, leaving Z at its default.
        try {
            res.setZ(Double.parseDouble(element.getChildText("Z")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        Element serviceColorElement = element.getChild("ServiceColor");
        if (serviceColorElement != null) {
            res.setServiceColor(parseFillColor(serviceColorElement));
        }

        // Nested elements are parsed into a temporary list and then added in the order they were
        // parsed.
        List<AbstractModelElement> internalElements = new ArrayList<>();
        parseModelElement(element, internalElements, processedElements);
        for (AbstractModelElement serviceInternalElement : internalElements) {
            res.addModelElement(serviceInternalElement);
        }
    }

    private static AbstractGraphicalElement createServiceWithArea(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        ServiceWithArea res = new ServiceWithArea();
        applyServiceAttributes(element, processedElements, res);
        return res;
    }

    private static AbstractGraphicalElement createServiceWithLine(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        ServiceWithLine res = new ServiceWithLine();
        applyServiceAttributes(element, processedElements, res);

        Element queueColorElement = element.getChild("QueueColor");
        if (queueColorElement != null) {
            res.setQueueColor(parseFillColor(queueColorElement));
        }

        Element reverseQueueColorElement = element.getChild("ReverseQueueColor");
        if (reverseQueueColorElement != null) {
            res.setReverseQueueColor(parseFillColor(reverseQueueColorElement));
        }

        // Legacy type names also define the direction, so Bidirectional is not read for them
        String typeStr = element.getChildText("Type");
        boolean shouldParseBidirectional = true;
        if (typeStr != null) {
            if ("delay".equals(typeStr)) {
                res.setServiceType(ServiceWithLineTypeEnum.POINT);
                res.setBidirectional(false);
                shouldParseBidirectional = false;
            } else if ("delayPassThrough".equals(typeStr)) {
                res.setServiceType(ServiceWithLineTypeEnum.LINEAR);
                res.setBidirectional(false);
                shouldParseBidirectional = false;
            } else if ("delayPassThroughReversed".equals(typeStr)) {
                res.setServiceType(ServiceWithLineTypeEnum.LINEAR);
                res.setBidirectional(true);
                shouldParseBidirectional = false;
            } else {
                res.setServiceType(ServiceWithLineTypeEnum.valueOf(typeStr));
            }
        }

        if (shouldParseBidirectional) {
            String bidirectionalStr = element.getChildText("Bidirectional");
            if (bidirectionalStr != null) {
                res.setBidirectional(Boolean.parseBoolean(bidirectionalStr));
            }
        }

        String queueTypeStr = element.getChildText("QueueType");
        if (queueTypeStr != null) {
            res.setQueueType(ServiceWithLineQueueTypeEnum.valueOf(queueTypeStr));
        }

        String groupBehaviorModeStr = element.getChildText("GroupBehaviorMode");
        if (groupBehaviorModeStr != null) {
            res.setGroupBehaviorMode(ServiceGroupBehaviorModeEnum.valueOf(groupBehaviorModeStr));
        }

        String groupBehaviorStr = element.getChildText("GroupBehavior");
        if (groupBehaviorStr != null) {
            res.setGroupBehavior(ServiceGroupBehaviorEnum.valueOf(groupBehaviorStr));
        }

        String waitForExitStr = element.getChildText("WaitForExit");
        if (waitForExitStr != null) {
            res.setWaitForExit(Boolean.parseBoolean(waitForExitStr));
        }

        String queueChoicePolicyStr = element.getChildText("QueueChoicePolicy");
        if (queueChoicePolicyStr != null) {
            res.setQueueChoicePolicy(ServiceQueueChoicePolicyEnum.valueOf(queueChoicePolicyStr));
        }

        String manualQueueChoiceStr = element.getChildText("ManualQueueChoice");
        if (manualQueueChoiceStr != null) {
            res.setManualQueueChoice(manualQueueChoiceStr);
        }

        String queuePriorityChoiceStr = element.getChildText("QueuePriorityChoice");
        if (queuePriorityChoiceStr != null) {
            res.setQueuePriorityChoice(queuePriorityChoiceStr);
        }

        String waitingAreaEnabledStr = element.getChildText("WaitingAreaEnabled");
        if (waitingAreaEnabledStr != null) {
            res.setWaitingAreaEnabled(Boolean.parseBoolean(waitingAreaEnabledStr));
        }

        return res;
    }

    /**
     * Shared by QueueLine and QueueSerpentine. Capacity is stored as raw text, not parsed as a
     * number.
     */
    private static void applyQueuePathProperties(AbstractQueuePath res, Element element) {
        String reversedStr = element.getChildText("Reversed");
        if (reversedStr != null) {
            res.setReversed(Boolean.parseBoolean(reversedStr));
        }

        String limitedCapacityStr = element.getChildText("LimitedCapacity");
        if (limitedCapacityStr != null) {
            res.setLimitedCapacity(Boolean.parseBoolean(limitedCapacityStr));
        }

        String capacityStr = element.getChildText("Capacity");
        if (capacityStr != null) {
            res.setCapacity(capacityStr);
        }

    }

    /**
     * QueueLine reads a 2D point list, while QueueSerpentine reads a 3D one.
     */
    private static AbstractGraphicalElement createQueueLine(Element element) {
        QueueLine res = new QueueLine();
        parseMarkup(res, element);
        applyQueuePathProperties(res, element);
        PointList pointList = parsePointList(element);
        if (pointList != null) {
            res.setPointList(EclipseGeometry.toPointList(pointList));
        }
        String exceededQueuePolicyStr = element.getChildText("ExceededQueuePolicy");
        if (exceededQueuePolicyStr != null) {
            res.setExceededQueuePolicy(ExceededQueuePolicyEnum.valueOf(exceededQueuePolicyStr));
        }
        return res;
    }

    private static AbstractGraphicalElement createServiceLine(Element element) {
        ServiceLine res = new ServiceLine();
        applyServiceUnitProperties(res, element);

        String DXStr = element.getChildText("Dx");
        if (DXStr != null) {
            res.setDX(Double.parseDouble(DXStr));
        }

        String DYStr = element.getChildText("Dy");
        if (DYStr != null) {
            res.setDY(Double.parseDouble(DYStr));
        }

        String bidirectionalStr = element.getChildText("Bidirectional");
        if (bidirectionalStr != null) {
            res.setBidirectional(Boolean.parseBoolean(bidirectionalStr));
        }
        return res;
    }

    private static AbstractGraphicalElement createServicePoint(Element element) {
        ServicePoint res = new ServicePoint();
        applyServiceUnitProperties(res, element);

        String rotationStr = element.getChildText("Rotation");
        if (rotationStr != null) {
            float rotationValue = Float.parseFloat(rotationStr);
            // Rotation saved before ALP_VERSION_701 is shifted by 270 degrees
            if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_701) < 0) {
                rotationValue -= 270f;
            }
            res.setRotation(rotationValue);
        }

        return res;
    }

    /**
     * Shared by ServiceLine, ServicePoint, EscalatorGroup and Escalator. QueueChoicePolicy and the
     * choice strings are read whatever OverrideQueueChoicePolicy holds.
     */
    private static void applyServiceUnitProperties(OMAbstractServiceUnit res, Element element) {
        parseMarkup((AbstractMarkup) res, element);

        String overrideQueueChoicePolicyStr = element.getChildText("OverrideQueueChoicePolicy");
        if (overrideQueueChoicePolicyStr != null) {
            res.setOverrideQueueChoicePolicy(Boolean.parseBoolean(overrideQueueChoicePolicyStr));
        }

        String queueChoicePolicyStr = element.getChildText("QueueChoicePolicy");
        if (queueChoicePolicyStr != null) {
            res.setQueueChoicePolicy(ServiceQueueChoicePolicyEnum.valueOf(queueChoicePolicyStr));
        }

        String manualQueueChoiceStr = element.getChildText("ManualQueueChoice");
        if (manualQueueChoiceStr != null) {
            res.setManualQueueChoice(manualQueueChoiceStr);
        }

        String queuePriorityChoiceStr = element.getChildText("QueuePriorityChoice");
        if (queuePriorityChoiceStr != null) {
            res.setQueuePriorityChoice(queuePriorityChoiceStr);
        }
    }

    private static QueueSerpentine createQueueSerpentine(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        QueueSerpentine res = new QueueSerpentine();
        parseMarkup(res, element);
        applyQueuePathProperties(res, element);
        PointList3D pointList = parsePointList3D(element);
        if (pointList != null) {
            res.setPointList(EclipseGeometry.toPointList(pointList));
        }

        Element beltBarrierColorElement = element.getChild("BeltBarrierColor");
        if (beltBarrierColorElement != null) {
            res.setBeltBarrierColor(parseFillColor(beltBarrierColorElement));
        }

        return res;
    }

    /**
     * Speed goes through parseCodeValue and StepDepth through processUnitValue. A null result
     * leaves the default in place.
     */
    private static EscalatorGroup createEscalatorGroup(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        EscalatorGroup res = new EscalatorGroup();
        applyServiceUnitProperties(res, element);
        ICodeUnitValue speedUnitValue = parseCodeValue(element.getChild("Speed"));
        if (speedUnitValue != null) {
            res.setSpeed(speedUnitValue);
        }
        UnitValue stepDepthUnitValue = processUnitValue(element.getChild("StepDepth"));
        if (stepDepthUnitValue != null) {
            res.setStepDepth(stepDepthUnitValue);
        }

        String slopeTypeStr = element.getChildText("SlopeType");
        if (slopeTypeStr != null) {
            res.setSlopeType(EscalatorSlopeTypeEnum.valueOf(slopeTypeStr));
        }

        String angleStr = element.getChildText("Angle");
        if (angleStr != null) {
            res.setAngle(Double.parseDouble(angleStr));
        }

        String riseStr = element.getChildText("Rise");
        if (riseStr != null) {
            res.setRise(Double.parseDouble(riseStr));
        }

        String widthStr = element.getChildText("Width");
        if (widthStr != null) {
            res.setWidth(Double.parseDouble(widthStr));
        }

        String lengthStr = element.getChildText("Length");
        if (lengthStr != null) {
            res.setLength(Double.parseDouble(lengthStr));
        }

        String pedestrianBehaviorUpStr = element.getChildText("PedestrianBehaviorUp");
        if (pedestrianBehaviorUpStr != null) {
            res.setPedestrianBehaviorUp(EscalatorPedestrianBehavior.valueOf(pedestrianBehaviorUpStr));
        }

        String walkingPercentageUpCodeStr = element.getChildText("WalkingPercentageUpCode");
        if (walkingPercentageUpCodeStr != null) {
            res.setWalkingPercentageUpCode(walkingPercentageUpCodeStr);
        }

        String pedestrianBehaviorDownStr = element.getChildText("PedestrianBehaviorDown");
        if (pedestrianBehaviorDownStr != null) {
            res.setPedestrianBehaviorDown(EscalatorPedestrianBehavior.valueOf(pedestrianBehaviorDownStr));
        }

        String walkingPercentageDownCodeStr = element.getChildText("WalkingPercentageDownCode");
        if (walkingPercentageDownCodeStr != null) {
            res.setWalkingPercentageDownCode(walkingPercentageDownCodeStr);
        }

        String lowerLandingLengthStr = element.getChildText("LowerLandingLength");
        if (lowerLandingLengthStr != null) {
            res.setLowerLandingLength(Double.parseDouble(lowerLandingLengthStr));
        }

        String upperLandingLengthStr = element.getChildText("UpperLandingLength");
        if (upperLandingLengthStr != null) {
            res.setUpperLandingLength(Double.parseDouble(upperLandingLengthStr));
        }

        String leftBalustradeWidthStr = element.getChildText("LeftBalustradeWidth");
        if (leftBalustradeWidthStr != null) {
            res.setLeftBalustradeWidth(Double.parseDouble(leftBalustradeWidthStr));
        }

        String rightBalustradeWidthStr = element.getChildText("RightBalustradeWidth");
        if (rightBalustradeWidthStr != null) {
            res.setRightBalustradeWidth(Double.parseDouble(rightBalustradeWidthStr));
        }

        String internalBalustradeWidthStr = element.getChildText("InternalBalustradeWidth");
        if (internalBalustradeWidthStr != null) {
            res.setInternalBalustradeWidth(Double.parseDouble(internalBalustradeWidthStr));
        }

        // Unlike ServicePoint, this rotation gets no version-dependent shift.
        String rotationStr = element.getChildText("Rotation");
        if (rotationStr != null) {
            res.setRotation(Float.parseFloat(rotationStr));
        }

        Element balustradeColorElement = element.getChild("BalustradeColor");
        if (balustradeColorElement != null) {
            res.setBalustradeColor(parseFillColor(balustradeColorElement));
        }

        String solidBalustradeStr = element.getChildText("SolidBalustrade");
        if (solidBalustradeStr != null) {
            res.setSolidBalustrade(Boolean.parseBoolean(solidBalustradeStr));
        }

        // Nested elements are added after all of the group's own properties have been set.
        List<AbstractModelElement> internalElements = new ArrayList<>();
        parseModelElement(element, internalElements, processedElements);
        for (AbstractModelElement groupInternalElement : internalElements) {
            res.addModelElement(groupInternalElement);
        }
        return res;
    }

    private static Escalator createEscalator(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        Escalator res = new Escalator();
        applyServiceUnitProperties(res, element);

        String movementDirectionStr = element.getChildText("MovementDirection");
        if (movementDirectionStr != null) {
            res.setMovementDirection(EscalatorMovementDirection.valueOf(movementDirectionStr));
        }

        return res;
    }

    /**
     * The Level is appended to res and paired in processedElements only after its children have
     * been processed. Any pairs recorded for the children therefore come before the level's own
     * pair.
     */
    private static void createLevel(Element element, List<AbstractModelElement> res, Map<Long, EmbeddedObjectPresentation> embeddedObjectsPresentations, Map<Window3D, String> cameraNamesToUpdate, String packagePath,
                                    AtomicBoolean classPresentableParsed, List<Pair<Element, AbstractModelElement>> processedElements, List<ImportLogEntry> importLog, Model model) {
        Level res1 = new Level();
        parseMarkup(res1, element);
        String zStr = element.getChildText("Z");
        // A malformed Z is printed and parsing continues, so the level keeps its default Z.
        try {
            res1.setZ(Double.parseDouble(zStr));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String levelVisibilityStr = element.getChildText("LevelVisibility");
        if (levelVisibilityStr != null) {
            res1.setVisibility(LevelVisibilityEnum.valueOf(levelVisibilityStr));
        }


        List<AbstractModelElement> internalElements = new ArrayList<>();
        processPresentableElements(element, internalElements, embeddedObjectsPresentations, cameraNamesToUpdate, packagePath, classPresentableParsed, processedElements, importLog, model);
        // Children are added in document order, as processPresentableElements returned them.
        internalElements.forEach(res1::addModelElement);
        res.add(res1);
        processedElements.add(new Pair<>(element, res1));
    }

    /**
     * Expects a Type attribute on the element. Returns null when the type is not one of the listed
     * controls, or when a professional-only control is parsed under another product. Every type
     * except Window3D/View3D reads ExtendedProperties, and the controls that are kept also read
     * BasicProperties.
     */
    private static Control createControl(Element element, AtomicBoolean classPresentableParsed, Map<Window3D, String> cameraNamesToUpdate, List<AbstractModelElement> res) {

        String controlType = element.getAttributeValue("Type");
        Element basicProperties = element.getChild("BasicProperties");
        Element extendedProperties = element.getChild("ExtendedProperties");

        Control control = null;
        boolean isProfessionalOnly = false;

        // "View3D" is accepted as another name for Window3D.
        if (controlType.equals(Window3D.class.getSimpleName()) || controlType.equals("View3D")) {
            control = createWindow3D(element);
            String cameraToUpdate = element.getChildText("Camera");
            // The camera is stored by name against the control so that the caller can resolve it
            // later. Nothing is recorded when the map is null.
            if (cameraNamesToUpdate != null && cameraToUpdate != null) {
                cameraNamesToUpdate.put((Window3D) control, cameraToUpdate);
            }
        } else if (controlType.equals(Button.class.getSimpleName())) {
            Button buttonControl = new Button();
            applyControlTextProperties(extendedProperties, buttonControl);
            String labelText = extendedProperties.getChildText("LabelText");
            if (labelText != null) {
                buttonControl.setLabelText(labelText);
            }
            applyButtonProperties(extendedProperties, buttonControl);
            control = buttonControl;

        } else if (controlType.equals(CheckBox.class.getSimpleName())) {
            CheckBox checkBoxControl = new CheckBox();
            applyControlTextProperties(extendedProperties, checkBoxControl);
            String labelText = extendedProperties.getChildText("LabelText");
            if (labelText != null) {
                checkBoxControl.setLabelText(labelText);
            }
            applyCheckBoxProperties(extendedProperties, checkBoxControl);
            control = checkBoxControl;

        } else if (controlType.equals(EditBox.class.getSimpleName())) {
            EditBox editBoxControl = new EditBox();
            applyControlTextProperties(extendedProperties, editBoxControl);
            applyEditBoxProperties(extendedProperties, editBoxControl);
            control = editBoxControl;

        } else if (controlType.equals(RadioButtons.class.getSimpleName())) {
            RadioButtons radioButtons = new RadioButtons();
            applyControlTextProperties(extendedProperties, radioButtons);
            applyRadioButtonsProperties(extendedProperties, radioButtons);
            control = radioButtons;

        } else if (controlType.equals(ComboBox.class.getSimpleName())) {
            ComboBox comboBox = new ComboBox();
            applyControlTextProperties(extendedProperties, comboBox);
            applyComboBoxProperties(extendedProperties, comboBox);
            control = comboBox;

        } else if (controlType.equals(ListBox.class.getSimpleName())) {
            // ListBox, FileChooser and ProgressBar are the professional-only controls. They are
            // checked against the product after the switch.
            isProfessionalOnly = true;
            ListBox listBox = new ListBox();
            applyControlTextProperties(extendedProperties, listBox);
            applyListBoxProperties(extendedProperties, listBox);
            control = listBox;

        } else if (controlType.equals(FileChooser.class.getSimpleName())) {
            isProfessionalOnly = true;
            FileChooser fileChooser = new FileChooser();
            applyControlTextProperties(extendedProperties, fileChooser);
            applyFileChooserProperties(extendedProperties, fileChooser);
            control = fileChooser;

        } else if (controlType.equals(Slider.class.getSimpleName())) {
            // Slider and ProgressBar take no text properties and do not go through
            // applyControlTextProperties.
            Slider slider = new Slider();
            applySliderProperties(extendedProperties, slider);
            control = slider;

        } else if (controlType.equals(ProgressBar.class.getSimpleName())) {
            isProfessionalOnly = true;
            ProgressBar progressBar = new ProgressBar();
            applyProgressBarProperties(extendedProperties, progressBar);
            control = progressBar;
        }

        // Professional-only controls are built first and then dropped for other products. Clearing
        // classPresentableParsed tells the caller that this class's presentation did not load in
        // full. An unrecognized Type also yields null but leaves the flag unchanged.
        if (isProfessionalOnly && !ObjectModelSerializerImpl.getProduct().equals(Product.Professional)) {
            classPresentableParsed.set(false);
            control = null;
        } else if (control != null && !(control instanceof Window3D)) {
            parseAGEAttributes((AbstractGraphicalElement) control, element);
            applyControlProperties(basicProperties, control);
            applyControlFillColor(basicProperties, control);
            if (control instanceof ControlWithText) {
                ControlWithText controlWithText = (ControlWithText) control;
                Element textColorElement = basicProperties.getChild("TextColor");
                if (textColorElement != null) {
                    controlWithText.setTextColor(parseFillColor(textColorElement));
                }
                // Set even when TextColorCode is absent, so a null value is passed to the control
                // in that case.
                controlWithText.setTextColorCode(basicProperties.getChildText("TextColorCode"));
            }
        }
        return control;
    }

    /**
     * LabelCode is applied only when present, so an absent one leaves the button's current value.
     */
    private static void applyButtonProperties(Element extendedProperties, Button buttonControl) {
        if (extendedProperties.getChildText("LabelCode") != null) {
            buttonControl.setLabelCode(extendedProperties.getChildText("LabelCode"));
        }
    }

	private static void applySliderProperties(final Element element, final Slider slider) {
		slider.setDefaultValueCode(element.getChildText("DefaultValueCode"));
		OrientationEnum oe = OrientationEnum.valueOf(element.getChildText("Orientation"));
		if (oe != null) {
			slider.setOrientation(oe);
		}
		slider.setMinValue(element.getChildText("MinValue"));
		slider.setMaxValue(element.getChildText("MaxValue"));
		parseString(element, "Step", slider::setStep);
		// A missing LinkTo parses as false. Link is replaced only when present, so an existing
		// link survives a file without one.
		slider.setLinkTo(Boolean.parseBoolean(element.getChildText("LinkTo")));
		String link = element.getChildText("Link");
		if (link != null)
			slider.setLink(new VariableReference(link));
	}

	private static void applyProgressBarProperties(final Element element, final ProgressBar pb) {
		OrientationEnum oe = OrientationEnum.valueOf(element.getChildText("Orientation"));
		if (oe != null) {
			pb.setOrientation(oe);
		}
		// Boolean.valueOf returns false for missing or non-"true" text, so this always sets the
		// flag.
		Boolean showProgressString = Boolean.valueOf(element.getChildText("ShowProgressString"));
		if (showProgressString != null) {
			pb.setShowProgressString(showProgressString);
		}
		pb.setProgressStringCode(element.getChildText("ProgressStringCode"));
		pb.setValueCode(element.getChildText("ValueCode"));
		pb.setMinValue(element.getChildText("MinValue"));
		pb.setMaxValue(element.getChildText("MaxValue"));
		pb.setDeterminateCode(element.getChildText("Determinate"));

	}

	private static void applyRadioButtonsProperties(final Element element, final RadioButtons radioButtons) {
		radioButtons.setDefaultValueCode(element.getChildText("DefaultValueCode"));
		OrientationEnum orientation = OrientationEnum.valueOf(element.getChildText("Orientation"));
		if (orientation != null) {
			radioButtons.setOrientation(orientation);
		}
		List<Element> buttons = element.getChildren("Button");
		// Values keep the document order of the Button children. None gives an empty array, not
		// null.
		String[] values = new String[buttons.size()];
		int i = 0;
		for (Element button : buttons) {
			values[i++] = button.getText();
		}
		radioButtons.setValues(values);
		radioButtons.setLinkTo(Boolean.parseBoolean(element.getChildText("LinkTo")));
		String link = element.getChildText("Link");
		if (link != null) {
			radioButtons.setLink(new VariableReference(link));
		}
	}

	private static void applyComboBoxProperties(final Element element, final ComboBox combo) {
		combo.setDefaultValueCode(element.getChildText("DefaultValueCode"));
		combo.setEditable(Boolean.parseBoolean(element.getChildText("Editable")));
		List<Element> buttons = element.getChildren("Button");
		String[] values = new String[buttons.size()];
		int i = 0;
		for (Element button : buttons) {
			values[i++] = button.getText();
		}
		combo.setValues(values);
		combo.setLinkTo(Boolean.parseBoolean(element.getChildText("LinkTo")));
		String link = element.getChildText("Link");
		if (link != null) {
			combo.setLink(new VariableReference(link));
		}
	}

	private static void applyListBoxProperties(final Element propsElement, final ListBox listBox) {
		// A missing properties element is only logged, and the list box keeps its current values.
		if (propsElement == null) {
			System.err.println("ActiveObjectClassSerializationUtil.processLabelAndFontProperties(): propsElement is null");
		} else {
			listBox.setDefaultValueCode(propsElement.getChildText("DefaultValueCode"));
			// A missing MultipleSelection parses as false and clears the flag.
			Boolean bool = Boolean.parseBoolean(propsElement.getChildText("MultipleSelection"));
			if (bool != null) {
				listBox.setMultipleSelection(bool);
			}
			List<Element> buttons = propsElement.getChildren("Button");
			String[] values = new String[buttons.size()];
			int i = 0;
			for (Element button : buttons) {
				values[i++] = button.getText();
			}
			listBox.setValues(values);
			listBox.setLinkTo(Boolean.parseBoolean(propsElement.getChildText("LinkTo")));
			String link = propsElement.getChildText("Link");
			if (link != null) {
				listBox.setLink(new VariableReference(link));
			}
		}
	}

	private static void applyCheckBoxProperties(final Element element, final CheckBox cb) {
		cb.setDefaultValueCode(element.getChildText("DefaultValueCode"));
		cb.setLabelCode(element.getChildText("LabelCode"));
		cb.setLinkTo(Boolean.parseBoolean(element.getChildText("LinkTo")));
		String link = element.getChildText("Link");
		if (link != null) {
			cb.setLink(new VariableReference(link));
		}
	}

	@SuppressWarnings("unchecked")
	private static void applyFileChooserProperties(final Element element, final FileChooser fc) {
		parseString(element, "Title", fc::setTitle);
		parseString(element, "FileName", fc::setFileName);
		// Files older than ALP_VERSION_831 take this branch. With a null alpVersion the current
		// format is assumed.
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_831) < 0) {
			// older files stored the dialog kind as OPEN/SAVE and the filters as extension pairs
			parseObject(element, "Type", (final String it) -> {
				// Any stored type other than OPEN or SAVE throws, and the load of this control
				// fails.
				switch (it) {
					case "OPEN":
						return FileChooserTypeEnum.UPLOAD;
					case "SAVE":
						return FileChooserTypeEnum.DOWNLOAD;
				}
				throw new IllegalArgumentException(it);
			}, fc::setType);
			// Each MapPair contributes only its Second text. For example, pairs with Second "csv"
			// and "txt" give the filter string ".csv, .txt". No MapPair children give an empty
			// string.
			fc.setFilters(((List<Element>) element.getChildren("MapPair")).stream()
					.map(mapPair -> "." + mapPair.getChildText("Second"))
					.collect(Collectors.joining(", ")));
		} else {
			parseObject(element, "Filters", (final String it) -> it, fc::setFilters);
			parseObject(element, "Type", (final String it) -> FileChooserTypeEnum.valueOf(it), fc::setType);
		}
	}

	private static void applyEditBoxProperties(final Element propsElement, final EditBox editBox) {
		// Each of these three values is set only when its child exists, so the edit box keeps its
		// defaults otherwise.
		String defaultValue = propsElement.getChildText("DefaultValueCode");
		if (defaultValue != null)
			editBox.setDefaultValueCode(defaultValue);
		String min = propsElement.getChildText("MinValue");
		if (min != null)
			editBox.setMinValue(min);
		String max = propsElement.getChildText("MaxValue");
		if (max != null)
			editBox.setMaxValue(max);
		editBox.setLinkTo(Boolean.parseBoolean(propsElement.getChildText("LinkTo")));
		String link = propsElement.getChildText("Link");
		if (link != null)
			editBox.setLink(new VariableReference(link));
	}

	private static void applyControlTextProperties(final Element propsElement, final ControlWithText controlText) {
		// A missing properties element is only logged, and the control keeps its current text
		// properties.
		if (propsElement == null) {
			System.err.println("ActiveObjectClassSerializationUtil.processLabelAndFontProperties(): propsElement is null");
		} else {
			Element fontElement = propsElement.getChild("Font");
			// The font is replaced only when both Size and Style parse as integers. Otherwise the
			// stack trace is printed and the current font stays.
			if (fontElement != null) {
				String fName = fontElement.getAttributeValue("Name");
				String fSize = fontElement.getAttributeValue("Size");
				String fStyle = fontElement.getAttributeValue("Style");
				try {
					controlText.setFont(new Font(fName, Integer.parseInt(fSize), Integer.parseInt(fStyle)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// FontCode is applied even when no Font child exists. A missing FontCode sets null.
			controlText.setFontCode(propsElement.getChildText("FontCode"));
		}
	}

	private static void applyControlProperties(final Element element, final Control control) {
		// Enabled and EmbeddedIcon are applied only when present. A missing child does not reset
		// them to false.
		String embeddedIcon = element.getChildText("EmbeddedIcon");
		if (embeddedIcon != null)
			control.setEmbeddedIcon(Boolean.parseBoolean(embeddedIcon));
		Dimension size = processDimension(element);
		if (size != null) {
			control.setSize(size);
		}
		control.setXCode(element.getChildText("XCode"));
		control.setYCode(element.getChildText("YCode"));
		control.setWidthCode(element.getChildText("WidthCode"));
		control.setHeightCode(element.getChildText("HeightCode"));
		control.setVisibleCode(element.getChildText("VisibleCode"));
		// The replication code is replaced only when the file carries one.
		ICodeValue replicationCode = parseCodeValue(element.getChild("ReplicationCode"));
		if (replicationCode != null)
			control.setReplicationCode(replicationCode);
		String enabled = element.getChildText("Enabled");
		if (enabled != null)
			control.setEnabled(Boolean.parseBoolean(enabled));
		control.setEnableExpression(element.getChildText("EnableExpression"));
		control.setActionCode(element.getChildText("EventHandlingCode"));
		// ActionCode is applied after EventHandlingCode, so it decides the final action code
		// whenever the file holds both; a file with EventHandlingCode alone keeps that code.
		if (element.getChild("ActionCode") != null)
			control.setActionCode(element.getChildText("ActionCode"));
	}

	private static void applyControlFillColor(final Element element, final Control control) {
		// Buttons, check boxes, radio buttons, progress bars and sliders never take a fill color
		// from the file. Their FillColor and FillColorCode children are ignored.
		if (!(control instanceof Button) && !(control instanceof CheckBox) && !(control instanceof RadioButtons) && (!((Object) control instanceof ProgressBar)) && !(control instanceof Slider)) {
			Element fillColor = element.getChild("FillColor");
			// Without a FillColor child the control keeps its current fill color. An empty or
			// non-numeric child sets it to null.
			if (fillColor != null) {
				control.setFillColor(parseFillColor(fillColor));
			}
			control.setFillColorCode(element.getChildText("FillColorCode"));
		}
	}

	private static @Nullable Integer parseFillColor(final Element colorElement) {
		try {
			String text = colorElement.getText();
			// Empty text means no color and gives null instead of a parse error.
			return text.length() > 0 ? Integer.valueOf(text) : null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Event parseEvent(final Model model, final Element element) {
		Event event = new Event();
		parseAGEAttributes(event, element);
		applyAbstractEventProperties(event, element);
		OMRecurringEventProperties timeoutEventProperties = event.getTimeoutEventProperties();
		Element properties = element.getChild("Properties");
		String triggerType = properties.getAttributeValue("TriggerType");
		if (triggerType != null) {
			event.setTriggerType(EventTriggerTypeEnum.valueOf(triggerType));
		}
		String mode = properties.getAttributeValue("Mode");
		if (mode != null) {
			event.setMode(EventTimeoutModeEnum.valueOf(mode));
		}
		ICodeUnitValue<?, TimeUnits> timeout = parseTimeoutCodeValue(model, properties.getChild("Timeout"));
		if (timeout != null) {
			event.setTimeout(timeout);
		}
		ICodeUnitValue<?, RateUnits> rate = parseRateCodeValue(model, properties.getChild("Rate"));
		if (rate != null) {
			event.setRate(rate);
		}
		String condition = properties.getChildText("Condition");
		if (condition != null) {
			event.setCondition(condition);
		}
		// The Action child of the event element, applied by applyAbstractEventProperties, takes
		// precedence. Properties/Action is read only when that left the action null or empty.
		if (event.getAction() == null || event.getAction().isEmpty()) {
			String actionCode = properties.getChildText("Action");
			if (actionCode != null) {
				event.setAction(actionCode);
			}
		}
		// Only the presence of OccureAtStartup matters, not its text. It schedules the first
		// occurrence at time() in the model time unit. OccurrenceAtTime and OccurrenceTime below
		// are read later and override it when present.
		if (properties.getChildText("OccureAtStartup") != null) {
			timeoutEventProperties.setOccurrenceAtTime(true);
			timeoutEventProperties.setOccurrenceTimeCode(new CodeUnitValue("time()", TimeUnits.valueOf(modelTimeUnit(model))));
		}
		String occurrenceAtTime = properties.getChildText("OccurrenceAtTime");
		if (occurrenceAtTime != null) {
			timeoutEventProperties.setOccurrenceAtTime(Boolean.parseBoolean(occurrenceAtTime));
		}
		ICodeUnitValue<?, TimeUnits> occurrenceTimeCode = parseOccurrenceTimeCodeValue(model, properties.getChild("OccurrenceTime"));
		if (occurrenceTimeCode != null) {
			timeoutEventProperties.setOccurrenceTimeCode(occurrenceTimeCode);
		}
		String occurrenceDate = properties.getChildText("OccurrenceDate");
		if (occurrenceDate != null) {
			// OccurrenceDate holds epoch milliseconds. Non-numeric text throws
			// NumberFormatException out of parseEvent.
			timeoutEventProperties.setOccurrenceDate(new Date(Long.parseLong(occurrenceDate)));
		}
		ICodeUnitValue<?, TimeUnits> recurrenceCode = parseRecurrenceCodeValue(model, properties.getChild("RecurrenceCode"), properties.getChild("RecurrenceTimeUnit"));
		if (recurrenceCode != null) {
			// With no RecurrenceCode, files older than 6.0.11 recur with the timeout value. copy()
			// keeps the recurrence and the timeout as separate objects, so editing one does not
			// change the other.
			timeoutEventProperties.setRecurrenceCode(recurrenceCode);
		} else if (alpVersion != null && alpVersion.compareTo(ALPVersion.get(6, 0, 11)) < 0) {
			timeoutEventProperties.setRecurrenceCode((ICodeUnitValue<?, TimeUnits>) event.getTimeout().copy(event.getTimeout().getUnit()));
		}
		return event;
	}

	private static void applyAbstractEventProperties(final AbstractEvent event, final Element element) {
		String astr = element.getChildText("Action");
		if (astr != null) {
			event.setAction(astr);
		}
		parseBoolean(element, "Logging", event::setLogging);
	}

	@SuppressWarnings("unchecked")
	private static ICodeUnitValue<?, TimeUnits> parseTimeoutCodeValue(final Model model, final Element cv) {
		if (cv == null) {
			return null;
		}
		// A null alpVersion is read as the current format. From ALP_VERSION_712 on, the element
		// carries its own typed value and unit. Older files stored bare text, and the model time
		// unit is attached here.
		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return (ICodeUnitValue<?, TimeUnits>) parseCodeValueByClass(cv);
		}
		final String value = cv.getText();
		return value == null ? null : new CodeUnitValue(value, TimeUnits.valueOf(modelTimeUnit(model)));
	}

	private static ICodeUnitValue<?, RateUnits> parseRateCodeValue(final Model model, final Element cv) {
		if (cv == null) {
			return null;
		}
		// Same version split as parseTimeoutCodeValue. Old rate text gets a rate unit built from
		// the model time unit.
		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return (ICodeUnitValue<?, RateUnits>) parseCodeValueByClass(cv);
		}
		final String value = cv.getText();
		return (value == null) ? null : new CodeUnitValue(value, RateUnits.valueOf(modelTimeUnit(model)));
	}

	private static ICodeUnitValue<?, TimeUnits> parseOccurrenceTimeCodeValue(final Model model, final Element cv) {
		if (cv == null) {
			return null;
		}
		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return (ICodeUnitValue<?, TimeUnits>) parseCodeValueByClass(cv);
		}
		final String value = cv.getText();
		return (value == null) ? null : new CodeUnitValue(value, TimeUnits.valueOf(modelTimeUnit(model)));
	}

	private static ICodeUnitValue<?, TimeUnits> parseRecurrenceCodeValue(final Model model, final Element cv, final Element timeUnitElement) {
		if (cv == null) {
			return null;
		}
		// Only old-format files use timeUnitElement. Newer typed values carry their own unit, and
		// RecurrenceTimeUnit is ignored.
		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return (ICodeUnitValue<?, TimeUnits>) parseCodeValueByClass(cv);
		}
		final String value = cv.getText();
		final TimeUnits units = parseTimeUnits(model, timeUnitElement);
		return (value == null) ? null : new CodeUnitValue(value, units);
	}

	/**
	 * Falls back to the model time unit when the element is missing or says MODEL_TIME_UNIT. An
	 * unknown unit name throws IllegalArgumentException from valueOf.
	 */
	private static TimeUnits parseTimeUnits(final Model model, final @Nullable Element timeUnitElement) {
		if (timeUnitElement != null) {
			final String value = timeUnitElement.getText();
			if (value != null) {
				final TimeoutUnitEnum unit = TimeoutUnitEnum.valueOf(value);
				if (unit != TimeoutUnitEnum.MODEL_TIME_UNIT) {
					return TimeUnits.valueOf(unit);
				}
			}
		}
		return TimeUnits.valueOf(modelTimeUnit(model));
	}

	private static DynamicEvent parseDynamicEvent(final Element ee) {
		DynamicEvent event = new DynamicEvent();
		parseAGEAttributes(event, ee);
		applyAbstractEventProperties(event, ee);
		// Each Parameter child becomes one argument, in document order. A missing Name or Type
		// passes null into MethodArgument.
		List<Element> parameters = ee.getChildren("Parameter");
		List<OMMethodArgument> arguments = new ArrayList<>();
		for (Element p : parameters) {
			String name = p.getChildText("Name");
			String typeString = parseTypeName(p.getChildText("Type"));
			String type = typeString;
			MethodArgument ma = new MethodArgument(name, type);
			arguments.add(ma);
		}
		event.setArguments(arguments);
		return event;
	}

	public static com.miremex.objectmodel.elements.graphical.Function processFunctionElement(final Element functionElement) {
		com.miremex.objectmodel.elements.graphical.Function function = new com.miremex.objectmodel.elements.graphical.Function();
		parseAGEAttributes(function, functionElement);
		function.setAccess(AccessTypeEnum.parseAccessTypeEnum(functionElement.getAttributeValue("AccessType")));
		function.setReturnType(functionElement.getChildText("ReturnType"));
		ReturnModificatorEnum returnModificator;
		String rmodStr = functionElement.getChildText("ReturnModificator");
		// An explicit ReturnModificator wins. Without one, the modificator is derived from the
		// return type: "void" gives VOID, and any other type, including a missing one, gives
		// RETURNS_VALUE.
		if (rmodStr != null) {
			returnModificator = ReturnModificatorEnum.valueOf(rmodStr);
			function.setReturnModificator(returnModificator);
		} else if ("void".equals(function.getReturnType())) {
			returnModificator = ReturnModificatorEnum.VOID;
			function.setReturnModificator(returnModificator);
		} else {
			returnModificator = ReturnModificatorEnum.RETURNS_VALUE;
			function.setReturnModificator(returnModificator);
		}
		String staticFunction = functionElement.getAttributeValue("StaticFunction");
		// Without a StaticFunction attribute the function keeps its default static flag.
		if (staticFunction != null)
			function.setStaticFunction(Boolean.parseBoolean(staticFunction));
		applyMethodArguments(functionElement, "Parameter", function::setArguments);
		String body = functionElement.getChildText("Body");
		if (body != null) {
			function.setBody(body);
		}
		return function;
	}

	@SuppressWarnings("unchecked")
	static void applyMethodArguments(final Element functionElement, final String subElementName, final Consumer<List<OMMethodArgument>> consumer) {
		List<Element> parameters = functionElement.getChildren(subElementName);
		List<OMMethodArgument> arguments = new ArrayList<>(parameters.size());
		for (Element p : parameters) {
			MethodArgument ma = parseMethodArgument(p);
			arguments.add(ma);
		}
		consumer.accept(arguments);
	}

	private static MethodArgument parseMethodArgument(final Element p) {
		String name = p.getChildText("Name");
		String second = p.getChildText("Type");
		String typeString = parseTypeName(second);
		return new MethodArgument(name, typeString);
	}

	@SuppressWarnings("unchecked")
	public static AbstractModelElement processTableFunctionElement(final Element tableFunctionElement) {
		TableFunction function = new TableFunction();
		parseAGEAttributes(function, tableFunctionElement);
		String accessType = tableFunctionElement.getAttributeValue("AccessType");
		if (accessType != null) {
			function.setAccess(AccessTypeEnum.parseAccessTypeEnum(accessType));
		}
		String staticFunction = tableFunctionElement.getAttributeValue("StaticFunction");
		if (staticFunction != null)
			function.setStaticFunction(Boolean.parseBoolean(staticFunction));
		Element child = tableFunctionElement.getChild("InterpolationMethod");
		if (child != null) {
			String text = child.getText();
			// An unknown interpolation or out-of-range name throws IllegalArgumentException. Bad
			// numbers below are only printed and skipped.
			InterpolationMethodEnum enumValue = InterpolationMethodEnum.valueOf(text);
			function.setInterpolationMethod(enumValue);
		}
		Element child2 = tableFunctionElement.getChild("OutOfRangeBehaviour");
		if (child2 != null) {
			String text = child2.getText();
			OutOfRangeBehaviourEnum enumValue2 = OutOfRangeBehaviourEnum.valueOf(text);
			function.setOutOfRangeBehaviour(enumValue2);
		}
		Element child3 = tableFunctionElement.getChild("OutOfRangeCustomValue");
		if (child3 != null) {
			String text = child3.getText();
			try {
				// Non-numeric text leaves the previous custom value in place.
				double enumValue3 = Double.valueOf(text);
				function.setOutOfRangeCustomValue(enumValue3);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		Element child4 = tableFunctionElement.getChild("ApproximationOrder");
		if (child4 != null) {
			String text = child4.getText();
			try {
				// Non-numeric text leaves the previous approximation order in place.
				int approximationOrder = Integer.valueOf(text);
				function.setApproximationOrder(approximationOrder);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		Element child5 = tableFunctionElement.getChild("LoadFromDatabase");
		if (child5 != null) {
			String text = child5.getText();
			function.setLoadFromDatabase(Boolean.parseBoolean(text));
		}
		Element valuesQueryElement = tableFunctionElement.getChild("ValuesQuery");
		if (valuesQueryElement != null) {
			// A fresh query object is filled and then attached, so a missing ValuesQuery leaves
			// the function's query unchanged.
			DatabaseTableFunctionQuery query = new DatabaseTableFunctionQuery();
			readTableFunctionQuery(valuesQueryElement, query);
			function.setValuesQuery(query);
		}
		List values = parseTableFunctionValues(tableFunctionElement);
		// A null result means no values were read, and the function keeps its current values.
		if (values != null) {
			function.setValues(values);
		}
		return function;
	}

    
        /**
     * Each optional child that is absent leaves the distribution's own default. An unknown enum
     * name makes valueOf throw IllegalArgumentException.
     */
    public static AbstractModelElement processCustomDistributionElement(Element element, Map<Long, OptionsList> optionsListsById,
            Map<Long, Option> optionsById) {
        CustomDistribution customDistribution = new CustomDistribution();
        parseAGEAttributes(customDistribution, element);

        String type = element.getChildText("Type");
        if (type != null) {
            customDistribution.setType(CustomDistributionTypeEnum.valueOf(type));
        }
        String definitionType = element.getChildText("DefinitionType");
        if (definitionType != null) {
            customDistribution.setDefinitionType(CustomDistributionDefinitionTypeEnum.valueOf(definitionType));
        }
        String staticString = element.getChildText("Static");
        if (staticString != null) {
            customDistribution.setStaticModificator(Boolean.parseBoolean(staticString));
        }
        String loadFromDatabase = element.getChildText("LoadFromDatabase");
        if (loadFromDatabase != null) {
            customDistribution.setLoadFromDatabase(Boolean.parseBoolean(loadFromDatabase));
        }

        Element rangesQueryElement = element.getChild("RangesQuery");
        if (rangesQueryElement != null) {
            DatabaseCustomDistributionRangesQuery databaseTableQuery = new DatabaseCustomDistributionRangesQuery();
            readCustomDistributionRangesQuery(rangesQueryElement, databaseTableQuery);
            customDistribution.setRangesQuery(databaseTableQuery);
        }

        Element frequencyQueryElement = element.getChild("FrequencyQuery");
        if (frequencyQueryElement != null) {
            DatabaseCustomDistributionFrequencyQuery databaseTableQuery = new DatabaseCustomDistributionFrequencyQuery();
            readCustomDistributionFrequencyQuery(frequencyQueryElement, databaseTableQuery);
            customDistribution.setFrequencyQuery(databaseTableQuery);
        }

        Element sampleQueryElement = element.getChild("SampleQuery");
        if (sampleQueryElement != null) {
            DatabaseCustomDistributionSampleQuery databaseTableQuery = new DatabaseCustomDistributionSampleQuery();
            readCustomDistributionSampleQuery(sampleQueryElement, databaseTableQuery);
            customDistribution.setSampleQuery(databaseTableQuery);
        }

        Element optionQueryElement = element.getChild("OptionQuery");
        if (optionQueryElement != null) {
            DatabaseCustomDistributionOptionsQuery databaseTableQuery = new DatabaseCustomDistributionOptionsQuery();
            readCustomDistributionOptionsQuery(optionQueryElement, databaseTableQuery);
            customDistribution.setOptionQuery(databaseTableQuery);
        }

        String interpolationMethod = element.getChildText("InterpolationMethod");
        if (interpolationMethod != null) {
            customDistribution.setInterpolationMethod(InterpolationMethodEnum.valueOf(interpolationMethod));
        }
        List<OMTableFunctionValue> values = parseTableFunctionValues(element);
        if (values != null) {
        	customDistribution.setValues(values);
        }
        
        List<Element> sampleEntries = element.getChildren("SampleEntry");
        if (sampleEntries != null) {
        	List<Double> values2 = new ArrayList<>();
        	for (int i = 0; i < sampleEntries.size(); i++) {
        		// Unlike table function values, one malformed sample entry throws and aborts the
        		// whole element.
        		values2.add(Double.parseDouble(sampleEntries.get(i).getText()));
        	}
        	customDistribution.setSample(values2);
        }
        
        customDistribution.setOptionsList(findOptionsList(element, optionsListsById));
        customDistribution.setOptionValues(parseOptionValues(element, optionsById));
        return customDistribution;

    }

	private static OptionsList findOptionsList(Element optionElement, Map<Long, OptionsList> optionsListsById) {
		String optionListIdString = optionElement.getChildText("OptionListID");
		Long optionListId = parseId(optionListIdString);
		return optionsListsById.get(optionListId);
	}
	
	/**
	 * Returns an empty list, never null, when there are no OptionValues. Entries keep the XML
	 * order, and an unmatched OptionID still produces an entry.
	 */
	private static List<OMCustomDistributionOptionValue> parseOptionValues(Element element, Map<Long, Option> optionsById) {
		List<OMCustomDistributionOptionValue> result = new ArrayList<>();
		Element optionValuesElement = element.getChild("OptionValues");
		if (optionValuesElement != null) {
			List<Element> children = optionValuesElement.getChildren("OptionValue");
			for (Element child : children) {
				Option option = optionsById.get(parseId(child.getChildText("OptionID")));
				double value = parseDoubleOrZero(child.getChildText("Value"));
				result.add(new CustomDistributionOptionValue(option, value));
			}
		}
		return result;
	}
    
    /**
     * This returns null only when a children list is null. Otherwise it returns a list, possibly
     * empty.
     */
    private static List<OMTableFunctionValue> parseTableFunctionValues(Element element) {
    	List<OMTableFunctionValue> result = null;
    	List<Element> arguments = element.getChildren("Argument");
    	List<Element> values = element.getChildren("Value");

    	if (arguments != null && values != null) {
    		int size = arguments.size();
    		// When the counts differ, the error is reported and the extra trailing entries are
    		// dropped. For example, 5 arguments and 3 values give 3 pairs.
    		if (size != values.size()) {
    			ErrorHandlingUtils.error("Error loading Table Function Values\"\": sizes of argument and value lists differ (" 
    					+ size + " and " + values.size() + ")");
    			size = Math.min(size, values.size());
    		}
    		result = new ArrayList<>();
    		for (int i = 0; i < size; i++) {
    			try {
    				result.add(new TableFunctionValue(Double.parseDouble(arguments.get(i).getText()), Double.parseDouble(values.get(i).getText())));
    			} catch (NumberFormatException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	return result;
    }
    
    public static AbstractModelElement processScheduleElement(Element element) {
    	Schedule schedule = new Schedule();

    	parseAGEAttributes(schedule, element);

    	String valueType = element.getChildText("ValueType");
    	if (valueType != null) {
    		schedule.setValueType(ValueTypeEnum.valueOf(valueType));
    	}
    	String unitType = element.getChildText("UnitType");
    	if (unitType != null) {
    		schedule.setUnitType(UnitType.valueOf(unitType));
    	}
    	IUnitEnum unitOfValue = parseUnitEnum(element.getChild("UnitOfValue"));
    	if (unitOfValue != null) {
    		schedule.setUnitOfValue(unitOfValue);
    	}
    	String defaultValue = element.getChildText("DefaultValue");
    	if (defaultValue != null) {
    		schedule.setDefaultValue(parseValue(defaultValue));
    	}
    	String representationMode = element.getChildText("RepresentationMode");
    	if (representationMode != null) {
    		schedule.setRepresentationMode(RepresentationModeEnum.valueOf(representationMode));
    	}
    	String representationType = element.getChildText("RepresentationType");
    	if (representationType != null) {
    		schedule.setRepresentationType(RepresentationTypeEnum.valueOf(representationType));
    	}
    	String intervalsDefinition = element.getChildText("IntervalsDefinition");
    	// This must run after both RepresentationMode and RepresentationType are read. A
    	// "listOfStartTimes" definition overrides any stored mode with exactTimes, except for week
    	// schedules, which keep the stored mode.
    	if ("listOfStartTimes".equals(intervalsDefinition) && schedule.getRepresentationType() != RepresentationTypeEnum.week) {
    		schedule.setRepresentationMode(RepresentationModeEnum.exactTimes);
    	}
    	
    	String firstDayOfWeek = element.getChildText("FirstDayOfWeek");
    	if (firstDayOfWeek != null) {
    		schedule.setFirstDayOfWeek(FirstDayOfWeekEnum.valueOf(firstDayOfWeek));
    	}
    	
    	String timeUnitsInterval = element.getChildText("TimeUnitsInterval");
    	if (timeUnitsInterval != null) {
    		schedule.setTimeUnitsInterval(TimeUnitsIntervalEnum.valueOf(timeUnitsInterval));
    	}
    	String repeatTime = element.getChildText("RepeatTime");
    	if (repeatTime != null) {
    		schedule.setRepeatTime(Long.parseLong(repeatTime));
    	}
    	String repeatTimeInterval = element.getChildText("RepeatTimeInterval");
    	if (repeatTimeInterval != null) {
    		schedule.setRepeatTimeInterval(RepeatTimeIntervalEnum.valueOf(repeatTimeInterval));
    	}
    	String isSnapToString = element.getChildText("IsSnapTo");
    	if (isSnapToString != null) {
    		schedule.setSnapTo(Boolean.parseBoolean(isSnapToString));
    	}
    	String snapToString = element.getChildText("SnapTo");
    	if (snapToString != null) {
    		schedule.setSnapToValue(Long.parseLong(snapToString));
    	}
    	String snapToTimeUnitsString = element.getChildText("SnapToTimeUnits");
    	if (snapToTimeUnitsString != null) {
    		schedule.setSnapToTimeUnits(TimeUnitsIntervalEnum.valueOf(snapToTimeUnitsString));
    	}
    	String allDayExceptionMode = element.getChildText("AllDayExceptionMode");
    	if (allDayExceptionMode != null) {
    		schedule.setAllDayExceptionMode(Boolean.parseBoolean(allDayExceptionMode));
    	}
        String action = element.getChildText("Action");
        if (action != null) {
            schedule.setAction(action);
        }
        String loadFromDatabase = element.getChildText("LoadFromDatabase");
        if (loadFromDatabase != null) {
        	schedule.setLoadFromDatabase(Boolean.parseBoolean(loadFromDatabase));
        }
    	Element intervalsQueryInitialDataElement = element.getChild("IntervalsQuery");
        if (intervalsQueryInitialDataElement != null) {
            DatabaseScheduleIntervalQuery databaseTableQuery = new DatabaseScheduleIntervalQuery();
            readScheduleIntervalQuery(intervalsQueryInitialDataElement, databaseTableQuery);
            schedule.setIntervalsQuery(databaseTableQuery);
        }
        Element intervalsElement = element.getChild("Intervals");
        if (intervalsElement != null) {
        	List<Element> children = intervalsElement.getChildren("Interval");
        	for (Element child : children) {
        		// Start and End are mandatory. A missing or non-numeric one makes Long.parseLong
        		// throw and aborts the whole schedule.
        		long start = Long.parseLong(child.getChildText("Start"));
        		long end = Long.parseLong(child.getChildText("End"));
        		Object value = parseValue(child.getChildText("Value"));
        		schedule.addInterval(new Interval(start, end, value));
        	}
        }
        Element exceptionsElement = element.getChild("Exceptions");
        if (exceptionsElement != null) {
        	List<Element> exceptionElements = exceptionsElement.getChildren("Exception");
        	for (Element elem : exceptionElements) {
        		boolean annually = Boolean.parseBoolean(elem.getChildText("Annually"));
        		long start = Long.parseLong(elem.getChildText("Start"));
        		long end = Long.parseLong(elem.getChildText("End"));
        		Object value = parseValue(elem.getChildText("Value"));
        		// The fully qualified name avoids a clash with java.lang.Exception.
        		schedule.addException(new com.miremex.objectmodel.elements.graphical.schedule.Exception(annually, start, end, value));
        	}
        }
        return schedule;
    }
    
    /**
     * Any text that parses as a double becomes a number; everything else becomes a Boolean.
     * Examples: "5" gives Integer 5, "5.0" and "1e3" give Double 5.0 and 1000.0, "3000000000"
     * gives Double 3.0E9 because it overflows int, "TRUE" gives true, and "abc" gives false. A
     * null string makes Double.parseDouble throw NullPointerException, which the
     * NumberFormatException handler does not catch.
     */
    private static Object parseValue(String s) {
    	Object result;
    	try {
    		// The result is discarded; this parse only decides whether the text is numeric at all.
    		Double.valueOf(Double.parseDouble(s));
    		try {
    			result = Integer.parseInt(s);
    		} catch (NumberFormatException e) {
    			result = Double.parseDouble(s);
    		}
    	} catch (NumberFormatException e) {
    		result = Boolean.parseBoolean(s);
    	}
		return result;
	}

	/**
	 * Fills the given object in place from the XML. Presentations it uses are removed from
	 * idToPresentation. creatingInternalEmbeddedObject makes the class reference mandatory.
	 */
	private static void fillEmbeddedObject(Element element, EmbeddedObject eo, Map<Long, EmbeddedObjectPresentation> idToPresentation, boolean creatingInternalEmbeddedObject) {
		try {
	    	Element aocReferenceElement = element.getChild("ActiveObjectClass");
	    	// Only internal objects require the reference. Otherwise a missing element is passed
	    	// on to processClassReference as null.
	    	if (creatingInternalEmbeddedObject && aocReferenceElement == null) {
	    	    throw new SerializationException("AOC Reference element must be not null in EmbeddedObject");
	    	}
	    	eo.setAocReference(processClassReference(aocReferenceElement));
	    	// Synthetic objects do not get the common element attributes from the XML.
	    	if (!eo.isSynthetic()) {
	    		parseAGEAttributes(eo, element);
	    	}
	    	// generic params values
	    	parseGenericSubstitutes(element, eo);
	    	
	    	Element parameterList = element.getChild("Parameters");
	        if (parameterList != null) {
	            List<Element> parameterChildren = parameterList.getChildren("Parameter");
	            List<OMParamNameValue> pnVals = new ArrayList<>(parameterChildren.size());
	            for (Element pnvElement : parameterChildren) {
	                String nameText = pnvElement.getChildText("Name");
	                ICodeValue value = parseCodeValueLegacy(pnvElement.getChild("Value"));
	                Map<String, Object> properties = null;
	                Element propsElement = pnvElement.getChild("Properties");
	                if (propsElement != null) {
	                    properties = new HashMap<String, Object>();
	                    List<Element> propsChildren = propsElement.getChildren("Property");
	                    for (Element propElement : propsChildren) {
	                        properties.put(propElement.getChildText("Key"), propElement.getChildText("Value"));
	                    }
	                }
	                addParamNameValue(pnVals, eo.getAocReference(), nameText, value, properties);
	            }
	            eo.setParamNameValues(pnVals);
	        }
	    	Element replicationElement = element.getChild("Replication");
	    	if (replicationElement != null) {
	    		eo.setReplicationCode(parseCodeValue(replicationElement));
	    	}
	    	
	    	// Without an explicit flag, the presence of a Replication element means replicated.
	    	// This has to be settled before the initialization type below, which reads the flag.
	    	String replicationFlagString = element.getChildText("ReplicationFlag");
	    	if (replicationFlagString != null) {
	    		eo.setReplicatedFlag(Boolean.parseBoolean(replicationFlagString));
	    	} else {
	        	eo.setReplicatedFlag((replicationElement != null)); // old style
	    	}
	    	// init type
	    	String initializationTypeString = element.getChildText("InitializationType");
	    	if (initializationTypeString != null) {
	    		eo.setInitializationType(EmbeddedObjectInitializationType.valueOf(initializationTypeString));
	    	} else if (eo.isReplicatedFlag()) { // old style
	    		// In the old format, a count of "0" meant an empty population. The type becomes
	    		// EMPTY and the count is replaced by "100". Any other count means
	    		// SPECIFIED_NUMBER.
	    		if ("0".equals(eo.getReplicationCode().getCode())) {
	    			eo.setInitializationType(EmbeddedObjectInitializationType.EMPTY);
	    			eo.setReplicationCode(new CodeValue("100"));
	    		}
	    		else {
	    			eo.setInitializationType(EmbeddedObjectInitializationType.SPECIFIED_NUMBER);
	    		}
	    	}
	    	
	        parseBoolean(element, "Logging", eo::setLogging);
	    	
	    	String collectionTypeString = element.getChildText("CollectionType");
	    	if (collectionTypeString != null) {
	    		EmbeddedObjectCollectionType collectionType = EmbeddedObjectCollectionType.valueOf(collectionTypeString);
	    		if (collectionType != null) {
	    			eo.setCollectionType(collectionType);
	    		}
	    	}
	    	
	    	List<Element> statItemElements = element.getChildren("StatisticsItem");
	    	if (statItemElements != null) {
	    		for (Element statItemElement : statItemElements) {
		    		eo.addStatisticsItem(parseStatisticsItem(statItemElement));
	    		}
	    	}
	    	// presentation info
	    	String presentationIdString = element.getChildText("PresentationId");
	    	if (presentationIdString != null) {
	    		// remove() lets each presentation be claimed by at most one object. A second
	    		// object with the same id gets a null presentation and a warning. A non-numeric id
	    		// makes Long.valueOf throw.
	    		EmbeddedObjectPresentation eoPresentation = idToPresentation.remove(Long.valueOf(presentationIdString));
	    		if (eoPresentation == null) {
	    			System.err.println("EO Presentaion id specified, but EO presentation not found. id=" + presentationIdString);
	    		}
	    		eo.setPresentation(eoPresentation);
	    	}
	    	String environmentCode = element.getChildText("EnvironmentCode");
	    	if (environmentCode != null) {
	    		eo.setEnvironmentCode(environmentCode);
	    		eo.setInEnvironment(true);
	    	}
	    	// This is read after EnvironmentCode, so an explicit InEnvironment value overrides the
	    	// true set by the presence of that code.
	    	String inEnvironmentString = element.getChildText("InEnvironment");
	    	if (inEnvironmentString != null) {
	    		eo.setInEnvironment(Boolean.parseBoolean(inEnvironmentString));
	    	}
	        
	        // initial speed
	        ICodeUnitValue initialSpeedCode = (ICodeUnitValue) parseCodeValueByClass(element.getChild("InitialSpeedCode"));
	        if (initialSpeedCode != null)
	            eo.setInitialSpeedCode(initialSpeedCode);

	        // initial location properties
	    	ICodeValue xCode = parseCodeValue(element.getChild("XCode"));
	    	if (xCode != null)
	    		eo.setXCode(xCode);
	    	ICodeValue yCode = parseCodeValue(element.getChild("YCode"));
	    	if (yCode != null)
	    		eo.setYCode(yCode);
	    	ICodeValue zCode = parseCodeValue(element.getChild("ZCode"));
	    	if (zCode != null)
	    		eo.setZCode(zCode);
	    	// This must come after X, Y and Z are read, because the fallback derives the type from
	    	// those codes.
	    	String initialLocationTypeString = element.getChildText("InitialLocationType");
	    	if (initialLocationTypeString != null) {
	    		eo.setInitialLocationType(AgentInitialLocationEnum.valueOf(initialLocationTypeString));
	    	} else {
	    		updateInitialLocationType(eo);
	    	}
	    	ICodeValue columnCode = parseCodeValue(element.getChild("ColumnCode"));
	    	if (columnCode != null)
	    		eo.setColumnCode(columnCode);
	    	ICodeValue rowCode = parseCodeValue(element.getChild("RowCode"));
	    	if (rowCode != null)
	    		eo.setRowCode(rowCode);
	    	ICodeValue latCode = parseCodeValue(element.getChild("LatitudeCode"));
	    	if (latCode != null)
	    		eo.setLatitudeCode(latCode);
	    	ICodeValue longCode = parseCodeValue(element.getChild("LongitudeCode"));
	    	if (longCode != null)
	    		eo.setLongitudeCode(longCode);
	    	String nodeCode = element.getChildText("NodeCode");
	    	if (nodeCode != null)
	    		eo.setNodeCode(nodeCode);
	    	ICodeValue locationNameCode = parseCodeValueByClass(element.getChild("LocationNameCode"));
	    	if (locationNameCode != null)
	    		eo.setLocationNameCode(locationNameCode);
	    	String routeProviderCode = element.getChildText("RouteProviderCode");
	    	if (routeProviderCode != null) {
	    		eo.setRouteProviderCode(routeProviderCode);
	    	}
	    	String additionalClassCode = element.getChildText("AdditionalClassCode");
	    	if (additionalClassCode != null) {
	    		eo.setAdditionalCode(additionalClassCode);
	    	}
			// init query
			Element initDataQuery = element.getChild("InitializationDatabaseTableQuery");
			if (initDataQuery != null) {
				DatabaseTableQuery databaseTableQuery = new DatabaseTableQuery();
				readTableQuery(initDataQuery, databaseTableQuery);
				eo.setInitializationDatabaseTableQuery(databaseTableQuery);
			}
			// init database type
			String initializationDataTypeString = element.getChildText("InitializationDatabaseType");
			if (initializationDataTypeString != null) {
				InitializationDatabaseType initializationDatabaseType = InitializationDatabaseType.valueOf(initializationDataTypeString);
				if (initializationDatabaseType != null) {
					eo.setInitializationDatabaseType(initializationDatabaseType);
				}
			}
			eo.setQuantityColumn(processItemReference(element.getChild("QuantityColumn")));
			Element mappingElement = element.getChild("ParameterToDatabaseColumnMapping");
			if (mappingElement != null) {
				List<Element> mappingElements = mappingElement.getChildren("Item");
				List mapping = new ArrayList<>(mappingElements.size());
				mappingElements.forEach((Consumer<Element>) e -> {
					Element keyElement = e.getChild("Key");
					// The key text is trimmed before it is matched against the fake names.
					String pNameStr = keyElement.getText().trim();
					// fake parameter names refer to predefined parameters
					IReference pNameRef;
					// Fake names resolve to the predefined parameter objects rather than to a
					// reference read from the XML.
					if (Parameter.FAKE_NAME_2_PARAMETER.containsKey(pNameStr)) {
						pNameRef = ReferenceUtil.createReference((Parameter) Parameter.FAKE_NAME_2_PARAMETER.get(pNameStr));
					} else {
						pNameRef = processItemReference(keyElement);
					}
					mapping.add(new Pair(pNameRef, processItemReference(e.getChild("Value"))));
				});
				// An empty mapping is not stored, so the object keeps the mapping it already had.
				if (!mapping.isEmpty()) {
					eo.setMappingParameterToDatabaseColumn(mapping);
				}
			}
			OMDimensionProperties dimensionProperties = eo.getDimensionProperties();
			parseDimensionProperties(dimensionProperties, element);
		} catch (Throwable throwable) {
			// Every failure in the body, including the checked SerializationException thrown
			// above, leaves through sneakyRethrow.
			throw sneakyRethrow(throwable);
		}
    }


	/**
	 * Mutates the object's existing DimensionProperties. Each absent dimension keeps its current
	 * value. A typed value that is not an ICodeUnitValue fails the cast with ClassCastException.
	 */
	private static void parseDimensionProperties(OMDimensionProperties dimensionProperties, Element element) {
		ICodeUnitValue physicalLengthCV = (ICodeUnitValue) parseCodeValueByClass(element.getChild("PhysicalLength"));
		if (physicalLengthCV != null)
			dimensionProperties.setLength(physicalLengthCV);
		ICodeUnitValue physicalWidthCV = (ICodeUnitValue) parseCodeValueByClass(element.getChild("PhysicalWidth"));
		if (physicalWidthCV != null)
			dimensionProperties.setWidth(physicalWidthCV);
		ICodeUnitValue physicalHeightCV = (ICodeUnitValue) parseCodeValueByClass(element.getChild("PhysicalHeight"));
		if (physicalHeightCV != null)
			dimensionProperties.setHeight(physicalHeightCV);
	}


	/**
	 * A null alpVersion selects the list format. Because alpVersion is static, it applies to every
	 * object parsed until it is changed.
	 */
	private static void parseGenericSubstitutes(Element element, EmbeddedObject eo) {
		// files older than 7.1.7 keep the substitutes in a single string
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_717) < 0) {
			parseLegacyGenericSubstitutes(element, eo);	
		} else {
			parseGenericSubstitutesList(element, eo);
		}
	}


	private static void parseLegacyGenericSubstitutes(Element element, EmbeddedObject eo) {
		// generic params values
		String genericParametersSubstituteString = element.getChildText("GenericParametersSubstitute");
		// With a missing or blank string, the object's existing substitutes stay untouched. The
		// list format instead always replaces them, possibly with an empty list.
		if (genericParametersSubstituteString != null && !genericParametersSubstituteString.trim().isEmpty()) {
			List<OMGenericParameterSubstitute> substitutes = new ArrayList<>();
			for (String val : (List<String>) (List) GenericParamUtils.processGenericParamsString(null, genericParametersSubstituteString).getTypeSubstitutions()) {
				GenericParameterSubstitute substitute = new GenericParameterSubstitute();
				CodeValue value = new CodeValue(val);
				substitute.setValue(value);
				substitutes.add(substitute);
			}
			eo.setGenericParameterSubstitutes(substitutes);
		}
	}


	private static void parseGenericSubstitutesList(Element element, EmbeddedObject eo) {
		List<Element> substituteElements = element.getChildren("GenericParameterSubstitute");
		List<OMGenericParameterSubstitute> substitutes = new ArrayList<>();
		for (Element substituteElement : substituteElements) {
			GenericParameterSubstitute substitute = new GenericParameterSubstitute();
			CodeValue value = (CodeValue) parseCodeValueByClass(substituteElement.getChild("GenericParameterSubstituteValue"));
			// A substitute with no value element keeps its default value but still gets its
			// reference and is still added.
			if (value != null) {
				substitute.setValue(value);
			}
			substitute.setGenericParameterReference(processItemReference(substituteElement.getChild("GenericParameterSubstituteReference")));
			substitutes.add(substitute);
		}
		eo.setGenericParameterSubstitutes(substitutes);
	}
    
    static void updateInitialLocationType(EmbeddedObject eo) {
    	// Codes are compared as text. Any code other than the literal "0" switches the type to
    	// XYZ, so X "0", Y "5", Z "0" gives XYZ, and so does "0.0". When all three are "0", the
    	// type is left as it was.
    	if (!("0".equals(eo.getXCode().getCode()) && "0".equals(eo.getYCode().getCode()) && "0".equals(eo.getZCode().getCode())))
    		eo.setInitialLocationType(AgentInitialLocationEnum.XYZ);
	}
    
    
    private static void addParamNameValue(List<OMParamNameValue> pnVals, ClassReference<OMActiveObjectClass> aoc, String name, ICodeValue cValue, Map<String, Object> properties) {
    	pnVals.add(new ParamNameValue(name, cValue, properties));
    }

	/**
	 * Resolves the id references of an action element already created by parseActionElement. The
	 * referenced elements must already be registered in owner, or findActionElement cannot find
	 * them. Expects a "Properties" child. A non-numeric id prints a stack trace and leaves only
	 * that link unset; the remaining links are still processed.
	 */
	private static void linkActionElement(org.jdom.Element xmlElement, AbstractActionElement element,
											ActiveObjectClass owner) {

		org.jdom.Element properties = xmlElement.getChild("Properties");

		// link previous and next
		String prev = properties.getAttributeValue("Previous");
		if (prev != null) {
			try {
				long previousElementId = Long.parseLong(prev);
				AbstractActionElement previousElement = owner.findActionElement(previousElementId);
				element.setPrevious(previousElement);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		String next = properties.getAttributeValue("Next");
		if (next != null) {
			try {
				long nextElementId = Long.parseLong(next);
				AbstractActionElement nextElement = owner.findActionElement(nextElementId);
				element.setNext(nextElement);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// Decisions also carry "TrueAction" and "FalseAction" branch targets, and loops carry a
		// "BodyAction" entry. All are resolved by id in the same way as "Previous" and "Next".
		if (element instanceof Decision) {
			Decision decision = (Decision) element;
			// set true/false next
			String t = properties.getAttributeValue("TrueAction");
			if (t != null) {
				try {
					AbstractActionElement trueNext = owner.findActionElement(Long.parseLong(t));
					decision.setTrueAction(trueNext);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			String f = properties.getAttributeValue("FalseAction");
			if (f != null) {
				try {
					AbstractActionElement falseNext = owner.findActionElement(Long.parseLong(f));
					decision.setFalseAction(falseNext);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else if (element instanceof AbstractLoop) {
			AbstractLoop loop = (AbstractLoop) element;
			String body = properties.getAttributeValue("BodyAction");
			if (body != null) {
				try {
					AbstractActionElement bodyAction = owner.findActionElement(Long.parseLong(body));
					loop.setBodyAction(bodyAction);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets parent and connections for newly created state chart element.
	 */
	private static void linkStateChartElement(org.jdom.Element actionElementRoot, AbstractStateChartElement element,
											  ActiveObjectClass owner) {

		// set parent
		AbstractStateChartElement parent = null;
		// Unlike the connection ids below, a malformed "ParentStateId" is not caught, so
		// NumberFormatException leaves this method. An id of zero or below means the element has
		// no parent.
		String parentId = actionElementRoot.getAttributeValue("ParentStateId");
		if (parentId != null) {
			long id = Long.parseLong(parentId);
			if (id > 0) {
				parent = owner.findStateChartElement(id);
			}
		} else {
			// no id, look the parent up by name
			parent = owner.findStateChartElement(actionElementRoot.getAttributeValue("ParentState"));
		}
		// Only a State can take children. A parent lookup that finds any other kind of element
		// leaves this element without a parent.
		if (parent != null && parent instanceof State) {
			State state = (State) parent;
			state.addChildElement(element);
			element.setParentState(state);
		}

		// Each end is linked from both sides: the connection stores its target or source, and that
		// element records the connection as incoming or outgoing. An end that is missing, unknown
		// or not IConnectable stays unset.
		if (element instanceof IConnection) {
			IConnection connection = (IConnection) element;

			org.jdom.Element properties = actionElementRoot.getChild("Properties");
			String target = properties.getAttributeValue("Target");
			if (target != null) {
				try {
					AbstractStateChartElement targetElement =
							owner.findStateChartElement(Long.parseLong(target));
					if (targetElement instanceof IConnectable) {
						connection.setTarget((IConnectable) targetElement);
						((IConnectable) targetElement).addIncomingConnection(connection);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			String source = properties.getAttributeValue("Source");
			if (source != null) {
				try {
					AbstractStateChartElement sourceElement =
							owner.findStateChartElement(Long.parseLong(source));
					if (sourceElement instanceof IConnectable) {
						connection.setSource((IConnectable) sourceElement);
						((IConnectable) sourceElement).addOutgoingConnection(connection);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds an unlinked action element from its XML; linkActionElement sets its references later.
	 * Every known kind needs numeric "Width" and "Height" attributes, or parsing throws. An
	 * unrecognised "Class" value yields null.
	 */
	private static AbstractActionElement parseActionElement(org.jdom.Element actionElementRoot) {

		String type = actionElementRoot.getAttributeValue("Class");
		org.jdom.Element element = actionElementRoot.getChild("Properties");
		final AbstractActionElement actionElement;
		if (ActionChart.class.getSimpleName().equals(type)) {
			ActionChart actionChart = new ActionChart();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			actionChart.setWidth(width);
			actionChart.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				actionChart.setFillColor(parseFillColor(fillColor));
			}

			String access = element.getAttributeValue("AccessType");
			if (access != null) {
				actionChart.setAccess(AccessTypeEnum.parseAccessTypeEnum(access));
			}

			String staticFunction = element.getAttributeValue("StaticFunction");
			if (staticFunction != null) {
				actionChart.setStaticFunction(Boolean.parseBoolean(staticFunction));
			}

			String type1 = element.getChildText("ReturnType");
			actionChart.setReturnType(type1);

			// With no stored modificator, it is derived from the return type: "void" gives VOID,
			// while any other type, including a missing one, gives RETURNS_VALUE.
			String returnModificator = element.getChildText("ReturnModificator");
			if (returnModificator != null) {
				actionChart.setReturnModificator(ReturnModificatorEnum.valueOf(returnModificator));
			} else {
				if ("void".equals(actionChart.getReturnType())) {
					actionChart.setReturnModificator(ReturnModificatorEnum.VOID);
				} else {
					actionChart.setReturnModificator(ReturnModificatorEnum.RETURNS_VALUE);
				}
			}

			// Arguments keep the order of the "Parameter" children in the document.
			List children = element.getChildren("Parameter");
			ArrayList arguments = new ArrayList<>(children.size());

			for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
				org.jdom.Element arg = (org.jdom.Element) iterator.next();
				arguments.add(parseMethodArgument(arg));
			}

			actionChart.setArguments(arguments);
			actionElement = actionChart;
		} else if (Code.class.getSimpleName().equals(type)) {
			Code code = new Code();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			code.setWidth(width);
			code.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				code.setFillColor(parseFillColor(fillColor));
			}

			org.jdom.Element codeArg = element.getChild("Code");
			if (codeArg != null) {
				code.setActionCode(codeArg.getText());
			}
			actionElement = code;
		} else if (Break.class.getSimpleName().equals(type)) {
			Break breakElement = new Break();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));
			// Boolean.parseBoolean returns false when the attribute is absent or is anything other
			// than "true", ignoring case. The same applies to "Constant", "CollectionIterator" and
			// "StaticFunction".
			boolean continueArg = Boolean.parseBoolean(element.getAttributeValue("Continue"));

			breakElement.setWidth(width);
			breakElement.setHeight(height);
			breakElement.setContinue(continueArg);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				breakElement.setFillColor(parseFillColor(fillColor));
			}
			actionElement = breakElement;
		} else if (LocalVariable.class.getSimpleName().equals(type)) {
			LocalVariable v = new LocalVariable();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			v.setWidth(width);
			v.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				v.setFillColor(parseFillColor(fillColor));
			}

			boolean constant = Boolean.parseBoolean(element.getAttributeValue("Constant"));
			v.setConstant(constant);

			String type1 = parseTypeName(element.getChildText("Type"));
			v.setType(type1);

			org.jdom.Element ie = element.getChild("InitialValue");
			if (ie != null) {
				v.setInitialValue(ie.getText());
			}
			actionElement = v;
		} else if (Return.class.getSimpleName().equals(type)) {
			Return returnElement = new Return();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			returnElement.setWidth(width);
			returnElement.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				returnElement.setFillColor(parseFillColor(fillColor));
			}

			org.jdom.Element returnArg = element.getChild("Return");
			if (returnArg != null) {
				returnElement.setReturnCode(returnArg.getText());
			}
			actionElement = returnElement;
		} else if (Decision.class.getSimpleName().equals(type)) {
			Decision decision = new Decision();

			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));
			// "Appearance" is required for decisions; Integer.parseInt throws
			// NumberFormatException when it is absent or not an integer.
			int appearance = Integer.parseInt(element.getAttributeValue("Appearance"));

			decision.setWidth(width);
			decision.setHeight(height);
			decision.setAppearance(appearance);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				decision.setFillColor(parseFillColor(fillColor));
			}

			org.jdom.Element codeArg = element.getChild("Condition");
			if (codeArg != null) {
				decision.setConditionCode(codeArg.getText());
			}
			actionElement = decision;
		} else if (WhileLoop.class.getSimpleName().equals(type)) {
			WhileLoop whileLoop = new WhileLoop();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			whileLoop.setWidth(width);
			whileLoop.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				whileLoop.setFillColor(parseFillColor(fillColor));
			}

			org.jdom.Element codeArg = element.getChild("Condition");
			if (codeArg != null) {
				whileLoop.setConditionCode(codeArg.getText());
			}
			actionElement = whileLoop;
		} else if (DoWhileLoop.class.getSimpleName().equals(type)) {
			DoWhileLoop doWhileLoop = new DoWhileLoop();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			doWhileLoop.setWidth(width);
			doWhileLoop.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				doWhileLoop.setFillColor(parseFillColor(fillColor));
			}

			org.jdom.Element codeArg = element.getChild("Condition");
			if (codeArg != null) {
				doWhileLoop.setConditionCode(codeArg.getText());
			}
			actionElement = doWhileLoop;
		} else if (ForLoop.class.getSimpleName().equals(type)) {
			ForLoop forLoop = new ForLoop();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			forLoop.setWidth(width);
			forLoop.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				forLoop.setFillColor(parseFillColor(fillColor));
			}

			// Both loop forms are read whatever the flag says: initializer, condition and counting
			// for the counted form, item and collection for the iterator form. The flag only
			// selects which form applies.
			boolean collectionIterator = Boolean.parseBoolean(element.getAttributeValue("CollectionIterator"));
			forLoop.setCollectionIterator(collectionIterator);

			org.jdom.Element codeArg = element.getChild("Initializer");
			if (codeArg != null) {
				forLoop.setInitializerCode(codeArg.getText());
			}
			codeArg = element.getChild("Condition");
			if (codeArg != null) {
				forLoop.setConditionCode(codeArg.getText());
			}
			// The saved "Counting" element becomes the loop's iteration code.
			codeArg = element.getChild("Counting");
			if (codeArg != null) {
				forLoop.setIterationCode(codeArg.getText());
			}
			codeArg = element.getChild("Item");
			if (codeArg != null) {
				forLoop.setItemCode(codeArg.getText());
			}
			codeArg = element.getChild("Collection");
			if (codeArg != null) {
				forLoop.setCollectionCode(codeArg.getText());
			}
			actionElement = forLoop;
		} else {
			return null;
		}

		parseAGEAttributes(actionElement, actionElementRoot);

		org.jdom.Element comment = actionElementRoot.getChild("Comment");

		// comment
		if (comment != null) {
			actionElement.setComment(comment.getText());
		}
		return actionElement;
	}

	/**
	 * Returns null for a missing element. When alpVersion is null, the file is read in the
	 * 7.1.2-or-later format.
	 */
	private static ICodeUnitValue<?, TimeUnits> parseTimeValue(Model model, org.jdom.Element e) {
		if (e == null) {
			return null;
		}

		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return parseCodeValue(e);
		} else {
			// pre-7.1.2 models: plain text in the model's time unit
			String timeoutText = e.getText();
			// TimeUnits.valueOf throws IllegalArgumentException if the model's unit name is not a
			// constant of that enum.
			return timeoutText == null ? null : new CodeUnitValue(timeoutText, TimeUnits.valueOf(modelTimeUnit(model)));
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyRethrow(Throwable throwable) throws E {
		throw (E) throwable;
	}

	private static ICodeUnitValue<?, RateUnits> parseRateValue(Model model, org.jdom.Element e) {
		if (e == null) {
			return null;
		}

		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return parseCodeValue(e);
		} else {
			// pre-7.1.2 models: plain text in the model's time unit
			String rateText = e.getText();
			// A rate reuses the model's time unit name, so RateUnits needs a constant with the
			// same name as that time unit, or valueOf throws IllegalArgumentException.
			return rateText == null ? null : new CodeUnitValue(rateText, RateUnits.valueOf(modelTimeUnit(model)));
		}
	}

	/**
	 * Builds an unlinked state chart element; linkStateChartElement sets its parent and ends
	 * later. An unrecognised "Class" value yields null.
	 */
	private static AbstractStateChartElement parseStateChartElement(Model fromModel,
																	org.jdom.Element xmlElement) {
		String type = xmlElement.getAttributeValue("Class");
		org.jdom.Element element = xmlElement.getChild("Properties");
		final AbstractStateChartElement stateChartElement;

		if (State.class.getSimpleName().equals(type)) {
			State state = new State();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			state.setWidth(width);
			state.setHeight(height);

			org.jdom.Element entry = element.getChild("EntryAction");
			if (entry != null) {
				state.setEntryAction(entry.getText());
			}

			org.jdom.Element exit = element.getChild("ExitAction");
			if (exit != null) {
				state.setExitAction(exit.getText());
			}

			org.jdom.Element fill = element.getChild("FillColor");
			if (fill != null) {
				state.setFillColor(parseFillColor(fill));
			}
			stateChartElement = state;
		} else if (Transition.class.getSimpleName().equals(type)) {
			Transition transition = new Transition();

			// Transitions, entry points and initial state pointers need a "Points" child, because
			// parsePointList reads it without a null check.
			parsePointList(xmlElement.getChild("Points"), transition);

			// A malformed offset is logged and leaves the offset unset; the fallback below applies
			// only when the element is absent.
			org.jdom.Element iconOffset = xmlElement.getChild("IconOffset");
			if (iconOffset != null) {
				try {
					transition.setIconOffset(Double.parseDouble(iconOffset.getText()));
				} catch (NumberFormatException e) {
					ErrorHandlingUtils.log(e);
				}
			} else {
				// Our best guess
				transition.setIconOffset(Math.abs((PolylineUtils.getLength(transition.getPointList()) - 12.0) / 2.0));
			}

			String trigger = element.getAttributeValue("Trigger");
			if (trigger != null) {
				// The stored text must be an exact TriggerEnum constant name, or valueOf throws
				// IllegalArgumentException. The same holds for FilterType and the history state
				// Type.
				transition.setTrigger(TriggerEnum.valueOf(trigger));
			}

			ICodeUnitValue<?, TimeUnits> v = parseTimeValue(fromModel, element.getChild("Timeout"));
			if (v != null) {
				transition.setTimeout(v);
			}
			org.jdom.Element codeArg = element.getChild("Condition");
			if (codeArg != null) {
				transition.setCondition(codeArg.getText());
			}

			ICodeUnitValue<?, RateUnits> rate = parseRateValue(fromModel, element.getChild("Rate"));
			if (rate != null) {
				transition.setRate(rate);
			}

			codeArg = element.getChild("Action");
			if (codeArg != null) {
				transition.setAction(codeArg.getText());
			}

			codeArg = element.getChild("Guard");
			if (codeArg != null) {
				transition.setGuard(codeArg.getText());
			}

			codeArg = element.getChild("MessageType");
			if (codeArg != null) {
				transition.setMessageType(codeArg.getText());
			}

			// A missing "DefaultTransition" child reads as false.
			transition.setDefaultTransition(Boolean.parseBoolean(element.getChildText("DefaultTransition")));

			codeArg = element.getChild("FilterType");
			if (codeArg != null) {
				transition.setFilterType(MessageFilterTypeEnum.valueOf(codeArg.getText()));
			}
			codeArg = element.getChild("EqualsExpression");
			if (codeArg != null) {
				transition.setEqualsExpression(codeArg.getText());
			}
			codeArg = element.getChild("SatisfiesExpression");
			if (codeArg != null) {
				transition.setSatisfiesExpression(codeArg.getText());
			}
			stateChartElement = transition;
		} else if (EntryPoint.class.getSimpleName().equals(type)) {
			EntryPoint pt = new EntryPoint();
			parsePointList(xmlElement.getChild("Points"), pt);
			parseBoolean(element, "Logging", pt::setLogging);
			org.jdom.Element codeArg = element.getChild("Action");
			if (codeArg != null) {
				pt.setAction(codeArg.getText());
			}
			stateChartElement = pt;
		} else if (InitialStatePointer.class.getSimpleName().equals(type)) {
			InitialStatePointer pt = new InitialStatePointer();
			parsePointList(xmlElement.getChild("Points"), pt);

			org.jdom.Element codeArg = element.getChild("Action");
			if (codeArg != null) {
				pt.setAction(codeArg.getText());
			}
			stateChartElement = pt;
		} else if (HistoryState.class.getSimpleName().equals(type)) {
			HistoryState h = new HistoryState();

			String ht = element.getAttributeValue("Type");
			if (ht != null) {
				h.setType(HistoryStateTypeEnum.valueOf(ht));
			}

			org.jdom.Element entry = element.getChild("Action");
			if (entry != null) {
				h.setAction(entry.getText());
			}
			stateChartElement = h;
		} else if (Branch.class.getSimpleName().equals(type)) {
			Branch b = new Branch();

			org.jdom.Element entry = element.getChild("Action");
			if (entry != null) {
				b.setAction(entry.getText());
			}
			stateChartElement = b;
		} else if (FinalState.class.getSimpleName().equals(type)) {
			FinalState finalState = new FinalState();

			org.jdom.Element entry = element.getChild("Action");
			if (entry != null) {
				finalState.setAction(entry.getText());
			}
			stateChartElement = finalState;
		} else {
			return null;
		}
		parseStateChartAttributes(xmlElement, stateChartElement);
		return stateChartElement;
	}

	/**
	 * Points keep document order, and points for which parsePoint returns null are dropped. The
	 * resulting list replaces the model's current point list.
	 */
	private static void parsePointList(org.jdom.Element pointsElement, IPolylineModel model) {
		List children = pointsElement.getChildren("Point");
		org.eclipse.draw2d.geometry.PointList pointList = new org.eclipse.draw2d.geometry.PointList();
		for (Iterator iterator1 = children.iterator(); iterator1.hasNext(); ) {
			org.jdom.Element p = (org.jdom.Element) iterator1.next();
			org.eclipse.draw2d.geometry.Point point = readPoint(p);
			if (point != null)
				pointList.addPoint(point);
		}
		model.setPointList(EclipseGeometry.toPointList(pointList));
	}

	private static void parseStateChartAttributes(org.jdom.Element xmlElement,
												  AbstractStateChartElement stateChartElement) {
		// like AGE attrs
		parseAGEAttributes(stateChartElement, xmlElement);
	}
	/**
	 * Builds a variable from the simple class name in "Class" and applies the common graphical
	 * attributes. An unrecognised name returns null. hideRequests is handed only to the parameter
	 * reader, and toPostProcess only to the flow reader, which fill them for the caller.
	 */
	public static Variable processVariableElement(org.jdom.Element element,
												  List<Pair<HideCondition, Long>> hideRequests, List<AbstractModelElement> toPostProcess) {
		AbstractGraphicalElement ae = null;

		final String type = element.getAttributeValue("Class");
		final org.jdom.Element properties = element.getChild("Properties");

		if (PlainVariable.class.getSimpleName().equals(type)) {
			ae = readPlainVariable(properties);
		} else if (FlowAuxVariable.class.getSimpleName().equals(type)) {
			ae = readFlowAuxVariable(properties);
		} else if (AuxVariable.class.getSimpleName().equals(type)) {
			ae = readAuxVariable(properties);
		} else if (StockVariable.class.getSimpleName().equals(type)) {
			ae = readStockVariable(properties);
		} else if (Parameter.class.getSimpleName().equals(type)) {
			ae = readParameter(properties, hideRequests);
		} else if (CollectionVariable.class.getSimpleName().equals(type)) {
			ae = readCollectionVariable(properties);
		} else if (Flow.class.getSimpleName().equals(type)) {
			ae = readFlow(properties, toPostProcess);
		}
		if (ae != null) {
			parseAGEAttributes(ae, element);
		}
		// Each reader above must return a Variable, or this cast throws ClassCastException.
		return (Variable) ae;
	}

    /**
   * Creates and initializes a new CausalLoop from an XML element.
   */
  private static CausalLoop createCausalLoop(Element element) {
    CausalLoop causalLoop = new CausalLoop();
    parseAGEAttributes(causalLoop, element);
    // Clockwise is an attribute, not a child element. If it is missing, parseBoolean yields false.
    causalLoop.setClockwise(Boolean.parseBoolean(element.getAttributeValue("Clockwise")));
    // Type is set even when absent, in which case getChildText returns null.
    causalLoop.setType(element.getChildText("Type"));
    
    Element colorElement = element.getChild("Color");
    if (colorElement != null) {
      causalLoop.setColor(parseFillColor(colorElement)); 
    }
    
    String text = element.getChildText("Text");
    if (text != null) {
      causalLoop.setText(text); 
    }
    
    return causalLoop;
  }
  
  /**
   * Creates and initializes a new Port from an XML element.
   */
  private static Port createPort(Element element) {
    Port port = new Port();
    
    parseAGEAttributes(port, element);
    
    Element tempElement = element.getChild("IncomingMessageType");
    if (tempElement != null) {
      // getValue returns the element's text, so an empty element sets an empty string rather than
      // leaving the field unset.
      port.setIncomingMessageType(tempElement.getValue()); 
    }
    
    tempElement = element.getChild("OutgoingMessageType");
    if (tempElement != null) {
      port.setOutgoingMessageType(tempElement.getValue()); 
    }
    
    tempElement = element.getChild("CustomPort");
    if (tempElement != null) {
        // CustomPort is only changed when the element exists. Any text other than "true" sets it
        // to false.
        port.setCustomPort(Boolean.parseBoolean(tempElement.getValue()));
    }

    // shown on the icon of the agent type's embedded objects, as a shape marked so
    tempElement = element.getChild("EmbeddedIcon");
    if (tempElement != null) {
      port.setEmbeddedIcon(Boolean.parseBoolean(tempElement.getValue()));
    }
    
    tempElement = element.getChild("ConstructorCode"); 
    if (tempElement != null) { 
      port.setConstructorCode(tempElement.getValue()); 
    }

    tempElement = element.getChild("OnReceiveAction");
    if (tempElement != null) {
      port.setOnReceiveAction(tempElement.getValue());
    }

    tempElement = element.getChild("OnSendAction");
    if (tempElement != null) {
      port.setOnSendAction(tempElement.getValue());
    }
    
    return port;
  }
  
  /**
   * Creates and initializes a new Connector from an XML element.
   */
  private static Connector createConnector(Element element,
                                         Map<Long, IConnectable> connectables,
                                         Map<Long, EmbeddedObject> embeddedObjects,
                                         ActiveObjectClass aoc,
                                         String version) {
    Connector connector = new Connector();
    parseAGEAttributes(connector, element);
    
    // Endpoints are resolved before the bend points are read. Both are independent of the order of
    // the XML children.
    applyConnectorEndpoints(connector, element, connectables, embeddedObjects, aoc, version);
    
    Element pointsElement = element.getChild("Points");
    // A Points child is expected on every connector, since its children are read without a null
    // check. An empty Points element gives an empty point list.
    List<Element> points = pointsElement.getChildren("Point");
    PointList pointsList = new PointList();
    for (Element pointElement : points) {
      Point point = readPoint(pointElement);
      pointsList.addPoint(point);
    }
    
    connector.setPointList(EclipseGeometry.toPointList(pointsList));
    
    return connector;
  }
  
  /**
   * Sets the connector's source and target from whichever endpoint layout the file version uses.
   * An end that cannot be resolved is left unset rather than failing the connector.
   */
  private static void applyConnectorEndpoints(Connector connector,
                                              Element element,
                                              Map<Long, IConnectable> connectables,
                                              Map<Long, EmbeddedObject> embeddedObjects,
                                              ActiveObjectClass aoc,
                                              String version) {
    // Connector endpoint format depends on the static alpVersion, so it has to be set before
    // connectors are read. From ALP_VERSION_718 on, endpoints are item references; before that, or
    // when alpVersion is null, they are numeric ids and connectable names.
    if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_718) >= 0) {
      applyConnectorEndpointsModern(connector, element, connectables, embeddedObjects);
    } else {
      applyConnectorEndpointsLegacy(connector, element, connectables, embeddedObjects, aoc, version);
    }
  }

  private static void applyConnectorEndpointsModern(Connector connector,
                                                   Element element,
                                                   Map<Long, IConnectable> connectables,
                                                   Map<Long, EmbeddedObject> embeddedObjects) {
    Element sourceEmbeddedObjectRefElement = element.getChild("SourceEmbeddedObjectReference");
    Element sourceConnRefElement = element.getChild("SourceConnectableItemReference");
    // The embedded form needs both reference elements. If only one is present, this falls through
    // to the plain SourceId lookup.
    if (sourceEmbeddedObjectRefElement != null && sourceConnRefElement != null) {
      // embedded object and connectable inside
      EmbeddedConnectableReference source = new EmbeddedConnectableReference();
      ItemReference<EmbeddedObject> embeddedObjectReference = processItemReference(sourceEmbeddedObjectRefElement);
      source.setEmbeddedObjectReference(embeddedObjectReference);
      ItemReference sourceConnRef = processItemReference(sourceConnRefElement);
      source.setItemReference(sourceConnRef);
      connector.setSource(source);
    } else {
      String sourceIdString = element.getChildText("SourceId");
      if (sourceIdString != null) {
        try {
          // An id that is not in connectables leaves the source unset without any message. A
          // non-numeric id is logged and skipped.
          IConnectable ic = connectables.get(Long.valueOf(sourceIdString));
          if (ic != null) {
            connector.setSource(ic);
          }
        } catch (NumberFormatException ex) {
          System.err.println("ObjectModelSerializerImpl.processConnectorElement(): SourceId is null");
          ex.printStackTrace();
        }
      }
    }
    
    Element targetEmbeddedObjectRefElement = element.getChild("TargetEmbeddedObjectReference");
    Element targetConnRefElement = element.getChild("TargetConnectableItemReference");
    // Same rule as the source: both target reference elements must be present, otherwise TargetId
    // is used.
    if (targetEmbeddedObjectRefElement != null && targetConnRefElement != null) {
      // embedded object and connectable inside
      EmbeddedConnectableReference target = new EmbeddedConnectableReference();
      ItemReference<EmbeddedObject> embeddedObjectReference = processItemReference(targetEmbeddedObjectRefElement);
      target.setEmbeddedObjectReference(embeddedObjectReference);
      ItemReference targetConnRef = processItemReference(targetConnRefElement);
      target.setItemReference(targetConnRef);
      connector.setTarget(target);
    } else {
      String targetIdString = element.getChildText("TargetId");
      if (targetIdString != null) {
        try {
          IConnectable ic = connectables.get(Long.valueOf(targetIdString));
          if (ic != null) {
            connector.setTarget(ic);
          }
        } catch (NumberFormatException ex) {
          System.err.println("ObjectModelSerializerImpl.processConnectorElement(): TargetId is null");
          ex.printStackTrace();
        }
      }
    }    
  }
  
  /**
   * Older files name an embedded object by numeric id and its connectable by a short name. The
   * item reference is rebuilt from the embedded object's class full name.
   */
  private static void applyConnectorEndpointsLegacy(Connector connector,
                                                     Element element,
                                                     Map<Long, IConnectable> connectables,
                                                     Map<Long, EmbeddedObject> embeddedObjects,
                                                     ActiveObjectClass aoc,
                                                     String version) {
    Object embeddedObjectReference = null;
    
    IConnectable sourceConn = null;
    String sourceEmbObjId = element.getChildText("SourceEmbeddedObject");
    // When SourceEmbeddedObject is present, SourceId is never consulted. An unknown embedded id or
    // a missing SourceConnectableName leaves the source unset.
    if (sourceEmbObjId != null) {
      try {
        EmbeddedObject eo = embeddedObjects.get(Long.valueOf(sourceEmbObjId));
        if (eo != null) {
          String sourceConnName = element.getChildText("SourceConnectableName");
          if (sourceConnName != null) {
            EmbeddedConnectableReference conn = new EmbeddedConnectableReference();
            ItemReference<EmbeddedObject> embeddedObjectRef = new ItemReference<>(eo);  
            conn.setEmbeddedObjectReference(embeddedObjectRef);
            // Refers to the connectable by the embedded object's class and the connectable name.
            // For example, "pkg.Agent" and "in" give "pkg.Agent.in".
            conn.setItemReference(new ItemReference(eo.getAocReference().getPackageName(), eo.getAocReference().getElementName(), sourceConnName));
            sourceConn = conn;
            connector.setSource(sourceConn);
          }
        }
      } catch (NumberFormatException ex) {
        // embedded object id is not a number
        ex.printStackTrace();
      }
    } else {
      String sourceIdString = element.getChildText("SourceId");
      if (sourceIdString != null) {
        try {
          sourceConn = connectables.get(Long.valueOf(sourceIdString));
          if (sourceConn != null) {
            connector.setSource(sourceConn);
          }
        } catch (NumberFormatException ex) {
          System.err.println("ObjectModelSerializerImpl.processConnectorElement(): SourceId is null");
          ex.printStackTrace();
        }
      }
    }
    
    IConnectable targetConn = null;
    String targetEmbObjId = element.getChildText("TargetEmbeddedObject");
    // Mirrors the source branch: TargetEmbeddedObject takes precedence over TargetId, with no
    // fallback between them.
    if (targetEmbObjId != null) {
      try {
        EmbeddedObject eo = embeddedObjects.get(Long.valueOf(targetEmbObjId));
        if (eo != null) {
          String targetConnName = element.getChildText("TargetConnectableName");
          if (targetConnName != null) {
            EmbeddedConnectableReference conn = new EmbeddedConnectableReference();
            ItemReference<EmbeddedObject> embeddedObjectRef = new ItemReference<>(eo);  
            conn.setEmbeddedObjectReference(embeddedObjectRef);
            conn.setItemReference(new ItemReference(eo.getAocReference().getPackageName(), eo.getAocReference().getElementName(), targetConnName));
            targetConn = conn;
            connector.setTarget(targetConn);
          }
        }
      } catch (NumberFormatException ex) {
        // embedded object id is not a number
        ex.printStackTrace();
      }
    } else {
      String targetIdString = element.getChildText("TargetId");
      if (targetIdString != null) {
        try {
          targetConn = connectables.get(Long.valueOf(targetIdString));
          if (targetConn != null) {
            connector.setTarget(targetConn);
          }
        } catch (NumberFormatException ex) {
          System.err.println("ObjectModelSerializerImpl.processConnectorElement(): TargetId is null");   
          ex.printStackTrace();
        }
      }
    }
  }
  
  @Deprecated
  private static Environment createEnvironment(Model model, Element element, AtomicBoolean isReversedSteps) {
    Environment env = new Environment();
    parseAGEAttributes(env, element);
    Element tempElement = null;
    
    String enableSteps = element.getChildText("EnableSteps");
    if (enableSteps != null) {
      env.setEnableSteps(Boolean.parseBoolean(enableSteps)); 
    }
    
    ICodeUnitValue<?, TimeUnits> stepDuration = loadStepDurationCode(model, element);
    if (stepDuration != null) {
      env.setStepDurationCode(stepDuration);
    }
    
    String beforeStepCode = element.getChildText("BeforeStepCode");
    if(beforeStepCode != null){ 
      env.setBeforeStepCode(beforeStepCode); 
    }
     
    String afterStepCode = element.getChildText("AfterStepCode");
    if(afterStepCode != null){ 
      env.setAfterStepCode(afterStepCode); 
    }
    
    String spaceTypeString = element.getChildText("SpaceType");
    if(spaceTypeString != null) { 
      // An unrecognized SpaceType, NeigborhoodType, LayoutType or NetworkType name throws
      // IllegalArgumentException. The environment is then not returned.
      env.setSpaceType(SpaceTypeEnum.valueOf(spaceTypeString)); 
    }    
    
    String widthCode = element.getChildText("WidthCode");
    if(widthCode != null) {
      env.setWidthCode(widthCode);
    }
    
    String heightCode = element.getChildText("HeightCode");
    if(heightCode != null) {
      env.setHeightCode(heightCode);
    }
    
    String zHeightCode = element.getChildText("ZHeightCode");
    if(zHeightCode != null) {
      env.setZHeightCode(zHeightCode);
    }
    
    String columnsCountCode = element.getChildText("ColumnsCountCode");
    if(columnsCountCode != null) {
      env.setColumnsCountCode(columnsCountCode);
    }
     
    String rowsCountCode = element.getChildText("RowsCountCode");
    if(rowsCountCode != null) {
      env.setRowsCountCode(rowsCountCode);
    }
    
    String neigborhoodTypeString = element.getChildText("NeigborhoodType");
    if(neigborhoodTypeString != null) {
      env.setNeigborhoodType(NeigborhoodTypeEnum.valueOf(neigborhoodTypeString)); 
    }
    
    String layoutTypeString = element.getChildText("LayoutType");
    if(layoutTypeString != null) { 
      env.setLayoutType(LayoutTypeEnum.valueOf(layoutTypeString)); 
    }
    
    String layoutTypeApplyOnStartupString = element.getChildText("LayoutTypeApplyOnStartup");
    if(layoutTypeApplyOnStartupString != null) { 
      env.setLayoutTypeApplyOnStartup(Boolean.parseBoolean(layoutTypeApplyOnStartupString)); 
    }
    
    String networkTypeString = element.getChildText("NetworkType");
    if(networkTypeString != null) { 
      env.setNetworkType(NetworkTypeEnum.valueOf(networkTypeString)); 
    }
    
    String networkTypeApplyOnStartupString = element.getChildText("NetworkTypeApplyOnStartup");
    if(networkTypeApplyOnStartupString != null) { 
      env.setNetworkTypeApplyOnStartup(Boolean.parseBoolean(networkTypeApplyOnStartupString)); 
    }
    
    String connectionsPerAgentCode = element.getChildText("ConnectionsPerAgentCode");
    if(connectionsPerAgentCode != null){ 
      env.setConnectionsPerAgentCode(connectionsPerAgentCode); 
    }
    
    String connectionsRangeCode = element.getChildText("ConnectionsRangeCode");
    if(connectionsRangeCode != null){
      env.setConnectionsRangeCode(connectionsRangeCode);
    }
    
    String neighborLinkFractionCode = element.getChildText("NeighborLinkFractionCode");
    if(neighborLinkFractionCode != null) {
      env.setNeighborLinkFractionCode(neighborLinkFractionCode);
    }
   
    String mCode = element.getChildText("MCode");
    if(mCode != null){         
      env.setMCode(mCode);
    }
    
    String gisMapCode = element.getChildText("GisMapCode");
    if(gisMapCode != null){
      env.setGisMapCode(gisMapCode);
    }
    
    return env;
  }

  private static ICodeUnitValue<?, TimeUnits> loadStepDurationCode(Model model, Element element) {
    // A null alpVersion counts as the newer format here, unlike the connector endpoint check. From
    // ALP_VERSION_716 on, the duration is a structured code value element.
    if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_716) >= 0) {
      // Step duration is stored as a code value element
      Element value = element.getChild("StepDurationCode");
      return parseCodeValueByClass(value);
    } else {
      // Older files hold the duration as plain text. It gets the model's time unit, so the same
      // text keeps the model's unit.
      String stepDuration = element.getChildText("StepDurationCode");
      if (stepDuration != null) {
        // TimeUnits.valueOf throws IllegalArgumentException if modelTimeUnit returns a name that
        // is not a TimeUnits constant.
        return new CodeUnitValue<>(stepDuration, TimeUnits.valueOf(modelTimeUnit(model)));
      }
    }
    // Reached only for older files without a StepDurationCode child. The caller then leaves the
    // environment's step duration untouched.
    return null;
  }

  private static Window3D createWindow3D(Element element) {
    Window3D wnd = new Window3D();
    parseAMEAttributes(wnd, element);
    Element tempElement = null;
  
    tempElement = element.getChild("Label");
    if (tempElement != null) {
      // The label is bound to its owner and gets its own position from the Label child. This
      // happens before the owner's position is read.
      Label label = new Label(wnd);
      processPosition(tempElement, label);
      wnd.setLabel(label);
    }

    processPosition(element, wnd);
    // A missing ShowLabel or FollowCamera reads as false.
    wnd.setShowLabel(Boolean.parseBoolean(element.getChildText("ShowLabel")));
    
    String width = element.getChildText("Width");
    if (width != null) {
      // Unlike the light and camera readers, a malformed Width, Height or FarClippingDistance
      // throws NumberFormatException out of this method.
      wnd.setWidth(Double.parseDouble(width));
    }

    String height = element.getChildText("Height");
    if (height != null) {
      wnd.setHeight(Double.parseDouble(height));
    }
    
    String makeDefaultViewAreaString = element.getChildText("MakeDefaultViewArea");
    // A missing MakeDefaultViewArea yields false, the same result Boolean.parseBoolean gives for
    // null.
    wnd.setMakeDefaultViewArea(makeDefaultViewAreaString != null ? Boolean.parseBoolean(makeDefaultViewAreaString) : false); 
    wnd.setFollowCamera(Boolean.parseBoolean(element.getChildText("FollowCamera")));
    String navType = element.getChildText("NavigationType");
    if (navType != null) {
      // An unknown navigation type name throws IllegalArgumentException. An absent one leaves the
      // window's default.
      wnd.setNavigationType(NavigationTypeEnum.valueOf(navType));
    }
    String farClipping = element.getChildText("FarClippingDistance");
    if (farClipping != null) {
      wnd.setFarClippingDistance(Double.parseDouble(farClipping));
    }
    return wnd;
  } 

  private static Object3D createObject3D(Element element, String modelVersion) {
    Object3D obj = new Object3D();
    // Shared shape attributes are read before the 3D-specific fields below.
    readShapeCommon(element, obj);

    Element tempElement = null;
    ResourceReference rsRef = null;

    tempElement = element.getChild("ResourceReference");
    if (tempElement != null) {
      rsRef = processResourceReference(tempElement);
      obj.setResourceReference(rsRef);
    }

    tempElement = null;
    List<OMObject3DColorMapping> mappings = null;
    Element storedColorMappings = element.getChild("ColorTable");
    // A ColorTable element in the XML, even an empty one, takes precedence over any mapping stored
    // with the 3D resource. An empty table yields an empty list.
    if (storedColorMappings != null) {
      mappings = new ArrayList<>();
      for (Element obj3DColorMappingElement : (List<Element>) storedColorMappings.getChildren("ColorMapping")) {
        String name;
        Integer originalColor;
        Integer color;
        try {
          name = obj3DColorMappingElement.getChildText("Name");
          // OriginalColor is required. If it is missing or not an integer, Integer.valueOf throws,
          // and the catch below drops only this mapping.
          originalColor = Integer.valueOf(obj3DColorMappingElement.getChildText("OriginalColor"));
          String sColor = obj3DColorMappingElement.getChildText("Color");
          // Color is optional, and its absence is kept as null rather than a default. Name may
          // also be null.
          color = sColor != null ? Integer.valueOf(sColor) : null;
          mappings.add(new Object3DColorMapping(name, originalColor, color));
        } catch (Exception e) {
          // malformed mapping is skipped
        }
      }
      obj.setColorTable(mappings);
    } else {
      // Without a ColorTable, mappings come from the resource referenced above. rsRef is still
      // null when there was no ResourceReference child.
      final Optional<List<OMObject3DColorMapping>> colorTableRead = FileUtils.readObject3DColorMappings(rsRef);
      if(colorTableRead.isPresent()) {
        obj.setColorTable(colorTableRead.get());
      }
    }
    String axisOrderString = element.getChildText("AxisOrder");
    if(axisOrderString != null) {
      obj.setAxisOrder(AxisOrderEnum.valueOf(axisOrderString)); 
    }
    String applyShading = element.getChildText("ApplyShading");
    if (applyShading != null) {
      obj.setApplyShading(Boolean.parseBoolean(applyShading));
    }
    String rotationString = element.getChildText("Rotation");
    if (rotationString != null) {
      try {
        // A malformed Rotation is logged and leaves the object's rotation as it was. RotationCode
        // is read independently.
        obj.setRotation(Float.parseFloat(rotationString));  
      }
      catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String rotationCode = element.getChildText("RotationCode");
    if (rotationCode != null) {
      obj.setRotationCode(rotationCode);
    }

    String autoScaleString = element.getChildText("AutoScale");  
    if (autoScaleString != null) {
      // Boolean.valueOf gives false for any text other than a case-insensitive "true".
      obj.setAutoScale(Boolean.valueOf(autoScaleString));  
    }

    String scaleString = element.getChildText("Scale");  
    if (scaleString != null) {
      try {
        // A malformed Scale is logged and leaves the current scale. ScaleCode is still read.
        obj.setScale(Float.parseFloat(scaleString));  
      }
      catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String scaleCode = element.getChildText("ScaleCode");
    if (scaleCode != null) {
      obj.setScaleCode(scaleCode);  
    }
    
    // Absent elements leave InternalLighting and IgnoreSceneLights at the object's defaults.
    parseObject(element, "InternalLighting", InternalLightingEnum::valueOf, obj::setInternalLighting);
    parseBoolean(element, "IgnoreSceneLights", obj::setIgnoreSceneLights);

    return obj;
  }

   
  private static Light3D createLight3D(Element amObject) {
    Light3D light = new Light3D();
    // predefined type defaults to CUSTOM
    light.setPredefinedType(LightPredefinedTypeEnum.CUSTOM);
    parseAMEAttributes(light, amObject);
    Element tempElement = null;
  
    tempElement = amObject.getChild("Label");
    if (tempElement != null) {
      Label label = new Label(light);
      processPosition(tempElement, label);
      light.setLabel(label);  
    } 
 
    processPosition(amObject, light);
    try {
      // A malformed Z is logged and the light keeps its current Z.
      light.setZ(Double.parseDouble(amObject.getChildText("Z")));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    // Boolean.parseBoolean returns false for null, so a missing ShowLabel hides the label.
    light.setShowLabel(Boolean.parseBoolean(amObject.getChildText("ShowLabel")));
  
    String lightPredefinedTypeString = amObject.getChildText("LightPredefinedType");
    if (lightPredefinedTypeString != null) {
      // An unrecognized enum name throws IllegalArgumentException out of this method. Only numeric
      // fields below are guarded.
      light.setPredefinedType(LightPredefinedTypeEnum.valueOf(lightPredefinedTypeString));
    }
  
    String lightTypeString = amObject.getChildText("LightType");
    if (lightTypeString != null) {
      light.setLightType(LightTypeEnum.valueOf(lightTypeString));
    }
  
    tempElement = amObject.getChild("AmbientColor");
    if (tempElement != null) {
      light.setAmbientColor(parseFillColor(tempElement));  
    }
  
    tempElement = amObject.getChild("DiffuseColor");
    if (tempElement != null) {
      light.setDiffuseColor(parseFillColor(tempElement));  
    }
  
    tempElement = amObject.getChild("SpecularColor");
    if (tempElement != null) {
      light.setSpecularColor(parseFillColor(tempElement));
    }
  
    String constantAttenuation = amObject.getChildText("AttenuationConstantValue");
    if (constantAttenuation != null) {
      try {
        // The three attenuation terms are independent. A malformed one is logged and skipped
        // without affecting the others.
        light.setConstantValue(Float.parseFloat(constantAttenuation));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String linearAttenuation = amObject.getChildText("AttenuationLinearValue");
    if (linearAttenuation != null) {
      try {  
        light.setLinearValue(Float.parseFloat(linearAttenuation));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String quadraticAttenuation = amObject.getChildText("AttenuationQuadraticValue");
    if (quadraticAttenuation != null) {
      try {  
        light.setQuadraticValue(Float.parseFloat(quadraticAttenuation));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String cutOffAngle = amObject.getChildText("CutOffAngle");
    if (cutOffAngle != null) {
      try {
        light.setCutOffAngle(Float.parseFloat(cutOffAngle)); 
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    
    /*
     * {@code Light3D.dropOffRate} <- {@code DropOffAngle}
     */
    String dropOffAngle = amObject.getChildText("DropOffAngle");
    if (dropOffAngle != null) {
      try {
        // The file's DropOffAngle value is stored as the light's drop-off rate, unchanged.
        light.setDropOffRate(Float.parseFloat(dropOffAngle)); 
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    
    /*
     * {@code Light3D.angleX} <- Light3D.AngleX
     */
    String angleX = amObject.getChildText("AngleX");
    if (angleX != null) {
      try {
        // AngleX is read as a raw float, while AngleZ goes through parseAngleDegrees. The two
        // angles are therefore not parsed the same way.
        light.setAngleX(Float.parseFloat(angleX));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    /*
     * {@code Light3D.angleZ} <- Light3D.AngleZ
     */
    String angleZ = amObject.getChildText("AngleZ");
    if (angleZ != null) {
      try {
        // parseAngleDegrees returns a wider type, which is narrowed to float here.
        light.setAngleZ((float) ActiveObjectClassSerializationUtil.parseAngleDegrees(angleZ));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    
    String xCode = amObject.getChildText("XCode");
    if (xCode != null) {
      light.setXCode(xCode); 
    }
    
    String yCode = amObject.getChildText("YCode");
    if (yCode != null) {
      light.setYCode(yCode); 
    }
    
    String zCode = amObject.getChildText("ZCode");
    if (zCode != null) {
      light.setZCode(zCode); 
    } 
    
    String xAngleCode = amObject.getChildText("XAngleCode");
    if (xAngleCode != null) {
      light.setAngleXCode(xAngleCode); 
    }
    
    /*
     * {@code Light3D.angleZCode} <- Light3D.ZAngleCode
     */
    String zAngleCode = amObject.getChildText("ZAngleCode");
    if (zAngleCode != null) {
      light.setAngleZCode(ActiveObjectClassSerializationUtil.wrapLegacyAngleCode(zAngleCode)); 
    }
    
    String enabledCode = amObject.getChildText("EnabledCode");
    if (enabledCode != null) {
      light.setEnabledCode(enabledCode); 
    }  
    
    return light;
  } 
  
  private static Camera3D createCamera3D(Element cameraElement) {
    Camera3D camera = new Camera3D();
    parseAMEAttributes(camera, cameraElement);
    Element tempElement = null;
  
    tempElement = cameraElement.getChild("Label");
    if (tempElement != null) {
      Label label = new Label(camera);
      processPosition(tempElement, label);
      camera.setLabel(label);  
    } 
 
    processPosition(cameraElement, camera);
    try {
      // A malformed Z is logged and the camera keeps its current Z.
      camera.setZ(Double.parseDouble(cameraElement.getChildText("Z")));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    camera.setShowLabel(Boolean.parseBoolean(cameraElement.getChildText("ShowLabel")));
  
    /*
     *{@code Camera3D.rotationX} <- Camera3D.RotationX 
     */
    String rotationX = cameraElement.getChildText("RotationX");
    if (rotationX != null) {
      try {
        camera.setRotationX(Float.parseFloat(rotationX));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    /*
     * {@code Camera3D.rotationZ} <- Camera3D.RotationZ
     */
    String rotationZ = cameraElement.getChildText("RotationZ");
    if (rotationZ != null) {
      try {
        // As with the light, only the Z rotation goes through parseAngleDegrees and is narrowed to
        // float. RotationX is a plain float.
        camera.setRotationZ((float) ActiveObjectClassSerializationUtil.parseAngleDegrees(rotationZ));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    
    String xCode = cameraElement.getChildText("XCode");
    if (xCode != null) {
      camera.setXCode(xCode); 
    }
    
    String yCode = cameraElement.getChildText("YCode");
    if (yCode != null) {
      camera.setYCode(yCode); 
    }
    
    String zCode = cameraElement.getChildText("ZCode");
    if (zCode != null) {
      camera.setZCode(zCode); 
    } 
    
    String rotationXCode = cameraElement.getChildText("RotationXCode");
    if (rotationXCode != null) {
      camera.setRotationXCode(rotationXCode); 
    } 
    
    /*
     * {@code Camera3D.rotationZCode} <- Camera3D.RotationZCode
     */
    String rotationZCode = cameraElement.getChildText("RotationZCode");
    if (rotationZCode != null) {
      // Only the Z rotation code passes through wrapLegacyAngleCode before it is stored. The X
      // rotation code is kept as read.
      camera.setRotationZCode(ActiveObjectClassSerializationUtil.wrapLegacyAngleCode(rotationZCode)); 
    } 
    
    return camera;
  }

    private static Map<String, String> stringMapping;
    @Deprecated
    private static @Nullable BiConsumer<AbstractModelElement, Element> elementHandler;
    /**
     * Dispatches on the XML element name to the matching reader. Group elements recurse through
     * createGroup, which reads nested shapes with the same maps, flag, log and model.
     */
    private static AbstractShape createShape(Element element, Map<Long, EmbeddedObjectPresentation> eoPresentationMap,
                                             Map<Window3D, String> window3Ds, String basePath, AtomicBoolean isDemoLib,
                                             List<ImportLogEntry> log, Model model,
                                             List<Pair<Element, AbstractModelElement>> warnings) {
        AbstractGraphicalElement result = null;

        String elt_type   = element.getName();

        if (elt_type.equals("Rectangle")) {
            result = readRectangle(element);
        } else if (elt_type.equals("RoundedRectangle")) {
            result = readRoundRectangle(element);
        } else if (elt_type.equals("Oval")) {
            result = parseOval(element);
        } else if (elt_type.equals("Pixel")) {
            result = parseRectangle(element);
        } else if (elt_type.equals("Text")) {
            result = parseText(element);
        } else if (elt_type.equals("Image")) {
            result = parseImage(element);
        } else if (elt_type.equals("Canvas")) {
            result =  readCanvas(element);
        } else if (elt_type.equals("CADDrawing")) {
             // CAD drawings are read only for the Professional product. For any other product the
             // shared isDemoLib flag is cleared and null is returned, so the caller gets no shape
             // for this element.
             if (!ObjectModelSerializerImpl.getProduct().equals(Product.Professional)) {
                isDemoLib.set(false);
                return null;
            }
            result = parseCadDrawing(element, basePath, log, model);
        } else if (elt_type.equals("GISMap")) {
            result = parseGISMap(element, basePath, warnings);
        } else if (elt_type.equals("Arc")) {
            result = parseArc(element);
        } else if (elt_type.equals("Line")) {
            result = parseLine(element);
        } else if (elt_type.equals("Polyline")) {
            result = parsePolyline(element);
        } else if (elt_type.equals("Curve")) {
            result = parseCurve(element);
        } else if (elt_type.equals("Figure3D") ||
                   elt_type.equals("Object3D")) {
             result = createObject3D(element, basePath);
        } else if (elt_type.equals("Light3D")) {
            result = createLight3D(element);
        } else if (elt_type.equals("Camera3D")) {
            result = createCamera3D(element);
        } else if (elt_type.equals("Group")) {
            result = createGroup(element, eoPresentationMap, window3Ds,basePath, isDemoLib, log, model);
        } else if (elt_type.equals("EmbeddedObjectPresentation")) {
            EmbeddedObjectPresentation res = createEmbeddedObjectPresentation(element);
            // Without a map, the presentation is still built and returned but cannot be looked up
            // by id later.
            if (eoPresentationMap == null) {
                System.err.println("ObjectModelSerializerImpl.processShapeElement(): eoPresentationMap is null "
                                   +"(may be Experiment is being processed) but EmbeddedObjectPresentation element "
                                   +"was found");
            } else {
                // Keyed by id, so a second presentation with the same id replaces the first in the
                // map.
                eoPresentationMap.put(res.getId(), res);
            }
            result = res;
        }
        // An element name matched by no branch leaves result null, so null is returned. The cast
        // then succeeds on null.
        return (AbstractShape) result;
    }
    /**
     * Reads an embedded object presentation. Each property is set only when its child element is
     * present, so absent ones keep the object's defaults.
     */
    private static EmbeddedObjectPresentation createEmbeddedObjectPresentation(Element element) {
        EmbeddedObjectPresentation eo = new EmbeddedObjectPresentation();
        readShapeCommon(element, eo);

        String rotation = null;

        // A malformed Rotation is only logged and the default rotation is kept. In createGroup the
        // same malformed value throws instead.
        rotation = element.getChildText("Rotation");
        if (rotation != null) {
            try {
                eo.setRotation(Float.parseFloat(rotation));
            }
            catch (NumberFormatException nfe) {
                System.err.println("ObjectModelSerializerImpl: error when parsing Rotation property of EmbeddedObjectPresentation");
            }
        }

        rotation = element.getChildText("RotationCode");
        if (rotation != null) {
            eo.setRotationCode(rotation);
        }

        String xcode = element.getChildText("ScaleXCode");
        if (xcode != null)
            eo.setScaleXCode(xcode);
        String ycode = element.getChildText("ScaleYCode");
        if (ycode != null)
            eo.setScaleYCode(ycode);
        String zcode = element.getChildText("ScaleZCode");
        if (zcode != null)
            eo.setScaleZCode(zcode);
        String drawingMode = element.getChildText("DrawingMode");
        // valueOf throws IllegalArgumentException for a name that is not a constant of the enum.
        // When DrawingMode is absent, files whose major version is 6 get POSITION_WITH_OFFSET; all
        // others keep the object's default.
        if (drawingMode != null)
            eo.setDrawingMode(EoPresentationDrawingModeEnum.valueOf(drawingMode));
        else if (alpVersion!=null && alpVersion.getMajorNumber()==6) {
            eo.setDrawingMode(EoPresentationDrawingModeEnum.POSITION_WITH_OFFSET);
        }
        // TODO: May be, we should conver these values to real/fixed meters. But if Group adopts other scaling mode, we will get
        // garbage here.
        String realEoScaleForGisSize = element.getChildText("GISScaleForRealEmbeddedObjectPresentationSize");
        // Long.valueOf accepts only an integer string; a decimal or malformed value throws
        // NumberFormatException.
        if (realEoScaleForGisSize != null)
            eo.setRealSizeScaleValue(Long.valueOf(realEoScaleForGisSize));

        String fixedEoScaleForGisSize = element.getChildText("GISScaleForFixedEmbeddedObjectPresentationSize");
        if (fixedEoScaleForGisSize != null)
            eo.setFixedSizeScaleValue(Long.valueOf(fixedEoScaleForGisSize));

        String lat = element.getChildText("Latitude");
        if (lat != null)
            eo.setLatitude(Double.valueOf(lat));

        String lon = element.getChildText("Longitude");
        if (lon != null)
            eo.setLongitude(Double.valueOf(lon));
        String scaleType = element.getChildText("ScaleType");
        // An explicit ScaleType always wins. Without it, any non-empty scale code switches to
        // DEFINED_EXPLICITLY, because the codes were read above. These equals calls require the
        // three getters to return non-null.
        if (scaleType != null) {
            eo.setScaleType(EoPresentationScaleTypeEnum.valueOf(scaleType));
        } else if (!eo.getScaleXCode().equals("") || !eo.getScaleYCode().equals("") || !eo.getScaleZCode().equals("")) {
            // No ScaleType but custom scale codes present: the scale is defined explicitly.
            eo.setScaleType(EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY);
        }
        return eo;
    }

    /**
     * Reads the group's own properties first, then its nested presentable elements. Children are
     * added in the order processPresentableElements returns them.
     */
    private static Group createGroup(Element element, Map<Long, EmbeddedObjectPresentation> eoPresentationMap,
                                     Map<Window3D, String> window3Ds, String basePath, AtomicBoolean isDemoLib,
                                     List<ImportLogEntry> log, Model model) {
        Group group = new Group();
        readShapeCommon(element, group);

        final String scaleXCode = element.getChildText("ScaleXCode");
        if (scaleXCode != null) group.setScaleXCode(scaleXCode);

        final String scaleYCode = element.getChildText("ScaleYCode");
        if (scaleYCode != null) group.setScaleYCode(scaleYCode);

        final String scaleZCode = element.getChildText("ScaleZCode");
        if (scaleZCode != null) group.setScaleZCode(scaleZCode);

        final String rotationXCode = element.getChildText("RotationXCode");
        if (rotationXCode != null) group.setRotationXCode(rotationXCode);

        final String rotationYCode = element.getChildText("RotationYCode");
        if (rotationYCode != null) group.setRotationYCode(rotationYCode);

        final String rotationZ = element.getChildText("Rotation");
        // Float.parseFloat throws NumberFormatException on a malformed Rotation, which aborts
        // reading this group.
        if (rotationZ != null) group.setRotation(Float.parseFloat(rotationZ));

        final String rotationZCode = element.getChildText("RotationCode");
        if (rotationZCode != null) group.setRotationCode(rotationZCode);

        final String onDrawCode = element.getChildText("OnDrawCode");
        if (onDrawCode != null) group.setOnDrawCode(onDrawCode);

        List<AbstractModelElement> elements = new ArrayList<AbstractModelElement>();
        processPresentableElements(element, elements, eoPresentationMap, window3Ds,basePath, isDemoLib, null, log, model);
        for (AbstractModelElement elt:elements) {
            group.addModelElement(elt);
        }

        return group;
    }

    /**
     * The point list is set only when parsePointList3D returns non-null; otherwise the default
     * points are kept.
     */
    private static TargetLine createTargetLine(Element maElement) {
        TargetLine target_line = new TargetLine();
        parseMarkup(target_line, maElement);
        PointList3D pl = parsePointList3D(maElement);
        if (pl!=null)
            target_line.setPointList(EclipseGeometry.toPointList(pl));
        return target_line;
    }

    private static FlowStatistics createFlowStatistics(Element markupArea) {
        FlowStatistics result = new FlowStatistics();
        parseMarkup(result,markupArea);
        // Double.parseDouble throws NumberFormatException on malformed Dx or Dy, which aborts
        // reading this element.
        String param_str = markupArea.getChildText("Dx");
        if (param_str!=null)
            result.setDX(Double.parseDouble(param_str));

        param_str = markupArea.getChildText("Dy");
        if (param_str!=null)
            result.setDY(Double.parseDouble(param_str));

        // valueOf throws IllegalArgumentException for an unknown direction name.
        param_str = markupArea.getChildText("Direction");
        if (param_str!=null)
            result.setDirection(FlowStatisticsDirectionEnum.valueOf(param_str));
        return result;
    }

    private static LevelGate createLevelGate(Element markupArea) {
        LevelGate result = new LevelGate();
        parseMarkup(result, markupArea);

        String dx = markupArea.getChildText("Dx");
        if (dx!=null)
            result.setDX(Double.parseDouble(dx));

        dx = markupArea.getChildText("Dy");
        if (dx!=null)
            result.setDY(Double.parseDouble(dx));

        String param_str = markupArea.getChildText("PairedGateCode");
        if (param_str!=null)
            result.setPairedGateCode(param_str);

        return result;
    }

    private static DensityMap createDensityMap(Element markupArea) {
        DensityMap result = new DensityMap();
        parseMarkup(result, markupArea);

        String param_str  = markupArea.getChildText("Width");
        if (param_str!= null)
            result.setWidth(Double.parseDouble(param_str));

        param_str = markupArea.getChildText("Height");
        if (param_str != null)
            result.setHeight(Double.parseDouble(param_str));

        param_str = markupArea.getChildText("EnableAttenuation");
        if (param_str != null)
            result.setEnableAttenuation(Boolean.parseBoolean(param_str));

        param_str = markupArea.getChildText("Transparency");
        if (param_str != null)
            result.setTransparency(Double.parseDouble(param_str));

        param_str = markupArea.getChildText("CriticalDensity");
        if (param_str != null)
            result.setCriticalDensity(Double.parseDouble(param_str));

        // Each enum name must match a constant exactly, or valueOf throws
        // IllegalArgumentException.
        param_str = markupArea.getChildText("Type");
        if (param_str != null)
            result.setType(DensityMapTypeEnum.valueOf(param_str));

        param_str = markupArea.getChildText("ColorScheme");
        if (param_str != null)
            result.setColorScheme(DencityMapColorSchemeEnum.valueOf(param_str));

        param_str = markupArea.getChildText("CustomColor");
        if (param_str != null)
            result.setCustomColor(param_str);

        param_str = markupArea.getChildText("DisplayedValue");
        if (param_str != null)
            result.setDisplayedValue(DensityMapDisplayedValue.valueOf(param_str));

        param_str = markupArea.getChildText("TimePeriod");
        if (param_str != null)
            result.setPeriod(DensityMapPeriod.valueOf(param_str));

        // processUnitValue's result is checked for null before being stored, so a missing or
        // unreadable WindowTime keeps the default sliding window.
        UnitValue windowTime = (UnitValue) processUnitValue(markupArea.getChild("WindowTime"));
        if (windowTime != null)
            result.setSlidingWindowTime(windowTime);

        return result;
    }

    private static Pathway createPathway(Element markupArea) {
        Pathway result = new Pathway();
        parseMarkup(result, markupArea);

        // The point list is set only when parsePointList returns non-null.
        PointList pl = parsePointList(markupArea);
        if (pl!=null)
            result.setPointList(EclipseGeometry.toPointList(pl));

        return result;
    }

    /**
     * Reads a length value with its unit. Parse error gives null, so beware of it.
     * @param el
     *            element containing the code value or the unit value
     * @return length value or null (if parse failed)
     */
    private static UnitValue<Double, LengthUnits> parseLengthValue(Element el) {
        UnitValue<Double, LengthUnits> result = null;
        // Files older than ALP_VERSION_732 store a length as a code value with a unit. Only a code
        // that parses as a number becomes a UnitValue. For example, code "3.5" with unit METER
        // gives UnitValue(3.5, METER). A code that is an expression gives null, and callers then
        // keep the target's default. A null alpVersion means the current format.
        if(alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_732) < 0) {
            CodeUnitValue<LengthUnits> result1 = (CodeUnitValue<LengthUnits>) parseCodeValue(el);

            if(result1 != null) {
                try {
                    double val =  Double.valueOf(result1.getCode());
                    result = new UnitValue<>(val, result1.getUnit());
                } catch (NumberFormatException e) {
                }
            }
        } else {
            result = processUnitValue(el);
        }
        return result;
    }

    /**
     * Reads the network's own fields, then its child elements. Colors go through parseFillColor
     * only when their element exists.
     */
    private static RoadNetwork createRoadNetwork(Element markupArea, List<Pair<Element, AbstractModelElement>> warnings) {
        RoadNetwork result = new RoadNetwork();
        parseMarkup(result, markupArea);

        String param_str = markupArea.getChildText("DrivingDirection");
        if (param_str != null)
            result.setDrivingDirection(RoadDrivingDirectionEnum.valueOf(param_str));

        // parseLengthValue gives null for an unparseable pre-ALP_VERSION_732 code, and the default
        // lane width is then kept.
        UnitValue<Double, LengthUnits> uv = parseLengthValue(markupArea.getChild("LaneWidth"));
        if (uv!=null)
            result.setLaneWidth(uv);

        Element colorElement = markupArea.getChild("RoadBackgroundColor");
        if (colorElement != null) {
            result.setRoadBackgroundColor(parseFillColor(colorElement));
        }

        param_str = markupArea.getChildText("RoadBackgroundMaterial");
        if (param_str != null) {
            // The literal text "null" means no material is set. Any other text must name a
            // MaterialEnum constant, or valueOf throws.
            if (!"null".equals(param_str)) { // special case
                result.setRoadBackgroundMaterial(MaterialEnum.valueOf(param_str));
            }
        }

        param_str = markupArea.getChildText("LanesDelimitingLineStyle");
        if (param_str != null)
            result.setLanesDelimitingLineStyle(RoadLineStyleEnum.valueOf(param_str));

        colorElement = markupArea.getChild("LanesDelimitingLineColor");
        if (colorElement != null) {
            result.setLanesDelimitingLineColor(parseFillColor(colorElement));
        }

        param_str = markupArea.getChildText("DirectionsDelimitingLineStyle");
        if (param_str != null)
            result.setDirectionsDelimitingLineStyle(RoadLineStyleEnum.valueOf(param_str));

        colorElement = markupArea.getChild("DirectionsDelimitingLineColor");
        if (colorElement != null) {
            result.setDirectionsDelimitingLineColor(parseFillColor(colorElement));
        }

        param_str = markupArea.getChildText("ShowLaneConnectors");
        // Boolean.parseBoolean never throws; any text other than "true" (ignoring case) gives
        // false.
        if (param_str != null)
            result.setShowLaneConnectors(Boolean.parseBoolean(param_str));

        param_str = markupArea.getChildText("SignalStateAnimationVisible");
        if (param_str != null)
            result.setSignalStateAnimationVisible(Boolean.parseBoolean(param_str));

        List<AbstractModelElement> elements = new ArrayList<>();
        // All parsed children are attached to the network, with no filtering by type.
        parseModelElement(markupArea,elements, warnings);
        for (AbstractModelElement elt:elements) {
            result.addModelElement(elt);
        }
        return result;
    }

    private static RoadJunction createRoadJunction(Element markupArea, List<Pair<Element, AbstractModelElement>> warnings) {
        RoadJunction result = new RoadJunction();
        applyRoadMarkup(result, markupArea);

        // A FakeNode value other than "true" (ignoring case) reads as false.
        String param_str = markupArea.getChildText("FakeNode");
        if (param_str!=null)
            result.setFakeNode(Boolean.parseBoolean(param_str));

        List<AbstractModelElement> elements = new ArrayList<>();
        // All parsed children are attached to the junction, with no filtering by type.
        parseModelElement(markupArea,elements,warnings);
        for (AbstractModelElement elt:elements) {
            result.addModelElement(elt);
        }

        return result;
    }

    private static Road createRoad(Element markupArea, List<Pair<Element, AbstractModelElement>> warnings) {
        Road result = new Road();
        applyRoadMarkup(result, markupArea);
        UnitValue<Double, LengthUnits> uv;

        // Before ALP_VERSION_731, DelimiterWidth may be a bare number taken as meters, so "0.2"
        // becomes UnitValue(0.2, METER). A malformed number is printed and the default width is
        // kept. A null alpVersion takes the else branch.
        if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_731) < 0) {
            // in <7.3.1 versions DelimiterWidth may have a value without unit (assumed to be in meters)
            String param_str = markupArea.getChildText("DelimiterWidth");
            if (param_str != null) {
                try {
                    final double doub = Double.parseDouble(param_str);
                    uv = new UnitValue<>(doub, LengthUnits.METER);
                    result.setDelimiterWidth(uv);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            uv = parseLengthValue(markupArea.getChild("DelimiterWidth"));
            if (uv != null) {
                result.setDelimiterWidth(uv);
            }
        }

        Element colorElement = markupArea.getChild("RoadDelimiterColor");
        if (colorElement != null) {
            result.setRoadDelimiterColor(parseFillColor(colorElement));
        }

        String param_str = markupArea.getChildText("RoadDelimiterMaterial");
        if (param_str != null) {
            // The literal text "null" means no delimiter material. Other text must name a
            // MaterialEnum constant.
            if (!"null".equals(param_str)) { // special case
                result.setRoadDelimiterMaterial(MaterialEnum.valueOf(param_str));
            }
        }

        // Integer.valueOf throws NumberFormatException on a non-integer lane count. The same
        // applies to the other counts and lane indices below.
        param_str = markupArea.getChildText("ForwardLanesCount");
        if (param_str!=null)
            result.setForwardLanesCount(Integer.valueOf(param_str));

        // Boolean.valueOf gives false for any text other than "true" (ignoring case).
        param_str = markupArea.getChildText("Bidirectional");
        if (param_str!=null)
            result.setBidirectional(Boolean.valueOf(param_str));

        param_str = markupArea.getChildText("BackwardLanesCount");
        if (param_str!=null)
            result.setBackwardLanesCount(Integer.valueOf(param_str));

        PointList3D pl = parsePointList3D(markupArea);
        if (pl!=null)
            result.setPointList(EclipseGeometry.toPointList(pl));

        List<AbstractModelElement> elements = new ArrayList<>();
        parseModelElement(markupArea,elements,warnings);
        // Every child is parsed, but only RoadStopline, BusStop and ParkingLot children are
        // attached to the road. Any other parsed child is dropped without a message.
        for (AbstractModelElement elt:elements) {
            if (elt instanceof RoadStopline) {
                result.addModelElement(elt);
            } else if (elt instanceof BusStop) {
                result.addModelElement(elt);
            } else if (elt instanceof ParkingLot) {
                result.addModelElement(elt);
            }
        }

        return result;
    }

    private static RoadStopline createRoadStopline(Element markupArea) {
        RoadStopline result = new RoadStopline();
        applyRoadMarkup(result, markupArea);

        String param_str = markupArea.getChildText("LeftLane");
        if (param_str!=null)
            result.setLeftLane(Integer.valueOf(param_str));

        param_str = markupArea.getChildText("RightLane");
        if (param_str != null)
            result.setRightLane(Integer.valueOf(param_str));

        param_str = markupArea.getChildText("StartSpeedLimitSign");
        if (param_str != null)
            result.setStartSpeedLimitSign(Boolean.valueOf(param_str));

        // A missing or unreadable SpeedLimitValue keeps the stopline's default speed limit.
        UnitValue lv = (UnitValue) processUnitValue(markupArea.getChild("SpeedLimitValue"));
        if (lv != null)
            result.setSpeedLimitValue(lv);

        param_str = markupArea.getChildText("EndOfSpeedLimitSign");
        if (param_str != null)
            result.setEndOfSpeedLimitSign(Boolean.valueOf(param_str));

        param_str = markupArea.getChildText("YieldSign");
        if (param_str != null)
            result.setYieldSign(Boolean.valueOf(param_str));

        return result;
    }

    private static BusStop createBusStop(Element markupArea) {
        BusStop result = new BusStop();
        applyRoadMarkup(result, markupArea);

        // A length that fails to parse leaves the bus stop's default length.
        final UnitValue<Double, LengthUnits> uv = parseLengthValue(markupArea.getChild("Length"));
        if (uv != null)
            result.setLength(uv);

        return result;
    }

    private static ParkingLot createParkingLot(Element markupArea) {
        ParkingLot result = new ParkingLot();
        applyRoadMarkup(result, markupArea);

        String param_str = markupArea.getChildText("Type");
        if (param_str!=null)
            result.setType(ParkingTypeEnum.valueOf(param_str));

        param_str = markupArea.getChildText("ParkingSpaceCount");
        if (param_str!=null)
            result.setParkingSpaceCount(Integer.valueOf(param_str));

        // A space length that fails to parse leaves the lot's default length.
        final UnitValue<Double, LengthUnits> uv = parseLengthValue(markupArea.getChild("ParkingSpaceLength"));
        if (uv != null)
            result.setParkingSpaceLength(uv);

        return result;
    }

    private static LaneConnector createLaneConnector(Element markupArea) {
        LaneConnector result = new LaneConnector();
        applyRoadMarkup(result, markupArea);

        // The point list is read before the lane indices. It is set only when non-null.
        PointList3D pl = parsePointList3D(markupArea);
        if (pl!=null)
            result.setPointList(EclipseGeometry.toPointList(pl));

        String param_str = markupArea.getChildText("SourceLane");
        // Integer.parseInt throws on a malformed lane index, which aborts reading this connector.
        if (param_str!=null)
            result.setSourceLane(Integer.parseInt(param_str));

        param_str = markupArea.getChildText("TargetLane");
        if (param_str != null)
            result.setTargetLane(Integer.parseInt(param_str));

        param_str = markupArea.getChildText("CustomPoints");
        if (param_str != null)
            result.setCustomPoints(Boolean.parseBoolean(param_str));

        return result;
    }


    /**
     * Side-road markup adds no fields here, so it reads only the common road markup fields.
     */
    private static void applySideRoadMarkup(AbstractSideRoadMarkup result, Element markupArea) {
        applyRoadMarkup((AbstractRoadMarkup)result, markupArea);
    }

    /**
     * Shared by every road markup reader. The base markup fields are read first, then Offset and
     * OnForwardSide. Readers call this before their own fields, so their own values are set last.
     */
    private static void applyRoadMarkup(OMAbstractRoadMarkup result, Element markupArea) {
        parseMarkup((AbstractMarkup) result, markupArea);

        String param_str = markupArea.getChildText("Offset");
        if (param_str!=null)
            result.setOffset(Double.valueOf(param_str));

        param_str = markupArea.getChildText("OnForwardSide");
        if (param_str!=null)
            result.setOnForwardSide(Boolean.valueOf(param_str));
    }

	/**
	 * States are stored flat, with one State child per direction per stage. The number of Duration
	 * children gives the number of directions.
	 */
	private static TrafficLight parseTrafficLight(Element element) {
		TrafficLight l = new TrafficLight();
		parseAGEAttributes(l, element);

		String typeStr = element.getChildText("Type");
		if (typeStr != null) {
			l.setType(TrafficLightType.valueOf(typeStr));
		}

		for (Element durationElement : (List<Element>) element.getChildren("Duration")) {
			l.getDurations().add((CodeValue) parseCodeValue(durationElement));
		}

		List<Element> stateElements = element.getChildren("State");
		// Requires at least one Duration child. With none, the integer division below throws
		// ArithmeticException.
		final int durationCount = l.getDurations().size();
		// Integer division drops an incomplete trailing stage. For example, 3 directions and 7
		// State children give 2 stages, and the seventh state is ignored.
		final int stageCount = stateElements.size() / durationCount;

		for (int stage = 0; stage < stageCount; stage++) {
			List<TrafficLightState> stageStates = new ArrayList<>(durationCount);
			for (int dir = 0; dir < durationCount; dir++) {
				// Row-major index: with 3 directions, stage 1 direction 2 is State child 1 * 3 + 2
				// = 5.
				stageStates.add(TrafficLightState.valueOf(stateElements.get(stage * durationCount + dir).getText()));
			}

			l.getStates().add(stageStates);
		}

		// Explicit default states are used only when there is exactly one per direction. Otherwise
		// they are derived from the first stage: YELLOW is kept and every other state becomes RED.
		// With no stages, the defaults stay empty.
		List<Element> defaultStateList = element.getChildren("DefaultState");
		if (defaultStateList == null || defaultStateList.size() != durationCount) {
			if (stageCount > 0) {
				List<TrafficLightState> firstStage = l.getStates().get(0);
				for (int dir = 0; dir < durationCount; dir++) {
					TrafficLightState firstState = firstStage.get(dir);
					l.getDefaultStates().add(firstState.equals(TrafficLightState.YELLOW) ? firstState : TrafficLightState.RED);
				}
			}
		} else {
			for (int dir = 0; dir < durationCount; dir++) {
				l.getDefaultStates().add(TrafficLightState.valueOf(defaultStateList.get(dir).getText()));
			}
		}

		// The action is replaced only when an OnPhaseChange value was parsed.
		CodeValue onPhaseChangeCode = (CodeValue) parseCodeValue(element.getChild("OnPhaseChange"));
		if (onPhaseChangeCode != null) {
			l.setOnPhaseChangeAction(onPhaseChangeCode);
		}
		return l;
	}

	private static Network parseNetwork(Element element, List<Pair<Element, AbstractModelElement>> attachements) {
		Network n = new Network();
		parseAbstractNetwork(element, attachements, n);
		parseDouble(element, "Z", n::setZ);
		return n;
	}

	/**
	 * Fills the markup attributes, then adds every nested model element parsed from this element
	 * to the network. attachements is passed through to parseModelElement.
	 */
	private static AbstractNetwork parseAbstractNetwork(Element element, List<Pair<Element, AbstractModelElement>> attachements, AbstractNetwork n) {
		parseMarkup(n, element);
		List<AbstractModelElement> elements = new ArrayList<>();
		parseModelElement(element, elements, attachements);
		for (AbstractModelElement am : elements) {
			n.addModelElement(am);
		}
		return n;
	}

	private static void parseWall(AbstractWall w, Element element) {
		parseLevelLine(w, element);

		String lineWidth = element.getChildText("LineWidth");
		if (lineWidth != null) {
			w.setLineWidth(Double.parseDouble(lineWidth));
		}
		lineWidth = element.getChildText("LineWidthCode");
		if (lineWidth != null) {
			w.setLineWidthCode(lineWidth);
		}
		String zStr = element.getChildText("Z");
		if (zStr != null) {
			w.setZ(Double.parseDouble(zStr));
		}
		String zHeightStr = element.getChildText("ZHeight");
		if (zHeightStr != null) {
			w.setZHeight(Double.parseDouble(zHeightStr));
		}

		String fillingEnumStr = element.getChildText("FillingType");
		if (fillingEnumStr != null) {
			w.setFillingType(WallFillingTypeEnum.valueOf(fillingEnumStr));
		}

		readLineMaterial(element, w);

		String fillMaterialStr = element.getChildText("FillMaterial");
		// The literal text "null" marks an unset material and is treated like a missing child.
		if (fillMaterialStr != null && !"null".equals(fillMaterialStr)) {
			w.setLineMaterial(MaterialEnum.valueOf(fillMaterialStr));
		}

		Element colorElement = element.getChild("FillColor");
		if (colorElement != null) {
			w.setLineColor(parseFillColor(colorElement));
		}
	}

	private static void parseLevelLine(AbstractLevelLineElement line, Element element) {
		parseMarkup(line, element);
		readLineColor(element, line);
	}

	/**
	 * Reads the attributes common to every animation-layer element. DrawMode wins when present;
	 * otherwise the draw mode is inferred from older flags.
	 */
	private static void parseAnimationLayer(AbstractAnimationLayerElement line, Element element) {
		parseAGEAttributes(line, element);

		String lockStr = element.getChildText("Lock");
		if (lockStr != null) {
			line.setLock(Boolean.parseBoolean(lockStr));
		}

		String drawModeStr = element.getChildText("DrawMode");
		if (drawModeStr != null) {
			line.setDrawMode(ShapeDrawModeEnum.valueOf(drawModeStr));
		} else {
			parseLegacyDrawMode(line, element);
		}
	}

	/**
	 * Only files older than ALP_VERSION_702 are converted. The first rule that applies wins:
	 * Persistent=false gives 2D, ShowIn3D=true gives 2D and 3D, a 3D shape gives 2D and 3D, and
	 * anything else gives 2D.
	 */
	private static void parseLegacyDrawMode(AbstractAnimationLayerElement line, Element element) {
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_702) < 0) {
			ShapeDrawModeEnum result = null;
			String persistentStr = element.getChildText("Persistent");
			if (persistentStr != null) {
				boolean persistent = Boolean.parseBoolean(persistentStr);
				if (!persistent) {
					result = ShapeDrawModeEnum.SHAPE_DRAW_2D;
				}
			}

			if (result == null) {
				String showIn3DStr = element.getChildText("ShowIn3D");
				if (showIn3DStr != null) {
					boolean try3D = Boolean.parseBoolean(showIn3DStr);
					if (try3D) {
						result = ShapeDrawModeEnum.SHAPE_DRAW_2D3D;
					}
				}
			}

			if (result == null) {
				if ((Object) line instanceof Abstract3DShape) {
					result = ShapeDrawModeEnum.SHAPE_DRAW_2D3D;
				}
			}

			if (result == null) {
				result = ShapeDrawModeEnum.SHAPE_DRAW_2D;
			}

			line.setDrawMode(result);
		}

		// Whatever the version, the element never leaves here without a draw mode, with 2D as the
		// fallback.
		if (line.getDrawMode() == null) {
			line.setDrawMode(ShapeDrawModeEnum.SHAPE_DRAW_2D);
		}
	}

	private static Storage parseStorage(Element element, List<AbstractModelElement> toPostAttach) {
		Storage s = new Storage();
		parseMarkup(s, element);

		String width = element.getChildText("Width");
		if (width != null) {
			s.setWidth(Double.parseDouble(width));
		}
		String height = element.getChildText("Height");
		if (height != null) {
			s.setHeight(Double.parseDouble(height));
		}
		String rightHeight = element.getChildText("RightHeight");
		if (rightHeight != null) {
			s.setRightHeight(Double.parseDouble(rightHeight));
		}
		String aisleHeight = element.getChildText("AisleHeight");
		if (aisleHeight != null) {
			s.setAisleHeight(Double.parseDouble(aisleHeight));
		}
		String rightAisleHeight = element.getChildText("RightAisleHeight");
		if (rightAisleHeight != null) {
			s.setRightAisleHeight(Double.parseDouble(rightAisleHeight));
		}
		String rotation = element.getChildText("Rotation");
		if (rotation != null) {
			s.setRotation(Float.parseFloat(rotation));
		}
		String cellDefinitionType = element.getChildText("CellsDefinitionType");
		if (cellDefinitionType != null) {
			s.setCellsDefinitionType(StorageCellsDefinitionTypeEnum.valueOf(cellDefinitionType));
		}
		String numbeOfCells = element.getChildText("NumberOfCells");
		if (numbeOfCells != null) {
			s.setNumberOfCells(Integer.parseInt(numbeOfCells));
		}
		String cellWidth = element.getChildText("CellWidth");
		if (cellWidth != null) {
			s.setCellWidth(Double.parseDouble(cellWidth));
		}
		String numberOfDeepPositions = element.getChildText("NumberOfDeepPositions");
		if (numberOfDeepPositions != null) {
			s.setNumberOfDeepPositions(Integer.parseInt(numberOfDeepPositions));
		}
		String type = element.getChildText("Type");
		if (type != null) {
			s.setType(StorageTypeEnum.valueOf(type));
		}
		String direction = element.getChildText("Direction");
		if (direction != null) {
			s.setDirection(StorageDirectionEnum.valueOf(direction));
		}
		String numberOfLevels = element.getChildText("NumberOfLevels");
		if (numberOfLevels != null) {
			s.setNumberOfLevels(Integer.parseInt(numberOfLevels));
		}
		String levelHeight = element.getChildText("LevelHeight");
		if (levelHeight != null) {
			s.setLevelHeight(Double.parseDouble(levelHeight));
		}
		String aisleBelow = element.getChildText("AisleBelow");
		if (aisleBelow != null) {
			s.setAisleBelow(Boolean.parseBoolean(aisleBelow));
		}
		String drawLegs = element.getChildText("DrawLegs");
		if (drawLegs != null) {
			s.setDrawLegs(Boolean.parseBoolean(drawLegs));
		}
		String cellsBetweenlegs = element.getChildText("CellsBetweenLegs");
		if (cellsBetweenlegs != null) {
			s.setCellsBetweenLegs(Integer.parseInt(cellsBetweenlegs));
		}

		readLineColor(element, s);
		readFillColor(element, s);
		readFillMaterial(element, s);

		String staticService = element.getChildText("IsObstacle");
		if (staticService != null) {
			s.setObstacle(Boolean.parseBoolean(staticService));
		}

		return s;
	}

	private static Railyard parseRailyard(Element element, List<Pair<Element, AbstractModelElement>> attachements) {
		Railyard n = new Railyard();
		parseMarkup(n, element);

		String scale = element.getChildText("Scale");
		if (scale != null) {
			n.setScale(Double.parseDouble(scale));
		}
		List<AbstractModelElement> railyardElements = new ArrayList<>();
		parseModelElement(element, railyardElements, attachements);
		for (AbstractModelElement am : railyardElements) {
			n.addModelElement(am);
		}

		return n;
	}

	private static RailroadSwitch parseRailroadSwitch(Element element) {
		RailroadSwitch rs = new RailroadSwitch();
		parseMarkup(rs, element);

		String switchTypeStr = element.getChildText("RailroadSwitchType");
		if (switchTypeStr != null) {
			rs.setType(RailwaySwitchType.valueOf(switchTypeStr));
		}

		return rs;
	}

	/**
	 * All track children are parsed, but only RailStopline instances are attached to the track.
	 * Other children are dropped after parsing.
	 */
	private static RailTrack parseRailTrack(Element element, List<Pair<Element, AbstractModelElement>> attachements) {
		RailTrack rt = new RailTrack();
		parsePathAttributes(element, rt);

		List<AbstractModelElement> trackElements = new ArrayList<>();
		parseModelElement(element, trackElements, attachements);
		for (AbstractModelElement am : trackElements) {
			if (am instanceof RailStopline) {
				rt.addModelElement(am);
			}
		}

		return rt;
	}

	private static RailStopline parseRailStopline(Element element) {
		RailStopline rs = new RailStopline();
		parseMarkup(rs, element);

		String offsetStr = element.getChildText("Offset");
		if (offsetStr != null) {
			rs.setOffset(Double.parseDouble(offsetStr));
		}

		return rs;
	}

	private static Path parsePath(Element element) {
		Path p = new Path();
		parsePathAttributes(element, p);
		return p;
	}

	/**
	 * Shared by Path and RailTrack. The LineColor child is read with parseFillColor.
	 */
	private static void parsePathAttributes(Element element, Path p) {
		parseMarkup(p, element);

		Element fillColorElement = element.getChild("LineColor");
		if (fillColorElement != null) {
			p.setLineColor(parseFillColor(fillColorElement));
		}

		String fillMaterialStr = element.getChildText("LineMaterial");
		if (fillMaterialStr != null && !"null".equals(fillMaterialStr)) {
			p.setLineMaterial(MaterialEnum.valueOf(fillMaterialStr));
		}

		String colorCodeStr = element.getChildText("LineColorCode");
		if (colorCodeStr != null) {
			p.setLineColorCode(colorCodeStr);
		}

		String lineWidthStr = element.getChildText("LineWidth");
		if (lineWidthStr != null) {
			p.setLineWidth(Double.parseDouble(lineWidthStr));
		}

		String lineWidthCodeStr = element.getChildText("LineWidthCode");
		if (lineWidthCodeStr != null) {
			p.setLineWidthCode(lineWidthCodeStr);
		}

		PointList3D pl = parsePointList3D(element);
		if (pl != null) {
			p.setPointList3D(pl);
		}

		String pathTypeStr = element.getChildText("PathType");
		if (pathTypeStr != null) {
			p.setPathType(PathTypeEnum.valueOf(pathTypeStr));
		}

		// From ALP_VERSION_730 on, and whenever alpVersion is null, width is read as a length with
		// units by parseLengthValue. Older files take the plain-number branch.
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_730) < 0) {
			// older files store the width as a plain number, read it in meters
			String widthStr = element.getChildText("Width");
			if (widthStr != null) {
				try {
					double oldWidth = Double.parseDouble(widthStr);
					LengthUnits currentWidthUnits = LengthUnits.METER;
					p.setWidth(new UnitValue<>(oldWidth, currentWidthUnits));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else {
			UnitValue<Double, LengthUnits> width = parseLengthValue(element.getChild("Width"));
			if (width != null) {
				p.setWidth(width);
			}
		}

		String bidirectionalStr = element.getChildText("Bidirectional");
		if (bidirectionalStr != null) {
			p.setBidirectional(Boolean.parseBoolean(bidirectionalStr));
		}

		String bidirectionalCodeValueStr = element.getChildText("BidirectionalCodeValue");
		if (bidirectionalCodeValueStr != null) {
			p.setBidirectionalCodeValue(bidirectionalCodeValueStr);
		}

		String speedLimitStr = element.getChildText("SpeedLimit");
		if (speedLimitStr != null) {
			p.setSpeedLimit(Boolean.parseBoolean(speedLimitStr));
		}

		ICodeUnitValue speedLimitValue = (ICodeUnitValue) parseCodeValue(element.getChild("SpeedLimitValue"));
		if (speedLimitValue != null) {
			p.setSpeedLimitValue(speedLimitValue);
		}

		String limitNumberOfTransportersStr = element.getChildText("LimitNumberOfTransporters");
		if (limitNumberOfTransportersStr != null) {
			p.setLimitNumberOfTransporters(Boolean.parseBoolean(limitNumberOfTransportersStr));
		}

		String limitNumberOfTransportersValueStr = element.getChildText("LimitNumberOfTransportersValue");
		if (limitNumberOfTransportersValueStr != null) {
			p.setLimitNumberOfTransportersValue(Integer.parseInt(limitNumberOfTransportersValueStr));
		}

		String limitNumberOfTransportersCodeValueStr = element.getChildText("LimitNumberOfTransportersCodeValue");
		if (limitNumberOfTransportersCodeValueStr != null) {
			p.setLimitNumberOfTransportersCodeValue(limitNumberOfTransportersCodeValueStr);
		}
	}

	/**
	 * Returns null when there is no Points child, and an empty list when Points has no Point
	 * children. Callers only set the list when it is non-null.
	 */
	private static PointList3D parsePointList3D(Element element) {
		PointList3D pl = null;
		Element pointsElement = element.getChild("Points");
		if (pointsElement != null) {
			pl = new EclipsePointList3D(0);
			for (Element pointElement : (List<Element>) pointsElement.getChildren("Point")) {
				pl.add(processCoordinates(pointElement));
			}
		}
		return pl;
	}

	/**
	 * Same contract as parsePointList3D, but the 2D points are collected into a
	 * PrecisionPointList.
	 */
	private static PointList parsePointList(Element element) {
		PointList pl = null;
		Element pointsElement = element.getChild("Points");
		if (pointsElement != null) {
			pl = new PrecisionPointList();
			for (Element pointElement : (List<Element>) pointsElement.getChildren("Point")) {
				pl.addPoint(readPoint(pointElement));
			}
		}
		return pl;
	}

	private static Wall parseWallElement(Element element) {
		Wall w = new Wall();
		parseWall(w, element);

		// Points are read inline here. The wall keeps its existing point list when there is no
		// Points child.
		PointList3D pl = null;
		Element pointsElement = element.getChild("Points");
		if (pointsElement != null) {
			pl = new PointList3D();
			for (Element pointElement : (List<Element>) pointsElement.getChildren("Point")) {
				pl.add(processCoordinates(pointElement));
			}

			w.setPointList3D(pl);
		}

		String closed = element.getChildText("Closed");
		if (closed != null) {
			w.setClosed(Boolean.parseBoolean(closed));
		}

		return w;
	}

	private static RectangleWall parseRectangleWall(Element element) {
		RectangleWall w = new RectangleWall();
		parseShapedWall(w, element);

		String widthStr = element.getChildText("Width");
		if (widthStr != null) {
			w.setWidth(Double.parseDouble(widthStr));
		}

		String heightStr = element.getChildText("Height");
		if (heightStr != null) {
			w.setHeight(Double.parseDouble(heightStr));
		}

		return w;
	}

	private static OvalWall parseOvalWall(Element element) {
		OvalWall w = new OvalWall();
		parseShapedWall(w, element);

		String radiusXStr = element.getChildText("RadiusX");
		if (radiusXStr != null) {
			w.setRadiusX(Double.parseDouble(radiusXStr));
		}

		String radiusYStr = element.getChildText("RadiusY");
		if (radiusYStr != null) {
			w.setRadiusY(Double.parseDouble(radiusYStr));
		}

		String circleStr = element.getChildText("Circle");
		if (circleStr != null) {
			w.setCircle(Boolean.parseBoolean(circleStr));
		}

		return w;
	}

	/**
	 * A malformed Rotation is printed and ignored, so the rest of the wall still loads.
	 */
	private static void parseShapedWall(AbstractShapedWall w, Element element) {
		parseWall(w, element);

		String rotationStr = element.getChildText("Rotation");
		if (rotationStr != null) {
			try {
				float rotation = Float.parseFloat(rotationStr);
				w.setRotation(rotation);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Base of every markup parser. It reads animation-layer attributes first, then the embedded
	 * object for library-controlled markup, then Z.
	 */
	private static void parseMarkup(AbstractLevelElement markup, Element element) {
		parseAnimationLayer(markup, element);

		if (markup instanceof ILibraryControlledElement) {
			Element eo = element.getChild("EmbeddedObject");
			if (eo != null) {
				ExceptionUtil.uncheck(() -> fillEmbeddedObject(eo, (EmbeddedObject) ((ILibraryControlledElement) markup).getLibraryController(), Collections.emptyMap(), true));
			}
		}

		String zStr = element.getChildText("Z");
		if (zStr != null && markup instanceof IXYZ) {
			((IXYZ) markup).setZ(Double.parseDouble(zStr));
		}
	}

	private static void parseAreaMarkup(Element element, AbstractAreaMarkup markup, List<Pair<Element, AbstractModelElement>> attachements) {

		parseMarkup(markup, element);

		Element lineColorElement = element.getChild("LineColor");
		if (lineColorElement != null) {
			markup.setLineColor(parseFillColor(lineColorElement));
		}

		String fillMaterialStr = element.getChildText("LineMaterial");
		if (fillMaterialStr != null && !"null".equals(fillMaterialStr)) {
			markup.setLineMaterial(MaterialEnum.valueOf(fillMaterialStr));
		}

		String lineColorCodeStr = element.getChildText("LineColorCode");
		if (lineColorCodeStr != null) {
			markup.setLineColorCode(lineColorCodeStr);
		}

		String lineWidthStr = element.getChildText("LineWidth");
		if (lineWidthStr != null) {
			markup.setLineWidth(Double.parseDouble(lineWidthStr));
		}

		String lineWidthCodeStr = element.getChildText("LineWidthCode");
		if (lineWidthCodeStr != null) {
			markup.setLineWidthCode(lineWidthCodeStr);
		}

		Element fillColorElement = element.getChild("FillColor");
		if (fillColorElement != null) {
			markup.setFillColor(parseFillColor(fillColorElement));
		}

		fillMaterialStr = element.getChildText("FillMaterial");
		if (fillMaterialStr != null && !"null".equals(fillMaterialStr)) {
			markup.setFillMaterial(MaterialEnum.valueOf(fillMaterialStr));
		}

		String fillColorCodeStr = element.getChildText("FillColorCode");
		if (fillColorCodeStr != null) {
			markup.setFillColorCode(fillColorCodeStr);
		}

		String lineStyleStr = element.getChildText("LineStyle");
		if (lineStyleStr != null) {
			markup.setLineStyle(EnumLineStyle.valueOf(lineStyleStr));
		}

		String lineStyleCodeStr = element.getChildText("LineStyleCode");
		if (lineStyleCodeStr != null) {
			markup.setLineStyleCode(lineStyleCodeStr);
		}

		String attractorsLayoutId = element.getChildText("AttractorsLayout");

		if (attractorsLayoutId != null) {
			// The id "manual" maps to random. Any other id must be an AttractorsLayoutEnum
			// constant name.
			markup.setAttractorsLayout(
					attractorsLayoutId.equals("manual") ? AttractorsLayoutEnum.random : AttractorsLayoutEnum.valueOf(attractorsLayoutId)
			);
		}

		if (markup instanceof ISloped) {
			ISloped slope = ((ISloped) markup);
			String sl = element.getChildText("Sloped");
			if (sl != null) {
				slope.setSloped(Boolean.parseBoolean(sl));
			}

			// For sloped markup, a missing Slope child still replaces the slope with a fresh
			// default from DefaultValueFactory rather than keeping the current one.
			Element slope1 = element.getChild("Slope");
			if (slope1 != null) {
				slope.setSlope(parseSlope(slope1));
			} else {
				slope.setSlope((Slope) DefaultValueFactory.createDefault(Slope.class, null));
			}
		}

		// All nested elements are parsed, but only Attractor instances are kept on the area
		// markup.
		List<AbstractModelElement> elements = new ArrayList<>();
		parseModelElement(element, elements, attachements);


		for (AbstractModelElement am : elements) {
			if (am instanceof Attractor) {
				markup.addAttractor((Attractor) am);
			}
		}
	}

    /**
     * Wraps processPresentables with a fresh AtomicBoolean and nulls for the other three
     * arguments. Parsed children are collected into allChildElements.
     */
    private static void parseModelElement(
            final Element ctrlEl,
            List<AbstractModelElement> elements,
            List<Pair<Element, AbstractModelElement>> allChildElements) {

        processPresentables(ctrlEl, elements, null, null, null, new AtomicBoolean(), allChildElements);
    }

    private static RectangleNode parseRectangleNode(Element xml, List<Pair<Element, AbstractModelElement>> allChildElements) {
        RectangleNode result = new RectangleNode();
        parseRectangleMarkup(xml, result, allChildElements);
        return result;
    }

    /**
     * Area markup is read first, then the size and rotation. A missing child leaves the default on
     * the markup, and a malformed Width or Height throws NumberFormatException.
     */
    private static void parseRectangleMarkup(Element xml, AbstractRectangleMarkup result, List<Pair<Element, AbstractModelElement>> allChildElements) {
        parseAreaMarkup(xml, result, allChildElements);

        String tmp = xml.getChildText("Width");
        if (tmp != null) {
            result.setWidth(Double.parseDouble(tmp));
        }

        tmp = xml.getChildText("Height");
        if (tmp != null) {
            result.setHeight(Double.parseDouble(tmp));
        }

        tmp = xml.getChildText("Rotation");
        if (tmp != null) {
            // A malformed Rotation is printed and skipped. Width and Height above throw instead.
            try {
                result.setRotation(Float.parseFloat(tmp));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }

    private static PolygonNode parsePolygonNode(Element xml, List<Pair<Element, AbstractModelElement>> allChildElements) {
        PolygonNode result = new PolygonNode();
        parsePolygonMarkup(xml, result, allChildElements);
        return result;
    }

    private static void parsePolygonMarkup(Element xml, AbstractPolygonMarkup result, List<Pair<Element, AbstractModelElement>> allChildElements) {
        parseAreaMarkup(xml, result, allChildElements);

        Element elem = xml.getChild("Points");
        if (elem != null) {
            result.setPointList(EclipseGeometry.toPointList(parsePointList(xml)));
        }
    }

    private static Slope parseSlope(Element root) {
        Slope result = new Slope();
        parseAGEAttributes(result, root);

        String tmp = root.getChildText("Dx");
        if (tmp != null) {
            result.setDX(Double.parseDouble(tmp));
        }

        tmp = root.getChildText("Dy");
        if (tmp != null) {
            result.setDY(Double.parseDouble(tmp));
        }

        tmp = root.getChildText("Dz");
        if (tmp != null) {
            result.setDZ(Double.parseDouble(tmp));
        }

        tmp = root.getChildText("AngleX");
        if (tmp != null) {
            result.setAngleX(Double.parseDouble(tmp));
        }

        tmp = root.getChildText("AngleZ");
        if (tmp != null) {
            // AngleZ goes through the legacy shift, but AngleX above does not.
            result.setAngleZ(parseAngleDegrees(tmp));
        }

        tmp = root.getChildText("SlopeType");
        if (tmp != null) {
            // An unknown SlopeType name throws IllegalArgumentException.
            result.setType(SlopeTypeEnum.valueOf(tmp));
        }

        return result;
    }

    private static Attractor parseAttractor(Element xml) {
        Attractor result = new Attractor();
        parseAGEAttributes(result, xml);

        String tmp = xml.getChildText("Rotation");
        if (tmp != null) {
            // The legacy 90-degree shift is applied before narrowing to float.
            result.setRotation((float) parseAngleDegrees(tmp));
        }
        return result;
    }

    private static PointNode parsePointNode(Element xml) {
        PointNode result = new PointNode();
        parseAGEAttributes(result, xml);
        parseMarkup(result, xml);

        String tmp = xml.getChildText("FakeNode");
        if (tmp != null) {
            // Boolean.parseBoolean treats any text other than "true" (ignoring case) as false.
            result.setFakeNode(Boolean.parseBoolean(tmp));
        }

        tmp = xml.getChildText("Radius");
        if (tmp != null) {
            result.setRadius(Double.parseDouble(tmp));
        }

        tmp = xml.getChildText("SpeedLimit");
        if (tmp != null) {
            result.setSpeedLimit(Boolean.parseBoolean(tmp));
        }

        Element el = xml.getChild("SpeedLimitValue");
        if (el != null) {
            UnitValue value = processUnitValue(el);
            result.setSpeedLimitValue(value);
        }

        return result;
    }

    private static Polyline parsePolyline(Element root) {
        Polyline result = new Polyline();
        parsePolylineAttributes(root, result);
        return result;
    }

    /**
     * Shared by Polyline and Curve. Each missing child leaves the matching property at its
     * default.
     */
    private static void parsePolylineAttributes(Element root, Polyline result) {
        readShapeCommon(root, result);
        readLineStyle(root, result);
        readArrowStyle(root, result);

        //process base properties
        String tmp;
        tmp = root.getChildText("ScaleXCode");
        if (tmp != null) {
            result.setScaleXCode(tmp);
        }
        tmp = root.getChildText("ScaleYCode");
        if (tmp != null) {
            result.setScaleYCode(tmp);
        }
        tmp = root.getChildText("ScaleZCode");
        if (tmp != null) {
            result.setScaleZCode(tmp);
        }
        tmp = root.getChildText("ZHeightCode");
        if (tmp != null) {
            result.setZHeightCode(tmp);
        }
        tmp = root.getChildText("DxCode");
        if (tmp != null) {
            result.setDXCode(tmp);
        }
        tmp = root.getChildText("DyCode");
        if (tmp != null) {
            result.setDYCode(tmp);
        }
        tmp = root.getChildText("DzCode");
        if (tmp != null) {
            result.setDZCode(tmp);
        }

        Element el = root.getChild("FillColor");
        if (el != null) {
            Integer fillColor = parseFillColor(el);
            result.setFillColor(fillColor);
        }

        tmp = root.getChildText("FillColorCode");
        if (tmp != null) {
            result.setFillColorCode(tmp);
        }

        tmp = root.getChildText("FillMaterial");
        // The literal text "null" means no material. Any other name not in MaterialEnum throws
        // IllegalArgumentException.
        if (tmp != null && !"null".equals(tmp)) {
            result.setFillMaterial(MaterialEnum.valueOf(tmp));
        }

        tmp = root.getChildText("PointsCode");
        if (tmp != null) {
            result.setPointsCode(tmp);
        }

        el = root.getChild("Points");
        if (el != null) {
            PointList3D pl = new PointList3D();
            // Point children are added in document order. An empty Points element yields an empty
            // list rather than leaving the list unset.
            for (Element ptEl : (List<Element>)el.getChildren("Point")) {
                pl.add(processCoordinates(ptEl));
            }
            result.setPointList(EclipseGeometry.toPointList(pl));
        }

        tmp = root.getChildText("Closed");
        if (tmp != null) {
            result.setClosed(Boolean.parseBoolean(tmp));
        }
    }

    private static Line parseLine(Element root) {
        Line result = new Line();
        readShapeCommon(root, result);
        readLineStyle(root, result);
        readArrowStyle(root, result);

        //process Line properties
        String tmp;
        tmp = root.getChildText("ScaleXCode");
        if (tmp != null) {
            result.setScaleXCode(tmp);
        }
        tmp = root.getChildText("ScaleYCode");
        if (tmp != null) {
            result.setScaleYCode(tmp);
        }
        tmp = root.getChildText("ScaleZCode");
        if (tmp != null) {
            result.setScaleZCode(tmp);
        }
        tmp = root.getChildText("ZHeightCode");
        if (tmp != null) {
            result.setZHeightCode(tmp);
        }

        tmp = root.getChildText("Dx");
        if (tmp != null) {
            result.setDX(Double.parseDouble(tmp));
        }
        tmp = root.getChildText("DxCode");
        if (tmp != null) {
            result.setDXCode(tmp);
        }
        tmp = root.getChildText("Dy");
        if (tmp != null) {
            result.setDY(Double.parseDouble(tmp));
        }
        tmp = root.getChildText("DyCode");
        if (tmp != null) {
            result.setDYCode(tmp);
        }
        tmp = root.getChildText("Dz");
        if (tmp != null) {
            result.setDZ(Double.parseDouble(tmp));
        }
        tmp = root.getChildText("DzCode");
        if (tmp != null) {
            result.setDZCode(tmp);
        }
        return result;
    }

    private static Curve parseCurve(Element root) {
        Curve result = new Curve();
        // A curve is parsed as a polyline plus the ControlPoints flag.
        parsePolylineAttributes(root, result);

        // ControlPoints is read from an XML attribute, not a child element. A value that is not
        // boolean leaves the default.
        Attribute attrControlPoints = root.getAttribute("ControlPoints");
        if (attrControlPoints != null) {
            try {
                result.setControlPoints(attrControlPoints.getBooleanValue());
            } catch (DataConversionException e) {
                //ignore
            }
        }
        return result;
    }

    private static Arc parseArc(Element root) {
        Arc result = new Arc();
        readShapeCommon(root, result);
        readLineStyle(root, result);

        //process Arc properties
        String tmp;
        tmp = root.getChildText("Circle");
        if (tmp != null) {
            result.setCircle(Boolean.parseBoolean(tmp));
        }
        tmp = root.getChildText("ScaleXCode");
        if (tmp != null) {
            result.setScaleXCode(tmp);
        }
        tmp = root.getChildText("ScaleYCode");
        if (tmp != null) {
            result.setScaleYCode(tmp);
        }
        tmp = root.getChildText("ScaleZCode");
        if (tmp != null) {
            result.setScaleZCode(tmp);
        }
        tmp = root.getChildText("ZHeightCode");
        if (tmp != null) {
            result.setZHeightCode(tmp);
        }
        tmp = root.getChildText("Rotation");
        if (tmp != null) {
            // A malformed Rotation is printed and skipped, so the arc keeps its default rotation.
            try {
                result.setRotation(Float.parseFloat(tmp));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        tmp = root.getChildText("RotationCode");
        if (tmp != null) {
            result.setRotationCode(tmp);
        }
        // RadiusX and RadiusY are required. A missing child gives Double.parseDouble(null), which
        // throws NullPointerException.
        result.setRadiusX(Double.parseDouble(root.getChildText("RadiusX")));
        tmp = root.getChildText("RadiusXCode");
        if (tmp != null) {
            result.setRadiusXCode(tmp);
        }
        result.setRadiusY(Double.parseDouble(root.getChildText("RadiusY")));
        tmp = root.getChildText("RadiusYCode");
        if (tmp != null) {
            result.setRadiusYCode(tmp);
        }

        //fill color parsing
        Element el = root.getChild("FillColor");
        if (el != null) {
            Integer fillColor = parseFillColor(el);
            result.setFillColor(fillColor);
        }

        tmp = root.getChildText("FillMaterial");
        if (tmp != null && !"null".equals(tmp)) {
            result.setFillMaterial(MaterialEnum.valueOf(tmp));
        }

        tmp = root.getChildText("FillColorCode");
        if (tmp != null) {
            result.setFillColorCode(tmp);
        }

        //process arc properties
        tmp = root.getChildText("StartAngle");
        if (tmp != null) {
            double startAngle = parseAngleDegrees(tmp);
            result.setStartAngle(startAngle);
        }

        tmp = root.getChildText("StartAngleCode");
        if (tmp != null) {
            // The code form is shifted by PI/2 while the numeric StartAngle is shifted by 90. The
            // two shifts must stay in step. Angle and AngleCode below are the sweep and get no
            // shift.
            tmp = wrapLegacyAngleCode(tmp);
            result.setStartAngleCode(tmp);
        }
        tmp = root.getChildText("Angle");
        if (tmp != null) {
            result.setAngle(Double.parseDouble(tmp));
        }
        tmp = root.getChildText("AngleCode");
        if (tmp != null) {
            result.setAngleCode(tmp);
        }
        //3D
        tmp = root.getChildText("Dz");
        if (tmp != null) {
            result.setDZ(Double.parseDouble(tmp));
        }
        tmp = root.getChildText("DzCode");
        if (tmp != null) {
            result.setDZCode(tmp);
        }

        return result;
    }

    // files older than ALP 7.0.1 store angles shifted by 90 degrees
    private static double parseAngleDegrees(String degreeValue) {
        double d = Double.parseDouble(degreeValue);
        // With alpVersion older than ALP_VERSION_701, "90" becomes 0.0 and "0" becomes -90.0. With
        // a newer or null alpVersion the value is returned as parsed.
        if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_701) < 0) {
            d -= 90;
        }
        return d;
    }

    private static String wrapLegacyAngleCode(String newCode) {
        // Only non-blank code is wrapped. For example, "a" becomes "-PI/2 + ( a )". The
        // parentheses keep an expression such as a conditional together as one operand. Null and
        // blank input are returned unchanged.
        if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_701) < 0 && newCode != null
                && newCode.trim().length() != 0) {
            newCode = "-PI/2 + ( " + newCode + " )";
        }
        return newCode;
    }

    private static Image parseImage(Element el) {
        Image result = new Image();
        readShapeCommon(el, result);
        //process Image properties
        String tmp;
        tmp = el.getChildText("OriginalSize");
        if (tmp != null) {
            // Boolean.valueOf maps any text other than "true" (ignoring case) to false.
            result.setOriginalSize(Boolean.valueOf(tmp));
        }

        tmp = el.getChildText("Width");
        if (tmp != null) {
            result.setWidth(Double.parseDouble(tmp));
        }
        tmp = el.getChildText("WidthCode");
        if (tmp != null) {
            result.setWidthCode(tmp);
        }
        tmp = el.getChildText("Height");
        if (tmp != null) {
            result.setHeight(Double.parseDouble(tmp));
        }
        tmp = el.getChildText("HeightCode");
        if (tmp != null) {
            result.setHeightCode(tmp);
        }
        tmp = el.getChildText("ScaleXCode");
        if (tmp != null) {
            result.setScaleXCode(tmp);
        }
        tmp = el.getChildText("ScaleYCode");
        if (tmp != null) {
            result.setScaleYCode(tmp);
        }
        tmp = el.getChildText("Rotation");
        if (tmp != null) {
            // Unlike Arc and rectangle markup, a malformed Rotation here throws
            // NumberFormatException out of the parse.
            result.setRotation(Float.parseFloat(tmp));
        }
        tmp = el.getChildText("RotationCode");
        if (tmp != null) {
            result.setRotationCode(tmp);
        }

        tmp = el.getChildText("ImageIndexCode");
        if (tmp != null) {
            result.setImageIndexExpression(tmp);
        }

        Element imgFilesEl = el.getChild("ImageFiles");
        if (imgFilesEl != null) {
            List<Element> elements = imgFilesEl.getChildren("ImageResourceReference");
            if (elements != null) {
                for (Element element : elements) {
                    ResourceReference resourceRef = processResourceReference(element);
                    result.addImageResourceRef(resourceRef);
                }
            }
        }

        return result;
    }

    private static CADDrawing parseCadDrawing(Element el, String importFilePath,
                                              List<ImportLogEntry> resultEntries, Model model) {
        CADDrawing result = new CADDrawing();
        readShapeCommon(el, result);
        //process CAD drawing properties
        String tmp;
        tmp = el.getChildText("Width");
        if (tmp != null) {
            result.setWidth(Double.parseDouble(tmp));
        }
        tmp = el.getChildText("WidthCode");
        if (tmp != null) {
            result.setWidthCode(tmp);
        }
        tmp = el.getChildText("Height");
        if (tmp != null) {
            result.setHeight(Double.parseDouble(tmp));
        }
        tmp = el.getChildText("HeightCode");
        if (tmp != null) {
            result.setHeightCode(tmp);
        }
        tmp = el.getChildText("ScaleXCode");
        if (tmp != null) {
            result.setScaleXCode(tmp);
        }
        tmp = el.getChildText("ScaleYCode");
        if (tmp != null) {
            result.setScaleYCode(tmp);
        }

        List<String> resultlayerNames = null;
        Element resourceReferenceEl = el.getChild("ResourceReference");
        String resourceReferenceName = null;
        if (resourceReferenceEl != null) {
            ResourceReference resourceRef = processResourceReference(resourceReferenceEl);
            result.setResourceReference(resourceRef);
            // A null reference leaves resourceReferenceName null, so no file lookup or layer
            // comparison happens.
            resourceReferenceName = resourceRef == null ? null : resourceRef.getFileName();
        }

        if (resourceReferenceName != null) {
            // The resource name is tried first as given (absolute, or relative to the working
            // directory), then relative to importFilePath. A null importFilePath makes the second
            // try the same as the first.
            File resourceFile = new File(resourceReferenceName);
            if (!resourceFile.canRead()) {
                resourceFile = new File(importFilePath, resourceReferenceName);
            }

            // resultlayerNames stays null when the file can't be read or the renderer is not
            // valid, and then the stored layers are never compared.
            if (resourceFile.canRead()) {
                CADRenderer r = MireMexWorkspace.getWorkspace().getCadRendererRegistry().getRendererForFile(resourceFile.getAbsolutePath());
                if (r.isValid()) {
                    resultlayerNames = new ArrayList<>();
                    // The renderer's layer names are copied into a new list, in the order the
                    // renderer returns them.
                    for (String name : (Collection<String>) (Collection) r.getLayerNames()) {
                        resultlayerNames.add(name);
                    }
                }
            }
        }

        Element elem;
        Integer fillColor;
        //fill color parsing
        elem = el.getChild("FillColor");
        if (elem != null) {
            fillColor = parseFillColor(elem);
            result.setFillColor(fillColor);
        }

        tmp = el.getChildText("InvertDefaultColors");
        if (tmp != null) {
            result.setInvertDefaultColors(Boolean.parseBoolean(tmp));
        }

        tmp = el.getChildText("UseAntialiasing");
        if (tmp != null) {
            result.setUseAntialiasing(Boolean.parseBoolean(tmp));
        }

        elem = el.getChild("Layers");
        if (elem != null) {
            List<Element> layerElems = elem.getChildren("Layer");
            //parse available layers
            List<CADDrawing.CADLayer> cadlayersToUse = new ArrayList<>();
            for (Element e : layerElems) {
                CADDrawing.CADLayer layer = parseCADLayer(e);
                // A layer that parses to null is dropped here, so it lowers the count compared
                // with the file's layers.
                if (layer != null) {
                    cadlayersToUse.add(layer);
                }
            }
            // check existing layers
            boolean changed = false;
            // The stored layers are replaced by the drawing file's layers when the counts differ
            // or a stored name is missing from the file. Only membership is checked, so a
            // different order does not count. For example, file [A, B] with stored [B, A] is
            // unchanged, but file [A, B, C] with stored [A, B] counts as changed.
            if (resultlayerNames != null) {
                if (resultlayerNames.size() == cadlayersToUse.size()) {
                    for (int i = 0; i < resultlayerNames.size(); i++) {
                        String layerName = cadlayersToUse.get(i).getName();
                        if (!resultlayerNames.contains(layerName)) {
                            changed = true;
                            break;
                        }
                    }
                } else {
                    changed = true;
                }
            }

            result.setLayers(changed ? createCADLayers(resultlayerNames) : cadlayersToUse);
        }

        // Each of these code properties is appended to the description and then cleared on the CAD
        // drawing.
        extractCodeProperty(result, "Visible Code", resultEntries, model);
        extractCodeProperty(result, "X Scale Code", resultEntries, model);
        extractCodeProperty(result, "Y Scale Code", resultEntries, model);
        extractCodeProperty(result, "x Code", resultEntries, model);
        extractCodeProperty(result, "y Code", resultEntries, model);
        extractCodeProperty(result, "ReplicationCode", resultEntries, model);
        return result;
    }

    /**
     * Moves a non-empty code property into the element's description and sets the property to
     * null. Values that are neither ICodeValue nor String, including null, and empty code are left
     * untouched. With a code "x > 0", the description gains NL + "[" + formatted name + "]" + NL +
     * "x > 0" + NL.
     */
    private static void extractCodeProperty(AbstractModelElement modelElement, String name, List<ImportLogEntry> resultEntries, Model model) {
        Object val = ModelUtilities.getPropertyValue(modelElement, name);
        String codeProperty = null;
        if (val instanceof ICodeValue) {
            codeProperty = ((ICodeValue) val).getCode();
        } else if (val instanceof String) {
            codeProperty = (String)val;
        } else {
            return;
        }
        if (codeProperty != null && codeProperty.length() > 0) {
            String description = modelElement.getDescription();
            description = description + Utils.NL + "[" + PropertyNameFormatter.format(name) + "]" + Utils.NL + codeProperty + Utils.NL;
            modelElement.setDescription(description);
            // Null resultEntries skips only the log entry. The property is still moved and
            // cleared.
            if (resultEntries != null) {
                // The element's own model is preferred, and the model argument is used when the
                // element has none.
                resultEntries.add(new ImportLogEntry(modelElement.getModel() != null ? modelElement.getModel() : model, LogSeverity.WARNING, modelElement, String.format(Messages.codePropertyMovedToDescription, PropertyNameFormatter.format(name))));
            }
            ModelUtilities.setPropertyValue(modelElement, name, null);
        }
    }

	/**
	 * Each child is optional, and an absent child leaves the matching property untouched.
	 */
	private static void parseRouteProviderProperties(Element routePropsElement, OMRouteProviderProperties props) {
		String proptStr = routePropsElement.getChildText("RouteProviderType"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setRouteProviderType(RouteProviderTypeEnum.valueOf(proptStr));
		}
	
		proptStr = routePropsElement.getChildText("TransportType"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setTransportType(TransportTypeEnum.valueOf(proptStr));
		}
	
		proptStr = routePropsElement.getChildText("RouteNotFound"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setRouteNotFound(RouteNotFoundEnum.valueOf(proptStr));
		}
	
		proptStr = routePropsElement.getChildText("OnlineRouteProvider"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setOnlineRouteProvider(OnlineRouteProviderEnum.valueOf(proptStr));
		}
	
		proptStr = routePropsElement.getChildText("RoutingMethod"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setRoutingMethod(RoutingMethodEnum.valueOf(proptStr));
		}
	
		// Unlike the other enums in this method, an unknown pathfinding value is ignored and the
		// current setting is kept. The valueOf calls above throw IllegalArgumentException on
		// unknown names.
		proptStr = routePropsElement.getChildText("PathfindingAlgorithm");
		if (proptStr != null) {
			try {
				props.setPathfindingAlgorithm(PathfindingAlgorithmEnum.valueOf(proptStr));
			} catch( IllegalArgumentException e) {
				// Could not parse value. It may not be an enum.
				// Just skip it.
			}
		}
	
		
		proptStr = routePropsElement.getChildText("CustomRouteProvider"); //$NON-NLS-1$
		if (proptStr != null) {
			// Boolean.valueOf yields false for anything other than "true" in any letter case.
			props.setCustomRouteProvider(Boolean.valueOf(proptStr));
		}
	
		proptStr = routePropsElement.getChildText("CustomRouteProviderCode"); //$NON-NLS-1$
		if (proptStr != null) {
			props.setCustomRouteProviderCode(proptStr);
		}
	
		Element resourceElement = routePropsElement.getChild("RouteSourceResourceReference");
		if (resourceElement != null) {
			props.setRouteSourceResourceRef(processResourceReference(resourceElement));
		}
	
		resourceElement = routePropsElement.getChild("RouteGraphResourceReference");
		if (resourceElement != null) {
			props.setRouteGraphResourceRef(processResourceReference(resourceElement));
		}
	}

	/**
	 * Number parse errors are logged and the field keeps its default, so a malformed point still
	 * loads. Radius must be an integer text, so "5.0" is rejected.
	 */
	private static GISPoint parseGISPoint(Element element) {
		GISPoint point = new GISPoint();
		parseMarkup(point, element);
	
		String parsed = element.getChildText("Latitude"); //$NON-NLS-1$
		if (parsed != null) {
			try {
				point.setLatitude(Double.parseDouble(parsed));
			}
			catch(NumberFormatException ex) {
				ErrorHandlingUtils.log(ex);
			}
		}
	
		parsed = element.getChildText("Longitude"); //$NON-NLS-1$
		if (parsed != null) {
		    try {
		    	point.setLongitude(Double.parseDouble(parsed));
		    }
		    catch(NumberFormatException ex) {
		    	ErrorHandlingUtils.log(ex);
		    }
		}
	
		parsed = element.getChildText("Radius"); //$NON-NLS-1$
		if (parsed != null) {
		    try {
		    	point.setRadius(Integer.parseInt(parsed));
		    }
		    catch(NumberFormatException ex) {
		    	ErrorHandlingUtils.log(ex);
		    }
		}
	
		parsed = element.getChildText("RadiusCode"); //$NON-NLS-1$
		if (parsed != null) {
		    point.setRadiusCode(parsed);
		}
	
		parseGISMarkup(element, point);
		readFillColor(element, point);
		return point;
	}
	
	private static GISRoute parseGISRoute(Element element) {
		GISRoute route = new GISRoute();
		parseMarkup(route, element);
	
		String parsed = element.getChildText("Bidirectional"); //$NON-NLS-1$
		if (parsed != null) {
		    route.setBidirectional(Boolean.parseBoolean(parsed));
		}
	
		parsePointableGIS(element, route);
		return route;
	}
	
	private static GISRegion parseGISRegion(Element element) {
		GISRegion region = new GISRegion();
		parseMarkup(region, element);
		readFillColor(element, region);
		parsePointableGIS(element, region);
		return region;
	}

	/**
	 * Regions are resolved from elements already parsed into ids, so the referenced GISRegions
	 * must be parsed before this method is called.
	 */
	private static GISMultiRegion parseGISMultiRegion(Element element, Map<Long, AbstractModelElement> ids)
	{
		GISMultiRegion multiRegion = new GISMultiRegion();
		parseAMEAttributes(multiRegion, element);
	
		String parsed = element.getChildText("OsmId"); //$NON-NLS-1$
		if (parsed != null) {
		    // Long.valueOf throws NumberFormatException on non-numeric text.
		    multiRegion.setOsmId(Long.valueOf(parsed));
		}
	
		parsed = element.getChildText("Title"); //$NON-NLS-1$
		if (parsed != null) {
			multiRegion.setTitle(parsed);
		}
	
		List<Element> elements = Collections.emptyList();
		List<OMGISRegion> regions = new ArrayList<>();
	
		// From here on, element is the GISRegionIds child, not the multi-region element passed in.
		element = element.getChild("GISRegionIds");
		if (element != null) {
			elements = element.getChildren();
		}
	
		// Ids that are missing from the map or point to something other than a GISRegion are
		// skipped silently, and the remaining regions keep document order. A non-numeric id throws
		// NumberFormatException.
		for (Element pointer:elements) {
			AbstractModelElement ame = ids.get(Long.valueOf(pointer.getValue()));
			if (ame instanceof GISRegion) {
				regions.add((GISRegion)ame);
			}
		}
	
		multiRegion.setRegions(regions);
		return multiRegion;
	}
	
	private static void parseGISMarkup(Element markupElement, AbstractGISMarkup markup) {
		String parsed = markupElement.getChildText("VisibleCode"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setVisibleCode(parsed);
		}
	
		readLineColor(markupElement, markup);
	
		readLineMaterial(markupElement, markup);
	
		// No catch here: a malformed width, style or OsmId propagates to the caller.
		parsed = markupElement.getChildText("LineWidth"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setLineWidth(Double.parseDouble(parsed));
		}
	
		parsed = markupElement.getChildText("LineWidthCode"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setLineWidthCode(parsed);
		}
	
		parsed = markupElement.getChildText("LineStyle"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setLineStyle(EnumLineStyle.valueOf(parsed));
		}
	
		parsed = markupElement.getChildText("LineStyleCode"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setLineStyleCode(parsed);
		}
	
		parsed = markupElement.getChildText("OsmId"); //$NON-NLS-1$
		if (parsed != null) {
		    markup.setOsmId(Long.valueOf(parsed));
		}
	
		parsed = markupElement.getChildText("Title"); //$NON-NLS-1$
		if (parsed != null) {
			markup.setTitle(parsed);
		}
	
		parsed = markupElement.getChildText("ReadOnly"); //$NON-NLS-1$
		if (parsed != null) {
			markup.setReadOnly(Boolean.valueOf(parsed));
		}
	}

	private static void parsePointableGIS(Element pointableElement, AbstractPointableGIS pointable) {
		parseGISMarkup(pointableElement, pointable);
		PointList points = parsePointList(pointableElement);
		// No point list leaves the element's existing list in place.
		if (points != null) {
		    pointable.setPointList(EclipseGeometry.toPointList(points));
		}
	}
	
	/**
	 * Every layer starts visible with no color, in the same order as the names. An empty list
	 * gives an empty result.
	 */
	private static List<CADLayer> createCADLayers(List<String> layerNames) {
		List<CADLayer> layerList = new ArrayList<CADLayer>();
		for (String layerName : layerNames) {
			CADLayer cadLayer = new CADLayer(layerName, true);
			layerList.add(cadLayer);
		}
		return layerList;
	}
	
	private static CADLayer parseCADLayer(Element element) {
		CADLayer layer = null;	
		String parsedVisible = element.getChildText("Visible"); //$NON-NLS-1$
		String parsedName = element.getChildText("Name"); //$NON-NLS-1$
		Element parsedLayerColorElement = element.getChild("Color"); //$NON-NLS-1$
		// A layer needs both Visible and Name, otherwise null is returned. Color is optional and
		// stays null when absent.
		if (parsedVisible != null && parsedName != null) {
			layer = new CADLayer(parsedName,
					Boolean.parseBoolean(parsedVisible),
					parsedLayerColorElement != null ? parseFillColor(parsedLayerColorElement) : null);
		}
	
		return layer;
	}

	
	private static Text parseText(Element textElement) {
		Text text = new Text();
	
		readShapeCommon(textElement, text);
	
		String parsed = textElement.getChildText("ScaleXCode"); //$NON-NLS-1$
	 
		if (parsed != null) {
		    text.setScaleXCode(parsed);
		}
	
		parsed = textElement.getChildText("ScaleYCode"); //$NON-NLS-1$
		if (parsed != null) {
		    text.setScaleYCode(parsed);
		}
	
		parsed = textElement.getChildText("Rotation"); //$NON-NLS-1$
		if (parsed != null) {
		    text.setRotation(Float.parseFloat(parsed));
		}
	
		parsed = textElement.getChildText("RotationCode"); //$NON-NLS-1$
		if (parsed != null) {
		    text.setRotationCode(parsed);
		}
	
		
		readColor(textElement, text);
	
		parsed = textElement.getChildText("Text"); //$NON-NLS-1$
		if (parsed != null) {
		    text.setText(parsed);
		}
	
		parsed = textElement.getChildText("TextCode"); //$NON-NLS-1$
		if (parsed != null) {
		    text.setTextCode(parsed);
		}
	
		Font font = parseFont(textElement);
		if (font != null) {
		    text.setFont(font);
		}
	
		parsed = textElement.getChildText("FontCode"); //$NON-NLS-1$
		if (parsed != null) {
		     text.setFontCode(parsed);
		}
	
		parsed = textElement.getChildText("Alignment"); //$NON-NLS-1$
		if (parsed != null) {
		     try {
		    	text.setAlignment(AlignmentEnum.valueOf(parsed));
		    }
		    catch (IllegalArgumentException ex) {
		    	// Numeric fallback for alignment: 1, 2 and 3 map to LEFT, CENTER and RIGHT. Any
		    	// other number leaves the alignment unchanged. Text that is neither an enum name
		    	// nor a number throws NumberFormatException out of this method.
		    	switch(Integer.parseInt(parsed)) {
		    	case 1:
		    		text.setAlignment(AlignmentEnum.LEFT);
		    		break;
		    	case 2:
		    		text.setAlignment(AlignmentEnum.CENTER);
		    		break;
		    	case 3:
		    		text.setAlignment(AlignmentEnum.RIGHT);
		    		break;
		    	}
		    }
		}
	
		parsed = textElement.getChildText("AlignmentCode"); //$NON-NLS-1$
		if (parsed != null) {
		     text.setAlignmentCode(parsed);
		}
	
		return text;
	}

	private static Font parseFont(Element textElement) {
	    Font font = null;
	    Element jdomFont = textElement.getChild("Font");
	    if (jdomFont != null) {
	    	String name = jdomFont.getChildText("Name");
	    	String size = jdomFont.getChildText("Size");
	    	String style = jdomFont.getChildText("Style");
	    	try {
	    	    // A missing Size or Style makes parseInt throw. The error is printed and null is
	    	    // returned, so the caller keeps the Text's existing font. Name is passed through
	    	    // even when it is null.
	    	    font = new Font(name, Integer.parseInt(size), Integer.parseInt(style));
	    	} catch (NumberFormatException nfe) {
	    		nfe.printStackTrace();
	    	}
	    }
	    return font;
	}
	
	private static Rectangle parseRectangle(Element rectElement) {
	    Rectangle rRectangle = new Rectangle();
	
	    readShapeCommon(rectElement, rRectangle);
	
	    // Every rectangle is rebuilt as a 1×1 cell centred on the position read by
	    // readShapeCommon, so this must run after it. For example, x = 10, y = 4 becomes x = 9.5,
	    // y = 3.5, covering 9.5..10.5 by 3.5..4.5. The fill set here is only a default, and a
	    // Color child replaces it below.
	    rRectangle.setFillColor(-0x1000000);
	    rRectangle.setLineColor(null);
	    rRectangle.setWidth(1.0);
	    rRectangle.setHeight(1.0);
	    rRectangle.setX(rRectangle.getX() - 0.5);
	    rRectangle.setY(rRectangle.getY() - 0.5);
	    String codeForRect = rRectangle.getXCode();
	    if (codeForRect != null && !codeForRect.isEmpty()) {
	    	// The code expression gets the same half-unit shift. The newline before the closing
	    	// parenthesis keeps a trailing // comment in the expression from swallowing ") - 0.5".
	    	// For example, "w/2 // mid" becomes "( w/2 // mid" NL ") - 0.5". An empty or null code
	    	// is left as is.
	    	rRectangle.setXCode("( " + codeForRect + StringUtilities.NL + ") - 0.5");
	    }
	    
	    codeForRect = rRectangle.getYCode();  
	    if (codeForRect != null && !codeForRect.isEmpty()) {
	    	rRectangle.setYCode("( " + rRectangle.getYCode() + StringUtilities.NL + ") - 0.5");
	    }
	    
	    
	    Element jdomColor = rectElement.getChild("Color");
	    if (jdomColor != null) {
	    	Integer rgb = parseFillColor(jdomColor);
	
	    	rRectangle.setFillColor(rgb);
	    }
	    // A colour code is stored as the fill colour code, matching the Color child above.
	    String colorCode = rectElement.getChildText("ColorCode");
	    if (colorCode != null) {
	    	rRectangle.setFillColorCode(colorCode);
	    }    
	    return rRectangle;
	
	}

	private static Oval parseOval(Element anElem) {
		Oval o = new Oval();
	
		readShapeCommon(anElem, o);
		readLineStyle(anElem, o);
	
		readShape3D(anElem, o);
	
		String parsedString = anElem.getChildText("Circle"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setCircle(Boolean.parseBoolean(parsedString));
		}
	
		parsedString = anElem.getChildText("ScaleXCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setScaleXCode(parsedString);
		}
	
		parsedString = anElem.getChildText("ScaleYCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setScaleYCode(parsedString);
		}
	
		parsedString = anElem.getChildText("ScaleZCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setScaleZCode(parsedString);
		}
	
		parsedString = anElem.getChildText("ZHeightCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setZHeightCode(parsedString);
		}
	
		parsedString = anElem.getChildText("Rotation"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRotation(Float.parseFloat(parsedString));
		}
	
		parsedString = anElem.getChildText("RotationCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRotationCode(parsedString);
		}
	
		Element parsedColor = anElem.getChild("FillColor"); //$NON-NLS-1$
		if (parsedColor != null) {
		    o.setFillColor(parseFillColor(parsedColor));
		}
	
		parsedString = anElem.getChildText("FillColorCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setFillColorCode(parsedString);
		}
	
		parsedString = anElem.getChildText("FillMaterial"); //$NON-NLS-1$
		// The literal text "null" is treated the same as a missing FillMaterial.
		if (parsedString != null && !"null".equals(parsedString)) { //$NON-NLS-1$
		    o.setFillMaterial(MaterialEnum.valueOf(parsedString));
		}
	
		parsedString = anElem.getChildText("RadiusX"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRadiusX(Double.parseDouble(parsedString));
		}
	
		parsedString = anElem.getChildText("RadiusXCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRadiusXCode(parsedString);
		}
	
		parsedString = anElem.getChildText("RadiusY"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRadiusY(Double.parseDouble(parsedString));
		}
	
		parsedString = anElem.getChildText("RadiusYCode"); //$NON-NLS-1$
		if (parsedString != null) {
		    o.setRadiusYCode(parsedString);
		}
	
		return o;
	}
	/**
	 * Order matters here: the plain model elements are parsed and indexed first, then the
	 * multi-regions that refer to them by id.
	 */
	private static GISMap parseGISMap(Element anElem, String modData, List<Pair<Element, AbstractModelElement>> webObjectsData)
	{
		GISMap result = new GISMap();
	    
	    readShapeCommon(anElem, result);
	    // Forced false after readShapeCommon, overriding whatever that call read.
	    result.setExcludeFromBuild(false);
	    // map only parameters
	    String parsedString = anElem.getChildText("Width"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setWidth(Double.parseDouble(parsedString));
	    }
	    parsedString = anElem.getChildText("Height"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setHeight(Double.parseDouble(parsedString));
	    }
	    parsedString = anElem.getChildText("Latitude"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setLatitude(Double.parseDouble(parsedString));
	    }
	    parsedString = anElem.getChildText("Longitude"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setLongitude(Double.parseDouble(parsedString));
	    }
	    parsedString = anElem.getChildText("Scale"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setScale(Long.parseLong(parsedString));
	    }
	    parsedString = anElem.getChildText("OnClickCode"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setOnClickCode(parsedString);
	    }
	    Element parsedColor = anElem.getChild("BorderColor"); //$NON-NLS-1$
	    if (parsedColor != null) {
	    	result.setBorderColor(parseFillColor(parsedColor));
	    }
	    parsedColor = anElem.getChild("FillColor"); //$NON-NLS-1$
	    if (parsedColor != null) {
	    	result.setFillColor(parseFillColor(parsedColor));
	    }
	
	    // Route provider settings are read directly from the map element's own children, not from
	    // a nested element.
	    parseRouteProviderProperties(anElem, result.getRouteProviderProperties());
	    parseSearchParameters(anElem.getChild("Search"), result.getSearchParameters());
	
	    parsedString = anElem.getChildText("ShowTiles"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setShowTiles(Boolean.parseBoolean(parsedString));
	    }
	    // An unknown tile provider name is ignored and the current provider is kept.
	    parsedString = anElem.getChildText("TileURLProvider"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	try {
	    		result.setTileURLProvider(TileURLProviderEnum.valueOf(parsedString));
	    	}
	    	catch (IllegalArgumentException iae) {
	    		// skip wrong value
	    	}
	    }
	    parsedString = anElem.getChildText("CustomTileURL"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setCustomTileURL(Boolean.valueOf(parsedString));
	    }
	    parsedString = anElem.getChildText("TileURL"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setTileURL(parsedString);
	    }
	    
	    parsedString = anElem.getChildText("MapScaleBasedGeneralization"); //$NON-NLS-1$
	    if (parsedString != null) {
	   		result.setMapScaleBasedGeneralization(Boolean.parseBoolean(parsedString));
	    }
	    
	    parsedString = anElem.getChildText("AbsolutePrecisionGeneralization"); //$NON-NLS-1$
	    if (parsedString != null) {
	    	result.setAbsolutePrecisionGeneralization(Integer.parseInt(parsedString));
	    }
	    
	    Element gisShapesElem = anElem.getChild("GISShapes"); //$NON-NLS-1$
	
	    if (gisShapesElem != null) {
	        List<Element> list = gisShapesElem.getChildren("GISShapeFile"); //$NON-NLS-1$
	        for (Element ch : list) {
	        	GISShapeFile gisShape = new GISShapeFile();
	        	
	        	// The post-processor sees the GISShapeFile before any of its fields are filled, as
	        	// the field's contract requires.
	        	if (elementPostProcessor != null) {
	        		elementPostProcessor.accept(gisShape, ch);
	        	}
	        	String fileName = ""; // used below to look up the shapefile
	            Element element = ch.getChild("ShapeResourceReference"); //$NON-NLS-1$
	            if (element != null)
	            {
	                ResourceReference resourceReference = processResourceReference(element);
	                gisShape.setShapeResourceRef(resourceReference);
	                fileName = resourceReference.getFileName();
	            }
	
	            element = ch.getChild("DbfResourceReference"); //$NON-NLS-1$
	            if (element != null)
	            {
	                gisShape.setDbfResourceRef(processResourceReference(element));
	            }
	
	            Element fillColorElement = ch.getChild("FillColor"); //$NON-NLS-1$
	            if (fillColorElement != null) {
	                gisShape.setFillColor(parseFillColor(fillColorElement));
	            }
	
	            Element lineColorElement = ch.getChild("LineColor"); //$NON-NLS-1$
	            if (lineColorElement != null) {
	                gisShape.setLineColor(parseFillColor(lineColorElement));
	            }
	
	            String nameColumnIndexStr = ch.getChildText("NameColumnIndex"); //$NON-NLS-1$
	            if (nameColumnIndexStr != null) {
	                gisShape.setNameColumnIndex(Integer.parseInt(nameColumnIndexStr));
	            }
	
	            String visibleStr = ch.getChildText("Visible"); //$NON-NLS-1$
	            if (visibleStr != null) {
	                gisShape.setVisible(Boolean.parseBoolean(visibleStr));
	            }
	
	            Element coordinatesElement = ch.getChild("Bounds"); //$NON-NLS-1$
	            if (coordinatesElement != null) {
	                // Any failure, including a missing child (parseDouble(null) throws), leaves
	                // the bounds unset so the shapefile fallback below can run. The array order is
	                // lonMin, latMin, lonMax, latMax.
	                try {
	                	double[] bounds = new double[4];
	                	bounds[0] = Double.parseDouble(coordinatesElement.getChildText("LonMin")); //$NON-NLS-1$
	                	bounds[1] = Double.parseDouble(coordinatesElement.getChildText("LatMin")); //$NON-NLS-1$
	                	bounds[2] = Double.parseDouble(coordinatesElement.getChildText("LonMax")); //$NON-NLS-1$
	                	bounds[3] = Double.parseDouble(coordinatesElement.getChildText("LatMax")); //$NON-NLS-1$
	                	gisShape.setBounds(bounds);
	                }
	                catch (Exception ex) {
	                	//skipping coordinates parse error
	                }
	            }
	            
	            // no stored bounds: try computing them from the shapefile itself
	            
	            if (gisShape.getBounds() == null) {
	            	// The reference's file name is tried as a path first, then resolved against
	            	// modData. If neither exists, the bounds stay null.
	            	String absPathPossible = fileName;
	            	if (!new File(absPathPossible).exists()) {
	            		File file = new File(modData, fileName);
	            		absPathPossible = file.exists() ? file.getAbsolutePath() : null;
	            	}
	            	
	            	double[] computed = absPathPossible != null ? GISUtils.getBounds(absPathPossible) : null;
	            	if (computed != null) {
	            		gisShape.setBounds(computed);
	            	}
	            }
	            
	            result.addShapeFile(gisShape);
	        }
	    }
	
	    List<AbstractModelElement> modelElements = new ArrayList<>();
	    parseModelElement(anElem, modelElements, webObjectsData);
	    // Keyed by getId(), the value the GISRegionIds children hold. It must be filled before the
	    // multi-regions below are parsed, or every region reference would be dropped.
	    Map<Long, AbstractModelElement> osmIdToModelElement = new HashMap<>();
	    for (AbstractModelElement ame : modelElements) {
			result.addModelElement(ame);
			osmIdToModelElement.put(ame.getId(), ame);
		}
	    
	    List<Element> modelContents = Collections.emptyList();
	    Element multiRegionsElement = anElem.getChild("GISMultiRegions");
	    if (multiRegionsElement != null) {
	    	modelContents = multiRegionsElement.getChildren();
	    }
	    
	    for (Element ch : modelContents) {
			// Each child of GISMultiRegions is parsed as a multi-region whatever its tag name.
			result.addModelElement(parseGISMultiRegion(ch, osmIdToModelElement));
		}
	
	    return result;
	}
	private static void parseSearchParameters(@Nullable Element element, OMSearchParameters toFill) {
		// Search bounds are locked exactly when a Search element exists, so its absence resets the
		// lock to false rather than leaving it unchanged.
		toFill.setLockSearchBounds(element != null);
	  	if (element == null) {
				return;
			}
	  	parseDouble(element, "Top", toFill::setAreaTopLatitude);
	  	parseDouble(element, "Left", toFill::setAreaLeftLongitude);
	  	parseDouble(element, "Bottom", toFill::setAreaBottomLatitude);
	  	parseDouble(element, "Right", toFill::setAreaRightLongitude);
	 }

	private static Map<String, String> stringAliases;



	/**
	 * A round rectangle reads its fill color inline and has no fill material, ScaleZCode or
	 * ZHeightCode, unlike readRectangle.
	 */
	private static Rectangle readRoundRectangle(Element e) {
		RoundRectangle r = new RoundRectangle();
		readShapeCommon(e, r);
		readLineStyle(e, r);

		String width = e.getChildText("Width");
		if (width != null)
			r.setWidth(Double.parseDouble(width));

		String widthCode = e.getChildText("WidthCode");
		if (widthCode != null)
			r.setWidthCode(widthCode);

		String height = e.getChildText("Height");
		if (height != null)
			r.setHeight(Double.parseDouble(height));

		String heightCode = e.getChildText("HeightCode");
		if (heightCode != null)
			r.setHeightCode(heightCode);

		String scaleXCode = e.getChildText("ScaleXCode");
		if (scaleXCode != null)
			r.setScaleXCode(scaleXCode);

		String scaleYCode = e.getChildText("ScaleYCode");
		if (scaleYCode != null)
			r.setScaleYCode(scaleYCode);

		String rotation = e.getChildText("Rotation");
		if (rotation != null)
			r.setRotation(Float.parseFloat(rotation));

		String rotationCode = e.getChildText("RotationCode");
		if (rotationCode != null)
			r.setRotationCode(rotationCode);

		Element fillColorElem = e.getChild("FillColor");
		if (fillColorElem != null)
			r.setFillColor(parseFillColor(fillColorElem));

		String fillColorCode = e.getChildText("FillColorCode");
		if (fillColorCode != null)
			r.setFillColorCode(fillColorCode);

		String arcRadius = e.getChildText("ArcRadius");
		if (arcRadius != null)
			r.setArcRadius(Double.parseDouble(arcRadius));

		String radiusCode = e.getChildText("RadiusCode");
		if (radiusCode != null)
			r.setRadiusCode(radiusCode);
		return r;
	}

	private static Rectangle readRectangle(Element e) {
		Rectangle r = new Rectangle();

		readShapeCommon(e, r);
		readLineStyle(e, r);

		String width = e.getChildText("Width");
		if (width != null)
			r.setWidth(Double.parseDouble(width));

		String widthCode = e.getChildText("WidthCode");
		if (widthCode != null)
			r.setWidthCode(widthCode);

		String height = e.getChildText("Height");
		if (height != null)
			r.setHeight(Double.parseDouble(height));

		String heightCode = e.getChildText("HeightCode");
		if (heightCode != null)
			r.setHeightCode(heightCode);

		String scaleXCode = e.getChildText("ScaleXCode");
		if (scaleXCode != null)
			r.setScaleXCode(scaleXCode);

		String scaleYCode = e.getChildText("ScaleYCode");
		if (scaleYCode != null)
			r.setScaleYCode(scaleYCode);

		String scaleZCode = e.getChildText("ScaleZCode");
		if (scaleZCode != null)
			r.setScaleZCode(scaleZCode);

		String zHeightCode = e.getChildText("ZHeightCode");
		if (zHeightCode != null)
			r.setZHeightCode(zHeightCode);

		String rotation = e.getChildText("Rotation");
		if (rotation != null)
			r.setRotation(Float.parseFloat(rotation));

		String rotationCode = e.getChildText("RotationCode");
		if (rotationCode != null)
			r.setRotationCode(rotationCode);

		readFillColor(e, r);
		readFillMaterial(e, r);
		return r;
	}

	private static Canvas readCanvas(Element e) {
		Canvas c = new Canvas();

		readShapeCommon(e, c);

		String width = e.getChildText("Width");
		if (width != null)
			c.setWidth(Double.parseDouble(width));

		String height = e.getChildText("Height");
		if (height != null)
			c.setHeight(Double.parseDouble(height));

		String rotation = e.getChildText("Rotation");
		if (rotation != null)
			c.setRotation(Float.parseFloat(rotation));

		String mouseClickCode = e.getChildText("OnClickCode");
		if (mouseClickCode != null)
			c.setOnClickCode(mouseClickCode);

		return c;
	}

	private static void readFillMaterial(Element e, IFillMaterialEnabled c) {
		String fillMaterialName = e.getChildText("FillMaterial");
		// The literal text "null" is treated the same as an absent FillMaterial, leaving the
		// material unset. Any other name must match a MaterialEnum constant, or valueOf throws
		// IllegalArgumentException.
		if (fillMaterialName == null || "null".equals(fillMaterialName))
			return;
		MaterialEnum m = MaterialEnum.valueOf(fillMaterialName);
		c.setFillMaterial(m);
	}

	private static void readFillColor(Element e, IFillable es) {
		Element fillColorElem = e.getChild("FillColor");
		if (fillColorElem != null)
			es.setFillColor(parseFillColor(fillColorElem));

		String fillColorCode = e.getChildText("FillColorCode");
		if (fillColorCode != null)
			es.setFillColorCode(fillColorCode);
	}

	/**
	 * Color, line color and fill color are all decoded by parseFillColor.
	 */
	private static void readColor(Element e, IColorable es) {
		Element colorElem = e.getChild("Color");
		if (colorElem != null) {
			es.setColor(parseFillColor(colorElem));
		}

		String colorCode = e.getChildText("ColorCode");
		if (colorCode != null) {
			es.setColorCode(colorCode);
		}
	}

	private static void readLineStyle(Element e, AbstractLineStyledShape r) {
		String width = e.getChildText("LineWidth");
		if (width != null)
			r.setLineWidth(Double.parseDouble(width));
		
		String widthCode = e.getChildText("LineWidthCode");
		if (widthCode != null)
			r.setLineWidthCode(widthCode);
		
		readLineMaterial(e, r);

		readLineColor(e, r);

		String lineStyle = e.getChildText("LineStyle");
		// The LineStyle text must match an EnumLineStyle constant exactly, or valueOf throws.
		if (lineStyle != null) {
			r.setLineStyle(EnumLineStyle.valueOf(lineStyle));
		}

		String lineStyleCode = e.getChildText("LineStyleCode");
		if (lineStyleCode != null) {
			r.setLineStyleCode(lineStyleCode);
		}

	}

	private static void readLineMaterial(Element e, ILineMaterialEnabled r) {
		String lineMaterialName = e.getChildText("LineMaterial");
		// As with fill material, "null" text means no line material.
		if (lineMaterialName == null || "null".equals(lineMaterialName)) {
			return;
		}
		MaterialEnum lineMaterial = MaterialEnum.valueOf(lineMaterialName);
		r.setLineMaterial(lineMaterial);
	}

	private static void readLineColor(Element e, ILineColorable r) {
		Element lineColorElem = e.getChild("LineColor");
		if (lineColorElem != null) {
			r.setLineColor(parseFillColor(lineColorElem));
		}

		String strokeColorCode = e.getChildText("LineColorCode");
		if (strokeColorCode != null) {
			r.setLineColorCode(strokeColorCode);
		}
	}

	/**
	 * Arrow sizes and styles must be integer text, or parseInt throws NumberFormatException, which
	 * this method does not catch.
	 */
	private static void readArrowStyle(Element e, BaseLine r) {
		String beginArrowSize = e.getChildText("BeginArrowSize");
		if (beginArrowSize != null) {
			r.setBeginArrowSize(Integer.parseInt(beginArrowSize));
		}

		String beginArrowStyle = e.getChildText("BeginArrowStyle");
		if (beginArrowStyle != null) {
			r.setBeginArrowStyle(Integer.parseInt(beginArrowStyle));
		}

		String endArrowSize = e.getChildText("EndArrowSize");
		if (endArrowSize != null) {
			r.setEndArrowSize(Integer.parseInt(endArrowSize));
		}

		String endArrowStyle = e.getChildText("EndArrowStyle");
		if (endArrowStyle != null) {
			r.setEndArrowStyle(Integer.parseInt(endArrowStyle));
		}

		String rotationCode = e.getChildText("RotationCode");
		if (rotationCode != null) {
			r.setRotationCode(rotationCode);
		}

	}

	/**
	 * Z and ZCode are read only for IShape3D shapes, and ZHeight only for shapes that also
	 * implement IShape3DHeight. Other shapes ignore these children.
	 */
	private static void readShape3D(Element e, AbstractShape shape){
		if (shape instanceof IShape3D) {
			IShape3D as3 = (IShape3D) shape;
			String zCode = e.getChildText("ZCode");
			if (zCode != null) {
				as3.setZCode(zCode);
			}

			String z = e.getChildText("Z");
			if (z != null) {
				as3.setZ(Double.parseDouble(z));
			}
			if (shape instanceof IShape3DHeight) {
				IShape3DHeight as3h = (IShape3DHeight) shape;
				String zHeight = e.getChildText("ZHeight");
				if (zHeight != null) {
					as3h.setZHeight(Double.parseDouble(zHeight));
				}
			}
		}
	}

	/**
	 * The animation layer and 3D data are parsed first, before any other common attributes.
	 */
	private static void readShapeCommon(Element e, AbstractShape shape) {
		parseAnimationLayer(shape, e);
		readShape3D(e, shape);

		String embeddedIcon = e.getChildText("EmbeddedIcon");
		if (embeddedIcon != null) {
			shape.setEmbeddedIcon(Boolean.parseBoolean(embeddedIcon));
		}

		Element replicationCodeElem = e.getChild("ReplicationCode");
		// The element may be absent. The replication code is set only when parsing yields a
		// non-null value.
		ICodeValue replicationCode = parseCodeValue(replicationCodeElem);
		if (replicationCode != null) {
			shape.setReplicationCode(replicationCode);
		}

		String mouseClickCode = e.getChildText("OnClickCode");
		if (mouseClickCode != null) {
			shape.setOnClickCode(mouseClickCode);
		}

		String xCode = e.getChildText("XCode");
		if (xCode != null)
			shape.setXCode(xCode);

		String yCode = e.getChildText("YCode");
		if (yCode != null)
			shape.setYCode(yCode);

		String visibleCode = e.getChildText("VisibleCode");
		if (visibleCode != null)
			shape.setVisibleCode(visibleCode);
	}

	private static PlainDependenceConnection readPlainDependence(Element e,
																 List<AbstractModelElement> modelElements) {
		// A missing SourceId or TargetId makes parseLong throw NumberFormatException, which is
		// caught here, so the method returns null instead of failing the whole load.
		try {
			long sourceId = Long.parseLong(e.getAttributeValue("SourceId"));
			long targetId = Long.parseLong(e.getAttributeValue("TargetId"));

			AbstractModelElement source = findModelElementById(modelElements,
					Long.valueOf(sourceId));
			AbstractModelElement target = findModelElementById(modelElements,
					Long.valueOf(targetId));

			// An id that matches no element, or an element that is not connectable, yields no
			// connection and returns null.
			if ((source != null) && (target != null)
					&& (source instanceof IConnectable)
					&& (target instanceof IConnectable)) {
				PlainDependenceConnection ldc = PlainDependenceConnection
						.createInstance((IConnectable) source,
								(IConnectable) target);

				parseAGEAttributes(ldc, e);

				// Polarity is an attribute here and defaults to 0 when absent, whereas readLink
				// reads it as child text.
				int polarity = 0;
				String polarityStr = e.getAttributeValue("Polarity");
				if (polarityStr != null)
					polarity = Integer.parseInt(polarityStr);
				ldc.setPolarity(polarity);

				String height = e.getChildText("Height");
				if (height != null) {
					ldc.setHeight(Double.parseDouble(height));
				}
				Element colorElem = e.getChild("Color");
				if (colorElem != null) {
					ldc.setColor(parseFillColor(colorElem));
				}
				return ldc;
			}
			System.err.println("Source or target of connection is invalid");
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private static AbstractGraphicalElement readLink(Element e,
									  List<AbstractModelElement> modelElements) {
		// Any malformed number below, such as a fractional LineWidth that parseInt rejects, drops
		// the whole link and returns null.
		try {
			AbstractModelElement source = null;
			AbstractModelElement target = null;
			String sourceId = e.getAttributeValue("SourceId");
			// A missing id leaves that end null, and it is passed to createInstance as null.
			if (sourceId != null) {
				source = findModelElementById(modelElements,
						Long.valueOf(Long.parseLong(sourceId)));
			}

			String targetId = e.getAttributeValue("TargetId");
			if (targetId != null) {
				target = findModelElementById(modelElements,
						Long.valueOf(Long.parseLong(targetId)));
			}

			Link link = Link.createInstance((IConnectable) source, (IConnectable) target);

			parseAGEAttributes(link, e);

			String polarity = e.getChildText("Polarity");
			if (polarity != null) {
				// Only the first character of the Polarity text is stored.
				link.setPolarity(polarity.charAt(0));
			}
			String polarityPosition = e.getChildText("PolarityPosition");
			if (polarityPosition != null) {
				link.setPolarityPosition(Float.parseFloat(polarityPosition));
			}
			Element directionElem = e.getChild("Direction");
			if (directionElem != null) {
				link.setDirection(EclipseGeometry.toPoint(readPoint(directionElem)));
			}
			String height = e.getChildText("Height");
			if (height != null) {
				link.setHeight(Double.parseDouble(height));
			}
			Element colorElem = e.getChild("Color");
			if (colorElem != null) {
				link.setColor(parseFillColor(colorElem));
			}
			String lineWidth = e.getChildText("LineWidth");
			if (lineWidth != null) {
				link.setLineWidth(Integer.parseInt(lineWidth));
			}
			String delay = e.getChildText("Delay");
			if (delay != null) {
				link.setDelay(Boolean.parseBoolean(delay));
			}
			return link;
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return null;
    }

	private static FlowStockDependenceConnection readFlowStockDependence(
                                           Element e, List<AbstractModelElement> modelElements) {
		try {
			long sourceId = Long.parseLong(e.getAttributeValue("SourceId"));
			long targetId = Long.parseLong(e.getAttributeValue("TargetId"));

			AbstractModelElement source = findModelElementById(modelElements,
					Long.valueOf(sourceId));
			AbstractModelElement target = findModelElementById(modelElements,
					Long.valueOf(targetId));

			// instanceof is false for null, so an id with no match also ends in the error message
			// and a null return.
			if (((source instanceof DynamicVariable))
					&& ((target instanceof DynamicVariable))) {
				FlowStockDependenceConnection depConn = FlowStockConnectionFactory
						.createConnection((DynamicVariable) source,
								(DynamicVariable) target, Boolean.valueOf(e
										.getChildText("Direct")).booleanValue());

				parseAGEAttributes(depConn, e);

				Element colorElem = e.getChild("Color");
				if (colorElem != null) {
					depConn.setColor(parseFillColor(colorElem));
				}
				return depConn;
			}
			System.err
					.println("Source or target of flow-stock dependency is invalid");
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return null;
    }

	/**
	 * Linear scan in list order; with duplicate ids the first match wins, and null is returned
	 * when nothing matches.
	 */
	private static AbstractModelElement findModelElementById(List<AbstractModelElement> elements, Long elementId){
        for (AbstractModelElement e: elements){
            if (e.getId() == elementId.longValue())
                return e;
        }
        return null;
    }

    private static Variable readCollectionVariable(Element e) {
		CollectionVariable var = new CollectionVariable();
		String collectionClass = e.getChildText("CollectionClass");
		if (collectionClass != null) {
			// Collection class names are mapped only for versions up to the base version
			if (uiHelper != null && uiHelper.compareTo(AppVersion.BASE_VERSION) <= 0) {
				String alias = collectionClassAliases.get(collectionClass);
				if (alias != null) {
					collectionClass = alias;
				}
			}
			var.setCollectionClass(collectionClass);
		}
		String elementClassName = e.getChildText("ElementClass");
		if (elementClassName != null) {
			var.setElementClass(elementClassName);
		}
		String valueElementClassName = e.getChildText("ValueElementClass");
		if (valueElementClassName != null) {
			var.setValueElementClass(valueElementClassName);
		}
		// The initializer is parsed with ALP_VERSION_725 as its version threshold.
		ICodeValue initializer = parseCodeValueVersioned(
				e.getChild("CollectionInitializer"),
				ALPVersion.ALP_VERSION_725);
		if (initializer != null) {
			var.setInitializerCode(initializer);
		}
		// When SaveInSnapshot is absent the variable keeps its default. AccessType is passed as
		// read, even when null, and a missing StaticVariable parses as false.
		String saves = e.getAttributeValue("SaveInSnapshot");
		if (saves != null) {
			var.setSaveInSnapshot(Boolean.valueOf(saves));
		}
		var.setAccessType(AccessTypeEnum.parseAccessTypeEnum(e.getAttributeValue("AccessType")));
		var.setStaticVariable(Boolean.parseBoolean(e.getAttributeValue("StaticVariable")));
		return var;
    }

    private static PlainVariable readPlainVariable(Element e) {
        PlainVariable var = new PlainVariable();
        String type = e.getChildText("Type");
        var.setType(parseTypeName(type));

        ICodeValue initialValue = parseCodeValue(e.getChild("InitialValue"));
        if (initialValue != null) {
            var.setInitialValue(initialValue);
        }
        String saves = e.getAttributeValue("SaveInSnapshot");
        if (saves != null) {
            var.setSaveInSnapshot(Boolean.valueOf(saves));
        }
        // A missing Constant attribute parses as false.
        String persistent = e.getAttributeValue("Constant");
        var.setConstant(Boolean.parseBoolean(persistent));

		var.setAccessType(AccessTypeEnum.parseAccessTypeEnum(e.getAttributeValue("AccessType")));
		var.setConstant(Boolean.parseBoolean(e.getAttributeValue("Constant")));
		var.setStaticVariable(Boolean.parseBoolean(e.getAttributeValue("StaticVariable")));
		return var;
    }

    private static Parameter readParameter(Element e, List<Pair<HideCondition, Long>> hideConditions) {
		Parameter param = new Parameter();

		String saves = e.getAttributeValue("SaveInSnapshot");
		if (saves != null) {
			param.setSaveInSnapshot(Boolean.valueOf(saves));
		}

		@SuppressWarnings("unchecked")
		List<Element> arguments = e.getChildren("MethodArgument");

		// One entry per MethodArgument child, kept in document order; no children gives an empty
		// list.
		ArrayList args = new ArrayList(arguments.size());

		for (Element a : arguments) {
			args.add(parseMethodArgument(a));
		}
		param.setArguments(args);

		// Type must be set before SdArray and the modificator are resolved, because both fall back
		// on param.getType().
		String type = e.getChildText("Type");

		if (type != null) {
			param.setType(parseTypeName(type));
		}

		// An explicit SdArray wins; without it the parameter counts as a system dynamics array
		// only when its type is exactly "HyperArray".
		String sdArrayElement = e.getChildText("SdArray");
		if (sdArrayElement != null)
			param.setSystemDynamicsArray(Boolean.parseBoolean(sdArrayElement));
		else
			param.setSystemDynamicsArray("HyperArray".equals(param.getType()));

		// An explicit ModificatorType wins and must match a ModificatorEnum name or valueOf
		// throws. Otherwise Dynamic="true" gives ACTION for a "void" type and DYNAMIC for any
		// other type; a missing or false Dynamic leaves the modificator untouched.
		Attribute modificatorAttr = e.getAttribute("ModificatorType");

		if (modificatorAttr != null){
			String modificator = modificatorAttr.getValue();
			param.setModificator(ModificatorEnum.valueOf(modificator));
		} else {
			Boolean dynamic = Boolean.valueOf(e.getAttributeValue("Dynamic"));
			if (dynamic)
				param.setModificator("void".equals(param.getType()) ?
					ModificatorEnum.ACTION :
					ModificatorEnum.DYNAMIC);
		}


		@SuppressWarnings("unchecked")
		List<Element> dims = e.getChildren("Dimension");
		List dimArgs = new ArrayList();
		for (Element d : dims) {
			dimArgs.add(processDimensionReference(d));
		}
		// Dimension references are set only when at least one Dimension child exists; with none,
		// the parameter keeps its own value.
		if (dimArgs.size() > 0) {
			param.setDimensionReferences(dimArgs);
		}

        Element onChangeCode = e.getChild("OnChangeCode");
        if (onChangeCode != null) {
            // getValue returns the text of the whole element, including any nested content.
            param.setOnChangeCode(onChangeCode.getValue());
        }

		Element paramEditor = e.getChild("ParameterEditor");
		if (paramEditor != null) {
			// The same hideConditions list is handed to editor parsing, so every parameter of the
			// load adds to one shared list.
			parseParameterEditor(param.getParamEditor(), paramEditor, hideConditions);
		}

		// Unit type and unit of value are read only when alpVersion is set and at least
		// ALP_VERSION_710; with a null alpVersion these children are ignored even if present.
		if (alpVersion != null
				&& alpVersion.compareTo(ALPVersion.ALP_VERSION_710) >= 0) {
			String unitType = e.getChildText("UnitType");
			if (unitType != null) {
				param.setUnitType(UnitType.valueOf(unitType));
			}
			Element unitOfValue = e.getChild("UnitOfValue");
			IUnitEnum defaultUnit = parseUnitEnum(unitOfValue);
			if (defaultUnit != null) {
				param.setUnitOfValue(defaultUnit);
			}

		}

		// The default value is applied last, so applyParameterDefault sees the parameter with
		// type, modificator and units already set.
		Element defaultValue = e.getChild("DefaultValue");
		ICodeValue cv = parseCodeValueLegacy(defaultValue);
		applyParameterDefault(e, param, cv);

		return param;
	}

    /**
     * Copies the default code value onto the parameter. For a HyperArray parameter it also forces
     * the hyper-array editor, and for files older than 6.2.3 it moves the dimension names out of
     * the default expression into dimension references.
     */
    private static void applyParameterDefault(Element defValEl, Parameter param, ICodeValue defVal) {
        if (defVal instanceof IStringCodeValue) {
            String value = defVal.getCode();
            if ("HyperArray".equals(param.getType())) {
                param.getParamEditor().setEditorControlType(EditorControlEnum.HYPER_ARRAY_EDITOR);
                if (Utils.isHyperArrayInstanceCreation(value)) {
                    // The conversion runs only when the file version is known and older than
                    // 6.2.3. With a null alpVersion the expression is kept as written.
                    if (alpVersion != null && alpVersion.compareTo(ALPVersion.get(6, 2, 3)) < 0) {
                        // For example, "new HyperArray(Age, Region, new double[]{1, 2})" yields
                        // the dimensions Age and Region, and the default value becomes the text of
                        // the array initializer.
                        ASTNode node = CodeParsingUtils.parseJavaExpression(value);
                        final String[] initializer = new String[1];
                        final List<String> dimensions = new ArrayList<String>();


                        // Every simple name other than "HyperArray" is collected as a dimension
                        // name, in visiting order, so the order of the references follows the
                        // order in the source expression.
                        node.accept(
                                new ASTVisitor() {
                                        @Override
                                        public boolean visit(ArrayInitializer node) {
                                            initializer[0] = node.toString();
                                            return super.visit(node);
                                        }

                                        @Override
                                        public boolean visit(SimpleName node) {
                                            if (!"HyperArray".equals(node.toString())) {
                                                dimensions.add(node.toString());
                                            }
                                            return super.visit(node);
                                        }
                                    }
                        );

                        // The value is replaced by the initializer's text alone. initializer[0]
                        // holds whatever the visitor last stored.
                        value = initializer[0];
                        // Dimension references are qualified with the Java package of the
                        // enclosing Model element.
                        String javaPackageName = findJavaPackageName(defValEl);
                        List<OMDimensionReference> dimensionReferences = new ArrayList<>();
                        for (String sd : dimensions) {
                            dimensionReferences.add(new DimensionReference(javaPackageName, sd));
                        }
                        // An expression with no dimension names leaves the parameter's existing
                        // dimension references untouched.
                        if (dimensionReferences.size() > 0) {
                            param.setDimensionReferences(dimensionReferences);
                        }
                    }
                }
            }
            // The value is rebuilt as a copy of the same code value kind holding the possibly
            // rewritten text. Values that are not string code values are passed through as they
            // are.
            defVal = ((IStringCodeValue) defVal).copy(value);
        }
        // A null default value leaves the parameter's current default in place.
        if (defVal != null) {
            param.setDefaultValue(defVal);
        }
    }

    /**
     * Walks up the ancestors until it reaches an element named "Model". Returns "" when there is
     * no such ancestor, and otherwise the JavaPackageName child text, which may be null.
     */
    private static String findJavaPackageName(Element element) {
        Element prev = element.getParentElement();
        while (!"Model".equals(prev.getName())) {
            prev = prev.getParentElement();
            if (prev == null)
                break;
        }
        return prev == null ? "" : prev.getChildText("JavaPackageName");
    }

    /**
     * Sets to <code>parameterEditor</code> all parameterEditor's properties from <code>parameterEditorElement</code>.
     *
     * @param parameterEditor        editor to fill
     * @param parameterEditorElement XML element of the editor
     * @param hideConditions         receives the read hide conditions with the ids of their parameters
     */
    private static void parseParameterEditor(ParameterEditor parameterEditor, Element parameterEditorElement, List<Pair<HideCondition, Long>> hideConditions) {
        parseAMEAttributes(parameterEditor, parameterEditorElement);
        String label = parameterEditorElement.getChildText("Label");
        parameterEditor.setLabel(label);

        Element child;

        // The alpv7value attribute takes precedence over the element text when both are present.
        child = parameterEditorElement.getChild("EditorContolType");
        String typ = child.getAttributeValue("alpv7value");
        if (typ == null) {
            typ = child.getText();
        }

        if (typ != null) {
            try {
                // The name SLOPE_ANGLE_EDITOR is read as ROTATION_EDITOR before the enum lookup.
                if ("SLOPE_ANGLE_EDITOR".equals(typ)) {
                    typ = EditorControlEnum.ROTATION_EDITOR.toString();
                }
                parameterEditor.setEditorControlType(EditorControlEnum.valueOf(typ));
            } catch (IllegalArgumentException ure) {
                parameterEditor.setEditorControlType(EditorControlEnum.TEXT_BOX);
            }
        }

        // Hide conditions are only collected here with the ids of their parameters. The caller
        // pairs them with the parameters once those are read.
        parseHideConditions(parameterEditor, parameterEditorElement, hideConditions);

        List<Element> predefParamValuesEl = parameterEditorElement.getChildren("PredefParamValue");
        List<OMPredefParamValue> predefParamValues = new ArrayList<>();
        if (predefParamValuesEl != null) {
            // A predefined value is added even when its Value child is missing or unreadable, just
            // without a value.
            for (Element vl : predefParamValuesEl) {
                PredefParamValue predefParamValue = new PredefParamValue();
                parseAMEAttributes(predefParamValue, vl);
                ICodeValue value = parseCodeValueByClass(vl.getChild("Value"));
                if (value != null) {
                    predefParamValue.setValue((IStringCodeValue) value);
                }
                predefParamValues.add(predefParamValue);
            }
        }
        parameterEditor.setPredefParamValues(predefParamValues);

        // Missing slider bounds leave the editor's current bounds unchanged.
        String minSliderValue = parameterEditorElement.getChildText("MinSliderValue");
        if (minSliderValue != null)
            parameterEditor.setMinSliderValue(minSliderValue);

        String maxSliderValue = parameterEditorElement.getChildText("MaxSliderValue");
        if (maxSliderValue != null)
            parameterEditor.setMaxSliderValue(maxSliderValue);

        parseObject(parameterEditorElement, "CustomFilter", EditorControlCustomFilterEnum::valueOf, parameterEditor::setCustomFilter);
        String angleUnits = parameterEditorElement.getChildText("AngleUnits");
        if (angleUnits != null)
            parameterEditor.setAngleUnits(AngleUnits.valueOf(angleUnits));
        // An explicit DelimeterType wins. Only when it is absent does the Separator flag apply,
        // and only "true" maps to SEPARATOR. Otherwise the editor's delimiter is left as it is.
        String delimeterTypaName = parameterEditorElement.getChildText("DelimeterType");
        DelimeterType delimeterType = null;
        if (delimeterTypaName != null)
            delimeterType = DelimeterType.valueOf(delimeterTypaName);
        else {
            String separatorSt = parameterEditorElement.getChildText("Separator");
            if (separatorSt != null)
                if (Boolean.parseBoolean(separatorSt))
                    delimeterType = DelimeterType.SEPARATOR;
        }
        if (delimeterType != null)
            parameterEditor.setDelimeterType(delimeterType);

        String startSection = parameterEditorElement.getChildText("StartSection");
        if (startSection != null)
            parameterEditor.setStartSectionWithName(startSection);
    }

    /**
     * A HideConditions element means the tree form with logical operators. Without it, the
     * HideCondition children of the editor element are added one by one as a flat list.
     */
    private static void parseHideConditions(ParameterEditor parameterEditor, Element parameterEditorElement, List<Pair<HideCondition, Long>> hideConditions) {
        Element hideCondsEl = parameterEditorElement.getChild("HideConditions");
        if (hideCondsEl != null) {
            parameterEditor.setHideConditionsTree((OMLogicalTreeNode) parseHideConditionTree(hideCondsEl, hideConditions));
        } else {
            parseHideConditionList(parameterEditorElement, hideConditions, condition -> {
                parameterEditor.addHideCondition(condition);
            });
        }
    }

    /**
     * Create tree structure of LogicalOperators and HideConditions in it
     *
     * @param treeElement Element - HideConditions node
     * @return Tree structure of logical operators and corresponding HideConditions
     */
    private static LogicalTreeNode<HideCondition> parseHideConditionTree(Element treeElement, List<Pair<HideCondition, Long>> hideConditions) {
        // The Operator attribute is required. A missing or unknown operator makes the enum lookup
        // throw.
        LogicalTreeNode<HideCondition> conditionsTree = new LogicalTreeNode<>();
        conditionsTree.setOperator(LogicalOperator.valueOf(treeElement.getAttributeValue("Operator")));
        // Every condition in the tree, at any depth, is also appended to the shared hideConditions
        // list.
        parseHideConditionList(treeElement, hideConditions, condition -> {
            conditionsTree.add(condition);
        });
        List<Element> subnodeEls = treeElement.getChildren("HideConditions");
        // Nested HideConditions elements become sub-nodes, read recursively with the same rules.
        for (Element subNode : subnodeEls) {
            conditionsTree.addSubNode(parseHideConditionTree(subNode, hideConditions));
        }
        return conditionsTree;
    }

    /**
     * Each condition is read on its own. If one fails, it is logged and skipped, and the rest of
     * the list is still read.
     */
    private static void parseHideConditionList(Element rootEl, List<Pair<HideCondition, Long>> hideConditions, Consumer<HideCondition> conditionAddFunc) {
        List<Element> hideConditionsEl = rootEl.getChildren("HideCondition");
        if (hideConditionsEl != null) {
            for (Element hc : hideConditionsEl) {
                try {
                    ICodeValue value = parseCodeValueByClass(hc.getChild("Value"));
                    // The parameter is left null here. It is resolved later through the
                    // ParameterId stored alongside it.
                    HideCondition hideCondition = new HideCondition(null, OperationEnum.valueOf(hc.getChildText("Operation")), value);
                    parseAMEAttributes(hideCondition, hc);
                    // The pair is recorded before the condition is handed to the consumer, so both
                    // see the same instance.
                    hideConditions.add(new Pair<>(hideCondition, Long.valueOf(hc.getChildText("ParameterId"))));
                    conditionAddFunc.accept(hideCondition);
                } catch (Throwable e) {
                    ErrorHandlingUtils.log("ActiveObjectClassSerializationUtil.parseParameterEditorAttributes(): Couldnot parse HideCondition", e);
                }
            }
        }
    }

    /**
     * Creates a FlowAuxVariable object from XML element
     *
     * @param auxVarElement FlowAuxVariable XML element
     * @return New FlowAuxVariable
     */
    private static FlowAuxVariable readFlowAuxVariable(Element auxVarElement) {
        FlowAuxVariable auxVar = new FlowAuxVariable();

        // A missing attribute parses as false, so Constant, External, Array and Flow all default
        // to false.
        boolean isConstant = Boolean.parseBoolean(auxVarElement.getAttributeValue("Constant"));
        auxVar.setConstant(isConstant);

        boolean isExternal = Boolean.parseBoolean(auxVarElement.getAttributeValue("External"));
        auxVar.setExternal(isExternal);

        Element formulaEl = auxVarElement.getChild("Formula");
        if (formulaEl != null) {
            String formula = formulaEl.getValue();
            auxVar.setFormula(formula);
        }

        Element valueEl = auxVarElement.getChild("Value");
        if (valueEl != null) {
            auxVar.setValue(valueEl.getValue());
        }

        boolean isArray = Boolean.parseBoolean(auxVarElement.getAttributeValue("Array"));
        auxVar.setArray(isArray);

        // This check must follow the reads of the formula and the Array attribute, since both
        // decide whether the constant 0 applies.
        if (!isExternal && !isArray && !isConstant &&
                (auxVar.getFormula() == null || auxVar.getFormula().trim().length() == 0)) {
            // A variable without a formula becomes the constant 0
            auxVar.setConstant(true);
            auxVar.setValue("0");
        }

        boolean isFlow = Boolean.parseBoolean(auxVarElement.getAttributeValue("Flow"));
        auxVar.setFlow(isFlow);

        Element dimensionElements = auxVarElement.getChild("Array");
        if (dimensionElements != null) {
            parseDynamicVariableDimensions(dimensionElements, auxVar);
        }

        parseShadows(auxVarElement, auxVar);

        return auxVar;
    }

    /**
     * Creates a Flow object from XML element.
     *
     * @param flowElement    flow XML element
     * @param modelElements Collection of model element in which source and target are looked up
     * @return New Flow
     */
    private static Flow readFlow(Element flowElement, List<AbstractModelElement> modelElements) {
        Flow flow;
        AbstractModelElement sourceObject = null;
        AbstractModelElement targetObject = null;

        String sourceId = flowElement.getAttributeValue("SourceId");
        if (sourceId != null) {
            sourceObject = findModelElementById(modelElements, Long.valueOf(Long.parseLong(sourceId)));
        }
        String targetId = flowElement.getAttributeValue("TargetId");
        if (targetId != null) {
            targetObject = findModelElementById(modelElements, Long.valueOf(Long.parseLong(targetId)));
        }

        flow = Flow.createInstance((IConnectable)sourceObject, (IConnectable)targetObject);

        boolean isConstant = Boolean.parseBoolean(flowElement.getAttributeValue("Constant"));
        flow.setConstant(isConstant);
        boolean isExternal = Boolean.parseBoolean(flowElement.getAttributeValue("External"));
        flow.setExternal(isExternal);

        Element formulaEl = flowElement.getChild("Formula");
        if (formulaEl != null) {
            String formula = formulaEl.getValue();
            flow.setFormula(formula);
        }

        Element valueEl = flowElement.getChild("Value");
        if (valueEl != null) {
            flow.setValue(valueEl.getValue());
        }

        if (flowElement.getChild("Color") != null) {
            flow.setColor(parseFillColor(flowElement.getChild("Color")));
        }

        Element valveIndexEl = flowElement.getChild("ValveIndex");
        if (valveIndexEl != null) {
            flow.setValveIndex(Integer.parseInt(valveIndexEl.getValue()));
        }

        boolean isArray = Boolean.parseBoolean(flowElement.getAttributeValue("Array"));
        flow.setArray(isArray);

        Element dimensionElements = flowElement.getChild("Array");
        if (dimensionElements != null) {
            parseDynamicVariableDimensions(dimensionElements, flow);
        }

        parseShadows(flowElement, flow);

        // The Points element is required here. Each point is read as it appears, in document
        // order.
        Element pointsEl = flowElement.getChild("Points");
        List<Element> pointEls = pointsEl.getChildren("Point");
        PointList points = new PointList();
        for (Element pointEl : pointEls) {
            Point point = readPoint(pointEl);
            points.addPoint(point);
        }
        flow.setPointList(EclipseGeometry.toPointList(points));

        return flow;
    }

    /**
     * Builds a Flow that replaces a flow-shaped variable between two stocks. Either stock may be
     * null, but when the source is null the target end is used to place the flow.
     */
    private static Flow createFlowFromStocks(FlowAuxVariable flowVar, StockVariable source, StockVariable target) {
        // Create new flow
        AbstractGraphicalElement sourceElement = null;
        AbstractGraphicalElement targetElement = null;

        // Find the elements the flow connects
        if (source != null) {
            sourceElement = ConnectionResolver.findConnectionEnd(flowVar, source);
        }
        if (target != null) {
            targetElement = ConnectionResolver.findConnectionEnd(flowVar, target);
        }

        Flow newFlow = Flow.createInstance((IConnectable)sourceElement, (IConnectable)targetElement);

        copyGraphicalElementAttributes(flowVar, newFlow);

        if (sourceElement != null) {
            // Set flow location to source variable's location
            newFlow.setX(sourceElement.getX());
            newFlow.setY(sourceElement.getY());
        } else {
            // No source: start the flow 50 units before the variable, on the side away from the target
            double stX = targetElement.getX() - flowVar.getX();
            double stY = targetElement.getY() - flowVar.getY();
            double length = Math.hypot(stX, stY);
            double offsetY = 50.0 * stY / length;
            newFlow.setX((int)(flowVar.getX() - 50.0 * stX / length));
            newFlow.setY((int)(flowVar.getY() - offsetY));
        }
        // The point list built below is relative to this location.
        Point flowLocation = new Point(newFlow.getX(), newFlow.getY());

        // Set the label
        Label lb = new Label(newFlow);
        lb.setX(flowVar.getLabel().getX());
        lb.setY(flowVar.getLabel().getY());
        newFlow.setLabel(lb);

        // Set the "number" properties
        newFlow.setConstant(flowVar.isConstant());
        newFlow.setExternal(flowVar.isExternal());
        newFlow.setFormula(flowVar.getFormula());
        newFlow.setValue(flowVar.getValue());
        newFlow.setColor(flowVar.getColor());
        newFlow.setArray(flowVar.isArray());
        copyDynamicVariableDimensions(flowVar, newFlow);
        copyShadows(flowVar, newFlow);

        // The three points run from the flow start, through the variable's position, to the end.
        newFlow.setPointList(EclipseGeometry.toPointList(createFlowPointList(flowLocation, flowVar, sourceElement, targetElement)));
        // Index 1 is the middle point, the old variable's position, so the valve stays where the
        // variable was drawn.
        newFlow.setValveIndex(1);

        return newFlow;
    }

    /**
     * Converts a flow variable to an aux variable and adds one new link per in-link and out-link
     * element to graphicalElements. The caller must place those links in the model.
     */
    private static AuxVariable convertFlowToAuxVariableWithLinks(FlowAuxVariable flowVar, List<IConnectable> inLinks, List<IConnectable> outLinks, List<AbstractModelElement> graphicalElements) {
        // Create new variable
        AuxVariable newVar = new AuxVariable();

        copyGraphicalElementAttributes(flowVar, newVar);

        newVar.setX(flowVar.getX());
        newVar.setY(flowVar.getY());

        // Set the label
        Label lb = new Label(newVar);
        lb.setX(flowVar.getLabel().getX());
        lb.setY(flowVar.getLabel().getY());
        newVar.setLabel(lb);

        // Set the "number" properties
        newVar.setConstant(flowVar.isConstant());
        newVar.setExternal(flowVar.isExternal());
        newVar.setFormula(flowVar.getFormula());
        newVar.setValue(flowVar.getValue());
        newVar.setColor(flowVar.getColor());
        newVar.setArray(flowVar.isArray());
        copyDynamicVariableDimensions(flowVar, newVar);
        copyShadows(flowVar, newVar);

        for (IConnectable element : inLinks) {
            AbstractGraphicalElement[] p = new AbstractGraphicalElement[2];
            // findLinkEnds fills p[0] and p[1] with the two ends for the new link, and the link is
            // created from p[0] to p[1].
            ConnectionResolver.findLinkEnds(newVar, (AbstractGraphicalElement)element, p);
            Link newLink = Link.createInstance((IConnectable)p[0], (IConnectable)p[1]);
            newLink.setLabel(new Label(newLink));
            ModelUtilities.setupLinkCoordinates(newLink);
            newLink.setHeight(0);
            graphicalElements.add(newLink);
        }

        for (IConnectable element : outLinks) {
            AbstractGraphicalElement[] p = new AbstractGraphicalElement[2];
            ConnectionResolver.findLinkEnds(newVar, (AbstractGraphicalElement)element, p);
            Link newLink = Link.createInstance((IConnectable)p[0], (IConnectable)p[1]);
            newLink.setLabel(new Label(newLink));
            newLink.setHeight(0);
            graphicalElements.add(newLink);
        }

        return newVar;
    }

    /**
     * Same conversion as convertFlowToAuxVariableWithLinks, but no links are created.
     */
    private static AuxVariable convertFlowToAuxVariable(FlowAuxVariable flowVar) {
        // Create new variable
        AuxVariable newVar = new AuxVariable();
        copyGraphicalElementAttributes(flowVar, newVar);

        newVar.setX(flowVar.getX());
        newVar.setY(flowVar.getY());

        // Set the label
        Label lb = new Label(newVar);
        lb.setX(flowVar.getLabel().getX());
        lb.setY(flowVar.getLabel().getY());
        newVar.setLabel(lb);

        // Set the "number" properties
        newVar.setConstant(flowVar.isConstant());
        newVar.setExternal(flowVar.isExternal());
        newVar.setFormula(flowVar.getFormula());
        newVar.setValue(flowVar.getValue());
        newVar.setColor(flowVar.getColor());
        newVar.setArray(flowVar.isArray());
        copyDynamicVariableDimensions(flowVar, newVar);
        copyShadows(flowVar, newVar);

        return newVar;
    }

    /**
     * Returns AuxVariable object constructed from XML element
     *
     * @param auxVariableElement AuxVariable object XML element
     * @return Created AuxVariable object
     */
    private static AuxVariable readAuxVariable(Element auxVariableElement) {
        AuxVariable auxVariable = new AuxVariable();
        boolean isConstant = Boolean.parseBoolean(auxVariableElement.getAttributeValue("Constant"));
        auxVariable.setConstant(isConstant);
        boolean isExternal = Boolean.parseBoolean(auxVariableElement.getAttributeValue("External"));
        auxVariable.setExternal(isExternal);

        Element formulaEl = auxVariableElement.getChild("Formula");
        if (formulaEl != null) {
            String formula = formulaEl.getValue();
            auxVariable.setFormula(formula);
        }

        Element valueEl = auxVariableElement.getChild("Value");
        if (valueEl != null) {
            auxVariable.setValue(valueEl.getValue());
        }

        if (auxVariableElement.getChild("Color") != null) {
            auxVariable.setColor(parseFillColor(auxVariableElement.getChild("Color")));
        }

        boolean isArray = Boolean.parseBoolean(auxVariableElement.getAttributeValue("Array"));
        auxVariable.setArray(isArray);

        Element dimensionElements = auxVariableElement.getChild("Array");
        if (dimensionElements != null) {
            parseDynamicVariableDimensions(dimensionElements, auxVariable);
        }

        parseShadows(auxVariableElement, auxVariable);
        return auxVariable;
    }

    /**
     * Reads the Dimension children as dimension references. Each CustomExpression child becomes a
     * custom expression whose coordinates mix item references and whole-dimension references.
     */
    private static void parseDynamicVariableDimensions(Element dimensionsRootEl, DynamicVariable dynamicVariable) {
        List<Element> upperBoundEls = dimensionsRootEl.getChildren("Dimension");
        List<OMDimensionReference> dimensions = new ArrayList<>(upperBoundEls.size());
        for (Element upperBoundEl : upperBoundEls) {
            dimensions.add(processDimensionReference(upperBoundEl));
        }
        dynamicVariable.setDimensionReferences(dimensions);

        List<Element> customExpressions = dimensionsRootEl.getChildren("CustomExpression");
        for (Element customExpressionEl : customExpressions) {
            List<Element> coordinateEls = customExpressionEl.getChildren("Coordinate");
            // The list is raw because it holds both item references and dimension references.
            List references = new ArrayList<>(coordinateEls.size());
            for (int i = 0; i < coordinateEls.size(); i++) {
                Element coordinateEl = coordinateEls.get(i);
                // A coordinate is either a dimension item or a whole dimension
                Object reference = processDimensionItemReference(coordinateEl);
                if (reference == null) {
                    reference = processDimensionReference(coordinateEl);
                }
                references.add(reference);
            }
            String expressionString = customExpressionEl.getChildText("Expression");
            CustomExpression expression = ElementCreator.create(CustomExpression.class);
            String idS = customExpressionEl.getChildText("Id");
            // Without an Id child, the expression keeps the id given by the factory.
            if (idS != null)
                expression.setId(Long.parseLong(idS));
            expression.setCoordinates(references);
            if (expressionString != null) {
                expression.setExpression(expressionString);
            }
            dynamicVariable.addCustomExpression(expression);
        }
    }

    /**
     * Dimension references are handed over as the source's list. The custom expressions are added
     * to the target one by one, after any it already has.
     */
    private static void copyDynamicVariableDimensions(DynamicVariable fromDynamic, DynamicVariable toDynamic) {
        toDynamic.setDimensionReferences(fromDynamic.getDimensionReferences());

        List<CustomExpression> customExpressions = (List<CustomExpression>) (List) fromDynamic.getCustomExpressions();
        for (CustomExpression customExpr : customExpressions) {
            toDynamic.addCustomExpression(customExpr);
        }
    }

    /**
     * Copy shadows between dynamic variables.
     *
     * @param fromDynamic source of shadows
     * @param toDynamic target for shadows
     */
    private static void copyShadows(DynamicVariable fromDynamic, DynamicVariable toDynamic) {
        for (Shadow s : (Collection<Shadow>) (Collection) fromDynamic.getShadows()) {
            toDynamic.addShadow(copyShadow(s));
        }
    }

    private static Shadow copyShadow(Shadow externalShadow) {
        // Copy the external shadow to a brand new one
        Shadow newShadow = new Shadow();
        // The copy gets a fresh id so it does not share an id with the shadow it was copied from.
        newShadow.setId(IdGenerator.getId());
        newShadow.setX(externalShadow.getX());
        newShadow.setY(externalShadow.getY());
        // Set the label
        Label lb = new Label(newShadow);
        lb.setX(externalShadow.getLabel().getX());
        lb.setY(externalShadow.getLabel().getY());
        newShadow.setLabel(lb);
        copyGraphicalElementAttributes(externalShadow, newShadow);
        return newShadow;
    }

    /**
     * Reads the Shadow child elements and adds them to the dynamic variable.
     *
     * @param auxVariableElement XML element holding the Shadow elements
     * @param dynamicVariable variable that receives the shadows
     */
    private static void parseShadows(Element auxVariableElement, DynamicVariable dynamicVariable) {
        List<Element> shadows = auxVariableElement.getChildren("Shadow");
        for (Element shadowEl : shadows) {
            Shadow shadow = readShadow(shadowEl);
            if (shadow != null) {
                // Add the shadow to the dynamic variable
                dynamicVariable.addShadow(shadow);
            }
        }
    }

    /**
     * Returns Shadow object from XML element.
     *
     * @param shadowElement Shadow XML element
     * @return Created shadow
     */
    private static Shadow readShadow(Element shadowElement) {
        Shadow shadow = new Shadow();
        parseAGEAttributes(shadow, shadowElement);
        return shadow;
    }

    /**
     * Returns StockVariable object constructed from XML element
     *
     * @param stockVariableElement StockVariable object XML element
     * @return Created StockVariable object
     */
    private static StockVariable readStockVariable(Element stockVariableElement) {
        StockVariable stockVariable = new StockVariable();

        Element expressionElement = stockVariableElement.getChild("Expression");
        if (expressionElement != null) {
            stockVariable.setExpression(expressionElement.getValue());
        }
        Element initialValue = stockVariableElement.getChild("InitialValue");
        if (initialValue != null) {
            stockVariable.setInitialValue(initialValue.getValue());
        }
        boolean isArray = Boolean.parseBoolean(stockVariableElement.getAttributeValue("Array"));
        stockVariable.setArray(isArray);

        String equationStyle = stockVariableElement.getChildText("EquationStyle");
        // A missing EquationStyle defaults to custom. An unknown name makes valueOf throw.
        stockVariable.setEquationStyle(equationStyle == null ? EquationStyleEnum.custom : EquationStyleEnum.valueOf(equationStyle));

        String width = stockVariableElement.getChildText("Width");
        if (width != null) {
            stockVariable.setWidth(Double.parseDouble(width));
        }
        String height = stockVariableElement.getChildText("Height");
        if (height != null) {
            stockVariable.setHeight(Double.parseDouble(height));
        }
        if (stockVariableElement.getChild("Color") != null) {
            stockVariable.setColor(parseFillColor(stockVariableElement.getChild("Color")));
        }
        Element dimensionElements = stockVariableElement.getChild("Array");
        if (dimensionElements != null) {
            parseDynamicVariableDimensions(dimensionElements, stockVariable);
        }
        parseShadows(stockVariableElement, stockVariable);

        return stockVariable;
    }

    /**
     * A column name or type as the generators wrote it: Utils.toCDATA writes an unset value as
     * the text "null", which is read back as unset.
     */
    private static String convertColumnText(String text) {
        return "null".equals(text) ? null : text;
    }

    /**
     * A Java type name as the generators wrote it; an unset type, written as "null", is read back
     * as unset.
     */
    private static String parseTypeName(String text) {
        return convertColumnText(text);
    }

    /**
     * Returns Point object constructed from corresponding XML element
     *
     * @param pointElement Point object XML element
     * @return Created Point object
     */
    private static Point readPoint(Element pointElement) {
        // Returns null when a coordinate cannot be parsed as a number. The error is printed rather
        // than thrown.
        PrecisionPoint point = null;

        try {
            double x = Double.parseDouble(pointElement.getChildText("X"));
            double y = Double.parseDouble(pointElement.getChildText("Y"));
            point = new PrecisionPoint(x, y);
        } catch (NumberFormatException e) {
            System.err.println("Element coordinates are not valid:" + pointElement.getName());
            e.printStackTrace();
        }
        return point;
    }

    /**
     * Returns three points relative to center: the flow start, the variable's position, and the
     * end.
     */
    private static PointList createFlowPointList(Point center, FlowAuxVariable flowVar, AbstractGraphicalElement source, AbstractGraphicalElement target) {
        PointList pl = new PointList(3);

        double[] x = new double[3];
        double[] y = new double[3];

        if (source != null && target != null) {
            x[0] = center.x;
            y[0] = center.y;
            x[1] = flowVar.getX();
            y[1] = flowVar.getY();
            x[2] = target.getX();
            y[2] = target.getY();
        } else if (source != null) {
            x[0] = center.x;
            y[0] = center.y;
            x[1] = flowVar.getX();
            y[1] = flowVar.getY();
            double stX = flowVar.getX() - center.x;
            double stY = flowVar.getY() - center.y;
            double length = Math.hypot(stX, stY);
            double offsetY = 50.0 * stY / length;
            x[2] = (int)(flowVar.getX() + 50.0 * stX / length);
            y[2] = (int)(flowVar.getY() + offsetY);
        } else {
            x[0] = center.x;
            y[0] = center.y;
            x[1] = flowVar.getX();
            y[1] = flowVar.getY();
            x[2] = target.getX();
            y[2] = target.getY();
        }

        for (int i = 0; i < 3; i++) {
            pl.addPoint(new PrecisionPoint(x[i] - center.x, y[i] - center.y));
        }
        return pl;
    }

    /**
     * Z is optional and defaults to 0. A malformed X, Y or Z is logged and gives null rather than
     * a point. X and Y must be present, because only NumberFormatException is caught here.
     */
    private static Vector3D processCoordinates(Element eltCoordinates) {
        double x, y, z = 0;
        Vector3D result = null;
        try {
            x = Double.parseDouble(eltCoordinates.getChildText("X"));
            y = Double.parseDouble(eltCoordinates.getChildText("Y"));
            String zString = eltCoordinates.getChildText("Z");
            if (zString != null) {
                z = Double.parseDouble(zString);
            }
            result = new Vector3DImpl(x, y, z);
        } catch (NumberFormatException e) {
            System.err.println("Element coordinates are not valid:" + eltCoordinates.getName());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Width and Height are read from attributes, not from child elements as the coordinate and
     * position parsers do. A malformed number is printed and gives null.
     */
    private static Dimension processDimension(Element eltDimension) {
        double width, height;
        Dimension result = null;
        try {
            width = Double.parseDouble(eltDimension.getAttributeValue("Width"));
            height = Double.parseDouble(eltDimension.getAttributeValue("Height"));
            result = new PrecisionDimension(width, height);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param eltPosition - XML element that contains X, Y tags.
     * @param agn - Graphical Element
     */

    public static void processPosition(Element eltPosition, AbstractGraphicalElement agn) {
        double x;
        double y;
        try {
            x = Double.parseDouble(eltPosition.getChildText("X"));
            y = Double.parseDouble(eltPosition.getChildText("Y"));
            agn.setX(x);
            agn.setY(y);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse xml attributes that an MireMex model element may have
     *
     * @param ame - model element
     * @param eltActiveObjectClass - XML element that keeps the model element.
     */
    public static void parseAMEAttributes(AbstractModelElement ame, Element eltActiveObjectClass) {
        // The post-processor sees the element before its id, name or any other field is set from
        // XML. Moving this call lower would change what the consumer observes.
        if (elementPostProcessor != null) {
            elementPostProcessor.accept(ame, eltActiveObjectClass);
        }

        // The id is always assigned. A missing or non-numeric Id gets a fresh value from
        // IdGenerator instead of failing.
        processId(ame, eltActiveObjectClass);
        String name = eltActiveObjectClass.getChildText("Name");
        if (name != null) {
            ame.setName(name);
        }

        // Description is always overwritten. An absent Description becomes an empty string, never
        // null.
        String rawText = emptyIfNull(eltActiveObjectClass.getChildText("Description"));
        ame.setDescription(StringUtilities.fixLineSeparators(rawText));

        // The flag is only touched when the tag exists. Boolean.parseBoolean treats anything other
        // than "true" (in any case) as false.
        String excludeString = eltActiveObjectClass.getChildText("ExcludeFromBuild");
        if (excludeString != null) {
            ame.setExcludeFromBuild(Boolean.parseBoolean(excludeString));
        }
        // CustomModifierCode is read only for elements that implement ICustomModifierCode. On
        // other elements the tag is ignored.
        if (ame instanceof ICustomModifierCode) {
            String customModifierCode = eltActiveObjectClass.getChildText("CustomModifierCode");
            if (customModifierCode != null) {
                ((ICustomModifierCode)ame).setCustomModifierCode(customModifierCode);
            }
        }
    }

    /**
     * Always sets an id, generated when the XML has none. See parseId.
     */
    protected static void processId(AbstractModelElement ame, Element eltActiveObjectClass) {
        long id = parseId(eltActiveObjectClass.getChildText("Id"));
        ame.setId(id);
    }

    /**
     * A Unit tag both enables units and sets the unit. Without the tag, the element's existing
     * unit setting is left as it is.
     */
    private static void processUnit(IUnitable unitable, Element eltActiveObjectClass) {
        String unit = eltActiveObjectClass.getChildText("Unit");
        if (unit != null) {
            unitable.setUseUnits(true);
            unitable.setUnit(unit);
        }
    }

    /**
     * An id of 0 counts as unset, so it does not overwrite the target's id. Name, description and
     * build flag are always copied, even when null.
     */
    private static void copyModelElementAttributes(AbstractModelElement from, AbstractModelElement to) {
        if (from.getId() != 0) {
            to.setId(from.getId());
        }
        to.setName(from.getName());
        to.setDescription(from.getDescription());
        to.setExcludeFromBuild(from.isExcludeFromBuild());
    }

    /**
     * Parse xml attributes that an MireMex graphical element may have.
     * This method also calls parseAMEAttributes() because AGE is a subclass of AME
     *
     * @param age - model element
     * @param eltActiveObjectClass - XML element that keeps the model element.
     */
    public static void parseAGEAttributes(AbstractGraphicalElement age, Element eltActiveObjectClass) {
        // Model-element attributes go first, so the post-processor and id assignment run before
        // any graphical field is read.
        parseAMEAttributes(age, eltActiveObjectClass);
        if (age instanceof IUnitable) {
            processUnit((IUnitable) age, eltActiveObjectClass);
        }

        Element eltLabel = eltActiveObjectClass.getChild("Label");
        if (eltLabel != null) {
            // The label's position comes from the Label child's own X and Y, not from the
            // element's.
            Label label = new Label(age);
            processPosition(eltLabel, label);
            age.setLabel(label);
        }
        // X and Y are read from the element itself. Malformed values leave the previous position
        // in place.
        processPosition(eltActiveObjectClass, age);
        String publicFlag = eltActiveObjectClass.getChildText("PublicFlag");
        if (publicFlag != null) {
            age.setPublicFlag(Boolean.parseBoolean(publicFlag));
        }

        String shownAtRuntime = eltActiveObjectClass.getChildText("PresentationFlag");
        if (shownAtRuntime != null) {
            age.setShowAtRuntime(Boolean.parseBoolean(shownAtRuntime));
        }

        String showLabel = eltActiveObjectClass.getChildText("ShowLabel");
        if (showLabel != null) {
            age.setShowLabel(Boolean.parseBoolean(showLabel));
        }
    }

    /**
     * Only flags and base attributes are copied; position and label are not.
     */
    private static void copyGraphicalElementAttributes(AbstractGraphicalElement from, AbstractGraphicalElement to) {
        copyModelElementAttributes(from, to);
        to.setPublicFlag(from.isPublicFlag());
        to.setShowAtRuntime(from.isShowAtRuntime());
        to.setShowLabel(from.isShowLabel());
    }

    private static String emptyIfNull(String s) {
        return s != null ? s : "";
    }

    /**
     * Returns null for a null element or when either PackageName or ClassName is missing. A
     * partial reference is never built.
     */
    public static <C extends IClassReferencable> ClassReference<C> processClassReference(Element referenceElement) {
        if (referenceElement == null) {
            return null;
        }
        String packageName = referenceElement.getChildText("PackageName");
        String className = referenceElement.getChildText("ClassName");

        if (packageName != null && className != null) {
            return new ClassReference(packageName, className);
        } else {
            return null;
        }
    }

    /**
     * All three names are required; otherwise the result is null.
     */
    public static <I extends IItemReferencable> ItemReference<I> processItemReference(Element referenceElement) {
        if (referenceElement == null) {
            return null;
        }
        String packageName = referenceElement.getChildText("PackageName");
        String className = referenceElement.getChildText("ClassName");
        String itemName = referenceElement.getChildText("ItemName");

        if (packageName != null && className != null && itemName != null) {
            return new ItemReference(packageName, className, itemName);
        } else {
            return null;
        }
    }

    /**
     * Builds the most specific reference the names allow. For example, PackageName with ItemName
     * but no ClassName gives a package reference, and the item name is dropped.
     */
    public static <I extends IReferencable> IReference<I> processIReference(Element referenceElement) {
        if (referenceElement == null) {
            return null;
        }
        String packageName = referenceElement.getChildText("PackageName");
        String className = referenceElement.getChildText("ClassName");
        String itemName = referenceElement.getChildText("ItemName");

        if (packageName != null && className != null && itemName != null) {
            return new ItemReference(packageName, className, itemName);
        } else if (packageName != null && className != null) {
            return new ClassReference(packageName, className);
        } else if (packageName != null) {
            // PackageReference is cast through the raw IReference type to fit the generic return
            // type.
            return (IReference) new PackageReference(packageName);
        } else {
            return null;
        }
    }
    /**
     * Unlike the class and item variants, this does not check for a null element. Callers must
     * pass a non-null element.
     */
    public static DimensionReference processDimensionReference(Element referenceElement) {
        String packageName = referenceElement.getChildText("PackageName");
        String className = referenceElement.getChildText("ClassName");

        if (packageName != null && className != null) {
            return new DimensionReference(packageName, className);
        } else {
            return null;
        }
    }
    /**
     * Also requires a non-null element. Any missing name gives null.
     */
    public static DimensionItemReference processDimensionItemReference(Element referenceElement) {
        String packageName = referenceElement.getChildText("PackageName");
        String className = referenceElement.getChildText("ClassName");
        String itemName = referenceElement.getChildText("ItemName");

        if (packageName != null && className != null && itemName != null) {
            return new DimensionItemReference(packageName, className, itemName);
        } else {
            return null;
        }
    }

    @Deprecated
    public static void setAlpVersion(ALPVersion alpVersion) {
        ActiveObjectClassSerializationUtil.alpVersion = alpVersion;
    }
    @Deprecated
    public static void setAlpMireMexVersion(AppVersion uiHelper) {
        ActiveObjectClassSerializationUtil.uiHelper = uiHelper;
    }

    @Deprecated
    public static void setXmlElementsConsumer(BiConsumer<AbstractModelElement, Element> modelElementBiConsumer) {
        ActiveObjectClassSerializationUtil.elementPostProcessor = modelElementBiConsumer;
    }

    /**
     * A null or non-numeric id falls back to a generated id, so parsing never fails on the Id tag.
     */
    private static  long parseId(String idString) {
        long id;
        try {
            id = idString != null ? Long.parseLong(idString) : IdGenerator.getId();
        }
        catch (NumberFormatException ignore) {
            id = IdGenerator.getId();
        }
        return id;
    }

    /**
     * Text rejected with NumberFormatException is logged and read as 0.
     */
    private static double parseDoubleOrZero(String numberString) {
        double number = 0.;
        try {
            number = Double.parseDouble(numberString);
        } catch (NumberFormatException e) {
            ErrorHandlingUtils.log(e);
        }
        return number;
    }

    /**
     * Without a model, the time unit defaults to minutes.
     */
    private static ModelTimeUnitEnum modelTimeUnit(Model model) {
        return model == null ? ModelTimeUnitEnum.Minute : model.getModelTimeUnit();
    }

    /**
     * Every parsed child is added to the network whatever its type. Deferred properties are
     * collected in the caller's list for later processing.
     */
    private static ConveyorNetwork processConveyorNetwork(Element eltConveyorNetwork, List<Pair<Element, AbstractModelElement>> deferredPropertiesElements) {
        ConveyorNetwork conveyorNetwork = new ConveyorNetwork();
        parseMarkup(conveyorNetwork, eltConveyorNetwork);

        // Z is applied after the common markup fields.
        parseDouble(eltConveyorNetwork, "Z", conveyorNetwork::setZ);
        List<AbstractModelElement> modelElements = new ArrayList<>();
        parseModelElement(eltConveyorNetwork, modelElements, deferredPropertiesElements);
        for (AbstractModelElement element : modelElements) {
            conveyorNetwork.addModelElement(element);
        }
        return conveyorNetwork;
    }

    private static Conveyor processConveyor(Element eltConveyor, List<Pair<Element, AbstractModelElement>> deferredPropertiesElements) {
        Conveyor conveyor = new Conveyor();
        processMaterialMarkup(conveyor, eltConveyor);

        // Children are parsed first and then filtered. Parsing may still add entries to
        // deferredPropertiesElements even for children this conveyor does not keep.
        List<AbstractModelElement> modelElements = new ArrayList<>();
        parseModelElement(eltConveyor, modelElements, deferredPropertiesElements);
        for (AbstractModelElement element : modelElements) {
            // A conveyor keeps only positions, simple stations and spurs as children. Any other
            // parsed child is dropped.
            if (element instanceof PositionOnConveyor || element instanceof ConveyorSimpleStation
                    || element instanceof ConveyorSpur) {
                conveyor.addModelElement(element);
            }
        }
        UnitValue<Double, LengthUnits> width =
                processUnitValue(eltConveyor.getChild("Width"));
        // An absent or unparsable Width keeps the conveyor's default width.
        if (width != null) {
            conveyor.setWidth(width);
        }
        Element eltLineColor = eltConveyor.getChild("LineColor");
        if (eltLineColor != null) {
            conveyor.setLineColor(parseFillColor(eltLineColor));
        }

        String lineMaterial = eltConveyor.getChildText("LineMaterial");
        // The literal text "null" counts as no material. Any other unknown name makes
        // MaterialEnum.valueOf throw IllegalArgumentException.
        if (lineMaterial != null && !"null".equals(lineMaterial)) {
            conveyor.setLineMaterial(MaterialEnum.valueOf(lineMaterial));
        }

        String lineColorCode = eltConveyor.getChildText("LineColorCode");
        if (lineColorCode != null) {
            conveyor.setLineColorCode(lineColorCode);
        }

        PointList3D pointList3D = parsePointList3D(eltConveyor);
        if (pointList3D != null) {
            conveyor.setPointList3D(pointList3D);
        }

        String sDraw = eltConveyor.getChildText("DrawStands");
        if (sDraw != null) {
            conveyor.setDrawStands(Boolean.parseBoolean(sDraw));
        }

        String sLevel = eltConveyor.getChildText("StandsLevel");
        if (sLevel != null) {
            // Not wrapped in a try, so a malformed StandsLevel throws NumberFormatException out of
            // this method.
            conveyor.setStandsLevel(Double.parseDouble(sLevel));
        }

        String isObstacleString = eltConveyor.getChildText("IsObstacle");
        if (isObstacleString != null) {
            conveyor.setObstacle(Boolean.parseBoolean(isObstacleString));
        }

        return conveyor;
    }

    private static PositionOnConveyor processPositionOnConveyor(Element eltPositionOnConveyor) {
        PositionOnConveyor positionOnConveyor = new PositionOnConveyor();
        processMaterialMarkup(positionOnConveyor, eltPositionOnConveyor);
        return positionOnConveyor;
    }

    private static void processMaterialMarkup(OMAbstractMaterialMarkup markup, Element eltAbstractMaterialMarkup) {
        parseMarkup((AbstractMarkup) markup, eltAbstractMaterialMarkup);
        parseDouble(eltAbstractMaterialMarkup, "Offset", markup::setOffset);
    }

    private static ConveyorSimpleStation processConveyorSimpleStation(Element eltConveyorSimpleStation) {
        ConveyorSimpleStation station = new ConveyorSimpleStation();
        processMaterialMarkup(station, eltConveyorSimpleStation);
        // Length is first read as a unit value. If that throws, it is read as a plain number of
        // tenths of a meter. For example, a Length of 50 becomes 5 meters.
        try {
            UnitValue<Double, LengthUnits> length =
                    processUnitValue(eltConveyorSimpleStation.getChild("Length"));
            // A Length child that is absent but throws nothing still sets whatever
            // processUnitValue returned, possibly null.
            station.setLength(length);
        } catch (Exception e) {
            parseDouble(eltConveyorSimpleStation, "Length", v -> station.setLength(new UnitValue<>(v/10, LengthUnits.METER)));
        }

        Element eltLineColor = eltConveyorSimpleStation.getChild("LineColor");
        if (eltLineColor != null) {
            station.setLineColor(parseFillColor(eltLineColor));
        }

        String sLineMaterial = eltConveyorSimpleStation.getChildText("LineMaterial");
        if (sLineMaterial != null && !"null".equals(sLineMaterial)) {
            station.setLineMaterial(MaterialEnum.valueOf(sLineMaterial));
        }

        String sLineColorCode = eltConveyorSimpleStation.getChildText("LineColorCode");
        if (sLineColorCode != null) {
            station.setLineColorCode(sLineColorCode);
        }

        Element eltFillColor = eltConveyorSimpleStation.getChild("FillColor");
        if (eltFillColor != null) {
            station.setFillColor(parseFillColor(eltFillColor));
        }

        String fillMaterial = eltConveyorSimpleStation.getChildText("FillMaterial");
        if (fillMaterial != null && !"null".equals(fillMaterial)) {
            station.setFillMaterial(MaterialEnum.valueOf(fillMaterial));
        }

        String sFillColorCode = eltConveyorSimpleStation.getChildText("FillColorCode");
        if (sFillColorCode != null) {
            station.setFillColorCode(sFillColorCode);
        }

        return station;
    }

    private static ConveyorSpur processConveyorSpur(Element eltConveyorSpur) {
        ConveyorSpur spur = new ConveyorSpur();
        // Same steps as processMaterialMarkup, parseMarkup then Offset, but written out here for
        // the spur.
        parseMarkup(spur, eltConveyorSpur);

        parseDouble(eltConveyorSpur, "Offset", spur::setOffset);
        // OnRightSide and the color codes are only applied when their tags are present.
        parseBoolean(eltConveyorSpur, "OnRightSide", spur::setOnRightSide);

        Element eltFillColor = eltConveyorSpur.getChild("FillColor");
        if (eltFillColor != null) {
            spur.setFillColor(parseFillColor(eltFillColor));
        }

        String fillMaterial = eltConveyorSpur.getChildText("FillMaterial");
        if (fillMaterial != null && !"null".equals(fillMaterial)) {
            spur.setFillMaterial(MaterialEnum.valueOf(fillMaterial));
        }

        parseString(eltConveyorSpur, "FillColorCode", spur::setFillColorCode);

        Element eltLineColor = eltConveyorSpur.getChild("LineColor");
        if (eltLineColor != null) {
            spur.setLineColor(parseFillColor(eltLineColor));
        }

        String sLineMaterial = eltConveyorSpur.getChildText("LineMaterial");
        if (sLineMaterial != null && !"null".equals(sLineMaterial)) {
            spur.setLineMaterial(MaterialEnum.valueOf(sLineMaterial));
        }

        parseString(eltConveyorSpur, "LineColorCode", spur::setLineColorCode);

        return spur;
    }

    /**
     * Base node fields are parsed before Radius, so Radius is applied last.
     */
    private static void processControlledConveyorNode(AbstractControlledConveyorNode controlledNode, Element eltControlledConveyorNode) {
        processConveyorNode(controlledNode, eltControlledConveyorNode);

        parseDouble(eltControlledConveyorNode, "Radius", controlledNode::setRadius);
    }

    /**
     * Each line and fill property changes only when its tag exists. The literal "null" material is
     * treated as absent.
     */
    private static void processConveyorNode(AbstractConveyorNode conveyorNode, Element eltConveyorNode) {
        parseMarkup(conveyorNode, eltConveyorNode);

        Element eltLineColor = eltConveyorNode.getChild("LineColor");
        if (eltLineColor != null) {
            conveyorNode.setLineColor(parseFillColor(eltLineColor));
        }

        String sLineMaterial = eltConveyorNode.getChildText("LineMaterial");
        if (sLineMaterial != null && !"null".equals(sLineMaterial)) {
            conveyorNode.setLineMaterial(MaterialEnum.valueOf(sLineMaterial));
        }

        String sLineColorCode = eltConveyorNode.getChildText("LineColorCode");
        if (sLineColorCode != null) {
            conveyorNode.setLineColorCode(sLineColorCode);
        }

        Element eltFillColor = eltConveyorNode.getChild("FillColor");
        if (eltFillColor != null) {
            conveyorNode.setFillColor(parseFillColor(eltFillColor));
        }

        String fillMaterial = eltConveyorNode.getChildText("FillMaterial");
        if (fillMaterial != null && !"null".equals(fillMaterial)) {
            conveyorNode.setFillMaterial(MaterialEnum.valueOf(fillMaterial));
        }

        String sFillColorCode = eltConveyorNode.getChildText("FillColorCode");
        if (sFillColorCode != null) {
            conveyorNode.setFillColorCode(sFillColorCode);
        }
    }

    private static TurnStation processTurnStation(Element eltTurnStation) {
        TurnStation turnStation = new TurnStation();
        processMaterialMarkup(turnStation, eltTurnStation);
        String isObstacleString = eltTurnStation.getChildText("IsObstacle");
        if (isObstacleString != null) {
            turnStation.setObstacle(Boolean.parseBoolean(isObstacleString));
        }
        return turnStation;
    }

    private static Turntable processTurntable(Element eltTurntable) {
        Turntable turntable = new Turntable();
        processMaterialMarkup(turntable, eltTurntable);
        String isObstacleString = eltTurntable.getChildText("IsObstacle");
        if (isObstacleString != null) {
            turntable.setObstacle(Boolean.parseBoolean(isObstacleString));
        }
        return turntable;
    }

    private static TransferTable processTransferTable(Element eltTransferTable) {
        TransferTable transferTable = new TransferTable();
        processMaterialMarkup(transferTable, eltTransferTable);
        String isObstacleString = eltTransferTable.getChildText("IsObstacle");
        if (isObstacleString != null) {
            transferTable.setObstacle(Boolean.parseBoolean(isObstacleString));
        }
        return transferTable;
    }

    private static CustomStation processCustomStation(Element eltCustomStation) {
        CustomStation customStation = new CustomStation();
        processMaterialMarkup(customStation, eltCustomStation);

        PointList pointList = parsePointList(eltCustomStation);
        if (pointList != null) {
            customStation.setPointList(EclipseGeometry.toPointList(pointList));
        }

        return customStation;
    }

    private static ConveyorPointNode processConveyorPointNode(Element eltConveyorPointNode) {
        ConveyorPointNode pointNode = new ConveyorPointNode();
        processConveyorNode(pointNode, eltConveyorPointNode);
        return pointNode;
    }

    /**
     * Returns null for a null element or when either name is missing.
     */
    public static ResourceReference processResourceReference(Element eltResourceReference) {
        if (eltResourceReference == null) {
            return null;
        }
        String packageName = eltResourceReference.getChildText("PackageName");
        String className = eltResourceReference.getChildText("ClassName");
        if (packageName != null && className != null) {
            return new ResourceReference(packageName, className);
        } else {
            return null;
        }
    }

    /**
     * A no-op when no consumer has been set.
     */
    public static void consumeXmlElement(AbstractModelElement element, Element eltModelElement) {
        if (elementPostProcessor != null)
            elementPostProcessor.accept(element, eltModelElement);
    }

    public static List<Resource> processModelResources(Element eltModel) {
        List<Resource> r = new ArrayList<>();
        // JDOM returns a raw List, so the cast is unchecked. Resources keep the order of their
        // Resource tags, and an element without any gives an empty list.
        for (Element eltResource : (List<Element>) eltModel.getChildren("Resource")) {
            r.add(processResource(eltResource));
        }
        return r;
    }

    public static Resource processResource(Element eltResource) {
        // Path may be null when the tag is missing, and it is passed to the Resource constructor
        // as is.
        String path = eltResource.getChildText("Path");
        Resource resource = new Resource(path);
        parseBoolean(eltResource, "ReferencedFromUserCode", resource::setReferencedFromUserCode);
        return resource;
    }

    private static NetworkPort processNetworkPort(Element eltNetworkPort) {
        NetworkPort networkPort = new NetworkPort();
        parseMarkup(networkPort, eltNetworkPort);

        String sPairedPortCode = eltNetworkPort.getChildText("PairedPortCode");
        if (sPairedPortCode != null) {
            networkPort.setPairedPortCode(sPairedPortCode);
        }

        return networkPort;
    }

    private static Lift processLift(Element eltLift) {
        Lift lift = new Lift();
        processMaterialMarkup(lift, eltLift);

        UnitValue<Double, LengthUnits> width =
                processUnitValue(eltLift.getChild("Width"));
        if (width != null) {
            lift.setWidth(width);
        }
        UnitValue<Double, LengthUnits> depth =
                processUnitValue(eltLift.getChild("Depth"));
        if (depth != null) {
            lift.setDepth(depth);
        }

        // Rotation is parsed as a float, and a malformed value throws NumberFormatException out of
        // this method.
        String sRotation = eltLift.getChildText("Rotation");
        if (sRotation != null) {
            lift.setRotation(Float.parseFloat(sRotation));
        }

        // The color and material helpers run in this order: line color, line material, fill color,
        // fill material.
        readLineColor(eltLift, lift);
        readLineMaterial(eltLift, lift);
        readFillColor(eltLift, lift);
        readFillMaterial(eltLift, lift);

        String sPlatformType = eltLift.getChildText("PlatformType");
        if (sPlatformType != null) {
            // An unknown platform type name makes valueOf throw IllegalArgumentException.
            lift.setPlatformType(LiftPlatformDrawingTypeEnum.valueOf(sPlatformType));
        }

        String isObstacleString = eltLift.getChildText("IsObstacle");
        if (isObstacleString != null) {
            lift.setObstacle(Boolean.parseBoolean(isObstacleString));
        }

        return lift;
    }
}
