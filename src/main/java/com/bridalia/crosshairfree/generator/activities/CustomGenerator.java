package com.bridalia.crosshairfree.generator.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridalia.crosshairfree.BaseActivity;
import com.bridalia.crosshairfree.R;
import com.bridalia.crosshairfree.generator.MyRecyclerAdapter;
import com.bridalia.crosshairfree.generator.core.Chars;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the typed name in 48 rows, each framed by the prefix and suffix chosen in the two
 * spinners.
 */
public class CustomGenerator extends BaseActivity {
    private String def;
    private Chars chars;
    private String left;
    private String right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_generator);
        // Placeholder shown until something is typed. After that, def only ever holds the last
        // non-empty text taken from the field.
        def = "Enter Name";
        chars = new Chars();
        EditText editText = findViewById(R.id.et_nickname);
//если наш текст измениться
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                //получаем текущий текст
                String def_name = String.valueOf(s);
                //передаем его в результаты
                Results(def_name);
            }
        });
        //получаем левый спинер
        MaterialSpinner l_spinner = findViewById(R.id.l_spinner);
        //переводим string массив в list
        l_spinner.setItems(Arrays.asList(getResources().getStringArray(R.array.l_spinner)));
        // Typing passes the raw text, empty included. A spinner pick instead redraws def, so
        // clearing the field and then picking an item shows the last non-empty name, or the
        // placeholder if nothing was typed yet.
        l_spinner.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            //при выборе item из левого спинера выбранный элемент передается в left
            left = item;
            //если текст в nickName не пустой, то следующим передаем его в def
            if (!editText.getText().toString().isEmpty()) def = editText.getText().toString();
            Results(def);
        });
        //получаем правый спинер
        MaterialSpinner r_spinner = findViewById(R.id.r_spinner);
        //переводим string массив в list
        r_spinner.setItems(Arrays.asList(getResources().getStringArray(R.array.r_spinner)));
        r_spinner.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            //при выборе item из правого спинера выбранный элемент передается в right
            right = item;
            //если текст в nickName не пустой, то следующим передаем его в def
            if (!editText.getText().toString().isEmpty()) def = editText.getText().toString();
            Results(def);
        });
        //берем 1 значение массива из правого спинера
        right = r_spinner.getItems().get(0).toString();
        //берем 1 значение массива из левого спинера
        left = l_spinner.getItems().get(0).toString();
        //просим отрисовать ник
        Results(def);
    }

    /**
     * The adapter is rebuilt on every call, and right and left are read at that moment, so a
     * spinner change shows on the next redraw.
     */
    private void Results(String def_name) {
        ArrayList<String> list = new ArrayList<>();
        // Every row gets the same string; the adapter decides how each one looks.
        for(int i = 0; i < 48 ; i ++ )
        {
            list.add(def_name);
        }
        //ищем recyclerview
        RecyclerView homeRecycler = findViewById(R.id.fonts_recycler_view);
        homeRecycler.setLayoutManager(new LinearLayoutManager(this));
        //передаем данные в recycler
        MyRecyclerAdapter nicknameAdapter = new MyRecyclerAdapter(list, chars,true, false,true,right,left,"");
        homeRecycler.setAdapter(nicknameAdapter);
        // Each call adds one divider, so earlier ones are removed first. Without this the dividers
        // would pile up with every keystroke.
        while (homeRecycler.getItemDecorationCount() > 0) {
            homeRecycler.removeItemDecorationAt(0);
        }
        //разбивка по строкам
        homeRecycler.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
    }
}
