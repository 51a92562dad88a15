/*
 * Screen that shows one layout with two buttons, attaches a ConsumerFlowClickListener built with
 * index 0 or 1 to each, and logs an analytics event when it is created and when back dismisses it.
 */
package uk.co.teldera.isubway.consumerflow;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import app.analytics.Analytics;
import listeners.ConsumerFlowClickListener;

public class ConsumerFlowActivity extends Activity {

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558477);
        ((Button) findViewById(2131362179)).setOnClickListener(primaryClickListener);
        ((Button) findViewById(2131362178)).setOnClickListener(secondaryClickListener);
        Analytics.logEvent("ConsumerFlowViewed: Update App");
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        Analytics.logEvent("ConsumerFlowDismissed: Update App");
    }

    /**
     * Field initialisers run before onCreate, so both listeners already exist when onCreate
     * attaches them; the second constructor argument is the only difference between them.
     */
    public final ConsumerFlowClickListener primaryClickListener = new ConsumerFlowClickListener(this, DEFAULT_INDEX);
    public final ConsumerFlowClickListener secondaryClickListener = new ConsumerFlowClickListener(this, 1);
}
