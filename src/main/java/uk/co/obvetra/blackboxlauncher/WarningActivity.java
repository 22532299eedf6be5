/*
 * Shows a warning screen and reports back to the activity that started it. onCreate sets the
 * layout, finds the heading, body and button views, enlarges the fonts on small tablets, and fills
 * in translated text. The button returns RESULT_OK and closes the screen.
 */
package uk.co.obvetra.blackboxlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import uk.co.obvetra.blackboxlauncher.Utils.BuildFlavour;
import uk.co.obvetra.blackboxlauncher.Utils.Settings;
import uk.co.obvetra.blackboxlauncher.Utils.Translation;

/**
 * Shows the warning message about using applications other than the supported software.
 */
public class WarningActivity extends Activity
{
    Button btnOK = null;
    TextView lblWarningHeading = null;
    TextView lblWarning = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        super.setContentView(R.layout.activity_app_warning);

        // Get controls
        btnOK = findViewById(R.id.btnWarningOk);
        lblWarningHeading = findViewById(R.id.lblWarningHeading);
        lblWarning = findViewById(R.id.lblWarning);

        // Only set on small tablets; on larger screens the layout's own sizes stay.
        float fontSize;
        //Scale for small tablets
        if (HardwareUtil.IsSmallTablet(this))
        {
            fontSize = 26;
            lblWarningHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            fontSize = 22;
            lblWarning.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }

        // Populate controls
        btnOK.setText(Translation.GetPhrase(20));
        lblWarningHeading.setText(Translation.GetPhrase(516));

        // Other flavours pick phrase 520 or 519 from the mode flag; this flavour shows a fixed
        // English sentence that is not translated.
        if (!BuildFlavour.isContourConnect())
        {
            // Check which mode is on and put the correct message
            if (Settings.IsAgrovistaMode) lblWarning.setText(Translation.GetPhrase(520));
            else lblWarning.setText(Translation.GetPhrase(519));
        }
        else
        {
            lblWarning.setText("Any application other than the Contour software is not supported by Rhiza, if any problems are encountered outside of Contour, Rhiza will not be held responsible.");
        }

        btnOK.setOnClickListener(view ->
        {
            // Return ok result to the calling activity
            Intent resultIntent = new Intent();
            // The intent has no extras, so the caller learns only that OK was pressed.
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        });
    }
}
