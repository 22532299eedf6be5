package uk.co.obvetra.blackboxlauncher;

import android.graphics.drawable.Drawable;

/**
 * Class that holds name, label and icon of the app.
 */
public class appdetail {
    public String label;
    /**
     * Package name, not activity name; the app list launches by it.
     */
    public String name;
    public Drawable icon;
}
