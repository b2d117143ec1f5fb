package com.minelix.two.factor.generate.secure.code.clickListener;

/**
 * Implemented by NotesScreen: switches between the create, edit and details note fragments.
 */
public interface NoteCreateEvent {
    void onNoteCreate();

    void onNoteEdit();

    void onNoteDetail();
}
