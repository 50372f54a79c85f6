/*
 * Shows the kilitle layout and does not let back close it directly: back opens a non-cancelable
 * exit dialog whose Yes button finishes the activity and ends the process, while No only dismisses
 * the dialog. guncelle opens this app's store listing, trying an https URI, then an http one, then
 * showing a toast.
 */
package com.dalvilio.gamerbubbles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Kilitle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kilitle);
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back alone never leaves this screen.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle("Exiting");
        dialogBuilder.setMessage("Want to exit");

        dialogBuilder.setPositiveButton(R.string.yes, null);
        dialogBuilder.setNegativeButton(R.string.no, null);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // Back presses and outside taps cannot close the dialog; only its buttons can.
        dialog.setCancelable(false);

        // Buttons are fetched after show because they exist only then; replacing their click
        // listeners stops the dialog from dismissing itself, so each handler decides.
        Button buttonNo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Kilitle.this.onNegativeButtonClicked(dialog);
            }
        });

        Button buttonYes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Kilitle.this.onPositiveButtonClicked();
            }
        });
    }

    /**
     * Callback method called when user clicks "Yes" button.
     * Finishes the activity and terminates the process.
     */
    private void onPositiveButtonClicked() {
        finish();
        System.exit(1);
    }

    /**
     * Callback method called when user clicks "No" button.
     * @param dialog The AlertDialog instance
     */
    private void onNegativeButtonClicked(AlertDialog dialog) {
        dialog.dismiss();
    }

    /**
     * The signature matches an XML onClick handler. Each ActivityNotFoundException moves to the
     * next fallback: the https URI, then the http URI, then a store_error toast.
     */
    public void guncelle(View view) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
        Uri webpage = Uri.parse("http://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Intent intent2 = new Intent(Intent.ACTION_VIEW, webpage);
        try {
            startActivity(intent);
        } catch(android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
            try{
                startActivity(intent2);
            }catch (android.content.ActivityNotFoundException ex2) {
                ex2.printStackTrace();
                Toast.makeText(this,R.string.store_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
