/*
 * Shows a list of icon images from ImageModel items and reports the tapped item through a
 * RecyclerOnclick listener. Glide loads each model's drawable into its row. Each image's click
 * goes through BindViewHolderClick, which looks up the model at the tap-time position. filterList
 * points the adapter at a new list and redraws every row.
 */
package com.minelix.two.factor.generate.secure.code.holderAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.models.ImageModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TokenImageAdapter extends RecyclerView.Adapter<TokenImageAdapter.ViewHolder> {
    Context context;
    ArrayList<ImageModel> imageModelArrayList;
    RecyclerOnclick recyclerOnclick;

    public void filterList(ArrayList<ImageModel> filterList) {
        // The given list is kept as is, not copied, so later changes to it appear on the next
        // redraw.
        imageModelArrayList = filterList;
        notifyDataSetChanged();
    }


    public TokenImageAdapter(Context context, ArrayList<ImageModel> imageModelArrayList) {
        this.context = context;
        this.imageModelArrayList = imageModelArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_icon, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // Rows that fail this check keep the image and click handler from whatever row their
        // recycled holder last showed.
        if (imageModelArrayList.get(position) != null && !imageModelArrayList.isEmpty()) {
            try {
                Glide.with(context)
                        .asDrawable()
                        .load(imageModelArrayList.get(position).getDrawable())
                        .into(viewHolder.image_all);
            } catch (Exception ignored) {
            }
            try {
                viewHolder.image_all.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        BindViewHolderClick(viewHolder, view);
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the position at tap time, so the model matches the row even after the list has
     * shifted.
     */
    public void BindViewHolderClick(ViewHolder viewHolder, View view) {

        // ClickIt must be called before any image is tapped, because the listener is called here
        // without a null check.
        recyclerOnclick.ClickGuide(imageModelArrayList.get(viewHolder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return imageModelArrayList.size();
    }

    public interface RecyclerOnclick {
        void ClickGuide(ImageModel imageModel);
    }

    /**
     * Sets the single listener, replacing any earlier one.
     */
    public void ClickIt(RecyclerOnclick listener) {
        recyclerOnclick = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image_all;

        public ViewHolder(View view) {
            super(view);
            image_all = view.findViewById(R.id.image_all);
        }
    }
}
