package co.fenlafen.android.model;

import java.util.Map;

import lombok.Data;

/**
 * The user's points account: the balance per point currency.
 */
@Data
public class Account {
    private Map<String, Integer> points;
}
