/*
 * Shows an append-only list of images in a RecyclerView, each row with a title and a bitmap
 * decoded from the image's file path; deleteAll removes the files on disk.
 */
package it.evviria.adaptica.presentation.adapters

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.evviria.adaptica.baseadaptica.data.Image
import it.evviria.adaptica.measurement.R

import java.io.File

class ImageListAdapter() : RecyclerView.Adapter<ImageListAdapter.ImageHolder>() {
    private val images = mutableListOf<Image>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        return ImageHolder(LayoutInflater.from(parent.context), parent)
    }

    override fun getItemCount() = images.size

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        holder.bind(images[position])
    }

    fun addImage(image: Image) {
        images.add(image)
        // A full refresh rebinds every visible row, so each bitmap is decoded from disk again.
        notifyDataSetChanged()
    }

    fun deleteAll() {
        for (image in images) {
            // File.delete signals failure by returning false, which is not checked, and the images
            // list is left as it was.
            File(image.imagePath).delete()
        }
    }

    class ImageHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.item_image, parent, false
            )
        ) {

        fun bind(image: Image) {
            itemView.findViewById<TextView>(R.id.tv_title).text = image.title
            // decodeFile returns null for an unreadable path, which leaves the ImageView empty.
            itemView.findViewById<ImageView>(R.id.iv_image).setImageBitmap(
                BitmapFactory.decodeFile(image.imagePath)
            )
        }
    }
}
