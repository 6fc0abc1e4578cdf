/*
 * Shows the merchant's payment QR code for an amount the user enters, and lets them share or save
 * it as an image. Three server calls run as a chain through one listener: support details on
 * create, then the minimum amount, then QR generation once a valid amount is submitted in a
 * dialog. SERVER_REQUEST records which call was started last, and onResponse uses it to choose how
 * to parse the reply. Share and save draw the details layout into a bitmap, write it as a JPEG to
 * the shared Pictures folder, then send or open it.
 */
package com.fennotro.add_money.phonepe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonePeQR extends AppCompatActivity implements ServerResponseListener {

    /**
     * 1 means share and 2 means save and open; it is set before any permission request so
     * saveImage still knows the action after the permission callback.
     */
    private int btn_click = 0;
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;
    /**
     * Holds the request started last; onResponse reads it, so each new request must set it before
     * executing, and replies are only parsed correctly with one request in flight.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GENERATE_QR = 1, SUPPORT = 2, GET_MINIMUM_AMOUNT = 3;
    private ImageView ivQR;
    private LinearLayout buttonLayout, detailsLayout;
    private Bitmap bitmap;
    private TextView tvCompanyName, tvCustomerCare;
    /**
     * Amount dialog, created in the minimum-amount branch; the QR branch dismisses it, which
     * depends on that branch having run first.
     */
    AlertDialog dialog = null;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_pe_qr);

        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ivQR = findViewById(R.id.ivQR);
        buttonLayout = findViewById(R.id.buttonLayout);
        tvCompanyName = findViewById(R.id.tvCompanyName);
        tvCustomerCare = findViewById(R.id.tvCustomerCare);
        detailsLayout = findViewById(R.id.detailsLayout);

        tvCompanyName.setText(Global.user.getBusiness_name());
        // Share and save buttons stay hidden until a QR image has been decoded.
        buttonLayout.setVisibility(View.GONE);

        // First link of the chain; its reply triggers getMinimumAmount.
        SERVER_REQUEST = SUPPORT;
        HashMap<String, String> data = new HashMap<>();
        ServerRequest request = new ServerRequest(PhonePeQR.this, PhonePeQR.this, URLPaths.SUPPORT_URL, data, this, true);
        request.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GENERATE_QR) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than "1" toasts the server message and leaves the dialog
                    // open for another try.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String qr_data = dataObject.getString("qr_data");
                        // An empty qr_data leaves the dialog open and the buttons hidden; if the
                        // decoded bytes are not an image, BitmapFactory returns null and the view
                        // stays empty, so generateImage later does nothing.
                        if (!qr_data.equals("")) {
                            byte[] decodedString = Base64.decode(qr_data, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            ivQR.setImageBitmap(decodedByte);
                            buttonLayout.setVisibility(View.VISIBLE);

                            dialog.dismiss();
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Global.showToast(this, ToastType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SERVER_REQUEST.compareTo(SUPPORT) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String customer_care = object.getString("customer_support");

                    // Only the first of several comma-separated entries is shown, e.g. "111, 222"
                    // becomes "111".
                    if (customer_care.contains(",")) {
                        String[] parts = customer_care.split(",");
                        customer_care = parts[0].trim();
                    }
                    tvCustomerCare.setText(customer_care);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Called even when the support reply fails to parse, so the amount dialog always
                // follows.
                getMinimumAmount();
            } else if (SERVER_REQUEST.compareTo(GET_MINIMUM_AMOUNT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    BigDecimal min_amount;
                    try {
                        // A missing or non-numeric value falls back to zero, and then any positive
                        // amount is accepted.
                        min_amount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception ex) {
                        min_amount = BigDecimal.ZERO;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(PhonePeQR.this);
                    // Not cancelable, so the dialog is left only through Cancel, which also closes
                    // the screen, or by a successful QR reply.
                    builder.setCancelable(false);
                    builder.setTitle(R.string.enter_amount);

                    View amountView = LayoutInflater.from(this).inflate(R.layout.qr_amount_layout, null);
                    TextView txtUPIAmount = amountView.findViewById(R.id.txtUPIAmount);
                    TextView text1 = amountView.findViewById(R.id.text1);
                    TextView tvCancel = amountView.findViewById(R.id.tvCancel);
                    TextView tvGenerateQR = amountView.findViewById(R.id.tvGenerateQR);


                    // stripTrailingZeros with toPlainString turns "100.00" into "100" rather than
                    // "1E+2".
                    String MINIMUM_AMOUNT = min_amount.stripTrailingZeros().toPlainString();
                    text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));

                    builder.setView(amountView);
                    dialog = builder.create();

                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Copied to an effectively final local so the click listener can capture it.
                    BigDecimal finalMin_amount = min_amount;
                    tvGenerateQR.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BigDecimal amount;
                            try {
                                String strAmount = txtUPIAmount.getText().toString().trim();
                                amount = new BigDecimal(strAmount);
                            } catch (Exception ex) {
                                amount = BigDecimal.ZERO;
                            }
                            // Blank or unparsable input becomes zero and gets the enter-amount
                            // error; a positive amount under the minimum, e.g. 50 against 100,
                            // gets the minimum message.
                            if (amount.compareTo(BigDecimal.ZERO) <= 0) {
                                txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
                                txtUPIAmount.requestFocus();
                            } else if (amount.compareTo(finalMin_amount) < 0) {
                                txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
                                txtUPIAmount.requestFocus();
                            } else {
                                HashMap<String, String> data = new HashMap<>();
                                // The trimmed text, not the parsed BigDecimal, is what gets
                                // encrypted through Global.encrypt and sent.
                                data.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));

                                // Set before execute so the reply is routed to the QR branch.
                                SERVER_REQUEST = GENERATE_QR;
                                ServerRequest request = new ServerRequest(PhonePeQR.this, PhonePeQR.this, URLPaths.PHONEPE_QR, data, PhonePeQR.this, true);
                                request.execute();
                            }
                        }
                    });
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onShareClick(View view) {
        btn_click = 1;
        onButtonClick();
    }

    public void onSaveClick(View view) {
        btn_click = 2;
        onButtonClick();
    }

    private void onButtonClick() {
        // From Android 10 (Q) the image goes in through MediaStore, which needs no storage
        // permission, so it is generated directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            generateImage();
        } else {
            if (ContextCompat.checkSelfPermission(PhonePeQR.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(PhonePeQR.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(PhonePeQR.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                generateImage();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Only the first result, the write permission, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generateImage();
                } else {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
            }
        }
    }

    private void generateImage() {
        // Nothing happens until a QR has been loaded into the image view.
        if (ivQR.getDrawable() != null) {
            bitmap = loadBitmapFromView(detailsLayout, detailsLayout.getWidth(), detailsLayout.getHeight());
            saveImage(bitmap, getResources().getString(R.string.app_name) + " QR Code");
        }
    }

    private Bitmap loadBitmapFromView(View v, int width, int height) {
        // The bitmap matches the view's current size; drawing the view onto its canvas captures
        // the QR together with the surrounding details.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    private void saveImage(Bitmap finalBitmap, String image_name) {
        try {
            Uri uri = null;
            OutputStream fos = null;
            // On Q and later the image is inserted through MediaStore into Pictures and written
            // via the returned content URI; older versions write straight to the public Pictures
            // directory and expose the file through a FileProvider URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, image_name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                uri = imageUri;
            } else {
                String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                // Each save uses the same name, so FileOutputStream overwrites the earlier file.
                File file = new File(root, image_name + ".jpg");

                uri = FileProvider.getUriForFile(this, "com.mohallashop.fileprovider", file);
                fos = new FileOutputStream(file);
            }
            try {
                // JPEG at quality 100; the stream is closed in finally even if compression throws.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                Objects.requireNonNull(fos).close();
            }

            // A value of 1 shares; any other value, including the initial 0, opens the image.
            if (btn_click == 1) {
                shareImage(uri);
            } else {
                openImage(uri);
            }
        } catch (Exception e) {
            // Save failures are only logged, and nothing is shared or opened.
            e.printStackTrace();
        }
    }

    private void openImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/jpg");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The read grant lets the viewer app open the content or FileProvider URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Global.showToast(this, ToastType.INFORMATION, e.getMessage());
        }
    }

    private void shareImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The same read grant lets the receiving app read the stream URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    private void getMinimumAmount() {
        // Second link of the chain; its reply builds the amount dialog.
        SERVER_REQUEST = GET_MINIMUM_AMOUNT;
        HashMap<String, String> data = new HashMap<>();
        ServerRequest request = new ServerRequest(PhonePeQR.this, PhonePeQR.this, URLPaths.GET_MIN_AMOUNT, data, this, true);
        request.execute();
    }
}
