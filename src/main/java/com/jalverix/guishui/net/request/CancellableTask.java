/*
 * Base for background jobs run through JobScheduler that can be cancelled before they start. run
 * skips doWork once cancelled and always reports completion to JobScheduler afterwards, while call
 * runs doWork regardless of the flag.
 */
package com.jalverix.guishui.net.request;

import com.jalverix.guishui.callback.JobScheduler;

import java.util.concurrent.Callable;

public abstract class CancellableTask implements Runnable, Callable<Boolean> {

  /**
   * Volatile so that a cancel from another thread is seen by run.
   */
  protected volatile boolean isCancel = false;

  public synchronized void cancel() {
    isCancel = true;
    JobScheduler.getInstance().cancel(this);
  }

  public boolean isCancel() {
    return isCancel;
  }

  /**
   * Returns true only if doWork finished without throwing; any exception just yields false.
   */
  @Override public Boolean call() throws Exception {
    boolean result = false;
    try {
      doWork();
      result = true;
    } catch (Exception e) {
    }

    return result;
  }

  @Override public void run() {
    try {
      if (!isCancel) {
        doWork();
      }
    } catch (Exception e) {
    }

    JobScheduler.getInstance().onJobDone();
  }

  protected abstract void doWork() throws Exception;
}
