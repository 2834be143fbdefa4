/*
 * Inflates a layout resource with this group's context and layout params, leaving the view
 * unattached for adapter use.
 */
package com.chad.library.adapter.base.v

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * 优雅的获取ItemView
 */
fun ViewGroup.getItemView(@LayoutRes layoutResId: Int): View {
    return LayoutInflater.from(this.context).inflate(layoutResId, this, false)
}
