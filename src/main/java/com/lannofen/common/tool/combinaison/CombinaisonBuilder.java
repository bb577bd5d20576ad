/*
 * Simpler variant of the same depth-first selection, with no limit or slices. It works on an array
 * snapshot of the input and returns each selection as an Object[] in rank order.
 */
package com.lannofen.common.tool.combinaison;

import java.util.ArrayList;
import java.util.List;

public class CombinaisonBuilder {
	int nbOfElementByPossibility;
	boolean [] elements;
	int [] liste;
	Object [] objectElementsArray;
	List<Object[]> possibilitiesOfObjectElements;
	boolean orderingIsConsidered = false;
	
	public CombinaisonBuilder(List<?> objectElements, int nbOfElementByPossibility , boolean orderingIsConsidered) {
		this.nbOfElementByPossibility = nbOfElementByPossibility;
		objectElementsArray = objectElements.toArray();
		elements = new boolean[objectElementsArray.length];
		liste = new int[nbOfElementByPossibility];
		this.orderingIsConsidered = orderingIsConsidered;
	}
	
	public List<Object[]> getPossibilitiesOfObjectElements() {
		possibilitiesOfObjectElements = new ArrayList<Object[]>();
		permut(0);
		return possibilitiesOfObjectElements;
	}

	private void permut(int rank) {
		if (rank >= nbOfElementByPossibility) {
			Object [] line = new Object [nbOfElementByPossibility];
			for (int i = 0; i < nbOfElementByPossibility; i++) {
				line[i] = objectElementsArray[liste[i]];
			}
			possibilitiesOfObjectElements.add(line);
			return;
		}
		
		int start = 0;
		if(!orderingIsConsidered && rank > 0) {
			// Unordered selection forces increasing indices, while ordered selection restarts at 0
			// and relies on the elements flags. For 5 items and 2 picks this gives 10 results
			// versus 20.
			start = liste[rank - 1] + 1;
		}

		for (int i = start; i < elements.length; i++) {
			if (!elements[i]) {
				elements[i] = true;
				liste[rank] = i;
				permut(rank + 1);
				// The flag is cleared after the recursion so that sibling branches can use index i
				// again.
				elements[i] = false;
			}
		}
	}

	/**
	 * Prints the 10 unordered pairs from A to E, each preceded by a header line.
	 */
	public static void main(String args[]) {
		List<String> elements = new ArrayList<String>();
		elements.add("A");
		elements.add("B");
		elements.add("C");
		elements.add("D");
		elements.add("E");
		
		CombinaisonBuilder comb = new CombinaisonBuilder(elements, 2, false);

		List<Object[]> res = comb.getPossibilitiesOfObjectElements();
		for (Object[] line : res) {
			System.out.println("\npossibilitée:");
			for (int i = 0; i < line.length; i++) {
				System.out.print("[" + line[i] + "]");
			}
		}
	}
		
}
