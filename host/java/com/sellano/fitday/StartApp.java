package com.sellano.fitday;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sellano.fitday.ui.activities.LogInActivity;
import com.sellano.fitday.ui.activities.SignUpActivity;
import com.sellano.fitday.ui.activities.SignUpFinalActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here: `mvn -B test -Dtest=StartApp`. The build runs
 * the stand-in server first. It opens the launcher's screen (SplashActivity; Robolectric creates
 * the application, FitdayApplication, as a device does), follows every screen the app opens and
 * saves a picture of each into target/screens/. With -Dfitday.user=NAME -Dfitday.password=PW it
 * types them into the log-in screen and presses Log in; when the server knows no such user, it
 * taps Sign up and fills the two sign-up screens with them instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    private static final long SETTLE_MS = 5000;

    private final AppDriver driver = new AppDriver();
    private String user = System.getProperty("fitday.user");
    private final String password = System.getProperty("fitday.password");

    @Test
    public void start() throws IOException {
        Activity screen = driver.start();
        for (int count = 1; ; count++) {
            boolean more = driver.waitForNext(SETTLE_MS);
            save(screen, count);
            if (!more && user != null) {
                more = useAccount(screen);
            }
            if (!more) {
                break;
            }
            screen = driver.next();
        }
        System.out.println("The app rests at " + screen.getClass().getSimpleName() + "; its screens are in target/screens");
    }

    /** Logs the user in, or signs the user up; true when a screen opens. */
    private boolean useAccount(Activity screen) {
        if (screen instanceof LogInActivity) {
            ShadowToast.reset();
            driver.pressLogIn(user, password);
            AppDriver.waitFor("the answer to Log in", () -> driver.waitForNext(0) || ShadowToast.getLatestToast() != null);
            if (!driver.waitForNext(0)) {
                driver.click(R.id.text_sign_up);
            }
        } else if (screen instanceof SignUpActivity) {
            driver.fillSignUpFirstStep(user);
            driver.click(R.id.button_next);
        } else if (screen instanceof SignUpFinalActivity) {
            driver.fillSignUpFinalStep(user + "@example.com", password, password);
            driver.click(R.id.button_sign_up);
            user = null;
        }
        return driver.waitForNext(AppDriver.TIMEOUT_MS);
    }

    private static void save(Activity screen, int count) throws IOException {
        View view = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", count, screen.getClass().getSimpleName()));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screen " + file);
    }
}
