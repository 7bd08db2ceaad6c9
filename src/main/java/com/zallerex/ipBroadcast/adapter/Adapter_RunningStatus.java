/*
 * Shows terminal devices as list rows with a labeled name, volume, task type and audio source.
 * Each row has a status tag that is green only for 在线, and a child-partition text shown only for
 * rows with isEnabledChildPartition set. Views come from one layout and are reused through a
 * ViewHolder kept in each view's tag. A checkbox tap only records isChecked in the row. A tap on
 * the child-partition text reaches the listener, which must be set by then, unless
 * Utils.isRepeatClick() returns true.
 */
package com.zallerex.ipBroadcast.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallerex.ipBroadcast.R;
import com.zallerex.ipBroadcast.bean.MOther_Terminal_item;
import com.zallerex.ipBroadcast.util.Utils;

import java.util.List;

public class Adapter_RunningStatus extends BaseAdapter  {
    public interface SetOnClickListener {
        /**
         * textView is the tapped child-partition view, the same object as
         * holder.tv_childPartition.
         */
        void myTextViewClick(ViewHolder holder, MOther_Terminal_item modelRow, TextView textView);
    }
    private SetOnClickListener mOnClickListener;
    public void setOnClickListener(SetOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
    private final Context mContext;
    private final List<MOther_Terminal_item> mRows;
    /**
     * Row layout; it must contain the seven ids looked up in getView.
     */
    private final int mResourceId;

    public Adapter_RunningStatus(final Context context, final List<MOther_Terminal_item> rows, final int resourceId) {
        mContext = context;
        mRows = rows;
        mResourceId = resourceId;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it moves when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(mResourceId, null);
            holder.cbx = convertView.findViewById(R.id.cbx);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_childPartition = convertView.findViewById(R.id.tv_childPartition);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.tv_volume = convertView.findViewById(R.id.tv_volume);

            holder.tv_taskType = convertView.findViewById(R.id.tv_taskType);
            holder.tv_taskAudioSource = convertView.findViewById(R.id.tv_taskAudioSource);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MOther_Terminal_item modelRow = mRows.get(position);

        // Null or empty values are replaced by "" in the row object itself, a lasting change to
        // the model; a null left here would print as "null" in the labels below.
        if (Utils.isNullOrEmpty(modelRow.taskType)) modelRow.taskType = "";
        if (Utils.isNullOrEmpty(modelRow.taskAudioSource)) modelRow.taskAudioSource = "";

        holder.cbx.setChecked(modelRow.isChecked);
        holder.tv_name.setText("名称：" + modelRow.name);
        // Visibility is set on every bind, since a reused view may come from a row with the other
        // setting.
        holder.tv_childPartition.setVisibility(modelRow.isEnabledChildPartition ? View.VISIBLE :  View.GONE);
        holder.tv_status.setText(modelRow.extend_status);
        // Only the exact text 在线 is shown green; every other value, null included, takes the red
        // colors. Calling equals on the literal keeps a null status from throwing.
        if ("在线".equals(modelRow.extend_status)){
            holder.tv_status.setTextColor(Color.parseColor("#13ce66"));
            holder.tv_status.setBackgroundColor(Color.parseColor("#e7faf0"));
        }
        else {
            holder.tv_status.setTextColor(Color.parseColor("#ff4949"));
            holder.tv_status.setBackgroundColor(Color.parseColor("#ffdbdb"));
        }
        holder.tv_volume.setText("音量：" + modelRow.volume);

        holder.tv_taskType.setText("任务：" + modelRow.taskType);
        holder.tv_taskAudioSource.setText("音源：" + modelRow.taskAudioSource);

        // No callback is made here; callers learn the selection by reading isChecked from the
        // rows.
        holder.cbx.setOnClickListener(v -> {
            modelRow.isChecked = holder.cbx.isChecked();
        });
        holder.tv_childPartition.setOnClickListener(v -> {
            // When Utils.isRepeatClick() returns true, the tap is dropped without calling the
            // listener.
            if (Utils.isRepeatClick()){
                return;
            }
            // v is tv_childPartition, the only view this listener is set on, hence the cast.
            mOnClickListener.myTextViewClick(holder, modelRow, (TextView)v);
        });

        return convertView;
    }




    public static final class ViewHolder {
        public CheckBox cbx;
        public TextView tv_name;
        public TextView tv_childPartition;
        public TextView tv_status;
        public TextView tv_volume;
        public TextView tv_taskType;
        public TextView tv_taskAudioSource;
    }
}
