/*
 * Extends Object3DDto with public filename, packagePrefix, materials and colors fields. Each
 * getter returns its field as stored, so the arrays are handed out as the same references, not
 * copies.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.generated.Object3DDto;

public class Object3DDtoEx extends Object3DDto {
    public String filename;

    public String packagePrefix;

    public String[] materials;

    public String getFilename(){
        return filename;
    }

    public String[] getMaterials(){
        return materials;
    }

    public Integer[] colors;

    public Integer[] getColors(){
        return this.colors;
    }

    public String getPackagePrefix(){
        return packagePrefix;
    }
}
