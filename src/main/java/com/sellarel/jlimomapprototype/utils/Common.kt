package com.sellarel.jlimomapprototype.utils

import android.net.Uri
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.sellarel.jlimomapprototype.JLimoMapPrototype
import com.sellarel.jlimomapprototype.R

object Common {

    /**
     * Colours the status bar and keeps the screen's root below it.
     */
    fun fixTopBar(window: Window, root: View?) {
        window.statusBarColor = ContextCompat.getColor(window.context, R.color.company_primary)
        if (root == null) return
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
            insets
        }
    }

    /**
     * The company's terms page, told which app sends the reader.
     */
    fun getTermsAndConditionUrl(referer: String): String =
        JLimoMapPrototype.getContext().getString(R.string.config_terms_url) + "?referer=" + Uri.encode(referer)
}
