/*
 * Shows a list of program file rows, each either a folder or a file, in views built from one
 * layout and reused through a ViewHolder kept in each view's tag. Folders show an open-folder mark
 * and a folder icon with no checkbox. Files show a checkbox that mirrors isChecked, plus the mp3
 * icon. Taps go to the listener given to setOnClickListener, which must be set before the first
 * tap.
 */
package com.zallerex.ipBroadcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.ipBroadcast.R;
import com.zallerex.ipBroadcast.bean.MOther_ProgramFile_item;

import java.util.List;

public class Adapter_ProgramFile extends BaseAdapter  {
    /**
     * Both callbacks get the tapped row's holder and model; cbx_Changed is called after the
     * model's isChecked already holds the new state.
     */
    public interface SetOnClickListener {
        public void cbx_Changed(ViewHolder holder, MOther_ProgramFile_item modelRow);
        public void fileName_Click(ViewHolder holder, MOther_ProgramFile_item modelRow);
    }
    private SetOnClickListener mOnClickListener;
    private final Context mContext;
    /**
     * Held as given and read on every getCount and getView call, so edits the caller makes to this
     * list appear when the rows are next drawn.
     */
    private final List<MOther_ProgramFile_item> mRows;
    /**
     * Row layout; it must contain the five ids looked up in getView.
     */
    private final int mResourceId;

    public Adapter_ProgramFile(final Context context, final List<MOther_ProgramFile_item> rows, final int resourceId) {
        mContext = context;
        mRows = rows;
        mResourceId = resourceId;
    }
    public void setOnClickListener(SetOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * 返回数据的条数
     */
    @Override
    public int getCount() {
        return mRows.size();
    }

    /**
     * 根据position返回相应的项
     */
    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    /**
     * 根据position返回相应的Id
     */
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it moves when rows are added or removed.
        return position;
    }

    /**
     * 每个项目要显示的视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(mResourceId, null);
            holder.cbx = convertView.findViewById(R.id.cbx);
            holder.img_openFolder = convertView.findViewById(R.id.img_openFolder);
            holder.img_fileType = convertView.findViewById(R.id.img_fileType);
            holder.tv_fileName = convertView.findViewById(R.id.tv_fileName);

            holder.tv_playTotalTime = convertView.findViewById(R.id.tv_playTotalTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MOther_ProgramFile_item modelRow = mRows.get(position);

        // Each branch sets the visibility of both views, because a reused view may still show the
        // state of the other kind of row.
        if (modelRow.isDir)
        {
            holder.cbx.setVisibility(View.GONE);
            holder.img_openFolder.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.cbx.setVisibility(View.VISIBLE);
            holder.img_openFolder.setVisibility(View.GONE);
            holder.cbx.setChecked(modelRow.isChecked);
        }
        holder.tv_fileName.setText(modelRow.fileName);

        holder.tv_playTotalTime.setText(modelRow.extend_PlayTotalTime);

        // The icon depends on isDir alone; fileType is not read, so every non-folder row gets the
        // mp3 icon.
        if (modelRow.isDir)
        {
            holder.img_fileType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_folder));
        }
        else
        {
            holder.img_fileType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_file_mp3));
        }

        // Listeners are replaced on each bind so a reused view acts on its current row. An
        // OnClickListener is used, so the setChecked call above does not fire it.
        holder.cbx.setOnClickListener(v -> {
            modelRow.isChecked = holder.cbx.isChecked();
            mOnClickListener.cbx_Changed(holder, modelRow);
        });
        holder.tv_fileName.setOnClickListener(v -> mOnClickListener.fileName_Click(holder, modelRow));
        return convertView;
    }




    public static final class ViewHolder {
        public CheckBox cbx;
        public ImageView img_openFolder;
        public ImageView img_fileType;
        public TextView tv_fileName;
        public TextView tv_playTotalTime;
    }
}
