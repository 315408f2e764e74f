/*
 * Shows Bluetooth devices found by a scan as rows with a name and an action button. Callers change
 * the rows through addDevice, removeDevice and cleanAll, which edit one list keyed by MAC address
 * and then redraw every row. Pressing a button hides it behind a spinner and passes the device to
 * ConnectCallback, whose failure callback restores the button.
 */
package it.evviria.adaptica.home.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO
import it.evviria.adaptica.measurement.R

class ScanDevicesAdapter(private val connectCallback: ConnectCallback) :
    RecyclerView.Adapter<ScanDevicesAdapter.ScanHolder>() {

    private var devices: MutableList<BluetoothDeviceDTO> = mutableListOf()

    class ScanHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_scan, parent, false)) {

        fun bind(bluetoothDeviceDTO: BluetoothDeviceDTO, connectCallback: ConnectCallback) {
            itemView.findViewById<ProgressBar>(R.id.pb_bluetooth_action).visibility = View.GONE
            itemView.findViewById<Button>(R.id.bt_bluetooth_action).visibility = View.VISIBLE

            itemView.findViewById<TextView>(R.id.tv_device_name).text = bluetoothDeviceDTO.name
            itemView.findViewById<Button>(R.id.bt_bluetooth_action).setOnClickListener {
                // INVISIBLE rather than GONE keeps the button's space in the layout while the
                // spinner shows.
                it.visibility = View.INVISIBLE
                itemView.findViewById<ProgressBar>(R.id.pb_bluetooth_action).visibility =
                    View.VISIBLE
                // Only failure is handled here; on success the row stays in the spinner state
                // until it is bound again.
                connectCallback.onConnectClicked(bluetoothDeviceDTO) {
                    it.visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(R.id.pb_bluetooth_action).visibility =
                        View.GONE
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ScanHolder(inflater, parent)
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindViewHolder(holder: ScanHolder, position: Int) {
        holder.bind(devices[position], connectCallback)
    }

    fun addDevice(bluetoothDeviceDTO: BluetoothDeviceDTO) {
        // A device already listed with the same MAC is replaced in place, so a rescan of the entry
        // at index 1 updates index 1 instead of appending.
        val duplicate = devices.indexOfLast { it.macAddress == bluetoothDeviceDTO.macAddress }
        if (duplicate != -1) {
            devices[duplicate] = bluetoothDeviceDTO
        } else {
            devices.add(bluetoothDeviceDTO)
        }
        notifyDataSetChanged()
    }

    fun removeDevice(bluetoothDeviceDTO: BluetoothDeviceDTO) {
        val duplicate = devices.indexOfLast { it.macAddress == bluetoothDeviceDTO.macAddress }
        if (duplicate != -1) {
            devices.removeAt(duplicate)
        }
        notifyDataSetChanged()
    }

    fun cleanAll() {
        // Assigns a new list instead of clearing, so a list obtained earlier from getDevices keeps
        // its old entries and is no longer the one shown.
        devices = mutableListOf()
        notifyDataSetChanged()
    }

    fun getDevices(): MutableList<BluetoothDeviceDTO> {
        return devices
    }

    interface ConnectCallback {
        fun onConnectClicked(bluetoothDeviceDTO: BluetoothDeviceDTO, connectionFailed: () -> Unit)
    }
}
