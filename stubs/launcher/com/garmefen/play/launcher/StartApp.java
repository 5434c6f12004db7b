// Launcher, not part of the app: it does the host's part that Android does on a device. It starts the API
// stand-in (stubs/server) with a data file, lets Robolectric create the app's Application and start the launcher
// activity from the manifest, runs the main looper until the first screen is built after Initializer succeeds
// (on the first run: the country selector the app starts), prints the texts of the visible views and saves a
// PNG of the screen as target/start-screen.png.
// Run: mvn -q test -Dtest=StartApp [-Ddata=path/to/data.json] [-Dreturning=true: a country saved, Home]
package com.garmefen.play.launcher;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.garmefen.play.data.Initializer;
import com.garmefen.play.server.ApiServer;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(Paths.get(System.getProperty("data", "stubs/server/data.json")), 8765);
        try {
            Activity activity = Boolean.getBoolean("returning") ? launchReturning() : launch();
            // on the first run the app asks for a country: Android shows the activity it started
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                for (int i = 0; i < 60; i++) {
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                    Thread.sleep(50);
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
        // Android installs the manifest's content providers (Firebase's and Facebook's init) when it starts the app
        try {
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
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // the screens fill from the API after initialization: let those calls come back
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return activity;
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
