/*
 * Runs CancellableTask jobs at most maxConcurrent at a time and queues the rest in FIFO order.
 * submit either starts a job on the single-thread scheduledExecutor or appends it to pendingJobs.
 * Callers must call onJobDone when a job finishes so that the next queued job starts, and cancel
 * drops a job that has not started yet. Every change to runningCount and the queue happens under
 * the pendingJobs lock.
 */
package com.jalverix.guishui.callback;

import com.jalverix.guishui.net.request.CancellableTask;
import com.jalverix.guishui.util.log.Logger;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class JobScheduler {
	private static JobScheduler instance = null;
	private Logger log = Logger.getInstance();

	private ExecutorService scheduledExecutor = null;
	private ExecutorService fixedExecutor = null;

	private int runningCount = 0;
	private int maxConcurrent = 1;
	private final LinkedList<CancellableTask> pendingJobs = new LinkedList<CancellableTask>();

	public static JobScheduler getInstance() {
		if (instance == null)
			instance = new JobScheduler();
		return instance;
	}

	private JobScheduler() {
		this.scheduledExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				thread.setName("core-jobs-exc");
				return thread;
			}
		});

		this.fixedExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				thread.setName("core-jobs-ftr");
				return thread;
			}
		});
	}

	public void cancel(CancellableTask job) {
		synchronized (pendingJobs) {
			// This only affects jobs still waiting in the queue; a job already handed to the
			// executor is not stopped.
			pendingJobs.remove(job);
		}
	}

	public void submit(CancellableTask job) {
		synchronized (pendingJobs) {
			if (this.runningCount < this.maxConcurrent) {
				this.runningCount++;
				this.scheduledExecutor.execute(job);
			} else {
				// queue the job until a running one finishes
				this.pendingJobs.addLast(job);
			}
		}
	}

	public void onJobDone() {
		synchronized (pendingJobs) {
			// A freed slot passes straight to the next queued job, so runningCount stays the same;
			// it drops only when the queue is empty.
			CancellableTask job = this.pendingJobs.pollFirst();
			if (job != null) {
				this.scheduledExecutor.execute(job);
			} else {
				this.runningCount--;
			}
		}
	}
}
