/*
 * Home screen of a launcher that starts a set of companion apps and offers upgrades for them.
 * onCreate checks storage permission, then Initialize builds the layout, reads Settings, starts
 * the ShutdownHelper service and schedules a one-time auto-launch. While the activity is resumed,
 * a background thread redraws the banner and rescans the installed launcher apps every 200 ms. The
 * scan stores found flags in Settings, and only buttons whose package is installed stay shown.
 * Launching an app records it in Settings.LastRunProgram, which the auto-launch reads the next
 * time. BuildFlavour.isContourConnect and the Settings mode flags change labels, banners and which
 * apps are offered.
 */
package uk.co.obvetra.blackboxlauncher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.obvetra.blackboxlauncher.Network.Network;
import uk.co.obvetra.blackboxlauncher.Network.SNTPClient;
import uk.co.obvetra.blackboxlauncher.Network.UpgradeHelper;
import uk.co.obvetra.blackboxlauncher.Utils.BuildFlavour;
import uk.co.obvetra.blackboxlauncher.Utils.BuildUtil;
import uk.co.obvetra.blackboxlauncher.Utils.Settings;
import uk.co.obvetra.blackboxlauncher.Utils.ShutdownHelper;
import uk.co.obvetra.blackboxlauncher.Utils.Translation;

/**
 * Uses Back, onResume and onPause to keep the button row matched to what is installed, and it
 * cannot be left with Back.
 */
public class homeActivity extends Activity
{
    Button btnAir = null;
    Button btnMarine = null;
    Button btnStealth = null;
    Button btnSprayTracII = null;
    Button btnSolo = null;
    Button btnAndroidSetup = null;
    Button btnShowApps = null;
    Button btnUpgrade = null;
    ImageView imgBanner  = null;
    /**
     * Background loop created on each onResume and interrupted on each onPause; it repaints
     * imgBanner and refreshes the button row.
     */
    Thread DrawingThread = null;

    Activity thisActivity = null;
    /**
     * Reassigned from getPackageManager before every use, so it never holds stale state between
     * calls.
     */
    private PackageManager manager;

    /**
     * Width 0 with weight 1.0 makes every shown button take an equal share of the row, so three
     * shown buttons each get a third. This one instance is shared by all main buttons and by the
     * upgrade dialog buttons.
     */
    LinearLayout.LayoutParams ButtonOn = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
    LinearLayout.LayoutParams upgradeButtonOn = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

    /**
     * Zero size and zero weight let a hidden button take no room, so the weighted buttons close
     * the gap.
     */
    LinearLayout.LayoutParams ButtonOff = new LinearLayout.LayoutParams(0,0,0);
    LinearLayout.LayoutParams upgradeButtonOff = new LinearLayout.LayoutParams(0,0,0);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ButtonOn.setMargins(10,10,10,10);
        upgradeButtonOn.setMargins(5,5,5,5);
        ButtonOff.setMargins(0,0,0,0);
        upgradeButtonOff.setMargins(0,0,0,0);

        // Request code 1 is the code passed to the permission check; when the check returns false,
        // Initialize runs later from onRequestPermissionsResult instead.
        if (ProgramPath.CheckStoragePermission(this, 1))
            Initialize();
    }

    private void Initialize() {
        // The layout must be set before SetupScreenSizes and the findViewById calls below, which
        // look up views in it.
        setContentView(R.layout.homeactivity);
        ProgramPath.CheckProgramFolders();
        BuildUtil.Initialize(this);

        SetupScreenSizes();

        Translation.Initialize(this);

        btnAir = findViewById(R.id.btnStartBlackBox);
        btnMarine = findViewById(R.id.btnStartBlackBoxMarine);
        btnStealth = findViewById(R.id.btnStartBlackBoxStealth);
        btnSprayTracII = findViewById(R.id.btnStartMicronSpraytracII);
        btnSolo = findViewById(R.id.btnStartBlackBoxSolo);
        btnAndroidSetup = findViewById(R.id.btnAndroidSetup);
        btnShowApps = findViewById(R.id.btnShowApps);
        btnUpgrade = findViewById(R.id.btnUpgrade);
        imgBanner = findViewById(R.id.imgBanner);

        btnUpgrade.setOnClickListener(view -> upgradePressed());

        thisActivity = this;

        // Settings must be read before setButtonText, which checks IsAgrovistaMode, and before
        // updateActiveButtons fills in the found flags.
        Settings.ReadSettings(this);

        setButtonText();
        // Filling the found flags here, on the UI thread, gives runOnStartUp real values when it
        // runs.
        updateActiveButtons();

        startService(new Intent(getBaseContext(), ShutdownHelper.class));
        // The 500 ms delay lets the first layout and button refresh finish before an app may be
        // launched over the launcher.
        btnUpgrade.postDelayed(this::runOnStartUp, 500);
    }

    @Override
    public void onResume()
    {
        // A fresh thread is created on every resume because onPause interrupts the previous one,
        // and a finished Thread cannot be started again.
        InitiateThread();
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Interrupting ends the loop, so no scanning or bitmap drawing goes on while the launcher
        // is hidden.
        DrawingThread.interrupt();
        super.onPause();
    }

    public void InitiateThread()
    {
        DrawingThread = new Thread(() ->
        {
            while (true)
            {
                // Runs off the UI thread; DrawVersionInfo and updateActiveButtons each post their
                // view changes with runOnUiThread.
                DrawVersionInfo(homeActivity.this, imgBanner);
                updateActiveButtons();

                try
                {
                    Thread.sleep(200);
                }
                catch (Exception e)
                {
                    // An interrupt that arrives while sleeping throws here and ends the loop. An
                    // interrupt that arrives while drawing leaves the flag set, so the next sleep
                    // throws at once.
                    break;
                }

                if (DrawingThread.isInterrupted())
                    break;
            }
        });

        DrawingThread.start();
    }

    public void SetupScreenSizes()
    {

        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // getRealMetrics includes the area under the system bars, so the banner is sized to
            // the full panel width. The older getMetrics can report a smaller width.
            display.getRealMetrics(dm);
        }
        else
        {
            display.getMetrics(dm);
        }

        // For example, 1280 px gives 1280 / 798 ≈ 1.604, times 160 = a 256 px banner.
        double screenWidth = dm.widthPixels;

        ImageView image = findViewById(R.id.imgBanner);

        // Scale the banner height to the screen width, keeping the 798x160 aspect ratio
        double scaleFactor = screenWidth / 798;

        int originalHeight = 160;

        // Get the imageView's layout parameters
        ViewGroup.LayoutParams lp = image.getLayoutParams();

        // The cast truncates, so 256.6 becomes 256 pixels.
        int height = (int)(scaleFactor * originalHeight);

        // Set the image view's size
        lp.height = height;

        image.setLayoutParams(lp);
    }

    public void showApps(View v)
    {
        // The result comes back in onActivityResult under request code 1, which opens the app list
        // only on RESULT_OK.
        Intent intent = new Intent(this, WarningActivity.class);
        startActivityForResult(intent ,1);
    }

    private void runOnStartUp()
    {
        // The flag is set at the end of this block, so later calls in the same run launch nothing.
        if (!Settings.HaveWeAutoLaunched)
        {
            if (!BuildFlavour.isContourConnect())
            {
                // Each of these five checks launches an app only when it is the sole one of its
                // group. For example, with only the Air package installed, runAir runs. With none
                // of Air, Marine or Stealth but Spraytrac present, runSpraytrac runs.
                if (!Settings.BlackBoxStealthFound && !Settings.BlackBoxMarineFound && Settings.BlackBoxAirFound)
                    runAir();

                if (!Settings.BlackBoxStealthFound && Settings.BlackBoxMarineFound && !Settings.BlackBoxAirFound)
                    runMarine();

                if (Settings.BlackBoxStealthFound && !Settings.BlackBoxMarineFound && !Settings.BlackBoxAirFound)
                    runStealth();

                if (!Settings.BlackBoxStealthFound && !Settings.BlackBoxMarineFound && !Settings.BlackBoxAirFound && Settings.MicronSpraytracFound)
                    runSpraytrac();

                if (!Settings.BlackBoxStealthFound && !Settings.BlackBoxMarineFound && !Settings.BlackBoxAirFound && Settings.BlackBoxSoloFound)
                    runSolo();

                // The last run program is started only when two or more of Air, Marine and Stealth
                // are installed; otherwise a product launched above would be started a second time.
                if ((Settings.BlackBoxAirFound && Settings.BlackBoxMarineFound) || (Settings.BlackBoxAirFound && Settings.BlackBoxStealthFound) || (Settings.BlackBoxMarineFound && Settings.BlackBoxStealthFound))
                {
                    // For example, with Air and Marine installed and LastRunProgram equal to
                    // "Marine", only runMarine starts. If the recorded name matches no installed
                    // app, nothing is launched.
                    if (Settings.LastRunProgram.equals("Air") && Settings.BlackBoxAirFound)
                        runAir();

                    if (Settings.LastRunProgram.equals("Marine") && Settings.BlackBoxMarineFound)
                        runMarine();

                    if (Settings.LastRunProgram.equals("Stealth") && Settings.BlackBoxStealthFound)
                        runStealth();

                    if (Settings.LastRunProgram.equals("Spraytrac") && Settings.MicronSpraytracFound)
                        runSpraytrac();

                    if (Settings.LastRunProgram.equals("Solo") && Settings.BlackBoxSoloFound)
                        runSolo();
                }
            }
            else if (Settings.LastRunProgram.equals("ContourConnect") && Settings.contourConnectFound)
                runContourConnect();

            Settings.HaveWeAutoLaunched = true;
        }

    }

    private void runAir()
    {
        // The Found flag comes from the launcher-activity scan, so the guard skips packages that
        // have no launch intent to give.
        if (Settings.BlackBoxAirFound)
        {
            // The choice is saved before launching so that the next auto-launch in runOnStartUp
            // can pick this app again.
            Settings.LastRunProgram = "Air";
            Settings.WriteSettings(this);

            manager = getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("com.patchworkgps.blackboxair");
            startActivity(i);
        }
    }

    private void runMarine()
    {
        if (Settings.BlackBoxMarineFound)
        {
            Settings.LastRunProgram = "Marine";
            Settings.WriteSettings(this);

            manager = getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("com.patchworkgps.blackboxmarine");
            startActivity(i);
        }
    }

    private void runStealth()
    {
        if (Settings.BlackBoxStealthFound)
        {
            Settings.LastRunProgram = "Stealth";
            Settings.WriteSettings(this);

            manager = getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("com.patchworkgps.blackboxstealth");
            startActivity(i);
        }
    }

    private void runSpraytrac()
    {
        if (Settings.MicronSpraytracFound)
        {
            Settings.LastRunProgram = "Spraytrac";
            Settings.WriteSettings(this);

            manager = getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("com.patchworkgps.spraytrac2");
            startActivity(i);
        }
    }

    private void runSolo()
    {
        if (Settings.BlackBoxSoloFound)
        {
            Settings.LastRunProgram = "Solo";
            Settings.WriteSettings(this);

            manager = getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("com.patchworkgps.blackboxsolo");
            startActivity(i);
        }
    }

    private void runContourConnect()
    {
        if (Settings.contourConnectFound)
        {
            Settings.LastRunProgram = "ContourConnect";
            Settings.WriteSettings(this);

            manager = getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("com.patchworkgps.contourconnect");
            startActivity(i);
        }
    }

    public void runBlackBoxAir(View v)
    {
        // In the ContourConnect flavour the first button is relabelled and tied to
        // contourConnectFound, so the same click handler starts ContourConnect instead.
        if (!BuildFlavour.isContourConnect())
            runAir();
        else
            runContourConnect();
    }

    public void runBlackBoxMarine(View v)
    {
        runMarine();
    }

    public void runBlackBoxStealth(View v)
    {
        runStealth();
    }

    public void runMicronSpraytracII(View v)
    {
        runSpraytrac();
    }

    public void runBlackBoxSolo(View v)
    {
        runSolo();
    }

    public void runSetup(View v)
    {
        manager = getPackageManager();
        // Opens the device settings through that package's launcher entry rather than through a
        // settings action intent.
        Intent i = manager.getLaunchIntentForPackage("com.android.settings");

        startActivity(i);
    }

    private void setButtonText()
    {
        // The numbers are phrase ids looked up through Translation. The flavour and mode checks
        // below overwrite the translated text after it is set.
        btnAir .setText(Translation.GetPhrase(502));
        if (BuildFlavour.isContourConnect())
            btnAir .setText("Start Contour Connect");

        btnMarine .setText(Translation.GetPhrase(503));
        if (Settings.IsAgrovistaMode)
            btnMarine .setText(Translation.GetPhrase(504));

        btnSprayTracII.setText(Translation.GetPhrase(505));
        btnSolo.setText("Start BlackBox Solo");
        btnStealth .setText(Translation.GetPhrase(506));
        btnAndroidSetup .setText(Translation.GetPhrase(514));
        btnShowApps.setText(Translation.GetPhrase(515));
        btnUpgrade.setText(Translation.GetPhrase(507));
    }

    private void updateActiveButtons()
    {
        manager = getPackageManager();

        // A MAIN/LAUNCHER query lists only apps that have a home-screen entry, which is the same
        // kind of entry the run methods open with getLaunchIntentForPackage.
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);

        // All six flags are cleared first so that an app removed since the last tick reads as not
        // found; matches below set them again.
        Settings.BlackBoxAirFound = false;
        Settings.BlackBoxMarineFound = false;
        Settings.BlackBoxStealthFound = false;
        Settings.MicronSpraytracFound = false;
        Settings.BlackBoxSoloFound = false;
        Settings.contourConnectFound = false;
        for (ResolveInfo ri : availableActivities)
        {
            if (ri.activityInfo.packageName.equals("com.patchworkgps.blackboxair"))
                Settings.BlackBoxAirFound = true;

            if (ri.activityInfo.packageName.equals("com.patchworkgps.blackboxmarine"))
                Settings.BlackBoxMarineFound = true;

            if (ri.activityInfo.packageName.equals("com.patchworkgps.blackboxstealth"))
                Settings.BlackBoxStealthFound = true;

            if (ri.activityInfo.packageName.equals("com.patchworkgps.spraytrac2"))
                Settings.MicronSpraytracFound = true;

            if (ri.activityInfo.packageName.equals("com.patchworkgps.blackboxsolo"))
                Settings.BlackBoxSoloFound = true;

            if (ri.activityInfo.packageName.equals("com.patchworkgps.contourconnect"))
                Settings.contourConnectFound = true;
       }

        // Views may only be changed on the UI thread, and this method is also called from
        // DrawingThread. An exception, such as a null button before Initialize has run, is dropped
        // for that tick.
        runOnUiThread(() ->
        {
            try
            {
                if (!BuildFlavour.isContourConnect())
                {
                    setButtonState(btnAir, Settings.BlackBoxAirFound);
                    setButtonState(btnMarine, Settings.BlackBoxMarineFound);
                    setButtonState(btnStealth, Settings.BlackBoxStealthFound);
                    setButtonState(btnSprayTracII, Settings.MicronSpraytracFound);
                    setButtonState(btnSolo, Settings.BlackBoxSoloFound);
                }
                else
                {
                    // The ContourConnect flavour shows only the first button, driven by
                    // contourConnectFound, and hides all the others.
                    setButtonState(btnAir, Settings.contourConnectFound);
                    setButtonState(btnMarine, false);
                    setButtonState(btnStealth, false);
                    setButtonState(btnSprayTracII, false);
                    setButtonState(btnSolo, false);
                }
            }
            catch (Exception e)
            {

            }
        });
    }

    private void setButtonState(Button button, boolean showButton)
    {
        if (showButton)
            enableButton(button);
        else
            disableButton(button);
    }

    private void enableButton(Button btnToEnable)
    {
        // The enabled state doubles as the record of whether the button is shown. Changes happen
        // only when the state flips, so the 200 ms refresh does not reset layout params on every
        // tick.
        if (!btnToEnable.isEnabled())
        {
            btnToEnable.setLayoutParams(ButtonOn);
            btnToEnable.setVisibility(View.VISIBLE);
            btnToEnable.setEnabled(true);
        }
    }

    private void disableButton(Button btnToDisable)
    {
        if (btnToDisable.isEnabled())
        {
            btnToDisable.setLayoutParams(ButtonOff);
            // INVISIBLE together with ButtonOff's zero size removes the button's space, not just
            // its drawing.
            btnToDisable.setVisibility(View.INVISIBLE);
            btnToDisable.setEnabled(false);
        }
    }


    private void upgradePressed()
    {
        // With no connection, the runnable opens Wi-Fi settings under request code 0, which
        // onActivityResult ignores.
        if (!Network.isNetworkConnected(this))
        {
            MessageHelper.ShowOkMessageWithRunnable("No Network connection, please connect to Wi-Fi!", this, () -> {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
            });

            return;
        }

        MessageHelper.ShowCancelableTwirlyThing(Translation.GetPhrase(107), "Checking Network...", this);

        // Ensures at most one error message per press, even if the callback runs more than once or
        // a null date later fails in the try block.
        AtomicBoolean errorReported = new AtomicBoolean(false);
        SNTPClient.getDate(TimeZone.getDefault(), (location, date, ex) ->
        {
            if (date == null && !errorReported.get())
            {
                errorReported.set(true);
                MessageHelper.HideTwirlyThing();

                MessageHelper.ShowOkMessageWithRunnable("Problem checking for upgrades, please try again. If problem persists please contact Example Support on \r\n +44 (0)1632 960 000.", this, null);
                return;
            }
            try
            {
                // diff is already absolute, and TimeUnit truncates toward whole days. A 47-hour
                // gap gives 1 day and passes, while a 48-hour gap gives 2 and is rejected.
                long diff = Math.abs((new Date()).getTime() - date.getTime());
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                MessageHelper.HideTwirlyThing();

                if (Math.abs(days) > 1)
                {
                    MessageHelper.ShowOkMessageWithRunnable("Authentication error - please check date and time!", this, () -> {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
                    });
                }
                else
                {
                    // The upgrade dialog is built on the UI thread whichever thread delivers the
                    // SNTP callback.
                    runOnUiThread(this::runUpgrade);
                }
            }
            catch (Exception e)
            {
                MessageHelper.HideTwirlyThing();
                if (!errorReported.getAndSet(true))
                    MessageHelper.ShowOkMessageWithRunnable("Problem checking for upgrades, please try again. If problem persists please contact Example Support on \r\n +" +
                            "44 (0)1632 960 000.", this, null);
                e.printStackTrace();
            }
        });
    }

    public void runUpgrade()
    {
        try
        {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.activity_select_upgrade);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The Marine button upgrades Micron Spraytrac II or ContourConnect in those modes, and
            // the Stealth button upgrades Solo when Solo is installed.
            Button btnUpgradeAir = dialog.findViewById(R.id.btnUpgradeAir);
            Button btnUpgradeMarine = dialog.findViewById(R.id.btnUpgradeMarine);
            Button btnUpgradeStealth = dialog.findViewById(R.id.btnUpgradeStealth);
            Button btnUpgradeMenu = dialog.findViewById(R.id.btnUpgradeMenu);
            Button btnUpgradeCancel = dialog.findViewById(R.id.btnUpgradeCancel);
            TextView text = dialog.findViewById(R.id.lblYesNoMsg);

            btnUpgradeAir.setText(Translation.GetPhrase(508));
            btnUpgradeMarine.setText(Translation.GetPhrase(323));
            // The later checks overwrite the earlier text, so the ContourConnect flavour label
            // wins over the Agrovista one, which wins over Micron.
            if (Settings.IsMicronMode)
                btnUpgradeMarine.setText(Translation.GetPhrase(509));

            if (Settings.IsAgrovistaMode)
                btnUpgradeMarine.setText(Translation.GetPhrase(510));

            if (BuildFlavour.isContourConnect())
                btnUpgradeMarine.setText("Contour Connect");

            if (Settings.BlackBoxSoloFound)
                btnUpgradeStealth.setText("Solo");
            else
                btnUpgradeStealth.setText(Translation.GetPhrase(511));
            btnUpgradeMenu.setText(Translation.GetPhrase(512));
            btnUpgradeCancel.setText(Translation.GetPhrase(21));

            btnUpgradeMenu.setLayoutParams(ButtonOn);
            btnUpgradeCancel.setLayoutParams(ButtonOn);

            // In these modes only the Marine slot, whose target depends on the mode, and the
            // launcher upgrade remain. The Air and Stealth slots are collapsed with ButtonOff.
            if (Settings.IsMicronMode || Settings.IsAgrovistaMode || BuildFlavour.isContourConnect())
            {
                btnUpgradeAir.setVisibility(View.INVISIBLE);
                btnUpgradeStealth.setVisibility(View.INVISIBLE);
                btnUpgradeAir.setLayoutParams(ButtonOff);
                btnUpgradeStealth.setLayoutParams(ButtonOff);
            }
            else
            {
                btnUpgradeAir.setVisibility(View.VISIBLE);
                btnUpgradeStealth.setVisibility(View.VISIBLE);
                btnUpgradeAir.setLayoutParams(ButtonOn);
                btnUpgradeStealth.setLayoutParams(ButtonOn);
            }
            btnUpgradeMarine.setLayoutParams(ButtonOn);

            btnUpgradeAir.setEnabled(true);
            btnUpgradeAir.setTextColor(Color.WHITE);

            btnUpgradeMarine.setEnabled(true);
            btnUpgradeMarine.setTextColor(Color.WHITE);

            btnUpgradeStealth.setEnabled(true);
            btnUpgradeStealth.setTextColor(Color.WHITE);

            btnUpgradeAir.setOnClickListener((View v) ->
            {
                dialog.dismiss();
                UpgradeHelper.downloadAPKAndInstall(this, "BlackBoxAir.apk");
            });

            btnUpgradeMarine.setOnClickListener((View v) ->
            {
                dialog.dismiss();
                if (!BuildFlavour.isContourConnect())
                {
                    // In Agrovista mode without Micron mode, this still downloads
                    // BlackBoxMarine.apk; only the label differs.
                    if (!Settings.IsMicronMode)
                        UpgradeHelper.downloadAPKAndInstall(this, "BlackBoxMarine.apk");
                    else
                        UpgradeHelper.downloadAPKAndInstall(this, "MicronSpraytracII.apk");
                }
                else
                    UpgradeHelper.downloadAPKAndInstall(this, "ContourConnect.apk");
            });

            btnUpgradeStealth.setOnClickListener((View v) ->
            {
                dialog.dismiss();
                if (Settings.BlackBoxSoloFound)
                    UpgradeHelper.downloadAPKAndInstall(this, "BlackBoxSolo.apk");
                else
                    UpgradeHelper.downloadAPKAndInstall(this, "BlackBoxStealth.apk");
            });

            btnUpgradeMenu.setOnClickListener((View v) ->
            {
                dialog.dismiss();
                // Upgrades the launcher itself, choosing the APK that matches the build flavour.
                if (!BuildFlavour.isContourConnect())
                    UpgradeHelper.downloadAPKAndInstall(this, "BlackBoxLauncher.apk");
                else
                    UpgradeHelper.downloadAPKAndInstall(this, "ContourLauncher.apk");
            });


            btnUpgradeCancel.setOnClickListener((View v) ->
            {
                dialog.dismiss();
            });

            text.setText(Translation.GetPhrase(513));

            // The dialog is shown while not focusable and gets the activity's system UI visibility
            // before focus is allowed again. This stops showing the dialog from bringing back
            // system bars the activity has hidden.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            dialog.show();

            dialog.getWindow().getDecorView().setSystemUiVisibility(this.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        catch (Exception ex)
        {

        }
    }

    public void DrawVersionInfo(Activity activity, ImageView view)
    {

        try
        {
            Paint paint = new Paint();

            paint.setColor(Color.BLACK);

            // Text size follows the view width, so a 1280 px wide banner uses about 28.4 px text.
            paint.setTextSize(view.getWidth() / 45f);
            paint.setAntiAlias(true);

            // If the view has not been laid out yet, its width is 0 and createBitmap throws. The
            // outer catch then skips this tick, and the thread tries again 200 ms later.
            final Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            // The checks below run in order and each overrides the last, so the ContourConnect
            // flavour banner wins over any mode. IsVFlexMode keeps the default banner.
            Drawable bannerDrawable = activity.getResources().getDrawable(R.drawable.bannerlauncher);

            if (Settings.IsMicronMode)
            {
                bannerDrawable = activity.getResources().getDrawable(R.drawable.bbbannermicron);
            }
            if (Settings.IsVFlexMode)
            {
                bannerDrawable = activity.getResources().getDrawable(R.drawable.bannerlauncher);
            }
            if (Settings.IsAgrovistaMode)
            {
                bannerDrawable = activity.getResources().getDrawable(R.drawable.bbbanneragrovista);
            }

            if (BuildFlavour.isContourConnect())
                bannerDrawable = activity.getResources().getDrawable(R.drawable.bannercontourconnect);

            // Keeps the banner art's 1920x394 proportions at the view's width. For 1280 px that is
            // 262 px tall, slightly taller than the 256 px view set in SetupScreenSizes, so the
            // bottom is clipped.
            double scaleFactor = view.getWidth() / 1920.0;
            int scaleHeight = (int)(scaleFactor * 394);

            try
            {
                bannerDrawable.setBounds(0, 0, view.getWidth(), scaleHeight);
                bannerDrawable.draw(canvas);
            }
            catch (Exception ex)
            {
                // As a fallback the banner is stretched to the whole view instead of its
                // proportional height.
                bannerDrawable.setBounds(0, 0, view.getWidth(), view.getHeight());
                bannerDrawable.draw(canvas);
            }

            double locY = view.getHeight() * 0.1;

            // The 5 px padding keeps the text off the right edge. Its baseline sits at 10% of the
            // view height, about 25.6 px for a 256 px view.
            float textLen = paint.measureText(Translation.GetPhrase(194) + ": " + Settings.AppVersionNo) + 5f;
            canvas.drawText(Translation.GetPhrase(194) + ": " + Settings.AppVersionNo, view.getWidth() - textLen, (float)locY, paint);

            activity.runOnUiThread(() ->
            {
                // Only the finished bitmap is handed to the UI thread. Clearing the image source
                // keeps it from being drawn over the new background.
                view.setImageDrawable(null);
                view.setBackgroundDrawable(new BitmapDrawable(bmp));

            });
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the WarningActivity result from showApps uses request code 1 here; request code 0
        // from the settings screens is ignored.
        if(requestCode==1)
        {
            if(resultCode == RESULT_OK)
            {
                startActivity(new Intent(this,appslistactivity.class));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Initialize runs whatever grantResults holds, so the launcher builds its UI once the
        // permission prompt returns.
        if (requestCode == 1)
            Initialize();
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }
}
