package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class AboutScreen extends AppCompatActivity {
    Toolbar toolbar;
    TextView power_by, copy_right, app_name_tv;
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public static final String APP_NAME = "app_name";
    String app_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        //get editor to update the values in sharedprefrences
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        app_name = sharedPreferences.getString(APP_NAME, "");

        toolbar = (Toolbar) findViewById(R.id.tool_bar);//get the id of tool_bar
        power_by = (TextView) findViewById(R.id.power_by);//get the id of power_by
        copy_right = (TextView) findViewById(R.id.textView);//get the id of copy_right
        app_name_tv = (TextView) findViewById(R.id.greetings);//get the id of greetings
        // This must run before getSupportActionBar, which returns the bar only after the layout's
        // toolbar is set here.
        setSupportActionBar(toolbar);//set my own tool_bar as support action bar
//set the action bar text title
        getSupportActionBar().setTitle("About");
        //set up the action bar back button to appear at status bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //set the link description for company name
        String text = "Powered by <a href='http://www.examplestudio.example'> Example Studio </a>";
        //set the description to text_view
        power_by.setText(Html.fromHtml(text));
        // Html.fromHtml only styles the anchor without making it clickable, so this listener opens
        // the same address through any app that handles ACTION_VIEW.
        power_by.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://www.examplestudio.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        app_name_tv.setText(getString(R.string.app_name));
        //get version name of our application
        PackageInfo pInfo = null;
        try {
            // Flags of 0 ask for basic package info only, which already includes versionName.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;//get version name

        TextView versane_name = (TextView) findViewById(R.id.version);
        versane_name.setText("Version " + version);

        //get copy right text and add current year dynamically
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String text_text = "Example Studio";

        // Only the end year comes from the device clock, so the range always ends at the current
        // calendar year in the default time zone.
        String copyright = "\u00A9" + " 2016-" + String.valueOf(year) + " " + text_text;
        copy_right.setText(copyright);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        //if back button of status bar is pressed on back pressed
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the system Back key, so it returns to whichever screen opened
            // this one.
            onBackPressed();
        } else {
            // Other menu items are passed to the base class so that its handling and return value
            // are kept.
            result = super.onOptionsItemSelected(item);
        }
        return result;


    }
}
