/*
 * Drives the home screen of the app: wallet balances, a scrolling news line, service grids, a
 * slider carousel, an optional alert image and shortcut tiles for adding money, reports and QR
 * payments. On each resume it first asks the server for balances; that reply triggers a one-time
 * user-data request, whose parser fills shared lists in HomeActivity and Global and then builds
 * the service grids from them. The single shared onResponse callback tells the two replies apart
 * by the SERVER_RESPONSE tag, which is set just before each request goes out. A separate
 * payment-gateway status call decides whether the QR tile shows and, later, which add-money
 * options are offered. Callbacks check mContext first so that a reply arriving after the fragment
 * is detached does not touch the UI.
 */
package com.fennotro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.ActivateServices;
import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.R;
import com.fennotro.add_money.bhojwal_gateway.BhojwalPayment;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.KYCStatus;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.PaymentGatewayStatus;
import com.fennotro.data.PaymentGatewayStatusListener;
import com.fennotro.data.PicassoImageGetter;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ShowAddMoneyDialog;
import com.fennotro.data.URLPaths;
import com.fennotro.data.User;
import com.fennotro.home.MobilePrepaid;
import com.fennotro.home.SelectOperator;
import com.fennotro.pan.KnowPan;
import com.fennotro.pan.PanFindInstant;
import com.fennotro.pan.PanVerification;
import com.fennotro.pan.offline_pan.PanMenu;
import com.fennotro.profile.Profile;
import com.fennotro.reports.TransactionHistory;
import com.fennotro.reports.WalletSummary;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for three kinds of async result: payment-gateway status, generic server replies and the
 * GetUserData refresh.
 */
public class HomeFragment extends Fragment implements PaymentGatewayStatusListener, ServerResponseListener, GetUserDataListener {

    private CarouselView carouselView;
    private ShimmerFrameLayout shimmer_layout, shimmer_layout_1, shimmer_layout_2;
    private TextView tvWalletBalance, tvNews, tvODBalance, tvCommission;
    private LinearLayout cvRecharge, cvBillPayment, cvUtilities, add_money_layout, transaction_history_layout, wallet_summary_layout, qr_layout, saleLayout;
    private GridLayout glRecharge, glBillPayment, glUtilities;
    /**
     * Set in onAttach and cleared in onDetach; the callbacks use it as an "is attached" check, not
     * as a Context source.
     */
    private Context mContext;

    /**
     * Tags the request in flight so onResponse can route its reply. Requests are sent one after
     * another (balance, then user data), so only one tag is live at a time.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer USER_DATA = 1;
    private final Integer GET_BALANCE = 2;

    /**
     * True while the user data still needs loading: set on view creation and after a successful
     * activation, cleared once the user-data reply is handled. Only loadData reads it.
     */
    private Boolean onCreate = false;

    /**
     * Starts empty and is replaced by parseJSON. The news click passes whatever list is current,
     * so a tap before the user data arrives sends an empty list.
     */
    ArrayList<NewsPanel> newsPanelList = new ArrayList<>();

    /**
     * Marks that the next status reply answers the QR check from getQRStatus rather than an
     * add-money tap; onStatusResponse resets it after one use.
     */
    private Boolean qr = false;

    /**
     * Only inflates and wires the views here; no balance or user-data request is sent. Those start
     * in onResume, which runs after this.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Makes the first balance reply after this view is created go on to fetch user data.
        onCreate = true;

        add_money_layout = view.findViewById(R.id.add_money_layout);
        transaction_history_layout = view.findViewById(R.id.transaction_history_layout);
        wallet_summary_layout = view.findViewById(R.id.wallet_summary_layout);
        glRecharge = view.findViewById(R.id.glRecharge);
        tvNews = view.findViewById(R.id.tvNews);
        tvWalletBalance = view.findViewById(R.id.tvWalletBalance);
        shimmer_layout = view.findViewById(R.id.shimmer_layout);
        glBillPayment = view.findViewById(R.id.glBillPayment);
        shimmer_layout_1 = view.findViewById(R.id.shimmer_layout_1);
        qr_layout = view.findViewById(R.id.qr_layout);
        cvRecharge = view.findViewById(R.id.cvRecharge);
        cvBillPayment = view.findViewById(R.id.cvBillPayment);
        saleLayout = view.findViewById(R.id.saleLayout);
        tvCommission = view.findViewById(R.id.tvCommission);
        carouselView = view.findViewById(R.id.carouselView);
        tvODBalance = view.findViewById(R.id.tvODBalance);
        glUtilities = view.findViewById(R.id.glUtilities);
        shimmer_layout_2 = view.findViewById(R.id.shimmer_layout_2);
        cvUtilities = view.findViewById(R.id.cvUtilities);

        // Hidden until the status reply reports QR payments are allowed, so the tile never flashes
        // on and off.
        qr_layout.setVisibility(View.GONE);
        getQRStatus();

        add_money_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status reply for this call reaches onStatusResponse, which opens the
                // add-money menu because the qr field is false by then.
                new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), HomeFragment.this, true).sendRequest();
            }
        });

        transaction_history_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });

        qr_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR payment screen opens only for a verified KYC status; anything else leads
                // to the bottom sheet that offers the profile screen for upload.
                if(Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                    Intent intent = new Intent(requireContext(), BhojwalPayment.class);
                    startActivity(intent);
                } else {
                    showKYCVerificationDialog(requireContext(), requireActivity());
                }
            }
        });

        wallet_summary_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), WalletSummary.class);
                startActivity(intent);
            }
        });

        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // Passes the current news list as an extra, so the list screen shows the same
                // items the ticker is rendering.
                intent.putExtra("NewsList", newsPanelList);
                startActivity(intent);
            }
        });

        // A TextView with marquee ellipsizing scrolls only while it is selected, so this keeps the
        // news line moving.
        tvNews.setSelected(true);

        ClickGuard.guard(tvNews, add_money_layout, transaction_history_layout, wallet_summary_layout);

        return view;
    }

    /**
     * Static, so it holds no reference to the fragment; both listeners capture only the Context
     * passed in. Not cancelable, so the sheet closes only through one of its two buttons.
     */
    private static void showKYCVerificationDialog(Context context, Activity activity) {
        BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(activity)
                .setTitle(context.getResources().getString(R.string.kyc_not_verified))
                .setMessage(context.getResources().getString(R.string.qr_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(context, Profile.class);
                        // Tells the profile screen it was opened from the QR flow.
                        intent.putExtra("is_qr_view", true);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .build();
        mBottomSheetDialog.show();
    }

    /**
     * Sets the flag before sending so the matching reply is handled as the QR check. If an
     * add-money tap's status reply arrived first, it would be taken for the QR answer instead.
     */
    private void getQRStatus() {
        qr = true;
        new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), this, qr).sendRequest();
    }

    /**
     * Runs on every return to the screen, so balances always refresh. User data follows only when
     * onCreate is still set.
     */
    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> map = new HashMap<String, String>();
        // Must be set before execute so the reply is routed to parseBalanceJSON.
        SERVER_RESPONSE = GET_BALANCE;
        new ServerRequest(requireContext(), requireActivity(), URLPaths.BALANCE_URL, map, HomeFragment.this, false).execute();
    }

    /**
     * Swaps the three grids for their shimmer placeholders while the request runs; onResponse
     * swaps them back. When onCreate is false nothing happens, so balance-only refreshes keep the
     * current grids.
     */
    private void loadData() {
        if (onCreate) {
            HashMap<String, String> map = new HashMap<String, String>();
            SERVER_RESPONSE = USER_DATA;
            glRecharge.setVisibility(View.GONE);
            glBillPayment.setVisibility(View.GONE);
            glUtilities.setVisibility(View.GONE);
            shimmer_layout.setVisibility(View.VISIBLE);
            shimmer_layout_1.setVisibility(View.VISIBLE);
            shimmer_layout_2.setVisibility(View.VISIBLE);
            // The tag was switched to USER_DATA above, so this reply goes to the parse branch of
            // onResponse.
            new ServerRequest(requireContext(), requireActivity(), URLPaths.USER_DATA_URL, map, HomeFragment.this, false).execute();
        }
    }

    /**
     * Error replies and replies after detach are dropped without touching the tag or flags. For
     * example, if the user-data call fails, the shimmers stay visible and onCreate stays true, so
     * the next resume tries again.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError && mContext != null) {
            if (SERVER_RESPONSE.compareTo(USER_DATA) == 0) {
                glRecharge.setVisibility(View.VISIBLE);
                glBillPayment.setVisibility(View.VISIBLE);
                glUtilities.setVisibility(View.VISIBLE);
                shimmer_layout.setVisibility(View.GONE);
                shimmer_layout_1.setVisibility(View.GONE);
                shimmer_layout_2.setVisibility(View.GONE);
                parseJSON(response);
                // Starts a second user-data refresh through GetUserData; its result arrives in
                // onUserResponse.
                new GetUserData(requireContext(), requireActivity(), this, true).sendRequest();
                // Cleared only after a successful parse attempt, so later resumes refresh balances
                // but do not reload services.
                onCreate = false;

            } else if (SERVER_RESPONSE.compareTo(GET_BALANCE) == 0) {
                parseBalanceJSON(response);
                // Chaining here keeps the two requests in sequence: user data is asked for only
                // after the balance reply, so SERVER_RESPONSE is never overwritten while a reply
                // is pending.
                loadData();
            }
        }
    }

    /**
     * Fills Global.user, HomeActivity.service_status_list, Global.newsPanelList and
     * HomeActivity.active_services_list from one JSON reply, then renders news, the alert image,
     * grids and sliders. A missing required key throws JSONException and skips every later step.
     * For example, without "sliders", the carousel and active services are left as they were.
     */
    private void parseJSON(String jsonResult) {
        try {
            // The list is rebuilt from scratch on each parse, so statuses from an earlier load
            // never stay alongside the new ones.
            HomeActivity.service_status_list = new ArrayList<>();

            JSONObject userData = new JSONObject(jsonResult);

            JSONObject jsonObject = userData.getJSONObject("customer_details");
            User user = new User();
            user.setFname(jsonObject.getString("first_name"));
            user.setLname(jsonObject.getString("last_name"));
            user.setId(jsonObject.getString("customer_display_id"));
            user.setMobile(jsonObject.getString("mobile"));
            user.setType(jsonObject.getString("customer_type"));
            // The email and business name are optional; without them the User keeps its defaults
            // for those fields.
            if (jsonObject.has("email")) {
                user.setEmail(jsonObject.getString("email"));
            }
            if (jsonObject.has("business_name")) {
                user.setBusiness_name(jsonObject.getString("business_name"));
            }
            Global.user = user;

            FirebaseCrashlytics.getInstance().setUserId(Global.user.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("user_name",Global.user.getFname() + " " + Global.user.getLname());

            // Subscribes to a messaging topic whose name Global derives from the freshly parsed
            // user.
            Global.subscribeToTopic(Global.getTopicName(Global.user));

            if (jsonObject.has("money_transfer_status")) {
                String status = jsonObject.getString("money_transfer_status");
                // Service flags arrive as strings; only "1" means enabled, so "0", "" or "true"
                // all count as disabled.
                ServiceStatus serviceStatus = new ServiceStatus(ServiceType.USER_DMT, status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            if (jsonObject.has("aeps_status")) {
                String status = jsonObject.getString("aeps_status");
                ServiceStatus serviceStatus = new ServiceStatus(ServiceType.USER_AEPS, status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            // Notifications with alert_type "1" become ticker items. Any other type is taken as
            // the alert image, and the last such entry wins.
            JSONArray notifications = userData.getJSONArray("notifications");
            newsPanelList = new ArrayList<>();
            String alert_image = "";
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject notification = notifications.getJSONObject(i);
                if (notification.getString("alert_type").equals("1")) {
                    NewsPanel news = new NewsPanel();
                    news.setNews(notification.getString("html_code"));
                    newsPanelList.add(news);
                } else {
                    alert_image = notification.getString("html_code");
                }
            }

            Global.newsPanelList = newsPanelList;
            // Joins the items with five tab characters between them and none at the ends. For
            // example, items "A" and "B" give "A\t\t\t\t\tB".
            String news = "";
            for (int i = 0; i < Global.newsPanelList.size(); i++) {
                if (!news.equals("")) {
                    news += "\t\t\t\t\t";
                }
                news += Global.newsPanelList.get(i).getNews();
            }

            try {
                PicassoImageGetter imgGetter = new PicassoImageGetter(requireContext(), tvNews);
                // From API 24 the call takes a mode flag; older versions use the
                // two-argument-plus-getter form. Both pass the image getter so inline images in
                // the HTML are fetched into tvNews.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvNews.setText(Html.fromHtml(news, Html.FROM_HTML_MODE_COMPACT, imgGetter, null));
                } else {
                    tvNews.setText(Html.fromHtml(news, imgGetter, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shown only while HomeActivity still allows it, and only if there is an image. The
            // "show_image" preference, when stored, must be true; when it was never stored, the
            // image shows.
            if (HomeActivity.showAlertImage) {
                SharedPreferences sharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("show_image")) {
                    Boolean show_image = sharedPreferences.getBoolean("show_image", false);
                    if (show_image && !alert_image.equals("")) {
                        new DownloadAlertImageTask().execute(BuildConfig.IMAGE_PATH + alert_image);
                    }
                } else {
                    if (!alert_image.equals("")) {
                        new DownloadAlertImageTask().execute(BuildConfig.IMAGE_PATH + alert_image);
                    }
                }
            }

            // Each service entry needs all seven keys, or JSONException stops the parse here,
            // before the grids are built.
            JSONArray services = userData.getJSONArray("services");
            for (int i = 0; i < services.length(); i++) {
                JSONObject service = services.getJSONObject(i);
                ServiceStatus serviceStatus = new ServiceStatus(service.getString("service"), service.getString("status").equals("1"),
                        service.getString("service_id"), service.getString("image"), service.getString("type"),
                        service.getString("is_default"), service.getString("charges"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            // Runs before the refer-and-earn status is added, so that entry is not in the list
            // while the grids are filled.
            fillGridView();

            JSONObject referEarn = userData.getJSONObject("refer_earn");
            String status = referEarn.getString("status");
            ServiceStatus serviceStatus = new ServiceStatus(ServiceType.REFER_AND_EARN, status.equals("1"));
            HomeActivity.service_status_list.add(serviceStatus);

            JSONArray sliders = userData.getJSONArray("sliders");
            ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < sliders.length(); i++) {
                JSONObject slider = sliders.getJSONObject(i);
                String image = slider.getString("slider_image");
                urls.add(image);
            }

            // With no sliders, the carousel is not configured at all.
            if (urls.size() > 0) {
                carouselView.setSize(urls.size());
                carouselView.setCarouselViewListener(new CarouselViewListener() {
                    @Override
                    public void onBindView(View view, int position) {
                        ImageView imageView = view.findViewById(R.id.slider_image);
                        // Each bind starts its own download, so a slide that is bound again is
                        // fetched again.
                        new DownloadImageTask(imageView).execute(BuildConfig.SLIDE + urls.get(position));
                    }
                });
                carouselView.show();
            }

            // Replaced rather than cleared, so a parse that fails earlier leaves the previous
            // active-services list in place.
            HomeActivity.active_services_list = new ArrayList<>();
            JSONArray activeServices = userData.getJSONArray("active_services");
            for (int i = 0; i < activeServices.length(); i++) {
                JSONObject activeService = activeServices.getJSONObject(i);
                String service_id = activeService.getString("service_id");
                HomeActivity.active_services_list.add(service_id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSON failure, so the host activity's options menu is rebuilt against
        // whatever state the parse reached.
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Builds three grids from the same shared list, one for each ServiceType: RECHARGE,
     * BILL_PAYMENT and UTILITIES. Only enabled entries of the matching type get a tile. Each grid
     * is emptied first, so calling this again does not duplicate tiles. Any exception stops the
     * remaining sections.
     */
    private void fillGridView() {
        try {
            glRecharge.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.RECHARGE)) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item_3, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(serviceStatus);
                        }
                    });
                    ClickGuard.guard(view);
                    // A width of 0 with column weight 1 makes GridLayout share the row width
                    // equally among the columns, so tiles in one row are the same size.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    glRecharge.addView(view, param);
                }
            }
            // A section with no enabled tiles hides its whole card instead of showing an empty
            // box.
            if(glRecharge.getChildCount() == 0) {
                cvRecharge.setVisibility(View.GONE);
            }

            glBillPayment.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.BILL_PAYMENT)) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item_3, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(serviceStatus);
                        }
                    });
                    ClickGuard.guard(view);
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    glBillPayment.addView(view, param);
                }
            }
            if(glBillPayment.getChildCount() == 0) {
                cvBillPayment.setVisibility(View.GONE);
            }

            glUtilities.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.UTILITIES)) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item_3, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onServiceClick(serviceStatus);
                        }
                    });
                    ClickGuard.guard(view);
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    glUtilities.addView(view, param);
                }
            }
            if(glUtilities.getChildCount() == 0) {
                cvUtilities.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default services ("1") always open. Other services open only if their id is in the active
     * list; otherwise the user is sent to activation. For example, a non-default service whose id
     * is absent from active_services leads to activateService.
     */
    private void onServiceClick(ServiceStatus serviceStatus) {
        if (serviceStatus.getIs_default().equals("1")) {
            openService(serviceStatus);
        } else {
            if (HomeActivity.active_services_list.contains(serviceStatus.getService_id())) {
                openService(serviceStatus);
            } else {
                activateService();
            }
        }
    }

    /**
     * Five PAN and prepaid service ids have their own screens; every other id falls through to the
     * operator picker. The ids are compared as strings against the enum constants' toString
     * values.
     */
    private void openService(ServiceStatus serviceStatus) {
        Intent intent;
        if (serviceStatus.getService_id().equals(ServiceType.PREPAID_ID.toString())) {
            intent = new Intent(requireContext(), MobilePrepaid.class);
        } else if (serviceStatus.getService_id().equals(ServiceType.KNOW_YOUR_PAN.toString())) {
            intent = new Intent(requireContext(), KnowPan.class);
        } else if (serviceStatus.getService_id().equals(ServiceType.PAN_VERIFICATION.toString())) {
            intent = new Intent(requireContext(), PanVerification.class);
        } else if(serviceStatus.getService_id().equals(ServiceType.PAN_FIND_INSTANT.toString())) {
            intent = new Intent(requireContext(), PanFindInstant.class);
        } else if(serviceStatus.getService_id().equals(ServiceType.OFFLINE_PAN.toString())) {
            intent = new Intent(requireContext(), PanMenu.class);
        } else {
            intent = new Intent(requireContext(), SelectOperator.class);
        }
        // The chosen screen receives the whole ServiceStatus, so it does not look the service up
        // again.
        intent.putExtra("ServiceStatus", serviceStatus);
        startActivity(intent);
    }

    /**
     * Request code 9876 must match the check in onActivityResult, or a successful activation will
     * not trigger the reload.
     */
    private void activateService() {
        startActivityForResult(new Intent(requireContext(), ActivateServices.class), 9876);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful activation, the resume that follows refreshes the balance, and its
        // reply reloads user data so the new active_services_list takes effect.
        if (requestCode == 9876 && resultCode == Activity.RESULT_OK) {
            onCreate = true;
        }
    }

    /**
     * Formats each amount to two decimals with half-up rounding. For example, "1234.567" becomes
     * "1234.57" and "1e3" becomes "1000.00" through toPlainString. Text that is not a number shows
     * as "0.00". The commission and due balances are optional; when a key is absent, that view
     * keeps its earlier text.
     */
    private void parseBalanceJSON(String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);

            String balance = jsonObject.getString("balance");

            BigDecimal bal;
            try {
                // Catches any parse failure, not just a malformed number, so one bad value cannot
                // stop the other fields.
                bal = new BigDecimal(balance);
            } catch (Exception e) {
                bal = BigDecimal.ZERO;
            }

            balance = bal.setScale(2, RoundingMode.HALF_UP).toPlainString();

            tvWalletBalance.setText(balance);

            if (jsonObject.has("commission_wallet")) {
                String commission = jsonObject.getString("commission_wallet");
                BigDecimal comm;
                try {
                    comm = new BigDecimal(commission);
                } catch (Exception e) {
                    comm = BigDecimal.ZERO;
                }
                commission = comm.setScale(2, RoundingMode.HALF_UP).toPlainString();
                tvCommission.setText(commission);
            }

            if(jsonObject.has("due_balance")) {
                String due_balance = jsonObject.getString("due_balance");

                BigDecimal dueBal;
                try {
                    dueBal = new BigDecimal(due_balance);
                } catch (Exception e) {
                    dueBal = BigDecimal.ZERO;
                }

                due_balance = dueBal.setScale(2, RoundingMode.HALF_UP).toPlainString();

                tvODBalance.setText(due_balance);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserResponse(Boolean isSuccess) {
        if(isSuccess) {
        }
    }

    /**
     * Stores the context only to mark attachment. UI code still calls requireContext.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * From here on, every callback and image task that checks mContext skips its UI work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Handles replies both for the startup QR check and for add-money taps, telling them apart by
     * the qr field. In the QR case only qr_allowed is used; in the add-money case all the options
     * go to the menu builder.
     */
    @Override
    public void onStatusResponse(Boolean regular_allowed, String regular_message, Boolean upi_allowed, String upi_message, Boolean bql_allowed, String bql_message, Boolean razorpay_allowed, String razorpay_message, Boolean payment_gateway_allowed, Boolean qr_allowed, String qr_message, Boolean imps_allowed, String imps_message, Boolean imps_has_charges, String imps_charges) {
        if(mContext != null) {
            if (qr) {
                if (qr_allowed) {
                    qr_layout.setVisibility(View.VISIBLE);
                } else {
                    qr_layout.setVisibility(View.GONE);
                }
                // Reset so that the next status reply, from an add-money tap, opens the menu
                // instead of toggling the tile.
                qr = false;
            } else {
                // The menu is built from the latest allowed flags and messages, so availability is
                // checked on every tap rather than cached.
                ShowAddMoneyDialog.showAddMoneyMenu(requireContext(), requireActivity(), regular_allowed, regular_message, upi_allowed, upi_message, bql_allowed, bql_message, razorpay_allowed, razorpay_message, qr_allowed, qr_message, imps_allowed, imps_message, imps_has_charges, imps_charges);
            }
        }
    }

    /**
     * Fetches one slider bitmap off the main thread and puts it into the ImageView it was created
     * for.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Uses only the first URL. The stream goes through Firebase Performance's connection
         * wrapper so the request is timed. Any failure yields null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap mIcon = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay))) {
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon;
        }

        /**
         * A null result clears the image rather than keeping a stale one. The update is skipped
         * once the fragment is detached.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if(mContext != null) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Downloads the alert image and shows it in a dialog that only its close icon can dismiss.
     */
    private class DownloadAlertImageTask extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap mIcon = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay))) {
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon;
        }

        /**
         * The dialog is shown even when the download failed and the bitmap is null.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if(mContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);
                imageView.setImageBitmap(result);
                builder.setView(view);
                // Not cancelable, so back presses and outside taps are ignored; ivClose is the
                // only way out.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                // A transparent window background lets the custom layout's own shape show without
                // the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Cleared after showing, so later parses in this session skip the alert image even
                // if the reply has one.
                HomeActivity.showAlertImage = false;
            }
        }
    }
}
