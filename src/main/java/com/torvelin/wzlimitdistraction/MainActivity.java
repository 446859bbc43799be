/*
 * Swaps one fragment at a time into fragment_container: onCreate inflates activity_main, adds a
 * Home the first time only, and wires three buttons. Each button builds a fresh fragment and hands
 * it to show. Because every switch makes a new instance, nothing a screen held, such as checked
 * boxes, carries over to the next visit.
 */
package com.torvelin.wzlimitdistraction;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.torvelin.wzlimitdistraction.fragments.Blocked;
import com.torvelin.wzlimitdistraction.fragments.Home;
import com.torvelin.wzlimitdistraction.fragments.Instant;

/**
 * Hosts the screens in fragment_container: Home on launch, then Home, Instant or Blocked from the
 * buttons above it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A non-null bundle means the activity is being recreated and the fragment manager
        // restores the last fragment itself; adding Home here would stack a second one over it.
        if (savedInstanceState == null) {
            show(new Home());
        }

        findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new Home());
            }
        });
        findViewById(R.id.instant_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new Instant());
            }
        });
        findViewById(R.id.blocked_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new Blocked());
            }
        });
    }

    void show(Fragment fragment) {
        // replace removes whatever the container holds before adding the new fragment; commit
        // queues the change on the main thread instead of running it at once.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
