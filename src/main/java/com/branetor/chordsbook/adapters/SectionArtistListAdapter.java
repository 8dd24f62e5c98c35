/*
 * Groups ArtistDesc items into sections keyed by the first character of each name and supplies
 * them to a list with inline section headers, a pinned header and a fast-scroll index. setDataList
 * builds the section list, sorted by the comparator if one is set, and stores it as both the full
 * and the visible data. The filter rebuilds the visible sections from the full data on each query
 * and swaps them in. Position lookups walk the visible sections in order, adding up their sizes,
 * so flat list positions map onto section and item indexes without a stored index.
 */
package com.branetor.chordsbook.adapters;

import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.models.ArtistDesc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SectionArtistListAdapter extends AmazingAdapter implements Filterable, SectionIndexer {

    public static final String TAG = SectionArtistListAdapter.class.getSimpleName();

    LayoutInflater mLayoutInflater = null;
    // Data
    List<Pair<String, List<ArtistDesc>>> mFilteredData;
    List<Pair<String, List<ArtistDesc>>> mData;
    /**
     * When null, sections stay in the order in which their first artist appeared in the input.
     */
    Comparator<Pair<String, List<ArtistDesc>>> mComparator = null;
    /**
     * Read only by bindSectionHeader; the pinned header is filled whatever this flag holds.
     */
    private boolean mIsShowHeaderEnabled = true;

    public SectionArtistListAdapter(LayoutInflater layoutInflater) {
        mLayoutInflater = layoutInflater;
        mData = mFilteredData = new ArrayList<>();
    }

    /**
     * Null or empty input keeps the previous data. A comparator set after this call does not
     * reorder data already set; it only applies to later builds, including filtering.
     */
    public void setDataList(List<ArtistDesc> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Pointing both fields at the new list drops any filter that was active.
        mData = mFilteredData = listToSortedSectionedList(data);
        Log.d(TAG, "data size = " + mData.size());
    }

    public void setComparator(Comparator<Pair<String, List<ArtistDesc>>> comparator) {
        mComparator = comparator;
    }

    @Override
    public int getCount() {
        return (mFilteredData == null) ? 0 : countElements(mFilteredData);
    }

    @Override
    public ArtistDesc getItem(int position) {
        // c is the flat index of the current section's first item. For section sizes 3 and 2,
        // position 4 skips the first section (c becomes 3) and returns item 1 of the second;
        // positions past the end return null.
        int c = 0;
        for (int i = 0; i < mFilteredData.size(); ++i) {
            if (position >= c && position < c + mFilteredData.get(i).second.size()) {
                return mFilteredData.get(i).second.get(position - c);
            }
            c += mFilteredData.get(i).second.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat position, so the same artist gets a different id once filtering
        // shifts it.
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {

    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // The header is shown only when both this adapter's flag and the caller allow it;
        // otherwise the header view is collapsed with GONE.
        if (mIsShowHeaderEnabled && displaySectionHeader) {
            view.findViewById(R.id.artist_list_header).setVisibility(View.VISIBLE);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.artist_list_header);
            lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
        } else {
            view.findViewById(R.id.artist_list_header).setVisibility(View.GONE);
        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; only the name text is rebound.
        View res = convertView;
        if (res == null) {
            res = mLayoutInflater.inflate(R.layout.item_artist, null);
        }

        TextView lName = (TextView) res.findViewById(R.id.lName);
        ArtistDesc artist = getItem(position);
        lName.setText(artist.getName());

        return res;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView lSectionHeader = (TextView) header;
        lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
    }


    @Override
    public int getPositionForSection(int section) {
        // The section is clamped into range, so an index past the end lands on the last section.
        // With no sections it becomes -1, the loop never matches and 0 is returned.
        if (section < 0) {
            section = 0;
        }
        if (section >= mFilteredData.size()) {
            section = mFilteredData.size() - 1;
        }
        int c = 0;
        for (int i = 0; i < mFilteredData.size(); i++) {
            if (section == i) {
                return c;
            }
            c += mFilteredData.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns -1 when the position lies beyond every section.
        int c = 0;
        for (int i = 0; i < mFilteredData.size(); i++) {
            if (position >= c && position < c + mFilteredData.get(i).second.size()) {
                return i;
            }
            c += mFilteredData.get(i).second.size();
        }
        return -1;
    }

    @Override
    public String[] getSections() {
        // Titles follow the visible-section order, so the indexes line up with
        // getSectionForPosition and getPositionForSection.
        String[] res = new String[mFilteredData.size()];
        for (int i = 0; i < mFilteredData.size(); i++) {
            res[i] = mFilteredData.get(i).first;
        }
        return res;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence query, FilterResults results) {
                mFilteredData = (List<Pair<String, List<ArtistDesc>>>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Filtering runs on a worker thread and reads mData; publishResults then swaps
                // mFilteredData on the UI thread.
                if ((constraint != null) && (constraint.length() != 0)) {
                    List<ArtistDesc> filteredData = new ArrayList<>();
                    for (Pair<String, List<ArtistDesc>> origin : mData) {
                        for (ArtistDesc artist : origin.second) {
                            String artistName = artist.getName().toLowerCase();
                            // Both sides are lower-cased, so matching ignores case: "b" keeps only
                            // names starting with b, while "be" keeps names containing "be"
                            // anywhere.
                            if (1 == constraint.length()) { // Only first letter
                                if (artistName.startsWith(constraint.toString().toLowerCase())) {
                                    filteredData.add(artist);
                                }
                            } else {
                                if (artistName.contains(constraint.toString().toLowerCase())) {
                                    filteredData.add(artist);
                                }
                            }

                        }
                    }

                    // When nothing matches, values is an empty section list, so getCount reports 0
                    // and the section lookups find no section.
                    if (filteredData.size() > 0) {
                        // Matches are regrouped from scratch, so section titles and order reflect
                        // only the filtered artists.
                        List sectionedList = listToSortedSectionedList(filteredData);
                        results.values = sectionedList;
                        results.count = countElements(sectionedList);
                    } else {
                        results.values = new ArrayList<Pair<String, List<ArtistDesc>>>();
                    }
                } else {
                    Log.d("QUERY", "ALL with size = " + mData.size());
                    // A null or empty query restores the full data list itself rather than a
                    // rebuilt copy.
                    results.values = mData;
                    results.count = mData.size();
                }

                return results;
            }
        };
    }

    public void setShowHeaderEnabled(boolean isEnabled) {
        mIsShowHeaderEnabled = isEnabled;
    }

    private List<Pair<String, List<ArtistDesc>>> listToSortedSectionedList(List<ArtistDesc> data) {
        List<Pair<String, List<ArtistDesc>>> result = new ArrayList<>();
        for (ArtistDesc item : data) {
            Pair<String, List<ArtistDesc>> destinationPair = null;
            // The key is the name's first character, so every name must be non-empty. Keys compare
            // ignoring case, so "abba" and "ACDC" share one section titled by whichever came
            // first.
            String section = "" + item.getName().charAt(0);
            // Linear search over the sections built so far; each item scans them once.
            for (Pair<String, List<ArtistDesc>> pair : result) {
                if (pair.first.equalsIgnoreCase(section)) {
                    destinationPair = pair;
                    break;
                }
            }
            if (destinationPair == null) {
                destinationPair = new Pair(section, new ArrayList());
                result.add(destinationPair);
            }
            destinationPair.second.add(item);
        }
        if (mComparator != null) {
            // Sorting reorders whole sections only; artists inside a section keep their input
            // order.
            Collections.sort(result, mComparator);
        }
        return result;
    }

    private int countElements(List<Pair<String, List<ArtistDesc>>> dataCollection) {
        // Total artists across all sections, which is the row count the list uses.
        int res = 0;
        for (int i = 0; i < dataCollection.size(); i++) {
            res += dataCollection.get(i).second.size();
        }

        return res;
    }

}
