/*
 * Walks the simpler screens: DidYouKnow, Personalize, the main menu Veldaria, the info screens,
 * SelectSymbol and Settings. Each test checks labels and which screen each button, row or menu
 * item starts. clickRow builds a row view, clicks it through the ListView and idles the main
 * looper, so the started intent is ready for next or nextScreen. Personalize and Settings are
 * driven through an ActivityController and stopped before their saved values are checked.
 */
package com.veldaria.android.speedbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.veldaria.android.profile.LumosProfile;
import com.veldaria.android.profile.ProfileProvider;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ScreensTest extends AppHarness {

	private static void clickRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		// The position is passed as both the position and the row id.
		list.performItemClick(row, position, position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void didYouKnowLeadsToSignUp() {
		DidYouKnow screen = start(DidYouKnow.class);
		assertEquals(context.getString(R.string.did_you_know_title), text(screen, R.id.header_title));
		click(screen, R.id.NextButton);
		assertEquals(".SignUp", nextScreen(screen));
	}

	@Test
	public void personalizeSetsTheProfileAndSendsItOnStop() throws Exception {
		signUp("ada", "secret");
		ActivityController<Personalize> controller = Robolectric.buildActivity(Personalize.class).setup();
		Personalize screen = controller.get();
		click(screen, R.id.EducationLevelButton);
		// Item 7 of the education dialog is read back below as id 99, and gender item 1 is read
		// back as 1.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(7);
		click(screen, R.id.GenderButton);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		click(screen, R.id.BirthdayButton);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date is set and then confirmed with the positive button, as a user picking a date
		// would do.
		picker.updateDate(1990, Calendar.MARCH, 14);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(screen, R.id.NextButton);
		assertEquals(".Veldaria", nextScreen(screen));
		// The screen is stopped, and then restartApp and a fresh sign-in read the profile back.
		controller.pause().stop();

		restartApp();
		SignIn.signIn(context, "ada", "secret");
		start(Personalize.class);
		LumosProfile profile = ProfileProvider.defaultProfileProvider(context).getActiveProfile();
		assertEquals("99", profile.educationLevel);
		assertEquals(Integer.valueOf(1), profile.gender);
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(profile.birthday);
		assertEquals(1990, birthday.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, birthday.get(Calendar.MONTH));
		assertEquals(14, birthday.get(Calendar.DAY_OF_MONTH));

		// When opened from settings, with SIGN_UP_MODE false, the Next button is GONE.
		Personalize fromSettings = start(Personalize.class, new Intent(context, Personalize.class).putExtra(Personalize.SIGN_UP_MODE, false));
		assertEquals(View.GONE, fromSettings.findViewById(R.id.NextButton).getVisibility());
	}

	@Test
	public void mainMenuOpensEachScreen() {
		signUp("ada", "secret");
		Veldaria menu = start(Veldaria.class);
		assertFalse(menu.isFinishing());
		click(menu, R.id.StartGameButton);
		assertEquals(".SelectSymbol", nextScreen(menu));
		click(menu, R.id.HowToPlayButton);
		assertEquals(".HowToPlay", nextScreen(menu));
		int[] items = { R.id.menu_science, R.id.menu_high_scores, R.id.menu_profile, R.id.menu_settings };
		String[] screens = { ".Science", ".HighScores", ".Profile", ".Settings" };
		for (int i = 0; i < items.length; i++) {
			// Each options item is clicked in turn; clickMenuItem returns true when the item was
			// handled, and the screen it opens is checked.
			assertTrue(shadowOf(menu).clickMenuItem(items[i]));
			assertEquals(screens[i], nextScreen(menu));
		}
		// After the menu is used, the provider is flagged to reload the brain profile.
		assertTrue(ProfileProvider.defaultProfileProvider(context).shouldReloadProfileBPI);
	}

	@Test
	public void mainMenuClosesWithoutAConnectedProfile() {
		// With nobody signed in, the main menu finishes at once.
		assertTrue(start(Veldaria.class).isFinishing());
	}

	@Test
	public void infoScreensShowTheirText() {
		HowToPlay howToPlay = start(HowToPlay.class);
		assertEquals(context.getString(R.string.gameHome_howtoplay_title), text(howToPlay, R.id.header_title));
		// innerText gathers all text under the window, so the check holds wherever the step text
		// sits.
		assertTrue(shadowOf(howToPlay.getWindow().getDecorView()).innerText().contains(context.getString(R.string.sb_howtoplay_second_step)));
		Science science = start(Science.class);
		assertTrue(shadowOf(science.getWindow().getDecorView()).innerText().contains(context.getString(R.string.science_text)));
		UnlockSymbol unlock = start(UnlockSymbol.class);
		assertTrue(shadowOf(unlock.getWindow().getDecorView()).innerText().contains(context.getString(R.string.unlock_symbol_text2)));
	}

	@Test
	public void selectSymbolStartsTheGameOrTheLockedSeriesInfo() {
		signUp("ada", "secret");
		SelectSymbol screen = start(SelectSymbol.class);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// There are three series: the first two start Game with SELECTED_SERIE 1 and 2, and the
		// third is locked.
		assertEquals(3, list.getAdapter().getCount());
		for (int row = 0; row < 2; row++) {
			clickRow(screen, row);
			Intent game = next(screen);
			assertEquals(Game.class.getName(), game.getComponent().getClassName());
			assertEquals(row + 1, game.getIntExtra("SELECTED_SERIE", 0));
		}
		View stars = list.getAdapter().getView(2, null, list);
		// Row 2's lock image is the unlock badge, and clicking that row opens UnlockSymbol.
		assertEquals(R.drawable.unlock_badge, shadowOf(((ImageView) stars.findViewById(R.id.lock)).getDrawable()).getCreatedFromResId());
		clickRow(screen, 2);
		assertEquals(".UnlockSymbol", nextScreen(screen));
	}

	@Test
	public void settingsSaveSoundAndShakeAndOpenTheirRows() {
		signUp("ada", "secret");
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings screen = controller.get();
		assertEquals("Hello ada", text(screen, R.id.Sign_out_message));
		((CheckBox) screen.findViewById(R.id.SoundCheckbox)).setChecked(false);
		// row3 opens Personalize outside sign-up mode; row4 opens SignOut.
		click(screen, R.id.row3);
		Intent personalize = next(screen);
		assertEquals(Personalize.class.getName(), personalize.getComponent().getClassName());
		assertFalse(personalize.getBooleanExtra(Personalize.SIGN_UP_MODE, true));
		click(screen, R.id.row4);
		assertEquals(".SignOut", nextScreen(screen));
		controller.pause().stop();
		// The values are read after stop: sound is off, as the checkbox was cleared, and shake is
		// still on.
		assertFalse(Preferences.getSoundOn(context));
		assertTrue(Preferences.getShakeOn(context));
	}
}
