/*
 * Runs a Bluetooth LE scan for the page. handle starts or stops it by the message's type, and each
 * result goes back through Bridge.send with the device's address and advertised name, or JSON null
 * if it has none.
 */
package nl.galvinor.app

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import org.json.JSONObject

// The page's Bluetooth LE scan.
object Ble {

    /**
     * The same callback is given to startScan and stopScan, so a stop ends the scan that a scan
     * began.
     */
    private val found = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Unlike device.name, needs no connect permission.
            Bridge.send(JSONObject().put("type", "device").put("address", result.device.address)
                .put("name", result.scanRecord?.deviceName ?: JSONObject.NULL))
        }
    }

    fun handle(message: String) {
        // Null while Bluetooth is off.
        val scanner = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner ?: return
        // Any other type, or a missing one, does nothing.
        when (JSONObject(message).optString("type")) {
            "scan" -> scanner.startScan(found)
            "stop" -> scanner.stopScan(found)
        }
    }
}
