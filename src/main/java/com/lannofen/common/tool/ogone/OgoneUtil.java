/*
 * Checks and builds SHA signatures for a payment provider's request and feedback parameters. Each
 * method sorts parameter names case-insensitively and appends NAME=value followed by the secret
 * key for every non-empty value. It then hashes the whole concatenation. The two verification
 * methods keep only names listed in feedbackParams and compare the hash with the SHASIGN
 * parameter. main runs the SHA-1 check on a sample map.
 */
package com.lannofen.common.tool.ogone;

import com.lannofen.common.tool.CollectionUtil;
import com.lannofen.common.tool.MapUtil;
import com.lannofen.common.tool.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OgoneUtil {

	
	/**
	 * Upper-case names that take part in the feedback signature; SHASIGN is not among them, so the
	 * signature never hashes itself.
	 */
	private static final List<String> feedbackParams = new ArrayList<String>(21);
	
	static {
		feedbackParams.add("STATUS");
		feedbackParams.add("PAYID");
		feedbackParams.add("ORDERID");
		feedbackParams.add("NCERROR");
		feedbackParams.add("ACCEPTANCE");
		feedbackParams.add("ALIAS");
		feedbackParams.add("AMOUNT");
		feedbackParams.add("BIN");
		feedbackParams.add("BRAND");
		feedbackParams.add("CARDNO");
		feedbackParams.add("CN");
		feedbackParams.add("COMPLUS");
		feedbackParams.add("CURRENCY");
		feedbackParams.add("ECI");
		feedbackParams.add("ED");
		feedbackParams.add("FXAMOUNT");
		feedbackParams.add("FXCURRENCY");
		feedbackParams.add("IP");
		feedbackParams.add("PM");
		feedbackParams.add("SUBBRAND");
		feedbackParams.add("TRXDATE");
		feedbackParams.add("IPCTY");
		feedbackParams.add("CCCTY");
		feedbackParams.add("CVCCHECK");
		feedbackParams.add("AAVCHECK");
		feedbackParams.add("VC");
		feedbackParams.add("AAVZIP");
		feedbackParams.add("AAVADDRESS");
	}
	
	public static boolean paramsWereNotAltered(Map<String, String[]> parameterMap, String shaOutKey) {
		
		// With STATUS=9, PAYID=123 and key K the string is PAYID=123KSTATUS=9K, because sorting
		// puts PAYID first and the key follows every pair.
		List<String> sortedParams = new ArrayList<String>(parameterMap.keySet());
		CollectionUtil.sortIgnoreCase(sortedParams);
		StringBuilder paramsToHash = new StringBuilder();
		String value = null;
		for (String name: sortedParams) {
			// Names are matched upper-cased, so orderID is accepted as ORDERID and written as
			// ORDERID in the hashed string.
			if (!StringUtil.isEmpty(name) && feedbackParams.contains(name.toUpperCase())) {
				// Only the first value of a multi-valued parameter is signed.
				value = parameterMap.get(name)[0];
				if (!StringUtil.isEmpty(value)) {
					paramsToHash.append(name.toUpperCase());
					paramsToHash.append("=");
					paramsToHash.append(value);
					paramsToHash.append(shaOutKey);
				}
			}
		}
		String hashedParams = StringUtil.generateSHA512(paramsToHash.toString());
		// A request without SHASIGN makes get return null, and the index then throws
		// NullPointerException.
		String shaSign = parameterMap.get("SHASIGN")[0];
		// String.equals is case-sensitive, so the incoming SHASIGN must use the same letter case
		// as the generated hash.
		return hashedParams.equals(shaSign);
	}
	
	public static boolean paramsWereNotAltered2(Map<String, String> parameterMap, String shaOutKey) {
		
		List<String> sortedParams = new ArrayList<String>(parameterMap.keySet());
		CollectionUtil.sortIgnoreCase(sortedParams);
		StringBuilder paramsToHash = new StringBuilder();
		String value = null;
		for (String name: sortedParams) {
			if (!StringUtil.isEmpty(name) && feedbackParams.contains(name.toUpperCase())) {
				value = parameterMap.get(name);
				if (!StringUtil.isEmpty(value)) {
					paramsToHash.append(name.toUpperCase());
					paramsToHash.append("=");
					paramsToHash.append(value);
					paramsToHash.append(shaOutKey);
				}
			}
		}

		// Built the same way as in paramsWereNotAltered, but from single values and hashed with
		// SHA-1.
		String hashedParams = StringUtil.generateSHA1(paramsToHash.toString());
		System.out.println(hashedParams);
		String shaSign = parameterMap.get("SHASIGN");
		System.out.println(shaSign);
		
		return hashedParams.equals(shaSign);
	}
	
	
	public static String getGeneratedSHA1(Map<String, String> parameterMap, String secretKey, List<String> notInRequest) {
		
		if (!MapUtil.isEmpty(parameterMap)) {
			StringBuilder str = new StringBuilder();
			List<String> sortedParams = new ArrayList<String>(parameterMap.keySet());
			// Names in notInRequest are removed by exact, case-sensitive match before sorting;
			// unlike the verification methods, every other key is signed whatever its name.
			if (!CollectionUtil.isEmpty(notInRequest)) {
				for (String notKey: notInRequest) {
					if (sortedParams.contains(notKey)) {
						sortedParams.remove(notKey);
					}
				}
			}
			CollectionUtil.sortIgnoreCase(sortedParams);
			
			for (String key: sortedParams) {
				if (parameterMap.containsKey(key) && !StringUtil.isEmpty(parameterMap.get(key))) {
					String entry = parameterMap.get(key);
					str.append(key.toUpperCase());
					str.append("=");
					str.append(entry);
					str.append(secretKey);
				}
			}
			return StringUtil.generateSHA1(str.toString());
		}
		// An empty map gives null instead of a hash.
		return null;
	}
	
	public static void main(String[] args) {
		Map<String,String>parameterMap = new HashMap<String, String>();
		parameterMap.put("orderID", "TESTA1L2MLVHNF9");
		parameterMap.put("NCERROR", "0");
		parameterMap.put("STATUS", "9");
		parameterMap.put("PAYID", "3214419865");
		parameterMap.put("SHASIGN", "AF6C20D9EFAADB39A33CF461036E43CCF81F08D6");
		boolean equals = paramsWereNotAltered2(parameterMap, "SHA_OUT_KEY_PLACEHOLDER");
		System.out.print(equals);
	}
}
