/*
 * A static registry and factory of filters that choose model elements from a container. It keeps
 * two shared maps: filters keyed by an arbitrary key, and filters keyed by type name. The static
 * initializer fills the type map when the class loads. filterInput looks up the key map.
 * filterInputByTypes either resolves a filter from type names or wraps BaseTypeFilter with extra
 * acceptance rules chosen by a custom filter enum. Every path returns an empty list when the
 * container belongs to a library; otherwise the result is sorted by name.
 */
package com.miremex.ui.filter;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.AgentLinkTypeEnum;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlCustomFilterEnum;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.filter.custom.BaseAbstractFilter;
import com.miremex.ui.filter.custom.BaseTypeFilter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FilterProvider {
    /**
     * Key to filter, read by filterInput. Adding under an existing key replaces the old filter.
     */
    private static Map<String, IFilter> customFilters = new HashMap<>();

    /**
     * Type name to filter. One filter instance is often stored under several spellings of the same
     * type: bare, package-qualified and generic.
     */
    private static Map<String, IFilter> customTypeFilters = new HashMap<>();

    private FilterProvider(){
    }

    /**
     * Stores the same filter under each name in the array. A name that is already present is
     * overwritten, an empty array changes nothing, and a null array throws NullPointerException.
     */
    public static void addCustomTypeFilter(String[] typeSet , IFilter customTypeFilter){
        for(String type : typeSet){
            customTypeFilters.put(type, customTypeFilter);
        }
    }

    public static void addCustomFilter(String key, IFilter filter){
        customFilters.put(key, filter);
    }

    /**
     * The container is cast to OMAbstractModelElement, so a container of any other kind throws
     * ClassCastException. The filter's list is sorted in place, so the filter must return a
     * modifiable list.
     */
    public static List<OMAbstractModelElement> filterInput(IReadContainer container, String key){
        // Returned unchanged when the key has no filter or the container comes from a library.
        List<OMAbstractModelElement> el = Collections.emptyList();
        IFilter filter = customFilters.get(key);
        // elements from libraries should be excluded
        if (((OMAbstractModelElement) container).getLibrary() == null) {
            if (filter != null){
                el = filter.filter(container);
                Collections.sort(el, ModelUtilities.BY_NAME);
            }
        }
        return el;
    }

    /**
     * A registered type filter is used only when exactly one type name is given. For example,
     * ("AgentList") gets the registered filter, while ("AgentList", "X"), an unregistered name, or
     * an empty array each get a new BaseTypeFilter over all the given types.
     */
    private static IFilter findTypeFilter(IReadContainer container, String... types){
        IFilter typeFilter = null;
        if(types.length == 1){
            typeFilter = customTypeFilters.get(types[0]);
        }
        if(typeFilter == null){
            return new BaseTypeFilter(container, true, types);
        }
        return typeFilter;
    }

    public static List<OMAbstractModelElement> filterInputByTypes(IReadContainer container, String... types){
        return filterInputByTypes(container, findTypeFilter(container, types));
    }

    /**
     * Shares the library exclusion and in-place sort with filterInput. A null filter gives an
     * empty list.
     */
    public static List<OMAbstractModelElement> filterInputByTypes(IReadContainer container, IFilter typeFilter){
        // elements from libraries should be excluded
        if (((OMAbstractModelElement) container).getLibrary() == null) {
            if (typeFilter != null){
                List<OMAbstractModelElement> res = typeFilter.filter(container);
                Collections.sort(res, ModelUtilities.BY_NAME);
                return res;
            }
        }
        return Collections.emptyList();
    }

    public static List<OMAbstractModelElement> filterInputByTypes(final OMAbstractModelElement owner, IReadContainer container,
                                                                  EditorControlCustomFilterEnum customFilter, String... types){
        // A null customFilter throws NullPointerException here. Only the default branch goes
        // through findTypeFilter. The named branches always start from a plain BaseTypeFilter, so
        // filters registered by type name do not apply to them.
        switch(customFilter){
            case ALL_OF_TYPE_EXCEPT_THIS_ELEMENT:{
                return filterInputByTypes(container, new BaseTypeFilter(container, true, types) {
                    @Override
                    protected boolean isAccepted(OMAbstractModelElement el) {
                        // Rejects the owner itself. When the owner is a LibraryElementController,
                        // it also rejects the owner's parent.
                        if(owner == el ||
                                (owner instanceof LibraryElementController && owner.getParent() == el)){
                            return false;
                        }
                        return super.isAccepted(el);
                    }
                });
            }
            case ALL_MAIN_LIFTS:{
                return filterInputByTypes(container, new BaseTypeFilter(container, true, types) {
                    @Override
                    protected boolean isAccepted(OMAbstractModelElement el) {
                        // The base type check runs first. A Lift passes only if it has a library
                        // controller whose "mainLanding" parameter has code that, once trimmed,
                        // equals "true" in any case: " TRUE " passes, while a missing parameter,
                        // value or code fails. Other elements that pass the type check are
                        // accepted.
                        if(!super.isAccepted(el)){
                            return false;
                        }
                        if(el instanceof Lift){
                            if(((Lift)el).getLibraryController() == null){
                                return false;
                            }
                            OMParamValue paramValue = ModelUtilities.findParamValueByName(((Lift)el).getLibraryController(), "mainLanding");
                            if(paramValue == null || paramValue.getValue() == null || paramValue.getValue().getCode() == null){
                                return false;
                            }
                            return "true".equalsIgnoreCase(paramValue.getValue().getCode().trim());

                        }
                        return true;
                    }
                });
            }
            // These three cases share one filter. The enum value itself is passed on and decides
            // which activity types pass.
            case RESOURCE_TASK_FAILURE:
            case RESOURCE_TASK_MAINTENANCE_FAILURE:
            case RESOURCE_TASK_CUSTOM:{
                return filterInputByTypes(container, createTaskFilter(container, owner, types, customFilter));
            }
            case ALL_CRANES_WITHOUT_SINGLE_BRIDGES:{
                return filterInputByTypes(container, new BaseTypeFilter(container, true, types) {
                    @Override
                    protected boolean isAccepted(OMAbstractModelElement el) {
                        if(!super.isAccepted(el)){
                            return false;
                        }
                        // A bridge passes only when its crane has more than one bridge. For
                        // example, a crane with 2 bridges passes and one with 1 bridge fails. A
                        // bridge with no crane fails, and elements that are not bridges pass after
                        // the type check.
                        if(el instanceof OMOverheadCraneBridge){
                            OMOverheadCrane crane = ((OMOverheadCraneBridge) el).getCrane();
                            if(crane == null){
                                return false;
                            }
                            if( crane.getNumberOfBridges() > 1 ){
                                return true;
                            }
                            return false;
                        }
                        return true;
                    }
                });
            }
            default:{
                return filterInputByTypes(container, types);
            }
        }
    }

    /**
     * Only embedded objects whose class reference element name is "Downtime" get the activity
     * test, and the owner itself is rejected among them. Any other element that passes the base
     * type check is accepted.
     */
    private static IFilter createTaskFilter(IReadContainer container, final OMAbstractModelElement owner, String[] types,
                                            final EditorControlCustomFilterEnum customFilter){
        return new BaseTypeFilter(container, true, types) {
            @Override
            protected boolean isAccepted(OMAbstractModelElement el) {
                if(!super.isAccepted(el)){
                    return false;
                }
                if(el instanceof OMEmbeddedObject){
                    OMEmbeddedObject task = (OMEmbeddedObject) el;
                    if(task.getAocReference().getElementName().equals("Downtime")){
                        if(owner == el){
                            return false;
                        }
                        OMParamValue activityTypeParamValue = ModelUtilities.findParamValueByName(task, "activityType");
                        return isTaskAccepted(activityTypeParamValue, customFilter);
                    }
                }
                return true;
            }
        };
    }

    /**
     * A missing parameter fails. FAILURE passes for RESOURCE_TASK_FAILURE and
     * RESOURCE_TASK_MAINTENANCE_FAILURE, MAINTENANCE passes only for
     * RESOURCE_TASK_MAINTENANCE_FAILURE, and CUSTOM passes only for RESOURCE_TASK_CUSTOM. For
     * example, "self.ACTIVITY_MAINTENANCE" with RESOURCE_TASK_FAILURE gives false. Any other code
     * passes for every filter.
     */
    private static boolean isTaskAccepted(OMParamValue paramValue, EditorControlCustomFilterEnum failureFilter){
        if(paramValue == null){
            return false;
        }
        // An empty parameter value is treated as maintenance.
        String activityType = "self.ACTIVITY_MAINTENANCE";
        if(!ModelUtilities.isEmpty(paramValue.getValue())){
            activityType = paramValue.getValue().getCode().trim();
        }
        switch (activityType) {
            case "self.ACTIVITY_FAILURE": {
                if (failureFilter == EditorControlCustomFilterEnum.RESOURCE_TASK_MAINTENANCE_FAILURE ||
                        failureFilter == EditorControlCustomFilterEnum.RESOURCE_TASK_FAILURE) {
                    return true;
                }
                return false;
            }
            case "self.ACTIVITY_MAINTENANCE": {
                if (failureFilter == EditorControlCustomFilterEnum.RESOURCE_TASK_MAINTENANCE_FAILURE) {
                    return true;
                }
                return false;
            }
            case "self.ACTIVITY_CUSTOM": {
                if (failureFilter == EditorControlCustomFilterEnum.RESOURCE_TASK_CUSTOM) {
                    return true;
                }
                return false;
            }
            default: {
                return true;
            }
        }
    }

    static{
        // AgentList accepts only embedded objects that are not excluded from build, are
        // replicated, and have a resolved class reference.
        addCustomTypeFilter(new String[]{"AgentList"}, new BaseAbstractFilter(true) {
            @Override
            protected boolean isAccepted(OMAbstractModelElement el) {
                if(el instanceof OMEmbeddedObject){
                    OMEmbeddedObject ob = (OMEmbeddedObject)el;
                    if(!ob.isExcludeFromBuild() && ob.isReplicatedFlag() && ob.getAocReference().isResolved()){
                        return true;
                    }
                }
                return false;
            }
        });
        // LinkToAgent accepts only agent links of the single-link type.
        addCustomTypeFilter(new String[]{"LinkToAgent"}, new BaseAbstractFilter(true) {
            @Override
            protected boolean isAccepted(OMAbstractModelElement el) {
                if(el instanceof OMAgentLink){
                    if(((OMAgentLink) el).getType() == AgentLinkTypeEnum.SINGLE_LINK){
                        return true;
                    }
                }
                return false;
            }
        });
        // LinkToAgentCollection accepts only agent links of the collection type.
        addCustomTypeFilter(new String[]{"LinkToAgentCollection"}, new BaseAbstractFilter(true) {
            @Override
            protected boolean isAccepted(OMAbstractModelElement el) {
                if(el instanceof OMAgentLink){
                    if(((OMAgentLink) el).getType() == AgentLinkTypeEnum.COLLECTION_OF_LINKS){
                        return true;
                    }
                }
                return false;
            }
        });
        final String PM_PACKAGE = "com.miremex.libraries.processmodeling.";
        // Registered under four names. The test matches the class reference's package, written
        // without PM_PACKAGE's trailing dot, and the element name "Downtime"; the name used for
        // the lookup plays no part in the test.
        addCustomTypeFilter(new String[]{"Downtime", PM_PACKAGE+"Downtime", "DowntimeDescriptor", PM_PACKAGE+"DowntimeDescriptor"}, new BaseAbstractFilter(true) {
            @Override
            protected boolean isAccepted(OMAbstractModelElement el) {
                if(el instanceof OMEmbeddedObject){
                    OMClassReference ref = ((OMEmbeddedObject) el).getAocReference();
                    return "com.miremex.libraries.processmodeling".equals(ref.getPackageName()) &&
                            "Downtime".equals(ref.getElementName());
                }
                return false;
            }
        });
        // Registered under six spellings. It accepts any OMStorage, or an embedded object whose
        // class reference is RackSystem in the processmodeling package.
        addCustomTypeFilter(new String[]{"PalletRackAccess", PM_PACKAGE+"PalletRackAccess", "PalletRackAccess<?>", PM_PACKAGE+"PalletRackAccess<?>",
                        "PalletRackAccess<T>", PM_PACKAGE+"PalletRackAccess<T>"},
                new BaseAbstractFilter(true) {
                    @Override
                    protected boolean isAccepted(OMAbstractModelElement el) {
                        if(el instanceof OMStorage){
                            return true;
                        }else if(el instanceof OMEmbeddedObject){
                            OMClassReference ref = ((OMEmbeddedObject) el).getAocReference();
                            return "com.miremex.libraries.processmodeling".equals(ref.getPackageName()) &&
                                    "RackSystem".equals(ref.getElementName());
                        }
                        return false;
                    }
                });
        final String ENTERPRISE_PACKAGE = "com.miremex.libraries.enterprise.";
        // Registered under six spellings. It accepts embedded objects referencing NetworkStorage
        // or NetworkStorageZone in the enterprise package.
        addCustomTypeFilter(new String[]{"StorageAccess", ENTERPRISE_PACKAGE+"StorageAccess", "StorageAccess<?>", ENTERPRISE_PACKAGE+"StorageAccess<?>",
                "StorageAccess<T>", ENTERPRISE_PACKAGE+"StorageAccess<T>"},
                new BaseAbstractFilter(true) {
                    @Override
                    protected boolean isAccepted(OMAbstractModelElement el) {
                        if(el instanceof OMEmbeddedObject){
                            OMClassReference ref = ((OMEmbeddedObject) el).getAocReference();
                            return "com.miremex.libraries.enterprise".equals(ref.getPackageName()) &&
                                    ("NetworkStorage".equals(ref.getElementName()) ||
                                        "NetworkStorageZone".equals(ref.getElementName()));
                        }
                        return false;
                    }
                });
    }
}
