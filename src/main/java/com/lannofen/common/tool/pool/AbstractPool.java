/*
 * Lends a bounded number of reusable objects: getPooledObject hands out a free one, creates one
 * while under maxObject, or else waits, and the returned handle's release puts it back. Subclasses
 * create objects in createNew and get hooks on handout, on release and on handout after a wait.
 * All of these run under mutex, which is held whenever the free list and counters change. A
 * borrower gets null when the waiting queue or wait time limit is reached or its thread is
 * interrupted, and nbNullReturned counts these cases.
 */
package com.lannofen.common.tool.pool;

import com.lannofen.common.tool.debug.Log;

import java.util.LinkedList;
import java.util.Random;

public abstract class AbstractPool<T> {

	private static final Log log = Log.getLogger(AbstractPool.class);

	/**
	 * Free objects are taken from the head and returned to the tail, so idle objects are reused in
	 * turn.
	 */
	private LinkedList<InnerPooledObject<T>> list = new LinkedList<InnerPooledObject<T>>();

	private int maxObject; // nb max d'objets créés par le pool
	/**
	 * Zero means no limit on waiting borrowers, and zero for maxWaitingTime (milliseconds)
	 * likewise means no time limit.
	 */
	private int maxWaitingClient; // nb max de demande en attente si tous
									// sortis
	private int nbWaitingClient = 0; // nb de demande en attente si tous sortis
	private int nbObject = 0; // nombre d'objet déjà créé
	private final Object mutex = new Object(); // pour contenir l'ensemble des
												// données
												// nécessitant l'accès aux
												// attributs maxObject et
												// maxWaitingClient en
												// lecture/modification
	private int nbClientOut;
	private long maxWaitingTime; // temps maximal d'attente pour obtenir un
									// objet
	private long nbNullReturned = 0;

	public AbstractPool(int maxObject, int maxWaitingClient, long maxWaitingTime) {
		this.maxObject = maxObject;
		this.maxWaitingClient = maxWaitingClient;
		this.maxWaitingTime = maxWaitingTime;
	}

	public PooledObject<T> getPooledObject() {
		InnerPooledObject<T> ret = null;
		long timeWaited = 0;
		synchronized (mutex) {
			// Loops because a wake-up from notifyAll may find the freed object already taken by
			// another borrower, in which case the remaining time is waited again.
			while (ret == null) {
				if (!list.isEmpty()) {
					ret = list.removeFirst();
					log.info("%s give already given", this);
				} else {
					if (nbObject < maxObject) {
						ret = new InnerPooledObject<T>();
						// createNew is called while mutex is held, so other borrowers and
						// releasers wait until it returns.
						ret.object = createNew();
						nbObject++;
						log.info("%s createNew+ : %s, max=%s", this, nbObject, maxObject);
						ret.pool = this;
					} else {
						if (maxWaitingClient != 0 && maxWaitingClient <= nbWaitingClient) {
							nbNullReturned++;
							// plus d'objet libre et plus de file d'attente
							log.warn("Rejected request: maxWaitingClient reached");
							return null;
						}
						if (maxWaitingTime != 0 && timeWaited >= maxWaitingTime) {
							log.warn("Rejected request: maxWaitingTime reached");
							nbNullReturned++;
							return null;
						}
						long t = System.currentTimeMillis();
						nbWaitingClient++;
						log.info("%s nbWaitingClient++ : %s", this, nbWaitingClient);
						try {
							// wait releases mutex so release can run; with a 10000 ms limit and
							// 4000 ms already waited it waits at most 6000 ms, and 0 means wait
							// until notified.
							mutex.wait(maxWaitingTime == 0 ? 0 : (maxWaitingTime - timeWaited));
						} catch (InterruptedException e) {
							// Restores the interrupt flag for the caller and counts the call as a
							// rejected request.
							Thread.currentThread().interrupt();
							nbNullReturned++;
							return null;
						} finally {
							// Runs on every exit from the wait, including the interrupted return,
							// so the waiting count stays exact.
							nbWaitingClient--;
							log.info("%s nbWaitingClient-- : %s", this, nbWaitingClient);
						}
						timeWaited += System.currentTimeMillis() - t;
					}

				}
			}
			if (timeWaited > 0) {
				haveWait(ret.get(), timeWaited);
			}
			nbClientOut++;
			log.info("%s nbClientOut++ : %s", this, nbClientOut);
			giving(ret.get());
			return ret;
		}
	}

	protected abstract T createNew();

	protected abstract void giving(T p);

	protected abstract void haveWait(T p, Long timeWaited);

	protected abstract void releasing(T p);

	/**
	 * nb max d'objets créés par le pool
	 */
	public int getMaxObject() {
		return maxObject;
	}

	/**
	 * nb max d'objets créés par le pool
	 * 
	 * @param maxObject
	 */
	public void setMaxObject(int maxObject) {
		synchronized (mutex) {
			this.maxObject = maxObject;
		}
	}

	public int getNbObject() {
		return nbObject;
	}

	public int getMaxWaitingClient() {
		return maxWaitingClient;
	}

	public void setMaxWaitingClient(int maxWaitingClient) {
		synchronized (mutex) {
			this.maxWaitingClient = maxWaitingClient;
		}
	}

	public long getMaxWaitingTime() {
		return maxWaitingTime;
	}

	public void setMaxWaitingTime(long maxWaitingTime) {
		synchronized (mutex) {
			this.maxWaitingTime = maxWaitingTime;
		}
	}

	public int getNbWaitingClient() {
		return nbWaitingClient;
	}

	public int getNbClientOut() {
		return nbClientOut;
	}

	public long getNbNullReturned() {
		return nbNullReturned;
	}

	public void setNewParams(int maxObject, int maxWaitingClient, long timeOut) {
		synchronized (mutex) {
			this.maxObject = maxObject;
			this.maxWaitingClient = maxWaitingClient;
			maxWaitingTime = timeOut;
		}
	}

	/**
	 * Puts the object back on the free list and wakes all waiters, who then compete for it inside
	 * getPooledObject's loop.
	 */
	protected void release(InnerPooledObject<T> t) {
		synchronized (mutex) {
			list.add(t);
			nbClientOut--;
			log.info("%s nbClientOut-- : %s", this, nbClientOut);
			releasing(t.get());
			if (nbWaitingClient > 0)
				mutex.notifyAll();
		}
	}

	static int count = 0;

	/**
	 * Demonstration pool whose objects are numbered strings; i is only incremented inside
	 * createNew, which the base class calls under its lock.
	 */
	private static class StringPool extends AbstractPool<String> {

		private int i = 0;

		public StringPool(int maxObject, int maxWaitingClient, long maxWaitingTime) {
			super(maxObject, maxWaitingClient, maxWaitingTime);
		}

		@Override
		protected String createNew() {
			i++;
			return "string n° " + i;
		}

		@Override
		public void releasing(String t) {

		}

		@Override
		public void haveWait(String ret, Long timeWaited) {

		}

		@Override
		public void giving(String ret) {
		}

	}

	public static void main(String[] args) {
		// 100 threads share 50 objects with at most 10 waiters and a 10 s wait; since a thread
		// keeps its string up to 20 s, some waiters can time out, and their threads stop on the
		// null result.
		final StringPool p = new StringPool(50, 10, 10000);
		for (int i = 0; i < 100; i++)
			new Thread() {
				@Override
				public void run() {
					count++;
					int nbReq = 0;
					while (true) {
						PooledObject<String> pooledObject = p.getPooledObject();
						System.out.println(p.getNbClientOut() + "/" + p.getMaxObject() + " "
								+ p.getNbWaitingClient() + "/" + p.getMaxWaitingClient());
						if (pooledObject != null) {
							System.out.println(pooledObject.get());
							nbReq++;
							if (nbReq > 100)
								return;
						} else {
							System.out.println("NULL from pool");
							count--;
							return;
						}
						System.out.println("traité : " + nbReq);
						try {
							sleep(new Random().nextInt(20000));
							if (pooledObject != null)
								pooledObject.release();
							sleep(new Random().nextInt(100));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
	}
}
