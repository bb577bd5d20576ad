/*
 * Turns text containing ${name} markers into output by looking each name up in a
 * PlaceHolderProvider. The instance parse compiles the text into an ordered list of parts, which
 * append later replays with caller data. While compiling, it folds static placeholders into the
 * neighbouring literal text. The static parse resolves every marker at once and returns a plain
 * string.
 */
package com.lannofen.common.tool.template;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class Template implements PlaceHolder {
	/**
	 * Ordered parts replayed by append; parse adds to it without clearing, so call reset before
	 * parsing new text into the same instance.
	 */
	private List<PlaceHolder> data = new ArrayList<PlaceHolder>();
	private PlaceHolderProvider provider;
	
	protected Template() {
		
	}
	
	public Template(PlaceHolderProvider provider) {
		this.provider = provider;
	}
	
	public void setProvider(PlaceHolderProvider provider) {
		this.provider = provider;
	}
	
	/**
	 * A provider must be set first, since the protected constructor leaves it null. With a null
	 * fallback an unknown name fails with an IOException; otherwise the fallback text is used.
	 */
	public void parse(Reader reader, String fallback) throws IOException {
		StringBuilder s = new StringBuilder();
		
		int ch; 
		PlaceHolder ph;
		String name;
		PlaceHolder fallbackPh = null;
		
		if (fallback != null) {
			fallbackPh = new StaticPlaceHolder(fallback);
		}

		while ((ch = reader.read()) >= 0) {			
			switch (ch) {
			case '$':
				while ((ch = reader.read()) == '$') s.append('$');
				if (ch < 0) throw new IOException("unexpected end of file");
				if (ch == '{') {
					name = readUntil(reader, '}');
					ph = provider.getPlaceHolder(name);
					if (ph == null) {
						if (fallbackPh == null) throw new IOException("placeholder '" + name + "' not found");
						ph = fallbackPh;
					}
					
					// A static part is appended into the pending literal buffer now, so it never
					// becomes a separate entry; any other placeholder first flushes the buffer as
					// its own part to keep the order.
					if (ph instanceof StaticPlaceHolder) {
						ph.append(s);
					} else {
						if (s.length() > 0) data.add(new StaticPlaceHolder(s.toString()));
						data.add(ph);
						s.setLength(0);
					}
				} else {
					s.append('$').append((char) ch);
				}
				break;
			default:
				s.append((char) ch);
			}
		}

		if (s.length() > 0) data.add(new StaticPlaceHolder(s.toString()));
	}
	
	public static String parse(String template, PlaceHolderProvider provider, String fallback) throws IOException {
		return parse(new StringReader(template), provider, fallback);
	}
	
	public static String parse(Reader reader, PlaceHolderProvider provider, String fallback) throws IOException {
		StringBuilder s = new StringBuilder();
		
		int ch; 
		PlaceHolder ph;
		String name;
		PlaceHolder fallbackPh = null;
		
		if (fallback != null) {
			fallbackPh = new StaticPlaceHolder(fallback);
		}

		while ((ch = reader.read()) >= 0) {			
			switch (ch) {
			case '$':
				while ((ch = reader.read()) == '$') s.append('$');
				if (ch < 0) throw new IOException("unexpected end of file");
				if (ch == '{') {
					name = readUntil(reader, '}');
					ph = provider.getPlaceHolder(name);
					if (ph == null) {
						if (fallbackPh == null) throw new IOException("placeholder '" + name + "' not found");
						ph = fallbackPh;
					}
					ph.append(s);
				} else {
					s.append('$').append((char) ch);
				}
				break;
			default:
				s.append((char) ch);
			}
		}

		return s.toString();
	}
	
	public void append(Appendable out, Object... customData) throws IOException {
		for (PlaceHolder ph : data) {
			ph.append(out, customData);
		}
	}
	
	public void reset() {
		this.data.clear();
	}
	
	/**
	 * The first endChar ends the name, so "${a{b}" yields the name "a{b"; reaching end of input
	 * before it throws an IOException.
	 */
	private static String readUntil(Reader reader, char endChar) throws IOException {
		int ch;
		StringBuilder s = new StringBuilder();
		while ((ch = reader.read()) >= 0 && ch != endChar) {
			s.append((char) ch);
		}
		
		if (ch < 0) throw new IOException("unexpected end of file");
		
		return s.toString();
	}
}
