/*
 * Builds its own layout in code: a horizontal bar with a 48 dp back icon and a single-line text
 * field that fills the rest of the width. Text changes and editor actions go to the
 * OnQueryTextListener, and opening and closing go to the SearchViewListener. searchOpen guards
 * both showSearch and closeSearch, so repeated calls do nothing and each change of state is
 * reported once.
 */
package com.garmefen.play.ui.main.explore.materialsearchview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A search bar laid over the screen: a back icon that closes it and a text field whose typing and
 * submitting go to the query listener. Hidden until showSearch is called.
 */
public class MaterialSearchView extends FrameLayout {

    /**
     * This view ignores both return values, and it consumes the editor action whatever
     * onQueryTextSubmit returns.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final ImageView backIcon;
    private final EditText searchText;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;
    /**
     * True between showSearch and closeSearch; it starts false, which matches the GONE visibility
     * set in the constructor.
     */
    private boolean searchOpen;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        backIcon = new ImageView(context);
        backIcon.setOnClickListener(v -> closeSearch());
        // Converts 48 dp to pixels: at density 2.0 the icon is 96 px square.
        int iconSize = (int) (48 * getResources().getDisplayMetrics().density);
        bar.addView(backIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on each edit while a listener is set and passes the whole current text,
                // not only the changed part.
                if (onQueryTextListener != null) onQueryTextListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Any editor action, not only IME_ACTION_SEARCH, submits the current text; returning true
        // marks the action as handled.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (onQueryTextListener != null) onQueryTextListener.onQueryTextSubmit(searchText.getText().toString());
            return true;
        });
        // A width of 0 with weight 1 lets the field take all the width the back icon leaves.
        bar.addView(searchText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void showSearch() {
        if (searchOpen) return;
        searchOpen = true;
        setVisibility(VISIBLE);
        // Focus moves to the field before showSoftInput, because the keyboard is requested for
        // that view.
        searchText.requestFocus();
        getInputMethodManager().showSoftInput(searchText, 0);
        if (searchViewListener != null) searchViewListener.onSearchViewShown();
    }

    /**
     * Clears the text, which reports an empty query, and hides the bar and the keyboard.
     */
    public void closeSearch() {
        if (!searchOpen) return;
        searchOpen = false;
        // The text is cleared before onSearchViewClosed is called, so the empty query reaches the
        // query listener first.
        searchText.setText("");
        searchText.clearFocus();
        getInputMethodManager().hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        setVisibility(GONE);
        if (searchViewListener != null) searchViewListener.onSearchViewClosed();
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void setHint(CharSequence hint) {
        searchText.setHint(hint);
    }

    public void setBackIcon(Drawable drawable) {
        backIcon.setImageDrawable(drawable);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
