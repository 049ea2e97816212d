package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obdetia.dualiplug.BuildConfig;
import com.obdetia.dualiplug.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the phone does, with Robolectric as the host and the head-unit stand-in
 * paired under the model given by -Dmodel: launches SplashActivity, lets it connect, follows the
 * screens it opens, then prints the screen and the frames exchanged and writes target/start.png.
 * Not a test: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        String model = System.getProperty("model", "AXV5000SR");
        HeadUnit unit = new HeadUnit(model);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (Arrays.asList(BuildConfig.bleModelList).contains(model)) {
            BleLink.advertise(unit);
        } else {
            ClassicLink.pair(unit);
        }

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                end = System.currentTimeMillis() + 1500; // let the new screen talk to the unit
            }
            Thread.sleep(20);
        }

        System.out.println("model: " + model);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("frames to the unit:");
        synchronized (unit) {
            unit.frames.forEach(f -> System.out.println("  " + f));
            System.out.println("frames from the unit:");
            unit.sent.forEach(f -> System.out.println("  " + f));
        }
        if (!unit.keys.isEmpty()) System.out.println("keys: " + unit.keys);

        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
