/*
 * Shows a grid or list of images from content URIs and reports taps to an optional listener. Glide
 * loads each URI into its row during binding. The view holder forwards clicks to whatever listener
 * is set when the tap happens.
 */
package com.minelix.two.factor.generate.secure.code.holderAdapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class QrGalleryAdapter extends RecyclerView.Adapter<QrGalleryAdapter.LanguageViewHolder> {

    Activity activity;
    /**
     * Rows follow this list by index; the adapter has no method that changes it.
     */
    ArrayList<Uri> uri_ArrayList;
    ItemClickListener clickListener;


    public QrGalleryAdapter(Activity activity, ArrayList<Uri> uri_ArrayList) {
        this.activity = activity;
        this.uri_ArrayList = uri_ArrayList;
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new LanguageViewHolder(activity.getLayoutInflater().inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        // The application context ties the load to the app rather than to this activity's
        // lifecycle.
        Glide.with(activity.getApplicationContext()).load(uri_ArrayList.get(position)).into(holder.imgGallery);

    }


    @Override
    public int getItemCount() {
        return uri_ArrayList.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Field initializers run after super(itemView) returns, so itemView is already set when
         * this lookup runs.
         */
        ImageView imgGallery = itemView.findViewById(R.id.imgGallery);


        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is read at click time, so setClickListener can be called before or
            // after the rows are bound. With no listener set, taps do nothing.
            if (clickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was removed
                // before the tap was handled.
                clickListener.onClick(view, getAdapterPosition());
            }

        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
