package com.sellano.fitday.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.sellano.fitday.FitdayApplication;
import com.sellano.fitday.R;
import com.sellano.fitday.communication.fitday.FitDay;

import java.util.Calendar;
import java.util.Date;

import org.springframework.social.connect.Connection;

/**
 * A log by month: a calendar above a list of the month's entries with a header per day. The month
 * shown is loaded when the view is made and whenever the calendar moves to another month; tapping a
 * day scrolls the list to that day's first row.
 */
public abstract class LogBaseFragment extends BaseFragment implements View.OnClickListener {

    /** An adapter of a log list that can tell where a day starts. */
    public interface LogAdapter {
        /** The position of the first row of that day, or -1. */
        int getPosition(Date date);
    }

    private static final String CALENDAR_TAG = "calendar";

    protected CaldroidFragment caldroidFragment;
    protected StickyListHeadersListView listSticky;
    protected TextView textEmpty;
    protected boolean isFirstTimeLoading = true;
    protected FitDay mFitDay;

    private View loadingBar;
    private int mDotRes;

    protected abstract void loadItems(Date date);

    protected abstract LogAdapter getAdapter();

    protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

    /** The drawable of the dot that marks the days with entries. */
    protected void setDayIndicatorDotColor(int drawableRes) {
        mDotRes = drawableRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_base, container, false);
        listSticky = (StickyListHeadersListView) view.findViewById(R.id.list_sticky);
        textEmpty = (TextView) view.findViewById(R.id.text_empty);
        loadingBar = view.findViewById(R.id.loading_bar);
        listSticky.setOnItemClickListener(getOnItemClickListener());

        Connection<FitDay> connection = ((FitdayApplication) getActivity().getApplicationContext())
                .getConnectionRepository().findPrimaryConnection(FitDay.class);
        mFitDay = connection != null ? connection.getApi() : null;

        if (caldroidFragment == null) {
            // restored with the fragment's state, or made here once
            caldroidFragment = (CaldroidFragment) getChildFragmentManager().findFragmentByTag(CALENDAR_TAG);
        }
        if (caldroidFragment == null) {
            caldroidFragment = new CaldroidFragment();
            getChildFragmentManager().beginTransaction().add(R.id.calendar_container, caldroidFragment, CALENDAR_TAG).commit();
        }
        caldroidFragment.setDayIndicatorDotColor(mDotRes);
        caldroidFragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                LogAdapter adapter = getAdapter();
                int position = adapter == null ? -1 : adapter.getPosition(date);
                if (position >= 0 && listSticky.getVisibility() == View.VISIBLE) {
                    listSticky.setSelection(position);
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.set(year, month - 1, 1);
                load(cal.getTime());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the month the calendar shows: the current one at first
        load(new Date(caldroidFragment.getCurrentDateTimeMiliseconds()));
    }

    private void load(Date date) {
        showLoadingProgressDialog();
        loadItems(date);
    }

    /** The first instant of date's month, in the default time zone. */
    protected long getMonthStart(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** The last millisecond of date's month, in the default time zone. */
    protected long getMonthEnd(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getMonthStart(date));
        cal.add(Calendar.MONTH, 1);
        return cal.getTimeInMillis() - 1;
    }

    protected boolean isTodayEmpty() {
        return !caldroidFragment.hasIndicatorDateToday();
    }

    protected void showLoadingProgressDialog() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissProgressDialog() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.INVISIBLE);
        }
    }

    /** No view of the base is clickable; subclasses that listen to their own views override it. */
    @Override
    public void onClick(View v) {
    }
}
