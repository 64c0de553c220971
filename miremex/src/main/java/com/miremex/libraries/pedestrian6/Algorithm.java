/*
 * Advances pedestrians one step. Subclasses supply the configuration and the per-pedestrian
 * prepare and update logic. advancePed moves a pedestrian by its current velocity over the
 * simulated seconds that have passed, stops it at blocking obstacles when its go-to command
 * respects them, and then promotes its next velocity.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

import java.util.ArrayList;
import java.util.List;

public abstract class Algorithm extends Agent {

  private static final long serialVersionUID = 1L;

  final List<Obstacle> obstacles;
  private Point scratchPoint;

  Algorithm(Engine engine, Agent owner, AgentList<? extends PedAlgorithmSFM> population) {
    super(engine, owner, population);
    obstacles = new ArrayList<Obstacle>();
    scratchPoint = new Point();
  }

  Algorithm() {
    obstacles = new ArrayList<Obstacle>();
    scratchPoint = new Point();
  }

  abstract void prepare(Ped ped);

  abstract void update(Ped ped);

  abstract PedConfiguration getConfiguration();

  abstract void setConfiguration(PedConfiguration cfg);

  final void advancePed(Ped ped) {
    PedConfiguration cfg = getConfiguration();
    double T = cfg.time();
    double unit = cfg.second();
    // Model time is converted to seconds by dividing by the length of one second; dt is the number
    // of seconds since this pedestrian was last advanced.
    double now = T / unit;
    double dt = now - ped.lastUpdateTime;

    // Skipping a stopped pedestrian also keeps the division by speed below from dividing by zero.
    if (ped.speed != 0) {
      double x = ped.x + ped.vx * dt;
      double y = ped.y + ped.vy * dt;

      // Collisions with obstacles (only for go-to commands that do not ignore obstacles).
      if ((ped.command instanceof PedCmdGoTo) && !((PedCmdGoTo) ped.command).ignoreObstacles) {
        // Collision box.
        double boxDx = ped.vx / ped.speed * ped.diameter / 2;
        // This is a half-diameter offset along the unit heading, e.g. vx=1, vy=0, speed=1,
        // diameter 0.5 gives (0.25, 0), so the front edge rather than the centre is tested against
        // walls.
        double boxDy = ped.vy / ped.speed * ped.diameter / 2;
        // Bump into obstacle boundaries.
        double bumpX = x + boxDx;
        double bumpY = y + boxDy;
        for (Obstacle obst : ped.area.getObstacles()) {
          if (!obst.blocking) {
            continue;
          }
          // Each blocking segment clips the path from the centre to the front edge, and later
          // obstacles are tested against the already shortened path.
          Point pt = Geometry.intersect(scratchPoint, ped.x, ped.y, bumpX, bumpY, obst.x1, obst.y1,
                                        obst.x2,
                                        obst.y2);
          if (pt != null) {
            bumpX = pt.x;
            bumpY = pt.y;
          }
        }
        x = bumpX - boxDx;
        y = bumpY - boxDy;
      }

      ped.setPosition(x, y);
    }
    ped.lastUpdateTime = now;
    // Next-step values become current only after the move, so the move itself uses the velocity
    // from the previous step.
    ped.speed = ped.nextSpeed;
    ped.vx = ped.nextVx;
    ped.vy = ped.nextVy;
    if (!(ped.command instanceof PedCmdWait)) {
      ped.waitTime = Double.NaN;
    }
  }

}
