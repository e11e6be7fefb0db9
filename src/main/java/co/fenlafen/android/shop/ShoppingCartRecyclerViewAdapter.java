/*
 * Shows the cart's products as a live list bound to a database query, one row per product with its
 * title, price and quantity. Every plus or minus tap goes to the QuantityListener given at
 * construction. The base adapter keeps the rows in step with the query while the lifecycle owner
 * lives; this class only binds each product to its row and leaves the quantity change to the
 * listener.
 */
package co.fenlafen.android.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.CurrencyUtils;

import com.google.firebase.database.Query;

/**
 * The product lines of the cart, live, each with its quantity to change.
 */
public class ShoppingCartRecyclerViewAdapter extends BaseRecyclerAdapter<ShoppingCart.ProductInfo,
        ShoppingCartRecyclerViewAdapter.ProductHolder> {
    private final QuantityListener listener;

    public ShoppingCartRecyclerViewAdapter(Query productsQuery, LifecycleOwner owner, QuantityListener listener) {
        super(ShoppingCart.ProductInfo.class, ProductHolder.class, productsQuery, owner);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_product_item, parent, false));
    }

    @Override
    protected void populateViewHolder(ProductHolder holder, ShoppingCart.ProductInfo product, int position) {
        // A product read without an id takes the key of its snapshot, so the product handed to the
        // listener carries that key.
        if (product.getId() == null) product.setId(getSnapshots().getSnapshot(position).getKey());
        holder.name.setText(product.getTitle());
        holder.price.setText(CurrencyUtils.formatReward(holder.itemView.getContext(), product.getPrice()));
        holder.quantity.setText(String.valueOf(product.getQuantity()));
        // Listeners are set again on every bind because holders are reused across rows. The new
        // quantity is computed from the bound value and not bounded here, so minus at quantity 1
        // passes 0.
        holder.plus.setOnClickListener(v -> listener.onQuantityChanged(product, product.getQuantity() + 1));
        holder.minus.setOnClickListener(v -> listener.onQuantityChanged(product, product.getQuantity() - 1));
    }

    public interface QuantityListener {
        void onQuantityChanged(ShoppingCart.ProductInfo productInfo, int newQty);
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;
        final TextView quantity;
        final View plus;
        final View minus;

        ProductHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.cart_product_name);
            price = itemView.findViewById(R.id.cart_product_price);
            quantity = itemView.findViewById(R.id.cart_product_quantity);
            plus = itemView.findViewById(R.id.cart_product_plus);
            minus = itemView.findViewById(R.id.cart_product_minus);
        }
    }
}
