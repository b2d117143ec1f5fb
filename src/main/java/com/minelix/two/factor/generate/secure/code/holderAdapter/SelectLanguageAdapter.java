/*
 * Lists the available languages with a name, an icon, and a check mark on the selected one. The
 * selected index comes from the shared "pos" preference, with
 * LanguageSelectScreen.LanguageSelectPos as its default. A tap hands the row's position and its
 * three views to the listener, which can update the marks directly.
 */
package com.minelix.two.factor.generate.secure.code.holderAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.mainScreen.LanguageSelectScreen;
import com.minelix.two.factor.generate.secure.code.models.LanguageModel;

import java.util.ArrayList;

public class SelectLanguageAdapter extends RecyclerView.Adapter<SelectLanguageAdapter.LanguageViewHolder> {

    Activity activity;
    ArrayList<LanguageModel> languageArrayList;
    ItemClickListener clickListener;


    public SelectLanguageAdapter(Activity activity, ArrayList<LanguageModel> languageArrayList) {
        this.activity = activity;
        this.languageArrayList = languageArrayList;
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new LanguageViewHolder(activity.getLayoutInflater().inflate(R.layout.select_lng_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {

        holder.tvLanguage.setText(languageArrayList.get(position).getLngName());
        holder.ivLanguageIcon.setImageResource(languageArrayList.get(position).getLngIcon());

        // Both branches set visibility because recycled holders keep the state from their last
        // row. For example, if "pos" is 2, only the row at position 2 shows the mark.
        if (position == SharePrefUtil.getInstance().getInt("pos", LanguageSelectScreen.LanguageSelectPos)) {
            holder.ivSelectLanguage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE still takes up layout space, so unselected rows line up with the selected
            // one.
            holder.ivSelectLanguage.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return languageArrayList.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvLanguage = itemView.findViewById(R.id.tvLanguage);
        ImageView ivLanguageIcon = itemView.findViewById(R.id.ivLanguageIcon);
        ImageView ivSelectLanguage = itemView.findViewById(R.id.ivSelectLanguage);


        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // Passing the views lets the listener change this row's mark and text without
                // rebinding.
                clickListener.onClick(view, getAdapterPosition(), ivSelectLanguage, tvLanguage, ivLanguageIcon);
            }

        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position, ImageView ivSelectLanguage, TextView tvLanguage, ImageView ivLanguageIcon);
    }
}
