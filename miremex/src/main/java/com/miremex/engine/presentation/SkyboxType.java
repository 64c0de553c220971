package com.miremex.engine.presentation;

/**
 * <p>List out supported skybox data sources.</p>
 */
public enum SkyboxType {

   /** <p>Default built-in skybox image</p> */
   SUNNY_SKY {

      // Each constant gives its own file name by overriding this method.
      @Override
      public String getFileName() {
         return "sunny-sky";
      }
   };

   /**
    * Specifies skybox set used for render 3D background
    *
    * @return resource file name without extension used for load
    */
   public abstract String getFileName();
}
