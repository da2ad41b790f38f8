/*
 * Formats a race as one line from a string resource holding the event number, heat number and
 * description, trimming the result. A null race gives an empty string.
 */
package au.com.pribetia.obfuscated;

import android.content.Context;
import android.support.annotation.NonNull;

import au.com.pribetia.wirelesstiming.starter.R;

public final class RaceDescriptionFormatter {

    public RaceDescriptionFormatter(@NonNull Context context) {
        this.context = context;
    }

    public final Context context;

    public static final String tag = LogTags.forClass(RaceDescriptionFormatter.class, new StringBuilder("WT."));

    /**
     * The race's event and heat numbers and its description, or "" when there is no race.
     */
    public String getRaceDescription(RaceDetail raceDetail) {
        if (raceDetail == null) {
            return "";
        }
        // A missing description becomes "" so the text never shows "null"; trim then drops any
        // space left around it.
        final String description = raceDetail.description == null ? "" : raceDetail.description;
        return context.getString(R.string.race_description, raceDetail.eventNr, raceDetail.heatNr, description).trim();
    }
}
