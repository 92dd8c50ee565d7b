/*
 * Forces portrait on the activity behind a composable when the environment setting asks for it,
 * applying it again after each successful composition.
 */
package br.com.brisatia.ubookapp.ui.common

import android.app.Activity
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalContext
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

/**
 * Locks the hosting activity to portrait where the build asks for it
 * (EnvironmentUtil.forcePortraitScreenOrientation).
 */
@Composable
fun CheckOrientationCompose() {
    val context = LocalContext.current
    SideEffect {
        if (EnvironmentUtil.forcePortraitScreenOrientation()) {
            var each = context
            // The composition's context can be a wrapper; unwrapping stops at the first Activity,
            // and when none is found nothing changes.
            while (each is ContextWrapper && each !is Activity) each = each.baseContext
            (each as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
