/*
 * A list of arbitrary objects with shallow copying, plus a parser that turns an element's
 * list-style text back into string tokens.
 */
package com.lannofen.common.tool.combinaison;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class Combinaison extends ArrayList<Object>
{
	private static final long serialVersionUID = -5410176908357014468L;

	/**
	 * Fills the list with Integers 0 to n - 1, so 3 gives [0, 1, 2]. An int argument selects this
	 * constructor over the varargs one.
	 */
	public Combinaison(int nbElementList)
	{
		super(nbElementList) ;
		for (int item = 0; item < nbElementList; item++)
		{
			add(item);
		}
	}
	
	/**
	 * Null arguments are dropped, so the size can be smaller than elements.length; with no
	 * arguments the list is empty.
	 */
	public Combinaison(Object ... elements)
	{
		super(elements.length) ;
		for (Object element : elements)
		{
			if(element != null)
				add(element) ;
		}
	}
	
	public Combinaison copy()
	{
		// The result is a separate list that shares the same element objects.
		Combinaison	e = (Combinaison)clone() ;
		Collections.copy(e, this) ;
		return	e ;
	}

	public void lister()
	{
		Iterator<Object> it ;

		it = iterator() ;
		while(it.hasNext())
		{
			System.out.println(it.next()) ;
		}
		it = null ;
	}
	
	public List<Object> getObjectList(int index)
	{
		List<Object> objectList = new ArrayList<Object>();
		Object element = get(index);
		// Drops the first and last characters, so "[01, 05]" yields "01" and "05", and "[]" yields
		// an empty list. Text shorter than 2 characters throws.
		int begin = 1;
		int end = element.toString().length() - 1;
		String elementString = element.toString().substring(begin,end);
		StringTokenizer stringToken = new StringTokenizer(elementString, ",");
		
		while(stringToken.hasMoreTokens())
		{
			// the list text separates its items with a comma and a space
			Object ssElement = stringToken.nextToken().trim();
			objectList.add(ssElement);
		}
		
		return objectList;
	}

	// --------------------------------

	static class StringComparator implements Comparator<String>
	{
		public int compare(String o1, String o2)
		{
			return o1.compareTo(o2);
		}
		
		public boolean equals(Object o)
		{
			return this==o;
		}
	} // class StringComparator

}
