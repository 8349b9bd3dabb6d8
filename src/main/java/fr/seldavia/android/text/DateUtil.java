package fr.seldavia.android.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Lit la date selon le format donne ; retourne null quand le texte ne s'y plie pas.
	 */
	public static Date dateStrToDate(String pFormat, String pText) {
		try {
			return new SimpleDateFormat(pFormat).parse(pText);
		} catch (final ParseException e) {
			return null;
		}
	}

	/**
	 * Date situee pMinutes minutes apres maintenant.
	 */
	public static Date dateWithTimeIntervalSinceNow(long pMinutes) {
		return new Date(System.currentTimeMillis() + pMinutes * 60 * 1000);
	}
}
