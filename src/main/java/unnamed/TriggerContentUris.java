/*
 * Factory that builds a JobInfo.TriggerContentUri from a content Uri and flags.
 */
package unnamed;

import android.app.job.JobInfo;
import android.net.Uri;

public abstract class TriggerContentUris {
   public static JobInfo.TriggerContentUri create(Uri uri, int flags) {
      return new JobInfo.TriggerContentUri(uri, flags);
   }
}
