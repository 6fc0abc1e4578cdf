/*
 * Shows a PAN application passed in as a serialized PanModal under the "panDetails" extra, and
 * opens its receipt PDF in an external app. onCreate reads the extra, builds the detail view and
 * hides the receipt button when there is no receipt. buildDetailView groups label/value pairs into
 * four sections and hands each group to addSection, which creates a card with a title and one row
 * per pair, using dpToPx for row padding.
 */
package com.fennotro.reports;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.pan.offline_pan.data.PanModal;

import java.util.ArrayList;
import java.util.List;

public class PanDetails extends AppCompatActivity {
    /**
     * Null when the extra is missing. In that case no sections are built, the button stays
     * visible, and tapping it shows the no-receipt toast.
     */
    PanModal pan;

    AppCompatButton btnViewReceipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pan_details);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.pan_application));

        pan = (PanModal) getIntent().getSerializableExtra("panDetails");

        btnViewReceipt = findViewById(R.id.btnViewReceipt);

        if (pan != null) {
            buildDetailView(pan);
            // Both an empty string and the literal text "null" count as no receipt.
            if (pan.getDocument2().equals("") || pan.getDocument2().equals("null")) {
                btnViewReceipt.setVisibility(View.GONE);
            }
        }

        ClickGuard.guard(btnViewReceipt);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onViewReceiptClick(View view) {

        // Only the empty string is checked here. The "null" case already hid the button in
        // onCreate; without the extra there is no receipt.
        if (pan != null && !pan.getDocument2().equals("")) {

            // The receipt URL is PAN_RECEIPT_PATH followed directly by document2.
            String pdfUrl = URLPaths.PAN_RECEIPT_PATH + pan.getDocument2();

            if (pdfUrl != null && !pdfUrl.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri pdfUri = Uri.parse(pdfUrl);
                // The application/pdf type limits the chooser to apps that handle PDFs.
                // FLAG_ACTIVITY_NO_HISTORY keeps the viewer from staying in the back stack.
                intent.setDataAndType(pdfUri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Intent chooser = Intent.createChooser(intent, "Open PDF");
                try {
                    PanDetails.this.startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    Global.showToast(PanDetails.this, ToastType.INFORMATION, getResources().getString(R.string.no_application_available_to_view_pdf));
                } catch (Exception ex) {
                    Global.showToast(PanDetails.this, ToastType.INFORMATION, ex.getMessage());
                }
            } else {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.no_reciept_found));
            }
        } else {
            Global.showToast(this, ToastType.INFORMATION, getResources().getString(R.string.no_reciept_found));
        }
    }

    /**
     * The order of the add calls is the display order. Sections are appended to the container
     * after whatever it already holds from the layout.
     */
    private void buildDetailView(PanModal pan) {
        LinearLayout container = findViewById(R.id.container);

        // PERSONAL DETAILS
        List<Pair<String, String>> personal = new ArrayList<>();
        personal.add(new Pair<>("Token", pan.getToken()));
        personal.add(new Pair<>("App Type", pan.getApp_type()));
        personal.add(new Pair<>("Application Date", pan.getApplication_date()));
        personal.add(new Pair<>("Acknowledgement No", pan.getAcknowledgement_no()));
        String panNumber = pan.getPan_number();
        // Only the PAN number has the literal "null" blanked. Every other field is shown exactly
        // as stored.
        if (panNumber.equals("null")) {
            panNumber = "";
        }
        personal.add(new Pair<>("PAN Number", panNumber));
        personal.add(new Pair<>("Applicant Category", pan.getApplicant_category()));
        personal.add(new Pair<>("Title", pan.getTitle()));
        personal.add(new Pair<>("First Name", pan.getFirst_name()));
        personal.add(new Pair<>("Middle Name", pan.getMiddle_name()));
        personal.add(new Pair<>("Last Name", pan.getLast_name()));
        personal.add(new Pair<>("Name on Card", pan.getName_on_card()));
        personal.add(new Pair<>("Name on Aadhaar", pan.getName_on_aadhaar()));
        personal.add(new Pair<>("Aadhaar Number", pan.getAadhaar_number()));
        personal.add(new Pair<>("Aadhaar Enrolment ID", pan.getAadhaar_enrolment_id()));
        personal.add(new Pair<>("Gender", pan.getGender()));
        personal.add(new Pair<>("Date of Birth", pan.getDate_of_birth()));
        personal.add(new Pair<>("Father's First Name", pan.getFather_first_name()));
        personal.add(new Pair<>("Father's Middle Name", pan.getFather_middle_name()));
        personal.add(new Pair<>("Father's Last Name", pan.getFather_last_name()));
        addSection(container, "Personal Details", personal);

        // ADDRESS DETAILS
        List<Pair<String, String>> address = new ArrayList<>();
        address.add(new Pair<>("Communication Address", pan.getCommunication_address()));
        address.add(new Pair<>("Office Name", pan.getOffice_name()));
        address.add(new Pair<>("Flat No", pan.getResi_flat_no()));
        address.add(new Pair<>("Premises", pan.getResi_premises()));
        address.add(new Pair<>("Street", pan.getResi_street()));
        address.add(new Pair<>("Taluka", pan.getResi_taluka()));
        address.add(new Pair<>("District", pan.getResi_district()));
        address.add(new Pair<>("State", pan.getResi_state()));
        address.add(new Pair<>("Pincode", pan.getResi_pincode()));
        addSection(container, "Address Details", address);

        // CONTACT DETAILS
        List<Pair<String, String>> contact = new ArrayList<>();
        contact.add(new Pair<>("STD Code", pan.getStd_code()));
        contact.add(new Pair<>("Mobile Number", pan.getMobile_number()));
        contact.add(new Pair<>("Email Address", pan.getEmail_address()));
        addSection(container, "Contact Details", contact);

        // OTHER DETAILS
        List<Pair<String, String>> other = new ArrayList<>();
        other.add(new Pair<>("Dispatch State ID", pan.getDispatch_state_id()));
        other.add(new Pair<>("Identity Proof", pan.getIdentity_proof()));
        other.add(new Pair<>("Address Proof", pan.getAddress_proof()));
        other.add(new Pair<>("Birth Date Proof", pan.getBirth_date_proof()));
        other.add(new Pair<>("Source of Income", pan.getSource_of_income()));
        other.add(new Pair<>("Profession Code", pan.getProfession_code()));
        other.add(new Pair<>("Registration Number", pan.getRegistration_number()));
        other.add(new Pair<>("Remark", pan.getRemark()));
        other.add(new Pair<>("Status", pan.getStatus()));
        other.add(new Pair<>("Created At", pan.getCreated_at()));
        addSection(container, "Other Details", other);
    }

    /**
     * Card margins, radius, elevation, layout padding and title padding use raw pixel values,
     * while row padding goes through dpToPx. On a density of 3, for example, a row's 2 dp becomes
     * 6 px, but the 24 padding stays 24 px.
     */
    private void addSection(LinearLayout parent, String title, List<Pair<String, String>> items) {
        CardView card = new CardView(this);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(5, 5, 5, 5);
        card.setLayoutParams(cardParams);
        card.setRadius(16);
        card.setCardElevation(8);
        card.setUseCompatPadding(true);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);

        // Title
        TextView tvTitle = new TextView(this);
        tvTitle.setText(title);
        tvTitle.setTextSize(19);
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setPadding(0, 0, 0, 16);
        layout.addView(tvTitle);

        for (Pair<String, String> item : items) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dpToPx(2), 0, dpToPx(2));

            TextView tvKey = new TextView(this);
            // Zero width with weight 1 on both the key and value views splits each row into equal
            // halves, whatever the text lengths.
            LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f); // Equal width
            tvKey.setLayoutParams(keyParams);
            tvKey.setText(item.first);

            TextView tvValue = new TextView(this);
            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f); // Equal width
            tvValue.setLayoutParams(valueParams);
            tvValue.setText(item.second);
            tvValue.setTypeface(null, Typeface.BOLD);
            // The value is bold and right-aligned inside its half, so values line up along the
            // card's right edge.
            tvValue.setGravity(Gravity.END); // Align value to right

            row.addView(tvKey);
            row.addView(tvValue);
            layout.addView(row);
        }

        card.addView(layout);
        parent.addView(card);
    }

    /**
     * applyDimension multiplies dp by the screen density, and the result is rounded. For example,
     * 2 dp at density 2.75 gives 5.5, which rounds to 6 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
