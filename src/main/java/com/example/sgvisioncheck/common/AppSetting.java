/*
 * Wraps one private SharedPreferences file with typed getters and setters, plus named accessors
 * for device type and for remembered BLE and SPP device names and addresses. Objects are stored as
 * Gson JSON strings. Bluetooth devices are saved this way and, when read back, are re-created from
 * their stored address through the default adapter. A single editor is reused, and every setter
 * commits synchronously. init must run after AppContext.onCreate has set its instance; before
 * that, every accessor fails because mSp and mEditor are still null.
 */
package com.example.sgvisioncheck.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

public class AppSetting {
    private SharedPreferences mSp;
    private SharedPreferences.Editor mEditor;

    private static AppSetting instance;
    private AppSetting(){

    }

    /**
     * Creation is lazy and unsynchronized, and the returned object still needs init before use.
     */
    public static AppSetting getInstance() {
        if (instance == null) {
            instance = new AppSetting();
        }
        return instance;
    }

    public void init() {
        mSp = AppContext.getInstance().getSharedPreferences("invitepackagerfid", Context.MODE_PRIVATE);
        mEditor = mSp.edit();
    }

    public boolean getBoolean(String key, boolean bDefault) {
        return mSp.getBoolean(key, bDefault);
    }

    public void setBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        // commit writes to disk before it returns, on the caller's thread.
        mEditor.commit();
    }

    public String getString(String key, String bDefault) {
        return mSp.getString(key, bDefault);
    }

    public void setString(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public int getInt(String key, int bDefault) {
        return mSp.getInt(key, bDefault);
    }

    public void setInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void setDeviceType(int devtype){
        setInt("deviceType",devtype);
    }

    public int getDeviceType(){
        return getInt("deviceType",0);
    }

    public void setSppname(String sppname){
        setString("sppname",sppname);
    }

    public String getSppname(){
        return getString("sppname","");
    }

    public void setBlename(String blename){
        setString("blename",blename);
    }

    public String getBlename(){
        return getString("blename","");
    }

    public void setBleaddress(String blename){
        setString("bleaddress",blename);
    }

    public String getBleaddress(){
        return getString("bleaddress","");
    }

    public void setNewBlename(String blename){
        setString("newblename",blename);
    }

    public String getNewBlename(){
        return getString("newblename","");
    }

    public void setNewBleaddress(String blename){
        setString("newbleaddress",blename);
    }

    public String getNewBleaddress(){
        return getString("newbleaddress","");
    }

    public void setSppaddress(String blename){
        setString("sppaddress",blename);
    }

    public String getSppaddress(){
        return getString("sppaddress","");
    }


    //T任意类
    public <T> T getObject(String key, Class<T> clss) {
        // An absent key and a value stored by setObject(null) both read as the empty string, so
        // both return null.
        String json = mSp.getString(key, "");
        Log.i("info", "获取到的json=>" + json);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, clss);
        }
        return null;
    }

    public void setObject(String key, Object object) {
        Gson gson;
        String json;
        if (object != null) {
            gson = new Gson();
            json = gson.toJson(object);
        } else {
            // Storing the empty string makes getObject report the object as absent.
            json = "";
        }
        Log.i("info", "保存的json=>" + json);
        mEditor.putString(key, json);
        mEditor.commit();
    }

    public long getLong(String key, long bDefault) {
        return mSp.getLong(key, bDefault);
    }

    public void setLong(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    /**
     * This uses the same storage as getInt, so a uid key and an int key with the same name share
     * one entry.
     */
    public int getUid(String key, int bDefault) {
        return mSp.getInt(key, bDefault);
    }

    public void setUid(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }


    public void setDevice(BluetoothDevice device){
        setObject("device" ,device);
    }

    public BluetoothDevice getDevice(){
        // Only the address from the saved JSON is used; see restoreDevice.
        return restoreDevice(getObject("device",BluetoothDevice.class));
    }

    public void setSppDevice(BluetoothDevice device){
        setObject("sppdevice" ,device);
    }

    public BluetoothDevice getSppDevice(){
        return restoreDevice(getObject("sppdevice",BluetoothDevice.class));
    }

    /**
     * Returns null when nothing was saved, when the device has no Bluetooth adapter, or when the
     * stored address is malformed. Otherwise it asks the adapter for a device with that address,
     * so the returned object comes from the platform and not from the deserialized JSON.
     */
    private BluetoothDevice restoreDevice(BluetoothDevice saved) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (saved == null || adapter == null || !BluetoothAdapter.checkBluetoothAddress(saved.getAddress())) {
            return null;
        }
        return adapter.getRemoteDevice(saved.getAddress());
    }

}
