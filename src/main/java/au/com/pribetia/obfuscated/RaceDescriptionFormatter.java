package au.com.pribetia.obfuscated;

import android.content.Context;
import android.support.annotation.NonNull;

public final class RaceDescriptionFormatter {

    public RaceDescriptionFormatter(@NonNull Context context) {
        this.context = context;
    }

    public final Context context;

    /**
     * Tag built from this class with the prefix WT.
     */
    public static final String tag = LogTags.forClass(RaceDescriptionFormatter.class, new StringBuilder("WT."));
}
