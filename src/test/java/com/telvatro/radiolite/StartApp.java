package com.telvatro.radiolite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start example (README): does the host's part under Robolectric. Serves the sample tree's
 * streams from a local HTTP server, points the database stand-in at the sample tree, binds
 * RadioService, launches the manifest's launcher activity, follows the activities it starts,
 * writes what the last one shows to target/screen.txt and saves it as target/screen.png.
 * Run: mvn -q test -Dtest=StartApp && cat target/screen.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String SAMPLE_HOST = "http://localhost:8089";

    @Test
    public void start() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            String tree = new String(Files.readAllBytes(Paths.get("stubs/sample-db.json")), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile(Pattern.quote(SAMPLE_HOST) + "(/[^\"]*)").matcher(tree);
            while (matcher.find()) {
                if (matcher.group(1).startsWith("/podcast/")) {
                    server.serve(matcher.group(1), LocalHttpServer.mp3(400));
                } else {
                    server.stream(matcher.group(1), 60_000);
                }
            }
            TestState.useDatabase(tree.replace(SAMPLE_HOST, server.url("")));
            ServiceHost.bind();

            Activity activity = follow(launcher());
            StringBuilder report = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
            for (String text : texts(activity)) {
                report.append("  ").append(text).append('\n');
            }
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            report.append("Screenshot: target/screen.png\n");
            // Surefire keeps the test's output in a file, so the report goes to one of its own.
            Files.write(Paths.get("target/screen.txt"), report.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The manifest's launcher activity. */
    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Opens the intent's activity, then each activity it starts in turn; returns the last. */
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        Activity activity = null;
        for (; intent != null; intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The texts on screen in view order: toolbar title, tab labels, list items. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
