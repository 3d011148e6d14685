/*
 * Fills every Device value once, while the object is constructed, from the injected sources,
 * system services, Build constants and global settings; later reads return that snapshot.
 * Properties are set in declaration order. integrity reads isRooted, isEmulated and system, so
 * those three must stay declared above it. readGoogleInfo and the telephony network type fall back
 * to null or unknown when a call throws.
 */
package meldetec.acuity.mobile.device

import android.Manifest
import android.accounts.AccountManager
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Debug
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import meldetec.acuity.mobile.device.helpers.CallUtil
import meldetec.acuity.mobile.device.helpers.CameraUtil
import meldetec.acuity.mobile.ext.getPackageInfoCompat
import meldetec.acuity.mobile.security.biometric.BiometricClient
import meldetec.acuity.mobile.security.device.Accounts
import meldetec.acuity.mobile.security.device.Bluetooth
import meldetec.acuity.mobile.security.device.CallStatus
import meldetec.acuity.mobile.security.device.Camera
import meldetec.acuity.mobile.security.device.Device
import meldetec.acuity.mobile.security.device.GoogleInfo
import meldetec.acuity.mobile.security.device.Nfc
import meldetec.acuity.mobile.security.device.Permissions
import meldetec.acuity.mobile.security.device.Screen
import meldetec.acuity.mobile.security.device.SensorInfo
import meldetec.acuity.mobile.security.device.System
import meldetec.acuity.mobile.security.device.Telephony
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.soldato.container.DataModels.DeviceInfo
import java.net.Inet4Address
import java.util.Locale
import java.util.TimeZone

/**
 * One snapshot of the device, taken when it is built. Every value is held in a field, since Gson
 * serializes fields; the context and the sources are transient so they are left out.
 */
class DeviceImpl(
    @Transient private val deviceInfo: DeviceInfo,
    @Transient private val context: Context,
    @Transient private val biometricService: BiometricClient,
) : Device {
    override val type: String = "android"
    override val isEmulated: Boolean = deviceInfo.getIsEmulated()
    /**
     * Each list position i in integrity sets bit 1 shl i. With only isRooted and USB debugging
     * true, integrity is 1 + 16 = 17.
     */
    override val isRooted: Boolean = deviceInfo.getIsRooted()
    override val fingerprint: String = deviceInfo.getDeviceFingerprint()
    /**
     * Stores the enum constant's name rather than the enum, so the snapshot keeps a plain string.
     */
    override val biometricEnrolmentStatus: String = biometricService.getBiometricStatus().name
    override val apiLevel: Int = deviceInfo.getAPILevel()
    /**
     * Read before integrity, which uses its debuggerAttached, developerEnabled and
     * isUSBDebuggingEnabled flags. Moved below integrity, system would not yet be set when
     * integrity is computed.
     */
    override val system: System = readSystem()
    /**
     * Location counts as granted with either the fine or the coarse permission.
     */
    override val permissions: Permissions = Permissions(
        camera = granted(Manifest.permission.CAMERA),
        writeStorage = granted(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        notification = NotificationManagerCompat.from(context).areNotificationsEnabled(),
        location = granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION),
    )
    /**
     * Lists every sensor the device reports, each wrapped in a SensorInfo.
     */
    override val sensors: List<SensorInfo> =
        (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager).getSensorList(Sensor.TYPE_ALL).map(::SensorInfo)
    override val bluetooth: Bluetooth = Bluetooth(hasFeature(PackageManager.FEATURE_BLUETOOTH))
    override val callStatus: CallStatus = CallUtil.getCallStatus(context)
    override val screen: Screen = readScreen()
    override val camera: Camera = CameraUtil.getCameraInfo(context)
    override val googleInfo: GoogleInfo? = readGoogleInfo()
    /** Bit flags of the failed integrity checks: 1 rooted, 2 emulator, 4 debugger, 8 developer options, 16 USB debugging. */
    override val integrity: Long = listOf(isRooted, isEmulated, system.debuggerAttached, system.developerEnabled, system.isUSBDebuggingEnabled)
        .foldIndexed(0L) { bit, flags, failed -> if (failed) flags or (1L shl bit) else flags }
    override val telephony: Telephony = readTelephony()
    override val nfc: Nfc = Nfc(hasFeature(PackageManager.FEATURE_NFC))

    /**
     * Checks the app's own grant at this moment; a permission never requested reads as not
     * granted.
     */
    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private fun hasFeature(feature: String) = context.packageManager.hasSystemFeature(feature)

    /**
     * An absent setting reads as 0 and counts as off; only the value 1 counts as on.
     */
    private fun globalSetting(name: String) = Settings.Global.getInt(context.contentResolver, name, 0) == 1

    /**
     * Total memory comes from ActivityManager.MemoryInfo and disk size from the data partition;
     * both are stored as byte counts in strings. The device name falls back to Build.DEVICE when
     * the global setting is absent.
     */
    private fun readSystem(): System {
        val memory = ActivityManager.MemoryInfo().also {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
        }
        return System(
            platform = "Android",
            osVersion = Build.VERSION.RELEASE,
            deviceName = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME) ?: Build.DEVICE,
            model = Build.MODEL,
            board = Build.BOARD,
            brand = Build.BRAND,
            host = Build.HOST,
            id = Build.ID,
            type = Build.TYPE,
            cpuAbi = Build.SUPPORTED_ABIS.toList(),
            hardware = Build.HARDWARE,
            manufacturer = Build.MANUFACTURER,
            tags = Build.TAGS.orEmpty(),
            locale = Locale.getDefault().toLanguageTag(),
            processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else context.packageName,
            jailBroken = isRooted,
            timeZone = TimeZone.getDefault().id,
            debuggerAttached = Debug.isDebuggerConnected(),
            developerEnabled = globalSetting(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED),
            isUSBDebuggingEnabled = globalSetting(Settings.Global.ADB_ENABLED),
            isWifiDebuggingEnabled = globalSetting("adb_wifi_enabled"),
            totalDiskSpace = StatFs(Environment.getDataDirectory().path).totalBytes.toString(),
            totalMemory = memory.totalMem.toString(),
            numberOfProcessors = Runtime.getRuntime().availableProcessors(),
        )
    }

    private fun readScreen(): Screen {
        val metrics = context.resources.displayMetrics
        // Any orientation other than portrait or landscape maps to Constants.UNKNOWN.
        val orientation = when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> Constants.UNKNOWN
        }
        // Width and height are the current display metrics in pixels, so they follow the
        // orientation at the moment of the snapshot.
        return Screen(metrics.widthPixels.toString(), metrics.heightPixels.toString(), orientation)
    }

    /** Null when the Google Play services library cannot be asked. */
    private fun readGoogleInfo(): GoogleInfo? = runCatching {
        // Any availability code other than SUCCESS, such as an update being required, counts as
        // not active. The result is stored as the Constants TRUE or FALSE value, not as a Boolean.
        val playActive = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        // This is null when the Play services package is not installed or its info cannot be read.
        val playVersion = runCatching {
            context.packageManager.getPackageInfoCompat(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, 0).versionName
        }.getOrNull()
        // Listing accounts needs GET_ACCOUNTS; without it the list is empty.
        val accounts = runCatching { AccountManager.get(context).getAccountsByType("com.google").toList() }.getOrDefault(emptyList())
        // The account is the first Google account's name, or empty when none is listed; the full
        // list is stored alongside it.
        GoogleInfo(
            isPlayActive = if (playActive) Constants.TRUE else Constants.FALSE,
            playVersion = playVersion,
            account = Accounts(accounts.firstOrNull()?.name.orEmpty(), accounts),
        )
    }.getOrNull()

    private fun readTelephony(): Telephony {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // networkOperator holds the MCC followed by the MNC. With "310260" the country code is
        // "310" and the network code "260"; an empty operator gives two empty strings.
        val operator = telephony.networkOperator.orEmpty()
        return Telephony(
            carrierIsoCountryCode = telephony.networkCountryIso.orEmpty(),
            carrierName = telephony.networkOperatorName.orEmpty(),
            carrierMobileCountryCode = operator.take(3),
            simOperatorName = telephony.simOperatorName.orEmpty(),
            carrierMobileNetworkCode = operator.drop(3),
            // The network type needs READ_PHONE_STATE from API 30.
            networkType = runCatching { telephony.dataNetworkType.toString() }.getOrDefault(Constants.UNKNOWN),
            phoneType = telephony.phoneType.toString(),
            simIsoCountryCode = telephony.simCountryIso.orEmpty(),
            isRoamingNetwork = telephony.isNetworkRoaming,
            cellIpAddress = cellIpAddress(),
        )
    }

    private fun cellIpAddress(): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Takes the first network in allNetworks with a cellular transport, which need not be the
        // active one; with no such network the address is empty.
        @Suppress("DEPRECATION")
        val cellular = manager.allNetworks.firstOrNull {
            manager.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        } ?: return ""
        // Only an IPv4 link address is taken, so a cellular network with only IPv6 addresses also
        // gives an empty string.
        return manager.getLinkProperties(cellular)?.linkAddresses
            ?.firstOrNull { it.address is Inet4Address }?.address?.hostAddress.orEmpty()
    }
}
