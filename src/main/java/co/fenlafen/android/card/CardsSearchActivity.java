/*
 * Search screen that puts a CardsSearchFragment in a single frame, using the search text from the
 * intent and a SEARCH display location. The title shows the text with a leading '#'. navigate
 * builds and starts the intent that onCreate reads.
 */
package co.fenlafen.android.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseActivity;

public class CardsSearchActivity extends BaseActivity {

    private static final String EXTRA_SEARCH_TEXT = "EXTRA_SEARCH_TEXT";

    public static void navigate(Context context, String searchText) {
        Intent intent = new Intent(context, CardsSearchActivity.class);
        intent.putExtra(EXTRA_SEARCH_TEXT, searchText);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        initActionBar(true, true);
        String searchText = getIntent().getStringExtra(EXTRA_SEARCH_TEXT);
        setScreenTitle("#" + searchText);
        // replace rather than add, so the frame holds only this fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragment_containers, CardsSearchFragment.newInstance(searchText, DisplayContext.builder().location(DisplayLocation.SEARCH).build()))
                .commit();
    }
}
