package com.zenmetor.mgr;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The common base of the app's activities. It sets no content view, so a subclass may still
 * request window features after super.onCreate.
 */
public class KKCompatActivity extends AppCompatActivity {
}
