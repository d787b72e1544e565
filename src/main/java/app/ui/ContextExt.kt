package app.ui

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * The installed build of the app (its versionCode).
 */
fun Context.getVersionCode(): Long =
    PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
