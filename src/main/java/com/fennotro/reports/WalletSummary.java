package com.fennotro.reports;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started by the app; its screen is not part of this code base yet.
 */
public class WalletSummary extends AppCompatActivity {
}
