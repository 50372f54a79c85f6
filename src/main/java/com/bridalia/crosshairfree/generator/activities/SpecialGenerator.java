/*
 * Reads the special_nicknames string array once in onCreate and shows it in a vertical
 * RecyclerView with a divider line between rows.
 */
package com.bridalia.crosshairfree.generator.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridalia.crosshairfree.BaseActivity;
import com.bridalia.crosshairfree.R;
import com.bridalia.crosshairfree.generator.MyRecyclerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the ready-made nicknames of the special_nicknames array, each editable and open to
 * favourites.
 */
public class SpecialGenerator extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_generator);
        RecyclerView homeRecycler = findViewById(R.id.recycler_view);
        homeRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Arrays.asList gives a fixed-size list; copying it into an ArrayList gives one whose size
        // can change.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.special_nicknames)));
        homeRecycler.setAdapter(new MyRecyclerAdapter(list, null, true, false, false, "", "", ""));
        // VERTICAL draws a divider under each row of a vertical list.
        homeRecycler.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
    }
}
