/*
 * Shows a list of guide steps from DataItemModel entries in a RecyclerView. Each row gets a
 * 1-based number, an optional title and subtitle, and an optional image loaded with Picasso. Blank
 * fields hide their views, and every bind resets visibility so recycled rows do not keep another
 * step's state. Tapping the image opens a full-screen dialog with a zoomable PhotoView of the same
 * image.
 */
package com.minelix.two.factor.generate.secure.code.holderAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.models.DataItemModel;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GuideListAdapter extends RecyclerView.Adapter<GuideListAdapter.SocialListViewHolder> {
    Activity activity;
    /**
     * Shares the caller's list; getItemCount and binding read it directly.
     */
    ArrayList<DataItemModel> guideList;

    public GuideListAdapter(Activity activity, ArrayList<DataItemModel> guideList) {
        this.activity = activity;
        this.guideList = guideList;
    }

    @NonNull
    @Override
    public SocialListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = activity.getLayoutInflater().inflate(R.layout.guide_list_item, parent, false);
        return new SocialListViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull SocialListViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Position 0 shows "1.", position 4 shows "5.".
        holder.tvPosition.setText(String.valueOf(position +1) + ".");

        // Null or empty hides the title; the VISIBLE branch restores it on a recycled row.
        if (guideList.get(position).getStep_title() == null || guideList.get(position).getStep_title().equals("")) {
            holder.tvStepTitle.setVisibility(View.GONE);
        } else {
            holder.tvStepTitle.setVisibility(View.VISIBLE);
            holder.tvStepTitle.setText(guideList.get(position).getStep_title());
        }
        if (guideList.get(position).getSub_title() == null || guideList.get(position).getSub_title().equals("")) {
            holder.tvSubTitle.setVisibility(View.GONE);
        } else {
            holder.tvSubTitle.setVisibility(View.VISIBLE);
            holder.tvSubTitle.setText(guideList.get(position).getSub_title());
        }
        // Any exception from the image load hides the image area instead of failing the bind.
        try{
            if (guideList.get(position).getImages() == null || guideList.get(position).getImages().equals("")) {
                holder.rlGuide.setVisibility(View.GONE);
            } else {
                holder.rlGuide.setVisibility(View.VISIBLE);
                Picasso.get().load(guideList.get(position).getImages()).into(holder.ivGuideIcon);
            }
        }catch (Exception e){
            holder.rlGuide.setVisibility(View.GONE);
            e.printStackTrace();
        }
        // The listener is set even when the image area is hidden, and the position it uses is the
        // one captured at this bind.
        holder.ivGuideIcon.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // Untitled dialog with a transparent window background, dismissable by back or the
                // close icon.
                final Dialog dialog = new Dialog(activity, R.style.FullScreenDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.guide_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);

                ImageView imgClose = dialog.findViewById(R.id.imgClose);
                PhotoView photoView = dialog.findViewById(R.id.photoView);
                // Loads the same path again at full size into the zoomable view.
                Picasso.get().load(guideList.get(position).getImages()).into(photoView);

                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });
        }

    @Override
    public int getItemCount() {
        return guideList.size();
    }

    /**
     * Caches the row's views once per holder so binds avoid repeated lookups.
     */
    public class SocialListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlMain;
        TextView tvStepTitle, tvSubTitle,tvPosition;
        ImageView ivGuideIcon;
        RelativeLayout rlGuide;


        public SocialListViewHolder(@NonNull View itemView) {
            super(itemView);
            rlMain=itemView.findViewById(R.id.llMainLayout);
            tvStepTitle=itemView.findViewById(R.id.txtStepTitle);
            tvPosition=itemView.findViewById(R.id.txtPosition);
            tvSubTitle=itemView.findViewById(R.id.txtSubTitle);
            ivGuideIcon=itemView.findViewById(R.id.guideImg);
            rlGuide=itemView.findViewById(R.id.relGuide);

        }
    }

}
