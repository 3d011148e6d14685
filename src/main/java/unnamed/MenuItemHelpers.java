/*
 * Forwards a content description or tooltip text to a SupportMenuItem's suffixed setters and
 * returns whatever MenuItem each setter gives back.
 */
package unnamed;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

public abstract class MenuItemHelpers {
    public static MenuItem setDescription(SupportMenuItem item, CharSequence contentDescription) {
        return item.setContentDescription_2(contentDescription);
    }

    public static MenuItem setTooltip(SupportMenuItem item, CharSequence tooltipText) {
        return item.setTooltipText_2(tooltipText);
    }
}
