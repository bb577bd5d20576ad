/*
 * A HashSet in which each overridden operation takes a private lock, checks whether the content is
 * due for a reload, and then delegates to HashSet. Elements added or removed locally last only
 * until the next reload replaces the whole content. The supplier is queried once at construction
 * and then lazily, on the first access after the period has run out. The demo in main shows this
 * timing.
 */
package com.lannofen.common.tool.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * A set whose content is reloaded from a {@link RefresherCollection}
 * once more than refreshTime milliseconds have elapsed since the last reload.
 */
public class RefreshableSet <E> extends HashSet<E> {
	
	private final Object monitor = new Object();
	
	private long refreshTime;

	private RefresherCollection<E> refresherCol;
	
	/**
	 * Set when the fields are initialised, so the first reload falls due refreshTime milliseconds
	 * after construction.
	 */
	private long lastRefresh = System.currentTimeMillis();


	private static final long serialVersionUID = 1L;
	
	public RefreshableSet(long refreshTime, RefresherCollection<E> refresherCol) {
		super();
		// refreshTime must be set before the initial load. HashSet.addAll calls the overridden
		// add, which runs checkAndRefresh, and a still-zero period could start a nested reload.
		this.refreshTime = refreshTime;
		this.refresherCol = refresherCol;
		super.addAll(refresherCol.getAllNewValues());
	}

	public RefreshableSet(int initialCapacity, float loadFactor, long refreshTime,
			RefresherCollection<E> refresherCol) {
		super(initialCapacity, loadFactor);
		this.refreshTime = refreshTime;
		this.refresherCol = refresherCol;
		super.addAll(refresherCol.getAllNewValues());
	}

	public RefreshableSet(int initialCapacity, long refreshTime,
			RefresherCollection<E> refresherCol) {
		super(initialCapacity);
		this.refreshTime = refreshTime;
		this.refresherCol = refresherCol;
		super.addAll(refresherCol.getAllNewValues());
	}

	
	@Override
	public Iterator<E> iterator() {
		synchronized(monitor) {
			checkAndRefresh();
			// walks through a copy, so that a refresh cannot change the content under it
			final List<E> copy = new ArrayList<E>();
			for (Iterator<E> it = super.iterator(); it.hasNext();) {
				copy.add(it.next());
			}
			final Iterator<E> it = copy.iterator();
			return new Iterator<E>() {
				private E last;

				public boolean hasNext() {
					return it.hasNext();
				}

				public E next() {
					return last = it.next();
				}

				// Removes the element last returned by next through the outer set, so it takes the
				// lock and may reload first. The snapshot being iterated is left unchanged.
				public void remove() {
					RefreshableSet.this.remove(last);
				}
			};
		}
	}

	@Override
	public int size() {
		synchronized(monitor) {
			checkAndRefresh();
			return super.size();
		}
	}

	@Override
	public boolean isEmpty() {
		synchronized(monitor) {
			checkAndRefresh();
			return super.isEmpty();
		}
	}

	@Override
	public boolean contains(Object o) {
		synchronized(monitor) {
			checkAndRefresh();
			return super.contains(o);
		}
	}

	@Override
	public boolean add(E e) {
		synchronized(monitor) {
			checkAndRefresh();
			return super.add(e);
		}
	}

	@Override
	public boolean remove(Object o) {
		synchronized(monitor) {
			checkAndRefresh();
			return super.remove(o);
		}
		
	}

	@Override
	public void clear() {
		synchronized(monitor) {
			checkAndRefresh();
			super.clear();
		}
		
	}

	@Override
	public Object clone() {
		synchronized(monitor) {
			checkAndRefresh();
			return super.clone();
		}
	}

	@Override
	public boolean equals(Object o) {
		synchronized(monitor) {
			checkAndRefresh();
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		synchronized(monitor) {
			checkAndRefresh();
			return super.hashCode();
		}
	}


	@Override
	public boolean removeAll(Collection<?> c) {
		synchronized(monitor) {
			checkAndRefresh();
			return super.removeAll(c);
		}
		
	}

	@Override
	public Object[] toArray() {
		synchronized(monitor) {
			checkAndRefresh();
			return super.toArray();
		}
	}

	@Override
	public <T> T[] toArray(T[] a) {
		synchronized(monitor) {
			checkAndRefresh();
			return super.toArray(a);
		}
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		synchronized(monitor) {
			checkAndRefresh();
			return super.containsAll(c);
		}
		
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		synchronized(monitor) {
			checkAndRefresh();
			return super.addAll(c);
		}
		
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		synchronized(monitor) {
			checkAndRefresh();
			return super.retainAll(c);
		}
		
	}

	@Override
	public String toString() {
		synchronized(monitor) {
			checkAndRefresh();
			return super.toString();
		}
	}

	

	private void checkAndRefresh() {
		long currentTimeMillis = System.currentTimeMillis();
		// The test is strictly greater: with refreshTime 10000, an access exactly 10000 ms after
		// the last reload still sees the old content.
		if(currentTimeMillis - lastRefresh > refreshTime) {
			// The timestamp is updated before reloading because HashSet.addAll calls the
			// overridden add, which runs this check again. With the new timestamp, that nested
			// check does not reload a second time.
			this.lastRefresh = currentTimeMillis;
			super.clear();
			super.addAll(refresherCol.getAllNewValues());
		}
	}
	
	/**
	 * Demo with a 10-second period and a supplier that returns 1 to 4 for its first 15 seconds and
	 * 5, 7, 8, 9 afterwards. The reload around second 11 still gets 1 to 4, and the one around
	 * second 22 switches to 5, 7, 8, 9. The thread prints the set every second without end.
	 */
	public static void main(String[] args) {
		RefresherCollection<Integer> ref = new RefresherCollection<Integer>() {
			
			private long start = System.currentTimeMillis();
			
			@Override
			public Collection<Integer> getAllNewValues() {
				if(System.currentTimeMillis() - start < 15000) {
					return Arrays.asList(1,2,3,4);
				} else {
					return Arrays.asList(5,7,8,9);
				}
			}
		};
		
		final RefreshableSet<Integer> refreshableSet = new RefreshableSet<Integer>(10000, ref);
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(true) {
					System.out.println("contient : " + refreshableSet);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		t.start();
		
	}

}
