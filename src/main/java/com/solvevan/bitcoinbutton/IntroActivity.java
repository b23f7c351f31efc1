/*
 * Builds the first-run intro with AppIntro: three stock slides sharing one background color, then
 * the custom IntroFragmentLast slide. The skip button is shown while the progress/Done button is
 * disabled, and page changes vibrate at intensity 30.
 */
package com.solvevan.bitcoinbutton;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro implements IntroFragmentLast.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = "Play";
        String messageOne = "Click to earn Satoshis.";
        String messageTwo = "You will be able to send us an email anytime you want. \n Bitcoin Clicker pays. \n More infos and complaints on our Facebook Page: links.example/page";

        // rgb(63, 81, 181) is the same color as the #3F51B5 bar set below.
        addSlide(AppIntroFragment.newInstance(title, messageOne, R.drawable.main, Color.rgb(63, 81, 181)));
        addSlide(AppIntroFragment.newInstance("Earn", "Invite or enter promotional codes.", R.drawable.earn, Color.rgb(63, 81, 181)));
        addSlide(AppIntroFragment.newInstance("Safe", messageTwo, R.drawable.mail, Color.rgb(63, 81, 181)));
        addSlide(IntroFragmentLast.newInstance());


        setBarColor(Color.parseColor("#3F51B5"));
        setSeparatorColor(Color.parseColor("#2196F3"));

        // Show Skip button, hide Done button.
        showSkipButton(true);
        setProgressButtonEnabled(false);

        setVibrate(true);
        setVibrateIntensity(30);

    }

    /**
     * Required by the last slide's listener interface; its interactions are ignored here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
