package fr.seldavia.android.res;

import android.content.Context;

public class Resources {

	/**
	 * Retourne la chaine de l'application portant ce nom, ou le nom lui-meme quand aucune chaine
	 * ne le porte.
	 */
	public static String getStringResourceByName(Context pContext, String pName) {
		final int vId = pContext.getResources().getIdentifier(pName, "string", pContext.getPackageName());
		return vId != 0 ? pContext.getString(vId) : pName;
	}
}
