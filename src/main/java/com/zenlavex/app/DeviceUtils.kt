/*
 * Answers device questions: whether the device runs a TV interface, whether the app is exempt from
 * battery optimization, and which settings screen can ask for that exemption. The support check
 * and the intent builder share one lookup, so "supported" means a settings screen on the device
 * can actually handle the intent.
 */
package com.zenlavex.app

import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

object DeviceUtils {
    fun isAndroidTv(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        // A television UI mode is enough; otherwise the leanback feature flag also counts as TV.
        if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) return true
        return context.packageManager.hasSystemFeature("android.software.leanback")
    }

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // Before API 23 there is no such optimization, so the app counts as exempt; a missing
        // power service also yields true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            ?: return true
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    fun isBatteryOptimizationSupported(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        return buildBatteryOptimizationIntent(context) != null
    }

    fun buildBatteryOptimizationIntent(context: Context): Intent? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null
        val packageManager = context.packageManager
        val directRequest = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
            data = Uri.parse("package:${context.packageName}")
        }
        // The per-app request dialog is tried first, then the general settings list; null comes
        // back when neither resolves.
        if (packageManager.resolveActivity(directRequest, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return directRequest
        }
        val fallback = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        if (packageManager.resolveActivity(fallback, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return fallback
        }
        return null
    }
}
