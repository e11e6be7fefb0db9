package co.fenlafen.android.model;

import java.util.List;

import lombok.Data;

/**
 * The cards that a search found.
 */
@Data
public class SearchResults {
    private String text;
    private List<Card> cards;
}
