/*
 * Lets the user pick which map variant to show, as a grid with an icon and a title for each map
 * configuration. onCreate reads the current selection from a ProgressViewModel so that the grid
 * can highlight it. onCreateView builds the items from AppConfig, gives them to a
 * ColourPickerAdapter and sends clicks to BalloonItemClickListener. When the beta map is switched
 * on in remote config, a tooltip is scheduled until it has been seen. navigateToMap slides the
 * view down, and MapAnimationListener then shows the main map fragment.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;

import java.util.ArrayList;

import app.bridge.TaggedHolder;
import app.config.AppConfig;
import app.config.IconSpec;
import app.config.MapConfig;
import app.departures.ui.ColourPickerAdapter;
import app.remoteconfig.RemoteConfig;
import app.route2.ClickHandler;
import app.viewmodel.ProgressViewModel;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.Tooltips;

public class MapLinesFragment extends BaseFragment {
    public ProgressViewModel viewModel;
    /**
     * Index into the map configurations. It starts at 0 and is overwritten in onCreate, which runs
     * before onCreateView reads it.
     */
    public int selectedLine = 0;
    public ColourPickerAdapter adapter;
    public com.skydoves.balloon.Balloon tooltip = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(2131558524, viewGroup, false);
        ((ImageButton) inflate.findViewById(2131362618)).setOnClickListener(new ClickHandler(this, 5));
        GridView gridView = (GridView) inflate.findViewById(2131362617);
        Context context = getContext();
        ArrayList<IconSpec> mapItems = new ArrayList<IconSpec>();
        if (((MapConfig[]) AppConfig.getInstance().mapConfigs).length != 0 || (MapConfig[]) AppConfig.getInstance().mapConfigs != null) {
            // When the beta_map_enabled flag is off, the last configuration is left out; for
            // example, five configurations give four grid items.
            int length = !RemoteConfig.getInstance().config.getBoolean("beta_map_enabled") ? ((MapConfig[]) AppConfig.getInstance().mapConfigs).length - 1 : ((MapConfig[]) AppConfig.getInstance().mapConfigs).length;
            for (int i = 0; i < length; i++) {
                // Each configuration is looked up by position i, and the same i is stored in the
                // item, so grid position and config index match.
                MapConfig mapVersion = AppConfig.getInstance().getMapConfig(getContext(), i);
                // Title for this map variant
                String id = mapVersion.getId();
                int titleRes = 2131952175;
                // The string switch compares hash codes and then checks equals. An unmatched id
                // keeps the default title, "metro" keeps it too, and "zonal" shares the "tube"
                // title.
                switch (id.hashCode()) {
                    case -1141400650:
                        if (id.equals("accessible")) {
                            titleRes = 2131951684;
                            break;
                        }
                        break;
                    case -891525969:
                        if (id.equals("subway")) {
                            titleRes = 2131952576;
                            break;
                        }
                        break;
                    case 3020272:
                        if (id.equals("beta")) {
                            titleRes = 2131951812;
                            break;
                        }
                        break;
                    case 3492754:
                        if (id.equals("rail")) {
                            titleRes = 2131952425;
                            break;
                        }
                        break;
                    case 3571332:
                        if (id.equals("tube")) {
                            titleRes = 2131952657;
                            break;
                        }
                        break;
                    case 103787801:
                        id.equals("metro");
                        break;
                    case 104817688:
                        if (id.equals("night")) {
                            titleRes = 2131952282;
                            break;
                        }
                        break;
                    case 116085188:
                        if (id.equals("zonal")) {
                            titleRes = 2131952657;
                            break;
                        }
                        break;
                }
                Resources resources = getResources();
                // Icon for this map variant
                String iconId = mapVersion.getId();
                int iconRes = 2131231202;
                // Only accessible, beta, rail and night get their own icon; subway, tube, metro,
                // zonal and any unknown id keep the default icon.
                switch (iconId.hashCode()) {
                    case -1141400650:
                        if (iconId.equals("accessible")) {
                            iconRes = 2131231198;
                            break;
                        }
                        break;
                    case -891525969:
                        iconId.equals("subway");
                        break;
                    case 3020272:
                        if (iconId.equals("beta")) {
                            iconRes = 2131231199;
                            break;
                        }
                        break;
                    case 3492754:
                        if (iconId.equals("rail")) {
                            iconRes = 2131231201;
                            break;
                        }
                        break;
                    case 3571332:
                        iconId.equals("tube");
                        break;
                    case 103787801:
                        iconId.equals("metro");
                        break;
                    case 104817688:
                        if (iconId.equals("night")) {
                            iconRes = 2131231200;
                            break;
                        }
                        break;
                    case 116085188:
                        iconId.equals("zonal");
                        break;
                }
                Drawable drawable = resources.getDrawable(iconRes, null);
                IconSpec iconSpec = new IconSpec();
                iconSpec.textRes = titleRes;
                iconSpec.icon = drawable;
                // The adapter marks the item whose backgroundColor equals the selection, so it holds the
                // config index.
                iconSpec.backgroundColor = i;
                mapItems.add(iconSpec);
            }
        }
        int selected = this.selectedLine;
        ColourPickerAdapter colourPickerAdapter = new ColourPickerAdapter();
        colourPickerAdapter.context = context;
        colourPickerAdapter.items = mapItems;
        colourPickerAdapter.selectedIndex = selected;
        // itemViews is sized to the item count, so the adapter has one slot per grid item.
        colourPickerAdapter.itemViews = new View[mapItems.size()];
        this.adapter = colourPickerAdapter;
        gridView.setAdapter(this.adapter);
        gridView.setOnItemClickListener(new BalloonItemClickListener(this));
        // The tooltip runs only when the beta map is on and this tooltip is not yet marked as
        // seen. It is posted to the main thread 800 ms later, after onCreateView has returned the
        // view.
        if (RemoteConfig.getInstance().config.getBoolean("beta_map_enabled") && getContext() != null && !AppUtils.isTooltipSeen(getContext(), Tooltips.Tooltip.BETA_MAP_SWITCH)) {
            new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this, 3), 800L);
        }
        return inflate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // The view model is requested from a holder built on the activity. A null count leaves
            // selectedLine at 0.
            ProgressViewModel viewModel = (ProgressViewModel) new TaggedHolder((androidx.lifecycle.ViewModelStoreOwner) getActivity()).createViewModelKey(ProgressViewModel.class);
            this.viewModel = viewModel;
            if (viewModel.getCount().getValue() != null) {
                this.selectedLine = ((Integer) this.viewModel.getCount().getValue()).intValue();
            }
        }
    }

    @Override
    public void navigateToMap() {
        if (getActivity() != null) {
            try {
                Animation animate = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                // The duration is the platform's short animation time, replacing the one in the
                // animation resource.
                animate.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                // Type 0 makes the listener show the main map once the slide ends.
                animate.setAnimationListener(new MapAnimationListener(this, 0));
                if (getView() != null) {
                    getView().startAnimation(animate);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((HomeActivity) getActivity()).showFragment("MXMapFragment", null, null);
            }
        } else if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showFragment("MXMapFragment", null, null);
        }
    }
}
