/*
 * Static add and remove entry points for a back stack listener tied to a fragment; both bodies are
 * empty, so neither call registers anything or keeps state.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class FragmentBackStackListeners {
    public static void addBackStackListener(FragmentManager.OnBackStackChangedListener listener,
                                            Fragment fragment,
                                            boolean enabled) {
    }

    public static void removeBackStackListener(FragmentManager.OnBackStackChangedListener listener,
                                               Fragment fragment,
                                               boolean enabled) {
    }
}
