/*
 * Borrower handle holding one pooled object; release returns this handle to its owning pool.
 */
package com.lannofen.common.tool.pool;

class InnerPooledObject<T> implements PooledObject<T> {

	AbstractPool<T> pool;

	T object;

	boolean out = false;

	@Override
	public T get() {
		return object;
	}

	@Override
	public void release() {
		pool.release(this);
	}

}
