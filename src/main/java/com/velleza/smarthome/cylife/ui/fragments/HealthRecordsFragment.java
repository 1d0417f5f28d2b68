/*
 * Builds a scrolling column of two titled charts, then fetches the current user. On success it
 * loads that user's blood-pressure and weight records as two independent requests, so either may
 * finish first. Each load goes through a ChartCallback, which posts both the chart update and any
 * error toast to handler. Weight records are first turned into label/value points, with dates
 * formatted as "MM-dd". A failure to fetch the user is also shown as a toast and leaves both
 * charts empty.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.health.BpData;
import com.quavarel.mobile.sdk.health.HealthDataLoader;
import com.quavarel.mobile.sdk.health.WeightData;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;
import com.velleza.smarthome.cylife.widgets.HealthCurveView;
import com.velleza.smarthome.cylife.widgets.HealthGraphView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 健康记录: the user's blood pressure (bars) and weight (curve) as the health devices measured
 * them.
 */
public class HealthRecordsFragment extends BaseSmartHomeFragment {
    /**
     * These are created in onCreateView before any request starts, so the callbacks always find
     * them set.
     */
    private HealthGraphView bpGraph;
    private HealthCurveView weightCurve;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout charts = new LinearLayout(activity);
        charts.setOrientation(LinearLayout.VERTICAL);
        // Both charts are 220dp tall, converted to pixels once and shared.
        int height = DensityUtil.dp2px(activity, 220);
        bpGraph = new HealthGraphView(activity);
        weightCurve = new HealthCurveView(activity);
        addChart(charts, R.string.cy_blood_pressure, bpGraph, height);
        addChart(charts, R.string.cy_weight, weightCurve, height);
        // A ScrollView holds a single child, so both charts sit inside the vertical LinearLayout.
        ScrollView root = new ScrollView(activity);
        root.setBackgroundColor(0xffffffff);
        root.addView(charts);
        rootView = root;
        // The fetch starts while the view is still being built, and its results arrive later.
        UserManager.fetchUserInfo(new DataCallback<UserInfo>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(UserInfo user) {
                // The chart loads start straight from this callback. Only the UI work inside
                // ChartCallback is posted to handler.
                HealthDataLoader.loadBpData(user.getUserId(), new ChartCallback<BpData>() {
                    @Override
                    void show(List<BpData> records) {
                        bpGraph.setRecords(records);
                    }
                });
                HealthDataLoader.loadWeightData(user.getUserId(), new ChartCallback<WeightData>() {
                    @Override
                    void show(List<WeightData> records) {
                        // The date uses the default locale and time zone and drops the year; for
                        // example, a measurement on 3 March becomes "03-03", so records from
                        // different years share labels.
                        SimpleDateFormat fm = new SimpleDateFormat("MM-dd");
                        List<HealthCurveView.DataPoint> points = new ArrayList<>();
                        for (WeightData w : records) {
                            HealthCurveView.DataPoint p = new HealthCurveView.DataPoint();
                            p.label = fm.format(w.getMeasureTime());
                            p.value = w.getWeight();
                            points.add(p);
                        }
                        weightCurve.setData(points, false);
                    }
                });
            }

            @Override
            public void onError(final int code, final String message) {
                // Posted to handler like the chart updates, so the toast is shown from handler's
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.showToast(ErrorMessages.format(code, message));
                    }
                });
            }
        });
        return rootView;
    }

    /**
     * Adds a title padded 12dp on each side, followed by the chart at full width and the given
     * height.
     */
    private void addChart(LinearLayout charts, int titleRes, View chart, int height) {
        TextView title = new TextView(activity);
        title.setText(titleRes);
        int padding = DensityUtil.dp2px(activity, 12);
        title.setPadding(padding, padding, padding, padding);
        charts.addView(title);
        charts.addView(chart, ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The shared host title is reset each time this page becomes visible.
        if (!hidden && host != null)
            host.setTitle(R.string.lbl_cy_health);
    }

    /**
     * Shows the loaded records on the main thread, or the error.
     */
    private abstract class ChartCallback<T> implements DataCallback<List<T>> {
        /**
         * Runs on handler's thread with the list exactly as the loader delivered it.
         */
        abstract void show(List<T> records);

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(final List<T> records) {
            // records is final so the posted Runnable can carry it to the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(records);
                }
            });
        }

        @Override
        public void onError(final int code, final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    host.showToast(ErrorMessages.format(code, message));
                }
            });
        }
    }
}
