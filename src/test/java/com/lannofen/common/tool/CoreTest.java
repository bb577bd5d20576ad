package com.lannofen.common.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannofen.common.tool.collection.MapMerger;
import com.lannofen.common.tool.collection.RefreshableSet;
import com.lannofen.common.tool.combinaison.CombinaisonBuilder;
import com.lannofen.common.tool.html.Table;
import com.lannofen.common.tool.http.URLExtendedDecoder;
import com.lannofen.common.tool.math.Doublet;
import com.lannofen.common.tool.math.Round;
import com.lannofen.common.tool.math.Tools;
import com.lannofen.common.tool.microsoftWord.WordCharConvertor;
import com.lannofen.common.tool.simple.SimpleDouble;
import com.lannofen.common.tool.simple.SimpleGeneric;
import com.lannofen.common.tool.simple.SimpleInteger;
import com.lannofen.common.tool.string.FormatTable;
import com.lannofen.common.tool.string.StringPatternReplacer;
import com.lannofen.common.tool.string.StringTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CoreTest {

	@Test(timeout = 10000)
	public void stringChecksCleanupHashingAndConversions() throws Exception {
		assertTrue(StringUtil.isEmpty("  "));
		assertTrue(StringUtil.hasUpperCase("aB") && StringUtil.hasNumber("a1") && !StringUtil.hasSpecialChar("ab"));
		assertEquals("Hello world", StringUtil.capitalizeFirstLetter("hello world"));
		assertEquals("l''eau", StringUtil.duplicateSimpleQuote("l'eau"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", StringUtil.generateSHA1("abc").toLowerCase());
		assertTrue(StringUtil.cvtStrToBool("Y") && !StringUtil.cvtStrToBool("N"));
		assertEquals("Y", StringUtil.cvtBoolToStr(true));
		assertTrue(BooleanUtil.valueOf(null, true) && !BooleanUtil.valueOf(null));
		assertEquals("**cdef", StringTool.hideBeginning("abcdef", 2, '*'));
		assertEquals("a, b", StringTool.implode(Arrays.asList("a", "b"), ", "));
		assertEquals("eleve", StringTool.withoutDiatrictsAndInLowerCase("Élève"));
		assertEquals("1,3", StringTool.join(new String[] { "1", "3" }, ","));
		assertEquals("1 234,50 €", StringTool.getFormatedAmount(1234.5, "€", "#,##0.00 \u00A4", new Locale("fr")));
		assertEquals(Arrays.asList(1, 2, 3, 5), StringUtil.getValuesFromListAndRange("1-3,5", ",", "-"));
		assertEquals(Arrays.asList(1, 2, 5), StringUtil.getValuesFromListAndRange(" 1 - 2; 5 ", ";", "-"));
		assertEquals("a\uD83D\uDE00b", StringUtil.stripNonValidXMLCharacters("a\uD83D\uDE00\u0001b"));
		assertEquals(Arrays.asList("A"), new ArrayList<String>(StringTool.getAlphabeticalIndexedMap(Arrays.asList("", "Ana")).keySet()));
		final boolean[] closed = new boolean[1];
		try {
			StringTool.getStringFromInputStream(new java.io.InputStream() {
				public int read() throws java.io.IOException {
					throw new java.io.IOException("broken");
				}

				public void close() {
					closed[0] = true;
				}
			}, null);
			throw new AssertionError("the read failure must reach the caller");
		} catch (java.io.IOException expected) {
			assertTrue("the stream is closed on failure", closed[0]);
		}
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("name", "Ana");
		assertEquals("Hi Ana!", StringUtil.replaceDynamicValues(values, "Hi #|name|#!", "#|", "|#"));
		assertEquals("Hi Ana #|open", StringUtil.replaceDynamicValues(values, "Hi #|name|# #|open", "#|", "|#"));
		StringPatternReplacer replacer = new StringPatternReplacer();
		replacer.setPatternValue(StringPatternReplacer.SUPPLIER_CODE, "SUP");
		assertEquals("file-SUP.xml", replacer.replacePattern("file-%S.xml"));
		replacer.setPatternValue(StringPatternReplacer.SUPPLIER_NAME, "%N-%S");
		assertEquals("SUP %N-%S SUP", replacer.replacePattern("%S %N %S"));
		assertEquals("\"quoted\" - dash", WordCharConvertor.replaceMicrosoftWordChar("\u201Cquoted\u201D \u2013 dash"));
	}

	@Test
	public void stringSlips() {
		assertEquals("ef", StringTool.getLastNCharacters("abcdef", 2));
		assertEquals("abcdefghijkl", StringUtil.Iso88591ToUtf8("abcdefghijkl"));
		assertTrue(StringTool.genericToString(new Bean()).contains("- value : 12"));
		assertTrue(ObjectUtil.toString(new Bean()).contains("value -----> 12"));
	}

	public static class Bean {
		private Object value = 12;

		public Object getValue() {
			return value;
		}
	}

	@Test
	public void numbersRoundingAndTuples() throws Exception {
		assertEquals(0.3, NumberUtil.add(0.1, 0.2), 0);
		assertEquals(2.35, NumberUtil.roundUpDouble(2.341, 2), 0);
		assertEquals("1234", NumberUtil.getAmountInCentsWithoutPonctuation(12.34));
		assertEquals("1100", NumberUtil.getAmountInCentsWithoutPonctuation(10.999));
		assertEquals(1.01, NumberUtil.formatAndRoundDouble(1.005, 2), 0);
		assertEquals(123456.79, NumberUtil.add(123456.78, 0.01), 0);
		assertEquals(123456.78, NumberUtil.substract(123456.79, 0.01), 0);
		assertEquals(0.1, NumberUtil.substract(1.0, 0.9), 0);
		assertEquals(191.51, Round.roundPriceWithNDecimal(191.505586, 2), 0);
		assertEquals(0, Round.roundPriceWithNDecimal(0.4, 0), 0);
		assertEquals(10, Round.roundPriceWithNDecimal(5, -1), 0);
		assertEquals(0, Round.roundPriceWithNDecimal(5, -2), 0);
		assertEquals(-191.6, Round.roundPriceWithNDecimal(new java.math.BigDecimal("-191.55"), 1).doubleValue(), 0);
		assertEquals(1, Round.roundPriceWithNDecimalCeiling(0.3, 0), 0);
		SimpleDouble total = new SimpleDouble();
		total.addValue(2.5);
		assertEquals(Double.valueOf(2.5), total.getValue());
		SimpleInteger count = new SimpleInteger();
		count.addValue(2);
		assertEquals(2, count.intValue());
		SimpleGeneric<Integer> generic = new SimpleGeneric<Integer>(5);
		generic.addValue(2);
		generic.substractValue(1.0);
		assertEquals(Integer.valueOf(6), generic.getValue());
		assertEquals(20.0, NumberUtil.computeTvaRate(100, 120), 0.001);
		assertEquals(Arrays.asList(2, 3, 4), NumberUtil.getAllIntBetweenTwoValues(2, 4));
		assertEquals(1.24, NumberUtilV2.roundUp(1.231, 2), 0);
		assertEquals(12.35, Round.roundAtNearestWithTwoDigits(12.345), 0);
		assertEquals(Integer.valueOf(6), Tools.PGCD(12, 18));
		assertEquals(Integer.valueOf(36), Tools.ppcm(12, 18));
		assertEquals(Integer.valueOf(4), Tools.maxInteger(new Integer[] { 4 }));
		assertTrue(Tools.luhnCheck("4111111111111111") && !Tools.luhnCheck("4111111111111112"));
		assertEquals(new Doublet<String, Integer>("a", 1), new Doublet<String, Integer>("a", 1));
		Pair<String, Integer> pair = new Pair<String, Integer>("k", 2);
		assertEquals("k", pair.getKey());
		SimpleInteger counter = new SimpleInteger(1);
		counter.addValue(2);
		assertEquals(3, counter.intValue());
	}

	@Test
	public void mapsBuildSortCleanMergeAndEquality() throws Exception {
		Map<String, Integer> scores = new HashMap<String, Integer>();
		scores.put("b", 2);
		scores.put("a", 3);
		scores.put("c", 1);
		assertEquals(Arrays.asList("c", "b", "a"), new ArrayList<String>(MapUtil.sortByValue(scores).keySet()));
		Map<String, String> dirty = new HashMap<String, String>();
		dirty.put("empty", " ");
		dirty.put("zero", "0.0");
		dirty.put("hundred", "100");
		dirty.put("name", "Ana");
		Map<String, String> clean = MapUtil.cleanMap(dirty, true);
		assertEquals(2, clean.size());
		assertEquals("Ana", clean.get("name"));
		assertEquals("100", clean.get("hundred"));
		Map<String, List<Integer>> merged = new HashMap<String, List<Integer>>();
		Map<String, List<Integer>> left = new HashMap<String, List<Integer>>();
		left.put("x", new ArrayList<Integer>(Arrays.asList(1)));
		Map<String, List<Integer>> right = new HashMap<String, List<Integer>>();
		right.put("x", new ArrayList<Integer>(Arrays.asList(2)));
		right.put("y", new ArrayList<Integer>(Arrays.asList(3)));
		MapMerger.mergeMap(left, right, merged);
		assertEquals(Arrays.asList(1, 2), merged.get("x"));
		assertEquals("the caller's collection is kept", Arrays.asList(1), left.get("x"));
		assertEquals(2, merged.size());
		assertTrue(ObjectUtil.equalsOrNull(null, null) && ComparatorUtils.areEquals("A", "a", true));
		Map<Integer, List<String>> byLength = MapUtil.buildMap(Arrays.asList("ab", "cd", "e"), new MapUtil.Mapper<Integer, String>() {
			public Integer getKey(String item) {
				return item.length();
			}
		});
		assertEquals(Arrays.asList("ab", "cd"), byLength.get(2));
	}

	@Test
	public void refreshableSetReloadsItsValues() throws Exception {
		final AtomicInteger calls = new AtomicInteger();
		RefreshableSet<Integer> set = new RefreshableSet<Integer>(50L, () -> Arrays.asList(calls.incrementAndGet()));
		assertTrue(set.contains(1));
		java.util.Iterator<Integer> walk = set.iterator();
		Thread.sleep(120);
		assertFalse(set.contains(1));
		assertEquals("a refresh does not break a walk", Integer.valueOf(1), walk.next());
		assertTrue(set.contains(2));
		set.removeAll(Arrays.asList(2, 7));
		assertTrue(set.isEmpty());
	}

	@Test
	public void combinationsGridsAndCollections() {
		List<Object[]> pairs = new CombinaisonBuilder(Arrays.asList("A", "B", "C"), 2, false).getPossibilitiesOfObjectElements();
		assertEquals(3, pairs.size());
		assertEquals(6, new CombinaisonBuilder(Arrays.asList("A", "B", "C"), 2, true).getPossibilitiesOfObjectElements().size());
		Table table = new Table(2);
		table.fillContent(new ArrayList<String>(Arrays.asList("d", "a", "c", "b")));
		assertEquals(2, table.getColSize());
		FormatTable<String> grid = new FormatTable<String>(2, String.CASE_INSENSITIVE_ORDER, FormatTable.SORT_ON_ROW);
		grid.fillContent(new ArrayList<String>(Arrays.asList("c", "a", "b")));
		assertEquals("a", grid.getCell(0, 0));
		FormatTable<String> empty = new FormatTable<String>(2, String.CASE_INSENSITIVE_ORDER, FormatTable.SORT_ON_COLUMN);
		empty.fillContent(new ArrayList<String>());
		assertEquals("", empty.toString());
		assertEquals("&pound;", com.lannofen.common.tool.html.HtmlExpression.getCurrencyHtmlCode("gbp"));
		assertEquals("CHF", com.lannofen.common.tool.html.HtmlExpression.getCurrencyHtmlCode("CHF"));
		List<com.lannofen.common.tool.html.CheckBoxElement> boxes = Arrays.asList(new com.lannofen.common.tool.html.CheckBoxElement("1", "One", true));
		List<com.lannofen.common.tool.html.CheckBoxElement> copies = com.lannofen.common.tool.html.CheckBoxElement.clone(boxes);
		copies.get(0).setIsSelected(false);
		assertTrue(boxes.get(0).getIsSelected());
		assertEquals("/var/www", com.lannofen.common.tool.path.PathUtils.getLocalApachePath());
		assertTrue(CollectionUtil.isEmpty(null));
		List<String> names = new ArrayList<String>(Arrays.asList("b", "ECOM_CONSUMER_GENDER", "A", "ECOM_CONSUMERID", "c"));
		CollectionUtil.sortIgnoreCase(names);
		assertEquals(Arrays.asList("A", "b", "c", "ECOM_CONSUMERID", "ECOM_CONSUMER_GENDER"), names);
	}

	@Test
	public void htmlEntities() {
		assertEquals("a < b & \u00e9", URLExtendedDecoder.unescape("a &lt; b &amp; &eacute;"));
		assertEquals("a &lt; b &amp; &eacute;", URLExtendedDecoder.escape("a < b & \u00e9"));
		assertEquals("Caf\u00e9 ok", StringTool.wipeOutHtml("<b>Caf&eacute;</b> ok"));
	}
}
