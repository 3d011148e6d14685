package meldetec.acuity.mobile.service.location.domain.usecases

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Priority
import meldetec.acuity.mobile.security.location.GetLocationPriorityUseCase

/**
 * The best priority the granted location permissions allow: fine gives high accuracy, coarse
 * balanced power, neither passive. Google and Huawei use the same values.
 */
class GetLocationPriorityUseCaseImpl : GetLocationPriorityUseCase {
    override fun invoke(context: Context): Int = when {
        granted(context, Manifest.permission.ACCESS_FINE_LOCATION) -> Priority.PRIORITY_HIGH_ACCURACY
        granted(context, Manifest.permission.ACCESS_COARSE_LOCATION) -> Priority.PRIORITY_BALANCED_POWER_ACCURACY
        else -> Priority.PRIORITY_PASSIVE
    }

    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
