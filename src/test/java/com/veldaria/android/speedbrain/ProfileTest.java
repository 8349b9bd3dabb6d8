/*
 * Checks the profile side of the app against the running service. It covers the brain profile list
 * and its rows, trial expiry, refused and late fetches, score history, percentiles, education
 * levels and the HTTP client's callback thread. openProfile opens Profile from the main menu's
 * options item, then polls while pumping the main looper until the list gets an adapter, since the
 * fetch completes off the main thread. Scores are posted through the ProfileProvider that signUp
 * returns, so those tests need sign-up to happen first.
 */
package com.veldaria.android.speedbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldaria.android.percentile.PercentileManager;
import com.veldaria.android.profile.BrainProfile;
import com.veldaria.android.profile.LumosProfile;
import com.veldaria.android.profile.ProfileProvider;
import com.veldaria.android.profile.ProfileProvider.ProfilePendingRequest;

import fr.seldavia.android.io.IOUtil;
import fr.seldavia.android.net.HttpClient;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class ProfileTest extends AppHarness {

	/** Opens the brain profile screen from the options menu and waits for its rows. */
	private ListView openProfile() throws InterruptedException {
		Veldaria menu = start(Veldaria.class);
		shadowOf(menu).clickMenuItem(R.id.menu_profile);
		Profile screen = (Profile) open(shadowOf(menu).getNextStartedActivity());
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The wait is up to 100 rounds of 50 ms; if the list still has no adapter when it returns,
		// the row lookups that follow fail.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return list;
	}

	/**
	 * Builds a fresh row view for the position and reads the text of one of its TextViews; no view
	 * is recycled.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void brainProfileShowsEachCategoryFromTheService() throws Exception {
		ProfileProvider provider = signUp("ada", "secret");
		provider.postNewScore(900);
		ListView list = openProfile();
		ListAdapter rows = list.getAdapter();
		// There are six rows: row 0 is the overall value and row 1 is Speed. The overall 180 is
		// one fifth of the 900 posted to Speed.
		assertEquals(6, rows.getCount());
		assertEquals("Speed : ", rowText(list, 1, R.id.bpi_name));
		assertEquals("900", rowText(list, 1, R.id.bpi_value));
		assertEquals("180", rowText(list, 0, R.id.bpi_value));
		View speed = rows.getView(1, null, list);
		// The bar's minimum width, 90, is a tenth of the 900 score; row 2, which has no score,
		// hides its bar as INVISIBLE.
		assertEquals(90, ((ImageView) speed.findViewById(R.id.bpi_bar)).getMinimumWidth());
		assertEquals(View.INVISIBLE, rows.getView(2, null, list).findViewById(R.id.bpi_bar).getVisibility());
		// Clicking the Speed row opens the BPI screen with the Speed category id.
		list.performItemClick(speed, 1, 1);
		Intent bpi = shadowOf((Profile) list.getContext()).getNextStartedActivity();
		assertEquals(BPI.SPEED_BPI_ID, bpi.getIntExtra(BPI.GAME_TYPE, 0));
	}

	@Test
	public void expiredTrialFetchesNoBrainProfile() throws Exception {
		ProfileProvider provider = signUp("ada", "secret");
		provider.postNewScore(900);
		// The trial expiry is set one second in the past, and the Speed row then reads 0 in spite
		// of the posted 900.
		provider.getActiveProfile().trialExpirationDate = new Date(System.currentTimeMillis() - 1000);
		ListView list = openProfile();
		assertEquals("0", rowText(list, 1, R.id.bpi_value));
	}

	@Test
	public void refusedBrainProfileFetchShowsTheErrorAndFreesTheNextRequest() throws Exception {
		signUp("ada", "secret");
		// Stopping and restarting the service makes it refuse the signed-in session, so the fetch
		// ends with the service's message.
		service.stop(0);
		startService();
		openProfile();
		assertEquals("You must be signed in\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A later sign-up still connects, so the refused fetch left no pending request in the way.
		assertTrue(signUp("ada", "secret").getActiveProfile().isProfileConnected());
	}

	@Test
	public void aFetchEndingAfterTheScreenIsGoneLeavesItAlone() throws Exception {
		ProfileProvider provider = signUp("ada", "secret");
		CountDownLatch gate = new CountDownLatch(1);
		// The handler blocks on the latch until the screen has been destroyed and then answers
		// 500, so the fetch ends only after Profile is gone.
		serve(exchange -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		ActivityController<Profile> controller = Robolectric.buildActivity(Profile.class).setup();
		// Waits until the provider reports a pending request, so the fetch has really started
		// before the screen is torn down.
		for (int i = 0; i < 100 && provider.getPendingRequest() == ProfilePendingRequest.kProfilePendingRequestNone; i++)
			Thread.sleep(20);
		controller.pause().stop().destroy();
		gate.countDown();
		// After the gate is released, the test waits for the request to clear, gives the callback
		// 200 ms, and runs the main looper so any posted result is delivered.
		for (int i = 0; i < 100 && provider.getPendingRequest() != ProfilePendingRequest.kProfilePendingRequestNone; i++)
			Thread.sleep(20);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		// The destroyed screen never gets an adapter, so the late answer leaves it untouched.
		assertNull(controller.get().getListAdapter());
	}

	@Test
	public void trialEndsSevenDaysAfterSignUp() {
		LumosProfile profile = signUp("ada", "secret").getActiveProfile();
		// A minute is added before the integer division so that the milliseconds since sign-up
		// cannot turn 7 days into 6. For example, 7 days minus 5 ms plus 60000 ms still divides to
		// 7.
		long days = (profile.trialExpirationDate.getTime() - System.currentTimeMillis() + 60000) / (24 * 3600 * 1000L);
		assertEquals(7, days);
		assertFalse(profile.isExpired());
	}

	@Test
	public void categoryScreenListsItsGames() {
		BPI screen = start(BPI.class, new Intent(context, BPI.class).putExtra(BPI.GAME_TYPE, BPI.MEMORY_BPI_ID));
		assertEquals("These games train your memory.", text(screen, R.id.bpi_text));
		assertEquals("Memory games", text(screen, R.id.header_title));
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Memory Match", rowText(list, 0, R.id.game_name));
		assertEquals("Remember the names of the customers who come back.", rowText(list, 1, R.id.game_description));
		View row = list.getAdapter().getView(0, null, list);
		// The icon is checked by the resource id its drawable was created from.
		assertEquals(R.drawable.thumb_sm_memory_match, shadowOf(((ImageView) row.findViewById(R.id.game_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void scoreHistoryLoadsForOverallAndForACategory() {
		ProfileProvider provider = signUp("ada", "secret");
		provider.postNewScore(500);
		provider.postNewScore(900);
		// The brain data is fetched first so that brainProfile has its items.
		provider.getProfileBrainData();
		BrainProfile brain = provider.getActiveProfile().brainProfile;
		provider.getProfileHistoryForCategory(brain.itemAtIndex(0));
		// Each history fetch fills that item's scores. Overall holds 100 and 180 after Speed
		// scores of 500 and 900, and a category with no scores gets an empty list.
		assertEquals(Arrays.asList(100, 180), brain.itemAtIndex(0).scores);
		provider.getProfileHistoryForCategory(brain.profileItemWithCategoryNamed("Speed"));
		assertEquals(Arrays.asList(500, 900), brain.profileItemWithCategoryNamed("Speed").scores);
		provider.getProfileHistoryForCategory(brain.profileItemWithCategoryNamed("Problem Solving"));
		assertEquals(Arrays.asList(), brain.profileItemWithCategoryNamed("Problem Solving").scores);
	}

	@Test
	public void percentileTableLoadedAtStartGivesTheNearestRow() {
		// Main is started because the table is loaded at start; the manager is then looked up with
		// a null argument.
		start(Main.class);
		PercentileManager percentiles = PercentileManager.defaultPercentileManager(null);
		// 640 falls to the nearest row, 650, whose percent is 25.
		assertEquals(650, percentiles.percentileForScore(640).score);
		assertEquals(25f, percentiles.percentileForScore(640).percent, 0);
	}

	@Test
	public void educationLevelsComeFromTheXmlBothWays() {
		ProfileProvider provider = ProfileProvider.defaultProfileProvider(context);
		// There are eight levels: index 7 is Other with id 99, id 4 sits at index 3, and an
		// unknown id gives -1.
		assertEquals(Integer.valueOf(8), provider.getEducationLevelsCount());
		assertEquals("Other", provider.getEducationLevelAtIndex(7));
		assertEquals("99", provider.getEducationLevelIdAtIndex(7));
		assertEquals(Integer.valueOf(3), provider.getIndexOfEducationLevelWithId("4"));
		assertEquals("Masters degree", provider.getEducationLevelWithId("6"));
		assertEquals(Integer.valueOf(-1), provider.getIndexOfEducationLevelWithId("42"));
	}

	@Test
	public void connectionCheckFollowsTheService() {
		// The check follows the service: true while it runs, false once it is stopped.
		assertTrue(ProfileProvider.checkInternetConnection());
		service.stop(0);
		assertFalse(ProfileProvider.checkInternetConnection());
	}

	@Test
	public void asynchronousRequestAnswersOnTheCallersThread() throws Exception {
		final Object[] heard = new Object[2];
		// The callback records the thread it runs on and the response it gets.
		HttpClient.sendRequest(new HttpGet(System.getProperty("brainservice.url") + "/"), (HttpResponse response) -> {
			heard[0] = Thread.currentThread();
			heard[1] = response;
		});
		// The main looper is pumped while waiting, since the answer is delivered there.
		for (int i = 0; i < 100 && heard[0] == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The callback runs on the main looper's thread, which is the thread that sent the request
		// here.
		assertSame(Looper.getMainLooper().getThread(), heard[0]);
		HttpResponse response = (HttpResponse) heard[1];
		assertNotNull(response);
		assertTrue(IOUtil.parseISToString(response.getEntity().getContent()).contains("success=\"1\""));
	}
}
