/*
 * Shows one cell per grade and class entry with its name and two counts, coloring each cell by
 * which counts are zero. getView reuses cells through a ViewHolder kept as the cell's tag and
 * picks one of three backgrounds from getNum1 and getNum2. The adapter holds the caller's list
 * directly; notifyData(List) replaces it and clear() empties it, each followed by a full redraw.
 * notifyData(int) stores a position and redraws.
 */
package com.example.sgvisioncheck.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sgvisioncheck.bean.GradeInfo;
import com.jmwyw.sgvisioncheckks.R;

import java.util.List;

public class GradeAdapter extends BaseAdapter {
    private Context context;
    private List<GradeInfo> list;
    private int init_position = -1;//位置，布局是否显示

    //从外面获取上下文
    public GradeAdapter(Context context, List<GradeInfo> list) {
        this.context = context;
        this.list = list;
    }

    //从位置改变布局显示
    public void notifyData(int position) {
        changeItemVisibility(position);
    }

    //从接口改变数据显示
    public void notifyData(List<GradeInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    //清空数据
    public void clear() {
        // This empties the same list object the caller handed in, not a copy, then redraws with no
        // cells.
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
        // Without a reusable cell, a new one is inflated and its views are looked up once and
        // cached in the ViewHolder tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_homegv, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_bac = (LinearLayout) convertView.findViewById(R.id.ll);
            viewHolder.tv_gname = (TextView) convertView.findViewById(R.id.tv_gname);
            viewHolder.tv_checked_count = (TextView) convertView.findViewById(R.id.tv_checked_count);
            viewHolder.tv_surplus_count = (TextView) convertView.findViewById(R.id.tv_surplus_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GradeInfo gradeInfo = list.get(position);
        // Checked in order: untested 0 with tested non-zero gives the class background and white
        // text (30 and 0); otherwise any zero count gives the white background with grey counts (0
        // and 5, or 0 and 0); both non-zero gives the red background (12 and 3).
        if (gradeInfo.getNum2() == 0 && gradeInfo.getNum1() != 0) {
            // Each branch sets the background and all three text colors, since a reused cell keeps
            // whatever the previous item set.
            viewHolder.ll_bac.setBackground(context.getResources().getDrawable(R.drawable.shap_item_class));
            viewHolder.tv_gname.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.tv_checked_count.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.tv_surplus_count.setTextColor(context.getResources().getColor(R.color.white));
        } else if (gradeInfo.getNum1() == 0 || gradeInfo.getNum2() == 0) {//无数据
            viewHolder.ll_bac.setBackground(context.getResources().getDrawable(R.drawable.shap_item_white1));
            viewHolder.tv_gname.setTextColor(context.getResources().getColor(R.color.black_normal));
            viewHolder.tv_checked_count.setTextColor(context.getResources().getColor(R.color.grey3));
            viewHolder.tv_surplus_count.setTextColor(context.getResources().getColor(R.color.grey3));
        } else {
            viewHolder.ll_bac.setBackground(context.getResources().getDrawable(R.drawable.shap_item_red));
            viewHolder.tv_gname.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.tv_checked_count.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.tv_surplus_count.setTextColor(context.getResources().getColor(R.color.white));
        }
        // The shown name is getGname() followed directly by getCname(), with no separator.
        viewHolder.tv_gname.setText(gradeInfo.getGname() + gradeInfo.getCname());
        // The labels read tested and untested, each followed by its count and the unit for
        // persons.
        viewHolder.tv_checked_count.setText("已测：" + gradeInfo.getNum1() + "人");
        viewHolder.tv_surplus_count.setText("未测：" + gradeInfo.getNum2() + "人");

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
        LinearLayout ll_bac;
        TextView tv_gname;
        TextView tv_checked_count;
        TextView tv_surplus_count;

    }

}
