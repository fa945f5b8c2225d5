/*
 * Coordinates threads with semaphores and a latch: enter takes the gate's permit, each notify or
 * signal method releases a permit that the matching await method blocks on, and acknowledge,
 * openLatch and awaitReady also report the active flag. activate sets the flag, empties the gate,
 * frees one ready and one acknowledge waiter and opens the current latch; reset clears the flag
 * and pending signals and restores exactly one gate permit.
 */
package app.equipment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

public class ProcessGate
{
    private Semaphore gate = new Semaphore(1);
    private Semaphore readySignal = new Semaphore(0);
    private Semaphore ackSignal = new Semaphore(0);
    private volatile CountDownLatch latch = new CountDownLatch(1);
    private Semaphore doneSignal = new Semaphore( 0);

    volatile boolean active = false;

    public void enter()
    {
        try
        {
            gate.acquire();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            // After an interrupt the permit is still taken, uninterruptibly, and the interrupt
            // flag restored, so enter only returns while holding a gate permit.
            gate.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }

    public void notifyReady()
    {
        readySignal.release();
    }

    public boolean acknowledge( )
    {
        ackSignal.release();
        return active;
    }

    public boolean openLatch( )
    {
        latch.countDown();
        return active;
    }

    public void signalDone()
    {
        doneSignal.release();
    }

    public boolean awaitReady( )
    {
        try
        {
            readySignal.acquire();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            readySignal.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
        return active;
    }

    public void awaitAcknowledge()
    {
        try
        {
            ackSignal.acquire();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public void awaitLatch()
    {
        try
        {
            latch.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

    }

    public void awaitDone()
    {
        try
        {
            doneSignal.acquire();
        }  catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void reset()
    {
        active = false;
        readySignal.drainPermits();
        ackSignal.drainPermits();
        // Counting down before replacing the latch lets threads already waiting in awaitLatch
        // leave; later callers wait on the new closed latch, which isLatchOpen reports as not
        // open.
        latch.countDown();
        latch = new CountDownLatch(1);
        doneSignal.drainPermits();
        // Draining first means the gate holds exactly one permit afterwards, however many were
        // released or taken before.
        gate.drainPermits();
        gate.release();
    }


    public void activate()
    {
        active = true;
        gate.drainPermits();
        readySignal.release();
        ackSignal.release();
        latch.countDown();
        latch = new CountDownLatch(1);
    }

    public boolean isLatchOpen()
    {
        return latch.getCount() == 0;
    }
}
