/*
 * Background job that searches the markup of one GIS map for text, limited to the area currently
 * shown. run collects matches through search and then hands the result set to the temporary
 * results view on the UI thread. search turns the map's pixel corners into geographic bounds and
 * asks the map search for either points or regions.
 */
package com.miremex.actions;

import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.support.search.MireMexOMGISSearchImpl;
import com.miremex.objectmodel.support.temporaryelements.TemporaryGISElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSet;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSetImpl;
import com.miremex.views.temporary.TemporaryModelElementView;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class GISSearchJob extends Job {   
    
    private static boolean debugEnabled = false;
    
    private GISMap gisMap;
    private String searchText;
    /**
     * Chooses region search over point search.
     */
    private boolean regionSearch;
    @SuppressWarnings("unused") private boolean pending;
    
    public GISSearchJob(String jobName, GISMap map, String text, boolean regionSearch) {
        super(jobName);
        gisMap = map;
        searchText = text;
        this.regionSearch = regionSearch;
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {
        
        // start processing of the search:
        TemporaryModelElementsSet result = new TemporaryModelElementsSetImpl(gisMap, search(searchText, regionSearch));
        
        // The view is updated through asyncExec because the job runs off the UI thread; the job
        // reports OK without waiting for the view.
        Display.getDefault().asyncExec(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                TemporaryModelElementView.showTemporaryModelElementResults(result);
            }               
        });
        return Status.OK_STATUS;
    }
    
    /**
     * Returns the matches in a fresh list, creating a new map search for each call; regionSearch
     * picks searchRegions over searchPoints.
     */
    public List<TemporaryGISElement<AbstractGISMarkup>> search(String text, boolean regionSearch) {
        
        MireMexOMGISSearchImpl searchImpl = new MireMexOMGISSearchImpl(gisMap); 
       
        List<TemporaryGISElement<AbstractGISMarkup>> finalList = new ArrayList<>();
        
        Projection p = GISUtils.createProjection(gisMap);
        // Pixel (0, height) is the bottom-left corner and (width, 0) the top-right, since screen y
        // grows downward; the search then receives the lower-left Y and X followed by the
        // upper-right Y and X.
        Point2D lowerLeft = p.inverse(0.0, gisMap.getHeight());
        Point2D upperRight = p.inverse(gisMap.getWidth(), 0.0);

        List<TemporaryGISElement<AbstractGISMarkup>> searchResult;
        if(!regionSearch) {
            // The raw cast adapts the search's result list to the element type used here.
            searchResult = (List) searchImpl.searchPoints(text, lowerLeft.getY(), lowerLeft.getX(), upperRight.getY(), upperRight.getX(), false);
        } else {
            searchResult = (List) searchImpl.searchRegions(text, lowerLeft.getY(), lowerLeft.getX(), upperRight.getY(), upperRight.getX(), false);
        }
        
        finalList.addAll(searchResult);

        return finalList;
    }    
}
