/*
 * One click listener type is shared by the controls of SearchFragment, with action choosing what a
 * click does. Actions 0 and 2 to 5 expand or collapse one header and content pair through
 * toggleSection. Action 1 asks for location permission through the fragment's launcher, whose
 * registered callback receives the result.
 */
package app.ui;

import android.view.View;

import app.databinding.FragmentSearchBinding;
import uk.co.teldera.isubway.ui.SearchFragment;

public final class MapClickListener implements View.OnClickListener {
    public final int action;
    public final SearchFragment mapFragment;

    public MapClickListener(SearchFragment searchFragment, int i) {
        this.action = i;
        this.mapFragment = searchFragment;
    }

    @Override
    public final void onClick(View view) {
        SearchFragment searchFragment = this.mapFragment;
        switch (this.action) {
            case 0: {
                // The binding is read at click time rather than at construction, so the listener
                // uses whichever views the fragment holds then.
                FragmentSearchBinding binding = searchFragment.binding;
                searchFragment.toggleSection(binding.nearbyHeader, binding.nearbyContent);
                return;
            }
            case 1:
                // Fine and coarse location are requested together, and the answer arrives as a map
                // from permission to grant.
                searchFragment.permissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                return;
            case 2: {
                FragmentSearchBinding binding = searchFragment.binding;
                searchFragment.toggleSection(binding.recentHeader, binding.recentContent);
                return;
            }
            case 3: {
                FragmentSearchBinding binding = searchFragment.binding;
                searchFragment.toggleSection(binding.favouritesHeader, binding.favouritesContent);
                return;
            }
            case 4: {
                FragmentSearchBinding binding = searchFragment.binding;
                searchFragment.toggleSection(binding.linesHeader, binding.linesContent);
                return;
            }
            // Any action above 4, or a negative one, toggles the places section.
            default: {
                FragmentSearchBinding binding = searchFragment.binding;
                searchFragment.toggleSection(binding.placesHeader, binding.placesContent);
                return;
            }
        }
    }
}
