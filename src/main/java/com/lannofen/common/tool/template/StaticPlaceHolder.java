/*
 * A PlaceHolder that appends the same string, given at construction, on every call and ignores
 * customData.
 */
package com.lannofen.common.tool.template;

import java.io.IOException;

public class StaticPlaceHolder implements PlaceHolder {
	private String str;
	
	public StaticPlaceHolder(String str) {
		this.str = str;
	}
	@Override
	public void append(Appendable out, Object... customData)
			throws IOException {
		out.append(str);
	}

}
