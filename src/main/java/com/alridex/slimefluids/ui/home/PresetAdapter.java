/*
 * Shows a list of CourseModel entries as cards in a RecyclerView, loading each image from its
 * integer resource id through Glide. The adapter keeps one selected position, and binding puts a
 * spinning overlay on that card only. A tap first reports the position to the listener, then moves
 * the selection and rebinds the old and new rows, which hides one overlay and starts the other.
 * Recycling a holder stops its overlay.
 */
package com.alridex.slimefluids.ui.home;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.imageview.ShapeableImageView;
import com.alridex.slimefluids.R;

import java.util.ArrayList;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ViewHolder> {

    /**
     * Starts at 0, so the first card shows the overlay before any tap; only the click handler
     * changes it.
     */
    private int selectedPosition = 0;
    /**
     * Stays null until setOnItemClickListener is called; while it is null, taps neither notify nor
     * move the selection.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ArrayList<CourseModel> courseModelArrayList;

    public PresetAdapter(ArrayList<CourseModel> courseModelArrayList) {
        this.courseModelArrayList = courseModelArrayList;
    }

    @NonNull
    @Override
    public PresetAdapter.ViewHolder
    onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // to inflate the layout for each item of recycler view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view, parent, false);
        return new PresetAdapter.ViewHolder(view);
    }

    @Override
    public void
    onBindViewHolder(@NonNull PresetAdapter.ViewHolder holder,
                     int position) {
        // to set data to the imageview of each card layout
        CourseModel model = courseModelArrayList.get(position);

        RequestBuilder<Drawable> thumbnailRequest = Glide.with(holder.itemView.getContext()).load(R.drawable.loading);

        // Decoded at 256x256 rather than the view's measured size, with a loading drawable shown
        // until the image is ready.
        Glide.with(holder.itemView.getContext())
                .load(model.getCourse_image())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(256, 256)
                .thumbnail(thumbnailRequest)
                .into(holder.courseIV);

        // Holders are reused across rows, so the else branch must hide and stop any overlay a
        // reused view still carries from the selected row.
        if (position == selectedPosition) {
            holder.cardAnimationView.setVisibility(View.VISIBLE);
            setAnimation(holder.cardAnimationView, 2000);
        } else {
            holder.cardAnimationView.setVisibility(View.GONE);
            holder.cardAnimationView.clearAnimation();
        }

    }

    @Override
    public void onViewRecycled(@NonNull PresetAdapter.ViewHolder holder) {
        // Clears the overlay before the holder returns to the pool, so it does not keep spinning
        // on whatever row reuses it.
        holder.stopAnimation();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // this method returns the size of recyclerview
        return courseModelArrayList.size();
    }

    // View Holder Class to handle Recycler View.
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView courseIV;
        ShapeableImageView cardAnimationView;

        ShapeableImageView cardAnimationViewAll;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            courseIV = itemView.findViewById(R.id.card_image);
            cardAnimationView = itemView.findViewById(R.id.card_animation_view);
            cardAnimationViewAll = itemView.findViewById(R.id.card_animation_view_default);

            itemView.setOnClickListener(v -> {
                // NO_POSITION comes back while adapter changes are still pending, so the tap is
                // dropped then.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onItemClick(position);
                    // Example: with card 0 selected, tapping card 3 calls the listener with 3,
                    // sets selectedPosition to 3 and notifies rows 0 and 3; tapping the selected
                    // card notifies the same row twice.
                    int previousSelectedPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(previousSelectedPosition);
                    notifyItemChanged(selectedPosition);
                }
            });
        }

        public void stopAnimation() {
            cardAnimationView.setVisibility(View.GONE);
            cardAnimationView.clearAnimation();
        }
    }

    void setAnimation(View view, int duration) {
        // One counter-clockwise turn, 0 to -360 degrees, around the view's centre, repeated
        // forever at a constant speed; a 2000 ms duration means one turn every two seconds.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Flags transient state, which RecyclerView takes as a reason to keep this view rather
        // than recycle it.
        view.setHasTransientState(true);
        view.startAnimation(rotateAnimation);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
