/*
 * Combines an optional key matcher and an optional value matcher into one row test; a null matcher
 * counts as a pass, so with both null every row matches.
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.DataRow;

public class FindMessagesMatcher {
    private final KeyValueMatcher valueMatcher;
    private final KeyValueMatcher keyMatcher;

    public FindMessagesMatcher(KeyValueMatcher valueMatcher, KeyValueMatcher keyMatcher) {
        this.valueMatcher = valueMatcher;
        this.keyMatcher = keyMatcher;
    }

    /**
     * Tests the key matcher on the key bytes and the value matcher on the message bytes; the row
     * matches only if both pass.
     */
    public boolean matches(DataRow row) {
        boolean keyMatch = true;
        boolean valueMatch = true;

        if (keyMatcher != null) {
            keyMatch = keyMatcher.matches(row.getKey().getMessage());
        }
        if (valueMatcher != null) {
            valueMatch = valueMatcher.matches(row.getMessage().getMessage());
        }

        return keyMatch && valueMatch;
    }
}
