/*
 * Shows the nicknames stored under the "Favs" key as a vertical list with dividers, built once
 * when the screen opens. When nothing is stored under that key, the list is never set up.
 */
package com.bridalia.crosshairfree.generator.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridalia.crosshairfree.BaseActivity;
import com.bridalia.crosshairfree.R;
import com.bridalia.crosshairfree.generator.MyRecyclerAdapter;

public class FavoriteNicks extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_nicks);
        //показываем избранные ники
        Results();
    }

    private void Results() {
        // A null list returns here before the RecyclerView gets a layout manager or adapter, so
        // the screen stays blank. The list is read a second time below for the adapter.
        if (getStringList("Favs") == null) return;
        //ищем recyclerview
        RecyclerView homeRecycler = findViewById(R.id.recycler_view);
        homeRecycler.setLayoutManager(new LinearLayoutManager(this));
        //передаем данные в recycler
        MyRecyclerAdapter nicknameAdapter = new MyRecyclerAdapter(getStringList("Favs"), null,true, true,false,"","","");
        homeRecycler.setAdapter(nicknameAdapter);
        // Clearing any existing decorations first keeps exactly one divider if this method runs
        // again on the same view.
        while (homeRecycler.getItemDecorationCount() > 0) {
            homeRecycler.removeItemDecorationAt(0);
        }
        //разбивка по строкам
        homeRecycler.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
    }
}
