package com.lannofen.common.tool.pool;

/**
 * What a pool hands out. Call release when done, so the same object can go to the next caller.
 */
public interface PooledObject<T> {
	/**
	 * Récupère l'objet pooled
	 */
	public T get();

	/**
	 * Rend l'objet pooled au pool
	 */
	public void release();
}
