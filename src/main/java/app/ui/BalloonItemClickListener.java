/*
 * Handles a tap on a row of the balloon list. It dismisses any open tooltip, writes the tapped
 * position into the view model's count, fires a major-interaction interstitial and then moves to
 * the map. Each step goes through the fragment given at construction.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.melvovio.advertising.BlendedInterstitialManager;

import app.adapter.TaggedAdapter;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class BalloonItemClickListener implements AdapterView.OnItemClickListener {
    public final MapLinesFragment fragment;

    public BalloonItemClickListener(MapLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        MapLinesFragment maplinesfragment = this.fragment;
        if (maplinesfragment.tooltip != null) {
            maplinesfragment.tooltip.dismiss();
        }

        maplinesfragment.viewModel.getCount().setValue(position);
        // The host activity is cast to HomeActivity twice, so this listener needs a HomeActivity
        // host; any other host throws ClassCastException here.
        TaggedAdapter.triggerBlendedInterstitial((HomeActivity) maplinesfragment.getActivity(), BlendedInterstitialManager.InteractionType.MAJOR_INTERACTION, (HomeActivity) maplinesfragment.getActivity());
        maplinesfragment.navigateToMap();
    }
}
