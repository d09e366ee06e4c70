package com.alridex.slimefluids.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

public class PresetAdapterTextures extends RecyclerView.Adapter<PresetAdapterTextures.ViewHolder> {

    /**
     * Public, so code outside the click handler may assign it; the old and new rows then need
     * notifyItemChanged before the overlay moves.
     */
    public int selectedPosition = 0;
    /**
     * Null until setOnItemClickListener runs; taps are ignored until then.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ArrayList<CourseModel> courseModelArrayList;
    Context context;

    public PresetAdapterTextures(Context context, ArrayList<CourseModel> courseModelArrayList) {
        this.courseModelArrayList = courseModelArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public PresetAdapterTextures.ViewHolder
    onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // to inflate the layout for each item of recycler view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_textures, parent, false);
        return new PresetAdapterTextures.ViewHolder(view);
    }

    @Override
    public void
    onBindViewHolder(@NonNull PresetAdapterTextures.ViewHolder holder,
                     int position) {
        // to set data to the imageview of each card layout
        CourseModel model = courseModelArrayList.get(position);

        RequestBuilder<Drawable> thumbnailRequest = Glide.with(holder.itemView.getContext()).load(R.drawable.loading);

        Glide.with(holder.itemView.getContext())
                .load(Uri.parse(model.getCourseImage()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(64, 64)
                .thumbnail(thumbnailRequest)
                .into(holder.courseIV);

        // Holders are reused, so a view that last showed the selected row must have its overlay
        // hidden and its animation cleared in the else branch.
        if (position == selectedPosition) {
            holder.cardAnimationView.setVisibility(View.VISIBLE);
            setAnimation(holder.cardAnimationView, 2000);
        } else {
            holder.cardAnimationView.setVisibility(View.GONE);
            holder.cardAnimationView.clearAnimation();
        }

    }

    @Override
    public void onViewRecycled(@NonNull PresetAdapterTextures.ViewHolder holder) {
        // Stops the overlay before the holder is pooled, so it cannot spin on whichever row reuses
        // it.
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
        RotateAnimation rotateAnimation;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            courseIV = itemView.findViewById(R.id.card_image);
            cardAnimationView = itemView.findViewById(R.id.card_animation_view);
            cardAnimationViewAll = itemView.findViewById(R.id.card_animation_view_default);

            itemView.setOnClickListener(v -> {
                // NO_POSITION comes back while adapter changes are still pending, and the tap is
                // skipped then.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onItemClick(position);
                    // Example: selection at 2, tap on 5: the listener gets 5 first, then
                    // selectedPosition becomes 5 and rows 2 and 5 rebind, hiding one overlay and
                    // starting the other.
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
        // Spins the view once counter-clockwise about its centre every duration milliseconds,
        // forever, at a constant rate.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Flags transient state, which RecyclerView treats as a reason to keep this view instead
        // of recycling it mid-animation.
        view.setHasTransientState(true);
        view.startAnimation(rotateAnimation);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
