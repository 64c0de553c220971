/*
 * Runnable whose run does nothing; stop only clears running.
 */
package com.miremex.views.palette;

public class ScrollThread
  implements Runnable
{
  boolean running = true;
  
  public void run() {}
  
  public void stop() {
    this.running = false;
  }
}
