package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.RadioRecord;

import java.util.Date;
import java.util.List;

/**
 * Rows of RecordsActivity: a recording's name and date, with play and delete. The row now
 * playing is drawn in the accent colour.
 */
public class LocalSourceAdapter extends RecyclerView.Adapter<LocalSourceAdapter.ViewHolder> {

    public interface LocalSourceInterface {
        void onLocalSourcePlaySelected(RadioRecord record);

        void onLocalSourceDeleteSelected(int position);
    }

    private final List<RadioRecord> mLocalSources;
    private final Context mContext;
    private final LocalSourceInterface mListener;
    private RadioRecord mNowPlaying;

    public LocalSourceAdapter(List<RadioRecord> localSources, Context context, LocalSourceInterface listener) {
        mLocalSources = localSources;
        mContext = context;
        mListener = listener;
    }

    public void setNowPlaying(RadioRecord record) {
        mNowPlaying = record;
        notifyDataSetChanged();
    }

    public List<RadioRecord> getLocalSources() {
        return mLocalSources;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_local_source, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final RadioRecord record = mLocalSources.get(position);
        holder.mName.setText(record.getName());
        holder.mName.setTextColor(ContextCompat.getColor(mContext,
                record == mNowPlaying ? R.color.colorAccent : android.R.color.black));
        holder.mDate.setText(DateFormat.getDateFormat(mContext).format(new Date(record.getLocalFile().lastModified()))
                + " " + DateFormat.getTimeFormat(mContext).format(new Date(record.getLocalFile().lastModified())));
        holder.mPlay.setOnClickListener(v -> mListener.onLocalSourcePlaySelected(record));
        holder.mDelete.setOnClickListener(v -> mListener.onLocalSourceDeleteSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mLocalSources.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mDate;
        final ImageButton mPlay;
        final ImageButton mDelete;

        ViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.item_local_source_tv_name);
            mDate = view.findViewById(R.id.item_local_source_tv_date);
            mPlay = view.findViewById(R.id.item_local_source_ib_play);
            mDelete = view.findViewById(R.id.item_local_source_ib_delete);
        }
    }
}
