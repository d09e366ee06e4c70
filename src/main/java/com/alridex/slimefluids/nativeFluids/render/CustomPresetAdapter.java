package com.alridex.slimefluids.nativeFluids.render;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.button.MaterialButton;
import com.alridex.slimefluids.R;
import com.alridex.slimefluids.utils.niceSwitch.DbItemList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CustomPresetAdapter extends RecyclerView.Adapter<CustomPresetAdapter.ViewHolder> {


    /**
     * Used when the parent's tag matches neither preset type.
     */
    String PRESET_TYPE = "CUSTOM_PRESET";


    ArrayList<Integer> likedList = new ArrayList<>();

    private final List<DbItemList> localDataSet;
    String API_KEY = "YOUR_API_KEY";


    Context mContext;



    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView presetCover;
        private final MaterialButton removePresetButton;
        private final MaterialButton uploadPresetButton;
        private final MaterialButton likePresetButton;
        private final TextView likes_tv;
        private final TextView debug_id_tv;
        // Delayed cover retries for the preset this holder shows; cleared when it is bound again.
        private final Handler coverRetry = new Handler();

        public ViewHolder(View view) {
            super(view);
            presetCover = view.findViewById(R.id.presetCover);
            removePresetButton = view.findViewById(R.id.remove_preset);
            uploadPresetButton = view.findViewById(R.id.upload_preset);
            likePresetButton = view.findViewById(R.id.like);
            likes_tv = view.findViewById(R.id.likes_tv);
            debug_id_tv = view.findViewById(R.id.debug_id_display);



            // Taps on the "add_new_preset" item start saving a new preset; any other item loads
            // the preset at that position. The context must be a ViewActivity.
            view.setOnClickListener(v -> {
                int clickedPosition = getBindingAdapterPosition();
                Timber.d("Preset clicked position ---> %s", clickedPosition);
                // -1 while the item is being removed or rebound: there is no preset to act on.
                if (clickedPosition == RecyclerView.NO_POSITION) return;

                //load preset if not a "add new preset" item in the list
                if(!localDataSet.get(clickedPosition).getName().equals("add_new_preset")) {
                    ((ViewActivity)v.getContext()).loadCustomPreset(clickedPosition);

                } else {
                    ((ViewActivity)v.getContext()).saveCustomPreset();
                }

                //now close the bottom custom presets selector
                ((ViewActivity)v.getContext()).hideBottomSheet();
            });


            //Buttons setup
            if(PRESET_TYPE.equals("COMMUNITY_PRESET")) {
                uploadPresetButton.setVisibility(View.GONE);
                removePresetButton.setVisibility(View.GONE);

                likePresetButton.setVisibility(View.VISIBLE);
                likes_tv.setVisibility(View.VISIBLE);


            } else if(PRESET_TYPE.equals("CUSTOM_PRESET")) {
                uploadPresetButton.setVisibility(View.VISIBLE);
                removePresetButton.setVisibility(View.VISIBLE);

                // INVISIBLE keeps the like button's space in the layout, while GONE removes the
                // count's space.
                likePresetButton.setVisibility(View.INVISIBLE);
                likes_tv.setVisibility(View.GONE);
            }

            removePresetButton.setOnClickListener(v -> {
                int clickedPosition = getBindingAdapterPosition();
                Timber.tag("CustomPresetAdapter").d("Remove preset button clicked position ---> %s", clickedPosition);

                // getBindingAdapterPosition() returns -1 while the item is being removed or
                // rebound, which this check rejects.
                if(clickedPosition >= 0 && clickedPosition <= localDataSet.size()) {
                    ((ViewActivity)v.getContext()).removePreset(localDataSet.get(clickedPosition).getId());
                    localDataSet.remove(clickedPosition);
                    notifyItemRemoved(clickedPosition);
                }
            });


            uploadPresetButton.setOnClickListener(v -> {
                int clickedPosition = getBindingAdapterPosition();
                if (clickedPosition == RecyclerView.NO_POSITION) return;

                String preset_name = localDataSet.get(clickedPosition).getName();
                String preset_value = localDataSet.get(clickedPosition).getPreset_value();
                // The stars value is stored as text and must parse as an integer, or parseInt
                // throws.
                int stars = Integer.parseInt(localDataSet.get(clickedPosition).getStars());
                File coverImageFile = new File(localDataSet.get(clickedPosition).getCover_path());


                ((ViewActivity)v.getContext()).uploadPresetDialog(preset_name, preset_value, stars, coverImageFile.getAbsolutePath());
            });


            likePresetButton.setOnClickListener(v -> {
                int clickedPosition = getBindingAdapterPosition();
                if (clickedPosition == RecyclerView.NO_POSITION) return;

                //check if current preset id in liked already
                if(likedList.contains(localDataSet.get(clickedPosition).getId())) {
                    ((ViewActivity)v.getContext()).showSnack("You already liked this preset", false);
                } else {
                    likePresetButton.setIconTint(ColorStateList.valueOf(Color.parseColor("#3961ad")));

                    // The icon pops in, growing from 80% to full size over 300 ms.
                    likePresetButton.setScaleX(0.8f);
                    likePresetButton.setScaleY(0.8f);
                    likePresetButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();



                    // The increased count is only shown and passed to updateStars; the list entry
                    // keeps its old text.
                    int stars = Integer.parseInt(localDataSet.get(clickedPosition).getStars()) + 1;
                    likes_tv.setText(String.valueOf(stars));
                    ((ViewActivity)v.getContext()).updateStars(localDataSet.get(clickedPosition).getId(), stars);
                }
            });
        }

    }

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param dataSet list of presets to populate views to be used
     * by RecyclerView.
     */
    public CustomPresetAdapter(Context context, List<DbItemList> dataSet) {
        // The list is kept by reference, so removals and moves made here also change the caller's
        // list.
        localDataSet = dataSet;
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_model_preset, viewGroup, false);

        // Set the preset type based on the parent's tag
        if (viewGroup.getTag().equals("CUSTOM_PRESET")) {
            Timber.d("IS_CUSTOM_PRESET");
            // This must be set before the ViewHolder is built, because its constructor reads
            // PRESET_TYPE to choose which buttons to show. The parent's tag must be set, since
            // getTag() is dereferenced.
            PRESET_TYPE = "CUSTOM_PRESET";

        } else if (viewGroup.getTag().equals("COMMUNITY_PRESET")) {
            Timber.d("IS_CUSTOM_COMMUNITY_PRESET");

            PRESET_TYPE = "COMMUNITY_PRESET";
        }

        // The liked ids are fetched again each time a holder is created; mContext must be a
        // ViewActivity.
        likedList = ((ViewActivity)mContext).getLikedArrayList();
        Timber.d("likedList: %s", likedList);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // A recycled holder drops the cover retries of the preset it showed before.
        viewHolder.coverRetry.removeCallbacksAndMessages(null);

        //preset button display setup
        viewHolder.likePresetButton.setIconTint(ColorStateList.valueOf(Color.parseColor("#ffffff")));


        //check if current preset id in liked arraylist
        if(likedList.contains(localDataSet.get(position).getId())) {
            // Holders are recycled, so the tint is first reset to white and then set to the liked
            // color only for liked ids.
            viewHolder.likePresetButton.setIconTint(ColorStateList.valueOf(Color.parseColor("#3961ad")));
        }

        //likes count textView
        int stars = Integer.parseInt(localDataSet.get(position).getStars());
        viewHolder.likes_tv.setText(String.valueOf(stars));


        final String coverPath = localDataSet.get(position).getCover_path();
        final File cover_file = new File(coverPath);

        Timber.d("Cover url path: %s", coverPath);

        if(coverPath.contains("/drawable/")) {
            // Paths with a /drawable/ segment are fetched from the community server; substring(1)
            // drops the path's leading "." and the base URL's trailing slash is dropped too.
            String imageUrl = ((ViewActivity)mContext).getCommunityUrl().replaceAll("/+$", "")+ coverPath.substring(1);


            // The key goes in a request header on every cover fetch.
            GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                    .addHeader("VESTRA", API_KEY)
                    .build());

            Glide.with(viewHolder.itemView.getContext())
                    .load(glideUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .signature(new ObjectKey( cover_file.lastModified() ))
                    .placeholder(R.drawable.loading) // Placeholder while loading
                    .into(viewHolder.presetCover);

        } else {
            // Shows the loading image while the full cover decodes.
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(viewHolder.itemView.getContext()).load(R.drawable.loading);

            if(cover_file.exists()) {

                Glide.with(viewHolder.itemView.getContext()).load(coverPath)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .signature(new ObjectKey( cover_file.lastModified() ))
                        .thumbnail(thumbnailRequest)
                        .into(viewHolder.presetCover);


            } else {
                //just load placeholder (loading img), then the check if file exist again and load into imageView

                Glide.with(viewHolder.itemView.getContext()).load(R.drawable.loading)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .signature(new ObjectKey( cover_file.lastModified() ))
                        .thumbnail(thumbnailRequest)
                        .into(viewHolder.presetCover);

                // The holder's Handler posts to the main thread's looper, where holders are built.
                Handler handler = viewHolder.coverRetry;
                // A one-element array lets the anonymous Runnable update the counter.
                final int[] tries = {0};
                int delay = 1000;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Context context = viewHolder.itemView.getContext();

                        // Glide refuses loads for a finishing or destroyed Activity, so the retry
                        // stops once the screen is gone.
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return; // Activity is dead, don't load image
                            }
                        }

                        if(cover_file.exists()) {
                            Glide.with(viewHolder.itemView.getContext()).load(coverPath)
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                                    .signature(new ObjectKey( cover_file.lastModified() ))
                                    .thumbnail(thumbnailRequest)
                                    .into(viewHolder.presetCover);
                        } else {
                            // The file is checked at about 1, 2 and 3 seconds after binding; after
                            // the third miss the loading image stays.
                            if (++tries[0] < 3) {
                                handler.postDelayed(this, delay); // Retry again after delay
                            }
                        }
                    }
                }, delay);
            }
        }


        //check if special item - "Add new preset"
        if(localDataSet.get(position).getName().equals("add_new_preset")) {
            //replace preset cover image placeholder with +
            //and hide the buttons and debug id


            Glide.with(viewHolder.itemView.getContext()).load("")
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .signature(new ObjectKey( cover_file.lastModified() ))
                    .placeholder(R.drawable.ic_add) // Placeholder while loading
                    .into(viewHolder.presetCover);



            // The add-new item has no stored preset to upload, remove or identify.
            viewHolder.uploadPresetButton.setVisibility(View.GONE);
            viewHolder.removePresetButton.setVisibility(View.GONE);
            viewHolder.debug_id_tv.setVisibility(View.GONE);
        } else if (PRESET_TYPE.equals("CUSTOM_PRESET")) {
            // A holder that showed the add-new item gets its buttons and debug id back.
            viewHolder.uploadPresetButton.setVisibility(View.VISIBLE);
            viewHolder.removePresetButton.setVisibility(View.VISIBLE);
            viewHolder.debug_id_tv.setVisibility(View.VISIBLE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return localDataSet.size();
    }


    /**
     * Display changed data on screen
     */
    public void refreshAdapter() {

        notifyDataSetChanged();
    }

    public void addItemAndRefresh() {
        Timber.tag("CustomPresetAdapter").d("addItemAndRefresh: %s", localDataSet.size());
        // The caller must have appended the new item to the shared list already; this only reports
        // it at the last index.
        notifyItemInserted(localDataSet.size()-1);

        //move the newly added last item right after the first item
        if(localDataSet.size() > 2) {
            int lastIndex = localDataSet.size() - 1;
            // With 5 items, lastIndex is 4; inserting a copy at index 1 pushes the original to index
            // 5 (lastIndex + 1), which is then removed, so the item ends up at index 1 and the list
            // is back to 5 items.
            localDataSet.add(1, localDataSet.get(lastIndex));
            localDataSet.remove(lastIndex + 1);
            notifyItemMoved(lastIndex, 1);
        }
    }



}
