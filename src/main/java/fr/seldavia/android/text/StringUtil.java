package fr.seldavia.android.text;

import java.util.StringTokenizer;

public class StringUtil {

	public static String completeString(String message, String[] values) {
		String completedMessage = null;

		if (message != null && values != null) {
			int idx = 0;
			int i = 0;
			// Début du texte restant à recopier après le dernier "%@" traité
			int start = 0;
			while (idx < message.length()) {
				idx = message.indexOf("%@", idx);
				if (idx == -1) {
					idx = message.length();
				} else {
					completedMessage = (completedMessage == null ? "" : completedMessage) + message.substring(start, idx);
					if (i < values.length) {
						completedMessage += values[i++];
					} else {
						completedMessage += "%@";
					}
					idx += "%@".length();
					start = idx;
				}
			}

			if (completedMessage == null) {
				completedMessage = message;
			} else {
				completedMessage += message.substring(start);
			}
		}
		return completedMessage;
	}

	/**
	 * Retourne vrai si la chaine commence par un autre.
	 * 
	 * @param pString
	 *            String
	 * @param pPrefix
	 *            String
	 * @return boolean
	 */
	public static boolean hasPrefix(String pString, String pPrefix) {
		return pString != null && pPrefix != null && pString.length() >= pPrefix.length() ? pString.startsWith(pPrefix)
				: false;
	}

	/**
	 * Indique si une chaine se termine par un chaine spécifié.
	 * 
	 * @param pString
	 *            String
	 * @param pSuffix
	 *            String
	 * @return boolean
	 */
	public static boolean hasSuffix(String pString, String pSuffix) {
		return pString != null && pSuffix != null && pString.length() >= pSuffix.length() ? pString.lastIndexOf(pSuffix) == (pString
				.length() - pSuffix.length()) : false;

	}

	public static String stringWithFormat(String in_pattern, String[] in_tokens) {
		String lc_newString = null;
		int lc_tokensCpt = 0;
		if (in_pattern != null && in_pattern.length() > 0 && in_tokens != null && in_tokens.length > 0) {
			lc_newString = "";
			StringTokenizer lc_tokens = new StringTokenizer(in_pattern, "%", false);
			while (lc_tokens != null && lc_tokens.hasMoreTokens()) {
				final String lc_word = lc_tokens.nextToken();
				if (lc_word.startsWith("@")) {
					lc_newString = lc_newString.concat(in_tokens[lc_tokensCpt]).concat(lc_word.substring(1));
					lc_tokensCpt++;
				} else {
					lc_newString = lc_newString.concat(lc_word);
				}
			}
		}
		return lc_newString;
	}

}
