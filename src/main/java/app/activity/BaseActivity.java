package app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities outside the home screen (onboarding, subscription terms, in-app
 * notifications).
 */
public class BaseActivity extends AppCompatActivity {
}
