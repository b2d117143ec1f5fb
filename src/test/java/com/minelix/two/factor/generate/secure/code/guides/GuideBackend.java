package com.minelix.two.factor.generate.secure.code.guides;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.minelix.two.factor.generate.secure.code.retrofitClass.ApiClient;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import backend.GuideApiServer;

/**
 * Test side of the replacement backend: starts stubs/backend's server, points ApiClient at it
 * through "security.api.url", and waits for Retrofit's answers. On a device Retrofit hands its
 * callbacks to the main looper; on the JVM it does not know it runs on Android, so the clients get
 * the main-looper executor Android would use.
 */
public final class GuideBackend {
    static final AtomicInteger delivered = new AtomicInteger();

    private GuideBackend() {
    }

    public static GuideApiServer start() throws Exception {
        // A device creates the manifest's providers at start; Robolectric only when one is asked
        // for, and Picasso's is never asked for.
        Robolectric.setupContentProvider(PicassoProvider.class);
        GuideApiServer server = GuideApiServer.start(new File(GuideApiServer.DEFAULT_DATA), 0);
        useUrl(server.url());
        return server;
    }

    /** A URL where nothing answers: a server started and stopped again. */
    static void useStoppedServer() throws Exception {
        GuideApiServer server = GuideApiServer.start(new File(GuideApiServer.DEFAULT_DATA), 0);
        server.stop();
        useUrl(server.url());
    }

    static void useUrl(String url) {
        System.setProperty("security.api.url", url);
        ApiClient.retrofit = null;
        ApiClient.retrofitAds = null;
        Handler main = new Handler(Looper.getMainLooper());
        Executor executor = r -> {
            main.post(r);
            delivered.incrementAndGet();
        };
        ApiClient.retrofit = ApiClient.getClient().newBuilder().callbackExecutor(executor).build();
        ApiClient.retrofitAds = ApiClient.getAdsClient().newBuilder().callbackExecutor(executor).build();
    }

    /** Waits until `count` more answers reached the main looper, then runs them. */
    static void awaitAnswers(int before, int count) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (delivered.get() < before + count && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (online) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        } else {
            shadowOf(cm).setDefaultNetworkActive(false);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
