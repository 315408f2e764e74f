/*
 * Binds a list of StudentInfo to item_student rows for a ListView. getCount and getItem read the
 * current list, and getView fills in the name, student number and a status label. notifyData swaps
 * in a new list and redraws. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.example.sgvisioncheck.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sgvisioncheck.bean.StudentInfo;
import com.jmwyw.sgvisioncheckks.R;

import java.util.List;

/**
 * Student rows: name, student number and test status (0 none, 1 vision, 2 refraction, 3 both).
 */
public class StudentAdapter extends BaseAdapter {
    private Context context;
    private List<StudentInfo> list;

    public StudentAdapter(Context context, List<StudentInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only the reference is replaced, and the new list is not copied, so later edits to that list
     * show at the next redraw.
     */
    public void notifyData(List<StudentInfo> list) {
        this.list = list;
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
        // The position doubles as the id, so ids change when notifyData reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. Its TextViews are cached in the
        // tag, so reuse skips findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_student, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        StudentInfo info = list.get(position);
        viewHolder.tv_name.setText(info.getCname());
        viewHolder.tv_num.setText(info.getNum1());
        String[] status = {"未测", "已测视力", "已测屈光", "已完成"};
        // The status indexes the label array directly, so it must be 0 to 3. For example, 2 gives
        // the third label, and any other value throws ArrayIndexOutOfBoundsException.
        viewHolder.tv_status.setText(status[info.getStatus()]);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_num;
        TextView tv_status;
    }
}
