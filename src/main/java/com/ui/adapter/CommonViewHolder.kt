package com.ui.adapter

/**
 * The name some Kotlin adapters give ViewHolder in CommonAdapter.convert.
 */
typealias CommonViewHolder = ViewHolder
