/*
 * Runs the action behind each control on the settings screen, chosen by a code that
 * SettingsFragment fixes per view when wiring them: 0 header (back), 1 privacy link, 2
 * notifications row, 3 map centre, 4 consent, 5 support email, 6 about, 7 dialog row, 8 rate, 9
 * share. Every action works through the shared SettingsFragment, reading its consent manager or
 * writing its version and support email fields. Codes outside 0 to 8 all fall through to the share
 * action.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.installations.FirebaseInstallations;

import java.util.concurrent.Executors;

import app.adapter.TaggedAdapter;
import app.bridge.MultiRoleDispatcher;
import app.bridge.TaskController;
import app.listeners.DispatchListener;
import app.push.CompleteListener;
import app.push.NotificationRouter;
import app.push.PushManager;
import app.tasks.SwitchRunnable;
import app.analytics.Analytics;
import uk.co.teldera.isubway.ui.GenericWebViewActivity;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsFragment fragment;

    public SettingsClickListener(SettingsFragment settingsFragment, int i) {
        this.action = i;
        this.fragment = settingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsFragment settingsFragment = this.fragment;
        switch (this.action) {
            case 0:
                ((HomeActivity) settingsFragment.getActivity()).onBackPressed();
                return;
            case 1:
                // The same string serves as both the analytics label and the page title of the web
                // view.
                String string = settingsFragment.getString(2131951668);
                Intent intent = new Intent(settingsFragment.getActivity(), GenericWebViewActivity.class);
                intent.putExtra("analytics", string);
                intent.putExtra("title", string);
                intent.putExtra("js_enabled", true);
                intent.putExtra("zoom_enabled", false);
                intent.putExtra("zoom_controls", false);
                intent.putExtra("url", "https://www.transit-guide.example/privacy-policy-and-permissions/?c=webview&amp;p=android");
                settingsFragment.startActivity(intent);
                return;
            case 2:
                settingsFragment.getClass();
                Analytics.logEvent("Settings Line Status");
                Bundle bundle = new Bundle();
                // from_settings true tells the notification settings screen it was reached from
                // here; the line status screen passes false.
                bundle.putBoolean("from_settings", true);
                ((HomeActivity) settingsFragment.getActivity()).showFragment("NotificationSettings", bundle, null);
                return;
            case 3:
                settingsFragment.getClass();
                Analytics.logEvent("Settings Map Centre");
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("from_settings", true);
                ((HomeActivity) settingsFragment.getActivity()).showFragment("MapCentre", bundle2, null);
                return;
            case 4:
                // Consent info is requested with the current activity, and the TaggedAdapter
                // tagged 3 receives the result.
                settingsFragment.consentManager.requestConsentInfo(settingsFragment.getActivity(), new TaggedAdapter(settingsFragment, 3));
                return;
            case 5:
                Analytics.logEvent("Settings Support Email");
                // Package lookup failures are printed and ignored, so the flow goes on with
                // whatever version fields the fragment held before.
                try {
                    if (settingsFragment.getActivity() != null) {
                        settingsFragment.versionName = settingsFragment.getActivity().getPackageManager().getPackageInfo(settingsFragment.getActivity().getPackageName(), 0).versionName;
                        settingsFragment.versionCode = settingsFragment.getActivity().getPackageManager().getPackageInfo(settingsFragment.getActivity().getPackageName(), 0).versionCode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The address is read from resources here, while updateViews shows the remote
                // config value as the row subtitle.
                settingsFragment.supportEmail = settingsFragment.getString(2131952421);
                NotificationRouter.getInstance();
                DispatchListener dispatchListener = new DispatchListener(settingsFragment, 11);
                PushManager.getInstance();
                // Two asynchronous paths start here: a dispatch through PushManager wrapped around
                // a DispatchListener, then a Firebase Installations id fetch whose completion goes
                // to a TaskController. Neither is awaited before the next step.
                PushManager.dispatch(new MultiRoleDispatcher(dispatchListener, 11));
                NotificationRouter.getInstance();
                MultiTaskListener multiTaskListener = new MultiTaskListener(4);
                PushManager.getInstance();
                TaskController taskController = new TaskController(multiTaskListener, 11);
                FirebaseInstallations.getInstance().getId().addOnCompleteListener(new CompleteListener(taskController, 1));
                if (settingsFragment.getActivity() != null) {
                    // SwitchRunnable with code 8 runs on a new single-thread executor, off the
                    // main thread, and is handed a Handler on the main looper. It only starts
                    // while the fragment is attached.
                    Executors.newSingleThreadExecutor().execute(new SwitchRunnable(8, settingsFragment, new Handler(Looper.getMainLooper())));
                    return;
                }
                return;
            case 6:
                Analytics.logEvent("Settings About");
                if (settingsFragment.getActivity() != null) {
                    FragmentManager supportFragmentManager = settingsFragment.getActivity().getSupportFragmentManager();
                    supportFragmentManager.getClass();
                    // The settings fragment is removed and AboutFragment is added to the same
                    // container in one transaction, so both changes apply together.
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    AboutFragment aboutFragment = new AboutFragment();
                    transaction.remove(settingsFragment);
                    transaction.add(2131362486, aboutFragment, "AboutFragment");
                    // The transitions are set before the commit so that they take effect for this
                    // add.
                    aboutFragment.setEnterTransition(new androidx.transition.Fade());
                    aboutFragment.setExitTransition(new androidx.transition.Fade());
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state, where a plain commit would throw.
                    transaction.commitAllowingStateLoss();
                    ((HomeActivity) settingsFragment.getActivity()).selectMenuItem(-1);
                    return;
                }
                return;
            case 7:
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(settingsFragment.getContext());
                materialAlertDialogBuilder.setTitle(settingsFragment.getString(2131952537));
                materialAlertDialogBuilder.setMessage(settingsFragment.getString(2131952443));
                materialAlertDialogBuilder.setPositiveButton(2131952725, new DialogClickListener2(settingsFragment, 2));
                materialAlertDialogBuilder.setNegativeButton(2131952286, new DismissClickListener(1));
                materialAlertDialogBuilder.show();
                return;
            case 8:
                settingsFragment.getClass();
                Analytics.logEvent("Settings Rate");
                AppUtils.openPlayStoreListing(settingsFragment.getActivity());
                return;
            default:
                settingsFragment.getClass();
                Analytics.logEvent("Settings Share");
                try {
                    Intent intent2 = new Intent("android.intent.action.SEND");
                    intent2.setType("text/plain");
                    // The message is one resource string formatted with another. While the
                    // fragment is attached, it is followed by two newlines, a third string and the
                    // package name. A detached fragment still opens the chooser, but with no text.
                    String format = String.format(settingsFragment.getString(2131951669), settingsFragment.getString(2131951787));
                    if (settingsFragment.getActivity() != null) {
                        intent2.putExtra("android.intent.extra.TEXT", format + "\n\n" + settingsFragment.getString(2131952132) + settingsFragment.getActivity().getPackageName());
                    }
                    // createChooser lets the user pick any app that accepts plain text. An
                    // ActivityNotFoundException from startActivity is printed and ignored.
                    settingsFragment.startActivity(Intent.createChooser(intent2, settingsFragment.getString(2131951662)));
                    return;
                } catch (ActivityNotFoundException e2) {
                    e2.printStackTrace();
                    return;
                }
        }
    }
}
