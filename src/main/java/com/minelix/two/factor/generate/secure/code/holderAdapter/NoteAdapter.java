/*
 * Shows stored notes in a RecyclerView and lets the user open or delete each one. onBindViewHolder
 * fills each row's title and text and attaches two handlers. A tap starts NotesScreen with the
 * note's id. A long press opens a confirm dialog through NotesDelete, and confirming calls
 * refreshAdapter, which removes the note from the database service first and then from the
 * in-memory list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.mainScreen.NotesScreen;
import com.minelix.two.factor.generate.secure.code.models.NoteModel;

import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> {
    /**
     * Used as the dialog's owner and as the context for starting NotesScreen.
     */
    Activity activity;
    /**
     * Backing list that is shared with the caller; refreshAdapter removes items from this same
     * object.
     */
    List<NoteModel> modelNoteList;
    NoteWebsiteDbService noteWebsiteDbService;

    public NoteAdapter(Activity activity, List<NoteModel> modelNoteList, NoteWebsiteDbService noteWebsiteDbService) {
        this.activity = activity;
        this.modelNoteList = modelNoteList;
        this.noteWebsiteDbService = noteWebsiteDbService;
    }

    @Override
    public NoteAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_note_list_item, parent, false);
        return new NoteAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteAdapter.ViewHolder holder, int position) {
        // Only the text fields depend on the list, so the handlers below are attached whatever the
        // list holds.
        if (modelNoteList != null) {
            NoteModel modelNoteItem = modelNoteList.get(position);
            holder.tvNoteTitle.setText(modelNoteItem.getTitle());
            holder.tvNoteDes.setText(modelNoteItem.getText());
        }

        holder.llNote.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The position is read when the press happens, not taken from bind time, so a row
                // that moved after earlier deletions still deletes the right note.
                NotesDelete(holder.getAdapterPosition());
                return true;
            }
        });

        holder.llNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, NotesScreen.class);
                intent.putExtra("type", "details");
                // The id is looked up at tap time for the same reason, so the note that opens
                // matches the row as it now stands.
                intent.putExtra("id", modelNoteList.get(holder.getAdapterPosition()).getId());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The position is captured when the dialog opens, and the dialog uses it only if the user
     * confirms. Cancelling or tapping "No" leaves both the list and the database unchanged.
     */
    public void NotesDelete(int pos) {
        final Dialog deleteItemDialog = new Dialog(activity);
        deleteItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteItemDialog.setContentView(R.layout.delete_token_dialog);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        deleteItemDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteItemDialog.setCancelable(true);

        TextView tvTitle = deleteItemDialog.findViewById(R.id.tv_title);
        tvTitle.setText("Do You Want To Delete This Note?");

        TextView linNo = deleteItemDialog.findViewById(R.id.linNo);
        linNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteItemDialog.dismiss();
            }
        });

        TextView linYes = deleteItemDialog.findViewById(R.id.linYes);
        linYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // refreshAdapter already notifies the removal
                refreshAdapter(pos);
                deleteItemDialog.dismiss();
            }
        });

        deleteItemDialog.show();

    }


    @Override
    public int getItemCount() {
        return modelNoteList.size();
    }

    /**
     * Deletes from the database before touching the list, so a failure in deleteNotes leaves the
     * row on screen. An out-of-range position makes get throw, and the catch swallows that, so
     * nothing changes.
     */
    public void refreshAdapter(int pos) {
        try {
            noteWebsiteDbService.deleteNotes(modelNoteList.get(pos));
            modelNoteList.remove(pos);
            // notifyItemRemoved animates only this row and shifts the positions of the rows after
            // it. The next getItemCount then reports the smaller size.
            notifyItemRemoved(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNoteTitle, tvNoteDes;
        LinearLayout llNote;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvNoteTitle = itemView.findViewById(R.id.tvNoteTitle);
            tvNoteDes = itemView.findViewById(R.id.tvNoteDes);
            llNote = itemView.findViewById(R.id.llNote);
        }
    }
}
