package com.fennotro;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started by the app; its screen is not part of this code base yet.
 */
public class CustomerVerifyEmailOTP extends AppCompatActivity {
}
