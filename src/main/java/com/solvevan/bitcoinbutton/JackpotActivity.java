/*
 * Runs a ladder game of eight rows of three tiles. The player pays one ticket on the bottom row,
 * then reveals one tile per row while climbing; each reveal either passes to the next row or ends
 * the game. A click goes through onClick, which locks the current row and unlocks the one above.
 * checkButton then posts a delayed revealButton, which draws the outcome and advances indexRow; on
 * a loss it uncovers the rest of the board, credits the satoshi level reached and offers a restart
 * or a video retry. Row rewards and the shared pot come from a settings document loaded
 * asynchronously from Firestore into jackpotSettings, and most actions refuse to run until it
 * arrives. The user object comes in through the launching intent and goes back out through
 * setResult, and the settings are saved on pause, stop, destroy and back.
 */
package com.solvevan.bitcoinbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click listener for every tile, the pot button and both jackpot window layouts,
 * and as the listener HelpDialogFragment reports back to.
 */
public class JackpotActivity extends AppCompatActivity implements View.OnClickListener, HelpDialogFragment.OnFragmentInteractionListener {

    /**
     * Rows in the ladder; reaching an indexRow equal to this wins, and revealAllHidden walks
     * exactly this many groups of three in buttons.
     */
    private static final int NUMBER_ROWS = 8;
    private static final int AMOUNT_FREE_GAMES =3;
    /**
     * Rows passed in the current game, from 0 to 8; only startGame resets it, so after a loss it
     * keeps the value gameLost read.
     */
    private int indexRow = 0;
    /**
     * Chance that the next reveal wins; revealButton overwrites it from indexRow before each draw.
     */
    private double probWin = 0.7;
    Random random;
    /**
     * Reward per row from the settings, indexed from the bottom: entry 0 is shown on the bottom
     * row and credited after passing one row. It is null until loadJackpotSettings succeeds.
     */
    private List<Integer> satoshiLevels;
    private static final String TAG = "JackpotActivity";
    User user;
    /**
     * All 24 tiles, ordered from the top row (Layout2) to the bottom row (Layout9), left, middle,
     * right within each row; setTextForAllButtons and revealAllHidden depend on this order.
     */
    List<Button> buttons;
    /**
     * Null until the Firestore load succeeds; startGame, updateJackpot and displayInfoJackpotHelp
     * check it before use.
     */
    JackpotSettings jackpotSettings;
    private FirebaseFirestore firestore;
    double currentJackpot;
    SharedPreferences mPrefs;
    TextView textSatoshisJackpot;
    TextView textTicketsJackpot;
    LinearLayout jackpotWindow;
    LinearLayout jackpotWindowInner;
    MediaPlayer mediaPlayer;
    MediaPlayer mediaPlayerBackground;
    /**
     * Set once a bottom tile starts a game; after that, taps on the jackpot window no longer start
     * the blinking hint.
     */
    boolean hasAlreadyBlinked = false;

    /** Titles for dialog when losing in JackpotActivity. **/
    public final static String titles[] = { "Almost ! ", "So close ", "Arghh.. ", "Next time for sure ! ",
            "Near to the jackpot ", "Almost jackpot ! "
    };

    /** Emojis for the titles in dialog when losing in JackpotActivity. **/
    public final static String emojis[] = { "\uD83D\uDCB8",  // Money wings
            "\uD83D\uDCB0",  // Money bag
            "\uD83D\uDCB2",  // Heavy dollar sign
            "\uD83C\uDF81",  // wrapped present
            "\uD83D\uDE0F",  // smirking face
            "\uD83D\uDD25",  // fire
    };

    /**
     * Row 9 is the bottom row where a game starts, row 2 is the top row, and each row has a left,
     * a middle and a right tile.
     */
    Button buttonJackpot;
    Button buttonLeftLayout2;
    Button buttonRightLayout2;
    Button buttonMiddleLayout2;
    Button buttonLeftLayout3;
    Button buttonRightLayout3;
    Button buttonMiddleLayout3;
    Button buttonLeftLayout4;
    Button buttonRightLayout4;
    Button buttonMiddleLayout4;
    Button buttonLeftLayout5;
    Button buttonRightLayout5;
    Button buttonMiddleLayout5;
    Button buttonLeftLayout6;
    Button buttonRightLayout6;
    Button buttonMiddleLayout6;
    Button buttonLeftLayout7;
    Button buttonRightLayout7;
    Button buttonMiddleLayout7;
    Button buttonLeftLayout8;
    Button buttonRightLayout8;
    Button buttonMiddleLayout8;
    Button buttonLeftLayout9;
    Button buttonRightLayout9;
    Button buttonMiddleLayout9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jackpot);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        random = new Random();

        // Access a Cloud Firestore instance from your Activity
        firestore = FirebaseFirestore.getInstance();

        // Getting data from intent
        Intent intent = getIntent();
        // The user must arrive as a serializable extra named "user"; it is read right away for the
        // counters, so a missing extra fails here.
        this.user = (User) intent.getSerializableExtra("user");

        textSatoshisJackpot = (TextView) findViewById(R.id.textSatoshisJackpot);
        textTicketsJackpot = (TextView) findViewById(R.id.textTicketsJackpot);

        textSatoshisJackpot.setText(String.format("Satoshis : %.2f", user.getSatoshis()));
        textTicketsJackpot.setText(String.format("Tickets : %d", user.getTickets()));

        // Jackpot window
        jackpotWindow = (LinearLayout) findViewById(R.id.layoutJackpot);
        jackpotWindow.setOnClickListener(this);
        jackpotWindowInner = (LinearLayout) findViewById(R.id.layoutJackpot2);
        jackpotWindowInner.setOnClickListener(this);

        // Playing background music
        mediaPlayerBackground = MediaPlayer.create(getApplication(), R.raw.background_music_jackpot);
        // MediaPlayer.create returns null when the resource can't be prepared, and playback is
        // then skipped.
        if(mediaPlayerBackground != null){
            mediaPlayerBackground.start();
            mediaPlayerBackground.setLooping(true);
        }

        // Must run before the next call, because attaching a click listener makes each tile
        // clickable; the following call then locks every row except the bottom one.
        initAllButtons();
        setAllClickListenerToFalseExceptFirst();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // jackpotSettings is passed as it is, possibly still null if the load never succeeded.
        Firestore.saveJackpot(jackpotSettings);
        if(mediaPlayerBackground != null){
            mediaPlayerBackground.release();
        }
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This check passes whenever onCreate got a player, because the release in onStop leaves
        // the field set; a new player is created because a released one can't be started again.
        if(mediaPlayerBackground != null){
            mediaPlayerBackground = MediaPlayer.create(getApplication(), R.raw.background_music_jackpot);
            mediaPlayerBackground.start();
            mediaPlayerBackground.setLooping(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, stop and destroy all save the pot, so the latest increment is written whichever
        // step the screen reaches.
        Firestore.saveJackpot(jackpotSettings);
        if(mediaPlayerBackground != null){
            mediaPlayerBackground.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sets the current user and settings as the activity result, so the caller receives the
        // state as of leaving the screen.
        setDataInIntent();
        Firestore.saveJackpot(jackpotSettings);
        if(mediaPlayerBackground != null){
            mediaPlayerBackground.release();
        }
    }

    /**
     * Initialisation of all the buttons. Load the jackpot settings.
     */
    private void initAllButtons(){

        // The pot button shows the jackpot amount and opens the info dialog instead of playing.
        buttonJackpot = (Button) findViewById(R.id.buttonJackpot);
        buttonJackpot.setOnClickListener(this);

        buttonLeftLayout2 = (Button) findViewById(R.id.buttonLeftLayout2);
        buttonLeftLayout2.setOnClickListener(this);
        buttonMiddleLayout2 = (Button) findViewById(R.id.buttonMiddleLayout2);
        buttonMiddleLayout2.setOnClickListener(this);
        buttonRightLayout2 = (Button) findViewById(R.id.buttonRightLayout2);
        buttonRightLayout2.setOnClickListener(this);
        buttonLeftLayout3 = (Button) findViewById(R.id.buttonLeftLayout3);
        buttonLeftLayout3.setOnClickListener(this);
        buttonMiddleLayout3 = (Button) findViewById(R.id.buttonMiddleLayout3);
        buttonMiddleLayout3.setOnClickListener(this);
        buttonRightLayout3 = (Button) findViewById(R.id.buttonRightLayout3);
        buttonRightLayout3.setOnClickListener(this);
        buttonLeftLayout4 = (Button) findViewById(R.id.buttonLeftLayout4);
        buttonLeftLayout4.setOnClickListener(this);
        buttonMiddleLayout4 = (Button) findViewById(R.id.buttonMiddleLayout4);
        buttonMiddleLayout4.setOnClickListener(this);
        buttonRightLayout4 = (Button) findViewById(R.id.buttonRightLayout4);
        buttonRightLayout4.setOnClickListener(this);
        buttonLeftLayout5 = (Button) findViewById(R.id.buttonLeftLayout5);
        buttonLeftLayout5.setOnClickListener(this);
        buttonMiddleLayout5 = (Button) findViewById(R.id.buttonMiddleLayout5);
        buttonMiddleLayout5.setOnClickListener(this);
        buttonRightLayout5 = (Button) findViewById(R.id.buttonRightLayout5);
        buttonRightLayout5.setOnClickListener(this);
        buttonLeftLayout6 = (Button) findViewById(R.id.buttonLeftLayout6);
        buttonLeftLayout6.setOnClickListener(this);
        buttonMiddleLayout6 = (Button) findViewById(R.id.buttonMiddleLayout6);
        buttonMiddleLayout6.setOnClickListener(this);
        buttonRightLayout6 = (Button) findViewById(R.id.buttonRightLayout6);
        buttonRightLayout6.setOnClickListener(this);
        buttonLeftLayout7 = (Button) findViewById(R.id.buttonLeftLayout7);
        buttonLeftLayout7.setOnClickListener(this);
        buttonMiddleLayout7 = (Button) findViewById(R.id.buttonMiddleLayout7);
        buttonMiddleLayout7.setOnClickListener(this);
        buttonRightLayout7 = (Button) findViewById(R.id.buttonRightLayout7);
        buttonRightLayout7.setOnClickListener(this);
        buttonLeftLayout8 = (Button) findViewById(R.id.buttonLeftLayout8);
        buttonLeftLayout8.setOnClickListener(this);
        buttonMiddleLayout8 = (Button) findViewById(R.id.buttonMiddleLayout8);
        buttonMiddleLayout8.setOnClickListener(this);
        buttonRightLayout8 = (Button) findViewById(R.id.buttonRightLayout8);
        buttonRightLayout8.setOnClickListener(this);
        buttonLeftLayout9 = (Button) findViewById(R.id.buttonLeftLayout9);
        buttonLeftLayout9.setOnClickListener(this);
        buttonMiddleLayout9 = (Button) findViewById(R.id.buttonMiddleLayout9);
        buttonMiddleLayout9.setOnClickListener(this);
        buttonRightLayout9 = (Button) findViewById(R.id.buttonRightLayout9);
        buttonRightLayout9.setOnClickListener(this);

        buttons = new ArrayList<>(Arrays.asList(buttonLeftLayout2, buttonMiddleLayout2, buttonRightLayout2,
                buttonLeftLayout3, buttonMiddleLayout3, buttonRightLayout3,
                buttonLeftLayout4, buttonMiddleLayout4, buttonRightLayout4,
                buttonLeftLayout5, buttonMiddleLayout5, buttonRightLayout5,
                buttonLeftLayout6, buttonMiddleLayout6, buttonRightLayout6,
                buttonLeftLayout7, buttonMiddleLayout7, buttonRightLayout7,
                buttonLeftLayout8, buttonMiddleLayout8, buttonRightLayout8,
                buttonLeftLayout9, buttonMiddleLayout9, buttonRightLayout9
        ));

        // Loading the jackpot settingss
        loadJackpotSettings();
    }

    /**
     * Display a random bitcoin or not.
     * After 500 ms if a bitcoin has to display.
     * Probability to get a bitcoin :
     *      The higher in the ladder, the lower.
     *
     * @param button button which has been clicked.
     */
    private void checkButton(final Button button){

        // Clears the reward value and shows the waiting look until the outcome is drawn.
        button.setText("");
        button.setBackgroundResource(R.drawable.button_wait);

        // Posting defers the reveal until onClick has returned, so the row locking and unlocking
        // done there happens first. A loss then relocks the whole ladder in revealButton, and the
        // unlock of the row above can't overwrite that reset. The runnable runs on the main thread
        // and waits 500 ms there before revealing.
        button.post(new Runnable() {
            public void run() {
            try {
                    Thread.sleep(500);
                    revealButton(button);
                } catch (InterruptedException e) {
                    // An interrupted wait closes the screen instead of revealing.
                    finish();
                }
            }
        });
    }

    /**
     * Revealing the button.
     * Checking if it's a bitcoin or not.
     * @param button button clicked
     */
    private void revealButton(Button button){

        // The sound of the last reveal is done with
        if(mediaPlayer != null){
            // Frees the player from the previous reveal before a new one replaces the reference.
            mediaPlayer.release();
        }

        // Uniform value in [0, 1); the reveal wins when it is below probWin.
        double choice = random.nextDouble();

        // The chance falls as the player climbs. Later tests overwrite earlier ones, so the last
        // test that holds decides. Example: at indexRow 6 the tests for >2, >3, >=4 and >5 all
        // hold and 0.5 is kept; at 7 it becomes 0.4, and at 0 or 1 it is 0.77.
        if(indexRow == 0 || indexRow == 1){
            this.probWin = 0.77;
        }

        if(indexRow > 2){
            this.probWin = 0.74;
        }
        if(indexRow > 3){
            this.probWin = 0.7;
        }
        if(indexRow >= 4){
            this.probWin = 0.66;
        }
        if(indexRow > 5){
            this.probWin = 0.5;
        }
        if(indexRow > 6){
            this.probWin = 0.4;
        }


        // Example: with probWin 0.74, a draw of 0.73 wins and a draw of 0.75 loses.
        if(choice < this.probWin) {
            changeButtonDesign(button, true);
            // The design change above tagged this tile "revealed", which revealAllHidden later
            // uses to skip it.
            indexRow++;
            mediaPlayer = MediaPlayer.create(getApplication(), R.raw.jackpot_win_sound);

            // The eighth win clears the top row and pays the top level at once, with no further
            // click.
            if(indexRow == NUMBER_ROWS){
                wonJackpot();
            }

        } else {
            // On a loss the board is uncovered and paid out while indexRow still holds the rows
            // passed. The clicked tile then gets the losing look, and only the bottom row stays
            // clickable.
            mediaPlayer = MediaPlayer.create(getApplication(), R.raw.groan_loose);
            // Show all due shit after !
            revealAllHidden();
            gameLost();
            changeButtonDesign(button, false);
            setAllClickListenerToFalseExceptFirst();
        }

        // Only logs; it changes no game state.
        if(buttonLeftLayout9.getTag() != null && buttonLeftLayout9.getTag().toString().compareTo("revealed") == 0){
            Log.i(TAG, "Has been revealed");

        }

        // Plays whichever sound was created above, the win sound or the loss sound.
        mediaPlayer.start();
    }

    /**
     * When the player lose a game, reveal all the due shit.
     */
    private void revealAllHidden(){

        // The loop variable row runs from 8 (bottom) to 1 (top), and the losing row is the one
        // where row - 1 equals this value. Example: indexRow 2 gives rowLost 5, which matches row
        // 6, the third group from the bottom (Layout7); that row is left for changeButtonDesign.
        int rowLost = (NUMBER_ROWS - (indexRow + 1));

        // Starts at the last index, the right tile of the bottom row; each pass moves up three
        // places to the next row.
        int i = buttons.size()-1;

        Log.i(TAG, "Index row lost : " + indexRow + "and  " + (indexRow+NUMBER_ROWS) );

        for(int row = NUMBER_ROWS; row > 0; row--){

            // Picks one of the three tiles of the current row, at offset i, i-1 or i-2.
            int indexInRow = random.nextInt(3);
            // Picking one which is not a bitcoin
            while(buttons.get(i-indexInRow).getTag() != null){
                indexInRow = random.nextInt(3);
            }

            Log.i(TAG, "Row lost : " + indexRow );
            Log.i(TAG, "Actual row : " + row);
            Log.i(TAG, "Condition : " + (indexRow != row-1) );
            // Every row except the losing one shows one losing tile: in a passed row one of the
            // two untouched tiles, above the loss one of three.
            if(rowLost != row-1){
                Log.i(TAG, "Row done");
                buttons.get(i - indexInRow).setBackgroundResource(R.drawable.jackpot_shit);
                buttons.get(i - indexInRow).setText("");
            }else{
                Log.i(TAG, "I didn't do that row");
            }

            i= i-3;
        }
    }

    /**
     * User won the jackpot
     */
    private void wonJackpot(){
        // Pays the last entry of satoshiLevels, the value shown on the top row.
        user.incrementSatoshis(satoshiLevels.get(satoshiLevels.size()-1));
        //add in list of users which have won the jackpot
        List<String> users = jackpotSettings.getUsers();
        // Appends the username each time the top is reached, with no check for an entry already
        // present, and bumps the count to match.
        users.add(user.getUsername());
        jackpotSettings.setUsers(users);
        jackpotSettings.setNumberUsers(jackpotSettings.getNumberUsers()+1);
        user.setHasReachedTopJackpot(true);
        // Saved with saveFullJackpot, while the lifecycle methods use saveJackpot.
        Firestore.saveFullJackpot(jackpotSettings);
        Toast.makeText(this, "Congratulations ! Follow on Facebook if you won the big jackpot." , Toast.LENGTH_LONG).show();


        // The board is reset first, then updateJackpot grows the pot as after a loss, so every
        // finished game adds to it. indexRow stays at 8 until the next startGame.
        resetGame();
        updateUi();
        updateJackpot();
    }

    /**
     * Updating the Ui : tickets and satoshis.
     */
    private void updateUi(){
        textSatoshisJackpot.setText(String.format("Satoshis : %.2f", user.getSatoshis()));
        textTicketsJackpot.setText(String.format("Tickets : %d", user.getTickets()));
    }

    /**
     * Update the jackpot counter to show the amount
     */
    private void updateJackpot(){
        // Called after each finished game, so each game adds one increment to the pot; the label
        // shows the amount truncated to an int.
        if(jackpotSettings != null){
            jackpotSettings.incrementJackpot();
            buttonJackpot.setText(String.format("%d", (int) jackpotSettings.getJackpot()));
        }
        else{
            // Without settings there is nothing to grow; the message appends the level of the last
            // row passed, which needs satoshiLevels to be loaded.
            if(indexRow > 0){
                Toast.makeText(this, "Error loading. Please try again." + String.valueOf(satoshiLevels.get(indexRow - 1)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handle the start of a game. Check that the settings are loaded and the user has enough tickets.
     * @return true if the game started
     */
    private boolean startGame(){
        // Refuses to start before the settings arrive, so no ticket is charged and no row reward
        // is used without them.
        if(jackpotSettings == null){
            Toast.makeText(this, "Error loading. Please try again.", Toast.LENGTH_LONG).show();
            return false;
        }
        // One ticket per game. With no tickets nothing is charged, and the bottom row stays
        // clickable for another try.
        if(user.getTickets() > 0){
            user.incrementTickets(-1);
            updateUi();

            // Start the game
            indexRow = 0;
            return true;
        }
        else{
            Toast.makeText(this, "You don't have enough tickets.", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Update the jackpot, credit the satoshis of the reached row
     * and show either the retry-with-video dialog or the restart dialog.
     */
    private void gameLost(){
        // Every loss adds to the pot before the player's share is worked out.
        updateJackpot();
        double satoshisWon;

        // Pays the level of the last row passed: indexRow 3 pays satoshiLevels entry 2, the value
        // shown on the third row from the bottom. A loss on the first reveal pays nothing.
        if(this.indexRow != 0){
            satoshisWon = satoshiLevels.get(this.indexRow - 1);
        }else{
            satoshisWon = 0;
        }

        user.incrementSatoshis(satoshisWon);
        Toast.makeText(this, satoshisWon + " Satoshis added to your account", Toast.LENGTH_SHORT).show();
        updateUi();

        //Decision if we are showing an ad or not
        int prob = random.nextInt(jackpotSettings.getProbRetryVideo());

        // prob is drawn from 0 to getProbRetryVideo() - 1, so the video offer appears with a
        // chance of one in that value, e.g. one loss in four for 4. The value must be positive, or
        // nextInt throws.
        if(prob == 0 ){
            askRetryWithVideo();
        }
        else{
            askRestartGame(satoshisWon);
        }
    }

    /**
     * Dialog displayed after a game.
     * Display how much satoshis the user got
     * @param satoshisWon satoshis added after the game
     */
    public void askRestartGame(double satoshisWon) {
        // Both arrays have six entries, so one range of 0 to 5 serves both picks; the emoji and
        // the title are drawn independently.
        int maxValue = emojis.length - 1;
        int minValue = 0;
        String emoji = emojis[random.nextInt(maxValue + 1 - minValue) + minValue];
        String title = titles[random.nextInt(maxValue + 1 - minValue) + minValue];
        String titleToDisplay = title + emoji;
        Bundle dialogData = new Bundle();
        // The amount is cast to int, which drops the fraction that the counter shows with two
        // decimals.
        String messageToDisplayHigh = (int) satoshisWon + " Satoshis added to your account.";
        dialogData.putString("messageToDisplayHigh", messageToDisplayHigh);
        dialogData.putString("titleToDisplay", titleToDisplay);
        dialogData.putString("textPositiveButton", "OK");
        // HelpDialogFragment reads these bundle keys; the board is reset in handleDialogClose.
        dialogData.putBoolean("addNegativeButton", true);
        displayDialog(dialogData);
    }

    private void askRestartGameGift(){
    }

    /**
     * Show a dialog to the user to retry with a video.
     * Displays a progress bar of 4 seconds; the dialog closes when it ends.
     */
    private void askRetryWithVideo(){
        View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_loose, null);

        final ProgressBar progressBar = (ProgressBar) promptsView.findViewById(R.id.progressBar);

        // The timeout, the no button and the yes button all close the dialog through cancel, and
        // so through this dismiss listener, which resets the board.
        final AlertDialog loseDialog = new AlertDialog.Builder(this)
                .setView(promptsView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        resetGame();
                    }
                })
                .create();

        // Fills the bar from its current progress to 100 over 4000 ms, slowing toward the end.
        // When the animation ends the dialog is cancelled, so doing nothing counts as declining.
        final ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 100);
        animation.setDuration(4000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(loseDialog != null){
                    loseDialog.cancel();
                }
            }
        });

        Button noButton = (Button) promptsView.findViewById(R.id.buttonNoDialogJackpot);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetGame also runs from the dismiss listener; running it twice leaves the same
                // board.
                loseDialog.cancel();
                resetGame();
            }
        });

        Button yesButton = (Button) promptsView.findViewById(R.id.buttonYesDialogJackpot);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the countdown before leaving for the video. The dismiss listener resets
                // the board, and the ticket reward is handled in onActivityResult.
                progressBar.setVisibility(View.GONE);
                loseDialog.cancel();
                // SHOW VIDEO
                showAdVideo();
            }
        });

        loseDialog.show();

        // Started after show, so the countdown runs while the dialog is visible.
        animation.start();
    }

    /**
     * Reset all the clicks and the backgrounds
     */
    public void resetGame() {
        // Relocks the ladder, restores the reward texts, and restores the backgrounds while
        // clearing tags. Clearing tags matters because revealAllHidden treats any tag as a winning
        // tile.
        setAllClickListenerToFalseExceptFirst();
        setTextForAllButtons();
        changeAllBackgrounds();
    }

    /**
     * Change back all the background to blank
     */
    private void changeAllBackgrounds(){
        for(Button button : buttons){
            button.setBackgroundResource(R.drawable.button_jackpot_v2);
            button.setTag(null);
        }
    }

    /**
     * Load the jackpot settings :
     *      -number of stars / satoshis winnable
     *      -the current jackpot amount
     *      -number of time the jackpot was refreshed
     * To update the UI.
     */
    public void loadJackpotSettings(){
        // Asynchronous: returns at once and fills the fields later in the success callback. No
        // failure listener is attached, so on a failure or a missing document jackpotSettings
        // stays null and the game refuses to start.
        firestore.collection("options").document("hardnessJackpot").get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        if(documentSnapshot.exists()){

                            jackpotSettings = documentSnapshot.toObject(JackpotSettings.class);

                            if(jackpotSettings != null){
                                // Needs at least eight entries, because setTextForAllButtons reads
                                // index 7.
                                satoshiLevels = jackpotSettings.getSatoshisReward();
                                currentJackpot = jackpotSettings.getJackpot();
                                buttonJackpot.setText(String.format("%d", (int) currentJackpot));

                                //Manage the refresh of the top set in the jackpot
                                mPrefs = getSharedPreferences("label", 0);
                                // The stored number records which refresh this device has seen.
                                // When the server value differs, the user's reached-top flag is
                                // cleared and the new number stored, so the flag clears once per
                                // change.
                                int numberStored = mPrefs.getInt("refreshTopNumber", 0);
                                if(jackpotSettings.getRefreshTopNumber() != numberStored){
                                    user.setHasReachedTopJackpot(false);
                                    mPrefs.edit().putInt("refreshTopNumber", jackpotSettings.getRefreshTopNumber()).apply();
                                }

                                // Fills the tiles now that the levels are known; before this
                                // point, calls to setTextForAllButtons do nothing.
                                setTextForAllButtons();
                            }
                        }
                    }
                });
    }

    /**
     * Load the texts (number of stars / bitcoins won) displayed in the jackpot
     */
    private void setTextForAllButtons(){
        // Starts at the top entry because buttons begins with the top row: the first three tiles
        // show entry 7, the next three entry 6, and the last three (bottom row) entry 0.
        int rowIndex = 7;

        int inRowIndex = 0;

        // Does nothing until the settings load supplies the levels.
        if(buttons!=null && satoshiLevels!=null) {
            for (Button button : buttons) {
                button.setText(String.format("%d", satoshiLevels.get(rowIndex)));
                inRowIndex++;

                if(inRowIndex == 3){
                    inRowIndex = 0;
                    rowIndex--;
                }
            }
        }
    }

    /**
     * Set the click listener for 3 buttons.
     *
     * @param b1 a button.
     * @param b2 a button.
     * @param b3 a button.
     * @param clickable max one click per row
     */
    private void setClickListenerToButtons(Button b1, Button b2, Button b3, Boolean clickable){
        // Only toggles clickability; the listeners stay attached, but a view that isn't clickable
        // doesn't call them.
        b1.setClickable(clickable);
        b2.setClickable(clickable);
        b3.setClickable(clickable);
    }

    /**
     * Set all button to not clickable except the first row.
     * (first row logically in the view but last in the ladder)
     */
    private void setAllClickListenerToFalseExceptFirst(){

        // Only the bottom row can be pressed, because a game starts there with startGame charging
        // a ticket.
        buttonLeftLayout9.setClickable(true);
        buttonMiddleLayout9.setClickable(true);
        buttonRightLayout9.setClickable(true);

        buttonLeftLayout2.setClickable(false);
        buttonLeftLayout3.setClickable(false);
        buttonLeftLayout4.setClickable(false);
        buttonLeftLayout5.setClickable(false);
        buttonLeftLayout6.setClickable(false);
        buttonLeftLayout7.setClickable(false);
        buttonLeftLayout8.setClickable(false);
        buttonMiddleLayout2.setClickable(false);
        buttonMiddleLayout3.setClickable(false);
        buttonMiddleLayout4.setClickable(false);
        buttonMiddleLayout5.setClickable(false);
        buttonMiddleLayout6.setClickable(false);
        buttonMiddleLayout7.setClickable(false);
        buttonMiddleLayout8.setClickable(false);
        buttonRightLayout2.setClickable(false);
        buttonRightLayout3.setClickable(false);
        buttonRightLayout4.setClickable(false);
        buttonRightLayout5.setClickable(false);
        buttonRightLayout6.setClickable(false);
        buttonRightLayout7.setClickable(false);
        buttonRightLayout8.setClickable(false);
    }

    /**
     * Displays specific dialog with a bundle.
     * @param bundle bundle with all the data
     */
    private void displayDialog(Bundle bundle){
        // The bundle keys decide the content; the fragment is shown through the support manager
        // under the tag "dialogHelp".
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        HelpDialogFragment dialogFragment = new HelpDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fragmentManager, "dialogHelp");
    }

    /**
     * Display a dialog explaining how the jackpot works.
     */
    private void displayInfoJackpotHelp(){
        // Returns silently before the settings arrive, since every figure in the message comes
        // from them.
        if(jackpotSettings == null){
            return;
        }
        String messageToDisplayHigh = "Reach the top to get a chance to win " + (int) jackpotSettings.getJackpot() + " Satoshis. " +
                "\nWhen 100 users reached the top, one user will be randomly picked and wins (on Facebook recorded). " +
                "\nEach game " + (int) jackpotSettings.getJackpotIncrement() + " Satoshis are added to the jackpot, so it's becoming bigger fast.";
        String messageToDisplayLow = "Jackpot : " + (int) jackpotSettings.getJackpot() + " Satoshis" +
                "\nUsers who reached top : " + jackpotSettings.getNumberUsers() + " " +
                "\n" + user.getUsername() + " reached top : " + user.isHasReachedTopJackpot();
        String title = "Info";
        Bundle dialogData = new Bundle();
        dialogData.putString("messageToDisplayHigh", messageToDisplayHigh);
        dialogData.putString("messageToDisplayLow", messageToDisplayLow);
        dialogData.putString("titleToDisplay", title);
        displayDialog(dialogData);
    }

    /**
     * Changing the button display
     *
     * @param button button clicked
     * @param hasWon did user won a bitcoin
     */
    private void changeButtonDesign(Button button, boolean hasWon){

        // Only winning tiles get a tag. A losing tile gets none, so revealAllHidden can still pick
        // among untagged tiles in the losing row.
        if(hasWon){
            button.setBackgroundResource(R.drawable.button_bitcoin_revealed);
            button.setTag("revealed");
            button.setText("");
        }
        else{
            button.setBackgroundResource(R.drawable.jackpot_shit);
            button.setText("");
        }
    }

    private void blinkBottomButtons(){

        // Fades from opaque to invisible over 500 ms and back, repeating until removeBlink clears
        // it; one Animation instance drives all three bottom tiles.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);

        buttonLeftLayout9.startAnimation(anim);
        buttonMiddleLayout9.startAnimation(anim);
        buttonRightLayout9.startAnimation(anim);
    }

    /**
     * Remove each blinking animation.
     * (When the user clicked one of the 3 bottom buttons.)
     * @param b1 a button
     * @param b2 a button
     * @param b3 a button
     */
    private void removeBlink(Button b1, Button b2, Button b3){
        b1.clearAnimation();
        b2.clearAnimation();
        b3.clearAnimation();
        // Once set, taps on the jackpot window no longer start the blinking for the rest of this
        // screen's life.
        hasAlreadyBlinked = true;
    }

    /**
     * Setting data into intent and back into previous activity
     */
    private void setDataInIntent(){
        Intent data = new Intent();
        // Keys read by the launching activity; the settings may be null if they were never loaded.
        data.putExtra("fullUser", user);
        data.putExtra("jackpotSettings", jackpotSettings);
        setResult(RESULT_OK, data);
    }


    /**
     * Handle the AD reward.
     * @return number of tickets to reward.
     */
    private int handleRewardTicket(){
        int amountTickets;
        String country = user.getCountry();

        // Starts at 4, adjusts by the user's profile, then raises any result at or below zero to
        // 2. Example: a high-country user in "US" with over 50000 satoshis, some total satoshis
        // and 150 total tickets gets 4 + 2 - 1 - 1 + 2 - 1 = 5.
        amountTickets = 4;

        if(user.isHighCountry()){
            amountTickets+=2;
        }else{
            amountTickets-=1;
        }

        if(user.getSatoshis() > 50000){
            amountTickets-=1;
        }

        // Requires a non-null country, because compareTo is called on it.
        if(country.compareTo("IN") == 0 || country.compareTo("PH") == 0){
            amountTickets-=1;
        }

        if(user.getTotalSatoshis() > 0){
            amountTickets-=1;
        }

        if(user.getCountry().compareTo("US") == 0) {
            amountTickets+=2;
        }

        if(user.getTotalTickets() > 100){
            amountTickets-=1;
        }
        if(user.getTotalTickets() > 200){
            amountTickets-=1;
        }

        // The lowest raw result is 4 - 1 - 1 - 1 - 1 - 1 - 1 = -2, which becomes 2, while a raw
        // result of 1 is kept, so the reward is always at least one ticket.
        if(amountTickets <= 0){
            amountTickets = 2;
        }

        return amountTickets;
    }

    @Override
    public void onClick(View view) {

        // Each tile press reveals that tile, locks its row and unlocks the row above; the top row
        // only locks, since no row is above it.
        switch(view.getId()){
            case R.id.buttonJackpot:
                displayInfoJackpotHelp();
                break;

            /** LEFT BUTTONS **/
            case R.id.buttonLeftLayout2:
                checkButton(buttonLeftLayout2);
                setClickListenerToButtons(buttonLeftLayout2, buttonMiddleLayout2, buttonRightLayout2, false);
                break;
            case R.id.buttonLeftLayout3:
                checkButton(buttonLeftLayout3);
                setClickListenerToButtons(buttonLeftLayout3, buttonMiddleLayout3, buttonRightLayout3, false);
                setClickListenerToButtons(buttonLeftLayout2, buttonMiddleLayout2, buttonRightLayout2, true);
                break;
            case R.id.buttonLeftLayout4:
                checkButton(buttonLeftLayout4);
                setClickListenerToButtons(buttonLeftLayout4, buttonMiddleLayout4, buttonRightLayout4, false);
                setClickListenerToButtons(buttonLeftLayout3, buttonMiddleLayout3, buttonRightLayout3, true);
                break;
            case R.id.buttonLeftLayout5:
                checkButton(buttonLeftLayout5);
                setClickListenerToButtons(buttonLeftLayout5, buttonMiddleLayout5, buttonRightLayout5, false);
                setClickListenerToButtons(buttonLeftLayout4, buttonMiddleLayout4, buttonRightLayout4, true);
                break;
            case R.id.buttonLeftLayout6:
                checkButton(buttonLeftLayout6);
                setClickListenerToButtons(buttonLeftLayout6, buttonMiddleLayout6, buttonRightLayout6, false);
                setClickListenerToButtons(buttonLeftLayout5, buttonMiddleLayout5, buttonRightLayout5, true);
                break;
            case R.id.buttonLeftLayout7:
                checkButton(buttonLeftLayout7);
                setClickListenerToButtons(buttonLeftLayout7, buttonMiddleLayout7, buttonRightLayout7, false);
                setClickListenerToButtons(buttonLeftLayout6, buttonMiddleLayout6, buttonRightLayout6, true);
                break;
            case R.id.buttonLeftLayout8:
                checkButton(buttonLeftLayout8);
                setClickListenerToButtons(buttonLeftLayout8, buttonMiddleLayout8, buttonRightLayout8, false);
                setClickListenerToButtons(buttonLeftLayout7, buttonMiddleLayout7, buttonRightLayout7, true);
                break;
            case R.id.buttonLeftLayout9:
                // A bottom-row press starts a game; if startGame refuses, the row stays clickable
                // and nothing is revealed.
                if(!startGame()){
                    break;
                }
                checkButton(buttonLeftLayout9);
                setClickListenerToButtons(buttonLeftLayout9, buttonMiddleLayout9, buttonRightLayout9, false);
                setClickListenerToButtons(buttonLeftLayout8, buttonMiddleLayout8, buttonRightLayout8, true);
                // Stops the hint blink once a game has started.
                removeBlink(buttonLeftLayout9, buttonMiddleLayout9, buttonRightLayout9);
                break;

            /** MIDDLE BUTTONS **/
            case R.id.buttonMiddleLayout2:
                checkButton(buttonMiddleLayout2);
                setClickListenerToButtons(buttonLeftLayout2, buttonMiddleLayout2, buttonRightLayout2, false);
                break;
            case R.id.buttonMiddleLayout3:
                checkButton(buttonMiddleLayout3);
                setClickListenerToButtons(buttonLeftLayout3, buttonMiddleLayout3, buttonRightLayout3, false);
                setClickListenerToButtons(buttonLeftLayout2, buttonMiddleLayout2, buttonRightLayout2, true);
                break;
            case R.id.buttonMiddleLayout4:
                checkButton(buttonMiddleLayout4);
                setClickListenerToButtons(buttonLeftLayout4, buttonMiddleLayout4, buttonRightLayout4, false);
                setClickListenerToButtons(buttonLeftLayout3, buttonMiddleLayout3, buttonRightLayout3, true);
                break;
            case R.id.buttonMiddleLayout5:
                checkButton(buttonMiddleLayout5);
                setClickListenerToButtons(buttonLeftLayout5, buttonMiddleLayout5, buttonRightLayout5, false);
                setClickListenerToButtons(buttonLeftLayout4, buttonMiddleLayout4, buttonRightLayout4, true);
                break;
            case R.id.buttonMiddleLayout6:
                checkButton(buttonMiddleLayout6);
                setClickListenerToButtons(buttonLeftLayout6, buttonMiddleLayout6, buttonRightLayout6, false);
                setClickListenerToButtons(buttonLeftLayout5, buttonMiddleLayout5, buttonRightLayout5, true);
                break;
            case R.id.buttonMiddleLayout7:
                checkButton(buttonMiddleLayout7);
                setClickListenerToButtons(buttonLeftLayout7, buttonMiddleLayout7, buttonRightLayout7, false);
                setClickListenerToButtons(buttonLeftLayout6, buttonMiddleLayout6, buttonRightLayout6, true);
                break;
            case R.id.buttonMiddleLayout8:
                checkButton(buttonMiddleLayout8);
                setClickListenerToButtons(buttonLeftLayout8, buttonMiddleLayout8, buttonRightLayout8, false);
                setClickListenerToButtons(buttonLeftLayout7, buttonMiddleLayout7, buttonRightLayout7, true);
                break;
            case R.id.buttonMiddleLayout9:
                if(!startGame()){
                    break;
                }
                checkButton(buttonMiddleLayout9);
                setClickListenerToButtons(buttonLeftLayout9, buttonMiddleLayout9, buttonRightLayout9, false);
                setClickListenerToButtons(buttonLeftLayout8, buttonMiddleLayout8, buttonRightLayout8, true);
                removeBlink(buttonLeftLayout9, buttonMiddleLayout9, buttonRightLayout9);
                break;
            /** RIGHT BUTTONS **/
            case R.id.buttonRightLayout2:
                checkButton(buttonRightLayout2);
                setClickListenerToButtons(buttonLeftLayout2, buttonMiddleLayout2, buttonRightLayout2, false);
                break;
            case R.id.buttonRightLayout3:
                checkButton(buttonRightLayout3);
                setClickListenerToButtons(buttonLeftLayout3, buttonMiddleLayout3, buttonRightLayout3, false);
                setClickListenerToButtons(buttonLeftLayout2, buttonMiddleLayout2, buttonRightLayout2, true);
                break;
            case R.id.buttonRightLayout4:
                checkButton(buttonRightLayout4);
                setClickListenerToButtons(buttonLeftLayout4, buttonMiddleLayout4, buttonRightLayout4, false);
                setClickListenerToButtons(buttonLeftLayout3, buttonMiddleLayout3, buttonRightLayout3, true);
                break;
            case R.id.buttonRightLayout5:
                checkButton(buttonRightLayout5);
                setClickListenerToButtons(buttonLeftLayout5, buttonMiddleLayout5, buttonRightLayout5, false);
                setClickListenerToButtons(buttonLeftLayout4, buttonMiddleLayout4, buttonRightLayout4, true);
                break;
            case R.id.buttonRightLayout6:
                checkButton(buttonRightLayout6);
                setClickListenerToButtons(buttonLeftLayout6, buttonMiddleLayout6, buttonRightLayout6, false);
                setClickListenerToButtons(buttonLeftLayout5, buttonMiddleLayout5, buttonRightLayout5, true);
                break;
            case R.id.buttonRightLayout7:
                checkButton(buttonRightLayout7);
                setClickListenerToButtons(buttonLeftLayout7, buttonMiddleLayout7, buttonRightLayout7, false);
                setClickListenerToButtons(buttonLeftLayout6, buttonMiddleLayout6, buttonRightLayout6, true);
                break;
            case R.id.buttonRightLayout8:
                checkButton(buttonRightLayout8);
                setClickListenerToButtons(buttonLeftLayout8, buttonMiddleLayout8, buttonRightLayout8, false);
                setClickListenerToButtons(buttonLeftLayout7, buttonMiddleLayout7, buttonRightLayout7, true);
                break;
            case R.id.buttonRightLayout9:
                if(!startGame()){
                    break;
                }
                checkButton(buttonRightLayout9);
                setClickListenerToButtons(buttonLeftLayout9, buttonMiddleLayout9, buttonRightLayout9, false);
                setClickListenerToButtons(buttonLeftLayout8, buttonMiddleLayout8, buttonRightLayout8, true);
                removeBlink(buttonLeftLayout9, buttonMiddleLayout9, buttonRightLayout9);
                break;

            /** JACKPOT WINDOW **/
            case R.id.layoutJackpot:
                // Tapping the outer window also refreshes the reward texts, which helps when the
                // load finished after the board was drawn.
                setTextForAllButtons();
                if(hasAlreadyBlinked == false){
                    blinkBottomButtons();
                }
                break;

            case R.id.layoutJackpot2:
                if(hasAlreadyBlinked == false){
                    blinkBottomButtons();
                }

                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void handleDialogClose(DialogInterface dialog) {
        // Resets the board whenever this callback runs, then cancels and dismisses the given
        // dialog when one is passed.
        Log.i(TAG, "TEST DIALOG1");
        resetGame();

        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        // Sets the result and saves before finishing; onStop later sets the result and saves
        // again.
        setDataInIntent();
        Firestore.saveJackpot(jackpotSettings);

        finish();
    }

    /**
     * Switching to AdActivity in order to display a video.
     */
    public void showAdVideo() {
        if(mediaPlayerBackground != null) {
            // Stops rather than releases the player; onRestart creates a new player on return.
            mediaPlayerBackground.stop();
        }
        Intent intent = new Intent(this, AdActivity.class);
        intent.putExtra("adReward", true);
        intent.putExtra("user", user);
        intent.putExtra("adType", AdActivity.AD_REWARD_VIDEO);
        // The ticket count credited on return comes from handleRewardTicket, not from this extra.
        intent.putExtra("amountReward", 3);
        intent.putExtra("rewardType", AdActivity.REWARD_TICKET);

        // onActivityResult matches the request code 111.
        startActivityForResult(intent, 111);
    }

    /**
     * After displaying the video and getting back from AdActivity.
     * Retrieve user data if he watched the whole video.
     *
     * @param requestCode request code, 111 for the ad video
     * @param resultCode result code of AdActivity
     * @param data returned data with the user
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 111) {
            if(resultCode == RESULT_OK){
                // Replaces the local user with the one AdActivity returns, so its changes carry
                // over; data must be non-null under RESULT_OK.
                user = (User) data.getSerializableExtra(AdActivity.AD_DATA);
                boolean hasRewarded = data.getBooleanExtra("hasRewarded", false);
                if(hasRewarded){
                    user.incrementTickets(handleRewardTicket());
                    updateUi();
                    Toast.makeText(JackpotActivity.this, handleRewardTicket() + " tickets added. Good luck !", Toast.LENGTH_SHORT).show();

                }else{
                    Toast.makeText(JackpotActivity.this, "Error. If not resolved, please contact developer.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Runs for every returning result, including other request codes and cancelled videos.
        resetGame();
    }
}
