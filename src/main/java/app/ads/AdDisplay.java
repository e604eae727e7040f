package app.ads;

import android.app.Activity;

/**
 * An ad that can be shown in an activity.
 */
public interface AdDisplay extends Advertisement {
    public void show(Activity activity);
}
