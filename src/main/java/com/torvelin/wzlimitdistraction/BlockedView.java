/*
 * Shows a block screen with the blocked app's icon and a quote, both taken from the launching
 * intent's extras, and a button that returns to the home screen.
 */
package com.torvelin.wzlimitdistraction;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BlockedView extends AppCompatActivity {
    /**
     * Null on a new instance, so it stays null when the package lookup fails.
     */
    Drawable icon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_layout);

        TextView cust_quote = (TextView) findViewById(R.id.custom_quote);
        Button exit_btn = (Button) findViewById(R.id.exit_btn);

        ImageView img = (ImageView) findViewById(R.id.blocked_app_icon);

        Bundle extras = getIntent().getExtras();
        // Both extras are read from the bundle, so getExtras() must not return null.
        String app_pkg = extras.getString("app_pkg");
        String quote = extras.getString("custom_quote");

        // Falls back to the built-in quote when the extra is missing or empty.
        if (quote == null || quote.isEmpty()){
            quote = "Victory is reserved for those who are willing to pay it's price";
        }
        try {
            icon = this.getApplication().getPackageManager().getApplicationIcon(app_pkg);
        }catch (PackageManager.NameNotFoundException e){
            // app not installed: the icon stays as it was
        }

        img.setImageDrawable(icon);


        cust_quote.setText(quote);


        // Launches the home screen and then finishes, so back navigation does not return to this
        // screen.
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // The flag is set because the home activity starts in a task of its own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });


    }
}
