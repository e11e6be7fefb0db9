package co.fenlafen.android.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A voucher granted as (part of) a reward.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Voucher {
    private String id;
    private String name;
}
