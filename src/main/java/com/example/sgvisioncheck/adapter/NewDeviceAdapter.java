/*
 * Lists Bluetooth device records and marks at most one row, the one whose index equals
 * init_position, as connecting. The caller passes the tapped index to notifyData(int), which
 * stores it and redraws, so the previously marked row returns to the plain frame in the same pass.
 * Rows are reused via a ViewHolder tag, and the connect button carries the row index for
 * MyClickListener, which forwards it to myOnClick.
 */
package com.example.sgvisioncheck.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jmwyw.sgvisioncheckks.R;

import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO;

import java.util.List;

public class NewDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<BluetoothDeviceDTO> list;
    /**
     * -1 matches no index, so no row shows as connecting until notifyData(int) is called. The
     * value survives notifyData(List), so the same index stays marked in a new list.
     */
    private int init_position = -1;//位置，布局是否显示

    private MyClickListener clickListener;

    //从外面获取上下文
    public NewDeviceAdapter(Context context, List<BluetoothDeviceDTO> list, MyClickListener clickListener) {
        this.context = context;
        this.list = list;
        this.clickListener = clickListener;
    }

    //从位置改变布局显示
    public void notifyData(int position) {
        changeItemVisibility(position);
    }

    //从接口改变数据显示
    public void notifyData(List<BluetoothDeviceDTO> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    //清空数据
    public void clear() {
        // Empties the caller's own list, since the constructor kept its reference, then redraws.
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
        BluetoothDeviceDTO dto = list.get(position);
        // Both frames' visibility is set in each branch because a reused row keeps its last
        // visibility.
        if (init_position == position) {//连接中或其他标识
            viewHolder.fl_normal.setVisibility(View.GONE);
            viewHolder.fl_connecting.setVisibility(View.VISIBLE);
            viewHolder.tv_info.setText("正在连接...");
        }else {
            viewHolder.fl_normal.setVisibility(View.VISIBLE);
            viewHolder.fl_connecting.setVisibility(View.GONE);
        }
        // The name goes into both frames so whichever one is visible shows it.
        viewHolder.tv_name.setText(dto.getName());
        viewHolder.tv_name_coneing.setText(dto.getName());
        // Re-tagged on every bind so a reused row reports its current index when tapped.
        viewHolder.tv_connect.setTag(Integer.valueOf(position));
        viewHolder.tv_connect.setOnClickListener(clickListener);

        return convertView;
    }

    //改变item可见条目
    private void changeItemVisibility(int pos) {
        if (pos != init_position) {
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
            // The tag must be the Integer set in getView; it is unboxed before calling myOnClick.
            int position = (int) v.getTag();
            myOnClick(position, v);
        }

        public abstract void myOnClick(int position, View v);
    }

}
