package cn.com.melvonex.ebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android launcher for this app under Robolectric (its host here); it is no test of a
 * job. The app boots from its manifest (AppApplication.onCreate), the manifest's MAIN/LAUNCHER
 * activity is started on a landscape tablet screen and followed to the screen it opens; the class of
 * the activity in front is printed and its screen saved to target/screens/start.png.
 *
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 *
 * With -Dlogin.school=NAME -Dlogin.user=USER -Dlogin.password=PASSWORD it then logs in on the
 * login screen as a user would (school picked, account and password typed, login pressed) against
 * the running cloud server, follows the login to the screen it opens and lets it run for 5 s (the
 * home screen connects to the teacher's PC when one is running).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity front = follow(Robolectric.buildActivity(launcherClass()).setup().get());
        String user = System.getProperty("login.user");
        if (user != null) {
            final Activity login = AppTestSupport.login(System.getProperty("login.school"), user,
                    System.getProperty("login.password"));
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return login.isFinishing() || ShadowToast.getLatestToast() != null;
                }
            });
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            front = follow(login);
            AppTestSupport.runFor(5000);
        }
        System.out.println("Activity in front: " + front.getClass().getName());
        save(front, new File("target/screens/start.png"));
    }

    /**
     * The MAIN/LAUNCHER activity of the manifest, as a launcher finds it.
     */
    static Class<? extends Activity> launcherClass() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppApplication.appApplication.getPackageName());
        String name = AppApplication.appApplication.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        return Class.forName(name).asSubclass(Activity.class);
    }

    /**
     * Starts each activity that the one in front opens, until one opens none.
     */
    static Activity follow(Activity activity) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    static void save(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getPath());
    }
}
