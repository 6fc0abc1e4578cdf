/*
 * Runs a four-tab application form for a new or a corrected card, with the mode chosen by the
 * "PanType" intent extra. On start it requests the pick-list data and fills the category, state,
 * income-source and profession dropdowns. Choosing a category sends a second request that fills
 * the three proof dropdowns. Both requests report to the single onResponse callback, and the
 * SERVER_RESPONSE tag decides which parser runs. Picked images are recorded in hidden TextViews.
 * After checkInput passes and the user confirms, PostRequest sends every field as one encrypted
 * JSON string with a hash, plus the images, in a multipart POST.
 */
package com.fennotro.pan.offline_pan;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.DataPart;
import com.fennotro.data.ErrorMessage;
import com.fennotro.data.Global;
import com.fennotro.data.PKDF2Hashing;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.VolleyMultipartRequest;
import com.fennotro.data.VolleySingleton;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both ServerRequest calls it makes, so onResponse has to work out from
 * SERVER_RESPONSE which request the reply belongs to.
 */
public class PanForm extends AppCompatActivity implements ServerResponseListener {

    /**
     * Each dropdown is paired with a TextView that stores the id of the chosen item, and that id
     * is what gets sent to the server. For example, picking the second salutation puts "2" in
     * tvSalutations while txtSalutations shows its label.
     */
    private AutoCompleteTextView txtSalutations;
    private TextView tvSalutations;
    private AutoCompleteTextView txtAppCategory, txtDispatchState;
    private TextView tvAppCategory, tvDispatchStateID;
    private AutoCompleteTextView txtGender, autoProofIdentity, autoProofOfAdd, autoProofBirthDate, autoSourceIncome;
    private TextInputEditText txtFirstName, txtMiddleName, txtLastName, txtNameOnCard, txtAadhaarName, txtAadhaarNumber, txtAadhaarEnrollmentId, txtBirthDate, txtFatherLastName, txtFatherFirstName, txtFatherMiddleName, txtMobileNumber, txtEmailID, txtFlatDoorNo, txtVillage, txtStreetPostOffice, txtArea, txtDistrict, txtState, txtPincode, txtRegNumber;
    private TextView tvGender, tvProofIdentity, tvProofOfAddress, tvDOBProof, tvSourceOfIncome;
    /**
     * Holds the four tabs (personal, address, other, documents), which are built in onCreate.
     */
    TabHost host;
    private Button btnSubmit;

    private ServiceStatus serviceStatus;
    /**
     * Only "NEW PAN" and "CORRECTION PAN" are compared against. onCreate and getParameters treat
     * any value other than "NEW PAN" as a correction, but checkInput applies its correction-only
     * checks only when the value is exactly "CORRECTION PAN".
     */
    private String PanType;
    /**
     * Tags the request most recently sent. onResponse sends the reply to parseInitResponse for
     * INIT_DATA (1) or to parsePanDocResponse for PAN_DOCUMENTS (2). The starting value 0 matches
     * neither, so a reply that arrives under it is ignored. The tag is changed just before each
     * request is executed.
     */
    private Integer SERVER_RESPONSE = 0;

    private final Integer INIT_DATA = 1;

    private final Integer PAN_DOCUMENTS = 2;

    /**
     * The tvUri* views are never added to the layout. They only hold the content URI string of
     * each picked image, which checkInput tests for emptiness and getByteData reads back when
     * uploading.
     */
    private TextView tvPassport , tvSignature , tvAadhaarFront ,  tvAadhaarBack , tvOtherDocument ,tvUriPassport, tvUriSignature, tvUriAadhaarFront, tvUriAadhaarBack,  tvUriOther , tvUriPancard  ;
    private TextInputEditText txtOfficeName;
    private RadioButton rbOfficeAddress , rbResidentAddress;
    /**
     * proffesionCodeLayout, sourceOfIncomeLayout, layoutRegNumber, odlPanLayout and
     * layoutPancardImage are shown or hidden depending on the form mode and the selections made.
     */
    private TextInputLayout tvOfficeName , proffesionCodeLayout , sourceOfIncomeLayout , layoutRegNumber , odlPanLayout;
    private LinearLayout layoutPancardImage;
    /**
     * These wrappers hold the fields that setFieldsEditable shows only for category id "1".
     */
    private TextInputLayout layoutFirstName, layoutMiddleName, layoutAadhaarName, layoutAadhaarNumber, layoutAadhaarEnrolmentId, layoutGender, layoutFatherLastName, layoutFatherFirstName, layoutFatherMiddleName, layoutLastName, layoutDobProof , layoutSolutations ;
    private AutoCompleteTextView autoProfessionCode;
    private TextView tvProfessionCode;
    private TextInputEditText txtOldPanNumber;
    TextView tvPanCard;
    /**
     * Pairs a server id with a display label. Because toString returns the label, ArrayAdapter
     * shows the label in the list and AutoCompleteTextView writes the label into the field after a
     * pick, while the listeners copy id into the paired hidden TextView.
     */
    private class AdapterObject {
        private String id;

        private String name;

        public AdapterObject (String id , String name){
            this.id = id;
            this.name = name;
        }

        @NonNull
        @Override
        public String toString() {
            // ArrayAdapter renders each row with this text, and AutoCompleteTextView converts a
            // selection to text with it too.
            return name;
        }
    }
    /**
     * These are the request codes passed to the picker. They are matched again in
     * onActivityResult.
     */
    final int RC_PASSPORT  = 101 ,RC_SIGNATURE = 102 , RC_AADHAAR_FRONT = 103 , RC_AADHAAR_BACK = 104 , RC_OTHER_DOCUMENT = 105 , RC_PANCARD = 106;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pan_form);

        // Turns on the up arrow. A press on it is handled by onSupportNavigateUp.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // Reads the "ServiceStatus" extra only when it is present; otherwise the field stays null.
        if (intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
        }

        if (intent.hasExtra("PanType")) {
            // The title set here is read back in onSubmitClick to title the confirmation sheet.
            PanType = intent.getStringExtra("PanType");
            getSupportActionBar().setTitle(PanType);
        }


        host = findViewById(R.id.tabHost);
        // setup() has to run before addTab when the TabHost comes from findViewById rather than a
        // TabActivity, or adding tabs fails.
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec(getResources().getString(R.string.personal));
        // Every tab spec points at a container already present in activity_pan_form and uses a
        // custom indicator view made by getTabView.
        spec.setContent(R.id.tab1);
        spec.setIndicator(getTabView(getResources().getString(R.string.personal)));
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getTabView(getResources().getString(R.string.address)));
        host.addTab(spec);

        //Tab 3
        spec = host.newTabSpec(getResources().getString(R.string.other));
        spec.setContent(R.id.tab3);
        spec.setIndicator(getTabView(getResources().getString(R.string.other)));
        host.addTab(spec);

        //Tab 4
        spec = host.newTabSpec(getResources().getString(R.string.documents));
        spec.setContent(R.id.tab4);
        spec.setIndicator(getTabView(getResources().getString(R.string.documents)));
        host.addTab(spec);

        txtSalutations = findViewById(R.id.txtSalutations);
        tvSalutations = findViewById(R.id.tvSalutations);
        txtAppCategory = findViewById(R.id.txtAppCategory);
        txtDispatchState = findViewById(R.id.txtDispatchState);
        tvAppCategory = findViewById(R.id.tvAppCategory);
        tvDispatchStateID = findViewById(R.id.tvDispatchStateID);
        txtGender = findViewById(R.id.txtGender);
        autoProofIdentity = findViewById(R.id.autoProofIdentity);
        autoProofOfAdd = findViewById(R.id.autoProofOfAdd);
        autoProofBirthDate = findViewById(R.id.autoProofBirthDate);
        autoSourceIncome = findViewById(R.id.autoSourceIncome);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtMiddleName = findViewById(R.id.txtMiddleName);
        txtLastName = findViewById(R.id.txtLastName);
        txtNameOnCard = findViewById(R.id.txtNameOnCard);
        txtAadhaarName = findViewById(R.id.txtAadhaarName);
        txtAadhaarNumber = findViewById(R.id.txtAadhaarNumber);
        txtAadhaarEnrollmentId = findViewById(R.id.txtAadhaarEnrollmentId);
        txtBirthDate = findViewById(R.id.txtBirthDate);
        txtFatherLastName = findViewById(R.id.txtFatherLastName);
        txtFatherFirstName = findViewById(R.id.txtFatherFirstName);
        txtFatherMiddleName = findViewById(R.id.txtFatherMiddleName);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtEmailID = findViewById(R.id.txtEmailID);
        txtFlatDoorNo = findViewById(R.id.txtFlatDoorNo);
        txtVillage = findViewById(R.id.txtVillage);
        txtStreetPostOffice = findViewById(R.id.txtStreetPostOffice);
        txtArea = findViewById(R.id.txtArea);
        txtDistrict = findViewById(R.id.txtDistrict);
        txtState = findViewById(R.id.txtState);
        txtPincode = findViewById(R.id.txtPincode);
        txtRegNumber = findViewById(R.id.txtRegNumber);
        tvGender = findViewById(R.id.tvGender);
        tvProofIdentity = findViewById(R.id.tvProofIdentity);
        tvProofOfAddress = findViewById(R.id.tvProofOfAddress);
        tvDOBProof = findViewById(R.id.tvDOBProof);
        tvSourceOfIncome = findViewById(R.id.tvSourceOfIncome);
        tvPassport = findViewById(R.id.tvPassport);
        tvSignature = findViewById(R.id.tvSignature);
        tvAadhaarFront = findViewById(R.id.tvAadhaarFront);
        tvAadhaarBack = findViewById(R.id.tvAadhaarBack);
        tvOtherDocument = findViewById(R.id.tvOtherDocument);
        btnSubmit = findViewById(R.id.btnSubmit);
        txtOfficeName = findViewById(R.id.txtOfficeName);
        rbOfficeAddress = findViewById(R.id.rbOfficeAddress);
        rbResidentAddress = findViewById(R.id.rbResidentAddress);
        tvOfficeName = findViewById(R.id.tvOfficeName);
        autoProfessionCode = findViewById(R.id.autoProfessionCode);
        tvProfessionCode = findViewById(R.id.tvProfessionCode);
        proffesionCodeLayout = findViewById(R.id.proffesionCodeLayout);
        sourceOfIncomeLayout = findViewById(R.id.sourceOfIncomeLayout);
        layoutRegNumber = findViewById(R.id.layoutRegNumber);
        odlPanLayout = findViewById(R.id.odlPanLayout);
        layoutPancardImage = findViewById(R.id.layoutPancardImage);
        layoutFirstName = findViewById(R.id.layoutFirstName);
        layoutMiddleName = findViewById(R.id.layoutMiddleName);
        layoutAadhaarName = findViewById(R.id.layoutAadhaarName);
        layoutAadhaarNumber = findViewById(R.id.layoutAadhaarNumber);
        layoutAadhaarEnrolmentId= findViewById(R.id.layoutAadhaarEnrolmentId);
        layoutGender= findViewById(R.id.layoutGender);
        layoutFatherLastName = findViewById(R.id.layoutFatherLastName);
        layoutFatherFirstName = findViewById(R.id.layoutFatherFirstName);
        layoutFatherMiddleName = findViewById(R.id.layoutFatherMiddleName);
        layoutLastName = findViewById(R.id.layoutLastName);
        layoutDobProof = findViewById(R.id.layoutDobProof);
        layoutSolutations = findViewById(R.id.layoutSolutations);
        tvPanCard = findViewById(R.id.tvPanCard);
        txtOldPanNumber = findViewById(R.id.txtOldPanNumber);

        // Hidden holders for the URIs of the selected documents
        tvUriPassport = new TextView(this);
        tvUriSignature = new TextView(this);
        tvUriAadhaarFront = new TextView(this);
        tvUriAadhaarBack = new TextView(this);
        tvUriOther = new TextView(this);
        tvUriPancard = new TextView(this);

        // A new application shows the income-source and registration-number fields. Any other mode
        // shows the old-number field and the card-image picker instead.
        if (PanType.equals("NEW PAN")) {
            sourceOfIncomeLayout.setVisibility(View.VISIBLE);
            layoutRegNumber.setVisibility(View.VISIBLE);
        } else {
            odlPanLayout.setVisibility(View.VISIBLE);
            layoutPancardImage.setVisibility(View.VISIBLE);
        }

        final List<AdapterObject> salutationsList = new ArrayList<>();
        // Salutation ids are "1" to "3", in the order the labels are listed.
        salutationsList.add(new AdapterObject("1", getResources().getString(R.string.shri)));
        salutationsList.add(new AdapterObject("2", getResources().getString(R.string.smt)));
        salutationsList.add(new AdapterObject("3", getResources().getString(R.string.kumari)));

        // list_item is the row layout and txt is the TextView inside it that receives each
        // object's toString().
        ArrayAdapter<AdapterObject> salutationsAdapter = new ArrayAdapter<>(PanForm.this, R.layout.list_item, R.id.txt, salutationsList);
        txtSalutations.setAdapter(salutationsAdapter);
        txtSalutations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the id of the clicked row into the hidden holder; getParameters sends it
                // as "title".
                tvSalutations.setText(salutationsList.get(position).id);
            }
        });

        final List<AdapterObject> genderList = new ArrayList<>();
        // Gender ids follow the same "1" to "3" pattern as salutations and end up in tvGender.
        genderList.add(new AdapterObject("1", getResources().getString(R.string.male)));
        genderList.add(new AdapterObject("2", getResources().getString(R.string.female)));
        genderList.add(new AdapterObject("3", getResources().getString(R.string.other)));

        ArrayAdapter<AdapterObject> genderAdapter = new ArrayAdapter<>(PanForm.this, R.layout.list_item, R.id.txt, genderList);
        txtGender.setAdapter(genderAdapter);
        txtGender.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvGender.setText(genderList.get(position).id);
            }
        });

        // Reads categoryAdapter when the click happens, not when the listener is registered. The
        // field is set in parseInitResponse, and before that the dropdown has no adapter and so no
        // rows to click. Each pick stores the id and asks the server for that category's proof
        // lists.
        txtAppCategory.setOnItemClickListener((parent, view, position, id) -> {
            AdapterObject selectedObj = categoryAdapter.getItem(position);
            if (selectedObj != null) {
                String selectedId = selectedObj.id;
                tvAppCategory.setText(selectedId);

                // Set before execute so that the reply is sent to parsePanDocResponse instead of
                // the init parser.
                SERVER_RESPONSE = PAN_DOCUMENTS;
                HashMap<String, String> parameters = new HashMap<>();
                // The category id is sent encrypted with Global.encrypt, in the same way as the
                // other values this screen sends.
                parameters.put("category_id", Global.encrypt(selectedId));

                ServerRequest request = new ServerRequest(PanForm.this, PanForm.this, URLPaths.GET_PAN_DOCUMENT_LIST,
                        parameters, PanForm.this, true);
                request.execute();
                // Category "1" shows the individual fields; any other id hides them and turns the
                // last-name field into a single name field.
                setFieldsEditable(selectedId.equals("1"));
            }
        });

        txtDispatchState.setOnItemClickListener((parent, view, position, id) -> {
            // stateAdapter is also set in parseInitResponse, so this lookup relies on the init
            // reply having arrived.
            AdapterObject selectedObj = stateAdapter.getItem(position);
            if (selectedObj != null) {
                tvDispatchStateID.setText(selectedObj.id);
            }
        });

        // A tap on the birth-date field opens the date picker rather than letting the user type a
        // date.
        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBirthDateClick();
            }
        });

        // Source-of-income id "4" reveals the profession-code field; any other choice hides it
        // again. Hiding it leaves an earlier profession pick in tvProfessionCode, and
        // getParameters still sends that value.
        autoSourceIncome.setOnItemClickListener((parent, view, position, id) -> {
            AdapterObject selectedObj = sourceOfIncomeAdapter.getItem(position);
            if (selectedObj != null) {
                tvSourceOfIncome.setText(selectedObj.id);
                if (selectedObj.id.equals("4")) {
                    proffesionCodeLayout.setVisibility(View.VISIBLE);
                } else {
                    proffesionCodeLayout.setVisibility(View.GONE);
                }
            }
        });

        autoProfessionCode.setOnItemClickListener((parent, view, position, id) -> {
            // professionCodeAdapter is filled from the "profession_code" object in the init reply.
            AdapterObject selectedObj = professionCodeAdapter.getItem(position);
            if (selectedObj != null) {
                tvProfessionCode.setText(selectedObj.id);
            }
        });

        // Both radio listeners react only to b == true. When one radio is checked, the other one's
        // unchecked event is ignored, so the office-name field's visibility follows whichever
        // radio is selected.
        rbResidentAddress.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                tvOfficeName.setVisibility(View.GONE);
            }
        });

        rbOfficeAddress.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                tvOfficeName.setVisibility(View.VISIBLE);
            }
        });

        // Rebuilds the name on the card whenever the first, middle or last name changes, which
        // overwrites any manual edit of txtNameOnCard. For example, "ab", "" and "cd" give "ab
        // cd", and trimming plus upper-casing turns that into "AB  CD", with two spaces in the
        // middle because trim only removes spaces at the ends.
        TextWatcher nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getText turns a null Editable into "", so the string joins below never include
                // "null".
                String firstName = getText(txtFirstName);
                String middleName = getText(txtMiddleName);
                String lastName = getText(txtLastName);

                String combined = firstName + " " + middleName + " " + lastName;
                combined = combined.trim().toUpperCase();

                txtNameOnCard.setText(combined);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // The same watcher instance is attached to all three fields, so editing any one of them
        // recomputes the whole name.
        txtFirstName.addTextChangedListener(nameWatcher);
        txtMiddleName.addTextChangedListener(nameWatcher);
        txtLastName.addTextChangedListener(nameWatcher);

        ClickGuard.guard(btnSubmit, new View[]{txtBirthDate});

        // The tag is set before the first request so that its reply is parsed by
        // parseInitResponse. GET_PAN_DATA is sent with an empty parameter map.
        SERVER_RESPONSE = INIT_DATA;
        HashMap<String, String> parameters = new HashMap<>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_PAN_DATA, parameters, this, true);
        request.execute();

    }
    /**
     * All four adapters are null until parseInitResponse succeeds. The dropdown listeners in
     * onCreate read them when a click happens.
     */
    private ArrayAdapter<AdapterObject> categoryAdapter;
    private ArrayAdapter<AdapterObject> stateAdapter;
    private ArrayAdapter<AdapterObject> sourceOfIncomeAdapter;
    private ArrayAdapter<AdapterObject> professionCodeAdapter;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Shows or hides the fields that apply only to category "1" and reshapes the last-name field
     * to match. When the extra fields are visible, it keeps its left margin and is labelled "last
     * name"; otherwise it loses the margin and is labelled as the full name.
     */
    private void setFieldsEditable(boolean isEditable) {
        TextInputLayout[] fields = new TextInputLayout[]{
                layoutFirstName, layoutMiddleName, layoutAadhaarName, layoutAadhaarNumber,
                layoutAadhaarEnrolmentId, layoutFatherFirstName, layoutFatherMiddleName,
                layoutFatherLastName, layoutSolutations, layoutGender, layoutDobProof
        };

        for (TextInputLayout field : fields) {
            field.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutLastName.getLayoutParams();
        // Converts 10dp to pixels for the current screen; at a density of 2.0 this gives 20
        // pixels.
        int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        if (isEditable) {
            // Only the left margin changes; the top, right and bottom margins are kept as they
            // are.
            params.setMargins(marginPixels, params.topMargin, params.rightMargin, params.bottomMargin);
            layoutLastName.setHint(getResources().getString(R.string.last_name));
        } else {
            params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);
            layoutLastName.setHint(getResources().getString(R.string.name));
        }

        // The changed params are set again so that the view is laid out with the new margin.
        layoutLastName.setLayoutParams(params);
    }


    /**
     * Inflates the custom_tab indicator with no parent and sets its label; it is used once for
     * each of the four tabs.
     */
    private View getTabView(String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tv = view.findViewById(R.id.tabText);
        tv.setText(title);
        return view;
    }

    /**
     * Returns "" when the field's Editable is null, so callers can concatenate the result without
     * checking.
     */
    private String getText(TextInputEditText edtText) {
        if (edtText.getText() != null) {
            return edtText.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Stores the request code for the document slot being picked, taken from the tapped view's
     * tag. It lasts through the permission prompt, so openFileManager can still use it after
     * onRequestPermissionsResult.
     */
    int requestCodeClicked = -1;

    public void onSelectFileClick(View view) {
        // The view's tag has to be an integer string matching an RC_* value, such as "102" for the
        // signature; otherwise parseInt throws.
        requestCodeClicked = Integer.parseInt(view.getTag().toString());
        checkPermissions();
    }

    /**
     * Asks for image-read access before opening the picker: READ_MEDIA_IMAGES on API 33 and
     * higher, READ_EXTERNAL_STORAGE below that. Both rationale branches make the same request. If
     * access is already granted, the picker opens straight away.
     */
    private void checkPermissions() {
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } else {
            openFileManager();
        }
    }

    /**
     * This request code comes back in onRequestPermissionsResult to identify this prompt.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 7844;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFileManager();
                } else {
                    Global.showToast(this, ToastType.WARNING,
                            getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Opens the gallery picker for external images and passes the stored slot code as the request
     * code, so that onActivityResult can route the result.
     */
    private void openFileManager() {
        Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(imageIntent, requestCodeClicked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && intent != null) {
            Uri uri = intent.getData();
            try (Cursor returnCursor = getContentResolver().query(uri, null, null, null, null)) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                // The first row of the cursor describes the picked item; the display name and size
                // are read from it.
                returnCursor.moveToFirst();
                String fileName = returnCursor.getString(nameIndex);
                String uriString = uri.toString();
                long fileSize = returnCursor.getLong(sizeIndex);

                // The integer division rounds down. 512999 bytes gives 500, which is accepted,
                // while 513024 bytes gives 501, which is rejected. The slot is left unchanged when
                // the file is rejected.
                if ((fileSize / 1024) > 500) {
                    Global.showToast(this, ToastType.ERROR, "File should be less than 500kb");
                    return;
                }

                // Each case sets the visible file name and the hidden URI together, and checkInput
                // and getByteData depend on the hidden URI.
                switch (requestCode) {
                    case RC_PASSPORT:
                        tvPassport.setText(fileName);
                        tvUriPassport.setText(uriString);
                        break;
                    case RC_SIGNATURE:
                        tvSignature.setText(fileName);
                        tvUriSignature.setText(uriString);
                        break;
                    case RC_AADHAAR_FRONT:
                        tvAadhaarFront.setText(fileName);
                        tvUriAadhaarFront.setText(uriString);
                        break;
                    case RC_AADHAAR_BACK:
                        tvAadhaarBack.setText(fileName);
                        tvUriAadhaarBack.setText(uriString);
                        break;
                    case RC_OTHER_DOCUMENT:
                        tvOtherDocument.setText(fileName);
                        tvUriOther.setText(uriString);
                        break;
                    case RC_PANCARD:
                        tvPanCard.setText(fileName);
                        tvUriPancard.setText(uriString);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onSubmitClick(View view) {
        // Validation runs first, and the confirmation sheet opens only if every check passes.
        if (checkInput()) {
            BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getSupportActionBar().getTitle().toString())
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_proceed))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // Creating PostRequest shows the progress dialog from its constructor,
                            // and execute() then queues the upload.
                            new PostRequest().execute();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build();

            mBottomSheetDialog.show();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(INIT_DATA) == 0) {
                parseInitResponse(response);
            } else if(SERVER_RESPONSE.compareTo(PAN_DOCUMENTS) == 0){
                parsePanDocResponse(response);
            }
        }
    }

    /**
     * Fills the identity, address and birth-date proof dropdowns from the category's document
     * lists, each read as an array of {id, name}. Each list's first entry is preselected so that
     * its hidden id holder is not empty. A status other than "1" shows the server's message, and
     * any parse error shows a generic error toast.
     */
    private void parsePanDocResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if (status.equals("1")) {
                List<AdapterObject> identity_proofs = new ArrayList<>();
                List<AdapterObject> address_proofs = new ArrayList<>();
                List<AdapterObject> dob_proofs = new ArrayList<>();

                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray identity_proof = data.getJSONArray("identity_proofs");
                for (int i = 0; i < identity_proof.length(); i++) {
                    JSONObject obj = identity_proof.getJSONObject(i);
                    identity_proofs.add(new AdapterObject(obj.getString("id"), obj.getString("name")));
                }
                ArrayAdapter<AdapterObject> autoProofIdentityAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, identity_proofs);
                autoProofIdentity.setAdapter(autoProofIdentityAdapter);

                // Preselecting the first entry matters because checkInput rejects an empty
                // tvProofIdentity or tvProofOfAddress. An empty list leaves the earlier label and
                // id as they were.
                if (!identity_proofs.isEmpty()) {
                    AdapterObject firstIdentity = identity_proofs.get(0);
                    // Passing false as the filter argument sets the text without filtering, so the
                    // dropdown list does not pop up.
                    autoProofIdentity.setText(firstIdentity.name, false);
                    tvProofIdentity.setText(firstIdentity.id);
                }

                // A new listener replaces the old one on every category change, so it always reads
                // from the adapter that was just built.
                autoProofIdentity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the row from the adapter attached to the dropdown, which is the
                        // list built in this call.
                        AdapterObject selectedObj = (AdapterObject) parent.getItemAtPosition(position);
                        tvProofIdentity.setText(selectedObj.id);
                    }
                });

                JSONArray address_proof = data.getJSONArray("address_proofs");
                for (int i = 0; i < address_proof.length(); i++) {
                    JSONObject obj = address_proof.getJSONObject(i);
                    address_proofs.add(new AdapterObject(obj.getString("id"), obj.getString("name")));
                }
                ArrayAdapter<AdapterObject> autoProofOfAddAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, address_proofs);
                autoProofOfAdd.setAdapter(autoProofOfAddAdapter);

                if (!address_proofs.isEmpty()) {
                    AdapterObject firstAddress = address_proofs.get(0);
                    autoProofOfAdd.setText(firstAddress.name, false);
                    tvProofOfAddress.setText(firstAddress.id);
                }

                autoProofOfAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AdapterObject selectedObj = (AdapterObject) parent.getItemAtPosition(position);
                        tvProofOfAddress.setText(selectedObj.id);
                    }
                });


                JSONArray dob_proof = data.getJSONArray("dob_proofs");
                for (int i = 0; i < dob_proof.length(); i++) {
                    JSONObject obj = dob_proof.getJSONObject(i);
                    dob_proofs.add(new AdapterObject(obj.getString("id"), obj.getString("name")));
                }
                ArrayAdapter<AdapterObject> autoDobProofAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, dob_proofs);
                autoProofBirthDate.setAdapter(autoDobProofAdapter);

                if (!dob_proofs.isEmpty()) {
                    AdapterObject firstDob = dob_proofs.get(0);
                    autoProofBirthDate.setText(firstDob.name, false);
                    tvDOBProof.setText(firstDob.id);
                }

                autoProofBirthDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AdapterObject selectedObj = (AdapterObject) parent.getItemAtPosition(position);
                        // The label is written back explicitly and the id is stored for
                        // birth_date_proof.
                        autoProofBirthDate.setText(selectedObj.name, false);
                        tvDOBProof.setText(selectedObj.id);
                    }
                });

            }
            else {
                // The server's message is shown as it is when the status is anything other than
                // "1".
                String message = jsonObject.getString("message");
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.something_went_wrong));
        }
    }

    private void parseInitResponse(String response) {
        // Builds the four adapters that onCreate's listeners depend on. A status other than "1"
        // does nothing, so the adapters stay null and the dropdowns stay empty.
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if (status.equals("1")) {
                JSONObject data = jsonObject.getJSONObject("data");

                JSONObject categories = data.getJSONObject("categories");
                // An empty JSON object makes names() return null. The exception is then caught and
                // reported, and the lists after this point are never set.
                JSONArray keys_of_categories = categories.names();
                // Each key of the categories object is the id and its value is the label; category
                // "1" is the one that shows the individual fields.
                List<AdapterObject> category_list = new ArrayList<>();
                for (int i = 0; i < keys_of_categories.length(); i++) {
                    String key = keys_of_categories.getString(i);
                    String value = categories.getString(key);
                    category_list.add(new AdapterObject(key, value));
                }
                categoryAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, category_list);
                txtAppCategory.setAdapter(categoryAdapter);

                // States come as an array of {id, name} objects rather than as a keyed object.
                JSONArray state_array = data.getJSONArray("state");
                List<AdapterObject> state_list = new ArrayList<>();
                for (int i = 0; i < state_array.length(); i++) {
                    JSONObject stateObj = state_array.getJSONObject(i);
                    state_list.add(new AdapterObject(stateObj.getString("id"), stateObj.getString("name")));
                }
                stateAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, state_list);
                txtDispatchState.setAdapter(stateAdapter);

                // The key is read exactly as it is spelled here, so it has to match the server
                // reply character for character.
                JSONObject source_of_income = data.getJSONObject("soruce_of_income");
                JSONArray keys_of_source_of_income = source_of_income.names();
                List<AdapterObject> source_of_income_list = new ArrayList<>();
                for (int i = 0; i < keys_of_source_of_income.length(); i++) {
                    String key = keys_of_source_of_income.getString(i);
                    String value = source_of_income.getString(key);
                    source_of_income_list.add(new AdapterObject(key, value));
                }
                sourceOfIncomeAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, source_of_income_list);
                autoSourceIncome.setAdapter(sourceOfIncomeAdapter);

                // The profession codes are read as key/label pairs in the same way as categories
                // and income sources.
                JSONObject profession_code = data.getJSONObject("profession_code");
                JSONArray keys_of_profession_code = profession_code.names();
                List<AdapterObject> profession_code_list = new ArrayList<>();
                for (int i = 0; i < keys_of_profession_code.length(); i++) {
                    String key = keys_of_profession_code.getString(i);
                    String value = profession_code.getString(key);
                    profession_code_list.add(new AdapterObject(key, value));
                }
                professionCodeAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, profession_code_list);
                autoProfessionCode.setAdapter(professionCodeAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Opens a date picker that starts on the date already in the field, or on today when the field
     * is empty or cannot be read as dd/MM/yyyy, and does not allow dates after today.
     */
    private void onBirthDateClick() {
        Calendar calendar = Calendar.getInstance();

        if (!txtBirthDate.getText().toString().trim().equals("")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy")
                        .parse(txtBirthDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            calendar.setTime(date);
        }


        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Date date;
                        try {
                            date = new SimpleDateFormat("dd/MM/yyyy")
                                    .parse(day + "/" + (month + 1) + "/" + year);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            date = new Date();
                        }
                        String selectedDate = new SimpleDateFormat("dd/MM/yyyy")
                                .format(date);

                        txtBirthDate.setText(selectedDate);
                    }
                }, year, month, day);
        // Capping the picker at the current time keeps future birth dates from being chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Walks through the checks in a fixed order and stops at the first failure, so only one error
     * is shown each time. Fields marked "category 1" are required only for that category, because
     * setFieldsEditable hides them for the others. All the checks from email onward are nested
     * inside the mobile-number check, and the final else reports a bad mobile number.
     */
    private boolean checkInput() {
        boolean isValid = false;
        String category = tvAppCategory.getText().toString().trim();
        // These first two checks apply only to a correction: the old number must be present and
        // must pass Global.validatePanNumber.
        if(PanType.equals("CORRECTION PAN")&& txtOldPanNumber.getText().toString().trim().equals("")){
            txtOldPanNumber.setError(getResources().getString(R.string.please_enter_pan_number));
            txtOldPanNumber.requestFocus();
        }
       else  if(PanType.equals("CORRECTION PAN")&&  !Global.validatePanNumber(txtOldPanNumber.getText().toString().trim())){
            txtOldPanNumber.setError(getResources().getString(R.string.please_enter_valid_pan_number));
            txtOldPanNumber.requestFocus();
        }
        else if (txtAppCategory.getText().toString().trim().equals("")){
            Global.showToast(this, ToastType.WARNING, getString(R.string.please_select_applicant_category));
        }
        else if (category.equals("1") && txtSalutations.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getString(R.string.please_select_salutation));
        }
        else if (txtLastName.getText().toString().trim().equals("")) {
            txtLastName.setError(getString(R.string.please_enter_last_name));
            txtLastName.requestFocus();
        }else if (txtNameOnCard.getText().toString().trim().equals("")) {
            txtNameOnCard.setError("Please enter the name on card");
            txtNameOnCard.requestFocus();
        }
        else if (category.equals("1") && txtAadhaarName.getText().toString().trim().equals("")) {
            txtAadhaarName.setError(getString(R.string.please_enter_aadhaar_name));
            txtAadhaarName.requestFocus();
        }
        else if (category.equals("1") && txtAadhaarNumber.getText().toString().trim().equals("")) {
            txtAadhaarNumber.setError(getString(R.string.please_enter_aadhaar_number));
            txtAadhaarNumber.requestFocus();
        }
        else if (category.equals("1") && txtGender.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getString(R.string.please_select_gender));
        } else if (txtBirthDate.getText().toString().trim().equals("")) {
            txtBirthDate.setError(getString(R.string.please_enter_date));
            txtBirthDate.requestFocus();
        } else if (category.equals("1") && txtFatherLastName.getText().toString().trim().equals("")) {
            txtFatherLastName.setError(getString(R.string.please_enter_father_last_name));
            txtFatherLastName.requestFocus();
        } else if(txtMobileNumber.getText().toString().trim().length()==10 && Global.validateMobileNumber(txtMobileNumber.getText().toString().trim())) {
            if (txtEmailID.getText().toString().trim().equals("")) {
                txtEmailID.setError(getString(R.string.please_enter_email_id));
                txtEmailID.requestFocus();
            } else if (!txtEmailID.getText().toString().trim().equals("") && !Patterns.EMAIL_ADDRESS.matcher(txtEmailID.getText().toString().trim()).matches()) {
                txtEmailID.setError(getResources().getString(R.string.please_enter_valid_email_id));
                txtEmailID.requestFocus();
            } else if (txtFlatDoorNo.getText().toString().trim().equals("")) {
                txtFlatDoorNo.setError(getString(R.string.this_field_is_required));
                txtFlatDoorNo.requestFocus();
            } else if (txtVillage.getText().toString().trim().equals("")) {
                txtVillage.setError(getString(R.string.this_field_is_required));
                txtVillage.requestFocus();
            } else if (txtStreetPostOffice.getText().toString().trim().equals("")) {
                txtStreetPostOffice.setError(getString(R.string.this_field_is_required));
                txtStreetPostOffice.requestFocus();
            } else if (txtArea.getText().toString().trim().equals("")) {
                txtArea.setError(getString(R.string.this_field_is_required));
                txtArea.requestFocus();
            } else if (txtDistrict.getText().toString().trim().equals("")) {
                txtDistrict.setError(getString(R.string.this_field_is_required));
                txtDistrict.requestFocus();
            } else if (txtState.getText().toString().trim().equals("")) {
                txtState.setError(getString(R.string.please_enter_state));
                txtState.requestFocus();
            } else if (txtPincode.getText().toString().trim().equals("")) {
                txtPincode.setError(getString(R.string.please_enter_pincode));
                txtPincode.requestFocus();
            } else if (rbOfficeAddress.isChecked() && txtOfficeName.getText().toString().trim().equals("")) {
                txtOfficeName.setError(getString(R.string.this_field_is_required));
                txtOfficeName.requestFocus();
            }
            else if (tvDispatchStateID.getText().toString().trim().equals("")) {
                Global.showToast(this, ToastType.WARNING, getString(R.string.this_field_is_required));
            }
            else if (tvProofIdentity.getText().toString().trim().equals("")) {
                Global.showToast(this, ToastType.WARNING, getString(R.string.this_field_is_required));
            }
            else if (tvProofOfAddress.getText().toString().trim().equals("")) {
                Global.showToast(this, ToastType.WARNING, getString(R.string.this_field_is_required));
            }
            else if (category.equals("1") && tvDOBProof.getText().toString().trim().equals("")) {
                Global.showToast(this, ToastType.WARNING, getString(R.string.this_field_is_required));
            }
            else if (tvUriPassport.getText().toString().trim().equals("")) {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_passport_photo));
            } else if (tvUriSignature.getText().toString().trim().equals("")) {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_signature));
            } else if (tvUriAadhaarFront.getText().toString().trim().equals("")) {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_aadhaar_front));
            } else if (tvUriAadhaarBack.getText().toString().trim().equals("")) {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_aadhaar_back));
            } else if(PanType.equals("CORRECTION PAN") && tvUriPancard.getText().toString().trim().equals("")){
                 Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_pancard));
        }
            else {
                isValid = true;
            }
        } else {
            txtMobileNumber.setError(getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
        }
        return isValid;
    }

    /**
     * Handles one submission: the constructor shows a blocking progress dialog, execute() queues
     * the multipart upload, and both callbacks dismiss the dialog before handling the result.
     */
    private class PostRequest {

        public PostRequest() {
            showProgressDialog();
        }

        Dialog dialog;

        /**
         * The dialog is built on first use with the progress layout, cannot be cancelled, and has
         * a transparent window background so that only the layout content is visible.
         */
        private void showProgressDialog() {
            if (dialog == null) {
                dialog = new Dialog(PanForm.this);
                dialog.setContentView(R.layout.progress_dialog);

                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }

            dialog.show();
        }

        /**
         * Dismisses only when the dialog is showing, and errors thrown by dismiss are printed
         * instead of being passed on.
         */
        private void dismissProgressDialog() {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void execute() {
            // Both form modes post to NEW_PAN_APPLICATION; the mode is told apart by app_type and
            // operator_code inside the encrypted payload.
            VolleyMultipartRequest uploadRequest = new VolleyMultipartRequest(Request.Method.POST, URLPaths.NEW_PAN_APPLICATION, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    dismissProgressDialog();
                    // The body is decoded with the platform's default charset before decryption.
                    String responseBody = new String(response.data);
                    // A null result from Global.decrypt means the body could not be decrypted, and
                    // that case is handled by the final else branch.
                    String decryptedResponse = Global.decrypt(responseBody);
                    if (decryptedResponse != null) {
                        // Plain-text status codes are compared against ResponseCodes values first;
                        // a JSON reply is parsed only when none of them match.
                        if (decryptedResponse.equals(ResponseCodes.INVALID_API_KEY.toString()) || decryptedResponse.equals(ResponseCodes.INVALID_HASH.toString())) {
                            Global.showToast(PanForm.this, ToastType.WARNING, getResources().getString(R.string.invalid_request));
                        } else if (decryptedResponse.equals(ResponseCodes.SOMETHING_WENT_WRONG.toString())) {
                            Global.showToast(PanForm.this, ToastType.WARNING, getResources().getString(R.string.something_went_wrong));
                        } else if (decryptedResponse.equals(ResponseCodes.SESSION_TIMED_OUT.toString())) {
                            // A session timeout opens the PIN screen without closing this form, so
                            // the user can come back to the filled-in fields.
                            Intent intent = new Intent(PanForm.this, EnterPIN.class);
                            startActivity(intent);
                        } else if (decryptedResponse.equals(ResponseCodes.INVALID_PASSWORD.toString())) {
                            Global.showToast(PanForm.this, ToastType.WARNING, getResources().getString(R.string.invalid_password));
                            Global.logout(PanForm.this);
                        } else if (decryptedResponse.equals(ResponseCodes.CUSTOMER_DEACTIVE.toString())) {
                            Global.showToast(PanForm.this, ToastType.WARNING,
                                    getResources().getString(R.string.your_account_has_been_deactivated));
                            Global.logout(PanForm.this);
                        } else if (decryptedResponse.equals(ResponseCodes.LOGOUT.toString())) {
                            Global.logout(PanForm.this);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(decryptedResponse);
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");

                                // Status "1" shows the server's message and closes the form; any
                                // other status keeps the form open so it can be corrected and sent
                                // again.
                                if (status.equals("1")) {
                                    Global.showToast(PanForm.this, ToastType.SUCCESS, message);
                                    finish();
                                } else {
                                    Global.showToast(PanForm.this, ToastType.WARNING, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Global.showToast(PanForm.this, ToastType.WARNING, getResources().getString(R.string.no_response));
                            }
                        }
                    } else {
                        // Records the endpoint and the raw body in Crashlytics together with a
                        // non-fatal exception, then shows an error sheet whose two buttons both
                        // just close it.
                        FirebaseCrashlytics.getInstance().log(URLPaths.NEW_PAN_APPLICATION);
                        FirebaseCrashlytics.getInstance().log(responseBody);
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

                        new BottomSheetMaterialDialog.Builder(PanForm.this)
                                .setTitle(getResources().getString(R.string.error))
                                .setMessage(getResources().getString(R.string.error_msg))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .build().show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors and HTTP errors are passed to ErrorMessage along with the
                    // endpoint path.
                    dismissProgressDialog();
                    ErrorMessage.displayErrorMessage(PanForm.this, error, URLPaths.NEW_PAN_APPLICATION);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return getParameters();
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    addImage(params, "passport_photo", tvUriPassport);
                    addImage(params, "sign_photo", tvUriSignature);
                    addImage(params, "aadhaar_front", tvUriAadhaarFront);
                    addImage(params, "aadhaar_back", tvUriAadhaarBack);
                    addImage(params, "other_image", tvUriOther);
                    // TextView.length() gives the length of the stored URI text, so zero means no
                    // card image was picked.
                    if(tvUriPancard.length()>0){addImage(params, "pan_image", tvUriPancard);}

                    return params;
                }

                // Adds a file part under key only when Global returns the bytes, the MIME type and
                // the extension for the URI. Otherwise that key is left out and the request still
                // goes ahead. A part's file name has the form "sign_photo_<current millis>.jpg".
                private void addImage(Map<String, DataPart> params, String key, TextView uriView) {
                    Uri uri = Uri.parse(uriView.getText().toString().trim());
                    if (uri != null) {
                        byte[] imageData = Global.getByteArrayFromUri(PanForm.this, uri);
                        String mimeType = Global.getMimeTypeFromUri(PanForm.this, uri);
                        String imageExtension = Global.getExtensionFromUri(PanForm.this, uri);
                        if (imageData != null && mimeType != null && imageExtension != null) {
                            params.put(key, new DataPart(key + "_" + System.currentTimeMillis() + "." + imageExtension, imageData, mimeType));
                        }
                    }
                }
            };

            RequestQueue requestQueue = VolleySingleton.getInstance(PanForm.this.getApplicationContext()).getRequestQueue();
            // The upload has a 60-second timeout and zero retries, so a timed-out upload is not
            // sent again automatically.
            uploadRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(uploadRequest);
        }

        /**
         * Builds the whole form as one JSON object and then sends it as two fields: "data" is that
         * JSON encrypted with Global.encrypt, and "hash" is computed with PKDF2Hashing on the same
         * JSON before encryption. A JSONException is printed, and whatever had been added up to
         * that point is still sent.
         */
        private HashMap<String, String> getParameters() {
            HashMap<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            try {
                // Choices made from dropdowns are sent as the ids kept in the hidden holders, not
                // as the labels the user saw.
                jsonObject.put("title", tvSalutations.getText().toString().trim());
                jsonObject.put("applicant_category", tvAppCategory.getText().toString().trim());
                jsonObject.put("first_name", txtFirstName.getText().toString().trim());
                jsonObject.put("middle_name", txtMiddleName.getText().toString().trim());
                jsonObject.put("last_name", txtLastName.getText().toString().trim());
                jsonObject.put("name_on_card", txtNameOnCard.getText().toString().trim());
                jsonObject.put("name_on_aadhaar", txtAadhaarName.getText().toString().trim());
                jsonObject.put("aadhaar_number", txtAadhaarNumber.getText().toString().trim());
                jsonObject.put("gender", tvGender.getText().toString().trim());
                String birthDate;
                try {
                    // The birth date is changed from display format to ISO format, for example
                    // "05/03/2000" becomes "2000-03-05"; text that cannot be parsed is sent as "".
                    birthDate = new SimpleDateFormat("yyyy-MM-dd").format(
                            new SimpleDateFormat("dd/MM/yyyy")
                                    .parse(txtBirthDate.getText().toString().trim())
                    );
                } catch (ParseException e) {
                    e.printStackTrace();
                    birthDate = "";
                }
                jsonObject.put("date_of_birth", birthDate);
                jsonObject.put("father_first_name", txtFatherFirstName.getText().toString().trim());
                jsonObject.put("father_middle_name", txtFatherMiddleName.getText().toString().trim());
                jsonObject.put("father_last_name", txtFatherLastName.getText().toString().trim());
                // Sends "1" when the resident address radio is checked; in every other state,
                // including when neither radio is checked, it sends "2".
                jsonObject.put("communication_address", rbResidentAddress.isChecked()?"1":"2");
                jsonObject.put("office_name", txtOfficeName.getText().toString().trim());
                jsonObject.put("resi_flat_no", txtFlatDoorNo.getText().toString().trim());
                jsonObject.put("resi_pincode", txtPincode.getText().toString().trim());
                jsonObject.put("resi_street", txtStreetPostOffice.getText().toString().trim());
                jsonObject.put("resi_premises", txtVillage.getText().toString().trim());
                jsonObject.put("resi_taluka", txtArea.getText().toString().trim());
                jsonObject.put("resi_district", txtDistrict.getText().toString().trim());
                jsonObject.put("resi_state", txtState.getText().toString().trim());
                jsonObject.put("std_code", "91");
                jsonObject.put("mobile_number", txtMobileNumber.getText().toString().trim());
                jsonObject.put("email_address", txtEmailID.getText().toString().trim());
                jsonObject.put("dispatch_state_id", tvDispatchStateID.getText().toString().trim());
                jsonObject.put("identity_proof", tvProofIdentity.getText().toString().trim());
                jsonObject.put("address_proof", tvProofOfAddress.getText().toString().trim());
                jsonObject.put("birth_date_proof", tvDOBProof.getText().toString().trim());
                jsonObject.put("profession_code", tvProfessionCode.getText().toString().trim());
                jsonObject.put("source_of_income", tvSourceOfIncome.getText().toString().trim());
                jsonObject.put("aadhaar_enrolment_id",txtAadhaarEnrollmentId.getText().toString().trim());
                jsonObject.put("registration_number", txtRegNumber.getText().toString().trim());
                jsonObject.put("pan_number", txtOldPanNumber.getText().toString().trim());

                // Any mode other than "NEW PAN" is sent as a correction, with the matching
                // operator code.
                if(PanType.equals("NEW PAN")){
                    jsonObject.put("app_type","NEW");
                    jsonObject.put("operator_code","NSDLNEWPAN");
                }else{
                    jsonObject.put("app_type","CORRECTION");
                    jsonObject.put("operator_code","NSDLPANCOR");
                }
                // The API key, session token, customer id and push token from BuildConfig and
                // Global go inside the encrypted payload together with the form fields.
                jsonObject.put("securityToken", BuildConfig.API_KEY);
                jsonObject.put("comman_token", Global.TOKEN);
                jsonObject.put("customer_id", Global.CUSTOMER_ID);
                jsonObject.put("firebase_token", Global.FIREBASE_TOKEN);

                String password = "";
                // The stored password is looked up first in google_login_pref under "pass" and
                // then in login_pref under "password", and it is decrypted before being added. If
                // neither is present, an empty string is sent.
                SharedPreferences google_pref = getSharedPreferences("google_login_pref", MODE_PRIVATE);
                if (google_pref.contains("pass")) {
                    password = Global.decrypt(google_pref.getString("pass", ""));
                } else {
                    SharedPreferences login_pref = getSharedPreferences("login_pref", MODE_PRIVATE);
                    if (login_pref.contains("password")) {
                        password = Global.decrypt(login_pref.getString("password", ""));
                    }
                }
                jsonObject.put("password", password);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both calls take toString() of the same unchanged object, so the encrypted data and
            // the hash are produced from identical JSON text.
            String encrypted = Global.encrypt(jsonObject.toString());
            String hashcode = PKDF2Hashing.generateHash(jsonObject.toString());
            params.put("data", encrypted);
            params.put("hash", hashcode);

            return params;
        }
    }
}
