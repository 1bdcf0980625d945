package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.Selectable;

import java.util.List;

/**
 * Shows stations or podcast heads as an image with the name below it; a tap hands the item to the
 * listener.
 */
public class SelectableListAdapter extends RecyclerView.Adapter<SelectableListAdapter.ViewHolder> {

    public interface Listener {
        void onSelectableListItemSelected(Selectable selectable);
    }

    private final Context mContext;
    private final List<? extends Selectable> mSelectables;
    private final Listener mListener;

    public SelectableListAdapter(Context context, List<? extends Selectable> selectables, Listener listener) {
        mContext = context;
        mSelectables = selectables;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_selectable, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Selectable selectable = mSelectables.get(position);
        holder.nameTv.setText(selectable.getName());
        Glide.with(mContext).load(selectable.getImageURL())
                .placeholder(R.drawable.bg_player_default_image)
                .into(holder.imageIv);
        holder.itemView.setOnClickListener(v -> mListener.onSelectableListItemSelected(selectable));
    }

    @Override
    public int getItemCount() {
        return mSelectables.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageIv;
        final TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            imageIv = itemView.findViewById(R.id.selectable_iv);
            nameTv = itemView.findViewById(R.id.selectable_name_tv);
        }
    }
}
