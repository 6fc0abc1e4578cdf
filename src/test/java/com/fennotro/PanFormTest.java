/*
 * Robolectric tests for the offline PAN form. They send a complete new application to the backend
 * and find it in the report, try a photo that can't be read, follow the order in which the submit
 * checks fail, and show how a non-individual category changes the form. A gallery provider
 * registered before each test answers the picker. The helpers drive the form as a user would:
 * choose opens a dropdown and taps a row, type sets text, pick hands back a picked file for a
 * request code, fill completes every field except the files, and confirm submits and accepts the
 * dialog.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennotro.data.ServiceStatus;
import com.fennotro.pan.offline_pan.PanForm;
import com.fennotro.pan.offline_pan.data.PanModal;
import com.fennotro.reports.PanReport;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PanFormTest extends BackendTest {
    /**
     * The same authority DeviceFiles is registered under in gallery(), so every picked URI is
     * served by it.
     */
    private static final String PICKED = "content://picked.images/";

    @Before
    public void gallery() {
        // The provider, a MIME mapping for jpg and the media read permission let the form read
        // each picked file's name, size and type without asking the user.
        Robolectric.setupContentProvider(DeviceFiles.class, "picked.images");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * The form needs a ServiceStatus and the PAN type in its intent. It is ready once the category
     * dropdown has its adapter.
     */
    private PanForm open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanForm.class)
                .putExtra("ServiceStatus", new ServiceStatus("Offline PAN", true, "30", "", "4", "1", "0")).putExtra("PanType", type);
        PanForm form = Robolectric.buildActivity(PanForm.class, intent).setup().get();
        AutoCompleteTextView category = form.findViewById(R.id.txtAppCategory);
        waitFor(() -> category.getAdapter() != null);
        return form;
    }

    // as a finger does: a touch on the field opens its list, then a tap on the row
    private static void choose(PanForm form, int field, int position) {
        AutoCompleteTextView view = form.findViewById(field);
        // A touch down and up at one point opens the dropdown list, and the popup must then be
        // showing for a row to be chosen.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(view.isPopupShowing());
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // lays out the shown rows without drawing the popup, which is slow here
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // The row's text is read before the click, so after the click the field must show that
        // same text.
        String picked = list.getItemAtPosition(position).toString();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        assertEquals(picked, view.getText().toString());
    }

    private static void type(PanForm form, int field, String text) {
        ((TextView) form.findViewById(field)).setText(text);
    }

    /**
     * onSelectFileClick reads the request code from the view's tag as a string. The picker intent
     * must be ACTION_PICK, and its result carries a URI that DeviceFiles serves.
     */
    private static void pick(PanForm form, int requestCode, String name) {
        View picker = new View(form);
        picker.setTag(String.valueOf(requestCode));
        form.onSelectFileClick(picker);
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(PICKED + name)));
    }

    private void fill(PanForm form) {
        // The identity proof text appears only after a backend reply for the chosen category, so
        // fill waits for it before going on.
        choose(form, R.id.txtAppCategory, 0);
        waitFor(() -> ((TextView) form.findViewById(R.id.tvProofIdentity)).getText().length() > 0);
        choose(form, R.id.txtSalutations, 0);
        type(form, R.id.txtFirstName, "Asha");
        type(form, R.id.txtLastName, "Verma");
        type(form, R.id.txtAadhaarName, "Asha Verma");
        type(form, R.id.txtAadhaarNumber, "111122223333");
        choose(form, R.id.txtGender, 1);
        // Typed as day/month/year; the application sent to the backend holds it as 1995-08-12.
        type(form, R.id.txtBirthDate, "12/08/1995");
        type(form, R.id.txtFatherLastName, "Verma");
        type(form, R.id.txtMobileNumber, "9812345678");
        type(form, R.id.txtEmailID, "asha@example.com");
        for (int field : new int[]{R.id.txtFlatDoorNo, R.id.txtVillage, R.id.txtStreetPostOffice, R.id.txtArea, R.id.txtDistrict, R.id.txtState}) {
            type(form, field, "Pune");
        }
        type(form, R.id.txtPincode, "411001");
        choose(form, R.id.txtDispatchState, 0);
        choose(form, R.id.autoSourceIncome, 1);
    }

    private static void confirm(PanForm form) {
        form.onSubmitClick(null);
        clickInDialog(dev.shreyaspatil.MaterialDialog.R.id.button_positive);
    }

    @Test
    public void aCompleteNewPanApplicationIsSent() throws Exception {
        PanForm form = open("NEW PAN");
        TabHost tabs = form.findViewById(R.id.tabHost);
        tabs.setCurrentTab(3);
        assertEquals(form.getString(R.string.documents), tabs.getCurrentTabTag());
        assertEquals(View.VISIBLE, form.findViewById(R.id.sourceOfIncomeLayout).getVisibility());
        fill(form);
        // The name on the card is built in capitals from the first and last names, with two spaces
        // between them.
        assertEquals("ASHA  VERMA", ((EditText) form.findViewById(R.id.txtNameOnCard)).getText().toString());
        assertEquals("Aadhaar Card", ((TextView) form.findViewById(R.id.autoProofIdentity)).getText().toString());
        pick(form, 101, "photo.jpg");
        pick(form, 102, "sign.jpg");
        pick(form, 103, "front.jpg");
        pick(form, 104, "back.jpg");
        assertEquals("photo.jpg", ((TextView) form.findViewById(R.id.tvPassport)).getText().toString());
        // After the birth-date proof is chosen, 300 ms of real time pass so that work scheduled
        // after the choice can run. The dropdown still lists two proofs afterwards.
        choose(form, R.id.autoProofBirthDate, 1);
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(2, ((AutoCompleteTextView) form.findViewById(R.id.autoProofBirthDate)).getAdapter().getCount());

        confirm(form);
        waitFor(form::isFinishing);
        // On success the form finishes and toasts a token that starts with PAN. The last entry in
        // the backend's pan_applications is the one just sent.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Application submitted, token PAN"));
        JSONArray applications = backend.data().getJSONArray("pan_applications");
        JSONObject sent = applications.getJSONObject(applications.length() - 1);
        assertEquals("NEW", sent.getString("app_type"));
        assertEquals("1995-08-12", sent.getString("date_of_birth"));
        // Proof ids are sent rather than names: category row 0 gives identity proof 1, and
        // birth-date row 1 gives 4.
        assertEquals("1", sent.getString("identity_proof"));
        assertEquals("4", sent.getString("birth_date_proof"));

        // the report's details name what was picked
        PanReport report = Robolectric.buildActivity(PanReport.class).setup().get();
        // The report lists applications from the backend. The sent one is found by its token and
        // must name the category and the chosen source of income.
        ListView list = report.findViewById(R.id.lvPanTransactionList);
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PanModal details = (PanModal) list.getAdapter().getItem(i);
            if (details.getToken().equals(sent.getString("token"))) {
                assertEquals("Individual", details.getApplicant_category());
                assertEquals(((TextView) form.findViewById(R.id.autoSourceIncome)).getText().toString(), details.getSource_of_income());
                return;
            }
        }
        throw new AssertionError("not in the report");
    }

    @Test
    public void anUnreadablePhotoIsRefusedByTheServerAndTheFormStays() {
        PanForm form = open("NEW PAN");
        fill(form);
        // DeviceFiles can't open a name starting with broken, so the backend answers that the
        // photo is missing. The toast shows this, and the form stays open.
        pick(form, 101, "broken.jpg");
        pick(form, 102, "sign.jpg");
        pick(form, 103, "front.jpg");
        pick(form, 104, "back.jpg");
        confirm(form);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The passport photo is missing", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theChecksStopAtTheFirstProblem() {
        PanForm form = open("CORRECTION PAN");
        // A correction shows the old PAN field, and the submit checks look at it before anything
        // else.
        assertEquals(View.VISIBLE, form.findViewById(R.id.odlPanLayout).getVisibility());
        EditText oldPan = form.findViewById(R.id.txtOldPanNumber);
        form.onSubmitClick(null);
        assertEquals(form.getString(R.string.please_enter_pan_number), oldPan.getError().toString());
        oldPan.setText("BNZPS5678Q");
        form.onSubmitClick(null);
        // With the old PAN set, the next check is the category, which fails with a toast instead
        // of a field error.
        assertEquals(form.getString(R.string.please_select_applicant_category), ShadowToast.getTextOfLatestToast());

        fill(form);
        EditText mobile = form.findViewById(R.id.txtMobileNumber);
        // Ten digits starting with 1 are still refused as a mobile number, while 9812345678 passes
        // and moves the check on to the passport photo.
        mobile.setText("1234567890");
        form.onSubmitClick(null);
        assertEquals(form.getString(R.string.please_enter_mobile_number), mobile.getError().toString());
        mobile.setText("9812345678");
        form.onSubmitClick(null);
        assertEquals(form.getString(R.string.please_select_passport_photo), ShadowToast.getTextOfLatestToast());

        // DeviceFiles reports 600 kB for a name starting with big, which is over the 500 kb limit,
        // so the pick is refused with a toast.
        pick(form, 101, "big.jpg");
        assertEquals("File should be less than 500kb", ShadowToast.getTextOfLatestToast());
        pick(form, 101, "photo.jpg");
        pick(form, 102, "sign.jpg");
        pick(form, 103, "front.jpg");
        pick(form, 104, "back.jpg");
        form.onSubmitClick(null);
        // Even with all four files picked, the correction form still stops at the PAN card file.
        assertEquals(form.getString(R.string.please_select_pancard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNonIndividualCategoryHidesThePersonalFields() {
        PanForm form = open("NEW PAN");
        // Row 1 of the category list hides the first name and relabels the last name as name. Its
        // identity proof id is 5.
        choose(form, R.id.txtAppCategory, 1);
        TextInputLayout lastName = form.findViewById(R.id.layoutLastName);
        assertEquals(View.GONE, form.findViewById(R.id.layoutFirstName).getVisibility());
        assertEquals(form.getString(R.string.name), lastName.getHint().toString());
        waitFor(() -> ((TextView) form.findViewById(R.id.tvProofIdentity)).getText().length() > 0);
        assertEquals("5", ((TextView) form.findViewById(R.id.tvProofIdentity)).getText().toString());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Row 2 gets no documents from the backend: a toast says so, and no dialog is left
        // showing.
        choose(form, R.id.txtAppCategory, 2);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No documents are listed for this category", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
