/*
 * Lists Theme entries in the platform two-line row: the name above a theme_row string built from
 * rating and description. A tap hands that Theme to onClick.
 */
package com.ellaro.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ellaro.base.R
import com.ellaro.base.model.Theme

/**
 * SameItem compares whole Theme values, so DiffUtil treats a row with any changed field as a new
 * item.
 */
class ThemeAdapter(private val onClick: (Theme) -> Unit) : ListAdapter<Theme, RecyclerView.ViewHolder>(SameItem()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val theme = getItem(position)
        val row = holder.itemView
        row.findViewById<TextView>(android.R.id.text1)!!.text = theme.name
        row.findViewById<TextView>(android.R.id.text2)!!.text = row.context.getString(R.string.theme_row, theme.rating, theme.description)
        // Captures the Theme bound here rather than the position.
        row.setOnClickListener { onClick(theme) }
    }
}
