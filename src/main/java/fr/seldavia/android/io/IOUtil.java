/*
 * Converts between streams and strings: parseISToString and readTextFile read a stream to its end
 * and close it, while parseStringToIS builds a new in-memory stream from a string.
 */
package fr.seldavia.android.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class IOUtil {

	public static final String NL = System.getProperty("line.separator");

	/**
	 * Reads UTF-8 lines and appends NL after each one, the last included, so "a\r\nb" yields
	 * "a"+NL+"b"+NL; after a read error the text gathered so far is returned.
	 */
	public static String parseISToString(InputStream is) {
		final BufferedReader din = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
		StringBuffer sb = new StringBuffer();
		try {
			for (;;) {
				final String line = din.readLine();
				if (line == null)
					break;
				sb.append(line + NL);
			}
		} catch (final Exception ex) {
			ex.getMessage();
		} finally {
			try {
				is.close();
			} catch (final Exception ignore) {
			}
		}
		return sb.toString();
	}

	/**
	 * Parse une chaine de caractère en un inputstream.
	 * 
	 * @param pString
	 *            String
	 * @param pEncoding
	 *            String
	 * @return InputStream
	 */
	public static InputStream parseStringToIS(String pString, final String pEncoding) {
		// Stays null when pString is null or pEncoding is not supported; surrounding whitespace is
		// trimmed before the bytes are produced.
		InputStream in = null;
		if (pString != null) {
			pString = pString.trim();
			try {
				in = new ByteArrayInputStream(pString.getBytes(pEncoding));
			} catch (final Exception ignore) {
			}
		}
		return in;
	}

	/**
	 * Copies the bytes unchanged in 1024-byte chunks and decodes them with the platform default
	 * charset, not UTF-8 as parseISToString does.
	 */
	public static String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {

		}
		return outputStream.toString();
	}
}
