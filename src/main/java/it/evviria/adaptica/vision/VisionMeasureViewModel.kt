/*
 * Runs a vision test on a glasses-side device over Bluetooth LE: the chosen chart row becomes a
 * text command, the FastBle BleManager writes it, and the device's reply is read back and posted
 * to makeBceLiveData. Writes and reads use the same bleVisionDevice, bleService and
 * bleCharacteristic, so these three must be set before any send or read. The distance and letter
 * kind come from preferences when the model is built and pick entries from the command arrays. UI
 * state leaves through read-only LiveData views over private or internal mutable ones. Results are
 * saved through a Room-backed repository keyed by the patientId preference.
 */
package it.evviria.adaptica.vision

import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleReadCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException

import io.reactivex.android.schedulers.AndroidSchedulers

import it.evviria.adaptica.Preference
import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseadaptica.BaseApplicationViewModel
import it.evviria.adaptica.baseadaptica.model.repository.VisionRepository
import it.evviria.adaptica.baseadaptica.storage.db.AdapticaRoomDatabase
import it.evviria.adaptica.baseadaptica.storage.db.entity.VisionEntity
import it.evviria.adaptica.utils.executeAfter
import it.evviria.adaptica.utils.executeInBackground
import it.evviria.adaptica.utils.executeInMain

import java.net.Socket
import java.util.Random
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

/**
 * While it lives, the model holds the BLE session, and onCleared closes it.
 */
class VisionMeasureViewModel(application: Application) : BaseApplicationViewModel(application) {

  /**
   * bottomPerformClickMutableLiveData左右眼测试选择眼睛切换
   */
  private val bottomPerformClickMutableLiveData = MutableLiveData<Boolean>()
  val bottomPerformClickLiveData: LiveData<Boolean> = bottomPerformClickMutableLiveData

  /**
   * topPerformClickMutableLiveData睁眼闭眼
   */
  private val topPerformClickMutableLiveData = MutableLiveData<Boolean>()
  val topPerformClickLiveData: LiveData<Boolean> = topPerformClickMutableLiveData

  /**
   * rightPerformClickMutableLiveData右行点击预案
   */
  private val rightPerformClickMutableLiveData = MutableLiveData<Boolean>()
  val rightPerformClickLiveData: LiveData<Boolean> = rightPerformClickMutableLiveData

  /**
   * leftPerformClickMutableLiveData左行点击预案
   */
  private val leftPerformClickMutableLiveData = MutableLiveData<Boolean>()
  val lefterformClickLiveData: LiveData<Boolean> = leftPerformClickMutableLiveData

  /**
   * currentRowNumMutableLiveData当前行mutablelivedata Adapter
   */
  private val currentRowNumMutableLiveData = MutableLiveData<Int>()
  val currentRowNumLiveData: LiveData<Int> = currentRowNumMutableLiveData

  /**
   * pointToNumLiveData.v当前点击到的number
   */
  private val pointToNumMutableLiveData = MutableLiveData<Int>()
  val pointToNumLiveData: LiveData<Int> = pointToNumMutableLiveData

  /**
   * hubMutablelivedata维护loading流程
   */
  private val hubMutableLiveData = MutableLiveData<Boolean>()
  val hubLiveData: LiveData<Boolean> = hubMutableLiveData

  /**
   * tvTipShow视力测试
   */
  private val tvTipShowMutableLiveData = MutableLiveData<Boolean>()
  val tvTipShowLiveData: LiveData<Boolean> = tvTipShowMutableLiveData

  /**
   * checkHud维护Progress转圈
   */
  internal val checkHudMutableLiveData = MutableLiveData<Boolean>()
  /**
   * Set to false after a successful write, and to true after a failed write and after every read,
   * whether it succeeds or fails.
   */
  val checkHudLiveData: LiveData<Boolean> = checkHudMutableLiveData

  /**
   * makeBce蓝牙读取到的返回值
   */
  internal val makeBceMutableLiveData = MutableLiveData<String>()
  /**
   * Holds the raw UTF-8 reply text from the most recent successful read.
   */
  val makeBceLiveData: LiveData<String> = makeBceMutableLiveData

  /**
   * Delegated to Preference, so reads and writes go to stored preferences with "1" as the default;
   * insertVisionData looks up reports by this value.
   */
  var patientId: String by Preference("PATIENT_ID", "1")

  var lastTestResult = ""

  var rightNum = 0

  var wrongNum = 0

  private var socket: Socket? = null

  /**
   * 端口号
   */
  var Port = 0

  /**
   * IP地址
   */
  var IP = ""

  /**
   * 接收到的数据
   */
  private var ReceivedData = ""

  /**
   * 命令
   */
  var orderString = ""

  /**
   * 点击到的右眼的position
   */
  var rightSelectPos = -1

  /**
   * 点击到的左眼的position
   */
  var leftSelectPos = -1

  /**
   * 右眼真实选择的position，用于点击与结果统计（必须真正点击了预案才进行记录）
   */
  var rightCorrectSelectPos = -1

  /**
   * 左眼真实选择的position，用于点击与结果统计（必须真正点击了预案才进行记录）
   */
  var leftCorrectSelectPos = -1

  /**
   * 点中的numberpoint
   */
  var pointToNumber = 1


  /**
   * 3米的视力字母数组
   */
  val valuearr3 = arrayOf(
    "0.06", "0.08", "0.1",
    "0.12", "0.15", "0.2",
    "0.25", "0.3", "0.4",
    "0.5", "0.6",
    "0.8",  "1.0", "1.2"
  )

  /**
   * 距离5米的视力字母数组
   */
  val valuearr5= arrayOf(
    "0.1", "0.12", "0.15",
    "0.2", "0.25", "0.3",
    "0.4", "0.5",  "0.6",
    "0.8", "1.0",  "1.2",
    "1.5", "2.0"
  )

  /**
   * 3M的字母数量矩阵
   */
  val eRightcounts = intArrayOf(1, 2, 2, 2, 2, 3, 3, 3, 4, 4, 5, 5,5,5)

  /**
   * 3M的字母错误数量矩阵
   */
  val eWrongcounts = intArrayOf(1, 1, 1, 2, 2, 2, 2, 3, 3, 4, 4, 4,4,4)

  /**
   * Holds the last command built; each sender overwrites it before writing.
   */
  var cmd = ""

  /**
   * 3米或者5米的距离指令
   */
  val itemDistinceCMD = arrayOf("{distance:3}", "{distance:5}")

  /**
   * 字母大小写和型号数组，根据数组改变
   */
  val itemSkindCMD = arrayOf("{show:e}", "{show:c}", "{show:b}")

  /**
   * 每一个字母一行所需要的字母个数
   */
  val ecounts = intArrayOf(1, 2, 2, 3, 3, 4, 4, 5, 6, 7, 8, 8,8,8)


  /**
   * 当前行的position
   */
  var currentRowNum = -1

  var currentRowNumL1 = -1

  var currentRowNumL2 = -1

  var currentRowNumL3 = -1

  var currentRowNumR1 = -1

  var currentRowNumR2 = -1

  var currentRowNumR3 = -1


  /**
   * wearIsBox应该戴的眼镜rv选中index
   */
  var wearClassIndex = -1

  private val repository: VisionRepository
  /**
   * Holds the Application itself, used only to open the Room database in init.
   */
  private val mContext: Context


  /**
   * 3米或者5米条件
   */
  var visiondist = 0

  /**
   * 字母类型
   */
  var visionkind = 0

  /**
   * visiondist must be 0 or 1 and visionkind 0 to 2, because they index itemDistinceCMD and
   * itemSkindCMD; the posted 1 matches the starting pointToNumber.
   */
  init {
    mContext = application
    val visionDao = AdapticaRoomDatabase.getDatabase(mContext).visionDao()
    repository = VisionRepository(visionDao)
    pointToNumMutableLiveData.postValue(1)
    visiondist = AdapticaPreferences.readVisionDistince()
    visionkind = AdapticaPreferences.readVisionKIND()
  }


  /**
   * 根据不同视力条件获取固定位置视力所需要的字母个数
   */
  fun getEnumber(value: String): Int {
    // Maps a vision value string to a letter count; any unlisted string, such as "0.06" from
    // valuearr3, leaves the result at 0.
    var index = 0
    when (value) {
      "0.1" -> index = 2
      "0.12" -> index = 2
      "0.15" -> index = 2
      "0.2" -> index = 3
      "0.25" -> index = 3
      "0.3" -> index = 4
      "0.4" -> index = 4
      "0.5" -> index = 5
      "0.6" -> index = 6
      "0.7" -> index = 7
      "0.8" -> index = 7
      "0.9" -> index = 7
      "1.0" -> index = 8
      "1.1" -> index = 8
      "1.2" -> index = 8
      "1.3" -> index = 8
      "1.4" -> index = 8
      "1.5" -> index = 8
      "2.0" -> index = 8
    }
    return index
  }

  /**
   * Returns false if the service is absent; the !! operators throw if characteristicUUID is null
   * or no notifying or indicating characteristic matches. The result reflects only
   * setCharacteristicNotification, not the descriptor writes that follow.
   */
  fun enableNotification(
    gatt: BluetoothGatt,
    serviceUUID: UUID?,
    characteristicUUID: UUID?
  ): Boolean {
    val service = gatt.getService(serviceUUID) ?: return false
    val characteristic =
      findNotifyCharacteristic(service, characteristicUUID!!)!!
    val success = gatt.setCharacteristicNotification(characteristic, true)
    if (success) {
      for (descriptor in characteristic.descriptors) {
        if (descriptor != null) {
          // NOTIFY is checked first, so a characteristic with both bits gets the notification
          // value rather than the indication value.
          if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
          } else if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) {
            descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
          }
          gatt.writeDescriptor(descriptor)
        }
      }
    }
    return success
  }

  /**
   * Uses two passes so that a NOTIFY characteristic with the UUID wins over an INDICATE one;
   * returns null if neither kind is found.
   */
  private fun findNotifyCharacteristic(
    service: BluetoothGattService,
    characteristicUUID: UUID
  ): BluetoothGattCharacteristic? {
    var characteristic: BluetoothGattCharacteristic? = null
    val characteristics = service.characteristics
    for (c in characteristics) {
      if (c.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 && characteristicUUID == c.uuid) {
        characteristic = c
        break
      }
    }
    if (characteristic != null) return characteristic
    for (c in characteristics) {
      if (c.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0 && characteristicUUID == c.uuid) {
        characteristic = c
        break
      }
    }
    return characteristic
  }


  /**
   * 将指令发送至眼镜端
   *
   * @param cmdStr      cmd
   * @param showLoading hud启用
   */
  fun bleWriteThread(cmdStr: String, showLoading: Boolean) {
    // An empty command is dropped before the loading flag is raised.
    if (cmdStr.isEmpty()) return
    // postValue is used so that the caller may be on any thread.
    if (showLoading) hubMutableLiveData.postValue(true)
    executeInBackground { bleWrite(cmdStr) }
  }

  var bleVisionDevice: BleDevice? = null
  var bleService : BluetoothGattService ? = null
  var bleCharacteristic : BluetoothGattCharacteristic?= null

  /**
   * The !! operators throw if bleService or bleCharacteristic has not been set; the command goes
   * out as UTF-8 bytes.
   */
  private fun bleWrite(cmd: String) {

    BleManager.getInstance().write(
      bleVisionDevice,
      bleService!!.uuid.toString(),
      bleCharacteristic!!.uuid.toString(),
      cmd.toByteArray(Charsets.UTF_8),
      object : BleWriteCallback() {
        override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
          // Only a confirmed pointto write hides the tip.
          if (cmd.contains("pointto")) {
            tvTipShowMutableLiveData.postValue(false)
          }
          checkHudMutableLiveData.postValue(false)
          // A confirmed "{service:stop}" write ends the session: the device is disconnected and
          // BleManager destroyed, so later writes or reads need a new connection.
          if (cmd.equals("{service:stop}", ignoreCase = true)) {
            if (BleManager.getInstance().isConnected(bleVisionDevice)) {
              BleManager.getInstance().disconnect(bleVisionDevice)
              BleManager.getInstance().destroy()
            }
          }
        }

        override fun onWriteFailure(exception: BleException) {
          checkHudMutableLiveData.postValue(true)
        }
      })
  }

  /**
   * 启动接收眼镜端视觉检测返回值
   */
  fun bleReadThread() {
    // The read starts 500 ms after the call, so in showLocalImageInfo it comes after the write
    // queued just before it.
    executeAfter(500, TimeUnit.MILLISECONDS) {
      BleManager.getInstance().read(
        bleVisionDevice,
        bleService!!.uuid.toString(),
        bleCharacteristic!!.uuid.toString(),
        object : BleReadCallback() {
          override fun onReadSuccess(data: ByteArray) {
            val printString = String(data, Charsets.UTF_8)
            makeBceMutableLiveData.postValue(printString)
            checkHudMutableLiveData.postValue(true)
          }

          override fun onReadFailure(exception: BleException) {
            // A failed read posts no text; it only raises checkHud.
            executeInMain(AndroidSchedulers.mainThread()) { checkHudMutableLiveData.postValue(true) }
          }
        })
    }
  }

  /**
   * 是否戴镜
   */

  fun IsDaijing(): Boolean {
    // Both -1 (nothing selected) and index 1 count as not wearing; any other index, for example 0
    // or 2, returns true.
    return if (-1 == wearClassIndex || 1 == wearClassIndex) {
      false
    } else {
      true

    }
  }

  /**
   * 向眼镜下达一体机设置的检测参数指令
   */
  fun sendDistanceAndType() {
    // The nested delays send the distance about 500 ms after the call and the kind about 500 ms
    // after that. For example, visiondist 1 and visionkind 0 send "{distance:5}" and then
    // "{show:e}".
    executeAfter(500, TimeUnit.MILLISECONDS) {
      cmd = itemDistinceCMD[visiondist]
      bleWriteThread(cmd, true)
      executeAfter(500, TimeUnit.MILLISECONDS) {
        cmd = itemSkindCMD[visionkind]
        bleWriteThread(cmd, true)
      }
    }
  }


  /**
   * Only visiondist 0 or 1 with a non-negative position sends anything. For example, position 3
   * gives valuearr5[3] "0.2" and a column from 1 to 3, so a command such as "{pointto:0.2:2}" is
   * written and then a read is scheduled.
   */
  fun showLocalImageInfo(position: Int) {
    if (visiondist == 0) {
      if (position >= 0) {
        val pointtocmd = String.format(
          "{pointto:%s:%d}",
          valuearr5[position],
          getCurrentColumnNum(position)
        )
        cmd = pointtocmd
        bleWriteThread(cmd, true)
        bleReadThread()
        }
    } else {
      if (visiondist == 1) {
        if (position >= 0) {
          val pointtocmd: String = String.format(
            "{pointto:%s:%d}",
            valuearr5[position],
           getCurrentColumnNum(position)
          )
          cmd = pointtocmd
          bleWriteThread(cmd, true)
          bleReadThread()
        }
      }
    }
  }

  /**
   * 获取当前的列数
   *
   * @return 当前列数
   */

  fun getCurrentColumnNum(selectPosNum: Int): Int {
    // ecounts shares row positions with valuearr5 (row 3, "0.2", has 3 letters), so selectPosNum
    // must be 0 to 13. The method picks a random column from 1 to count that differs from the
    // previous pointToNumber; if the draw repeats it, the column steps forward and wraps to 1.
    // With count 3: previous 2 and a draw of 2 gives 3, and previous 3 and a draw of 3 gives 1.
    val index = this.ecounts[selectPosNum]
    if (index == 1) {
      pointToNumber = 1
      return pointToNumber
    }
    var n = Random().nextInt(index) + 1
    if (n != pointToNumber) {
      pointToNumber = n
    } else {
      if (pointToNumber + 1 <= index) {
        n = pointToNumber + 1
        pointToNumber = n
      } else {
        pointToNumber = 1
      }
    }
    return pointToNumber
  }

  /**
   * 获取当前的列数
   *
   * @return 当前列数
   */

  val currentColumnNum: Int get() {
    // This uses the same rule as getCurrentColumnNum but is driven by currentRowNum, which must be
    // 0 to 13 (its initial -1 is out of range). Every read of this property changes pointToNumber.
    val n = ecounts[currentRowNum]
    if (n == 1) {
      pointToNumber = 1
      return pointToNumber
    }
    var num = Random().nextInt(n) + 1
    if (num != pointToNumber) {
      pointToNumber = num
    } else {
      if (pointToNumber + 1 <= n) {
        num = pointToNumber + 1
        pointToNumber = num
      } else {
        pointToNumber = 1
      }
    }

    return pointToNumber
  }

  // 保存数据
  fun insertVisionData(visionEntity: VisionEntity) {
    // Whether to update or insert depends on a lookup by patientId, not by any field of
    // visionEntity.
    if (repository.getVisionReportById(patientId) != null) {
      repository.updateVisionReport(visionEntity)
    } else {
      repository.insertVision(visionEntity)
    }
    // Logs the record as read back after the write.
    Log.d("tag", "insertVisionData:" + repository.getVisionReportById(patientId))
  }



  //蓝牙指令设置不同的字母模式
  fun setVisionKindOrder() {
    // Sends only the letter-kind command, after 500 ms.
    executeAfter(500, TimeUnit.MILLISECONDS) { bleWriteThread(itemSkindCMD[visionkind], true) }
  }



  override fun onCleared() {
    super.onCleared()
    // Disconnects and destroys BleManager only when a device is set and still connected.
    if (bleVisionDevice != null && BleManager.getInstance().isConnected(bleVisionDevice)) {
      BleManager.getInstance().disconnect(bleVisionDevice);
      BleManager.getInstance().destroy();
    }
  }

  fun uploadVisionData(){

  }



  /**
   * 向眼镜下达距离指令
   */
  fun setVisionDistanceOrder() {
    // Unlike sendDistanceAndType, this sends the distance command at once, with no delay and no
    // kind command.
    bleWriteThread(itemDistinceCMD[visiondist], true)
  }
}
