/*
 * Shows the user's referral code and reward terms and lets them share an invitation. onCreate asks
 * the server for the code. onResponse fills the text views, keeps the share message and image name
 * in fields, and shows the invite block only while the referral count is below the maximum.
 * Tapping refer builds a short Firebase dynamic link from the displayed code. sendInvitation then
 * loads the share image with Picasso, saves it as a local PNG and opens a share chooser with
 * image, message, code and link. Sharing therefore relies on onResponse having filled the code,
 * message and image name first.
 */
package com.fennotro.profile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.ValueType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn extends AppCompatActivity implements ServerResponseListener {

    /**
     * tvReferCode also serves as the source of the code used in the share link and share text.
     */
    private TextView tvMessage, tvMessage1, tvMessage2, tvMessage3, tvReferCode, tvReferMessage;
    private LinearLayout invite_layout;
    /**
     * Set in onResponse and read later by sendInvitation: the share message and the file name
     * appended to the refer image path.
     */
    private String textMessage = "", image = "";
    // Picasso holds targets only weakly, so the pending share target is kept here until it runs.
    private Target shareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvMessage = findViewById(R.id.tvMessage);
        tvMessage1 = findViewById(R.id.tvMessage1);
        tvMessage2 = findViewById(R.id.tvMessage2);
        tvMessage3 = findViewById(R.id.tvMessage3);
        tvReferCode = findViewById(R.id.tvReferCode);
        tvReferMessage = findViewById(R.id.tvReferMessage);
        invite_layout = findViewById(R.id.invite_layout);

        // This is the only message filled without the server reply, using the app name as its
        // argument.
        tvMessage1.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        // The activity passes itself as the ServerResponseListener, so the refer code reply
        // arrives in onResponse.
        new ServerRequest(this, this, URLPaths.GET_REFER_CODE, new HashMap<>(), this, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onReferNowClick(View view) {
        createLink();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // An error reply leaves every view at its layout default.
        if (!isError) {
            try {
                JSONObject responseObject = new JSONObject(response);
                String refer_code = responseObject.getString("refer_code");
                // An empty code shows a warning and calls finish(). finish() only schedules the
                // close, so the conditions below are still parsed and shown.
                if (refer_code.equals("")) {
                    Global.showToast(ReferAndEarn.this, ToastType.WARNING, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    tvReferCode.setText(refer_code);
                }

                // A missing key in any of these getString calls throws JSONException, which the
                // outer catch only logs, so views set so far stay and the rest keep their
                // defaults. Only is_flat_percent is optional and defaults to the FLAT value.
                JSONObject conditions = responseObject.getJSONObject("conditions");
                String max_refer = conditions.getString("max_refer");
                String minimum_amount = conditions.getString("minimum_amount");
                String refer_message = conditions.getString("refer_message");
                String refer_image = conditions.getString("refer_image");
                String cashback_amount = conditions.getString("cashback_amount");
                String is_flat_percent = ValueType.FLAT.toString();
                if (conditions.has("is_flat_percent")) {
                    is_flat_percent = conditions.getString("is_flat_percent");
                }

                textMessage = refer_message;
                image = refer_image;

                BigDecimal bcashback_amount;
                try {
                    // A non-numeric cashback amount falls back to zero instead of aborting the
                    // screen; the minimum amount below does the same.
                    bcashback_amount = new BigDecimal(cashback_amount);
                } catch (Exception e) {
                    bcashback_amount = BigDecimal.ZERO;
                }
                BigDecimal ppcashback_amount = bcashback_amount.stripTrailingZeros();

                BigDecimal bminimum_amount;
                try {
                    bminimum_amount = new BigDecimal(minimum_amount);
                } catch (Exception e) {
                    bminimum_amount = BigDecimal.ZERO;
                }
                BigDecimal ppminimum_amount = bminimum_amount.stripTrailingZeros();

                // stripTrailingZeros turns "50.00" into 5E+1, and toPlainString prints it as "50",
                // so whole amounts show without decimals or an exponent. "12.50" shows as "12.5".
                String amount = getResources().getString(R.string.rupee) + " " + ppcashback_amount.toPlainString();
                tvMessage.setText(getResources().getString(R.string.refer_msg_1, amount));

                tvMessage2.setText(getResources().getString(R.string.refer_msg_3, ppminimum_amount.toPlainString()));

                // Any value other than the FLAT string is treated as a percentage, e.g. cashback
                // "10.50" is shown as "10.5%".
                if (is_flat_percent.equals(ValueType.FLAT.toString())) {
                    tvMessage3.setText(getResources().getString(R.string.refer_msg_4, ppcashback_amount.toPlainString()));
                } else {
                    tvMessage3.setText(getResources().getString(R.string.refer_msg_7, ppcashback_amount.toPlainString() + "%"));
                }

                String refer_count = responseObject.getString("refer_count");
                int iMaxRefer, iRefer;
                try {
                    iMaxRefer = Integer.parseInt(max_refer);
                } catch (Exception e) {
                    iMaxRefer = 0;
                }
                try {
                    iRefer = Integer.parseInt(refer_count);
                } catch (Exception e) {
                    iRefer = 0;
                }

                // Max "5" with count "4" shows the invite block, while count "5" hides it.
                // Unparsable numbers become 0, so a non-numeric max_refer hides it for any
                // non-negative count.
                if (iRefer < iMaxRefer) {
                    invite_layout.setVisibility(View.VISIBLE);
                } else {
                    invite_layout.setVisibility(View.GONE);
                }

                // Uses the raw max_refer string rather than the parsed number, so the server's
                // text appears as sent.
                tvReferMessage.setText(getResources().getString(R.string.refer_msg_5) + " " + max_refer + " " + getResources().getString(R.string.refer_msg_6));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createLink() {
        // A non-cancelable progress dialog blocks input until the link task completes; both
        // callback branches dismiss it.
        final Dialog mDialog = new Dialog(ReferAndEarn.this);
        mDialog.setContentView(R.layout.progress_dialog);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();

        // The long link carries the code currently shown in tvReferCode, trimmed, as the referrer
        // query parameter.
        String link = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + tvReferCode.getText().toString().trim();
        // Shortens the link under the build's DYNAMIC_LINK prefix. The Android parameters name the
        // package that should open it and a minimum version. The listener is registered with this
        // activity, so it is removed when the activity stops.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix(BuildConfig.DYNAMIC_LINK)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.mohallashop")
                                .setMinimumVersion(4)
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(ReferAndEarn.this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // getResult is read only on success; a failed task shows an error toast
                        // and no share is attempted.
                        if (task.isSuccessful()) {
                            mDialog.dismiss();
                            Uri shortLink = task.getResult().getShortLink();
                            sendInvitation(shortLink.toString());
                        } else {
                            mDialog.dismiss();
                            Global.showToast(ReferAndEarn.this, ToastType.ERROR, getResources().getString(R.string.failed_to_create_referral_link));
                        }
                    }
                });
    }

    private void sendInvitation(String invitationLink) {
        try {
            // The image name comes from the last server reply.
            String image_url = URLPaths.REFER_IMAGE_PATH + image;
            Picasso.get().load(image_url).into(shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    shareTarget = null;
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // With message "Join us", code "AB12" and link L, the text becomes "Join us",
                    // a blank line, "REFERRAL CODE: AB12", a blank line, then L. The final trim
                    // drops the leading newline.
                    String text = "\n" + textMessage + "\n\n";
                    text += "REFERRAL CODE: " + tvReferCode.getText().toString().trim() + "\n\n";
                    text += invitationLink;
                    text = text.trim();
                    i.setType("image/*");
                    i.putExtra(Intent.EXTRA_TEXT, text);
                    // Attaches a content URI for the PNG saved by getLocalBitmapUri, and the read
                    // grant below lets the chosen app open it. If saving failed, the extra is
                    // null.
                    i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(i, "Share using"));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    shareTarget = null;
                    Global.showToast(ReferAndEarn.this, ToastType.ERROR, getResources().getString(R.string.failed_to_fetch_image));
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The current time in milliseconds is the name prefix and createTempFile adds a unique
            // suffix, so repeated shares never overwrite one another. The file goes into this
            // app's pictures folder on external storage.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // this directory. On IOException the method returns null.
            bmpUri = FileProvider.getUriForFile(this, "com.mohallashop.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

}
