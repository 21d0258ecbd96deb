/*
 * Keeps a queue of PrintJob objects that several threads can share. Every overridden method takes
 * the single permit of one fair semaphore, works on the private inner list, then gives the permit
 * back, so calls run one at a time in the order threads asked. The class extends LinkedList, yet
 * the overridden methods read and change only m_oCollection. A thread interrupted while waiting
 * for the permit never holds it; it prints the stack trace and gets a default result of false, 0
 * or null. The methods that can throw on an empty list release the permit in a finally block.
 */
package com.cymelia.xeroxprintback;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class SafeCollection extends LinkedList<PrintJob>
{
	private static final long serialVersionUID = 7163098825505708117L;

	/**
	 * One permit makes this a mutual-exclusion lock, and fairness true hands it to waiting threads
	 * in arrival order. Each successful acquire must be matched by exactly one release, or every
	 * later call blocks forever.
	 */
	private final Semaphore m_oCriticalSection = new Semaphore(1, true);
	/**
	 * Holds the jobs for all overridden methods; it is read or changed only while the permit is
	 * held.
	 */
	private LinkedList<PrintJob> m_oCollection = null;
	
	SafeCollection()
	{
		this.m_oCollection = new LinkedList<PrintJob>();
	}
	
	@Override
	public boolean add(PrintJob object)
	{
		boolean result = false;
		try 
		{
			// An interrupted acquire takes no permit, so no release is owed; Semaphore clears the
			// thread's interrupted flag as it throws, and false is returned.
			m_oCriticalSection.acquire();
			result = this.m_oCollection.add(object);
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			 ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean addAll(Collection<? extends PrintJob> collection)
	{
		boolean result = false;
		try 
		{
			m_oCriticalSection.acquire();
			// Adding under a single acquire keeps these jobs together, so no other thread's job
			// lands between them.
			for (PrintJob printJob : collection) 
			{
				this.m_oCollection.add(printJob);
			}
			// True when anything was appended; false for an empty argument or after an interrupt.
			result = !collection.isEmpty();
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			 ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void clear()
	{
		try 
		{
			m_oCriticalSection.acquire();
			this.m_oCollection.clear();
		 	m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			 ex.printStackTrace();
		}
	}
	
	@Override
	public boolean contains(Object object)
	{
		boolean result = false;
		try 
		{
			m_oCriticalSection.acquire();
			// Matching uses equals on PrintJob.
			if (this.m_oCollection.contains(object))
			{
				result = true;
			}
			else
			{
				result = false;
			}
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			 ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean containsAll(Collection<?> collection)
	{
		boolean result = false;
		try 
		{
			m_oCriticalSection.acquire();
			// An empty argument gives true.
			result = this.m_oCollection.containsAll(collection);
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean isEmpty()
	{
		boolean result = false;
		try 
		{
			m_oCriticalSection.acquire();
			result = this.m_oCollection.isEmpty();
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public Iterator<PrintJob> iterator()
	{
		Iterator<PrintJob> result = null;
		try 
		{
			m_oCriticalSection.acquire();
			// A copy taken under the permit, so walking it is safe while other threads change the
			// queue; it can't remove.
			result = Collections.unmodifiableList(new LinkedList<PrintJob>(this.m_oCollection)).iterator();
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean remove(Object object) 
	{
		boolean result = false;
		try 
		{
			m_oCriticalSection.acquire();
			// Only the first equal job, counting from the head, is removed.
			result = this.m_oCollection.remove(object);
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean removeAll(Collection<?> collection) 
	{
		boolean result = false;
		try 
		{
			m_oCriticalSection.acquire();
			// Every element equal to any element of the argument is removed, duplicates included;
			// true means the list changed.
			result = this.m_oCollection.removeAll(collection);
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean retainAll(Collection<?> collection) 
	{
		boolean result = false;
		try 
		{
			m_oCriticalSection.acquire();
			result = this.m_oCollection.retainAll(collection);
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public int size()
	{
		int result = 0;
		try 
		{
			m_oCriticalSection.acquire();
			// The count can be stale once the permit is released, so calling size and then poll
			// can still meet an empty list.
			result = this.m_oCollection.size();
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public Object[] toArray() 
	{
		Object[] result = null;
		try 
		{
			m_oCriticalSection.acquire();
			result = this.m_oCollection.toArray();
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public <T> T[] toArray(T[] array) 
	{
		Object[] result = null;
		try 
		{
			m_oCriticalSection.acquire();
			// If the given array is large enough it is filled and returned; otherwise LinkedList
			// allocates a new array of the same runtime type.
			result = this.m_oCollection.toArray(array);
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return (T[]) result;
	}
	
	@Override
	public PrintJob element()
	{
		PrintJob result = null;
		try 
		{
			m_oCriticalSection.acquire();
			// release even when the collection is empty and element() throws
			try
			{
				// On an empty list element() throws NoSuchElementException, which reaches the
				// caller because only InterruptedException is caught.
				result = this.m_oCollection.element();
			}
			finally
			{
				m_oCriticalSection.release();
			}
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean offer(PrintJob e) 
	{
	    boolean result = false;
		try 
		{
			m_oCriticalSection.acquire();
			// LinkedList.offer appends at the tail just like add.
			result = this.m_oCollection.offer(e);
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public PrintJob peek()
	{
		PrintJob result = null;
		try 
		{
			m_oCriticalSection.acquire();
			// An empty list gives null, the same value as after an interrupt, so the caller cannot
			// tell these two cases apart.
			result = this.m_oCollection.peek();
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public PrintJob poll(){
		
		PrintJob result = null;	
		try {
			m_oCriticalSection.acquire();
			// Takes from the head, so jobs added with add or offer come out oldest first.
			result = this.m_oCollection.poll();
			m_oCriticalSection.release();
		} 
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	public PrintJob remove() 
	{
		PrintJob result = null;	
		try
		{
			m_oCriticalSection.acquire();
			// release even when the collection is empty and remove() throws
			try
			{
				// Takes the head like poll, but an empty list throws NoSuchElementException to the
				// caller instead of returning null.
				result = this.m_oCollection.remove();
			}
			finally
			{
				m_oCriticalSection.release();
			}
		} 
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void push(PrintJob object) 
	{
		try
		{
			m_oCriticalSection.acquire();
		    // Appends at the tail, unlike LinkedList.push, which inserts at the head. Because pop
		    // also works on the tail, push A then push B makes pop return B, while poll would
		    // return A.
		    m_oCollection.addLast(object);
			m_oCriticalSection.release();
		}
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public PrintJob pop() 
	{
		PrintJob result = null;
		try
		{
			m_oCriticalSection.acquire();
			// release even when the collection is empty and removeLast() throws
			try
			{
				result = m_oCollection.removeLast();
			}
			finally
			{
				m_oCriticalSection.release();
			}
		}
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
}
