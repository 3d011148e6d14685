package unnamed;

import android.app.job.JobWorkItem;
import android.content.Intent;

/**
 * Creates a {@link JobWorkItem} for an intent.
 */
public abstract class JobWorkItemFactory {
    public static JobWorkItem newWorkItem(Intent intent) {
        // Each call builds a new work item wrapping the given intent.
        return new JobWorkItem(intent);
    }
}
