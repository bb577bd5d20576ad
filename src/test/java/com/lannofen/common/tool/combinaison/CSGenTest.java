package com.lannofen.common.tool.combinaison;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

public class CSGenTest {

	@Test
	public void combinationsAndArrangements() throws Exception {
		assertEquals(10, new CSGen(new Combinaison("a", "b", "c", "d", "e"), 2).size());
		assertEquals(BigInteger.valueOf(20), CSGen.Tools.A(5, 2));
		assertEquals(BigInteger.valueOf(10), CSGen.Tools.CS(5, 2));
	}
}
