package com.miremex.libraries.material_handling;

import com.miremex.engine.markup.Crane;

/**
 * A task a crane controller runs: a movement or a wait, owned by a parent (the block or
 * listener that asked for it) and ordered by its priority. The listener is told when it is done.
 */
public interface ICraneTask extends ICraneRequest {
  boolean isDone();

  void setDone(boolean done);

  Object getParent();

  CraneUtils.Priority getPriority();

  CraneUtils.TaskType getType();

  ICraneRequestDoneListener getListener();

  /**
   * Whether a request of higher priority may take the crane from this task.
   */
  default boolean isPreemptable() {
    return false;
  }

  /**
   * Marks the task done and tells its listener.
   */
  default void finish() {
    setDone(true);
    if (getListener() != null) {
      getListener().notifyRequestDone(this);
    }
  }
}
