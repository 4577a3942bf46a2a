package net.normevo.phoneplus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows how to fill the slots, search the list, use the notification and switch between 4 and 8
 * apps.
 */
public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
