/*
 * Builds and shows the add-money chooser, in which each payment option's visibility and message
 * come from the caller's arguments and each click closes the chooser and opens that option's
 * screen. One option first checks the user's KYC status and, if it is not verified, shows a bottom
 * sheet that leads to the profile screen.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.R;
import com.fennotro.add_money.AddMoney;
import com.fennotro.add_money.FundRequest;
import com.fennotro.add_money.SelectUPIApp;
import com.fennotro.add_money.bhojwal_gateway.BhojwalPayment;
import com.fennotro.add_money.phonepe.AddMoneyPhonePe;
import com.fennotro.add_money.tezgateway.TezGatewayPayment;
import com.fennotro.add_money.upigateway.UpiPayment;
import com.fennotro.profile.Profile;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import io.github.florent37.shapeofview.shapes.RoundRectView;

public class ShowAddMoneyDialog {

    /**
     * Each Boolean unboxes in an if, so all must be non-null; pp_intent and pp_intent_msg do not
     * affect what is shown and are only forwarded to the PhonePe screen.
     */
    public static void showAddMoneyMenu(Context context, Activity activity, Boolean is_upi_pay_visible, String upi_pay_msg, Boolean is_upi_intent_visible, String upi_intent_msg, Boolean is_pp_pay_visible, String pp_pay_msg, Boolean pp_intent, String pp_intent_msg, Boolean is_bhojwal_visible, String bhojwal_msg, Boolean upi_gateway, String upi_gateway_msg, Boolean is_tez_visible, String tez_intent_msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The layout is inflated with no parent because AlertDialog.Builder attaches it through
        // setView.
        View view = LayoutInflater.from(context).inflate(R.layout.add_money_dialog, null);
        builder.setView(view);

        RoundRectView upiPayment = view.findViewById(R.id.upi_layout);
        RoundRectView bankPayment = view.findViewById(R.id.bank_layout);
        RoundRectView upiIntent = view.findViewById(R.id.upi_apps_layout);
        RoundRectView phonePePaymentGateway = view.findViewById(R.id.phonepe_payment_gateway_layout);
        RoundRectView bhojwalGateway = view.findViewById(R.id.bhojwal_gateway_layout);
        RoundRectView upiGateway = view.findViewById(R.id.upi_gateway_layout);
        RoundRectView tezGateway = view.findViewById(R.id.tez_upi_gateway_layout);
        TextView upiPaymentMsg = view.findViewById(R.id.tvUPIMsg);
        TextView bankPaymentMsg = view.findViewById(R.id.tvBankMsg);
        TextView upiIntentMsg = view.findViewById(R.id.tvUPIAppMsg);
        TextView phonePePaymentGatewayMsg = view.findViewById(R.id.tvPhonePePaymentGatewayMsg);
        TextView bhojwalGatewayMsg = view.findViewById(R.id.tvBhojwalGatewayMsg);
        TextView upiGatewayMsg = view.findViewById(R.id.tvUPIGatewayMsg);
        TextView tezUPIMsg = view.findViewById(R.id.tvTezUPIGatewayMsg);

        // Messages are set even for options that are then hidden; the bank option's message view
        // is left as the layout defines it.
        upiPaymentMsg.setText(upi_pay_msg);
        upiIntentMsg.setText(upi_intent_msg);
        phonePePaymentGatewayMsg.setText(pp_pay_msg);
        bhojwalGatewayMsg.setText(bhojwal_msg);
        upiGatewayMsg.setText(upi_gateway_msg);
        tezUPIMsg.setText(tez_intent_msg);

        // GONE rather than INVISIBLE removes a hidden option's space, so the visible ones close
        // up; the bank option is always shown.
        if (is_upi_pay_visible) {
            upiPayment.setVisibility(View.VISIBLE);
        } else {
            upiPayment.setVisibility(View.GONE);
        }

        if (is_upi_intent_visible) {
            upiIntent.setVisibility(View.VISIBLE);
        } else {
            upiIntent.setVisibility(View.GONE);
        }

        if (is_pp_pay_visible) {
            phonePePaymentGateway.setVisibility(View.VISIBLE);
        } else {
            phonePePaymentGateway.setVisibility(View.GONE);
        }

        if (is_bhojwal_visible) {
            bhojwalGateway.setVisibility(View.VISIBLE);
        } else {
            bhojwalGateway.setVisibility(View.GONE);
        }

        if (upi_gateway) {
            upiGateway.setVisibility(View.VISIBLE);
        } else {
            upiGateway.setVisibility(View.GONE);
        }

        if (is_tez_visible) {
            tezGateway.setVisibility(View.VISIBLE);
        } else {
            tezGateway.setVisibility(View.GONE);
        }

        // The dialog is created before its window is touched, because getWindow() is only usable
        // on a built dialog.
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after show(), and each one dismisses the chooser before starting
        // its screen so it does not stay behind the new activity.
        upiPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, AddMoney.class);
                context.startActivity(intent);
            }
        });

        bankPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, FundRequest.class);
                context.startActivity(intent);
            }
        });

        upiIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, SelectUPIApp.class);
                context.startActivity(intent);
            }
        });

        // Only this option passes extras, forwarding the PhonePe flag and message exactly as
        // given.
        phonePePaymentGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, AddMoneyPhonePe.class);
                intent.putExtra("pp_intent", pp_intent);
                intent.putExtra("pp_intent_msg", pp_intent_msg);
                context.startActivity(intent);
            }
        });

        bhojwalGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The KYC check runs at click time on Global.user, which must be set, and compares
                // its status to KYCStatus.VERIFIED as a string; any other value leads to the
                // bottom sheet instead.
                if (Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                    Intent intent = new Intent(context, BhojwalPayment.class);
                    context.startActivity(intent);
                } else {
                    showKYCVerificationDialog(context, activity);
                }
            }
        });

        upiGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(context, UpiPayment.class);
                context.startActivity(intent);
            }
        });

        tezGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(context, TezGatewayPayment.class);
                context.startActivity(intent);
            }
        });

        // Only upiPayment, bankPayment and upiIntent are passed to ClickGuard here; the other four
        // options are not.
        ClickGuard.guard(upiPayment, new View[]{bankPayment, upiIntent});
    }

    /**
     * The bottom sheet is built on the activity while strings and the intent use the context; it
     * cannot be cancelled by tapping outside, so one of its two buttons must be used.
     */
    private static void showKYCVerificationDialog(Context context, Activity activity) {
        new BottomSheetMaterialDialog.Builder(activity)
                .setTitle(context.getResources().getString(R.string.kyc_not_verified))
                .setMessage(context.getResources().getString(R.string.qr_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // The is_qr_view extra is set to true for the Profile screen opened from
                        // this path.
                        Intent intent = new Intent(context, Profile.class);
                        intent.putExtra("is_qr_view", true);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).build().show();
    }
}
