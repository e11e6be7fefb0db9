/*
 * Lists the user's saved addresses from the user service's reference and lets the user add one. A
 * boolean extra switches on select mode, in which a tapped address is handed back and a newly
 * added address is returned as the result straight away.
 */
package co.fenlafen.android.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

/**
 * My saved addresses; in select mode a tap hands the address back.
 */
public class MyAddressesActivity extends BaseActivity {
    /**
     * Request code for the create screen, matched in onActivityResult.
     */
    private static final int REQ_ADD = 1;

    public static void startActivityForResult(Fragment source, int requestCode) {
        Bundle extras = new Bundle();
        // Callers starting this screen from a fragment always open it in select mode.
        BundleUtil.putExtraBoolean(extras, true);
        source.startActivityForResult(new Intent(source.getContext(), MyAddressesActivity.class).putExtras(extras),
                requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_addresses);
        initActionBar(true, true);
        setScreenTitle(R.string.lbl_my_addresses);
        boolean select = BundleUtil.getExtraBoolean(getIntent().getExtras());
        RecyclerView list = findViewById(R.id.my_addresses_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        AddressesRecyclerViewAdapter adapter = new AddressesRecyclerViewAdapter(
                Services.get().getUserService().getMyAddressesRef(), this, this, select);
        View empty = findViewById(R.id.my_addresses_empty);
        // After each load the empty view is shown only when the adapter has no items.
        adapter.setCompletionListener(this, error -> empty.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE));
        list.setAdapter(adapter);
        findViewById(R.id.my_addresses_add).setOnClickListener(v -> {
            Intent intent = new Intent(this, CreateAddressActivity.class);
            Bundle args = new Bundle();
            // The create screen is started with the boolean extra set, and its result comes back
            // here under REQ_ADD.
            BundleUtil.putExtraBoolean(args, true);
            startActivityForResult(intent.putExtras(args), REQ_ADD);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a new address, in select mode, is the one chosen
        if (requestCode == REQ_ADD && resultCode == RESULT_OK && BundleUtil.getExtraBoolean(getIntent().getExtras())) {
            // The create screen's intent is forwarded unchanged. Outside select mode the result is
            // ignored and the list stays open.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
