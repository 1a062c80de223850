package com.garsavio.util;

public class TaskScheduler
{
  /**
   * Runs a long-lived task on a daemon thread of its own.
   */
  public static void schedule(Runnable task)
  {
    submit(task);
  }
  
  /**
   * Runs the task asynchronously, so the caller returns at once.
   */
  public static void submit(Runnable task)
  {
    Thread thread = new Thread(task);
    // Daemon, so this thread never keeps the process alive at exit.
    thread.setDaemon(true);
    thread.start();
  }
}
