/*
 * Model element for a file or directory resource that can serve as input and output and be
 * referenced as a class. It keeps a path, which may be absolute or relative, an existence flag
 * with its own setter, and a flag for whether user code refers to it. It also keeps two groups of
 * resource references: a list of references and a set of relations.
 */
package com.miremex.objectmodel.elements.resources;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMResourceReference;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

@BadHierarchyElementClassWhichHasElementSubclass
public interface OMResource extends NotEngineClass, OMAbstractModelElement, IInput, IOutput, IClassReferencable {

    boolean isAbsolute();

    /**
     * The path comes in three forms, the stored one from getPath, an absolute one and a relative
     * one, with isAbsolute telling which kind is stored.
     */
    Path getAbsolutePath();

    boolean isDirectory();

    boolean isExists();

    void setExists(boolean exists);

    String getFileName();

    @Override
    IModule getPackageReferencableParent();
    Path getPath();

    void setPath(Path path);

    boolean isReferencedFromUserCode();
    void setReferencedFromUserCode(boolean isReferencedFromUserCode);

    /**
     * References are held in a List, so order is kept and duplicates are possible, while relations
     * are a Set that holds each equal reference at most once.
     */
    List<OMResourceReference> getReferences();
    void setReferences(List<OMResourceReference> references);

    Set<OMResourceReference> getRelations();
    void setRelations(Set<OMResourceReference> rels);

    Path getRelativePath();
    boolean isUnused();
}
