// Launcher, not part of the app: it does the host's part that Android does on a device. It starts the API
// stand-in (stubs/server) with a data file, lets Robolectric create the app's Application and start the launcher
// activity from the manifest, runs the main looper until the first screen is built after Initializer succeeds
// (on the first run: the country selector the app starts), prints the texts of the visible views and saves a
// PNG of the screen as target/start-screen.png. As a device would, it creates the services the app asks to start,
// whenever it asks, and has an MP3 decoder; RealTimeAudioTrack is its audio output.
// Run: mvn -q test -Dtest=StartApp [-Ddata=path/to/data.json] [-Dreturning=true: a country saved, onboarding done, Home]
package com.garmefen.play.launcher;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.garmefen.play.data.Initializer;
import com.garmefen.play.server.ApiServer;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final String MP3_DECODER = "c2.android.mp3.decoder";

    /** The services created so far, by class name, and the last start id given. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(Paths.get(System.getProperty("data", "stubs/server/data.json")), 8765);
        try {
            if (Boolean.getBoolean("returning")) {
                // a returning user has also been through the onboarding pages
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putBoolean("onBoardingShown", true).commit();
            }
            Activity activity = Boolean.getBoolean("returning") ? launchReturning() : launch();
            // on the first run the app asks for a country: Android shows the activity it started
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                for (int i = 0; i < 60; i++) {
                    step();
                }
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen texts:");
            for (String text : visibleTexts(root)) {
                System.out.println("  " + text);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    /** As launch(), for a returning user: the country chosen on the first run is in the app's prefs. */
    public static Activity launchReturning() throws InterruptedException {
        return launchReturning(null);
    }

    /** As launch(started), for a returning user. */
    public static Activity launchReturning(Intent started) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("selectedCountryIso", "US").putString("selectedCountryName", "United States").commit();
        return launch(started);
    }

    public static Activity launch() throws InterruptedException {
        return launch(null);
    }

    /**
     * Starts the manifest's launcher activity (or the one that started names, as Android does for a tapped
     * notification) and runs the main looper until the first screen is built.
     */
    public static Activity launch(Intent started) throws InterruptedException {
        // Android's runtime sets the HTTP user agent that the app's RetrofitUtils extends
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        }
        Context context = RuntimeEnvironment.getApplication();
        services.clear();
        addMp3Decoder();
        // Android installs the manifest's content providers (Firebase's and Facebook's init) when it starts the app
        try {
            // Here the providers are created after Robolectric has already run the Application's
            // onCreate, while Android creates them before it.
            for (ProviderInfo provider : context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(
                        Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = started != null ? started : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity;
        try {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        long end = System.currentTimeMillis() + 60_000;
        while (!initialized() && System.currentTimeMillis() < end) {
            step();
        }
        // the screens fill from the API after initialization: let those calls come back
        for (int i = 0; i < 60; i++) {
            step();
        }
        return activity;
    }

    /**
     * Runs the main looper for 50 ms of its clock and of real time, then creates the services the app has asked to
     * start since (a service already created gets the start command only), as Android would.
     */
    public static void step() throws InterruptedException {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Application context = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = Shadows.shadowOf(context).getNextStartedService()) != null) {
            ResolveInfo resolved = context.getPackageManager().resolveService(intent, 0);
            if (resolved == null || !resolved.serviceInfo.packageName.equals(context.getPackageName())) {
                continue; // another app's service (Google Play services'): not on this device
            }
            String name = resolved.serviceInfo.name;
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            // One counter serves every service and every launch, so a service's start ids can skip
            // numbers, while Android counts each service's own requests.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        Thread.sleep(50);
    }

    /**
     * The device moves to a network of type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE): as Android does, it becomes
     * the active network and CONNECTIVITY_ACTION is broadcast.
     */
    public static void network(int type) {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A device's software MP3 decoder, found by name as ExoPlayer asks for it: each MPEG audio frame in decodes to its
     * samples of 16-bit PCM silence (the API stand-in's streams are silent).
     */
    private static void addMp3Decoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MP3_DECODER).setIsEncoder(false)
                .setIsSoftwareOnly(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false).build())
                .build());
        ShadowMediaCodec.addDecoder(MP3_DECODER, new ShadowMediaCodec.CodecConfig(8192, 8192, StartApp::decodeMp3Frame));
    }

    private static void decodeMp3Frame(ByteBuffer in, ByteBuffer out) {
        if (in.remaining() < 4) {
            return;
        }
        int header = in.getInt(in.position());
        int version = header >>> 19 & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
        int layer = header >>> 17 & 3; // 3: Layer I, 2: Layer II, 1: Layer III
        int samples = layer == 3 ? 384 : layer == 2 || version == 3 ? 1152 : 576;
        int channels = (header >>> 6 & 3) == 3 ? 1 : 2;
        // The whole input buffer is taken as one frame: if it holds several, only the first one's
        // samples come out, unlike a real decoder.
        in.position(in.limit());
        out.put(new byte[samples * channels * 2]);
    }

    private static boolean initialized() {
        Initializer initializer = Initializer.Companion.getInstance();
        return initializer != null && initializer.getInitialized();
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
