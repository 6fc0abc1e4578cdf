package com.fennotro.settings;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started by the app; its screen is not part of this code base yet.
 */
public class Dispute1 extends AppCompatActivity {
}
