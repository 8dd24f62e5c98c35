/*
 * Shows the names of a SongDesc list, one per simple one-line row, from the list passed to
 * setDataList. Until a list is set, the adapter reports no rows and getItem returns null.
 */
package com.branetor.chordsbook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branetor.chordsbook.models.SongDesc;

import java.util.List;

public class SongListAdapter extends BaseAdapter {
    Context mContext = null;
    List<SongDesc> mSongDescList = null;

    public SongListAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is stored as given and no change is signalled here, so the caller must call
     * notifyDataSetChanged.
     */
    public void setDataList(List<SongDesc> items) {
        mSongDescList = items;
    }

    @Override
    public int getCount() {
        return (mSongDescList == null) ? 0 : mSongDescList.size();
    }

    @Override
    public SongDesc getItem(int position) {
        return (mSongDescList == null) ? null : mSongDescList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index of the first equal item, so duplicate songs share one id.
        return (mSongDescList == null) ? 0 : mSongDescList.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up from the context on every call.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused
        final View result = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

        TextView songNameView = (TextView) result.findViewById(android.R.id.text1);
        SongDesc song = getItem(position);
        songNameView.setText(song.getName());

        return songNameView;
    }
}
