/*
 * Shows Wi-Fi networks in a RecyclerView, one row per WiFiDataModel with its name, a signal icon
 * and a protection icon. The caller passes the list to setWiFiList, which replaces the whole list
 * and redraws every row. onBindViewHolder then hands each item to WiFiHolder.bind. Taps on a row's
 * action button go back to the caller through the OnConnectionClicked callback given at
 * construction.
 */
package it.evviria.adaptica.settings.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import it.evviria.adaptica.baseadaptica.data.WiFiStatusData
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiProtection
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStrength
import it.evviria.adaptica.baseadaptica.model.data.WiFiDataModel
import it.evviria.adaptica.measurement.R

class WiFiListAdapter(private val onConnectionClicked: OnConnectionClicked) :
	RecyclerView.Adapter<WiFiListAdapter.WiFiHolder>() {

	/**
	 * Starts empty, so getItemCount returns 0 until setWiFiList is called.
	 */
	private var wifiList: List<WiFiDataModel> = mutableListOf()
	private var wifiStatusData: WiFiStatusData? = null

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WiFiHolder {
		val inflater = LayoutInflater.from(parent.context)
		return WiFiHolder(inflater, parent)
	}

	override fun getItemCount(): Int = wifiList.size

	override fun onBindViewHolder(holder: WiFiHolder, position: Int) {
		holder.bind(wifiList[position], onConnectionClicked)
	}

	fun setWiFiList(wifiList: List<WiFiDataModel>) {
		this.wifiList = wifiList
		// The list is swapped as a whole with no diff, so every row is marked changed and rebound.
		notifyDataSetChanged()
	}

	fun setCurrentWiFiConnection(wifiStatusData: WiFiStatusData?) {
		this.wifiStatusData = wifiStatusData
	}

	class WiFiHolder(inflater: LayoutInflater, parent: ViewGroup) :
		RecyclerView.ViewHolder(inflater.inflate(R.layout.item_wi_fi, parent, false)) {

		private val tvNetworkName: TextView = itemView.findViewById(R.id.tv_network_name)
		private val ivNetworkStrength: ImageView = itemView.findViewById(R.id.iv_network_strength)
		private val ivNetworkType: ImageView = itemView.findViewById(R.id.iv_network_type)
		private val btNetworkAction: Button = itemView.findViewById(R.id.bt_network_action)

		fun bind(wifi: WiFiDataModel, onConnectionClicked: OnConnectionClicked) {
			tvNetworkName.text = wifi.name

			// This when is an expression, so it must cover every WiFiStrength constant; a new
			// constant stops compilation until it gets an icon here.
			val iconStrength = when (wifi.strength) {
				WiFiStrength.LOW -> R.drawable.ic_signal_wifi_1
				WiFiStrength.FAIR -> R.drawable.ic_signal_wifi_4
			}

			ivNetworkStrength.setImageDrawable(
				ContextCompat.getDrawable(
					itemView.context, iconStrength
				)
			)

			// WEP, WPA and WPA2 share the lock icon. Like the strength mapping, a new
			// WiFiProtection constant needs a branch here.
			val iconType = when (wifi.protection) {
				WiFiProtection.OPEN -> R.drawable.ic_wi_fi_open
				WiFiProtection.WEP,
				WiFiProtection.WPA,
				WiFiProtection.WPA2 -> R.drawable.ic_wi_fi_lock
				WiFiProtection.UNSUPPORTED -> R.drawable.ic_wi_fi_unsupported
			}

			ivNetworkType.setImageDrawable(
				ContextCompat.getDrawable(itemView.context, iconType)
			)

			// The listener is set again on each bind, so a recycled holder reports the item it now
			// shows and not an earlier one.
			btNetworkAction.setOnClickListener{ onConnectionClicked.onConnectionClicked(wifi) }
		}

	}

	interface OnConnectionClicked {
		fun onConnectionClicked(wifi: WiFiDataModel)
	}

}
