/*
 * Implements the ExecutorService submission methods of a ListeningExecutorService on top of the
 * subclass's execute. Each task is wrapped in a ListenableFutureTask, passed to execute and
 * returned as its future. Both invokeAll forms create every future before waiting on them in list
 * order. They swallow task failures and cancellations, which stay visible through the returned
 * futures, and they cancel every future if anything else is thrown. invokeAny is delegated to
 * MoreExecutors.invokeAnyImpl.
 */
package com.google.common.util.concurrent;

import com.google.common.annotations.Beta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Beta
public abstract class AbstractListeningExecutorService
  implements ListeningExecutorService
{
  @Override
  public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
    throws InterruptedException
  {
    if (tasks == null) {
      throw new NullPointerException();
    }
    List<Future<T>> futures = new ArrayList<>(tasks.size());
    try
    {
      for (Callable<T> callable : tasks)
      {
        ListenableFutureTask<T> futureTask = ListenableFutureTask.create(callable);
        futures.add(futureTask);
        execute(futureTask);
      }
      // Waiting in list order is enough: when this loop ends, every future is done, whether it
      // finished, failed or was cancelled.
      for (Future<T> future : futures) {
        if (!future.isDone()) {
          try
          {
            future.get();
          }
          catch (CancellationException | ExecutionException ignored) {}
        }
      }
      return futures;
    }
    catch (Throwable t)
    {
      for (Future<T> future : futures) {
        future.cancel(true);
      }
      throw t;
    }
  }
  
  @Override
  public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
    throws InterruptedException
  {
    if ((tasks == null) || (unit == null)) {
      throw new NullPointerException();
    }
    // The budget is kept in nanoseconds and reduced by the time measured between steps. For
    // example, with 100 ms and a first get lasting 40 ms, the next get waits at most 60 ms.
    long nanos = unit.toNanos(timeout);
    List<Future<T>> futures = new ArrayList<>(tasks.size());
    // leaving this block early means the time ran out and all tasks get cancelled
    timedOut:
    {
      try
      {
        // All futures are created before any is executed, so the returned list is complete even if
        // time runs out during submission.
        for (Callable<T> callable : tasks) {
          futures.add(ListenableFutureTask.create(callable));
        }
        long lastTime = System.nanoTime();
        for (Future<T> future : futures)
        {
          execute((Runnable)future);
          long now = System.nanoTime();
          // Time spent inside execute counts against the same budget.
          nanos -= now - lastTime;
          if (nanos <= 0L) {
            break timedOut;
          }
          lastTime = now;
        }
        for (Future<T> future : futures) {
          if (!future.isDone())
          {
            // If the budget is already spent and this future is not done, the wait ends without
            // calling get.
            if (nanos <= 0L) {
              break timedOut;
            }
            try
            {
              future.get(nanos, TimeUnit.NANOSECONDS);
            }
            catch (CancellationException | ExecutionException ignored) {}
            catch (TimeoutException e)
            {
              break timedOut;
            }
            long now = System.nanoTime();
            nanos -= now - lastTime;
            lastTime = now;
          }
        }
        return futures;
      }
      catch (Throwable t)
      {
        for (Future<T> future : futures) {
          future.cancel(true);
        }
        throw t;
      }
    }
    // Futures that were never executed, or are still running, are cancelled, and the list is
    // returned instead of an exception being thrown.
    for (Future<T> future : futures) {
      future.cancel(true);
    }
    return futures;
  }
  
  @Override
  public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
    throws InterruptedException, ExecutionException
  {
    try
    {
      return MoreExecutors.invokeAnyImpl(this, tasks, false, 0L, TimeUnit.NANOSECONDS);
    }
    catch (TimeoutException e)
    {
      // an untimed call cannot time out
      throw new AssertionError();
    }
  }
  
  @Override
  public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
    throws InterruptedException, ExecutionException, TimeoutException
  {
    return MoreExecutors.invokeAnyImpl(this, tasks, true, unit.toNanos(timeout), TimeUnit.NANOSECONDS);
  }
  
  @Override
  public ListenableFuture<?> submit(Runnable runnable)
  {
    // The Runnable forms complete with null, or with the given result, once the runnable returns.
    ListenableFutureTask<Void> futureTask = ListenableFutureTask.create(runnable, null);
    execute(futureTask);
    return futureTask;
  }
  
  @Override
  public <T> ListenableFuture<T> submit(Runnable runnable, T result)
  {
    ListenableFutureTask<T> futureTask = ListenableFutureTask.create(runnable, result);
    execute(futureTask);
    return futureTask;
  }
  
  @Override
  public <T> ListenableFuture<T> submit(Callable<T> callable)
  {
    ListenableFutureTask<T> futureTask = ListenableFutureTask.create(callable);
    execute(futureTask);
    return futureTask;
  }
}
