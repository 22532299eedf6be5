package uk.co.obvetra.blackboxlauncher;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import uk.co.obvetra.blackboxlauncher.Utils.Translation;

/**
 * Used only for its static helpers. Each Show method does nothing on a null activity and posts its
 * work to the UI thread, so it may be called from any thread.
 */
public class MessageHelper extends Activity
{
    /**
     * Only the latest progress dialog is tracked. Showing another before hiding replaces the
     * reference and leaves the earlier one open.
     */
    static ProgressDialog progress;

    /**
     * Shows a simple toast message.
     */
    public static void ToastShort(String message, Activity activity)
    {
        if (activity != null)
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    /**
     * Shows a long toast message.
     */
    public static void ToastLong(String message, Activity activity)
    {
        if (activity != null)
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
    }

    /**
     * Shows a simple OK message box.
     */
    public static void ShowOkMessage(String message, Activity activity)
    {
        if (activity != null)
            activity.runOnUiThread(() -> {
                final Dialog dlgOKMessage = new Dialog(activity);
                dlgOKMessage.setContentView(R.layout.activity_ok_message);
                dlgOKMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final Button btnOKMessageOk;
                final TextView lblOKMessage;

                btnOKMessageOk = dlgOKMessage.findViewById(R.id.btnOKMessageOk);
                lblOKMessage = dlgOKMessage.findViewById(R.id.lblOkMessage);
                // The label comes from the translation table. The same phrase id labels the
                // warning screen's OK button.
                btnOKMessageOk.setText(Translation.GetPhrase(20));

                //Scale for small tablets
                if (HardwareUtil.IsSmallTablet(activity))
                {
                    btnOKMessageOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }

                btnOKMessageOk.setOnClickListener(v ->
                {
                    dlgOKMessage.dismiss();
                });

                lblOKMessage.setText(message);

                // Show without focus, copy the activity's system UI flags, then make focusable again
                dlgOKMessage.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // Only the OK button closes the dialog; back and outside touches are ignored.
                dlgOKMessage.setCancelable(false);

                dlgOKMessage.show();

                // This runs after show(), once the decor view exists, and before focus is allowed,
                // so the dialog starts with the activity's system bar state.
                dlgOKMessage.getWindow().getDecorView().setSystemUiVisibility(
                        activity.getWindow().getDecorView().getSystemUiVisibility());

                dlgOKMessage.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            });
    }

    /**
     * Shows a simple OK message box, running the given runnable when OK is pressed.
     */
    public static void ShowOkMessageWithRunnable(String message, Activity activity, Runnable runOnOkRunnable)
    {
        if (activity != null)
            activity.runOnUiThread(() -> {
                final Dialog dlgOKMessage = new Dialog(activity);
                dlgOKMessage.setContentView(R.layout.activity_ok_message);
                dlgOKMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final Button btnOKMessageOk;
                final TextView lblOKMessage;

                btnOKMessageOk = dlgOKMessage.findViewById(R.id.btnOKMessageOk);
                lblOKMessage = dlgOKMessage.findViewById(R.id.lblOkMessage);
                btnOKMessageOk.setText(Translation.GetPhrase(20));

                //Scale for small tablets
                if (HardwareUtil.IsSmallTablet(activity))
                {
                    btnOKMessageOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }

                // The runnable runs before dismiss(). If it throws, the dialog stays open. A null
                // runnable just dismisses.
                btnOKMessageOk.setOnClickListener(v ->
                {
                    // Run the runnable if there is something attached to the button click event
                    if (runOnOkRunnable != null) runOnOkRunnable.run();
                    dlgOKMessage.dismiss();
                });

                lblOKMessage.setText(message);

                // Show without focus, copy the activity's system UI flags, then make focusable again
                dlgOKMessage.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dlgOKMessage.setCancelable(false);

                dlgOKMessage.show();

                dlgOKMessage.getWindow().getDecorView().setSystemUiVisibility(
                        activity.getWindow().getDecorView().getSystemUiVisibility());

                dlgOKMessage.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            });
    }

    /**
     * Shows a simple alert dialog with an Ok button.
     */
    public static void Alert(String title, String message, Activity activity)
    {
        if (activity != null)
            activity.runOnUiThread(() -> {
                // The androidx AlertDialog needs the activity to use an AppCompat theme, or
                // create() throws.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // Chain together various setter methods to set the dialog characteristics
                builder.setMessage(message).setTitle(title);
                // The button text is fixed English and not translated. Pressing it only closes the
                // dialog.
                builder.setNeutralButton("Ok", (dialog, id) -> {
                    // do nothing
                });

                // Get the AlertDialog from create()
                AlertDialog dialog = builder.create();
                dialog.show();
            });
    }

    /**
     * Shows a twirly thing until HideTwirlyThing is called.
     */
    public static void ShowTwirlyThing(String title, String message, Activity activity)
    {
        if (activity != null)
            activity.runOnUiThread(() -> {
                // Not cancelable, so only HideTwirlyThing removes it.
                progress = new ProgressDialog(activity);
                progress.setTitle(title);
                progress.setMessage(message);
                progress.setCancelable(false);
                progress.show();
            });
    }

    /**
     * Shows a cancelable twirly thing until HideTwirlyThing is called.
     */
    public static void ShowCancelableTwirlyThing(String title, String message, Activity activity)
    {
        if (activity != null)
            activity.runOnUiThread(() -> {
                progress = new ProgressDialog(activity);
                progress.setTitle(title);
                progress.setMessage(message);
                // Back can close this one, but progress keeps the reference until HideTwirlyThing
                // clears it.
                progress.setCancelable(true);
                progress.show();
            });
    }

    /**
     * Hides the twirly thing.
     */
    public static void HideTwirlyThing()
    {
        // Runs on the UI thread, as the Show methods do, so a show posted before it is hidden too.
        Runnable hide = () -> {
            if (progress != null)
            {
                progress.dismiss();
                progress = null;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            hide.run();
        else
            new Handler(Looper.getMainLooper()).post(hide);
    }
}
