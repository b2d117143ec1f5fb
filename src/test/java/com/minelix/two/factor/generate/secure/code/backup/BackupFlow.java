package com.minelix.two.factor.generate.secure.code.backup;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.classUtils.CodeTokenEvent;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.ProviderToken;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.DriveServer;

/** Test side of the backup area: the Drive stand-in server, the main screen and its tabs. */
final class BackupFlow {
    static final String ALPHA = "otpauth://totp/Alpha:alice@example.com?secret=JBSWY3DPEHPK3PXP&issuer=Alpha";
    static final String BETA = "otpauth://totp/Beta:bob@example.com?secret=KRSXG5CTMVRXEZLU&issuer=Beta";

    private static File folder;

    private BackupFlow() {
    }

    /** Starts the Drive stand-in in a new folder and points DriveRepository at it. */
    static DriveServer startDrive() throws Exception {
        folder = Files.createTempDirectory("drive").toFile();
        DriveServer server = DriveServer.start(folder, 0);
        System.setProperty("security.drive.url", server.url());
        return server;
    }

    static void stopDrive(DriveServer server) throws Exception {
        server.stop();
        System.clearProperty("security.drive.url");
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** The main screen, laid out with its Home page showing. */
    static GenerateTokenScreen mainScreen() {
        GenerateTokenScreen main = Robolectric.buildActivity(GenerateTokenScreen.class).setup().get();
        layout(main);
        return main;
    }

    /** Selects a tab of the main screen and returns its page. */
    static Fragment tab(GenerateTokenScreen main, int position) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position).select();
        layout(main);
        return main.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    static void layout(Activity activity) {
        idle();
        View root = activity.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /** Adds a token the way the scan and manual screens do: its URI over the bus to Home. */
    static void addToken(String uri) {
        AppMainClass.getBus().post(new CodeTokenEvent(uri));
        idle();
    }

    /** The stored row of a token (with its database id), as Home's list hands it out. */
    static TokenClass storedToken(String uri) throws Exception {
        TokenClass wanted = new TokenClass(uri);
        for (TokenClass tc : cupboard().withContext(RuntimeEnvironment.getApplication())
                .query(ProviderToken.GENERATE_TOKEN_URI, TokenClass.class).list()) {
            if (tc.equals(wanted)) {
                return tc;
            }
        }
        throw new AssertionError("not stored: " + uri);
    }

    static List<String> tokenUris() {
        List<String> uris = new ArrayList<>();
        for (TokenClass tc : cupboard().withContext(RuntimeEnvironment.getApplication())
                .query(ProviderToken.GENERATE_TOKEN_URI, TokenClass.class).list()) {
            uris.add(tc.toString());
        }
        Collections.sort(uris);
        return uris;
    }

    /** The URIs as the app stores them (TokenClass's own form), sorted. */
    static List<String> stored(String... uris) throws Exception {
        List<String> list = new ArrayList<>();
        for (String uri : uris) {
            list.add(new TokenClass(uri).toString());
        }
        Collections.sort(list);
        return list;
    }

    /** Presses the sign-in row and answers the sign-in screen with the local account. */
    static void signIn(GenerateTokenScreen main) {
        click(main, R.id.ll_sign_in);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, request.intent);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits until the latest toast reads text. */
    static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper (where background work posts back) until done holds, at most 15 s. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out; latest toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
