/*
 * List adapter for the local file browser, backed by a FileInfo list such as the one
 * FileListLoader builds. Each row shows the entry's icon and name, and its formatted size only
 * when the entry is not a directory.
 */
package com.dorrezo.reader.ui.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kong.app.book.R;

import java.util.List;

/**
 * Rows of the file browser: icon, name and, for a file, its size.
 */
public class FileListAdapter extends BaseAdapter {

    /**
     * Created once from the context, so getView does not look it up for every row.
     */
    private final LayoutInflater inflater;
    private final List<FileInfo> files;

    public FileListAdapter(Context context, List<FileInfo> files) {
        this.inflater = LayoutInflater.from(context);
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_local_file, parent, false);
        }
        // Directories get an empty size text, so a recycled row never keeps a file's size.
        FileInfo fileInfo = files.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_file_icon)).setImageResource(fileInfo.getIconResourceId());
        ((TextView) convertView.findViewById(R.id.tv_file_name)).setText(fileInfo.Name);
        ((TextView) convertView.findViewById(R.id.tv_file_size)).setText(fileInfo.IsDirectory ? "" : fileInfo.FileSize);
        return convertView;
    }
}
