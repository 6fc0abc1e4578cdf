package com.fennotro.add_money.upigateway;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started by the app; its screen is not part of this code base yet.
 */
public class UpiPayment extends AppCompatActivity {
}
