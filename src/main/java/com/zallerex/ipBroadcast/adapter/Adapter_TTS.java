/*
 * Shows text-to-speech entries as rows with a name, the text and a 时长 duration line. Each row has
 * a broadcast button labeled from broadcast_Text and a 详情 button. Views come from one layout and
 * are reused through a ViewHolder kept in each view's tag. Both buttons report through the single
 * myClick callback with the row's id, an action label and the position.
 */
package com.zallerex.ipBroadcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallerex.ipBroadcast.R;
import com.zallerex.ipBroadcast.bean.MOther_TTS_item;

import java.util.List;

public class Adapter_TTS extends BaseAdapter  {
    public interface SetOnClickListener {
        /**
         * action is the tapped button's label. The caller tells the buttons apart by it: the
         * broadcast label or "详情".
         */
        void myClick(ViewHolder holder, String fileId, String action, int position);
    }
    private SetOnClickListener mOnClickListener;
    private final Context mContext;
    private final List<MOther_TTS_item> mRows;
    /**
     * Row layout; it must contain the five ids looked up in getView.
     */
    private final int mResourceId;

    public Adapter_TTS(final Context context, final List<MOther_TTS_item> rows, final int resourceId) {
        mContext = context;
        mRows = rows;
        mResourceId = resourceId;
    }
    /**
     * Sets the click callback. It must be set before a button is tapped.
     */
    public void setOnClickListener(SetOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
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
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_text = convertView.findViewById(R.id.tv_text);
            holder.tv_playTotalTime = convertView.findViewById(R.id.tv_playTotalTime);
            holder.btn_broadcast = convertView.findViewById(R.id.btn_broadcast);
            holder.btn_more = convertView.findViewById(R.id.btn_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MOther_TTS_item modelRow = mRows.get(position);

        holder.tv_name.setText(modelRow.name);
        holder.tv_text.setText(modelRow.text);
        // A null duration shows as 时长：null, since Java string joining prints null that way.
        holder.tv_playTotalTime.setText("时长：" + modelRow.extend_PlayTotalTime);

        // The label is read when the button is tapped, not at bind time, so a label changed after
        // binding, for example through the holder, is what the callback receives. The listener and
        // the captured position are replaced on each bind, so a reused view reports its current
        // row.
        holder.btn_broadcast.setOnClickListener(v -> mOnClickListener.myClick(holder, modelRow.id, holder.btn_broadcast.getText().toString(), position));
        holder.btn_broadcast.setText(modelRow.broadcast_Text);

        // This button sends the literal 详情 rather than reading its own text, so its shown text
        // does not change the action.
        holder.btn_more.setOnClickListener(v -> mOnClickListener.myClick(holder, modelRow.id, "详情", position));

        return convertView;
    }




    public static final class ViewHolder {
        public TextView tv_name;
        public TextView tv_text;
        public TextView tv_playTotalTime;
        public Button btn_broadcast;
        public Button btn_more;
    }
}
