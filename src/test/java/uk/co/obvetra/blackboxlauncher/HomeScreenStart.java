/*
 * Runs the home screen on a simulated 1280 by 800 dp landscape tablet with chosen apps installed,
 * to show what it would display. The settings app and each package in the apps property go into
 * Robolectric's package manager, Device.LaunchHome starts the screen as after boot, and the two
 * waits let the auto-launch and the drawing thread's scan finish before the buttons, the started
 * intents and a rendered picture are reported.
 */
package uk.co.obvetra.blackboxlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: puts the apps named by -Dapps on the simulated device, launches the home
 * screen as the device does, prints its buttons and what it started, and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HomeScreenStart
{
    @Test
    public void Start() throws Exception
    {
        Device.Install(Device.SETTINGS_APP);
        // An unset property gives "", whose split is one empty piece; that piece is skipped, like
        // the empty piece in "a,,b".
        for (String packageName : System.getProperty("apps", "").split(","))
            if (!packageName.isEmpty())
                Device.Install(packageName);

        ActivityController<homeActivity> controller = Device.LaunchHome();
        homeActivity home = controller.get();
        Device.Wait(500);
        Device.WaitForScan();

        System.out.println("Buttons shown:");
        PrintButtons(home.getWindow().getDecorView());
        System.out.println("Started:");
        Intent started;
        // Drains the queue, so each activity started, including any auto-launch, is printed in
        // order.
        while ((started = shadowOf(home).getNextStartedActivity()) != null)
            System.out.println("  " + started);

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream png = new FileOutputStream("target/home.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen: target/home.png");
        Device.Close(controller);
    }

    private static void PrintButtons(View view)
    {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE)
            System.out.println("  " + ((Button) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                PrintButtons(((ViewGroup) view).getChildAt(i));
    }
}
