/*
 * Checks CSGen on five elements: choosing two gives ten combinations with a and b first, a null
 * universe fails with its parameter message, and the helpers give A(5,2) and CS(5,2).
 */
package com.lannofen.common.tool.combinaison;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

public class CSGenTest {

	@Test
	public void combinationsAndArrangements() throws Exception {
		CSGen pairs = new CSGen(new Combinaison("a", "b", "c", "d", "e"), 2);
		assertEquals(10, pairs.size());
		assertEquals(java.util.Arrays.asList("a", "b"), pairs.getCombinaison().getObjectList(0));
		try {
			new CSGen(null, 1);
			throw new AssertionError("a missing universe is a parameter error");
		} catch (Exception expected) {
			assertEquals("Mauvais parametres...", expected.getMessage());
		}
		// Ordered pairs: 5 * 4 = 20; unordered ones divide that by 2, giving 10.
		assertEquals(BigInteger.valueOf(20), CSGen.Tools.A(5, 2));
		assertEquals(BigInteger.valueOf(10), CSGen.Tools.CS(5, 2));
	}
}
