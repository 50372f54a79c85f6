package com.bridalia.crosshairfree;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Builds the name models once, from the training names in assets/names/KEY.txt, where KEY is a
 * race and an alphabet, for example "elves_latin".
 */
public class Application extends android.app.Application {
    private static final String[] RACES = {"people_male", "people_female", "elves", "dwarves", "orcs"};
    private static final String[] CHARACTER_SETS = {"latin", "cyrillic"};
    private static final Map<String, Model> models = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        for (String race : RACES) {
            for (String characterSet : CHARACTER_SETS) {
                String key = race + "_" + characterSet;
                models.put(key, new Model(readNames("names/" + key + ".txt")));
            }
        }
    }

    public static Model getModel(String key) {
        return models.get(key);
    }

    private List<String> readNames(String path) {
        List<String> names = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) names.add(line.trim().toLowerCase(Locale.ROOT));
            }
        } catch (IOException e) {
            Log.e("Application", "Training names not read: " + path, e);
        }
        return names;
    }

    /**
     * A letter Markov chain: each letter of a new name follows the one before it as often as it
     * does in the training names. The first letter is one that starts a training name.
     */
    public static class Model {
        private final List<Character> firstLetters = new ArrayList<>();
        private final List<Character> allLetters = new ArrayList<>();
        private final Map<Character, List<Character>> nextLetters = new HashMap<>();
        private final Random random = new Random();

        Model(List<String> names) {
            for (String name : names) {
                firstLetters.add(name.charAt(0));
                for (int i = 0; i < name.length(); i++) {
                    allLetters.add(name.charAt(i));
                    if (i > 0) {
                        List<Character> next = nextLetters.get(name.charAt(i - 1));
                        if (next == null) {
                            next = new ArrayList<>();
                            nextLetters.put(name.charAt(i - 1), next);
                        }
                        next.add(name.charAt(i));
                    }
                }
            }
        }

        /**
         * A name of exactly length letters with a capital first letter. A letter that only ends
         * training names is followed by any letter of them.
         */
        public String generate(int length) {
            StringBuilder name = new StringBuilder();
            if (length <= 0 || firstLetters.isEmpty()) return "";
            char letter = pick(firstLetters);
            name.append(Character.toUpperCase(letter));
            while (name.length() < length) {
                List<Character> next = nextLetters.get(letter);
                letter = pick(next != null ? next : allLetters);
                name.append(letter);
            }
            return name.toString();
        }

        private char pick(List<Character> letters) {
            return letters.get(random.nextInt(letters.size()));
        }
    }
}
