/*
 * Shows a list of asset paths as images, each decoded from its asset at bind time. A tap reports
 * the row's current adapter position. PreviewFullAdapter differs only in its row layout.
 */
package com.ellaro.base.adapter

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ellaro.base.R

open class PreviewListAdapter(private val onClick: (Int) -> Unit, private val layout: Int = R.layout.item_preview) :
    ListAdapter<String, RecyclerView.ViewHolder>(SameItem()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row layout's root must be an ImageView, or this cast throws.
        val image = holder.itemView as ImageView
        image.context.assets.open(getItem(position)).use { image.setImageBitmap(BitmapFactory.decodeStream(it)) }
        image.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }
}

class PreviewFullAdapter(onClick: (Int) -> Unit) : PreviewListAdapter(onClick, R.layout.item_preview_full)

/**
 * Equality decides both identity and contents, so an edited path counts as a removal plus an
 * insert.
 */
internal class SameItem<T : Any> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem

    override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
}
