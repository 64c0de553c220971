/*
 * Draws a selection marker for one EditablePixel at the current scale: a small square frame around
 * the scaled pixel, with two short ticks on each axis. paintFigure and getBounds both find the
 * pixel's screen position as its coordinates times scale. getBounds reserves a square that reaches
 * 8 plus the pixel size past that position on every side.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditablePixel;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class PixelFeedback extends AbstractFeedback
{
   private EditablePixel pixel;

   public PixelFeedback( EditablePixel pixel )
   {
      this.pixel = pixel;
   }

   @Override
   protected void paintFigure( Graphics graphics )
   {
      graphics.translate( Utilities.doubleToInteger( pixel.getX() * scale ), Utilities.doubleToInteger( pixel.getY() * scale ) );
      // The pixel side in screen units is at least 1 even when scale is below 1, and margin moves
      // the origin back so the square is centered; for example, scale 4 gives size 4 and margin 2.
      int size = Math.max( 1, ( int )scale );
      int margin = ( int )( scale / 2 );
      graphics.translate( -margin, -margin );

      // square frame
      graphics.drawRectangle(-2, -2, 3 + size, 3 + size);
      
      // x-axis
      graphics.drawLine(-8,      margin, -5 , margin );
      graphics.drawLine(4 + size, margin, 7 + size, margin );

      // y-axis
      graphics.drawLine(margin, -8,       margin, -5 );
      graphics.drawLine(margin, 4 + size, margin, 7 + size );
   }
   
   @Override
   public Rectangle getBounds()
   {
      // The extent reaches past the outermost tick on both sides; scale 4 gives an extent of 12
      // and a 24 by 24 box centered on the scaled pixel.
      int extent = 8 + Math.max( 1, ( int )scale );
      bounds.x = Utilities.doubleToInteger( pixel.getX() * scale ) - extent;
      bounds.y = Utilities.doubleToInteger( pixel.getY() * scale ) - extent;
      bounds.width = 2 * extent;
      bounds.height = 2 * extent;
      
      return bounds;
   }
}
