/*
 * Every override calls the superclass first, then passes the same event and arguments to OpSDK;
 * onCreate calls init.
 */
package com.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvefen.operation.OpSDK;

/**
 * Stand-in for the game's activity: it starts the SDK and forwards its lifecycle to OpSDK.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpSDK.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OpSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OpSDK.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpSDK.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OpSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OpSDK.onActivityResult(requestCode, resultCode, data);
    }
}
