/*
 * Fills a list row for each Transaction with its number, amount, ID, date, operator and operator
 * image, and colours the status label by matching the status string. Tapping a row opens its
 * detail screen with the transaction and the report-view flag, and a dispute label, hidden by
 * default, opens the dispute screen for that transaction ID.
 */
package com.fennotro.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennotro.R;
import com.fennotro.reports.TransactionHistoryDetails;
import com.fennotro.settings.Dispute1;

import java.util.ArrayList;

/**
 * The list given to the constructor is the one ArrayAdapter counts, and getView reads from it by
 * position.
 */
public class TransactionAdapter extends ArrayAdapter<Transaction> {
    Context context;
    int resource;
    ArrayList<Transaction> list;
    Boolean isReportView;

    /**
     * The same list goes to super and to the field, so rows always read from the list the adapter
     * counts.
     */
    public TransactionAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Transaction> list, Boolean isReportView) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        this.list = list;
        this.isReportView = isReportView;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Declared final so the two click listeners can capture the transaction for this position.
        final Transaction trans;

        // Inflate resource
        final View viewTransaction = LayoutInflater.from(context).inflate(resource, null);

        // Declare Layout Components
        ImageView ivOperator = viewTransaction.findViewById(R.id.ivOperator);
        TextView tvStatus = viewTransaction.findViewById(R.id.tvStatus);
        TextView tvNumber = viewTransaction.findViewById(R.id.tvNumber);
        TextView tvAmount = viewTransaction.findViewById(R.id.tvAmount);
        TextView tvOperator = viewTransaction.findViewById(R.id.tvOperator);
        TextView tvDate = viewTransaction.findViewById(R.id.tvDate);
        TextView tvTransactionID = viewTransaction.findViewById(R.id.tvTransactionID);
        TextView tvDispute = viewTransaction.findViewById(R.id.tvDispute);

        // Set Visibility Of Disputed Button
        tvDispute.setVisibility(View.GONE);

        // Get Transaction Details
        trans = list.get(position);

        // Set Transaction Details
        tvNumber.setText(trans.getNumber());
        // Values are shown as the Transaction returns them, with no formatting here.
        tvAmount.setText(trans.getAmount());
        // The transaction ID is shown with a "Tx. ID " prefix, for example "Tx. ID 12345".
        tvTransactionID.setText("Tx. ID " + trans.getTransactionID());
        tvDate.setText(trans.getTransactionDateTime());
        tvOperator.setText(trans.getOperator());
        // The image URL is OPERATOR_IMAGE_PATH followed directly by the operator image name, with
        // no separator added.
        Global.loadImage(context, ivOperator, URLPaths.OPERATOR_IMAGE_PATH + trans.getOperatorImage());

        // Each of the five statuses sets the label text, text colour and background, and gives the
        // transaction ID the same colour; a status matching none of them keeps the layout's
        // defaults.
        if (trans.getStatus().equals(TransactionStatus.CONST_SUCCESS.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.green));
            tvStatus.setText(R.string.success);
            tvStatus.setBackground(context.getDrawable(R.drawable.green_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.green));
        } else if (trans.getStatus().equals(TransactionStatus.CONST_FAILED.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            tvStatus.setText(R.string.failed);
            tvStatus.setBackground(context.getDrawable(R.drawable.red_background));
            tvTransactionID.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
        } else if (trans.getStatus().equals(TransactionStatus.CONST_PENDING.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
            tvStatus.setText(R.string.pending);
            tvStatus.setBackground(context.getDrawable(R.drawable.yellow_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.yellow));
        } else if (trans.getStatus().equals(TransactionStatus.CONST_REFUND.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.blue));
            tvStatus.setText(R.string.refund);
            tvStatus.setBackground(context.getDrawable(R.drawable.blue_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.blue));
        } else if (trans.getStatus().equals(TransactionStatus.CONST_REQUEST.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.gray));
            tvStatus.setText(R.string.request);
            tvStatus.setBackground(context.getDrawable(R.drawable.gray_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // View Transaction Details
        viewTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener sits on the whole row, so a tap anywhere outside the dispute label
                // opens the details.
                Intent intent = new Intent(context, TransactionHistoryDetails.class);
                // The transaction at this position is captured when the row is built and is passed
                // whole to the detail screen.
                intent.putExtra("Transaction", trans);
                // The report-view flag given to the constructor is forwarded unchanged.
                intent.putExtra("isReportView", isReportView);
                context.startActivity(intent);
            }
        });

        // This listener only fires if tvDispute is made visible, since it is set to GONE when the
        // row is built.
        tvDispute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Dispute1.class);
                intent.putExtra("TransactionID", trans.getTransactionID());
                context.startActivity(intent);
            }
        });

        // The row and the dispute label are passed together to ClickGuard.
        ClickGuard.guard(viewTransaction, new View[]{tvDispute});

        return viewTransaction;
    }
}
