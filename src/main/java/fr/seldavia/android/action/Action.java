package fr.seldavia.android.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Action {

	/**
	 * Opens the user's e-mail application through a chooser. The recipients and the attachment
	 * are optional and only set when given.
	 */
	public static void sendEmail(Context pContext, String[] pTo, String[] pCc, String[] pBcc, Uri pAttachment,
			String pSubject, String pText) {
		final Intent vIntent = new Intent(Intent.ACTION_SEND);
		vIntent.setType("message/rfc822");
		if (pTo != null) {
			vIntent.putExtra(Intent.EXTRA_EMAIL, pTo);
		}
		if (pCc != null) {
			vIntent.putExtra(Intent.EXTRA_CC, pCc);
		}
		if (pBcc != null) {
			vIntent.putExtra(Intent.EXTRA_BCC, pBcc);
		}
		if (pAttachment != null) {
			vIntent.putExtra(Intent.EXTRA_STREAM, pAttachment);
		}
		vIntent.putExtra(Intent.EXTRA_SUBJECT, pSubject);
		vIntent.putExtra(Intent.EXTRA_TEXT, pText);
		pContext.startActivity(Intent.createChooser(vIntent, pSubject));
	}
}
