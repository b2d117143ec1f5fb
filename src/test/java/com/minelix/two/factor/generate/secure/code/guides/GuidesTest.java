/*
 * Drives the two-factor guide screens against the local test backend: the service list and its
 * search filter, the step list reached by tapping a service, the zoom dialog of a step image, and
 * the toasts shown when the server is gone or the device is offline. setUp marks the network
 * online and starts the server, and tearDown stops it. A test that needs another state overrides
 * it afterwards. Screens that load data are opened through open, which waits for one backend
 * answer before any list is inspected.
 */
package com.minelix.two.factor.generate.secure.code.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.mainScreen.TwoFactorAuthGuideScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.TwoFactorAuthSocialScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.GuideApiServer;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {
    private GuideApiServer server;

    @Before
    public void setUp() throws Exception {
        GuideBackend.setOnline(true);
        server = GuideBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the delivered count before setup so only the answer to this screen's request ends the
     * wait. If nothing arrives within the timeout, awaitAnswers still idles the looper, so the
     * assertions that follow fail instead of hanging.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        int before = GuideBackend.delivered.get();
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        GuideBackend.awaitAnswers(before, 1);
        return screen;
    }

    private static Intent guideFor(String heading) {
        return new Intent(GuideBackend.context(), TwoFactorAuthGuideScreen.class).putExtra("heading", heading);
    }

    /** The list laid out, so its rows are bound. */
    private static RecyclerView list(Activity a, int id) {
        // The exact 1080 by 4000 size is tall enough for all seven rows the data gives, so
        // findViewByPosition finds each of them. A row outside the laid-out area would come back
        // null and fail in text or logo.
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Assumes the row at pos is laid out, so callers call list again after every change to the
     * data.
     */
    private static String text(RecyclerView rv, int pos, int id) {
        return ((TextView) rv.getLayoutManager().findViewByPosition(pos).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsDataFileServicesAndSearchNarrowsIt() throws Exception {
        TwoFactorAuthSocialScreen screen = open(TwoFactorAuthSocialScreen.class, null);
        RecyclerView rv = list(screen, R.id.rvSocialList);
        assertEquals(7, rv.getAdapter().getItemCount());
        assertEquals("Google", text(rv, 0, R.id.tvHeading));
        assertEquals("myaccount.google.com", text(rv, 0, R.id.tvWebsite));

        // Each setText filters the adapter, so the list is laid out again after every change
        // before its rows are read.
        EditText search = screen.findViewById(R.id.edSearch);
        search.setText("dropbox");
        rv = list(screen, R.id.rvSocialList);
        assertEquals(View.GONE, logo(rv, 0)); // the one service the data gives no logo
        search.setText("git");
        rv = list(screen, R.id.rvSocialList);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("GitHub", text(rv, 0, R.id.tvHeading));
        assertEquals(View.VISIBLE, logo(rv, 0));

        // Clearing the search restores all seven rows. Rows 0 to 5 must show a logo, which leaves
        // the last row, index 6, for the Dropbox entry without one. The heading text serves as the
        // failure message.
        search.setText("");
        rv = list(screen, R.id.rvSocialList);
        assertEquals(7, rv.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(text(rv, i, R.id.tvHeading), View.VISIBLE, logo(rv, i));
        }
    }

    private static int logo(RecyclerView rv, int pos) {
        return rv.getLayoutManager().findViewByPosition(pos).findViewById(R.id.imgLogo).getVisibility();
    }

    @Test
    public void tapOnServiceShowsItsSteps() throws Exception {
        TwoFactorAuthSocialScreen screen = open(TwoFactorAuthSocialScreen.class, null);
        ((EditText) screen.findViewById(R.id.edSearch)).setText("github");
        RecyclerView rv = list(screen, R.id.rvSocialList);
        // The click target is the row's llMainLayout. The screen records the started intent
        // instead of running it, so the guide screen is opened by hand from that intent.
        rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.llMainLayout).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TwoFactorAuthGuideScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("GitHub", next.getStringExtra("heading"));

        // The "heading" extra decides both the toolbar title and which service's steps are listed;
        // open waits for the guide screen's own backend answer.
        TwoFactorAuthGuideScreen guide = open(TwoFactorAuthGuideScreen.class, next);
        assertEquals("GitHub", ((TextView) guide.findViewById(R.id.tvToolbarTitle)).getText().toString());
        RecyclerView steps = list(guide, R.id.rvAuthGuide);
        assertEquals(3, steps.getAdapter().getItemCount());
        assertEquals("1.", text(steps, 0, R.id.txtPosition));
        assertEquals("Open Password and authentication", text(steps, 0, R.id.txtStepTitle));
        // A step without an image hides the image area.
        assertEquals(View.GONE, steps.getLayoutManager().findViewByPosition(0).findViewById(R.id.relGuide).getVisibility());
    }

    @Test
    public void stepImageOpensZoomDialog() throws Exception {
        TwoFactorAuthGuideScreen guide = open(TwoFactorAuthGuideScreen.class, guideFor("Google"));
        RecyclerView steps = list(guide, R.id.rvAuthGuide);
        assertEquals(4, steps.getAdapter().getItemCount());
        // Position 2 is the Google step that carries an image. Clicking the image shows a dialog
        // holding a photoView, and its imgClose button dismisses it.
        View withImage = steps.getLayoutManager().findViewByPosition(2);
        assertEquals(View.VISIBLE, withImage.findViewById(R.id.relGuide).getVisibility());
        withImage.findViewById(R.id.guideImg).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.photoView));
        ShadowDialog.getLatestDialog().findViewById(R.id.imgClose).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stoppedServerShowsErrorToast() throws Exception {
        // Both screens' requests fail against the stopped server; each failure shows one toast, so
        // two toasts are counted in total, one per screen.
        GuideBackend.useStoppedServer();
        open(TwoFactorAuthSocialScreen.class, null);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        open(TwoFactorAuthGuideScreen.class, guideFor("Google"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void offlineShowsNoInternetToast() {
        // Offline, the screen is built without waiting for an answer: it shows a toast and never
        // sets an adapter, so no request result is expected.
        GuideBackend.setOnline(false);
        TwoFactorAuthSocialScreen screen = Robolectric.buildActivity(TwoFactorAuthSocialScreen.class).setup().get();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) screen.findViewById(R.id.rvSocialList)).getAdapter());
    }
}
