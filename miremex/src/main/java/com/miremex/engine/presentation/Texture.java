/*
 * Holds a named set of ambient, diffuse and specular colors that can be used as a java.awt.Paint.
 * Painting delegates to one color, picked lazily and cached. Deserialization replaces an instance
 * with the registered texture of the same name from UtilitiesColor.texturesByName when one exists.
 * getTexture looks textures up in the same registry. Equality and hashing cover all four fields.
 */
package com.miremex.engine.presentation;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * This class represents a texture.
 *
 * 
 *
 */
public class Texture implements Paint, Serializable {

   private static final long serialVersionUID = -590137493246379374L;

   private final String name;
   private final Color ambientColor;
   private final Color diffuseColor;
   private final Color specularColor;

   /**
    * Transient, so it is not serialized; getPaint_xjal rebuilds it on first use after
    * deserialization.
    */
   private transient Paint paint;

   /**
    * Package-private, so textures are created within this package; any color may be null.
    */
   Texture(String name, Color ambientColor, Color diffuseColor, Color specularColor) {
      this.name = name;
      this.ambientColor = ambientColor;
      this.diffuseColor = diffuseColor;
      this.specularColor = specularColor;
   }

   /**
    * Returns the name of this texture.
    *
    * @return the name of this texture
    */
   public String getName() {
      return name;
   }

   @Override
   public String toString() {
      // An unnamed texture falls back to Object's default text.
      return name != null ? name : super.toString();
   }

   /**
    * @return the "ambientColor"
    */
   @Deprecated
   public Color getAmbientColor() {
      return ambientColor;
   }

   /**
    * @return the "diffuseColor"
    */
   @Deprecated
   public Color getDiffuseColor() {
      return diffuseColor;
   }

   /**
    * @return the "specularColor"
    */
   @Deprecated
   public Color getSpecularColor() {
      return specularColor;
   }

   /**
    * <p><b>DO NOT USE</b> - used for XJAL.
    * Returns one of the saved colors, that should be 'Paint' interface compatible.
    * @return the paint
    */
   @Deprecated
   public Paint getPaint_xjal() {
      if (paint == null) {
         // Priority is diffuse, then ambient, then specular, then transparent; e.g. diffuse null
         // and ambient red gives red.
         paint = diffuseColor != null ? diffuseColor : ambientColor != null ? ambientColor :
             specularColor != null ? specularColor : UtilitiesColor.transparent;
      }
      return paint;
   }

   @Deprecated
   @Override
   public PaintContext createContext(
      ColorModel cm,
      Rectangle deviceBounds,
      Rectangle2D userBounds,
      AffineTransform xform,
      RenderingHints hints) {
      // PaintContext creation and transparency both come from the cached single color, not from
      // all three colors.
      return getPaint_xjal().createContext(cm, deviceBounds, userBounds, xform, hints);
   }

   @Deprecated
   @Override
   public int getTransparency() {
      return getPaint_xjal().getTransparency();
   }

   protected Object readResolve() throws ObjectStreamException {
      // An unnamed texture, or a name missing from the registry, deserializes as the read instance
      // itself.
      if (name != null) {
         Texture texture = UtilitiesColor.texturesByName.get(name);
         if (texture != null) {
            return texture;
         }
      }
      return this;
   }

   public static Texture getTexture(String name) {
      // The suffix is appended, so getTexture("wood") looks up "woodTexture"; an unknown name
      // returns null.
      return UtilitiesColor.texturesByName.get(name + "Texture");
   }

   @Override
   public int hashCode() {
      // Uses the same four fields as equals, with null counted as 0, so equal textures hash alike.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((ambientColor == null) ? 0 : ambientColor.hashCode());
      result = prime * result + ((diffuseColor == null) ? 0 : diffuseColor.hashCode());
      result = prime * result + ((name == null) ? 0 : name.hashCode());
      result = prime * result + ((specularColor == null) ? 0 : specularColor.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // An exact class match is required, so a subclass instance never equals a plain Texture.
      if (getClass() != obj.getClass())
         return false;
      Texture other = (Texture) obj;
      if (ambientColor == null) {
         if (other.ambientColor != null)
            return false;
      }
      else if (!ambientColor.equals(other.ambientColor))
         return false;
      if (diffuseColor == null) {
         if (other.diffuseColor != null)
            return false;
      }
      else if (!diffuseColor.equals(other.diffuseColor))
         return false;
      if (name == null) {
         if (other.name != null)
            return false;
      }
      else if (!name.equals(other.name))
         return false;
      if (specularColor == null) {
         if (other.specularColor != null)
            return false;
      }
      else if (!specularColor.equals(other.specularColor))
         return false;
      return true;
   }

}
