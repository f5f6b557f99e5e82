/*
 * Starts the StartApp ad SDK for a screen, adds its banner to the layout and shows a preloaded
 * interstitial ad when one is ready. initStartAppAds must run before maybeShowInterstitial,
 * because that call reads the interstitial the init step creates.
 */
package com.tallavex.artselfiecamera;

import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.startapp.sdk.Banner;
import com.startapp.sdk.StartAppAd;
import com.startapp.sdk.StartAppSDK;

/** Base of the collage screens: starts the ad SDK, shows its banner and its interstitial ads. */
public class AdActivity extends AppCompatActivity {

    static final String APP_ID = "000000000";

    private StartAppAd interstitialAd;

    public void initStartAppAds() {
        StartAppSDK.init(this, APP_ID);
        interstitialAd = new StartAppAd(this);
        // The ad is requested here, so that later calls to maybeShowInterstitial can find it
        // ready.
        interstitialAd.loadAd();
    }

    public void loadBannerAd() {
        // The screen's content view must already be set, with a LinearLayout whose id is BannerAd.
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.BannerAd);
        bannerLayout.addView(new Banner(this));
    }

    public void maybeShowInterstitial() {
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }
}
