/*
 * Shows a searchable list of services, each given as a list of strings. Index 0 holds the heading,
 * 1 holds a logo URL, and 2 holds the website text. Binding loads the logo with Picasso, or hides
 * the image when the URL is empty. A tap logs an analytics event and opens
 * TwoFactorAuthGuideScreen for that heading. filterList replaces the whole list and redraws every
 * row.
 */
package com.minelix.two.factor.generate.secure.code.holderAdapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.mainScreen.TwoFactorAuthGuideScreen;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SocialImageListAdapter extends RecyclerView.Adapter<SocialImageListAdapter.SocialListViewHolder> {
    Activity activity;
    /**
     * Each inner list must have at least three entries, because binding reads indexes 0 to 2.
     */
    ArrayList<ArrayList<String>> socialList;

    public SocialImageListAdapter(Activity activity, ArrayList<ArrayList<String>> socialList) {
        this.activity = activity;
        this.socialList = socialList;
    }

    @NonNull
    @Override
    public SocialListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = activity.getLayoutInflater().inflate(R.layout.social_list_item, parent, false);
        return new SocialListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SocialListViewHolder holder, int position) {

        if (!socialList.get(position).get(1).isEmpty()) {
            holder.imgLogo.setVisibility(View.VISIBLE);
            Picasso.get().load(socialList.get(position).get(1)).into(holder.imgLogo);
        } else {
            // GONE removes the logo's space, so a row without a logo collapses its text to the
            // left.
            holder.imgLogo.setVisibility(View.GONE);
        }


        if (!socialList.get(position).get(0).isEmpty() || socialList.get(position).get(0) != null) {
            holder.tvHeading.setText(socialList.get(position).get(0));
        } else {
            holder.tvHeading.setText("");
        }

        if (!socialList.get(position).get(2).isEmpty() || socialList.get(position).get(2) != null) {
            holder.tvWebsite.setText(socialList.get(position).get(2));
        } else {
            holder.tvWebsite.setText("");
        }


        // The click handler uses the position captured at bind time. This is correct because
        // filterList always triggers a full rebind.
        holder.llMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*calling Event here*/
                AppMainClass.getInstance().clickLogFirebaseEvent("19", getClass().getSimpleName(), "SocialList_"+socialList.get(position).get(0)+"_clicked");

                Intent intent = new Intent(activity, TwoFactorAuthGuideScreen.class);
                // The guide screen receives only the heading text, under the "heading" key.
                intent.putExtra("heading", socialList.get(position).get(0));
                activity.startActivity(intent);
            }
        });


    }

    /**
     * Copies the given rows into a new list, so later changes to the caller's list don't reach the
     * adapter until filterList is called again.
     */
    public void filterList(ArrayList<ArrayList<String>> filterList) {
        socialList = new ArrayList<>();
        socialList.addAll(filterList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return socialList.size();
    }

    public class SocialListViewHolder extends RecyclerView.ViewHolder {
        ImageView imgLogo;
        TextView tvHeading, tvWebsite;
        LinearLayout llMainLayout;

        public SocialListViewHolder(@NonNull View itemView) {
            super(itemView);
            imgLogo = itemView.findViewById(R.id.imgLogo);
            tvHeading = itemView.findViewById(R.id.tvHeading);
            tvWebsite = itemView.findViewById(R.id.tvWebsite);
            llMainLayout = itemView.findViewById(R.id.llMainLayout);
        }
    }
}
