/*
 * Lists the user's saved cards and returns a choice to the caller. Tapping a card finishes with
 * that card packed by BundleUtil; adding a card runs AddPaymentActivity and passes its successful
 * result straight back.
 */
package co.fenlafen.android.payment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.start.AddPaymentActivity;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * My payment cards: a tap chooses one; a new one can be added.
 */
public class PaymentActivity extends BaseActivity {
    private static final int REQ_ADD = 1;

    public static void startActivityForResult(Fragment source, int requestCode) {
        // The result arrives in the fragment's onActivityResult under the given request code.
        source.startActivityForResult(new Intent(source.getContext(), PaymentActivity.class), requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initActionBar(true, true);
        setScreenTitle(R.string.lbl_payment_cards);
        // A copy taken once at creation, so the list does not follow later changes; each row shows
        // the card's toString.
        List<CardInfo> cards = new ArrayList<>(Services.get().getUserService().getMyCards());
        ListView list = findViewById(R.id.payment_cards);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cards));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, BundleUtil.cardInfoToIntent(cards.get(position)));
            finish();
        });
        findViewById(R.id.payment_add_card).setOnClickListener(v ->
                startActivityForResult(new Intent(this, AddPaymentActivity.class), REQ_ADD));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add leaves this screen open; a successful one finishes it and passes on the
        // new card's intent unchanged.
        if (requestCode == REQ_ADD && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
