package co.fenlafen.android.model;

import java.util.List;

import lombok.Data;

/**
 * A page of a server list.
 */
@Data
public class ListResult {
    private List<Bounty> list;
    private int totalCount;
}
