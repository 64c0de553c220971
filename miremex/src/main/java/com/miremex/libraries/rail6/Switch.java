package com.miremex.libraries.rail6;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.UtilitiesColor;

import java.io.Serializable;

/**
 * Represents a switch connecting three tracks.
 * <p>Track 0 is the one opposite the other two; one of tracks 1 and 2 is selected
 * and leads on from track 0.</p>
 */
public class Switch implements Serializable {

  /**
   * Call-back to the railyard
   */
  private RailYard railYard;

  /**
   * The oval representing the switch
   */
  ShapeOval oval;

  /**
   * Polyline connecting two ends of a switch in the direction of the selected track
   */
  private ShapePolyLine line;

  /**
   * Knob showing the switch state
   */
  private ShapeOval knob;

  private static final long serialVersionUID = 1L;

  /**
   * Method: Returns the selected track
   */
  public Track getSelectedTrack() {
    return selectedTrack;
  }

  /**
   * Method: Switches the switch into the supplied state
   */
  public void setSelectedTrack(Track selectedTrack) {
    // Returns before the seizure check, so reselecting the current track is allowed while a car is
    // over the switch.
    if (selectedTrack == this.selectedTrack) {
      return;
    }

    // check if it is safe to switch the track
    if (seizer != null) {
      highlight();
      railYard.error("Switch '" + oval.getName() + "' cannot change its state while a car is over it");
    }

    if (selectedTrack == ends[1].track) {
      this.selectedTrack = selectedTrack;
      // Point 2 is relative to the arrow's position, which sits at end 0. This redraws the arrow
      // towards the newly selected branch.
      line.setPoint(2, ends[1].x - line.getX(), ends[1].y - line.getY());
    } else if (selectedTrack == ends[2].track) {
      this.selectedTrack = selectedTrack;
      line.setPoint(2, ends[2].x - line.getX(), ends[2].y - line.getY());
    } else {
      highlight();
      selectedTrack.highlight();
      railYard.error("Switch '" + oval.getName() + "' cannot set the track '" + selectedTrack.getPolyline().getName() + "' as selected");
    }
  }

  /**
   * Method: Switches the track to the other selected track
   */
  public void toggle() {
    // Any selection other than end 1 toggles to end 1.
    if (selectedTrack == ends[1].track) {
      setSelectedTrack(ends[2].track);
    } else {
      setSelectedTrack(ends[1].track);
    }
  }

  /**
   * Method: Returns the track that follows the given one when passing the switch
   */
  public Track nextTrack(Track fromTrack) {
    if (fromTrack != ends[0].track && fromTrack != ends[1].track && fromTrack != ends[2].track) {
      highlight();
      fromTrack.highlight();
      railYard.error("nextTrack: the track " + fromTrack.getPolyline().getName()
          + " is not connected to the switch '" + oval.getName() + "'");
    }
    // From end 0 the selected branch is followed. From either branch the way on is always end 0,
    // whatever the selection.
    if (fromTrack == ends[0].track) {
      return selectedTrack;
    } else {
      return ends[0].track;
    }
  }

  /**
   * Method: Returns true if the track has a trailing point on this switch
   */
  public boolean isTrailingPoint(Track fromTrack) {
    // A trailing point means the track joins at a branch end (1 or 2), not at end 0.
    if (fromTrack == ends[1].track || fromTrack == ends[2].track) {
      return true;
    }
    if (fromTrack == ends[0].track) {
      return false;
    }
    railYard.error("The track " + fromTrack.getPolyline().getName() + " is not connected to the switch '" + oval.getName() + "'");
    return false;
  }

  /**
   * Method: Returns true if the track starts at this switch
   */
  public boolean trackStarts(Track fromTrack) {
    // Returns whether the track's beginning (true) or end (false) touches this switch.
    for (SwitchEnd end : ends) {
      if (end.track == fromTrack) {
        return end.isStart;
      }
    }
    highlight();
    fromTrack.highlight();
    railYard.error("There is no track '" + fromTrack.getPolyline().getName() + "' at the switch '" + oval.getName() + "'");
    return false;
  }

  /**
   * For advanced use only: returns the i-th end of the switch
   */
  public Track getTrack(int i) {
    // i ranges over 0..2 and is valid only after initEnds. Index 0 is the end opposite the two
    // branches.
    return ends[i].track;
  }

  /**
   * Method: Makes the switch selected (draws it in red)
   */
  public void highlight() {
    // show oval
    oval.setVisible(true);
    oval.setFillColor(null);
    oval.setLineStyle(Agent.LINE_STYLE_SOLID);
    oval.setLineWidth(3.0);
    oval.setLineColor(UtilitiesColor.red);
  }

  /**
   * Returns the oval representing the switch on the graphics
   */
  public ShapeOval getOval() {
    return oval;
  }

  /**
   * Returns string representation
   */
  public String toString() {
    String s = "Switch " + this.hashCode() + " (" + this.getOval().getName() + ")";
    s = s + " Track[0]: " + ends[0].track.hashCode() + " (" + ends[0].track.getPolyline().getName() + ")";
    s = s + " Track[1]: " + (selectedTrack == ends[1].track ? "*" : "") + ends[1].track.hashCode() + " (" + ends[1].track.getPolyline().getName() + ")";
    s = s + " Track[2]: " + (selectedTrack == ends[2].track ? "*" : "") + ends[2].track.hashCode() + " (" + ends[2].track.getPolyline().getName() + ")";
    s = s + " Seized by: " + (seizer == null ? "none" : seizer.hashCode());
    return s;
  }

  /**
   * For internal use only.
   */
  // @miremex.skip
  Switch(RailYard r, ShapeOval o) {
    //do not java-document
    railYard = r;
    oval = o;

    // oval radius is derived from the track line width
    oval.setRadius(railYard.metersToPx(railYard.trackLineWidth));

    // invisible
    oval.setVisible(false);
  }

  // internal structure to keep the line approaching tracks of a switch
  static final class SwitchEnd implements Serializable {
    private static final long serialVersionUID = 1L;
    Track track;
    boolean isStart;
    double dx;
    double dy;
    double x;
    double y;
  }

  // internal - sets up the ends of the switch and its controls
  final void initEnds(Track[] tracks, boolean[] trackStarts) {

    // All methods that read ends depend on this having run.
    ends = new SwitchEnd[3];

    // prepare info on the tracks
    for (int i = 0; i < 3; i++) {
      ends[i] = new SwitchEnd();
      ends[i].track = tracks[i];
      ends[i].isStart = trackStarts[i];
      ShapePolyLine p = tracks[i].getPolyline();

      // The direction points away from the switch. At a track's start it uses point 1. At a
      // track's end it runs from the last point to the one before it.
      if (trackStarts[i]) { // direction away from the switch
        ends[i].dx = p.getPointDx(1);
        ends[i].dy = p.getPointDy(1);
      } else {
        int j = p.getNPoints();
        ends[i].dx = p.getPointDx(j - 2) - p.getPointDx(j - 1);
        ends[i].dy = p.getPointDy(j - 2) - p.getPointDy(j - 1);
      }
      double norm = Math.sqrt(ends[i].dx * ends[i].dx + ends[i].dy * ends[i].dy);
      // Scales the direction onto the oval's rim. Example: dx 30, dy 40 gives norm 50, so with
      // radius 5 the end lies at (+3, +4) from the centre.
      double scale = oval.getRadiusX() / norm;
      ends[i].x = oval.getX() + scale * ends[i].dx;
      ends[i].y = oval.getY() + scale * ends[i].dy;
    }

    // sort ends, so the one forming obtuse angles with both others comes first
    double p01 = ends[0].dx * ends[1].dx + ends[0].dy * ends[1].dy;
    double p02 = ends[0].dx * ends[2].dx + ends[0].dy * ends[2].dy;
    double p12 = ends[1].dx * ends[2].dx + ends[1].dy * ends[2].dy;
    // More than one acute pair leaves no single end opposite the other two.
    if (p01 > 0 && p02 > 0 || p02 > 0 && p12 > 0 || p12 > 0 && p01 > 0) {
      highlight();
      ends[0].track.highlight();
      ends[1].track.highlight();
      ends[2].track.highlight();
      railYard.error("Illegal angles between segments at switch '" + oval.getName()
          + "': there shoule be at least 2 obtuse angles");
    }
    // If ends 0 and 1 are the acute pair, end 2 is the opposite one and is swapped into slot 0.
    // Likewise end 1 when the pair is 0 and 2.
    if (p01 > 0) {
      SwitchEnd t = ends[0];
      ends[0] = ends[2];
      ends[2] = t;
    } else if (p02 > 0) {
      SwitchEnd t = ends[0];
      ends[0] = ends[1];
      ends[1] = t;
    }

    // initialize selected track
    selectedTrack = ends[1].track;

    // create control for toggling switch
    double z = tracks[0].getTopZ();
    // The knob and arrow are raised 0.1 and 0.2 above the track top in 3D so they draw over it.
    // Only the 2D knob here overrides onClick to toggle.
    knob = railYard.is3D() ? ShapeFactory.createOval(0.0, z + 0.1) : new ShapeOval() {
      public final boolean onClick(double clickX, double clickY) {
        Switch.this.toggle();
        return true;
      }
    };
    knob.setLineColor(null);
    knob.setFillColor(railYard.switchCircleColorIdle);
    knob.setRadius(oval.getRadiusX());
    knob.setPos(oval.getX(), oval.getY());
    oval.getGroup().add(knob);

    // path selection arrow
    line = railYard.is3D() ? ShapeFactory.createPolyLine(0.0, z + 0.2) : new ShapePolyLine();
    line.setNPoints(3);
    line.setLineColor(railYard.switchLineColor);
    double x = ends[0].x;
    double y = ends[0].y;
    line.setPos(x, y);
    // The arrow runs from end 0 through the centre to the selected branch. Points are relative to
    // end 0.
    line.setPoint(1, oval.getX() - x, oval.getY() - y);
    line.setPoint(2, ends[1].x - x, ends[1].y - y);
    oval.getGroup().add(line);
  }


  //SWITCH CONTROL

  // RailCar currently over the switch
  private RailCar seizer;

  // seizes the switch
  final void seize(RailCar car) {
    // At most one car may hold the switch at a time.
    if (seizer != null) {
      highlight();
      railYard.error("INTERNAL ERROR: The switch '" + oval.getName() + "' cannot be seized: another car is over it");
    }
    seizer = car;
    updateColor();
  }

  // releases the switch
  final void release(RailCar car) {
    if (seizer == null) {
      car.highlight(true);
      highlight();
      railYard.error("INTERNAL ERROR: The switch '" + oval.getName() + "' cannot be released when it is not seized");
    }
    // Only the car that seized the switch may release it.
    if (seizer != car) {
      car.highlight(true);
      highlight();
      railYard.error("INTERNAL ERROR: The car releasing the siwtch " + this.getOval().getName() + " has not seized that switch");
    }
    seizer = null;
    updateColor();
  }

  private void updateColor() {
    if (seizer != null) {
      knob.setFillColor(railYard.switchCircleColorBusy);
    } else {
      knob.setFillColor(railYard.switchCircleColorIdle);
    }
  }

  // 0 - is opposite, 1 and 2 are the rest
  private SwitchEnd[] ends;

  // track the selection line points to
  private Track selectedTrack;

}
