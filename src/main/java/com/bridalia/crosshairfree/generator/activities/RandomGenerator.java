/*
 * Generates a random nickname from a model picked by race and alphabet, then shows it in a text
 * view and as a list in a RecyclerView. The race spinner, the Latin and Cyrillic tabs, and the
 * generate button all call generate. generate reads the current sectionKey and characterSet and
 * asks Application.getModel for the model under their joined key. Results then rebuilds the list,
 * adapter and divider on every call.
 */
package com.bridalia.crosshairfree.generator.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridalia.crosshairfree.Application;
import com.bridalia.crosshairfree.BaseActivity;
import com.bridalia.crosshairfree.R;
import com.bridalia.crosshairfree.generator.MyRecyclerAdapter;
import com.bridalia.crosshairfree.generator.core.Chars;
import com.google.android.material.tabs.TabLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;

public class RandomGenerator extends BaseActivity {

    /**
     * Section keys are looked up by spinner position, so their order must match the items array
     * below. For example, position 2, "Elves", maps to "elves".
     */
    private static String[] MENU_ITEM_SECTION_KEY;
    private IndicatorSeekBar nickname_SeekBar;
    private TextView nicknameTextView;
    /**
     * These defaults match the first spinner item and the first tab, so the first generate call
     * uses the key "people_male_latin".
     */
    private String sectionKey = "people_male";
    private String characterSet = "latin";
    private Chars chars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_generator);
        nicknameTextView = findViewById(R.id.text_view_nickname);
        // One Chars instance is created per screen and reused by every adapter built in Results.
        chars = new Chars();
        MENU_ITEM_SECTION_KEY = new String[] {
                "people_male",
                "people_female",
                "elves",
                "dwarves",
                "orcs"
        };
        // Runs before nickname_SeekBar is assigned, so no tab event may call generate during
        // setup.
        setupTabLayout();
        nickname_SeekBar = findViewById(R.id.nickname_SeekBar);
        final Button button_generate_nickname = findViewById(R.id.button_generate);
        button_generate_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generate();
            }
        });
        String[] items = new String[] {
                "Male",
                "Female",
                "Elves",
                "Dwarves",
                "Orcs"
        };
        //выпадающий список со спинером (расой)
        MaterialSpinner race_spinner = findViewById( R.id.race_spinner );
        race_spinner.setItems( items );
        //при выборе item из листа происходит смена расы
        race_spinner.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            // position indexes the key array directly. Adding an item to items without a key at
            // the same index would throw ArrayIndexOutOfBoundsException here.
            sectionKey = MENU_ITEM_SECTION_KEY[position];
            generate();
        });
        // The first nickname is produced right away with the default section and alphabet, so the
        // screen does not open empty.
        generate();
    }

    private void setupTabLayout() {
        TabLayout tabs = findViewById(R.id.tabs);
        //добавляем элемент
        tabs.addTab(tabs.newTab().setText(R.string.navigation_latin).setTag("latin"));
        tabs.addTab(tabs.newTab().setText(R.string.navigation_cyrillic).setTag("cyrillic"));

        // The listener is attached only after both tabs exist. The automatic selection of the
        // first added tab therefore does not call generate while the seek bar is still unassigned.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab's tag, not its shown text, becomes characterSet and so part of the model
                // key.
                characterSet = (String)tab.getTag();
                generate();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void generate() {
        //генерируем ник, передаем из состояния сека бара длину
        String s = Application.getModel(getModelKey()).generate(nickname_SeekBar.getProgress());
        //текстовое поле со сгенерированным ником
        nicknameTextView.setText(s);
        //передаем данные в обработчик
        Results(s);
    }

    //проводим обработчик результатов
    private void Results(String generatedNick) {
        ArrayList<String> list = new ArrayList<>();
        //для латиницы 48 копий ника, для кириллицы одна
        if (!characterSet.equals("cyrillic")) {
            for (int i = 0; i < 48; i++) {
                list.add(generatedNick);
            }
        }
        else{
            //заносим 1 значение
            list.add(generatedNick);
        }
        //ищем recyclerview
        RecyclerView homeRecycler = findViewById(R.id.fonts_recycler_view);
        homeRecycler.setLayoutManager(new LinearLayoutManager(this));
        //передаем данные в recycler
        MyRecyclerAdapter nicknameAdapter = new MyRecyclerAdapter(list, chars,true, false,false,"","",characterSet);
        homeRecycler.setAdapter(nicknameAdapter);

        // Each call adds a fresh divider. Removing old decorations first stops dividers from
        // stacking after repeated generation.
        while (homeRecycler.getItemDecorationCount() > 0) {
            homeRecycler.removeItemDecorationAt(0);
        }
        //разбивка по строкам
        homeRecycler.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
    }

    /**
     * For example, sectionKey "orcs" and characterSet "cyrillic" give the key "orcs_cyrillic".
     */
    private String getModelKey() {
        //ключ модели: раздел + набор символов
        return sectionKey + "_" + characterSet;
    }
}
