/*
 * Groups the Badge value type: an id and a name, with generated accessors and both a no-argument
 * and an all-argument constructor.
 */
package co.fenlafen.android.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Badges that users earn.
 */
public class Badges {

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Badge {
        private String id;
        private String name;
    }
}
