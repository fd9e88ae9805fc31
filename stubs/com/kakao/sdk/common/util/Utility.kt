// Stand-in for the maker's common SDK (not served): the client header AuthManager sends with its
// certification request, built from the SDK type, the platform and the app's package.
package com.kakao.sdk.common.util

import android.content.Context
import android.os.Build
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.common.model.SdkIdentifier

object Utility {
  fun getKAHeader(context: Context, sdkType: KakaoSdk.Type, sdkIdentifier: SdkIdentifier?): String =
    "sdk/${sdkType.name.lowercase()} os/android-${Build.VERSION.SDK_INT}" +
      " origin/${context.packageName}${sdkIdentifier?.identifier ?: ""}"
}
