/*
 * Builds one expandable card for a LineStatus. The constructor inflates the card layout, binds its
 * child views, wires the click listeners and fills the header, line icons and status text.
 * setupFirstLast later fills the station panel with per-line rows built from the status's
 * first/last groups. applyBlurState hides or blurs that panel according to
 * AppUtils.hasPremiumAccess(). The listener classes in this package read and change the public
 * view fields directly, so those fields are the state shared between the card and its handlers.
 * setupFirstLast depends on the views the constructor binds.
 */
package app.press;

import app.config.ItemGroup;
import app.config.LinkInfo;
import app.route2.ClickHandler;
import app.ui.DebugMenuClickListener2;
import app.ui.LineSortKey;
import app.viewmodel.StatusViewModel;

import datasource.LineRepository;


import lineStatus.LineStatus;
import lineStatus.StatusEntry;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.Arrival;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.utils.AppConfig;
import uk.co.teldera.isubway.utils.AppUtils;

import android.content.Context;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public final class LineStatusView extends RelativeLayout {
    /**
     * Set by the constructor and replaced on each setupFirstLast call.
     */
    public LineStatus statusData;
    public final LinearLayout footer;
    public final ProgressBar progress;
    public final Button retryButton;
    public final LinearLayout lineIconContainer;
    public final TextView statusText;
    public final ImageView statusIcon;
    public final TextView detailsText;
    public final View header;
    public final ImageView expandIcon;
    public final LinearLayout detailsPanel;
    public final TextView showAllButton;
    public final RecyclerView lineIconList;
    public final TextView favouriteLabel;
    public final RecyclerView stationList;
    public final TextView favouriteToggle;
    public final TextView caption;
    public final LinearLayout stationPanel;
    public final TextView emptyText;
    public final TextView disruptionText;
    public final ImageView warningIcon;
    /**
     * Purged by ButtonClickListener when the card collapses; RetryTimerTask kind 0 expects this
     * view as its target.
     */
    public final Timer refreshTimer = new Timer();
    public final ArrayList<Arrival> pendingItems = new ArrayList<>();
    public StatusViewModel viewModel;

    /**
     * Index 0 of both getLines() and getStatusEntries() is read without a size check, so each list
     * needs at least one element or an IndexOutOfBoundsException is thrown.
     */
    public LineStatusView(Context context, LineStatus status) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.view_line_card, this);
        MaterialCardView rootView = findViewById(R.id.rootLayout);
        this.header = findViewById(R.id.topLayout);
        this.lineIconContainer = findViewById(R.id.lineIconLayout);
        this.statusText = findViewById(R.id.statusTV);
        this.statusIcon = findViewById(R.id.statusIV);
        this.expandIcon = findViewById(R.id.expandIV);
        this.detailsPanel = findViewById(R.id.detailsLayout);
        this.detailsText = findViewById(R.id.reasonTV);
        this.showAllButton = findViewById(R.id.showallBtn);
        this.lineIconList = findViewById(R.id.lineRV);
        this.favouriteLabel = findViewById(R.id.stationTV);
        this.stationList = findViewById(R.id.stationRV);
        this.favouriteToggle = findViewById(R.id.favsBtn);
        this.caption = findViewById(R.id.captionTV);
        this.stationPanel = findViewById(R.id.stationLayout);
        this.emptyText = findViewById(R.id.emptyTV);
        this.disruptionText = findViewById(R.id.disruptionTV);
        this.warningIcon = findViewById(R.id.warningIV);
        this.footer = findViewById(R.id.footerLayout);
        this.progress = findViewById(R.id.progressBar);
        this.retryButton = findViewById(R.id.retryBtn);
        this.statusData = status;
        // Clears any children already in the container so that it holds only the icons added by
        // the loop below.
        if (this.lineIconContainer.getChildCount() > 0) {
            this.lineIconContainer.removeAllViews();
        }

        this.showAllButton.setOnClickListener(new ClickHandler(this, 10));
        // The route_updates string is passed as the format argument of disruption_gallery_text.
        this.disruptionText.setText(this.getContext()
                .getString(R.string.disruption_gallery_text, this.getContext()
                        .getString(R.string.route_updates)));
        // The retry button and the card root share the listener class; mode 1 on the root selects
        // its expand/collapse branch.
        this.retryButton.setOnClickListener(new ButtonClickListener(this, status, 0));
        rootView.setOnClickListener(new ButtonClickListener(this, status, 1));
        // Only the first line's colour and drawable style the whole card, even when the status
        // covers several lines.
        rootView.setStrokeColor(status.getLines().get(0).color);
        this.header.setBackground(AppUtils.getLineDrawable(status.getLines().get(0)));

        int i;
        ImageView imageView;
        // Runs once per line id but also indexes getLines() with the same i, so getLines() must be
        // at least as long as getLineIds().
        for (i = 0; i < status.getLineIds().size(); ++i) {
            imageView = new ImageView(this.getContext());
            // Right padding of 10 px spaces the icons apart in the horizontal row.
            imageView.setPadding(0, 0, 10, 0);
            imageView.setImageDrawable(
                    AppUtils.getLineBitmapDrawable(
                            this.getContext(),
                            LineRepository.lineStore().getLineById(status.getLineIds().get(i))));
            // This drawable, taken from getLines(), replaces the one just set from the repository
            // lookup, so it is the one shown.
            imageView.setImageDrawable(AppUtils.getLineBitmapDrawable(context, status.getLines().get(i)));
            this.lineIconContainer.addView(imageView);
        }

        // The first entry alone drives the headline text and icon; the loop below covers every
        // entry in the details text.
        this.statusText.setText(status.getStatusEntries().get(0).status);
        // The icon choice is a case-insensitive match against "Good Service", so "good service"
        // also picks the first drawable.
        this.statusIcon.setImageDrawable(
                status.getStatusEntries().get(0).status.equalsIgnoreCase("Good Service")
                        ? ContextCompat.getDrawable(this.getContext(), 2131231251)
                        : ContextCompat.getDrawable(this.getContext(), 2131231252));

        // Entry 0 is already shown in the header, so only later entries add their own status line
        // before the shared summary and details.
        for (i = 0; i < status.getStatusEntries().size(); ++i) {
            StatusEntry entry = status.getStatusEntries().get(i);
            TextView detailText = this.detailsText;
            if (i != 0) {
                detailText.append("\n");
                detailText.append(entry.status);
                detailText.append("  ");

                String statusValue = entry.status;
                Object text;
                try {
                    // The span covers the last character of the status, not the added space. For
                    // "Minor Delays" (length 12) the span is 11..12, so the icon is drawn over the
                    // final "s".
                    text = new SpannableString(statusValue + " ");
                    Drawable drawable;
                    if (!statusValue.equalsIgnoreCase("Good Service")) {
                        drawable = ContextCompat.getDrawable(this.getContext(), 2131231252);
                    } else {
                        drawable = ContextCompat.getDrawable(this.getContext(), 2131231251);
                    }

                    // Fixes the icon at 56 by 56 pixels, because an ImageSpan needs drawable
                    // bounds to measure and draw.
                    drawable.setBounds(0, 0, 56, 56);
                    ((SpannableString) text).setSpan(
                            new ImageSpan(drawable, 2),
                            statusValue.length() - 1,
                            statusValue.length(),
                            17);
                } catch (Exception exception) {
                    // An empty status gives a start of -1 and makes setSpan throw, and a null
                    // drawable fails at setBounds. Either case falls back to empty text so the
                    // loop goes on.
                    exception.printStackTrace();
                    text = new SpannableString("");
                }

                detailText.append((CharSequence) text);
                detailText.append("\n");
            }

            // The summary and details are added only when both are non-null. The details go
            // through buildLineIconText before display.
            if (entry.summary != null && entry.details != null) {
                detailText.append(entry.summary);
                detailText.append("\n");
                detailText.append("\n");
                String detail = entry.details;
                detailText.append(AppUtils.buildLineIconText(this.getContext(), detail));
            }

            // Any entry other than "Good Service", entry 0 included, reveals the details text and
            // the show-all button. If every entry is good, both keep their layout visibility.
            if (!entry.status.equalsIgnoreCase("Good Service")) {
                detailText.setVisibility(VISIBLE);
                this.showAllButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Applies one of two opposite states, each guarded by its own hasPremiumAccess() call. Each
     * setting made in the no-access branch is undone in the access branch, so calling this again
     * after access changes restores the panel.
     */
    public final void applyBlurState() {
        boolean blurConfig = AppConfig.enabled;
        if (!AppUtils.hasPremiumAccess()) {
            this.warningIcon.setVisibility(VISIBLE);
            this.emptyText.setVisibility(GONE);
            this.disruptionText.setVisibility(VISIBLE);
            // RenderEffect only exists from API 31. Older devices make the panel INVISIBLE
            // instead, which keeps its layout space but draws nothing.
            if (Build.VERSION.SDK_INT >= 31) {
                this.stationPanel.setRenderEffect(
                        RenderEffect.createBlurEffect(100f, 100f, Shader.TileMode.MIRROR));
            } else {
                this.stationPanel.setVisibility(INVISIBLE);
            }

            // In the locked state, taps on the panel go to DebugMenuClickListener2 with mode 15
            // instead of reaching the rows.
            this.stationPanel.setOnClickListener(new DebugMenuClickListener2(15));
        }

        if (AppUtils.hasPremiumAccess()) {
            // Clears the listener set in the locked state so that taps reach the rows again.
            this.stationPanel.setOnClickListener(null);
            this.warningIcon.setVisibility(GONE);
            this.emptyText.setVisibility(GONE);
            this.disruptionText.setVisibility(GONE);
            if (Build.VERSION.SDK_INT >= 31) {
                this.stationPanel.setRenderEffect(null);
            } else {
                this.stationPanel.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Rebuilds the station panel from the given status and stores it as statusData.
     */
    public void setupFirstLast(LineStatus status) {
        this.statusData = status;
        // One params object is reused for every inflated row, station block and time entry: full
        // width, height wrapped to content.
        LinearLayout.LayoutParams richLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater =
                (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean configEnabled = AppConfig.enabled;
        View rowView;
        ImageView headerImage;
        // Without access, each line gets a row showing only its icon, with the badge disabled. The
        // early return skips all group data.
        if (!AppUtils.hasPremiumAccess()) {
            if (this.stationPanel.getChildCount() != 0) {
                this.stationPanel.removeAllViews();
            }

            for (int i = 0; i < this.statusData.getLines().size(); ++i) {
                rowView = inflater.inflate(R.layout.view_first_last, null);
                rowView.setLayoutParams(richLayoutParams);
                headerImage = rowView.findViewById(2131362405);
                ImageView routeBadge = rowView.findViewById(2131362403);
                Line line = this.statusData.getLines().get(i);
                headerImage.setImageDrawable(
                        AppUtils.getLineBitmapDrawable(
                                this.getContext(),
                                LineRepository.lineStore().getLineById(line.id)));
                routeBadge.setEnabled(false);
                this.stationPanel.addView(rowView);
            }

            this.applyBlurState();
            return;
        }

        int i;
        // With access and no groups, the warning and disruption text are hidden and the empty
        // message shown; the next check also hides the panel.
        if (this.statusData.getFirstLastGroups().size() == 0 && AppUtils.hasPremiumAccess()) {
            this.warningIcon.setVisibility(GONE);
            this.disruptionText.setVisibility(GONE);
            this.emptyText.setVisibility(VISIBLE);
        }

        if (this.statusData.getFirstLastGroups().size() == 0) {
            this.emptyText.setVisibility(VISIBLE);
            this.stationPanel.setVisibility(GONE);
        }

        if (this.statusData.getFirstLastGroups().size() != 0) {
            this.stationPanel.setVisibility(VISIBLE);
            this.applyBlurState();
            if (this.stationPanel.getChildCount() != 0) {
                this.stationPanel.removeAllViews();
            }

            // Collects each group's code. The HashSet removes repeats but loses order, so [A, B,
            // A] becomes {A, B} in any order until the sort below.
            ArrayList codes = new ArrayList();

            for (i = 0; i < this.statusData.getFirstLastGroups().size(); ++i) {
                codes.add(this.statusData.getFirstLastGroups().get(i).code);
            }

            // Remove duplicate line codes
            Set set = new HashSet<Object>(codes);
            codes.clear();
            codes.addAll(set);

            ArrayList selected = new ArrayList();

            for (i = 0; i < codes.size(); ++i) {
                // Codes that findLine cannot resolve are dropped, so their groups never get a row.
                Line line = LineRepository.lineIndex().findLine((String) codes.get(i));
                if (line != null) {
                    selected.add(line);
                }
            }

            // Lines are ordered by the int key from LineSortKey(2), and codes is then refilled
            // with the sorted lines' ids.
            selected.sort(Comparator.comparingInt(
                    new LineSortKey(2)));
            codes.clear();

            for (i = 0; i < selected.size(); ++i) {
                // From here codes holds Line ids, which are later passed to getLineByCode and
                // compared with group.code. A line's stations show only when its id equals that
                // code.
                codes.add(((Line) selected.get(i)).id);
            }

            // One row per distinct line in sorted order. The inner loop scans every group for each
            // line, so the work grows with lines times groups.
            for (i = 0; i < codes.size(); ++i) {
                rowView = inflater.inflate(R.layout.view_first_last, null);
                rowView.setLayoutParams(richLayoutParams);
                TextView line = rowView.findViewById(2131362220);
                headerImage = rowView.findViewById(2131362405);
                ImageView routeBadge = rowView.findViewById(2131362403);
                LinearLayout direction = rowView.findViewById(2131362404);
                LinearLayout dir = rowView.findViewById(2131362406);
                View row2 = rowView.findViewById(2131362402);
                line.setText(
                        LineRepository.lineStore().getLineByCode((String) codes.get(i)).name);
                headerImage.setImageDrawable(
                        AppUtils.getLineBitmapDrawable(
                                this.getContext(),
                                LineRepository.lineStore().getLineByCode((String) codes.get(i))));

                this.stationPanel.addView(rowView);

                // Every group whose code matches this line adds one station block to the row's dir
                // container, so a line can hold several blocks.
                for (int j = 0; j < this.statusData.getFirstLastGroups().size(); ++j) {
                    if (this.statusData.getFirstLastGroups().get(j).code.equals(codes.get(i))) {
                        View stationView = inflater.inflate(R.layout.view_first_last_station, null);
                        stationView.setLayoutParams(richLayoutParams);
                        TextView stationText = stationView.findViewById(2131362219);
                        ImageView stationIcon = stationView.findViewById(2131362396);
                        LinearLayout stationDirection = stationView.findViewById(2131362397);
                        LinearLayout timesContainer = stationView.findViewById(2131362400);
                        TextView noteText = stationView.findViewById(2131362407);
                        View sRow = stationView.findViewById(2131362395);
                        ItemGroup group = this.statusData.getFirstLastGroups().get(j);
                        String display = group.title;
                        // Capitalises only the first character, so "abc" becomes "Abc". An empty
                        // title makes substring(0, 1) throw.
                        String value = display.substring(0, 1).toUpperCase() + display.substring(1);
                        stationText.setText(value);
                        boolean premiumConfig = AppConfig.enabled;
                        // Reached only after the access check above; ToggleRowClickListener
                        // toggles only while this badge is enabled.
                        routeBadge.setEnabled(AppUtils.hasPremiumAccess());
                        // The line row toggles its direction layout with the badge as icon. The
                        // station row toggles its own direction layout with its own icon.
                        row2.setOnClickListener(new ToggleRowClickListener(this, direction, routeBadge, 0));
                        sRow.setOnClickListener(new ToggleRowClickListener(this, stationDirection, stationIcon, 1));
                        noteText.setText(null);
                        // The note was just set to null, so its length is 0 and the GONE branch
                        // runs.
                        if (noteText.getText().length() > 0) {
                            noteText.setVisibility(VISIBLE);
                        } else {
                            noteText.setVisibility(GONE);
                        }

                        dir.addView(stationView);

                        // Adds one item_task view per LinkInfo in the group to the station's times
                        // container.
                        for (int dIndex = 0; dIndex < group.getItems().size(); ++dIndex) {
                            View stationDetail = inflater.inflate(R.layout.item_task, null);
                            TextView stText = stationDetail.findViewById(2131362398);
                            TextView stTitle = stationDetail.findViewById(2131362399);
                            TextView stDes = stationDetail.findViewById(2131362401);
                            LinkInfo info = group.getItems().get(dIndex);
                            // Items that are both visible and selected show only the link inside
                            // the dueText string. All other items show the link plus title and
                            // description.
                            if (info.visible && info.selected) {
                                stText.setText(
                                        this.getContext()
                                                .getString(R.string.dueText, group.getItems().get(dIndex).link));
                                stTitle.setVisibility(GONE);
                                stDes.setVisibility(GONE);
                            } else {
                                stText.setText(group.getItems().get(dIndex).link);
                                // Title and description are shown as stored when the device uses
                                // 24-hour time. Otherwise they pass through convertTime24To12.
                                if (DateFormat.is24HourFormat(this.getContext())) {
                                    stTitle.setText(group.getItems().get(dIndex).title);
                                    stDes.setText(group.getItems().get(dIndex).description);
                                } else {
                                    stTitle.setText(
                                            AppUtils.convertTime24To12(group.getItems().get(dIndex).title));
                                    stDes.setText(
                                            AppUtils.convertTime24To12(group.getItems().get(dIndex).description));
                                }
                            }

                            timesContainer.addView(stationDetail, richLayoutParams);
                        }
                    }
                }
            }

        } else {
            // Reached when there are no groups, the same case in which the checks above already
            // showed the empty text.
            this.emptyText.setVisibility(VISIBLE);
        }
    }
}
