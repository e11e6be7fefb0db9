/*
 * Binds each product of the given list to an inflated row showing its title, quantity and
 * formatted price. The adapter reads the list it was given on every bind and count, so a caller
 * that changes that list must notify the adapter.
 */
package co.fenlafen.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.util.CurrencyUtils;

import java.util.List;

/**
 * Product lines of an order: name, quantity and price.
 */
public class OrderProductAdapter extends RecyclerView.Adapter<OrderProductAdapter.ProductHolder> {
    private final List<ShoppingCart.ProductInfo> products;

    public OrderProductAdapter(List<ShoppingCart.ProductInfo> products) {
        this.products = products;
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot set to false because RecyclerView attaches the row itself.
        return new ProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_product_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
        ShoppingCart.ProductInfo product = products.get(position);
        holder.name.setText(product.getTitle());
        // Quantities below 1, such as 0, are shown as 1, and the number fills the frm_quantity
        // format string.
        holder.quantity.setText(holder.itemView.getContext().getString(R.string.frm_quantity, Math.max(1, product.getQuantity())));
        holder.price.setText(CurrencyUtils.formatReward(holder.itemView.getContext(), product.getPrice()));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView quantity;
        final TextView price;

        /**
         * Looks up the three text views once per holder, so binding does no view searches.
         */
        ProductHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.order_product_name);
            quantity = itemView.findViewById(R.id.order_product_quantity);
            price = itemView.findViewById(R.id.order_product_price);
        }
    }
}
