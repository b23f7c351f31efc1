/*
 * Runs a prize-wheel screen for the User passed in through the Intent. Clicks on the turn button
 * alternate between turnWheel and stopWheel. turnWheel spends a ticket and starts an endless spin
 * animation. stopWheel draws the prize, leaves the wheel at that prize's angle and credits the
 * user. The startedWheel flag is the only state linking the two, and each method checks it before
 * acting. Changes to the user are not stored by this class; back navigation hands the updated
 * object to MainActivity.
 */
package com.solvevan.bitcoinbutton;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class WheelActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "WheelActivity";
    ImageView wheel;
    RotateAnimation rotateWheelAnimation;
    User user;
    /**
     * True from a successful turnWheel until stopWheel. It decides what the button does and stops
     * a second spin from starting while one is running.
     */
    boolean startedWheel;

    TextView textSatoshis;
    TextView textTickets;

    Button buttonTurnWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textSatoshis = findViewById(R.id.textSatoshisWheel);
        textTickets = findViewById(R.id.textTicketsLeft);

        // The caller puts the User under the key "user". A missing extra yields null, which
        // updateUi reports with a toast.
        user = (User) getIntent().getSerializableExtra("user");
        updateUi();

        // Rotating from 0 to 3600 degrees is ten full turns around the image centre (0.5 of its
        // own width and height). The animation is created once and reused for every spin.
        rotateWheelAnimation = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        buttonTurnWheel = findViewById(R.id.buttonTurnWheel);
        buttonTurnWheel.setOnClickListener(this);

        wheel = findViewById(R.id.testImage);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens a mail chooser with the username prefilled in the body. The catch shows a
                // toast instead of crashing when no installed app handles the intent.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "Bitcoin Clicker Android Application");
                i.putExtra(Intent.EXTRA_TEXT   , "My username : " + user.getUsername());
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(WheelActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void updateUi(){
        if(user != null){
            // %.2f shows the double balance with two decimals, for example 112.5 as 112.50.
            textSatoshis.setText(String.format("%.2f Satoshis", user.getSatoshis()));
            textTickets.setText(String.format("%d tickets left", user.getTickets()));
        }
        else
            Toast.makeText(this, "Error loading user..", Toast.LENGTH_SHORT).show();

    }

    public void turnWheel(){

        //if the wheel is turning, do nothing
        if(!startedWheel){
            // A spin starts only at 3 or more tickets and costs one. For example, 3 tickets start
            // a spin and leave 2, which refuse the next spin unless a free turn brings the count
            // back to 3.
            if(user.getTickets() >= 3){
                //remove one ticket
                user.setTickets(user.getTickets() - 1);
                //update the ui again
                textTickets.setText(String.format("%d tickets left", user.getTickets()));
                startedWheel = true;

                //set the rotation
                rotateWheelAnimation.setDuration(2000);
                rotateWheelAnimation.setRepeatCount(Animation.INFINITE);
                rotateWheelAnimation.setInterpolator(new LinearInterpolator());
                rotateWheelAnimation.setFillAfter(true);

                buttonTurnWheel.setText(R.string.stop_wheel);
                buttonTurnWheel.setBackgroundColor(Color.parseColor("#FF4081"));
                wheel.startAnimation(rotateWheelAnimation);
            }
            else{
                //if not enough tickets
                Toast.makeText(this, "You need at least 3 tickets to play.", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * setRandomAngle writes the prize angle with setRotation before clearAnimation removes the
     * animated transform that setFillAfter held. The wheel therefore comes to rest at the prize
     * angle rather than at the animation's last frame.
     */
    public void stopWheel(){

        if(startedWheel){
            startedWheel = false;
            buttonTurnWheel.setText(R.string.turn_wheel);
            buttonTurnWheel.setBackgroundColor(Color.parseColor("#F50057"));
            setRandomAngle();
            wheel.clearAnimation();
            wheel.refreshDrawableState();


        }

    }

    public void setRandomAngle(){
        Random r = new Random();
        // nextInt(8) picks one of the eight slots with equal odds.
        int currentPos = r.nextInt(8);

        //determine which reward the user won.
        int[] satoshisRewards = {0,1,100,200,300,400,500,5000};
        int reward = satoshisRewards[currentPos];

        // Each prize has a fixed resting angle for the wheel image. These angles have to match the
        // image if the drawable changes.
        switch(reward){
            case 0:  wheel.setRotation(300);
                break;
            case 1:  wheel.setRotation(140);
                break;
            case 100:  wheel.setRotation(240);
                break;
            case 200:  wheel.setRotation(40);
                break;
            case 300:  wheel.setRotation(270);
                break;
            case 400:  wheel.setRotation(90);
                break;
            case 500:  wheel.setRotation(355);
                break;
            case 5000:
                //the jackpot only holds half of the time, otherwise spin again
                if(r.nextInt(2) == 0){
                    wheel.setRotation(175);
                }
                else {
                    // Draws again from scratch and returns, so this call neither credits the user
                    // nor shows a toast. Each draw keeps 5000 with odds of 1/8 × 1/2 = 1/16, so
                    // over all redraws 5000 ends up at 1/15 and every other slot at 2/15.
                    setRandomAngle();
                    return;
                }
                break;
        }


        // A result of 1 pays a ticket instead of satoshis. Every other value, including 0, goes to
        // incrementSatoshis and shows the "won" toast.
        if(reward == 1){
            //the user won 1 FREE Turn
            user.setTickets(user.getTickets() + 1);
            Toast.makeText(this, "Congratulations ! You won 1 FREE turn.", Toast.LENGTH_SHORT).show();
        }
        else{
            //user won satoshi amount
            user.incrementSatoshis(reward);
            Toast.makeText(this, "Congratulations ! You won " + reward + " Satoshis.", Toast.LENGTH_SHORT).show();
        }

        Log.i(TAG, "User won : " + reward);
        updateUi();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour by starting MainActivity with the updated user under
        // "fullUser". Ticket and satoshi changes made here reach that screen only through this
        // extra.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fullUser", user);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.buttonTurnWheel:
                // The flag alone decides whether a click on the turn button stops the current spin
                // or tries to start a new one.
                if(startedWheel)
                    stopWheel();
                else
                    turnWheel();
                break;
        }
    }

}
