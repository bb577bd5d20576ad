/*
 * Supplies the full current content that a RefreshableSet loads on each reload.
 */
package com.lannofen.common.tool.collection;

import java.util.Collection;

public interface RefresherCollection<E> {

	
	public Collection<E> getAllNewValues();
}
