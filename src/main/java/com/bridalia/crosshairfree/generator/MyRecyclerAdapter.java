/*
 * Feeds a RecyclerView with nicknames. When a Chars table is given and the charset isn't
 * "cyrillic", each row is rebuilt letter by letter from that table, using the row position as the
 * variant column, and custom lists add a prefix and suffix. Tapping a row opens a full-screen
 * popup with edit, copy, favourite, share and confirmed delete actions. Favourites live in default
 * SharedPreferences under "Favs" as a string set, so order is lost and duplicates merge. context
 * and settings are captured in onCreateViewHolder, so the actions work only after a holder has
 * been created.
 */
package com.bridalia.crosshairfree.generator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridalia.crosshairfree.R;
import com.bridalia.crosshairfree.generator.activities.NickEditor;
import com.bridalia.crosshairfree.generator.core.Chars;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {

    /**
     * The caller's list itself; removeAt changes it in place.
     */
    private final List<String> data;
    private final boolean canEdit;
    /**
     * When true the popup offers delete and hides favourite, otherwise the reverse.
     */
    private final boolean canDelete;
    private final boolean isCustom;
    private final String suffix;
    private final String prefix;
    private final String charSet;
    /**
     * Stays null when none is passed, and rows then show their raw value.
     */
    private Chars chars;
    private View m_parent;
    private Context context;
    private SharedPreferences settings;


    public MyRecyclerAdapter(List<String> data, Chars chars, boolean canEdit, boolean canDelete, boolean isCustom, String suffix, String prefix, String charSet) {
        this.data = data;
        this.canEdit = canEdit;
        this.canDelete = canDelete;
        this.isCustom = isCustom;
        this.suffix = suffix;
        this.prefix = prefix;
        this.charSet = charSet;

        if (chars != null) this.chars = chars;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup m_parent, int viewType) {
        // Kept for the clipboard, preferences and dialogs; m_parent is the popup's anchor.
        context = m_parent.getContext();
        this.m_parent = m_parent;

        settings = PreferenceManager.getDefaultSharedPreferences(context);
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_view, m_parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String value = data.get(position);
        // With a non-null Chars table, charSet must also be non-null or equals throws here.
        if (chars != null && !charSet.equals("cyrillic")) {
            char[] letters = value.toCharArray();
            String word = "";
            for (char letter : letters) {
                String l = String.valueOf(letter);
                l = l.toUpperCase();
                // Example: value "ab" at position 2 becomes letter_variants[0][2] +
                // letter_variants[1][2], so each inner array needs more than position entries.
                word = MessageFormat.format("{0}{1}", word, chars.letter_variants[letterNo(l)][position]);
            }

            if (isCustom) {
                word = prefix + word + suffix;
            }

            holder.textView.setText(word);
        } else
            holder.textView.setText(value);
        // The popup gets the displayed text, so copy, share and favourites use the styled form;
        // position is the one bound here.
        holder.itemView.setOnClickListener(v -> popupDisplay(position, String.valueOf(holder.textView.getText())).showAsDropDown(m_parent, 0, 0, Gravity.BOTTOM));
    }

    /**
     * Maps an uppercase letter to its row in letter_variants; digits, spaces and any other string
     * return 0, so they render as the first row's variant.
     */
    private int letterNo(String l) {
        switch (l) {
            case "A":
                return 0;
            case "B":
                return 1;
            case "C":
                return 2;
            case "D":
                return 3;
            case "E":
                return 4;
            case "F":
                return 5;
            case "G":
                return 6;
            case "H":
                return 7;
            case "I":
                return 8;
            case "J":
                return 9;
            case "K":
                return 10;
            case "L":
                return 11;
            case "M":
                return 12;
            case "N":
                return 13;
            case "O":
                return 14;
            case "P":
                return 15;
            case "R":
                return 16;
            case "Q":
                return 17;
            case "S":
                return 18;
            case "T":
                return 19;
            case "U":
                return 20;
            case "V":
                return 21;
            case "W":
                return 22;
            case "X":
                return 23;
            case "Y":
                return 24;
            case "Z":
                return 25;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Clicks are handled by the listener set in onBindViewHolder; this onClick does nothing.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView textView;
        private final View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = itemView.findViewById(R.id.textview);
        }


        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Besides the clipboard, stores the nickname as "saved_nick", which the overlay's nickname
     * poll displays.
     */
    public void Copy(CharSequence cs) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getString(R.string.nickname), cs);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, context.getString(R.string.nickname_copied) + ": " + cs, Toast.LENGTH_SHORT).show();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("saved_nick", String.valueOf(cs));
        editor.apply();
    }

    /**
     * Read-modify-write through a set: re-adding an existing nickname changes nothing, though the
     * toast still shows.
     */
    public void addToFavs(String cs) {
        List<String> favs = getStringList("Favs");
        if (favs == null) favs = new ArrayList<>();
        favs.add(cs);
        saveStringSet("Favs", favs);
        Toast.makeText(context, context.getString(R.string.nickname_fav), Toast.LENGTH_SHORT).show();
    }

    public void share(String cs) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, cs);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, context.getResources().getString(R.string.share));
        context.startActivity(shareIntent);
    }

    public void saveStringSet(String key, Collection<String> list) {
        SharedPreferences.Editor editor = settings.edit();
        // Copied into a HashSet, so insertion order is not kept.
        editor.putStringSet(key, new HashSet<>(list));
        editor.apply();
    }

    /**
     * The range change rebinds the later rows, so their click positions shift down, and with a
     * Chars table so does their variant column.
     */
    public void removeAt(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, data.size());
    }

    public void deleteFromPrefs(String cs) {
        List<String> favs = getStringList("Favs");
        // Removing a nickname that isn't stored saves the set unchanged.
        if (favs == null) favs = new ArrayList<>();
        favs.remove(cs);
        saveStringSet("Favs", favs);
        Toast.makeText(context, context.getString(R.string.nickname_del), Toast.LENGTH_SHORT).show();
    }

    public List<String> getStringList(String key) {
        // Returns null when the key was never saved; callers replace it with an empty list.
        Set<String> set = settings.getStringSet(key, null);
        if (set != null) return new ArrayList<>(set);
        else return null;
    }

    public PopupWindow popupDisplay(int position, String nick) {
        final PopupWindow popupWindow = new PopupWindow(context);
        LayoutInflater inflater = Objects.requireNonNull((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View popupView = inflater.inflate(R.layout.nickname_options, null);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView name = popupView.findViewById(R.id.tv_nickName);
        name.setText(nick);

        LinearLayout edit_ll = popupView.findViewById(R.id.edit_ll);
        LinearLayout copy_ll = popupView.findViewById(R.id.copy_ll);
        LinearLayout fav_ll = popupView.findViewById(R.id.fav_ll);
        LinearLayout share_ll = popupView.findViewById(R.id.share_ll);
        LinearLayout delete_ll = popupView.findViewById(R.id.delete_ll);
        RelativeLayout rl_out = popupView.findViewById(R.id.rl_out);

        // Delete and favourite are never both offered.
        if (!canDelete) delete_ll.setVisibility(View.GONE);
        else fav_ll.setVisibility(View.GONE);
        if (!canEdit) edit_ll.setVisibility(View.GONE);

        // Focusable lets the popup take touches and Back; at full size the outer rl_out layout
        // covers the screen, so tapping outside the options dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);

        rl_out.setOnClickListener(view -> popupWindow.dismiss());
        edit_ll.setOnClickListener(view -> {
            Intent intent = new Intent(context, NickEditor.class);
            intent.putExtra("NickName", nick);
            context.startActivity(intent);
            popupWindow.dismiss();
        });
        copy_ll.setOnClickListener(view -> {
            Copy(nick);
            popupWindow.dismiss();
        });
        fav_ll.setOnClickListener(view -> {
            addToFavs(nick);
            popupWindow.dismiss();
        });
        share_ll.setOnClickListener(view -> {
            share(nick);
            popupWindow.dismiss();
        });
        // The popup closes at once while the dialog stays; on Yes the row at the bound position
        // leaves the list, then the nickname leaves "Favs".
        delete_ll.setOnClickListener(view -> {
            new AlertDialog.Builder(context).setIcon(android.R.drawable.presence_offline).setTitle(R.string.warning)
                    .setMessage(R.string.want_remove)
                    .setPositiveButton(context.getString(R.string.yes), (dialogInterface, i) -> {
                        removeAt(position);
                        deleteFromPrefs(nick);
                    })
                    .setNegativeButton(context.getString(R.string.no), null)
                    .show();

            popupWindow.dismiss();
        });


        return popupWindow;
    }
}
