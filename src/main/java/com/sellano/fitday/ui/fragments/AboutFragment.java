/*
 * Shows the about screen, with the app's version name and code taken from Versioning.
 */
package com.sellano.fitday.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellano.fitday.R;
import com.sellano.fitday.utils.Versioning;

/**
 * About FitDay Mobile: the app's name and version (name, stage and code).
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SCREEN_NAME = "About Screen";
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // The text reads "Version <name> (<code>)", with the name trimmed of surrounding spaces.
        Versioning versioning = Versioning.getInstance();
        ((TextView) view.findViewById(R.id.text_version)).setText(
                "Version " + versioning.getVersionName().trim() + " (" + versioning.getVersionCode() + ")");
        return view;
    }
}
