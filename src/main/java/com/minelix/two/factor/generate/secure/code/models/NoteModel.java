package com.minelix.two.factor.generate.secure.code.models;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * One stored note: id, title, text and date. Serializable so a list of notes can be saved in
 * SharedPreferences before a restore. Two notes are equal when title and text match, so the
 * restore merge finds a note again even after the database gave it another id and date.
 */
public class NoteModel implements Serializable {

    int id;

    String title;

    String text;

    Date date;

    public NoteModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteModel)) return false;
        NoteModel noteModel = (NoteModel) o;
        return Objects.equals(title, noteModel.title) && Objects.equals(text, noteModel.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, text);
    }
}
