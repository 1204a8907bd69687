/*
 * A home list row that shows a note's text and a thumbnail, filling a recycled view through a
 * ViewHolder cached in the view's tag.
 */
package com.sellano.fitday.ui.views.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.domain.Note;
import com.sellano.fitday.ui.adapter.HomeItemAdapter;
import com.sellano.fitday.ui.views.Row;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RowNote implements Row {

    private final Note note;

    public RowNote(Note note) {
        this.note = note;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_home_note, null);

            // Configure the view holder
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.text_note);
            holder.image = (ImageView) convertView.findViewById(R.id.image_row);

            convertView.setTag(holder);
        } else {
            // Get holder
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(note.getContent());

        // A remote image loads only when both the photo and its URL are present; otherwise the
        // bundled note thumbnail is set, which also replaces a picture left by an earlier binding.
        if (note.getPhoto() != null && note.getPhoto().getUrl() != null) {
            ImageLoader.getInstance().displayImage(note.getPhoto().getUrl(), holder.image);
        } else {
            holder.image.setImageResource(R.drawable.note_thumbnail);
        }

        return convertView;
    }

    @Override
    public int getViewType() {
        return HomeItemAdapter.RowType.NOTE.ordinal();
    }

    @Override
    public double getDate() {
        // Passes the note's own date through, widened to double.
        return note.getDate();
    }

    public Note getNote() {
        return note;
    }

    // View lookup cache
    static class ViewHolder {
        TextView title;
        ImageView image;
    }
}
