/*
 * Declares an embedded object element that ties a graphical element to an OMActiveObjectClass
 * through a class reference. It carries what is needed to set the object up: parameter values,
 * replication, initialization from a database, initial location and speed, and a presentation
 * shape. As a NotEngineClass it combines container, parameterized, replicatable and referencable
 * roles from its parent interfaces. Location can be given as code values or as fixed presentation
 * coordinates. Database initialization works through a table query, a quantity column and a
 * mapping from parameters to columns.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.units.SpeedUnits;

import java.util.Collection;
import java.util.List;

@BadHierarchyElementClassWhichHasElementSubclass
public interface OMEmbeddedObject 
        extends
        NotEngineClass,
        IAgentInstanceContext,
        IContainer,
        ICustomModifierCode,
        IParameterized,
        OMAbstractGraphicalElement,
        IReplicatable,
        IItemReferencable {
    /**
     * Free-form code is kept as a plain String, unlike the ICodeValue-typed location, row and
     * column codes.
     */
    String getAdditionalCode();

    void setAdditionalCode(String additionalCode);

    /**
     * Class reference to the OMActiveObjectClass; OMContainerLink holds a reference of the same
     * type.
     */
    OMClassReference<OMActiveObjectClass> getAocReference();

    void setAocReference(OMClassReference<OMActiveObjectClass> aocReference);

    /**
     * Re-declared with a wildcard element type, so the returned collection can be read but cannot
     * be added to except with null.
     */
    @Override
    Collection<? extends OMAbstractModelElement> getChildren();

    @Override
    IClassReferencable getClassReferencableParent();

    EmbeddedObjectCollectionType getCollectionType();

    void setCollectionType(EmbeddedObjectCollectionType collectionType);

    ICodeValue getColumnCode();

    void setColumnCode(ICodeValue columnCode);

    @Override
    public IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference();

    @Override
    String getCustomModifierCode();

    @Override
    void setCustomModifierCode(String customModifierCode);


    /**
     * This interface declares no setter for this reference, just as it declares none for the
     * context table reference.
     */
    IReference<OMAbstractDatabaseTable<?>> getDatabaseTableReferenceForMapping();

    OMDimensionProperties getDimensionProperties();

    @Deprecated
    public String getEnvironmentCode();

    @Deprecated
    public void setEnvironmentCode(String environmentCode);

    List<OMGenericParameterSubstitute> getGenericParameterSubstitutes();

    void setGenericParameterSubstitutes(List<OMGenericParameterSubstitute> genericParameterSubstitutes);

    boolean isInEnvironment();

    void setInEnvironment(boolean gisEnabled);

    /**
     * Picks one of four AgentInitialLocationEnum constants, of which AT_ANIMATION_POSITION is
     * deprecated; the XYZ, NODE and LOCATION_NAME constants match by name the X/Y/Z, node and
     * location-name codes declared here.
     */
    AgentInitialLocationEnum getInitialLocationType();

    void setInitialLocationType(AgentInitialLocationEnum initialLocationType);

    /**
     * Speed is a code value bound to SpeedUnits, so the unit is kept with the expression.
     */
    ICodeUnitValue<?, SpeedUnits> getInitialSpeedCode();

    void setInitialSpeedCode(ICodeUnitValue<?, SpeedUnits> initialSpeedCode);


    /**
     * Database settings: a table query, an InitializationDatabaseType (one agent per record,
     * several agents per record, or a weighted random choice) and a quantity column. They sit
     * beside the LOAD_FROM_DATABASE choice of getInitializationType.
     */
    OMDatabaseTableQuery getInitializationDatabaseTableQuery();

    void setInitializationDatabaseTableQuery(OMDatabaseTableQuery initializationDatabaseTableQuery);

    InitializationDatabaseType getInitializationDatabaseType();

    void setInitializationDatabaseType(InitializationDatabaseType initializationDatabaseType);

    EmbeddedObjectInitializationType getInitializationType();

    void setInitializationType(EmbeddedObjectInitializationType initializationType);

    /**
     * Latitude and longitude are ICodeValue codes, separate from the numeric presentation latitude
     * and longitude.
     */
    ICodeValue getLatitudeCode();

    void setLatitudeCode(ICodeValue latitudeCode );

    ICodeValue getLocationNameCode();

    void setLocationNameCode(ICodeValue locationNameCode);

    boolean isLogging();

    void setLogging(boolean logging);

    ICodeValue getLongitudeCode();

    void setLongitudeCode(ICodeValue longitudeCode);

    /**
     * Each javatuples Pair links a parameter reference (first) to a database column reference
     * (second).
     */
    List<org.javatuples.Pair<IReference<OMParameter>, IReference<OMAbstractDatabaseColumn>>> getMappingParameterToDatabaseColumn();

    void setMappingParameterToDatabaseColumn(List<org.javatuples.Pair<IReference<OMParameter>, IReference<OMAbstractDatabaseColumn>>> mappingParameterToDatabaseColumn);

    String getNodeCode();

    void setNodeCode(String nodeLocationCode);

    /**
     * Name/value pairs have a setter here, but the separate OMParamValue list below is exposed
     * only through its getter.
     */
    @Override
    List<OMParamNameValue> getParamNameValues();

    void setParamNameValues(List<OMParamNameValue> paramNameValues);

    @Override
    @PeerReference(PeerReference.Type.COMPLEX_MANAGEMENT)
    List<OMParamValue> getParamValues();

    /**
     * Two-way link: the presentation's getOwner returns an OMEmbeddedObject, and each end is set
     * through its own setter.
     */
    OMEmbeddedObjectPresentation getPresentation();

    void setPresentation(OMEmbeddedObjectPresentation presentation);

    IReference<OMAbstractDatabaseColumn> getQuantityColumn();

    void setQuantityColumn(IReference<OMAbstractDatabaseColumn> quantityColumn);


    /**
     * The replicated flag is declared here, while the replication code is re-declared from a
     * parent interface.
     */
    boolean isReplicatedFlag();

    void setReplicatedFlag(boolean replicatedFlag);

    @Override
    ICodeValue getReplicationCode();

    @Override
    void setReplicationCode(ICodeValue replicationCode);

    String getRouteProviderCode();

    void setRouteProviderCode(String routeProviderCode);

    ICodeValue getRowCode();

    void setRowCode(ICodeValue rowCode);

    /**
     * The statistics list and the synthetic flag below have no setters in this interface.
     */
    List<OMStatisticsItem> getStatistics();


    boolean isSynthetic();

    ICodeValue getXCode();

    void setXCode(ICodeValue xCode);

    ICodeValue getYCode();

    void setYCode(ICodeValue yCode);

    ICodeValue getZCode();

    void setZCode(ICodeValue zCode);

    /**
     * Presentation coordinates are doubles kept apart from the getX and getY inherited from
     * OMAbstractGraphicalElement and from the ICodeValue X/Y/Z codes, next to a float rotation.
     */
    double getPresentationX();

    void setPresentationX(double x);

    double getPresentationY();

    void setPresentationY(double y);

    double getPresentationZ();

    void setPresentationZ(double z);

    double getPresentationLatitude();

    void setPresentationLatitude(double latitude);

    double getPresentationLongitude();

    void setPresentationLongitude(double longitude);

    float getPresentationRotation();

    void setPresentationRotation(float presentationRotation);

    /**
     * Rotation as code text, beside the numeric float rotation; OMEmbeddedObjectPresentation
     * declares the same pair as getRotation and getRotationCode.
     */
    String getPresentationRotationCode();

    void setPresentationRotationCode(String presentationRotation);



}
