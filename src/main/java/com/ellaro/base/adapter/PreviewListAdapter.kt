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
    ListAdapter<String, PreviewListAdapter.Holder>(SameItem()) {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false) as ImageView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.image.context.assets.open(getItem(position)).use { holder.image.setImageBitmap(BitmapFactory.decodeStream(it)) }
        holder.image.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }
}

class PreviewFullAdapter(onClick: (Int) -> Unit) : PreviewListAdapter(onClick, R.layout.item_preview_full)

internal class SameItem<T : Any> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem

    override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
}
