/*
 * Builds the settings screen. onCreateView inflates the layout, collects its views into a
 * SettingsBinding, attaches a SettingsClickListener with its action code to each row, and sets up
 * the analytics switch and privacy text. updateViews then fills in the support email, the version
 * label and whether the consent row shows. The public fields are shared with
 * SettingsClickListener, which reads the consent manager and writes the version and support email
 * values. The binding exists only between onCreateView and onDestroyView, so updateViews must run
 * inside that window.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.ump.ConsentInformation;

import kotlin.Pair;

import analytics.FirebaseAnalyticsHelper;
import app.consent.ConsentManager;
import app.route2.SwitchChangeListener;
import app.analytics.Analytics;
import app.remoteconfig.RemoteConfig;
import databinding.SettingsBinding;
import uk.co.teldera.isubway.ui.view.SettingsRow;
import uk.co.teldera.isubway.utils.AppConfig;
import uk.co.teldera.isubway.utils.AppUtils;

public class SettingsFragment extends BaseFragment {
   public static final int defaultValue = 0;
   /**
    * Set in onCreateView and cleared in onDestroyView; it is null outside that span.
    */
   public SettingsBinding binding;
   /**
    * A shared instance whose loaded consent form and consent information decide, in updateViews,
    * whether the consent row shows.
    */
   public final ConsentManager consentManager = ConsentManager.getInstance();
   public String emailBody = "";
   /**
    * supportEmail, versionCode and versionName are written by the support email click handler in
    * SettingsClickListener, not by this class.
    */
   public String supportEmail;
   public int versionCode;
   public String versionName;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(2131558534, container, false);
      // id always holds the view currently being looked up, so when a lookup fails the exception
      // below names the first missing view. For example, if the consent row is found but the about
      // row is not, id has just been set to the about row's id and the message names that
      // resource.
      int id = 2131361806;
      SettingsRow consentRow = (SettingsRow)Analytics.findView(2131361806, view);
      if (consentRow != null) {
         id = 2131361810;
         SettingsRow aboutRow = (SettingsRow)Analytics.findView(2131361810, view);
         if (aboutRow != null) {
            id = 2131361979;
            TextView privacyText = (TextView)Analytics.findView(2131361979, view);
            if (privacyText != null) {
               id = 2131362146;
               SettingsRow mapCentreRow = (SettingsRow)Analytics.findView(2131362146, view);
               if (mapCentreRow != null) {
                  id = 2131362559;
                  SettingsRow notificationsRow = (SettingsRow)Analytics.findView(2131362559, view);
                  if (notificationsRow != null) {
                     id = 2131362785;
                     SettingsRow hiddenRow = (SettingsRow)Analytics.findView(2131362785, view);
                     if (hiddenRow != null) {
                        id = 2131362891;
                        SettingsRow rateRow = (SettingsRow)Analytics.findView(2131362891, view);
                        if (rateRow != null) {
                           id = 2131362942;
                           // This view and the RelativeLayout below must exist, but neither is
                           // kept in the binding.
                           if ((SettingsRow)Analytics.findView(2131362942, view) != null) {
                              id = 2131363044;
                              LinearLayout dialogRow = (LinearLayout)Analytics.findView(2131363044, view);
                              if (dialogRow != null) {
                                 id = 2131363045;
                                 if ((RelativeLayout)Analytics.findView(2131363045, view) != null) {
                                    id = 2131363046;
                                    MaterialSwitch materialSwitch = (MaterialSwitch)Analytics.findView(2131363046, view);
                                    if (materialSwitch != null) {
                                       id = 2131363047;
                                       SettingsRow shareRow = (SettingsRow)Analytics.findView(2131363047, view);
                                       if (shareRow != null) {
                                          id = 2131363186;
                                          SettingsRow supportEmailRow = (SettingsRow)Analytics.findView(2131363186, view);
                                          if (supportEmailRow != null) {
                                             id = 2131363279;
                                             LinearLayout headerLayout = (LinearLayout)Analytics.findView(2131363279, view);
                                             if (headerLayout != null) {
                                                id = 2131363280;
                                                TextView versionText = (TextView)Analytics.findView(2131363280, view);
                                                if (versionText != null) {
                                                   ScrollView root = (ScrollView)view;
                                                   this.binding = new SettingsBinding(root, consentRow, aboutRow, privacyText, mapCentreRow, notificationsRow, hiddenRow, rateRow, dialogRow, materialSwitch, shareRow, supportEmailRow, headerLayout, versionText);
                                                   // The header goes back with action 0. The action
                                                   // codes match the switch in SettingsClickListener,
                                                   // and code 1 is used by the privacy link below
                                                   // rather than by a row.
                                                   headerLayout.setOnClickListener(new SettingsClickListener(this, 0));
                                                   this.binding.notificationsRow.setOnClickListener(new SettingsClickListener(this, 2));
                                                   this.binding.mapCentreRow.setOnClickListener(new SettingsClickListener(this, 3));
                                                   this.binding.consentRow.setOnClickListener(new SettingsClickListener(this, 4));
                                                   this.binding.supportEmailRow.setOnClickListener(new SettingsClickListener(this, 5));
                                                   this.binding.aboutRow.setOnClickListener(new SettingsClickListener(this, 6));
                                                   this.binding.dialogRow.setOnClickListener(new SettingsClickListener(this, 7));
                                                   this.binding.rateRow.setOnClickListener(new SettingsClickListener(this, 8));
                                                   this.binding.shareRow.setOnClickListener(new SettingsClickListener(this, 9));
                                                   SwitchCompat optInSwitch = this.binding.analyticsSwitch;
                                                   FirebaseAnalyticsHelper analyticsHelper = FirebaseAnalyticsHelper.getInstance();
                                                   Context context = this.getContext();
                                                   analyticsHelper.getClass();
                                                   if (context != null) {
                                                      // Opt-in is read from the private preference file
                                                      // Analytics under the key UserOptedIn, and is true
                                                      // when nothing is stored. Without a context, the
                                                      // helper keeps its current value.
                                                      analyticsHelper.canSendAnalytics = context.getSharedPreferences("Analytics", 0).getBoolean("UserOptedIn", true);
                                                   }

                                                   optInSwitch.setChecked(analyticsHelper.canSendAnalytics);
                                                   // The change listener is attached after setChecked,
                                                   // so setting the initial state does not fire it.
                                                   this.binding.analyticsSwitch.setOnCheckedChangeListener(new SwitchChangeListener(this, 1));
                                                   // The privacy message is a resource formatted with
                                                   // the link text. That text is then passed, with the
                                                   // action 1 listener, to setClickableSpans, tying the
                                                   // substring to the privacy page action.
                                                   String privacyMessage = this.getString(2131951643, this.getString(2131952431));
                                                   this.binding.privacyText.setText(privacyMessage);
                                                   TextView privacyTextView = this.binding.privacyText;
                                                   String linkText = this.getString(2131952431);
                                                   SettingsClickListener privacyListener = new SettingsClickListener(this, 1);
                                                   AppUtils.setClickableSpans(privacyTextView, new Pair[]{new Pair(linkText, privacyListener)});
                                                   // Visibility 8 is View.GONE: the notifications row
                                                   // and the hidden row take no space on screen, even
                                                   // though a listener was set on the first.
                                                   this.binding.notificationsRow.setVisibility(8);
                                                   this.binding.hiddenRow.setVisibility(8);
                                                   // updateViews needs the binding, so it runs only
                                                   // after the binding is built.
                                                   this.updateViews();
                                                   return root;
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached only when a required view is missing; getResourceName turns the last id tried into
      // its resource name for the message.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      // Dropping the binding lets the view tree be released while the fragment object lives on, so
      // updateViews may only be called while a view exists.
      this.binding = null;
   }

   public final void updateViews() {
      this.binding.supportEmailRow.setSubTitleTextView(RemoteConfig.getInstance().remoteConfig.getString("support_email"));
      TextView versionView = this.binding.versionText;
      String versionLabel = this.getString(2131952539, this.getString(2131951787));
      versionView.setText(versionLabel);
      ConsentManager manager = this.consentManager;
      // The consent row shows only when a consent form is loaded, the user has neither premium
      // access nor an active subscription, and consent information is missing or its status is
      // anything but 1. For example, with the form loaded, no premium and status 2, the row and
      // the map centre divider are visible; with status 1, both are hidden.
      if (manager.consentForm != null) {
         boolean enabled = AppConfig.enabled;
         if (!AppUtils.hasPremiumAccess() && !AppUtils.hasActiveSubscription()) {
            ConsentInformation consentInformation = manager.consentInformation;
            if (consentInformation == null || consentInformation.getConsentStatus() != 1) {
               this.binding.mapCentreRow.setDividerVisibility(0);
               this.binding.consentRow.setVisibility(0);
               return;
            }
         }
      }

      // Every other case, including no loaded form, hides the consent row and the map centre row's
      // divider.
      this.binding.consentRow.setVisibility(8);
      this.binding.mapCentreRow.setDividerVisibility(8);
   }
}
