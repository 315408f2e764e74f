/*
 * Lists the user's own Bluetooth devices, each row showing either a connect or a disconnect button
 * according to the device's connected flag. Rows are edited by MAC address through addDevice,
 * removeDevice and cleanAll, each of which redraws all rows. Connect hides the button behind a
 * spinner and asks ScanMyDeviceCallback to connect; its result callback restores the row and shows
 * disconnect when the result is true. Disconnect is passed straight to the callback without
 * changing the row.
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

class ScanMyDevicesAdapter(private val scanDeviceCallback: ScanMyDeviceCallback) :
    RecyclerView.Adapter<ScanMyDevicesAdapter.ScanMyHolder>() {

    private var devices: MutableList<BluetoothDeviceDTO> = mutableListOf()

    class ScanMyHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.item_scan_my_devices,
            parent,
            false
        )
    ) {

        // RecyclerView reuses holders, so this records the device last bound here and lets a late
        // connection result tell whether the row still shows the same device.
        private var boundDevice: BluetoothDeviceDTO? = null

        fun bind(
            bluetoothDeviceDTO: BluetoothDeviceDTO,
            scanDeviceCallback: ScanMyDeviceCallback
        ) {
            boundDevice = bluetoothDeviceDTO
            itemView.findViewById<TextView>(R.id.tv_device_name).text = bluetoothDeviceDTO.name
            itemView.findViewById<ProgressBar>(R.id.pb_bluetooth_action).visibility = View.GONE
            showConnectButton(!bluetoothDeviceDTO.isConnected)
            itemView.findViewById<Button>(R.id.bt_bluetooth_action).setOnClickListener {
                it.visibility = View.INVISIBLE
                itemView.findViewById<ProgressBar>(R.id.pb_bluetooth_action).visibility =
                    View.VISIBLE
                scanDeviceCallback.onConnectToMyDeviceClicked(bluetoothDeviceDTO) { connected ->
                    if (boundDevice?.macAddress != bluetoothDeviceDTO.macAddress) {
                        return@onConnectToMyDeviceClicked
                    }
                    // Here `it` is still the clicked connect button from the outer listener,
                    // because the result lambda names its own parameter `connected`.
                    it.visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(R.id.pb_bluetooth_action).visibility =
                        View.GONE
                    // For example, connected = true gives showConnectButton(false), which hides
                    // connect and shows disconnect; false puts the connect button back.
                    showConnectButton(!connected)
                }
            }
            itemView.findViewById<Button>(R.id.bt_disconnect_device).setOnClickListener {
                scanDeviceCallback.onDisconnectClicked(bluetoothDeviceDTO)
            }
        }

        // Exactly one of the two buttons is visible: true shows connect and hides disconnect, and
        // false does the reverse.
        private fun showConnectButton(isConnect: Boolean) {
            itemView.findViewById<Button>(R.id.bt_bluetooth_action).visibility =
                if (isConnect) View.VISIBLE else View.GONE
            itemView.findViewById<Button>(R.id.bt_disconnect_device).visibility =
                if (isConnect) View.GONE else View.VISIBLE
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanMyHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ScanMyHolder(inflater, parent)
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindViewHolder(holder: ScanMyHolder, position: Int) {
        holder.bind(devices[position], scanDeviceCallback)
    }

    fun addDevice(bluetoothDeviceDTO: BluetoothDeviceDTO) {
        val duplicate = devices.indexOfLast { it.macAddress == bluetoothDeviceDTO.macAddress }
        if (duplicate != -1) {
            // Replaces in place by MAC as in ScanDevicesAdapter, so an updated connected flag is
            // redrawn at the same position.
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
        devices = mutableListOf()
        notifyDataSetChanged()
    }

    fun getDevices(): MutableList<BluetoothDeviceDTO> {
        return devices
    }

    interface ScanMyDeviceCallback {
        fun onConnectToMyDeviceClicked(
            bluetoothDeviceDTO: BluetoothDeviceDTO,
            connectionResult: (Boolean) -> Unit
        )

        fun onDisconnectClicked(bluetoothDeviceDTO: BluetoothDeviceDTO)
    }
}
