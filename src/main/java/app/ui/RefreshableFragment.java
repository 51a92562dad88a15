package app.ui;

public abstract class RefreshableFragment extends BaseFragment {

    /**
     * Subclasses resume through resumeFragment with true.
     */
    @Override
    public void onResume() {
        resumeFragment(true);
    }

}
