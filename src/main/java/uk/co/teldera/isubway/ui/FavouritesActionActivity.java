/*
 * Offers actions on one saved favourite route, passed in as the favouriteRoute parcelable extra.
 * Its public View methods act as click handlers: cancel logs and closes, while change opens a
 * dialog for editing the route's alias and hands the text box to DialogClickListener, with code 0
 * for OK and 1 for the other button. On phones the activity closes itself when turned out of
 * portrait.
 */
package uk.co.teldera.isubway.ui;

import app.tasks.SwitchRunnable;

import app.ui.SwitchTextWatcher;
import app.ui.DialogClickListener;

import app.analytics.Analytics;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import uk.co.teldera.isubway.model.favourites.FavouriteRoute;
import uk.co.teldera.isubway.utils.AppUtils;

public class FavouritesActionActivity extends Activity {

    /**
     * Code given to DialogClickListener for the OK button.
     */
    public static final int DEFAULT_CODE = 0;
    public FavouriteRoute route;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131558513);


        ImageView startDestMarker = findViewById(2131362150);
        ImageView endDestMarker=findViewById(2131363204);

        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            // route stays null when there are no extras; changeButtonClicked then only finishes.
            route=extras.getParcelable("favouriteRoute");
        }



    }

    public void cancelButtonClicked(View v){
        Analytics.logEvent("cancel pressed.");
        Analytics.logClick("MapView_StationInfo_More_Cancel");
        finish();
    }

    public void changeButtonClicked(View v){
        if (route!=null){
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

            final EditText aliasTextBox = new EditText(this);
            aliasTextBox.setHint(getString(2131951915));

            // Alias input is capped at 100 characters.
            aliasTextBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            aliasTextBox.addTextChangedListener(new SwitchTextWatcher(null, 0));

            // Filled in only when the saved name is non-empty, so otherwise the hint shows.
            if (!route.name.equals("")) aliasTextBox.setText(route.name);

            builder.setView(aliasTextBox);

            // The message is the origin name, a joining string and the destination name, separated
            // by spaces.
            String toFrom = route.origin.getName() + " " + getString(2131951986) + " " + route.destination.getName();
            builder.setMessage(toFrom);

            builder.setTitle(getString(2131951852));
            builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, aliasTextBox, DEFAULT_CODE));
            builder.setNegativeButton(getString(2131951836), new DialogClickListener(this, aliasTextBox, 1));

            builder.show();

            aliasTextBox.postDelayed(new SwitchRunnable(4, this, aliasTextBox),300);


        }else finish();
    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tablets stay open in any orientation; on phones any non-portrait configuration finishes
        // the activity.
        if((!AppUtils.isTablet(this))&&(getResources().getConfiguration().orientation!= Configuration.ORIENTATION_PORTRAIT)) finish();
    }


    @Override
    public final void onResume() {
        super.onResume();

        Analytics.logEvent("TaggedPlacesActivity");
        AppUtils.logDebug("FavouritesActionActivity","onResume");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
