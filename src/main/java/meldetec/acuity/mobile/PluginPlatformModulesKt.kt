/*
 * Declares two Koin modules that bind the same plugin interfaces (SMS retrieval, app review, trust
 * manager, push, scanner, Airship) to either Google or Huawei implementations, so a caller
 * resolves an interface and gets the variant from whichever module was loaded. JvmName fixes the
 * Java class name that holds these module properties.
 */
@file:JvmName("PluginPlatformModulesKt")

package meldetec.acuity.mobile

import meldetec.acuity.cordova.plugins.appreview.DoReviewInterface
import meldetec.acuity.cordova.plugins.appreview.google.GoogleDoReviewImpl
import meldetec.acuity.cordova.plugins.appreview.huawei.HuaweiDoReviewImpl
import meldetec.acuity.cordova.plugins.scanner.ScannerInterface
import meldetec.acuity.cordova.plugins.scanner.google.GoogleScannerImpl
import meldetec.acuity.cordova.plugins.scanner.huawei.HuaweiScannerImpl
import meldetec.acuity.cordova.plugins.trustmanager.TrustManagerInterface
import meldetec.acuity.cordova.plugins.trustmanager.google.GoogleTrustManagerImpl
import meldetec.acuity.cordova.plugins.trustmanager.huawei.HuaweiTrustManagerImpl
import meldetec.acuity.mobile.push.AirshipHMSInterface
import meldetec.acuity.mobile.push.AirshipHmsImpl
import meldetec.acuity.mobile.push.AirshipImpl
import meldetec.acuity.mobile.push.AirshipInterface
import com.adobe.phonegap.push.common.PushPluginInterface
import com.adobe.phonegap.push.google.GooglePushImpl
import com.adobe.phonegap.push.huawei.HMSPushImpl
import com.andreszs.smsretriever.SMSRetrieverInterface
import com.andreszs.smsretriever.google.GoogleSMSRetriever
import com.andreszs.smsretriever.huawei.HuaweiSMSRetriever
import org.koin.dsl.module

val googlePluginsModule = module {
    factory<SMSRetrieverInterface> { GoogleSMSRetriever() }
    factory<DoReviewInterface> { GoogleDoReviewImpl() }
    factory<TrustManagerInterface> { GoogleTrustManagerImpl() }
    // single keeps one GooglePushImpl per Koin container, shared by every caller, while the
    // factory bindings around it build a new instance on each lookup.
    single<PushPluginInterface> { GooglePushImpl() }
    factory<AirshipInterface> { AirshipImpl() }
    factory<ScannerInterface> { GoogleScannerImpl() }
}

val huaweiPluginsModule = module {
    factory<SMSRetrieverInterface> { HuaweiSMSRetriever() }
    factory<DoReviewInterface> { HuaweiDoReviewImpl() }
    factory<TrustManagerInterface> { HuaweiTrustManagerImpl() }
    single<PushPluginInterface> { HMSPushImpl() }
    // This binds AirshipHMSInterface rather than AirshipInterface, so with only this module
    // loaded, a request for AirshipInterface finds no definition.
    factory<AirshipHMSInterface> { AirshipHmsImpl() }
    factory<ScannerInterface> { HuaweiScannerImpl() }
}
