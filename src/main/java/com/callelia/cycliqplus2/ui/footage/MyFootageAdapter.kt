/*
 * Turns a list of UsbFile into rows that show the file name and the time and date from its
 * creation timestamp, with the edit, duration and play controls hidden. The activity passes new
 * lists in through reload. A tap on a row calls the click lambda with the file at that row's
 * position.
 */
package com.callelia.cycliqplus2.ui.footage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callelia.cycliqplus2.R
import com.github.mjdev.libaums.fs.UsbFile
import java.text.SimpleDateFormat
import java.util.Date

class MyFootageAdapter(private val context: Context, private var videos: List<UsbFile>, private var clickListener: (UsbFile) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_my_video, viewGroup, false)
        return VideoViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as VideoViewHolder).setDetails(videos[position])
        viewHolder.itemView.setOnClickListener {
            // The lambda captures the position at bind time; reload rebinds every row, so the
            // captured index follows the new list.
            clickListener.invoke(videos[position])
        }
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * The stored list is replaced by reference with no diffing, so every visible row is rebound.
     */
    fun reload(videos: List<UsbFile>) {
        this.videos = videos
        notifyDataSetChanged()
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameLabel: TextView = itemView.findViewById(R.id.name_text)
        private val timeLabel: TextView = itemView.findViewById(R.id.time_text)
        private val dateLabel: TextView = itemView.findViewById(R.id.date_text)

        private val durationLabel: TextView = itemView.findViewById(R.id.duration_text)
        private val editText: TextView = itemView.findViewById(R.id.edit_text)
        private val editButton: ImageView = itemView.findViewById(R.id.edit_image)
        private val playButton: ImageView = itemView.findViewById(R.id.play_btn)

        fun setDetails(item: UsbFile) {
            // Date reads the value as milliseconds since the epoch.
            val currentDate = Date(item.createdAt())
            // Without an explicit locale both formats use the device default locale and time zone,
            // giving for example "14:05" and a two-digit day, short month name and four-digit
            // year.
            val timeFormat = SimpleDateFormat("HH:mm")
            val dateFormat = SimpleDateFormat("dd MMM yyyy")

            nameLabel.text = item.name
            timeLabel.text = timeFormat.format(currentDate)
            dateLabel.text = dateFormat.format(currentDate)

            // hide edit and play button
            editText.visibility = View.GONE
            // These rows carry no editing, so both edit controls are hidden on every bind.
            editButton.visibility = View.GONE

            // Duration and play stay hidden because no duration is read here; the row tap is what
            // plays the file.
            durationLabel.visibility = View.GONE
            playButton.visibility = View.GONE
        }
    }
}
