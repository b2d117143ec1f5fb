/*
 * Shows stored website entries in a RecyclerView and lets the user open or delete each one. Each
 * row shows the name's first letter as an avatar, the name, the description and today's day and
 * month. A tap starts WebsiteScreen in details mode with the entry's id. A long press opens a
 * confirmation dialog, and confirming removes the entry from the database service, then from the
 * list, then from the view. The list passed in is the one that gets mutated, so the caller sees
 * removals too.
 */
package com.minelix.two.factor.generate.secure.code.holderAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.mainScreen.WebsiteScreen;
import com.minelix.two.factor.generate.secure.code.models.WebsiteModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WebsiteAdapter extends RecyclerView.Adapter<WebsiteAdapter.ViewHolder> {
    Activity mActivity;
    List<WebsiteModel> websiteList;
    NoteWebsiteDbService noteWebsiteDbService;

    public WebsiteAdapter(Activity mActivity, List<WebsiteModel> websiteList, NoteWebsiteDbService noteWebsiteDbService) {
        this.mActivity = mActivity;
        this.websiteList = websiteList;
        this.noteWebsiteDbService = noteWebsiteDbService;
    }

    @NonNull
    @Override
    public WebsiteAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_web_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WebsiteAdapter.ViewHolder holder, int position) {
        WebsiteModel model = websiteList.get(position);
        // The name must have at least one character: charAt(0) on an empty name throws
        // StringIndexOutOfBoundsException and the row fails to bind.
        char firstletter = model.getStrName().charAt(0);
        holder.tvImage.setText(String.valueOf(firstletter));
        holder.tvWebsiteName.setText(model.getStrName());
        holder.tvDescription.setText(model.getDescription());
        // The date column is read from the clock at bind time, so a row that is rebound later can
        // show a newer date.
        holder.tvWebsiteDate.setText(getcurrentDateAndTime());
        holder.rlWebsite.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // the bound position goes stale once earlier rows are removed
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    DeleteWebsite(currentPosition);
                }
                return true;
            }
        });
        // The model is captured when the row is bound, so a tap opens the entry this holder was
        // last bound to.
        holder.rlWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, WebsiteScreen.class);
                intent.putExtra("type", "details");
                intent.putExtra("id", model.getId());
                mActivity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return websiteList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvWebsiteName, tvDescription, tvImage, tvWebsiteDate;
        RelativeLayout rlWebsite;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvWebsiteName = itemView.findViewById(R.id.tvWebsiteName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvImage = itemView.findViewById(R.id.tvImage);
            tvWebsiteDate = itemView.findViewById(R.id.tvWebsiteDate);
            rlWebsite = itemView.findViewById(R.id.rlWebsite);
        }
    }

    /**
     * Deletes in a fixed order: the database row first, then the list element, then the adapter
     * notification. A deleteWeb failure therefore leaves both the list and the view untouched; any
     * exception is printed and swallowed.
     */
    public void refreshAdapter(int position) {
        try {
            noteWebsiteDbService.deleteWeb(websiteList.get(position));
            websiteList.remove(position);
            notifyItemRemoved(position);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Formats the current time as a two-digit day, a space and the month abbreviation of the
     * default locale, with no year or time of day.
     */
    public String getcurrentDateAndTime() {
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
        return formatter.format(currentDate);
    }

    /**
     * Builds a title-less, cancelable dialog from delete_token_dialog, with a transparent window
     * background so only the layout's own drawing shows. The position is the one read at the long
     * press and is reused unchanged when Yes is tapped; No or back just close the dialog.
     */
    public void DeleteWebsite(int position) {
        final Dialog deleteItemDialog = new Dialog(mActivity);
        deleteItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteItemDialog.setContentView(R.layout.delete_token_dialog);
        deleteItemDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        deleteItemDialog.setCancelable(true);

        TextView tv_title = deleteItemDialog.findViewById(R.id.tv_title);
        tv_title.setText("Do You Want To Delete This WebSite?");

        TextView linNo = deleteItemDialog.findViewById(R.id.linNo);
        linNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItemDialog.dismiss();
            }
        });
        TextView linYes = deleteItemDialog.findViewById(R.id.linYes);
        linYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshAdapter already notifies the removal
                refreshAdapter(position);
                deleteItemDialog.dismiss();
            }
        });
        deleteItemDialog.show();
    }
}
