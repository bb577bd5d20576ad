/*
 * Produces new instances on demand; SimplePool uses it to create pooled objects.
 */
package com.lannofen.common.tool.pool;

public interface Factory<T> {
	public T newInstance();
}
