/*
 * Maps a placeholder name to the PlaceHolder that renders it.
 */
package com.lannofen.common.tool.template;

public interface PlaceHolderProvider {
	PlaceHolder getPlaceHolder(String placeHolder);
}
