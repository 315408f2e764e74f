/*
 * Shows class entries in a RecyclerView and highlights the one at init_position, starting with the
 * first. Tapping a row passes its index to myOnClick through MyClickListener; the caller then
 * calls notifyData(int) to move the highlight, which redraws every row.
 */
package com.example.sgvisioncheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sgvisioncheck.bean.ClassInfo;
import com.jmwyw.sgvisioncheckks.R;

import java.util.List;

public class ReclyClassAdapter extends RecyclerView.Adapter<ReclyClassAdapter.ViewHolder> {
    private Context context;
    private List<ClassInfo> list;
    /**
     * 0 highlights the first row before any tap; a value outside the list highlights none.
     */
    private int init_position = 0;//初始化被选中标识;
    private MyClickListener clickListener;

    //构造方法，传入数据
    public ReclyClassAdapter(Context context, List<ClassInfo> list, MyClickListener clickListener) {
        this.context = context;
        this.list = list;
        this.clickListener = clickListener;
    }


    //更新position位置
    public void notifyData(int position) {
        if (position != init_position) {
            init_position = position;
        }
        // The whole list is redrawn so the previously highlighted row is repainted grey as well as
        // the new one turning highlighted.
        notifyDataSetChanged();
    }
    //更新数据，可无
    public void notifyData(List<ClassInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    //清空数据
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent still
        // supplies layout params for the inflated root.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (position == init_position) {
            // Both branches set background and text color, since a recycled holder keeps the look
            // of the item it showed last.
            holder.ll_bac.setBackground(context.getResources().getDrawable(R.drawable.shap_item_class));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.ll_bac.setBackground(context.getResources().getDrawable(R.drawable.shap_item_grey));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.home_text_show));
        }
        holder.tv_name.setText(list.get(position).getGname());

        // The index is stored on each bind so a recycled holder reports its current position when
        // tapped.
        holder.ll_bac.setTag(Integer.valueOf(position));
        holder.ll_bac.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //自定义ViewHolder内部类
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_bac;
        TextView tv_name;

        public ViewHolder(View view) {
            super(view);
            ll_bac = (LinearLayout) view.findViewById(R.id.ll_bac);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    //接口回调
    public static abstract class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag must be the Integer set in onBindViewHolder; it is unboxed and passed on
            // with the tapped view.
            int position = (int) v.getTag();
            myOnClick(position, v);
        }

        public abstract void myOnClick(int position, View v);
    }
}
