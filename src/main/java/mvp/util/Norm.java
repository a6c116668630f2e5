package mvp.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Norms the program relies on. For now this is the ISO 639-2 table of three-letter language codes
 * used by the COMM frame and the TLAN column, with the English language names. The table is built
 * from the JDK's locale data (the languages that also have an ISO 639-1 code), so its codes are the
 * terminology codes (ISO 639-2/T, e.g. "deu"); the bibliographic codes (ISO 639-2/B, e.g. "ger")
 * of the same languages are accepted too. Codes are stored in lower case.
 */
public class Norm {

	/**
	 * Bibliographic codes that differ from the terminology code of the same language, in pairs
	 * {B, T}.
	 */
	private static final String[][] BIBLIOGRAPHIC_CODES = {
		{"alb", "sqi"}, {"arm", "hye"}, {"baq", "eus"}, {"bur", "mya"}, {"chi", "zho"},
		{"cze", "ces"}, {"dut", "nld"}, {"fre", "fra"}, {"geo", "kat"}, {"ger", "deu"},
		{"gre", "ell"}, {"ice", "isl"}, {"mac", "mkd"}, {"mao", "mri"}, {"may", "msa"},
		{"per", "fas"}, {"rum", "ron"}, {"slo", "slk"}, {"tib", "bod"}, {"wel", "cym"}
	};

	/**
	 * ISO 639-2 codes in lower case. Terminology codes come first, so for each language its
	 * terminology code precedes its bibliographic one.
	 */
	private static final String[] codes;

	/**
	 * English name of the language whose code has the same index in codes.
	 */
	private static final String[] languages;

	static {
		ArrayList codeList = new ArrayList();
		ArrayList languageList = new ArrayList();

		// Old and new two-letter codes (e.g. "iw" and "he") give the same three-letter code, which
		// is taken only once. Codes without a three-letter code or an English name are left out.
		String[] twoLetterCodes = Locale.getISOLanguages();
		for (int i = 0; i < twoLetterCodes.length; i++) {
			Locale locale = new Locale(twoLetterCodes[i]);
			String code;
			try {
				code = locale.getISO3Language().toLowerCase(Locale.ENGLISH);
			} catch (MissingResourceException mre) {
				continue;
			}
			String language = locale.getDisplayLanguage(Locale.ENGLISH);
			if (code.length() != 3 || codeList.contains(code) || language.length() == 0
			    || language.equalsIgnoreCase(twoLetterCodes[i]) || language.equalsIgnoreCase(code))
				continue;
			codeList.add(code);
			languageList.add(language);
		}

		for (int i = 0; i < BIBLIOGRAPHIC_CODES.length; i++) {
			int index = codeList.indexOf(BIBLIOGRAPHIC_CODES[i][1]);
			if (index > -1 && !codeList.contains(BIBLIOGRAPHIC_CODES[i][0])) {
				codeList.add(BIBLIOGRAPHIC_CODES[i][0]);
				languageList.add(languageList.get(index));
			}
		}

		codes = (String[]) codeList.toArray(new String[codeList.size()]);
		languages = (String[]) languageList.toArray(new String[languageList.size()]);
	}


	/**
	 * Finds a language code in the table, ignoring case.
	 * @param code three-letter code, for example "eng"
	 * @return index 0 or more of a known code, otherwise -1 (also for null or a code that does
	 *         not have exactly three letters)
	 */
	public static int isISO_639_2_LanguageCode(String code) {
		if (code == null || code.length() != 3)
			return -1;
		code = code.toLowerCase(Locale.ENGLISH);
		for (int i = 0; i < codes.length; i++)
			if (codes[i].equals(code))
				return i;
		return -1;
	}


	/**
	 * Returns the English name of the language with this code.
	 * @param code three-letter code, for example "eng"; case is ignored
	 * @throws IllegalArgumentException for an unknown, empty or null code
	 */
	public static String getISO_639_2_Language(String code) {
		int index = isISO_639_2_LanguageCode(code);
		if (index < 0)
			throw new IllegalArgumentException("Unknown ISO 639-2 language code: " + code);
		return languages[index];
	}


	/**
	 * Returns the codes of the language with this English name, as listed by
	 * getISO_639_2_SortedLanguages(). The first code is the one to store, the terminology code;
	 * a bibliographic code, if the language has one, follows it.
	 * @throws IllegalArgumentException for an unknown or null name
	 */
	public static String[] getISO_639_2_LanguageCodes(String language) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < languages.length; i++)
			if (languages[i].equals(language))
				list.add(codes[i]);
		if (list.size() == 0)
			throw new IllegalArgumentException("Unknown ISO 639-2 language: " + language);
		return (String[]) list.toArray(new String[list.size()]);
	}


	/**
	 * Returns a new list of the English language names, each once, sorted. The caller may change
	 * it.
	 */
	public static ArrayList getISO_639_2_SortedLanguages() {
		ArrayList list = new ArrayList();
		for (int i = 0; i < languages.length; i++)
			if (!list.contains(languages[i]))
				list.add(languages[i]);
		Collections.sort(list);
		return list;
	}
}
