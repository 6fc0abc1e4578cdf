/*
 * Shows each UPIApplicationInfo in the given list as one row with the installed app's icon and
 * name. A tap passes that app to the OnClickUpiApp callback, together with whether it is the final
 * row. The list is held as given, not copied, so a caller that changes it must notify the adapter.
 */
package com.fennotro.add_money.phonepe.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.R;
import com.phonepe.intent.sdk.api.UPIApplicationInfo;

import java.util.List;

/**
 * Lists the UPI apps that can pay; a tap hands the app on.
 */
public class UpiAppListAdapter extends RecyclerView.Adapter<UpiAppListAdapter.ViewHolder> {

    /**
     * isLast is true only for the row at the end of the list.
     */
    public interface OnClickUpiApp {
        void onClick(UPIApplicationInfo upiApplicationInfo, boolean isLast);
    }

    private final List<UPIApplicationInfo> apps;
    private final OnClickUpiApp onClickUpiApp;

    public UpiAppListAdapter(List<UPIApplicationInfo> apps, OnClickUpiApp onClickUpiApp) {
        this.apps = apps;
        this.onClickUpiApp = onClickUpiApp;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upi_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UPIApplicationInfo app = apps.get(position);
        holder.tvAppName.setText(app.getApplicationName());
        try {
            // The icon comes from the installed package; if the lookup fails the image is cleared,
            // so a reused row does not keep the previous app's icon.
            holder.ivAppLogo.setImageDrawable(holder.itemView.getContext().getPackageManager().getApplicationIcon(app.getPackageName()));
        } catch (Exception e) {
            holder.ivAppLogo.setImageDrawable(null);
        }
        // With three apps, the row at position 2 reports isLast as true, since 2 equals size 3
        // minus 1.
        holder.itemView.setOnClickListener(v -> onClickUpiApp.onClick(app, position == apps.size() - 1));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivAppLogo;
        final TextView tvAppName;

        ViewHolder(View view) {
            super(view);
            ivAppLogo = view.findViewById(R.id.ivAppLogo);
            tvAppName = view.findViewById(R.id.tvAppName);
        }
    }
}
