/*
 * Shows a spinner screen that must be started for a result. After a one-second delay it asks the
 * SDK's ad layer to show an ad, and it finishes itself when the ad reports done or when no ad
 * request was started. The delayed runnable, the ad callback and onDestroy all lead to
 * closeActivity, whose guards let several of them fire without finishing twice. Back presses are
 * ignored, so the screen leaves only through those paths.
 */
package com.norrara.sdk.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.norrara.sdk.SDK;
import com.norrara.sdk.SDKCallback;
import com.norrara.sdk.android.R;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;

public class LoadingScreenActivity extends Activity {
    private static final String TAG = AppTag.getAppTag();
    /**
     * Set once closeActivity has finished the screen; together with isFinishing and isDestroyed it
     * makes later close requests do nothing.
     */
    private boolean closed = false;
    /**
     * Handle returned by the ad request; null means no ad was started, and onDestroy invokes it
     * when it is set.
     */
    private AlreadyGotClosed alreadyGotClosed;
    /**
     * onSaveInstanceState stores this value plus one and onCreate reads it back, so the first
     * recreation logs 1; the value is only logged.
     */
    private int startCount = 0;
    /**
     * Created on the thread running onCreate, so the delayed ad request also runs on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogF.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // getCallingActivity is null unless the screen was started for a result, so a plain start
        // closes it at once without an ad.
        if(this.getCallingActivity()==null) {
            LogF.w(TAG,"Calling Activity is null, close Loading Indicator");
            finish();
            return;
        }
        if (savedInstanceState!=null) {
            startCount = savedInstanceState.getInt("StartCount");
        } else {
            startCount = 0;
        }

        LogF.i(TAG,"CallingClass Activity "+this.getCallingActivity().getClassName());
        LogF.i(TAG,"CallingClass Activity "+this.getCallingActivity().toString());
        LogF.i(TAG,"CallingClass Activity "+this.getCallingActivity().getPackageName());
        LogF.i(TAG,"StartCount "+startCount);
        setContentView(R.layout.loading_screen);
        findViewById(R.id.mainSpinner1).setVisibility(View.VISIBLE);
        // The one-second delay keeps the spinner on screen before the ad request; onDestroy
        // cancels it if the screen goes away earlier.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closed = false;
                alreadyGotClosed = SDK.getInstance().getAds().reallyShowAd(new SDKCallback() {
                    @Override
                    public void onDone(String errorMsg) {
                        closeActivity();
                    }
                });
                // A null handle means no ad will call back, so the screen closes itself here.
                if(alreadyGotClosed==null) {
                    closeActivity();
                }
            }
        },1000);
    }

    private void closeActivity() {
        LogF.i(TAG,"close Activity Loading Screen");
        LogF.i(TAG,"isFinishing "+isFinishing());
        LogF.i(TAG,"isDestroyed "+isDestroyed());
        // Keeps the callback and the null-handle path from both closing the screen, and skips a
        // screen already on its way out.
        if(!closed && !isFinishing() && !isDestroyed()) {
            closed = true;
            LogF.i(TAG,"Activity Loading Screen FINISH");
            View view = findViewById(R.id.mainSpinner1);
            if(view!=null) {
                view.setVisibility(View.INVISIBLE);
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        LogF.i(TAG,"onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogF.i(TAG,"onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogF.i(TAG,"onStop");
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogF.i(TAG,"onSaveInstanceState");
        outState.putInt("StartCount",startCount+1);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogF.i(TAG,"onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        LogF.i(TAG,"Destroying Loading Indicator");
        // Notifies the ad layer that this screen is gone, even if the ad never called back, and drops
        // the delayed ad request of a screen closed within its first second.
        handler.removeCallbacksAndMessages(null);
        if(alreadyGotClosed!=null) {
            alreadyGotClosed.call();
        }
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        //we intentionally ignore back presses
    }
}
