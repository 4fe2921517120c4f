/*
 * Provides a composable that plays an animated GIF drawable by hosting a plain ImageView in
 * Compose, and a dp-to-pixel helper.
 */
package com.sellarel.jlimomapprototype.jetpcack

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide
import kotlin.math.roundToInt

@Composable
fun AnimatedGif(@DrawableRes resId: Int) {
    // Glide loads the resource inside factory, so loading starts once, when the ImageView is
    // created; the view is fixed at 420 by 420 dp and tagged for UI tests.
    AndroidView(
        factory = { ctx ->
            ImageView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                Glide.with(this)
                    .asGif()
                    .load(resId)
                    .into(this)
            }
        },
        modifier = Modifier.size(420.dp, 420.dp).testTag("giff_tag")
    )
}

/**
 * Multiplies by screen density and rounds, so 24dp at density 2.75 gives 66 px.
 */
private fun dpToPx(context: Context, dp: Dp): Int {
    return (dp.value * context.resources.displayMetrics.density).roundToInt()
}
