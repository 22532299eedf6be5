package uk.co.obvetra.blackboxlauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Activity used to list all launchable apps.
 */
public class appslistactivity extends Activity {
    private PackageManager manager;
    private List<appdetail> apps;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appslistactivity);
        // Order matters: the adapter reads apps, and the click listener needs list, which
        // loadListView sets.
        loadApps();
        loadListView();
        addClickListener();
    }

    private void loadApps() {
        manager = getPackageManager();
        apps = new ArrayList<appdetail>();

        // Main plus launcher gives the entries a home screen shows, this app included. The list is
        // read once per onCreate, so installs or removals appear only when the activity is
        // recreated.
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
        for(ResolveInfo ri:availableActivities){
            appdetail app = new appdetail();
            app.label = ri.loadLabel(manager).toString();
            app.name = ri.activityInfo.packageName;
            app.icon = ri.activityInfo.loadIcon(manager);
            apps.add(app);
        }
        // Sort the apps alphabetically by label (case insensitive)
        Collections.sort(apps, new Comparator<appdetail>() {
            @Override
            public int compare(appdetail comp1, appdetail comp2) {
                // Case is ignored, so "camera" and "Camera" tie and, since the sort is stable,
                // keep their query order.
                return comp1.label.compareToIgnoreCase(comp2.label);
            }
        });
    }

    private void loadListView() {
        list = findViewById(R.id.apps_list);

        //Set up the adapter that talks to the ListView
        ArrayAdapter<appdetail> adapter = new ArrayAdapter<appdetail>(this,R.layout.list_item,apps){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; only a missing row is inflated, with no parent.
                if(convertView==null)
                    convertView = getLayoutInflater().inflate(R.layout.list_item, null);
                // Assign the icon and label of the item
                ImageView appicon = convertView.findViewById(R.id.item_app_icon);
                appicon.setImageDrawable(apps.get(position).icon);

                TextView applabel = convertView.findViewById(R.id.item_app_label);
                applabel.setText(apps.get(position).label);

                return convertView;
            }
             };

        list.setAdapter(adapter);
    }

    private void addClickListener(){
        // Add click listener to allow clicking on an icon to launch the app
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // An app with several launcher activities is listed several times, but every entry
            // opens the package's default launch intent, not the listed activity.
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id){
                // Get the launch intent for the clicked item's package, and launch the app
                Intent i = manager.getLaunchIntentForPackage(apps.get(position).name);
                // The app may have been removed since the list was read
                if (i != null)
                    startActivity(i);

            }
        });
    }
}
