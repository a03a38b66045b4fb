package com.view.ppcs.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.aiboxcam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.ViewHolder> {

    private Context mContext;
    private OnRecyclerViewListener onRecyclerViewListener;

    private List<File> fileList = new ArrayList<>();
    private ImageLoader imageLoader = null;

    public PhotoListAdapter(Context context) {
        mContext = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String imgUrl = "file://" + fileList.get(position).getAbsolutePath();
        // Stored on every bind so that clicks report the row's current position.
        holder.position = position;
        Log.d("dbg....", "imageLoader:" + imgUrl);
        // Endings are matched against the whole URI and are case-sensitive, so clip.MP4 takes the
        // plain image branch and hides the play icon.
        if (imgUrl.endsWith("mp4") || imgUrl.endsWith("mov")) {
            holder.playImg.setVisibility(View.VISIBLE);
        } else if (imgUrl.endsWith("avi")) {
            holder.playImg.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imgUrl.replace(".avi", "-thumbnail.jpg"), holder.photoImg);
            return;
        } else {
            // Every branch sets the play icon's visibility, so a reused holder does not keep the
            // previous row's state.
            holder.playImg.setVisibility(View.GONE);
        }
        imageLoader.displayImage(imgUrl, holder.photoImg);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated with the parent but not attached, so the row's layout parameters
        // come from the item layout.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_photo, viewGroup, false);
        return new ViewHolder(convertView);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        ImageView photoImg;
        ImageView playImg;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
            photoImg = (ImageView) itemView.findViewById(R.id.photo_img);
            playImg = (ImageView) itemView.findViewById(R.id.play_img);

            // Only the photo view takes taps and long presses.
            photoImg.setOnClickListener(this);
            photoImg.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onRecyclerViewListener != null) {
                // Returning the listener's result lets it decide whether the long press is
                // consumed. With no listener, the long press is not consumed.
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }
    }

    public void setData(List<File> list) {
        if (list != null) {
            fileList.clear();
            fileList.addAll(list);
        }
        // This runs even when the list is null, so a null call only redraws the current files.
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public static interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

    }

}
