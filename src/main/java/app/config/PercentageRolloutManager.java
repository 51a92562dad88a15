/*
 * Keeps one integer, percentage, that three separate jobs read and write. Rollout gating loads it
 * from remote config and compares it with a per-key random bucket; getLabel maps it, as a bit
 * value, to a string; and parse uses it as the number of color stops when reading a Lottie
 * gradient. Because isInRollout overwrites it, an instance keeps the last value loaded for any
 * key. getInstance hands out one lazily created shared instance that starts at 0.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.airbnb.lottie.parser.moshi.JsonReader;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.utils.MiscUtils;

import parser.JsonValueParser;
import app.remoteconfig.RemoteConfig;

import uk.co.teldera.isubway.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public final class PercentageRolloutManager implements JsonValueParser {
    public int percentage;
    public static PercentageRolloutManager instance;

    public PercentageRolloutManager(int n) {
        this.percentage = n;
    }

    public PercentageRolloutManager() {
    }

    public static PercentageRolloutManager getInstance() {
        if (instance == null) {
            instance = new PercentageRolloutManager();
        }
        return instance;
    }

    /**
     * Gives each preferences file, named by the key, one random bucket from 0 to 99. The bucket is
     * generated once and then kept, so a device stays in or out of a rollout across launches.
     */
    public static int generateRandomNumber(Context context, String str) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(str, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // -1 marks a bucket not yet generated, since stored buckets are never negative.
        int i = sharedPreferences.getInt("random_num_prefs", -1);
        if (i == -1) {
            AppUtils.logInfo("PercentageRolloutManager", "Random number not generated. Generating one now.");
            i = new Random().nextInt(100);
            edit.putInt("random_num_prefs", i).apply();
            AppUtils.logInfo("PercentageRolloutManager", "New generated value is: " + i);
        }
        AppUtils.logInfo("PercentageRolloutManager", "returning random generated value: " + i);
        return i;
    }

    @Override
    public Object parse(JsonReader reader, float scale) throws java.io.IOException {
        boolean isArray;
        ArrayList values = new ArrayList();
        if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
            isArray = true;
        } else {
            isArray = false;
        }
        if (isArray) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            values.add(Float.valueOf((float) reader.nextDouble()));
        }
        // A single four-value stop whose first value is 1.0 is doubled into two stops of that
        // color at 0 and 1: [1, 0.2, 0.4, 0.6] becomes [0, 0.2, 0.4, 0.6, 1, 0.2, 0.4, 0.6] with a
        // count of 2.
        if (values.size() == 4 && ((Float) values.get(0)).floatValue() == 1.0f) {
            values.set(0, Float.valueOf(0.0f));
            values.add(Float.valueOf(1.0f));
            values.add((Float) values.get(1));
            values.add((Float) values.get(2));
            values.add((Float) values.get(3));
            this.percentage = 2;
        }
        if (isArray) {
            reader.endArray();
        }
        int valueCount = this.percentage;
        if (valueCount == -1) {
            // Integer division drops a partial group: 10 values give 2 color stops and leave 2
            // values for one opacity pair.
            valueCount = values.size() / 4;
            this.percentage = valueCount;
        }
        int number = valueCount;
        float[] stops = new float[number];
        int[] colors = new int[number];
        int red = 0;
        int green = 0;
        for (int valueIndex = 0; valueIndex < number * 4; valueIndex++) {
            int stopIndex = valueIndex / 4;
            double doubleValue = ((Float) values.get(valueIndex)).floatValue();
            int modulo = valueIndex % 4;
            if (modulo != 0) {
                if (modulo != 1) {
                    if (modulo != 2) {
                        if (modulo == 3) {
                            // Red and green come from the same group's earlier slots; a channel of
                            // 0.5 gives (int) 127.5 = 127.
                            colors[stopIndex] = Color.argb(255, red, green, (int) (doubleValue * 255.0d));
                        }
                    } else {
                        green = (int) (doubleValue * 255.0d);
                    }
                } else {
                    red = (int) (doubleValue * 255.0d);
                }
            } else if (stopIndex > 0) {
                float previousStop = stops[stopIndex - 1];
                float currentStop = (float) doubleValue;
                // A position not above the previous one is set to itself plus 0.01, so 0.5 after
                // 0.5 becomes 0.51.
                if (previousStop >= currentStop) {
                    stops[stopIndex] = currentStop + 0.01f;
                } else {
                    stops[stopIndex] = (float) doubleValue;
                }
            } else {
                stops[stopIndex] = (float) doubleValue;
            }
        }
        GradientColor map = new GradientColor(stops, colors);
        int colorValueCount = number * 4;
        if (values.size() > colorValueCount) {
            // Remaining values are (position, opacity) pairs
            int extraColors = (values.size() - colorValueCount) / 2;
            float[] opacityStops = new float[extraColors];
            float[] opacities = new float[extraColors];
            int opacityIndex = 0;
            for (int valueIndex = colorValueCount; valueIndex < values.size(); valueIndex++) {
                // colorValueCount is a multiple of four, so even indices are positions and odd
                // ones are opacities; the pair index advances after each opacity.
                if (valueIndex % 2 == 0) {
                    opacityStops[opacityIndex] = (Float) values.get(valueIndex);
                } else {
                    opacities[opacityIndex] = (Float) values.get(valueIndex);
                    opacityIndex++;
                }
            }
            float[] mStops = map.getPositions();
            // With no color positions, the opacity positions alone become the stops.
            if (mStops.length == 0) {
                mStops = opacityStops;
            } else if (extraColors != 0) {
                int length = mStops.length + extraColors;
                float[] mergedStops = new float[length];
                int duplicates = 0;
                int colorCursor = 0;
                int opacityCursor = 0;
                // Merges two ascending lists into one. A position present in both is written once
                // and counted as a duplicate, and NaN marks an exhausted list. For example, color
                // [0, 1] and opacity [0, 0.5] give [0, 0.5, 1, NaN] with one duplicate.
                for (int s = 0; s < length; s++) {
                    int mLength = mStops.length;
                    float nextMergeStop = Float.NaN;
                    float nextMergedStop;
                    if (colorCursor < mLength) {
                        nextMergedStop = mStops[colorCursor];
                    } else {
                        nextMergedStop = Float.NaN;
                    }
                    if (opacityCursor < extraColors) {
                        nextMergeStop = opacityStops[opacityCursor];
                    }
                    if (!Float.isNaN(nextMergeStop) && !(nextMergedStop < nextMergeStop)) {
                        if (!Float.isNaN(nextMergedStop) && !(nextMergeStop < nextMergedStop)) {
                            mergedStops[s] = nextMergedStop;
                            colorCursor++;
                            opacityCursor++;
                            duplicates++;
                        } else {
                            mergedStops[s] = nextMergeStop;
                            opacityCursor++;
                        }
                    } else {
                        mergedStops[s] = nextMergedStop;
                        colorCursor++;
                    }
                }
                if (duplicates == 0) {
                    mStops = mergedStops;
                } else {
                    // Each duplicate leaves one unused slot at the end, which this copy drops, so
                    // the example becomes [0, 0.5, 1].
                    mStops = Arrays.copyOf(mergedStops, length - duplicates);
                }
            }
            int stopCount = mStops.length;
            int[] mergedColors = new int[stopCount];
            for (int k = 0; k < stopCount; k++) {
                float stop = mStops[k];
                int colorMatch = Arrays.binarySearch(stops, stop);
                int opacityMatch = Arrays.binarySearch(opacityStops, stop);
                int[] mColors = map.getColors();
                // A position found in the color stops keeps that color and takes its alpha from
                // the opacity curve, unless it also matches an opacity stop past the first.
                if (colorMatch >= 0 && opacityMatch <= 0) {
                    int color = mColors[colorMatch];
                    int argb;
                    opacityLookup:
                    {
                        // At or before the first opacity position, or with a single pair, the
                        // first opacity applies. Otherwise the loop stops at the first opacity
                        // position at or beyond this one, or at the last, and interpolates from
                        // its predecessor. For example, opacities 1 at 0 and 0.5 at 0.5 give alpha
                        // 0.5, which is 127, at position 1.
                        if (extraColors >= 2 && !(stop <= opacityStops[0])) {
                            for (int j = 1; j < extraColors; j++) {
                                float nextStop = opacityStops[j];
                                if (nextStop < stop && j != extraColors - 1) {
                                    continue;
                                }
                                float alpha;
                                if (nextStop <= stop) {
                                    alpha = opacities[j];
                                } else {
                                    int lastIndex = j - 1;
                                    float lastStop = opacityStops[lastIndex];
                                    alpha = MiscUtils.lerp(opacities[lastIndex], opacities[j],
                                            (stop - lastStop) / (nextStop - lastStop));
                                }
                                argb = Color.argb((int) (alpha * 255.0f), Color.red(color), Color.green(color),
                                        Color.blue(color));
                                break opacityLookup;
                            }
                            throw new IllegalArgumentException("Unreachable code.");
                        }
                        argb = Color.argb((int) (opacities[0] * 255.0f), Color.red(color), Color.green(color),
                                Color.blue(color));
                    }
                    mergedColors[k] = argb;
                } else {
                    // Otherwise the opacity comes from the exact opacity match or, when there is
                    // none, from the opacity at the insertion point.
                    if (opacityMatch < 0) {
                        opacityMatch = -(opacityMatch + 1);
                    }
                    float mergeAlpha = opacities[opacityMatch];
                    int argb;
                    colorLookup:
                    {
                        // The color is interpolated channel by channel between the color stops
                        // around this position: halfway between red at 0 and blue at 1 gives (127,
                        // 0, 127). With one color, or at the first color position, the first color
                        // is used as is, with its own full alpha.
                        if (mColors.length >= 2 && stop != stops[0]) {
                            for (int j = 1; j < number; j++) {
                                float nextStop = stops[j];
                                if (nextStop < stop && j != number - 1) {
                                    continue;
                                }
                                int lastIndex = j - 1;
                                float lastStop = stops[lastIndex];
                                float fraction = (stop - lastStop) / (nextStop - lastStop);
                                int nextColor = mColors[j];
                                int lastColor = mColors[lastIndex];
                                argb = Color.argb((int) (mergeAlpha * 255.0f),
                                        MiscUtils.lerp(Color.red(lastColor), Color.red(nextColor), fraction),
                                        MiscUtils.lerp(Color.green(lastColor), Color.green(nextColor), fraction),
                                        MiscUtils.lerp(Color.blue(lastColor), Color.blue(nextColor), fraction));
                                break colorLookup;
                            }
                            throw new IllegalArgumentException("Unreachable code.");
                        }
                        argb = mColors[0];
                    }
                    mergedColors[k] = argb;
                }
            }
            // The merged positions and colors replace the color-only gradient built above.
            map = new GradientColor(mStops, mergedColors);
        }
        return map;
    }

    /**
     * The service period's bit (1, 2, 4 ...), as the route search's service mask.
     */
    public int getZoneId() {
        return percentage;
    }

    public String getLabel(Context ctx) {
        // This starting id is kept for percentage 1 and for any value other than 2, 4, 8, 16 or
        // 32, each of which picks its own id.
        int id = 2131952628;
        int p = this.percentage;
        if (p != 1) {
            if (p != 2) {
                if (p != 4) {
                    if (p != 8) {
                        if (p != 16) {
                            if (p == 32) {
                                id = 2131952633;
                            }
                        } else {
                            id = 2131952632;
                        }
                    } else {
                        id = 2131952631;
                    }
                } else {
                    id = 2131952630;
                }
            } else {
                id = 2131952629;
            }
        }
        return ctx.getString(id);
    }

    /**
     * The key names both the remote config value and the preferences file that holds the bucket.
     */
    public boolean isInRollout(Context ctx, String str) {
        String rolloutPercentageStr = RemoteConfig.getInstance().config.getString(str);
        // A missing value, or the literal "null", leaves percentage as it was, so an earlier value
        // still applies.
        if (rolloutPercentageStr != null && !rolloutPercentageStr.equalsIgnoreCase("null")) {
            int rolloutPercentage = 0;
            try {
                if (rolloutPercentageStr.contains(".")) {
                    // A decimal string is cut at the point, so "25.7" gives 25; text that is not a
                    // number gives 0.
                    rolloutPercentage = Integer.parseInt(rolloutPercentageStr.split("\\.")[0]);
                } else {
                    rolloutPercentage = Integer.parseInt(rolloutPercentageStr);
                }
            } catch (NumberFormatException unused) {
                rolloutPercentage = 0;
            }
            this.percentage = rolloutPercentage;
            AppUtils.logInfo("PercentageRolloutManager", "RemoteConfig: rolloutPercentageValue for " + str + " is - " + rolloutPercentageStr);
        }
        // A device is in the rollout only when the percentage is from 1 to 100 and its bucket is
        // below it. At 25, buckets 0 to 24 qualify, which is a quarter of devices; at 100, every
        // device does. The bucket is read or created only when the percentage is in range.
        if (this.percentage <= 0 || this.percentage > 100 || generateRandomNumber(ctx, str) >= this.percentage) {
            return false;
        }
        return true;
    }
}
