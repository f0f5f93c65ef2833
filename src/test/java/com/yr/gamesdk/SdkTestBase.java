package com.yr.gamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.example.ExampleGameActivity;
import com.yr.gamesdk.googlepay.util.GooglePayHelper;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.FacebookLoginHelper;
import com.yr.gamesdk.utils.FloatViewUtil;
import com.yr.gamesdk.utils.LanguageUtil;
import com.yr.gamesdk.utils.payutils.GooglePurchaseUtil;
import com.yr.gamesdk.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.net.RequestBuilder;
import dialog.BaseDialog;

import storage.MemberStore;
import storage.OrderStore;
import storage.PreferenceStore;
import stubs.PlayBillingStandIn;
import stubs.SdkServerStandIn;

/**
 * Runs the example game against a fresh SDK server stand-in. The server keeps one port for the
 * whole run, since ApiUrls keeps the address it first saw; the SDK's singletons start anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static so it outlives each test instance; it is 0 until the first server picks a port, and
     * that port is reused afterwards.
     */
    private static int port;
    protected SdkServerStandIn server;
    /**
     * The scripted server from serve; it is stopped after the test.
     */
    private HttpServer replacement;
    protected String address;
    protected ExampleGameActivity game;

    @Before
    public void startServer() throws Exception {
        // These classes keep state in static fields that outlive one test; setting each field
        // whose whole name is instance, prefs, sdkInitialized, openDialog, floatView or dialog to
        // false (boolean) or null (otherwise) makes the next use build them anew.
        for (Class<?> c : new Class<?>[]{YRGameSDKManager.class, GameSDKConfig.class, PreferenceStore.class, MemberStore.class,
                OrderStore.class, FacebookLoginHelper.class, GooglePurchaseUtil.class, LanguageUtil.class, BaseDialog.class,
                FloatViewUtil.class, RequestBuilder.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getName().matches("instance|prefs|sdkInitialized|openDialog|floatView|dialog")) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : null);
                }
            }
        }
        startServer(ExampleGameActivity.APP_KEY, 0);
    }

    protected void startServer(String appKey, int wflag) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new SdkServerStandIn(ExampleGameActivity.APP_ID, appKey, "com.yr.recharge", wflag);
        address = server.start(port);
        port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
    }

    @After
    public void stopServer() {
        // server is set here because the @Before method always starts one.
        server.stop();
        if (replacement != null) {
            replacement.stop(0);
        }
    }

    /**
     * Puts a server in the stand-in's place that answers each request with the next of these
     * bodies (null: it never answers), and returns the bodies of the requests it gets.
     */
    protected List<String> serve(String... bodies) throws IOException {
        server.stop();
        List<String> requests = new CopyOnWriteArrayList<>();
        replacement = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        replacement.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Request n gets body n, and once the bodies run out the last one repeats: with {null,
            // "ok"}, request 1 gets min(1,2)-1 = index 0, and requests 2 and 3 both get index 1.
            String body = bodies[Math.min(requests.size(), bodies.length) - 1];
            // For a null body no headers are sent and the exchange stays open, so the client waits
            // until its read timeout.
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        replacement.start();
        return requests;
    }

    /**
     * Starts the example game and waits until it is told the end of its init, or a refusal shows.
     */
    protected ExampleGameActivity startGame(String publicKey) {
        // The game gets the server address and the billing public key (null when billing is not
        // set up) as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra(ExampleGameActivity.EXTRA_MAILING_ADDRESS, address)
                .putExtra(ExampleGameActivity.EXTRA_PUBLIC_KEY, publicKey);
        game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        // initialized stays null until init ends; a toast covers refusals such as a bad sign.
        waitFor(() -> game.initialized != null || ShadowToast.getLatestToast() != null);
        return game;
    }

    /**
     * Installs Google Play with the billing stand-in bound (it sells gem_100), starts the game and
     * waits until the game can buy.
     */
    protected PlayBillingStandIn startGameWithBilling() throws Exception {
        // Registering com.android.vending lets the SDK find Google Play installed.
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vending);
        // Google Play services themselves are not here: AppsFlyer's advertising id lookup finds none
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // gem_100 is priced 990000 in micro-units, which PurchaseTest expects back as 0.99 USD.
        PlayBillingStandIn billing = new PlayBillingStandIn(RuntimeEnvironment.getApplication());
        billing.addProduct("gem_100", 990000, "USD");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), billing);
        startGame(billing.publicKey());
        // Reads the private mHelper so the wait also covers any asynchronous billing setup still
        // in progress, not only canMakePayMent.
        Field helper = GooglePurchaseUtil.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        GooglePurchaseUtil purchases = GooglePurchaseUtil.getInstance();
        waitFor(() -> {
            try {
                return purchases.canMakePayMent() && !((GooglePayHelper) helper.get(purchases)).isAsyncInProgress();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return billing;
    }

    /**
     * Runs the main looper until done, for requests answered on other threads.
     */
    public static void waitFor(BooleanSupplier done) {
        // Fails with "timed out" after 15 seconds; each round runs the pending main-looper tasks
        // and then sleeps 10 ms so that other threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The SDK dialog shown last, passing over loading dialogs.
     */
    public static Dialog dialog() {
        // Walks the shown dialogs from newest to oldest; returns null when none, or only loading
        // dialogs, were shown.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof LoadingDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Both helpers need an SDK dialog to be showing, since they act on dialog().
     */
    public static void type(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    public static void click(int id) {
        dialog().findViewById(id).performClick();
    }
}
