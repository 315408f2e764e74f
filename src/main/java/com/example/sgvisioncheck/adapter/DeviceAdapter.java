/*
 * Shows a list of Bluetooth devices, each row switching between a plain frame and a
 * connection-status frame according to the device's state value. Rows are built or reused in
 * getView, which caches the child views in a ViewHolder stored as the row's tag. Each row's
 * connect button carries its list index as a tag, and the shared MyClickListener turns a tap into
 * myOnClick(index, view) for the caller. The adapter reads the caller's list directly, so clear()
 * and outside changes act on that same list until notifyData(List) swaps it.
 */
package com.example.sgvisioncheck.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.sgvisioncheck.bean.MyBlueDevice;
import com.jmwyw.sgvisioncheckks.R;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private List<MyBlueDevice> list;
    private int init_position = -1;//位置，布局是否显示

    private MyClickListener clickListener;

    //从外面获取上下文
    public DeviceAdapter(Context context, List<MyBlueDevice> list, MyClickListener clickListener) {
        this.context = context;
        this.list = list;
        this.clickListener = clickListener;
    }

    //从位置改变布局显示
    public void notifyData(int position) {
        changeItemVisibility(position);
    }

    //从接口改变数据显示
    public void notifyData(List<MyBlueDevice> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    //清空数据
    public void clear() {
        // Empties the list object held here, which is the one the caller passed in, then redraws
        // with zero rows.
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is free for reuse; the new row keeps its ViewHolder as
        // its tag so reused rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bluetooth, null);
            viewHolder = new ViewHolder();
            viewHolder.fl_normal = (FrameLayout) convertView.findViewById(R.id.fl_normal);
            viewHolder.fl_connecting = (FrameLayout) convertView.findViewById(R.id.fl_connecting);

            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_name_coneing = (TextView) convertView.findViewById(R.id.tv_name_coning);
            viewHolder.tv_connect = (TextView) convertView.findViewById(R.id.tv_connect);
            viewHolder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MyBlueDevice myBlueDevice = list.get(position);
        // State 0 shows the plain frame; state 1 shows "connecting" text, and state 3 shows
        // "connected" with a disconnect label. Any other non-zero state shows the status frame but
        // leaves both texts as the reused row last had them.
        if (myBlueDevice.getState() != 0) {//连接中或已连接
            viewHolder.fl_normal.setVisibility(View.GONE);
            viewHolder.fl_connecting.setVisibility(View.VISIBLE);
            if (myBlueDevice.getState() == 1) {
                viewHolder.tv_info.setText("正在连接...");
                viewHolder.tv_connect.setText("点击连接");
            } else if (myBlueDevice.getState() == 3) {
                viewHolder.tv_info.setText("连接成功");
                viewHolder.tv_connect.setText("断开连接");
            }
        } else {
            viewHolder.fl_normal.setVisibility(View.VISIBLE);
            viewHolder.fl_connecting.setVisibility(View.GONE);
            viewHolder.tv_connect.setText("点击连接");

        }
        BluetoothDevice bluetoothDevice = myBlueDevice.getDevice();
        viewHolder.tv_name.setText(bluetoothDevice.getName());
        viewHolder.tv_name_coneing.setText(bluetoothDevice.getName());


        // The index is set again on every bind because a reused row would otherwise report the
        // index of the item it showed before.
        viewHolder.tv_connect.setTag(Integer.valueOf(position));
        viewHolder.tv_connect.setOnClickListener(clickListener);

        return convertView;
    }

    //改变item可见条目
    private void changeItemVisibility(int pos) {
        if (pos != init_position) {
            // The position replaces the stored one only when it differs, but the redraw runs
            // either way.
            init_position = pos;
        }
        notifyDataSetChanged();
    }


    class ViewHolder {
        FrameLayout fl_normal;
        FrameLayout fl_connecting;
        TextView tv_name;
        TextView tv_name_coneing;
        TextView tv_connect;
        TextView tv_info;
    }

    //接口回调
    public static abstract class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag must be the Integer set in getView; it is unboxed and passed on together
            // with the tapped view.
            int position = (int) v.getTag();
            myOnClick(position, v);
        }

        public abstract void myOnClick(int position, View v);
    }

}
