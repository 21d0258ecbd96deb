/*
 * Checks the print-job queue first as a plain queue and stack on one thread, then under several
 * threads adding, pushing, polling and iterating at once. The threaded tests count jobs at the
 * end: nothing added may be lost or handed out twice, and iterating during writes must not throw
 * or yield null.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** The thread-safe job queue. */
public class SafeCollectionTest
{
	@Test
	public void queueAndStackOperations()
	{
		SafeCollection oQueue = new SafeCollection();
		PrintJob oFirst = new PrintJob(), oSecond = new PrintJob(), oThird = new PrintJob();
		// After add and offer the order is first, second; peek gives the head without removing it
		// and poll removes it. pop then returns the job push just added, even with second still
		// inside.
		assertTrue(oQueue.add(oFirst));
		assertTrue(oQueue.offer(oSecond));
		assertEquals(2, oQueue.size());
		assertTrue(oQueue.contains(oSecond));
		assertSame(oFirst, oQueue.peek());
		assertSame(oFirst, oQueue.poll());
		oQueue.push(oThird);
		assertSame(oThird, oQueue.pop());
		assertTrue(oQueue.remove(oSecond));
		assertFalse(oQueue.contains(oSecond));
		// poll on an empty queue gives null rather than throwing.
		assertNull(oQueue.poll());
		assertTrue(oQueue.isEmpty());
	}

	@Test
	public void threadsNeitherLoseNorRepeatJobs() throws Exception
	{
		SafeCollection oQueue = new SafeCollection();
		Thread[] aWriters = new Thread[4];
		for (int i = 0; i < aWriters.length; i++)
		{
			aWriters[i] = new Thread(() -> {
				for (int j = 0; j < 500; j++)
					oQueue.add(new PrintJob());
			});
			aWriters[i].start();
		}
		// Four writers add 2000 jobs in all and the reader keeps the first 1000 it polls. A job
		// handed out twice would not grow the set, so the reader would poll more and leave fewer
		// than 1000 queued; a lost job would also leave 999 or fewer.
		Set<PrintJob> aTaken = java.util.Collections.synchronizedSet(new HashSet<PrintJob>());
		Thread oReader = new Thread(() -> {
			while (aTaken.size() < 1000)
			{
				PrintJob oJob = oQueue.poll();
				if (oJob != null)
					aTaken.add(oJob);
			}
		});
		oReader.start();
		for (Thread oWriter : aWriters)
			oWriter.join();
		// The reader gets ten seconds; if it has not collected 1000 jobs by then, the size checks
		// fail.
		oReader.join(10000);
		assertEquals(1000, aTaken.size());
		assertEquals(1000, oQueue.size());
	}

	@Test
	public void stackOperationsAndWalksAreSafeBesideOtherThreads() throws Exception
	{
		SafeCollection oQueue = new SafeCollection();
		Thread oPusher = new Thread(() -> {
			for (int j = 0; j < 20000; j++)
				oQueue.push(new PrintJob());
		});
		Thread oAdder = new Thread(() -> {
			for (int j = 0; j < 20000; j++)
				oQueue.add(new PrintJob());
		});
		oPusher.start();
		oAdder.start();
		// walking the queue meanwhile never meets a change halfway
		while (oPusher.isAlive() || oAdder.isAlive())
			for (PrintJob oJob : oQueue)
				assertNotNull(oJob);
		oPusher.join();
		oAdder.join();
		// 20000 pushes plus 20000 adds give 40000 jobs once both threads have ended.
		assertEquals(40000, oQueue.size());
	}
}
