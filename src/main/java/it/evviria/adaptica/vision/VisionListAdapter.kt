/*
 * Shows each Icon's iName in a grid cell, giving the selected position an orange border and every
 * other cell a blue one; changeState stores the position and redraws the grid so the highlight
 * moves.
 */
package it.evviria.adaptica.vision

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import it.evviria.adaptica.measurement.R

/**
 * Grid of acuity labels. changeState marks one position as the current row (-1 marks none).
 */
class VisionListAdapter(private val list: List<Icon>, private val layoutId: Int, private val context: Context) : BaseAdapter() {

    /**
     * -1 matches no position, so nothing is highlighted before changeState is called.
     */
    private var selectedPos = -1

    fun changeState(position: Int) {
        selectedPos = position
        notifyDataSetChanged()
    }

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutId, parent, false)
        val tvName = view.findViewById<TextView>(R.id.tv_icon_name)
        tvName.text = list[position].iName
        // Set on every bind, so a recycled view drops the earlier cell's highlight.
        view.setBackgroundResource(if (position == selectedPos) R.drawable.orange_border else R.drawable.blueborder)
        return view
    }
}
