package app.ui;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.HomeActivity;

public abstract class BaseFragment extends Fragment {
    public HashMap params;

    public boolean isNavigable() { return false; }

    /**
     * The host must be a HomeActivity. Every resume records this fragment's tag as the attached
     * one.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)getActivity()).attachedTag = this.getTag();
    }

    /**
     * Shows the map first, then marks the map entry as selected in the drawer.
     */
    public void navigateToMap() {
        ((HomeActivity)getActivity()).showFragment("MXMapFragment", null, null);
        ((HomeActivity)getActivity()).mxDrawerLayout.setSelectedMenuItem(R.id.drawer_map);
    }

    // Resumes the fragment, leaving the activity's attached tag unchanged when asked to
    public final void resumeFragment(boolean keepAttachedTag) {
        // Calls Fragment.onResume directly and bypasses this class's override, so the tag is
        // written only in the branch below.
        super.onResume();
        if (!keepAttachedTag) {
            ((HomeActivity)getActivity()).attachedTag = this.getTag();
        }
    }

    /** resumeFragment under the name the journey detail and station screens call. */
    public final void onResumeWithFlag(boolean keepAttachedTag) {
        resumeFragment(keepAttachedTag);
    }
}
