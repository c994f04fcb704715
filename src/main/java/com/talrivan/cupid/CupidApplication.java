package com.talrivan.cupid;

import android.app.Application;

/**
 * The app's Application: what the SDKs expect at app creation.
 */
public class CupidApplication extends Application {
}
