/*
 * Shows WifiInfo entries in a ListView whose adapter wraps the items list, so setAdater replaces
 * the contents and notifyDataSetChanged must follow before the rows redraw. update records the
 * SSID of the connected network, and a row whose SSID equals it gets a check mark. Tapping a row
 * closes the dialog and passes that row's SSID to the listener. Pull-to-refresh works only when
 * the context implements SwipeRefreshLayout.OnRefreshListener, while the separate progress bar is
 * driven by startLoadingView and stopLoadingView.
 */
package com.velleza.smartrobot.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.WifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks found; the one the phone is on is marked. Pulling the list down asks the
 * host (when it is a SwipeRefreshLayout.OnRefreshListener) to scan again.
 */
public class ListDialog extends Dialog {
    /**
     * The same list the adapter reads; it is changed only through setAdater.
     */
    private final List<WifiInfo> items = new ArrayList<>();
    private final ArrayAdapter<WifiInfo> adapter;
    private final TextView titleView;
    private final ProgressBar progressBar;
    private final SwipeRefreshLayout refreshLayout;
    /**
     * Connected SSID without quotes, or null, which marks no row.
     */
    private String currentSsid;

    public interface ItemClickListener {
        void onItem(String ssid);
    }

    public ListDialog(Context context, final ItemClickListener listener) {
        super(context);
        setContentView(R.layout.dialog_list);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        progressBar = (ProgressBar) findViewById(R.id.pb_dialog_loading);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_dialog_list);
        if (context instanceof SwipeRefreshLayout.OnRefreshListener) {
            final SwipeRefreshLayout.OnRefreshListener host = (SwipeRefreshLayout.OnRefreshListener) context;
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe spinner is stopped right away rather than left running through the
                    // scan.
                    refreshLayout.setRefreshing(false);
                    host.onRefresh();
                }
            });
        } else {
            // With no host to ask for a rescan, pulling down does nothing.
            refreshLayout.setEnabled(false);
        }
        ListView listView = (ListView) findViewById(R.id.lv_dialog_list);
        adapter = new ArrayAdapter<WifiInfo>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses simple_list_item_1's TextView but replaces its text, which would
                // otherwise be the WifiInfo's toString().
                TextView view = (TextView) super.getView(position, convertView, parent);
                String ssid = getItem(position).SSID;
                // currentSsid may be null, which marks nothing; when it is Home, a row for Home
                // reads "Home ✓".
                view.setText(ssid.equals(currentSsid) ? ssid + " \u2713" : ssid);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The SSID comes from items, the same list the row was drawn from.
                listener.onItem(items.get(position).SSID);
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        // Writes into the layout's own title view rather than the dialog's window title.
        titleView.setText(titleId);
    }

    public void startLoadingView() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stopLoadingView() {
        progressBar.setVisibility(View.GONE);
    }

    public void setAdater(List<WifiInfo> list) {
        items.clear();
        // A null list just empties the dialog; the elements are copied in, so later changes to the
        // caller's list are not seen.
        if (list != null) items.addAll(list);
    }

    /**
     * Marks the network the phone is connected to.
     */
    public void update(android.net.wifi.WifiInfo info) {
        // Android reports the SSID in double quotes when it decodes as UTF-8, so the quotes are
        // stripped before comparing it with the rows, turning "Home" into Home; only the mark
        // changes, and notifyDataSetChanged is needed to redraw.
        currentSsid = info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}
