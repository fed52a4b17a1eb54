/*
 * Each row reuses the recycled view or inflates the platform icon-and-text list item, then sets
 * the option's icon and label, white 15 sp text, and padding.
 */
package com.zenlavex.app

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

/**
 * Shows installed media player options with app icon + label.
 */
class MediaPlayerOptionAdapter(
    private val activity: MainActivity,
    private val options: List<MainActivity.PlayerOption>
) : ArrayAdapter<MainActivity.PlayerOption>(
    activity,
    android.R.layout.select_dialog_item,
    options
) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.activity_list_item, parent, false)
        // Reads from the same list given to ArrayAdapter, so the position indexes it directly.
        val option = options[position]
        val iconView = row.findViewById<ImageView>(android.R.id.icon)
        val textView = row.findViewById<TextView>(android.R.id.text1)
        iconView.setImageDrawable(option.icon)
        // A 36 dp icon in pixels, for example 108 px at density 3.
        val iconSize = (36 * activity.resources.displayMetrics.density).toInt()
        iconView.layoutParams.width = iconSize
        iconView.layoutParams.height = iconSize
        textView.text = option.label
        textView.setTextColor(Color.WHITE)
        textView.textSize = 15f
        // 12 dp of padding on each side, which is 36 px at density 3.
        val pad = (12 * activity.resources.displayMetrics.density).toInt()
        row.setPadding(pad, pad, pad, pad)
        return row
    }
}
