package app.ui;

public abstract class RefreshableFragment extends BaseFragment {

    /**
     * Subclasses resume through onResumeWithFlag with true.
     */
    @Override
    public void onResume() {
        onResumeWithFlag(true);
    }

}
