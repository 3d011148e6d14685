package meldetec.acuity.mobile.device.permissions.domain.usecase

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * True when any of the given permissions is granted: coarse location alone is enough for the
 * location monitors.
 */
class HasRelevantPermissionsUseCase {
    operator fun invoke(context: Context, permissions: Set<String>): Boolean =
        permissions.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
