package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.DownloadHelper;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.player.CacheUtil;

import java.util.List;

/**
 * Episode rows of PodcastDetailActivity. Each row offers download, shows "downloading" while
 * DownloadHelper works on it, and offers delete once its file exists.
 */
public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.ViewHolder> {

    public interface Listener {
        void onPodcastSelected(Podcast podcast);

        void onDownloadSelected(Podcast podcast);

        void onDeleteDownloadSelected(Podcast podcast);
    }

    private final Context mContext;
    private final List<Podcast> mPodcasts;
    private final Listener mListener;

    public PodcastAdapter(Context context, List<Podcast> podcasts, Listener listener) {
        mContext = context;
        mPodcasts = podcasts;
        mListener = listener;
    }

    /**
     * Redraws the row of this podcast, found by its code.
     */
    public void notifyDataSetChanged(Podcast podcast) {
        int position = mPodcasts.indexOf(podcast);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_podcast, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Podcast podcast = mPodcasts.get(position);
        holder.mDescription.setText(podcast.getDescription());
        holder.itemView.setOnClickListener(v -> mListener.onPodcastSelected(podcast));
        holder.mDownload.setOnClickListener(v -> mListener.onDownloadSelected(podcast));
        holder.mDelete.setOnClickListener(v -> mListener.onDeleteDownloadSelected(podcast));

        boolean downloading = DownloadHelper.getInstance().isCurrentlyDownloading(podcast);
        boolean downloaded = !downloading
                && CacheUtil.getDownloadedPodcastFile(mContext, podcast.getCode()).exists();
        boolean canDownload = !podcast.getDownloadNotSupport() && !downloading && !downloaded;
        holder.mDownloading.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.mDelete.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        holder.mDownload.setVisibility(canDownload ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mPodcasts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mDescription;
        final TextView mDownloading;
        final ImageButton mDownload;
        final ImageButton mDelete;

        ViewHolder(View view) {
            super(view);
            mDescription = view.findViewById(R.id.item_podcast_tv_description);
            mDownloading = view.findViewById(R.id.item_podcast_tv_downloading);
            mDownload = view.findViewById(R.id.item_podcast_ib_download);
            mDelete = view.findViewById(R.id.item_podcast_ib_delete);
        }
    }
}
