package app.ui;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import app.push.TextCallback;
import com.melvovio.subscription.library.FreeTrialCallback;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * A specialized host that can respond to multiple different types of asynchronous outcomes: one for getting text, one for checking eligibility, and one for handling success.
 */
public final class ShareTokenCallback implements TextCallback, FreeTrialCallback, OnSuccessListener {
    public final DebugInfoFragment fragment;

    public ShareTokenCallback(DebugInfoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * startActivity requires the fragment to be attached. Like onSuccess, this method skips
     * sharing when the fragment is detached.
     */
    @Override
    public void onText(String text) {
        DebugInfoFragment fragment = this.fragment;
        if (fragment.getActivity() == null) {
            return;
        }
        String message = "Token = " + text;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Token");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        fragment.startActivity(Intent.createChooser(sendIntent, "Share With"));
    }

    @Override
    public void onFreeTrialCheck(boolean canHaveFreeTrial) {
        String message = "can have free trial? [" + canHaveFreeTrial + "]";
        Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * This is used as the success listener for the token task in the debug menu, so the result is
     * expected to be a String.
     */
    @Override
    public void onSuccess(Object o) {
        String token = (String) o;
        DebugInfoFragment fragment = this.fragment;

        AppUtils.logDebug("DebugMenuFragment", "FCM firebaseToken: " + token);

        String message = "\nfirebaseToken:\n" + token + "\n";

        // Sharing is skipped when the fragment is detached, but the token is still logged.
        if (fragment.getActivity() != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            fragment.startActivity(Intent.createChooser(sendIntent, null));
        }
    }
}
