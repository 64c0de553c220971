/*
 * The input end of a connection, pulling entities from connected OutPorts. With several sources,
 * it takes turns in round-robin order starting after the last one that delivered. It counts each
 * entity it hands over, and it alerts its owning agent when an entity becomes ready.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.Utilities;

public class InPort extends EnterpriseLibraryPort {

  private static final long serialVersionUID = 7079047601344881560L;

  public InPort(Agent ao) {
    super(ao);
  }

  public Entity getEntity() {
    if (connectedports == null)
      return null;
    // With a single source there is no ready check; the entity is requested directly and counted
    // only if non-null.
    if (connectedports.length == 1) {
      Entity e = ((OutPort) connectedports[0]).getEntity();
      if (e != null)
        count++;
      return e;
    }
    // The stored index is reset to 0 if it is past the end of the array.
    if (rrindex >= connectedports.length)
      rrindex = 0;
    int i = rrindex;
    // Example: with 3 ports and rrindex 1, ports 1, 2 and 0 are tried in turn; if port 2 delivers,
    // rrindex becomes 0, so port 0 is tried first next time.
    do {
      OutPort op = (OutPort) connectedports[i];
      if (op.ready) {
        Entity e = op.getEntity();
        if (e != null) {
          rrindex = (i + 1) % connectedports.length;
          count++;
          return e;
        }
      }
      i = (i + 1) % connectedports.length;
    } while (i != rrindex);
    return null;
  }

  public boolean isEntityReady() {
    if (this.connectedports == null)
      return false;
    for (EnterpriseLibraryPort p : this.connectedports) {
      if (((OutPort) p).ready)
        return true;
    }
    return false;
  }

  protected void entityIsReady() {
    // Waking the owner lets its monitors re-check their conditions.
    getAgent().onChange();
  }

  private int rrindex = 0;

  int count;

  public int count() {
    return count;
  }

  public String toString() {
    String s = Utilities.format(count);

    if (isEntityReady())
      s += Messages.get(Messages.INPORT_TOSTR_READY);

    return s;
  }

  public void receive(Object msg) {
    if (!(msg instanceof OutPort))
      error("InPort can only be connected to an OutPort");
    super.receive(msg);
  }

}
