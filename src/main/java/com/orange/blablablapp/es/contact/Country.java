/*
 * Holds static lookup tables that link two-letter country IDs to international dialing codes,
 * display-name string resources and flag drawables, plus the methods that read them.
 * getAllCountries walks the ID-to-dial-code table, resolves each ID's name through a Context,
 * emits one SpinnerItem per dial code and sorts the list by that name. getCountryIdFromNumber goes
 * the other way: it normalizes a phone number with NumberUtil and matches the number's longest
 * leading digits against a separate prefix-to-ID table. All state lives in four private static
 * HashMaps that the static initializers fill when the class loads and that the methods here only
 * read.
 */
package com.orange.blablablapp.es.contact;

import android.content.Context;
import android.util.Log;

import com.orange.blablablapp.es.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Static-only helper with no instance state. Java runs the field initializers and static blocks
 * below in textual order, so the dial table, the prefix table, the name table and then the flag
 * table are all filled before any outside caller can reach a static method. The four tables are
 * kept separately, and an ID may appear in some of them and not in others; each lookup method
 * handles a missing key in its own way.
 */
public class Country {
	
	/**
	 * Log tag for the warnings written when an ID has no name or flag entry.
	 */
	private static final String TAG = "Country";
    /**
     * Country ID to string resource ID, created here and filled by the third static block.
     * getCountryNameFromCountryID is its only reader; an ID without an entry is shown as the raw
     * ID.
     */
    private static HashMap<String, Integer> countryNameResources = new HashMap<String, Integer>();
    /**
     * Country ID to drawable resource ID. It stays null until the last static block assigns it,
     * which is safe only because that block runs during class initialization, before
     * getFlagResourceFromCountryId can run.
     */
    private static HashMap<String, Integer> countryFlagResources;

	/**
	 * Builds the list for a country picker. It gives one SpinnerItem per dial code rather than one
	 * per country, so an ID with several codes appears several times: "DO" yields three items
	 * (1809, 1829, 1849) and "VA" yields two (379 and 39). IDs that share a code, such as "US" and
	 * "CA" with 1, each get their own item. A new list is built and sorted on every call, and the
	 * Context is needed only to resolve display names.
	 */
	public static ArrayList<SpinnerItem> getAllCountries(Context c) {
		ArrayList<SpinnerItem> clist = new ArrayList<SpinnerItem>();
		// The keys of dialCodeByCountryId decide which countries are listed; IDs found only in the
		// prefix, name or flag tables, such as "DG", never appear here. HashMap gives no iteration
		// order, which is why the result is sorted afterwards.
		for (Object cISO : dialCodeByCountryId.keySet()) {
			String countryCodeName = cISO.toString();
			// Falls back to the bare ID, for example "AC" staying "AC", if the name table has no
			// entry, so every item still gets a non-null label.
			String countryName =  getCountryNameFromCountryID(countryCodeName, c);
			// Cannot return null here, because the ID comes from the same map that
			// getInternationalDialCodes reads.
			String countryCode[] = getInternationalDialCodes(countryCodeName);
			for (int i=0; i<countryCode.length; i++) {
				// Each code string is parsed as a decimal number, so "1242" becomes 1242. A code
				// with a space or other non-digit would make Integer.valueOf throw
				// NumberFormatException and fail the whole list, which is why the table stores
				// codes as bare digits separated only by commas.
				clist.add(new SpinnerItem(countryName, Integer.valueOf(countryCode[i]), countryCodeName));	
			}					
		}
		// Sorts in place by display name. Collections.sort is stable, so the items of one ID keep
		// the order of its codes, for example 1787 before 1939 for "PR".
		Collections.sort(clist, new Comparator<SpinnerItem>() {
            public int compare(SpinnerItem s1, SpinnerItem s2)
            {
                // String.compareTo compares UTF-16 code units, so the order is case-sensitive and
                // not locale-aware; a name that starts with an accented capital sorts after every
                // name that starts with a plain capital Z.
                return s1.getCountry().compareTo(s2.getCountry());
            }
        });
		return clist;
	}
	
	/**
	 * Convenience form that treats the input as free-form, so non-digit characters are stripped
	 * before the prefix lookup.
	 */
	public static String getCountryIdFromNumber(String number){
		return getCountryIdFromNumber(number, false);
	}
	
	
	/**
	 * Maps a phone number to a country ID by longest prefix. With internationallyCompliant false
	 * the number is first reduced by NumberUtil.stripNonDigits; in both cases
	 * NumberUtil.stripInternationalPrefix runs next. The remaining leading digits are then tried
	 * against countryCodeToCountryIdentificationCode from nine digits down to one. The result may
	 * name a country that has no dial-code, name or flag entry, such as "XE" or "IP", and callers
	 * must also handle null.
	 */
	public static String getCountryIdFromNumber(String number, boolean internationallyCompliant) {
		// When the caller marks the number as already compliant, the stripping of non-digits is
		// skipped and the string goes to stripInternationalPrefix exactly as given.
		if (!internationallyCompliant) {
			number = NumberUtil.stripNonDigits(number);			
		}
		// Runs on both paths, so the lookup always works on what stripInternationalPrefix returns;
		// the parameter is reassigned and the caller's string is left untouched.
		number = NumberUtil.stripInternationalPrefix(number);

		// Longest matching prefix wins
		for (int i = 9; i > 0; i--) {
			// Skips lengths that the number cannot supply, so substring never runs past the end.
			// An empty number skips all nine lengths and falls through to the null return.
			if (number.length() < i) {
				continue;
			}

			// Only leading digits are tried; a country code is never searched for in the middle of
			// the number.
			String part = number.substring(0, i);
			String result = countryCodeToCountryIdentificationCode.get(part);
			
			// The first hit is the longest matching key, so a specific entry beats a shorter one.
			// For "14165551234", i=4 gives "1416", which maps to "CA" before "1" (US) is reached;
			// for "86612345" the 5-digit "86612" misses, i=3 "866" gives "TW", and "86" (CN) is
			// never tried.
			if (result != null) {
				return result;
			}
		}

		// No prefix of length 1 to 9 matched, so callers must handle a null country ID.
		return null;
	}
	
	/**
	 * Returns the localized name for an ID when the name table has it, and otherwise the ID itself
	 * after logging a warning. A null ID is also handled, because HashMap accepts null as a key:
	 * the lookup misses, "Unknown countryId:null" is logged and null is returned.
	 */
	public static String getCountryNameFromCountryID(String countryId, Context c){
		// The result is used only for the null check; the same value is fetched again on the next
		// line.
		Integer id = countryNameResources.get(countryId);
		if (id!=null){
			// Context.getString throws Resources.NotFoundException if the stored integer does not
			// name a string resource in the running package, so every raw number in the name table
			// must be a valid string ID.
			countryId = c.getString(countryNameResources.get(countryId));
		} else {
			// An unknown ID is not an error here; the caller receives the unchanged ID, such as
			// "IP" or "XE", and can still show it.
			Log.w(TAG, "Unknown countryId:"+countryId);
		}
		return countryId;
	}
	
	/**
	 * Returns a drawable ID for an ID's flag and never returns null. A null ID returns the default
	 * value 2130838880 without logging. An ID missing from the flag table, such as "AC" or "XE",
	 * logs a warning and returns the same default. Several table entries store that same default,
	 * so those IDs get it with no warning.
	 */
	public static Integer getFlagResourceFromCountryId(String countryId){
		// Default result used when no specific flag is found.
		Integer id = 2130838880;
		if (countryId!=null){
			// A key that is present always has a non-null value in the shown table, so a null
			// result here means the ID is absent.
			id = countryFlagResources.get(countryId);
			if(id==null){
				Log.w(TAG, "Unknown countryId: "+countryId);
				// Resets the null result from the lookup so the Integer return value is never null
				// and callers can unbox it safely.
				id = 2130838880;
			}
		} 
		return id;
	}
	
	/**
	 * Splits the stored comma-separated entry into separate code strings, for example "PR" gives
	 * {"1787", "1939"} and "ES" gives {"34"}. It returns null for an ID without an entry, so a
	 * caller outside getAllCountries must check for null before reading the array.
	 */
	public static String[] getInternationalDialCodes(String countryId){
		String result = dialCodeByCountryId.get(countryId);
		if(result!=null){
			// Single-code entries skip the split and are returned as a one-element array.
			if(!result.contains(",")){
				return new String[]{result};
			} else {
				// Splits on the bare comma, so the table must not put spaces around commas; "1787,
				// 1939" would give " 1939", which Integer.valueOf in getAllCountries cannot parse.
				String[] dialCodes = result.split(",");
				String[] resultArray = new String[dialCodes.length];
				for (int i=0; i<dialCodes.length; i++){
					resultArray[i] = dialCodes[i];
				}
				return resultArray;
			}
		} else {
		
			// Reached for unknown IDs and for null, since HashMap.get(null) simply misses.
			return null;
		}
	}

	/**
	 * Country ID to dial codes, where an entry may hold several codes joined by commas. This table
	 * drives getAllCountries and getInternationalDialCodes and is not read by
	 * getCountryIdFromNumber. It must be created before the static block below fills it, because
	 * Java runs field initializers and static blocks in the order they appear.
	 */
	private static final HashMap<String, String> dialCodeByCountryId = new HashMap<String, String>();
	static {
		// The same code may be listed under several IDs; "US" and "CA" both hold 1, so the picker
		// shows two items with code 1 under different names.
		dialCodeByCountryId.put("US", "1");
		dialCodeByCountryId.put("CA", "1");
		dialCodeByCountryId.put("BS", "1242");
		dialCodeByCountryId.put("BB", "1246");
		dialCodeByCountryId.put("AI", "1264");
		dialCodeByCountryId.put("AG", "1268");
		dialCodeByCountryId.put("VG", "1284");
		dialCodeByCountryId.put("VI", "1340");
		dialCodeByCountryId.put("KY", "1345");
		dialCodeByCountryId.put("BM", "1441");
		dialCodeByCountryId.put("GD", "1473");
		dialCodeByCountryId.put("TC", "1649");
		dialCodeByCountryId.put("MS", "1664");
		dialCodeByCountryId.put("MP", "1670");
		dialCodeByCountryId.put("GU", "1671");
		dialCodeByCountryId.put("AS", "1684");
		dialCodeByCountryId.put("LC", "1758");
		dialCodeByCountryId.put("DM", "1767");
		dialCodeByCountryId.put("VC", "1784");
		// Two codes give two SpinnerItems for this ID in getAllCountries.
		dialCodeByCountryId.put("PR", "1787,1939");
		// Three codes give three SpinnerItems, all labeled with the same resolved name.
		dialCodeByCountryId.put("DO", "1809,1829,1849");
		dialCodeByCountryId.put("TT", "1868");
		dialCodeByCountryId.put("KN", "1869");
		dialCodeByCountryId.put("JM", "1876");
		dialCodeByCountryId.put("EG", "20");
		dialCodeByCountryId.put("MA", "212");
		dialCodeByCountryId.put("DZ", "213");
		dialCodeByCountryId.put("TN", "216");
		dialCodeByCountryId.put("LY", "218");
		dialCodeByCountryId.put("GM", "220");
		dialCodeByCountryId.put("SN", "221");
		dialCodeByCountryId.put("MR", "222");
		dialCodeByCountryId.put("ML", "223");
		dialCodeByCountryId.put("GN", "224");
		dialCodeByCountryId.put("CI", "225");
		dialCodeByCountryId.put("BF", "226");
		dialCodeByCountryId.put("NE", "227");
		dialCodeByCountryId.put("TG", "228");
		dialCodeByCountryId.put("BJ", "229");
		dialCodeByCountryId.put("MU", "230");
		dialCodeByCountryId.put("LR", "231");
		dialCodeByCountryId.put("SL", "232");
		dialCodeByCountryId.put("GH", "233");
		dialCodeByCountryId.put("NG", "234");
		dialCodeByCountryId.put("TD", "235");
		dialCodeByCountryId.put("CF", "236");
		dialCodeByCountryId.put("CM", "237");
		dialCodeByCountryId.put("CV", "238");
		dialCodeByCountryId.put("ST", "239");
		dialCodeByCountryId.put("GQ", "240");
		dialCodeByCountryId.put("GA", "241");
		dialCodeByCountryId.put("CG", "242");
		dialCodeByCountryId.put("CD", "243");
		dialCodeByCountryId.put("AO", "244");
		dialCodeByCountryId.put("GW", "245");
		// "AC" has a dial code and a name entry but no flag entry, so its flag lookup logs a
		// warning and returns the default value.
		dialCodeByCountryId.put("AC", "247");
		dialCodeByCountryId.put("SC", "248");
		dialCodeByCountryId.put("SD", "249");
		dialCodeByCountryId.put("RW", "250");
		dialCodeByCountryId.put("ET", "251");
		dialCodeByCountryId.put("SO", "252");
		dialCodeByCountryId.put("DJ", "253");
		dialCodeByCountryId.put("KE", "254");
		dialCodeByCountryId.put("TZ", "255");
		dialCodeByCountryId.put("UG", "256");
		dialCodeByCountryId.put("BI", "257");
		dialCodeByCountryId.put("MZ", "258");
		dialCodeByCountryId.put("ZM", "260");
		dialCodeByCountryId.put("MG", "261");
		// "RE" and the next entry, "YT", share 262. In the prefix table 262 resolves to "RE", and
		// "YT" is chosen only for the longer prefixes 262269 and 262639.
		dialCodeByCountryId.put("RE", "262");
		dialCodeByCountryId.put("YT", "262");
		dialCodeByCountryId.put("ZW", "263");
		dialCodeByCountryId.put("NA", "264");
		dialCodeByCountryId.put("MW", "265");
		dialCodeByCountryId.put("LS", "266");
		dialCodeByCountryId.put("BW", "267");
		dialCodeByCountryId.put("SZ", "268");
		dialCodeByCountryId.put("KM", "269");
		// A two-digit code; entries in this table are not padded to any fixed length.
		dialCodeByCountryId.put("ZA", "27");
		dialCodeByCountryId.put("SH", "290");
		dialCodeByCountryId.put("ER", "291");
		dialCodeByCountryId.put("AW", "297");
		dialCodeByCountryId.put("FO", "298");
		dialCodeByCountryId.put("GL", "299");
		dialCodeByCountryId.put("GR", "30");
		dialCodeByCountryId.put("NL", "31");
		dialCodeByCountryId.put("BE", "32");
		dialCodeByCountryId.put("FR", "33");
		dialCodeByCountryId.put("ES", "34");
		dialCodeByCountryId.put("GI", "350");
		dialCodeByCountryId.put("PT", "351");
		dialCodeByCountryId.put("LU", "352");
		dialCodeByCountryId.put("IE", "353");
		dialCodeByCountryId.put("IS", "354");
		dialCodeByCountryId.put("AL", "355");
		dialCodeByCountryId.put("MT", "356");
		dialCodeByCountryId.put("CY", "357");
		dialCodeByCountryId.put("FI", "358");
		dialCodeByCountryId.put("BG", "359");
		dialCodeByCountryId.put("HU", "36");
		dialCodeByCountryId.put("LT", "370");
		dialCodeByCountryId.put("LV", "371");
		dialCodeByCountryId.put("EE", "372");
		dialCodeByCountryId.put("MD", "373");
		dialCodeByCountryId.put("AM", "374");
		dialCodeByCountryId.put("BY", "375");
		dialCodeByCountryId.put("AD", "376");
		dialCodeByCountryId.put("MC", "377");
		dialCodeByCountryId.put("SM", "378");
		// Holds two codes, one of which, 39, is also the code stored for "IT", so the picker shows
		// 39 under both names. The reverse lookup sends "39..." numbers to "IT" except for the
		// listed "3906698x" prefixes, which map to "VA".
		dialCodeByCountryId.put("VA", "379,39");
		dialCodeByCountryId.put("UA", "380");
		dialCodeByCountryId.put("RS", "381");
		dialCodeByCountryId.put("ME", "382");
		dialCodeByCountryId.put("HR", "385");
		dialCodeByCountryId.put("SI", "386");
		dialCodeByCountryId.put("BA", "387");
		dialCodeByCountryId.put("MK", "389");
		dialCodeByCountryId.put("IT", "39");
		dialCodeByCountryId.put("RO", "40");
		dialCodeByCountryId.put("CH", "41");
		dialCodeByCountryId.put("CZ", "420");
		dialCodeByCountryId.put("SK", "421");
		dialCodeByCountryId.put("LI", "423");
		dialCodeByCountryId.put("AT", "43");
		dialCodeByCountryId.put("GB", "44");
		dialCodeByCountryId.put("DK", "45");
		dialCodeByCountryId.put("SE", "46");
		dialCodeByCountryId.put("NO", "47");
		dialCodeByCountryId.put("PL", "48");
		dialCodeByCountryId.put("DE", "49");
		dialCodeByCountryId.put("FK", "500");
		dialCodeByCountryId.put("BZ", "501");
		dialCodeByCountryId.put("GT", "502");
		dialCodeByCountryId.put("SV", "503");
		dialCodeByCountryId.put("HN", "504");
		dialCodeByCountryId.put("NI", "505");
		dialCodeByCountryId.put("CR", "506");
		dialCodeByCountryId.put("PA", "507");
		dialCodeByCountryId.put("PM", "508");
		dialCodeByCountryId.put("HT", "509");
		dialCodeByCountryId.put("PE", "51");
		dialCodeByCountryId.put("MX", "52");
		dialCodeByCountryId.put("CU", "53");
		dialCodeByCountryId.put("AR", "54");
		dialCodeByCountryId.put("BR", "55");
		dialCodeByCountryId.put("CL", "56");
		dialCodeByCountryId.put("CO", "57");
		dialCodeByCountryId.put("VE", "58");
		dialCodeByCountryId.put("GP", "590");
		dialCodeByCountryId.put("BO", "591");
		dialCodeByCountryId.put("GY", "592");
		dialCodeByCountryId.put("EC", "593");
		dialCodeByCountryId.put("GF", "594");
		dialCodeByCountryId.put("PY", "595");
		dialCodeByCountryId.put("MQ", "596");
		dialCodeByCountryId.put("SR", "597");
		dialCodeByCountryId.put("UY", "598");
		// "AN" has entries in all four tables, so it gets a named picker item, a flag, and a match
		// for numbers that start with 599.
		dialCodeByCountryId.put("AN", "599");
		dialCodeByCountryId.put("MY", "60");
		dialCodeByCountryId.put("AU", "61");
		dialCodeByCountryId.put("ID", "62");
		dialCodeByCountryId.put("PH", "63");
		dialCodeByCountryId.put("NZ", "64");
		dialCodeByCountryId.put("SG", "65");
		dialCodeByCountryId.put("TH", "66");
		dialCodeByCountryId.put("TL", "670");
		dialCodeByCountryId.put("AQ", "672");
		dialCodeByCountryId.put("BN", "673");
		dialCodeByCountryId.put("NR", "674");
		dialCodeByCountryId.put("PG", "675");
		dialCodeByCountryId.put("TO", "676");
		dialCodeByCountryId.put("SB", "677");
		dialCodeByCountryId.put("VU", "678");
		dialCodeByCountryId.put("FJ", "679");
		dialCodeByCountryId.put("PW", "680");
		dialCodeByCountryId.put("WF", "681");
		dialCodeByCountryId.put("CK", "682");
		dialCodeByCountryId.put("NU", "683");
		dialCodeByCountryId.put("WS", "685");
		dialCodeByCountryId.put("KI", "686");
		dialCodeByCountryId.put("NC", "687");
		dialCodeByCountryId.put("TV", "688");
		dialCodeByCountryId.put("PF", "689");
		dialCodeByCountryId.put("TK", "690");
		dialCodeByCountryId.put("FM", "691");
		dialCodeByCountryId.put("MH", "692");
		// "RU" and the next entry, "KZ", both hold 7. In the prefix table a number starting with 7
		// resolves to "KZ" only through the listed 77xx prefixes and to "RU" otherwise.
		dialCodeByCountryId.put("RU", "7");
		dialCodeByCountryId.put("KZ", "7");
		// "XT", "XS", "XP" and "XR" appear in this table, in the name table and in the flag table,
		// where each maps to the default flag value, so they appear in the picker like any other
		// entry.
		dialCodeByCountryId.put("XT", "800");
		dialCodeByCountryId.put("XS", "808");
		dialCodeByCountryId.put("JP", "81");
		dialCodeByCountryId.put("KR", "82");
		dialCodeByCountryId.put("VN", "84");
		dialCodeByCountryId.put("KP", "850");
		dialCodeByCountryId.put("HK", "852");
		dialCodeByCountryId.put("MO", "853");
		dialCodeByCountryId.put("KH", "855");
		dialCodeByCountryId.put("LA", "856");
		dialCodeByCountryId.put("CN", "86");
		dialCodeByCountryId.put("XP", "878");
		dialCodeByCountryId.put("BD", "880");
		dialCodeByCountryId.put("TW", "886");
		dialCodeByCountryId.put("TR", "90");
		dialCodeByCountryId.put("IN", "91");
		dialCodeByCountryId.put("PK", "92");
		dialCodeByCountryId.put("AF", "93");
		dialCodeByCountryId.put("LK", "94");
		dialCodeByCountryId.put("MM", "95");
		dialCodeByCountryId.put("MV", "960");
		dialCodeByCountryId.put("LB", "961");
		dialCodeByCountryId.put("JO", "962");
		dialCodeByCountryId.put("SY", "963");
		dialCodeByCountryId.put("IQ", "964");
		dialCodeByCountryId.put("KW", "965");
		dialCodeByCountryId.put("SA", "966");
		dialCodeByCountryId.put("YE", "967");
		dialCodeByCountryId.put("OM", "968");
		// Holds 970 and 972; 972 is also the code stored for "IL", so both names appear with code
		// 972.
		dialCodeByCountryId.put("PS", "970,972");
		dialCodeByCountryId.put("AE", "971");
		dialCodeByCountryId.put("IL", "972");
		dialCodeByCountryId.put("BH", "973");
		dialCodeByCountryId.put("QA", "974");
		dialCodeByCountryId.put("BT", "975");
		dialCodeByCountryId.put("MN", "976");
		dialCodeByCountryId.put("NP", "977");
		dialCodeByCountryId.put("XR", "979");
		dialCodeByCountryId.put("IR", "98");
		dialCodeByCountryId.put("TJ", "992");
		dialCodeByCountryId.put("TM", "993");
		dialCodeByCountryId.put("AZ", "994");
		dialCodeByCountryId.put("GE", "995");
		dialCodeByCountryId.put("KG", "996");
		// Last entry; any ID added to this table should also get name and flag entries, otherwise
		// its picker item shows the raw ID and the default flag.
		dialCodeByCountryId.put("UZ", "998");

	}

	 /**
	  * Dial-number prefix to country ID, read only by getCountryIdFromNumber. Keys range from one
	  * digit ("1", "7") to nine digits, and longer keys refine shorter ones, so the prefix list is
	  * not simply the inverse of dialCodeByCountryId. For example "1" maps only to "US" here,
	  * while "CA" is reached through area-code prefixes such as "1416".
	  */
	 private static final HashMap<String, String> countryCodeToCountryIdentificationCode = new HashMap<String, String>();

	 static {
		// Keys must be plain digit strings, because the lookup compares them with substrings of
		// the normalized number.
		countryCodeToCountryIdentificationCode.put("247", "AC");
		countryCodeToCountryIdentificationCode.put("376", "AD");
		countryCodeToCountryIdentificationCode.put("971", "AE");
		countryCodeToCountryIdentificationCode.put("93", "AF");
		countryCodeToCountryIdentificationCode.put("1268", "AG");
		countryCodeToCountryIdentificationCode.put("1264", "AI");
		countryCodeToCountryIdentificationCode.put("355", "AL");
		countryCodeToCountryIdentificationCode.put("374", "AM");
		// These "882xx" keys point to "AM" and win over the shorter "882" key, which points to
		// "AQ". For "88216000", i=5 gives "88216" and "AM"; for "88211000", no five-digit key
		// matches and i=3 gives "882" and "AQ".
		countryCodeToCountryIdentificationCode.put("88210", "AM");
		countryCodeToCountryIdentificationCode.put("88212", "AM");
		countryCodeToCountryIdentificationCode.put("88213", "AM");
		countryCodeToCountryIdentificationCode.put("88214", "AM");
		countryCodeToCountryIdentificationCode.put("88215", "AM");
		countryCodeToCountryIdentificationCode.put("88216", "AM");
		countryCodeToCountryIdentificationCode.put("88220", "AM");
		countryCodeToCountryIdentificationCode.put("88222", "AM");
		countryCodeToCountryIdentificationCode.put("88223", "AM");
		countryCodeToCountryIdentificationCode.put("88224", "AM");
		countryCodeToCountryIdentificationCode.put("88228", "AM");
		countryCodeToCountryIdentificationCode.put("88229", "AM");
		countryCodeToCountryIdentificationCode.put("88230", "AM");
		countryCodeToCountryIdentificationCode.put("88231", "AM");
		countryCodeToCountryIdentificationCode.put("88232", "AM");
		countryCodeToCountryIdentificationCode.put("88233", "AM");
		countryCodeToCountryIdentificationCode.put("88235", "AM");
		countryCodeToCountryIdentificationCode.put("88236", "AM");
		countryCodeToCountryIdentificationCode.put("88237", "AM");
		countryCodeToCountryIdentificationCode.put("88238", "AM");
		countryCodeToCountryIdentificationCode.put("88239", "AM");
		countryCodeToCountryIdentificationCode.put("88240", "AM");
		countryCodeToCountryIdentificationCode.put("88241", "AM");
		countryCodeToCountryIdentificationCode.put("88242", "AM");
		countryCodeToCountryIdentificationCode.put("88298", "AM");
		countryCodeToCountryIdentificationCode.put("88299", "AM");
		countryCodeToCountryIdentificationCode.put("599", "AN");
		countryCodeToCountryIdentificationCode.put("244", "AO");
		// Entries may be listed in any order. Lookups depend only on keys and values, and only a
		// key put twice would change the outcome, since the later put replaces the earlier one.
		countryCodeToCountryIdentificationCode.put("64", "NZ");
		// Shows three levels of nesting: "64240..." matches at i=5 and returns "AQ" before "642"
		// (NZ) or "64" (NZ) are tried, while "64212..." stops at "642" and returns "NZ".
		countryCodeToCountryIdentificationCode.put("64240", "AQ");
		countryCodeToCountryIdentificationCode.put("672", "AQ");
		countryCodeToCountryIdentificationCode.put("882", "AQ");
		countryCodeToCountryIdentificationCode.put("54", "AR");
		countryCodeToCountryIdentificationCode.put("1684", "AS");
		countryCodeToCountryIdentificationCode.put("43", "AT");
		countryCodeToCountryIdentificationCode.put("61", "AU");
		// "6723" returns "AU" before the three-digit "672" key, which maps to "AQ", can match.
		countryCodeToCountryIdentificationCode.put("6723", "AU");
		countryCodeToCountryIdentificationCode.put("297", "AW");
		countryCodeToCountryIdentificationCode.put("994", "AZ");
		countryCodeToCountryIdentificationCode.put("387", "BA");
		countryCodeToCountryIdentificationCode.put("1246", "BB");
		countryCodeToCountryIdentificationCode.put("880", "BD");
		countryCodeToCountryIdentificationCode.put("32", "BE");
		// An ID may own several unrelated prefixes; "BE" is reached through both "32" and "388".
		countryCodeToCountryIdentificationCode.put("388", "BE");
		countryCodeToCountryIdentificationCode.put("226", "BF");
		countryCodeToCountryIdentificationCode.put("359", "BG");
		countryCodeToCountryIdentificationCode.put("973", "BH");
		countryCodeToCountryIdentificationCode.put("257", "BI");
		countryCodeToCountryIdentificationCode.put("229", "BJ");
		countryCodeToCountryIdentificationCode.put("1441", "BM");
		countryCodeToCountryIdentificationCode.put("673", "BN");
		countryCodeToCountryIdentificationCode.put("591", "BO");
		countryCodeToCountryIdentificationCode.put("55", "BR");
		countryCodeToCountryIdentificationCode.put("1242", "BS");
		countryCodeToCountryIdentificationCode.put("975", "BT");
		countryCodeToCountryIdentificationCode.put("267", "BW");
		countryCodeToCountryIdentificationCode.put("375", "BY");
		countryCodeToCountryIdentificationCode.put("501", "BZ");
		// North American numbers resolve by four-digit area prefix. "1416..." returns "CA", while
		// "1212..." has no four-digit key and falls back at i=1 to "1", returning "US".
		countryCodeToCountryIdentificationCode.put("1204", "CA");
		countryCodeToCountryIdentificationCode.put("1226", "CA");
		countryCodeToCountryIdentificationCode.put("1250", "CA");
		countryCodeToCountryIdentificationCode.put("1289", "CA");
		countryCodeToCountryIdentificationCode.put("1306", "CA");
		countryCodeToCountryIdentificationCode.put("1343", "CA");
		countryCodeToCountryIdentificationCode.put("1403", "CA");
		countryCodeToCountryIdentificationCode.put("1416", "CA");
		countryCodeToCountryIdentificationCode.put("1418", "CA");
		countryCodeToCountryIdentificationCode.put("1438", "CA");
		countryCodeToCountryIdentificationCode.put("1450", "CA");
		countryCodeToCountryIdentificationCode.put("1506", "CA");
		countryCodeToCountryIdentificationCode.put("1514", "CA");
		countryCodeToCountryIdentificationCode.put("1519", "CA");
		countryCodeToCountryIdentificationCode.put("1579", "CA");
		countryCodeToCountryIdentificationCode.put("1581", "CA");
		countryCodeToCountryIdentificationCode.put("1587", "CA");
		countryCodeToCountryIdentificationCode.put("1600", "CA");
		countryCodeToCountryIdentificationCode.put("1604", "CA");
		countryCodeToCountryIdentificationCode.put("1613", "CA");
		countryCodeToCountryIdentificationCode.put("1647", "CA");
		countryCodeToCountryIdentificationCode.put("1705", "CA");
		countryCodeToCountryIdentificationCode.put("1709", "CA");
		countryCodeToCountryIdentificationCode.put("1778", "CA");
		countryCodeToCountryIdentificationCode.put("1780", "CA");
		countryCodeToCountryIdentificationCode.put("1807", "CA");
		countryCodeToCountryIdentificationCode.put("1819", "CA");
		countryCodeToCountryIdentificationCode.put("1867", "CA");
		countryCodeToCountryIdentificationCode.put("1902", "CA");
		countryCodeToCountryIdentificationCode.put("1905", "CA");
		countryCodeToCountryIdentificationCode.put("243", "CD");
		countryCodeToCountryIdentificationCode.put("236", "CF");
		countryCodeToCountryIdentificationCode.put("242", "CG");
		countryCodeToCountryIdentificationCode.put("41", "CH");
		countryCodeToCountryIdentificationCode.put("225", "CI");
		countryCodeToCountryIdentificationCode.put("682", "CK");
		countryCodeToCountryIdentificationCode.put("56", "CL");
		countryCodeToCountryIdentificationCode.put("237", "CM");
		countryCodeToCountryIdentificationCode.put("86", "CN");
		// "86631..." returns "CN" at i=5, even though the shorter "866" key maps to "TW"; the
		// longest match reverses the decision made by the three-digit key.
		countryCodeToCountryIdentificationCode.put("86631", "CN");
		countryCodeToCountryIdentificationCode.put("86632", "CN");
		countryCodeToCountryIdentificationCode.put("86633", "CN");
		countryCodeToCountryIdentificationCode.put("86634", "CN");
		countryCodeToCountryIdentificationCode.put("86635", "CN");
		countryCodeToCountryIdentificationCode.put("86660", "CN");
		countryCodeToCountryIdentificationCode.put("86662", "CN");
		countryCodeToCountryIdentificationCode.put("86663", "CN");
		countryCodeToCountryIdentificationCode.put("86668", "CN");
		countryCodeToCountryIdentificationCode.put("86691", "CN");
		countryCodeToCountryIdentificationCode.put("86692", "CN");
		countryCodeToCountryIdentificationCode.put("57", "CO");
		countryCodeToCountryIdentificationCode.put("506", "CR");
		countryCodeToCountryIdentificationCode.put("53", "CU");
		countryCodeToCountryIdentificationCode.put("238", "CV");
		countryCodeToCountryIdentificationCode.put("357", "CY");
		// Prefixes under Turkey's "90" send these numbers to "CY", so "905428..." returns "CY"
		// while "905421..." falls back to "90" and returns "TR".
		countryCodeToCountryIdentificationCode.put("90392", "CY");
		countryCodeToCountryIdentificationCode.put("905428", "CY");
		countryCodeToCountryIdentificationCode.put("905469", "CY");
		countryCodeToCountryIdentificationCode.put("905488", "CY");
		countryCodeToCountryIdentificationCode.put("420", "CZ");
		countryCodeToCountryIdentificationCode.put("49", "DE");
		// "DG" has prefix, name and flag entries but no dial-code entry, so numbers can resolve to
		// it although the picker never lists it.
		countryCodeToCountryIdentificationCode.put("246", "DG");
		countryCodeToCountryIdentificationCode.put("253", "DJ");
		countryCodeToCountryIdentificationCode.put("45", "DK");
		countryCodeToCountryIdentificationCode.put("1767", "DM");
		countryCodeToCountryIdentificationCode.put("1809", "DO");
		countryCodeToCountryIdentificationCode.put("1829", "DO");
		countryCodeToCountryIdentificationCode.put("1849", "DO");
		countryCodeToCountryIdentificationCode.put("213", "DZ");
		countryCodeToCountryIdentificationCode.put("593", "EC");
		countryCodeToCountryIdentificationCode.put("372", "EE");
		countryCodeToCountryIdentificationCode.put("20", "EG");
		countryCodeToCountryIdentificationCode.put("291", "ER");
		countryCodeToCountryIdentificationCode.put("34", "ES");
		countryCodeToCountryIdentificationCode.put("251", "ET");
		countryCodeToCountryIdentificationCode.put("358", "FI");
		countryCodeToCountryIdentificationCode.put("679", "FJ");
		countryCodeToCountryIdentificationCode.put("500", "FK");
		countryCodeToCountryIdentificationCode.put("691", "FM");
		countryCodeToCountryIdentificationCode.put("298", "FO");
		// Eight-digit key that sends "26226200..." to "FR" before the three-digit "262" (RE) is
		// tried.
		countryCodeToCountryIdentificationCode.put("26226200", "FR");
		countryCodeToCountryIdentificationCode.put("33", "FR");
		countryCodeToCountryIdentificationCode.put("241", "GA");
		countryCodeToCountryIdentificationCode.put("44", "GB");
		countryCodeToCountryIdentificationCode.put("872", "GB");
		countryCodeToCountryIdentificationCode.put("1473", "GD");
		countryCodeToCountryIdentificationCode.put("995", "GE");
		countryCodeToCountryIdentificationCode.put("594", "GF");
		countryCodeToCountryIdentificationCode.put("233", "GH");
		// "34856095..." returns "GI" at i=8 ahead of the two-digit "34" (ES); the nine-digit key
		// on the next line is one of the longest in the table and sets the loop's start length.
		countryCodeToCountryIdentificationCode.put("34856095", "GI");
		countryCodeToCountryIdentificationCode.put("348566039", "GI");
		countryCodeToCountryIdentificationCode.put("350", "GI");
		countryCodeToCountryIdentificationCode.put("299", "GL");
		countryCodeToCountryIdentificationCode.put("220", "GM");
		countryCodeToCountryIdentificationCode.put("224", "GN");
		countryCodeToCountryIdentificationCode.put("590", "GP");
		countryCodeToCountryIdentificationCode.put("240", "GQ");
		countryCodeToCountryIdentificationCode.put("30", "GR");
		countryCodeToCountryIdentificationCode.put("502", "GT");
		countryCodeToCountryIdentificationCode.put("1671", "GU");
		countryCodeToCountryIdentificationCode.put("245", "GW");
		countryCodeToCountryIdentificationCode.put("592", "GY");
		countryCodeToCountryIdentificationCode.put("852", "HK");
		countryCodeToCountryIdentificationCode.put("504", "HN");
		countryCodeToCountryIdentificationCode.put("385", "HR");
		countryCodeToCountryIdentificationCode.put("509", "HT");
		countryCodeToCountryIdentificationCode.put("36", "HU");
		countryCodeToCountryIdentificationCode.put("62", "ID");
		countryCodeToCountryIdentificationCode.put("353", "IE");
		countryCodeToCountryIdentificationCode.put("972", "IL");
		countryCodeToCountryIdentificationCode.put("91", "IN");
		// "IP" exists only in this table, so for a number that resolves to it the name lookup logs
		// a warning and returns "IP", and the flag lookup logs a warning and returns the default
		// value.
		countryCodeToCountryIdentificationCode.put("883", "IP");
		countryCodeToCountryIdentificationCode.put("964", "IQ");
		countryCodeToCountryIdentificationCode.put("98", "IR");
		countryCodeToCountryIdentificationCode.put("354", "IS");
		countryCodeToCountryIdentificationCode.put("39", "IT");
		countryCodeToCountryIdentificationCode.put("1876", "JM");
		countryCodeToCountryIdentificationCode.put("962", "JO");
		countryCodeToCountryIdentificationCode.put("81", "JP");
		countryCodeToCountryIdentificationCode.put("254", "KE");
		countryCodeToCountryIdentificationCode.put("996", "KG");
		countryCodeToCountryIdentificationCode.put("855", "KH");
		countryCodeToCountryIdentificationCode.put("686", "KI");
		countryCodeToCountryIdentificationCode.put("269", "KM");
		countryCodeToCountryIdentificationCode.put("1869", "KN");
		countryCodeToCountryIdentificationCode.put("850", "KP");
		countryCodeToCountryIdentificationCode.put("82", "KR");
		countryCodeToCountryIdentificationCode.put("965", "KW");
		countryCodeToCountryIdentificationCode.put("1345", "KY");
		// Kazakh numbers are recognized only through these 77xx keys; "7700..." returns "KZ",
		// while "7495..." has no four-digit key and returns "RU" from the single-digit "7".
		countryCodeToCountryIdentificationCode.put("7700", "KZ");
		countryCodeToCountryIdentificationCode.put("7701", "KZ");
		countryCodeToCountryIdentificationCode.put("7702", "KZ");
		countryCodeToCountryIdentificationCode.put("7705", "KZ");
		countryCodeToCountryIdentificationCode.put("7707", "KZ");
		countryCodeToCountryIdentificationCode.put("7710", "KZ");
		countryCodeToCountryIdentificationCode.put("7711", "KZ");
		countryCodeToCountryIdentificationCode.put("7712", "KZ");
		countryCodeToCountryIdentificationCode.put("7713", "KZ");
		countryCodeToCountryIdentificationCode.put("7714", "KZ");
		countryCodeToCountryIdentificationCode.put("7715", "KZ");
		countryCodeToCountryIdentificationCode.put("7716", "KZ");
		countryCodeToCountryIdentificationCode.put("7717", "KZ");
		countryCodeToCountryIdentificationCode.put("7718", "KZ");
		countryCodeToCountryIdentificationCode.put("7721", "KZ");
		countryCodeToCountryIdentificationCode.put("7722", "KZ");
		countryCodeToCountryIdentificationCode.put("7723", "KZ");
		countryCodeToCountryIdentificationCode.put("7724", "KZ");
		countryCodeToCountryIdentificationCode.put("7725", "KZ");
		countryCodeToCountryIdentificationCode.put("7726", "KZ");
		countryCodeToCountryIdentificationCode.put("7727", "KZ");
		countryCodeToCountryIdentificationCode.put("7728", "KZ");
		countryCodeToCountryIdentificationCode.put("7729", "KZ");
		countryCodeToCountryIdentificationCode.put("7730", "KZ");
		countryCodeToCountryIdentificationCode.put("7736", "KZ");
		countryCodeToCountryIdentificationCode.put("7760", "KZ");
		countryCodeToCountryIdentificationCode.put("7762", "KZ");
		countryCodeToCountryIdentificationCode.put("7763", "KZ");
		countryCodeToCountryIdentificationCode.put("7764", "KZ");
		countryCodeToCountryIdentificationCode.put("7774", "KZ");
		countryCodeToCountryIdentificationCode.put("7775", "KZ");
		countryCodeToCountryIdentificationCode.put("7777", "KZ");
		countryCodeToCountryIdentificationCode.put("856", "LA");
		countryCodeToCountryIdentificationCode.put("961", "LB");
		countryCodeToCountryIdentificationCode.put("1758", "LC");
		countryCodeToCountryIdentificationCode.put("423", "LI");
		countryCodeToCountryIdentificationCode.put("94", "LK");
		countryCodeToCountryIdentificationCode.put("231", "LR");
		countryCodeToCountryIdentificationCode.put("266", "LS");
		countryCodeToCountryIdentificationCode.put("370", "LT");
		countryCodeToCountryIdentificationCode.put("352", "LU");
		countryCodeToCountryIdentificationCode.put("371", "LV");
		countryCodeToCountryIdentificationCode.put("218", "LY");
		countryCodeToCountryIdentificationCode.put("212", "MA");
		countryCodeToCountryIdentificationCode.put("377", "MC");
		countryCodeToCountryIdentificationCode.put("373", "MD");
		countryCodeToCountryIdentificationCode.put("800", "MD");
		countryCodeToCountryIdentificationCode.put("382", "ME");
		countryCodeToCountryIdentificationCode.put("261", "MG");
		countryCodeToCountryIdentificationCode.put("692", "MH");
		countryCodeToCountryIdentificationCode.put("389", "MK");
		countryCodeToCountryIdentificationCode.put("223", "ML");
		countryCodeToCountryIdentificationCode.put("95", "MM");
		countryCodeToCountryIdentificationCode.put("976", "MN");
		countryCodeToCountryIdentificationCode.put("853", "MO");
		countryCodeToCountryIdentificationCode.put("1670", "MP");
		countryCodeToCountryIdentificationCode.put("596", "MQ");
		countryCodeToCountryIdentificationCode.put("222", "MR");
		countryCodeToCountryIdentificationCode.put("1664", "MS");
		countryCodeToCountryIdentificationCode.put("356", "MT");
		countryCodeToCountryIdentificationCode.put("230", "MU");
		countryCodeToCountryIdentificationCode.put("960", "MV");
		countryCodeToCountryIdentificationCode.put("265", "MW");
		countryCodeToCountryIdentificationCode.put("52", "MX");
		countryCodeToCountryIdentificationCode.put("60", "MY");
		countryCodeToCountryIdentificationCode.put("258", "MZ");
		countryCodeToCountryIdentificationCode.put("264", "NA");
		countryCodeToCountryIdentificationCode.put("687", "NC");
		countryCodeToCountryIdentificationCode.put("227", "NE");
		countryCodeToCountryIdentificationCode.put("234", "NG");
		countryCodeToCountryIdentificationCode.put("505", "NI");
		countryCodeToCountryIdentificationCode.put("31", "NL");
		countryCodeToCountryIdentificationCode.put("47", "NO");
		countryCodeToCountryIdentificationCode.put("977", "NP");
		countryCodeToCountryIdentificationCode.put("674", "NR");
		countryCodeToCountryIdentificationCode.put("683", "NU");
		// "642", "643", "644" and the other NZ keys refine the "64" key listed earlier; since they
		// return the same ID, they only matter where another ID, such as "AQ" for "64240", claims
		// a nested prefix.
		countryCodeToCountryIdentificationCode.put("642", "NZ");
		countryCodeToCountryIdentificationCode.put("643", "NZ");
		countryCodeToCountryIdentificationCode.put("644", "NZ");
		countryCodeToCountryIdentificationCode.put("6450", "NZ");
		countryCodeToCountryIdentificationCode.put("646", "NZ");
		countryCodeToCountryIdentificationCode.put("647", "NZ");
		countryCodeToCountryIdentificationCode.put("64800", "NZ");
		countryCodeToCountryIdentificationCode.put("6483", "NZ");
		countryCodeToCountryIdentificationCode.put("6486", "NZ");
		countryCodeToCountryIdentificationCode.put("6487", "NZ");
		countryCodeToCountryIdentificationCode.put("649", "NZ");
		countryCodeToCountryIdentificationCode.put("968", "OM");
		countryCodeToCountryIdentificationCode.put("507", "PA");
		countryCodeToCountryIdentificationCode.put("51", "PE");
		countryCodeToCountryIdentificationCode.put("34856096", "PF");
		countryCodeToCountryIdentificationCode.put("34856254", "PF");
		countryCodeToCountryIdentificationCode.put("34856609", "PF");
		countryCodeToCountryIdentificationCode.put("34856907", "PF");
		countryCodeToCountryIdentificationCode.put("34956049", "PF");
		countryCodeToCountryIdentificationCode.put("34956064", "PF");
		countryCodeToCountryIdentificationCode.put("34956103", "PF");
		countryCodeToCountryIdentificationCode.put("34956117", "PF");
		// Nine-digit key; like "348566039" it is why the search starts at length nine.
		countryCodeToCountryIdentificationCode.put("349561295", "PF");
		countryCodeToCountryIdentificationCode.put("34956238", "PF");
		countryCodeToCountryIdentificationCode.put("349564699", "PF");
		// Seven-digit keys under "34"; the loop still tries lengths nine and eight first and
		// reaches these at i=7.
		countryCodeToCountryIdentificationCode.put("3495650", "PF");
		countryCodeToCountryIdentificationCode.put("3495651", "PF");
		countryCodeToCountryIdentificationCode.put("3495652", "PF");
		countryCodeToCountryIdentificationCode.put("34956928", "PF");
		countryCodeToCountryIdentificationCode.put("34956984", "PF");
		countryCodeToCountryIdentificationCode.put("689", "PF");
		countryCodeToCountryIdentificationCode.put("675", "PG");
		countryCodeToCountryIdentificationCode.put("63", "PH");
		countryCodeToCountryIdentificationCode.put("92", "PK");
		countryCodeToCountryIdentificationCode.put("48", "PL");
		countryCodeToCountryIdentificationCode.put("508", "PM");
		countryCodeToCountryIdentificationCode.put("1787", "PR");
		countryCodeToCountryIdentificationCode.put("1939", "PR");
		countryCodeToCountryIdentificationCode.put("970", "PS");
		// Seven-digit keys under "972" send these numbers to "PS", and any other "972..." number
		// falls back to "IL" at i=3. For example "97222201234" matches "9722220" at i=7.
		countryCodeToCountryIdentificationCode.put("9721700", "PS");
		countryCodeToCountryIdentificationCode.put("9721800", "PS");
		countryCodeToCountryIdentificationCode.put("9722220", "PS");
		countryCodeToCountryIdentificationCode.put("9722222", "PS");
		countryCodeToCountryIdentificationCode.put("9722223", "PS");
		countryCodeToCountryIdentificationCode.put("9722224", "PS");
		countryCodeToCountryIdentificationCode.put("9722225", "PS");
		countryCodeToCountryIdentificationCode.put("9722226", "PS");
		countryCodeToCountryIdentificationCode.put("9722227", "PS");
		countryCodeToCountryIdentificationCode.put("9722228", "PS");
		countryCodeToCountryIdentificationCode.put("9722229", "PS");
		countryCodeToCountryIdentificationCode.put("9722231", "PS");
		countryCodeToCountryIdentificationCode.put("9722232", "PS");
		countryCodeToCountryIdentificationCode.put("9722234", "PS");
		countryCodeToCountryIdentificationCode.put("9722240", "PS");
		countryCodeToCountryIdentificationCode.put("9722241", "PS");
		countryCodeToCountryIdentificationCode.put("9722244", "PS");
		countryCodeToCountryIdentificationCode.put("9722247", "PS");
		countryCodeToCountryIdentificationCode.put("9722248", "PS");
		countryCodeToCountryIdentificationCode.put("9722249", "PS");
		countryCodeToCountryIdentificationCode.put("9722252", "PS");
		countryCodeToCountryIdentificationCode.put("9722254", "PS");
		countryCodeToCountryIdentificationCode.put("9722256", "PS");
		countryCodeToCountryIdentificationCode.put("9722258", "PS");
		countryCodeToCountryIdentificationCode.put("9722274", "PS");
		countryCodeToCountryIdentificationCode.put("9722276", "PS");
		countryCodeToCountryIdentificationCode.put("9722277", "PS");
		countryCodeToCountryIdentificationCode.put("9722279", "PS");
		countryCodeToCountryIdentificationCode.put("9722280", "PS");
		countryCodeToCountryIdentificationCode.put("9722281", "PS");
		countryCodeToCountryIdentificationCode.put("9722286", "PS");
		countryCodeToCountryIdentificationCode.put("9722289", "PS");
		countryCodeToCountryIdentificationCode.put("9722290", "PS");
		countryCodeToCountryIdentificationCode.put("9722295", "PS");
		countryCodeToCountryIdentificationCode.put("9722296", "PS");
		countryCodeToCountryIdentificationCode.put("9722298", "PS");
		countryCodeToCountryIdentificationCode.put("9724241", "PS");
		countryCodeToCountryIdentificationCode.put("9724242", "PS");
		countryCodeToCountryIdentificationCode.put("9724243", "PS");
		countryCodeToCountryIdentificationCode.put("9724244", "PS");
		countryCodeToCountryIdentificationCode.put("9724245", "PS");
		countryCodeToCountryIdentificationCode.put("9724246", "PS");
		countryCodeToCountryIdentificationCode.put("9724250", "PS");
		countryCodeToCountryIdentificationCode.put("9724251", "PS");
		countryCodeToCountryIdentificationCode.put("9724252", "PS");
		// Five-digit keys also claim whole ranges, so "97256..." and "97259..." return "PS"
		// without needing a seven-digit entry.
		countryCodeToCountryIdentificationCode.put("97256", "PS");
		countryCodeToCountryIdentificationCode.put("97259", "PS");
		countryCodeToCountryIdentificationCode.put("9728205", "PS");
		countryCodeToCountryIdentificationCode.put("9728206", "PS");
		countryCodeToCountryIdentificationCode.put("9728213", "PS");
		countryCodeToCountryIdentificationCode.put("9728214", "PS");
		countryCodeToCountryIdentificationCode.put("9728245", "PS");
		countryCodeToCountryIdentificationCode.put("9728247", "PS");
		countryCodeToCountryIdentificationCode.put("9728253", "PS");
		countryCodeToCountryIdentificationCode.put("9728255", "PS");
		countryCodeToCountryIdentificationCode.put("9728256", "PS");
		countryCodeToCountryIdentificationCode.put("9728280", "PS");
		countryCodeToCountryIdentificationCode.put("9728281", "PS");
		countryCodeToCountryIdentificationCode.put("9728282", "PS");
		countryCodeToCountryIdentificationCode.put("9728283", "PS");
		countryCodeToCountryIdentificationCode.put("9728284", "PS");
		countryCodeToCountryIdentificationCode.put("9728285", "PS");
		countryCodeToCountryIdentificationCode.put("9728286", "PS");
		countryCodeToCountryIdentificationCode.put("9728287", "PS");
		countryCodeToCountryIdentificationCode.put("9729232", "PS");
		countryCodeToCountryIdentificationCode.put("9729233", "PS");
		countryCodeToCountryIdentificationCode.put("9729237", "PS");
		countryCodeToCountryIdentificationCode.put("9729238", "PS");
		countryCodeToCountryIdentificationCode.put("9729239", "PS");
		countryCodeToCountryIdentificationCode.put("9729250", "PS");
		countryCodeToCountryIdentificationCode.put("9729251", "PS");
		countryCodeToCountryIdentificationCode.put("9729252", "PS");
		countryCodeToCountryIdentificationCode.put("9729253", "PS");
		countryCodeToCountryIdentificationCode.put("9729257", "PS");
		countryCodeToCountryIdentificationCode.put("9729258", "PS");
		countryCodeToCountryIdentificationCode.put("9729259", "PS");
		countryCodeToCountryIdentificationCode.put("9729260", "PS");
		countryCodeToCountryIdentificationCode.put("9729261", "PS");
		countryCodeToCountryIdentificationCode.put("9729266", "PS");
		countryCodeToCountryIdentificationCode.put("9729267", "PS");
		countryCodeToCountryIdentificationCode.put("9729268", "PS");
		countryCodeToCountryIdentificationCode.put("9729290", "PS");
		countryCodeToCountryIdentificationCode.put("9729294", "PS");
		countryCodeToCountryIdentificationCode.put("9729299", "PS");
		countryCodeToCountryIdentificationCode.put("351", "PT");
		countryCodeToCountryIdentificationCode.put("680", "PW");
		countryCodeToCountryIdentificationCode.put("595", "PY");
		countryCodeToCountryIdentificationCode.put("974", "QA");
		countryCodeToCountryIdentificationCode.put("262", "RE");
		countryCodeToCountryIdentificationCode.put("40", "RO");
		// "37744..." and "37747..." return "RS" at i=5 before the three-digit "377" key, which
		// maps to "MC", is reached.
		countryCodeToCountryIdentificationCode.put("37744", "RS");
		countryCodeToCountryIdentificationCode.put("37747", "RS");
		countryCodeToCountryIdentificationCode.put("381", "RS");
		// The only one-digit key besides "1"; any number starting with 7 that no longer key claims
		// ends here, and the loop must go down to i=1 for it to be found.
		countryCodeToCountryIdentificationCode.put("7", "RU");
		// "995122..." and "99544..." return "RU" ahead of the three-digit "995" key, which maps to
		// "GE".
		countryCodeToCountryIdentificationCode.put("995122", "RU");
		countryCodeToCountryIdentificationCode.put("99544", "RU");
		countryCodeToCountryIdentificationCode.put("250", "RW");
		countryCodeToCountryIdentificationCode.put("966", "SA");
		countryCodeToCountryIdentificationCode.put("677", "SB");
		countryCodeToCountryIdentificationCode.put("248", "SC");
		countryCodeToCountryIdentificationCode.put("249", "SD");
		countryCodeToCountryIdentificationCode.put("46", "SE");
		countryCodeToCountryIdentificationCode.put("65", "SG");
		countryCodeToCountryIdentificationCode.put("290", "SH");
		countryCodeToCountryIdentificationCode.put("386", "SI");
		countryCodeToCountryIdentificationCode.put("421", "SK");
		countryCodeToCountryIdentificationCode.put("232", "SL");
		countryCodeToCountryIdentificationCode.put("378", "SM");
		countryCodeToCountryIdentificationCode.put("221", "SN");
		countryCodeToCountryIdentificationCode.put("252", "SO");
		// Nested keys that map to the same ID as their parent, such as "2522" and "252200" under
		// "252", never change the result; they only matter if the parent key is later removed or
		// changed.
		countryCodeToCountryIdentificationCode.put("2522", "SO");
		countryCodeToCountryIdentificationCode.put("252200", "SO");
		countryCodeToCountryIdentificationCode.put("252201", "SO");
		countryCodeToCountryIdentificationCode.put("252203", "SO");
		countryCodeToCountryIdentificationCode.put("252204", "SO");
		countryCodeToCountryIdentificationCode.put("252208", "SO");
		countryCodeToCountryIdentificationCode.put("252210", "SO");
		countryCodeToCountryIdentificationCode.put("252211", "SO");
		countryCodeToCountryIdentificationCode.put("252212", "SO");
		countryCodeToCountryIdentificationCode.put("252213", "SO");
		countryCodeToCountryIdentificationCode.put("252214", "SO");
		countryCodeToCountryIdentificationCode.put("25227", "SO");	
		countryCodeToCountryIdentificationCode.put("252271", "SO");
		countryCodeToCountryIdentificationCode.put("252272", "SO");
		countryCodeToCountryIdentificationCode.put("252273", "SO");
		countryCodeToCountryIdentificationCode.put("252274", "SO");
		countryCodeToCountryIdentificationCode.put("252275", "SO");
		countryCodeToCountryIdentificationCode.put("252276", "SO");
		countryCodeToCountryIdentificationCode.put("25228", "SO");	
		countryCodeToCountryIdentificationCode.put("25229", "SO");
		countryCodeToCountryIdentificationCode.put("25265", "SO");	
		countryCodeToCountryIdentificationCode.put("252731", "SO");
		countryCodeToCountryIdentificationCode.put("252732", "SO");
		countryCodeToCountryIdentificationCode.put("252741", "SO");
		countryCodeToCountryIdentificationCode.put("252742", "SO");
		countryCodeToCountryIdentificationCode.put("252751", "SO");
		countryCodeToCountryIdentificationCode.put("252825", "SO");	
		countryCodeToCountryIdentificationCode.put("252828", "SO");
		countryCodeToCountryIdentificationCode.put("252829", "SO");
		// A three-digit key outside the 25x range that also resolves to "SO".
		countryCodeToCountryIdentificationCode.put("870", "SO");
		countryCodeToCountryIdentificationCode.put("597", "SR");
		countryCodeToCountryIdentificationCode.put("239", "ST");
		countryCodeToCountryIdentificationCode.put("503", "SV");
		countryCodeToCountryIdentificationCode.put("963", "SY");
		countryCodeToCountryIdentificationCode.put("268", "SZ");
		countryCodeToCountryIdentificationCode.put("1649", "TC");
		countryCodeToCountryIdentificationCode.put("235", "TD");
		countryCodeToCountryIdentificationCode.put("228", "TG");
		countryCodeToCountryIdentificationCode.put("66", "TH");
		countryCodeToCountryIdentificationCode.put("992", "TJ");
		countryCodeToCountryIdentificationCode.put("690", "TK");
		countryCodeToCountryIdentificationCode.put("670", "TL");
		countryCodeToCountryIdentificationCode.put("993", "TM");
		countryCodeToCountryIdentificationCode.put("216", "TN");
		countryCodeToCountryIdentificationCode.put("676", "TO");
		countryCodeToCountryIdentificationCode.put("90", "TR");
		countryCodeToCountryIdentificationCode.put("1868", "TT");
		countryCodeToCountryIdentificationCode.put("688", "TV");
		// "866" maps to "TW" and sits between "86" (CN) and the "866xx" CN keys, so the answer for
		// a number starting with 866 depends on its fifth digit.
		countryCodeToCountryIdentificationCode.put("866", "TW");
		countryCodeToCountryIdentificationCode.put("886", "TW");
		countryCodeToCountryIdentificationCode.put("255", "TZ");
		countryCodeToCountryIdentificationCode.put("380", "UA");
		countryCodeToCountryIdentificationCode.put("256", "UG");
		// Catch-all for numbers starting with 1 that no four-digit area key claims.
		countryCodeToCountryIdentificationCode.put("1", "US");
		countryCodeToCountryIdentificationCode.put("699", "US");
		countryCodeToCountryIdentificationCode.put("598", "UY");
		countryCodeToCountryIdentificationCode.put("998", "UZ");
		countryCodeToCountryIdentificationCode.put("379", "VA");
		// These eight-digit keys under "39" return "VA"; any other "39..." number returns "IT".
		countryCodeToCountryIdentificationCode.put("39066980", "VA");
		countryCodeToCountryIdentificationCode.put("39066981", "VA");
		countryCodeToCountryIdentificationCode.put("39066982", "VA");
		countryCodeToCountryIdentificationCode.put("39066983", "VA");
		countryCodeToCountryIdentificationCode.put("39066984", "VA");
		countryCodeToCountryIdentificationCode.put("39066985", "VA");
		countryCodeToCountryIdentificationCode.put("39066986", "VA");
		countryCodeToCountryIdentificationCode.put("39066987", "VA");
		countryCodeToCountryIdentificationCode.put("39066988", "VA");
		countryCodeToCountryIdentificationCode.put("39066989", "VA");
		countryCodeToCountryIdentificationCode.put("1784", "VC");
		countryCodeToCountryIdentificationCode.put("58", "VE");
		countryCodeToCountryIdentificationCode.put("681", "WF");
		countryCodeToCountryIdentificationCode.put("1284", "VG");
		countryCodeToCountryIdentificationCode.put("1340", "VI");
		countryCodeToCountryIdentificationCode.put("84", "VN");
		countryCodeToCountryIdentificationCode.put("685", "WS");
		countryCodeToCountryIdentificationCode.put("678", "VU");
		// "XE" is reached through prefixes nested under "374" (AM) and "994" (AZ) and through
		// "881", but it has no dial-code, name or flag entry, so callers get the raw ID as its
		// name and the default flag value.
		countryCodeToCountryIdentificationCode.put("374471", "XE");
		countryCodeToCountryIdentificationCode.put("374474", "XE");
		countryCodeToCountryIdentificationCode.put("374475", "XE");
		countryCodeToCountryIdentificationCode.put("374476", "XE");
		countryCodeToCountryIdentificationCode.put("374477", "XE");
		countryCodeToCountryIdentificationCode.put("374478", "XE");
		countryCodeToCountryIdentificationCode.put("37487", "XE");
		countryCodeToCountryIdentificationCode.put("37497", "XE");
		countryCodeToCountryIdentificationCode.put("881", "XE");
		countryCodeToCountryIdentificationCode.put("994102", "XE");
		countryCodeToCountryIdentificationCode.put("994112", "XE");
		countryCodeToCountryIdentificationCode.put("994149", "XE");
		countryCodeToCountryIdentificationCode.put("994162", "XE");
		countryCodeToCountryIdentificationCode.put("994191", "XE");
		countryCodeToCountryIdentificationCode.put("994194", "XE");
		countryCodeToCountryIdentificationCode.put("994246", "XE");
		countryCodeToCountryIdentificationCode.put("994266", "XE");
		countryCodeToCountryIdentificationCode.put("967", "YE");
		// Six-digit keys that split "YT" from the three-digit "262" (RE) key.
		countryCodeToCountryIdentificationCode.put("262269", "YT");
		countryCodeToCountryIdentificationCode.put("262639", "YT");
		countryCodeToCountryIdentificationCode.put("27", "ZA");
		countryCodeToCountryIdentificationCode.put("260", "ZM");
		// Last prefix entry; a key added here that is longer than nine digits would never match
		// unless the loop start in getCountryIdFromNumber is raised.
		countryCodeToCountryIdentificationCode.put("263", "ZW");
	 }

	 static {
		 // Keys here must match the IDs used by the other tables, since getAllCountries looks
		 // names up using dial-table keys. Only the key-to-integer binding matters to the code;
		 // whatever string the integer names at run time is what the picker shows.
		 countryNameResources.put("AC", R.string.siguiente);
		 countryNameResources.put("AF", R.string.sinoconsigues);
		 countryNameResources.put("AL", R.string.soon_use_app);
		 countryNameResources.put("DZ", R.string.your_opinion_matters);
		 countryNameResources.put("AS", R.string.tab0);
		 countryNameResources.put("AD", R.string.silenciarLlamada);
		 countryNameResources.put("AO", R.string.status_update);
		 countryNameResources.put("AI", R.string.sonandoEnDestino);
		 countryNameResources.put("AQ", R.string.success);
		 countryNameResources.put("AG", R.string.solicitandoPin);
		 countryNameResources.put("AR", R.string.successfully_posted_post);
		 countryNameResources.put("AM", R.string.sorry);
		 countryNameResources.put("AW", R.string.tab2);
		 countryNameResources.put("AU", R.string.tab1_short);
		 countryNameResources.put("AT", R.string.tab1);
		 countryNameResources.put("AZ", R.string.tab3);
		 countryNameResources.put("BS", R.string.title_section2);
		 countryNameResources.put("BH", R.string.tarifastext_initblock_60_billingblock_1);
		 countryNameResources.put("BD", R.string.tab4_short);
		 countryNameResources.put("BB", R.string.tab4);
		 countryNameResources.put("BY", R.string.usuarioNoLogado);
		 countryNameResources.put("BE", R.string.tab4_up);
		 countryNameResources.put("BZ", R.string.usuariofb_incompleto);
		 countryNameResources.put("BJ", R.string.telAcceso);
		 countryNameResources.put("BM", R.string.telefonoIntroducidoInvalido);
		 countryNameResources.put("BT", R.string.title_section3);
		 countryNameResources.put("BO", R.string.title_activity_provider);
		 countryNameResources.put("BA", R.string.tab3_up);
		 countryNameResources.put("BW", R.string.try_again);
		 countryNameResources.put("BR", R.string.title_section1);
		 countryNameResources.put("BN", R.string.thank_you_colaboration);
		 countryNameResources.put("BG", R.string.tarifastext_initblock_1_billingblock_60);
		 countryNameResources.put("BF", R.string.tab_title_dialpad);
		 countryNameResources.put("BI", R.string.tecladoLlamada);
		 // Some entries store raw integers instead of R.string fields. Each one must still be a
		 // string resource ID in the running package, or getString throws
		 // Resources.NotFoundException when that name is requested.
		 countryNameResources.put("KH", 2131624367);
		 countryNameResources.put("CM", R.string.vouchers);
		 countryNameResources.put("CA", R.string.usuariofbincorrecto);
		 countryNameResources.put("CV", R.string.welcome_subtitle);
		 countryNameResources.put("KY", 2131624374);
		 countryNameResources.put("CF", R.string.versionApp);
		 countryNameResources.put("TD", 2131624459);
		 countryNameResources.put("CL", R.string.voucher_price);
		 countryNameResources.put("CN", R.string.warning);
		 countryNameResources.put("CO", R.string.webRecuperacionNoDisponible);
		 countryNameResources.put("KM", 2131624369);
		 countryNameResources.put("CG", R.string.vistaLogin);
		 countryNameResources.put("CD", R.string.value_blablablapp);
		 countryNameResources.put("CK", R.string.volver);
		 countryNameResources.put("CR", R.string.welcome); 
		 countryNameResources.put("CI", R.string.vistaTarifas);
		 countryNameResources.put("HR", 2131624351);
		 countryNameResources.put("CU", R.string.welcome_message);
		 countryNameResources.put("CY", R.string.win);
		 countryNameResources.put("CZ", R.string.win_balance);
		 countryNameResources.put("DK", R.string.your_balance_is);
		 countryNameResources.put("DJ", R.string.you_win);
		 countryNameResources.put("DM", R.string.your_friend_mobile);
		 countryNameResources.put("DO", R.string.your_name);
		 countryNameResources.put("EC", 2131624320);
		 countryNameResources.put("EG", 2131624322);
		 countryNameResources.put("SV", 2131624455);
		 countryNameResources.put("GQ", 2131624343);
		 countryNameResources.put("ER", 2131624323);
		 countryNameResources.put("EE", 2131624321); 
		 countryNameResources.put("ET", 2131624325);
		 countryNameResources.put("FK", 2131624328);
		 countryNameResources.put("FO", 2131624330);
		 countryNameResources.put("FJ", 2131624327);
		 countryNameResources.put("FI", 2131624326);
		 countryNameResources.put("FR", 2131624331);
		 countryNameResources.put("GF", 2131624336);
		 countryNameResources.put("PF", 2131624423);
		 countryNameResources.put("GA", 2131624332);
		 countryNameResources.put("GM", 2131624340);
		 countryNameResources.put("GE", 2131624335);
		 countryNameResources.put("DE", R.string.wrong_format);
		 // "DG" gets a name although it is never listed in the picker; the entry is used only when
		 // a number resolves to "DG".
		 countryNameResources.put("DG", R.string.yaestoyregistrado);
		 countryNameResources.put("GH", 2131624337);
		 countryNameResources.put("GI", 2131624338);
		 countryNameResources.put("GR", 2131624344);
		 countryNameResources.put("GL", 2131624339);
		 countryNameResources.put("GD", 2131624334);
		 countryNameResources.put("GP", 2131624342);
		 countryNameResources.put("GU", 2131624346);
		 countryNameResources.put("GT", 2131624345);
		 countryNameResources.put("GN", 2131624341);
		 countryNameResources.put("GW", 2131624347);
		 countryNameResources.put("GY", 2131624348);
		 countryNameResources.put("HT", 2131624352); 
		 countryNameResources.put("VA", 2131624478);
		 countryNameResources.put("HN", 2131624350);
		 countryNameResources.put("HK", 2131624349);
		 countryNameResources.put("HU", 2131624353);
		 countryNameResources.put("IS", 2131624360);
		 countryNameResources.put("IN", 2131624357);
		 countryNameResources.put("ID", 2131624354);
		 countryNameResources.put("IR", 2131624359);
		 countryNameResources.put("IQ", 2131624358);
		 countryNameResources.put("IE", 2131624355);
		 countryNameResources.put("IL", 2131624356);
		 countryNameResources.put("IT", 2131624361);
		 countryNameResources.put("JM", 2131624362);
		 countryNameResources.put("JP", 2131624364);
		 countryNameResources.put("JO", 2131624363);
		 countryNameResources.put("KZ", 2131624375);
		 countryNameResources.put("KE", 2131624365);
		 countryNameResources.put("KI", 2131624368); 
		 countryNameResources.put("KP", 2131624371);
		 countryNameResources.put("KR", 2131624372);
		 countryNameResources.put("KW", 2131624373);
		 countryNameResources.put("KG", 2131624366);
		 countryNameResources.put("LA", 2131624376);
		 countryNameResources.put("LV", 2131624385); 
		 countryNameResources.put("LB", 2131624377); 
		 countryNameResources.put("LS", 2131624382);
		 countryNameResources.put("LR", 2131624381);
		 countryNameResources.put("LY", 2131624386); 
		 countryNameResources.put("LI", 2131624379);
		 countryNameResources.put("LT", 2131624383);
		 countryNameResources.put("LU", 2131624384);
		 countryNameResources.put("MO", 2131624397);
		 countryNameResources.put("MK", 2131624393);
		 countryNameResources.put("MG", 2131624391); 
		 countryNameResources.put("MW", 2131624405);
		 countryNameResources.put("MY", 2131624407);
		 countryNameResources.put("MV", 2131624404);
		 countryNameResources.put("ML", 2131624394);
		 countryNameResources.put("MT", 2131624402);
		 countryNameResources.put("MH", 2131624392); 
		 countryNameResources.put("MQ", 2131624399);
		 countryNameResources.put("MR", 2131624400);
		 countryNameResources.put("MU", 2131624403);
		 countryNameResources.put("YT", 2131624492);
		 countryNameResources.put("MX", 2131624406);
		 countryNameResources.put("FM", 2131624329);
		 countryNameResources.put("MD", 2131624389);
		 countryNameResources.put("MC", 2131624388); 
		 countryNameResources.put("MN", 2131624396);
		 countryNameResources.put("ME", 2131624390);
		 countryNameResources.put("MS", 2131624401);
		 countryNameResources.put("MA", 2131624387);
		 countryNameResources.put("MZ", 2131624408);
		 countryNameResources.put("MM", 2131624395);
		 countryNameResources.put("NA", 2131624409);
		 countryNameResources.put("NR", 2131624417);
		 countryNameResources.put("NP", 2131624416);
		 countryNameResources.put("NL", 2131624414);
		 // "AN" is bound through an R.string field like the first group of entries; the lookup
		 // does not care which field name supplies the integer.
		 countryNameResources.put("AN", R.string.status_bar_notification_info_overflow);
		 countryNameResources.put("NC", 2131624410);
		 countryNameResources.put("NZ", 2131624419);
		 countryNameResources.put("NI", 2131624413);
		 countryNameResources.put("NE", 2131624411);
		 countryNameResources.put("NG", 2131624412);
		 countryNameResources.put("NU", 2131624418);
		 countryNameResources.put("MP", 2131624398);
		 countryNameResources.put("NO", 2131624415);
		 countryNameResources.put("OM", 2131624420);
		 countryNameResources.put("PK", 2131624426);
		 countryNameResources.put("PW", 2131624432);
		 countryNameResources.put("PS", 2131624430);
		 countryNameResources.put("PA", 2131624421);
		 countryNameResources.put("PG", 2131624424);
		 countryNameResources.put("PY", 2131624433);
		 countryNameResources.put("PE", 2131624422);
		 countryNameResources.put("PH", 2131624425);
		 countryNameResources.put("PL", 2131624427);
		 countryNameResources.put("PT", 2131624431);
		 countryNameResources.put("PR", 2131624429);
		 countryNameResources.put("QA", 2131624434);
		 countryNameResources.put("RE", 2131624435);
		 countryNameResources.put("RO", 2131624436);
		 countryNameResources.put("RU", 2131624438);
		 countryNameResources.put("RW", 2131624439);
		 countryNameResources.put("SH", 2131624446);
		 countryNameResources.put("KN", 2131624370);
		 countryNameResources.put("LC", 2131624378);
		 countryNameResources.put("PM", 2131624428);
		 countryNameResources.put("VC", 2131624479);
		 countryNameResources.put("WS", 2131624486);
		 countryNameResources.put("SM", 2131624450);
		 countryNameResources.put("ST", 2131624454);
		 countryNameResources.put("SA", 2131624440);
		 countryNameResources.put("SN", 2131624451);
		 countryNameResources.put("RS", 2131624437);
		 countryNameResources.put("SC", 2131624442);
		 // "XS", like "XT", "XP" and "XR", has a name entry, so its picker item shows a resolved
		 // string rather than the raw ID.
		 countryNameResources.put("XS", 2131624489);
		 countryNameResources.put("SL", 2131624449);
		 countryNameResources.put("SG", 2131624445);
		 countryNameResources.put("SK", 2131624448);
		 countryNameResources.put("SI", 2131624447);
		 countryNameResources.put("SB", 2131624441);
		 countryNameResources.put("SO", 2131624452);
		 countryNameResources.put("ZA", 2131624493);
		 countryNameResources.put("ES", 2131624324);
		 countryNameResources.put("LK", 2131624380);	
		 countryNameResources.put("SD", 2131624443);
		 countryNameResources.put("SR", 2131624453);
		 countryNameResources.put("SZ", 2131624457);
		 countryNameResources.put("SE", 2131624444);
		 // Entries need not be in any order; each put adds an independent key, and a duplicate key
		 // would silently replace the earlier value.
		 countryNameResources.put("CH", R.string.vistaRegistro);
		 countryNameResources.put("SY", 2131624456);
		 countryNameResources.put("TW", 2131624471);
		 countryNameResources.put("TJ", 2131624462);
		 countryNameResources.put("TZ", 2131624472);
		 countryNameResources.put("TH", 2131624461);
		 countryNameResources.put("TL", 2131624464);
		 countryNameResources.put("TG", 2131624460);
		 countryNameResources.put("TK", 2131624463); 
		 countryNameResources.put("TO", 2131624467);
		 countryNameResources.put("TT", 2131624469);
		 countryNameResources.put("TN", 2131624466);
		 countryNameResources.put("TR", 2131624468);
		 countryNameResources.put("TM", 2131624465);
		 countryNameResources.put("TC", 2131624458);
		 countryNameResources.put("TV", 2131624470);
		 countryNameResources.put("UG", 2131624474);
		 countryNameResources.put("UA", 2131624473);
		 // "AE" resolves through an R.string field while its neighbors use raw integers; both
		 // forms are looked up the same way.
		 countryNameResources.put("AE", R.string.sinConexion);
		 countryNameResources.put("GB", 2131624333);
		 countryNameResources.put("US", 2131624475);
		 countryNameResources.put("XR", 2131624488);
		 countryNameResources.put("XT", 2131624490);
		 countryNameResources.put("UY", 2131624476);
		 countryNameResources.put("UZ", 2131624477);
		 countryNameResources.put("XP", 2131624487);
		 countryNameResources.put("VU", 2131624484);
		 countryNameResources.put("VE", 2131624480);
		 countryNameResources.put("VN", 2131624483);
		 countryNameResources.put("VG", 2131624481);
		 countryNameResources.put("VI", 2131624482);
		 countryNameResources.put("WF", 2131624485);
		 countryNameResources.put("YE", 2131624491);
		 countryNameResources.put("ZM", 2131624494);
		 // Last name entry; IDs missing from this block, such as "AC", "IP" and "XE", are shown as
		 // their raw ID with a logged warning.
		 countryNameResources.put("ZW", 2131624495);
	 }

	static {
		// The map is created here rather than at its declaration, so this statement must stay
		// before the puts below and inside a static block. Until this block has run the field is
		// null.
		countryFlagResources = new HashMap<String, Integer>();
		// Values are drawable resource IDs returned to the caller unchanged; the code never checks
		// that they name a real drawable.
		countryFlagResources.put("AF", R.drawable.flag_af);
		countryFlagResources.put("AL", R.drawable.flag_al);
		countryFlagResources.put("DZ", R.drawable.flag_dz);
		countryFlagResources.put("AS", R.drawable.flag_as);
		countryFlagResources.put("AO", R.drawable.flag_ao);
		countryFlagResources.put("AI", R.drawable.flag_ai);
		countryFlagResources.put("AQ", R.drawable.flag_aq);
		countryFlagResources.put("AG", R.drawable.flag_ag);
		countryFlagResources.put("AR", R.drawable.flag_ar);
		countryFlagResources.put("AM", R.drawable.flag_am);
		countryFlagResources.put("AW", R.drawable.flag_aw);
		countryFlagResources.put("AU", R.drawable.flag_au);
		countryFlagResources.put("AT", R.drawable.flag_at);
		countryFlagResources.put("AZ", R.drawable.flag_az);
		countryFlagResources.put("BS", R.drawable.flag_bs);
		countryFlagResources.put("BH", R.drawable.flag_bh);
		countryFlagResources.put("BD", R.drawable.flag_bd);
		countryFlagResources.put("BB", R.drawable.flag_bb);
		countryFlagResources.put("BY", R.drawable.flag_by);
		countryFlagResources.put("BE", R.drawable.flag_be);
		countryFlagResources.put("BZ", R.drawable.flag_bz);
		countryFlagResources.put("BJ", R.drawable.flag_bj);
		countryFlagResources.put("BM", R.drawable.flag_bm);
		countryFlagResources.put("BT", R.drawable.flag_bt);
		countryFlagResources.put("BO", R.drawable.flag_bo);
		countryFlagResources.put("BA", R.drawable.flag_ba);
		countryFlagResources.put("BW", R.drawable.flag_bw);
		countryFlagResources.put("BR", R.drawable.flag_br);
		countryFlagResources.put("BN", R.drawable.flag_bn);
		countryFlagResources.put("BG", R.drawable.flag_bg);
		countryFlagResources.put("BF", R.drawable.flag_bf);
		countryFlagResources.put("BI", R.drawable.flag_bi);
		countryFlagResources.put("KH", R.drawable.flag_kh);
		countryFlagResources.put("CM", R.drawable.flag_cm);
		countryFlagResources.put("CA", R.drawable.flag_ca);
		countryFlagResources.put("CV", R.drawable.flag_cv);
		countryFlagResources.put("KY", R.drawable.flag_ky);
		countryFlagResources.put("CF", R.drawable.flag_cf);
		countryFlagResources.put("TD", R.drawable.flag_td);
		countryFlagResources.put("CL", R.drawable.flag_cl);
		countryFlagResources.put("CN", R.drawable.flag_cn);
		countryFlagResources.put("CO", R.drawable.flag_co);
		countryFlagResources.put("KM", R.drawable.flag_km);
		countryFlagResources.put("CG", R.drawable.flag_cg);
		countryFlagResources.put("CD",  R.drawable.flag_cd);
		countryFlagResources.put("CK", R.drawable.flag_ck);
		countryFlagResources.put("CR",  R.drawable.flag_cr);
		countryFlagResources.put("CI",  R.drawable.flag_ci);
		countryFlagResources.put("HR", R.drawable.flag_hr); 
		countryFlagResources.put("CU", R.drawable.flag_cu);
		countryFlagResources.put("CY", R.drawable.flag_cy);
		countryFlagResources.put("CZ", R.drawable.flag_cz);
		countryFlagResources.put("DK", R.drawable.flag_dk);
		countryFlagResources.put("DJ", R.drawable.flag_dj);
		countryFlagResources.put("DM",  R.drawable.flag_dm);
		countryFlagResources.put("DO", R.drawable.flag_do);
		countryFlagResources.put("EC", R.drawable.flag_ec); 
		countryFlagResources.put("EG", R.drawable.flag_eg);
		countryFlagResources.put("SV", R.drawable.flag_sv);
		countryFlagResources.put("GQ", R.drawable.flag_gq);
		countryFlagResources.put("ER", R.drawable.flag_er);
		countryFlagResources.put("EE", R.drawable.flag_ee); 
		countryFlagResources.put("ET", R.drawable.flag_et);
		countryFlagResources.put("FK", R.drawable.flag_fk);
		countryFlagResources.put("FO", R.drawable.flag_fo);
		countryFlagResources.put("FJ", R.drawable.flag_fj);
		countryFlagResources.put("FI", R.drawable.flag_fi);
		countryFlagResources.put("FR", R.drawable.flag_fr);
		countryFlagResources.put("GF", R.drawable.flag_gf);
		// A raw integer can stand in for an R.drawable field; it is returned exactly as stored.
		countryFlagResources.put("PF",  2130838825);
		countryFlagResources.put("GA", R.drawable.flag_ga);
		countryFlagResources.put("GM", R.drawable.flag_gm);
		countryFlagResources.put("GE", R.drawable.flag_ge);
		countryFlagResources.put("DE", R.drawable.flag_de);
		// Stores the same value that getFlagResourceFromCountryId uses as its default, so "DG"
		// gets that result without the warning logged for absent IDs.
		countryFlagResources.put("DG", 2130838880);
		countryFlagResources.put("GH", R.drawable.flag_gh);
		countryFlagResources.put("GI", R.drawable.flag_gi);
		countryFlagResources.put("GR", R.drawable.flag_gr);
		countryFlagResources.put("GL", R.drawable.flag_gl);
		countryFlagResources.put("GD", R.drawable.flag_gd);
		countryFlagResources.put("GP", R.drawable.flag_gp);
		countryFlagResources.put("GU", R.drawable.flag_gu);
		countryFlagResources.put("GT", R.drawable.flag_gt);
		countryFlagResources.put("GN", R.drawable.flag_gn);
		countryFlagResources.put("GW", R.drawable.flag_gw);
		countryFlagResources.put("GY", R.drawable.flag_gy);
		countryFlagResources.put("HT", R.drawable.flag_ht);
		countryFlagResources.put("VA",  R.drawable.flag_va);
		countryFlagResources.put("HN", R.drawable.flag_hn);
		countryFlagResources.put("HK", R.drawable.flag_hk);
		countryFlagResources.put("HU", R.drawable.flag_hu);
		countryFlagResources.put("IS",  R.drawable.flag_is);
		countryFlagResources.put("IN", R.drawable.flag_in);
		countryFlagResources.put("ID", R.drawable.flag_id); 
		countryFlagResources.put("IR", R.drawable.flag_ir);
		countryFlagResources.put("IQ", R.drawable.flag_iq);
		countryFlagResources.put("IE", R.drawable.flag_ie);
		countryFlagResources.put("IL", R.drawable.flag_il);
		countryFlagResources.put("IT", R.drawable.flag_it);
		countryFlagResources.put("JM", R.drawable.flag_jm);
		countryFlagResources.put("JP", R.drawable.flag_jp);
		countryFlagResources.put("JO", R.drawable.flag_jo);
		countryFlagResources.put("KZ", R.drawable.flag_kz);
		countryFlagResources.put("KE", R.drawable.flag_ke); 
		countryFlagResources.put("KI",  R.drawable.flag_ki);
		countryFlagResources.put("KP", R.drawable.flag_kp);
		countryFlagResources.put("KR", R.drawable.flag_kr);
		countryFlagResources.put("KW", R.drawable.flag_kw);
		countryFlagResources.put("KG", R.drawable.flag_kg);
		countryFlagResources.put("LA", R.drawable.flag_la);
		countryFlagResources.put("LV", R.drawable.flag_lv); 
		countryFlagResources.put("LB", R.drawable.flag_lb); 
		countryFlagResources.put("LS", R.drawable.flag_ls);
		countryFlagResources.put("LR", R.drawable.flag_lr);
		countryFlagResources.put("LY", R.drawable.flag_ly); 
		countryFlagResources.put("LI", R.drawable.flag_li);
		countryFlagResources.put("LT", R.drawable.flag_lt);
		countryFlagResources.put("LU", R.drawable.flag_lu);
		countryFlagResources.put("MO", R.drawable.flag_mo);
		countryFlagResources.put("MK", R.drawable.flag_mk);
		countryFlagResources.put("MG", R.drawable.flag_mg); 
		countryFlagResources.put("MW", R.drawable.flag_mw);
		countryFlagResources.put("MY", R.drawable.flag_my);
		countryFlagResources.put("MV", R.drawable.flag_mv);
		countryFlagResources.put("ML", R.drawable.flag_ml);
		countryFlagResources.put("MT", R.drawable.flag_mt); 
		countryFlagResources.put("MH", R.drawable.flag_mh); 
		countryFlagResources.put("MQ", R.drawable.flag_mq);
		countryFlagResources.put("MR", R.drawable.flag_mr);
		countryFlagResources.put("MU", R.drawable.flag_mu); 
		countryFlagResources.put("YT",  R.drawable.flag_yt);
		countryFlagResources.put("MX", R.drawable.flag_mx);
		countryFlagResources.put("FM", R.drawable.flag_fm);
		countryFlagResources.put("MD", R.drawable.flag_md);
		countryFlagResources.put("MC", R.drawable.flag_mc); 
		countryFlagResources.put("MN", R.drawable.flag_mn); 
		countryFlagResources.put("ME", R.drawable.flag_me); 
		countryFlagResources.put("MS", R.drawable.flag_ms);
		countryFlagResources.put("MA", R.drawable.flag_ma);
		countryFlagResources.put("MZ", R.drawable.flag_mz); 
		countryFlagResources.put("MM", R.drawable.flag_mm); 
		countryFlagResources.put("NA", R.drawable.flag_na); 
		countryFlagResources.put("NR", R.drawable.flag_nr);
		countryFlagResources.put("NP", R.drawable.flag_np); 
		countryFlagResources.put("NL", R.drawable.flag_nl); 
		// "AN" has its own flag field, so its lookups return a specific drawable rather than the
		// default.
		countryFlagResources.put("AN", R.drawable.flag_an);
		countryFlagResources.put("NC", R.drawable.flag_nc);
		countryFlagResources.put("NZ", R.drawable.flag_nz);
		countryFlagResources.put("NI", R.drawable.flag_ni);
		countryFlagResources.put("NE", R.drawable.flag_ne);
		countryFlagResources.put("NG", R.drawable.flag_ng);
		countryFlagResources.put("NU", R.drawable.flag_nu);
		countryFlagResources.put("MP", R.drawable.flag_mp); 
		countryFlagResources.put("NO", R.drawable.flag_no);
		countryFlagResources.put("OM", R.drawable.flag_om);
		countryFlagResources.put("PK", R.drawable.flag_pk); 
		countryFlagResources.put("PW", R.drawable.flag_pw);
		countryFlagResources.put("PS", R.drawable.flag_ps); 
		countryFlagResources.put("PA", R.drawable.flag_pa);
		countryFlagResources.put("PG", R.drawable.flag_pg);
		countryFlagResources.put("PY", R.drawable.flag_py);
		countryFlagResources.put("PE", R.drawable.flag_pe);
		countryFlagResources.put("PH", R.drawable.flag_ph);
		countryFlagResources.put("PL", R.drawable.flag_pl);
		countryFlagResources.put("PT", R.drawable.flag_pt);
		countryFlagResources.put("PR", R.drawable.flag_pr);
		countryFlagResources.put("QA", R.drawable.flag_qa);
		countryFlagResources.put("RE",  R.drawable.flag_re);
		countryFlagResources.put("RO", R.drawable.flag_ro);
		countryFlagResources.put("RU", R.drawable.flag_ru);
		countryFlagResources.put("RW", R.drawable.flag_rw);
		countryFlagResources.put("SH",  R.drawable.flag_sh);
		countryFlagResources.put("KN", R.drawable.flag_kn); 
		countryFlagResources.put("LC", R.drawable.flag_lc); 
		countryFlagResources.put("PM", R.drawable.flag_pm);
		countryFlagResources.put("VC",  R.drawable.flag_vc);
		countryFlagResources.put("WS",  R.drawable.flag_ws);
		countryFlagResources.put("SM", R.drawable.flag_sm); 
		countryFlagResources.put("ST", R.drawable.flag_st);
		countryFlagResources.put("SA", R.drawable.flag_sa); 
		countryFlagResources.put("SN", R.drawable.flag_sn); 
		countryFlagResources.put("RS", R.drawable.flag_rs); 
		countryFlagResources.put("SC", R.drawable.flag_sc); 
		// Like "DG", "XS" stores the default value directly and so returns it silently.
		countryFlagResources.put("XS",  2130838880); 
		countryFlagResources.put("SL", R.drawable.flag_sl); 
		countryFlagResources.put("SG", R.drawable.flag_sg);
		countryFlagResources.put("SK", R.drawable.flag_sk); 
		countryFlagResources.put("SI", R.drawable.flag_si);
		countryFlagResources.put("SB", R.drawable.flag_sb);
		countryFlagResources.put("SO",  R.drawable.flag_so);
		countryFlagResources.put("ZA",  R.drawable.flag_za);
		countryFlagResources.put("ES",  R.drawable.flag_es);
		countryFlagResources.put("LK", R.drawable.flag_lk);
		countryFlagResources.put("SD",  R.drawable.flag_sd);
		countryFlagResources.put("SR", R.drawable.flag_sr); 
		countryFlagResources.put("SZ",  R.drawable.flag_sz); 
		countryFlagResources.put("SE", R.drawable.flag_se); 
		countryFlagResources.put("CH", R.drawable.flag_ch); 
		countryFlagResources.put("SY", R.drawable.flag_sy); 
		countryFlagResources.put("TW", R.drawable.flag_tw); 
		countryFlagResources.put("TJ", R.drawable.flag_tj); 
		countryFlagResources.put("TZ",  R.drawable.flag_tz);
		countryFlagResources.put("TH", R.drawable.flag_th); 
		countryFlagResources.put("TL",  R.drawable.flag_tl);
		countryFlagResources.put("TG", R.drawable.flag_tg); 
		countryFlagResources.put("TK", R.drawable.flag_tk); 
		countryFlagResources.put("TO", R.drawable.flag_to); 
		countryFlagResources.put("TT", R.drawable.flag_tt); 
		countryFlagResources.put("TN", R.drawable.flag_tn);
		countryFlagResources.put("TR", R.drawable.flag_tr); 
		countryFlagResources.put("TM", R.drawable.flag_tm); 
		countryFlagResources.put("TC", R.drawable.flag_tc);
		countryFlagResources.put("TV", R.drawable.flag_tv); 
		countryFlagResources.put("UG", R.drawable.flag_ug); 
		countryFlagResources.put("UA", R.drawable.flag_ua); 
		countryFlagResources.put("AE", R.drawable.flag_ae);
		countryFlagResources.put("GB", R.drawable.flag_gb); 
		countryFlagResources.put("US", R.drawable.flag_us); 
		// "XR", "XT" and "XP" below also store the default value; all four X-prefixed picker IDs
		// therefore share one flag result.
		countryFlagResources.put("XR",  2130838880); 
		countryFlagResources.put("XT",  2130838880); 
		countryFlagResources.put("UY", R.drawable.flag_uy); 
		countryFlagResources.put("UZ", R.drawable.flag_uz); 
		countryFlagResources.put("XP",  2130838880); 
		countryFlagResources.put("VU", R.drawable.flag_vu); 
		countryFlagResources.put("VE", R.drawable.flag_ve); 
		countryFlagResources.put("VN", R.drawable.flag_vn); 
		countryFlagResources.put("VG", R.drawable.flag_vg);
		countryFlagResources.put("VI", R.drawable.flag_vi); 
		countryFlagResources.put("WF", R.drawable.flag_wf); 
		countryFlagResources.put("YE", R.drawable.flag_ye); 
		countryFlagResources.put("ZM",  R.drawable.flag_zm);
		// Last flag entry; an ID added to dialCodeByCountryId without a line here still works, but
		// every lookup of its flag logs a warning and returns the default value.
		countryFlagResources.put("ZW",  R.drawable.flag_zw);
	}

}
