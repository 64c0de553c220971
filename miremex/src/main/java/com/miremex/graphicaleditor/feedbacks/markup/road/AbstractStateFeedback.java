/*
 * Adds a display state to feedback figures and defines that state as an enum. Each constant can
 * override what a click turns it into, its colour and its line style. The base methods supply the
 * defaults: a click keeps the same state, the colour is the feedback colour and the line is solid.
 * Subclasses read the protected state field when painting.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class AbstractStateFeedback extends AbstractFeedback {
   /**
    * Click pairs toggle: exist and remove, add and fake, red and green. Every other constant stays
    * unchanged when clicked.
    */
   public enum OMState {
      remove {
         @Override
         public OMState clicked() {
            return exist;
         }

         @Override
         public Color getColor() {
            // Borrows colour and line style from fake, so a removed item looks like a fake one.
            return fake.getColor();
         }

         @Override
         public int getLineStyle() {
            return fake.getLineStyle();
         }
      },
      add {
         @Override
         public OMState clicked() {
            return fake;
         }

         @Override
         public Color getColor() {
            // Shares exist's white colour.
            return exist.getColor();
         }
      },
      exist {
         @Override
         public OMState clicked() {
            return remove;
         }

         @Override
         public Color getColor() {
            return ColorConstants.white;
         }
      },
      fake {
         @Override
         public OMState clicked() {
            return add;
         }

         @Override
         public Color getColor() {
            return ColorConstants.lightGray;
         }

         @Override
         public int getLineStyle() {
            // Custom line style; the dash pattern itself is set by the subclass that paints.
            return SWT.LINE_CUSTOM;
         }
      },
      red {
         @Override
         public OMState clicked() {
            return green;
         }

         @Override
         public Color getColor() {
            return ColorConstants.red;
         }
      },
      green {
         @Override
         public OMState clicked() {
            return red;
         }

         @Override
         public Color getColor() {
            return FigureConstants.TRAFFIC_LIGHT_GREEN;
         }
      },
      yellow {
         @Override
         public Color getColor() {
            return ColorConstants.yellow;
         }
      },
      /**
       * Keeps the default colour and solid line.
       */
      higlight,
      higlightBorder {
         @Override
         public int getLineStyle() {
            return SWT.LINE_CUSTOM;
         }
      },
      none;

      public OMState clicked() {
         return this;
      }

      public Color getColor() {
         return FEEDBACK_COLOR;
      }

      public int getLineStyle() {
         return SWT.LINE_SOLID;
      }
   }

   public void setState(OMState state) {
      this.state = state;
   }

   public OMState getState() {
      return this.state;
   }

   /**
    * Starts as none; setState accepts any value, including null.
    */
   protected OMState state = OMState.none;
}
