/*
 * Custom action bar that switches between a normal layout (title and edit button) and an edit
 * layout (cancel and done buttons) and reports each tap to a single listener. The constructor
 * inflates the layout into this view, sets it to fill its parent and binds the buttons. Edit
 * switches to the edit layout, and cancel or done switch back, each before calling the listener.
 */
package com.sellano.fitday.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellano.fitday.R;

import java.util.Locale;

public class ActionBarEdit extends LinearLayout implements View.OnClickListener {

    /**
     * Action Listener
     * 
     */
    public static interface OnActionEditListener {
        /**
         * When done action selected
         */
        public void onDone();

        /**
         * When cancel action selected
         */
        public void onCancel();

        /**
         * When edit action selected
         */
        public void onEdit();
    }

    private ImageButton btnEdit;

    private Button btnCancel;
    private Button btnDone;

    private LinearLayout layoutEdit;
    private RelativeLayout layoutNormal;
    private TextView textTitle;

    /**
     * Must be set before any button is tapped, because onClick calls it without a null check.
     */
    private OnActionEditListener mListener;

    /**
     * Edit actionbar customize layout
     * 
     * @param context {@link Context}
     */
    public ActionBarEdit(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_bar_edit_mode, this, true);
        // Fills the parent in both directions.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // Runs after inflating, because only then do the looked-up views exist.
        initComponents();
    }

    private void initComponents() {
        textTitle = (TextView) findViewById(R.id.text_title);
        layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
        layoutNormal = (RelativeLayout) findViewById(R.id.layout_normal);
        btnEdit = (ImageButton) findViewById(R.id.button_edit);
        btnCancel = (Button) findViewById(R.id.button_cancel);
        btnDone = (Button) findViewById(R.id.button_done);
        btnEdit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
    }

    /**
     * Show edit mode layout
     * 
     * @param editable boolean
     */
    public void editable(boolean editable) {
        // Only true changes anything: false leaves the current layout as it is, and no listener is
        // called either way.
        if (editable) {
            layoutEdit.setVisibility(View.VISIBLE);
            layoutNormal.setVisibility(View.GONE);
        }
    }

    /**
     * Set action bar title
     * 
     * @param title id of string resources
     */
    public void setActionTitle(int title) {
        // Titles are always shown in upper case, using the default locale's rules.
        textTitle.setText(getContext().getString(title).toUpperCase(Locale.getDefault()));
    }

    /**
     * Set action bar title
     * 
     * @param title {@link String}
     */
    public void setActionTitle(String title) {
        textTitle.setText(title.toUpperCase(Locale.getDefault()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The layout is switched before the listener runs, so the listener already sees the
            // new mode.
            case R.id.button_edit:
                layoutEdit.setVisibility(View.VISIBLE);
                layoutNormal.setVisibility(View.GONE);
                mListener.onEdit();
                break;
            case R.id.button_cancel:
                layoutEdit.setVisibility(View.GONE);
                layoutNormal.setVisibility(View.VISIBLE);
                mListener.onCancel();
                break;
            case R.id.button_done:
                layoutEdit.setVisibility(View.GONE);
                layoutNormal.setVisibility(View.VISIBLE);
                mListener.onDone();
                break;
            default:
                break;
        }
    }

    /**
     * Set on action listener
     * 
     * @param listener {@link OnActionEditListener}
     */
    public void setOnActionEditListener(OnActionEditListener listener) {
        mListener = listener;
    }
}
