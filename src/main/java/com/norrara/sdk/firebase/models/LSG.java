/*
 * Keeps a list of rule strings and returns one chosen uniformly at random, or null when the list
 * is empty.
 */
package com.norrara.sdk.firebase.models;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class LSG {
    private List<String> rules;

    public LSG(List<String> rules) {
        this.rules = rules;
    }

    public LSG(String[] rules) {
        // The list from Arrays.asList is backed by the given array.
        this.rules = Arrays.asList(rules);
    }

    public String pickRule() {
        if (this.rules.size() <= 0) return null;
        Random r = new Random();
        return rules.get(r.nextInt(rules.size()));
    }
}
