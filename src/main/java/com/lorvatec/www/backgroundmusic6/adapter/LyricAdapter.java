/*
 * Lists a song's lyrics, one centred, white, single-line row per line. setLyrics swaps in a whole
 * new list and redraws it. findCurrentLyricIndex maps playback progress to a row index, relying on
 * the list's time order.
 */
package com.lorvatec.www.backgroundmusic6.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.bean.Lyric;

import java.util.List;

/**
 * 歌词适配器：每行一句歌词
 */
public class LyricAdapter extends RecyclerView.Adapter<LyricAdapter.LyricViewHolder> {
    /**
     * Sorted by ascending time point, as LyricParser returns them.
     */
    private List<Lyric> lyrics;

    public LyricAdapter(List<Lyric> lyrics) {
        this.lyrics = lyrics;
    }

    /**
     * The whole list may change, so every row is rebound rather than a range.
     */
    public void setLyrics(List<Lyric> lyrics) {
        this.lyrics = lyrics;
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the line being sung at progressMs: the last line whose time point is
     * not after it. For lines at 0, 12000 and 62000 ms, progress 30000 gives 1. Before the first
     * line, or with no lines, it returns -1.
     */
    public int findCurrentLyricIndex(int progressMs) {
        int index = -1;
        if (lyrics != null) {
            // Relies on the ascending order: the first line that starts later ends the search.
            for (int i = 0; i < lyrics.size(); i++) {
                if (lyrics.get(i).getTimePoint() > progressMs) {
                    break;
                }
                index = i;
            }
        }
        return index;
    }

    @Override
    public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One line per row of a fixed height: PickerLayoutManager measures the first row to size
        // the list, before the list has a height of its own.
        TextView textView = new TextView(parent.getContext());
        // Converts 32 dp to pixels, cut toward zero: density 1.5 gives 48, and density 1.0 gives
        // 32.
        int height = (int) (32 * parent.getResources().getDisplayMetrics().density);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.WHITE);
        return new LyricViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(LyricViewHolder holder, int position) {
        // No null check is needed, because getItemCount is 0 for a null list, so no row is bound
        // then.
        holder.textView.setText(lyrics.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return lyrics == null ? 0 : lyrics.size();
    }

    static class LyricViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        LyricViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
