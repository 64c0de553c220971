/*
 * Reverts the selected dirty models to their saved files once the user confirms. Before reverting
 * it records, per model name, the names of elements open in Java or graphical editors in the
 * shared static map. It then stops the model executor if it runs a reverted model's build project,
 * deletes autosaves and reopens the files through a job. Afterwards it reopens editors for any
 * children of the reloaded models whose names were recorded. selectionChanged enables the action
 * only when every selected object is a dirty model.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.ModelExecutor;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.JavaEditorInput;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.UIPlugin;

/**
 * Reverts selected models to their state on disk.
 * 
 */
@SuppressWarnings("restriction")
public class RevertAction extends AbstractSelectionListenerAction {

   /**
    * Maps a model name to the names of its elements that had open editors. It is cleared at the
    * start of each revert, filled by recordElement and read after the reopen job. It holds names
    * rather than objects so entries can be matched against the models loaded by that job.
    */
   private static Map<String, Set<String>> elementsByModel = new HashMap<String, Set<String>>();

   public RevertAction(IWorkbenchWindow workbenchWindow) {
      super(workbenchWindow);
      configure();
   }

   private void configure() {
      setId("com.miremex.actions.model.RevertAction"); //$NON-NLS-1$
      setText(ActionsMessages.revertText);
      setToolTipText(ActionsMessages.revertToolTip);
      // Stays disabled until selectionChanged sees a non-empty selection made only of dirty
      // models.
      setEnabled(false);
   }

   @Override
   public void run() {
      // The cast holds for selections stored by selectionChanged here, which keeps only structured
      // selections.
      revert((IStructuredSelection)selection);
   }
   
   @SuppressWarnings("unchecked")
   public static void revert(IStructuredSelection selection) {
      boolean doRevert = MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ActionsMessages.revertText,
            String.format(ErrorMessages2.revertQuestion));
      // Declining the dialog returns before any editor, executor or autosave state is touched.
      if (!doRevert) return;

	  List modelNameList = new LinkedList();
      Iterator iterator = selection.iterator();
      int i = 0;
      // fileNames is filled by index i in selection order and has one slot per selected model.
      String[] fileNames = new String[selection.size()];

      // Entries from a previous revert must not reopen editors this time.
      elementsByModel.clear();
      //remember elements open in editors
      IEditorReference[] editorReferences = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
      // The two input kinds are checked independently, so a single editor input could be recorded
      // under both branches.
      for(int k = 0; k < editorReferences.length; k++) {
         IEditorReference er = editorReferences[k];
         try {
            IEditorInput editorInput = er.getEditorInput();
            if (editorInput instanceof JavaEditorInput) { //java editors
               JavaEditorInput javaEditorInput = (JavaEditorInput)editorInput;
               recordElement(javaEditorInput.getAbstractModelElement());
            }
            if (editorInput instanceof ElementContainerEditorInput) {//ge editor
               ElementContainerEditorInput elementContainerEditorInput = (ElementContainerEditorInput)editorInput;
               recordElement(elementContainerEditorInput.getContainerElement());
            }
         } catch (PartInitException e2) {
            // An editor whose input cannot be restored is printed and skipped, so it will not be
            // reopened.
            e2.printStackTrace();
         }
      }
     
      // The transaction spans the stop and autosave loop, and endTransaction runs in finally even
      // if a cast or terminate throws.
      MireMexWorkspace.getWorkspace().beginTransaction();
      try {
         //stop launched model
         while(iterator.hasNext()) {
            OMModel openedModel = (OMModel)iterator.next();
            ModelExecutor modelExecutor = MireMexWorkspace.getGlobalContext().getModelExecutor();
            if (modelExecutor.isRunning()) {
               // Identity comparison: the executor is stopped only when it runs this model's build
               // project, and other running models keep going.
               if (modelExecutor.getJavaProject() == ModelWorkSupport.getBuildJavaProject(openedModel)) {
                  modelExecutor.terminate();
               }
            }
            fileNames[i++] = openedModel.getFileName();
            // The autosave is deleted before the reopen job runs.
            SaveAction.deleteAutosave(openedModel);
            //for reopening
            modelNameList.add(openedModel.getName());
         }
         // The names are handed to OpenModelAction through its static field before the reopen job
         // starts.
         OpenModelAction.revertModelsName = modelNameList;
      } finally {
         MireMexWorkspace.getWorkspace().endTransaction();
      }
      
      //reopen models from their files
      OpenProjectsJob job = new OpenProjectsJob(fileNames, true, false);
      try {
         // busyCursorWhile blocks until the job completes, so the loop below sees the reloaded
         // models. Failures are only logged, and the editor restore still runs.
         PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
      } catch (InvocationTargetException e) {
         ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
      } catch (InterruptedException e) {
         ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
      }
      Collection<OMModel> models = (Collection<OMModel>) (Collection) MireMexWorkspace.getGlobalContext().getModels();
      for (OMModel model : models) {
         String modelName = model.getName();
         // Only direct children are matched, by name. For example, editors on classes A and B of
         // model M give {M: {A, B}}, and after reloading, M's children named A or B get editors
         // again; nested elements do not.
         if (modelNameList.contains(modelName)) {
            Set<String> editedElements = elementsByModel.get(modelName);
            if (editedElements == null) continue;
            Collection<OMAbstractModelElement> children = (Collection<OMAbstractModelElement>) (Collection) model.getChildren();
            for (OMAbstractModelElement omAbstractModelElement : children) {
               if (editedElements.contains(omAbstractModelElement.getName())) {
                  openEditor(omAbstractModelElement);
               }
            }
         }
      }
   }   

   /**
    * A Java class opens in the Java editor and any other container element in the graphical
    * editor. Elements of other types get no editor.
    */
   private static void openEditor(OMAbstractModelElement modelElement) {
      IWorkbenchPage activePage = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
      if (modelElement instanceof OMJavaClass) {
         ShowInJavaEditorAction.openJavaEditor(activePage, (OMJavaClass)modelElement);
      } else if (modelElement instanceof OMAbstractContainerElement) {
         ShowInGEAction.openGraphicalEditor(new StructuredSelection(modelElement));
      }
   }

   @SuppressWarnings("unchecked")
   private static void recordElement(OMAbstractModelElement element) {
      OMModel model = element.getModel();
      String modelName = model.getName();
      if (elementsByModel.containsKey(modelName)) {
         elementsByModel.get(modelName).add(element.getName());
      } else {
         Set set = new HashSet();
         set.add(element.getName());
         elementsByModel.put(modelName, set);
      }
   }

   @Override
   public void selectionChanged(IWorkbenchPart part, ISelection theSelection) {
      if (!(theSelection instanceof IStructuredSelection))
         return;
      if (((IStructuredSelection)theSelection).size() > 0) {
         selection = theSelection;
      } else {
         setEnabled(false);
         return;
      }
      
      for (Object object : ((IStructuredSelection)theSelection).toArray()) {
         if (!(object instanceof OMModel) || !((OMModel)object).isDirty()) {
            setEnabled(false);
            return;
         }
      }
      setEnabled(true);
   }

}
