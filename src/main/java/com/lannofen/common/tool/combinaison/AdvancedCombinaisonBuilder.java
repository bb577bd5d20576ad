/*
 * Lists every way of picking nbOfElementByPossibility items from a copy of the input list, using a
 * depth-first recursion that fills one rank at a time. liste holds the index chosen at each rank,
 * and elements marks which indices are taken. Both are restored after each branch. Without
 * sub-list sizes, each rank starts after the previous index (combinations), unless ordering counts
 * (permutations). With sizes, each rank scans only its own consecutive slice. Each call to
 * getPossibilitiesOfObjectElements rebuilds the results from scratch.
 */
package com.lannofen.common.tool.combinaison;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Construit les combinaisons de nbOfElementByPossibility éléments pris dans objectElementsList.
 * Si subElementsSizeList est fourni, la liste de départ est vue comme une suite de sous-listes
 * consécutives et chaque rang prend son élément dans sa propre sous-liste.
 * limit (si > 0) borne le nombre d'éléments candidats (par sous-liste le cas échéant).
 */
public class AdvancedCombinaisonBuilder<T> {
	private static final Logger logger = Logger.getLogger(AdvancedCombinaisonBuilder.class);

	private int nbOfElementByPossibility;
	private List<Integer> subElementsSizeList;
	private boolean[] elements;
	private int[] liste;
	private List<T> objectElementsList;
	private List<List<T>> possibilitiesOfObjectElements;
	private boolean orderingIsConsidered = false;
	private int limit = -1;

	public AdvancedCombinaisonBuilder(List<T> objectElementsList, int nbOfElementByPossibility, boolean orderingIsConsidered) {
		this(objectElementsList, nbOfElementByPossibility, orderingIsConsidered, null, -1);
	}

	public AdvancedCombinaisonBuilder(List<T> objectElementsList, int nbOfElementByPossibility, List<Integer> subElementsSizeList) {
		this(objectElementsList, nbOfElementByPossibility, false, subElementsSizeList, -1);
	}

	public AdvancedCombinaisonBuilder(List<T> objectElementsList, int nbOfElementByPossibility, boolean orderingIsConsidered, int limit) {
		this(objectElementsList, nbOfElementByPossibility, orderingIsConsidered, null, limit);
	}

	public AdvancedCombinaisonBuilder(List<T> objectElementsList, int nbOfElementByPossibility, List<Integer> subElementsSizeList, int limit) {
		this(objectElementsList, nbOfElementByPossibility, false, subElementsSizeList, limit);
	}

	private AdvancedCombinaisonBuilder(List<T> objectElementsList, int nbOfElementByPossibility, boolean orderingIsConsidered, List<Integer> subElementsSizeList,
			int limit) {
		this.nbOfElementByPossibility = nbOfElementByPossibility;
		this.objectElementsList = new ArrayList<T>(objectElementsList);
		// When no sizes are given, a non-negative limit below the pick count is raised to that
		// count, so every rank can still be filled; for example, limit 2 with 3 picks becomes 3. A
		// negative limit, or 0 with sizes, sets no bound, because getStop only applies limit > 0.
		this.limit = (limit >= 0 && subElementsSizeList == null && limit < nbOfElementByPossibility) ? nbOfElementByPossibility : limit;

		elements = new boolean[objectElementsList.size()];
		liste = new int[nbOfElementByPossibility];
		this.orderingIsConsidered = orderingIsConsidered;

		if (subElementsSizeList != null && !subElementsSizeList.isEmpty()) {
			if (subElementsSizeList.size() == nbOfElementByPossibility) {
				this.subElementsSizeList = new ArrayList<Integer>(subElementsSizeList);
			} else {
				// The field stays null here, so the builder falls back to plain selection over the
				// whole list.
				logger.error("CombinaisonBuilder : subElementsSizeList size must be equals to nbOfElementByPossibility. Ignoring subElementsSizeList.");
			}
		}
	}

	public List<List<T>> getPossibilitiesOfObjectElements() {
		possibilitiesOfObjectElements = new ArrayList<List<T>>();
		permut(0);
		return possibilitiesOfObjectElements;
	}

	private void permut(int rank) {
		// All ranks are filled, so the indices are mapped back to objects in rank order. With zero
		// picks this is reached at once and yields one empty line.
		if (rank >= nbOfElementByPossibility) {
			List<T> line = new ArrayList<T>(nbOfElementByPossibility);
			for (int i = 0; i < nbOfElementByPossibility; i++) {
				line.add(objectElementsList.get(liste[i]));
			}
			possibilitiesOfObjectElements.add(line);
			return;
		}

		int start = 0;
		// Ordered selection without sizes restarts every rank at 0, relying only on the elements
		// flags to avoid reusing an index.
		if (rank > 0 && (!orderingIsConsidered || subElementsSizeList != null)) {
			start = getStart(rank);
		}

		int stop = getStop(start, rank);

		for (int i = start; i < stop; i++) {
			if (!elements[i]) {
				elements[i] = true;
				liste[rank] = i;
				permut(rank + 1);
				elements[i] = false;
			}
		}
	}

	private int getStart(int rank) {
		// Without sizes this forces strictly increasing indices, so each set appears once. With
		// sizes, start is the sum of the earlier slice sizes: sizes 14, 12, 12, 12 give rank 1
		// offset 14 and rank 3 offset 38.
		int start = liste[rank - 1] + 1;
		if (subElementsSizeList != null) {
			start = 0;
			for (int i = 0; i < rank; i++) {
				start += subElementsSizeList.get(i);
			}
		}
		return start;
	}

	private int getStop(int start, int rank) {
		// The stop is exclusive. A positive limit caps what each slice offers, or the whole pool
		// when there are no sizes; in the demo, limit 6 makes rank 1 scan indices 14 to 19.
		int stop = elements.length;
		if (subElementsSizeList != null) {
			int subSize = subElementsSizeList.get(rank);
			if (limit > 0 && limit < subSize) {
				subSize = limit;
			}
			stop = start + subSize;
		} else if (limit > 0 && stop > limit) {
			stop = limit;
		}
		return stop;
	}
	
	
	/**
	 * Builds 50 labels in slices of 14, 12, 12 and 12, then takes one label from the first 6 of
	 * each slice, printing 6^4 = 1296 lines.
	 */
	public static void main(String[] args) {
		List<String> elements = new ArrayList<String>();
		for (int i = 0; i < 14; i++) {
			elements.add(String.format("%02d", i));
		}
		for (int i = 0; i < 12; i++) {
			elements.add(String.format("%02d", i));
		}		
		for (int i = 0; i < 12; i++) {
			elements.add(String.format("%02d", i));
		}
		for (int i = 0; i < 12; i++) {
			elements.add(String.format("%02d", i));
		}

		List<Integer> sizeList = new ArrayList<Integer>();
		sizeList.add(14);
		sizeList.add(12);
		sizeList.add(12);
		sizeList.add(12);
		
		AdvancedCombinaisonBuilder<String> comb = new AdvancedCombinaisonBuilder<String>(elements, 4, sizeList, 6);

		List<List<String>> res = comb.getPossibilitiesOfObjectElements();
		for (List<String> line : res) {
			for (int i = 0; i < line.size(); i++) {
				System.out.print("[" + line.get(i) + "]");
			}
			System.out.println();
		}
		System.out.println("size: " + res.size());
	}
	
}
